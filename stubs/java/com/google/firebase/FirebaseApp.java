// Stand-in for Firebase's FirebaseApp (Firebase is not served at a version that fits support
// library 28). The real one is set up from google-services resources by a content provider; this
// one binds itself to the running Application on first use and carries a fixed project id.
// Its application context is where the auth and instance-id stand-ins keep their state, so that
// state belongs to one app install (and a fresh Robolectric application starts signed out).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /** Project id of the stand-in; sent by the app as the "firebaseProjectId" header. */
    public static final String PROJECT_ID = "socie-standin";

    private static FirebaseApp instance;

    private final Context applicationContext;
    private final FirebaseOptions options = new FirebaseOptions(PROJECT_ID);

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** The running Application, or null when there is none (plain JVM). */
    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
