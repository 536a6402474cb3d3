package nl.alvinor.socie.helper;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.nested.LadderLeagueMatch;

public class LadderLeagueHelper {

    /**
     * Checks if the membership is challenged by the logged in membership
     *
     * @param groupId the id of the group
     * @param membershipId the id of the membership
     */
    public static boolean isChallenged(String groupId, String membershipId) {

        // getLadderLeagueStanding must return a standing for groupId. A null upcoming list gives
        // false.
        if (DataController.getInstance().getLadderLeagueStanding(groupId).getMatchUpcoming() != null) {
            for (LadderLeagueMatch match : DataController.getInstance().getLadderLeagueStanding(groupId).getMatchUpcoming()) {
                String currentGroupMembershipId = DataController.getInstance().getUserMembershipExternalReference();
                // The logged-in side is matched by the user's external reference, not by a
                // membership _id. Ids are compared case-insensitively.
                if (match.getChallenger().equalsIgnoreCase(currentGroupMembershipId) && match.getChallenged().equalsIgnoreCase(membershipId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks if the logged in membership is challenged by the membership
     *
     * @param groupId the id of the group
     * @param membershipId the id of the membership
     */
    public static boolean isChallenger(String groupId, String membershipId) {

        if (DataController.getInstance().getLadderLeagueStanding(groupId).getMatchUpcoming() != null) {
            for (LadderLeagueMatch match : DataController.getInstance().getLadderLeagueStanding(groupId).getMatchUpcoming()) {
                String currentGroupMembershipId = DataController.getInstance().getUserMembershipExternalReference();
                // This is the reverse of isChallenged: membershipId challenged the logged-in user.
                if (match.getChallenger().equalsIgnoreCase(membershipId) && match.getChallenged().equalsIgnoreCase(currentGroupMembershipId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the upcoming match the membership takes part in, or null if there is none
     */
    public static LadderLeagueMatch getMatch(String groupId, String membershipId) {

        if (DataController.getInstance().getLadderLeagueStanding(groupId).getMatchUpcoming() != null) {
            for (LadderLeagueMatch match : DataController.getInstance().getLadderLeagueStanding(groupId).getMatchUpcoming()) {
                // The first upcoming match in list order where the membership is on either side is
                // returned.
                if (match.getChallenger().equalsIgnoreCase(membershipId) || match.getChallenged().equalsIgnoreCase(membershipId)) {
                    return match;
                }
            }
        }

        return null;
    }



}
