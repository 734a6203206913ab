package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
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

/**
 * This is the JDBC DbConnection for the repository. It uses a shared class map, provider name,
 * property bean and logger held in static fields.
 */
public class DbConnectionJDBC implements DbConnection {
    private static Map classes = null;
    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;
    /**
     * -1 is passed as the threshold to every retrieveResults and getLinkParents call.
     */
    private int threshold = -1;

    /**
     * Get all of the objects in the repository that are marked deleted and
     * are readable.
     * 
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                the deleted objects
     */
    public DbResultIterator deletedObjects(DSSelectSet selectList, DbMembership caller) throws DatabaseException {
        selectList = Utils.fixNullSelectList(selectList, (String[]) null, getClasses(), false);

        StringBuffer query = new StringBuffer();
        query.append("SELECT ");
        query.append(Utils.generateSelect(selectList, getClasses(), true));
        query.append("FROM DSObject_table, isDeleted_table ");
        query.append("WHERE DSObject_table.handle_id = isDeleted_table.handle_id ");

        if (logger.isDebugEnabled()) {
            logger.debug("Here's the deletedObjects query string: " + query.toString());
        }

        Statement s = getStatement();
        ResultSet rs = null;

        try {
            // do the big query
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger.error("Got this exception doing the deletedObjects query: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1501, "Error doing the deletedObjects query", e);
            }

            // put all the results into the temp object list
            Map resultsMap = null;
            try {
                // The results are keyed by DSHandle, which is what allows filtering by handle
                // afterwards.
                resultsMap = Utils.retrieveResults(rs, selectList, getClasses(), providerName, 0, threshold);
            } catch (SQLException e) {
                logger.error("DbConnection.deletedObjects: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() + ", while retrieving results from this query: " + query.toString());
                throw new DatabaseException(1502, "Error enumerating SQL result", e);
            }

            // keep only the objects the caller may read
            DSHandle[] handles = (DSHandle[]) resultsMap.keySet().toArray(new DSHandle[resultsMap.size()]);
            // Content admins see every deleted object. Everyone else gets only the handles that
            // pass canReadOrSearchAll.
            DSHandle[] canReadThese = handles;

            if (!caller.isContentAdmin()) {
                canReadThese = Utils.canReadOrSearchAll(handles, 1, b.getLinkChunkSize(), caller, s, providerName, 4, true);
            }

            DbResultIterator results = new DbResultIterator();

            // Results keep the order of canReadThese. Every handle in it came from resultsMap's
            // keys, so each lookup returns the item loaded for that handle.
            for (int i = 0; i < canReadThese.length; i++) {
                results.add((DbResultItem) resultsMap.get(canReadThese[i]));
            }

            // Extra properties are loaded after filtering, so unreadable objects are never bulk
            // loaded.
            Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

            return results;
        } finally {
            try {
                // The result set is closed before its statement. Errors while closing are ignored
                // so the original exception is kept.
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }

            closeStatement(s);
        }
    }

    public DbResultIterator deletedObjectsJOINED(DSSelectSet selectList, DbMembership caller) throws DatabaseException {
        selectList = Utils.fixNullSelectList(selectList, (String[]) null, getClasses(), false);

        StringBuffer query = new StringBuffer();

        // don't send this hint if text values will be loaded
        if (Utils.hasTextFields(selectList, classes)) {
            query.append("SELECT ");
        } else {
            query.append("SELECT /* deletedObjects */ " + b.sqlHint("deletedObjects") + " DISTINCT ");
        }

        query.append(Utils.generateSelect(selectList, getClasses(), true));
        query.append("FROM DSObject_table, ACL_table ");

        query.append("WHERE DSObject_table.handle_index = ACL_table.handle_index AND ");
        query.append("      DSObject_table.handle_class = ACL_table.handle_class AND ");
        // Unlike deletedObjects, this variant checks the Object_isDeleted flag and filters by ACL
        // membership in SQL instead of filtering the handles afterwards.
        query.append("( DSObject_table.Object_isDeleted = 1 ) ");

        // where clause with membership stuff
        query.append("AND ( ");
        query.append(Utils.appendMembership(caller, 4, true));
        query.append(" )");

        if (logger.isDebugEnabled()) {
            logger.debug("Here's the deletedObjects query string: " + query.toString());
        }

        Statement s = getStatement();
        ResultSet rs = null;

        try {
            // do the big query
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger.error("Got this exception doing the deletedObjects query: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1501, "Error doing the deletedObjects query", e);
            }

            DbResultIterator results = new DbResultIterator();
            try {
                // Properties are added inside the same try block, so an SQLException from either
                // step is reported as error 1502.
                Utils.retrieveResults(rs, selectList, results, getClasses(), providerName, 0, threshold);
                Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());
            } catch (SQLException e) {
                logger.error("DbConnection.deletedObjects: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() + ", while retrieving results from this query: " + query.toString());
                throw new DatabaseException(1502, "Error enumerating SQL result", e);
            }

            return results;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }

            closeStatement(s);
        }
    }

