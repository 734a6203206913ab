package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.DbSearchResultSet;
import com.cymelia.docushare.db.SearchResultCloseNotifier;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import com.cymelia.docushare.search.SearchServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession {

    /**
     * the server object that yielded this session object
     */
    private final BackendServerImpl server;

    /**
     * the login principal
     */
    private DSHandle loginPrincipalHandle;

    private String domain;

    private Locale locale;

    private Runtime myRuntime;

    private static boolean filterSearchResult = false;


    public void changeLocalPassword(DSHandle user, String newPassword)
        throws DSException, DSAuthorizationException
    {
        long beginTime = 0;
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace(
                "BackendSessionImpl.changeLocalPassword "+user);

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");

        if ((user == null) || (newPassword == null))
            throw new IllegalArgumentException();

        if (!user.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+user);

        // guest password may not be changed
        if (user.equals(DSUser.guest_handle))
            throw new DSException(6,
                                  "Guest password may not be changed.");

        // admin accounts may not have their passwords changed by another user
        if (user.equals(DSUser.admin_handle)
            && (! loginPrincipalHandle.equals(DSUser.admin_handle)))
            throw new DSException(6,
                                  "Insufficient privilege.");

        // only the user or an account admin may change the password
        if (!user.equals(loginPrincipalHandle)
            && !server.getMembership(loginPrincipalHandle).isAccountAdmin())
            throw new DSException(6,
                                  "Only user or account admin may change password.");

        // The incoming password arrives encoded and is decoded here before it is re-encoded for
        // storage; changePassword skips this step and encodes the value as given.
        com.cymelia.docushare.impl.server.encodeUtility encoder = new com.cymelia.docushare.impl.server.encodeUtility();
        newPassword =  encoder.decodeThis(newPassword);

        DbConnection connection = null;
        try
        {
            connection = server.getConnection("changeLocalPassword");

            // make sure user is in internal domain
            DbResultItem dbUser = connection.loadProperties(
                user,
                new DSSelectSet(new String[] {"domain","username"}),
                server.getMembership(connection, loginPrincipalHandle));

            String domain = (String) dbUser.getProperties().get("domain");
            String userName = (String) dbUser.getProperties().get("username");

            DomainTable dt = new DomainTableImpl();
            // Only internal-domain users keep a local password; external-domain users are rejected
            // before any transaction starts.
            if (dt.isExternal(domain))
                throw new IllegalArgumentException("not an internal user: "
                                                   + user);

            try
            {
                connection.beginTransaction();

        		// The password is encoded with the lower-cased user name, so two users with the
        		// same clear password get different stored values, and a user name differing only
        		// in case yields the same encoding.
        		String encoded_password = AuthenticationUtilities.encodePassword(userName.toLowerCase(),
                                                                		  newPassword);

                Map propValues = new HashMap();
                propValues.put("password",
                               encoded_password);
                propValues.put("username",userName.toLowerCase());

                // Also rewrites username in lower case, so the stored name and the value encoded
                // into the password always agree; changePassword leaves username untouched.
                connection.saveProperties(user,
                                          propValues,
                                          server.getMembership(connection,
                                                                 loginPrincipalHandle), true);
                connection.commit();
            }
            catch (DSException e1)
            {
                // Only DSException triggers a rollback; any other exception leaves the transaction
                // to whatever releaseConnection does with it.
                connection.rollback();
                throw e1;
            }
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.changeLocalPassword", beginTime);
        }
    }


    public void changePassword(DSHandle user, String newPassword)
        throws DSException, DSAuthorizationException
    {
        long beginTime = 0;
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace("BackendSessionImpl.changePassword "+user);

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");

        if ((user == null) || (newPassword == null))
            throw new IllegalArgumentException();

        if (!user.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+user);

        // guest password may not be changed
        if (user.equals(DSUser.guest_handle))
            throw new DSException(6,
                                  "Guest password may not be changed.");

        // admin accounts may not have their passwords changed by another user
        if (user.equals(DSUser.admin_handle)
            && (! loginPrincipalHandle.equals(DSUser.admin_handle)))
            throw new DSException(6,
                                  "Insufficient privilege.");

        DbConnection connection = null;
        try
        {
            connection = server.getConnection("changePassword");

            // only the user or an account admin may change the password
            if (!user.equals(loginPrincipalHandle)
                && !server.getMembership(connection,
                    loginPrincipalHandle).isAccountAdmin())
                throw new DSException(6,
                    "Only user or account admin may change password.");

            DbResultItem dbUser = connection.loadProperties(
                user,
                new DSSelectSet(new String[] {"domain","username"}),
                server.getMembership(connection, loginPrincipalHandle));

            String domain = (String) dbUser.getProperties().get("domain");
            String userName = (String) dbUser.getProperties().get("username");

            try
            {
                connection.beginTransaction();

        		String encoded_password = AuthenticationUtilities.encodePassword(userName.toLowerCase(),
                                    							  		newPassword);

                Map propValues = new HashMap();
                propValues.put("password",encoded_password);
                connection.saveProperties(user,
                    propValues,
                    server.getMembership(connection,
                                         loginPrincipalHandle), true);
                connection.commit();
            }
            catch (DSException e1)
            {
                connection.rollback();
                throw e1;
            }
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.changePassword", beginTime);
        }
    }


    public void changeUser(DSHandle fromUser, DSHandle toUser)
    throws DSException, DSAdminPrivilegeException
    {
        long beginTime = 0;
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace(
                "BackendSessionImpl.changeUser "+fromUser);

        // The account-admin check comes before the mode and argument checks, so a caller without
        // privilege gets DSAdminPrivilegeException even for bad arguments.
        DbMembership membership =
            server.getMembership(loginPrincipalHandle);
        if (!membership.isAccountAdmin())
            throw new DSAdminPrivilegeException(
                6,
                "Not an accountAdmin");

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");

        if ((fromUser == null) || (toUser == null))
            throw new IllegalArgumentException();
        if (!fromUser.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+fromUser);
        if (!toUser.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+toUser);
        // Merging out of admin or into or out of Guest is refused; merging into admin is allowed.
        if (fromUser.equals(DSUser.admin_handle))
            throw new IllegalArgumentException("Can't merge from admin: "+fromUser);
        if (toUser.equals(DSUser.guest_handle) ||
            fromUser.equals(DSUser.guest_handle))
            throw new IllegalArgumentException("Can't merge Guest user: "+fromUser);

        com.cymelia.docushare.db.DbConnection.ChangeUserEventInfo userEventInfo = null;
        DbConnection connection = null;
        try {
            connection = server.getConnection("changeUser");
            userEventInfo =
                connection.changeUser(fromUser, toUser,
                                      server.getMembership(connection, loginPrincipalHandle));
        }

        finally {
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.changeUser", beginTime);
        }

        // Events are emitted only after the connection is released, and only when the database
        // returned change info.
        if (userEventInfo != null) {
            // emit link events for the links that pointed at fromUser
            com.cymelia.docushare.db.DbConnection.ChangeUserLinkInfo[] eventInfo =
                userEventInfo.linkInfo;
            if (eventInfo != null && eventInfo.length > 0) {
                DSHandle[] destinations = new DSHandle[eventInfo.length];
                DSHandle[] sources = new DSHandle[eventInfo.length];
                String[] linkTypes = new String[eventInfo.length];
                for (int i = 0; i < eventInfo.length; i++) {
                    // Every link moved by the merge is reported with fromUser as its former
                    // destination.
                    destinations[i] = fromUser;
                    sources[i] = eventInfo[i].sourceHandle;
                    linkTypes[i] = eventInfo[i].linkType;
                }
                emitLinkEvent(2048, linkTypes,
                              sources, destinations,
                              5);
            }

            DSHandle[] aclChangedOnThese = userEventInfo.aclChanged;
            DSEventObjectInfo[] aclInfo =
                new DSEventObjectInfo[aclChangedOnThese.length];
            for (int i = 0; i < aclChangedOnThese.length; i++) {
                aclInfo[i] = new DSEventObjectInfo(aclChangedOnThese[i], null, null,
                                                   loginPrincipalHandle);
            }
            if (aclChangedOnThese.length > 0) {
                emitObjectEvent(16,
                                aclInfo, new String[]{});
                server.addAccessData(aclChangedOnThese,
                                     4, "",
                                     loginPrincipalHandle);
            }
        }

        // update membership cache
        server.resetMemberships();

        if (server.logger.isTraceEnabled()) {
            server.logger.trace(
                "BackendSessionImpl.changeUser finished resetMembership: Free memory is "
                + myRuntime.freeMemory() + " out of " + myRuntime.totalMemory());
        }
    }


    /* parse the DocuShare Query from a string */
    public DSQuery parseQueryXML(String xmlString)
        throws DSException, DSInvalidLicenseException
    {
        if (xmlString == null)
            throw new IllegalArgumentException();

        DSQuery query = new DSQuery();
        DSQueryParser p = new DSQueryParser();
        p.parseInto(xmlString, query);
        return query;
    }

    /**
     * Holds one search's hits, indexed by key in the static searchResults map; a null hit list
     * becomes an empty Vector so getHandles never sees null.
     */
    private class SessionSearchResults {
        Vector results;
        public DSSelectSet selectList;
        public int limit;

        public SessionSearchResults(DSSelectSet selectList, int limit, Vector theResults) {
            this.results = (theResults == null) ? new Vector(0) : theResults;
            this.selectList = selectList;
            this.limit = (limit == Integer.MAX_VALUE) ? limit : limit;
        }
        public DSHandle[] getHandles() {
            DSHandle[] handles = new DSHandle[results.size()];
            for (int i=0; i < results.size(); i++) {
                handles[i] = ((SearchResult)results.get(i)).handle;
            }

            return handles;
        }
    }

    private static int searchResultKey = 0;
    private static Map searchResults = new HashMap();
    // remove the results corresponding to the key from the map.
    public static void removeSearchResult(int key) {
        searchResults.remove(new Integer(key));
    }


    // Search in Archive
    public DbResultIterator searchArchive(DSQuery query, int offset, int numberOfResults)
        throws DSException, DSInvalidLicenseException
    {
        // Users, groups and collections are never archived items, so they are dropped from the
        // class scope; if nothing is left the search is skipped.
        String[] classScope = query.getClassScopes();
        if (classScope != null && classScope.length > 0) {
            for (int i=0; i < classScope.length; i++) {
                if (classScope[i].equals("User") ||
                    classScope[i].equals("Group") ||
                    isTypeOf(classScope[i], "Collection"))
                    query.removeClassScope(classScope[i]);
            }
            if (query.getClassScopes().length == 0)
                return new DbResultIterator(); // No class, return no result
        }
        else {
            // put all classes except User, Group, and Collection
            List newClassScope = new ArrayList();
            DbClass[] dbClasses = server.getDSClasses();
            for (int i=0; i < dbClasses.length; i++) {
                if (!dbClasses[i].name.equals("User") &&
                    !dbClasses[i].name.equals("Group") &&
                    !isTypeOf(dbClasses[i].name, "Collection"))
                    query.addClassScope(dbClasses[i].name);
            }
            if (query.getClassScopes().length == 0)
                return new DbResultIterator(); // No class, return no result
        }

        // Process collection scope if some collections are specified
        DSCollectionScope scope = query.getCollectionScope();
        if (scope != null &&
            scope.getCollections() != null &&
            scope.getCollections().length > 0) {

            // Create expression to search for archived parent or ancestor
            DSHandle[] scopeHandles = scope.getCollections();
            // Create the first contain query
            String propertyName = (scope.allAncestors()) ? "Object.archivedAncestors" : "Object.archivedParents";
            DSQueryExp scopeTerm =
                DSQuery.contains(propertyName, scopeHandles[0].toString());
            // or the other contain queries if any
            for (int i=1; i < scopeHandles.length; i++) {
                scopeTerm = DSQuery.or(scopeTerm,
                    DSQuery.contains(propertyName,scopeHandles[i].toString()));
            }

            // Create new query by add scope term to callers expression
            DSQueryExp callersExp = DSQuery.and(query.getExpression(), scopeTerm);
            // The new query passes null as its collection scope, so the archived scope is applied
            // only through the expression and search takes the normal-scope path.
            query = new DSQuery(callersExp,
                                query.getSelectSet(),
                                null,
                                query.getClassScopes(),
                                query.getSortSpecs(),
                                query.getLimit());
        }
        // else No need to create new query , we can call search directly
        return search(query, offset, numberOfResults);
    }

    public DbResultIterator search(DSQuery query, int offset, int numberOfResults)
        throws DSException
    {
        // use searchB for the normal containment scope unless results are filtered, searchA otherwise
        boolean usesNormalScope = true;
        if (query.getCollectionScope() != null) {
            String[] queryLinkTypes = query.getCollectionScope().getLinkTypes();
            // The normal scope is exactly the two link types containment and draftContainment, in
            // either order; any other list, including one with a single entry, sends the query
            // through searchA.
            usesNormalScope = (((queryLinkTypes.length == 2) &&
                                ((queryLinkTypes[0].equals("containment") &&
                                  queryLinkTypes[1].equals("draftContainment")) ||
                                 (queryLinkTypes[1].equals("containment") &&
                                  queryLinkTypes[0].equals("draftContainment")))));
        }

        // searchB leaves access filtering to the search server, which gets the caller's handle and
        // groups; searchA filters each chunk against the database, so it also runs when
        // filterSearchResult is set.
        DbSearchResultSet key = (!filterSearchResult && usesNormalScope) ?
            searchB(query, offset, numberOfResults) :
            searchA(query, offset, numberOfResults);
        if (key == null) {
            return new DbResultIterator(); // No result
        } else {
            // The cached results are taken out as an iterator and then dropped from the static map
            // at once, so an entry created by this overload never outlives the call.
            DbResultIterator returnThis = searchIterator(key.key);
            removeSearchResult(key.key);
            returnThis.setIndexingInProgress(key.indexingInProgress);
            returnThis.setTotalCount(key.totalCount);
            return returnThis;
        }
    }

    public DbSearchResultSet search(DSQuery query, int key)
        throws DSException
    {
        // use searchB for the normal containment scope unless results are filtered, searchA otherwise
        boolean usesNormalScope = true;
        if (query.getCollectionScope() != null) {
            String[] queryLinkTypes = query.getCollectionScope().getLinkTypes();
            usesNormalScope = (((queryLinkTypes.length == 2) &&
                                ((queryLinkTypes[0].equals("containment") &&
                                  queryLinkTypes[1].equals("draftContainment")) ||
                                 (queryLinkTypes[1].equals("containment") &&
                                  queryLinkTypes[0].equals("draftContainment")))));
        }

        // Unlike the three-argument search, this overload starts at offset 1 and takes the query
        // limit as its page size, and leaves the cached entry in the map for the caller to remove
        // by key.
        return (!filterSearchResult && usesNormalScope) ?
             searchB(query, 1, query.getLimit()) :
        	 searchA(query, 1, query.getLimit());
    }


        private DbSearchResultSet searchA(DSQuery query, int offset, int numberOfResults)
        throws DSException
    {
        long beginTime = 0;
        // Logging
        long t0 = System.currentTimeMillis();
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace("BackendSessionImpl.search A");

        if (!server.readModeNeeded())
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        if (query == null)
            throw new IllegalArgumentException();

        DbConnection connection = null;
        SearchResults srs = null;
        try
        {
            connection = server.getConnection("searchA");
            SearchServer searchServer = server.getSearchServer();

			Vector results = new Vector();
            int chunksize = 500;
			int numberOfPasses = 0;
            int x = offset;
            boolean partialResult = false;
            int totalCount = 0;
            int totalcount = 0;
			long[] totalTimes = new long[2];
            long totalVerityTime = 0;

            // fetch the hits chunk by chunk and keep those the user may see
            do {

			long t1 = System.currentTimeMillis();
                srs = searchServer.searchk2("123", query, locale, null, x, chunksize);
			long t2 = System.currentTimeMillis();
			totalVerityTime += (t2 - t1);

			if (srs == null)
				break;

			int resultcount = (srs != null && srs.results != null) ?
                                srs.results.size() : 0;

			// The total count and partial flag come from the last chunk fetched, so they describe
			// the raw hits, not the filtered results.
			totalcount = srs.totalCount;
            partialResult = srs.partial;
            totalCount = srs.totalCount;
			DSHandle[] handles = getDSHandles(srs.results);

            long t3 = System.currentTimeMillis();
            long[] times = new long[2]; // 0 = aclFilterTime  1 = scopeFilterTime
            DSHandle[] filteredHandle = connection.filterSearchResult(
                handles, query, times, server.getMembership(connection, loginPrincipalHandle));
            totalTimes[0] += times[0];
            totalTimes[1] += times[1];
            if (server.logger.isDebugEnabled())
                server.logger.debug("BackendSessionImpl.search: of the " +
                                    handles.length + " handles given to filterSearchResult, got " +
                                    filteredHandle.length + " back");

            long t4 = System.currentTimeMillis();
			// A chunk with no visible hit still moves x forward; without this the same chunk would
			// be fetched again forever.
			if (filteredHandle == null || filteredHandle.length == 0) {
				// nothing visible in this chunk, go on with the next one
				x += chunksize;
				if (x > totalcount) break;
				numberOfPasses++;
				continue;
			}

			// Visible handles are matched back to the SearchResult objects so the search server's
			// order and data are kept, and results stop at numberOfResults even in the middle of a
			// chunk.
			Vector vfh = new Vector(Arrays.asList(filteredHandle));

			if (srs.results != null) {
                   Iterator it = srs.results.iterator();
                   while (it.hasNext()) {
                        SearchResult sr = (SearchResult)it.next();
                        if (vfh.contains(sr.handle)) {
                            results.addElement(sr);
                            if (results.size() >= numberOfResults) break;
                        }

                   }

			}

			if (results.size() >= numberOfResults) break;

			x += chunksize;
			if (x > totalcount) break;

			numberOfPasses++;

		} while (true);
        long t5 = System.currentTimeMillis();
        if (server.logger.isDebugEnabled())
            server.logger.debug("BackendSessionImpl.searchA: total search time = " +
                                (t5-t0) + " ms.");


            // searchResultKey and searchResults are static and unsynchronized, so keys are shared
            // by all sessions and concurrent searches can race on the increment and on the map.
            int newKey = ++searchResultKey;
            SessionSearchResults newResults =
                new SessionSearchResults(query.getSelectSet(), numberOfResults,
                                         results);
            searchResults.put(new Integer(newKey), newResults);
            if (server.logger.isTraceEnabled())
                logSearchData(query, numberOfPasses, totalcount,
                              results.size(),
                              totalVerityTime,
                              0, totalTimes[0], totalTimes[1]);
            return new DbSearchResultSet(results.size(),
                                         newKey,
                                         new SearchResultCloseNotifier(newKey),
                                         partialResult, totalCount);
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DSException(1100, e);
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            // Logging
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.search",
                         beginTime);
        }
    }

	// Convert SearchResults to an array of DSHandle
	private DSHandle[] getDSHandles(Vector sresults) {
		// Returns null rather than an empty array for an empty chunk; filterSearchResult receives
		// that null.
		if (sresults == null || sresults.size() == 0) return null;

		Vector hs = new Vector();
		for (int i=0; i<sresults.size(); i++) {
			hs.addElement(((SearchResult)sresults.elementAt(i)).handle);
		}
		return (DSHandle[]) hs.toArray(new DSHandle[0]);
	}

        private DbSearchResultSet searchB(DSQuery query, int offset, int numberOfResults)
        throws DSException
    {
        long beginTime = 0;
        // Logging
        long t0 = System.currentTimeMillis();
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace("BackendSessionImpl.search B");

        if (!server.readModeNeeded())
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        if (query == null)
            throw new IllegalArgumentException();

        DbConnection connection = null;
        SearchResults srs = null;
        try
        {
            connection = server.getConnection("searchB");
            SearchServer searchServer = server.getSearchServer();

			long t1 = System.currentTimeMillis();
            // non-admin users pass themselves and their groups to the search server
            String usergroups = null;
            // Admin is searched without a principal list, so the search server gets usergroups as
            // null.
            if (!loginPrincipalHandle.equals(DSUser.admin_handle)) {
                StringBuffer buf = new StringBuffer();
                // Each handle is followed by a comma and a space; the trailing two characters are
                // cut below. The buffer always holds at least the login principal, so the length
                // check always passes.
                buf.append(loginPrincipalHandle.toExternalForm()+", ");
                try {
                    DbResultIterator ri = getGroups(loginPrincipalHandle, DSSelectSet.NO_PROPERTIES);
                    if (ri != null) {
                        while (ri.hasNext()) {
                            DbResultItem item = ri.next();
                            if (item != null)
                                buf.append(item.getHandle().toExternalForm()+", ");
                        }
                    }
                }
                catch (Exception ex) {
                    server.logger.error("Error getting parent Groups for "+loginPrincipalHandle.toExternalForm());
                }
                if (buf.length() != 0)
                    usergroups = buf.substring(0,buf.length()-2);
            }

            srs = searchServer.searchk2("123", query, locale, usergroups, offset, numberOfResults);
      		long t2 = System.currentTimeMillis();

            if (server.logger.isDebugEnabled())
                server.logger.debug("BackendSessionImpl.searchB: total search time = "
                                    + (t2-t1) + " ms.");

			if (srs == null) {
                if (server.logger.isDebugEnabled())
                    server.logger.debug("BackendSessionImpl.searchB: No result.");
                // Logging Search information
                if (server.logger.isTraceEnabled())
                    logSearchData(query, 1, 0, 0,
                                  t2 - t1,
                                  0, 0, 0);
                // A null result set is passed on to search, which turns it into an empty iterator.
                return null;
            }

            // Logging Search information
            if (server.logger.isTraceEnabled())
                logSearchData(query, 1, srs.totalCount,
                              (srs.results != null) ? srs.results.size() : 0,
                              t2 - t1,
                              0, 0, 0);
            int newKey = ++searchResultKey;
            SessionSearchResults newResults =
                new SessionSearchResults(query.getSelectSet(), numberOfResults,
                                         srs.results);
            searchResults.put(new Integer(newKey), newResults);

            return new DbSearchResultSet(
                (srs.results != null) ? srs.results.size() : 0,
                newKey,
                new SearchResultCloseNotifier(newKey),
                srs.partial,
                srs.totalCount);
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DSException(1100, e);
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            // Logging
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.searchB",
                         beginTime);
        }
    }

}
