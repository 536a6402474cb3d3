package nl.alvinor.socie.model.nested;

import nl.alvinor.socie.model.Customization;

/**
 * One community in the public registration search (registration/search). It carries only what the
 * search list shows: id, name, whether it is private, and the customization holding its logo.
 */
public class CommunitySearch {

    private String _id;
    private String name;
    // A private community shows the private label; false until set.
    private boolean isPrivate;
    // May be null, and so may its images map.
    private Customization customization;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public Customization getCustomization() {
        return customization;
    }
}
