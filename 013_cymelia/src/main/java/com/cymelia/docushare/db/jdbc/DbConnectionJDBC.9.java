package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.db.DbOrderedResultIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {
    private static DSLogger logger = null;

    private static JDBCPropertyBean b;

    private static Map classes = null;

    private static String providerName = "";

    private int threshold = -1;

    public DbResultIterator orphanObjects_HANDLE_ID(DSSelectSet selectList, DbMembership caller)
					throws DatabaseException {

		// The select list is normalized against all known classes before any query, since property
		// loading below depends on a non-null list.
		selectList = Utils.fixNullSelectList(selectList, (String[])null, getClasses());
		Map classes = getClasses();

		// result iterator we will end up returning...
		DbResultIterator listFinalists = new DbResultIterator();

		// what should an object's links be pointing at?
		StringBuffer containmentClause = new StringBuffer("linkType IN ( ");
		String[] clinks = containerLinks();
		for(int i=0; i<clinks.length; i++) {
			containmentClause.append(LinkIDMapper.fromLinkName(clinks[i]));

			if(i < (clinks.length-1))
				containmentClause.append(",");
			else
				containmentClause.append(" ) ");
		}

		// Each class is handled independently with its own statement. Properties are added to the
		// accumulating listFinalists inside the loop, so earlier classes' results pass through
		// addPropertiesToResult again on each later iteration.
		Iterator classIter = classes.keySet().iterator();
		while(classIter.hasNext()) {
			DbClass theClass = (DbClass)classes.get((String)classIter.next());

			// Skip the Object class.
			// Skip the Version pseudo-class.
			// Skip the Rendition pseudo-class.
			if(theClass.name.equals("Object")
						||
				theClass.originalName.equals("Version")
						||
				theClass.originalName.equals("Rendition")) {

				continue;
			}else if(theClass.containerLinkTypes == null
					 ||
				 theClass.containerLinkTypes.length == 0) {

				continue;
			}

			int classID = ClassIDMapper.fromClassName(theClass.name);

			// >> query #1
			// select the handles of all non-deleted objects of one class that
			// DO NOT point to a directly containing object.
			StringBuffer query = new StringBuffer("SELECT /* orphanObjects */ ");
			query.append(b.sqlHint("orphanObjects"));
			query.append(" DSObject_table.handle_class, DSObject_table.handle_index ");
			query.append("FROM DSObject_table ");
			query.append(" WHERE DSObject_table.handle_class = "+classID);
			query.append(" AND DSObject_table.Object_isDeleted = 0 ");
			// Root elements are never orphans; a NULL flag is treated as not a root element.
			query.append(" AND ( DSObject_table.Object_isRootElement <> 1"+
				" OR DSObject_table.Object_isRootElement IS NULL ) ");

			// A correlated subquery keeps only objects of this class that are the destination of
			// no containment link.
			query.append(" AND DSObject_table.handle_index NOT IN "+
				"( SELECT destination_index FROM Link_table WHERE ( "+
				containmentClause.toString()+
				" AND destination_class = DSObject_table.handle_class "+
				" AND DSObject_table.handle_class = "+classID+" ) )");

			if(logger.isDebugEnabled()) logger.debug("Here's the #1 orphan query: ");
			if(logger.isDebugEnabled()) logger.debug(query.toString());

			Statement statement = getStatement();
			ResultSet resultSet = null;
			DbResultIterator firstRows = new DbResultIterator();
			try {
				try {
					// go get the live ones without parents...
					resultSet = retryableExecuteQuery(statement, query.toString());
					// Query #1 results are plain handles; readable properties are loaded
					// afterwards, and unreadable objects are left out instead of causing an
					// exception.
					ArrayList list1Handles = new ArrayList();
					while(resultSet.next()) {
						int handle_class = resultSet.getInt("handle_class");
						int handle_index = resultSet.getInt("handle_index");

						DSHandle handle = new DSHandle(
							ClassIDMapper.toClassName(handle_class), handle_index);
						list1Handles.add(handle);
					}

					resultSet.close();
					resultSet = null;

					// Get each object's property list for the
					// live objects with no parent
					firstRows = loadPropertiesReadableObjects(
						(DSHandle[])list1Handles.toArray(
							new DSHandle[list1Handles.size()]),
						selectList, caller);


					listFinalists.add(firstRows);

				} catch(SQLException e) {
					logger.error(
						"DbConnection.orphanObjects: caught exception "
						+e.getClass().getName()
						+" with message: "
						+e.getMessage());
					throw new DatabaseException(
						1501, "orphanObjects query 1", e);

				} catch(DSException dsException) {
					logger.error("DbConnection.orphanObjects: caught exception "+
						dsException.getClass().getName()+" with message: "+
						dsException.getMessage());
					throw new DatabaseException(
						dsException.errorCode, "orphanObjects getting props",
						dsException);
				}

				// >> query #2
				// select the handles of all non-deleted objects of one class that
				// DO point to an already-deleted containing object.

				query = new StringBuffer(
					"SELECT /* orphanObjects2 */ "+b.sqlHint("orphanObjects2")+" ");

				query.append("DSObject_table.handle_class, DSObject_table.handle_index ");
				query.append(" FROM Link_table, DSObject_table, DSObject_table DSObj2 WHERE ");

				query.append(" DSObject_table.handle_class = "+classID);
				query.append(" AND DSObject_table.handle_index = Link_table.destination_index "+
					"AND DSObject_table.handle_class = Link_table.destination_class "+
					"AND DSObject_table.Object_isDeleted = 0 ");

				query.append(" AND "+containmentClause.toString());

				query.append(" AND DSObj2.handle_index = Link_table.source_index "+
					"AND DSObj2.handle_class = Link_table.source_class ");

				query.append(" AND DSObj2.Object_isDeleted = 1 ");

				if(logger.isDebugEnabled()) logger.debug("Here's the #2 orphan query: ");
				if(logger.isDebugEnabled()) logger.debug(query.toString());

				DSHandle[] handles;

				// A set, because one object may have several containment links to deleted sources
				// and would otherwise appear more than once.
				HashSet list2map = new HashSet();
				try {
					resultSet = retryableExecuteQuery(statement, query.toString());

					while(resultSet.next()) {
						int handle_class = resultSet.getInt("handle_class");
						int handle_index = resultSet.getInt("handle_index");

						DSHandle handle = new DSHandle(
							ClassIDMapper.toClassName(handle_class), handle_index);
						list2map.add(handle);
					}
					resultSet.close();
					resultSet = null;

				} catch(SQLException e) {
					logger.error(
						"DbConnection.orphanObjects - find deleted parents: caught exception "+
						e.getClass().getName()+" with message: "+
						e.getMessage());
					throw new DatabaseException(1501, "orphanObjects #2", e);
				}

				handles = (DSHandle[])list2map.toArray(new DSHandle[list2map.size()]);
				DbResultIterator parentLinks = null;
				try {
					// Looks for containment links from sources that are still live. Any handle
					// that turns up as a linked-from result still has a live parent and is removed
					// below.
					parentLinks = getNextLinkSources(handles, containerLinks(),
						null, DSSelectSet.NO_PROPERTIES, 0, false, 0, statement, caller);

				} catch(DSException e) {
					logger.error(
						"DbConnection.orphanObjects - get UNdeleted parents: caught exception "+
						e.getClass().getName()+" with message: "+
						e.getMessage());
					throw new DatabaseException(e.errorCode, e);
				}

				// prune the list of handles down to objects with *no*
				// live parent.  Add to the finalists what comes back
				// from loadProperties.
				while(parentLinks.hasNext()) {
					DbResultItem item = parentLinks.next();
					DSHandle hasLiveParent = item.getLinkedFrom();
					list2map.remove(hasLiveParent);
				}

				try {
					DbResultIterator deletedRows =
						loadPropertiesReadableObjects(
							(DSHandle[])list2map.toArray(new DSHandle[list2map.size()]),
						selectList, caller);
					listFinalists.add(deletedRows);

				} catch(DSException e) {
					logger.error(
						"DbConnection.orphanObjects - getProps: caught exception "+
						e.getClass().getName()+" with message: "+
						e.getMessage());
					throw new DatabaseException(e.errorCode, e);
				}

				// Runs with the same statement before the finally block closes it.
				Utils.addPropertiesToResult(listFinalists, selectList,
					statement, caller.getPrincipalHandle(), getClasses(),
					b.getBulkLoadChunkSize());

			} finally {
				// The result set is only non-null here when a query or read failed midway; close
				// errors are ignored so the statement close still runs.
				try { if(resultSet != null) resultSet.close(); }
				catch(SQLException sqle) { /* ignore */ }
				closeStatement(statement);
			}
		}
		return listFinalists;
	}

	/**
	 * Returns the orphaned objects among objects of the desired class.
	 * Not implemented yet; always throws a DatabaseException.
	 *
	 * @param classname the classname to search for orphans
	 * @param linkTypes the link types that decide whether an object is an orphan
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 */
	public DbResultIterator orphanObjects(String classname,
				String[] linkTypes, DSSelectSet selectList, DbMembership
				caller) throws DatabaseException {
		throw new DatabaseException(1,
			"coming soon...");
	}

	/**
	 * Same as orphanObjects, but only returns a count.
	 *
	 * @param caller the caller on behalf of whom this thread is operating
	 */
	public int getOrphanObjectCount(DbMembership caller) throws
			DatabaseException, DSException {
		// Counting loads every orphan with no properties; the cost grows with the number of
		// orphans.
		DbResultIterator results = orphanObjects(DSSelectSet.NO_PROPERTIES, caller);
		return results.size();
	}

	/**
	 * Same as orphanObjects, but only returns a count.
	 * Not implemented yet; always throws a DatabaseException.
	 *
	 * @param classname the classname to search for orphans
	 * @param linkTypes the link types that decide whether an object is an orphan
	 * @param caller the caller on behalf of whom this thread is operating
	 */
	public int getOrphanObjectCount(String classname, String[]
				linkTypes, DbMembership caller) throws
				DatabaseException {
		throw new DatabaseException(1,
			"coming soon...");
	}

	/**
	 * Loads the properties of a single object.  Returns null for a
	 * null handle.
	 *
	 * @param handle the object to load
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 * @return the DbResultItem of the object
	 */

	public DbResultItem loadProperties(DSHandle handle,
			DSSelectSet selectList, DbMembership caller)
				throws DatabaseException, DSException, DSAuthorizationException {

		// A null handle returns null without a query. Otherwise next() takes the single item; a
		// missing or unreadable object throws inside the load instead.
		if(handle == null) return null;

		return loadProperties(new DSHandle[] { handle }, selectList,
			caller, true, 0).next();
	}

	/**
	 * Loads the properties of the given undeleted objects.  Throws an
	 * exception when an expected object is missing or can't be read.
	 * server-side only.
	 *
	 * @param handles a list of DSHandles
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 * @return a list of DbResultItems
	 */

	public DbResultIterator loadProperties(DSHandle[] handles,
			DSSelectSet selectList, DbMembership caller)
				throws DatabaseException, DSException, DSAuthorizationException {

		return loadProperties(handles, selectList, caller, true, 0);
	}

	/**
	 * Loads the properties of the given undeleted objects, returning
	 * just the ones the caller can read instead of throwing for the
	 * others. server-side only.
	 *
	 * @param handles a list of DSHandles
	 * @param selectList the set of property names to select for the result.
	 * @param caller the caller on behalf of whom this thread is operating
	 * @return a list of DbResultItems
	 */

	public DbResultIterator loadPropertiesReadableObjects(DSHandle[] handles,
		DSSelectSet selectList, DbMembership caller)
		throws DatabaseException, DSException, DSAuthorizationException {

		// The same loader with ACL failures filtered out instead of thrown. Both public variants
		// pass deleted=0, so only undeleted objects are returned.
		return loadProperties(handles, selectList, caller, false, 0);
	}

	/**
	 * Returns the properties for all objects in handles that are either
	 * undeleted (if deleted == 0) or deleted (if deleted == 1).  A -1
	 * deleted value selects both.  The objects are loaded in chunks of
	 * the bulk load chunk size.
	 *
	 * @param handles a list of objects for which user wants to load the
	 *        selected properties
	 * @param selectList a list of defined properties to load.
	 * @param caller the principal who is loading the properties
	 * @param wantExceptionOnACLFailure set this to false if you want load to
	 *        just return nothing to caller
	 * @return a list of DbResultItems
	 */
	private DbResultIterator loadProperties(DSHandle[] handles,
			DSSelectSet selectList, DbMembership caller,
			boolean wantExceptionOnACLFailure, int deleted)
				throws DatabaseException, DSException, DSAuthorizationException {

		// Null or empty input returns an empty iterator without opening a statement.
		if(handles == null
			||
			handles.length == 0) {

			return new DbResultIterator();
		}

		selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);

		DbResultIterator results = new DbResultIterator();
		Statement statement = null;
		try {
			statement = getStatement();

			// Walks the handles in steps of the bulk load chunk size; the inner loop stops at the
			// array end, so the last chunk may be short. With 250 handles and a chunk size of 100,
			// the chunks hold 100, 100 and 50 handles.
			for(int i=0; i < handles.length; i = i + b.getBulkLoadChunkSize()) {
				ArrayList objects = new ArrayList(b.getBulkLoadChunkSize());
				for(int j=i; j < i + b.getBulkLoadChunkSize() && j != handles.length; j++) {
					objects.add(handles[j]);
				}
				loadPropertiesNextChunk(objects, selectList, caller,
					wantExceptionOnACLFailure, deleted, statement, results);
			}

			// Extra properties are added once, after all chunks are in results, using the same
			// statement.
			Utils.addPropertiesToResult(results, selectList,
				statement, caller.getPrincipalHandle(), getClasses(),
				b.getBulkLoadChunkSize());

		}finally {
			closeStatement(statement);
		}

		return results;
	}

	private void loadPropertiesNextChunk(ArrayList handleArrayList,
				DSSelectSet selectList, DbMembership caller,
				boolean wantExceptionOnACLFailure, int deleted,
				Statement statement, DbResultIterator results)
				throws DatabaseException, DSException, DSAuthorizationException {

		if(handleArrayList == null
			||
			handleArrayList.size() == 0) {

			return;
		}

		// drop duplicate handles
		HashSet handleSet = new HashSet();
		for(int i=0; i < handleArrayList.size(); i++) {
			handleSet.add(handleArrayList.get(i));
		}

		DSHandle[] handles = (DSHandle[])handleSet.toArray(
			new DSHandle[handleSet.size()]);

		StringBuffer query = new StringBuffer();
		query.append("SELECT /* loadPropertiesNextChunk */ ");
		query.append(b.sqlHint("loadPropertiesNextChunk")+" ");
		query.append(Utils.generateSelect(selectList, getClasses(), true));

		// The ACL table is joined on the from-list when the caller
		// is not a content admin.
		if(caller != null && !caller.isContentAdmin()) {
			query.append(" FROM  DSObject_table, ACL_table ");
			query.append(" WHERE DSObject_table.handle_index = "
				+"ACL_table.handle_index AND "
				+"DSObject_table.handle_class = "
				+"ACL_table.handle_class AND (");
		}else {
			query.append(" FROM  DSObject_table ");
			query.append(" WHERE ( ");
		}

		// The handle list part is an OR list of handles where
		// the parts of each handle are ANDed.
		Utils.appendHandleList(query, handles,
			"DSObject_table.handle_class", "DSObject_table.handle_index");

		// ACL check for non content admins
		if(!caller.isContentAdmin()) {
			// The mask value 4 is also used for the permission check in reportPossibleACLError.
			query.append(" ) AND ( "+Utils.appendMembership(
				caller, 4, true));
		}

		query.append(" )");

		// 1 = deleted only, 0 = undeleted only, -1 = don't care.
		if(deleted != -1) {
			query.append(" AND " +
				" DSObject_table.Object_isDeleted = "+deleted);
		}

		if(logger.isDebugEnabled())
			logger.debug(
				"Here's the loadPropertiesNextChunk query string: " +
				query.toString());

		// Execute and retrieve it...
		ResultSet resultSet = null;
		try {
			try {
				// Execute the statement
				resultSet = retryableExecuteQuery(statement, query.toString());

			} catch(Exception e) {
				logger.error("Got this exception doing the loadProperties query: "
					+e.getClass().getName()
					+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1501,
					"Error doing the loadProperties query", e);
			}

			try {
				Utils.retrieveResults(resultSet, selectList, results,
					getClasses(), providerName, 0, threshold);

				resultSet.close();
				resultSet = null;

			} catch(SQLException e) {
				logger.error(
					"DbConnection.loadProperties: caught exception "+
					e.getClass().getName()+" with message: "+
					e.getMessage()+", while retrieving from this query: "+
					query.toString());
				throw new DatabaseException(1502,
					"Error enumerating SQL result", e);
			}

			// check whether I got all the objects I wanted.  if I did
			// not, find out why.  This is the SLOW PATH

			// for now we require single handle calls...

			if(wantExceptionOnACLFailure
				&&
				 results.size() != handles.length
				 &&
				 handles.length == 1) {

				for(int i=0; i < handles.length; i++) {

					int decision =
						Utils.decideProblem(new DSHandle[] { handles[i] },
							0, -1, statement, getClasses(), false);

					// A decision of 2 from decideProblem becomes DatabaseException code 3 naming
					// the handle.
					if(decision == 2) {
						throw new DatabaseException(
							3, handles[i].toString());
					}
				}

				// throws the matching exception if this is a permission problem
				reportPossibleACLError(handles, caller,
					4);

				DatabaseException exception =
					new DatabaseException(
						1502, "Missing expected results");
				throw exception;
			}

		}finally {
			// Close the resultset...
			try { if(resultSet != null) resultSet.close(); }
			catch(SQLException sqle) { /* ignore */ }
		}
	}

	/**
	 * Loads properties with no ACL join and no deleted filter, on a statement the caller owns and
	 * must close.
	 */
	private DbResultIterator loadPropertiesInner(
		DSHandle[] handles, DSSelectSet selectList, Statement statement)
		throws DatabaseException, DSException, DSAuthorizationException {

		selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);

		StringBuffer query = new StringBuffer("SELECT /* loadPropertiesInner */ ");
		query.append(b.sqlHint("loadPropertiesInner")+" ");
		query.append(Utils.generateSelect(selectList, getClasses(), true));
		query.append(" FROM  DSObject_table WHERE ( ");

		// The handle list part is an OR list of handles where
		// the parts of each handle are ANDed.
		Utils.appendHandleList(query, handles,
			"DSObject_table.handle_class", "DSObject_table.handle_index");

		query.append(") ");

		if(logger.isDebugEnabled())
			logger.debug("Here is the loadProperties propload query: " + query.toString());

		DbResultIterator results = new DbResultIterator();

		// Execute and retrieve it...
		ResultSet resultSet = null;
		try {
			try {
				// Execute the statement
				resultSet = retryableExecuteQuery(statement, query.toString());

			} catch(Exception e) {
				logger.error("Got this exception doing the loadProperties query: "
					+e.getClass().getName()
					+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw new DatabaseException(1502,
					"Error doing the loadProperties query", e);
			}

			try {
				Utils.retrieveResults(resultSet, selectList,
					results, getClasses(), providerName, 0, threshold);

			} catch(SQLException e) {
				logger.error(
					"DbConnection.loadProperties: caught exception "+
					e.getClass().getName() + " with message: "+
					e.getMessage()+", while retrieving from this query: "+
					query.toString());
				throw new DatabaseException(1502,
					"Error enumerating SQL result", e);
			}

		}finally {
			// Close the resultset...
			try { if(resultSet != null) resultSet.close(); }
			catch(SQLException sqle) { /* ignore */ }
		}

		return results;
	}

	/**
	 * Always ends in an exception: authorization (code 5) for the first unreadable handle,
	 * DbNoSuchObjectException rethrown unchanged, or DSException 14 when every handle passes the
	 * check.
	 */
	private void reportPossibleACLError(DSHandle[] handles, DbMembership caller,
			int permissionMask) throws DSException, DSAuthorizationException,
			DatabaseException {

		// Assumes the missing results come from an ACL problem and
		// looks for the right exception to throw.

		if(logger.isDebugEnabled())
			logger.debug("reportPossibleACLError: Looking for these handles and got nothing.  ACL?:");

		for(int i = 0; i < handles.length; i++) {
			if(logger.isDebugEnabled()) logger.debug("  " + handles[i]);
		}

		for(int i = 0; i < handles.length; i++) {
			try {
				if(logger.isDebugEnabled()) logger.debug(
						"reportPossibleACLError: about to check permissions on "+handles[i]);

				if(checkPermissions(handles[i], caller, permissionMask)) {
					// readable; go on with the next handle

				} else {
					if(logger.isDebugEnabled()) logger.debug(
							"reportPossibleACLError: Darn.  Can't read it.  Sending access denied...");
					throw new DSAuthorizationException(5,
						"The caller who can't read is this: "+
						caller.getPrincipalHandle()+
						" and the handle she can't read is this: "+
						handles[i]);
				}

			}catch(DbNoSuchObjectException e) {
				// be careful not to throw an DSAuthorization exception for these cases
				if(logger.isDebugEnabled()) logger.debug(
						"The caller who can't read is this: "
						+caller.getPrincipalHandle()
						+" and the handle she can't read, because it doesn't exist, is this: "
						+handles[i]);
				throw e;
			}
		}

		// every handle passed the permission check, so report an invalid handle
		if(logger.isDebugEnabled()) logger.debug("reportPossibleACLError: fell thru. doing invalid handle");
		throw new DSException(14,
			"This object doesn't exist (and maybe more in the list): "
			+ handles[0]);
		}

	public DbOrderedResultIterator loadPropertiesFiltered(ArrayList theseObjects, DSSelectSet
					selectList, DbMembership caller) throws DatabaseException, DSException,
					DSAuthorizationException {

		if(theseObjects == null
			||
				 theseObjects.size() == 0) {

			return new DbOrderedResultIterator();
		}

		// objects the caller can't read still get their basic properties
		DSSelectSet fullSelectList = Utils.fixNullSelectList(selectList, theseObjects, getClasses(),
				false);
		DSSelectSet filteredSelectList = makeBasicSelectSet(fullSelectList);

		DbOrderedResultIterator results = new DbOrderedResultIterator();

		// Chunks by the search result chunk size, not the bulk load size. Each chunk is loaded
		// fully first and loaded again with only basic properties when some objects are missing
		// from the full load.
		for(int i=0; i < theseObjects.size(); i = i + b.getSearchResultChunkSize()) {

			ArrayList objects = new ArrayList(b.getSearchResultChunkSize());
			for(int j=i; j < i + b.getSearchResultChunkSize() && j != theseObjects.size();
				j++) {
				objects.add(theseObjects.get(j));
			}

			// get only objects that the caller can read
			Map fullSet = loadPropertiesFilteredChunk(objects, fullSelectList, caller, true);

			// we don't have to go back twice if all the fullLoads have succeeded
			Map filteredSet = null;
			// A full set smaller than the chunk means the caller can't read some objects (or
			// duplicates collapsed). Only then is the second, basic-properties-only query run.
			if(fullSet.size() != objects.size()) {

				// get the basic properties of the objects, readable or not
				filteredSet = loadPropertiesFilteredChunk(objects, filteredSelectList, caller,
						false);

				// add null properties where caller can't read attributes
				Iterator iter = filteredSet.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry nextEntry = (Map.Entry)iter.next();
					DbResultItem nextItem = (DbResultItem)nextEntry.getValue();
					 Iterator selIter = fullSelectList.iterator();
					while(selIter.hasNext()) {
						String nextPropName = (String)selIter.next();
						String shortPropName;
						// A select name may be qualified as "Class.prop". The short name is the
						// part after the first dot, so "Document.title" gives "title".
						if(nextPropName.indexOf(".") == -1) {
							shortPropName = nextPropName;
						}else {
							shortPropName = nextPropName.substring(nextPropName.indexOf(".")+1);
						}

						// A property counts as present under either its full or its short name.
						// Only when both are absent is a null placeholder added under the short
						// name, so every selected property appears in the item.
						if(nextItem.getProperties().get(nextPropName) == null
							&&
							nextItem.getProperties().get(shortPropName) == null) {

							nextItem.getProperties().put(shortPropName, null);
						}
					}

					// set it as search only
					nextItem.setSearchOnly();
				}

			}else {
				// the caller can read every object in this chunk
				filteredSet = new HashMap();
			}

			// add results in the order of the given objects
			for(int j=0; j < objects.size(); j++) {
				DSHandle nextHandle = (DSHandle)objects.get(j);
				DbResultItem nextItem = (DbResultItem)fullSet.get(nextHandle);

				if(nextItem != null) {
					results.add(nextItem);

				}else {
					nextItem = (DbResultItem)filteredSet.get(nextHandle);
					if(nextItem != null)
						results.add(nextItem);
				}
			}
		}

		// Add properties to the results
		Statement statement = null;
		try {
			statement = getStatement();
			// Uses the caller's original selectList, not the normalized fullSelectList.
			Utils.addPropertiesToResult(results, selectList,
				statement, caller.getPrincipalHandle(), getClasses(),
				b.getBulkLoadChunkSize());

		}finally {
			closeStatement(statement);
		}

		return results;
	}

	private DSSelectSet makeBasicSelectSet(DSSelectSet selectList) throws
					DatabaseException, DSException {

		DSSelectSet returnThis = new DSSelectSet();

		// Goes through every known class. A property enters the basic set only if it is a basic
		// identifier and is selected by its short or full name, and it is always added by full
		// name.
		Iterator classIter = getClasses().keySet().iterator();
		while(classIter.hasNext()) {
			DbClass nextClass = (DbClass) classes.get((String)classIter.next());
			for(int i = 0; i < nextClass.propDescs.length; i++) {
				DSPropDesc desc = nextClass.propDescs[i];

				if(desc.isBasicIdentifier()
					&&
					 (selectList.contains(desc.getName())
					  ||
					 selectList.contains(desc.getFullName()))) {

					returnThis.add(desc.getFullName());
				}
			}
		}

		return returnThis;
	}
}
