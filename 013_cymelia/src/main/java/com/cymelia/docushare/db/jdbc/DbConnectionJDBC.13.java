package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * JDBC implementation of the database persistence layer.
 */
public class DbConnectionJDBC implements DbConnection {

  private static DSLogger logger = null;

  private static JDBCPropertyBean b;
  private static String providerName = "";

  private int threshold = -1;

  /**
   * The list of DSAclEntries for the given object.
   * @param forThisObject object identifier
   */
  public DSAclEntry[] getAclEntriesInternal( DSHandle forThisObject )
  throws DatabaseException, DSAuthorizationException {
    ResultSet rs = null;
    ArrayList entryList = new ArrayList();
    try {
      // Rows are read whatever the delete state of the object.
      rs = executeGetAclEntriesPS_anyDeleteState(forThisObject);

      while (rs.next()) {
        int pclass = rs.getInt("user_group_class");
        int pindex = rs.getInt("user_group_index");
        DSHandle principal = new DSHandle( ClassIDMapper.toClassName(pclass), pindex);
        // The permission bits are searcher 8, reader 4, writer 2 and manager 1. For example,
        // reader and writer set gives 6, and all four give 15, which means full permissions.
        int permissions = 0;
        int searcher = rs.getInt("searcher");
        int reader = rs.getInt("reader");
        int writer = rs.getInt("writer");
        int manager = rs.getInt("manager");
        if (searcher != 0) {
          permissions = permissions | 8;
        }
        if (reader != 0) {
          permissions = permissions | 4;
        }
        if (writer != 0) {
          permissions = permissions | 2;
        }
        if (manager != 0) {
          permissions = permissions | 1;
        }
        DSAclEntry entry = new DSAclEntry(principal, permissions);
        entryList.add(entry);
      }
    } catch (Exception e) {
      logger.error("DbConnection.getACLEntriesInternal: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
      throw new DatabaseException(1501, "Unable to get ACL", e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException sqle) {}
    }

    DSAclEntry[] entries;
    // An object with no ACL rows gives an empty array, never null.
    if (entryList.size() == 0) {
      entries = new DSAclEntry[0];
    } else {
      entries = (DSAclEntry[]) entryList.toArray(new DSAclEntry[entryList.size()]);
    }
    return entries;
  }

  public DSHandle[] replaceAclEntries( DSHandle forThisObject,
                                       DSAclEntry[] newEntries,
                                       boolean cascade,
                                       boolean strictHierarchy,
                                       DbMembership caller)
    throws DatabaseException, DSAuthorizationException {
    // A null list means "no explicit entries". The object still gets the forced admin and owner
    // entries below.
    if (newEntries == null) {
      newEntries = new DSAclEntry[0];
    }

    Statement s = getStatement();
    try {
      // Changing an ACL needs manager permission (bit 1) on the target object itself.
      if (Utils.hasPermission( forThisObject, caller, 1, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "insufficient permission to change ACL");
      }
      this.validatePrincipals(newEntries, s);

      String thisObjClass = forThisObject.getClassName();
      boolean isUserGroup = isTypeOf(thisObjClass, "User") || isTypeOf(thisObjClass, "Group");

      // Entries are keyed by principal, so if a principal appears twice the last entry wins. The
      // content admin is always forced to 15 after that, and so is the account admin on User and
      // Group objects, so a caller can never lower or drop them.
      HashMap newNewEntries = new HashMap();
      for (int i = 0; i < newEntries.length; ++i) {
        newNewEntries.put(newEntries[i].principal, newEntries[i]);
      }
      newNewEntries.put( DSGroup.content_admin_handle, new DSAclEntry(DSGroup.content_admin_handle, 15) );
      if (isUserGroup) {
        newNewEntries.put( DSGroup.account_admin_handle, new DSAclEntry(DSGroup.account_admin_handle, 15) );
      }

      newEntries = (DSAclEntry[]) newNewEntries.values().toArray(new DSAclEntry[newNewEntries.size()]);

      HashSet candidates = new HashSet();
      HandleLinkTuple[] candidatesWithParents = null;

      if (cascade) {
        HashSet handleSet = new HashSet(1);
        handleSet.add(forThisObject);
        candidates = Utils.getDeleteCandidates(handleSet,
                                               cascadeTraverseLinks(),
                                               0,
                                               false,
                                               caller,
                                               s,
                                               b.getLinkChunkSize(),
                                               this.getClasses());
        // The parent links are needed to work out inherited ACL entries.
        candidatesWithParents = Utils.getLinkParents((DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]),
                                                     cascadeTraverseLinks(),
                                                     DSSelectSet.NO_PROPERTIES,
                                                     0,
                                                     this.getClasses(),
                                                     s,
                                                     providerName,
                                                     b.getLinkChunkSize(),
                                                     threshold);
        // With strictHierarchy, candidates are narrowed using the owner link and the parent links
        // fetched above.
        if (strictHierarchy) {
          Utils.filterDeleteCandidates(handleSet, new String[]{"owner"}, candidates, candidatesWithParents);
        }
      } else {
        candidates.add(forThisObject);
        candidatesWithParents = Utils.getLinkParents(new DSHandle[]{forThisObject},
                                                     cascadeTraverseLinks(),
                                                     DSSelectSet.NO_PROPERTIES,
                                                     0,
                                                     this.getClasses(),
                                                     s,
                                                     providerName,
                                                     b.getLinkChunkSize(),
                                                     threshold);
      }

      // Can't do an update on a record handle
      if (Utils.careAboutRecords((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]), this.getClasses())) {
        DSHandle[] recordHandles = Utils.getRecordHandles(candidates, this.getClasses());
        this.assureNoRecords(recordHandles, s);
      }

      // Now we need to find out what owner each candidate has.
      DbResultIterator allOwners = this.getLinkDestinationsLinkPairsInner((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]),
                                                                          new String[]{"owner"},
                                                                          1,
                                                                          null,
                                                                          DSSelectSet.NO_PROPERTIES,
                                                                          0,
                                                                          s,
                                                                          caller);

