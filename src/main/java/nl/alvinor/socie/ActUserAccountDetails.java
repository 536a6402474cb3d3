/*
 * Shows the signed-in user's email and lets them delete their account after a confirmation dialog.
 * Confirming shows the progress bar and starts the delete request. On success the user is logged
 * out and preferences are removed. On failure the progress bar is hidden and a toast is shown,
 * leaving the screen usable.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserAccountDetails extends AppCompatActivity {

    /**
     * Kept as a field because the dialog callback shows it and requestFailed hides it again.
     */
    private ProgressBar progressBarLoading;

    //-------------------------------------------------------------
    // ACTIVIY LIFECYCLE METHODS
    //-------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_account_details);

        ToolbarHelper.init(this, getString(R.string.user_account_details_title), false);

        progressBarLoading = findViewById(R.id.progressBarLoading);
        progressBarLoading.setVisibility(View.GONE);

        TextView tvEmailAddress = (TextView) findViewById(R.id.tvEmailAddress);
        // The address comes from SocieAuthHandler, not from the intent.
        tvEmailAddress.setText(SocieAuthHandler.getInstance().getUserEmail());


        TextView btnRemove = (TextView) findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAccount();
            }
        });

        UtilAnalytics.logScreen(this, "Account Details");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //-------------------------------------------------------------
    // PRIVATE METHODS
    //-------------------------------------------------------------

    private void removeAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.user_account_details_btn_remove);
        builder.setMessage(R.string.user_account_details_dialog_text);
        builder.setPositiveButton(R.string.user_account_details_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The progress bar is shown before the request so it stays visible until a result
                // or failure arrives.
                progressBarLoading.setVisibility(View.VISIBLE);

                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(ActUserAccountDetails.this, ActUserAccountDetails.this);
                volleyFeedLoader.deleteUser();
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is skipped when the activity is finishing, because showing it then can fail.
        if (!isFinishing()) builder.show();
    }

    /**
     * The account is gone on the server by now, so the local session and preferences are cleared
     * as well.
     */
    public void onUserDeletedResult() {
        // Logout user
        SocieAuthHandler.getInstance().logoutAndRemovePreferences(ActUserAccountDetails.this);
    }

    /**
     * Hides the progress bar so the user can try the removal again.
     */
    public void requestFailed() {
        progressBarLoading.setVisibility(View.GONE);
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    //-------------------------------------------------------------
    // OPTIONSMENU ITEM LISTENER
    //-------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toolbar home acts as back; other items go to the superclass.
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