    /**
     * Get all objects owned by this object
     * 
     * @param owner           DSHandle to get owned objects from
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLink (HandleLink iterator)
     */
    public DbResultIterator getOwnedObjects(DSHandle owner, DSSelectSet selectList, DbMembership caller) throws DatabaseException, DSException {
        HashSet docCloneClasses = new HashSet();
        Iterator classIter = classes.keySet().iterator();

        while (classIter.hasNext()) {
            DbClass theClass = (DbClass) classes.get((String) classIter.next());

            // Every class whose originalName is "Document" counts as a document clone. Their IDs
            // are kept as Integer so the contains() test below can match them.
            if (theClass.originalName.equals("Document")) {
                docCloneClasses.add(new Integer(ClassIDMapper.fromClassName(theClass.name)));
            }
        }

        ArrayList owned = new ArrayList();
        HashSet ownedDocsAndDocParts = new HashSet();
        HashSet ownedUnderlings = new HashSet();
        int versionClassID = 5;
        int renditionClassID = 6;

        // This call only collects the handles of objects linked through "owner". No properties are
        // loaded until the end.
        DbResultIterator ownedIter = getLinkSources(owner, new String[] { "owner" }, false, DSSelectSet.NO_PROPERTIES, caller);

        //  segregate all owned objects 
        while (ownedIter.hasNext()) {
            DSHandle h = ownedIter.next().getHandle();
            int classID = ClassIDMapper.fromClassName(h.getClassName());

            // Versions and Renditions are held back here, so that whether each one is included can
            // be decided from its parents below.
            if ((classID == versionClassID) || (classID == renditionClassID)) {
                ownedUnderlings.add(h);
            } else if (docCloneClasses.contains(new Integer(classID))) {
                ownedDocsAndDocParts.add(h);
            } else {
                owned.add(h);
            }
        }

        Statement s = null;

        try {
            s = getStatement();

            //  are there owned objects of the type Version or Rendition 
            if (ownedUnderlings.size() > 0) {
                DbResultIterator parentIter = getLinkSourcesLinkPairsInner(
                        (DSHandle[]) ownedUnderlings.toArray(new DSHandle[ownedUnderlings.size()]),
                        new String[] { "version", "draftVersion", "rendition" },
                        false, null, DSSelectSet.NO_PROPERTIES,
                        0,
                        s, caller);

                HashMap vParentMap = new HashMap();
                HashMap rParentMap = new HashMap();

                while (parentIter.hasNext()) {
                    DbResultItem nextItem = parentIter.next();
                    DSHandle child = nextItem.getLinkedFrom();
                    DSHandle parent = nextItem.getHandle();

                    if (child.getClassName().equals("Version")) {
                        vParentMap.put(child, parent);

                        // A Version is added only when its parent document is not already owned,
                        // so it is not loaded a second time alongside that parent. The handle
                        // added here is the child, since getLinkedFrom() is the Version.
                        if (!ownedDocsAndDocParts.contains(parent)) {
                            ownedDocsAndDocParts.add(nextItem.getLinkedFrom());
                        }
                    } else {
                        rParentMap.put(child, parent);
                    }
                }

                // for Renditions, we have to look 1 level higher for ownership
                Iterator iter = rParentMap.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry nextEntry = (Map.Entry) iter.next();
                    DSHandle rend = (DSHandle) nextEntry.getKey();
                    DSHandle ver = (DSHandle) nextEntry.getValue();

                    // This must run after the loop above, because that loop fills
                    // ownedDocsAndDocParts with Versions. A Rendition is dropped when its Version,
                    // or that Version's parent, is already in the set.
                    if (
                        (!ownedDocsAndDocParts.contains(ver)) &&
                            (!ownedDocsAndDocParts.contains((DSHandle) vParentMap.get(ver)))
                    ) {
                        ownedDocsAndDocParts.add(rend);
                    }
                }
            }

            // Plain owned objects come first, followed by documents, versions and renditions.
            // Within the second group the order is whatever the HashSet gives.
            DSHandle[] all = new DSHandle[owned.size() + ownedDocsAndDocParts.size()];
            System.arraycopy(owned.toArray(), 0, all, 0, owned.size());
            System.arraycopy(ownedDocsAndDocParts.toArray(), 0, all, owned.size(), ownedDocsAndDocParts.size());

            DbResultIterator results = null;

            // Properties are loaded only when something is owned; otherwise an empty iterator is
            // returned.
            if (all.length > 0) {
                results = loadPropertiesInner(all, selectList, s);
            } else {
                results = new DbResultIterator();
            }

            return results;
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }

