package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

/**
 * Asks the server for address suggestions. results stays null until run() completes, and is null
 * too when the request fails.
 */
public class SuggestRequestTask implements Runnable {

    public List<RespAddressInfo> results;

    private final ParamReqSuggestAdr param;

    public SuggestRequestTask(ParamReqSuggestAdr param) {
        this.param = param;
    }

    public void run() {
        results = OrderController.getInstance().getSuggestAddresses(param);
    }
}
