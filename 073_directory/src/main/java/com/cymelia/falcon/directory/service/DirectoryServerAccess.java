package com.cymelia.falcon.directory.service;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.bean.FalconUserBean;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.util.LDAPDiagnosis;
import com.cymelia.falcon.directory.util.LDAPSignal;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * DirectoryServerAccess.java
 *
 * Encapsulate all other access methods that could be called from external
 * world. Grant it an API layer.
 *
 */

public class DirectoryServerAccess {

	/**
	 * cat, static variable used for logging.
	 */
	private static Logger cat = Logger
			.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");

	/**
	 * ldapConfig, configuration for Ldap service.
	 */
	private final DirectoryServiceConfig ldapConfig;

	/**
	 * objectsManagerFactory, creates managers for the Falcon objects.
	 */
	private final FalconObjectsManagerFactory objectsManagerFactory;

	/**
	 * ldapSignal, tracks the syncing status of the servers.
	 */
	private final LDAPSignal ldapSignal;

	/**
	 * serverChooser, used to get server DirectoryServer, either updatable or
	 * test.
	 */
	private final DSServerChooser serverChooser;

	/**
	 * token
	 */
	private final String token;

	private final DirectoryPeriodicalSyncTaskFactory pullTaskFactory;
	private final DirectoryServiceSyncFactory serviceSyncFactory;
	private final DirectoryUserValidationServiceFactory userValidationServiceFactory;
	
	private final DirectoryLdapUserManagementServiceFactory ldapUserManagementServiceFactory;
	/**
	 * ldap diagnosis util
	 */
	private final LDAPDiagnosis ldapDiagnosis;
	private final String XPATH_PREFIX = "prefix[text()='%s']/@name";

	/**
	 * Used by the factory's create(token). The token is passed on to every server, manager and
	 * service created here.
	 */
	@AssistedInject
	public DirectoryServerAccess(@Assisted final String token,
			final DirectoryServiceConfig ldapConfig,
			final FalconObjectsManagerFactory objectsManagerFactory,
			final LDAPSignal ldapSignal, final DSServerChooser serverChooser,
			final DirectoryPeriodicalSyncTaskFactory pullTaskFactory,
			final LDAPDiagnosis ldapDiagnosis,
			final DirectoryServiceSyncFactory serviceSyncFactory,
			final DirectoryUserValidationServiceFactory userValidationServiceFactory,
			final DirectoryLdapUserManagementServiceFactory ldapUserManagementServiceFactory) {
		this.ldapConfig = ldapConfig;
		this.objectsManagerFactory = objectsManagerFactory;
		this.ldapSignal = ldapSignal;
		this.serverChooser = serverChooser;
		this.token = token;
		this.pullTaskFactory = pullTaskFactory;
		this.ldapDiagnosis = ldapDiagnosis;
		this.serviceSyncFactory = serviceSyncFactory;
		this.userValidationServiceFactory = userValidationServiceFactory;
		this.ldapUserManagementServiceFactory = ldapUserManagementServiceFactory;
	}

	/**
	 * Used by the factory's no-argument create(). The token stays null and is passed on as null.
	 */
	@AssistedInject
	public DirectoryServerAccess(final DirectoryServiceConfig ldapConfig,
			final FalconObjectsManagerFactory objectsManagerFactory,
			final LDAPSignal ldapSignal, final DSServerChooser serverChooser,
			final DirectoryPeriodicalSyncTaskFactory pullTaskFactory,
			final LDAPDiagnosis ldapDiagnosis,
			final DirectoryServiceSyncFactory serviceSyncFactory,
			final DirectoryUserValidationServiceFactory userValidationServiceFactory,
			final DirectoryLdapUserManagementServiceFactory ldapUserManagementServiceFactory) {
		this.ldapConfig = ldapConfig;
		this.objectsManagerFactory = objectsManagerFactory;
		this.ldapSignal = ldapSignal;
		this.serverChooser = serverChooser;
		this.token = null;
		this.pullTaskFactory = pullTaskFactory;
		this.ldapDiagnosis = ldapDiagnosis;
		this.serviceSyncFactory = serviceSyncFactory;
		this.userValidationServiceFactory = userValidationServiceFactory;
		this.ldapUserManagementServiceFactory = ldapUserManagementServiceFactory;
	}

