/*
 * Startup screen that picks where the user lands after launch or a notification tap. onResume
 * clears the shared DataController, pings the server, and the public callbacks carry on in order:
 * a successful ping leads to fetching app info (only if no appType is stored yet), then login with
 * stored credentials. A successful login leads to either the memberships list or loadCommunity.
 * loadCommunity sends many requests at once and counts them in feedsFired. Each result or
 * tolerated failure calls feedDone, which opens ActMain once feedsDone catches up. Community id,
 * membership id and the last notification id persist in default SharedPreferences between runs.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppInfo;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public class ActSplashscreen extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();

    private SharedPreferences prefs;

    private String community_id, membership_id;

    private VolleyFeedLoader volleyFeedLoader;

    /**
     * Progress counters for loadCommunity: feedsFired is the number of requests expected to report
     * back and feedsDone the number that have; both are reset to 0 when loading starts, and
     * callbacks may raise feedsFired while others are still pending.
     */
    private int feedsFired = -1, feedsDone;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        prefs = PreferenceManager.getDefaultSharedPreferences(ActSplashscreen.this);

        // A stored width of 0 means no resolution has been saved yet, so the screen size is
        // measured and cached once and later launches skip this.
        if (prefs.getInt("deviceResW", 0) == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putInt("deviceResW", width);
            prefEdit.putInt("deviceResH", height);
            prefEdit.apply();
        }

        UtilAnalytics.logScreen(ActSplashscreen.this, "Splashscreen");
    }

    protected void onResume() {
        super.onResume();

        // Requests left from an earlier resume are cancelled and shared data is cleared, so each
        // resume rebuilds everything from the server instead of mixing old and new results.
        if (volleyFeedLoader != null)
            volleyFeedLoader.cancelAll();

        // Clear data controller
        DataController.getInstance().clear();

            // A notification id that differs, ignoring case, from the last one handled switches
            // the stored community and membership to the ones carried by the notification; the id
            // itself is only saved later in loadCommunity, so this check repeats until loading
            // gets that far.
            if (getIntent().getStringExtra("notification_id") != null && !getIntent().getStringExtra("notification_id").equalsIgnoreCase(prefs.getString("notification_id", ""))) {
                SharedPreferences.Editor prefEdit = prefs.edit();
                prefEdit.putString("community_id", getIntent().getStringExtra("community_id"));
                prefEdit.putString("membership_id", getIntent().getStringExtra("membership_id"));
                prefEdit.apply();
            }

        // Either id may be null here; null steers onLoginSocieSuccess to the memberships list
        // instead of loading a community.
        community_id = prefs.getString("community_id", null);
        membership_id = prefs.getString("membership_id", null);

        // Add information to crashlytics
        if (!UtilServer.inDebugMode()){
            // Outside debug mode the current ids are attached as keys to Crashlytics crash
            // reports; null ids are left out.
            if (community_id != null){
                Crashlytics.getInstance().core.setString("COMMUNITY_ID", community_id);
            }
            if (membership_id != null){
                Crashlytics.getInstance().core.setString("MEMBERSHIP_ID", membership_id);
            }
            Crashlytics.getInstance().core.setString("SERVER", "PRODUCTIE");
        }

        showSplashscreenImage();
        showLogo();

        // This loader is scoped to the community read above; loadCommunity later replaces it with
        // a fresh one for the same id.
        volleyFeedLoader = new VolleyFeedLoader(ActSplashscreen.this, this, community_id);
        volleyFeedLoader.getServerPing();
    }

    private void showSplashscreenImage() {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.imgSplash);
        // Shows the bitmap cached on disk for this community, if any, so the branded splash
        // appears before any network call; when nothing is cached the layout's default stays.
        Bitmap splashimage = new FileHelper(ActSplashscreen.this, community_id).getBitmap("splash_picture_POR1024");
        if (simpleDraweeView != null && splashimage != null) {
            simpleDraweeView.setImageBitmap(splashimage);
        }
    }

    private void showLogo() {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.imgLogo);
        Bitmap logo = new FileHelper(ActSplashscreen.this, community_id).getBitmap("logo_SQR500");
        if (simpleDraweeView != null && logo != null) {
            simpleDraweeView.setImageBitmap(logo);
        }
    }

    public void onPingSuccess() {
        // Start check for login
        if (prefs.getString("appType", null) == null) {
            volleyFeedLoader.getAppInfo();
        } else {
            login();
        }
    }

    /**
     * Caches the app type so onPingSuccess skips this request next time, then continues with
     * login.
     */
    public void onAppInfoResult(AppInfo appInfo) {
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString("appType", appInfo.getAppType());
        prefEdit.apply();

        login();
    }

    private void login() {
        // Both the username and the password must be stored to try a silent login; otherwise the
        // user goes to ActStart, and this screen finishes so back does not return to it.
        if (prefs.getString("AUTH_USERNAME", null) != null && prefs.getString("AUTH_PASSWORD", null) != null) {
            // Login with stored credentials
            volleyFeedLoader.loginSocie(membership_id);
        } else {
            Intent intent = new Intent(ActSplashscreen.this, ActStart.class);
            startActivity(intent);
            finish();
        }
    }

    public void onLoginSocieSuccess() {
        // Without a community, or with a community but no membership, there is nothing to load, so
        // both cases open the memberships list with a cleared task.
        if (community_id == null) {
            Intent actMains = new Intent(ActSplashscreen.this, ActUserMemberships.class);
            actMains.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
            actMains.addFlags(FLAG_ACTIVITY_NEW_TASK);
            startActivity(actMains);
        } else if (membership_id == null) {
            Intent actUserMemberships = new Intent(ActSplashscreen.this, ActUserMemberships.class);
            actUserMemberships.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
            actUserMemberships.addFlags(FLAG_ACTIVITY_NEW_TASK);
            startActivity(actUserMemberships);
        } else {
            Log.i(TAG, "Load community..");
            loadCommunity();
        }
    }

    public void onLoginSocieFailed(int responseCode, ErrorMessage error) {
        // A 412 response code is handed to SocieAuthHandler.login and the screen stays open; every
        // other code finishes it after choosing a target.
        if (responseCode == 412) {
            SocieAuthHandler.getInstance().login(ActSplashscreen.this);
        } else {
            // With a known membership the user is sent to pick from the memberships list; without
            // one, the server's error text (or a generic reset message when none is given) is
            // shown and the user goes back to ActStart.
            if (membership_id != null) {
                Intent actUserMemberships = new Intent(ActSplashscreen.this, ActUserMemberships.class);
                startActivity(actUserMemberships);
            } else {
                if (error != null && error.getErrorMessage() != null) {
                    Toast.makeText(ActSplashscreen.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ActSplashscreen.this, R.string.login_toast_reset_error, Toast.LENGTH_LONG).show();
                }

                Intent intent = new Intent(ActSplashscreen.this, ActStart.class);
                startActivity(intent);
            }

            finish();
        }
    }

    /**
     * Migrates the account with the stored password through a separate loader that has no
     * community id; success retries login and failure returns to ActStart.
     */
    public void onSocieTokenSuccess() {
        String password = prefs.getString("AUTH_PASSWORD", null);
        new VolleyFeedLoader(ActSplashscreen.this, ActSplashscreen.this).migrateUser(password);
    }

    public void onMigrateUserSuccess() {
        login();
    }

    public void onMigrateUserFailed() {
        Toast.makeText(ActSplashscreen.this, getString(R.string.common_toast_failed), Toast.LENGTH_SHORT).show();
        onFirebaseLoginFailed();
    }

    /**
     * Forgets the stored community and membership so the next start does not try them again, then
     * restarts at ActStart with a cleared task.
     */
    public void onSocieTokenFailed() {

        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.remove("community_id");
        prefEdit.remove("membership_id");
        prefEdit.apply();

        Intent main = new Intent(this, ActStart.class);
        main.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
        main.addFlags(FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
    }

    /**
     * Every request is counted right after it is sent. Example: the eight fixed requests give
     * feedsFired 8, and a new notification makes it 9, so ActMain opens only after nine matching
     * feedDone calls plus any added later.
     */
    private void loadCommunity() {
        volleyFeedLoader = new VolleyFeedLoader(ActSplashscreen.this, this, community_id);

        feedsFired = 0;
        feedsDone = 0;

        volleyFeedLoader.getCommunity();
        feedsFired++;

        volleyFeedLoader.getUserMembership();
        feedsFired++;

        volleyFeedLoader.getCustomization();
        feedsFired++;

        volleyFeedLoader.getModules();
        feedsFired++;

        volleyFeedLoader.getGroups();
        feedsFired++;

        volleyFeedLoader.getPages();
        feedsFired++;

        volleyFeedLoader.getExtraFields();
        feedsFired++;

        volleyFeedLoader.getAdvertisements();
        feedsFired++;

        // The push token registration is not counted in feedsFired, so startup never waits for it.
        // The listener is bound to this activity, so it is dropped if the activity stops first.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Get new Instance ID token
                        volleyFeedLoader.registerUserDevice(instanceIdResult.getToken());
                    }
                });

        // Same new-notification test as in onResume. The notification is fetched and counted, and
        // its id is stored so a later resume with the same intent does not handle it twice.
        if (getIntent().getStringExtra("notification_id") != null && !getIntent().getStringExtra("notification_id").equalsIgnoreCase(prefs.getString("notification_id", ""))) {
            volleyFeedLoader.getNotification(getIntent().getStringExtra("notification_id"));
            feedsFired++;

            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString("notification_id", getIntent().getStringExtra("notification_id"));
            prefEdit.apply();
        }
    }

    /**
     * A terminated community, or a premium one that has its own app with another package name,
     * makes the stored ids get cleared and all pending requests cancelled. The user then only
     * leaves through the dialog. A private community without the "user" role keeps its ids but is
     * cancelled the same way.
     */
    public void onCommunityResult(Community community) {
        if (community.getAccountType().equalsIgnoreCase("TERMINATED")) {
            showDialogCommunityTerminated(community);

            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.remove("community_id");
            prefEdit.remove("membership_id");
            prefEdit.apply();

            volleyFeedLoader.cancelAll();
        } else if (community.getAccountType().equalsIgnoreCase("PREMIUM") && community.getPreferences().isAppAvailable() && !CommunityHelper.getAppPackageName(community).equalsIgnoreCase(getPackageName())) {
            showDialogPremium(community);

            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.remove("community_id");
            prefEdit.remove("membership_id");
            prefEdit.apply();
            volleyFeedLoader.cancelAll();
        } else if (community.isPrivate() && !SocieAuthHandler.getInstance().hasRole(community_id, membership_id, "user")) {
            showDialogNoAccess();
            volleyFeedLoader.cancelAll();
        } else {
            // getAllunitedUserData runs before feedDone so any extra request it sends raises
            // feedsFired first; the other order could let the counters meet early and open ActMain
            // too soon.
            getAllunitedUserData();
            feedDone();
        }
    }

    /**
     * A membership whose user id differs from the signed-in user, or whose status is missing or
     * not ACTIVE, is registered again in the background. That call is not counted, so loading goes
     * on either way.
     */
    public void onUserMembershipResult(Membership membership) {
        final String user_id = SocieAuthHandler.getInstance().getUser_id();

        if (membership.getUser_id() == null || !membership.getUser_id().equalsIgnoreCase(user_id) || membership.getStatus() == null || membership.getStatus().getId() == null || !membership.getStatus().getId().equalsIgnoreCase("ACTIVE")) {
            volleyFeedLoader.registerUserMemberships(user_id, community_id, SocieAuthHandler.getInstance().getUserEmail());
        }

        getAllunitedUserData();

        feedDone();
    }

    /**
     * Only a 404 is handled: a toast names the user's email, the stored ids are cleared and the
     * memberships list opens. Other codes do nothing here.
     */
    public void onMembershipFailed(int responseCode) {
        if (responseCode == 404) {
            Toast.makeText(ActSplashscreen.this, getResources().getString(R.string.search_toast_no_membership, SocieAuthHandler.getInstance().getUserEmail()), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.remove("community_id");
            prefEdit.remove("membership_id");
            prefEdit.apply();

            Intent intent = new Intent(ActSplashscreen.this, ActUserMemberships.class);
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Cached images are only updated when the customization has an image map and a token is
     * present; this result counts as done in every case.
     */
    public void onCustomizationResult(Customization customization) {
        if (customization != null && customization.getImages() != null && SocieAuthHandler.getInstance().getSocieToken() != null) {
            addRemoveCustomizationImage(customization, "logo_SQR500");
            addRemoveCustomizationImage(customization, "splash_picture_POR1024");
            addRemoveCustomizationImage(customization, "overview_picture_LAND1024");
        }
        feedDone();
    }

    /**
     * When the customization lists the image, it is downloaded only if no "image_stored" flag
     * exists for its id, and each download adds one to feedsFired to be matched in
     * onImageDownloadedResult. When the image is not listed, the local copy is deleted so an old
     * logo or splash stops showing.
     */
    private void addRemoveCustomizationImage(Customization customization, String name) {
        if (customization.getImages().containsKey(name)) {
            // Each image entry is a map whose "_id" value names the stored image; that id is used
            // both for the download URL and for the stored-flag key.
            String id = (String) ((HashMap) customization.getImages().get(name)).get("_id");

            if (!prefs.getBoolean("image_stored" + id, false)) {
                String url = ImageHelper.getLargeImageById(this, id);
                new FileHelper(ActSplashscreen.this, community_id).downloadAndStoreBitmap(url, name, id, getApplicationContext(), this);
                feedsFired++;
            }
        } else {
            FileHelper fileHelper = new FileHelper(ActSplashscreen.this, community_id);
            if (fileHelper.fileExists(name)) {
                fileHelper.deleteFile(name);
            }
        }
    }

    /**
     * A download counts as done even if it failed; on success the logo or splash on screen is
     * refreshed, and other names such as the overview picture are only stored.
     */
    public void onImageDownloadedResult(boolean success, String name) {
        feedDone();
        if (success) {
            if (name.equalsIgnoreCase("logo_SQR500")) {
                showLogo();
            } else if (name.equalsIgnoreCase("splash_picture_POR1024")) {
                showSplashscreenImage();
            }
        }
    }

    public void onModulesResult(List<nl.alvinor.socie.model.Module> modules) {
        // The memberships request is sent from here and counted before this result's own feedDone,
        // so the total can only grow while loading runs.
        volleyFeedLoader.getMemberships();
        feedsFired++;

        // getPrimaryModuleContent returns how many extra requests it sent, and that number is
        // added to the target. Example: target 8 plus 1 for memberships plus 2 returned gives 11.
        if (modules.size() > 0) {
            feedsFired += volleyFeedLoader.getPrimaryModuleContent(modules);
            getAllunitedUserData();
            feedDone();
        } else {
            // With no modules this result never calls feedDone, so ActMain is not opened; the
            // non-cancelable dialog leads only to the memberships list.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);
            dialog.setTitle(R.string.splashscreen_dialog_no_modules_title);
            dialog.setMessage(R.string.splashscreen_dialog_no_modules_message);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent actUserMemberships = new Intent(ActSplashscreen.this, ActUserMemberships.class);
                    actUserMemberships.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
                    actUserMemberships.addFlags(FLAG_ACTIVITY_NEW_TASK);
                    startActivity(actUserMemberships);
                }
            });
            if (!isFinishing())
                dialog.show();
        }
    }

    public void onMembershipsResult() {
        feedDone();
    }

    public void onGroupsResult() {
        feedDone();
    }

    public void onPagesResult() {
        feedDone();
    }

    public void onExtraFieldsResult() {
        feedDone();
    }

    public void onAdvertisementsResult() {
        feedDone();
    }

    public void onNotificationResult() {
        feedDone();
    }

    public void onModuleNewsResult() {
        feedDone();
    }

    public void onModuleEventResult() {
        feedDone();
    }

    /**
     * The extra user-data request needs the community, modules, user membership and its external
     * reference all present in DataController, plus a community of the matching kind on a TRIAL,
     * PLUS or PREMIUM account. It is called from each of those three results so whichever one
     * completes the set can trigger it, and it counts the request when sent.
     */
    public void getAllunitedUserData() {
        Community community = DataController.getInstance().getCommunity();
        List<nl.alvinor.socie.model.Module> moduleList = DataController.getInstance().getModules();
        Membership membership = DataController.getInstance().getUserMembership();
        if (community != null && moduleList != null && membership != null && DataController.getInstance().getUserMembershipExternalReference() != null && CommunityHelper.isAllUnitedCommunity(community)) {
            if (community.getAccountType() != null) {
                if (community.getAccountType().equalsIgnoreCase("TRIAL") || community.getAccountType().equalsIgnoreCase("PLUS") || community.getAccountType().equalsIgnoreCase("PREMIUM")) {
                    volleyFeedLoader.getAllUnitedUserData();
                    feedsFired++;
                }
            }
        }
    }

    public void onAllunitedUserDataResult() {
        feedDone();
    }

    public void onRegisterMembershipSuccess() {
        Log.i(TAG, "Memberships successfully updated");
    }

    /**
     * A 403 stops loading behind the no-access dialog. While the token is still valid, the failed
     * request is counted as done and startup goes on with partial data. Otherwise the stored ids
     * are cleared and the memberships list opens.
     */
    public void requestFailed(int responseCode) {
        if (responseCode == 403) {
            showDialogNoAccess();
            volleyFeedLoader.cancelAll();
        } else if (SocieAuthHandler.getInstance().isTokenValid()) {
            feedDone();
        } else {
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.remove("community_id");
            prefEdit.remove("membership_id");
            prefEdit.apply();

            Intent intent = new Intent(ActSplashscreen.this, ActUserMemberships.class);
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void onDocumentsResult(){
        feedDone();
    }

    /**
     * The comparison is >= rather than == because late increments and tolerated failures can push
     * feedsDone up to or past a target that grew in between. When it triggers, the previous login
     * time is read under the key membership_id + "_lastLogin" (0, the epoch, when never stored),
     * handed to DataController, and replaced with the current time.
     */
    private void feedDone() {
        feedsDone++;
        Log.i(TAG, "Progress: " + feedsDone + "/" + feedsFired);
        if (feedsDone >= feedsFired && !isFinishing()) {
            DataController.getInstance().setLastLogin(new Date(prefs.getLong(membership_id + "_lastLogin", 0)));
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putLong(membership_id + "_lastLogin", new Date().getTime());
            prefEdit.apply();

            // Go to Main with communityMenuItems and membership
            Intent intent = new Intent(ActSplashscreen.this, ActMain.class);
            // Clearing the task removes this splash screen from the back stack, so back from the
            // main screen does not run the startup again.
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.zoom_fade_out);
        }
    }

    private void showDialogCommunityTerminated(final Community community) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);
        dialog.setTitle(R.string.splashscreen_dialog_no_community_title);
        dialog.setMessage(getString(R.string.splashscreen_dialog_no_community_message, community.getName()));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent actUserMemberships = new Intent(ActSplashscreen.this, ActUserMemberships.class);
                actUserMemberships.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
                actUserMemberships.addFlags(FLAG_ACTIVITY_NEW_TASK);
                startActivity(actUserMemberships);
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Offers to open the community's own app in the Play Store. Declining goes to the memberships
     * list; the stored ids were already cleared by the caller.
     */
    public void showDialogPremium(final Community community) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);
        dialog.setTitle(R.string.splashscreen_dialog_premium_title);
        dialog.setMessage(getString(R.string.splashscreen_dialog_premium_message, community.getName()));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + community.getPreferences().getAppIdAndroid())));
            }
        });
        dialog.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent actUserMemberships = new Intent(ActSplashscreen.this, ActUserMemberships.class);
                actUserMemberships.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
                actUserMemberships.addFlags(FLAG_ACTIVITY_NEW_TASK);
                startActivity(actUserMemberships);
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    private void showDialogNoAccess() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);
        dialog.setTitle(R.string.splashscreen_dialog_no_access_title);
        dialog.setMessage(R.string.splashscreen_dialog_no_access_message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent actUserMemberships = new Intent(ActSplashscreen.this, ActUserMemberships.class);
                actUserMemberships.addFlags(FLAG_ACTIVITY_CLEAR_TASK);
                actUserMemberships.addFlags(FLAG_ACTIVITY_NEW_TASK);
                startActivity(actUserMemberships);
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Returns to ActStart and finishes, so the user must log in again by hand.
     */
    public void onFirebaseLoginFailed() {
        Intent intent = new Intent(ActSplashscreen.this, ActStart.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loading never starts without a ping; this dialog stays cancelable, and its close button
     * finishes the activity.
     */
    public void onPingFailed() {
        Log.e(TAG, "Ping Failed!");
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActSplashscreen.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.dialog_no_internet);
        dialog.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        if (!isFinishing())
            dialog.show();
    }

    /**
     * Without an app type the login cannot go on, so the server's error text (or a generic failure
     * text) is shown and the user is sent to ActStart.
     */
    public void onAppInfoFailed(ErrorMessage error) {
        if (error != null && error.getErrorMessage() != null) {
            Toast.makeText(ActSplashscreen.this, error.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ActSplashscreen.this, getString(R.string.common_toast_failed), Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(ActSplashscreen.this, ActStart.class);
        startActivity(intent);
        finish();
    }
}
