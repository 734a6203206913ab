package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class
DbConnectionJDBC
implements DbConnection
{
  private static String         providerName = "";
  private static JDBCPropertyBean   b;

  private static DSLogger logger = null;
  private Connection c;
  private int threshold = -1;
  
  public String currentQuery = null;

  /**
  Used for replacing an ACL entry in batch updates.
  */
  private class ACLTuple {
    public DSHandle target;
    public DSHandle principal;
    public int permissions;
    public ACLTuple(DSHandle target, DSHandle principal, int permissions) {
      this.target = target;
      this.principal = principal;
      this.permissions = permissions;
    }
  }

  /**
  Construct two batches: one for deleting the ACLs of all of the
  target objects and then another for writing in the new ACLs.
  The new ACLs are determined based on adding the argument addThese
  and removing the argument removeThese.  This method
  prevents the owner's ACL from being modified.

  Return the PreparedStatements without calling executeBatch. You must
  call executeBatch yourself

  @param ownerMap a Map of DSHandles to DSHandles of the owners of the objects.  May be null.
  @param aclChangedHandles if not null, all of the modified handles will be added to this set.
  */
  private PreparedStatement[] prepACLSubstituteBatches(HashSet candidates, Map bulkACL, DSAclEntry[] addThese, DSAclEntry[] removeThese, Map ownerMap, HashSet aclChangedHandles) throws DatabaseException, SQLException {
    // start building and filling the batch.
    // first, go through all of the handles we've gathered
    // and generate the proposed resulting ACLs.
    ArrayList finalTuples = new ArrayList();

    for (Iterator bulkIter = bulkACL.entrySet().iterator(); bulkIter.hasNext(); ) {
      Map.Entry next = (Map.Entry)bulkIter.next();
      DSHandle targetObject = (DSHandle)next.getKey();
      ArrayList aclEntries = (ArrayList)next.getValue();
      
      DSHandle targetOwner = null;
      if (ownerMap != null) {
        targetOwner = (DSHandle)ownerMap.get(targetObject);
      }

      // do any removal
      for (int i = 0; i < removeThese.length; i++) {
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          // The owner check is inside the entry loop, so an owner principal is skipped only when
          // the ACL list has at least one entry; with an empty list the loop body never runs
          // anyway.
          if (removeThese[i].principal.equals(targetOwner)) {
            // do nothing!
            break;
          } else if (removeThese[i].principal.equals(nextACL.principal)) {
            // remove the permissions from this ACL entry by doing a binary AND with
            // the permissions.
            int newPermissions = nextACL.permissions  & (~removeThese[i].permissions);
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);
          }
        }
      }

      // do any adding
      for (int i = 0; i < addThese.length; i++) {
        // search the current ACLs for entries for this guy
        boolean foundOne = false;
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          // When the principal is the owner, foundOne is set so no new tuple is made either; the
          // owner's permissions are never widened here.
          if (addThese[i].principal.equals(targetOwner)) {
            // do nothing!
            foundOne = true;
            break;
          } else if (addThese[i].principal.equals(nextACL.principal)) {
            // we've got to replace this AclEntry because we're
            // going to be adding into a slot.
            int newPermissions = nextACL.permissions  | addThese[i].permissions;
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);

            // note that we found one
            foundOne = true;
          }        
        }

        // if we don't have this one, create a new entry for it
        if (!foundOne) {
          // A new tuple is queued for each add that matched no entry, so two adds for the same
          // absent principal give two rows for it.
          ACLTuple newTuple = new ACLTuple(targetObject, addThese[i].principal, addThese[i].permissions);
          finalTuples.add(newTuple);
        }
      }

      // now, add the (possibly modified) ACLEntries to the final tuples list
      for (int i = 0; i < aclEntries.size(); i++) {
        DSAclEntry nextACL = (DSAclEntry)aclEntries.get(i);
        ACLTuple newTuple = new ACLTuple(targetObject, nextACL.principal, nextACL.permissions);
        finalTuples.add(newTuple);

        if (aclChangedHandles != null) {
          aclChangedHandles.add(targetObject);
        }
      }
    }

    // OK, now we've got our list of desired tuples.  Add a delete statement in the batch for each
    // candidate so that we can rebuild the whole list of ACLs.
    PreparedStatement deletePS = c.prepareStatement("DELETE FROM ACL_table WHERE handle_id = ?");
    if (logger.isDebugEnabled()) {
      logger.debug("prepACLSubstituteBatches: preparing a batch of this: 'DELETE FROM ACL_table WHERE handle_id = ?'");
    }
    // Deletes are keyed by candidates, while inserts come from bulkACL, so a candidate missing
    // from bulkACL ends up with no ACL rows at all.
    for (Iterator iter = candidates.iterator(); iter.hasNext(); ) {
      DSHandle nextHandle = (DSHandle)iter.next();

      deletePS.setLong(1, HandleHelper.idFromHandle(nextHandle));

      if (logger.isDebugEnabled()) {
        logger.debug("   prepACLSubstituteBatches: setting this handle into the above delete batch: "+nextHandle);
      }
      
      deletePS.addBatch();
    }
    
    // OK and now go through and write in the insert statements for all of the
    // tuples.
    PreparedStatement insertPS = c.prepareStatement("INSERT INTO ACL_table VALUES ( ?,?,  ?, 0,  ?,?,   ?, ?, ?, ?, 0 )");
    if (logger.isDebugEnabled()) {
      logger.debug("prepACLSubstituteBatches: preparing a batch of this: 'INSERT INTO ACL_table VALUES ( ?,?,  ?, 0,  ?,?,   ?, ?, ?, ?, 0 )'");
    }
    for (int i = 0; i < finalTuples.size(); i++) {
      ACLTuple nextTuple = (ACLTuple)finalTuples.get(i);
      
      insertPS.setInt(1, ClassIDMapper.fromClassName(nextTuple.target.getClassName()));
      insertPS.setLong(2, nextTuple.target.getIndex());
      insertPS.setLong(3, HandleHelper.idFromHandle(nextTuple.target));
      insertPS.setInt(4, ClassIDMapper.fromClassName(nextTuple.principal.getClassName()));
      insertPS.setLong(5, nextTuple.principal.getIndex());
      // Bit 0x08 fills the first permission column after the principal and 0x01 the fourth, so the
      // four flags are written highest bit first; the column order in the INSERT must keep that
      // mapping.
      insertPS.setInt(6, ((nextTuple.permissions & 0x08) == 0x08) ? 1 : 0);
      insertPS.setInt(7, ((nextTuple.permissions & 0x04) == 0x04) ? 1 : 0);
      insertPS.setInt(8, ((nextTuple.permissions & 0x02) == 0x02) ? 1 : 0);
      insertPS.setInt(9, ((nextTuple.permissions & 0x01) == 0x01) ? 1 : 0);

      if (logger.isDebugEnabled()) {
        logger.debug("   prepACLSubstituteBatches: targetting this handle "+nextTuple.target+" to this principal "+nextTuple.principal+" into the above insert batch: ");
      }

      insertPS.addBatch();
    }

    // Only records the text for diagnostics; the two statements are still unexecuted.
    currentQuery = "DELETE FROM ACL_table WHERE handle_id = ? \n INSERT INTO ACL_table VALUES ( ?,?,  ?, 0,  ?,?,   ?, ?, ?, ?, 0 )";
    
    // Deletes must run before inserts, or the new rows for each handle would be wiped along with
    // the old ones.
    return new PreparedStatement[] { deletePS, insertPS };
  }

  /**
  Adds in insert and delete statements to batchStrings to change the acls of this
  particular object.  Having these in insert and delete batch strings instead of
  actual batch statements means that none of the inserts or deletes will actually
  happen until the batch strings are executed!
  
  @param candidates a HashSet of DSHandles.
  @param bulkACL a Map of DSHandles to ArrayLists of DSAclEntries.
  @param addThese a set of DSAclEntries to add.  Do not modify.
  @param removeThese a set of DSAclEntries to remove.  Do not modify.
  @param ownerMap a Map of DSHandles to DSHandles of the owners of the objects.  May be null.
  @param aclChangedHandles if not null, all of the modified handles will be added to this set.
  */
  private void addACLSubstituteBatches(HashSet candidates, Map bulkACL, DSAclEntry[] addThese, DSAclEntry[] removeThese, Map ownerMap, ArrayList batchStrings, HashSet aclChangedHandles) throws DatabaseException, SQLException {
    // start building and filling the batch.
    // first, go through all of the handles we've gathered
    // and generate the proposed resulting ACLs.
    ArrayList finalTuples = new ArrayList();

    for (Iterator bulkIter = bulkACL.entrySet().iterator(); bulkIter.hasNext(); ) {
      Map.Entry next = (Map.Entry)bulkIter.next();
      DSHandle targetObject = (DSHandle)next.getKey();
      ArrayList aclEntries = (ArrayList)next.getValue();
      
      DSHandle targetOwner = null;
      if (ownerMap != null) {
        targetOwner = (DSHandle)ownerMap.get(targetObject);
      }

      // do any removal
      for (int i = 0; i < removeThese.length; i++) {
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          if (removeThese[i].principal.equals(targetOwner)) {
            // do nothing!
            break;
          } else if (removeThese[i].principal.equals(nextACL.principal)) {
            // remove the permissions from this ACL entry by doing a binary AND with
            // the permissions.
            int newPermissions = nextACL.permissions  & (~removeThese[i].permissions);
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);
          }
        }
      }

      // do any adding
      for (int i = 0; i < addThese.length; i++) {
        // search the current ACLs for entries for this guy
        boolean foundOne = false;
        for (int j = 0; j < aclEntries.size(); j++) {
          DSAclEntry nextACL = (DSAclEntry)aclEntries.get(j);
          
          if (addThese[i].principal.equals(targetOwner)) {
            // do nothing!
            foundOne = true;
            break;
          } else if (addThese[i].principal.equals(nextACL.principal)) {
            // we've got to replace this AclEntry because we're
            // going to be adding into a slot.
            int newPermissions = nextACL.permissions  | addThese[i].permissions;
            DSAclEntry replacementACLEntry = new DSAclEntry(nextACL.principal, newPermissions);
            aclEntries.set(j, replacementACLEntry);

            // note that we found one
            foundOne = true;
          }        
        }

        // if we don't have this one, create a new entry for it
        if (!foundOne) {
          ACLTuple newTuple = new ACLTuple(targetObject, addThese[i].principal, addThese[i].permissions);
          finalTuples.add(newTuple);
        }
      }

      // now, add the (possibly modified) ACLEntries to the final tuples list
      for (int i = 0; i < aclEntries.size(); i++) {
        DSAclEntry nextACL = (DSAclEntry)aclEntries.get(i);
        ACLTuple newTuple = new ACLTuple(targetObject, nextACL.principal, nextACL.permissions);
        finalTuples.add(newTuple);

        if (aclChangedHandles != null) {
          aclChangedHandles.add(targetObject);
        }
      }
    }

    // OK, now we've got our list of desired tuples.  Add a delete statement in the batch for each
    // chunk of candidates so that we can rebuild the whole list of ACLs.
    int chunkSize = b.getTermsChunkSize();
    // chunkSize is shrunk only for the last partial chunk, so with 25 candidates and a chunk size
    // of 10 the deletes cover 10, 10 and then 5 handles. A chunk size of zero or less would never
    // advance the loop.
    for (int i = 0; i < candidates.size(); i += chunkSize) {
      StringBuffer deleteBuffer = new StringBuffer(" DELETE FROM ACL_table WHERE ");
      
      // if the chunk size is too big, make it smaller.
      if (chunkSize > candidates.size() - i) {
        chunkSize = candidates.size() - i;
      }
      Utils.appendHandleList(deleteBuffer, candidates, i, chunkSize, "handle_class", "handle_index"); 

      if (logger.isDebugEnabled()) {
        logger.debug("Adding this delete batch to the addACLSubstituteBatches buffer: "+deleteBuffer.toString());
      }
      
      // The delete strings are queued ahead of all insert strings so the old rows go before the
      // new ones are written.
      batchStrings.add(deleteBuffer.toString());
    }
    
    // OK and now go through and write in the insert statements for all of the
    // tuples.
    for (int i = 0; i < finalTuples.size(); i++) {
      ACLTuple nextTuple = (ACLTuple)finalTuples.get(i);

      StringBuffer insertBuffer = new StringBuffer();
      // Unlike the prepared form, this names each column, so it does not depend on the table's
      // column order.
      insertBuffer.append(" INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, customPermissions ) VALUES ( ");
      
      insertBuffer.append(ClassIDMapper.fromClassName(nextTuple.target.getClassName()));
      insertBuffer.append(", ");
      insertBuffer.append(nextTuple.target.getIndex());
      insertBuffer.append(", ");
      insertBuffer.append(HandleHelper.idFromHandle(nextTuple.target));
      insertBuffer.append(",0, ");
      insertBuffer.append(ClassIDMapper.fromClassName(nextTuple.principal.getClassName()));
      insertBuffer.append(", ");
      insertBuffer.append(nextTuple.principal.getIndex());
      // Flags are written highest bit first to match the column list above: 0x08 to searcher, 0x04
      // to reader, 0x02 to writer, 0x01 to manager. Permissions 0x0A, for example, give
      // searcher=1, reader=0, writer=1, manager=0.
      insertBuffer.append(((nextTuple.permissions & 0x08) == 0x08) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x04) == 0x04) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x02) == 0x02) ? ",1" : ",0");
      insertBuffer.append(((nextTuple.permissions & 0x01) == 0x01) ? ",1" : ",0");
      insertBuffer.append(",0)");

      if (logger.isDebugEnabled()) {
        logger.debug("Adding this insert batch to the addACLSubstituteBatches buffer: "+insertBuffer.toString());
      }
      
      batchStrings.add(insertBuffer.toString());
    }
  }

  /**
  Remove the ACL entries of the given principals from this DSHandle. If cascade
  is true then remove them from the handle's contained objects too.

  @param forThisObject the DSHandle from which to remove the ACL entries.
  @param principals the principals whose ACL entries are removed from this DSHandle.
  @param cascade if true then follow and remove from all contained objects.
  @param strictHierarchy if true then filter the contained objects by their link parents
  before removing.
  @return the set of updated DSHandles.
  */
  public DSHandle[]
  removeAclEntries(DSHandle   forThisObject,
                   DSHandle[] principals,
                   boolean    cascade,
                   boolean    strictHierarchy,
                   DbMembership caller)
     throws DatabaseException, DSException, DSAuthorizationException
  {
    String thisObjClass   = forThisObject.getClassName();
    boolean isUserGroup   = thisObjClass.equals("User") || thisObjClass.equals("Group");

    // Done before any database work: content admin can never be removed, and account admin cannot
    // be removed from users or groups.
    for (int i = 0; i < principals.length; i++) {
      if (principals[i].equals(DSGroup.content_admin_handle)
       || isUserGroup & principals[i].equals(DSGroup.account_admin_handle)) {
           throw new DatabaseException(1516, "Can't remove admin's ACL entries");
      }
    }

    Statement s = getStatement();
    PreparedStatement deletePS = null;
    try 
    {
      // Requires permission code 1 on the target itself; descendants reached by cascade are not
      // checked one by one here.
      if (Utils.hasPermission(forThisObject, caller, 1, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "insufficient permission to change ACL");
      }

      // Validate the principals.
      validateHandlesInner(principals, new DSHandle[0], 0, s);

      // Get all of the descendants of the target handle.
      HashSet candidates = new HashSet();
      if (cascade) {
        // get the contained objects.
        HashSet handleSet = new HashSet(1);
        handleSet.add(forThisObject);

        candidates = Utils.getDeleteCandidates(handleSet, 
                                         cascadeTraverseLinks(),
                                         0,
                                         false,
                                         caller,
                                         s,
                                         b.getLinkChunkSize(),
                                         getClasses());

        // With strictHierarchy, descendants are narrowed by their owner-link parents through
        // filterDeleteCandidates before any ACL is touched.
        if (strictHierarchy) {
          DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
          HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray,cascadeTraverseLinks(),DSSelectSet.NO_PROPERTIES,0,getClasses(),s,providerName,b.getLinkChunkSize(),threshold);
          Utils.filterDeleteCandidates(handleSet,new String[]{"owner"},candidates,candidatesWithParents);
        }
      } else {
        candidates.add(forThisObject);
      }

      // generate the affected record list and remove if necessary.
      if (Utils.careAboutRecords((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]), getClasses())) {
        DSHandle[] recordHandles = Utils.getRecordHandles(candidates, getClasses());
        // Fails the whole call if any affected handle is a record, before any delete is queued.
        assureNoRecords(recordHandles, s);
      }

      // OK, now that we've got all the candidates, we need to determine who the owners are.
      DbResultIterator allOwners = getLinkDestinationsLinkPairsInner((DSHandle[])(candidates.toArray(new DSHandle[candidates.size()])),new String[]{"owner"},1,new String[]{"User"},DSSelectSet.NO_PROPERTIES, 0, s, caller);
      HashMap targetOwnerMap = new HashMap();
      // Each target keeps only the last owner seen if several are returned.
      while (allOwners.hasNext()) {
        DbResultItem item = allOwners.next();
        DSHandle targetHandle = item.getLinkedFrom();
        DSHandle ownerHandle = item.getHandle();
        targetOwnerMap.put(targetHandle, ownerHandle);
      }

      // create a batch of delete statements.
      String batchString = "DELETE FROM ACL_table WHERE handle_class = ? AND handle_index = ? AND user_group_class = ? AND user_group_index = ?";
      deletePS = c.prepareStatement(batchString);
      for (Iterator candidateIter = candidates.iterator(); candidateIter.hasNext(); ) {
        DSHandle targetHandle = (DSHandle)candidateIter.next();
        for (int i = 0; i < principals.length; i++) {
          // A candidate with no owner entry gives null here and throws a NullPointerException,
          // which ends up wrapped as error 1500.
          if (targetOwnerMap.get(targetHandle).equals(principals[i])) {
            // The owner's own entry is kept on descendants without complaint, but asking to remove
            // it from the target itself fails the call.
            if (targetHandle.equals(forThisObject)) {
              throw new DSException(1516, "Can't remove owner's ACL");
            }
          } else {
            deletePS.setInt(1, ClassIDMapper.fromClassName(targetHandle.getClassName()));
            deletePS.setLong(2, targetHandle.getIndex());     
            deletePS.setInt(3, ClassIDMapper.fromClassName(principals[i].getClassName()));
            deletePS.setLong(4, principals[i].getIndex());    
            
            deletePS.addBatch();
          }
        }
      }

      try {
        // All queued deletes are committed together, so a failure rolls back every removal, not
        // just part of them.
        beginTransaction();

        retryableExecuteBatch(deletePS, batchString);

        commit();
      } catch (Exception e) {
        rollback();
        throw e;
      }

      return (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
    } 
    catch (DSException e) 
    {
      logger.error("Got this exception doing removeAclEntries: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode, "removeAclEntries", e);
    } 
    catch (Exception e) 
    {
      logger.error("Got this exception doing removeAclEntries: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500, "removeAclEntries", e);
    } 
    finally 
    {
      closeStatement(s);
      if (deletePS != null)
      {
        try {
          deletePS.close();
        } catch (SQLException sqle) {
        }
      }
    }
  }

  /**
  Copy the source ACL entries, masked by permission, to dest
  
  @param source The handle from which to inherit permissions.
  @param dest The handle which inherits the ACL.
  @param permission the permission mask applied to the source ACL entries.
  */
  private void addAutoInheritACLBatch(DSHandle source,
                                 DSHandle dest,
                                 int      permission,
                                 Statement s,
                                 ArrayList batchStrings,
                                 HashSet aclChangedHandles) throws DatabaseException, SQLException {
    HashSet sources = new HashSet(1);
    sources.add(source);
    Map sourceACL = Utils.retryableGetBulkACL(sources, b.getACLChunkSize(), s);
    ArrayList sourceEntries = (ArrayList)sourceACL.get(source);
    ArrayList addThese = new ArrayList(sourceEntries.size());

    if (logger.isDebugEnabled()) {
      logger.debug("addAutoInheritACLBatch: Starting ACL for source ("+source+"):");
    }
    for (int i = 0; i < sourceEntries.size(); i++) {
      if (logger.isDebugEnabled()) {
        logger.debug("  "+sourceEntries.get(i).toString());
      }
      
      // Only entries that keep at least one bit after masking are copied. With source permissions
      // 0x0C and mask 0x04, the dest gets 0x04; with mask 0x03 nothing is added.
      if ((((DSAclEntry)sourceEntries.get(i)).permissions & permission) > 0) {
        addThese.add(new DSAclEntry(((DSAclEntry)sourceEntries.get(i)).principal,
                                    ((DSAclEntry)sourceEntries.get(i)).permissions & permission));
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Adding these:");
      for (int i = 0; i < addThese.size(); i++) {
        logger.debug("  "+addThese.get(i));
      }
    }    
    
    if (addThese.size() > 0) {
      HashSet dests = new HashSet(1);
      dests.add(dest);
      
      // dest is flagged as changed even when its ACL was empty, which addACLSubstituteBatches
      // would not record by itself.
      if (aclChangedHandles != null) {
        aclChangedHandles.add(dest);
      }
      
      Map destACL = Utils.retryableGetBulkACL(dests, b.getACLChunkSize(), s);

      // ownerMap is null, so no owner protection applies and removeThese is empty: inherited
      // permissions are only ORed into dest.
      addACLSubstituteBatches(dests, destACL, (DSAclEntry[])addThese.toArray(new DSAclEntry[addThese.size()]), new DSAclEntry[0], null, batchStrings, aclChangedHandles);
    }
  }

  /**
  Add only a new acl entry for dest to the source handle.
  
  @param source The handle whose ACL receives the new entry.
  @param dest The principal of the new ACL entry.
  @param permission the new permission to add to the source ACL.
  */
  private void addAddToSourceACLBatch(DSHandle source,
                                 DSHandle dest,
                                 int      permission,
                                 Statement s,
                                 ArrayList batchStrings,
                                 HashSet aclChangedHandles) throws DatabaseException, SQLException {
    HashSet sources = new HashSet(1);
    sources.add(source);
    Map sourceACL = Utils.retryableGetBulkACL(sources, b.getACLChunkSize(), s);
    DSAclEntry[] addThese = new DSAclEntry[] { new DSAclEntry(dest, permission) };
    
    if (logger.isDebugEnabled()) {
      logger.debug("isolation level is "+c.getTransactionIsolation());
      logger.debug("addAddToSourceACLBatch: Initial source ACL: ");
      logger.debug("  "+sourceACL.get(source).toString());
      logger.debug("Adding these:");
      for (int i = 0; i < addThese.length; i++) {
        logger.debug("  "+addThese[i]);
      }
    }
    
    // Rewrites the whole ACL of source: its delete string is followed by inserts for every
    // existing entry plus the new or merged one.
    addACLSubstituteBatches(sources, sourceACL, addThese, new DSAclEntry[0], null, batchStrings, aclChangedHandles);
  }

  public DbResultIterator
  getLinkDestinations(DSHandle    thisObject,
                      String[]    linkTypes,
                      int         depth,
                      DSSelectSet selectList,
                      DbMembership caller)
    throws DatabaseException, DSAuthorizationException
  {
    selectList = Utils.fixNullSelectList(selectList, getAllLegalLinkDestinations(linkTypes), getClasses());
    Statement s = getStatement();
    try
    {
      if (Utils.hasPermission(thisObject, caller, 4, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "linkType-specific permissions or deleted");
      }

      // Depth 1 takes a direct path; here the permission check and the closing of s in finally
      // still apply.
      if (depth == 1) {
        return getLinkDestinationsDepthOne(thisObject, linkTypes, selectList, caller, s);
      }

      // follow the links level by level until nothing new turns up or the depth is used up.
      DbResultIterator finalList = new DbResultIterator();
      DSHandle[] handleArray = new DSHandle[] { thisObject };
      do {
        // Each pass starts from only the handles new in the last pass, so cycles end once nothing
        // new is found.
        DbResultIterator nextPass = getNextLinkDestinations(handleArray, linkTypes, selectList, 0, false, null, finalList.size(), s, caller);
        handleArray = finalList.addUnique(nextPass, false, false);
      } while (handleArray.length != 0 && --depth != 0);

      // Properties are loaded once for the whole collected set, not per pass.
      Utils.addPropertiesToResult(finalList,
                                  selectList,
                                  s,
                                  caller.getPrincipalHandle(),
                                  getClasses(),
                                  b.getBulkLoadChunkSize());
      return finalList;
    }
    finally
    {
      closeStatement(s);
    }
  }
}
