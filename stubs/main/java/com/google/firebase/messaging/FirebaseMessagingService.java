// Stand-in for Firebase's FirebaseMessagingService: a plain Service; deliver lets a run or test
// hand a message to a service of the given class.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Calls onMessageReceived on the calling thread on a new instance of the service class
     * attached to the context, with the message made of the given keys (see RemoteMessage).
     */
    public static void deliver(Context context, Class<? extends FirebaseMessagingService> serviceClass, Map<String, String> message) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseMessagingService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        service.attachBaseContext(context);
        service.onMessageReceived(new RemoteMessage(bundle));
    }
}
