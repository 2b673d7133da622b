package lime.taxi.key.lib.ngui.address.storeserialized;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lime.taxi.taxiclient.webAPIv2.SerializedAddress;

/**
 * The form an address is kept in the history: its serialized address plus what is needed to show
 * it again without the server. The storeType property names the subtype.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "storeType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = StoreSerializedLimeAddress.class, name = "lime"),
        @JsonSubTypes.Type(value = StoreSerializedCustomAddress.class, name = "custom")})
public abstract class StoreSerializedAddress {
    private SerializedAddress serializedAddress;

    protected StoreSerializedAddress() {
    }

    protected StoreSerializedAddress(SerializedAddress serializedAddress) {
        this.serializedAddress = serializedAddress;
    }

    public SerializedAddress getSerializedAddress() {
        return serializedAddress;
    }

    public void setSerializedAddress(SerializedAddress serializedAddress) {
        this.serializedAddress = serializedAddress;
    }
}
