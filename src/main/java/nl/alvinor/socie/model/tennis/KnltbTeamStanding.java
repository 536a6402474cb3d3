package nl.alvinor.socie.model.tennis;

/**
 * One team's line in a KNLTB poule standing. id is the team id, compared with the team being
 * viewed to bold its own line.
 */
public class KnltbTeamStanding {

    private String id;
    private int teamPosition;
    private String teamName;
    // Counts shown as sent; text, so they go straight into a TextView.
    private String matchesPlayed;
    private String matchesWon;
    private int pointsWon;

    public String getId() {
        return id;
    }

    public int getTeamPosition() {
        return teamPosition;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getMatchesPlayed() {
        return matchesPlayed;
    }

    public String getMatchesWon() {
        return matchesWon;
    }

    public int getPointsWon() {
        return pointsWon;
    }
}
