/*
 * Stand-in for Firebase's instance id (Google's push service; no registry here serves it, no machine
 * reaches it): hands out this install's token, made on the device.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Random, made locally and never null. Firebase gets its token from its servers and can return
     * null at first.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
