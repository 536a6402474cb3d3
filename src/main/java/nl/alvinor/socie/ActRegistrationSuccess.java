/*
 * Shows a check mark after a successful registration and, two seconds after each resume, replaces
 * the whole task with ActUserMemberships. The timer is recreated in onResume and cancelled in
 * onPause, so leaving the screen before the delay postpones the move until the next resume.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.helper.FontAwesomeHelper;

public class ActRegistrationSuccess extends AppCompatActivity {
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_success);

        TextView checkMark = (TextView) findViewById(R.id.checkMarkView);

        if(checkMark != null) {
            checkMark.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());
            checkMark.setText(R.string.fa_check);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancels a leftover timer so only one navigation is pending at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips navigation if the activity is already finishing.
                if (!isFinishing()) {
                    Intent intent = new Intent(ActRegistrationSuccess.this, ActUserMemberships.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }
}
