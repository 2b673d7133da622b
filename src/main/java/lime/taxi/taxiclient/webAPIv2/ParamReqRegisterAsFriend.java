/*
 * Request for registerAsFriend: the caller's authrec and a promoCode text.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqRegisterAsFriend {

    ParamReqAuthRec authrec;
    /**
     * Null until set; this class passes the text on as the setter received it.
     */
    String promoCode;

    public ParamReqRegisterAsFriend() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
}
