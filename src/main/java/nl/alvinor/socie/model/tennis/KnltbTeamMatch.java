package nl.alvinor.socie.model.tennis;

import java.util.Date;

/**
 * A played (or scheduled) KNLTB team match between two teams of a poule.
 */
public class KnltbTeamMatch {

    private String id;
    private String homeTeamId;
    private String awayTeamId;
    private String homeTeamName;
    private String awayTeamName;
    // Null until the match has a result; both null hides the score.
    private Integer homeTeamPoints;
    private Integer awayTeamPoints;
    // The competition day (round) number.
    private int dayCount;
    private Date matchDate;

    public String getId() {
        return id;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public Integer getHomeTeamPoints() {
        return homeTeamPoints;
    }

    public Integer getAwayTeamPoints() {
        return awayTeamPoints;
    }

    public int getDayCount() {
        return dayCount;
    }

    public Date getMatchDate() {
        return matchDate;
    }
}
