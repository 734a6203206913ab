/*
 * Client-side session that forwards almost every request to a remote BackendSession held in
 * bsession. Each RemoteException becomes a DSException, usually with
 * NETWORK_COMMUNICATION_PROBLEM. Raw results (DbResultItem, DbResultIterator, maps) are wrapped
 * into local objects and iterators bound to this session, or turned into objects through the
 * owning DSServerImpl. Closing sets bsession to null, which is all isClosed tests. Older methods
 * check isClosed themselves; newer ones get the same rejection by going through getbsession().
 * Login data the server hands out (principal handle, domain, locale, user level, membership,
 * licensed levels, working directory) is cached here, and any missing piece is fetched lazily on
 * first request. Class clones and link descriptors are built locally from DbClass and DbLinkDesc
 * copies, while schema, label and configuration writes go to the server and are followed by a
 * refresh of the server's class cache.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAPIUsageItem;
import com.cymelia.docushare.DSAPIUsageReport;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSCachedTreeIterator;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSClassLabels;
import com.cymelia.docushare.DSCompoundCreateList;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSFeatureCodes;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSPermit;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSValueIterator;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.db.DbCachedTreeData;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSDeferredEventInfo;
import com.cymelia.docushare.event.DSDeferredEventReceiver;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventReceiver;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.federated.DSUserIdentityIterator;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.server.DSDocumentCreateTimes;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.jobservice.DSDeleteObjectsJobState;
import com.cymelia.docushare.jobservice.DSExpungeObjectsJobState;
import com.cymelia.docushare.jobservice.DSModifyACLJobState;
import com.cymelia.docushare.jobservice.DSRestoreObjectsJobState;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.query.DSIndexRecoveryData;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentPathIterator;
import com.cymelia.docushare.rm.DSRMIDRecordTypesPairsIterator;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMPropertyMappings;
import com.cymelia.docushare.xdb.DSXDBQuery;
import com.cymelia.docushare.xdb.DSXDBResultIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclIterator;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSOwnedContentIterator;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.rm.DSRMTaxonomyIterator;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.impl.DSWorkflowManagerImpl;
import com.cymelia.docushare.workflow.impl.DSWorkflowManagerToken;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The local (client) implementation of DSSession.
 *
 * This implementation of DSSession is responsible for dispatching method
 * calls to the remote BackendSession instance, and for creating the local
 * proxy objects.
 *
 */
