package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class is implementation of the DbConnection interface using JDBC.
 *
 */

public class DbConnectionJDBC implements DbConnection
{
    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;
    private int threshold = -1;

    public DbResultIterator[] expungeObjects(DSHandle[] handles,
                                             DbSelectSetFH selectListExpunged,
                                             DSSelectSet selectListNotExpunged,
                                             boolean alsoDeleteChildren,
                                             DbMembership caller)
        throws DatabaseException, DSException, DSAuthorizationException
    {

        // remove handles that appear more than once
        HashSet handlesSet = new HashSet();
        boolean deletingUser = false;
        for(int i=0; i<handles.length; i++) {
            handlesSet.add(handles[i]);
            // A single User handle anywhere in the list turns on the owned-object handover further
            // down.
            if(isTypeOf(handles[i].getClassName(), "User")) {
                deletingUser = true;
            }

        }

        // The array is rebuilt only when duplicates were found. The set's iteration order then
        // decides the order of the handles from here on.
        if(handlesSet.size() != handles.length) {
            handles = (DSHandle[])handlesSet.toArray(new DSHandle[handlesSet.size()]);
        }

        DSSelectSet selectList = null;
        // The working select list always starts from null and gets its defaults here. The
        // not-expunged list is then merged into it, so links and props fetched below cover both
        // result lists.
        selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);
        selectListNotExpunged =
            Utils.fixNullSelectList(selectListNotExpunged, handles, getClasses(),
                             false);
        // merge the not-expunged select list into the working select list
        Iterator iter = selectListNotExpunged.iterator();
        while(iter.hasNext()) {
            selectList.add((String)iter.next());
        }


