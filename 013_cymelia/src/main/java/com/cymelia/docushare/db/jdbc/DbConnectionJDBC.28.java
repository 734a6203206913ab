package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import oracle.sql.CLOB;

/**
 * JDBC-backed DbConnection that wraps one Connection and caches its PreparedStatements for reuse.
 * The logger, provider name and property bean are static, so they are shared by every instance.
 */
public class DbConnectionJDBC implements DbConnection {

	private static JDBCPropertyBean b;

	private static DSLogger logger = null;

	private static String providerName = "";

	private Connection c;

	/**
	 * PreparedStatement for acquiring the owned content of a folder
	 */
	private PreparedStatement ownedContentPS = null;

	private String ownedContentPSQuery = null;

	/**
	 * PreparedStatement for acquiring the file count for a folder's owned
	 * content
	 */
	private PreparedStatement ownedContentFileCountPS = null;

	private String ownedContentFileCountPSQuery = null;

	/**
	 * PreparedStatement for getting the children file counts for a bunch of
	 * objects
	 */
	private PreparedStatement bulkOwnedContentFileCountPS = null;

	private String bulkOwnedContentFileCountPSQuery = null;

	/**
	 * PreparedStatement for getting the children byte counts for a bunch of
	 * objects
	 */
	private PreparedStatement bulkOwnedContentByteCountPS = null;

	private String bulkOwnedContentByteCountPSQuery = null;

	/**
	 * PreparedStatement for getting the children byte counts for a bunch of
	 * objects with SQLServer or MSDE
	 */
	private PreparedStatement bulkOwnedContentByteCountPS_SServer = null;

	private String bulkOwnedContentByteCountPS_SServerQuery = null;

	/**
	 * PreparedStatement for updating nextID rows
	 */
	private PreparedStatement updateNextID = null;

	private String updateNextIDQuery = null;

	/**
	 * PreparedStatement for getting nextID rows
	 */
	private PreparedStatement getNextID = null;

	private String getNextIDQuery = null;

	/**
	 * PreparedStatement for getting label languages
	 */
	private PreparedStatement getLabelLanguagesPS = null;

	private String getLabelLanguagesPSQuery = null;

	/**
	 * PreparedStatement for getting link source instances
	 */
	private PreparedStatement getLinkSourceInstancesPS = null;

	private String getLinkSourceInstancesPSQuery = null;

	/**
	 * PreparedStatement for getting link destination instances
	 */
	private PreparedStatement getLinkDestInstancesPS = null;

	private String getLinkDestInstancesPSQuery = null;

	/**
	 * A Map holding instances of PreparedStatements for updating the text
	 * fields in DSObject. Keys: field long names; Values: PreparedStatements
	 */
	private Map textPropUpdateMap = null;

	private boolean textPropUpdateMap_NeedsReset = true;

	/**
	 * The query most recently executed on this connection
	 */
	public String currentQuery = null;

	/**
	 * Execute the owned content query after setting up the PreparedStatement
	 */
	private ResultSet executeOwnedContentPS(DSHandle userHandle)
			throws SQLException, DatabaseException {

		// Statements are prepared on first use and cached in the field for the life of this
		// connection.
		if (ownedContentPS == null) {
			ownedContentPS = c.prepareStatement(ownedContentPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentPS: doing this handle: "
					+ userHandle);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentPS: executing this ps: "
					+ ownedContentPSQuery);
		}

		// Parameter 1 is the numeric class id that ClassIDMapper gives for the handle's class
		// name, and parameter 2 is the handle index. The query must use the same order.
		ownedContentPS.setInt(1, ClassIDMapper.fromClassName(userHandle
				.getClassName()));

		ownedContentPS.setLong(2, userHandle.getIndex());

		ResultSet results=retryableExecuteQuery(ownedContentPS,
				ownedContentPSQuery);