public class DSSessionImpl
    implements DSSession, DSAdminSession, DSSessionSpecial, DSRMSession {
    /**
     * The server to which this session belongs.
     */
    final DSServerImpl server;

    /**
     * The proxy of remote BackendSession interface.
     */
    BackendSession bsession;

    /**
     * The cached handle of the login user (DSLoginPrincipal instance).
     */
    DSHandle loginPrincipalHandle;

    /**
     * The cached domain name for the loginPrincipal
     */
    String domain;

    /**
    * Create a session.
    */
    DSSessionImpl(DSServerImpl server,
                  BackendSession bsession)
        throws DSException {
        // This constructor leaves the login principal handle and domain unset;
        // getLoginPrincipalHandle and getDomain fetch them from the backend on first use. The
        // SessionInfoBean constructor further down fills them from the bean instead.
        this.server = server;
        this.bsession = bsession;
        this.loginPrincipalHandle = null;
        this.domain = null;
        try {
            // The locale is read from the backend once and cached in theLocale. getLocale later
            // returns it without a remote call, and setLocale overwrites it.
            this.theLocale = bsession.getLocale();
        } catch (RemoteException rex) {
            // A network failure here propagates out of the constructor, so the caller never
            // receives a partly initialised session.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Guard used by most of the newer methods: it hands out the remote session only while it is
     * open. After close, callers get CANNOT_USE_A_CLOSED_DSSESSION here instead of reaching a null
     * field.
     */
    public BackendSession getbsession() throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        return this.bsession;
    }


    /**
     * The hash follows the remote proxy, matching equals below. Two wrappers around the same
     * BackendSession therefore land in the same hash bucket and compare equal, and either can
     * serve as the same map key.
     */
    public int hashCode() {
        return this.bsession.hashCode();
    }


    /**
     * Equality is decided by the wrapped BackendSession proxies, not by identity of the wrappers.
     * Any object that is not a DSSessionImpl, including null, compares unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DSSessionImpl) {
            return this.bsession.equals(((DSSessionImpl)obj).bsession);
        } else {
            return false;
        }
    }


    /**
     * Returns the server captured at construction. It does not look at bsession, so it still
     * answers after close.
     */
    public DSServer getServer() throws DSException {
        return this.server;
    }


    /**
     * Admin access is decided on the backend for the login principal, using the fixed mask passed
     * below. On success the same object is returned, seen through the DSAdminSession interface, so
     * no second session is created.
     */
    public DSAdminSession getAdminSession() throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        try {
            // getLoginPrincipalHandle may make its own remote call the first time and converts its
            // own network failures. Only failures of isAdmin itself reach the catch block below.
            if (!this.bsession.isAdmin(this.getLoginPrincipalHandle(),
                                   7)) {
                throw new DSAdminPrivilegeException
                    (6, "Not a siteAdmin.");
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
        return this;
    }


    /**
     * A session counts as closed exactly when bsession is null. Among the methods here, only close
     * clears the field, although a constructor can start with null if the bean carries no backend
     * session.
     */
    public boolean isClosed() throws DSException {
        return this.bsession == null;
    }


    /**
     * Order matters. Listeners are unregistered while bsession is still set, because
     * removeEventListener refuses to run on a closed session. Only then is the remote session
     * closed and the field cleared.
     */
    public void close() throws DSException {
        try {
            if (this.isClosed()) {
                throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                      "Cannot use a closed DSSession");
            }

            // The listener keys are copied into an array first. removeEventListener deletes
            // entries from listenerToServiceListener, which would break iteration over the live
            // key set.
            DSListener[] listeners = (DSListener[])this.listenerToServiceListener.keySet().toArray(new DSListener[this.listenerToServiceListener.size()]);
            for (int li=0; li<listeners.length; li++) {
                this.removeEventListener(listeners[li]);
            }

            // If the remote close throws, the assignment below is skipped. bsession keeps its
            // value and the session still reports itself open.
            this.bsession.close();
            this.bsession = null;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * The garbage collector's finalization runs close. Whatever close throws, for example on an
     * already closed session, the finally block still runs the superclass finalizer.
     */
    protected void finalize() throws Throwable {
        try {
            this.close();
        } finally {
            super.finalize();
        }
    }


    /**
     * Lazy cache: the first call asks the backend and later calls return the stored handle without
     * a remote call. changeLogin and the SessionInfoBean constructor set the field directly, so
     * this getter only fetches when neither has done so.
     */
    public DSHandle getLoginPrincipalHandle() throws DSException {
        try {
            if (this.loginPrincipalHandle == null) {
                this.loginPrincipalHandle =
                    this.bsession.getLoginPrincipalHandle();
            }
            return this.loginPrincipalHandle;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Loads the full principal object with default properties through getObject, and so shares its
     * closed check and its null result when the backend finds nothing. The cast assumes the login
     * handle names a principal class.
     */
    public DSLoginPrincipal getLoginPrincipal() throws DSException {
        return (DSLoginPrincipal) getObject(getLoginPrincipalHandle(), (DSSelectSet) null);
    }


    /**
     * Translates one of the built-in system principal handles into the principal configured for
     * this session's domain in the common config. Without the license tested first, every handle
     * is returned unchanged. Handles outside the list below are also returned as given.
     */
    public DSHandle getDomainPrincipal(DSHandle sysPrincipal)
        throws DSException {
        if (!server.isLicensed(41L)) {
            return sysPrincipal;
        }
        DSCommonPropsBean propsBean = this.server.getCommonConfig();
        // Each branch compares with equals against a static system handle and wraps the configured
        // name in a new DSHandle, so the result is a fresh object. getDomain is called in each
        // branch but is cached after the first call.
        if (sysPrincipal.equals(DSUser.admin_handle)) {
            return new DSHandle(propsBean.getAdminUser(getDomain()));
        } else if (sysPrincipal.equals(DSUser.guest_handle)) {
            return new DSHandle(propsBean.getGuestUser(getDomain()));
        } else if (sysPrincipal.equals(DSGroup.content_admin_handle)) {
            return new DSHandle(propsBean.getContentAdmins(getDomain()));
        } else if (sysPrincipal.equals(DSGroup.account_admin_handle)) {
            return new DSHandle(propsBean.getAccountAdmins(getDomain()));
        } else if (sysPrincipal.equals(DSGroup.site_admin_handle)) {
            return new DSHandle(propsBean.getDomainAdmins(getDomain()));
        } else if (sysPrincipal.equals(DSGroup.all_users_handle)) {
            return new DSHandle(propsBean.getAllUsers(getDomain()));
        } else if (sysPrincipal.equals(DSGroup.registered_users_handle)) {
            return new DSHandle(propsBean.getRegisteredUsers(getDomain()));
        } else {
            return sysPrincipal;
        }
    }


    /**
     * Same lazy pattern as the principal handle. changeLogin resets the field to null, so the
     * first call after a login change asks the backend for the new login's domain.
     */
    public String getDomain() throws DSException {
        try {
            if (this.domain == null) {
                this.domain = this.bsession.getDomain();
            }
            return this.domain;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * The credential is fetched from the backend on every call; unlike the handle and the domain,
     * it is not cached here.
     */
    public DSCredential getCredential() throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            return this.bsession.getCredential();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * On success the session takes over the new login in place. The principal handle comes from
     * the returned bean, all other cached login data is replaced by setSessionInfo, and the domain
     * is cleared for a lazy refetch. Locale and space keep their current values.
     */
    public void changeLogin(String domain, String username, String password)
       throws DSException, DSAuthenticationException,
       DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        try {
            SessionInfoBean sessionInfo =
                this.bsession.changeLogin(domain, username, password);
            // The handle and the cached fields are only touched after the remote call returned a
            // bean. A failed change therefore leaves the previous login's cached state intact.
            this.loginPrincipalHandle = sessionInfo.getLoginPrincipalHandle();
            setSessionInfo(sessionInfo);
            // The domain is cleared rather than read from the bean, so the next getDomain call
            // asks the backend for the domain of the new login.
            this.domain = null;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Looks up the credential of any principal by handle. There is no null check here; the handle
     * goes to the backend as given.
     */
    public DSCredential getCredential(DSHandle handle)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            return this.bsession.getCredential(handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Cached session locale. Both constructors and setLocale write it. getLocale returns it, and
     * getAccessOpsFromClass falls back to Locale.getDefault() when it is null.
     */
    private Locale theLocale = null;
    /**
     * Returns the cached value with no closed check and no remote call, so it still answers after
     * close.
     */
    public Locale getLocale() throws DSException {
        return this.theLocale;
    }

    /**
     * The local cache is written before the remote call. A network failure therefore leaves the
     * new locale cached here while the exception propagates. The method returns whatever Locale
     * the backend's setLocale returns.
     */
    public Locale setLocale(Locale locale) throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        if (locale == null) {
            // Null is rejected, so once a caller has set a locale through this method, theLocale
            // stays non-null.
            throw new IllegalArgumentException();
        }

        this.theLocale = locale;
        try {
            return this.bsession.setLocale(locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Fixed list of names offered to callers of getServerProperty. getServerProperty also answers
     * enableArchiving, companyBrand, threePermissionMode and checkACLOnAbstract, which are not in
     * this list.
     */
    public String[] getServerPropertyNames() throws DSException {
        return new String[] {
            "accountAuthority",
            "groupAuthority",
            "buildNumberLinux",
            "buildNumberSolaris",
            "buildNumberWin32",
            "ds22Cookies",
            "trashExpiration",
            "enableUndelete",
            "dsFileOwnerGroup",
            "dsFileOwnerUser",
            "mimeTypes",
            "patchesInstalled",
            "adminEmail",
            "siteAccess",
            "siteName",
            "enableSubscriptions",
            "propsThreshold",
            "edition",
            "version",
            "defaultLocale",
            "SMTP_HOST",
            "SMTP_PORT"};
    }


    /**
     * Reads from the server's config beans, not through bsession, so no open session is needed. A
     * null name returns null; any name not matched below throws NO_SUCH_PROPNAME.
     */
    public Object getServerProperty(String name)
        throws DSException, DSAdminPrivilegeException {
        if (name == null) {
            return null;
        }
        // mimeTypes is the only name served from the MIME config bean. Each call wraps every
        // MimeType into a new DSMimeType, giving a fresh array of the same length and order.
        if (name.equals("mimeTypes")) {
            MimeTypesBean propsBean =
                this.server.getMimeTypesConfig();
            MimeType[] mts = propsBean.getMimeTypes();
            DSMimeType[] dsmts = new DSMimeType[mts.length];
            for (int i=0; i<mts.length; i++) {
                dsmts[i] = new DSMimeType(mts[i]);
            }
            return dsmts;

        } else {
            // All other names come from the common config bean. Boolean and int values are boxed,
            // so the caller always receives an Object and has to cast it by the name it asked for.
            DSCommonPropsBean propsBean =
                this.server.getCommonConfig();

            if (name.equals("groupAuthority")) {
                return propsBean.getGroupAuthority();

            } else if (name.equals("accountAuthority")) {
                return propsBean.getAccountAuthority();

            } else if (name.equals("buildNumberLinux")) {
                return propsBean.getBuildNumberLinux();

            } else if (name.equals("buildNumberSolaris")) {
                return propsBean.getBuildNumberSolaris();

            } else if (name.equals("buildNumberWin32")) {
                return propsBean.getBuildNumberWin32();

            } else if (name.equals("ds22Cookies")) {
                return new Boolean(propsBean.getDs22Cookies());

            } else if (name.equals("trashExpiration")) {
                return new Integer(propsBean.getTrashExpiration());

            } else if (name.equals("enableUndelete")) {
                return new Boolean(propsBean.getEnableUndelete());

            } else if (name.equals("dsFileOwnerGroup")) {
                return propsBean.getDSFileOwnerGroup();

            } else if (name.equals("dsFileOwnerUser")) {
                return propsBean.getDSFileOwnerUser();

            } else if (name.equals("patchesInstalled")) {
                return propsBean.getPatchesInstalled();

            } else if (name.equals("adminEmail")) {
                return propsBean.getAdminEmail();

            } else if (name.equals("siteAccess")) {
                return propsBean.getSiteAccess();

            } else if (name.equals("siteName")) {
                return propsBean.getSiteName();

            } else if (name.equals("enableSubscriptions")) {
                return new Boolean(propsBean.getEnableSubscriptions());

            } else if (name.equals("enableArchiving")) {
                return new Boolean(propsBean.getEnableArchiving());

            } else if (name.equals("propsThreshold")) {
                return new Integer(propsBean.getPropsThreshold());

            } else if (name.equals("edition")) {
                return propsBean.getEdition();

            } else if (name.equals("version")) {
                return propsBean.getVersion();

            } else if (name.equals("defaultLocale")) {
                return propsBean.getDefaultLocale();

            } else if (name.equals("companyBrand")) {
                return propsBean.getCompanyBrand();

            } else if (name.equals("threePermissionMode")) {
                return new Boolean(propsBean.getThreePermissionMode());

            } else if (name.equals("checkACLOnAbstract")) {
                return new Boolean(propsBean.getCheckACLOnAbstract());

            } else if (name.equals("SMTP_HOST")) {
                return propsBean.getSMTP_HOST();

            } else if( name.equals("SMTP_PORT")) {
                return propsBean.getSMTP_PORT();

            } else {
                throw new DSException
                    (DSException.NO_SUCH_PROPNAME,
                     "Unrecognized property name");
            }
        }
    }


    /**
     * Writes need an open session and a passed admin check on the backend, using the login
     * principal's handle. The change is applied to the common config bean, which is then saved as
     * a whole through the server.
     */
    public void setServerProperty(String name, Object value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        // The admin check is remote, while the write itself goes through the local server object.
        // The mask passed here differs from the one getAdminSession uses.
        try {
            if (!this.bsession.isAdmin(this.getLoginPrincipalHandle(),
                                       1)) {
                throw new DSAdminPrivilegeException
                    (6, "Not a siteAdmin.");
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }

        // mimeTypes is readable through getServerProperty, but writing it always fails with
        // NOT_IMPLEMENTED before the config bean is even fetched.
        if (name.equals("mimeTypes")) {
            throw new DSException(DSException.NOT_IMPLEMENTED, "not implemented");
        } else {
            DSCommonPropsBean propsBean =
                this.server.getCommonConfig();

            // Each value is cast to the type its setter takes, so a value of the wrong type fails
            // with ClassCastException before the setter runs. groupAuthority and the names that
            // only getServerProperty knows fall through to the unrecognized-name error.
            if (name.equals("accountAuthority")) {
                propsBean.setAccountAuthority((String)value);
            } else if(name.equals("buildNumberLinux")) {
                propsBean.setBuildNumberLinux((String)value);
            } else if(name.equals("buildNumberSolaris")) {
                propsBean.setBuildNumberSolaris((String)value);
            } else if(name.equals("buildNumberWin32")) {
                propsBean.setBuildNumberWin32((String)value);
            } else if (name.equals("ds22Cookies")) {
                propsBean.setDs22Cookies((Boolean) value);
            } else if (name.equals("trashExpiration")) {
                // trashExpiration is the only setter that also receives this session's domain,
                // which getDomain fetches lazily if it is not cached yet.
                propsBean.setTrashExpiration(((Integer) value).intValue(), this.getDomain());
            } else if (name.equals("enableUndelete")) {
                propsBean.setEnableUndelete(((Boolean) value).booleanValue());
            } else if(name.equals("dsFileOwnerGroup")) {
                propsBean.setDSFileOwnerGroup((String)value);
            } else if(name.equals("dsFileOwnerUser")) {
                propsBean.setDSFileOwnerUser((String)value);
            } else if(name.equals("patchesInstalled")) {
                propsBean.setPatchesInstalled((String)value);
            } else if(name.equals("adminEmail")) {
                propsBean.setAdminEmail((String)value);
            } else if(name.equals("siteAccess")) {
                propsBean.setSiteAccess((String)value);
            } else if(name.equals("siteName")) {
                propsBean.setSiteName((String)value);
            } else if(name.equals("enableSubscriptions")) {
                propsBean.setEnableSubscriptions(((Boolean)value).booleanValue());
            } else if(name.equals("propsThreshold")) {
                propsBean.setPropsThreshold((Integer)value);
            } else if(name.equals("edition")) {
                propsBean.setEdition((String)value);
            } else if(name.equals("version")) {
                propsBean.setVersion((String)value);
            } else if(name.equals("defaultLocale")) {
                propsBean.setDefaultLocale((String)value);
            } else if(name.equals("SMTP_HOST")) {
                propsBean.setSMTP_HOST((String)value);
            } else if(name.equals("SMTP_PORT")) {
                propsBean.setSMTP_PORT((String)value);
            } else {
                throw new DSException
                    (DSException.NO_SUCH_PROPNAME,
                     "Unrecognized property name");
            }
            // Reached only after a recognized name was applied. An unknown name or a failed cast
            // throws first, so saveCommonConfig is not called in those cases.
            this.server.saveCommonConfig(propsBean);
        }
    }


    /**
     * Feature checks are answered by the backend on each call; nothing is cached on the client.
     */
    public boolean isEnabled(long feature)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            return this.bsession.isEnabled(feature);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Returns the backend's numeric limit for the feature code, with the same closed check and
     * error mapping as isEnabled.
     */
    public int getEnabledLimit(long feature)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        try {
            return this.bsession.getEnabledLimit(feature);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * The mode comes from the backend on each call, so a change made by another session shows up
     * on the next read.
     */
    public int getSystemMode()
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            return this.bsession.getSystemMode();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Read-only is defined here as mode value 2. The check costs one remote call through
     * getSystemMode, which also supplies the closed check.
     */
    public boolean isReadOnly()
        throws DSException {
        return this.getSystemMode() == 2;
    }


    /**
     * There is no client-side admin check here. The new mode goes to the backend as given, and any
     * privilege failure comes back from there.
     */
    public void setSystemMode(int newMode)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        try {
            this.bsession.setSystemMode(newMode);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Answered from the server's class cache without a remote session call. A null name gives
     * false, whereas getDSClass throws for null.
     */
    public boolean containsDSClass(String classname)
        throws DSException {
        if (classname == null) {
            return false;
        }
        return this.server.containsDSClass(classname);
    }


    /**
     * Null is rejected locally; all other names are looked up in the server's class cache.
     */
    public DSClass getDSClass(String classname)
        throws DSException {
        if (classname == null) {
            throw new IllegalArgumentException();
        }
        return this.server.getDSClass(classname);
    }


    /**
     * Returns every class the server knows, unfiltered. The overloads further down filter by
     * space, permission and user level.
     */
    public DSClass[] getDSClasses()
        throws DSException {
        return this.server.getDSClasses();
    }


    /**
     * Returns an empty local change list. modifySchema later casts it back to
     * DSSchemaChangeListImpl, so a list from any other implementation fails there with
     * ClassCastException.
     */
    public DSSchemaChangeList makeSchemaChangeList()
        throws DSException {
        return new DSSchemaChangeListImpl();
    }


    public DSModifySchemaReport modifySchema(DSSchemaChangeList changes)
        throws DSException, DSAdminPrivilegeException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        try {
            // Only the raw changes extracted from the list travel to the backend; the list object
            // itself stays on the client.
            DSModifySchemaReport report =
                this.bsession.modifySchema
                (((DSSchemaChangeListImpl) changes).getChanges());
            // After the backend applies the changes, the server's class cache is reloaded, so
            // later getDSClass calls see the new schema. If the remote call throws, the reload is
            // skipped.
            this.server.updateDSClasses();
            return report;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Clones the supplied class into a new class called <tt>cloneName</tt>.
     * The new class is cloneable, keeps the original display sequence and
     * cannot hold records.
     *
     * @param clsToCopy         A DSClass instance representing the existing
     *                          class to copy.
     * @param cloneName         The name of the new class to create.
     * @param propsToModify     Existing properties to modify. Can be NULL.
     * @param propsToAdd        New properties to add. Can be NULL.
     * @param propsToRemove     Names of existing properties to remove. Can
     *                          be NULL.
     * @param sourceLinks       Link types for which objects of the class may
     *                          be the source; NULL keeps those of the
     *                          original class.
     * @param destLinks         Link types for which objects of the class may
     *                          be the destination; NULL keeps those of the
     *                          original class.
     * @param containerLinks    Link types for which the class is a container
     *                          destination; NULL keeps those of the original
     *                          class.
     */
    public DSClass cloneDSClass(DSClass clsToCopy,
                                String cloneName,
                                DSPropDesc[] propsToModify,
                                DSPropDesc[] propsToAdd,
                                String[] propsToRemove,
                                String[] sourceLinks,
                                String[] destLinks,
                                String[] containerLinks)
        throws DSException, DSAdminPrivilegeException,
               DSInvalidLicenseException {
        // Goes through the full overload with cloneable true, no display sequence of its own, no
        // removal and canBeRecord false. Callers needing another combination use the
        // twelve-argument form, which applies the same validation.
        return cloneDSClass(clsToCopy, cloneName, propsToModify, propsToAdd,
                            propsToRemove, sourceLinks, destLinks,
                            containerLinks, true, null, false, false);
    }


    /**
     * Clones the supplied class into a new class called <tt>cloneName</tt>.
     * Properties are first modified, then added, then removed. Only
     * non-system properties can be modified or removed, and added
     * properties may not be system properties or clash with existing ones.
     * Only STRING and MENU properties may be multi-valued.
     *
     * @param clsToCopy         A DSClass instance representing the existing
     *                          class to copy.
     * @param cloneName         The name of the new class to create.
     * @param propsToModify     Existing properties to modify. Can be NULL.
     * @param propsToAdd        New properties to add. Can be NULL.
     * @param propsToRemove     Names of existing properties to remove. Can
     *                          be NULL.
     * @param sourceLinks       Link types for which objects of the class may
     *                          be the source; NULL keeps those of the
     *                          original class.
     * @param destLinks         Link types for which objects of the class may
     *                          be the destination; NULL keeps those of the
     *                          original class.
     * @param containerLinks    Link types for which the class is a container
     *                          destination; NULL keeps those of the original
     *                          class.
     * @param cloneable         If true then the class being created will be
     *                          able to be cloned further.
     * @param displaySequence   The display sequence of the new class; NULL
     *                          keeps the one of the original class.
     * @param removeDisplaySequence
     *                          If set to true, the new class gets no display
     *                          sequence. If this is set to true and a
     *                          DSDisplaySequence array is provided, an
     *                          IllegalArgumentException will be thrown.
     * @param canBeRecord       Whether objects of the new class can be
     *                          records.
     * @exception DSException   Thrown if there was a processing error.
     * @exception DSAdminPrivilegeException
     *                          Thrown if the current session does not have
     *                          sufficient privileges to peform the action.
     * @exception DSInvalidLicenseException
     *                          Thrown if the server license does not allow
     *                          the action.
     */
    public DSClass cloneDSClass(DSClass clsToCopy,
                            String cloneName,
                            DSPropDesc[] propsToModify,
                            DSPropDesc[] propsToAdd,
                            String[] propsToRemove,
                            String[] sourceLinks,
                            String[] destLinks,
                            String[] containerLinks,
                            boolean cloneable,
                            DSDisplaySequence[] displaySequence,
                            boolean removeDisplaySequence,
                            boolean canBeRecord)
        throws DSException, DSAdminPrivilegeException,
               DSInvalidLicenseException {

        // Can't clone the User or Group classes.
        if (clsToCopy.getName().equals("User") ||
            clsToCopy.getName().equals("Group")) {
            // The refusal is by exact class name and comes before every other check, including the
            // display-sequence argument check.
            throw new DSException
                (DSException.CLONE_NOT_PERMITTED,
                 "Can't clone the User or Group classes");
        }

        // Supplying a sequence and asking for its removal at the same time is contradictory, so it
        // is rejected before any copying starts.
        if (displaySequence != null & removeDisplaySequence) {
            throw new IllegalArgumentException
                ("Cannot supply a valid displaySequence parameter AND set " +
                 "removeDisplaySequence to true");
        }

        // Translate the NULL arrays into empty arrays to make this process
        // a little more straight forward.
        if (propsToModify == null) {
            propsToModify = new DSPropDesc[0];
        }
        if (propsToAdd == null) {
            propsToAdd = new DSPropDesc[0];
        }
        if (propsToRemove == null) {
            propsToRemove = new String[0];
        }

        // Get the DbClass instance so that we can easily modify (copy) the
        // class characteristics.
        DbClass origClass = ((DSClassImpl) clsToCopy).getDbClass();

        // The source's DbClass must exist and be marked cloneable, otherwise the else branch
        // throws. All validation below happens before any copy is built, so a rejected clone
        // creates nothing.
        if ((origClass != null) && (origClass.cloneable)) {
            // Checks names, existence and system flags of the three lists against the original
            // class. It throws IllegalArgumentException on the first problem it finds.
            assurePropDescValidity(origClass,
                                   propsToModify,
                                   propsToAdd,
                                   propsToRemove);

            // Confirm that cloneName is a valid name.
            if (!isValidName(cloneName)) {
                throw new IllegalArgumentException
                    ("This class name is not a valid class name.  Use " +
                     "letters (A-Z or a-z) to start or inside the name and " +
                     "numbers 0-9 inside the name, and make the name 32 or " +
                     "fewer characters long: " + cloneName);
            }

            // Reject multi-valued props of types that can't be multi-valued
            if (propsToModify != null) {
                for (int i=0; i < propsToModify.length; i++) {
                    // Runs after assurePropDescValidity, so name and existence errors are reported
                    // before multi-value type errors.
                    reportBadMultiValuedProps(propsToModify[i]);
                }
            }
            if (propsToAdd != null) {
                for (int i=0; i < propsToAdd.length; i++) {
                    reportBadMultiValuedProps(propsToAdd[i]);
                }
            }

            // Create the array of source/destination/container types
            // if not supplied
            if (sourceLinks == null) {
                // Null inherits the original class's link types. Any non-null array, even an empty
                // one, replaces them.
                sourceLinks = origClass.sourceLinkTypes;
            }
            if (destLinks == null) {
                destLinks =  origClass.destinationLinkTypes;
            }
            if (containerLinks == null) {
                containerLinks =  origClass.containerLinkTypes;
            }

            // Create the propdesc list for the new class
            DSPropDesc[] newPropDescs =  createPropsList(cloneName,
                                                     clsToCopy.getPropDescsClassOnly(),
                                                     propsToModify,
                                                     propsToAdd,
                                                     propsToRemove);

            // Now, determine what to put into the original class name
            // field so that if this class gets cloned multiple times
            // the first class in the chain is kept
            String originalClassName = clsToCopy.getName();
            // Example: cloning A (whose original is A) gives B with original A. Cloning B gives C
            // whose original is still A, because B's original differs from B's own name.
            if (!clsToCopy.getOriginalClassName().equals(
                                                clsToCopy.getName())) {
                originalClassName = clsToCopy.getOriginalClassName();
            }

            // Determine the correct displaySequence setting
            // First, assume that we are keeping the same one
            DSDisplaySequence[] finalDisplaySequence = displaySequence;
            // Three cases: removal gives null; a supplied sequence is used as is; otherwise the
            // original class's sequence is inherited. The case where both a sequence and removal
            // are given was rejected earlier.
            if (removeDisplaySequence) {
                finalDisplaySequence = null;
            } else if (displaySequence == null) {
                finalDisplaySequence = origClass.displaySequence;
            }

            // Arguments in order: new name, root class of the clone chain, immediate source class
            // name, two fixed flags (true, false), the caller's cloneable choice, the new
            // descriptors, the three link-type arrays, the display sequence and the record flag.
            DbClass newClass = new DbClass(cloneName,
                                           originalClassName,
                                           clsToCopy.getName(),
                                           true,
                                           false,
                                           cloneable,
                                           newPropDescs,
                                           sourceLinks,
                                           destLinks,
                                           containerLinks,
                                           finalDisplaySequence,
                                           canBeRecord);
            // The new class is only wrapped for the caller here. Nothing in this method sends it
            // to bsession.
            return new DSClassImpl(this.server, newClass);
        } else {
            throw new IllegalArgumentException
                ("Either I don't have the class that you're cloning, or the " +
                 "class you're cloning is not cloneable");
        }
    }

    /**
     * Checks whether a property descriptor is multi-valued although its
     * type is neither STRING nor MENU, and reports it to the caller.
     * @param prop          the DSPropDesc to check
     */
    private void reportBadMultiValuedProps(DSPropDesc prop)
        throws DSException {
        // Only STRING and MENU may be multi-valued. Any other type with isMultiValued set fails
        // with WRONG_MULTIVALUED_PROP_TYPE, and the property name is the message.
        if ((prop.getType() == DSPropTypes.STRING) ||
            (prop.getType() == DSPropTypes.MENU)) {

        } else {
            if (prop.isMultiValued()) {
                throw new DSException(DSException.WRONG_MULTIVALUED_PROP_TYPE,
                                      prop.getName());
            }
        }
    }


    /**
     * Reloads the class definitions of the server.
     */
    public void refreshDSClasses()
        throws DSException, DSAdminPrivilegeException {
        // Reloads the server's class cache only. It makes no bsession call and has no closed
        // check.
        this.server.updateDSClasses();
    }


    /**
     * Regenerates the full-text search index of DocuShare.
     *
     * @exception DSException           Thrown if there was a processing error.
     * @exception DSAdminPrivilegeException
     *                          Thrown if the current session does not have
     *                          sufficient privileges to peform the action.
     */
    public void rebuildSearchIndex()
        throws DSException, DSAdminPrivilegeException {
        // Only the request travels to the backend; progress is polled separately through
        // rebuildSearchIndexStatus.
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            this.bsession.rebuildSearchIndex();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Return the status of the rebuild search index process.
     *
     * @return      Returns a DSReindexAllStatus object describing the
     *              progress of the rebuild.
     *
     * @exception DSException           Thrown if there was a processing error.
     * @exception DSAdminPrivilegeException
     *                          Thrown if the current session does not have
     *                          sufficient privileges to peform the action.
     */
    public DSReindexAllStatus rebuildSearchIndexStatus()
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Each call is a fresh remote query. It needs an open session like the rebuild request
            // itself.
            return this.bsession.rebuildSearchIndexStatus();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * This method has three purposes:
     * <OL>
     *  <LI>It will make sure that all properties from <tt>modify</tt>
     *      exist in <tt>dbclass</tt> (otherwise throw an exception) and
     *      that they are not system properties, and that their names are
     *      valid.</LI>
     *  <LI>It will make sure that all properties in <tt>add</tt> are not
     *      system properties and do not exist among the remaining
     *      properties of <tt>dbclass</tt>. It will also make sure that the
     *      name is valid.</LI>
     *  <LI>It will make sure all properties in <tt>remove</tt> exist in the
     *      remaining properties of <tt>dbclass</tt> and are not system
     *      properties.</LI>
     * </OL>
     */
    private void assurePropDescValidity(DbClass dbclass,
                                        DSPropDesc[] modify,
                                        DSPropDesc[] add,
                                        String[] remove)
        throws IllegalArgumentException {
        // First, create a Map for faster look-up.
        Map origClassMap = new HashMap();
        DSPropDesc propDesc;
        // The map starts with every original property keyed by short name and shrinks as modified
        // names are taken out of it. The add and remove checks therefore run against the
        // properties left after modification.
        for (int i=0; i < dbclass.propDescs.length; i++) {
            propDesc = dbclass.propDescs[i];
            origClassMap.put(propDesc.getName(), propDesc);
        }

        // First, work on elements that need to be modified.
        String name;
        DSPropDesc oldModifiedPropDesc;
        DSPropDesc[] oldModifiedPropDescs = new DSPropDesc[modify.length];

        for (int i=0; i < modify.length; i++) {
            // The name check happens before the lookup, so an invalid name is reported as invalid
            // even if it also doesn't exist.
            name = modify[i].getName();

            // Check for valid name
            if (! isValidName(name)) {
                throw new IllegalArgumentException
                    ("This property name is not valid: " + name);
            }

            // First, make sure this is acceptable for wholesale modifications.
            // (ie, it was part of the original class before)
            oldModifiedPropDesc = (DSPropDesc) origClassMap.remove(name);
            // Removing from the map both fetches the old descriptor and marks the name as used by
            // a modification. Listing the same name twice in modify fails on the second
            // occurrence, because the map no longer holds it.
            if (oldModifiedPropDesc == null ||
                oldModifiedPropDesc.isSystem()) {
                throw new IllegalArgumentException
                    ("Either this property that is to be modified wasn't " +
                     "present in the original class, or it's a system " +
                     "property, and can't be removed: " + name);
            }

            oldModifiedPropDescs[i] = oldModifiedPropDesc;
        }

        // Next, work on elements that need to be added.
        for (int i=0; i < add.length; i++) {
            // Added descriptors are checked on their own names, with the same character rule as
            // modified ones.
            name = add[i].getName();

            // Check for valid name
            if (! isValidName(name)) {
                throw new IllegalArgumentException
                    ("This property to be added has an invalid name: "+name);
            }

            // Make sure it doesn't exist as a system property that we
            // are adding, or that there isn't already a property with
            // this name
            if (! add[i].isSystem() &&
                !origClassMap.containsKey(name)) {
            } else {
                // Example: with original properties title and size, modifying size and also adding
                // size passes, because the modify loop removed size from the map. Adding title
                // fails, because title is still in it.
                throw new IllegalArgumentException
                    ("Either this property that you are adding is getting " +
                     "added as a system property, which you cannot do, or " +
                     "there already is a property by this name: " + name);
            }
        }

        // Finally, work on ellements that need to be removed.
        DSPropDesc oldRemovePropDesc;

        for (int i=0; i < remove.length; i++) {
            // Look the property up by its name, or by its short name if the
            // caller prefixed it with the class name.
            oldRemovePropDesc = (DSPropDesc) origClassMap.get(remove[i]);
            // Example: 'Doc.keywords' is not a key, so the part after the first dot, 'keywords',
            // is looked up. A property that was also modified cannot be removed, since the modify
            // loop already took it out of the map.
            if (oldRemovePropDesc == null && remove[i].indexOf(".") != -1) {
                oldRemovePropDesc =
                    (DSPropDesc) origClassMap.get
                        (remove[i].substring(remove[i].indexOf(".") + 1));
            }

            if (oldRemovePropDesc == null || oldRemovePropDesc.isSystem()) {
                // The message names the found descriptor when there was one, meaning it is a
                // system property. Otherwise it names the string as given.
                throw new IllegalArgumentException
                    ("Either this property which you are trying to remove " +
                     "does not exist in the class, or it is a system " +
                     "property and cannot be removed: " +
                     (oldRemovePropDesc != null
                          ? oldRemovePropDesc.getName() : remove[i]));
            }
        }

    }

    /**
     * Builds the property descriptors of the new class from a copy of the
     * original ones by applying the modifications, additions and removals
     * in that order.
     */
    private DSPropDesc[]
        createPropsList(String cloneName,
                        DSPropDesc[] origPropDescs,
                        DSPropDesc[] modify,
                        DSPropDesc[] add,
                        String[] remove)
        throws DSException {
        // Get a deep-clone of the original class.
        origPropDescs = deepClonePropDescs(cloneName, origPropDescs);

        List origPropNameList = new ArrayList();

        for (int i=0; i<origPropDescs.length; i++) {
            origPropNameList.add(origPropDescs[i].getName());
        }

        // Copy the original property descriptors into a List and now we can
        // be index-safe.
        List newPropList = new ArrayList(Arrays.asList(origPropDescs));
        // The descriptor list and the name list must stay index-aligned. Every insertion and
        // removal below is applied to both lists. Modifications only swap a descriptor of the same
        // name at the same index, so they touch only the descriptor list.
        List newPropNameList = new ArrayList(origPropNameList);

        // The name list is kept parallel to the descriptor list so that
        // indexes found by name apply to both.
        int index;

        // Perform modifications
        for (int i = 0; i < modify.length; i++) {
            // The index is found by name, and the replacement goes back into the same slot, so
            // property order is preserved. Example: names [a, b, c] with b modified keep the order
            // a, b', c.
            index = newPropNameList.indexOf(modify[i].getName());

            // Delete old and add the new
            newPropList.remove(index);
            newPropList.add(index, modify[i]);
        }

        // Perform adds
        for (int i = 0; i < add.length; i++) {
            // Added properties go after all originals, in the order given.
            newPropNameList.add(add[i].getName());
            newPropList.add(add[i]);
        }

        // Perform removes
        for (int i = 0; i < remove.length; i++) {
            // The name may be prefixed with the class name
            // (ie, <CLASSNAME>.PROPNAME); if the full name isn't found,
            // look up the part after the dot.
            index = newPropNameList.indexOf(remove[i]);
            // Example: 'Doc.size' is not in the name list, so 'size', the part after the first
            // dot, is tried. A name found in neither form is skipped by this method without an
            // error.
            if (index == -1 && remove[i].indexOf(".") != -1) {
                String shortPropName = remove[i].substring(
                    remove[i].indexOf(".")+1);
                index = newPropNameList.indexOf(shortPropName);
            }

            // Removing at the same index from both lists keeps them aligned for the next lookup.
            if (index != -1) {
                newPropNameList.remove(index);
                newPropList.remove(index);
            }
        }

        // Return the new list as an array... copy.
        return (DSPropDesc[]) newPropList.toArray(new DSPropDesc[0]);
    }

    /**
     * Create a deep copy of the property descriptors for the class
     * <tt>newClass</tt>.
     */
    private DSPropDesc[] deepClonePropDescs(String newClass,
                                            DSPropDesc[] props)
        throws DSException {

        ArrayList newPropDescs = new ArrayList();

        for (int i = 0; i< props.length; i++) {
            DSPropDesc newProp = null;
            // Each supported type is rebuilt with its type-specific constructor, so the copy is
            // owned by newClass. The flags are copied one by one from the source descriptor.
            switch (props[i].getType()) {
            case DSPropTypes.INTEGER:
                // Integer copies keep min, max and the default value. The default is cast to
                // Integer, so a default of any other type fails with ClassCastException.
                newProp = new DSIntegerPropDesc
                    (props[i].getName(),
                     newClass,
                     (props[i].isSystem()),
                     props[i].isReadOnly(),
                     props[i].isRequired(),
                     props[i].isSearchable(),
                     props[i].isBasicIdentifier(),
                     props[i].isVisible(),
                     props[i].isExternal(),
                     props[i].isExternalReadonly(),
                     ((DSIntegerPropDesc)props[i]).getMinValue(),
                     ((DSIntegerPropDesc)props[i]).getMaxValue(),
                     (Integer) props[i].getDefaultValue(),
                     props[i].isCopyOnChangeClass(),
                     props[i].useDefinedOrder());
                break;


            case DSPropTypes.FLOAT:
                // As in the integer, boolean and date cases, this constructor takes no
                // multi-valued flag. Only the string-family and menu cases pass isMultiValued,
                // which matches the rule that only STRING and MENU may be multi-valued.
                newProp = new DSFloatPropDesc(
                     props[i].getName(),
                     newClass,
                     (props[i].isSystem()),
                     props[i].isReadOnly(),
                     props[i].isRequired(),
                     props[i].isSearchable(),
                     props[i].isBasicIdentifier(),
                     props[i].isVisible(),
                     props[i].isExternal(),
                     props[i].isExternalReadonly(),
                     ((DSFloatPropDesc)props[i]).getMinValue(),
                     ((DSFloatPropDesc)props[i]).getMaxValue(),
                     (Float) props[i].getDefaultValue(),
                     props[i].isCopyOnChangeClass(),
                     props[i].useDefinedOrder());
                break;


            case DSPropTypes.BOOLEAN:
                // Boolean copies carry no range; only the flags and the Boolean-cast default carry
                // over.
                newProp = new DSBooleanPropDesc(
                     props[i].getName(),
                     newClass,
                     (props[i].isSystem()),
                     props[i].isReadOnly(),
                     props[i].isRequired(),
                     props[i].isSearchable(),
                     props[i].isBasicIdentifier(),
                     props[i].isVisible(),
                     props[i].isExternal(),
                     props[i].isExternalReadonly(),
                     (Boolean) props[i].getDefaultValue(),
                     props[i].isCopyOnChangeClass(),
                     props[i].useDefinedOrder());
                break;


            case DSPropTypes.DATE:
                // Date copies likewise keep only the flags and the default, cast to Date.
                newProp = new DSDatePropDesc(
                     props[i].getName(),
                     newClass,
                     (props[i].isSystem()),
                     props[i].isReadOnly(),
                     props[i].isRequired(),
                     props[i].isSearchable(),
                     props[i].isBasicIdentifier(),
                     props[i].isVisible(),
                     props[i].isExternal(),
                     props[i].isExternalReadonly(),
                     (Date) props[i].getDefaultValue(),
                     props[i].isCopyOnChangeClass(),
                     props[i].useDefinedOrder());
                break;


            case DSPropTypes.STRING:
            case DSPropTypes.TEXT:
            case DSPropTypes.TITLE:
            case DSPropTypes.PASSWORD:
            case DSPropTypes.EMAIL:
            case DSPropTypes.URL:
            case DSPropTypes.LDAP:
                // Seven string-like types share DSStringPropDesc. The original type code goes
                // first, so a TEXT or EMAIL property keeps its type, and size() is carried across
                // from the source.
                newProp = new DSStringPropDesc(
                     props[i].getType(),
                     props[i].getName(),
                     newClass,
                     (props[i].isSystem()),
                     props[i].isReadOnly(),
                     props[i].isMultiValued(),
                     props[i].isRequired(),
                     props[i].isSearchable(),
                     props[i].isBasicIdentifier(),
                     props[i].isVisible(),
                     props[i].isExternal(),
                     props[i].isExternalReadonly(),
                     ((DSStringPropDesc)props[i]).size(),
                     props[i].getDefaultValue(),
                     props[i].isCopyOnChangeClass(),
                     props[i].useDefinedOrder());
                break;


            case DSPropTypes.MENU:
                // Menu copies take the source's menu items and its multi-valued flag. In this
                // constructor the items come before the flags, unlike in the other constructors.
                newProp = new DSMenuPropDesc(
                     props[i].getName(),
                     newClass,
                     ((DSMenuPropDesc) props[i]).getMenuItems(),
                     props[i].isSystem(),
                     props[i].isReadOnly(),
                     props[i].isMultiValued(),
                     props[i].isRequired(),
                     props[i].isSearchable(),
                     props[i].isBasicIdentifier(),
                     props[i].isVisible(),
                     props[i].isExternal(),
                     props[i].isExternalReadonly(),
                     props[i].getDefaultValue(),
                     props[i].isCopyOnChangeClass(),
                     props[i].useDefinedOrder());
                break;


            // A type not listed above cannot be copied, so the clone is refused. The returned
            // array keeps the same length and order as the input.
            default:
                /* Unsupported types cannot be cloned. */
                throw new IllegalArgumentException
                    ("Cannot clone a property of this type: " + props[i].getName());
            }
            newPropDescs.add(newProp);
        }
        return (DSPropDesc[]) newPropDescs.toArray(
                    new DSPropDesc[newPropDescs.size()]);
    }


    /**
     * Confirms that the name is a valid name. A name is valid if every
     * character is a Basic Latin letter, digit or connector punctuation
     * (such as '_').
     */
    private boolean isValidName(String name) {
        // An empty name returns true, because the loop body never runs. Each character must pass
        // both tests below.
        for (int i=0; i < name.length(); i++) {
            char c = name.charAt(i);

            // Example: 'my_Prop2' passes. 'é' fails the block test. '-' and a space are Basic
            // Latin but are neither letter, digit nor connector punctuation, so they fail the
            // second test.
            if (Character.UnicodeBlock.of(c) !=
                Character.UnicodeBlock.BASIC_LATIN) {
                return false;
            } else if (! (Character.isLetterOrDigit(c) ||
                Character.getType(c) == Character.CONNECTOR_PUNCTUATION)) {
                return false;
            }
        }

        return true;
    }


    public int getInstanceCount(String classname)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        try {
            // excludeDeleted is false here, so deleted objects are counted as well. The third flag
            // is fixed to false in both overloads.
            return this.bsession.getInstanceCount(classname, false, false);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getInstanceCount(String classname, boolean excludeDeleted)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        try {
            // Same backend call as the one-argument form, with the caller's excludeDeleted choice.
            return this.bsession.getInstanceCount(classname, excludeDeleted,
                                                  false);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator instances(String classname,
                                      DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (classname == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The backend call gets no space, a fixed permission value and two zero trailing
            // arguments. The raw result is wrapped in DSInstanceIteratorImpl together with this
            // session.
            return new DSInstanceIteratorImpl
                (this,
                 this.bsession.instances(classname, null, selectList,
                             4, 0, 0));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator instances(String classname,
                                      DSSelectSet selectList,
                                      int permissions)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (classname == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Same as the two-argument form, except that the caller chooses the permission value.
            return new DSInstanceIteratorImpl
                (this,
                 this.bsession.instances(classname, null,
                                         selectList,
                                         permissions, 0, 0));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator instances(String classname, DSSelectSet selectList,
                                      String propertyRestriction, Object value)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (classname == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The single restriction value travels as a one-element array, which is the shape the
            // backend signature takes for values.
            return new DSInstanceIteratorImpl
                (this,
                 this.bsession.instances(classname, null,
                                         selectList,
                                         4,
                                         propertyRestriction,
                                         new Object[] {value}, 0, 0));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSOwnedContentIterator ownedContent(
                                        DSSelectSet selectList)
        throws DSException {
        // Delegates with a null domain name, so the choice of domain is left to the backend.
        return (this.ownedContent(null, selectList));
    }


    public DSOwnedContentIterator ownedContent(
                                        String domainName,
                                        DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            return new DSOwnedContentIteratorImpl
                (this,
                 this.bsession.ownedContent(domainName, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void addDomainForArchiving401(String domainName)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The domain name goes to the backend without a local check.
            this.bsession.addDomainForArchiving401(domainName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSWorkflowManager getDSWorkflowManager()
        throws DSException, DSInvalidLicenseException {
        // The license check goes to the local server object. The token below is built from a fixed
        // literal string.
        if (!this.server.isLicensed(29L)) {
            throw new DSInvalidLicenseException
                (3509,
                 "This DocuShare server instance is not licensed for advance workflow functionality.");
        }
        DSWorkflowManagerToken token = DSWorkflowManagerToken.getInstance("123");
        return new DSWorkflowManagerImpl(this, token);
    }


    public DSWorkflowManager getDSWorkflowManager(String token)
        throws DSException {

        // This overload has no license check; the token string comes entirely from the caller.
        DSWorkflowManagerToken t =
            DSWorkflowManagerToken.getInstance(token);
        return new DSWorkflowManagerImpl(this, t);
    }


    public boolean containsLinkDesc(String linktype)
        throws DSException {
        // Answered from the server's cache. Null gives false, unlike getLinkDesc, which throws for
        // null.
        if (linktype == null) {
            return false;
        }
        return this.server.containsLinkDesc(linktype);
    }


    public DSLinkDesc getLinkDesc(String linktype)
        throws DSException {
        if (linktype == null) {
            throw new IllegalArgumentException();
        }
        return this.server.getLinkDesc(linktype);
    }


    public DSLinkDesc[] getLinkDescs()
        throws DSException {
        return this.server.getLinkDescs();
    }


    public DSLinkDesc createLinkDesc(String linktype,
                                     boolean readOnly,
                                     boolean multiSource,
                                     boolean multiDestination,
                                     String[] indexablePropNames,
                                     boolean autoDeleteDestinations,
                                     int autoInheritPermissions,
                                     boolean export,
                                     boolean setsModified,
                                     int sourcePermissions,
                                     int destinationPermissions)
        throws DSException, DSAdminPrivilegeException,
        DSInvalidLicenseException {
        // Delegates with includeInRecord false; the twelve-argument form does the work.
        return this.createLinkDesc(linktype,
                                   readOnly,
                                   multiSource,
                                   multiDestination,
                                   indexablePropNames,
                                   autoDeleteDestinations,
                                   autoInheritPermissions,
                                   export,
                                   setsModified,
                                   sourcePermissions,
                                   destinationPermissions,
                                   false);
    }


    public DSLinkDesc createLinkDesc(String linktype,
                                     boolean readOnly,
                                     boolean multiSource,
                                     boolean multiDestination,
                                     String[] indexablePropNames,
                                     boolean autoDeleteDestinations,
                                     int autoInheritPermissions,
                                     boolean export,
                                     boolean setsModified,
                                     int sourcePermissions,
                                     int destinationPermissions,
                                     boolean includeInRecord)
        throws DSException, DSAdminPrivilegeException,
        DSInvalidLicenseException {
        // Link type names follow the same character rule as class and property names.
        if (!isValidName(linktype)) {
            throw new IllegalArgumentException
                ("name characters may be A-Z, a-z, 0-9, or _");
        }

        // A null list becomes an empty array, so the descriptor is always built with a non-null
        // list of indexable properties.
        if (null == indexablePropNames)
            indexablePropNames = new String[0];
        // Caller values are mixed with fixed ones. The second, fourth, tenth and eleventh
        // arguments are fixed; the rest come from the caller in order.
        DbLinkDesc newdesc = new DbLinkDesc
                    (linktype,
                    false,
                    readOnly,
                    false,
                    multiSource,
                    multiDestination,
                    indexablePropNames,
                    autoDeleteDestinations,
                    autoInheritPermissions,
                    0,
                    false,
                    export,
                    setsModified,
                    sourcePermissions,
                    destinationPermissions,
                    includeInRecord);
        // As with cloned classes, the descriptor is only wrapped locally; this method makes no
        // bsession call.
        return new DSLinkDescImpl(this.server, newdesc);
    }



    public String[] getContainerLinkTypes() throws DSException
    {
        // Takes the union of every class's container-destination link types. The HashSet removes
        // duplicates, so the order of the returned array is unspecified.
        DSClass[] classes = this.server.getDSClasses();
        HashSet containerTypes = new HashSet();
        String[] linkNames;
        for(int i=0; i< classes.length; i++)
        {
            linkNames = classes[i].getContainerDestinationFor();
            if (linkNames != null) {
                        for(int j=0; j< linkNames.length; j++) {
                containerTypes.add(linkNames[j]);
                        }
            }
        }
        return (String[])containerTypes.toArray
            (new String[containerTypes.size()]);
    }


    public String[] getContainerSourceLinkTypes(String classname)
       throws DSException
    {
        ArrayList containerSource = new ArrayList();
        String[] linkNames;
        // Copies the class's container-source list in its own order. A class without one gives an
        // empty array.
        DSClass dsClass = this.server.getDSClass(classname);
        linkNames = dsClass.getContainerSourceFor();
        if (linkNames != null) {
            for(int j=0; j< linkNames.length; j++) {
                containerSource.add(linkNames[j]);
            }
        }

        return (String[])containerSource.toArray
            (new String[containerSource.size()]);
    }


    public String[] getContainerSourceLinkTypes(DSHandle[] handles)
        throws DSException {

        // Get all distinct class names of the handles
        HashSet classnames = new HashSet();
        // Distinct class names are collected first, so each class is fetched once even when many
        // handles share it.
        for ( int i=0; i<handles.length; i++ ) {
            classnames.add(handles[i].getClassName());
        }

        // Get the source container link for each classname
        ArrayList containerSource = new ArrayList();
        String[] linkNames;
        DSClass dsClass = null;
        // Link types are merged without duplicates in first-seen order. That order still depends
        // on the HashSet's iteration over the class names.
        for (Iterator classIter=classnames.iterator(); classIter.hasNext();) {
            dsClass = this.server.getDSClass((String)classIter.next());
            linkNames = dsClass.getContainerSourceFor();
            if (linkNames != null) {
                for(int j=0; j< linkNames.length; j++) {
                    if (!containerSource.contains(linkNames[j])) {
                        containerSource.add(linkNames[j]);
                    }
                }
            }
        }

        return (String[])containerSource.toArray
            (new String[containerSource.size()]);

    }


    public String[] getContainerDestinationLinkTypes(String classname)
       throws DSException
    {
        ArrayList containerDests = new ArrayList();
        String[] linkNames;

        // Same as the source variant, but reading the class's container-destination list.
        DSClass dsClass = this.server.getDSClass(classname);
        linkNames = dsClass.getContainerDestinationFor();
        if (linkNames != null) {
            for(int j=0; j< linkNames.length; j++) {
                containerDests.add(linkNames[j]);
            }
        }

        return (String[])containerDests.toArray
            (new String[containerDests.size()]);
    }


    public String[] getContainerDestinationLinkTypes(DSHandle[] handles)
        throws DSException {

        // Get all distinct class names of the handles
        HashSet classnames = new HashSet();
        // Distinct class names first, as in the source variant, then the destination link types
        // are merged without duplicates.
        for ( int i=0; i<handles.length; i++ ) {
            classnames.add(handles[i].getClassName());
        }

        // Get the destination container link for each classname
        ArrayList containerDests = new ArrayList();
        String[] linkNames;
        DSClass dsClass = null;
        for (Iterator classIter=classnames.iterator(); classIter.hasNext();) {
            dsClass = this.server.getDSClass((String)classIter.next());
            linkNames = dsClass.getContainerDestinationFor();
            if (linkNames != null) {
                for(int j=0; j< linkNames.length; j++) {
                    if (!containerDests.contains(linkNames[j])) {
                        containerDests.add(linkNames[j]);
                    }
                }
            }
        }

        return (String[])containerDests.toArray
            (new String[containerDests.size()]);
    }


    public String[] getLegalSourceClasses(String linktype)
        throws DSException {
        // Scans every class and keeps those whose source link types include linktype. A null
        // linktype matches nothing and yields an empty array.
        DSClass[] classes = getDSClasses();
        ArrayList legalSources = new ArrayList();

        String[] stypes;
        String classname;
        for (int i=0; i < classes.length; i++) {
            stypes = classes[i].getSourceLinkTypes();
            if (stypes != null) {
                classname = classes[i].getName();
                for (int c=0; c < stypes.length; c++) {
                    if (stypes[c].equals(linktype)) {
                        legalSources.add(classname);
                        // The break adds each class at most once, even if its array lists the same
                        // type twice.
                        break;
                    }
                }
            }
        }

        return (String[])legalSources.toArray
            (new String[legalSources.size()]);
    }


    public String[] getLegalDestinationClasses(String linktype)
        throws DSException {
        // Mirror of getLegalSourceClasses over destination link types, with the same break and the
        // same empty result for no match.
        DSClass[] classes = getDSClasses();
        ArrayList legalDests = new ArrayList();

        String[] dtypes;
        String classname;
        for (int i=0; i < classes.length; i++) {
            dtypes = classes[i].getDestinationLinkTypes();
            if (dtypes != null) {
                classname = classes[i].getName();
                for (int c=0; c < dtypes.length; c++) {
                    if (dtypes[c].equals(linktype)) {
                        legalDests.add(classname);
                        break;
                    }
                }
            }
        }

        return (String[])legalDests.toArray
            (new String[legalDests.size()]);
    }

    /**
     * Returns the users that have private property values on the given
     * instance.
     */
    public DSHandle[] getPrivateInstancePropUsers(DSHandle instance)
        throws DSAuthorizationException, DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A null instance is rejected before the remote call, so the backend never receives it.
        if (instance == null) {
            throw new IllegalArgumentException();
        }
        try {
            return this.bsession.getPrivateInstancePropUsers(instance);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Drops the labels cached for one locale on the local class object, then reloads the server's
     * whole class cache as well.
     */
    private void invalidateLabels(String classname, Locale locale)
        throws DSException {
        DSClassImpl cls = (DSClassImpl) this.server.getDSClass(classname);

        // A class the cache does not know is skipped, but the reload below still runs.
        if (cls != null) {
            cls.invalidateClassLabels(locale);
        }
        this.server.updateDSClasses();
    }


    private void invalidateLinkLabels(Locale locale)
        throws DSException {
        // Link labels are invalidated per locale for all link types at once; this method takes no
        // link type.
        this.server.invalidateLinkLabels(locale);
    }


    /**
     * The backend write comes first, and the caches are invalidated only after it succeeds. A
     * failed write leaves the cached labels as they were.
     */
    public void setClassLabel(String classname, Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (classname == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.setClassLabel(classname, locale, value);
            invalidateLabels(classname, locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Same write-then-invalidate sequence as setClassLabel, for the plural form of the class
     * label.
     */
    public void setClassLabelPlural(String classname, Locale locale,
                                    String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (classname == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.setClassLabelPlural(classname, locale, value);
            invalidateLabels(classname, locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void setPropLabel(String propertyname, Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A property name without a class prefix is rejected with LONG_PROPERTY_NAME_REQUIRED before the argument
        // checks. The name is parsed before it is tested for null.
        if(DSPropDesc.getClassNameFromPropName(propertyname).equals("")) {
            throw new DSException(DSException.LONG_PROPERTY_NAME_REQUIRED,
                         "Bad property name is " + propertyname);
        }
        if (propertyname == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The backend receives the full class-qualified name. The class part of that name then
            // selects which class's label cache is dropped.
            this.bsession.setPropLabel(propertyname, locale, value);
            this.invalidateLabels
                (DSPropDesc.getClassNameFromPropName(propertyname), locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Example: 'Doc.flag' becomes 'Doc.flag.true' for the label key. The class passed to the extra
     * invalidation is parsed from the name without the suffix.
     */
    public void setTrueLabel(String propertyname, Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        this.setPropLabel(propertyname + ".true", locale, value);
        this.invalidateLabels
            (DSPropDesc.getClassNameFromPropName(propertyname), locale);
    }


    /**
     * Example: 'Doc.flag' becomes 'Doc.flag.false'. setPropLabel does the checks and the remote
     * write.
     */
    public void setFalseLabel(String propertyname, Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        this.setPropLabel(propertyname + ".false", locale, value);
        this.invalidateLabels
            (DSPropDesc.getClassNameFromPropName(propertyname), locale);
    }


    /**
     * Example: property 'Doc.color' with key 'red' gives 'Doc.color.red'. Any checks on the
     * resulting name are left to setPropLabel.
     */
    public void setMenuDescLabel(String propertyname, String menuDesKey,
                                 Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        this.setPropLabel(propertyname + "." + menuDesKey, locale, value);
        this.invalidateLabels
            (DSPropDesc.getClassNameFromPropName(propertyname), locale);
    }


    /**
     * Mirrors setPropLabel: closed check, class-prefix check, then null checks, remote write and
     * invalidation, but for help text.
     */
    public void setPropHelp(String propertyname, Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if(DSPropDesc.getClassNameFromPropName(propertyname).equals("")) {
            throw new DSException(DSException.LONG_PROPERTY_NAME_REQUIRED,
                         "Bad property name is " + propertyname);
        }
        if (propertyname == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.setPropHelp(propertyname, locale, value);
            this.invalidateLabels
                (DSPropDesc.getClassNameFromPropName(propertyname), locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public String getLinkTypeLabel(String linktype, Locale locale)
        throws DSException {
        if (linktype == null || locale == null) {
            throw new IllegalArgumentException();
        }
        // Answered by the server object; no bsession call and no closed check.
        return this.server.getLinkTypeLabel(linktype, locale);
    }


    public String getLinkLabel(String linktype, boolean source, Locale locale)
        throws DSException {
        if (linktype == null || locale == null) {
            throw new IllegalArgumentException();
        }
        // The source flag is passed through to the server unchanged.
        return this.server.getLinkLabel(linktype, source, locale);
    }


    public String getLinkHelp(String linktype, boolean source, Locale locale)
        throws DSException {
        if (linktype == null || locale == null) {
            throw new IllegalArgumentException();
        }
        // Same shape as getLinkLabel, returning help text instead.
        return this.server.getLinkHelp(linktype, source, locale);
    }


    /**
     * After the remote write, link labels of the whole locale are invalidated, because
     * invalidateLinkLabels takes only the locale.
     */
    public void setLinkTypeLabel(String linktype, Locale locale, String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (linktype == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.setLinkTypeLabel(linktype, locale, value);
            this.invalidateLinkLabels(locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Same write-then-invalidate pattern as setLinkTypeLabel, with the source flag passed through.
     */
    public void setLinkLabel(String linktype, boolean source, Locale locale,
                             String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (linktype == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.setLinkLabel(linktype, source, locale, value);
            this.invalidateLinkLabels(locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Help text follows the same sequence as link labels.
     */
    public void setLinkHelp(String linktype, boolean source, Locale locale,
                            String value)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (linktype == null || locale == null || value == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.setLinkHelp(linktype, source, locale, value);
            this.invalidateLinkLabels(locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public String[] getLabelLanguages()
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The list of label languages is read from the backend on each call.
            return this.bsession.getLabelLanguages();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public boolean isRootObject(DSObject object)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A null object answers false without a remote call.
        if (object == null) {
            return false;
        }
        try {
            return this.bsession.isRootObject(object.getHandle(), null);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getRootObjectCount()
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Passes a null space name; getRootObjectCount(String) makes the same call with a
            // space chosen by the caller.
            return this.bsession.getRootObjectCount(null);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator rootObjects(DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Lists roots with a null space name, the same call rootObjects(String, DSSelectSet)
            // makes with a caller-chosen space.
            return new DSObjectIteratorImpl
                (this, this.bsession.rootObjects(null, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void addRoot(DSObject object)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Null objects are rejected; there is no client-side admin check, so privilege failures
        // come from the backend.
        if (object == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.addRoot(object.getHandle());
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void removeRoot(DSObject object)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Mirror of addRoot, with the same null rejection and no local privilege check.
        if (object == null) {
            throw new IllegalArgumentException();
        }
        try {
            this.bsession.removeRoot(object.getHandle());
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getOrphanObjectCount() throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Counts over all classes and link types; the overload below narrows both.
            return this.bsession.getOrphanObjectCount();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getOrphanObjectCount(String classname, String[] linkTypes)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // classname and linkTypes go to the backend unchecked, including null.
            return this.bsession.getOrphanObjectCount(classname, linkTypes);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator getOrphanObjects(DSSelectSet selectSet)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Wraps the backend's orphan result in a DSObjectIteratorImpl bound to this session.
            return new DSObjectIteratorImpl
                (this, this.bsession.orphanObjects(selectSet));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator getOrphanObjects(String classname,
                                             String[] linkTypes,
                                             DSSelectSet selectSet)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Narrowed form of getOrphanObjects, with the same wrapping.
            return new DSObjectIteratorImpl
                (this, this.bsession.orphanObjects(classname, linkTypes,
                                                   selectSet));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public boolean containsObject(DSHandle handle)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A null handle answers false without a remote call.
        if (handle == null) {
            return false;
        }
        try {
            return this.bsession.containsObject(handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObject getObject(DSHandle handle)
        throws DSException, DSAuthorizationException {
        // The cast selects the DSSelectSet overload explicitly; another getObject overload takes a
        // DSCompoundSelectSet.
        return this.getObject(handle, (DSSelectSet) null);
    }


    public DSObject getObject(DSHandle handle, DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            DbResultItem dbobj = this.bsession.getObject(handle, selectList);
            // A null item from the backend means no object and is returned as null, not as an
            // exception. Otherwise the server turns the raw item into a DSObject bound to this
            // session.
            if (dbobj == null) {
                return null;
            } else {
                return this.server.createJavaObject(this, dbobj);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator getObjects(DSHandle[] objects,
                                       DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The handle array goes to the backend unchecked; the result is wrapped for iteration
            // through this session.
            return new DSObjectIteratorImpl
                (this, this.bsession.getObjects(objects, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSAclIterator getAclEntries(DSHandle[] objects) throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // ACL entries for all handles come back as one iterator bound to this session.
            return new DSAclIteratorImpl
                (this, this.bsession.getAclEntries(objects));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Builds a local proxy from the handle and an empty property map. There is no remote call and
     * no closed check, so the handle is not verified against the repository.
     */
    public DSObject makeEmptyObject(DSHandle handle) throws DSException {
        return this.server.createJavaObject
                (this, new DbResultItem(handle, new HashMap()));
    }


    public DSObject makeEmptyObject(DSHandle handle, Map map)
            throws DSException {
        // Same as the one-argument form, but the caller's map serves as the preloaded properties.
        return this.server.createJavaObject
                (this, new DbResultItem(handle, map));
    }


    public DSHandle createObject(DSProperties attributes,
                                 String linkType,
                                 DSObject parent,
                                 DSLoginPrincipal owner,
                                 DSAclEntry[] acl)
        throws DSException, DSAuthorizationException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (attributes == null) {
            throw new IllegalArgumentException();
        }

        try {
            // A null parent or owner is sent as a null handle, leaving the defaults to the
            // backend.
            DSHandle dshandle =
                parent != null ?
                    parent.getHandle() : null;
            DSHandle ownerhandle = (owner != null) ?
                owner.getHandle() :
                null;

            // The prototype is flattened into a DbProperties of class name plus property map for
            // transport.
            DSHandle newhandle = this.bsession.createObject
                (new DbProperties(attributes.getDSClassName(),
                                  attributes.toMap()),
                 linkType, dshandle, ownerhandle, acl);
            // A null handle from the backend becomes OBJECT_CREATE_PROBLEM, so a normal return
            // never yields null.
            if (newhandle == null) {
                throw new DSException(DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            }

            return newhandle;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle createGroup(DSProperties attributes,
                                DSLoginPrincipal owner)
        throws DSException, DSAuthorizationException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (attributes == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Same shape as createObject, but without parent, link type or ACL.
            DSHandle ownerhandle = (owner != null) ?
                owner.getHandle() :
                null;

            DSHandle newhandle = this.bsession.createGroup
                (new DbProperties(attributes.getDSClassName(),
                                  attributes.toMap()),
                 ownerhandle);
            // A null result is turned into an exception exactly as in createObject.
            if (newhandle == null) {
                throw new DSException(DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            }
            return newhandle;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle createUser(DSProperties attributes,
                               String domain,
                               String username,
                               String password)
     throws DSException, DSAuthenticationException, DSAuthorizationException,
                    DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        // Attributes, username and password are required; domain is not checked here.
        if (attributes == null || username == null || password == null) {
            throw new IllegalArgumentException();
        }
        // Blank means empty after trim. Example: username 'ann' with password '   ' fails here
        // with ILLEGAL_VALUE, before any encoding.
        if (username.trim().length() == 0 || password.trim().length() == 0)
            throw new DSException(DSException.ILLEGAL_VALUE,
                                  "Empty or spaces-only username or password");

        // encode the password
        try
         {
         encodeUtility encoder = new encodeUtility();
         // The encoded form, not the plain password, is what the backend receives. An encoding
         // failure becomes AUTH_CRYPTO_KEY_ERROR with the original exception as cause.
         password = encoder.encodeThis(password);

         } catch (DSException dse)
         {
             throw new DSException(DSException.AUTH_CRYPTO_KEY_ERROR, dse);
         }

        try {
            DSHandle newhandle = this.bsession.createUser
                (new DbProperties(attributes.getDSClassName(),
                                  attributes.toMap()),
                   domain,
                   username,
                   password);
            // As with the other create methods, a null handle from the backend becomes
            // OBJECT_CREATE_PROBLEM.
            if (newhandle == null) {
                throw new DSException(DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            }

            return newhandle;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle createDocument(DSProperties docAttributes,
                                   DSProperties verAttributes,
                                   DSProperties renAttributes,
                                   DSContentElement[] content,
                                   String contentType,
                                   String linkType,
                                   DSObject parent,
                                   DSLoginPrincipal owner,
                                   DSAclEntry[] acl)
        throws DSException, DSAuthorizationException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        if ((docAttributes == null)
            || (verAttributes == null)
            || (renAttributes == null)
            || (content == null)) {
            throw new IllegalArgumentException();
        }

        // No content is an error; one element needs nothing more. With two or more elements,
        // either renAttributes carries a non-empty rendition_type or contentType must be
        // non-empty.
        if (content.length == 0) {
            throw new IllegalArgumentException("empty content elements");
        } else if (content.length > 1) {
            // check to see if rendition_type is set in renAttributes
            String renType = (String) renAttributes.getPropValue
                ("rendition_type");
            // Example: two elements with rendition_type empty and contentType null fail here; the
            // same call with any non-empty contentType goes through.
            if ((renType == null) || (renType.length() == 0)) {
                // renType not set, need contentType
                if ((contentType == null) || (contentType.length() == 0)) {
                    // contentType also not set, exception
                    throw new IllegalArgumentException
                        ("rendition_type is not specified when multiple content elements");
                }
            }
        }
        try {
            DSHandle dshandle =
                parent != null ?
                    parent.getHandle() : null;
            DSHandle ownerhandle = (owner != null) ?
                owner.getHandle() :
                null;
            // Three DbProperties travel together, for the document, the version and the rendition,
            // each with its own class name.
            DSHandle newhandle = this.bsession.createDocument
                (new DbProperties(docAttributes.getDSClassName(),
                                  docAttributes.toMap()),
                 new DbProperties(verAttributes.getDSClassName(),
                                  verAttributes.toMap()),
                 new DbProperties(renAttributes.getDSClassName(),
                                  renAttributes.toMap()),
                 content, contentType, linkType, dshandle, ownerhandle, acl);
            if (newhandle == null) {
                throw new DSException
                    (DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            }
            return newhandle;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle recreateObject(DSHandle oldHandle,
                                   DSProperties properties,
                                   String linkType,
                                   DSHandle sourceHandle,
                                   DSHandle ownerHandle,
                                   DSAclEntry[] acl)
        throws DSException, DSAuthorizationException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (properties == null) {
            throw new IllegalArgumentException();
        }

        try {
            // Unlike createObject, the backend's result is returned as is, with no
            // null-to-exception conversion.
            return this.bsession.recreateObject
                (oldHandle,
                 new DbProperties(properties.getDSClassName(),
                                  properties.toMap()),
                 linkType, sourceHandle, ownerHandle, acl);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle recreateGroup(DSHandle oldHandle,
                                  DSProperties properties,
                                  DSHandle ownerHandle,
                                  DSAclEntry[] acl)
       throws DSException, DSAuthorizationException,
              DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                                       "Cannot use a closed DSSession");
        }

        if (properties == null) {
            throw new IllegalArgumentException();
        }

        try {
            // Same pass-through as recreateObject, with owner and ACL but no link or source.
            return this.bsession.recreateGroup
                (oldHandle,
                 new DbProperties(properties.getDSClassName(),
                                  properties.toMap()),
                 ownerHandle, acl);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle recreateUser(DSHandle oldHandle,
                                 DSProperties attributes)
        throws DSException, DSAuthenticationException, DSAuthorizationException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                                       "Cannot use a closed DSSession");
        }

        if ((attributes == null)) {
            throw new IllegalArgumentException();
        }

        try {
            // Unlike createUser, there is no password, no username check and no encoding here;
            // only the attributes travel.
            return this.bsession.recreateUser
                (oldHandle,
                 new DbProperties(attributes.getDSClassName(),
                                  attributes.toMap()));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle recreateDocument(DSHandle oldHandle,
                                     DSHandle verOldHandle,
                                     DSHandle renOldHandle,
                                     DSProperties docAttributes,
                                     DSProperties verAttributes,
                                     DSProperties renAttributes,
                                     DSContentElement[] content,
                                     String linkType,
                                     DSHandle sourceHandle,
                                     DSDocumentPrincipalsBundle prin)
        throws DSException, DSAuthorizationException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        if ((docAttributes == null)
            || (verAttributes == null)
            || (renAttributes == null)
            || (content == null)) {
            throw new IllegalArgumentException();
        }
        // Content must be non-empty, but unlike createDocument, several elements need no
        // rendition_type or content type.
        if (content.length == 0) {
            throw new IllegalArgumentException("empty content elements");
        }

        try {
            return this.bsession.recreateDocument
                (oldHandle,
                 verOldHandle, renOldHandle,
                 new DbProperties(docAttributes.getDSClassName(),
                                  docAttributes.toMap()),
                 new DbProperties(verAttributes.getDSClassName(),
                                  verAttributes.toMap()),
                 new DbProperties(renAttributes.getDSClassName(),
                                  renAttributes.toMap()),
                 content, linkType, sourceHandle, prin);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle recreateVersion(DSHandle docHandle,
                                    DSHandle oldHandle,
                                    DSHandle renOldHandle,
                                    DSProperties verAttributes,
                                    DSProperties renAttributes,
                                    DSContentElement[] content,
                                    String linkType,
                                    DSDocumentPrincipalsBundle prin)
       throws DSException, DSAuthorizationException,
              DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                                       "Cannot use a closed DSSession");
        }

        if ((verAttributes == null)
            || (renAttributes == null)) {
            throw new IllegalArgumentException();
        }
        if (content.length == 0) {
            throw new IllegalArgumentException("empty content elements");
        }


        // check if required property fields are set in attributes
        if ((!verAttributes.containsProperty("version_number")) ||
             (!renAttributes.containsProperty("rendition_type"))) {
            throw new DSException(DSException.OBJECT_CREATE_PROBLEM,
                    "Missing version number properties or rendition_type");
        }

        try {
            return this.bsession.recreateVersion
                (docHandle,
                 oldHandle, renOldHandle,
                 new DbProperties(verAttributes.getDSClassName(),
                                  verAttributes.toMap()),
                 new DbProperties(renAttributes.getDSClassName(),
                                  renAttributes.toMap()),
                 content, linkType, prin);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }



    public DSHandle recreateRendition(DSHandle verHandle,
                                      DSHandle oldHandle,
                                      DSProperties renAttributes,
                                      DSContentElement[] content,
                                      DSDocumentPrincipalsBundle prin)
       throws DSException, DSAuthorizationException,
              DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                                       "Cannot use a closed DSSession");
        }

        if (renAttributes == null) {
            throw new IllegalArgumentException();
        }
        if (content.length == 0) {
            throw new IllegalArgumentException("empty content elements");
        }
        // check if required property fields are set in attributes
        if (!renAttributes.containsProperty("rendition_type")) {
            throw new DSException(DSException.OBJECT_CREATE_PROBLEM,
                                             "Missing rendition_type");
        }

        try {
            return this.bsession.recreateRendition
                (verHandle,
                 oldHandle,
                 new DbProperties(renAttributes.getDSClassName(),
                                  renAttributes.toMap()),
                 content, prin);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle changeObjectClass(DSHandle oldHandle,
                                      DSProperties newProperties)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if ((oldHandle == null) || (newProperties == null)) {
            throw new IllegalArgumentException
                ("Either the handle or the prototype are null");
        }
        try {
            // Returns the handle the backend assigns after the change. It can differ from
            // oldHandle, because a handle carries its class name.
            return this.bsession.changeObjectClass(
                        oldHandle,
                        new DbProperties(newProperties.getDSClassName(),
                                         newProperties.toMap()));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void recreateModifyData(DSHandle target,
                                   Date modifyDate,
                                   DSHandle modifyBy)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (target == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Only the target is required; the date and the modifying principal may be null.
            this.bsession.recreateModifyData(target, modifyDate, modifyBy);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void updatePropertyInternal(DSHandle handle,
                                       String propname,
                                       Object value)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // There are no argument checks; handle, name and value go straight to the backend.
            this.bsession.updatePropertyInternal(handle, propname, value);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int[] getDeletableContaineesCount(DSHandle handle)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handle == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Maps to the backend's deleteContaineesCount; the meaning of the array positions is
            // set there.
            return this.bsession.deleteContaineesCount(handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator getDeletableContainees(DSHandle handle,
                                                   DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handle == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Wraps the deletable containees in an iterator bound to this session.
            return new DSObjectIteratorImpl
                (this, this.bsession.getDeleteContainees(handle, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSDeleteReport deleteObject(DSHandle handle,
                                       DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handle == null) {
            throw new IllegalArgumentException("No handle");
        }
        try {
            // The two-argument form always cascades; it is the three-argument call with cascade
            // true on a one-element handle array. The report gets this session, unlike the expunge
            // reports.
            return new DSDeleteReportImpl
                (this, this.bsession.deleteObjects
                    (new DSHandle[] {handle}, selectList, true));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSDeleteReport deleteObject(DSHandle handle,
                                      DSSelectSet selectList,
                                      boolean cascade)
       throws DSException, DSAuthorizationException {
       if (this.isClosed()) {
           throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                 "Cannot use a closed DSSession");
       }
       if (handle == null) {
           throw new IllegalArgumentException("No handle");
       }
       try {
           // Same one-element batch, but with the caller's cascade flag.
           return new DSDeleteReportImpl
               (this, this.bsession.deleteObjects
                   (new DSHandle[] {handle}, selectList,cascade));
       } catch (RemoteException rex) {
           throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
       }
    }



    public DSDeleteReport deleteObjects(DSHandle[] handles,
                                        DSSelectSet selectList,
                                        boolean cascade)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // An empty array is rejected just like null, so the backend never receives an empty batch.
        if (handles == null || handles.length == 0) {
            throw new IllegalArgumentException("No handles");
        }
        try {
            return new DSDeleteReportImpl
                    (this, this.bsession.deleteObjects
                        (handles, selectList, cascade));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSExpungeReport expungeObject(DSHandle handle,
                                         DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handle == null) {
            throw new IllegalArgumentException("No handle");
        }
        try {
            // Expunge follows the delete pattern: this short form cascades, and the report is
            // built from the raw result alone, without this session.
            return new DSExpungeReportImpl
                (this.bsession.expungeObjects
                    (new DSHandle[] {handle}, selectList, true));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSExpungeReport expungeObject(DSHandle handle,
                                         DSSelectSet selectList,
                                         boolean cascade)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handle == null) {
            throw new IllegalArgumentException("No handle");
        }
        try {
            // Single-handle expunge with the caller's cascade choice.
            return new DSExpungeReportImpl
                (this.bsession.expungeObjects
                    (new DSHandle[] {handle}, selectList, cascade));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }



    public DSExpungeReport expungeObjects(DSHandle[] handles,
                                          DSSelectSet selectList,
                                          boolean cascade)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Empty and null batches are rejected locally, as for deleteObjects.
        if (handles == null || handles.length == 0) {
            throw new IllegalArgumentException("No handles");
        }
        try {
            return new DSExpungeReportImpl
                (this.bsession.expungeObjects
                    (handles, selectList, cascade));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int restoreObject(DSHandle handle) throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handle == null) {
            throw new IllegalArgumentException("No handle");
        }
        try {
            // Returns the backend's int result for a one-element batch.
            return this.bsession.restoreObjects
                (new DSHandle[] {handle});
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int restoreObjects(DSHandle[] handles) throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (handles == null || handles.length == 0) {
            // The batch must contain at least one handle.
            throw new IllegalArgumentException("No handles");
        }
        try {
            return this.bsession.restoreObjects(handles);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public boolean isDeletedObject(DSHandle handle)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A null handle answers false without a remote call.
        if (handle == null) {
            return false;
        }
        try {
            return this.bsession.isDeletedObject(handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getDeletedObjectCount()
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The count comes from the backend on every call.
            return this.bsession.getDeletedObjectCount();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSDeletedObjectInfoIterator getDeletedObjects(DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Unlike most iterators here, this one wraps only the raw result, without the session.
            return new DSDeletedObjectInfoIteratorImpl
                (this.bsession.deletedObjects(selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSDeletedObjectInfo getDeletedObject(DSHandle handle,
                                                DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            DbResultItem resultItem =
                this.bsession.getDeletedObject(handle, selectList);
            // A null item means the handle is not among the deleted objects, and null is returned.
            if (resultItem == null) {
                return null;
            } else {
                return new DSDeletedObjectInfoImpl(resultItem);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSDeletedObjectInfoIterator getDestinationsDeleted(
                                            DSHandle source,
                                            String[] linkTypes,
                                            DSSelectSet selectList)
                throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Deleted destinations of one source are wrapped without the session, like
            // getDeletedObjects.
            return new DSDeletedObjectInfoIteratorImpl
                    (this.bsession.getLinkDestinationsDeleted
                        (source, linkTypes, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSCountIterator getDestinationCountsDeleted(DSHandle[] sources,
                                                       String[] linkTypes)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        // Neither array may be null or empty, and no element may be null. All checks run before
        // the remote call, so one null entry rejects the whole request.
        if (linkTypes == null ||
            sources == null || linkTypes.length == 0 || sources.length == 0) {

            throw new IllegalArgumentException();
        }
        for (int i=0; i < sources.length; i++) {
            if (sources[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        for (int i=0; i < linkTypes.length; i++) {
            if (linkTypes[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        try {
            Map resultMap =
                bsession.getDestinationCountsDeleted(sources, linkTypes);
            // The backend's result map is handed to DSCountIteratorImpl with this session.
            return new DSCountIteratorImpl(this, resultMap);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSDeletedObjectInfoIterator getSourcesDeleted(DSHandle target,
                                                         String[] linkTypes,
                                                         DSSelectSet selectList)
                throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Sources of a target that are in the trash, wrapped like the destination variant.
            return new DSDeletedObjectInfoIteratorImpl
                (this.bsession.getLinkSourcesDeleted
                    (target, linkTypes, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSLinkDeletedIterator getDestinationsLinkPairsDeleted(
                                                    DSHandle[] sourceHandles,
                                                    String[] linkTypes,
                                                    int depth,
                                                    boolean deletedDestinations,
                                                    String[] targetClasses,
                                                    DSSelectSet selectSet)
                throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // linkTypes is required, while sourceHandles and targetClasses are passed through even
        // when null.
        if (linkTypes == null) {
            throw new IllegalArgumentException();
        }
        try {
            DbResultIterator iter =
                this.bsession.getDestinationsLinkPairsDeleted
                    (sourceHandles, linkTypes, depth,
                     deletedDestinations, targetClasses, selectSet);
            // A null iterator from the backend is returned as null, not as an empty iterator.
            if (iter == null) {
                return null;
            } else {
                return new DSLinkDeletedIteratorImpl(iter);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSLinkDeletedIterator getSourcesLinkPairsDeleted(DSHandle[] targetHandles,
                                            String[] linkTypes,
                                            boolean allAncestors,
                                            boolean deletedSources,
                                            String[] targetClasses,
                                            DSSelectSet selectSet)
                throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Same requirement and null handling as the destination variant.
        if (linkTypes == null) {
            throw new IllegalArgumentException();
        }
        try {
            DbResultIterator iter =
                this.bsession.getSourcesLinkPairsDeleted
                    (targetHandles, linkTypes, allAncestors,
                     deletedSources, targetClasses, selectSet);
            if (iter == null) {
                return null;
            } else {
                return new DSLinkDeletedIteratorImpl(iter);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public boolean checkPermissions(DSHandle object,
                                    DSHandle user,
                                    int permission)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A null object or user answers false without a remote call. The permission value is
        // passed through unchanged.
        if ((object == null) || (user == null)) {
            return false;
        }
        try {
            return this.bsession.checkPermissions(object, user, permission);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void replaceAclEntries(DSObject target,
                                  DSAclEntry[] acl,
                                  boolean cascade,
                                  boolean strictHierarchy)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Both target and ACL are required. An empty ACL array passes this check.
        if (target == null || acl == null) {
            throw new IllegalArgumentException();
        }
        try {
            bsession.replaceAclEntries
                (target.getHandle(), acl, cascade, strictHierarchy);
        } catch (RemoteException r) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
        }
    }


    public void modifyAclEntries(DSObject target,
                                 DSAclEntry[] add,
                                 DSAclEntry[] remove,
                                 boolean cascade,
                                 boolean strictHierarchy)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // add and remove may each be null; the fourth backend argument is fixed to null here.
        if (target == null) {
            throw new IllegalArgumentException();
        }

        try {
            bsession.modifyAclEntries(target.getHandle(), add, remove, null,
                                     cascade, strictHierarchy);
        } catch (RemoteException r) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
        }
    }


    public void changeLocalUsername(DSUser user, String newName,
                                    String password)
        throws DSException, DSAuthenticationException,
        DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (user == null || newName == null) {
            throw new IllegalArgumentException();
        }

        // encode the password
        try
         {
         // The new password is encoded the same way as in createUser. Encoding failures map to
         // AUTH_CRYPTO_KEY_ERROR.
         encodeUtility encoder = new encodeUtility();
         password = encoder.encodeThis(password);
         } catch (DSException dse)
         {
             throw new DSException(DSException.AUTH_CRYPTO_KEY_ERROR, dse);
         }

        try {
            bsession.changeLocalUsername(user.getHandle(), newName, password);
        } catch (RemoteException r) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
        }
    }


    public void changeLocalPassword(DSUser user, String newPassword)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (user == null || newPassword == null) {
            throw new IllegalArgumentException();
        }

        // encode the password
        try
         {
         // Same client-side encoding before the new password leaves the client.
         encodeUtility encoder = new encodeUtility();
         newPassword = encoder.encodeThis(newPassword);
         } catch (DSException dse)
         {
             throw new DSException(DSException.AUTH_CRYPTO_KEY_ERROR, dse);
         }

        try {
            bsession.changeLocalPassword(user.getHandle(), newPassword);
        } catch (RemoteException r) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
        }
    }


    public void changeUser(DSUser fromUser,
                           DSUser toUser)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Both users are required; no check is made that they differ.
        if (fromUser == null || toUser == null) {
            throw new IllegalArgumentException();
        }
        try {
            bsession.changeUser(fromUser.getHandle(), toUser.getHandle());
        } catch (RemoteException r) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
        }
    }


    public DSLinkIterator getDestinationsLinkPairs(DSHandle[] sources,
                                                   String[] linkTypes,
                                                   int depth,
                                                   String[] targetClasses,
                                                   DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Only linkTypes is required. sources and targetClasses go to the backend as given.
        if (linkTypes == null) {
            throw new IllegalArgumentException();
        }
        try {
            DbResultIterator iter =
                this.bsession.getDestinationsLinkPairs
                    (sources, linkTypes, depth, targetClasses, selectList);
            // A null iterator from the backend yields null; otherwise the link pairs are wrapped
            // with this session.
            if (iter == null) {
                return null;
            } else {
                return new DSLinkIteratorImpl(this, iter);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSLinkIterator getSourcesLinkPairs(DSHandle[] objects,
                                              String[] linkTypes,
                                              boolean allAncestors,
                                              String[] targetClasses,
                                              DSSelectSet selectList)
        throws DSException, DSAuthorizationException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (linkTypes == null) {
            throw new IllegalArgumentException();
        }
        try {
            // allAncestors is passed through, where the destination variant passes a depth
            // instead.
            DbResultIterator iter = this.bsession.getSourcesLinkPairs
                (objects, linkTypes, allAncestors, targetClasses, selectList);
            if (iter == null) {
                return null;
            } else {
                return new DSLinkIteratorImpl(this, iter);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSCountIterator getDestinationCounts(DSHandle[] sources,
                                                String[] linkTypes)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }

        // The same all-or-nothing argument rules as getDestinationCountsDeleted.
        if (linkTypes == null ||
            sources == null || linkTypes.length == 0 || sources.length == 0) {

            throw new IllegalArgumentException();
        }
        for (int i=0; i < sources.length; i++) {
            if (sources[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        for (int i=0; i < linkTypes.length; i++) {
            if (linkTypes[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        try {
            Map resultMap = bsession.getDestinationCounts(sources, linkTypes);
            return new DSCountIteratorImpl(this, resultMap);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator linkSourceInstances(String linkType,
                                                DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // A null link type is rejected with a message; the select list may be null.
        if (linkType == null) {
            throw new IllegalArgumentException("null linkType");
        }
        try {
            return new DSObjectIteratorImpl
                (this, this.bsession.linkSourceInstances(linkType, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObjectIterator linkDestinationInstances(String linkType,
                                                     DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (linkType == null) {
            throw new IllegalArgumentException("null linkType");
        }
        try {
            // Mirror of linkSourceInstances for the destination side.
            return new DSObjectIteratorImpl
                (this, this.bsession.linkDestinationInstances
                    (linkType, selectList));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSQuery parseQueryXML(String queryXML)
        throws DSException, DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (queryXML == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Parsing happens on the backend. The returned DSQuery is what the search methods
            // take.
            return this.bsession.parseQueryXML(queryXML);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSSearchResultSet search(DSQuery query)
        throws DSException, DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The 0 key is the same value the next overload treats as having no previous result
            // set.
            return new DSSearchResultSetImpl
                (this, this.bsession.search(query, 0));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSSearchResultSet search(DSQuery query,
                                    DSSearchResultSet previousSS)
        throws DSException, DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            int previousKey = 0;
            // Example: a null previousSS, or one whose key is 0, gives a result set built on null
            // without contacting the backend. A key of 42 runs the query with 42 as the previous
            // key. The cast means only this class's own result sets are accepted.
            if (previousSS == null ||
                (previousKey = ((DSSearchResultSetImpl)previousSS).getKey())
                    == 0) {
                return new DSSearchResultSetImpl(this, null);
            } else {
                return new DSSearchResultSetImpl
                    (this, this.bsession.search(query, previousKey));
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSResultIterator search(DSQuery query,
                                   int start,
                                   int count)
        throws DSException, DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Paged form: it returns a plain result iterator instead of a result set.
            return new DSResultIteratorImpl
                (this, this.bsession.search(query, start, count));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Searches the archive database.
     */
    public DSResultIterator searchArchive(DSQuery query,
                                   int start,
                                   int count)
        throws DSException, DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The null argument is the compound select set, as the four-argument searchArchive
            // overload further down shows.
            return new DSResultIteratorImpl
                (this, this.bsession.searchArchive(query, null, start, count));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DbResultIterator searchIterator(int key)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Returns the backend's raw iterator for a search key without wrapping it.
            return this.bsession.searchIterator(key);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DbResultIterator searchIterator(int key,
                                           int start,
                                           int count)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Same as the one-argument form, limited to the given start and count.
            return this.bsession.searchIterator(key, start, count);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void closeSearchIterator(int key) throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Closes the backend iterator for the key.
            this.bsession.closeSearchIterator(key);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Maps each registered client listener to its exported proxy; close unregisters every entry.
     * Registering the same listener again replaces its map entry, so removeEventListener then
     * removes only the latest proxy.
     */
    private Map listenerToServiceListener = new HashMap();

    public void addEventListener(DSListener listener, int eventTypes)
        throws DSException, DSAdminPrivilegeException,
        DSInvalidLicenseException {

        if (this.isClosed()) {
             throw new DSException(1119,
                                   "Cannot use a closed DSSession");
         }

        if (listener == null) {
            return;
        }
        // Every listener added through this overload gets the same id, the hash of the string
        // 'session'. The named-queue overloads use the hash of the queue name instead.
        int id = "session".hashCode();
        try {
            // The proxy is exported, so the backend can reach the client-side listener through
            // it.
            DSClientEventListenerProxyImpl listenerProxy =
                new DSClientEventListenerProxyImpl(listener, id);
            // The listener is registered on the backend before it is recorded locally, so a failed
            // remote call leaves no map entry behind.
            this.bsession.addEventListener(listenerProxy, eventTypes, null);
            listenerToServiceListener.put(listener, listenerProxy);
        } catch (RemoteException re) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
        }
    }


    public void removeEventListener(DSListener listener)
        throws DSException, DSAdminPrivilegeException,
        DSInvalidLicenseException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        if (listener == null) {
            return;
        }

        try {
            DSClientEventListenerProxyImpl proxy =
                (DSClientEventListenerProxyImpl) listenerToServiceListener.remove(listener);
            if (proxy != null) {
                this.bsession.removeEventListener(proxy);
                // The backend registration is removed before the proxy is unexported.
                proxy.unexportObject();
            }
        } catch (RemoteException re) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, re);
        }
    }


    public DSListener[] getEventListeners()
        throws DSException, DSAdminPrivilegeException,
        DSInvalidLicenseException {
        // Returns a snapshot array of the map keys, with no closed check; it is empty after close
        // has unregistered everything.
        return (DSListener[])listenerToServiceListener.keySet()
            .toArray(new DSListener[listenerToServiceListener.size()]);
    }

    public BackendSession getBackendSession() {
        // Unlike getbsession, this returns the field without a closed check, so it gives null
        // after close.
        return this.bsession;
    }

    /**
     * Set once when the class loads, from whether the system property exists at all; its value is
     * ignored.
     */
    private static boolean logEnabled
                        = System.getProperty("com.cymelia.docushare.jmslogprint")
                        != null;

    private DSClientEventListenerProxyImpl myListener = null;

    public void configChanged(String description)
            throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The description goes to the backend as given.
            this.bsession.configChanged(description);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void classificationChanged(DSHandle handle)
            throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                    "Cannot use a closed DSSession");
        }
        try {
            // Notifies the backend about one handle; no local cache is touched.
            this.bsession.classificationChanged (handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSObject getResolvedObject(String propertyName,
                                      String[] titles,
                                      DSSelectSet selectList)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        if (titles == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The session's current space is sent along, so the same titles can resolve
            // differently after setSpace.
            DbResultItem resultItem =
                this.bsession.getResolvedObject(propertyName, titles, this.space, selectList);
            if (resultItem == null) {
                return null;
            } else {
                return this.server.createJavaObject(this, resultItem);
            }
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle lookupUser(String domain, String domainUserName)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        // Both domain and user name are required before the remote call.
        if (domain == null || domainUserName == null) {
            throw new IllegalArgumentException();
        }
        try {
            return this.bsession.lookupUser(domain, domainUserName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getLicenseKey()
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Network failures in the license methods use code 28 instead of
            // NETWORK_COMMUNICATION_PROBLEM.
            return this.bsession.getLicenseKey();
        } catch (RemoteException rex) {
            throw new DSException(28, rex);
        }
    }

    public void setLicenseKey(String newKey)
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The new key goes to the backend as given; there is no local format check.
            this.bsession.setLicenseKey(newKey);
        } catch (RemoteException rex) {
            throw new DSException(28, rex);
        }
    }


    public String mimeType(DSContentElement contentElement)
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // MIME detection for the element runs on the backend.
            return this.bsession.mimeType(contentElement);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public String mimeType(DSContentElement contentElement, boolean useGuesser)
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The guesser flag is passed through to the backend.
            return this.bsession.mimeType(contentElement, useGuesser);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSAccessIterator getAccessData(DSHandle[] target,
                                          DSHandle[] user,
                                          int[] operation)
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Same as getAccessDataWithin with no date bounds, cutoff -1, descending false and no
            // class filter.
            return new DSAccessIteratorImpl
                (this, this.bsession.getAccessDataWithin
                    (target, user, operation, null, null, -1, false, null));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getAccessCount(DSHandle[] target,
                              DSHandle[] user,
                              int[] operation)
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Counts access entries without date bounds.
            return this.bsession.getAccessCountWithin
                (target, user, operation, null, null);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSHandle[] sortByAccess(DSHandle[] handles, int op)
            throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession");
        }
        try {
            // The backend sorts the handles by access for the given operation.
            return this.bsession.sortByAccess(handles, op);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSAccessIterator getAccessDataWithin(DSHandle[] target,
                                                DSHandle[] user,
                                                int[] operation,
                                                Date afterThis,
                                                Date beforeThis,
                                                int cutoff)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Cutoff chosen by the caller, descending false, no class filter.
            return new DSAccessIteratorImpl
                (this, this.bsession.getAccessDataWithin
                    (target, user, operation, afterThis, beforeThis, cutoff, false, null));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public DSAccessIterator getAccessDataWithin(DSHandle[] target,
                                                DSHandle[] user,
                                                int[] operation,
                                                Date afterThis,
                                                Date beforeThis)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Like the six-argument form with cutoff -1.
            return new DSAccessIteratorImpl
                (this, this.bsession.getAccessDataWithin
                    (target, user, operation, afterThis, beforeThis, -1, false, null));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public int getAccessCountWithin(DSHandle[] target,
                                    DSHandle[] user,
                                    int[] ops,
                                    Date afterThis,
                                    Date beforeThis)
            throws DSException {
            if (this.isClosed()) {
                throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                      "Cannot use a closed DSSession");
            }
            try {
                // The count version of getAccessDataWithin, with date bounds only.
                return this.bsession.getAccessCountWithin
                    (target, user, ops, afterThis, beforeThis);
            } catch (RemoteException rex) {
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
            }
        }


    public void trimAccessBefore(Date beforeThis)
        throws DSException, DSAdminPrivilegeException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The backend drops access entries before the date; there is no local admin check.
            this.bsession.trimAccessBefore(beforeThis);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void setInteractEnable(DSHandle[] targetUsers, boolean enabled)
        throws DSInvalidLicenseException, DSAdminPrivilegeException,
        DSException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Passes two fixed license codes to the generic setUserLicenseEnable. setRMEnable uses
            // the same call with a different pair.
            this.bsession.setUserLicenseEnable
                (32L,
                 51L,
                 targetUsers, enabled);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    public void setRMEnable(DSHandle[] targetUsers, boolean enabled)
        throws DSInvalidLicenseException, DSAdminPrivilegeException,
        DSException {
        if (this.isClosed()) {
            throw new DSException(1119,
                                  "Cannot use a closed DSSession");
        }

        try {
            // Same call as setInteractEnable, with its own pair of fixed codes.
            this.bsession.setUserLicenseEnable
                (34L,
                 52L,
                 targetUsers, enabled);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getActiveGuestCount()
    throws DSException {
        // Answered from the server object; no session state is involved.
        return this.server.getActiveGuestCount();
    }

    public int getGuestLimitExceededCount()
    throws DSException {
        return this.server.getGuestLimitExceededCount();
    }

    public long getConnectionRequestCount()
    throws DSException {
        return this.server.getConnectionRequestCount();
    }



    ///////////////////////////////////////////////////////////////////////////
    // >>> DSRMSession Interface
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This method returns the object that allows access to the DocuShare
     * RM extensions to the core DocuShare API.
     */
    public DSRMSession getRMSession()
        throws DSException, DSInvalidLicenseException {
        // Returns this same object, seen as a DSRMSession, when the server holds the license
        // tested here. Otherwise DSInvalidLicenseException is thrown.
        if (this.server.isLicensed(34L)) {
            return this;
        } else {
            throw new DSInvalidLicenseException
                (34,
                 "This DocuShare server instance is not licensed for " +
                 "Records Management.");
        }
    }


    /**
     * This method returns an iterator over the RM taxonomy nodes below the
     * given component.
     *
     * @param rootNode      DSRMComponentID the root of the selection in the
     *                      taxonomy.
     *
     * @param levels        int, the number of levels in the hierarchy to
     *                      select below the rootNode.
     *
     * @exception  DSException
     *
     * @return DSRMTaxonomyIterator iterator over hierarchy of taxonomy nodes
     *         which matched the specified parameters.
     */
    public DSRMTaxonomyIterator getTaxonomy(
            DSRMComponentID rootNode, int levels, boolean classifyOnly,
            boolean includeDeclarePermission, boolean declareOnly,
            DSRMRecordType[] declareLegalRecTypes
    )
    throws DSException
    {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The taxonomy result is wrapped with this session; all parameters pass through
            // unchanged.
            return new DSRMTaxonomyIteratorImpl
                (this, this.bsession.getTaxonomy
                    (rootNode, levels, classifyOnly,
                     includeDeclarePermission, declareOnly,
                     declareLegalRecTypes));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * This method returns the label attribute for a taxonomy component.
     *
     * @param componentID   DSRMComponentID for which label is to be obtained.
     *
     * @exception  DSException
     *
     * @return label attribute string of the component.
     */
    public String getComponentLabel(DSRMComponentID componentID)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {

            // The label is read from the backend on each call.
            return
                this.bsession.getComponentLabel(componentID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * This method returns an array of the legal record types for the
     * declaration of a record given the componentID.
     *
     * @param componentID   the id of the component to which the record is
     *                      being declared.
     * @return    array of DSRMRecordType objects which are valid for
     *            this component.
     *
     * @exception  DSException
     */
    public DSRMRecordType[] getLegalRecordTypes(DSRMComponentID componentID)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // The legal types are looked up remotely for the component.
            return this.bsession.getLegalRecordTypes( componentID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }

    }

    /**
     * This method returns the property descriptions of the record
     * properties used when a record is declared for the given component and
     * record type.
     *
     * @param componentID   the taxonomy component ID for which the properties
     *                      are to be assigned.
     *
     * @param recordType    the DSRMRecordType to declare.
     *
     * @param useUserProfile    whether the user profile of the current
     *                      session is used.
     *
     * @param applyUserDefaults whether user default values are applied.
     *
     * @exception  DSException
     *
     * @return  an array of DSPropDesc records for the specified componentID
     *          and record type.
    */
    public DSPropDesc[] getPropDescsDeclare(DSRMComponentID componentID,
                                            DSRMRecordType recordType,
                                            boolean useUserProfile,
                                            boolean applyUserDefaults)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // All four arguments go to the backend; the descriptors come back as an array.
            return this.bsession.getPropDescsDeclare(
                componentID, recordType, useUserProfile, applyUserDefaults);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * This method declares a record from the specified object in the
     * taxonomy component with the record type.
     *
     * @param dsObjectHandle DSHandle for the DocuShare content object
     *              comprising the record.
     *
     * @param componentID DSRMComponentID of the record taxonomy component
     *              where the record will be located.
     *
     * @param recordType DSRMRecordType for this record.
     *
     * @param recordProperties property values for this record.
     *
     * @exception  DSException
     */
    public void declareRecord(DSHandle dsObjectHandle,
                              DSRMComponentID componentID,
                              DSRMRecordType recordType,
                              Map recordProperties)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Declaration without a predecessor; the next overload adds one.
            this.bsession.declareRecord(
                dsObjectHandle, componentID, recordType, recordProperties);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * This method declares a record from the specified object in the
     * taxonomy component with the record type.
     *
     * @param dsObjectHandle DSHandle for the DocuShare content object
     *              comprising the record.
     *
     * @param componentID DSRMComponentID of the record taxonomy component
     *              where the record will be located.
     *
     * @param recordType DSRMRecordType for this record.
     *
     * @param recordProperties property values for this record.
     *
     * @param predecessorHandle DSHandle for the prededessor Record in the
     *              case of re-declaration.
     *
     * @exception  DSException
     */
    public void declareRecord(DSHandle dsObjectHandle,
                              DSRMComponentID componentID,
                              DSRMRecordType recordType,
                              Map recordProperties,
                              DSHandle predecessorHandle)
        throws DSException {
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                                  "Cannot use a closed DSSession");
        }
        try {
            // Same as the four-argument declaration, plus the predecessor handle.
            this.bsession.declareRecord(dsObjectHandle,
                                               componentID,
                                               recordType,
                                               recordProperties,
                                               predecessorHandle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }


    /**
     * Registers an existing user as a records management principal.
     *
     * @param principalHandle handle of existing user to become RMPrincipal
     *
     * @param rmPrincipalProperties Map of properties used to create the
     *        RMPrincipal
     *
     * @throws DSException
     */
    public void registerRMPrincipal (DSHandle principalHandle, Map rmPrincipalProperties)
        throws DSException
    {
        if ( this.isClosed() )
        {
           throw new DSException( DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession" );
        }

        try
       {
          // Handle and property map pass through unchecked.
          this.bsession.registerRMPrincipal( principalHandle, rmPrincipalProperties );
        }
        catch ( RemoteException rex )
        {
          throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, rex );
        }
    }


    /**
     * Removes the records management registration of a user.
     *
     * @param principalHandle handle of the user to cease to become RM Principal
     *
     * @throws DSException
     */
    public void unregisterRMPrincipal (DSHandle principalHandle)
        throws DSException
    {
        if ( this.isClosed() )
        {
           throw new DSException( DSException.CANNOT_USE_A_CLOSED_DSSESSION, "Cannot use a closed DSSession" );
        }

        try
       {
          // Only the handle travels to the backend.
          this.bsession.unregisterRMPrincipal( principalHandle );
        }
        catch ( RemoteException rex )
        {
          throw new DSException( DSException.NETWORK_COMMUNICATION_PROBLEM, rex );
        }
    }


    /**
     * @see com.cymelia.docushare.rm.DSRMSession
     */
    public DSRMERecordType getRMERecordType(String rmComponentID,
                           DSRMRecordType recordType)
        throws DSException {

        // Only the closed check and the record type are used here.
        if (this.isClosed()) {
            throw new DSException(DSException.CANNOT_USE_A_CLOSED_DSSESSION,
                "Cannot use a closed DSSession");
        }
        // The record type alone determines the RME record type.
        return getRMERecordType(recordType);
    }


    ///////////////////////////////////////////////////////////////////////////
    // <<< DSRMSession Interface
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // Session information handed out by the server at login
    ///////////////////////////////////////////////////////////////////////////

    /**
     * User level of the login principal, as the server reported it at login.
     */
    String userLevel;

    /**
     * Handles of the groups the login principal belongs to.
     */
    DSHandle[] membership;

    /**
     * Whether the login principal belongs to any administrators group.
     */
    boolean isAnyAdmin;

    /**
     * The user levels the license covers.
     */
    String[] licensedUserLevels;

    /**
     * Whether the glyph scan service ran when the session was created.
     */
    boolean glyphScanIsRunning;

    /**
     * Whether the user must change the password at this login.
     */
    boolean changePasswordAtLogin;

    /**
     * When the password of the login principal expires, or null.
     */
    Date passwordExpiration;

    /**
     * Directory of the server machine where content of this session is put.
     */
    String contentWorkingDir;

    /**
     * The space this session works in, or null.
     */
    String space;

    /**
     * The multi-server session, made on first use.
     */
    private DSMSessionImpl msession = null;

    /**
     * The receiver of deferred events, made on first use.
     */
    private DSDeferredEventReceiver deferredEventReceiver = null;

    /**
     * Create a session from the login information the server handed out.
     */
    DSSessionImpl(DSServerImpl server, SessionInfoBean sessionInfo)
        throws DSException {
        // Everything the server handed out at login is cached at once, so getUserLevel,
        // getContentWorkingDir and getLoginPrincipalHandle usually need no remote call. Values the
        // bean leaves null are fetched lazily later.
        this.server = server;
        // bsession comes from the bean itself, so this session counts as closed from the start if
        // the bean carries none.
        this.bsession = sessionInfo.getBSession();
        this.loginPrincipalHandle = sessionInfo.getLoginPrincipalHandle();
        this.domain = sessionInfo.getDomain();
        setSessionInfo(sessionInfo);
        try {
            // The bean's locale wins. Only when it is null is the backend asked, which is the only
            // remote call in this constructor.
            this.theLocale = (sessionInfo.getLocale() != null)
                ? sessionInfo.getLocale() : this.bsession.getLocale();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Takes over the cached state of a login.
     */
    private void setSessionInfo(SessionInfoBean sessionInfo) {
        // Shared by the constructor and changeLogin. It overwrites every cached login field except
        // the principal handle, domain, locale and space, which its callers handle themselves.
        this.userLevel = sessionInfo.getUserLevel();
        this.membership = sessionInfo.getMembership();
        this.isAnyAdmin = sessionInfo.isAnyAdmin();
        this.licensedUserLevels = sessionInfo.getLicensedUserLevels();
        this.glyphScanIsRunning = sessionInfo.glyphScanIsRunning();
        this.changePasswordAtLogin = sessionInfo.getChangePasswordAtLogin();
        this.passwordExpiration = sessionInfo.getPasswordExpiration();
        this.contentWorkingDir = sessionInfo.getContentWorkingDir();
    }

    /**
     * Gets the user level of the login principal, asking the server when it isn't known.
     */
    public String getUserLevel() throws DSException {
        // Goes through getbsession, so a closed session without a cached level gets
        // CANNOT_USE_A_CLOSED_DSSESSION. A cached level is returned even after close.
        if (this.userLevel == null) {
            try {
                this.userLevel = getbsession().getLoginPrincipalUserLevel();
            } catch (RemoteException rex) {
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
            }
        }
        return this.userLevel;
    }

    public boolean mustChangePassword() throws DSException {
        // Reflects the flag from the login or from the last changeLogin; it is not refreshed from
        // the server.
        return this.changePasswordAtLogin;
    }

    public DSHandle getDomainPrincipal(int principalCode) throws DSException {
        DSHandle sysPrincipal;
        // Translates a numeric principal code into the matching static system handle, then into
        // the domain's own principal through the handle overload. Codes 1006 and 1007 map to
        // handles that overload has no branch for, so they come back unchanged.
        switch (principalCode) {
            case 1:    sysPrincipal = DSUser.guest_handle; break;
            case 2:    sysPrincipal = DSUser.admin_handle; break;
            case 1001: sysPrincipal = DSGroup.site_admin_handle; break;
            case 1002: sysPrincipal = DSGroup.all_users_handle; break;
            case 1003: sysPrincipal = DSGroup.registered_users_handle; break;
            case 1004: sysPrincipal = DSGroup.account_admin_handle; break;
            case 1005: sysPrincipal = DSGroup.content_admin_handle; break;
            case 1006: sysPrincipal = DSGroup.minimum_users_handle; break;
            case 1007: sysPrincipal = DSGroup.all_but_readonly_users_handle; break;
            default:
                throw new IllegalArgumentException("Unknown system principal: " + principalCode);
        }
        return getDomainPrincipal(sysPrincipal);
    }

    public boolean isAdmin(int adminMask) throws DSException {
        // A principal outside every administrators group is answered without a remote call.
        if (!this.isAnyAdmin && this.membership != null) {
            return false;
        }
        try {
            // When membership is null the shortcut above is skipped and the backend decides, even
            // if isAnyAdmin is false.
            return getbsession().isAdmin(getLoginPrincipalHandle(), adminMask);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean isFederated() throws DSException {
        try {
            // Asked of the backend each time; not cached like the login data.
            return getbsession().isFederated();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSMSession getMSession() throws DSException {
        // Created on first request and then kept for the lifetime of this object.
        if (this.msession == null) {
            this.msession = new DSMSessionImpl(this);
        }
        return this.msession;
    }

    public void setStartupTimeoutMS(long milliseconds) throws DSException {
        try {
            // The timeout goes to the backend as given.
            getbsession().setStartupTimeoutMS(milliseconds);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getContentWorkingDir() throws DSException {
        // Lazy like the user level: the value from login is kept, otherwise the backend is asked
        // once.
        if (this.contentWorkingDir == null) {
            try {
                this.contentWorkingDir = getbsession().getContentWorkingDir();
            } catch (RemoteException rex) {
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
            }
        }
        return this.contentWorkingDir;
    }

    /**
     * Reads a server property from the configuration file itself instead of the cached copy.
     */
    public Object getServerPropertyNoCache(String name) throws DSException {
        // The result of getCommonConfigNoCache is discarded; getServerProperty then reads through
        // getCommonConfig as usual.
        this.server.getCommonConfigNoCache();
        return getServerProperty(name);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Federation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Opens a session on a federation member for the user that the login principal is mapped to.
     */
    public DSSession getBestSession(DSServerID serverID, DSServerImpl remoteServer) throws DSException {
        try {
            // The backend chooses the session info. A null answer is reported as a federation
            // access policy violation, and the new session is bound to remoteServer, not to this
            // session's server.
            SessionInfoBean info = getbsession().getBestSession(serverID);
            if (info == null) {
                throw new DSException(DSException.FEDERATION_ACCESS_POLICY_VIOLATION, "No session could be opened on " + serverID);
            }
            return new DSSessionImpl(remoteServer, info);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSHandle[] getMappedHandles(DSHandle localHandle) throws DSException {
        try {
            // Returns the handles the backend has mapped to the local one.
            return getbsession().getMappedHandles(localHandle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Records that the login principal of this session is the same person as the given user
     * of another server.
     */
    public void storeUserMapping(DSHandle otherUser) throws DSException {
        try {
            // Only the other user's handle travels; the login principal is implied by the backend
            // session.
            getbsession().storeUserMapping(otherUser);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void removeUserMapping(DSHandle otherUser) throws DSException {
        try {
            // Mirror of storeUserMapping.
            getbsession().removeUserMapping(otherUser);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void mapUserTo(DSHandle localUser, DSHandle remoteUser, DSServerID serverID)
        throws DSException, DSAdminPrivilegeException {
        try {
            // Admin-level mapping between any local and remote user; privilege failures come from
            // the backend.
            getbsession().mapUserTo(localUser, remoteUser, serverID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void unmapUserFrom(DSHandle localUser, DSHandle remoteUser, DSServerID serverID)
        throws DSException, DSAdminPrivilegeException {
        try {
            // Undoes mapUserTo for the given pair and server.
            getbsession().unmapUserFrom(localUser, remoteUser, serverID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSUserIdentityIterator getMappableUsers(DSServerID remoteServerID, Map propertyFilter)
        throws DSException {
        try {
            // The property filter goes to the backend unchanged.
            return new DSUserIdentityIteratorImpl(getbsession().getMappableUsers(remoteServerID, propertyFilter));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSUserIdentityItem getAdminContact(DSServerID serverID) throws DSException {
        try {
            Map contact = getbsession().getAdminContact(serverID);
            // A null or empty contact map gives null. Otherwise only the first item of an iterator
            // over the map is returned.
            if (contact == null || contact.isEmpty()) {
                return null;
            }
            return new DSUserIdentityIteratorImpl(contact).nextItem();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Spaces
    ///////////////////////////////////////////////////////////////////////////

    public String getSpace() {
        // Returns the space stored by setSpace, or null when none is set.
        return this.space;
    }

    public void setSpace(String spaceName) throws DSException {
        // Only stored locally, null included. The backend learns the space through calls that pass
        // it, such as getResolvedObject.
        this.space = spaceName;
    }

    /**
     * Puts the session's space into the "space" property of a prototype; without overwrite a
     * space already set is kept.
     */
    public void setSpaceInProperties(DSProperties properties, boolean overwrite) throws DSException {
        // Example: with session space 'hr', a prototype already set to 'it' keeps 'it' unless
        // overwrite is true, and a prototype without a space gets 'hr'. With no session space
        // nothing changes.
        if (this.space == null || properties == null) {
            return;
        }
        if (overwrite || properties.getPropValue("space") == null) {
            properties.setPropValue("space", this.space);
        }
    }

    public DSHandle lookupSpace(String spaceName) throws DSException {
        // No properties are selected, since only the handle is wanted.
        DSObject spaceObject = findSpace(spaceName, DSSelectSet.NO_PROPERTIES);
        return (spaceObject == null) ? null : spaceObject.getHandle();
    }

    /**
     * Tells whether a space of that name exists.
     */
    public boolean validSpace(String spaceName) throws DSException {
        // Uses the same lookup as lookupSpace, reduced to a yes/no answer.
        return findSpace(spaceName, DSSelectSet.NO_PROPERTIES) != null;
    }

    public String getSpaceTitle() throws DSException {
        // With no space set, null is returned without a lookup.
        return (this.space == null) ? null : getSpaceTitle(this.space);
    }

    public String getSpaceTitle(String spaceName) throws DSException {
        // Only the title property is selected, and the cast assumes it comes back as a String.
        DSObject spaceObject = findSpace(spaceName, new DSSelectSet(new String[] {"title"}));
        return (spaceObject == null) ? null : (String) spaceObject.get("title");
    }

    private DSObject findSpace(String spaceName, DSSelectSet selectSet) throws DSException {
        // Returns null without a query when the name is null or the server has no Space class.
        // Otherwise the first Space instance with that spaceName is used, and further matches are
        // ignored.
        if (spaceName == null || !this.server.containsDSClass("Space")) {
            return null;
        }
        DSObjectIterator spaces = instances("Space", selectSet, "spaceName", spaceName);
        return spaces.hasNext() ? spaces.nextObject() : null;
    }

    public void changeSpace(DSHandle[] targets, String spaceName, DSHandle destination, String linkType)
        throws DSException, DSAuthorizationException {
        // Targets and space name are required; destination and link type may be null.
        if (targets == null || spaceName == null) {
            throw new IllegalArgumentException();
        }
        try {
            getbsession().changeSpace(targets, spaceName, destination, linkType);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Classes
    ///////////////////////////////////////////////////////////////////////////

    public DSClass[] getDSClasses(int permission) throws DSException {
        // Filters with the login principal's own level, which getUserLevel supplies lazily.
        return getDSClasses(permission, getUserLevel());
    }

    /**
     * Filters in three steps. A non-empty class set for the session's space hides classes outside
     * it. A permission with bit 2 set drops non-instantiable classes. Finally the class must be
     * enabled for the given level.
     */
    public DSClass[] getDSClasses(int permission, String level) throws DSException {
        DSClass[] classes = this.server.getDSClasses();
        HashSet spaceClasses = (this.space == null) ? null : this.server.getSpacesClassNames(this.space);
        ArrayList enabled = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            // Example: space 'hr' whose class set is {Document, Collection} hides every other
            // class. A missing or empty set applies no space filter.
            if (spaceClasses != null && !spaceClasses.isEmpty()
                && !spaceClasses.contains(classes[i].getName())) {
                continue;
            }
            // Creating needs a class that can have instances.
            if ((permission & 2) != 0 && !classes[i].isInstantiable()) {
                continue;
            }
            if (isEnabledForLevel(classes[i].getEnabledUserLevels(), level)) {
                enabled.add(classes[i]);
            }
        }
        return (DSClass[]) enabled.toArray(new DSClass[enabled.size()]);
    }

    public DSClass[] getDSClasses(boolean enabledOnly) throws DSException {
        // enabledOnly uses permission 1, which lacks bit 2, so instantiability is not required.
        return enabledOnly ? getDSClasses(1) : getDSClasses();
    }

    public DSClass[] getDSClassesAll() throws DSException {
        // Same unfiltered list as getDSClasses().
        return this.server.getDSClasses();
    }

    /**
     * A class or link type without a list of user levels is enabled for every level.
     */
    private static boolean isEnabledForLevel(String[] enabledLevels, String level) {
        if (enabledLevels == null || enabledLevels.length == 0 || level == null) {
            return true;
        }
        // Example: the list {'standard', 'power'} allows 'power' but not 'guest'.
        return Arrays.asList(enabledLevels).contains(level);
    }

    private HashSet enabledClassNames(int permission) throws DSException {
        DSClass[] classes = getDSClasses(permission);
        HashSet names = new HashSet();
        // The names of getDSClasses(permission) are put in a set for fast lookups by keepEnabled
        // and canCreate.
        for (int i = 0; i < classes.length; i++) {
            names.add(classes[i].getName());
        }
        return names;
    }

    public boolean isTypeOf(String className, String typeName) throws DSException {
        if (className == null || typeName == null) {
            return false;
        }
        // A handle string such as "Document-12" names its class before the dash.
        int dash = className.indexOf('-');
        // Only a dash after the first character counts, so '-x' is kept whole.
        if (dash > 0) {
            className = className.substring(0, dash);
        }
        // The name goes through the simple-document helper first, so the comparisons below use the
        // real class name.
        className = this.server.getSimpleDocClassHelper().getRealClassName(className);
        if (className.equals(typeName)) {
            return true;
        }
        if (!this.server.containsDSClass(className)) {
            return false;
        }
        DSClass dsClass = this.server.getDSClass(className);
        // Beyond an exact match, a class counts as a type only when its original class, the root
        // of its clone chain, equals typeName. Example: C cloned from B cloned from A is a type of
        // A and C but not of B.
        return typeName.equals(dsClass.getOriginalClassName());
    }

    public boolean isTypeOf(String className, DSClass type) throws DSException {
        // A null type answers false without any lookup.
        return (type != null) && isTypeOf(className, type.getName());
    }

    public int getInstanceCount(String className, String propName, Object[] values)
        throws DSException {
        // Only the class name is required; propName and values may be null.
        if (className == null) {
            throw new IllegalArgumentException();
        }
        try {
            return getbsession().getInstanceCount(className, propName, values);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSClassCount[] getDomainClassCounts() throws DSException {
        try {
            // Per-domain counts come back from the backend as an array.
            return getbsession().getDomainClassCounts();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSClassCount[] getInstanceCountsALL() throws DSException {
        try {
            // Counts for all classes in one remote call.
            return getbsession().getInstanceCountsALL();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSObjectIterator instances(String className, String spaceName, DSSelectSet selectSet,
                                      int permissions)
        throws DSException {
        // Unlike the older instances overloads, this one goes through getbsession and passes the
        // caller's space name.
        if (className == null) {
            throw new IllegalArgumentException();
        }
        try {
            return new DSInstanceIteratorImpl
                (this, getbsession().instances(className, spaceName, selectSet, permissions, 0, 0));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSObjectIterator instancesOrdered(String className, DSSelectSet selectSet, String spaceName)
        throws DSException {
        // The server hands out instances in handle order.
        return instances(className, spaceName, selectSet, 4);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Links and containers
    ///////////////////////////////////////////////////////////////////////////

    public String[] getContainerLinkTypes(int permission) throws DSException {
        // Keeps first-seen order over the filtered classes, skips duplicates and drops link types
        // not enabled for the user's level.
        DSClass[] classes = getDSClasses(permission);
        ArrayList containerTypes = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            String[] linkNames = classes[i].getContainerDestinationFor();
            for (int j = 0; linkNames != null && j < linkNames.length; j++) {
                if (!containerTypes.contains(linkNames[j]) && isLinkEnabled(linkNames[j])) {
                    containerTypes.add(linkNames[j]);
                }
            }
        }
        return (String[]) containerTypes.toArray(new String[containerTypes.size()]);
    }

    private boolean isLinkEnabled(String linkType) throws DSException {
        // A link type the server doesn't describe counts as enabled. A described one needs an
        // empty enabled list or one containing the login principal's level.
        return !this.server.containsLinkDesc(linkType)
            || isEnabledForLevel(this.server.getLinkDesc(linkType).getEnabledUserLevels(), getUserLevel());
    }

    public String[] getContainerAndInternalLinkTypes() throws DSException {
        // Starts from the unfiltered container types and appends internal link types not already
        // in the list.
        ArrayList linkTypes = new ArrayList(Arrays.asList(getContainerLinkTypes()));
        DSLinkDesc[] descs = this.server.getLinkDescs();
        for (int i = 0; i < descs.length; i++) {
            if (descs[i].getIsInternalLink() && !linkTypes.contains(descs[i].getLinkType())) {
                linkTypes.add(descs[i].getLinkType());
            }
        }
        return (String[]) linkTypes.toArray(new String[linkTypes.size()]);
    }

    public String getContainerLinkType(String parentClassName, String childClassName) throws DSException {
        // Returns the first link type, in the parent's container-source order, that the child also
        // lists as a container destination. Example: parent [a, b] and child [b, c] give b.
        String[] parentLinks = this.server.getDSClass(
            this.server.getSimpleDocClassHelper().getRealClassName(parentClassName)).getContainerSourceFor();
        String[] childLinks = this.server.getDSClass(
            this.server.getSimpleDocClassHelper().getRealClassName(childClassName)).getContainerDestinationFor();
        // Either class lacking the list gives null, as does a pair with no shared link type.
        if (parentLinks == null || childLinks == null) {
            return null;
        }
        List childList = Arrays.asList(childLinks);
        for (int i = 0; i < parentLinks.length; i++) {
            if (childList.contains(parentLinks[i])) {
                return parentLinks[i];
            }
        }
        return null;
    }

    public String getContainerLinkType(DSHandle parent, DSHandle child) throws DSException {
        // Uses only the class names of the two handles.
        return getContainerLinkType(parent.getClassName(), child.getClassName());
    }

    public String[] getContainerSourceLinkTypes(String className, int permission) throws DSException {
        String[] linkNames = getContainerSourceLinkTypes(className);
        ArrayList result = new ArrayList();
        // Only link types that can hold at least one class enabled for the permission are kept.
        for (int i = 0; i < linkNames.length; i++) {
            // Only link types that can hold an enabled class are offered.
            if (getLegalDestinationClasses(linkNames[i], permission).length > 0) {
                result.add(linkNames[i]);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String[] getContainerDestinationLinkTypes(String className, boolean enabledOnly) throws DSException {
        String[] linkNames = getContainerDestinationLinkTypes(className);
        // Without the flag the full unfiltered list is returned.
        if (!enabledOnly) {
            return linkNames;
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < linkNames.length; i++) {
            // Keeps a link type only if it is enabled for the user's level and at least one
            // enabled class can be its container source.
            if (isLinkEnabled(linkNames[i]) && getLegalContainerSourceClasses(linkNames[i], 1).length > 0) {
                result.add(linkNames[i]);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String[] getLegalDestinationClasses(String linkType, int permission) throws DSException {
        // Intersects the unfiltered legal destinations with the enabled class names, keeping the
        // original order.
        return keepEnabled(getLegalDestinationClasses(linkType), permission);
    }

    public String[] getLegalDestinationClasses(String linkType, boolean enabledOnly) throws DSException {
        // enabledOnly maps to permission 1, which does not require instantiable classes.
        return enabledOnly ? getLegalDestinationClasses(linkType, 1) : getLegalDestinationClasses(linkType);
    }

    public String[] getLegalContainerSourceClasses(String linkType, int permission) throws DSException {
        // Scans only the classes enabled for the permission and keeps those listing linkType as a
        // container source.
        DSClass[] classes = getDSClasses(permission);
        ArrayList result = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            String[] linkNames = classes[i].getContainerSourceFor();
            if (linkNames != null && Arrays.asList(linkNames).contains(linkType)) {
                result.add(classes[i].getName());
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    private String[] keepEnabled(String[] classNames, int permission) throws DSException {
        // Keeps the input order and drops names outside the enabled set.
        HashSet enabled = enabledClassNames(permission);
        ArrayList result = new ArrayList();
        for (int i = 0; i < classNames.length; i++) {
            if (enabled.contains(classNames[i])) {
                result.add(classNames[i]);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public List<DSHandle> isDestinationFrom(Set<DSHandle> candidates, String[] linkTypes, int depth,
                                            DSHandle start)
        throws DSException {
        // Null or empty candidates return an empty list without a remote call.
        if (candidates == null || candidates.isEmpty()) {
            return new ArrayList<DSHandle>();
        }
        try {
            return getbsession().isDestinationFrom(candidates, linkTypes, depth, start);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void replaceSources(DSHandle target, DSHandle[] removeSources, DSHandle[] addSources, String linkType)
        throws DSException, DSAuthorizationException {
        // Target and link type are required; either source array may be null.
        if (target == null || linkType == null) {
            throw new IllegalArgumentException();
        }
        try {
            getbsession().replaceSources(target, removeSources, addSources, linkType);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSCachedTreeIterator getDestinationTreeCached(DSHandle[] roots, String[] linkTypes, DSEventObj event)
        throws DSException {
        // Null or empty roots give null without a remote call. A null tree from the backend also
        // gives null.
        if (roots == null || roots.length == 0) {
            return null;
        }
        try {
            // The whole tree is wanted, whatever the classes of its objects.
            DbCachedTreeData treeData = getbsession().getDestinationTreeCached(roots, linkTypes, null);
            return (treeData == null) ? null : new DSCachedTreeIteratorImpl(this, treeData);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Fetches the next chunk of a cached tree into the tree data.
     */
    public DbCachedTreeData getDestinationTreeCachedNextChunk(DbCachedTreeData treeData) throws DSException {
        // Copies the next chunk's handles, end flag and table name into the caller's object and
        // returns that same object, so any iterator holding it sees the update in place.
        try {
            DbCachedTreeData next = getbsession().getDestinationTreeCachedNextChunk(treeData);
            treeData.handles = next.handles;
            treeData.noMore = next.noMore;
            treeData.tableName = next.tableName;
            return treeData;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void cleanupCachedTree(DbCachedTreeData treeData) throws DSException {
        try {
            // Hands the tree data back to the backend to clean up.
            getbsession().cleanupCachedTree(treeData);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Objects
    ///////////////////////////////////////////////////////////////////////////

    public DSObject getObject(DSHandle handle, DSCompoundSelectSet selectSet)
        throws DSException, DSAuthorizationException {
        try {
            // The third argument is fixed to false. getbsession supplies the closed check.
            DbResultItem dbobj = getbsession().getObject(handle, selectSet, false);
            return (dbobj == null) ? null : this.server.createJavaObject(this, dbobj);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSObjectIterator getObjects(DSHandle[] handles, DSCompoundSelectSet selectSet)
        throws DSException {
        try {
            // Compound select sets travel as they are; the result is wrapped with this session.
            return new DSObjectIteratorImpl(this, getbsession().getObjects(handles, selectSet));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSCollection getAssociatedCollection(DSSelectSet selectSet) throws DSException {
        // Uses an empty local proxy of the login principal, so no properties are fetched. A
        // principal that isn't a user gives null.
        DSObject principal = makeEmptyObject(getLoginPrincipalHandle());
        if (!(principal instanceof DSUser)) {
            return null;
        }
        return ((DSUser) principal).getAssociatedCollection(selectSet);
    }

    public DSObjectIterator getFavorites(DSSelectSet selectSet) throws DSException {
        DSObject principal = makeEmptyObject(getLoginPrincipalHandle());
        // Follows the 'favorites' links from the login principal, with the fixed permission value
        // also used by instances.
        return principal.getDestinations("favorites", 4, selectSet);
    }

    public boolean isSimpleDocPlaceholder(DSHandle handle) throws DSException {
        // A null handle is not a placeholder. Otherwise a handle counts as one when the helper
        // maps its class name to a different real class.
        if (handle == null) {
            return false;
        }
        String realClassName = this.server.getSimpleDocClassHelper().getRealClassName(handle.getClassName());
        return !realClassName.equals(handle.getClassName());
    }

    public boolean isSimpleDoc(DSHandle document) throws DSException {
        // A null document answers false; the class test belongs to the helper.
        return document != null
            && this.server.getSimpleDocClassHelper().isSimpleDocClass(document.getClassName());
    }

    /**
     * Turns the simple document behind a proxy handle into one with version and rendition
     * objects, and returns the real handle that now stands for the proxy.
     */
    public DSHandle versionify(DSHandle handle) throws DSException {
        DbSimpleDocClassHelper helper = this.server.getSimpleDocClassHelper();
        try {
            // The backend gets both the real handle and the proxy handle. Only a changed result is
            // recorded with the helper, so an unchanged handle adds no entry.
            DSHandle realHandle = getbsession().versionify(helper.getRealHandle(handle), handle);
            if (!realHandle.equals(handle)) {
                helper.addVersionifiedHandle(handle, realHandle);
            }
            return realHandle;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getRootObjectCount(String spaceName) throws DSException {
        try {
            // Counts root objects within the given space name.
            return getbsession().getRootObjectCount(spaceName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSObjectIterator rootObjects(String spaceName, DSSelectSet selectSet) throws DSException {
        try {
            // Lists root objects within the given space name, wrapped with this session.
            return new DSObjectIteratorImpl(this, getbsession().rootObjects(spaceName, selectSet));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSCompoundCreateList makeCompoundCreateList() throws DSException {
        // Returns an empty list, to be filled by the caller and passed to compoundCreateObject.
        return new DSCompoundCreateListImpl();
    }

    public DSCompoundCreateList makeCompoundCreateList(boolean doingRecreate) throws DSException {
        // The recreate flag is stored in the list and read back by compoundCreateObject.
        return new DSCompoundCreateListImpl(doingRecreate);
    }

    public DSCompoundCreateReport compoundCreateObject(DSCompoundCreateList createList)
        throws DSException, DSAuthorizationException {
        // The cast means only lists from makeCompoundCreateList are accepted. The flag and
        // commands are unpacked for the backend.
        DSCompoundCreateListImpl list = (DSCompoundCreateListImpl) createList;
        try {
            return getbsession().compoundCreateObject(list.getDoingRecreate(), list.getCommands());
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSCompoundCreateReport createSpace(String spaceName, DSCompoundCreateList createList)
        throws DSException, DSAuthorizationException {
        if (spaceName == null) {
            throw new IllegalArgumentException();
        }
        DSCompoundCreateListImpl list = (DSCompoundCreateListImpl) createList;
        try {
            // A null list creates the space with no commands and doingRecreate false.
            return getbsession().createSpace(spaceName,
                (list == null) ? false : list.getDoingRecreate(),
                (list == null) ? new DSCreateCommandDesc[0] : list.getCommands());
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Trash and background jobs
    ///////////////////////////////////////////////////////////////////////////

    public DSDeletedObjectInfoIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] classNames)
        throws DSException {
        // Delegates with no space and limit 0.
        return getDeletedObjectsDeleteList(selectSet, classNames, null, 0);
    }

    public DSDeletedObjectInfoIterator getDeletedObjectsDeleteList(DSSelectSet selectSet, String[] classNames,
                                                                   String spaceName, int limit)
        throws DSException {
        try {
            // Space and limit go to the backend unchanged; the result is wrapped without the
            // session.
            return new DSDeletedObjectInfoIteratorImpl
                (getbsession().getDeletedObjectsDeleteList(selectSet, classNames, spaceName, limit));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobID deleteObjectsBackground(DSHandle[] handles, boolean includeChildren, String description)
        throws DSException {
        try {
            // Starts the delete on the server as a background job and returns its id.
            return getbsession().deleteObjectsBackground(handles, includeChildren, description);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobID expungeObjectsBackground(DSHandle[] handles, boolean includeChildren, String description)
        throws DSException {
        try {
            // Background counterpart of expungeObjects.
            return getbsession().expungeObjectsBackground(handles, includeChildren, description);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobID restoreObjectsBackground(DSHandle[] handles, String description)
        throws DSException {
        try {
            // Background counterpart of restoreObjects.
            return getbsession().restoreObjectsBackground(handles, description);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobID deleteUserAndObjectsBackground(DSHandle user, String description)
        throws DSException {
        try {
            // The user and their objects are handled by one job.
            return getbsession().deleteUserAndObjectsBackground(user, description);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobID deleteUserAndReassignObjectsBackground(DSHandle user, DSHandle newOwner,
                                                                    String description)
        throws DSException {
        try {
            // The user's objects are given to newOwner before the user is removed, according to
            // the job's name; the work happens on the server.
            return getbsession().deleteUserAndReassignObjectsBackground(user, newOwner, description);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobID[] getBackgroundJobIDs(boolean paged) throws DSException {
        // Defaults to the login principal's own jobs.
        return getBackgroundJobIDs(paged, getLoginPrincipalHandle());
    }

    public DSBackgroundJobID[] getBackgroundJobIDs(boolean paged, DSHandle user) throws DSException {
        try {
            // Lists the job ids for the given user.
            return getbsession().getBackgroundJobIDs(paged, user);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getBackgroundJobCount() throws DSException {
        try {
            // Count of background jobs as the backend reports it.
            return getbsession().getBackgroundJobCount();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID jobID) throws DSException {
        try {
            // Looks up one job's info by id.
            return getbsession().getBackgroundJobInfo(jobID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void destroyBackgroundJob(DSBackgroundJobID jobID) throws DSException {
        try {
            // destroyBackgroundJob and destroyUserBackgroundJob map to separate backend calls.
            getbsession().destroyBackgroundJob(jobID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void destroyUserBackgroundJob(DSBackgroundJobID jobID) throws DSException {
        try {
            // The user-scoped variant of destroyBackgroundJob.
            getbsession().destroyUserBackgroundJob(jobID);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Runs a delete-objects job on the server; called by the background job service.
     */
    public DbDeleteReport deleteObjectsJob(DSHandle[] handles, DSSelectSet selectSet, boolean includeChildren,
                                           DSDeleteObjectsJobState jobState)
        throws DSException {
        try {
            // The job state object travels with the call, for the server to track progress.
            return getbsession().deleteObjectsJob(handles, selectSet, includeChildren, jobState);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DbDeleteReport expungeObjectsJob(DSHandle[] handles, DSSelectSet selectSet, boolean includeChildren,
                                            DSExpungeObjectsJobState jobState)
        throws DSException {
        try {
            // Same shape as deleteObjectsJob, for expunge.
            return getbsession().expungeObjectsJob(handles, selectSet, includeChildren, jobState);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int restoreObjectsJob(DSHandle[] handles, DSRestoreObjectsJobState jobState) throws DSException {
        try {
            // Returns the backend's int result for the restore job.
            return getbsession().restoreObjectsJob(handles, jobState);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void doDeleteUserAndObjectsJob(DSHandle user) throws DSException {
        try {
            // Job step run on behalf of the background service.
            getbsession().deleteUserAndObjectsJob(user);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void doDeleteUserAndReassignObjectsJob(DSHandle user, DSHandle newOwner) throws DSException {
        try {
            // Job counterpart of deleteUserAndReassignObjectsBackground.
            getbsession().deleteUserAndReassignObjectsJob(user, newOwner);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void doModifyACLJob2(DSHandle target, DSAclEntry[] addEntries, DSAclEntry[] removeEntries,
                                DSHandle[] removeAllHandles, boolean lockACL, boolean expand,
                                DSModifyACLJobState jobState)
        throws DSException {
        try {
            // All ACL arguments and the job state pass through unchanged.
            getbsession().modifyAclEntriesJob2(target, addEntries, removeEntries, removeAllHandles,
                                               lockACL, expand, jobState);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////

    private static int eventMask(int[] eventTypes) {
        // ORs the type values into one mask; null or empty gives 0. Example: {1, 4, 4} gives 5.
        int mask = 0;
        for (int i = 0; eventTypes != null && i < eventTypes.length; i++) {
            mask |= eventTypes[i];
        }
        return mask;
    }

    public void addEventListener(DSListener listener, int[] eventTypes, String queueName) throws DSException {
        if (listener == null) {
            return;
        }
        try {
            // The queue name supplies both the proxy id and the backend queue, so it must be
            // non-null here.
            DSClientEventListenerProxyImpl proxy = new DSClientEventListenerProxyImpl(listener, queueName.hashCode());
            getbsession().addEventListener(proxy, eventMask(eventTypes), queueName);
            listenerToServiceListener.put(listener, proxy);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void addEventListener(DSListener listener, String queueName) throws DSException {
        if (listener == null) {
            return;
        }
        try {
            // Same as above, but without an event mask; the queue's own mask applies on the
            // backend.
            DSClientEventListenerProxyImpl proxy = new DSClientEventListenerProxyImpl(listener, queueName.hashCode());
            getbsession().addEventListener(proxy, queueName);
            listenerToServiceListener.put(listener, proxy);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean createNamedEventQueue(String queueName, int eventMask) throws DSException {
        try {
            // Returns the backend's boolean answer about the queue creation.
            return getbsession().createNamedEventQueue(queueName, eventMask);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean createNamedEventQueue(String queueName, int[] eventTypes) throws DSException {
        // The array form is reduced to one mask with eventMask.
        return createNamedEventQueue(queueName, eventMask(eventTypes));
    }

    public void destroyNamedEventQueue(String queueName) throws DSException {
        try {
            // Removes the named queue on the backend.
            getbsession().destroyNamedEventQueue(queueName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventReceiver addEventReceiver(String queueName) throws DSException {
        // Delegates with reload false.
        return addEventReceiver(queueName, false);
    }

    public DSEventReceiver addEventReceiver(String queueName, boolean reload) throws DSException {
        try {
            // The receiver object is built only after the backend has accepted the registration.
            getbsession().addEventReceiver(queueName, reload);
            return new DSEventReceiverImpl(this, queueName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getQueuedEventCount(String queueName) throws DSException {
        try {
            // Counts the events queued under the name.
            return getbsession().getQueuedEventCount(queueName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventObj[] receiveEvents(String queueName, int handleCount, int eventCount, long blockMilliseconds)
        throws DSException {
        try {
            // Handle count, event count and the blocking time go to the backend unchanged.
            return getbsession().receiveEvents(queueName, handleCount, eventCount, blockMilliseconds);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void commitEvent(String queueName, String[] batchIDs, int[] sequenceNumbers) throws DSException {
        try {
            // Batch ids and sequence numbers are passed as parallel arrays.
            getbsession().commitEvent(queueName, batchIDs, sequenceNumbers);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventBatch[] getBatches(String queueName, int maxEventCount, long maxBatchWait, long blockMilliseconds)
        throws DSException {
        try {
            // Event count, batch wait and blocking time go to the backend unchanged.
            return getbsession().getBatches(queueName, maxEventCount, maxBatchWait, blockMilliseconds);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void closeEventReceiver(String queueName) throws DSException {
        try {
            // Ends the receiver for the named queue.
            getbsession().closeEventReceiver(queueName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Drops the events of the queue up to the sequence number; returns how many were dropped.
     */
    public int dropEvents(String queueName, int upToSequence) throws DSException {
        try {
            // The count of dropped events comes from the backend.
            return getbsession().dropEvents(queueName, upToSequence);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSDeferredEventReceiver getDeferredEventReceiver() throws DSException {
        // Created on first request and kept, bound to this session.
        if (this.deferredEventReceiver == null) {
            this.deferredEventReceiver = new DSDeferredEventReceiver(this);
        }
        return this.deferredEventReceiver;
    }

    public List<DSDeferredEventInfo> receiveDeferredEventInfo(String[] details, int eventCount,
                                                              long blockMilliseconds)
        throws DSException {
        try {
            // Details, count and blocking time pass through unchanged.
            return getbsession().receiveDeferredEventInfo(details, eventCount, blockMilliseconds);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void deferEvent(String detail, DSHandle handle) throws DSException {
        try {
            // Queues one detail string for the handle.
            getbsession().deferEvent(detail, handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean deferredPeek(String[] details, DSHandle handle, long sequenceNumber, boolean findLaterInstance)
        throws DSException {
        try {
            // All four arguments pass through unchanged.
            return getbsession().deferredPeek(details, handle, sequenceNumber, findLaterInstance);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void commitDeferredEvent(List<DSDeferredEventInfo> eventInfo) throws DSException {
        try {
            // The event info list goes back to the backend to be committed.
            getbsession().commitDeferredEvent(eventInfo);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void resetNextDeferredEvent() throws DSException {
        try {
            // No local state is reset; only the backend call is made.
            getbsession().resetNextDeferredEvent();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public List<String> getDetailList() throws DSException {
        try {
            // Returns the backend's list of detail strings.
            return getbsession().getDetailList();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getDetailCount(List<String> details) throws DSException {
        try {
            // The count for the given details.
            return getbsession().getDetailCount(details);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void deleteEventsByDetail(List<String> details) throws DSException {
        try {
            // Deletes deferred events by detail on the backend.
            getbsession().deleteEventsByDetail(details);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void deleteEventsByHandle(List<DSHandle> handles) throws DSException {
        try {
            // Deletes deferred events by handle.
            getbsession().deleteEventsByHandle(handles);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(List<String> details,
                                                                        long lastRetrievedSequenceNumber,
                                                                        int handleCount)
        throws DSException {
        try {
            // The map comes back keyed by sequence number, as its Long key type shows.
            return getbsession().getDeferredEventDetailHandles(details, lastRetrievedSequenceNumber, handleCount);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(long lastRetrievedSequenceNumber,
                                                                        int handleCount)
        throws DSException {
        try {
            // Same as the overload above without a detail filter.
            return getbsession().getDeferredEventDetailHandles(lastRetrievedSequenceNumber, handleCount);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public long getLastCommittedSequenceNumber() throws DSException {
        try {
            // Read from the backend on each call.
            return getbsession().getLastCommittedSequenceNumber();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public long getLastWrittenSequenceNumber() throws DSException {
        try {
            // Read from the backend on each call.
            return getbsession().getLastWrittenSequenceNumber();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void emitCustomEvent(String eventType, DSHandle[] handles, DSCustomEventCustomData data)
        throws DSException {
        // The event carries this server's id, a fixed type value, the login principal's handle,
        // the caller's type string, the handles and the data.
        DSCustomEvent event = new DSCustomEvent(this.server.getID(), 33554432, getLoginPrincipalHandle(),
                                                eventType, handles, data);
        try {
            getbsession().emitCustomEvent(event);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void emitCustomEvent(String eventType, Vector events) throws DSException {
        if (events == null) {
            return;
        }
        // Each event is re-emitted as its own custom event. The original goes into the data under
        // 'event', and its handles come from eventHandles. A null vector does nothing.
        for (int i = 0; i < events.size(); i++) {
            DSEventObj event = (DSEventObj) events.get(i);
            DSCustomEventCustomData data = new DSCustomEventCustomData();
            data.setValue("event", event);
            emitCustomEvent(eventType, eventHandles(event), data);
        }
    }

    /**
     * The handles of the objects an event is about.
     */
    private static DSHandle[] eventHandles(DSEventObj event) {
        // Link events contribute their sources followed by their destinations, document events
        // their single document handle, and any other type gives null. Custom events are tested
        // first.
        if (event instanceof DSCustomEvent) {
            return ((DSCustomEvent) event).getHandles();
        } else if (event instanceof DSObjectEvent) {
            return ((DSObjectEvent) event).getObjectHandles();
        } else if (event instanceof DSDeleteEvent) {
            return ((DSDeleteEvent) event).getObjectHandles();
        } else if (event instanceof DSDocumentEvent) {
            return new DSHandle[] {((DSDocumentEvent) event).getDocumentHandle()};
        } else if (event instanceof DSLinkEvent) {
            DSHandle[] sources = ((DSLinkEvent) event).getSourceHandles();
            DSHandle[] destinations = ((DSLinkEvent) event).getDestinationHandles();
            ArrayList all = new ArrayList();
            if (sources != null) {
                all.addAll(Arrays.asList(sources));
            }
            if (destinations != null) {
                all.addAll(Arrays.asList(destinations));
            }
            return (DSHandle[]) all.toArray(new DSHandle[all.size()]);
        }
        return null;
    }

    public void addAccessEntry(int accessOp, DSHandle handle, DSPropSet data, String comment) throws DSException {
        try {
            // Records one access entry with its data and comment.
            getbsession().addAccessEntry(accessOp, handle, data, comment);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSAccessIterator getAccessDataWithin(DSHandle[] target, DSHandle[] user, int[] operation,
                                                Date afterThis, Date beforeThis, int cutoff,
                                                boolean descending, String[] classNames)
        throws DSException {
        try {
            // The full form with ordering and class filter; the shorter overloads pass fixed
            // values for these.
            return new DSAccessIteratorImpl
                (this, getbsession().getAccessDataWithin(target, user, operation, afterThis, beforeThis,
                                                         cutoff, descending, classNames));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getAccessOpLabel(int accessOp, Locale locale) throws DSException {
        // A null locale falls back to the session locale.
        return this.server.getAccessOpLabel(accessOp, (locale == null) ? getLocale() : locale);
    }

    public int[] getAccessOpsFromClass(String[] classNames) throws DSException {
        // A null session locale falls back to the JVM default for the label lookup.
        Locale locale = (getLocale() == null) ? Locale.getDefault() : getLocale();
        Map labels;
        try {
            labels = this.server.getBServer().getOpLabels(locale);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
        // With no class names all three flags start true, so every operation is kept.
        boolean users = classNames == null, documents = classNames == null, containers = classNames == null;
        for (int i = 0; classNames != null && i < classNames.length; i++) {
            // The flags accumulate with |=, so one matching class among several is enough.
            // Example: {'Document'} turns on documents only, which drops the login operation and
            // keeps lock and add-version.
            users |= isTypeOf(classNames[i], "User");
            documents |= isTypeOf(classNames[i], "Document");
            String[] containerLinks = this.server.getDSClass(classNames[i]).getContainerSourceFor();
            containers |= (containerLinks != null && containerLinks.length > 0);
        }
        // Operation codes are taken from the label map's keys and sorted ascending through a
        // TreeSet.
        ArrayList ops = new ArrayList(new java.util.TreeSet(labels.keySet()));
        ArrayList result = new ArrayList();
        for (int i = 0; i < ops.size(); i++) {
            int op = ((Integer) ops.get(i)).intValue();
            // Logins happen on users only, locks and versions on documents only and collection
            // views on containers only.
            if ((op == accessOpUserLogin && !users)
                || ((op == accessOpLock || op == accessOpAddVersion) && !documents)
                || (op == accessOpViewCollection && !containers)) {
                continue;
            }
            result.add(ops.get(i));
        }
        // The kept Integer codes are unboxed in order into the result array.
        int[] opArray = new int[result.size()];
        for (int i = 0; i < opArray.length; i++) {
            opArray[i] = ((Integer) result.get(i)).intValue();
        }
        return opArray;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Search, index and conversion
    ///////////////////////////////////////////////////////////////////////////

    public DSResultIterator search(DSQuery query, DSCompoundSelectSet selectSet, int start, int count)
        throws DSException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Compound select form of the paged search.
            return new DSResultIteratorImpl(this, getbsession().search(query, selectSet, start, count));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSResultIterator searchArchive(DSQuery query, DSCompoundSelectSet selectSet, int start, int count)
        throws DSException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Compound select form of searchArchive.
            return new DSResultIteratorImpl(this, getbsession().searchArchive(query, selectSet, start, count));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSContentElement getHighlightedStream(DSQuery query, DSHandle rendition) throws DSException {
        try {
            // The highlighted content comes back from the backend for one rendition.
            return getbsession().getHighlightedStream(query, rendition);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSXDBResultIterator searchXDB(DSXDBQuery query) throws DSException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        try {
            // The raw XDB result is wrapped with this session.
            return new DSXDBResultIteratorImpl(this, getbsession().searchXDB(query));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean searchXDBInstalled() throws DSException {
        try {
            // Read from the backend each time.
            return getbsession().searchXDBInstalled();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void reIndexHandles(DSHandle[] handles) throws DSException {
        // Defaults to indexing content as well as properties.
        reIndexHandles(handles, Boolean.FALSE);
    }

    /**
     * Indexes the objects again; with suppressContent only their properties.
     */
    public void reIndexHandles(DSHandle[] handles, Boolean suppressContent) throws DSException {
        try {
            // The suppress flag goes to the backend as given.
            getbsession().reIndexHandles(handles, suppressContent);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSValueIterator getUniqueValues(String propName, String startsWith, int limit, boolean ascending)
        throws DSException {
        try {
            // Prefix, limit and order pass through; the values are wrapped with this session.
            return new DSValueIteratorImpl(this, getbsession().getUniqueValues(propName, startsWith, limit, ascending));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String[] getDestinationMimeTypes(String converterName) throws DSException {
        try {
            // The converter name goes to the backend as given.
            return getbsession().getDestinationMimeTypes(converterName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String[] getConverterNames(String mimeType) throws DSException {
        try {
            // Converters available for the MIME type, listed by the backend.
            return getbsession().getConverterNames(mimeType);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSMimeDetail[] getDestinationMimeDetails(String converterName) throws DSException {
        try {
            // Like getDestinationMimeTypes, but returning detail objects.
            return getbsession().getDestinationMimeDetails(converterName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean canConvert(String fromType, String toType) throws DSException {
        try {
            // The third argument is fixed to null.
            return getbsession().canConvert(fromType, toType, null);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int exportContent(DSHandle[] handles, String exportTarget, boolean withoutRenditions) throws DSException {
        try {
            // Returns the backend's int result for the export.
            return getbsession().exportContent(handles, exportTarget, withoutRenditions);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public IndexStats getIndexStats() throws DSException {
        try {
            // Index statistics come from the backend.
            return getbsession().getIndexStats();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSDocumentCreateTimes getDSDocumentCreateTimes() throws DSException {
        try {
            // Read from the backend.
            return getbsession().getDSDocumentCreateTimes();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Users
    ///////////////////////////////////////////////////////////////////////////

    public DSHandle[] lookupUsers(String domain, String userName) throws DSException {
        try {
            // The backend takes the user name before the domain, the reverse of this method's
            // parameter order.
            return getbsession().lookupUsers(userName, domain);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getUserLevelCount(String level, boolean activeOnly) throws DSException {
        try {
            // Counts users of the level, optionally only active ones.
            return getbsession().getUserLevelCount(level, activeOnly);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public long getEffectiveDocCountQuota(DSHandle user) throws DSException {
        try {
            // The effective quota is resolved on the backend.
            return getbsession().getEffectiveDocCountQuota(user);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public long getEffectiveContentSizeMBQuota(DSHandle user) throws DSException {
        try {
            // Same as the document-count quota, for content size.
            return getbsession().getEffectiveContentSizeMBQuota(user);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean hasClassifications() throws DSException {
        try {
            // Read from the backend.
            return getbsession().hasClassifications();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // DSPermit
    ///////////////////////////////////////////////////////////////////////////

    private boolean checkAll(DSObject[] objects, int permissions) throws DSException {
        // All-or-nothing: a null array gives false and an empty array gives true. The loop stops
        // at the first object on which the login principal lacks the permission, with one remote
        // call per object checked.
        if (objects == null) {
            return false;
        }
        try {
            for (int i = 0; i < objects.length; i++) {
                if (!getbsession().checkPermissions(objects[i].getHandle(), getLoginPrincipalHandle(), permissions)) {
                    return false;
                }
            }
            return true;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean canSearch(DSObject[] objects) throws DSException {
        // Every object needs Search permission.
        return checkAll(objects, DSPermission.Search);
    }

    public boolean canSearchOnly(DSObject[] objects) throws DSException {
        // Search permission without permission to read the object itself.
        if (!checkAll(objects, DSPermission.Search)) {
            return false;
        }
        // Example: two searchable objects of which one is also readable give false, since any
        // readable object disqualifies the set.
        for (int i = 0; i < objects.length; i++) {
            if (checkAll(new DSObject[] {objects[i]}, DSPermission.ReadObject)) {
                return false;
            }
        }
        return true;
    }

    public boolean canRead(DSObject[] objects) throws DSException {
        // Uses the combined read permission value.
        return checkAll(objects, DSPermission.AllRead);
    }

    public boolean canReadObject(DSObject[] objects) throws DSException {
        // Uses the ReadObject permission.
        return checkAll(objects, DSPermission.ReadObject);
    }

    public boolean canReadLinked(DSObject[] objects) throws DSException {
        // Uses the ReadLinked permission.
        return checkAll(objects, DSPermission.ReadLinked);
    }

    public boolean canReadHistory(DSObject[] objects) throws DSException {
        // Uses the ReadHistory permission.
        return checkAll(objects, DSPermission.ReadHistory);
    }

    public boolean canWrite(DSObject[] objects) throws DSException {
        // Uses the combined write permission value.
        return checkAll(objects, DSPermission.AllWrite);
    }

    public boolean canWriteObject(DSObject[] objects) throws DSException {
        // Uses the WriteObject permission.
        return checkAll(objects, DSPermission.WriteObject);
    }

    public boolean canWriteLinked(DSObject[] objects) throws DSException {
        // Uses the WriteLinked permission.
        return checkAll(objects, DSPermission.WriteLinked);
    }

    public boolean canManage(DSObject[] objects) throws DSException {
        // Uses the Manage permission.
        return checkAll(objects, DSPermission.Manage);
    }

    public boolean canEditProperties(DSObject[] objects) throws DSException {
        // Same check as canWriteObject.
        return checkAll(objects, DSPermission.WriteObject);
    }

    public boolean canCreate(DSObject parent, String newClass, String level) throws DSException {
        // An unknown or null class can never be created.
        if (newClass == null || !this.server.containsDSClass(newClass)) {
            return false;
        }
        // A minimum level is met when the login principal's level is one of the levels from
        // that level upward in the order of the licensed levels.
        if (level != null) {
            // Example: with licensed levels [guest, standard, power] and required level
            // 'standard', a 'power' user has index 2, at least 1, and passes; 'guest' at 0 fails.
            // An unknown required level fails outright.
            String[] levels = getUserLevels();
            int required = Arrays.asList(levels).indexOf(level);
            int mine = Arrays.asList(levels).indexOf(getUserLevel());
            if (required < 0 || mine < required) {
                return false;
            }
        }
        // Permission value 2 applies the create filter of getDSClasses, so the class must be
        // instantiable, in the session's space and enabled for the user's level.
        if (!enabledClassNames(2).contains(newClass)) {
            return false;
        }
        if (parent == null) {
            return true;
        }
        // With a parent, a container link must exist from the parent's class to newClass, and the
        // principal needs WriteLinked on the parent.
        return getContainerLinkType(parent.getHandle().getClassName(), newClass) != null
            && checkAll(new DSObject[] {parent}, DSPermission.WriteLinked);
    }

    /**
     * The licence module a feature needs, or 0.
     */
    private static long featureLicense(String feature) {
        // Only the listed feature codes map to a license; the 0 returned otherwise makes
        // featureAvailable skip the license check.
        if (feature.equals(DSFeatureCodes.RECORDS_MANAGEMENT) || feature.equals(DSFeatureCodes.RM_DECLARE)
            || feature.equals(DSFeatureCodes.CREATE_RM_PRESETS)
            || feature.equals(DSFeatureCodes.CREATE_RM_CLASSIFICATIONS)
            || feature.equals(DSFeatureCodes.EDIT_RM_CLASSIFICATIONS)
            || feature.equals(DSFeatureCodes.VIEW_RM_ROLES)) {
            return DSLicenseCodes.RECORDS_MANAGEMENT;
        }
        if (feature.equals(DSFeatureCodes.ARCHIVE_NOW) || feature.equals(DSFeatureCodes.RESTORE)) {
            return DSLicenseCodes.ARCHIVE_SERVER;
        }
        if (feature.equals(DSFeatureCodes.FEDERATED_SEARCH)) {
            return DSLicenseCodes.FEDERATION;
        }
        if (feature.equals(DSFeatureCodes.SCHEDULE_WEBEX) || feature.equals(DSFeatureCodes.JOIN_WEBEX)) {
            return DSLicenseCodes.WEBEX_ENABLED;
        }
        if (feature.equals(DSFeatureCodes.CREATE_SPACE)) {
            return DSLicenseCodes.SPACES_ENABLED;
        }
        return 0;
    }

    /**
     * Features of weblogs, wikis and comments, which a licence may switch off.
     */
    private static boolean isSocialFeature(String feature) {
        return feature.equals(DSFeatureCodes.VIEW_WEBLOG_LISTS) || feature.equals(DSFeatureCodes.VIEW_WIKI_LISTS)
            || feature.equals(DSFeatureCodes.VIEW_COMMENTS) || feature.equals(DSFeatureCodes.EDIT_WEBLOG_ENTRY)
            || feature.equals(DSFeatureCodes.EDIT_COMMENT_ENTRY) || feature.equals(DSFeatureCodes.CREATE_COMMENT)
            || feature.equals(DSFeatureCodes.CREATE_COMMENT_ENTRY) || feature.equals(DSFeatureCodes.APPROVE_ENTRIES);
    }

    /**
     * Features that change the repository, which read-only user levels may not use.
     */
    private static boolean isChangingFeature(String feature) {
        // Looks only at the part after the last dot and tests it against verb prefixes. Example:
        // 'x.editProperties' starts with 'edit' and counts, while 'x.viewList' does not. A name
        // without a dot is tested whole.
        String name = feature.substring(feature.lastIndexOf('.') + 1);
        String[] verbs = {"create", "edit", "change", "delete", "add", "remove", "approve", "lock", "cut",
                          "paste", "copy", "run", "route", "respondTo", "publish", "export", "archive",
                          "restore", "rmDeclare", "import", "refresh", "schedule"};
        for (int i = 0; i < verbs.length; i++) {
            if (name.startsWith(verbs[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the server could ever offer the feature.
     */
    private boolean featureAvailable(String feature) throws DSException {
        // Checks run in order: the required license, the social-computing switch, then three
        // features answered from live state. Anything else counts as available.
        long license = featureLicense(feature);
        if (license != 0 && !this.server.isLicensed(license)) {
            return false;
        }
        // Here the license being present switches the social features off, the reverse of the
        // check above.
        if (isSocialFeature(feature) && this.server.isLicensed(DSLicenseCodes.DISALLOW_SOCIAL_COMPUTING)) {
            return false;
        }
        if (feature.equals(DSFeatureCodes.FEDERATED_SEARCH)) {
            return isFederated();
        }
        if (feature.equals(DSFeatureCodes.GLYPH_SCAN)) {
            // Answered from the flag cached at login, not from the server.
            return this.glyphScanIsRunning;
        }
        if (feature.equals(DSFeatureCodes.THREE_PERMISSION_MODE)) {
            return this.server.getCommonConfig().getThreePermissionMode();
        }
        return true;
    }

    public String canDo(String feature) throws DSException {
        if (feature == null) {
            throw new IllegalArgumentException();
        }
        // NEVER means the server cannot offer the feature at all. Otherwise the answer is YES or
        // NO, depending on whether the user's level is among whoCanDo's levels.
        if (!featureAvailable(feature)) {
            return DSPermit.NEVER;
        }
        return Arrays.asList(whoCanDo(feature)).contains(getUserLevel()) ? DSPermit.YES : DSPermit.NO;
    }

    public String canDo(String feature, DSObject obj) throws DSException {
        String answer = canDo(feature);
        // Only a YES for a changing feature on a real object is narrowed further, by a permission
        // check on that object.
        if (!DSPermit.YES.equals(answer) || obj == null || !isChangingFeature(feature)) {
            return answer;
        }
        String name = feature.substring(feature.lastIndexOf('.') + 1);
        int needed = DSPermission.WriteLinked;
        // Example: 'x.delete' needs Manage, 'x.editTitle' needs WriteObject, and 'x.addItem' falls
        // back to WriteLinked. 'editPermissions' is matched before the edit prefix, so it needs
        // Manage.
        if (name.equals("delete") || name.equals("changeOwner") || name.equals("editPermissions")) {
            needed = DSPermission.Manage;
        } else if (name.startsWith("edit") || name.equals("lockContent")) {
            needed = DSPermission.WriteObject;
        }
        return checkAll(new DSObject[] {obj}, needed) ? DSPermit.YES : DSPermit.NO;
    }

    public String[] whoCanDo(String feature) throws DSException {
        if (!featureAvailable(feature)) {
            return new String[0];
        }
        String[] levels = getUserLevels();
        // Changing features exclude the 'anonymous' and 'minimum' levels; other features are open
        // to every licensed level.
        if (!isChangingFeature(feature)) {
            return levels;
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < levels.length; i++) {
            if (!levels[i].equals("anonymous") && !levels[i].equals("minimum")) {
                result.add(levels[i]);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String[] whoCanDo(final int permission, final Set<DSClass> subObjectType) throws DSException {
        String[] levels = getUserLevels();
        ArrayList result = new ArrayList();
        for (int i = 0; i < levels.length; i++) {
            // A level that may not change anything has no write or manage permission.
            if ((permission & (DSPermission.AllWrite | DSPermission.Manage)) != 0
                && (levels[i].equals("anonymous") || levels[i].equals("minimum"))) {
                continue;
            }
            boolean enabled = true;
            // A level passes only if every class in subObjectType is enabled for it; a null or
            // empty set adds no restriction.
            for (Iterator it = (subObjectType == null) ? null : subObjectType.iterator(); it != null && it.hasNext();) {
                enabled &= isEnabledForLevel(((DSClass) it.next()).getEnabledUserLevels(), levels[i]);
            }
            if (enabled) {
                result.add(levels[i]);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String[] getUserLevels() throws DSException {
        // Cached from login when available, otherwise fetched from the server once.
        if (this.licensedUserLevels == null) {
            this.licensedUserLevels = this.server.getLicensedUserLevels();
        }
        return this.licensedUserLevels;
    }

    public String[] getUserLevelsExceptGuest() throws DSException {
        ArrayList result = new ArrayList(Arrays.asList(getUserLevels()));
        // List.remove by value drops only the first 'anonymous' entry.
        result.remove("anonymous");
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String[] getCreateUserLevels() throws DSException {
        // The same list as getUserLevelsExceptGuest.
        return getUserLevelsExceptGuest();
    }

    ///////////////////////////////////////////////////////////////////////////
    // DSAdminSession
    ///////////////////////////////////////////////////////////////////////////

    private void checkSiteAdmin() throws DSException {
        // Uses isAdmin with the same mask setServerProperty sends, so the membership shortcut can
        // refuse without a remote call.
        if (!isAdmin(1)) {
            throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin.");
        }
    }

    public DSClass cloneDSClass(DSClass clsToCopy, String cloneName, DSPropDesc[] propsToModify,
                                DSPropDesc[] propsToAdd, String[] propsToRemove, String[] sourceLinks,
                                String[] destLinks, String[] containerLinks, boolean cloneable,
                                DSDisplaySequence[] displaySequence, boolean removeDisplaySequence,
                                boolean canBeRecord, boolean contentIndexable)
        throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException {
        // The flag is set on the clone's DbClass after the base clone is built, so the
        // twelve-argument validation applies unchanged.
        DSClass clone = cloneDSClass(clsToCopy, cloneName, propsToModify, propsToAdd, propsToRemove,
                                     sourceLinks, destLinks, containerLinks, cloneable, displaySequence,
                                     removeDisplaySequence, canBeRecord);
        ((DSClassImpl) clone).getDbClass().isContentIndexable = contentIndexable;
        return clone;
    }

    public DSClass cloneDSClass(DSClass clsToCopy, String cloneName, DSPropDesc[] propsToModify,
                                DSPropDesc[] propsToAdd, String[] propsToRemove, String[] sourceLinks,
                                String[] destLinks, String[] containerLinks, boolean cloneable,
                                DSDisplaySequence[] displaySequence, boolean removeDisplaySequence,
                                boolean canBeRecord, boolean contentIndexable, String[] enabledUserLevels)
        throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException {
        DSClass clone = cloneDSClass(clsToCopy, cloneName, propsToModify, propsToAdd, propsToRemove,
                                     sourceLinks, destLinks, containerLinks, cloneable, displaySequence,
                                     removeDisplaySequence, canBeRecord, contentIndexable);
        // A null list keeps the user levels of the class that was copied.
        if (enabledUserLevels == null) {
            // A null list inherits the source class's enabled levels, or null when the source has
            // no DbClass.
            DbClass orig = ((DSClassImpl) clsToCopy).getDbClass();
            enabledUserLevels = orig == null ? null : orig.enabledUserLevels;
        }
        ((DSClassImpl) clone).getDbClass().enabledUserLevels = enabledUserLevels;
        return clone;
    }

    public DSLinkDesc createLinkDesc(String linktype, boolean readOnly, boolean multiSource,
                                     boolean multiDestination, String[] indexablePropNames,
                                     boolean autoDeleteDestinations, int autoInheritPermissions, boolean export,
                                     boolean setsModified, int sourcePermissions, int destinationPermissions,
                                     boolean includeInRecord, String[] enabledUserLevels)
        throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException {
        // accessDestPermissions defaults to 0 in this overload.
        return createLinkDesc(linktype, readOnly, multiSource, multiDestination, indexablePropNames,
                              autoDeleteDestinations, autoInheritPermissions, export, setsModified,
                              sourcePermissions, destinationPermissions, 0, includeInRecord, enabledUserLevels);
    }

    public DSLinkDesc createLinkDesc(String linktype, boolean readOnly, boolean multiSource,
                                     boolean multiDestination, String[] indexablePropNames,
                                     boolean autoDeleteDestinations, int autoInheritPermissions, boolean export,
                                     boolean setsModified, int sourcePermissions, int destinationPermissions,
                                     int accessDestPermissions, boolean includeInRecord, String[] enabledUserLevels)
        throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException {
        // The base descriptor is built first, then two fields are set directly on its DbLinkDesc.
        // Like the base method, this stays local.
        DSLinkDesc desc = createLinkDesc(linktype, readOnly, multiSource, multiDestination, indexablePropNames,
                                         autoDeleteDestinations, autoInheritPermissions, export, setsModified,
                                         sourcePermissions, destinationPermissions, includeInRecord);
        DbLinkDesc dbdesc = ((DSLinkDescImpl) desc).getDbLinkDesc();
        dbdesc.accessDestPermissions = accessDestPermissions;
        dbdesc.enabledUserLevels = enabledUserLevels;
        return desc;
    }

    public DSClassLabels makeEmptyClassLabels(Locale language) throws DSException, DSAdminPrivilegeException {
        // Builds an empty local label set; setClassLabels later casts it back.
        return new DSClassLabelsImpl(language);
    }

    public void setClassLabels(DSClassLabels labels) throws DSException, DSAdminPrivilegeException {
        // Site admin is required locally before the remote call. The class cache is reloaded only
        // after a successful write.
        checkSiteAdmin();
        try {
            getbsession().setClassLabels((DSClassLabelsImpl) labels);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
        // The class objects cache their labels, so they are loaded again.
        this.server.updateDSClasses();
    }

    public void indexRecoveryAdd(DSHandle theHandle, String jobIdentifier, String reason, Date dateQueued)
        throws DSException {
        try {
            // Queues one handle with its job id, reason and date.
            getbsession().indexRecoveryAdd(theHandle, jobIdentifier, reason, dateQueued);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public List<DSIndexRecoveryData> indexRecoveryGet() throws DSException {
        try {
            // Returns the queued recovery entries.
            return getbsession().indexRecoveryGet();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void indexRecoveryRemove(List<DSHandle> theHandles) throws DSException {
        try {
            // Removes the given handles from the recovery list.
            getbsession().indexRecoveryRemove(theHandles);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void indexRecoveryRemoveAll() throws DSException {
        try {
            // Clears the whole recovery list on the backend.
            getbsession().indexRecoveryRemoveAll();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public boolean indexRecoveryContainsHandle(DSHandle theHandle) throws DSException {
        try {
            // Membership test done on the backend.
            return getbsession().indexRecoveryContainsHandle(theHandle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void rebuildXMLIndex(int saveRate) throws DSException, DSAdminPrivilegeException {
        // Passes a null handle list to the by-handle variant.
        rebuildXMLIndexByHandle(null, saveRate);
    }

    public void rebuildXMLIndexByHandle(DSHandle[] handles, int saveRate)
        throws DSException, DSAdminPrivilegeException {
        try {
            // Handles and save rate go to the backend unchanged.
            getbsession().rebuildXMLIndex(handles, saveRate);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSXMLIndexStatus rebuildXMLStatus() throws DSException, DSAdminPrivilegeException {
        try {
            // Reports the progress of the XML index rebuild.
            return getbsession().rebuildXMLStatus();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getIndexServiceName() throws DSException {
        try {
            // Read from the backend.
            return getbsession().getIndexServiceName();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setUserSeatLicenseEnable(DSHandle[] userHandles, long qLimit, boolean value)
        throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException {
        try {
            // The same qLimit goes into both license-code positions of setUserLicenseEnable, where
            // setInteractEnable and setRMEnable pass two different codes.
            getbsession().setUserLicenseEnable(qLimit, qLimit, userHandles, value);
        } catch (RemoteException rex) {
            throw new DSException(28, rex);
        }
    }

    public void setUserContributorDeclareEnable(DSHandle[] userHandles, boolean value)
        throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException {
        try {
            // Sets the flag for all given users at once.
            getbsession().setUserContributorDeclareEnable(userHandles, value);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setUserLevel(DSHandle[] userHandles, String level)
        throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException {
        try {
            // Sets the level for all given users at once.
            getbsession().setUserLevel(userHandles, level);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setIsActive(DSHandle[] userHandles, boolean value)
        throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException {
        try {
            // Sets the active flag for all given users.
            getbsession().setIsActive(userHandles, value);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setChangePasswordAtLogin(DSHandle[] userHandles, boolean value)
        throws DSException, DSAdminPrivilegeException {
        try {
            // Sets the flag for all given users; the cached flag of this session is not updated.
            getbsession().setChangePasswordAtLogin(userHandles, value);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setPasswordExpiration(DSHandle[] userHandles, Date expiration)
        throws DSException, DSInvalidLicenseException, DSAdminPrivilegeException {
        try {
            // Network failures here use code 28, as in the license methods.
            getbsession().setPasswordExpiration(userHandles, expiration);
        } catch (RemoteException rex) {
            throw new DSException(28, rex);
        }
    }

    public void setDocCountQuota(DSHandle[] userHandles, int quota)
        throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException {
        try {
            // setQuota is told which quota by the property name 'docCountQuota'.
            getbsession().setQuota(userHandles, "docCountQuota", quota);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setContentSizeMBQuota(DSHandle[] userHandles, int quota)
        throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException {
        try {
            // Same call as the document-count quota, with 'contentSizeMBQuota'.
            getbsession().setQuota(userHandles, "contentSizeMBQuota", quota);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public double[] getMemoryReport() throws DSException {
        try {
            // Goes to the backend server object, not to this session, so no closed check applies.
            return this.server.getBServer().getMemoryReport();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void scheduleGC() throws DSException {
        try {
            // Also goes to the backend server object.
            this.server.getBServer().scheduleGC();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventInfo[] getQueueInfo() throws DSException {
        try {
            // Wraps each DbQueueInfo in a DSEventInfoImpl, keeping the order.
            ArrayList<DbQueueInfo> queues = getbsession().getQueueInfo();
            DSEventInfo[] infos = new DSEventInfo[queues.size()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = new DSEventInfoImpl(queues.get(i));
            }
            return infos;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventObj[] getQueuedEvents(String queueName) throws DSException {
        try {
            ArrayList<DSEventObj> events = getbsession().getQueuedEvents(queueName);
            // Converts the returned list into an array of the same order.
            return events.toArray(new DSEventObj[events.size()]);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSReceiverStatus getReceiverStatus(String queueName) throws DSException {
        try {
            // Status of the named queue's receiver.
            return getbsession().getReceiverStatus(queueName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void removeEvents(String queueName, String[] eventIDs, int[] entryIndexes) throws DSException {
        try {
            // Event ids and entry indexes are passed as parallel arrays.
            getbsession().removeEvents(queueName, eventIDs, entryIndexes);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventRemainingCapacity[] getEventRemainingCapacity() throws DSException {
        try {
            // Capacity for all queues in one call.
            return getbsession().getEventRemainingCapacity();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSEventRemainingCapacity getEventRemainingCapacity(String queueName) throws DSException {
        // Linear search through the full capacity list; a null list or no match gives null.
        DSEventRemainingCapacity[] all = getEventRemainingCapacity();
        for (int i = 0; all != null && i < all.length; i++) {
            if (queueName.equals(all[i].getQueueName())) {
                return all[i];
            }
        }
        return null;
    }

    public List<DSHandle> getPrincipalsWithPermission(List<DSHandle> principals, List<DSHandle> objects,
                                                      int permissions)
        throws DSException {
        try {
            // The filtering of principals happens on the backend.
            return getbsession().getPrincipalsWithPermission(principals, objects, permissions);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // DSSessionSpecial
    ///////////////////////////////////////////////////////////////////////////

    public DSHandle recreateWorkspace(DSHandle handle, DSProperties properties, String userName,
                                      DSHandle ownerHandle, DSHandle sourceHandle, DSHandle rootHandle,
                                      DSAclEntry[] aclEntry)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException {
        try {
            // properties is read before the call, so it must be non-null.
            return getbsession().recreateWorkspace(handle, new DbProperties(properties.getDSClassName(), properties.toMap()), userName, ownerHandle,
                                                   sourceHandle, rootHandle, aclEntry);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setDomainPrincipals(Map forUserLevels, String domainName)
        throws DSException, DSAuthorizationException {
        try {
            // The map and domain go to the backend unchanged.
            getbsession().setDomainPrincipals(forUserLevels, domainName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void unsetDomainPrincipals(String domainName) throws DSException, DSAuthorizationException {
        try {
            // Undoes setDomainPrincipals for the domain.
            getbsession().unsetDomainPrincipals(domainName);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setContentRuleClientData(Serializable data) throws DSException {
        try {
            // The Serializable data travels as is.
            getbsession().setContentRuleClientData(data);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSAPIUsageReport getAPIUsageReport() throws DSException {
        try {
            // Wraps the backend's connection usage report.
            return new DSAPIUsageReport(getbsession().getConnectionUsageReport());
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSAPIUsageItem[] getAPIUsageItems() throws DSException {
        try {
            // Each DbConnectionUsageItem becomes a DSAPIUsageItem, keeping the order.
            DbConnectionUsageItem[] items = getbsession().getConnectionUsageItems();
            DSAPIUsageItem[] result = new DSAPIUsageItem[items.length];
            for (int i = 0; i < items.length; i++) {
                result[i] = new DSAPIUsageItem(items[i]);
            }
            return result;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void enableAPIUsageItems(boolean enable) throws DSException {
        try {
            // Switches the collection of usage items on the backend.
            getbsession().enableConnectionUsageItems(enable);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String[] checkSufficientSeats(String previousError) throws DSException {
        try {
            // Network failures use code 28.
            return getbsession().checkSufficientSeats(previousError);
        } catch (RemoteException rex) {
            throw new DSException(28, rex);
        }
    }

    public void forwardEvent(String queueName, DSEventObj event) throws DSException {
        try {
            // Forwards one event to the named queue.
            getbsession().forwardEvent(queueName, event);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void forwardSubscribedBatches(String queueName, List<DSSubscribedBatch> batches, boolean urgent)
        throws DSException {
        try {
            // The urgent flag passes through unchanged.
            getbsession().forwardSubscribedBatches(queueName, batches, urgent);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSForwardedEventReceiver getForwardedEventReceiver(String queueName) throws DSException {
        // A new receiver per call, bound to this session; no remote call here.
        return new DSForwardedEventReceiver(queueName, this);
    }

    public DSHandle lookupUserRemoteDN(String dn) throws DSException {
        try {
            // The string 'User' selects the principal class the backend searches.
            return getbsession().lookupPrincipalRemoteDN(dn, "User");
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSHandle lookupGroupRemoteDN(String dn) throws DSException {
        try {
            // Same lookup with 'Group'.
            return getbsession().lookupPrincipalRemoteDN(dn, "Group");
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSObjectIterator getFileCabinetRoots(DSSelectSet select) throws DSException {
        try {
            // Roots come back wrapped with this session.
            return new DSObjectIteratorImpl(this, getbsession().getFileCabinetRoots(select));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public ContentStoreStats getContentStoreStats() throws DSException {
        try {
            // Read from the backend.
            return getbsession().getContentStoreStats();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getContentStoreSizes() throws DSException {
        try {
            // Returns the sizes as the backend formats them in a string.
            return getbsession().getContentStoreSizes();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Gets the subscriptions that apply to the objects of the events.
     */
    public List<DSSubscription> getApplicableSubscriptions(List<DSEventObj> events, DSSelectSet selectSet)
        throws DSException {
        // Collects the distinct handles of all events in first-seen order and ORs their types,
        // then asks the backend once for the login principal's subscriptions.
        ArrayList<DSHandle> objects = new ArrayList<DSHandle>();
        int eventTypes = 0;
        for (DSEventObj event : events) {
            DSHandle[] handles = eventHandles(event);
            for (int i = 0; handles != null && i < handles.length; i++) {
                if (!objects.contains(handles[i])) {
                    objects.add(handles[i]);
                }
            }
            eventTypes |= event.getType();
        }
        try {
            DbResultIterator result = getbsession().getApplicableSubscriptions(objects, getLoginPrincipalHandle(),
                                                                               null, eventTypes, selectSet);
            ArrayList<DSSubscription> subscriptions = new ArrayList<DSSubscription>();
            DSObjectIterator it = new DSObjectIteratorImpl(this, result);
            // The backend iterator is drained eagerly into a list, each entry cast to
            // DSSubscription.
            while (it.hasNext()) {
                subscriptions.add((DSSubscription) it.nextObject());
            }
            return subscriptions;
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    /**
     * Tells whether a listing can be sorted by the property: a single-valued property of a
     * class with its own column.
     */
    public boolean isPropSortable(String fullPropName) throws DSException {
        // Example: 'Document.title' with a single-valued title is sortable. 'title', '.title' or
        // an unknown class give false, as does a property the class lacks.
        int dot = fullPropName.indexOf('.');
        if (dot <= 0 || !this.server.containsDSClass(fullPropName.substring(0, dot))) {
            return false;
        }
        DSPropDesc desc = this.server.getDSClass(fullPropName.substring(0, dot))
            .getPropDesc(fullPropName.substring(dot + 1));
        return desc != null && !desc.isMultiValued();
    }

    ///////////////////////////////////////////////////////////////////////////
    // DSRMSession
    ///////////////////////////////////////////////////////////////////////////

    public String getComponentName(DSRMComponentID component) throws DSException {
        try {
            // Read from the backend.
            return getbsession().getComponentName(component);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getWorkingComponentLabel(DSRMComponentID component) throws DSException {
        // The working label shows the path of the component, which tells apart components of
        // the same name.
        String path = getPathFromComponentID(component);
        // Falls back to the plain label when the backend returns no path.
        return (path != null) ? path : getComponentLabel(component);
    }

    public String getRecordTypeLabel(DSRMRecordType recordType) throws DSException {
        try {
            // Read from the backend.
            return getbsession().getRecordTypeLabel(recordType);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSPropDesc[] getPropDescsDeclare(DSRMRecordType type, boolean includeRequiredForDeclare,
                                            boolean onlyAdministratorEditable)
        throws DSException {
        // The component argument is null in this form.
        return getPropDescsDeclare(null, type, includeRequiredForDeclare, onlyAdministratorEditable);
    }

    public DSPropDesc[] getPropDescs(DSRMRecordType type) throws DSException {
        try {
            // Descriptors for the record type, read from the backend.
            return getbsession().getPropDescs(type);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMPropertyMappings getPropertyMapping(String targetSystem, DSRMRecordType recordType)
        throws DSException {
        try {
            // The raw mapping is wrapped together with the target system and record type.
            return new DSRMPropertyMappingsImpl(targetSystem, recordType,
                                                getbsession().getPropertyMapping(targetSystem, recordType));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String declareObject(DSHandle handle, DSRMComponentID component, DSRMRecordType type, Map propVals,
                                boolean retainAllVersions)
        throws DSException {
        try {
            // declareObject and declareDocument differ only in the fifth argument, false here and
            // true there.
            return getbsession().declareRecord(handle, component, type, propVals, false, retainAllVersions);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String declareDocument(DSHandle handle, DSRMComponentID component, DSRMRecordType type, Map propVals,
                                  boolean retainAllVersions)
        throws DSException {
        try {
            // Same call with the fifth argument true.
            return getbsession().declareRecord(handle, component, type, propVals, true, retainAllVersions);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMRecordType[] getRecordTypes() throws DSException {
        try {
            // All record types in one call.
            return getbsession().getRecordTypes();
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMIDRecordTypesPairsIterator getIDRecordTypesPairs(DSRMComponentID[] componentIDs)
        throws DSException {
        Map pairs = new HashMap();
        // One remote call per component through getLegalRecordTypes, and each id maps to a mutable
        // list copy of its types. A duplicate id keeps the last lookup.
        for (int i = 0; componentIDs != null && i < componentIDs.length; i++) {
            pairs.put(componentIDs[i], new ArrayList(Arrays.asList(getLegalRecordTypes(componentIDs[i]))));
        }
        return new DSRMIDRecordTypesPairsIteratorImpl(pairs);
    }

    public DSClassificationHelper makeClassificationHelper(DSHandle target) throws DSException {
        // The helper is built locally for the target.
        return new DSClassificationHelperImpl(this, target);
    }

    public boolean isClassified(DSObject target) throws DSException {
        // A null target answers false. Otherwise the object counts as classified when the helper
        // returns any data.
        return target != null && makeClassificationHelper(target.getHandle()).getAllData().length > 0;
    }

    public void submitRecordPropertyChange(DSHandle handle, Map propVals) throws DSException {
        try {
            // Property changes go to the backend as a map.
            getbsession().submitRecordPropertyChange(handle, propVals);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String makeRecordName(DSHandle handle) throws DSException {
        try {
            // The name is made on the backend.
            return getbsession().makeRecordName(handle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setSuccessor(String predecessor, String successor) throws DSException {
        try {
            // Links the two records by their string ids.
            getbsession().setSuccessor(predecessor, successor);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setRelatedRecords(String[] rmInstanceHandles) throws DSException {
        try {
            // The ids are passed as given.
            getbsession().setRelatedRecords(rmInstanceHandles);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getPathFromRMInstanceHandle(String instanceHandle) throws DSException {
        try {
            // Maps to the backend's getPathFromID.
            return getbsession().getPathFromID(instanceHandle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSHandle[] getHandlesFromRMInstanceHandle(String instanceHandle) throws DSException {
        try {
            // Handles for the instance handle.
            return getbsession().getHandlesFromRMInstanceHandle(instanceHandle);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String getPathFromComponentID(DSRMComponentID componentID) throws DSException {
        // The component id is passed as its string form to the instance-handle path lookup.
        return getPathFromRMInstanceHandle(componentID.toString());
    }

    public DSRMComponentID getComponentIDFromPath(String path) throws DSException {
        String id = getRMInstanceHandleFromPath(path);
        // A null id from the backend means no component.
        return (id == null) ? null : new DSRMComponentID(id);
    }

    public DSRMComponentPathIterator getPathsFromComponentIDs(DSRMComponentID[] componentIds) throws DSException {
        // Pairs keep the input order, with one remote call per id.
        ArrayList pairs = new ArrayList();
        for (int i = 0; componentIds != null && i < componentIds.length; i++) {
            pairs.add(new DSRMComponentPathPairImpl(componentIds[i], getPathFromComponentID(componentIds[i])));
        }
        return new DSRMComponentPathIteratorImpl(pairs);
    }

    public String getRMInstanceHandleFromPath(String path) throws DSException {
        try {
            // Maps to the backend's getIDFromPath.
            return getbsession().getIDFromPath(path);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMIterator getSuccessorChain(String rmInstanceHandle) throws DSException {
        try {
            // The chain comes back wrapped in a DSRMIteratorImpl.
            return new DSRMIteratorImpl(getbsession().getSuccessorChain(rmInstanceHandle));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMObject getRMObject(String rmInstanceHandle) throws DSException {
        try {
            DSRMERecordObject rmeObject = getbsession().getRMObject(rmInstanceHandle);
            // A null object from the backend gives null; otherwise it is wrapped.
            return (rmeObject == null) ? null : new DSRMObjectImpl(rmeObject);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMIterator getRMObjects(String[] rmInstanceHandles) throws DSException {
        try {
            // All objects in one call.
            return new DSRMIteratorImpl(getbsession().getRMObjects(rmInstanceHandles));
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public int getRequiredPropDescsCount(DSRMRecordType recordType) throws DSException {
        try {
            // Count for the record type.
            return getbsession().getRequiredPropDescsCount(recordType);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public String[] getEditablePropertyNames(String component) throws DSException {
        try {
            // Names for the component, read from the backend.
            return getbsession().getEditablePropertyNames(component);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public void setEditablePropertyNames(String component, String[] propertyNames) throws DSException {
        try {
            // The array goes to the backend unchanged.
            getbsession().setEditablePropertyNames(component, propertyNames);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }

    public DSRMERecordType getRMERecordType(DSRMRecordType recordType) throws DSException {
        try {
            // Record type lookup, used by the component overload above.
            return getbsession().getRMERecordType(recordType);
        } catch (RemoteException rex) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, rex);
        }
    }
}