	/**
	 * testServerConnection, this is also an API that could be called from
	 * external interface. With the parameters specified, test whether the
	 * connection could be made.
	 *
	 * @param sHost
	 *            String
	 * @param iPort
	 *            int
	 * @param sFallbackHosts
	 *            String
	 * @param sPrincipal
	 *            String
	 * @param sCredentials
	 *            String
	 * @param bAnonymous
	 *            boolean
	 * @param bSSL
	 *            boolean
	 * @return boolean
	 */
	public boolean testServerConnection(final String sHost, final int iPort,
			final String sFallbackHosts, final String sPrincipal,
			final String sCredentials, final boolean bAnonymous, final boolean bSSL) {
		// Returns true only when connect() reports 0 and close() completes. Any exception is
		// logged and gives false.
		try {
			DirectoryServer dsServer = this.serverChooser.getTestServer(sHost,
					iPort, sFallbackHosts, sPrincipal, sCredentials, bAnonymous,
					bSSL);
			DirectoryServerAccess.cat
					.info("DirectoryServerAccess: testServerConnection "
							+ sHost + ":" + iPort);
			int iResult = dsServer.connect();
			DirectoryServerAccess.cat
					.info("DirectoryServerAccess: testServerConnection result: "
							+ iResult);
			if (iResult != 0) {
				return false;
			}
			dsServer.close();
			return true;
		} catch (Exception e) {
			DirectoryServerAccess.cat
					.error("DirectoryServerAccess: testServerConnection error: "
							+ e);
			System.err.println(e);
		}

		return false;
	}

