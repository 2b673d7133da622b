/*
 * Request for requestPin. Apart from ParamReqAuthRec itself, it is the only request class here
 * without authrec: it sends just the phone and the district index.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqRequestPin {

    String phone;
    int districtidx;

    public ParamReqRequestPin() {
    }

    /**
     * Fills both fields at once.
     */
    public ParamReqRequestPin(String phone, int districtidx) {
        this.phone = phone;
        this.districtidx = districtidx;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getDistrictidx() {
        return districtidx;
    }

    public void setDistrictidx(int districtidx) {
        this.districtidx = districtidx;
    }
}
