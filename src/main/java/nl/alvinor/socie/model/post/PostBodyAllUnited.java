/*
 * Groups team, match, reservation, activity and score fields as public fields with no behaviour.
 * Scores are Strings, so nothing here enforces a numeric range, and register defaults to false
 * when unset.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyAllUnited implements Serializable {

    public String teamcode;
    public String matchId;
    public String externalReference;
    public String externalReferenceChallenged;
    public String externalReferenceChallenger;
    public String reservationid;
    public String activitycode;
    public String activitycatcode;
    public String scoreChallenged;
    public String scoreChallenger;
    public String md5slotkey;
    public boolean register;

    public String action_type;
    public String contact_edit;

}
