package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A membership's subscription to notifications of a module (or of one item in it). Its _id is
 * what deleteFollower removes.
 */
public class Follower extends AbstractSavableObject {

    private String module_id;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }
}
