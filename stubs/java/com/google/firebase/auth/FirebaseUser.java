// Stand-in for Firebase Auth's FirebaseUser (Firebase Auth is not served at a version that fits
// support library 28). getIdToken hands out an unsigned JWT-shaped id token ("alg":"none") whose
// payload names the user (user_id, sub, email) and the project (aud); nothing is contacted. The
// server stand-in reads the e-mail from it and checks the password itself.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String email;
    private final String uid;

    FirebaseUser(String email) {
        this.email = email;
        // The same e-mail address always gets the same 28-character user id.
        this.uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(UTF8))
                .toString().replace("-", "").substring(0, 28);
    }

    public String getEmail() {
        return email;
    }

    /** A fresh token is made on every call, so forceRefresh makes no difference. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
        long now = System.currentTimeMillis() / 1000;

        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");

        JsonObject payload = new JsonObject();
        payload.addProperty("iss", "https://securetoken.google.com/" + projectId);
        payload.addProperty("aud", projectId);
        payload.addProperty("user_id", uid);
        payload.addProperty("sub", uid);
        payload.addProperty("email", email);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + TOKEN_LIFETIME_SECONDS);

        String token = encode(header.toString()) + "." + encode(payload.toString()) + ".";
        return Tasks.forResult(new GetTokenResult(token));
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(UTF8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
