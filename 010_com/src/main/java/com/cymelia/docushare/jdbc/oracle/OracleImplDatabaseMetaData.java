/*
 * Supplies the Oracle-specific answers for the base metadata class. The constructor fills the
 * inherited capability fields from the server version and from the connection's type-mapping
 * setting. getResultSetSQL turns a query kind and its filter restrictions into one Oracle data
 * dictionary query over views such as all_objects, all_tab_columns, all_arguments and
 * all_constraints. Most branches then clear the restrictions and mark the sort satisfied, so the
 * query's own filters and ORDER BY stand. Each call reads the catalogOptions bits afresh, while
 * the type-mapping fragment is fixed at construction. getTypeInfo builds the type list and adds
 * newer types only when the server's major and minor version allow them.
 */
package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.db2base.BaseImplDatabaseMetaData;
import com.cymelia.docushare.jdbc.db2base.BaseResultSetFilterDescriptor;
import com.cymelia.docushare.jdbc.db2base.BaseResultSetSortDescriptor;
import com.cymelia.docushare.jdbc.db2base.BaseTableTypes;
import com.cymelia.docushare.jdbc.db2base.BaseTypeInfo;
import com.cymelia.docushare.jdbc.db2base.BaseTypeInfos;
import com.cymelia.docushare.db2util.UtilStringFunctions;

import java.sql.SQLException;

/**
 * Between calls it keeps no query state of its own apart from the returnSynonyms flag it pushes
 * onto the connection. The capability answers are plain inherited fields assigned once in the
 * constructor. The SQL type fragment is fixed when the object is built, but getTypeInfo rereads
 * getUseJDBC3Types on every call.
 */
public class OracleImplDatabaseMetaData extends BaseImplDatabaseMetaData {
	private static String footprint = "$Revision:   3.60.1.0  $";

	/**
	 * The connection this metadata belongs to. It supplies the server version, the user name and
	 * the type-mapping flag, and every getResultSetSQL call writes the returnSynonyms flag back
	 * onto it.
	 */
	OracleImplConnection oic = null;
	/**
	 * A run of DECODE arguments, given as name and code pairs, that is spliced into the data-type
	 * DECODE of the column, procedure-column, function-column and trigger-column queries, so
	 * NCHAR, NVARCHAR2, NCLOB and XMLTYPE map the same way in all of them. It must end with a
	 * comma, because the literal that follows it starts with the next name pair and has no
	 * separator of its own.
	 */
	String nativeTypeToSQLDataTypeMappingFragment;

	/**
	 * Reads oic.connection and oic.oracleServerVersion straight away, so oic must be non-null and
	 * have both filled in. Every capability field is assigned here once and never changed
	 * afterwards.
	 */
	public OracleImplDatabaseMetaData(OracleImplConnection oic) throws SQLException {
		int maxVersionSegment;

		this.oic = oic;

		// With JDBC 3 types on, the national and XML types report the java.sql.Types codes of
		// their plain counterparts: 1 CHAR, 12 VARCHAR and 2005 CLOB. Otherwise they report the
		// JDBC 4 codes -15 NCHAR, -9 NVARCHAR, 2011 NCLOB and 2009 SQLXML. getTypeInfo makes the
		// same choice for each of these types, so the two places must be kept in step.
		if (oic.connection.getUseJDBC3Types())
			nativeTypeToSQLDataTypeMappingFragment = " 'NCHAR', 1, 'NVARCHAR2', 12, 'NCLOB', 2005, 'XMLTYPE', 2005, ";
		else
			nativeTypeToSQLDataTypeMappingFragment = " 'NCHAR', -15, 'NVARCHAR2', -9, 'NCLOB', 2011, 'XMLTYPE', 2009, ";

		databaseProductVersion = oic.oracleServerVersionString;
		// The assignment inside the division also fixes maxVersionSegment at 100000000 for the
		// next line. The major version is the part of the version value above 10^8.
		databaseMajorVersion = new Integer((oic.oracleServerVersion / (maxVersionSegment = 100000000)));
		// Subtracts major times 10^8, computed in long so the product cannot overflow int, then
		// divides by 10^6. For a version value of 902000000 this gives major 9, a remainder of
		// 2000000 and minor 2. getTypeInfo relies on this pair for its 9.2 check.
		databaseMinorVersion = new Integer((int) ((oic.oracleServerVersion - ((long) databaseMajorVersion.intValue() * maxVersionSegment)) / (maxVersionSegment / 100)));
		// 900000000 is 9 times 10^8 in the same encoding, so any server with major version 9 or
		// later reports full outer joins.
		if (oic.oracleServerVersion >= 900000000L) {
			supportsFullOuterJoins = Boolean.TRUE;
		} else {
			supportsFullOuterJoins = Boolean.FALSE;
		}
		schemaTerm = "user";
		procedureTerm = "function";
		catalogTerm = "Database";
		databaseProductName = "Oracle";
		isReadOnly = Boolean.FALSE;
		nullsAreSortedHigh = Boolean.TRUE;
		nullsAreSortedLow = Boolean.FALSE;
		nullsAreSortedAtStart = Boolean.FALSE;
		nullsAreSortedAtEnd = Boolean.FALSE;
		nullPlusNonNullIsNull = Boolean.TRUE;
		// Upper-case storage matches Oracle folding unquoted names. The exact-match branches of
		// getResultSetSQL compare restrictions without changing their case, so a lower-case
		// restriction finds only objects whose stored names are lower case.
		storesUpperCaseIdentifiers = Boolean.TRUE;
		storesLowerCaseIdentifiers = Boolean.FALSE;
		storesMixedCaseIdentifiers = Boolean.FALSE;
		storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
		storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
		storesMixedCaseQuotedIdentifiers = Boolean.FALSE;
		// One comma-separated string with no spaces and no trailing comma, which is the format
		// JDBC uses for keyword and function lists.
		SQLKeywords = ("ACCESS," + "AUDIT," + "BLOB,BFILE,CLOB," + "CLUSTER," + "COMMENT," + "COMPRESS," + "EXCLUSIVE,"
				+ "FILE," + "IDENTIFIED," + "INCREMENT," + "INITIAL," + "LOCK," + "LONG," + "MAXEXTENTS,"
				+ "MINUS," + "MODE," + "MODIFY," + "NOAUDIT," + "NOCOMPRESS," + "NOWAIT," + "NUMBER," + "OFFLINE,"
				+ "ONLINE," + "PCTFREE," + "RAW," + "RENAME," + "RESOURCE," + "ROW," + "ROWID," + "ROWLABEL,"
				+ "ROWNUM," + "SHARE," + "START," + "SUCCESSFUL," + "SYNONYM," + "SYSDATE," + "TRIGGER," + "UID,"
				+ "VALIDATE," + "VARCHAR2");
		// The numeric, string, system and time-date lists name functions by their JDBC escape
		// names, the names used inside {fn ...}.
		numericFunctions = ("ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,EXP,FLOOR,LOG,LOG10,MOD,"
				+ "PI,POWER,ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE");
		stringFunctions = ("ASCII,BIT_LENGTH,CHAR,CONCAT,INSERT,LEFT,LOCATE,"
				+ "LOCATE2,LTRIM,LCASE,LENGTH,OCTET_LENGTH,REPEAT,REPLACE,RIGHT,RTRIM,"
				+ "SOUNDEX,SPACE,SUBSTRING,UCASE");
		systemFunctions = "IFNULL,USER";
		timeDateFunctions = ("NOW,CURDATE,CURRENT_DATE,CURRENT_TIMESTAMP,DAYOFMONTH," + "DAYOFWEEK,DAYOFYEAR,MONTH,"
				+ "QUARTER,WEEK,YEAR,HOUR,MINUTE,SECOND,DAYNAME,MONTHNAME");
		supportsAlterTableWithAddColumn = Boolean.TRUE;
		supportsAlterTableWithDropColumn = Boolean.TRUE;
		supportsColumnAliasing = Boolean.TRUE;
		supportsTableCorrelationNames = Boolean.TRUE;
		supportsDifferentTableCorrelationNames = Boolean.TRUE;
		supportsExpressionsInOrderBy = Boolean.TRUE;
		supportsOrderByUnrelated = Boolean.TRUE;
		supportsGroupBy = Boolean.TRUE;
		supportsGroupByUnrelated = Boolean.TRUE;
		supportsGroupByBeyondSelect = Boolean.TRUE;
		supportsLikeEscapeClause = Boolean.TRUE;
		supportsNonNullableColumns = Boolean.TRUE;
		supportsMinimumSQLGrammar = Boolean.TRUE;
		supportsCoreSQLGrammar = Boolean.TRUE;
		supportsExtendedSQLGrammar = Boolean.TRUE;
		supportsANSI92EntryLevelSQL = Boolean.TRUE;
		supportsANSI92IntermediateSQL = Boolean.FALSE;
		supportsANSI92FullSQL = Boolean.FALSE;
		supportsOuterJoins = Boolean.TRUE;
		supportsLimitedOuterJoins = Boolean.TRUE;
		supportsSchemasInDataManipulation = Boolean.TRUE;
		supportsSchemasInProcedureCalls = Boolean.TRUE;
		supportsSchemasInTableDefinitions = Boolean.TRUE;
		supportsSchemasInIndexDefinitions = Boolean.TRUE;
		supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
		isCatalogAtStart = Boolean.FALSE;

		supportsCatalogsInDataManipulation = Boolean.TRUE;
		supportsCatalogsInProcedureCalls = Boolean.TRUE;
		supportsCatalogsInTableDefinitions = Boolean.FALSE;
		supportsCatalogsInIndexDefinitions = Boolean.FALSE;
		supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;

		supportsPositionedDelete = Boolean.FALSE;
		supportsPositionedUpdate = Boolean.FALSE;
		supportsSelectForUpdate = Boolean.FALSE;
		supportsStoredProcedures = Boolean.TRUE;
		supportsSubqueriesInComparisons = Boolean.TRUE;
		supportsSubqueriesInExists = Boolean.TRUE;
		supportsSubqueriesInIns = Boolean.TRUE;
		supportsSubqueriesInQuantifieds = Boolean.TRUE;
		supportsCorrelatedSubqueries = Boolean.TRUE;
		supportsUnion = Boolean.TRUE;
		supportsUnionAll = Boolean.TRUE;
		supportsOpenCursorsAcrossCommit = Boolean.TRUE;
		supportsOpenCursorsAcrossRollback = Boolean.TRUE;
		supportsOpenStatementsAcrossCommit = Boolean.TRUE;
		supportsOpenStatementsAcrossRollback = Boolean.TRUE;
		dataDefinitionCausesTransactionCommit = Boolean.TRUE;
		dataDefinitionIgnoredInTransactions = Boolean.FALSE;
		// In these max fields, zero means no limit or unknown, following the JDBC metadata
		// convention. So the 0 given for connections, statements, literal lengths and index length
		// is not a real cap.
		maxConnections = new Integer(0);
		maxStatements = new Integer(0);
		maxColumnsInGroupBy = new Integer(255);
		maxColumnsInOrderBy = new Integer(255);
		maxColumnsInSelect = new Integer(0);
		maxColumnsInTable = new Integer(1000);
		maxTablesInSelect = new Integer(0);
		maxColumnsInIndex = new Integer(32);
		maxRowSize = new Integer(2000);
		maxBinaryLiteralLength = new Integer(0);
		maxCharLiteralLength = new Integer(0);
		maxProcedureNameLength = new Integer(61);
		maxCursorNameLength = new Integer(30);
		maxColumnNameLength = new Integer(30);
		maxSchemaNameLength = new Integer(30);
		maxCatalogNameLength = new Integer(128);
		maxTableNameLength = new Integer(30);
		maxUserNameLength = new Integer(30);
		maxStatementLength = new Integer(65535);
		maxIndexLength = new Integer(0);

		identifierQuoteString = "\"";
		// Replaces the "function" assigned to procedureTerm earlier in this constructor, so
		// callers see "procedure".
		procedureTerm = "procedure";
		// An "@" separator with isCatalogAtStart false describes names written as name@catalog.
		// Even so, getResultSetSQL treats any non-empty catalog restriction as matching nothing.
		catalogSeparator = "@";
		// This backslash must match the ESCAPE '\\' clause that the LIKE tests in getResultSetSQL
		// carry. A caller who escapes _ or % with it then gets a literal match.
		searchStringEscape = "\\";
		extraNameCharacters = "$#";

		supportsTransactions = Boolean.TRUE;
		supportsMultipleTransactions = Boolean.TRUE;
		// results

		supportsResultSetTypeScrollInsensitive = Boolean.FALSE;
		// No scrollable type is claimed, and the visibility and detection flags for the
		// scroll-insensitive, scroll-sensitive and forward-only types are all false.
		ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
		ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
		ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
		othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
		othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
		othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
		updatesAreDetectedScrollInsensitive = Boolean.FALSE;
		deletesAreDetectedScrollInsensitive = Boolean.FALSE;
		insertsAreDetectedScrollInsensitive = Boolean.FALSE;

		supportsResultSetTypeScrollSensitive = Boolean.FALSE;
		ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
		ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
		ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
		othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
		othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
		othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;
		updatesAreDetectedScrollSensitive = Boolean.FALSE;
		deletesAreDetectedScrollSensitive = Boolean.FALSE;
		insertsAreDetectedScrollSensitive = Boolean.FALSE;

		ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
		ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
		ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
		othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
		othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
		othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
		updatesAreDetectedForwardOnly = Boolean.FALSE;
		deletesAreDetectedForwardOnly = Boolean.FALSE;
		insertsAreDetectedForwardOnly = Boolean.FALSE;

		supportsBatchUpdates = Boolean.FALSE;
		usesLocalFiles = Boolean.FALSE;
		usesLocalFilePerTable = Boolean.FALSE;
		supportsIntegrityEnhancementFacility = Boolean.TRUE;
		doesMaxRowSizeIncludeBlobs = Boolean.FALSE;
		supportsConvert = Boolean.TRUE;
		// transactions
		supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
		supportsTransactionIsolationLevelReadUncommited = Boolean.FALSE;
		supportsTransactionIsolationLevelRepeatableRead = Boolean.FALSE;
		supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
		// 2 is Connection.TRANSACTION_READ_COMMITTED. Of the four isolation flags set above, it
		// and serializable are the two marked supported.
		defaultTransactionIsolation = new Integer(2);
		allProceduresAreCallable = Boolean.TRUE;
		allTablesAreSelectable = Boolean.TRUE;
		supportsMixedCaseIdentifiers = Boolean.FALSE;
		supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
		supportsMultipleResultSets = Boolean.TRUE;

		supportsDataDefinitionAndDataManipulationTransactions = Boolean.FALSE;
		supportsDataManipulationTransactionsOnly = Boolean.FALSE;

		supportsSavepoints = Boolean.TRUE;
		locatorsUpdateCopy = Boolean.FALSE;
		supportsNamedParameters = Boolean.FALSE;

		supportsMultipleOpenResults = Boolean.TRUE;
		supportsGetGeneratedKeys = Boolean.TRUE;

		supportsResultSetHoldability = Boolean.FALSE;
		// 1 is ResultSet.HOLD_CURSORS_OVER_COMMIT in JDBC.
		resultSetHoldability = new Integer(1);
		// The limit for the client application name, which getClientInfoPropertiesDescription
		// describes as stored in the Client_Identifier session variable.
		maxClientAppName = new Integer(64);
	}

