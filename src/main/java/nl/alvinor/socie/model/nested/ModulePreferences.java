/*
 * Holds a module's options as plain flags, nullable Integer amounts and Strings, each with its own
 * getter and setter. Only getDaysVisible adds logic, reporting an unset count as 0; every other
 * accessor reads or writes its field unchanged.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class ModulePreferences {
	private boolean canComment;
	private boolean canAddIban;
	/**
	 * The charge values are nullable Integers with no check that minimal, default and maximum are
	 * in order, so a default outside the range is accepted.
	 */
	private Integer chargeMinimal;
	private Integer chargeMaximum;
	private Integer chargeDefault;
	private Integer daysVisible;
	private String firstWeekDay;
	private String accessCode;
	private String visibleStatus;
	private boolean isMembershipEditable;
	private String birthDate;
	private String url;
	private String orderBy;

	public boolean isMembershipEditable() {
		return isMembershipEditable;
	}

	public void setMembershipEditable(boolean membershipEditable) {
		isMembershipEditable = membershipEditable;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getVisibleStatus() {
		return visibleStatus;
	}

	public void setVisibleStatus(String visibleStatus) {
		this.visibleStatus = visibleStatus;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getFirstWeekDay() {
		return firstWeekDay;
	}

	public void setFirstWeekDay(String firstWeekDay) {
		this.firstWeekDay = firstWeekDay;
	}

	/**
	 * canComment and canAddIban use no get or is prefix, so JavaBeans introspection does not see
	 * them as readable properties even though their setters exist.
	 */
	public boolean canComment() {
		return canComment;
	}

	public void setCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public boolean canAddIban() {
		return canAddIban;
	}

	public void setCanAddIban(boolean canAddIban) {
		this.canAddIban = canAddIban;
	}

	public Integer getChargeMinimal() {
		return chargeMinimal;
	}

	public void setChargeMinimal(Integer chargeMinimal) {
		this.chargeMinimal = chargeMinimal;
	}

	public Integer getChargeMaximum() {
		return chargeMaximum;
	}

	public void setChargeMaximum(Integer chargeMaximum) {
		this.chargeMaximum = chargeMaximum;
	}

	public Integer getChargeDefault() {
		return chargeDefault;
	}

	public void setChargeDefault(Integer chargeDefault) {
		this.chargeDefault = chargeDefault;
	}

	/**
	 * A null count is reported as 0, so a fresh instance and one given setDaysVisible(null) both
	 * return 0, the same as an explicit 0.
	 */
	public Integer getDaysVisible() {
		if (daysVisible == null)
			return 0;
		return daysVisible;
	}

	public void setDaysVisible(Integer daysVisible) {
		this.daysVisible = daysVisible;
	}
}
