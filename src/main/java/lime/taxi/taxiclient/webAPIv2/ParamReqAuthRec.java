/*
 * Carries the caller's identity and device description: phone, pin code, district index, device id
 * and model, OS version and app version. registerPin, getConfig, getCardBinds, registerCard,
 * getTripHistory and getUserPrefences take it on its own, and most other request classes embed it
 * as authrec, so one filled instance can serve each later call.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped, so extra fields from the other side do not make reading
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqAuthRec implements Serializable {

    private static final long serialVersionUID = 1L;
    String phone;
    String pincode;
    /**
     * A primitive, so an absent value reads as 0.
     */
    int districtidx;
    String deviceid;
    String devicemodel;
    String osversion;
    String appversion;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public ParamReqAuthRec() {
    }

    public ParamReqAuthRec(String phone, String pincode, int districtidx, String deviceid, String devicemodel, String osversion, String appversion) {
        this.phone = phone;
        this.pincode = pincode;
        this.districtidx = districtidx;
        this.deviceid = deviceid;
        this.devicemodel = devicemodel;
        this.osversion = osversion;
        this.appversion = appversion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public int getDistrictidx() {
        return districtidx;
    }

    public void setDistrictidx(int districtidx) {
        this.districtidx = districtidx;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicemodel() {
        return devicemodel;
    }

    public void setDevicemodel(String devicemodel) {
        this.devicemodel = devicemodel;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }
}
