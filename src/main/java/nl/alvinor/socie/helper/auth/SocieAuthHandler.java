/*
 * Signs users in with Firebase email/password auth, passes the resulting Firebase ID token to
 * VolleyFeedLoader to request the app token, and keeps that token along with the user id, email
 * and roles decoded from it. One shared instance holds all token state. login chooses between
 * refreshing an existing Firebase session and a fresh sign-in; each attempt ends in a
 * getSocieToken request on the loader, or in toasts and onFirebaseLoginFailed callbacks on
 * ActLogin or ActSplashscreen. setSocieToken stores a token and its lifetime, which isTokenValid
 * and shouldRefreshToken then measure against, and hasRole reads the decoded roles.
 */
package nl.alvinor.socie.helper.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import nl.alvinor.socie.ActLogin;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActStart;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.util.UtilServer;

public class SocieAuthHandler {

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static SocieAuthHandler instance;

    /**
     * Fetched once in the constructor and used for the current-user lookup, sign-in and sign-out.
     */
    private FirebaseAuth firebaseAuth;

    /**
     * Raw JWT access token from the last setSocieToken call; null until then.
     */
    private String socieToken;
    /**
     * Token lifetime in seconds, taken from expires_in and multiplied by 1000 before comparing
     * with millisecond clocks. It starts at 0, so together with a timeStamp of 0, isTokenValid is
     * false until a token is stored.
     */
    private int expireTime;
    /**
     * Set when shouldRefreshToken starts a refresh and cleared only by setSocieToken, so only one
     * refresh is requested until a new token is stored.
     */
    private boolean tokenIsRefreshing = false;
    /**
     * Wall-clock milliseconds at which the current token was stored.
     */
    private long timeStamp;
    private String user_id;
    private String userEmail;
    /**
     * Roles claim from the token payload, shaped as community id to membership id to an array of
     * role names.
     */
    private JsonObject userRoles;



