/*
 * Holds two boolean preferences that both start as true, so a new instance has push and membership
 * visibility on until a setter turns either off.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class MembershipPreferences {
	private boolean isPushEnabled = true;
	private boolean isMembershipVisible = true;

	public boolean isPushEnabled() {
		return isPushEnabled;
	}

	public void setPushEnabled(boolean isPushEnabled) {
		this.isPushEnabled = isPushEnabled;
	}

	public boolean isMembershipVisible() {
		return isMembershipVisible;
	}

	public void setMembershipVisible(boolean isMembershipVisible) {
		this.isMembershipVisible = isMembershipVisible;
	}
}
