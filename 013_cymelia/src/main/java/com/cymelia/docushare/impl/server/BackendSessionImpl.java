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
					false);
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
					false);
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
		server.releaseSession(this, false);
		isOpen = false;
	}

	protected void finalize() throws Throwable {
		try {
			server.releaseSession(this, true);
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
	
	public DSHandle changeLogin(String domain, String authority, String credential)
		throws DSException, DSAuthenticationException, DSInvalidLicenseException
	{
		loginPrincipalHandle = server.changeLogin(domain, authority, credential, this);
		this.domain = null;
		return loginPrincipalHandle;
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
			throw new DSException(24, "Internal error.  Mode not known in getSystemMode()");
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
			throw new DSAdminPrivilegeException(6,
					                            loginPrincipalHandle.toString() + "Must be admin to set system mode.");
		} 

		else if (newMode == 1 && !membership.isContentAdmin()) {
		    // Must have contentAdmin privilege to put system in Admin mode
			throw new DSAdminPrivilegeException(6,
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
			throw new DSException(28, e);
		}
		catch (MonitorException m) {
			server.logger.error("BackendSessionImpl.setSystemMode 2: caught exception " + m.getClass().getName() + " with message: " + m.getMessage());
			throw new DSException(0, m);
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
			throw new DSBadStateException(24, "Operation failed because system is not in read-write or admin mode");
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
				throw new DSAdminPrivilegeException(6,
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
	throws DSException, DSAdminPrivilegeException
{
	long beginTime = 0;
	if(server.logger.isTraceEnabled()) {
		beginTime = beginTrace("BackendSessionImpl.rebuildSearchIndex");
	}

	  // The caller must be a content admin or a site admin
	  DbMembership membership = server.getMembership(loginPrincipalHandle);
	  if (!membership.isContentAdmin() && !membership.isSiteAdmin())
	    {
	      throw new DSAdminPrivilegeException(6,
	                                          loginPrincipalHandle.toString() + "Must be content or site admin.");
	    }
	  
	  // Make sure we are in read or read-write mode.
	  if (!server.readModeNeeded())
	    {
	      throw new DSBadStateException(24, "Operation failed because system is not in read or read-write mode");
	    }
	  // Ask the search server to rebuild the index.
	  SearchServer searchServer = server.getSearchServer();
      searchServer.reindexAll("123");     

        if(server.logger.isTraceEnabled()) {
		endTrace("BackendSessionImpl.rebuildSearchIndex", beginTime);
	}
 
}

public DSReindexAllStatus rebuildSearchIndexStatus()
throws DSException, DSAdminPrivilegeException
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
	      throw new DSAdminPrivilegeException(6,
	                                          loginPrincipalHandle.toString() + "Must be content or site admin.");
	    }
	  
	  // Make sure we are in read or read-write mode.
	  if (!server.readModeNeeded())
	    {
	      throw new DSBadStateException(24, "Operation failed because system is not in read or read-write mode");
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
	        throw new DSBadStateException(25, "Operation failed because system is not in read-write mode");
	    }
		
		// start a transaction to set the class label
		DbConnection connection = null;
		try {
            connection = server.getConnection("setClassLabel");
            if (!(server.getMembership(connection, loginPrincipalHandle).isContentAdmin()) ) {
                throw new DSAdminPrivilegeException(6, "Not a contentAdmin");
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
	        throw new DSBadStateException(25, "Operation failed because system is not in read-write mode");
	    }
		
		// start a transaction to set the plural class label
		DbConnection connection = null;
		try {
            connection = server.getConnection("setClassLabelPlural");
            if (!(server.getMembership(connection, loginPrincipalHandle).isContentAdmin()) ) {
                throw new DSAdminPrivilegeException(6, "Not a contentAdmin");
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
	        throw new DSBadStateException(25, "Operation failed because system is not in read-write mode");
	    }
		
		// start a transaction to set the property label
		DbConnection connection = null;
		try {
            connection = server.getConnection("setPropLabel");
            if (!(server.getMembership(connection, loginPrincipalHandle).isContentAdmin()) ) {
                throw new DSAdminPrivilegeException(6, "Not a contentAdmin");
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


}
