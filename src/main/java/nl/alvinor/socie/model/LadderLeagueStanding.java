/*
 * Holds one ladder league standing as plain data: upcoming matches, match results, league
 * preferences and memberships. Unlike the other models here, it does not extend
 * AbstractSavableObject. Each accessor only reads or writes its field, so every value stays null
 * until it is set.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.LadderLeagueMatch;
import nl.alvinor.socie.model.nested.LadderLeagueMembership;
import nl.alvinor.socie.model.nested.LadderLeaguePreferences;

public class LadderLeagueStanding {

    /**
     * Upcoming matches and results use the same LadderLeagueMatch type. The only thing that
     * separates them here is which list an entry is in.
     */
    private List<LadderLeagueMatch> matchUpcoming;
    private List<LadderLeagueMatch> matchResults;
    private LadderLeaguePreferences preferences;
    /**
     * Memberships are held as the caller's list reference, so changes to that list show through
     * getMemberships.
     */
    private List<LadderLeagueMembership> memberships;

    public LadderLeaguePreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(LadderLeaguePreferences preferences) {
        this.preferences = preferences;
    }

    public List<LadderLeagueMembership> getMemberships() {
        return memberships;
    }

    public void setMemberships(List<LadderLeagueMembership> memberships) {
        this.memberships = memberships;
    }

    public List<LadderLeagueMatch> getMatchUpcoming() {
        return matchUpcoming;
    }

    public void setMatchUpcoming(List<LadderLeagueMatch> matchUpcoming) {
        this.matchUpcoming = matchUpcoming;
    }

    public List<LadderLeagueMatch> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(List<LadderLeagueMatch> matchResults) {
        this.matchResults = matchResults;
    }
}
