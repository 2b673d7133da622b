/*
 * An immutable city of the local address base. Streets and places point to it, and it holds no
 * reference to anything else.
 */
package lime.taxi.key.lib.dao.addressbase.old;

/**
 * A city of the local address base.
 */
public class City {
    private final int idx;
    private final String name;
    private final double lat;
    private final double lon;

    /**
     * Every field is final and set only here.
     */
    public City(int idx, String name, double lat, double lon) {
        this.idx = idx;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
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
}
