/*
 * Top-level Jackson model of a place-suggestion reply, holding the list of predictions and an
 * optional status string.
 */
package lime.taxi.taxiclient.comm.google.placesuggest

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class GooglePlaceSuggestObj constructor(
    @JsonProperty("predictions")
    var predictions: List<Prediction>,
    @JsonProperty("status")
    var status: String? = null
)