	/**
	 * searchLdapServer, this is also an API that could be called from external
	 * interface. It will search user or group from the LDAP server,
	 * with the parameters specified or the configuration.
	 *
	 * @param searchValue
	 *            String
	 * @param serverName
	 *            String
	 * @param searchProperty
	 *            String
	 * @param filter
	 *            String
	 * @param isUser
	 *            boolean
	 * @return Element
	 */
	public Element searchLdapServer(final String searchValue,
			final String serverName, final String searchProperty,
			final String filter, final boolean isUser) {

		// get the directory server connection
		DirectoryServer ds = this.serverChooser.getServer(this.token,
				serverName);
        // searchValue and filter must be non-null. An empty string leaves that part out of the
        // search.
        FalconObjectsManager objectManager = this.objectsManagerFactory.create(this.token,
                serverName);
		// Keys are the long property names ("prefix/name"). Values are the LDAP attribute names
		// they map to.
		HashMap<String, String> hmPropertyMaps = new HashMap<String, String>();
		if (isUser) {
			hmPropertyMaps = this.ldapConfig.getServerBean(serverName)
					.get_hmUserPropMapping();
		} else {
			hmPropertyMaps = this.ldapConfig.getServerBean(serverName)
					.get_hmGroupPropMapping();
		}

		// get the searching string
		String StrSearch = "";
		if (!searchValue.isEmpty()) {
			String escapedValue = DirectoryServerAccess
					.escapeFilterValue(searchValue);
			if (searchProperty == null
					|| searchProperty.trim().length() == 0) {
				// With no property given, the value is ORed across every mapped attribute. For
				// attributes cn and mail and the value "jo*" this gives "|(cn=jo*)(mail=jo*)".
				StrSearch = "|";
				for (String attr : hmPropertyMaps.values()) {
					StrSearch = StrSearch + "(" + attr + "=" + escapedValue
							+ ")";
				}
			} else {
				// A property with no mapping leaves the search string empty, so only the filter
				// (if any) applies.
				String ldapAttr = hmPropertyMaps.get(searchProperty);
				if (ldapAttr != null) {// be safe
					StrSearch = ldapAttr + "=" + escapedValue;
				}
			}
		}

		// The filter is inserted as given, without escaping. It is wrapped in parentheses, so it
		// is passed without its outer pair. For example "cn=jo*" plus "objectClass=person" gives
		// "&(cn=jo*)(objectClass=person)".
		if (!filter.isEmpty()) {
			if (!StrSearch.isEmpty()) {
				StrSearch = "&(" + StrSearch + ")(" + filter + ")";
			} else {
				StrSearch = filter;
			}
		}

		// searching storage areas
		ArrayList<LDAPObjectBean> alItembeans = new ArrayList<LDAPObjectBean>();
		if (isUser) {
			alItembeans = ds.searchUser(StrSearch);
		} else {
			alItembeans = ds.searchGroup(StrSearch);
		}

		// create XML
		Element eFound = new Element("found");
		// JDOM will not add an element that still has a parent, so the element is detached before
		// it is used here and attached under "found".
		Element ePrefixes = (Element) objectManager.getPrefixes().detach();

		eFound.addContent(objectManager.getPrefixes());

		Element eObjects = new Element("objects");
		Element eGroup = new Element("group");
		for (LDAPObjectBean itembean : alItembeans) {

			// general element structure
			Element eObject = new Element("object");
			eObject.setAttribute("handle", "");
			String className = isUser ? "com.cymelia.xcm.elf.User"
					: "com.cymelia.xcm.elf.Group";
			eObject.setAttribute("class", className);
			eObject.addContent(new Element("LDAPPrincipals")
					.addContent(new Element("rdn").addContent(itembean
							.get_sRDN())));

			HashMap<String, String> hmProperties = itembean.get_hmProperties();
			for (String longPropName : hmPropertyMaps.keySet()) {
				// Each mapping key is expected as "prefix/name". The part up to and including the
				// slash must match the text of a prefix element, and that element's name attribute
				// names the group element.
				String prefix = JDOMUtil.selectAttribute(
						ePrefixes,
						String.format(this.XPATH_PREFIX,
								longPropName.substring(0,
										longPropName.indexOf("/") + 1)))
						.getValue();

				// One group element per prefix, so properties that share a prefix nest under the
				// same child.
				if (eObject.getChild(prefix) == null) {
					eObject.addContent(new Element(prefix));
				}

				// For "user/email" the short name is "email", and its text is the value of the
				// mapped LDAP attribute on this entry.
				String shortPropName = longPropName.substring(
						longPropName.indexOf("/") + 1, longPropName.length());
				eObject.getChild(prefix).addContent(
						new Element(shortPropName)
								.setText(hmProperties.get(hmPropertyMaps
										.get(longPropName))));

			}

			// "true" when the RDN is already a key in Falcon's user or group map. Which map is
			// used depends on isUser.
			Element eExist = new Element("exist");
			if (isUser) {
				if (objectManager.getHmFalconUsers().containsKey(
						itembean.get_sRDN())) {
					eExist.addContent("true");
				} else {
					eExist.addContent("false");
				}
			} else {
				if (objectManager.getHmFalconGroups().containsKey(
						itembean.get_sRDN())) {
					eExist.addContent("true");
				} else {
					eExist.addContent("false");
				}
			}
			eObject.addContent(eExist);

			eGroup.addContent(eObject);
		}
		eObjects.addContent(eGroup);

		eFound.addContent(eObjects);
		// Counts every entry the search returned.
		eFound.setAttribute("totalHits", String.valueOf(alItembeans.size()));

		DirectoryServerAccess.cat
				.info("DirectoryServerAccess: searchLdapServer "
						+ JDOMUtil.jdomOutputElementContentString(eFound));
		ds.close();
		return eFound;
	}

