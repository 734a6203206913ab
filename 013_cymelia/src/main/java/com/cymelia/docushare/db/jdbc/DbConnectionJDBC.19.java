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
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSQuery;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class DbConnectionJDBC implements DbConnection {

    private static String providerName = "";
    private static JDBCPropertyBean b = null;
    private static DSLogger logger = null;
    
    // Legality checker
    //
    private void checkLegalEnds(final String[] legals, final DSHandle[] handles) throws DatabaseException {
        for (int i = 0; i < handles.length; i++) {
            String hclass = handles[i].getClassName();
            boolean found = false;
            for (int j = 0; j < legals.length; j++) {
                if (hclass.equals(legals[j].toString())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new DatabaseException(1519, "Illegal link: " + handles[i]);
            }
        }
    }
    
    /**
     * Returns true when theHit links, through the gathered link pairs, to one of the scope
     * handles. Each pair maps a linked-from handle to its container handle. When doAncestors is
     * set it recurses up through containers; alreadyVisited must be mutable and is filled as
     * handles are entered.
     */
    private boolean findHitInScope(final DSHandle theHit, final DbResultItem[] linkPairs, final DSHandle[] scopeHandles, final HashSet alreadyVisited, final boolean doAncestors) {
        for (int i = 0; i < linkPairs.length; i++) {
            if (linkPairs[i].getLinkedFrom().equals(theHit)) {
                // Is this the collection we are looking for?
                for (int j = 0; j < scopeHandles.length; j++) {
                    if (linkPairs[i].getHandle().equals(scopeHandles[j])) {
                        return true;
                    }
                }
                // If we are not in a Collection, maybe we are in an ancestor.
                // Recurse up the tree, but NOT if doAncestors is false!
                // The "already visited" set keeps us out of infinite loops.
                if ((!alreadyVisited.contains(linkPairs[i].getHandle())) && doAncestors) {
                    alreadyVisited.add(linkPairs[i].getHandle()); // This puts this handle on the "already visited" list.
                    if (findHitInScope(linkPairs[i].getHandle(), linkPairs, scopeHandles, alreadyVisited, doAncestors)) {
                        return true;
                    }
                }
            }
        }
        // If we make it all the way here, then we are not in any of the specified scopes!
        return false;
    }
    
    
    public DSHandle[] filterSearchResult(final DSHandle[] hits, final DSQuery query, final long[] durationReport, final DbMembership caller)
            throws DatabaseException, DSException {
        DSHandle[] filteredHits = null;
        Statement statement = getStatement();
        try {
            long t1 = System.currentTimeMillis();
            // Drops hits the caller cannot read or search before any scope work, so later scope
            // queries only touch visible objects. durationReport needs at least two slots: [0]
            // holds the time spent on this check, [1] the time for scope filtering.
            filteredHits = Utils.canReadOrSearchAll(hits, 0, b.getLinkChunkSize(), caller,
                                  statement, providerName, 12, false);
            durationReport[0] = System.currentTimeMillis() - t1;
            // Cleared first so the early returns below report zero scope time.
            durationReport[1] = 0L;
            long t2 = System.currentTimeMillis();
            if (filteredHits.length == 0) {
                return new DSHandle[0];
            }
            // Now check to see if they are in the scope property.
            if (query.getCollectionScope() == null) {
                return filteredHits;
            }

            DSHandle[] scopeHandles = query.getCollectionScope().getCollections();
            ArrayList destinations = new ArrayList();
            for (int i = 0; i < filteredHits.length; i++) {
                destinations.add(filteredHits[i]);
            }
            
            HashSet targetClassSet = new HashSet();
            HashSet linkTypeSet = new HashSet();
            Iterator nextClassIter;
            Iterator nextContainer;
            
            // This is done on a class-by-class basis.
            // If the source class/destination class combination cannot have the scope
            // link type between them, that destination class is omitted from the query.
            
            Map theClasses = getClasses();
            String[] queryLinkTypes = query.getCollectionScope().getLinkTypes();
            // Special case: Check to see if there are two, one named containment and the other named
            // draftContainment. If so, handle them specially:
            if (queryLinkTypes.length == 2 && 
                  ((queryLinkTypes[0].equals("containment") && queryLinkTypes[1].equals("draftContainment")) ||
                  (queryLinkTypes[1].equals("containment") && queryLinkTypes[0].equals("draftContainment")))) {
                // The query is for the list of containers for these two link types

                Iterator iter = theClasses.values().iterator();
                while (iter.hasNext()) {
                    DbClass dbClass = (DbClass)iter.next();
                    // Matches on originalName, so every class whose original name is Collection,
                    // under any current name, is a target.
                    if (dbClass.originalName.equals("Collection")) {
                        targetClassSet.add(dbClass.name);
                    }
                }
                for (int i = 0; i < queryLinkTypes.length; i++) {
                    linkTypeSet.add(queryLinkTypes[i]);
                }
                String[] classScope = query.getClassScopes();
                //There are two ways to generate the list of containers to go walk up...
                nextClassIter = theClasses.values().iterator();
                while (nextClassIter.hasNext()) {
                    DbClass dbClass = (DbClass)nextClassIter.next();
                    // With no class scope, every class's container link types are added to the
                    // walk; with one, only those of classes named in the scope.
                    if (classScope == null || classScope.length <= 0) {
                        // No scope AT ALL... maximum gigundo query!
                        String[] containers = dbClass.containerLinkTypes;
                        if (containers != null) {
                            for (int i = 0; i < containers.length; i++) {
                                linkTypeSet.add(containers[i]);
                            }
                        }
                    } else {
                        // Only do those linkTypes indicated by the class scope(s)
                        for(int j = 0; j < classScope.length; j++) {
                            if (classScope[j].equals(dbClass.name)) {
                                String[] containers = dbClass.containerLinkTypes;
                                if (containers != null) {
                                    for (int k = 0; k < containers.length; k++) {
                                        linkTypeSet.add(containers[k]);
                                    }
                                }
                            }
                        }
                    }
                }
                // The class scope check is repeated here to choose how target classes are found:
                // by matching container source types to destination link types, or by matching the
                // scoped classes' container link types to source link types.
                if (classScope == null || classScope.length == 0) {
                    // No class scope: for every class, get the set of containerSourceTypes
                    // and find the classes whose destination link types match them!
                    nextClassIter = theClasses.values().iterator();
                    while (nextClassIter.hasNext()) {
                        DbClass dbClass = (DbClass)nextClassIter.next();
                        String[] containerSourceTypes = dbClass.containerSourceTypes;
                        if (containerSourceTypes != null) {
                            for (int i = 0; i < containerSourceTypes.length; i++) {
                                nextContainer = theClasses.values().iterator();
                                while (nextContainer.hasNext()) {
                                    DbClass nextContainerClass = (DbClass)nextContainer.next();
                                    String[] destTypes = nextContainerClass.destinationLinkTypes;
                                    if (destTypes != null) {
                                        for (int j = 0; j < destTypes.length; j++) {
                                            if (destTypes[j].equals(containerSourceTypes[i])) {
                                                targetClassSet.add(nextContainerClass.name);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // There is a class scope.
                    // Go get the containerLinkTypes from the class scope
                    // It is not guaranteed to exist if the class does not
                    // have a link type, like DSObject!
                    for(int scopeIndex = 0; scopeIndex < classScope.length; scopeIndex++) {
                        String scopeClassName = classScope[scopeIndex];
                        Iterator classIter = theClasses.values().iterator();
                        while (classIter.hasNext()) {
                            DbClass dbClass = (DbClass)classIter.next();
                            if (dbClass.name.equals(scopeClassName)) {
                                // If we search on "DSObject" or the "ContentObject" class,
                                // then we will have a null containerLinkTypes.
                                String[] containerLinkTypes = dbClass.containerLinkTypes;
                                if (containerLinkTypes != null) {
                                    // Now, find out which classes have source link types
                                    // matching these linkType(s)
                                    for (int i = 0; i < containerLinkTypes.length; i++) {
                                        nextContainer = theClasses.values().iterator();
                                        while (nextContainer.hasNext()) {
                                            DbClass nextContainerClass = (DbClass)nextContainer.next();
                                            String[] sourceLinkTypes = nextContainerClass.sourceLinkTypes;
                                            if (sourceLinkTypes != null) {
                                                for (int j = 0; j < sourceLinkTypes.length; j++) {
                                                    if (sourceLinkTypes[j].equals(containerLinkTypes[i])) {
                                                        targetClassSet.add(nextContainerClass.name);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only one class should match the scope class name.
                                break;
                            }   
                        }
                    }
                }
            } else {
                // General case: a class is a target if any of its source link types is among the
                // query's link types, and the walk follows only those link types.
                Iterator iter = theClasses.values().iterator();
                while (iter.hasNext()) {
                    DbClass dbClass = (DbClass)iter.next();
                    String[] sourceLinkTypes = dbClass.sourceLinkTypes;
                    if (sourceLinkTypes != null) {
                        for (int i = 0; i < queryLinkTypes.length; i++) {
                            for (int j = 0; j < sourceLinkTypes.length; j++) {
                                if (sourceLinkTypes[j].equals(queryLinkTypes[i])) {
                                    targetClassSet.add(dbClass.name);
                                }
                            }
                        }
                    }
                }
                for (int i = 0; i < queryLinkTypes.length; i++) {
                    linkTypeSet.add(queryLinkTypes[i]);
                }
            }
 
            String[] targetClasses = null;
            if (targetClassSet.size() > 0) {
                targetClasses = (String[])targetClassSet.toArray(new String[targetClassSet.size()]);
            }
            String[] linkTypes = (String[])linkTypeSet.toArray(new String[linkTypeSet.size()]);

            DbResultIterator finalList = new DbResultIterator();
            do {
                // Each pass asks for the link sources of the current destinations, limited to the
                // chosen link types and target classes. A null targetClasses (empty set) means no
                // class restriction. finalList.size() is passed so results from this pass are
                // numbered after those already gathered.
                DbResultIterator nextPass = getNextLinkSources((DSHandle[])destinations.toArray(new DSHandle[destinations.size()]), linkTypes, targetClasses, DSSelectSet.NO_PROPERTIES, -1, false, finalList.size(), statement, null);
                // addUniqueList returns only the newly added sources, which become the next pass's
                // destinations; sources already in finalList are not walked again, which ends the
                // loop on cyclic links.
                destinations = finalList.addUniqueList(nextPass, true, true);
                // Do not walk further up from the scope collections themselves.
                for (int i = 0; i < scopeHandles.length; i++) {
                    Iterator iter = destinations.iterator();
                    while (iter.hasNext()) {
                        DSHandle nextDestHandle = (DSHandle)iter.next();
                        if (nextDestHandle.equals(scopeHandles[i])) {
                            iter.remove();
                        }
                    }
                }
            } while ((destinations.size() != 0) && (query.getCollectionScope().allAncestors() == true));

            // Keep only the hits that have a link path to one of the scope collections.
            ArrayList returnHits = new ArrayList();
            DbResultItem[] finalArray = finalList.toArray();
            for (int i = 0; i < filteredHits.length; i++) {
                // A fresh visited set per hit, so one hit's walk does not hide shared ancestors
                // from the next hit. The doAncestors flag matches the loop above: without it, a
                // hit must link directly to a scope collection.
                if (findHitInScope(filteredHits[i], finalArray, scopeHandles, new HashSet(), query.getCollectionScope().allAncestors())) {
                    returnHits.add(filteredHits[i]);
                }
            }
            durationReport[1] = System.currentTimeMillis() - t2;
            return (DSHandle[])returnHits.toArray(new DSHandle[returnHits.size()]);
        } finally {
            closeStatement(statement);
        }
    }

    /**
     *  Every group is a member of "AllUsers"
     *  So is every User
     *  But, if the User is NOT "Guest", we include the "Registered_users" group
     *  
     *  So, now we need to find all the groups he is a member of
     *  start at his principal, and go upwards to groups and stop!
     *     
     */
    public DbMembership getMembership(final DSHandle principal)
        throws DatabaseException {
            
        DbResultIterator iterator = null;
        DbMembershipJDBC fakeAdmin = new DbMembershipJDBC(this, DSUser.admin_handle, null,
                                             new DSHandle[]{
                                                 DSGroup.content_admin_handle,
                                                 DSGroup.all_users_handle,
                                                 DSGroup.registered_users_handle
                                             });
        try {
           iterator = getLinkSources(principal, new String[]{"membership"}, true, DSSelectSet.NO_PROPERTIES, fakeAdmin);
        } catch (DSAuthorizationException e) {
            logger.error("DbConnection.getMembership: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
            // Wraps the authorization failure in a DatabaseException with the same error code; the
            // lookup runs as fakeAdmin, so a failure here is reported as internal, not as a
            // permission problem for the caller.
            throw new DatabaseException(e.errorCode, "getMembership: Really bad INTERNAL error: ", e);
        }
        int extra;
        DSHandle[] groups;
        // Guest gets only AllUsers in front of the found groups; every other principal also gets
        // Registered_users. The extra slots come first, so the found groups start at index extra.
        // For example, 3 linked groups for a non-guest give an array of 5 with the found groups at
        // 2..4.
        if (principal.equals(DSUser.guest_handle)) {
            extra = 1;
            groups = new DSHandle[iterator.size() + extra];
            groups[0] = DSGroup.all_users_handle;
        } else {
            extra = 2;
            groups = new DSHandle[iterator.size() + extra];
            groups[0] = DSGroup.all_users_handle;
            groups[1] = DSGroup.registered_users_handle;
        }
        // Relies on next() returning exactly size() items; the loop does not check hasNext.
        for (int i = 0;i < iterator.size(); i++)  {
            DbResultItem nextGroup = iterator.next();
            groups[i + extra] = nextGroup.getHandle();
        }
        
        return new DbMembershipJDBC(this, principal, null, groups);
    }
    
    public void recreateModifyData(DSHandle handle, Date originalDate, DSHandle originalModifier) throws DatabaseException {
        Statement statement = getStatement();
        ArrayList batchStrings = new ArrayList();
        try {
            // Restores the modified date on the row picked by both handle index and mapped class
            // id, since an index on its own is not enough to pick the row.
            StringBuffer batch = new StringBuffer("UPDATE DSObject_table SET Object_modified_date = ");
            batch.append(Utils.prepDateValue(originalDate, providerName));
            
            batch.append(" WHERE handle_index = ");
            batch.append(handle.getIndex());
            
            batch.append(" AND handle_class = ");
            batch.append(ClassIDMapper.fromClassName(handle.getClassName()));
            
            if (logger.isDebugEnabled()) {
                logger.debug("Batch for modified_date: " + batch.toString());
            }
            batchStrings.add(batch.toString());

            // A null originalModifier deletes the modified-by data instead of setting it. Both
            // statements go in one batch, so they are sent together.
            if (originalModifier != null) {
                Utils.getModifiedByOnlySQL(handle, originalModifier, providerName, batchStrings);
            } else {
                String modby = Utils.getModifiedDeleteSQL(handle);
                if (logger.isDebugEnabled()) {
                    logger.debug("Batch for modifiedBy: " + modby);
                }
                batchStrings.add(modby);
            }
            retryableExecuteBatch(statement, batchStrings);
        } catch (SQLException e) {
            logger.error("Got this exception doing the recreateModifyData update: " + e.getClass().getName() + " with this message: " + e.getMessage());
            throw new DatabaseException(1501, "recreateModifyData", e);
        } finally {
            closeStatement(statement);
        }
    }
    
    /**
     * Null gives an empty array. Tokens are trimmed, and empty tokens from repeated commas are
     * skipped by StringTokenizer; for example, "a, ,b" gives ["a", "", "b"] but "a,,b" gives ["a",
     * "b"].
     */
    private String[] parseCommaString(final String commaString) {
        if (commaString == null) {
            return new String[0];
        }
        ArrayList strings = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(commaString, ",");

        while(tokenizer.hasMoreTokens()) {
            strings.add(tokenizer.nextToken().trim());
        }
        return (String[])strings.toArray(new String[strings.size()]);
    }
    
    /**
     * Null or empty input gives ""; elements are joined without trimming or escaping, so a value
     * holding a comma will not split back the same way.
     */
    public String composeCommaString(final String[] strings) {
        if (strings == null || strings.length == 0) {
            return "";
        }
        String theString = strings[0];
        for(int i = 1; i < strings.length; i++) {
            theString = theString + "," + strings[i];
        }
        return theString;
    }
    
    String[] linkIDStringsToNames(final String commaIDString)
        throws DatabaseException {
        String[] linkIDStrings = parseCommaString(commaIDString);
        String[] returnLinkNames = new String[linkIDStrings.length];
        for(int i = 0; i < linkIDStrings.length; i++) {
            // Each token must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException, which is not a DatabaseException.
            returnLinkNames[i] = LinkIDMapper.toLinkName(Integer.parseInt(linkIDStrings[i]));
        }
        
        return returnLinkNames;
    }
    
    /**
     * The reverse of linkIDStringsToNames; for example, two names mapped to ids 3 and 7 give
     * "3,7".
     */
    String linkNamesToIDString(final String[] linkNames)
             throws DatabaseException {
        if (linkNames == null || linkNames.length == 0) {
            return "";
        }
        StringBuffer linkIDs = new StringBuffer();
        for(int i = 0; i < linkNames.length; i++) {
            if (i > 0) {
                linkIDs.append(",");
            }
            linkIDs.append(Integer.toString(
                (LinkIDMapper.fromLinkName(linkNames[i]))));
        }
        return linkIDs.toString();
     }

}
