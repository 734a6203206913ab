package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.monitor.DSService;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.log4j.Logger;

/**
 * BackendServerImpl implements the BackendServer interface and is what
 * DocushareConnections talk to in order to communicate with the DocuShare
 * services on server-side Java.
 */
public class BackendServerImpl extends AbstractBackendImpl implements	BackendServer, IConfigurable, DSService, DSListener {

	public final DSServerID serverID;
	/** The <code>DSHandle</code> of the DocuShare Administrator. */
	public DSHandle admin_handle = null;

	/** The <code>DSHandle</code> of the DocuShare Guest. */
	public DSHandle guest_handle = null;

	private DSServerID moderatorID = null;
	
	// Cache of remote servers already looked up
	public Map<DSServerID, BackendServer> bservers = new HashMap<DSServerID, BackendServer>();
	public static Boolean bserversSynchronizer = new Boolean(true);

	// Make sure that unavailable sites aren't continuously hammered
	public Map<DSServerID, Boolean> remoteSiteStatus = new HashMap<DSServerID, Boolean>();

	// Threads for watchdog work
	private List<RemoteServerThread> remoteServerThreads = new ArrayList<RemoteServerThread>();
	private Set<DSServerID> haveRemoteServerThread = new HashSet<DSServerID>();

	public DSServerPropertyBean b = new DSServerPropertyBean();

	public Logger logger = null;
	
	
	// Named event queue emitters, keyed by queue name
	Map<String, DSBlockingQueueEmitter> emitters = new ConcurrentHashMap<String, DSBlockingQueueEmitter>();
	
	
	// BEGIN FEDERATED SUPPORT
	
	// ----- Federated Helper Methods -----

	/**
	 * Return instance of the remote BackendServer connection.
	 * 
	 * @param id
	 *            The <code>DSServerID</code> of the remote server we are
	 *            seeking to look up and verify.
	 * @return the remote <code>BackendServer</code>
	 */
	@Override
	public BackendServer getRemoteServer(DSServerID id) throws DSException {
		if (logger.isDebugEnabled()) {
			logger.debug("BackendServerImpl.getRemoteServer - looking for " + id.toString());
		}
		if (remoteSiteStatus.get(id) != null) {
			Boolean available = remoteSiteStatus.get(id);
			if (!available) {
				if (logger.isDebugEnabled()) {
					logger.debug("BackendServerImpl.getRemoteServer: " + id.toString() + " didn't respond, marking temporarily unavailable.");
				}

				throw new DSException(1136, "This site HAS BEEN MARKED as not available because it failed to respond: " + id.toString() + ".  It will not be touched for at most another " + b.getRemoteServerPingSleepTime() + " minutes");
			}
		}
		BackendServer remoteServer = null;
		synchronized (bserversSynchronizer) {
			remoteServer = (BackendServer) bservers.get(id);
		}
		if (remoteServer == null) { // Get lookups cached as well..
			Boolean siteIsGoodOrBad = new Boolean(false);
			try {
				// first build the remote server name to connect to via rmi
				String serverIDString = id.toString();
				if (serverIDString.indexOf(":") == -1) {
					serverIDString = serverIDString + ":" + "1099";
				}
				
				//Pick the context name from ServiceLocator
				String bindName = "//" + serverIDString + "/DocuShare." + ServiceLocator.TYPES[0];
				if (logger.isDebugEnabled()) {
					logger.debug("BackendServerImpl.getRemoteServer: not cached, looking up " + bindName);
				}

				if (logger.isInfoEnabled()) {
					logger.info("BackendServerImpl.getRemoteServer: not cached, looking up via DSConnect >" + bindName + "<");
				}

				remoteServer = (BackendServer) Naming.lookup(bindName);

				// see if this remote server appears to actually have the same id
				// that we showed it (as opposed to responding on the wrong port)
				if (!remoteServer.getID().equals(id)) {
					if (logger.isDebugEnabled()) {
						logger.debug("BackendServerImpl.getRemoteServer: got this from the lookup: " + remoteServer.getID().toString() + ", against id: " + id.toString());
					}
					throw new DSException(1123, "This site is not available: " + bindName);
				}

				synchronized (bserversSynchronizer) {
					bservers.put(id, remoteServer);
				}
				siteIsGoodOrBad = new Boolean(true);
			} catch (RemoteException r) {
				throw new DSException(1123, r);
			} catch (Exception e) {
				if (e instanceof DSException) {
					throw (DSException) e;
				}
				throw new DSException(e);
			} finally {
				remoteSiteStatus.put(id, siteIsGoodOrBad);
				// set a daemon Thread to continuously verify the state of this
				// server remoteServer available/unavailable state...
				if (haveRemoteServerThread.contains(id)) {
					return (BackendServer) bservers.get(id);
				}
				RemoteServerThread remoteServerThread = new RemoteServerThread(remoteServer, id, this);
				remoteServerThread.start();
				remoteServerThreads.add(remoteServerThread);
				haveRemoteServerThread.add(id);
			}
		}

		return remoteServer;
	}

