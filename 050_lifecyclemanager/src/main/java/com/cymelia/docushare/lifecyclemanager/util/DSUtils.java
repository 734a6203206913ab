/*
 * Static helpers the lifecycle manager uses to work with a DocuShare server: opening an admin
 * session over RMI, listing roots, users and groups, turning handles into titles and e-mail
 * addresses, and checking membership in the configured LCM users group. createLCMRootURL, which
 * main also runs, finds or creates the root URL pointing at PolicyListing.jsp and records its
 * handle in the LCMhomepageURL system property. modifyHomePageURLPermission reads that property,
 * so createLCMRootURL must run first in the same JVM. Access checks read
 * LifecycleManagerConstants.LCM_USERS_GROUP, and checkDefaultLCMGroup can store and reload that
 * value for later calls. Most methods log exceptions and return an empty, null, false or failure
 * value instead of throwing.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.lifecyclemanager.comparator.DSObjectHandleComparator;
import com.cymelia.docushare.lifecyclemanager.comparator.DSVectorGroupComparator;
import com.cymelia.docushare.lifecyclemanager.comparator.DSVectorUserComparator;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSURL;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class DSUtils {

	/**
	 * Builds the session in steps: read the RMI port from config/Monitor.xml under the install
	 * directory, publish it as a system property, resolve the DSServer address through the service
	 * locator, then ask the monitoring service for a credential. Any exception is logged and the
	 * method returns null, so callers such as isSolr must check for null.
	 */
	public static DSAdminSession getAdminSession() {
		DSSession adminSession=null;
		try {
			String dshome = System.getProperty("com.cymelia.docushare.install");
			MonitorConfig mc = MonitorConfig.getConfig(dshome
					+ File.separator + "config" + File.separator
					+ "Monitor.xml");
			String sRMIPort = mc
					.getRMIPortNumber();
			// Set before the service locator is created so that the lookups below use the port
			// read from Monitor.xml.
			System.setProperty("com.cymelia.docushare.rmi.port",sRMIPort );

			ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
			String rmiName = serviceLocator.getAddress("DSServer", ServiceLocator.DSSERVICE);
			DSFactorySpiImpl factorySpiImpl = new DSFactorySpiImpl();
			DSServer dsserver = factorySpiImpl.createServer(rmiName);			
			DSService dssvc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
			// The session is created from this credential rather than from a user name and
			// password.
			DSCredential Cred = dssvc.getCredential("123");
			adminSession = dsserver
					.createSession(Cred);
		} catch (Exception e) {
			LifecycleManagerLogs.logger.error("Exception in getAdminSession in Lifecycle Manager: Caught Exception: Failed to createSession via IConfigurable/ServiceLocator. try DSFactorySpi instead" , e);
		}
		
		if(adminSession==null){
			LifecycleManagerLogs.logger.debug("DSUtils.getAdminSession(): Failed to createSession via IConfigurable/ServiceLocator and DSFactorySpi."); 
		}
		
		// The cast assumes the server hands back an admin session; when creation failed, null
		// passes through the cast unchanged.
		return (DSAdminSession) adminSession;
	}

    /**
     * This method is used to get the root objects of the DocuShare Server.
     *
     * @param  DSSession
     * @return List of root objects
     */
    public static List<DSObject> getRootObjects(DSSession dssession){

		// A root the session may not read is skipped on its own. A DSException from the iterator
		// ends the scan, but the roots gathered so far are still sorted and returned, so the
		// result may be partial.
		List<DSObject> rootList = new ArrayList<DSObject>();
		DSObject rootObject = null;
		try {
			DSObjectIterator objIterator = dssession
					.rootObjects(DSSelectSet.NO_PROPERTIES);
			while (objIterator.hasNext()) {
				try {
					rootObject = objIterator.nextObject();
					rootList.add(rootObject);
				} catch (DSAuthorizationException e) {
					LifecycleManagerLogs.logger.error("Authorization exception in getRootObjects is ",e);
				}
			}
		} catch (DSException dse) {
			LifecycleManagerLogs.logger.error("The DSException in getRootObjects is ",dse);
		}
		//sort list by handle
		Collections.sort(rootList, new DSObjectHandleComparator());
		return rootList;
	}
	
	
	/**
	 * Does the same walk as getRootObjects but keeps only the handles, and logs unreadable roots
	 * at debug rather than error level. It sorts with the same handle comparator, so both lists
	 * come back in the same order.
	 */
	public static List<DSHandle> getRootHandles(DSSession dssession){
		
		List<DSHandle> rootList = new ArrayList<DSHandle>();
		DSObject rootObject = null;
		try {
			DSObjectIterator objIterator = dssession
					.rootObjects(DSSelectSet.NO_PROPERTIES);
			while (objIterator.hasNext()) {
				try {
					rootObject = objIterator.nextObject();
					rootList.add(rootObject.getHandle());
				} catch (DSAuthorizationException e) {
					LifecycleManagerLogs.logger.debug("Authorization exception in getRootHandles is ",e);
				}
			}
		} catch (DSException dse) {
			LifecycleManagerLogs.logger.error("The DSException in getRootHandles is ",dse);
		}
		//sort list by handle
		Collections.sort(rootList, new DSObjectHandleComparator());
		return rootList;

	}
    
	/**
	 * Tests a login against the host, port and domain read by PropertyManager. Any exception gives
	 * false: a wrong password, an unknown user, an unreachable server, a non-numeric dsport, or a
	 * session that cannot be cast to an admin session. A false result therefore does not say which
	 * of these happened.
	 */
	public static boolean isUserExists(String user,String password){
		DSSession dsSession=null;
		try {
			String dsHost = PropertyManager.getProperty("dshost");
			String port = PropertyManager.getProperty("dsport");
			int dsPort = Integer.parseInt(port);
			String dsDomain = PropertyManager.getProperty("dsdomain");
			DSServer dsServer = DSFactory.createServer(dsHost, dsPort);
			dsSession = (DSAdminSession) dsServer.createSession(dsDomain, user,
					password, "LCM");
			// The session is opened only to prove that the login works, so it is closed at once.
			dsSession.close();
			return true;
		} catch (Exception ex) {
			return false;			
		}
		
	}

    /**
     * This method is used to get the e-mail id of current user/selected item.
     *
     * @param  DSSession
     * @param  Current DSHandle instance
     * @return e-mail id of user
     */
    public static String getUserEmail(DSSession dssession, DSHandle handle) {
		// The result is comma-terminated; for example, a user whose address is a@b gives "a@b,".
		// It is empty when the handle is null, belongs to another class, has no address, or when
		// an error occurs.
		String email = "";
		try {

			DSGroup groupobj = null;
			DSObjectIterator groupiterator = null;
			DSObject userobj = null;
			DSHandle temphdl = null;
			DSSelectSet objProperties = new DSSelectSet(new String[] { "email" });
			if (handle != null && handle.getClassName().equals("User")) {
				userobj = dssession.getObject(handle, objProperties);
				String id = (String) userobj.get("email");
				if (id != null && id.length() > 0)
					email = email + id + ",";
				LifecycleManagerLogs.logger.debug("the email id of user is " + email);
			} else if (handle != null && handle.getClassName().equals("Group")) {
				// For a group, each direct member user adds its address, and each nested group is
				// resolved by a recursive call whose text is appended. A user reached through
				// several groups is therefore listed once for each path.
				groupobj = (DSGroup) dssession.getObject(handle);
				LifecycleManagerLogs.logger.debug("the groupobj is" + groupobj);
				groupiterator = groupobj
						.getMembers(DSSelectSet.NO_PROPERTIES);
				LifecycleManagerLogs.logger.debug("the no of users in group is " + groupiterator.size());
				while (groupiterator != null && groupiterator.hasNext()) 
				{
					try {
						// A member the session cannot read is caught inside the loop, so the
						// remaining members are still processed.
						temphdl = groupiterator.nextObject().getHandle();						
						String str = temphdl.getClassName();
						if (str != null
								&& str.equals("User")) 
						{
							userobj = dssession.getObject(temphdl, objProperties);
							String id = (String) userobj.get("email");
							if (id != null && id.length() > 0)
								email = email + id + ",";
							LifecycleManagerLogs.logger.debug("the email ids of user: "  + temphdl + " in the group: " + handle +  " is " + email);
						} else if (str.equals("Group")) {
							LifecycleManagerLogs.logger.debug("Calling getUserEmail method");
							email = email + getUserEmail(dssession, temphdl);
						}
					} catch (DSAuthorizationException e) {
						LifecycleManagerLogs.logger.debug("Authorization exception in getUsersEmail: ",e);
					}
				}

			}
		} catch (Exception ex) {
			LifecycleManagerLogs.logger.error("Exception in getUsersEmail: ",ex);
		}
		return email;
	}
    
    /**
     * This method is used to get the title of the collection.
     *
     * @param  DSSession
     * @param  Current Collection handle
     * @return title of the collection
     */
	public static String getCollectionTitle(DSSession dssession,String collectionHandle){
		// Returns null, not an empty string, when the handle string is malformed, the object is
		// missing, or it is not a collection; the failed cast is caught with the rest.
		String collectionTitle=null;
		try{
			DSHandle colHdl = new DSHandle(collectionHandle);
			DSSelectSet selectSet = new DSSelectSet(new String[]{"Object.title"});			
			DSCollection Collection=(DSCollection)dssession.getObject(colHdl,selectSet);
			collectionTitle=Collection.getTitle();
			LifecycleManagerLogs.logger.debug("The collection title is " + collectionTitle);
		}catch(Exception ex){
			LifecycleManagerLogs.logger.error("Exception (Accessing Collection Title): ",ex);
		}
		return collectionTitle;
	}

	/**
     * This method is used to get the first parent of an object.
     *
     * @param  
     * @return parent object or null
     */
    public static DSObject getParent(DSObject doc) {

		DSObject parent=null;
		try {
			// Only the first parent the server returns is used. The result is null when there are
			// no parents, when that parent is unreadable, or when any other error occurs.
			DSObjectIterator objIt = doc.getParents(DSSelectSet.ALL_PROPERTIES);
			if (objIt.hasNext()) {				
				try {
					parent= objIt.nextObject();
				} catch (DSAuthorizationException e) {					
					LifecycleManagerLogs.logger.debug("Authorization exception in getParent()",e);
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return parent;
	}
    /**
     * This method is used to get all users of a dssession except User-1.
     *
     * @param  DSSession
     * @return List of Users
     */
    public static List<DSUser> getAllUsers(DSSession dssession) {
    	// Unreadable users are skipped. If a DSException escapes the iterator, the sort below is
    	// skipped too, so the partial list comes back unsorted.
    	List<DSUser> dsUsersListObj = new ArrayList<DSUser>();
		try{
			DSObjectIterator objit = null;
			objit = dssession.instances("User", DSSelectSet.ALL_PROPERTIES);
			DSUser obj = null;		
			while (objit.hasNext()) {
				try {						
					obj = (DSUser) objit.nextObject();
					// Only the user whose handle prints exactly as "User-1" is left out.
					if (obj.getHandle().toString().equals("User-1")) {
						continue;
					}
					dsUsersListObj.add(obj);
				} catch (DSAuthorizationException e) {
					LifecycleManagerLogs.logger.debug("Authorization exception in getALLUsers()",e);
				}
			}
			DSVectorUserComparator user_comparator = new DSVectorUserComparator();
			Collections.sort(dsUsersListObj, user_comparator);
		} catch(DSException e) {
			LifecycleManagerLogs.logger.error("Exception in getALLUsers()",e);
		}		
		return dsUsersListObj;
     }
    
    /**
     * This method is used to get ALl groups of a dssession.
     *
     * @param  DSSession
     * @return List of Groups
     */
    public static List<DSGroup> getAllGroups(DSSession dssession) {
    	// Works like getAllUsers without excluding anything. A DSException during iteration
    	// likewise returns the gathered groups unsorted.
    	List<DSGroup> dsGroupsListObj = new ArrayList<DSGroup>();
		try {
			DSObjectIterator objit = null;
			objit = dssession.instances("Group",DSSelectSet.ALL_PROPERTIES);
			DSGroup obj = null;
			while (objit.hasNext()) {
				try {
					obj = (DSGroup) objit.nextObject();
					dsGroupsListObj.add(obj);
				} catch (DSAuthorizationException e) {
					LifecycleManagerLogs.logger.debug("Authorization exception in getAllGroups()",e);
				}
			}
			DSVectorGroupComparator group_comparator = new DSVectorGroupComparator();
			Collections.sort(dsGroupsListObj, group_comparator);
		} catch (DSException e) {
			LifecycleManagerLogs.logger.error("Exception in getAllGroups()",e);
		}
		return dsGroupsListObj;
    }
    /**
     * This method is used to identify the DSAdmin User.
     *
     * @param  DSSession & User Handle
     * @return boolean value true if it is admin user else false
     */
    public static boolean isUserDSAdminUser(DSSession dssession,DSHandle loginUserHdl) {
    	boolean bUserAdminUser=false;
    	try {
    		DSUser userObj=(DSUser)dssession.getObject(loginUserHdl);
    		// The argument to isAdmin is passed as it stands. Any error, including a handle that
    		// is not a user, leaves the result false.
    		bUserAdminUser=userObj.isAdmin(2);           
    	} catch(Exception ex) {
    		LifecycleManagerLogs.logger.error("Exception in isUserDSAdminUser(): ",ex);
    	}
    	return bUserAdminUser;
    }       
    /**
     * This method is used to identify whether hdl is Collection handle or not.
     *
     * @param  DSSession & strHdl
     * @return valid/inValid strings
     */
    public static String isValidHandle(DSSession dssession,String strHdl) {
      // Reports the literal strings "valid" or "inValid" rather than a boolean. A malformed
      // handle, a missing object or an unreadable object all give "inValid".
      String strIsItValidHandle="inValid";      
      try {        
	      DSObject obj = dssession.getObject(new DSHandle(strHdl));        
	      if(obj.isTypeOf("Collection"))
	      {           
	           strIsItValidHandle="valid";                  
	      }            
      } catch(Exception ex) {            
          LifecycleManagerLogs.logger.error("Exception in isValidHandle(): ",ex);                                
        }  
      return strIsItValidHandle;            
    }
    /**
     * Always returns an empty string; no lookup by user title is done.
     *
     * @param  DSSession & UserTitle
     * @return empty string
     */
    public static String getUserHandle(DSSession dssession,String userTitle) {           
        String strUserHandle="";        
        return strUserHandle;
    }

    /**
     * A blank setting grants access to everyone. Otherwise the result is true only if one of the
     * principal's groups has a handle string equal to the setting, ignoring case. If the setting
     * is null or lacks the text "Group", the loop never runs and the result is false.
     */
    public static boolean isUserValidLCMUser(DSSession dssession, DSLoginPrincipal principal) {    	
    	String lcmUsersGroup=LifecycleManagerConstants.LCM_USERS_GROUP;    
    	
    	LifecycleManagerLogs.logger.debug("lcmUsersGroup " + LifecycleManagerConstants.LCM_USERS_GROUP);
    	
    	// A null setting does not take this early return and ends with false.
    	if(lcmUsersGroup != null && lcmUsersGroup.trim().equals("")){
    		//no access group is set for the lcmUsersGroup property
    		return true;
    	}
    	
    	boolean bIsUserInSpecifiedGroup = false;           	
    	try{       		       		
	    	DSObjectIterator iterator = principal.getGroups(DSSelectSet.NO_PROPERTIES);
	    	
	    	try { //the existence of the group defined in configuration file may be validated here with the group list object.
		    	if(lcmUsersGroup != null && lcmUsersGroup.indexOf("Group")!=-1){
		    
		    		while(iterator.hasNext()) {
			    		DSObject groupObjectsPrincipalIsAssoiciatedWith = iterator.nextObject();
			    		LifecycleManagerLogs.logger.debug("groupObjectsPrincipalIsAssoiciatedWith.getHandle().toString(): " + groupObjectsPrincipalIsAssoiciatedWith.getHandle().toString());
						
						// The whole handle string is compared, and the setting is not trimmed
						// here, so a value with surrounding spaces never matches.
						if(lcmUsersGroup.equalsIgnoreCase(groupObjectsPrincipalIsAssoiciatedWith.getHandle().toString())) {				
		    				bIsUserInSpecifiedGroup = true;
		    				break;
				    	}
		    		}
		    	}
	    	} catch(DSException ex) {//error indicates that the group handle given in the configuration file is not a group() 				
				LifecycleManagerLogs.logger.debug("The group handle " + lcmUsersGroup + " in Configuration file is not valid ",ex);
			}
    		    		
    	} catch(DSException e) {
    		LifecycleManagerLogs.logger.error("Exception while checking for valid user for LCM ",e);
    	}
    	return bIsUserInSpecifiedGroup;        
    }
    /**
     * This method is used to get User Fisrt Name and Last Name.
     *
     * @param  DSSession
     * @param  User Handle
     * @return UserTitle
     */
    public static String getUserTitle(DSSession dssession,String userHandle){
    	// The input may be a comma-separated list, and the branch is chosen only from the first
    	// entry's prefix, "User" or "Group". Each entry adds a name followed by "( handle ),". For
    	// example, "User-5, User-7" yields two such parts, and the final comma stays because only
    	// outer whitespace is trimmed. Any failure, including a null input, throws away the
    	// partial text and returns an empty string.
    	String strUserTitle ="";
    	StringTokenizer userGrpHandleToken = null;
    	try{
    		ThirdPartyMessageDB lifeCycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
    		userHandle = userHandle.trim();
    		if(userHandle.startsWith("User")){
    	    	DSSelectSet userProperties = new DSSelectSet(new String[] {"first_name","last_name"});  	      	    			
    			userGrpHandleToken = new StringTokenizer(userHandle,",");
    			while(userGrpHandleToken.hasMoreTokens()){     				
    				// Tokens are trimmed, so spaces after the commas do not break the handle
    				// parsing.
    				String token = userGrpHandleToken.nextToken().trim();
    				if(token!=null&&!token.equals("")){
	    				DSUser userObj = (DSUser)dssession.getObject(new DSHandle(token), userProperties);
	    				// Last name and first name are passed in that order to the
	    				// personalNameWithFirst message, and the message pattern decides the order
	    				// in which they are shown.
	    				Object[] args = {userObj.getLastName(), userObj.getFirstName()};	    					 				 				
	    				strUserTitle = strUserTitle + lifeCycleMessageObj.get("lifeCycleManager.personalNameWithFirst", args,dssession.getLocale()) + "( " + token +" )," ; 	    				
    				}
    			}    			    			
    		}else if ((userHandle.startsWith("Group"))){
    			DSSelectSet objProperties = new DSSelectSet(new String[] {"title"});
    			userGrpHandleToken = new StringTokenizer(userHandle,",");
			while(userGrpHandleToken.hasMoreTokens()){				
				String token = userGrpHandleToken.nextToken().trim();
				if(token!=null&&!token.equals("")){
					DSGroup groupObj = (DSGroup)dssession.getObject(new DSHandle(token), objProperties);
	    				// Groups show their plain title; no localized pattern is applied.
	    				strUserTitle = strUserTitle + groupObj.getTitle() + "( " +token +" )," ; 
				}
			}
    		}
    	}catch(Exception ex){
    		LifecycleManagerLogs.logger.error("Exception in getUserTitle() for userHandle: "+userHandle,ex);
    		strUserTitle="";    		    		
    	}
    	return strUserTitle.trim();
    	
    }

    /**
     * This method is to create lcm root
     *
     * @param  admin session
     * @return SUCCESS or URL_NOT_CREATED_SUCCESSFULLY
     */
	public static int createLCMRootURL(DSAdminSession dssession) {
		// First scans every URL object for a root whose address contains PolicyListing.jsp. If one
		// exists, its handle is recorded in LCMhomepageURL; if not, a new URL object is built,
		// given access entries, added to the roots and recorded. An empty context root or any
		// exception returns URL_NOT_CREATED_SUCCESSFULLY.
		boolean found = false;
		Locale currentLocale;

		try {
			currentLocale = Localized.getDSSessionLocale(dssession);
			LifecycleManagerLogs.logger.debug("The current locale( in createLCMRootURL )is : " +currentLocale);
			ThirdPartyMessageDB lifeCycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
			DSObjectIterator allURL = dssession.instances("URL", new DSSelectSet(new String[] { "isRoot" }));

			while (allURL.hasNext()) {
				try {
					DSObject nextObject = allURL.nextObject();					
					// Only root URLs are examined; a non-root URL with the same address is
					// ignored.
					if (((DSURL) nextObject).getIsRoot()) {
						String url = ((DSURL) nextObject).getURL();
						LifecycleManagerLogs.logger.debug("url is : " + url);
						if (url.contains("PolicyListing.jsp")) {
							found = true;
							LifecycleManagerLogs.logger.info("URL is already on HOME ROOT");
							// The loop does not stop at the first match, so when several roots
							// match, the last one iterated sets the property.
							System.setProperty("LCMhomepageURL", nextObject.getHandle().toString());
						}
					}
				} catch (DSAuthorizationException e) {
					LifecycleManagerLogs.logger.debug("Authorization exception in createLCMRootURL():",e);
				}
			}

			if (!found) {
				DSClass urlClass = dssession.getDSClass("URL");
				DSProperties urlProto = urlClass.createPrototype();
				urlProto.setPropValue("title",AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.url_string",currentLocale)));
				String dsContextRoot = LifecycleManagerConstants.DS_CONTEXT_ROOT;
				// This check comes before the object is created, so nothing is saved on the server
				// when the context root is empty.
				if (dsContextRoot.equals("")) {
					return LifecycleManagerConstants.URL_NOT_CREATED_SUCCESSFULLY;
				}
				// No separator is inserted, so a context root of "/ds/" gives
				// "/ds/LifecycleManager/PolicyListing.jsp".
				urlProto.setPropValue("url", dsContextRoot+ "LifecycleManager/PolicyListing.jsp");
				DSServer serverObj = dssession.getServer();
				// The default entries are the logged-in principal and the server's
				// all-but-read-only-users group, with the numeric rights passed as they stand.
				DSAclEntry[] dsAclEntryObj =  new DSAclEntry[] {new DSAclEntry(dssession.getLoginPrincipalHandle(), 127),new DSAclEntry(serverObj.all_but_readonly_users_handle(), 108)};
				//By default all non-read-only users get access; a configured LCM users group replaces them
				
				String lcmUsersGroup = LifecycleManagerConstants.LCM_USERS_GROUP;
				// Only the second entry changes, to the configured group; the first is rebuilt
				// exactly as before. The setting is trimmed here, unlike in
				// modifyHomePageURLPermission.
				if(lcmUsersGroup!=null&&!lcmUsersGroup.trim().equals("")){
					dsAclEntryObj[0] = new DSAclEntry(dssession.getLoginPrincipalHandle(), 127);
					dsAclEntryObj[1] = new DSAclEntry(new DSHandle(lcmUsersGroup.trim()), 108);		
				}				
				DSHandle handle = dssession.createObject(urlProto,"containment", null,(DSLoginPrincipal)dssession.getObject(dssession.getLoginPrincipalHandle(),new DSSelectSet()), dsAclEntryObj);
				// The property is set before addRoot runs. If addRoot then fails, the property
				// already holds the new handle, yet the method returns the failure code.
				System.setProperty("LCMhomepageURL", handle.toString());

				DSObject dsobject = dssession.getObject(handle);
				dssession.addRoot(dsobject);									
											
				LifecycleManagerLogs.logger.error("URL is created successfully");
			} //if(!found) ends
	
		} // try ends
		catch (Exception e) {
			LifecycleManagerLogs.logger.error("Exception in createLCMRootURL():",e);
			return LifecycleManagerConstants.URL_NOT_CREATED_SUCCESSFULLY;
		}
		return LifecycleManagerConstants.SUCCESS;
	}

    /**
     * This method is to remove lcm root
     *
     * @param  admin session
     * @return true if a root URL was removed
     */
	public static boolean removeLCMRootURL(DSAdminSession dssession) {
		// Deletes every root URL whose address, lowercased with the session locale, contains
		// "lifecyclemanager". That covers the one made by createLCMRootURL and any other matching
		// root. It returns true if at least one was deleted and leaves LCMhomepageURL unchanged.
		boolean found = false;
		Locale currentLocale;
		try {
			String resourceBundle= "lifecycleMessages";
			currentLocale = dssession.getLocale();
			// The message bundle is built here from its name and the session locale, whereas
			// createLCMRootURL obtains it through ProjectUtils.
			ThirdPartyMessageDB lifeCycleMessageObj = new ThirdPartyMessageDB(resourceBundle, currentLocale);
			DSObjectIterator allURL = dssession.instances("URL", new DSSelectSet(new String[] { "isRoot" }));

			while (allURL.hasNext()) {
				try {
					DSObject nextObject = allURL.nextObject();
					boolean isRoot = ((DSURL) nextObject).getIsRoot();
					if (isRoot) {
						String url = ((DSURL) nextObject).getURL();						
						if(url.toLowerCase(currentLocale).contains("lifecyclemanager")){							
							DSHandle lcmURLHandle = nextObject.getHandle();
							// A failed delete raises an authorization exception, which is caught
							// per URL so the scan continues.
							dssession.deleteObject(lcmURLHandle, DSSelectSet.NO_PROPERTIES);
							found = true;
							LifecycleManagerLogs.logger.debug(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.url_string_removed_successfully",currentLocale)));							
						}																		
					}
				} catch (DSAuthorizationException e) {
					LifecycleManagerLogs.logger.debug("Authorization exception in removeLCMRootURL():",e);
				}
			}
			if (!found) {
				LifecycleManagerLogs.logger.debug(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.url_string_removed_un_successfully",currentLocale)));
			}
		}catch(DSException e) {
			LifecycleManagerLogs.logger.error("Exception in removeLCMRootURL():",e);
		}
		return found;
	}
	
	
	public static String getURLLink() {
		    StringBuffer sb = new StringBuffer();
		    String DSServerURL = "";
		    try {
		      DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
		      if (urlInfo != null) {
		        sb.append(urlInfo.getProtocol());
		        sb.append("://");
		        sb.append(urlInfo.getServerName());
		        sb.append(":");
		        sb.append(urlInfo.getPort());
		        DSServerURL = removePort(sb.toString(), urlInfo.getProtocol(), urlInfo.getPort());
		      } else {
		    	  LifecycleManagerLogs.logger.error("URLInfo object is null from DSConnect"); 
		      }
		    } catch (RemoteException e) {
		    	LifecycleManagerLogs.logger.error("Exception 1 in getURLLink():", e);
		    } catch (NotBoundException e) {
		    	LifecycleManagerLogs.logger.error("Exception 2 in getURLLink():", e);
		    } catch (DSException e) {
		    	LifecycleManagerLogs.logger.error("Exception 3 in getURLLink():", e);
		    }
		    return DSServerURL;
	}

	public static String getContextRoot() {
		String dsContextRoot 					= "";
		try {
			DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
			// Returns an empty string when the lookup fails; the value is the servlet path as
			// reported by the servlet info.
			dsContextRoot = urlInfo.getServletPath();//get servlet context path
		} catch (RemoteException e) {
			LifecycleManagerLogs.logger.error("Exception 1 in getContextRoot():", e);
	    } catch (NotBoundException e) {
	    	LifecycleManagerLogs.logger.error("Exception 2 in getContextRoot():", e);
	    } catch (DSException e) {
	    	LifecycleManagerLogs.logger.error("Exception 3 in getContextRoot():", e);
	    }
		
		return dsContextRoot;
	}
	
	public static String getDSWeb() {
		String dsWeb 							= "";
		try {
			DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect("DSWebServlet", ServiceLocator.OPS);			
			// Returns an empty string when the lookup fails; otherwise returns the command base
			// from the same servlet info used by getContextRoot.
			dsWeb = urlInfo.getCommandBase();//get command base path
		} catch (RemoteException e) {
			LifecycleManagerLogs.logger.error("Exception 1 in getDSWeb():", e);
	    } catch (NotBoundException e) {
	    	LifecycleManagerLogs.logger.error("Exception 2 in getDSWeb():", e);
	    } catch (DSException e) {
	    	LifecycleManagerLogs.logger.error("Exception 3 in getDSWeb():", e);
	    }
		
		return dsWeb;
	}
	
	
	/**
	 * Reads the common configuration through the "Common" config service and returns true when
	 * either the market or the market name equals "XRX". Any failure, including a null value,
	 * gives false.
	 */
	public static boolean isXRXMarket() {		
		try{
			IConfigurable commonConfig = (IConfigurable)DSConnect.connect("Common", ServiceLocator.CONFIG);
			DSCommonPropsBean commonPropsBean =(DSCommonPropsBean)commonConfig.getConfig("123");
			String market = commonPropsBean.getMarket();
			String marketName = commonPropsBean.getMarketName();
			
			LifecycleManagerLogs.logger.info("Market : "+market);
			LifecycleManagerLogs.logger.info("Market Name: "+marketName);
			
			if(market.equals("XRX") || marketName.equals("XRX")) {
				return true;
				}		
		}catch(Exception e){
			LifecycleManagerLogs.logger.error("Exception 1 in getDSWeb():", e);
		}
		return false;
	}
	
	
    private static String removePort(String s, String protocol, int portNum) {
        String pn = "";
        if ((portNum == 80) && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))) {
	          pn = ":80";
	    } else if ((portNum == 443) && (protocol.equalsIgnoreCase("https"))) {
	          pn = ":443";
	    } else if ((portNum == 8080) && (protocol.equalsIgnoreCase("https"))) {
            pn = ":8080";
      } else {
	          return s;
	    }
        // If the port text is not found, for instance because the host was written without it, the
        // string is returned as given.
        int idx = s.indexOf(pn);
        if (idx < 0)
        {
        	return s;
        }
        return s.substring(0, idx)+s.substring(idx + pn.length(), s.length());
	}
    //On install or upgrade, check and create default LCM users group if it is needed.
 	public static synchronized boolean checkDefaultLCMGroup()
	{		
 		// Driven by the marker files doDefaultLCMGroup_new.tmp and doDefaultLCMGroup_upgrade.tmp
 		// in the install directory. The new-install marker is checked first, and when both exist
 		// only it is handled in this call, leaving the upgrade marker for the next call. Being
 		// synchronized keeps two callers from acting on the same marker at once. The method
 		// returns true only when a group was created and its handle stored.
 		boolean bExist_new = false, bExist_upgrade = false, bCreated = false;
		String dshome = System.getProperty("com.cymelia.docushare.install");		 		
		String tmpClassPath_new = dshome + File.separator + "doDefaultLCMGroup_new.tmp";
		File file = new File(tmpClassPath_new);
		bExist_new = file.isFile();
 		String tmpClassPath_upgrade = dshome + File.separator + "doDefaultLCMGroup_upgrade.tmp";
		File file_ug = new File(tmpClassPath_upgrade);
		bExist_upgrade = file_ug.isFile(); 		 		
		String lcmGroup = LifecycleManagerConstants.LCM_USERS_GROUP;
		boolean haveLCMGroup = (lcmGroup != null && !lcmGroup.trim().equals( "" ));
		
	    if(bExist_new){ 
 			if(!haveLCMGroup) {  //Not specify access group in properties, then create LCM default access group            	    		
	    		DSDefaultLCMAccessGroup accessGroup = new DSDefaultLCMAccessGroup();
	 		    // On a new install the group is created with User-2 as its member; the upgrade
	 		    // branch uses the variant without a member argument.
	 		    DSHandle handle = accessGroup.createDefaultLCMAccessGroupWithMember("User-2");
	 		    if(handle != null){
	 		    	LifecycleManagerLogs.logger.info("Create LCM default access group with admin only:" + handle.toString());
	 		   		bCreated = true;	 		    		    	   
	 		    	// The handle is stored and then reloaded so that LCM_USERS_GROUP holds it for
	 		    	// later checks in this JVM.
	 		    	PropertyManager.storeLCMUsersGroup(handle.toString());
	 		    	LifecycleManagerConstants.loadLCMUserGroup();
	 		   		
	 		    }
 			}
	 		 
	 		// The marker is deleted even when a group was already configured or creation returned
	 		// null, so a failed creation is not retried on the next call.
	 		if (file.delete()){
	            System.out.println(file.getName() + " is deleted!");
	        }else{
	            System.out.println("Delete operation is failed.");
	        }
	 		return bCreated;
	    }
	    	 		
 		if(bExist_upgrade){
 			
	 		 if(!haveLCMGroup) { //Not specify access group in properties, then create LCM default access group
		 		DSDefaultLCMAccessGroup accessGroup = new DSDefaultLCMAccessGroup();
			     DSHandle handle = accessGroup.createDefaultLCMAccessGroup();
			     if(handle != null){
	 		    	 LifecycleManagerLogs.logger.info("Create LCM default access group with all users:" + handle.toString());
	 		   		 bCreated = true;
	 		    	 PropertyManager.storeLCMUsersGroup(handle.toString());	 		    	 
	 		    	 LifecycleManagerConstants.loadLCMUserGroup();
	 		     }
		     }
		     	 		 
		     if (file_ug.delete()){
		            System.out.println(file_ug.getName() + " is deleted!");
		      } else {
		            System.out.println("Delete operation is failed.");
		     }
	  	 	 return bCreated;
 		}  	 	
 		
 		return bCreated;
 			
	}  	
 	
    /**
     * This method is used to map the plural label of each DSClass to its label.
     *
     * @param
     * @return TreeMap
     */
    public static TreeMap getDSObjectsMap(DSSession dssession)
    {
    // Keys are English plural labels and values English singular labels, and the TreeMap keeps
    // them sorted by plural label. Two classes with the same plural label leave only the later
    // one, and a class whose labels fail is skipped.
    TreeMap hm = new TreeMap();
    try
    {
      DSClass[] mapclass = dssession.getDSClasses();
      for (int k = 0; k < mapclass.length; k++)
        try
        {
          hm.put(mapclass[k].getLabelPlural(Locale.ENGLISH),mapclass[k].getLabel(Locale.ENGLISH));
        }
        catch (DSException dsex)
        {
        LifecycleManagerLogs.logger.error("DSException while retrieving class labels in English: " + mapclass[k].getName(), dsex);
        }
      }
      catch (DSException dse)
      {
      LifecycleManagerLogs.logger.error("The DSException in getDSObjectsMap is ",dse);
      }
      return hm;
    }
    
    /**
     * This method is used to generate hours integer values.
     *
     * @param
     * @return ArrayList
     */
    public static ArrayList getNextRunHour()
    {
      // Holds Integer values 1 through 12, twelve entries in ascending order.
      ArrayList hourList = new ArrayList();

      try
      {
        for (int k = 1; k <= 12; k++)
        {
          hourList.add(Integer.valueOf(k));
        }
      }
      catch (Exception e)
      {
    	LifecycleManagerLogs.logger.error("The DSException in getNextRunHour is ",e);
      }
      return hourList;
    }
    /**
     * This method is used to generate minutes integer values at interval of 5 min 
     *
     * @param
     * @return ArrayList
     */
    public static ArrayList getNextRunMins()
    {
      // Holds Integer values 0, 5, and so on up to 60 inclusive: thirteen entries.
      ArrayList hourList = new ArrayList();

      try
      {
        for (int k = 0; k <= 60; k+=5)
        {
          hourList.add(Integer.valueOf(k));
        }
      }
      catch (Exception e)
      {
    	LifecycleManagerLogs.logger.error("The DSException in getNextRunMins is ",e);
      }
      return hourList;
    }    
	
	/**
	 * Replaces the access entries of the URL whose handle createLCMRootURL stored in
	 * LCMhomepageURL with a single entry for the configured group. It does nothing when no group
	 * is configured.
	 */
	public static void modifyHomePageURLPermission(DSSession dssession) {
		String sURL = System.getProperty("LCMhomepageURL");
        String lcmGroup = LifecycleManagerConstants.LCM_USERS_GROUP;
        boolean haveLCMGroup = (lcmGroup != null && !lcmGroup.trim().equals( "" ));
		try {
			if(haveLCMGroup) { //Has access group in properties, then modify access group
					DSURL urlObj = (DSURL) dssession.getObject(new DSHandle(sURL));
					// The group setting is used untrimmed here, although the presence check above
					// trims it.
					DSAclEntry[] dsAclEntryObj = new DSAclEntry[] {new DSAclEntry(new DSHandle(lcmGroup), 127)};
					urlObj.replaceAclEntries(dsAclEntryObj, false, true);
					urlObj.save();
			}
		} catch (DSAuthorizationException e) {
			LifecycleManagerLogs.logger.error("The DSAuthorizationException in modifyHomePageURLPermission is ", e);
		} catch (DSException e) {
			LifecycleManagerLogs.logger.error("The DSException in modifyHomePageURLPermission is ", e);
		}
	}
	
	
	/*
	 * to find which index server is running
	 * true if the FulltextIndexServer (Solr) is running, false otherwise
	 */
	public static boolean isSolr() {
		// Opens a new admin session on each call and compares the index service name with
		// "FulltextIndexServer". A null session or a DSException gives false.
		boolean isSolr = false;
		try {
			DSAdminSession adminSession = DSUtils.getAdminSession();
			if( adminSession != null) {
				String name = adminSession.getIndexServiceName();
				if("FulltextIndexServer".equals(name)) {
					isSolr = true;
				}
			}
		} catch (DSException e) {
		}
		return isSolr;
	}
	
	
	/**
	 * Standalone entry point: opens an admin session, finds or creates the LCM root URL, then
	 * exits the JVM without checking the returned status.
	 */
	public static void main(String[] args) {
		DSAdminSession dssession = DSUtils.getAdminSession();
		DSUtils.createLCMRootURL(dssession);
		System.exit(0);
	}
}
