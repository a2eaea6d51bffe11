/*
 * Stand-in for Firebase Cloud Messaging's service (Google's push service; no registry here serves it):
 * the Service a push is delivered to.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /**
     * Nothing delivers pushes to this stub, so it runs only when called. Firebase calls it for
     * messages from its servers.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
