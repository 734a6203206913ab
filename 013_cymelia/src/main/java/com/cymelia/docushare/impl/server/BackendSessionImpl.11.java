package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbOrderedResultIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchResult;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession {
    private class SessionSearchResults {
        Vector results = null;
        public DSSelectSet selectList = null;
        public int limit;
        
        public SessionSearchResults(   DSSelectSet selectList
                                     , int         limit
                                     , Vector      theResults
                                   ) { 
            // A null result list becomes an empty Vector, so later code can call size() and get()
            // without a null check.
            results = ( theResults == null ) ? new Vector(0) : theResults;
            this.selectList = selectList;
            // The limit is stored as given; Integer.MAX_VALUE stands for an unbounded search.
            this.limit = ( limit == Integer.MAX_VALUE ) ? Integer.MAX_VALUE : limit;
        }
        /**
         * Handles come back in the same order as the stored hits, which is their ranked order.
         */
        public DSHandle[] getHandles() {
            DSHandle[] handles = new DSHandle[results.size()];
            for ( int i = 0; i < results.size(); i++ ) {
                handles[i] = ((SearchResult)results.get(i)).handle;
            }
            return handles;
        }
    }

    private final BackendServerImpl server;
    private DSHandle              loginPrincipalHandle;

    // Static so it's shared by all Session objects in the VM.
    private static Map             searchResults = new HashMap();
    
    /**
     * This writes one comma-separated line to standard output. The line starts with an empty field
     * and the {{DSSEARCHPERF}} tag, so the lines can be picked out of mixed console output.
     */
    private void logSearchData(
        DSQuery query,
        int verityPasses,
        int verityHits,
        int returnedHits,
        long veritySearchTime,
        long verityRetrieveTime,
        long aclFilterTime,
        long scopeFilterTime
    ) {
        StringBuffer logThis = new StringBuffer();

        logThis.append(",");
        logThis.append("{{DSSEARCHPERF}},");

        // A new formatter is made on every call because SimpleDateFormat is not thread-safe; the
        // US locale keeps day and month names the same on every host.
        SimpleDateFormat logDateFormat = new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy z", Locale.US );
        logThis.append( logDateFormat.format(new Date()) );
        logThis.append(",");

        logThis.append(loginPrincipalHandle);
        logThis.append(",");

        // A query with no collection scope writes an empty field, so every line has the same
        // number of columns.
        DSHandle[] handles = new DSHandle[0];
        if ( query.getCollectionScope() != null ) {
            handles = query.getCollectionScope().getCollections();
        }
        for ( int i = 0; i < handles.length; i++ ) {
            if ( i > 0 ) {
                logThis.append(":");
            }
            logThis.append(handles[i]);
        }
        logThis.append(",");

        logThis.append( Integer.toString( query.getLimit() ) );
        logThis.append(",");
        logThis.append("\"");
        String theQuery = query.toXML();
        // Quotes in the query XML are escaped with a backslash and line breaks are dropped, so the
        // XML stays a single quoted field on one line.
        for ( int i = 0; i < theQuery.length(); i++ ) {
            String substring = theQuery.substring(i,i+1);
            if ( substring.equals("\"") ) {
                logThis.append("\\");
            }
            if ( substring.equals("\r") || substring.equals("\n") ) {
                continue;
            }
            logThis.append(substring);
        }
        logThis.append("\"");
        logThis.append(",");
        
        logThis.append( Integer.toString( verityPasses ) );
        logThis.append(",");

        logThis.append( Integer.toString( verityHits ) );
        logThis.append(",");

        logThis.append( Integer.toString( returnedHits ) );
        logThis.append(",");

        logThis.append( Long.toString( veritySearchTime ) );
        logThis.append(",");

        logThis.append( Long.toString( verityRetrieveTime ) );
        logThis.append(",");

        logThis.append( Long.toString( aclFilterTime ) );
        logThis.append(",");

        logThis.append( Long.toString( scopeFilterTime ) );

        System.out.println( logThis.toString() );
    }

    int fakeLeftOff = 1001;
    /**
     * Each call hands out 1000 new Document handles with a fixed score of 123.0. The counter is
     * per instance and keeps rising across calls: the first call gives ids 1012 through 2011.
     */
    private SearchResult[] getFakeResults() throws DSException {
        int doThisMany = 1000;
        SearchResult[] results = new SearchResult[doThisMany];
        for ( int i = 0; i < doThisMany; i++ ) {
            results[i] = new SearchResult( new DSHandle( "Document", fakeLeftOff++ + 11 ), 123.0f );
        }
        return results;
    }

    /**
     * This matches loaded rows to hits by handle with a scan that costs rows times hits. A row
     * with no matching hit keeps whatever score and snippet it already had.
     */
    private void matchScoreWithHits( DbResultIterator iter, SessionSearchResults results ) throws DatabaseException {
        if ( iter == null ) return;
        Vector hits = results.results;
        if ( hits == null || hits.size() == 0 ) return;

        iter.reset();
        while ( iter.hasNext() ) {
            DbResultItem item = iter.next();
            for ( int i = 0; i < hits.size(); i++ ) {
                SearchResult nextHit = (SearchResult)(hits.get(i));
                if ( nextHit.handle.equals( item.getHandle() ) ) {
                    item.setScore( nextHit.score );
                    // Rows flagged search-only get a score but no snippet.
                    if ( !item.isSearchOnly() ) {
                        item.setSnippet( nextHit.pbsummary );
                    }
                    break;
                }
            }
        }
        // The iterator is rewound after filling, so whoever reads it next starts at the first row.
        iter.reset();
    }

    //
    // SEARCH RESULTS
    //

    /**
     * Retrieves the previously run search whose key is specified by the parameter.
     * The returned result iterator will contain the appropriate set of properties.
     * This method returns a result iterator filled with the current version of the
     * objects.
     *
     * @param     key     the key to a previously run search
     * @return            a result iterator filled with the current version of the objects
     */
    public DbResultIterator searchIterator( int key )
    throws DSException {
        long beginTime=0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.searchIterator(1)");
        }
        // Every public entry point checks the server mode before doing any work, so a call made in
        // the wrong mode fails with code 24 before any connection is taken.
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        // Results are looked up in the VM-wide map, so any session that knows the key can read
        // them; a missing key is a caller error, not an empty result.
        SessionSearchResults results = (SessionSearchResults)searchResults.get(new Integer(key));
        if (results==null) throw new IllegalArgumentException();
        
        // The whole stored search is read from offset 0 up to the limit it was stored with; the
        // two-argument form trims this to the hits that exist.
        DbResultIterator sIter = searchIterator( key, 0, results.limit );

        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.searchIterator(1)",beginTime);
        }
        return sIter;
    }
    
    /**
     * Retrieves the previously run search whose key is specified by the parameter.
     * The returned result iterator will contain the appropriate set of properties.
     * This method returns a result iterator filled with the current version of the
     * objects.
     *
     * @param     key     the key to a previously run search
     * @return            a result iterator filled with the current version of the objects
     */
    public DbResultIterator searchIterator( int key, int offset, int size )
    throws DSException {

        long startItTime = System.currentTimeMillis();
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.searchIterator(2)");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }

        SessionSearchResults results = (SessionSearchResults)searchResults.get(new Integer(key));
        if (results==null) throw new IllegalArgumentException();
        if ( server.logger.isDebugEnabled() ) {
            server.logger.debug( "BackendSessionImpl.searchIterator: I've been asked for " + size + " elements, from offset " + offset + ".  results.results.size() is " + results.results.size() );
        }
        // The cap is applied before the offset check, so a request running past the end is cut to
        // the full result count, not to count minus offset. Example: 10 results, offset 8, size 5
        // gives size 10, and the loop below then stops when the handles run out.
        if ( size + offset > results.results.size() ) {
            size = results.results.size();
        }
        if ( server.logger.isDebugEnabled() ) {
            server.logger.debug( "BackendSessionImpl.searchIterator: size transformed to " + size );
        }

        // An offset exactly equal to the result count passes this check and yields an empty
        // iterator below; only a larger offset returns null.
        if ( offset > results.results.size() ) {
            return null;
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("searchIterator");
            DbOrderedResultIterator iter = null;
            int nextOffset = offset;
            int nextSize = size;
            int startingOffset = nextOffset;
            int totalSize = 0;
            // Each pass asks the database for the handles that are still missing, because
            // loadPropertiesFiltered can drop items the caller's membership may not read. Example:
            // size 20, first pass keeps 17, so the next pass starts 20 further on and asks for 3
            // more.
            do {
                // On later passes the window moves past the previous request, and only the
                // shortfall between size and what iter already holds is fetched.
                if ( iter != null ) {
                    nextOffset += nextSize;
                    nextSize = size - iter.size();
                }
                // totalSize is only accumulated here and is never read.
                totalSize += nextSize;
                // Stop once the window starts past the last result; iter may then hold fewer than
                // size items.
                if ( nextOffset > results.results.size() - 1 ) break;
                // Make a list of DSHandles to pass to loadPropertiesFiltered from
                // the Vector of SearchResult objects, starting at result nextOffset,
                // the Vector is 0-based.
                ArrayList handleArrayList = new ArrayList();
                if ( server.logger.isDebugEnabled() ) {
                    server.logger.debug( "BackendSessionImpl.searchIterator: Fetching " + nextSize + " to retrieve and ACL-test, starting at " + nextOffset );
                }
                // Both bounds are needed because nextSize can reach past the end of the stored
                // results.
                for ( int i = 0; i < nextSize  && nextOffset + i <  results.results.size(); i++ ) {
                    SearchResult nextSearchResult = (SearchResult)(results.results.get(nextOffset + i));
                    handleArrayList.add( nextSearchResult.handle );
                }
                // With no handles left to load, end the loop so it cannot spin while iter stays
                // short of size.
                if ( handleArrayList.size() == 0 ) break;
                if ( server.logger.isDebugEnabled() ) {
                    server.logger.debug( "BackendSessionImpl.searchIterator: about to call loadPropertiesFiltered on " + handleArrayList.size() + " handles " );
                }
                // Filtering is done against the login principal's membership, so the rows kept
                // depend on who owns this session.
                DbOrderedResultIterator nextIter = connection.loadPropertiesFiltered( handleArrayList, results.selectList, server.getMembership(connection, loginPrincipalHandle) );

                // Scores and snippets come from the stored hits, not from the database, so they
                // are copied onto each loaded row by handle.
                matchScoreWithHits( nextIter, results );
                // The cursor is rewound so that a caller of iter, or the merge below, starts
                // reading from the first row.
                nextIter.reset();
                if ( iter == null ) {
                    iter = nextIter;
                    if ( server.logger.isDebugEnabled() ) {
                        server.logger.debug( "BackendSessionImpl.searchIterator: 'iter' gets " + iter.size() + " elements" );
                    }
                } else {
                    iter.add( nextIter );
                    if ( server.logger.isDebugEnabled() ) {
                        server.logger.debug( "BackendSessionImpl.searchIterator: adding to 'iter', who has " + iter.size() + " elements, " + nextIter.size() + " elements from nextIter" );
                    }
                }
            } while( iter.size() != size );

            // Reached when the first pass broke out before any load, for example an offset equal
            // to the result count; an empty iterator is returned instead of null.
            if (iter==null) {
                iter = new DbOrderedResultIterator();
            }
            return iter;
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.searchIterator(2)",beginTime);
            }
        }
    }

    /**
     * Removes the results of a previously run search from the session.
     *
     * @param     key     the key to a previously run search
     */
    public void closeSearchIterator( int key ) {
        removeSearchResult( key );
    }

    //
    // EVENTS
    //

    /**
     * Adds an event listener to the event notifier.
     *
     * @param     l       the listener to add
     * @param     type    the type of events that the listener is interested in.
     * @exception DSException
     * @exception DSAdminPrivilegeException
     * @exception DSInvalidLicenseException
     */
    public void addEventListener( DSEventListener l, int type )
    throws DSException,
           DSAdminPrivilegeException,
           DSInvalidLicenseException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.addEventListener");
        }
        if ( server.logger.isTraceEnabled() ) {
            server.logger.trace( "BackendSessionImpl.addEventListener: ADD l.id=" + ( (DSEventAdapter)l ).getID() );
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        // The admin check runs before the null test, so a non-admin is refused even when the
        // listener is null. The trace at line 327 casts l before either check, so a null listener
        // will fail there while trace is on.
        if ( !server.getMembership(loginPrincipalHandle).isSiteAdmin() ) {
            throw new DSAdminPrivilegeException(6, "Not a siteAdmin");
        }
        if ( l == null ) {
            return;
        }
        server.notificationServer.addEventListener( l, type );
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.addEventListener",beginTime);
        }
    }

    /**
     * Removes an event listener from the event notifier.
     *
     * @param     l       the listener to be removed
     * @exception DSException
     * @exception DSAdminPrivilegeException
     * @exception DSInvalidLicenseException
     */
    public void removeEventListener( DSEventListener l )
    throws DSException,
           DSAdminPrivilegeException,
           DSInvalidLicenseException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.removeEventListener");
        }
        if ( server.logger.isTraceEnabled() ) {
            server.logger.trace( "BackendSessionImpl.removeEventListener: REMOVE l.id=" + ( (DSEventAdapter)l ).getID() );
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( !server.getMembership(loginPrincipalHandle).isSiteAdmin() ) {
            throw new DSAdminPrivilegeException(6, "Not a siteAdmin");
        }
        if ( l == null ) {
            return;
        }
        server.notificationServer.removeEventListener(l);
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.removeEventListener",beginTime);
        }
    }

    /**
     * Returns the array of all event listeners known to the event notifier.
     *
     * @return            the array of all event listeners
     * @exception DSException
     * @exception DSAdminPrivilegeException
     * @exception DSInvalidLicenseException
     */
    public DSEventListener[] getEventListeners()
    throws DSException,
           DSAdminPrivilegeException,
           DSInvalidLicenseException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getEventListeners");
        }
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( !server.getMembership(loginPrincipalHandle).isSiteAdmin() ) {
            throw new DSAdminPrivilegeException(6, "Not a siteAdmin");
        }
        DSEventListener[] listeners=server.notificationServer.getEventListeners();
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.getEventListeners",beginTime);
        }
        return listeners;
    }

    /**
     * Emit a configuration change event to all event listeners.
     *
     * @param     description     the description of the event.
     * @exception DSException
     * @exception DSAdminPrivilegeException
     */
    public void configChanged( String description )
    throws DSException,
           DSAdminPrivilegeException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.configChanged");
        }
        
        // Any one of the three admin roles is enough; each check looks up the membership again.
        if ( 
             !server.getMembership(loginPrincipalHandle).isSiteAdmin() 
             && !server.getMembership(loginPrincipalHandle).isContentAdmin() 
             && !server.getMembership(loginPrincipalHandle).isAccountAdmin() 
        ) {
            throw new DSAdminPrivilegeException(6, "Not an Admin");
        }

        emitConfigChangedEvent(description);
        
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.configChanged",beginTime);
        }
    }

    /**
     * Emit a classification change event to all event listeners.
     *
     * @param     handle     handle to the classification that has changed.
     * @exception DSException
     * @exception DSAdminPrivilegeException
     */
    public void classificationChanged( DSHandle handle )
    throws DSException,
           DSAdminPrivilegeException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            // This trace label reuses the configChanged name, so classification events appear
            // under that name in trace output.
            beginTime = beginTrace("BackendSessionImpl.configChanged");
        }
        
        if ( 
             !server.getMembership(loginPrincipalHandle).isSiteAdmin() 
             && !server.getMembership(loginPrincipalHandle).isContentAdmin() 
             && !server.getMembership(loginPrincipalHandle).isAccountAdmin() 
        ) {
            throw new DSAdminPrivilegeException(6, "Not an Admin");
        }

        emitClassificationChangedEvent(handle);
        
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.configChanged",beginTime);
        }
    }

    
    //
    // OBJECT LINKS
    //

    /**
     * Retrieves the object that the link points at.
     *
     * @param     titles          the unique name for the link
     * @param     selectList          the list of properties to retrieve
     * @return            the result item containing the linked object
     * @exception DSException
     */
    public DbResultItem getResolvedObject( String propertyName, String[] titles, DSSelectSet selectList )
    throws DSException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getResolvedObject");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( titles == null ) {
            throw new IllegalArgumentException();
        }
        // An empty title list returns null without opening a connection; a null list is rejected.
        if ( titles.length == 0 ) {
            return null;
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("getResolvedObject");
            DbResultIterator it = connection.resolvedObjects( propertyName, titles, selectList, server.getMembership(connection, loginPrincipalHandle) );
            // Only the first resolved object is returned, and null means nothing matched or
            // nothing was visible.
            if ( !it.hasNext() ) {
                return null;
            }
            return it.next();
        } finally {
            if ( connection != null ) {
                server.releaseConnection( connection );
                connection = null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getResolvedObject",beginTime);
            }
        }
    }

    //
    // Objects
    //

    /**
     * @param linkType
     * @param source
     * @param destination
     * @return boolean
     */
    public boolean isSourceTo(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.isSourceTo "+destination);
        }
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkType == null || source == null || destination == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("isSourceTo");
            // isSourceTo and isDestinationFrom make the same isLinked call with the same argument
            // order; they differ only in what they trace.
            return connection.isLinked(source, destination, linkType, server.getMembership(connection,loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.isSourceTo",beginTime);
            }
        }
    }

    /**
     * @param linkType
     * @param source
     * @param destination
     * @return boolean
     */
    public boolean isDestinationFrom(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.isDestinationFrom "+source);
        }
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkType == null || source == null || destination == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("isDestinationFrom");
            return connection.isLinked(source, destination, linkType, server.getMembership(connection,loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.isDestinationFrom",beginTime);
            }
        }
    }