      // Each candidate gets the new entries, with its owner given full permissions.
      Map parents = new HashMap();
      // Only candidates that come back with an owner link get an entry in parents. A candidate
      // with no owner gets no ACL here, and the insert loop below cannot handle it.
      while (allOwners.hasNext()) {
        DbResultItem item = allOwners.next();
        DSHandle owner = item.getHandle();
        DSHandle candidate = item.getLinkedFrom();
        // A fresh array is taken for every candidate, so raising the owner to 15 below changes
        // only that candidate's copy and never newNewEntries.
        DSAclEntry[] myACL = (DSAclEntry[]) newNewEntries.values().toArray(new DSAclEntry[newNewEntries.size()]);

        // If the owner is already in the requested entries, its entry is raised to full
        // permissions (15) instead of being added a second time.
        if (newNewEntries.containsKey(owner)) {
          for (int i = 0; i < myACL.length; ++i) {
            if (owner.equals(myACL[i].principal)) {
              if (myACL[i].permissions != 15) {
                // Let's just make that right...
                myACL[i] = new DSAclEntry(myACL[i].principal, 15);
              }
              break;
            }
          }
        } else {
          myACL = Utils.addToACL(myACL, new DSAclEntry[]{new DSAclEntry(owner, 15)});
        }
        parents.put(candidate, myACL);
      }

      // Add the entries inherited from parents over auto-inheriting links.
      if (cascade) {
        for (int i = 0; i < candidatesWithParents.length; ++i) {
          DSHandle candidate = candidatesWithParents[i].getChild();
          // Parent links that lead to objects outside the candidate set are skipped; only
          // candidates are rewritten.
          if (candidates.contains(candidate)) {
            DbLinkDesc linkDesc = (DbLinkDesc)this.getLinks().get(candidatesWithParents[i].getLinkType());
            int autoInheritSet = linkDesc.getAutoInheritPermissions();

            // 0 means "not applicable". Not zero means we should take those bits
            // at face value.
            if (autoInheritSet != 0) {
              DSAclEntry[] parentACL = (DSAclEntry[]) parents.get(candidatesWithParents[i].getParent());
              // A parent that is not itself a candidate has no computed ACL in parents, so it
              // passes nothing on.
              if (parentACL != null) {
                ArrayList parentACLinherits = new ArrayList();
                for (int j = 0; j < parentACL.length; ++j) {
                  if ( (parentACL[j].permissions & autoInheritSet) > 0) {
                    parentACLinherits.add(new DSAclEntry(parentACL[j].principal, parentACL[j].permissions & autoInheritSet));
                  }
                }
                parents.put(candidate, Utils.addToACL((DSAclEntry[]) parents.get(candidate), (DSAclEntry[]) parentACLinherits.toArray(new DSAclEntry[parentACLinherits.size()])));
              }
            }
          }
        }
      }

