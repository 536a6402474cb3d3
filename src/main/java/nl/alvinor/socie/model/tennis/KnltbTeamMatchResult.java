package nl.alvinor.socie.model.tennis;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KnltbSet;

/**
 * One single or double within a KNLTB team match. players holds two entries for a single (home,
 * away) or four for a double (two home, then two away); sets holds up to three set scores.
 */
public class KnltbTeamMatchResult {

    private Date beginDate;
    private String matchType;
    private String matchResult;
    private List<KnltbPlayer> players;
    private List<KnltbSet> sets;

    public Date getBeginDate() {
        return beginDate;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public List<KnltbPlayer> getPlayers() {
        return players;
    }

    public List<KnltbSet> getSets() {
        return sets;
    }
}
