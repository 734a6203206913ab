/*
 * Holds the SQL text for the lifecycle manager tables, with Oracle and PostgreSQL versions where
 * the two dialects differ. It also has two helpers that draw the next value from a sequence. The
 * tables are the policy table dsLifecycleManager, a next-id table and three result tables, each
 * keyed by sno. Each result table and the policy table gets a sequence named after the table plus
 * "_seq". Every insert string stops right after its last placeholder, so it must be finished with
 * an sno value and a closing parenthesis before it can be prepared.
 */
package com.cymelia.docushare.lifecyclemanager.dbo;

public class DBOracleOrPostgresQuery {

  /**
   * Added to table names to form sequence names in both dialects, and the two helpers build the
   * same names by hand. If it changes, existing sequences no longer match.
   */
  public static final String ORACLE_SEQ_SUFFIX = "_seq";

  /**
   * PostgreSQL stores unquoted identifiers in lower case. For example, passing
   * "dsLifecycleManager" is lowered and matches the stored "dslifecyclemanager".
   */
  public static final String CHECK_IF_TABLE_EXISTS_POSTGRES = "SELECT tablename FROM pg_catalog.pg_tables WHERE tablename = lower(?)";

  /**
   * Oracle stores unquoted names in upper case, so the argument is raised to match. user_tables
   * lists only the tables of the current schema.
   */
  public static final String CHECK_IF_TABLE_EXISTS_ORACLE = "select table_name from user_tables where table_name=upper(?)";

  /**
   * These columns must match the insert and select strings below and AlertReportManager's query.
   * An insert must supply every NOT NULL column, including status and policy_creator_handle. sno
   * is the primary key and is filled from the table's sequence.
   */
  public static final String CREATE_TABLE_LIFE_CYCLE_MANAGER_POSTGRES = "CREATE TABLE dsLifecycleManager("
      + "sno int NOT NULL, "
      + "policy_title varchar(256) NOT NULL, "
      + "event_alert_both varchar(100) NOT NULL, "
      + "notification_search_criteria varchar(50), "
      + "event_search_criteria varchar(500), "
      + "collection_handle varchar(25) NOT NULL,"
      + "search_scope varchar(50) NOT NULL,  "
      + "search_object varchar (50) NOT NULL, "
      + "notification_no_of_units int , "
      + "notification_lookup_unit varchar(15), "
      + "event_no_of_units int , "
      + " event_lookup_unit varchar(15), "
      + "event_exact_date timestamp, "
      + "notification_property_name varchar(32), "
      + "event_property_name varchar(32), "
      + "max_days int, "
      + "periodicity varchar(15),"
      + "include_expired varchar(10), "
      + "additional_criteria varchar(500) NULL, "
      + "additional_criteria1 varchar(500) NULL, "
      + "additional_criteria2 varchar(500) NULL, "
      + "additional_criteria3 varchar(500) NULL, "
      + "additional_criteria4 varchar(500) NULL,  "
      + "additional_criteria5 varchar(500) NULL, "
      + "user_group_handle varchar(15), "
      + "user_handles varchar(2048),"
      + "group_handles varchar(2048),"
      + "include_owner varchar(10),"
      + "external_recipient varchar (200),"
      + "description varchar(500), "
      + "status varchar(25) NOT NULL,"
      + "start_date timestamp,"
      + "end_date timestamp,"
      + "last_run_date timestamp, "
      + "policy_creator_handle varchar(50) NOT NULL, "
      + "notification_exact_date timestamp, "
      + "next_run_date timestamp, "
      + "last_immediate_run_date timestamp, "
      + "email_option varchar(10), "
      + "PRIMARY KEY(sno))";

