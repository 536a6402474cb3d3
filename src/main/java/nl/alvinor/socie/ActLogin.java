/*
 * Signs a user in with email and password and can send a password reset email. btnLogin saves the
 * trimmed, lower-cased email and the trimmed password in the default shared preferences and starts
 * a login through VolleyFeedLoader, which reports back through the public success and failure
 * methods below. An HTTP 412 reply starts a chain: a token is requested through SocieAuthHandler,
 * the token callback migrates the user with the password, and the migration callback retries the
 * login. A successful login opens ActUserMemberships as a fresh task. toggleLoading locks the form
 * while a request runs, and the failure paths that stay on this screen unlock it again.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActLogin extends AppCompatActivity {

    private ProgressBar progressBarLoading;
    private EditText email, password;
    private Button btnLogin;
    private TextView btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ToolbarHelper.init(this, getString(R.string.login_title), false);

        progressBarLoading = findViewById(R.id.progressBarLoading);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btnLogin);
        btnReset = findViewById(R.id.btnReset);

        // analytics
        UtilAnalytics.logScreen(this, "Login");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored email, under the "AUTH_USERNAME" key, to prefill the field; the
        // password is never prefilled.
        String token = PreferenceManager.getDefaultSharedPreferences(ActLogin.this).getString("AUTH_USERNAME", null);
        if (!TextUtils.isEmpty(token)) {
            email.setText(token);
        }
    }

    public void btnLogin(View view) {
        // A blank or whitespace-only password returns silently; the email is not checked here.
        if (password.getText().toString().trim().length() == 0) {
            return;
        }
        toggleLoading(true);

        // save email and password
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The email is trimmed and lower-cased and the password only trimmed; the 412 path and the
        // reset path normalise the fields the same way.
        editor.putString("AUTH_USERNAME", email.getText().toString().trim().toLowerCase());
        editor.putString("AUTH_PASSWORD", password.getText().toString().trim());
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // try to login to socie (activity implements callback)
        new VolleyFeedLoader(this, ActLogin.this).loginSocie();
    }

    public void onLoginSocieSuccess() {
        toggleLoading(false);

        // CLEAR_TASK only works together with NEW_TASK; the pair clears the current task, so
        // pressing back on the memberships screen does not return here.
        Intent intent = new Intent(this, ActUserMemberships.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Closing all the Activities from stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.startActivity(intent);
    }

    public void onLoginSocieFailed(int errorCode, ErrorMessage errorMessage) {
        // 412 leads into the token, migrate and retry chain, so loading stays on until a later
        // callback ends it.
        if (errorCode == HttpURLConnection.HTTP_PRECON_FAILED) {
            // if failed, create socie auth token
            SocieAuthHandler.getInstance().login(ActLogin.this, email.getText().toString().trim().toLowerCase(),
                    password.getText().toString().trim(), null);
        } else if (errorCode == 417 && errorMessage != null && errorMessage.getErrorMessage() != null) {
            // show 'dialog' (contains info about account settings concerning security)
            showSecurityDialog(errorMessage);
        } else {
            // A failure without an error message shows the reset error text, even though this is a
            // login failure.
            if (errorMessage != null && errorMessage.getErrorMessage() != null) {
                Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.login_toast_reset_error, Toast.LENGTH_LONG).show();
            }
            toggleLoading(false);
        }
    }

    /**
     * The password is read again from the field, which stays disabled during the chain and so
     * still holds what was submitted.
     */
    public void onSocieTokenSuccess() {
        // try to migrate user in socie (activity implements callback)
        new VolleyFeedLoader(this, ActLogin.this).migrateUser(password.getText().toString().trim());
    }

    public void onSocieTokenFailed(int errorCode) {
        // 403 - email not verified
        if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // 403 leaves this screen for the pending-registration screen, so loading is not
            // switched off.
            Toast.makeText(this, getString(R.string.login_toast_login_email_not_verified), Toast.LENGTH_LONG).show();
            startActivity(new Intent(ActLogin.this, ActRegistrationPending.class));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.login_toast_reset_error), Toast.LENGTH_SHORT).show();
            toggleLoading(false);
        }
    }

    /**
     * Migration done, the chain returns to its first step, and the outcome again arrives in
     * onLoginSocieSuccess or onLoginSocieFailed.
     */
    public void onMigrateUserSuccess() {
        // try to login to socie again (activity implements callback)
        new VolleyFeedLoader(this, ActLogin.this).loginSocie();
    }

    public void onMigrateUserFailed() {
        Toast.makeText(this, getString(R.string.common_toast_failed), Toast.LENGTH_SHORT).show();
        toggleLoading(false);
    }

    /**
     * Unlocks the form without showing a message.
     */
    public void onFirebaseLoginFailed() {
        // stop loading
        toggleLoading(false);
    }

    /**
     * Reset needs only a non-blank email; the password is ignored.
     */
    public void btnReset(View view) {
        if (email.getText().toString().trim().length() == 0) {
            return;
        }
        toggleLoading(true);
        new VolleyFeedLoader(this, ActLogin.this).sendRecoverEmail(email.getText().toString().trim().toLowerCase());
    }

    /**
     * The reset button is hidden after a successful send and is shown again only when the activity
     * is recreated.
     */
    public void onRecoverEmailSuccess() {
        toggleLoading(false);
        btnReset.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.login_toast_reset_success, email.getText().toString().trim().toLowerCase()), Toast.LENGTH_LONG).show();
    }

    /**
     * 417 is only treated specially when it comes with a message; a 417 without one falls through
     * to the generic reset error toast.
     */
    public void onRecoverEmailFailed(int errorCode, ErrorMessage errorMessage) {
        toggleLoading(false);
        if (errorMessage != null && errorMessage.getErrorMessage() != null) {
            if (errorCode == 417) {
                // show 'dialog' (contains info about account settings concerning security)
                showSecurityDialog(errorMessage);
            } else {
                Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.login_toast_reset_error), Toast.LENGTH_LONG).show();
        }
    }

    private void showSecurityDialog(ErrorMessage errorMessage) {
        // The dialog cannot be cancelled, so its single button is the only way out, and it opens
        // ActRegistration and closes this screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);
        dialog.setMessage(errorMessage.getErrorMessage());
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ActLogin.this, ActRegistration.class));
                finish();
            }
        });

        // The callback can arrive after the activity has started finishing; skipping show() avoids
        // attaching a dialog to a window that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows or hides the progress bar and sets the inputs and both buttons to the opposite state,
     * so no second request can start while one is running.
     */
    private void toggleLoading(boolean enabled) {
        if (enabled) {
            progressBarLoading.setVisibility(View.VISIBLE);
        } else {
            progressBarLoading.setVisibility(View.GONE);
        }
        email.setEnabled(!enabled);
        password.setEnabled(!enabled);
        btnLogin.setEnabled(!enabled);
        btnReset.setEnabled(!enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow behaves like back; other items go to the parent class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
