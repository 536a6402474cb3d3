package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * One answer of a survey. memberships holds the ids of the memberships that voted for it, so
 * its size is the number of votes.
 */
public class SurveyAnswer extends AbstractSavableObject {

    private String title;
    private List<KeyId> memberships;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<KeyId> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<KeyId> memberships) {
        this.memberships = memberships;
    }
}
