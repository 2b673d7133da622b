/*
 * Searches places for the query through GeoAddressLookup's searchPlaces. Before run()
 * getSuggestions returns an empty list; afterwards it returns whatever searchPlaces returned.
 */
package lime.taxi.key.lib.service.task;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.model.AddressDetail;
import lime.taxi.key.lib.service.GeoAddressLookup;

public class SuggestTask implements Runnable {

    private String query;
    private List<AddressDetail> suggestions = new ArrayList<AddressDetail>();

    public SuggestTask(String query) {
        this.query = query;
    }

    public void run() {
        suggestions = GeoAddressLookup.COMPANION.getInstance().searchPlaces(query);
    }

    public List<AddressDetail> getSuggestions() {
        return suggestions;
    }
}
