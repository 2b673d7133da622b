/*
 * Base for addresses resolved by the server, built on a non-null RespAddressInfo and an optional
 * user comment. Coordinates and city id come straight from that info. The nested Factory picks the
 * concrete subclass from the info's type string, so callers get a city, place or building address
 * without choosing it themselves.
 */
package lime.taxi.key.lib.ngui.address;

import android.text.TextUtils;

import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

public abstract class ServerAddress extends Address {
    private final RespAddressInfo addressInfo;
    private final String comment;


    /**
     * @param addressInfo server address dto
     * @param comment user defined comment may be null
     */
    public ServerAddress(RespAddressInfo addressInfo, String comment) {
        // The subclasses' own null checks run before this one, so this check fails only for direct
        // subclasses that skip them.
        if (addressInfo == null) {
            throw new IllegalArgumentException("addressInfo can't be null");
        }

        this.addressInfo = addressInfo;
        this.comment = comment;
    }


    public final RespAddressInfo getAddressInfo() {
        return addressInfo;
    }

    public final String getComment() {
        return comment;
    }

    @Override
    public boolean hasComment() {
        // A null or empty comment counts as no comment.
        return ! TextUtils.isEmpty(comment);
    }

    @Override
    public Point getPoint() {
        return addressInfo.getCoords();
    }

    public final int getCityId() {
        return addressInfo.getCityId();
    }

    /**
     * Single shared factory; its private constructor prevents other instances.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {

        private Factory() {
        }

        public ServerAddress create(RespAddressInfo addressInfo, String comment) {

            if (addressInfo == null) {
                throw new IllegalArgumentException("addressInfo can't be null");
            }

            // Matching is exact and case-sensitive: "city", "place" and "building" are accepted. A
            // null type and any other value both throw IllegalStateException with the same
            // message.
            String type = addressInfo.getType();
            if (type == null) {
                throw new IllegalStateException("unknown type address");
            }

            switch (type) {
                case "city":
                    return new CityAddress(addressInfo, comment);
                case "place":
                    return new PlaceAddress(addressInfo, comment);
                case "building":
                    return new BuildingAddress(addressInfo, comment);
                default:
                    throw new IllegalStateException("unknown type address");
            }
        }
    }
}
