package lime.taxi.key.lib.ngui.address.storeserialized;

import lime.taxi.taxiclient.webAPIv2.SerializedAddress;

/**
 * An address that its serialized form describes in full.
 */
public class StoreSerializedCustomAddress<T extends SerializedAddress> extends StoreSerializedAddress {

    public StoreSerializedCustomAddress() {
    }

    public StoreSerializedCustomAddress(T serializedAddress) {
        super(serializedAddress);
    }
}
