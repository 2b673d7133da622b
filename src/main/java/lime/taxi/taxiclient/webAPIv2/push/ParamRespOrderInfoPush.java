/*
 * Carries the same order data as ParamRespOrderInfo, with ShortAddressInfoPush and
 * EstimCostInfoPush in place of the non-push address and cost types. It has no from/to address or
 * coordinate fields and no state constants. The full constructor takes every field except
 * timestamp, optionname and tariffname, and copies the last two from the given cost info, so one
 * call builds a complete instance. Unlike the non-push class, setEstimCostInfo does not refresh
 * those two names afterwards.
 */
package lime.taxi.taxiclient.webAPIv2.push;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.AutoOnMap;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

/**
 * Unknown JSON keys are ignored on read rather than raising an error, so payloads carrying extra
 * fields still deserialize into this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespOrderInfoPush implements Serializable{

    /**
     * Fixed at 1L so instances serialized before compatible field changes can still be read back.
     * Changing it breaks reading them.
     */
    private static final long serialVersionUID = 1L;
    int idx;
    String refId;
    /**
     * An empty list for no-argument instances. The full constructor and setAddressList store
     * whatever reference they get, including null.
     */
    List<ShortAddressInfoPush> addressList = new ArrayList<ShortAddressInfoPush>();
    String comment;
    boolean predvar;
    Date createtime;
    Date endtime;
    /**
     * A plain int. The named state values live only in ParamRespOrderInfo, and nothing here checks
     * the number.
     */
    int state;
    String cancel_reason;
    /**
     * A fresh AutoInfo per no-argument instance. It is replaced by reference, possibly with null,
     * through the constructor or setter.
     */
    AutoInfo autoinfo = new AutoInfo();
    TripInfo tripInfo;
    List<AutoOnMap> autoOnMap;
    boolean offertoauto = false;
    /**
     * Left at 0 by the no-argument constructor and set to -1 by the full one, unless setTimestamp
     * changes it afterwards.
     */
    long timestamp = 0;
    boolean withcardpayment;
    boolean isbonustrip;
    String dogovorname;
    // Номер купона
    Long couponid;
    /**
     * Filled only from estimCostInfo by the full constructor, or directly through setOptionname.
     */
    String optionname;
    String tariffname;

    String bindingid;

    /**
     * Replacing this through setEstimCostInfo leaves optionname and tariffname unchanged, so they
     * can still describe the previous cost info.
     */
    EstimCostInfoPush estimCostInfo;
    EstimCostInfoPush alterEstimCostInfo;

    String tip;

    //Чекбоксы - список включенных фитч
    List<Integer> choosedFeatures;
    /**
     * A Boolean object, so the setter can store null even though it starts as false.
     */
    Boolean skipFoundAutoConfirm = false;
    boolean needShowAlterOption;

    /**
     * For deserializers, which fill fields through the setters. Only the initializers apply, so
     * timestamp stays 0.
     */
    public ParamRespOrderInfoPush() {
    }

    /**
     * Assigns every argument by reference. The cost info's two names are copied into optionname
     * and tariffname, so those track the given estimCostInfo at construction time only.
     */
    public ParamRespOrderInfoPush(int idx,
                                  String refId,
                                  List<ShortAddressInfoPush> addressList,
                                  String comment,
                                  boolean predvar,
                                  Date createtime,
                                  Date endtime,
                                  int state,
                                  String cancel_reason,
                                  AutoInfo autoinfo,
                                  TripInfo tripInfo,
                                  List<AutoOnMap> autoOnMap,
                                  boolean offertoauto,
                                  Long couponid,
                                  EstimCostInfoPush estimCostInfo,
                                  EstimCostInfoPush alterEstimCostInfo,
                                  String tip,
                                  List<Integer> choosedFeatures,
                                  String bindingid,
                                  boolean withcardpayment,
                                  boolean isbonustrip,
                                  String dogovorname,
                                  boolean needShowAlterOption,
                                  boolean skipFoundAutoConfirm) {
        this.idx = idx;
        this.refId = refId;
        this.addressList = addressList;
        this.comment = comment;
        this.predvar = predvar;
        this.createtime = createtime;
        this.endtime = endtime;
        this.state = state;
        this.cancel_reason = cancel_reason;
        this.autoinfo = autoinfo;
        this.tripInfo = tripInfo;
        this.autoOnMap = autoOnMap;
        this.offertoauto = offertoauto;
        // Set to -1 regardless of arguments; there is no timestamp parameter.
        this.timestamp = -1L;
        this.couponid = couponid;
        this.estimCostInfo = estimCostInfo;
        this.alterEstimCostInfo = alterEstimCostInfo;
        // A null estimCostInfo leaves both names at their initial null.
        if (estimCostInfo != null) {
            optionname = estimCostInfo.optionname;
            tariffname = estimCostInfo.tariffname;
        }
        this.tip = tip;
        this.choosedFeatures = choosedFeatures;
        this.bindingid = bindingid;
        this.withcardpayment = withcardpayment;
        this.isbonustrip = isbonustrip;
        this.dogovorname = dogovorname;
        this.needShowAlterOption = needShowAlterOption;
        // The primitive argument is boxed, so this path stores TRUE or FALSE, never null.
        this.skipFoundAutoConfirm = skipFoundAutoConfirm;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public List<ShortAddressInfoPush> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ShortAddressInfoPush> addressList) {
        this.addressList = addressList;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * With the is prefix on a primitive boolean, the bean property is still named predvar.
     */
    public boolean isPredvar() {
        return predvar;
    }

    public void setPredvar(boolean predvar) {
        this.predvar = predvar;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public AutoInfo getAutoinfo() {
        return autoinfo;
    }

    public void setAutoinfo(AutoInfo autoinfo) {
        this.autoinfo = autoinfo;
    }

    public TripInfo getTripInfo() {
        return tripInfo;
    }

    public void setTripInfo(TripInfo tripInfo) {
        this.tripInfo = tripInfo;
    }

    public List<AutoOnMap> getAutoOnMap() {
        return autoOnMap;
    }

    public void setAutoOnMap(List<AutoOnMap> autoOnMap) {
        this.autoOnMap = autoOnMap;
    }

    public boolean isOffertoauto() {
        return offertoauto;
    }

    public void setOffertoauto(boolean offertoauto) {
        this.offertoauto = offertoauto;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isWithcardpayment() {
        return withcardpayment;
    }

    public void setWithcardpayment(boolean withcardpayment) {
        this.withcardpayment = withcardpayment;
    }

    /**
     * The is prefix is stripped from the method name, so the bean property comes out as
     * isbonustrip, matching the field.
     */
    public boolean isIsbonustrip() {
        return isbonustrip;
    }

    public void setIsbonustrip(boolean isbonustrip) {
        this.isbonustrip = isbonustrip;
    }

    public String getDogovorname() {
        return dogovorname;
    }

    public void setDogovorname(String dogovorname) {
        this.dogovorname = dogovorname;
    }

    public Long getCouponid() {
        return couponid;
    }

    public void setCouponid(Long couponid) {
        this.couponid = couponid;
    }

    public EstimCostInfoPush getEstimCostInfo() {
        return estimCostInfo;
    }

    /**
     * Stores only the reference; optionname and tariffname keep whatever they held before.
     */
    public void setEstimCostInfo(EstimCostInfoPush estimCostInfo) {
        this.estimCostInfo = estimCostInfo;
    }

    public EstimCostInfoPush getAlterEstimCostInfo() {
        return alterEstimCostInfo;
    }

    public void setAlterEstimCostInfo(EstimCostInfoPush alterEstimCostInfo) {
        this.alterEstimCostInfo = alterEstimCostInfo;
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

    public boolean isNeedShowAlterOption() {
        return needShowAlterOption;
    }

    public void setNeedShowAlterOption(boolean needShowAlterOption) {
        this.needShowAlterOption = needShowAlterOption;
    }

    public String getBindingid() {
        return bindingid;
    }

    public void setBindingid(String bindingid) {
        this.bindingid = bindingid;
    }

    public List<Integer> getChoosedFeatures() {
        return choosedFeatures;
    }

    public void setChoosedFeatures(List<Integer> choosedFeatures) {
        this.choosedFeatures = choosedFeatures;
    }
    
    /**
     * Can return null after setSkipFoundAutoConfirm(null). Unboxing that into a boolean throws
     * NullPointerException.
     */
    public Boolean getSkipFoundAutoConfirm() {
        return skipFoundAutoConfirm;
    }

    public void setSkipFoundAutoConfirm(Boolean skipFoundAutoConfirm) {
        this.skipFoundAutoConfirm = skipFoundAutoConfirm;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Builds the same kind of field dump by string concatenation, without the from/to address
     * fields. String fields are quoted, so a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "ParamRespOrderInfo{" +
                "idx=" + idx +
                ", refId='" + refId + '\'' +
                ", addressList=" + addressList +
                ", comment='" + comment + '\'' +
                ", predvar=" + predvar +
                ", createtime=" + createtime +
                ", endtime=" + endtime +
                ", state=" + state +
                ", cancel_reason='" + cancel_reason + '\'' +
                ", autoinfo=" + autoinfo +
                ", tripInfo=" + tripInfo +
                ", autoOnMap=" + autoOnMap +
                ", offertoauto=" + offertoauto +
                ", timestamp=" + timestamp +
                ", withcardpayment=" + withcardpayment +
                ", isbonustrip=" + isbonustrip +
                ", dogovorname='" + dogovorname + '\'' +
                ", couponid=" + couponid +
                ", estimCostInfo=" + estimCostInfo +
                ", alterEstimCostInfo=" + alterEstimCostInfo +
                ", optionname='" + optionname + '\'' +
                ", tariffname='" + tariffname + '\'' +
                ", needShowAlterOption=" + needShowAlterOption +
                ", bindingid='" + bindingid + '\'' +
                ", choosedFeatures=" + choosedFeatures +
                ", skipFoundAutoConfirm=" + skipFoundAutoConfirm +
                ", tip=" + tip +
                '}';
    }

    /**
     * Static, so Jackson does not treat it as a bean property and it never appears in serialized
     * JSON. It simply returns the constant 1L.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
