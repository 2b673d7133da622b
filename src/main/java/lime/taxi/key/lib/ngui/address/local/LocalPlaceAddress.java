/*
 * Wraps an old-base place record. Its coordinates come from the place itself, and its lines read
 * the place name, with any comment added by lines(), over the name of the place's city.
 */
package lime.taxi.key.lib.ngui.address.local;

import lime.taxi.key.lib.dao.addressbase.old.Place;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.taxiclient.webAPIv2.Point;

public class LocalPlaceAddress extends LocalAddress<Place> {

    public LocalPlaceAddress(Place place, String comment) {
        super(place, comment);
    }

    @Override
    public Point getCoords() {
        return new Point(getRecord().getLat(), getRecord().getLon());
    }

    @Override
    public AddressDisplay getAddressLines() {
        return lines(getRecord().getName(), getRecord().getCityRef().getName());
    }
}
