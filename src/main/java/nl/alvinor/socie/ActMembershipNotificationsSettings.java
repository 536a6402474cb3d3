/*
 * Lets the member turn push notifications on or off and follow or unfollow each followable module.
 * onResume always requests the membership, and onUserMembershipResult then sets the switch and
 * rebuilds the module list. One getFollowers request per module then fills the following map,
 * which maps a module id to its follower id, or to null when the module is not followed. Toggling
 * the switch sends the changed preferences, and updateMembershipPreferencesResult reloads the
 * membership, which rebuilds the module list and repeats the follower lookups. Per-module toggles
 * arrive through onSwitchClicked.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterModuleNotification;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActMembershipNotificationsSettings extends ParentCommunityActivity {

    private LoadingViewHelper loadingViewHelper;

    private Switch switchNotifications;
    private ListView listView;

    private ArrayList<Module> modules;
    /**
     * Maps module id to follower id, where null means not followed; this same map instance is
     * handed to the adapter.
     */
    private HashMap<String, String> following;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_notifications_settings);

        ToolbarHelper.init(this, getString(R.string.membership_notifications_settings_title));

        TextView tvSub = findViewById(R.id.tvSub);
        if (DataController.getInstance().getCommunity() != null) {
            tvSub.setText(getString(R.string.membership_notifications_settings_sub,
                    DataController.getInstance().getCommunity().getName()));
        }

        switchNotifications = findViewById(R.id.switchNotifications);
        switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (DataController.getInstance().getUserMembership() != null) {
                    MembershipPreferences preferences = DataController.getInstance().getUserMembership().getPreferences();
                    // Only a real change is sent: setChecked in onUserMembershipResult also fires
                    // this listener, and without the comparison each reload would post the same
                    // preferences and trigger yet another reload.
                    if (preferences.isPushEnabled() != isChecked) {
                        preferences.setPushEnabled(isChecked);
                        new VolleyFeedLoader(ActMembershipNotificationsSettings.this, ActMembershipNotificationsSettings.this).updateMembershipPreferences(preferences);
                    }
                }
            }
        });

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        listView = findViewById(R.id.listView);

        UtilAnalytics.logScreen(this, "Notifications Settings");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            getMembership();
        }
    }

    private void getMembership() {
        loadingViewHelper.show();
        new VolleyFeedLoader(this, this).getUserMembership();
    }

    public void onUserMembershipResult(Membership membership) {
        // Without preferences the switch keeps its previous state, but the module list is still
        // rebuilt.
        if (membership != null && membership.getPreferences() != null) {
            switchNotifications.setChecked(membership.getPreferences().isPushEnabled());
        }
        initModuleSettings();
    }

    public void updateMembershipPreferencesResult() {
        getMembership();
    }

    private void initModuleSettings() {
        // Both collections are rebuilt from scratch on each membership result, so follower ids
        // found earlier are dropped and fetched again.
        following = new HashMap<>();
        modules = new ArrayList<>();

        for (Module module : ModuleHelper.getFollowableModules()) {
            modules.add(module);
            following.put(module.get_id(), null);
        }

        if (modules.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setIcon(R.string.fa_gear);
            loadingViewHelper.setText(R.string.membership_notifications_settings_empty_text);
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();
            listView.setAdapter(new AdapterModuleNotification(this, this, modules, following));

            for (Module module : modules) {
                // One request is sent per module, and each reply is matched by the module_id it
                // carries, not by the order in which replies arrive.
                new VolleyFeedLoader(this, this).getFollowers("module_id", module.get_id());
            }
        }
    }

    public void onSwitchClicked(String module_id) {
        // A null entry means not followed, so the tap follows the module; otherwise the stored
        // follower is deleted and the entry cleared at once, before the delete's result comes
        // back.
        if (following.get(module_id) == null) {
            new VolleyFeedLoader(this, this).setFollower(module_id, null, null);
        } else {
            new VolleyFeedLoader(this, this).deleteFollower(following.get(module_id));
            following.put(module_id, null);
        }
    }

    /**
     * Only the first follower in a reply is used, keyed by that follower's own module_id, and the
     * list is redrawn to show the change.
     */
    public void onFollowerResult(List<Follower> followers) {
        if (followers != null && followers.size() > 0) {
            following.put(followers.get(0).getModule_id(), followers.get(0).get_id());
            ((AdapterModuleNotification) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Stores the new follower id so a later tap on the same module can delete it.
     */
    public void onSetFollowerResult(String module_id, String _id) {
        following.put(module_id, _id);
        UtilAnalytics.logEvent(this, "Module Follow");
    }

    public void onDeleteFollowerResult() {
        UtilAnalytics.logEvent(this, "Module Unfollow");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
