/*
 * Wraps a single name as an address entry whose first line is that name, with no second line, a
 * null icon and an empty extra text.
 */
package lime.taxi.key.lib.ngui.address.model;

public class SimpleAddress extends AddressItem {

    String name;

    public SimpleAddress(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    @Override
    public String getFirstLine() {
        return getName();
    }

    @Override
    public String getSecondLine() {
        return null;
    }

    @Override
    public Integer getIconRes() {
        return null;
    }

    @Override
    public String getExtra() {
        return "";
    }
}
