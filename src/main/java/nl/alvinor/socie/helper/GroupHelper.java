/*
 * Static lookups over the groups, teams and memberships held by the DataController singleton. They
 * resolve a group's members, find the groups or teams a membership appears in, select the groups
 * the current user may post on behalf of, and produce a group's display name, avatar URL and
 * initials. Every list method returns a new list, possibly empty, and returns early when no groups
 * are loaded. A GroupMembership's id serves as the membership id, compared case-insensitively
 * where matching is done.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.GroupMembership;

public class GroupHelper {

    /**
     * A null group gives the "group removed" string, or an empty string when there is also no
     * context.
     */
    public static String getName(Context context, Group group) {
        if (group != null) {
            return group.getName();
        }
        else if (context != null) {
            return context.getString(R.string.common_group_removed);
        }
        return "";
    }

    /**
     * Members whose membership record cannot be found are skipped; the order follows the group's
     * own list.
     */
    public static List<Membership> getMembershipsOfGroup(String group_id) {
        List<Membership> memberships = new ArrayList<>();

        if (DataController.getInstance().getGroups() == null) {
            return memberships;
        }

        Group group = DataController.getInstance().getGroup(group_id);
        if (group != null) {
            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                Membership membership = DataController.getInstance().getMembership(groupMembership.get_id());
                if (membership != null) {
                    memberships.add(membership);
                }
            }
        }
        return memberships;
    }

    /**
     * Matches the category case-insensitively. Entries with a null category never match, and a
     * null category argument matches nothing.
     */
    public static List<Membership> getMembershipsOfGroupCategory(String group_id, String category) {
        List<Membership> memberships = new ArrayList<>();

        if (DataController.getInstance().getGroups() == null) {
            return memberships;
        }

        Group group = DataController.getInstance().getGroup(group_id);
        if (group != null && group.getGroupMemberships() != null) {
            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                if (groupMembership.getCategory() == null || !groupMembership.getCategory().equalsIgnoreCase(category)) {
                    continue;
                }
                Membership membership = DataController.getInstance().getMembership(groupMembership.get_id());
                if (membership != null) {
                    memberships.add(membership);
                }
            }
        }
        return memberships;
    }

    /**
     * Checks getGroups for null but iterates the visible groups. Each matching entry adds the
     * group, so a group listing the same id twice is added twice, whereas getMembershipGroups
     * stops at the first match.
     */
    public static List<Group> getMembershipGroupsVisible(String membership_id) {
        List<Group> groups = new ArrayList<>();

        if (DataController.getInstance().getGroups() == null) {
            return groups;
        }

        for (Group group : DataController.getInstance().getSocieGroupsVisible()) {
            if (group.getGroupMemberships() == null) {
                continue;
            }

            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                if (groupMembership.get_id() != null && groupMembership.get_id().equalsIgnoreCase(membership_id)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Works like getMembershipGroupsVisible but over visible teams, skipping teams with no
     * memberships.
     */
    public static List<Group> getMembershipTeamsVisible(String membership_id) {
        List<Group> teams = new ArrayList<>();

        if (DataController.getInstance().getGroups() == null) {
            return teams;
        }

        for (Group group : DataController.getInstance().getTeamsVisible()) {
            if (group.getGroupMemberships() == null || group.getGroupMemberships().size() <= 0) {
                continue;
            }

            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                if (groupMembership.get_id() != null && groupMembership.get_id().equalsIgnoreCase(membership_id)) {
                    teams.add(group);
                }
            }
        }
        return teams;
    }

    /**
     * Covers all groups, visible or not. The break adds each group at most once.
     */
    public static List<Group> getMembershipGroups(String membership_id) {
        List<Group> groups = new ArrayList<>();

        if (DataController.getInstance().getGroups() == null) {
            return groups;
        }

        for (Group group : DataController.getInstance().getGroups()) {
            if (group.getGroupMemberships() == null) {
                continue;
            }

            for (GroupMembership groupMembership : group.getGroupMemberships()) {
                if (groupMembership.get_id() != null && groupMembership.get_id().equalsIgnoreCase(membership_id)) {
                    groups.add(group);
                    break;
                }
            }
        }
        return groups;
    }

    /**
     * Keeps only groups whose preferences are present, visible and allow comments. The list is
     * empty when no user membership is loaded.
     */
    public static List<Group> getGroupsToPostOnBehalf() {
        List<Group> groups = new ArrayList<>();

        if (DataController.getInstance().getUserMembership() == null) {
            return groups;
        }

        String membership_id = DataController.getInstance().getUserMembership().get_id();

        for (Group group : GroupHelper.getMembershipGroups(membership_id)) {
            if (group.getPreferences() != null && group.getPreferences().isGroupVisible() && group.getPreferences().canComment()) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The first image's id takes precedence over the photo field: when it is set, the URL comes
     * from ImageHelper (thumb or large); otherwise the photo is used. Returns null when neither is
     * present or the group is null.
     */
    public static String getAvatarUrl(Context context, Group group, boolean thumb) {
        String url = null;
        if (group != null) {

            if (!TextUtils.isEmpty(group.getPhoto())) {
                url = group.getPhoto();
            }

            if (group.getImages() != null && group.getImages().size() > 0) {
                if (group.getImages().get(0) != null && !TextUtils.isEmpty(group.getImages().get(0).get_id())) {

                    if (thumb) {
                        url = ImageHelper.getThumbImageById(context, group.getImages().get(0).get_id());
                    }
                    else {
                        url = ImageHelper.getLargeImageById(context, group.getImages().get(0).get_id());
                    }
                }
            }
        }
        return url;
    }

    /**
     * With more than two words, the result is the first letter of each of the first three pieces:
     * "Red Blue Green Team" splits with limit 3 into "Red", "Blue", "Green Team", giving "RBG".
     * Runs of whitespace produce empty pieces, which are skipped, so "A  B" gives "AB". Otherwise
     * the whitespace is removed and at most three characters are kept: "Hockey Club" gives "Hoc".
     * A null or empty name gives "?".
     */
    public static String getAvatarInitials(Group group) {
        String initials = "?";
        if (group != null && group.getName() != null && group.getName().length() > 0) {
            if (group.getName().split("\\s").length > 2) {
                String[] words = group.getName().split("\\s", 3);
                initials = "";
                for (String word : words) {
                    if (word.length() > 0) {
                        initials = initials.concat(word.substring(0, 1));
                    }
                }
            }
            else {
                initials = group.getName().replaceAll("\\s", "");
                if (initials.length() > 2) {
                    initials = initials.substring(0, 3);
                }
            }
        }
        return initials;
    }
}
