/*
 * Mutable bean describing one court reservation: identifiers, location, court type, begin and end
 * times, display flags, contact limit, status and attendance lists. Each getter returns its field
 * as stored and each setter replaces it with no check, so Dates and Lists are shared by reference:
 * changing a returned list or date changes this reservation. Object and boxed Integer fields start
 * null; the five boolean flags start false.
 */
package nl.alvinor.socie.model.tennis;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.TennisAttendance;

@SuppressWarnings({"UnusedDeclaration", "SpellCheckingInspection"})
public class TennisCourtReservation {

    private String reservationid;
    private String md5slotkey;
    private String reservation_contactid;
    private String location;
    private String locationgroup;
    private String contactstatcode;
    private String courtType;
    // beginDate and endDate are set independently; nothing here checks that begin precedes end.
    private Date beginDate;
    private Date endDate;

    // These flags are primitives, so a value never set cannot be told apart from an explicit
    // false.
    private boolean show_res_present;
    private boolean show_res_update;
    private boolean show_res_drop;
    private boolean show_location;
    private boolean within_confirmationtime;

    // Unlike the flags these are boxed Integers and may be null; unboxing a null one, as in int
    // max = r.getMax_contacts_new(), throws NullPointerException.
    private Integer max_contacts_new;
    private Integer statuscode;
    // attendance and contacts_proposed are separate lists of the same element type; nothing here
    // keeps them disjoint.
    private List<TennisAttendance> attendance;
    private List<TennisAttendance> contacts_proposed;

    // slotEndTimes starts null, not empty, so iterating getSlotEndTimes() needs a null check when
    // the setter was never called.
    private List<TennisSlotEndTime> slotEndTimes;

    public String getReservationid() {
        return reservationid;
    }

    public void setReservationid(String reservationid) {
        this.reservationid = reservationid;
    }

    public String getMd5slotkey() {
        return md5slotkey;
    }

    public void setMd5slotkey(String md5slotkey) {
        this.md5slotkey = md5slotkey;
    }

    public String getReservation_contactid() {
        return reservation_contactid;
    }

    public void setReservation_contactid(String reservation_contactid) {
        this.reservation_contactid = reservation_contactid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationgroup() {
        return locationgroup;
    }

    public void setLocationgroup(String locationgroup) {
        this.locationgroup = locationgroup;
    }

    public String getContactstatcode() {
        return contactstatcode;
    }

    public void setContactstatcode(String contactstatcode) {
        this.contactstatcode = contactstatcode;
    }

    public String getCourtType() {
        return courtType;
    }

    public void setCourtType(String courtType) {
        this.courtType = courtType;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    // The is prefix on getters of primitive booleans follows the JavaBeans convention, so bean
    // tools pair isShow_res_present with setShow_res_present as one property.
    public boolean isShow_res_present() {
        return show_res_present;
    }

    public void setShow_res_present(boolean show_res_present) {
        this.show_res_present = show_res_present;
    }

    public boolean isShow_res_update() {
        return show_res_update;
    }

    public void setShow_res_update(boolean show_res_update) {
        this.show_res_update = show_res_update;
    }

    public boolean isShow_res_drop() {
        return show_res_drop;
    }

    public void setShow_res_drop(boolean show_res_drop) {
        this.show_res_drop = show_res_drop;
    }

    public boolean isShow_location() {
        return show_location;
    }

    public void setShow_location(boolean show_location) {
        this.show_location = show_location;
    }

    public boolean isWithin_confirmationtime() {
        return within_confirmationtime;
    }

    public void setWithin_confirmationtime(boolean within_confirmationtime) {
        this.within_confirmationtime = within_confirmationtime;
    }

    public Integer getMax_contacts_new() {
        return max_contacts_new;
    }

    public void setMax_contacts_new(Integer max_contacts_new) {
        this.max_contacts_new = max_contacts_new;
    }

    // Returns the boxed value as stored; comparing two such Integers with == tests identity, so
    // compare with equals or after a null check.
    public Integer getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(Integer statuscode) {
        this.statuscode = statuscode;
    }

    // Returns the stored list itself, not a copy, so adding to it alters this reservation.
    public List<TennisAttendance> getContacts_proposed() {
        return contacts_proposed;
    }

    public void setContacts_proposed(List<TennisAttendance> contacts_proposed) {
        this.contacts_proposed = contacts_proposed;
    }

    public List<TennisAttendance> getAttendance() {
        return attendance;
    }

    public void setAttendance(List<TennisAttendance> attendance) {
        this.attendance = attendance;
    }

    public List<TennisSlotEndTime> getSlotEndTimes() {
        return slotEndTimes;
    }

    public void setSlotEndTimes(List<TennisSlotEndTime> slotEndTimes) {
        this.slotEndTimes = slotEndTimes;
    }
}
