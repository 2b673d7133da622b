/*
 * Carries only the position of an auto, which Jackson reads from the key "coord"; other keys are
 * skipped, and a missing one leaves coord null.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoOnMap implements Serializable {

    private static final long serialVersionUID = 1L;
    Point coord;

    public AutoOnMap() {
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }
}
