/*
 * Shows one group's detail screen. onCreate looks the group up by the "group_id" extra and closes
 * the screen when the extra is missing or no group is found. It then picks a layout: a collapsing
 * image header when the group has an avatar URL, or a plain titled toolbar otherwise. It inflates
 * the group body into the "include" stub and fills it: initBody writes the about text and one
 * tappable member row per membership, and initHeader fills the header title, member count and
 * image. The group and memberships fields are set in onCreate before either init method runs, and
 * both methods read them.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailGroup extends ParentCommunityActivity {

    private Group group;
    private List<Membership> memberships;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a group id there is nothing to show, so the else branch finishes the screen.
        if ((getIntent().getStringExtra("group_id") != null)) {
            
            String groupId = getIntent().getStringExtra("group_id");
            group = DataController.getInstance().getGroup(groupId);

            // finish() does not stop onCreate, so the return keeps the rest of it from running
            // with a null group.
            if (group == null) {
                finish();
                return;
            }

            // A null or empty avatar URL chooses the plain layout, whose toolbar carries the group
            // name. Otherwise the header layout is used, and its transparent toolbar sits over the
            // image while initHeader shows the name.
            if (TextUtils.isEmpty(GroupHelper.getAvatarUrl(this, group, true))) {
                setContentView(R.layout.activity_detail);
                ToolbarHelper.init(this, GroupHelper.getName(this, group));
            } else {
                setContentView(R.layout.activity_detail_header);
                ToolbarHelper.init(this);
                ToolbarHelper.setBackgroundTransparent(this);
            }
            
            // The group body layout goes into this stub; the null check skips inflation when the
            // chosen layout has no such stub.
            ViewStub stub = (ViewStub) findViewById(R.id.include);
            if (stub != null) {
                stub.setLayoutResource(R.layout.include_group);
                stub.inflate();
            }

            // Read before initBody, which builds the member rows from this field.
            memberships = DataController.getInstance().getMembershipsForGroup(group);
            
            initBody();

            // This is the same test as the layout choice, so initHeader only runs when the header
            // layout and its views are in place.
            if (!TextUtils.isEmpty((GroupHelper.getAvatarUrl(this, group, true)))) {
                initHeader(GroupHelper.getAvatarUrl(this, group, true));
            }

            UtilAnalytics.logScreen(this, "Group");

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initHeader(final String url) {

        // Only called with the header layout set, which is expected to hold tvHeaderTitle; the
        // other header views are null-checked.
        TextView tvName = (TextView) findViewById(R.id.tvHeaderTitle);
        tvName.setText(GroupHelper.getName(this, group));

        TextView tvSub = (TextView) findViewById(R.id.tvHeaderSub);
        if (tvSub != null && group.getGroupMemberships() != null) {
            // The count is the size of the group's own group-membership list, e.g. 12 entries puts
            // "12" into the members label.
            tvSub.setText(getResources().getString(R.string.groups_label_members, String.valueOf(group.getGroupMemberships().size())));
        }

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        if (toolbarLayout != null) {
            // The expanded title is drawn transparent because tvHeaderTitle already shows the
            // name; the collapsed title and both scrims take the app's text and primary colors.
            toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            toolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(this));
            toolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(this));
            toolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(this));
        }

        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.imgHeader);
        if (imageView != null) {
            imageView.setImageURI(url);
            // The listener captures the final url, so the photo viewer opens the same image the
            // header shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActDetailGroup.this, ActPhotoViewer.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Rebuilds the body from the current group and memberships fields; initBody clears the member
     * list first, so repeated calls replace rows instead of adding duplicates.
     */
    public void onMembershipsResult() {
        initBody();
    }

    private void initBody() {

        TextView tvAbout = (TextView) findViewById(R.id.tvAbout);
        // A null about text hides the view; an empty string is still set and the view stays
        // visible.
        if (group.getAbout() != null) {
            tvAbout.setText(group.getAbout());
        } else {
            tvAbout.setVisibility(View.GONE);
        }

        LinearLayout llMembers = (LinearLayout) findViewById(R.id.llGroupMembers);
        if (llMembers != null) {
            llMembers.removeAllViews();

            // A null list hides the whole member section. An empty list leaves it visible with no
            // rows, and null entries are skipped.
            if (memberships != null) {
                for (Membership membership : memberships) {
                    if (membership != null) {

                        LinearLayout llTmp = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.adapter_view_membership, null);

                        TextView tvName = (TextView) llTmp.findViewById(R.id.tvName);
                        tvName.setText(MembershipHelper.getFullName(this, membership));

                        // The sub line follows a priority: this member's title in the group wins,
                        // then the hidden-profile label when the profile isn't visible, and
                        // otherwise the sub line is hidden.
                        String title = getGroupMembershipTitle(membership.get_id());
                        TextView tvSub = (TextView) llTmp.findViewById(R.id.tvSub);
                        if (!TextUtils.isEmpty(title)) {
                            tvSub.setText(title);
                            tvSub.setVisibility(View.VISIBLE);
                        } else if (!MembershipHelper.isMembershipVisible(membership)) {
                            tvSub.setText(R.string.membership_profile_hidden);
                            tvSub.setVisibility(View.VISIBLE);
                        } else {
                            tvSub.setVisibility(View.GONE);
                        }

                        TextView tvAvatar = (TextView) llTmp.findViewById(R.id.tvAvatar);
                        tvAvatar.setText(MembershipHelper.getAvatarInitials(membership));

                        SimpleDraweeView imageAvatar = (SimpleDraweeView) llTmp.findViewById(R.id.imgAvatar);
                        String avatarUrl = MembershipHelper.getAvatarUrl(this, membership, true);
                        // Only a null URL hides the image; the initials are set on every row
                        // either way.
                        if (avatarUrl != null) {
                            imageAvatar.setImageURI(avatarUrl);
                            imageAvatar.setVisibility(View.VISIBLE);
                        } else {
                            imageAvatar.setVisibility(View.GONE);
                        }

                        // The membership id is kept as the row's tag, and the click handler reads
                        // it back from the clicked view to open that member's detail screen.
                        llTmp.setTag(membership.get_id());
                        llTmp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(ActDetailGroup.this, ActDetailMembership.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("membership_id", (String) v.getTag());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        llMembers.addView(llTmp);
                    }
                }
            } else {
                llMembers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans the group's memberships for the first id that matches case-insensitively and returns
     * its title, which may itself be null; no list or no match gives null.
     */
    private String getGroupMembershipTitle(String membershipId) {
        if (group != null && group.getGroupMemberships() != null) {
            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                if (groupMembership.get_id().equalsIgnoreCase(membershipId)) {
                    return groupMembership.getTitle();
                }
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
