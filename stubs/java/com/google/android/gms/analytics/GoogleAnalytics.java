// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics 17.0.0 does not
// resolve from Maven Central: its play-services-analytics-impl is not served, and it would bring
// play-services-base/basement 17, which need AndroidX rather than support 28). Hits are written to
// logcat instead of being sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource id is only recorded; the stand-in has nothing to configure. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
