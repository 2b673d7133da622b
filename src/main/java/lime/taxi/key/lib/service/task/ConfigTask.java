package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;

/**
 * Loads the config of the district the sign-in flow was started for. success stays false until
 * run() has stored a config.
 */
public class ConfigTask implements Runnable {
    public boolean success;

    public void run() {
        success = OrderController.getInstance().getOrderState().loginState.getLoginFlow().requestConfig();
    }
}
