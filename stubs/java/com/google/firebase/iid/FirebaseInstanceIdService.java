// Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid is not served at a version that
// fits support library 28): a Service whose subclass is told through onTokenRefresh that the push
// token changed. The stand-in token never changes by itself; starting the service with
// ACTION_TOKEN_REFRESH delivers the call (as the system would).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
