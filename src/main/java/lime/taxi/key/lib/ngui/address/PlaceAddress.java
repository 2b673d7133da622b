/*
 * Server-resolved address of type place, such as a named point of interest. Its icon is chosen
 * from the server's icon file name. It serializes to a place lime address of server idx and
 * comment, and for storage it keeps the full RespAddressInfo with that lime address.
 */
package lime.taxi.key.lib.ngui.address;

import android.text.TextUtils;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimePlaceAddress;

public final class PlaceAddress extends ServerAddress {

    public PlaceAddress(RespAddressInfo addressInfo, String comment) {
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
        // With a comment the title is "placeName, comment"; otherwise the server's first line is
        // used.
        if (!TextUtils.isEmpty(getComment())) {
            return getAddressInfo().getPlaceName() + ", " + getComment();
        } else {
            return getAddressInfo().getFirstLine();
        }
    }

    private String buildSubtitle() {
        // A null place name becomes an empty subtitle.
        return getAddressInfo().getPlaceName() == null ? "" : getAddressInfo().getPlaceName();
    }

    /**
     * Maps the server icon file name to a PlaceIcon constant by exact enum name through valueOf. A
     * null name throws NullPointerException and an unmatched name throws IllegalArgumentException.
     * Both are swallowed, leaving the generic place icon. This runs on every toAddressDisplay
     * call.
     */
    private int resolveIconRes() {
        // если не выйдет выхватить из iconFileName : (

        int iconRes = R.drawable.ic_place_grey600_24dp;

        try {
            String iconFileName = getAddressInfo().getIconFileName();
            iconRes = PlaceIcon.valueOf(iconFileName).getIconRes();
        } catch (Exception e) {
        }

        return iconRes;
    }


    @Override
    public Address copy() {
        // The copy gets the same addressInfo object and comment.
        return new PlaceAddress(getAddressInfo(), getComment());
    }

    @Override
    public AddressDisplay toAddressDisplay() {

        return new AddressDisplay(resolveIconRes(), "", buildTitle(), getAddressInfo().getSecondLine(), buildSubtitle());
    }

    public SerializedLimeAddress toLimeAddress() {
        // Only the server idx and the comment go into the sent form.
        return new SerializedLimePlaceAddress(getAddressInfo().getIdx(), getComment());
    }

    @Override
    public StoreSerializedAddress toStoreSerializedAddress() {
        return new StoreSerializedLimeAddress(getAddressInfo(), toLimeAddress());
    }

    @Override
    public String toString() {
        return "LimePlaceAddress: [" + toLimeAddress().toString() + "]";
    }
}
