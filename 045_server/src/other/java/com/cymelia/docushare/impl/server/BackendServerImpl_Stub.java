/*
 * Client-side RMI proxy that lets code call a backend server object living in another JVM through
 * the ordinary BackendServer, DSService, IConfigurable and Backend interfaces. Each public method
 * packs its arguments into an Object array, boxing primitives, and hands them to the shared
 * RemoteRef with a reflected Method and a fixed long hash. It then casts or unboxes the reply and
 * sorts any exception into what the interface declares. The static initializer must resolve every
 * Method field from its declaring interface before any call runs; if one cannot be found, the
 * class fails to initialize. The only state is the inherited RemoteRef, set once by the
 * constructor, and static Method and Class fields that are written only during class
 * initialization.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BackendServerImpl_Stub extends RemoteStub implements BackendServer, IConfigurable, DSService, Backend {
    /**
     * RemoteStub is Serializable, so stubs travel inside RMI replies and arguments; a JVM that
     * deserializes one must have this class with the same serialVersionUID value, or reading the
     * stream fails.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Each MethodN field holds the reflected interface method for one remote operation, and the
     * static block assigns it exactly once. The numeric suffix only keeps overloads apart, for
     * example the three addAccessData variants 0 to 2. Every call passes the field to
     * RemoteRef.invoke together with a hash literal belonging to the same signature.
     */
    private static Method addAccessDataMethod0;
    private static Method addAccessDataMethod1;
    private static Method addAccessDataMethod2;
    private static Method addEnabledNodeMethod3;
    private static Method addEventListenerMethod4;
    private static Method addEventListenerMethod5;
    private static Method addForeignMemberSiteMethod6;
    private static Method assureAPICompatibilityMethod7;
    private static Method canPauseMethod8;
    private static Method canTestConfigMethod9;
    private static Method careAboutSpacesMethod10;
    private static Method changeStateMethod11;
    private static Method createChangePasswordSessionMethod12;
    private static Method createNamedEventQueueMethod13;
    /**
     * createSession has six overloads, held in fields 14 to 19 and told apart by their parameter
     * lists: none, a credential, a credential plus a String, one String, three Strings and four
     * Strings.
     */
    private static Method createSessionMethod14;
    private static Method createSessionMethod15;
    private static Method createSessionMethod16;
    private static Method createSessionMethod17;
    private static Method createSessionMethod18;
    private static Method createSessionMethod19;
    private static Method destroyNamedEventQueueMethod20;
    private static Method fedTestFederationDoProcessMethod21;
    private static Method federationDoProcessMethod22;
    private static Method getActiveGuestCountMethod23;
    private static Method getAdminContactMethod24;
    private static Method getApplicationEventDataDescriptionMethod25;
    private static Method getBestSessionMethod26;
    private static Method getConfigMethod27;
    private static Method getConfigLocationMethod28;
    private static Method getConnectionRequestCountMethod29;
    private static Method getCredentialMethod30;
    private static Method getDSClassesMethod31;
    private static Method getDSClassesMethod32;
    private static Method getDomainNamesMethod33;
    private static Method getEffectiveDateMethod34;
    private static Method getEffectiveVersionMethod35;
    private static Method getErrorCodeStringMethod36;
    private static Method getEventApplicationLabelMethod37;
    private static Method getEventApplicationNamesMethod38;
    private static Method getEventTypesMethod39;
    private static Method getExportTargetNamesMethod40;
    private static Method getGovernorDiagnosticReportMethod41;
    private static Method getGuestLimitExceededCountMethod42;
    private static Method getHostMethod43;
    private static Method getIDMethod44;
    private static Method getIngesterStatsMethod45;
    private static Method getInternalDomainNamesMethod46;
    private static Method getLabelsMethod47;
    private static Method getLastLabelChangeTimeMethod48;
    private static Method getLastSchemaChangeTimeMethod49;
    private static Method getLicenseBeanMethod50;
    private static Method getLicensedUserLevelsMethod51;
    private static Method getLimitMethod52;
    private static Method getLinkDescsMethod53;
    private static Method getLinkLabelsMethod54;
    private static Method getMachineTimeMethod55;
    private static Method getMappableUsersMethod56;
    private static Method getMemoryReportMethod57;
    private static Method getModeratorIDMethod58;
    private static Method getOpLabelsMethod59;
    private static Method getRMIAddressMethod60;
    private static Method getRemoteServerMethod61;
    private static Method getSimpleDocClassHelperMethod62;
    private static Method getSpacesClassNamesMethod63;
    private static Method getSystemDomainMethod64;
    private static Method isExportedMethod65;
    private static Method isLicenseValidMethod66;
    private static Method isLicensedMethod67;
    private static Method isModeratorMethod68;
    private static Method joinFederationMethod69;
    private static Method killServiceMethod70;
    private static Method moderatorIsUpMethod71;
    private static Method pauseServiceMethod72;
    private static Method pingMethod73;
    private static Method registerApplicationEventMethod74;
    private static Method removeEventListenerMethod75;
    private static Method removeFederationMemberMethod76;
    private static Method removeForeignMemberSiteMethod77;
    private static Method removeUserMappingMethod78;
    private static Method scheduleGCMethod79;
    private static Method serviceRestartedMethod80;
    private static Method setConfigMethod81;
    private static Method startServiceMethod82;
    private static Method startServiceMethod83;
    private static Method statusServiceMethod84;
    private static Method stopServiceMethod85;
    private static Method storeUserMappingMethod86;
    private static Method tellModeratorMemberListChangeMethod87;
    private static Method tellModeratorMemberMappingChangeMethod88;
    private static Method testConfigMethod89;
    private static Method unregisterApplicationEventMethod90;
    private static Method updateConfigMethod91;
    /**
     * These Class caches start out null and are filled the first time the static block needs each
     * type. Later lookups then reuse the loaded Class instead of calling Class.forName again, so
     * BackendServer, which is asked for dozens of times, is loaded once.
     */
    static Class backendServerClass;
    /**
     * Holds the array type DSHandle[], which the static block needs as a parameter type for the
     * addAccessData lookups; getMethod matches array parameters only by their exact array Class.
     */
    static Class dsHandleArrayClass;
    static Class stringClass;
    static Class dsHandleClass;
    static Class dateClass;
    static Class dsPropSetClass;
    static Class mapClass;
    static Class dsPropDescArrayClass;
    static Class dsAclEntryArrayClass;
    static Class dsServerIdClass;
    static Class clientEventListenerProxyClass;
    static Class siteInfoClass;
    static Class dsServiceClass;
    static Class configurableClass;
    /**
     * java.lang.Object is the parameter type of the four IConfigurable operations. getMethod needs
     * exactly Object.class there to find getConfig, setConfig, canTestConfig and testConfig.
     */
    static Class objectClass;
    static Class serviceStatusClass;
    static Class credentialClass;
    static Class eventObjClass;
    static Class dbConnectionClass;
    static Class localeClass;
    static Class backendClass;
    /**
     * Only registerApplicationEvent uses this cache; it is loaded lazily like the others.
     */
    static Class applicationEventDataDescriptionClass;

    /**
     * Built around a RemoteRef that already points at the exported server object; the stub has no
     * other per-instance state.
     */
    public BackendServerImpl_Stub(RemoteRef remoteRef) {
        // RemoteObject keeps the reference in its protected ref field, and every method below
        // calls invoke on that field, so a stub built with a null ref would throw
        // NullPointerException on its first call.
        super(remoteRef);
    }

    /**
     * Forwards the five-argument addAccessData overload. There is no return value, so only the
     * exception sorting below matters to callers.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void addAccessData(DSHandle[] dSHandleArr, int i, String str, DSHandle dSHandle, Date date) throws RemoteException {
        try {
            // The int is boxed because invoke takes an Object array. The array order must match
            // the parameter order of addAccessDataMethod0, handle array first and date last. The
            // long literal is invoke's method-hash argument that identifies this operation to the
            // remote side.
            this.ref.invoke(this, addAccessDataMethod0, new Object[]{dSHandleArr, new Integer(i), str, dSHandle, date}, 507754638607493110L);
        } catch (RuntimeException e) {
            // Unchecked failures, including a ClassCastException from a mismatched reply, are
            // rethrown unchanged. This clause sits before catch Exception so they are not wrapped.
            throw e;
        } catch (RemoteException e2) {
            // RemoteException covers transport and marshalling failures and is declared by the
            // interface, so it reaches the caller as is.
            throw e2;
        } catch (Exception e3) {
            // Any other checked exception is not declared by this method, so it is wrapped in
            // UnexpectedException. That class extends RemoteException, which lets the method still
            // throw only what it declares.
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Six-argument overload that adds a DSPropSet between the String and the handle. It uses its
     * own Method field and hash, so the remote side cannot confuse it with the five-argument form.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void addAccessData(DSHandle[] dSHandleArr, int i, String str, DSPropSet dSPropSet, DSHandle dSHandle, Date date) throws RemoteException {
        try {
            this.ref.invoke(this, addAccessDataMethod1, new Object[]{dSHandleArr, new Integer(i), str, dSPropSet, dSHandle, date}, 6462548724584705801L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Eleven-argument overload carrying a Map, a DSPropDesc array, three DSAclEntry arrays and a
     * second handle array. Every argument is marshalled, so each must be serializable or remote,
     * or the call fails with a RemoteException before it reaches the server.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void addAccessData(DSHandle[] dSHandleArr, int i, String str, Map map, DSPropDesc[] dSPropDescArr, DSAclEntry[] dSAclEntryArr, DSAclEntry[] dSAclEntryArr2, DSAclEntry[] dSAclEntryArr3, DSHandle[] dSHandleArr2, DSHandle dSHandle, Date date) throws RemoteException {
        try {
            // The three DSAclEntry arrays are told apart only by their position in this array, so
            // swapping two of them changes the meaning on the remote side without any type error.
            this.ref.invoke(this, addAccessDataMethod2, new Object[]{dSHandleArr, new Integer(i), str, map, dSPropDescArr, dSAclEntryArr, dSAclEntryArr2, dSAclEntryArr3, dSHandleArr2, dSHandle, date}, 3886194554779632925L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Forwards addEnabledNode and returns the DSServerID array the server sends back. DSException
     * is declared here, so it gets its own pass-through clause.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DSServerID[] addEnabledNode(DSServerID dSServerID, String str) throws DSException, RemoteException {
        try {
            // The cast needs the reply to really be a DSServerID array. Any other type throws
            // ClassCastException, which the first catch rethrows.
            return (DSServerID[]) this.ref.invoke(this, addEnabledNodeMethod3, new Object[]{dSServerID, str}, -823826250014471791L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            // DSException has to be caught before the general Exception clause. Otherwise a
            // declared application error would be wrapped in UnexpectedException and callers
            // catching DSException would miss it.
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Three-argument addEventListener with an int that is boxed for transport. Only DSException
     * has its own clause, so DSAdminPrivilegeException and DSInvalidLicenseException reach the
     * caller unwrapped only as DSException subtypes; any other checked type is wrapped.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void addEventListener(DSClientEventListenerProxy dSClientEventListenerProxy, int i, String str) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            this.ref.invoke(this, addEventListenerMethod4, new Object[]{dSClientEventListenerProxy, new Integer(i), str}, 6326204678807400459L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Two-argument overload without the int. It uses a separate Method field and hash from the
     * three-argument form.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void addEventListener(DSClientEventListenerProxy dSClientEventListenerProxy, String str) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            this.ref.invoke(this, addEventListenerMethod5, new Object[]{dSClientEventListenerProxy, str}, 9080112959336306110L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a single DSSiteInfo to addForeignMemberSite. The argument is marshalled, so the server
     * works on its own copy, not on the caller's object.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void addForeignMemberSite(DSSiteInfo dSSiteInfo) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            this.ref.invoke(this, addForeignMemberSiteMethod6, new Object[]{dSSiteInfo}, 5822752294502723919L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards assureAPICompatibility with one String; a DSException raised remotely reaches the
     * caller unchanged.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void assureAPICompatibility(String str) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, assureAPICompatibilityMethod7, new Object[]{str}, -6829254151904983104L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * DSService operation, so MonitorException is declared as well. Both DSException and
     * MonitorException get pass-through clauses before the general wrap.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean canPause(String str) throws DSException, MonitorException, RemoteException {
        try {
            // The reply arrives as a Boolean and is unboxed. A null reply would throw
            // NullPointerException inside the try, and the RuntimeException clause rethrows it.
            return ((Boolean) this.ref.invoke(this, canPauseMethod8, new Object[]{str}, 3118211230852169439L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            // MonitorException is checked and declared by canPause, so it passes through instead
            // of being wrapped.
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * IConfigurable declares throws Exception, so the call needs no try block: every exception
     * from invoke, checked or not, reaches the caller in its original form.
     */
    @Override // com.cymelia.docushare.config.IConfigurable
    public boolean canTestConfig(Object obj) throws Exception {
        // The Object argument may be of any type, but it is marshalled, so it must be serializable
        // or remote for the call to be sent.
        return ((Boolean) this.ref.invoke(this, canTestConfigMethod9, new Object[]{obj}, -4944908450198161879L)).booleanValue();
    }

    /**
     * Takes no arguments and declares only RemoteException. Any checked exception that comes back
     * is therefore wrapped in UnexpectedException.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean careAboutSpaces() throws RemoteException {
        try {
            // null is passed as the argument array because careAboutSpacesMethod10 has no
            // parameters.
            return ((Boolean) this.ref.invoke(this, careAboutSpacesMethod10, null, 8126263205204205079L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Sends the service name and a ServiceStatus to changeState and unboxes the Boolean reply.
     * DSException and MonitorException keep their types.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean changeState(String str, ServiceStatus serviceStatus) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, changeStateMethod11, new Object[]{str, serviceStatus}, 4705396285186975718L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Used only by the static block to fill the Class caches. Each name must be loadable from this
     * class's loader.
     */
    static Class loadClass(String str) {
        try {
            // Class.forName with one argument loads with the loader of this stub class and
            // initializes the class it finds.
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            // A missing class turns into NoClassDefFoundError. Being an Error, it escapes the
            // static block's NoSuchMethodException handler and stops the class from initializing.
            // Only the message is kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sends three Strings to createChangePasswordSession and casts the reply to SessionInfoBean.
     * Its Method field differs from the three-String createSession overload, so the two never
     * collide.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createChangePasswordSession(String str, String str2, String str3) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createChangePasswordSessionMethod12, new Object[]{str, str2, str3}, 8344545214950165040L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards createNamedEventQueue with a name and an int, and unboxes the Boolean reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean createNamedEventQueue(String str, int i) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // new Integer boxes the int for the argument array; the remote side unboxes it again
            // to call the int-typed method.
            return ((Boolean) this.ref.invoke(this, createNamedEventQueueMethod13, new Object[]{str, new Integer(i)}, 6701984980259025599L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * No-argument createSession: null is passed as the argument array and the reply is cast to
     * SessionInfoBean.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createSession() throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createSessionMethod14, null, -8928734641846865844L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * createSession overload taking only a DSCredential. The credential object is marshalled to
     * the server.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createSession(DSCredential dSCredential) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createSessionMethod15, new Object[]{dSCredential}, -3870723752083062012L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * createSession with a credential and a String. Its signature differs from the one-argument
     * credential form, so it uses its own Method field and hash.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createSession(DSCredential dSCredential, String str) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createSessionMethod16, new Object[]{dSCredential, str}, 8507837990083362462L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * createSession with a single String. getMethod resolved it by the parameter list (String),
     * which keeps it apart from the credential form with the same arity.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createSession(String str) throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createSessionMethod17, new Object[]{str}, -6986200072181887917L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Three-String createSession. The Strings go in caller order, and only their position tells
     * them apart on the remote side.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createSession(String str, String str2, String str3) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createSessionMethod18, new Object[]{str, str2, str3}, -3384745301663054979L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Four-String createSession, the widest overload. It is selected by the four String parameters
     * looked up in the static block.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean createSession(String str, String str2, String str3, String str4) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, createSessionMethod19, new Object[]{str, str2, str3, str4}, 2642785380986189651L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards destroyNamedEventQueue; the void reply is ignored.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void destroyNamedEventQueue(String str) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            this.ref.invoke(this, destroyNamedEventQueueMethod20, new Object[]{str}, 4241012446092816579L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Declares throws Exception, so there is no try block and any exception from invoke propagates
     * unchanged. The Boolean reply is unboxed directly, so a null reply surfaces as
     * NullPointerException.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean fedTestFederationDoProcess(DSEventObj dSEventObj) throws Exception, RemoteException {
        return ((Boolean) this.ref.invoke(this, fedTestFederationDoProcessMethod21, new Object[]{dSEventObj}, -5260970467267989365L)).booleanValue();
    }

    /**
     * Same shape as fedTestFederationDoProcess, but bound to federationDoProcessMethod22 and its
     * own hash. The DSEventObj argument is serialized for the call.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean federationDoProcess(DSEventObj dSEventObj) throws Exception, RemoteException {
        return ((Boolean) this.ref.invoke(this, federationDoProcessMethod22, new Object[]{dSEventObj}, 5961166862383433354L)).booleanValue();
    }

    /**
     * Unboxes an Integer reply into the int return value.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public int getActiveGuestCount() throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, getActiveGuestCountMethod23, null, 4400781168672826431L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The reply is cast to the raw Map type, so its keys and values are not type-checked here.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Map getAdminContact(DSServerID dSServerID) throws DSException, RemoteException {
        try {
            return (Map) this.ref.invoke(this, getAdminContactMethod24, new Object[]{dSServerID}, 4563387027696585142L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Looks up an event data description by a String key and casts the reply to
     * DSApplicationEventDataDescription.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DSApplicationEventDataDescription getApplicationEventDataDescription(String str) throws DSException, RemoteException {
        try {
            return (DSApplicationEventDataDescription) this.ref.invoke(this, getApplicationEventDataDescriptionMethod25, new Object[]{str}, 2148345518111557672L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a server ID and a handle, and casts the reply to SessionInfoBean.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public SessionInfoBean getBestSession(DSServerID dSServerID, DSHandle dSHandle) throws DSException, RemoteException {
        try {
            return (SessionInfoBean) this.ref.invoke(this, getBestSessionMethod26, new Object[]{dSServerID, dSHandle}, -9051154673827964658L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the reply without a cast, because getConfig is declared to return Object. Like the
     * other IConfigurable methods it has no exception handling.
     */
    @Override // com.cymelia.docushare.config.IConfigurable
    public Object getConfig(Object obj) throws Exception {
        return this.ref.invoke(this, getConfigMethod27, new Object[]{obj}, -3805450283607135643L);
    }

    /**
     * Forwards getConfigLocation with one String and returns the String reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getConfigLocation(String str) throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getConfigLocationMethod28, new Object[]{str}, -810504175108069272L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The reply comes back as a Long and is unboxed; null would raise NullPointerException, which
     * the first catch rethrows.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public long getConnectionRequestCount() throws DSException, RemoteException {
        try {
            return ((Long) this.ref.invoke(this, getConnectionRequestCountMethod29, null, 1263198887682463577L)).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * DSService operation returning a DSCredential; MonitorException passes through alongside
     * DSException.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public DSCredential getCredential(String str) throws DSException, MonitorException, RemoteException {
        try {
            return (DSCredential) this.ref.invoke(this, getCredentialMethod30, new Object[]{str}, -4511738979943047053L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * No-argument getDSClasses, with the reply cast to a DbClass array.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DbClass[] getDSClasses() throws DSException, RemoteException {
        try {
            return (DbClass[]) this.ref.invoke(this, getDSClassesMethod31, null, 1245289465677736460L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Overload that takes a DbConnection. The connection is marshalled like any other argument, so
     * it must be serializable or remote to be sent.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DbClass[] getDSClasses(DbConnection dbConnection) throws DSException, RemoteException {
        try {
            return (DbClass[]) this.ref.invoke(this, getDSClassesMethod32, new Object[]{dbConnection}, -5725684348185606936L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards getDomainNames with a primitive boolean.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String[] getDomainNames(boolean z) throws DSException, RemoteException {
        try {
            // Boolean.TRUE and Boolean.FALSE box the flag without allocating a new object. The
            // static block resolved the parameter as Boolean.TYPE so that it matches the primitive
            // signature.
            return (String[]) this.ref.invoke(this, getDomainNamesMethod33, new Object[]{z ? Boolean.TRUE : Boolean.FALSE}, 8095327601474409221L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns a Date array; the cast fails with ClassCastException if the server replies with any
     * other type.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Date[] getEffectiveDate() throws DSException, RemoteException {
        try {
            return (Date[]) this.ref.invoke(this, getEffectiveDateMethod34, null, -482800969321039626L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards getEffectiveVersion and returns the String reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getEffectiveVersion() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getEffectiveVersionMethod35, null, -7585726710372402513L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The int code is boxed, and the Locale goes second, matching the (int, Locale) order resolved
     * in the static block.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getErrorCodeString(int i, Locale locale) throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getErrorCodeStringMethod36, new Object[]{new Integer(i), locale}, 4848611419284422714L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a String and a Locale and returns the String reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getEventApplicationLabel(String str, Locale locale) throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getEventApplicationLabelMethod37, new Object[]{str, locale}, -440198291510748448L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Declares only RemoteException, so any checked exception from the server ends up wrapped in
     * UnexpectedException.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String[] getEventApplicationNames() throws RemoteException {
        try {
            return (String[]) this.ref.invoke(this, getEventApplicationNamesMethod38, null, 7929091594947272390L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Sends one String to getEventTypes. Again only RemoteException is declared, so every other
     * checked exception is wrapped.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String[] getEventTypes(String str) throws RemoteException {
        try {
            return (String[]) this.ref.invoke(this, getEventTypesMethod39, new Object[]{str}, -3024810864148843799L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Declares throws Exception, so the result is cast and returned without a try block, and
     * exceptions reach the caller unchanged.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String[] getExportTargetNames() throws Exception, RemoteException {
        return (String[]) this.ref.invoke(this, getExportTargetNamesMethod40, null, 3231603769705036133L);
    }

    /**
     * governorDiagnosticReport has no import, so it resolves in this class's own package. The
     * reply is cast to that type.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public governorDiagnosticReport getGovernorDiagnosticReport() throws DSException, RemoteException {
        try {
            return (governorDiagnosticReport) this.ref.invoke(this, getGovernorDiagnosticReportMethod41, null, 3435766286356198057L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Unboxes an Integer reply into int.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public int getGuestLimitExceededCount() throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, getGuestLimitExceededCountMethod42, null, 6086610839747876717L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards getHost and returns the String reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getHost() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getHostMethod43, null, 6303500972804249791L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the DSServerID the server sends back.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DSServerID getID() throws DSException, RemoteException {
        try {
            return (DSServerID) this.ref.invoke(this, getIDMethod44, null, -6793399739734702473L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the DSIngesterStats object deserialized from the reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DSIngesterStats getIngesterStats() throws DSException, RemoteException {
        try {
            return (DSIngesterStats) this.ref.invoke(this, getIngesterStatsMethod45, null, -5636179431587855495L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the String array reply of getInternalDomainNames.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String[] getInternalDomainNames() throws DSException, RemoteException {
        try {
            return (String[]) this.ref.invoke(this, getInternalDomainNamesMethod46, null, -8158352143932858655L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a String and a Locale, and casts the reply to DbClassLabels.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DbClassLabels getLabels(String str, Locale locale) throws DSException, RemoteException {
        try {
            return (DbClassLabels) this.ref.invoke(this, getLabelsMethod47, new Object[]{str, locale}, -3803282716708697840L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns a deserialized Date, so later changes to it do not reach the server.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Date getLastLabelChangeTime() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, getLastLabelChangeTimeMethod48, null, -8363774386928907481L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Same pattern as getLastLabelChangeTime, bound to its own Method field and hash.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Date getLastSchemaChangeTime() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, getLastSchemaChangeTimeMethod49, null, -6603272882325933839L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * DSLicenseBean, like governorDiagnosticReport, has no import and resolves in this class's
     * package.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DSLicenseBean getLicenseBean() throws DSException, RemoteException {
        try {
            return (DSLicenseBean) this.ref.invoke(this, getLicenseBeanMethod50, null, 1138269461802648317L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Declares only RemoteException; a null reply is returned as null because no unboxing takes
     * place.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String[] getLicensedUserLevels() throws RemoteException {
        try {
            return (String[]) this.ref.invoke(this, getLicensedUserLevelsMethod51, null, -2403631604522693786L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * The long argument is boxed with new Long, matching the Long.TYPE parameter looked up in the
     * static block, and the Integer reply is unboxed to int.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public int getLimit(long j) throws DSException, RemoteException {
        try {
            return ((Integer) this.ref.invoke(this, getLimitMethod52, new Object[]{new Long(j)}, 9080877084973532940L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the DbLinkDesc array reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DbLinkDesc[] getLinkDescs() throws DSException, RemoteException {
        try {
            return (DbLinkDesc[]) this.ref.invoke(this, getLinkDescsMethod53, null, -3962967126944918583L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a Locale and returns the raw Map reply without checking element types.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Map getLinkLabels(Locale locale) throws DSException, RemoteException {
        try {
            return (Map) this.ref.invoke(this, getLinkLabelsMethod54, new Object[]{locale}, 5253234417900317639L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns a Date built from the server's reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Date getMachineTime() throws DSException, RemoteException {
        try {
            return (Date) this.ref.invoke(this, getMachineTimeMethod55, null, 7795721619332682252L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends two server IDs and a Map. The Map is serialized, so changes the server makes to its
     * copy do not reach the caller's Map.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Map getMappableUsers(DSServerID dSServerID, DSServerID dSServerID2, Map map) throws DSException, RemoteException {
        try {
            return (Map) this.ref.invoke(this, getMappableUsersMethod56, new Object[]{dSServerID, dSServerID2, map}, 7240866462365909658L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Casts the reply to a primitive double array; no unboxing is needed because arrays are
     * objects.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public double[] getMemoryReport() throws DSException, RemoteException {
        try {
            return (double[]) this.ref.invoke(this, getMemoryReportMethod57, null, -2087673978929740233L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the DSServerID reply of getModeratorID.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DSServerID getModeratorID() throws DSException, RemoteException {
        try {
            return (DSServerID) this.ref.invoke(this, getModeratorIDMethod58, null, -2320078091535453909L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a Locale and returns the raw Map reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public Map getOpLabels(Locale locale) throws DSException, RemoteException {
        try {
            return (Map) this.ref.invoke(this, getOpLabelsMethod59, new Object[]{locale}, 1196794997484916432L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Forwards getRMIAddress with one String and returns the String reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getRMIAddress(String str) throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getRMIAddressMethod60, new Object[]{str}, -1951927437780354596L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The reply is cast to BackendServer. When the server sends back an exported remote object,
     * RMI delivers it as a stub, so calls on the returned object are remote calls too.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public BackendServer getRemoteServer(DSServerID dSServerID) throws DSException, RemoteException {
        try {
            return (BackendServer) this.ref.invoke(this, getRemoteServerMethod61, new Object[]{dSServerID}, -256681211718069561L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the DbSimpleDocClassHelper reply.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public DbSimpleDocClassHelper getSimpleDocClassHelper() throws DSException, RemoteException {
        try {
            return (DbSimpleDocClassHelper) this.ref.invoke(this, getSimpleDocClassHelperMethod62, null, 8199106525291061704L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The cast is to HashMap, which is narrower than Map, so a reply of any other Map class throws
     * ClassCastException, which the first catch rethrows.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public HashMap getSpacesClassNames() throws DSException, RemoteException {
        try {
            return (HashMap) this.ref.invoke(this, getSpacesClassNamesMethod63, null, 7291230877100824888L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Returns the String reply of getSystemDomain.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public String getSystemDomain() throws DSException, RemoteException {
        try {
            return (String) this.ref.invoke(this, getSystemDomainMethod64, null, 891845816675297175L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Only operation that comes from the Backend interface. It takes no arguments and declares
     * only RemoteException.
     */
    @Override // com.cymelia.docushare.impl.Backend
    public boolean isExported() throws RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, isExportedMethod65, null, 2593304445733294379L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new UnexpectedException("undeclared checked exception", e3);
        }
    }

    /**
     * Unboxes the Boolean reply of isLicenseValid.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean isLicenseValid() throws DSException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, isLicenseValidMethod66, null, 2609940989091915364L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The long argument is boxed with new Long and the Boolean reply is unboxed.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean isLicensed(long j) throws DSException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, isLicensedMethod67, new Object[]{new Long(j)}, 5858514907712957863L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * No-argument Boolean query; a null reply surfaces as NullPointerException.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public boolean isModerator() throws DSException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, isModeratorMethod68, null, 168249404044098259L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends a server ID and a String to joinFederation; there is no reply value.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void joinFederation(DSServerID dSServerID, String str) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, joinFederationMethod69, new Object[]{dSServerID, str}, 5803285697781842359L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * DSService operation with no return value; DSException and MonitorException keep their types.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public void killService(String str) throws DSException, MonitorException, RemoteException {
        try {
            this.ref.invoke(this, killServiceMethod70, new Object[]{str}, 2916343979435398314L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Sends one DSServerID to moderatorIsUp.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void moderatorIsUp(DSServerID dSServerID) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, moderatorIsUpMethod71, new Object[]{dSServerID}, -4096439373498390858L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Unboxes a Boolean reply; MonitorException passes through.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean pauseService(String str) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, pauseServiceMethod72, new Object[]{str}, 6894792003207173659L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Sends one String to ping. It returns normally only if invoke completed without an exception.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void ping(String str) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, pingMethod73, new Object[]{str}, 8618968970901024056L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Marshals a DSApplicationEventDataDescription, so the server registers its own copy.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void registerApplicationEvent(DSApplicationEventDataDescription dSApplicationEventDataDescription) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, registerApplicationEventMethod74, new Object[]{dSApplicationEventDataDescription}, 3326334229935871530L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends the listener proxy to removeEventListener. Whether the server can match it against an
     * earlier addEventListener depends on how the proxy is marshalled.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void removeEventListener(DSClientEventListenerProxy dSClientEventListenerProxy) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            this.ref.invoke(this, removeEventListenerMethod75, new Object[]{dSClientEventListenerProxy}, -5281220433855688061L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends one DSServerID to removeFederationMember.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void removeFederationMember(DSServerID dSServerID) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, removeFederationMemberMethod76, new Object[]{dSServerID}, -8336413562103070967L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Removes by a String key, whereas addForeignMemberSite takes a DSSiteInfo.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void removeForeignMemberSite(String str) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            this.ref.invoke(this, removeForeignMemberSiteMethod77, new Object[]{str}, -3275134181676281260L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Two handles in fixed order; swapping them changes the request.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void removeUserMapping(DSHandle dSHandle, DSHandle dSHandle2) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, removeUserMappingMethod78, new Object[]{dSHandle, dSHandle2}, 8862533938929169364L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * No arguments, so null is passed as the argument array and the void reply is ignored.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void scheduleGC() throws DSException, RemoteException {
        try {
            this.ref.invoke(this, scheduleGCMethod79, null, 7736160007594265747L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Sends two Strings to serviceRestarted and unboxes the Boolean reply.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean serviceRestarted(String str, String str2) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, serviceRestartedMethod80, new Object[]{str, str2}, 3562836077617272943L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * IConfigurable operation with two Object arguments and no return value. With no try block,
     * every exception propagates unchanged.
     */
    @Override // com.cymelia.docushare.config.IConfigurable
    public void setConfig(Object obj, Object obj2) throws Exception {
        this.ref.invoke(this, setConfigMethod81, new Object[]{obj, obj2}, 66399624971867953L);
    }

    /**
     * Two-argument startService: a service name and a ServiceStatus.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean startService(String str, ServiceStatus serviceStatus) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, startServiceMethod82, new Object[]{str, serviceStatus}, -1636498724858325287L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Three-argument overload that also sends a DSCredential. It has its own Method field 83 and
     * hash.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean startService(String str, ServiceStatus serviceStatus, DSCredential dSCredential) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, startServiceMethod83, new Object[]{str, serviceStatus, dSCredential}, -3213117047106643894L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Returns the ServiceStatus reply; MonitorException passes through.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public ServiceStatus statusService(String str) throws DSException, MonitorException, RemoteException {
        try {
            return (ServiceStatus) this.ref.invoke(this, statusServiceMethod84, new Object[]{str}, 1056663391644090633L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Unboxes the Boolean reply of stopService.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean stopService(String str) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, stopServiceMethod85, new Object[]{str}, -5451351843098041142L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * Sends two handles to storeUserMapping, in the same order removeUserMapping uses.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void storeUserMapping(DSHandle dSHandle, DSHandle dSHandle2) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, storeUserMappingMethod86, new Object[]{dSHandle, dSHandle2}, -650152074533026164L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The boolean is boxed as Boolean.TRUE or Boolean.FALSE and follows the server ID, matching
     * the (DSServerID, boolean) lookup.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void tellModeratorMemberListChange(DSServerID dSServerID, boolean z) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, tellModeratorMemberListChangeMethod87, new Object[]{dSServerID, z ? Boolean.TRUE : Boolean.FALSE}, -6141470947799313853L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Two handles and a boxed boolean, in the order resolved in the static block.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void tellModeratorMemberMappingChange(DSHandle dSHandle, DSHandle dSHandle2, boolean z) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, tellModeratorMemberMappingChangeMethod88, new Object[]{dSHandle, dSHandle2, z ? Boolean.TRUE : Boolean.FALSE}, 6908245408987201126L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * IConfigurable operation with no try block. The reply is unboxed directly, so a null reply
     * throws NullPointerException to the caller.
     */
    @Override // com.cymelia.docushare.config.IConfigurable
    public boolean testConfig(Object obj, Object obj2) throws Exception {
        return ((Boolean) this.ref.invoke(this, testConfigMethod89, new Object[]{obj, obj2}, 7791643916182718948L)).booleanValue();
    }

    /**
     * Sends two Strings to unregisterApplicationEvent, whereas registerApplicationEvent sends a
     * single description object.
     */
    @Override // com.cymelia.docushare.impl.BackendServer
    public void unregisterApplicationEvent(String str, String str2) throws DSException, RemoteException {
        try {
            this.ref.invoke(this, unregisterApplicationEventMethod90, new Object[]{str, str2}, -50971689248330566L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Last DSService operation: a name, a ServiceStatus and a String, with a Boolean reply.
     */
    @Override // com.cymelia.docushare.monitor.DSService
    public boolean updateConfig(String str, ServiceStatus serviceStatus, String str2) throws DSException, MonitorException, RemoteException {
        try {
            return ((Boolean) this.ref.invoke(this, updateConfigMethod91, new Object[]{str, serviceStatus, str2}, -259495405950348628L)).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (MonitorException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    static {
        // Runs once when the class is initialized, before any stub method can be called. It
        // resolves every Method field by looking up the declaring interface with getMethod and the
        // exact parameter classes. Each ternary reuses a cached Class or loads it on first need.
        try {
            // The "[L...;" strings are binary names of array classes, as accepted by
            // Class.forName. For example, "[Lcom.cymelia.docushare.DSHandle;" is DSHandle[].
            addAccessDataMethod0 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addAccessData", dsHandleArrayClass != null ? dsHandleArrayClass : (dsHandleArrayClass = loadClass("[Lcom.cymelia.docushare.DSHandle;")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")));
            // Lookup by parameter list. For example, adding DSPropSet as the fourth type selects
            // the six-parameter addAccessData, not the five-parameter one resolved just above.
            addAccessDataMethod1 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addAccessData", dsHandleArrayClass != null ? dsHandleArrayClass : (dsHandleArrayClass = loadClass("[Lcom.cymelia.docushare.DSHandle;")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), dsPropSetClass != null ? dsPropSetClass : (dsPropSetClass = loadClass("com.cymelia.docushare.property.DSPropSet")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")));
            // The same DSAclEntry[] class is passed three times because the target has three
            // parameters of that type. The second and third ternaries find the cache already
            // filled and do not load it again.
            addAccessDataMethod2 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addAccessData", dsHandleArrayClass != null ? dsHandleArrayClass : (dsHandleArrayClass = loadClass("[Lcom.cymelia.docushare.DSHandle;")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")), dsPropDescArrayClass != null ? dsPropDescArrayClass : (dsPropDescArrayClass = loadClass("[Lcom.cymelia.docushare.property.DSPropDesc;")), dsAclEntryArrayClass != null ? dsAclEntryArrayClass : (dsAclEntryArrayClass = loadClass("[Lcom.cymelia.docushare.DSAclEntry;")), dsAclEntryArrayClass != null ? dsAclEntryArrayClass : (dsAclEntryArrayClass = loadClass("[Lcom.cymelia.docushare.DSAclEntry;")), dsAclEntryArrayClass != null ? dsAclEntryArrayClass : (dsAclEntryArrayClass = loadClass("[Lcom.cymelia.docushare.DSAclEntry;")), dsHandleArrayClass != null ? dsHandleArrayClass : (dsHandleArrayClass = loadClass("[Lcom.cymelia.docushare.DSHandle;")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")));
            addEnabledNodeMethod3 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addEnabledNode", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            addEventListenerMethod4 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addEventListener", clientEventListenerProxyClass != null ? clientEventListenerProxyClass : (clientEventListenerProxyClass = loadClass("com.cymelia.docushare.impl.client.DSClientEventListenerProxy")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            addEventListenerMethod5 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addEventListener", clientEventListenerProxyClass != null ? clientEventListenerProxyClass : (clientEventListenerProxyClass = loadClass("com.cymelia.docushare.impl.client.DSClientEventListenerProxy")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            addForeignMemberSiteMethod6 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("addForeignMemberSite", siteInfoClass != null ? siteInfoClass : (siteInfoClass = loadClass("com.cymelia.docushare.federated.DSSiteInfo")));
            assureAPICompatibilityMethod7 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("assureAPICompatibility", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            // canPause is looked up on DSService, not BackendServer, because that interface
            // declares it.
            canPauseMethod8 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("canPause", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            // IConfigurable methods are resolved with Object parameters. Using a narrower class
            // would make getMethod throw NoSuchMethodException.
            canTestConfigMethod9 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("canTestConfig", objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")));
            // An empty Class array asks for the no-parameter careAboutSpaces.
            careAboutSpacesMethod10 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("careAboutSpaces", new Class[0]);
            changeStateMethod11 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("changeState", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")));
            createChangePasswordSessionMethod12 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createChangePasswordSession", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            createNamedEventQueueMethod13 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createNamedEventQueue", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Integer.TYPE);
            // Empty parameter list selects the no-argument createSession out of its six overloads.
            createSessionMethod14 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", new Class[0]);
            createSessionMethod15 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", credentialClass != null ? credentialClass : (credentialClass = loadClass("com.cymelia.docushare.DSCredential")));
            createSessionMethod16 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", credentialClass != null ? credentialClass : (credentialClass = loadClass("com.cymelia.docushare.DSCredential")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            createSessionMethod17 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            createSessionMethod18 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            createSessionMethod19 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("createSession", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            destroyNamedEventQueueMethod20 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("destroyNamedEventQueue", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            fedTestFederationDoProcessMethod21 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("fedTestFederationDoProcess", eventObjClass != null ? eventObjClass : (eventObjClass = loadClass("com.cymelia.docushare.event.DSEventObj")));
            federationDoProcessMethod22 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("federationDoProcess", eventObjClass != null ? eventObjClass : (eventObjClass = loadClass("com.cymelia.docushare.event.DSEventObj")));
            getActiveGuestCountMethod23 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getActiveGuestCount", new Class[0]);
            getAdminContactMethod24 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getAdminContact", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")));
            getApplicationEventDataDescriptionMethod25 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getApplicationEventDataDescription", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            getBestSessionMethod26 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getBestSession", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")));
            getConfigMethod27 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("getConfig", objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")));
            getConfigLocationMethod28 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getConfigLocation", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            getConnectionRequestCountMethod29 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getConnectionRequestCount", new Class[0]);
            getCredentialMethod30 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("getCredential", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            getDSClassesMethod31 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDSClasses", new Class[0]);
            getDSClassesMethod32 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDSClasses", dbConnectionClass != null ? dbConnectionClass : (dbConnectionClass = loadClass("com.cymelia.docushare.db.DbConnection")));
            // Boolean.TYPE is the primitive boolean class, which the declared parameter requires.
            // Boolean.class would not match.
            getDomainNamesMethod33 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getDomainNames", Boolean.TYPE);
            getEffectiveDateMethod34 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEffectiveDate", new Class[0]);
            getEffectiveVersionMethod35 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEffectiveVersion", new Class[0]);
            getErrorCodeStringMethod36 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getErrorCodeString", Integer.TYPE, localeClass != null ? localeClass : (localeClass = loadClass("java.util.Locale")));
            getEventApplicationLabelMethod37 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEventApplicationLabel", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), localeClass != null ? localeClass : (localeClass = loadClass("java.util.Locale")));
            getEventApplicationNamesMethod38 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEventApplicationNames", new Class[0]);
            getEventTypesMethod39 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getEventTypes", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            getExportTargetNamesMethod40 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getExportTargetNames", new Class[0]);
            getGovernorDiagnosticReportMethod41 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getGovernorDiagnosticReport", new Class[0]);
            getGuestLimitExceededCountMethod42 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getGuestLimitExceededCount", new Class[0]);
            getHostMethod43 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getHost", new Class[0]);
            getIDMethod44 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getID", new Class[0]);
            getIngesterStatsMethod45 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getIngesterStats", new Class[0]);
            getInternalDomainNamesMethod46 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getInternalDomainNames", new Class[0]);
            getLabelsMethod47 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLabels", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), localeClass != null ? localeClass : (localeClass = loadClass("java.util.Locale")));
            getLastLabelChangeTimeMethod48 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLastLabelChangeTime", new Class[0]);
            getLastSchemaChangeTimeMethod49 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLastSchemaChangeTime", new Class[0]);
            getLicenseBeanMethod50 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLicenseBean", new Class[0]);
            getLicensedUserLevelsMethod51 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLicensedUserLevels", new Class[0]);
            // Long.TYPE matches the primitive long parameter of getLimit.
            getLimitMethod52 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLimit", Long.TYPE);
            getLinkDescsMethod53 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLinkDescs", new Class[0]);
            getLinkLabelsMethod54 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getLinkLabels", localeClass != null ? localeClass : (localeClass = loadClass("java.util.Locale")));
            getMachineTimeMethod55 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getMachineTime", new Class[0]);
            getMappableUsersMethod56 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getMappableUsers", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")), dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")), mapClass != null ? mapClass : (mapClass = loadClass("java.util.Map")));
            getMemoryReportMethod57 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getMemoryReport", new Class[0]);
            getModeratorIDMethod58 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getModeratorID", new Class[0]);
            getOpLabelsMethod59 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getOpLabels", localeClass != null ? localeClass : (localeClass = loadClass("java.util.Locale")));
            getRMIAddressMethod60 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getRMIAddress", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            getRemoteServerMethod61 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getRemoteServer", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")));
            getSimpleDocClassHelperMethod62 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getSimpleDocClassHelper", new Class[0]);
            getSpacesClassNamesMethod63 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getSpacesClassNames", new Class[0]);
            getSystemDomainMethod64 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("getSystemDomain", new Class[0]);
            // isExported is the only lookup against Backend, which keeps its own Class cache
            // field.
            isExportedMethod65 = (backendClass != null ? backendClass : (backendClass = loadClass("com.cymelia.docushare.impl.Backend"))).getMethod("isExported", new Class[0]);
            isLicenseValidMethod66 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("isLicenseValid", new Class[0]);
            isLicensedMethod67 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("isLicensed", Long.TYPE);
            isModeratorMethod68 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("isModerator", new Class[0]);
            joinFederationMethod69 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("joinFederation", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            killServiceMethod70 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("killService", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            moderatorIsUpMethod71 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("moderatorIsUp", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")));
            pauseServiceMethod72 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("pauseService", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            pingMethod73 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("ping", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            registerApplicationEventMethod74 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("registerApplicationEvent", applicationEventDataDescriptionClass != null ? applicationEventDataDescriptionClass : (applicationEventDataDescriptionClass = loadClass("com.cymelia.docushare.DSApplicationEventDataDescription")));
            removeEventListenerMethod75 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeEventListener", clientEventListenerProxyClass != null ? clientEventListenerProxyClass : (clientEventListenerProxyClass = loadClass("com.cymelia.docushare.impl.client.DSClientEventListenerProxy")));
            removeFederationMemberMethod76 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeFederationMember", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")));
            removeForeignMemberSiteMethod77 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeForeignMemberSite", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            removeUserMappingMethod78 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("removeUserMapping", dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")));
            scheduleGCMethod79 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("scheduleGC", new Class[0]);
            serviceRestartedMethod80 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("serviceRestarted", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            setConfigMethod81 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("setConfig", objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")), objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")));
            startServiceMethod82 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")));
            startServiceMethod83 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("startService", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), credentialClass != null ? credentialClass : (credentialClass = loadClass("com.cymelia.docushare.DSCredential")));
            statusServiceMethod84 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("statusService", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            stopServiceMethod85 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("stopService", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            storeUserMappingMethod86 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("storeUserMapping", dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")));
            tellModeratorMemberListChangeMethod87 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("tellModeratorMemberListChange", dsServerIdClass != null ? dsServerIdClass : (dsServerIdClass = loadClass("com.cymelia.docushare.DSServerID")), Boolean.TYPE);
            tellModeratorMemberMappingChangeMethod88 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("tellModeratorMemberMappingChange", dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), dsHandleClass != null ? dsHandleClass : (dsHandleClass = loadClass("com.cymelia.docushare.DSHandle")), Boolean.TYPE);
            testConfigMethod89 = (configurableClass != null ? configurableClass : (configurableClass = loadClass("com.cymelia.docushare.config.IConfigurable"))).getMethod("testConfig", objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")), objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")));
            unregisterApplicationEventMethod90 = (backendServerClass != null ? backendServerClass : (backendServerClass = loadClass("com.cymelia.docushare.impl.BackendServer"))).getMethod("unregisterApplicationEvent", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
            // Last lookup. Once it succeeds, every Method field is non-null and all stub methods
            // can run.
            updateConfigMethod91 = (dsServiceClass != null ? dsServiceClass : (dsServiceClass = loadClass("com.cymelia.docushare.monitor.DSService"))).getMethod("updateConfig", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), serviceStatusClass != null ? serviceStatusClass : (serviceStatusClass = loadClass("com.cymelia.docushare.monitor.ServiceStatus")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
        } catch (NoSuchMethodException e) {
            // A missing interface method becomes NoSuchMethodError. Because that is an Error,
            // class initialization fails, and any later use of this class fails with
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
