package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;

/**
 * A list row that looks like an address but opens an action. It has no place and is never
 * stored, so subclasses give only the display.
 */
public abstract class AddressEntryTemplate extends Address {

    @Override
    public Point getPoint() {
        return null;
    }

    @Override
    public SerializedAddress toSerializedAddress() {
        return null;
    }

    @Override
    public StoreSerializedAddress toStoreSerializedAddress() {
        return null;
    }

    @Override
    public Address copy() {
        return this;
    }

    @Override
    public boolean hasComment() {
        return false;
    }
}
