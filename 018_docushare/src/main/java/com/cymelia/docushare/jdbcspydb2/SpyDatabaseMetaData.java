/*
 * Wraps a JDBC DatabaseMetaData so that each metadata query made through it is written to a
 * SpyLogger before it is passed on to the wrapped object. Most methods print a call line tagged
 * with this object's number and one line per argument, then call spyLogger.enter, forward the
 * call, call spyLogger.leave and print the result as an OK line. When the forwarded call fails,
 * leave runs first and the caught throwable is rethrown through spyLogger.sqlException. Queries
 * that produce result sets give the caller a SpyResultSet built by SpyClassUtility.classCreator
 * with the same logger and spy connection. An instance must go through init, directly or through
 * the three-argument constructor, before use, and a class-wide counter gives each init a new
 * number. Extension calls reach the wrapped object through casts, while the JDBC 4.1 methods and
 * the wrapper methods forward without logging.
 */
package com.cymelia.docushare.jdbcspydb2;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.cymelia.docushare.jdbc.db2base.BaseDatabaseMetaData;
import com.cymelia.docushare.jdbc.extensions.ExtDatabaseMetaData;
import com.cymelia.docushare.jdbcx.db2base.BaseDatabaseMetaDataWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.RowIdLifetime;

/**
 * Implements both the standard metadata interface and the extension interface, so an instance can
 * be handed out wherever the wrapped object could be. Most methods are final and follow one fixed
 * template, so a change to the log format has to be made in each method separately, and subclasses
 * cannot change how the template methods log or forward.
 */
public class SpyDatabaseMetaData implements DatabaseMetaData, ExtDatabaseMetaData {
  private static String footprint = "$Revision:   1.1.2.0  $";
  /**
   * The object that every forwarded call reaches. It is protected so subclasses can use it. The
   * later methods cast it to ExtDatabaseMetaData, BaseDatabaseMetaData or
   * BaseDatabaseMetaDataWrapper, so it must implement whichever of those the called method needs.
   * Otherwise the cast fails inside the try block and surfaces as the converted exception.
   */
  protected DatabaseMetaData realDatabaseMetaData;
  /**
   * Log sink for this object. It is also passed unchanged to every SpyResultSet this object
   * creates, so metadata calls and the result sets they return share one logger. Its enter and
   * leave calls must stay paired around each forwarded call.
   */
  protected SpyLogger spyLogger;




  /**
   * spyConnection is what getConnection hands back and what each created SpyResultSet receives, so
   * callers never get the wrapped object's own connection from this class. id is this instance's
   * number in the log tag and is assigned only by init.
   */
  private SpyConnection spyConnection;  private int id;
  /**
   * Class-wide counter behind id. It is only ever pre-incremented, never reset or decremented, so
   * numbers are not reused when instances are discarded: after three inits it holds 3 and the next
   * init hands out 4.
   */
  private static int Id = 0;

  /**
   * Leaves every instance field null and id at 0, so an uninitialised object prints as
   * DatabaseMetaData[0]. init must run before any logging method, because each one dereferences
   * spyLogger first and would fail with a NullPointerException.
   */
  public SpyDatabaseMetaData() {
    // do nothing
  }

  /**
   * All setup is delegated to init, so an object built this way is numbered and ready as soon as
   * the constructor returns, with the same state as one built empty and then initialised.
   */
  public SpyDatabaseMetaData(DatabaseMetaData realDatabaseMetaData,
                             SpyLogger spyLogger,
                             SpyConnection spyConnection) {
    init(realDatabaseMetaData, spyLogger, spyConnection);
  }

  /**
   * Stores the three collaborators as given, with no null checks, and takes the next number. A
   * null logger therefore only shows up on the first logged call. Calling init again on a live
   * object rebinds it and gives it a fresh number: an object first numbered 2 becomes 6 if three
   * other inits ran in between, since those took 3, 4 and 5.
   */
  public void init(DatabaseMetaData realDatabaseMetaData,
                   SpyLogger spyLogger,
                   SpyConnection spyConnection) {
    this.realDatabaseMetaData = realDatabaseMetaData;
    this.spyLogger = spyLogger;




    this.spyConnection = spyConnection;
    // Pre-increment, so handed-out ids start at 1 and a tag showing 0 can only come from an
    // instance that was never initialised.
    id = ++ Id;
  }

