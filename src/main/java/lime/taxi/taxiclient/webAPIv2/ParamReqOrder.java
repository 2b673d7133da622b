/*
 * One order description serves two calls: getCheckOrder answers it with a ParamRespCheckOrder of
 * errors and cost estimates, and createOrder answers it with that same result wrapped in
 * ParamRespCreateOrder. Callers fill an empty instance through its setters, and the caller's
 * authrec travels inside it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An order to check or create. endtime is text in DateSerializer's pattern, null for an order now;
 * toautoid names a chosen auto and bindingid the card to pay with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqOrder {

    ParamReqAuthRec authrec;
    String refid;
    /**
     * The order's addresses in list order; null until set.
     */
    List<SerializedAddress> addressList;
    String endtime;
    String comment;
    /**
     * bydogovor and bonustrip are primitives and are sent as false when not set.
     */
    boolean bydogovor;
    boolean bonustrip;
    /**
     * The wrapper types here, Integer and Long, stay null when not set, so an unset option, coupon
     * or chosen auto is sent as null rather than 0.
     */
    Integer orderoptionid;
    List<FeatureInfo> featureInfoList;
    Long couponid;
    Integer toautoid;
    String bindingid;

    /**
     * There is no all-fields constructor, so Jackson and callers fill the object through setters.
     */
    public ParamReqOrder() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public List<SerializedAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<SerializedAddress> addressList) {
        this.addressList = addressList;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The accessor is named with get rather than is; Jackson still maps it to the property
     * bydogovor.
     */
    public boolean getBydogovor() {
        return bydogovor;
    }

    public void setBydogovor(boolean bydogovor) {
        this.bydogovor = bydogovor;
    }

    public boolean getBonustrip() {
        return bonustrip;
    }

    public void setBonustrip(boolean bonustrip) {
        this.bonustrip = bonustrip;
    }

    public Integer getOrderoptionid() {
        return orderoptionid;
    }

    public void setOrderoptionid(Integer orderoptionid) {
        this.orderoptionid = orderoptionid;
    }

    public List<FeatureInfo> getFeatureInfoList() {
        return featureInfoList;
    }

    public void setFeatureInfoList(List<FeatureInfo> featureInfoList) {
        this.featureInfoList = featureInfoList;
    }

    public Long getCouponid() {
        return couponid;
    }

    public void setCouponid(Long couponid) {
        this.couponid = couponid;
    }

    public Integer getToautoid() {
        return toautoid;
    }

    public void setToautoid(Integer toautoid) {
        this.toautoid = toautoid;
    }

    public String getBindingid() {
        return bindingid;
    }

    public void setBindingid(String bindingid) {
        this.bindingid = bindingid;
    }
}
