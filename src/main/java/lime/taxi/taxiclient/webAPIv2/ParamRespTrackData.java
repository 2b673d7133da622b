package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Track points recorded after the requested start timestamp; lastTimestamp is the one to ask from
 * next time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespTrackData implements Serializable {

    private static final long serialVersionUID = 1L;
    List<Point> coords;
    Long lastTimestamp;

    public ParamRespTrackData() {
    }

    public List<Point> getCoords() {
        return coords;
    }

    public void setCoords(List<Point> coords) {
        this.coords = coords;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
}
