/*
 * An immutable place of the local address base with its own coordinates. Unlike a building, it
 * points straight to its city with no street in between.
 */
package lime.taxi.key.lib.dao.addressbase.old;

/**
 * A named place (station, shop ...) of the local address base, in its city.
 */
public class Place {
    private final int idx;
    private final String name;
    private final double lat;
    private final double lon;
    private final City cityRef;

    /**
     * Every field is final and set only here.
     */
    public Place(int idx, String name, double lat, double lon, City cityRef) {
        this.idx = idx;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.cityRef = cityRef;
    }

    public int getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public City getCityRef() {
        return cityRef;
    }
}
