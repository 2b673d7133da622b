/*
 * Coordinate-only address variant of SerializedAddress. The constructor takes latitude, longitude,
 * then the comment; Jackson uses the no-argument constructor with the setters when it reads one
 * back.
 */
package lime.taxi.taxiclient.webAPIv2;

/**
 * A bare coordinate with the user's name for it.
 */
public class SerializedCustomAddress extends SerializedAddress {

    private static final long serialVersionUID = 1L;
    double latitude;
    double longitude;
    String comment;

    public SerializedCustomAddress() {
    }

    public SerializedCustomAddress(double latitude, double longitude, String comment) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.comment = comment;
    }

    @Override
    public String getType() {
        // Written as the type property, this string must equal the name "custom" that
        // SerializedAddress registers for this class, or a stored address no longer reads back as
        // this class.
        return "custom";
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
