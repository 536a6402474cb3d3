/*
 * Account settings screen with rows that open account details, password change and the privacy
 * page in a browser. It also shows the installed app version. Logging out asks for confirmation
 * first. It then starts fetching the Firebase instance id in the background to unregister this
 * device, and logs out right away without waiting for that fetch.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserAccount extends AppCompatActivity {

    //-------------------------------------------------------------
    // ACTIVIY LIFECYCLE METHODS
    //-------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_account);

        ToolbarHelper.init(this, getString(R.string.user_account_title), false);

        // The progress bar is hidden at once; nothing on this screen shows it again.
        ProgressBar progressBarLoading = findViewById(R.id.progressBarLoading);
        progressBarLoading.setVisibility(View.GONE);

        TextView tvAccount = (TextView) findViewById(R.id.tvAccount);
        // The account type text is built from the app name string.
        tvAccount.setText(getString(R.string.user_account_type, getString(R.string.app_name)));

        LinearLayout llAccount = findViewById(R.id.llAccount);
        llAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActUserAccount.this, ActUserAccountDetails.class));
            }
        });

        LinearLayout llPassword = findViewById(R.id.llPassword);
        llPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActUserAccount.this, ActUserPasswordChange.class));
            }
        });

        LinearLayout llPrivacy = findViewById(R.id.llPrivacy);
        llPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy URL from resources with ACTION_VIEW, so it is handled by
                // whatever app handles that URL, usually a browser.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_socie_privacy))));
            }
        });

        setAppVersion();

        TextView btnLogout = (TextView) findViewById(R.id.btnLogout);

        // The logout button is optional in the layout; if it is absent, no listener is attached.
        if(btnLogout != null) {
            btnLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    logOut();
                }
            });
        }

        UtilAnalytics.logScreen(this, "Account");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //-------------------------------------------------------------
    // PRIVATE METHODS
    //-------------------------------------------------------------

    private void setAppVersion() {
        try {
            // Reads versionName of this app's own package. If the lookup throws, the stack trace
            // is printed and the version text stays as the layout set it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String build = "PRODUCTIE".equalsIgnoreCase("PRODUCTIE") ? "" : " (acceptatie)";

            TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
            if (tvVersion != null) tvVersion.setText(version + build);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void logOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.user_dialog_title);
        builder.setMessage(R.string.user_dialog_text);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The token comes back asynchronously. The listener is tied to this activity, so
                // Play Services removes it when the activity stops, and no unregister call is made
                // if the token arrives later.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(ActUserAccount.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(null, ActUserAccount.this);
                        volleyFeedLoader.unRegisterUserDevice(instanceIdResult.getToken());
                    }
                });

                // Logout user
                SocieAuthHandler.getInstance().logoutAndRemovePreferences(ActUserAccount.this);
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing a dialog for an activity that is finishing can fail because its window is going
        // away, so the dialog is skipped then.
        if (!isFinishing()) builder.show();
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
