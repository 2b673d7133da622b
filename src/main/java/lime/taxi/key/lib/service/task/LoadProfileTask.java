package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;

/**
 * Reads the user's preferences (the profile) for authRec. result stays null until run() completes
 * and when the request fails.
 */
public class LoadProfileTask implements Runnable {
    public final ParamReqAuthRec authRec;
    public ParamRespUserPrefs result;

    public LoadProfileTask(ParamReqAuthRec authRec) {
        this.authRec = authRec;
    }

    public void run() {
        result = OrderController.getInstance().getUserPreferences(authRec);
    }
}
