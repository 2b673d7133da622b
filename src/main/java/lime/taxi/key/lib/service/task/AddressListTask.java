/*
 * Loads the saved address history from HistoryManager on run() and exposes it through the public
 * addresses list.
 */
package lime.taxi.key.lib.service.task;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;

public class AddressListTask implements Runnable {

    /**
     * Empty until run() replaces the reference with the loaded history.
     */
    public List<AddressEntry> addresses = new ArrayList<AddressEntry>();

    public void run() {
        addresses = HistoryManager.getInstance().loadHistory();
    }

}
