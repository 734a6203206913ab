package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

// --------------------------------------------
// JDBC-based implementation of
//   com.cymelia.docushare.db.DbConnection interface
public class DbConnectionJDBC implements DbConnection {

	// class and link name cache
	private static Map classes = null;
	private static Map links = null;

	// legal link source & destination lists
	private static Map legalLinkSources = new HashMap();
	private static Map legalLinkDests = new HashMap();

	private static String providerName = "";

	// The JDBCPropertyBean that holds the provider name, driver and SQL hints
	private static JDBCPropertyBean b;

	// Logging
	private static DSLogger logger = null;

	// The JDBC connection
	private Connection c;

	private ArrayList myStatements = null;

	private boolean checkingStatements = false;

	// The hash map of prepared statements
	private Map textPropUpdateMap = null;

	// Whether the text prepared statements must be rebuilt
	private boolean textPropUpdateMap_NeedsReset = true;

	public String currentQuery = null;

	//
	// adds and removes a list of content element infos

	private void addContentElementInfoNoPS(String key, DbContentElementInfo[] info) throws DatabaseException {

		// The key's integer part is the text after the first '-'. For example, "Rendition-42"
		// gives 42. A key with no '-' is parsed whole, and non-numeric text throws
		// NumberFormatException, which is not inside the try.
		int integerPart = Integer.parseInt(key.substring(key.indexOf('-') + 1));
		PreparedStatement s = null;
		try {

			s = getPreparedStatement("INSERT INTO CE_table VALUES( ?, ?, ?, ? )");

			StringBuffer buff = new StringBuffer();

			for (int i = 0; i < info.length; i++) {
				s.setInt(1, integerPart);
				s.setInt(2, info[i].getOrder());
				s.setString(3, info[i].getOriginalName());
				s.setString(4, info[i].getContentRepoHandle());
				StringBuffer sb = new StringBuffer("INSERT INTO CE_table VALUES( ?, ?, ?, ? ) [");
				sb.append(Integer.toString(integerPart));
				sb.append(", ");
				sb.append(Integer.toString(info[i].getOrder()));
				sb.append(", ");
				sb.append(info[i].getOriginalName());
				sb.append(", ");
				sb.append(info[i].getContentRepoHandle());
				sb.append("]");
				if (logger.isDebugEnabled()) {
					logger.debug(
							"adding this to the batch strings for addContentElementInfo: " + sb.toString());
				}
				buff.append(sb);
				buff.append("\n");
				s.addBatch();
			}
			// Holds every batched row as text, one per line, so the statement that failed can be
			// inspected after an error.
			currentQuery = buff.toString();
			s.executeBatch();
		} catch (Exception e2) {
			logger.error("Got this exception adding content elements: " + e2.getClass().getName()
					+ " with this message: " + e2.getMessage());
			e2.printStackTrace();
			throw new DatabaseException(1510,
					"unable to add content element info", e2);
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (SQLException xxx) {
			}
		}
	}

	public DbContentElementInfo[] getContentElementInfo(String key) throws DatabaseException {

		// Uses the same key parsing as addContentElementInfoNoPS. A parse failure is thrown before
		// the try, so it is not wrapped as a DatabaseException.
		int integerPart = Integer.parseInt(key.substring(key.indexOf('-') + 1));

		ResultSet rs = null;
		try {
			rs = executeGetContentElementInfoPS(integerPart);
			ArrayList v = new ArrayList();
			while (rs.next()) {
				String old_key =
						"Rendition-" + (new Integer(rs.getInt("ce_key"))).toString(); // unused
				int ce_order = rs.getInt("ce_order");
				String originalName = rs.getString("originalName");
				String contentRepoHandle = rs.getString("contentRepoHandle");
				v.add(new DbContentElementInfo(ce_order, originalName, contentRepoHandle));
			}
			return (DbContentElementInfo[]) v.toArray(new DbContentElementInfo[v.size()]);
		} catch (Exception e2) {
			logger.error("Got this exception getting content elements: " + e2.getClass().getName()
					+ " with this message: " + e2.getMessage());
			e2.printStackTrace();
			throw new DatabaseException(1500, "getContentElementInfo",
					e2);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
		}

	}

	public void removeContentElementInfo(String[] key) throws DatabaseException {
		Statement s = null;
		ArrayList batchStrings = new ArrayList(key.length);

		try {
			s = getStatement();

			for (int i = 0; i < key.length; i++) {
				// Unlike the add path, the text after '-' is not parsed as a number. It is escaped
				// and quoted into the SQL text, with one DELETE per key.
				String integerPart = key[i].substring(key[i].indexOf('-') + 1);
				StringBuffer batch = new StringBuffer("DELETE FROM CE_table WHERE ce_key ='");
				batch.append(Utils.escapePropValue(integerPart));
				batch.append("' ");
				batchStrings.add(batch.toString());
			}

			// All deletes for the given keys run together as a single batch.
			retryableExecuteBatch(s, batchStrings);
		} catch (Exception e) {
			logger.error("Got this exception removing content elements: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DatabaseException(1500,
					"unable to remove content element info", e);
		} finally {
			closeStatement(s);
		}
	}

