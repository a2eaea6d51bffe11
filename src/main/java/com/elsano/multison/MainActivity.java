/*
 * Hosts the shop's web page in an AdvancedWebView behind a splash image, and switches to a
 * no-network layout when offline. onCreate reads the device id and Wi-Fi MAC and starts one
 * location request. It then loads the page with the saved push token, or after trying to fetch one
 * from Firebase. loadURL builds the address from uuid, mac and Constants.TOKEN. EventBus events,
 * received only between onStart and onStop, toggle the three views on connectivity changes, reload
 * when a new token is saved, and show a dialog for pushed shop links. The first location fix is
 * sent to APIService once.
 */
package com.elsano.multison;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends Activity implements AdvancedWebView.Listener, LocationListener {

    private AdvancedWebView mWebView;
    private LinearLayout noNetwork;
    /**
     * Splash image shown until the delayed connectivity check reveals the web view.
     */
    private ImageView tempscreen;

    protected LocationManager locationManager;
    protected LocationListener locationListener;
    /**
     * Empty strings mean the value is not yet known. onLocationChanged uses empty latitude and
     * longitude to act on the first fix only.
     */
    protected String latitude = "", longitude = "", uuid = "", mac = "";

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("I've Been rotated");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the activity registers here and unregisters in onStop, events posted while it is
        // stopped are dropped, not queued.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers the case where no fix ever arrived, since onLocationChanged removes updates
        // itself after the first one.
        locationManager.removeUpdates(this);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tempscreen = (ImageView) findViewById(R.id.tempscreen);
        noNetwork = (LinearLayout) findViewById(R.id.noNetworkLayout);


        // ANDROID_ID serves as uuid and is appended to every page address loadURL builds.
        uuid = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        mac = obtaintMAC();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The network provider is preferred, and GPS is used only when no network provider exists.
        // Zero time and distance ask for fixes as soon as possible, and onLocationChanged
        // unsubscribes after the first.
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }


        // get the view for the assignment
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
        // set up the listener for this object, so that we get callbacks when
        // the page loads, etc.
        mWebView.setListener(this, this);
        // enable geolocation on the webview
        mWebView.setGeolocationEnabled(true);
        // enable JavaScript on the webview
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(true);
        // Overview mode together with a wide viewport fits the page width to the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        // enable third party cookies for the webview
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                // Lets the page keep cookies from other domains, which Lollipop and later reject
                // by default.
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
        }

        // Start state: the splash is visible while the page loads hidden behind it, and
        // orientation is pinned.
        tempscreen.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        noNetwork.setVisibility(View.INVISIBLE);
        // The second call replaces the first. The later SENSOR call unlocks rotation once the page
        // is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {

                // Re-checks connectivity after the splash delay. When offline, the no-network
                // layout set just below stays on screen.
                if(haveInternet()) {
                    tempscreen.setVisibility(View.INVISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.INVISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }, Constants.DELAY_SPLASH * 1000);


        SharedPreferences prefs = getSharedPreferences("reskyt.custom.app.multison",
                MODE_PRIVATE);
        // With a stored token the page loads at once. Otherwise registerToken tries Firebase and
        // loads the page either way.
        if (prefs.contains("token")) {
            Constants.TOKEN = prefs.getString("token", "");
            loadURL();
        } else {
            registerToken();
        }

        // Runs right away, before the delayed check, so an offline start skips the splash
        // entirely.
        if(!haveInternet()) {

            tempscreen.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            noNetwork.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        }


    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final NoInternetEvent e) {


        // Rotation stays locked while the no-network layout is shown.
        tempscreen.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        noNetwork.setVisibility(View.VISIBLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final InternetBackEvent e) {

        tempscreen.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        noNetwork.setVisibility(View.INVISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final NotificationRecievedEvent e) {
        // Adopting the push intent makes loadURL read its target_url, title and body extras.
        setIntent(e.getIntent());
        loadURL();

    }

    private void loadURL() {
        if (mWebView != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Default page, carrying uuid, the current token and the MAC as query
                    // parameters.
                    String target_url = "http://app.appbuilder.example/soundshop?customapp=1&uuid=" + uuid + "&token=" + Constants.TOKEN + "&mac=" + mac;
                    // A pushed shop link opens a dialog instead of loading at once. The page
                    // changes only if the user taps the positive button.
                    if (isShopUrl(getIntent().getStringExtra("target_url"))) {
                        tempscreen.setVisibility(View.INVISIBLE);
                        target_url = getIntent().getStringExtra("target_url");

                        if (target_url != null) {
                            // Uses & when the link already has a query, else starts one with ?.
                            // For example, a link ending in ?id=3 becomes
                            // ?id=3&token=…&uuid=…&mac=….
                            if (target_url.contains("?")) {
                                target_url = target_url + "&token=" + Constants.TOKEN + "&uuid=" + uuid + "&mac=" + mac;
                            } else {
                                target_url = target_url + "?token=" + Constants.TOKEN + "&uuid=" + uuid + "&mac=" + mac;
                            }
                        }
                        AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                        b.setTitle(getIntent().getStringExtra("title"));
                        b.setMessage(getIntent().getStringExtra("body"));
                        final String finalTarget_url = target_url;
                        b.setPositiveButton("Ver", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mWebView.loadUrl(finalTarget_url, true);
                                dialog.dismiss();
                            }
                        });

                        b.setNegativeButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = b.create();
                        // Touching outside does not close the dialog, so one of the two buttons
                        // must be pressed.
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();

                    } else {
                        // LOAD URL
                        if (getIntent().getExtras() != null) {
                            Bundle b = getIntent().getExtras();
                            if (b != null) {
                                String temp = b.getString("url");
                                if (isShopUrl(temp)) {
                                    if (!temp.equalsIgnoreCase("")) {
                                        target_url = temp;
                                    }
                                }
                            }
                        }
                        mWebView.loadUrl(target_url, true);
                    }
                }
            });


        }

    }


    /**
     * True when an active network is connected, and roaming does not change the result.
     */
    private boolean haveInternet() {
        boolean result = false;

        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            result = true;
            if (info.isRoaming()) {
                result = true;
            }
        }
        return result;
    }

    private void registerToken() {
        if (haveInternet()) {
            // Reads the current Firebase token without waiting. If it is null or empty,
            // Constants.TOKEN keeps its previous value.
            final String regId = FirebaseInstanceId.getInstance().getToken();
            if (regId != null && !regId.equals("")) {
                Constants.TOKEN = regId;
                Log.v("Registration", "Already registered");
            }
        }
        // Loads whether or not a token was found, so the page never waits on registration. A later
        // TokenEvent reloads the page with the new token.
        loadURL();
    }

    /** Only the shop's own pages are loaded: they get the token, uuid and mac. */
    private static boolean isShopUrl(final String url) {
        // A null url parses as empty, which has a null host, so the host check fails and the
        // scheme is never read. The host comparison ignores case, but the scheme must be lowercase
        // http or https.
        final Uri uri = Uri.parse(url == null ? "" : url);
        return "app.appbuilder.example".equalsIgnoreCase(uri.getHost()) && uri.getScheme().matches("https?");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the web view's onBackPressed returns true.
        if (mWebView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageStarted(final String url, final Bitmap favicon) {
    }

    @Override
    public void onPageFinished(final String url) {

    }

    @Override
    public void onPageError(final int errorCode, final String description,
                            final String failingUrl) {

    }

    @Override
    public void onDownloadRequested(final String url,
                                    final String userAgent, final String contentDisposition,
                                    final String mimetype, final long contentLength) {

    }

    @Override
    public void onExternalPageRequest(final String url) {

    }


    @Override
    public void onLocationChanged(final Location location) {
        // Only the first fix counts. Both strings start empty, so the coordinates are sent once
        // through sendSetVars, and then updates are removed.
        if (latitude.equalsIgnoreCase("") && longitude.equalsIgnoreCase("")) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            APIService.sendSetVars(latitude, longitude, Constants.TOKEN, uuid);
            locationManager.removeUpdates(this);
        }

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final TokenEvent event) {

        // EventBus delivers on the posting thread by default, which here can be a service's worker
        // thread, so the work is moved to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                loadURL();
                // Latitude and longitude are still empty here if no location fix has arrived yet.
                APIService.addFavorite(latitude, longitude, Constants.TOKEN, uuid, Locale.getDefault().getLanguage());
            }
        });

    }


    /**
     * Returns the Wi-Fi MAC, or an empty string when there is no Wi-Fi manager, no connection info
     * or no address.
     */
    private String obtaintMAC() {

        //obtenemos un clase para encontrar una dirección MAC en caso de encontrarse

        WifiManager wiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (wiFiManager != null) {
            //obtenemos un objeto WiFi info que  tendrá la mac si tiene esta conectado a una wiFi
            final WifiInfo wiFiInfo = wiFiManager.getConnectionInfo();

            if (wiFiInfo != null) {

                final String macAddress = wiFiInfo.getMacAddress();

                if (macAddress != null) {
                    return macAddress;
                }

            }

        }

        return "";

    }


}
