package nl.alvinor.socie.model.nested;

/**
 * A postal address, used for membership addresses and the community address list. Every part is
 * an optional String; AddressHelper joins the non-empty parts. type labels the address (shown as
 * its name in the community information screen).
 */
public class Address {

    private String type;
    private String streetName;
    // houseNumber and addition are text, so "12" and "a" stay separate and nothing is parsed.
    private String houseNumber;
    private String addition;
    private String postalCode;
    private String city;
    private String country;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
