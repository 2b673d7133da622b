/*
 * The answer of getConfig, which can also throw WrongAPIProtocolVersionException. One object
 * bundles district and client info, coupons, the invite and card payment settings, feature
 * switches, contact details, country codes, the default city and money formatting. Nothing is
 * computed here: Jackson fills each field through its setter, and couponList is the only field
 * that starts non-null.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lime.taxi.money.MoneyFormatConfig;

/**
 * Client configuration of a district. payByCardInfo is null when cards are not accepted and
 * bonusInfoRef when there is no invite program.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespConfig implements Serializable {

    /**
     * Fixed, so Java serialization of a stored config stays readable as long as the fields do not
     * change.
     */
    private static final long serialVersionUID = 1L;
    DistrictInfo districtInfo;
    ClientInfo clientInfo;
    /**
     * Starts as an empty ArrayList, so an answer without coupons reads as an empty list rather
     * than null; the other reference fields stay null when absent.
     */
    List<CouponInfo> couponList = new ArrayList<CouponInfo>();
    BonusInfoRef bonusInfoRef;
    PayByCardInfo payByCardInfo;
    List<UrlAddInfo> urlAddInfoList;
    /**
     * The switches are primitives and read as false when the answer leaves them out, so a missing
     * switch is off.
     */
    boolean bonusEnabled;
    boolean couponEnabled;
    boolean chooseAutoEnabled;
    boolean manyAddresesEnabled;
    boolean requiredBonusPay;
    boolean directDriverCall;
    /**
     * The underscores are kept in the accessor names, so url_abouttarrifs and feedback_email are
     * also the JSON property names.
     */
    String url_abouttarrifs;
    String feedback_email;
    /**
     * The JSON name comes from the accessor getFCMSenderId, not from the field, so renaming the
     * accessor changes the name that is read and written.
     */
    String FCMSenderId;
    /**
     * Null when absent; unlike couponList, it has no empty default.
     */
    List<String> countryISOList;
    String taxiphone;
    /**
     * A primitive, so an absent default city reads as 0.
     */
    int defaultcityid;
    /**
     * Money formatting settings from lime.taxi.money; null when absent.
     */
    MoneyFormatConfig moneyFormatConfig;

    public ParamRespConfig() {
    }

    public DistrictInfo getDistrictInfo() {
        return districtInfo;
    }

    public void setDistrictInfo(DistrictInfo districtInfo) {
        this.districtInfo = districtInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public List<CouponInfo> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponInfo> couponList) {
        this.couponList = couponList;
    }

    public BonusInfoRef getBonusInfoRef() {
        return bonusInfoRef;
    }

    public void setBonusInfoRef(BonusInfoRef bonusInfoRef) {
        this.bonusInfoRef = bonusInfoRef;
    }

    public PayByCardInfo getPayByCardInfo() {
        return payByCardInfo;
    }

    public void setPayByCardInfo(PayByCardInfo payByCardInfo) {
        this.payByCardInfo = payByCardInfo;
    }

    public List<UrlAddInfo> getUrlAddInfoList() {
        return urlAddInfoList;
    }

    public void setUrlAddInfoList(List<UrlAddInfo> urlAddInfoList) {
        this.urlAddInfoList = urlAddInfoList;
    }

    /**
     * The boolean accessors here use the is prefix, unlike the get-style ones in
     * ParamRespCheckOrder; Jackson maps both forms to the same property names.
     */
    public boolean isBonusEnabled() {
        return bonusEnabled;
    }

    public void setBonusEnabled(boolean bonusEnabled) {
        this.bonusEnabled = bonusEnabled;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public void setCouponEnabled(boolean couponEnabled) {
        this.couponEnabled = couponEnabled;
    }

    public boolean isChooseAutoEnabled() {
        return chooseAutoEnabled;
    }

    public void setChooseAutoEnabled(boolean chooseAutoEnabled) {
        this.chooseAutoEnabled = chooseAutoEnabled;
    }

    public boolean isManyAddresesEnabled() {
        return manyAddresesEnabled;
    }

    public void setManyAddresesEnabled(boolean manyAddresesEnabled) {
        this.manyAddresesEnabled = manyAddresesEnabled;
    }

    public boolean isRequiredBonusPay() {
        return requiredBonusPay;
    }

    public void setRequiredBonusPay(boolean requiredBonusPay) {
        this.requiredBonusPay = requiredBonusPay;
    }

    public boolean isDirectDriverCall() {
        return directDriverCall;
    }

    public void setDirectDriverCall(boolean directDriverCall) {
        this.directDriverCall = directDriverCall;
    }

    public String getUrl_abouttarrifs() {
        return url_abouttarrifs;
    }

    public void setUrl_abouttarrifs(String url_abouttarrifs) {
        this.url_abouttarrifs = url_abouttarrifs;
    }

    public String getFeedback_email() {
        return feedback_email;
    }

    public void setFeedback_email(String feedback_email) {
        this.feedback_email = feedback_email;
    }

    public String getFCMSenderId() {
        return FCMSenderId;
    }

    public void setFCMSenderId(String FCMSenderId) {
        this.FCMSenderId = FCMSenderId;
    }

    public List<String> getCountryISOList() {
        return countryISOList;
    }

    public void setCountryISOList(List<String> countryISOList) {
        this.countryISOList = countryISOList;
    }

    public String getTaxiphone() {
        return taxiphone;
    }

    public void setTaxiphone(String taxiphone) {
        this.taxiphone = taxiphone;
    }

    public int getDefaultcityid() {
        return defaultcityid;
    }

    public void setDefaultcityid(int defaultcityid) {
        this.defaultcityid = defaultcityid;
    }

    public MoneyFormatConfig getMoneyFormatConfig() {
        return moneyFormatConfig;
    }

    public void setMoneyFormatConfig(MoneyFormatConfig moneyFormatConfig) {
        this.moneyFormatConfig = moneyFormatConfig;
    }
}
