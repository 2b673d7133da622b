/*
 * Turns free text and coordinates into address lists by calling a remote geocoder and a suggest
 * service over HTTP, using settings and resources from the running app. searchAddress and
 * reverseGeocode share one path: build a query URL, run a blocking OkHttp call, pull
 * response.GeoObjectCollection out of the JSON, map it with Jackson, then convert each feature
 * member through toAddress. suggest instead unwraps a JSONP body, parses each result with
 * parseSuggestItem and keeps only certain kinds. Every network call blocks the calling thread, and
 * failures are caught rather than thrown.
 */
package lime.taxi.key.lib.service

import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import lime.taxi.key.id88.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.YandexAddress
import lime.taxi.key.lib.ngui.address.model.PlaceAddress
import lime.taxi.taxiclient.comm.yandex.FeatureMember
import lime.taxi.taxiclient.comm.yandex.GeoObjectCollection
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class YandexGeocoder {

    /**
     * Results are biased toward the current district by adding its center as ll; toAddressList
     * then keeps only house, railway, airport and locality kinds. Any exception, including a
     * missing body or missing JSON keys, returns null rather than an empty list.
     */
    fun searchAddress(searchAdr: String): List<YandexAddress>? {
        val urlCommand = geocodeUrl + Uri.encode(searchAdr) +
            llParam + centerParam +
            apiKeyParam + apiKey + kindParam
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(urlCommand)
            .build()
        return try {
            val response = client.newCall(request).execute()
            val body = response.body()!!
            val responseBody = body.string()
            val jsonObject = JSONObject(responseBody)
            val responseObject = jsonObject.getJSONObject("response")
            val objectCollection = responseObject.getJSONObject("GeoObjectCollection")
            val geoObjectCollection = ObjectMapper().readValue<GeoObjectCollection>(
                objectCollection.toString(),
                GeoObjectCollection::class.java
            )
            toAddressList(geoObjectCollection)
        } catch (e: Exception) {
            null
        }
    }

    fun reverseGeocode(latitude: Double, longitude: Double): List<Address> {
        // The geocode value is "longitude,latitude", so reverseGeocode(55.7, 37.6) sends
        // 37.6,55.7. No center bias is added here.
        val urlCommand = geocodeUrl + longitude + "," + latitude + apiKeyParam + apiKey + kindParam
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(urlCommand)
            .build()
        val result: MutableList<Address> = ArrayList()
        // Exceptions are swallowed, so the caller gets an empty list on failure, or the addresses
        // converted before a member failed.
        try {
            val response = client.newCall(request).execute()
            val body = response.body()!!
            val responseBody = body.string()
            val jsonObject = JSONObject(responseBody)
            val responseObject = jsonObject.getJSONObject("response")
            val objectCollection = responseObject.getJSONObject("GeoObjectCollection")
            val geoObjectCollection = ObjectMapper().readValue<GeoObjectCollection>(
                objectCollection.toString(),
                GeoObjectCollection::class.java
            )
            val members = geoObjectCollection.featureMember!!
            for (m in members) result.add(toAddress(m))
        } catch (e: Exception) {
        }
        return result
    }

    fun suggest(searchText: String): List<PlaceAddress>? {
        val urlCommand = suggestUrl + Uri.encode(searchText) + langSuffix + llParam + centerParam
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(urlCommand)
            .build()
        return try {
            val result: MutableList<PlaceAddress> = ArrayList<PlaceAddress>()
            val response = client.newCall(request).execute()
            val body = response.body()!!
            val responseBody = body.string()
            val sugJson = extractJson(responseBody)
            val jsonObject = JSONObject(sugJson)
            val array = jsonObject.getJSONArray("results")
            // At most maxResults items are examined, and the kind filter runs afterwards, so fewer
            // may be returned. The filter checks city, which parseSuggestItem fills with the
            // item's first tag, not a city name.
            if (array.length() > 0) {
                val len = Math.min(array.length(), maxResults)
                for (i in 0 until len) {
                    val addr: PlaceAddress? = parseSuggestItem(array[i].toString())
                    if (addr != null && (
                            addr.city == "house" ||
                                addr.city == "airport" ||
                                addr.city == "locality" ||
                                addr.city == "railway station" ||
                                addr.city == "street")
                    ) {
                        result.add(addr)
                    }
                }
            }
            result
        } catch (e: Exception) {
            null
        }
    }

    // Strips the JSONP wrapper "suggest.apply(...)" from the response
    private fun extractJson(raw: String): String {
        // For "suggest.apply({...})" the prefix is removed, and substring then drops the final
        // ")", leaving "{...}". A body shorter than one character after removal makes substring
        // throw, which suggest turns into null.
        val json = Regex("suggest.apply\\(").replace(raw, "")
        return json.substring(0, json.length - 1)
    }

    private fun parseSuggestItem(jsonString: String): PlaceAddress? {
        return try {
            val item = PlaceAddress()
            val jsonObject = JSONObject(jsonString)
            val uri = jsonObject["uri"]
            // The part after "?" holds the query pairs, and a uri without it fails at pUri[1], so
            // the item becomes null. In ll the comma is percent-encoded, so "ll=37.6%2C55.7" gives
            // longitude 37.6 and latitude 55.7.
            val pUri = uri.toString().split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val pairs = pUri[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (p in pairs) {
                if (p.startsWith("ll=")) {
                    val ll = p.replace("ll=", "").split("%2C".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    item.setLongitude(ll[0].toDouble())
                    item.setLatitude(ll[1].toDouble())
                }
            }
            item.setShortName((jsonObject["title"] as JSONObject)["text"].toString())
            item.setName((jsonObject["subtitle"] as JSONObject)["text"].toString())
            // The first tag is kept as the kind for the filter in suggest, and the distance text
            // is stored through setPlaceId. A missing title, subtitle, tags or distance throws and
            // yields null.
            item.city = (jsonObject["tags"] as JSONArray)[0].toString()
            item.setPlaceId((jsonObject["distance"] as JSONObject)["text"].toString())
            item
        } catch (e: Exception) {
            null
        }
    }

    private fun toAddress(member: FeatureMember): YandexAddress {
        val geoMetaDataProperty = member.geoObject.metaDataProperty
        val metaData = geoMetaDataProperty.geocoderMetaData
        val kind = metaData.kind
        var city: String? = null
        var settlement: String? = null
        // The first comma-separated piece of the name becomes city and the second settlement.
        // Later pieces are ignored, so "A, B, C" gives city A and settlement B.
        for (p in member.geoObject.name.split(",").toTypedArray()) {
            if (city == null) {
                city = p.trim()
            } else if (settlement == null) {
                settlement = p.trim()
            }
        }
        val addressName = member.geoObject.description.split(",").toTypedArray()
        var streetName: String? = null
        var buildingName: String? = null
        var postcode: String? = null
        // Description pieces map by position: 0 is the street and 1 the building. Pieces 2 and 3
        // both write postcode, so a fourth piece overwrites the third.
        for (i in addressName.indices) {
            when (i) {
                0 -> streetName = addressName[i].trim()
                1 -> buildingName = addressName[i].trim()
                2, 3 -> postcode = addressName[i].trim()
            }
        }
        // pos is "longitude latitude" separated by a space, the reverse of the lat, lon order
        // YandexAddress takes.
        val ll = member.geoObject.point.pos.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val lon = ll[0].toDouble()
        val lat = ll[1].toDouble()
        val precision = metaData.precision
        val address = YandexAddress(
            lat, lon, kind, streetName, buildingName, postcode, city, settlement, null, null
        )
        address.label = precision
        return address
    }

    private fun toAddressList(geoObjectCollection: GeoObjectCollection?): List<YandexAddress> {
        val result: MutableList<YandexAddress> = ArrayList()
        // A null collection, a null member list or an empty member list all return an empty list,
        // not null.
        if (geoObjectCollection == null || geoObjectCollection.featureMember == null) return result
        val members = geoObjectCollection.featureMember!!
        if (members.size <= 0) return result
        for (m in members) {
            val metaDataProperty = m.geoObject.metaDataProperty
            val metaData = metaDataProperty.geocoderMetaData
            if (metaData.kind != "house" && metaData.kind != "railway" &&
                metaData.kind != "airport" &&
                metaData.kind != "locality"
            ) continue
            result.add(toAddress(m))
        }
        return result
    }

    private val apiKey: String
        get() = ClientApplication.getInstance().getString(R.string.yandex_geo_api_key)

    // Center of the current district as "longitude,latitude"
    private val centerParam: String
        get() {
            val mainContrl = OrderController.getInstance()
            val settings = mainContrl.settings
            val config = settings.currentConfig
            val districtInfo = config.districtInfo
            // The center is the midpoint of the district's bounding box: with latne 56.0 and latsw
            // 55.0 the latitude is 55.5. It is emitted longitude first to match the ll pair in the
            // URL.
            val latSum = districtInfo.bound_latne + districtInfo.bound_latsw
            val lonSum = districtInfo.bound_lonne + districtInfo.bound_lonsw
            return (lonSum / 2).toString() + "," + latSum / 2
        }

    companion object {
        private const val llParam = "&ll="
        private val geocodeUrl
            get() = OrderController.getInstance().settings.yandexGeocodeURL + "/1.x/?format=json&geocode="
        private const val apiKeyParam = "&apikey="
        private const val kindParam = "&kind=house"
        private val suggestUrl
            get() = OrderController.getInstance().settings.yandexSuggestURL + "/suggest-geo?v=9&search_type=all&part="
        /**
         * Requests five suggestions in Russian, and maxResults then caps how many of those results
         * are examined.
         */
        private const val langSuffix = "&lang=ru_RU&n=5&origin=jsapi2Geocoder"
        private const val maxResults = 10
        private var sharedInstance: YandexGeocoder? = null

        val instance: YandexGeocoder
            get() = sharedInstance ?: YandexGeocoder()
    }
}