/**
 * Get the number of objects that link to the destination as their source
 * @return int
 * @param   linkType    Link type to target object
 * @param   destination X link to the object
 * @param   allAncestors  Walk the entire ancestor tree or just the passed in object
*/
public int getSourceCount(String linkType, DSHandle destination, boolean allAncestors)
throws DSException, DSAuthorizationException {
    long beginTime = 0;
    if ( server.logger.isTraceEnabled() ) {
        beginTime = beginTrace("BackendSessionImpl.getSourceCount "+destination);
    }
    if ( !server.readModeNeeded() ) {
        throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
    }
    if ( linkType == null || destination == null ) {
        throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
        connection = server.getConnection("getSourceCount");
        return connection.getLinkSourceCount( destination, linkType, allAncestors, server.getMembership(connection, loginPrincipalHandle) );
    } finally {
        if ( connection!=null ) {
            server.releaseConnection(connection);
            connection=null;
        }
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.getSourceCount",beginTime);
        }
    }
}

/* Get the number of objects that are linked to by this object, to a depth of level.
 * @return int
 * @param   linkType    Link type from this object
 * @param   source      The DSHandle of the object to get destinations from
 * @param   level       The level deep to traverse.
*/
public int getDestinationCount(String linkType, DSHandle source, int level)
throws DSException, DSAuthorizationException {
    long beginTime = 0;
    if ( server.logger.isTraceEnabled() ) {
        beginTime = beginTrace("BackendSessionImpl.getDestinationCount "+source);
    }
    if ( !server.readModeNeeded() ) {
        throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
    }
    if ( linkType == null || source == null ) {
        throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
        connection = server.getConnection("getDestinationCount");
        return connection.getLinkDestinationCount(source, linkType, level, server.getMembership(connection, loginPrincipalHandle));
    } finally {
        if (connection!=null) {
            server.releaseConnection(connection);
            connection=null;
        }
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.getDestinationCount",beginTime);
        }
    }
}

    /**
     * Return all the objects that are a source to the destination object, with the requested properties.
     *
     * @return DbResultIterator
     * @param linkTypes     LT to the object
     * @param destination   X link to the object
     * @param selectList        Object attributes to return
     * @exception DSException   Thrown if an internal underlying API throws an exception
     * @exception DSAuthorizationException   
     */
    public DbResultIterator getSources( String[] linkTypes, DSHandle destination, boolean allAncestors, DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getSources "+destination);
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkTypes == null || destination == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("getSources");
            
            // Get the minimum number of rows to break query execution into               
            connection.setThreshold( (server.getCommonConfig("123")).getPropsThreshold() );            

            return connection.getLinkSources(destination, linkTypes, allAncestors, selectList, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getSources",beginTime);
            }
        }
    }

    /**
     * Return the source objects and link type pairs for the given handles.
     *
     * @return DbResultIterator
     * @param handles           Handles of objects fetching links from
     * @param linkTypes         LT of the target objects
     * @param targetClasses     Classes to filter the targets on
     * @param selectList        Object attributes to return
     * @exception DSException   Thrown if an internal underlying API throws an exception
     * @exception DSAuthorizationException   
     */
    public DbResultIterator getSourcesLinkPairs( DSHandle[] handles, String[] linkTypes, boolean allAncestors, String[] targetClasses, DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getSourcesLinkPairs");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        // Unlike its siblings, this method does no null check on its arguments and passes them
        // straight to the connection.
        DbConnection connection = null;
        try {
            connection = server.getConnection("getSourcesLinkPairs");
            
            // Get the minimum number of rows to break query execution into             
            connection.setThreshold( (server.getCommonConfig("123")).getPropsThreshold());            

            return connection.getLinkSourcesLinkPairs(handles, linkTypes, allAncestors, targetClasses, selectList, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }

            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getSourcesLinkPairs",beginTime);
            }
        }
    }

    /**
     * Return the link sources along the ancestors of the passed in object.
     *
     * @return DbResultIterator
     * @param object            Object to fetch links from
     * @param linkType          LT of the objects to return
     * @param selectList            Object attributes to return in link-target 
     * @exception DSException   Thrown if an internal underlying API throws an exception
     * @exception DSAuthorizationException   
     */
    public DbResultIterator getAncestorSources( DSHandle object, String linkType, DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getAncestorSources "+object);
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkType == null || object == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("getAncestorSources");
            
            // Get the minimum number of rows to break query execution into             
            connection.setThreshold( (server.getCommonConfig("123")).getPropsThreshold());          

            return connection.getAncestorLinkSources( object, linkType, selectList, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }

            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getAncestorSources",beginTime);
            }
        }
    }
    
}
