/*
 * Holds shared report settings: fixed numbers, the database type names, and strings read once from
 * the property file and DSUtils when the class first loads.
 */
package com.cymelia.docushare.wfAutomation.constants;

import com.cymelia.docushare.wfAutomation.report.util.DSUtils;
import com.cymelia.docushare.wfAutomation.report.util.PropertyManager;

public class WFAutomationConstants {
	
	public static final long WF_AUTOMATION_PERMISSION_REPORTING_LICENCE = 124L;
	
	public static final String WF_AUTOMATION_USERS_GROUP = PropertyManager.getProperty("WFAutomationUsersGroup");
	
	public static final String DS_LINK = DSUtils.getURLLink();
	
	public static final String DS_CONTEXT_ROOT = DSUtils.getContextRoot();
	
	public static final String DS_WEB = DSUtils.getDSWeb();
	
	public static final int NO_OF_USERS_TO_SHOW_IN_DROP_DOWN = 10;
	
	/**
	 * These four strings are the values GetConnections.getDBType returns, so compare its result
	 * against them.
	 */
	public static final String DATABASE_TYPE_ORACLE = "oracle";
	public static final String DATABASE_TYPE_SQLSERVER = "sqlserver";
	public static final String DATABASE_TYPE_POSTGRES = "postgres";
	public static final String DATABASE_TYPE_DB2 = "db2";
	
	public static int URL_NOT_CREATED_SUCCESSFULLY = 3;
	public static int SUCCESS = 0;
	
}
