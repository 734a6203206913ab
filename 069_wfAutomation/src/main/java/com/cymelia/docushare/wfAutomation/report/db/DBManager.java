/*
 * Runs the SQL behind the permissions report against the DocuShare database. Each query method
 * opens its own connection through GetConnections, prepares a statement and reads the rows. It
 * closes the connection, result set and statement in its finally block, and logs errors instead of
 * throwing them. getClassID turns class names into a comma-separated id string of the form
 * getACLObjectsForUsersGroups takes as its class filter. That method maps each ACL_table row to a
 * bean through parseACLInfo.
 */
package com.cymelia.docushare.wfAutomation.report.db;

import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;
import com.cymelia.docushare.wfAutomation.report.bean.ObjectACLsForUserGroupsBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is created to do databse operations for WF Automation 
 * permissions report.
 * 
 *
 */
public class DBManager {
	
	/**
	 * Shared instance with no state; getClassName is the only instance method that needs it.
	 */
	private static final DBManager singleton = new DBManager();
	private static final String GET_CLASSNAME_FROM_CLASSINDEX =
			"select class_name from class_def_table where class_id = ?";
	
	/**
	 * Left open: getClassID appends one placeholder per name and then the closing parenthesis.
	 */
	private static final String GET_CLASSINDEX_FROM_CLASSNAME =
			"select class_id from class_def_table where class_name IN (";
	
	/**
	 * The parenthesis opened after WHERE stays open. getACLObjectsForUsersGroups appends the
	 * optional filters and then closes it with ") ORDER BY handle_class". Parameters 1 and 2 are
	 * the user-or-group class name and index.
	 */
	private static final String GET_ALL_ACL_OBJECTS_FOR_USER_GROUP_QUERY =
			"SELECT handle_class, handle_index, reader, writer, manager, searcher, writeLinked, readLinked, readHistory "
			+ " FROM ACL_table WHERE " + " ( user_group_class = (select class_id from class_def_table where class_name = ?) AND "
			+ "user_group_index = ? AND Object_isDeleted=0 ";

	/**
	 * This method will return the instance of the class
	 * 
	 * @return the singleton instance
	 */
	public static DBManager getInstance() {
		return singleton;
	}
	
	/**
	 * Delegates to GetConnections.getDBType, which returns one of the WFAutomationConstants type
	 * strings and falls back to sqlserver.
	 */
	public static String getDBType() {

		return GetConnections.getDBType();
	}
	
	/**
	 * This method will return class_name from class_def_table by 
	 * passing class_id.
	 * @param classIndex
	 * @return className
	 */
	public String getClassName(int classIndex) {

		WFAutomationLog.logger.debug("===== In getClassName() =====");
		
		Connection con = null;
		PreparedStatement preStatement = null;
		ResultSet resultSet = null;
		String sql = "";
		String className = "";
		
		try {
			con = GetConnections.getDataBaseConnection();

			sql = GET_CLASSNAME_FROM_CLASSINDEX;

			preStatement = con.prepareStatement(sql);
			WFAutomationLog.logger.debug("Query in getClassName: " + sql);

			preStatement.setInt(1, classIndex);
			resultSet = preStatement.executeQuery();

			// Only the first matching row is read. With no row, or on any exception, an empty
			// string is returned.
			if (resultSet.next()) {
				className = resultSet.getString("class_name");
			}
		} catch (Exception e) {
			WFAutomationLog.logger.error("Exception in getClassName() : ", e);
		} finally {
			try {
				if (con != null)
					con.close();
				closePreStatementAndResultSet(resultSet, preStatement);
			} catch (Exception ex) {
				// connection close error
			}
		}
		return className;
	}
	
