/*
 * Collects an email address and password for a new account, validates them locally and starts a
 * registration request through VolleyFeedLoader. Before the request, the credentials are written
 * to default SharedPreferences under AUTH_USERNAME and AUTH_PASSWORD, which is where onResume
 * reads the username back and where ActRegistrationPending reads both. onRegisterUserSuccess moves
 * on to ActRegistrationPending, while onRegisterUserFailed re-enables the form through
 * toggleLoading.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActRegistration extends AppCompatActivity {

    private ProgressBar progressBarLoading;

    private EditText email;
    private EditText password;
    private EditText password2;
    private CheckBox cbTerms;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        ToolbarHelper.init(this, getString(R.string.registration_title), false);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        password2 = (EditText) findViewById(R.id.password2);
        cbTerms = (CheckBox) findViewById(R.id.cbTerms);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        TextView tvTerms = (TextView) findViewById(R.id.tvTerms);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms URL from resources in whatever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_socie_terms))));
            }
        });

        UtilAnalytics.logScreen(ActRegistration.this, "Register");
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Prefills the email field from a previously saved username on every resume, replacing
        // whatever is in the field at that moment.
        String savedUsername = prefs.getString("AUTH_USERNAME", null);

        if (!TextUtils.isEmpty(savedUsername)) {
            email.setText(savedUsername);
        }
    }

    public void btnRegister(View view) {
        String emailAddress = email.getText().toString().trim().toLowerCase();

        // Only checks that "@" and "." both occur somewhere: "a.b@c" passes, while "a@b" fails for
        // lacking a dot.
        if (!emailAddress.contains("@") || !emailAddress.contains(".")) {
            Toast.makeText(ActRegistration.this, R.string.registration_toast_invalid_emailaddress, Toast.LENGTH_LONG).show();
        } else {
            String newPassword = password.getText().toString().trim();
            String newPassword2 = password2.getText().toString().trim();

            // 8 to 20 characters with at least one digit, one lowercase and one uppercase letter
            Pattern pattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");

            // The whole trimmed password must match: "Abcdefg1" (8 characters with a digit, a
            // lowercase and an uppercase letter) passes, "abcdefg1" fails for lacking an uppercase
            // letter, and a 21-character password fails the length limit.
            if (!pattern.matcher(newPassword).matches()) {
                Toast.makeText(ActRegistration.this, R.string.registration_toast_invalid_password, Toast.LENGTH_LONG).show();
            } else if (!newPassword.equals(newPassword2)) {
                Toast.makeText(ActRegistration.this, R.string.registration_toast_different_passwords, Toast.LENGTH_SHORT).show();
            } else if (!cbTerms.isChecked()) {
                Toast.makeText(ActRegistration.this, R.string.registration_toast_terms, Toast.LENGTH_SHORT).show();
            } else {
                // Disables the form before the request so it cannot be submitted twice while
                // waiting.
                toggleLoading(true);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActRegistration.this);
                SharedPreferences.Editor editor = prefs.edit();
                // Saved before the request so ActRegistrationPending can use them to poll the
                // login and to resend the registration.
                editor.putString("AUTH_USERNAME", emailAddress);
                editor.putString("AUTH_PASSWORD", newPassword);
                editor.apply();

                new VolleyFeedLoader(ActRegistration.this, ActRegistration.this).registerUser(emailAddress, newPassword);
            }
        }
    }

    public void onRegisterUserSuccess() {
        Intent intent = new Intent(ActRegistration.this, ActRegistrationPending.class);
        // The form stays on the back stack, and its loading state is not reset here.
        startActivity(intent);
    }

    public void onRegisterUserFailed(ErrorMessage error) {
        // Re-enables the form so the user can correct the input and try again.
        toggleLoading(false);

        // The server's message is shown when present; otherwise a generic retry toast appears.
        if (error != null && error.getErrorMessage() != null) {
            Toast.makeText(ActRegistration.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ActRegistration.this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows or hides the progress bar and sets every input and the register button to the opposite
     * enabled state.
     */
    private void toggleLoading(boolean loading) {
        if (loading) {
            progressBarLoading.setVisibility(View.VISIBLE);
        } else {
            progressBarLoading.setVisibility(View.GONE);
        }

        email.setEnabled(!loading);
        password.setEnabled(!loading);
        password2.setEnabled(!loading);
        cbTerms.setEnabled(!loading);
        btnRegister.setEnabled(!loading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
