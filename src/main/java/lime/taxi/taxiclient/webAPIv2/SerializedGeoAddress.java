/*
 * Shared fields of the geocoder address variants. SerializedGoogleAddress and
 * SerializedYandexAddress pass all ten values straight to this constructor and add only their
 * getType string. The class is abstract, declares no getType and has no name in
 * SerializedAddress's subtype list, so every instance is written and read as one of its concrete
 * subclasses.
 */
package lime.taxi.taxiclient.webAPIv2;

/**
 * An address found by an outside geocoder, kept by its parts. kind is the geocoder's kind of
 * object, such as "house" or "street".
 */
public abstract class SerializedGeoAddress extends SerializedAddress {

    private static final long serialVersionUID = 1L;
    /**
     * The coordinates read as 0.0 when stored JSON lacks them, and 0.0 is a real point rather than
     * a missing one.
     */
    double latitude;
    double longitude;
    String kind;
    /**
     * country through place hold the parts the geocoder returned; each stays null when that part
     * was not given.
     */
    String country;
    String region;
    String city;
    String street;
    String building;
    String place;
    String comment;

    public SerializedGeoAddress() {
    }

    /**
     * Eight String parameters follow the two doubles, so a caller that swaps two of them, say
     * street and building, still compiles. The subclasses forward them in exactly this order.
     */
    public SerializedGeoAddress(double latitude, double longitude, String kind, String country, String region,
                                String city, String street, String building, String place, String comment) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.kind = kind;
        this.country = country;
        this.region = region;
        this.city = city;
        this.street = street;
        this.building = building;
        this.place = place;
        this.comment = comment;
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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
