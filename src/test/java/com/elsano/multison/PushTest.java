/*
 * Tests the two push paths. A Firebase push must raise a dialog whose title comes from the
 * notification and whose message comes from the data body. Its negative button leaves the page
 * alone, and its positive button loads the data url with token, uuid and mac appended. Starting
 * MainActivity with target_url, title and body must show the same dialog, and a url extra is
 * loaded unless empty or a file URL. A GCM message must post a notification and briefly wake the
 * screen. Each GCM registration must save its token, reload the shop and send addFavorite.
 */
package com.elsano.multison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;

import backend.ShopBackend;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppTest {

    /**
     * The notification payload gives the dialog title. Pushes with null cover the case without
     * one.
     */
    private static final RemoteMessage.Notification OFFER = new RemoteMessage.Notification("Oferta", "Guitarras");

    private static void push(String url, RemoteMessage.Notification notification) {
        Map<String, String> data = new HashMap<>();
        data.put("url", url);
        data.put("body", "Guitarras -20%");
        // The service is created and called directly rather than reached through Firebase
        // delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender-1", notification, data));
    }

    private static AlertDialog dialog() {
        // The latest dialog must be the one this push raised. The checks pin the title to the
        // notification and the message to the data body.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Oferta", shadowOf(dialog).getTitle().toString());
        assertEquals("Guitarras -20%", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted, such as loading the URL.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void gcm(Intent intent) {
        // handleIntent runs onHandleIntent on the test thread, so the GCM work is done when this
        // returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void firebasePushShowsDialogAndVerLoadsItsUrl() {
        saveToken("saved-1");
        MainActivity activity = start(new Intent());
        push(SITE + "item?id=7", OFFER);
        AlertDialog dialog = dialog();
        // Negative must close the dialog and keep the shop page loaded.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(shop("saved-1"), loaded(activity));

        push(SITE + "item?id=7", OFFER);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // item?id=7 already has a query, so the added parameters start with &. The offers URL
        // below has none and gets ? instead.
        assertEquals(SITE + "item?id=7&token=saved-1&uuid=" + UUID + "&mac=" + mac, loaded(activity));

        push(SITE + "offers", OFFER);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SITE + "offers?token=saved-1&uuid=" + UUID + "&mac=" + mac, loaded(activity));

        // Without a notification the title is not checked, so dialog() is not used, but the
        // positive button must still load the url.
        push(SITE + "new", null);
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SITE + "new?token=saved-1&uuid=" + UUID + "&mac=" + mac, loaded(activity));
    }

    @Test
    public void openedFromNotification() {
        saveToken("saved-1");
        // target_url with title and body must open the dialog at start, as a tapped notification
        // does.
        start(new Intent().putExtra("target_url", SITE + "item?id=7")
                .putExtra("title", "Oferta").putExtra("body", "Guitarras -20%"));
        dialog();
        close();
        // A url extra is loaded as it is, without token, uuid or mac.
        assertEquals(SITE + "cart", loaded(start(new Intent().putExtra("url", SITE + "cart"))));
        close();
        // An empty url falls back to the shop page.
        assertEquals(shop("saved-1"), loaded(start(new Intent().putExtra("url", ""))));
        close();
        // A file URL is not loaded, and the shop page still shows even with another site's
        // target_url present.
        assertEquals(shop("saved-1"), loaded(start(new Intent().putExtra("target_url", "http://other.example/")
                .putExtra("url", "file:///sdcard/page.html"))));
    }

    @Test
    public void gcmMessageNotifiesAndWakesTheScreen() throws InterruptedException {
        saveToken("saved-1");
        // A RECEIVE intent goes to onMessage. Its message must become the notification text and
        // its url the notification's target_url.
        gcm(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("message", "Nuevas guitarras").putExtra("url", SITE + "new"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.app_name, so the app must post it under
        // that id.
        Notification notification = shadowOf(manager).getNotification(R.string.app_name);
        assertEquals(Constants.NOTIFICATION_TITLE, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuevas guitarras", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
        assertEquals(Color.parseColor(Constants.COLOR_NOTI_CIRCLE), notification.color);

        // The lock must be held now and released within DELAY_SPLASH seconds. The test waits in
        // real time without idling the looper, so the release must not depend on the main looper
        // running.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Thread.sleep(Constants.DELAY_SPLASH * 1000 + 500);
        assertFalse(wakeLock.isHeld());

        // The saved intent is what the PendingIntent wraps. Starting it checks that a tap opens
        // MainActivity with the offer dialog.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(SITE + "new", tapped.getStringExtra("target_url"));
        start(tapped);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gcmRegistrationSavesEachNewTokenAndReloads() throws Exception {
        // addFavorite is sent on registration, so this test needs the backend running.
        startBackend();
        MainActivity activity = start(new Intent());
        Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);

        // The same Intent is reused, and putExtra replaces registration_id for the second call.
        gcm(registration.putExtra("registration_id", "reg-1"));
        // Registration must set the static Constants.TOKEN as well as reload the page.
        assertEquals("reg-1", Constants.TOKEN);
        assertEquals(shop("reg-1"), loaded(activity));
        Map<String, String> favorite = received(ShopBackend.FAVORITES);
        assertEquals("reg-1", favorite.get("token"));
        // language must be the default locale's language code, e.g. en for English.
        assertEquals(Locale.getDefault().getLanguage(), favorite.get("language"));

        gcm(registration.putExtra("registration_id", "reg-2"));
        assertEquals(shop("reg-2"), loaded(activity));
        // The newer token must replace the older one in the same preferences that saveToken
        // writes.
        assertEquals("reg-2", app.getSharedPreferences("reskyt.custom.app.multison", Context.MODE_PRIVATE).getString("token", null));
    }
}
