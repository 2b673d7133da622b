/*
 * One option of the cost estimate as Jackson reads it, with a nested BonusInfo and a list of
 * FeatureInfo. Keys follow the getter names, so isFixedCost maps to "fixedCost", and unknown keys
 * are skipped. Missing primitives read as 0 or false; missing objects and strings read as null.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Cost estimate of one order option. cost 0 means no estimate; fixedCost marks an exact price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EstimCostInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * An Integer rather than an int, so an option sent without an id stays null instead of 0.
     */
    Integer orderoptionid;
    String optionname;
    String tariffname;
    String optiondescruser;
    String alterOptionUserInfo;
    /**
     * When fixedCost is false, a nonzero cost such as 350 is an estimate, not the exact price.
     */
    double cost;
    boolean fixedCost;
    boolean requiredAddressTo;
    /**
     * Null when the option carries no bonus data.
     */
    BonusInfo bonusInfo;
    /**
     * Null when the key is missing. FeatureInfo.createCopy turns null into an empty list and gives
     * copies whose value can be set without touching the items of this list.
     */
    List<FeatureInfo> featureInfoList;

    public EstimCostInfo() {
    }

    public Integer getOrderoptionid() {
        return orderoptionid;
    }

    public void setOrderoptionid(Integer orderoptionid) {
        this.orderoptionid = orderoptionid;
    }

    public String getOptionname() {
        return optionname;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    public String getTariffname() {
        return tariffname;
    }

    public void setTariffname(String tariffname) {
        this.tariffname = tariffname;
    }

    public String getOptiondescruser() {
        return optiondescruser;
    }

    public void setOptiondescruser(String optiondescruser) {
        this.optiondescruser = optiondescruser;
    }

    public String getAlterOptionUserInfo() {
        return alterOptionUserInfo;
    }

    public void setAlterOptionUserInfo(String alterOptionUserInfo) {
        this.alterOptionUserInfo = alterOptionUserInfo;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public boolean isFixedCost() {
        return fixedCost;
    }

    public void setFixedCost(boolean fixedCost) {
        this.fixedCost = fixedCost;
    }

    public boolean isRequiredAddressTo() {
        return requiredAddressTo;
    }

    public void setRequiredAddressTo(boolean requiredAddressTo) {
        this.requiredAddressTo = requiredAddressTo;
    }

    public BonusInfo getBonusInfo() {
        return bonusInfo;
    }

    public void setBonusInfo(BonusInfo bonusInfo) {
        this.bonusInfo = bonusInfo;
    }

    public List<FeatureInfo> getFeatureInfoList() {
        return featureInfoList;
    }

    public void setFeatureInfoList(List<FeatureInfo> featureInfoList) {
        this.featureInfoList = featureInfoList;
    }
}
