package lime.taxi.key.lib.dao.dbhelpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;

/**
 * Keeps the address history in step with the trips: the addresses of an order go into the history
 * when it is created, and their rows come to the top again once the trip has gone ahead.
 */
public class TripHistoryDBHelper {

    private static TripHistoryDBHelper instance;

    public static TripHistoryDBHelper getInstance() {
        if (instance == null) {
            instance = new TripHistoryDBHelper();
        }
        return instance;
    }

    public void addAddressTripToHistory(ComposingOrderData input) {
        for (Address address : input.getAddressList()) {
            if (address != null && address != Address.EMPTY) {
                HistoryManager.getInstance().updateHistory(new AddressEntry(address, "", false));
            }
        }
    }

    /**
     * A history row matches a trip address when both serialize to the same JSON. Matching rows keep
     * their comment and favorite mark.
     */
    public void updateTripHistoryAtEndSucc(ParamRespOrderInfo orderInfo) {
        ObjectMapper mapper = new ObjectMapper();
        List<JsonNode> tripAddresses = new ArrayList<>();
        for (ShortAddressInfo info : orderInfo.getAddressList()) {
            tripAddresses.add(mapper.valueToTree(info.getSerAddress()));
        }
        for (AddressEntry entry : HistoryManager.getInstance().loadHistory()) {
            if (tripAddresses.contains(mapper.valueToTree(entry.getAddress().toSerializedAddress()))) {
                HistoryManager.getInstance().updateHistory(entry);
            }
        }
    }
}
