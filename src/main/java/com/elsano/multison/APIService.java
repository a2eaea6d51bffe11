/*
 * Sends the device's location and its favourite registration to the backend as form-encoded POSTs,
 * each on a new thread, so the caller never waits and never sees a failure. Both public methods
 * pass names and values as alternating varargs to call. Call puts the company and a signature of
 * the company and call name first, then posts to Constants.API_URL followed by the call name.
 */
package com.elsano.multison;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class APIService {

    public static void sendSetVars(String latitude, String longitude, String token, String uuid) {
        call("sendSetVars", "latitude", latitude, "longitude", longitude, "token", token, "uuid", uuid);
    }

    public static void addFavorite(String latitude, String longitude, String token, String uuid, String language) {
        call("addFavorite", "latitude", latitude, "longitude", longitude, "token", token, "uuid", uuid,
                "language", language);
    }

    /**
     * Posts the pairs of names and values, with the company and the call's signature, to the backend,
     * off the main thread.
     */
    private static void call(final String api_call, final String... params) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The company is URL-encoded but the signature is appended as it is, so
                    // generateToken's result must already be safe inside a form body.
                    StringBuilder body = new StringBuilder("company=" + URLEncoder.encode(Constants.COMPANY, "UTF-8")
                            + "&signature=" + SecurityUtils.generateToken(Constants.COMPANY, api_call));
                    // params must hold name, value pairs. An odd count makes params[i + 1] throw,
                    // which the catch below logs, and nothing is sent. Names are not encoded. A
                    // null value goes through String.valueOf and is sent as the text null.
                    for (int i = 0; i < params.length; i += 2) {
                        body.append("&").append(params[i]).append("=")
                                .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                    }
                    // The call name is appended straight after API_URL, so API_URL must end with a
                    // slash, e.g. .../api/ plus sendSetVars.
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.API_URL + api_call).openConnection();
                    // With output enabled, HttpURLConnection sends a POST carrying the body
                    // written below.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the response code completes the request. The code is only logged, so
                    // a 403 refusal is never reported to the caller.
                    Log.i("APIService", api_call + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("APIService", api_call, e);
                }
            }
        }).start();
    }

}