	public static String getClassID(String allClassNamesSeparatedByComma) {

		WFAutomationLog.logger.debug("===== In getClassID() =====");
		
		Connection con = null;
		PreparedStatement preStatement = null;
		ResultSet resultSet = null;
		String sql = "";
		String classID = "";
		
		try {
			con = GetConnections.getDataBaseConnection();

			sql = GET_CLASSINDEX_FROM_CLASSNAME;
			
			// Names are split on commas and bound without trimming, so "A, B" binds " B" with its
			// leading space.
			String[] allClassNames = allClassNamesSeparatedByComma.split(",");
			//add required number of '?' with query
			for (int i=0; i<allClassNames.length; i++) {

				// For two names this builds "... class_name IN (?,?)".
				String eachClassString = "?";
				sql = sql + eachClassString;
				if (i == (allClassNames.length -1)) {

					//last entry
					sql = sql + ")";
				} else {

					sql = sql +",";
				}
			}

			preStatement = con.prepareStatement(sql);
			WFAutomationLog.logger.debug("Query in getClassID: " + sql);

			for(int i=1; i<=allClassNames.length; i++) {

				preStatement.setString(i, allClassNames[i-1]);
			}
			resultSet = preStatement.executeQuery();

			while (resultSet.next()) {

				int eachClassID = resultSet.getInt("class_id");
				// Ids are joined in the order the rows come back. For ids 5 and 9 the loop gives
				// "5,9," and the trailing comma is then cut to "5,9". No rows or an exception give
				// an empty string.
				classID = classID + eachClassID + ",";
			}
			if(classID.endsWith(",")) {
				classID = classID.substring(0, classID.length() - 1);
			}
		} catch (Exception e) {
			WFAutomationLog.logger.error("Exception in getClassName() : ", e);
		} finally {
			try {
				if (con != null)
					con.close();
				closePreStatementAndResultSet(resultSet, preStatement);
			} catch (Exception ex) {
				// connection close error
			}
		}
		return classID;
	}
	
	public static List<ObjectACLsForUserGroupsBean> getACLObjectsForUsersGroups(
			long userGroupIndex, String userGroupClassName, String allClassIndexesSeparatedByComma, 
			String allPermissionsSeparatedByComma, boolean campaign) {

		WFAutomationLog.logger.debug("===== In getACLObjectsForUsersGroups() =====");
		
		Connection con = null;
		PreparedStatement preStatement = null;
		ResultSet resultSet = null;
		
		String sql = "";
		List<ObjectACLsForUserGroupsBean> aclObjectsForUserGroups = 
				new ArrayList<ObjectACLsForUserGroupsBean>();
		
		try {
			con = GetConnections.getDataBaseConnection();
			
			//get all acl objects for users by user group
			sql = GET_ALL_ACL_OBJECTS_FOR_USER_GROUP_QUERY;
			String[] allClassIndexes = null;
			
			// A null or empty list adds no class filter. Otherwise one placeholder is added per
			// id; for example "3,7" adds " and (handle_class IN (?,?))".
			if(allClassIndexesSeparatedByComma != null && 
					!allClassIndexesSeparatedByComma.equals("")) {
				
				allClassIndexes = allClassIndexesSeparatedByComma.split(",");
				
				WFAutomationLog.logger.debug("allClassIndexesSeparatedByComma: " 
						+ allClassIndexesSeparatedByComma);
				sql = sql +	" and (handle_class IN (";
				
				//add required number of '?' with query
				for (int i=0; i<allClassIndexes.length; i++) {

					String eachClassIndexString = "?";
					sql = sql + eachClassIndexString;
					if (i == (allClassIndexes.length - 1)) {

						//last entry
						sql = sql + "))";
					} else {

						sql = sql + ",";
					}
				}
			}
			
			// Permission filter rules: null adds nothing, and "all" in any case requires at least
			// one flag to be set. Any other list adds one AND condition per named permission, so
			// every named flag must be 1. A list whose first entry is all but that has more
			// entries adds no condition.
			if(allPermissionsSeparatedByComma != null 
					&& !allPermissionsSeparatedByComma.equalsIgnoreCase("all")) {
				
				String[] allPermissions = allPermissionsSeparatedByComma.split(",");
				if (!allPermissions[0].equalsIgnoreCase("all")) {
					// campaign selects the Read/Write/Manage/Search names; otherwise the content,
					// linked and history names apply. Matching uses contains, so "Read,Manage" in
					// campaign mode adds " and reader=1 and manager=1".
					if(campaign) {
						
						if(allPermissionsSeparatedByComma.contains("Read")) {
							sql = sql + " and reader=1";
						}
						if(allPermissionsSeparatedByComma.contains("Write")) {
							sql = sql + " and writer=1";
						}
						if(allPermissionsSeparatedByComma.contains("Manage")) {
							sql = sql + " and manager=1";
						}
						// Search counts only when it is the whole string, so "Read,Search" adds
						// reader=1 and no searcher condition.
						if(allPermissionsSeparatedByComma.equals("Search")) {
							sql = sql + " and searcher=1";
						}
					} else {
						
						if(allPermissionsSeparatedByComma.contains("ReadContent")) {
							sql = sql + " and readLinked=1";
						}
						if(allPermissionsSeparatedByComma.contains("ReadLinked")) {
							sql = sql + " and reader=1";
						}
						if(allPermissionsSeparatedByComma.contains("ReadHistory")) {
							sql = sql + " and readHistory=1";
						}
						if(allPermissionsSeparatedByComma.contains("WriteContent")) {
							sql = sql + " and writeLinked=1";
						}
						if(allPermissionsSeparatedByComma.contains("WriteLinked")) {
							sql = sql + " and writer=1";
						}
						if(allPermissionsSeparatedByComma.contains("Manage")) {
							sql = sql + " and manager=1";
						}
						if(allPermissionsSeparatedByComma.equals("Search")) {
							sql = sql + " and searcher=1";
						}
					}
				}
			} else if(allPermissionsSeparatedByComma != null 
					&& allPermissionsSeparatedByComma.equalsIgnoreCase("all")){
				
				sql = sql + " and (reader=1 or writer=1 or manager=1 or readLinked=1 "
						+ "or readHistory=1 or writeLinked=1 or manager=1 or searcher=1)";
			}
			
			String groupByQuery = ") ORDER BY handle_class";
			sql = sql + groupByQuery;
		
			preStatement = con.prepareStatement(sql);
			WFAutomationLog.logger.debug("Query in getACLObjectsForUsersGroups: " + sql);

			// Binding must follow the SQL text: class name first, then index, then the class ids
			// from position 3. Example: "3, 7" binds 3 and 7 at positions 3 and 4 after trimming.
			// A non-numeric id throws NumberFormatException, which is caught below and leaves the
			// list empty.
			preStatement.setString(1, userGroupClassName);
			preStatement.setLong(2, userGroupIndex);
			
			if (allClassIndexes != null) {
				int paramCount = 3;
				for (int i = 0; i < allClassIndexes.length; i++) {
					
					preStatement.setInt(paramCount, Integer
							.parseInt(allClassIndexes[i].trim()));
					paramCount++;
				}
			}
			
			// Rows arrive in handle_class order. The returned list is never null; after an
			// exception it holds the rows read before the failure.
			resultSet = preStatement.executeQuery();
			while(resultSet.next()) {
				
				ObjectACLsForUserGroupsBean aclBean = parseACLInfo(resultSet);
				aclObjectsForUserGroups.add(aclBean);
			}
		} catch (Exception e) {
			WFAutomationLog.logger.error("Exception in getACLObjectsForUsersGroups() : ", e);
		} finally {
			try {
				if (con != null)
					con.close();
				closePreStatementAndResultSet(resultSet, preStatement);
			} catch (Exception ex) {
				// connection close error
			}
		}
		return aclObjectsForUserGroups;
	}
	
