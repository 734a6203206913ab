/*
 * Stand-in for BaseDatabaseMetaData of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilException;

import java.sql.*;

/**
 * The DatabaseMetaData of a connection. Its answers come from the server through the wire protocol,
 * which is not shipped, so no connection (and no metadata) ever exists; the methods report that.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {

    protected BaseConnection connection;
    protected BaseImplDatabaseMetaData implDatabaseMetaData;

    public BaseDatabaseMetaData() {
    }

    public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData implDatabaseMetaData) {
        init(connection, implDatabaseMetaData);
    }

    public void init(BaseConnection connection, BaseImplDatabaseMetaData implDatabaseMetaData) {
        this.connection = connection;
        this.implDatabaseMetaData = implDatabaseMetaData;
    }

    /**
     * The DatabaseMetaData interface declares no SQLException for the two driver version getters,
     * so this stub throws the unchecked exception from UtilException.runtimeNotShipped, where a
     * JDBC driver returns its own major and minor version numbers.
     */
    public int getDriverMajorVersion() {
        throw UtilException.runtimeNotShipped();
    }

    public int getDriverMinorVersion() {
        throw UtilException.runtimeNotShipped();
    }

    public int getClientApplicationNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getClientHostNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getClientUserLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getClientAccountingInfoLength() throws SQLException { throw UtilException.sqlNotShipped(); }

    /**
     * From here on, every method throws the SQLException made by UtilException.sqlNotShipped and
     * never consults the connection or implDatabaseMetaData, whereas a JDBC driver answers each of
     * these queries with a value or a ResultSet.
     */
    public boolean allProceduresAreCallable() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean allTablesAreSelectable() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean deletesAreDetected(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getAttributes(String p1, String p2, String p3, String p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getBestRowIdentifier(String p1, String p2, String p3, int p4, boolean p5) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getCatalogSeparator() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getCatalogTerm() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getCatalogs() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getColumnPrivileges(String p1, String p2, String p3, String p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getColumns(String p1, String p2, String p3, String p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    /**
     * This stub throws even when the constructor or init has stored a connection, whereas the JDBC
     * contract has getConnection return the connection that produced this metadata object.
     */
    public Connection getConnection() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getCrossReference(String p1, String p2, String p3, String p4, String p5, String p6) throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getDatabaseMajorVersion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getDatabaseMinorVersion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getDatabaseProductName() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getDatabaseProductVersion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getDefaultTransactionIsolation() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getDriverName() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getDriverVersion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getExportedKeys(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getExtraNameCharacters() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getFunctionColumns(String p1, String p2, String p3, String p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getFunctions(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getIdentifierQuoteString() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getImportedKeys(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getIndexInfo(String p1, String p2, String p3, boolean p4, boolean p5) throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getJDBCMajorVersion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getJDBCMinorVersion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxBinaryLiteralLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxCatalogNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxCharLiteralLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxColumnNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxColumnsInIndex() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxColumnsInSelect() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxColumnsInTable() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxConnections() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxCursorNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxIndexLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxProcedureNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxRowSize() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxSchemaNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxStatementLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxStatements() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxTableNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxTablesInSelect() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getMaxUserNameLength() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getNumericFunctions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getPrimaryKeys(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getProcedureColumns(String p1, String p2, String p3, String p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getProcedureTerm() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getProcedures(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getResultSetHoldability() throws SQLException { throw UtilException.sqlNotShipped(); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getSQLKeywords() throws SQLException { throw UtilException.sqlNotShipped(); }
    public int getSQLStateType() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getSchemaTerm() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getSchemas() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getSchemas(String p1, String p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getSearchStringEscape() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getStringFunctions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getSuperTables(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getSuperTypes(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getSystemFunctions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getTablePrivileges(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getTableTypes() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getTables(String p1, String p2, String p3, String[] p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getTimeDateFunctions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getTypeInfo() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getUDTs(String p1, String p2, String p3, int[] p4) throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getURL() throws SQLException { throw UtilException.sqlNotShipped(); }
    public String getUserName() throws SQLException { throw UtilException.sqlNotShipped(); }
    public ResultSet getVersionColumns(String p1, String p2, String p3) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean insertsAreDetected(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean isCatalogAtStart() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean isReadOnly() throws SQLException { throw UtilException.sqlNotShipped(); }
    /**
     * isWrapperFor and unwrap throw here, unlike the JDBC Wrapper contract, under which
     * isWrapperFor returns true when this object implements the given interface and unwrap returns
     * this object in that case.
     */
    public boolean isWrapperFor(Class<?> p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean locatorsUpdateCopy() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean nullPlusNonNullIsNull() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean nullsAreSortedAtEnd() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean nullsAreSortedHigh() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean nullsAreSortedLow() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean othersDeletesAreVisible(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean othersInsertsAreVisible(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean othersUpdatesAreVisible(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean ownDeletesAreVisible(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean ownInsertsAreVisible(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean ownUpdatesAreVisible(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsBatchUpdates() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsColumnAliasing() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsConvert() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsConvert(int p1, int p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsFullOuterJoins() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsGroupBy() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsMultipleResultSets() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsMultipleTransactions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsNamedParameters() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsNonNullableColumns() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsOrderByUnrelated() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsOuterJoins() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsPositionedDelete() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsPositionedUpdate() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsResultSetConcurrency(int p1, int p2) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsResultSetHoldability(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsResultSetType(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSavepoints() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSelectForUpdate() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsStatementPooling() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsStoredProcedures() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsTransactionIsolationLevel(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsTransactions() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsUnion() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean supportsUnionAll() throws SQLException { throw UtilException.sqlNotShipped(); }
    public <T> T unwrap(Class<T> p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean updatesAreDetected(int p1) throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean usesLocalFilePerTable() throws SQLException { throw UtilException.sqlNotShipped(); }
    public boolean usesLocalFiles() throws SQLException { throw UtilException.sqlNotShipped(); }
}
