package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements DbConnection over JDBC. Link rows live in Link_table and are addressed by class id
 * plus index, so every link write turns handles into ClassIDMapper and LinkIDMapper ids before
 * building SQL.
 */
public class DbConnectionJDBC implements DbConnection {
    
    private static String providerName = "";
    private static JDBCPropertyBean b;   
    
    // the logger (category):
    private static DSLogger logger = null;
    
    
    /**
     * Add the identified sources to the linkType link of the indicated
     * handle.
     *
     */
    public DSHandle[] addLinkSources(DSHandle toThisObject,
            DSHandle[] sources, String linkType,
            DbMembership caller)
        throws DatabaseException, DSAuthorizationException {
           
        DbLinkDesc parentLinkDesc =
            (DbLinkDesc)getLinks().get(linkType);
            
        // A link type without multiple destinations accepts only one source per call. A single
        // source is let through even if a link already exists, and the existence check below then
        // catches it.
        if (sources.length > 1 && ! parentLinkDesc.hasMultiDestinations()) {
            throw new DatabaseException(1519, "invalid link parameters.");
        }
        Statement s = null;
        HashSet aclChangedHandles = new HashSet();
        try {
            s = getStatement();
            validateLinkParams(sources, new DSHandle[]{toThisObject},
                linkType, s);
            
            if (Utils.linkManyToOneExists(sources, linkType, toThisObject, s)) {
                throw new DatabaseException(1519, "link already exists.");
            }
            
            // Counts the sources that are admin groups the caller may manage. The caller may
            // manage one as the admin user or as a member found through isAncestor along
            // "membership". If every source passes this check, the link-type permission check
            // below is skipped.
            int membershipCheck = 0;
            if(linkType.equals("membership")) {
                for (int i = 0; i < sources.length; i++) {
                    //Need to check source membership against the group
                    //to make this check.
                    if (Utils.isAdminGroup(sources[i])) {
                        if (caller.getPrincipalHandle().equals(DSUser.admin_handle) ||
                                isAncestor(sources[i], caller.getPrincipalHandle(),
                                        "membership", caller)) {
                            membershipCheck++;
                        }
                        else {
                            // Any admin group the caller cannot manage rejects the whole call,
                            // before anything is written.
                            throw new DSAuthorizationException(5,
                                "insufficient access for admin group");
                        }
                    }
                }
            }
            
            // The link-type source permission is checked on the destination object once, and only
            // when at least one source was not cleared by the admin-group rule. hasPermission must
            // return exactly 1 to pass.
            if (sources.length > membershipCheck) {                                          
                int permissions =
                    parentLinkDesc.getSourcePermissions();
                if (Utils.hasPermission(toThisObject, caller, 
                        permissions, s,
                        0, -1) != 1) {

                    throw new DSAuthorizationException(5, 
                        "linkType-specific permissions or deleted");
                }
            }

            int inherits =
                parentLinkDesc.getAutoInheritPermissions();
            int addToSource = 
                parentLinkDesc.getAddToSourceACL();
            ArrayList batchStrings = new ArrayList();            

            // Auto-inherit and add-to-source ACL updates are exclusive. Add-to-source is used only
            // when the link type inherits nothing. Both add ACL statements to batchStrings and
            // record each touched handle in aclChangedHandles, which is also what the method
            // returns.
            if (inherits != 0) {
                for (int i = 0; i < sources.length; i++) {
                    addAutoInheritACLBatch(sources[i],
                            toThisObject,
                            inherits, s, batchStrings, aclChangedHandles);
                }
            }
            else {
                if (addToSource != 0) {
                    // The add-to-source path checks records before the ACL statements are built.
                    // The auto-inherit path relies on the cantBeRecords check further down.
                    if (Utils.careAboutRecords(sources, getClasses()))
                        assureNoRecords(sources, s);
                    for (int i = 0; i < sources.length; i++) {
                        addAddToSourceACLBatch(sources[i],
                                toThisObject, addToSource, s, batchStrings,
                                aclChangedHandles);
                    }
                }
            }  
                        
            // Starts from every handle whose ACL will change, then adds each source whose modified
            // stamp will change. All of these are checked against records in one pass before the
            // transaction.
            HashSet cantBeRecords = new HashSet(aclChangedHandles);
            for (int i = 0; i < sources.length; i++) {
                StringBuffer batch =
                    new StringBuffer
                    ("INSERT INTO Link_table( ");

                batch.append("source_class, ");
                batch.append("source_index, ");
                batch.append("source_id, ");
                batch.append("source_isDeleted, ");
                batch.append("linkType, ");

                batch.append("destination_class, ");
                batch.append("destination_index, ");
                batch.append("destination_id, ");
                batch.append("destination_isDeleted )");

                batch.append("VALUES( ");
                batch.append(ClassIDMapper.fromClassName(
                    sources[i].getClassName()));
                batch.append(", ");
                batch.append(sources[i].getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(sources[i]));
                // Both isDeleted columns are written as 0, so a new link is always live at both
                // ends.
                batch.append(", 0,");
                batch.append(LinkIDMapper.fromLinkName(
                    linkType));
                batch.append(", ");

                batch.append(ClassIDMapper.fromClassName(
                    toThisObject.getClassName()));
                batch.append(", ");
                batch.append(toThisObject.getIndex());
                batch.append(", ");
                batch.append(HandleHelper.idFromHandle(toThisObject));
                batch.append(", 0)");
        
                if (logger.isDebugEnabled()) {
                    logger.debug("Next batch: " + batch.toString());
                }

                
                batchStrings.add(batch.toString());            

                // When the link type sets modified, a modified-stamp statement for the source,
                // credited to the caller's principal, joins the same batch as the insert.
                if (parentLinkDesc.setsModified()) {
                    Utils.addModifiedBatch(sources[i], 
                            caller.getPrincipalHandle(), 
                            providerName, batchStrings);
                    cantBeRecords.add(sources[i]);
                }
            }

            if (cantBeRecords.size() > 0 &&
                Utils.careAboutRecords(cantBeRecords, getClasses())) {
                assureNoRecords(cantBeRecords, s);
            }

            // ACL, insert and modified statements run as one transaction. A failure rolls all of
            // them back, so no link is left without its ACL change.
            try {
                beginTransaction();
                retryableExecuteBatch(s, batchStrings);
                commit();
            }
            catch (DatabaseException e) {
                rollback();
                throw e; 
            }
            catch (SQLException se) {
                rollback();
                logger.error("Got this SQL exception adding link sources: " +
                    se.getClass().getName() +
                    " with this message: " + se.getMessage());
                se.printStackTrace();
                throw new DatabaseException
                    (1500,
                    "addLinkSources", se);    
            }
                
        } catch (DatabaseException e) {
            logger.error("Got this exception adding link sources: " +
                e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (SQLException se) {
            logger.error("Got this SQL exception adding link sources: " +
                se.getClass().getName() +
                " with this message: " + se.getMessage());
            se.printStackTrace();
            throw new DatabaseException
                (1500,
                "addLinkSources", se);    
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }
        // Returns only the handles whose ACL was changed, not the sources that were linked. The
        // array is empty when the link type neither inherits nor adds to the source ACL.
        return (DSHandle[])aclChangedHandles.toArray
            (new DSHandle[aclChangedHandles.size()]);
    }
    
    
    /**
      * Remove the indicated sources from the linkType link from the
      * indicated object.
      *
      */
    public void removeLinkSources(DSHandle fromThisObject,
            DSHandle[] sources, String linkType,
            DbMembership caller)
        throws DatabaseException, DSAuthorizationException {
            
        DbLinkDesc parentLinkDesc =
            (DbLinkDesc)getLinks().get(linkType);
        // A link required by its source can never be removed here. This is checked before any
        // statement is opened.
        if (parentLinkDesc.isRequiredBySource()) {
            throw new DatabaseException(1520,
                "Can't remove required link.");
        }

        Statement s = getStatement();
        try {
            int membershipCheck = 0;

            if (linkType.equals("membership")) {
                for (int i = 0; i < sources.length; i++) {
                    if (Utils.isAdminGroup(sources[i])) {
                        if (caller.getPrincipalHandle().equals(DSUser.admin_handle) ||
                                isAncestor(sources[i], caller.getPrincipalHandle(),
                                "membership", caller)) {
                            membershipCheck++;
                            
                            // Even a caller cleared for the admin group cannot take the admin user
                            // out of it.
                            if(fromThisObject.equals(DSUser.admin_handle))
                                throw new DatabaseException(6,
                                        "Can't remove admin from system group.");               
                        }
                        else {
                            throw new DSAuthorizationException(5,
                                "insufficient access for admin group");
                        }
                    }
                }
            }
            // As in addLinkSources, the link-type permission is checked only when some source is
            // not an admin group cleared above.
            if (sources.length > membershipCheck) {
                int permissions =
                    parentLinkDesc.getSourcePermissions();
                if (Utils.hasPermission(fromThisObject, caller, permissions, s,
                        0, -1) != 1) {

                    throw new DSAuthorizationException(5, 
                        "linkType-specific permissions or deleted");
                }
            }
            
            HashSet cantBeRecords = new HashSet();
            int[] results;
            try {
                ArrayList batchStrings = new ArrayList();
                StringBuffer updateBuffer = new StringBuffer();
                updateBuffer.append("DELETE FROM Link_table ");
                updateBuffer.append("WHERE linkType = '");
                updateBuffer.append
                    (LinkIDMapper.fromLinkName(linkType));
                updateBuffer.append
                    ("' AND destination_index = ");
                updateBuffer.append(fromThisObject.getIndex());
                updateBuffer.append
                    (" AND destination_class = ");
                updateBuffer.append(ClassIDMapper.
                    fromClassName(fromThisObject.getClassName()));
                // One DELETE removes all requested sources at once through OR-joined
                // (source_index, source_class) pairs. With a null sources array the WHERE clause
                // matches every link of this type into the object.
                if (sources != null) {
                    updateBuffer.append(" AND ( ");

                    for (int i = 0; i < sources.length; i++) {
                         // Modified-stamp statements are added before the DELETE, so the DELETE is
                         // always the last entry in the batch.
                         if (parentLinkDesc.setsModified()) {
                        	Utils.addModifiedBatch(sources[i],
                            	caller.getPrincipalHandle(),
                            	providerName, batchStrings);
                            cantBeRecords.add(sources[i]);
                        }
                        updateBuffer.append( " ( source_index = ");
                        updateBuffer.append(sources[i].getIndex());
                        updateBuffer.append(" AND source_class = ");
                        updateBuffer.append(ClassIDMapper.
                            fromClassName(sources[i].getClassName()));
                        if (i == sources.length - 1) {
                            updateBuffer.append(")");
                        }
                        else {
                            updateBuffer.append(") OR ");
                        }
                    }
                    updateBuffer.append(" )");
                }
                
                if (cantBeRecords.size() > 0 &&
                    Utils.careAboutRecords(cantBeRecords, getClasses())) {
                    assureNoRecords(cantBeRecords, s);
                }
                
                if (logger.isDebugEnabled()) {
                    logger.debug("Here's the removeLinkSources update string: " +
                        updateBuffer.toString());
                }
                batchStrings.add(updateBuffer.toString());
                try {
                    beginTransaction();
                    results =
                        retryableExecuteBatch(s, batchStrings);
                    // Every statement in the batch must affect at least one row. A zero count, for
                    // example when a link was already gone, aborts and rolls back the whole batch
                    // with 1533.
                    for (int i = 0; i < results.length; i++) {
                        if (results[i] == 0) {
                            throw new DatabaseException
                                (1533,
                                "removing a link");
                        }
                    }
                    commit();
                }
                catch (DatabaseException e) {
                    rollback();
                    throw e; 
                }
                catch (SQLException se) {
                    rollback();
                    logger.error("Got this SQL exception removing a link: " +
                        se.getClass().getName() +
                        " with this message: " + se.getMessage());
                    se.printStackTrace();
                    throw new DatabaseException
                        (1500,
                        "removeLinkDestinations", se);    
                }
            }
            catch (DatabaseException e) {
                logger.error("Got this exception removing a link: " +
                    e.getClass().getName() +
                    " with this message: " + e.getMessage());
                e.printStackTrace();
                throw e;
            }


            // By this point every count in results is non-zero, because the loop inside the
            // transaction already threw on any zero.
            if (sources != null) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i] == 0) {
                        throw new DatabaseException
                            (1519,
                            "Could not remove a link.");
                    }
                }
            }
        } finally {
            if (s != null) {
                closeStatement(s);
            }
        }        
    }

    /**
     * Changes the "owner" link destination of the onThisObject
     * to newOwner.  Cascades the ownership change to the link types
     * specified in the cascadeLinkTypes array.
     *
     */
    public DSHandle[] replaceOwner(DSHandle onThisObject,
            DSHandle newOwner,
            String[] cascadeLinkTypes, boolean sameOwnerOnly,
            DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException {
            
        Statement s = null;
        HashSet aclChangedHandles = new HashSet();

        // The new owner must be a User type, and neither a User nor guest can have its owner
        // replaced. These checks run before any database work.
        if (! isTypeOf(newOwner.getClassName(), "User")) {
            throw new DatabaseException(6,
                    "Owner must be User.");
        }
        if (isTypeOf(onThisObject.getClassName(), "User")) {
            throw new DatabaseException(6,
                    "Can't change owner of a User.");
        }
        if (newOwner.equals(DSUser.guest_handle)) {
            throw new DatabaseException(6,
                    "Guest can't be owner.");
        }
        
        try {
            
            
            s = getStatement();
            // Permission level 1 on the root object is required, even when ownership cascades to
            // other objects.
            if (Utils.hasPermission(onThisObject, caller, 1, s,
                        0, -1) != 1) {
                throw new DSAuthorizationException(5, 
                        "insufficient permission to change ACL");
            }
            
            HashSet roots = new HashSet();
            roots.add(onThisObject);
            
            HashSet candidates = new HashSet();
            // With cascade link types, candidates are all objects reached from the root along
            // those links, the root included. Without them, only the root is changed.
            if(cascadeLinkTypes != null && cascadeLinkTypes.length > 0) {
                    candidates = Utils.getDeleteCandidates(roots,
                        cascadeLinkTypes, 0,
                        false, caller, s, b.getLinkChunkSize(),
                        getClasses());
            }
            else {
                candidates.add(onThisObject);
            }
            // Keeps only candidates whose current owner equals the root's owner. dumpOiter.next()
            // is called without hasNext, so the root must have an owner link.
            if (sameOwnerOnly) {
                //Okay we really only want to replace the owner of
                //the handles which have the same owner as onThisObject
                
                //First, we really want to get the owner of onThisObject
                
                DbResultIterator dumpOiter = 
                    getNextLinkDestinations(new DSHandle[] {onThisObject}, 
                        new String[] {"owner"}, 
                        DSSelectSet.NO_PROPERTIES,
                        0,
                        false, null, 0, s, caller);
                
                DSHandle ownerToGo = dumpOiter.next().getHandle();
                DbResultIterator ownerIter = 
                    getNextLinkDestinations((DSHandle[])candidates.toArray(
                        new DSHandle[candidates.size()]), 
                        new String[] {"owner"},
                        DSSelectSet.NO_PROPERTIES, 
                        0,
                        false, null, 0, s, caller);
                        
                                            
                
                while (ownerIter.hasNext()) {
                    DbResultItem nextItem = ownerIter.next();
                    DSHandle thisOwner = nextItem.getHandle();
                    // getLinkedFrom is the candidate that owns thisOwner, so the candidate itself
                    // is dropped, not its owner.
                    if (!thisOwner.equals(ownerToGo))
                        candidates.remove(nextItem.getLinkedFrom());
                }                
            }
            
            if(candidates.size() > 0 &&
                Utils.careAboutRecords(candidates, getClasses())) {
                assureNoRecords(candidates, s);
            }
            ArrayList batchStrings = new ArrayList();
            int addToSourcePerm = ((DbLinkDesc)getLinks().get(
                    "owner")).getAddToSourceACL();
            DSHandle[] sources =
                (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
            // Batch order per call: ACL entries and modified stamps for each candidate, then
            // removal of every old owner link, then the new owner links. The removal must come
            // before the add so that each candidate ends with exactly one owner.
            for (int i = 0; i < sources.length; i++) {
                addAddToSourceACLBatch(sources[i], 
                    newOwner, addToSourcePerm, s, batchStrings, aclChangedHandles);
                Utils.addModifiedBatch(sources[i], 
                        caller.getPrincipalHandle(), 
                        providerName, batchStrings);
            }
            
            Utils.makeRemoveLinkBatches(sources, "owner", null, batchStrings);
            Utils.makeAddLinkBatches(sources, "owner", 
                newOwner, batchStrings);
            
            /*
                Everything happens in one transaction; if it fails
                with an SQL error it is retried, up to 10 times.
             */
            int tries = 10;
            // Only SQLException is retried, up to 10 attempts with a 500 ms sleep after each
            // rollback. An interrupt during the sleep is swallowed and the loop continues. A
            // DSException rolls back and is rethrown at once, without a retry.
            while (true) {
                try {
                    beginTransaction();
                    retryableExecuteBatch(s, batchStrings);
                    commit();
                    break;
                }
                catch (SQLException sqle) {
                    rollback();
                    if (--tries == 0) {
                        logger.error("Got this exception replacing owner after " +
                            "(" + 10 + ") tries: " + sqle.getClass().getName() +
                            " with this message: " + sqle.getMessage());
                            throw sqle;
                    }
                    try {
                        Thread.currentThread().sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
                catch (DSException e) {
                    rollback();
                    logger.error("Got this exception replacing owner: " +
                            e.getClass().getName() +
                            " with this message: " + e.getMessage());
                    throw e;
                }
            }                        
        }
        catch (SQLException se) {
            logger.error("Got this SQL exception replacing owner: " +
                se.getClass().getName() +
                " with this message: " + se.getMessage());
            se.printStackTrace();
            throw new DatabaseException
                (1500,
                "replaceOwner", se);    
        } catch (DSException e) {
            logger.error("Got this exception replacing owner: " +
                e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            closeStatement(s);
        }
        // Returns the candidates whose ACL changed because of the new owner's add-to-source
        // permission.
        return (DSHandle[])aclChangedHandles.toArray
            (new DSHandle[aclChangedHandles.size()]);
    }

    /**
     * returns whether one object is on the other end of the
     * linkType link from the other.
     *
     */
    public boolean isLinked(DSHandle source, DSHandle destination,
            String linkType, DbMembership caller)
            throws DatabaseException, DSAuthorizationException {
        Statement s = null;
        try {
            s = getStatement();
            // The caller needs permission level 4 on both ends. A failure reports the handle in
            // the exception message.
            if (Utils.hasPermission(source, caller, 
                    4, s,
                    0, -1)
                        != 1) {
                throw new DSAuthorizationException(5, source.toString());
            }
            if (Utils.hasPermission(destination, caller, 
                    4, s,
                    0, -1)
                        != 1) {
                throw new DSAuthorizationException(5, destination.toString());
            }
            // Built-in groups are answered without a query. Everyone belongs to all users, and
            // everyone except guest belongs to registered users. These answers hold even with no
            // membership row.
            if (linkType.equals("membership")) {
                if (source.equals(DSGroup.all_users_handle)) {
                    return true;
                }
                if (source.equals(DSGroup.registered_users_handle)) {
                    if (! destination.equals(DSUser.guest_handle)) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
        } finally {
            // The statement is closed before the prepared query runs. The query does not use it.
            closeStatement(s);
        }
        ResultSet rs = null;
        try {
            rs = executeIsLinkedPS(source, destination, linkType);
            if (rs.next()) {
                int totalCount = rs.getInt("totalCount");
                // A result row with totalCount 0 and no row at all both mean "not linked".
                if (totalCount == 0) {
                    return false;
                }
                else {
                    rs.close();
                    rs = null;
                    return true;
                }
            }
            else {
                return false;
            }
        } catch (Exception e) {
            logger.error("Got this exception doing the isLinked query: " +
                e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1501,
                "Error doing the isLinked query", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
        }
    }
    
    /**
     * returns the instances for the specified linkType
     *
     */
    public DbResultIterator linkSourceInstances
            (String linkType, DSSelectSet selectList,
            DbMembership caller)
            throws DatabaseException, DSException { 
                
                ResultSet rs = null;
                // Sources are collected in a set because one object can be the source of many
                // links of this type. Only readable objects are returned by
                // loadPropertiesReadableObjects.
                HashSet handles = new HashSet();
                try {
            
            if (logger.isDebugEnabled()) {
                logger.debug("Doing the linkSourceInstances query for " +
                    linkType);
            }
            rs = executeGetLinkSourceInstancesPS(linkType);
            
            while (rs.next()) {
                int handle_class = rs.getInt("source_class");
                int handle_index = rs.getInt("source_index");
                handles.add(new DSHandle(ClassIDMapper.toClassName(handle_class), handle_index));
            }
        } catch (SQLException e) {
            // some exception happens
            logger.error("DbConnection.linkSourceInstances: caught " +
                "exception " + e.getClass().getName() + " with message: " +
                e.getMessage());
            throw new DatabaseException(1502,
                "Error enumerating SQL result", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
            
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Got this many handles: " + handles.size());
        }
        return loadPropertiesReadableObjects
            ((DSHandle[])handles.toArray(new DSHandle[handles.size()]),
            selectList,
            caller);
            
    }
    
    /**
     * returns the instances for the destinations of the the specified linkType.
     *
     */
    public DbResultIterator linkDestinationInstances(String linkType, 
        DSSelectSet selectList, DbMembership caller) 
        throws DatabaseException, DSException { 
                
        ResultSet rs = null;
        // Destinations are deduplicated in a set, as for sources, before loading readable objects.
        HashSet handles = new HashSet();
        try {
            
            if (logger.isDebugEnabled()) {
                logger.debug("Doing the linkDestInstances query for " +
                    linkType);
            }
            rs = executeGetLinkDestInstancesPS(linkType);
            
            while (rs.next()) {
                int handle_class = rs.getInt("destination_class");
                int handle_index = rs.getInt("destination_index");
                handles.add(new DSHandle(ClassIDMapper.toClassName(handle_class), 
                        handle_index));
            }
        } catch (SQLException e) {
            // some exception happens
            logger.error("DbConnection.linkDestInstances: caught " +
                "exception " + e.getClass().getName() + " with message: " +
                e.getMessage());
            throw new DatabaseException(1502,
                "Error enumerating SQL result", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
            
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Got this many handles: " + handles.size());
        }
        return loadPropertiesReadableObjects
            ((DSHandle[])handles.toArray(new DSHandle[handles.size()]),
            selectList,
            caller);
        
    }
        
    
    /**
     * Indicates whether lookingFor is an ancestor of fromHere along
     * the specified link type.
     * @param lookingFor handle to find in the list of ancestors of fromHere
     * @param fromHere handle to search for the ancestors of
     * @param linkType type of link along which to search
     * @param caller the authenticated caller making the request
     * @throws DatabaseException if there's an underlying database exception
     */    
    private boolean isAncestor
            (DSHandle lookingFor, DSHandle fromHere, String linkType, DbMembership caller)
            throws DatabaseException {


            ResultSet rs = null;
            try {
            // Searches the link sources of fromHere along linkType and compares each one with
            // lookingFor. The call is passed true as its third argument.
            DbResultIterator iter = getLinkSources
                (
                fromHere,
                new String[]{linkType},
                true,
                DSSelectSet.NO_PROPERTIES,
                caller
                );

            while(iter.hasNext()) {
                DbResultItem resultItem =
                        iter.next();
                if (lookingFor.equals(resultItem.getHandle())) {
                    return true;
                }
            }
            return false;
        } catch (DSException e) {
            // some exception happens
            logger.error("DbConnection.isAncestor: caught " +
                "exception " + e.getClass().getName() + " with message: " +
                e.getMessage());
            // Keeps the original error code so callers see the same failure class.
            throw new DatabaseException(e.errorCode,
                "isAncestor: trouble getting ancestors: ", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
        }
    }    

    /**
     * Retrieves the rendition of a Doc
     */
   
    public DSHandle getDocRendition(DSHandle docHandle,
            DbMembership caller) throws DatabaseException, DSException, DSAuthorizationException {
             if (logger.isDebugEnabled()) {
                logger.debug("Doing the getDocRendition query as a prepared statement");
            }
            // Read permission, level 4, on the Doc is required before the lookup.
            if (! checkPermissions(docHandle, caller, 4)) {
                throw new DSAuthorizationException(5, docHandle.toString());
            }
            ResultSet rs = null;
            DSHandle renditionHandle = null;
            try {
            rs = executeGetDocRenditionPS(docHandle);
            
            // If several rows come back, the last one wins. With no row, renditionHandle stays
            // null.
            while (rs.next()) {
                renditionHandle = new DSHandle("Rendition", rs.getLong("destination_index"));
                if (logger.isDebugEnabled()) {
                    logger.debug("getDocRendition: given this doc handle: " + docHandle + ", got this rendition handle: " + renditionHandle);
                }
            }
        } catch (SQLException e) {
            // some exception happens
            logger.error("Got this SQL exception in getDocRendition: " + e.getMessage());
            throw new DatabaseException(1501,
                "getDocRendition", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                //burn ...
            }
            
        }
        // Content admins skip the read check on the rendition itself. Everyone else needs level 4
        // on it as well.
        if (! caller.isContentAdmin()) {
            if (! checkPermissions(renditionHandle, caller, 4)) {
                throw new DSAuthorizationException(5, renditionHandle.toString());
                
            }
        }
        return renditionHandle;
        
    }
    
    /**
     * Generic sanity checker of link parameters
     *
     */
    private void validateLinkParams(DSHandle[] sources,
        DSHandle[] dests,
        String linkType,
        Statement s)
        throws DatabaseException {
        // Checks the handles first, then that the link type allows each source and each
        // destination class.
        validateHandlesInner(sources, dests, 0, s);
        checkLegalEnds(getLegalLinkSources(linkType), sources);
        checkLegalEnds(getLegalLinkDestinations(linkType), dests);      
    }
}
