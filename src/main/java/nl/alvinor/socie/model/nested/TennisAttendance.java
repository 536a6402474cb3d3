/*
 * Holds one attendance entry as plain properties: several id and status Strings plus one boolean
 * flag, each with a getter and setter that store and return the value unchanged.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class TennisAttendance {
	private String attendanceid;
	private String reservationid;
	private String contactid;
	/**
	 * contactstatcode and contactstatus are separate fields with separate setters; nothing keeps
	 * one consistent with the other.
	 */
	private String contactstatcode;
	private String trainerstatcode;
	private String contactstatus;
	private String contacttypecode;
	/**
	 * show_res_drop is a primitive boolean, so it reads false until set; its accessors keep the
	 * underscore, as isShow_res_drop and setShow_res_drop.
	 */
	private boolean show_res_drop;

	public String getReservationid() {
		return reservationid;
	}

	public void setReservationid(String reservationid) {
		this.reservationid = reservationid;
	}

	public String getAttendanceid() {
		return attendanceid;
	}

	public void setAttendanceid(String attendanceid) {
		this.attendanceid = attendanceid;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getContactstatcode() {
		return contactstatcode;
	}

	public void setContactstatcode(String contactstatcode) {
		this.contactstatcode = contactstatcode;
	}

	public String getTrainerstatcode() {
		return trainerstatcode;
	}

	public void setTrainerstatcode(String trainerstatcode) {
		this.trainerstatcode = trainerstatcode;
	}

	public String getContacttypecode() {
		return contacttypecode;
	}

	public void setContacttypecode(String contacttypecode) {
		this.contacttypecode = contacttypecode;
	}

	public String getContactstatus() {
		return contactstatus;
	}

	public void setContactstatus(String contactstatus) {
		this.contactstatus = contactstatus;
	}

	public boolean isShow_res_drop() {
		return show_res_drop;
	}

	public void setShow_res_drop(boolean show_res_drop) {
		this.show_res_drop = show_res_drop;
	}
}
