/*
 * Holds one match as plain properties: identifying codes, team names and side flags, a begin Date,
 * scores and several free-text fields. Every accessor only reads or writes its own field, so no
 * property is derived from another and any combination of values can be stored.
 */
package nl.alvinor.socie.model.nested;

import java.util.Date;

@SuppressWarnings("unused")
public class Match {
	private String activitycode;
	private String activitycatcode;
	private String teamCode;
	private String activity;
	/**
	 * The team-name Strings and the isHomeTeam and isAwayTeam flags are set independently; nothing
	 * keeps them consistent, so both flags may be true or both false.
	 */
	private String hometeam;
	private String awayteam;
	/**
	 * For the is-prefixed booleans the accessors are isHomeTeam and setHomeTeam, so by JavaBeans
	 * rules the property is homeTeam while the field is isHomeTeam; tools reading fields and tools
	 * reading accessors see different names.
	 */
	private boolean isHomeTeam;
	private boolean isAwayTeam;
	private boolean isTimeAnnounced;
	/**
	 * java.util.Date is mutable and both accessors pass the same instance through, so changing the
	 * Date after setBeginDate or after getBeginDate also changes this match.
	 */
	private Date beginDate;
	private String location;
	/**
	 * Scores are Strings, so an unplayed match can leave them null and any arithmetic needs
	 * parsing by the caller.
	 */
	private String homescore;
	private String awayscore;
	private String lockerRoomHome;
	private String lockerRoomAway;
	private String eventCode;
	private String infoText1;
	private String infoText2;
	private String infoText3;
	private boolean isCanceled;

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

	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getHometeam() {
		return hometeam;
	}

	public void setHometeam(String hometeam) {
		this.hometeam = hometeam;
	}

	public String getAwayteam() {
		return awayteam;
	}

	public void setAwayteam(String awayteam) {
		this.awayteam = awayteam;
	}

	public boolean isHomeTeam() {
		return isHomeTeam;
	}

	public void setHomeTeam(boolean homeTeam) {
		isHomeTeam = homeTeam;
	}

	public boolean isAwayTeam() {
		return isAwayTeam;
	}

	public void setAwayTeam(boolean awayTeam) {
		isAwayTeam = awayTeam;
	}

	public boolean isTimeAnnounced() {
		return isTimeAnnounced;
	}

	public void setTimeAnnounced(boolean timeAnnounced) {
		isTimeAnnounced = timeAnnounced;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getHomescore() {
		return homescore;
	}

	public void setHomescore(String homescore) {
		this.homescore = homescore;
	}

	public String getAwayscore() {
		return awayscore;
	}

	public void setAwayscore(String awayscore) {
		this.awayscore = awayscore;
	}

	public String getLockerRoomHome() {
		return lockerRoomHome;
	}

	public void setLockerRoomHome(String lockerRoomHome) {
		this.lockerRoomHome = lockerRoomHome;
	}

	public String getLockerRoomAway() {
		return lockerRoomAway;
	}

	public void setLockerRoomAway(String lockerRoomAway) {
		this.lockerRoomAway = lockerRoomAway;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getInfoText1() {
		return infoText1;
	}

	public void setInfoText1(String infoText1) {
		this.infoText1 = infoText1;
	}

	public String getInfoText2() {
		return infoText2;
	}

	public void setInfoText2(String infoText2) {
		this.infoText2 = infoText2;
	}

	public String getInfoText3() {
		return infoText3;
	}

	public void setInfoText3(String infoText3) {
		this.infoText3 = infoText3;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean canceled) {
		isCanceled = canceled;
	}
}
