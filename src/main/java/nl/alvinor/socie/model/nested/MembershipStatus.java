package nl.alvinor.socie.model.nested;

import java.util.Date;

/**
 * The status of a membership: id is a status code and modified when it last changed.
 */
public class MembershipStatus {

    private String id;
    private Date modified;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
