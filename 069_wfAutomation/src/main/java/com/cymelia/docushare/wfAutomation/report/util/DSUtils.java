/*
 * Static helpers for talking to the repository server. They open an admin session from the
 * credentials in the shared configuration, check whether a session or login belongs to an admin
 * role or the configured automation group, and resolve user and group handles to readable names.
 * Other helpers build web URL parts from the server's web-servlet service lookup, fetch an
 * object's first parent, and read the permission mode from the common properties file. Each method
 * catches the failures it expects, logs them, and returns a neutral value such as null, false or
 * "".
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.wfAutomation.constants.WFAutomationConstants;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Properties;
import com.cymelia.docushare.config.ServiceLocator;

public class DSUtils {
	/**
	 * Reads dshost, dsport, dsdomain, dsuser and dspassword through PropertyManager and logs in
	 * under the application name "PermissionReport". It returns null on any failure, including a
	 * missing or non-numeric dsport, where parseInt throws.
	 */
	public static DSAdminSession getAdminSession() {

		DSAdminSession dsAdminSession = null;
		try {
			String host = PropertyManager.getProperty("dshost");
			int port = Integer.parseInt(PropertyManager.getProperty("dsport"));
			String domain = PropertyManager.getProperty("dsdomain");
			String login = PropertyManager.getProperty("dsuser");
			String password = PropertyManager.getProperty("dspassword");
			dsAdminSession = (DSAdminSession) DSFactory.createServer(host, port).createSession(
					domain, login, password, "PermissionReport");
		} catch (Exception e) {
			WFAutomationLog.logger.error(
					"Exception in getAdminSession in Permission Report: ", e);
		}

		return dsAdminSession;
	}

	/**
	 * Returns false both when the privilege is absent and when the check throws a DSException.
	 */
	public static boolean isUserContentAdmin(DSSession dsSession) {
		boolean isAdmin = false;
		try {
			// 18: content administrator privilege
			isAdmin = dsSession
					.isAdmin(18);
			WFAutomationLog.logger.debug("isUserContentAdmin: " + isAdmin);
		} catch (DSException e) {
			WFAutomationLog.logger
					.error("Exception in isUserContentAdmin, error retrieving user membership");
		}
		return isAdmin;
	}

	/**
	 * Access rule: when the configured group value is blank or whitespace, every user passes.
	 * Otherwise the user passes only when the value contains "Group" and equals, ignoring case,
	 * the handle string of one of the principal's groups. A null value or a value without "Group"
	 * always gives false.
	 */
	public static boolean isUserValidWFAutomationUser(DSSession dsSession,
			DSLoginPrincipal dsLoginPrincipal) {
		boolean isValidUser = false;

		String wfAutomationUsersGroup = WFAutomationConstants.WF_AUTOMATION_USERS_GROUP;
		WFAutomationLog.logger
				.debug("wfAutomationUsersGroup: " + wfAutomationUsersGroup);
		if (null != wfAutomationUsersGroup
				&& wfAutomationUsersGroup.trim().equals("")) {
			isValidUser = true;
		} else {
			try {

				// NO_PROPERTIES is enough, because only each group's handle is compared.
				DSObjectIterator dsObjectIterator = dsLoginPrincipal.getGroups(DSSelectSet.NO_PROPERTIES);
				try {
					if (wfAutomationUsersGroup != null
							&& wfAutomationUsersGroup.indexOf("Group") != -1) {
						while (dsObjectIterator.hasNext()) {
							DSObject dsObject = dsObjectIterator.nextObject();
							WFAutomationLog.logger
									.debug("isUserValidWFAutomationUser grp from backend: "
											+ dsObject.getHandle().toString());
							WFAutomationLog.logger
									.debug("isUserValidWFAutomationUser grp from prop file: "
											+ wfAutomationUsersGroup);
							// Compares against the full handle string, so the configured value
							// must be written as a handle and not as a title.
							if (wfAutomationUsersGroup.equalsIgnoreCase(dsObject.getHandle().toString())) {
								isValidUser = true;
								WFAutomationLog.logger
										.debug("bIsUserInSpecifiedGroup: "
												+ isValidUser);
								break;
							}
						}
					}
				} catch (DSException e) {
					WFAutomationLog.logger
							.error(
									"The group handle " + wfAutomationUsersGroup
											+ " in Configuration file is not valid "
											+ e.getMessage(), e);

				}

			} catch (DSException e) {
				WFAutomationLog.logger.error(
						"Exception while checking for valid user for WF Automation ", e);
			}

		}

		return isValidUser;
	}

	/**
	 * A handle starting with "User" gives "first last", and one starting with "Group" gives the
	 * group title. Any other prefix gives "", and so does a null handle, because its
	 * NullPointerException is caught.
	 */
	public static String getUserTitle(DSSession dsSession, String userHandle) {
		String userTitle = "";
		try {
			if (userHandle.startsWith("User")) {
				// Only the two name properties are fetched for a user, and only the title for a
				// group.
				DSSelectSet userPropertySet = new DSSelectSet(new String[] {
						"first_name", "last_name" });
				DSHandle dsHandle = new DSHandle(userHandle);
				DSUser dsUser = (DSUser) dsSession.getObject(dsHandle, userPropertySet);
				userTitle = dsUser.getFirstName() + " "
						+ dsUser.getLastName();
			} else if (userHandle.startsWith("Group")) {
				DSSelectSet groupPropertySet = new DSSelectSet(new String[] {
						"title", });
				DSHandle dsHandle = new DSHandle(userHandle);
				DSGroup dsGroup = (DSGroup) dsSession.getObject(dsHandle, groupPropertySet);
				userTitle = dsGroup.getTitle();
			}

		} catch (Exception e) {
			WFAutomationLog.logger.error(
					"Exception in getUserTitle() for userHandle: "
							+ userHandle, e);
			userTitle = "";
		}
		return userTitle;
	}

	public static String getURLLink() {
		StringBuffer sb = new StringBuffer();
		try {
			DSURLInfo dsURLInfo = (DSURLInfo) DSConnect.connect(
					"DSWebServlet", ServiceLocator.OPS);
			if (dsURLInfo == null) {
				WFAutomationLog.logger
						.error("URLInfo object is null from DSConnect");
				return "";
			}

			sb.append(dsURLInfo.getProtocol());
			sb.append("://");
			sb.append(dsURLInfo.getServerName());
			sb.append(":");
			sb.append(dsURLInfo.getPort());
		} catch (RemoteException re1) {
			WFAutomationLog.logger.error("Exception 1 in getURLLink():", re1);
			return "";
		} catch (NotBoundException nbe) {
			WFAutomationLog.logger.error("Exception 2 in getURLLink():", nbe);
			return "";
		} catch (DSException dsE) {
			WFAutomationLog.logger.error("Exception 3 in getURLLink():", dsE);
			return "";
		}
		return sb.toString();
	}

	/**
	 * Returns the web servlet path from the same service lookup, or "" when the lookup throws a
	 * RemoteException, NotBoundException or DSException.
	 */
	public static String getContextRoot() {
		String root = "/docushare/";
		DSURLInfo dsURLInfo = null;
		try {
			dsURLInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
			root = dsURLInfo.getServletPath();
		} catch (RemoteException re1) {
			WFAutomationLog.logger.error(
					"Exception 1 in getContextRoot():", re1);
			return "";
		} catch (NotBoundException nbe) {
			WFAutomationLog.logger.error(
					"Exception 2 in getContextRoot():", nbe);
			return "";
		} catch (DSException dsE) {
			WFAutomationLog.logger.error(
					"Exception 3 in getContextRoot():", dsE);
			return "";
		}

		return root;
	}

	/**
	 * Returns the command base path from the service lookup, with the same "" result on the three
	 * lookup exceptions.
	 */
	public static String getDSWeb() {
		String dsweb = "/docushare/dsweb/";
		DSURLInfo dsURLInfo = null;

		try {
			dsURLInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
			dsweb = dsURLInfo.getCommandBase();
		} catch (RemoteException re1) {
			WFAutomationLog.logger.error(
					"Exception 1 in getDSWeb():", re1);
			return "";
		} catch (NotBoundException nbe) {
			WFAutomationLog.logger.error(
					"Exception 2 in getDSWeb():", nbe);
			return "";
		} catch (DSException dsE) {
			WFAutomationLog.logger.error(
					"Exception 3 in getDSWeb():", dsE);
			return "";
		}

		return dsweb;
	}

	/**
	 * Returns the first parent the iterator yields, null when the object has no parents, and null
	 * again after logging when any exception occurs.
	 */
	public static DSObject getParent(DSObject dsObject, DSSelectSet propertySet) {
		DSObject parentObject = null;
		try {
			DSObjectIterator iterator = dsObject.getParents(propertySet);
			if (iterator.hasNext()) {
				parentObject = iterator.nextObject();
			}

		} catch (Exception e) {
			WFAutomationLog.logger.error("Exception in getParent():", e);
			return null;
		}

		return parentObject;

	}

	/**
	 * Reads threePermissionMode from DSCommon.properties in the server's config location.
	 * Boolean.parseBoolean gives true only for "true" in any case, so a missing key, another value
	 * or an unreadable file all give false.
	 */
	public static boolean getDSPermissionMode() {
		FileInputStream fis = null;
		String fileName = "DSCommon.properties";
		boolean threePermissionMode = false;
		try {
			String configDir = DSUtil.getConfigLocation(fileName);
			File file = new File(configDir);
			fis = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fis);
			threePermissionMode = Boolean.parseBoolean(props.getProperty(
					"threePermissionMode"));
		} catch (Exception e) {
			WFAutomationLog.logger
					.error(
							"Error in getDSPermissionMode(), can't read the properties file: DSCommon.properties. ",
							e);
		}
		return threePermissionMode;
	}
}
