package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {

    private static Map classes = null;
    private static String providerName = "";
    private static JDBCPropertyBean b;
    private static DSLogger logger = null;
    private int threshold = -1;

    public DSAccessItemImpl[] getAccessDataWithin(
        DSHandle[] targetHandles,
        DSHandle[] userHandles,
        int[] ops,
        Date afterThis,
        Date beforeThis,
        int cutoff,
        DbMembership caller
    ) throws DatabaseException, DSException {
        // A cutoff of -1 means no limit. Any other value caps how many rows are read, not how many
        // items are finally returned, because the deleted and readable filtering further down can
        // drop some of them.
        String query =
            "SELECT /* getAccessDataWithin */ "
            + b.sqlHint("getAccessDataWithin")
            + " * FROM accessTABLE "
            + makeAccessWithinQuery(
                targetHandles,
                userHandles,
                ops,
                afterThis,
                beforeThis);
        // newest first, so the cutoff keeps the most recent entries
        if(cutoff != -1)
            query = query + " ORDER BY opDate DESC ";
        if (logger.isDebugEnabled())
            logger.debug(
                " Here's the query for getAccessDataWithin: "
                    + query.toString());

        Statement statement = null;
        ResultSet rs = null;
        ArrayList accessItems = new ArrayList();
        // This set collects each distinct target handle once, so each object's state is loaded
        // only once below, no matter how many access rows it has.
        HashSet handleSet = new HashSet();

        try {
            statement = getStatement();
            rs = retryableExecuteQuery(statement, query.toString());
            DSHandle nextHandle = null;
            int count = 0;
            while (rs.next()) {
                long handle_id = rs.getLong("handle_id");
                long user_id = rs.getLong("user_id");
                int op = rs.getInt("op");
                java.util.Date opDate = rs.getDate("opDate");
                String commentText = rs.getString("commentText");
                nextHandle = HandleHelper.handleFromID(handle_id);

                accessItems.add(
                    new DSAccessItemImpl(
                        nextHandle,
                        HandleHelper.handleFromID(user_id),
                        op,
                        opDate,
                        commentText,
                        false));

                handleSet.add(nextHandle);
                count++;
                // The check runs after the row has been added, so with a cutoff of 5 exactly 5
                // items are collected, provided that many rows exist.
                if(cutoff != -1 && count >= cutoff)
                    break;
            }

            rs.close();
            rs = null;
        } catch (Exception e) {
            logger.error(
                "Got this exception doing getAccessDataWithin: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            // Any failure during the query or the row reading surfaces as a DatabaseException with
            // code 1514, the same code the count query uses.
            throw new DatabaseException(1514, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqlException) {}
            closeStatement(statement);
            statement = null;
            rs = null;
        }

        // This call and the next differ only in the last argument, 1 here and 0 below. That
        // argument picks the deleted or the non-deleted state, so each call returns only handles
        // in that state that the caller may see.
        DbResultIterator deletedIter =
            loadProperties(
                (DSHandle[]) handleSet.toArray(new DSHandle[handleSet.size()]),
                DSSelectSet.NO_PROPERTIES,
                caller,
                false,
                1);
        DbResultIterator nonDeletedIter =
            loadProperties(
                (DSHandle[]) handleSet.toArray(new DSHandle[handleSet.size()]),
                DSSelectSet.NO_PROPERTIES,
                caller,
                false,
                0);

        HashSet deletedHandles = new HashSet();
        HashSet nonDeletedHandles = new HashSet();

        while (deletedIter.hasNext()) {
            deletedHandles.add(deletedIter.next().getHandle());
        }

        while (nonDeletedIter.hasNext()) {
            nonDeletedHandles.add(nonDeletedIter.next().getHandle());
        }

        ArrayList returnThese = new ArrayList();
        // This keeps the original row order, newest first when a cutoff is set. An item whose
        // handle appears in neither set is dropped. Such a handle is missing or not visible to the
        // caller.
        for (int i = 0; i < accessItems.size(); i++) {
            DSAccessItemImpl nextAccessItem = (DSAccessItemImpl) accessItems.get(i);
            if (deletedHandles.contains(nextAccessItem.getHandle())) {
                // This flag is set on the same object that gets returned, so callers can tell
                // entries for deleted objects apart from the rest.
                nextAccessItem.setIsDeleted(true);
                returnThese.add(nextAccessItem);
            }
            if (nonDeletedHandles.contains(nextAccessItem.getHandle())) {
                returnThese.add(nextAccessItem);
            }
        }

        return (DSAccessItemImpl[]) returnThese.toArray(
            new DSAccessItemImpl[returnThese.size()]);
    }

    public int getAccessCountWithin(
        DSHandle[] targetHandles,
        DSHandle[] userHandles,
        int[] ops,
        Date afterThis,
        Date beforeThis,
        DbMembership caller)
        throws DatabaseException {
        String query =
            "SELECT /* getAccessCountWithin */ "
            + b.sqlHint("getAccessCountWithin")
            + " count( handle_id ) FROM accessTABLE "
                + makeAccessWithinQuery(
                    targetHandles,
                    userHandles,
                    ops,
                    afterThis,
                    beforeThis);
        if (logger.isDebugEnabled())
            logger.debug(
                " Here's the query for getAccessCountWithin: "
                    + query.toString());

        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = getStatement();
            rs = retryableExecuteQuery(statement, query.toString());
            // A count query normally yields one row. If there is none, the result is treated as
            // zero.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            logger.error(
                "Got this exception doing getAccessCountWithin: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(1514, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqlException) {}
            closeStatement(statement);
        }
    }

    /**
     * This builds the WHERE clause shared by the access list and count queries. It returns an
     * empty string when every filter is null or empty, so the query then covers the whole table.
     * Null and empty arrays are treated the same way.
     */
    private String makeAccessWithinQuery(
        DSHandle[] targetHandles,
        DSHandle[] userHandles,
        int[] ops,
        Date afterThis,
        Date beforeThis)
        throws DatabaseException {
        if (((targetHandles != null) && (targetHandles.length != 0))
            || ((userHandles != null) && (userHandles.length != 0))
            || ((ops != null) && (ops.length != 0))
            || (afterThis != null)
            || (beforeThis != null)) {
            StringBuffer query = new StringBuffer(" WHERE ");
            // Only the first term goes in without " AND ". For example, ops {1,2} with only
            // afterThis set produce " WHERE  op IN ( 1,2) AND  opDate > <date>".
            boolean didATerm = false;

            if ((ops != null) && (ops.length > 0)) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                query.append(" op IN ( ");

                for (int i = 0; i < ops.length; i++) {
                    if (i > 0)
                        query.append(",");
                    query.append(Integer.toString(ops[i]));
                }
                query.append(")");
            }
            if ((targetHandles != null) && (targetHandles.length > 0)) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                query.append(" handle_id IN ( ");

                for (int i = 0; i < targetHandles.length; i++) {
                    if (i > 0)
                        query.append(",");
                    query.append(HandleHelper.idFromHandle(targetHandles[i]));
                }
                query.append(")");
            }
            if ((userHandles != null) && (userHandles.length > 0)) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;

                query.append(" user_id IN ( ");
                for (int i = 0; i < userHandles.length; i++) {
                    if (i > 0)
                        query.append(",");
                    query.append(HandleHelper.idFromHandle(userHandles[i]));
                }
                query.append(")");
            }

            if (afterThis != null) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                // Both date bounds are exclusive. An entry dated exactly afterThis or beforeThis
                // is not matched.
                query.append(" opDate > ");
                // The date literal is formatted for the configured provider, because date syntax
                // differs between databases.
                query.append(Utils.prepDateValue(afterThis, providerName));
            }
            if (beforeThis != null) {
                if (didATerm)
                    query.append(" AND ");
                didATerm = true;
                query.append(" opDate < ");
                query.append(Utils.prepDateValue(beforeThis, providerName));
            }
            return query.toString();
        } else {
            return "";
        }
    }

    public void trimAccessBefore(Date date) throws DatabaseException {
        Statement statement = null;
        try {
            statement = getStatement();

            String query =
                "DELETE FROM accessTable WHERE opDate < " + Utils.prepDateValue(
                    date,
                    providerName);

            if (logger.isDebugEnabled())
                logger.debug("Here's the trimAccessBefore query: " + query);

            retryableUpdate(statement, query);
        } catch (SQLException e) {
            logger.error(
                "Got this exception in trimAccessBefore: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            throw new DatabaseException(
                1500,
                "exception in trimAccessBefore");
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Only licence codes 32 and 34 are supported. Each maps to a boolean User property, and any
     * other code is rejected before the database is touched.
     */
    public void setUserLicenseEnable(
        long licenseCode,
        int limit,
        DSHandle[] onTheseUsers,
        boolean enabled,
        DbMembership caller)
        throws DatabaseException {
        String propertyName;
        if (licenseCode == 32L)
            propertyName = "User.isInteractEnabled";
        else if (licenseCode == 34L)
            propertyName = "User.isRMEnabled";
        else {
            throw new DatabaseException(
                6,
                "not supported enable property");
        }

        // There is no finally covering this whole method, so every early exit below closes this
        // statement itself before throwing.
        Statement statement = getStatement();

        // This counts every object with the property already set, across the whole table. Users in
        // onTheseUsers who are already enabled are counted a second time in the seat check below.
        String query =
            "SELECT count( handle_index ) FROM DSObject_table WHERE "
                + Utils.columnName(propertyName, null, getClasses())
                + " = 1 ";

        ResultSet rs = null;
        int alreadyEnabled = 0;

        try {
            rs = retryableExecuteQuery(statement, query);
            if (rs.next())
                alreadyEnabled = rs.getInt(1);
        } catch (SQLException e) {
            logger.error(
                "DbConnection.setUserLicenseEnable: caught exception "
                    + e.getClass().getName()
                    + " with message: "
                    + e.getMessage());
            closeStatement(statement);
            throw new DatabaseException(
                1502,
                "Error getting license enable count",
                e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqle) {}
        }

        // For example, with limit 10, 8 already enabled and 3 requested, 8 + 3 = 11 exceeds 10 and
        // nothing is written. The check runs the same way when enabled is false.
        if ((limit < (alreadyEnabled + onTheseUsers.length))) {
            closeStatement(statement);
            throw new DatabaseException(
                34,
                "Exceeds licensed seat limit.");
        }

        // The batch holds one UPDATE covering all the given users, followed by one modified-by
        // statement per user from the caller's principal. All of them run together in a single
        // batch.
        ArrayList batchStrings = new ArrayList();

        StringBuffer update = new StringBuffer("UPDATE DSObject_table SET ");
        update.append(
            getPropEqualsSQL(
                propertyName,
                new Boolean(enabled),
                (DbClass) classes.get("User"),
                "User",
                providerName,
                false));
        update.append(",");
        update.append(
            getPropEqualsSQL(
                "modified_date",
                new Date(),
                (DbClass) classes.get("User"),
                "User",
                providerName,
                false));
        update.append(" WHERE ");
        // This appends the condition that matches every handle in onTheseUsers, from index 0 to
        // the end of the array.
        Utils.appendHandleIDList(update, onTheseUsers, 0,
                onTheseUsers.length, "handle_id");

        batchStrings.add(update.toString());
        if (logger.isDebugEnabled())
            logger.debug(
                "Here's the user license enable string: "
                    + update.toString());
        for (int i = 0; i < onTheseUsers.length; i++)
            Utils.getModifiedByOnlySQL(onTheseUsers[i],
                    caller.getPrincipalHandle(), providerName, batchStrings);

        try {
            retryableExecuteBatch(statement, batchStrings);
        } catch (Exception e) {
            logger.error(
                "Got this exception removing content elements: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(
                1500,
                "unable to remove content element info",
                e);
        } finally {
            closeStatement(statement);
        }

    }

    /**
     * Utils.hasPermission returns 1 for granted and 0 for denied. Any other status is reported as
     * a missing object rather than a refusal.
     */
    public boolean checkPermissions(
        DSHandle checkThis,
        DbMembership principal,
        int permissions)
        throws DatabaseException {
        Statement statement = getStatement();
        try {
            int returnStatus =
                Utils.hasPermission(
                    checkThis,
                    principal,
                    permissions,
                    statement,
                    0,
                    -1);

            if (returnStatus == 1)
                return true;
            else if (returnStatus == 0)
                return false;
            else
                throw new DbNoSuchObjectException(
                    3,
                    checkThis.toString());
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Unlike checkPermissions, this passes the raw status through, so the caller must interpret
     * codes other than 0 and 1 itself.
     */
    public int hasAccess(
        DSHandle handle,
        DbMembership principal,
        int permissions,
        int deleteState,
        int systemObjState)
        throws DatabaseException {
        Statement statement = getStatement();
        try {
            return Utils.hasPermission(
                handle,
                principal,
                permissions,
                statement,
                deleteState,
                systemObjState);
        } catch (DatabaseException e) {
            throw e;
        } finally {
            closeStatement(statement);
        }
    }

    public boolean isRootObject(DSHandle handle, DbMembership caller)
        throws DatabaseException, DSAuthorizationException {
        StringBuffer query =
            new StringBuffer(
                "SELECT /* isRootObject */ "
                + b.sqlHint("isRootObject")
                + " DSObject_table.Object_isRootElement ");

        query.append("FROM DSObject_table, ACL_table ");
        // The ACL join, together with the membership condition for permission 4, limits the answer
        // to objects the caller holds that permission on. Deleted objects are excluded.
        query.append(
            "WHERE DSObject_table.handle_index = ACL_table.handle_index AND DSObject_table.handle_class = ACL_table.handle_class AND ");
        query.append("( DSObject_table.handle_class = ");
        query.append(ClassIDMapper.fromClassName(handle.getClassName()));
        query.append(" AND DSObject_table.handle_index = ");
        query.append(handle.getIndex());
        query.append(" ) AND ( ");
        query.append(Utils.appendMembership(caller, 4, true));
        query.append(" ) AND DSObject_table.Object_isDeleted = 0");

        Statement statement = getStatement();
        ResultSet rs = null;
        try {
            try {
                rs = retryableExecuteQuery(statement, query.toString());
            } catch (Exception e) {
                logger.error(
                    "Got this exception doing the isRootObject query: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(
                    1501,
                    "Error doing the isRootObject query",
                    e);
            }

            int isRoot = 0;
            try {
                // Only the first row is read. Several matching ACL rows for the same object all
                // carry the same flag value.
                if (rs.next()) {
                    isRoot = rs.getInt("Object_isRootElement");
                    return (isRoot == 1);
                }
            } catch (SQLException e) {}

            // no row means the object is missing, deleted or not readable by the caller
            throw new DSAuthorizationException(
                5,
                handle.toString());
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqle) {}
            closeStatement(statement);
        }
    }

    /**
     * This counts by walking the full rootObjects result, with no properties selected. Its cost
     * grows with the number of visible root objects.
     */
    public int getRootObjectCount(DbMembership caller)
        throws DatabaseException {
        DbResultIterator iterator = rootObjects(DSSelectSet.NO_PROPERTIES, caller);
        int count = 0;
        while(iterator.hasNext()){
            iterator.next();
            count++;
        }
        return count;
    }

    public DbResultIterator rootObjects(
        DSSelectSet selectList,
        DbMembership caller)
        throws DatabaseException {
        selectList = Utils.fixNullSelectList(selectList, (String[]) null, getClasses());
        StringBuffer query = new StringBuffer();

        query.append(
            "SELECT /* rootObjects */ "
            + b.sqlHint("rootObjects"));
        query.append(Utils.generateSelect(selectList, getClasses(), true));
        // Only a flag value of exactly 1 counts as root. removeRootObject sets the flag to null,
        // which this test does not match.
        query.append(
            "FROM DSObject_table WHERE Object_isRootElement = 1 AND DSObject_table.Object_isDeleted = 0 ");
        // EXISTS is used instead of a join so that each object appears once, even when several ACL
        // rows match the caller's membership.
        query.append(
            "AND EXISTS ( SELECT 1 FROM ACL_Table WHERE ");
        query.append(
            "DSObject_table.handle_index = ACL_table.handle_index AND ");
        query.append(
            "DSObject_table.handle_class = ACL_table.handle_class AND ");
        query.append(Utils.appendMembership(caller, 4, true));
        query.append(" )");

        if (logger.isDebugEnabled())
            logger.debug("Here's the rootObjects query: " + query);

        Statement statement = getStatement();
        ResultSet rs = null;
        try {
            try {
                rs = retryableExecuteQuery(statement, query.toString());
            } catch (Exception e) {
                logger.error(
                    "Got this exception doing the rootObjects query: "
                        + e.getClass().getName()
                        + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
                throw new DatabaseException(
                    1501,
                    "Error doing the rootObjects query",
                    e);
            }

            DbResultIterator results = new DbResultIterator();
            try {
                Utils.retrieveResults(
                    rs,
                    selectList,
                    results,
                    getClasses(),
                    providerName, 0, threshold);
            } catch (SQLException e) {
                logger.error(
                    "DbConnection.isRootObject: caught exception "
                        + e.getClass().getName()
                        + " with message: "
                        + e.getMessage());
                throw new DatabaseException(
                    1501,
                    "Error enumerating SQL result",
                    e);
            }
            // Requested properties are added after the main result set has been read, in chunks
            // sized by the bulk load setting.
            Utils.addPropertiesToResult(results, selectList, statement, caller.getPrincipalHandle(), getClasses(), b.getBulkLoadChunkSize());

            return results;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException sqle) {}
            closeStatement(statement);
        }
    }

    public void addRootObject(DSHandle object, DbMembership caller)
        throws DatabaseException {
        String update =
            "UPDATE DSObject_table SET Object_isRootElement = 1 WHERE handle_class = "
                + ClassIDMapper.fromClassName(object.getClassName())
                + " AND handle_index = "
                + object.getIndex();

        if (logger.isDebugEnabled())
            logger.debug("Here's the addRootObject SQL: " + update);

        Statement statement = getStatement();
        try {
            // Exactly one row must change. Zero rows means no object has this class and index. The
            // DatabaseException thrown for this is caught by the catch below and wrapped again
            // with the same code.
            int count = retryableUpdate(statement, update);
            if (count != 1)
                throw new DatabaseException(
                    1510,
                    "Failed to update the database while setting the root-ness of "
                        + object);
        } catch (Exception e) {
            logger.error(
                "DbConnection.addRootObject: caught exception "
                    + e.getClass().getName()
                    + " with message: "
                    + e.getMessage());
            throw new DatabaseException(
                1510,
                "Trying to update the database while setting the root-ness of "
                    + object,
                e);
        } finally {
            closeStatement(statement);
        }
    }

    public void removeRootObject(DSHandle object, DbMembership caller)
        throws DatabaseException {
        // The flag is set to null rather than 0, and root queries match only the value 1.
        String update =
            "UPDATE DSObject_table SET Object_isRootElement = null WHERE handle_class = "
            + ClassIDMapper.fromClassName(object.getClassName())
            + " AND handle_index = "
            + object.getIndex();

        if (logger.isDebugEnabled())
            logger.debug("Here's the removeRootObject SQL: " + update);

        Statement statement = getStatement();
        try {
            int count = retryableUpdate(statement, update);
            if (count != 1)
                throw new DatabaseException(
                    1510,
                    "Failed to update the database while setting the root-ness of "
                        + object);
        } catch (Exception e) {
            logger.error(
                "DbConnection.removeRootObject: caught exception "
                    + e.getClass().getName()
                    + " with message: "
                    + e.getMessage());
            throw new DatabaseException(
                1510,
                "Trying to update the database while setting the root-ness of "
                    + object,
                e);
        } finally {
            closeStatement(statement);
        }
    }

    public java.util.Map getBulkAclEntries(
        DSHandle[] handles,
        DbMembership caller)
        throws DatabaseException, DSException {
        // Handles the caller cannot read are removed first, so ACL entries are fetched only for
        // readable objects. Duplicate handles collapse into the set.
        DbResultIterator handleIter =
            loadPropertiesReadableObjects(handles, DSSelectSet.NO_PROPERTIES, caller);
        HashSet handleSet = new HashSet();
        while (handleIter.hasNext())
            handleSet.add(handleIter.next().getHandle());

        Statement statement = getStatement();
        try {
            // ACLs are fetched in chunks of the configured ACL chunk size to keep each query's
            // handle list bounded.
            return Utils.retryableGetBulkACL(
                handleSet,
                b.getACLChunkSize(),
                statement);
        } finally {
            closeStatement(statement);
        }
    }

    public void addContentElementInfo(
        String key,
        DbContentElementInfo[] info)
        throws DatabaseException {
        // SQLServer and MSDE go without prepared statements
        if(providerName.equals("SQLServer") || providerName.equals("MSDE")){
            addContentElementInfoNoPS(key, info);
        } else {
        // The numeric part is taken from after the first "-" in the key. For example,
        // "Document-42" gives 42. If the key has no "-", the whole key is parsed. If the part is
        // not numeric, parseInt throws NumberFormatException, which is raised here before the try.
        int integerPart =
            Integer.parseInt(key.substring(key.indexOf("-") + 1));
        try {
            // Each element is written separately. If a later element fails, the elements written
            // before it are not undone by this method.
            for (int i = 0; i < info.length; i++) {
                updateAddContentElementInfoPS(
                    integerPart,
                    info[i].getOrder(),
                    info[i].getOriginalName(),
                    info[i].getContentRepoHandle());
                if (logger.isDebugEnabled())
                    logger.debug(
                        "Here's the preparedStatement data for addContentElementInfo: "
                            + integerPart
                            + ", "
                            + info[i].getOrder()
                            + ", "
                            + info[i].getOriginalName()
                            + ", "
                            + info[i].getContentRepoHandle());
            }
        } catch (Exception e) {
            logger.error(
                "Got this exception adding content elements: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            throw new DatabaseException(
                1510,
                "unable to add content element info",
                e);
        }
        } // not SQLServer or MSDE
    } // addContentElementInfo

} // class DbConnectionJDBC
