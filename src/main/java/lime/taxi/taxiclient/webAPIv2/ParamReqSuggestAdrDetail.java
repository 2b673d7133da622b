/*
 * Request for getSuggestAdrDetail, naming one entry by a type text and an idx number; the answer
 * is again a ParamRespAddressList.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqSuggestAdrDetail {

    ParamReqAuthRec authrec;
    String type;
    /**
     * A primitive, so an unset idx is sent as 0.
     */
    int idx;

    public ParamReqSuggestAdrDetail() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
