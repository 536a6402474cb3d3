/*
 * Wraps one String _id with a getter and setter; until set it reads null.
 */
package nl.alvinor.socie.model.nested;

@SuppressWarnings("unused")
public class KeyId {
	private String _id;

	public String get_id() {
		return _id;
	}

	public void set_id(String value) {
		this._id = value;
	}
}
