package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.Pool;
import nl.alvinor.socie.model.nested.TeamMembership;

/**
 * A team as the All United club administration describes it: its pools (competitions with their
 * standings and played matches), the upcoming matches, its training times and its staff and
 * players. Every list is null until set, so callers check before iterating.
 */
public class AllUnitedTeam {

    private String name;
    private String training;
    private List<Pool> pools;
    private List<Match> matchesUpcoming;
    private List<TeamMembership> membershipFunctions;
    private List<TeamMembership> membershipPlayers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Free text describing when and where the team trains.
     */
    public String getTraining() {
        return training;
    }

    public void setTraining(String training) {
        this.training = training;
    }

    public List<Pool> getPools() {
        return pools;
    }

    public void setPools(List<Pool> pools) {
        this.pools = pools;
    }

    /**
     * Upcoming matches, the next one first.
     */
    public List<Match> getMatchesUpcoming() {
        return matchesUpcoming;
    }

    public void setMatchesUpcoming(List<Match> matchesUpcoming) {
        this.matchesUpcoming = matchesUpcoming;
    }

    /**
     * Staff of the team (coach, leader, ...); each entry names its function.
     */
    public List<TeamMembership> getMembershipFunctions() {
        return membershipFunctions;
    }

    public void setMembershipFunctions(List<TeamMembership> membershipFunctions) {
        this.membershipFunctions = membershipFunctions;
    }

    public List<TeamMembership> getMembershipPlayers() {
        return membershipPlayers;
    }

    public void setMembershipPlayers(List<TeamMembership> membershipPlayers) {
        this.membershipPlayers = membershipPlayers;
    }
}
