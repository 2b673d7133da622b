/*
 * Holds a geocoded address with a name, street, district and a type string, and presents it
 * through the AddressBar display methods. The district becomes the first line and the street the
 * second. The type picks the icon by comparison against type names supplied by GeoAddressLookup.
 */
package lime.taxi.key.lib.ngui.address.model;

import kotlin.jvm.internal.Intrinsics;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.service.GeoAddressLookup;

public final class AddressDetail extends AddressItem {
    private String name;
    private String street;
    private String district;
    /**
     * Starts empty rather than null, and setType rejects null through the Kotlin runtime check, so
     * getType and the icon comparison see a non-null string.
     */
    private String type = "";

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setStreet(String value) {
        this.street = value;
    }

    public final void setDistrict(String value) {
        this.district = value;
    }

    public final void setType(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.type = value;
    }

    public final String getType() {
        return this.type;
    }

    public final String getShortAddress() {
        return this.street + ", " + this.district;
    }

    @Override
    public Integer getIconRes() {
        int res;
        // Null-safe equality checks run in a fixed order; a type matching none of the three names
        // falls back to the generic place icon.
        if (Intrinsics.areEqual(this.type, GeoAddressLookup.Companion.getRouteType())) {
            res = R.drawable.ic_flag_grey600_24dp;
        } else {
            if (Intrinsics.areEqual(this.type, GeoAddressLookup.Companion.getTransitStationType())) {
                res = R.drawable.ic_train_black_24dp;
            } else {
                res = Intrinsics.areEqual(this.type, GeoAddressLookup.Companion.getStreetAddressType()) ? R.drawable.ic_location_city_grey600_24dp : R.drawable.ic_place_grey600_24dp;
            }
        }

        return res;
    }

    @Override
    public String getFirstLine() {
        return this.district;
    }

    @Override
    public String getSecondLine() {
        return this.street;
    }

    @Override
    public String getExtra() {
        return null;
    }

}