	/********************************************************************************************
	 * getResultSetSQL- This method will generate the Oracle sql that will result in a valid
	 *                    result set and make the filterDescriptor and sortDescriptor objects
	 *                    to satisfied.
	 *
	 * Parameters-
	 *            <<Input>>           queryKind            - kind of query we want to preform
	 *            <<Input>>           filterDescriptor     - filtering criteria for this generate
	 *                                                       result set sql. 
	 *            <<Input>>           sortDescriptor       - marked as satisfied by the generated sql.
	 *
	 * Return-                        sql                  - valid sql string
	 *******************************************************************************************/

	protected String getResultSetSQL(int queryKind, BaseResultSetFilterDescriptor filterDescriptor,
			BaseResultSetSortDescriptor sortDescriptor) {
		// bit 1 adds remarks and defaults, bit 2 adds synonyms
		boolean gotCatalogFilter = (catalogOptions & 1) != 0;
		// Both bits are read on every call, so changing catalogOptions between calls changes the
		// next query without building a new metadata object.
		boolean returnSynonyms = (catalogOptions & 2) != 0;
		// Written onto the connection on every call, including kinds that never look at synonyms.
		// The connection therefore holds the synonym setting of the most recent metadata query.
		this.oic.returnSynonyms = returnSynonyms;
		// Stays null for any query kind not handled below, and null is then what the method
		// returns.
		String sql = null;
		// Each case reads its restrictions by position from filterDescriptor, and the positions
		// differ between cases. The catalog is restriction 1 in most cases, 5 in one and 9 in
		// others, so a new case must follow the layout its caller fills in. Most cases end by
		// removing the restrictions and marking the sort satisfied, which records on the
		// descriptors that the SQL already filters and orders the rows.
		switch (queryKind) {

		// Builds the table listing over all_objects, optionally joined to all_tab_comments, with a
		// synonym half drawn from all_synonyms. Each name restriction goes through
		// turnSingleQuotesIntoConsecutiveSingleQuotes before it is placed inside a quoted LIKE
		// literal.
		case 1: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));
			// A non-empty catalog ends the method at once with the marker text instead of SQL.
			// Unlike the normal path, this leaves the restrictions in place and does not mark the
			// sort descriptor satisfied.
			if (catalog != null && catalog.length() > 0) {
				return "generate empty result set";
			}

