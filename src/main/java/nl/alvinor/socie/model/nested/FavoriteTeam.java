/*
 * Holds three String codes for activity, activity category and team, each with a plain getter and
 * setter; nothing links or checks them, and any unset code reads as null.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class FavoriteTeam {
	private String activitycode;
	private String activitycatcode;
	private String teamcode;

	public String getActivitycode() {
		return activitycode;
	}

	public void setActivitycode(String activitycode) {
		this.activitycode = activitycode;
	}

	public String getActivitycatcode() {
		return activitycatcode;
	}

	public void setActivitycatcode(String activitycatcode) {
		this.activitycatcode = activitycatcode;
	}

	public String getTeamcode() {
		return teamcode;
	}

	public void setTeamcode(String teamcode) {
		this.teamcode = teamcode;
	}
}
