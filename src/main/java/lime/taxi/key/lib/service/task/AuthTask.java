package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

/**
 * Sends authRec together with credentials to updateUserPreferences. response stays null until
 * run() completes.
 */
public class AuthTask implements Runnable {
    /**
     * Plain holder of the profile's user name and e-mail; both fields stay mutable.
     */
    public static class Credentials {
        public String userName;
        public String email;

        public Credentials(String userName, String email) {
            this.userName = userName;
            this.email = email;
        }
    }

    public final ParamReqAuthRec authRec;
    public final Credentials credentials;

    public ParamRespSucces response;

    public AuthTask(ParamReqAuthRec authRec, Credentials credentials) {
        this.authRec = authRec;
        this.credentials = credentials;
    }

    public void run() {
        response = OrderController
                .getInstance()
                .updateUserPreferences(authRec, credentials);

    }
}
