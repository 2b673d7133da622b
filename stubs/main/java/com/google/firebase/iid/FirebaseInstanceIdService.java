// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service; refreshToken lets a run or
// test issue a new token and tell a service of the given class about it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Issues a new token, then calls onTokenRefresh on the calling thread on a new instance of the
     * service class attached to the context.
     */
    public static void refreshToken(Context context, Class<? extends FirebaseInstanceIdService> serviceClass) {
        FirebaseInstanceId.getInstance().issueNewToken();
        FirebaseInstanceIdService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        service.attachBaseContext(context);
        service.onTokenRefresh();
    }
}
