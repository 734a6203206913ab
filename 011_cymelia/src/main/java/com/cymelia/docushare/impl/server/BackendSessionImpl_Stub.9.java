package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.DbSearchResultSet;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;
import com.cymelia.docushare.xdb.DSXDBQuery;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * Client-side proxy for the remote session: every method packs its arguments, sends them through
 * the inherited remote reference, and converts the reply. It does no work of its own, so each
 * method here must keep its signature in step with the interfaces it implements.
 */
public final class BackendSessionImpl_Stub extends RemoteStub
    implements BackendSession, Backend {

    // implementation of recreateObject(DSHandle, DbProperties, String, DSHandle, DSHandle, DSAclEntry[])
    public DSHandle recreateObject(DSHandle handle, DbProperties properties, String s, DSHandle handle1, DSHandle handle2, DSAclEntry aclEntries[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // Arguments go out in declared parameter order. The server unpacks them by position,
            // so reordering this array breaks the call without any compile error.
            Object args[] = {
                handle, properties, s, handle1, handle2, aclEntries
            };
            // The long constant is the method hash that RMI sends with the call. The server uses
            // it to pick the method, so it must stay paired with this exact signature. If the
            // parameter list changes without a matching hash, the call fails on the server.
            Object result = ref.invoke(this, (Method)$method_recreateObject_227, args, -3128468056307562323L);
            // The cast is unchecked until runtime. A reply of another type raises
            // ClassCastException, which the first catch lets through. A null reply is returned as
            // null.
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of recreateRendition(DSHandle, DSHandle, DbProperties, DSContentElement[], DSDocumentPrincipalsBundle)
    public DSHandle recreateRendition(DSHandle handle, DSHandle handle1, DbProperties properties, DSContentElement contentElements[], DSDocumentPrincipalsBundle principalsBundle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                handle, handle1, properties, contentElements, principalsBundle
            };
            Object result = ref.invoke(this, (Method)$method_recreateRendition_228, args, 279885677840107419L);
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of recreateUser(DSHandle, DbProperties)
    public DSHandle recreateUser(DSHandle handle, DbProperties properties) throws DSAuthenticationException, DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                handle, properties
            };
            Object result = ref.invoke(this, (Method)$method_recreateUser_229, args, -2145578483637333938L);
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of recreateVersion(DSHandle, DSHandle, DSHandle, DbProperties, DbProperties, DSContentElement[], String, DSDocumentPrincipalsBundle)
    public DSHandle recreateVersion(DSHandle handle, DSHandle handle1, DSHandle handle2, DbProperties properties, DbProperties properties1, DSContentElement contentElements[], String s, DSDocumentPrincipalsBundle principalsBundle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                handle, handle1, handle2, properties, properties1, contentElements, s, principalsBundle
            };
            Object result = ref.invoke(this, (Method)$method_recreateVersion_230, args, 8204526070340140647L);
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of recreateWorkspace(DSHandle, DbProperties, String, DSHandle, DSHandle, DSHandle, DSAclEntry[])
    public DSHandle recreateWorkspace(DSHandle handle, DbProperties properties, String s, DSHandle handle1, DSHandle handle2, DSHandle handle3, DSAclEntry aclEntries[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, properties, s, handle1, handle2, handle3, aclEntries
            };
            Object result = ref.invoke(this, (Method)$method_recreateWorkspace_231, args, 6119327988766533462L);
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeAclEntries(DSHandle, DSHandle[], boolean, boolean)
    public void removeAclEntries(DSHandle handle, DSHandle handles[], boolean flag, boolean flag1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, handles, new Boolean(flag), new Boolean(flag1)
            };
            // A void method ignores the reply and returns only after the remote call completes.
            // Any failure reaches the caller through the catches below.
            ref.invoke(this, (Method)$method_removeAclEntries_232, args, 905816255052178409L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeApplicant(DSServerID)
    public void removeApplicant(DSServerID serverId) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            Object args[] = {
                serverId
            };
            ref.invoke(this, (Method)$method_removeApplicant_233, args, -8311101236960509113L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeDestinations(DSHandle, String, DSHandle[])
    public void removeDestinations(DSHandle handle, String s, DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s, handles
            };
            ref.invoke(this, (Method)$method_removeDestinations_234, args, -8489106090864189335L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeEventListener(DSClientEventListenerProxy)
    public void removeEventListener(DSClientEventListenerProxy listenerProxy) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                listenerProxy
            };
            ref.invoke(this, (Method)$method_removeEventListener_235, args, -5281220433855688061L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeEvents(String, String[], int[])
    public void removeEvents(String s, String strings[], int values[]) throws DSException, RemoteException {
        try {
            Object args[] = {
                s, strings, values
            };
            ref.invoke(this, (Method)$method_removeEvents_236, args, -8093537687579925546L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeFederationMember(DSServerID)
    public void removeFederationMember(DSServerID serverId) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            Object args[] = {
                serverId
            };
            ref.invoke(this, (Method)$method_removeFederationMember_237, args, -8336413562103070967L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeLink(String, DSHandle, DSHandle)
    public void removeLink(String s, DSHandle handle, DSHandle handle1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                s, handle, handle1
            };
            ref.invoke(this, (Method)$method_removeLink_238, args, 4103283992855021982L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeRoot(DSHandle)
    public void removeRoot(DSHandle handle) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            Object args[] = {
                handle
            };
            ref.invoke(this, (Method)$method_removeRoot_239, args, -1943179316423734628L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeSources(DSHandle, String, DSHandle[])
    public void removeSources(DSHandle handle, String s, DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s, handles
            };
            ref.invoke(this, (Method)$method_removeSources_240, args, -5609527687341639183L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of removeUserMapping(DSHandle)
    public void removeUserMapping(DSHandle handle) throws DSException, RemoteException {
        try {
            Object args[] = {
                handle
            };
            ref.invoke(this, (Method)$method_removeUserMapping_241, args, -7868145673993066320L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceAclEntries(DSHandle, DSAclEntry[], boolean, boolean)
    public void replaceAclEntries(DSHandle handle, DSAclEntry aclEntries[], boolean flag, boolean flag1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, aclEntries, new Boolean(flag), new Boolean(flag1)
            };
            ref.invoke(this, (Method)$method_replaceAclEntries_242, args, -4463265747069847360L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceAclEntriesBackground(DSHandle, DSAclEntry[], boolean, boolean, String)
    public DSBackgroundJobID replaceAclEntriesBackground(DSHandle handle, DSAclEntry aclEntries[], boolean flag, boolean flag1, String s) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, aclEntries, new Boolean(flag), new Boolean(flag1), s
            };
            // The background variant returns a job identifier. The extra String is passed last,
            // after the two flags, matching the parameter order.
            Object result = ref.invoke(this, (Method)$method_replaceAclEntriesBackground_243, args, -9110635319430740818L);
            return (DSBackgroundJobID)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceAclEntriesJob(DSHandle, DSAclEntry[], boolean, boolean)
    public void replaceAclEntriesJob(DSHandle handle, DSAclEntry aclEntries[], boolean flag, boolean flag1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, aclEntries, new Boolean(flag), new Boolean(flag1)
            };
            // This sends the same arguments as replaceAclEntries but uses its own Method field and
            // hash. The server therefore routes it to a different method even though the payload
            // looks alike.
            ref.invoke(this, (Method)$method_replaceAclEntriesJob_244, args, -4082114851063067045L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceDestinations(DSHandle, String, DSHandle[])
    public void replaceDestinations(DSHandle handle, String s, DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s, handles
            };
            ref.invoke(this, (Method)$method_replaceDestinations_245, args, -3018451841762944020L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceOwner(DSHandle, DSHandle, String[], boolean)
    public void replaceOwner(DSHandle handle, DSHandle handle1, String strings[], boolean flag) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, handle1, strings, new Boolean(flag)
            };
            ref.invoke(this, (Method)$method_replaceOwner_246, args, 8568908796992583033L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceRecordACLEntries(String, DSHandle, ACLAdvice)
    public void replaceRecordACLEntries(String s, DSHandle handle, ACLAdvice advice) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                s, handle, advice
            };
            ref.invoke(this, (Method)$method_replaceRecordACLEntries_247, args, -8658097811368671458L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of replaceSources(DSHandle[], DSHandle, String)
    public void replaceSources(DSHandle handles[], DSHandle handle, String s) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handles, handle, s
            };
            ref.invoke(this, (Method)$method_replaceSources_248, args, -9081444702277146592L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of restoreObjects(DSHandle[])
    public int restoreObjects(DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handles
            };
            Object result = ref.invoke(this, (Method)$method_restoreObjects_249, args, -6864108251963592222L);
            // The remote int comes back boxed as an Integer. If the reply were null, intValue
            // would throw NullPointerException, and that would surface unwrapped through the
            // RuntimeException catch.
            return ((Integer)result).intValue();
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of rootObjects(String, DSSelectSet)
    public DbResultIterator rootObjects(String s, DSSelectSet selectSet) throws DSException, RemoteException {
        try {
            Object args[] = {
                s, selectSet
            };
            Object result = ref.invoke(this, (Method)$method_rootObjects_250, args, 653850643042082312L);
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of saveClassificationProperties(DSHandle, Map, DbInstancePropertyInfo[], String[])
    public void saveClassificationProperties(DSHandle handle, Map map, DbInstancePropertyInfo propertyInfos[], String strings[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, map, propertyInfos, strings
            };
            ref.invoke(this, (Method)$method_saveClassificationProperties_251, args, -4960914486051031994L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of saveProperties(DSHandle, Map)
    public void saveProperties(DSHandle handle, Map map) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, map
            };
            // This two-argument saveProperties is a separate remote method from the five-argument
            // overload. Each keeps its own Method field and hash.
            ref.invoke(this, (Method)$method_saveProperties_252, args, 2268313331345172688L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of saveProperties(DSHandle, Map, DbInstancePropertyInfo[], String[], long)
    public void saveProperties(DSHandle handle, Map map, DbInstancePropertyInfo propertyInfos[], String strings[], long value) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, map, propertyInfos, strings, new Long(value)
            };
            ref.invoke(this, (Method)$method_saveProperties_253, args, -1989550443404747146L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of search(DSQuery, int)
    public DbSearchResultSet search(DSQuery query, int i)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query, new Integer(i)
            };
            Object result = ref.invoke(this, (Method)$method_search_254, args, -9204987468151911180L);
            return (DbSearchResultSet)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of search(DSQuery, int, int)
    public DbResultIterator search(DSQuery query, int i, int j)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query, new Integer(i), new Integer(j)
            };
            Object result = ref.invoke(this, (Method)$method_search_255, args, -2194782152932564342L);
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of search(DSQuery, DSCompoundSelectSet, int, int)
    public DbResultIterator search(DSQuery query, DSCompoundSelectSet selectSet, int i, int j)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            // The select set sits between the query and the two ints, matching this overload's
            // parameter order. That order, not the one in the shorter overload, is what this
            // overload's hash refers to.
            Object args[] = {
                query, selectSet, new Integer(i), new Integer(j)
            };
            Object result = ref.invoke(this, (Method)$method_search_256, args, -4031681129161599863L);
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of searchArchive(DSQuery, DSCompoundSelectSet, int, int)
    public DbResultIterator searchArchive(DSQuery query, DSCompoundSelectSet selectSet, int i, int j) throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query, selectSet, new Integer(i), new Integer(j)
            };
            Object result = ref.invoke(this, (Method)$method_searchArchive_257, args, 1241815371188399785L);
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of searchIterator(int)
    public DbResultIterator searchIterator(int i) throws DSException, RemoteException {
        try {
            Object args[] = {
                new Integer(i)
            };
            Object result = ref.invoke(this, (Method)$method_searchIterator_258, args, 3149549632110875305L);
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of searchIterator(int, int, int)
    public DbResultIterator searchIterator(int i, int j, int k) throws DSException, RemoteException {
        try {
            Object args[] = {
                new Integer(i), new Integer(j), new Integer(k)
            };
            Object result = ref.invoke(this, (Method)$method_searchIterator_259, args, -1431397426579751651L);
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of searchXDB(DSXDBQuery)
    public DbXDBResultIterator searchXDB(DSXDBQuery query)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query
            };
            Object result = ref.invoke(this, (Method)$method_searchXDB_260, args, 3344398905225422681L);
            return (DbXDBResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of searchXDBInstalled()
    public boolean searchXDBInstalled() throws DSException, RemoteException {
        try {
            // A method with no parameters sends null rather than an empty array. The server side
            // treats the two the same way for a zero-argument call.
            Object args[] = null;
            Object result = ref.invoke(this, (Method)$method_searchXDBInstalled_261, args, -3056024847684683117L);
            // The boolean reply arrives as a Boolean and is unboxed here. A null reply would throw
            // NullPointerException.
            return ((Boolean)result).booleanValue();
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of setApprovalState(DSHandle, String)
    public void setApprovalState(DSHandle handle, String s) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s
            };
            ref.invoke(this, (Method)$method_setApprovalState_262, args, -7118940932509299353L);
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // static fields
    private static Method $method_recreateObject_227;
    private static Method $method_recreateRendition_228;
    private static Method $method_recreateUser_229;
    private static Method $method_recreateVersion_230;
    private static Method $method_recreateWorkspace_231;
    private static Method $method_removeAclEntries_232;
    private static Method $method_removeApplicant_233;
    private static Method $method_removeDestinations_234;
    private static Method $method_removeEventListener_235;
    private static Method $method_removeEvents_236;
    private static Method $method_removeFederationMember_237;
    private static Method $method_removeLink_238;
    private static Method $method_removeRoot_239;
    private static Method $method_removeSources_240;
    private static Method $method_removeUserMapping_241;
    private static Method $method_replaceAclEntries_242;
    private static Method $method_replaceAclEntriesBackground_243;
    private static Method $method_replaceAclEntriesJob_244;
    private static Method $method_replaceDestinations_245;
    private static Method $method_replaceOwner_246;
    private static Method $method_replaceRecordACLEntries_247;
    private static Method $method_replaceSources_248;
    private static Method $method_restoreObjects_249;
    private static Method $method_rootObjects_250;
    private static Method $method_saveClassificationProperties_251;
    private static Method $method_saveProperties_252;
    /**
     * The two saveProperties fields belong to different overloads. Mixing them up would send one
     * overload's Method with the other's hash and arguments.
     */
    private static Method $method_saveProperties_253;
    /**
     * There are three search overloads, each with its own field. Each stub method must pass its
     * own.
     */
    private static Method $method_search_254;
    private static Method $method_search_255;
    private static Method $method_search_256;
    private static Method $method_searchArchive_257;
    /**
     * The two searchIterator overloads likewise need distinct fields.
     */
    private static Method $method_searchIterator_258;
    private static Method $method_searchIterator_259;
    private static Method $method_searchXDB_260;
    private static Method $method_searchXDBInstalled_261;
    private static Method $method_setApprovalState_262;
}
