/*
 * Wraps a latitude, a longitude and an optional comment taken from a SerializedCustomAddress, and
 * turns them back into the same serialized and stored forms. hasComment decides both completeness
 * and the title shown: the comment, or a default name from resources. getPoint treats either
 * coordinate being zero as no point, and copy goes through a serialize round trip.
 */
package lime.taxi.key.lib.ngui.address;

import android.text.TextUtils;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedCustomAddress;

/**
 * A bare coordinate kept in the history, shown by the user's name for it.
 */
public final class CoordinateAddress extends Address {
    private final double latitude;
    private final double longitude;
    /**
     * Null or empty means unnamed. TextUtils.isEmpty covers both, so either case shows the default
     * name and leaves the address incomplete.
     */
    private final String comment;

    public CoordinateAddress(SerializedCustomAddress s) {
        latitude = s.getLatitude();
        longitude = s.getLongitude();
        comment = s.getComment();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public SerializedCustomAddress toSerializedAddress() {
        return new SerializedCustomAddress(latitude, longitude, comment);
    }

    @Override
    public StoreSerializedAddress toStoreSerializedAddress() {
        // Builds a fresh serialized form on each call instead of keeping one.
        return new StoreSerializedCustomAddress<>(toSerializedAddress());
    }

    /**
     * Example: (55.75, 0.0) gives null, as does (0, 0); only a pair with both values nonzero gives
     * a Point.
     */
    @Override
    public Point getPoint() {
        // Like CustomAddress, a zero coordinate means no point.
        return latitude == 0 || longitude == 0 ? null : new Point(latitude, longitude);
    }

    @Override
    public Address copy() {
        // Returns a new object with the same three values, rebuilt from the serialized form.
        return new CoordinateAddress(toSerializedAddress());
    }

    @Override
    public AddressDisplay toAddressDisplay() {
        String title = hasComment() ? comment
                : ClientApplication.getInstance().getString(R.string.custom_address_default_name);
        // The header, second line and extra are empty, so only the place icon and the title show.
        return new AddressDisplay(R.drawable.ic_place_grey600_24dp, "", title, "", "");
    }

    @Override
    public boolean hasComment() {
        return !TextUtils.isEmpty(comment);
    }
}
