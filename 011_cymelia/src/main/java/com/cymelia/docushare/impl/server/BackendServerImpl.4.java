package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.authentication.AuthenticationFactory;
import com.cymelia.docushare.authentication.AuthenticationServer;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.monitor.DSService;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements BackendServer, IConfigurable, DSService, DSListener {
	ContentStore contentStore;
	private static long schemaVersion;
	
	/**
	* The guid associated with this backend server
	*/
	public final DSServerID serverID;
	
	/**
	* Handles of the admin and guest principals
	*/
	public DSHandle			admin_handle = null;
	public DSHandle			guest_handle = null;

	private static final WeakHashSet<BackendSession> sessionSet = new WeakHashSet<BackendSession>(); 
	
	private Map<DSHandle,DbMembership> memberships = Collections.synchronizedMap(new HashMap<DSHandle,DbMembership>());
	private HashMap<DSHandle, String> userDomainMap = new HashMap<DSHandle, String>();
	private HashMap<DSHandle, String> userLevelMap = new HashMap<DSHandle, String>();
	private HashMap<DSHandle, Boolean> userIsActiveMap = new HashMap<DSHandle, Boolean>();

	private List<ShortLivedLogin> shortLivedLogins = null; 
	private static Boolean listSynchronizer = new Boolean(true); 
    private int guestLimit = 5;
    private int guestLimitExceeded = 0;
	private Map<String,Integer> failedLoginMap = new HashMap<String,Integer>();
	private static Boolean failedLoginSynchronizer = new Boolean(true);
	
	private	String[] userLevelsLicensed 		= null;

	public DSServerPropertyBean b = new DSServerPropertyBean();
	private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean(); 

	/**
	 * The logger for this class.
	 */
	public Logger logger = null;
	private String mode = "ReadWrite";

	@Override
	public SessionInfoBean createSession(String domain, String username, String password, String applicationName) throws DSException,DSAuthenticationException,DSInvalidLicenseException {
		if (logger.isTraceEnabled())
			logger.trace("createSession - login");

		BackendSessionImpl bsession = null;
		DSHandle user = null;
		boolean changePassword = false;
		Date passwordExpiration = null;
		
		try {
			boolean isExternal = new DomainTableImpl().isExternal(domain);
			boolean checkPassword = (!isExternal && (b.getChangePasswordAtFirstLogin() != 2 ||
					 								 b.getEnablePasswordLoginFailMax() ||
					 								 b.getEnablePasswordAging()));
			
			SessionLoginBag bag = createSessionLogin(domain, username,password,checkPassword);
			user = bag.handle;
			if (!isExternal) {
			changePassword = bag.changePassword;
			passwordExpiration = bag.passwordExpiration;
			}
			long sessionID = generateSessionID();
			addAppSession(sessionID, applicationName, user);
			bsession = new BackendSessionImpl(this,sessionID,applicationName,user,domain, (String)userLevelMap.get(user));
			bsession.updateLastLogin();
			sessionSet.add(bsession);
			userDomainMap.put(user, domain);
            // The session is fully constructed before the login event is emitted.
            try {
                emitLoginSucceededEvent(user);
            } catch ( NullPointerException npe ) {
                // Event failures are logged but do not abort the login.
                logger.error("BackendSessionImpl.createSession(...): got a null pointer exception from a call to emitLoginSucceededEvent");
            } catch ( Exception e ) {
                logger.error("BackendSessionImpl.createSession(...): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());
            }
			addAccessData(new DSHandle[] {user}, 5, "", user);
		} catch (DSException de) {
			emitLoginFailedEvent(domain, username);
			throw de;
		}
		
		try {
			bsession.exportObject();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
		if ( logger.isTraceEnabled() )
			logger.trace("end createSession");

			return new SessionInfoBean(bsession, user, domain, (String)userLevelMap.get(user), getMode(), getMembership(user).getMembership(), getMembership(user).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
			}			
	
	private SessionLoginBag createSessionLogin(String domain, String username,String password,boolean doPasswordCheck) throws DSException,DSAuthenticationException,DSInvalidLicenseException {

		DbConnection connection = null;
		int myFailedLogins = 0;
        DSHandle user = null;
		boolean changePassword = false;
		Date passwordExpiration = null;
        String userLevel = null;
		boolean isActive = true;
		
		try {
			if (username != null) {
				connection = getConnection("lookupUserForLoginCheck");
		        DbResultItem result = connection.lookupUserForLoginCheck(username, domain);
				if ( result == null )
					result = connection.lookupUserForLoginCheck(username.toLowerCase(), domain);
		        if ( result != null ) {
                    user = result.getHandle();
                    userLevel = (String)result.getProperties().get("userLevel");
                    
                    passwordExpiration = (Date)result.getProperties().get("passwordExpiration");
                    if (result.getProperties().get("failedLoginCount") != null) {
                        myFailedLogins = ((Integer) result.getProperties().get("failedLoginCount")).intValue();
                    }
                    if (result.getProperties().get("changePasswordAtLogin") != null) {
                        changePassword = ((Boolean) result.getProperties().get("changePasswordAtLogin")).booleanValue();
                    }
					isActive = ((Boolean) result.getProperties().get("isActive")).booleanValue();
                }
		        releaseConnection(connection);
		        connection = null;
				Integer soFar;
				synchronized(failedLoginSynchronizer) {
					soFar = (Integer)failedLoginMap.get(username);
				}
				if (soFar != null) {
					myFailedLogins = soFar.intValue();
				}
				if (doPasswordCheck
					&& b.getEnablePasswordLoginFailMax()
					&& myFailedLogins >= b.getFailedLoginMaxTries()) {
					throw new DSException(36, "Too many failed logins.");
				}
				if (myFailedLogins > 0) {
					// Wait longer with each failed login.
			        int loginRetryWaitMultiple = 3; 			// This is in seconds
     		        int loginRetryWaitDoubleEvery = 10;  		// Double wait every 10 tries
			        int sleepTime = myFailedLogins 
							* (loginRetryWaitMultiple * 1000)	// Convert to milliseconds
							* ((myFailedLogins / loginRetryWaitDoubleEvery) + 1);
					try {
						Thread.sleep(sleepTime);	
					} catch (Exception e) {
						// If we are interrupted, do nothing.
					}			
		        }
			}
			
			try {
				// decode password if necessary
			encodeUtility encoder = new encodeUtility();
			password = encoder.decodeThis(password);
            
            AuthenticationServer authServer = AuthenticationFactory.createServer(domain);
			// No authentication server is available for this domain
			if(authServer == null)
				throw new DSAuthenticationException(2,
					                            "Authentication not available. Maybe config problem?");	
            if (!authServer.authenticate(domain, username, password)) {
				addAccessData(new DSHandle[] {user}, 30, "", user);
                myFailedLogins++;
				if (mode.equals("ReadOnly")) {
					// In read-only mode failed logins are only counted in memory
					synchronized(failedLoginSynchronizer) {
						failedLoginMap.put(username, new Integer(myFailedLogins));
					}
				} else {
					if (user != null) {
						connection = getConnection("saveProperties - failedLogin");
						DbMembership beAdminCaller = getMembership(connection, admin_handle);
						Map<String, Integer> props = new HashMap<String, Integer>();
						props.put("failedLoginCount", new Integer(myFailedLogins));
						connection.saveProperties(user, props, beAdminCaller, false, true);
						releaseConnection(connection);
						connection = null;
					}					
				}
                throw new DSAuthenticationException(15, "Login failed 1");
            }
			} catch (AuthenticationException e) {
				throw new DSAuthenticationException(15, "Login failed 2", e);
			}
            
            // 
            // If (user == null && username != null) then we are dealing with an account that exists in the authentication
            // system, but was not found before authenticating.
            // 
            if (user == null && username != null) {
                connection = getConnection("lookupUserForLoginCheck");
    	        DbResultItem result = connection.lookupUserForLoginCheck(username, domain);
    			if ( result == null )
    				result = connection.lookupUserForLoginCheck(username.toLowerCase(), domain);
    	        if ( result != null ) {
                    user = result.getHandle();
                    userLevel = (String)result.getProperties().get("userLevel");
					isActive = ((Boolean) result.getProperties().get("isActive")).booleanValue();												
                    passwordExpiration = null;
                    changePassword = false;
                }
    	        releaseConnection(connection);
    	        connection = null;
    		}
            
    	    if ( user == null ) {
    	    	throw new DSAuthenticationException(15, "Login failed 3, looking up username " + username + " in domain " + domain);
            }
    	    
    	    String access = commonPropsBean.getSiteAccess();

    	    if ( !access.equalsIgnoreCase("guest")  ) {
    	    	if ( username == null ) {
    	    		throw new DSException(5, "Site is restricted to registered users." );
    	    	} else if ( access.equals("admin") ) {
    		    	DbMembership membership = getMembership(user);
    				if ( !membership.isAnyAdmin() ) {
    					throw new DSException(5, "Site is restricted to admin access.");
    				}
    	    	}
    	    }
	
    	    // If the caller of this method is asking the server not to perform
			// the check, make sure the other variables will not be interpreted. 
			if ( doPasswordCheck ) {
				if (b.getChangePasswordAtFirstLogin() == 2)
					changePassword = false;
				if (!b.getEnablePasswordAging())
					passwordExpiration = null;
			} else {
				changePassword = false;
				passwordExpiration = null;
			}
		
            userDomainMap.put(user, domain);
            userLevelMap.put(user, userLevel);
			userIsActiveMap.put(user, new Boolean(isActive));
        } finally {
        	if ( connection != null )
        		releaseConnection(connection);
        }

        return new SessionLoginBag(user, changePassword, passwordExpiration);
    }

	 @Override
	 public SessionInfoBean createSession(DSCredential credentials) throws DSException,DSAuthenticationException,DSInvalidLicenseException {
		 return createSession(credentials, (String)null);
	 }

	 @Override
	 public SessionInfoBean createSession(DSCredential credentials, String applicationName) throws DSException,DSAuthenticationException,DSInvalidLicenseException {
		 BackendSessionImpl bsession = null;
		 System.currentTimeMillis();

		 if ( credentials == null || !(credentials instanceof BackendCredential) ) {
			 throw new DSAuthenticationException(16, "Invalid credentials: " + (credentials == null ? "null" : credentials.getClass().getName()));
		 }
		 BackendCredential bcredentials = (BackendCredential) credentials;
		         	
		 if ( logger.isTraceEnabled() )
			 logger.trace("createSession - credential " + bcredentials.getLoginPrincipalHandle());
		 
		 if ( !bcredentials.validServer(serverID) ) {
			 throw new DSAuthenticationException(16, "Invalid credentials");
		 }
		 
		 DSHandle login = bcredentials.getLoginPrincipalHandle();
		 userDomainMap.put(login, bcredentials.getDomain());

		 DbMembership membership = null;
		 DbConnection connection = null;

		 boolean changePassword = false;
		 Date passwordExpiration = null;
		 try	{
			 Exception theException = null;
			 String userLevel = (String)userLevelMap.get(login);
			 boolean isActive = true;
			 Boolean activeValue = (Boolean)userIsActiveMap.get(login);
			 if (activeValue != null)
				 isActive = activeValue.booleanValue();
			 try {
				 if ( userLevel == null || activeValue == null ) {
					 try {
						 // Load the user level and the active flag from the database.
						 connection = getConnection("getUserLevel");
						 DbResultItem resultItem = ((DbConnection)connection).loadProperties(login, new DSSelectSet(new String[] {"userLevel", "isActive"}), getMembership(connection, admin_handle));
						 userLevel = (String)resultItem.getProperties().get("userLevel");
						 isActive = ((Boolean)resultItem.getProperties().get("isActive")).booleanValue();
						 
						 userLevelMap.put(login, userLevel);
						 userIsActiveMap.put(login, new Boolean(isActive));
					 } catch ( Exception e ) {
						 logger.error("BackendServerImpl.createSession: got this exception trying to get userLevel: "+e.getClass().getName()+" with this message: "+e.getMessage());						 
						 theException = e;
					 }
					 
					 if (userLevel == null || theException != null) {
						 logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");						 
						 throw new DSException(1113, login.toString());
					 }
				 }
				 
				 if (!isActive) {
					 logger.error("BackendServerImpl.createSession: user account is inactive: "+login.toString());						 
					 throw new DSException(505, login.toString());
				 }
		 
				 try {
					 // Reuse the connection if one is already open.
					 if ( connection == null )
						 connection = getConnection("getMembership");
					 membership = getMembership(connection, login);
				 } catch ( Exception e ) {
					 logger.error("BackendServerImpl.createSession: got this exception trying to get membership: "+e.getClass().getName()+" with this message: "+e.getMessage());						 
					 theException = e;
				 }

				 if (membership == null || theException != null) {
					 logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");						 
					 throw new DSException(1113, login.toString());
				 }
		 
				 changePassword = membership.changePasswordAtLogin(connection);
				 passwordExpiration = membership.getPasswordExpiration(connection);
			 } finally {
				 if ( connection != null )
					 releaseConnection(connection);
				 connection = null;
			 }
			 // Stash the domain in the memberships object
			 membership.setDomain(bcredentials.getDomain());
			 synchronized(memberships) {
				 memberships.put(login, membership); 
			 }
			 
			 String access = commonPropsBean.getSiteAccess();
			 if ( !access.equalsIgnoreCase("guest") ) {
				 if ( access.equalsIgnoreCase("admin") ) {

					 if (!membership.isAnyAdmin()) {
						 throw new DSException(5, "Site is restricted to admin access.");
					 }
				 }
			 }
				
				DomainTable dt = new DomainTableImpl();
				boolean isExternal = dt.isExternal(bcredentials.getDomain());
				if ( changePassword || passwordExpiration != null ) {
					if ( isExternal ) {
						changePassword = false;
						passwordExpiration = null;
					} else {
						if (b.getChangePasswordAtFirstLogin() == 2)
							changePassword = false;
						if (!b.getEnablePasswordAging())
							passwordExpiration = null;
						
					}
				}
			 
			 if ( isExternal ) {
				 DirectoryServer directoryServer = DirectoryFactory.createServer( bcredentials.getDomain() );
				 directoryServer.synchronize( bcredentials.getDomain(), bcredentials.getLoginPrincipalHandle() );
				 directoryServer.close();
			 }
			
				long sessionID = generateSessionID();
				addAppSession(sessionID, applicationName, login);
				// Track concurrent guest logins against the guest limit.
				if ( guestLimit < DSLicenseCodes.LIMIT_VALUE_UNLIMITED && guest_handle.equals(bcredentials.getLoginPrincipalHandle()) ) {
					synchronized ( listSynchronizer ) {	
						int index = getExistingShortLivedLogin(bcredentials); 
						if ( index != -1 ) {
							shortLivedLogins.set( index, new ShortLivedLogin( bcredentials.getLoginPrincipalHandle(),
																		sessionID, 
						                                                bcredentials.hashCode()) ); 
						} else if ( !canAddLogin() ) {
							guestLimitExceeded++;
							logger.error("BackendServerImpl.createSession: Exceeded limit for concurrent Guest logins.");						 
							throw new DSInvalidLicenseException(35, "Exceeded limit for concurrent Guest logins.");
				        } 
				        else {
							shortLivedLogins.add( new ShortLivedLogin(bcredentials.getLoginPrincipalHandle(), 
																		sessionID, 
					                            						bcredentials.hashCode()) );
						}
						if ( logger.isDebugEnabled() )	
							logger.debug("BackendServerImpl.createSession: added/reset shortLived guest session " + "(" + sessionID + ")" + ", total now: "+shortLivedLogins.size());						 
					}
				}
				bsession = new BackendSessionImpl(this,sessionID,applicationName,login,bcredentials.getDomain(),userLevel,bcredentials.forInternalUse());
				sessionSet.add(bsession);
		 } catch (DSException de) {
			 logger.error("Exception in createSession credential, " + de.getClass().getName()+" with this message: "+de.getMessage());						 
			 throw de;
		 }

		try {
			bsession.exportObject();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
		if ( logger.isTraceEnabled() )
			logger.trace("end createSession");
		return new SessionInfoBean(bsession, login, bcredentials.getDomain(), (String)userLevelMap.get(login), getMode(), membership.getMembership(), membership.isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
	}
	
	private SessionInfoBean createSession(DSHandle userHandle, String username, String domainName, String userLevel) throws DSException {
		if ( logger.isTraceEnabled() )
			logger.trace("createSession - userHandle on " + userHandle);

		BackendSessionImpl bsession = null;
		System.currentTimeMillis();

		DSHandle login = userHandle;
		userDomainMap.put(userHandle, domainName);

		DbMembership membership = null;
		try	{
			Exception theException = null;
			try {
				membership = getMembership(login);
			} catch ( Exception e ) {
				logger.error("BackendServerImpl.createSession: got this exception trying to get membership: "+e.getClass().getName()+" with this message: "+e.getMessage());						 
				theException = e;
			}

			if (membership == null || theException != null) {
				logger.error("BackendServerImpl.createSession: I'm assuming that the user doesn't exist");						 
				throw new DSException(1113, login.toString());
			}

			// Stash the domain and userLevel in the memberships object
			membership.setDomain(domainName);
			membership.setUserLevel(userLevel);
			synchronized(memberships) {
				memberships.put(login, membership); 
			}
				
			String access = commonPropsBean.getSiteAccess();
			if ( !access.equalsIgnoreCase("guest") ) {
				if ( access.equalsIgnoreCase("admin") ) {
					if (!membership.isAnyAdmin()) {
						throw new DSException(5, "Site is restricted to admin access.");
					}
				}
			}
			DomainTable dt = new DomainTableImpl();
			if ( dt.isExternal( domainName ) ) {
				DirectoryServer directoryServer = DirectoryFactory.createServer( domainName );
				directoryServer.synchronize( domainName, username );
				directoryServer.close();
			}
			
			bsession = new BackendSessionImpl(this,generateSessionID(),"",login,domainName,userLevel);
			sessionSet.add(bsession);
			
		} catch (DSException de) {
			logger.error("Exception in createSession credential, " + de.getClass().getName());						 
			throw de;
		}

		try {
			bsession.exportObject();
		} catch (RemoteException e) {
			throw new DSException(28, e);
		}
		if ( logger.isTraceEnabled() )
			logger.trace("end createSession");
		return new SessionInfoBean(bsession, login, domainName, userLevel, getMode(), membership.getMembership(), membership.isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), false, null, schemaVersion, contentStore.getContentWorkingDir());
	}

	// Looks up the account mapped to userHandle on the target server and creates a session for it.
	// Without a mapped account a guest session is created where guest access is allowed.
	// Requests for other servers are passed on to the remote server.
	@Override
	public SessionInfoBean getBestSession(DSServerID targetServerID, DSHandle userHandle) throws DSException {
		if (targetServerID.equals(getID())) {
			DbConnection connection = null;
			DSHandle mappedHandle = null;
			String domainName = null;
			String userLevel = null;
			String username = null;
			// Local server
			try {
				connection = getConnection("getBestSession");
				DSHandle[] mappedHandles = connection.getMappedHandles(null, userHandle);
				if (mappedHandles != null && mappedHandles.length == 1) {
					mappedHandle = mappedHandles[0];
				}
				if (mappedHandle != null) {
					DbResultItem resultItem = ((DbConnection)connection).loadProperties(mappedHandle, new DSSelectSet(new String[] {"domain", "username", "userLevel"}), getMembership(connection, admin_handle));
					domainName = (String)resultItem.getProperties().get("domain");
					username = (String)resultItem.getProperties().get("username");
					userLevel = (String)resultItem.getProperties().get("userLevel");
				}
			} catch (DatabaseException e) {
				throw new DSException(e.errorCode, e);
			} finally {
				if ( connection != null )
					releaseConnection(connection);
			}
			
			if (mappedHandle == null) {
				if ( commonPropsBean.getSiteAccess().equalsIgnoreCase("guest") &&
					 !isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS) ) {
					return(createSession());
				} else {
					throw new DSException(5, "No mapped account on site " + targetServerID.toString()+".  Guest access not allowed.");
			   }
			}

			SessionInfoBean sessionInfo = null;
			sessionInfo = createSession(mappedHandle, username, domainName, userLevel);
			return sessionInfo;
		} else {
			// Remote server
			try {
				return (getRemoteServer(targetServerID)).getBestSession(targetServerID, userHandle);
			} catch (RemoteException r) {
				throw new DSException(28, r);
			}
		}		
	}
		

	// Set up the specific login session for the change password dialog.
	@Override
	public SessionInfoBean createChangePasswordSession(String domain, String username, String password)
		throws DSException,DSAuthenticationException,DSInvalidLicenseException {

		if ( logger.isTraceEnabled() )
			logger.trace("createChangePasswordSession");

		BackendSessionImpl bsession = null;

		DSHandle user = null;
		boolean changePassword = false;
		Date passwordExpiration = null;
		try {
			
			 SessionLoginBag bag = createSessionLogin(domain, username, password,false);
			 user = bag.handle;
			 if (!new DomainTableImpl().isExternal(domain)) {
				changePassword = bag.changePassword;
				passwordExpiration = bag.passwordExpiration;
			 }
		
			 bsession = new BackendSessionImpl(this,generateSessionID(),"Change Password", user, domain, (String)userLevelMap.get(user));
			 sessionSet.add(bsession);
            try {
                emitLoginSucceededEvent(user);
            } catch ( NullPointerException npe ) {
                // Event failures are logged but do not abort the login.
                logger.error("BackendSessionImpl.createChangeLoginSession(...): got a null pointer exception from a call to emitLoginSucceededEvent");
            } catch ( Exception e ) {
                logger.error("BackendSessionImpl.createChangeLoginSession(...): got this exception from a call to emitLoginSucceededEvent: "+e.getClass().getName()+" with this message: "+e.getMessage());

            }
			 try {
					 bsession.exportObject();
			 } catch (RemoteException e) {
					 throw new DSException(28, e);
			 }
         addAccessData(new DSHandle[] {user}, 5, "", user);
	    	} catch (DSException de) {
 			emitLoginFailedEvent(domain, username);
    		throw de;
   	 	}
		 if ( logger.isTraceEnabled() )
			 logger.trace("end createChangePasswordSession");

			return new SessionInfoBean(bsession, user, domain, (String)userLevelMap.get(user), getMode(), getMembership(user).getMembership(), getMembership(user).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(), changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
			}			
	
}
