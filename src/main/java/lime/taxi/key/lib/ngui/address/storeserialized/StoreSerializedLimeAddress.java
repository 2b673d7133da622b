package lime.taxi.key.lib.ngui.address.storeserialized;

import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;

/**
 * A server address: the serialized form holds only idx and comment, so the server's address info
 * is kept beside it.
 */
public class StoreSerializedLimeAddress extends StoreSerializedAddress {
    private RespAddressInfo respAddressInfo;

    public StoreSerializedLimeAddress() {
    }

    public StoreSerializedLimeAddress(RespAddressInfo respAddressInfo, SerializedLimeAddress serializedAddress) {
        super(serializedAddress);
        this.respAddressInfo = respAddressInfo;
    }

    public RespAddressInfo getRespAddressInfo() {
        return respAddressInfo;
    }

    public void setRespAddressInfo(RespAddressInfo respAddressInfo) {
        this.respAddressInfo = respAddressInfo;
    }
}
