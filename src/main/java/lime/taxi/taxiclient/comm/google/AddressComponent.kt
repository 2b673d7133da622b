/*
 * Jackson-bound record of one address part, with its long and short names and type tags.
 */
package lime.taxi.taxiclient.comm.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AddressComponent(
    @JsonProperty("long_name")
    var longName: String?,
    @JsonProperty("short_name")
    var shortName: String?,
    @JsonProperty("types")
    var types: List<String>
)
