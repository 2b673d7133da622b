/*
 * Holds a place read from JSON, with unknown JSON properties ignored. It shows the short name as
 * the first line and the full name as the second, always with the same place icon.
 */
package lime.taxi.key.lib.ngui.address.model;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lime.taxi.key.id88.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PlaceAddress extends AddressItem {

    /**
     * The name, short name and city start empty, and their setters reject null through the Kotlin
     * runtime check.
     */
    private String name = "";

    /**
     * Bound to the JSON key name_short instead of the field name.
     */
    @JsonProperty("name_short")
    private String shortName = "";

    private String city = "";

    private double latitude;
    private double longitude;
    /**
     * Unlike the strings, placeId has no default and stays null until set.
     */
    private String placeId;

    public final void setName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.name = value;
    }

    public final void setShortName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.shortName = value;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.city = value;
    }

    public final void setLatitude(double value) {
        this.latitude = value;
    }

    public final void setLongitude(double value) {
        this.longitude = value;
    }

    public final void setPlaceId(String value) {
        this.placeId = value;
    }

    public final String getFullAddress() {
        // For name "Central Station" and short name "Station" this returns "Central Station,
        // Station".
        return this.name + ", " + this.shortName;
    }

    @Override
    public Integer getIconRes() {
        return R.drawable.ic_place_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        return this.shortName;
    }

    @Override
    public String getSecondLine() {
        return this.name;
    }

    @Override
    public String getExtra() {
        return null;
    }

}
