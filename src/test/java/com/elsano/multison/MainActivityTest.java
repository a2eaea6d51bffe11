/*
 * Checks what MainActivity shows and loads. The splash must give way to the web view after
 * DELAY_SPLASH seconds. The shop URL must use the saved token, or else the Firebase token. The
 * no-network screen must appear at start and on losing the network, and the web view on regaining
 * it. Back must step through page history, the page's file input must receive a picked file, and
 * rotation must keep the same activity. Network changes are made by setting the shadow's active
 * network and broadcasting CONNECTIVITY_ACTION.
 */
package com.elsano.multison;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    private void network(NetworkInfo active) {
        // A null active network makes getActiveNetworkInfo return null, which
        // NetworkChangeReceiver treats as no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric queues the broadcast. Idling the main looper delivers it before the test
        // checks the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashThenShopPageWithSavedToken() {
        saveToken("saved-1");
        MainActivity activity = start(new Intent());
        // Start.shown names every visible screen, separated by spaces, so an exact match also
        // proves the other screens are hidden.
        assertEquals("tempscreen", Start.shown(activity));
        idle(Constants.DELAY_SPLASH);
        assertEquals("webview", Start.shown(activity));
        assertEquals(shop("saved-1"), loaded(activity));
    }

    @Test
    public void withoutSavedTokenTheFirebaseTokenIsUsed() {
        MainActivity activity = start(new Intent());
        // There is no idle here: the URL must already be loaded when setup returns, before the
        // splash delay ends.
        assertEquals(shop(FirebaseInstanceId.getInstance().getToken()), loaded(activity));
    }

    @Test
    public void startedWithoutNetworkShowsNoNetworkScreen() {
        // Set before start, so the activity finds no network while it is created.
        network(null);
        MainActivity activity = start(new Intent());
        assertEquals("noNetworkLayout", Start.shown(activity));
        idle(Constants.DELAY_SPLASH);
        assertEquals("noNetworkLayout", Start.shown(activity));
        // The page must still be loaded behind the no-network screen, with the token taken from
        // Constants.TOKEN.
        assertEquals(shop(Constants.TOKEN), loaded(activity));
    }

    @Test
    public void networkLostThenBackWhileOpen() {
        saveToken("saved-1");
        MainActivity activity = start(new Intent());
        idle(Constants.DELAY_SPLASH);
        // Saved so the same network can be restored below.
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        assertEquals("noNetworkLayout", Start.shown(activity));
        network(connected);
        assertEquals("webview", Start.shown(activity));
    }

    @Test
    public void backGoesOnePageBackThenLeaves() {
        MainActivity activity = start(new Intent());
        WebView webView = activity.findViewById(R.id.webview);
        // With two history entries, one back press moves to a. The next finds no page to go back
        // to and must finish the activity.
        shadowOf(webView).pushEntryToHistory("http://shop.example/a");
        shadowOf(webView).pushEntryToHistory("http://shop.example/b");
        activity.onBackPressed();
        assertEquals("http://shop.example/a", webView.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageFileInputGetsThePickedFile() {
        MainActivity activity = start(new Intent());
        WebView webView = activity.findViewById(R.id.webview);
        final Uri[][] files = new Uri[1][];
        // The one-element array lets the lambda store the result, since a lambda can only capture
        // effectively final locals.
        ValueCallback<Uri[]> fileInput = value -> files[0] = value;
        Uri picked = Uri.parse("content://media/photo/1");

        // Calls the chrome client on the web view as a page's file input would. The app must
        // answer by starting a GET_CONTENT pick for a result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, fileInput, null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds an OK result back through the activity, which must pass it on so the callback gets
        // a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, files[0]);
    }

    @Test
    public void rotationIsHandledInPlace() {
        MainActivity activity = start(new Intent());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity unless the manifest declares it handles this change,
        // so assertSame passes only if the change is handled in place.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
    }
}
