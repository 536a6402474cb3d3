/*
 * Search criteria held as text: an external reference, day of week, day period, opponent, and
 * from/to bounds for strength and age. The bounds are never parsed, so nothing here checks that
 * from is at most to, and if compared as Strings "10" sorts before "9".
 */
package nl.alvinor.socie.model.tennis;

public class TennisSearchRequest {

    private String externalReference;
    private String dayofweek;
    private String day_period;
    private String opponent;
    /**
     * strength_from with strength_to, and age_from with age_to, each form one range; either end
     * can be set or left null on its own.
     */
    private String strength_from;
    private String strength_to;
    private String age_from;
    private String age_to;

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getDayofweek() {
        return dayofweek;
    }

    public void setDayofweek(String dayofweek) {
        this.dayofweek = dayofweek;
    }

    public String getDay_period() {
        return day_period;
    }

    public void setDay_period(String day_period) {
        this.day_period = day_period;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public String getStrength_from() {
        return strength_from;
    }

    public void setStrength_from(String strength_from) {
        this.strength_from = strength_from;
    }

    public String getStrength_to() {
        return strength_to;
    }

    public void setStrength_to(String strength_to) {
        this.strength_to = strength_to;
    }

    public String getAge_from() {
        return age_from;
    }

    public void setAge_from(String age_from) {
        this.age_from = age_from;
    }

    public String getAge_to() {
        return age_to;
    }

    public void setAge_to(String age_to) {
        this.age_to = age_to;
    }
}
