/*
 * The answer of getNearestMapAdr: a single Point, null when the answer carries none. It is
 * Serializable with a fixed serialVersionUID.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespNearestMapAdr implements Serializable {

    private static final long serialVersionUID = 1L;
    Point point;

    public ParamRespNearestMapAdr() {
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
