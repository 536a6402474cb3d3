/*
 * Carries a level, an external reference and a challengeable flag as plain properties.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class LadderLeagueMembership {
	/**
	 * level is a primitive int and challengeable a primitive boolean, so unset they read 0 and
	 * false, indistinguishable from values set explicitly.
	 */
	private int level;
	private String externalReference;
	private boolean challengeable;

	public String getExternalReference() {
		return externalReference;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isChallengeable() {
		return challengeable;
	}

	public void setChallengeable(boolean challengeable) {
		this.challengeable = challengeable;
	}

}
