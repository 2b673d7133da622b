/*
 * Latitude and longitude pair in degrees, used for address coordinates and route tracks. Jackson
 * builds it through the no-argument constructor and setters, and an omitted coordinate reads as
 * 0.0.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;
    double lat;
    double lon;

    public Point() {
    }

    public Point(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
