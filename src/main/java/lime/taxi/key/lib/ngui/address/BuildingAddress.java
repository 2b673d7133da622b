/*
 * Server-resolved address of type building. Its display title joins the street, the house number
 * and the user comment. For sending it becomes a building lime address made of the server idx and
 * the comment. For storage it keeps the full RespAddressInfo together with that lime address.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;

public final class BuildingAddress extends ServerAddress {

    public BuildingAddress(RespAddressInfo addressInfo, String comment) {
        // checkAddressInfo runs before the super constructor, so a null info fails here with the
        // same IllegalArgumentException message.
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

    /**
     * Example: street "Lenina", house "5" and comment "office" give "Lenina, 5, office". With an
     * empty subtitle and a comment set, the title starts with ", ". buildSubtitle is evaluated
     * twice.
     */
    private String buildTitle() {
        StringBuilder sb = new StringBuilder();

        if (!org.apache.commons.lang3.StringUtils.isEmpty(buildSubtitle())) {
            sb.append(buildSubtitle());
        }

        if (!org.apache.commons.lang3.StringUtils.isEmpty(getComment())) {
            sb.append(", ").append(getComment());
        }

        return sb.toString();
    }

    /**
     * Each part is added only if non-empty, so a missing street with house "5" yields ", 5", and
     * both missing yield "".
     */
    private String buildSubtitle() {
        StringBuilder sb = new StringBuilder();

        if (!org.apache.commons.lang3.StringUtils.isEmpty(getAddressInfo().getUlicaName())) {
            sb.append(getAddressInfo().getUlicaName());
        }

        if (!org.apache.commons.lang3.StringUtils.isEmpty(getAddressInfo().getHouseNumber())) {
            sb.append(", ").append(getAddressInfo().getHouseNumber());
        }

        return sb.toString();
    }

    @Override
    public Address copy() {
        // The new instance gets the same addressInfo object and comment.
        return new BuildingAddress(getAddressInfo(), getComment());
    }

    private final int iconRes = R.drawable.ic_home_grey600_24dp;

    @Override
    public AddressDisplay toAddressDisplay() {
        // Title is street, house and comment; second text is the server's second line; the last
        // argument is the bare street and house subtitle.
        return new AddressDisplay(iconRes, "", buildTitle(), getAddressInfo().getSecondLine(), buildSubtitle());
    }

    public SerializedLimeAddress toLimeAddress() {
        return new SerializedLimeBuildingAddress(getAddressInfo().getIdx(), getComment());
    }

    @Override
    public StoreSerializedAddress toStoreSerializedAddress() {
        return new StoreSerializedLimeAddress(getAddressInfo(), toLimeAddress());
    }

    @Override
    public String toString() {
        // Built from the lime address form, so it shows the idx and comment rather than the
        // display text.
        return "LimeBuildingAddress: [" + toLimeAddress().toString() + "]";
    }
}
