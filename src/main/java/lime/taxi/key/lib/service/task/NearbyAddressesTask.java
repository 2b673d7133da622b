/*
 * Gathers two lists when run: provider addresses near the last known location, and the saved
 * history. The nearby search runs only when a location exists and the network is not reported
 * unavailable. Otherwise nearby keeps the empty list it started with. History is loaded on every
 * run either way.
 */
package lime.taxi.key.lib.service.task;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.service.OrderController;

public class NearbyAddressesTask implements Runnable {

    public List<AddressEntry> nearby = new ArrayList<AddressEntry>();
    public List<AddressEntry> history = new ArrayList<AddressEntry>();

    public void run() {

        Location nearLoc = null;

        OrderController controller = OrderController.getInstance();

        nearLoc = controller.getLastLocation();

        if (nearLoc != null && !OrderController.getInstance().isNetworkUnavailable()) {
            // Searches within MAX_RANGE_SEARCH_KM for MIN_CLOSEST_SEARCH_COUNT results.
            List<Address> nearest1 = controller.getSettings().getAddressProvider().searchNearby(
                    nearLoc.getLatitude(),
                    nearLoc.getLongitude(),
                    Settings.MAX_RANGE_SEARCH_KM,
                    Settings.MIN_CLOSEST_SEARCH_COUNT
            );
            nearby = toAddressRows(nearest1);
        }
        history = HistoryManager.getInstance().loadHistory();
    }

    /**
     * Wraps each address in an AddressEntry with an empty string and both flags false, keeping the
     * provider's order.
     */
    private List<AddressEntry> toAddressRows(List<Address> adrs) {
        List<AddressEntry> result = new ArrayList<AddressEntry>();

        for (Address addr : adrs) {
            result.add(new AddressEntry(addr, "", false, false));
        }
        return result;
    }

}