  /**
   * Reference shape for the logging methods. The result is kept in r and both leave and the OK
   * line happen after the try block. The success path thus runs leave outside the catch, and each
   * of the two paths calls leave exactly once.
   */
  public final boolean allProceduresAreCallable()
         throws SQLException {
    // The leading newline starts each call on its own line of the log, and this is rendered
    // through toString. For an instance numbered 1 the line reads
    // DatabaseMetaData[1].allProceduresAreCallable().
    spyLogger.println("\n" + this + ".allProceduresAreCallable()");
    // enter is called only after the call line is printed, and every path below calls leave
    // exactly once before returning or throwing, which keeps the logger's enter and leave calls
    // balanced.
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.allProceduresAreCallable();
    } catch (Throwable e) {
      // leave must run before the throw. Without it, a failed call would leave one enter unmatched
      // for every later call on the same logger.
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    // Printed after leave, so the result line follows the balanced pair. A true answer is written
    // as OK (true).
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The boolean is passed through unchanged. The wrapper never alters or caches what the wrapped
   * object reports, so each call reaches it again and adds a new pair of log lines.
   */
  public final boolean allTablesAreSelectable()
         throws SQLException {
    spyLogger.println("\n" + this + ".allTablesAreSelectable()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.allTablesAreSelectable();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * String results are concatenated into the OK line, so a wrapped object that returns null here
   * is logged as OK (null) and the null is still returned to the caller.
   */
  public final String getURL()
         throws SQLException {
    spyLogger.println("\n" + this + ".getURL()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getURL();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The user name is written to the log verbatim on the OK line each time this is called.
   */
  public final String getUserName()
         throws SQLException {
    spyLogger.println("\n" + this + ".getUserName()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getUserName();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Forwarded on every call with no caching, so if the wrapped object's answer changes between
   * calls, the log shows each answer separately.
   */
  public final boolean isReadOnly()
         throws SQLException {
    spyLogger.println("\n" + this + ".isReadOnly()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.isReadOnly();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The four null-ordering queries here and below are forwarded independently. The wrapper does
   * not check that their answers agree, so whatever combination the wrapped object reports is
   * logged and returned as is.
   */
  public final boolean nullsAreSortedHigh()
         throws SQLException {
    spyLogger.println("\n" + this + ".nullsAreSortedHigh()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.nullsAreSortedHigh();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean nullsAreSortedLow()
         throws SQLException {
    spyLogger.println("\n" + this + ".nullsAreSortedLow()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.nullsAreSortedLow();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean nullsAreSortedAtStart()
         throws SQLException {
    spyLogger.println("\n" + this + ".nullsAreSortedAtStart()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.nullsAreSortedAtStart();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean nullsAreSortedAtEnd()
         throws SQLException {
    spyLogger.println("\n" + this + ".nullsAreSortedAtEnd()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.nullsAreSortedAtEnd();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Nothing here stores the product name. Each call reaches the wrapped object and produces its
   * own call line and OK line.
   */
  public final String getDatabaseProductName()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDatabaseProductName()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getDatabaseProductName();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getDatabaseProductVersion()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDatabaseProductVersion()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getDatabaseProductVersion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Driver name and version strings are logged exactly as returned, so the log records which
   * driver answered the metadata calls.
   */
  public final String getDriverName()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDriverName()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getDriverName();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getDriverVersion()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDriverVersion()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getDriverVersion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * No try block here, because DatabaseMetaData declares these two version getters without
   * SQLException and nothing needs converting. Any unchecked exception from the wrapped call
   * propagates unchanged instead of going through spyLogger.sqlException.
   */
  public final int getDriverMajorVersion() {
    spyLogger.println("\n" + this + ".getDriverMajorVersion()");
    spyLogger.enter();
    int r = realDatabaseMetaData.getDriverMajorVersion();
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Same shape as getDriverMajorVersion. A driver numbered as 4.2 would log OK (4) from the major
   * getter and OK (2) from this one, as two separate calls.
   */
  public final int getDriverMinorVersion() {
    spyLogger.println("\n" + this + ".getDriverMinorVersion()");
    spyLogger.enter();
    int r = realDatabaseMetaData.getDriverMinorVersion();
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * This flag and usesLocalFilePerTable below are forwarded as unrelated calls. The wrapper does
   * not derive one from the other.
   */
  public final boolean usesLocalFiles()
         throws SQLException {
    spyLogger.println("\n" + this + ".usesLocalFiles()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.usesLocalFiles();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean usesLocalFilePerTable()
         throws SQLException {
    spyLogger.println("\n" + this + ".usesLocalFilePerTable()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.usesLocalFilePerTable();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The identifier-case queries from here through storesMixedCaseQuotedIdentifiers each forward
   * one flag. Callers usually combine several of them, and the log shows each answer on its own OK
   * line in the order they were asked.
   */
  public final boolean supportsMixedCaseIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsMixedCaseIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsMixedCaseIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean storesUpperCaseIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".storesUpperCaseIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.storesUpperCaseIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean storesLowerCaseIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".storesLowerCaseIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.storesLowerCaseIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean storesMixedCaseIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".storesMixedCaseIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.storesMixedCaseIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsMixedCaseQuotedIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsMixedCaseQuotedIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsMixedCaseQuotedIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean storesUpperCaseQuotedIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".storesUpperCaseQuotedIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.storesUpperCaseQuotedIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean storesLowerCaseQuotedIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".storesLowerCaseQuotedIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.storesLowerCaseQuotedIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean storesMixedCaseQuotedIdentifiers()
         throws SQLException {
    spyLogger.println("\n" + this + ".storesMixedCaseQuotedIdentifiers()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.storesMixedCaseQuotedIdentifiers();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * By JDBC convention a single space means identifier quoting is not supported. The log then
   * shows OK ( ) with the space between the parentheses, which is easy to misread as an empty
   * string.
   */
  public final String getIdentifierQuoteString()
         throws SQLException {
    spyLogger.println("\n" + this + ".getIdentifierQuoteString()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getIdentifierQuoteString();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The wrapped object answers with a comma-separated keyword list, and the whole list lands on
   * one OK line, so a long list makes a long log line.
   */
  public final String getSQLKeywords()
         throws SQLException {
    spyLogger.println("\n" + this + ".getSQLKeywords()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getSQLKeywords();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * This and the three function-list queries below each return one comma-separated string. It is
   * logged whole and returned unchanged, with no splitting.
   */
  public final String getNumericFunctions()
         throws SQLException {
    spyLogger.println("\n" + this + ".getNumericFunctions()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getNumericFunctions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getStringFunctions()
         throws SQLException {
    spyLogger.println("\n" + this + ".getStringFunctions()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getStringFunctions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getSystemFunctions()
         throws SQLException {
    spyLogger.println("\n" + this + ".getSystemFunctions()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getSystemFunctions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getTimeDateFunctions()
         throws SQLException {
    spyLogger.println("\n" + this + ".getTimeDateFunctions()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getTimeDateFunctions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The escape string is what callers put before an underscore or percent sign in the pattern
   * arguments of getTables, getColumns and the other pattern methods below. It is logged unquoted,
   * so a backslash escape prints as OK (\).
   */
  public final String getSearchStringEscape()
         throws SQLException {
    spyLogger.println("\n" + this + ".getSearchStringEscape()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getSearchStringEscape();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * An empty answer, meaning no extra characters beyond letters, digits and underscore, is logged
   * as OK () with nothing inside the parentheses.
   */
  public final String getExtraNameCharacters()
         throws SQLException {
    spyLogger.println("\n" + this + ".getExtraNameCharacters()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getExtraNameCharacters();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The ALTER TABLE and column-alias flags here and below pass straight through. Each produces its
   * own call line and OK line.
   */
  public final boolean supportsAlterTableWithAddColumn()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsAlterTableWithAddColumn()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsAlterTableWithAddColumn();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsAlterTableWithDropColumn()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsAlterTableWithDropColumn()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsAlterTableWithDropColumn();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsColumnAliasing()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsColumnAliasing()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsColumnAliasing();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Forwarded unchanged. A true answer means concatenating NULL with a non-NULL value yields NULL
   * in the database, and the log records that once per call.
   */
  public final boolean nullPlusNonNullIsNull()
         throws SQLException {
    spyLogger.println("\n" + this + ".nullPlusNonNullIsNull()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.nullPlusNonNullIsNull();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * This no-argument overload and the two-argument one below are separate forwards. Only the
   * two-argument form logs type codes.
   */
  public final boolean supportsConvert()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsConvert()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsConvert();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The argument lines come before enter, so the inputs are in the log even when the forwarded
   * call fails. Asking about java.sql.Types.INTEGER to java.sql.Types.VARCHAR logs fromType = 4
   * and toType = 12.
   */
  public final boolean supportsConvert(int fromType,int toType)
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsConvert(int fromType, int toType)");
    spyLogger.println("fromType = " + fromType);
    spyLogger.println("toType = " + toType);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsConvert(fromType, toType);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The correlation-name and ORDER BY or GROUP BY capability flags from here on use the plain
   * boolean template, with no arguments to log.
   */
  public final boolean supportsTableCorrelationNames()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsTableCorrelationNames()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsTableCorrelationNames();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsDifferentTableCorrelationNames()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsDifferentTableCorrelationNames()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsDifferentTableCorrelationNames();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsExpressionsInOrderBy()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsExpressionsInOrderBy()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsExpressionsInOrderBy();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsOrderByUnrelated()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsOrderByUnrelated()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsOrderByUnrelated();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsGroupBy()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsGroupBy()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsGroupBy();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsGroupByUnrelated()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsGroupByUnrelated()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsGroupByUnrelated();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsGroupByBeyondSelect()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsGroupByBeyondSelect()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsGroupByBeyondSelect();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Forwarded unchanged. A true answer tells callers that LIKE patterns may use an ESCAPE clause,
   * which relates to the escape string returned by getSearchStringEscape.
   */
  public final boolean supportsLikeEscapeClause()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsLikeEscapeClause()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsLikeEscapeClause();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsMultipleResultSets()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsMultipleResultSets()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsMultipleResultSets();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsMultipleTransactions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsMultipleTransactions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsMultipleTransactions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsNonNullableColumns()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsNonNullableColumns()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsNonNullableColumns();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The three SQL grammar levels and the three ANSI92 levels below are separate calls. The wrapper
   * does not enforce that a higher level implies the lower ones.
   */
  public final boolean supportsMinimumSQLGrammar()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsMinimumSQLGrammar()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsMinimumSQLGrammar();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCoreSQLGrammar()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCoreSQLGrammar()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCoreSQLGrammar();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsExtendedSQLGrammar()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsExtendedSQLGrammar()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsExtendedSQLGrammar();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsANSI92EntryLevelSQL()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsANSI92EntryLevelSQL()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsANSI92EntryLevelSQL();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsANSI92IntermediateSQL()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsANSI92IntermediateSQL()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsANSI92IntermediateSQL();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsANSI92FullSQL()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsANSI92FullSQL()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsANSI92FullSQL();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsIntegrityEnhancementFacility()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsIntegrityEnhancementFacility()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsIntegrityEnhancementFacility();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The outer-join flags here and in the next two methods are forwarded independently. For
   * example, a wrapped object may report true here and false for full outer joins, and both
   * answers are logged as given.
   */
  public final boolean supportsOuterJoins()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsOuterJoins()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsOuterJoins();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsFullOuterJoins()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsFullOuterJoins()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsFullOuterJoins();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsLimitedOuterJoins()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsLimitedOuterJoins()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsLimitedOuterJoins();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The vendor term strings are logged as returned, so the log shows the database's own word for
   * schema, procedure and catalog.
   */
  public final String getSchemaTerm()
         throws SQLException {
    spyLogger.println("\n" + this + ".getSchemaTerm()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getSchemaTerm();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getProcedureTerm()
         throws SQLException {
    spyLogger.println("\n" + this + ".getProcedureTerm()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getProcedureTerm();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final String getCatalogTerm()
         throws SQLException {
    spyLogger.println("\n" + this + ".getCatalogTerm()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getCatalogTerm();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * A true answer means the catalog name comes first in a fully qualified table name. It is used
   * together with getCatalogSeparator below.
   */
  public final boolean isCatalogAtStart()
         throws SQLException {
    spyLogger.println("\n" + this + ".isCatalogAtStart()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.isCatalogAtStart();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The separator is logged unquoted, so a period separator appears as OK (.).
   */
  public final String getCatalogSeparator()
         throws SQLException {
    spyLogger.println("\n" + this + ".getCatalogSeparator()");
    spyLogger.enter();
    String r;
    try {
      r = realDatabaseMetaData.getCatalogSeparator();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The schema-usage flags from here and the catalog-usage flags that follow form two parallel
   * groups of five. Each flag is a separate forwarded call.
   */
  public final boolean supportsSchemasInDataManipulation()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSchemasInDataManipulation()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSchemasInDataManipulation();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSchemasInProcedureCalls()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSchemasInProcedureCalls()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSchemasInProcedureCalls();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSchemasInTableDefinitions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSchemasInTableDefinitions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSchemasInTableDefinitions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSchemasInIndexDefinitions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSchemasInIndexDefinitions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSchemasInIndexDefinitions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSchemasInPrivilegeDefinitions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSchemasInPrivilegeDefinitions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSchemasInPrivilegeDefinitions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCatalogsInDataManipulation()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCatalogsInDataManipulation()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCatalogsInDataManipulation();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCatalogsInProcedureCalls()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCatalogsInProcedureCalls()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCatalogsInProcedureCalls();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCatalogsInTableDefinitions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCatalogsInTableDefinitions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCatalogsInTableDefinitions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCatalogsInIndexDefinitions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCatalogsInIndexDefinitions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCatalogsInIndexDefinitions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCatalogsInPrivilegeDefinitions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCatalogsInPrivilegeDefinitions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCatalogsInPrivilegeDefinitions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The positioned DELETE and UPDATE and SELECT FOR UPDATE flags pass straight through, with no
   * cross-checking against each other.
   */
  public final boolean supportsPositionedDelete()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsPositionedDelete()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsPositionedDelete();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsPositionedUpdate()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsPositionedUpdate()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsPositionedUpdate();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSelectForUpdate()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSelectForUpdate()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSelectForUpdate();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsStoredProcedures()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsStoredProcedures()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsStoredProcedures();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The subquery capability flags here and in the next four methods each produce one call line and
   * one OK line.
   */
  public final boolean supportsSubqueriesInComparisons()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSubqueriesInComparisons()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSubqueriesInComparisons();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSubqueriesInExists()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSubqueriesInExists()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSubqueriesInExists();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSubqueriesInIns()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSubqueriesInIns()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSubqueriesInIns();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsSubqueriesInQuantifieds()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsSubqueriesInQuantifieds()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSubqueriesInQuantifieds();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsCorrelatedSubqueries()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsCorrelatedSubqueries()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsCorrelatedSubqueries();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsUnion()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsUnion()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsUnion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsUnionAll()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsUnionAll()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsUnionAll();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * These four cursor and statement persistence flags describe behaviour across commit and
   * rollback. The wrapper only logs and returns them and does not act on them.
   */
  public final boolean supportsOpenCursorsAcrossCommit()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsOpenCursorsAcrossCommit()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsOpenCursorsAcrossCommit();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsOpenCursorsAcrossRollback()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsOpenCursorsAcrossRollback()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsOpenCursorsAcrossRollback();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsOpenStatementsAcrossCommit()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsOpenStatementsAcrossCommit()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsOpenStatementsAcrossCommit();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsOpenStatementsAcrossRollback()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsOpenStatementsAcrossRollback()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsOpenStatementsAcrossRollback();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * By JDBC convention a 0 from any of the getMax methods means there is no limit or the limit is
   * unknown. The wrapper passes 0 through unchanged and logs OK (0), so callers must still treat 0
   * as a special case.
   */
  public final int getMaxBinaryLiteralLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxBinaryLiteralLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxBinaryLiteralLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxCharLiteralLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxCharLiteralLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxCharLiteralLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxColumnNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxColumnNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxColumnNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxColumnsInGroupBy()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxColumnsInGroupBy()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxColumnsInGroupBy();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxColumnsInIndex()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxColumnsInIndex()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxColumnsInIndex();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxColumnsInOrderBy()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxColumnsInOrderBy()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxColumnsInOrderBy();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxColumnsInSelect()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxColumnsInSelect()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxColumnsInSelect();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxColumnsInTable()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxColumnsInTable()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxColumnsInTable();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * A 0 here is logged as OK (0) and means no known limit on concurrent connections, not that none
   * are allowed.
   */
  public final int getMaxConnections()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxConnections()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxConnections();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxCursorNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxCursorNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxCursorNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxIndexLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxIndexLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxIndexLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxSchemaNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxSchemaNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxSchemaNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxProcedureNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxProcedureNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxProcedureNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxCatalogNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxCatalogNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxCatalogNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Row size limit in bytes. doesMaxRowSizeIncludeBlobs below says whether large binary values
   * count toward it, and the two are forwarded as unrelated calls.
   */
  public final int getMaxRowSize()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxRowSize()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxRowSize();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean doesMaxRowSizeIncludeBlobs()
         throws SQLException {
    spyLogger.println("\n" + this + ".doesMaxRowSizeIncludeBlobs()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.doesMaxRowSizeIncludeBlobs();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxStatementLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxStatementLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxStatementLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Again 0 means no limit or an unknown limit on open statements. The value is not enforced
   * anywhere in this class.
   */
  public final int getMaxStatements()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxStatements()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxStatements();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxTableNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxTableNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxTableNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxTablesInSelect()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxTablesInSelect()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxTablesInSelect();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getMaxUserNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getMaxUserNameLength()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getMaxUserNameLength();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The result is one of the Connection isolation constants: 0 none, 1 read uncommitted, 2 read
   * committed, 4 repeatable read, 8 serializable. A read-committed default is therefore logged as
   * OK (2).
   */
  public final int getDefaultTransactionIsolation()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDefaultTransactionIsolation()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getDefaultTransactionIsolation();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsTransactions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsTransactions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsTransactions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The level is logged as its raw integer before enter. Asking about serializable logs level = 8,
   * matching the Connection constant.
   */
  public final boolean supportsTransactionIsolationLevel(int level)
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsTransactionIsolationLevel(int level)");
    spyLogger.println("level = " + level);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsTransactionIsolationLevel(level);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * This flag and the three transaction-DDL flags below describe how data definition mixes with
   * transactions. They are forwarded and logged one at a time.
   */
  public final boolean supportsDataDefinitionAndDataManipulationTransactions()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsDataDefinitionAndDataManipulationTransactions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsDataManipulationTransactionsOnly()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsDataManipulationTransactionsOnly()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsDataManipulationTransactionsOnly();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean dataDefinitionCausesTransactionCommit()
         throws SQLException {
    spyLogger.println("\n" + this + ".dataDefinitionCausesTransactionCommit()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.dataDefinitionCausesTransactionCommit();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean dataDefinitionIgnoredInTransactions()
         throws SQLException {
    spyLogger.println("\n" + this + ".dataDefinitionIgnoredInTransactions()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.dataDefinitionIgnoredInTransactions();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * First of the result-set queries. Instead of the wrapped object's result set, the caller
   * receives a SpyResultSet that SpyClassUtility.classCreator builds from it together with this
   * object's logger and spy connection.
   */
  public final ResultSet getProcedures(String catalog,
                                       String schemaPattern,
                                       String procedureNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getProcedures("
      + "String catalog, String schemaPattern, String procedureNamePattern)");
    // Each argument goes on its own line, and string concatenation renders null as the word null,
    // so a call with no catalog filter logs catalog = null.
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("procedureNamePattern = " + procedureNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    // Wrapping happens after leave and outside the try block. An exception from createResultSet
    // therefore propagates as is, without passing through spyLogger.sqlException, and no enter is
    // pending when it does.
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    // The OK line shows the wrapper's toString, not the wrapped object's result set, so log
    // readers follow the spy result set from here on.
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * The procedure name and column name arguments are search patterns: percent matches any run of
   * characters and underscore matches one character.
   */
  public final ResultSet getProcedureColumns(String catalog,
                                             String schemaPattern,
                                             String procedureNamePattern,
                                             String columnNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getProcedureColumns("
      + "String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("procedureNamePattern = " + procedureNamePattern);
    spyLogger.println("columnNamePattern = " + columnNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * By JDBC convention a null types array means all table types. A caller wanting only tables
   * would pass an array holding the string TABLE.
   */
  public final ResultSet getTables(String catalog,
                                   String schemaPattern,
                                   String tableNamePattern,
                                   String types[])
         throws SQLException {
    spyLogger.println("\n" + this + ".getTables("
      + "String catalog, String schemaPattern, String tableNamePattern, String[] types)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("tableNamePattern = " + tableNamePattern);
    // An array has to be formatted by the logger helper, because plain concatenation of an array
    // would print only its type and hash code.
    spyLogger.println("types = " + spyLogger.stringArrayToString(types));
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getTables(catalog, schemaPattern, tableNamePattern, types);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * The no-argument schema listing. The two-argument overload near the end of the class takes
   * catalog and schema filters and reaches the wrapped object through a cast.
   */
  public final ResultSet getSchemas()
         throws SQLException {
    spyLogger.println("\n" + this + ".getSchemas()");
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getSchemas();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Like the other result-set queries, the catalog listing is wrapped before being returned, so
   * callers never see the wrapped object's result set directly.
   */
  public final ResultSet getCatalogs()
         throws SQLException {
    spyLogger.println("\n" + this + ".getCatalogs()");
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getCatalogs();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  public final ResultSet getTableTypes()
         throws SQLException {
    spyLogger.println("\n" + this + ".getTableTypes()");
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getTableTypes();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * The table name and column name arguments are patterns. For example, tableNamePattern DOC%
   * matches every table whose name starts with DOC, and the pattern is logged exactly as passed.
   */
  public final ResultSet getColumns(String catalog,
                                    String schemaPattern,
                                    String tableNamePattern,
                                    String columnNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getColumns("
      + "String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("tableNamePattern = " + tableNamePattern);
    spyLogger.println("columnNamePattern = " + columnNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Here schema and table are exact names, and only columnNamePattern is a pattern. Their log
   * lines are labelled to match.
   */
  public final ResultSet getColumnPrivileges(String catalog,
                                             String schema,
                                             String table,
                                             String columnNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getColumnPrivileges("
      + "String catalog, String schema, String table, String columnNamePattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    spyLogger.println("columnNamePattern = " + columnNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getColumnPrivileges(catalog, schema, table, columnNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  public final ResultSet getTablePrivileges(String catalog,
                                            String schemaPattern,
                                            String tableNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getTablePrivileges("
      + "String catalog, String schemaPattern, String tableNamePattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("tableNamePattern = " + tableNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * scope is one of the DatabaseMetaData constants 0 temporary, 1 transaction or 2 session.
   * nullable asks the wrapped object to include columns that can be null.
   */
  public final ResultSet getBestRowIdentifier(String catalog,
                                              String schema,
                                              String table,
                                              int scope,
                                              boolean nullable)
         throws SQLException {
    spyLogger.println("\n" + this + ".getBestRowIdentifier("
      + "String catalog, String schema, String table, int scope, boolean nullable)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    // The scope is logged as its integer, so a session-scope request appears as scope = 2.
    spyLogger.println("scope = " + scope);
    spyLogger.println("nullable = " + nullable);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * This takes exact catalog, schema and table names, not patterns. The result set lists the
   * columns updated automatically when a row changes and is wrapped like the others.
   */
  public final ResultSet getVersionColumns(String catalog,
                                           String schema,
                                           String table)
         throws SQLException {
    spyLogger.println("\n" + this + ".getVersionColumns("
      + "String catalog, String schema, String table)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getVersionColumns(catalog, schema, table);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  public final ResultSet getPrimaryKeys(String catalog,
                                        String schema,
                                        String table)
         throws SQLException {
    // The call line here carries no parameter list, unlike its neighbours, so log readers
    // recognise this call by name alone. The three arguments still follow on their own lines.
    spyLogger.println("\n" + this + ".getPrimaryKeys()");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Imported and exported keys take the same three exact names. Each returns its own wrapped
   * result set and produces its own block of log lines.
   */
  public final ResultSet getImportedKeys(String catalog,
                                         String schema,
                                         String table)
         throws SQLException {
    spyLogger.println("\n" + this + ".getImportedKeys("
      + "String catalog, String schema, String table)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getImportedKeys(catalog, schema, table);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  public final ResultSet getExportedKeys(String catalog,
                                         String schema,
                                         String table)
         throws SQLException {
    spyLogger.println("\n" + this + ".getExportedKeys("
      + "String catalog, String schema, String table)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getExportedKeys(catalog, schema, table);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Primary-side arguments come first, then foreign-side ones. They are logged in that same order,
   * one per line, so the log block for this call has six argument lines.
   */
  public final ResultSet getCrossReference(String primaryCatalog,
                                           String primarySchema,
                                           String primaryTable,
                                           String foreignCatalog,
                                           String foreignSchema,
                                           String foreignTable)
         throws SQLException {
    spyLogger.println("\n" + this + ".getCrossReference("
      + "String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable)");
    spyLogger.println("primaryCatalog = " + primaryCatalog);
    spyLogger.println("primarySchema = " + primarySchema);
    spyLogger.println("primaryTable = " + primaryTable);
    spyLogger.println("foreignCatalog = " + foreignCatalog);
    spyLogger.println("foreignSchema = " + foreignSchema);
    spyLogger.println("foreignTable = " + foreignTable);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getCrossReference(primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Takes no arguments, so the log block is just the call line and the OK line naming the wrapped
   * result set.
   */
  public final ResultSet getTypeInfo()
         throws SQLException {
    spyLogger.println("\n" + this + ".getTypeInfo()");
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getTypeInfo();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * unique true restricts the answer to unique indexes. approximate true lets the wrapped object
   * answer from possibly stale statistics. Both are logged as true or false before the call.
   */
  public final ResultSet getIndexInfo(String catalog,
                                      String schema,
                                      String table,
                                      boolean unique,
                                      boolean approximate)
         throws SQLException {
    spyLogger.println("\n" + this + ".getIndexInfo("
      + "String catalog, String schema, String table, boolean unique, boolean approximate)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schema = " + schema);
    spyLogger.println("table = " + table);
    spyLogger.println("unique = " + unique);
    spyLogger.println("approximate = " + approximate);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getIndexInfo(catalog, schema, table, unique, approximate);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  // -----------------------------jdbc2-------------------------------------

  public final boolean supportsResultSetType(int type)
         throws SQLException {
    // type is a ResultSet type constant: 1003 forward only, 1004 scroll insensitive, 1005 scroll
    // sensitive. A forward-only query therefore logs type = 1003.
    spyLogger.println("\n" + this + ".supportsResultSetType(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsResultSetType(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsResultSetConcurrency(int type,
                                                    int concurrency)
         throws SQLException {
    // The call line names only the type parameter, but both values are logged below. A
    // scroll-insensitive updatable request logs type = 1004 and concurrency = 1008.
    spyLogger.println("\n" + this + ".supportsResultSetConcurrency(int type)");
    spyLogger.println("type = " + type);
    spyLogger.println("concurrency = " + concurrency);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsResultSetConcurrency(type, concurrency);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The six visibility queries from here take the same ResultSet type code as their only argument
   * and log it before enter.
   */
  public final boolean ownUpdatesAreVisible(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".ownUpdatesAreVisible(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.ownUpdatesAreVisible(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean ownDeletesAreVisible(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".ownDeletesAreVisible(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.ownDeletesAreVisible(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean ownInsertsAreVisible(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".ownInsertsAreVisible(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.ownInsertsAreVisible(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean othersUpdatesAreVisible(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".othersUpdatesAreVisible(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.othersUpdatesAreVisible(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean othersDeletesAreVisible(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".othersDeletesAreVisible(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.othersDeletesAreVisible(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean othersInsertsAreVisible(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".othersInsertsAreVisible(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.othersInsertsAreVisible(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The three detection queries below share that shape, and each answers for the given result set
   * type only.
   */
  public final boolean updatesAreDetected(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".updatesAreDetected(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.updatesAreDetected(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean deletesAreDetected(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".deletesAreDetected(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.deletesAreDetected(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean insertsAreDetected(int type)
         throws SQLException {
    spyLogger.println("\n" + this + ".insertsAreDetected(int type)");
    spyLogger.println("type = " + type);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.insertsAreDetected(type);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Forwarded unchanged. Nothing in this class batches calls, so the flag is only reported and
   * logged.
   */
  public final boolean supportsBatchUpdates()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsBatchUpdates()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsBatchUpdates();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * types holds java.sql.Types codes such as 2002 for STRUCT or 2001 for DISTINCT. A null array
   * means all user-defined types.
   */
  public final ResultSet getUDTs(String catalog,
                                 String schemaPattern,
                                 String typeNamePattern,
                                 int[] types)
         throws SQLException {
    spyLogger.println("\n" + this + ".getUDTs("
      + "String catalog, String schemaPattern, String typeNamePattern, int[] types)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("typeNamePattern = " + typeNamePattern);
    // Formatted through the logger's int array helper for the same reason as the string array in
    // getTables, since plain concatenation would show only the array's identity.
    spyLogger.println("types = " + spyLogger.intArrayToString(types));
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getUDTs(catalog, schemaPattern, typeNamePattern, types);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Answers from the stored spy connection without asking the wrapped object and without enter or
   * leave. It returns whatever init was given, so a null passed to init comes back as null and
   * logs OK (null).
   */
  public final Connection getConnection()
         throws SQLException {
    spyLogger.println("\n" + this + ".getConnection()");
    spyLogger.println("OK (" + spyConnection + ")");
    return spyConnection;
  }


  // ----------------------------jdbc3-------------------------------------


  public final boolean supportsSavepoints()
         throws SQLException {
    // The savepoint, named-parameter, multiple-open-results and generated-keys flags use the plain
    // boolean template.
    spyLogger.println("\n" + this + ".supportsSavepoints()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsSavepoints();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsNamedParameters()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsNamedParameters()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsNamedParameters();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsMultipleOpenResults()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsMultipleOpenResults()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsMultipleOpenResults();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final boolean supportsGetGeneratedKeys()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsGetGeneratedKeys()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsGetGeneratedKeys();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The type hierarchy query. Its arguments are logged one per line and the answer comes back as a
   * wrapped result set.
   */
  public final ResultSet getSuperTypes(String catalog,
                                       String schemaPattern,
                                       String typeNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getSuperTypes("
      + "String catalog, String schemaPattern, String typeNamePattern");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("typeNamePattern = " + typeNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getSuperTypes(catalog, schemaPattern, typeNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Same shape as getSuperTypes, but for table hierarchies. The table name argument is a pattern.
   */
  public final ResultSet getSuperTables(String catalog,
                                        String schemaPattern,
                                        String tableNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getSuperTables("
      + "String catalog, String schemaPattern, String tableNamePattern");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("tableNamePattern = " + tableNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getSuperTables(catalog, schemaPattern, tableNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Four pattern arguments describe the attributes of user-defined types. The result set is
   * wrapped before it is returned.
   */
  public final ResultSet getAttributes(String catalog,
                                       String schemaPattern,
                                       String typeNamePattern,
                                       String attributeNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getAttributes("
      + "String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("typeNamePattern = " + typeNamePattern);
    spyLogger.println("attributeNamePattern = " + attributeNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
      r = realDatabaseMetaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * holdability is a ResultSet constant: 1 holds cursors over commit, 2 closes them at commit. It
   * is logged as that integer.
   */
  public final boolean supportsResultSetHoldability(int holdability)
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsResultSetHoldability(int holdability)");
    spyLogger.println("holdability = " + holdability);
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsResultSetHoldability(holdability);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Returns the same 1 or 2 constants that supportsResultSetHoldability accepts. A close-at-commit
   * default is logged as OK (2).
   */
  public final int getResultSetHoldability()
         throws SQLException {
    spyLogger.println("\n" + this + ".getResultSetHoldability()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getResultSetHoldability();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Unlike the driver version getters, the database version getters declare SQLException and so
   * use the full try template.
   */
  public final int getDatabaseMajorVersion()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDatabaseMajorVersion()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getDatabaseMajorVersion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getDatabaseMinorVersion()
         throws SQLException {
    spyLogger.println("\n" + this + ".getDatabaseMinorVersion()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getDatabaseMinorVersion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Forwarded unchanged. A JDBC 4.1 level is reported across this call and getJDBCMinorVersion as
   * OK (4) and then OK (1).
   */
  public final int getJDBCMajorVersion()
         throws SQLException {
    spyLogger.println("\n" + this + ".getJDBCMajorVersion()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getJDBCMajorVersion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  public final int getJDBCMinorVersion()
         throws SQLException {
    spyLogger.println("\n" + this + ".getJDBCMinorVersion()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getJDBCMinorVersion();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * The result is 1 for X/Open SQLSTATE codes or 2 for SQL codes, logged as that integer.
   */
  public final int getSQLStateType()
         throws SQLException {
    spyLogger.println("\n" + this + ".getSQLStateType()");
    spyLogger.enter();
    int r;
    try {
      r = realDatabaseMetaData.getSQLStateType();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * A true answer means changes made through a large-object locator go to a copy rather than to
   * the database value. The wrapper only relays it.
   */
  public final boolean locatorsUpdateCopy()
         throws SQLException {
    spyLogger.println("\n" + this + ".locatorsUpdateCopy()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.locatorsUpdateCopy();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * This and most methods after it are not final, unlike the template methods above, so subclasses
   * can override them. toString is the one final method in that stretch.
   */
  public boolean supportsStatementPooling()
         throws SQLException {
    spyLogger.println("\n" + this + ".supportsStatementPooling()");
    spyLogger.enter();
    boolean r;
    try {
      r = realDatabaseMetaData.supportsStatementPooling();
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + r + ")");
    return r;
  }

  /**
   * Extension query. The wrapped object is reached through the extension interface that this class
   * also implements, and the result is kept in er.
   */
  public int getClientApplicationNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getClientApplicationNameLength()");
    spyLogger.enter();
    int er;
    try {
      // The cast sits inside the try block. If the wrapped object does not implement
      // ExtDatabaseMetaData, the ClassCastException is caught, leave runs and it is rethrown
      // through spyLogger.sqlException like any other failure.
      er = ((ExtDatabaseMetaData)realDatabaseMetaData).getClientApplicationNameLength();
    }
    catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + er + ")");
    return er;
  }

  /**
   * Same cast-and-forward shape as getClientApplicationNameLength, so a wrapped object lacking the
   * extension fails the same way.
   */
  public int getClientHostNameLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getClientHostNameLength()");
    spyLogger.enter();
    int er;
    try {
      er = ((ExtDatabaseMetaData)realDatabaseMetaData).getClientHostNameLength();
    }
    catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + er + ")");
    return er;
  }

  /**
   * Same extension cast. The length is logged as a plain integer on the OK line.
   */
  public int getClientUserLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getClientUserLength()");
    spyLogger.enter();
    int er;
    try {
      er = ((ExtDatabaseMetaData)realDatabaseMetaData).getClientUserLength();
    }
    catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + er + ")");
    return er;
  }

  /**
   * Last of the four extension length queries, which share one shape.
   */
  public int getClientAccountingInfoLength()
         throws SQLException {
    spyLogger.println("\n" + this + ".getClientAccountingInfoLength()");
    spyLogger.enter();
    int er;
    try {
      er = ((ExtDatabaseMetaData)realDatabaseMetaData).getClientAccountingInfoLength();
    }
    catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    spyLogger.println("OK (" + er + ")");
    return er;
  }

  /**
   * Picks the target by runtime type: a BaseDatabaseMetaDataWrapper is called directly, and
   * anything else is cast to BaseDatabaseMetaData. A wrapped object that is neither fails the cast
   * inside the try and is converted like a driver failure.
   */
  public ResultSet getClientInfoProperties()
                   throws SQLException {
	    spyLogger.println("\n" + this + ".getClientInfoProperties()");
	    spyLogger.enter();
	    ResultSet r;
	    try {
			// The wrapper type is tested first. Any wrapped object that is not that wrapper type
			// goes to the else branch.
			if (realDatabaseMetaData instanceof BaseDatabaseMetaDataWrapper)
				r = ((BaseDatabaseMetaDataWrapper)realDatabaseMetaData).getClientInfoProperties();
			else
				r = ((BaseDatabaseMetaData)realDatabaseMetaData).getClientInfoProperties();
	    }
	    catch (Throwable e) {
	      spyLogger.leave();
	      throw spyLogger.sqlException(e);
	    }
	    spyLogger.leave();
	    // The result set is returned as received from the wrapped object. It is not passed through
	    // createResultSet like the other result-set queries, so the OK line shows the wrapped
	    // object's own toString.
	    spyLogger.println("OK (" + r + ")");
	    return r;
	  }

  /**
   * Used in every call line. It depends only on id, so an initialised object prints as
   * DatabaseMetaData[1] upward and an uninitialised one as DatabaseMetaData[0].
   */
  public final String toString() {
    return "DatabaseMetaData[" + id + "]";
  }


  /**
   * Same runtime-type dispatch as getClientInfoProperties, with a boolean result logged and
   * returned unchanged.
   */
  public boolean autoCommitFailureClosesAllResultSets()
                     throws SQLException {
		    spyLogger.println("\n" + this + ".autoCommitFailureClosesAllResultSets()");
		    spyLogger.enter();
		    boolean r;
    		try {
				if (realDatabaseMetaData instanceof BaseDatabaseMetaDataWrapper)
					r = ((BaseDatabaseMetaDataWrapper)realDatabaseMetaData).autoCommitFailureClosesAllResultSets();
				else
					r = ((BaseDatabaseMetaData)realDatabaseMetaData).autoCommitFailureClosesAllResultSets();
		    }
		    catch (Throwable e) {
		      spyLogger.leave();
		      throw spyLogger.sqlException(e);
		    }
		    spyLogger.leave();
		    spyLogger.println("OK (" + r + ")");
		    return r;
	}

  /**
   * The dispatch chooses between the wrapper type and a cast to BaseDatabaseMetaData. Unlike
   * getClientInfoProperties, the result is then wrapped through createResultSet after leave.
   */
  public ResultSet getFunctions(String catalog, 
                               String schemaPattern,
                               String functionNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getFunctions("
      + "String catalog, String schemaPattern, String functionNamePattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("functionNamePattern = " + functionNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
			if (realDatabaseMetaData instanceof BaseDatabaseMetaDataWrapper)
				r = ((BaseDatabaseMetaDataWrapper)realDatabaseMetaData).getFunctions(catalog, schemaPattern, functionNamePattern);
			else
				r = ((BaseDatabaseMetaData)realDatabaseMetaData).getFunctions(catalog, schemaPattern, functionNamePattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * Same dispatch and wrapping as getFunctions. The four pattern arguments are logged before enter
   * in declaration order.
   */
  public ResultSet getFunctionColumns(String catalog,
                                      String schemaPattern,
                                      String functionNamePattern,
                                      String columnNamePattern)
         throws SQLException {
    spyLogger.println("\n" + this + ".getFunctionColumns("
      + "String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.println("functionNamePattern = " + functionNamePattern);
    spyLogger.println("columnNamePattern = " + columnNamePattern);
    spyLogger.enter();
    ResultSet r;
    try {
			if (realDatabaseMetaData instanceof BaseDatabaseMetaDataWrapper)
				 r = ((BaseDatabaseMetaDataWrapper)realDatabaseMetaData).getFunctionColumns(catalog,
					schemaPattern, functionNamePattern, columnNamePattern);
			else
				r = ((BaseDatabaseMetaData)realDatabaseMetaData).getFunctionColumns(catalog,
					schemaPattern, functionNamePattern, columnNamePattern);				                                
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;
  }

  /**
   * The filtered overload of getSchemas. It uses the runtime-type dispatch rather than calling the
   * interface method directly, and its result set is wrapped like the no-argument version.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern)
                   throws SQLException {
    spyLogger.println("\n" + this + ".getSchemas("
      + "String catalog, String schemaPattern)");
    spyLogger.println("catalog = " + catalog);
    spyLogger.println("schemaPattern = " + schemaPattern);
    spyLogger.enter();
    ResultSet r;
    try {
			if (realDatabaseMetaData instanceof BaseDatabaseMetaDataWrapper)
				r = ((BaseDatabaseMetaDataWrapper)realDatabaseMetaData).getSchemas(catalog, schemaPattern);
			else
				r = ((BaseDatabaseMetaData)realDatabaseMetaData).getSchemas(catalog, schemaPattern);
    } catch (Throwable e) {
      spyLogger.leave();
      throw spyLogger.sqlException(e);
    }
    spyLogger.leave();
    SpyResultSet spyResultSet = SpyClassUtility.classCreator.createResultSet(r, spyLogger, spyConnection);
    spyLogger.println("OK (" + spyResultSet + ")");
    return spyResultSet;    
  }

  /**
   * The last of the dispatching methods. The flag is logged and returned without wrapping.
   */
  public boolean supportsStoredFunctionsUsingCallSyntax()
                     throws SQLException {
		    spyLogger.println("\n" + this + ".supportsStoredFunctionsUsingCallSyntax()");
		    spyLogger.enter();
		    boolean r;
    		try {
				if (realDatabaseMetaData instanceof BaseDatabaseMetaDataWrapper)
					r = ((BaseDatabaseMetaDataWrapper)realDatabaseMetaData).supportsStoredFunctionsUsingCallSyntax();
				else
					r = ((BaseDatabaseMetaData)realDatabaseMetaData).supportsStoredFunctionsUsingCallSyntax();
		    }
		    catch (Throwable e) {
		      spyLogger.leave();
		      throw spyLogger.sqlException(e);
		    }
		    spyLogger.leave();
		    spyLogger.println("OK (" + r + ")");
		    return r;
	 }

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public boolean generatedKeyAlwaysReturned() throws SQLException { return realDatabaseMetaData.generatedKeyAlwaysReturned(); }
    /**
     * Forwarded with no logging and no enter or leave. The result set is returned unwrapped, so
     * this call does not appear in the log.
     */
    public ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException { return realDatabaseMetaData.getPseudoColumns(p1, p2, p3, p4); }
    /**
     * Also a silent pass-through, so its result appears nowhere in the log.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException { return realDatabaseMetaData.getRowIdLifetime(); }

    /**
     * Passes this spy object, not the wrapped one, to BaseWrapperImpl, so the answer is computed
     * for the spy object and not for realDatabaseMetaData.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    /**
     * Also resolves against this spy object through BaseWrapperImpl. A null answer means no match
     * and is reported as an SQLException naming the requested type.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        if (obj == null) {
            // getCanonicalName gives the fully qualified name, so asking for java.sql.Connection
            // yields the message Cannot unwrap object to class java.sql.Connection.
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        // Class.cast checks the type at run time, so a non-null object that is not an instance of
        // iface fails here with ClassCastException.
        return iface.cast(obj);
    }
}
