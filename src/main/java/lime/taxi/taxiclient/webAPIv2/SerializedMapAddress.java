/*
 * Map-picked point variant of SerializedAddress, holding coordinates, an accuracy and a comment.
 * Jackson writes getType as its type property and reads it back through the no-argument
 * constructor and the setters.
 */
package lime.taxi.taxiclient.webAPIv2;

/**
 * A point chosen on the map, with its accuracy in meters and the user's name for it.
 */
public class SerializedMapAddress extends SerializedAddress {

    private static final long serialVersionUID = 1L;
    double latitude;
    double longitude;
    /**
     * Whole meters only. 0 is also what an address read without this property gets.
     */
    int accuracy;
    String comment;

    public SerializedMapAddress() {
    }

    public SerializedMapAddress(double latitude, double longitude, int accuracy, String comment) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.comment = comment;
    }

    @Override
    public String getType() {
        // Must match the "map" name that SerializedAddress registers for this class, or stored map
        // addresses fail to read back as this type.
        return "map";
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

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
