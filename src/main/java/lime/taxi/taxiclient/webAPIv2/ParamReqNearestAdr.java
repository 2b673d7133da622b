/*
 * Request for getNearestAdr, which answers with a ParamRespAddressList: the point coord, a range
 * and a limit, besides authrec.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqNearestAdr {

    ParamReqAuthRec authrec;
    Point coord;
    /**
     * Both range and limit are primitives, so unset values are sent as 0, not null.
     */
    double range;
    int limit;

    public ParamReqNearestAdr() {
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

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
