/*
 * Describes one suggested place, with its ids nullable and its display text split out into
 * StructuredFormatting.
 */
package lime.taxi.taxiclient.comm.google.placesuggest

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unlike the id fields, structuredFormatting and types must be present and non-null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Prediction constructor(
    @JsonProperty("description")
    var description: String?,
    @JsonProperty("id")
    var id: String?,
    @JsonProperty("place_id")
    var placeId: String?,
    @JsonProperty("reference")
    var reference: String?,
    @JsonProperty("structured_formatting")
    var structuredFormatting: StructuredFormatting,
    @JsonProperty("types")
    var types: List<String>
)
