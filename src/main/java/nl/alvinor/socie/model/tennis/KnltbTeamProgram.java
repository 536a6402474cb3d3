package nl.alvinor.socie.model.tennis;

import java.util.Date;

/**
 * A scheduled KNLTB team match with its practical details: where (club address and coordinates),
 * when to be present and to start, the court type, both captains' contact details and remarks.
 */
public class KnltbTeamProgram {

    private String homeTeamId;
    private String awayTeamId;
    private String homeTeamName;
    private String awayTeamName;
    private Date matchDate;
    // The competition day (round) number.
    private int dayCount;
    // Time the players must be present, and the start time; either may be null.
    private Date presentDate;
    private Date beginDate;
    private String courtType;
    private String miscellaneous;
    // clubAccommodation is the name of the venue, shown as the club name.
    private String clubAccommodation;
    private String clubStreet;
    private String clubPostalCode;
    private String clubCity;
    // Primitive doubles: the route action reads them without a null check.
    private double clubLat;
    private double clubLng;
    private String captainHomeName;
    private String captainHomePhone;
    private String captainHomeEmail;
    private String captainAwayName;
    private String captainAwayPhone;
    private String captainAwayEmail;

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public int getDayCount() {
        return dayCount;
    }

    public Date getPresentDate() {
        return presentDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public String getCourtType() {
        return courtType;
    }

    public String getMiscellaneous() {
        return miscellaneous;
    }

    public String getClubAccommodation() {
        return clubAccommodation;
    }

    public String getClubStreet() {
        return clubStreet;
    }

    public String getClubPostalCode() {
        return clubPostalCode;
    }

    public String getClubCity() {
        return clubCity;
    }

    public double getClubLat() {
        return clubLat;
    }

    public double getClubLng() {
        return clubLng;
    }

    public String getCaptainHomeName() {
        return captainHomeName;
    }

    public String getCaptainHomePhone() {
        return captainHomePhone;
    }

    public String getCaptainHomeEmail() {
        return captainHomeEmail;
    }

    public String getCaptainAwayName() {
        return captainAwayName;
    }

    public String getCaptainAwayPhone() {
        return captainAwayPhone;
    }

    public String getCaptainAwayEmail() {
        return captainAwayEmail;
    }
}