    private SocieAuthHandler() {
        this.firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static SocieAuthHandler getInstance() {
        if (instance == null) {
            instance = new SocieAuthHandler();
        }

        return instance;
    }

    /**
     * Builds an email/password credential from the stored preferences. Returns null when either
     * value is absent, as it is after logoutAndRemovePreferences removes the password.
     */
    public static AuthCredential getAuthCredential(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String settings_auth_username = preferences.getString("AUTH_USERNAME", null);
        String settings_auth_password = preferences.getString("AUTH_PASSWORD", null);

        if (settings_auth_username != null && settings_auth_password != null) {
            return EmailAuthProvider.getCredential(settings_auth_username, settings_auth_password);
        } else {
            return null;
        }
    }

    /**
     * Reuses the credentials and membership id saved by an earlier successful sign-in. Returns
     * false when they are missing or empty, and true once an attempt has been started.
     */
    public boolean login(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String settings_auth_username = preferences.getString("AUTH_USERNAME", null);
        String settings_auth_password = preferences.getString("AUTH_PASSWORD", null);
        String membership_id = preferences.getString("membership_id", null);

        if (login(activity, settings_auth_username, settings_auth_password, membership_id)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A true result only means an attempt began. The outcome arrives asynchronously, as a token
     * request to VolleyFeedLoader or as toasts and failure callbacks from firebaseLogin.
     */
    public boolean login(final Activity activity, final String username, final String password, final String membership_id) {

        // Return false when the username and password are null or empty
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            return false;
        }

        // Check if a previous firebase session was already started
        FirebaseUser firebaseUser = this.firebaseAuth.getCurrentUser();
        // An existing Firebase session is refreshed with getIdToken(true), which forces a new ID
        // token instead of a cached one. In that case the username and password are only used if
        // the token request fails.
        if (firebaseUser != null) {

            // Try to request a new token
            firebaseUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                // Firebase log in successful. Continue by getting the user token
                                String firebaseToken = task.getResult().getToken();

                                // Log in for Socie by requesting the Socie token
                                new VolleyFeedLoader(activity, activity)
                                        .getSocieToken(firebaseToken, firebaseAuth.getCurrentUser().getEmail(), membership_id);

                            } else {
                                // Firebase log in failed. Use username and password for log in
                                Log.e("SocieAuthHandler", "Get token task failed. Firebase log in..");
                                // Falls back to a full sign-in, which also saves the credentials
                                // again if it succeeds.
                                firebaseLogin(activity, username, password, membership_id);
                            }
                        }
                    });
        } else {

            // Firebase log in using the username and password
            firebaseLogin(activity, username, password, membership_id);
        }

        // Reached on both branches before any listener has run.
        return true;
    }

    /**
     * Does nothing when the activity is null or finishing, because the listener's toasts and
     * callbacks need a live activity. Passing the activity to addOnCompleteListener scopes the
     * listener to it, so the listener is dropped if the activity stops before the task completes.
     */
    private void firebaseLogin(final Activity activity, final String username, final String password, final String membership_id) {
        if(activity != null && !activity.isFinishing()) {
            firebaseAuth.signInWithEmailAndPassword(username, password)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.d("SocieAuthHandler", "signInWithEmail:onComplete:" + task.isSuccessful());

                            // If sign in fails, display a message to the user.
                            if (task.isSuccessful()) {

                                // Add credentials to preferences
                                SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                // Saved only after a successful sign-in, so that login(activity)
                                // and getAuthCredential can reuse them later.
                                preferences.putString("AUTH_USERNAME", username);
                                preferences.putString("AUTH_PASSWORD", password);
                                preferences.apply();

                                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

                                if(firebaseUser!=null) {
                                    // getIdToken(false) may return the cached token, which is
                                    // fresh right after sign-in.
                                    firebaseUser.getIdToken(false)
                                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                @Override
                                                public void onComplete(@NonNull Task<GetTokenResult> task) {

                                                    if (task.isSuccessful()) {

                                                        // Firebase log in successful. Continue by getting the user token
                                                        String firebaseToken = task.getResult().getToken();

                                                        // Log in for Socie by requesting the Socie token
                                                        new VolleyFeedLoader(activity, activity)
                                                                .getSocieToken(firebaseToken, firebaseAuth.getCurrentUser().getEmail(), membership_id);

                                                    } else {
                                                        Log.e("SocieAuthHandler", "Task failed");

                                                        // Prefers the exception's own message. Without one,
                                                        // the default message is shown and, outside debug
                                                        // mode, the exception and username are sent to
                                                        // Crashlytics.
                                                        if (task.getException() != null && task.getException().getLocalizedMessage() != null) {
                                                            Toast.makeText(activity, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(activity, R.string.dialog_loginfailed_default_message, Toast.LENGTH_SHORT).show();

                                                            if(!UtilServer.inDebugMode()) {
                                                                Crashlytics.logException(task.getException());

                                                                if(task.getException() != null) {
                                                                    Crashlytics.log("Email: " + username + " Message: " + task.getException().getMessage());
                                                                } else {
                                                                    Crashlytics.log("Email: " + username);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                }

                            } else {
                                Log.w("SocieAuthHandler", "signInWithEmail", task.getException());

                                try {
                                    // Rethrowing the task's exception lets the catch clauses
                                    // choose a toast by its type. A null exception makes the throw
                                    // raise a NullPointerException, which lands in the final
                                    // generic catch.
                                    throw task.getException();
                                } catch (FirebaseAuthInvalidUserException e) {
                                    Log.w("SocieAuthHandler", e.getMessage());
                                    Toast.makeText(activity, R.string.login_toast_login_email_unknown, Toast.LENGTH_SHORT).show();

                                    // Each failure branch notifies whichever of the two login
                                    // screens started the attempt. Any other activity only gets
                                    // the toast.
                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }

                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                    Log.w("SocieAuthHandler", e.getMessage());
                                    Toast.makeText(activity, R.string.login_toast_login_password_incorrect, Toast.LENGTH_SHORT).show();

                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }

                                } catch (FirebaseTooManyRequestsException e) {
                                    Log.w("SocieAuthHandler", e.getMessage());
                                    Toast.makeText(activity, R.string.login_toast_login_too_many_attempts, Toast.LENGTH_SHORT).show();

                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }

                                } catch (Exception e) {
                                    // Shows a message and reports to Crashlytics the same way as
                                    // the token-failure branch above, then notifies the login
                                    // screen as the typed branches do.
                                    Log.w("SocieAuthHandler", e.getMessage());

                                    if (task.getException() != null && task.getException().getLocalizedMessage() != null) {
                                        Toast.makeText(activity, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, R.string.dialog_loginfailed_default_message, Toast.LENGTH_SHORT).show();

                                        if(!UtilServer.inDebugMode()) {
                                            Crashlytics.logException(task.getException());

                                            if(task.getException() != null) {
                                                Crashlytics.log("Email: " + username + " Message: " + task.getException().getMessage());
                                            } else {
                                                Crashlytics.log("Email: " + username);
                                            }
                                        }
                                    }

                                    // Force log in fail for ActLogin.
                                    if (activity instanceof ActLogin) {
                                        ((ActLogin) activity).onFirebaseLoginFailed();
                                    } else if (activity instanceof ActSplashscreen) {
                                        ((ActSplashscreen) activity).onFirebaseLoginFailed();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Keeps AUTH_USERNAME but removes the password, community id and membership id. Afterwards
     * getAuthCredential returns null and login(activity) returns false.
     */
    public void logoutAndRemovePreferences(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("AUTH_PASSWORD");

        editor.remove("community_id");
        editor.remove("membership_id");
        editor.apply();

        firebaseAuth.signOut();

        Intent intent = new Intent(activity, ActStart.class);
        // Using CLEAR_TASK together with NEW_TASK starts ActStart in a fresh task, so back
        // navigation cannot return to screens from the signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public String getSocieToken() {
        return socieToken;
    }

    public boolean shouldRefreshToken(Context context) {
        // Starts a background refresh when the token is still valid, no refresh is pending and
        // more than half its lifetime has passed. Example: an expireTime of 3600 gives 3600*1000/2
        // = 1,800,000 ms, so the refresh begins 30 minutes after the token was stored.
        if (isTokenValid() && !tokenIsRefreshing && System.currentTimeMillis() > timeStamp + expireTime * 1000 / 2) {
            tokenIsRefreshing = true;
            new VolleyFeedLoader(null, context).loginSocieRefresh();
        }
        // Returns false on every path; the refresh itself completes asynchronously.
        return false;
    }

    /**
     * Decodes the payload before taking the timestamp, so the user id, email and roles match the
     * new token. Clearing tokenIsRefreshing lets the next half-life check start another refresh.
     */
    public void setSocieToken(SocieToken token) {
        socieToken = token.getAccess_token();
        expireTime = token.getExpires_in();
        decoded(socieToken);
        timeStamp = System.currentTimeMillis();
        tokenIsRefreshing = false;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserEmail() {return userEmail; }

    public boolean isTokenValid() {
        // Example: a token stored at time T with an expireTime of 3600 counts as expired once the
        // clock passes T + 3,600,000 ms.
        if (System.currentTimeMillis() > timeStamp + expireTime * 1000) {
            Log.i("SocieAuthHandler", "Socie token expired");
            return false;
        }
        return true;
    }

    /**
     * Reads the community and membership of the current user membership from DataController.
     * Returns false when there is no membership, or when either id or the role is null.
     */
    public boolean hasRole(String role) {
        if (DataController.getInstance().getUserMembership() == null) {
            return false;
        }

        String community_id = DataController.getInstance().getUserMembership().getCommunity_id();
        String membershipId = DataController.getInstance().getUserMembership().get_id();

        if (community_id == null || membershipId == null || role == null) {
            return false;
        }

        return hasRole(community_id, membershipId, role);
    }

    /**
     * Matches the community id, membership id and role case-insensitively. Example: roles
     * {"c1":{"m1":["admin"]}} give true for ("C1","M1","Admin") and false for a membership that is
     * not listed. Returns false when no token has been decoded yet.
     */
    public boolean hasRole(String communityId, String membershipId, String role) {
        if (userRoles != null) {
            for (Map.Entry<String, JsonElement> community : userRoles.entrySet()) { // get all communities
                if (community.getKey().equalsIgnoreCase(communityId)) {
                    for (Map.Entry<String, JsonElement> membership : userRoles.getAsJsonObject(community.getKey()).entrySet()) { // get all memberships
                        if (membership.getKey().equalsIgnoreCase(membershipId)) {
                            for (JsonElement element : userRoles.getAsJsonObject(community.getKey()).getAsJsonArray(membership.getKey())) { // get all roles for the membership
                                if (element.getAsString().equalsIgnoreCase(role)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads the payload as the second dot-separated segment of the JWT. Any failure, such as a
     * token with fewer than two segments or a missing claim, is caught and logged. Fields assigned
     * before the failure keep their new values, and the later ones keep their old values.
     */
    private void decoded(String JWTEncoded) {
        try {
            String[] split = JWTEncoded.split("\\.");

            JsonObject payload = new JsonParser().parse(getJson(split[1])).getAsJsonObject();
            user_id = payload.get("user_id").getAsString();
            userEmail = payload.get("email").getAsString();
            userRoles = payload.get("roles").getAsJsonObject();

            // Outside debug mode, tags Crashlytics reports with the decoded user.
            if (!UtilServer.inDebugMode()) {
                Crashlytics.getInstance().core.setUserEmail(userEmail);
                Crashlytics.getInstance().core.setUserIdentifier(user_id);
                Crashlytics.getInstance().core.setString("SERVER", "PRODUCTIE");
            }
        } catch (Exception e) {
            Log.e("SocieAuthHandler", e.getMessage());

            if (!UtilServer.inDebugMode()) {
                Crashlytics.logException(e);
                Crashlytics.log("Failed to decode JWT token. Message: " + e.getMessage());
            }
        }
    }

    /**
     * URL_SAFE decodes the base64url alphabet used in JWT segments, where '-' and '_' replace '+'
     * and '/'. The decoded bytes are read as UTF-8 JSON text.
     */
    private String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
