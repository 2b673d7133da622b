package lime.taxi.key.lib.dao.addressbase.old;

/**
 * A street of the local address base, in its city.
 */
public class Ulica {
    private final int idx;
    private final String name;
    private final City cityRef;

    public Ulica(int idx, String name, City cityRef) {
        this.idx = idx;
        this.name = name;
        this.cityRef = cityRef;
    }

    public int getIdx() {
        return idx;
    }

    public String getName() {
        return name;
    }

    public City getCityRef() {
        return cityRef;
    }
}
