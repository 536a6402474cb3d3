/*
 * Lets the signed-in user set a new password. btnSavePassword checks the entry against a strength
 * rule and against the repeat field, then sends it through the loader while the inputs are
 * disabled. The success handler stores the trimmed password in the default preferences under
 * AUTH_PASSWORD and closes the screen. The failure handler re-enables the inputs, shows the server
 * message or a generic one, and writes it to the Crashlytics log.
 */
package nl.alvinor.socie;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserPasswordChange extends AppCompatActivity {
    private EditText password;
    private EditText password2;
    private Button btnSavePassword;
    private ProgressBar progressBarLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_password_change);
        ToolbarHelper.init(this, getString(R.string.user_password_change_title), false);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        // The spinner starts hidden until a request is sent.
        if(progressBarLoading != null) {
            progressBarLoading.setVisibility(View.GONE);
        }

        password = (EditText) findViewById(R.id.password);
        password2 = (EditText) findViewById(R.id.password2);

        btnSavePassword = (Button) findViewById(R.id.btnSavePassword);

        UtilAnalytics.logScreen(this, "Password Change");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void btnSavePassword(View view) {
        // Both fields are trimmed, so leading or trailing spaces neither count toward the length
        // nor cause a mismatch.
        String newPassword = password.getText().toString().trim();
        String newPassword2 = password2.getText().toString().trim();

        // 8-20 characters with at least one digit, one lowercase and one uppercase letter
        Pattern p = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");
        // matches() requires the whole string to fit, so .{8,20} also caps the length at 20; for
        // example, Abcdefg1 passes, while abcdefg1 fails because it has no uppercase letter.
        Matcher m = p.matcher(newPassword);

        if (!m.matches()) {
            Toast.makeText(this, R.string.registration_toast_invalid_password, Toast.LENGTH_LONG).show();
        } else if(!newPassword.equals(newPassword2)) {
            Toast.makeText(this, R.string.registration_toast_different_passwords, Toast.LENGTH_SHORT).show();
        } else {
            toggleLoading(true);
            new VolleyFeedLoader(this, this).changeUserPassword(newPassword);
        }
    }

    public void onChangeUserPasswordSuccess() {
        toggleLoading(false);

        Toast.makeText(this, R.string.user_password_change_toast, Toast.LENGTH_SHORT).show();

        UtilAnalytics.logEvent(this, "User Password Changed");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The field is read again here; it could not change during the request because
        // toggleLoading had disabled it.
        prefsEditor.putString("AUTH_PASSWORD", password.getText().toString().trim());
        prefsEditor.apply();

        finish();
    }

    public void onChangeUserPasswordFailed(ErrorMessage errorMessage) {
        toggleLoading(false);

        if(errorMessage != null && errorMessage.getErrorMessage() != null) {
            Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();

            Crashlytics.log("Failed to change password: " + errorMessage.getErrorMessage());
        } else {
            Toast.makeText(this, getString(R.string.common_status_failed), Toast.LENGTH_LONG).show();

            Crashlytics.log("Failed to change password");
        }
    }

    /**
     * Disabling both fields and the button while loading prevents a second submit and any edit to
     * the text mid-request.
     */
    private void toggleLoading(boolean isLoading) {
        if(isLoading) {
            progressBarLoading.setVisibility(View.VISIBLE);
        } else {
            progressBarLoading.setVisibility(View.GONE);
        }

        password.setEnabled(!isLoading);
        password2.setEnabled(!isLoading);
        btnSavePassword.setEnabled(!isLoading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
