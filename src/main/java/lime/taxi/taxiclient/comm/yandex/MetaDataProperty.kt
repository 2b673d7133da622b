/*
 * Adds the JSON wrapping layer between a GeoObject and its GeocoderMetaData, read from the
 * "GeocoderMetaData" key.
 */
package lime.taxi.taxiclient.comm.yandex

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class MetaDataProperty(
    @JsonProperty("GeocoderMetaData") var geocoderMetaData: GeocoderMetaData
)