		return results;
	}

	/**
	 * Execute the owned content file count query after setting up the
	 * PreparedStatement
	 */
	private ResultSet executeOwnedContentFileCountPS(DSHandle userHandle)
			throws SQLException, DatabaseException {

		if (ownedContentFileCountPS == null) {
			ownedContentFileCountPS = c
					.prepareStatement(ownedContentFileCountPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentFileCountPS: doing this handle: "
					+ userHandle);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeOwnedContentFileCountPS: executing this ps: "
					+ ownedContentFileCountPSQuery);
		}

		// Binds the same class id and handle index pair as executeOwnedContentPS.
		ownedContentFileCountPS.setInt(1, ClassIDMapper.fromClassName(userHandle
				.getClassName()));

		ownedContentFileCountPS.setLong(2, userHandle.getIndex());

		return retryableExecuteQuery(ownedContentFileCountPS,
				ownedContentFileCountPSQuery);
	}

	/**
	 * Execute the bulk version of the owned content byte count query after
	 * setting up the PreparedStatement
	 */
	private ResultSet executeBulkOwnedContentByteCountPS() throws SQLException,
			DatabaseException {
		// SQLServer and MSDE use their own statement. Each statement is prepared lazily, the first
		// time its provider's branch is reached, and then kept for reuse on this connection.
		if (bulkOwnedContentByteCountPS == null
				&& !b.getProviderName().equals("SQLServer")
				&& !b.getProviderName().equals("MSDE")) {
			bulkOwnedContentByteCountPS = c
					.prepareStatement(bulkOwnedContentByteCountPSQuery);
		} else if ((b.getProviderName().equals("SQLServer") || b
				.getProviderName().equals("MSDE"))
				&& bulkOwnedContentByteCountPS_SServer == null) {
			bulkOwnedContentByteCountPS_SServer = c
					.prepareStatement(bulkOwnedContentByteCountPS_SServerQuery);

		}

		// Picks the statement by the same provider test as above, so the statement prepared there
		// is the one executed here.
		if (!b.getProviderName().equals("SQLServer")
				&& !b.getProviderName().equals("MSDE")) {
			if (logger.isDebugEnabled()) {
				logger.debug("executeBulkOwnedContentByteCountPS: going...");
			}

			if (logger.isDebugEnabled()) {
				logger.debug("executeBulkOwnedContentByteCountPS: executing this ps: "
						+ bulkOwnedContentByteCountPSQuery);
			}

			return retryableExecuteQuery(bulkOwnedContentByteCountPS,
					bulkOwnedContentByteCountPSQuery);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("executeBulkOwnedContentByteCountPS 1: going...");
			}

			if (logger.isDebugEnabled()) {
				logger
						.debug("executeBulkOwnedContentByteCountPS: executing this ps: "
								+ bulkOwnedContentByteCountPS_SServerQuery);
			}

			return retryableExecuteQuery(bulkOwnedContentByteCountPS_SServer,
					bulkOwnedContentByteCountPS_SServerQuery);
		}
	}

	/**
	 * Execute the bulk version of the owned content file count query after
	 * setting up the PreparedStatement
	 */
	private ResultSet executeBulkOwnedContentFileCountPS() throws SQLException,
			DatabaseException {
		if (bulkOwnedContentFileCountPS == null) {
			bulkOwnedContentFileCountPS = c
					.prepareStatement(bulkOwnedContentFileCountPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeBulkOwnedContentFileCountPS: going...");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeBulkOwnedContentFileCountPS: executing this ps: "
					+ bulkOwnedContentFileCountPSQuery);
		}

		return retryableExecuteQuery(bulkOwnedContentFileCountPS,
				bulkOwnedContentFileCountPSQuery);
	}

	/**
	 * Execute the nextID update for the given class name
	 */
	private int executeUpdateNextID(String className) throws SQLException {
		if (updateNextID == null) {
			updateNextID = c.prepareStatement(updateNextIDQuery);
		}

		// The class name is bound as text, with no ClassIDMapper lookup.
		updateNextID.setString(1, className);

		if (logger.isDebugEnabled()) {
			logger.debug("executeUpdateNextID: executing this ps: "
					+ updateNextIDQuery);
		}

		// This update does not go through the retry helpers, so one SQLException is passed
		// straight to the caller.
		currentQuery = updateNextIDQuery;
		// Returns the affected row count unchanged; the caller decides what a count of 0 means.
		int rowCount = updateNextID.executeUpdate();

		return rowCount;
	}

	/**
	 * Execute the nextID query for the given class name
	 */
	private ResultSet executeGetNextID(String className) throws SQLException {
		if (getNextID == null) {
			getNextID = c.prepareStatement(getNextIDQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeGetNextID: executing this ps: "
					+ getNextIDQuery);
		}

		getNextID.setString(1, className);
		return retryableExecuteQuery(getNextID, getNextIDQuery);
	}

	/**
	 * Execute the label languages query
	 */
	private ResultSet executeGetLabelLanguagesPS() throws SQLException {
		if (getLabelLanguagesPS == null) {
			getLabelLanguagesPS = c.prepareStatement(getLabelLanguagesPSQuery);
		}
		return retryableExecuteQuery(getLabelLanguagesPS,
				getLabelLanguagesPSQuery);
	}

	/**
	 * Execute the getLinkSourceInstances query
	 */
	private ResultSet executeGetLinkSourceInstancesPS(String linkType)
			throws SQLException, DatabaseException {
		if (getLinkSourceInstancesPS == null) {
			getLinkSourceInstancesPS = c
					.prepareStatement(getLinkSourceInstancesPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeGetLinkSourceInstancesPS: executing this ps: "
					+ getLinkSourceInstancesPSQuery);
		}

		// The link type name is turned into a numeric id by LinkIDMapper before it is bound.
		getLinkSourceInstancesPS.setInt(1, LinkIDMapper.fromLinkName(linkType));

		return retryableExecuteQuery(getLinkSourceInstancesPS,
				getLinkSourceInstancesPSQuery);
	}

	/**
	 * Execute the getLinkDestInstances query
	 */
	private ResultSet executeGetLinkDestInstancesPS(String linkType)
			throws SQLException, DatabaseException {
		if (getLinkDestInstancesPS == null) {
			getLinkDestInstancesPS = c
					.prepareStatement(getLinkDestInstancesPSQuery);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("executeGetLinkDestInstancesPS: executing this ps: "
					+ getLinkDestInstancesPSQuery);
		}

		getLinkDestInstancesPS.setInt(1, LinkIDMapper.fromLinkName(linkType));

		return retryableExecuteQuery(getLinkDestInstancesPS,
				getLinkDestInstancesPSQuery);
	}

	private int updateTextField(DSHandle handle, String fieldLongName,
			String textValue, Statement s) throws SQLException,
			DatabaseException {
		if (logger.isDebugEnabled()) {
			logger.debug("updateTextField: " + "doing the prepared statement"
					+ " for property " + fieldLongName + " on handle "
					+ handle);
		}
		// A null value writes nothing and reports 0 rows; an empty string still goes on to be
		// written.
		if (textValue == null) {
			return 0;
		}
		// Only the Oracle provider using oracle.jdbc.driver.OracleDriver takes this path; every
		// other setup uses the cached statements in textPropUpdateMap. The cast to oracle.sql.CLOB
		// below depends on that driver.
		if (providerName.equals("Oracle")
				&& b.getDriver().equals("oracle.jdbc.driver.OracleDriver")) {
			// with the Oracle driver the CLOB column is selected for update
			// and written through its character stream
			ResultSet rs = null;
			String query = null;
			query = "SELECT /*updateTextField*/ " + b.sqlHint("updateTextField")
					+ " " + Utils.getColumnMapping(fieldLongName)
					+ " FROM DSObject_table WHERE handle_class = "
					+ ClassIDMapper.fromClassName(handle.getClassName())
					+ " AND handle_index = " + handle.getIndex() + " FOR UPDATE";

			try {
				currentQuery = query;
				rs = s.executeQuery(query);
				if (rs.next()) {
					CLOB clob = (CLOB) rs
							.getClob(Utils.getColumnMapping(fieldLongName));
					Writer writer = null;
					try {
						writer = clob.getCharacterOutputStream();
						writer.write(textValue);
						writer.flush();
						writer.close();
					} catch (IOException e2) {
						throw new DatabaseException(1500,
                                e2);
					}
				}
				// Returns 1 even when no row matched the handle and nothing was written.
				return 1;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		}
		// default: not the Oracle driver case.
		PreparedStatement ps = (PreparedStatement) textPropUpdateMap
				.get(fieldLongName);
		if (ps == null) {
			throw new DatabaseException(1500,
                    "This text field missing from prepared "
                            + "statement list: " + fieldLongName);
		}
		// Marks the map's statements as used, so they need a reset before they are reused.
		textPropUpdateMap_NeedsReset = true;

		StringReader valueWriter = new StringReader(textValue);
		// The parameter order is text, class id, handle index, so the update statement in the map
		// must use its placeholders in that order.
		ps.setCharacterStream(1, valueWriter, textValue.length());
		ps.setInt(2, ClassIDMapper.fromClassName(handle.getClassName()));
		ps.setLong(3, handle.getIndex());
		// This stores the field name rather than SQL text, since the statement's query string is
		// not kept here.
		currentQuery = fieldLongName;
		return ps.executeUpdate();
	}

	/**
	 * Houses the guts of executing a query with retry. This should be called
	 * anytime a executeQuery is needed.
	 */
	private ResultSet retryableExecuteQuery(Statement s, String queryString)
			throws SQLException {
		// Up to 10 attempts in all, 500 ms apart, so a query that keeps failing blocks for about
		// 4.5 seconds before the last exception is rethrown.
		int tries = 10;
		currentQuery = queryString;
		while (true) {
			try {
				return s.executeQuery(queryString);
			} catch (SQLException e) {
				// Retries happen only when Utils.isMicrosoft() is true; on any other database the
				// first SQLException is logged and rethrown at once. The tries-reached-zero check
				// runs first, so the retry count in the debug line below counts down from 9.
				if (--tries == 0 || !Utils.isMicrosoft()) {
					logger.error("DbConnectionJDBC.retryableExecuteQuery: "
							+ "given up retrying on this statement: "
							+ queryString + " because of this exception: "
							+ e.getClass().getName()
							+ " with this message: " + e.getMessage());
					throw e;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: "
								+ "RETRYING!!!!!.  Retry #" + tries);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: got "
								+ "this exception: " + e.getClass().getName()
								+ " with this message: " + e.getMessage());
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: I "
								+ "was trying this query: " + queryString);
					}
					try {
						// An interrupt during the pause is swallowed and the interrupted status is
						// not restored, so the loop goes on to the next attempt.
						Thread.currentThread().sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	}

	/**
	 * Houses the guts of executing a query with retry. This should be called
	 * anytime a executeQuery is needed.
	 */
	private ResultSet retryableExecuteQuery(PreparedStatement ps,
			String theQuery) throws SQLException {
		// Same retry rule as the Statement overload: 10 attempts, 500 ms apart, and retries only
		// when Utils.isMicrosoft() is true. The parameters already bound on ps stay in place, so
		// every attempt runs with the same values.
		int tries = 10;
		currentQuery = theQuery;
		while (true) {
			try {
				return ps.executeQuery();
			} catch (SQLException e) {
				if (--tries == 0 || !Utils.isMicrosoft()) {
					logger.error("DbConnectionJDBC.retryableExecuteQuery: "
							+ "given up retrying on this statement: "
							+ "(prepared): " + theQuery + ", because of this "
							+ "exception: " + e.getClass().getName()
							+ " with this message: " + e.getMessage());
					throw e;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: "
								+ "PS RETRYING!!!!!.  Retry #" + tries);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: PS "
								+ "got this exception: " + e.getClass().getName()
								+ " with this message: " + e.getMessage());
					}
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableExecuteQuery: PS "
								+ "I was trying this query: " + theQuery);
					}
					try {
						Thread.currentThread().sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	}

	/**
	 * Adds the given statements to the batch and executes it.
	 */
	private int[] retryableExecuteBatch(Statement s, ArrayList batchStrings)
			throws SQLException {
		// Every string is added to the batch before anything executes. currentQuery then holds all
		// of them joined by newlines, so a failure can report the whole batch.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < batchStrings.size(); i++) {
			s.addBatch((String) batchStrings.get(i));
			buf.append((String) batchStrings.get(i));
			buf.append("\n");
		}
		currentQuery = buf.toString();
		try {
			// Unlike the query and update helpers, a failed batch is never retried, whatever the
			// database. The error is logged with each statement on its own line and then rethrown.
			return s.executeBatch();
		} catch (SQLException e) {
			logger.error("DbConnectionJDBC.retryableExecuteBatch: "
					+ "given up retrying on the following statements because "
					+ "of this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage() + ": ");
			for (int i = 0; i < batchStrings.size(); i++) {
				logger.error("   " + batchStrings.get(i));
			}
			throw e;
		}
	}

	private int[] retryableExecuteBatch(PreparedStatement ps)
			throws SQLException {

		// No retry here either, and currentQuery is left unchanged, so it still names whatever ran
		// before.
		try {
			return ps.executeBatch();
		} catch (SQLException e) {
			logger.error("DbConnectionJDBC.retryableExecuteBatch: "
					+ "given up retrying on the following statements because "
					+ "of this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Executes the batch, recording the given query as the current one
	 * 
	 * @param ps
	 *            The PreparedStatement to execute the batch on
	 * @param batchString
	 *            The actual query
	 */
	private int[] retryableExecuteBatch(PreparedStatement ps, String batchString)
			throws SQLException {

		try {
			currentQuery = batchString;
			return ps.executeBatch();
		} catch (SQLException e) {
			logger.error("DbConnectionJDBC.retryableExecuteBatch: "
					+ "given up retrying on the following statements because "
					+ "of this exception: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Houses the guts of executing an update with retry. This should be called
	 * anytime a execute update (i.e. insert, update, delete) is needed.
	 */
	private int retryableUpdate(Statement s, String sqlString)
			throws SQLException {
		// Same retry rule as retryableExecuteQuery. Each retry reissues the whole update string,
		// so a partly applied failure may be applied again.
		int tries = 10;
		while (true) {
			try {
				currentQuery = sqlString;
				return s.executeUpdate(sqlString);
			} catch (SQLException e) {
				if (--tries == 0 || !Utils.isMicrosoft()) {
					logger.error("DbConnectionJDBC.retryableUpdate: given up "
							+ "retrying on this statement: " + sqlString
							+ " because of this exception: "
							+ e.getClass().getName()
							+ " with this message: " + e.getMessage());
					throw e;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("DbConnection.retryableUpdate: "
								+ "RETRYING!!!!!.  Retry #" + tries);
					}
					try {
						Thread.currentThread().sleep(500);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
	}
}
