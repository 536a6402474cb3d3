/*
 * Shows the current member's notifications and, when one is tapped, opens the screen it refers to.
 * getMembershipNotifications asks VolleyFeedLoader for the list belonging to the membership id
 * kept in default SharedPreferences. getMembershipNotificationsResult then reads that list from
 * DataController, and initView renders it in one of three states: push disabled with a button to
 * enable it, no notifications, or the list itself. Enabling push runs a chain: update the
 * preferences, reload the membership in updateMembershipPreferencesResult, then reload the
 * notifications and show a toast in onMembershipResult.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import nl.alvinor.socie.adapter.AdapterNotifications;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActMembershipNotifications extends ParentCommunityActivity {

    private LoadingViewHelper loadingViewHelper;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    /**
     * Null until the first load; this same list is given to the adapter, so a tapped row's
     * position indexes straight into it.
     */
    private List<Notification> userNotifications;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_notifications);

        ToolbarHelper.init(this, getString(R.string.membership_notifications_title));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull to refresh reloads from the server, and initView later stops the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMembershipNotifications();
            }
        });

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Notification notification = userNotifications.get(position);
                // NotificationHelper maps the notification to a target screen; when it returns
                // null, the tap only writes a debug log.
                Intent i = NotificationHelper.getIntentForReference(ActMembershipNotifications.this, notification);

                if (i != null) {
                    startActivity(i);
                } else {
                    Log.d("No Intent", "For Notification");
                }
            }
        });

        UtilAnalytics.logScreen(this, "Notifications");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            // The first resume loads from the server, while later resumes, such as returning from
            // a notification's screen, redraw from the list already held.
            if (userNotifications == null) {
                getMembershipNotifications();
            } else {
                initView();
            }
        }
    }

    public void getMembershipNotifications() {
        loadingViewHelper.show();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields null if no membership_id was ever stored, and that value is passed to the loader
        // unchanged.
        String membership_id = settings.getString("membership_id", null);
        new VolleyFeedLoader(this, this).getMembershipNotifications(membership_id);
    }

    public void getMembershipNotificationsResult() {
        userNotifications = DataController.getInstance().getUserNotifications();
        initView();
    }

    private void initView() {
        if (!isFinishing()) {
            swipeRefreshLayout.setRefreshing(false);
            // The push check comes first, so with push off the enable prompt is shown even when
            // notifications exist.
            if (!DataController.getInstance().getUserMembership().getPreferences().isPushEnabled()) {
                // Push notifications are disabled

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preferences object held by DataController is changed in place before
                        // the request, so the local flag is already true while the update is in
                        // flight.
                        MembershipPreferences preferences = DataController.getInstance().getUserMembership().getPreferences();
                        preferences.setPushEnabled(true);
                        new VolleyFeedLoader(ActMembershipNotifications.this, ActMembershipNotifications.this).updateMembershipPreferences(preferences);
                    }
                };

                loadingViewHelper.noResults();
                loadingViewHelper.setIcon(R.string.fa_bell_slash);
                loadingViewHelper.setText(getString(R.string.overview_push_notification_message, DataController.getInstance().getCommunity().getName()));
                loadingViewHelper.setButtonWithListener(R.string.overview_push_notification_enable, listener);

            } else if (userNotifications.size() == 0) {
                // Push notifications enabled, but no results

                loadingViewHelper.noResults();
                loadingViewHelper.setIcon(R.string.fa_bell);
                loadingViewHelper.setText(R.string.membership_notifications_empty_text);

            } else {
                // Push notifications enabled, with results

                loadingViewHelper.hide();
                swipeRefreshLayout.setRefreshing(false);
                listView.setAdapter(new AdapterNotifications(this, userNotifications));
            }
        }
    }

    /**
     * Reloading the membership after the update leads to onMembershipResult, which reloads the
     * notifications now that push is on.
     */
    public void updateMembershipPreferencesResult() {
        new VolleyFeedLoader(this, this).getUserMembership();
    }

    public void onMembershipResult() {
        getMembershipNotifications();
        Toast.makeText(this, R.string.overview_push_notification_toast, Toast.LENGTH_SHORT).show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_membership_notifications, menu);
        MenuHelper.init(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_notifications_settings:
                Intent intent = new Intent(ActMembershipNotifications.this, ActMembershipNotificationsSettings.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
