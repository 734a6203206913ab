package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultExtendedItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DbSelectSetFH;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Implementation of BackendSession.
 */
public class BackendSessionImpl extends AbstractBackendImpl
        implements BackendSession {
    private static Boolean userInstanceCountSynchronizer = new Boolean(true);
    private static int userInstanceCount = -1;
    private DSHandle loginPrincipalHandle;
    private final BackendServerImpl server;

    // properties loaded for the objects reported in delete notifications
    private static DbSelectSetFH notifSelectList = new DbSelectSetFH(new String[] { "title", "create_date" },
            new String[] { "owner" }, true);

    /**
     * Deletes the given objects for the logged-in principal, moving them to the trash when
     * undelete is enabled and expunging them otherwise. The system must be in read-write mode and
     * at least one handle must be given.
     */
    public DbDeleteReport deleteObjects(DSHandle[] handles,
            DSSelectSet selectList, boolean alsoDeleteChildren)
            throws DSException, DSAuthorizationException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.deleteObjects ");
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25,
                    "Operation failed because system is not in " +
                            "read-write mode");
        }

        if ((handles == null) || (handles.length == 0)) {
            throw new java.lang.IllegalArgumentException("No handles provided.");
        }

        boolean noTrash;
        int userGroups = 0;

        for (int i = 0; i < handles.length; i++) {
            String classname = handles[i].getClassName();

            if (isTypeOf(classname, "User")
                    || isTypeOf(classname, "Group")) {
                userGroups++;
            }
        }

        // A batch must be all principals or no principals: with five handles, a count of zero or
        // five passes, while any value from one to four is rejected before anything is deleted.
        if (userGroups != 0) {
            if (userGroups != handles.length) {
                throw new java.lang.IllegalArgumentException(
                        "Can't delete Users or Groups and other classes " +
                                "in the same delete.");
            }
        }

        try {
            // Reading the undelete setting happens before any connection is taken, so a
            // configuration failure is reported as a DSException without touching the database.
            noTrash = !server.getCommonConfig("123").getEnableUndelete();
        } catch (Exception e2) {
            throw new DSException(1100, e2);
        }

        // Users and Groups always bypass the trash and are expunged at once, as is everything when
        // undelete is disabled; only other classes reach the soft-delete path below.
        if (noTrash || (userGroups > 0)) {
            DbDeleteReport returnThis = expungeObjects(handles,
                    selectList,
                    alsoDeleteChildren);
            return returnThis;
        }

        DbConnection connection = null;
        DbResultIterator[] deleteResult;

        try {
            connection = server.getConnection("deleteObjects");

            deleteResult = connection.deleteObjects(
                    handles, notifSelectList, selectList,
                    alsoDeleteChildren,
                    server.getMembership(connection, this.loginPrincipalHandle));
        } catch (DSException ex) {
            throw ex;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.deleteObjects", beginTime);
            }
        }

        // Events are emitted only after the connection has been released and the delete succeeded;
        // a thrown DSException skips notification entirely.
        deleteObjectEmitEvent(deleteResult);

        return new DbDeleteReport(deleteResult[0].size(),
                deleteResult[1]);
    }

    private void deleteObjectEmitEvent(DbResultIterator[] deleteResult)
            throws DatabaseException, DSException {
        // The first result slot holds the deleted objects loaded with notifSelectList, so each
        // item carries title, create date, owner, ancestors and ACL for the event.
        DbResultIterator deletedObjects = deleteResult[0];
        // Both arrays are sized from the iterator before it is consumed, so the loop fills exactly
        // size() entries; an empty result emits an event with no entries.
        DSDeletedObjectEventInfo[] info = new DSDeletedObjectEventInfo[deletedObjects.size()];
        int i = 0;
        DSHandle[] handles = new DSHandle[deletedObjects.size()];

        while (deletedObjects.hasNext()) {
            DbResultExtendedItem next = (DbResultExtendedItem) deletedObjects.next();

            handles[i] = next.getHandle();
            info[i++] = new DSDeletedObjectEventInfo(next.getHandle(),
                    next.getProperties(), next.getAncestors(), next.getACL());
        }

        // dispatch an event that a delete-object has occurred
        emitDeleteEvent(64, info);

        server.addAccessData(handles, 6, "", loginPrincipalHandle);
    }

    /**
     * Permanently removes the given objects, including any already in the trash. The current user
     * can never be part of the batch, and principals cannot be mixed with other classes.
     */
    public DbDeleteReport expungeObjects(DSHandle[] handles,
            DSSelectSet selectList,
            boolean alsoDeleteChildren) throws DSException,
            DSAuthorizationException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.expungeObjects ");
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25,
                    "Operation failed because system is not in " +
                            "read-write mode");
        }

        if ((handles == null) || (handles.length == 0)) {
            throw new java.lang.IllegalArgumentException("No handles provided.");
        }

        int userGroups = 0;

        for (int i = 0; i < handles.length; i++) {
            // The logged-in principal can never be expunged, even inside a larger batch; the whole
            // call fails before any object is removed.
            if (handles[i].equals(loginPrincipalHandle)) {
                throw new DSException(9,
                        "Can't expunge " + "current user.");
            }

            String classname = handles[i].getClassName();

            if (isTypeOf(classname, "User")
                    || isTypeOf(classname, "Group")) {
                userGroups++;
            }
        }

        if (userGroups != 0) {
            if (userGroups != handles.length) {
                throw new java.lang.IllegalArgumentException(
                        "Can't delete Users or Groups and other classes " +
                                "in the same delete.");
            }
        }

        // Membership is taken without a connection here, because expungeObjectInner opens its own
        // connection.
        DbDeleteReport returnReport = expungeObjectInner(handles,
                selectList,
                alsoDeleteChildren,
                server.getMembership(loginPrincipalHandle));

        if (userGroups > 0) {
            // A single static lock object guards the shared count, so concurrent sessions
            // expunging principals cannot interleave the lazy initialization with the decrement.
            synchronized (userInstanceCountSynchronizer) {
                // lazily initialize the cached number of users
                if (userInstanceCount == -1) {
                    // The cache starts from the current User instance count less two and is then
                    // only ever adjusted by this method, so every later expunge of principals
                    // lowers it by the number of handles removed.
                    userInstanceCount = getInstanceCount("User", false, false) - 2;
                }

                // Groups are counted here as well, because userGroups includes both Users and
                // Groups; a batch of three Groups lowers the cached figure by three.
                userInstanceCount -= userGroups;
            }
        }

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.expungeObjects", beginTime);
        }

        return returnReport;
    }

    /**
     * Runs the expunge and content cleanup on one connection, then resets memberships when
     * principals were removed and emits the expunge event.
     */
    private DbDeleteReport expungeObjectInner(DSHandle[] handles,
            DSSelectSet selectList,
            boolean alsoDeleteChildren, DbMembership membership) throws DSException,
            DSAuthorizationException {
        DSDeletedObjectEventInfo[] eventInfo = null;
        DSHandle[] deletedHandles = null;
        DbConnection connection = null;
        DbResultIterator[] deleteResult;

        try {
            connection = server.getConnection("expungeObjectInner");
            deleteResult = connection.expungeObjects(handles, notifSelectList, selectList, alsoDeleteChildren,
                    membership);

            DbResultIterator expungedOnes = deleteResult[0];
            eventInfo = new DSDeletedObjectEventInfo[expungedOnes.size()];
            deletedHandles = new DSHandle[expungedOnes.size()];

            int nextInfo = 0;

            // The transaction starts only after the expunge call has returned, so it covers the
            // per-Rendition content cleanup below and not the expunge itself.
            connection.beginTransaction();

            while (expungedOnes.hasNext()) {
                DbResultExtendedItem item = (DbResultExtendedItem) expungedOnes.next();
                DSHandle expungedHandle = item.getHandle();
                boolean expungedOnlyDeleted = item.getExpungedOnlyDeleted();

                // Only Rendition objects carry stored content; each content element is removed
                // from the content store first and then its element records are dropped in one
                // call.
                if (isTypeOf(expungedHandle.getClassName(), "Rendition")) {
                    DbContentElementInfo[] elementInfo = connection.getContentElementInfo(expungedHandle.toString());
                    for (int i = 0; i < elementInfo.length; i++) {
                        server.contentStore.removeContent(elementInfo[i].getContentRepoHandle());
                    }
                    connection.removeContentElementInfo(new String[] { expungedHandle.toString() });
                }

                deletedHandles[nextInfo] = expungedHandle;
                eventInfo[nextInfo++] = new DSDeletedObjectEventInfo(
                        expungedHandle, null, null, null,
                        expungedOnlyDeleted);

            }

            // Events and access data are sent only after this commit succeeds; on a DSException
            // the cleanup is rolled back and no event is emitted.
            connection.commit();
        } catch (DSException ex) {
            if (connection != null) {
                connection.rollback();
            }
            throw ex;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }
        }

        // The first handle is enough to classify the batch, because expungeObjects has already
        // rejected mixed batches of principals and other classes.
        String classname = handles[0].getClassName();

        if (isTypeOf(classname, "User") ||
                isTypeOf(classname, "Group")) {
            // Memberships are rebuilt after removing principals so later permission checks do not
            // use group membership that includes deleted Users or Groups.
            server.resetMemberships();
        }

        // Dispatch an event indicating an object has been expunged
        emitDeleteEvent(256, eventInfo);

        server.addAccessData(deletedHandles, 7, "", loginPrincipalHandle);

        // The report holds the number of objects removed and the iterator from the second result
        // slot, which is passed on unchanged.
        return new DbDeleteReport(deleteResult[0].size(), deleteResult[1]);

    }

    /**
     * Takes the given objects out of the trash and emits a restore event; returns how many were
     * restored.
     */
    public int restoreObjects(DSHandle[] handles) throws DSException, DSAuthorizationException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.restoreObjects ");
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25,
                    "Operation failed because system is not in " +
                            "read-write mode");
        }

        if ((handles == null) || (handles.length == 0)) {
            throw new java.lang.IllegalArgumentException("No handles provided.");
        }

        for (int i = 0; i < handles.length; i++) {
            String classname = handles[i].getClassName();

            // Users and Groups are never placed in the trash, so restoring them is rejected
            // outright rather than attempted.
            if (isTypeOf(classname, "User")
                    || isTypeOf(classname, "Group")) {
                throw new java.lang.IllegalArgumentException(
                        "Can't restore Users or Groups.");
            }
        }

        DSHandle[] restoredObjects = null;
        DbConnection connection = null;
        try {
            connection = server.getConnection("restoreObjects");

            restoredObjects = connection.restoreObjects(handles,
                    server.getMembership(connection, loginPrincipalHandle));
        } catch (DSException ex) {
            throw ex;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.restoreObjects", beginTime);
            }
        }

        restoreObjectEmitEvent(restoredObjects);

        // The count is the number of handles the database reports as restored, which may be
        // smaller than the number requested.
        return restoredObjects.length;
    }

    /**
     * Restore events carry only handles, with no properties, ancestors or ACL.
     */
    private void restoreObjectEmitEvent(DSHandle[] restoredObjects)
            throws DatabaseException, DSException {
        DSDeletedObjectEventInfo[] info = new DSDeletedObjectEventInfo[restoredObjects.length];

        for (int i = 0; i < restoredObjects.length; i++) {
            info[i] = new DSDeletedObjectEventInfo(
                    restoredObjects[i], null, null, null);
        }

        //	dispatch an event that objects have been restored
        emitDeleteEvent(128, info);
    }

    public boolean isDeletedObject(DSHandle handle) throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.isDeletedObject " +
                    handle);
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(25,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        // A null handle is simply not deleted, so no connection is opened for it.
        if (handle == null) {
            return false;
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("isDeletedObject");

            return connection.isDeleted(handle,
                    server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.isDeletedObject", beginTime);
            }
        }
    }

    public int getDeletedObjectCount() throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.getDeletedObjectCount");
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(25,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getDeletedObjectCount");

            return connection.getDeletedObjectCount();
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getDeletedObjectCount",
                        beginTime);
            }
        }
    }

    public DbResultIterator deletedObjects(DSSelectSet selectList)
            throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.deletedObjects ");
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("deletedObjects");

            return connection.deletedObjects(selectList,
                    server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.deletedObjects", beginTime);
            }
        }
    }

    public DbResultItem getDeletedObject(DSHandle handle,
            DSSelectSet selectList) throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.getDeletedObject " +
                    handle);
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        if (handle == null) {
            throw new IllegalArgumentException();
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getDeletedObject");

            // A handle that is not in the trash, or not visible to the caller's membership, yields
            // null instead of an exception.
            if (!connection.isDeleted(handle,
                    server.getMembership(connection, loginPrincipalHandle))) {
                return null;
            } else {
                return connection.loadPropertiesDeleted(handle, selectList,
                        server.getMembership(connection,
                                loginPrincipalHandle));
            }
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getDeletedObject", beginTime);
            }
        }
    }

    public DbResultIterator getLinkDestinationsDeleted(DSHandle handle,
            String[] linkTypes,
            DSSelectSet selectList) throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "getLinkDestinationsDeleted");
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getLinkDestinationsDeleted");

            return connection.getLinkDestinationsDeleted(handle, linkTypes,
                    selectList,
                    server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getLinkDestinationsDeleted",
                        beginTime);
            }
        }
    }

    public Map getDestinationCountsDeleted(DSHandle[] handles,
            String[] linkTypes) throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "getDestinationCountsDeleted");
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getDestinationCountsDeleted");
            // The properties threshold from the common configuration is applied to this connection
            // before the counts are computed.
            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            return connection.getDestinationCountsDeleted(handles, linkTypes);
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getDestinationCountsDeleted",
                        beginTime);
            }
        }
    }

    public DbResultIterator getLinkSourcesDeleted(DSHandle handle,
            String[] linkTypes,
            DSSelectSet selectList) throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "getLinkSourcesDeleted " + handle);
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getLinkSourcesDeleted");

            return connection.getLinkSourcesDeleted(handle, linkTypes,
                    selectList,
                    server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getLinkSourcesDeleted",
                        beginTime);
            }
        }
    }

    public DbResultIterator getDestinationsLinkPairsDeleted(DSHandle[] handles,
            String[] linkTypes,
            int depth,
            boolean deletedDestinations,
            String[] targetClasses,
            DSSelectSet
                    selectList) throws DSException, DSAuthorizationException,
            RemoteException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "getDestinationsLinkPairsDeleted");
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getDestinationsLinkPairsDeleted");

            // The boolean flag is passed to the database layer as 1 or 0.
            return connection.getLinkDestinationsLinkPairsDeleted(
                    handles,
                    linkTypes,
                    depth,
                    (deletedDestinations ? 1 : 0),
                    targetClasses,
                    selectList,
                    server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl." +
                        "getDestinationsLinkPairsDeleted",
                        beginTime);
            }
        }
    }

    public DbResultIterator getSourcesLinkPairsDeleted(DSHandle[] handles,
            String[] linkTypes,
            boolean allAncestors,
            boolean deletedSources,
            String[] targetClasses,
            DSSelectSet selectList) throws DSException,
            DSAuthorizationException, RemoteException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "getSourcesLinkPairsDeleted");
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("getSourcesLinkPairsDeleted");

            return connection.getLinkSourcesLinkPairsDeleted(handles,
                    linkTypes, allAncestors, (deletedSources ? 1 : 0),
                    targetClasses, selectList,
                    server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getSourcesLinkPairsDeleted",
                        beginTime);
            }
        }
    }

    public boolean isAdmin(DSHandle principal, int adminLevel)
            throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.isAdmin " + principal);
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        // A null principal is treated as having no admin rights rather than as an error.
        if (principal == null) {
            return false;
        }

        // valid levels are combinations of the site (1), content (2) and account (4) admin bits
        if (adminLevel <= 0 || adminLevel > 7) {
            throw new java.lang.IllegalArgumentException(
                    "'adminLevel' must be a combination of " +
                            "DSLoginPrincipal.SITE_ADMIN, " +
                            "DSLoginPrincipal.CONTENT_ADMIN, " +
                            "DSLoginPrincipal.ACCOUNT_ADMIN, or " +
                            "DSLoginPrincipal.ANY_ADMIN");
        }

        DbMembership ms = server.getMembership(principal);
        boolean isIt = false;

        // Each requested bit is checked separately and the results are ORed, so a level of 3
        // returns true if the principal is either a site or a content admin.
        if ((adminLevel & 1) == 1) {
            isIt |= ms.isSiteAdmin();
        }

        if ((adminLevel & 2) == 2) {
            isIt |= ms.isContentAdmin();
        }

        if ((adminLevel & 4) == 4) {
            isIt |= ms.isAccountAdmin();
        }

        if ((adminLevel & 7) == 7) {
            isIt |= ms.isSiteAdmin() | ms.isContentAdmin() | ms.
                    isAccountAdmin();
        }

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.isAdmin", beginTime);
        }

        return isIt;
    }

    public boolean checkPermissions(DSHandle handle,
            DSHandle principal, int permissions)
            throws DSException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "checkPermissions " + handle);
        }

        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        // Missing handle or principal answers false without opening a connection.
        if ((handle == null) || (principal == null)) {
            return false;
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("checkPermissions");

            return connection.checkPermissions(handle,
                    server.getMembership(connection, principal), permissions);
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.checkPermissions", beginTime);
            }
        }
    }

    public int getPermissions(DSHandle objectHandle, DSHandle principalHandle)
            throws DSException, RemoteException {
        long beginTime = 0;

        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl." +
                    "getPermissions " + objectHandle);
        }

        // Permissions are the union of every ACL entry naming the principal directly or any
        // principal in its membership; an object with no entries yields 0.
        DSAclEntry[] acls = getAclEntries(objectHandle);

        DbMembership membership = server.getMembership(principalHandle);
        DSHandle[] principals = membership.getMembership();

        int bits = 0;
        for (int i = 0; i < acls.length; i++) {
            // Bits are ORed, so a grant from one entry is never removed by another entry that
            // names the same principal.
            if (acls[i].principal.equals(principalHandle)) {
                bits |= acls[i].permissions;
            }
            for (int j = 0; j < principals.length; j++) {
                if (acls[i].principal.equals(principals[j])) {
                    bits |= acls[i].permissions;
                }
            }
        }

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.getPermissions", beginTime);
        }
        return bits;
    }

}
