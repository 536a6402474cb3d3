/*
 * Lists the visible groups of the current user's membership and opens a group's detail screen on
 * tap. onCreate checks that DataController holds a community and a user membership, then sets up
 * the empty view and click handling but leaves the list without an adapter. onResume then fills
 * the list from GroupHelper, using the membership's id. Because onCreate may finish early,
 * onResume returns when isFinishing is true, so it never reads an absent membership.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Group;

/**
 * The visible groups the current user belongs to (opened from ActUserMembership, which shows
 * their count). Tapping a group opens its detail screen.
 */
public class ActUserGroups extends ParentCommunityActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Groups and the user's membership come from DataController; without a loaded community
        // there is nothing to list, so the app restarts.
        if (DataController.getInstance().getCommunity() == null || DataController.getInstance().getUserMembership() == null) {
            startActivity(new Intent(this, ActSplashscreen.class));
            finish();
            return;
        }
        ToolbarHelper.init(this, getString(R.string.user_groups_title));

        TextView tvEmpty = (TextView) findViewById(R.id.tvUserItemsEmpty);
        tvEmpty.setText(R.string.common_status_no_results);

        listView = (ListView) findViewById(R.id.lvUserItems);
        // When GroupHelper returns no groups, the list is hidden and the no-results text shows in
        // its place.
        listView.setEmptyView(tvEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGroupClicked((Group) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }

        // The same list ActUserMembership counts, re-read on every resume.
        List<Group> groups = GroupHelper.getMembershipGroupsVisible(DataController.getInstance().getUserMembership().get_id());
        // Building a new adapter on each resume means changes to DataController made while another
        // screen was on top show up on return.
        listView.setAdapter(new AdapterGroups(this, groups));
    }

    private void onGroupClicked(Group group) {
        // A null item from the list is ignored instead of opening a detail screen with no id.
        if (group == null) {
            return;
        }
        Intent intent = new Intent(this, ActDetailGroup.class);
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group.get_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
