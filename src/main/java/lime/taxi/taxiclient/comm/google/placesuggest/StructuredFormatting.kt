/*
 * Holds the main and secondary display text of one suggestion; both are nullable, so either may be
 * absent.
 */
package lime.taxi.taxiclient.comm.google.placesuggest

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class StructuredFormatting constructor(
    @JsonProperty("main_text")
    var mainText: String?,
    @JsonProperty("secondary_text")
    var secondaryText: String?
)
