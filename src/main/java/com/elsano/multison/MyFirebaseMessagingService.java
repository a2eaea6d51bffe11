/*
 * Turns each Firebase message into an intent for MainActivity and posts it on the EventBus as a
 * NotificationRecievedEvent, without showing a system notification. When the data carries a url,
 * the intent gets it as target_url, plus the notification title and the data body, which loadURL
 * shows in a dialog. The message field is only logged.
 */
package com.elsano.multison;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("PUSHLOG", "From: " + remoteMessage.getFrom());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Log.d("PUSHLOG", "Notification Message Body: " + (notification == null ? null : notification.getBody()));
        Intent mainIntent = new Intent(this.getBaseContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without a url the intent has no extras, so loadURL falls back to the default page.
        if (remoteMessage.getData().get("url") != null) {
            String url = remoteMessage.getData().get("url");
            String title = notification == null ? null : notification.getTitle();
            String body = remoteMessage.getData().get("body");
            mainIntent.putExtra("target_url", url);
            mainIntent.putExtra("title", title);
            mainIntent.putExtra("body", body);
            Log.d("PUSHLOG", "Notification Message url: " + url);
            Log.d("PUSHLOG", "Notification Message data title: " + title);
            Log.d("PUSHLOG", "Notification Message data body: " + body);
        }
        if (remoteMessage.getData().get("message") != null) {
            String message = remoteMessage.getData().get("message");
            Log.d("PUSHLOG", "Notification Message Body: " + message);
        }

        // Posted even without a url. If MainActivity is not started, no one receives it.
        EventBus.getDefault().post(new NotificationRecievedEvent(mainIntent));

    }


}
