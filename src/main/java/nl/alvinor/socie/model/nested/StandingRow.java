package nl.alvinor.socie.model.nested;

/**
 * One line of a competition standing: the header line holds the column titles and every other line
 * one team. All counts are text as the server sends them, so they can be shown directly and the
 * header can hold labels; each may be null when the competition has no such column.
 */
public class StandingRow {

    private String position;
    private String teamname;
    private String totalmatches;
    private String won;
    private String draw;
    private String lost;
    private String penaltypoints;
    private String totalpoints;
    private String goalsfor;
    private String goalsagainst;
    // True for the club's own team in this standing.
    private boolean isHometeam;

    public String getPosition() {
        return position;
    }

    public String getTeamname() {
        return teamname;
    }

    public String getTotalmatches() {
        return totalmatches;
    }

    public String getWon() {
        return won;
    }

    public String getDraw() {
        return draw;
    }

    public String getLost() {
        return lost;
    }

    public String getPenaltypoints() {
        return penaltypoints;
    }

    public String getTotalpoints() {
        return totalpoints;
    }

    public String getGoalsfor() {
        return goalsfor;
    }

    public String getGoalsagainst() {
        return goalsagainst;
    }

    public boolean isHometeam() {
        return isHometeam;
    }
}
