package lime.taxi.key.lib.service.task;

import java.util.Collection;
import java.util.List;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

public class ImportPhonesTask implements Runnable {
  Collection<String> refIds;
  public List<TripInfo> trips;

  public ImportPhonesTask(Collection<String> refIds) {
    this.refIds = refIds;
  }

  @Override
  public void run() {
    OrderController controller = OrderController.getInstance();
    // Each trip refId is passed to deleteHistoryTrip in turn. The trip history is then read once into
    // trips, which is null until run() finishes.
    for (String refId : refIds) {
      controller.deleteHistoryTrip(refId);
    }

    trips = controller.getTripHistory();
  }
}
