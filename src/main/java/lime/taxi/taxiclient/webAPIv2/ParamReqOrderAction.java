/*
 * Names one existing order by refid, together with authrec. getCurrentOrderInfo, doReject,
 * doConfirm, doConfirmAutoArrived, doChangeOrderOptionToAlternate and deleteHistoryTrip each take
 * it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqOrderAction {

    ParamReqAuthRec authrec;
    String refid;

    public ParamReqOrderAction() {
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
}
