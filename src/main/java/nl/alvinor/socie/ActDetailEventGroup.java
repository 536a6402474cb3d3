/*
 * Shows the memberships of one event group in tabs, one tab for each attendance category that the
 * intent's boolean extras enable, and opens on the tab named by selectedCategory. The screen
 * finishes when the group_id extra is missing or the group cannot be found. Three fragments are
 * always created, but only the enabled ones are added to the pager. onResume then loads each
 * fragment with the group id and its category.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import java.util.HashMap;

import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentGroupMemberships;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Activity with memberships of an event group per attendance category
 */
public class ActDetailEventGroup extends ParentCommunityActivity {

    private FragmentGroupMemberships fragmentMembershipsPresent;
    private FragmentGroupMemberships fragmentMembershipsMaybe;
    private FragmentGroupMemberships fragmentMembershipsAbsent;
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_event_groups);

        if (getIntent().getStringExtra("group_id") != null) {
            String groupId = getIntent().getStringExtra("group_id");
            String eventName = getIntent().getStringExtra("eventName");
            boolean categoryPresent = getIntent().getBooleanExtra("isCategoryPresent", false);
            boolean categoryMaybe = getIntent().getBooleanExtra("isCategoryMaybe", false);
            boolean categoryAbsent = getIntent().getBooleanExtra("isCategoryAbsent", false);
            String selectedCategory = getIntent().getStringExtra("selectedCategory");

            group = DataController.getInstance().getGroup(groupId);
            if (group != null) {
                ToolbarHelper.init(this, eventName);
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setAdapter(adapter);
                // A limit of two pages on each side keeps all three possible tabs loaded at once.
                viewPager.setOffscreenPageLimit(2);
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                tabLayout.setupWithViewPager(viewPager);
                fragmentMembershipsPresent = FragmentGroupMemberships.newInstance();
                fragmentMembershipsMaybe = FragmentGroupMemberships.newInstance();
                fragmentMembershipsAbsent = FragmentGroupMemberships.newInstance();

                // Tab positions depend on which categories are enabled, e.g. with only MAYBE and
                // ABSENT enabled, MAYBE is at 0 and ABSENT at 1.
                HashMap<String, Integer> categoryIndexMap = new HashMap<>();
                int index = 0;
                if (categoryPresent) {
                    adapter.addFragment(fragmentMembershipsPresent, getString(R.string.event_present));
                    categoryIndexMap.put("PRESENT", index);
                    index++;
                }
                if (categoryMaybe) {
                    adapter.addFragment(fragmentMembershipsMaybe, getString(R.string.event_maybe));
                    categoryIndexMap.put("MAYBE", index);
                    index++;
                }
                if (categoryAbsent) {
                    adapter.addFragment(fragmentMembershipsAbsent, getString(R.string.event_absent));
                    categoryIndexMap.put("ABSENT", index);
                }
                viewPager.setAdapter(adapter);
                // selectedCategory must name an enabled category; a missing key gives null, which
                // cannot be unboxed into the int position.
                viewPager.setCurrentItem(categoryIndexMap.get(selectedCategory), false);
            } else {
                finish();
                return;
            }
        } else {
            finish();
        }

        UtilAnalytics.logScreen(this, "Calendar Grouop");
    }

    protected void onResume() {
        super.onResume();
        // Every resume reloads all three fragments, including any whose category has no tab.
        fragmentMembershipsPresent.setMembershipsForCategory(group.get_id(), "PRESENT");
        fragmentMembershipsMaybe.setMembershipsForCategory(group.get_id(), "MAYBE");
        fragmentMembershipsAbsent.setMembershipsForCategory(group.get_id(), "ABSENT");
    }

    /**
     * Shows the common failure toast.
     */
    public void requestFailed() {
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

}
