/*
 * Handles push callbacks from the legacy GCM library. Each incoming message becomes a notification
 * which, when tapped, relaunches MainActivity with the pushed url, and the screen is briefly
 * woken. Registration stores the new id in Constants.TOKEN and in shared preferences. It posts a
 * TokenEvent on the EventBus only when the id differs from the saved one, so MainActivity reloads
 * its page once per new token. Errors are only logged, and unregistration does nothing.
 */
package com.elsano.multison;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onUnregistered(Context aContext, String aRegistrationId) {

    }

    @Override
    protected void onError(Context aContext, String aErrorId) {
        Log.e("Registration", "Got an error!");
        Log.e("Registration", aContext.toString() + aErrorId.toString());

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i("onMessage", context.toString() + " " + intent.toString());

        // The url extra is copied under the key target_url because MainActivity.loadURL reads that
        // key.
        Intent mainIntent = new Intent(this.getBaseContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            mainIntent.putExtra("target_url", url);
        }

        // A message without this extra gets empty notification text rather than null.
        String message = "";
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message");
        }

        // Request code 0 with FLAG_UPDATE_CURRENT overwrites the extras of an earlier pending
        // intent, so a tap opens the url from the latest push.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Lollipop and later a separate small icon is used, and the launcher icon is set as the
        // large icon further down.
        int icon = R.drawable.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.small_icon;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(icon)
                .setContentTitle(Constants.NOTIFICATION_TITLE)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.parseColor(Constants.COLOR_NOTI_CIRCLE));
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            builder.setLargeIcon(bm);
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every message uses the app_name id, so a new push replaces the previous notification
        // instead of stacking.
        nm.notify(R.string.app_name, builder.getNotification());


        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the message arrives. The timer below
        // releases the lock.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "GCM_PUSH");
        mWakelock.acquire();
        // Release Wakelock
        final Timer timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        // Releases the lock after DELAY_SPLASH seconds, e.g. 5 * 1000 = 5000 ms, then cancels the
        // timer so its thread ends.
        timer.schedule(tt, Constants.DELAY_SPLASH * 1000);

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("Registration", "Just registered!");
        Log.i("Registration", context.toString());
        // This is set before the comparison, so the in-memory token is current even when the
        // stored one already matches.
        Constants.TOKEN = registrationId;

        SharedPreferences prefs = getSharedPreferences("reskyt.custom.app.multison", MODE_PRIVATE);
        // The empty default makes a first registration count as a change, so it triggers the save
        // and the event.
        if (!registrationId.equals(prefs.getString("token", ""))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("token", registrationId);
            editor.commit();

            TokenEvent event = new TokenEvent();
            EventBus.getDefault().post(event);
        }

    }


}
