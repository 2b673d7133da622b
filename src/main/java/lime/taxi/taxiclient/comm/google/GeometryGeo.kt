/*
 * Jackson-bound position data of a geocoding result: a Location and its location type string.
 */
package lime.taxi.taxiclient.comm.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeometryGeo(
    @JsonProperty("location")
    var location: Location,
    @JsonProperty("location_type")
    var locationType: String
)
