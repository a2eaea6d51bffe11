/*
 * Base for the Robolectric tests. Before each test it fixes ANDROID_ID and reads the emulated
 * Wi-Fi MAC. After each test it tears down any started MainActivity and stops the loopback
 * backend. Tests use start to launch the activity, saveToken to preset the stored token, and
 * startBackend to point Constants.API_URL at a fresh ShopBackend. They then use shop, loaded and
 * received to build and read what the app produced. received polls because APIService posts from
 * its own thread.
 */
package com.elsano.multison;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import backend.ShopBackend;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the device, MainActivity's start and close, the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * device() writes this as ANDROID_ID, so it is the uuid the app sends and the key ShopBackend
     * stores calls under.
     */
    static final String UUID = "5c2a9e0d41f7b368";
    static final String SITE = "http://app.appbuilder.example/";

    Application app;
    /**
     * Whatever the emulated WifiManager reports. Shop and push URLs end with it, so expected URLs
     * use this field rather than a fixed value.
     */
    String mac;
    ActivityController<MainActivity> controller;
    private HttpServer backend;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID);
        mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    @After
    public void close() {
        // controller is null when no activity was started or a test already closed it. That lets
        // close run several times in one test, as PushTest does between starts.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        if (backend != null) {
            // stop(0) closes at once, without waiting for exchanges in progress.
            backend.stop(0);
        }
    }

    MainActivity start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, the usual path of a launch.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    void saveToken(String token) {
        // commit() writes synchronously, so an activity started next already reads the token. The
        // preferences name must match the one the app reads.
        app.getSharedPreferences("reskyt.custom.app.multison", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    String shop(String token) {
        // For example, shop("saved-1") gives SITE +
        // soundshop?customapp=1&uuid=5c2a9e0d41f7b368&token=saved-1&mac= followed by mac.
        return SITE + "soundshop?customapp=1&uuid=" + UUID + "&token=" + token + "&mac=" + mac;
    }

    static String loaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void startBackend() throws IOException {
        // The maps are static, so they must be cleared here. Otherwise a previous test's call
        // would satisfy received at once.
        ShopBackend.LOCATIONS.clear();
        ShopBackend.FAVORITES.clear();
        // Port 0 lets the system pick a free port, and API_URL is then rebuilt from the port it
        // got.
        backend = ShopBackend.start(0);
        Constants.API_URL = "http://127.0.0.1:" + backend.getAddress().getPort() + "/api/";
    }

    /** The parameters of the device's call the backend accepted, waiting up to 5 s for it. */
    static Map<String, String> received(Map<String, Map<String, String>> kept) throws InterruptedException {
        // Makes 50 tries of 100 ms each and gives null if nothing arrived by then. A value already
        // present, even from an earlier call, returns at once.
        for (int i = 0; i < 50 && !kept.containsKey(UUID); i++) {
            Thread.sleep(100);
        }
        return kept.get(UUID);
    }
}
