/*
 * Holds a group as plain data: name, about text, photo, untyped extra fields, memberships, images,
 * and two nested parts for settings and external codes. Every accessor only reads or writes its
 * field, without checks or copies. This means lists and the map stay shared with whoever set them.
 * The nested classes are non-static inner classes, so each of their instances belongs to an
 * enclosing Group.
 */
package nl.alvinor.socie.model;

import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

public class Group extends AbstractSavableObject {

    private String name;
    private String community_id;
    private String about;
    /**
     * Photo is held as a plain string; nothing here checks its format.
     */
    private String photo;
    /**
     * Values are untyped Object, so any reader must check their type and cast them before use; the
     * map is null until set.
     */
    private Map<String, Object> extraFields;
    /**
     * Membership entries are held as the caller's list reference. The list is null until set, so
     * callers iterating it must handle null.
     */
    private List<GroupMembership> groupMemberships;
    private List<KeyId> images;
    /**
     * The reference is null until set, so reading group settings through getPreferences() needs a
     * null check first.
     */
    private Preferences preferences;
    private ExternalReferences externalReferences;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(Map<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public List<GroupMembership> getGroupMemberships() {
        return groupMemberships;
    }

    public void setGroupMemberships(List<GroupMembership> groupMemberships) {
        this.groupMemberships = groupMemberships;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public ExternalReferences getExternalReferences() {
        return externalReferences;
    }

    public void setExternalReferences(ExternalReferences externalReferences) {
        this.externalReferences = externalReferences;
    }

    /**
     * Because it is a non-static inner class, creating one needs an enclosing Group, for example
     * outerGroup.new Preferences(). Unset fields read as false, false and null.
     */
    public class Preferences {
        private boolean isGroupVisible;
        private boolean canComment;
        private String type;

        public boolean isGroupVisible() {
            return isGroupVisible;
        }

        /**
         * The setter and isGroupVisible() use the property name groupVisible, while the field
         * itself is named isGroupVisible.
         */
        public void setGroupVisible(boolean groupVisible) {
            isGroupVisible = groupVisible;
        }

        /**
         * This accessor has no get or is prefix, so bean-style property lookups will not treat it
         * as the reader of canComment.
         */
        public boolean canComment() {
            return canComment;
        }

        public void setCanComment(boolean canComment) {
            this.canComment = canComment;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Holds external codes and display ordering for the group. Like Preferences, it is an inner
     * class, so each instance needs an enclosing Group.
     */
    public class ExternalReferences {

        private String activity;
        private String activitycode;
        private String activitycatcode;
        private String teamcode;
        private String displaygroupname;
        /**
         * Both order values are primitive ints that default to 0. An unset order therefore cannot
         * be told apart from an explicit 0, and sorts the same way.
         */
        private int displaygrouporder;
        private int displayteamorder;

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getActivitycode() {
            return activitycode;
        }

        public void setActivitycode(String activitycode) {
            this.activitycode = activitycode;
        }

        public String getActivitycatcode() {
            return activitycatcode;
        }

        public void setActivitycatcode(String activitycatcode) {
            this.activitycatcode = activitycatcode;
        }

        public String getTeamcode() {
            return teamcode;
        }

        public void setTeamcode(String teamcode) {
            this.teamcode = teamcode;
        }

        public String getDisplaygroupname() {
            return displaygroupname;
        }

        public void setDisplaygroupname(String displaygroupname) {
            this.displaygroupname = displaygroupname;
        }

        public int getDisplaygrouporder() {
            return displaygrouporder;
        }

        public void setDisplaygrouporder(int displaygrouporder) {
            this.displaygrouporder = displaygrouporder;
        }

        public int getDisplayteamorder() {
            return displayteamorder;
        }

        public void setDisplayteamorder(int displayteamorder) {
            this.displayteamorder = displayteamorder;
        }
    }
}
