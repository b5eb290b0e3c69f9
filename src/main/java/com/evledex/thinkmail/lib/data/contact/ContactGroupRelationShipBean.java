/*
 * Pairs one group id with one user id, a single row of the contact-to-group mapping, so a contact
 * in several groups needs one instance per group.
 */
package com.evledex.thinkmail.lib.data.contact;

/**
 * Title: ContactGroupRelationShipBean<br/>
 * Description:联系人与群组的对应关系<br/>
 */
public class ContactGroupRelationShipBean {
	private String groupId;
	private String userId;

	public ContactGroupRelationShipBean() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
