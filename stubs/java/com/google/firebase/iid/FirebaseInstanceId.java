// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not served at a version that fits
// support library 28). Contacts nothing: the first call makes a random instance id and push token
// and keeps them in the app's preferences, so they stay the same for one app install.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    /** Values used when there is no running Application to keep them in (plain JVM). */
    private String id;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String currentId;
        final String currentToken;
        synchronized (this) {
            load();
            currentId = id;
            currentToken = token;
        }
        InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getId() {
                return currentId;
            }

            @Override
            public String getToken() {
                return currentToken;
            }
        };
        return Tasks.forResult(result);
    }

    /** The push token of this install (the older, synchronous way to read it). */
    public synchronized String getToken() {
        load();
        return token;
    }

    private void load() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) {
            if (id == null) {
                id = newId();
                token = newToken(id);
            }
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = preferences.getString(KEY_ID, null);
        token = preferences.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            id = newId();
            token = newToken(id);
            preferences.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    }

    private static String newToken(String id) {
        return id + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