    /**
     * Get the link destinations of a deleted object, or the top level deleted
     * objects when no handle is given
     * 
     * @param handle          DSHandle to get link destinations for, or null
     * @param linkTypes       Type of links to follow
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLink (HandleLink iterator)
     */
    public DbResultIterator getLinkDestinationsDeleted(
        DSHandle handle, String[] linkTypes, DSSelectSet selectList,
        DbMembership caller) throws DatabaseException, DSAuthorizationException, DSException {
        selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses(), false);

        Statement s = getStatement();
        DbResultIterator finalList = new DbResultIterator();

        try {
            // A null handle means "list the top-level deleted objects". The null is passed on
            // unchanged.
            if (handle == null) {
                // find top level deleted objects
                DbResultIterator dests = getTopLevelDeleted(handle, linkTypes, selectList, caller, s);
                finalList.addUnique(dests, false, false);
            } else {
                // the handle must be a deleted object the caller may access
                int outcome = Utils.hasPermission(handle, caller, 4, s, 1, -1);

                switch (outcome) {
                case 0:
                    throw new DSAuthorizationException(5, "Access denied.");

                case 2:
                    throw new DatabaseException(1515, "Not a deleted object.");

                default:

                    // finalList is still empty here, so the offset passed in is 0.
                    DbResultIterator dests = getNextLinkDestinations(new DSHandle[] { handle }, linkTypes, selectList, 1, false, null, finalList.size(), s, caller);
                    finalList.addUnique(dests, false, false);

                    break;
                }
            }

            Utils.addPropertiesToResult(finalList, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

            return finalList;
        } finally {
            closeStatement(s);
        }
    }

    // Returns the deleted objects that are not reached through an auto-delete link from another deleted object.
    private DbResultIterator getTopLevelDeleted(DSHandle handle, String[] linkTypes, DSSelectSet selectList, DbMembership caller, Statement s) throws DSException, DatabaseException {
        // This runs its own query and permission filter, and opens and closes a statement of its
        // own alongside s.
        DbResultIterator allDeletedObjects = deletedObjects(selectList, caller);

        DSHandle[] deletedHandles = new DSHandle[allDeletedObjects.size()];
        Map allDeletedMap = new HashMap();
        int i = 0;
        // our next goal is to eliminate all deleted objects that have a parent of
        // a deleted auto-deleted type

        while (allDeletedObjects.hasNext()) {
            DbResultItem nextItem = allDeletedObjects.next();
            DSHandle nextHandle = nextItem.getHandle();
            deletedHandles[i++] = nextHandle;
            allDeletedMap.put(nextHandle, nextItem);
        }

        // The iterator was used up filling the array and map, so it is rewound for any later
        // reader.
        allDeletedObjects.reset();

        DbResultIterator linkPairIter = getLinkSourcesLinkPairsDeleted(deletedHandles, autoDeleteLinks(), false, 1, null, DSSelectSet.NO_PROPERTIES, caller);

        DbResultIterator returnThese = new DbResultIterator();

        while (linkPairIter.hasNext()) {
            DbResultItem linkPairItem = linkPairIter.next();
            DSHandle nextPairHandle = linkPairItem.getLinkedFrom();
            // Any deleted object that is the source side of an auto-delete link pair is removed,
            // leaving only the top-level ones.
            allDeletedMap.remove(nextPairHandle);
        }

        // return an iterator containing all deleted objects that are not autodeleted
        Iterator iter = allDeletedMap.values().iterator();

        while (iter.hasNext()) {
            returnThese.add((DbResultItem) iter.next());
        }

        return returnThese;
    }

