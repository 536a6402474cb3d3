package nl.alvinor.socie.model.nested;

import java.util.Date;

/**
 * Base of the models the server stores as documents (Group, Module, Comment, Moment, Notification
 * and the like). It holds the server-side fields every stored document carries: the _id the server
 * assigns, and the created and modified timestamps. The accessors keep the underscore: get_id and
 * set_id, like KeyId. Nothing is filled in here; a new object has null id and dates until a
 * parser, Jackson or a setter fills them.
 */
public abstract class AbstractSavableObject {

    private String _id;
    // created and modified are shared, mutable Dates; changing a returned Date changes this object.
    private Date created;
    private Date modified;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
