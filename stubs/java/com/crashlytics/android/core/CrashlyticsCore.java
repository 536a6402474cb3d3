// Stand-in for Crashlytics' core kit (not served at any fitting version): the user data and custom
// keys the app sets are written to logcat instead of being attached to crash reports.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";

    public void setString(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public void setUserEmail(String email) {
        Log.d(TAG, "user email = " + email);
    }

    public void setUserIdentifier(String identifier) {
        Log.d(TAG, "user id = " + identifier);
    }
}