      DSHandle[] handleSet = (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);

      b.getACLChunkSize();

      String deleteAcl = new String("DELETE FROM ACL_table WHERE handle_id=?");
      String insertAcl = new String("INSERT INTO ACL_table(handle_class,handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index,searcher,reader,writer,manager,customPermissions) VALUES (?,?,?,0,?,?, ?,?,?,?,0)");
      PreparedStatement deletePs;
      PreparedStatement insertPs;

      deletePs = getPreparedStatement(deleteAcl);
      insertPs = getPreparedStatement(insertAcl);

      if (logger.isDebugEnabled()) {
        logger.debug("DbC.replaceAclEntries: adding data, given this many handles: " + handleSet.length);
      }
      for (int i = 0; i < handleSet.length;) {
        long h_index = handleSet[i].getIndex();
        int h_class = ClassIDMapper.fromClassName( handleSet[i].getClassName());
        deletePs.setLong(1, HandleHelper.idFromHandle(handleSet[i]));
        deletePs.addBatch();

        DSAclEntry[] newSet = (DSAclEntry[]) parents.get(handleSet[i]);
        for (int j = 0; j < newSet.length; j++) {
          insertPs.setInt(1, h_class);
          insertPs.setLong(2, h_index);
          insertPs.setLong(3, HandleHelper.idFromHandle(handleSet[i]));
          insertPs.setInt(4, ClassIDMapper.fromClassName(newSet[j].principal.getClassName()));
          insertPs.setLong(5, newSet[j].principal.getIndex());
          insertPs.setInt(6, ( ((newSet[j].permissions & 8) == 8) ? 1 : 0));
          insertPs.setInt(7, ( ((newSet[j].permissions & 4) == 4) ? 1 : 0 ));
          insertPs.setInt(8, ( ((newSet[j].permissions & 2) == 2) ? 1 : 0 ));
          insertPs.setInt(9, ( ((newSet[j].permissions & 1) == 1) ? 1 : 0 ));

          insertPs.addBatch();
        }
        ++i;
      }
      // Both batches run in one transaction, so a failure rolls back the deletes as well and no
      // object is left with an empty ACL. An SQLException retries the whole transaction up to 10
      // times with 500 ms pauses; any other exception rolls back and is rethrown at once.
      int tries = 10;
      while (true) {
        try {
          beginTransaction();
          if (logger.isDebugEnabled()) {
            logger.debug("Processing replaceAclEntries Batch: "+deleteAcl);
          }
          retryableExecuteBatch(deletePs, deleteAcl);
          if (logger.isDebugEnabled()) {
            logger.debug("Processing replaceAclEntries Batch: "+insertAcl);
          }
          retryableExecuteBatch(insertPs, insertAcl);
          commit();
        } catch (SQLException e) {
          rollback();
          --tries;
          if (tries == 0) {
            closeThisPreparedStatement(deletePs);
            closeThisPreparedStatement(insertPs);
            // On the tenth SQLException the statements are closed and the exception goes to the
            // outer catch, which wraps it as DatabaseException 1500.
            throw e;
          }
          logger.error("replaceAclEntries: RETRYING!!!! Attempt #" + tries);
          try {
            Thread.currentThread().sleep(500);
          } catch (InterruptedException ie) {}
          continue;
        } catch (Exception e) {
          rollback();
          closeThisPreparedStatement(deletePs);
          closeThisPreparedStatement(insertPs);
          throw e;
        }
        break;
      }
      closeThisPreparedStatement(deletePs);
      closeThisPreparedStatement(insertPs);

