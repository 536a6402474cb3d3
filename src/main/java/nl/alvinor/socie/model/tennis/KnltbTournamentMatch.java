package nl.alvinor.socie.model.tennis;

import java.util.List;

import nl.alvinor.socie.model.nested.KnltbSet;

/**
 * One match of a player in a tournament. players holds two entries for a single (home, away) or
 * four for a double (two home, then two away); sets holds up to three set scores.
 */
public class KnltbTournamentMatch {

    private String categoryName;
    private String matchResult;
    private List<KnltbPlayer> players;
    private List<KnltbSet> sets;

    public String getCategoryName() {
        return categoryName;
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
