// Stand-in for Google Analytics' Tracker (play-services-analytics 17.0.0 does not resolve; see
// GoogleAnalytics): keeps the current screen name and writes every hit it is given to logcat.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", "tracker " + configResId + " screen=" + screenName + " hit=" + hit);
    }
}
