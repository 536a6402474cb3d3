/*
 * Holds a moment post as plain data: a text body, images, and IDs for its community, module,
 * membership and group. It has the same fields as Comment except the news and moment links. Each
 * accessor only reads or writes its field, which is null until set.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Moment extends AbstractSavableObject {

	private String community_id;
	private String module_id;
	private String membership_id;
	private String group_id;
	private String body;

	/**
	 * The list is kept as the caller's reference, so later edits to that list are visible through
	 * getImages.
	 */
	private List<KeyId>   images;

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getMembership_id() {
		return membership_id;
	}

	public void setMembership_id(String membership_id) {
		this.membership_id = membership_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public List<KeyId> getImages() {
		return images;
	}

	public void setImages(List<KeyId> images) {
		this.images = images;
	}
}