  /**
   * Has the same columns as the PostgreSQL version, except that policy_title is varchar2 with CHAR
   * semantics, so its limit of 256 counts characters rather than bytes.
   */
  public static final String CREATE_TABLE_LIFE_CYCLE_MANAGER_ORACLE = "CREATE TABLE dsLifecycleManager("
      + "sno int NOT NULL, "
      + "policy_title varchar2(256 CHAR) NOT NULL, "
      + "event_alert_both varchar(100) NOT NULL, "
      + "notification_search_criteria varchar(50), "
      + "event_search_criteria varchar(500), "
      + "collection_handle varchar(25) NOT NULL,"
      + "search_scope varchar(50) NOT NULL,  "
      + "search_object varchar (50) NOT NULL, "
      + "notification_no_of_units int , "
      + "notification_lookup_unit varchar(15), "
      + "event_no_of_units int , "
      + " event_lookup_unit varchar(15), "
      + "event_exact_date timestamp, "
      + "notification_property_name varchar(32), "
      + "event_property_name varchar(32), "
      + "max_days int, "
      + "periodicity varchar(15),"
      + "include_expired varchar(10), "
      + "additional_criteria varchar(500) NULL, "
      + "additional_criteria1 varchar(500) NULL, "
      + "additional_criteria2 varchar(500) NULL, "
      + "additional_criteria3 varchar(500) NULL, "
      + "additional_criteria4 varchar(500) NULL,  "
      + "additional_criteria5 varchar(500) NULL, "
      + "user_group_handle varchar(15), "
      + "user_handles varchar(2048),"
      + "group_handles varchar(2048),"
      + "include_owner varchar(10),"
      + "external_recipient varchar (200),"
      + "description varchar(500), "
      + "status varchar(25) NOT NULL,"
      + "start_date timestamp,"
      + "end_date timestamp,"
      + "last_run_date timestamp, "
      + "policy_creator_handle varchar(50) NOT NULL, "
      + "notification_exact_date timestamp, "
      + "next_run_date timestamp, "
      + "last_immediate_run_date timestamp, "
      + "email_option varchar(10) , "
      + "PRIMARY KEY(sno))";

  /**
   * NOCACHE makes Oracle hand out each number separately, so no preallocated block of numbers is
   * lost when the instance shuts down.
   */
  public static final String CREATE_LIFE_CYCLE_MANAGER_SEQUENCE_ORACLE = "CREATE SEQUENCE " + "dsLifecycleManager" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";

  /**
   * Has the same name and range as the Oracle sequence, without NOCACHE, which is not PostgreSQL
   * syntax.
   */
  public static final String CREATE_LIFE_CYCLE_MANAGER_SEQUENCE_POSTGRES = "CREATE SEQUENCE " + "dsLifecycleManager" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 ";

  /**
   * Parameters follow this column list, not the order of the table definition. sno is the last
   * column and has no placeholder yet. The string ends with a trailing comma, so the sno value and
   * ")" must be added first.
   */
  public static final String INSERT_INTO_LIFE_CYCLE_MANAGER = "insert into dsLifecycleManager (notification_search_criteria, policy_title, "
      + " event_alert_both, event_search_criteria, collection_handle, search_scope, search_object, event_no_of_units, event_lookup_unit, event_exact_date, event_property_name, "
      + " notification_no_of_units, notification_lookup_unit, notification_property_name, max_days, periodicity, include_expired, "
      + " user_handles, include_owner, external_recipient, description, status, "
      + " start_date, end_date, additional_criteria, additional_criteria1, additional_criteria2, additional_criteria3, additional_criteria4, additional_criteria5, last_run_date, policy_creator_handle, notification_exact_date,"
      + "last_immediate_run_date, next_run_date,group_handles,email_option, sno) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";

  /**
   * Selects policies whose status is not the disabled message key and whose start date has been
   * reached. A null start_date never satisfies "<=", so such rows are left out. Oracle needs "from
   * dual" for a select with no table.
   */
  public static final String GET_LIFE_CYCLE_MANAGER_DETAILS_ORACLE = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "
      + " pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, pm.event_exact_date, pm.event_property_name, "
      + " pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "
      + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5, "
      + " pm.email_option, pm.user_handles, pm.group_handles, pm.include_owner, "
      + " pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "
      + " and pm.start_date <= (select current_timestamp from dual)";

  /**
   * Same as the Oracle select, except that PostgreSQL allows a select with no FROM clause.
   */
  public static final String GET_LIFE_CYCLE_MANAGER_DETAILS_POSTGRES = "select pm.sno, pm.notification_search_criteria, pm.policy_title, pm.event_alert_both, pm.event_search_criteria, "
      + " pm.collection_handle, pm.search_scope, pm.search_object, pm.event_no_of_units, pm.event_lookup_unit, pm.event_exact_date, pm.event_property_name, "
      + " pm.notification_no_of_units, pm.notification_lookup_unit, pm.notification_property_name, pm.max_days, pm.periodicity, pm.include_expired, pm.additional_criteria, "
      + " pm.additional_criteria1, pm.additional_criteria2, pm.additional_criteria3, pm.additional_criteria4, pm.additional_criteria5, "
      + " pm.email_option, pm.user_handles, pm.group_handles, pm.include_owner, "
      + " pm.external_recipient, pm.description, pm.status, pm.start_date, pm.end_date, pm.last_run_date, pm.next_run_date, pm.notification_exact_date, pm.policy_creator_handle from dsLifecycleManager pm where pm.status != 'lifeCycleManager.disabled' "
      + " and pm.start_date <= (select current_timestamp)";

