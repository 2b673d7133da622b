/*
 * Runs a single-result nearby search on the configured address provider around latLng. getLatLng
 * exposes the queried point alongside the result.
 */
package lime.taxi.key.lib.service.task;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.OrderController;

/**
 * Finds the nearest address within radiusKm. After run() address is never null; it is Address.EMPTY
 * when nothing is found.
 */
public class ReverseGeocodeTask implements Runnable {

    /**
     * Null until run() completes.
     */
    public Address address;
    private final LatLng latLng;
    /**
     * Search radius in kilometres, passed to searchNearby unchanged.
     */
    private final double radiusKm;

    private ErrorLogger log = ErrorLogger.getInstance();

    public LatLng getLatLng() {
        return latLng;
    }

    public ReverseGeocodeTask(LatLng latLng, double radiusKm) {
        this.latLng = latLng;
        this.radiusKm = radiusKm;
    }

    public void run() {
        List<Address> nearest = OrderController
                .getInstance()
                .getSettings()
                .getAddressProvider()
                .searchNearby(latLng.getLatitude(), latLng.getLongitude(), radiusKm, 1);

        Address adr;
        // A null reply is handled the same as an empty list.
        if (nearest != null && nearest.size() > 0) {
            adr = nearest.get(0);
        } else {
            adr = Address.EMPTY;
        }
        log.info("found adr=" + adr);

        this.address = adr;
    }
}
