package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultExtendedItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSLinkTuple;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {

    /** The name of the database provider. */
  private static String         providerName = "";

  /** The standard JDBCPropertyBean object. */
  private static JDBCPropertyBean b;

  /** The logger. */
  private static DSLogger       logger = null;

  /** Index beyond which skipped items are passed back with an empty property map
   *  instead of their selected properties; -1 means no threshold.
   */
  private int threshold = -1;


  // delete methods *****************************************************************************

  /**
   * Marks the given handles and their auto-delete descendants deleted. Returns the deleted
   * items and the skipped items.
   */
  public DbResultIterator[] deleteObjects(DSHandle[] handles, DbSelectSetFH selectListDeleted,
      DSSelectSet selectListNotDeleted, boolean alsoDeleteChildren, DbMembership caller)
      throws DatabaseException, DSException, DSAuthorizationException {

    // make sure you don't pass dupes...
    HashSet handlesSet = new HashSet();
    for (int i = 0; i < handles.length; i++) {
      handlesSet.add(handles[i]);
    }
    if (handlesSet.size() != handles.length) {
      handles = (DSHandle[])handlesSet.toArray(new DSHandle[handlesSet.size()]);
    }

    // get actual select list (which must include deleted)
    DSSelectSet selectList = selectListDeleted.getPropsSelectSet();

    //Lets put in null handling for selectLists
    selectList = Utils.fixNullSelectList(selectList, handles, getClasses(), false);
    selectListNotDeleted = Utils.fixNullSelectList(selectListNotDeleted, handles,
                                                   getClasses(), false);

    //Add all fields from selectListNotDeleted.
    Iterator iter = selectListNotDeleted.iterator();
    while (iter.hasNext()) {
      selectList.add((String)iter.next());
    }

    // carry out work with one statement
    Statement s = getStatement();

    DbResultIterator[] results = new DbResultIterator[2];

    try {

      // check permissions
      int outcome = Utils.hasPermission(handles, caller, 1,
                                        s, 0, 0);
      if (outcome != 1) {
        if (outcome == 2)
        {
          results[0] = new DbResultIterator();
          results[1] = new DbResultIterator();
          return results;
        }
        else if (outcome == 0)
          throw new DSAuthorizationException(5,
                                             "Must have manage permission on all objects.");
        else if (outcome == 5)
          throw new DatabaseException(6,
                                      "List of handles to delete can't include both deleted "
                                      + "and undeleted objects at this time.");
        else if (outcome == -1)
          throw new DatabaseException(3,
                                      "One or more invalid handles");
        else if (outcome == 3)
          throw new DatabaseException(6,
                                      "Can't delete a system object");
        else if (outcome == 4)
          throw new DatabaseException(6,
                                      "Can't delete an object which has been declared a record.");
        else
          throw new DatabaseException(6,
                                      "One or more objects is deleted, system object, or record.");
      }

      // based on whether deleting all children as well, get list of parents and properties
      String[] deleteLinks = null;
      String[] deleteAndRequired = null;

      if (alsoDeleteChildren) {
        deleteLinks = autoDeleteLinks();
        deleteAndRequired = deleteAndRequiredLinks();
      }
      else {
        deleteLinks = autoDeleteNotContainerLinks();
        deleteAndRequired = deleteAndRequiredNotContainerLinks();
      }

      // get the handles candidates to be marked deleted with the current user set
      HashSet candidates = Utils.getDeleteCandidates(handlesSet,
                                                     deleteLinks,
                                                     0,
                                                     true,
                                                     caller,
                                                     s,
                                                     b.getLinkChunkSize(),
                                                     getClasses());

      DSHandle[] candidatesArray = (DSHandle[])candidates.toArray(new DSHandle[candidates.size()]);

      HandleLinkTuple[] candidatesWithParents =
               Utils.getLinkParents(candidatesArray,
                                    deleteAndRequired,
                                    selectList,
                                    0,
                                    getClasses(),
                                    s,
                                    providerName,
                                    b.getLinkChunkSize(),
                                    -1);

      // special case if user specifies handle with no parents
      candidatesWithParents = getPropsIfNoParents(handles, candidatesWithParents, selectList, s);

      // Filter out all the candidates that have required parents that are not included
      // in the delete candidate list.  These are the skipped items.
      ArrayList skipList = Utils.filterDeleteCandidates(handlesSet,
                                                        requiredLinks(),
                                                        candidates,
                                                        candidatesWithParents);

      // Create XR for the candidates that are to be deleted
      results[0] =
        makeExtendedResultIterator(handlesSet, candidates,
                                   candidatesWithParents, selectListDeleted, false);

      // Create XR iter for candidates that are not to be deleted
      // Beyond the threshold only the handles are sent back.
      DbResultIterator skippedItems = new DbResultIterator();
      for (int i=0; i<skipList.size(); i++)
      {
        HandleLinkTuple skipItem = (HandleLinkTuple)skipList.get(i);
        if (threshold != -1 && i > threshold)
        {
          HashMap addMap = new HashMap();
          skippedItems.add(new DbResultItem(skipItem.getChild(), addMap));
        }
        else
        {
          skippedItems.add(new DbResultItem(skipItem.getChild(),
                                            Utils.extractSelected(selectListNotDeleted,
                                                                  skipItem.getProperties())));
        }
      }
      results[1] = skippedItems;

      if (candidates.size() > 0) {

        // handle any object marked as a record: require expunge
        if (Utils.careAboutRecords(candidates, getClasses())) {
          assureNoRecords(candidates, s);
        }

        //Batch up the sql and execute it all at once.
        ArrayList batchStrings = new ArrayList();
        // mark any remaining candidates as deleted
        Utils.getMarkDeleteRestoreSQL(candidates,
                                 1,
                                 caller.getPrincipalHandle(),
                                 providerName,
                                 b.getTermsChunkSize(),
                                 batchStrings);

        int[] updateCounts = new int[] {0, 0};

        try {
          // Add the existing properties to the result here.  Then start
          // the transaction and execute the batch.
          Utils.addPropertiesToResult(results[0], selectList, s,
                                      caller.getPrincipalHandle(), getClasses(),
                                      b.getBulkLoadChunkSize());
          Utils.addPropertiesToResult(results[1], selectListNotDeleted, s,
                                      caller.getPrincipalHandle(), getClasses(),
                                      b.getBulkLoadChunkSize());
          beginTransaction();
          System.currentTimeMillis();
          updateCounts = retryableExecuteBatch(s, batchStrings);
          commit();
        }
        catch (Exception e)
        {
          rollback();
          logger.error("Got this exception doing the deleteObject set deleted: " +
                       e.getClass().getName() + " with this message: " + e.getMessage());
          e.printStackTrace();
        }

        if (updateCounts[0] == 0) {
          throw new DSAuthorizationException(1510,
                                             "can't write or doesn't exist ");
        }
      }
    }
    finally {
      closeStatement(s);
    }

    return results;
  }


  /**
   * Generates the result from a handle list.
   *
   * @param roots The handles the delete was requested for; their ancestors are reported.
   * @param candidates The handles to report.
   * @param candidatesWithParents The candidates with their properties.
   * @param selectList The select list of the deleted items.
   * @param expungedOnlyDeleted If true, we only report items that were already deleted because
   *     we expunged only part of a deleted object tree.
   * @exception DatabaseException If the result cannot be constructed.
   */
  private DbResultIterator makeExtendedResultIterator(
                    HashSet roots,
                    HashSet candidates,
                    HandleLinkTuple[] candidatesWithParents,
                    DbSelectSetFH selectList,
                    boolean expungedOnlyDeleted)
  throws DatabaseException {

    DbResultIterator deleteItems = new DbResultIterator();

    try {
      // get the map out of the return list
      HashMap propsMap = new HashMap();
      for (int i = 0; i < candidatesWithParents.length; i++) {
        DSHandle candidate = candidatesWithParents[i].getChild();
        propsMap.put(candidate, candidatesWithParents[i].getProperties());
      }

      // make result entries
      Iterator propsIter = propsMap.entrySet().iterator();
      while (propsIter.hasNext()) {

        Map.Entry nextEntry = (Map.Entry)propsIter.next();

        // extract information
        DSHandle candidate = (DSHandle)nextEntry.getKey();
        Map props = (Map)nextEntry.getValue();

        //Skip non-candidates.
        if (candidates.contains( candidate ) )
        {
          if(logger.isDebugEnabled())
          {
            logger.debug("Making item for " + candidate);
          }
          DSHandle[] ancestors = null;
          DSAclEntry[] acl = null;
          DSLinkTuple[] candidateLinks = null;

          // return ACLs of deleted objects
          acl = getAclEntriesInternal(candidate);
          // get the ancestors of the delete
          if (roots.contains(candidate)) { // get your parents
            DbResultIterator iter = getParentsOfDeleted(candidate,
                                                        ancestorLinks(),
                                                        true,
                                                        DSSelectSet.NO_PROPERTIES,
                                                        null);

            ancestors = new DSHandle[iter.size()];
            int j = 0;
            while (iter.hasNext()) {
              ancestors[j++] = iter.next().getHandle();
              if(logger.isDebugEnabled())
              {
                logger.debug("  ancestor: " + ancestors[j-1]);
              }
            }
          }
          // construct result object
          deleteItems.add(new DbResultExtendedItem(
              candidate, props,
              ancestors,
              candidateLinks,
              acl,
              expungedOnlyDeleted
              ));
        }
      }
      return deleteItems;

    } catch (DSException e) {
      logger.error("Got this exception making the delete/expunge objects iterator: " +
                   e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(e.errorCode,
                                  "Trouble constructing delete information.");
    } catch (Exception e) {
      logger.error("Got this exception making the delete/expunge objects iterator: " +
                   e.getClass().getName() + " with this message: " + e.getMessage());
      e.printStackTrace();
      throw new DatabaseException(1500,
                                  "Trouble constructing delete information.");
    }
  }

  /**
   * Helper method to deal with special case of user specifying a handle or
   * handles with no parents.  They never show up when you ask for the parents, so
   * the response is based on the given handles instead of what comes back with
   * links.
   */
  private HandleLinkTuple[] getPropsIfNoParents(DSHandle[] handles,
                                                HandleLinkTuple[] candidatesWithParents,
                                                DSSelectSet selectList,
                                                Statement s)
  throws DatabaseException, DSException, DSAuthorizationException
  {
    // load up candidates into hashtable
    HashMap candidateHash = new HashMap();
    for (int i=0; i < candidatesWithParents.length; i++)
    {
      candidateHash.put(candidatesWithParents[i].getChild(),
                        candidatesWithParents[i]);
    }

    // see if any given handle isn't in there.
    ArrayList adds = new ArrayList();
    for (int i=0; i < handles.length; i++)
    {
      if (candidateHash.get(handles[i]) == null)
        adds.add(handles[i]);
    }

    //if not, get the properties and add the item to the list
    if (adds.size() > 0)
    {
      // Make the new result array (a copy with extra spots).
      HandleLinkTuple[] newOne =
        new HandleLinkTuple[candidatesWithParents.length + adds.size()];

      System.arraycopy(candidatesWithParents,
                       0, newOne, 0, candidatesWithParents.length);

      // now add in the new HandleLinkTuples.
      int i = candidatesWithParents.length;
      DbResultIterator iter;

      iter = loadPropertiesInner((DSHandle[])adds.toArray(new DSHandle[adds.size()]),
                                 selectList, s);

      DbResultItem item = null;
      while (iter.hasNext() )
      {
        item = iter.next();
        newOne[i++] = new HandleLinkTuple(item.getHandle(),null,
                                          item.getProperties(),null,false);
      }
      return newOne;
    }
    else
    {//Did not need to add any, just return the one we were given.
      return candidatesWithParents;
    }
  }

  /**
   * Given an object, it returns an iterator of its parents. If allAncestors==true,
   * then all ancestors along the path defined by the links are returned, else only
   * the immediate parents are returned.
   *
   * @param thisObject The object that needs it parents.
   * @param linkTypes The links names that define a path to the top of the object space.
   * @param allAncestors True to get all ancestors, false to just get the immediate
   *     parents.
   * @param selectList The properties to add to result objects.
   * @param caller The caller, may be null.
   * @return An iterator of parents
   * @exception DatabaseException If the objects cannot be found or some other problem occurs.
   * @exception DSAuthorizationException If the current user doesn't have the right to read
   *     an object.
   */
  private DbResultIterator getParentsOfDeleted(DSHandle thisObject,
                                             String[] linkTypes,
                                             boolean allAncestors,
                                             DSSelectSet selectList,
                                             DbMembership caller)
  throws DatabaseException, DSAuthorizationException
  {
    DbResultIterator nextPass, finalList;

    Statement s = getStatement();

    try {
      DSHandle[] handleArray = new DSHandle[] {thisObject};
      finalList = new DbResultIterator();

      do {
        nextPass = getNextLinkSources(handleArray, linkTypes, null, selectList, -1, false,
                                      0, s, caller);

        // merge the parents into the final list and continue with the ones it returns
        handleArray = finalList.addUnique(nextPass, false, false);

      } while (handleArray.length != 0 && allAncestors);
    } finally {
      closeStatement(s);
    }

    return finalList;
  }
}
