/*
 * One stop of a trip as TripInfo lists it: display text, a Point and the SerializedAddress the
 * stop was ordered with. serAddress is declared as the abstract base, so Jackson picks the
 * concrete class from the nested object's type property when reading.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShortAddressInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    String address;
    Point coord;
    SerializedAddress serAddress;

    public ShortAddressInfo() {
    }

    public ShortAddressInfo(String address, Point coord, SerializedAddress serAddress) {
        this.address = address;
        this.coord = coord;
        this.serAddress = serAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }

    public SerializedAddress getSerAddress() {
        return serAddress;
    }

    public void setSerAddress(SerializedAddress serAddress) {
        this.serAddress = serAddress;
    }
}