        // make sure we have permission to delete
        // call with integer version of isDeleted - want to get ALL objects to delete
        // even if they are already deleted
        Statement stmt = getStatement();
        DbResultIterator[] results = {null, null};
        try {
            // A state of -1 asks for objects whatever their deleted state is. The outcome values
            // are mapped to errors below, and any value not listed falls to the last branch.
            int outcome = Utils.hasPermission(handles, caller,
                                           1,
                                           stmt, -1, 0);
            if(outcome != 1) {
                if(outcome == 0) {
                    throw new DSAuthorizationException(5,
                                                       "Must have manage permission on all objects.");
                }
                else if(outcome == 5) {
                    throw new DatabaseException(6,
                                                       "List of handles to delete can't include both deleted and" +
                                                " undeleted objects at this time.");
                }
                else if(outcome == -1) {
                    throw new DatabaseException(3,
                                                       "List of handles to delete can't include both deleted and" +
                                                " undeleted objects at this time.");
                }
                else if(outcome == 3) {
                    throw new DatabaseException(6, "Can't expunge a system object");
                }
                else if(outcome == 4) {
                    throw new DatabaseException(6, "Can't delete an object which" +
                                " has been declared a record.");
                }
                else {   // system object or record
                    throw new DatabaseException(6, "One or more objects is system object, or record.");
                }

            }

            // deleteOrRequired links -- all parents other than my delete parent, what I really have to have

            String[] deleteLinks = null;
            String[] deleteAndRequired = null;
            // Without alsoDeleteChildren, container links are left out, so the contents of a
            // container are not pulled into the expunge.
            if(alsoDeleteChildren)  {
                deleteLinks = autoDeleteLinks();
                deleteAndRequired = deleteAndRequiredLinks();
            }
            else {
                deleteLinks = autoDeleteNotContainerLinks();
                deleteAndRequired = deleteAndRequiredNotContainerLinks();
            }

            // get delete state

            int deleteState;
            ResultSet rs = null;
            try {
                StringBuffer query = new StringBuffer("SELECT /* expungeObjects */ "+b.sqlHint("expungeObjects")+" count(Object_isDeleted) AS count_deleted FROM DSObject_table WHERE ( ");
                Utils.appendHandleIDList(query, handles, 0, handles.length, "handle_id");
                query.append(" ) AND Object_isDeleted = 1");
                rs = retryableExecuteQuery(stmt,query.toString());
                rs.next();
                int count_deleted = rs.getInt("count_deleted");
                // All handles must be in the same state: either every one is deleted or none is. A
                // mixed list is rejected here, after the permission check, which also looks for a
                // similar mix.
                if(count_deleted != handles.length && count_deleted != 0) {
                    throw new DatabaseException(6,
                                                "List of handles to expunge can't include both deleted and" +
                                                " undeleted objects at this time.");

                }
                else if(count_deleted == 0) {
                    // deleteState keeps the integer form used by the candidate and link queries:
                    // -1 means none are deleted and 1 means all are deleted.
                    deleteState = -1;
                }
                else {
                    deleteState = 1;
                }
            }
            catch (SQLException e) {
                logger.error("Got this exception: "+e.getClass().getName()
                             +" with this message: "+e.getMessage());
                throw new DatabaseException(1500,
                                            "Trouble getting delete state");
            }
            finally {
                try {
                    if(rs != null) {
                        rs.close();
                    }
                }
                catch (SQLException sqle) {
                }
            }

            // include self in delete candidates to report skipped items
            HashSet candidates = Utils.getDeleteCandidates(handlesSet, deleteLinks, deleteState, true,
                                                      caller, stmt, b.getLinkChunkSize(),
                                                      getClasses());

            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]),
                                                                     deleteAndRequired,  selectList,  -1,
                                                                     getClasses(), stmt, providerName, b.getLinkChunkSize(), -1);

            DSHandle[] ownedDeleted = new DSHandle[0];
            HashMap ownedPropsMap = new HashMap();
            if(deletingUser) {
                // if a user is being deleted, the deleted objects it owns are kept
                // and handed over to another owner with full permissions
                ownedDeleted = Utils.findOwnedDeleted(candidatesWithParents, stmt);
                // Objects that are kept lose their parent link here, which means
                // filterDeleteCandidates treats them like the other candidates.
                if(ownedDeleted.length > 0) {
                    // we are going to act as if these objects are NOT being deleted
                    // so we first remove "have parents" connection
                    candidatesWithParents = Utils.removeTheseParents(ownedDeleted,
                                                               candidatesWithParents);
                }
            }

            // for items that have no parents at all, get the properties
            candidatesWithParents = getPropsIfNoParents(handles, candidatesWithParents, selectList, stmt);

            ArrayList skipList = Utils.filterDeleteCandidates(handlesSet, requiredLinks(),
                                                        candidates, candidatesWithParents);

            DbResultItem[] expungeItems = new DbResultItem[candidates.size()];

            // The expunged results are built before the batch deletes run. If a delete batch fails
            // afterwards, the thrown exception replaces these results.
            results[0] = makeExtendedResultIterator(handlesSet, candidates, candidatesWithParents,
                                                    selectListExpunged, (deleteState == 1)); // deleteState is int but method takes boolean

            DbResultIterator skippedItems = new DbResultIterator();
            for(int i=0; i<skipList.size(); i++) {
                HandleLinkTuple skipItem = (HandleLinkTuple)skipList.get(i);
                // Past the threshold, skipped items are reported with an empty property map so the
                // result stays small. A threshold of -1 turns this limit off.
                if(threshold != -1 && i > threshold) {
                    skippedItems.add(new DbResultItem(skipItem.getChild(), new HashMap()));
                }
                else {
                    skippedItems.add(new DbResultItem(skipItem.getChild(), Utils.extractSelected(selectListNotExpunged, skipItem.getProperties())));
                }
            }
            results[1] = skippedItems;

            if(candidates.size() > 0) {
                // Some classes can hold records. In that case assureNoRecords is asked to check
                // the candidates again before any row is deleted.
                if(Utils.careAboutRecords(candidates, getClasses())) {
                    assureNoRecords(candidates, stmt);
                }

                try {
                    // each element in this ArrayList should be a string
                    ArrayList batchStrings = new ArrayList();
                    int batchSize = b.getBatchSize();
                    int limit;

                    Iterator candidatesIter = candidates.iterator();

                    // build StatementBatch objects

                    // one for object_table
                    StringBuffer objectBatch = new StringBuffer("DELETE FROM DSObject_table WHERE handle_id =?");

                    // one for DSProp_table
                    StringBuffer propTableBatch = new StringBuffer("DELETE FROM DSProp_table WHERE handle_class = ? and handle_index=?");

                    // one for InstanceStringTable
                    StringBuffer instanceStringBatch = new StringBuffer("DELETE FROM InstanceStringTable WHERE handle_id=?");

                    // one for ACL_table
                    StringBuffer aclBatch = new StringBuffer("DELETE FROM ACL_table WHERE (handle_id = ?)");
                    // The second clause also removes ACL entries in which the deleted object is
                    // itself the grantee, such as a user or group being expunged. It matches on
                    // index and class rather than on the combined id.
                    aclBatch.append(" OR (user_group_index = ? AND user_group_class = ?)");

                    // one for Link_table
                    StringBuffer linkBatch = new StringBuffer("DELETE FROM Link_table WHERE source_id = ? OR destination_id = ?");

                    // one for isDeleted_table
                    StringBuffer isDeletedBatch = new StringBuffer("DELETE FROM isDeleted_table WHERE handle_id = ?");

                    PreparedStatement objectPstmt = getPreparedStatement(objectBatch.toString());
                    PreparedStatement propTablePstmt = getPreparedStatement(propTableBatch.toString());
                    PreparedStatement instanceStringPstmt = getPreparedStatement(instanceStringBatch.toString());
                    PreparedStatement aclPstmt = getPreparedStatement(aclBatch.toString());
                    PreparedStatement linkPstmt = getPreparedStatement(linkBatch.toString());
                    PreparedStatement isDeletedPstmt = getPreparedStatement(isDeletedBatch.toString());

                    int soFar = 0;
                    while(soFar < candidates.size()) {
                        if(soFar+batchSize > candidates.size()) {
                            limit = candidates.size();
                        }
                        else {
                            limit = soFar+batchSize;
                        }

                        for(int i=soFar; i<limit; i++) {
                            // candidatesIter is shared across all batches and is never reset. It
                            // stays aligned with soFar only because each batch consumes exactly
                            // limit - soFar handles.
                            DSHandle h = (DSHandle)candidatesIter.next();
                            long h_index = h.getIndex();
                            int h_class = ClassIDMapper.fromClassName(h.getClassName());

                            // populate batch with objects to delete
                            try {
                                // object table delete
                                objectPstmt.setLong(1, HandleHelper.getIDFromComponents(h_class, h_index));
                                objectPstmt.addBatch();

                                // propTable delete
                                propTablePstmt.setLong(1, h_class);
                                propTablePstmt.setLong(2, h_index);
                                propTablePstmt.addBatch();

                                // instanceStringTable delete
                                instanceStringPstmt.setLong(1, HandleHelper.idFromHandle(h));
                                instanceStringPstmt.addBatch();

                                // ACL delete
                                aclPstmt.setLong(1, HandleHelper.getIDFromComponents(h_class, h_index));
                                aclPstmt.setLong(2, h_index);
                                aclPstmt.setLong(3, h_class);
                                aclPstmt.addBatch();


                                // link table delete
                                linkPstmt.setLong(1, HandleHelper.getIDFromComponents(h_class, h_index));
                                linkPstmt.setLong(2, HandleHelper.getIDFromComponents(h_class, h_index));
                                linkPstmt.addBatch();

                                // isDeleted_table delete
                                isDeletedPstmt.setLong(1, HandleHelper.idFromHandle(h));
                                isDeletedPstmt.addBatch();
                            }
                            catch (SQLException sqle) {
                                logger.error("Error setting preparedStatement parameters: "+sqle.getClass().getName()+" with this message: "+sqle.getMessage());
                            }
                        }

                        try {
                            beginTransaction();

                            // batchStrings is never filled in this method, so this plain-statement
                            // batch is skipped here.
                            if(batchStrings.size() > 0) {
                                retryableExecuteBatch(stmt, batchStrings);
                            }

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+objectBatch.toString());

                            }

                            retryableExecuteBatch(objectPstmt, objectBatch.toString());
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+propTableBatch.toString());

                            }

                            retryableExecuteBatch(propTablePstmt, propTableBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+instanceStringBatch.toString());

                            }

                            retryableExecuteBatch(instanceStringPstmt, instanceStringBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+aclBatch.toString());

                            }

                            retryableExecuteBatch(aclPstmt, aclBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+linkBatch.toString());

                            }

                            retryableExecuteBatch(linkPstmt, linkBatch.toString());

                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+isDeletedBatch.toString());

                            }
                            retryableExecuteBatch(isDeletedPstmt, isDeletedBatch.toString());

                            commit();
                            // soFar moves forward by batchSize even on the last, shorter batch.
                            // Example: with 7 candidates and batchSize 3, soFar goes 0, 3, 6, 9,
                            // and the loop ends once soFar is at least candidates.size().
                            soFar += batchSize;
                        }
                        catch (Exception e) {
                            rollback();
                            closeThisPreparedStatement(objectPstmt);
                            closeThisPreparedStatement(propTablePstmt);
                            closeThisPreparedStatement(instanceStringPstmt);
                            closeThisPreparedStatement(aclPstmt);
                            closeThisPreparedStatement(linkPstmt);
                            closeThisPreparedStatement(isDeletedPstmt);

                            throw e;
                        }

                    }
                    closeThisPreparedStatement(objectPstmt);
                    closeThisPreparedStatement(propTablePstmt);
                    closeThisPreparedStatement(instanceStringPstmt);
                    closeThisPreparedStatement(aclPstmt);
                    closeThisPreparedStatement(linkPstmt);
                    closeThisPreparedStatement(isDeletedPstmt);


                    // Properties are reloaded only when owned deleted objects were kept. Before
                    // this, only the items without parents received properties through
                    // getPropsIfNoParents.
                    if(ownedDeleted.length > 0) {
                        Utils.addPropertiesToResult(results[0], selectList, stmt, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());
                        Utils.addPropertiesToResult(results[1], selectListNotExpunged, stmt, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());
                    }

                    // This second phase runs only after every delete batch has committed. It hands
                    // each owned deleted object to a fixed principal, with class 3 and index 2 in
                    // the link and ACL statements below.
                    StringBuffer aclBatch2 = new StringBuffer("DELETE FROM ACL_table WHERE handle_id = ?");
                    // The existing ACL row for that principal is removed first, so the insert
                    // below does not duplicate it.
                    aclBatch2.append(" AND user_group_index = 2 AND user_group_class = 3");

                    // adds an owner link from each owned deleted object to the new owner
                    StringBuffer linkBatch2 = new StringBuffer("INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted )");
                    // Only the source columns and the link type are bound. The owner destination
                    // and both isDeleted flags are literals.
                    linkBatch2.append("VALUES(?,?,?,1,?,3,2,20003,0)");

                    StringBuffer insertAcl = new StringBuffer("INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, customPermissions )");

		    // The fixed principal gets searcher, reader, writer and manager rights on each kept
		    // object, with no custom permissions. Object_isDeleted stays 1.
		    insertAcl.append("VALUES(?,?,?,1,3,2,1,1,1,1,0)");


                    PreparedStatement deleteAclPstmt = getPreparedStatement(aclBatch2.toString());
                    PreparedStatement updateLinkPstmt = getPreparedStatement(linkBatch2.toString());
                    PreparedStatement insertAclPstmt = getPreparedStatement(insertAcl.toString());

                    soFar = 0;
                    // This uses the same batch-per-transaction pattern as the deletes. When
                    // ownedDeleted is empty, the statements are prepared and closed without
                    // running.
                    while(soFar < ownedDeleted.length) {
                        if(soFar+batchSize > ownedDeleted.length) {
                            limit = ownedDeleted.length;
                        }
                        else {
                            limit = soFar+batchSize;
                        }

                        for(int i=soFar; i<limit; i++) {
                            // hand each owned deleted object over to the new owner
                            long odIndx = ownedDeleted[i].getIndex();
                            int odCls = ClassIDMapper.fromClassName(ownedDeleted[i].getClassName());
                            deleteAclPstmt.setLong(1, HandleHelper.getIDFromComponents(odCls, odIndx));

                            deleteAclPstmt.addBatch();

                            updateLinkPstmt.setLong(1, odCls);
                            updateLinkPstmt.setLong(2, odIndx);
                            updateLinkPstmt.setLong(3, HandleHelper.getIDFromComponents(odCls, odIndx));
                            updateLinkPstmt.setLong(4, LinkIDMapper.fromLinkName("owner"));
                            updateLinkPstmt.addBatch();

                            insertAclPstmt.setLong(1, odCls);
                            insertAclPstmt.setLong(2, odIndx);
                            insertAclPstmt.setLong(3, HandleHelper.getIDFromComponents(odCls, odIndx));
                            insertAclPstmt.addBatch();


                        }

                        try {
                            beginTransaction();
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+aclBatch2.toString());
                            }
                            retryableExecuteBatch(deleteAclPstmt, aclBatch2.toString());
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+linkBatch2.toString());
                            }
                            retryableExecuteBatch(updateLinkPstmt, linkBatch2.toString());
                            if(logger.isDebugEnabled()) {
                                logger.debug(" processing Batch: "+insertAcl.toString());
                            }
                            retryableExecuteBatch(insertAclPstmt, insertAcl.toString());
                            commit();
                            soFar += batchSize;
                        }
                        catch (Exception e) {
                            rollback();
                            closeThisPreparedStatement(deleteAclPstmt);
                            closeThisPreparedStatement(updateLinkPstmt);
                            closeThisPreparedStatement(insertAclPstmt);
                            throw e;
                        }
                    }
                    closeThisPreparedStatement(deleteAclPstmt);
                    closeThisPreparedStatement(updateLinkPstmt);
                    closeThisPreparedStatement(insertAclPstmt);
                }
                catch (Exception e) {
                    logger.error("Got this exception on expunge: "+e.getClass().getName()+" with this message: "+e.getMessage());
                    e.printStackTrace();
                    // Every failure during the delete phases, including authorization errors
                    // thrown from assureNoRecords, comes out as a DatabaseException with code
                    // 1510.
                    throw new DatabaseException(1510, "expunge", e);
                }
            }


        }
        finally {
            // The shared statement is closed on every path, including when an early permission
            // exception is thrown.
            closeStatement(stmt);
        }
        return results;
    }

    public DbResultIterator getDeleteContainees(DSHandle handle,
						DSSelectSet selectList,
						DbMembership caller)
	throws DatabaseException, DSException , DSAuthorizationException
    {
        Statement stmt = getStatement();
        try {
            // delete objects that would be deleted plus objects that have no parents other than the
            // link we are deleting over

            int outcome = Utils.hasPermission(handle, caller,
                                              1,
                                              stmt, 0, 0);
            // Outcomes other than 1, 2, 0 and 3 raise no error here, and the method goes on as if
            // permission was granted.
            if(outcome != 1) {
                if(outcome == 2) {
                    // empty iterator
                    return new DbResultIterator();
                }
                else if(outcome == 0) {
                    throw new DSAuthorizationException(0,
                                                       "lacking delete permission");
                }
                else if(outcome == 3) {
                    throw new DatabaseException(6, "Can't delete a system object");
                }
            }

            HashSet handleSet = new HashSet(1);
            handleSet.add(handle);
            // A delete state of 0 is passed here, while expungeObjects passes -1 or 1. Container
            // links are always followed in this method.
            HashSet candidates = Utils.getDeleteCandidates(handleSet, autoDeleteLinks(), 0,
                                                      true, caller, stmt, b.getLinkChunkSize(), getClasses());
            DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray, deleteAndRequiredLinks(),
                                                                     selectList, 0,
                                                                     getClasses(), stmt, providerName, b.getLinkChunkSize(), threshold);

            // for items that have no parents at all, get the properties
            candidatesWithParents = getPropsIfNoParents(new DSHandle[]{handle}, candidatesWithParents, selectList, stmt);
            // The returned skip list is ignored. The call is kept for its effect on candidates,
            // which the loop below reads to choose what to report.
            Utils.filterDeleteCandidates(handleSet, requiredLinks(), candidates, candidatesWithParents);

            DbResultIterator candidateItems = new DbResultIterator();
            for(int i=0; i<candidatesWithParents.length; i++) {
                DSHandle candidate = candidatesWithParents[i].getChild();
                if(candidates.contains(candidate)) {
                    candidateItems.add(new DbResultItem(candidate, candidatesWithParents[i].getProperties()));
                }
            }
            // The rows fetched for the candidates are then filled in with the properties the
            // caller asked for.
            Utils.addPropertiesToResult(candidateItems, selectList, stmt, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

            return candidateItems;
        }
        finally {
            closeStatement(stmt);
        }
    }

    public int[] deleteContaineesCount(DSHandle handle,
				       DbMembership caller)
	throws DatabaseException, DSException , DSAuthorizationException {

        Statement stmt = getStatement();
        try {
            // delete objects that would be deleted plus objects that have no parents other than the
            // link we are deleting over

            int outcome = Utils.hasPermission(handle, caller,
                                           1,
                                           stmt, 0, 0);
            if(outcome != 1) {
                if(outcome == 2) {
                    // nothing to delete
                    return new int[]{0, 0};
                }
                else if(outcome == 0) {
                    throw new DSAuthorizationException(0,
                                                       "lacking delete permission");
                }
                else if(outcome == 3) {
                    throw new DatabaseException(6, "Can't delete a system object");
                }
            }


            HashSet handleSet = new HashSet(1);
            handleSet.add(handle);

            HashSet candidates = Utils.getDeleteCandidates(handleSet, autoDeleteLinks(), 0,
                                                      true, caller, stmt, b.getLinkChunkSize(), getClasses());
            DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
            // No properties are requested, because only the counts are needed.
            HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray, deleteAndRequiredLinks(),
                                                                     DSSelectSet.NO_PROPERTIES, 0,
                                                                     getClasses(), stmt, providerName, b.getLinkChunkSize(), threshold);

            ArrayList skipList = Utils.filterDeleteCandidates(handleSet, requiredLinks(), candidates, candidatesWithParents);
            // The first number is how many objects would be deleted after filtering, and the
            // second is how many would be skipped.
            return new int[]{candidates.size(), skipList.size()};
        }
        finally {
            closeStatement(stmt);
        }
    }

}
