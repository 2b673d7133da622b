/*
 * Wraps an old-base city record. Its coordinates come from the city itself, and its only text is
 * the city name, with any comment added by lines() and an empty second line.
 */
package lime.taxi.key.lib.ngui.address.local;

import lime.taxi.key.lib.dao.addressbase.old.City;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.taxiclient.webAPIv2.Point;

public class LocalCityAddress extends LocalAddress<City> {

    public LocalCityAddress(City city, String comment) {
        super(city, comment);
    }

    @Override
    public Point getCoords() {
        return new Point(getRecord().getLat(), getRecord().getLon());
    }

    @Override
    public AddressDisplay getAddressLines() {
        return lines(getRecord().getName(), "");
    }
}
