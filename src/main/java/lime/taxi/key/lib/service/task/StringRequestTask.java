/*
 * Sends its text to OrderController's registerPromoCode and keeps the reply in response, which is
 * null until run() finishes.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public class StringRequestTask implements Runnable {

    private final String text;

    public StringRequestTask(String text) {
        this.text = text;
    }

    public ParamRespSucces response = null;

    public void run() {
        response = OrderController.getInstance().registerPromoCode(text);
    }
}
