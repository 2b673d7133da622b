/*
 * Lists geocoder results, skipping unknown JSON keys; featureMember is nullable, so callers must
 * null-check it before iterating.
 */
package lime.taxi.taxiclient.comm.yandex

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeoObjectCollection(
    @JsonProperty("featureMember") val featureMember: List<FeatureMember>?
)
