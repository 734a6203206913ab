/*
 * Stand-in for BaseImplDatabaseMetaData of the JDBC base layer of the bundled DB2 driver. That layer (it
 * speaks the database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

/**
 * The protocol side of DatabaseMetaData: the answers the driver fills in (null until it has) and the
 * connection they belong to.
 */
public class BaseImplDatabaseMetaData {

    private BaseConnection connection;
    /** The catalogOptions connection property: bit 1 adds remarks and defaults, bit 2 synonyms. */
    protected int catalogOptions;

    public void setup(BaseConnection connection) throws SQLException {
        this.connection = connection;
        String options = connection.connectProps == null ? null : connection.connectProps.get("catalogOptions");
        if (options != null) {
            try {
                catalogOptions = Integer.parseInt(options.trim());
            } catch (NumberFormatException e) {
                throw new SQLException("Invalid value for the catalogOptions connection property: " + options, "HY024");
            }
        }
    }

    public BaseImplConnection getImplConnection() {
        return connection.implConnection;
    }

    protected String SQLKeywords;
    protected Boolean allProceduresAreCallable;
    protected Boolean allTablesAreSelectable;
    protected String catalogSeparator;
    protected String catalogTerm;
    protected Boolean dataDefinitionCausesTransactionCommit;
    protected Boolean dataDefinitionIgnoredInTransactions;
    protected Integer databaseMajorVersion;
    protected Integer databaseMinorVersion;
    protected String databaseProductName;
    protected Integer defaultTransactionIsolation;
    protected Boolean deletesAreDetectedForwardOnly;
    protected Boolean deletesAreDetectedScrollInsensitive;
    protected Boolean deletesAreDetectedScrollSensitive;
    protected Boolean doesMaxRowSizeIncludeBlobs;
    protected String extraNameCharacters;
    protected String identifierQuoteString;
    protected Boolean insertsAreDetectedForwardOnly;
    protected Boolean insertsAreDetectedScrollInsensitive;
    protected Boolean insertsAreDetectedScrollSensitive;
    protected Boolean isCatalogAtStart;
    protected Boolean isReadOnly;
    protected Boolean locatorsUpdateCopy;
    protected Integer maxBinaryLiteralLength;
    protected Integer maxCatalogNameLength;
    protected Integer maxCharLiteralLength;
    protected Integer maxClientAppName;
    protected Integer maxColumnNameLength;
    protected Integer maxColumnsInGroupBy;
    protected Integer maxColumnsInIndex;
    protected Integer maxColumnsInOrderBy;
    protected Integer maxColumnsInSelect;
    protected Integer maxColumnsInTable;
    protected Integer maxConnections;
    protected Integer maxCursorNameLength;
    protected Integer maxIndexLength;
    protected Integer maxProcedureNameLength;
    protected Integer maxRowSize;
    protected Integer maxSchemaNameLength;
    protected Integer maxStatementLength;
    protected Integer maxStatements;
    protected Integer maxTableNameLength;
    protected Integer maxTablesInSelect;
    protected Integer maxUserNameLength;
    protected Boolean nullPlusNonNullIsNull;
    protected Boolean nullsAreSortedAtEnd;
    protected Boolean nullsAreSortedAtStart;
    protected Boolean nullsAreSortedHigh;
    protected Boolean nullsAreSortedLow;
    protected String numericFunctions;
    protected Boolean othersDeletesAreVisibleForwardOnly;
    protected Boolean othersDeletesAreVisibleScrollInsensitive;
    protected Boolean othersDeletesAreVisibleScrollSensitive;
    protected Boolean othersInsertsAreVisibleForwardOnly;
    protected Boolean othersInsertsAreVisibleScrollInsensitive;
    protected Boolean othersInsertsAreVisibleScrollSensitive;
    protected Boolean othersUpdatesAreVisibleForwardOnly;
    protected Boolean othersUpdatesAreVisibleScrollInsensitive;
    protected Boolean othersUpdatesAreVisibleScrollSensitive;
    protected Boolean ownDeletesAreVisibleForwardOnly;
    protected Boolean ownDeletesAreVisibleScrollInsensitive;
    protected Boolean ownDeletesAreVisibleScrollSensitive;
    protected Boolean ownInsertsAreVisibleForwardOnly;
    protected Boolean ownInsertsAreVisibleScrollInsensitive;
    protected Boolean ownInsertsAreVisibleScrollSensitive;
    protected Boolean ownUpdatesAreVisibleForwardOnly;
    protected Boolean ownUpdatesAreVisibleScrollInsensitive;
    protected Boolean ownUpdatesAreVisibleScrollSensitive;
    protected String procedureTerm;
    protected Integer resultSetHoldability;
    protected String schemaTerm;
    protected String searchStringEscape;
    protected Integer sqlStateType;
    protected Boolean storesLowerCaseIdentifiers;
    protected Boolean storesLowerCaseQuotedIdentifiers;
    protected Boolean storesMixedCaseIdentifiers;
    protected Boolean storesMixedCaseQuotedIdentifiers;
    protected Boolean storesUpperCaseIdentifiers;
    protected Boolean storesUpperCaseQuotedIdentifiers;
    protected String stringFunctions;
    protected Boolean supportsAlterTableWithAddColumn;
    protected Boolean supportsAlterTableWithDropColumn;
    protected Boolean supportsBatchUpdates;
    protected Boolean supportsCatalogsInDataManipulation;
    protected Boolean supportsCatalogsInIndexDefinitions;
    protected Boolean supportsCatalogsInPrivilegeDefinitions;
    protected Boolean supportsCatalogsInProcedureCalls;
    protected Boolean supportsCatalogsInTableDefinitions;
    protected Boolean supportsColumnAliasing;
    protected Boolean supportsConvert;
    protected Boolean supportsCoreSQLGrammar;
    protected Boolean supportsCorrelatedSubqueries;
    protected Boolean supportsDataDefinitionAndDataManipulationTransactions;
    protected Boolean supportsDataManipulationTransactionsOnly;
    protected Boolean supportsDifferentTableCorrelationNames;
    protected Boolean supportsExpressionsInOrderBy;
    protected Boolean supportsExtendedSQLGrammar;
    protected Boolean supportsFullOuterJoins;
    protected Boolean supportsGetGeneratedKeys;
    protected Boolean supportsGroupBy;
    protected Boolean supportsGroupByBeyondSelect;
    protected Boolean supportsGroupByUnrelated;
    protected Boolean supportsIntegrityEnhancementFacility;
    protected Boolean supportsLikeEscapeClause;
    protected Boolean supportsLimitedOuterJoins;
    protected Boolean supportsMinimumSQLGrammar;
    protected Boolean supportsMixedCaseIdentifiers;
    protected Boolean supportsMixedCaseQuotedIdentifiers;
    protected Boolean supportsMultipleOpenResults;
    protected Boolean supportsMultipleResultSets;
    protected Boolean supportsMultipleTransactions;
    protected Boolean supportsNamedParameters;
    protected Boolean supportsNonNullableColumns;
    protected Boolean supportsOpenCursorsAcrossCommit;
    protected Boolean supportsOpenCursorsAcrossRollback;
    protected Boolean supportsOpenStatementsAcrossCommit;
    protected Boolean supportsOpenStatementsAcrossRollback;
    protected Boolean supportsOrderByUnrelated;
    protected Boolean supportsOuterJoins;
    protected Boolean supportsPositionedDelete;
    protected Boolean supportsPositionedUpdate;
    protected Boolean supportsResultSetHoldability;
    protected Boolean supportsResultSetTypeScrollInsensitive;
    protected Boolean supportsResultSetTypeScrollSensitive;
    protected Boolean supportsSavepoints;
    protected Boolean supportsSchemasInDataManipulation;
    protected Boolean supportsSchemasInIndexDefinitions;
    protected Boolean supportsSchemasInPrivilegeDefinitions;
    protected Boolean supportsSchemasInProcedureCalls;
    protected Boolean supportsSchemasInTableDefinitions;
    protected Boolean supportsSelectForUpdate;
    protected Boolean supportsStoredProcedures;
    protected Boolean supportsSubqueriesInComparisons;
    protected Boolean supportsSubqueriesInExists;
    protected Boolean supportsSubqueriesInIns;
    protected Boolean supportsSubqueriesInQuantifieds;
    protected Boolean supportsTableCorrelationNames;
    protected Boolean supportsTransactionIsolationLevel;
    protected Boolean supportsTransactionIsolationLevelNone;
    protected Boolean supportsTransactionIsolationLevelReadCommited;
    protected Boolean supportsTransactionIsolationLevelReadUncommited;
    protected Boolean supportsTransactionIsolationLevelRepeatableRead;
    protected Boolean supportsTransactionIsolationLevelSerializable;
    protected Boolean supportsTransactions;
    protected Boolean supportsUnion;
    protected Boolean supportsUnionAll;
    protected String systemFunctions;
    protected String timeDateFunctions;
    protected Boolean updatesAreDetectedForwardOnly;
    protected Boolean updatesAreDetectedScrollInsensitive;
    protected Boolean updatesAreDetectedScrollSensitive;
    protected Boolean usesLocalFilePerTable;
    protected Boolean usesLocalFiles;
    protected Boolean supportsANSI92EntryLevelSQL;
    protected Boolean supportsANSI92FullSQL;
    protected Boolean supportsANSI92IntermediateSQL;
    protected String databaseProductVersion;
    protected Integer maxClientHostName;
    protected Integer maxClientUser;
}