	/**
	 * Creates a statement, retrying up to ten times.
	 */
	private Statement getStatement() throws DatabaseException {
		if (c == null) {
			throw new DatabaseException(1500,
					"CONNECTION IS NULL !!!!! AHHHHH!");
		}

		int tries = 10;
		// Counts down from ten, so the logged try number runs from 9 to 0. Only SQLException and
		// NullPointerException lead to another try; any other exception is rethrown at once as a
		// DatabaseException.
		while (tries-- > 0) {
			try {
				Statement s = null;
				// Both branches call the same createStatement(), so the provider and driver check
				// has no effect on the result.
				if ((b.getProviderName().equals("SQLServer") || b.getProviderName().equals("MSDE"))
						&& b.getDriver().equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")) {
					s = c.createStatement();
				} else {
					s = c.createStatement();
				}

				// When statement checking is on, every created statement is tracked so that
				// closeStatement can drop it and checkStatements can report any left open.
				if (checkingStatements) {
					myStatements.add(s);
				}

				return s;
			} catch (SQLException sqle) {
				logger.error("Got this SQL exception on try # " + tries + " creating the statement: "
						+ sqle.getClass().getName() + " with this message: " + sqle.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying again after sleep");
			} catch (NullPointerException npe) {
				logger.error("Got this NULL POINTER EXCEPTION on try # " + tries
						+ " creating the statement: " + npe.getClass().getName()
						+ " with this message: " + npe.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying NULL POINTER EXCEPTION again after sleep");
			} catch (Exception e) {
				logger.error("Got this exception creating the statement: " + e.getClass().getName()
						+ " with this message: " + e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1500,
						"Failed to create a statement", e);
			}
		}
		logger.error("Bailed after retries");
		throw new DatabaseException(1500,
				"REALLY, REALLY Failed to create a statement");
	}

	/**
	 * Prepares a statement, retrying up to ten times.
	 */
	private PreparedStatement getPreparedStatement(String s) throws DatabaseException {
		if (c == null) {
			throw new DatabaseException(1500,
					"CONNECTION IS NULL !!!!! AHHHHH!");
		}

		int tries = 10;
		while (tries-- > 0) {
			// Each try first decrements the counter, so at most ten prepares are attempted with a
			// 1 ms pause between them. SQL and null-pointer failures retry, while any other
			// exception fails at once without retrying.
			try {
				PreparedStatement ps = c.prepareStatement(s);
				return ps;
			} catch (SQLException sqle) {
				logger.error("Got this SQL exception on try # " + tries + " creating the statement: "
						+ sqle.getClass().getName() + " with this message: " + sqle.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying again after sleep");
			} catch (NullPointerException npe) {
				logger.error("Got this NULL POINTER EXCEPTION on try # " + tries
						+ " creating the statement: " + npe.getClass().getName()
						+ " with this message: " + npe.getMessage());
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
				logger.error("Trying NULL POINTER EXCEPTION again after sleep");
			} catch (Exception e) {
				logger.error("Got this exception creating the statement: " + e.getClass().getName()
						+ " with this message: " + e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1500,
						"Failed to create a statement", e);
			}
		}
		logger.error("Bailed after retries");
		throw new DatabaseException(1500,
				"REALLY, REALLY Failed to create a statement");
	}

	private void closeStatement(Statement s) {
		if (s == null) {
			return;
		}

		try {
			s.close();
		} catch (SQLException e) {
		}

		if (checkingStatements) {
			boolean foundIt = false;
			for (int i = 0; i < myStatements.size(); i++) {
				// Matches by identity rather than equals, so only the exact tracked instance is
				// removed.
				if (s == myStatements.get(i)) {
					foundIt = true;
					myStatements.remove(i);
					break;
				}
			}
			if (!foundIt) {
				logger.info("*** ?!? Closing Statement we never opened?");
			}
		}
	}

	private void checkStatements() {
		if (!checkingStatements) {
			return;
		}

		// At most one statement is expected to be open at a check point. If more are tracked,
		// every tracked statement is force-closed, and the list is cleared either way.
		if (myStatements.size() > 1) {
			logger.info("E*V*I*L   E*V*I*L   E*V*I*L   E*V*I*L   E*V*I*L   size = "
					+ myStatements.size());

			for (int i = 0; i < myStatements.size(); i++) {
				try {
					((Statement) myStatements.get(i)).close();
					logger.info("Closed " + i);
				} catch (Exception e) {
					logger.info("Couldn't close " + i);
				}
			}
		}

		myStatements.clear();
	}

	private String[] getLegalLinkSources(String linkType) throws DatabaseException {
		// load into the cache if missing
		if (!legalLinkSources.containsKey(linkType)) {
			loadLegalLinkSources(linkType);
		}

		return (String[]) legalLinkSources.get(linkType);
	}

	private String[] getLegalLinkDestinations(String linkType) throws DatabaseException {
		// load into the cache if missing
		if (!legalLinkDests.containsKey(linkType)) {
			loadLegalLinkDests(linkType);
		}

		return (String[]) legalLinkDests.get(linkType);
	}

	private String[] getAllLegalLinkDestinations(String[] linkTypes) throws DatabaseException {
		// Null or empty input gives an empty array, never null.
		if (linkTypes == null || linkTypes.length == 0) {
			return new String[0];
		}

		HashSet finalList = new HashSet();
		// The HashSet merges class names that appear for more than one link type, so the result
		// has no duplicates and no fixed order.
		for (int i = 0; i < linkTypes.length; i++) {
			String[] classNames = getLegalLinkDestinations(linkTypes[i]);
			if (classNames != null) {
				for (int j = 0; j < classNames.length; j++) {
					finalList.add(classNames[j]);
				}
			}
		}

		return (String[]) finalList.toArray(new String[finalList.size()]);
	}

	private void validatePrincipals(DSAclEntry[] aclEntries, Statement s)
			throws DatabaseException {
		ArrayList handles = new ArrayList(aclEntries.length);
		for (int i = 0; i < aclEntries.length; i++) {
			DSHandle h = aclEntries[i].principal;
			String classname = h.getClassName();
			// Every principal must be a class whose original name is User or Group. An unknown
			// class name also fails here with error 9.
			if (!isTypeOf(classname, "User") && !isTypeOf(classname, "Group")) {
				throw new DatabaseException(9, "Not a User or Group");
			}
			handles.add(h);
		}
		// A deleteState of 0 means only principals whose Object_isDeleted is 0 count as existing.
		validateHandlesInner((DSHandle[]) handles.toArray(new DSHandle[handles.size()]),
				new DSHandle[0], 0, s);
	}

	public void validateHandles(DSHandle[] handles, int deleteState) throws DatabaseException {
		Statement s = getStatement();
		try {
			validateHandlesInner(handles, new DSHandle[0], deleteState, s);
		} finally {
			closeStatement(s);
		}
	}

	private void validateHandlesInner(DSHandle[] handles, DSHandle[] handles2, int deleteState,
			Statement s) throws DatabaseException {
		HashSet handleSet = new HashSet(handles.length);
		for (int i = 0; i < handles.length; i++) {
			handleSet.add(handles[i]);
		}
		// A duplicate in the first array would make the count query return fewer rows than
		// handles.length, so duplicates are rejected up front with error 8.
		if (handles.length != handleSet.size()) {
			throw new DatabaseException(8, "Duplicate handle");
		}

		HashSet handleSet2 = new HashSet(handles2.length);
		for (int i = 0; i < handles2.length; i++) {
			// The second-array handles join the set used in the query, but the final count is
			// still compared only to handles.length.
			handleSet.add(handles2[i]);
			handleSet2.add(handles2[i]);
		}

		// With nothing to validate, no query is built. An empty OR list would otherwise produce
		// "WHERE ( )".
		if (handleSet.size() == 0 && handleSet2.size() == 0) {
			return;
		}

		if (handles2.length != handleSet2.size()) {
			throw new DatabaseException(8, "Duplicate handle 2");
		}

		// check all handles at once with a single count query
		StringBuffer buf = new StringBuffer(" SELECT /* validateHandlesInner */ "
				+ b.sqlHint("validateHandlesInner")
				+ " count(*) as totalCount FROM DSObject_table WHERE ");

		// -1 means the deleted state is not checked
		if (deleteState != -1) {
			buf.append(" Object_isDeleted = " + deleteState + " AND ");
		}
		buf.append(" ( ");
		// Only handles.length entries are appended starting at index 0. This is the same count the
		// result is later compared against.
		Utils.appendHandleList(buf, handleSet, 0, handles.length, "handle_class", "handle_index");
		buf.append(" ) ");

		int totalCount = 0;
		ResultSet rs = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Here's the validateHandles query: " + buf.toString());
			}
			rs = retryableExecuteQuery(s, buf.toString());

			if (rs.next()) {
				totalCount = rs.getInt("totalCount");
			}
		} catch (Exception e) {
			logger.error("Got this exception doing the validateHandles: " + e.getClass().getName()
					+ " with this message: " + e.getMessage());
			throw new DatabaseException(1500, "validateHandles", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException sqle) {
			}
		}

		// Any missing handle makes the count fall short. With deleteState set, a handle whose
		// deleted state differs also falls short. For example, 3 handles with 2 matching rows
		// raises error 14.
		if (totalCount != handles.length) {
			throw new DatabaseException(14,
					"A handle in an ACL or link parameter does not exist");
		}
	}

	private Map getClasses() throws DatabaseException {
		// The classes and links caches are static and are loaded lazily on first use, then shared
		// by all connections.
		if (classes == null) {
			loadClasses();
		}

		return classes;
	}

	public Map getLinks() throws DatabaseException {
		if (links == null) {
			loadLinkDescs();
		}

		return links;
	}

	// compares the original name of the named class
	private boolean isTypeOf(String className, String originalName) throws DatabaseException {
		DbClass dbclass = (DbClass) getClasses().get(className);

		// An unknown class name is treated as not matching, rather than as an error.
		if (dbclass == null) {
			return false;
		} else {
			return (dbclass.originalName.equals(originalName));
		}
	}

	// 
	// A few utility methods for dealing with PreparedStatements
	//

	/**
	 * initPreparedStatements() builds the text PreparedStatements if they need a reset.
	 */
	private void initPreparedStatements() throws SQLException, DatabaseException {
		if (textPropUpdateMap_NeedsReset) {
			initTextPreparedStatements();
		}
	}

	/**
	 * initTextPreparedStatements() prepares one UPDATE statement on the DSObject_table for each
	 * text property (type 11) of all classes.
	 */
	private void initTextPreparedStatements() throws SQLException, DatabaseException {
		textPropUpdateMap = new HashMap();
		// The reset flag is cleared before the statements are prepared. If a prepare throws, the
		// map stays partly filled and is not rebuilt on the next call.
		textPropUpdateMap_NeedsReset = false;

		// iterate over each DbClass and find all text properties
		Map allClasses = getClasses();
		for (Iterator iter = allClasses.values().iterator(); iter.hasNext();) {
			DbClass nextClass = (DbClass) iter.next();

			DSPropDesc[] propDescs = nextClass.propDescs;

			for (int i = 0; i < propDescs.length; i++) {
				// Only properties of type 11 get a statement. A full name shared by several
				// classes is prepared only once.
				if (propDescs[i].getType() == 11
						&& textPropUpdateMap.get(propDescs[i].getFullName()) == null) {
					String fullName = propDescs[i].getFullName();
					PreparedStatement ps = c.prepareStatement("UPDATE DSObject_table SET "
							+ Utils.getColumnMapping(fullName)
							+ " = ? WHERE handle_class = ? and handle_index = ?");
					textPropUpdateMap.put(fullName, ps);
				}
			}
		}
	}

	private void closeThisPreparedStatement(PreparedStatement s) {
		// Tries the close twice at most. Because tries is already decremented, tries > 1 is never
		// true inside the loop, so no sleep happens between the two attempts.
		int tries = 2;
		while (tries-- > 0) {
			try {
				s.close();
				return;
			} catch (SQLException sqle) {
				logger.error("Got this SQL exception on try # " + tries
						+ " in closeThisPreparedStatement: " + sqle.getClass().getName()
						+ " with this message: " + sqle.getMessage());
				if (tries > 1) {
					try {
						Thread.currentThread().sleep(1);
					} catch (InterruptedException ie) {
					}
					logger.error("Trying again after sleep");
				}
			} catch (NullPointerException npe) {
				logger.error("Got this NULL POINTER EXCEPTION on try # " + tries
						+ " in closeThisPreparedStatement: " + npe.getClass().getName()
						+ " with this message: " + npe.getMessage());
				if (tries > 1) {
					try {
						Thread.currentThread().sleep(1);
					} catch (InterruptedException ie) {
					}
					logger.error("Trying NULL POINTER EXCEPTION again after sleep");
				}
			}

		}
		// Reached only when both close attempts threw. The failure is logged but not raised, so
		// callers keep going.
		logger.error("Failed to close prepared statement, continuing anyway.");
	}

	/**
	 * closeTextPreparedStatements() closes every PreparedStatement in the text property update
	 * map.
	 */
	private void closeTextPreparedStatements() throws SQLException {
		// Closes the statements but leaves them in the map and does not set the reset flag.
		for (Iterator iter = textPropUpdateMap.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();

			if (logger.isDebugEnabled()) {
				logger.debug("Closing PreparedStatement for " + key);
			}

			closeThisPreparedStatement((PreparedStatement) textPropUpdateMap.get(key));

		}
	}
}
