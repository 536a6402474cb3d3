package nl.alvinor.socie.model.tennis;

/**
 * A KNLTB player. The player search returns one entry per club the player is a member of (same
 * tennisBondsnummer, different clubName). In match results the same class carries the player's
 * rating before the match (matchRating) and the rating earned by it (matchRatingResult). Ratings
 * are text with a decimal comma, such as "8,1234".
 */
public class KnltbPlayer {

    private String tennisBondsnummer;
    private String firstName;
    private String middleName;
    private String lastName;
    private String fullName;
    private String gender;
    private String clubName;
    private String tennisRatingSingle;
    private String tennisRatingDouble;
    private String tennisLevelSingle;
    private String tennisLevelDouble;
    private String matchRating;
    private String matchRatingResult;

    public String getTennisBondsnummer() {
        return tennisBondsnummer;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getClubName() {
        return clubName;
    }

    public String getTennisRatingSingle() {
        return tennisRatingSingle;
    }

    public String getTennisRatingDouble() {
        return tennisRatingDouble;
    }

    public String getTennisLevelSingle() {
        return tennisLevelSingle;
    }

    public String getTennisLevelDouble() {
        return tennisLevelDouble;
    }

    public String getMatchRating() {
        return matchRating;
    }

    public String getMatchRatingResult() {
        return matchRatingResult;
    }

    /**
     * The name as the server sends it in fullName, or else first, middle and last name joined by
     * single spaces, leaving out empty parts ("Jan de Vries"). Gives "" when no part is set.
     */
    public String getFullName() {
        if (fullName != null && fullName.trim().length() > 0) {
            return fullName;
        }
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (part != null && part.trim().length() > 0) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part.trim());
            }
        }
        return name.toString();
    }
}
