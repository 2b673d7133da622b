/*
 * An immutable house of the local address base with its coordinates. ulicaRef points to its
 * street, and the street points to its city, so a building reaches its city through its street.
 */
package lime.taxi.key.lib.dao.addressbase.old;

/**
 * A house of the local address base; name is the house number.
 */
public class Building {
    private final int idx;
    private final String name;
    private final double lat;
    private final double lon;
    private final Ulica ulicaRef;

    /**
     * Every field is final and set only here.
     */
    public Building(int idx, String name, double lat, double lon, Ulica ulicaRef) {
        this.idx = idx;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.ulicaRef = ulicaRef;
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

    public Ulica getUlicaRef() {
        return ulicaRef;
    }
}
