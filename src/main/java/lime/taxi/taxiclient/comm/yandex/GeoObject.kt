package lime.taxi.taxiclient.comm.yandex

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Holds one geocoded place: its name, description, point and metadata, bound from JSON keys with
 * both capitalized and lowercase names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GeoObject(
    @JsonProperty("metaDataProperty") var metaDataProperty: MetaDataProperty,
    @JsonProperty("description") var description: String,
    @JsonProperty("name") var name: String,
    @JsonProperty("Point") var point: Point
)
