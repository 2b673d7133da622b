/*
 * Request for getNearestMapAdr: the caller's authrec and a map point coord; the answer,
 * ParamRespNearestMapAdr, is again a single Point.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored when the object is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqNearestMapAdr {

    ParamReqAuthRec authrec;
    Point coord;

    public ParamReqNearestMapAdr() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }
}
