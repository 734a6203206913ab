/*
 * Holds one row of a membership report as nine independent string properties, each read and
 * written only through its getter and setter pair, with no logic linking them.
 */
package com.cymelia.docushare.wfAutomation.report.bean;

/**
 * One row of a user and group membership report: a user and one group that the user belongs to.
 */
public class UserBean {

	/**
	 * Every field starts null, and each setter stores its argument without checks. userFullName is
	 * not built from firstName and lastName, nor groupNameHandle from groupName and groupHandle,
	 * so whoever fills a row must set each one. A user in three groups needs three beans that
	 * repeat the same user fields.
	 */
	private String userHandle;
	private String userName;
	private String firstName;
	private String lastName;
	private String userFullName;
	private String userEmail;
	private String groupHandle;
	private String groupName;
	private String groupNameHandle;

	public String getUserHandle() {
		return userHandle;
	}
	public void setUserHandle(String userHandle) {
		this.userHandle = userHandle;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getUserFullName() {
		return userFullName;
	}
	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getGroupHandle() {
		return groupHandle;
	}
	public void setGroupHandle(String groupHandle) {
		this.groupHandle = groupHandle;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupNameHandle() {
		return groupNameHandle;
	}
	public void setGroupNameHandle(String groupNameHandle) {
		this.groupNameHandle = groupNameHandle;
	}
}
