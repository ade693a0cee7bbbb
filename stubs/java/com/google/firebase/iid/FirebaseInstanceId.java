// Stand-in for Firebase's instance id service (see the class comment below and the README).
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id service: a device token made once per install (here, once
 * per process), with no messaging service behind it.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
