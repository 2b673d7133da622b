/*
 * Holds a result's geocoder classification: kind is non-null in Kotlin, while text and precision
 * are nullable and need null checks.
 */
package lime.taxi.taxiclient.comm.yandex

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeocoderMetaData(
    @JsonProperty("kind") var kind: String,
    @JsonProperty("text") var text: String?,
    @JsonProperty("precision") val precision: String?
)
