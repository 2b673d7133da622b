/*
 * Request for rateAuto: the order refid, a numeric rating and a commentTrip text, with authrec.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqRateAuto {

    ParamReqAuthRec authrec;
    String refid;
    /**
     * A primitive, so an unset rating is sent as 0; this class checks no range.
     */
    int rating;
    /**
     * Null when no comment was set.
     */
    String commentTrip;

    public ParamReqRateAuto() {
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

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getCommentTrip() {
        return commentTrip;
    }

    public void setCommentTrip(String commentTrip) {
        this.commentTrip = commentTrip;
    }
}
