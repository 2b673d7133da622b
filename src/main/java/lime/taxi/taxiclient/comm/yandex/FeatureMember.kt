/*
 * Wraps one geocoder result so the JSON "GeoObject" key binds to the geoObject property.
 */
package lime.taxi.taxiclient.comm.yandex

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureMember(
    @JsonProperty("GeoObject") var geoObject: GeoObject
)
