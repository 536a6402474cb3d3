package nl.alvinor.socie.model.nested;

/**
 * A member of an AllUnited team: the membership's external reference and the member's function in
 * the team; function may be null or empty.
 */
public class TeamMembership {

    private String externalReference;
    private String function;

    public String getExternalReference() {
        return externalReference;
    }

    public String getFunction() {
        return function;
    }
}
