/*
 * Supplies DB2 database metadata to the driver's base metadata layer. setup assigns capability
 * flags, size limits and function lists according to the server OS and server type reported by the
 * connection. For each metadata query, getResultSetSQL builds either a call string for a SYSIBM
 * catalog procedure or the per-OS catalog SQL produced by DB2MetaDataLibrary. The constructor
 * reads the showSelectableTables property, and setup then runs initMetaData, which picks the
 * catalog schemas, decides whether procedures may be used and creates mdLib. setup may afterwards
 * clear restrictGetTables after checking the user's DBADM authority. Because getResultSetSQL reads
 * restrictGetTables, useCSPs, catalogName and mdLib, setup has to run before any query string is
 * built.
 */
package com.cymelia.docushare.jdbc.db2;

import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseImplDatabaseMetaData;
import com.cymelia.docushare.jdbc.db2base.BaseImplResultSet;
import com.cymelia.docushare.jdbc.db2base.BaseResultSetFilterDescriptor;
import com.cymelia.docushare.jdbc.db2base.BaseResultSetSortDescriptor;
import com.cymelia.docushare.jdbc.db2base.BaseSQL;
import com.cymelia.docushare.jdbc.db2base.BaseTableTypes;
import com.cymelia.docushare.jdbc.db2base.BaseTypeInfos;

import java.sql.SQLException;

/**
 * Assigns metadata fields that it does not declare itself and answers the query-building hooks of
 * BaseImplDatabaseMetaData for three DB2 server families, which it tells apart by comm.serverOS.
 */
public class DB2ImplDatabaseMetaData extends BaseImplDatabaseMetaData {

  private static String footprint = "$Revision:   3.59.1.0  $";

  protected BaseExceptions exceptions;

  // Use to store schemas that contain the catalog procedures and functions
  private String catalogSchema;
  /**
   * catalogSchema2 gets a value in only two cases: from the AS/400 default when no schema is
   * configured, or from the configured schema. In every other case it keeps its prior value. It is
   * passed to DB2MetaDataLibrary together with catalogSchema.
   */
  private String catalogSchema2;

  // Name of the default catalog
  public String catalogName = " ";

  // Name of the default collection
  public String collectionID;

  /**
   * Created in initMetaData. getTypeInfo, getTableTypes and every non-procedure path of
   * getResultSetSQL dereference it, so setup must have run first.
   */
  protected DB2MetaDataLibrary mdLib;

  /**
   * Set in the constructor. Its comm object supplies serverOS, serverType, version numbers and the
   * procedure switches that are read throughout this class.
   */
  protected DB2ImplConnection con;

  // This boolean will be used to denote whether or not
  // we can use DB2's System Catalog Procedures for our
  // Metadata CallableStatements
  private boolean useCSPs;

  // this boolean is used to enable/disable whether or not
  // we will restrict getTables calls to what the user as selectable
  // rather than all available tables on the system
  public boolean restrictGetTables;

  /**
   * Keeps the connection and reads showSelectableTables from the connect properties. An absent
   * property means true. Otherwise Boolean parsing applies, so only "true" in any case gives true,
   * and values such as "yes" or "1" turn the restriction off. setup can still clear the flag
   * later.
   */
  public DB2ImplDatabaseMetaData(DB2ImplConnection con) throws SQLException {
    super();

    this.con = con;

    String restrict = con.connectProps.get("showSelectableTables");

    if (restrict == null)
      this.restrictGetTables = true;
    else
      this.restrictGetTables = new Boolean(restrict).booleanValue();
  }

  //--------------------------------------------------------------------
  //
  //  public void setup( BaseConnection conn) throws SQLException
  //
  //  Collect Metadata for DB2 and decide whether getTables calls are
  //  restricted to the tables the user can select.
  //
  //--------------------------------------------------------------------
  public void setup( BaseConnection conn)
      throws SQLException {

    // The base setup runs first. initMetaData then receives the connection through
    // getImplConnection() and fills catalogSchema, useCSPs and mdLib; the authority query below
    // builds its table name from catalogSchema.
    super.setup( conn);

    initMetaData((DB2ImplConnection)getImplConnection());

    // When connection checks are skipped, no catalog query is sent and getTables stays
    // unrestricted. initMetaData has already copied the earlier value into allTablesAreSelectable
    // before this point.
    if ( con.skipConnectionChecks)
      restrictGetTables = false;

    // The authority check runs only while the restriction is still on, so it is skipped when the
    // property or skipConnectionChecks has already turned it off.
    if (restrictGetTables && !con.skipConnectionChecks) {
      try {
        DB2ImplStatement stmt;
        BaseImplResultSet rs ;
        String sqlString = null;
        String dba = null;

        // quotes in the user name are doubled for the SQL literal
        String grantee = ((DB2ImplConnection)getImplConnection()).user;
        // A null user is left as is. For example, a user name AB'C becomes AB''C inside the quoted
        // GRANTEE literal.
        if (grantee != null)
          grantee = grantee.replace("'", "''");

        // serverOS 3 = MVS, 8 = AS/400
        if (((DB2ImplConnection)getImplConnection()).comm.serverOS == 3)
          {
            // MVS reads DBADMAUTH from <catalogSchema>.sysdbauth, which is SYSIBM.sysdbauth when
            // no schema is configured.
            sqlString = "select DBADMAUTH from " + catalogSchema +
                ".sysdbauth where GRANTEE = '" + grantee + "'";

          }
        else if (((DB2ImplConnection)getImplConnection()).comm.serverOS != 8)
          {
            // Servers other than MVS and AS/400 read <catalogSchema>.dbauth, which is
            // SYSCAT.dbauth by default. AS/400 gets no query at all, so sqlString stays null for
            // it.
            sqlString = "select DBADMAUTH from " + catalogSchema +
                ".dbauth where GRANTEE = '" + grantee + "'";
          }

        // No query is sent for AS/400. Those connections go straight to the decision below, where
        // serverOS 8 alone clears the restriction.
        if (sqlString != null) {
          // A separate internal statement runs the check. It is set up against this connection and
          // its warning list before any SQL is attached.
          stmt = (DB2ImplStatement)con.createImplStatement( 1000, 1003);
          stmt.setup( con, con.warnings);
          int deleteThis = 0;
          // The SELECT text is wrapped with the connection's quoting character, INTO setting, a
          // DB2 escape translator and the connection's exceptions object before it runs.
          stmt.setSQL(new BaseSQL(sqlString,
                                      deleteThis,
                                      con.quotingChar,
                                      con.intoIsOptional,
                                      new DB2EscapeTranslator(con),
                                      con.exceptions));

          // execute, getNextResultType and getNextResultSet are called in this order to reach the
          // result set of the SELECT.
          stmt.execute();
          stmt.getNextResultType();
          rs = stmt.getNextResultSet();
          // The result set is tied back to its statement and given the connection warnings before
          // any row is fetched from it.
          rs.setImplStatement(stmt);
          rs.setWarnings( con.warnings);
          // Only the first row is read. When there is no row, dba stays null, and the decision
          // below then keeps the restriction on.
          if (rs.fetchAtPosition( 0))
            dba = rs.getData(1, 1).getString(10, con.exceptions);

          // The result set is closed before its statement.
          rs.close();
          stmt.close();
        }

        // A DBADMAUTH of Y or G (in any case), or any AS/400 server, clears restrictGetTables so
        // getTables lists every table. Any other value, or no row, leaves the flag as it was. An
        // SQLException anywhere in this block is dropped and also leaves the flag unchanged.
        if ((dba != null && (dba.equalsIgnoreCase("Y")
                || dba.equalsIgnoreCase("G")))
            || ((DB2ImplConnection)getImplConnection()).comm.serverOS == 8)
          restrictGetTables = false;
      } catch (SQLException sqle) {}
    }
  }

