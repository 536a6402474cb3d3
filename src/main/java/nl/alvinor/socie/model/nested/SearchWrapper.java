package nl.alvinor.socie.model.nested;

import java.util.List;

import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Membership;

/**
 * One community the user can open, with the user's memberships in it (users/{id}/membershipsavailable).
 */
public class SearchWrapper {

    private Community community;
    // Carries the community's images (background and logo).
    private Customization customization;
    // Memberships of this user in the community; more than one means the user picks one.
    private List<Membership> memberships;

    public Community getCommunity() {
        return community;
    }

    public Customization getCustomization() {
        return customization;
    }

    public List<Membership> getMemberships() {
        return memberships;
    }
}
