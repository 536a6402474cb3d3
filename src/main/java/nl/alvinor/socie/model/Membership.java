package nl.alvinor.socie.model;

import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.MembershipPerson;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.model.nested.MembershipRoles;
import nl.alvinor.socie.model.nested.MembershipStatus;

/**
 * A person's membership of a community. Lists of memberships are read by MembershipParser, a
 * single membership by Jackson. A Membership is also sent as PATCH body holding only the changed
 * parts, and unset (null) fields are left out of it; that is why balance is boxed here.
 */
public class Membership extends AbstractSavableObject {

    private String user_id;
    private String community_id;
    /**
     * Values of the community's extra fields by field id, plus values such as "externalReference"
     * that link the member to an external administration.
     */
    private Map<String, Object> extraFields;
    private MembershipPerson person;
    private Address address;
    private MembershipStatus status;
    private MembershipPreferences preferences;
    private MembershipRoles roles;
    /**
     * Balance for payments and donations, in cents.
     */
    private Integer balance;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    /**
     * Returns the stored map itself, not a copy; may be null.
     */
    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(Map<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public MembershipPerson getPerson() {
        return person;
    }

    public void setPerson(MembershipPerson person) {
        this.person = person;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public MembershipStatus getStatus() {
        return status;
    }

    public void setStatus(MembershipStatus status) {
        this.status = status;
    }

    /**
     * Never returns null. Missing preferences are replaced by a new MembershipPreferences (push
     * enabled, membership visible) and stored, so changes made to the result are kept.
     */
    public MembershipPreferences getPreferences() {
        if (preferences == null) {
            preferences = new MembershipPreferences();
        }
        return preferences;
    }

    public void setPreferences(MembershipPreferences preferences) {
        this.preferences = preferences;
    }

    public MembershipRoles getRoles() {
        return roles;
    }

    public void setRoles(MembershipRoles roles) {
        this.roles = roles;
    }

    /**
     * The balance in cents; 0 when the server sent none.
     */
    public int getBalance() {
        return balance != null ? balance : 0;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