  /**
   * Fills the metadata fields in one pass. It first sets the catalog schemas and useCSPs, then
   * mdLib and the default catalog, then runs a switch on serverOS with nested switches on
   * serverType, and last sets the values shared by all servers. Later assignments override earlier
   * ones, so the product version chosen in the OS switch is replaced near the end.
   */
  private void initMetaData(DB2ImplConnection con) throws SQLException {
    // See if we are going to use the CSPs or the hardcoded statements
    // serverOS: 3 = MVS, 8 = AS/400, anything else is treated as UDB
    if (con.catalogSchema == null) {
      // With no configured schema, procedures are always allowed, and the schema comes from the OS
      // defaults in the switch below.
      useCSPs = true;

      // AS/400 uses QSYS2 and sets catalogSchema2 to SYSIBM. MVS uses SYSIBM and every other OS
      // uses SYSCAT, and both leave catalogSchema2 unchanged.
      switch (con.comm.serverOS) {
        case 8:
          catalogSchema = "QSYS2";
          catalogSchema2 = "SYSIBM";
          break;
        case 3:
          catalogSchema = "SYSIBM";
          break;
        default :
          catalogSchema = "SYSCAT";
          break;
      }
    } else {
      // A configured schema is upper-cased and used for both schema fields.
      catalogSchema = con.catalogSchema.toUpperCase();
      catalogSchema2 = con.catalogSchema.toUpperCase();

      // useCSPs stays on only when the configured schema equals the OS default. For example,
      // "sysibm" on MVS becomes SYSIBM and keeps procedures on, while "MYCAT" on any OS turns them
      // off. The tables and columns queries then use mdLib SQL.
      switch (con.comm.serverOS) {
        case 8 :
          useCSPs = catalogSchema.equals("QSYS2") ? true : false;
          break;
        case 3 :
          useCSPs = catalogSchema.equals("SYSIBM") ? true : false;
          break;
        default :
          useCSPs = catalogSchema.equals("SYSCAT") ? true : false;
          break;
      }
    }

    // Bring up the MetaData subsystem
    mdLib = new DB2MetaDataLibrary( con, catalogSchema, catalogSchema2);

    // Set the name of the default catalog.
    catalogName = con.databaseName.trim().toUpperCase();
    // catalogName is trimmed and upper-cased, so " sample " becomes "SAMPLE", and the library gets
    // the same text. getResultSetSQL compares catalog restrictions to it with a case-sensitive
    // equals, so a restriction of "sample" would not match.
    mdLib.catalogName = catalogName;

    // Set the name of the default collection.
    collectionID = con.collectionId;

    // Server-specific values: 3 is MVS, 8 is AS/400, and any other serverOS takes the default
    // branch. A field that a branch does not assign keeps whatever value it already had.
    switch (con.comm.serverOS) {

      case 3 :
        // Driver behavior
        supportsGetGeneratedKeys = Boolean.TRUE;

        // substring(1) drops the first character of the server class name, so a class name "XABC"
        // yields "ABC/MVS".
        databaseProductName = con.comm.ServerClassName.substring(1) +
            "/MVS";

        databaseProductVersion = con.comm.ServerProductID;

        catalogTerm = "LOCATION";

        // These four column limits are 750 for every MVS server type.
        maxColumnsInGroupBy = new Integer(750);
        maxColumnsInOrderBy = new Integer(750);
        maxColumnsInSelect = new Integer(750);
        maxColumnsInTable = new Integer(750);
        supportsSavepoints = Boolean.TRUE;
        // Copies restrictGetTables as it stands now. setup's authority check runs after this
        // method and cannot change the copy.
        allTablesAreSelectable = new Boolean(restrictGetTables);

        // Types 5 and 6 keep 18-character names and a 32765 statement limit. Types 10 and 14 allow
        // 128-character names and set their statement limit from the security manager level. Any
        // other type takes the default values.
        switch ( con.comm.serverType) {
          case 5:
            maxTableNameLength = new Integer(18);
            // Type 5 is the only MVS type that reports cursors not staying open across rollback.
            supportsOpenCursorsAcrossRollback = Boolean.FALSE;
            maxColumnNameLength = new Integer(18);
            maxColumnsInIndex = new Integer(64);
            maxCursorNameLength = new Integer(18);
            maxIndexLength = new Integer(254);
            maxCatalogNameLength = new Integer(16);
            maxProcedureNameLength = new Integer(18);
            maxBinaryLiteralLength = new Integer(254);
            maxCharLiteralLength = new Integer(254);
            maxSchemaNameLength = new Integer(8);
            maxUserNameLength = new Integer(8);
            maxStatementLength = new Integer(32765);
            maxTablesInSelect = new Integer(15);
            break;
          case 6:
            supportsOpenCursorsAcrossRollback = Boolean.TRUE;
            maxTableNameLength = new Integer(18);
            maxColumnNameLength = new Integer(18);
            maxColumnsInIndex = new Integer(64);
            maxCursorNameLength = new Integer(18);
            maxIndexLength = new Integer(254);
            maxCatalogNameLength = new Integer(16);
            maxProcedureNameLength = new Integer(18);
            maxBinaryLiteralLength = new Integer(32704);
            maxCharLiteralLength = new Integer(254);
            maxSchemaNameLength = new Integer(8);
            maxUserNameLength = new Integer(8);
            maxStatementLength = new Integer(32765);
            maxTablesInSelect = new Integer(15);
            break;
          case 10 :
            supportsOpenCursorsAcrossRollback = Boolean.TRUE;
            maxColumnNameLength = new Integer(30);
            maxColumnsInIndex = new Integer(64);
            maxCursorNameLength= new Integer(128);
            maxIndexLength = new Integer(2000);
            maxCatalogNameLength = new Integer(128);
            maxProcedureNameLength = new Integer(128);
            maxBinaryLiteralLength = new Integer(32704);
            maxCharLiteralLength = new Integer(32704);
            maxSchemaNameLength = new Integer(128);
            maxTableNameLength = new Integer(128);
            maxUserNameLength = new Integer(128);
            maxTablesInSelect = new Integer(255);
            // The statement limit follows the security manager level. Below 7 (for example, level
            // 6) it is 32765; at 7 or above it is 2097152.
            if (con.comm.SECMGRLevel < 7)
              maxStatementLength = new Integer(32765);
            else
              maxStatementLength = new Integer(2097152);
            break;
          case 14 :
            supportsOpenCursorsAcrossRollback = Boolean.TRUE;
            maxColumnNameLength = new Integer(30);
            maxColumnsInIndex = new Integer(64);
            maxCursorNameLength= new Integer(128);
            maxIndexLength = new Integer(2000);
            maxCatalogNameLength = new Integer(128);
            maxTableNameLength = new Integer(128);
            maxProcedureNameLength = new Integer(128);
            maxBinaryLiteralLength = new Integer(32704);
            maxCharLiteralLength = new Integer(32704);
            maxSchemaNameLength = new Integer(128);
            maxUserNameLength = new Integer(128);
            // Uses the same level test as type 10: below 7 gives 32765, otherwise 2097152.
            if (con.comm.SECMGRLevel < 7)
              maxStatementLength = new Integer(32765);
            else
              maxStatementLength = new Integer(2097152);
            maxTablesInSelect = new Integer(255);
            break;
          // The default type assigns no maxTablesInSelect in this branch and uses 128 columns per
          // index instead of 64.
          default :
            supportsOpenCursorsAcrossRollback = Boolean.TRUE;
            maxColumnNameLength = new Integer(30);
            maxColumnsInIndex = new Integer(128);
            maxCursorNameLength = new Integer(30);
            maxTableNameLength = new Integer(128);
            maxIndexLength = new Integer(2000);
            maxCatalogNameLength = new Integer(128);
            maxProcedureNameLength = new Integer(128);
            maxBinaryLiteralLength = new Integer(32704);
            maxCharLiteralLength = new Integer(32704);
            maxSchemaNameLength = new Integer(128);
            maxUserNameLength = new Integer(128);
            maxStatementLength = new Integer(2097152);
            break;
        }

        // The MVS function lists are fixed text and are not read from the server.
        numericFunctions =
            "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, " +
            "CEILING, COS, COSH, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, " +
            "DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, " +
            "LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, " +
            "SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE";
        stringFunctions =
            "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, " +
            "LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, REPEAT, REPLACE, " +
            "RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, " +
            "UPPER, VARCHAR, VARGRAPHIC";
        systemFunctions =
            "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME, "  +
            " TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";
        timeDateFunctions =
            "ALTDATE, ALTTIME, CURDATE, CURTIME, DATE, DAY, DAYOFMONTH, " +
            "DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, " +
            "MIDNIGHT_SECONDS, MINUTE, MONTH, MONTHNAME, NOW, QUARTER, " +
            "SECOND, TIME, TIMESTAMP, WEATHER, WEEK, YEAR,";
        break;
      case 8 :
        // Driver behavior
        supportsGetGeneratedKeys = Boolean.FALSE;

        // Builds "DB2/" plus the class name without its first character plus "400", so "XABC"
        // gives "DB2/ABC400".
        databaseProductName = "DB2/" +
            con.comm.ServerClassName.substring(1) + "400";

        databaseProductVersion = con.comm.ServerProductID;

        catalogTerm = "LOCATION" ;

        // The limits set here apply to every AS/400 type. The switch below adds only the statement
        // length, savepoint, generated-key and selectability values.
        maxColumnsInGroupBy = new Integer(120);
        maxColumnsInIndex = new Integer(120);
        maxColumnsInOrderBy = new Integer(10000);
        maxColumnsInSelect = new Integer(8000);
        maxColumnsInTable = new Integer(8000);
        maxTableNameLength  = new Integer(128);
        maxCursorNameLength = new Integer(18);
        maxIndexLength = new Integer(2000);
        maxCatalogNameLength = new Integer(18);
        maxProcedureNameLength = new Integer(128);
        maxBinaryLiteralLength = new Integer(65480);
        maxCharLiteralLength = new Integer(32739);
        maxSchemaNameLength = new Integer(10);
        maxUserNameLength = new Integer(10);
        maxColumnNameLength = new Integer(30);
        maxTablesInSelect = new Integer(256);
        supportsTransactionIsolationLevelNone = Boolean.TRUE;
        supportsOpenCursorsAcrossRollback = Boolean.TRUE;

        // Types 1, 2, 3 and 11 get a 32765 statement limit, and types 12 and 15 get 2097152. An
        // unlisted type assigns none of these fields here, and generated keys stay FALSE.
        switch ( con.comm.serverType) {
          // Type 2 first lowers the binary literal limit to 32739 and enables generated keys, then
          // falls into type 1's settings, which turn savepoints off.
          case 2:
            maxBinaryLiteralLength = new Integer(32739);
            supportsGetGeneratedKeys = Boolean.TRUE;
            // falls through
          case 1:
            maxStatementLength = new Integer(32765);
            supportsSavepoints = Boolean.FALSE;
            allTablesAreSelectable = Boolean.FALSE;
            break;
          case 11:
            maxStatementLength = new Integer(32765);
            supportsGetGeneratedKeys = Boolean.TRUE;
            supportsSavepoints = Boolean.TRUE;
            allTablesAreSelectable = Boolean.FALSE;
            break;
          case 12:
            maxStatementLength = new Integer(2097152);
            supportsGetGeneratedKeys = Boolean.TRUE;
            supportsSavepoints = Boolean.TRUE;
            allTablesAreSelectable = Boolean.FALSE;
            break;
          case 3 :
            maxStatementLength = new Integer(32765);
            supportsGetGeneratedKeys = Boolean.TRUE;
            supportsSavepoints = Boolean.TRUE;
            allTablesAreSelectable = Boolean.FALSE;
            break;
          case 15 :
            maxStatementLength = new Integer(2097152);
            supportsGetGeneratedKeys = Boolean.TRUE;
            supportsSavepoints = Boolean.TRUE;
            allTablesAreSelectable = Boolean.FALSE;
            break;
          default :
            break;
        }

        // Compared with the MVS lists, the AS/400 lists add COT to the numeric functions and leave
        // out REPEAT, REPLACE and MONTHNAME.
        numericFunctions =
            "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, CEIL, " +
            "CEILING, COS, COSH, COT, CURRENCY, DEC, DECIMAL, DEGREES, " +
            "DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, " +
            "INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, " +
            "ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, TAN, TANH, TRUNCATE";

        stringFunctions =
            "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, LCASE, " +
            "LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, RIGHT, RTRIM, " +
            "SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, UCASE, UPPER, VARCHAR, " +
            "VARGRAPHIC";

        systemFunctions =
            "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME, " +
            " TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";

        timeDateFunctions =
            "ALTDATE, ALTTIME, CURDATE, CURTIME, DATE, DAY, DAYOFMONTH, " +
            "DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, " +
            "MIDNIGHT_SECONDS, MINUTE, MONTH, NOW, QUARTER, SECOND, TIME, " +
            "TIMESTAMP, WEATHER, WEEK, YEAR,";
        break;
      default:
        // The default branch takes the product version from ServerReleaseLevel and the name from
        // the class name minus its first character, and uses DATABASE as its catalog term.
        databaseProductVersion = con.comm.ServerReleaseLevel;

        databaseProductName = con.comm.ServerClassName.substring(1);

        catalogTerm = "DATABASE";

        // Metadata static results

        maxColumnsInGroupBy = new Integer(1012);
        // Every type in this branch shares these limits, including 16 columns per index and
        // maxTablesInSelect of 0.
        maxColumnsInIndex = new Integer(16);
        maxColumnsInOrderBy = new Integer(1012);
        maxColumnsInSelect = new Integer(1012);
        maxColumnsInTable = new Integer(1012);
        maxIndexLength = new Integer(1024);
        maxCatalogNameLength = new Integer(8);
        maxBinaryLiteralLength = new Integer(4000);
        maxCharLiteralLength = new Integer(32672);
        maxUserNameLength = new Integer(30);

        maxTableNameLength = new Integer(128);

        maxTablesInSelect = new Integer(0);
        supportsGetGeneratedKeys = Boolean.FALSE;

        // Copies restrictGetTables as it stands now, as the MVS branch does.
        allTablesAreSelectable = new Boolean(restrictGetTables);
        supportsOpenCursorsAcrossRollback = Boolean.TRUE;

        // sc holds four suffixes that are spliced into numericFunctions. Every serverType case
        // assigns it, so it is never null when the list is built.
        String sc[] = null;

        switch ( con.comm.serverType) {
          case 7:
            maxCursorNameLength = new Integer(18);
            maxColumnNameLength = new Integer(30);
            maxSchemaNameLength = new Integer(30);
            maxStatementLength = new Integer(32765);
            sc = new String[] { "", "", "", "" };
            supportsSavepoints = Boolean.FALSE;
            maxProcedureNameLength = new Integer(18);
            break;
          case 8:
            maxCursorNameLength = new Integer(18);
            maxColumnNameLength = new Integer(30);
            maxSchemaNameLength = new Integer(30);
            maxStatementLength = new Integer(32765);
            sc = new String [] { "", "", "", "" };
            supportsSavepoints = Boolean.FALSE;
            supportsGetGeneratedKeys = Boolean.TRUE;
            maxProcedureNameLength = new Integer(128);
            break;
          case 9:
            // When isLUW9orLater() is true, type 9 allows 128-character cursor, schema and column
            // names; otherwise it keeps the 18 and 30 character limits.
            if (con.comm.isLUW9orLater()) {
              maxCursorNameLength = new Integer(128);
              maxSchemaNameLength = new Integer(128);
              maxColumnNameLength = new Integer(128);
            } else {
              maxCursorNameLength = new Integer(18);
              maxSchemaNameLength = new Integer(30);
              maxColumnNameLength = new Integer(30);
            }
            maxStatementLength = new Integer(2097152);
            // These suffixes add ATANH, COSH, SINH and TANH to the numeric list. The other types
            // use empty suffixes.
            sc = new String[] { ", ATANH", ", COSH", ", SINH", ", TANH" };
            supportsSavepoints = Boolean.TRUE;
            supportsGetGeneratedKeys = Boolean.TRUE;
            maxProcedureNameLength = new Integer(128);
            break;
          default :
            // Unlisted types keep supportsGetGeneratedKeys FALSE from above and get no
            // maxSchemaNameLength in this branch.
            maxColumnNameLength = new Integer(30);
            maxStatementLength = new Integer(2097152);
            maxCursorNameLength = new Integer(18);
            sc = new String[] { "", "", "", "" };
            supportsSavepoints = Boolean.FALSE;
            maxProcedureNameLength = new Integer(18);
            break;
        }

        // With sc[0] = ", ATANH", the text reads "ATAN, ATANH, ATAN2". With sc[0] = "", it reads
        // "ATAN, ATAN2".
        numericFunctions =
            "ABS, ABSVAL, ACOS, ASIN, ATAN" + sc[0] + ", ATAN2, BIGINT, " +
            "CEIL, CEILING," + " COS" + sc[1] + ", COT, DECIMAL, DEGREES, " +
            "DIGITS, DOUBLE, EXP, FLOAT," + " FLOOR, INTEGER, LN, LOG, " +
            "LOG10, MOD, POWER, RADIANS, RAND, REAL," + " ROUND, SIGN, " +
            "SIN" + sc[2] + ", SMALLINT, SQRT, TAN" + sc[3] + ", TRUNCATE";

        stringFunctions =
            "ASCII, BLOB, CHAR, CHR, CLOB, CONCAT, DBCLOB, DIFFERENCE, " +
            "GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, " +
            "LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, POSSTR, REPEAT, REPLACE, " +
            "RIGHT, RTRIM, SOUNDEX, SPACE, SUBSTR, TRUNCATE, TRUNC, UCASE, " +
            "UPPER, VARCHAR, VARGRAPHIC";

        systemFunctions =
            "COALESCE, DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE, " +
            "DLURLPATH, DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE, " +
            "EVENT_MON_STATE, GENERATE_UNIQUE, NODENUMBER, NULLIF, " +
            "PARTITION, RAISE_ERROR, TABLE_NAME, TABLE_SCHEMA, TRANSLATE, " +
            "TYPE_ID, TYPE_NAME, TYPE_SCHEMA, VALUE";

        timeDateFunctions =
            "DATE, DAY, DAYNAME, DAYOFWEEK, DAYOFYEAR, DAYS, CURDATE, " +
            "CURTIME, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, " +
            "MINUTE, MONTH, MONTHNAME, NOW, QUARTER, SECOND, TIME, " +
            "TIMESTAMP, TIMESTAMP_ISO, TIMESTAMPDIFF, WEEK, YEAR,";
        break;
    }

    // The keyword list and every value from here to the end of the method are the same for all
    // server families and types.
    SQLKeywords =
        " ADD, ALL, ALTER, AND, ANY, AS, AUDIT, " +
        " BETWEEN, BUFFERPOOL, BY, CALL, CASE, " +
        "CAPTURE, CHAR, CHARACTER, CHECK, CLUSTER, " +
        "COLLECTION, COLUMN, CONCAT, CONSTRAINT, COUNT, " +
        "CURRENT, CURRENT_DATE, CURRENT_TIME, " +
        "CURRENT_TIMESTAMP, CURSOR, DATABASE, DAY, " +
        "DAYS, DEFAULT, DELETE, DESCRIPTOR, " +
        "DISTINCT, DOUBLE, DROP, EDITPROC, " +
        "END-EXEC (1), ERASE , SCAPE,  EXCEPT, EXECUTE, " +
        "EXISTS, FIELDPROC, FOR , FROM, FULL, " +
        "GO, GOTO, GRANT, GROUP, HAVING, " +
        "HOUR, HOURS, IMMEDIATE, IN, INDEX, " +
        "INNER, INOUT, INSERT, INTO, IS, " +
        "REFERENCES, JOIN, KEY, LEFT, LIKE, " +
        "LOCKMAX, LOCKSIZE, MICROSECOND, " +
        "MICROSECONDS, MINUTE, MINUTES, MONTH, " +
        "MONTHS, NOT, NULL, NUMPARTS, OBID, " +
        "OF, ON, OPTIMIZE, OR, ORDER, " +
        "OUT, OUTER, PACKAGE, PART, PLAN, " +
        "PRECISION, PRIQTY, PRIVILEGES, " +
        "PROGRAM, REFERENCES, RIGHT, SECOND, " +
        "SECONDS, SECQTY, SELECT, SET, SOME, " +
        "STOGROUP, SUBPAGES, SYNONYM, TABLE, " +
        "TABLESPACE, TO, UNION, UNIQUE, UPDATE, " +
        "USER, USING, VALIDPROC, VALUES, VCAT, " +
        "VIEW, VOLUMES, WHERE, WITH, YEAR, YEARS";

    // Identifiers are quoted with a double quote, and LIKE patterns escape with a backslash.
    identifierQuoteString = "\"";
    catalogSeparator = ".";
    searchStringEscape = "\\";
    extraNameCharacters = "$, #, @";
    schemaTerm = "schema";
    procedureTerm = "STORED PROCEDURE";
    maxConnections = new Integer(0);
    maxRowSize = new Integer(0);
    defaultTransactionIsolation = new Integer(2);
    sqlStateType = new Integer(1);

    // This sets up the major version, minor version
    // and product version strings
    databaseMajorVersion =
            new Integer(con.comm.serverMajorVersion);
    databaseMinorVersion =
            new Integer(con.comm.serverMinorVersion);
    databaseProductVersion =
            databaseMajorVersion + "." + databaseMinorVersion;

    // 1 = hold cursors over commit, 2 = close cursors at commit
    if (con.holdCursorsOverCommit)
      resultSetHoldability =
          new Integer(1);
    else
      resultSetHoldability =
          new Integer(2);

    // If the server reports a patch version, append it to the
    // product version string
    if (con.comm.databasePatchVersion != null) {
      // A patch version of "2" turns "11.5" into "11.5.2". Without a patch version, the string
      // stays major.minor.
      databaseProductVersion =
              databaseProductVersion + "." + con.comm.databasePatchVersion;
    }

    // These transaction flags do not depend on the server OS or type.
    doesMaxRowSizeIncludeBlobs = Boolean.TRUE;
    supportsTransactions = Boolean.TRUE;
    supportsTransactionIsolationLevel = Boolean.TRUE;
    supportsTransactionIsolationLevelReadUncommited =
            Boolean.TRUE;
    supportsTransactionIsolationLevelReadCommited =
              Boolean.TRUE;
    supportsTransactionIsolationLevelRepeatableRead =
              Boolean.TRUE;
    supportsTransactionIsolationLevelSerializable =
              Boolean.TRUE;
    supportsOpenCursorsAcrossCommit = Boolean.TRUE;
    supportsOpenStatementsAcrossCommit = Boolean.TRUE;
    isCatalogAtStart = Boolean.TRUE;
    supportsAlterTableWithAddColumn = Boolean.TRUE;
    supportsAlterTableWithDropColumn = Boolean.FALSE;
    supportsColumnAliasing = Boolean.TRUE;
    nullPlusNonNullIsNull = Boolean.TRUE;    // Nulls imply other nulls
    supportsConvert = Boolean.TRUE;          // All type converts are supported
    supportsTableCorrelationNames = Boolean.TRUE;
    supportsDifferentTableCorrelationNames = Boolean.FALSE;
    supportsExpressionsInOrderBy = Boolean.TRUE;
    supportsOrderByUnrelated = Boolean.FALSE;
    supportsGroupBy = Boolean.TRUE;
    supportsGroupByUnrelated = Boolean.FALSE;
    supportsGroupByBeyondSelect = Boolean.TRUE;
    supportsLikeEscapeClause = Boolean.TRUE;
    supportsMultipleResultSets = Boolean.TRUE;
    supportsMultipleTransactions = Boolean.TRUE;
    supportsNonNullableColumns = Boolean.TRUE;
    supportsMinimumSQLGrammar = Boolean.TRUE;
    supportsCoreSQLGrammar = Boolean.TRUE;
    supportsExtendedSQLGrammar = Boolean.TRUE;
    supportsANSI92EntryLevelSQL = Boolean.TRUE;
    supportsANSI92IntermediateSQL = Boolean.FALSE;
    supportsANSI92FullSQL = Boolean.FALSE;
    supportsIntegrityEnhancementFacility = Boolean.TRUE;
    supportsOuterJoins = Boolean.TRUE;
    supportsFullOuterJoins = Boolean.FALSE;
    supportsLimitedOuterJoins = Boolean.TRUE;
    supportsSchemasInDataManipulation = Boolean.TRUE;
    supportsSchemasInProcedureCalls = Boolean.TRUE;
    supportsSchemasInTableDefinitions = Boolean.TRUE;
    supportsSchemasInIndexDefinitions = Boolean.TRUE;
    supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;

    // Catalog names are reported as unsupported in every statement kind. The procedure calls below
    // likewise only ever send NULL for the catalog argument.
    supportsCatalogsInDataManipulation = Boolean.FALSE;
    supportsCatalogsInProcedureCalls = Boolean.FALSE;
    supportsCatalogsInTableDefinitions = Boolean.FALSE;
    supportsCatalogsInIndexDefinitions = Boolean.FALSE;
    supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
    supportsPositionedDelete = Boolean.FALSE;
    supportsPositionedUpdate = Boolean.FALSE;
    supportsSelectForUpdate = Boolean.FALSE;
    supportsStoredProcedures = Boolean.TRUE;

    // db2 supports these
    supportsSubqueriesInComparisons = Boolean.TRUE;
    supportsSubqueriesInExists = Boolean.TRUE;
    supportsSubqueriesInIns = Boolean.TRUE;
    supportsSubqueriesInQuantifieds = Boolean.TRUE;
    supportsCorrelatedSubqueries = Boolean.TRUE;
    supportsUnion = Boolean.TRUE;
    supportsUnionAll = Boolean.TRUE;
    supportsOpenStatementsAcrossRollback = Boolean.TRUE;
    allProceduresAreCallable = Boolean.FALSE;
    isReadOnly = Boolean.FALSE;

    //DB2 always sorts NULLs high
    nullsAreSortedHigh = Boolean.TRUE;
    nullsAreSortedLow = Boolean.FALSE;
    nullsAreSortedAtStart = Boolean.FALSE;
    nullsAreSortedAtEnd = Boolean.FALSE;

    usesLocalFiles = Boolean.FALSE;
    usesLocalFilePerTable = Boolean.FALSE;
    supportsMixedCaseIdentifiers = Boolean.FALSE;
    storesUpperCaseIdentifiers = Boolean.TRUE;
    storesLowerCaseIdentifiers = Boolean.FALSE;
    storesMixedCaseIdentifiers = Boolean.FALSE;
    supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
    storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
    storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
    storesMixedCaseQuotedIdentifiers = Boolean.FALSE;
    supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
    supportsDataManipulationTransactionsOnly = Boolean.FALSE;
    dataDefinitionCausesTransactionCommit = Boolean.FALSE;
    dataDefinitionIgnoredInTransactions = Boolean.FALSE;

    // Both scrollable result set types are reported as unsupported, and every visibility and
    // detection flag that follows is FALSE for all three result set types.
    supportsResultSetTypeScrollInsensitive = Boolean.FALSE;
    supportsResultSetTypeScrollSensitive = Boolean.FALSE;
    ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
    ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
    ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
    ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
    ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
    ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
    ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
    ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
    ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
    othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
    othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
    othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
    othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
    othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
    othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
    othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
    othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
    othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
    updatesAreDetectedForwardOnly = Boolean.FALSE;
    updatesAreDetectedScrollInsensitive = Boolean.FALSE;
    updatesAreDetectedScrollSensitive = Boolean.FALSE;
    deletesAreDetectedForwardOnly = Boolean.FALSE;
    deletesAreDetectedScrollInsensitive = Boolean.FALSE;
    deletesAreDetectedScrollSensitive = Boolean.FALSE;
    insertsAreDetectedForwardOnly = Boolean.FALSE;
    insertsAreDetectedScrollInsensitive = Boolean.FALSE;
    insertsAreDetectedScrollSensitive = Boolean.FALSE;
    supportsBatchUpdates = Boolean.FALSE;
    locatorsUpdateCopy = Boolean.TRUE;
    supportsNamedParameters = Boolean.FALSE;
    supportsResultSetHoldability = Boolean.FALSE;
    supportsMultipleOpenResults = Boolean.TRUE;
    // The three client-info limits share one Integer of 255.
    maxClientAppName =  new Integer(255);
    maxClientHostName = maxClientAppName;
    maxClientUser = maxClientAppName;
  }