    /**
     * Get all link/destination pairs for the given set of links to destinations
     * or destinations to sources
     * 
     * @param sources         DSHandle to get link destinations for
     * @param linkTypes       Type of links to follow
     * @param depth           How deep to search
     * @param deleted         Whether to search deleted or non-deleted objects
     * @param targetClasses   Classes of objects to consider
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLinkPair (HandleLinkPair iterator)
     */
    public DbResultIterator getLinkDestinationsLinkPairsDeleted(
        DSHandle[] sources, String[] linkTypes, int depth, int deleted,
        String[] targetClasses, DSSelectSet selectList, DbMembership caller) throws DatabaseException, DSException, DSAuthorizationException {
        // Null or empty input returns early, before a statement is opened.
        if ((sources == null) || (sources.length == 0)) {
            return new DbResultIterator();
        }

        selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses());

        Statement s = getStatement();

        // filter input by canRead
        DSHandle[] filteredSources = Utils.canReadOrSearchAll(sources, 1, b.getLinkChunkSize(), caller, s, providerName, 12, false);

        // The statement is closed here by hand, because this return comes before the try/finally
        // that would otherwise close it.
        if (filteredSources.length == 0) {
            closeStatement(s);

            return new DbResultIterator();
        }

        try {
            DbResultIterator results = getLinkDestinationsLinkPairsInner(filteredSources, linkTypes, depth, targetClasses, selectList,
                                                                         deleted, s, caller);
            Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

            return results;
        } finally {
            closeStatement(s);
        }
    }

    /**
     * Get all the link sources of a deleted destination (useful for finding
     * out what folder an object is in)
     * 
     * @param handle          Get the sources of this linked object
     * @param linkTypes       Type of links to follow
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLink (HandleLink iterator)
     */
    public DbResultIterator getLinkSourcesDeleted(
        DSHandle handle, String[] linkTypes, DSSelectSet selectList,
        DbMembership caller) throws DatabaseException, DSAuthorizationException {
        selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses(), false);

        Statement s = getStatement();

        DbResultIterator finalList = new DbResultIterator();

        try {
            // indicate deleted objects in the hasPermission call
            int outcome = Utils.hasPermission(handle, caller, 4, s, 1, -1);

            switch (outcome) {
            case 0:
                throw new DSAuthorizationException(5, "Access denied.");

            case 2:
                throw new DatabaseException(1515, "Not a deleted object.");

            default:

                DbResultIterator sources = null;

                // Sources are looked up for the one given handle, with an offset of 0.
                sources = getNextLinkSources(new DSHandle[] { handle }, linkTypes, null, selectList, 1, false, 0, s, caller);

                // add the results to the return list
                finalList.addUnique(sources, false, false);

                Utils.addPropertiesToResult(finalList, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

                break;
            }
        } finally {
            closeStatement(s);
        }

        return finalList;
    }

    /**
     * Get all link/source pairs for the given set of links to destinations
     * or destinations to sources
     * 
     * @param destinations    DSHandle to get link sources for
     * @param linkTypes       Type of links to follow
     * @param allAncestors    Whether to go the furthest depth possible (even if
     *                        an object is owner of another as well as DOCPARTS,
     *                        do both)
     * @param deleted         Whether to search deleted or non-deleted objects
     * @param targetClasses   Classes of objects to consider
     * @param selectList      SelectList indicating properties to load
     * @param caller          Calling session
     * @return                HandleLinkPair (HandleLinkPair iterator)
     */
    public DbResultIterator getLinkSourcesLinkPairsDeleted(
        DSHandle[] destinations, String[] linkTypes, boolean allAncestors,
        int deleted, String[] targetClasses, DSSelectSet selectList, DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException {
        // Only linkTypes[0] decides the legal source classes, so linkTypes must be non-null and
        // non-empty.
        selectList = Utils.fixNullSelectList(selectList, getLegalLinkSources(linkTypes[0]), getClasses(), false);

        Statement s = getStatement();

        DSHandle[] filteredDestinations = destinations;

        // Content admins skip the read filter on the destinations.
        if (!caller.isContentAdmin()) {
            // filter input by canRead
            filteredDestinations = Utils.canReadOrSearchAll(destinations, 1, b.getLinkChunkSize(), caller, s, providerName, 12, false);
        }

        // As above, this early return has to close the statement itself.
        if (filteredDestinations.length == 0) {
            closeStatement(s);

            return new DbResultIterator();
        }

        try {
            DbResultIterator results = getLinkSourcesLinkPairsInner(filteredDestinations, linkTypes, allAncestors, targetClasses, selectList, deleted, s, caller);
            Utils.addPropertiesToResult(results, selectList, s, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

            return results;
        } finally {
            closeStatement(s);
        }
    }

    /**
     * Get a count of the number of deleted objects in the repository.
     * 
     * @return                                Number of deleted objects
     * @throws DatabaseException              when database exception occurs
     */
    public int getDeletedObjectCount() throws DatabaseException {
        if (logger.isDebugEnabled()) {
            logger.debug("getDeletedObjectCount running prepared statement");
        }
        ResultSet rs = null;

        // do the big query
        try {
            // The query must return a row with a totalCount column. The int in that first row is
            // returned as it stands.
            rs = executeDeleteObjectCountPS();
            rs.next();

            return rs.getInt("totalCount");
        } catch (SQLException e) {
            logger.error("DbConnection.getDeletedObjectCount: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
            throw new DatabaseException(
                1502,
                "Error enumerating SQL result", e
            );
        } finally {
            // close out the ResultSet ASAP
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }
        }
    }

    /**
     * Answer the question: is "testThis" deleted?
     * 
     * @param testThis                        DSHandle to test
     * @param caller                          Calling session
     * @return boolean
     * @throws DatabaseException              when database exception occurs
     * @throws DSAuthorizationException       when caller doesn't have the permissions
     */
    public boolean isDeleted(DSHandle testThis, DbMembership caller) throws DatabaseException, DSAuthorizationException {
        StringBuffer query = new StringBuffer("SELECT /* isDeleted */ " + b.sqlHint("isDeleted") + " DSObject_table.Object_isDeleted ");

        query.append("FROM DSObject_table, ACL_table ");

        query.append("WHERE DSObject_table.handle_index = ACL_table.handle_index AND DSObject_table.handle_class = ACL_table.handle_class AND ");
        query.append("( DSObject_table.handle_class = ");
        // The class ID and index are written into the SQL as numbers, not bound as parameters.
        query.append(ClassIDMapper.fromClassName(testThis.getClassName()));
        query.append(" AND DSObject_table.handle_index = ");
        query.append(testThis.getIndex());
        query.append(" ) AND ( ");
        // The ACL membership clause makes a row come back only when the caller passes; otherwise
        // the query returns no rows.
        query.append(Utils.appendMembership(caller, 4, true));
        query.append(" )");

        Statement s = getStatement();
        ResultSet rs = null;

        try {
            // do the big query
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger.error("Got this exception doing the isDeleted query: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(1501, "Error doing the isDeleted query", e);
            }

            int objDeleted = 0;

            try {
                // Getting no row cannot tell "no access" apart from "no such handle", so both
                // raise the same exception, as does an SQLException.
                if (rs.next()) {
                    objDeleted = rs.getInt("Object_isDeleted");
                } else {
                    throw new DSAuthorizationException(5, "no access or bad handle " + testThis.toString());
                }
            } catch (SQLException e) {
                throw new DSAuthorizationException(5, "no access or bad handle " + testThis.toString());
            }

            // Only the value 1 counts as deleted.
            return (objDeleted == 1);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqle) {
            }

            closeStatement(s);
        }
    }

    /**
     * Restore deleted objects including the objects deleted along with them.
     * 
     * @param handles                         List of DSHandles to restore
     * @param caller                          Calling session
     * @return DSHandle[]
     * @throws DatabaseException              when database exception occurs
     */
    public DSHandle[] restoreObjects(DSHandle[] handles, DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException {
        // Be sure that we don't process duplicate handles.
        HashSet handlesSet = new HashSet();

        // Duplicates are removed before the permission check. The array is rebuilt only when a
        // duplicate was found, and the rebuilt order follows the HashSet, not the caller's order.
        for (int i = 0; i < handles.length; i++) {
            handlesSet.add(handles[i]);
        }

        if (handlesSet.size() != handles.length) {
            handles = (DSHandle[]) handlesSet.toArray(new DSHandle[handlesSet.size()]);
        }

        Statement s = getStatement();

        try {
            // check "restore" permission on all handles
            int outcome = Utils.hasPermission(handles, caller, 1, s, 1, -1);

            // Outcome 1 is the only one that continues. Outcome 2 returns an empty array rather
            // than throwing, and any value not handled by name becomes "Not restorable."
            if (outcome != 1) {
                if (outcome == 2) {
                    // nothing to restore, just return immediately!
                    return new DSHandle[0];
                } else if (outcome == 5) {
                    throw new DatabaseException(6, "List of handles to restore can't include both deleted and undeleted objects at this time.");
                } else if (outcome == 0) {
                    throw new DSAuthorizationException(5, "must have manage permission");
                } else if (outcome == -1) {
                    throw new DatabaseException(3, "Invalid handle(s)");
                } else {
                    throw new DatabaseException(6, "Not restorable.");
                }
            }
            // end hasPermission check

            // collect the objects reached through auto-delete links and filter them by their parents
            HashSet candidates = Utils.getDeleteCandidates(handlesSet, autoDeleteLinks(), 1, true, caller, s, b.getLinkChunkSize(), getClasses());

            DSHandle[] candidatesArray = (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);
            // Parents are looked up over both delete and required links, and the filter below
            // checks them against requiredLinks().
            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray, deleteAndRequiredLinks(), DSSelectSet.NO_PROPERTIES, 1, getClasses(), s, providerName, b.getLinkChunkSize(), threshold);

            // The candidates set as it stands after this call is what gets marked restored and
            // what is returned.
            Utils.filterDeleteCandidates(handlesSet, requiredLinks(), candidates, candidatesWithParents);

            ArrayList batchStrings = new ArrayList();
            Utils.getMarkDeleteRestoreSQL(candidates, 0, caller.getPrincipalHandle(), providerName, b.getTermsChunkSize(), batchStrings);

            // This default matters. If the transaction fails, the exception is logged and rolled
            // back but not rethrown, so this zero is what makes the check below throw.
            int[] updateCounts = { 0, 0 };

            try {
                beginTransaction();
                updateCounts = retryableExecuteBatch(s, batchStrings);
                commit();
            } catch (Exception e) {
                rollback();
                logger.error("Got this exception doing the restoreObject clear deleted: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Update count is " + updateCounts[0]);
            }

            // A zero count for the first batch entry is treated as a failed restore and reported
            // as no access or a bad handle. This also covers a batch that threw, because
            // updateCounts then keeps its { 0, 0 } default.
            if (updateCounts[0] == 0) {
                throw new DSAuthorizationException(1510, "no access or bad handle (setting deleted) ");
            }

            return (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);
        } finally {
            closeStatement(s);
        }
    }

}
