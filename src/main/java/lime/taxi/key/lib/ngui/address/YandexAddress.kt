/*
 * Holds one geocoded address: coordinates, a kind tag, country, region, city, street, building,
 * place and a comment, plus a mutable label. It converts to and from SerializedYandexAddress for
 * the API and the local store. It builds an AddressDisplay by joining the non-empty parts with
 * commas and choosing an icon from kind.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import lime.taxi.key.id88.R
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.SerializedYandexAddress

class YandexAddress(
        val latitude: Double,
        val longitude: Double,
        val kind: String,
        val country: String?,
        val region: String?,
        val city: String?,
        val street: String?,
        val building: String?,
        val place: String?,
        val comment: String?): Address() {

    /**
     * Starts as "" and is not passed to the serialized form or to copy().
     */
    var label: String? = ""

    /**
     * Takes kind from the serialized form as it is, with no "house" fallback.
     */
    constructor(serialized: SerializedYandexAddress) : this(
            latitude = serialized.latitude,
            longitude = serialized.longitude,
            kind = serialized.kind,

            country = serialized.country,
            region = serialized.region,
            city = serialized.city,

            street = serialized.street,
            building = serialized.building,
            place = serialized.place,
            comment = serialized.comment
    )

    override fun toSerializedAddress() = toSerializedYandexAddress()

    /**
     * The home icon is chosen only when kind is exactly "house". An empty or any other kind gets
     * the place icon.
     */
    fun getIconResource() = if (TextUtils.isEmpty(kind)) R.drawable.ic_place_grey600_24dp
    else if (kind == "house") R.drawable.ic_home_grey600_24dp
    else R.drawable.ic_place_grey600_24dp

    /**
     * Each non-empty part is added with ", ", and the final two characters are removed. A building
     * "12" with no street gives "12, " and then "12".
     */
    fun getStreetAndBuilding(): String {
        val builder = StringBuilder()
        if (!street.isNullOrEmpty()) builder.append(street).append(", ")
        if (!building.isNullOrEmpty()) builder.append(building).append(", ")
        return builder.toString().let {
            if (!it.isNullOrEmpty()) it.substring(0, it.length - 2)
            else it
        }
    }

    /**
     * Country, region and city are joined the same way, and null or empty parts are skipped. If
     * all three are missing, the result is "".
     */
    fun getFullAddress(): String {
        val builder = StringBuilder()
        if (!country.isNullOrEmpty()) builder.append(country).append(", ")
        if (!region.isNullOrEmpty()) builder.append(region).append(", ")
        if (!city.isNullOrEmpty()) builder.append(city).append(", ")
        return builder.toString().let {
            if (!it.isNullOrEmpty()) it.substring(0, it.length - 2)
            else it
        }
    }

    fun toSerializedYandexAddress(): SerializedYandexAddress = SerializedYandexAddress(latitude, longitude, kind!!, country, region, city, street, building, place, comment)

    /**
     * Coordinates of exactly 0.0 on either axis mean there is no point, and null is returned.
     */
    override val point: Point? get()=when (latitude != 0.0 && longitude != 0.0) {
        true -> Point(latitude,longitude)
        false -> null
    }

    /**
     * The new instance gets label "" and not this instance's label.
     */
    override fun copy(): Address = YandexAddress(latitude,longitude,kind,country,region,city,street,building,place,comment)
    /**
     * The icon comes from kind. The second value is always empty, the fourth is the full address
     * and the fifth is the street line.
     */
    override fun toAddressDisplay(): AddressDisplay = AddressDisplay(
            getIconResource(),
            "",
            (when (comment) {
                null -> getStreetAndBuilding()
                else -> when(TextUtils.isEmpty(comment)) {
                    true -> getStreetAndBuilding()
                    // If the comment is not empty and there is no street or building, the comment
                    // alone is shown. Otherwise it follows the street line after ", ".
                    false -> when (getStreetAndBuilding().isEmpty()) {
                            true -> comment
                            false -> "${getStreetAndBuilding()}, $comment"
                    }
                }
            }),
            getFullAddress(),
            getStreetAndBuilding())

    override fun hasComment(): Boolean = !TextUtils.isEmpty(comment)
    /**
     * Stores the same SerializedYandexAddress that toSerializedAddress produces.
     */
    override fun toStoreSerializedAddress(): StoreSerializedAddress = StoreSerializedCustomAddress<SerializedYandexAddress>(toSerializedYandexAddress())
}