  //--------------------------------------------------------------------
  //
  //  public void initializeNonResultSetMetaData( int what)
  //          throws SQLException
  //
  //  Ask server for infomation related to Metadata.
  //
  //--------------------------------------------------------------------
  public void initializeNonResultSetMetaData( int what)
          throws SQLException {

    // Only code 101 is handled; any other code returns without touching a field. Code 101 sets
    // maxStatements to the package manager's section count, so a package with 100 sections reports
    // 100.
    switch (what) {
      case 101:
        // maximum number of statements, limited by the package sections
        maxStatements = new Integer( con.comm.packageManager.getNumberOfSections() );
        break;
      default:
        break;
    }
  }

  //--------------------------------------------------------------------
  //
  //  protected boolean stripDoubleQuotesFromValues()
  //
  //  Indicate if double quotes should be stripped from identifiers.
  //
  //--------------------------------------------------------------------
  protected boolean stripDoubleQuotesFromValues() {
    // Returns true unconditionally, whatever the server OS or connection options.
    return true;
  }

  /**
   * Reports every type conversion as supported.
   *
   * @param fromType fromType as per java.sql.Types
   * @param toType toType as per java.sql.Types
   * @return Can or can't convert
   * @throws SQLException Upon error
   */
  public boolean supportsConvert( int fromType, int toType)
          throws SQLException {

    // Returns true for every pair of type codes without inspecting them, which matches the
    // supportsConvert flag that initMetaData sets to TRUE.
    return true;
  }