	/**
	 * Copies only the handle class, the handle index and the seven flag columns; names, titles and
	 * title handles stay unset. If a column read fails, the error is logged and the partly filled
	 * bean is still returned.
	 */
	private static ObjectACLsForUserGroupsBean parseACLInfo(ResultSet resultSet) throws SQLException {

		ObjectACLsForUserGroupsBean aclBean = new ObjectACLsForUserGroupsBean();
		try {

			int handleClass = resultSet.getInt("handle_class");
			int handleIndex = resultSet.getInt("handle_index");
			int readACL = resultSet.getInt("reader");
			int writeACL = resultSet.getInt("writer");
			int manageACL = resultSet.getInt("manager");
			int searchACL = resultSet.getInt("searcher");
			
			int writeLinkedACL = resultSet.getInt("writeLinked");
			int readLinkedACL = resultSet.getInt("readLinked");
			int readHistoryACL = resultSet.getInt("readHistory");

			aclBean.setHandleClass(handleClass);
			aclBean.setHandleIndex(handleIndex);
			aclBean.setReadACL(readACL);
			aclBean.setWriteACL(writeACL);
			aclBean.setManageACL(manageACL);
			aclBean.setSearchACL(searchACL);
			aclBean.setWriteLinkedACL(writeLinkedACL);
			aclBean.setReadLinkedACL(readLinkedACL);
			aclBean.setReadHistoryACL(readHistoryACL);
		} catch (Exception e) {
			
			WFAutomationLog.logger.error("Exception in DBManager in parseACLInfo(): ", e);
		}

		return aclBean;
	}
	
	/**
	 * Close resultset and preparestatement
	 * 
	 * @param rssource
	 * @param psource
	 */
	public static void closePreStatementAndResultSet(ResultSet rssource,
			PreparedStatement psource) {

		// Each close is tried on its own and its exception swallowed, so a failed result set close
		// does not skip the statement close. Null arguments are skipped.
		if (rssource != null) {
			try {
				rssource.close();
			} catch (Exception e) {
				// resultset close exception
			}
		}
		if (psource != null) {
			try {
				psource.close();
			} catch (Exception ex) {
				// statement close exception
			}
		}
	}
}
