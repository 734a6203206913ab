/*
 * Stores lifecycle policies and the object lists their searches produce in relational tables,
 * switching its SQL between Oracle, PostgreSQL and SQL Server according to
 * GetConnections.getDBType(). A policy is saved from a LifeCycleFormBean by
 * insertOrUpdateAlertInfoInTable and read back through parseAlertInfo, which turns NULL columns
 * into empty strings and dates into locale-formatted strings. After each run, the scheduling
 * methods stamp a last-run column and then move next_run_date forward by the policy's periodicity.
 * Scratch tables hold the object handles found by scheduled searches, previews and run-now
 * executions; callers create the table, fill it from a DSResultIterator, read the handles back
 * ordered by title, and later clear it. Each method that touches the database opens its own
 * connection from GetConnections and closes it in a finally block, and most failures are logged
 * and turned into a false, empty or null result rather than thrown.
 */
package com.cymelia.docushare.lifecyclemanager.dbo;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.DateUtils;
import com.cymelia.docushare.lifecyclemanager.util.Localized;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * DBManager declares no instance fields, so every caller of getInstance shares the same behaviour;
 * the only mutable state is the static currentLocale, which the listing methods hand to
 * parseAlertInfo.
 */
public class DBManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final DBManager singleton = new DBManager();

    /**
     * Looks up one policy by its primary key sno. The column list must cover every column that
     * parseAlertInfo reads by name; if one were missing, that read would throw, parseAlertInfo
     * would log it, and the bean would come back only partly filled.
     */
    private static final String GET_ALERT_DETAILS_QUERY = "select pm.sno, pm.policy_title, pm.notification_search_criteria, pm.event_alert_both, pm.event_search_criteria, pm.collection_handle, "
            + " pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, "
            + " pm.event_exact_date, pm.event_property_name, pm.max_days, pm.additional_criteria, "
            + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5, pm.email_option, pm.periodicity, pm.include_expired, pm.user_handles, pm.group_handles, pm.include_owner, "
            + "pm.external_recipient, pm.description,   pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.sno =?";
    /**
     * Matches titles case-insensitively by upper-casing both sides, so a stored 'Quarterly Review'
     * is found for the argument 'QUARTERLY review'. Policies whose status is
     * 'lifeCycleManager.disabled' are never returned.
     */
    public static final String GET_LIFE_CYCLE_MANAGER_DETAILS_FOR_A_POLICY = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "
            + " pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, "
            + "pm.event_exact_date, pm.event_property_name, "
            + " pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "
            + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5, pm.email_option, pm.user_handles, pm.group_handles, pm.include_owner, "
            + " pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "
            + " and upper(pm.policy_title)=upper(?)";
    /**
     * The 37 SET placeholders follow exactly the column order of the insert statements built in
     * getQueryForInsertIntoLifecycleManagerTable, so one binding sequence in
     * insertOrUpdateAlertInfoInTable serves both; sno is the 38th placeholder, bound only for an
     * update.
     */
    private static final String UPDATE_ALERT_DETAILS_QUERY = "update dsLifecycleManager set notification_search_criteria=?,policy_title=?,event_alert_both=?,event_search_criteria=?, "
            + "collection_handle=?,search_scope=?,search_object=?,event_no_of_units=?,event_lookup_unit=?,event_exact_date=?,event_property_name=?, notification_no_of_units=?, notification_lookup_unit=?, notification_property_name=?,"
            + "max_days=?,periodicity=?,include_expired=?,user_handles=?, include_owner=?,external_recipient=?,description=?,status=?, "
            + "start_date=?,end_date=?,additional_criteria=?,additional_criteria1=?,additional_criteria2=?,additional_criteria3=?,additional_criteria4=?,additional_criteria5=?, last_run_date=?, policy_creator_handle=?, notification_exact_date=?, last_immediate_run_date=?, next_run_date=? , group_handles=? ,email_option=? where sno = ?";
    /**
     * Deletes at most one row, because sno is the key.
     */
    private static final String DELETE_ALERT_QUERY = "delete from dsLifecycleManager where sno = ?";
    /**
     * These three statements end in "where sno =" and the caller appends the numeric alert id as
     * text; only the timestamp is a bound parameter. For alert 42 the text becomes "... where sno
     * =42".
     */
    private static final String UPDATE_LIFE_CYCLE_MANAGER_TABLE = "update dsLifecycleManager set last_run_date=? where sno =";
    private static final String UPDATE_LIFE_CYCLE_MANAGER_TABLE_FOR_RUN_NOW = "update dsLifecycleManager set last_immediate_run_date=? where sno =";
    private static final String UPDATE_LIFE_CYCLE_MANAGER_QUERY_TABLE = "update dsLifecycleManager set next_run_date=? where sno =";
    /**
     * Exact, case-sensitive title comparison, unlike the upper() match in
     * GET_LIFE_CYCLE_MANAGER_DETAILS_FOR_A_POLICY; used when a new policy is being saved.
     */
    private static final String CHECK_NEW_POLICY_TITLE = "select policy_title from dsLifecycleManager where policy_title=?";
    /**
     * When an existing policy is edited, its own row is excluded by sno, so keeping the current
     * title is not reported as a clash.
     */
    private static final String CHECK_POLICY_TITLE_FOR_EDIT = "select policy_title from dsLifecycleManager where policy_title=? and sno != ? ";
    /**
     * dsLCM_NextID_table is read by class_name; this class reads and writes only the key "db
     * version", whose next_handle holds the stored version string.
     */
    private static final String GET_LCMNextID_QUERY = "select next_handle from dsLCM_NextID_table where class_name = ?";
    /**
     * Clears the whole search-results table, with no per-policy or per-user filter.
     */
    private static final String DELETE_SEARCH_RESULTS_QUERY = "delete from dsLCM_Search_Results";
    /**
     * Preview and run-now rows are scoped by policy title and user handle, so clearing one user's
     * preview leaves other users' rows alone.
     */
    private static final String DELETE_PREVIEW_RESULTS_QUERY = "delete from dsLCM_Preview_Results where policy_title=? and user_handle=?";
    /**
     * The "ALL" variants empty the preview or run-now table for every policy and user.
     */
    private static final String DELETE_ALL_PREVIEW_RESULTS_QUERY = "delete from dsLCM_Preview_Results";
    private static final String DELETE_RUN_NOW_RESULTS_QUERY = "delete from dsLCM_Run_Now_Results where policy_title=? and user_handle=?";
    private static final String DELETE_ALL_RUN_NOW_RESULTS_QUERY = "delete from dsLCM_Run_Now_Results";
    /**
     * Ordering by object_title gives a case-insensitive alphabetical order, because the insert
     * methods store titles trimmed and upper-cased.
     */
    private static final String GET_SEARCH_RESULTS_QUERY = "select object_handle from dsLCM_Search_Results order by object_title";
    /**
     * The two parameters are the policy title, then the user handle, matching the order used by
     * the delete statements for the same tables.
     */
    private static final String GET_PREVIEW_RESULTS_QUERY = "select object_handle from dsLCM_Preview_Results where policy_title=? and user_handle=? order by object_title";
    private static final String GET_RUN_NOW_RESULTS_QUERY = "select object_handle from dsLCM_Run_Now_Results where policy_title=? and user_handle=? order by object_title";

    /**
     * This gives a instance of the class
     */
    public static DBManager getInstance() {
        // Always the instance built when the class was loaded.
        return singleton;
    }

    /**
     * Set by getAllUnExpiredAlerts and getPolicyDetailsWithPolicyTitle just before they call
     * parseAlertInfo with a null request; parseAlertInfo then formats next_run_date with this
     * locale. Because it is static, its value is whichever locale was stored last by any caller.
     */
    private static Locale currentLocale = null;

    /**
     * This gives the database Type
     * It can be Oracle , Postgres or MS Sql Server
     */
    public static String getDBType() {
        // Every branch in this class compares the result case-insensitively with "oracle" and
        // "postgres" and treats any other value as SQL Server.
        String dbType = GetConnections.getDBType();
        return dbType;
    }

    /**
     * This is to get the insert query for dsLifecycleManager Table.
     */
    private String getQueryForInsertIntoLifecycleManagerTable() {
        // Returns text with 37 placeholders in the column order that
        // insertOrUpdateAlertInfoInTable binds; on Oracle and PostgreSQL the new row's sno is also
        // written into the text.
        String insertQuery = "";
        int id = 0;

        //if oracle is the database in use
        if (getDBType().equalsIgnoreCase("oracle")) {
            // Neither Oracle nor PostgreSQL has an identity column here, so the sequence value is
            // fetched now and becomes the literal 38th value; each call to this method therefore
            // produces a different sno.
            id = DBOracleOrPostgresQuery.getSeqIDFromDual("dsLifecycleManager");
            LifecycleManagerLogs.logger.debug("Sequence Id from dsLifecycleManager_seq is "
                    + id);
            insertQuery = "insert into dsLifecycleManager (notification_search_criteria, policy_title,  "
                    + "event_alert_both, event_search_criteria, collection_handle, search_scope, search_object, event_no_of_units, event_lookup_unit, event_exact_date, event_property_name,  "
                    + "notification_no_of_units, notification_lookup_unit, notification_property_name, max_days, periodicity, include_expired,  "
                    + "user_handles, include_owner, external_recipient, description, status,  "
                    + "start_date, end_date, additional_criteria, additional_criteria1, additional_criteria2, additional_criteria3, additional_criteria4, additional_criteria5, last_run_date, policy_creator_handle, notification_exact_date,"
                    + "last_immediate_run_date, next_run_date,group_handles,email_option, sno) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + id
                    + ")";
        }
        //if postgres is the database in use
        else if (getDBType().equalsIgnoreCase("postgres")) {
            // PostgreSQL uses a different helper to obtain the next sequence value, but the
            // statement text that follows is otherwise identical to the Oracle branch.
            id = DBOracleOrPostgresQuery.getNextSeqID("dsLifecycleManager");
            LifecycleManagerLogs.logger.debug("Sequence Id from dsLifecycleManager_seq is "
                    + id);
            insertQuery = "insert into dsLifecycleManager (notification_search_criteria, policy_title,  "
                    + "event_alert_both, event_search_criteria, collection_handle, search_scope, search_object, event_no_of_units, event_lookup_unit, event_exact_date, event_property_name,  "
                    + "notification_no_of_units, notification_lookup_unit, notification_property_name, max_days, periodicity, include_expired,  "
                    + "user_handles, include_owner, external_recipient, description, status,  "
                    + "start_date, end_date, additional_criteria, additional_criteria1, additional_criteria2, additional_criteria3, additional_criteria4, additional_criteria5, last_run_date, policy_creator_handle, notification_exact_date,"
                    + "last_immediate_run_date, next_run_date,group_handles,email_option, sno) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + id
                    + ")";
        }
        //if ms sql server is the database in use
        else {
            // sno is left out because the SQL Server table declares it IDENTITY(1,1), so the
            // database assigns it; the statement still has exactly 37 placeholders.
            insertQuery = "insert into dsLifecycleManager (notification_search_criteria, policy_title,  "
                    + "event_alert_both, event_search_criteria, collection_handle, search_scope, search_object, event_no_of_units, event_lookup_unit, event_exact_date, event_property_name,  "
                    + "notification_no_of_units, notification_lookup_unit, notification_property_name, max_days, periodicity, include_expired,  "
                    + "user_handles, include_owner, external_recipient, description, status,  "
                    + "start_date, end_date, additional_criteria, additional_criteria1, additional_criteria2, additional_criteria3, additional_criteria4, additional_criteria5, last_run_date, policy_creator_handle, notification_exact_date, "
                    + "last_immediate_run_date, next_run_date, group_handles, email_option) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        // Logging the full text makes the embedded sno visible in debug output on Oracle and
        // PostgreSQL.
        LifecycleManagerLogs.logger.debug("INSERT_INTO_LIFE_CYCLE_MANAGER : "
                + insertQuery);
        return insertQuery;
    }

    /**
     * This is to get the create query for dsLifecycleManager Table.
     */
    private String getQueryForCreateLifecycleManagerTable() {

        // Oracle's policy_title is varchar2(256 CHAR), so its limit counts characters; SQL Server
        // uses nvarchar columns with a Japanese binary collation for the title, datetime instead
        // of timestamp, and an IDENTITY sno with no PRIMARY KEY clause.
        String createQuery = "";

        //if oracle is the database in use
        if (getDBType().equalsIgnoreCase("oracle")) {
            //To create the sequence for Oracle
            Connection con = null;
            // For Oracle and PostgreSQL this getter also creates dsLifecycleManager_seq as a side
            // effect, on a separate connection, before it returns the table DDL; the insert path
            // depends on that sequence existing.
            PreparedStatement stamt = null;
            try {
                // NOCACHE makes Oracle hand out sequence values one at a time instead of
                // preallocating a block.
                createQuery = "CREATE SEQUENCE dsLifecycleManager_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                // A failure here, such as the sequence already existing, is only logged; the table
                // DDL is still built and returned.
                LifecycleManagerLogs.logger.error("Exception in createLifeCycleManager sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLifecycleManager table
            createQuery = "CREATE TABLE dsLifecycleManager(sno int NOT NULL, policy_title varchar2(256 CHAR) NOT NULL, event_alert_both varchar(100) NOT NULL, "
                    + "notification_search_criteria varchar(50), event_search_criteria varchar(500), collection_handle varchar(25) NOT NULL,search_scope varchar(50) NOT NULL, "
                    + " search_object varchar (50) NOT NULL, notification_no_of_units int , notification_lookup_unit varchar(15), event_no_of_units int , "
                    + " event_lookup_unit varchar(15), event_exact_date timestamp, notification_property_name varchar(32), event_property_name varchar(32), max_days int, periodicity varchar(15),include_expired varchar(10), "
                    + "additional_criteria varchar(500) NULL, additional_criteria1 varchar(500) NULL, additional_criteria2 varchar(500) NULL, additional_criteria3 varchar(500) NULL, additional_criteria4 varchar(500) NULL, "
                    + " additional_criteria5 varchar(500) NULL, user_group_handle varchar(15), user_handles varchar(2048),group_handles varchar(2048),include_owner varchar(10),external_recipient varchar (200),description varchar(500), status varchar(25) NOT NULL,"
                    + "start_date timestamp,end_date timestamp,last_run_date timestamp, policy_creator_handle varchar(50) NOT NULL, notification_exact_date timestamp, next_run_date timestamp, last_immediate_run_date timestamp, email_option varchar(10) , PRIMARY KEY(sno))";
        }
        //if postgres is the database in use
        else if (getDBType().equalsIgnoreCase("postgres")) {
            //To create the sequence for Postgres
            Connection con = null;
            // Same sequence-then-table order as the Oracle branch, without NOCACHE, which
            // PostgreSQL does not use.
            PreparedStatement stamt = null;
            try {
                createQuery = "CREATE SEQUENCE dsLifecycleManager_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 ";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                // As on Oracle, a failed CREATE SEQUENCE does not stop the table DDL from being
                // returned.
                LifecycleManagerLogs.logger.error("Exception in createLifeCycleManager sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLifecycleManager table
            createQuery = "CREATE TABLE dsLifecycleManager(sno int NOT NULL, policy_title varchar(256) NOT NULL, event_alert_both varchar(100) NOT NULL, "
                    + "notification_search_criteria varchar(50), event_search_criteria varchar(500), collection_handle varchar(25) NOT NULL,search_scope varchar(50) NOT NULL, "
                    + " search_object varchar (50) NOT NULL, notification_no_of_units int , notification_lookup_unit varchar(15), event_no_of_units int , "
                    + " event_lookup_unit varchar(15), event_exact_date timestamp, notification_property_name varchar(32), event_property_name varchar(32), max_days int, periodicity varchar(15),include_expired varchar(10), "
                    + "additional_criteria varchar(500) NULL, additional_criteria1 varchar(500) NULL, additional_criteria2 varchar(500) NULL, additional_criteria3 varchar(500) NULL, additional_criteria4 varchar(500) NULL, "
                    + " additional_criteria5 varchar(500) NULL, user_group_handle varchar(15), user_handles varchar(2048),group_handles varchar(2048),include_owner varchar(10),external_recipient varchar (200),description varchar(500), status varchar(25) NOT NULL,"
                    + "start_date timestamp,end_date timestamp,last_run_date timestamp, policy_creator_handle varchar(50) NOT NULL, notification_exact_date timestamp, next_run_date timestamp, last_immediate_run_date timestamp, email_option varchar(10), PRIMARY KEY(sno))";
        }
        //if ms sql server is the database in use
        else {
            //Creating the dsLifecycleManager table
            createQuery = "CREATE TABLE dsLifecycleManager(sno int NOT NULL IDENTITY (1, 1), policy_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL, event_alert_both varchar(100) NOT NULL, "
                    + "notification_search_criteria varchar(50), event_search_criteria varchar(500), collection_handle varchar(25) NOT NULL,search_scope varchar(50) NOT NULL, "
                    + " search_object varchar (50) NOT NULL, notification_no_of_units int , notification_lookup_unit varchar(15), event_no_of_units int , "
                    + " event_lookup_unit varchar(15), event_exact_date datetime, notification_property_name varchar(32), event_property_name varchar(32), max_days int, periodicity varchar(15),include_expired varchar(10), "
                    + "additional_criteria nvarchar(500) NULL, additional_criteria1 nvarchar(500) NULL, additional_criteria2 nvarchar(500) NULL, additional_criteria3 nvarchar(500) NULL, additional_criteria4 nvarchar(500) NULL, "
                    + " additional_criteria5 nvarchar(500) NULL, user_group_handle varchar(15), user_handles varchar(2048),group_handles varchar(2048),include_owner varchar(10),external_recipient varchar (200),description nvarchar(500), status varchar(25) NOT NULL,"
                    + "start_date datetime,end_date datetime,last_run_date datetime, policy_creator_handle varchar(50) NOT NULL, notification_exact_date datetime, next_run_date datetime, last_immediate_run_date datetime, email_option varchar(10))";
        }

        LifecycleManagerLogs.logger.debug("CREATE_TABLE_LIFE_CYCLE_MANAGER : "
                + createQuery);
        // The caller executes this text; the sequence, where needed, already exists by then.
        return createQuery;
    }

    /**
     * This is to get the query to get the details of the alerts from the dsLifecycleManager Table.
     */
    private String getQueryForSelectFromLifecycleManagerTable() {
        // All three variants return the same columns and keep only policies that are not disabled
        // and whose start date has been reached.
        String selectQuery = "";

        //if oracle is the database in use
        if (getDBType().equalsIgnoreCase("oracle")) {
            // Oracle needs dual for the scalar subquery; the comparison includes the time of day,
            // so a policy starting later today is not yet selected.
            selectQuery = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "
                    + " pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, "
                    + "pm.event_exact_date, pm.event_property_name, "
                    + " pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "
                    + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5,  pm.email_option, pm.user_handles, pm.group_handles, pm.include_owner, "
                    + " pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "
                    + " and pm.start_date <= (select current_timestamp from dual)";
        }
        //if postgres is the database in use
        else if (getDBType().equalsIgnoreCase("postgres")) {
            // PostgreSQL allows a SELECT with no FROM clause, so current_timestamp is read
            // directly; the time of day counts here as it does on Oracle.
            selectQuery = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "
                    + " pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, "
                    + "pm.event_exact_date, pm.event_property_name, "
                    + " pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "
                    + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5,  pm.email_option, pm.user_handles, pm.group_handles, pm.include_owner, "
                    + " pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "
                    + " and pm.start_date <= (select current_timestamp)";
        }
        //if ms sql server is the database in use
        else {
            //getting current date as string. 
            String currentDate = DateUtils.getTodaysDateInString("MM/dd/yyyy",
                    Locale.ENGLISH);

            // SQL Server compares whole days: DATEDIFF(Dd, start_date, today) is 0 for any start
            // earlier or later on the same day, so a policy starting later today is already
            // selected. Today is formatted as MM/dd/yyyy in English and inlined as a literal.
            selectQuery = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "
                    + " pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, "
                    + "pm.event_exact_date, pm.event_property_name, "
                    + " pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "
                    + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5, pm.email_option, pm.user_handles, pm.group_handles, pm.include_owner, "
                    + " pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "
                    + " and DATEDIFF(Dd,pm.start_date,'" + currentDate + "') >= 0";
        }

        LifecycleManagerLogs.logger.debug("GET_LIFE_CYCLE_MANAGER_DETAILS : "
                + selectQuery);
        // Built anew on each call, so the SQL Server variant always carries the current day.
        return selectQuery;
    }

    /**
     * Returns a one-parameter catalog query for the active database. The name is upper-cased for
     * Oracle's user_tables and lower-cased for PostgreSQL's pg_tables because each catalog stores
     * unquoted names in that case; SQL Server's INFORMATION_SCHEMA is matched with the name as
     * given.
     */
    protected static String checkIfTableExists() {
        String query = null;
        //The query looks the table up in the catalog,
        //so it also works for tables with no rows.

        //if oracle is the database in use
        if (getDBType().equalsIgnoreCase("oracle")) {
            query = "select table_name from user_tables where table_name=upper(?)";
        }
        //if postgres is the database in use
        else if (getDBType().equalsIgnoreCase("postgres")) {
            query = "SELECT tablename FROM pg_catalog.pg_tables WHERE tablename = lower(?)";
        }
        //if ms sql server is the database in use
        else {
            query = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES where table_name=?";
        }

        return query;
    }

    /**
     * This is the API that will check if the table exists and if not, will create it.
     */
    public boolean createTable() {
        // Returns true when dsLifecycleManager already exists or has just been created, false when
        // the create fails; the catch logs only a message, without the exception.
        boolean result = false;
        try {
            result = DBManager.getInstance().isTableExist("dsLifecycleManager");
            if (!result) {
                result = DBManager.getInstance().createLifeCycleManagerTable();
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createTable(): ");
            result = false;
        }
        return result;
    }

    /**
     * Executes raw SQL text with a plain Statement and returns the first column of the first row
     * as an int. Both an empty result and any failure yield 0, so callers cannot tell a real 0
     * from an error.
     */
    public int getInt(String sql) {
        Connection con = null;
        int rv = 0;
        try {
            con = GetConnections.getDataBaseConnection();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                rv = rs.getInt(1);
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            LifecycleManagerLogs.logger.error("Connection :" + con + "  sql :" + sql,
                    e);
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return rv;
    }

    /**
     * This creates the dsLifecycleManager table.
     */
    public boolean createLifeCycleManagerTable() {
        // On Oracle and PostgreSQL, building the DDL already creates the sequence before the table
        // statement runs here. Any failure, for example the table already existing, returns false
        // after logging.
        Connection con = null;
        PreparedStatement stamt = null;
        try {
            String createQuery = getQueryForCreateLifecycleManagerTable();

            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(createQuery);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createLifeCycleManagerTable(): ",
                    ex);
            return false;
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * This inserts records into dsLifecycleManager table.
     */
    public boolean insertOrUpdateAlertInfoInTable(int alertID, LifeCycleFormBean formBeanObj, HttpServletRequest req) {
        // alertID 0 inserts a new policy; any other value updates the row with that sno. Returns
        // true once executeUpdate completes, even if an update matched no row, and false on any
        // exception, with the error logged.
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = GetConnections.getDataBaseConnection();

            //This is to Insert the records
            if (alertID == 0) {
                // Building the insert text on Oracle or PostgreSQL also consumes a sequence value,
                // which becomes the new row's sno.
                pstmt = con.prepareStatement(getQueryForInsertIntoLifecycleManagerTable());
            }
            //This is to Update the records
            else {
                pstmt = con.prepareStatement(UPDATE_ALERT_DETAILS_QUERY);
            }

            // Parameters 1 to 37 are bound in the same positions for insert and update;
            // renumbering one setter requires changing both the UPDATE constant and all three
            // insert texts.
            pstmt.setString(1, formBeanObj.getNotificationSearchCriteria());
            pstmt.setString(2, formBeanObj.getPolicyTitle());
            pstmt.setString(3, formBeanObj.getEventNotificationBoth());
            pstmt.setString(4, formBeanObj.getEventSearchCriteria());
            pstmt.setString(5, formBeanObj.getCollectionHandle());
            pstmt.setString(6, formBeanObj.getSearchScope());
            pstmt.setString(7, formBeanObj.getSearchObject());
            pstmt.setInt(8, formBeanObj.getEventNoOfUnits());
            pstmt.setString(9, formBeanObj.getEventLookupUnit());

            //Getting the exact event date and converting into timestamp
            String format = DateUtils.getDateFormatFromLocaleForJava(Localized.getRequestLocale(req));
            Timestamp eventExactDate = DateUtils.convertStringToTimestamp(formBeanObj.getExactEventDate(),
                    format, Localized.getRequestLocale(req));
            pstmt.setTimestamp(10, eventExactDate);

            pstmt.setString(11, formBeanObj.getPropertyNameToBelookedForInEvent());
            pstmt.setInt(12, formBeanObj.getNotificationNoOfUnits());
            pstmt.setString(13, formBeanObj.getNotificationLookupUnit());
            pstmt.setString(14, formBeanObj.getPropertyNameToBelookedForInNotification());
            pstmt.setInt(15, formBeanObj.getMaxDays());
            pstmt.setString(16, formBeanObj.getPeriodicity());

            //Include Expired option is saved only for future date / future event date criteria,
            //otherwise false is saved
            if ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") && formBeanObj.getNotificationSearchCriteria().equalsIgnoreCase("future_date"))
                    || (formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.event") && formBeanObj.getEventSearchCriteria().equalsIgnoreCase("future_event_date"))) {
                pstmt.setString(17, formBeanObj.getIncludeExpired());
            } else {
                pstmt.setString(17, "false");
            }
            //If empty, the column is set to NULL
            if (formBeanObj.getUserHandle().length() > 0) {
                pstmt.setString(18, formBeanObj.getUserHandle());
            } else {
                pstmt.setNull(18, Types.VARCHAR);
            }
            pstmt.setString(19, formBeanObj.getIncludeOwner());
            //If empty, the column is set to NULL
            if (formBeanObj.getExternalRecipient().length() > 0) {
                pstmt.setString(20, formBeanObj.getExternalRecipient());
            } else {
                pstmt.setNull(20, Types.VARCHAR);
            }
            //If empty, the column is set to NULL
            if (formBeanObj.getDescription().length() > 0) {
                pstmt.setString(21, formBeanObj.getDescription());
            } else {
                pstmt.setNull(21, Types.VARCHAR);
            }
            // Status is stored as given; a value of 'lifeCycleManager.disabled' hides the policy
            // from getAllUnExpiredAlerts and from the title lookup.
            pstmt.setString(22, formBeanObj.getStatus());

            //Change the start and end date to SQL Timestamps
            Timestamp startDate = DateUtils.convertStringToTimestamp(formBeanObj.getsDate(),
                    format, Localized.getRequestLocale(req));

            Timestamp endDate = DateUtils.convertStringToTimestamp(formBeanObj.geteDate(),
                    format, Localized.getRequestLocale(req));
            // The current moment is the fallback start date and, for predefined policies, the
            // fallback end date.
            Timestamp currentDate = DateUtils.getTodaysDate();

            //The date values are to be saved only if the status is predefined
            if (formBeanObj.getStatus().equalsIgnoreCase("predefined")) {

                if (startDate != null) {
                    pstmt.setTimestamp(23, startDate);
                } else {
                    pstmt.setTimestamp(23, currentDate);
                }
                if (endDate != null) {
                    pstmt.setTimestamp(24, endDate);
                } else {
                    pstmt.setTimestamp(24, currentDate);
                }
            } else {
                pstmt.setTimestamp(23, currentDate);
                pstmt.setNull(24, Types.TIMESTAMP);
            }

            // Each of the six additional-criteria slots is stored as NULL when empty; a non-empty
            // value is expected to be "property::value", which parseAlertInfo splits at the first
            // "::".
            if (formBeanObj.getAdditionalCriteria().length() > 0) {
                pstmt.setString(25, formBeanObj.getAdditionalCriteria());
            } else {
                pstmt.setNull(25, Types.VARCHAR);
            }
            if (formBeanObj.getAdditionalCriteria1().length() > 0) {
                pstmt.setString(26, formBeanObj.getAdditionalCriteria1());
            } else {
                pstmt.setNull(26, Types.VARCHAR);
            }
            if (formBeanObj.getAdditionalCriteria2().length() > 0) {
                pstmt.setString(27, formBeanObj.getAdditionalCriteria2());
            } else {
                pstmt.setNull(27, Types.VARCHAR);
            }
            if (formBeanObj.getAdditionalCriteria3().length() > 0) {
                pstmt.setString(28, formBeanObj.getAdditionalCriteria3());
            } else {
                pstmt.setNull(28, Types.VARCHAR);
            }
            if (formBeanObj.getAdditionalCriteria4().length() > 0) {
                pstmt.setString(29, formBeanObj.getAdditionalCriteria4());
            } else {
                pstmt.setNull(29, Types.VARCHAR);
            }
            if (formBeanObj.getAdditionalCriteria5().length() > 0) {
                pstmt.setString(30, formBeanObj.getAdditionalCriteria5());
            } else {
                pstmt.setNull(30, Types.VARCHAR);
            }
            //Set the last run date as null for Insert/Update
            pstmt.setNull(31, Types.TIMESTAMP);
            //Policy creator handle
            pstmt.setString(32, formBeanObj.getPolicyCreatorHandle());

            //Getting the exact notification date and converting into timestamp
            Timestamp notificationExactDate = DateUtils.convertStringToTimestamp(formBeanObj.getExactNotificationDate(),
                    format, Localized.getRequestLocale(req));
            pstmt.setTimestamp(33, notificationExactDate);

            //null value for last immediate run date
            String dateFormat = GenericUtil.getDateTimeStringFormat("date_time_short_24",
                    Localized.getRequestLocale(req));
            // Every save also clears the last immediate (run-now) date.
            pstmt.setNull(34, Types.TIMESTAMP);

            // A blank next-run date is stored as NULL; otherwise it is parsed with the date-time
            // pattern built above.
            if (formBeanObj.getNextRunDate() != null
                    && !formBeanObj.getNextRunDate().equals("")) {
                Timestamp nextRunDateTS = DateUtils.convertStringToTimestamp(formBeanObj.getNextRunDate(),
                        dateFormat, Localized.getRequestLocale(req));
                pstmt.setTimestamp(35, nextRunDateTS);
            } else {
                pstmt.setNull(35, Types.TIMESTAMP);
            }

            if (formBeanObj.getGroupHandle().length() > 0) {
                pstmt.setString(36, formBeanObj.getGroupHandle());
            } else {
                pstmt.setNull(36, Types.VARCHAR);
            }

            // An empty e-mail option defaults to "html" rather than NULL.
            if (formBeanObj.getEmailOption().length() > 0) {
                pstmt.setString(37, formBeanObj.getEmailOption());
            } else {
                pstmt.setString(37, "html");
            }

            // Only the UPDATE text has a 38th placeholder; the inserts embed sno as a literal or
            // let SQL Server generate it.
            if (alertID != 0) {
                pstmt.setInt(38, alertID);
            }

            pstmt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in insertorUpdateAlertInfoInTable() : ",
                    ex);
            // The connection and statement are still closed by the finally block before this false
            // reaches the caller.
            return false;
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * This is to fetch the list of all unexpired policies
     */
    public List<LifeCycleFormBean> getAllUnExpiredAlerts(Locale locale) {
        // Returns every enabled policy whose start date has been reached; on any failure the list
        // holds the beans parsed before the error, possibly none.
        List<LifeCycleFormBean> listFormBeanObj = new ArrayList<LifeCycleFormBean>();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stored for parseAlertInfo, which falls back to this locale because no request is passed.
        currentLocale = locale;

        try {
            con = GetConnections.getDataBaseConnection();

            // Rebuilt on each call, since the SQL Server variant inlines today's date.
            String query = getQueryForSelectFromLifecycleManagerTable();
            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getAllUnExpiredAlerts: "
                    + query);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                // Each row becomes one bean; the null request makes dates format with the static
                // currentLocale.
                listFormBeanObj.add(parseAlertInfo(rs, null));
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getAllUnExpiredAlerts() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }
        return listFormBeanObj;
    }

    /**
     * This is to return the detals of the policy depending on the policy title passed
     */
    public List<LifeCycleFormBean> getPolicyDetailsWithPolicyTitle(String policyTitle, Locale locale) {
        LifecycleManagerLogs.logger.debug("===== In getPolicyDetailsWithPolicyTitle() =====");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Recorded so parseAlertInfo can format the next run date without a request.
        currentLocale = locale;
        List<LifeCycleFormBean> listFormBeanObj = new ArrayList<LifeCycleFormBean>();

        try {
            con = GetConnections.getDataBaseConnection();
            String query = GET_LIFE_CYCLE_MANAGER_DETAILS_FOR_A_POLICY;

            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getAlertDetails: "
                    + query);
            // The title is matched case-insensitively and disabled policies are skipped by the
            // query itself.
            pstmt.setString(1, policyTitle);
            rs = pstmt.executeQuery();

            // Only the first matching row is parsed, so the list holds at most one bean and is
            // empty when nothing matches or on error.
            if (rs.next()) {
                listFormBeanObj.add(parseAlertInfo(rs, null));
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getPolicyDetailsWithPolicyTitle() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }
        return listFormBeanObj;
    }

    /**
     * This is to get the details of the alerts from the dsLifecycleManager Table depending on the Alert ID passed
     */
    public LifeCycleFormBean getAlertDetails(int alertId, HttpServletRequest request) {
        LifecycleManagerLogs.logger.debug("===== In getAlertDetails() =====");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays null when no row has this sno or the query fails, so callers must check for null.
        LifeCycleFormBean formBeanObj = null;

        try {
            con = GetConnections.getDataBaseConnection();
            String query = GET_ALERT_DETAILS_QUERY;

            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getAlertDetails: "
                    + query);
            pstmt.setInt(1, alertId);

            rs = pstmt.executeQuery();

            if (rs.next()) {
                // Passing the request makes dates format in the request's locale instead of
                // currentLocale.
                formBeanObj = parseAlertInfo(rs, request);
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getAlertDetails() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }
        return formBeanObj;
    }

    /**
     * Copies one result-set row into a new bean. Any exception inside is logged and the bean is
     * returned with only the setters reached before the failure applied; nothing is thrown to the
     * caller.
     */
    private static LifeCycleFormBean parseAlertInfo(ResultSet rs, HttpServletRequest request) throws SQLException {
        LifeCycleFormBean formBeanObj = new LifeCycleFormBean();
        try {
            // Columns are read by name, so the query's column order does not matter, only that
            // each named column is present.
            int alertId = rs.getInt("sno");

            // Every string column goes through the same null-to-empty rule, so the bean never
            // receives null for these fields.
            String searchCriteria = (rs.getString("notification_search_criteria") != null) ? rs.getString("notification_search_criteria")
                    : "";
            String eventTriggerCritera = (rs.getString("event_search_criteria") != null) ? rs.getString("event_search_criteria")
                    : "";
            String alertTitle = (rs.getString("policy_title") != null) ? rs.getString("policy_title")
                    : "";
            String eventNotificationBoth = (rs.getString("event_alert_both") != null) ? rs.getString("event_alert_both")
                    : "";
            String collectionHandle = (rs.getString("collection_handle") != null) ? rs.getString("collection_handle")
                    : "";
            String searchScope = (rs.getString("search_scope") != null) ? rs.getString("search_scope")
                    : "";
            String searchObject = (rs.getString("search_object") != null) ? rs.getString("search_object")
                    : "";
            // getInt returns 0 for SQL NULL, so an empty unit count reads back as 0.
            int notificationNoOfUnits = rs.getInt("notification_no_of_units");
            String notificationLookupUnit = (rs.getString("notification_lookup_unit") != null) ? rs.getString("notification_lookup_unit")
                    : "";
            String notificationPropertyName = (rs.getString("notification_property_name") != null) ? rs.getString("notification_property_name")
                    : "";
            int eventNoOfUnits = rs.getInt("event_no_of_units");
            String eventLookupUnit = (rs.getString("event_lookup_unit") != null) ? rs.getString("event_lookup_unit")
                    : "";
            String eventPropertyName = (rs.getString("event_property_name") != null) ? rs.getString("event_property_name")
                    : "";
            int maxDays = rs.getInt("max_days");
            String periodicity = (rs.getString("periodicity") != null) ? rs.getString("periodicity")
                    : "";
            String additionalCriteria = (rs.getString("additional_criteria") != null) ? rs.getString("additional_criteria")
                    : "";
            String additionalCriteria1 = (rs.getString("additional_criteria1") != null) ? rs.getString("additional_criteria1")
                    : "";
            String additionalCriteria2 = (rs.getString("additional_criteria2") != null) ? rs.getString("additional_criteria2")
                    : "";
            String additionalCriteria3 = (rs.getString("additional_criteria3") != null) ? rs.getString("additional_criteria3")
                    : "";
            String additionalCriteria4 = (rs.getString("additional_criteria4") != null) ? rs.getString("additional_criteria4")
                    : "";
            String additionalCriteria5 = (rs.getString("additional_criteria5") != null) ? rs.getString("additional_criteria5")
                    : "";
            String emailOption = (rs.getString("email_option") != null) ? rs.getString("email_option")
                    : "";
            String includeExpired = (rs.getString("include_expired") != null) ? rs.getString("include_expired")
                    : "";
            String userHandles = (rs.getString("user_handles") != null) ? rs.getString("user_handles")
                    : "";
            String groupHandles = (rs.getString("group_handles") != null) ? rs.getString("group_handles")
                    : "";
            String includeOwner = (rs.getString("include_owner") != null) ? rs.getString("include_owner")
                    : "";
            String externalRecipient = (rs.getString("external_recipient") != null) ? rs.getString("external_recipient")
                    : "";
            String description = (rs.getString("description") != null) ? rs.getString("description")
                    : "";
            String status = (rs.getString("status") != null) ? rs.getString("status")
                    : "";
            String policyCreatorHandle = (rs.getString("policy_creator_handle") != null) ? rs.getString("policy_creator_handle") : "";
            // These columns are read with getDate, as java.sql.Date, while next_run_date is read
            // with getTimestamp so its time of day survives for formatting.
            Date startDateObj = rs.getDate("start_date");
            Date endDateObj = rs.getDate("end_date");
            Date lastRunDateObj = rs.getDate("last_run_date");
            Timestamp nextRunDateObj = rs.getTimestamp("next_run_date");
            Date eventExactDateObj = rs.getDate("event_exact_date");
            Date notificationExactDateObj = rs.getDate("notification_exact_date");

            // Each date is turned into text through DateUtils using the request, which is null
            // when called from the listing methods.
            String stDate = DateUtils.getStringFromDate(startDateObj, request);
            String eDate = DateUtils.getStringFromDate(endDateObj, request);
            String lastRunDate = DateUtils.getStringFromDate(lastRunDateObj,
                    request);
            String exactEventDate = DateUtils.getStringFromDate(eventExactDateObj,
                    request);
            String exactNotificationDate = DateUtils.getStringFromDate(notificationExactDateObj,
                    request);

            String nextRunDate = "";

            String dateFormat = "";
            DateFormat to;
            // A null request means the call came from a listing method, so the locale that method
            // stored in currentLocale is used for the long date-time pattern.
            if(request == null) {
                dateFormat = DateUtils.getDateFormatFromLocaleForJava("date_time_long3",
                    currentLocale);
                to = new SimpleDateFormat(dateFormat,currentLocale);
            } else {
                // With a request, the pattern and the formatter both use the request's locale.
                dateFormat = DateUtils.getDateFormatFromLocaleForJava("date_time_long3",
                    Localized.getRequestLocale(request));
                to = new SimpleDateFormat(dateFormat,Localized.getRequestLocale(request));
            }

            // A non-null timestamp is copied into a java.util.Date and formatted with the chosen
            // pattern; a null leaves nextRunDate as "".
            if (nextRunDateObj != null && !nextRunDateObj.equals("")) {
                Date nextRunDateTemp = new Date(nextRunDateObj.getTime());
                nextRunDate = to.format(nextRunDateTemp);
            }

            // Both parts of every slot stay null unless the stored text contains "::".
            String additionalCriteriaProp = null;
            String additionalCriteriaPropValue = null;
            String additionalCriteriaProp1 = null;
            String additionalCriteriaPropValue1 = null;
            String additionalCriteriaProp2 = null;
            String additionalCriteriaPropValue2 = null;
            String additionalCriteriaProp3 = null;
            String additionalCriteriaPropValue3 = null;
            String additionalCriteriaProp4 = null;
            String additionalCriteriaPropValue4 = null;
            String additionalCriteriaProp5 = null;
            String additionalCriteriaPropValue5 = null;

            // The split happens at the first "::": "title::report" gives property "title" and
            // value "report", while "a::b::c" gives "a" and "b::c". Text without "::", including
            // the empty string stored for NULL, leaves both parts null.
            if (additionalCriteria.indexOf("::") != -1) {
                additionalCriteriaProp = additionalCriteria.substring(0,
                        additionalCriteria.indexOf("::"));
                additionalCriteriaPropValue = additionalCriteria.substring(additionalCriteria.indexOf("::")
                        + 2, additionalCriteria.length());
            }

            if (additionalCriteria1.indexOf("::") != -1) {
                additionalCriteriaProp1 = additionalCriteria1.substring(0,
                        additionalCriteria1.indexOf("::"));
                additionalCriteriaPropValue1 = additionalCriteria1.substring(additionalCriteria1.indexOf("::")
                        + 2, additionalCriteria1.length());
            }

            if (additionalCriteria2.indexOf("::") != -1) {
                additionalCriteriaProp2 = additionalCriteria2.substring(0,
                        additionalCriteria2.indexOf("::"));
                additionalCriteriaPropValue2 = additionalCriteria2.substring(additionalCriteria2.indexOf("::")
                        + 2, additionalCriteria2.length());
            }

            if (additionalCriteria3.indexOf("::") != -1) {
                additionalCriteriaProp3 = additionalCriteria3.substring(0,
                        additionalCriteria3.indexOf("::"));
                additionalCriteriaPropValue3 = additionalCriteria3.substring(additionalCriteria3.indexOf("::")
                        + 2, additionalCriteria3.length());
            }

            if (additionalCriteria4.indexOf("::") != -1) {
                additionalCriteriaProp4 = additionalCriteria4.substring(0,
                        additionalCriteria4.indexOf("::"));
                additionalCriteriaPropValue4 = additionalCriteria4.substring(additionalCriteria4.indexOf("::")
                        + 2, additionalCriteria4.length());
            }

            if (additionalCriteria5.indexOf("::") != -1) {
                additionalCriteriaProp5 = additionalCriteria5.substring(0,
                        additionalCriteria5.indexOf("::"));
                additionalCriteriaPropValue5 = additionalCriteria5.substring(additionalCriteria5.indexOf("::")
                        + 2, additionalCriteria5.length());
            }

            LifecycleManagerLogs.logger.debug("notificationPropertyName in PolicyListing page is : "
                    + notificationPropertyName);

            LifecycleManagerLogs.logger.debug("eventPropertyName in PolicyListing page is : "
                    + eventPropertyName);

            // Both the formatted date strings and the raw Date objects are set, so callers can
            // display or compare them.
            formBeanObj.setAlertId(alertId);
            formBeanObj.setNotificationSearchCriteria(searchCriteria);
            formBeanObj.setPolicyTitle(alertTitle);
            formBeanObj.setCollectionHandle(collectionHandle);
            formBeanObj.setSearchScope(searchScope);
            formBeanObj.setSearchObject(searchObject);
            formBeanObj.setNotificationNoOfUnits(notificationNoOfUnits);
            formBeanObj.setNotificationLookupUnit(notificationLookupUnit);
            formBeanObj.setPropertyNameToBelookedForInNotification(notificationPropertyName);
            formBeanObj.setMaxDays(maxDays);
            formBeanObj.setPeriodicity(periodicity);
            formBeanObj.setIncludeExpired(includeExpired);
            formBeanObj.setUserHandle(userHandles);
            formBeanObj.setGroupHandle(groupHandles);
            formBeanObj.setIncludeOwner(includeOwner);
            formBeanObj.setExternalRecipient(externalRecipient);
            formBeanObj.setDescription(description);
            formBeanObj.setStatus(status);
            formBeanObj.setsDate(stDate);
            formBeanObj.seteDate(eDate);
            formBeanObj.setLastRunDate(lastRunDate);
            formBeanObj.setNextRunDate(nextRunDate);
            formBeanObj.setAdditionalCriteriaProp(additionalCriteriaProp);
            formBeanObj.setAdditionalCriteriaPropValue(additionalCriteriaPropValue);
            formBeanObj.setAdditionalCriteriaProp1(additionalCriteriaProp1);
            formBeanObj.setAdditionalCriteriaPropValue1(additionalCriteriaPropValue1);
            formBeanObj.setAdditionalCriteriaProp2(additionalCriteriaProp2);
            formBeanObj.setAdditionalCriteriaPropValue2(additionalCriteriaPropValue2);
            formBeanObj.setAdditionalCriteriaProp3(additionalCriteriaProp3);
            formBeanObj.setAdditionalCriteriaPropValue3(additionalCriteriaPropValue3);
            formBeanObj.setAdditionalCriteriaProp4(additionalCriteriaProp4);
            formBeanObj.setAdditionalCriteriaPropValue4(additionalCriteriaPropValue4);
            formBeanObj.setAdditionalCriteriaProp5(additionalCriteriaProp5);
            formBeanObj.setAdditionalCriteriaPropValue5(additionalCriteriaPropValue5);
            formBeanObj.setEmailOption(emailOption);
            formBeanObj.setStartDateObj(startDateObj);
            formBeanObj.setEndDateObj(endDateObj);
            formBeanObj.setLastRunDateObj(lastRunDateObj);
            formBeanObj.setEventLookupUnit(eventLookupUnit);
            formBeanObj.setEventNoOfUnits(eventNoOfUnits);
            formBeanObj.setEventNotificationBoth(eventNotificationBoth);
            formBeanObj.setEventSearchCriteria(eventTriggerCritera);
            formBeanObj.setExactEventDate(exactEventDate);
            formBeanObj.setPropertyNameToBelookedForInEvent(eventPropertyName);
            formBeanObj.setExactNotificationDate(exactNotificationDate);
            formBeanObj.setPolicyCreatorHandle(policyCreatorHandle);
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in DBManager in parseAlertInfo(): ",
                    ex);

        }
        return formBeanObj;
    }

    /**
     * This deletes the records from the dsLifecycleManager Table depending on the Alert ID passed
     */
    public void deleteAlert(int alertId) {
        // Deleting an sno that does not exist affects no row and is not reported; failures are
        // only logged.
        Connection con = null;
        PreparedStatement delstmt = null;

        try {
            con = GetConnections.getDataBaseConnection();
            delstmt = con.prepareStatement(DELETE_ALERT_QUERY);
            delstmt.setInt(1, alertId);
            delstmt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in deleteAlert(): ", ex);
        } finally {
            try {
                if (delstmt != null) {
                    delstmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.debug("Exception : ", ex);
            }
        }

    }

    /**
     * This updates the last run date in the dsLifecycleManager Table depending on the Alert ID passed
     */
    public String updateTableForLastRunDate(LifeCycleFormBean formBeanObj, String policyTitle) {
        // A non-empty policyTitle marks a run-now execution, which stamps last_immediate_run_date
        // only; otherwise the scheduled run stamps last_run_date and then advances next_run_date.
        // Returns "" on success or the exception message on failure.
        Connection con = null;
        PreparedStatement stamt = null;
        String statusMsg = "";
        try {
            String updquery = "";
            // policyTitle is used only to choose the column; the row is chosen by the bean's alert
            // id appended to the text.
            if (policyTitle != null && !policyTitle.equals("")) {
                updquery = UPDATE_LIFE_CYCLE_MANAGER_TABLE_FOR_RUN_NOW
                        + formBeanObj.getAlertId();
            } else {
                updquery = UPDATE_LIFE_CYCLE_MANAGER_TABLE
                        + formBeanObj.getAlertId();
            }
            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(updquery);
            // The run timestamp is taken at the moment of the update, not from the bean.
            stamt.setTimestamp(1, DateUtils.getTodaysDate());
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception: ", ex);
            statusMsg = ex.getMessage();
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.debug("Exception in updateTableForLastRunDate(): ",
                        ex);
            }
        }
        // The reference comparison is true only while statusMsg still holds the initial ""
        // literal, which is the case when no exception was caught; only then, and only for a
        // scheduled run, is the next run date advanced.
        if (statusMsg == "" && (policyTitle == null || policyTitle.equals(""))) {
            statusMsg = updateTableForNextRunDate(formBeanObj);
        }
        return statusMsg;
    }

    /**
     * This updates the next run date in the dsLifecycleManager Table depending on the Alert ID passed
     */
    public String updateTableForNextRunDate(LifeCycleFormBean formBeanObj) {
        // Computes the next run from now: daily adds a day, weekly a week, monthly a month through
        // DateUtils. Any other periodicity leaves nextRunDateTS null, and that null is what gets
        // bound for next_run_date.
        Connection con = null;
        PreparedStatement stamt = null;
        String statusMsg = "";
        Timestamp nextRunDateTS = null;
        Date lastRunDate = DateUtils.getTodaysDate();
        // equalsIgnoreCase requires a non-null periodicity; a null here throws before any
        // connection is opened.
        if (formBeanObj.getPeriodicity().equalsIgnoreCase("daily")) {
            Date dailyDate = DateUtils.getTomorrowsDate(lastRunDate);
            nextRunDateTS = new Timestamp(dailyDate.getTime());
        } else if (formBeanObj.getPeriodicity().equalsIgnoreCase("weekly")) {
            Date weeklyRunDate = DateUtils.getDateAfterAWeek(lastRunDate);
            nextRunDateTS = new Timestamp(weeklyRunDate.getTime());
        } else if (formBeanObj.getPeriodicity().equalsIgnoreCase("monthly")) {
            Date monthlyRunDate = DateUtils.getDateAfterAMonth(lastRunDate);
            nextRunDateTS = new Timestamp(monthlyRunDate.getTime());
        }

        try {
            String updquery = UPDATE_LIFE_CYCLE_MANAGER_QUERY_TABLE
                    + formBeanObj.getAlertId();
            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(updquery);
            stamt.setTimestamp(1, nextRunDateTS);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception: ", ex);
            // The exception message becomes the return value, so "" means success.
            statusMsg = ex.getMessage();
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.debug("Exception in updateTableForNextRunDate(): ",
                        ex);
            }
        }
        return statusMsg;
    }

    /**
     * This updates the next run date in the dsLifecycleManager Table depending on the Alert ID passed
     */
    public Date updateTableForNextRunDate(LifeCycleFormBean formBeanObj, Date date) {
        // Same advance as the single-argument version, but starting from the given date and
        // returning the new date, so a caller can advance repeatedly. With periodicity "weekly"
        // the result is one week after the argument; with an unrecognized periodicity the argument
        // itself is returned while a null timestamp is written.
        Connection con = null;
        PreparedStatement stamt = null;
        Date nextRunDate;
        Timestamp nextRunDateTS = null;
        nextRunDate = date;
        if (formBeanObj.getPeriodicity().equalsIgnoreCase("daily")) {
            Date dailyDate = DateUtils.getTomorrowsDate(date);
            nextRunDateTS = new Timestamp(dailyDate.getTime());
            nextRunDate = dailyDate;
        } else if (formBeanObj.getPeriodicity().equalsIgnoreCase("weekly")) {
            Date weeklyRunDate = DateUtils.getDateAfterAWeek(date);
            nextRunDateTS = new Timestamp(weeklyRunDate.getTime());
            nextRunDate = weeklyRunDate;
        } else if (formBeanObj.getPeriodicity().equalsIgnoreCase("monthly")) {
            Date monthlyRunDate = DateUtils.getDateAfterAMonth(date);
            nextRunDateTS = new Timestamp(monthlyRunDate.getTime());
            nextRunDate = monthlyRunDate;
        }

        // The database update can fail without affecting the returned date; the failure is only
        // logged.
        try {
            String updquery = UPDATE_LIFE_CYCLE_MANAGER_QUERY_TABLE
                    + formBeanObj.getAlertId();
            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(updquery);
            stamt.setTimestamp(1, nextRunDateTS);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in Date updateTableForNextRunDate(): ", ex);
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.debug("Exception in Date updateTableForNextRunDate() finally: ",
                        ex);
            }
        }
        return nextRunDate;
    }

    /**
     * This is to check if the title of the policy already exists
     */
    public String getPolicyTitleExist(String policyTitle, String policyId) {
        LifecycleManagerLogs.logger.debug("===== In getPolicyTitleExist() =====");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Returns the clashing stored title, or "" when the title is free or the query fails.
        String policyTitle1 = "";

        try {
            con = GetConnections.getDataBaseConnection();
            String query = CHECK_NEW_POLICY_TITLE;
            // policyId "0" means a new policy; any other value must parse as an int, and a
            // non-numeric one throws NumberFormatException, which is caught and leaves the result
            // "".
            if (!policyId.equals("0")) {
                query = CHECK_POLICY_TITLE_FOR_EDIT;
            }
            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getPolicyTitleExist: "
                    + query);
            pstmt.setString(1, policyTitle);
            if (!policyId.equals("0")) {
                pstmt.setInt(2, Integer.parseInt(policyId));
            }

            rs = pstmt.executeQuery();

            // One matching row is enough to report a clash.
            if (rs.next()) {
                policyTitle1 = rs.getString("policy_title");
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getPolicyTitleExist() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }

        return policyTitle1;
    }

    /**
     * Runs the title check for a new policy named "Test New 3" and discards the result;
     * System.exit ends the JVM straight away.
     */
    public static void main(String[] args) {
        DBManager.getInstance().getPolicyTitleExist("Test New 3",
                "0");
        System.exit(0);
    }

    /**
     * Check to see if a given table exists in the current database.
     */
    public boolean isTableExist(String tableName) {
        // The name is bound into the catalog query from checkIfTableExists, which adjusts its case
        // per database.
        Connection con = null;
        PreparedStatement pstmt = null;
        String sql = null;
        ResultSet rs = null;
        boolean retVal = false;

        try {
            sql = checkIfTableExists();
            con = GetConnections.getDataBaseConnection();
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, tableName);
            rs = pstmt.executeQuery();
            // The returned name is compared with equalsIgnoreCase because Oracle and PostgreSQL
            // report it in upper or lower case; the early return still runs the finally block, so
            // resources are closed.
            if (rs.next()) {
                if (rs.getString(1).equalsIgnoreCase(tableName)) {
                    LifecycleManagerLogs.logger.debug("Returning true from table: "
                            + tableName + " exists");
                    return true;
                }
            }
            LifecycleManagerLogs.logger.debug("Returning false from table:  "
                    + tableName + " exists");
            // Only the early return yields true; a missing table or any exception leaves this
            // false, so a failed lookup looks like a missing table.
            retVal = false;
        } catch (Exception e) {
            LifecycleManagerLogs.logger.error("Exception in isTableExist() for table name : "
                    + tableName, e);
        } finally {
            closePreStatementAndResultSet(rs, pstmt);
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    /**
     * This API will close Result set and prepared statement connections.
     */
    public static void closePreStatementAndResultSet(ResultSet rs, PreparedStatement pstmt) {
        // Closes the result set before its statement; either argument may be null, and close
        // failures are ignored. The insert loops call it with a null result set to release the
        // statement from the previous row.
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This is to get the create query for dsLCM_NextID_table Table.
     */
    private String getQueryForCreateLCMNextIDTable() {

        // The NextID table holds a single row keyed by class_name. SQL Server numbers it with
        // IDENTITY; Oracle and PostgreSQL get a plain primary key with no sequence, because the
        // only insert writes sno 1 as a literal.
        String createNextIDQuery = "";

        //if ms sql server is the database in use
        if ((!getDBType().equalsIgnoreCase("oracle")
                && !getDBType().equalsIgnoreCase("postgres"))) {
            createNextIDQuery = "CREATE TABLE dsLCM_NextID_table(sno int NOT NULL IDENTITY (1, 1), next_handle varchar(50) NOT NULL, class_name varchar(100))";

        } else {
            //if oracle or postgres is the database in use
            createNextIDQuery = "CREATE TABLE dsLCM_NextID_table(sno int NOT NULL, next_handle varchar(50) NOT NULL, class_name varchar(100), PRIMARY KEY(sno))";
        }

        LifecycleManagerLogs.logger.debug("CREATE_TABLE_LIFE_CYCLE_MANAGER : "
                + createNextIDQuery);
        return createNextIDQuery;
    }

    /**
     * This creates the dsLCM_NextID_table table.
     */
    public boolean createNextIDLifeCycleManagerTable() {
        // Returns false when the DDL fails, for example because the table already exists;
        // getLCMNextID calls it only after isTableExist reports the table missing.
        Connection con = null;
        PreparedStatement stamt = null;
        try {
            String createQuery = getQueryForCreateLCMNextIDTable();
            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(createQuery);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createNextIDLifeCycleManagerTable(): ",
                    ex);
            return false;
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * This is to get the insert query for dsLCM_NextID_table Table.
     */
    private String getQueryForInsertIntoLCMNextIDTable(int sno) {
        // Both variants take next_handle first and class_name second, so the caller binds the same
        // two values whichever is chosen. On Oracle and PostgreSQL the insert fixes sno at 1, so a
        // second insert would break the primary key.
        String query = "";
        //To insert the initial value if sno = 0
        if (sno == 0) {
            //if oracle and postgres is the database in use, we have set the sno to be the primary key
            if (getDBType().equalsIgnoreCase("oracle")
                    || getDBType().equalsIgnoreCase("postgres")) {
                query = "insert into dsLCM_NextID_table (sno, next_handle, class_name) values(1,?,?)";
            } //If not...it is MS SQL and we have given identity, so it gets incremented automatically
            else {
                query = "insert into dsLCM_NextID_table (next_handle, class_name) values(?,?)";
            }
        } //To update the latest value otherwise
        else {
            query = "update dsLCM_NextID_table set next_handle=?  where class_name=?";
        }
        LifecycleManagerLogs.logger.debug("INSERT or UPDATE INTO_LCM_NextID : "
                + query);
        return query;
    }

    /**
     * This insert records into dsLCM_NextID_table table.
     * A record is inserted when sno is 0, otherwise the existing record is updated.
     * @param sno
     * @param versionNumber
     * @return boolean value
     */
    public boolean insertOrUpdateVersionNumberInNextIDTable(int sno, String versionNumber) {
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = GetConnections.getDataBaseConnection();
            // Only whether sno is zero matters: any non-zero value, negative included, selects the
            // update by class_name.
            if (sno == 0) {
                pstmt = con.prepareStatement(getQueryForInsertIntoLCMNextIDTable(0));
            } else {
                pstmt = con.prepareStatement(getQueryForInsertIntoLCMNextIDTable(1));
            }
            pstmt.setString(1, versionNumber);
            // The class_name key "db version" is the same one getVersionNumberFromNextIDTable
            // reads.
            pstmt.setString(2, "db version");

            pstmt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in insertOrUpdateVersionNumberInNextIDTable() : ",
                    ex);
            return false;
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * This is to get the current version number of the Lifecycle Manger
     * @return String
     */
    public String getVersionNumberFromNextIDTable() {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays "" when the "db version" row is missing or the query fails.
        String versionNumber = "";

        try {
            con = GetConnections.getDataBaseConnection();
            String query = GET_LCMNextID_QUERY;
            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getVersionNumberFromNextIDTable: "
                    + query);
            pstmt.setString(1, "db version");
            rs = pstmt.executeQuery();

            if (rs.next()) {
                versionNumber = rs.getString("next_handle");
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getVersionNumberFromNextIDTable() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }

        return versionNumber;
    }

    /**
     * This checks if the table dsLCM_NextID_table exists. If not it creates the table 
     * and inserts the version number also. This version number will be 1.0.
     * If the table exists, the stored version number is returned.
     * @return versionNumber
     */
    public String getLCMNextID() {
        // On first use the table is missing, so it is created, "1.0" is stored, and "1.0" is
        // returned; later calls return the stored string. If creating the table fails, "1.0" is
        // still returned but nothing is stored, and an existing table without the row yields "".
        String versionNumber = "1.0";
        try {
            boolean result = false;
            result = isTableExist("dsLCM_NextID_table");
            if (!result) {
                result = createNextIDLifeCycleManagerTable();
                if (result) {
                    insertOrUpdateVersionNumberInNextIDTable(0, versionNumber);
                }
            } else {
                versionNumber = getVersionNumberFromNextIDTable();
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getLCMNextID(): ");
        }
        return versionNumber;
    }

    /**
     * This is the API that will check if the dsLCM_Search_Results exists.
     * If it does not exist, will create it.
     */
    public boolean createSearchResultsTable() {
        // Returns true if the search-results table existed or was created.
        boolean result = false;
        try {
            result = DBManager.getInstance().isTableExist("dsLCM_Search_Results");
            if (!result) {
                result = DBManager.getInstance().createLCMSearchResultsTable();
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createSearchResultTable(): ");
            result = false;
        }
        return result;
    }

    /**
     * This creates the dsLCM_Search_Results table.
     */
    private boolean createLCMSearchResultsTable() {
        // On Oracle and PostgreSQL, building the DDL also creates dsLCM_Search_Results_seq before
        // the table statement runs.
        Connection con = null;
        PreparedStatement stamt = null;
        try {
            String createQuery = getQueryForCreateSearchResultsTable();

            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(createQuery);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createLCMSearchResultsTable(): ",
                    ex);
            return false;
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * This is to get the create query for dsLCM_Search_Results Table.
     */
    private String getQueryForCreateSearchResultsTable() {

        // The database type is read once and reused for every branch.
        String createQuery = "";
        String dbType = getDBType();

        //if oracle is the database in use
        if (dbType.equalsIgnoreCase("oracle")) {
            //To create the sequence for Oracle
            Connection con = null;
            PreparedStatement stamt = null;
            try {
                // The sequence is created first because each insert into this table draws its sno
                // from it.
                createQuery = "CREATE SEQUENCE dsLCM_Search_Results_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                // A failed sequence creation is only logged; the table DDL is still returned.
                LifecycleManagerLogs.logger.error("Exception in createSearchResultsTable sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLCM_Search_Results table
            createQuery = "CREATE TABLE dsLCM_Search_Results(sno int NOT NULL, object_handle varchar(100) NOT NULL, object_title varchar(256) NOT NULL, PRIMARY KEY(sno))";
        } //if Postgres is the database in use
        else if (dbType.equalsIgnoreCase("postgres")) {
            //To create the sequence for Postgres
            Connection con = null;
            PreparedStatement stamt = null;
            try {
                createQuery = "CREATE SEQUENCE dsLCM_Search_Results_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 ";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.error("Exception in createSearchResultsTable sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLCM_Search_Results table
            createQuery = "CREATE TABLE dsLCM_Search_Results(sno int NOT NULL, object_handle varchar(100) NOT NULL, object_title varchar(256) NOT NULL, PRIMARY KEY(sno))";
        } //if MS SQL is the database in use
        else {
            //creating the table of MS SQL table
            //To support Japanese, the object_title column has been changed to nvarchar datatype
            createQuery = "CREATE TABLE dsLCM_Search_Results(sno int NOT NULL IDENTITY (1, 1), object_handle varchar(100) NOT NULL, object_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL)";
        }

        LifecycleManagerLogs.logger.debug("CREATE_TABLE_LCM_SEARCH_RESULTS : "
                + createQuery);
        return createQuery;
    }

    /**
     * This is to get the insert query for dsLCM_Search_Results Table.
     */
    private String getQueryForInsertIntoSearchResultsTable(String dbType) {
        // On Oracle and PostgreSQL every call consumes one sequence value and embeds it, so each
        // built statement is good for exactly one row; the insert loop builds a new one per
        // object.
        String insertQuery = "";
        int id = 0;

        //if oracle is the database in use
        if (dbType.equalsIgnoreCase("oracle")) {
            id = DBOracleOrPostgresQuery.getSeqIDFromDual("dsLCM_Search_Results");
            LifecycleManagerLogs.logger.debug("Sequence Id from dsLCM_Search_Results_seq is "
                    + id);
            insertQuery = "insert into dsLCM_Search_Results (object_handle,object_title,sno) values(?,?," + id
                    + ")";
        } //if postgres is the database in use
        else if (dbType.equalsIgnoreCase("postgres")) {
            id = DBOracleOrPostgresQuery.getNextSeqID("dsLCM_Search_Results");
            LifecycleManagerLogs.logger.debug("Sequence Id from dsLCM_Search_Results_seq is "
                    + id);
            insertQuery = "insert into dsLCM_Search_Results (object_handle,object_title,sno) values(?,?," + id
                    + ")";
        } //if ms sql is the database in use
        else {
            // SQL Server generates sno through IDENTITY, so this text has no embedded id and could
            // be reused, though the loop rebuilds it anyway.
            insertQuery = "insert into dsLCM_Search_Results (object_handle, object_title) values(?,?)";
        }

        LifecycleManagerLogs.logger.debug("INSERT_INTO_SEARCH_RESULTS_TABLE : "
                + insertQuery);
        return insertQuery;
    }

    /**
     * This inserts records into dsLCM_Search_Results table.
     */
    public boolean insertAllRecordsIntoSearchResultsTable(DSResultIterator iterator) {
        // Drains the iterator, writing one row per object with its handle and upper-cased title.
        // Objects that raise DSAuthorizationException are skipped; any other exception stops the
        // loop and returns false, leaving rows already written in place.
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = GetConnections.getDataBaseConnection();
            String dbType = getDBType();

            while (iterator.hasNext()) {
                try {
                    // Rebuilt per object because the Oracle and PostgreSQL text embeds a fresh sno
                    // for this row.
                    String insertQuery = getQueryForInsertIntoSearchResultsTable(dbType);
                    // Releases the statement from the previous row before a new one is prepared;
                    // on the first pass pstmt is null and nothing happens.
                    closePreStatementAndResultSet(null, pstmt);
                    pstmt = con.prepareStatement(insertQuery);
                    DSObject dsobject = iterator.nextObject().getObject();

                    String handleToSaveInDB = dsobject.getHandle().toString();

                    //The title is saved in uppercase
                    String titleToSaveInDB = dsobject.getTitle().trim().toUpperCase();

                    LifecycleManagerLogs.logger.debug("Handle to Save in DB: "
                            + handleToSaveInDB);
                    pstmt.setString(1, handleToSaveInDB);
                    pstmt.setString(2, titleToSaveInDB);

                    pstmt.executeUpdate();
                } catch (DSAuthorizationException e) {
                    LifecycleManagerLogs.logger.debug("Authorization exception in insertIntoSearchResultsTable() : ",
                            e);
                }
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in insertIntoSearchResultsTable() : ",
                    ex);
            return false;
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * This is to fetch the list of all the results
     */
    public List<String> getAllSearchResults() {
        // Returns handles ordered by upper-cased title; on error, the handles read so far.
        List<String> listSearchResults = new ArrayList<String>();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            con = GetConnections.getDataBaseConnection();

            String query = GET_SEARCH_RESULTS_QUERY;
            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getAllSearchResults: "
                    + query);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                listSearchResults.add(rs.getString("object_handle"));
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getAllSearchResults() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }
        return listSearchResults;
    }

    /**
     * This deletes the records from the dsLCM_Search_Results table
     */
    public void deleteSearchResults() {
        // Empties the whole table for every policy, so results written by another run are removed
        // as well.
        Connection con = null;
        PreparedStatement delstmt = null;

        try {
            con = GetConnections.getDataBaseConnection();
            delstmt = con.prepareStatement(DELETE_SEARCH_RESULTS_QUERY);
            delstmt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in deleteSearchResults(): ",
                    ex);
        } finally {
            try {
                if (delstmt != null) {
                    delstmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.error("Exception : ", ex);
            }
        }
    }

    /**
     * This will form the insert query for PreviewResults and RunNowResults
     */
    private String getInsertQueryForPreviewOrRunNow(String dbType, String previewOrRunNow) {
        // Any value other than "Preview", compared case-insensitively, selects the run-now table.
        String insertQuery = "";
        int id = 0;

        //if oracle is the database in use
        if (dbType.equalsIgnoreCase("oracle")) {
            if (previewOrRunNow.equalsIgnoreCase("Preview")) {
                // As with search results, each call draws a fresh sequence value, so the statement
                // inserts exactly one row.
                id = DBOracleOrPostgresQuery.getSeqIDFromDual("dsLCM_Preview_Results");
                LifecycleManagerLogs.logger.debug("Sequence Id from dsLCM_Preview_Results_seq is "
                        + id);
                insertQuery = "insert into dsLCM_Preview_Results (object_handle,policy_title,user_handle,object_title,sno) values(?,?,?,?,"
                        + id
                        + ")";
            } else {
                id = DBOracleOrPostgresQuery.getSeqIDFromDual("dsLCM_Run_Now_Results");
                LifecycleManagerLogs.logger.debug("Sequence Id from dsLCM_Run_Now_Results_seq is "
                        + id);
                insertQuery = "insert into dsLCM_Run_Now_Results (object_handle,policy_title,user_handle,object_title,sno) values(?,?,?,?,"
                        + id
                        + ")";
            }
        } //if postgres is the database in use
        else if (dbType.equalsIgnoreCase("postgres")) {
            if (previewOrRunNow.equalsIgnoreCase("Preview")) {
                id = DBOracleOrPostgresQuery.getNextSeqID("dsLCM_Preview_Results");
                LifecycleManagerLogs.logger.debug("Sequence Id from dsLCM_Preview_Results_seq is "
                        + id);
                insertQuery = "insert into dsLCM_Preview_Results (object_handle,policy_title,user_handle,object_title,sno) values(?,?,?,?,"
                        + id
                        + ")";
            } else {
                id = DBOracleOrPostgresQuery.getNextSeqID("dsLCM_Run_Now_Results");
                LifecycleManagerLogs.logger.debug("Sequence Id from dsLCM_Run_Now_Results_seq is "
                        + id);
                insertQuery = "insert into dsLCM_Run_Now_Results (object_handle,policy_title,user_handle,object_title,sno) values(?,?,?,?,"
                        + id
                        + ")";
            }
        } //if ms sql is the database in use
        else {
            // SQL Server tables use IDENTITY, so only the four bound values appear.
            if (previewOrRunNow.equalsIgnoreCase("Preview")) {
                insertQuery = "insert into dsLCM_Preview_Results (object_handle,policy_title,user_handle,object_title) values(?,?,?,?)";
            } else {
                insertQuery = "insert into dsLCM_Run_Now_Results (object_handle,policy_title,user_handle,object_title) values(?,?,?,?)";
            }
        }

        LifecycleManagerLogs.logger.debug("Insert query : " + insertQuery);
        return insertQuery;
    }

    /**
     * This deletes the records from the dsLCM_Preview_Results table or 
     * dsLCM_Run_Now_Results table depending on the value that is being passed
     */
    public void deletePreviewOrRunNowResults(String policyTitle, String owner, String previewOrRunNow) {
        // owner is compared with user_handle; both it and policyTitle must match exactly for a row
        // to go.
        Connection con = null;
        PreparedStatement delstmt = null;
        String query = "";

        try {
            con = GetConnections.getDataBaseConnection();
            if (previewOrRunNow.equalsIgnoreCase("Preview")) {
                query = DELETE_PREVIEW_RESULTS_QUERY;
            } else {
                query = DELETE_RUN_NOW_RESULTS_QUERY;
            }
            delstmt = con.prepareStatement(query);
            delstmt.setString(1, policyTitle);
            delstmt.setString(2, owner);
            delstmt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in deletePreviewOrRunNowResults(): ",
                    ex);
        } finally {
            try {
                if (delstmt != null) {
                    delstmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.debug("Exception : ", ex);
            }
        }
    }

    /**
     * This deletes all the records from the dsLCM_Preview_Results table or 
     * dsLCM_Run_Now_Results table depending on the value that is being passed
     */
    public void deleteAllPreviewOrRunNowResults(String previewOrRunNow) {
        // Removes every row of the chosen table for all policies and users.
        Connection con = null;
        PreparedStatement delstmt = null;
        String query = "";

        try {
            con = GetConnections.getDataBaseConnection();
            if (previewOrRunNow.equalsIgnoreCase("Preview")) {
                query = DELETE_ALL_PREVIEW_RESULTS_QUERY;
            } else {
                query = DELETE_ALL_RUN_NOW_RESULTS_QUERY;
            }
            delstmt = con.prepareStatement(query);
            delstmt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in deletePreviewOrRunNowResults(): ",
                    ex);
        } finally {
            try {
                if (delstmt != null) {
                    delstmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.debug("Exception : ", ex);
            }
        }
    }

    /**
     * This inserts records into dsLCM_Preview_Results table or 
     * dsLCM_Run_Now_Results table depending on the value that is being passed
     */
    public boolean insertPreviewOrRunNowResults(DSResultIterator iterator, String policyTitle, String owner, String previewOrRunNow) {
        // Each row is tagged with the policy title and owner so later reads and deletes can scope
        // to them. Authorization failures skip a single object; any other failure returns false,
        // keeping the rows already inserted.
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = GetConnections.getDataBaseConnection();
            String dbType = getDBType();

            while (iterator.hasNext()) {
                try {
                    // Rebuilt per object because the Oracle and PostgreSQL text carries this row's
                    // sno.
                    String insertQuery = getInsertQueryForPreviewOrRunNow(dbType,
                            previewOrRunNow);
                    closePreStatementAndResultSet(null, pstmt);
                    pstmt = con.prepareStatement(insertQuery);
                    DSObject dsobject = iterator.nextObject().getObject();

                    String handleToSaveInDB = dsobject.getHandle().toString();

                    //The title is saved in uppercase
                    String titleToSaveInDB = dsobject.getTitle().trim().toUpperCase();

                    LifecycleManagerLogs.logger.debug("Preview Handle to Save in DB: "
                            + handleToSaveInDB);
                    // Bind order follows the column list: handle, policy title, user handle, then
                    // the upper-cased title.
                    pstmt.setString(1, handleToSaveInDB);
                    pstmt.setString(2, policyTitle);
                    pstmt.setString(3, owner);
                    pstmt.setString(4, titleToSaveInDB);

                    pstmt.executeUpdate();
                } catch (DSAuthorizationException e) {
                    LifecycleManagerLogs.logger.debug("Authorization exception in insertPreviewOrRunNowResults() : ",
                            e);
                }
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in insertPreviewOrRunNowResults() : ",
                    ex);
            return false;
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * This is to fetch the list of all preview or run now results
     * depending on the String value that is being passed
     */
    public List<String> getRunNowOrPreviewResults(String policyTitle, String owner, String previewOrRunNow) {
        // Returns the handles for one policy and user, ordered by upper-cased title; on error,
        // those read so far.
        List<String> listPreviewResults = new ArrayList<String>();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String query = "";
        try {
            con = GetConnections.getDataBaseConnection();

            // Any value other than "Preview" reads the run-now table.
            if (previewOrRunNow.equalsIgnoreCase("Preview")) {
                query = GET_PREVIEW_RESULTS_QUERY;
            } else {
                query = GET_RUN_NOW_RESULTS_QUERY;
            }
            pstmt = con.prepareStatement(query);
            LifecycleManagerLogs.logger.debug("Query in getRunNowOrPreviewResults: "
                    + query);
            pstmt.setString(1, policyTitle);
            pstmt.setString(2, owner);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                listPreviewResults.add(rs.getString("object_handle"));
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in getRunNowOrPreviewResults() : ",
                    ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                closePreStatementAndResultSet(rs, pstmt);
            } catch (Exception e) {
            }
        }
        return listPreviewResults;
    }

    /**
     * This is the API that will check if the dsLCM_Preview_Results exists.
     * If it does not exist, will create it.
     */
    public boolean createPreviewResultsTable() {
        // Unlike the other create wrappers, the failure message here is logged at debug level.
        boolean result = false;
        try {
            result = DBManager.getInstance().isTableExist("dsLCM_Preview_Results");
            if (!result) {
                result = DBManager.getInstance().createLCMPreviewResultsTable();
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.debug("Exception in createPreviewResultsTable(): ");
            result = false;
        }
        return result;
    }

    /**
     * This creates the dsLCM_Preview_Results table.
     */
    private boolean createLCMPreviewResultsTable() {
        // The DDL getter has already created the sequence on Oracle and PostgreSQL by the time
        // this executes.
        Connection con = null;
        PreparedStatement stamt = null;
        try {
            String createQuery = getQueryForCreatePreviewResultsTable();

            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(createQuery);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createLCMPreviewResultsTable(): ",
                    ex);
            return false;
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * This is to get the create query for dsLCM_Preview_Results Table.
     */
    private String getQueryForCreatePreviewResultsTable() {

        // user_handle is limited to 15 characters and policy_title to 256, so longer values make
        // the inserts fail.
        String createQuery = "";
        String dbType = getDBType();

        //if oracle is the database in use
        if (dbType.equalsIgnoreCase("oracle")) {
            //To create the sequence for Oracle
            Connection con = null;
            PreparedStatement stamt = null;
            try {
                // Each insert into the preview table draws its sno from this sequence.
                createQuery = "CREATE SEQUENCE dsLCM_Preview_Results_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.error("Exception in createPreviewResultsTable sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLCM_Preview_Results table
            createQuery = "CREATE TABLE dsLCM_Preview_Results(sno int NOT NULL, policy_title varchar(256) NOT NULL, "
                    + " user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title varchar(256) NOT NULL, PRIMARY KEY(sno))";
        } //if Postgres is the database in use
        else if (dbType.equalsIgnoreCase("postgres")) {
            //To create the sequence for Postgres
            Connection con = null;
            PreparedStatement stamt = null;
            try {
                createQuery = "CREATE SEQUENCE dsLCM_Preview_Results_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 ";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.error("Exception in createPreviewResultsTable sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLCM_Preview_Results table
            createQuery = "CREATE TABLE dsLCM_Preview_Results(sno int NOT NULL, policy_title varchar(256) NOT NULL, "
                    + " user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title varchar(256) NOT NULL, PRIMARY KEY(sno))";
        } //if MS SQL is the database in use
        else {
            //creating the table of MS SQL table
            //To support Japanese, the object_title column has been changed to nvarchar datatype
            createQuery = "CREATE TABLE dsLCM_Preview_Results(sno int NOT NULL IDENTITY (1, 1), policy_title nvarchar(256) NOT NULL, "
                    + "user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL)";
        }

        LifecycleManagerLogs.logger.debug("CREATE_TABLE_LCM_PREVIEW_RESULTS : "
                + createQuery);
        return createQuery;
    }

    /**
     * This is the API that will check if the dsLCM_Run_Now_Results exists.
     * If it does not exist, will create it.
     */
    public boolean createRunNowResultsTable() {
        // Returns true if the run-now table existed or was created; the failure message is logged
        // at debug level.
        boolean result = false;
        try {
            result = DBManager.getInstance().isTableExist("dsLCM_Run_Now_Results");
            if (!result) {
                result = DBManager.getInstance().createLCMRunNowResultsTable();
            }
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.debug("Exception in createRunNowResultsTable(): ");
            result = false;
        }
        return result;
    }

    /**
     * This creates the dsLCM_Run_Now_Results table.
     */
    private boolean createLCMRunNowResultsTable() {
        // As for the other scratch tables, the sequence exists before this table's DDL runs on
        // Oracle and PostgreSQL.
        Connection con = null;
        PreparedStatement stamt = null;
        try {
            String createQuery = getQueryForCreateRunNowResultsTable();

            con = GetConnections.getDataBaseConnection();
            stamt = con.prepareStatement(createQuery);
            stamt.executeUpdate();
        } catch (Exception ex) {
            LifecycleManagerLogs.logger.error("Exception in createLCMRunNowResultsTable(): ",
                    ex);
            return false;
        } finally {
            try {
                if (stamt != null) {
                    stamt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * This is to get the create query for dsLCM_Run_Now_Results Table.
     */
    private String getQueryForCreateRunNowResultsTable() {

        // Same layout as the preview table, so one insert routine and one pair of read and delete
        // queries serve both.
        String createQuery = "";
        String dbType = getDBType();

        //if oracle is the database in use
        if (dbType.equalsIgnoreCase("oracle")) {
            //To create the sequence for Oracle
            Connection con = null;
            PreparedStatement stamt = null;
            try {
                // Each insert into the run-now table draws its sno from this sequence.
                createQuery = "CREATE SEQUENCE dsLCM_Run_Now_Results_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                // A failed sequence creation is only logged; the table DDL is still returned.
                LifecycleManagerLogs.logger.error("Exception in createRunNowResultsTable sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLCM_Run_Now_Results table
            createQuery = "CREATE TABLE dsLCM_Run_Now_Results(sno int NOT NULL, policy_title varchar(256) NOT NULL, "
                    + " user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title varchar(256) NOT NULL, PRIMARY KEY(sno))";
        } //if Postgres is the database in use
        else if (dbType.equalsIgnoreCase("postgres")) {
            //To create the sequence for Postgres
            Connection con = null;
            PreparedStatement stamt = null;
            try {
                createQuery = "CREATE SEQUENCE dsLCM_Run_Now_Results_seq MINVALUE 1 START WITH 1 INCREMENT BY 1 ";
                con = GetConnections.getDataBaseConnection();
                stamt = con.prepareStatement(createQuery);
                stamt.executeUpdate();
            } catch (Exception ex) {
                LifecycleManagerLogs.logger.error("Exception in createRunNowResultsTable sequence: ", ex);
            } finally {
                try {
                    if (stamt != null) {
                        stamt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
            }
            //Creating the dsLCM_Run_Now_Results table
            createQuery = "CREATE TABLE dsLCM_Run_Now_Results(sno int NOT NULL, policy_title varchar(256) NOT NULL, "
                    + " user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title varchar(256) NOT NULL, PRIMARY KEY(sno))";
        } //if MS SQL is the database in use
        else {
            //creating the table of MS SQL table
            createQuery = "CREATE TABLE dsLCM_Run_Now_Results(sno int NOT NULL IDENTITY (1, 1), policy_title nvarchar(256) NOT NULL, "
                    + "user_handle varchar(15) NOT NULL, object_handle varchar(100) NOT NULL, object_title nvarchar(256) collate JAPANESE_UNICODE_BIN NOT NULL)";
        }

        LifecycleManagerLogs.logger.debug("CREATE_TABLE_LCM_RUN_NOW_RESULTS : "
                + createQuery);
        return createQuery;
    }
}
