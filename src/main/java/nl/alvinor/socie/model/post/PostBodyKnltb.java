package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Query for the KNLTB requests (players, teams, tournaments, clubs, matches). Each request fills in
 * only the fields it searches by; the others stay null and are left out of the JSON.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyKnltb implements Serializable {

    public String tennisBondsnummer;
    public String playerName;
    public String tournamentId;
    public String teamId;
    public String matchId;
    public String departmentId;
    public String clubNumber;
    public String clubName;

}
