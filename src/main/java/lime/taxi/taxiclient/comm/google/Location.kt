package lime.taxi.taxiclient.comm.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A point of a geocoding or place result, in degrees.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Location(
    @JsonProperty("lat")
    var lat: Double,
    @JsonProperty("lng")
    var lng: Double
)