	@Override
	public void ping(String msg) throws DSException {
		if (logger.isDebugEnabled()) {
			if (msg != null) {
				logger.debug("Ping: " + msg);
			}
		}
	}

	private String getFederationQueueNameFromServerID(DSServerID id) {
		return "DSFed_" + id.toString();
	}

	@Override
	public void storeUserMapping(DSHandle localHandle, DSHandle remoteHandle) throws DSException {
		storeUserMapping(localHandle, remoteHandle, true);
	}

	private void storeUserMapping(DSHandle localHandle, DSHandle remoteHandle, boolean emitEventAtEnd) throws DSException {
		if (localHandle.equals(guest_handle) || remoteHandle.equals(guest_handle)) {
			throw new DSException(	1130, "You cannot create a Federation user mapping to guest");
		}
		logger.trace("BackendServerImpl.storeUserMapping: I'm storing this user mapping: " + localHandle.toLongString() + " to " + remoteHandle.toLongString() + ".  Should I emit an event?: " + emitEventAtEnd);
		DbConnection connection = null;
		try {
			connection = getConnection("storeUserMapping");
			connection.beginTransaction();
			connection.storeUserMapping(localHandle, remoteHandle);
			connection.commit();
		} catch (DatabaseException e) {
			connection.rollback();
			throw new DSException(e.errorCode, e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}

		// we have mapped this user to another user on another site
		if (emitEventAtEnd) {
			try {
				BackendServer moderator = getRemoteServer(getModeratorID());
				moderator.tellModeratorMemberMappingChange(localHandle, remoteHandle, true);
			} catch (RemoteException r) {
				throw new DSException(28, r);
			}
		}
	}

	@Override
	public void removeUserMapping(DSHandle localHandle, DSHandle remoteHandle) throws DSException {
		removeUserMapping(localHandle, remoteHandle, true);
	}

	private void removeUserMapping(DSHandle localHandle, DSHandle remoteHandle,	boolean emitEventAtEnd) throws DSException {
		logger.trace("BackendServerImpl.removeUserMapping: I'm removing this user mapping: " + localHandle.toLongString() + " to " + remoteHandle.toLongString() + ".  Should I emit an event?: " + emitEventAtEnd);		DbConnection connection = null;

		try {
			connection = getConnection("removeUserMapping");
			connection.removeUserMapping(localHandle, remoteHandle, remoteHandle.getServerID());
		} catch (DatabaseException e) {
			throw new DSException(e.errorCode, e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}

		// we have removed the mapping of this user to a user on another site
		if (emitEventAtEnd) {
			try {
				BackendServer moderator = getRemoteServer(getModeratorID());
				moderator.tellModeratorMemberMappingChange(localHandle, remoteHandle, false);
			} catch (RemoteException r) {
				throw new DSException(28, r);
			}
		}
	}

	// not on the remote interface
	public void mapRemoteUserTo(DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) throws DSException, DSAdminPrivilegeException {
		if (localUserHandle.equals(guest_handle) || remoteUserHandle.equals(guest_handle)) {
			throw new DSException(	1130, "You cannot create a Federation user mapping to guest");
		}
		getRemoteServer(getModeratorID());
		// we are allowed to create a user mapping between a user at this site,
		// and another user at that site
		// first, get the remote serverID's backend server
		BackendServer remoteSite = getRemoteServer(id);
		try {

			// tell the remote site what I think the mapping is
			// and then store it locally as well

			if (localUserHandle.getServerID() == null) {
				localUserHandle = new DSHandle(	localUserHandle.getClassName(), localUserHandle.getIndex(),	serverID);
			}
			if (remoteUserHandle.getServerID() == null) {
				remoteUserHandle = new DSHandle(remoteUserHandle.getClassName(), remoteUserHandle.getIndex(), id);
			}

			remoteSite.storeUserMapping(remoteUserHandle, localUserHandle);
			this.storeUserMapping(localUserHandle, remoteUserHandle);
		} catch (RemoteException r) {
			throw new DSException(28, "BackendServerImpl.mapUserTo, calling remoteServer " + id.toString(), r);
		}
	}

	// not on the remote interface
	public void unmapRemoteUserFrom(DSHandle localUserHandle, DSHandle remoteUserHandle, DSServerID id) throws DSException, DSAdminPrivilegeException {
		getRemoteServer(getModeratorID());
		BackendServer remoteSite = getRemoteServer(id);
		try {
			if (localUserHandle.getServerID() == null) {
				localUserHandle = new DSHandle(	localUserHandle.getClassName(), localUserHandle.getIndex(),	serverID);
			}
			if (remoteUserHandle.getServerID() == null) {
				remoteUserHandle = new DSHandle(remoteUserHandle.getClassName(), remoteUserHandle.getIndex(), id);
			}

			remoteSite.removeUserMapping(remoteUserHandle, localUserHandle);
			removeUserMapping(localUserHandle, remoteUserHandle);
		} catch (RemoteException r) {
			throw new DSException(28, "BackendServerImpl.mapUserTo, calling remoteServer " + id.toString(), r);
		}
	}
	
	//getMappableUsers() filters propertyFilter to users at/mapped to siteWantMappableUsersTo  on siteToAsk
	@Override
	@SuppressWarnings("unchecked")
	public Map getMappableUsers(DSServerID siteToAsk, DSServerID siteWantMappableUsersTo, Map propertyFilter) throws DSException {
		if (siteToAsk.equals(serverID)) {
			DbConnection connection = null;
			try {
				connection = getConnection("getMappableUsers");
				return connection.getMappableUsers(siteWantMappableUsersTo, propertyFilter);
			} catch (DatabaseException e) {
				throw new DSException(e.errorCode, e);
			} finally {
				if (connection != null) {
					releaseConnection(connection);
				}
			}
		}

		BackendServer remoteServer = getRemoteServer(siteToAsk);
		try {
			return remoteServer.getMappableUsers(siteToAsk, siteWantMappableUsersTo, propertyFilter);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map getAdminContact(DSServerID forThisSite) throws DSException {
		if (forThisSite.equals(serverID)) {
			DbConnection connection = null;
			DbResultItem resultItem = null;
			DSSelectSet selectList = new DSSelectSet(new String[] { "domain", "username", "first_name", "last_name", "email", "userLevel" });
			try {
				connection = getConnection("getAdminContact");
				resultItem = connection.loadProperties(admin_handle, selectList,	getMembership(connection, admin_handle));
				return resultItem.getProperties();
			} catch (DatabaseException e) {
				throw new DSException(e.errorCode, e);
			} finally {
				if (connection != null) {
					releaseConnection(connection);
				}
			}
		}

		BackendServer remoteServer = getRemoteServer(forThisSite);
		try {
			return remoteServer.getAdminContact(forThisSite);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}
	}

	@Override
	public void joinFederation(DSServerID moderatorID, String passcode) throws DSException {
		if (moderatorID == null || passcode == null) {
			throw new IllegalArgumentException("Empty parameter");
		}
		if (getModeratorID() != null) {
			throw new DSException(1124, "This site already belongs to a federation.");
		}

		BackendServer moderator = getRemoteServer(moderatorID);

		DSServerID[] allMembers = null;
		try {
			if (moderator.getModeratorID() == null) {
				throw new DSException(1133, "Provided moderatorID is not a moderator. (2)");
			} else if (!moderator.getModeratorID().equals(moderator.getID())) {
				throw new DSException(1133, "Provided moderatorID is not a moderator.");
			}
			// Update federation table at moderator to add us to list of
			// members and get a roster of current membership
			allMembers = moderator.addEnabledNode(serverID, passcode);
		} catch (RemoteException r) {
			throw new DSException(28, "BackendServerImpl.joinFederation, calling remoteServer " + moderatorID.toString(), r);
		}

		// Add appropriate records to the quorum table
		DbConnection connection = null;
		try { // now record every other member's existence, including the moderator
			connection = getConnection("joinFederation");
			connection.beginTransaction();
			connection.addSite(moderatorID, moderatorID);
			resetFederationMembership(null, moderatorID);

			for (int i = 0; i < allMembers.length; i++) {
				if (!allMembers[i].equals(moderatorID)) {
					connection.addSite(allMembers[i], moderatorID);
					resetFederationMembership(null, allMembers[i]);
				}
			}
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(1127, "Unsuccessful setting up federation data for member", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}

		try {
			BackendServer moderatorForEvent = getRemoteServer(getModeratorID());
			moderatorForEvent.tellModeratorMemberListChange(serverID, true);
		} catch (RemoteException r) {
			throw new DSException(28, r);
		}

		logger.trace("BackendServerImpl.joinFederation: registering a federated listener, since I'm not a member");

		// register the first listener for the bus queue so the new member will
		// listen to the queue of the moderator-site.
		try {
			int size = 30 * 1024 * 1024;
			moderator.createNamedEventQueue(getFederationQueueNameFromServerID(getID()), size);
			moderator.addEventListener(new DSClientEventListenerProxyImpl(this, 0), getFederationQueueNameFromServerID(getID()));
			logger.trace("BackendServerImpl.joinFederation: after registering a federated listener");
		} catch (RemoteException r) {
			throw new DSException(28, "BackendServerImpl.joinFederation, calling remoteServer " + moderatorID.toString(), r);
		}
	}

	// Adds a foreign member site record in a single transaction.
	@Override
	public void addForeignMemberSite(DSSiteInfo siteInfo) throws DSException, DSAdminPrivilegeException {
		DbConnection connection = null;
		try {
			connection = getConnection("addForeignMemberSite");
			connection.beginTransaction();
			connection.addForeignMemberSite(siteInfo);
			connection.commit();
		} catch (DSException dsException) {
			connection.rollback();
			dsException.printStackTrace();
			throw dsException;
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(1127, "Unsuccessful new member add at moderator site.", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}

	// Removes a foreign member site record in a single transaction.
	@Override
	public void removeForeignMemberSite(String serverIDString) throws DSException, DSAdminPrivilegeException {
		DbConnection connection = null;
		try {
			connection = getConnection("removeForeignMemberSite");
			connection.beginTransaction();
			connection.removeForeignMemberSite(serverIDString);
			connection.commit();
		} catch (DSException dsException) {
			connection.rollback();
			dsException.printStackTrace();
			throw dsException;
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(1127, "Unsuccessful removing foreign member at moderator site.", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}

	@Override
	public DSServerID[] addEnabledNode(DSServerID newNode, String passcode)	throws DSException {
		// This method can be called only at the moderator site
		if (!serverID.equals(getModeratorID())) {
			throw new DSException(6, "Only moderator may add federation nodes.");
		}

		// newSiteID must have applied to the federation first
		// If the applicant is on the list move it to the membership
		DbConnection connection = null;
		try {
			connection = getConnection("addEnabledNode");
			DSServerID[] currentApplicants = connection.getApplicants(serverID);

			if (currentApplicants == null || currentApplicants.length == 0) {
				throw new DSException(1134, "This server did not apply to the federation before attempting to join: " + newNode.toString());
			} else {
				boolean foundIt = false;
				for (int i = 0; i < currentApplicants.length; i++) {
					if (currentApplicants[i].equals(newNode)) {
						foundIt = true;
						break;
					}
				}

				if (!foundIt) {
					throw new DSException(1134, "This server did not apply to the federation before attempting to join (2): " + newNode.toString());
				}
			}

			connection.beginTransaction();
			if (connection.removeApplicant(newNode, getModeratorID(), passcode) == false) {
				throw new DSException(1135, "Wrong passcode.");
			}

			connection.addSite(newNode, serverID);

			connection.commit();
		} catch (DSException dsException) {
			connection.rollback();
			dsException.printStackTrace();
			throw dsException;
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw new DSException(1127,
					"Unsuccessful new member add at moderator site.", e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
		resetFederationMembership(null, newNode);
		return getFederationMembers();
	}

	public void leaveFederation() throws DSException {
		if (serverID.equals(getModeratorID())) {
			throw new DSException(6,
					"Moderater is not allowed to drop out.");
		}

		DbConnection connection = null;
		try {
			if (getModeratorID() != null) {
				BackendServer remoteServer = getRemoteServer(getModeratorID());
				try {
					remoteServer.removeFederationMember(serverID);
				} catch (RemoteException r) {
					throw new DSException(1123, "Couldn't contact the moderator.", r);
				}
			}
			connection = getConnection("leaveFederation");
			try {
				connection.beginTransaction();

				connection.removeUserMapping(null, null, null); // drop all user mappings
				connection.removeSite(null, getModeratorID()); // remove all membership records

				connection.commit();
			} catch (Exception e) {
				logger.error("BackendServerImpl.leaveFederation got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				connection.rollback();
			}
			resetFederationMembership(serverID, null);
			moderatorID = null;
		} catch (Exception e) {
			throw new DSException(1128, "Unsuccessful leaveFederation because of this exception:  " + e.getClass().getName() + " with this message: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}

	@Override
	public void removeFederationMember(DSServerID droppedServerID) throws DSException {
		boolean removingMyself = droppedServerID.equals(serverID);
		if (getModeratorID() != null && !removingMyself && serverID.equals(getModeratorID()) == false) {
			throw new DSException(6, "Only moderator may drop other members.");
		}

		DbConnection connection = null;
		logger.info("BackendServerImpl.removeFederationMember() will drop " + droppedServerID.toString());
		try {
			connection = getConnection("removeFederationMember");
			try {
				connection.beginTransaction();
				connection.removeUserMapping(null, null, droppedServerID); // drop all user mappings involving the dropped site
				connection.removeSite(droppedServerID, getModeratorID());

				connection.commit();
			} catch (Exception e) {
				logger.error("BackendServerImpl.removeFederationMember got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				connection.rollback();
			}
			logger.info("call resetFederationMembership() to drop " + droppedServerID.toString());
			resetFederationMembership(droppedServerID, null);

			// Let moderator know that remote member has been dropped
			if (!removingMyself) {
				tellModeratorMemberListChange(droppedServerID, false);
			}

			DSBlockingQueueEmitter emitter = (DSBlockingQueueEmitter) emitters.get(getFederationQueueNameFromServerID(droppedServerID));
			if (emitter == null) {
				return;
			}

			// see that it isn't processing events anymore, and then blow it
			// away!
			int tries = 10;
			while (emitter.getQueuedEventCount() != 0	&& --tries > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			destroyNamedEventQueue(getFederationQueueNameFromServerID(droppedServerID));
		} catch (Exception e) {
			throw new DSException(1128,
					"Unsuccessful removeFederationMember because of this exception:  " + e.getClass().getName() + " with this message: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				releaseConnection(connection);
			}
		}
	}

	// For testing purposes
	@Override
	public boolean fedTestFederationDoProcess(DSEventObj event) 
	throws Exception, RemoteException {
		return federationDoProcess(event);
	}

	// DSListener callback
	@Override
	public boolean doProcess(DSEventObj event) throws Exception {
		return federationDoProcess(event);
	}
	
	//END FEDERATED SUPPORT.
}
