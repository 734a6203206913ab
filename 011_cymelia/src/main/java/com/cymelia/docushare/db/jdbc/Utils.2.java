package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * Provides some of the foundational utility methods used elsewhere.
 * In particular, permissions-related checking helpers are here.
 */

public class Utils {
  private static DSLogger logger = null;
  private static String providerName = null;

  private static JDBCPropertyBean b = null;

  private static Map classes = null;
  private static boolean systemHasRecords = false;

  // These are for place-holding SQL comments
  private static String commentStart = null;
  private static String commentEnd = null;

  /**
   * Counts the handles that match the given delete and system-object states.
   * If some do not match, decideProblem works out the reason.
   */
  private static int checkDeleteStateAndSystemObj(DSHandle[] checkThese, DbMembership caller, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
    int totalCount = 0;
    int chunkSize = b.getACLChunkSize();
    PreparedStatement ps = null;

    for (int i = 0; i < checkThese.length; i += chunkSize) {
      Prepster prepster = new Prepster(b);
      StringBuilder query = new StringBuilder("SELECT " + commentStart + "hasPermission" + commentEnd);

      // No optimizer hint is added when the provider is DB2.
      if (!providerName.equals("DB2")) {
        query.append(b.sqlHint("hasPermission"));
      }

      query.append(" count(*) as sumTotal FROM " + chooseTable(b, checkThese) + " WHERE ( ");

      prepster.appendHandleIDList(query, checkThese, i, chunkSize, "handle_id");
      query.append(" ) ");

      // -1 means "either state". Any other value is compared literally against the column.
      if (deleteState != -1) {
        query.append(" AND Object_isDeleted = " + deleteState);
      }
      if (systemObjState != -1) {
        query.append(" AND Object_isSystemObj = " + systemObjState);
      }

      ResultSet rs = null;

      try {
        ps = prepster.prepareStatement(query.toString(), s);

        if (logger.isDebugEnabled()) {
          logger.debug("Here is the hasPermissions query: " + prepster.logQuery());
        }
        prepster.applyHandles(ps);
        rs = retryableExecuteQuery(ps, prepster.logQuery());
        // count(*) always returns one row, so next() is not checked.
        rs.next();

        totalCount += rs.getInt("sumTotal");
      } catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug("Got this exception doing hasPermission query: " + e.getClass().getName() + " with this message: " + e.getMessage());
        }
        e.printStackTrace();
        throw new DatabaseException(1500, "hasPermission", e);
      } finally {
        try {
          if (rs != null) {
            rs.close();
          }


          if (ps != null) {
            ps.close();
          }
        } catch (SQLException sqle) {

        }
      }
    }

    // count(*) is summed over all chunks. A total below the number of handles means some handle is
    // missing or does not match the states. Duplicate handles in the input also lower the count
    // relative to the array length.
    if (totalCount < checkThese.length) {
      // Not every handle matched: work out whether it is a missing object
      // or a state mismatch.
      int outcome = decideProblem(checkThese, deleteState, systemObjState, s, classes, false);

      // -1 from decideProblem means at least one handle has no row, or the diagnosis query itself
      // failed.
      if (outcome == -1) {
        throw new DbNoSuchObjectException(3, "Not found: " + checkThese[0].toString() + " or another in this batch");
      } else {
        return outcome;
      }
    }

    // 1 means every handle passed. decideProblem may also return 0 when each state matches but the
    // count still fell short.
    return 1;
  }

  /**
   * Common code underlying the permission checks: fetches the caller's ACL entries
   * for the handles and checks them against the requested permissions.
   */
  private static int fetchAndCheckPermissions(DSHandle[] checkThese, DbMembership caller, boolean careAboutCallersACL, int permissions, Statement s, int deleteState, int systemObjState) throws DatabaseException {
    HashMap<DSHandle, Integer> handlesPermissions = new HashMap<DSHandle, Integer>();

    PreparedStatement ps = null;
    ResultSet rs = null;
    String theQuery = "";

    // Retrieve the ACLs for the handles
    try {
      for (int i = 0; i < checkThese.length; i += b.getACLChunkSize()) {
        Prepster prepster = new Prepster(b);
        StringBuilder query = new StringBuilder(" SELECT " + commentAndHint(" fetchAndCheckPermissions ", "fetchAndCheckPermissions"));
        query.append(" handle_id, searcher, reader, writer, manager, readLinked, writeLinked, readHistory FROM ACL_table WHERE ( ");

        prepster.appendHandleIDList(query, checkThese, i, b.getACLChunkSize(), "handle_id");
        query.append(" ) ");
        if (deleteState != -1) {
          query.append(" AND Object_isDeleted = " + deleteState + " ");
        }

        query.append(appendMembershipACLRetrieval(caller));

        ps = prepster.prepareStatement(query.toString(), s);
        theQuery = prepster.logQuery();
        if (logger.isDebugEnabled()) {
          logger.debug("Here's the fetchAndCheckPermissions query: " + theQuery);
        }
        prepster.applyHandles(ps);
        rs = retryableExecuteQuery(ps, prepster.logQuery());

        while (rs.next()) {
          DSHandle nextHandle = HandleHelper.handleFromID(rs.getLong("handle_id"));

          // ACL flag columns fold into one bitmask: searcher 8, reader 4, writer 2, manager 1,
          // writeLinked 16, readLinked 32, readHistory 64. A row with only reader and manager set
          // gives 4 | 1 = 5.
          int gottenPermissions = (rs.getInt("searcher") == 1 ? 8 : 0);

          gottenPermissions |= (rs.getInt("reader") == 1 ? 4 : 0);
          gottenPermissions |= (rs.getInt("writer") == 1 ? 2 : 0);
          gottenPermissions |= (rs.getInt("manager") == 1 ? 1 : 0);
          gottenPermissions |= (rs.getInt("writeLinked") == 1 ? 16 : 0);
          gottenPermissions |= (rs.getInt("readLinked") == 1 ? 32 : 0);
          gottenPermissions |= (rs.getInt("readHistory") == 1 ? 64 : 0);

          // A caller can match several ACL rows for one handle, once as a user and once through
          // each group. Bits are OR-ed, so rows 4 and 2 for the same handle end as 6.
          Integer currentPermissions = handlesPermissions.get(nextHandle);

          if (currentPermissions == null) {
            handlesPermissions.put(nextHandle, new Integer(gottenPermissions));
          } else {
            handlesPermissions.put(nextHandle, new Integer(currentPermissions.intValue() | gottenPermissions));
          }
        }

        /**
         * Make sure to close/nullify for reuse inside loop
         */
        rs.close();
        // Nulled so the finally block does not close an already closed statement after a later
        // failure.
        rs = null;
        ps.close();
        ps = null;
      }
    } catch (SQLException e) {
      logger.error("Utils.fetchAndCheckPermissions: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
      if (ps != null) {
        logger.error("Utils.fetchAndCheckPermissions: this was the query: " + theQuery);
      }

      throw new DatabaseException(1500, e);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }

        if (ps != null) {
          ps.close();
        }
      } catch (SQLException sqle) {

      }
    }

    boolean allSucceeded = true;

    // Each handle's permissions are OR-ed across all of the caller's matching ACL entries
    for (int i = 0; i < checkThese.length; i++) {
      // A handle with no matching ACL row is absent from the map and counts as a failure.
      // decideProblem then tells a missing object apart from a state mismatch.
      if (handlesPermissions.get(checkThese[i]) == null) {
        allSucceeded = false;
        break;
      }

      int nextHandlePermission = (handlesPermissions.get(checkThese[i])).intValue();

      // When careAboutCallersACL is set, the read bit (4) is needed in addition to any of the
      // requested bits.
      if (careAboutCallersACL && ((nextHandlePermission & 4) == 0)) {
        allSucceeded = false;
        break;
      }

      // Any one requested bit is enough: permissions 6 (read or write) passes for a handle holding
      // only 2.
      if ((nextHandlePermission & permissions) == 0) {
        allSucceeded = false;
        break;
      }
    }

    if (allSucceeded == false) {
      int outcome = decideProblem(checkThese, deleteState, systemObjState, s, classes, false);

      if (outcome == -1) {
        throw new DbNoSuchObjectException(3, "Not found: " + checkThese[0].toString() + " or another in this batch");
      } else {
        return outcome;
      }
    } else if (systemObjState != -1) {
      return checkDeleteStateAndSystemObj(checkThese, caller, permissions, s, deleteState, systemObjState);
    } else {
      return 1;
    }
  }

  /**
   * Downstream callers whose queries (known good, otherwise) availed no useful results
   * can use this to determine what the problem is. This presumes a finite number
   * of problem cases. Currently, this supports object not found, record flag, delete
   * status, and system object flag checking.
   */
  public static int decideProblem(DSHandle[] checkThese, int deleteState, int systemObjectState, Statement s, Map classes, boolean careAboutRecords) {
    ResultSet rs = null;

    try {
      String tableName = chooseTable(b, checkThese);

      StringBuilder query = new StringBuilder();
      query.append("SELECT " + commentStart + " decideProblem " + commentEnd);

      if (!providerName.equals("DB2")) {
        query.append(b.sqlHint("decideProblem"));
      }

      query.append(" Object_isDeleted, Object_isSystemObj, " + columnName("isRecord", null, classes) + " FROM " + tableName + " WHERE ");

      // All handles go in one statement with no chunking, unlike the permission queries.
      appendHandleIDList(query, checkThese, 0, checkThese.length, "handle_id");

      rs = retryableExecuteQuery(s, query.toString());

      // Single handle: a specific code is returned directly. 4 means record, 3 means system-object
      // mismatch, 2 means delete mismatch, 0 means no mismatch found, and -1 means no row.
      if (checkThese.length == 1) {
        if (rs.next()) {
          int isDeletedVal = rs.getInt("Object_isDeleted");
          int isSystemVal = rs.getInt("Object_isSystemObj");
          int isRecord = rs.getInt(columnName("isRecord", null, classes));

          if (careAboutRecords && (isRecord == 1)) {
            return 4;
          }

          if ((systemObjectState != -1) && (systemObjectState != isSystemVal)) {
            return 3;
          } else if ((deleteState != -1) && (deleteState != isDeletedVal)) {
            return 2;
          } else {
            return 0;
          }
        } else {
          return -1;
        }
      }

      int deletedMismatch = 0;
      int systemObjMismatch = 0;
      int resultCount = 0;

      while (rs.next()) {
        resultCount++;
        int isDeletedVal = rs.getInt("Object_isDeleted");
        int isSystemVal = rs.getInt("Object_isSystemObj");
        int isRecord = rs.getInt(columnName("isRecord", null, classes));

        if (careAboutRecords && (isRecord == 1)) {
          return 4;
        }

        if ((systemObjectState != -1) && (systemObjectState != isSystemVal)) {
          systemObjMismatch++;
        }

        if ((deleteState != -1) && (deleteState != isDeletedVal)) {
          deletedMismatch++;
        }
      }

      // Fewer rows than handles means at least one handle does not exist. Duplicate handles in the
      // input also land here.
      if (resultCount != checkThese.length) {
        return -1;
      }

      if ((deletedMismatch + systemObjMismatch) == 0) {
        return 0;
      }

      // 5 means only some of the batch differ in delete state, for example 2 of 3.
      if ((deletedMismatch > 0) && (deletedMismatch < checkThese.length)) {
        return 5;
      }

      // 2 means every handle differs in delete state. Any system-object mismatches are not
      // reported in that case.
      if ((deletedMismatch == checkThese.length)) {
        return 2;
      }

      // 3 means only system-object mismatches were found.
      if ((systemObjMismatch > 0) && (deletedMismatch == 0)) {
        return 3;
      }

      // 6 is reached only when some handles differ in delete state and some in system-object
      // state, but not all in delete state.
      return 6;
    } catch (Exception e) {
      logger.error("Utils.decideProblem: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());

      return -1;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException sqle) {

      }
    }
  }

  /**
   * Whether the list contains the domain's admin principal.
   */
  public static boolean containsAdmin(DSHandle[] list, DbMembership membership) throws DatabaseException {
    // Compared against the domain's own admin principal, not a fixed handle.
    DSHandle admin = membership.getDomainPrincipal(HandleHelper.admin_handle);

    for (int i = 0; i < list.length; i++) {
      if (admin.equals(list[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Whether the handle is one of the domain's account, content or site admin groups.
   */
  public static boolean isAdminGroup(DSHandle handle, DbMembership membership) {
    return (handle.equals(membership.getDomainPrincipal(HandleHelper.account_admin_handle)) || handle.equals(membership.getDomainPrincipal(HandleHelper.content_admin_handle)) || handle.equals(membership.getDomainPrincipal(HandleHelper.site_admin_handle)));
  }

  public static boolean careAboutFederation() {
    return true;
  }

  /**
   * Whether the system has records at all.
   */
  public static boolean careAboutRecords() {
    return systemHasRecords;
  }

  /**
   * Collection form of careAboutRecords(DSHandle[], Map).
   */
  public static boolean careAboutRecords(AbstractCollection handles, Map classes) {
    // Collection overload; converts to an array and delegates.
    return careAboutRecords((DSHandle[])handles.toArray(new DSHandle[handles.size()]), classes);
  }

  /**
   * Whether the system has records and any of the handles' classes can be a record.
   */
  public static boolean careAboutRecords(DSHandle[] handles, Map classes) {
    if (!systemHasRecords) {
      return false;
    }

    HashSet classNames = new HashSet();

    for (int i = 0; i < handles.length; i++) {
      classNames.add(handles[i].getClassName());
    }

    for (Iterator iter = classNames.iterator(); iter.hasNext(); ) {
      // Every class name must be present in the map; a missing entry throws NullPointerException.
      DbClass nextClass = (DbClass)classes.get(iter.next());

      // True as soon as one class can be a record. Duplicate class names are checked once.
      if (nextClass.canBeRecord) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns a list of the handles that can be records.
   */
  public static DSHandle[] getRecordHandles(AbstractCollection handles, Map classes) {
    ArrayList finalHandles = new ArrayList();

    for (Iterator iter = handles.iterator(); iter.hasNext(); ) {
      DSHandle nextHandle = (DSHandle)iter.next();
      DbClass nextClass = (DbClass)classes.get(nextHandle.getClassName());

      if (nextClass.canBeRecord) {
        finalHandles.add(nextHandle);
      }
    }

    return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
  }

  /**
   * Returns those of the handles that the caller (represented by a membership object)
   * holds any of the given permissions on, and that match the delete state.
   */
  public static DSHandle[] canReadOrSearchAll(DSHandle[] handles, int deleteState, int chunkSize, DbMembership caller, Statement s, String providerName, int anyOfThesePermissions, boolean mustBeReadable) throws DatabaseException {
    if ((handles == null)) {
      return new DSHandle[0];
    }

    if (handles.length == 0) {
      return handles;
    }

    // A null caller or a content admin skips filtering only when the delete state does not matter.
    // The content-admin branch below then reads caller, so a null caller with a delete state set
    // fails there.
    if (((caller == null) || caller.isContentAdmin()) && (deleteState == -1)) {
      return handles;
    } else {
      ArrayList finalHandles = new ArrayList();
      // Change to a set

      HashSet handleSet = new HashSet();

      // before doing the query with
      // a massive OR clause
      for (int i = 0; i < handles.length; i++) {
        handleSet.add(handles[i]);
      }

      DSHandle[] handleArray = (DSHandle[])handleSet.toArray(new DSHandle[handleSet.size()]);

      for (int i = 0; i < handleArray.length; i += chunkSize) {
        int numberOnThisPass = 0;
        StringBuilder query = new StringBuilder();
        Prepster prepster = new Prepster(b);
        PreparedStatement ps = null;

        // Content administrators can do a simplified query
        if (caller.isContentAdmin()) {
          query.append("SELECT handle_id FROM " + chooseTable(b, handleArray) + " WHERE ( ");
          numberOnThisPass = prepster.appendHandleIDList(query, handleArray, i, chunkSize, "handle_id");

          // When a chunk adds no IDs, the pass is skipped rather than run with an empty WHERE
          // group.
          if (numberOnThisPass == 0) {
            continue;
          }

          query.append(" ) ");
        } else {
          query.append("SELECT DISTINCT handle_id FROM ACL_table WHERE ( ");

          numberOnThisPass = prepster.appendHandleIDList(query, handleArray, i, chunkSize, "handle_id");

          if (numberOnThisPass == 0) {
            continue;
          }

          query.append(" ) AND ( ");

          // Any one of the requested permissions (plus read, if required) is enough.
          int[] allPermissions = { 8, 4, 32, 64, 2, 16, 1 };

          // mustBeReadable adds the read bit (4) to the accepted set. With anyOfThesePermissions =
          // 8, either search or read then qualifies.
          int finalPermissions = (mustBeReadable ? (anyOfThesePermissions | 4) : anyOfThesePermissions);
          boolean didOne = false;

          // One membership clause per requested bit, joined by OR. The order follows
          // allPermissions, not bit value.
          for (int i_ = 0; i_ < allPermissions.length; i_++) {
            int permissionBit = allPermissions[i_];

            if ((finalPermissions & permissionBit) != 0) {
              if (didOne) {
                query.append(" OR ");
              }

              query.append(" ( ");
              query.append(appendMembership(caller, permissionBit));
              query.append(")");
              didOne = true;
            }
          }

          query.append(")");
        }

        if (deleteState != -1) {
          query.append(" AND Object_isDeleted = ");
          query.append(Integer.toString(deleteState));
        }

        ResultSet rs = null;

        try {
          ps = prepster.prepareStatement(query.toString(), s);

          if (logger.isDebugEnabled()) {
            logger.debug("Here's the query in canReadOrSearchAll (chunk pass # " + i + "): " + prepster.logQuery());
          }

          prepster.applyHandles(ps);
          rs = retryableExecuteQuery(ps, prepster.logQuery());

          while (rs.next()) {
            long handle_id = rs.getLong("handle_id");
            DSHandle handle = HandleHelper.handleFromID(handle_id);

            finalHandles.add(handle);
          }
        } catch (Exception e) {
          logger.debug("Got this exception doing canReadOrSearchAll query: " + e.getClass().getName() + " with this message: " + e.getMessage());

          e.printStackTrace();
          throw new DatabaseException(1500, "canReadOrSearchAll", e);
        } finally {
          try {
            if (rs != null) {
              rs.close();
            }


            if (ps != null) {
              ps.close();
            }
          } catch (SQLException sqle) {

          }
        }
      }

      // Result order follows the database rows per chunk, not the input order. Handles the caller
      // cannot access are dropped without error.
      return (DSHandle[])finalHandles.toArray(new DSHandle[finalHandles.size()]);
    }
  }

  /**
   * Builds an AND clause matching ACL entries of any of the membership's
   * group and user principals.
   */
  public static String appendMembershipACLRetrieval(DbMembership membership) throws DatabaseException {
    DSHandle[] members = membership.getMembership();

    StringBuilder clause = new StringBuilder("AND ( ");
    appendHandleList(clause, members, "ACL_table.user_group_class", "ACL_table.user_group_index");
    clause.append(") ");

    return clause.toString();
  }

  /**
   * Merges entries whose principals match by shortEquals, OR-ing their permissions into the first
   * one. This changes permissions on entries of the input array. Null or empty input is returned
   * as is.
   */
  public static DSAclEntry[] aclNukeDups(DSAclEntry[] original) {
    if ((original == null) || (original.length == 0)) {
      return original;
    }

    ArrayList finalList = new ArrayList();

    for (int i = 0; i < original.length; i++) {
      boolean foundIt = false;

      for (int j = 0; j < finalList.size(); j++) {
        DSAclEntry nextFinal = (DSAclEntry)finalList.get(j);

        if (original[i].principal.shortEquals(nextFinal.principal)) {
          nextFinal.permissions |= original[i].permissions;
          foundIt = true;

          break;
        }
      }

      if (!foundIt) {
        finalList.add(original[i]);
      }
    }

    return (DSAclEntry[])finalList.toArray(new DSAclEntry[finalList.size()]);
  }

  /**
   * General code for adding DSAclEntries to a prior set of DSAclEntries
   */
  public static DSAclEntry[] addToACL(DSAclEntry[] currentACL, DSAclEntry[] addThese) {
    // this is not a fast way to implement this, but it is convenient
    int skip = 0;

    if (currentACL != null) {
      for (int i = 0; i < currentACL.length; i++) {
        for (int j = 0; j < addThese.length; j++) {
          // Matched entries are merged into currentACL in place, and their addThese slot is set to
          // null. The caller's addThese array is changed by this.
          if ((addThese[j] != null) && currentACL[i].principal.equals(addThese[j].principal)) {
            currentACL[i].permissions = (currentACL[i].permissions | addThese[j].permissions);
            addThese[j] = null;
            skip++;

            break;
          }
        }
      }
    }

    // With no current ACL, addThese is returned unmerged, duplicates included.
    if (currentACL == null) {
      return addThese;
    } else if ((addThese.length - skip) == 0) {
      return currentACL;
    } else {
        // Size is current entries plus the unmatched new ones. For example, 3 current and 2 new
        // with 1 matched gives 4.
        DSAclEntry[] newACL = new DSAclEntry[(currentACL.length + addThese.length) - skip];
      System.arraycopy(currentACL, 0, newACL, 0, currentACL.length);

      int i = currentACL.length;

      for (int j = 0; j < addThese.length; j++) {
        if (addThese[j] != null) {
          newACL[i] = addThese[j];
          i++;
        }
      }

      return newACL;
    }
  }

  /**
   * General code for removing a DSHandle from an AclEntry
   */
  public static DSAclEntry[] removeFromACL(DSAclEntry[] currentACL, DSHandle removeThis) {
    // this is not a fast way to implement this, but it is convenient
    boolean foundOne = false;

    if (currentACL != null) {
      for (int i = 0; i < currentACL.length; i++) {
        if (currentACL[i].principal.equals(removeThis)) {
          foundOne = true;
        }
      }
    }

    // The array is copied only when the principal occurs, otherwise the same array is returned.
    // Every matching entry is removed.
    if (foundOne) {
      // Found it in there--do it the slow way
      ArrayList v = new ArrayList(currentACL.length);

      for (int i = 0; i < currentACL.length; i++) {
        if (!currentACL[i].principal.equals(removeThis)) {
          v.add(currentACL[i]);
        }
      }

      DSAclEntry[] newACL = (DSAclEntry[])v.toArray(new DSAclEntry[v.size()]);

      return newACL;
    } else {
      return currentACL;
    }
  }

  public static void addToACL(DSAclEntry addThis, ArrayList<DSAclEntry> toThis) {
    boolean principalExists = false;

    for (DSAclEntry nextAclEntry: toThis) {
      if (addThis.principal.equals(nextAclEntry.principal)) {
        // An existing principal gains the new bits. It never loses any.
        nextAclEntry.permissions |= addThis.permissions;
        principalExists = true;

        break;
      }
    }

    if (!principalExists) {
      toThis.add(addThis);
    }
  }

  public static boolean assureACLPermission(DSAclEntry[] acl, DbMembership caller, int permissions) {
    for (int i = 0; i < acl.length; i++) {
      // Passes when any one ACL entry for the caller or one of its groups holds any requested bit.
      // An empty ACL gives false.
      if (caller.getPrincipalHandle().equals(acl[i].principal) && ((acl[i].permissions & permissions) != 0)) {
        return true;
      }

      DSHandle[] members = caller.getMembership();

      for (int j = 0; j < members.length; j++) {
        if (members[j].equals(acl[i].principal) && ((acl[i].permissions & permissions) != 0)) {
          return true;
        }
      }
    }

    return false;
  }

  public static void getAddACLString(int handle_class, long handle_index, DSAclEntry[] acl, ArrayList batchStrings) throws DatabaseException {
    for (int i = 0; i < acl.length; i++) {
      // One INSERT per entry, collected in batchStrings for the caller to execute.
      // Object_isDeleted always starts at 0.
      StringBuilder addString = new StringBuilder("INSERT INTO ACL_table ( handle_class, handle_index, handle_id, Object_isDeleted, user_group_class, user_group_index, searcher, reader, writer, manager, writeLinked, readLinked, readHistory ) VALUES ( ");

      addString.append(handle_class);
      addString.append(", ");
      addString.append(handle_index);
      addString.append(", ");
      addString.append(HandleHelper.getIDFromComponents(handle_class, handle_index));
      addString.append(",0,");
      addString.append(ClassIDMapper.fromClassName(acl[i].principal.getClassName()));
      addString.append(", ");
      addString.append(acl[i].principal.getIndex());
      addString.append(", ");

      int permissions = acl[i].permissions;

      // Bits are written in column order: searcher, reader, writer, manager, writeLinked,
      // readLinked, readHistory. This matches the decoding in fetchAndCheckPermissions.
      addString.append(((permissions & 8) == 8) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 4) == 4) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 2) == 2) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 1) == 1) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 0x10) == 16) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 0x20) == 32) ? "1" : "0");
      addString.append(", ");
      addString.append(((permissions & 0x40) == 64) ? "1)" : "0)");
      batchStrings.add(addString.toString());
    }
  }

}
