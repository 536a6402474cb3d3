/*
 * Reads pool standings and played matches to answer questions about the club's own team, and
 * checks pools against the user's favorite teams held by DataController. The methods are static
 * and keep no state; getLastMatchPlayed builds on getLastMatchPlayedInPool.
 */
package nl.alvinor.socie.helper;

import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.Pool;
import nl.alvinor.socie.model.nested.StandingRow;

public class TeamHelper {

    /**
     * Get the team name of hometeam when there is only one.
     */
    public static String getTeamNameFromPool(Pool pool) {
        // Counts the home-team rows and keeps the last name seen. Only exactly one home row yields
        // a name, so zero rows, two rows or a null pool, standing or line list all give null.
        int count = 0;
        String name = null;
        if (pool != null && pool.getStanding() != null && pool.getStanding().getLines() != null) {
            for (StandingRow row : pool.getStanding().getLines()) {
                if (row.isHometeam()) {
                    count++;
                    name = row.getTeamname();
                }
            }
        }
        if (count == 1) {
            return name;
        } else {
            return null;
        }
    }

    /**
     * Counts the same way as getTeamNameFromPool, so for any pool at most one of the two gives a
     * positive answer.
     */
    public static boolean hasMultipleHomeTeams(Pool pool) {
        int count = 0;
        if (pool != null && pool.getStanding() != null && pool.getStanding().getLines() != null) {
            for (StandingRow row : pool.getStanding().getLines()) {
                if (row.isHometeam()) {
                    count++;
                }
            }
        }
        return count > 1;
    }

    public static boolean isFavoriteTeam(String pool_id) {
        if (DataController.getInstance().getAllunitedUserData() != null && DataController.getInstance().getAllunitedUserData().getFavoriteTeams() != null) {
            for (FavoriteTeam favoriteTeam : DataController.getInstance().getAllunitedUserData().getFavoriteTeams()) {
                // A favorite matches when DataController resolves it to a group whose id equals
                // pool_id, ignoring case; favorites that resolve to no group are skipped.
                if (DataController.getInstance().getGroupByFavoriteTeam(favoriteTeam) != null && DataController.getInstance().getGroupByFavoriteTeam(favoriteTeam).get_id().equalsIgnoreCase(pool_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasTeamWon(String homeResult, String visitingResult) {
        // Both scores must parse as integers. A null, blank or non-numeric score is caught and
        // counts as not won, as does a draw such as "2" against "2"; "3" against "1" gives true.
        try {
            return Integer.parseInt(homeResult) > Integer.parseInt(visitingResult);
        } catch (Exception e) {
            return false;
        }
    }

    public static Match getLastMatchPlayedInPool(Pool pool) {
        Match lastMatch = null;
        // Expects a non-null pool with a non-null played-match list. Only matches with the team at
        // home or away count, and a strictly later begin date is needed to replace the current
        // pick, so on equal dates the first match in list order wins.
        for (Match match : pool.getMatchesPlayed()) {
            if (match.isHomeTeam() || match.isAwayTeam()) {
                if (lastMatch == null || match.getBeginDate().after(lastMatch.getBeginDate())) {
                    lastMatch = match;
                }
            }
        }
        return lastMatch;
    }

    public static Match getLastMatchPlayed(AllUnitedTeam team) {
        List<Pool> pools = team.getPools();
        Match lastMatch = null;
        if (pools != null && team.getPools().size() > 0) {
            for (Pool pool : team.getPools()) {
                Match matchInPool = getLastMatchPlayedInPool(pool);
                // A pool with no qualifying match returns null and never replaces a match already
                // found; a team with no pools gives null.
                if (lastMatch == null || (matchInPool != null && matchInPool.getBeginDate().after(lastMatch.getBeginDate()))) {
                    lastMatch = matchInPool;
                }
            }
        }
        return lastMatch;
    }
}
