/*
 * Top-level Jackson-bound place-by-id response with untyped attributions, one Result and a status
 * string.
 */
package lime.taxi.taxiclient.comm.google.placebyid

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored, and only status is nullable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GooglePlaceByIdObj(
    @JsonProperty("html_attributions")
    var htmlAttributions: List<Any>,
    @JsonProperty("result")
    var result: Result,
    @JsonProperty("status")
    var status: String?
)
