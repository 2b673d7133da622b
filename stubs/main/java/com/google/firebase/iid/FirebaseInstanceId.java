// Stand-in for Firebase's FirebaseInstanceId: hands out one random push token kept in memory; no
// Google services are reached.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The same token for every sender and scope until a new one is issued. */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (token == null) {
            issueNewToken();
        }
        return token;
    }

    synchronized void issueNewToken() {
        token = UUID.randomUUID().toString();
    }
}
