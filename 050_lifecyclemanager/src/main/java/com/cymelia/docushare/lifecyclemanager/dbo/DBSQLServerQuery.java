/*
 * Holds SQL Server statements, as string constants, that create and fill the lifecycle manager's
 * tables: a policy table, a next-handle table, and three result tables for searches, previews and
 * run-now runs. CHECK_IF_TABLE_EXISTS lets a caller test for a table by name before issuing its
 * CREATE. Each insert binds values to its ? placeholders in the order of its own column list,
 * which can differ from the order of the table definition.
 */
package com.cymelia.docushare.lifecyclemanager.dbo;

public class DBSQLServerQuery
{
/**
 * Each policy is one row. SQL Server fills sno from 1 upward in steps of 1. The binary
 * JAPANESE_UNICODE_BIN collation makes policy_title comparisons exact code-point matches, so
 * titles that differ only in case count as different.
 */
public static final String CREATE_TABLE_LIFE_CYCLE_MANAGER = "CREATE TABLE dsLifecycleManager(" +
"sno int NOT NULL IDENTITY (1, 1), " +
"policy_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL, " +
"event_alert_both varchar(100) NOT NULL, " +
"notification_search_criteria varchar(50), " +
"event_search_criteria varchar(500), " +
"collection_handle varchar(25) NOT NULL,"+
"search_scope varchar(50) NOT NULL,  "+
"search_object varchar (50) NOT NULL, "+
"notification_no_of_units int , "+
"notification_lookup_unit varchar(15), "+
"event_no_of_units int ,  "+
"event_lookup_unit varchar(15), "+
"event_exact_date datetime, "+
"notification_property_name varchar(32), "+
"event_property_name varchar(32), "+
"max_days int, "+
"periodicity varchar(15),"+
"include_expired varchar(10), "+
"additional_criteria nvarchar(500) NULL, "+
"additional_criteria1 nvarchar(500) NULL, "+
"additional_criteria2 nvarchar(500) NULL, "+
"additional_criteria3 nvarchar(500) NULL, "+
"additional_criteria4 nvarchar(500) NULL, "+
" additional_criteria5 nvarchar(500) NULL, "+
"user_group_handle varchar(15), "+
"user_handles varchar(2048),"+
"group_handles varchar(2048)," +
"include_owner varchar(10),"+
"external_recipient varchar (200),"+
"description nvarchar(500), "+
"status varchar(25) NOT NULL,"+
"start_date datetime,"+
"end_date datetime,"+
"last_run_date datetime, "+
"policy_creator_handle varchar(50) NOT NULL, "+
"notification_exact_date datetime, "+
"next_run_date datetime, "+
"last_immediate_run_date datetime, "+
"email_option varchar(10)"+
")";

/**
 * Placeholders bind by the order of this column list, not the table's: index 1 is
 * notification_search_criteria and index 2 is policy_title. sno comes from the identity, and
 * user_group_handle is not listed, so it stays NULL in new rows.
 */
public static final String INSERT_INTO_LIFE_CYCLE_MANAGER = "insert into dsLifecycleManager (notification_search_criteria, policy_title, " +
		" event_alert_both, event_search_criteria, collection_handle, search_scope, search_object, event_no_of_units, event_lookup_unit, event_exact_date, event_property_name, " +
		" notification_no_of_units, notification_lookup_unit, notification_property_name, max_days, periodicity, include_expired, " +
		" user_handles, include_owner, external_recipient, description, status, " +
		" start_date, end_date, additional_criteria, additional_criteria1, additional_criteria2, additional_criteria3, additional_criteria4, additional_criteria5," +
		" last_run_date, policy_creator_handle, notification_exact_date, last_immediate_run_date, next_run_date, group_handles, email_option)" +
		" values" +
		"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

/**
 * This is only a prefix: the string ends inside DATEDIFF after an opening quote. A caller must
 * append a date value, the closing quote and parenthesis, and a comparison before running it. Rows
 * whose status is lifeCycleManager.disabled are left out, and last_immediate_run_date and
 * user_group_handle are not selected.
 */
public static final String GET_LIFE_CYCLE_MANAGER_DETAILS = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "+
" pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, pm.event_exact_date, pm.event_property_name, "+
" pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "+
" pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5, pm.email_option, pm.user_handles, pm.group_handles, "+
"pm.include_owner, "+
" pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, "+
"pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle "+
"from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "+
" and DATEDIFF(Dd,pm.start_date,'";

//to see if that particular table exists or not!
public static final String CHECK_IF_TABLE_EXISTS = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES where table_name=?";

//this is next id table
public static final String CREATE_TABLE_LCM_NextID = "CREATE TABLE dsLCM_NextID_table(sno int NOT NULL IDENTITY (1, 1), next_handle varchar(50) NOT NULL, class_name varchar(100))";

/**
 * Object titles here use the binary collation, so comparisons against them match exactly by code
 * point.
 */
public static final String CREATE_TABLE_LCM_SEARCH_RESULTS = "CREATE TABLE dsLCM_Search_Results(sno int NOT NULL IDENTITY (1, 1), object_handle varchar(100) NOT NULL, object_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL)";

/**
 * Binds object_handle at index 1 and object_title at index 2, while sno is generated.
 */
public static final String INSERT_INTO_SEARCH_RESULTS_TABLE = "insert into dsLCM_Search_Results (object_handle, object_title) values(?,?)";

//For Preview
public static final String CREATE_TABLE_LCM_PREVIEW_RESULTS = "CREATE TABLE dsLCM_Preview_Results(sno int NOT NULL IDENTITY (1, 1), policy_title nvarchar(256) NOT NULL, user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL)";

/**
 * The bind order differs from the table's column order: object_handle is at 1, policy_title at 2,
 * user_handle at 3 and object_title at 4. Unlike object_title, policy_title in this table has no
 * explicit collation, so it follows the database default.
 */
public static final String INSERT_INTO_PREVIEW_RESULTS_TABLE = "insert into dsLCM_Preview_Results (object_handle,policy_title,user_handle,object_title) values(?,?,?,?)";


//For RunNow
public static final String CREATE_TABLE_LCM_RUN_NOW_RESULTS = "CREATE TABLE dsLCM_Run_Now_Results(sno int NOT NULL IDENTITY (1, 1), policy_title nvarchar(256) NOT NULL, user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL)";

/**
 * Uses the same bind order as the preview insert: object_handle, policy_title, user_handle,
 * object_title.
 */
public static final String INSERT_INTO_RUN_NOW_RESULTS_TABLE = "insert into dsLCM_Run_Now_Results (object_handle,policy_title,user_handle,object_title) values(?,?,?,?)";

}
