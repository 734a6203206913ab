package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMEServer;
import com.cymelia.docushare.recordsmgmt.DSRMESession;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession {

    private final BackendServerImpl server;
    private DSHandle loginPrincipalHandle;

    private DSRMESession rmeSession = null;
    private static DSRMEServer rmeServer = null;
    private static Boolean rmeServerSynchronizer = new Boolean(true);

    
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
            throw new DSBadStateException(24,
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
            throw new DSBadStateException(24,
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
            throw new DSBadStateException(24,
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
            throw new DSBadStateException(25,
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
    public void setLicenseKey(String newLicKey)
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
        dslLicense.setLicenseKey(newLicKey);
        // This must follow setLicenseKey, so that the server reads the new key rather than the old
        // one.
        server.licenseChanged();

        emitConfigChangedEvent("license");
        if (server.logger.isTraceEnabled()) {
            endTrace("BackendSessionImpl.setLicenseKey", st);
        }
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
             throw new DSBadStateException(24,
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
                                               int maxItems)
        throws DSException {
        long st = 0;
        if (server.logger.isTraceEnabled()) {
            st = beginTrace("BackendSessionImpl.getAccessDataWithin ");
        }
        if (!server.readModeNeeded()) {
            throw new DSBadStateException(24,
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
                                              maxItems, 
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
            throw new DSBadStateException(24,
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
            throw new DSBadStateException(24,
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
                throw new DSAdminPrivilegeException(6, 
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
            throw new DSException(28, e);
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
            throw new DSBadStateException(24,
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
            throw new DSException(28, e);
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
            throw new DSBadStateException(24,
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
            throw new DSException(28, e);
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
            throw new DSBadStateException(24,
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
            throw new DSException(28, e);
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

}
