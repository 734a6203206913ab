package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.property.DSPropSet;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

// RMI stub that forwards the session methods to a remote reference.
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {
    private static Method $method_addAccessEntry_0;
    private static Method $method_addDestinations_1;
    private static Method $method_addDomainForArchiving401_2;
    private static Method $method_addEventListener_3;
    private static Method $method_addEventListener_4;
    private static Method $method_addEventReceiver_5;
    private static Method $method_addLink_6;
    private static Method $method_addRoot_7;
    private static Method $method_addSources_8;
    private static Method $method_approveWeblogEntry_9;
    private static Method $method_canConvert_10;
    private static Method $method_changeContentDate_11;
    private static Method $method_changeGroupDomain_12;
    private static Method $method_changeLocalPassword_13;
    private static Method $method_changeLocalUsername_14;
    private static Method $method_changeLogin_15;
    private static Method $method_changeLoginPrincipal_16;
    private static Method $method_changeObjectClass_17;
    private static Method $method_changeSpace_18;
    private static Method $method_changeUser_19;
    private static Method $method_changeUserDistinguishedName_20;
    private static Method $method_checkPermissions_21;
    private static Method $method_checkSufficientSeats_22;
    private static Method $method_classificationChanged_23;
    private static Method $method_close_24;
    private static Method $method_closeEventReceiver_25;
    private static Method $method_closeSearchIterator_26;
    private static Method $method_commitEvent_27;
    private static Method $method_commitForwardedEvents_28;
    private static Method $method_compoundCreateObject_29;
    private static Method $method_configChanged_30;
    private static Method $method_containsObject_31;
    private static Method $method_convert_32;
    private static Method $method_createDocument_33;
    private static Method $method_createFederation_34;
    private static Method $method_createGroup_35;
    private static Method $method_createNamedEventQueue_36;
    private static Method $method_createObject_37;

    /**
     * The remote reference carries every call; this stub holds no other state, so one instance can
     * serve any number of calls.
     */
    public BackendSessionImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Every forwarding method follows the same pattern: pack the arguments into an Object array in
     * declared order, call ref.invoke with the Method field and a fixed long, then sort out the
     * thrown exceptions.
     */
    public void addAccessEntry(int permissions, DSHandle aclHandle, DSPropSet p, String target) throws DSException, RemoteException {
        try {
            // The long literal identifies this exact method signature to the receiving side and
            // must match what that side expects for the same signature. Changing a parameter type,
            // adding a parameter or renaming the method without changing it leaves a mismatch that
            // the remote call cannot resolve.
            ref.invoke(this, $method_addAccessEntry_0, new Object[] {
                new Integer(permissions),
                aclHandle,
                p,
                target }, -8418524324622726155L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addDestinations(DSHandle pub, String newName, DSHandle[] destinations) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // Arrays like destinations are passed as one element of the argument array, not spread
            // out. Both the outer and inner order must match the remote signature.
            ref.invoke(this, $method_addDestinations_1, new Object[] {
                pub,
                newName,
                destinations }, -1479345918924189537L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addDomainForArchiving401(String domainName) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_addDomainForArchiving401_2, new Object[] {
                domainName }, -9073856792825127279L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This overload takes an int cId between listener and qName. It has its own Method field and
     * its own hash, so the two overloads never share a call path.
     */
    public void addEventListener(DSClientEventListenerProxy listener, int cId, String qName) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            ref.invoke(this, $method_addEventListener_3, new Object[] {
                listener,
                new Integer(cId),
                qName }, 6326204678807400459L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This is the two-argument overload of addEventListener. It is told apart from the
     * three-argument one only by its Method field and hash.
     */
    public void addEventListener(DSClientEventListenerProxy listener, String eventQueueName) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            ref.invoke(this, $method_addEventListener_4, new Object[] {
                listener,
                eventQueueName }, 9080112959336306110L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addEventReceiver(String proxyHost) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_addEventReceiver_5, new Object[] {
                proxyHost }, -5079005715865471640L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addLink(String linkHref, DSHandle pub, DSHandle group) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_addLink_6, new Object[] {
                linkHref,
                pub,
                group }, -8706584581596102140L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addRoot(DSHandle groupHandle) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_addRoot_7, new Object[] {
                groupHandle }, -6832004774973200665L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addSources(DSHandle pub, String newName, DSHandle[] sources) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_addSources_8, new Object[] {
                pub,
                newName,
                sources }, 3538755833565483744L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void approveWeblogEntry(DSHandle approver, DSAclEntry[] acl) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_approveWeblogEntry_9, new Object[] {
                approver,
                acl }, -1557509169167358192L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean canConvert(String fromType, String toType, String toTypeParams) throws DSException, RemoteException {
        try {
            // A boolean result comes back boxed as a Boolean and is unwrapped here. A result of
            // any other type would fail the cast with a ClassCastException, which is a
            // RuntimeException and passes straight through.
            Object $result = ref.invoke(this, $method_canConvert_10, new Object[] {
                fromType,
                toType,
                toTypeParams }, -2720194691124206040L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeContentDate(DSHandle target, int updateVersion, Date date) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeContentDate_11, new Object[] {
                target,
                new Integer(updateVersion),
                date }, 767248190432648981L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeGroupDomain(DSHandle targetHandle, String domain) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeGroupDomain_12, new Object[] {
                targetHandle,
                domain }, -1119954253693981567L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeLocalPassword(DSHandle userHandle, String newPassword) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeLocalPassword_13, new Object[] {
                userHandle,
                newPassword }, -6380496478564198414L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeLocalUsername(DSHandle user, String oldName, String newName) throws DSAuthenticationException, DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeLocalUsername_14, new Object[] {
                user,
                oldName,
                newName }, -1911028900247640045L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public SessionInfoBean changeLogin(String name, String credential, String loginDomain) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // The returned SessionInfoBean is taken from the remote result and cast. A null result
            // is returned to the caller as null.
            Object $result = ref.invoke(this, $method_changeLogin_15, new Object[] {
                name,
                credential,
                loginDomain }, 4285699230181871254L);
            return (SessionInfoBean) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeLoginPrincipal(DSHandle user, String principal) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeLoginPrincipal_16, new Object[] {
                user,
                principal }, 7722980044298206508L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DSHandle changeObjectClass(DSHandle object, DbProperties dbProperties) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // An object return value is cast to its declared type. The cast throws on a type
            // mismatch but lets null through.
            Object $result = ref.invoke(this, $method_changeObjectClass_17, new Object[] {
                object,
                dbProperties }, -8132698821524831138L);
            return (DSHandle) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeSpace(DSHandle[] targets, String newName, DSHandle destination, String renameToPrefix) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeSpace_18, new Object[] {
                targets,
                newName,
                destination,
                renameToPrefix }, -4814809378893778850L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeUser(DSHandle source, DSHandle target) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeUser_19, new Object[] {
                source,
                target }, 3842023947022645679L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void changeUserDistinguishedName(DSHandle user, String distinguishedName, String newGivenName, String newFamilyName) throws DSAuthenticationException, DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeUserDistinguishedName_20, new Object[] {
                user,
                distinguishedName,
                newGivenName,
                newFamilyName }, -4067079431668657641L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean checkPermissions(DSHandle obj, DSHandle groupWith, int requiredPermissions) throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_checkPermissions_21, new Object[] {
                obj,
                groupWith,
                new Integer(requiredPermissions) }, -4237656908955439047L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public String[] checkSufficientSeats(String roles) throws DSException, RemoteException {
        try {
            // The caller receives the String array produced by the remote side, cast from Object.
            Object $result = ref.invoke(this, $method_checkSufficientSeats_22, new Object[] {
                roles }, 4892338126671623889L);
            return (String[]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * This helper turns a failed class lookup into NoClassDefFoundError. Callers then see an Error
     * instead of a checked exception they would have to declare.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public void classificationChanged(DSHandle object) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_classificationChanged_23, new Object[] {
                object }, 2859861611522483395L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void close() throws DSException, RemoteException {
        try {
            // close takes no arguments, so null is passed instead of an empty array; invoke treats
            // it as a call with no parameters.
            ref.invoke(this, $method_close_24, null, -4742752445160157748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void closeEventReceiver(String proxyHost) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_closeEventReceiver_25, new Object[] {
                proxyHost }, -8628893178575659122L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * closeSearchIterator declares only RemoteException. For that reason there is no DSException
     * branch, and a DSException from the remote side ends up wrapped in UnexpectedException.
     */
    public void closeSearchIterator(int handle) throws RemoteException {
        try {
            ref.invoke(this, $method_closeSearchIterator_26, new Object[] {
                new Integer(handle) }, 7472554636857343953L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void commitEvent(String queueName, String[] proxies, int[] ticksFF) throws DSException, RemoteException {
        try {
            // The proxies array and the ticksFF array are sent as separate arguments. Nothing in
            // this method checks that their lengths agree.
            ref.invoke(this, $method_commitEvent_27, new Object[] {
                queueName,
                proxies,
                ticksFF }, -130266313583400418L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void commitForwardedEvents(String srcProxy, String[] dstProxies, int[] ticks) throws DSException, RemoteException {
        try {
            // This works like commitEvent: the source proxy comes first, then the parallel arrays
            // of destination proxies and ticks.
            ref.invoke(this, $method_commitForwardedEvents_28, new Object[] {
                srcProxy,
                dstProxies,
                ticks }, 4536199886496510800L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DSCompoundCreateReport compoundCreateObject(boolean isAtomic, DSCreateCommandDesc[] commandDescArray) throws DSException, RemoteException {
        try {
            // isAtomic is boxed to a Boolean so it fits the Object argument array. The report
            // comes back cast to DSCompoundCreateReport.
            Object $result = ref.invoke(this, $method_compoundCreateObject_29, new Object[] {
                new Boolean(isAtomic),
                commandDescArray }, 273632497929137551L);
            return (DSCompoundCreateReport) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void configChanged(String tagName) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_configChanged_30, new Object[] {
                tagName }, -1656765469256030425L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean containsObject(DSHandle handle) throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_containsObject_31, new Object[] {
                handle }, -306224891639387176L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DSContentElement[] convert(DSContentElement[] sourceContentElems, ConversionRequest request) throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_convert_32, new Object[] {
                sourceContentElems,
                request }, 1018337486422990026L);
            return (DSContentElement[]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DSHandle createDocument(DbProperties dbProperties, DbProperties dbTextProperties, DbProperties dbDocProperties, DSContentElement[] content, String changeReason, String user, DSHandle group, DSHandle acl, DSAclEntry[] aclEntries) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // All nine arguments travel in this fixed order. Swapping two arguments of the same
            // type, such as the three DbProperties or the group and acl handles, would still
            // compile but would change the meaning on the remote side.
            Object $result = ref.invoke(this, $method_createDocument_33, new Object[] {
                dbProperties,
                dbTextProperties,
                dbDocProperties,
                content,
                changeReason,
                user,
                group,
                acl,
                aclEntries }, -5265185741307233516L);
            return (DSHandle) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void createFederation() throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            // createFederation sends no arguments, so null is passed, the same as in close.
            ref.invoke(this, $method_createFederation_34, null, 64469707383215041L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DSHandle createGroup(DbProperties dbProperties, DSHandle parentHandle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_createGroup_35, new Object[] {
                dbProperties,
                parentHandle }, 6280196488167405019L);
            return (DSHandle) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean createNamedEventQueue(String qName, int size) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // size is boxed as the second argument. The Boolean that comes back is the result of
            // the queue creation.
            Object $result = ref.invoke(this, $method_createNamedEventQueue_36, new Object[] {
                qName,
                new Integer(size) }, 6701984980259025599L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public DSHandle createObject(DbProperties dbProperties, String objType, DSHandle group, DSHandle acl, DSAclEntry[] aclEntries) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // The five arguments are sent in declared order. The handle that comes back is cast
            // from the remote result.
            Object $result = ref.invoke(this, $method_createObject_37, new Object[] {
                dbProperties,
                objType,
                group,
                acl,
                aclEntries }, 8590840996663167793L);
            return (DSHandle) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
