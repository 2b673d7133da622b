/*
 * Sends the client info again through OrderController each time Firebase refreshes the instance
 * token.
 */
package lime.taxi.key.lib.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class LimeFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        OrderController.getInstance().sendClientInfo();
    }

}
