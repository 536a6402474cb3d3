package nl.alvinor.socie.model.nested;

/**
 * The roles of a membership within its community. All three read false until set.
 */
public class MembershipRoles {

    private boolean isUser;
    private boolean isAdmin;
    private boolean isFinancial;

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean isUser) {
        this.isUser = isUser;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isFinancial() {
        return isFinancial;
    }

    public void setFinancial(boolean isFinancial) {
        this.isFinancial = isFinancial;
    }
}
