/*
 * Holds one order's details as a bean that both Jackson and Java serialization can carry. It has
 * package-private fields, a getter and setter per field, a no-argument constructor that leaves
 * everything to the setters, and a positional constructor that fills most fields at once. The
 * optionname and tariffname pair is a copy of the two names inside estimCostInfo. Both the full
 * constructor and setEstimCostInfo refresh that copy, so code that swaps the cost info should go
 * through that setter. Unknown JSON keys are skipped on read, and toString dumps every field for
 * logging.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * With ignoreUnknown set, Jackson drops JSON keys that have no matching property instead of
 * throwing, so a peer may send extra fields without breaking reads of this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespOrderInfo implements Serializable{

    /**
     * Marked for removal from the protocol. The full constructor and setEstimCostInfo fill it from
     * estimCostInfo.optionname, but setOptionname can still overwrite it on its own.
     */
    @RemoveInNewProtocolVersion
    String optionname;
    /**
     * Same arrangement as optionname, but copied from estimCostInfo.tariffname.
     */
    @RemoveInNewProtocolVersion
    String tariffname;

    /**
     * Builds a one-line dump of every field in a fixed order. String fields are wrapped in single
     * quotes, so a null refId shows as refId='null', while a null Date or list shows as bare null.
     * Nested objects and lists print through their own toString. A newly added field has to be
     * appended here by hand, or it won't appear in logs.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ParamRespOrderInfo{");
        sb.append("idx=").append(idx);
        sb.append(", refId='").append(refId).append('\'');
        sb.append(", fromAddress='").append(fromAddress).append('\'');
        sb.append(", fromCoord=").append(fromCoord);
        sb.append(", toAddress='").append(toAddress).append('\'');
        sb.append(", toCoord=").append(toCoord);
        sb.append(", addressList=").append(addressList);
        sb.append(", comment='").append(comment).append('\'');
        sb.append(", predvar=").append(predvar);
        sb.append(", createtime=").append(createtime);
        sb.append(", endtime=").append(endtime);
        sb.append(", state=").append(state);
        sb.append(", cancel_reason='").append(cancel_reason).append('\'');
        sb.append(", autoinfo=").append(autoinfo);
        sb.append(", tripInfo=").append(tripInfo);
        sb.append(", autoOnMap=").append(autoOnMap);
        sb.append(", offertoauto=").append(offertoauto);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", withcardpayment=").append(withcardpayment);
        sb.append(", isbonustrip=").append(isbonustrip);
        sb.append(", dogovorname='").append(dogovorname).append('\'');
        sb.append(", couponid=").append(couponid);
        sb.append(", estimCostInfo=").append(estimCostInfo);
        sb.append(", alterEstimCostInfo=").append(alterEstimCostInfo);
        sb.append(", optionname='").append(optionname).append('\'');
        sb.append(", tariffname='").append(tariffname).append('\'');
        sb.append(", needShowAlterOption=").append(needShowAlterOption);
        sb.append(", bindingid='").append(bindingid).append('\'');
        sb.append(", choosedFeatures=").append(choosedFeatures);
        sb.append(", skipFoundAutoConfirm=").append(skipFoundAutoConfirm);
        sb.append(", tip=").append(tip);
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Kept at 1L so Java serialization still accepts streams written before compatible field
     * changes. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    int idx;
    String refId;
    /**
     * Starts as an empty list for instances made by the no-argument constructor, so callers can
     * add to it straight away. The full constructor and setAddressList replace it with the given
     * reference, which may be null.
     */
    List<ShortAddressInfo> addressList = new ArrayList<ShortAddressInfo>();
    String fromAddress;
    Point fromCoord;
    String toAddress;
    Point toCoord;
    String comment;
    boolean predvar;
    Date createtime;
    Date endtime;
    /**
     * Meant to hold one of the STATE_ constants below. Neither the field nor setState checks the
     * value, so any int is stored as given.
     */
    int state;
    /**
     * States 1 to 8 are consecutive, while 61, 63 and 71 sit apart from them. A range test such as
     * state <= STATE_PREDVARBOOKED would therefore leave out those three values.
     */
    public static final int STATE_SEARCHINGAUTO = 1;
    public static final int STATE_FOUNDAUTO = 2;
    public static final int STATE_AUTOARRIVING = 3;
    public static final int STATE_AUTOARRIVED = 4;
    public static final int STATE_AUTOONTHEGO = 5;
    public static final int STATE_ENDSUCC = 6;
    public static final int STATE_ENDCANCEL = 7;
    public static final int STATE_PREDVARBOOKED = 8;
    public static final int STATE_WAITFORPAYMENT = 61;
    public static final int STATE_PAYMENTSUCCESS = 63;
    public static final int STATE_ENDCANCEL_BYOFFERTOAUTO = 71;
    /**
     * Zero is also the int default, so an order whose state was never assigned reads as
     * STATE_UNKNOWN.
     */
    public static final int STATE_UNKNOWN = 0;
    String cancel_reason;
    /**
     * Each no-argument instance gets its own fresh AutoInfo, so getAutoinfo is non-null until a
     * setter or the full constructor puts in another reference, which may be null.
     */
    AutoInfo autoinfo = new AutoInfo();
    TripInfo tripInfo;
    List<AutoOnMap> autoOnMap;
    boolean offertoauto = false;
    /**
     * Stays 0 for the no-argument constructor, while the full constructor sets -1. Unless
     * setTimestamp changes it later, the value shows which constructor built the object.
     */
    long timestamp = 0;
    boolean withcardpayment;
    boolean isbonustrip;
    String dogovorname;
    // Номер купона
    Long couponid;
    /**
     * Going through setEstimCostInfo also rewrites optionname and tariffname. Assigning this
     * package-private field directly leaves those copies describing the old value.
     */
    EstimCostInfo estimCostInfo;
    EstimCostInfo alterEstimCostInfo;

    boolean needShowAlterOption;
    
    //Идентификатор карты
    String bindingid;

    // Чекбоксы - список включенных фитч
    List<Integer> choosedFeatures;
    
    //Skip confirm order in state found auto
    Boolean skipFoundAutoConfirm = false;

    String tip;

    /**
     * Used by deserializers, which then fill fields through the setters. Only the field
     * initializers apply here, so timestamp is 0, skipFoundAutoConfirm is false, and autoinfo and
     * addressList start as fresh objects.
     */
    public ParamRespOrderInfo() { }

    /**
     * Fields without a parameter keep their initial values, such as fromAddress, toCoord,
     * bindingid, alterEstimCostInfo and withcardpayment. Lists and objects are stored by
     * reference, so later changes the caller makes to them show up here.
     */
    public ParamRespOrderInfo(int idx, String refId, List<ShortAddressInfo> addressList, String comment, boolean predvar, Date createtime, Date endtime, int state,
                              String cancel_reason, AutoInfo autoinfo, TripInfo tripInfo, List<AutoOnMap> autoOnMap, boolean offertoauto, Long couponid, EstimCostInfo estimCostInfo,
                              String tip) {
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
        // Set to -1 whatever the arguments, unlike the 0 left by the no-argument constructor.
        this.timestamp = -1L;
        this.couponid = couponid;
        this.estimCostInfo = estimCostInfo;
        // A null estimCostInfo leaves the two name fields at their initial null, which is what
        // setEstimCostInfo sets explicitly in that case.
        if(estimCostInfo != null) {
            optionname = estimCostInfo.optionname;
            tariffname = estimCostInfo.tariffname;
        }
        this.tip = tip;

    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Uses the get prefix on a primitive boolean. Jackson accepts that form as well, so the bean
     * property is still named predvar.
     */
    public boolean getPredvar() {
        return predvar;
    }

    public void setPredvar(boolean predvar) {
        this.predvar = predvar;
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

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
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

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean getOffertoauto() {
        return offertoauto;
    }

    public void setOffertoauto(boolean offertoauto) {
        this.offertoauto = offertoauto;
    }

    public List<ShortAddressInfo> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ShortAddressInfo> addressList) {
        this.addressList = addressList;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public Point getFromCoord() {
        return fromCoord;
    }

    public void setFromCoord(Point fromCoord) {
        this.fromCoord = fromCoord;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public Point getToCoord() {
        return toCoord;
    }

    public void setToCoord(Point toCoord) {
        this.toCoord = toCoord;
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
     * With the get prefix the bean property name is isbonustrip, the same as the field.
     */
    public boolean getIsbonustrip() {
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

    public EstimCostInfo getEstimCostInfo() {
        return estimCostInfo;
    }

    /**
     * Keeps optionname and tariffname in step. Given an object, it copies that object's two names;
     * given null, it clears both. If a JSON reader calls setOptionname after this setter, the
     * explicit name wins; in the reverse order, this setter overwrites it.
     */
    public void setEstimCostInfo(EstimCostInfo estimCostInfo) {
        this.estimCostInfo = estimCostInfo;
        if(estimCostInfo != null) {
            optionname = estimCostInfo.optionname;
            tariffname = estimCostInfo.tariffname;
        }
        else {
            optionname = null;
            tariffname = null;
        }
    }

    public EstimCostInfo getAlterEstimCostInfo() {
        return alterEstimCostInfo;
    }

    public void setAlterEstimCostInfo(EstimCostInfo alterEstimCostInfo) {
        this.alterEstimCostInfo = alterEstimCostInfo;
    }

    public String getOptionname() {
        return optionname;
    }

    /**
     * Changes only the copy and leaves estimCostInfo alone, so the two can disagree until
     * setEstimCostInfo runs again.
     */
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

    /**
     * Returns the stored list itself, so edits made through the result change this object. It is
     * null until set.
     */
    public List<Integer> getChoosedFeatures() {
        return choosedFeatures;
    }

    public void setChoosedFeatures(List<Integer> choosedFeatures) {
        this.choosedFeatures = choosedFeatures;
    }
    
    /**
     * Returns the Boolean object, which is false by default but can be null after
     * setSkipFoundAutoConfirm(null). Unboxing a null result into a boolean throws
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

}
