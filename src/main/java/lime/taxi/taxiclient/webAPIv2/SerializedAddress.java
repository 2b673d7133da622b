package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * An address as sent to the server and kept in history. The type property names the subtype, so a
 * stored SerializedAddress reads back as the class it was written from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SerializedLimeBuildingAddress.class, name = "building"),
        @JsonSubTypes.Type(value = SerializedLimeCityAddress.class, name = "city"),
        @JsonSubTypes.Type(value = SerializedLimePlaceAddress.class, name = "place"),
        @JsonSubTypes.Type(value = SerializedMapAddress.class, name = "map"),
        @JsonSubTypes.Type(value = SerializedCustomAddress.class, name = "custom"),
        @JsonSubTypes.Type(value = SerializedGoogleAddress.class, name = "google"),
        @JsonSubTypes.Type(value = SerializedYandexAddress.class, name = "yandex")})
public abstract class SerializedAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getType();
}
