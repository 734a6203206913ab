package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSSchemaChangeListImpl;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.SystemState;
import com.cymelia.docushare.property.DSModifySchemaDetails;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.recordsmgmt.DSRMEServer;
import com.cymelia.docushare.recordsmgmt.DSRMESession;
import com.cymelia.docushare.search.SearchServer;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.db.DbConnection.ACLChangeReport;
import com.cymelia.docushare.db.DbCachedTreeData;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbConnectionUsageReport;
import com.cymelia.docushare.db.DbQueueInfo;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeferredEventInfo;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.exporter.DSContentExporter;
import com.cymelia.docushare.federated.DSEditablePropertyMapping;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.client.DSAclEntryProxyImpl;
import com.cymelia.docushare.impl.client.DSClassLabelsImpl;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.impl.client.DSCompoundCreateReportImpl;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.jobservice.DSBackgroundJobServiceImpl;
import com.cymelia.docushare.jobservice.DSChangeOwnerJobState;
import com.cymelia.docushare.jobservice.DSDeleteObjectsJobState;
import com.cymelia.docushare.jobservice.DSExpungeObjectsJobState;
import com.cymelia.docushare.jobservice.DSModifyACLJobState;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
import com.cymelia.docushare.jobservice.DSRestoreObjectsJobState;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.query.DSIndexRecoveryData;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator;
import com.cymelia.docushare.xdb.DSXDBQuery;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import java.util.Iterator;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import java.util.HashSet;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.db.DbResultIterator;
import java.util.ArrayList;
import com.cymelia.docushare.content.ContentID;
import com.cymelia.docushare.content.ContentStoreAddReport;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.impl.util.DSFileUtil;
import com.cymelia.docushare.license.DSLicense;
import java.io.File;
import java.io.IOException;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbResultExtendedItem;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanCommon;
import java.rmi.Naming;
import java.util.Hashtable;
import java.util.Properties;
import com.cymelia.docushare.db.DbSearchResultSet;
import com.cymelia.docushare.db.SearchResultCloseNotifier;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import com.cymelia.docushare.db.DbOrderedResultIterator;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import java.text.SimpleDateFormat;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.recordsmgmt.DeclarationInfo;

public class BackendSessionImpl extends AbstractBackendImpl
implements BackendSession {
	
	////////////////////////////////////////////////////////////////////////
	// Data members
	////////////////////////////////////////////////////////////////////////

	/**
	 * Cached server object.
	 */
	private final BackendServerImpl server;
	
	/**
	 * Session ID of this object.
	 */
	private final long sessionID;

	/**
	 * Handle of the principal that was authenticated for this session.
	 * Replaced when the login is changed.
	 */
	private DSHandle loginPrincipalHandle;
	
	/**
	 * Domain of the login principal, looked up on demand.
	 */
	private String domain;

	/**
	 * Set to true when this object is open. 
	 */
	private boolean isOpen = false;

	/**
	 * Current locale for this session.
	 */
	private Locale locale;
	
	private Runtime myRuntime;

	private static Boolean versionSynchronizer = new Boolean(true);

	/**
	 * Set from the "filterSearchResult" server property.
	 */
	private static boolean filterSearchResult = false;

	private static Boolean userInstanceCountSynchronizer = new Boolean(true);

	private static int userInstanceCount = -1;

	private DSRMESession rmeSession = null;

	private static DSRMEServer rmeServer = null;

	private static Boolean rmeServerSynchronizer = new Boolean(true);

	/**
	 * How many documents the sessions created and how long that took, in milliseconds.
	 */
	private static final Object createTimesSynchronizer = new Object();
	private static int createDocumentCalls = 0;
	private static long createDocumentTotalMS = 0;
	private static long createDocumentLastMS = 0;
	
	////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////

	/**
	 * Create a new session object
	 * @param server the cached server object.
	 * @param sessionID the session ID of this object.
	 * @param principalHandle the login principal.
	 * @throws DSException on error.
	 */
	BackendSessionImpl(BackendServerImpl server, long sessionID,
				   DSHandle principalHandle)
		throws DSException
	{
		// check the parameters
		myRuntime = Runtime.getRuntime();
		if ( (server == null) || (principalHandle == null) ) {
			throw new IllegalArgumentException();
		}

		// init this class
		this.server = server;
		long beginTime = 0;
		if (this.server.logger.isTraceEnabled()) {
			beginTime = beginTrace("BackendSessionImpl.constructor");
		}
		this.sessionID = sessionID;
		this.loginPrincipalHandle = principalHandle;
		this.domain = null;
		String lang = "en";
		String country = "";
		try {
			// read the default locale and parse it
			String localeString = server.getCommonConfig("123").getDefaultLocale();
			StringTokenizer st = new StringTokenizer(localeString, "_-");
			lang = st.nextToken();
			if ( st.hasMoreTokens() ) {
				country = st.nextToken();
			}
		} catch (Exception e) {
			// Fall back to locale 'en' and log a message about it.
			server.logger.error("Missing or invalid default locale, using 'en'.");
		}
		locale = new Locale(lang, country);
		
		// Cause the classes to be loaded from the DB by the server.
		DbConnection connection = null;
		try {
          if (BackendServerImpl.classes == null) {
            connection = server.getConnection("refreshClasses");
            refreshClasses(connection,false);                                    
          }
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
            if (this.server.logger.isTraceEnabled()) {
              endTrace("BackendSessionImpl.constructor", beginTime);
            }
			
		}
		
		// set the session open flag.
		isOpen = true;
		
		DSServerPropertyBean dsprops = null;
		try {
			 dsprops = (DSServerPropertyBean) server.getConfig("123");
		} catch (Exception e) {
			server.logger.error("search: " +
					"Error getting server properties. " +
					"Exception: "+e.getMessage());
		}
		if(dsprops != null) {
			if(dsprops.getProperty("filterSearchResult") != null) {
				if(dsprops.getProperty("filterSearchResult").equals("true"))
					filterSearchResult = true;
			}
		} 
	}

	/**
     * Reload the class descriptions from the database
     * @param connection connection object to use
     * @param forceIt: true to force refresh of class data from DB even if already loaded
     * @throws DSException on error
	 */
	private void refreshClasses(DbConnection connection, boolean forceIt) throws DSException {
		if ( (server.classes == null) || forceIt) {
		    server.classes = null;
            server.getDSClasses(connection);
		}
	}
	
	/**
     * Reload the link descriptions
     * @param connection connection object to use
	 */
	private void refreshLinks(DbConnection connection) throws DSException {
		DbLinkDesc[] linksArray = connection.loadLinkDescs();
		for (int i = 0; i < linksArray.length; i++) {
			server.links.put((linksArray[i]).linkType, linksArray[i]);
		}
	}
	
	/**
	 * Update the last_login property of the login principal.
	 * @throws DSException on error.
	 */
	void updateLastLogin()
		throws DSException 
	{
		//Don't attempt to update the last-login date if in read only or admin mode or if we aren't licensed
		
		try {
			if (!server.readWriteModeNeeded()) {
				server.logger.info("NOT updating the last login date for user " + loginPrincipalHandle + " because the system is in Admin or Read-only mode");
				return;
			}
		} catch (DSLicenseException le) {
			server.logger.info("NOT updating the last login date for user " + loginPrincipalHandle + " because we have no license: " + le.getClass().getName() + " with this message: " + le.getMessage());
			return;
		}
		DbConnection connection = null;
		try {
			HashMap<String, Object> props = new HashMap<String, Object>();
			props.put("last_login", new Date());

            connection = server.getConnection("updateLastLogin");
            connection.beginTransaction();
			connection.saveProperties(loginPrincipalHandle, props,
					server.getMembership(connection, loginPrincipalHandle),
					false, false);
			connection.commit();
			
			// generate a secondary event for this change 
			DSEventObjectInfo info = new DSEventObjectInfo(loginPrincipalHandle, null, null, loginPrincipalHandle);
			emitObjectEvent(32,new DSEventObjectInfo[] {info},new String[] {"last_login"});
		} catch (DSAuthorizationException e) {
			// if unable to update, just give up
		    server.logger.error("BackendSessionImpl.updateLastLogin: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
		    connection.rollback();
		} catch (DatabaseException de){
			server.logger.error("BackendSessionImpl.updateLastLogin 2: caught exception " + de.getClass().getName() + " with message: " + de.getMessage());
			connection.rollback();
			throw new DSException(de.errorCode, de);
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
		}
	}
	
	/**
	 * Update the last_whats_new date associated with this handle.
	 * @throws DSException on error.
	 */
	public void updateLastWhatsNew(DSHandle handle, Date last_whats_new)
		throws DSException 
	{
		DbConnection connection = null;
		try {
			HashMap<String, Object> props = new HashMap<String, Object>();
			props.put("last_whats_new", last_whats_new);

            connection = server.getConnection("updateLastWhatsNew");
            connection.beginTransaction();
			connection.saveProperties(handle, props,
					server.getMembership(connection, loginPrincipalHandle),
					false, false);
			connection.commit();
			
			// generate a secondary event for this change 
			DSEventObjectInfo info = new DSEventObjectInfo(loginPrincipalHandle, null, null, loginPrincipalHandle);
			emitObjectEvent(32,new DSEventObjectInfo[] {info},new String[] {"last_whats_new"});
		} catch (DSAuthorizationException e) {
			// if unable to update, just give up
		    server.logger.error("BackendSessionImpl.updateLastWhatsNew: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
		    connection.rollback();
		} catch (DatabaseException de){
			server.logger.error("BackendSessionImpl.updateLastWhatsNew 2: caught exception " + de.getClass().getName() + " with message: " + de.getMessage());
			connection.rollback();
			throw new DSException(de.errorCode, de);
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	// BackendSession interface
	////////////////////////////////////////////////////////////////////////
	
	public int hashCode() {
		return (server.hashCode()) ^ ((int)((sessionID>>32) ^ sessionID));
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof BackendSessionImpl) {
			BackendSessionImpl bsession = (BackendSessionImpl)obj;
			return server.equals(bsession.server) && (sessionID == bsession.sessionID);
		}
		return false;
	}

	public BackendServer getServer()
		throws DSException
	{
		return server;
	}
	
	public boolean isClosed()
		throws DSException
	{
		return !isOpen;
	}
	
	public void close()
		throws DSException
	{
		// let the server know about closing the session
		if (rmeSession != null) {
			try {
				rmeSession.close();
			} catch (RemoteException r) {}
		}
		server.releaseSession(this);
		isOpen = false;
	}

	protected void finalize() throws Throwable {
		try {
			server.releaseSession(this);
		} finally {
			super.finalize();
		}
	}

	public DSHandle getLoginPrincipalHandle()
		throws DSException
	{
		return loginPrincipalHandle;
	}

	public long getSessionID()
		throws DSException
	{
		return sessionID;
	}

	public DSCredential getCredential()
		throws DSException
	{
		long beginTime = 0;
		if(server.logger.isTraceEnabled()) {
			beginTime = beginTrace("BackendSessionImpl.getCredential");
		}
		DSCredential credential = server.createCredential(loginPrincipalHandle, sessionID);
        if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.getCredential", beginTime);
		}
		
		return credential;
	}
	
	public DSCredential getCredential(DSHandle userHandle)
		throws DSException, RemoteException
	{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.getCredential");
	}
	DSCredential credential = server.createCredential(userHandle, sessionID);
    if(server.logger.isTraceEnabled()) {
		endTrace("BackendSessionImpl.getCredential", beginTime);
	}
	
	return credential;
	}
	
	public String getDomain()
		throws DSException
	{
		long beginTime = 0;
		if(server.logger.isTraceEnabled()) {
			beginTime = beginTrace("BackendSessionImpl.getDomain");
		}
		// Look up the domain if we don't have it already
		if (domain == null) {
			DbConnection connection = null;
			try {
                connection = server.getConnection("getDomain");
				DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
				domain = membership.getDomain(connection);
			} finally {
				if (connection != null) {
 					server.releaseConnection(connection);
					connection = null;
				}
			}
		}
        if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.getDomain", beginTime);
		}
		return domain;
	}
	
	public SessionInfoBean changeLogin(String domain, String authority, String credential)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException
	{
		// The server changes this session's principal through changeLoginPrincipal.
		return server.changeLogin(domain, authority, credential, this);
	}
	
	public void changeLoginPrincipal(DSHandle newLoginPrincipal)
		throws DSException
	{
		loginPrincipalHandle = newLoginPrincipal;
		domain = null;
	}
	
    public Locale getLocale()
        throws DSException
    {
        return locale;
    }
 
    public Locale setLocale(Locale locale)
    throws DSException
    {
        Locale prevLocale = this.locale;
        this.locale = locale;
        return prevLocale;
    }

	public int getSystemMode()
		throws DSException
	{
		if (server.getMode().equals("Admin"))
			return 1;
		else if (server.getMode().equals("ReadWrite"))
			return 3;
	    else if (server.getMode().equals("ReadOnly"))
			return 2;
		else
			throw new DSException(DSException.INVALID_SYSTEM_MODE, "Internal error.  Mode not known in getSystemMode()");
	}

	public void setSystemMode(int newMode)
		throws DSException, DSAdminPrivilegeException
	{
		long beginTime = 0;
		if(server.logger.isTraceEnabled()) {
			beginTime = beginTrace("BackendSessionImpl.setSystemMode "+newMode);
		}
		DbMembership membership = server.getMembership(loginPrincipalHandle);
		if (!membership.isSiteAdmin() && !membership.isContentAdmin() && !membership.isAccountAdmin()) {
			// Must have either siteAdmin, contentAdmin or accountAdmin rights
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
					                            loginPrincipalHandle.toString() + "Must be admin to set system mode.");
		} 

		else if (newMode == 1 && !membership.isContentAdmin()) {
		    // Must have contentAdmin privilege to put system in Admin mode
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
                                                loginPrincipalHandle.toString() + "Must be contentAdmin to put the system in admin mode.");
		}
		MonitorServiceControl monitor = server.getMonitor();
		try {
			if (newMode == 1)
				monitor.changeState("123", new SystemState("Admin"));
			else if (newMode == 3)
				monitor.changeState("123", new SystemState("ReadWrite"));
			else if (newMode == 2)
				monitor.changeState("123", new SystemState("ReadOnly"));
		} 
		catch (RemoteException e) {
			server.logger.error("BackendSessionImpl.setSystemMode: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
		catch (MonitorException m) {
			server.logger.error("BackendSessionImpl.setSystemMode 2: caught exception " + m.getClass().getName() + " with message: " + m.getMessage());
			throw new DSException(DSException.UNKNOWN, m);
		}
		
        if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.setSystemMode", beginTime);
		}
  
	}

	public synchronized DSModifySchemaReport modifySchema(DbConnection.SchemaChangeElement[] changes)
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		long beginTime = 0;
		if(server.logger.isTraceEnabled()) {
			beginTime = beginTrace("BackendSessionImpl.modifySchema");
		}

		// Check mode
		if (!(server.readWriteModeNeeded() || server.adminModeNeeded())) {
			throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read-write or admin mode");
		}
  
		// Save off current class list
		Map<String, DbClass> oldClasses = new HashMap<String, DbClass>();
		DbClass[] oldClassArray = server.getDSClasses();
		for (int i = 0; i < oldClassArray.length; i++)
			oldClasses.put((oldClassArray[i]).name, oldClassArray[i]);

		DbConnection connection = null;
		DSModifySchemaReport report = null;
		try {
            connection = server.getConnection("modifySchema");
            DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
            if (!membership.isContentAdmin() && !membership.isSiteAdmin()) {
				throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
				                                    loginPrincipalHandle.toString() + "Must be content or site admin.");
			}
			
			// attempt to modify the schema
			connection.beginTransaction();
			report = connection.modifySchema(changes,
					                                               server.getMembership(connection, loginPrincipalHandle),
					                                               server.adminModeNeeded());
			connection.commit();
                        // clear cached indexes in the database class. 
                        connection.resetIndexes();
			
			// reload the classes and links
			refreshClasses(connection,true);
                        refreshLinks(connection);
		} catch (DSException e) {
			connection.rollback(); 
			server.logger.error("BackendSessionImpl.modifySchema: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			throw e;
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
        if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.modifySchema", beginTime);
		}
  
		}
		
		// fire the event
		emitClassesChangedEvent(new DSSchemaChangeListImpl(changes),
				                report.getLostIndexNames(),
				                report.dataChanged(),
				                oldClasses,
				                report.getDetails());
		
		// fire individual property events
		DSModifySchemaDetails[] details = report.getDetails();
		if (details != null) {
			for (int i = 0; i < details.length; i++) {
				DSEventObjectInfo info = new DSEventObjectInfo(details[i].getHandle(), null, null, loginPrincipalHandle);		
				emitObjectEvent(32,
						            new DSEventObjectInfo[] {info},
						            new String[] {details[i].getPropertyName()});
			}
		}
		
  
	
		return report;
	}
	
	public void rebuildSearchIndex()
	throws DSException, DSAdminPrivilegeException, java.rmi.RemoteException
{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.rebuildSearchIndex");
	}

	  // The caller must be a content admin or a site admin
	  DbMembership membership = server.getMembership(loginPrincipalHandle);
	  if (!membership.isContentAdmin() && !membership.isSiteAdmin())
	    {
	      throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
	                                          loginPrincipalHandle.toString() + "Must be content or site admin.");
	    }
	  
	  // Make sure we are in read or read-write mode.
	  if (!server.readModeNeeded())
	    {
	      throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode");
	    }
	  // Ask the search server to rebuild the index.
	  SearchServer searchServer = server.getSearchServer();
      searchServer.reindexAll("123");     

        if(server.logger.isTraceEnabled()) {
		endTrace("BackendSessionImpl.rebuildSearchIndex", beginTime);
	}
 
}

public DSReindexAllStatus rebuildSearchIndexStatus()
throws DSException, DSAdminPrivilegeException, java.rmi.RemoteException
{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.rebuildSearchIndexStatus");
	}
	DSReindexAllStatus status;

	  // The caller must be a content admin or a site admin
	  DbMembership membership = server.getMembership(loginPrincipalHandle);
	  if (!membership.isContentAdmin() && !membership.isSiteAdmin())
	    {
	      throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
	                                          loginPrincipalHandle.toString() + "Must be content or site admin.");
	    }
	  
	  // Make sure we are in read or read-write mode.
	  if (!server.readModeNeeded())
	    {
	      throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode");
	    }
	  // Ask the search server for the status of the index rebuild.
	  SearchServer searchServer = server.getSearchServer();
      status = searchServer.getReindexAllStatus("123");   

        if(server.logger.isTraceEnabled()) {
		endTrace("BackendSessionImpl.rebuildSearchIndexStatus", beginTime);
	}
	return status;
 
}


/**
 * Write the class label information to the database.
 * 
 * @throws DSException
 * @throws DSAdminPrivilegeException 
 */
public void setClassLabel(String className, Locale locale, String labelString)
	throws DSException, DSAdminPrivilegeException
{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.setClassLabel " + labelString);
	}

		// Check mode
	    if (!server.readWriteModeNeeded()) {
	        throw new DSBadStateException(DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode");
	    }
		
		// start a transaction to set the class label
		DbConnection connection = null;
		try {
            connection = server.getConnection("setClassLabel");
            if (!(server.getMembership(connection, loginPrincipalHandle).isContentAdmin()) ) {
                throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a contentAdmin");
            } else {
			    connection.beginTransaction();
			    connection.setClassLabel(className, labelString, locale, server.getMembership(connection, loginPrincipalHandle));
				connection.commit();
		    }
		} catch (DSException e) {
			server.logger.error("BackendSessionImpl.setClassLabel: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			connection.rollback();
			throw e;
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
          if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.setClassLabel", beginTime);
		}			
		}
		

		// fire the event
		emitClassLabelChangedEvent();
  
    
}

/**
 * Write the plural class label information to the database.
 * 
 * @throws DSException
 * @throws DSAdminPrivilegeException 
 */
public void setClassLabelPlural(String className, Locale locale, String labelString)
	throws DSException, DSAdminPrivilegeException
{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.setClassLabelPlural " + labelString);
	}

		// Check mode
	    if (!server.readWriteModeNeeded()) {
	        throw new DSBadStateException(DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode");
	    }
		
		// start a transaction to set the plural class label
		DbConnection connection = null;
		try {
            connection = server.getConnection("setClassLabelPlural");
            if (!(server.getMembership(connection, loginPrincipalHandle).isContentAdmin()) ) {
                throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a contentAdmin");
            } else {
			    connection.beginTransaction();
			    connection.setClassLabelPlural(className, labelString, locale, server.getMembership(connection, loginPrincipalHandle));
				connection.commit();			    
		    }
		} catch (DSException e) {
			server.logger.error("BackendSessionImpl.setClassLabelPlural: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			connection.rollback();
			throw e;
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
          if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.setClassLabelPlural", beginTime);
		}			
		}
		
		// fire the event
		emitClassLabelChangedEvent();
  
    
}


/**
 * Write the property label information to the database.
 * 
 * @throws DSException
 * @throws DSAdminPrivilegeException 
 */
public void setPropLabel(String propFullName, Locale locale, String labelString)
	throws DSException, DSAdminPrivilegeException
{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.setPropLabel " + labelString);
	}

		// Check mode
	    if (!server.readWriteModeNeeded()) {
	        throw new DSBadStateException(DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode");
	    }
		
		// start a transaction to set the property label
		DbConnection connection = null;
		try {
            connection = server.getConnection("setPropLabel");
            if (!(server.getMembership(connection, loginPrincipalHandle).isContentAdmin()) ) {
                throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a contentAdmin");
            } else {
			    connection.beginTransaction();
			    connection.setPropDescLabel(propFullName, labelString, locale, server.getMembership(connection, loginPrincipalHandle));
				connection.commit();			    
		    }
            // clear cached propdesc values in the database class. 
            server.resetClasses(connection);
		} catch (DSException e) {
			server.logger.error("BackendSessionImpl.setPropLabel: caught exception " + e.getClass().getName() + " with message: " + e.getMessage());
			connection.rollback();
			throw e;
		} finally {
			if (connection != null) {
				server.releaseConnection(connection);
				connection = null;
			}
          if(server.logger.isTraceEnabled()) {
			endTrace("BackendSessionImpl.setPropLabel", beginTime);
		}			
		}
		
		// fire the event
		emitClassLabelChangedEvent();
 
  
    
}

   public void setPropHelp( String propFullName, java.util.Locale locale, String help )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setPropHelp " );

      if( !server.readWriteModeNeeded() )
      {
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE,
                                        "Operation failed because system is not in read-write mode" );
      }

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setPropHelp" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
         {
            throw new DSAdminPrivilegeException( DSException.INVALID_REQUEST, "Not a contentAdmin" );
         }

         connection.beginTransaction();
         connection.setPropDescHelp( propFullName, help, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();

         // Reloads class definitions after the commit so later reads see the new help text; it
         // runs on the same connection before that connection is released.
         server.resetClasses( connection );
      }
      catch (DSException e)
      {
         // Covers DSException only; any other exception type leaves the transaction to whatever
         // releaseConnection does with an open transaction.
         connection.rollback();
         throw e;
      }
      finally
      {
         // Null when getConnection itself threw, so there is nothing to release in that case.
         if( connection != null )
         {
            server.releaseConnection( connection );
         }
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setPropHelp", beginTime );
      }

      // emit after commit
      emitClassLabelChangedEvent();
   }
   public void setLinkTypeLabel( String linkType, java.util.Locale locale, String label )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setLinkTypeLabel " + label );

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setLinkTypeLabel" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
            throw new DSAdminPrivilegeException( DSException.INVALID_REQUEST, "Not a contentAdmin" );
         connection.beginTransaction();
         connection.setLinkTypeLabel(
            linkType, label, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();
      }
      catch (DSException e)
      {
         // Logs class name and message before rolling back so the failure stays visible even if a
         // caller swallows the rethrown exception.
         server.logger.error( "BackendSessionImpl.setLinkTypeLabel: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() );
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
            server.releaseConnection( connection );
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setLinkTypeLabel", beginTime );
      }
   }
   // source - true: setLinkSourceLabel; false: setLinkDestinationLabel
   public void setLinkLabel( String linkType, boolean source, java.util.Locale locale, String label )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setLinkLabel " + label );

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setLinkLabel" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
            throw new DSAdminPrivilegeException( DSException.INVALID_REQUEST, "Not a contentAdmin" );
         connection.beginTransaction();
         // source selects the side of the link type: true writes the source label, false writes
         // the destination label.
         if (source)
            connection.setLinkSourceLabel(
                     linkType, label, locale, server.getMembership( connection, loginPrincipalHandle ) );
         else
           connection.setLinkDestinationLabel(
              linkType, label, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();
      }
      catch (DSException e)
      {
         server.logger.error( "BackendSessionImpl.setLinkLabel: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() );
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
            server.releaseConnection( connection );
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setLinkLabel", beginTime );
      }
   }
   // source - true: setLinkSourceHelp; false: setLinkDestinationHelp
   public void setLinkHelp( String linkType, boolean source, java.util.Locale locale, String help )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setLinkHelp" );

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setLinkHelp" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
            throw new DSAdminPrivilegeException( DSException.INVALID_REQUEST, "Not a contentAdmin" );
         connection.beginTransaction();
         if ( source )
           connection.setLinkSourceHelp( linkType, help, locale, server.getMembership( connection, loginPrincipalHandle ) );
         else
           connection.setLinkDestinationHelp( linkType, help, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();
      }
      catch (DSException e)
      {
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
            server.releaseConnection( connection );
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setLinkHelp", beginTime );
      }
      // Reached only when the commit succeeded and the connection has been released, matching
      // setPropHelp; setLinkLabel and setLinkTypeLabel emit no event.
      emitClassLabelChangedEvent();
   }
   public String[] getLabelLanguages()
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getLabelLanguages" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getLabelLanguages" );
         // The connection is released in finally before the caller uses the result, here and in
         // the other read methods.
         return connection.getLabelLanguages();
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getLabelLanguages", beginTime );
      }
   }
   public boolean isRootObject( DSHandle handle, String spaceName )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.isRootObject " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "isRootObject" );
         return connection.isRootObject( handle, spaceName, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.isRootObject", beginTime );
      }
   }
   public int getRootObjectCount( String spaceName )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getRootObjectCount" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getRootObjectCount" );
         return connection.getRootObjectCount( spaceName, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getRootObjectCount", beginTime );
      }
   }
   public com.cymelia.docushare.db.DbResultIterator rootObjects( String spaceName, DSSelectSet selectList )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.rootObjects" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "rootObjects" );
         // Applies the configured properties threshold to this connection before the query; every
         // method that returns an iterator or bulk map does the same.
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.rootObjects( spaceName, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.rootObjects", beginTime );
      }
   }
   public void addRoot( DSHandle handle )
      throws DSException, DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.addRoot " + handle);

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "addRoot" );
         DbMembership membership = server.getMembership( connection, loginPrincipalHandle );
         // Either site or content admin may change the root set, a wider gate than the
         // content-admin-only label and help setters.
         if (!membership.isSiteAdmin() && !membership.isContentAdmin())
            throw new DSAdminPrivilegeException( DSException.INVALID_REQUEST, "Not site or content admin" );

         connection.beginTransaction();
         // The membership fetched for the privilege check is reused, so the check and the write
         // act for the same principal.
         connection.addRootObject( handle, membership );
         connection.commit();
      }
      catch (DSException e)
      {
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
         {
            server.releaseConnection( connection );
         }
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.addRoot", beginTime );
      }
   }
   public void removeRoot( DSHandle handle )
      throws DSException, DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.removeRoot " + handle);

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "removeRoot" );
         DbMembership membership = server.getMembership( connection, loginPrincipalHandle );
         // Same site-or-content-admin rule as addRoot, so adding and removing roots need the same
         // rights.
         if (!membership.isSiteAdmin() && !membership.isContentAdmin())
            throw new DSAdminPrivilegeException( DSException.INVALID_REQUEST, "Not site or content admin" );

         connection.beginTransaction();
         connection.removeRootObject( handle, membership );
         connection.commit();
      }
      catch (DSException e)
      {
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
         {
            server.releaseConnection( connection );
         }
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.removeRoot", beginTime );
      }
   }
   public int getOrphanObjectCount()
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getOrphanObjectCount" );
      // The read-only methods from here down raise INVALID_SYSTEM_MODE while the earlier ones raise
      // NEED_READWRITE_MODE for the same mode failure; callers that test the code see different values.
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getOrphanObjectCount" );
         return connection.getOrphanObjectCount( server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getOrphanObjectCount", beginTime );
      }
   }
   public int getOrphanObjectCount( String classname, String[] linkTypes )
      throws DSException, RemoteException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getOrphanObjectCount-2" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getOrphanObjectCount-2" );
         return connection.getOrphanObjectCount( classname, linkTypes, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getOrphanObjectCount-2", beginTime );
      }
   }
   public com.cymelia.docushare.db.DbResultIterator orphanObjects( DSSelectSet selectList )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.orphanObjects" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "orphanObjects" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.orphanObjects( selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.orphanObjects", beginTime );
      }
   }
   public com.cymelia.docushare.db.DbResultIterator orphanObjects( String classname, String[] linkTypes, DSSelectSet selectList )
      throws DSException, RemoteException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.orphanObjects-2" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "orphanObjects-2" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.orphanObjects( classname, linkTypes, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.orphanObjects-2", beginTime );
      }
   }
   public boolean containsObject( DSHandle handle )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.containsObject " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "containsObject" );
         // An empty select set asks for no properties; only whether a readable row comes back
         // matters, so false covers both a missing object and one the caller may not read.
         return connection.loadProperties( new DSHandle[] {handle}, new DSSelectSet(), server.getMembership( connection, loginPrincipalHandle ) ).hasNext();
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.containsObject", beginTime );
      }
   }
   public com.cymelia.docushare.db.DbResultItem getObject( DSHandle handle, DSSelectSet selectList )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getObject " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getObject" );
         return connection.loadProperties( handle, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getObject", beginTime );
      }
   }
   public com.cymelia.docushare.db.DbResultIterator getObjects( DSHandle[] handle, DSSelectSet selectList )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getObjects ");
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      // Rejected before a connection is taken, so a null or empty array never reaches the database
      // layer.
      if (handle == null || handle.length == 0)
      {
         throw new IllegalArgumentException("No handles provided.");
      }

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getObjects" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         // Unlike getObject, this goes through the readable-objects variant, so the result can
         // hold fewer items than handles were passed.
         return connection.loadPropertiesReadableObjects( handle, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getObjects", beginTime );
      }
   }
   public java.util.Map getAclEntries( DSHandle[] handles )
      throws DSException, DSAuthorizationException, RemoteException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace("BackendSessionImpl.getAclEntries ");
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getAclEntries" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.getBulkAclEntries( handles, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getAclEntries", beginTime );
      }
   }
   public java.util.Map loadProperties( DSHandle handle, DSSelectSet selectList )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.loadProperties " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
      // Checked after the mode check, so in the wrong mode a null handle still gets
      // DSBadStateException rather than IllegalArgumentException.
      if( handle == null )
         throw new IllegalArgumentException();

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "loadProperties" );
         com.cymelia.docushare.db.DbResultItem obj = connection.loadProperties( handle, selectList, server.getMembership( connection, loginPrincipalHandle ) );
         // A null result is turned into DSException NOT_FOUND, so callers never get a null map from
         // this method.
         if( obj == null )
            throw new DSException( DSException.NOT_FOUND, "No such handle" );
         return obj.getProperties();
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.loadProperties", beginTime );
      }
   }
   public void saveProperties( DSHandle handle, java.util.Map propertySet )
      throws DSException, DSAuthorizationException
   {
      // Convenience form with empty arrays, so the full overload always gets non-null
      // instance-property arrays.
      saveProperties(handle, propertySet, new DbInstancePropertyInfo[0], new String[0], 0);
   }
   public void saveProperties( DSHandle handle, java.util.Map propertySet,
                               DbInstancePropertyInfo[] newInstanceProperties,
                               String[] toBeRemovedInstanceProperties, long modifiedTime )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.saveProperties " + handle);

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode" );

      // These User fields change only through dedicated calls; a key mapped to null is treated as
      // absent and is allowed through.
      if ( isTypeOf(handle.getClassName(), "User") &&
           ( propertySet.get("domain") != null
             || propertySet.get("username") != null
             || propertySet.get("password") != null
             || propertySet.get("last_whats_new") != null
             || propertySet.get("remote_DN") != null
             || propertySet.get("isInteractEnabled") != null
             || propertySet.get("isRMEnabled") != null ) )
      {
         throw new IllegalArgumentException( "Cannot use save to modify the following User properties: domain, username, password, remote_DN, last_whats_new, isInteractEnabled, isRMEnabled" );
      }
      // Group domain and remote_DN are blocked the same way as for User.
      if ( isTypeOf(handle.getClassName(), "Group") &&
           ( propertySet.get("domain") != null || propertySet.get("remote_DN") != null ) )
      {
         throw new IllegalArgumentException( "Cannot use save to modify the following Group property: domain, remote_DN" );
      }

      // Root membership is kept only by addRoot and removeRoot, which enforce their own admin
      // rule; saving the flag here would bypass that.
      if (propertySet.get("isRoot") != null)
         throw new IllegalArgumentException("Cannot use save to modify the isRoot property; use DSAdminSession.addRoot or DSAdminSession.removeRoot instead.");

      if(propertySet.get("isRecord") != null)
         throw new IllegalArgumentException("Cannot use save to modify the isRecord property.");

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "saveProperties" );
         // 2 = write permission
         if( !(connection.checkPermissions( handle, server.getMembership( connection, loginPrincipalHandle ), 2 )) )
            throw new DSAuthorizationException( DSException.ACCESS_DENIED, "must have write access" );

         // The inner try keeps rollback limited to failures after beginTransaction; errors from
         // getConnection or the permission check skip it.
         try
         {
            // A modified time given by the caller is kept instead of the time of the save.
            if (modifiedTime != 0)
               propertySet.put("modified_date", new Date(modifiedTime));
            connection.beginTransaction();
            connection.saveProperties( handle, propertySet, newInstanceProperties, toBeRemovedInstanceProperties, 
                                       server.getMembership( 
                                          connection, loginPrincipalHandle ), modifiedTime == 0, false );
            connection.commit();
         }
         catch (DSException e)
         {
            connection.rollback();
            throw e;
         }
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.saveProperties", beginTime );
      }

      // postcommit
      DSEventObjectInfo objectInfo = new DSEventObjectInfo( handle, null, null, loginPrincipalHandle );
      // Event type 32 carries the saved property names taken from the map's keys; it fires only
      // after a successful commit and after the connection is released.
      emitObjectEvent( 32, new DSEventObjectInfo[] { objectInfo },
                       (String[]) propertySet.keySet().toArray( new String[propertySet.size()] ) );
      // end postcommit

      server.addAccessData( new DSHandle[] {handle}, 1, "", loginPrincipalHandle);
   }
    /**
     * count the instances of the requested class which this
     * <code>DSSession</code> knows about
     * @exception DSException if the count cannot be retrieved
     */
    public int getInstanceCount(String  className, boolean showDeleted, boolean applyAcl)
    throws DSException {
        long   startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.getInstanceCount "+className);

        if (!server.readModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("getInstanceCount");

            // count the instances of the requested class
            return connection.getInstanceCount(className, showDeleted, applyAcl,
                                               server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.getInstanceCount", startTime);
        }
    }
    /**
     * retrieve information about all of the instances of the requested class
     * which this <code>DSSession</code> knows about
     * @exception DSException if the instances cannot be retrieved
     */
    public DbInstancesIterator instances(String  className, String spaceName, DSSelectSet selectList, int options, int maxcount, long orderBy)
    throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.instances 1 "+className);

        if (!server.readModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("instances 1");

            // Threshold is set on every connection taken from the pool, since a pooled connection
            // may still carry a value set by an earlier caller.
            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            // retrieve information about the requested class and all of its subclasses
            return connection.instances(className, spaceName, selectList, options, maxcount, orderBy,
                                        server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.instances 1", startTime);
        }
    }
    public DbInstancesIterator instances(String  className, String spaceName, DSSelectSet selectList, int options,
                                         String filterPropname, Object[] filterValues, int maxcount, long orderBy)
    throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.instances 2 "+className);

        if (!server.readModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("instances 2");

            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            // retrieve information about the requested class and all of its subclasses
            return connection.instances(className, spaceName, selectList, options, filterPropname, filterValues,
                                        maxcount, orderBy,
                                        server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.instances 2", startTime);
        }
    }
    /**
     * retrieve information about all of the instances of the requested class
     * and all its subclasses which this <code>DSSession</code> knows about
     */
    public DbInstancesIterator instances(String  classname, DSSelectSet selectList, int options,
                                         String filterPropname, Object filterValue)
    throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.instances 3 "+classname);

        if (!server.readModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("instances 3");

            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            // retrieve information about the requested class and all of its subclasses
            return connection.instancesALL(classname, null, selectList, options, filterPropname, new Object[] {filterValue},
                                           server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.instances 3", startTime);
        }
    }
    /**
     * Get the public properties for an object.
     *
     * @param obj the object to get public Properties for.
     * @param user the user requesting the properties.
     * @return array of DSPropDesc of all public properties of the obj for user.
     *
     * @exception DSException  if the operation failed
     **/
    public DSPropDesc[] getInstancePropDescs(DSHandle obj, DSHandle user)
        throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.getInstancePropDescs" + obj);

        if (!server.readModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read or read-write mode");

        // declare DbConnection
        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("getInstancePropDescs");
            // retrieve information about the requested object
            return connection.getInstancePropDescs(obj, user, true,
                                                server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.getInstancePropDescs", startTime);
        }
    }
    /**
     * Get a list of user handles for users that are members of any private
     * property sets on this object.
     * The caller must be a content or site admin to call this method.
     *
     * @param obj the object to get private property set members for.
     * @return array of DSHandles for users
     *
     * @exception DSException  if the operation failed
     **/
    public DSHandle[] getPrivateInstancePropUsers(DSHandle obj)
            throws com.cymelia.docushare.DSAuthorizationException, DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.getPrivateInstancePropUsers" + obj);

        if (!server.readModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("getPrivateInstancePropUsers");

            // check membership
            DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
            if (!membership.isContentAdmin() && !membership.isSiteAdmin())
                throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
                        loginPrincipalHandle.toString()+"Must be content or site admin.");
            return connection.getPrivateInstancePropUsers(obj, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.getPrivateInstancePropUsers", startTime);
        }
    }
    /**
     * Assures that the prototype contains all the required properties by
     * checking the required values against a superset of the values provided in the protoype.
     *
     * @param prototype the DbProperties object being set up for creating a new object.
     * @exception DSException a required property is missing
     **/
    private void assureRequiredProperties(DbProperties prototype)
            throws DSException {
        // Precondition: prototype.className must be a key in server.classes; an unknown class name
        // fails here on the lookup result before any property is checked.
        DbClass theClass = server.classes.get(prototype.className);

        DSPropDesc[] propDescs = theClass.propDescs;
        for (int i=0; i < propDescs.length; i++) {
            // A required property counts as missing when its map value is null, so an explicit
            // null value is treated the same as an absent key.
            if (propDescs[i].isRequired() &&
                (prototype.propertyMap.get(propDescs[i].getName()) == null)) {

                throw new DSException(DSException.INCOMPLETE,
                    "Required property not provided at createObject: "+propDescs[i].getName());
            }
        }
    }
    /**
     * Assure that Object's required properties are provided and return them.
     * @param prototype The DbProperties object being set up for creating a new object.
     * @exception DSException a required property is missing
     **/
    private Map assureRequiredPropsInSubObject(DbProperties prototype)
        throws DSException {

        DbClass theClass = server.classes.get(prototype.className);
        DSPropDesc[] propDescs = theClass.propDescs;
        //Store values that require Object in. Later, we may need to copy these values to
        //value change versions.
        Map missingBaseProps = new HashMap();
        // Check each level of potential Object required values
        for (int i=0; i < propDescs.length; i++) {
            if (propDescs[i].isRequired()) {
                String propname = propDescs[i].getName();
                // Unlike assureRequiredProperties, a missing required property declared on Object
                // does not fail here; only properties declared on other classes throw.
                if (prototype.propertyMap.get(propname) == null) {
                    // The value saved for a missing Object-declared property is always null here,
                    // because this branch is reached only when the map lookup returned null; the
                    // returned map therefore records names with null values.
                    if (propDescs[i].getDeclaredClassName()
                        .equals("Object")) {
                        // Save values that request Object in.
                        // This is so we can copy to a value change.
                        missingBaseProps.put(propname,
                                             prototype.propertyMap.get(propname));
                    }
                    else {
                        throw new DSException(DSException.INCOMPLETE,
                            "Required property not provided at " +
                            "createObject: "+propDescs[i].getName());
                    }
                }
            }
        }
        // An empty map means every required property was present or declared on a class other than
        // Object.
        return missingBaseProps;
    }
    /**
     * Collection of properties which may be copied from the
     * previous version on a type change to keep required properties
     * from being lost.
     *
     * @param oldHandle source of props
     * @param oldClass old (source) properties
     * @param newClass the newclass
     * @param prototype the properties of the new version (being changed)
     * @return DbProperties prototype with copied values added.
     * @exception DSException general error
     */
    private DbProperties assureRequiredChangeClassProperties(DSHandle oldHandle, DbClass oldClass,
                                                             DbClass newClass, DbProperties prototype,
                                                             DbConnection connection)
    throws DSException {
            // Only properties flagged copy-on-change in the old class and also declared by name in
            // the new class are fetched, so values the new class cannot hold are never copied.
            DSSelectSet getThese = new DSSelectSet();
            //Figure out which flagged props are also in new type.
            for (int i=0; i < oldClass.propDescs.length; i++) {
                if (oldClass.propDescs[i].isCopyOnChangeClass()) {
                    for (int j=0; j < newClass.propDescs.length; j++) {
                        if (newClass.propDescs[j].getName().
                            equals(oldClass.propDescs[i].getName())){
                            getThese.add(oldClass.propDescs[i].getName());
                            break;
                        }
                    }
                }
            }

            // With nothing to copy, no load is made and the prototype goes straight to the
            // required-property check.
            if (getThese.size() > 0) {
                //Then, get those props
                DbResultItem  copiedPropVals =
                    connection.loadProperties(oldHandle, getThese,
                                              server.getMembership(connection,loginPrincipalHandle));
                //Now set prototype props with supplied ones, ...
                for (Iterator iter = copiedPropVals.getProperties().keySet().iterator();
                        iter.hasNext();) {
                    String propName = (String)iter.next();
                    Object propValue = copiedPropVals.getProperties().get(propName);
                    // Copied values overwrite any value the caller already placed in the prototype
                    // under the same name.
                    prototype.propertyMap.put(propName, propValue);
                }
            }
            //Now assure required props are in prototype.
            assureRequiredProperties(prototype);
            return prototype;
    }
    /**
     * Log a warning if a version number other than the default is
     * provided.  Used on create and recreate.
     *
     * @param  prototype to check version number
     * @exception DSException
     */

private void checkVersionNumber(DbProperties prototype)
     throws DSException {
     DbClass theClass = server.classes.get(prototype.className);
     DSPropDesc[] propDescs = theClass.propDescs;

     for (int i=0; i < propDescs.length; i++) {
         // Only the first descriptor named version_number is examined; the loop stops there
         // whether or not a value was given.
         if (propDescs[i].getName().equals("version_number")) {
             Object propval = prototype.propertyMap.get("version_number");
             if (propval != null) {
                 // A non-default value is only logged and left in the prototype; no exception is
                 // raised.
                 if (!propval.equals(propDescs[i].getDefaultValue()))
                     server.logger.warn("Cannot set the version number, ignoring value provided.");
             }
             break;
         }
}
}
    /**
     * Require that create and modify dates are supplied.
     *
     * @param prototype properties of the object being recreated
     * @exception DSException a date is missing
     */
    private void assureCreateModifyDates(DbProperties prototype)
        throws DSException {
        // Both dates must be non-null; either one missing fails the recreate before any connection
        // is taken.
        if ((prototype.propertyMap.get("create_date") != null) &&
            (prototype.propertyMap.get("modified_date") != null)) {
        } else {
            throw new DSException(DSException.INCOMPLETE,
                                  "Recreate needs create and modify dates.");
        }
    }
    /**
     * create an <code>DSObject</code> with the set of
     * user-provided properties specified in the prototype
     * @exception DSException the <code>DSObject</code> could not be created
     * @exception DSAuthorizationException the user does not have create permissions
     * @exception IllegalArgumentException the prototype contains illegal values
     */
    public DSHandle createObject(DbProperties prototype,
                                 String linkType, DSHandle source,
                                 DSHandle owner, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.createObject");

        if (prototype == null)
            throw new IllegalArgumentException();

        // State 0 is passed for a fresh create, while recreateObject passes 1 with a reused
        // handle.
        DSHandle h = createObject(null, prototype, linkType, source, owner, acl, 0);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.createObject", startTime);
        return h;
    }
    public DSHandle recreateObject(DSHandle reuseHandle, DbProperties prototype,
                                   String linkType, DSHandle source, DSHandle owner, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.recreateObject");

        if (prototype == null)
            throw new IllegalArgumentException();

        //Check that modify and create dates were given
        assureCreateModifyDates(prototype);

        DSHandle h = createObject(reuseHandle, prototype, linkType, source, owner, acl, 1);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.recreateObject", startTime);
        return h;
    }
    private DSHandle createObject(DSHandle reuseHandle, DbProperties prototype,
                                  String linkType, DSHandle source,
                                  DSHandle owner, DSAclEntry[] acl, int newState)
        throws DSException, DSAuthorizationException {

        // Creation needs read-write mode, a stricter test than the read mode the query methods
        // require.
        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                            "Operation failed because system is not in read-write mode");
        // These classes and their subclasses are rejected because each has its own creation path
        // with extra rules.
        if (isTypeOf(prototype.className, "User") ||
            isTypeOf(prototype.className, "Group") ||
            isTypeOf(prototype.className, "Document") ||
            isTypeOf(prototype.className, "Version") ||
            isTypeOf(prototype.className, "Rendition")) {
            throw new IllegalArgumentException("Use class-specific create for "+
                                                   prototype.className);
        }

        boolean inheritACL = false;
        // A null link type skips link validation and leaves inheritACL false.
        if (linkType != null) {
            // check whether this is a valid link for this destination class
            DbClass dbclass = server.classes.get(prototype.className);
            // The link is accepted only if the target class lists it in destinationLinkTypes; a
            // class with no such list rejects every non-null link type.
            boolean okLink = false;
            if (dbclass.destinationLinkTypes != null) {
                for (int i=0;i<dbclass.destinationLinkTypes.length;i++) {
                    if (linkType.equals(dbclass.destinationLinkTypes[i])) {
                        okLink = true;
                        break;
                    }
                }
            }
            if (!okLink)
                throw new IllegalArgumentException("Invalid parent link type for "+prototype.className+": "+linkType);

            // if this is a container link type, know to inherit ACL from parent
            DbLinkDesc desc = server.getLinkDesc(linkType);
            // A link carrying source permissions, or one listed among the class's container link
            // types, makes the new object inherit the parent's ACL.
            if (desc.getSourcePermissions() > 0)
                inheritACL = true;
            else if (dbclass.containerLinkTypes != null) {
                for (int i=0;i<dbclass.containerLinkTypes.length;i++) {
                    if (linkType.equals(dbclass.containerLinkTypes[i])) {
                        inheritACL = true;
                        break;
                    }
                }
            }
        }

        // Required properties are checked before the locale default is added, so locale cannot
        // satisfy a requirement through that default.
        assureRequiredProperties(prototype);

        // //////  do special case check of saved queries
        if (isTypeOf(prototype.className, "SavedQuery")) {
            try {
                String xmlString = (String)prototype.propertyMap.get("query_string");
                // Any failure to parse the query text, including a missing or non-string
                // query_string, is reported as a DSException wrapping the cause.
                parseQueryXML(xmlString);
            } catch (Exception e) {
                throw new DSException(DSException.INVALID_DATA,
                                      "Could not create valid DSQuery.",
                                      e);
            }
        }

        // //////   do special case of locale prop
        if ((prototype.propertyMap.get("Object.locale") == null)
            &&
            (prototype.propertyMap.get("locale") == null)) {
            // The session locale fills in only when neither the qualified nor the plain locale key
            // was supplied.
            prototype.propertyMap.put("locale", locale.toString());
        }

        //don't allow isRoot to be set at creation.
        if (prototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the " +
                "isRoot property at create time; use " +
                "DSSession.addRoot after creating the object.");
        }

        //don't allow isRecord to be set at creation.
        if (prototype.propertyMap.get("isRecord") != null) {
            // Identity comparison with Boolean.TRUE: only a value that is that exact instance is
            // rejected, and a non-Boolean value fails the cast.
            if ((Boolean)prototype.propertyMap.get("isRecord") ==
                 Boolean.TRUE) {
                throw new IllegalArgumentException("Cannot create an " +
                    "object with the isRecord property in the initial " +
                    "properties (the DSProperties object).");
            }
        }

        DSHandle objHandle;

        DbConnection connection = null;

        try {

            // open a connection
            connection = server.getConnection("createObject");
            // assure an ACL exists for this object
            acl = assureCreateObjectACL(linkType, acl, source, owner,
                                        inheritACL, connection,
                                        server.getMembership(connection,
                                                      loginPrincipalHandle));

            if (reuseHandle == null) {
                // allocate a handle for the object
                objHandle = connection.allocateHandle(prototype.className);
            } else {
                // A recreate reserves the caller's handle instead of allocating, so the object
                // comes back under its former identity.
                connection.reserveHandle(reuseHandle);
                objHandle = reuseHandle;
            }

            // begin the transaction
            connection.beginTransaction();

            // call database to create object
            connection.createObject(objHandle, prototype, owner, acl, source, linkType, null, null,
                                    newState,
                                    server.getMembership(connection, loginPrincipalHandle));

            // the object has been created
            connection.commit();
        } catch (DSException e) {
            // roll back the transaction
            connection.rollback();
            throw e;
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
        }

        // queue an event
        DSEventObjectInfo info = new DSEventObjectInfo(objHandle,
                                                       source, owner,
                                                       null);
        // The event is emitted only after commit and connection release, and lists every key of
        // the prototype including the locale added above.
        emitObjectEvent(4,
                        new DSEventObjectInfo[] { info },
                        (String[])prototype.propertyMap.keySet().toArray(new String[
                                                               prototype.propertyMap.size()]));

        // return the new handle
        return objHandle;
    }
    /**
     * create a group with the set of user-provided properties
     * specified in the prototype
     * @exception DSException the <code>DSGroup</code> could not be created
     * @exception DSAuthorizationException the user does not have create permissions
     * @exception DSInvalidLicenseException current DocuShare license does not allow this operation
     * @exception IllegalArgumentException the prototype contains illegal values
     */
    public  DSHandle createGroup(DbProperties prototype, DSHandle owner)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.createGroup");

        // License flag 48 marks an archive server, where groups may not be created directly;
        // recreateGroup does not make this check.
        if (server.isLicensed(48L))
            throw new DSException(6,
            "Direct group create not allowed on archive server.");
        if (prototype == null)
            throw new IllegalArgumentException();

        DSHandle h = createGroup(null, prototype, owner, null,
                                 0);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.createGroup", startTime);
        return h;
    }
    public DSHandle recreateGroup(DSHandle reuseHandle, DbProperties prototype,
                                  DSHandle owner, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.recreateGroup");

        if (prototype == null)
            throw new IllegalArgumentException();

        //Check that modify and create dates were given
        assureCreateModifyDates(prototype);

        DSHandle h = createGroup(reuseHandle, prototype, owner, acl,
                                 1);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.recreateGroup", startTime);
        return h;
    }
    private DSHandle createGroup(DSHandle reuseHandle, DbProperties prototype,
                                 DSHandle owner, DSAclEntry[] acl,
                                 int newState)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException {

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read-write mode");

        if (!isTypeOf(prototype.className, "Group"))
            throw new IllegalArgumentException("not a Group prototype");

        //  verify domain exists before anything else happens
        DomainTable dt = new DomainTableImpl();
        // The domain is checked first so an unknown domain fails before authority checks or
        // database work.
        if (!dt.exists((String)prototype.propertyMap.get("domain")))
            throw new IllegalArgumentException("Domain does not exist: "+prototype.propertyMap.get("domain"));

        //  check whether the configured group authority lets the caller
        //  create groups
        String allowed;
        try {
            // Any failure reading the group authority setting is wrapped as error 1100.
            allowed = server.getCommonConfig("123").getGroupAuthority();
        } catch (Exception e)  {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
        }
        // With authority "guest" anyone may create groups; otherwise guest is refused, and "admin"
        // further requires an account admin. Any other value allows all non-guest callers.
        if (!allowed.equals("guest")) {
            if (loginPrincipalHandle.equals(DSUser.guest_handle))
                throw new DSException(DSException.GROUP_AUTHORITY_PROBLEM,
                "Guest may not create groups.");
            else if (allowed.equals("admin")) {
                // This membership lookup takes no connection, unlike the others in this class.
                DbMembership mcaller = server.getMembership(loginPrincipalHandle);
                if (!mcaller.isAccountAdmin())
                    throw new DSException(DSException.GROUP_AUTHORITY_PROBLEM,
                    "Group creation is restricted to admin.");
            }
        }

        // Required properties are checked after authority so an unauthorized caller learns nothing
        // about the prototype's completeness.
        assureRequiredProperties(prototype);

        // //////   do special case of locale prop
        if ((prototype.propertyMap.get("Object.locale") == null)
            &&
            (prototype.propertyMap.get("locale") == null)) {
            prototype.propertyMap.put("locale", locale.toString());
        }


        //don't allow isRoot to be set at creation.
        if (prototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the " +
                "isRoot property on this type of object");
        }

        //don't allow isRecord to be set at creation.
        if (prototype.propertyMap.get("isRecord") != null) {
            if ((Boolean)prototype.propertyMap.get("isRecord") ==
                 Boolean.TRUE) {
                throw new IllegalArgumentException("Cannot create an " +
                    "object with the isRecord property in the initial " +
                    "properties (the DSProperties object).");
            }
        }

        // default the ACL, owner
        if (owner == null)
            owner = loginPrincipalHandle;

        // without a given ACL, grant an entry to all users
        if (acl == null)
            acl = new DSAclEntry[] { new DSAclEntry(DSGroup.all_users_handle,12) };

        Object group;

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("createGroup");

            if (reuseHandle == null) {
                // allocate a handle for the group
                group = connection.allocateHandle(prototype.className);
            } else {
                //Then connection is reserved from a restored group
                connection.reserveHandle(reuseHandle);
                group = reuseHandle;
            }

            // begin the transaction
            connection.beginTransaction();
            // call database to create group
            connection.createObject((DSHandle)group, prototype, owner, acl, null, null, null, null,
                                    newState,
                                    server.getMembership(connection, loginPrincipalHandle));

            // the group has been created
            connection.commit();
        } catch (DSException e) {
            // roll back the transaction
            connection.rollback();
            throw e;
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
        }

        // queue an event
        DSEventObjectInfo info = new DSEventObjectInfo((DSHandle)group,
                                                       null, owner,
                                                       null);
        emitObjectEvent(4,
                        new DSEventObjectInfo[] { info },
                        (String[])prototype.propertyMap.keySet().toArray(new String[
                                                               prototype.propertyMap.size()]));
        // return the new object
        return (DSHandle)group;
    }
    /**
     * create a user with the set of user-provided properties
     * specified in the prototype
     * @exception DSException the <code>DSUser</code> could not be created
     * @exception DSAuthorizationException the user does not have create permissions
     * @exception DSAuthenticationException an invalid login was provided
     * @exception DSInvalidLicenseException current DocuShare license does not allow this operation
     */
    public DSHandle createUser(DbProperties prototype, String domain,
                               String username, String password)
        throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.createUser");

        if (server.isLicensed(48L))
            throw new DSException(6,
            "Direct user create not allowed on archive server.");
        if (prototype == null)
            throw new IllegalArgumentException();
        // All three login values are required because each is written into the prototype or used
        // to derive the stored password.
        if (domain == null || username == null || password == null)
            throw new IllegalArgumentException();

        prototype.propertyMap.put("domain", domain);
        prototype.propertyMap.put("username", username);

        // decode the supplied password and store it in encoded form
        encodeUtility encoder = new encodeUtility();
        // The incoming password arrives in encoded form; it is decoded, then re-encoded with the
        // lowercased username so the stored value does not depend on the username's case.
        password = encoder.decodeThis(password);
        String encodedPassword = AuthenticationUtilities.encodePassword(username.toLowerCase(), password);
        prototype.propertyMap.put("password", encodedPassword);

        // Username, domain and password are placed in the prototype before the shared create path
        // runs its checks.
        DSHandle h = createUser(null, prototype, 0);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.createUser", startTime);
        return h;
    }
    public DSHandle recreateUser(DSHandle reuseHandle, DbProperties prototype)
    throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.recreateUser");

        if (prototype == null)
            throw new IllegalArgumentException();

        //Check that modify and create dates were given
        assureCreateModifyDates(prototype);

        DSHandle h = createUser(reuseHandle, prototype, 1);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.recreateUser", startTime);
        return h;
    }
    private Boolean uniqueUserSynchronizer = new Boolean(true);
    public DSHandle createDocument(DbProperties docPrototype,
            DbProperties versionPrototype,
            DbProperties renditionPrototype,
            DSContentElement[] contentElements,
            String contentType,
            String linkType,
            DSHandle source,
            DSHandle owner,
            DSAclEntry[] entries
            )
            throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException
            {
        long beginTime = 0L;
        if (server.logger.isTraceEnabled()){
            beginTime = beginTrace("BackendSessionImpl.createDocument");
        }
        
        if (docPrototype == null || versionPrototype == null || renditionPrototype == null || contentElements == null)
            throw new IllegalArgumentException();
        
        int vnumber;
        // linkType must not be null here, since equals is called on it. Drafts start at version 0
        // and all other documents at version 1, and highest_version_used is kept equal to it.
        if (linkType.equals("draftContainment"))
            // use version 0 for drafts
            vnumber = 0;
        else
            // version 1 for non-drafts
            vnumber = 1;
        
        versionPrototype.propertyMap.put("version_number", new Integer(vnumber));
        
        
        // put in highest version
        docPrototype.propertyMap.put("highest_version_used", new Integer(vnumber));
        
        DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle(entries, null, null, owner, null, null);
        
        DSHandle h = createDocument(null, null, null, docPrototype, versionPrototype, renditionPrototype, contentElements, contentType, linkType, source, principals, 0);
        if (server.logger.isTraceEnabled()){
            endTrace("BackendSessionImpl.createDocument", beginTime);
        }
        return h;
            }
    public DSHandle recreateDocument(DSHandle docHandle,
            DSHandle versionHandle,
            DSHandle renditionHandle,
            DbProperties docPrototype, DbProperties versionPrototype, DbProperties renditionPrototype,
            DSContentElement[] contentElements,
            String linkType, DSHandle source, DSDocumentPrincipalsBundle principals
            )
            throws DSException, DSAuthorizationException, DSInvalidLicenseException, RemoteException
            {
        long beginTime = 0L;
        if (server.logger.isTraceEnabled()){
            beginTime = beginTrace("BackendSessionImpl.recreateDocument");
        }
        
        if (docPrototype == null || versionPrototype == null || renditionPrototype == null || contentElements == null)
            throw new IllegalArgumentException();
        
        
        // Recreated objects keep supplied create/modify dates; this only ensures each prototype
        // has them.
        assureCreateModifyDates(docPrototype);
        assureCreateModifyDates(versionPrototype);
        assureCreateModifyDates(renditionPrototype);
        
        Integer versionNumber = (Integer)versionPrototype.propertyMap.get("version_number");
        // A version number of 0 is allowed only for draft containment. A missing version_number
        // fails with a NullPointerException.
        if (versionNumber.intValue() == 0 && !linkType.equals("draftContainment"))
            throw new DSException(DSException.ILLEGAL_VALUE, "Version #0 not allowed");
        
        docPrototype.propertyMap.put("highest_version_used", versionNumber);
        
        // use the content type from the doc props
        DSHandle h = createDocument(docHandle, versionHandle, renditionHandle, docPrototype, versionPrototype, renditionPrototype, contentElements, (String)docPrototype.propertyMap.get("content_type"), linkType, source, principals, 1);
        if (server.logger.isTraceEnabled()){
            endTrace("BackendSessionImpl.recreateDocument", beginTime);
        }
        return h;
            }
    // when recreating a document, the doc/ver/ren may be provided and the new objects
    // will be given those handles;  handles may be null, in which case
    // new handles will be allocated
    private DSHandle createDocument(DSHandle dbdoc, DSHandle dbver, DSHandle dbren, DbProperties docPrototype, DbProperties versionPrototype, DbProperties renditionPrototype, DSContentElement[] contentElements, String contentType, String linkType, DSHandle source, DSDocumentPrincipalsBundle principals, int newState) throws DSException, DSAuthorizationException, DSInvalidLicenseException
    {
        
        if (!this.server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,"Operation failed because system is not in read-write mode");
        }
        long startTime = System.currentTimeMillis();
        long dbTime = (long)0;
        if (!isTypeOf(docPrototype.className, "Document"))
            throw new IllegalArgumentException("not a document prototype");
        if (!isTypeOf(versionPrototype.className, "Version"))
            throw new IllegalArgumentException("not a version prototype");
        if (!isTypeOf(renditionPrototype.className, "Rendition"))
            throw new IllegalArgumentException("not a rendition prototype");
        
        // determine the inherit flag
        boolean inheritACL = false;
        if (linkType != null) {
            // check to make sure that the parent link type is valid for this class
            BackendServerImpl server = this.server;
            // The class must be known to the server; destinationLinkTypes lists the parent link
            // types this document class may be placed under.
            DbClass dbclass = BackendServerImpl.classes.get(docPrototype.className);
            boolean okLink = false;
            if (dbclass.destinationLinkTypes != null) {
                for ( int i = 0; i < dbclass.destinationLinkTypes.length; i++) {
                    // check to see if this link valid
                    if (linkType.equals(dbclass.destinationLinkTypes[i])) {
                        okLink = true;
                        break;
                    }
                }
            }
            if (!okLink) {
                throw new IllegalArgumentException("Invalid parent link type for " + docPrototype.className + ": " + linkType);
            }
            // check to see if we should inherit the security desc
            DbLinkDesc desc = this.server.getLinkDesc(linkType);
            // The ACL is inherited when the link carries source permissions or is one of the
            // class's container link types.
            if (desc.getSourcePermissions() > 0) {
                inheritACL = true;
            } else if (dbclass.containerLinkTypes != null)
            {
                for ( int i = 0; i < dbclass.containerLinkTypes.length; i++) {
                    if (linkType.equals(dbclass.containerLinkTypes[i]))
                    {
                        inheritACL = true;
                        break;
                    }
                }
            }
        }
        
        
        validateContentElements(contentElements);
        
        // The rendition type is chosen in this order: the explicit argument, then the document's
        // non-empty content_type, then detection from the rendition properties and content
        // elements.
        String renType = contentType;
        if (renType == null || renType.length() == 0) {
            if (docPrototype.propertyMap.get("content_type") != null && ((String)(docPrototype.propertyMap.get("content_type"))).length() > 0) {
                renType = (String)docPrototype.propertyMap.get("content_type");
            }
            if (renType == null || renType.length() == 0) {
                renType = resolveRenditionType(renditionPrototype.propertyMap, contentElements);
            }
        }
        
        if (this.server.logger.isDebugEnabled()) {
            this.server.logger.debug("BSI.createDocument: putting in this for rendition type: " + renType);
        }
        renditionPrototype.propertyMap.put("rendition_type", renType);
        docPrototype.propertyMap.put("content_type", renType);
        
        // put in the  locale if not provided
        if (docPrototype.propertyMap.get("Object.locale") == null && docPrototype.propertyMap.get("locale") == null) {
            docPrototype.propertyMap.put("locale", locale.toString());
        }
        if (versionPrototype.propertyMap.get("Object.locale") == null && versionPrototype.propertyMap.get("locale") == null) {
            versionPrototype.propertyMap.put("locale", locale.toString());
        }
        if (renditionPrototype.propertyMap.get("Object.locale") == null && renditionPrototype.propertyMap.get("locale") == null) {
            renditionPrototype.propertyMap.put("locale", locale.toString());
        }
        
        // Manage the isRoot field
        if (docPrototype.propertyMap.get("isRoot") != null || versionPrototype.propertyMap.get("isRoot") != null || renditionPrototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the isRoot property at create time; use DSSession.addRoot after creating the object.");
        }
        // isRecord may be present but false; only a true value is rejected.
        if (docPrototype.propertyMap.get("isRecord") != null && ((Boolean)(docPrototype.propertyMap.get("isRecord"))).booleanValue() == true ||
                versionPrototype.propertyMap.get("isRecord") != null && ((Boolean)(versionPrototype.propertyMap.get("isRecord"))).booleanValue() == true ||
                renditionPrototype.propertyMap.get("isRecord") != null && ((Boolean)(renditionPrototype.propertyMap.get("isRecord"))).booleanValue() == true)
            throw new IllegalArgumentException("Cannot create an object with the isRecord property in the initial properties (the DSProperties object).");
        
        boolean contentWasStored = false;
        assureRequiredProperties(docPrototype);
        
        // make sure the corresponding props from the doc are in the version and rendition
        Map missingBaseProps = assureRequiredPropsInSubObject(versionPrototype);
        if (missingBaseProps.size() > 0) {
            for (Iterator iter = missingBaseProps.keySet().iterator(); iter.hasNext(); ) {
                String propname = (String)iter.next();
                if (docPrototype.propertyMap.containsKey(propname) && docPrototype.propertyMap.get(propname) != null) {
                    versionPrototype.propertyMap.put(propname, docPrototype.propertyMap.get(propname));
                } else {
                    throw new DSException(DSException.INCOMPLETE, "Required property not provided for version: " + propname);
                }
            }
        }
        missingBaseProps = assureRequiredPropsInSubObject(renditionPrototype);
        if (missingBaseProps.size() > 0) {
            for (Iterator iter = missingBaseProps.keySet().iterator(); iter.hasNext(); ) {
                String propname = (String)iter.next();
                if (docPrototype.propertyMap.containsKey(propname) && docPrototype.propertyMap.get(propname) != null) {
                    renditionPrototype.propertyMap.put(propname, docPrototype.propertyMap.get(propname));
                } else {
                    throw new DSException(DSException.INCOMPLETE, "Required property not provided for rendition: " + propname);
                }
            }
        }
        
        DbConnection connection = null;
        DSHandle docH, versH, rendH;
        
        // used for cleanup if anything goes wrong
        DbContentElementInfo[] dbcontentElementInfo = null;
        
        int totalSize = 0;
        
        /* if we aren't replacing the version, the doc acl, doc owner, etc is used for all */
        DSAclEntry[] docACL = null, vACL = null, rACL = null;
        DSHandle docOwner = null, vOwner = null, rOwner = null;
        try {
            connection = this.server.getConnection("createDocument");
            
            DbMembership caller = this.server.getMembership(connection, loginPrincipalHandle);
            
            if (principals != null) {
                docOwner = principals.getDocumentOwner();
                docACL = principals.getDocumentACL();
            }
            // Resolves the final document ACL from the parent link, source and requested entries;
            // everything below falls back to this result.
            docACL = assureCreateObjectACL(linkType, docACL, source, docOwner, inheritACL, connection, caller);
            
            
            // For a plain create (state 0) the version and rendition share the document's owner
            // and ACL. A recreate may supply separate principals, which are validated before use.
            if (newState == 0) {
                vOwner = docOwner;
                vACL = docACL;
                rOwner = docOwner;
                rACL = docACL;
            } else {
                if (principals != null) {
                    vOwner = principals.getVersionOwner();
                    vACL = principals.getVersionACL();
                    rOwner = principals.getRenditionOwner();
                    rACL = principals.getRenditionACL();
                }
                // if the caller is the owner, don't check the owner;
                // the ACL is checked though
                
                /* check the version acl, owner */
                DSHandle alternateOwner = vOwner;
                // When the caller is the requested owner, the owner handle is left out of
                // validation, but any supplied ACL is still checked.
                if (vOwner != null && vOwner.equals(caller.getPrincipalHandle()))
                    alternateOwner = null;
                
                if (vACL != null || alternateOwner != null)
                    connection.validateHandles(makeHandleArray(vACL, alternateOwner), 0);

                if (vACL == null) {
                    vACL = docACL;
                }
                if (vOwner == null) {
                    vOwner = docOwner;
                }
                
                /* check the rendition acl, owner */
                alternateOwner = rOwner;
                if (rOwner != null && rOwner.equals(caller.getPrincipalHandle()))
                    alternateOwner = null;
                if (rACL != null || alternateOwner != null)
                    connection.validateHandles(makeHandleArray(rACL, alternateOwner), 0);
                
                if (rACL == null) {
                    rACL = docACL;
                }
                if (rOwner == null) {
                    rOwner = docOwner;
                }
            }
            
            if (dbdoc == null)
                docH = connection.allocateHandle(docPrototype.className);
            else {
                connection.reserveHandle(dbdoc);
                docH = dbdoc;
            }
            if (dbver == null)
                versH = connection.allocateHandle(versionPrototype.className);
            else {
                connection.reserveHandle(dbver);
                versH = dbver;
            }
            if (dbren == null)
                rendH = connection.allocateHandle(renditionPrototype.className);
            else {
                connection.reserveHandle(dbren);
                rendH = dbren;
            }
            
            // save this from potential file errors below
            String preferredFileName = contentElements[0].getPreferredFileName();
            
            // Handle allocation and reservation above happen outside this transaction, so they are
            // not undone by rollback.
            connection.beginTransaction();
            dbcontentElementInfo = saveContentInfoInDB(docH, versH, rendH, renType, contentElements, caller, connection);
            
            // Content is written to the content store only after its database records exist. The
            // flag below tells the error path whether stored files must be removed.
            totalSize = saveContentInCS(contentElements, dbcontentElementInfo, rendH, connection);
            contentWasStored = true;
            
            // add sizes to rendition and document
            renditionPrototype.propertyMap.put("size", new Integer(totalSize));
            docPrototype.propertyMap.put("size", new Integer(totalSize));
            
            if (docPrototype.propertyMap.get("original_file_name") == null || ((String)docPrototype.propertyMap.get("original_file_name")).length() == 0) {
                docPrototype.propertyMap.put("original_file_name", preferredFileName);
            }
            
            // version created differently if this is a draft
            String versionLink = linkType.equals("draftContainment") ? "draftVersion" : "version";
            
            connection.createObject(docH, docPrototype, docOwner, docACL, source, linkType, null, null, newState, caller);
            connection.createObject(versH, versionPrototype, vOwner, vACL, docH, versionLink, null, null, newState, caller);
            connection.createObject(rendH, renditionPrototype, rOwner, rACL, versH, "rendition", null, null, newState, caller);
            
            // These links use the no-check variant inside the same transaction, after all three
            // objects exist.
            connection.addLinkDestinationsNoCheck(docH, new DSHandle[] { versH }, "preferredVersion");
            connection.addLinkDestinationsNoCheck(versH, new DSHandle[] { rendH }, "preferredRendition");
            
            // since this is a single rendition, let's have an original rendition as well
            connection.addLinkDestinationsNoCheck(versH, new DSHandle[] { rendH }, "originalRendition");
            
            connection.commit();
            if (this.server.logger.isDebugEnabled()) {
                this.server.logger.debug("BSI.createDocument: I think that that this rendition: " + rendH + " now has this rendition type: " + renType);
            }
            
        } catch (DSException dex) {
            // what if the rollback fails?
            connection.rollback();
            if (contentWasStored)
                removeContentFromCS(dbcontentElementInfo);
            throw dex;
        } finally {
            if (connection != null)
                this.server.releaseConnection(connection);
        }
        // Events are emitted after the connection is released and only on success. The affected
        // property list is the union of all three prototypes' keys, taken after the defaults above
        // were added.
        DSEventObjectInfo[] info = { new DSEventObjectInfo(docH, source, docOwner, null),
                new DSEventObjectInfo(versH, null, vOwner, null),
                new DSEventObjectInfo(rendH, null, rOwner, null)};
        
        
        HashSet affectedProps = new HashSet(docPrototype.propertyMap.keySet());
        affectedProps.addAll(versionPrototype.propertyMap.keySet());
        affectedProps.addAll(renditionPrototype.propertyMap.keySet());
        
        
        if (this.server.logger.isTraceEnabled()) {
            System.out.println("BackendSessionImpl.createDocument() on " + new Date().toString());
        }
        emitObjectEvent(4, info, (String[]) affectedProps.toArray(new String[affectedProps.size()]));
        
        long totalPlusNotif = System.currentTimeMillis() - startTime;
        
        return docH;
        
    }
    private DSHandle createUser(DSHandle user, DbProperties prototype, int newState)
            throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException {
        
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25,"Operation failed because system is not in read-write mode");
        }
        if (!isTypeOf(prototype.className, "User")) {
            throw new IllegalArgumentException("not a User prototype");
        }
        
        // the domain must exist
        DomainTable dt = new DomainTableImpl();
        if (!dt.exists((String)prototype.propertyMap.get("domain"))) {
            throw new IllegalArgumentException("Domain does not exist: " + prototype.propertyMap.get("domain"));
        }
        // ask the server what the account admin property is
        String allowed;
        try {
            // Any failure reading the configuration is wrapped as UNSPECIFIED_DSSERVER_PROBLEM, so a missing
            // setting rejects the create.
            allowed = server.getCommonConfig("123").getAccountAuthority();
        } catch (Exception e) {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
        }
        // First, reject guest unless guests may create accounts
        if (!allowed.equals("guest")) {
            if (loginPrincipalHandle.equals(DSUser.guest_handle))
                throw new DSException(DSException.ACCOUNT_AUTHORITY_PROBLEM, "Guest may not create accounts.");
            
            // Second, enforce if admin required:
            if (allowed.equals("admin")) {
                // check membership to see if current is in admin, if not, reject
                DbMembership membership = server.getMembership(loginPrincipalHandle);
                if (!membership.isAccountAdmin()) {
                    throw new DSException(DSException.ACCOUNT_AUTHORITY_PROBLEM, "Account creation is restricted to admin.");
                }
            }
        }
        
        assureRequiredProperties(prototype);
        // put in the locale if not provided
        if (prototype.propertyMap.get("Object.locale") == null && prototype.propertyMap.get("locale") == null) {
            prototype.propertyMap.put("locale", this.locale.toString());
        }
        
        // Manage the isRoot field
        if (prototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the isRoot property on this type of object");
        }
        if (prototype.propertyMap.get("isRecord") != null && ((Boolean)(prototype.propertyMap.get("isRecord"))).booleanValue() == true) {
            throw new IllegalArgumentException("Cannot create an object with the isRecord property in the initial properties (the DSProperties object).");
        }
        
        if (prototype.propertyMap.get("isInteractEnabled") != null && ((Boolean)(prototype.propertyMap.get("isInteractEnabled"))).booleanValue() == true ||
                prototype.propertyMap.get("isRMEnabled") != null && ((Boolean)(prototype.propertyMap.get("isRMEnabled"))).booleanValue() == true) {
            throw new IllegalArgumentException("Cannot create a User with a license enable property set in the initial properties (the DSProperties object).");
        }
        
        
        DSAclEntry[] aclEntries = new DSAclEntry[1];
        // New users start with one ACL entry granting all users level 12.
        aclEntries[0] = new DSAclEntry(DSGroup.all_users_handle, 12);
        
        DbConnection connection = null;
        DSHandle userObj;
        try {
            connection = server.getConnection("createUser");
            long startTime = System.currentTimeMillis();
            
            // check instance count
            int limit = server.getLimit(16L);
            // Integer.MAX_VALUE means no seat limit, so counting is skipped.
            if (limit != Integer.MAX_VALUE) {
                synchronized (userInstanceCountSynchronizer) {
                    if (userInstanceCount == -1) {
                        DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
                        // The two reserved built-in user accounts are subtracted so they do not
                        // consume licensed seats. The count is read once per VM and then only
                        // incremented here, so users created or removed elsewhere are not
                        // reflected until restart.
                        userInstanceCount = connection.getInstanceCount("User", false, false, membership) - 2;
                    }
                }
                // The check reads the cached count outside the lock, so two concurrent creates can
                // both pass at limit minus one.
                if (userInstanceCount >= limit)
                    throw new DSInvalidLicenseException(6, "Exceeds licensed seat limit.");
            }
            
            
            // Serializes the duplicate-username check with the insert within this session only;
            // each session has its own synchronizer object.
            synchronized (uniqueUserSynchronizer) {
                String username = (String) prototype.propertyMap.get("username");
                String domain = (String) prototype.propertyMap.get("domain");
                if (lookupUser(domain, username) != null) {
                    throw new DSException(DSException.ALREADY_EXISTS, "Username [" + username +
                    "] already exists in domain [" + domain + "]");
                }
                if (user == null)
                {
                    userObj = connection.allocateHandle(prototype.className);
                    // force the username for the user into all lower case upon create
                    prototype.propertyMap.put("username", ((String)prototype.propertyMap.get("username")).toLowerCase());
                }
                else {
                    connection.reserveHandle(user);
                    userObj = user;
                }
                
                connection.beginTransaction();
                connection.createObject(userObj, prototype, null, aclEntries, null, null, null, null, newState, server.getMembership(connection, loginPrincipalHandle));
                connection.commit();
                
                long createTime = System.currentTimeMillis() - startTime;
                long totalDone = System.currentTimeMillis() - startTime;
            }
            
            // Incremented only after a successful commit, so a failed create never consumes a seat
            // in the cache.
            synchronized (userInstanceCountSynchronizer) {
                userInstanceCount++;
            }
        } catch (DSException dex) {
            // If getConnection itself throws a DSException, connection is still null here and this
            // rollback call fails.
            connection.rollback();
            
            // what if the rollback fails?
            throw dex;
        } finally {
            if (connection != null)
                server.releaseConnection(connection);
        }
        
        // The user is recorded as its own owner in the create event.
        DSEventObjectInfo info = new DSEventObjectInfo(userObj, null, userObj, null);
        
        emitObjectEvent(4, new DSEventObjectInfo[] { info }, (String[]) prototype.propertyMap.keySet().toArray(new String[prototype.propertyMap.size()]));
        return userObj;
    }
    // Class change code.
    public DSHandle changeObjectClass(DSHandle oldHandle, DbProperties prototype)
	    throws DSException, DSAuthorizationException {
	if (server.logger.isTraceEnabled()) {
	    server.logger.trace("BackendSessionImpl.changeObjectClass (begin): Free memory is " + myRuntime.freeMemory()
		    + " out of " + myRuntime.totalMemory());
	}
	if (!server.readWriteModeNeeded()) {
	    throw new DSBadStateException(
		    25,
		    "Operation failed because system is not in read-write mode");
	}
	// Both classes are looked up by name, and a class change is allowed only between types that
	// share the same originalName.
	DbClass oldClass = BackendServerImpl.classes.get(oldHandle.getClassName());
	DbClass newClass = BackendServerImpl.classes.get(prototype.className);
	if (!oldClass.originalName.equals(newClass.originalName)) {
	    throw new DSException(
		    DSException.ILLEGAL_VALUE,
		    "In changeObjectClass, the original class of each object type must match");
	}
	DbConnection connection = null;
	DSHandle newHandle = null;
	String oldTitle = null;
	try {
	    connection = server.getConnection("changeObjectClass");
	    // Required properties for the new class are ensured before the old object is read. The new
	    // handle is allocated before the transaction begins.
	    DbProperties finalPrototype = assureRequiredChangeClassProperties(oldHandle, oldClass, newClass, prototype, connection);
	    DbResultItem oldObject = connection.loadProperties(oldHandle, new DSSelectSet(new String[] { "title", "isRecord" }), server
		    .getMembership(connection, loginPrincipalHandle));
	    oldTitle = (String) oldObject.getProperties().get("title");
	    if (oldObject.getProperties().get("isRecord") != null && (Boolean) oldObject.getProperties().get("isRecord") == Boolean.TRUE) {
		throw new DSException(DSException.CANNOT_CHANGE_RECORD, "Cannot change the class of a Record");
	    }
	    newHandle = connection.allocateHandle(finalPrototype.className);
	    connection.beginTransaction();
	    connection.changeObjectClass(newHandle, oldHandle, finalPrototype, server.getMembership(connection, loginPrincipalHandle));
	    connection.commit();
	} catch (DSException e) {
	    // If getConnection itself throws, connection is still null at this point.
	    connection.rollback();
	    throw e;
	} finally {
	    if (connection != null) {
		server.releaseConnection(connection);
	    }
	    if (server.logger.isTraceEnabled()) {
		server.logger.trace("BackendSessionImpl.changeObjectClass (end): Free memory is " + myRuntime.freeMemory() + " out of "
			+ myRuntime.totalMemory());
	    }
	}
	// The event is emitted only after a successful commit, when the connection has already been
	// released.
	emitClassChangedEvent(oldHandle, oldTitle, newHandle);
	return newHandle;
    }
    public void recreateModifyData(DSHandle handle, Date originalDate, DSHandle originalModifier) throws DSException,
	    DSAuthorizationException {
	long beginTime = 0;
	if (server.logger.isTraceEnabled()) {
	    beginTime = beginTrace("BackendSessionImpl.recreateModifyData " + handle);
	}
	if (!server.readWriteModeNeeded()) {
	    throw new DSBadStateException(
		    25,
		    "Operation failed because system is not in read-write mode");
	}
	// A null originalModifier is allowed; any other value must be a User.
	if (originalModifier != null && !isTypeOf(originalModifier.getClassName(), "User")) {
	    throw new IllegalArgumentException("not a User: " + originalModifier);
	}
	DbConnection connection = null;
	try {
	    connection = server.getConnection("recreateModifyData");
	    DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
	    // Only content admins may rewrite modify data, and the check happens before any
	    // transaction is opened.
	    if (!membership.isContentAdmin()) {
		throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST,
			"Not a contentAdmin");
	    }
	    connection.beginTransaction();
	    connection.recreateModifyData(handle, originalDate, originalModifier);
	    connection.commit();
	} catch (DSException e) {
	    connection.rollback();
	    throw e;
	} finally {
	    if (connection != null) {
		server.releaseConnection(connection);
	    }
	    if (server.logger.isTraceEnabled()) {
		endTrace("BackendSessionImpl.recreateModifyData", beginTime);
	    }
	}
    }
    public DSHandle createVersion(DbProperties versionprop, DbProperties renditionprop, DSContentElement[] contentElements,
	    String parentLinkType, DSHandle parentdoc, DSAclEntry[] vACL) throws DSException, DSAuthorizationException,
	    DSLockException, DSInvalidLicenseException {
	long beginTime = 0;
	if (server.logger.isTraceEnabled()) {
	    beginTime = beginTrace("BackendSessionImpl.createVersion " + parentdoc);
	}
	// The public createVersion supplies only a version ACL, so owners and rendition ACL come from
	// the defaults applied in the private overload.
	DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle(vACL, null, null, null, null, null);
	DSHandle h = createVersion(parentdoc, null, null, versionprop, renditionprop, contentElements, parentLinkType, principals, 0);
	if (server.logger.isTraceEnabled()) {
	    endTrace("BackendSessionImpl.createVersion", beginTime);
	}
	return h;
    }
    public DSHandle recreateVersion(DSHandle docHandle, DSHandle versionHandle, DSHandle renditionParentHandle,
	    DbProperties versionpropQM, DbProperties renditionpropQM, DSContentElement[] contentElements, String linkType,
	    DSDocumentPrincipalsBundle principals) throws DSException, DSAuthorizationException, DSInvalidLicenseException,
	    RemoteException {
	long beginTime = 0;
	if (server.logger.isTraceEnabled()) {
	    beginTime = beginTrace("BackendSessionImpl.recreateVersion " + docHandle);
	}
	// The recreate path requires all of these. Its create and modify dates are then filled in if
	// absent.
	if (docHandle == null || versionpropQM == null || renditionpropQM == null || contentElements == null) {
	    throw new IllegalArgumentException();
	}
	assureCreateModifyDates(versionpropQM);
	assureCreateModifyDates(renditionpropQM);
	DSHandle h = createVersion(docHandle, versionHandle, renditionParentHandle, versionpropQM, renditionpropQM, contentElements,
		linkType, principals, 1);
	if (server.logger.isTraceEnabled()) {
	    endTrace("BackendSessionImpl.recreateVersion", beginTime);
	}
	return h;
    }
    // newState is 0 for createVersion and 1 for recreateVersion.
    private DSHandle createVersion(DSHandle doc, DSHandle versionHandle, DSHandle rendParentHandle, DbProperties versionprop,
	    DbProperties renditionprop, DSContentElement[] contentElements, String linkType, DSDocumentPrincipalsBundle principals,
	    int newState) throws DSException, DSAuthorizationException, DSLockException, DSInvalidLicenseException {
	// Every create and recreate of a version runs under one static lock shared by all sessions, so
	// version-number allocation and excess-version trimming for a document never interleave
	// between two callers. The lock object is one fixed Boolean instance, so every session
	// synchronizes on the same monitor.
	synchronized (BackendSessionImpl.versionSynchronizer) {
	    if (!server.readWriteModeNeeded())
		throw new DSBadStateException(
			25,
			"Operation failed because system is not in read-write mode");
	    if (!isTypeOf(doc.getClassName(), "Document"))
		throw new IllegalArgumentException("not a document: " + doc);
	    if (!isTypeOf(versionprop.className, "Version"))
		throw new IllegalArgumentException("not a version prototype");
	    if (!isTypeOf(renditionprop.className, "Rendition"))
		throw new IllegalArgumentException("not a rendition prototype");
	    if (!linkType.equals("version") && !linkType.equals("draftVersion"))
		throw new IllegalArgumentException("Invalid parent link type for Version: " + linkType);
	    // The session locale is filled in only when neither the qualified nor the short locale key
	    // is present.
	    if (versionprop.propertyMap.get("Object.locale") == null && versionprop.propertyMap.get("locale") == null)
		versionprop.propertyMap.put("locale", locale.toString());
	    if (renditionprop.propertyMap.get("Object.locale") == null && renditionprop.propertyMap.get("locale") == null)
		renditionprop.propertyMap.put("locale", locale.toString());
	    if (versionprop.propertyMap.get("isRoot") != null)
		throw new IllegalArgumentException("Cannot use set the isRoot property at create time; "
			+ "use DSSession.addRoot after creating the object.");
	    // Record status cannot be set at creation time, for either the version or the rendition.
	    if (versionprop.propertyMap.get("isRecord") != null && (Boolean) versionprop.propertyMap.get("isRecord") == Boolean.TRUE
		    || renditionprop.propertyMap.get("isRecord") != null
		    && (Boolean) renditionprop.propertyMap.get("isRecord") == Boolean.TRUE) {
		throw new IllegalArgumentException("Cannot create an object with the isRecord "
			+ "property in the initial properties (the DSProperties object).");
	    }
	    validateContentElements(contentElements);
	    String renType = resolveRenditionType(renditionprop.propertyMap, contentElements);
	    renditionprop.propertyMap.put("rendition_type", renType);
	    DSAclEntry[] vACL = null;
	    DSAclEntry[] rACL = null;
	    DSHandle vOwner = null;
	    DSHandle rOwner = null;
	    DbConnection connection = null;
	    DSHandle dbver = null, dbren;
	    DbResultItem rendition;
	    try {
		connection = server.getConnection("createVersion");
		DbResultItem someProps = getObject(doc, new DSSelectSet(new String[] { "canAddVersions", "isRecord",
			"autoMovePreferredVersion" }));
		boolean canAddVersions = ((Boolean) someProps.getProperties().get("canAddVersions")).booleanValue();
		if (!canAddVersions) {
		    throw new DSException(DSException.INVALID_REQUEST,
			    "Adding versions to this Document is not allowed (canAddVersions=false).");
		}
		Boolean isRecord = (Boolean) someProps.getProperties().get("isRecord");
		if (isRecord != null && isRecord == Boolean.TRUE) {
		    throw new DSException(DSException.CANNOT_CHANGE_RECORD, "Cannot add a version to a record");
		}
		DbMembership caller = server.getMembership(connection, loginPrincipalHandle);
		// Required base properties missing from the version prototype are copied from the parent
		// document. Those missing from the rendition prototype are then copied from the completed
		// version prototype, so this order matters.
		Map missingBaseProps = assureRequiredPropsInSubObject(versionprop);
		if (missingBaseProps.size() > 0) {
		    DSSelectSet docSelectSet = new DSSelectSet();
		    Iterator iter = missingBaseProps.keySet().iterator();
		    while (iter.hasNext()) {
			String propname = (String) iter.next();
			docSelectSet.add(propname);
		    }
		    DbResultItem docData = connection.loadProperties(doc, docSelectSet, server.getMembership(connection,
			    loginPrincipalHandle));
		    iter = missingBaseProps.keySet().iterator();
		    while (iter.hasNext()) {
			String propname = (String) iter.next();
			if (!docData.getProperties().containsKey(propname) || docData.getProperties().get(propname) == null) {
			    throw new DSException(DSException.INCOMPLETE,
				    "Required property not provided for version: " + propname);
			}
			versionprop.propertyMap.put(propname, docData.getProperties().get(propname));
		    }
		}
		missingBaseProps = assureRequiredPropsInSubObject(renditionprop);
		if (missingBaseProps.size() > 0) {
		    Iterator iter = missingBaseProps.keySet().iterator();
		    while (iter.hasNext()) {
			String propname = (String) iter.next();
			if (!versionprop.propertyMap.containsKey(propname) || versionprop.propertyMap.get(propname) == null) {
			    throw new DSException(DSException.INCOMPLETE,
				    "Required property not provided for rendition: " + propname);
			}
			renditionprop.propertyMap.put(propname, versionprop.propertyMap.get(propname));
		    }
		}
		// A document with any draftContainment source counts as a draft and accepts only
		// draftVersion links.
		boolean draftDoc = connection.getLinkSourceCount(doc, "draftContainment", true, caller) > 0;
		boolean draftVersion = linkType.equals("draftVersion");
		if (draftDoc && !draftVersion) {
		    throw new DSException(DSException.INVALID_REQUEST,
			    "Can't add non-draft Version to draft Document.");
		}
		if (principals != null) {
		    vOwner = principals.getVersionOwner();
		    vACL = principals.getVersionACL();
		    rOwner = principals.getRenditionOwner();
		    rACL = principals.getRenditionACL();
		}
		vACL = assureCreateObjectACL(linkType, vACL, doc, vOwner, true, connection, caller);
		// A plain createVersion gives the rendition the same owner and ACL as the version. Only
		// the recreate path honours separately supplied rendition principals, and each one falls
		// back to the version's value when null.
		if (newState == 0) {
		    rOwner = vOwner;
		    rACL = vACL;
		} else { // recreateVersion
		    DSHandle alternateOwner = rOwner;
		    // When the rendition owner is the caller, it is left out of handle validation. Only
		    // foreign handles are passed to validateHandles.
		    if (rOwner != null && rOwner.equals(caller.getPrincipalHandle())) {
			alternateOwner = null;
		    }
		    if (rACL != null || alternateOwner != null) {
			connection.validateHandles(makeHandleArray(rACL, alternateOwner), 0);
		    }
		    if (rACL == null) {
			rACL = vACL;
		    }
		    if (rOwner == null) {
			rOwner = vOwner;
		    }
		}
		if (versionHandle == null) {
		    dbver = connection.allocateHandle(versionprop.className);
		} else {
		    connection.reserveHandle(versionHandle);
		    dbver = versionHandle;
		}
		if (rendParentHandle == null) {
		    dbren = connection.allocateHandle(renditionprop.className);
		} else {
		    connection.reserveHandle(rendParentHandle);
		    dbren = rendParentHandle;
		}
		DbResultIterator locker = connection.getLinkDestinations(doc, new String[] { "lockedBy" }, 1, new DSSelectSet(), caller);
		connection.beginTransaction();
		if (locker != null && locker.hasNext()) {
		    DbResultItem lockerItem = locker.next();
		    locker.close();
		    // A lock held by someone else blocks only createVersion; recreateVersion (newState 1)
		    // proceeds even on a locked document. The check runs after beginTransaction, so a
		    // throw here is undone by the rollback in the catch.
		    if (!lockerItem.getHandle().equals(caller.getPrincipalHandle()) && newState == 0) {
			throw new DSLockException(DSException.LOCKED,
				"Document is locked to someone else.");
		    }
		}
		if (newState == 0) { // createVersion
		    checkVersionNumber(versionprop);
		    int verNum;
		    // Draft versions always get number 0 and do not consume a number from the document's
		    // sequence.
		    if (draftVersion) {
			verNum = 0;
		    } else {
			verNum = connection.allocateNextVersionNumbers(doc, 1, caller);
		    }
		    versionprop.propertyMap.put("version_number", new Integer(verNum));
		} else { // recreateVersion
		    // Recreate keeps the caller's version number. Zero is rejected because it is the
		    // number given to draft versions, and a number already reserved for this document is
		    // refused.
		    int thisVersionNumber = ((Integer) versionprop.propertyMap.get("version_number")).intValue();
		    if (thisVersionNumber == 0) {
			throw new DSException(DSException.ILLEGAL_VALUE, "Version #0");
		    }
		    boolean freeVersion = connection.reserveVersionNumber(doc, thisVersionNumber, caller);
		    if (!freeVersion) {
			throw new DSException(DSException.INVALID_REQUEST,
				"Attempt to recreate version with a version number which has already been used for this document.");
		    }
		}
		connection.createObject(dbver, versionprop, vOwner, vACL, doc, linkType, null, null, newState, caller);
		// Reads the file name from the first element before the rendition is created. This assumes
		// validateContentElements rejected an empty array.
		String preferredFileName = contentElements[0].getPreferredFileName();
		rendition = createRenditionInner(renditionprop, contentElements, doc, dbver, renType, rOwner, rACL, dbren, newState,
			connection);
		boolean okToMovePV = ((Boolean) someProps.getProperties().get("autoMovePreferredVersion")).booleanValue();
		// The document's summary properties and preferredVersion move only for new versions (no
		// explicit versionHandle). A draft version moves them only when the document itself is a
		// draft.
		if (okToMovePV && versionHandle == null && (!draftVersion || draftDoc)) {
		    Map docProps = new HashMap();
		    docProps.put("size", (Integer) rendition.getProperties().get("size"));
		    docProps.put("content_type", renType);
		    docProps.put("original_file_name", preferredFileName);
		    connection.saveProperties(doc, docProps, caller, false, false);
		    connection.replaceLinkDestinationsNoCheck(doc, new DSHandle[] { dbver }, "preferredVersion", caller, false);
		}
		connection.addLinkDestinationsNoCheck(dbver, new DSHandle[] { rendition.getHandle() }, "preferredRendition");
		connection.addLinkDestinationsNoCheck(dbver, new DSHandle[] { rendition.getHandle() }, "originalRendition");
		connection.commit();
	    } catch (DSException e) {
		connection.rollback();
		server.logger.error("Thread " + Thread.currentThread().getName() + "BSI.createVersion: 19: got this exception: "
			+ e.getClass().getName() + " with this msg: " + e.getMessage());
		throw e;
	    } finally {
		if (connection != null) {
		    server.releaseConnection(connection);
		}
	    }
	    if (server.logger.isTraceEnabled()) {
		server.logger.trace("BackendSessionImpl.createVersion - beginning version trimming");
	    }
	    // Trimming runs after the connection has been committed and released, but still inside the
	    // static lock. A concurrent createVersion therefore cannot add a version between this
	    // commit and the count of versions below.
	    removeAnyExcessVersions(doc);
	    DSEventObjectInfo[] info = { new DSEventObjectInfo(dbver, doc, vOwner, null),
		    new DSEventObjectInfo(rendition.getHandle(), null, rOwner, null) };
	    HashSet affectedProps = new HashSet(versionprop.propertyMap.keySet());
	    affectedProps.addAll(renditionprop.propertyMap.keySet());
	    emitObjectEvent(4, info, (String[]) affectedProps
		    .toArray(new String[affectedProps.size()]));
	    DSEventObjectInfo docInfo = new DSEventObjectInfo(doc, null, null, loginPrincipalHandle);
	    emitObjectEvent(32, new DSEventObjectInfo[] { docInfo },
		    new String[] { "size", "content_type", "original_file_name" });
	    // Two access records are added for the document, with codes 1 and 9, after the events have
	    // been emitted.
	    server.addAccessData(new DSHandle[] { doc }, 1, "", loginPrincipalHandle);
	    server.addAccessData(new DSHandle[] { doc }, 9, "", loginPrincipalHandle);
	    return dbver;
	}
    }
    private void removeAnyExcessVersions(DSHandle doc) throws DSException {
	try {
	    DbResultIterator versions = getDestinations(new String[] { "version" }, doc, 1, new DSSelectSet("version_number"));
	    DbResultIterator pref = getDestinations(new String[] { "preferredVersion" }, doc, 1, new DSSelectSet("version_number"));
	    // Assumes the document already has a preferredVersion link; the call to next() is made
	    // without checking hasNext().
	    DSHandle prefHandle = pref.next().getHandle();
	    ArrayList vArray = new ArrayList();
	    while (versions.hasNext()) {
		DbResultItem next = versions.next();
		if (next.getHandle().equals(prefHandle))
		    continue;
		vArray.add(next);
	    }
	    DbResultItem docProps = getObject(doc, new DSSelectSet("max_versions"));
	    int maxVersions = ((Integer) docProps.getProperties().get("max_versions")).intValue();
	    // Counts every version, including the preferred one that was skipped above, against
	    // max_versions. Example: 6 versions with max_versions 4 deletes 2, taken from the 5
	    // non-preferred ones, and the preferred version is never deleted.
	    int deleteThisMany = versions.size() - maxVersions;
	    while (deleteThisMany-- > 0) {
		DSHandle oldest = null;
		int oldest_i = -1;
		// Sentinel start value; a version number at or above it is never picked as the oldest.
		int oldestVersionNumber = 9999999;
		for (int i = 0; i < vArray.size(); i++) {
		    DbResultItem nextVersion = (DbResultItem) vArray.get(i);
		    int nextVersionNumber = ((Integer) nextVersion.getProperties().get("version_number")).intValue();
		    if (nextVersionNumber < oldestVersionNumber) {
			oldest = nextVersion.getHandle();
			oldestVersionNumber = nextVersionNumber;
			oldest_i = i;
		    }
		}
		// Deletion runs with admin membership, regardless of the caller's rights on the old
		// versions.
		expungeObjectInner(new DSHandle[] { oldest }, new DSSelectSet(), false, server.getMembership(DSUser.admin_handle));
		vArray.remove(oldest_i);
	    }
	} catch (DSException e) {
	    throw e;
	}
    }
    /**
     * Promote a set of draft versions to published versions
     *
     * @param promotedVersions the draft versions to promote
     * @param entries the access control list entries
     * @param document the document
     * @throws DSException
     * @throws DSAuthorizationException
     * @throws DSInvalidLicenseException 
     */
    public void publish(DSHandle[] promotedVersions, DSAclEntry[] entries,
            DSHandle document) 
            throws DSException, DSAuthorizationException,
                    DSInvalidLicenseException {
        //
        // synchronize all of publish with other potentially overlapping
        // requests for versions of the same document
        synchronized(versionSynchronizer) {
        
        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.publish " + document);
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE, 
                    "Operation failed because system is not in read-write mode");
        }

        DbConnection connection = null;
        // list of handles that are directly affected for events
        ArrayList publishedObjects = new ArrayList();
        // list of versions that may be affected for events
        // Some of this list may not be affected (with identical acls)
        ArrayList affectedVersions = new ArrayList();
        DbResultIterator versions = null;
        
        try {
            connection = server.getConnection("publish");
            DbMembership caller = server.getMembership(connection,
            	loginPrincipalHandle);
            // The Record check runs only when feature 34 is licensed; otherwise Records can be
            // published like any other object.
            if (DSLicense.getLicense().isLicensed(34L)) {
                // get a set of the input handles to test for Records
                ArrayList allHandles = new ArrayList();
                allHandles.add(document);
                for (int i = 0; i < promotedVersions.length; i++) {
                    allHandles.add(promotedVersions[i]);
                }
                DSHandle[] handles = (DSHandle[])allHandles.toArray(
                        new DSHandle[allHandles.size()]);
                // get the isRecord property for the set
                DSSelectSet selectList = new DSSelectSet("isRecord");
                DbResultIterator allObjects = connection.
                        loadPropertiesReadableObjects(handles, 
                        selectList, caller);
                while (allObjects.hasNext()) {
                    DbResultItem nextItem = allObjects.next();
                    // Compared by reference to Boolean.TRUE, so a Boolean true that is a different
                    // instance (for example one built with new Boolean(true)) does not block
                    // publishing; only the canonical TRUE instance counts as a Record here.
                    Boolean isRecordProperty = (Boolean)(nextItem.getProperties().
                        get("isRecord"));
                    if (isRecordProperty != null && 
                            isRecordProperty == Boolean.TRUE) {
                        throw new DSException(DSException.CANNOT_CHANGE_RECORD,
                                "Cannot publish a Record: " + 
                                nextItem.getHandle().toString());
                    }
                } 
            }
            
            // allocate needed version numbers
            int verNum = connection.allocateNextVersionNumbers(document,
                    promotedVersions.length, caller);
                    
            // assure that the ACL has an OWNER entry for the version objects
            entries = assureCreateObjectACL("version", entries, document, 
                    null, true, connection, server.getMembership(connection,
                    loginPrincipalHandle));
            //
            // Get the version_container source		
            // There may be other containers of the same object,
            // so examine only the draftContainment type
            DbResultIterator sources = connection.getLinkSources(document,
                new String[] {"draftContainment"}, 
                false, new DSSelectSet(), caller);
            DSHandle draftContainmentParent = null;                                       
            // Only the first draftContainment source is used; a document with a draftContainment
            // parent is treated as a draft document whose container link must be converted.
            if (sources.hasNext()) {   
                draftContainmentParent = sources.next().
                       getHandle();
            }
            boolean isDraftDoc = draftContainmentParent != null;
            DSHandle prefVersion = null;
            connection.beginTransaction();
            if (isDraftDoc) {
                // Publish the document into the first container
                // link type listed for its class.
                DbClass docClass = server.
                        classes.get(document.getClassName());
                // A draft document whose class lists no container link types cannot be published,
                // because it would be left with no container link after its draftContainment link
                // is removed.
                if (docClass.containerLinkTypes == null 
                            || docClass.containerLinkTypes.length == 0) {
                    throw new DSException(DSException.NO_SUCH_LINK,
                            "No publishable container link for this class: " +
                            document);
                }
                // Now need to remove draftContainment
                // link to parent, and add new preferred container
                // link to parent.
                connection.removeLinkDestinationsNoCheck(draftContainmentParent,
                    new DSHandle[] {document}, "draftContainment", caller);  
                connection.addLinkDestinationsNoCheck(
                    draftContainmentParent, 
                    new DSHandle[] {document},
                    docClass.containerLinkTypes[0]); 
                publishedObjects.add(document);
            }
        	// set version number for each promoted version
            for (int i = 0; i < promotedVersions.length; i++) {
                Map propVals = new HashMap();
        		// Versions are numbered consecutively from the allocated base in array order; for
        		// example, a base of 4 with three promoted versions gives the numbers 4, 5 and 6.
        		propVals.put("version_number", new Integer(verNum + i));
                connection.saveProperties(promotedVersions[i], propVals, 
                        caller, false, false);    
                publishedObjects.add(promotedVersions[i]);                               
            }
			// The first transaction ends here, so version numbers and the link move are committed
			// before ACLs are replaced; a failure in the ACL loop or the later link transaction
			// leaves the numbered versions in place while they are still linked as draftVersion.
			connection.commit(); 
            for (int i = 0; i < promotedVersions.length; i++) {
                // set the ACL after the version_number property
                connection.replaceAclEntries(promotedVersions[i], entries, true,
                        true, caller, false, false, null, false);
                DSHandle[] changed = new DSHandle[] {promotedVersions[i]};
                for (int j = 0; j < changed.length; j++) {
                    affectedVersions.add(changed[j]);
                }
            }
            //
            // Move the preferred_version_link
            DbResultItem props = getObject(document, 
                    new DSSelectSet("autoMovePreferredVersion"));
            Map propsMap = props.getProperties();
        	// The property is unboxed without a null check, so a document without
        	// autoMovePreferredVersion fails with a NullPointerException, which the DSException
        	// handler does not roll back.
        	boolean okToMovePV = ((Boolean) propsMap.get("autoMovePreferredVersion")).
        			 booleanValue();									   
            connection.beginTransaction();
            //
			// remove draft version links
			connection.removeLinkDestinationsNoCheck(document, promotedVersions,
					"draftVersion", 
					caller);
			connection.addLinkDestinationsNoCheck(document, promotedVersions,
					"version");
			if (okToMovePV) {
                // The last element of promotedVersions becomes the preferred version, so callers
                // control which version is preferred through array order; an empty array fails
                // here with an index error.
                DSHandle newPref = promotedVersions[promotedVersions.length - 1];
				connection.replaceLinkDestinationsNoCheck(document,
							new DSHandle[] { newPref},
							"preferredVersion", caller, false);
                updateCopiedDocumentProps(connection, 
                        document,
                        newPref, 
                        "preferredVersion");
			}
			connection.commit(); 
        } catch (DSException e) {
            // If getConnection itself throws, connection is still null here and the rollback call
            // would raise a NullPointerException that hides the original DSException.
            connection.rollback();
            throw e;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }
         }
         //
         // Process cleanup -- remove any excess unpreferred versions
         if (server.logger.isTraceEnabled()) {
             server.logger.trace(
                     "BackendSessionImpl.publish - begin version trimming");
         }    
         // Trimming runs after the connection is released and outside the transactions, so a
         // failure here does not undo the publish, and the events below are not emitted.
         removeAnyExcessVersions(document);
                  
         // emits events
         // event 1: the published objects
         DSEventObjectInfo[] info = new DSEventObjectInfo[publishedObjects.size()];
         for (int i = 0; i < publishedObjects.size(); i++) {
             info[i] = new DSEventObjectInfo((DSHandle) publishedObjects.get(i),
                 null, null, loginPrincipalHandle);
         }                  
         emitObjectEvent(262144, info,
                 new String[0]);

        // event 2: acl may (probably over-inclusively) have changed
        if (affectedVersions.size() != 0) { 
            DSEventObjectInfo[] aclInfo = new DSEventObjectInfo[affectedVersions.size()];  
            DSHandle[] handles = new DSHandle[affectedVersions.size()];        
            for (int i = 0; i < affectedVersions.size(); i++) {
                aclInfo[i] = new DSEventObjectInfo((DSHandle)affectedVersions.get(i),
                    null, null, loginPrincipalHandle);
                handles[i] = (DSHandle)affectedVersions.get(i);        
            }           
            // This check always passes inside the enclosing size test.
            if (affectedVersions.size() > 0) {
                emitObjectEvent(16, aclInfo, 
                    new String[0]);
                server.addAccessData(handles, 
                    4, "", loginPrincipalHandle);
            }
        }
        } // close the synchronized block
    }
    /**
     * Create a rendition with content.
     * @param renditionPrototype the  rendition properties
     * @param contentElements the content elements
     * @param ver the version handle
     * @return DSHandle
     * @exception DSException on server error
     * @exception DSAuthorizationException on authorization error
     */
    public DSHandle createRendition(DbProperties renditionPrototype,
                                    DSContentElement[] contentElements,
                                    DSHandle ver)
            throws DSException, DSAuthorizationException, DSLockException,
                        DSInvalidLicenseException {

        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.createRendition " + ver);
        }

        // State 0 is passed for a fresh create; recreateRendition passes 1 instead.
        DSHandle h = createRendition(ver, null, renditionPrototype, contentElements, null, 0);

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.createRendition", beginTime);
        }

        return h;
    }
    /**
     * Recreate a rendition with content.
     * @param versionHandle the handle of the parent version object
     * @param rendHandle the rendition
     * @param renditionPrototype the rendition properties
     * @param contentElements the content elements
     * @param principals the document DSPrincipals (optional)
     * @return DSHandle
     * @exception DSException on server error
     * @exception DSAuthorizationException on authorization error
     * @exception DSInvalidLicenseException if the license is invalid
     */
    public DSHandle recreateRendition(DSHandle versionHandle,
                        DSHandle rendHandle, DbProperties renditionPrototype,
                        DSContentElement[] contentElements,
                        DSDocumentPrincipalsBundle principals) 
                        throws DSException, DSAuthorizationException, 
                        DSInvalidLicenseException, RemoteException {

        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.recreateRendition " 
                + versionHandle);
        }

        if (versionHandle == null || renditionPrototype == null || 
                        contentElements == null) {
            throw new IllegalArgumentException();
        }
        // Only the recreate path fills in creation and modification dates before delegating.
        assureCreateModifyDates(renditionPrototype);
        DSHandle h = createRendition(versionHandle, rendHandle, 
            renditionPrototype, contentElements, principals, 1);

        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.recreateRendition", beginTime);
        }

        return h;
    }
    /**
     * Create a rendition with content under the given version. Fails if the
     * version already has a rendition of the same type.
     * @param versionHandle the handle of the parent version object
     * @param rendHandle the rendition handle to use, or null to allocate one
     * @param renditionPrototype the rendition prototype
     * @param contentElements the content elements
     * @param principals the principals
     * @param newState the new object state
     * @return DSHandle the rendition handle
     * @exception DSException on server error
     * @exception DSAuthorizationException on authorization error
     * @exception DSLockException if the object is locked
     * @exception DSInvalidLicenseException if the license is invalid
     */
    public DSHandle createRendition(DSHandle versionHandle,
            DSHandle rendHandle,
                DbProperties renditionPrototype,
                DSContentElement[] contentElements,
                DSDocumentPrincipalsBundle principals,
                int newState)
            throws DSException, DSAuthorizationException, DSLockException, 
                DSInvalidLicenseException {
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25, 
                    "Operation failed because system is not in read-write mode");
        }
        if (!isTypeOf(versionHandle.getClassName(),
                "Version")) {
            throw new IllegalArgumentException("not a version: " + versionHandle);
        }

        if (!isTypeOf(renditionPrototype.className,
                "Rendition")) {
            throw new IllegalArgumentException("not a rendition prototype");
        }

        // The locale is defaulted from the session only when neither the qualified nor the bare
        // property name is present.
        if (renditionPrototype.propertyMap.get("Object.locale")
                == null
                && renditionPrototype.propertyMap.get("locale")
                == null) {
            renditionPrototype.propertyMap.put("locale",
                locale.toString());
        }

        if (renditionPrototype.propertyMap.get("isRoot")
                != null) {
            throw new IllegalArgumentException("Cannot use set the "
                + "isRoot" +
                " property at create time; use DSSession.addRoot "
                + "after creating the object.");
        }

        // Like the Record check in publish, this compares by reference to Boolean.TRUE, so only
        // the canonical instance is rejected.
        if (renditionPrototype.propertyMap.get("isRecord")
                != null && (Boolean)(renditionPrototype.propertyMap.
                get("isRecord")) == Boolean.TRUE) {
            throw new IllegalArgumentException("Cannot create an object with "
                + "the " + "isRecord" + " property in the initial "
                + "properties (the DSProperties object).");
        }

        validateContentElements(contentElements);

        // The type is written back into the prototype, so it is stored with the rendition even
        // when it was guessed from the content.
        String renType = resolveRenditionType(renditionPrototype.propertyMap,
            contentElements);

        renditionPrototype.propertyMap.put("rendition_type", renType);

        DbConnection connection = null;
        DbResultItem rendition = null;

        try {
            connection = server.getConnection("createRendition");

            if (!connection.checkPermissions(versionHandle,
                    server.getMembership(connection, loginPrincipalHandle),
                    6)) {
                throw new DSAuthorizationException(DSException.ACCESS_DENIED,
                        "Insufficient access to add to " + versionHandle);
            }

            // At most one rendition of a given type may exist per version; this check runs before
            // the transaction begins, so concurrent creates are not serialized by it.
            rendition = getExistingRendition(versionHandle, renType, null,
                new DSSelectSet(), connection);

            if (rendition != null) {
                throw new DSException(DSException.ALREADY_EXISTS,
                        "Rendition already exists.");
            }

            //
            // Get the parent document and check for missing required properties.
            //
            Map missingBaseProps = assureRequiredPropsInSubObject(renditionPrototype);
            if (missingBaseProps.size() > 0) {
                // For each missing property, see if we
                // have a value in renditionPrototype.
                // Remove prop names from missingBaseProps.
                Iterator iter = missingBaseProps.keySet().iterator();
                // Required properties already supplied on the rendition are dropped, so the
                // document is queried only for the ones still missing.
                while (iter.hasNext()) {
                   String propname = (String)iter.next();
                   if (renditionPrototype.propertyMap.containsKey(propname)) {
                       iter.remove();
                   }
                }
            }
            String[] wantTheseProps = (String[])missingBaseProps.keySet().toArray(
                new String[missingBaseProps.size()]);

            DbResultIterator docIter = connection.getLinkSources(versionHandle,
                    new String[] {"version",
                            "draftVersion"},
                    false, new DSSelectSet(wantTheseProps),
                    server.getMembership(connection, loginPrincipalHandle));
            
            // The version is expected to have a version or draftVersion source; next() is called
            // without hasNext(), so an orphan version fails here.
            DbResultItem item = docIter.next();
            DSHandle doc = item.getHandle();
            Map props = item.getProperties();
            // still some rendition props are missing values, so propagate document values
            if (missingBaseProps.size() > 0) {
                for (int i = 0; i < wantTheseProps.length; i++) {
                    String propname = wantTheseProps[i];
                    // A required property missing on both the rendition and the document aborts
                    // the create with error 12.
                    if (props.get(propname) == null) {
                        throw new DSException(DSException.INCOMPLETE,
                            "Required property not provided for rendition: " + propname);
                    }
                    renditionPrototype.propertyMap.put(propname, props.get(propname));
                }
            }

            DSAclEntry[] entries = null;
            DSHandle owner = null;

            if (principals != null) {
                entries = principals.getRenditionACL();
                owner = principals.getRenditionOwner();
            }

            // Without an explicit ACL in the principals bundle, the rendition copies the parent
            // version's ACL.
            if (entries == null) {
                entries = connection.getAclEntries(versionHandle,
                        server.getMembership(connection, loginPrincipalHandle));
            }

            // use the given rendition handle if there is one
            DSHandle rHandle = null;
            if (rendHandle == null) {
                rHandle = connection.allocateHandle(renditionPrototype.className);
            } else {
                rHandle = rendHandle;
            }
            connection.beginTransaction();
            rendition = createRenditionInner(renditionPrototype, contentElements,
                doc, versionHandle, renType, owner, entries, rHandle, 
                0, connection);
            connection.commit();
        } catch (DSException e) {
            connection.rollback();
            throw e;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }
        }

        DSHandle h = rendition.getHandle();
        DSEventObjectInfo info = new DSEventObjectInfo(h, versionHandle,
                loginPrincipalHandle, loginPrincipalHandle);
        emitObjectEvent(4,
            new DSEventObjectInfo[] {info},
                (String[]) renditionPrototype.propertyMap.keySet().toArray(
                    new String[renditionPrototype.propertyMap.size()]));

        return h;
    }
    /**
     * Create a rendition with content.
     * @param renditionPrototype the rendition properties
     * @param contentElements the content elements
     * @param dbdoc the doc handle
     * @param dbver the version handle
     * @param renType the rendition type string
     * @param owner the owner
     * @param entries the access control list entries
     * @param dbren the rendition handle
     * @param connection a database connection
     * @param newState the object state for the new rendition
     * @return the resulting object properties
     * @exception DSException if a server error occurs
     * @exception DSAuthorizationException if the operation is not authorized
     * @exception DSLockException if the lock cannot be acquired
     * @exception DSInvalidLicenseException if the license is invalid
     */
    private DbResultItem createRenditionInner(DbProperties renditionPrototype,
                                              DSContentElement[] contentElements,
                                              DSHandle dbdoc, DSHandle dbver,
                                              String renType, DSHandle owner,
                                              DSAclEntry[] entries,
                                              DSHandle dbren, int newState,
                                               DbConnection connection)
                                                    throws DSException, 
                                                    DSAuthorizationException, 
                                                    DSLockException, 
                                                    DSInvalidLicenseException {
        // Stored content is removed only after every element has been added; if saveContentInCS
        // fails partway, elements it already stored are not removed.
        boolean contentWasStored = false;
        DbContentElementInfo[] dbcontentElementInfo = null;
        try {
            connection.createObject(dbren, renditionPrototype, owner, entries, dbver,
                "rendition", null, null, newState,
                server.getMembership(connection, loginPrincipalHandle));

			dbcontentElementInfo = saveContentInfoInDB(dbdoc, dbver, dbren, renType,
        			contentElements, server.getMembership(connection, loginPrincipalHandle), connection);
            // Now create the files references
            int totalSize = saveContentInCS(contentElements, dbcontentElementInfo, dbren, connection);
            contentWasStored = true;
            
            // Record the total content size on the rendition.
            Map props = renditionPrototype.propertyMap;
            
            // Size is the sum of the sizes returned by addContent; an int total overflows once the
            // content passes about 2 GB.
            props.put("size", new Integer(totalSize));
            connection.saveProperties(dbren, props,
                            server.getMembership(connection, loginPrincipalHandle),
                            false, false);

            return new DbResultItem(dbren, props);
        } catch (DSException e) {
            // Rows written to the database are undone by the caller's rollback; content-store
            // files are outside that transaction, so they are deleted here.
            if (contentWasStored) {
                removeContentFromCS(dbcontentElementInfo);
            }
            throw e;
        }
    }
    /**
     * Validate the content elements.
     * @param contentElements 
     */
    private void validateContentElements(DSContentElement[] contentElements) {
        if (contentElements.length == 0) {
            throw new IllegalArgumentException("empty content elements");
        }

        for (int i = 0; i < contentElements.length; i++) {
            if (contentElements[i] == null) {
                throw new IllegalArgumentException("invalid content elements");
            }
        }
    }
    /**
     * Resolve the rendition type.
     */
    private String resolveRenditionType(Map props,
                                        DSContentElement[] contentElements)
                                            throws DSException {

        String contentType = null;

        if (props.containsKey("rendition_type")) {
            contentType = (String) props.get("rendition_type");
        }

        if (contentType == null || contentType.length() == 0) {
            //
            // Use the mime type of the first content element.
            //
            if (contentElements.length > 1) {
                throw new IllegalArgumentException(
                        "rendition_type is not specified "
                        + "when multiple content elements");
            }
            boolean guess; 
            try {
                guess = ((DSServerPropertyBean) server.getConfig(
                    "123")).getGuessFileType();
            }
            catch (Exception e) {
                throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
            }
            contentType = guessMimeType(contentElements[0], guess);

            if (contentType == null || contentType.length() == 0) {
                throw new IllegalArgumentException("No rendition type");
            }
        }

        return contentType;
    }
    /**
     * Save info about the content into the database
     * @return the content element info saved for the rendition
     */
    private DbContentElementInfo[] saveContentInfoInDB(DSHandle doc,
                                                       DSHandle ver, DSHandle ren,
                                                       String renType,
                                                       DSContentElement[] contentElements,
                                                       DbMembership _membership, DbConnection connection)
                                                            throws DSException, DatabaseException {
        DbContentElementInfo[] elementInfo = new DbContentElementInfo[contentElements.length];

        for (int i = 0; i < contentElements.length; i++) {
            DSContentElement ce = contentElements[i];
            // Content IDs are derived from document, version, rendition type and element index, so
            // index order defines the stored layout.
            String contentID = ContentID.getID(doc, ver, renType, null, i);
            elementInfo[i] = new DbContentElementInfo(i, ce.getPreferredFileName(), contentID, ren.getIndex());
        }

        // The element info is stored under the rendition handle once the content store has taken
        // the content; see saveContentInCS.
        return elementInfo;
    }
    /**
     * Save the content of the rendition in the Content Store
     * @param contentElements The content to save
     * @param elementInfo      The content elements as in the database
     */
    private int saveContentInCS(DSContentElement[] contentElements, DbContentElementInfo[] elementInfo,
                                DSHandle rendition, DbConnection connection)
                                                                     throws DSException, ContentStoreException {
        int totalSize = 0;
        ContentStoreAddReport[] reports = new ContentStoreAddReport[contentElements.length];
        for (int i = 0; i < contentElements.length; i++) {
            DSContentElement ce = contentElements[i];
            try {
                reports[i] = server.contentStore.addContent(elementInfo[i], ce, false);
                totalSize += (int) reports[i].getSize();
                elementInfo[i].setSize((int) reports[i].getSize());
                elementInfo[i].setRepoID(reports[i].getRepoID());
                // The element is closed both here and in the finally block, so close must tolerate
                // being called twice; errors from the second close are ignored.
                ce.close();
            } catch (DSException e) {
                throw e;
            } catch (IOException e) {
                throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM,
                            "Can't access content", e);
            } finally {
                try {
                    ce.close();
                } catch (Exception e) {};
            }
        }
        // Store the element info under the rendition handle
        connection.addContentElementInfo(rendition, elementInfo, reports);
        return totalSize;
    }
    /**
     * Try to clean up content from CS after a create has failed.
     * @param elementInfo The info to use
     * @exception DSBadStateException
     */
    private void removeContentFromCS(DbContentElementInfo[] elementInfo)
            throws DSBadStateException {
        for (int i = 0; i < elementInfo.length; i++) {
            // This is best effort to clean up -let stuff fail.
            try {
                server.contentStore.removeContent(elementInfo[i], false);
            } catch (ContentStoreException e) {
                // ignore exceptions
            }
        }
    }
    /**
     * Provides the MIME type, guessing from the file content if the
     * server is configured to do so, else from the file extension.
     *
     * @param content the file
     * @return value of mime type
     */
    public String mimeType(DSContentElement content)
            throws DSException, RemoteException {
        boolean guess; 
        try {
            guess = ((DSServerPropertyBean) server.getConfig(
                "123")).getGuessFileType();
        }
        catch (Exception e) {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
        }
        return guessMimeType(content, guess);
    }
    /**
     * Provides the MIME type using optionally the file content.
     *
     * @param content the file
     * @param useGuesser flag to use the MIME type guesser
     * @return value of mime type
     */
    public String mimeType(DSContentElement content, boolean useGuesser)
            throws DSException, RemoteException {
        return guessMimeType(content, useGuesser);
    }
    /**
     * Provides the MIME type based on the file content or its extension.
     * 
     * @param contentElement the file
     * @param guess flag for guessing the MIME type from the file
     * @return mimeType value of mime type
     * @exception DSException 
     */
    private String guessMimeType(DSContentElement contentElement, boolean guess)
            throws DSException {
        String filename = contentElement.getPreferredFileName();

        // Without a file name there is nothing to inspect, so the generic binary type is returned
        // even when guessing is enabled.
        if (filename == null) {
            return "application/octet-stream";
        }

        String mimeType = null;

        // Content-based guessing is tried first, and the extension map is used only when it gives
        // no answer.
        if (guess) {
            // Try to guess the mime type from the file
            mimeType = DSFileUtil.getMimeType(contentElement);
        }
       
        if (mimeType == null) {
            // Use the file extension to determine the mime type
            filename = filename.trim();
            // extract the suffix
            int separatorLastIndex = filename.lastIndexOf(File.separator);
            boolean separatorSuffix = filename.endsWith(File.separator);
                    
            // A name ending in a separator or a dot has no usable extension and gets the generic
            // type.
            if (separatorSuffix) {
                return "application/octet-stream";
            } else if (separatorLastIndex > 0) {
                filename = filename.substring(separatorLastIndex + 1);
            }
                   
            int pointLastIndex = filename.lastIndexOf(".");
            boolean pointSuffix = filename.endsWith(".");
         
            if (pointSuffix) {
                return "application/octet-stream";
            } else if (pointLastIndex > 0) {
            	filename = filename.substring(pointLastIndex + 1);
            }

            // look for matching mime type
            mimeType = (String) getMimeTypeMap().get(filename.toLowerCase());
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
        }        

        return mimeType;
    }
    /**
     *  Returns a map of extension/mimetype entries
     *
     * @return map of extension/mimetype entries
     */
    private HashMap getMimeTypeMap() throws DSException {
        try {
            return server.getMimeTypesConfig("123").getExtensionMap();
        }
        catch (Exception e) {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
        }
    }
    /**
     * Lock the document.
     *
     * @param document the document to lock
     * @param principal the principal who performs the lock  
     * @throws DSException
     * @throws DSAuthorizationException
     */
    public void lock(DSHandle document, DSHandle principal)
            throws DSException, DSAuthorizationException {

        long beginTime = 0L;
        if (server.logger.isTraceEnabled()) {
            beginTime = beginTrace("BackendSessionImpl.lock " + document);
        }

        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE, 
                    "Operation failed because system is not in read-write mode");
        }
        if (document == null || principal == null) {
            throw new IllegalArgumentException();
        }

        // Only a User may hold a lock, and only objects of a Document type may be locked.
        if (!isTypeOf(document.getClassName(),
                "Document") || !principal.getClassName().equals("User")) {
            throw new IllegalArgumentException();
        }

        DbConnection connection = null;

        try {
            connection = server.getConnection("lock");
            // Unlike publish, this runs without an explicit transaction, so the link is added by
            // the connection's own handling.
            connection.addLinkDestinations(document, new DSHandle[] {principal},
                "lockedBy",
                server.getMembership(connection, loginPrincipalHandle));
        } catch (DSException e) {
            throw e;
        } finally {
            if (connection != null) {
                server.releaseConnection(connection);
            }

            // The trace ends before the event is emitted, so event and access-data time is not
            // included in the traced duration.
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.lock", beginTime);
            }
        }

        emitDocumentEvent(512, document);
        server.addAccessData(new DSHandle[] {
            document}, 8, "", loginPrincipalHandle);
    }
    /**
     * Returns false when the document has no lock, and true after the lock link is removed. The
     * lock owner or a content admin may unlock, but either one still needs the source permissions
     * of the "lockedBy" link on the document.
     */
    public boolean unlock(DSHandle doc) throws DSException, DSAuthorizationException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.unlock " + doc);
        }

        if (!server.readWriteModeNeeded())
        {
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");
        }

        if (doc == null)
        {
            throw new IllegalArgumentException();
        }

        if (!isTypeOf(doc.getClassName(), "Document"))
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("unlock");
            DbMembership caller = server.getMembership(con, loginPrincipalHandle);

            DbResultIterator lockIt = con.getLinkDestinations(doc, new String []{"lockedBy"}, 1,
                                                              DSSelectSet.NO_PROPERTIES, caller);
            // An unlocked document is not an error; false lets the caller tell "already unlocked"
            // from "unlocked now".
            if (lockIt.size() == 0)
            {
                return false;
            }

            DbLinkDesc info = server.getLinkDesc("lockedBy");
            int permsNeeded = info.getSourcePermissions();
            DbMembership caller2 = server.getMembership(con, loginPrincipalHandle);
            // The permission check comes before the owner check, so even the lock owner without
            // write access is refused with error 5.
            if (!con.checkPermissions(doc, caller2, permsNeeded))
            {
                throw new DSAuthorizationException
                    (5, "must have write access");
            }

            // Only the first "lockedBy" destination is read, because the lookup above asks for at
            // most one.
            DbResultItem lockItem = lockIt.next();
            if (!loginPrincipalHandle.equals(lockItem.getHandle()) && !caller.isContentAdmin())
            {
                throw new DSAuthorizationException
                    (5, "Only lock owner or admin can unlock.");
            }

            con.beginTransaction();
            // The NoCheck variant is used because both permission and ownership were already
            // checked above.
            con.removeLinkDestinationsNoCheck(doc, new DSHandle[]{lockItem.getHandle()}, "lockedBy",
                                              server.getMembership(con, loginPrincipalHandle));

            con.commit();
        }

        catch (DSException e)
        {
            // On a DSException con may be null if getConnection threw, so rollback would be called
            // on null.
            con.rollback();
            throw e;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.unlock", ts);
            }
        }

        // The event fires only after the connection is released and only on a successful unlock;
        // the return-false path and thrown errors emit nothing.
        emitDocumentEvent(1024, doc);
        return true;

    }
    public int getContentElementCount(DSHandle rendition) throws DSException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getContentElementCount " + rendition);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read or read-write mode");
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("getContentElementCount");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            if (!con.checkPermissions(rendition, caller, 4))
            {
                throw new DSAuthorizationException
                    (5, "Cannot read");
            }

            // The element count comes from the stored element info alone, so this call never
            // touches the content store and records no access.
            DbContentElementInfo[] infoArray = con.getContentElementInfo(rendition);
            return infoArray.length;
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getContentElementCount", ts);
            }
        }
    }
    public DSContentElement[] getContentElements(DSHandle rendition)
        throws DSException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getContentElements " + rendition);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        }

        if (rendition == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("getContentElements");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            if (!con.checkPermissions(rendition, caller, 4))
            {
                throw new DSAuthorizationException
                    (5, "Cannot read");
            }

            // Permission 4 is checked on the rendition itself before any content is loaded from
            // the store.
            DSContentElement[] toReturn = getContentElementsInner(rendition, con);
            if (toReturn == null)
            {
                throw new DSException(DSException.NO_CONTENT_ELEMENTS, "No content element");
            }

            return toReturn;
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getContentElements", ts);
            }
        }
    }
    public DSContentElement[] getContentElementsForDoc(DSHandle doc)
        throws DSException, DSAuthorizationException, java.rmi.RemoteException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getContentElementsForDoc " + doc);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        }

        if (doc == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("getContentElementsForDoc");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            // Unlike getContentElements, no explicit read-permission check is made here. Access
            // rests on what getDocRendition enforces for the caller's membership.
            DSHandle rendition = con.getDocRendition(doc, caller);


            DSContentElement[] toReturn = getContentElementsInner(rendition, con);
            if (toReturn == null)
            {
                throw new DSException(DSException.NO_CONTENT_ELEMENTS, "No content element");
            }

            return toReturn;
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getContentElementsForDoc", ts);
            }
        }
    }
    /**
     * This method returns null when no element info exists, leaving the caller to choose the
     * error. Otherwise every element has its preferred file name set to the stored original name,
     * and one access to the rendition is recorded.
     */
    private DSContentElement[] getContentElementsInner(DSHandle rendition, DbConnection con)
        throws DSException, com.cymelia.docushare.content.ContentStoreException
    {
        DbContentElementInfo[] infoArray = con.getContentElementInfo(rendition);
        if (infoArray == null)
        {
            return null;
        }

        DSContentElement[] toReturn = new DSContentElement[infoArray.length];

        for (int i = 0; i < infoArray.length; i++)
        {
            toReturn[i] = server.contentStore.getContent(infoArray[i]);

            toReturn[i].setPreferredFileName(infoArray[i].getOriginalName());
        }

        // Record the access to the rendition
        server.addAccessData(new DSHandle[]{rendition}, 0, "", loginPrincipalHandle);
        return toReturn;
    }
    /**
     * Synchronized on the session, so two concurrent requests for the same missing rendition on
     * this session cannot both convert and create it. It returns the rendition of rendition_type
     * linked from version, or null when none exists and createIfDoesNotExist is false, or when
     * conversion is not possible or yields nothing.
     */
    public DbResultItem getRendition(DSHandle version, String rendition_type, String rendition_detail,
                                     DSSelectSet selectList)
    throws DSException, DSAuthorizationException, DSConversionException
    {
        return getRendition(version, rendition_type, rendition_detail, selectList, false, null, null);
    }
    synchronized public DbResultItem getRendition(DSHandle version, String rendition_type, String rendition_detail,
                                                  DSSelectSet selectList, boolean createIfDoesNotExist,
                                                  DbProperties renditionPrototype, String converterName)
    throws DSException, DSAuthorizationException, DSConversionException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getRendition " + version);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        }

        if (version == null || rendition_type == null)
        {
            throw new IllegalArgumentException();
        }

        if (!isTypeOf(version.getClassName(), "Version"))
        {
            throw new IllegalArgumentException("Not a version");
        }

        DbResultItem rendition = null;

        DbConnection con = null;

        try
        {
            con = server.getConnection("getRendition");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            if (!con.checkPermissions(version, caller, 4))
            {
                throw new DSAuthorizationException
                    (5, "Cannot read");
            }

            if (server.logger.isDebugEnabled())
            {
                server.logger.debug("BackendSessionImpl.getRendition: about to get a rendition of type: "
                                    + rendition_type + " on version " + version);
            }
            rendition = getExistingRendition(version, rendition_type, rendition_detail, selectList, con);

            if (server.logger.isDebugEnabled())
            {
                server.logger.debug("BackendSessionImpl.getRendition: here's what I got: " + rendition
                                    + " for rendition of type: "
                                    + rendition_type + " on version " + version);
            }

            // An existing rendition is always returned as is, even when createIfDoesNotExist is
            // true; only a miss with creation allowed goes on to convert.
            if (rendition != null || false == createIfDoesNotExist)
            {
                if (server.logger.isDebugEnabled())
                {
                    server.logger.debug("BackendSessionImpl.getRendition: bailing");
                }
                return rendition;
            }
            else
            {
                // The owning document is the first source linking to this version through either
                // "version" or "draftVersion"; next() is called without a hasNext() check, so a
                // version with no such source reaches next() with nothing left.
                DbResultIterator docIter = con.getLinkSources(version, new String[]{"version", "draftVersion"},
                                                              false, new DSSelectSet(),
                                                              server.getMembership(con, loginPrincipalHandle));
                DSHandle doc = docIter.next().getHandle();

                // Worry about required properties from the base object
                Map missingBaseProps = assureRequiredPropsInSubObject(renditionPrototype);
                if (missingBaseProps.size() > 0)
                {
                    // Base-object required properties the caller already put into the prototype
                    // are dropped here, so only the still-missing ones are read from the original
                    // rendition and copied below.
                    Iterator iter = missingBaseProps.keySet().iterator();
                    while (iter.hasNext())
                    {
                        String propname = (String)iter.next();
                        if (renditionPrototype.propertyMap.containsKey(propname))
                        {
                            iter.remove();
                        }
                    }
                }
                String[] wantTheseProps =
                    (String[])missingBaseProps.keySet().toArray(new String[missingBaseProps.size()]);

                // Check of the property on the original rendition
                DSSelectSet origSet = new DSSelectSet(wantTheseProps);
                // rendition_type is always added to the select set because the conversion check
                // below needs the original's type, even when no required properties are missing.
                origSet.add("rendition_type");
                DbResultIterator iter = con.getLinkDestinations(version, new String[]{"originalRendition"}, 1, origSet,
                                                                server.getMembership(con, loginPrincipalHandle));
                DbResultItem original = iter.next();

                Map originalRendProps = original.getProperties();
                String origRenditionType = (String)originalRendProps.get("rendition_type");

                ConversionServer conv = server.getConversionServer();
                // A null return here is the same as "no rendition" to the caller; no transaction
                // has begun yet, so nothing needs rolling back.
                if (!conv.canAccept(origRenditionType, rendition_type))
                {
                    if (server.logger.isDebugEnabled())
                    {
                        server.logger
                            .debug("BackendSessionImpl.getRendition: rats.  Conversion server can't accept renditions of type "
                                   + rendition_type);
                    }
                    return null;
                }

                // Reading the original's content elements also records an access to the original
                // rendition, through getContentElementsInner.
                DSContentElement[] srcElements = getContentElementsInner(original.getHandle(), con);

                DSContentElement[] dstElements;

                try
                {
                    if (server.logger.isDebugEnabled())
                    {
                        server.logger.debug("BackendSessionImpl.getRendition: asking the converter to convert the source elements to "
                                            + rendition_type);
                    }

                    // The last argument to convert is passed as null; a null result is treated
                    // below as "no rendition generated" rather than as an error.
                    if (converterName == null) {
                        dstElements = conv.convert(srcElements, origRenditionType, rendition_type);
                    } else {
                        ConversionRequest request = new ConversionRequest();
                        request.setSourceRenditionType(origRenditionType);
                        request.setTargetRenditionType(rendition_type);
                        request.setTargetSubRebditionType(rendition_detail);
                        request.setConverterName(converterName);
                        dstElements = conv.convert(srcElements, request);
                    }

                    if (dstElements != null)
                    {
                        if (server.logger.isDebugEnabled())
                        {
                            server.logger.debug("BackendSessionImpl.getRendition: got this many result elements: "
                                                + dstElements.length);
                        }
                    }
                    else
                    {
                        if (server.logger.isDebugEnabled())
                        {
                            server.logger.debug("BackendSessionImpl.getRendition: rats.  Got null back in asking to convert to rendition "
                                                + rendition_type);
                        }
                    }
                }

                catch (ConversionException ce)
                {
                    // The ConversionException is wrapped so callers only handle the DS exception
                    // types this method declares; it is kept as the cause.
                    throw new DSConversionException(DSException.UNSPECIFIED_DSSERVER_PROBLEM,
                                                    "conversion service call failed", ce);
                }

                if (dstElements == null)
                {
                    // No renditions generated.
                    return null;
                }

                // copies over the required/mandatory properties
                for (int i = 0; i < wantTheseProps.length; i++)
                {
                    String propname = wantTheseProps[i];
                    // A required property missing on the original aborts creation with INCOMPLETE
                    // before any transaction is started, so no half-built rendition is stored.
                    if (originalRendProps.get(propname) == null)
                    {
                        throw new DSException(DSException.INCOMPLETE, "Required property not provided for rendition: "
                                              + propname);
                    }
                    renditionPrototype.propertyMap.put(propname, originalRendProps.get(propname));
                }

                // These two puts come after the copy loop so they override any same-named value;
                // "generated" marks the rendition as produced by conversion rather than uploaded.
                renditionPrototype.propertyMap.put("rendition_type", rendition_type);
                if (rendition_detail != null)
                {
                    renditionPrototype.propertyMap.put("rendition_detail", rendition_detail);
                }
                renditionPrototype.propertyMap.put("generated", Boolean.TRUE);

                // copy the acl of the base object to the rendition
                DSAclEntry[] entries = con.getAclEntries(version, server.getMembership(con, loginPrincipalHandle));

                // The handle is allocated before beginTransaction, so it is taken even if the
                // creation below rolls back.
                DSHandle newHandle = con.allocateHandle("Rendition");
                con.beginTransaction();
                rendition = createRenditionInner(renditionPrototype, dstElements,
                                                 doc, version, rendition_type, null, entries,
                                                 newHandle, 0, con);
                if (server.logger.isDebugEnabled())
                {
                    server.logger.debug("BackendSessionImpl.getRendition: ended up creating this rendition :" + rendition);
                }

                con.commit();

            }
        }

        catch (DSException e)
        {
            // con may still be null here if getConnection itself threw a DSException, in which
            // case rollback is called on null.
            con.rollback();
            throw e;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getRendition", ts);
            }
        }

        // fire the event for the newly created rendition
        DSEventObjectInfo performer_info =
            new DSEventObjectInfo(rendition.getHandle(), version, loginPrincipalHandle, loginPrincipalHandle);

        emitObjectEvent(
            4, new DSEventObjectInfo[]
            {
                performer_info
            }, (String[])renditionPrototype.propertyMap.keySet().toArray(new String [renditionPrototype.propertyMap.size()]));


        return rendition;
    }
    /**
     * This method adds "rendition_type" to the caller's selectList when one is given, so the
     * caller's set is changed. It returns the first linked rendition whose type equals
     * rendition_type, or null when none match.
     */
    private DbResultItem getExistingRendition(DSHandle version, String rendition_type, String rendition_detail,
                                              DSSelectSet selectList, DbConnection con)
        throws DSException, DatabaseException, DSAuthorizationException {
        if (selectList == null)
        {
            selectList = new DSSelectSet();
        }
        selectList.add("rendition_type");
        selectList.add("rendition_detail");

        DbResultIterator it = con.getLinkDestinations(version, new String[]{"rendition"}, 1, selectList,
                                                      server.getMembership(con, loginPrincipalHandle));

        if (server.logger.isDebugEnabled())
        {
            server.logger.debug(
                "BackendSessionImpl.getExistingRendition: got this many renditions from version "
                + version + ": " + it.size());
        }
        while (it.hasNext())
        {
            DbResultItem obj = it.next();
            if (server.logger.isDebugEnabled())
            {
                server.logger.debug(
                    "BackendSessionImpl.getExistingRendition: rendition type of next one: (" + obj.getHandle() + ") is "
                    + obj.getProperties().get("rendition_type"));
            }
            // The call is made on rendition_type, which the caller has checked for null, so a
            // rendition with no stored type simply does not match.
            // A detail, when asked for, must match as well.
            if (rendition_type.equals(obj.getProperties().get("rendition_type"))
                && (rendition_detail == null || rendition_detail.equals(obj.getProperties().get("rendition_detail"))))
            {
                return obj;
            }
        }
        return null;
    }
    /**
     * This runs in two separate connection uses. The link replacement is not in the same
     * transaction as the property copy, so a failure in the second step leaves the new preferred
     * link in place with the old copied document properties.
     */
    public void setPreferredRendition(DSHandle handle, DSHandle newPref)
        throws DSException, DSAuthorizationException, java.rmi.RemoteException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.setPreferredRendition " + handle);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read or read-write mode");
        }

        if (handle == null || newPref == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("setPreferredRendition - doing replaceLinkDestinations");
            con.replaceLinkDestinations(handle, new DSHandle[]{newPref}, "preferredRendition", true, false,
                                        server.getMembership(con, loginPrincipalHandle));
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
        }

        try
        {
            con = server.getConnection("setPreferredRendition - doing updateCopiedDocumentProps");
            con.beginTransaction();
            // handle is a version here, so updateCopiedDocumentProps follows the
            // "preferredRendition" branch, finds the document through the "version" link, and
            // copies this rendition's properties onto it.
            updateCopiedDocumentProps(con, handle, newPref, "preferredRendition");
            con.commit();
        }

        catch (DSException e2)
        {
            // This con is the one from the second getConnection; if that call throws, con still
            // refers to the connection already released in the first step.
            con.rollback();
            throw e2;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.setPreferredRendition", ts);
            }
        }

        emitLinkEvent(2048,
                      new String[]{"preferredRendition"}, new DSHandle[]{handle},
                      new DSHandle[]{newPref}, 2);
    }
    /**
     * Copies the type, size and first element's original file name of the affected rendition onto
     * the affected document. For "preferredVersion" it also copies the version's abstract. Any
     * other linkType leaves renditionAffected null.
     */
    private void updateCopiedDocumentProps(DbConnection con, DSHandle handle, DSHandle newDest, String linkType)
        throws DSException
    {
        DSHandle renditionAffected = null;
        DSHandle documentAffected = null;
        DSSelectSet selectList = new DSSelectSet();
        Map propVals = new java.util.HashMap();
        if (linkType.equals("preferredVersion"))
        {
            selectList.add("abstract");
            DbResultItem versionResult = con.loadProperties(newDest, selectList,
                                                            server.getMembership(con, loginPrincipalHandle));
            String abstractProp = (String)versionResult.getProperties().get("abstract");
            propVals.put("abstract", abstractProp);


            DbResultIterator prefRendition = con.getLinkDestinations(newDest, new String[]{"preferredRendition"}, 1,
                                                                     new DSSelectSet(),
                                                                     server.getMembership(con, loginPrincipalHandle));
            // The version's preferred rendition supplies the copied values; next() is called
            // without a check, so a version with no preferred rendition reaches next() with
            // nothing left.
            DbResultItem prefVersionObj = prefRendition.next();
            renditionAffected = prefVersionObj.getHandle();
            documentAffected = handle;
        }
        else if (linkType.equals("preferredRendition"))
        {
            DbResultIterator documentIter = con.getLinkSources(handle, new String[]{"version"}, false,
                                                               new DSSelectSet(),
                                                               server.getMembership(con, loginPrincipalHandle));
            renditionAffected = newDest;
            DbResultItem documentObj = documentIter.next();
            documentAffected = documentObj.getHandle();
        }

        // selectList may already hold "abstract" from the version branch; it is reused here to
        // load the rendition's properties, so "abstract" is requested from the rendition too.
        selectList.add("rendition_type");
        selectList.add("size");
        DbResultItem renditionResult = con.loadProperties(renditionAffected, selectList,
                                                          server.getMembership(con, loginPrincipalHandle));
        String rendition_type = (String)renditionResult.getProperties().get("rendition_type");
        Integer size = (Integer)renditionResult.getProperties().get("size");


        DbContentElementInfo[] contentElementInfo = con.getContentElementInfo(renditionAffected);
        // Only the first content element's name is copied, so a multi-element rendition is summed
        // up by element 0. An empty array fails here.
        String original_fileName = contentElementInfo[0].getOriginalName();

        // The rendition's rendition_type is stored on the document under the different name
        // "content_type".
        propVals.put("content_type", rendition_type);
        propVals.put("size", size);
        propVals.put("original_file_name", original_fileName);

        con.saveProperties(documentAffected, propVals,
                           server.getMembership(con, loginPrincipalHandle), false, false);

    }
    public void updatePropertyInternal(DSHandle handle, String shortPropertyName, Object propertyValue)
        throws DSException, DSAuthorizationException, java.rmi.RemoteException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.updatePropertyInternal " + handle);
        }

        DbConnection con = null;

        Map props = new HashMap();
        props.put(shortPropertyName, propertyValue);

        try
        {
            con = server.getConnection("updatePropertyInternal");
            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            // "abstract" is also copied to every document whose "preferredVersion" is this handle,
            // all in one transaction, so documents keep showing the abstract of their preferred
            // version.
            if (shortPropertyName.equals("abstract"))
            {
                DbResultIterator docIter = con.getLinkSources(handle, new String[]{"preferredVersion"}, false,
                                                              new DSSelectSet(), caller);

                try
                {
                    //
                    // Permission checks
                    //
                    if (!caller.isContentAdmin())
                    {
                        if (!con.checkPermissions(handle, server.getMembership(con, loginPrincipalHandle),
                                                  2))
                        {
                            throw new DSAuthorizationException(
                                5,
                                "must have write access");
                        }
                    }

                    con.beginTransaction();

                    con.saveProperties(handle, props, caller, false, false);
                    if (docIter != null)
                    {
                        while (docIter.hasNext())
                        {
                            DbResultItem source = docIter.next();
                            con.saveProperties(source.getHandle(), props,
                                               caller, false, false);
                        }
                    }

                    con.commit();
                }
                catch (DSException e1)
                {
                    con.rollback();
                    throw e1;
                }
            }
            else
            {
                try
                {
                    // a site administrator may update the property
                    // without the write permission check
                    if (!caller.isSiteAdmin())
                    {
                        if (!con.checkPermissions(handle, server.getMembership(con, loginPrincipalHandle),
                                                  2))
                        {
                            throw new DSAuthorizationException
                                (5, "must have write access");
                        }
                    }

                    con.beginTransaction();
                    con.saveProperties(handle, props, caller, false, false);
                    con.commit();
                }
                catch (DSException e1)
                {
                    con.rollback();
                    throw e1;
                }
            }
        }

        catch (DSException e)
        {
            throw e;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.updatePropertyInternal", ts);
            }
        }
    }
    public DbResultIterator getDeleteContainees(DSHandle handle, DSSelectSet selectList)
        throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.geteleteContainees " + handle);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                          "Operation failed because system is not in read or read-write mode");
        }

        if (handle == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;
        try
        {
            con = server.getConnection("getDeleteContainees");

            return con.getDeleteContainees(handle, selectList, server.getMembership(con, loginPrincipalHandle));
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.geteleteContainees", ts);
            }
        }
    }
    /**
     * The counts come straight from the connection; this method adds only the mode and null checks
     * and uses the caller's membership.
     */
    public int[] deleteContaineesCount(DSHandle handle)
        throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException

    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.deleteContaineesCount " + handle);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                          "Operation failed because system is not in read or read-write mode"
                );
        }

        if (handle == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;
        try
        {
            con = server.getConnection("deleteContaineesCount");

            return con.deleteContaineesCount(handle, server.getMembership(con, loginPrincipalHandle));
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.deleteContaineesCount", ts);
            }
        }

    }
    /**
     * This static select set is shared by every session, so it must not be changed after it is
     * built.
     */
    private static DbSelectSetFH notifSelectList =
        new DbSelectSetFH(new String []{"title", "create_date"}, new String []{"owner"}, true);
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
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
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
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e2);
        }

        // Users and Groups always bypass the trash and are expunged at once, as is everything when
        // undelete is disabled; only other classes reach the soft-delete path below.
        if (noTrash || (userGroups > 0)) {
            return expungeObjects(handles,
                    selectList,
                    alsoDeleteChildren);
        }

        try {
            return deleteObjectsInner(handles, selectList, alsoDeleteChildren, null);
        } finally {
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.deleteObjects", beginTime);
            }
        }
    }
    private void deleteObjectEmitEvent(int type, DbResultIterator deletedObjects)
            throws DatabaseException, DSException {
        // The deleted objects are loaded with notifSelectList, so each item carries title, create
        // date and owner for the event.
        // Both arrays are sized from the iterator before it is consumed, so the loop fills exactly
        // size() entries; an empty result emits an event with no entries.
        DSDeletedObjectEventInfo[] info = new DSDeletedObjectEventInfo[deletedObjects.size()];
        int i = 0;
        DSHandle[] handles = new DSHandle[deletedObjects.size()];

        while (deletedObjects.hasNext()) {
            DbResultItem next = deletedObjects.next();

            handles[i] = next.getHandle();
            info[i++] = new DSDeletedObjectEventInfo(next.getHandle(),
                    next.getProperties(), null, next.getAclEntries());
        }

        // dispatch an event that a delete-object has occurred
        emitDeleteEvent(type, info);

        server.addAccessData(handles, (type == 64) ? 6 : 7, "", loginPrincipalHandle);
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
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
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
                throw new DSException(DSException.ILLEGAL_VALUE,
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
        return expungeObjectsInner(handles, selectList, alsoDeleteChildren, null);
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
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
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

        try {
            return restoreObjectsInner(handles, null);
        } finally {
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.restoreObjects", beginTime);
            }
        }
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
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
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
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                    "Operation failed because system is not in " +
                            "read or read-write mode");
        }

        // A null principal is treated as having no admin rights rather than as an error.
        if (principal == null) {
            return false;
        }

        // valid levels are combinations of the site (1), content (2) and account (4) admin bits;
        // callers that ask for any admin pass 63, whose further bits name no admin kind here;
        // those bits alone (8, 16, 32: the domain admins of the web UI) are held by no principal
        if (adminLevel > 7 && (adminLevel & com.cymelia.docushare.DSLoginPrincipal.ANY_ADMIN) == 0) {
            return false;
        }
        adminLevel &= com.cymelia.docushare.DSLoginPrincipal.ANY_ADMIN;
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
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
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
	/**
	 * Returns the ACL of one object as seen by the session principal. A null result from the
	 * connection is reported as DSException code 3 ("No such handle"), not as an empty array.
	 */
	public DSAclEntry[]
		getAclEntries(DSHandle objectHandle)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.getAclEntries "  +objectHandle);

		// The mode check runs before argument validation, so a null handle in the wrong system
		// mode gets DSBadStateException, not IllegalArgumentException.
		if( !server.readModeNeeded() )
			throw
				new DSBadStateException(
					24,
					"Operation failed because system is not in read or " +
					"read-write mode");
				
		if (objectHandle == null)
			throw new IllegalArgumentException();

		DSAclEntry [] aclEntries = null;
		
		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("getAclEntries");

			aclEntries = connection.getAclEntries(objectHandle, server.getMembership(connection,loginPrincipalHandle));
		}
		finally
		{
			// The connection is released on both success and failure. The null test covers
			// getConnection itself throwing.
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.getAclEntries", beginTime);
		}
		// This check comes after the finally block, so the connection is already released when the
		// error is thrown.
		if (aclEntries == null)
		{
			DSException exc =
				new DSException(DSException.NOT_FOUND, "No such handle");
			throw exc;
		}
		return aclEntries;
	}
	/**
	 * Replaces the whole ACL of an object, optionally cascading. The connection returns every
	 * handle whose ACL changed, and each one gets an event and an access record.
	 */
	public void 
		replaceAclEntries(	DSHandle objectHandle,
							DSAclEntry[] newAclEntries,
							boolean cascade, 
							boolean stooped)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.replaceAclEntries "  +objectHandle);

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");
				
		if (objectHandle == null  || newAclEntries == null)
		{
			throw new IllegalArgumentException();
		}
		
		DSHandle [] recursiveHandles = null;		

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("replaceAclEntries");

			connection.replaceAclEntries(objectHandle, newAclEntries,
											  					 cascade, stooped, server.getMembership(connection,loginPrincipalHandle), false, false, null, false);
			recursiveHandles = new DSHandle[] {objectHandle};
		}
		catch(DSException dse)
		{
			// Rollback.
			connection.rollback();
			// The original DSException is rethrown unchanged after rollback, so callers see the
			// database error code.
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace( "BackendSessionImpl.replaceAclEntries", beginTime);
		}

		// Let the Event generator know about changes...
		if ( recursiveHandles != null ) 
		{
			DSEventObjectInfo[] eventObjectInfos =
				new DSEventObjectInfo[recursiveHandles.length];
			for (int xx=0; xx<recursiveHandles.length; xx++)
			{
				eventObjectInfos[xx] =
					new DSEventObjectInfo( recursiveHandles[xx], null, null, loginPrincipalHandle );
			}
			// An empty result array produces no event and no access data, even though an empty
			// info array was already built.
			if (recursiveHandles.length > 0) 
			{
				emitObjectEvent(16, eventObjectInfos, new String[0]);
												
				server.addAccessData(recursiveHandles, 4, "", 
										loginPrincipalHandle);
			}
		}		
	}
	/**
	 * Same flow as replaceAclEntries, but adds and removes individual entries. Neither entry array
	 * is checked for null here; that is left to the connection.
	 */
	public void 
		modifyAclEntries(DSHandle objectHandle,
						DSAclEntry[] entriesToAdd,
						DSAclEntry[] entriesToRemove,
						DSHandle[] removeAllHandles,
						boolean cascade, 
						boolean stooped)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.modifyAclEntries "  +objectHandle);

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");
				
		if (objectHandle == null)
			throw new IllegalArgumentException();
		
		DSHandle [] recursiveHandles = null;		

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("modifyAclEntries");

			recursiveHandles = connection.modifyAclEntries(objectHandle, entriesToAdd, entriesToRemove, removeAllHandles,
											  					 cascade, stooped, true, server.getMembership(connection,loginPrincipalHandle));
		}
		catch(DSException dse)
		{
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace( "BackendSessionImpl.modifyAclEntries", beginTime);
		}

		// Let the Event generator know about changes...
		if ( recursiveHandles != null ) 
		{
			DSEventObjectInfo[] eventObjectInfos =
				new DSEventObjectInfo[recursiveHandles.length];
			for (int xx=0; xx<recursiveHandles.length; xx++)
			{
				eventObjectInfos[xx] =
					new DSEventObjectInfo( recursiveHandles[xx], null, null, loginPrincipalHandle );
			}
			if (recursiveHandles.length > 0) {
				emitObjectEvent(16, eventObjectInfos, new String[0]);
				server.addAccessData(recursiveHandles, 4, "", 
										loginPrincipalHandle);
			}

		}		

	}
	/**
	 * Removes ACL entries identified by handle, with the same event and access-data handling as
	 * the other ACL mutators.
	 */
	public void 
		removeAclEntries(DSHandle objectHandle,
						 DSHandle[] aclEntriesToRemove,
						 boolean cascade, 
						 boolean stooped)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.removeAclEntries "  +objectHandle);

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");
				
		if (objectHandle == null)
			throw new IllegalArgumentException();
		
		DSHandle [] recursiveHandles = null;		

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("removeAclEntries");

			recursiveHandles = connection.removeAclEntries(objectHandle, aclEntriesToRemove, cascade, stooped,
						server.getMembership(connection,loginPrincipalHandle));
		}
		catch(DSException dse)
		{
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace( "BackendSessionImpl.removeAclEntries", beginTime);
		}

		// Let the Event generator know about changes...
		if ( recursiveHandles != null ) 
		{
			DSEventObjectInfo[] eventObjectInfos =
				new DSEventObjectInfo[recursiveHandles.length];
			for (int xx=0; xx<recursiveHandles.length; xx++)
			{
				eventObjectInfos[xx] =
					new DSEventObjectInfo( recursiveHandles[xx], null, null, loginPrincipalHandle );
			}
			if (recursiveHandles.length > 0) {
				emitObjectEvent(16, eventObjectInfos, new String[0]);
				server.addAccessData(recursiveHandles, 4, "", 
					loginPrincipalHandle);
			}
		}		

	}
	/**
	 * Renames an internal user and requires the user's current password. It checks the password
	 * against the stored encoding, then hands off to changeUserDistinguishedName with the old
	 * domain.
	 */
	public void 
	changeLocalUsername(DSHandle user, String newUsername, String password)
							throws DSException, DSAuthenticationException, DSAuthorizationException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.changeLocalUsername " +user);

		if( !server.readWriteModeNeeded() )
		throw
			new DSBadStateException(
				25,
				"Operation failed because system is not in read-write mode");

		if( (user == null) || (newUsername == null) )
			throw new IllegalArgumentException();

		if ( !user.getClassName().equals("User") )
			throw new IllegalArgumentException("not a user: " + user );

		if( password != null )
		{
			// The incoming password is decoded before use, so the comparison below works on the
			// decoded form.
			encodeUtility enc = new encodeUtility();
			password = enc.decodeThis(password);
		}

		// lower case on new username
		newUsername = newUsername.toLowerCase();


		String oldDomain = null;

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("changeLocalUsername");

			DbResultItem dbUser2 = connection.loadProperties(user,
															new DSSelectSet(new String[]{"domain", "password", "username"}),
															server.getMembership(connection,loginPrincipalHandle));
			oldDomain = (String)dbUser2.getProperties().get("domain");
			String oldEncodedPassword = (String)dbUser2.getProperties().get("password");
			String oldUserName = (String)dbUser2.getProperties().get("username");

			DomainTable dt = new DomainTableImpl();
			if( dt.isExternal(oldDomain) )
			{
				throw new IllegalArgumentException("not an internal user: " + user);
			}
			// the given password must match the current one
			else if (!AuthenticationUtilities.encodePassword(oldUserName.toLowerCase(), password).equals(oldEncodedPassword))
			{
				throw new IllegalArgumentException("cannot change password in this call.  Must provide actual, working password in this call (changeLocalUsername)");
			}

		}
		catch(DSException dse)
		{
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.changeLocalUsername", beginTime);
		}
		// Passing oldDomain as the new domain routes the call into the "all three" branch. Because
		// the domain is equal, only the username and password change. This call happens after the
		// first connection is released, and it opens its own connection.
		changeUserDistinguishedName(user, oldDomain, newUsername, password);

	}
	/**
	 * Moves a group to another domain. Write permission (level 2) on the group is checked before
	 * any change. The save is wrapped in its own transaction.
	 */
	public void 
		changeGroupDomain(DSHandle group, String newDomainName)
							throws DSException, DSAuthorizationException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.changeGroupDomain " +group);

		if( (group == null) || (newDomainName == null))
			throw new IllegalArgumentException();

		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("changeGroupDomain");
			if(!connection.checkPermissions(group, 
											server.getMembership(connection,loginPrincipalHandle), 
											2))
			{
				throw new DSAuthorizationException(
									5,
									"must have write access");
			}
			Map propMap = new HashMap();
			propMap.put("domain", newDomainName);
			try
			{
				connection.beginTransaction();
				connection.saveProperties(group, propMap, 
										   server.getMembership(connection,loginPrincipalHandle), 
		true, false);
				connection.commit();
			}
			catch(DSException dse)
			{
				// Rollback.
				connection.rollback();
				throw dse;
			}
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.changeGroupDomain", beginTime);
		}

		String [] dssArray = {"domain"};

		DSEventObjectInfo info =
			new DSEventObjectInfo( group, null, null, loginPrincipalHandle );	

		// Event 32 reports only the "domain" attribute as changed. It fires only after a
		// successful commit, because any failure above has already thrown.
		emitObjectEvent(32, new DSEventObjectInfo[] {info}, dssArray);

		String reportIP = "";
		DSHandle[] handles = new DSHandle[1];
		handles[0] = group;
		server.addAccessData(handles, 1, reportIP, loginPrincipalHandle);
	}
	public DbOwnedContentItem ownedContent(DSHandle owner, boolean includeRecords, boolean includeSystemObjects,
										   boolean includeDeleted)
		throws DSException
	{
		readMode();
		DbConnection connection = null;
		try {
			connection = server.getConnection("ownedContent 3");
			return connection.ownedContent(owner, includeRecords, includeSystemObjects, includeDeleted);
		} finally {
			if (connection != null)
				server.releaseConnection(connection);
		}
	}
	public DbResultIterator ownedContent(String domainName, boolean ignoreDeleted, boolean ignoreRecords,
										 boolean ignoreSystemObjects, DSSelectSet selectList)
		throws DSException
	{
		readMode();
		DbConnection connection = null;
		try {
			connection = server.getConnection("ownedContent 4");
			return connection.ownedContent(domainName, ignoreDeleted, ignoreRecords, ignoreSystemObjects, selectList,
										   server.getMembership(connection, loginPrincipalHandle));
		} finally {
			if (connection != null)
				server.releaseConnection(connection);
		}
	}
	public DbOwnedContentItem
		ownedContent(DSHandle agentToTest)
		throws DSException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.ownedContent "  +agentToTest);

		if( !server.readModeNeeded() )
			throw
				new DSBadStateException(
					24,
					"Operation failed because system is not in read or " +
					"read-write mode");

		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("ownedContent");

			return connection.ownedContent(agentToTest, false, false, false);
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.ownedContent", beginTime);
		}
	}
	public DbResultIterator 
		ownedContent(String url, DSSelectSet selectList)
		throws DSException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.ownedContent 2 ");

		if( !server.readModeNeeded() )
			throw
				new DSBadStateException(
					24,
					"Operation failed because system is not in read or " +
					"read-write mode");
				
		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("ownedContent 2");

			return connection.ownedContent(url, true, false, false, selectList, server.getMembership(connection,loginPrincipalHandle));
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.ownedContent 2", beginTime);
		}
	}
	/**
	 * Registers newDomainName in the directory service's domain table as an internal domain.
	 * Nothing is written if the name is already present.
	 */
	public void 
		addDomainForArchiving401(String newDomainName)
						throws DSException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.addDomainForArchiving401");

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");


		try
		{
			//go to the config service
			ServiceLocator serviceLocator = null;
			try
			{
				serviceLocator =
					ConfigLocatorFactory.createServiceLocator(new Properties());
			}
			catch(Exception e)
			{
				// Each lookup step logs and wraps its own failure. The outer catch then wraps and
				// logs that DSException again, so one failure yields two error log lines and a
				// nested DSException.
				server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception getting the service locator: " +e.getClass().getName() +" with this message: " +e.getMessage());
				throw new DSException(e);
			}
			String url = serviceLocator.getAddress("directory", 2);
			IConfigurable dirConfigurable = null;
			try
			{
				dirConfigurable = (IConfigurable)Naming.lookup(url);
			}
			catch(Exception r)
			{
				server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception looking up configurable: " +r.getClass().getName() +" with this message: " +r.getMessage());
				throw new DSException(r);
			}
			
			DirectoryPropertyBean directoryPropertyBean = null;
			try
			{		
				directoryPropertyBean = (DirectoryPropertyBean)dirConfigurable.getConfig("123");

			}
			catch(Exception e)
			{
				server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception getting config: " +e.getClass().getName() +" with this message: " +e.getMessage());
				throw new DSException(e);
			}

			DirectoryPropertyBeanCommon commonBean = directoryPropertyBean.getPropertyBeanCommon();
			Map domainTable = commonBean.getDomainTable();
			if(domainTable.get(newDomainName) != null)
			{
				//Ok, this domain already is in the domain table.
				server.logger.trace("BackendSessionImpl.addDomainForArchiving401: Already have this domain: " +newDomainName +".  No need to add this one");
				// Returning here still runs the finally block, so tracing is closed. setConfig is
				// skipped.
				return;
			}
			// The system domain must already be in the table; its slots 1 and 3 are copied into
			// the new entry.
			String[] systemResults = (String[])domainTable.get(server.getSystemDomain());

			// Slot 7 is left null; only slots 0 to 6 are filled.
			String[] results = new String[8];

			// new internal domain, copying entries 1 and 3 from the system domain
			results[0] = "Internal";
			results[1] = systemResults[1];
			results[2] = "";
			results[3] = systemResults[3];
			results[4] = "";
			results[5] = new Boolean(true).toString();
			results[6] = "1";
			domainTable.put(newDomainName, results);
			commonBean.setDomainTable(domainTable);
			directoryPropertyBean.setPropertyBeanCommon(commonBean);

			// The modified table is written back as a whole bean. A concurrent change made through
			// the directory between getConfig and setConfig would be overwritten.
			dirConfigurable.setConfig(directoryPropertyBean, "123");

		}
		catch(Exception e)
		{
			server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception setting config: " +e.getClass().getName() +" with this message: " +e.getMessage());

			throw new DSException(e);
		}
     	finally
     	{
			if ( server.logger.isTraceEnabled() )
			{
				endTrace("BackendSessionImpl.addDomainForArchiving401", beginTime);
			}
		}

	}
	/**
	 * Changes a user's domain, username and password, or a supported subset of them. The supported
	 * combinations are: domain only; username with password; or all three. Any other combination
	 * is rejected after the connection is opened.
	 */
	public void 
		changeUserDistinguishedName(DSHandle user, String newDomain, String newUsername, String password)
								throws DSException, DSAuthenticationException, DSAuthorizationException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.changeUserDistinguishedName " +user);

		if( !server.readWriteModeNeeded() )
		throw
			new DSBadStateException(
				25,
				"Operation failed because system is not in read-write mode");

		if( (user == null) )
			throw new IllegalArgumentException();

		if ( !user.getClassName().equals("User") )
			throw new IllegalArgumentException("not a user: " + user );


		// lower case on new username
		if( newUsername != null )
		{
			newUsername = newUsername.toLowerCase();
		}

		if( password != null )
		{
			encodeUtility enc = new encodeUtility();
			password = enc.decodeThis(password);
		}

		// Username or password changes follow these rules. The admin account can be changed only
		// by admin. Other users can change their own account. Account admins can change anyone's.
		// Changing the domain alone skips this check and needs write permission (level 2) instead.
		if( ((newUsername != null) || (password != null)) )
		{
			// You can modify the password/username of the admin user if you are logged in as admin
			if (  user.equals( DSUser.admin_handle) )
			{
				if ( !loginPrincipalHandle.equals( DSUser.admin_handle ) )
					throw new DSException(DSException.INVALID_REQUEST,"Insufficient privilege.");
			}
			// You can modify your own password/username
			else if( !user.equals( loginPrincipalHandle ) )
			{
				// only an account admin may modify other users' passwords/usernames
				if( !server.getMembership(loginPrincipalHandle).isAccountAdmin() )
				{
					throw new DSException(DSException.INVALID_REQUEST, "Only user or account admin may change username/password.");
				}
			}
		}

		String[] dssArray = null;

		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("changeUserDistinguishedName");
			// The write-permission check applies only to a domain-only change. Username and
			// password changes rely on the identity rules above.
			if( (newDomain != null) && (newUsername == null) && (password == null) &&
				 (!connection.checkPermissions(user, 
											server.getMembership(connection,loginPrincipalHandle), 
											2)) )
			{
				throw new DSAuthorizationException(
									5,
									"must have write access");
			}

			Map propMap = new HashMap();
			// You already have the user's handle, get the domain and username from the user
			DbResultItem dbUser = connection.loadProperties(user, 
										new DSSelectSet(new String[] {"domain", "username"}),
										server.getMembership(connection,loginPrincipalHandle));
			String oldDomain = (String)dbUser.getProperties().get("domain");
			String oldUserName = (String)dbUser.getProperties().get("username");

			//	 Changing domain but not username/passwd
			if( (newDomain != null) && (newUsername == null) )
			{
				// if new Domain is the same as current Domain, leave
				if( newDomain.equals(oldDomain) )
				{
					// Early returns inside the try still release the connection in finally. They
					// also skip the event and access record, because nothing was saved.
					return;
				}

				// then check if  user name used in new domain
				if(connection.lookupUser(oldUserName, newDomain) != null)
				{ 
					// if used, throw exception
					throw new DSException(DSException.ALREADY_EXISTS, "User name " +oldUserName +" is already used in this domain: " +newDomain);
				}
				propMap.put("domain", newDomain);
				dssArray = new String[] {"domain"};
			}
			//	 Changing user name(and passwd, always together) and not domain
			else if( (newDomain == null) && (newUsername != null) && (password != null))
			{
				// if new user name is the same as old user name, leave
				if( newUsername.equalsIgnoreCase(oldUserName) )
				{
					return;
				}

				// then check if new user name used in this domain
				if(connection.lookupUser(newUsername, oldDomain) != null)
				{ 
					// if used, throw exception
					throw new IllegalArgumentException("User name " +newUsername +" is already used in this domain: " +oldDomain);
				}
				// encode the password with the new user name
				String EncodedPassword = AuthenticationUtilities.encodePassword(newUsername, password);
				propMap.put("password", EncodedPassword);
				propMap.put("username", newUsername);
				dssArray = new String[] {"username"};
			}
			//	 Changing all three
			else if( (newDomain != null) && (newUsername != null) && (password != null))
			{

				// if new user name is the same as old user name, and domain is same, leave
				if( newDomain.equals(oldDomain) &&
					newUsername.equalsIgnoreCase(oldUserName) )
				{
					return;
				}

				// then check if new user name is used in new domain
				if(connection.lookupUser(newUsername, newDomain) != null)
				{ 
					// if used, throw exception
					throw new IllegalArgumentException("User name " +newUsername +" is already used in this domain: " +newDomain);
				}


				// Several conditions can each set dssArray, and the last match wins. If only the
				// username changes, the result is {"username","password"}. If only the domain
				// changes, it is {"username","domain"}. If both change, it is
				// {"domain","username","password"}.
				if( !newUsername.equalsIgnoreCase(oldUserName) )
				{
					// encode the password with the new user name
					String EncodedPassword = AuthenticationUtilities.encodePassword(newUsername, password);
					propMap.put("password", EncodedPassword);
					propMap.put("username", newUsername);
					dssArray = new String[] {"username", "password"};
				}

				// domain changed as well
				if( !newDomain.equals(oldDomain) )
				{
					propMap.put("domain", newDomain);
					dssArray = new String[] {"username", "domain"};
				}

				// if you changed domain and USERNAME, 
				//	then you changed password, too
				if( !newUsername.equalsIgnoreCase(oldUserName) &&
					!newDomain.equals(oldDomain) )
				{
					dssArray = new String[] {"domain", "username", "password"};
				}
			}
			//	 some other combo
			else
			{
				throw new IllegalArgumentException("Unsupported argument specification");
			}
			try
			{
				connection.beginTransaction();
				connection.saveProperties(user, propMap, 
										   server.getMembership(connection,loginPrincipalHandle), 
		true, false);
				connection.commit();
			}
			catch(DSException dse)
			{
				// Rollback.
				connection.rollback();
				throw dse;
			}
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.changeUserDistinguishedName", beginTime);
		}

		DSEventObjectInfo info =
			new DSEventObjectInfo( user, null, null, loginPrincipalHandle );	

		// The event lists exactly the attributes recorded in dssArray for the branch taken above.
		emitObjectEvent(32, new DSEventObjectInfo[] {info}, dssArray);

		String reportIP = "";
		DSHandle[] handles = new DSHandle[1];
		handles[0] = user;
		server.addAccessData(handles, 1, reportIP, loginPrincipalHandle);

	}
    public void changeLocalPassword(DSHandle user, String newPassword)
        throws DSException, DSAuthorizationException
    {
        long beginTime = 0;
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace(
                "BackendSessionImpl.changeLocalPassword "+user);

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");

        if ((user == null) || (newPassword == null))
            throw new IllegalArgumentException();

        if (!user.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+user);

        // guest password may not be changed
        if (user.equals(DSUser.guest_handle))
            throw new DSException(DSException.INVALID_REQUEST,
                                  "Guest password may not be changed.");

        // admin accounts may not have their passwords changed by another user
        if (user.equals(DSUser.admin_handle)
            && (! loginPrincipalHandle.equals(DSUser.admin_handle)))
            throw new DSException(DSException.INVALID_REQUEST,
                                  "Insufficient privilege.");

        // only the user or an account admin may change the password
        if (!user.equals(loginPrincipalHandle)
            && !server.getMembership(loginPrincipalHandle).isAccountAdmin())
            throw new DSException(DSException.INVALID_REQUEST,
                                  "Only user or account admin may change password.");

        // The incoming password arrives encoded and is decoded here before it is re-encoded for
        // storage; changePassword skips this step and encodes the value as given.
        com.cymelia.docushare.impl.server.encodeUtility encoder = new com.cymelia.docushare.impl.server.encodeUtility();
        newPassword =  encoder.decodeThis(newPassword);

        DbConnection connection = null;
        try
        {
            connection = server.getConnection("changeLocalPassword");

            // make sure user is in internal domain
            DbResultItem dbUser = connection.loadProperties(
                user,
                new DSSelectSet(new String[] {"domain","username"}),
                server.getMembership(connection, loginPrincipalHandle));

            String domain = (String) dbUser.getProperties().get("domain");
            String userName = (String) dbUser.getProperties().get("username");

            DomainTable dt = new DomainTableImpl();
            // Only internal-domain users keep a local password; external-domain users are rejected
            // before any transaction starts.
            if (dt.isExternal(domain))
                throw new IllegalArgumentException("not an internal user: "
                                                   + user);

            try
            {
                connection.beginTransaction();

        		// The password is encoded with the lower-cased user name, so two users with the
        		// same clear password get different stored values, and a user name differing only
        		// in case yields the same encoding.
        		String encoded_password = AuthenticationUtilities.encodePassword(userName.toLowerCase(),
                                                                		  newPassword);

                Map propValues = new HashMap();
                propValues.put("password",
                               encoded_password);
                propValues.put("username",userName.toLowerCase());

                // Also rewrites username in lower case, so the stored name and the value encoded
                // into the password always agree; changePassword leaves username untouched.
                connection.saveProperties(user,
                                          propValues,
                                          server.getMembership(connection,
                                                                 loginPrincipalHandle), true, false);
                connection.commit();
            }
            catch (DSException e1)
            {
                // Only DSException triggers a rollback; any other exception leaves the transaction
                // to whatever releaseConnection does with it.
                connection.rollback();
                throw e1;
            }
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.changeLocalPassword", beginTime);
        }
    }
    public void changePassword(DSHandle user, String newPassword)
        throws DSException, DSAuthorizationException
    {
        long beginTime = 0;
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace("BackendSessionImpl.changePassword "+user);

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");

        if ((user == null) || (newPassword == null))
            throw new IllegalArgumentException();

        if (!user.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+user);

        // guest password may not be changed
        if (user.equals(DSUser.guest_handle))
            throw new DSException(DSException.INVALID_REQUEST,
                                  "Guest password may not be changed.");

        // admin accounts may not have their passwords changed by another user
        if (user.equals(DSUser.admin_handle)
            && (! loginPrincipalHandle.equals(DSUser.admin_handle)))
            throw new DSException(DSException.INVALID_REQUEST,
                                  "Insufficient privilege.");

        DbConnection connection = null;
        try
        {
            connection = server.getConnection("changePassword");

            // only the user or an account admin may change the password
            if (!user.equals(loginPrincipalHandle)
                && !server.getMembership(connection,
                    loginPrincipalHandle).isAccountAdmin())
                throw new DSException(DSException.INVALID_REQUEST,
                    "Only user or account admin may change password.");

            DbResultItem dbUser = connection.loadProperties(
                user,
                new DSSelectSet(new String[] {"domain","username"}),
                server.getMembership(connection, loginPrincipalHandle));

            String domain = (String) dbUser.getProperties().get("domain");
            String userName = (String) dbUser.getProperties().get("username");

            try
            {
                connection.beginTransaction();

        		String encoded_password = AuthenticationUtilities.encodePassword(userName.toLowerCase(),
                                    							  		newPassword);

                Map propValues = new HashMap();
                propValues.put("password",encoded_password);
                connection.saveProperties(user,
                    propValues,
                    server.getMembership(connection,
                                         loginPrincipalHandle), true, false);
                connection.commit();
            }
            catch (DSException e1)
            {
                connection.rollback();
                throw e1;
            }
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.changePassword", beginTime);
        }
    }
    public void changeUser(DSHandle fromUser, DSHandle toUser)
    throws DSException, DSAdminPrivilegeException
    {
        long beginTime = 0;
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace(
                "BackendSessionImpl.changeUser "+fromUser);

        // The account-admin check comes before the mode and argument checks, so a caller without
        // privilege gets DSAdminPrivilegeException even for bad arguments.
        DbMembership membership =
            server.getMembership(loginPrincipalHandle);
        if (!membership.isAccountAdmin())
            throw new DSAdminPrivilegeException(
                6,
                "Not an accountAdmin");

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");

        if ((fromUser == null) || (toUser == null))
            throw new IllegalArgumentException();
        if (!fromUser.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+fromUser);
        if (!toUser.getClassName().equals("User"))
            throw new IllegalArgumentException("not a user: "+toUser);
        // Merging out of admin or into or out of Guest is refused; merging into admin is allowed.
        if (fromUser.equals(DSUser.admin_handle))
            throw new IllegalArgumentException("Can't merge from admin: "+fromUser);
        if (toUser.equals(DSUser.guest_handle) ||
            fromUser.equals(DSUser.guest_handle))
            throw new IllegalArgumentException("Can't merge Guest user: "+fromUser);

        com.cymelia.docushare.db.DbConnection.ChangeUserEventInfo userEventInfo = null;
        DbConnection connection = null;
        try {
            connection = server.getConnection("changeUser");
            userEventInfo =
                connection.changeUser(fromUser, toUser,
                                      server.getMembership(connection, loginPrincipalHandle));
        }

        finally {
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.changeUser", beginTime);
        }

        // Events are emitted only after the connection is released, and only when the database
        // returned change info.
        if (userEventInfo != null) {
            // emit link events for the links that pointed at fromUser
            com.cymelia.docushare.db.DbConnection.ChangeUserLinkInfo[] eventInfo =
                userEventInfo.linkInfo;
            if (eventInfo != null && eventInfo.length > 0) {
                DSHandle[] destinations = new DSHandle[eventInfo.length];
                DSHandle[] sources = new DSHandle[eventInfo.length];
                String[] linkTypes = new String[eventInfo.length];
                for (int i = 0; i < eventInfo.length; i++) {
                    // Every link moved by the merge is reported with fromUser as its former
                    // destination.
                    destinations[i] = fromUser;
                    sources[i] = eventInfo[i].sourceHandle;
                    linkTypes[i] = eventInfo[i].linkType;
                }
                emitLinkEvent(2048, linkTypes,
                              sources, destinations,
                              5);
            }

            DSHandle[] aclChangedOnThese = userEventInfo.aclChanged;
            DSEventObjectInfo[] aclInfo =
                new DSEventObjectInfo[aclChangedOnThese.length];
            for (int i = 0; i < aclChangedOnThese.length; i++) {
                aclInfo[i] = new DSEventObjectInfo(aclChangedOnThese[i], null, null,
                                                   loginPrincipalHandle);
            }
            if (aclChangedOnThese.length > 0) {
                emitObjectEvent(16,
                                aclInfo, new String[]{});
                server.addAccessData(aclChangedOnThese,
                                     4, "",
                                     loginPrincipalHandle);
            }
        }

        // update membership cache
        server.resetMemberships();

        if (server.logger.isTraceEnabled()) {
            server.logger.trace(
                "BackendSessionImpl.changeUser finished resetMembership: Free memory is "
                + myRuntime.freeMemory() + " out of " + myRuntime.totalMemory());
        }
    }
    /* parse the DocuShare Query from a string */
    public DSQuery parseQueryXML(String xmlString)
        throws DSException, DSInvalidLicenseException
    {
        if (xmlString == null)
            throw new IllegalArgumentException();

        DSQuery query = new DSQuery();
        DSQueryParser p = new DSQueryParser();
        p.parseInto(xmlString, query);
        return query;
    }
    /**
     * Holds one search's hits, indexed by key in the static searchResults map; a null hit list
     * becomes an empty Vector so getHandles never sees null.
     */
    private class SessionSearchResults {
        Vector results;
        public DSSelectSet selectList;
        public int limit;

        public SessionSearchResults(DSSelectSet selectList, int limit, Vector theResults) {
            this.results = (theResults == null) ? new Vector(0) : theResults;
            this.selectList = selectList;
            this.limit = (limit == Integer.MAX_VALUE) ? limit : limit;
        }
        public DSHandle[] getHandles() {
            DSHandle[] handles = new DSHandle[results.size()];
            for (int i=0; i < results.size(); i++) {
                handles[i] = ((SearchResult)results.get(i)).handle;
            }

            return handles;
        }
    }
    private static int searchResultKey = 0;
    private static Map searchResults = new HashMap();
    // remove the results corresponding to the key from the map.
    public static void removeSearchResult(int key) {
        searchResults.remove(new Integer(key));
    }
    // Search in Archive
    public DbResultIterator searchArchive(DSQuery query, DSCompoundSelectSet selectSet, int offset,
                                          int numberOfResults)
        throws DSException, DSInvalidLicenseException
    {
        if (selectSet != null) {
            query.setSelectSet(selectSet.getSelectSet());
        }
        // Users, groups and collections are never archived items, so they are dropped from the
        // class scope; if nothing is left the search is skipped.
        String[] classScope = query.getClassScopes();
        if (classScope != null && classScope.length > 0) {
            for (int i=0; i < classScope.length; i++) {
                if (classScope[i].equals("User") ||
                    classScope[i].equals("Group") ||
                    isTypeOf(classScope[i], "Collection"))
                    query.removeClassScope(classScope[i]);
            }
            if (query.getClassScopes().length == 0)
                return new DbResultIterator(); // No class, return no result
        }
        else {
            // put all classes except User, Group, and Collection
            List newClassScope = new ArrayList();
            DbClass[] dbClasses = server.getDSClasses();
            for (int i=0; i < dbClasses.length; i++) {
                if (!dbClasses[i].name.equals("User") &&
                    !dbClasses[i].name.equals("Group") &&
                    !isTypeOf(dbClasses[i].name, "Collection"))
                    query.addClassScope(dbClasses[i].name);
            }
            if (query.getClassScopes().length == 0)
                return new DbResultIterator(); // No class, return no result
        }

        // Process collection scope if some collections are specified
        DSCollectionScope scope = query.getCollectionScope();
        if (scope != null &&
            scope.getCollections() != null &&
            scope.getCollections().length > 0) {

            // Create expression to search for archived parent or ancestor
            DSHandle[] scopeHandles = scope.getCollections();
            // Create the first contain query
            String propertyName = (scope.allAncestors()) ? "Object.archivedAncestors" : "Object.archivedParents";
            DSQueryExp scopeTerm =
                DSQuery.contains(propertyName, scopeHandles[0].toString());
            // or the other contain queries if any
            for (int i=1; i < scopeHandles.length; i++) {
                scopeTerm = DSQuery.or(scopeTerm,
                    DSQuery.contains(propertyName,scopeHandles[i].toString()));
            }

            // Create new query by add scope term to callers expression
            DSQueryExp callersExp = DSQuery.and(query.getExpression(), scopeTerm);
            // The new query passes null as its collection scope, so the archived scope is applied
            // only through the expression and search takes the normal-scope path.
            query = new DSQuery(callersExp,
                                query.getSelectSet(),
                                null,
                                query.getClassScopes(),
                                query.getSortSpecs(),
                                query.getLimit());
        }
        // else No need to create new query , we can call search directly
        return search(query, offset, numberOfResults);
    }
    public DbResultIterator search(DSQuery query, int offset, int numberOfResults)
        throws DSException
    {
        // use searchB for the normal containment scope unless results are filtered, searchA otherwise
        boolean usesNormalScope = true;
        if (query.getCollectionScope() != null) {
            String[] queryLinkTypes = query.getCollectionScope().getLinkTypes();
            // The normal scope is exactly the two link types containment and draftContainment, in
            // either order; any other list, including one with a single entry, sends the query
            // through searchA.
            usesNormalScope = (((queryLinkTypes.length == 2) &&
                                ((queryLinkTypes[0].equals("containment") &&
                                  queryLinkTypes[1].equals("draftContainment")) ||
                                 (queryLinkTypes[1].equals("containment") &&
                                  queryLinkTypes[0].equals("draftContainment")))));
        }

        // searchB leaves access filtering to the search server, which gets the caller's handle and
        // groups; searchA filters each chunk against the database, so it also runs when
        // filterSearchResult is set.
        DbSearchResultSet key = (!filterSearchResult && usesNormalScope) ?
            searchB(query, offset, numberOfResults) :
            searchA(query, offset, numberOfResults);
        if (key == null) {
            return new DbResultIterator(); // No result
        } else {
            // The cached results are taken out as an iterator and then dropped from the static map
            // at once, so an entry created by this overload never outlives the call.
            DbResultIterator returnThis = searchIterator(key.key);
            removeSearchResult(key.key);
            returnThis.setIndexingInProgress(key.indexingInProgress);
            returnThis.setTotalCount(key.totalCount);
            return returnThis;
        }
    }
    public DbSearchResultSet search(DSQuery query, int key)
        throws DSException
    {
        // use searchB for the normal containment scope unless results are filtered, searchA otherwise
        boolean usesNormalScope = true;
        if (query.getCollectionScope() != null) {
            String[] queryLinkTypes = query.getCollectionScope().getLinkTypes();
            usesNormalScope = (((queryLinkTypes.length == 2) &&
                                ((queryLinkTypes[0].equals("containment") &&
                                  queryLinkTypes[1].equals("draftContainment")) ||
                                 (queryLinkTypes[1].equals("containment") &&
                                  queryLinkTypes[0].equals("draftContainment")))));
        }

        // Unlike the three-argument search, this overload starts at offset 1 and takes the query
        // limit as its page size, and leaves the cached entry in the map for the caller to remove
        // by key.
        return (!filterSearchResult && usesNormalScope) ?
             searchB(query, 1, query.getLimit()) :
        	 searchA(query, 1, query.getLimit());
    }
        private DbSearchResultSet searchA(DSQuery query, int offset, int numberOfResults)
        throws DSException
    {
        long beginTime = 0;
        // Logging
        long t0 = System.currentTimeMillis();
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace("BackendSessionImpl.search A");

        if (!server.readModeNeeded())
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        if (query == null)
            throw new IllegalArgumentException();

        DbConnection connection = null;
        SearchResults srs = null;
        try
        {
            connection = server.getConnection("searchA");
            SearchServer searchServer = server.getSearchServer();

			Vector results = new Vector();
            int chunksize = 500;
			int numberOfPasses = 0;
            int x = offset;
            boolean partialResult = false;
            int totalCount = 0;
            int totalcount = 0;
			long[] totalTimes = new long[2];
            long totalVerityTime = 0;

            // fetch the hits chunk by chunk and keep those the user may see
            do {

			long t1 = System.currentTimeMillis();
                srs = searchServer.searchk2("123", query, locale, null, x, chunksize);
			long t2 = System.currentTimeMillis();
			totalVerityTime += (t2 - t1);

			if (srs == null)
				break;

			int resultcount = (srs != null && srs.results != null) ?
                                srs.results.size() : 0;

			// The total count and partial flag come from the last chunk fetched, so they describe
			// the raw hits, not the filtered results.
			totalcount = srs.totalCount;
            partialResult = srs.partial;
            totalCount = srs.totalCount;
			DSHandle[] handles = getDSHandles(srs.results);

            long t3 = System.currentTimeMillis();
            long[] times = new long[2]; // 0 = aclFilterTime  1 = scopeFilterTime
            DSHandle[] filteredHandle = connection.filterSearchResult(
                handles, query, times, server.getMembership(connection, loginPrincipalHandle));
            totalTimes[0] += times[0];
            totalTimes[1] += times[1];
            if (server.logger.isDebugEnabled())
                server.logger.debug("BackendSessionImpl.search: of the " +
                                    handles.length + " handles given to filterSearchResult, got " +
                                    filteredHandle.length + " back");

            long t4 = System.currentTimeMillis();
			// A chunk with no visible hit still moves x forward; without this the same chunk would
			// be fetched again forever.
			if (filteredHandle == null || filteredHandle.length == 0) {
				// nothing visible in this chunk, go on with the next one
				x += chunksize;
				if (x > totalcount) break;
				numberOfPasses++;
				continue;
			}

			// Visible handles are matched back to the SearchResult objects so the search server's
			// order and data are kept, and results stop at numberOfResults even in the middle of a
			// chunk.
			Vector vfh = new Vector(Arrays.asList(filteredHandle));

			if (srs.results != null) {
                   Iterator it = srs.results.iterator();
                   while (it.hasNext()) {
                        SearchResult sr = (SearchResult)it.next();
                        if (vfh.contains(sr.handle)) {
                            results.addElement(sr);
                            if (results.size() >= numberOfResults) break;
                        }

                   }

			}

			if (results.size() >= numberOfResults) break;

			x += chunksize;
			if (x > totalcount) break;

			numberOfPasses++;

		} while (true);
        long t5 = System.currentTimeMillis();
        if (server.logger.isDebugEnabled())
            server.logger.debug("BackendSessionImpl.searchA: total search time = " +
                                (t5-t0) + " ms.");


            // searchResultKey and searchResults are static and unsynchronized, so keys are shared
            // by all sessions and concurrent searches can race on the increment and on the map.
            int newKey = ++searchResultKey;
            SessionSearchResults newResults =
                new SessionSearchResults(query.getSelectSet(), numberOfResults,
                                         results);
            searchResults.put(new Integer(newKey), newResults);
            if (server.logger.isTraceEnabled())
                logSearchData(query, numberOfPasses, totalcount,
                              results.size(),
                              totalVerityTime,
                              0, totalTimes[0], totalTimes[1]);
            return new DbSearchResultSet(results.size(),
                                         newKey,
                                         new SearchResultCloseNotifier(newKey),
                                         partialResult, totalCount, totalCount);
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            // Logging
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.search",
                         beginTime);
        }
    }
	// Convert SearchResults to an array of DSHandle
	private DSHandle[] getDSHandles(Vector sresults) {
		// Returns null rather than an empty array for an empty chunk; filterSearchResult receives
		// that null.
		if (sresults == null || sresults.size() == 0) return null;

		Vector hs = new Vector();
		for (int i=0; i<sresults.size(); i++) {
			hs.addElement(((SearchResult)sresults.elementAt(i)).handle);
		}
		return (DSHandle[]) hs.toArray(new DSHandle[0]);
	}
        private DbSearchResultSet searchB(DSQuery query, int offset, int numberOfResults)
        throws DSException
    {
        long beginTime = 0;
        // Logging
        long t0 = System.currentTimeMillis();
        if (server.logger.isTraceEnabled())
            beginTime = beginTrace("BackendSessionImpl.search B");

        if (!server.readModeNeeded())
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        if (query == null)
            throw new IllegalArgumentException();

        DbConnection connection = null;
        SearchResults srs = null;
        try
        {
            connection = server.getConnection("searchB");
            SearchServer searchServer = server.getSearchServer();

			long t1 = System.currentTimeMillis();
            // non-admin users pass themselves and their groups to the search server
            String usergroups = null;
            // Admin is searched without a principal list, so the search server gets usergroups as
            // null.
            if (!loginPrincipalHandle.equals(DSUser.admin_handle)) {
                StringBuffer buf = new StringBuffer();
                // Each handle is followed by a comma and a space; the trailing two characters are
                // cut below. The buffer always holds at least the login principal, so the length
                // check always passes.
                buf.append(loginPrincipalHandle.toExternalForm()+", ");
                try {
                    DbResultIterator ri = getGroups(loginPrincipalHandle, DSSelectSet.NO_PROPERTIES);
                    if (ri != null) {
                        while (ri.hasNext()) {
                            DbResultItem item = ri.next();
                            if (item != null)
                                buf.append(item.getHandle().toExternalForm()+", ");
                        }
                    }
                }
                catch (Exception ex) {
                    server.logger.error("Error getting parent Groups for "+loginPrincipalHandle.toExternalForm());
                }
                if (buf.length() != 0)
                    usergroups = buf.substring(0,buf.length()-2);
            }

            srs = searchServer.searchk2("123", query, locale, usergroups, offset, numberOfResults);
      		long t2 = System.currentTimeMillis();

            if (server.logger.isDebugEnabled())
                server.logger.debug("BackendSessionImpl.searchB: total search time = "
                                    + (t2-t1) + " ms.");

			if (srs == null) {
                if (server.logger.isDebugEnabled())
                    server.logger.debug("BackendSessionImpl.searchB: No result.");
                // Logging Search information
                if (server.logger.isTraceEnabled())
                    logSearchData(query, 1, 0, 0,
                                  t2 - t1,
                                  0, 0, 0);
                // A null result set is passed on to search, which turns it into an empty iterator.
                return null;
            }

            // Logging Search information
            if (server.logger.isTraceEnabled())
                logSearchData(query, 1, srs.totalCount,
                              (srs.results != null) ? srs.results.size() : 0,
                              t2 - t1,
                              0, 0, 0);
            int newKey = ++searchResultKey;
            SessionSearchResults newResults =
                new SessionSearchResults(query.getSelectSet(), numberOfResults,
                                         srs.results);
            searchResults.put(new Integer(newKey), newResults);

            return new DbSearchResultSet(
                (srs.results != null) ? srs.results.size() : 0,
                newKey,
                new SearchResultCloseNotifier(newKey),
                srs.partial,
                srs.totalCount,
                srs.totalCount);
        }
        catch (DSException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DSException(DSException.UNSPECIFIED_DSSERVER_PROBLEM, e);
        }
        finally
        {
            if (connection != null)
                server.releaseConnection(connection);
            // Logging
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.searchB",
                         beginTime);
        }
    }
    /**
     * This writes one comma-separated line to standard output. The line starts with an empty field
     * and the {{DSSEARCHPERF}} tag, so the lines can be picked out of mixed console output.
     */
    private void logSearchData(
        DSQuery query,
        int verityPasses,
        int verityHits,
        int returnedHits,
        long veritySearchTime,
        long verityRetrieveTime,
        long aclFilterTime,
        long scopeFilterTime
    ) {
        StringBuffer logThis = new StringBuffer();

        logThis.append(",");
        logThis.append("{{DSSEARCHPERF}},");

        // A new formatter is made on every call because SimpleDateFormat is not thread-safe; the
        // US locale keeps day and month names the same on every host.
        SimpleDateFormat logDateFormat = new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy z", Locale.US );
        logThis.append( logDateFormat.format(new Date()) );
        logThis.append(",");

        logThis.append(loginPrincipalHandle);
        logThis.append(",");

        // A query with no collection scope writes an empty field, so every line has the same
        // number of columns.
        DSHandle[] handles = new DSHandle[0];
        if ( query.getCollectionScope() != null ) {
            handles = query.getCollectionScope().getCollections();
        }
        for ( int i = 0; i < handles.length; i++ ) {
            if ( i > 0 ) {
                logThis.append(":");
            }
            logThis.append(handles[i]);
        }
        logThis.append(",");

        logThis.append( Integer.toString( query.getLimit() ) );
        logThis.append(",");
        logThis.append("\"");
        String theQuery = query.toXML();
        // Quotes in the query XML are escaped with a backslash and line breaks are dropped, so the
        // XML stays a single quoted field on one line.
        for ( int i = 0; i < theQuery.length(); i++ ) {
            String substring = theQuery.substring(i,i+1);
            if ( substring.equals("\"") ) {
                logThis.append("\\");
            }
            if ( substring.equals("\r") || substring.equals("\n") ) {
                continue;
            }
            logThis.append(substring);
        }
        logThis.append("\"");
        logThis.append(",");
        
        logThis.append( Integer.toString( verityPasses ) );
        logThis.append(",");

        logThis.append( Integer.toString( verityHits ) );
        logThis.append(",");

        logThis.append( Integer.toString( returnedHits ) );
        logThis.append(",");

        logThis.append( Long.toString( veritySearchTime ) );
        logThis.append(",");

        logThis.append( Long.toString( verityRetrieveTime ) );
        logThis.append(",");

        logThis.append( Long.toString( aclFilterTime ) );
        logThis.append(",");

        logThis.append( Long.toString( scopeFilterTime ) );

        System.out.println( logThis.toString() );
    }
    int fakeLeftOff = 1001;
    /**
     * Each call hands out 1000 new Document handles with a fixed score of 123.0. The counter is
     * per instance and keeps rising across calls: the first call gives ids 1012 through 2011.
     */
    private SearchResult[] getFakeResults() throws DSException {
        int doThisMany = 1000;
        SearchResult[] results = new SearchResult[doThisMany];
        for ( int i = 0; i < doThisMany; i++ ) {
            results[i] = new SearchResult( new DSHandle( "Document", fakeLeftOff++ + 11 ), 123.0f );
        }
        return results;
    }
    /**
     * This matches loaded rows to hits by handle with a scan that costs rows times hits. A row
     * with no matching hit keeps whatever score and snippet it already had.
     */
    private void matchScoreWithHits( DbResultIterator iter, SessionSearchResults results ) throws DatabaseException {
        if ( iter == null ) return;
        Vector hits = results.results;
        if ( hits == null || hits.size() == 0 ) return;

        iter.reset();
        while ( iter.hasNext() ) {
            DbResultItem item = iter.next();
            for ( int i = 0; i < hits.size(); i++ ) {
                SearchResult nextHit = (SearchResult)(hits.get(i));
                if ( nextHit.handle.equals( item.getHandle() ) ) {
                    item.setScore( nextHit.score );
                    // Rows flagged search-only get a score but no snippet.
                    if ( !item.isSearchOnly() ) {
                        item.setSnippet( nextHit.pbsummary );
                    }
                    break;
                }
            }
        }
        // The iterator is rewound after filling, so whoever reads it next starts at the first row.
        iter.reset();
    }
    //
    // SEARCH RESULTS
    //

    /**
     * Retrieves the previously run search whose key is specified by the parameter.
     * The returned result iterator will contain the appropriate set of properties.
     * This method returns a result iterator filled with the current version of the
     * objects.
     *
     * @param     key     the key to a previously run search
     * @return            a result iterator filled with the current version of the objects
     */
    public DbResultIterator searchIterator( int key )
    throws DSException {
        long beginTime=0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.searchIterator(1)");
        }
        // Every public entry point checks the server mode before doing any work, so a call made in
        // the wrong mode fails with INVALID_SYSTEM_MODE before any connection is taken.
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        // Results are looked up in the VM-wide map, so any session that knows the key can read
        // them; a missing key is a caller error, not an empty result.
        SessionSearchResults results = (SessionSearchResults)searchResults.get(new Integer(key));
        if (results==null) throw new IllegalArgumentException();
        
        // The whole stored search is read from offset 0 up to the limit it was stored with; the
        // two-argument form trims this to the hits that exist.
        DbResultIterator sIter = searchIterator( key, 0, results.limit );

        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.searchIterator(1)",beginTime);
        }
        return sIter;
    }
    /**
     * Retrieves the previously run search whose key is specified by the parameter.
     * The returned result iterator will contain the appropriate set of properties.
     * This method returns a result iterator filled with the current version of the
     * objects.
     *
     * @param     key     the key to a previously run search
     * @return            a result iterator filled with the current version of the objects
     */
    public DbResultIterator searchIterator( int key, int offset, int size )
    throws DSException {

        long startItTime = System.currentTimeMillis();
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.searchIterator(2)");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }

        SessionSearchResults results = (SessionSearchResults)searchResults.get(new Integer(key));
        if (results==null) throw new IllegalArgumentException();
        if ( server.logger.isDebugEnabled() ) {
            server.logger.debug( "BackendSessionImpl.searchIterator: I've been asked for " + size + " elements, from offset " + offset + ".  results.results.size() is " + results.results.size() );
        }
        // The cap is applied before the offset check, so a request running past the end is cut to
        // the full result count, not to count minus offset. Example: 10 results, offset 8, size 5
        // gives size 10, and the loop below then stops when the handles run out.
        if ( size + offset > results.results.size() ) {
            size = results.results.size();
        }
        if ( server.logger.isDebugEnabled() ) {
            server.logger.debug( "BackendSessionImpl.searchIterator: size transformed to " + size );
        }

        // An offset exactly equal to the result count passes this check and yields an empty
        // iterator below; only a larger offset returns null.
        if ( offset > results.results.size() ) {
            return null;
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("searchIterator");
            DbOrderedResultIterator iter = null;
            int nextOffset = offset;
            int nextSize = size;
            int startingOffset = nextOffset;
            int totalSize = 0;
            // Each pass asks the database for the handles that are still missing, because
            // loadPropertiesFiltered can drop items the caller's membership may not read. Example:
            // size 20, first pass keeps 17, so the next pass starts 20 further on and asks for 3
            // more.
            do {
                // On later passes the window moves past the previous request, and only the
                // shortfall between size and what iter already holds is fetched.
                if ( iter != null ) {
                    nextOffset += nextSize;
                    nextSize = size - iter.size();
                }
                // totalSize is only accumulated here and is never read.
                totalSize += nextSize;
                // Stop once the window starts past the last result; iter may then hold fewer than
                // size items.
                if ( nextOffset > results.results.size() - 1 ) break;
                // Make a list of DSHandles to pass to loadPropertiesFiltered from
                // the Vector of SearchResult objects, starting at result nextOffset,
                // the Vector is 0-based.
                ArrayList handleArrayList = new ArrayList();
                if ( server.logger.isDebugEnabled() ) {
                    server.logger.debug( "BackendSessionImpl.searchIterator: Fetching " + nextSize + " to retrieve and ACL-test, starting at " + nextOffset );
                }
                // Both bounds are needed because nextSize can reach past the end of the stored
                // results.
                for ( int i = 0; i < nextSize  && nextOffset + i <  results.results.size(); i++ ) {
                    SearchResult nextSearchResult = (SearchResult)(results.results.get(nextOffset + i));
                    handleArrayList.add( nextSearchResult.handle );
                }
                // With no handles left to load, end the loop so it cannot spin while iter stays
                // short of size.
                if ( handleArrayList.size() == 0 ) break;
                if ( server.logger.isDebugEnabled() ) {
                    server.logger.debug( "BackendSessionImpl.searchIterator: about to call loadPropertiesFiltered on " + handleArrayList.size() + " handles " );
                }
                // Filtering is done against the login principal's membership, so the rows kept
                // depend on who owns this session.
                DbOrderedResultIterator nextIter = connection.loadPropertiesFiltered( handleArrayList, results.selectList, server.getMembership(connection, loginPrincipalHandle) );

                // Scores and snippets come from the stored hits, not from the database, so they
                // are copied onto each loaded row by handle.
                matchScoreWithHits( nextIter, results );
                // The cursor is rewound so that a caller of iter, or the merge below, starts
                // reading from the first row.
                nextIter.reset();
                if ( iter == null ) {
                    iter = nextIter;
                    if ( server.logger.isDebugEnabled() ) {
                        server.logger.debug( "BackendSessionImpl.searchIterator: 'iter' gets " + iter.size() + " elements" );
                    }
                } else {
                    iter.add( nextIter );
                    if ( server.logger.isDebugEnabled() ) {
                        server.logger.debug( "BackendSessionImpl.searchIterator: adding to 'iter', who has " + iter.size() + " elements, " + nextIter.size() + " elements from nextIter" );
                    }
                }
            } while( iter.size() != size );

            // Reached when the first pass broke out before any load, for example an offset equal
            // to the result count; an empty iterator is returned instead of null.
            if (iter==null) {
                iter = new DbOrderedResultIterator();
            }
            return iter;
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.searchIterator(2)",beginTime);
            }
        }
    }
    /**
     * Removes the results of a previously run search from the session.
     *
     * @param     key     the key to a previously run search
     */
    public void closeSearchIterator( int key ) {
        removeSearchResult( key );
    }
    //
    // EVENTS
    //

    /**
     * Adds an event listener to the event notifier.
     *
     * @param     l       the listener to add
     * @param     type    the type of events that the listener is interested in.
     * @exception DSException
     * @exception DSAdminPrivilegeException
     * @exception DSInvalidLicenseException
     */
    public void addEventListener( DSClientEventListenerProxy l, int type, String queueName )
    throws DSException,
           DSAdminPrivilegeException,
           DSInvalidLicenseException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.addEventListener");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        // The admin check runs before the null test, so a non-admin is refused even when the
        // listener is null.
        if ( !server.getMembership(loginPrincipalHandle).isSiteAdmin() ) {
            throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
        }
        if ( l == null ) {
            return;
        }
        server.addEventListener( l, type, queueName );
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.addEventListener",beginTime);
        }
    }
    /**
     * Removes an event listener from the event notifier.
     *
     * @param     l       the listener to be removed
     * @exception DSException
     * @exception DSAdminPrivilegeException
     * @exception DSInvalidLicenseException
     */
    public void removeEventListener( DSClientEventListenerProxy l )
    throws DSException,
           DSAdminPrivilegeException,
           DSInvalidLicenseException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.removeEventListener");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        if ( !server.getMembership(loginPrincipalHandle).isSiteAdmin() ) {
            throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
        }
        if ( l == null ) {
            return;
        }
        server.removeEventListener(l);
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.removeEventListener",beginTime);
        }
    }
    /**
     * Emit a configuration change event to all event listeners.
     *
     * @param     description     the description of the event.
     * @exception DSException
     * @exception DSAdminPrivilegeException
     */
    public void configChanged( String description )
    throws DSException,
           DSAdminPrivilegeException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.configChanged");
        }
        
        // Any one of the three admin roles is enough; each check looks up the membership again.
        if ( 
             !server.getMembership(loginPrincipalHandle).isSiteAdmin() 
             && !server.getMembership(loginPrincipalHandle).isContentAdmin() 
             && !server.getMembership(loginPrincipalHandle).isAccountAdmin() 
        ) {
            throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not an Admin");
        }

        emitConfigChangedEvent(description);
        
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.configChanged",beginTime);
        }
    }
    /**
     * Emit a classification change event to all event listeners.
     *
     * @param     handle     handle to the classification that has changed.
     * @exception DSException
     * @exception DSAdminPrivilegeException
     */
    public void classificationChanged( DSHandle handle )
    throws DSException,
           DSAdminPrivilegeException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            // This trace label reuses the configChanged name, so classification events appear
            // under that name in trace output.
            beginTime = beginTrace("BackendSessionImpl.configChanged");
        }
        
        if ( 
             !server.getMembership(loginPrincipalHandle).isSiteAdmin() 
             && !server.getMembership(loginPrincipalHandle).isContentAdmin() 
             && !server.getMembership(loginPrincipalHandle).isAccountAdmin() 
        ) {
            throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not an Admin");
        }

        emitClassificationChangedEvent(handle);
        
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.configChanged",beginTime);
        }
    }
    //
    // OBJECT LINKS
    //

    /**
     * Retrieves the object that the link points at.
     *
     * @param     titles          the unique name for the link
     * @param     selectList          the list of properties to retrieve
     * @return            the result item containing the linked object
     * @exception DSException
     */
    public DbResultItem getResolvedObject( String propertyName, String[] titles, String spaceName, DSSelectSet selectList )
    throws DSException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getResolvedObject");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        if ( titles == null ) {
            throw new IllegalArgumentException();
        }
        // An empty title list returns null without opening a connection; a null list is rejected.
        if ( titles.length == 0 ) {
            return null;
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("getResolvedObject");
            DbResultIterator it = connection.resolvedObjects( propertyName, titles, spaceName, selectList, server.getMembership(connection, loginPrincipalHandle) );
            // Only the first resolved object is returned, and null means nothing matched or
            // nothing was visible.
            if ( !it.hasNext() ) {
                return null;
            }
            return it.next();
        } finally {
            if ( connection != null ) {
                server.releaseConnection( connection );
                connection = null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getResolvedObject",beginTime);
            }
        }
    }
    //
    // Objects
    //

    /**
     * @param linkType
     * @param source
     * @param destination
     * @return boolean
     */
    public boolean isSourceTo(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.isSourceTo "+destination);
        }
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkType == null || source == null || destination == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("isSourceTo");
            // isSourceTo and isDestinationFrom make the same isLinked call with the same argument
            // order; they differ only in what they trace.
            return connection.isLinked(source, destination, linkType, server.getMembership(connection,loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.isSourceTo",beginTime);
            }
        }
    }
    /**
     * @param linkType
     * @param source
     * @param destination
     * @return boolean
     */
    public boolean isDestinationFrom(String linkType, DSHandle source, DSHandle destination) throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.isDestinationFrom "+source);
        }
        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkType == null || source == null || destination == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("isDestinationFrom");
            return connection.isLinked(source, destination, linkType, server.getMembership(connection,loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.isDestinationFrom",beginTime);
            }
        }
    }
/**
 * Get the number of objects that link to the destination as their source
 * @return int
 * @param   linkType    Link type to target object
 * @param   destination X link to the object
 * @param   allAncestors  Walk the entire ancestor tree or just the passed in object
*/
public int getSourceCount(String linkType, DSHandle destination, boolean allAncestors)
throws DSException, DSAuthorizationException {
    long beginTime = 0;
    if ( server.logger.isTraceEnabled() ) {
        beginTime = beginTrace("BackendSessionImpl.getSourceCount "+destination);
    }
    if ( !server.readModeNeeded() ) {
        throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
    }
    if ( linkType == null || destination == null ) {
        throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
        connection = server.getConnection("getSourceCount");
        return connection.getLinkSourceCount( destination, linkType, allAncestors, server.getMembership(connection, loginPrincipalHandle) );
    } finally {
        if ( connection!=null ) {
            server.releaseConnection(connection);
            connection=null;
        }
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.getSourceCount",beginTime);
        }
    }
}
/* Get the number of objects that are linked to by this object, to a depth of level.
 * @return int
 * @param   linkType    Link type from this object
 * @param   source      The DSHandle of the object to get destinations from
 * @param   level       The level deep to traverse.
*/
public int getDestinationCount(String linkType, DSHandle source, int level)
throws DSException, DSAuthorizationException {
    long beginTime = 0;
    if ( server.logger.isTraceEnabled() ) {
        beginTime = beginTrace("BackendSessionImpl.getDestinationCount "+source);
    }
    if ( !server.readModeNeeded() ) {
        throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
    }
    if ( linkType == null || source == null ) {
        throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
        connection = server.getConnection("getDestinationCount");
        return connection.getLinkDestinationCount(source, linkType, level, server.getMembership(connection, loginPrincipalHandle));
    } finally {
        if (connection!=null) {
            server.releaseConnection(connection);
            connection=null;
        }
        if ( server.logger.isTraceEnabled() ) {
            endTrace("BackendSessionImpl.getDestinationCount",beginTime);
        }
    }
}
    /**
     * Return all the objects that are a source to the destination object, with the requested properties.
     *
     * @return DbResultIterator
     * @param linkTypes     LT to the object
     * @param destination   X link to the object
     * @param selectList        Object attributes to return
     * @exception DSException   Thrown if an internal underlying API throws an exception
     * @exception DSAuthorizationException   
     */
    public DbResultIterator getSources( String[] linkTypes, DSHandle destination, boolean allAncestors, DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getSources "+destination);
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkTypes == null || destination == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("getSources");
            
            // Get the minimum number of rows to break query execution into               
            connection.setThreshold( (server.getCommonConfig("123")).getPropsThreshold() );            

            return connection.getLinkSources(destination, linkTypes, allAncestors, selectList, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }
            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getSources",beginTime);
            }
        }
    }
    /**
     * Return the source objects and link type pairs for the given handles.
     *
     * @return DbResultIterator
     * @param handles           Handles of objects fetching links from
     * @param linkTypes         LT of the target objects
     * @param targetClasses     Classes to filter the targets on
     * @param selectList        Object attributes to return
     * @exception DSException   Thrown if an internal underlying API throws an exception
     * @exception DSAuthorizationException   
     */
    public DbResultIterator getSourcesLinkPairs( DSHandle[] handles, String[] linkTypes, boolean allAncestors, String[] targetClasses, DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getSourcesLinkPairs");
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        // Unlike its siblings, this method does no null check on its arguments and passes them
        // straight to the connection.
        DbConnection connection = null;
        try {
            connection = server.getConnection("getSourcesLinkPairs");
            
            // Get the minimum number of rows to break query execution into             
            connection.setThreshold( (server.getCommonConfig("123")).getPropsThreshold());            

            return connection.getLinkSourcesLinkPairs(handles, linkTypes, allAncestors, targetClasses, selectList, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }

            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getSourcesLinkPairs",beginTime);
            }
        }
    }
    /**
     * Return the link sources along the ancestors of the passed in object.
     *
     * @return DbResultIterator
     * @param object            Object to fetch links from
     * @param linkType          LT of the objects to return
     * @param selectList            Object attributes to return in link-target 
     * @exception DSException   Thrown if an internal underlying API throws an exception
     * @exception DSAuthorizationException   
     */
    public DbResultIterator getAncestorSources( DSHandle object, String linkType, DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
        long beginTime = 0;
        if ( server.logger.isTraceEnabled() ) {
            beginTime = beginTrace("BackendSessionImpl.getAncestorSources "+object);
        }

        if ( !server.readModeNeeded() ) {
            throw new DSBadStateException( DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode" );
        }
        if ( linkType == null || object == null ) {
            throw new IllegalArgumentException();
        }
        DbConnection connection = null;
        try {
            connection = server.getConnection("getAncestorSources");
            
            // Get the minimum number of rows to break query execution into             
            connection.setThreshold( (server.getCommonConfig("123")).getPropsThreshold());          

            return connection.getAncestorLinkSources( object, linkType, selectList, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            if (connection!=null) {
                server.releaseConnection(connection);
                connection=null;
            }

            if ( server.logger.isTraceEnabled() ) {
                endTrace("BackendSessionImpl.getAncestorSources",beginTime);
            }
        }
    }
  /**
   * ------------ Relationship methods ------------
   */

  /**
   * getDestinations
   * <p/>
   * Given the handle of the source of some links and the link types, return an iterator
   * to the handles of the destinations of the links. These are essentially transitive
   * links, since the caller can specify the number of levels to traverse.
   *
   * @param linkTypes an array of the link type names
   * @param source    the handle from which the links emanate
   * @param depth     how many levels of linked nodes to traverse.
   * @return a DbResultIterator over the destination objects
   */
  public DbResultIterator getDestinations(String[] linkTypes, DSHandle source,
                                          int depth, DSSelectSet selectList)
    throws DSException, DSAuthorizationException
  {
    long begin = 0;
    
    // begin stays 0 when tracing is off; endTrace is called only under the same check, so that 0
    // is never used as a start time.
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getDestinations "+source);
    }

    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
                                    24, "Operation failed because system is not in read or read-write mode");
    }

    if (linkTypes == null || source == null) throw new IllegalArgumentException();
    DbConnection connection = null;
    DbResultIterator returnThis = null;
    // Assigned inside the try so the class list is still available after the connection is
    // released below.
    DbClass[] classes = null;

    try {
      connection = server.getConnection("getDestinations");
      connection.setThreshold(server.getCommonConfig(
                                                     "123").getPropsThreshold());
      classes = server.getDSClasses(connection);
      // The caller's membership is resolved on this same connection and passed in, so the query
      // only returns links this principal may see.
      returnThis = connection.getLinkDestinations(source, linkTypes, depth, selectList,
                                                  server.getMembership(connection, loginPrincipalHandle));

    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getDestinations", begin);
      }
    }
//					check if the source is a collection and if this is a container-type link
    if (isTypeOf(source.getClassName(), "Collection")) {

      // Set when any class lists any of the requested link types among its container link types.
      // The break only leaves the innermost loop, but once the flag is true the outer loops cannot
      // clear it, so the result is the same.
      boolean isContainmentTypeLink = false;
      for (int i = 0; i < classes.length; i++) {
        if (classes[i].containerLinkTypes != null) {
          for (int j = 0; j < classes[i].containerLinkTypes.length; j++) {
            for (int k = 0; k < linkTypes.length; k++) {
              if (classes[i].containerLinkTypes[j].equals(linkTypes[k])) {
                isContainmentTypeLink = true;
                break;
              }
            }
          }
        }
      }
      // Access data is recorded only for a Collection source followed through a containment-type
      // link. Plain links or non-collection sources record nothing.
      if (isContainmentTypeLink) {
        DSHandle[] hdls = new DSHandle[1];
        hdls[0] = source;
        server.addAccessData(hdls, 2,
                             "", loginPrincipalHandle);
      }

    }

    // The iterator was obtained before the connection went back to the pool.
    return returnThis;
  }
  /**
   * getDestinationsLinkPairs
   * <p/>
   * Retrieve handles of destinations of a link along with the handle of the source
   *
   * @param handles      used as leaves in the traversal
   * @param linkTypes    the link types traversed
   * @param levels       the number of levels to traverse
   * @param classFilters types of objects to return
   * @param select       properties to select for destination
   * @return an iterator of DbResultItem over the sources and their destinations
   */
  public DbResultIterator getDestinationsLinkPairs(DSHandle[] handles, String[] linkTypes,
    int levels, String[] classFilters, DSSelectSet select)
    throws DSException, DSAuthorizationException
  {
    long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getDestinationsLinkPairs");
    }
    
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("getDestinationsLinkPairs");
      connection.setThreshold(server.getCommonConfig(
        "123").getPropsThreshold());
      // The finally block runs before this value reaches the caller, so the connection is released
      // while the returned iterator is still in use.
      return connection
        .getLinkDestinationsLinkPairs(handles, linkTypes, levels, classFilters, select,
                                      server.getMembership(connection, loginPrincipalHandle));
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getDestinationsLinkPairs", begin);
      }

    }
  }
  /**
   * getDestinationCounts
   * <p/>
   * Bulk method returning, for the supplied source handles, a map of
   * destination counts for the given link types.
   */
  public Map getDestinationCounts(DSHandle[] onHandle, String[] linkTypes)
    throws DSException
  {
        long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getDestinationCounts");
    }
    
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("getDestinationCounts");
      connection.setThreshold(server.getCommonConfig(
        "123").getPropsThreshold());
      // The map comes from the connection; this method adds only the mode check, threshold and
      // tracing.
      return connection.getDestinationCounts(onHandle, linkTypes);
    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getDestinationCounts", begin);
      }
    }
  }
  /**
   * addLink
   * <p/>
   * Add a link to the database.
   */
  public void addLink(String linkType, DSHandle source, DSHandle destination)
    throws DSException, DSAuthorizationException
  {
       long begin = 0;
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.addLink "+linkType);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }


    // Null arguments are rejected before a connection is taken, so nothing needs releasing on this
    // path.
    if (linkType == null || source == null || destination == null) {
      throw new IllegalArgumentException();
    }

    // don't allow adds on builtin group memberships

    if (linkType.equals("membership") &&
        (source.equals(DSGroup.all_users_handle)
           || source.equals(DSGroup.registered_users_handle))) {
      // Adding members to the built-in all-users or registered-users groups is refused here,
      // before any database work.
      throw new IllegalArgumentException("system bult-in link");
    }

    DbConnection connection = null;
    DSHandle[] aclAffectedObjects = null;
    try {

      connection = server.getConnection("addLink");

      // The returned handles are the objects whose ACLs changed because of the new link. They
      // drive doACLEvents after the connection is released.
      aclAffectedObjects = connection.addLinkDestinations(source, new DSHandle[]{destination},
                                                          linkType,
                                                          server.getMembership(connection, loginPrincipalHandle));
    } catch (DSException e1) {
      // Rethrown unchanged; the catch exists only so the finally block still runs.
      throw e1;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.addLink", begin);
      }
    }

    // raise addLink event
    emitLinkEvent(2048, new String[]{linkType}, new DSHandle[]{source},
      new DSHandle[]{destination}, 0);

    // and raise ACL event on aclAffectedObjects
    doACLEvents(aclAffectedObjects);

    // Reset after the events so that later getMembership calls see the new group membership.
    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
  }
  /**
   * removeLink
   * <p/>
   * remove a single link from link db table.
   */
  public void removeLink(String linkType,DSHandle source, DSHandle destination)
    throws DSException, DSAuthorizationException
  {
       long begin = 0;
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.removeLink "+linkType);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    if (linkType == null || source == null || destination == null) {
      throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
      connection = server.getConnection("removeLink");
      connection.removeLinkDestinations(source, new DSHandle[]{destination}, linkType,
                                        server.getMembership(connection, loginPrincipalHandle));

    } catch (DSException e2) {
      throw e2;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.removeLink", begin);
      }
    }

    // Finished the transaction

    emitLinkEvent(2048, new String[]{linkType}, new DSHandle[]{source},
      new DSHandle[]{destination}, 1);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
  }
  /**
   * addSources
   * <p/>
   * adds multiple sources to  add  rows in the link table.
   */
  public void addSources(DSHandle destination, String linkType, DSHandle[] sources)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
       long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.addSources "+destination);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] aclAffectedObjects = null;
    try {
      connection = server.getConnection("addSources");
      aclAffectedObjects = connection.addLinkSources(destination, sources, linkType,
                                                     server.getMembership(connection, loginPrincipalHandle));

    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.addSources", begin);
      }
    }

    // Finished the transaction

    //========================================================================
    // Raise event
    //========================================================================
    String[] linkTypes = new String[sources.length];
    DSHandle[] destinations = new DSHandle[sources.length];

    // The event arrays run parallel to sources. Entry i pairs sources[i] with the one shared
    // destination and link type.
    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      destinations[i] = destination;
    }
    emitLinkEvent(2048, linkTypes, sources, destinations,
      3);

    // and raise ACL event on aclAffectedObjects
    doACLEvents(aclAffectedObjects);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    if (server.logger.isTraceEnabled()){
		// Trace-only output of JVM memory after the membership reset.
		server.logger.trace("BackendSessionImpl.addSources after resetMemberships: Free memory is "+myRuntime.freeMemory()+" out of "+myRuntime.totalMemory());
	}
	
  }
  /**
   * removeSources
   * <p/>
   * this method  removes rows from the link table for a given destination and link type
   */
  public void removeSources(DSHandle destination, String linkType, DSHandle[] sources)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.removeSources "+destination);
    }
    
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] removedSources = new DSHandle[0];
    try {
      connection = server.getConnection("removeSources");
      DbLinkDesc linkDesc = server.getLinkDesc(linkType);

      // The permission required on the destination comes from the link descriptor. It is checked
      // before any row is read or removed, and failing it throws an authorization exception.
      int permissions = linkDesc.getDestinationPermissions();
      if (!connection.checkPermissions(destination,
                                       server.getMembership(connection, loginPrincipalHandle), permissions)) {
        throw new DSAuthorizationException(DSException.ACCESS_DENIED,
                                           "insufficient permissions on link");
      }

      // When sources is null, every source of this link type is looked up first so the events can
      // name them. null is still what gets passed to removeLinkSources.
      if (sources != null) {
        removedSources = sources;
      } else {
        // Find sources because we need to raise events.
        DbResultIterator iter = connection.
          getLinkSources(destination, new String[]{linkType}, false, DSSelectSet.NO_PROPERTIES,
                         server.getMembership(connection, loginPrincipalHandle));

        // Sized from the iterator and filled by calling next() once per element.
        removedSources = new DSHandle[iter.size()];
        for (int i = 0; i < iter.size(); i++) {
          removedSources[i] = iter.next().getHandle();
        }
      }

      // The removal runs in an explicit transaction. A DSException rolls it back before
      // rethrowing, so events are never raised for a failed removal.
      connection.beginTransaction();
      connection.removeLinkSources(destination, sources, linkType,
                                   server.getMembership(connection, loginPrincipalHandle));
      connection.commit();
    } catch (DSException e1) {
      connection.rollback();
      throw e1;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.begin", begin);
      }
    }

    //========================================================================
    // Raise events.
    //========================================================================
    String[] linkTypes = new String[removedSources.length];
    DSHandle[] destinations = new DSHandle[removedSources.length];

    // One event entry per removed source, all pointing at the same destination.
    for (int i = 0; i < removedSources.length; i++) {
      linkTypes[i] = linkType;
      destinations[i] = destination;
    }
    emitLinkEvent(2048, linkTypes, removedSources, destinations,
      4);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    
     if (server.logger.isTraceEnabled()){
		server.logger.trace("BackendSessionImpl.removeSources after resetMemberships: Free memory is "+myRuntime.freeMemory()+" out of "+myRuntime.totalMemory());
	}

  }
  /**
   * replaceOwner
   * <p/>
   * This method is meant for CollectionImpl.move. it does the following tasks.
   * - set a new object's owner
   * - reorients those links whose owner is the object.
   * - removes other links in linkTypes from source to all destinations
   * - if only same owner, does not reorient links whose owner is some other object.
   */
  public void replaceOwner(DSHandle newObject, DSHandle parentCollection, String[] linkTypes,
                           boolean sameOwnerOnly)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
      long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.replaceOwner "+newObject);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] changedObjects = new DSHandle[0];
    try {
      connection = server.getConnection("replaceOwner");
      // Returns the objects whose owner link changed. Every event and access update below runs
      // only over this array.
      connection.
        replaceOwner(newObject, parentCollection, null, linkTypes, true, true, null, sameOwnerOnly, false,
                     server.getMembership(connection, loginPrincipalHandle));
      changedObjects = new DSHandle[] {newObject};
    } catch (DSException e) {
      throw e;
    } finally {

      if (connection != null) server.releaseConnection(connection);
    }

    if (server.logger.isTraceEnabled()) {
      endTrace("BackendSessionImpl.replaceOwner", begin);
    }
    // For each changed object, the object-event info is built with the logged-in principal, and
    // the link event uses parentCollection as the destination.
    DSEventObjectInfo[] info  = new DSEventObjectInfo[changedObjects.length];
    DSHandle[] dests = new DSHandle[changedObjects.length];
	for (int j = 0; j < changedObjects.length; j++) {
		info[j] = new DSEventObjectInfo(changedObjects[j], null, null, loginPrincipalHandle);
		dests[j] = parentCollection;
	}
//	emit events
	emitObjectEvent(8, info, new String[]{});
//    and raise ACL event on changedObjects
    doACLEvents(changedObjects);
	
	 // The owner link event is raised after the object and ACL events, then access data is
	 // recorded for the same objects.
	 emitLinkEvent(2048, new String[]{"owner"}, changedObjects, 
	 			dests, 2);
//	update access
		server.addAccessData(changedObjects, 3, "", loginPrincipalHandle);
	if (server.logger.isTraceEnabled()) 	server.logger.trace("BackendSessionImpl.replaceOwner after events");
  }
  /**
   * addDestinations
   * <p/>
   * lets you add multiple destinations of a single link type to a single source.
   */
  public void addDestinations(DSHandle source, String linkType, DSHandle[] destinations)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.addDestinations "+source);
    } 

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("addDestinations");
      connection.addLinkDestinations(source, destinations, linkType,
                                     server.getMembership(connection, loginPrincipalHandle));
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.addDestinations", begin);
      }
    }

    //========================================================================
    // Raise events.
    //========================================================================
    String[] linkTypes = new String[destinations.length];
    DSHandle[] sources = new DSHandle[destinations.length];

    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      sources[i] = source;
    }
    emitLinkEvent(2048, linkTypes, sources, destinations,
      0);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
  }
  /**
   * removeDestinations
   * <p/>
   * remove multiple link destinations.
   */
  public void removeDestinations(DSHandle source, String linkType, DSHandle[] destinations)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
		long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.removeDestinations "+source);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] removedDests = new DSHandle[0];
    try {
      connection = server.getConnection("removeDestinations");

      // Membership is resolved once and reused for both the lookup and the removal.
      DbMembership caller = server.getMembership(connection, loginPrincipalHandle);

      // As in removeSources, a null destinations array means all destinations of this type. They
      // are found first, one level deep, so the events can list them.
      if (destinations != null) {
        removedDests = destinations;
      } else {
        // Find destinations because we need to raise events.
        DbResultIterator iter = connection.
          getLinkDestinations(source, new String[]{linkType}, 1, DSSelectSet.NO_PROPERTIES,
                              caller);

        removedDests = new DSHandle[iter.size()];
        for (int i = 0; i < iter.size(); i++) {
          removedDests[i] = iter.next().getHandle();
        }
      }

      // The original argument, possibly null, is passed here; removedDests is used only for
      // events.
      connection.removeLinkDestinations(source, destinations, linkType, caller);
    } catch (DSException e2) {
      throw e2;
    } finally {

      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.removeDestinations", begin);
      }
    }

    // done transaction

    //========================================================================
    // Finally the event.
    //========================================================================
    String[] linkTypes = new String[removedDests.length];
    DSHandle[] sources = new DSHandle[removedDests.length];

    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      sources[i] = source;
    }
    emitLinkEvent(2048, linkTypes, sources, removedDests,
      1);

    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    
     if (server.logger.isTraceEnabled()){
		server.logger.trace("BackendSessionImpl.removeDestinations after resetMemberships: Free memory is "+myRuntime.freeMemory()+" out of "+myRuntime.totalMemory());
	}
  }
  /**
   * replaceDestinations
   * <p/>
   * This method supports multiple destinations of the same link
   * to be changed.
   *
   * @param source           Handle of source node with the link
   * @param linkType         name of the link types which spans these records
   * @param newDestinations  handles of the destinations that will replace the existing ones
   */
  public void replaceDestinations(DSHandle source, String linkType, DSHandle[] newDestinations)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
 			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.replaceDestinations "+source);
    }

    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(
        25, "Operation failed because system is not in read-write mode");
    }

    DbConnection connection = null;
    DSHandle[] aclAffectedObjects = null;
    try {
      connection = server.getConnection("replaceDestinations for "
        +
        "replaceLinkDestinations");

      // Records are guarded only when the licensed feature is present and the link is a preferred
      // version or rendition link. Any other link type skips the property load.
      if ( DSLicense.getLicense().isLicensed(34L) &&
        (linkType.equals("preferredVersion") || linkType.equals("preferredRendition"))) {
        DbResultItem ob = connection.loadProperties(source,
                                                    new DSSelectSet(new String[]{"isRecord"}),
                                                    server.getMembership(connection, loginPrincipalHandle));

        // If it is a record, throw an exception; otherwise continue.
        if (ob.getProperties().get("isRecord") != null) {

          // Only a stored isRecord of TRUE blocks the change. A missing or false value lets the
          // replacement go ahead.
          if ((Boolean)ob.getProperties().get("isRecord") == Boolean.TRUE) {
            throw new DSException(
              DSException.CANNOT_CHANGE_RECORD,
              "Cannot change the preferred version or preferred rendition links of a Record");
          }
        }
      }
      // Returns the objects whose ACLs were affected. They are used for the ACL events raised
      // after all database work.
      aclAffectedObjects = connection.replaceLinkDestinations(source, newDestinations,
                                                              linkType, true, false, server.getMembership(
          connection, loginPrincipalHandle)).handles;
    } catch (DSException e) {
      throw e;
    } finally {

      if (connection != null) server.releaseConnection(connection);
    }

    // Update the preferred version props in a separate transaction from the link replacement

    if (linkType.equals("preferredVersion") || linkType.equals("preferredRendition")) {
      // A second connection and its own transaction. By now the link replacement has finished, so
      // a failure here rolls back only the property update, not the new links.
      try {
        connection = server.getConnection("replaceDestinations for "
          +
          "updateCopiedDocumentProps");
        connection.beginTransaction();

        // Only the first new destination is copied into the source's properties.
        updateCopiedDocumentProps(connection, source, newDestinations[0], linkType);

        connection.commit();
      } catch (DSException e2) {
        connection.rollback();
        throw e2;
      } finally {

        if (connection != null) server.releaseConnection(connection);
      }

    }

    // Tracing ends after both database steps. The events below are not included in the traced
    // time.
    if (server.logger.isTraceEnabled()) {
      endTrace("BackendSessionImpl.replaceDestinations", begin);
    }

    // Finally raise the event after the transaction has finished.
    String[] linkTypes = new String[newDestinations.length];
    DSHandle[] sources = new DSHandle[newDestinations.length];

    for (int i = 0; i < sources.length; i++) {
      linkTypes[i] = linkType;
      sources[i] = source;
    }

    // Owner changes raise an object event, ACL events, a link event and an access-data update.
    // Other link types raise ACL events only, and only when some objects were affected.
    if (linkType.equals("owner")) {
      DSEventObjectInfo info = new DSEventObjectInfo(source, null, null,loginPrincipalHandle);
      emitObjectEvent(8,  new DSEventObjectInfo[] {info}, new String[]{});

    // and raise ACL event on aclAffectedObjects
      doACLEvents(aclAffectedObjects);

	  emitLinkEvent(2048, linkTypes, sources, newDestinations,
	                   2);

	    server.addAccessData(new DSHandle[] {source}, 3,"", loginPrincipalHandle);
    }
    else {
    // and raise ACL event on aclAffectedObjects
    	if (aclAffectedObjects.length > 0) doACLEvents(aclAffectedObjects);
    }
    // Reset last so cached memberships reflect the replaced membership links.
    if (linkType.equals("membership")) {
      server.resetMemberships();
    }
    
			if (server.logger.isTraceEnabled()) server.logger.trace("BackendSessionImpl.replaceDestinations after resetMemberships");

  }
  /**
   * getGroups
   * <p/>
   * Returns the groups the given principal belongs to.
   */
  public DbResultIterator getGroups(DSHandle principal, DSSelectSet select)
    throws DSException, DSAuthorizationException, java.rmi.RemoteException
  {
			long begin = 0;
			
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.getGroups "+principal);
    }

    // The principal's memberships come from the server, not from a connection. Entries whose class
    // is not a Group type are filtered out below.
    DSHandle[] members = server.getMembership(principal).getMembership();

// Keep only the memberships whose class is a Group

    ArrayList realMemberArrayList = new ArrayList();
    for (int i = 0; i < members.length; i++) {
      if (isTypeOf(members[i].getClassName(), "Group")) {
        realMemberArrayList.add(members[i]);
      }
    }
    DSHandle[] realMembers = new DSHandle[realMemberArrayList.size()];
    // The array passed in is already the right size, so toArray fills it and returns it.
    realMembers = (DSHandle[])realMemberArrayList.toArray(realMembers);

    DbConnection connection = null;
    try {
      connection = server.getConnection("getGroups");
      connection.setThreshold(server.getCommonConfig("123").
                                getPropsThreshold());
      // Properties are loaded with the logged-in user's membership, so groups hidden from that
      // user are filtered by the connection.
      return connection.loadProperties(realMembers, select,
                                       server.getMembership(connection, loginPrincipalHandle));
    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getGroups", begin);
      }
    }
  }
  /**
   * linkSourceInstances - get all of source instances for a link type
   * (that this user can see)
   */
  public DbResultIterator linkSourceInstances(String linkType, DSSelectSet selectList)
    throws DSException, java.rmi.RemoteException
  {
			long begin = 0;
    
    if (server.logger.isTraceEnabled()) {
      begin = beginTrace("BackendSessionImpl.linkSourceInstances "+linkType);
    }
    
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(
        24, "Operation failed because system is not in read or read-write mode");
    }

    DbConnection connection = null;
    try {
      connection = server.getConnection("linkSourceInstances");
      // Only sources visible to the caller's membership are returned.
      return connection.linkSourceInstances(linkType, selectList,
                                            server.getMembership(connection, loginPrincipalHandle));
    } finally {
      if (connection != null) server.releaseConnection(connection);

      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.linkSourceInstances", begin);
      }
    }
  }
    public DbResultIterator linkDestinationInstances(String linkType, 
                                                     DSSelectSet selectList)
        throws DSException, RemoteException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.linkDestinationInstances " + 
                            linkType);
        }
        // Reads are refused unless the system is in read or read-write mode, and the check happens
        // before a connection is taken.
        if (!server.readModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read or read-write mode");
        }

        DbConnection conn = null;

        try {
            conn = server.getConnection("linkDestinationInstances");
            // Membership is looked up for the logged-in principal, so the returned links are
            // limited to what that principal may see.
            DbMembership membership = server.getMembership(conn, 
                                                           loginPrincipalHandle);
            return conn.linkDestinationInstances(linkType, selectList, 
                                                 membership);
        } finally {
            // The connection is released in the finally block whether the call returns or throws.
            // It is returned to the server as soon as the iterator is produced.
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.linkDestinationInstances", st);
            }
        }
    }
    public DbResultIterator getOwnedObjects(DSHandle ownerHandle,
                                            DSSelectSet selectList)
        throws DSException, RemoteException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getOwnedObjects " + 
                            ownerHandle);
        }
        if (!server.readModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read or read-write mode");
        }

        DbConnection conn = null;

        try {
            conn = server.getConnection("getOwnedObjects");
            DbMembership membership = 
                server.getMembership(conn, loginPrincipalHandle);
            return conn.getOwnedObjects(ownerHandle, selectList, membership);
        } finally {
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getOwnedObjects", st);
            }
        }
    }
    public DSHandle lookupUser(String domain, String loginName)
        throws DSException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.lookupUser " + loginName);
        }
        if (!server.readModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read or read-write mode");
        }
        DbConnection conn = null;
        try {
            conn = server.getConnection("lookupUser");
            DSHandle result = conn.lookupUser(loginName, domain);
            if (result == null) {
                // If the exact login name finds nobody, the lookup is retried once with the name
                // in lower case, so a login typed with different case still resolves. The second
                // lookup uses the same connection and domain, and null is returned only when both
                // lookups miss.
                result = conn.lookupUser(loginName.toLowerCase(), 
                                         domain);
            }
            return result;
        } finally {
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.lookupUser", st);
            }
        }
    }
    public void synchronize(String domain, String loginName)
        throws DSException {
        // synchronize not currently implemented    
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.NEED_READWRITE_MODE,
                                          "Operation failed because " +
                                          "system is not in read-write mode");
        } 
    }
    // access to license information
    public String getLicenseKey() throws DSException, RemoteException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getLicenseKey");
        }
        // Reading the key needs no mode or privilege check.
        DSLicense dslLicense = DSLicense.getLicense();
        String licenseKey = dslLicense.getLicenseKey();
        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.getLicenseKey", st);
        }
        return licenseKey;
    }
    // setting the license key, site admins only
    public String setLicenseKey(String newLicKey)
        throws DSException, DSAdminPrivilegeException, RemoteException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.setLicenseKey");
        }

        // Only a site admin may change the license key. After the key is stored, the server is
        // told the license changed, and then a config change event is sent for "license".
        DbMembership membership = server.getMembership(loginPrincipalHandle);
        if (!membership.isSiteAdmin()) {
            throw new DSAdminPrivilegeException(6,
                                                "Not a siteAdmin");
        }
        DSLicense dslLicense = DSLicense.getLicense();
        // The key that was in force is handed back to the caller.
        String previousKey = dslLicense.getLicenseKey();
        dslLicense.setLicenseKey(newLicKey);
        // This must follow setLicenseKey, so that the server reads the new key rather than the old
        // one.
        server.licenseChanged();

        emitConfigChangedEvent("license");
        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.setLicenseKey", st);
        }
        return previousKey;
    }
    // check whether a feature is available; when feature 41 is licensed
    // the domain's common config decides for some features
    public boolean isEnabled(long code) throws DSException, RemoteException {
	
        // For features 65, 66 and 67, the base license check runs first. When feature 41 is also
        // licensed, the domain's common config has the final say, so the config can switch a
        // licensed feature off for this domain.
        if (code == 65L) {
            // full-text search
            if (!server.isLicensed(20L)) {
                return false;
            }
            if (server.isLicensed(41L)) {
                return server.getCommonConfig("123").getEnableFullTextSearch(getDomain());
            }
            return true;
	} else if (code == 66L) {
            // versioning
            if (server.isLicensed(41L)) {
                return server.getCommonConfig("123").getEnableVersioning(getDomain());
            }
            return true;
        } else if (code == 67L) {
            // web folders
            if (!server.isLicensed(57L)) {
                return false;
            }
            if (server.isLicensed(41L)) {
                return server.getCommonConfig("123").getEnableWebFolders(getDomain());
            }
            return true;
        } else {
            // Any other code is a plain license lookup.
            return server.isLicensed(code);
        }
    }
    // check for license limits; when feature 41 is licensed
    // the domain's common config decides for some limits
    public int getEnabledLimit(long code) throws DSException, RemoteException {

        // Limits 16 and 18 come from the domain's common config when feature 41 is licensed, and
        // from the server's limit table otherwise.
        if (code == 16L) {
            // user limit
            if (server.isLicensed(41L)) {
                return server.getCommonConfig("123").getUserLimit(getDomain());
            }
            return server.getLimit(code);
        } else if (code == 18L) {
            // concurrent guests
            if (server.isLicensed(41L)) {
                return server.getCommonConfig("123").getConcurrentGuests(getDomain());
            }
            return server.getLimit(code);
    	} else if (code == 68L) {
            // disk quota of the domain
            if (server.isLicensed(41L)) {
                return server.getCommonConfig("123").getDiskQuotaDomain(getDomain());
            }
            // Without feature 41 there is no per-domain disk quota, so the largest int is returned
            // to mean no limit.
            return Integer.MAX_VALUE;
        } else {
            return server.getLimit(code);
        }
    }
    // sortByAccess counts the op for each object, sorts the objects
     public DSHandle [] sortByAccess(DSHandle[] items, int op)
         throws DSException {
         long st = 0;
         if (server.logger.isTraceEnabled()) {
             st = beginTrace("BackendSessionImpl.sortByAccess ");
         }
         if (!server.readModeNeeded()) {
             throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                           "Operation failed because " +
                                           "system is not in read or read-write mode");
         }
         DbConnection conn = null;
         DbMembership membership;
         DSHandle [] result;
         try {
             conn = server.getConnection("sortByAccess");
             membership = 
                 server.getMembership(conn, loginPrincipalHandle);
             result = conn.sortByAccess(items, op, membership);
             return result;
         } catch (DSException ex) {
             server.logger.error("BackendSessionImpl.sortByAccess: caught DSException " + 
                                 ex.getClass().getName() + " with message: " + 
                                 ex.getMessage());
             throw ex;
         } finally {
             if (conn != null) {
                 server.releaseConnection(conn);
             }
             if (server.logger.isTraceEnabled()) {
                 endTrace("BackendSessionImpl.sortByAccess", st);
             }
         }
     }
    // access reports: access data within a period
    public DSAccessItemImpl [] getAccessDataWithin(DSHandle [] targetItems, 
                                               DSHandle [] users,
                                               int [] eventTypes, 
                                               java.util.Date startDate, 
                                               java.util.Date endDate, 
                                               int maxItems,
                                               boolean listByUser,
                                               String[] classNames)
        throws DSException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getAccessDataWithin ");
        }
        if (!server.readModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read or read-write mode");
        }
        DbConnection conn = null;
        DbMembership membership;
        DSAccessItemImpl [] result;
        try {
            conn = server.getConnection("getAccessDataWithin");
            membership = 
                server.getMembership(conn, loginPrincipalHandle);
            result = conn.getAccessDataWithin(targetItems, users, 
                                              eventTypes, 
                                              startDate, endDate, 
                                              maxItems, listByUser, classNames, 
                                              membership);
            return result;
        } catch (DSException ex) {
            server.logger.error("BackendSessionImpl.getAccessDataWithin: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getAccessDataWithin", st);
            }
        }
    }
    // access reports: access count within a period
    public int getAccessCountWithin(DSHandle [] targetItems, 
                                    DSHandle [] users,
                                    int [] eventTypes, 
                                    java.util.Date startDate, 
                                    java.util.Date endDate)
        throws DSException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getAccessCountWithin ");
        }
        if (!server.readModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read or read-write mode");
        }
        DbConnection conn = null;
        DbMembership membership;
        int result;
        try {
            conn = server.getConnection("getAccessCountWithin");
            membership = 
                server.getMembership(conn, loginPrincipalHandle);
            result = conn.getAccessCountWithin(targetItems, users, 
                                               eventTypes, 
                                               startDate, endDate, membership);
            return result;
        } catch (DSException ex) {
            server.logger.error("BackendSessionImpl.getAccessCountWithin: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getAccessCountWithin", st);
            }
        }
    }
    // removes access records before the given date
    public void trimAccessBefore(java.util.Date eventDate)
        throws DSException, DSAdminPrivilegeException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.trimAccessBefore " + eventDate); 
        }
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read-write or admin mode");
        }
        DbConnection conn = null;
        try {
            conn = server.getConnection("trimAccessBefore");
            DbMembership membership = 
                server.getMembership(conn, loginPrincipalHandle);
            // Either a content admin or a site admin may trim access records. The check runs on
            // the same connection that does the trim, and a refusal comes after the connection is
            // taken, so the rollback in the catch block still runs for it.
            if (!membership.isContentAdmin() && !membership.isSiteAdmin()) {
                throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, 
                                                    loginPrincipalHandle.toString() + 
                                                    "Must be content or site admin.");
            }
            // The trim runs inside a transaction, so a failure in either the trim or the commit
            // reaches the catch block and is rolled back before the connection is released in the
            // finally block.
            conn.beginTransaction();
            conn.trimAccessBefore(eventDate);
            conn.commit();
        } catch (DSException ex) {
            if (conn != null) {
                conn.rollback();
            }
            server.logger.error("BackendSessionImpl.trimAccessBefore: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.trimAccessBefore", st);
            }
        }
    }
    // enable/disable user licenses
    public void setUserLicenseEnable(long licenseKey, long limitKey, 
                                            DSHandle [] exemptUsers,
                                            boolean strict)
        throws DSException, DSInvalidLicenseException, 
        DSAdminPrivilegeException, RemoteException 
    {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.setUserLicenseEnable " + licenseKey);
        }
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(25, 
                                          "Operation failed because system is not in read-write mode");
        }

        // The admin check uses a membership looked up without an open connection. The same
        // membership is then passed to the database call below.
        DbMembership membership = server.getMembership(loginPrincipalHandle);
        if (!membership.isContentAdmin()) {
            throw new DSAdminPrivilegeException(6, 
                                                loginPrincipalHandle.toString() + 
                                                "Must be admin to set enable value.");
        }
        boolean isLicensed = false;
        int limit = 0;
        try {
            // A failure while reading the license flag or the limit is swallowed here. isLicensed
            // then stays false and the call is refused below, while a failure that happens only on
            // the limit leaves the limit at zero.
            isLicensed = DSLicense.getLicense().isLicensed(licenseKey);
            limit = server.getLimit(limitKey);
        } catch (Exception e) {
            // trapping 'limit not known' exception
        }
        // The feature must be licensed before any connection is taken. Otherwise the database
        // would be asked to enable a feature the server is not licensed for.
        if (!isLicensed) {
            // should not feed the db an unlicensed feature
            throw new DatabaseException(34,
                                        "Not licensed for feature.");
        }
        DbConnection conn = null;
        try {
            conn = server.getConnection("setUserLicenseEnable");
            conn.setUserLicenseEnable(licenseKey, limit, exemptUsers, strict, 
                                      membership);
        } finally {
            if (conn != null) {
                server.releaseConnection(conn);
            }
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.setUserLicenseEnable", st);
            }
        }
    }
    private DSRMEServer getRMEServer() throws DSException {
        
    	// Once the remote server has been found, it is returned without taking the lock. Only the
    	// first lookup goes through the synchronized block.
    	if ( rmeServer != null )
    		return rmeServer;
    	
    	// The lock is held on a shared static object because the cached server is static and
    	// shared by every session.
    	synchronized ( rmeServerSynchronizer ) {
    	    // look up the RME server address and cache the remote server
    	    try {
    	    	Properties props = new Properties();
    	    	ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator ( props );
                String rmeAddress = serviceLocator.getAddress ("RecordsMgmt", 0);
		        // The address comes from the service locator entry "RecordsMgmt" at index 0, and
		        // the remote object is resolved through RMI. Any failure, including a bad address
		        // or a failed lookup, is wrapped in a DSException.
		        rmeServer = (DSRMEServer) Naming.lookup(rmeAddress);
	    	} catch ( Exception e ) {
	    	    throw new DSException ( e );
	    	}
	    	return rmeServer;
    	}
    }
    /**
     * Get a Records Management Extension (RME) session.
     * This allows you to invoke RME methods.
     */

    private DSRMESession getRMESession( ) 
    		throws DSException 
    {

    	// The RME session is cached per backend session. After the first success, later calls
    	// reuse it and no second remote call is made.
    	if ( rmeSession != null )
    		return rmeSession;
    	
    	try {
    		// The remote session is opened for the logged-in principal with the US locale. A
    		// failure leaves the cache field null, so the next call tries again.
    		rmeSession = getRMEServer().
    			getDSRMESession( loginPrincipalHandle, Locale.US, "RME_SESSION_SECRET");
    		return rmeSession;
    	} catch ( Exception e ) {
    	    throw new DSException ( e );
    	}
    }
    /**
     * Get the RM taxonomy.
     * 
     * @param rmComponentID		A {@link DSRMComponentID} that identifies the component in the RM taxonomy tree from 
     * 							which to traverse, or null for the entire taxonomy.
     * @param depth				The number of levels in the taxonomy tree to traverse, or a number greater than
	 *							1000 for infinite depth.
     * @param classifyOnly		True to return only those components that can have records classified into them;
     * 							false to apply no restriction on the returned components.
     * @param includeDeclarePermission		True to augment each component in the iterator with a permission that
     * 							indicates whether the current user can declare it; false to not augment nodes 
     * 							with permissions.
     * @param declareOnly		True to return only those components that can have records declared into them;
     * 							false to apply no restriction on the returned components.
     * @param recordTypes		An array of {@link DSRMRecordType} records types to filter the components returned.
     * 							A null array imposes no restriction on the components returned.
     * @return	a taxonomy iterator
     * @throws DSException              any kind of exception
     */
    public DSRMETaxonomyIterator getTaxonomy ( DSRMComponentID rmComponentID,
											   int depth, 
											   boolean classifyOnly,
											   boolean includeDeclarePermission,
											   boolean declareOnly,
											   DSRMRecordType [ ] recordTypes) 
			throws DSException 
    {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getTaxonomy");
        }
        // Records management calls need read-write mode and a license for feature 34. Both checks
        // run before any remote session is opened.
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(24,
                                          "Operation failed because " +
                                          "system is not in read-write or admin mode");
        }
        if (!DSLicense.getLicense().isLicensed(34L)) {
            throw new DSInvalidLicenseException(34,
                                                "This DocuShare server instance is " +
                                                "not licensed for Records Management.");
        }
        DSRMETaxonomyIterator DSRMETaxonomyIterator = null;

        try {
        	DSRMERecordType [] newRecordType = null;
        	
            // Record types are translated only when a component is also given, because each
            // translation needs the component id. With a null component or null types, null is
            // passed on, which places no restriction on record types.
            if ( recordTypes != null && rmComponentID != null ) {
                newRecordType = new DSRMERecordType [ recordTypes.length ];
                for ( int i = 0; i < recordTypes.length; i++ ) {
        	    	newRecordType[ i ] = getRMERecordType ( rmComponentID.toString(), recordTypes[ i ] );
                }
        	}

            DSRMETaxonomyIterator = getRMESession().
				getRMTaxonomy ( ((rmComponentID == null) ? null : rmComponentID.toString()), 
								(depth > 1000) ? "infinity" : Integer.toString ( depth ), 
								classifyOnly, 
								includeDeclarePermission,
								declareOnly, 
								newRecordType );
            return DSRMETaxonomyIterator;
        } catch (RemoteException e) {
            server.logger.error("BackendSessionImpl.getTaxonomy: caught Exception " + 
                                e.getClass().getName() + " with message: " + 
                                e.getMessage());
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        } catch (DSException ex) {
            server.logger.error("BackendSessionImpl.getTaxonomy: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getTaxonomy", st);
            }
        }
    }
    /**
     * Returns the name of the RM component.
     *
     *
     * @param componentID      the component id
     * @returns String		   the name of the component
     * @throws DSException     any kind of exception
     */
    public String getComponentLabel ( DSRMComponentID componentID ) 
    		throws DSException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getComponentLabel");
        }
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read-write or admin mode");
        }
        if (!DSLicense.getLicense().isLicensed(34L)) {
            throw new DSInvalidLicenseException(34,
                                                "This DocuShare server instance is " +
                                                "not licensed for Records Management.");
        }
        
        try {
            // A null component id fails here, before any remote call is made.
            return getRMESession().getRMComponentLabel( componentID.toString() );
        } catch (RemoteException e) {
            server.logger.error("BackendSessionImpl.getTaxonomy: caught Exception " + 
                                e.getClass().getName() + " with message: " + 
                                e.getMessage());
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        } catch (DSException ex) {
            server.logger.error("BackendSessionImpl.getComponentLabel: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getComponentLabel", st);
            }
        }
    }
    /**
     * Returns an array of legal <code>DSRMRecordType</code>'s for the given <code>DSRMComponentID</code>,
     * or null if the RME session returns none.
     *
     * @param componentID      the component id
     * @returns DSRMRecordType []	   array of legal record types for this component
     * @throws DSException     any kind of exception
     */
    public DSRMRecordType [ ] getLegalRecordTypes ( DSRMComponentID componentID ) 
    		throws DSException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getLegalRecordTypes");
        }
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read-write or admin mode");
        }
        if (!DSLicense.getLicense().isLicensed(34L)) {
            throw new DSInvalidLicenseException(34,
                                                "This DocuShare server instance is " +
                                                "not licensed for Records Management.");
        }
        
        try {
            DSRMERecordType [ ] rmeTypes = getRMESession().
            	getRMLegalRecordTypes( componentID.toString() );
            
            // A null answer from the RME session is passed on as null rather than as an empty
            // array.
            if ( rmeTypes == null )
            	return null;
            
            DSRMRecordType [ ] returnThese = new DSRMRecordType [ rmeTypes.length ];
            for ( int i = 0; i < rmeTypes.length; i++ ) {
            	// Each RME record type is reduced to its id, so only the id reaches the caller.
            	returnThese[ i ] = new DSRMRecordType ( rmeTypes[ i ].getID() );
            }
            
        	return returnThese;
            
        } catch (RemoteException e) {
            server.logger.error("BackendSessionImpl.getTaxonomy: caught Exception " + 
                                e.getClass().getName() + " with message: " + 
                                e.getMessage());
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        } catch (DSException ex) {
            server.logger.error("BackendSessionImpl.getLegalRecordTypes: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getLegalRecordTypes", st);
            }
        }
    }
    /**
     * Gets the property descriptions for declare options.
     *
     * @param rmComponentID		The component into which records may be declared.
     * @param recordType		The record type to declare.
     * @param useUserProfile	Passed on to the RME session.
     * @param applyUserDefaults	Passed on to the RME session.
     * 
     * @returns DSPropDesc []	   array of property descriptions
     * @throws DSException     any kind of exception
     */
    public DSPropDesc[] getPropDescsDeclare ( DSRMComponentID rmComponentID,
											  DSRMRecordType recordType,
											  boolean useUserProfile,
											  boolean applyUserDefaults )
			throws DSException 
    {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getPropDescsDeclare");
        }
        if (!server.readWriteModeNeeded()) {
            throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE,
                                          "Operation failed because " +
                                          "system is not in read-write or admin mode");
        }
        if (!DSLicense.getLicense().isLicensed(34L)) {
            throw new DSInvalidLicenseException(34,
                                                "This DocuShare server instance is " +
                                                "not licensed for Records Management.");
        }
        
        try {
			// The record type is translated for the target component before the RME session is
			// asked for property descriptions. A null component fails here.
			DSRMERecordType rmeRecordType = getRMERecordType ( rmComponentID.toString(), recordType );
            return getRMESession().getRMPropDescsDeclare( rmeRecordType, useUserProfile,
											applyUserDefaults);
        } catch (RemoteException e) {
            server.logger.error("BackendSessionImpl.getTaxonomy: caught Exception " + 
                                e.getClass().getName() + " with message: " + 
                                e.getMessage());
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        } catch (DSException ex) {
            server.logger.error("BackendSessionImpl.getPropDescsDeclare: caught DSException " + 
                                ex.getClass().getName() + " with message: " + 
                                ex.getMessage());
            throw ex;
        } finally {
            if (server.logger.isTraceEnabled()) {
                endTrace("BackendSessionImpl.getPropDescsDeclare", st);
            }
        }
    }
    /**
     * Declares an existing DocuShare object as a record in the given RM component,
     * without a predecessor object.
     *
     * @param         dsObjectHandle DSHandle to the DocuShare object to be declared.
     *
     * @param         rmComponentID DSRMComponentID object representing the destination of the declared
     * 		object.
     *
     * @param         recordType {@link DSRMRecordType} to be declared.
     *
     * @param         rmDeclarePropertyValues Map of the property values to be set on the object.
     *
     * @throws DSException              any kind of exception
     */
    public void declareRecord( DSHandle dsObjectHandle, DSRMComponentID rmComponentID, 
    							DSRMRecordType recordType, Map rmDeclarePropertyValues ) 
    										throws DSException 
    {
    	// This overload passes null as the final argument, so the record is declared without a
    	// predecessor object.
    	declareRecord( dsObjectHandle, rmComponentID, recordType, rmDeclarePropertyValues, null );
    }
	/**
	 * Entries in the ACL map are keyed by principal handle. A null principal array adds nothing.
	 */
	private void addPermissionToMap(Map aclEntries, DSHandle[] principals, int permission)
	{
		if (principals == null) {
			return;
		}
		for (int i = 0; i < principals.length; i++) {
			DSAclEntry thisEntry = (DSAclEntry) aclEntries.get(principals[i]);
			if (thisEntry == null) {
				// A principal seen for the first time gets a new entry with exactly this
				// permission.
				DSAclEntry newEntry = new DSAclEntry(principals[i], permission);
				aclEntries.put(principals[i], newEntry);
			}
			else {
				// A principal that already has an entry keeps its existing bits, and the new
				// permission is ORed in. Adding the same permission twice leaves the entry
				// unchanged.
				thisEntry.permissions |= permission;
			}
		}
	}
  public void declareRecord(DSHandle dsObjectHandle, DSRMComponentID
        rmComponentID,
                            DSRMRecordType recordType,
                            Map rmDeclarePropertyValues,
                            DSHandle predecessorHandle) throws DSException {
    declareRecordInfo(dsObjectHandle, rmComponentID, recordType, rmDeclarePropertyValues,
                      predecessorHandle);
  }
  /**
   * Declares the record and returns what the RME reported about it.
   */
  private DeclarationInfo declareRecordInfo(DSHandle dsObjectHandle, DSRMComponentID
        rmComponentID,
                            DSRMRecordType recordType,
                            Map rmDeclarePropertyValues,
                            DSHandle predecessorHandle) throws DSException {
    // The RME record type is resolved first, so the mode and license checks inside
    // getRMERecordType also run before this method's own checks. It may return null when the type
    // is unknown to the component.
    DSRMERecordType rmeRecordType = getRMERecordType(recordType);
    // Zero means no trace start was taken; endTrace is only called under the same isTraceEnabled
    // check.
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace("BackendSessionImpl.declareRecord " +
                             dsObjectHandle);
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    DbConnection connection = null;
    DeclarationInfo declareInfo = null;
    try {
      connection = server.getConnection("declareRecord");
      // First make sure the current user has sufficient access to the object.
      if (!connection.checkPermissions(dsObjectHandle,
                                       server.getMembership(connection,
          loginPrincipalHandle),
                                       1)){
        throw new DSAuthorizationException(DSException.ACCESS_DENIED,
                               "Insufficient access to declare " +
                               dsObjectHandle);
      }
      //Now call the RME to actually declare the record handle.
      // The component of the file plan is the parent the record is filed under.
      declareInfo = getRMESession().declareRecord(dsObjectHandle,
          new DSHandle(rmComponentID.toString()), null,
                                                  rmeRecordType, null, null,
                                                  rmDeclarePropertyValues);
      //Compute the new ACL and add it to the DS repository.
      HashMap aclEntries = new HashMap();
      // Each role's handles are merged into one map keyed by principal, so a principal named in
      // several roles ends up with a single ACL entry. Search is 8, read 4, write 2 and manage 1.
      addPermissionToMap(aclEntries, declareInfo.getSearcherHandles(),
                         8);
      addPermissionToMap(aclEntries, declareInfo.getReaderHandles(),
                         4);
      addPermissionToMap(aclEntries, declareInfo.getWriterHandles(),
                         2);
      addPermissionToMap(aclEntries, declareInfo.getManagerHandles(),
                         1);
      // Sized from the map after all four roles are merged, so the array holds exactly one entry
      // per distinct principal.
      DSAclEntry[] aclArray = (DSAclEntry[])aclEntries.values().toArray(
          new DSAclEntry[aclEntries.size()]);
      // The new ACL is written before the record properties are saved, so the object's access
      // reflects the RME roles by the time it is marked as a record.
      connection.replaceAclEntries(dsObjectHandle, aclArray,
                                   true,
                                   true,
                                   server.getMembership(connection,
          loginPrincipalHandle), false, false, null, false);
      // Now we can finally save the new rm_instance_handle value.
      DbResultItem obj = connection.
          loadProperties(dsObjectHandle,
                         new DSSelectSet("rm_instance_handle"),
                         server.getMembership(connection,
          loginPrincipalHandle));
      // A null result means no object was loaded for the handle, and nothing below can run without
      // its properties.
      if (obj == null)
        throw new DSException(DSException.NOT_FOUND, "No such handle");
      // The instance handle joins component ID, record type and the record ID from the RME with
      // dots; for example, component "c1", type "t2" and record ID "42" give "c1.t2.42".
      String newRMInstanceHandle = rmComponentID.toString() + "." +
                                   recordType.toString() + "." +
                                   declareInfo.getRecordID();
      Map propValues = obj.getProperties();
      String[] rmInstanceHandles = (String[])propValues.get(
          "rm_instance_handle");
      // A null value means the object holds no instance handle yet, so a one-element array is
      // stored rather than appended to.
      if (rmInstanceHandles == null) {
        propValues.put("rm_instance_handle",
                       new String[] {newRMInstanceHandle});
      }
      else {
        // Grow the multi-valued property by one slot, keeping existing instance handles in order
        // and appending the new one last; for example, two stored values become three, with the
        // new handle at index 2.
        String[] finalRmInstanceHandles = new
            String[rmInstanceHandles.length + 1];
        for (int i = 0; i < rmInstanceHandles.length; i++) {
          finalRmInstanceHandles[i] = rmInstanceHandles[i];
        }
        finalRmInstanceHandles[rmInstanceHandles.length] = newRMInstanceHandle;
        propValues.put("rm_instance_handle",
                       finalRmInstanceHandles);
      }
      propValues.put( "isRecord", new Boolean(true));
      // Link the predecessor to this object through "recordSuccessor" only when a predecessor was
      // given; a null predecessor declares a standalone record.
      if(predecessorHandle != null )
        connection.addLinkDestinations(predecessorHandle, new DSHandle[]{
                                        dsObjectHandle },
                                       "recordSuccessor",
                                       server.
                                       getMembership(connection,
                                                     loginPrincipalHandle));

      // Only the property save runs inside this explicit transaction; the ACL replacement and
      // predecessor link above are issued before it begins.
      connection.beginTransaction();
      connection.saveProperties(dsObjectHandle, propValues,
                                server.getMembership(connection,
                                                     loginPrincipalHandle),
                                true, false);
      connection.commit();
    }
    catch (RemoteException r) {
      server.logger.error("BackendSessionImpl.getTaxonomy: caught Exception " +
                          r.getClass().getName() + " with message: " +
                          r.getMessage());
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
    }
    catch (DSException e) {
      // The connection can still be null if getConnection itself threw, so rollback is only
      // attempted when one was obtained.
      if (connection != null) {
        connection.rollback();
      }
      server.logger.error("BackendSessionImpl.declareRecord: caught " +
                          "DSException " +
                          e.getClass().getName() + " with message: " +
                          e.getMessage());
      throw e;
    }
    finally {
      // The connection goes back to the server on every path, success or failure, and so does the
      // trace end.
      if (connection != null) {
        server.releaseConnection(connection);
      }
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.declareRecord", beginTime);
      }
    }
    return declareInfo;
  }
  public void registerRMPrincipal(DSHandle principalHandle, Map properties)
      throws DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace(
          "BackendSessionImpl.registerRMPrincipal ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      getRMESession().registerRMPrincipal(principalHandle,properties);
    }
    catch (RemoteException r) {
      server.logger.error(
          "BackendSessionImpl.registerRMPrincipal: caught Exception " +
          r.getClass().getName() + " with message: " +
          r.getMessage());
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
    }
    catch (DSException e) {
      server.logger.error(
          "BackendSessionImpl.registerRMPrincipal: caught " +
          "DSException " +
          e.getClass().getName() + " with message: " +
          e.getMessage());
      throw e;
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.registerRMPrincipal", beginTime);
      }
    }
  }
  public void unregisterRMPrincipal(DSHandle principalHandle)
      throws DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace(
          "BackendSessionImpl.registerRMPrincipal ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      throw new DSException("Not implemented");
    }
    catch (DSException e) {
      server.logger.error(
          "BackendSessionImpl.registerRMPrincipal: caught " +
          "DSException " +
          e.getClass().getName() + " with message: " +
          e.getMessage());
      throw e;
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.registerRMPrincipal", beginTime);
      }
    }
  }
  public DSRMERecordType getRMERecordType(String rmComponentID,
                                          DSRMRecordType recordType) throws
      DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace(
          "BackendSessionImpl.getRMERecordType ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      DSRMERecordType[] rmeRecordTypes = getRMESession().
          getRMLegalRecordTypes(rmComponentID);
      // A null array from the RME is treated like an empty one, and the method returns null when
      // no type's ID matches the record type's string form.
      if( rmeRecordTypes != null)
        for(int i =0 ; i < rmeRecordTypes.length;i++){
          if(rmeRecordTypes[i].getID().equals(recordType.toString()))
            return rmeRecordTypes[i];
        }
      return null;
    }
    catch (RemoteException r) {
      server.logger.error(
          "BackendSessionImpl.getRMERecordType: caught Exception " +
          r.getClass().getName() + " with message: " +
          r.getMessage());
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
    }
    catch (DSException e) {
      server.logger.error(
          "BackendSessionImpl.getRMERecordType: caught " +
          "DSException " +
          e.getClass().getName() + " with message: " +
          e.getMessage());
      throw e;
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getRMERecordType", beginTime);
      }
    }
  }
  private boolean isTypeOf(String className, String originalName) throws
      DSException {
    // A class name missing from the server's class table counts as not matching, rather than as an
    // error.
    DbClass dbclass = BackendServerImpl.classes.get(className);
    if (dbclass == null) {
      return false;
    }
    // Matching uses the class's original name, so a class derived from User or Group passes the
    // same check as the base class.
    return dbclass.originalName.equals(originalName);
  }
  private boolean assureACLPermission(DSAclEntry[] acl, DbMembership caller,
                                      int permissions) {
    // Access is granted when any entry names either the caller or one of the caller's groups and
    // shares at least one bit with the required permissions; any single bit is enough, not all of
    // them.
    for (int i = 0; i < acl.length; i++) {
      if (caller.getPrincipalHandle().equals(acl[i].principal) &&
          (acl[i].permissions & permissions) != 0) {
        return true;
      }
      DSHandle[] members = caller.getMembership();
      for (int j = 0; j < members.length; j++) {
        if (members[j].equals(acl[i].principal) &&
            (acl[i].permissions & permissions) != 0) {
          return true;
        }
      }
    }
    return false;
  }
  private DSHandle[] makeHandleArray(DSAclEntry[] entries,
                                     DSHandle owner) throws DSException {
    // Capacity is the entry count plus one slot for the owner; either part counts as zero when it
    // is null.
    ArrayList handles = new ArrayList((entries != null ? entries.length : 0) +
                                      (owner != null ? 1 : 0));
    if (entries != null) {
      DSHandle h;
      for (int i = 0; i < entries.length; i++) {
        h = entries[i].principal;
        // Every principal, and the owner, must be a User or Group class; the first one that is
        // neither aborts with code 9.
        String classname = h.getClassName();
        if (!isTypeOf(classname, "User") &&
            !isTypeOf(classname, "Group")) {
          throw new DSException(DSException.ILLEGAL_VALUE,
                                "Not a User or Group");
        }
        // Duplicate principals and an owner already in the entries are collapsed, so each handle
        // is validated once.
        if (!handles.contains(h)) {
          handles.add(h);
        }
      }
    }
    if (owner != null) {
      if (!isTypeOf(owner.getClassName(), "User") &&
          !isTypeOf(owner.getClassName(), "Group")) {
        throw new DSException(DSException.ILLEGAL_VALUE,
                              "Not a User or Group");
      }
      if (!handles.contains(owner)) {
        handles.add(owner);
      }
    }
    return (DSHandle[])handles.toArray(new DSHandle[handles.size()]);
  }
  /** ACL checks for createObject - the caller needs the link type's source
   *  permissions on the parent.
   * @param linkType A string that identifies the link between the parent
   * object and the newly created object for which the inherited permissions
   * are checked and/or inherited.
   * @param entries An array of DSAclEntry objects to accompany a DSCreateObj.
   * @param source The DSHandle of the source (parent) object that is the
   * contextual object for the creation of the current object. In other words,
   * the object on which a createObject() is done.
   * @param owner A DSHandle of the user who is to be the owner of the
   * newly created object.
   * @param inheritOK Whether the parent's ACL may be inherited when no
   * entries are given.
   * @param connection A DbConnection object for connecting to the db.
   * @param caller The DbMembership object representing the current user.
   * @throws DSException
   * @throws DSAuthorizationException NO_ACCESS
   * @return DSAclEntry[] - the given entries, the entries inherited from the
   * parent, or a full-access entry for the caller.
   */
  DSAclEntry[] assureCreateObjectACL(String linkType, DSAclEntry[] entries,
                                     DSHandle source, DSHandle owner,
                                     boolean inheritOK,
                                     DbConnection connection, DbMembership caller) throws
      DSException, DSAuthorizationException {
    // An owner equal to the caller needs no separate validation, so it is dropped from the set of
    // handles to check.
    DSHandle alternateOwner = owner;
    if (owner != null && owner.equals(caller.getPrincipalHandle())) {
      alternateOwner = null;
    }
    // Parent permissions are checked only when a parent and link type are given and inheritance is
    // allowed; otherwise the entries are used or defaulted without any check on the parent.
    if (source != null && linkType != null && inheritOK) {
      DbLinkDesc parentLinkDesc = server.getLinkDesc(linkType);
      int permissions = parentLinkDesc.getSourcePermissions();
      if (entries != null) {
        // they specified their own ACLs; check the required access on the
        // parent
        if (connection.hasAccess(source, caller, permissions, 0, -1) !=
            1) {
          server.logger.error("Permission failure on source = " + source +
                              " and the permission is " + permissions +
                              " and the user principal is " +
                              caller.getPrincipalHandle());
          throw new DSAuthorizationException(DSException.ACCESS_DENIED,
              "createObject, checking parent");
        }
        connection.validateHandles(makeHandleArray(entries, alternateOwner),
                                   0);
      }
      else {
        // they didn't specify their own ACLs; they must have the specified
        // permission on the parent to get the child to inherit those
        // permissions
        entries = connection.getAclEntries(source, getAdminMembership(connection));
        if (!assureACLPermission(entries, caller, permissions)) {
          throw new DSAuthorizationException(DSException.ACCESS_DENIED,
              "createObject, checking parent");
        }
        if (alternateOwner != null) {
          connection.validateHandles(new DSHandle[] {alternateOwner},
                                     0);
        }
      }
    }
    else {
      if (entries == null) {
        // they didn't specify any ACLs; give them full access to the child
        entries = new DSAclEntry[] {
            new DSAclEntry(caller.getPrincipalHandle(), 0x0F)};
        if (alternateOwner != null) {
          connection.validateHandles(new DSHandle[] {alternateOwner},
                                     0);
        }
      }
      else {
        connection.validateHandles(makeHandleArray(entries, alternateOwner),
                                   0);
      }
    }
    return entries;
  }
  /**
   * Membership of the built-in admin user, used for reads that must not depend on the caller's
   * rights.
   */
  private DbMembership getAdminMembership(DbConnection connection) throws
      DSException {
    return server.getMembership(connection, DSUser.admin_handle);
  }
  /**
   * Returns the start time in milliseconds, which is passed to endTrace to log the elapsed time.
   */
  private long beginTrace(String idString) {
    server.logger.trace(idString + " (begin): Free memory: " +
                        myRuntime.freeMemory() + " of " +
                        myRuntime.totalMemory() +
                        ", For {{" + Thread.currentThread().getName() + "}}");
    return System.currentTimeMillis();
  }
  private void endTrace(String idString, long startTime) {
    server.logger.trace(idString + " (end): Free memory: " +
                        myRuntime.freeMemory() + " of " +
                        myRuntime.totalMemory() +
                        ", Elapsed: " +
                        (System.currentTimeMillis() - startTime) +
                        ", For {{" + Thread.currentThread().getName() + "}}");
  }
  /**
   * A utility method to emit an ACL Event for an array of objects.
   *
   * @param affectedObjects DSHandle[]
   * @throws DSException
   */
  private void doACLEvents(DSHandle[] affectedObjects) throws DSException {
    if (affectedObjects != null && affectedObjects.length > 0) {
      DSEventObjectInfo[] aclInfo = new DSEventObjectInfo[affectedObjects.
          length];
      for (int i = 0; i < affectedObjects.length; i++)
        aclInfo[i] = new DSEventObjectInfo(affectedObjects[i],
                                           null, null, loginPrincipalHandle);
      // Always true here because of the outer check; event type 16 is emitted and access data is
      // recorded for the same objects.
      if (affectedObjects.length > 0) {
        emitObjectEvent(16, aclInfo, new
                        String[0]);
        server.addAccessData(affectedObjects, 4, "", loginPrincipalHandle);
      }
    }
  }
  private void emitObjectEvent(int type, DSEventObjectInfo[] info,
                               String[] propertyNames) throws
      DSException {
    // Each event carries the server ID, the login principal and the session locale, so listeners
    // can tell which session caused it.
    DSEventObj event = new DSObjectEvent(server.getID(), type, info,
                                         loginPrincipalHandle, locale,
                                         propertyNames);
    emitEvent(event, triggerFor(type));
  }
  private void emitDeleteEvent(int type, DSDeletedObjectEventInfo[] info)
      throws DSException {
    DSEventObj event = new DSDeleteEvent(server.getID(), type,
                                         loginPrincipalHandle,
                                         info, locale);
    emitEvent(event, triggerFor(type));
  }
  private void emitLinkEvent(int type, String linkTypes[], DSHandle source[],
                             DSHandle destination[], int changeType) throws
      DSException {
    DSEventObj event = new DSLinkEvent(server.getID(), type, linkTypes,
                                       source,
                                       destination, loginPrincipalHandle,
                                       locale, changeType);
    emitEvent(event, (changeType == 0 || changeType == 3) ? DSEventTriggerCommand.ADD_LINK
                     : (changeType == 1 || changeType == 4) ? DSEventTriggerCommand.REMOVE_LINK
                     : DSEventTriggerCommand.REPLACE_LINK);
  }
  private void emitDocumentEvent(int type, DSHandle document)
      throws DSException {
    DSEventObj event = new DSDocumentEvent(server.getID(), type, document,
                                           loginPrincipalHandle, locale);
    emitEvent(event, triggerFor(type));
  }
  private void emitClassesChangedEvent(DSSchemaChangeList changes,
                                       String oldIndexNames[],
                                       boolean isChangeToFullText,
                                       Map oldClassLabels,
                                       DSModifySchemaDetails schemaDetails[]) throws
      DSException {
    // Throw a modify class event
    DSEventObj event = new DSClassEvent(server.getID(), 4096,
                                        changes, oldIndexNames,
                                        isChangeToFullText,
                                        oldClassLabels,
                                        loginPrincipalHandle,
                                        schemaDetails);
    emitEvent(event, DSEventTriggerCommand.SCHEMA_CHANGED);
  }
  private void emitClassLabelChangedEvent() throws DSException {
    DSEventObj event = new
        DSClassEvent(server.getID(), 8192,
                     loginPrincipalHandle);
    emitEvent(event, DSEventTriggerCommand.LABELS_CHANGED);
  }
  private void emitConfigChangedEvent(String schemaName) throws
      DSException {
    DSEventObj event = new
        DSConfigEvent(server.getID(), 32768,
                      loginPrincipalHandle, schemaName);
    emitEvent(event, DSEventTriggerCommand.CONFIG_CHANGED);
  }
  private void emitClassChangedEvent(DSHandle parentHandle, String className,
                                     DSHandle classHandle) throws
      DSException {
    DSClassChangeEvent event = new
        DSClassChangeEvent(server.getID(), 524288,
                           loginPrincipalHandle, parentHandle, className,
                           classHandle);
    emitEvent(event, DSEventTriggerCommand.OBJECT_CLASS_CHANGED);
  }
  private void emitClassificationChangedEvent(DSHandle documentHandle) throws
      DSException {

    // Only the document handle is set on the event info; the other fields, including the
    // principal, stay null, and the session principal is passed on the event itself.
    DSEventObj event = new
        DSObjectEvent(server.getID(), 1048576,
                      new DSEventObjectInfo(documentHandle,
                                            null,
                                            null,
                                            null),
                      loginPrincipalHandle,
                      locale, null);
    emitEvent(event, DSEventTriggerCommand.CLASSIFICATION_CHANGED);
  }

  public DSRMERecordType getRMERecordType(DSRMRecordType recordType) throws
      DSException {
    long beginTime = 0;
    if (server.logger.isTraceEnabled()) {
      beginTime = beginTrace("BackendSessionImpl.getRMERecordType ");
    }
    if (!server.readWriteModeNeeded()) {
      throw new DSBadStateException(24,
           "Operation failed because system is not in read-write or admin mode");
    }
    if (!DSLicense.getLicense().isLicensed(34L)) {
      throw new DSInvalidLicenseException(34,
                  "This DocuShare server instance is not licensed for " +
                  "Records Management.");
    }
    try {
      return getRMESession().getRMRecordType(recordType.toString());
    }
    catch (RemoteException r) {
      server.logger.error(
          "BackendSessionImpl.getRMERecordType: caught Exception " +
          r.getClass().getName() + " with message: " +
          r.getMessage());
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
    }
    finally {
      if (server.logger.isTraceEnabled()) {
        endTrace("BackendSessionImpl.getRMERecordType", beginTime);
      }
    }
  }

  // returns true if the space has no members
  public boolean isSpaceEmpty(DSHandle space) throws DSException {
    if (!server.readModeNeeded()) {
      throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode");
    }
    if (space == null) {
      throw new IllegalArgumentException();
    }
    DbConnection connection = null;
    try {
      connection = server.getConnection("isSpaceEmpty");
      return connection.getLinkDestinationCount(space,
          new String[] {"membershipGroup", "membership"}, null,
          server.getMembership(connection, loginPrincipalHandle)) == 0;
    } finally {
      if (connection != null) {
        server.releaseConnection(connection);
      }
    }
  }

  public DSEventObj[] receiveForwardedEvents(String queueName, int maxEvents)
      throws DSException {
    DbConnection connection = null;
    try {
      connection = server.getConnection("receiveForwardedEvents");
      return connection.receiveForwardedEvents(queueName, maxEvents);
    } finally {
      if (connection != null) {
        server.releaseConnection(connection);
      }
    }
  }

  public List<DSSubscribedBatch> receiveSubscribedBatches(String queueName,
      int maxBatches, boolean urgent) throws DSException {
    DbConnection connection = null;
    try {
      connection = server.getConnection("receiveSubscribedBatches");
      return connection.receiveSubscribedBatches(queueName, maxBatches, urgent);
    } finally {
      if (connection != null) {
        server.releaseConnection(connection);
      }
    }
  }

  public void commitForwardedEvents(String queueName, String[] eventIds,
      int[] sequenceNumbers) throws DSException {
    DbConnection connection = null;
    try {
      connection = server.getConnection("commitForwardedEvents");
      connection.commitForwardedEvents(queueName, eventIds, sequenceNumbers);
    } finally {
      if (connection != null) {
        server.releaseConnection(connection);
      }
    }
  }

  public void commitForwardedBatches(String queueName, String[] batchIds,
      boolean urgent) throws DSException {
    DbConnection connection = null;
    try {
      connection = server.getConnection("commitForwardedBatches");
      connection.commitForwardedBatches(queueName, batchIds, urgent);
    } finally {
      if (connection != null) {
        server.releaseConnection(connection);
      }
    }
  }

  public int getForwardedEventCount(String queueName, boolean urgent)
      throws DSException {
    DbConnection connection = null;
    try {
      connection = server.getConnection("getForwardedEventCount");
      return connection.getForwardedEventCount(queueName, urgent);
    } finally {
      if (connection != null) {
        server.releaseConnection(connection);
      }
    }
  }

	////////////////////////////////////////////////////////////////////////
	// Session state of the newer server
	////////////////////////////////////////////////////////////////////////

	/**
	 * Name of the application that opened the session.
	 */
	private String applicationName = "";

	/**
	 * User level of the login principal.
	 */
	private String userLevel;

	/**
	 * Whether the server opened this session for its own use.
	 */
	private boolean forInternalUse = false;

	/**
	 * How long a connection request of this session waits while the server starts; -1 for the
	 * configured wait.
	 */
	private long startupTimeoutMS = -1;

	/**
	 * Client data that content rules put on the events this session causes.
	 */
	private Serializable contentRuleClientData = null;

	/**
	 * Create a new session object for a login of an application.
	 */
	BackendSessionImpl(BackendServerImpl server, long sessionID, String applicationName,
				   DSHandle principalHandle, String domain, String userLevel)
		throws DSException
	{
		this(server, sessionID, principalHandle);
		this.applicationName = (applicationName == null) ? "" : applicationName;
		this.domain = domain;
		this.userLevel = userLevel;
	}

	/**
	 * Create a new session object, telling whether the server uses it itself.
	 */
	BackendSessionImpl(BackendServerImpl server, long sessionID, String applicationName,
				   DSHandle principalHandle, String domain, String userLevel, boolean forInternalUse)
		throws DSException
	{
		this(server, sessionID, applicationName, principalHandle, domain, userLevel);
		this.forInternalUse = forInternalUse;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public boolean isForInternalUse() {
		return forInternalUse;
	}

	public void changeLoginPrincipal(DSHandle newLoginPrincipal, String newDomain)
		throws DSException
	{
		loginPrincipalHandle = newLoginPrincipal;
		domain = newDomain;
		userLevel = server.getUserLevel(newLoginPrincipal);
	}

	public String getLoginPrincipalUserLevel() throws DSException {
		if (userLevel == null) {
			userLevel = server.getUserLevel(loginPrincipalHandle);
		}
		return userLevel;
	}

	public void setStartupTimeoutMS(long timeoutMS) throws DSException {
		this.startupTimeoutMS = timeoutMS;
	}

	public void setContentRuleClientData(Serializable clientData) throws DSException {
		this.contentRuleClientData = clientData;
	}

	public String getContentWorkingDir() throws DSException {
		return server.contentStore.getContentWorkingDir();
	}

	////////////////////////////////////////////////////////////////////////
	// Connections and events
	////////////////////////////////////////////////////////////////////////

	/**
	 * Work done with a pooled connection for the login principal.
	 */
	private interface ConnectionWork<T> {
		T run(DbConnection connection, DbMembership membership) throws DSException;
	}

	/**
	 * Runs the work with a pooled connection; with transaction, inside one transaction that is
	 * rolled back when the work fails.
	 */
	private <T> T withConnection(String command, boolean transaction, ConnectionWork<T> work)
		throws DSException
	{
		DbConnection connection = null;
		try {
			connection = server.getConnection(command, startupTimeoutMS);
			DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
			if (transaction) {
				connection.beginTransaction();
			}
			T result = work.run(connection, membership);
			if (transaction) {
				connection.commit();
			}
			return result;
		} catch (DSException e) {
			if (transaction && connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (connection != null) {
				DbConnectionUsageItem usage = server.releaseConnection(connection);
				if (usageItemsEnabled && usage != null) {
					synchronized (usageItems) {
						usageItems.add(usage);
					}
				}
			}
		}
	}

	/**
	 * Whether the connection usage of this session's calls is recorded.
	 */
	private boolean usageItemsEnabled = false;

	/**
	 * The connection usage recorded since it was last handed out.
	 */
	private final ArrayList<DbConnectionUsageItem> usageItems = new ArrayList<DbConnectionUsageItem>();

	private void readMode() throws DSException {
		if (!server.readModeNeeded()) {
			throw new DSBadStateException(DSException.INVALID_SYSTEM_MODE, "Operation failed because system is not in read or read-write mode");
		}
	}

	private void readWriteMode() throws DSException {
		if (!server.readWriteModeNeeded()) {
			throw new DSBadStateException(DSException.NEED_READWRITE_MODE, "Operation failed because system is not in read-write mode");
		}
	}

	private DbMembership adminMembership(String what) throws DSException {
		DbMembership membership = server.getMembership(loginPrincipalHandle);
		if (!membership.isSiteAdmin() && !membership.isContentAdmin() && !membership.isAccountAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, loginPrincipalHandle.toString() + " must be an admin to " + what);
		}
		return membership;
	}

	/**
	 * A batch maker for the events of one command of this session.
	 */
	private BackendEventBatchMaker newBatchMaker(DSEventTriggerCommand command) throws DSException {
		return new BackendEventBatchMaker(command, server.getQueuesEventMasks(), server.getID(),
										  loginPrincipalHandle, locale, contentRuleClientData,
										  server.getCommonConfig("123").getMaxHandlesInEvent(), server);
	}

	/**
	 * Persists the event in the event queues that want it and hands it to their emitters.
	 */
	private void emitEvent(DSEventObj event, DSEventTriggerCommand command) throws DSException {
		BackendEventBatchMaker ebm = newBatchMaker(command);
		ebm.addEvent(event);
		server.persistAndEmitBatch(ebm);
	}

	/**
	 * The command that causes events of the type.
	 */
	private static DSEventTriggerCommand triggerFor(int type) {
		switch (type) {
			case 4:         return DSEventTriggerCommand.OBJECT_CREATED;
			case 8:         return DSEventTriggerCommand.OWNER_CHANGED;
			case 16:        return DSEventTriggerCommand.ACL_CHANGED;
			case 32:        return DSEventTriggerCommand.PROP_CHANGED;
			case 64:        return DSEventTriggerCommand.OBJECTS_DELETED;
			case 128:       return DSEventTriggerCommand.OBJECTS_RESTORED;
			case 256:       return DSEventTriggerCommand.OBJECTS_EXPUNGED;
			case 512:       return DSEventTriggerCommand.LOCKED;
			case 1024:      return DSEventTriggerCommand.UNLOCKED;
			case 4096:      return DSEventTriggerCommand.SCHEMA_CHANGED;
			case 8192:      return DSEventTriggerCommand.LABELS_CHANGED;
			case 32768:     return DSEventTriggerCommand.CONFIG_CHANGED;
			case 262144:    return DSEventTriggerCommand.PUBLISH;
			case 524288:    return DSEventTriggerCommand.OBJECT_CLASS_CHANGED;
			case 1048576:   return DSEventTriggerCommand.CLASSIFICATION_CHANGED;
			case 33554432:  return DSEventTriggerCommand.CUSTOM_EVENT;
			case 67108864:  return DSEventTriggerCommand.CHANGE_USER;
			case 268435456: return DSEventTriggerCommand.CHANGE_SPACE;
			default:        return DSEventTriggerCommand.COMMAND_UNKNOWN;
		}
	}

	public void addEventListener(DSClientEventListenerProxy listener, String queueName)
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		readMode();
		if (listener == null) {
			return;
		}
		server.addEventListener(listener, queueName);
	}

	public void addEventReceiver(String queueName, boolean reloadQueue) throws DSException {
		readMode();
		server.addEventReceiver(queueName, reloadQueue);
	}

	public boolean createNamedEventQueue(String queueName, int eventMask)
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		readMode();
		return server.createNamedEventQueue(queueName, eventMask);
	}

	public void destroyNamedEventQueue(String queueName)
		throws DSException, DSAdminPrivilegeException, DSInvalidLicenseException
	{
		readMode();
		server.destroyNamedEventQueue(queueName);
	}

	public void closeEventReceiver(String queueName) throws DSException {
		server.closeEventReceiver(queueName);
	}

	public int getQueuedEventCount(String queueName) throws DSException {
		return server.getQueuedEventCount(queueName);
	}

	public DSEventObj[] receiveEvents(String queueName, int handleCount, int eventCount, long blockMilliseconds)
		throws DSException
	{
		return server.receiveEvents(queueName, handleCount, eventCount, blockMilliseconds);
	}

	public DSEventBatch[] getBatches(String queueName, int maxEventCount, long elapsedSinceLastEvent,
									  long returnAfter)
		throws DSException
	{
		return server.getBatches(queueName, maxEventCount, elapsedSinceLastEvent, returnAfter);
	}

	public void commitEvent(String queueName, String[] batchIDs, int[] sequenceNumbers) throws DSException {
		server.commitEvent(queueName, batchIDs, sequenceNumbers);
	}

	public int dropEvents(String queueName, int count) throws DSException {
		adminMembership("drop events");
		return server.dropEvents(queueName, count);
	}

	public DSReceiverStatus getReceiverStatus(String queueName) throws DSException {
		return server.getReceiverStatus(queueName);
	}

	public DSEventRemainingCapacity[] getEventRemainingCapacity() throws DSException {
		return server.getEventRemainingCapacity();
	}

	public ArrayList<DbQueueInfo> getQueueInfo() throws DSException {
		return withConnection("getQueueInfo", false, new ConnectionWork<ArrayList<DbQueueInfo>>() {
			public ArrayList<DbQueueInfo> run(DbConnection c, DbMembership m) throws DSException {
				return c.getQueueInfo();
			}
		});
	}

	public ArrayList<DSEventObj> getQueuedEvents(final String queueName) throws DSException {
		return withConnection("getQueuedEvents", false, new ConnectionWork<ArrayList<DSEventObj>>() {
			public ArrayList<DSEventObj> run(DbConnection c, DbMembership m) throws DSException {
				return c.getQueuedEvents(queueName);
			}
		});
	}

	/**
	 * Takes the events out of the queue as if its receiver had committed them.
	 */
	public void removeEvents(String queueName, String[] eventIDs, int[] sequenceNumbers) throws DSException {
		adminMembership("remove events");
		server.commitEvent(queueName, eventIDs, sequenceNumbers);
	}

	public void emitCustomEvent(DSCustomEvent event) throws DSException {
		readMode();
		if (event == null) {
			throw new IllegalArgumentException();
		}
		emitEvent(event, DSEventTriggerCommand.CUSTOM_EVENT);
	}

	public void forwardEvent(final String queueName, final DSEventObj event) throws DSException {
		withConnection("forwardEvent", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.persistForwardedEvents(queueName, new DSEventObj[] {event}, false);
				return null;
			}
		});
	}

	public void forwardSubscribedBatches(final String queueName, final List<DSSubscribedBatch> batches,
										 final boolean urgent)
		throws DSException
	{
		withConnection("forwardSubscribedBatches", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.persistForwardedBatches(queueName, batches, urgent, false);
				return null;
			}
		});
	}

	public DbResultIterator getApplicableSubscriptions(final List<DSHandle> objects, final DSHandle principal,
													   final List<DSHandle> subscriptions, final int eventTypes,
													   final DSSelectSet selectSet)
		throws DSException
	{
		readMode();
		return withConnection("getApplicableSubscriptions", false, new ConnectionWork<DbResultIterator>() {
			public DbResultIterator run(DbConnection c, DbMembership m) throws DSException {
				return c.getApplicableSubscriptions(objects, principal, subscriptions, eventTypes, selectSet, m);
			}
		});
	}

	public List<DSDeferredEventInfo> receiveDeferredEventInfo(final String[] details, final int count,
															  final long blockMilliseconds)
		throws DSException
	{
		// The deferred events are polled until some arrive or the wait is over.
		long giveUpAt = System.currentTimeMillis() + blockMilliseconds;
		while (true) {
			List<DSDeferredEventInfo> infos = withConnection("receiveDeferredEventInfo", true,
				new ConnectionWork<List<DSDeferredEventInfo>>() {
					public List<DSDeferredEventInfo> run(DbConnection c, DbMembership m) throws DSException {
						return c.receiveDeferredEventInfo(details, count, false);
					}
				});
			if (!infos.isEmpty() || System.currentTimeMillis() >= giveUpAt) {
				return infos;
			}
			try {
				Thread.sleep(Math.min(1000, Math.max(1, giveUpAt - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				return infos;
			}
		}
	}

	public void deferEvent(final String detail, final DSHandle handle) throws DSException {
		withConnection("deferEvent", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.deferEvent(detail, handle);
				return null;
			}
		});
	}

	public boolean deferredPeek(final String[] details, final DSHandle handle, final long sequenceNumber,
								final boolean findLaterInstance)
		throws DSException
	{
		return withConnection("deferredPeek", false, new ConnectionWork<Boolean>() {
			public Boolean run(DbConnection c, DbMembership m) throws DSException {
				return Boolean.valueOf(c.deferredPeek(details, handle, sequenceNumber, findLaterInstance));
			}
		}).booleanValue();
	}

	public void commitDeferredEvent(final List<DSDeferredEventInfo> events) throws DSException {
		withConnection("commitDeferredEvent", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.commitDeferredEvent(events);
				return null;
			}
		});
	}

	public void resetNextDeferredEvent() throws DSException {
		withConnection("resetNextDeferredEvent", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.resetNextDeferredEvent();
				return null;
			}
		});
	}

	public List<String> getDetailList() throws DSException {
		return withConnection("getDetailList", false, new ConnectionWork<List<String>>() {
			public List<String> run(DbConnection c, DbMembership m) throws DSException {
				return c.getDetailList();
			}
		});
	}

	public int getDetailCount(final List<String> details) throws DSException {
		return withConnection("getDetailCount", false, new ConnectionWork<Integer>() {
			public Integer run(DbConnection c, DbMembership m) throws DSException {
				return Integer.valueOf(c.getDetailCount(details));
			}
		}).intValue();
	}

	public void deleteEventsByDetail(final List<String> details) throws DSException {
		withConnection("deleteEventsByDetail", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.deleteEventsByDetail(details);
				return null;
			}
		});
	}

	public void deleteEventsByHandle(final List<DSHandle> handles) throws DSException {
		withConnection("deleteEventsByHandle", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.deleteEventsByHandle(handles);
				return null;
			}
		});
	}

	public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(final List<String> details,
			final long lastRetrievedSequenceNumber, final int handleCount)
		throws DSException
	{
		return withConnection("getDeferredEventDetailHandles", false, new ConnectionWork<Map<Long, ArrayList<DSHandle>>>() {
			public Map<Long, ArrayList<DSHandle>> run(DbConnection c, DbMembership m) throws DSException {
				return c.getDeferredEventDetailHandles(details, lastRetrievedSequenceNumber, handleCount);
			}
		});
	}

	public Map<Long, ArrayList<DSHandle>> getDeferredEventDetailHandles(final long lastRetrievedSequenceNumber,
			final int handleCount)
		throws DSException
	{
		return withConnection("getDeferredEventDetailHandles", false, new ConnectionWork<Map<Long, ArrayList<DSHandle>>>() {
			public Map<Long, ArrayList<DSHandle>> run(DbConnection c, DbMembership m) throws DSException {
				return c.getDeferredEventDetailHandles(lastRetrievedSequenceNumber, handleCount);
			}
		});
	}

	public long getLastCommittedSequenceNumber() throws DSException {
		return withConnection("getLastCommittedSequenceNumber", false, new ConnectionWork<Long>() {
			public Long run(DbConnection c, DbMembership m) throws DSException {
				return Long.valueOf(c.getLastCommittedSequenceNumber());
			}
		}).longValue();
	}

	public long getLastWrittenSequenceNumber() throws DSException {
		return withConnection("getLastWrittenSequenceNumber", false, new ConnectionWork<Long>() {
			public Long run(DbConnection c, DbMembership m) throws DSException {
				return Long.valueOf(c.getLastWrittenSequenceNumber());
			}
		}).longValue();
	}

	public void addAccessEntry(int accessOp, DSHandle handle, DSPropSet data, String comment) throws DSException {
		if (handle == null) {
			throw new IllegalArgumentException();
		}
		server.addAccessData(new DSHandle[] {handle}, accessOp, (comment == null) ? "" : comment, data,
							 loginPrincipalHandle);
	}

	////////////////////////////////////////////////////////////////////////
	// Federation
	////////////////////////////////////////////////////////////////////////

	public boolean isFederated() throws DSException {
		DSServerID[] members = server.getFederationMembers();
		return members != null && members.length > 0;
	}

	public DSServerID[] getFederationMembers() throws DSException {
		return server.getFederationMembers();
	}

	public DSSiteInfo[] getAllFederationMembers() throws DSException {
		return withConnection("getAllFederationMembers", false, new ConnectionWork<DSSiteInfo[]>() {
			public DSSiteInfo[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getAllFederationMembers();
			}
		});
	}

	/**
	 * Makes this server the moderator of a new federation.
	 */
	public void createFederation() throws DSException {
		if (!adminMembership("create a federation").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		if (isFederated()) {
			throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "This server already is a member of a federation.");
		}
		final DSServerID me = server.getID();
		withConnection("createFederation", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.addSite(me, me);
				return null;
			}
		});
		server.resetFederationMembership(null, me);
		server.registerNewModerator();
	}

	/**
	 * Ends the federation of which this server is the moderator and the only member.
	 */
	public void deleteFederation() throws DSException {
		if (!adminMembership("delete a federation").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		if (!server.isModerator()) {
			throw new DSException(DSException.INVALID_REQUEST, "Only the moderator may delete the federation.");
		}
		if (server.getFederationMembers().length > 1) {
			throw new DSException(DSException.FEDERATION_ADD_MEMBER_FAILED, "The federation still has other members.");
		}
		final DSServerID me = server.getID();
		withConnection("deleteFederation", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.removeSite(null, me);
				return null;
			}
		});
		server.resetFederationMembership(me, null);
	}

	/**
	 * Lets the applicant join the federation that this server moderates with the passcode.
	 */
	public void enableJoinFederation(final DSServerID applicant, final String passcode) throws DSException {
		if (!adminMembership("enable joining").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		if (!server.isModerator()) {
			throw new DSException(DSException.INVALID_REQUEST, "Only the moderator may let servers join.");
		}
		final DSServerID me = server.getID();
		withConnection("enableJoinFederation", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.addApplicant(me, applicant, passcode);
				return null;
			}
		});
	}

	public DSServerID[] getApplicants() throws DSException {
		final DSServerID me = server.getID();
		return withConnection("getApplicants", false, new ConnectionWork<DSServerID[]>() {
			public DSServerID[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getApplicants(me);
			}
		});
	}

	public void removeApplicant(final DSServerID applicant) throws DSException {
		if (!adminMembership("remove an applicant").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		final DSServerID me = server.getID();
		withConnection("removeApplicant", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.removeApplicant(applicant, me, null);
				return null;
			}
		});
	}

	public void leaveFederation() throws DSException {
		if (!adminMembership("leave the federation").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		server.leaveFederation();
	}

	public void removeFederationMember(DSServerID member) throws DSException {
		if (!adminMembership("remove a federation member").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		server.removeFederationMember(member);
	}

	public SessionInfoBean getBestSession(DSServerID serverID) throws DSException {
		return server.getBestSession(serverID, loginPrincipalHandle);
	}

	public DSHandle[] getMappedHandles(final DSHandle localHandle) throws DSException {
		return withConnection("getMappedHandles", false, new ConnectionWork<DSHandle[]>() {
			public DSHandle[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getMappedHandles(localHandle, null);
			}
		});
	}

	public void storeUserMapping(DSHandle otherUser) throws DSException {
		server.storeUserMapping(loginPrincipalHandle, otherUser);
	}

	public void removeUserMapping(DSHandle otherUser) throws DSException {
		server.removeUserMapping(loginPrincipalHandle, otherUser);
	}

	public void mapUserTo(DSHandle localUser, DSHandle remoteUser, DSServerID serverID) throws DSException {
		adminMembership("map users");
		server.mapRemoteUserTo(localUser, remoteUser, serverID);
	}

	public void unmapUserFrom(DSHandle localUser, DSHandle remoteUser, DSServerID serverID) throws DSException {
		adminMembership("unmap users");
		server.unmapRemoteUserFrom(localUser, remoteUser, serverID);
	}

	public Map getMappableUsers(DSServerID serverID, Map propertyFilter) throws DSException {
		return server.getMappableUsers(serverID, server.getID(), propertyFilter);
	}

	public Map getAdminContact(DSServerID serverID) throws DSException {
		return server.getAdminContact(serverID);
	}

	public DSEditablePropertyMapping getEditablePropertyMappings(final String hostName) throws DSException {
		return withConnection("getEditablePropertyMappings", false, new ConnectionWork<DSEditablePropertyMapping>() {
			public DSEditablePropertyMapping run(DbConnection c, DbMembership m) throws DSException {
				return c.getPropertyMappings(hostName);
			}
		});
	}

	public void setPropertyMappings(final DSEditablePropertyMapping mappings, final String hostName)
		throws DSException
	{
		if (!adminMembership("set property mappings").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		withConnection("setPropertyMappings", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.setPropertyMappings(mappings, hostName);
				return null;
			}
		});
	}

	public DSHandle lookupPrincipalRemoteDN(final String remoteDN, final String className) throws DSException {
		readMode();
		return withConnection("lookupPrincipalRemoteDN", false, new ConnectionWork<DSHandle>() {
			public DSHandle run(DbConnection c, DbMembership m) throws DSException {
				DSHandle found = c.lookupPrincipalRemoteDN(remoteDN, getDomain());
				return (found != null && (className == null || found.getClassName().equals(className))) ? found : null;
			}
		});
	}

	public DSHandle[] lookupUsers(final String userName, final String userDomain) throws DSException {
		readMode();
		return withConnection("lookupUsers", false, new ConnectionWork<DSHandle[]>() {
			public DSHandle[] run(DbConnection c, DbMembership m) throws DSException {
				return c.lookupUsers(userName, userDomain);
			}
		});
	}

	////////////////////////////////////////////////////////////////////////
	// Background jobs
	////////////////////////////////////////////////////////////////////////

	private DSBackgroundJobServiceImpl jobService() throws DSException {
		return server.getBackgroundJobServer();
	}

	public DSBackgroundJobID deleteObjectsBackground(DSHandle[] handles, boolean includeChildren, String description)
		throws DSException
	{
		readWriteMode();
		return jobService().deleteObjectsBackground(handles, includeChildren, description,
													server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID expungeObjectsBackground(DSHandle[] handles, boolean includeChildren, String description)
		throws DSException
	{
		readWriteMode();
		return jobService().expungeObjectsBackground(handles, includeChildren, description,
													 server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID restoreObjectsBackground(DSHandle[] handles, String description) throws DSException {
		readWriteMode();
		return jobService().restoreObjectsBackground(handles, description, server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID deleteUserAndObjectsBackground(DSHandle user, String description) throws DSException {
		readWriteMode();
		return jobService().deleteUserAndObjectsBackground(user, description, server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID deleteUserAndReassignObjectsBackground(DSHandle user, DSHandle newOwner, String description)
		throws DSException
	{
		readWriteMode();
		return jobService().deleteUserAndReassignObjectsBackground(user, newOwner, description,
																   server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID modifyAclEntriesBackground(DSHandle target, DSAclEntry[] addEntries,
														DSAclEntry[] removeEntries, DSHandle[] removeAllHandles,
														boolean lockACL, boolean expand, String description)
		throws DSException
	{
		readWriteMode();
		return jobService().modifyAclEntriesBackground(target, addEntries, removeEntries, removeAllHandles, lockACL,
													   expand, description, server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID replaceAclEntriesBackground(DSHandle target, DSAclEntry[] aclEntries, boolean cascade,
														 boolean strictHierarchy, String description)
		throws DSException
	{
		readWriteMode();
		return jobService().replaceAclEntriesBackground(target, aclEntries, cascade, strictHierarchy, description,
														server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID replaceOwnerBackground(DSHandle target, DSHandle newOwner, String[] linkTypes,
													boolean sameOwnerOnly, String description)
		throws DSException
	{
		readWriteMode();
		return jobService().replaceOwnerBackground(target, newOwner, linkTypes, sameOwnerOnly, description,
												   server.getMembership(loginPrincipalHandle));
	}

	public DSBackgroundJobID[] getBackgroundJobIDs(final boolean includeFinished, final DSHandle user)
		throws DSException
	{
		return withConnection("getBackgroundJobIDs", false, new ConnectionWork<DSBackgroundJobID[]>() {
			public DSBackgroundJobID[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getBackgroundJobIDs(includeFinished, (user == null) ? loginPrincipalHandle : user);
			}
		});
	}

	public int getBackgroundJobCount() throws DSException {
		return jobService().getBackgroundJobCount(loginPrincipalHandle);
	}

	public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID jobID) throws DSException {
		return jobService().getBackgroundJobInfo(jobID);
	}

	public void destroyBackgroundJob(DSBackgroundJobID jobID) throws DSException {
		jobService().destroyBackgroundJob(jobID, loginPrincipalHandle);
	}

	/**
	 * Destroys a job of any user; administrators only.
	 */
	public void destroyUserBackgroundJob(final DSBackgroundJobID jobID) throws DSException {
		adminMembership("destroy the jobs of other users");
		withConnection("destroyUserBackgroundJob", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				// No owner is named, so the job goes whoever started it.
				c.destroyBackgroundJob(jobID, null);
				return null;
			}
		});
	}

	public DbDeleteReport deleteObjectsJob(DSHandle[] handles, DSSelectSet selectSet, boolean includeChildren,
										   DSDeleteObjectsJobState jobState)
		throws DSException
	{
		readWriteMode();
		return deleteObjectsInner(handles, selectSet, includeChildren, jobState);
	}

	public DbDeleteReport expungeObjectsJob(DSHandle[] handles, DSSelectSet selectSet, boolean includeChildren,
											DSExpungeObjectsJobState jobState)
		throws DSException
	{
		readWriteMode();
		return expungeObjectsInner(handles, selectSet, includeChildren, jobState);
	}

	public int restoreObjectsJob(DSHandle[] handles, DSRestoreObjectsJobState jobState) throws DSException {
		readWriteMode();
		return restoreObjectsInner(handles, jobState);
	}

	/**
	 * The objects a delete or expunge of the handles reaches, loaded with the properties the
	 * delete events carry.
	 */
	private DbResultIterator affectedObjects(final DSHandle[] handles, final boolean includeChildren)
		throws DSException
	{
		return withConnection("affectedObjects", false, new ConnectionWork<DbResultIterator>() {
			public DbResultIterator run(DbConnection c, DbMembership m) throws DSException {
				DbResultIterator result = new DbResultIterator();
				DSSelectSet props = notifSelectList.getPropsSelectSet();
				for (int i = 0; i < handles.length; i++) {
					DbResultItem item = c.isDeleted(handles[i], m) ? c.loadPropertiesDeleted(handles[i], props, m)
																	: c.loadProperties(handles[i], props, m);
					if (item != null) {
						item.setAclEntries(c.getAclEntries(handles[i], m));
						result.add(item);
					}
					if (includeChildren && !c.isDeleted(handles[i], m)) {
						result.add(c.getDeleteContainees(handles[i], props, m));
					}
				}
				return result;
			}
		});
	}

	/**
	 * Moves the objects to the trash and tells the listeners.
	 */
	private DbDeleteReport deleteObjectsInner(final DSHandle[] handles, final DSSelectSet selectList,
											  final boolean includeChildren, final DSDeleteObjectsJobState jobState)
		throws DSException
	{
		DbResultIterator affected = affectedObjects(handles, includeChildren);
		withConnection("deleteObjects", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.deleteObjects(handles, notifSelectList, selectList, includeChildren, jobState, true, false, m);
				return null;
			}
		});
		deleteObjectEmitEvent(64, affected);
		affected.reset();
		return new DbDeleteReport(affected.size(), affected);
	}

	/**
	 * Removes the objects for good, with their content, and tells the listeners.
	 */
	private DbDeleteReport expungeObjectsInner(final DSHandle[] handles, final DSSelectSet selectList,
											   final boolean includeChildren, final DSExpungeObjectsJobState jobState)
		throws DSException
	{
		DbResultIterator affected = affectedObjects(handles, includeChildren);
		// The content element records go with the objects, so they are read first.
		final ArrayList<DbContentElementInfo> content = new ArrayList<DbContentElementInfo>();
		DbResultItem[] items = affected.toArray();
		final DSHandle[] affectedHandles = new DSHandle[items.length];
		for (int i = 0; i < items.length; i++) {
			affectedHandles[i] = items[i].getHandle();
		}
		final DbSimpleDocClassHelper simpleDocs = server.getSimpleDocClassHelper();
		withConnection("expungeObjects", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				// Renditions, and simple documents, hold content elements of their own.
				List<DSHandle> holders = new ArrayList<DSHandle>();
				for (int i = 0; i < affectedHandles.length; i++) {
					if (isTypeOf(affectedHandles[i].getClassName(), "Rendition")
						|| simpleDocs.isSimpleDocClass(affectedHandles[i].getClassName())) {
						holders.add(affectedHandles[i]);
						content.addAll(Arrays.asList(c.getContentElementInfo(affectedHandles[i])));
					}
				}
				c.expungeObjects(handles, notifSelectList, selectList, includeChildren, true, jobState, false, false, m);
				c.removeContentElementInfo(holders.toArray(new DSHandle[holders.size()]));
				return null;
			}
		});
		removeContentFromCS(content.toArray(new DbContentElementInfo[content.size()]));
		boolean principals = false;
		for (int i = 0; i < affectedHandles.length; i++) {
			principals |= isTypeOf(affectedHandles[i].getClassName(), "User")
				|| isTypeOf(affectedHandles[i].getClassName(), "Group");
		}
		if (principals) {
			server.resetMemberships(affectedHandles);
		}
		affected.reset();
		deleteObjectEmitEvent(256, affected);
		affected.reset();
		return new DbDeleteReport(affected.size(), affected);
	}

	/**
	 * Takes the objects out of the trash and tells the listeners.
	 */
	private int restoreObjectsInner(final DSHandle[] handles, final DSRestoreObjectsJobState jobState)
		throws DSException
	{
		final int[] count = new int[1];
		withConnection("restoreObjects", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				for (int i = 0; i < handles.length; i++) {
					if (c.isDeleted(handles[i], m)) {
						count[0]++;
					}
				}
				c.restoreObjects(handles, jobState, true, true, m);
				return null;
			}
		});
		restoreObjectEmitEvent(handles);
		return count[0];
	}

	public void deleteUserAndObjectsJob(final DSHandle user) throws DSException {
		readWriteMode();
		final BackendEventBatchMaker ebm = newBatchMaker(DSEventTriggerCommand.OBJECTS_DELETED);
		withConnection("deleteUserAndObjectsJob", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.deleteOwnedObjectsJob(user, DSSelectSet.NO_PROPERTIES, c, null, ebm, null, false, m);
				return null;
			}
		});
		server.emitEvents(ebm);
		expungeObjectsInner(new DSHandle[] {user}, DSSelectSet.NO_PROPERTIES, false, null);
	}

	public void deleteUserAndReassignObjectsJob(final DSHandle user, final DSHandle newOwner) throws DSException {
		readWriteMode();
		final BackendEventBatchMaker ebm = newBatchMaker(DSEventTriggerCommand.OWNER_CHANGED);
		withConnection("deleteUserAndReassignObjectsJob", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.reassignOwnedObjectsJob(user, newOwner, c, null, ebm, null, false, m);
				return null;
			}
		});
		server.emitEvents(ebm);
		expungeObjectsInner(new DSHandle[] {user}, DSSelectSet.NO_PROPERTIES, false, null);
	}

	public void modifyAclEntriesJob2(final DSHandle target, final DSAclEntry[] addEntries,
									 final DSAclEntry[] removeEntries, final DSHandle[] removeAllHandles,
									 final boolean lockACL, final boolean expand, final DSModifyACLJobState jobState)
		throws DSException
	{
		readWriteMode();
		DSModifyACLJobState state = withConnection("modifyAclEntriesJob2", true, new ConnectionWork<DSModifyACLJobState>() {
			public DSModifyACLJobState run(DbConnection c, DbMembership m) throws DSException {
				return c.modifyAclEntriesForJob2(target, addEntries, removeEntries, removeAllHandles, lockACL, true,
												 expand, jobState, false, m);
			}
		});
		doACLEvents((state == null || state.getDoneHandles() == null) ? new DSHandle[] {target}
																		: state.getDoneHandles());
	}

	public void replaceAclEntriesJob(final DSHandle target, final DSAclEntry[] aclEntries, final boolean cascade,
									 final boolean strictHierarchy, final DSReplaceAclJobState jobState)
		throws DSException
	{
		readWriteMode();
		withConnection("replaceAclEntriesJob", true, new ConnectionWork<DSReplaceAclJobState>() {
			public DSReplaceAclJobState run(DbConnection c, DbMembership m) throws DSException {
				return c.replaceAclEntries(target, aclEntries, cascade, strictHierarchy, m, false, false, jobState, false);
			}
		});
		doACLEvents(new DSHandle[] {target});
	}

	public void replaceOwnerJob(final DSHandle target, final DSHandle newOwner, final String[] linkTypes,
								final boolean sameOwnerOnly, final DSChangeOwnerJobState jobState)
		throws DSException
	{
		readWriteMode();
		withConnection("replaceOwnerJob", true, new ConnectionWork<DSChangeOwnerJobState>() {
			public DSChangeOwnerJobState run(DbConnection c, DbMembership m) throws DSException {
				return c.replaceOwner(target, newOwner, null, linkTypes, true, true, jobState, sameOwnerOnly, false, m);
			}
		});
		emitObjectEvent(8, new DSEventObjectInfo[] {new DSEventObjectInfo(target, null, newOwner, loginPrincipalHandle)},
						new String[0]);
	}

	////////////////////////////////////////////////////////////////////////
	// Objects, links and spaces
	////////////////////////////////////////////////////////////////////////

	public DbResultItem getObject(final DSHandle handle, final DSSelectSet selectSet, final boolean includeDeleted)
		throws DSException
	{
		readMode();
		return withConnection("getObject", false, new ConnectionWork<DbResultItem>() {
			public DbResultItem run(DbConnection c, DbMembership m) throws DSException {
				if (includeDeleted && c.isDeleted(handle, m)) {
					return c.loadPropertiesDeleted(handle, selectSet, m);
				}
				return c.loadProperties(handle, selectSet, m);
			}
		});
	}

	public DbResultItem getObject(final DSHandle handle, final DSCompoundSelectSet selectSet,
								  final boolean includeDeleted)
		throws DSException
	{
		DbResultItem item = getObject(handle, (selectSet == null) ? null : selectSet.getSelectSet(), includeDeleted);
		if (item != null && selectSet != null) {
			addCompoundSelections(new DbResultItem[] {item}, selectSet);
		}
		return item;
	}

	public DbResultIterator getObjects(final DSHandle[] handles, final DSCompoundSelectSet selectSet)
		throws DSException
	{
		readMode();
		DbResultIterator it = withConnection("getObjects", false, new ConnectionWork<DbResultIterator>() {
			public DbResultIterator run(DbConnection c, DbMembership m) throws DSException {
				c.setThreshold(server.getCommonConfig("123").getPropsThreshold());
				return c.loadProperties(handles, (selectSet == null) ? null : selectSet.getSelectSet(), m);
			}
		});
		if (selectSet != null) {
			addCompoundSelections(it.toArray(), selectSet);
			it.reset();
		}
		return it;
	}

	/**
	 * Adds what a compound select set asks for besides properties: ACLs, instance property
	 * descriptions and content elements.
	 */
	private void addCompoundSelections(final DbResultItem[] items, final DSCompoundSelectSet selectSet)
		throws DSException
	{
		withConnection("addCompoundSelections", false, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				for (int i = 0; i < items.length; i++) {
					DSHandle h = items[i].getHandle();
					if (selectSet.wantACL()) {
						items[i].setAclEntries(c.getAclEntries(h, m));
					}
					if (selectSet.wantInstancePropDescs()) {
						items[i].setInstancePropDescs(c.getInstancePropDescs(h, loginPrincipalHandle, false, m));
					}
					if (selectSet.wantContent() && isTypeOf(h.getClassName(), "Rendition")) {
						items[i].setContentElements(getContentElementsInner(h, c));
					}
				}
				return null;
			}
		});
	}

	public int getInstanceCount(final String className, final String propName, final Object[] values)
		throws DSException
	{
		readMode();
		return withConnection("getInstanceCount", false, new ConnectionWork<Integer>() {
			public Integer run(DbConnection c, DbMembership m) throws DSException {
				if (propName == null) {
					return Integer.valueOf(c.getInstanceCount(className, true, false, m));
				}
				return Integer.valueOf(c.instancesALL(className, null, DSSelectSet.NO_PROPERTIES, 4, propName, values, m).size());
			}
		}).intValue();
	}

	public DSClassCount[] getInstanceCountsALL() throws DSException {
		readMode();
		return withConnection("getInstanceCountsALL", false, new ConnectionWork<DSClassCount[]>() {
			public DSClassCount[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getInstanceCountsALL();
			}
		});
	}

	public DSClassCount[] getDomainClassCounts() throws DSException {
		readMode();
		final String domainName = getDomain();
		return withConnection("getDomainClassCounts", false, new ConnectionWork<DSClassCount[]>() {
			public DSClassCount[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getDomainClassCounts(domainName);
			}
		});
	}

	public int getUserLevelCount(final String level, final boolean activeOnly) throws DSException {
		readMode();
		return withConnection("getUserLevelCount", false, new ConnectionWork<Integer>() {
			public Integer run(DbConnection c, DbMembership m) throws DSException {
				return Integer.valueOf(c.getUserLevelCount(level, activeOnly, m));
			}
		}).intValue();
	}

	public ArrayList getUniqueValues(final String propName, final String startsWith, final int limit,
									 final boolean ascending)
		throws DSException
	{
		readMode();
		// The property is named "Class.property"; the values begin with the given text.
		int dot = propName.indexOf('.');
		final String className = (dot > 0) ? propName.substring(0, dot) : "Object";
		final String shortName = (dot > 0) ? propName.substring(dot + 1) : propName;
		ArrayList all = withConnection("getUniqueValues", false, new ConnectionWork<ArrayList>() {
			public ArrayList run(DbConnection c, DbMembership m) throws DSException {
				return c.getUniqueValues(className, shortName, 0, true, m);
			}
		});
		ArrayList result = new ArrayList();
		for (int i = 0; i < all.size(); i++) {
			Object value = all.get(i);
			if (startsWith == null || (value != null
				&& value.toString().toLowerCase().startsWith(startsWith.toLowerCase()))) {
				result.add(value);
			}
		}
		Collections.sort(result, new Comparator() {
			public int compare(Object a, Object b) {
				int order = String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
				return ascending ? order : -order;
			}
		});
		while (limit > 0 && result.size() > limit) {
			result.remove(result.size() - 1);
		}
		return result;
	}

	public DbResultIterator getFileCabinetRoots(final DSSelectSet selectSet) throws DSException {
		readMode();
		return withConnection("getFileCabinetRoots", false, new ConnectionWork<DbResultIterator>() {
			public DbResultIterator run(DbConnection c, DbMembership m) throws DSException {
				return c.instancesALL("FileCabinet", null, selectSet, 4, null, null, m);
			}
		});
	}

	/**
	 * The objects in the trash that were deleted themselves rather than with a container, of the
	 * classes and space given, at most limit of them (0 for all).
	 */
	public DbResultIterator getDeletedObjectsDeleteList(final DSSelectSet selectSet, final String[] classNames,
														final String spaceName, final int limit)
		throws DSException
	{
		readMode();
		return withConnection("getDeletedObjectsDeleteList", false, new ConnectionWork<DbResultIterator>() {
			public DbResultIterator run(DbConnection c, DbMembership m) throws DSException {
				return c.getDeletedObjectsDeleteList(selectSet, classNames, null, spaceName, null, limit, m);
			}
		});
	}

	public boolean hasClassifications() throws DSException {
		return server.careAboutClassifications();
	}

	public int getDestinationCount(final String[] linkTypes, final DSHandle source, final String[] classNames)
		throws DSException
	{
		readMode();
		return withConnection("getDestinationCount", false, new ConnectionWork<Integer>() {
			public Integer run(DbConnection c, DbMembership m) throws DSException {
				return Integer.valueOf(c.getLinkDestinationCount(source, linkTypes, classNames, m));
			}
		}).intValue();
	}

	public HashSet getDestinationExistence(final DSHandle source, final String[] linkTypes, final String propName,
										   final Object[] values)
		throws DSException
	{
		readMode();
		return withConnection("getDestinationExistence", false, new ConnectionWork<HashSet>() {
			public HashSet run(DbConnection c, DbMembership m) throws DSException {
				return c.getDestinationExistence(source, linkTypes, propName, values, m);
			}
		});
	}

	public DbResultIterator getDestinationsPaged(final DSHandle source, final String[] linkTypes, final int start,
												 final int count, final DSSortSpec[] sortSpecs,
												 final String[] classNames, final DSCompoundSelectSet selectSet)
		throws DSException
	{
		readMode();
		DSHandle[] page = withConnection("getDestinationsPaged", false, new ConnectionWork<DSHandle[]>() {
			public DSHandle[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getDestinationsPaged(source, linkTypes, start, count, sortSpecs, classNames, m);
			}
		});
		return getObjects(page, selectSet);
	}

	public DbResultIterator getDestinationsSorted(final DSHandle source, final String[] linkTypes,
												  final Date fromDate, final Date toDate, final String dateProp,
												  final String className, final int start, final int count,
												  final DSSortSpec[] sortSpecs, final DSSelectSet selectSet)
		throws DSException
	{
		readMode();
		return withConnection("getDestinationsSorted", false, new ConnectionWork<DbResultIterator>() {
			public DbResultIterator run(DbConnection c, DbMembership m) throws DSException {
				return c.getDestinationsSorted(source, linkTypes, fromDate, toDate, dateProp, className, start, count,
											   sortSpecs, selectSet, m);
			}
		});
	}

	public int getSortedDestinationCount(final DSHandle source, final String[] linkTypes, final Date fromDate,
										 final Date toDate, final DSSortSpec[] sortSpecs)
		throws DSException
	{
		readMode();
		return withConnection("getSortedDestinationCount", false, new ConnectionWork<Integer>() {
			public Integer run(DbConnection c, DbMembership m) throws DSException {
				return Integer.valueOf(c.getSortedDestinationCount(source, linkTypes, fromDate, toDate, sortSpecs, m));
			}
		}).intValue();
	}

	public List<DSHandle> isDestinationFrom(final Set<DSHandle> candidates, final String[] linkTypes,
											final int depth, final DSHandle start)
		throws DSException
	{
		readMode();
		return withConnection("isDestinationFrom", false, new ConnectionWork<List<DSHandle>>() {
			public List<DSHandle> run(DbConnection c, DbMembership m) throws DSException {
				return c.isDestinationFrom(candidates, linkTypes, depth, start, m);
			}
		});
	}

	public DbCachedTreeData getDestinationTreeCached(final DSHandle[] roots, final String[] linkTypes,
													 final String className)
		throws DSException
	{
		readMode();
		return withConnection("getDestinationTreeCached", false, new ConnectionWork<DbCachedTreeData>() {
			public DbCachedTreeData run(DbConnection c, DbMembership m) throws DSException {
				return c.getDestinationTreeCached(roots, linkTypes, className);
			}
		});
	}

	public DbCachedTreeData getDestinationTreeCachedNextChunk(final DbCachedTreeData treeData) throws DSException {
		return withConnection("getDestinationTreeCachedNextChunk", false, new ConnectionWork<DbCachedTreeData>() {
			public DbCachedTreeData run(DbConnection c, DbMembership m) throws DSException {
				return c.getDestinationTreeCachedNextChunk(treeData);
			}
		});
	}

	public void cleanupCachedTree(final DbCachedTreeData treeData) throws DSException {
		withConnection("cleanupCachedTree", false, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.cleanupCachedTree(treeData);
				return null;
			}
		});
	}

	public void replaceSources(final DSHandle target, final DSHandle[] removeSources, final DSHandle[] addSources,
							   final String linkType)
		throws DSException, DSAuthorizationException
	{
		readWriteMode();
		ACLChangeReport report = withConnection("replaceSources", true, new ConnectionWork<ACLChangeReport>() {
			public ACLChangeReport run(DbConnection c, DbMembership m) throws DSException {
				return c.replaceLinkSources(target, removeSources, addSources, linkType, m);
			}
		});
		ArrayList<DSHandle> sources = new ArrayList<DSHandle>();
		if (removeSources != null) {
			sources.addAll(Arrays.asList(removeSources));
		}
		if (addSources != null) {
			sources.addAll(Arrays.asList(addSources));
		}
		emitLinkEvent(2048, new String[] {linkType}, sources.toArray(new DSHandle[sources.size()]),
					  new DSHandle[] {target}, 5);
		if (report != null) {
			doACLEvents(report.handles);
		}
	}

	public void changeSpace(final DSHandle[] targets, final String spaceName, final DSHandle destination,
							final String linkType)
		throws DSException, DSAuthorizationException
	{
		readWriteMode();
		final BackendEventBatchMaker ebm = newBatchMaker(DSEventTriggerCommand.CHANGE_SPACE);
		withConnection("changeSpace", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.changeSpace(targets, spaceName, destination, linkType, new HashSet<String>(), null, ebm, m);
				return null;
			}
		});
		server.emitEvents(ebm);
	}

	public DSCompoundCreateReport compoundCreateObject(boolean doingRecreate, DSCreateCommandDesc[] commands)
		throws DSException, DSAuthorizationException, RemoteException
	{
		readWriteMode();
		// The commands run in order; the objects they make stand in for the proxies that later
		// commands name.
		Map<Integer, DSHandle> created = new HashMap<Integer, DSHandle>();
		for (int i = 0; commands != null && i < commands.length; i++) {
			runCreateCommand(commands[i], created, doingRecreate);
		}
		return new DSCompoundCreateReportImpl(created);
	}

	private static DSHandle real(DSHandleProxy proxy, Map<Integer, DSHandle> created) {
		if (proxy == null) {
			return null;
		}
		DSHandle made = created.get(proxy.getSequenceNumber());
		return (made != null) ? made : proxy.getHandle();
	}

	private static DSAclEntry[] realAcl(DSAclEntryProxy[] proxies, Map<Integer, DSHandle> created) {
		if (proxies == null) {
			return null;
		}
		DSAclEntry[] acl = new DSAclEntry[proxies.length];
		for (int i = 0; i < proxies.length; i++) {
			DSAclEntryProxyImpl p = (DSAclEntryProxyImpl) proxies[i];
			acl[i] = new DSAclEntry(real(p.principal, created), p.permissions);
		}
		return acl;
	}

	private static DbProperties dbProperties(DSProperties p) throws DSException {
		return (p == null) ? null : new DbProperties(p.getDSClassName(), p.toMap(), p.getInstancePropDescs());
	}

	/**
	 * The first destination of the object over one of the link types, or null.
	 */
	private DSHandle firstDestination(final DSHandle source, final String[] linkTypes) throws DSException {
		return withConnection("firstDestination", false, new ConnectionWork<DSHandle>() {
			public DSHandle run(DbConnection c, DbMembership m) throws DSException {
				DbResultIterator it = c.getLinkDestinations(source, linkTypes, 1, DSSelectSet.NO_PROPERTIES, m);
				return it.hasNext() ? it.next().getHandle() : null;
			}
		});
	}

	/**
	 * Runs one command of a compound create and records the objects it makes under the
	 * sequence numbers of its returned proxies.
	 */
	private void runCreateCommand(DSCreateCommandDesc command, Map<Integer, DSHandle> created, boolean doingRecreate)
		throws DSException, RemoteException
	{
		DSHandleProxy[] returned = command.getReturnedProxyHandles();
		DSProperties[] prototypes = command.getPrototypes();
		DSHandle parent = real(command.getProxyParent(), created);
		DSHandle owner = real(command.getProxyOwner(), created);
		DSAclEntry[] acl = realAcl(command.getProxyACL(), created);
		// A recreate names the handles the objects had before.
		DSHandle oldHandle = (doingRecreate && returned != null && returned.length > 0) ? returned[0].getHandle() : null;
		DSHandle[] made;
		switch (command.getCommandType()) {
			case DSCreateCommandDesc.CREATE_OBJECT_COMMAND:
				made = new DSHandle[] {(oldHandle != null)
					? recreateObject(oldHandle, dbProperties(prototypes[0]), command.getLinkType(), parent, owner, acl)
					: createObject(dbProperties(prototypes[0]), command.getLinkType(), parent, owner, acl)};
				break;
			case DSCreateCommandDesc.CREATE_GROUP_COMMAND:
				made = new DSHandle[] {(oldHandle != null)
					? recreateGroup(oldHandle, dbProperties(prototypes[0]), owner, acl)
					: createGroup(dbProperties(prototypes[0]), owner)};
				break;
			case DSCreateCommandDesc.CREATE_USER_COMMAND:
				made = new DSHandle[] {(oldHandle != null)
					? recreateUser(oldHandle, dbProperties(prototypes[0]))
					: createUser(dbProperties(prototypes[0]), command.getDomain(), command.getUsername(), command.getPassword())};
				break;
			case DSCreateCommandDesc.CREATE_DOCUMENT_COMMAND: {
				DSHandle doc = createDocument(dbProperties(prototypes[0]), dbProperties(prototypes[1]),
											  dbProperties(prototypes[2]), command.getContentElements(),
											  command.getContentType(), command.getLinkType(), parent, owner, acl);
				DSHandle version = firstDestination(doc, new String[] {"version"});
				made = new DSHandle[] {doc, version,
					(version == null) ? null : firstDestination(version, new String[] {"rendition"})};
				break;
			}
			case DSCreateCommandDesc.ADD_VERSION_COMMAND: {
				DSHandle version = createVersion(dbProperties(prototypes[0]), dbProperties(prototypes[1]),
												 command.getContentElements(), command.getContentType(), parent,
												 realAcl(command.getProxyVersionACL(), created));
				made = new DSHandle[] {version, firstDestination(version, new String[] {"rendition"})};
				break;
			}
			case DSCreateCommandDesc.ADD_RENDITION_COMMAND:
				made = new DSHandle[] {createRendition(dbProperties(prototypes[0]), command.getContentElements(), parent)};
				break;
			case DSCreateCommandDesc.CREATE_WORKSPACE_COMMAND: {
				DSHandle workspace = createObject(dbProperties(prototypes[0]), command.getLinkType(), parent, owner, acl);
				DSHandle group = real(command.getProxyMembershipGroup(), created);
				if (group != null) {
					addDestinations(workspace, "membershipGroup", new DSHandle[] {group});
				}
				made = new DSHandle[] {workspace};
				break;
			}
			case DSCreateCommandDesc.REPLACE_DESTINATIONS_COMMAND:
			case DSCreateCommandDesc.ADD_DESTINATIONS_COMMAND: {
				DSHandleProxy[] proxies = command.getDestinations();
				DSHandle[] destinations = new DSHandle[(proxies == null) ? 0 : proxies.length];
				for (int i = 0; i < destinations.length; i++) {
					destinations[i] = real(proxies[i], created);
				}
				if (command.getCommandType() == DSCreateCommandDesc.REPLACE_DESTINATIONS_COMMAND) {
					replaceDestinations(parent, command.getLinkType(), destinations);
				} else {
					addDestinations(parent, command.getLinkType(), destinations);
				}
				made = new DSHandle[0];
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown create command: " + command.getCommandType());
		}
		for (int i = 0; returned != null && i < returned.length && i < made.length; i++) {
			if (made[i] != null) {
				created.put(returned[i].getSequenceNumber(), made[i]);
			}
		}
	}

	public DSCompoundCreateReport createSpace(String spaceName, boolean doingRecreate, DSCreateCommandDesc[] commands)
		throws DSException, DSAuthorizationException, RemoteException
	{
		readWriteMode();
		if (!server.getMembership(loginPrincipalHandle).isSiteAdmin()) {
			throw new DSAdminPrivilegeException(6, "Not a siteAdmin");
		}
		if (!server.isLicensed(67L)) {
			throw new DSInvalidLicenseException(67, "This DocuShare server instance is not licensed for spaces.");
		}
		DbProperties prototype = new DbProperties("Space", new HashMap());
		prototype.propertyMap.put("spaceName", spaceName);
		prototype.propertyMap.put("title", spaceName);
		prototype.propertyMap.put("space", spaceName);
		createObject(prototype, null, null, loginPrincipalHandle, null);
		server.setHasSpaces();
		server.resetSpacesClassNames();
		return compoundCreateObject(doingRecreate, commands);
	}

	public DSHandle versionify(final DSHandle document, final DSHandle proxyHandle) throws DSException {
		readWriteMode();
		if (!isTypeOf(document.getClassName(), "Document")) {
			throw new IllegalArgumentException("Not a document: " + document);
		}
		final DbSimpleDocClassHelper helper = server.getSimpleDocClassHelper();
		DSHandle[] made = withConnection("versionify", true, new ConnectionWork<DSHandle[]>() {
			public DSHandle[] run(DbConnection c, DbMembership m) throws DSException {
				if (!c.checkPermissions(document, m, 2)) {
					throw new DSAuthorizationException(DSException.ACCESS_DENIED, "must have write access");
				}
				// The simple document gets a version and a rendition object of its own; its
				// content elements move to the rendition.
				DSHandle version = c.allocateHandle("Version");
				DSHandle rendition = c.allocateHandle("Rendition");
				DbResultItem doc = c.loadProperties(document, new DSSelectSet(new String[] {"title", "owner", "content_type"}), m);
				DbProperties versionProps = new DbProperties("Version", new HashMap());
				versionProps.propertyMap.put("title", doc.getProperties().get("title"));
				versionProps.propertyMap.put("revision_number", Integer.valueOf(1));
				DbProperties renditionProps = new DbProperties("Rendition", new HashMap());
				renditionProps.propertyMap.put("title", doc.getProperties().get("title"));
				renditionProps.propertyMap.put("rendition_type", doc.getProperties().get("content_type"));
				// The new objects share the owner and the access list of the document.
				DSHandle owner = (DSHandle) doc.getProperties().get("owner");
				DSAclEntry[] acl = c.getAclEntries(document, m);
				c.createObject(version, versionProps, owner, acl, document, "version", null, null, 0, m);
				c.createObject(rendition, renditionProps, owner, acl, version, "rendition", null, null, 0, m);
				c.addLinkDestinationsNoCheck(version, new DSHandle[] {rendition}, "originalRendition");
				c.addLinkDestinationsNoCheck(document, new DSHandle[] {version}, "preferredVersion");
				c.versionifyContent(document, rendition);
				return new DSHandle[] {version, rendition};
			}
		});
		DSHandle result = document;
		if (proxyHandle != null && helper.getRealClassName(proxyHandle.getClassName()).equals("Version")) {
			result = made[0];
		} else if (proxyHandle != null && helper.getRealClassName(proxyHandle.getClassName()).equals("Rendition")) {
			result = made[1];
		}
		emitObjectEvent(4, new DSEventObjectInfo[] {
			new DSEventObjectInfo(made[0], document, loginPrincipalHandle, loginPrincipalHandle),
			new DSEventObjectInfo(made[1], made[0], loginPrincipalHandle, loginPrincipalHandle)}, new String[0]);
		return result;
	}

	public DSHandle recreateWorkspace(DSHandle oldHandle, DbProperties prototype, String userName,
									  DSHandle ownerHandle, DSHandle sourceHandle, DSHandle rootHandle,
									  DSAclEntry[] acl)
		throws DSException, DSAuthorizationException, DSInvalidLicenseException
	{
		// A workspace is an object with its membership group; the group of the old workspace is
		// made again first and linked to the new workspace.
		DbProperties groupPrototype = new DbProperties("Group", new HashMap());
		groupPrototype.propertyMap.put("title", prototype.propertyMap.get("title"));
		groupPrototype.propertyMap.put("domain", getDomain());
		DSHandle group = createGroup(groupPrototype, ownerHandle);
		DSHandle workspace = recreateObject(oldHandle, prototype, userName, sourceHandle, ownerHandle, acl);
		final DSHandle ws = workspace, grp = group, root = rootHandle;
		withConnection("recreateWorkspace", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.addLinkDestinationsNoCheck(ws, new DSHandle[] {grp}, "membershipGroup");
				if (root != null) {
					c.addLinkDestinationsNoCheck(ws, new DSHandle[] {root}, "workspaceRoot");
				}
				return null;
			}
		});
		return workspace;
	}

	public void setApprovalState(final DSHandle entry, final String state) throws DSException {
		readWriteMode();
		final Map props = new HashMap();
		props.put("approvalState", state);
		withConnection("setApprovalState", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				if (!c.checkPermissions(entry, m, 2)) {
					throw new DSAuthorizationException(DSException.ACCESS_DENIED, "must have write access");
				}
				c.saveProperties(entry, props, m, true, false);
				return null;
			}
		});
		emitObjectEvent(32, new DSEventObjectInfo[] {new DSEventObjectInfo(entry, null, null, loginPrincipalHandle)},
						new String[] {"approvalState"});
	}

	/**
	 * Approves a weblog entry: it is set approved and gets the access list of its weblog.
	 */
	public void approveWeblogEntry(final DSHandle entry, final DSAclEntry[] acl) throws DSException {
		readWriteMode();
		final Map props = new HashMap();
		props.put("approvalState", "approved");
		withConnection("approveWeblogEntry", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				if (!c.checkPermissions(entry, m, 1)) {
					throw new DSAuthorizationException(DSException.ACCESS_DENIED, "must have manage access");
				}
				c.saveProperties(entry, props, m, true, false);
				c.replaceAclEntries(entry, acl, false, false, m, false, false, null, false);
				return null;
			}
		});
		emitObjectEvent(32, new DSEventObjectInfo[] {new DSEventObjectInfo(entry, null, null, loginPrincipalHandle)},
						new String[] {"approvalState"});
		doACLEvents(new DSHandle[] {entry});
	}

	public String[] getPreferredFileNames(final DSHandle rendition) throws DSException {
		readMode();
		DbContentElementInfo[] infos = withConnection("getPreferredFileNames", false,
			new ConnectionWork<DbContentElementInfo[]>() {
				public DbContentElementInfo[] run(DbConnection c, DbMembership m) throws DSException {
					if (!c.checkPermissions(rendition, m, 4)) {
						throw new DSAuthorizationException(DSException.ACCESS_DENIED, "Cannot read");
					}
					return c.getContentElementInfo(rendition);
				}
			});
		String[] names = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			names[i] = infos[i].getOriginalName();
		}
		return names;
	}

	public DSContentElement[] getContentElements(final DSHandle rendition, final boolean trackAccess)
		throws DSException
	{
		readMode();
		DSContentElement[] elements = withConnection("getContentElements", false,
			new ConnectionWork<DSContentElement[]>() {
				public DSContentElement[] run(DbConnection c, DbMembership m) throws DSException {
					if (!c.checkPermissions(rendition, m, 4)) {
						throw new DSAuthorizationException(DSException.ACCESS_DENIED, "Cannot read");
					}
					return getContentElementsInner(rendition, c);
				}
			});
		if (trackAccess) {
			server.addAccessData(new DSHandle[] {rendition}, 0, "", loginPrincipalHandle);
		}
		return elements;
	}

	/**
	 * The content elements of the document's preferred rendition.
	 */
	public DSContentElement[] getContentElementsForDoc(final DSHandle document, boolean trackAccess)
		throws DSException
	{
		readMode();
		DSHandle rendition = withConnection("getContentElementsForDoc", false, new ConnectionWork<DSHandle>() {
			public DSHandle run(DbConnection c, DbMembership m) throws DSException {
				return c.getDocRendition(document, m);
			}
		});
		if (rendition == null) {
			return new DSContentElement[0];
		}
		return getContentElements(rendition, trackAccess);
	}

	public ContentStoreStats getContentStoreStats() throws DSException {
		return server.getContentStoreStats();
	}

	public String getContentStoreSizes() throws DSException {
		return server.getContentStoreSizes();
	}

	public DSDocumentCreateTimes getDSDocumentCreateTimes() throws DSException {
		synchronized (createTimesSynchronizer) {
			return new DSDocumentCreateTimes(createDocumentCalls, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
											 createDocumentTotalMS, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
											 createDocumentLastMS);
		}
	}

	public int exportContent(DSHandle[] handles, String targetName, boolean withoutRenditions) throws DSException {
		readMode();
		if (handles == null || targetName == null) {
			throw new IllegalArgumentException();
		}
		DSContentExporter exporter = server.getContentExporter();
		int exported = 0;
		for (int i = 0; i < handles.length; i++) {
			DbResultItem item = getObject(handles[i], (DSSelectSet) null, false);
			if (item == null) {
				continue;
			}
			Map content = new HashMap();
			if (!withoutRenditions || isTypeOf(handles[i].getClassName(), "Document")) {
				DSContentElement[] elements = isTypeOf(handles[i].getClassName(), "Document")
					? getContentElementsForDoc(handles[i], false)
					: (isTypeOf(handles[i].getClassName(), "Rendition") ? getContentElements(handles[i], false)
																		 : new DSContentElement[0]);
				content.put(handles[i], elements);
			}
			exporter.exportContent(targetName, item.getProperties(), content);
			exported++;
		}
		return exported;
	}

	////////////////////////////////////////////////////////////////////////
	// Search, index, conversion
	////////////////////////////////////////////////////////////////////////

	public DbResultIterator search(DSQuery query, DSCompoundSelectSet selectSet, int offset, int count)
		throws DSException, DSInvalidLicenseException
	{
		if (selectSet != null) {
			query.setSelectSet(selectSet.getSelectSet());
		}
		return search(query, offset, count);
	}

	/**
	 * The first content element of the rendition as HTML, the form in which hits are shown.
	 */
	public DSContentElement getHighlightedStream(DSQuery query, DSHandle rendition) throws DSException {
		readMode();
		DSContentElement[] elements = getContentElements(rendition, false);
		if (elements.length == 0) {
			return null;
		}
		DbResultItem item = getObject(rendition, new DSSelectSet(new String[] {"rendition_type"}), false);
		String type = (item == null) ? null : (String) item.getProperties().get("rendition_type");
		if ("text/html".equals(type)) {
			return elements[0];
		}
		ConversionServer conv = server.getConversionServer();
		if (!conv.canAccept(type, "text/html")) {
			return null;
		}
		DSContentElement[] converted = conv.convert(new DSContentElement[] {elements[0]}, type, "text/html");
		return (converted == null || converted.length == 0) ? null : converted[0];
	}

	public boolean searchXDBInstalled() throws DSException {
		return withConnection("searchXDBInstalled", false, new ConnectionWork<Boolean>() {
			public Boolean run(DbConnection c, DbMembership m) throws DSException {
				return Boolean.valueOf(c.searchXDBInstalled());
			}
		}).booleanValue();
	}

	public DbXDBResultIterator searchXDB(final DSXDBQuery query) throws DSException {
		readMode();
		if (!server.isLicensed(42L)) {
			throw new DSInvalidLicenseException(42, "This DocuShare server instance is not licensed for context search.");
		}
		return withConnection("searchXDB", false, new ConnectionWork<DbXDBResultIterator>() {
			public DbXDBResultIterator run(DbConnection c, DbMembership m) throws DSException {
				return c.searchXDB(query, m);
			}
		});
	}

	public void rebuildXMLIndex(DSHandle[] handles, int saveRate) throws DSException {
		if (!adminMembership("rebuild the XML index").isContentAdmin()
			&& !server.getMembership(loginPrincipalHandle).isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Must be content or site admin.");
		}
		readWriteMode();
		server.nxIndexService.rebuildXMLIndex(handles, saveRate);
	}

	public DSXMLIndexStatus rebuildXMLStatus() throws DSException {
		return server.nxIndexService.rebuildXMLStatus();
	}

	public void reIndexHandles(DSHandle[] handles, Boolean suppressContent) throws DSException {
		readMode();
		if (handles == null || handles.length == 0) {
			return;
		}
		try {
			Vector names = new Vector(handles.length);
			for (DSHandle h : handles) {
				names.add(h.toString());
			}
			server.getIndexServer().index("123", names, locale, null, suppressContent);
		} catch (RemoteException r) {
			server.resetIndexServerConnection();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}
	}

	public IndexStats getIndexStats() throws DSException {
		try {
			return server.getIndexServer().getIndexStats("123");
		} catch (RemoteException r) {
			server.resetIndexServerConnection();
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}
	}

	/**
	 * Names the index service: FulltextIndexServer when that one runs, else IndexServer.
	 */
	public String getIndexServiceName() throws DSException {
		try {
			if (server.getMonitor().requestServiceTypeCount("123", "FulltextIndexServer") > 0) {
				return "FulltextIndexServer";
			}
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		} catch (MonitorException m) {
			throw new DSException(DSException.UNKNOWN, m);
		}
		return "IndexServer";
	}

	public void indexRecoveryAdd(final DSHandle handle, final String jobIdentifier, final String reason,
								 final Date dateQueued)
		throws DSException
	{
		withConnection("indexRecoveryAdd", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.indexRecoveryAdd(handle, jobIdentifier, reason, dateQueued);
				return null;
			}
		});
	}

	public List<DSIndexRecoveryData> indexRecoveryGet() throws DSException {
		return withConnection("indexRecoveryGet", false, new ConnectionWork<List<DSIndexRecoveryData>>() {
			public List<DSIndexRecoveryData> run(DbConnection c, DbMembership m) throws DSException {
				return c.indexRecoveryGet();
			}
		});
	}

	public void indexRecoveryRemove(final List<DSHandle> handles) throws DSException {
		withConnection("indexRecoveryRemove", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.indexRecoveryRemove(handles);
				return null;
			}
		});
	}

	public void indexRecoveryRemoveAll() throws DSException {
		withConnection("indexRecoveryRemoveAll", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.indexRecoveryRemoveAll();
				return null;
			}
		});
	}

	public boolean indexRecoveryContainsHandle(final DSHandle handle) throws DSException {
		return withConnection("indexRecoveryContainsHandle", false, new ConnectionWork<Boolean>() {
			public Boolean run(DbConnection c, DbMembership m) throws DSException {
				return Boolean.valueOf(c.indexRecoveryContainsHandle(handle));
			}
		}).booleanValue();
	}

	public String[] getDestinationMimeTypes(String sourceMimeType) throws DSException {
		return server.getConversionServer().getDestinationRenditionTypes(sourceMimeType);
	}

	public String[] getConverterNames(String mimeType) throws DSException {
		return server.getConversionServer().getConverterNames(mimeType);
	}

	public DSMimeDetail[] getDestinationMimeDetails(String converterName) throws DSException {
		ConversionRenditionType[] types =
			server.getConversionServer().getNamedConverterTargetRenditionTypes(converterName);
		DSMimeDetail[] details = new DSMimeDetail[(types == null) ? 0 : types.length];
		for (int i = 0; i < details.length; i++) {
			details[i] = new DSMimeDetail(types[i].getMimeType(), types[i].getMimeTypeDetail(), converterName);
		}
		return details;
	}

	public boolean canConvert(String fromType, String toType, String converterName) throws DSException {
		ConversionServer conv = server.getConversionServer();
		if (converterName == null) {
			return conv.canAccept(fromType, toType);
		}
		ConversionRequest request = new ConversionRequest();
		request.setSourceRenditionType(fromType);
		request.setTargetRenditionType(toType);
		request.setConverterName(converterName);
		return conv.canAccept(request);
	}

	////////////////////////////////////////////////////////////////////////
	// Users, classes and administration
	////////////////////////////////////////////////////////////////////////

	public long getEffectiveDocCountQuota(DSHandle user) throws DSException {
		return server.getEffectiveDocCountQuota(user, server.getUserLevel(user));
	}

	public long getEffectiveContentSizeMBQuota(DSHandle user) throws DSException {
		return server.getEffectiveContentSizeMBQuota(user, server.getUserLevel(user));
	}

	/**
	 * Sets the quota of the users: docCountQuota or contentSizeMBQuota.
	 */
	public void setQuota(final DSHandle[] users, final String quotaName, final int quota) throws DSException {
		readWriteMode();
		if (!adminMembership("set quotas").isAccountAdmin() && !server.getMembership(loginPrincipalHandle).isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Must be account or site admin.");
		}
		if (!"docCountQuota".equals(quotaName) && !"contentSizeMBQuota".equals(quotaName)) {
			throw new IllegalArgumentException("Unknown quota: " + quotaName);
		}
		saveOnUsers("setQuota", users, quotaName, Integer.valueOf(quota));
		if ("docCountQuota".equals(quotaName)) {
			server.resetDocCountQuotaCache(users, quota);
		} else {
			server.resetContentSizeQuotaCache(users, quota);
		}
		server.setHasQuotas();
	}

	/**
	 * Saves one property of each user, as an account administrator may.
	 */
	private void saveOnUsers(String command, final DSHandle[] users, final String propName, final Object value)
		throws DSException
	{
		final Map props = new HashMap();
		props.put(propName, value);
		withConnection(command, true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				for (int i = 0; i < users.length; i++) {
					c.saveProperties(users[i], new HashMap(props), m, false, false);
				}
				return null;
			}
		});
		DSEventObjectInfo[] info = new DSEventObjectInfo[users.length];
		for (int i = 0; i < users.length; i++) {
			info[i] = new DSEventObjectInfo(users[i], null, null, loginPrincipalHandle);
		}
		emitObjectEvent(32, info, new String[] {propName});
	}

	private void accountAdminNeeded() throws DSException {
		DbMembership membership = server.getMembership(loginPrincipalHandle);
		if (!membership.isAccountAdmin() && !membership.isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Must be account or site admin.");
		}
	}

	public void setUserLevel(DSHandle[] users, String level) throws DSException {
		readWriteMode();
		accountAdminNeeded();
		saveOnUsers("setUserLevel", users, "userLevel", level);
		server.resetUserLevels(users, level);
	}

	public void setIsActive(DSHandle[] users, boolean active) throws DSException {
		readWriteMode();
		accountAdminNeeded();
		saveOnUsers("setIsActive", users, "isActive", Boolean.valueOf(active));
		for (int i = 0; i < users.length; i++) {
			server.resetUserIsActive(users[i], active);
		}
	}

	public void setChangePasswordAtLogin(DSHandle[] users, boolean change) throws DSException {
		readWriteMode();
		accountAdminNeeded();
		saveOnUsers("setChangePasswordAtLogin", users, "changePasswordAtLogin", Boolean.valueOf(change));
	}

	public void setPasswordExpiration(DSHandle[] users, Date expiration) throws DSException {
		readWriteMode();
		accountAdminNeeded();
		saveOnUsers("setPasswordExpiration", users, "passwordExpiration", expiration);
	}

	public void setUserContributorDeclareEnable(DSHandle[] users, boolean enable) throws DSException {
		readWriteMode();
		accountAdminNeeded();
		if (!server.isLicensed(34L)) {
			throw new DSInvalidLicenseException(34, "This DocuShare server instance is not licensed for Records Management.");
		}
		saveOnUsers("setUserContributorDeclareEnable", users, "canDeclareIfContributor", Boolean.valueOf(enable));
		server.resetMemberships(users);
	}

	/**
	 * Tells which user levels have too few licensed seats for the users that use them; each
	 * entry names the level and the numbers. The previous error is kept in front.
	 */
	public String[] checkSufficientSeats(String previousError) throws DSException {
		ArrayList<String> errors = new ArrayList<String>();
		if (previousError != null && previousError.length() > 0) {
			errors.add(previousError);
		}
		String[] levels = server.getLicensedUserLevels();
		for (int i = 0; levels != null && i < levels.length; i++) {
			long code = server.userLevelToLicenseCode(levels[i]);
			if (code <= 0) {
				continue;
			}
			int limit = server.getLimit(code);
			int used = getUserLevelCount(levels[i], true);
			if (limit >= 0 && used > limit) {
				errors.add(levels[i] + ": " + used + " active users, " + limit + " seats licensed");
			}
		}
		return errors.toArray(new String[errors.size()]);
	}

	public void setDomainPrincipals(Map principals, String domainName) throws DSException {
		if (!adminMembership("set domain principals").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		server.updateDomainPrincipals(domainName, (Map<DSHandle, DSHandle>) principals);
	}

	public void unsetDomainPrincipals(String domainName) throws DSException {
		if (!adminMembership("unset domain principals").isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Not a siteAdmin");
		}
		server.updateDomainPrincipals(domainName, new HashMap<DSHandle, DSHandle>());
	}

	public List<DSHandle> getPrincipalsWithPermission(final List<DSHandle> principals, final List<DSHandle> objects,
													  final int permissions)
		throws DSException
	{
		readMode();
		// A principal is kept when it has the permissions on every one of the objects.
		return withConnection("getPrincipalsWithPermission", false, new ConnectionWork<List<DSHandle>>() {
			public List<DSHandle> run(DbConnection c, DbMembership m) throws DSException {
				List<DSHandle> result = new ArrayList<DSHandle>();
				for (DSHandle principal : principals) {
					DbMembership pm = server.getMembership(c, principal);
					if (objects == null || c.checkPermissions(objects.toArray(new DSHandle[objects.size()]), pm, permissions)) {
						result.add(principal);
					}
				}
				return result;
			}
		});
	}

	public void setClassLabels(final DSClassLabelsImpl labels) throws DSException {
		readWriteMode();
		DbMembership membership = server.getMembership(loginPrincipalHandle);
		if (!membership.isContentAdmin() && !membership.isSiteAdmin()) {
			throw new DSAdminPrivilegeException(DSException.INVALID_REQUEST, "Must be content or site admin.");
		}
		withConnection("setClassLabels", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				c.setClassLabels(labels, m);
				return null;
			}
		});
		emitClassLabelChangedEvent();
	}

	public DbConnectionUsageReport getConnectionUsageReport() throws DSException {
		return server.getConnectionUsageReport();
	}

	/**
	 * Hands out the connection usage recorded for this session's calls and starts afresh.
	 */
	public DbConnectionUsageItem[] getConnectionUsageItems() throws DSException {
		synchronized (usageItems) {
			DbConnectionUsageItem[] items = usageItems.toArray(new DbConnectionUsageItem[usageItems.size()]);
			usageItems.clear();
			return items;
		}
	}

	public void enableConnectionUsageItems(boolean enable) throws DSException {
		usageItemsEnabled = enable;
		if (!enable) {
			synchronized (usageItems) {
				usageItems.clear();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// Records management
	////////////////////////////////////////////////////////////////////////

	private void rmLicensed() throws DSException {
		if (!DSLicense.getLicense().isLicensed(34L)) {
			throw new DSInvalidLicenseException(34, "This DocuShare server instance is not licensed for Records Management.");
		}
	}

	public String getComponentName(DSRMComponentID component) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getRMComponentName(component.toString());
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public String getRecordTypeLabel(DSRMRecordType recordType) throws DSException {
		return getRMERecordType(recordType).getName();
	}

	public DSRMRecordType[] getRecordTypes() throws DSException {
		rmLicensed();
		try {
			DSRMERecordType[] rmeTypes = getRMESession().getRMRecordTypes();
			DSRMRecordType[] types = new DSRMRecordType[rmeTypes.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = new DSRMRecordType(rmeTypes[i].getName());
			}
			return types;
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}
	}

	public DSPropDesc[] getPropDescs(DSRMRecordType recordType) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getRMPropDescsDeclare(getRMERecordType(recordType), true, true);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public int getRequiredPropDescsCount(DSRMRecordType recordType) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getRMRequiredPropDescsDeclareCount(getRMERecordType(recordType));
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public Map getPropertyMapping(String targetSystem, DSRMRecordType recordType) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getSynchronizationPropertyMappings(targetSystem, recordType.toString());
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public String[] getEditablePropertyNames(String component) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getEditablePropertyNames(component);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public void setEditablePropertyNames(String component, String[] propertyNames) throws DSException {
		rmLicensed();
		if (!server.getMembership(loginPrincipalHandle).isSiteAdmin()) {
			throw new DSAdminPrivilegeException(6, "Not a siteAdmin");
		}
		try {
			getRMESession().setEditablePropertyNames(component, propertyNames);
		} catch (RemoteException r) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, r);
		}
	}

	public String getPathFromID(String rmID) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getRMPathFromRMID(rmID);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public String getIDFromPath(String path) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getRMIDFromRMPath(path);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public DSHandle[] getHandlesFromRMInstanceHandle(final String rmID) throws DSException {
		rmLicensed();
		return withConnection("getHandlesFromRMInstanceHandle", false, new ConnectionWork<DSHandle[]>() {
			public DSHandle[] run(DbConnection c, DbMembership m) throws DSException {
				return c.getHandlesFromRecordID(rmID);
			}
		});
	}

	public DSRMERecordObject getRMObject(String rmID) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getDSRMERecordObject(rmID);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public DSRMERecordObjectIterator getRMObjects(String[] rmIDs) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getDSRMERecordObjects(rmIDs);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public DSRMERecordObjectIterator getSuccessorChain(String rmID) throws DSException {
		rmLicensed();
		try {
			return getRMESession().getSuccessorChain(rmID);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public void setSuccessor(String rmID, String successorID) throws DSException {
		rmLicensed();
		try {
			getRMESession().setSuccessor(rmID, successorID);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public void setRelatedRecords(String[] rmIDs) throws DSException {
		rmLicensed();
		try {
			getRMESession().createEmailAttachmentRelationship(rmIDs);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public String makeRecordName(DSHandle handle) throws DSException {
		rmLicensed();
		try {
			return getRMESession().makeRecordName(handle);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	public void submitRecordPropertyChange(DSHandle handle, Map properties) throws DSException {
		rmLicensed();
		try {
			getRMESession().submitRecordPropertyChange(handle, properties);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
		emitObjectEvent(32, new DSEventObjectInfo[] {new DSEventObjectInfo(handle, null, null, loginPrincipalHandle)},
						(String[]) properties.keySet().toArray(new String[properties.size()]));
	}

	/**
	 * Declares the object as a record; a document keeps all its versions in the record when
	 * retainAllVersions is set. Returns the ID of the record.
	 */
	public String declareRecord(DSHandle handle, DSRMComponentID component, DSRMRecordType recordType,
								Map properties, boolean isDocument, boolean retainAllVersions)
		throws DSException
	{
		Map props = (properties == null) ? new HashMap() : new HashMap(properties);
		if (isDocument) {
			props.put("ds_rm_retainAllVersions", Boolean.valueOf(retainAllVersions));
		}
		DeclarationInfo info = declareRecordInfo(handle, component, recordType, props, null);
		return (info == null) ? null : info.getRecordID();
	}

	public void saveClassificationProperties(final DSHandle handle, final Map properties,
											 final DbInstancePropertyInfo[] newInstanceProperties,
											 final String[] toBeRemoved)
		throws DSException
	{
		readWriteMode();
		// Classification data changes neither the modified date nor the record state.
		withConnection("saveClassificationProperties", true, new ConnectionWork<Object>() {
			public Object run(DbConnection c, DbMembership m) throws DSException {
				if (!c.checkPermissions(handle, m, 2)) {
					throw new DSAuthorizationException(DSException.ACCESS_DENIED, "must have write access");
				}
				c.saveProperties(handle, properties, newInstanceProperties, toBeRemoved, m, false, false);
				return null;
			}
		});
		server.setHaveClassifications(null);
		emitClassificationChangedEvent(handle);
	}
}
