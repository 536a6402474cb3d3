/*
 * Landing screen for users without stored credentials: it underlines the login label and sends the
 * two buttons to the login or registration screen.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.util.UtilAnalytics;

public class ActStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Get textView and underline it
        TextView tv_login = (TextView) findViewById(R.id.tvLogin);
        if (tv_login != null) {
            // Add the underline while keeping the existing paint flags.
            tv_login.setPaintFlags(tv_login.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        UtilAnalytics.logScreen(ActStart.this, "Start");
    }

    /**
     * Neither handler finishes this activity, so pressing back from login or registration returns
     * here.
     */
    public void btnLogin(View v) {
        Intent intent = new Intent(ActStart.this, ActLogin.class);
        startActivity(intent);
    }

    public void btnRegister(View v) {
        Intent intent = new Intent(ActStart.this, ActRegistration.class);
        startActivity(intent);
    }
}
