package lime.taxi.key.lib.service.task;

import com.mapbox.mapboxsdk.geometry.LatLng;

import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.Point;

/**
 * Snaps a point to the server's nearest map point. address ends as a CustomAddress at the snapped
 * coordinates, or Address.EMPTY when the server returns nothing.
 */
public class PointAddressTask implements Runnable {

    public Address address;
    private final LatLng latLng;

    private ErrorLogger log = ErrorLogger.getInstance();


    public PointAddressTask(LatLng latLng) {
        this.latLng = latLng;
    }

    public void run() {
        Point point = new Point();
        point.setLat(latLng.getLatitude());
        point.setLon(latLng.getLongitude());
        final Point nearestPoint = OrderController
                .getInstance()
                .getNearestMapAddress(point);

        Address adr = null;
        if (nearestPoint != null) {
            // Only the snapped coordinates come from the server.
            adr = new CustomAddress(nearestPoint.getLat(), nearestPoint.getLon(), null, 0, false);
        }

        if (adr == null) {
            adr = Address.EMPTY;
        }
        log.info("found adr=" + adr);

        this.address = adr;
    }
}
