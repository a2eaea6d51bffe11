/*
 * Turns each connectivity broadcast into one EventBus event. InternetBackEvent is posted when the
 * active network is connected, and NoInternetEvent otherwise, including when there is no active
 * network. One event goes out per broadcast, even when the state has not changed.
 */
package com.elsano.multison;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            EventBus.getDefault().post(new InternetBackEvent());
        } else {
            EventBus.getDefault().post(new NoInternetEvent());
        }
    }

}
