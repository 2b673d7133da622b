/*
 * User-picked map point held as latitude, longitude, accuracy and an optional name (comment),
 * rather than a server address id. It serializes to a map address carrying those four values, and
 * the storage form wraps the same map address. The display shows the user's name when one is
 * given, otherwise a generic default name from resources.
 */
package lime.taxi.key.lib.ngui.address;

import android.text.TextUtils;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedMapAddress;

public final class CustomAddress extends Address {
    private final double latitude;
    private final double longitude;

    private final String comment;
    /**
     * Unlike the coordinates and comment, accuracy and useDefaultName are not final;
     * useDefaultName can change through its setter after construction.
     */
    private int accuracy;
    private boolean useDefaultName;

    @Override
    public SerializedAddress toSerializedAddress() {
        return toMapAddress();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setUseDefaultName(boolean useDefaultName) {
        this.useDefaultName = useDefaultName;
    }

    public boolean getUseDefaultName() {
        return useDefaultName;
    }

    public Integer getIconRes() {
        return R.drawable.ic_place_grey600_24dp;
    }

    /**
     * The comment is used when it is non-empty; otherwise the app-wide default name string is
     * used. This needs the ClientApplication instance.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(comment) ? ClientApplication.getInstance().getString(R.string.custom_address_default_name)
                : comment;
    }

    public String getSubtitle() {
        // The generic label appears as subtitle only under a user-given name. An unnamed point
        // shows the generic label as its title with an empty subtitle.
        if (TextUtils.isEmpty(comment)) {
            return "";
        } else return ClientApplication.getInstance().getString(R.string.custom_address_default_name);
    }

    /**
     * @param latitude position
     * @param longitude position
     * @param comment user defined name, may be null
     * @param accuracy position accuracy, may be 0
     * @param useDefaultName flag for using the default name
     */
    public CustomAddress(double latitude, double longitude, String comment, Integer accuracy, boolean useDefaultName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.comment = comment;
        // A null accuracy is stored as 0.
        this.accuracy = accuracy != null ? accuracy : 0;
        this.useDefaultName = useDefaultName;
    }

    public CustomAddress(SerializedMapAddress s) {
        latitude = s.getLatitude();
        longitude = s.getLongitude();
        this.accuracy = s.getAccuracy();
        this.comment = s.getComment();
        // useDefaultName is not part of the map address, so on restore it becomes true only when
        // the comment is empty and otherwise keeps its default false.
        if (TextUtils.isEmpty(comment)) {
            useDefaultName = true;
        }
    }

    public SerializedMapAddress toMapAddress() {
        return new SerializedMapAddress(latitude, longitude, accuracy, comment);
    }

    @Override
    public Point getPoint() {
        // A coordinate exactly equal to 0 on either axis yields no point. For example, (0, 30.5)
        // returns null.
        return latitude == 0 || longitude == 0 ? null : new Point(latitude, longitude);
    }

    @Override
    public Address copy() {
        return new CustomAddress(latitude, longitude, comment, accuracy, useDefaultName);
    }

    @Override
    public AddressDisplay toAddressDisplay() {
        return new AddressDisplay(getIconRes(),
                "",
                getDisplayName(), getSubtitle(), "");
    }

    @Override
    public boolean hasComment() {
        // Counts as commented when a name exists or when the default-name flag is set, even if the
        // comment is null.
        return ! TextUtils.isEmpty(comment) || useDefaultName;
    }

    @Override
    public StoreSerializedAddress toStoreSerializedAddress() {
        // Stores only the map address, so useDefaultName is rebuilt from comment emptiness when
        // read back through the SerializedMapAddress constructor.
        return new StoreSerializedCustomAddress(toMapAddress());
    }
}
