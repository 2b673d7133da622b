package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

/**
 * Reloads the config of the current district. changed tells that another config is now held,
 * failed that the server gave none and the old one stays.
 */
public class ConfigChangedTask implements Runnable {
    public boolean changed;
    public boolean failed;

    @Override
    public void run() {
        Settings settings = OrderController.getInstance().getSettings();
        ParamRespConfig before = settings.getCurrentConfig();
        failed = !OrderController.getInstance().refreshConfig();
        changed = settings.getCurrentConfig() != before;
    }
}