	/**
	 * Escapes the LDAP filter special characters of an assertion value,
	 * keeping '*' so that substring searches still work.
	 */
	private static String escapeFilterValue(final String value) {
		// Each character is handled once, so the backslashes added here are never escaped again.
		// For example "a(b)" becomes "a\28b\29".
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * addObject, this is also an API that could be called from external
	 * interface. It currently adds nothing and always returns false.
	 *
	 * @param serverName
	 *            String
	 * @param rdns
	 *            ArrayList<String>
	 * @param isUser
	 *            boolean
	 * @return boolean
	 */
	public boolean addObject(final String serverName,
			final ArrayList<String> rdns, final boolean isUser) {
		boolean result = false;
		return result;
	}

	/**
	 * syncServer, this is also an API that could be called from external
	 * interface. It will pull all users and their groups from the configured LDAP
	 * server and sync with Falcon.
	 *
	 * @param serverName
	 *            String
	 */
	public String syncServer(final String serverName) {
		// A sync already in progress is reported without creating a task or recording a diagnosis.
		if (this.ldapSignal.isSyncing(serverName)) {
			return "syncing";
		}
		
		try {
			DirectoryPeriodicalSyncTask pullTask = this.pullTaskFactory.create(
					this.token, serverName);
			// Calling run() directly executes the sync on the caller's thread, so this method
			// blocks until the sync finishes.
			pullTask.run();
			pullTask.join();
			int result = pullTask.getSyncResult();
			
			// Success returns null and every other outcome returns a status string. Result 4 is
			// recorded as a successful manual sync but still reported as "syncing". Unknown codes
			// return null with no diagnosis.
			switch (result) {
			case 0 :
				/** success **/
				this.ldapDiagnosis.manualSync(serverName, true);
				return null;
			case 1 :
				/** fail with error **/
				this.ldapDiagnosis.manualSync(serverName, false);
				return "withError";
			case 2 :
				/** fail on empty Falcon root **/
				this.ldapDiagnosis.manualSync(serverName, false);
				return "emptyRoot";
			case 3 :
				/** cancelled **/
				this.ldapDiagnosis.manualSync(serverName, false);
				return "cancelled";
			case 4 :
				/** syncing **/
				this.ldapDiagnosis.manualSync(serverName, true);
				return "syncing";
			default :
				return null;
			}
		} catch (WebUserException wue) {
			this.ldapDiagnosis.manualSync(serverName, false);
			return wue.getFriendlyMessage();
		} catch (WebSystemException wse) {
			this.ldapDiagnosis.manualSync(serverName, false);
			return wse.getMessage();
		} catch (Exception e) {
			this.cat.error(
					"DirectoryServerAccess.syncServer met an exception", e);
			this.ldapDiagnosis.manualSync(serverName, false);
			
			try {
				// Only an exact WebUserException class name matches, not a subclass. When there is
				// no cause, the exception thrown here is caught below and the generic message is
				// returned.
				if (e.getCause().getClass().getName().equalsIgnoreCase((WebUserException.class.getName()))) {
					WebUserException wue = (WebUserException) e.getCause();
					return wue.getFriendlyMessage();
				}
			} catch (Exception e2) {
				this.cat.error(
						"DirectoryServerAccess.syncServer catch an exception", e);
			}
			return "Synchronization Failed:" + e;
		}
	}

	/**
	 * isSyncing, this is also an API that could be called from external
	 * interface. It will check whether the current server is in the process of
	 * syncing server.
	 *
	 * @param serverName
	 *            String
	 * @return boolean
	 */
	public boolean isSyncing(final String serverName) {
		return this.ldapSignal.isSyncing(serverName);
	}

	/**
	 * isDeletable, this is also an API that could be called from external
	 * interface. It will check whether the remaining administrators are user
	 * administrators or group administrators.
	 *
	 * @param serverName
	 *            String
	 * @return boolean
	 */
	public boolean isDeletable(final String serverName) {
		return this.ldapConfig.isDeletable(serverName);
	}

	public Element getDeletableServer() {
		Element eFound = new Element("found");
		Element eObjects = new Element("objects");
		ArrayList<String> deletableServers = this.ldapConfig
				.getDeletableServer();
		for (String serverName : deletableServers) {
			eObjects.addContent(new Element("object").addContent(serverName));
		}

		eFound.addContent(eObjects);
		return eFound;
	}

	public Element diagnosis() {
		Element edata = new Element("data");
		Element eresult = new Element("result");
		eresult.addContent(this.ldapDiagnosis.getDiagnosis());
		edata.addContent(eresult);
		return edata;
	}

	/**
	 * addSingleUser, add a single user into Falcon. this will call user level
	 * sync service to add the user into Falcon
	 *
	 * @param rdn
	 * @param serverName
	 * @return message what happened with the add
	 */
	public String addSingleUser(String rdn, String serverName) {
		return this.addSingleUser(rdn, serverName, null);
	}

	public String addSingleUser(String rdn, String serverName,
			String usrLevelGrp) {
		String result;

		// rdn and serverName must be non-null. Blank values return early without recording a
		// diagnosis.
		if (rdn.trim().length() == 0 || serverName.trim().length() == 0) {
			return "empty parameter";
		}

		DirectoryServiceSync sync = this.serviceSyncFactory.create(this.token);
		// A null group selects the two-argument check.
		if (usrLevelGrp == null) {
			result = sync.checkAndAddUser(rdn, serverName);
		} else {
			result = sync.checkAndAddUser(rdn, serverName, usrLevelGrp);
		}

		// Any result starting with "[ERROR]" is recorded as a failed add, and everything else as a
		// success.
		if (result.startsWith("[ERROR]") == false) {
			this.ldapDiagnosis.addUser(serverName, true);
		} else {
			this.ldapDiagnosis.addUser(serverName, false);
		}

		return result;
	}

	/**
	 * editSingleUser, fetch existing user from LDAP server and update all
	 * properties in Falcon with it.
	 *
	 * @param rdn
	 * @param serverName
	 * @throws Exception
	 */
	public void editSingleUser(String rdn, String serverName) throws Exception {
		if (rdn.trim().length() == 0 || serverName.trim().length() == 0) {
			throw new Exception("parameter cannot be empty");
		}

		DirectoryServiceSync sync = this.serviceSyncFactory.create(this.token);
		FalconObjectsManager objectsManager = null;
		objectsManager = this.objectsManagerFactory.create(this.token,
				serverName);
		FalconUserBean userBean = objectsManager.getHmFalconUsers()
				.get(rdn);
		// Only users already in Falcon are updated. An unknown RDN is logged and the method
		// returns without error.
		if (userBean == null) {
			this.cat.error("editSingleUser" + "(String rdn, String serverName)"
					+ ":User not found in falcon rdn=" + rdn);
			return;
		}

		// The same manager is passed to syncUser and then updated, so both work on one loaded user
		// map.
		sync.syncUser(rdn, objectsManager);
		objectsManager.updateUsers();

	}

	/**
	 * StopSyncing, stops the sync task and waits for the syncing to end.
	 *
	 * @param serverName
	 *            String
	 * @return boolean
	 */
	public boolean stopSyncing(final String serverName) {
		DirectoryPeriodicalSyncTask.stopTask(serverName);
		// Polls every 200 ms, up to 50 times, for about 10 s in all. Returns true only once the
		// signal clears, and false on timeout or interruption.
		int i = 0;
		while (true) {
			try {
				if (!this.ldapSignal.isSyncing(serverName)) {
					return true;
				}
				Thread.sleep(200);
				i++;
				if (i >= 50) {
					return false;
				}
			} catch (InterruptedException e) {
				this.cat
						.error("DirectoryServerAccess: stopSyncing met InterruptedException "
								+ e);
				return false;
			}
		}
	}

	public String validateUser(String userHandle, String password) {

		// A password made only of whitespace is rejected as empty. The "[ERROR]" prefix matches
		// the failure format used by the sync results.
		if (userHandle.trim().length() == 0 || password.trim().length() == 0) {
			return "[ERROR]empty parameter";
		}

		DirectoryUserValidationService userValidationService = this.userValidationServiceFactory.create(this.token);

		return userValidationService.validateUser(userHandle, password);
		
	}
	
	
	public String createLdapUser(String serverName, String userName, String givenName, String lastName, String email, String password) throws WebUserException{
		
		// A new management service is created on each call, bound to this instance's token.
		DirectoryLdapUserManagementService ldapUserManagementService = this.ldapUserManagementServiceFactory.create(this.token);
		
		return ldapUserManagementService.createLdapUser(serverName, userName, givenName, lastName, email, password);
		
	}
	
	public String editLdapUser(String serverName, String userName, String givenName, String lastName, String email) throws WebUserException{
		
		DirectoryLdapUserManagementService ldapUserManagementService = this.ldapUserManagementServiceFactory.create(this.token);
		
		return ldapUserManagementService.editLdapUser(serverName, userName, givenName, lastName, email);
		
	}
	
	public String editLdapUser(String serverName, String userName, String password) throws WebUserException{
		
		DirectoryLdapUserManagementService ldapUserManagementService = this.ldapUserManagementServiceFactory.create(this.token);
		
		return ldapUserManagementService.editLdapUser(serverName, userName, password);
		
	}
	
	public String deleteLdapUser(String serverName, String userName){
		
		DirectoryLdapUserManagementService ldapUserManagementService = this.ldapUserManagementServiceFactory.create(this.token);
	
		return ldapUserManagementService.deleteLdapUser(serverName, userName);
		
	}
}
