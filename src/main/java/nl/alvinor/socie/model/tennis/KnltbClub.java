package nl.alvinor.socie.model.tennis;

/**
 * A KNLTB tennis club, as the club search and the club screen show it.
 */
public class KnltbClub {

    private String clubNumber;
    private String name;
    private String street;
    private String postal;
    private String city;
    private String phone;
    private String email;
    private String website;
    // Boxed so that a club without coordinates reads null; the route button is then hidden.
    private Double lat;
    private Double lng;

    public String getClubNumber() {
        return clubNumber;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getPostal() {
        return postal;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
