package nl.alvinor.socie.model.nested;

/**
 * One member of a group. _id is the membership id (not an id of its own), so lookups compare it
 * with Membership.get_id(). title is the member's role in the group and category the kind of
 * member (events count attendance per category); both may be null.
 */
public class GroupMembership {

    private String _id;
    private String title;
    private String category;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }
}
