/*
 * Resolves a query to a GoogleAddress through GeoAddressLookup's buildPlaceAddressById and keeps
 * it in result.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.ngui.address.GoogleAddress;
import lime.taxi.key.lib.service.GeoAddressLookup;

public class AddressLookupTask implements Runnable {

    String query;
    /**
     * Null until run() assigns it.
     */
    public GoogleAddress result;

    public AddressLookupTask(String query) {
        this.query = query;
    }

    public void run() {
        result = GeoAddressLookup.COMPANION.getInstance().buildPlaceAddressById(query);

    }

}
