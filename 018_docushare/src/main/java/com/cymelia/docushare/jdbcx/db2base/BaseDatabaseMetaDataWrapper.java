/*
 * Implements java.sql.DatabaseMetaData by forwarding each metadata query to a driver-side
 * BaseDatabaseMetaData held in realDatabaseMetaData, with the owning BaseConnectionWrapper in conn
 * handling failures. init must run before any query, either directly or through the public
 * constructor, because the forwarding methods dereference both fields. doClose clears the metadata
 * reference, so later calls raise a NullPointerException that the catch blocks turn into the
 * exception built by closedException. A driver SQLException is first passed to conn.handleErrors
 * and then rethrown unchanged. Most catalog queries pass their ResultSet through
 * BaseClassUtility.classCreator.createResultSetWrapper with the same conn, and getConnection
 * returns that wrapper rather than the driver's connection.
 */
package com.cymelia.docushare.jdbcx.db2base;

import com.cymelia.docushare.jdbc.db2base.BaseWrapperImpl;
import com.cymelia.docushare.jdbc.db2base.BaseClassUtility;
import com.cymelia.docushare.jdbc.db2base.BaseDatabaseMetaData;
import com.cymelia.docushare.jdbc.extensions.ExtDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.RowIdLifetime;

/**
 * DatabaseMetaData Wrapper
 * Provides a filter on SQL exceptions
 * @see DatabaseMetaData
 * 
 */
public class BaseDatabaseMetaDataWrapper implements DatabaseMetaData, BaseDependent, ExtDatabaseMetaData {
    /**
     * Nulling the driver reference is the only closed-state marker this class keeps. Afterwards
     * the guarded methods fail with a NullPointerException that their catch blocks convert to
     * closedException(), and getConnection tests the field directly. conn is left in place because
     * closedException and finalize still dereference it after closing.
     */
    public void doClose() {
    realDatabaseMetaData = null;
    }

    /**
     * Returns the wrapped driver metadata, or null once doClose has run or if init was never
     * called. The declared type is Object, so callers outside this class must cast the result
     * themselves before using any driver-specific methods.
     */
    public Object realObject() {
	return realDatabaseMetaData;
    }

    /**
     * Package-level constructor for objects which have no real object underlying
     */
	BaseDatabaseMetaDataWrapper(){}
	
