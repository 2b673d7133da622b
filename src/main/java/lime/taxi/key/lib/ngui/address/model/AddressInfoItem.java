/*
 * Adapts a server address response for display, optionally tagging its first line with a suffix.
 * The response's type selects the icon. Its first and second lines pass through, with the suffix
 * appended to the first.
 */
package lime.taxi.key.lib.ngui.address.model;

import android.text.TextUtils;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.PlaceIcon;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

public class AddressInfoItem extends AddressItem {

    RespAddressInfo info;

    String suffix;

    public AddressInfoItem(RespAddressInfo info, String suffix) {
        this.info = info;
        this.suffix = suffix;
    }

    public String getType() {
        return info.getType();
    }

    public RespAddressInfo getAddressInfo() {
        return info;
    }

    @Override
    public Integer getIconRes() {
        String type= info.getType();

        // The type must be non-null, because a switch on a null string throws
        // NullPointerException; any type other than these four gets the generic place icon.
        switch (type) {
            case "place":
                // unknown icon names fall back to the generic place icon
                try {
                    PlaceIcon placeIcon = PlaceIcon.valueOf(info.getIconFileName());
                    return placeIcon.getIconRes();
                } catch (Exception ex) {
                    return R.drawable.ic_place_grey600_24dp;
                }
            case "city":
                return R.drawable.ic_location_city_grey600_24dp;
            case "street":
                return R.drawable.ic_flag_grey600_24dp;
            case "building":
                return R.drawable.ic_home_grey600_24dp;
        }
        return R.drawable.ic_place_grey600_24dp;
    }

    @Override
    public String getFirstLine() {
        // With suffix "2" and first line "Main St 5" the result is "Main St 5, 2"; a null or empty
        // suffix leaves the line unchanged.
        if (!TextUtils.isEmpty(suffix)) {
            return info.getFirstLine() + ", " + suffix;
        } else {
            return info.getFirstLine();
        }
    }


    @Override
    public String getSecondLine() {
        return info.getSecondLine();
    }

    @Override
    public String getExtra() {
        return "";
    }
}
