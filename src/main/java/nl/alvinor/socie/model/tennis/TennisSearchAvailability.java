/*
 * Holds a member's tennis availability in 28 text fields: a member reference, a strength, remarks,
 * 21 day-part flags (seven days times three parts) and four game-type flags. Every field except
 * externalReference has both a getter and a setter; externalReference has only a setter. No method
 * checks or converts a value, so whatever text a caller sets, null included, is exactly what the
 * object holds. The fields are independent of each other, so setting one flag never changes
 * another, and a partly edited object keeps all its other values.
 */
package nl.alvinor.socie.model.tennis;

/**
 * A member's availability for finding a tennis partner. It is read from the server, edited in
 * place by ActTennisSearchSettings and sent back as a whole, so the field names are the JSON keys.
 * Every value is text.
 */
public class TennisSearchAvailability {

    // The member this availability belongs to (membership external reference).
    private String externalReference;
    // Playing strength as text; null means the member has not set an availability yet.
    private String strength_single;
    /**
     * Free text; the setter stores it as given, with no trimming and no length limit.
     */
    private String remarks;
    // One flag per weekday and day part (period1 morning, period2 afternoon, period3 evening):
    // "1" when the member is available, "0" or null when not.
    private String mon_period1;
    private String mon_period2;
    private String mon_period3;
    private String tue_period1;
    private String tue_period2;
    private String tue_period3;
    private String wed_period1;
    private String wed_period2;
    private String wed_period3;
    private String thu_period1;
    private String thu_period2;
    private String thu_period3;
    private String fri_period1;
    private String fri_period2;
    private String fri_period3;
    private String sat_period1;
    private String sat_period2;
    private String sat_period3;
    private String sun_period1;
    private String sun_period2;
    private String sun_period3;
    // Game types the member wants to play, with the same "1"/"0" flags.
    private String single;
    private String single_mixed;
    private String double_default;
    private String double_mixed;

    /**
     * There is no getter for this field, so code that uses this class can set the reference but
     * cannot read it back through a method.
     */
    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getStrength_single() {
        return strength_single;
    }

    /**
     * Setting null puts the record back into the not-yet-set state that the field comment
     * describes; nothing here stops that.
     */
    public void setStrength_single(String strength_single) {
        this.strength_single = strength_single;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns the raw text, so a reader should test for "1", because "0" and null both mean not
     * available.
     */
    public String getMon_period1() {
        return mon_period1;
    }

    /**
     * Takes text, not a boolean: the caller must pass "1" or "0" itself, and any other value is
     * stored unchanged.
     */
    public void setMon_period1(String mon_period1) {
        this.mon_period1 = mon_period1;
    }

    public String getMon_period2() {
        return mon_period2;
    }

    public void setMon_period2(String mon_period2) {
        this.mon_period2 = mon_period2;
    }

    public String getMon_period3() {
        return mon_period3;
    }

    public void setMon_period3(String mon_period3) {
        this.mon_period3 = mon_period3;
    }

    /**
     * Tuesday's three parts follow the Monday pattern: morning, afternoon and evening for period1
     * to period3.
     */
    public String getTue_period1() {
        return tue_period1;
    }

    public void setTue_period1(String tue_period1) {
        this.tue_period1 = tue_period1;
    }

    public String getTue_period2() {
        return tue_period2;
    }

    public void setTue_period2(String tue_period2) {
        this.tue_period2 = tue_period2;
    }

    public String getTue_period3() {
        return tue_period3;
    }

    public void setTue_period3(String tue_period3) {
        this.tue_period3 = tue_period3;
    }

    /**
     * Wednesday uses the same three-part pattern, and each part is its own field, so setting one
     * leaves the other two as they were.
     */
    public String getWed_period1() {
        return wed_period1;
    }

    public void setWed_period1(String wed_period1) {
        this.wed_period1 = wed_period1;
    }

    public String getWed_period2() {
        return wed_period2;
    }

    public void setWed_period2(String wed_period2) {
        this.wed_period2 = wed_period2;
    }

    public String getWed_period3() {
        return wed_period3;
    }

    public void setWed_period3(String wed_period3) {
        this.wed_period3 = wed_period3;
    }

    /**
     * Thursday flags; as on every day, a day with all three parts null reads as fully unavailable.
     */
    public String getThu_period1() {
        return thu_period1;
    }

    public void setThu_period1(String thu_period1) {
        this.thu_period1 = thu_period1;
    }

    public String getThu_period2() {
        return thu_period2;
    }

    public void setThu_period2(String thu_period2) {
        this.thu_period2 = thu_period2;
    }

    public String getThu_period3() {
        return thu_period3;
    }

    public void setThu_period3(String thu_period3) {
        this.thu_period3 = thu_period3;
    }

    /**
     * Friday flags, read and written one day part at a time.
     */
    public String getFri_period1() {
        return fri_period1;
    }

    public void setFri_period1(String fri_period1) {
        this.fri_period1 = fri_period1;
    }

    public String getFri_period2() {
        return fri_period2;
    }

    public void setFri_period2(String fri_period2) {
        this.fri_period2 = fri_period2;
    }

    public String getFri_period3() {
        return fri_period3;
    }

    public void setFri_period3(String fri_period3) {
        this.fri_period3 = fri_period3;
    }

    /**
     * Saturday flags; the weekend days use the same period numbering as the weekdays.
     */
    public String getSat_period1() {
        return sat_period1;
    }

    public void setSat_period1(String sat_period1) {
        this.sat_period1 = sat_period1;
    }

    public String getSat_period2() {
        return sat_period2;
    }

    public void setSat_period2(String sat_period2) {
        this.sat_period2 = sat_period2;
    }

    public String getSat_period3() {
        return sat_period3;
    }

    public void setSat_period3(String sat_period3) {
        this.sat_period3 = sat_period3;
    }

    /**
     * Sunday flags, the last of the 21 day-part fields.
     */
    public String getSun_period1() {
        return sun_period1;
    }

    public void setSun_period1(String sun_period1) {
        this.sun_period1 = sun_period1;
    }

    public String getSun_period2() {
        return sun_period2;
    }

    public void setSun_period2(String sun_period2) {
        this.sun_period2 = sun_period2;
    }

    public String getSun_period3() {
        return sun_period3;
    }

    public void setSun_period3(String sun_period3) {
        this.sun_period3 = sun_period3;
    }

    /**
     * The game-type flags share the day-part text scheme, and each type has its own field, so
     * several may be "1" at the same time.
     */
    public String getSingle() {
        return single;
    }

    public void setSingle(String single) {
        this.single = single;
    }

    public String getSingle_mixed() {
        return single_mixed;
    }

    public void setSingle_mixed(String single_mixed) {
        this.single_mixed = single_mixed;
    }

    public String getDouble_default() {
        return double_default;
    }

    public void setDouble_default(String double_default) {
        this.double_default = double_default;
    }

    /**
     * There are four game-type getters in all; like the day flags, they return the stored text
     * without interpreting it.
     */
    public String getDouble_mixed() {
        return double_mixed;
    }

    public void setDouble_mixed(String double_mixed) {
        this.double_mixed = double_mixed;
    }
}
