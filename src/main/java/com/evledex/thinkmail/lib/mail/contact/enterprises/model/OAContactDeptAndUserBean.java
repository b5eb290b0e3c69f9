package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import java.util.List;

/**
 * Stores the lists as given. Both are null until set.
 */
public class OAContactDeptAndUserBean {
	private List<OAContactDept> deptList;
	private List<OAContactUser> userList;
	/**
	 * @return the deptList
	 */
	public List<OAContactDept> getDeptList() {
		return deptList;
	}
	/**
	 * @param deptList the deptList to set
	 */
	public void setDeptList(List<OAContactDept> deptList) {
		this.deptList = deptList;
	}
	/**
	 * @return the userList
	 */
	public List<OAContactUser> getUserList() {
		return userList;
	}
	/**
	 * @param userList the userList to set
	 */
	public void setUserList(List<OAContactUser> userList) {
		this.userList = userList;
	}
}
