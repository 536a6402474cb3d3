/*
 * Waits for a new account to be validated by trying to log in every two seconds with a Timer while
 * the screen is in the foreground. Polling starts in onResume and stops in onPause, on success
 * (which clears the task and opens ActRegistrationSuccess) and on any failure other than 401
 * (which returns to ActStart). The same timer also reveals a resend button after ten seconds;
 * resending re-registers with the credentials saved in SharedPreferences and restarts that delay.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;

public class ActRegistrationPending extends AppCompatActivity {

    private SharedPreferences prefs;

    /**
     * Non-null only while polling is active; each stop path cancels, purges and nulls it, and
     * initResetBtn treats null as polling having ended.
     */
    private Timer timer;

    private TextView btnResend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_pending);

        btnResend = (TextView) findViewById(R.id.btnResend);

        prefs = PreferenceManager.getDefaultSharedPreferences(ActRegistrationPending.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String savedUsername = prefs.getString("AUTH_USERNAME", null);
        ((TextView) findViewById(R.id.tvSub)).setText(getString(R.string.registration_validation_pending_subtitle, savedUsername));

        // Keep trying to log in until the account has been validated
        timer = new Timer();
        // The first attempt runs immediately (delay 0), then every 2000 ms, and each task runs on
        // the timer's background thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new VolleyFeedLoader(ActRegistrationPending.this, ActRegistrationPending.this).loginSocie();
            }
        }, 0, 2000);

        // Must follow the timer's creation, because initResetBtn returns early when timer is null.
        initResetBtn();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops polling when the screen leaves the foreground; onResume creates a fresh timer on
        // return.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void onLoginSocieSuccess() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        Intent intent = new Intent(ActRegistrationPending.this, ActRegistrationSuccess.class);
        // CLEAR_TASK with NEW_TASK removes this screen and everything below it, so back cannot
        // return to the registration flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onLoginSocieFailed(int errorCode, ErrorMessage error) {
        // A 401 is ignored so polling keeps going; any other code stops the timer, shows the
        // server message or a fallback, and restarts at ActStart in a new task.
        if (errorCode != 401) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            if (error != null && error.getErrorMessage() != null) {
                Toast.makeText(ActRegistrationPending.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ActRegistrationPending.this, R.string.login_toast_reset_error, Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent(ActRegistrationPending.this, ActStart.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void initResetBtn() {
        // Hides the button on every call and shows it again 10000 ms later on the UI thread,
        // because the timer task itself runs on a background thread.
        btnResend.setVisibility(View.INVISIBLE);
        // A cancelled Timer rejects new tasks, and every cancel path also sets timer to null, so
        // this check skips scheduling once polling has stopped.
        if (timer == null) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ActRegistrationPending.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnResend.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 10000);
    }

    public void btnResend(View view) {
        // Hides the button again first, so another resend is possible only after ten more seconds
        // of polling.
        initResetBtn();

        String savedUsername = prefs.getString("AUTH_USERNAME", null);
        String savedPassword = prefs.getString("AUTH_PASSWORD", null);

        // Uses the saved credentials; if none were saved, both values are null.
        new VolleyFeedLoader(ActRegistrationPending.this, ActRegistrationPending.this, null).registerUser(savedUsername, savedPassword);
    }

    public void onRegisterUserSuccess() {
        Toast.makeText(ActRegistrationPending.this, R.string.registration_validation_success_toast_resend_email, Toast.LENGTH_LONG).show();
    }

    public void onRegisterUserFailed(ErrorMessage error) {
        if (error != null && error.getErrorMessage() != null) {
            Toast.makeText(ActRegistrationPending.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ActRegistrationPending.this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to ActStart in a cleared task rather than to the previous screen.
        Intent intent = new Intent(ActRegistrationPending.this, ActStart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
