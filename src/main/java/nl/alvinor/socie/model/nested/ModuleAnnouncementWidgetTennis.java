/*
 * Holds one widget's settings as plain properties: three flags, two texts, a list of KeyId group
 * entries and a modification Date, each read and written unchanged.
 */
package nl.alvinor.socie.model.nested;

import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class ModuleAnnouncementWidgetTennis {
	private boolean isEnabled;
	private boolean isOpened;
	private boolean isOpenedManually;
	private String textOpen;
	private String textClosed;
	/**
	 * setGroups stores the list it is given and getGroups returns that same list, so changes made
	 * through either reference appear in both; it is null until set.
	 */
	private List<KeyId> groups;
	private Date modified;

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean opened) {
		isOpened = opened;
	}

	public boolean isOpenedManually() {
		return isOpenedManually;
	}

	public void setOpenedManually(boolean openedManually) {
		isOpenedManually = openedManually;
	}

	public List<KeyId> getGroups() {
		return groups;
	}

	public void setGroups(List<KeyId> groups) {
		this.groups = groups;
	}

	public String getTextOpen() {
		return textOpen;
	}

	public void setTextOpen(String textOpen) {
		this.textOpen = textOpen;
	}

	public String getTextClosed() {
		return textClosed;
	}

	public void setTextClosed(String textClosed) {
		this.textClosed = textClosed;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}
}
