/*
 * Keeps the point's position as one raw string, so callers must parse the coordinates themselves.
 */
package lime.taxi.taxiclient.comm.yandex

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Point(
    @JsonProperty("pos") var pos: String
)
