/*
 * Pairs a String _id with a title as plain properties without checks; either reads null until its
 * setter is called.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class KeyIdFile {
	private String _id;
	private String title;

	public String get_id() {
		return _id;
	}

	public void set_id(String value) {
		this._id = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