			String schemaPattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(2));
			// Only null is replaced, by %, so an absent schema or table restriction matches every
			// name; any other value is used as given.
			if (schemaPattern == null) {
				schemaPattern = "%";
			}

			String tableNamePattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(3));
			if (tableNamePattern == null) {
				tableNamePattern = "%";
			}

			// Cast without a check, so restriction 4 must be a String array or null.
			String[] tableTypes = (String[]) filterDescriptor.getRestriction(4);

			// Ten columns, with TABLE_TYPE rewritten so that plain tables owned by SYS or SYSTEM
			// read as SYSTEM TABLE. The synonym SELECT further down is joined by UNION, so it must
			// keep the same column count and order.
			String typeChoice1 = "SELECT null AS TABLE_CAT, "
					+ "ao.owner AS TABLE_SCHEM, "
					+ "ao.object_name AS TABLE_NAME, "
					+ "decode(ao.object_type, 'TABLE', decode(ao.owner, 'SYSTEM', 'SYSTEM TABLE', 'SYS', 'SYSTEM TABLE', 'TABLE'), ao.object_type) as TABLE_TYPE," + "atc.comments AS TABLE_REMARKS, "
					+ "null as TYPE_CAT, " + "null as TYPE_SCHEM, " + "null as TYPE_NAME, "
					+ "null as SELF_REF_COLNAM, " + "null as REF_GENERATION ";

			String typeChoice2 = "SELECT null AS TABLE_CAT, "
					+ "ao.owner AS TABLE_SCHEM, "
					+ "ao.object_name AS TABLE_NAME, "
					+ "decode(ao.object_type, 'TABLE', decode(ao.owner, 'SYSTEM', 'SYSTEM TABLE', 'SYS', 'SYSTEM TABLE', 'TABLE'), ao.object_type) as TABLE_TYPE,"
					+ "NULL AS TABLE_REMARKS, "
					+ "null as TYPE_CAT, "
					+ "null as TYPE_SCHEM, "
					+ "null as TYPE_NAME, "
					+ "null as REF_GENERATION, "
					+ "null as TABLE_CATALOG ";

			// Both LIKE tests escape with a backslash, the character the constructor reports as
			// searchStringEscape.
			String where1 = "WHERE ao.owner LIKE '" + schemaPattern + "' ESCAPE '\\' AND "
					+ "ao.object_name LIKE '" + tableNamePattern + "' ESCAPE '\\'  ";

			boolean doSynonyms = false;
			String tablePredicate = "";

			// Builds an OR chain with one clause per recognized type. For {"TABLE", "VIEW"} it
			// yields the non-system table clause, then " OR ", then the VIEW clause. "SYSTEM" and
			// "SYSTEM TABLE" both add the clause for SYS and SYSTEM tables, "SYNONYM" only sets
			// doSynonyms, and any other string adds nothing. A repeated type adds its clause
			// twice, which does not change the rows returned.
			if (tableTypes != null) {
				for (int i = 0; i < tableTypes.length; i++) {
					if (tableTypes[i].equals("SYNONYM")) {
						// true & returnSynonyms equals returnSynonyms, so a SYNONYM request is
						// honored only when bit 2 of catalogOptions is set.
						doSynonyms = true & returnSynonyms;
					} else if ((!tableTypes[i].equals("SYSTEM") && (!tableTypes[i].equals("SYSTEM TABLE")))) {
						if (tableTypes[i].equals("TABLE")) {
							if (tablePredicate.length() > 0) {
								tablePredicate = tablePredicate + " OR ";
							}
							tablePredicate = tablePredicate
									+ "(ao.object_type = 'TABLE' and ao.owner not in ('SYS', 'SYSTEM'))";
						} else if (tableTypes[i].equals("VIEW")) {
							if (tablePredicate.length() > 0) {
								tablePredicate = tablePredicate + " OR ";
							}
							tablePredicate = tablePredicate + " ao.object_type = 'VIEW'";
						}
					} else {
						if (tablePredicate.length() > 0) {
							tablePredicate = tablePredicate + " OR ";
						}
						tablePredicate = tablePredicate
								+ "(ao.object_type = 'TABLE' and ao.owner in ('SYS', 'SYSTEM'))";
					}
				}
			} else {
				// With no type filter, tables and views of every owner are listed. Tables owned by
				// SYS or SYSTEM still come back labeled SYSTEM TABLE through the DECODE in the
				// SELECT list.
				tablePredicate = "ao.object_type IN ('TABLE', 'VIEW') ";
				doSynonyms = true & returnSynonyms;
			}
			// There are three outcomes. A non-empty predicate gives the table SELECT. An empty
			// predicate with synonyms wanted leaves sql null, so the synonym half stands alone. An
			// empty predicate without synonyms returns the empty marker; this happens, for
			// example, for types {"SYNONYM"} with bit 2 clear, or for {"ALIAS"}.
			if (tablePredicate.length() > 0) {
				String pred = where1 + "AND (" + tablePredicate + ") ";
				if (gotCatalogFilter) {
					// The (+) markers make all_tab_comments an outer join, so objects without a
					// comment still appear, with null remarks.
					pred = pred + " AND ao.owner = atc.owner (+) " + "AND ao.object_name = atc.table_name (+) ";
					sql = typeChoice1 + "FROM all_objects ao, all_tab_comments atc " + pred;
				} else {
					sql = typeChoice2 + "FROM all_objects ao " + pred;
				}
			} else if (!doSynonyms) {
				return "generate empty result set";
			}
			String syns = "";
			if (doSynonyms) {
				// When no table SELECT was built, the synonym SELECT stands alone after an empty
				// prefix. Otherwise it is attached with UNION, which also removes duplicate rows.
				if (sql == null) {
					sql = "";
				} else {
					syns = syns + " UNION";
				}
				// Keeps a synonym only when its target is a table or view found in all_objects.
				// Only TABLE_SCHEM, TABLE_NAME and TABLE_TYPE carry aliases here, which is what
				// the closing ORDER BY needs when this SELECT stands alone.
				if (gotCatalogFilter)
					syns = syns
							+ " SELECT null, asy.owner as TABLE_SCHEM, asy.synonym_name as TABLE_NAME, 'SYNONYM' as TABLE_TYPE, atc.comments, null, null, null, null, null FROM all_synonyms asy, all_objects ao, all_tab_comments atc WHERE asy.owner LIKE '" + schemaPattern + "' ESCAPE '\\' AND " + "asy.synonym_name LIKE '" + tableNamePattern + "' ESCAPE '\\' AND " + "asy.table_owner = ao.owner AND asy.table_name = ao.object_name AND " + "ao.object_type IN ('TABLE', 'VIEW') AND ao.owner = atc.owner (+) " + "AND ao.object_name = atc.table_name (+) ";
				else {
					syns = syns + " SELECT null, asy.owner as TABLE_SCHEM, asy.synonym_name as TABLE_NAME, 'SYNONYM' as TABLE_TYPE, NULL, null, null, null, null, null FROM all_synonyms asy, all_objects ao WHERE asy.owner LIKE '" + schemaPattern + "' ESCAPE '\\' AND " + "asy.synonym_name LIKE '" + tableNamePattern + "' ESCAPE '\\' AND " + "asy.table_owner = ao.owner AND asy.table_name = ao.object_name AND " + "ao.object_type IN ('TABLE', 'VIEW') ";
				}
			}
			// Sorting on TABLE_TYPE first groups the rows as SYNONYM, SYSTEM TABLE, TABLE, VIEW,
			// the same alphabetical order getTableTypes lists.
			sql = sql + syns + "ORDER BY TABLE_TYPE, TABLE_SCHEM, TABLE_NAME";
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the column listing from all_tab_columns. When bit 1 is set, remarks come from
		// all_col_comments and defaults from data_default. An optional synonym half reports each
		// synonym's columns under the synonym's own owner and name.
		case 2: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));

			String tableSchemaPattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(2));
			if (tableSchemaPattern == null) {
				tableSchemaPattern = "%";
			}

			String tableNamePattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));
			if (tableNamePattern == null) {
				tableNamePattern = "%";
			}

			String columnNamePattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(4));
			if (columnNamePattern == null) {
				columnNamePattern = "%";
			}

			String predPrefix = "";

			// A non-empty catalog adds the always-false 1=0 to the WHERE chain. The result is a
			// valid query with the usual 23 columns and no rows, rather than the marker the table
			// listing returns.
			if ((catalog != null) && (catalog.length() != 0))
				predPrefix = " 1=0 AND ";

			// Both settings come from the connection returned by the base class. If either lookup
			// throws, the exception is dropped and the defaults, true and 0, stay in force.
			boolean allowMaxFloat = true;

			try {
				allowMaxFloat = ((OracleImplConnection) super.getImplConnection()).getAllowMaxFloat();
			} catch (Exception e) {
			}
			int numberPrecisionScaleOption = 0;
			try {
				numberPrecisionScaleOption = ((OracleImplConnection) super.getImplConnection())
						.getNumberPrecisionScaleOption();
			} catch (Exception e) {
			}
			// For NUMBER, column_size is data_precision when set. Without a precision it is 38
			// when data_scale is 0, data_scale for any other scale, and 0 or 38 by
			// numberPrecisionScaleOption when both are null: NUMBER(10,2) gives 10, NUMBER(*,0)
			// gives 38, bare NUMBER gives 0 under option 0. decimal_digits is data_scale when set;
			// bare NUMBER gives 0 or 127. With allowMaxFloat, FLOAT precision is converted from
			// binary digits by multiplying by 0.30103, log10 2: FLOAT(126) gives trunc(37.93) =
			// 37.
			if (gotCatalogFilter) {
				sql = "SELECT NULL AS table_cat, "
						+ "t.owner AS table_schem,"
						+ "t.table_name AS table_name,"
						+ "t.column_name AS column_name, "
						+ "DECODE (t.data_type, 'CHAR', 1, 'CLOB', 2005, 'BLOB', 2004, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93,"
						+ "'RAW', -3, 'LONG RAW', -4, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 'BFILE',2004,"
						+ nativeTypeToSQLDataTypeMappingFragment
						+ " 'ROWID', 12, 'UROWID', 12,"
						+ (allowMaxFloat ? "'FLOAT', 3" : "'FLOAT', 8")
						+ ", 1111)"
						+ " AS data_type, "
						+ "t.data_type AS type_name, "
						+ "decode(t.data_type, 'NUMBER', decode(t.data_precision, null, decode(t.data_scale, null, "
						+ (numberPrecisionScaleOption == 0 ? "0" : "38")
						+ ", 0, 38, t.data_scale), t.data_precision), "
						+ (allowMaxFloat ? "'FLOAT', trunc(t.data_precision*0.30103, 0)" : "'FLOAT', 15")
						+ ", "
						+ "'CLOB',2147483647, 'NCLOB', 2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW', "
						+ "2147483647, 'BFILE', 2147483647, 'DATE', 19, 'ROWID', 18, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 15, 'UROWID', t.data_length, "
						+ "decode(t.data_length, 0, 1, t.data_length)) as column_size, "
						+ "0 AS buffer_length, "
						+ "decode(t.data_type, 'NUMBER', decode(t.data_scale, null, decode(t.data_precision, null, "
						+ (numberPrecisionScaleOption == 0 ? "0" : "127") + ",null), t.data_scale), "
						+ (allowMaxFloat ? "'FLOAT', -127" : "'FLOAT', NULL") + ",'DATE', 0, NULL) AS decimal_digits, "
						+ "decode(t.data_type, 'BINARY_FLOAT', 10, 'BINARY_DOUBLE', 10, 'FLOAT', 10, 'NUMBER', 10, NULL) AS num_prec_radix, "
						+ "DECODE (t.nullable, 'N', 0, 1) AS nullable, " + "acc.comments AS remarks,"
						+ "data_default AS column_def, " + "null AS sql_data_type, "
						+ "null AS sql_datetime_sub, "
						+ "decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', "
						+ "t.data_length, 'NCHAR', t.data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
						+ "2147483647, 'BFILE', 2147483647,  'UROWID', t.data_length, NULL) AS char_octet_length, "
						+ "t.column_id AS ordinal_position, " + "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable, "
						+ "null as SCOPE_CATLOG, null as SCOPE_SCHEMA, null as SCOPE_TABLE, null as SOURCE_DATA_TYPE, "
						+ "'NO' as AUTO_INCREMENT "
						+ "FROM all_tab_columns t, all_col_comments acc "
						+ "WHERE t.owner LIKE '" + tableSchemaPattern + "' ESCAPE '\\' AND " + predPrefix
						+ "t.table_name LIKE '" + tableNamePattern + "' ESCAPE '\\' AND " + "t.column_name LIKE '"
						+ columnNamePattern + "' ESCAPE '\\'  AND "
						+ "t.owner = acc.owner(+) AND t.table_name = acc.table_name(+) "
						+ "AND t.column_name = acc.column_name(+)";
			} else {
				// The same SELECT list as the branch above, but without the all_col_comments join,
				// so remarks and column_def are NULL. A change to any DECODE has to be made in
				// both branches and in the synonym half.
				sql = "SELECT NULL AS table_cat, "
						+ "t.owner AS table_schem,"
						+ "t.table_name AS table_name,"
						+ "t.column_name AS column_name, "
						+ "DECODE (t.data_type, 'CHAR', 1, 'CLOB', 2005, 'BLOB', 2004, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93,"
						+ "'RAW', -3, 'LONG RAW', -4, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 'BFILE',2004,"
						+ nativeTypeToSQLDataTypeMappingFragment
						+ " 'ROWID', 12, 'UROWID', 12,"
						+ (allowMaxFloat ? "'FLOAT', 3" : "'FLOAT', 8")
						+ ", 1111) "
						+ " AS data_type, "
						+ "t.data_type AS type_name, "
						+ "decode(t.data_type, 'NUMBER', decode(t.data_precision, null, decode(t.data_scale, null, "
						+ (numberPrecisionScaleOption == 0 ? "0" : "38")
						+ ", 0, 38, t.data_scale), t.data_precision), "
						+ (allowMaxFloat ? "'FLOAT', trunc(t.data_precision*0.30103, 0)" : "'FLOAT', 15")
						+ ", "
						+ "'CLOB',2147483647, 'NCLOB', 2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW', "
						+ "2147483647, 'BFILE', 2147483647, 'DATE', 19, 'ROWID', 18, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 15, 'UROWID', t.data_length,"
						+ "decode(t.data_length, 0, 1, t.data_length)) as column_size, "
						+ "0 AS buffer_length, "
						+ "decode(t.data_type, 'NUMBER', decode(t.data_scale, null, decode(t.data_precision, null, "
						+ (numberPrecisionScaleOption == 0 ? "0" : "127") + ",null), t.data_scale), "
						+ (allowMaxFloat ? "'FLOAT', -127" : "'FLOAT', NULL") + ",'DATE', 0, NULL) AS decimal_digits, "
						+ "decode(t.data_type, 'BINARY_FLOAT', 10, 'BINARY_DOUBLE', 10, 'FLOAT', 10, 'NUMBER', 10, NULL) AS num_prec_radix, "
						+ "DECODE (t.nullable, 'N', 0, 1) AS nullable, " + "NULL AS remarks,"
						+ "NULL AS column_def, " + "null AS sql_data_type, "
						+ "null AS sql_datetime_sub, "
						+ "decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', "
						+ "t.data_length, 'NCHAR', t.data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
						+ "2147483647, 'BFILE', 2147483647, 'UROWID', t.data_length, NULL) AS char_octet_length, "
						+ "t.column_id AS ordinal_position, " + "DECODE (t.nullable, 'N', 'NO', 'YES') AS is_nullable, "
						+ "null as SCOPE_CATLOG, null as SCOPE_SCHEMA, null as SCOPE_TABLE, null as SOURCE_DATA_TYPE, "
						+ "'NO' as AUTO_INCREMENT "
						+ "FROM all_tab_columns t "
						+ "WHERE t.owner LIKE '" + tableSchemaPattern + "' ESCAPE '\\' AND " + predPrefix
						+ "t.table_name LIKE '" + tableNamePattern + "' ESCAPE '\\' AND " + "t.column_name LIKE '"
						+ columnNamePattern + "' ESCAPE '\\' ";
			}

			// Joined with UNION ALL, so duplicate rows are kept. The SELECT list is positional and
			// must line up with the 23 columns above. In this half a NUMBER with neither precision
			// nor scale always reports size 0 regardless of numberPrecisionScaleOption, and
			// decimal_digits for NUMBER is nvl(data_scale, 0).
			if (returnSynonyms) {
				sql = sql
						+ " UNION ALL "
						+ "SELECT NULL, asy.owner, asy.synonym_name , t.column_name, "
						+ "DECODE (t.data_type, 'CHAR', 1, 'CLOB', 2005, 'BLOB', 2004, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93,"
						+ "'RAW', -3, 'LONG RAW', -4, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 'BFILE',2004,"
						+ nativeTypeToSQLDataTypeMappingFragment
						+ " 'ROWID', 12, 'UROWID', 12,"
						+ (allowMaxFloat ? "'FLOAT', 3" : "'FLOAT', 8")
						+ ", 1111), "
						+ "t.data_type, "
						+ "decode(t.data_type, 'NUMBER', decode(t.data_precision, null, decode(t.data_scale, null, 0, 0, 38, t.data_scale), t.data_precision), "
						+ (allowMaxFloat ? "'FLOAT', trunc(t.data_precision*0.30103, 0)" : "'FLOAT', 15")
						+ ", "
						+ "'CLOB',2147483647, 'NCLOB', 2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW',"
						+ "2147483647, 'BFILE', 2147483647, 'DATE', 19, 'ROWID', 18, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 15, 'UROWID', t.data_length, "
						+ "decode(t.data_length, 0, 1, t.data_length)), " + "0, "
						+ "decode(t.data_type, 'NUMBER', nvl(t.data_scale, 0), 'DATE', 0, "
						+ (allowMaxFloat ? "'FLOAT', -127" : "'FLOAT', NULL") + ", NULL) AS decimal_digits, "
						+ "decode(t.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL), "
						+ "DECODE (t.nullable, 'N', 0, 1), ";
				// Each synonym variant appends the ORDER BY itself, so the whole union is sorted
				// by the first SELECT's aliases table_schem, table_name and ordinal_position.
				if (gotCatalogFilter) {
					sql = sql
							+ "acc.comments, data_default, null, null, decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', "
							+ "t.data_length, 'NCHAR', t.data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
							+ "2147483647, 'BFILE', 2147483647, NULL), t.column_id, DECODE (t.nullable, 'N', 'NO', 'YES'), "
							+ "null, null, null, null, 'NO' as AUTO_INCREMENT "
							+ "FROM all_synonyms asy, all_tab_columns t, all_col_comments acc "
							+ "WHERE " + "t.table_name = asy.table_name AND " + "t.owner = asy.table_owner AND "
							+ "t.column_name LIKE '" + columnNamePattern + "' ESCAPE '\\' AND "
							+ "asy.owner LIKE '" + tableSchemaPattern + "' ESCAPE '\\' AND " + predPrefix
							+ "asy.synonym_name LIKE '" + tableNamePattern + "' ESCAPE '\\' " + "AND "
							+ "t.owner = acc.owner(+) AND t.table_name = acc.table_name(+) "
							+ "AND t.column_name = acc.column_name(+)" + "ORDER BY table_schem, table_name, ordinal_position ";
				} else
					sql = sql
							+ "NULL, NULL, null, null, decode(t.data_type, 'VARCHAR2', decode(t.data_length, 0, 1, t.data_length), 'CHAR', "
							+ "t.data_length, 'NCHAR', t.data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
							+ "2147483647, 'BFILE', 2147483647, NULL), t.column_id, " + "DECODE (t.nullable, 'N', 'NO', 'YES'), "
							+ "null, null, null, null, 'NO' as AUTO_INCREMENT "
							+ "FROM all_synonyms asy, all_tab_columns t " + "WHERE "
							+ "t.table_name = asy.table_name AND " + "t.owner = asy.table_owner AND "
							+ "t.column_name LIKE '" + columnNamePattern + "' ESCAPE '\\' AND "
							+ "asy.owner LIKE '" + tableSchemaPattern + "' ESCAPE '\\' AND " + predPrefix
							+ "asy.synonym_name LIKE '" + tableNamePattern + "' ESCAPE '\\' "
							+ "ORDER BY table_schem, table_name, ordinal_position ";
			} else
				sql = sql
						+ " ORDER BY table_schem, table_name, ordinal_position ";
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the procedure listing from up to five SELECTs joined by UNION. r1 covers
		// standalone procedures and functions in all_objects, r2 to r4 cover packaged subprograms
		// found in all_arguments, and r5, only when bit 2 is set, covers synonyms. Packaged names
		// come back as package.name, and specific_name adds ;overload so that overloads remain
		// distinct rows.
		case 5: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));

			String procedureSchemaPattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(2));
			if (procedureSchemaPattern == null) {
				procedureSchemaPattern = "%";
			}

			String procedureNamePattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(3));

			if (procedureNamePattern == null) {
				procedureNamePattern = "%";
			}

			String funcPred1 = "(object_type = 'PROCEDURE' OR object_type = 'FUNCTION') AND ";

			// Positions 1, 2, 3 and 9 are procedure_cat, procedure_schem, procedure_name and
			// specific_name. A change to the SELECT lists that moves specific_name must update
			// these numbers.
			String orderbyPred = " ORDER BY 1, 2, 3, 9";

			String r1 = "SELECT NULL AS procedure_cat, owner AS procedure_schem, object_name AS procedure_name, "
					+ "NULL, NULL, NULL, NULL AS remarks, DECODE(object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0) AS procedure_type, "
					+ "object_name AS specific_name "
					+ "FROM all_objects "
					+ "WHERE "
					+ funcPred1
					+ "owner LIKE '" + procedureSchemaPattern + "' ESCAPE '\\' AND " + "object_name LIKE '" + procedureNamePattern + "' ESCAPE '\\' ";

			// A non-empty catalog keeps only r1, emptied by 1=0, so the result still has its nine
			// typed columns.
			if ((catalog != null) && (catalog.length() > 0)) {
				sql = r1 + "AND 1=0";
			} else {
				// r2 takes the rows with neither an argument name nor a data type, r3 the first
				// argument of each call (position 1 equal to sequence), both typed 1. r4 takes the
				// unnamed OUT row, typed 2. One subprogram can produce rows in more than one of
				// these SELECTs, and UNION merges only rows that are identical in every column.
				String r2 = "SELECT NULL AS procedure_cat, owner AS procedure_schem, package_name || '.' || object_name AS procedure_name, NULL, NULL, NULL, "
						+ "NULL AS remarks, 1 AS procedure_type, package_name || '.' || object_name || ';' || overload AS specific_name "
						+ "FROM all_arguments "
						+ "WHERE argument_name IS NULL  AND data_type IS NULL AND ";
				String r3 = "SELECT NULL AS procedure_cat, owner AS procedure_schem, package_name || '.' || object_name AS procedure_name, NULL, NULL, NULL, "
						+ "NULL AS remarks, 1 AS procedure_type, package_name || '.' || object_name || ';' || overload AS specific_name "
						+ "FROM all_arguments "
						+ "WHERE argument_name IS NOT NULL AND position = 1 AND position = sequence AND ";
				String r4 = "SELECT NULL AS procedure_cat, owner AS procedure_schem, package_name || '.' || object_name AS procedure_name, NULL, NULL, NULL, "
						+ "NULL AS remarks, 2 AS procedure_type, package_name || '.' || object_name || ';' || overload AS specific_name "
						+ "FROM all_arguments "
						+ "WHERE argument_name IS NULL AND in_out = 'OUT' AND ";
				// Filters on the synonym's own owner and name. It keeps only VALID targets of type
				// FUNCTION or PROCEDURE, so synonyms of packages are not listed.
				String r5 = "SELECT NULL AS procedure_cat, c.owner AS procedure_schem, c.synonym_name AS procedure_name, NULL, NULL, NULL, NULL "
						+ "AS remarks, DECODE(a.object_type, 'PROCEDURE', 1, 'FUNCTION', 2, 0) AS procedure_type, "
						+ "c.synonym_name AS specific_name "
						+ "from sys.all_objects a, sys.all_synonyms c "
						+ "WHERE c.table_owner = a.owner and c.table_name = a.object_name and "
						+ "a.object_type IN ('FUNCTION','PROCEDURE') and a.status = 'VALID' "
						+ "AND c.synonym_name LIKE '" + procedureNamePattern + "' ESCAPE '\\' AND " + " " + "c.owner LIKE '" + procedureSchemaPattern + "' ESCAPE '\\' ";
				// The name and owner filters are appended after the SELECTs are built.
				// package_name IS NOT NULL keeps standalone subprograms, which r1 already covers,
				// out of r2 to r4. The LIKE runs against the dotted package.name form, so a
				// pattern such as PKG.% matches every member of PKG.
				r2 = r2
						+ "package_name IS NOT NULL AND "
						+ "package_name || '.' || object_name LIKE '" + procedureNamePattern + "' ESCAPE '\\' AND owner LIKE '" + procedureSchemaPattern + "' ESCAPE '\\'";

				r3 = r3
						+ "package_name IS NOT NULL AND "
						+ "package_name || '.' || object_name LIKE '" + procedureNamePattern + "' ESCAPE '\\' AND owner LIKE '" + procedureSchemaPattern + "' ESCAPE '\\'";

				r4 = r4
						+ "package_name IS NOT NULL AND "
						+ "package_name || '.' || object_name LIKE '" + procedureNamePattern + "' ESCAPE '\\' AND owner LIKE '" + procedureSchemaPattern + "' ESCAPE '\\'";

				if (returnSynonyms)
					sql = r1 + " UNION " + r2 + " UNION " + r3 + " UNION " + r4 + " UNION " + r5 + orderbyPred;
				else {
					sql = r1 + " UNION " + r2 + " UNION " + r3 + " UNION " + r4 + orderbyPred;
				}
			}
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the procedure parameter listing. cols231 supplies the shared columns 4 through 19
		// for up to three SELECTs: base1 for standalone procedures and functions, base2 for
		// package members, and base3, only when bit 2 is set, for synonyms. Only top-level
		// arguments (data_level = 0) are kept, and REF CURSOR arguments are left out.
		case 6: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));
			String predPrefix;
			if ((catalog != null) && (catalog.length() != 0))
				predPrefix = " 1=2 AND ";
			else {
				predPrefix = "";
			}

			String schemaPattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));
			if (schemaPattern == null) {
				schemaPattern = "%";
			}
			String procedurePattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));
			if (procedurePattern == null) {
				procedurePattern = "%";
			}

			String argPattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(4));
			if (argPattern == null)
				argPattern = "%";

			// column_type maps in_out to the JDBC procedureColumn codes. IN gives 1, IN/OUT gives
			// 2, a named OUT gives 4, and the unnamed OUT row that carries a function result gives
			// 5; that row is also named RETURN_VALUE. Any other in_out value falls back to 2.
			// column_def is filled from default_value only when bit 1 is set.
			String cols231 = "nvl(arg.argument_name, 'RETURN_VALUE'), "
					+ "decode(arg.in_out, 'IN', 1, 'OUT', decode(arg.argument_name, NULL, 5, 4), "
					+ "'IN/OUT', 2, 2), "
					+ "decode(arg.data_type, 'BLOB', -4, 'LONG RAW', -4, 'BFILE', -4, 'RAW', -3, 'CLOB', -1, 'LONG', -1, "
					+ nativeTypeToSQLDataTypeMappingFragment
					+ " 'CHAR', 1, 'NUMBER', 3, 'FLOAT', "
					+ "decode(arg.data_precision, NULL, 6, 3), 'DATE', 93, 'TIMESTAMP', 93, 'TIMESTAMP WITH TIME ZONE', 93, 'TIMESTAMP WITH LOCAL TIME ZONE', 93, 'VARCHAR2', 12, 12), "
					+ "decode(arg.data_type, 'BINARY_INTEGER', 'VARCHAR2', 'PL/SQL RECORD', "
					+ "'VARCHAR2', 'PL/SQL BOOLEAN', 'VARCHAR2', 'PL/SQL TABLE', 'VARCHAR2', 'MLSLABEL', 'VARCHAR2', "
					+ "'TABLE', 'VARCHAR2', 'VARRAY', 'VARCHAR2', 'REF', 'VARCHAR2', 'OBJECT', 'VARCHAR2', arg.data_type), "
					+ "decode(arg.data_type, 'NUMBER', nvl(arg.data_precision, 38), 'FLOAT', "
					+ "decode(arg.data_precision, NULL, 15, 38), 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
					+ "2147483647, 'BLOB', 2147483647, 'LONG RAW', 2147483647, 'BFILE', 2147483647, 'DATE', 19, 'TIMESTAMP', 19, 'TIMESTAMP WITH TIME ZONE', 19, 'TIMESTAMP WITH LOCAL TIME ZONE', 19,"
					+ "'VARCHAR2', 4000, 'CHAR', 2000, 'NCHAR', 2000, 'NVARCHAR2', 2000, 'RAW', 2000, 'BINARY_INTEGER', 4000, 'PL/SQL RECORD', "
					+ "4000, 'PL/SQL BOOLEAN', 4000, 'PL/SQL TABLE', 4000, 'MLSLABEL', 4000, 'TABLE', 4000, 'VARRAY', "
					+ "4000, 'REF', 4000, 'OBJECT', 4000, arg.data_length), "
					+ "decode(arg.data_type, 'NUMBER', nvl(arg.data_precision, 38) + decode(nvl(arg.data_scale, 0), "
					+ "0, 1, 2), 'FLOAT', decode(arg.data_precision, NULL, 8, 39), 'CLOB', 2147483647, 'NCLOB', "
					+ "2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW', 2147483647, 'BFILE', 2147483647, "
					+ "'DATE', 16, 'TIMESTAMP', 16, 'TIMESTAMP WITH TIME ZONE', 16, 'TIMESTAMP WITH LOCAL TIME ZONE', 16, 'VARCHAR2', 4000, 'CHAR', 2000, 'NCHAR', 2000, 'NVARCHAR2', 2000, 'RAW', 2000, 'BINARY_INTEGER', 4000, "
					+ "'PL/SQL RECORD', 4000, 'PL/SQL BOOLEAN', 4000, 'PL/SQL TABLE', 4000, 'MLSLABEL', 4000, 'TABLE', "
					+ "4000, 'VARRAY', 4000, 'REF', 4000, 'OBJECT', 4000, arg.data_length), "
					+ "decode(arg.data_type, 'CLOB', NULL, 'NCLOB', NULL, 'LONG', NULL, 'BLOB', NULL, 'LONG RAW', NULL, "
					+ "'BFILE', NULL, 'DATE', 0, 'NUMBER', nvl(arg.data_scale, 0), 'FLOAT', 0, arg.data_scale), "
					+ "decode(arg.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL), " + "1, NULL, "
					+ (gotCatalogFilter ? "default_value as column_def, " : "null as column_def, ")
					+ "null as sql_data_type, null as sql_datetime_sub, "
					+ "decode(data_type, 'VARCHAR2', decode(data_length, 0, 1, data_length), 'CHAR', "
					+ "data_length, 'NCHAR', data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
					+ "2147483647, 'BFILE', 2147483647,  'UROWID', data_length, NULL) AS char_octet_length, "
					+ "arg.position as ordinal_position, 'YES' AS is_nullable, ";

			// Precision and length use parallel DECODEs. For NUMBER, length is the precision plus
			// 1 for scale 0 or plus 2 otherwise, so NUMBER(10) gives 11 and NUMBER(10,2) gives 12;
			// a NUMBER without precision counts as 38. PL/SQL-only types such as PL/SQL BOOLEAN
			// report the type name VARCHAR2 and the size 4000. base1 joins each valid standalone
			// object to its arguments by object_id, and the argument LIKE also lets the unnamed
			// return row through.
			String base1 = "select null, obj.owner, obj.object_name, " + cols231 + "obj.object_name AS specific_name "
					+ "from all_objects obj, all_arguments arg "
					+ "where obj.object_type in ('FUNCTION','PROCEDURE') and obj.status = 'VALID' and " + predPrefix
					+ "obj.owner like '" + schemaPattern + "' escape '\\' and "
					+ "obj.object_name like '" + procedurePattern + "' escape '\\' and " + "obj.object_id = arg.object_id and "
					+ " (arg.argument_name like '" + argPattern + "' escape '\\' OR arg.argument_name is null) and "
					+ "arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";

			// Here obj is the package itself, so its VALID status stands for all its members. The
			// procedure pattern is matched against the dotted package.name form.
			String base2 = "select null, obj.owner, arg.package_name || '.' || arg.object_name, " + cols231
					+ "arg.package_name || '.' || arg.object_name || ';' || overload AS specific_name "
					+ "from all_objects obj, all_arguments arg "
					+ "where obj.object_type = 'PACKAGE' and obj.status = 'VALID' and "
					+ "obj.owner like '" + schemaPattern + "' escape '\\' and " + predPrefix
					+ "arg.package_name || '.' || arg.object_name like '" + procedurePattern + "' escape '\\' and "
					+ "obj.object_id = arg.object_id and "
					+ " arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";

			String base3 = "select null, syn.owner, syn.synonym_name, " + cols231 + "synonym_name AS specific_name "
					+ "from all_objects obj, all_synonyms syn, all_arguments arg "
					+ "where syn.table_owner = obj.owner and syn.table_name = obj.object_name and " + predPrefix
					+ "syn.db_link is null and obj.status = 'VALID' and obj.object_type in ('FUNCTION','PROCEDURE') and "
					+ "syn.owner like '" + schemaPattern + "' escape '\\' and "
					+ "syn.synonym_name like '" + procedurePattern + "' escape '\\' and "
					+ "obj.object_id = arg.object_id and " + "(arg.argument_name like '" + argPattern
					+ "' escape '\\' OR arg.argument_name is null) and " + "arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";

			// The sort positions are 2 schema, 3 name, 20 specific_name and 18 ordinal_position:
			// three leading columns, sixteen from cols231, then specific_name. UNION ALL keeps
			// every argument row, including identical ones from different overloads.
			if (returnSynonyms)
				sql = base1 + " union all " + base2 + " union all " + base3 + " order by 2, 3, 20, 18";
			else {
				sql = base1 + " union all " + base2 + " order by 2, 3, 20, 18";
			}

			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds a row-identifier listing with its own restriction layout: 9 catalog, 10 schema,
		// 11 table, 1 scope as an Integer and 12 nullable as a Boolean.
		case 7: {
			sql = "";
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(9));
			String catalogFilterPredicate = null;

			if ((catalog != null) && (catalog.length() != 0)) {
				catalogFilterPredicate = catalog;
			}

			String schem = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(10));
			// A missing schema falls back to the connection's user name.
			if (schem == null) {
				schem = this.oic.getUser();
			}

			String tableName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(11));

			// The scope must be non-null. Scope 0 or 1 gets the ROWID row; any other value lists
			// the columns of one unique index. That index is chosen by counting the columns of
			// each UNIQUE index of the table, taking the smallest count, and breaking ties with
			// min(index_name): for unique indexes A with two columns and B and C with one each, it
			// picks B. That branch matches table and schema exactly, not with LIKE.
			Integer scope = (Integer) filterDescriptor.getRestriction(1);

			// Read only by the unique-index branch, where it must be non-null. When it is false,
			// t.nullable = 'N' is added, so only NOT NULL index columns are returned.
			Boolean nullable = (Boolean) filterDescriptor.getRestriction(12);

			// The FROM clause is count(ROWID) over the quoted table, an aggregate with no GROUP BY
			// that yields exactly one row. The outer SELECT therefore returns one row describing
			// ROWID, or none when a catalog adds WHERE 1=2. The double quotes keep the schema and
			// table names case-exact.
			if ((scope.intValue() == 0) || (scope.intValue() == 1)) {
				// the names go inside double quotes, so embedded double quotes are doubled
				String quotedSchem = schem == null ? null : schem.replace("\"", "\"\"");
				String quotedTableName = tableName == null ? null : tableName.replace("\"", "\"\"");
				sql = sql
						+ "SELECT 1 AS scope, RTRIM('ROWID') AS column_name, 12 AS data_type, "
						+ "RTRIM('ROWID') AS type_name, 18 AS column_size, 18 AS buffer_length, "
						+ "to_number(null) AS decimal_digits, 2 AS pseudo_column "
						+ "FROM "
						+ "(SELECT count(ROWID) FROM "
						+ '"'
						+ quotedSchem + "\".\"" + quotedTableName + "\")" + (catalogFilterPredicate == null ? "" : " WHERE 1=2");
			} else

				sql = sql
						+ "SELECT 2 AS scope, t.column_name, DECODE (t.data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', "
						+ "-1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 1111) AS data_type, "
						+ "t.data_type AS type_name, "
						+ "DECODE (t.data_precision, null, t.data_length, t.data_precision) AS column_size, "
						+ " 0 AS buffer_length, t.data_scale AS decimal_digits, 1 AS pseudo_column "
						+ "FROM " + " all_tab_columns t, " + "all_ind_columns i " + " WHERE "
						+ "i.table_name = '" + tableName + "' AND " + "i.table_owner = '" + schem + "' AND "
						+ (nullable.booleanValue() ? "" : "" + "t.nullable = 'N' AND ") + " t.owner = i.table_owner "
						+ " AND t.table_name = i.table_name AND t.column_name = i.column_name "
						+ (catalogFilterPredicate == null ? "" : " AND 1=2 ") + " AND " + "i.index_name = "
						+ "(select min(index_name) from (" + "select count (*) cnt, a.index_name from all_indexes a, all_ind_columns b "
						+ "where a.uniqueness = 'UNIQUE' and a.table_name = '" + tableName + "' AND a.table_owner = '" + schem + "' AND a.index_name = b.index_name " + " group by a.index_name)" + "where cnt = "
						+ "(select min (cnt) from ( " + "select count (*) cnt, a.index_name from all_indexes a, all_ind_columns b "
						+ "where a.uniqueness = 'UNIQUE' and a.table_name = '" + tableName + "' AND a.table_owner = '" + schem + "' AND a.index_name = b.index_name " + " group by a.index_name)))";
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Answers the catalog listing with one row from dual. This case neither clears the
		// restrictions nor marks the sort satisfied.
		case 8:
			sql = "select '' as TABLE_CAT from dual";
			break;

		// Builds the column privilege listing: real grants from all_col_privs, combined with
		// synthetic rows that give each owner INSERT, REFERENCES, SELECT and UPDATE on every
		// column it owns, marked grantable and granted by SYS. Schema and table are exact matches,
		// and the column name is a LIKE pattern.
		case 9: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));
			String onlyLocalCat;

			if ((catalog != null) && (catalog.length() != 0)) {
				onlyLocalCat = " AND 1=2 ";
			} else {
				onlyLocalCat = "";
			}

			String pSchemaName = "";
			String rSchemaName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));

			if (rSchemaName != null) {
				pSchemaName = "table_schema = '" + rSchemaName + "' AND ";
			}

			String pOwnerName = "";
			if (rSchemaName != null) {
				pOwnerName = "owner = '" + rSchemaName + "' AND ";
			}

			String pTableName = "";
			String rTableName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));
			if (rTableName != null) {
				// pTableName has no trailing AND; the " AND column_name" that follows it in the
				// SQL supplies one.
				pTableName = "table_name = '" + rTableName + "'";
			}

			String cpattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(4));
			if (cpattern == null) {
				cpattern = "%";
			}

			// The synthetic half cross-joins sys.all_tab_columns with a four-row privilege list,
			// so a three-column table yields twelve rows, one for each column and privilege.
			// Owners SYS and SYSTEM are left out, and UNION removes duplicate rows.
			sql = "SELECT NULL AS table_cat, "
					+ "table_schema, table_name, column_name, grantor, grantee, privilege, grantable AS is_grantable "
					+ "FROM all_col_privs WHERE " + pSchemaName + pTableName + " AND column_name LIKE '" + cpattern
					+ "' ESCAPE '\\' " + onlyLocalCat
					+ " union select NULL AS table_cat, owner as table_schema,table_name, column_name,'SYS',owner,"
					+ " privs.privilege as privilege," + " 'YES' from sys.all_tab_columns, "
					+ "(SELECT 'INSERT' as privilege from dual union" + " SELECT 'REFERENCES' as privilege from dual union"
					+ " SELECT 'SELECT'  as privilege from dual union" + " SELECT 'UPDATE'  as privilege from dual) privs"
					+ " WHERE  owner not in('SYS','SYSTEM') and " + pOwnerName + pTableName + " AND column_name LIKE '"
					+ cpattern + "' ESCAPE '\\' " + onlyLocalCat
					+ " ORDER BY table_schema, table_name, column_name, privilege";

			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the cross-reference between a parent and a child table. f is a referential
		// constraint (type R), p the primary key it points to, and pc and fc their columns paired
		// by position, so a two-column key gives two rows with key_seq 1 and 2. Restrictions 1 to
		// 3 describe the parent side and 5 to 7 the child side; a non-empty catalog on either side
		// adds 1=2.
		case 10: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));
			String onlyLocalCat;
			if ((catalog != null) && (catalog.length() != 0)) {
				onlyLocalCat = " AND 1=2 ";
			} else {
				onlyLocalCat = "";
			}
			String restrictPKSchema = "";
			String restrictedPKSchema = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(2));

			if (restrictedPKSchema != null) {
				restrictPKSchema = "p.owner = '" + restrictedPKSchema + "' AND ";
			}

			String restrictPKTable = "";
			String restrictedPKTable = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(3));

			if (restrictedPKTable != null) {
				restrictPKTable = "p.table_name = '" + restrictedPKTable + "' AND ";
			}

			String foreignCatalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(5));
			String onlyLocalForeignCat;

			if ((foreignCatalog != null) && (foreignCatalog.length() != 0)) {
				onlyLocalForeignCat = " AND 1=2 ";
			} else {
				onlyLocalForeignCat = "";
			}

			String restrictFKSchema = "";
			String restrictedFKSchema = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(6));

			if (restrictedFKSchema != null) {
				restrictFKSchema = "f.owner = '" + restrictedFKSchema + "' AND ";
			}

			String restrictFKTable = "";
			String restrictedFKTable = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(7));

			if (restrictedFKTable != null) {
				restrictFKTable = "f.table_name = '" + restrictedFKTable + "' AND ";
			}

			// delete_rule gives 0 for CASCADE and 3 otherwise, and deferrability gives 5 for
			// DEFERRED and 6 otherwise. These are the JDBC codes importedKeyCascade,
			// importedKeyNoAction, importedKeyInitiallyDeferred and importedKeyInitiallyImmediate.
			// update_rule is always NULL.
			sql = "SELECT NULL AS pktable_cat, " + "p.owner as pktable_schem, "
					+ "p.table_name as pktable_name, " + "pc.column_name as pkcolumn_name, "
					+ "NULL as fktable_cat, " + "f.owner as fktable_schem, " + "f.table_name as fktable_name, "
					+ "fc.column_name as fkcolumn_name, " + "fc.position as key_seq, " + "NULL as update_rule, "
					+ "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
					+ "f.constraint_name as fk_name, " + "p.constraint_name as pk_name, "
					+ "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) as deferrability " + "FROM all_cons_columns pc, all_constraints p, "
					+ "all_cons_columns fc, all_constraints f " + "WHERE " + restrictPKTable + restrictPKSchema
					+ restrictFKTable + restrictFKSchema + "f.constraint_type = 'R' "
					+ "AND p.owner = f.r_owner " + onlyLocalCat + onlyLocalForeignCat
					+ "AND p.constraint_name = f.r_constraint_name " + "AND p.constraint_type = 'P' AND "
					+ "pc.owner = p.owner AND " + "pc.constraint_name = p.constraint_name "
					+ "AND pc.table_name = p.table_name AND " + "fc.owner = f.owner "
					+ "AND fc.constraint_name = f.constraint_name " + "AND fc.table_name = f.table_name "
					+ "AND fc.position = pc.position " + "ORDER BY pktable_schem, pktable_name, key_seq";
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Lists the keys in any child table that reference the table given by restrictions 2 and
		// 3, using the same joins and codes as the cross-reference query. The optional synonym
		// half reports the referenced table under a synonym whose name matches exactly and whose
		// owner is the given schema or PUBLIC.
		case 11: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));

			String onlyLocalCat;
			if ((catalog != null) && (catalog.length() != 0))
				onlyLocalCat = " AND 1=2 ";
			else {
				onlyLocalCat = "";
			}
			String restrictPKself = "";
			String restrictedPKSchema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));

			String pk_f_restrict;
			if (restrictedPKSchema != null) {
				restrictPKself = "p.owner = '" + restrictedPKSchema + "' AND ";
			}

			String restrictedPKTable = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));

			if (restrictedPKTable != null) {
				pk_f_restrict = "p.table_name = '" + restrictedPKTable + "' AND ";
			} else {
				pk_f_restrict = "";
			}

			sql = "SELECT NULL AS pktable_cat, " + "p.owner as pktable_schem, " + "p.table_name as pktable_name, "
					+ "pc.column_name as pkcolumn_name, " + "NULL as fktable_cat, " + "f.owner as fktable_schem, "
					+ "f.table_name as fktable_name, " + "fc.column_name as fkcolumn_name, "
					+ "fc.position as key_seq, " + "NULL as update_rule, "
					+ "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
					+ "f.constraint_name as fk_name, " + "p.constraint_name as pk_name, "
					+ "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) " + "FROM all_cons_columns pc, all_constraints p, "
					+ "all_cons_columns fc, all_constraints f " + "WHERE " + pk_f_restrict + restrictPKself
					+ "f.constraint_type = 'R' " + "AND p.owner = f.r_owner "
					+ "AND p.constraint_name = f.r_constraint_name " + "AND p.constraint_type = 'P' AND "
					+ "pc.owner = p.owner AND " + "pc.constraint_name = p.constraint_name "
					+ "AND pc.table_name = p.table_name AND " + "fc.owner = f.owner " + onlyLocalCat
					+ "AND fc.constraint_name = f.constraint_name " + "AND fc.table_name = f.table_name "
					+ "AND fc.position = pc.position ";

			// The ORDER BY is attached after the synonym SELECT so that it sorts the whole union,
			// by child schema, child table and key_seq.
			if (returnSynonyms) {
				String synSql = "UNION SELECT NULL AS pktable_cat, "
						+ "s.owner as pktable_schem, "
						+ "s.synonym_name as pktable_name,"
						+ "pc.column_name as pkcolumn_name, "
						+ "NULL as fktable_cat, "
						+ "f.owner as fktable_schem, "
						+ "f.table_name as fktable_name,"
						+ "fc.column_name as fkcolumn_name, "
						+ "fc.position as key_seq, "
						+ "NULL as update_rule, "
						+ "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
						+ "f.constraint_name as fk_name, "
						+ "p.constraint_name as pk_name, "
						+ "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) "
						+ "FROM all_cons_columns pc, all_constraints p, "
						+ "all_cons_columns fc, all_constraints f, all_synonyms s "
						+ "WHERE s.synonym_name = '"
						+ restrictedPKTable
						+ "' AND ("
						+ "s.owner = '"
						+ restrictedPKSchema
						+ "' OR s.owner = 'PUBLIC')"
						+ "AND f.constraint_type = 'R' "
						+ "AND p.owner = f.r_owner "
						+ "AND p.constraint_name = f.r_constraint_name "
						+ "AND p.constraint_type = 'P' AND "
						+ "pc.owner = p.owner AND "
						+ "pc.constraint_name = p.constraint_name "
						+ "AND pc.table_name = p.table_name AND "
						+ "fc.owner = f.owner "
						+ onlyLocalCat
						+ "AND fc.constraint_name = f.constraint_name "
						+ "AND fc.table_name = f.table_name "
						+ "AND fc.position = pc.position "
						+ "AND p.table_name=s.table_name AND "
						+ "p.owner=s.table_owner " + "ORDER BY fktable_schem, fktable_name, key_seq";

				sql = sql + synSql;
			} else {
				sql = sql + "ORDER BY fktable_schem, fktable_name, key_seq";
			}
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Lists the keys a given child table imports; the parents may be primary or unique
		// constraints (P or U). Schema and table are not written into the SQL. The named
		// placeholders :V1 and :V2 appear only for restrictions that are non-null, while the
		// synonym half always uses :V3 and :V4. Unlike the other cases, this one leaves the filter
		// restrictions in place and only marks the sort satisfied.
		case 12: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(5));
			String onlyLocalCat;
			if ((catalog != null) && (catalog.length() != 0))
				onlyLocalCat = " AND 1=2 ";
			else {
				onlyLocalCat = "";
			}
			String restrictFKSchema = "";

			String restrictedFKSchem = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(6));

			if (restrictedFKSchem != null) {
				restrictFKSchema = "f.owner = :V1 AND ";
			}

			String restrictFKTable = "";
			String restrictedFKTabl = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(7));

			if (restrictedFKTabl != null) {
				restrictFKTable = "f.table_name = :V2 AND ";
			}

			sql = "SELECT NULL AS pktable_cat, " + "p.owner as pktable_schem, " + "p.table_name as pktable_name, "
					+ "pc.column_name as pkcolumn_name, " + "NULL as fktable_cat, " + "f.owner as fktable_schem, "
					+ "f.table_name as fktable_name, " + "fc.column_name as fkcolumn_name, "
					+ "fc.position as key_seq, " + "NULL as update_rule, "
					+ "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
					+ "f.constraint_name as fk_name, " + "p.constraint_name as pk_name, "
					+ "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) " + "FROM all_cons_columns pc, all_constraints p, " + "all_cons_columns fc, all_constraints f "
					+ "WHERE " + restrictFKTable + restrictFKSchema + "f.constraint_type = 'R' " + "AND p.owner = f.r_owner "
					+ "AND p.constraint_name = f.r_constraint_name " + "AND p.constraint_type IN ('P', 'U') AND "
					+ "pc.owner = p.owner AND " + "pc.constraint_name = p.constraint_name "
					+ "AND pc.table_name = p.table_name AND " + "fc.owner = f.owner "
					+ "AND fc.constraint_name = f.constraint_name " + "AND fc.table_name = f.table_name "
					+ onlyLocalCat + "AND fc.position = pc.position ";

			if (returnSynonyms) {
				// Here the child table is the one seen through a synonym: s.owner and
				// s.synonym_name fill fktable_schem and fktable_name, and f is tied to the
				// synonym's target by table name and owner.
				String synSql = "UNION SELECT NULL AS pktable_cat, "
						+ "p.owner as pktable_schem, "
						+ "p.table_name as pktable_name,"
						+ "pc.column_name as pkcolumn_name, "
						+ "NULL as fktable_cat, "
						+ "s.owner as fktable_schem, "
						+ "s.synonym_name as fktable_name,"
						+ "fc.column_name as fkcolumn_name, "
						+ "fc.position as key_seq, "
						+ "NULL as update_rule, "
						+ "decode (f.delete_rule, 'CASCADE', 0, 3) as delete_rule, "
						+ "f.constraint_name as fk_name, "
						+ "p.constraint_name as pk_name, "
						+ "decode(f.deferred, 'DEFERRED', 5, 'IMMEDIATE', 6, 6) "
						+ "FROM all_cons_columns pc, all_constraints p, "
						+ "all_cons_columns fc, all_constraints f , all_synonyms s "
						+ "WHERE s.synonym_name = :V3 AND "
						+ "("
						+ "s.owner = :V4 OR s.owner = 'PUBLIC') AND "
						+ "f.constraint_type = 'R' AND "
						+ "p.owner = f.r_owner AND "
						+ "p.constraint_name = f.r_constraint_name AND "
						+ "p.constraint_type IN ('P', 'U') AND "
						+ "pc.owner = p.owner AND "
						+ "pc.constraint_name = p.constraint_name AND "
						+ "pc.table_name = p.table_name AND "
						+ "fc.owner = f.owner AND "
						+ "fc.constraint_name = f.constraint_name AND "
						+ "fc.table_name = f.table_name AND "
						+ onlyLocalCat
						+ "fc.position = pc.position  "
						+ "AND f.table_name=s.table_name AND "
						+ "f.owner=s.table_owner ORDER BY pktable_schem, pktable_name, key_seq";
				sql = sql + synSql;
			} else {
				sql = sql + "ORDER BY pktable_schem, pktable_name, key_seq";
			}
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the index listing for one table, matched by exact name. t1 adds a table
		// statistics row: type 0, cardinality from num_rows, pages from blocks. idx adds one row
		// per indexed column: type 1, cardinality from distinct_keys, pages from leaf_blocks. When
		// bit 2 is set, the Syn variants repeat both for synonyms with that name.
		case 13: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));
			String schema = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));
			String table = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));

			// Must be a non-null Boolean. When true, i.uniqueness = 'UNIQUE' is added to the index
			// SELECTs only, so the table statistics row is still returned.
			Boolean unique = (Boolean) filterDescriptor.getRestriction(4);

			String t1 = "select null as table_cat, "
					+ "i.owner as table_schem, "
					+ "i.table_name, "
					+ "0 as non_unique, "
					+ "null as index_qualifier, "
					+ "null as index_name, "
					+ "0 as type, "
					+ "0 as ordinal_position, "
					+ "null as column_name, "
					+ "null as asc_or_desc, "
					+ "i.num_rows as cardinality, "
					+ "i.blocks as pages, "
					+ "null as filter_condition "
					+ "from all_tables i "
					+ "where i.table_name = '" + table + "' ";

			String t1Syn = "select null as table_cat, "
					+ "i.owner as table_schem, "
					+ "s.synonym_name, "
					+ "0 as non_unique, "
					+ "null as index_qualifier, "
					+ "null as index_name, "
					+ "0 as type, "
					+ "0 as ordinal_position, "
					+ "null as column_name, "
					+ "null as asc_or_desc, "
					+ "i.num_rows as cardinality, "
					+ "i.blocks as pages, "
					+ "null as filter_condition "
					+ "from all_tables i, all_synonyms s "
					+ "where s.synonym_name = '"
					+ table
					+ "' "
					+ "and i.table_name = s.table_name and i.owner = s.table_owner ";

			String idx = "select null as table_cat, "
					+ "i.owner as table_schem, "
					+ "i.table_name, "
					+ "decode (i.uniqueness, 'UNIQUE', 0, 1) as non_unique, "
					+ "null as index_qualifier, "
					+ "i.index_name, "
					+ "1 as type, "
					+ "c.column_position as ordinal_position, "
					+ "c.column_name, "
					+ "null as asc_or_desc, "
					+ "i.distinct_keys as cardinality, "
					+ "i.leaf_blocks as pages, "
					+ "null as filter_condition "
					+ "from all_indexes i, all_ind_columns c "
					+ "where i.table_name = '"
					+ table
					+ "' "
					+ "and i.index_name = c.index_name and i.table_owner = c.table_owner and "
					+ "i.table_name = c.table_name and i.owner = c.index_owner ";

			String idxSyn = "select null , "
					+ "i.owner , "
					+ "s.synonym_name, "
					+ "decode (i.uniqueness, 'UNIQUE', 0, 1) as non_unique, "
					+ "null , "
					+ "i.index_name, "
					+ "1 , "
					+ "c.column_position , "
					+ "c.column_name, "
					+ "null , "
					+ "i.distinct_keys , "
					+ "i.leaf_blocks , "
					+ "null "
					+ "from all_indexes i, all_ind_columns c, all_synonyms s "
					+ "where s.synonym_name = '"
					+ table
					+ "' "
					+ "and i.table_name = s.table_name and i.table_owner = s.table_owner "
					+ "and i.index_name = c.index_name and i.table_owner = c.table_owner and "
					+ "i.table_name = c.table_name and i.owner = c.index_owner ";

			String tbls = "";
			String usrSyn = "";

			// tbls filters the table rows by i.owner and usrSyn filters the index rows by
			// i.table_owner. In the synonym variants these test the owner of the target table, not
			// of the synonym.
			if (schema != null) {
				tbls = tbls + "and i.owner = '" + schema + "' ";
				usrSyn = usrSyn + "and i.table_owner = '" + schema + "' ";
			}

			// Appended to every SELECT of the union, so a non-empty catalog empties each part.
			String onlyLocalCat = ((catalog != null) && (catalog.length() != 0)) ? "and 1 = 2 " : "";
			String uniquePred = unique.booleanValue() ? "and i.uniqueness = 'UNIQUE' " : "";

			// The sort keys put the statistics row first: it has non_unique 0 and type 0, while
			// index rows have type 1. Within one index, ordinal_position follows column_position.
			if (returnSynonyms) {
				sql = t1 + tbls + onlyLocalCat + " UNION " + t1Syn + tbls + onlyLocalCat + " UNION " + idx + usrSyn
						+ onlyLocalCat + uniquePred + " UNION " + idxSyn + usrSyn + onlyLocalCat + uniquePred
						+ " order by non_unique, type, index_name, ordinal_position";
			} else {
				sql = t1 + tbls + onlyLocalCat + "UNION " + idx + usrSyn + onlyLocalCat + uniquePred
						+ "order by non_unique, type, index_name, ordinal_position";
			}
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Lists the primary key columns of tables matched exactly by schema and table, with
		// optional synonym rows that name the synonym instead. Rows are sorted by column_name, so
		// the order of columns within the key is carried by key_seq.
		case 14: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));

			String onlyLocalCat;
			if ((catalog != null) && (catalog.length() != 0))
				onlyLocalCat = " AND 1=2 ";
			else {
				onlyLocalCat = "";
			}
			String pSchemaName = "";
			String rSchemaName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));
			if (rSchemaName != null) {
				pSchemaName = "k.owner = '" + rSchemaName + "' AND ";
			}

			String rTableName = "";
			String tName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));

			if (tName != null) {
				rTableName = "k.table_name = '" + tName + "' AND ";
			}

			sql = "SELECT NULL AS table_cat, "
					+ "c.owner AS table_schem, "
					+ "c.table_name, "
					+ "c.column_name, "
					+ "c.position AS key_seq, "
					+ "c.constraint_name AS pk_name "
					+ "FROM all_cons_columns c, all_constraints k "
					+ "WHERE k.constraint_type = 'P' AND "
					+ rTableName
					+ pSchemaName
					+ "k.constraint_name = c.constraint_name AND "
					+ "k.table_name = c.table_name "
					+ onlyLocalCat
					+ "AND k.owner = c.owner ";
			// The synonym half matches s.synonym_name exactly and requires the owner to equal the
			// schema restriction or PUBLIC. Both values are written into the SQL as literals.
			if (returnSynonyms)
				sql = sql
						+ "UNION "
						+ "SELECT NULL AS table_cat, "
						+ "s.owner AS table_schem, "
						+ "s.synonym_name, "
						+ "c.column_name, "
						+ "c.position AS key_seq,  "
						+ "c.constraint_name AS pk_name "
						+ "FROM all_cons_columns c, all_constraints k,all_synonyms s "
						+ "WHERE k.constraint_type = 'P' AND "
						+ "s.synonym_name ="
						+ "'"
						+ tName
						+ "'"
						+ " AND "
						+ "(s.owner = "
						+ "'"
						+ rSchemaName
						+ "'"
						+ " OR "
						+ "s.owner='PUBLIC') "
						+ "AND k.constraint_name = c.constraint_name AND "
						+ "k.table_name = c.table_name "
						+ onlyLocalCat
						+ "AND k.owner = c.owner "
						+ "AND c.table_name=s.table_name AND "
						+ "c.owner=s.table_owner " + "ORDER BY column_name";
			else
				sql = sql + "ORDER BY column_name";
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Lists schemas from all_users with no filter and no ORDER BY, and leaves the restrictions
		// and sort descriptor as they are.
		case 15:
			sql = "SELECT username AS TABLE_SCHEM, null AS TABLE_CATALOG FROM all_users ";
			break;

		// Builds the table privilege listing: real grants from all_tab_privs, plus synthetic
		// DELETE, INSERT, REFERENCES, SELECT and UPDATE rows granted by SYS to each owner other
		// than SYS and SYSTEM.
		case 16: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));

			String onlyLocalCat;
			if ((catalog != null) && (catalog.length() != 0))
				onlyLocalCat = " AND 1=2 ";
			else {
				onlyLocalCat = "";
			}
			String schemaPattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));

			if (schemaPattern == null) {
				schemaPattern = "%";
			}

			String tableNamePattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(3));
			if (tableNamePattern == null)
				tableNamePattern = "%";
			// The synthetic half joins sys.all_tab_columns, which has one row per column, but
			// selects no column name, so UNION folds the duplicates. A table with three columns
			// gives 15 joined rows and 5 result rows.
			sql = "SELECT NULL AS table_cat, "
					+ "table_schema AS table_schem, "
					+ "table_name, "
					+ " grantor, grantee, privilege, grantable AS is_grantable "
					+ "FROM all_tab_privs WHERE " + "table_schema LIKE '" + schemaPattern
					+ "' ESCAPE '\\' AND " + "table_name LIKE '" + tableNamePattern + "' ESCAPE '\\' " + onlyLocalCat
					+ " union select NULL AS table_cat, owner as table_schema,table_name, 'SYS',owner,"
					+ " privs.privilege as privilege," + " 'YES' from sys.all_tab_columns, "
					+ "(SELECT 'DELETE' as privilege from dual union" + " SELECT 'INSERT' as privilege from dual union"
					+ " SELECT 'REFERENCES' as privilege from dual union" + " SELECT 'SELECT'  as privilege from dual union"
					+ " SELECT 'UPDATE'  as privilege from dual) privs" + " WHERE  owner not in('SYS','SYSTEM') and "
					+ " owner LIKE '" + schemaPattern + "' ESCAPE '\\' AND " + " table_name LIKE '" + tableNamePattern + "' ESCAPE '\\'" + onlyLocalCat
					+ "ORDER BY table_schem, table_name, privilege";
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// A six-column query that returns no rows. Like the catalog and schema cases, it leaves
		// both descriptors untouched.
		case 17:
			sql = "select '', '', '', '', 0, '' from dual where 1=0";
			break;

		// Lists the columns referenced by triggers, joining all_trigger_cols to all_tab_columns,
		// with the 9/10/11 restriction layout. Schema and table are exact matches; when both are
		// null, the WHERE clause starts directly with the join conditions. There is no ORDER BY.
		case 18: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(9));
			String onlyLocalCat;

			if ((catalog != null) && (catalog.length() != 0)) {
				onlyLocalCat = " AND 1=2 ";
			} else {
				onlyLocalCat = "";
			}
			String schem = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(10));
			String pSchemaName = "";
			if (schem != null) {
				pSchemaName = " c.owner = '" + schem + "' AND ";
			}

			String tableName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(11));
			String pTableName = "";

			if (tableName != null) {
				pTableName = " t.table_name = '" + tableName + "' AND ";
			}

			// column_size falls back to data_length when data_precision is null, so VARCHAR2(20)
			// reports 20 and NUMBER(8,2) reports 8. scope and pseudo_column are fixed at 0.
			sql = "SELECT 0 AS scope, t.column_name, DECODE (c.data_type, 'CHAR', 1, "
					+ nativeTypeToSQLDataTypeMappingFragment
					+ " 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 'FLOAT', 6, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 1111) AS data_type, "
					+ "c.data_type AS type_name, "
					+ "DECODE (c.data_precision, null, c.data_length, c.data_precision) AS column_size, "
					+ "0 as buffer_length, c.data_scale as decimal_digits, 0 as pseudo_column "
					+ "FROM all_trigger_cols t, all_tab_columns c WHERE " + pTableName
					+ pSchemaName
					+ " t.table_owner = c.owner AND " + "t.table_name = c.table_name\n  AND t.column_name = c.column_name"
					+ onlyLocalCat;
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the function listing with the same five-part UNION layout as the procedure
		// listing, but each part is limited to functions. r1 needs a position 0 argument row, r2
		// and r3 the EXISTS test, r4 its unnamed OUT row, and r5 a FUNCTION target. The fifth
		// column is 2 when the return type is TABLE and 1 otherwise.
		case 23: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));

			String schemaPattern = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));

			if (schemaPattern == null) {
				schemaPattern = "%";
			}

			String functionNamePattern = UtilStringFunctions
					.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor.getRestriction(3));

			if (functionNamePattern == null) {
				functionNamePattern = "%";
			}

			String r1 = "SELECT NULL AS function_cat, o.owner AS function_schem, o.object_name AS function_name, "
					+ "NULL AS remarks, decode(a.data_type, 'TABLE', 2, 1), "
					+ "o.object_name AS specific_name "
					+ "FROM all_arguments a, all_objects o "
					+ "WHERE o.object_id = a.object_id AND a.position = 0 AND "
					+ "o.object_type = 'FUNCTION' AND " + "o.owner LIKE '" + schemaPattern + "' ESCAPE '\\' AND "
					+ "o.object_name LIKE '" + functionNamePattern + "' ESCAPE '\\' ";

			// Positions 1, 2, 3 and 6 of the six-column list: function_cat, function_schem,
			// function_name and specific_name.
			String orderbyPred = " ORDER BY 1, 2, 3, 6";

			// A non-empty catalog keeps only r1 with 1=0, returning the six columns with no rows.
			if ((catalog != null) && (catalog.length() > 0)) {
				sql = r1 + "AND 1=0";
			} else {
				// Only packaged subprograms that have a return value row at position 0 are functions.
				String funcOnlyPred = "EXISTS (SELECT 1 FROM all_arguments f WHERE f.owner = all_arguments.owner AND "
						+ "f.package_name = all_arguments.package_name AND f.object_name = all_arguments.object_name AND "
						+ "nvl(f.overload, ' ') = nvl(all_arguments.overload, ' ') AND f.position = 0) AND ";
				String r2 = "SELECT NULL AS function_cat, owner AS function_schem, package_name || '.' || object_name AS function_name, "
						+ "NULL AS remarks, decode(data_type, 'TABLE', 2, 1), "
						+ "package_name || '.' || object_name || ';' || overload AS specific_name "
						+ "FROM all_arguments "
						+ "WHERE argument_name IS NULL  AND data_type IS NULL AND " + funcOnlyPred;
				String r3 = "SELECT NULL AS function_cat, owner AS function_schem, package_name || '.' || object_name AS function_name, "
						+ "NULL AS remarks, decode(data_type, 'TABLE', 2, 1), "
						+ "package_name || '.' || object_name || ';' || overload AS specific_name "
						+ "FROM all_arguments "
						+ "WHERE argument_name IS NOT NULL AND position = 1 AND position = sequence AND " + funcOnlyPred;
				String r4 = "SELECT NULL AS function_cat, owner AS function_schem, package_name || '.' || object_name AS function_name, "
						+ "NULL AS remarks, decode(data_type, 'TABLE', 2, 1), "
						+ "package_name || '.' || object_name || ';' || overload AS specific_name "
						+ "FROM all_arguments "
						+ "WHERE argument_name IS NULL AND in_out = 'OUT' AND ";
				// Unlike the other branches, the synonym branch filters on the target object's
				// owner a.owner, not the synonym owner. It joins all_arguments on the function's
				// return value row.
				String r5 = "SELECT NULL AS function_cat, c.owner AS function_schem, c.synonym_name AS function_name, "
						+ "NULL AS remarks, decode(arg.data_type, 'TABLE', 2, 1), "
						+ "c.synonym_name AS specific_name "
						+ "from all_arguments arg, sys.all_objects a, sys.all_synonyms c "
						+ "WHERE c.table_owner = a.owner and c.table_name = a.object_name and a.object_type = 'FUNCTION' and a.status = 'VALID' "
						+ "and arg.object_id = a.object_id and arg.position = 0 "
						+ "AND c.synonym_name LIKE '" + functionNamePattern + "' ESCAPE '\\' AND  " + "a.owner LIKE '" + schemaPattern + "' ESCAPE '\\' ";
				r2 = r2
						+ "package_name IS NOT NULL AND "
						+ "package_name || '.' || object_name LIKE '" + functionNamePattern + "' ESCAPE '\\' AND owner LIKE '" + schemaPattern + "' ESCAPE '\\'";

				r3 = r3
						+ "package_name IS NOT NULL AND "
						+ "package_name || '.' || object_name LIKE '" + functionNamePattern + "' ESCAPE '\\' AND owner LIKE '" + schemaPattern + "' ESCAPE '\\'";

				r4 = r4
						+ "package_name IS NOT NULL AND "
						+ "package_name || '.' || object_name LIKE '" + functionNamePattern + "' ESCAPE '\\' AND owner LIKE '" + schemaPattern + "' ESCAPE '\\'";

				if (returnSynonyms)
					sql = r1 + " UNION " + r2 + " UNION " + r3 + " UNION " + r4 + " UNION " + r5 + orderbyPred;
				else
					sql = r1 + " UNION " + r2 + " UNION " + r3 + " UNION " + r4 + orderbyPred;
			}
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Builds the function parameter listing in the layout of the procedure parameter query,
		// restricted to standalone functions, package members and synonyms of functions.
		// Restriction 3 is the function name pattern, even though the variable is called
		// tableName.
		case 24: {
			String catalog = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(1));
			String onlyLocalCat;

			// Written as a prefix, "1=2 AND ", because it is spliced in before the next condition
			// rather than after one.
			if ((catalog != null) && (catalog.length() != 0))
				onlyLocalCat = " 1=2 AND ";
			else {
				onlyLocalCat = "";
			}
			String schem = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(2));
			if (schem == null)
				schem = "%";
			String tableName = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(3));
			if (tableName == null)
				tableName = "%";
			String argname = UtilStringFunctions.turnSingleQuotesIntoConsecutiveSingleQuotes((String) filterDescriptor
					.getRestriction(4));

			if (argname == null)
				argname = "%";
			// Differs from cols231 in two ways. An unnamed argument row of type TABLE is named
			// TABLE instead of RETURN_VALUE. There are also no column_def, sql_data_type or
			// sql_datetime_sub columns, so char_octet_length, ordinal_position and is_nullable sit
			// three places earlier.
			String cols493 = "nvl(arg.argument_name, decode(arg.data_type, 'TABLE', 'TABLE', 'RETURN_VALUE')), "
					+ "decode(arg.in_out, 'IN', 1, 'OUT', decode(arg.argument_name, NULL, 5, 4), "
					+ "'IN/OUT', 2, 2), "
					+ "decode(arg.data_type, 'BLOB', -4, 'LONG RAW', -4, 'BFILE', -4, 'RAW', -3, 'CLOB', -1, 'LONG', -1, "
					+ nativeTypeToSQLDataTypeMappingFragment
					+ " 'CHAR', 1, 'NUMBER', 3, 'FLOAT', "
					+ "decode(arg.data_precision, NULL, 6, 3), 'DATE', 93, 'TIMESTAMP', 93, 'TIMESTAMP WITH TIME ZONE', 93, 'TIMESTAMP WITH LOCAL TIME ZONE', 93, 'VARCHAR2', 12, 12), "
					+ "decode(arg.data_type, 'BINARY_INTEGER', 'VARCHAR2', 'PL/SQL RECORD', "
					+ "'VARCHAR2', 'PL/SQL BOOLEAN', 'VARCHAR2', 'PL/SQL TABLE', 'VARCHAR2', 'MLSLABEL', 'VARCHAR2', "
					+ "'TABLE', 'VARCHAR2', 'VARRAY', 'VARCHAR2', 'REF', 'VARCHAR2', 'OBJECT', 'VARCHAR2', arg.data_type), "
					+ "decode(arg.data_type, 'NUMBER', nvl(arg.data_precision, 38), 'FLOAT', "
					+ "decode(arg.data_precision, NULL, 15, 38), 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
					+ "2147483647, 'BLOB', 2147483647, 'LONG RAW', 2147483647, 'BFILE', 2147483647, 'DATE', 19, 'TIMESTAMP', 19, 'TIMESTAMP WITH TIME ZONE', 19, 'TIMESTAMP WITH LOCAL TIME ZONE', 19,"
					+ "'VARCHAR2', 4000, 'CHAR', 2000, 'NCHAR', 2000, 'NVARCHAR2', 2000, 'RAW', 2000, 'BINARY_INTEGER', 4000, 'PL/SQL RECORD', "
					+ "4000, 'PL/SQL BOOLEAN', 4000, 'PL/SQL TABLE', 4000, 'MLSLABEL', 4000, 'TABLE', 4000, 'VARRAY', "
					+ "4000, 'REF', 4000, 'OBJECT', 4000, arg.data_length), "
					+ "decode(arg.data_type, 'NUMBER', nvl(arg.data_precision, 38) + decode(nvl(arg.data_scale, 0), "
					+ "0, 1, 2), 'FLOAT', decode(arg.data_precision, NULL, 8, 39), 'CLOB', 2147483647, 'NCLOB', "
					+ "2147483647, 'LONG', 2147483647, 'BLOB', 2147483647, 'LONG RAW', 2147483647, 'BFILE', 2147483647, "
					+ "'DATE', 16, 'TIMESTAMP', 16, 'TIMESTAMP WITH TIME ZONE', 16, 'TIMESTAMP WITH LOCAL TIME ZONE', 16, 'VARCHAR2', 4000, 'CHAR', 2000, 'NCHAR', 2000, 'NVARCHAR2', 2000, 'RAW', 2000, 'BINARY_INTEGER', 4000, "
					+ "'PL/SQL RECORD', 4000, 'PL/SQL BOOLEAN', 4000, 'PL/SQL TABLE', 4000, 'MLSLABEL', 4000, 'TABLE', "
					+ "4000, 'VARRAY', 4000, 'REF', 4000, 'OBJECT', 4000, arg.data_length), "
					+ "decode(arg.data_type, 'CLOB', NULL, 'NCLOB', NULL, 'LONG', NULL, 'BLOB', NULL, 'LONG RAW', NULL, "
					+ "'BFILE', NULL, 'DATE', 0, 'NUMBER', nvl(arg.data_scale, 0), 'FLOAT', 0, arg.data_scale), "
					+ "decode(arg.data_type, 'FLOAT', 10, 'NUMBER', 10, NULL), " + "1, NULL, "
					+ "decode(data_type, 'VARCHAR2', decode(data_length, 0, 1, data_length), 'CHAR', "
					+ "data_length, 'NCHAR', data_length, 'CLOB', 2147483647, 'NCLOB', 2147483647, 'LONG', "
					+ "2147483647, 'BFILE', 2147483647,  'UROWID', data_length, NULL) AS char_octet_length, "
					+ "arg.position as ordinal_position, 'YES' AS is_nullable, ";

			String base1 = "select null, obj.owner, obj.object_name, " + cols493 + "obj.object_name AS specific_name "
					+ "from all_objects obj, all_arguments arg "
					+ "where obj.object_type = 'FUNCTION' and obj.status = 'VALID' and " + onlyLocalCat
					+ "obj.owner like '" + schem + "' escape '\\' and "
					+ "obj.object_name like '" + tableName + "' escape '\\' and " + "obj.object_id = arg.object_id and "
					+ " (arg.argument_name like '" + argname + "' escape '\\' OR arg.argument_name is null) and "
					+ "arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";

			String base2 = "select null, obj.owner, arg.package_name || '.' || arg.object_name, " + cols493
					+ "arg.package_name || '.' || arg.object_name || ';' || overload AS specific_name "
					+ "from all_objects obj, all_arguments arg "
					+ "where obj.object_type = 'PACKAGE' and obj.status = 'VALID' and "
					+ "obj.owner like '" + schem + "' escape '\\' and " + onlyLocalCat
					+ "arg.package_name || '.' || arg.object_name like '" + tableName + "' escape '\\' and "
					+ "obj.object_id = arg.object_id and "
					+ " arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";

			String base3 = "select null, syn.owner, syn.synonym_name, " + cols493 + "synonym_name AS specific_name "
					+ "from all_objects obj, all_synonyms syn, all_arguments arg "
					+ "where syn.table_owner = obj.owner and syn.table_name = obj.object_name and " + onlyLocalCat
					+ "syn.db_link is null and obj.status = 'VALID' and obj.object_type = 'FUNCTION' and "
					+ "syn.owner like '" + schem + "' escape '\\' and "
					+ "syn.synonym_name like '" + tableName + "' escape '\\' and "
					+ "obj.object_id = arg.object_id and " + "(arg.argument_name like '" + argname
					+ "' escape '\\' OR arg.argument_name is null) and " + "arg.data_type <> 'REF CURSOR' and arg.data_level = 0 ";

			// The sort positions are 1, 2, 3, 17 and 15: catalog, schema, name, specific_name and
			// ordinal_position. That is three leading columns, thirteen from cols493, then
			// specific_name.
			if (returnSynonyms)
				sql = base1 + " union all " + base2 + " union all " + base3 + " order by 1, 2, 3, 17, 15";
			else {
				sql = base1 + " union all " + base2 + " order by 1, 2, 3, 17, 15";
			}
			filterDescriptor.removeAllRestrictions();
			sortDescriptor.setSatisfied();
			break;
		}

		// Any kind not listed returns null and leaves both descriptors untouched.
		default:
			break;
		}
		return sql;
	}

	/********************************************************************************************
	 * getTypeInfo - This method returns the type information
	 *
	 * Return-                        typeInfos
	 *                                Will contain BaseTypeInfo objects                      
	 *******************************************************************************************/

	protected BaseTypeInfos getTypeInfo(BaseResultSetSortDescriptor sortDescriptor) throws SQLException {
		// Under JDBC's searchable codes, 0 is typePredNone, 2 typePredBasic and 3 typeSearchable.
		// Entries given predChar therefore accept every WHERE operator, including LIKE. The
		// nullable code 1 is typeNullable.
		Short predNone = new Short((short) 0);
		Short predChar = new Short((short) 3);
		Short predBasic = new Short((short) 2);
		Short nullableCode = new Short((short) 1);
		Integer OracleNoRadix = new Integer(10);

		Integer maxchar = new Integer(2000);
		Integer maxnprecision = new Integer(38);
		Integer maxfloat = new Integer(7);
		Integer maxdouble = new Integer(15);

		Integer maxnchar2447 = new Integer(2000);

		Integer maxnclob = new Integer(0x7fffffff); //(2^31)-1
		Short minnscale = new Short((short) -84);
		Short maxnscale = new Short((short) 127);
		Integer maxdate = new Integer(19);
		Integer maxxmltype = new Integer(0x7fffffff); //(2^31)-1

		Short minscale = new Short((short) 0);
		Short maxscale = new Short((short) 0);
		Integer maxvarchar = new Integer(4000);

		Integer maxurowid = new Integer(4000);
		// Entries are appended in a fixed order and returned as built. Every field of each entry
		// is assigned explicitly, nulls included, so nothing depends on BaseTypeInfo defaults.
		BaseTypeInfos typeInfos = new BaseTypeInfos();
		BaseTypeInfo typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "LONG RAW";
		typeInfo.dataType = new Short((short) -4);
		typeInfo.maxPrecision = new Integer(0x7fffffff);
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "RAW";
		typeInfo.dataType = new Short((short) -3);
		typeInfo.maxPrecision = maxchar;
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = "max length";
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predChar;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "LONG";
		typeInfo.dataType = new Short((short) -1);
		typeInfo.maxPrecision = new Integer(0x7fffffff);
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "CHAR";
		typeInfo.dataType = new Short((short) 1);
		typeInfo.maxPrecision = maxnchar2447;
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = "length";
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predChar;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "NCHAR";

		// The same JDBC 3 versus JDBC 4 choice as the constructor's SQL fragment, reread from the
		// connection on every call. NVARCHAR2, XMLTYPE and NCLOB below repeat it.
		if (this.oic.connection.getUseJDBC3Types())
			typeInfo.dataType = new Short((short) 1);
		else
			typeInfo.dataType = new Short((short) -15);

		typeInfo.maxPrecision = maxchar;
		typeInfo.literalPrefix = "N'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = "length";
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predChar;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();

		// NUMBER is listed twice with identical values except createParams, which is
		// "precision,scale" here and null in the next entry. Both allow a scale from -84 to 127.
		typeInfo.typeName = "NUMBER";
		typeInfo.dataType = new Short((short) 3);
		typeInfo.maxPrecision = maxnprecision;
		typeInfo.literalPrefix = null;
		typeInfo.literalSuffix = null;

		typeInfo.createParams = "precision,scale";
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predBasic;
		typeInfo.unsignedAttribute = Boolean.FALSE;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = Boolean.FALSE;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = minnscale;
		typeInfo.maximumScale = maxnscale;
		typeInfo.numPrecRadix = OracleNoRadix;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "NUMBER";
		typeInfo.dataType = new Short((short) 3);
		typeInfo.maxPrecision = maxnprecision;
		typeInfo.literalPrefix = null;
		typeInfo.literalSuffix = null;

		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predBasic;
		typeInfo.unsignedAttribute = Boolean.FALSE;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = Boolean.FALSE;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = minnscale;
		typeInfo.maximumScale = maxnscale;
		typeInfo.numPrecRadix = OracleNoRadix;
		typeInfos.add(typeInfo);
		// BINARY_FLOAT and BINARY_DOUBLE are offered only when the major version from the
		// constructor is 10 or more. For a version value of 902000000 they are skipped.
		if (this.databaseMajorVersion.intValue() >= 10) {
			typeInfo = new BaseTypeInfo();
			typeInfo.typeName = "BINARY_FLOAT";
			typeInfo.dataType = new Short((short) 7);
			typeInfo.maxPrecision = maxfloat;
			typeInfo.literalPrefix = null;
			typeInfo.literalSuffix = null;
			typeInfo.createParams = null;
			typeInfo.nullable = nullableCode;
			typeInfo.caseSensitive = Boolean.FALSE;
			typeInfo.searchable = predBasic;
			typeInfo.unsignedAttribute = Boolean.FALSE;
			typeInfo.fixedPrecScale = Boolean.FALSE;
			typeInfo.autoIncrement = Boolean.FALSE;
			typeInfo.localTypeName = typeInfo.typeName;
			typeInfo.minimumScale = null;
			typeInfo.maximumScale = null;
			typeInfo.numPrecRadix = OracleNoRadix;
			typeInfos.add(typeInfo);
			typeInfo = new BaseTypeInfo();
			typeInfo.typeName = "BINARY_DOUBLE";
			typeInfo.dataType = new Short((short) 8);
			typeInfo.maxPrecision = maxdouble;
			typeInfo.literalPrefix = null;
			typeInfo.literalSuffix = null;
			typeInfo.createParams = null;
			typeInfo.nullable = nullableCode;
			typeInfo.caseSensitive = Boolean.FALSE;
			typeInfo.searchable = predBasic;
			typeInfo.unsignedAttribute = Boolean.FALSE;
			typeInfo.fixedPrecScale = Boolean.FALSE;
			typeInfo.autoIncrement = Boolean.FALSE;
			typeInfo.localTypeName = typeInfo.typeName;
			typeInfo.minimumScale = null;
			typeInfo.maximumScale = null;
			typeInfo.numPrecRadix = OracleNoRadix;
			typeInfos.add(typeInfo);
		}
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "VARCHAR2";
		typeInfo.dataType = new Short((short) 12);
		typeInfo.maxPrecision = maxvarchar;
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = "max length";
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predChar;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();

		typeInfo.typeName = "NVARCHAR2";

		if (this.oic.connection.getUseJDBC3Types())
			typeInfo.dataType = new Short((short) 12);
		else
			typeInfo.dataType = new Short((short) -9);

		typeInfo.maxPrecision = maxvarchar;
		typeInfo.literalPrefix = "N'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = "max length";

		typeInfo.nullable = nullableCode;

		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predChar;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		// UROWID reports data type 12, like VARCHAR2, but is marked not searchable.
		typeInfo.typeName = "UROWID";
		typeInfo.dataType = new Short((short) 12);
		typeInfo.maxPrecision = maxurowid;
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = "max length";
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		// DATE is reported with code 93 and the JDBC timestamp escape {ts '...'}, matching the
		// DATE-to-93 mapping the column queries use, with a scale fixed at 0.
		typeInfo.typeName = "DATE";
		typeInfo.dataType = new Short((short) 93);
		typeInfo.maxPrecision = maxdate;
		typeInfo.literalPrefix = "{ts '";
		typeInfo.literalSuffix = "'}";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predBasic;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = minscale;
		typeInfo.maximumScale = maxscale;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		// The three TIMESTAMP types need major version 9 or later. All of them report 93 and allow
		// a fractional seconds scale from 0 to 9.
		if (this.databaseMajorVersion.intValue() >= 9) {
			typeInfo = new BaseTypeInfo();
			typeInfo.typeName = "TIMESTAMP";
			typeInfo.dataType = new Short((short) 93);
			typeInfo.maxPrecision = maxdate;
			typeInfo.literalPrefix = "{ts '";
			typeInfo.literalSuffix = "'}";
			typeInfo.createParams = "fractional_seconds_precision";
			typeInfo.nullable = nullableCode;
			typeInfo.caseSensitive = Boolean.FALSE;
			typeInfo.searchable = predBasic;
			typeInfo.unsignedAttribute = null;
			typeInfo.fixedPrecScale = Boolean.FALSE;
			typeInfo.autoIncrement = null;
			typeInfo.localTypeName = typeInfo.typeName;
			typeInfo.minimumScale = minscale;
			typeInfo.maximumScale = new Short((short) 9);
			typeInfo.numPrecRadix = null;
			typeInfos.add(typeInfo);
			typeInfo = new BaseTypeInfo();
			typeInfo.typeName = "TIMESTAMP WITH TIME ZONE";
			typeInfo.dataType = new Short((short) 93);
			typeInfo.maxPrecision = maxdate;
			typeInfo.literalPrefix = "{ts '";
			typeInfo.literalSuffix = "'}";
			typeInfo.createParams = "fractional_seconds_precision";
			typeInfo.nullable = nullableCode;
			typeInfo.caseSensitive = Boolean.FALSE;
			typeInfo.searchable = predBasic;
			typeInfo.unsignedAttribute = null;
			typeInfo.fixedPrecScale = Boolean.FALSE;
			typeInfo.autoIncrement = null;
			typeInfo.localTypeName = typeInfo.typeName;
			typeInfo.minimumScale = minscale;
			typeInfo.maximumScale = new Short((short) 9);
			typeInfo.numPrecRadix = null;
			typeInfos.add(typeInfo);
			typeInfo = new BaseTypeInfo();
			typeInfo.typeName = "TIMESTAMP WITH LOCAL TIME ZONE";
			typeInfo.dataType = new Short((short) 93);
			typeInfo.maxPrecision = maxdate;
			typeInfo.literalPrefix = "{ts '";
			typeInfo.literalSuffix = "'}";
			typeInfo.createParams = "fractional_seconds_precision";
			typeInfo.nullable = nullableCode;
			typeInfo.caseSensitive = Boolean.FALSE;
			typeInfo.searchable = predBasic;
			typeInfo.unsignedAttribute = null;
			typeInfo.fixedPrecScale = Boolean.FALSE;
			typeInfo.autoIncrement = null;
			typeInfo.localTypeName = typeInfo.typeName;
			typeInfo.minimumScale = minscale;
			typeInfo.maximumScale = new Short((short) 9);
			typeInfo.numPrecRadix = null;
			typeInfos.add(typeInfo);
		}
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "BLOB";
		typeInfo.dataType = new Short((short) 2004);
		typeInfo.maxPrecision = new Integer(0x7fffffff);
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "BFILE";
		typeInfo.dataType = new Short((short) 2004);
		typeInfo.maxPrecision = new Integer(0x7fffffff);
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.FALSE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		typeInfo = new BaseTypeInfo();
		typeInfo.typeName = "CLOB";
		typeInfo.dataType = new Short((short) 2005);
		typeInfo.maxPrecision = new Integer(0x7fffffff);
		typeInfo.literalPrefix = "'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		// XMLTYPE needs a major version above 9, or major 9 with minor 2 or more. A version value
		// of 901000000, major 9 and minor 1, therefore leaves it out. Its literals are wrapped as
		// xmltype('...').
		if (this.databaseMajorVersion.intValue() > 9 || this.databaseMajorVersion.intValue() == 9 && this.databaseMinorVersion.intValue() >= 2) {
			typeInfo = new BaseTypeInfo();
			typeInfo.typeName = "XMLTYPE";

			if (this.oic.connection.getUseJDBC3Types())
				typeInfo.dataType = new Short((short) 2005);
			else
				typeInfo.dataType = new Short((short) 2009);

			typeInfo.maxPrecision = maxxmltype;
			typeInfo.literalPrefix = "xmltype('";
			typeInfo.literalSuffix = "')";
			typeInfo.createParams = null;
			typeInfo.nullable = nullableCode;
			typeInfo.caseSensitive = Boolean.TRUE;
			typeInfo.searchable = predNone;
			typeInfo.unsignedAttribute = null;
			typeInfo.fixedPrecScale = Boolean.FALSE;
			typeInfo.autoIncrement = null;
			typeInfo.localTypeName = typeInfo.typeName;
			typeInfo.minimumScale = null;
			typeInfo.maximumScale = null;
			typeInfo.numPrecRadix = null;
			typeInfos.add(typeInfo);
		}
		typeInfo = new BaseTypeInfo();

		typeInfo.typeName = "NCLOB";

		if (this.oic.connection.getUseJDBC3Types())
			typeInfo.dataType = new Short((short) 2005);
		else
			typeInfo.dataType = new Short((short) 2011);

		typeInfo.maxPrecision = maxnclob;
		typeInfo.literalPrefix = "N'";
		typeInfo.literalSuffix = "'";
		typeInfo.createParams = null;
		typeInfo.nullable = nullableCode;
		typeInfo.caseSensitive = Boolean.TRUE;
		typeInfo.searchable = predNone;
		typeInfo.unsignedAttribute = null;
		typeInfo.fixedPrecScale = Boolean.FALSE;
		typeInfo.autoIncrement = null;
		typeInfo.localTypeName = typeInfo.typeName;
		typeInfo.minimumScale = null;
		typeInfo.maximumScale = null;
		typeInfo.numPrecRadix = null;
		typeInfos.add(typeInfo);
		return typeInfos;
	}

	/**
	 * Lists the type names in alphabetical order, the same order the table listing's ORDER BY
	 * TABLE_TYPE produces. The table listing also accepts SYSTEM as another name for SYSTEM TABLE.
	 */
	protected BaseTableTypes getTableTypes() {
		BaseTableTypes tableTypes = new BaseTableTypes();
		tableTypes.add("SYNONYM");
		tableTypes.add("SYSTEM TABLE");
		tableTypes.add("TABLE");
		tableTypes.add("VIEW");
		return tableTypes;
	}

	/**
	 * Uses the base class's connection rather than the oic field, and the cast requires that
	 * connection to be an OracleImplConnection.
	 */
	protected String getUserName() throws SQLException {
		return ((OracleImplConnection) super.getImplConnection()).getUser();
	}

	/**
	 * Any name other than the four listed, including a different spelling or case, gives an empty
	 * string. A null propertyName throws NullPointerException from the first equals call.
	 */
	protected String getClientInfoPropertiesDescription(String propertyName) throws SQLException {
		String description = "";

		if (propertyName.equals("AccountingInfo")) {
			description = "Stored local to driver";
		} else if (propertyName.equals("ApplicationName")) {
			description = "Stored in Client_Identifier session variable";
		} else if (propertyName.equals("ClientHostName")) {
			description = "Stored local to driver";
		} else if (propertyName.equals("ClientUser")) {
			description = "Stored local to driver";
		}

		return description;
	}
}
