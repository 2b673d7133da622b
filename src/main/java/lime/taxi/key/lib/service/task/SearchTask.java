/*
 * Runs the query through YandexGeocoder's searchAddress and leaves the list in results, which is
 * null until run() completes.
 */
package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.ngui.address.YandexAddress;
import lime.taxi.key.lib.service.YandexGeocoder;

public class SearchTask implements Runnable {

    public List<YandexAddress> results;

    public SearchTask(String query) {
        this.query = query;
    }

    private final String query;

    public void run() {

        results = YandexGeocoder.Companion.getInstance().searchAddress(query);

    }

}
