/*
 * Holds app-wide static values shared by the activity and the push services, including the push
 * token that both of them read and overwrite.
 */
package com.elsano.multison;

import android.content.Context;

public class Constants {

    public static Context context;
    public static final String COMPANY = "soundshop";

    public static String TOKEN = "";
    /**
     * Seconds. Callers multiply by 1000, so 5 gives a 5000 ms splash and a 5000 ms wake-lock hold.
     */
    public static final int DELAY_SPLASH = 5;


    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String NOTIFICATION_TITLE = "Soundshop: Instrumentos, música";
    public static String COLOR_NOTI_CIRCLE = "#8FC900";
    public static String API_URL = "http://app.appbuilder.example/api/";


}
