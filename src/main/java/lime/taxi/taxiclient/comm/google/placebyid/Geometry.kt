/*
 * Jackson-bound geometry of a place lookup, holding only a Location; unlike GeometryGeo it has no
 * location type.
 */
package lime.taxi.taxiclient.comm.google.placebyid

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import lime.taxi.taxiclient.comm.google.Location

@JsonIgnoreProperties(ignoreUnknown = true)
data class Geometry(
    @JsonProperty("location")
    var location: Location
)
