/*
 * Request for updateClientInfo, sending the caller's authrec together with a tokenpush text.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored when the object is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqUpdateClientInfo {

    ParamReqAuthRec authrec;
    /**
     * Null when never set, and then sent as null.
     */
    String tokenpush;

    public ParamReqUpdateClientInfo() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getTokenpush() {
        return tokenpush;
    }

    public void setTokenpush(String tokenpush) {
        this.tokenpush = tokenpush;
    }
}
