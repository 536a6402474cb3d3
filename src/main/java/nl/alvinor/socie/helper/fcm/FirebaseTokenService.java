/*
 * Reacts to a Firebase instance ID token refresh by logging it and setting the boolean preference
 * firebaseTokenRegistered to false in the app's default shared preferences.
 */
package nl.alvinor.socie.helper.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseTokenService
    extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    Log.d("FirebaseTokenService", "Refreshed token");

    // Mark the refreshed token as not yet registered
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("firebaseTokenRegistered", false);
    // apply() saves in the background and returns no success result.
    editor.apply();
  }

}
