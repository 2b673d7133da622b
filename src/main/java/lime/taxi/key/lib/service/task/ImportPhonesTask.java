package lime.taxi.key.lib.service.task;

import java.util.Collection;
import java.util.List;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

public class ImportPhonesTask implements Runnable {
  Collection<String> phoneCollection;
  public List<TripInfo> phones;

  public ImportPhonesTask(Collection<String> phoneCollection) {
    this.phoneCollection = phoneCollection;
  }

  @Override
  public void run() {
    OrderController taxiBookOrderHelper = OrderController.getInstance();
    // Each string is passed to deleteHistoryTrip in turn. The trip history is then read once into
    // phones, which is null until run() finishes.
    for (String phoneRaw : phoneCollection) {
      taxiBookOrderHelper.deleteHistoryTrip(phoneRaw);
    }

    phones = taxiBookOrderHelper.getTripHistory();
  }
}
