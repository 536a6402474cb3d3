// Stand-in for Firebase Auth's FirebaseAuth (Firebase Auth is not served at a version that fits
// support library 28). signInWithEmailAndPassword contacts nothing: a well-formed e-mail address
// with a non-empty password signs in (the password itself is checked by the app's server, which
// the stand-in server plays), otherwise the task fails with FirebaseAuthInvalidCredentialsException.
// The signed-in e-mail is kept in the app's own preferences, as the real library keeps its session
// on the device, so it survives a restart of the app and a new install starts signed out.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final String PREFS_NAME = "com.google.firebase.auth.standin";
    private static final String KEY_EMAIL = "signedInEmail";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static FirebaseAuth instance;

    /** Session holder when there is no running Application to keep it in (plain JVM). */
    private String signedInEmail;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String email = loadEmail();
        return email != null ? new FirebaseUser(email) : null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (password == null || password.length() == 0) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."));
        }

        final FirebaseUser user = new FirebaseUser(email.trim());
        storeEmail(user.getEmail());

        AuthResult result = new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
        return Tasks.forResult(result);
    }

    public void signOut() {
        storeEmail(null);
    }

    private synchronized String loadEmail() {
        SharedPreferences preferences = preferences();
        return preferences != null ? preferences.getString(KEY_EMAIL, null) : signedInEmail;
    }

    private synchronized void storeEmail(String email) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString(KEY_EMAIL, email).apply();
        } else {
            signedInEmail = email;
        }
    }

    private static SharedPreferences preferences() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }
}
