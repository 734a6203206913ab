/*
 * Carries one ACL row for a user or group on a DocuShare object and turns its integer flags into a
 * readable permission list. DBManager.parseACLInfo fills the handle class, the handle index and
 * the seven flag fields from ACL_table. The name and title fields are set elsewhere through their
 * setters. getPermission reads the flags and builds a space-separated string of localized labels,
 * looked up through ProjectUtils.getMessageEscValue.
 */
package com.cymelia.docushare.wfAutomation.report.bean;

import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.wfAutomation.report.util.ProjectUtils;

public class ObjectACLsForUserGroupsBean {
	
	private String userOrGroup;
	private String userGroupHandle;
	private String userFirstName;
	private String userLastName;
	private String groupTitle;
	private String objectHandle;
	private String objectType;
	private String objectTitle;
	private String parentCollHandle;
	private String parentCollTitle; 
	/**
	 * Each ACL flag holds the integer column value. getPermission treats only 1 as granted, so 0
	 * or any other value adds no label.
	 */
	private int readACL;
	private int writeACL;
	private int manageACL;
	private int searchACL;
	private int writeLinkedACL;
	private int readLinkedACL;
	private int readHistoryACL;
	private int handleClass;
	private int handleIndex;
	private String objectTitleHandle;
	private String parentCollTitleHandle;
	private String userFullName;
	/**
	 * Accumulator for getPermission. It starts empty, and each call appends to it without
	 * resetting it.
	 */
	private String permission = "";
	
	public String getUserOrGroup() {
		return userOrGroup;
	}
	public void setUserOrGroup(String userOrGroup) {
		this.userOrGroup = userOrGroup;
	}
	public String getUserGroupHandle() {
		return userGroupHandle;
	}
	public void setUserGroupHandle(String userGroupHandle) {
		this.userGroupHandle = userGroupHandle;
	}
	public String getUserFirstName() {
		return userFirstName;
	}
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public String getGroupTitle() {
		return groupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
	public String getObjectHandle() {
		return objectHandle;
	}
	public void setObjectHandle(String objectHandle) {
		this.objectHandle = objectHandle;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getObjectTitle() {
		return objectTitle;
	}
	public void setObjectTitle(String objectTitle) {
		this.objectTitle = objectTitle;
	}
	public String getParentCollHandle() {
		return parentCollHandle;
	}
	public void setParentCollHandle(String parentCollHandle) {
		this.parentCollHandle = parentCollHandle;
	}
	public String getParentCollTitle() {
		return parentCollTitle;
	}
	public void setParentCollTitle(String parentCollTitle) {
		this.parentCollTitle = parentCollTitle;
	}
	public int getReadACL() {
		return readACL;
	}
	public void setReadACL(int readACL) {
		this.readACL = readACL;
	}
	public int getWriteACL() {
		return writeACL;
	}
	public void setWriteACL(int writeACL) {
		this.writeACL = writeACL;
	}
	public int getManageACL() {
		return manageACL;
	}
	public void setManageACL(int manageACL) {
		this.manageACL = manageACL;
	}
	
	public int getHandleClass() {
		return handleClass;
	}
	public void setHandleClass(int handleClass) {
		this.handleClass = handleClass;
	}
	public int getHandleIndex() {
		return handleIndex;
	}
	public void setHandleIndex(int handleIndex) {
		this.handleIndex = handleIndex;
	}
	public String getObjectTitleHandle() {
		return objectTitleHandle;
	}
	public void setObjectTitleHandle(String objectTitleHandle) {
		this.objectTitleHandle = objectTitleHandle;
	}
	public String getParentCollTitleHandle() {
		return parentCollTitleHandle;
	}
	public void setParentCollTitleHandle(String parentCollTitleHandle) {
		this.parentCollTitleHandle = parentCollTitleHandle;
	}
	public String getUserFullName() {
		return userFullName;
	}
	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public int getSearchACL() {
		return searchACL;
	}

	public void setSearchACL(int searchACL) {
		this.searchACL = searchACL;
	}

	public int getWriteLinkedACL() {
		return writeLinkedACL;
	}

	public void setWriteLinkedACL(int writeLinkedACL) {
		this.writeLinkedACL = writeLinkedACL;
	}

	public int getReadLinkedACL() {
		return readLinkedACL;
	}

	public void setReadLinkedACL(int readLinkedACL) {
		this.readLinkedACL = readLinkedACL;
	}

	public int getReadHistoryACL() {
		return readHistoryACL;
	}

	public void setReadHistoryACL(int readHistoryACL) {
		this.readHistoryACL = readHistoryACL;
	}

	/**
	 * Adds labels in a fixed order, each followed by one space, so the result ends with a space
	 * and stays empty when no flag equals 1. isDirect chooses the label set: the direct set
	 * reports read, write, manage and search; the other set also reports the linked, content and
	 * history flags.
	 */
	public String getPermission(boolean isDirect, ThirdPartyMessageDB messageDB) {

		if (isDirect) {

			// The direct set never looks at readLinkedACL, writeLinkedACL or readHistoryACL.
			if (getReadACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.read",
								messageDB) + " ";
			}

			if (getWriteACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.write",
								messageDB) + " ";
			}

			if (getManageACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.manage",
								messageDB) + " ";
			}

			if (getSearchACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.search",
								messageDB) + " ";
			}
		} else {

			// Here readLinkedACL is labelled read content and readACL read linked. This is the
			// same pairing DBManager uses when it filters ReadContent on readLinked and ReadLinked
			// on reader.
			if (getReadLinkedACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.read_content",
								messageDB) + " ";
			}

			if (getReadACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.read_linked",
								messageDB) + " ";
			}

			if (getReadHistoryACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.read_history",
								messageDB) + " ";
			}

			// Likewise writeLinkedACL is labelled write content and writeACL write linked.
			// Example: reader=1, writer=1 and all else 0 gives the read linked label, then the
			// write linked label, each followed by a space.
			if (getWriteLinkedACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.write_content",
								messageDB) + " ";
			}

			if (getWriteACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.write_linked",
								messageDB) + " ";
			}

			if (getManageACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.manage",
								messageDB) + " ";
			}

			if (getSearchACL() == 1) {
				permission = permission
						+ ProjectUtils.getMessageEscValue("wf_automation.search",
								messageDB) + " ";
			}
		}
		// Returns the whole field, so text from earlier calls on the same bean stays in front of
		// the new labels.
		return permission;
	}
}