      return handleSet;
    } catch (DSException e) {
      logger.error("Got this exception doing replaceAclEntries: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode, "replaceAclEntries", e);
    } catch (Exception e) {
      logger.error("Got this exception doing the ACL executeBatch: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500, "replaceAclEntries", e);
    } finally {
      closeStatement(s);
    }
  }

  /**
   * Holds one permission value for one principal on one target.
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
   * The ACL change is built by modifyAclEntriesGuts, and its batches are then run here in a single
   * transaction, so either every candidate changes or none does. All prepared statements are
   * closed in every case, including when building them fails.
   */
  public DSHandle[] modifyAclEntries(DSHandle forThisObject,
                                 DSAclEntry[] addThese, DSAclEntry[] removeThese,
                                 boolean cascade,
                                 boolean strictHierarchy,
                                 DbMembership caller)
    throws DatabaseException, DSException, DSAuthorizationException {
    Statement s = null;
    ArrayList ps = new ArrayList();
    try {
      s = getStatement();
      DSHandle[] candidates = modifyAclEntriesGuts(forThisObject, addThese, removeThese, cascade, strictHierarchy, caller, ps, s, cascadeTraverseLinks());
      try {
        this.beginTransaction();
        for (int i = 0; i < ps.size(); ++i) {
          // The batches run in the order modifyAclEntriesGuts added them.
          retryableExecuteBatch((PreparedStatement) ps.get(i));
        }
        this.commit();
        return candidates;
      } catch (SQLException sqle) {
        this.rollback();
        logger.error("Got this exception executing the modifyAclEntries batches: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage());
        sqle.printStackTrace();
        throw new DatabaseException(1500, "modifyAclEntries", sqle);
      } catch (DSException e) {
        this.rollback();
        logger.error("Got this exception 2 executing the modifyAclEntries batches: " + e.getClass().getName() + " with this message: " + e.getMessage());
        throw e;
      }
    } finally {
      this.closeStatement(s);
      if (ps.size() > 0) {
        for (int i = 0; i < ps.size();++i) {
          try {
            ((PreparedStatement) ps.get(i)).close();
          } catch (SQLException sqle) {}
        }
      }
    }
  }

  /**
   * This builds the batched statements for an incremental ACL change and adds them to ps without
   * running them. The caller must execute them inside a transaction and close them. It returns the
   * handles whose ACLs change. If both lists are empty or null, it returns an empty array and adds
   * nothing.
   */
  public DSHandle[] modifyAclEntriesGuts(DSHandle forThisObject,
                                         DSAclEntry[] addThese,
                                         DSAclEntry[] removeThese,
                                         boolean cascade,
                                         boolean strictHierarchy,
                                         DbMembership caller,
                                         ArrayList ps,
                                         Statement s,
                                         String[] linksToTraverse)
    throws DatabaseException, DSException, DSAuthorizationException {
    System.currentTimeMillis();
    try {
      if ( Utils.hasPermission( forThisObject, caller, 1, s, 0, -1) != 1) {
        throw new DSAuthorizationException(5, "insufficient permission to change ACL");
      }

      if (addThese == null) {
        addThese = new DSAclEntry[0];
      } else {
        this.validatePrincipals(addThese,s);
      }
      if (removeThese == null) {
        removeThese = new DSAclEntry[0];
      } else {
        this.validatePrincipals(removeThese,s);
      }
      // Nothing to add or remove means no permission check beyond the one above, and no database
      // work.
      if (addThese.length == 0 && removeThese.length == 0) {
        return new DSHandle[0];
      }

      // handles whose ACLs change
      HashSet candidates = new HashSet();

      if (cascade) {
        HashSet handleSet = new HashSet(1);
        handleSet.add(forThisObject);
        candidates = Utils.getDeleteCandidates(handleSet,
                                               linksToTraverse,
                                               0,
                                               false,
                                               caller,
                                               s,
                                               b.getLinkChunkSize(),
                                               this.getClasses());

        if (strictHierarchy) {
          DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);
          HandleLinkTuple[] candidatesWithParents = Utils.getLinkParents(candidatesArray,
                                                                         this.cascadeTraverseLinks(),
                                                                         DSSelectSet.NO_PROPERTIES,
                                                                         0,
                                                                         this.getClasses(),
                                                                         s,
                                                                         providerName,
                                                                         b.getLinkChunkSize(),
                                                                         threshold);
          Utils.filterDeleteCandidates(handleSet, new String[]{"owner"}, candidates, candidatesWithParents);
        }
      } else {
        candidates.add(forThisObject);
      }

      // Can't do the update on a record handle; must be the document handle
      if (Utils.careAboutRecords((DSHandle[])candidates.toArray(new DSHandle[candidates.size()]), this.getClasses())) {
        DSHandle[] recordHandles = Utils.getRecordHandles(candidates, this.getClasses());
        this.assureNoRecords(recordHandles, s);
      }

      // If any candidate is a User or Group, the account admin's entries are protected as well.
      boolean hasUserGroup = false;
      Iterator candidateIter = candidates.iterator();
      while (candidateIter.hasNext()) {
        DSHandle nextCandidate = (DSHandle)candidateIter.next();
        if (this.isTypeOf(nextCandidate.getClassName(), "User") ||
        this.isTypeOf(nextCandidate.getClassName(), "Group")) {
          hasUserGroup = true;
          break;
        }
      }

      // Current ACLs are loaded for every candidate in chunks. The owner lookup below is keyed on
      // the handles in this map.
      Map bulkACL = Utils.retryableGetBulkACL(candidates, b.getACLChunkSize(), s);

      // Now we need to find out what owner each candidate has.
      DbResultIterator allOwners = this.getLinkDestinationsLinkPairsInner((DSHandle[])bulkACL.keySet().toArray(new DSHandle[bulkACL.size()]),
                                                            new String[]{"owner"},
                                                            1,
                                                            new String[]{"User"},
                                                            DSSelectSet.NO_PROPERTIES,
                                                            0,
                                                            s,
                                                            caller);

      // Map each target to its owner, and remember the owner of the root object.
      Map ownerMap = new HashMap();
      DSHandle rootOwner = null;
      while (allOwners.hasNext()) {
        DbResultItem item = allOwners.next();
        DSHandle owner = item.getHandle();
        DSHandle target = item.getLinkedFrom();
        ownerMap.put(target, owner);
        // The owner check below uses only the root object's owner. Owners of cascaded children are
        // passed on through ownerMap.
        if (target.equals(forThisObject)) {
          rootOwner = owner;
        }
      }

      // The owner's and the admins' entries must keep full permissions.
      for (int i = 0; i < addThese.length; ++i) {
        if (addThese[i].principal.equals(rootOwner) && ((addThese[i].permissions & 0xf) != 15)) {
          throw new DSException(1516, "Can't change owner's ACL entries");
        }
        if ( ( addThese[i].principal.equals(DSGroup.content_admin_handle) ||
           (hasUserGroup && addThese[i].principal.equals(DSGroup.account_admin_handle)) ) &&
           (addThese[i].permissions & 0xf) != 15) {
          throw new DSException(1516, "Can't change admin's ACL entries");
        }
      }
      for (int i = 0; i < removeThese.length; ++i) {
        if (removeThese[i].principal.equals(rootOwner) && ((removeThese[i].permissions &
           0xf) != 15)) {
          throw new DSException(1516, "Can't change owner's ACL entries");
        }
        if ( ( removeThese[i].principal.equals(DSGroup.content_admin_handle) ||
               (hasUserGroup && removeThese[i].principal.equals(DSGroup.account_admin_handle)) ) &&
             (removeThese[i].permissions & 0xf) != 15) {
          throw new DSException(1516, "Can't change admin's ACL entries");
        }
      }

      try {
        PreparedStatement[] substPSs = prepACLSubstituteBatches(candidates,
                                                                          bulkACL,
                                                                          addThese,
                                                                          removeThese,
                                                                          ownerMap,
                                                                          null);

        // The batches are executed by the caller.
        for (int i = 0; i < substPSs.length; ++i) {
          ps.add(substPSs[i]);
        }

        return (DSHandle[]) candidates.toArray(new DSHandle[candidates.size()]);
      } catch (Exception e) {
        throw e;
      }
    } catch (DSException e) {
      logger.error("Got this exception doing the modifyAclEntries executeBatch: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode, "modifyAclEntries", e);
    } catch (Exception e) {
      logger.error("Got this exception doing the modifyAclEntries executeBatch: " + e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500, "modifyAclEntries", e);
    }
  }
}