  //--------------------------------------------------------------------
  //
  //  protected BaseTypeInfos getTypeInfo(
  //          BaseResultSetSortDescriptor sortDescriptor)
  //
  //  Implements DatabaseMetaData.getTypeInfo.
  //
  //--------------------------------------------------------------------
  protected BaseTypeInfos getTypeInfo(
          BaseResultSetSortDescriptor sortDescriptor) {

    // Build type infos and sort using passed in sort.
    return mdLib.buildTypeInfo(sortDescriptor);
  }

  //--------------------------------------------------------------------
  //
  //  protected BaseTableTypes getTableTypes()
  //
  //  Implements DatabaseMetaData.getTableTypes
  //
  //--------------------------------------------------------------------
  protected BaseTableTypes getTableTypes() {

    // A new BaseTableTypes is filled with mdLib's names in array order. An empty name array gives
    // an empty result.
    BaseTableTypes baseTableTypes = new BaseTableTypes();
    String[] s = mdLib.getTableTypeNames();

    // Copy each table type name
    for (int i = 0; i < s.length; i++)
      baseTableTypes.add(s[i]);

    return baseTableTypes;
  }

  //--------------------------------------------------------------------
  //
  //  public String getResultSetSQL(
  //    int queryId,
  //          BaseResultSetFilterDescriptor filterDescriptor,
  //          BaseResultSetSortDescriptor sortDescriptor)
  //
  //  Build result set query. serverOS 8 is AS/400, 3 is MVS, anything
  //  else is handled as UDB.
  //
  // @return SQL built for result set, or null.
  //--------------------------------------------------------------------
  public String getResultSetSQL(
          int queryId,
          BaseResultSetFilterDescriptor filterDescriptor,
          BaseResultSetSortDescriptor sortDescriptor) {

    // Stays null for an unknown queryId. Null is also returned when a catalog restriction names a
    // catalog other than catalogName.
    String sqlString = null;

    // Each case either builds a SYSIBM procedure call string itself, when the server and switches
    // allow it, or asks mdLib for the SQL that matches serverOS. Several cases only have the mdLib
    // path.
    switch (queryId) {
      case 1:
        // we are adding support for useCurrentSchema. This is not the default.
        // This is used to fill in a null schema pattern with the value that the
        // user entered in for the connect userID or for currentSchema
        if (con.useCurrentSchema) {
          String s2 = (String) filterDescriptor.getRestrictionByIndex(1);           // schema pattern, 1 based
          // Only an absent or "%" schema pattern is replaced. A connect user "app" then makes the
          // pattern "APP", while an explicit pattern such as "HR%" is kept.
          if (s2 == null || s2.equalsIgnoreCase("%")) {
            // was not filled in change accordingly
            filterDescriptor.setRestrictionByIndex(1, con.user.toUpperCase());
          }
        }
        // SQLTABLES is used only when four conditions hold: the server supports procedure
        // metadata, useCSPs is on, getTables is unrestricted, and the tables procedure is not
        // disabled. Otherwise the per-OS SQL at the end of this case is used.
        if (con.comm.supportsStoredProcMetadata && useCSPs && restrictGetTables == false && !(con.comm.disableTablesSystemProc)) {
          // The first two entries of the returned array become the second and third call
          // arguments. A null entry is sent as NULL.
          String[] params = mdLib.buildParameterSet(filterDescriptor,2,3);
          StringBuffer sb = new StringBuffer("{ call SYSIBM.SQLTABLES(");

          // No matter if a catalog restriction exists or not, if it evaluates
          // to anything other than the 'current' catalog, then these ODBC
          // CSPs will not return any results. So, if it's other than catalogName,
          // then just return an empty query.

          if (filterDescriptor.getRestriction(1) == null)
            sb.append("NULL,");
          else if (( ((String) filterDescriptor.getRestriction(1)).equals( catalogName) ||
                     ((String) filterDescriptor.getRestriction(1)).equals( ""))) {
            // A null, empty or exactly matching catalog is sent as NULL. The match is
            // case-sensitive against the upper-cased catalogName.
            sb.append("NULL,");
          } else {
            // Any other catalog clears all restrictions, marks the sort done and returns null
            // instead of SQL.
            filterDescriptor.removeAllRestrictions();
            sortDescriptor.setSatisfied();

            return null;
          }

          // Non-null values are wrapped in single quotes as given, so "HR" becomes 'HR',.
          sb.append( (params[0] == null ? "NULL,"
              : "'" + params[0] +
              "',"));
          sb.append( (params[1] == null ? "NULL,"
              : "'" + params[1] +
              "',"));

          // Restriction 4 holds the table type array, and a null array is sent as NULL.
          if (filterDescriptor.getRestriction(4) == null)
            sb.append("NULL,");
          else {
            String[] s = (String[]) filterDescriptor.getRestriction(4);
            sb.append("'");
            boolean atLeastOneTableType = false;
            boolean aliasWritten = false;

            // Each entry after the first is preceded by a comma, and only the listed type names
            // write text. On non-MVS servers the first SYNONYM or SYNONYMS is sent as ALIAS, so
            // {"VIEW", "SYNONYM"} on UDB gives 'VIEW,ALIAS',.
            for (int i = 0; i < s.length; i++) {
              if (i != 0)
                sb.append(",");

              // if it's one of the real table types save it off
              if (s[i].equals( "TABLE") || s[i].equals( "ALIAS")
                       || s[i].equals( "VIEW") || s[i].equals( "SYNONYMS")
                       || s[i].equals( "SYNONYM") || s[i].equals( "NICKNAME")
                       || s[i].equals( "SUMMARY TABLE") || s[i].equals( "HIERARCHY TABLE")
                       || s[i].equals( "SYSTEM TABLE")) {
                atLeastOneTableType = true;

                // When sending over SYNONYM or SYNONYMS to a non mvs host
                // just turn it into one ALIAS and send it like that over the
                // wire.
                if ((s[i].equals( "SYNONYMS") ||
                     s[i].equals( "SYNONYM"))
                    && con.comm.serverOS != 3 && !aliasWritten) {
                  sb.append("ALIAS");
                  aliasWritten = true;
                } else
                  sb.append(s[i]);
              }
            }
            // If no entry is a known type, the list becomes NONE, so {"FOO"} gives 'NONE',.
            if (atLeastOneTableType)
              sb.append("',");
            else
              sb.append("NONE',");
          }

          // Specialty fields that are special to JDBC
          sb.append("'" +
                  "DATATYPE=JDBC;DYNAMIC=0;" +
                  "REPORTPUBLICPRIVILEGES=1;" +
                  // this is for HOLD cursors. this is needed so we can hold the
                  // explicit cursor for ResultSets across commit.
                  "CURSORHOLD=1" +
                  "') }");
          // When every argument is null, the result is { call
          // SYSIBM.SQLTABLES(NULL,NULL,NULL,NULL,'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1')
          // }.
          sqlString = sb.toString();

          // After a call string is built, the sort is marked satisfied and all restrictions are
          // removed. Every procedure path and every early null return performs these same two
          // steps.
          sortDescriptor.setSatisfied();
          filterDescriptor.removeAllRestrictions();
        } else {
          // AS/400 uses getAS400TableString for serverType 3 or higher when getTables is
          // restricted; lower types or an unrestricted flag use getTableString. MVS and UDB pass
          // restrictGetTables on to mdLib.
          if ( con.comm.serverOS == 8) {
            if (con.comm.serverType >= 3
              && (restrictGetTables == true))
              sqlString = mdLib.getAS400TableString( filterDescriptor, sortDescriptor);
             else
              sqlString = mdLib.getTableString( filterDescriptor, sortDescriptor);

          } else if ( con.comm.serverOS == 3)
            sqlString = mdLib.getMVSTableString( filterDescriptor, sortDescriptor, restrictGetTables);
          else
            sqlString = mdLib.getUDBTableString( filterDescriptor, sortDescriptor, restrictGetTables);
        }
        break;

      //--------------------------------------------------------------------
      //
      //  getColumns( String catalog, String schemaPattern,
      //                              String tableNamePattern, String columnNamePattern)
      //
      //  Implements DatabaseMetaData.getColumns.
      //
      //--------------------------------------------------------------------
      case 2:
        // we are adding support for useCurrentSchema. This is not the default.
        // This is used to fill in a null schema pattern with the value that the
        // user entered in for the connect userID or for currentSchema
        if (con.useCurrentSchema) {
          String s2 = (String) filterDescriptor.getRestrictionByIndex(1);           // schema pattern, 1 based
          if (s2 == null || s2.equalsIgnoreCase("%")) {
            // was not filled in change accordingly
            filterDescriptor.setRestrictionByIndex(1, con.user.toUpperCase());
          }
        }
        // Unlike the tables call, the columns procedure ignores restrictGetTables. It needs
        // procedure metadata support, useCSPs, and a columns procedure that is not disabled.
        if (con.comm.supportsStoredProcMetadata && useCSPs && !(con.comm.disableColumnsSystemProc)) {
          // Three parameters come back here. They are sent, quoted or as NULL, as the second to
          // fourth call arguments.
          String[] params = mdLib.buildParameterSet(filterDescriptor,2,4);
          StringBuffer sb = new StringBuffer("{ call SYSIBM.SQLCOLUMNS(");

          // No matter if a catalog restriction exists or not, if it evaluates
          // to anything other than the 'current' catalog, then these ODBC
          // CSPs will not return any results. So, if it's other than catalogName,
          // then just return an empty query.

          if (filterDescriptor.getRestriction(1) == null)
            sb.append("NULL,");
          else if ( ( ((String) filterDescriptor.getRestriction(1)).equals( catalogName) ||
                      ((String) filterDescriptor.getRestriction(1)).equals( ""))) {
            // Applies the same catalog rule as the tables call: null, empty or an exact
            // catalogName match is sent as NULL.
            sb.append("NULL,");
          } else {
            // Any other catalog returns null with the filter cleared and the sort marked done.
            filterDescriptor.removeAllRestrictions();
            sortDescriptor.setSatisfied();

            return null;
          }

          sb.append( (params[0] == null ? "NULL,"
              : "'" + params[0] +
              "',"));
          sb.append( (params[1] == null ? "NULL,"
              : "'" + params[1] +
              "',"));
          sb.append( (params[2] == null ? "NULL,"
              : "'" + params[2] +
              "',"));

          // Specialty fields that are special to JDBC
          sb.append("'" +
                  "DATATYPE=JDBC;DYNAMIC=0;" +
                  "REPORTPUBLICPRIVILEGES=1;" +
                  // this is for HOLD cursors. this is needed so we can hold the
                  // explicit cursor for ResultSets across commit.
                  "CURSORHOLD=1;" +
                  "SUPPORTEDNEWTYPES=XML,DECFLOAT" +
                  "') }");

          // The columns option string matches the tables one and adds
          // SUPPORTEDNEWTYPES=XML,DECFLOAT.
          sqlString = sb.toString();

          sortDescriptor.setSatisfied();
          filterDescriptor.removeAllRestrictions();
        } else {
          if ( con.comm.serverOS == 8)
            sqlString = mdLib.getAS400ColumnString( filterDescriptor, sortDescriptor);
          else if ( con.comm.serverOS == 3)
            sqlString = mdLib.getMVSColumnString( filterDescriptor, sortDescriptor);
          else
            sqlString = mdLib.getUDBColumnString( filterDescriptor, sortDescriptor);
        }
        break;

      //--------------------------------------------------------------------
      //
      //  getCatalogs
      //
      //  Implements DatabaseMetaData.getCatalogs.
      //
      //--------------------------------------------------------------------
      case 8:
        // getCatalogs has no procedure path; its SQL always comes from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400CatalogString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSCatalogString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBCatalogString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getCrossReference
      //
      //  Implements DatabaseMetaData.getCrossReference.
      //
      //--------------------------------------------------------------------
      case 10:
        // Cross references likewise always come from mdLib, chosen by server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400CrossReferenceString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSCrossReferenceString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBCrossReferenceString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getExportedKeys( String catalog,
      //                   String schemaPattern, String tableName)
      //
      //  Implements DatabaseMetaData.getExportedKeys.
      //
      //--------------------------------------------------------------------
      case 11:
        // Only supportsStoredProcMetadata gates this SQLFOREIGNKEYS call. The schema and table
        // fill the second and third arguments, and '', NULL, '' fill the fourth to sixth.
        if (con.comm.supportsStoredProcMetadata) {
          String[] params = mdLib.buildParameterSet( filterDescriptor, 2, 4);

          StringBuffer sb = new StringBuffer("{ call SYSIBM.SQLFOREIGNKEYS(");
          // No matter if a catalog restriction exists or not, if it evaluates
          // to anything other than the 'current' catalog, then these ODBC
          // CSPs will not return any results. So, if it's other than catalogName,
          // then just return an empty query.

          if (filterDescriptor.getRestriction(1) == null)
            sb.append("NULL,");
          else if (( ((String) filterDescriptor.getRestriction(1)).equals( catalogName) ||
                     ((String) filterDescriptor.getRestriction(1)).equals( ""))) {
            sb.append("NULL,");
          } else {
            filterDescriptor.removeAllRestrictions();
            sortDescriptor.setSatisfied();

            return null;
          }

          // An empty value is sent as '*' and null as NULL, so params {"", "EMP"} give '*','EMP',.
          sb.append( params[0] == null ? "NULL,"
                      : ( params[0].equalsIgnoreCase( "") ? "'*'," : "'" + params[0] +
                          "',"));
          sb.append( params[1] == null ? "NULL,"
                     : ( params[1].equalsIgnoreCase( "") ? "'*'," : "'" + params[1] +
                         "',"));

          sb.append("'', NULL, '',");

          // Specialty fields that are special to JDBC
          sb.append("'DATATYPE=JDBC;EXPORTEDKEY=1;CURSORHOLD=1') }");

          sqlString = sb.toString();

          sortDescriptor.setSatisfied();
          filterDescriptor.removeAllRestrictions();
        } else {
          if ( con.comm.serverOS == 8)
            sqlString = mdLib.getAS400ExportedKeysString( filterDescriptor, sortDescriptor);
          else if ( con.comm.serverOS == 3)
            sqlString = mdLib.getMVSExportedKeysString( filterDescriptor, sortDescriptor);
          else
            sqlString = mdLib.getUDBExportedKeysString( filterDescriptor, sortDescriptor);
        }
        break;

      //--------------------------------------------------------------------
      //
      //  getImportedKeys( String catalog, String schemaPattern,
      //                   String tableName)
      //
      //  Implements DatabaseMetaData.getImportedKeys.
      //
      //--------------------------------------------------------------------
      case 12:
        // Imported keys use the same procedure, gated also by disableImportedKeysSystemProc. The
        // catalog is read from restriction 5, and the schema and table from buildParameterSet(6,
        // 7). NULL, '', NULL fill the second to fourth arguments, so the schema and table land in
        // the fifth and sixth.
        if (con.comm.supportsStoredProcMetadata && !(con.comm.disableImportedKeysSystemProc)) {
          String[] params = mdLib.buildParameterSet( filterDescriptor, 6, 7);

          StringBuffer sb = new StringBuffer("{ call SYSIBM.SQLFOREIGNKEYS(");

          // No matter if a catalog restriction exists or not, if it evaluates
          // to anything other than the 'current' catalog, then these ODBC
          // CSPs will not return any results. So, if it's other than catalogName,
          // then just return an empty query.

          if (filterDescriptor.getRestriction(5) == null)
            sb.append("NULL,");
          else if (( ((String) filterDescriptor.getRestriction(5)).equals( catalogName) ||
                     ((String) filterDescriptor.getRestriction(5)).equals( ""))) {
            sb.append("NULL,");
          } else {
            filterDescriptor.removeAllRestrictions();
            sortDescriptor.setSatisfied();

            return null;
          }
          sb.append("NULL, '', NULL,");

          // The same rule applies here: empty is sent as '*', null as NULL, and anything else is
          // quoted as given.
          sb.append( (params[0] == null ? "NULL,"
                      : ( params[0].equalsIgnoreCase( "") ? "'*'," : "'" + params[0] +
                          "',")));
          sb.append( (params[1] == null ? "NULL,"
                      : ( params[1].equalsIgnoreCase( "") ? "'*'," : "'" + params[1] +
                          "',")));
          // Specialty fields that are special to JDBC
          sb.append("'DATATYPE=JDBC;IMPORTEDKEY=1;CURSORHOLD=1') }");

          sqlString = sb.toString();

          sortDescriptor.setSatisfied();
          filterDescriptor.removeAllRestrictions();
        } else {
          if ( con.comm.serverOS == 8)
            sqlString = mdLib.getAS400ImportedKeysString( filterDescriptor, sortDescriptor);
          else if ( con.comm.serverOS == 3)
            sqlString = mdLib.getMVSImportedKeysString( filterDescriptor, sortDescriptor);
          else
            sqlString = mdLib.getUDBImportedKeysString( filterDescriptor, sortDescriptor);
        }
        break;

      //--------------------------------------------------------------------
      //
      //  getIndexInfo( String catalog, String schemaPattern,
      //                String tableNamePattern, boolean unique,
      //                boolean approximate)
      //
      //  Implements DatabaseMetaData.getIndexInfo.
      //
      //--------------------------------------------------------------------
      case 13:
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400IndexInfoString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSIndexInfoString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBIndexInfoString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getPrimaryKeys( String catalog,
      //                  String schemaPattern, String tableNamePattern)
      //
      //  Implements DatabaseMetaData.getPrimaryKeys.
      //
      //--------------------------------------------------------------------
      case 14:
        // Primary keys share the disableImportedKeysSystemProc switch with imported keys. Here
        // params[0] is the catalog, and only null or an exact catalogName match continues, so an
        // empty string also ends in a null result.
        if (con.comm.supportsStoredProcMetadata && !(con.comm.disableImportedKeysSystemProc)) {
          String[] params = mdLib.buildParameterSet( filterDescriptor, 0, 0);

          StringBuffer sb = new StringBuffer("{ call SYSIBM.SQLPRIMARYKEYS(");

          // No matter if a catalog restriction exists or not, if it evaluates
          // to anything other than the 'current' catalog, then these ODBC
          // CSPs will not return any results. So, if it's other than catalogName,
          // then just return an empty query.

          if (params[0] == null)
            sb.append("NULL,");
          else if (params[0].equals( catalogName))
            sb.append("NULL,");
          else {
            filterDescriptor.removeAllRestrictions();
            sortDescriptor.setSatisfied();

            return null;
          }

          // The schema and table are params 1 and 2, and an empty value is sent as '*'.
          sb.append( (params[1] == null ? "NULL,"
                      : ( params[1].equalsIgnoreCase( "") ? "'*'," : "'" + params[1] +
                          "',")));
          sb.append( (params[2] == null ? "NULL,"
                      : (  params[2].equalsIgnoreCase( "") ? "'*'," : "'" + params[2] +
                          "',")));

          // Specialty fields that are special to JDBC
          sb.append("'DATATYPE=JDBC," +
                  "DYNAMIC=0;" +
                  "REPORTPUBLICPRIVILEGES=1" +
                  "') }");

          sqlString = sb.toString();

          sortDescriptor.setSatisfied();
          filterDescriptor.removeAllRestrictions();
        } else {
          if ( con.comm.serverOS == 8)
            sqlString = mdLib.getAS400PrimaryKeysString( filterDescriptor, sortDescriptor);
          else if ( con.comm.serverOS == 3)
            sqlString = mdLib.getMVSPrimaryKeysString( filterDescriptor, sortDescriptor);
          else
            sqlString = mdLib.getUDBPrimaryKeysString( filterDescriptor, sortDescriptor);
        }
        break;

      //--------------------------------------------------------------------
      //
      //  getProcedures( String catalog, String schemaPattern,
      //                 String procedureNamePattern)
      //
      //  Implements DatabaseMetaData.getProcedures.
      //
      //--------------------------------------------------------------------
      case 5:
        // Procedures have no call path here and always use mdLib SQL for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400ProcedureString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSProcedureString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBProcedureString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getProcedureColumns(String catalog, String schemaPattern,
      //                      String procedureNamePattern, String columnNamePattern)
      //
      //  Implements DatabaseMetaData.getProcedureColumns.
      //
      //--------------------------------------------------------------------
      case 6:
        // Procedure columns likewise always come from mdLib.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400ProcedureColumnsString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSProcedureColumnsString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBProcedureColumnsString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getBestRowIdentifier( String catalog, String schemaPattern,
      //                        String tableNamePattern, int scope,
      //                        boolean nullable)
      //
      // Implements DatabaseMetaData.getBestRowIdentifier.
      //
      //--------------------------------------------------------------------
      case 7:
        // The SQLSPECIALCOLUMNS CSP is used when the server supports stored
        // procedure metadata, except for server version 9.1
        if (con.comm.supportsStoredProcMetadata &&
                !(con.comm.serverMajorVersion == 9 &&
                  con.comm.serverMinorVersion == 1)) {
          // params[0] is checked as the catalog, params 1 and 2 are quoted, and params 3 and 4 are
          // sent as bare numbers.
          String[] params = mdLib.buildParameterSet( filterDescriptor, 0, 0);

          StringBuffer sb = new StringBuffer("{ call SYSIBM.SQLSPECIALCOLUMNS(");

          // The first argument is always the fixed value 1.
          sb.append("1, ");

          // No matter if a catalog restriction exists or not, if it evaluates
          // to anything other than the 'current' catalog, then these ODBC
          // CSPs will not return any results. So, if it's other than catalogName,
          // then just return an empty query.

          if (params[0] == null)
            sb.append("NULL,");
          else if (params[0].equals( catalogName) || params[0].equals( ""))
            sb.append("NULL,");
          else {
            filterDescriptor.removeAllRestrictions();
            sortDescriptor.setSatisfied();

            return null;
          }

          // The second value is quoted as given even when it is empty. Only null becomes NULL.
          if (params[1] == null)
            sb.append("NULL,");
          else
            sb.append("'" + params[1] +
                    "',");
          // An empty third value is sent as '*', and null as NULL.
          if (params[2] == null)
            sb.append("NULL,");
          else if ( params[2].equalsIgnoreCase( ""))
            sb.append("'*',");
          else
            sb.append("'" + params[2] +
                    "',");

          // params[3] is appended unquoted, so "2" gives 2, in the call.
          sb.append(params[3] + ", ");

          // Only "true" in any case becomes 1; any other text becomes 0.
          if (params[4].equalsIgnoreCase( "true"))
            sb.append("1, ");
          else
            sb.append("0, ");

          // Specialty fields that are special to JDBC
          sb.append("'DATATYPE=JDBC;DYNAMIC=0;" +
                  "REPORTPUBLICPRIVILEGES=1;" +
                  // this is for HOLD cursors. this is needed so we can hold the
                  // explicit cursor for ResultSets across commit.
                  "CURSORHOLD=1" +
                  "') }");

          // For params {null, "HR", "EMP", "1", "false"}, this gives { call
          // SYSIBM.SQLSPECIALCOLUMNS(1, NULL,'HR','EMP',1, 0,
          // 'DATATYPE=JDBC;DYNAMIC=0;REPORTPUBLICPRIVILEGES=1;CURSORHOLD=1') }.
          sqlString = sb.toString();

          sortDescriptor.setSatisfied();
          filterDescriptor.removeAllRestrictions();
        } else {
          if ( con.comm.serverOS == 8)
            sqlString = mdLib.getAS400BestRowIdentifierString( filterDescriptor, sortDescriptor);
          else if ( con.comm.serverOS == 3)
            sqlString = mdLib.getMVSBestRowIdentifierString( filterDescriptor, sortDescriptor);
          else
            sqlString = mdLib.getUDBBestRowIdentifierString( filterDescriptor, sortDescriptor);
        }
        break;

      //--------------------------------------------------------------------
      //
      //  getColumnPrivileges(String catalog, String schema, String table,
      //                      String columnNamePattern)
      //
      //  Implements DatabaseMetaData.getColumnPrivileges.
      //
      //--------------------------------------------------------------------
      case 9:
        // Column privileges always come from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400ColumnPrivilegeString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSColumnPrivilegeString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBColumnPrivilegeString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getTablePrivileges( String catalog, String schemaPattern,
      //                      String tableNamePattern)
      //
      //  Implements DatabaseMetaData.getTablePrivileges.
      //
      //--------------------------------------------------------------------
      case 16:
        // Table privileges always come from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400TablePrivilegeString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSTablePrivilegeString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBTablePrivilegeString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getSchemas
      //
      //  Implements DatabaseMetaData.getSchemas.
      //
      //--------------------------------------------------------------------
      case 15:
        // Schemas always come from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400SchemaString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSSchemaString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBSchemaString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getVersionColumns( String catalog, String schemaPattern,
      //                     String tableNamePattern)
      //
      //  Implements DatabaseMetaData.getVersionColumns.
      //
      //--------------------------------------------------------------------
      case 18:
        // Version columns always come from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400VersionColumnString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSVersionColumnString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBVersionColumnString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getFunctions
      //
      //  Implements DatabaseMetaData.getFunctions.
      //
      //--------------------------------------------------------------------
      case 23:
        // Functions always come from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400FunctionString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSFunctionString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBFunctionString( filterDescriptor, sortDescriptor);
        break;

      //--------------------------------------------------------------------
      //
      //  getFunctionColumns
      //
      //  Implements DatabaseMetaData.getFunctionColumns.
      //
      //--------------------------------------------------------------------
      case 24:
        // Function columns always come from mdLib for the server OS.
        if ( con.comm.serverOS == 8)
          sqlString = mdLib.getAS400FunctionColumnsString( filterDescriptor, sortDescriptor);
        else if ( con.comm.serverOS == 3)
          sqlString = mdLib.getMVSFunctionColumnsString( filterDescriptor, sortDescriptor);
        else
          sqlString = mdLib.getUDBFunctionColumnsString( filterDescriptor, sortDescriptor);
        break;

      default:
        break;
    }

    // A blank string from any path, such as "   ", becomes null. Callers therefore see null both
    // when no query exists and when the text is empty.
    if (sqlString != null && (sqlString.trim().length() == 0))
      sqlString = null;

    return sqlString;
  }

  //--------------------------------------------------------------------
  //
  //  protected String getUserName()
  //          throws SQLException
  //
  //  Query the current user from the server; falls back to the
  //  connect user on error.
  //
  //--------------------------------------------------------------------
  protected String getUserName()
          throws SQLException {

    // Any SQLException while building, running or reading the query makes the method return the
    // upper-cased connect user instead, so "app" gives "APP".
    try {
      // Asks the server for its USER register through SYSIBM.SYSDUMMY1, with RTRIM removing
      // trailing blanks.
      String sqlString = new String("SELECT RTRIM(USER) FROM SYSIBM.SYSDUMMY1");
      DB2ImplStatement tStmt = (DB2ImplStatement)con.createImplStatement( 1000, 1003);
      tStmt.setup( con, con.warnings);
      // The statement is flagged with settingSpecialRegister before its SQL is attached.
      tStmt.settingSpecialRegister = true;
      // No escape translator is passed here, unlike the authority query in setup.
      tStmt.setSQL(new BaseSQL(sqlString,
                                   0,
                                   con.quotingChar,
                                   con.intoIsOptional,
                                   null,
                                   con.exceptions));

      tStmt.execute();
      tStmt.getNextResultType();

      BaseImplResultSet tResultSet = tStmt.getNextResultSet();
      // Only the first row is read.
      tResultSet.fetchAtPosition( 0);
      String userName = tResultSet.getData( 1, 10).getStringNoConvert();

      // Close errors are swallowed inside the outer try, so they cannot replace an already read
      // user name with the fallback value.
      try {
        // close the statement; errors on close are ignored
        tStmt.close();
      } catch (SQLException sqle) {
      }

      return userName;
    } catch (SQLException callWentBad) {
      // return user logged on
      return con.user.toUpperCase();
    }
  }

  //--------------------------------------------------------------------
  //
  //  protected String getClientInfoPropertiesDescription(
  //          String property)
  //
  //  Implements
  //  DatabaseMetaData.getClientInfoPropertiesDescription
  //
  //--------------------------------------------------------------------
  protected String getClientInfoPropertiesDescription(
          String property) throws SQLException {

    // Unknown property names get an empty string. Matching is case-sensitive, so "applicationName"
    // also gets "".
    String answer = "";

    if ( property.equals( "AccountingInfo"))
      answer = "Stored in CLIENT_ACCTNG register";

    else if ( property.equals( "ApplicationName"))
      answer = "Stored in CLIENT_APPLNAME register";

    else if ( property.equals( "ClientHostName"))
      answer = "Stored in CLIENT_WRKSTNNAME register";

    else if ( property.equals( "ClientUser"))
      answer = "Stored in CLIENT_USERID register";

    return answer;
  }
}
