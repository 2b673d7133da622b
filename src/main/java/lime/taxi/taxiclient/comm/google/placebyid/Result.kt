/*
 * Holds one place read by Jackson from Google place-details JSON, binding each snake_case key to a
 * camelCase property; address parts and coordinates are kept in AddressComponent and Geometry
 * objects.
 */
package lime.taxi.taxiclient.comm.google.placebyid

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import lime.taxi.taxiclient.comm.google.AddressComponent

/**
 * Extra JSON keys are skipped, and a null for a non-null property such as name, geometry or types
 * makes construction fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Result constructor(
    @JsonProperty("address_components")
    var addressComponents: List<AddressComponent>,
    @JsonProperty("adr_address")
    var adrAddress: String?,
    @JsonProperty("formatted_address")
    var formattedAddress: String,
    @JsonProperty("geometry")
    var geometry: Geometry,
    @JsonProperty("icon")
    var icon: String?,
    @JsonProperty("id")
    var id: String?,
    @JsonProperty("name")
    var name: String,
    @JsonProperty("place_id")
    var placeId: String?,
    @JsonProperty("reference")
    var reference: String?,
    @JsonProperty("scope")
    var scope: String?,
    @JsonProperty("types")
    var types: List<String>,
    @JsonProperty("url")
    var url: String?,
    @JsonProperty("utc_offset")
    var utcOffset: Int?,
    @JsonProperty("vicinity")
    var vicinity: String?
)
