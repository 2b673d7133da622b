package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.ngui.address.model.PlaceAddress;
import lime.taxi.key.lib.service.YandexGeocoder;

/**
 * results stays null until run() completes, and is null too when the suggest request fails.
 */
public class YandexSuggestTask implements Runnable {

    public List<PlaceAddress> results;

    private final String query;

    public YandexSuggestTask(String query) {
        this.query = query;
    }

    public void run() {
        results = YandexGeocoder.Companion.getInstance().suggest(query);
    }
}
