/*
 * Runs MainActivity once under Robolectric and prints what shows, rather than asserting anything.
 * It advances the main looper's clock past the splash and delivers a network fix. It then reports
 * the visible screens and the web view's last URL. Its shown method is also how the tests read
 * which screens are visible.
 */
package com.elsano.multison;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (not one of the tests): Robolectric stands in for Android and does the host's part
 * only. It creates MainActivity as Android would, lets the splash time pass, gives one location fix
 * and prints what a user would see. The backend address comes from -Dapi.url.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        // Without the property, the API_URL already in Constants is kept.
        Constants.API_URL = System.getProperty("api.url", Constants.API_URL);
        // The same id as AppTest.UUID, so the backend keys this run's calls the same way as in the
        // tests.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5c2a9e0d41f7b368");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started: " + shown(activity));
        // idleFor advances the paused main looper's clock, running the splash timer without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.DELAY_SPLASH));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        // The fix reaches listeners only once the looper is idled below. The location call it
        // triggers is then posted from APIService's own thread.
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after " + Constants.DELAY_SPLASH + " s: " + shown(activity));
        System.out.println("web view loaded: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        Thread.sleep(1000); // lets the location call reach the backend before the app is closed
    }

    /** Which of the splash, the web view and the no-network screen show. */
    static String shown(Activity activity) {
        // Empty when none of the three screens shows. With two visible it gives both names, e.g.
        // "tempscreen webview", so the tests' exact matches fail.
        String shown = "";
        for (int id : new int[]{R.id.tempscreen, R.id.webview, R.id.noNetworkLayout}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                // getResourceEntryName gives the id's name, e.g. noNetworkLayout, so results read
                // like the layout ids.
                shown += (shown.isEmpty() ? "" : " ") + activity.getResources().getResourceEntryName(id);
            }
        }
        return shown;
    }
}
