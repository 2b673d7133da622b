/*
 * Wraps an old-base building record. Its coordinates come from the building itself, and its lines
 * read street and house over the street's city, with any comment added by lines().
 */
package lime.taxi.key.lib.ngui.address.local;

import lime.taxi.key.lib.dao.addressbase.old.Building;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.taxiclient.webAPIv2.Point;

public class LocalBuildingAddress extends LocalAddress<Building> {

    public LocalBuildingAddress(Building building, String comment) {
        super(building, comment);
    }

    @Override
    public Point getCoords() {
        return new Point(getRecord().getLat(), getRecord().getLon());
    }

    /**
     * "street, house" over the city name.
     */
    @Override
    public AddressDisplay getAddressLines() {
        // For example, a street named A and house 5 give the first line "A, 5", and that street's
        // city name becomes the second line.
        return lines(getRecord().getUlicaRef().getName() + ", " + getRecord().getName(),
                getRecord().getUlicaRef().getCityRef().getName());
    }
}
