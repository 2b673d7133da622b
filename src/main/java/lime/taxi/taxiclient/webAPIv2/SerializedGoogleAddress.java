/*
 * Geocoder address tagged "google". All fields and the constructor come from SerializedGeoAddress,
 * and getType below must return the name this class has in SerializedAddress's subtype list.
 */
package lime.taxi.taxiclient.webAPIv2;

public class SerializedGoogleAddress extends SerializedGeoAddress {

    private static final long serialVersionUID = 1L;

    public SerializedGoogleAddress() {
    }

    public SerializedGoogleAddress(double latitude, double longitude, String kind, String country, String region,
                                   String city, String street, String building, String place, String comment) {
        super(latitude, longitude, kind, country, region, city, street, building, place, comment);
    }

    @Override
    public String getType() {
        return "google";
    }
}
