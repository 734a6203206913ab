package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {
    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;

    public DbResultIterator getLinkDestinationsLinkPairs(DSHandle sources[],
            String linkTypes[], int depth, String targetClasses[],
            DSSelectSet selectList, DbMembership caller)
            throws DatabaseException, DSException, DSAuthorizationException {
        DSHandle sourcesCanRead[];
        // Null or empty sources give an empty result without touching the database.
        if ((sources == null) || (sources.length == 0)) {
            return new DbResultIterator();
        }
        selectList = Utils.fixNullSelectList(selectList,
                getAllLegalLinkDestinations(linkTypes), getClasses(), false);
        Statement s = getStatement();
        // filter out handles we cannot read, search, or view.
        sourcesCanRead = Utils.canReadOrSearchAll(sources, 0, b
                .getLinkChunkSize(), caller, s, providerName,
                12, false);
        // if no handles pass, return empty result set.
        if (sourcesCanRead.length == 0) {
            closeStatement(s);
            return new DbResultIterator();
        }
        // otherwise recurse and get links.
        try {
            DbResultIterator result = getLinkDestinationsLinkPairsInner(
                    sourcesCanRead, linkTypes, depth, targetClasses,
                    selectList, 0, s, caller);

            // Properties are loaded in one bulk step after the whole walk, in chunks of the bulk
            // load size, instead of once per level.
            Utils.addPropertiesToResult(result, selectList, s, caller
                    .getPrincipalHandle(), getClasses(), b
                    .getBulkLoadChunkSize());
            return result;
        } finally {
            closeStatement(s);
        }
    }

    private DbResultIterator getLinkDestinationsLinkPairsInner(
            DSHandle[] sources, String[] linkTypes, int depth,
            String[] targetClasses, DSSelectSet selectList, int deleted,
            Statement s, DbMembership caller) throws DatabaseException,
            DSException, DSAuthorizationException {

        // calculate the complete set of classes that could be source
        // classes.

        HashSet allClassesToDo = new HashSet();
        for (int i = 0; i < linkTypes.length; ++i) {
            String[] sourceClasses = getLegalLinkSources(linkTypes[i]);
            if (sourceClasses != null) {
                for (int j = 0; j < sourceClasses.length; ++j) {
                    allClassesToDo.add(sourceClasses[j]);
                }
            }
        }

        DbResultIterator finalList = new DbResultIterator();

        DSHandle validSources[];
        // Breadth-first walk, one link level per pass. Sources whose class can't be the source of
        // any requested link type are dropped before querying. depth counts down to 0, so a depth
        // of 0 or below never hits 0 after the first decrement and walks until no new destinations
        // appear. Example: depth 2 gives two passes unless the first pass finds nothing new.
        do {

            ArrayList nextPassSources = new ArrayList();
            for (int i = 0; i < sources.length; ++i) {
                if (allClassesToDo.contains(sources[i].getClassName()) == true) {
                    nextPassSources.add(sources[i]);
                }
            }
            validSources = (DSHandle[]) nextPassSources
                    .toArray(new DSHandle[nextPassSources.size()]);

            // finalList.size() is passed so new results can be numbered after those already
            // collected.
            DbResultIterator nextPass = getNextLinkDestinations(validSources,
                    linkTypes, selectList, deleted, true, targetClasses,
                    finalList.size(), s, caller);

            // the newly found destinations are the sources of the next level
            sources = finalList.addUnique(nextPass, true, true);

            --depth;
        } while ((sources.length != 0) && (depth != 0));
        return finalList;
    }

    public int getLinkDestinationCount(DSHandle thisObject, String linkType,
            int depth, DbMembership caller) throws DatabaseException,
            DSAuthorizationException {
        if (logger.isDebugEnabled()) {
            logger
                    .debug("Running the query for getLinkDestinationCount as a prepared statement, on handle "
                            + thisObject + ", with link type " + linkType);
        }
        try {

            // Depth 1 is answered by one count query. Any other depth runs the full walk with no
            // properties and counts the rows, so its cost grows with the result.
            if (depth == 1) {
                return executeGetLinkDestinationCountPS(linkType, thisObject);
            } else {
                // fetches every destination just to count them.
                DbResultIterator result = getLinkDestinations(thisObject,
                        new String[] { linkType }, depth,
                        DSSelectSet.NO_PROPERTIES, caller);
                return result.size();
            }
        } catch (SQLException sqlException) {
            logger
                    .error("DbConnection.getLinkDestinationCount: caught exception "
                            + sqlException.getClass().getName()
                            + " with message: " + sqlException.getMessage());
            throw new DatabaseException(
                    1502,
                    "Error enumerating SQL result in getLinkDestinationCount",
                    sqlException);
        }
    }

    // get destination counts
    public Map getDestinationCounts(DSHandle handles[], String[] linkTypes)
            throws DatabaseException, DSException {
        return getDestinationCountsInternal(handles, linkTypes,
                0);
    }

    public Map getDestinationCountsDeleted(DSHandle handles[],
            String[] linkTypes) throws DatabaseException, DSException {
        return getDestinationCountsInternal(handles, linkTypes,
                1);
    }

    /**
     * deleted 0 counts live destinations, 1 deleted ones, and -1 counts both.
     */
    public Map getDestinationCountsInternal(DSHandle handles[],
            String[] linkTypes, int deleted) throws DatabaseException,
            DSException {
        Map returnMap = new HashMap();

        // Handles are split into chunks of the link chunk size so each IN-style handle list stays
        // bounded. Example: 250 handles with chunk size 100 give chunks of 100, 100 and 50. All
        // chunks write into the same map.
        for (int i = 0; i < handles.length; i += b.getLinkChunkSize()) {
            ArrayList handleArrayList = new ArrayList();

            // j != handles.length stops the last, short chunk at the array end.
            for (int j = i; (j < (i + b.getLinkChunkSize()))
                    && (j != handles.length); ++j) {
                handleArrayList.add(handles[j]);
            }
            getDestinationCountsInternalChunked(handleArrayList, linkTypes,
                    deleted, returnMap);
        }
        return returnMap;
    }

    // get destination counts
    private void getDestinationCountsInternalChunked(ArrayList handles,
            String[] linkTypes, int deleted, Map returnMap)
            throws DatabaseException, DSException {

        // From all of these use those that are valid sources
        // for this link.
        handles = Utils.getValidSourcesFor(handles, linkTypes, getClasses());
        // Handles that can't be a source of any of the link types never get an entry in the map,
        // not even 0.
        if (handles.size() == 0) {
            // no handles passed.
            return;
        }
        // Take this to mean that none of the handles are
        // allowed to specify this link type (based on sources).
        linkTypes = Utils.filterLegalSourceLinks(linkTypes, handles,
                getClasses());
        if (linkTypes.length == 0) {
            // no link types passed.
            return;
        }
        StringBuffer query = new StringBuffer();
        query.append("SELECT /* getDestinationCountsInternalChunked */ "
                + b
                        .sqlHint("getDestinationCountsInternalChunked")
                + " source_id, count(destination_id) AS linkCount ");
        query.append(" FROM Link_table ");
        query.append(" WHERE ( ");
        for (int i = 0; i < linkTypes.length; ++i) {
            if (i != 0) {
                query.append(" OR ");
            }
            // Link names are mapped to stored ids before being put in the SQL text.
            query.append(" Link_table.linkType = '"
                    + LinkIDMapper.fromLinkName(linkTypes[i]) + "' ");
        }

        query.append(" ) AND ( ");
        Utils.appendHandleIDList(query, (DSHandle[]) handles
                .toArray(new DSHandle[handles.size()]), 0, handles.size(),
                "source_id");
        query.append(" ) ");

        if (deleted != -1) {
            query.append(" AND destination_isDeleted = " + deleted);
        }

        query.append(" GROUP BY source_id");
        if (logger.isDebugEnabled()) {
            logger.debug("Here's the getDestinationCounts query: "
                    + query.toString());
        }
        Statement s = null;
        try {
            s = getStatement();
            ResultSet rs = null;
            try {
                rs = retryableExecuteQuery(s, query.toString());
            } catch (Exception e) {
                logger
                        .error("Got this exception doing the getDestinationCounts query: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(
                        1502,
                        "Error executing query to get counts", e);
            }
            try {
                DSHandle handle;
                long source_id;
                int linkCount;
                while (rs.next()) {
                    source_id = rs.getLong("source_id");
                    handle = HandleHelper.handleFromID(source_id);
                    linkCount = rs.getInt("linkCount");
                    returnMap.put(handle, new Integer(linkCount));
                }
                // GROUP BY returns no row for a source without links, so each valid handle in the
                // chunk is filled in with 0. This relies on handleFromID giving a handle equal to
                // the one passed in.
                for (int i = 0; i < handles.size(); ++i) {
                    if (returnMap.get(handles.get(i)) == null) {
                        returnMap.put(handles.get(i), new Integer(0));
                    }
                }
            } catch (SQLException e) {
                logger
                        .error("DbConnection.getDestinationCounts: caught exception "
                                + e.getClass().getName()
                                + " with message: "
                                + e.getMessage()
                                + ", while retrieving from this query: "
                                + query.toString());
                throw new DatabaseException(
                        1502,
                        "Error enumerating SQL result", e);
            } finally {
                // Close failures are ignored so they don't hide the real outcome; the statement is
                // still closed in the outer finally.
                try {
                    if (rs != null)
                        rs.close();
                } catch (SQLException sqle) {
                }
            }
        } finally {
            closeStatement(s);
        }
    }

    // ---------------------------------------------------------------
    // Links
    public DbResultIterator getLinkDestinationsLinkedOutsideTree(
            DSHandle thisObject, String linkType, int depth,
            DSSelectSet selectList, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {
        throw new DatabaseException(1,
                "not implemented");
    }

    public DSHandle[] addLinkDestinations(DSHandle toThisObject,
            DSHandle[] destinations, String linkType, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {

        // get link desc.
        DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks().get(linkType);

        // enforce multiplicity. (Just check having exactly one
        // destination here.)
        if (destinations.length > 1 && parentLinkDesc.hasMultiDestinations() == false) {
            throw new DatabaseException(
                    1519,
                    "invalid link parameters.");
        }

        Statement s = null;

        HashSet aclChangedHandles = new HashSet();
        try {
            s = getStatement();
            // ---------------------------------------------------------

            validateLinkParams(new DSHandle[] { toThisObject }, destinations,
                    linkType, s);

            // check if the link already exists
            if (Utils.linkOneToManyExists(toThisObject, linkType,
                    destinations, b.getLinkChunkSize(), s)) {
                throw new DatabaseException(
                        1519,
                        "link already exists.");
            }
            // ---------------------------------------------------------
            // now, check authorizations.
            if (linkType.equals("membership")
            && Utils.isAdminGroup(toThisObject)) {
                // only the admin user and principals below the admin group
                // can add to the admin group.

                if (caller.getPrincipalHandle().equals(DSUser.admin_handle) == false
                        && isAncestor(toThisObject, caller
                                .getPrincipalHandle(),
                                "membership", caller) == false) {
                    throw new DSAuthorizationException(
                            5,
                            "insufficient access for admin group");
                }
            } else {
                // the normal case: check the link type's source permission.
                int permissions = parentLinkDesc.getSourcePermissions();
                if (logger.isDebugEnabled()) {
                    logger.debug("Got this permission: " + permissions);
                }

                // hasPermission must return exactly 1; any other value, including for a deleted
                // source, is treated as a denial.
                if (Utils.hasPermission(toThisObject, caller, permissions, s,
                        0, -1) != 1) {
                    throw new DSAuthorizationException(
                            5,
                            "linkType-specific permissions or deleted");
                }
            }
            try {
                int inherits = parentLinkDesc.getAutoInheritPermissions();

                int addToSource = parentLinkDesc.getAddToSourceACL();

                // When the link adds to the source ACL, the source itself is modified, so it must
                // not be a record.
                if (addToSource != 0) {
                    if (Utils.careAboutRecords(
                            new DSHandle[] { toThisObject }, getClasses()) == true) {
                        this.assureNoRecords(
                                new DSHandle[] { toThisObject }, s);
                    }
                }

                ArrayList batchStrings = new ArrayList();
                for (int i = 0; i < destinations.length; ++i) {
                    // Auto-inherit takes precedence; a link type with both settings only gets the
                    // inherited ACL on each destination.
                    if (inherits != 0) {
                        addAutoInheritACLBatch(toThisObject, destinations[i],
                                inherits, s, batchStrings, aclChangedHandles);
                    } else if (addToSource != 0) {
                        addAddToSourceACLBatch(toThisObject, destinations[i],
                                addToSource, s, batchStrings, aclChangedHandles);
                    }
                }
                // add the link rows to the batch
                Utils.makeAddLinkBatches(toThisObject, linkType,
                        destinations, batchStrings);

                // Handles whose ACL changes, plus the source when the link sets modified, must not
                // be records. They are checked before any write runs.
                HashSet cantBeRecords = new HashSet(aclChangedHandles);
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(toThisObject, caller
                            .getPrincipalHandle(), providerName, batchStrings);
                    cantBeRecords.add(toThisObject);
                }
                if (cantBeRecords.size() > 0) {
                    if (Utils.careAboutRecords(cantBeRecords, getClasses()) == true) {
                        this.assureNoRecords(cantBeRecords, s);
                    }
                }
                // The transaction opens only after every check and every batch string is built, so
                // a failed permission or records check leaves nothing to roll back. ACL rows, link
                // rows and the modified update commit together or not at all.
                beginTransaction();
                retryableExecuteBatch(s, batchStrings);
                commit();
            } catch (SQLException se) {
                rollback();
                logger
                        .error("Got this SQL exception adding link destinations: "
                                + se.getClass().getName()
                                + " with this message: " + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException(
                        1500,
                        "addLinkDestinations", se);
            } catch (DSException e) {
                rollback();
                logger.error("Got this exception adding link destinations: "
                        + e.getClass().getName() + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
                // Rewrapped with the original error code and message, but the cause is not
                // attached.
                throw new DatabaseException(e.getErrorCode(), e.getMessage());
            }
        } finally {
            closeStatement(s);
        }
        // Returns every handle whose ACL the batch changed, so the caller can refresh them. The
        // array is empty when neither ACL setting applies.
        DSHandle[] results = new DSHandle[aclChangedHandles.size()];
        return (DSHandle[]) aclChangedHandles.toArray(results);
    }

    /**
     * Writes only the link rows: no multiplicity, duplicate, permission, ACL or modified handling,
     * and no explicit transaction.
     */
    public void addLinkDestinationsNoCheck(DSHandle toThisObject,
            DSHandle[] destinations, String linkType) throws DatabaseException {
        Statement s = null;
        try {
            s = getStatement();
            // ---------------------------------------------------------
            ArrayList batchStrings = new ArrayList();
            Utils.makeAddLinkBatches(toThisObject, linkType, destinations,
                    batchStrings);
            retryableExecuteBatch(s, batchStrings);
        } catch (DSException e) {
            logger.error("Got this exception adding link destinations: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(e.errorCode, "addLinkDestinationsNoCheck", e);
        } catch (SQLException e) {
            logger.error("Got this exception adding link destinations: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();

            throw new DatabaseException(1500, "addLinkDestinationsNoCheck", e);
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }

    public void removeLinkDestinations(DSHandle fromThisObject,
            DSHandle[] destinations, String linkType, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {
        // get link desc.
        DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks().get(linkType);

        // Required links can never be removed through this method, whatever the caller's rights.
        if (parentLinkDesc.isRequiredBySource() == true) {
            // this destination is required by the source of the DS link
            // therefore it cannot be removed this way
            throw new DatabaseException(
                    1520,
                    "Can't remove required link.");

        }

        Statement s = null;
        try {
            s = getStatement();
            if (linkType.equals("membership")
                    && Utils.isAdminGroup(fromThisObject)) {
                // only the admin user and principals below the admin group
                // can remove elements from the admin group.

                if (caller.getPrincipalHandle().equals(DSUser.admin_handle) == false
                        && isAncestor(fromThisObject, caller
                                .getPrincipalHandle(),
                                "membership", caller) == false) {
                    throw new DSAuthorizationException(
                            5,
                            "insufficient access for admin group");
                }
                // With a null destinations array the admin check is skipped; what a null list
                // removes is left to makeRemoveLinkBatches.
                if (destinations != null
                        && Utils.containsAdmin(destinations) == true) {
                    // can't remove the admin directly
                    throw new DatabaseException(
                            6,
                            "Can't remove admin from system group.");
                }

            } else {
                // the normal case: check the link type's source permission.
                int permissions = parentLinkDesc.getSourcePermissions();
                if (logger.isDebugEnabled()) {
                    logger.debug("Got this permission: " + permissions);
                }

                if (Utils.hasPermission(fromThisObject, caller, permissions, s,
                        0, -1) != 1) {
                    throw new DSAuthorizationException(
                            5,
                            "linkType-specific permissions or deleted");
                }
            }

            int results[];
            try {
                ArrayList batchStrings = new ArrayList();
                Utils.makeRemoveLinkBatches(fromThisObject, linkType,
                        destinations, batchStrings);
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(fromThisObject, caller
                            .getPrincipalHandle(), providerName, batchStrings);

                    DSHandle handleArray[] = { fromThisObject };
                    if (Utils.careAboutRecords(handleArray, getClasses()) == true) {
                        this.assureNoRecords(handleArray, s);
                    }
                }
                beginTransaction();
                results = retryableExecuteBatch(s, batchStrings);
                commit();
            } catch (DatabaseException e) {
                rollback();
                logger
                        .error("Got this exception removing a link: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw e;
            } catch (SQLException se) {
                rollback();
                logger
                        .error("Got this SQL exception removing a link: "
                                + se.getClass().getName()
                                + " with this message: " + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException(
                        1500,
                        "removeLinkDestinations", se);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Update counts: ");
            }
            for (int i = 0; i < results.length; ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + results[i]);
                }
            }
            // results[0] is the update count of the first batch entry, assumed to be the delete of
            // the link rows. Unequal to destinations.length means some link was missing, but the
            // transaction has already committed, so the rows that did match stay deleted.
            if ((destinations != null) && (results[0] != destinations.length)) {
                throw new DatabaseException(
                        1519,
                        "Could not remove a link.");
            }
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }

    public void removeLinkDestinationsNoCheck(DSHandle fromThisObject,
            DSHandle[] destinations, String linkType, DbMembership caller)
            throws DatabaseException {
        Statement s = null;
        try {
            // The descriptor is fetched before the admin check but used only for setsModified. An
            // unknown linkType throws NullPointerException there.
            DbLinkDesc parentLinkDesc = (DbLinkDesc) getLinks()
                    .get(linkType);
            // The NoCheck variant skips permission checks but still refuses to drop admin from the
            // admin group.
            if (linkType.equals("membership") && destinations != null
                    && Utils.isAdminGroup(fromThisObject)
                    && Utils.containsAdmin(destinations) == true) {
                throw new DatabaseException(
                        6,
                        "Can't remove admin from system group.");
            }

            s = getStatement();
            int results[];
            try {
                ArrayList batchStrings = new ArrayList();
                Utils.makeRemoveLinkBatches(fromThisObject, linkType,
                        destinations, batchStrings);
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(fromThisObject, caller
                            .getPrincipalHandle(), providerName, batchStrings);

                    DSHandle handleArray[] = { fromThisObject };
                    if (Utils.careAboutRecords(handleArray, getClasses()) == true) {
                        this.assureNoRecords(handleArray, s);
                    }
                }
                results = retryableExecuteBatch(s, batchStrings);
            } catch (DatabaseException e) {
                logger
                        .error("Got this exception removing a link: "
                                + e.getClass().getName()
                                + " with this message: " + e.getMessage());
                e.printStackTrace();
                throw e;
            } catch (SQLException se) {
                logger.error("Got this SQL exception removing a link: "
                        + se.getClass().getName() + " with this message: "
                        + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException(
                        1500,
                        "removeLinkDestinations", se);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Update counts: ");
            }
            for (int i = 0; i < results.length; ++i) {
                if (logger.isDebugEnabled()) {
                    logger.debug("  " + results[i]);
                }
            }
            // Same check as removeLinkDestinations, but nothing wraps the batch in a transaction
            // here, so a short count is reported only after every statement in the batch has run.
            if ((destinations != null) && (results[0] != destinations.length)) {
                throw new DatabaseException(
                        1519,
                        "Could not remove a link.");
            }
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
    }
}
