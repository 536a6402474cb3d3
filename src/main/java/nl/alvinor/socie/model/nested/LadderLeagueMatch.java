package nl.alvinor.socie.model.nested;

import java.util.Date;

/**
 * A ladder league challenge or its played result. challenger and challenged are membership
 * external references (compare them with getUserMembershipExternalReference), not membership ids.
 * The results are Strings as entered, so parse them before comparing. challengeStatus
 * "Uitdaging" (challenge) marks a match still to be played.
 */
public class LadderLeagueMatch {

    private String matchId;
    private String challenger;
    private String challenged;
    private String challengerResult;
    private String challengedResult;
    private String challengeStatus;
    private Date dateTime;
    // True once that player has entered a score; false until set.
    private boolean challengerSubmitted;
    private boolean challengedSubmitted;

    public String getMatchId() {
        return matchId;
    }

    public String getChallenger() {
        return challenger;
    }

    public String getChallenged() {
        return challenged;
    }

    public String getChallengerResult() {
        return challengerResult;
    }

    public String getChallengedResult() {
        return challengedResult;
    }

    public String getChallengeStatus() {
        return challengeStatus;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public boolean isChallengerSubmitted() {
        return challengerSubmitted;
    }

    public boolean isChallengedSubmitted() {
        return challengedSubmitted;
    }
}
