/*
 * Builds the signed-in user's membership overview screen: name, email, background picture, avatar,
 * and tiles for events, groups, notifications and an admin entry. onCreate sends the user to the
 * splash screen when no community is loaded. Otherwise it sets the toolbar and reads the community
 * and membership ids from default shared preferences. onResume runs loadData on every return to
 * the screen, so the tiles and counts are rebuilt each time. Event and notification counts are
 * requested through VolleyFeedLoader, which is handed this activity, and the two public
 * get...Result methods put the size of each returned list into its tile.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserMembership extends ParentCommunityActivity {

    /**
     * Both ids come from shared preferences in onCreate and stay null when the keys are absent;
     * the feed loads, the role check and the picture lookups all use them.
     */
    private String community_id, membership_id;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_membership);

        // Without a community the screen has no data to show, so it opens the splash screen and
        // returns to skip the toolbar and preference setup below.
        if (DataController.getInstance().getCommunity() == null) {
            startActivity(new Intent(this, ActSplashscreen.class));
            finish();
            return;
        }
        ToolbarHelper.init(this, DataController.getInstance().getCommunity().getName());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        community_id = prefs.getString("community_id", null);
        membership_id = prefs.getString("membership_id", null);

        // Set title
        TextView tv = (TextView) findViewById(R.id.tvMyAccount);
        if (tv != null) {
            tv.setText(getString(R.string.user_membership_account_title, getString(R.string.app_name)));
        }

        // Memberships button
        tv = (TextView) findViewById(R.id.btnMemberships);
        if (tv != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActUserMembership.this, ActUserMemberships.class);
                    intent.putExtra("INTENT_CAN_GO_BACK", true);
                    startActivity(intent);
                }
            });
        }

        UtilAnalytics.logScreen(this, "Community");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips loading while the activity is finishing, so no views are filled and no requests
        // start for a screen that is closing.
        if (!isFinishing()) {
            loadData();
        }
    }

    /**
     * Each module tile is built only when its module type is present, so a community without a
     * module never shows that tile. The admin block needs the admin role for this community and
     * membership pair.
     */
    private void loadData() {
        initMembershipCard();
        if (ModuleHelper.hasModuleType("EVENTS")) {
            initEvents();
        }
        if (ModuleHelper.hasModuleType("MEMBERS")) {
            initGroups();
        }
        if (ModuleHelper.hasModuleType("NOTIFICATIONS")) {
            initNotifications();
        }
        if (SocieAuthHandler.getInstance().hasRole(community_id, membership_id, "admin")) {
            findViewById(R.id.viewDividerAdmin).setVisibility(View.VISIBLE);
            SimpleDraweeView sdvLogo = (SimpleDraweeView) findViewById(R.id.ivLogo);
            // The square logo is read from files stored per community; when it is missing, the
            // logo view keeps whatever the layout gives it.
            Bitmap bmapLogo = new FileHelper(this, community_id).getBitmap("logo_SQR500");

            if (sdvLogo != null && bmapLogo != null) {
                sdvLogo.setImageBitmap(bmapLogo);
            }

            LinearLayout llAdmin = (LinearLayout) findViewById(R.id.llAdmin);
            llAdmin.setVisibility(View.VISIBLE);
            llAdmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = "https://www.community-admin.example/beheer/#/login/";
                        // Picks the portal suffix from the app type, ignoring case. For example,
                        // "tennis" matches TENNIS and appends "portal-club". An unmatched or
                        // missing type (default "") leaves the base login address unchanged.
                        if (prefs.getString("appType", "").equalsIgnoreCase("SOCIE")) {
                            url += "portal-home";
                        } else if (prefs.getString("appType", "").equalsIgnoreCase("RKK")) {
                            url += "portal-parish";
                        } else if (prefs.getString("appType", "").equalsIgnoreCase("CHURCH")) {
                            url += "portal-church";
                        } else if (prefs.getString("appType", "").equalsIgnoreCase("SPORT")) {
                            url += "portal-club";
                        } else if (prefs.getString("appType", "").equalsIgnoreCase("TENNIS")) {
                            url += "portal-club";
                        } else if (prefs.getString("appType", "").equalsIgnoreCase("ATHLETICS")) {
                            url += "portal-club";
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)
                        );
                        // NEW_TASK opens the address in the handling app as its own task rather
                        // than stacking it on this activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        UtilAnalytics.logEvent(ActUserMembership.this, "Admin Opened");
                    } catch (Exception ex) {
                        Log.e(this.getClass().getSimpleName(), ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fills the card from the current user membership held by DataController, then the stored
     * background picture, then the avatar.
     */
    private void initMembershipCard() {
        TextView tvEmail;
        TextView tvName = (TextView) findViewById(R.id.name);
        if (tvName != null) {
            tvName.setText(MembershipHelper.getFullName(this, DataController.getInstance().getUserMembership()));
            // Hides the name view when the formatted full name is empty, so no blank line is left
            // on the card.
            if (TextUtils.isEmpty(tvName.getText())) tvName.setVisibility(View.GONE);
        }

        tvEmail = (TextView) findViewById(R.id.email);
        if (tvEmail != null) {
            tvEmail.setText(DataController.getInstance().getUserMembership().getPerson().getEmailAddress());
        }

        SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.background);
        // Uses the stored landscape overview picture when one exists, otherwise the splash
        // drawable, so the card background is never left empty.
        Bitmap bmap = new FileHelper(this, community_id).getBitmap("overview_picture_LAND1024");

        if(image != null) {
            if (bmap != null) {
                image.setImageBitmap(bmap);
            } else {
                image.setImageResource(R.drawable.bg_splash);
            }
        }

        // Avatar
        if(SocieAuthHandler.getInstance().getSocieToken() != null && DataController.getInstance().getUserMembership() != null) {
            TextView tvInnerAvatar = (TextView) findViewById(R.id.tvAvatar);
            SimpleDraweeView imgInnerAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);

            // The first lookups search the whole activity, but these search only inside
            // llMembership, so the two pairs can be different views that share the same ids.
            TextView tvOuterAvatar = (TextView) ((LinearLayout) findViewById(R.id.llMembership)).findViewById(R.id.tvAvatar);
            SimpleDraweeView imgOuterAvatar = (SimpleDraweeView) ((LinearLayout) findViewById(R.id.llMembership)).findViewById(R.id.imgAvatar);

            tvInnerAvatar.setText(MembershipHelper.getAvatarInitials(DataController.getInstance().getUserMembership()));
            tvOuterAvatar.setText(MembershipHelper.getAvatarInitials(DataController.getInstance().getUserMembership()));

            // With no avatar URL both image views are hidden, and the initials already set on the
            // text views remain.
            String url = MembershipHelper.getAvatarUrl(this, DataController.getInstance().getUserMembership(), true);
            if(url != null) {
                imgInnerAvatar.setVisibility(View.VISIBLE);
                imgInnerAvatar.setImageURI(url);
                imgOuterAvatar.setVisibility(View.VISIBLE);
                imgOuterAvatar.setImageURI(url);
            } else {
                imgInnerAvatar.setVisibility(View.GONE);
                imgOuterAvatar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the events tile right away, while the count view stays as the layout defines it until
     * getMembershipEventsResult arrives.
     */
    private void initEvents() {
        LinearLayout llEvents = (LinearLayout) findViewById(R.id.llEvents);
        if (llEvents != null) llEvents.setVisibility(View.VISIBLE);
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this, community_id);
        feedLoader.getMembershipEvents(membership_id);
    }

    /**
     * The View parameter matches the signature Android requires for click handlers named in a
     * layout.
     */
    public void btnEvents(View view) {
        startActivity(new Intent(this, ActUserEvents.class));
    }

    /**
     * Shows how many events the membership feed returned; an empty list shows "0" rather than
     * hiding the count.
     */
    public void getMembershipEventsResult(List<Event> eventList) {
        TextView tvCount = (TextView) findViewById(R.id.tvEventsCount);
        if (tvCount != null) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.valueOf(eventList.size()));
        }
    }

    /**
     * Unlike events and notifications, the group count is computed at once from locally held group
     * data for the current membership id.
     */
    private void initGroups() {
        LinearLayout llGroups = (LinearLayout) findViewById(R.id.llGroups);
        if (llGroups != null) llGroups.setVisibility(View.VISIBLE);
        TextView tvCount = (TextView) findViewById(R.id.tvGroupsCount);
        if (tvCount != null) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.valueOf(GroupHelper.getMembershipGroupsVisible(DataController.getInstance().getUserMembership().get_id()).size()));
        }
    }

    public void btnGroups(View view) {
        startActivity(new Intent(this, ActUserGroups.class));
    }

    /**
     * Shows the tile and requests the notifications for this membership; the count is filled in
     * later by getMembershipNotificationsResult.
     */
    private void initNotifications() {
        LinearLayout llNotifications = (LinearLayout) findViewById(R.id.llNotifications);
        if (llNotifications != null) llNotifications.setVisibility(View.VISIBLE);
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this, community_id);
        feedLoader.getMembershipNotifications(membership_id);
    }

    public void btnNotifications(View view) {
        startActivity(new Intent(this, ActMembershipNotifications.class));
    }

    /**
     * Shows the number of notifications returned, including "0" for an empty list.
     */
    public void getMembershipNotificationsResult(List<Notification> notificationList) {
        TextView tvCount = (TextView) findViewById(R.id.tvNotificationsCount);
        if (tvCount != null) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.valueOf(notificationList.size()));
        }
    }

    public void btnMembershipEdit(View view) {
        // Edit current member details
        Intent intent = new Intent(this, ActDetailMembership.class);
        // Passes the stored membership id, so the detail screen opens the signed-in user's own
        // membership.
        intent.putExtra("membership_id", membership_id);
        startActivity(intent);
    }

    public void btnAccount(View view) {
        startActivity(new Intent(this, ActUserAccount.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Treats the toolbar's up arrow like the back button, so it returns to the previous
            // screen instead of opening a new parent activity.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