    /**
     * Wraps the given metadata for the given connection wrapper
     */
	public BaseDatabaseMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper conn) {
    // Delegates to init so that the public constructor and a later init on an instance from the
    // package constructor set the two fields in the same way, with the same cast and the same
    // precondition.
    init(metaData, conn);
    }


    /**
     * Binds this wrapper to a driver metadata object and to its connection wrapper. Because it is
     * public, an instance created with the no-argument constructor can be filled in afterwards.
     * Calling it again replaces both references, which also makes a wrapper usable again after
     * doClose had nulled the metadata field.
     */
    public void init(DatabaseMetaData metaData, BaseConnectionWrapper conn) {
		// The cast requires a BaseDatabaseMetaData; any other DatabaseMetaData implementation
		// fails here with ClassCastException. A null argument is stored as is and leaves the
		// wrapper in the same state as after doClose, so the first query reports the closed
		// exception.
		realDatabaseMetaData = (BaseDatabaseMetaData)metaData;
		// Must be non-null before the first query, because every catch block either calls
		// conn.handleErrors or calls closedException, which reads conn.exceptions, and
		// getConnection returns it.
		this.conn =  conn;
	}

    /**
    * Notifies the connection wrapper that this metadata has been garbage collected.
    */
	protected void finalize()throws Throwable{
	  	// Runs when the garbage collector finalizes this wrapper, so the connection wrapper learns
	  	// that one of its metadata objects is gone. It relies on init having set conn; an instance
	  	// from the package constructor that was never initialised has no connection to notify.
	  	conn.notifyMetaDataGarbage();
		// Calling the superclass finalizer after the notification keeps the normal finalization
		// chain; if notifyMetaDataGarbage throws, this call is skipped because the exception
		// leaves the method first.
		super.finalize();
    }

    ///////////////////////////////////////////////////////////////
    // uniform exception sanitizing

    public boolean allProceduresAreCallable() throws SQLException {
    // Shows the pattern shared by the guarded methods: call the driver, map a NullPointerException
    // to the closed exception, and let the connection see any SQLException before rethrowing it.
    // Any NullPointerException raised inside the driver call, not only one caused by a null field
    // after doClose, is reported as the closed exception.
    try {
	    return realDatabaseMetaData.allProceduresAreCallable();
    } catch (final NullPointerException e) {
    	// closedException only builds and returns the exception, so this explicit throw is what
    	// ends the call; the NullPointerException itself is not rethrown to the caller.
    	throw closedException();
    } catch (final SQLException exc) {
    	// handleErrors runs before the caller sees the failure, giving the connection wrapper a
    	// chance to react to the driver error. If handleErrors itself throws, that exception
    	// propagates instead and exc is never rethrown.
    	conn.handleErrors(exc);
			// The caller receives the driver's own exception object, not a new or translated one,
			// so its message, SQLState and error code are whatever the driver set.
			throw exc;
    }
  }

    //---------------------------------------------------------------------
    public boolean allTablesAreSelectable() throws SQLException {
    // Same guarded forwarding as allProceduresAreCallable. Nothing is cached in this class, so
    // repeated calls go to the driver each time and can reflect whatever the driver reports at
    // that moment.
    try {
	return realDatabaseMetaData.allTablesAreSelectable();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getURL() throws SQLException {
    // The URL string is passed back unchanged. A null URL from the driver is returned as null
    // rather than treated as a closed wrapper, because the NullPointerException catch only fires
    // on a dereference, not on a null return value.
    try {
	return realDatabaseMetaData.getURL();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getUserName() throws SQLException {
    // The user name comes from the driver metadata, not from any state held by the connection
    // wrapper.
    try {
	return realDatabaseMetaData.getUserName();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public boolean isReadOnly() throws SQLException {
    // Reports the driver's read-only answer for the database; this wrapper adds no read-only rule
    // of its own and does not combine the answer with connection settings.
    try {
	return realDatabaseMetaData.isReadOnly();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public boolean nullsAreSortedHigh() throws SQLException {
    // The four null-ordering queries are forwarded independently; the wrapper does not check that
    // their answers agree with one another, so callers combining them get the driver's answers
    // verbatim.
    try {
	return realDatabaseMetaData.nullsAreSortedHigh();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public boolean nullsAreSortedLow() throws SQLException {
    // Forwarded like nullsAreSortedHigh; on a closed wrapper it reports closedException() rather
    // than returning a default of false.
    try {
	return realDatabaseMetaData.nullsAreSortedLow();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public boolean nullsAreSortedAtStart() throws SQLException {
    // The start answer comes from the driver separately from the high and low answers above.
    try {
	return realDatabaseMetaData.nullsAreSortedAtStart();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public boolean nullsAreSortedAtEnd() throws SQLException {
    // The end answer is forwarded with the usual closed-state and error handling.
    try {
	return realDatabaseMetaData.nullsAreSortedAtEnd();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getDatabaseProductName() throws SQLException {
    // Product name and version strings pass through untouched, so code that branches on the vendor
    // sees the driver's values and not anything derived by this wrapper.
    try {
	return realDatabaseMetaData.getDatabaseProductName();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getDatabaseProductVersion() throws SQLException {
    // Forwarded as the driver's text; the numeric database version is available separately through
    // getDatabaseMajorVersion and getDatabaseMinorVersion further down.
    try {
	return realDatabaseMetaData.getDatabaseProductVersion();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getDriverName() throws SQLException {
    // Reports the underlying driver's name; the wrapper layer does not substitute a name of its
    // own.
    try {
	return realDatabaseMetaData.getDriverName();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getDriverVersion() throws SQLException {
    // The driver version as text; its int parts come from getDriverMajorVersion and
    // getDriverMinorVersion, which are handled differently below.
    try {
	return realDatabaseMetaData.getDriverVersion();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public int getDriverMajorVersion() {
	// Unlike its neighbours this method has no try block. DatabaseMetaData declares it without
	// SQLException, so the checked exception from closedException() could not be thrown here; on a
	// closed wrapper the NullPointerException from the null field reaches the caller directly.
	return realDatabaseMetaData.getDriverMajorVersion();
  }

    //---------------------------------------------------------------------
    public int getDriverMinorVersion() {
	// Left unguarded for the same reason as getDriverMajorVersion, and it never involves
	// conn.handleErrors because the interface method declares no SQLException.
	return realDatabaseMetaData.getDriverMinorVersion();
  }

    //---------------------------------------------------------------------
    public boolean usesLocalFiles() throws SQLException {
    // Whether the database keeps tables in local files; forwarded with the usual closed-state and
    // error handling.
    try {
	return realDatabaseMetaData.usesLocalFiles();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public boolean usesLocalFilePerTable() throws SQLException {
    // Companion to usesLocalFiles; the two answers are forwarded separately and not cross-checked.
    try {
	return realDatabaseMetaData.usesLocalFilePerTable();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
    // The identifier-case queries, unquoted and quoted, each forward one driver answer; code that
    // normalises identifier case must combine them itself, since nothing here does.
    try {
	return realDatabaseMetaData.supportsMixedCaseIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean storesUpperCaseIdentifiers() throws SQLException {
    // Forwarded unchanged; a NullPointerException here means the wrapper was closed or never
    // initialised, and becomes the closed exception.
    try {
	return realDatabaseMetaData.storesUpperCaseIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean storesLowerCaseIdentifiers() throws SQLException {
    // Lower-case storage of unquoted identifiers, answered by the driver.
    try {
	return realDatabaseMetaData.storesLowerCaseIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean storesMixedCaseIdentifiers() throws SQLException {
    // Mixed-case storage of unquoted identifiers, answered by the driver.
    try {
	return realDatabaseMetaData.storesMixedCaseIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    // Quoted-identifier case sensitivity; quoted and unquoted rules are independent queries to the
    // driver.
    try {
	return realDatabaseMetaData.supportsMixedCaseQuotedIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    // Upper-case storage of quoted identifiers, forwarded.
    try {
	return realDatabaseMetaData.storesUpperCaseQuotedIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    // Lower-case storage of quoted identifiers, forwarded.
    try {
	return realDatabaseMetaData.storesLowerCaseQuotedIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    // Mixed-case storage of quoted identifiers, forwarded.
    try {
	return realDatabaseMetaData.storesMixedCaseQuotedIdentifiers();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }



    //---------------------------------------------------------------------
    public String getIdentifierQuoteString() throws SQLException {
    // The quote string is returned exactly as the driver gives it. JDBC uses a single space to
    // signal that identifier quoting is not supported, and this wrapper does not translate that
    // into null or an empty string.
    try {
	return realDatabaseMetaData.getIdentifierQuoteString();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }
  }

    //---------------------------------------------------------------------
    public String getSQLKeywords() throws SQLException {
    // A comma-separated list of the database's extra SQL keywords, handed back without parsing or
    // splitting.
    try {
	return realDatabaseMetaData.getSQLKeywords();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getNumericFunctions() throws SQLException {
    // The numeric, string, system and time-date function lists are comma-separated strings from
    // the driver; none of them is split, filtered or cached here.
    try {
	return realDatabaseMetaData.getNumericFunctions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getStringFunctions() throws SQLException {
    // String function list, forwarded as text.
    try {
	return realDatabaseMetaData.getStringFunctions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getSystemFunctions() throws SQLException {
    // System function list, forwarded as text.
    try {
	return realDatabaseMetaData.getSystemFunctions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getTimeDateFunctions() throws SQLException {
    // Time and date function list, forwarded as text.
    try {
	return realDatabaseMetaData.getTimeDateFunctions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getSearchStringEscape() throws SQLException {
    // The escape string for pattern arguments such as schemaPattern and tableNamePattern in the
    // catalog queries below; callers use it to escape underscore and percent in literal names
    // before passing them on.
    try {
	return realDatabaseMetaData.getSearchStringEscape();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getExtraNameCharacters() throws SQLException {
    // Characters beyond letters, digits and underscore that may appear in unquoted names, as the
    // driver reports them.
    try {
	return realDatabaseMetaData.getExtraNameCharacters();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //--------------------------------------------------------------------
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
    // ALTER TABLE with ADD COLUMN support, forwarded from the driver.
    try {
	return realDatabaseMetaData.supportsAlterTableWithAddColumn();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
    // ALTER TABLE with DROP COLUMN support, forwarded from the driver.
    try {
	return realDatabaseMetaData.supportsAlterTableWithDropColumn();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsColumnAliasing() throws SQLException {
    // Column aliasing support, forwarded.
    try {
	return realDatabaseMetaData.supportsColumnAliasing();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean nullPlusNonNullIsNull() throws SQLException {
    // Whether concatenating NULL with a non-null value yields NULL, as answered by the driver.
    try {
	return realDatabaseMetaData.nullPlusNonNullIsNull();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsConvert() throws SQLException {
    // This no-argument form only says whether CONVERT exists at all; the overload below answers
    // for a specific pair of types.
    try {
	return realDatabaseMetaData.supportsConvert();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsConvert(final int fromType, final int toType) throws SQLException {
    // fromType and toType are java.sql.Types codes passed through untouched; the wrapper does not
    // validate them, so an unknown code is judged by the driver and may surface as an SQLException
    // routed through handleErrors.
    try {
	return realDatabaseMetaData.supportsConvert(fromType, toType);
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsTableCorrelationNames() throws SQLException {
    // Table correlation name support, forwarded.
    try {
	return realDatabaseMetaData.supportsTableCorrelationNames();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    // Whether correlation names must differ from table names, forwarded.
    try {
	return realDatabaseMetaData.supportsDifferentTableCorrelationNames();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsExpressionsInOrderBy() throws SQLException {
    // Expressions in ORDER BY, forwarded.
    try {
	return realDatabaseMetaData.supportsExpressionsInOrderBy();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsOrderByUnrelated() throws SQLException {
    // Ordering by columns not in the SELECT list, forwarded.
    try {
	return realDatabaseMetaData.supportsOrderByUnrelated();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsGroupBy() throws SQLException {
    // GROUP BY support, forwarded.
    try {
	return realDatabaseMetaData.supportsGroupBy();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsGroupByUnrelated() throws SQLException {
    // GROUP BY on columns absent from the SELECT list, forwarded.
    try {
	return realDatabaseMetaData.supportsGroupByUnrelated();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsGroupByBeyondSelect() throws SQLException {
    // GROUP BY beyond the SELECT list when all selected columns are included, forwarded.
    try {
	return realDatabaseMetaData.supportsGroupByBeyondSelect();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsLikeEscapeClause() throws SQLException {
    // LIKE escape clause support; relates to the escape string returned by getSearchStringEscape.
    try {
	return realDatabaseMetaData.supportsLikeEscapeClause();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsMultipleResultSets() throws SQLException {
    // Multiple result sets from one execute call, forwarded.
    try {
	return realDatabaseMetaData.supportsMultipleResultSets();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsMultipleTransactions() throws SQLException {
    // Several open transactions on different connections at once, forwarded.
    try {
	return realDatabaseMetaData.supportsMultipleTransactions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsNonNullableColumns() throws SQLException {
    // NOT NULL column definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsNonNullableColumns();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsMinimumSQLGrammar() throws SQLException {
    // The minimum, core and extended ODBC grammar queries are separate driver answers, not
    // computed from one another here.
    try {
	return realDatabaseMetaData.supportsMinimumSQLGrammar();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCoreSQLGrammar() throws SQLException {
    // Core grammar level, forwarded.
    try {
	return realDatabaseMetaData.supportsCoreSQLGrammar();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsExtendedSQLGrammar() throws SQLException {
    // Extended grammar level, forwarded.
    try {
	return realDatabaseMetaData.supportsExtendedSQLGrammar();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    // The three ANSI92 levels are forwarded independently; no ordering between them is enforced by
    // this wrapper.
    try {
	return realDatabaseMetaData.supportsANSI92EntryLevelSQL();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
    // Intermediate ANSI92 level, forwarded.
    try {
	return realDatabaseMetaData.supportsANSI92IntermediateSQL();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsANSI92FullSQL() throws SQLException {
    // Full ANSI92 level, forwarded.
    try {
	return realDatabaseMetaData.supportsANSI92FullSQL();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    // Integrity Enhancement Facility support, forwarded.
    try {
	return realDatabaseMetaData.supportsIntegrityEnhancementFacility();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsOuterJoins() throws SQLException {
    // General outer join support; the full and limited variants below are separate queries.
    try {
	return realDatabaseMetaData.supportsOuterJoins();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsFullOuterJoins() throws SQLException {
    // Full nested outer joins, forwarded.
    try {
	return realDatabaseMetaData.supportsFullOuterJoins();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsLimitedOuterJoins() throws SQLException {
    // Limited outer joins, forwarded.
    try {
	return realDatabaseMetaData.supportsLimitedOuterJoins();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getSchemaTerm() throws SQLException {
    // The vendor's preferred term strings are display text from the driver; they are forwarded and
    // not meant to be parsed.
    try {
	return realDatabaseMetaData.getSchemaTerm();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getProcedureTerm() throws SQLException {
    // Preferred term for procedures, forwarded.
    try {
	return realDatabaseMetaData.getProcedureTerm();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getCatalogTerm() throws SQLException {
    // Preferred term for catalogs, forwarded.
    try {
	return realDatabaseMetaData.getCatalogTerm();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean isCatalogAtStart() throws SQLException {
    // Tells whether a catalog name comes first in a qualified table name; it goes together with
    // getCatalogSeparator below.
    try {
	return realDatabaseMetaData.isCatalogAtStart();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public String getCatalogSeparator() throws SQLException {
    // Separator between catalog and table name, forwarded as the driver's string.
    try {
	return realDatabaseMetaData.getCatalogSeparator();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSchemasInDataManipulation() throws SQLException {
    // The schemas-in and catalogs-in queries each cover one statement context, so callers check
    // the one that matches the SQL they build.
    try {
	return realDatabaseMetaData.supportsSchemasInDataManipulation();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
    // Schema names in procedure calls, forwarded.
    try {
	return realDatabaseMetaData.supportsSchemasInProcedureCalls();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
    // Schema names in table definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsSchemasInTableDefinitions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    // Schema names in index definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsSchemasInIndexDefinitions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    // Schema names in privilege definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsSchemasInPrivilegeDefinitions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
    // Catalog names in data manipulation statements, forwarded.
    try {
	return realDatabaseMetaData.supportsCatalogsInDataManipulation();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    // Catalog names in procedure calls, forwarded.
    try {
	return realDatabaseMetaData.supportsCatalogsInProcedureCalls();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    // Catalog names in table definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsCatalogsInTableDefinitions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    // Catalog names in index definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsCatalogsInIndexDefinitions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    // Catalog names in privilege definitions, forwarded.
    try {
	return realDatabaseMetaData.supportsCatalogsInPrivilegeDefinitions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsPositionedDelete() throws SQLException {
    // Positioned DELETE support, forwarded.
    try {
	return realDatabaseMetaData.supportsPositionedDelete();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsPositionedUpdate() throws SQLException {
    // Positioned UPDATE support, forwarded.
    try {
	return realDatabaseMetaData.supportsPositionedUpdate();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSelectForUpdate() throws SQLException {
    // SELECT FOR UPDATE support, forwarded.
    try {
	return realDatabaseMetaData.supportsSelectForUpdate();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsStoredProcedures() throws SQLException {
    // Stored procedure calls using escape syntax, forwarded.
    try {
	return realDatabaseMetaData.supportsStoredProcedures();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSubqueriesInComparisons() throws SQLException {
    // The subquery queries each cover one context: comparisons, EXISTS, IN, quantified expressions
    // and correlated subqueries.
    try {
	return realDatabaseMetaData.supportsSubqueriesInComparisons();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSubqueriesInExists() throws SQLException {
    // Subqueries in EXISTS, forwarded.
    try {
	return realDatabaseMetaData.supportsSubqueriesInExists();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSubqueriesInIns() throws SQLException {
    // Subqueries in IN, forwarded.
    try {
	return realDatabaseMetaData.supportsSubqueriesInIns();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    // Subqueries in quantified expressions, forwarded.
    try {
	return realDatabaseMetaData.supportsSubqueriesInQuantifieds();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsCorrelatedSubqueries() throws SQLException {
    // Correlated subqueries, forwarded.
    try {
	return realDatabaseMetaData.supportsCorrelatedSubqueries();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsUnion() throws SQLException {
    // UNION support, forwarded; UNION ALL is asked separately below.
    try {
	return realDatabaseMetaData.supportsUnion();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsUnionAll() throws SQLException {
    // UNION ALL support, forwarded.
    try {
	return realDatabaseMetaData.supportsUnionAll();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    // The open-across queries tell whether cursors and statements survive commit or rollback; they
    // are driver answers and this class keeps no statement state that depends on them.
    try {
	return realDatabaseMetaData.supportsOpenCursorsAcrossCommit();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    // Cursors across rollback, forwarded.
    try {
	return realDatabaseMetaData.supportsOpenCursorsAcrossRollback();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    // Statements across commit, forwarded.
    try {
	return realDatabaseMetaData.supportsOpenStatementsAcrossCommit();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    // Statements across rollback, forwarded.
    try {
	return realDatabaseMetaData.supportsOpenStatementsAcrossRollback();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //-----------------------------------------------------------------------
    // Limits on SQL constructs
    //-----------------------------------------------------------------------
    public int getMaxBinaryLiteralLength() throws SQLException {
    // The limit getters return the driver's int unchanged. By JDBC convention zero means no limit
    // or an unknown one, so callers must not treat 0 as a real maximum such as an empty length.
    try {
	return realDatabaseMetaData.getMaxBinaryLiteralLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxCharLiteralLength() throws SQLException {
    // Character literal length limit; zero follows the same no-limit convention.
    try {
	return realDatabaseMetaData.getMaxCharLiteralLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxColumnNameLength() throws SQLException {
    // Column name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxColumnNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxColumnsInGroupBy() throws SQLException {
    // GROUP BY column count limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxColumnsInGroupBy();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxColumnsInIndex() throws SQLException {
    // Index column count limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxColumnsInIndex();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxColumnsInOrderBy() throws SQLException {
    // ORDER BY column count limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxColumnsInOrderBy();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxColumnsInSelect() throws SQLException {
    // SELECT list column count limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxColumnsInSelect();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxColumnsInTable() throws SQLException {
    // Columns per table limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxColumnsInTable();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxConnections() throws SQLException {
    // Concurrent connection limit reported by the driver; this wrapper does not enforce it.
    try {
	return realDatabaseMetaData.getMaxConnections();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxCursorNameLength() throws SQLException {
    // Cursor name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxCursorNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxIndexLength() throws SQLException {
    // Index length in bytes, forwarded.
    try {
	return realDatabaseMetaData.getMaxIndexLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxSchemaNameLength() throws SQLException {
    // Schema name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxSchemaNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxProcedureNameLength() throws SQLException {
    // Procedure name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxProcedureNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxCatalogNameLength() throws SQLException {
    // Catalog name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxCatalogNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxRowSize() throws SQLException {
    // Row size limit; whether it counts long binary and character columns is asked through
    // doesMaxRowSizeIncludeBlobs below.
    try {
	return realDatabaseMetaData.getMaxRowSize();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    // Qualifies getMaxRowSize: it tells whether LONGVARCHAR and LONGVARBINARY values count toward
    // that limit.
    try {
	return realDatabaseMetaData.doesMaxRowSizeIncludeBlobs();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxStatementLength() throws SQLException {
    // Statement text length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxStatementLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxStatements() throws SQLException {
    // Limit on open statements, forwarded and not enforced by this wrapper.
    try {
	return realDatabaseMetaData.getMaxStatements();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxTableNameLength() throws SQLException {
    // Table name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxTableNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxTablesInSelect() throws SQLException {
    // Tables per SELECT limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxTablesInSelect();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------
    public int getMaxUserNameLength() throws SQLException {
    // User name length limit, forwarded.
    try {
	return realDatabaseMetaData.getMaxUserNameLength();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }

    //---------------------------------------------------------------------

    public int getDefaultTransactionIsolation() throws SQLException {
    // Returns one of the Connection.TRANSACTION_* constants chosen by the driver as the default;
    // the wrapper does not map or compare it with the isolation of conn.
    try {
	return realDatabaseMetaData.getDefaultTransactionIsolation();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }
    //---------------------------------------------------------------------
    public boolean supportsTransactions() throws SQLException {
    // Whether transactions are supported at all; if false, JDBC treats commit as a no-op and the
    // only isolation is TRANSACTION_NONE.
    try {
	return realDatabaseMetaData.supportsTransactions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }
    //---------------------------------------------------------------------
    public boolean supportsTransactionIsolationLevel(final int level) throws SQLException {
    // level is expected to be a Connection.TRANSACTION_* constant and is passed through unchecked;
    // an unknown value is judged by the driver.
    try {
	return realDatabaseMetaData.supportsTransactionIsolationLevel(level);
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }
    //---------------------------------------------------------------------
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    // The four data-definition transaction queries describe how DDL mixes with transactions; they
    // are forwarded separately and not checked for consistency.
    try {
	return realDatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }
    //---------------------------------------------------------------------
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    // DML-only transactions, forwarded.
    try {
	return realDatabaseMetaData.supportsDataManipulationTransactionsOnly();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }
    //---------------------------------------------------------------------
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    // Whether DDL forces a commit, forwarded.
    try {
	return realDatabaseMetaData.dataDefinitionCausesTransactionCommit();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }
    //---------------------------------------------------------------------
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    // Whether DDL inside a transaction is ignored, forwarded.
    try {
	return realDatabaseMetaData.dataDefinitionIgnoredInTransactions();
     } catch (final NullPointerException e) {
    	throw closedException();
     } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
     }

  }


    /**
     * Result-set queries differ from the flag getters in one step: the driver's ResultSet is
     * handed to BaseClassUtility.classCreator.createResultSetWrapper together with conn, so the
     * caller receives a wrapper bound to the same connection wrapper as this metadata.
     */
    public ResultSet getProcedures(final String catalog, final String schemaPattern,
                       final String procedureNamePattern) throws SQLException {
      try {
		// catalog and the patterns are forwarded as given; under JDBC a null catalog or
		// schemaPattern drops that criterion, while an empty string selects objects without one.
		final ResultSet rs = realDatabaseMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern);
		// Wrapping happens only after the driver call succeeds. Because it sits inside the try, an
		// SQLException from createResultSetWrapper also goes through conn.handleErrors, and a
		// NullPointerException there is reported as the closed exception.
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    } 
    /**
     * Column details for procedures; same wrap-then-return flow as getProcedures, with the extra
     * columnNamePattern forwarded verbatim.
     */
    public ResultSet getProcedureColumns(final String catalog,
                             final String schemaPattern,
                             final String procedureNamePattern,
                             final String columnNamePattern) throws SQLException {
      try {
	 final ResultSet rs = realDatabaseMetaData.getProcedureColumns(catalog,
																schemaPattern,
																procedureNamePattern,
																columnNamePattern);
	 // The result is wrapped with conn before it leaves this class, like the other catalog queries
	 // above.
	 return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }

    }
    //--------------------------------------------------------------------

    public ResultSet getTables(final String catalog, final String schemaPattern,
                   final String tableNamePattern, final String types[]) throws SQLException {
      // types may be null, which under JDBC asks for every table type; the array reference goes to
      // the driver unchanged.
      try {
		final ResultSet rs = realDatabaseMetaData.getTables(catalog, schemaPattern,
													  tableNamePattern, types);
		// The table list is wrapped with conn, so closing and navigation go through the wrapper
		// layer's result set.
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getSchemas() throws SQLException {
      // This no-argument schema list is wrapped, unlike the two-argument getSchemas further down,
      // which returns the driver's result set directly.
      try {
		final ResultSet rs = realDatabaseMetaData.getSchemas();
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getCatalogs() throws SQLException {
      // Catalog names, returned as a wrapped result set.
      try {
		final ResultSet rs = realDatabaseMetaData.getCatalogs();
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getTableTypes() throws SQLException {
      // The table type names used in the types argument of getTables, returned wrapped.
      try {
		final ResultSet rs = realDatabaseMetaData.getTableTypes();
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getColumns(final String catalog, final String schemaPattern,
                    final String tableNamePattern, final String columnNamePattern) throws SQLException {
      // Column descriptions matched by four arguments; all four are forwarded untouched and the
      // result is wrapped.
      try {
		final ResultSet rs = realDatabaseMetaData.getColumns(catalog, schemaPattern,
													   tableNamePattern,
													   columnNamePattern);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getColumnPrivileges(final String catalog, final String schema,
					 final String table, final String columnNamePattern) 
		throws SQLException {
      // Under JDBC, schema and table here are exact names while only columnNamePattern is a
      // pattern, so escaping with getSearchStringEscape applies only to the last argument.
      try {
		final ResultSet rs = realDatabaseMetaData.getColumnPrivileges(catalog, schema,
															  table, columnNamePattern);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getTablePrivileges(final String catalog, final String schemaPattern,
                        final String tableNamePattern) throws SQLException {
      // Table privileges; both schemaPattern and tableNamePattern are patterns here, and the
      // result is wrapped with conn.
      try {
		final ResultSet rs = realDatabaseMetaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }
    //--------------------------------------------------------------------

    public ResultSet getBestRowIdentifier(final String catalog, final String schema,
                          final String table, 
                          final int scope, 
                          final boolean nullable) throws SQLException {
      // scope is one of DatabaseMetaData's bestRowTemporary, bestRowTransaction or bestRowSession;
      // nullable set to true also admits columns that can be null. Both are passed through
      // unchecked.
      try {
		final ResultSet rs = realDatabaseMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------

    public ResultSet getVersionColumns(final String catalog, final String schema,
				      final String table) throws SQLException {
      // Columns updated automatically when a row changes; table is an exact name, not a pattern.
      try {
		final ResultSet rs = realDatabaseMetaData.getVersionColumns(catalog, schema, table);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------
    
    public ResultSet getPrimaryKeys(final String catalog, final String schema,
				    final String table) throws SQLException {
      // Primary key columns for one exact table, returned wrapped.
      try {
		final ResultSet rs = realDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------

    public ResultSet getImportedKeys(final String catalog, final String schema,
				     final String table) throws SQLException {
      // Foreign keys of the given table that point at other tables' primary keys, returned
      // wrapped.
      try {
		final ResultSet rs = realDatabaseMetaData.getImportedKeys(catalog, schema, table);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------

    public ResultSet getExportedKeys(final String catalog, final String schema,
				     final String table) throws SQLException {
      // Foreign keys in other tables that refer to the given table's primary key, returned
      // wrapped.
      try {
		final ResultSet rs = realDatabaseMetaData.getExportedKeys(catalog, schema, table);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------

    public ResultSet getCrossReference(
    final String primaryCatalog, final String primarySchema,
    final String primaryTable, final String foreignCatalog,
    final String foreignSchema, final String foreignTable) throws SQLException {
      // The first three arguments name the parent table holding the primary or unique key and the
      // last three the child table holding the foreign key; they are forwarded in that order and
      // the result is wrapped.
      try {
		final ResultSet rs = realDatabaseMetaData.getCrossReference(primaryCatalog, primarySchema,
															  primaryTable, foreignCatalog,
															  foreignSchema, foreignTable);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
	throw exc;
      }
    }

    //--------------------------------------------------------------------
    
    public ResultSet getTypeInfo() throws SQLException {
      // The type catalogue of the database, returned as a wrapped result set.
      try {
		final ResultSet rs = realDatabaseMetaData.getTypeInfo();
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------

    public ResultSet getIndexInfo(final String catalog, final String schema,
    final String table, final boolean unique, final boolean approximate) throws SQLException
    {
      // unique restricts the result to unique indexes; approximate lets the driver return
      // estimated statistics. Both flags are passed through unchanged.
      try {
		final ResultSet rs = realDatabaseMetaData.getIndexInfo(catalog, schema, table, unique, approximate);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    //--------------------------------------------------------------------
    // JDBC 2.0
    //--------------------------------------------------------------------
    
    public boolean supportsResultSetType(final int type) throws SQLException {
      // type is a ResultSet.TYPE_* constant passed through unchecked; the answer comes from the
      // driver, not from the result-set wrappers created here.
      try {
		return realDatabaseMetaData.supportsResultSetType(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Checks a ResultSet.TYPE_* and CONCUR_* pair together; neither value is validated by this
     * wrapper.
     */
    public boolean supportsResultSetConcurrency(final int type, final int concurrency) throws SQLException {
      try {
		return realDatabaseMetaData.supportsResultSetConcurrency(type, concurrency);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * The visibility and detection queries take a ResultSet.TYPE_* constant and forward it; each
     * asks the driver about one kind of change to a result set of that type.
     */
    public boolean ownUpdatesAreVisible(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.ownUpdatesAreVisible(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Own deletes visibility, forwarded.
     */
    public boolean ownDeletesAreVisible(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.ownDeletesAreVisible(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Own inserts visibility, forwarded.
     */
    public boolean ownInsertsAreVisible(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.ownInsertsAreVisible(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
	throw exc;
      }
    }

    /**
     * Other transactions' updates visibility, forwarded.
     */
    public boolean othersUpdatesAreVisible(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.othersUpdatesAreVisible(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Other transactions' deletes visibility, forwarded.
     */
    public boolean othersDeletesAreVisible(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.othersDeletesAreVisible(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Other transactions' inserts visibility, forwarded.
     */
    public boolean othersInsertsAreVisible(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.othersInsertsAreVisible(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Whether rowUpdated can detect visible updates, forwarded.
     */
    public boolean updatesAreDetected(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.updatesAreDetected(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Whether rowDeleted can detect deletes, forwarded.
     */
    public boolean deletesAreDetected(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.deletesAreDetected(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Whether rowInserted can detect inserts, forwarded.
     */
    public boolean insertsAreDetected(final int type) throws SQLException {
      try {
		return realDatabaseMetaData.insertsAreDetected(type);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Batch update support, forwarded from the driver.
     */
    public boolean supportsBatchUpdates() throws SQLException {
      try {
		return realDatabaseMetaData.supportsBatchUpdates();
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * types is an array of java.sql.Types codes such as STRUCT, DISTINCT or JAVA_OBJECT, or null
     * for all user-defined types; the result is wrapped with conn.
     */
    public ResultSet getUDTs(final String catalog, final String schemaPattern,	
                 final String typeNamePattern, final int[] types) throws SQLException {
      try {
		final ResultSet rs = realDatabaseMetaData.getUDTs(catalog, schemaPattern,typeNamePattern, types);
		return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
      } catch (final NullPointerException e) {
    	throw closedException();
      } catch (final SQLException exc) {
    	conn.handleErrors(exc);
			throw exc;
      }
    }

    /**
     * Returns the connection wrapper rather than a driver object, so callers that move from
     * metadata back to the connection stay on the wrapper.
     */
    public Connection getConnection() throws SQLException {
	  // An explicit test is needed because returning conn never touches realDatabaseMetaData;
	  // without it a closed wrapper would still hand out its connection.
	  if (realDatabaseMetaData == null) throw closedException();
      // This is the same object given to init, not a result of asking the driver for its
      // connection.
      return conn;
    }



    /**
     * Package-private helper shared by the guarded methods. It returns the exception instead of
     * throwing it so that callers can write throw closedException() and the compiler sees each
     * catch branch end.
     */
    SQLException closedException() {
    	// The exception comes from the connection's exceptions lookup under code 6009, so its text
    	// and state are defined there, not here; conn must be non-null, even after doClose, for
    	// this to work.
    	return conn.exceptions.getException(6009);
    }

    
    
    
    /////////////////////////////////////////////////////////////////////////////////////////
    // JDBC 3.0
    
    
    
	public boolean supportsSavepoints() throws SQLException {
		// Savepoint support, forwarded from the driver with the same guarded pattern as the older
		// methods.
		try {
			return this.realDatabaseMetaData.supportsSavepoints();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public boolean supportsNamedParameters() throws SQLException {
		// Named parameters in callable statements, forwarded.
		try {
			return this.realDatabaseMetaData.supportsNamedParameters();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}
    
	public boolean supportsMultipleOpenResults() throws SQLException {
		// Several result sets open at once from one callable statement, forwarded.
		try {
			return this.realDatabaseMetaData.supportsMultipleOpenResults();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		// Whether generated keys can be retrieved after execution, forwarded.
		try {
			return this.realDatabaseMetaData.supportsGetGeneratedKeys();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public ResultSet getSuperTypes(
		final String catalog, final String schemaPattern, final String typeNamePattern) 
		throws SQLException {
		// Supertypes of user-defined types; the result is wrapped with conn like the earlier
		// catalog queries.
		try {
			final ResultSet rs = this.realDatabaseMetaData.getSuperTypes(catalog, schemaPattern, typeNamePattern);
			return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public ResultSet getSuperTables(final String catalog, final String schemaPattern, final String tableNamePattern) throws SQLException {
		// Supertables matched by the patterns, returned wrapped.
		try {
			final ResultSet rs = this.realDatabaseMetaData.getSuperTables(catalog, schemaPattern, tableNamePattern); 
			return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public ResultSet getAttributes(
		final String catalog, 
		final String schemaPattern, 
		final String typeNamePattern,
		final String attributeNamePattern) 
		throws SQLException {
		// Attributes of user-defined types, returned wrapped.
		try {
			final ResultSet rs = this.realDatabaseMetaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern); 
			return BaseClassUtility.classCreator.createResultSetWrapper(rs, conn);
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public boolean supportsResultSetHoldability(final int holdability) throws SQLException {		
		// holdability is a ResultSet.HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT constant,
		// passed through unchecked.
		try {
			return this.realDatabaseMetaData.supportsResultSetHoldability(holdability); 
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public int getResultSetHoldability() throws SQLException {
		// The driver's default holdability constant, forwarded.
		try {
			return this.realDatabaseMetaData.getResultSetHoldability();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public int getDatabaseMajorVersion() throws SQLException {
		// Database major and minor versions are ints from the driver; together with
		// getDatabaseProductVersion they describe the same server, but nothing here checks that
		// they agree.
		try {
			return this.realDatabaseMetaData.getDatabaseMajorVersion();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public int getDatabaseMinorVersion() throws SQLException {
		// Minor database version, forwarded.
		try {
			return this.realDatabaseMetaData.getDatabaseMinorVersion();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}
	
	public int getJDBCMajorVersion() throws SQLException {
		// Reports the JDBC version supported by the wrapped driver, since the value is forwarded
		// unchanged.
		try {
			return this.realDatabaseMetaData.getJDBCMajorVersion();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}
	
	public int getJDBCMinorVersion() throws SQLException {
		// JDBC minor version from the driver, forwarded.
		try {
			return this.realDatabaseMetaData.getJDBCMinorVersion();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public int getSQLStateType() throws SQLException {
		// Returns the driver's sqlStateXOpen or sqlStateSQL constant, which tells how to read the
		// SQLState of the driver exceptions that the catch blocks here rethrow unchanged.
		try {
			return this.realDatabaseMetaData.getSQLStateType();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}
    
	public boolean locatorsUpdateCopy() throws SQLException {
		// true means LOB updates apply to a copy, false that they change the stored value
		// directly; forwarded as is.
		try {
			return this.realDatabaseMetaData.locatorsUpdateCopy();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}

	public boolean supportsStatementPooling() throws SQLException {
		// Statement pooling support, forwarded; this wrapper itself pools nothing.
		try {
			return this.realDatabaseMetaData.supportsStatementPooling();
		} catch (final NullPointerException e) {
			throw closedException();
		} catch (final SQLException exc) {
			conn.handleErrors(exc);
			throw exc;
		}
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// JDBC 4.0
	
	
    public int getClientApplicationNameLength() throws SQLException {
		// The client-info length limits give the longest value the driver accepts for each
		// client-info property; they are forwarded without checking.
		try {
			return this.realDatabaseMetaData.getClientApplicationNameLength();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
    }

    public int getClientHostNameLength() throws SQLException {
		// Host name length limit for client info, forwarded.
		try {
			return this.realDatabaseMetaData.getClientHostNameLength();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
    }

    public int getClientUserLength() throws SQLException {
		// User length limit for client info, forwarded.
		try {
			return this.realDatabaseMetaData.getClientUserLength();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
    }

    public int getClientAccountingInfoLength() throws SQLException {
		// Accounting-info length limit, forwarded.
		try {
			return this.realDatabaseMetaData.getClientAccountingInfoLength();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
    }

    public ResultSet getClientInfoProperties() throws SQLException {
		try {
			// The driver's ResultSet is returned without createResultSetWrapper, so unlike
			// getTables or getColumns this result is not bound to conn.
			return this.realDatabaseMetaData.getClientInfoProperties();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
	}

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		try {
			// Whether an autocommit failure closes all open result sets, forwarded.
			return this.realDatabaseMetaData.autoCommitFailureClosesAllResultSets();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
	}

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		try {
			// Returned directly from the driver, not through createResultSetWrapper, unlike
			// getProcedures.
			return this.realDatabaseMetaData.getFunctions(catalog, schemaPattern, functionNamePattern);
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
	}

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		try {
			// Also returned unwrapped, so it is the driver's own ResultSet rather than one tied to
			// conn.
			return this.realDatabaseMetaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		try {
			// Unlike the no-argument getSchemas above, this form returns the driver's result set
			// as is.
			return this.realDatabaseMetaData.getSchemas(catalog, schemaPattern);
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}

	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		try {
			// Whether stored functions can be invoked with the call escape syntax, forwarded.
			return this.realDatabaseMetaData.supportsStoredFunctionsUsingCallSyntax();
		} catch (final NullPointerException npe) {
			throw closedException();
		} catch (final SQLException sqle) {
			conn.handleErrors(sqle);
			throw sqle;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////

  	private BaseDatabaseMetaData realDatabaseMetaData;
  	/**
  	 * The owning connection wrapper: source of the closed exception, receiver of handleErrors and
  	 * of the garbage notification, the value returned by getConnection, and the connection the
  	 * result-set wrappers are bound to.
  	 */
  	private BaseConnectionWrapper conn;
  	static private String footprint = "$Revision:   3.7.2.0  $"; 

    // The JDBC 4.0 and 4.1 methods of the interface, passed on to the wrapped object.
    public boolean generatedKeyAlwaysReturned() throws SQLException { try { return realDatabaseMetaData.generatedKeyAlwaysReturned(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { conn.handleErrors(e); throw e; } }
    /**
     * The four strings go to the driver in the same order, and the result comes back unwrapped,
     * like the other result-set methods added for JDBC 4.
     */
    public ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException { try { return realDatabaseMetaData.getPseudoColumns(p1, p2, p3, p4); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { conn.handleErrors(e); throw e; } }
    /**
     * RowIdLifetime is an enum, so there is no result object to wrap and the driver's constant is
     * returned directly.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException { try { return realDatabaseMetaData.getRowIdLifetime(); } catch (NullPointerException e) { throw closedException(); } catch (SQLException e) { conn.handleErrors(e); throw e; } }

    /**
     * Delegates to BaseWrapperImpl with this wrapper as the starting point; it declares no
     * SQLException and does not look at realDatabaseMetaData, so it still answers on a closed
     * wrapper.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return BaseWrapperImpl.isWrapperFor(iface, this);
    }

    /**
     * Resolution is left to BaseWrapperImpl; this method only turns its answer into a typed result
     * or an SQLException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // BaseWrapperImpl.unwrap signals failure by returning null, which the next check converts
        // into an SQLException.
        Object obj = BaseWrapperImpl.unwrap(iface, this);
        if (obj == null) {
            // getCanonicalName returns null for local and anonymous classes, in which case the
            // message ends with the text null.
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        }
        // Class.cast checks the type at run time, so an object of the wrong type ends in
        // ClassCastException instead of an unchecked cast.
        return iface.cast(obj);
    }
}
