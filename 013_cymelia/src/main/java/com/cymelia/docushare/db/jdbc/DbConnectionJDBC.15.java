package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {

    private static Map classes = null;
    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;
    private int threshold = -1;

    /**
     * Get results from a next link (depth one) query
     */
    private DbResultIterator getLinkDestinationsDepthOne(DSHandle thisObject,
							 String[] linkTypes,
							 DSSelectSet selectList,
							 DbMembership caller, Statement st)
	throws DatabaseException {
	ArrayList aList = new ArrayList();
	aList.add(thisObject);
	// Returns an empty iterator when this object cannot be the source of any requested link type,
	// so no SQL is built or run.
	if (Utils.getValidSourcesFor(aList, linkTypes, getClasses()).size() == 0) {
	    return new DbResultIterator();
	}

	// Only link types legal for this source are kept; if none remain, an empty " OR " list would
	// produce malformed SQL, hence the early return.
	linkTypes = Utils.filterLegalSourceLinks(linkTypes, aList, getClasses());
	if (linkTypes.length == 0) {
	    return new DbResultIterator();
	}

	StringBuffer query = new StringBuffer();
	query.append
	    (new StringBuffer().append("SELECT /* getLinkDestinationsDepthOne */ ").append
	     (b.sqlHint("getLinkDestinationsDepthOne")).append
	     (" DISTINCT Link_table.source_index, Link_table.source_class, Link_table.linkType, ").toString());
	query.append(Utils.generateSelect(selectList, getClasses(), true));

	// Content admins skip the ACL join; everyone else is restricted to rows matched by their
	// membership clause appended below.
	if (caller.isContentAdmin()) {
	    query.append("FROM DSObject_table, Link_table ");
	    query.append("WHERE     DSObject_table.handle_index = Link_table.destination_index ");
	    query.append("AND DSObject_table.handle_class = Link_table.destination_class ");
	    query.append("AND ( ");
	} else { // caller is not content admin and needs ACL res
	    query.append("FROM DSObject_table, Link_table, ACL_table ");
	    query.append("WHERE     DSObject_table.handle_index = Link_table.destination_index ");
	    query.append("AND DSObject_table.handle_class = Link_table.destination_class ");
	    query.append("AND DSObject_table.handle_index = ACL_table.handle_index ");
	    query.append("AND DSObject_table.handle_class = ACL_table.handle_class ");
	    query.append("AND ( ");
	}

	for (int i = 0; i < linkTypes.length; i++) {
	    if (i != 0) {
		query.append(" OR ");
	    }
	    query.append(" Link_table.linkType = '");
	    query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
	    query.append("' ");
	}

	query.append(" ) AND ( ");
	query.append(" Link_table.source_index = ");
	query.append(thisObject.getIndex());
	query.append(" AND Link_table.source_class = ");
	query.append(ClassIDMapper.fromClassName(thisObject.getClassName()));
	query.append(" )  ");

	if (!caller.isContentAdmin()) {
	    query.append(" AND ");
	    query.append(Utils.appendMembership(caller, 4, true));
	}

	// Deleted destinations are always excluded here, whatever the caller asks for.
	query.append(" AND DSObject_table.Object_isDeleted = 0");

	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuffer().append("Here's the getLinkDestinationsDepthOne query: ").
                         append("{{query}}:").append(query.toString()).toString());
	}

	ResultSet rs = null;
	try {
	    // run the query!
	    try {
		// If the query throws, the error is only logged and rs stays null, which is then handed to
		// retrieveResults.
		rs = retryableExecuteQuery(st, query.toString());
	    } catch (Exception e) {
		logger.error(new StringBuffer().append
                               ("Got this exception doing the getLinkDestinationsDepthOne query: ").append
                               (e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		e.printStackTrace();
	    }

	    DbResultIterator results = new DbResultIterator();
	    try {
		Utils.retrieveResults(rs, selectList, results, getClasses(),
				providerName, 0, threshold);
	    } catch (SQLException e) {
		logger.error(new StringBuffer().append
                               ("DbConnection.getLinkDestinationsDepthOne: caught exception ").append
                               (e.getClass().getName()).append(" with message: ").append(e.getMessage()).append
                               (", while retrieving from this query: ").append(query.toString()).toString());
		throw new DatabaseException
		    (1502, 
		     "Error enumerating SQL result",e);
	    }

	    // Properties are loaded in bulk after the link rows are read, in chunks of the configured
	    // bulk-load size.
	    Utils.addPropertiesToResult(results, selectList, st,
			       	caller.getPrincipalHandle(), getClasses(),
				b.getBulkLoadChunkSize());

	    return results;
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException sqle) {
	    }
	}

    }

    /**
     * Get results from a depth n link query
     */
    private DbResultIterator getNextLinkDestinations(DSHandle[] theseObjects,
							    String[] linkTypes,
							    DSSelectSet selectList,
							    int deleted,
							    boolean includeLinkType,
							    String[] restrictToTheseClasses,
							    int numberSoFar, Statement st, DbMembership caller)
	throws DatabaseException, DSAuthorizationException {

	long startTime = System.currentTimeMillis();

	if (theseObjects.length == 0) {
	    return new DbResultIterator();
	}

	DbResultIterator results = new DbResultIterator();
	// hand the objects on in chunks of the configured link chunk size
	for (int i = 0; i < theseObjects.length; i += b.getLinkChunkSize()) {
	    ArrayList objects = new ArrayList(b.getLinkChunkSize());
	    // The j != length test stops the last, shorter chunk at the end of the array.
	    for (int j = i; ((j < i + b.getLinkChunkSize()) && (j != theseObjects.length)); j++) {
		objects.add(theseObjects[j]);
	    }
	    // numberSoFar plus the results gathered so far is passed on, so the property threshold
	    // applies to the whole traversal rather than restarting with each chunk.
	    getNextLinkDestinationsChunks(results, objects, linkTypes, selectList, deleted, includeLinkType, restrictToTheseClasses, (numberSoFar + results.size()), st, caller);
	}
	return results;

    }

    /**
     * Process a chunk of a next link query
     */
    private void getNextLinkDestinationsChunks(DbResultIterator results, ArrayList theseObjects,
							    String[] linkTypes,
							    DSSelectSet selectList,
							    int deleted,
							    boolean includeLinkType,
							    String[] restrictToTheseClasses,
							    int numberSoFar, Statement st, DbMembership caller)

	throws DatabaseException, DSAuthorizationException {

	long startTime = System.currentTimeMillis();

	// With no caller and no selected properties, neither ACL filtering nor property fetching is
	// needed, so a single join query stands in for the three-pass path below.
	if (caller == null && selectList.size() == 0) {
	    getNextLinkDestinationJOIN(results, theseObjects, linkTypes, deleted, includeLinkType, restrictToTheseClasses, numberSoFar, st);
	    return;
	}
	// Sources that cannot hold any of the link types are removed first, so the query lists only
	// handles that can match.
	theseObjects = Utils.getValidSourcesFor(theseObjects, linkTypes, getClasses());
	if (theseObjects.size() == 0) {
	    return;
	}

	linkTypes = Utils.filterLegalSourceLinks(linkTypes, theseObjects, getClasses());
	if (linkTypes.length == 0) {
	    return;
	}

	// the first query only reads the links; properties are fetched afterwards

	StringBuffer query = new StringBuffer();
	query.append(new StringBuffer().append("SELECT /* getNextLinkDestinationsChunks1 */ ").append
	    (b.sqlHint("getNextLinkDestinationsChunks1")).append
	    (" destination_index, destination_class, source_index, source_class, linkType FROM Link_table WHERE ( ").toString());

	ArrayList doTheseHandles = new ArrayList();
	DSHandle nextHandle;
	for (int i=0; i < theseObjects.size(); i++) {
	    nextHandle = (DSHandle) theseObjects.get(i);
	    // This second filter is checked per handle against the already narrowed link types;
	    // handles that fail it are left out of the source list.
	    if (Utils.isValidSourceFor(nextHandle, linkTypes, classes)) {
		doTheseHandles.add(nextHandle);
	    }
	}
	int handleCount =
	    Utils.appendHandleList(query, doTheseHandles, 0,
                                   doTheseHandles.size(),
                                   "Link_table.source_class",
                                   "Link_table.source_index");

	// if there aren't any objects to work with, we are done
	if (handleCount == 0) {
	    return;
	}

	query.append(" ) ");

	// add linkTypes
	if (linkTypes != null && linkTypes.length > 0) {
	    query.append(" AND ( ");
	    for (int i = 0; i < linkTypes.length; i++) {
		if (i != 0) query.append(" OR ");
		query.append(" Link_table.linkType = '");
		query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
		query.append("' ");
	    }
	    query.append(" ) ");
	}

	// add restrictToTheseClasses
	if (restrictToTheseClasses != null && restrictToTheseClasses.length > 0) {
	    query.append(" AND ( ");
	    for (int i = 0; i < restrictToTheseClasses.length; i++) {
		query.append(" Link_table.destination_class = ");
		query.append(ClassIDMapper.fromClassName(restrictToTheseClasses[i]));
		// append an OR as long as we haven't hit the end
		if (i != restrictToTheseClasses.length - 1) {
		    query.append(" OR ");
		}
	    }
	    query.append(" ) ");
	}

	// just query off link_table

	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuffer().append("getNextLinkDestinationsChunks: here's the first query: ").append(query.toString()).toString());
	}


	ResultSet rs = null;
	ArrayList firstPassResults = new ArrayList();
	try {
	// run the query!
	try {
	    rs = retryableExecuteQuery(st, query.toString());
	} catch (Exception e) {
	    logger.error(new StringBuffer().append("Got this exception doing the #1 getNextLinkDestinationsChunks query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
	    e.printStackTrace();
	    throw new DatabaseException(1502, "Error getting destinations",e);
	}

	// enumerate the results and save 'em
	try {
	    while (rs.next()) {
		int destination_index = rs.getInt("destination_index");
		int destination_class = rs.getInt("destination_class");
		DSHandle destinationHandle = new DSHandle(ClassIDMapper.toClassName(destination_class), destination_index);

		int source_index = rs.getInt("source_index");
		int source_class = rs.getInt("source_class");
		DSHandle sourceHandle = new DSHandle(ClassIDMapper.toClassName(source_class), source_index);

		String linkType = LinkIDMapper.toLinkName(rs.getInt("linkType"));
		// keep the link info; properties are filled in later
		firstPassResults.add(new DbResultItem(destinationHandle, new HashMap(),
			    0, sourceHandle, linkType, 4));
	    }
	    // close resultset
	    rs.close();
	    // Setting rs to null after closing keeps the finally block from closing it a second time.
	    rs = null;
	} catch (SQLException e) {

	    logger.error(new StringBuffer().append("DbConnection.getNextLinkDestinationsChunks: caught exception ").append(e.getClass().getName()).append(" with message: ").append(e.getMessage()).append(", while retrieving from this query: ").append(query.toString()).toString());
	    throw new DatabaseException
		(1502, 
		 "Internal error enumerating SQL result",e);
	}

	// No links found means there is nothing to ACL-check or fill in, so the later passes are
	// skipped.
	if (firstPassResults.size() == 0) {
	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuffer().append("DbC.getNextLinkDestinations step #1 took ").append(System.currentTimeMillis() - startTime).append(" to get no-thangs ").toString());
	    }
	    return;
	}

	if (logger.isDebugEnabled()) {
	    logger.debug(new StringBuffer().append("DbC.getNextLinkDestinations step #1 took ").append(System.currentTimeMillis() - startTime).append(" to get ").append(firstPassResults.size()).append(" thangs ").toString());
	}
	startTime = System.currentTimeMillis();

	int takeThisOut_Passes = 0;

	// chunk the first pass results and add in property info

	for (int resultsStart = 0;
	     resultsStart < firstPassResults.size();
	     resultsStart = resultsStart + b.getLinkChunkSize()) {

	    int resultsEnd = resultsStart + b.getLinkChunkSize();
	    if (resultsEnd > firstPassResults.size()) {
		resultsEnd = firstPassResults.size();
	    }

	    ArrayList survivors = new ArrayList();

	    // A null caller can reach here only with a non-empty selectList, and like a content admin
	    // it sees every linked object.
	    if (caller == null || caller.isContentAdmin()) {
		// no ACL check needed
		for (int i = resultsStart; i < resultsEnd; i++) {
		    survivors.add(firstPassResults.get(i));
		}
	    } else {

		// get caller ACL info

		query = new
		    StringBuffer(new StringBuffer().append("SELECT /* getNextLinkDestinationsChunks2 */ ").append
		     (b.sqlHint("getNextLinkDestinationsChunks2")).append
		     (" DISTINCT handle_class, handle_index FROM ACL_table WHERE ( ").toString());

		for (int i = resultsStart; i < resultsEnd; i++) {
		    nextHandle = ((DbResultItem) firstPassResults.get(i)).getHandle();
		    // The OR goes before every entry but the first, so the group always opens with a
		    // handle test.
		    if (i != resultsStart) { // if they're after the first, add an OR
			query.append(" OR ");
		    }
		    query.append("( handle_class = ");
		    query.append(ClassIDMapper.fromClassName(nextHandle.getClassName()));
		    query.append(" AND handle_index = ");
		    query.append(nextHandle.getIndex());
		    query.append(" ) ");
		}

		query.append(" ) AND ");

		query.append(Utils.appendMembership(caller, 4, true));

		if (logger.isDebugEnabled()) {
		    logger.debug(new StringBuffer().append("getNextLinkDestinationsChunks: here's the #2 query: ").append(query.toString()).toString());
		}


		try {
		    rs = retryableExecuteQuery(st, query.toString());
		} catch (Exception e) {
		    logger.error(new StringBuffer().append("Got this exception doing the #2 getNextLinkDestinationsChunks query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		    e.printStackTrace();
		    throw new DatabaseException(1502, "Error checking ACL",e);
		}

		try {
		    while (rs.next()) {
			int handle_class = rs.getInt("handle_class");
			int handle_index = rs.getInt("handle_index");
			DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);
			// One handle can be reached by several links, so every matching first-pass item
			// survives, each keeping its own source and link type.
			for (int i = resultsStart; i < resultsEnd; i++) {
			    if (((DbResultItem) firstPassResults.get(i)).getHandle().equals(handle)) {
				survivors.add(firstPassResults.get(i));
			    }
			}
		    }

		    rs.close();
		    rs = null;
		} catch (Exception e) {
		    logger.error(new StringBuffer().append("Got this exception doing the #2 results retrieval: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		    e.printStackTrace();
		    throw new DatabaseException(1502, "Error checking ACL results",e);
		}

		//  survivors now holds the items that are visible to
		//  the caller

		// don't waste time in this pass if we don't have any 
		// good ACLs
		if (survivors.size() == 0) {
		    continue;
		}

	   }
    
	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuffer().append("DbC.getNextLinkDestinations step #2, pass ").append(++takeThisOut_Passes).append(" took ").append(System.currentTimeMillis() - startTime).append(" to filter to ").append(survivors.size()).append(" thangs ").toString());
	    }

	    startTime = System.currentTimeMillis();

	    // use the good ACLs
	    query = new StringBuffer("SELECT /* getNextLinkDestinationsChunks3 */ ");

	    query.append(new StringBuffer().append(b.sqlHint("getNextLinkDestinationsChunks3")).append(" ").toString());

	    query.append(Utils.generateSelect(selectList, getClasses(), true));

	    query.append(" FROM  DSObject_table WHERE ( ");

	    // A set is used because several surviving links can point to the same destination, and
	    // each handle should appear only once in the property query.
	    HashSet didTheseHandles = new HashSet();
	    Iterator iter = survivors.iterator();
	    while (iter.hasNext()) {
		DbResultItem nextItem = (DbResultItem) iter.next();
		nextHandle = nextItem.getHandle();
		didTheseHandles.add(nextHandle);
	    }
	    Utils.appendHandleIDList(query, didTheseHandles, 0,
		         	     didTheseHandles.size(), "handle_id");


	    query.append(" ) AND Object_isDeleted = ");
	    // Unlike the other queries, the deleted flag comes from the caller here, so deleted
	    // objects can be returned on request.
	    query.append(deleted);

	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuffer().append("getNextLinkDestinationsChunks: here's the #3 query: ").append(query.toString()).toString());
	    }

	    try {
		rs = retryableExecuteQuery(st, query.toString());
	    } catch (Exception e) {
		logger.error(new StringBuffer().append("Got this exception doing the #3 getNextLinkDestinationsChunks query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		e.printStackTrace();
		throw new DatabaseException(1502, "Error fetching properties",e);
	    }

	    try {
		while (rs.next()) {
		    int handle_class = rs.getInt("handle_class");
		    int handle_index = rs.getInt("handle_index");
		    DSHandle handle = new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index);

		    Map properties = null;
		    // Once threshold is set, rows past it keep their handle and link data but get an empty
		    // property map; numberSoFar counts across chunks because the caller passes in the
		    // running total.
		    if (threshold != -1 && numberSoFar++ > threshold) {
			properties = new HashMap();
		    } else {
			properties = Utils.retrieveOneResult
			    (handle, rs, selectList, classes, providerName);
		    }

		    // Each fetched property row is copied onto every surviving link to that handle, so one
		    // object reached twice gives two result items that share one property map.
		    for(int i=0; i < survivors.size(); i++) {
			DbResultItem itemWithLinkStuff = (DbResultItem) 
				survivors.get(i);
			if (!itemWithLinkStuff.getHandle().equals(handle))
				continue;
			results.add(
			   new DbResultItem
                      	    (handle, properties, 0, itemWithLinkStuff.getLinkedFrom(),
                      	     itemWithLinkStuff.getLinkType(), 4));
		    }

		}

		rs.close();
		rs = null;
	    } catch (Exception e) {
		logger.error(new StringBuffer().append("Got this exception doing the #3 results retrieval: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
		e.printStackTrace();
		throw new DatabaseException(1502, "Error checking ACL results #3",e);
	    }

	    if (logger.isDebugEnabled()) {
		logger.debug(new StringBuffer().append("DbC.getNextLinkDestinations step #3, pass ").append(takeThisOut_Passes).append(" took ").append(System.currentTimeMillis() - startTime).toString());
	    }
	    startTime = System.currentTimeMillis();
	}
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException sqle) {
	    }
	}

	return;

    }

    /**
     * Process a chunk of a next link query via the link_table
     */
    private void getNextLinkDestinationJOIN(DbResultIterator results, ArrayList theseObjects,
							    String[] linkTypes,
							    int deleted,
							    boolean includeLinkType,
							    String[] restrictToTheseClasses,
							    int numberSoFar, Statement st)
	throws DatabaseException, DSAuthorizationException {

	long startTime = System.currentTimeMillis();

	// The join path applies the same source and link-type filtering as the chunked path, so empty
	// inputs return before any SQL is built.
	theseObjects = Utils.getValidSourcesFor(theseObjects, linkTypes, getClasses());
	if (theseObjects.size() == 0) {
	    return;
	}

	linkTypes = Utils.filterLegalSourceLinks(linkTypes, theseObjects, getClasses());
	if (linkTypes.length == 0) {
	    return;
	}

	StringBuffer query = new StringBuffer();

	// Destination columns are aliased to handle_index and handle_class so the shared result reader
	// can treat them as the item handle.
	query.append(new StringBuffer().append(" SELECT /* getNextLinkDestinationJOIN */ ").append(b.sqlHint("getNextLinkDestinationJOIN")).append(" Link_table.destination_index as handle_index, Link_table.destination_class as handle_class, Link_table.source_index, Link_table.source_class, Link_table.linkType FROM DSObject_table, Link_table WHERE ").toString());


	// The join to DSObject_table is only there so deleted destinations can be filtered out; no
	// object properties are selected.
	query.append(" Link_table.destination_index = DSObject_table.handle_index AND ");
	query.append(" Link_table.destination_class = DSObject_table.handle_class AND ");
			
	query.append("( ");
	for (int i = 0; i < linkTypes.length; i++) {
	    if (i != 0) query.append(" OR ");
	    query.append(" Link_table.linkType = '");
	    query.append(LinkIDMapper.fromLinkName(linkTypes[i]));
	    query.append("' ");
	}
	query.append(" ) AND ( ");


	DSHandle nextHandle;

	ArrayList doTheseHandles = new ArrayList();
	for (int i=0; i < theseObjects.size(); i++) {
	    nextHandle = (DSHandle) theseObjects.get(i);
	    if (Utils.isValidSourceFor(nextHandle, linkTypes, classes)) {
		doTheseHandles.add(nextHandle);
	    }
	}

	int handleCount =
	    Utils.appendHandleList(query, doTheseHandles, 0,
                                   doTheseHandles.size(),
                                   "Link_table.source_class",
                                   "Link_table.source_index");


       // if there aren't any objects to work with, we are done
	if (handleCount == 0) {
	    return;
	}

	query.append(" ) ");

	// add restrictToTheseClasses
	if (restrictToTheseClasses != null && restrictToTheseClasses.length > 0) {
	    query.append(" AND ( ");
	    for (int i = 0; i < restrictToTheseClasses.length; i++) {
		query.append(" Link_table.destination_class = ");
		query.append(ClassIDMapper.fromClassName(restrictToTheseClasses[i]));
		// append an OR as long as we haven't hit the end
		if (i != restrictToTheseClasses.length - 1) {
		    query.append(" OR ");
		}
	    }
	    query.append(" ) ");
	}

	query.append(" AND DSObject_table.Object_isDeleted = 0");

	if (logger.isDebugEnabled()) {	
	    logger.debug(new StringBuffer().append("getNextLinkDestinationJOIN: here's the query: ").append("{{query}}:").append(query.toString()).toString());
	}


	ResultSet rs = null;
	ArrayList firstPassResults = new ArrayList();
	try {
	// run the query!
	try {

	    rs = retryableExecuteQuery(st, query.toString());
	} catch (Exception e) {

	    logger.error(new StringBuffer().append("Got this exception doing the getNextLinkDestinationJOIN query: ").append(e.getClass().getName()).append(" with this message: ").append(e.getMessage()).toString());
	       e.printStackTrace();
	    throw new DatabaseException(1502, "Error getting destinations",e);
	}

	try {
	    // No properties are read here; rows past the threshold are counted starting from
	    // numberSoFar.
	    Utils.retrieveResultsWithLink(rs, DSSelectSet.NO_PROPERTIES, 
			includeLinkType, true, results, getClasses(),
			    providerName, numberSoFar, threshold);
	} catch (SQLException e) {

	  logger.error(new StringBuffer().append("DbConnection.getNextLinkDestinationJOIN: caught exception ").append(e.getClass().getName()).append(" with message: ").append(e.getMessage()).append(", while retrieving from this query: ").append(query.toString()).toString());
	    throw new DatabaseException
		(1502, 
		 "Internal error enumerating SQL result",e);
	}
	} finally {
	    try {
		if (rs != null) rs.close();
	    } catch (SQLException sqle) {
	    }
	}

	return;

    }

}
