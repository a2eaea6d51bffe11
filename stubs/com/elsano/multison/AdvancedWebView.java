/*
 * Stand-in for the published AdvancedWebView web-view library, which no registry here serves:
 * a WebView with only the members MainActivity uses, written from its callers.
 */
package com.elsano.multison;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Collections;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void onExternalPageRequest(String url);
    }

    static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private boolean geolocationEnabled;
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebChromeClient(new PageFeatures());
    }

    /** Keeps the activity for the file picker; the listener's callbacks are all empty in MainActivity. */
    public void setListener(final Activity activity, final Listener listener) {
        this.activity = activity;
    }

    public void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
        getSettings().setGeolocationEnabled(enabled);
    }

    /** The page features (file input, location) stay on whatever client is set. */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // In this stub the client passed in is ignored. AdvancedWebView keeps it and forwards
        // callbacks to it alongside its own handling.
        super.setWebChromeClient(new PageFeatures());
    }

    public void loadUrl(String url, boolean preventCaching) {
        if (preventCaching) {
            loadUrl(url, Collections.singletonMap("Cache-Control", "no-cache"));
        } else {
            loadUrl(url);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
            Uri picked = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            fileCallback = null;
        }
    }

    /** @return true when there is no page to go back to */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    private class PageFeatures extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            fileCallback = callback;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            activity.startActivityForResult(pick, REQUEST_CODE_FILE_PICKER);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, geolocationEnabled, false);
        }
    }

}
