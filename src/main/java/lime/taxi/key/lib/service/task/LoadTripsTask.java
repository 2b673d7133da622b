package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

/**
 * trips is null before run() and when the history could not be loaded.
 */
public class LoadTripsTask implements Runnable {
    public List<TripInfo> trips;

    public void run() {
        trips = OrderController.getInstance().getTripHistory();
    }
}
