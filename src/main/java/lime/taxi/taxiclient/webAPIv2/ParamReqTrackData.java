/*
 * Request for getTrackData: the order reference, a start timestamp and authrec.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqTrackData {

    ParamReqAuthRec authrec;
    /**
     * Spelled refId, unlike refid in the other requests, so its JSON property name differs too.
     */
    String refId;
    /**
     * A Long, so it stays null when not set instead of reading as 0.
     */
    Long starttimestamp;

    public ParamReqTrackData() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Long getStarttimestamp() {
        return starttimestamp;
    }

    public void setStarttimestamp(Long starttimestamp) {
        this.starttimestamp = starttimestamp;
    }
}
