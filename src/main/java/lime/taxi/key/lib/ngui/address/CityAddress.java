/*
 * Server-resolved address of type city. Its display title depends on whether the user gave a
 * comment. It serializes to a city lime address of server idx and comment, and for storage it
 * keeps the full RespAddressInfo with that lime address.
 */
package lime.taxi.key.lib.ngui.address;

import android.text.TextUtils;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeCityAddress;

public final class CityAddress extends ServerAddress {

    public CityAddress(RespAddressInfo addressInfo, String comment) {
        super(checkAddressInfo(addressInfo), comment);
    }

    private static RespAddressInfo checkAddressInfo(RespAddressInfo addressInfo) {
        if (addressInfo == null) {
            throw new IllegalArgumentException("addressInfo can't be null");
        }
        return addressInfo;
    }

    @Override
    public SerializedAddress toSerializedAddress() {
        return toLimeAddress();
    }

    private String buildTitle() {
        // With a comment the title is "cityName, comment", for example "Moscow, home". Without
        // one, the server's first line is used as is.
        if (!TextUtils.isEmpty(getComment())) {
            return getAddressInfo().getCityName() + ", " + getComment();
        } else {
            return getAddressInfo().getFirstLine();
        }

    }

    private String buildSubtitle() {
        // A null city name becomes an empty subtitle rather than null.
        return getAddressInfo().getCityName() == null ? "" : getAddressInfo().getCityName();
    }

    @Override
    public Address copy() {
        // The copy gets the same addressInfo object and comment.
        return new CityAddress(getAddressInfo(), getComment());
    }

    private final int iconRes = R.drawable.ic_location_city_grey600_24dp;

    @Override
    public AddressDisplay toAddressDisplay() {
        return new AddressDisplay(iconRes, "", buildTitle(), getAddressInfo().getSecondLine(), buildSubtitle());
    }

    public SerializedLimeAddress toLimeAddress() {
        // Only the server idx and the comment go into the sent form; display names are not
        // included.
        return new SerializedLimeCityAddress(getAddressInfo().getIdx(), getComment());
    }

    @Override
    public StoreSerializedAddress toStoreSerializedAddress() {
        return new StoreSerializedLimeAddress(getAddressInfo(), toLimeAddress());
    }

    @Override
    public String toString() {
        return "LimeCityAddress: [" + toLimeAddress().toString() + "]";
    }
}
