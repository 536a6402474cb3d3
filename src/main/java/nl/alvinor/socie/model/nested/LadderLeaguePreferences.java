/*
 * Holds a course code, a type and a canRegister flag as plain properties, plus two constants for
 * the type values.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class LadderLeaguePreferences {
	public static final String TYPE_LADDER = "LADDER";
	public static final String TYPE_PYRAMID = "PYRAMID";
	private String coursecode;
	private String type;
	private boolean canRegister;

	public String getCoursecode() {
		return coursecode;
	}

	public void setCoursecode(String coursecode) {
		this.coursecode = coursecode;
	}

	public String getType() {
		return type;
	}

	/**
	 * setType accepts any String, not only TYPE_LADDER or TYPE_PYRAMID, so nothing guarantees type
	 * matches either constant.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isCanRegister() {
		return canRegister;
	}

	public void setCanRegister(boolean canRegister) {
		this.canRegister = canRegister;
	}
}