  /**
   * This class defines no sequence for this table.
   */
  public static final String CREATE_TABLE_LCM_NextID = "CREATE TABLE dsLCM_NextID_table("
      + "sno int NOT NULL, "
      + "next_handle varchar(50) NOT NULL, "
      + "class_name varchar(100), "
      + "PRIMARY KEY(sno))";

  /****
   * SCRIPTS FOR SEARCH RESULTS TABLE
   ******/

  public static final String CREATE_TABLE_LCM_SEARCH_RESULTS = "CREATE TABLE dsLCM_Search_Results(" + "sno int NOT NULL, "
      + "object_handle varchar(100) NOT NULL, " + "object_title varchar(256) NOT NULL, " + "PRIMARY KEY(sno))";

  /**
   * Binds object_handle and object_title, then needs the sno value and ")" added, as with the
   * policy insert.
   */
  public static final String INSERT_INTO_SEARCH_RESULTS_TABLE = "insert into dsLCM_Search_Results (object_handle,object_title,sno) values(?,?,";

  /**
   * Oracle sequence for the search results table, named in the same way as the policy sequence.
   */
  public static final String CREATE_SEARCH_RESULTS_SEQUENCE_ORACLE = "CREATE SEQUENCE " + "dsLCM_Search_Results" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";

  /**
   * PostgreSQL sequence for the search results table.
   */
  public static final String CREATE_SEARCH_RESULTS_SEQUENCE_POSTGRES = "CREATE SEQUENCE " + "dsLCM_Search_Results" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 ";

  /**** SCRIPTS FOR PREVIEW RESULTS ******/

  public static final String CREATE_TABLE_LCM_PREVIEW_RESULTS = "CREATE TABLE dsLCM_Preview_Results(" + "sno int NOT NULL, "
      + "policy_title varchar(256) NOT NULL, " + " user_handle varchar(15) NOT NULL, " + "object_handle varchar(100) NOT NULL, "
      + "object_title varchar(256) NOT NULL, " + "PRIMARY KEY(sno))";

  /**
   * The parameter order here (object_handle, policy_title, user_handle, object_title) is not the
   * table's column order. user_handle allows at most 15 characters.
   */
  public static final String INSERT_INTO_PREVIEW_RESULTS_TABLE = "insert into dsLCM_Preview_Results (object_handle,policy_title,user_handle,object_title,sno) values(?,?,?,?,";

  public static final String CREATE_PREVIEW_RESULTS_SEQUENCE_ORACLE = "CREATE SEQUENCE " + "dsLCM_Preview_Results" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";

  public static final String CREATE_PREVIEW_RESULTS_SEQUENCE_POSTGRES = "CREATE SEQUENCE " + "dsLCM_Preview_Results" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 ";

  /**** SCRIPTS FOR RUN NOW RESULTS ******/

  public static final String CREATE_TABLE_LCM_RUN_NOW_RESULTS = "CREATE TABLE dsLCM_Run_Now_Results(" + "sno int NOT NULL, "
      + "policy_title varchar(256) NOT NULL, " + " user_handle varchar(15) NOT NULL, " + "object_handle varchar(100) NOT NULL, "
      + "object_title varchar(256) NOT NULL, " + "PRIMARY KEY(sno))";

  /**
   * Same layout and open ending as the preview insert, but writes to the run-now table.
   */
  public static final String INSERT_INTO_RUN_NOW_RESULTS_TABLE = "insert into dsLCM_Run_Now_Results (object_handle,policy_title,user_handle,object_title,sno) values(?,?,?,?,";

  public static final String CREATE_RUN_NOW_RESULTS_SEQUENCE_ORACLE = "CREATE SEQUENCE " + "dsLCM_Run_Now_Results" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 NOCACHE";

  public static final String CREATE_RUN_NOW_RESULTS_SEQUENCE_POSTGRES = "CREATE SEQUENCE " + "dsLCM_Run_Now_Results" + ORACLE_SEQ_SUFFIX
      + " MINVALUE 1 START WITH 1 INCREMENT BY 1 ";

  /**
   * Oracle form. For "dsLifecycleManager" it runs "select dsLifecycleManager_seq.NEXTVAL from
   * dual". Each call uses up a value even if the row that needed it is never written.
   */
  public static int getSeqIDFromDual(String tableName) {
    int id = DBManager.getInstance().getInt("select " + tableName + "_seq.NEXTVAL from dual");
    return id;
  }

  /**
   * PostgreSQL form, e.g. "select nextval('dsLifecycleManager_seq')". The unquoted name inside the
   * literal is folded to lower case, so it matches the sequence created above.
   */
  public static int getNextSeqID(String tableName) {
    int id = DBManager.getInstance().getInt("select nextval('" + tableName + "_seq')");
    return id;
  }
}
