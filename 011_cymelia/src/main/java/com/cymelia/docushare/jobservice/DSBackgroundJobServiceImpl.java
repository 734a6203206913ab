/*
 * Runs one RMI-exported service that queues long-running repository operations as background jobs
 * and answers questions about them. Each submit method borrows a database connection from the
 * backend server and runs the database layer's permission and argument checks. It then writes its
 * arguments into a versioned XML string and stores that string with a numeric job-type code
 * through addNewJob, returning the new job ID. startService creates a worker thread and hands it
 * this object. Submissions, job deletion and start-up update the shared runnableJobCount and
 * jobCountCache. Configuration lives in a properties bean that is loaded at construction and can
 * be replaced through updateConfig or setConfig.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSAPICommand;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.util.DOMUtil;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLWriter;

import java.io.File;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSBackgroundJobServiceImpl extends UnicastRemoteObject implements DSService, IConfigurable, DSBackgroundJobService {
  /**
   * Lazily created single instance handed out by getBackgroundJobService; once it is set, later
   * calls ignore their bserver argument.
   */
  private static DSBackgroundJobServiceImpl backgroundServer = null;
  /**
   * Backend server that lends out and takes back every database connection used in this class,
   * through getConnection and releaseConnection.
   */
  public BackendServerImpl bserver = null;
	private static final String LOGGER_NAME = "com.cymelia.docushare.jobservice";

  /**
   * Written as the XMLVersion attribute on the root element of each parameter document the
   * serializers below produce.
   */
  public static final  String XML_VERSION = "2";
  /**
   * Server object obtained in startService; it stays null until the service has been started.
   */
  DSServer dsserver = null;
  /**
   * Set only by the three-argument startService before it delegates; it stays null if the
   * two-argument form is called directly.
   */
  public DSCredential adminCredential = null;
  /**
   * Worker created and started by startService, then shut down, interrupted and dropped by
   * stopService; null before start and after stop.
   */
  BackgroundJobThread backgroundJobThread = null;
  /**
   * Reported by statusService together with state; taken from the start state's system state in
   * startService.
   */
  private String mode = "Unknown";
  /**
   * Moves from Unknown to Initialized once the constructor's exports succeed, and to Running at
   * the end of a successful startService.
   */
  private String state = "Unknown";
  /**
   * Configuration bean: filled by loadConfig, read for the log level at construction, and replaced
   * by updateConfig and setConfig.
   */
  public DSBackgroundJobPropertyBean b = new DSBackgroundJobPropertyBean();
  public DSLogger logger = null;
  /**
   * In-memory tally of runnable jobs: rebuilt from the database in startService and raised by one
   * for each job a submit method queues.
   */
  public int runnableJobCount = 0;
  

  /**
   * Builds the instance on the first call. If the constructor throws, the field stays null, so a
   * later call tries again with its own bserver.
   */
  public static DSBackgroundJobServiceImpl getBackgroundJobService(BackendServerImpl bserver) throws DSException, RemoteException {

		if (backgroundServer == null) {
			backgroundServer = new DSBackgroundJobServiceImpl(bserver);
		}
		return backgroundServer;
	}
  
  private DSBackgroundJobServiceImpl(BackendServerImpl bserver) throws DSException, RemoteException {
		// Stored first, so every later database access made through getConnection can reach the
		// backend server.
		this.bserver = bserver;
    // Config must be loaded before the log level is read from b; loadConfig reports its own
    // failure on standard output.
    loadConfig();
    // Replaces the logger that loadConfig assigned with the one registered under LOGGER_NAME, so
    // the level applied next affects this named logger.
    logger = DSLogger.getInstance(LOGGER_NAME);
    setLogLevel(logger, b.getLogLevel());
   
    try {
			// An RMI security manager is installed before the object is exported to the registry.
			System.setSecurityManager(new RMISecurityManager());
			if (System.getSecurityManager() == null) {
				System.setSecurityManager(new RMISecurityManager());
			}
			logger.debug("Binding this background job server under these names: DSBackgroundJobService" + 1 + ", " + "DSBackgroundJobService" + 2);
			// The same object is exported twice under one name, once in the service-monitor
			// category and once in the configuration category, so lookups under either category
			// reach it.
			DSConnect.export("DSBackgroundJobService", ServiceLocator.DSSERVICE, this);
			DSConnect.export("DSBackgroundJobService", ServiceLocator.CONFIG, this);
      state = "Initialized";
		}
		catch (Exception e) {
			// Any failure in the security setup or in either export is logged and rethrown as
			// INIT_FAILED, so getBackgroundJobService never stores the instance.
			logger.error("DSBackgroundJobService failed to bind to RMI registry");
			e.printStackTrace();
			throw new DSException(DSException.INIT_FAILED,
				"DSBackgroundJobService failed to initialize", e);
		}
		logger.debug("DSBackgroundJobService bound in registry");
    
  }


  /**
   * Job counts per principal, filled by getBackgroundJobCount. A submit method removes only its
   * caller's entry, while destroyBackgroundJob discards every entry.
   */
  Map<DSHandle, Integer> jobCountCache = new HashMap<DSHandle, Integer>();

  /**
   * Answers from the cache when an entry exists. Otherwise it counts all of the principal's jobs
   * in the database, passing false where getBackgroundJobIDs passes runnableOnly, and caches that
   * number.
   */
  public int getBackgroundJobCount(DSHandle loginPrincipalHandle) throws DSException {
    Integer jobCount = jobCountCache.get(loginPrincipalHandle);
    if (jobCount != null) {
      return jobCount.intValue();
    }
		DbConnection c = null;
		try {
			c = getConnection(DSAPICommand.GET_BACKGROUND_JOB_COUNT);
      DSBackgroundJobID[] ids = c.getBackgroundJobIDs(false, loginPrincipalHandle);
      int count = 0;
      // A null result counts as zero. For example, a principal with no jobs caches 0 and a
      // principal with three IDs caches 3, and later calls for them skip the database until the
      // entry is removed.
      if (ids != null) {
        count = ids.length;
      }
      jobCountCache.put(loginPrincipalHandle,
                        new Integer(count));
      return count;
		}
		catch (DSException e) {
      // Database errors are logged and rethrown unchanged; nothing is cached on failure, so the
      // next call queries again.
      logger.error("DSBackgroundJobService.getBackgroundJobCount caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		finally {
			// The connection is handed back whether the call succeeded or failed, and any error
			// while releasing it is swallowed so it cannot replace the result or the original
			// exception.
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}

  
  /**
   * Lists jobs for all principals by passing null where getBackgroundJobCount passes a principal;
   * startService calls this with true to rebuild runnableJobCount.
   */
  public DSBackgroundJobID[] getBackgroundJobIDs(boolean runnableOnly)  throws DSException {
		DbConnection c = null;
		try {
			c = getConnection(DSAPICommand.GET_BACKGROUND_JOB_IDS);
			return c.getBackgroundJobIDs(runnableOnly, null);
		}
		catch (DSException e) {
      logger.error("DSBackgroundJobService.getBackgroundJobIDs caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Reads one job's stored information over a single borrowed connection; errors are logged and
   * rethrown unchanged.
   */
  public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID id)  throws DSException {
		DbConnection c = null;
		try {
			c = getConnection(DSAPICommand.GET_BACKGROUND_JOB_INFO);
			return c.getBackgroundJobInfo(id);
		}
		catch (DSException e) {
      logger.error("DSBackgroundJobService.getBackgroundJobInfo caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Removes the job on behalf of userHandle, then empties the whole count cache because any
   * principal's count may have changed; runnableJobCount is not lowered here.
   */
  public void destroyBackgroundJob(DSBackgroundJobID id, DSHandle userHandle)  throws DSException {
		DbConnection c = null;
		try {
			c = getConnection(DSAPICommand.DESTROY_BACKGROUND_JOB);
			c.destroyBackgroundJob(id, userHandle);
      jobCountCache = new HashMap<DSHandle, Integer>();
		}
		catch (DSException e) {
      logger.error("DSBackgroundJobService.destroyBackgroundJob caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Queues a modify-ACL job with type code 0. The permission check, argument check, serialization
   * and addNewJob all run on one connection, and a failure at any step queues nothing.
   */
  public DSBackgroundJobID modifyAclEntriesBackground(DSHandle forThisObject, DSAclEntry[] entriesToAdd, DSAclEntry [] entriesToRemove, DSHandle [] principalsToRemove, boolean cascade, boolean strictHierarchy, String description,
	DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
			c = getConnection(DSAPICommand.MODIFY_ACL_ENTRIES_BACKGROUND);

      // A false result ends the method with ACCESS_DENIED before any job is stored; the third
      // argument 1 matches the other permission checks in this class.
      if (!c.checkPermissions(forThisObject, caller, 1)) {
        throw new DSException(DSException.ACCESS_DENIED, "insufficient permission to change ACL");
      }
  		c.aclOpParameterCheck(forThisObject, entriesToAdd, entriesToRemove, principalsToRemove);
      String serializedParameterXML = serializeModifyACLParameters(forThisObject, entriesToAdd, entriesToRemove, principalsToRemove, cascade, strictHierarchy);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding modifyAcl job");
      }      
      thisId = c.addNewJob(0, caller, serializedParameterXML, description);
      // Both counters change only after addNewJob returns, so a failed insert leaves
      // runnableJobCount and the caller's cached count as they were.
      runnableJobCount++;
      // Removes the caller's cached count, so that principal's next getBackgroundJobCount reads
      // the database again.
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      // Every exception, including the ACCESS_DENIED raised above, is caught here and wrapped in a
      // new DSException, so callers get it as the cause of the wrapper.
      logger.error("DSBackgroundJobService.modifyAclEntriesBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Queues a replace-ACL job with type code 3, using the same permission check and error handling
   * as the modify-ACL path.
   */
  public DSBackgroundJobID replaceAclEntriesBackground(DSHandle forThisObject, DSAclEntry[] replacementEntries, boolean cascade, boolean strictHierarchy, String description,
	DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
			c = getConnection(DSAPICommand.REPLACE_ACL_ENTRIES_BACKGROUND);

      if (!c.checkPermissions(forThisObject, caller, 1)) {
        throw new DSException(DSException.ACCESS_DENIED, "insufficient permission to change ACL");
      }
  		// Passes null for the remove lists, because a replacement supplies only the new entry
  		// list.
  		c.aclOpParameterCheck(forThisObject, replacementEntries, null, null);
      
      String serializedParameterXML = serializeReplaceACLParameters(forThisObject, replacementEntries, cascade, strictHierarchy);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding replaceAcl job");
      }      
      // Type code 3 is stored with the XML; the job-type codes used by the submit methods here are
      // 0, 1, 2, 3, 4, 5, 6 and 7, one per operation.
      thisId = c.addNewJob(3, caller, serializedParameterXML, description);

      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.replaceAclEntriesBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
  }
  
  /**
   * Queues the deletion of several objects as type code 6, checking the caller's permission on the
   * whole handle array in one call.
   */
  public DSBackgroundJobID deleteObjectsBackground(DSHandle [] handles, boolean alsoDeleteChildren, String description, DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
      System.currentTimeMillis();
			c = getConnection(DSAPICommand.DELETE_OBJECTS_BACKGROUND);
      if (!c.checkPermissions(handles, caller, 1)) {
        throw new DSException(DSException.ACCESS_DENIED, "insufficient permission to delete these handles");
      }
      
  		// Second argument 0 is also used by the user-deletion and owner-replacement paths; the
  		// expunge path passes -1 and the restore path passes 1.
  		c.validateHandles(handles, 0);
      
      // This serializer is shared with expungeObjectsBackground and writes the same root element,
      // so only the stored job-type code tells the two jobs apart.
      String serializedParameterXML = serializeDeleteExpungeObjectsParameters(handles, alsoDeleteChildren);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding deleteObjects job");
      }      
      thisId = c.addNewJob(6, caller, serializedParameterXML, description);
      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.deleteObjectsBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Queues the deletion of a user together with their objects as type code 4; the single handle is
   * wrapped in an array for validateHandles.
   */
  public DSBackgroundJobID deleteUserAndObjectsBackground(DSHandle user, String description, DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
      System.currentTimeMillis();
			c = getConnection(DSAPICommand.DELETE_USER_AND_OBJECTS_BACKGROUND);
      if (!c.checkPermissions(user, caller, 1)) {
        throw new DSException(DSException.ACCESS_DENIED, "insufficient permission to delete user");
      }
  		c.validateHandles(new DSHandle [] {user}, 0);
      
      String serializedParameterXML = serializeDeleteUserAndObjectsParameters(user);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding deleteUserAndObjects job");
      }      
      thisId = c.addNewJob(4, caller, serializedParameterXML, description);
      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.deleteUserAndObjectsBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Queues the deletion of a user with reassignment to newOwner as type code 5. Permission is
   * checked on the user only, while both handles are validated.
   */
  public DSBackgroundJobID deleteUserAndReassignObjectsBackground(DSHandle user, DSHandle newOwner, String description, DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
      System.currentTimeMillis();
			c = getConnection(DSAPICommand.DELETE_USER_AND_REASSIGN_BG);
      if (!c.checkPermissions(user, caller, 1)) {
        throw new DSException(DSException.ACCESS_DENIED, "insufficient permission to delete user");
      }
  		c.validateHandles(new DSHandle [] {user, newOwner}, 0);
      String serializedParameterXML = serializeDeleteUserAndReassignParameters(user, newOwner);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding deleteUserAndReassign job");
      }      
      thisId = c.addNewJob(5, caller, serializedParameterXML, description);
      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.deleteUserAndReassignObjectsBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Queues expunging as type code 1, passing -1 to validateHandles and writing the same parameter
   * document as deletion.
   */
  public DSBackgroundJobID expungeObjectsBackground(DSHandle [] handles, boolean alsoDeleteChildren, String description, DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
      System.currentTimeMillis();
			c = getConnection(DSAPICommand.EXPUNGE_OBJECTS_BACKGROUND);
  		c.validateHandles(handles, -1);
      String serializedParameterXML = serializeDeleteExpungeObjectsParameters(handles, alsoDeleteChildren);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding expungeObjects job");
      }      
      thisId = c.addNewJob(1, caller, serializedParameterXML, description);
      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.expungeObjectsBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}
  
  /**
   * Queues restoring as type code 2, passing 1 to validateHandles; the parameter document holds
   * only the handle list, with no children flag.
   */
  public DSBackgroundJobID restoreObjectsBackground(DSHandle [] handles, String description, DbMembership caller) throws DSException {
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
      System.currentTimeMillis();
			c = getConnection(DSAPICommand.RESTORE_OBJECTS_BACKGROUND);      
  		c.validateHandles(handles, 1);
      String serializedParameterXML = serializeRestoreObjectsParameters(handles);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding restoreObjects job");
      }      
      thisId = c.addNewJob(2, caller, serializedParameterXML, description);
      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.restoreObjectsBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
	}   
  
  /**
	 replaces the ownership of handles with a new owner
	*/
  public DSBackgroundJobID replaceOwnerBackground(DSHandle handle, DSHandle newOwner, String [] cascadeLinkTypes, boolean sameOwnerOnly, String description, DbMembership caller) 
  throws DSException {
  	// Queues an ownership replacement as type code 7. Permission is checked on the target handle,
  	// then both the target and the new owner are validated.
  	DSBackgroundJobID thisId = null;
		DbConnection c = null;
    try {
      System.currentTimeMillis();
			c = getConnection(DSAPICommand.REPLACE_OWNER_BACKGROUND);
      if (!c.checkPermissions(handle, caller, 1)) {
        throw new DSException(DSException.ACCESS_DENIED, "insufficient permission to replace owner");
      }
  		c.validateHandles(new DSHandle [] {handle, newOwner}, 0);
      // cascadeLinkTypes may be null, in which case the document carries no linkTypes element.
      String serializedParameterXML = serializeReplaceOwnerParameters(handle, newOwner, cascadeLinkTypes, sameOwnerOnly);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl: adding replaceOwner job");
      }      
      thisId = c.addNewJob(7, caller, serializedParameterXML, description);
      runnableJobCount++;
      jobCountCache.remove(caller.getPrincipalHandle());
      return thisId;
		}
		catch (Exception e) {
      logger.error("DSBackgroundJobService.replaceOwnerBackground caught this exception from the database layer: " + 
                   e.getClass().getName() +
                   " with this message: " + e.getMessage());
			e.printStackTrace();
			throw new DSException(e);
		}
		finally {
			if (c != null) {
				try {
					releaseConnection(c);
				}
				catch (Exception e) {
				}
			}
		}
  }
  
  /**
   * Builds the modify-ACL parameter document: a root with the version and two boolean flags as
   * attributes, a targetObject child, optional add and remove lists, and principal elements. For
   * example, cascade=true and strictHierarchy=false give the attributes cascade="true" and
   * strictHierarchy="false".
   */
  private String serializeModifyACLParameters(DSHandle forThisObject, 
  		DSAclEntry[] entriesToAdd, 
  		DSAclEntry [] entriesToRemove, 
  		DSHandle [] principalsToRemove, 
  		boolean cascade, 
  		boolean strictHierarchy) throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, targetObjectElement, entriesToAddElement, entriesToRemoveElement, principalToRemoveElement;
		
		mainElement = doc.createElement("modifyAclEntriesBackground_parameters");
		mainElement.setAttribute("XMLVersion", XML_VERSION);
		mainElement.setAttribute("cascade", new Boolean(cascade).toString());
		mainElement.setAttribute("strictHierarchy", new Boolean(strictHierarchy).toString());
		doc.appendChild(mainElement);
		targetObjectElement = doc.createElement("targetObject");
    xmlWriter.handleToXML( forThisObject, targetObjectElement );
		mainElement.appendChild(targetObjectElement);
		// A null list produces no element, while a non-null empty array still produces an
		// entriesToAdd element; the same holds for entriesToRemove below.
		if (entriesToAdd != null) {
			entriesToAddElement = doc.createElement("entriesToAdd");
			xmlWriter.aclEntriesToXML(entriesToAdd, entriesToAddElement);
			mainElement.appendChild(entriesToAddElement);
		}	
		if (entriesToRemove != null) {
			entriesToRemoveElement = doc.createElement("entriesToRemove");
			xmlWriter.aclEntriesToXML(entriesToRemove, entriesToRemoveElement);
			mainElement.appendChild(entriesToRemoveElement);
		}		
		if (principalsToRemove != null) {
			// Each principal becomes its own principalToRemove element directly under the root, in
			// array order, so two principals yield two elements and an empty array yields none.
			for (int i = 0; i < principalsToRemove.length; i++) {
				principalToRemoveElement = doc.createElement("principalToRemove");
				xmlWriter.handleToXML( principalsToRemove[i], principalToRemoveElement );
				mainElement.appendChild(principalToRemoveElement);
			}    
		}

    // Serializes the whole DOM into a string with the Xerces serializer; addNewJob stores that
    // string as the job's parameters.
    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }

  /**
   * Same layout as the modify-ACL document under its own root name, with one optional
   * replacementEntries list in place of the add and remove lists.
   */
  private String serializeReplaceACLParameters(DSHandle forThisObject, 
    DSAclEntry[] replacementEntries, 
    boolean cascade, 
    boolean strictHierarchy) throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, targetObjectElement, replacementEntriesElement;
		
    mainElement = doc.createElement("replaceAclEntriesBackground_parameters");
    mainElement.setAttribute("XMLVersion", XML_VERSION);
    mainElement.setAttribute("cascade", new Boolean(cascade).toString());
    mainElement.setAttribute("strictHierarchy", new Boolean(strictHierarchy).toString());
    doc.appendChild(mainElement);
    targetObjectElement = doc.createElement("targetObject");
    xmlWriter.handleToXML( forThisObject, targetObjectElement );
    mainElement.appendChild(targetObjectElement);
    if (replacementEntries != null) {
      replacementEntriesElement   = doc.createElement("replacementEntries");
      xmlWriter.aclEntriesToXML(replacementEntries, replacementEntriesElement);
      mainElement.appendChild(replacementEntriesElement);
    }

    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }

  /**
   * Smallest parameter document: the root with its version attribute and one targetObject child
   * naming the user.
   */
  private String serializeDeleteUserAndObjectsParameters(DSHandle user) 
    throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, userToDeleteElement;
		
    mainElement = doc.createElement("deleteUserAndObjectsBackground_parameters");
    mainElement.setAttribute("XMLVersion", XML_VERSION);
    doc.appendChild(mainElement);
    userToDeleteElement = doc.createElement("targetObject");
    xmlWriter.handleToXML( user, userToDeleteElement );
    mainElement.appendChild(userToDeleteElement);
    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }

  /**
   * Holds the user under targetObject and the reassignment target under newOwner; both are written
   * unconditionally.
   */
  private String serializeDeleteUserAndReassignParameters(DSHandle user, DSHandle newOwner) 
    throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, userToDeleteElement, newOwnerElement;
		
    mainElement = doc.createElement("deleteUserAndReassignBackground_parameters");
    mainElement.setAttribute("XMLVersion", XML_VERSION);
    doc.appendChild(mainElement);
    userToDeleteElement = doc.createElement("targetObject");
    xmlWriter.handleToXML( user, userToDeleteElement );
    mainElement.appendChild(userToDeleteElement);
    newOwnerElement   = doc.createElement("newOwner");
    xmlWriter.handleToXML( newOwner, newOwnerElement );
    mainElement.appendChild(newOwnerElement);

    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }

  /**
   * Used for both delete and expunge jobs. The children flag is written as the string true or
   * false, and all handles go under a single handles element.
   */
  private String serializeDeleteExpungeObjectsParameters(DSHandle [] handles, boolean alsoDeleteChildren) 
    throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, handlesElement; 
		
    mainElement = doc.createElement("deleteExpungeObjects_parameters");
    mainElement.setAttribute("XMLVersion", XML_VERSION);
    mainElement.setAttribute("alsoDeleteChildren", new Boolean(alsoDeleteChildren).toString());
    doc.appendChild(mainElement);
    handlesElement = doc.createElement("handles");
    xmlWriter.handlesToXML( handles, handlesElement );
    mainElement.appendChild(handlesElement);

    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }

  /**
   * Same shape as the delete/expunge document but under its own root name and without the children
   * flag.
   */
  private String serializeRestoreObjectsParameters(DSHandle [] handles) 
    throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, handlesElement; 
		
    mainElement = doc.createElement("restoreObjects_parameters");
    mainElement.setAttribute("XMLVersion", XML_VERSION);
    doc.appendChild(mainElement);
    handlesElement = doc.createElement("handles");
    xmlWriter.handlesToXML( handles, handlesElement );
    mainElement.appendChild(handlesElement);

    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }

  /**
   * Writes the target and new-owner handles, the sameOwnerOnly flag and an optional linkTypes
   * list. For example, sameOwnerOnly=true with null link types yields only the root, targetObject
   * and newOwner.
   */
  private String serializeReplaceOwnerParameters(DSHandle handle, DSHandle newOwner, String [] cascadeLinkTypes, boolean sameOwnerOnly)
    throws Exception {
    DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
    Document doc = DOMUtil.newDocument(); 
    Element mainElement, handleElement, newOwnerElement, linkTypesElement;
		
    mainElement = doc.createElement("replaceOwner_parameters");
    mainElement.setAttribute("XMLVersion", XML_VERSION);
    mainElement.setAttribute("sameOwnerOnly", new Boolean(sameOwnerOnly).toString());    
    doc.appendChild(mainElement);
    handleElement = doc.createElement("targetObject");
    xmlWriter.handleToXML( handle , handleElement );
    mainElement.appendChild(handleElement);
    newOwnerElement   = doc.createElement("newOwner");
    xmlWriter.handleToXML( newOwner, newOwnerElement );
    mainElement.appendChild(newOwnerElement);
    
    if (cascadeLinkTypes != null) {
      linkTypesElement   = doc.createElement("linkTypes");
			xmlWriter.linkTypesToXML(cascadeLinkTypes, linkTypesElement);
      mainElement.appendChild(linkTypesElement);
    }    

    OutputFormat format = new OutputFormat(doc);
    StringWriter write = new StringWriter();
    XMLSerializer ser = new XMLSerializer(write, format);
    ser.serialize(doc);
    return write.toString();
  }
  
  /**
   * Every database access in this class borrows a connection here, tagged with a DSAPICommand
   * name. Each caller hands it back through releaseConnection in a finally block.
   */
  public DbConnection getConnection(String reason) throws DSException {
    return bserver.getConnection(reason);
  }
  
  public void releaseConnection(DbConnection connection) throws DSException {
    bserver.releaseConnection(connection);
  }
  
  /**
   * Resolves the properties file location through DSUtil and loads it into b. Any failure becomes
   * CONFIG_NOT_ACCESSIBLE, which aborts construction.
   */
  private void loadConfig() throws DSException {

  	String configFileName = 
  		DSUtil.getConfigLocation("BackgroundJobConfigBean.properties");
    try {
    	b.load(configFileName); 
    	// This logger is assigned only when loading succeeds, and the constructor replaces it
    	// right afterwards with the LOGGER_NAME logger.
    	logger = DSLogger.getInstance(DSBackgroundJobServiceImpl.class);
    }
    catch(Exception e) {
    	System.out.println("DSBackgroundJobServiceImpl: Caught this exception loading the config bean from this file name: "
  		  + configFileName + 
        ": "  + e.getClass().getName() + " with message: " + e.getMessage());
      throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "DSBackgroundJobServiceImpl: Caught this exception loading the config bean from this file name: "
  		  + configFileName
        , e);
    }
  }
  
  // ------------> DSService Methods
  public boolean startService(String password, ServiceStatus ssStartState, DSCredential dsCredential) throws RemoteException {
    // The credential is stored before the shared start logic runs, so it is already set when the
    // worker thread is created.
    this.adminCredential = dsCredential;
    return startService(password, ssStartState);
  }
  
  
  public boolean startService(String password, ServiceStatus ssStartState) throws RemoteException {		
    try {
      // A bad password throws before any field changes. Like any failure below, that DSException
      // is turned into a RemoteException that carries only its message.
      checkPassword(password);
      if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl:startService called with state = " + ssStartState.getServiceState() +
                     ", mode = " + ssStartState.getServiceSystemState());
      }
			if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl:startService: doing init..");
      }      

      // The server object is obtained before the worker starts, and the worker is given this
      // service object.
      this.dsserver = DSServerImpl.getDSServer(this.bserver);
      backgroundJobThread = new BackgroundJobThread(this);
      backgroundJobThread.start();
			if (logger.isDebugEnabled()) {
        logger.debug("DSBackgroundJobServiceImpl:startService: started background worker thread");
      }      
      // mode and state change only after the thread has started, so an earlier failure leaves
      // state at Initialized.
      this.mode = ssStartState.getServiceSystemState();
      state = "Running";
      if (logger.isDebugEnabled()) {
        logger.debug("JobService.init: state = " + state + ", mode = " + mode);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("startService: setting server mode to " + mode);
      }

      // runnableJobCount is overwritten with the database count of runnable jobs; for example,
      // five runnable IDs set it to 5 whatever it held before, and a null result leaves it
      // unchanged.
      DSBackgroundJobID[] jobIDs = getBackgroundJobIDs(true);
      if (jobIDs != null) {
        runnableJobCount = jobIDs.length;
      } 
      logger.debug("Initiating the background job engine, knowing of " + runnableJobCount + " runnable background jobs");
      
		}
		catch (Exception ve) {
			ve.printStackTrace();
			logger.error("startService: Caught Exception: " + ve.getMessage());
			throw new java.rmi.RemoteException(ve.getMessage());
		}
		return true;
	}


  /**
	 * Restart notification; this service has nothing to do and always returns true.
	 *
	 *  @param sPassword the password used to login
	 *  @param sServiceName the name of the restarted service
	 */
	public boolean serviceRestarted(String sPassword, String sServiceName) {
		return true;
	}
	
	/**
	 * updates the service's configuration file to accomodate a new version
	 *
	 * @param  sPassword  the password used to login
	 * @param ssServiceState the current state of the service
	 * @param sPreviousConfigDir The directory where the current version's configuration files are located
	 **/
	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir) throws RemoteException, MonitorException, DSException {

		// Validates the password directly and throws MonitorException rather than the DSException
		// that checkPassword would raise.
		if (!AuthenticationUtilities.validateCredential(sPassword)) {
			logger.warn("updateConfig: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}

  	logger.info("DSBackgroundJobServiceImpl.updateConfig: upgrading config file");
  	// The old file is read from the previous version's directory, and the new one is written to
  	// the current config location.
  	String oldConfigFile = sPreviousConfigDir + File.separator + "BackgroundJobConfigBean.properties";
		String newConfigFile = DSUtil.getConfigLocation("BackgroundJobConfigBean.properties");
    try {
    	
    	DSBackgroundJobPropertyBean oldBean = new DSBackgroundJobPropertyBean();
    	oldBean.load(oldConfigFile); 
    	DSBackgroundJobPropertyBean newBean = new DSBackgroundJobPropertyBean();
    	// Only these three settings are copied from the old bean; any other property keeps
    	// whatever a freshly built bean holds.
    	newBean.setJobCheckIntervalSeconds(oldBean.getJobCheckIntervalSeconds());
    	newBean.setMaxConnectionsDuringJobCheckInterval(oldBean.getMaxConnectionsDuringJobCheckInterval());
    	newBean.setLogLevel(oldBean.getLogLevel());
			newBean.store(newConfigFile);
			// The live bean is swapped only after the file has been stored, so a store failure
			// leaves b unchanged.
			b = newBean;
    	logger.info("DSBackgroundJobServiceImpl.updateConfig: upgraded config");
    	return true;
    }
    catch(Exception e) {
    	logger.error("DSBackgroundJobServiceImpl: Caught this exception upgrading the config bean from this file name: "
  		  + oldConfigFile
  		  + " to this file name: "
  		  + newConfigFile
  		  + ": "  + e.getClass().getName() + " with message: " + e.getMessage());
      throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "DSBackgroundJobServiceImpl: Caught this exception upgrading the config bean from this file name: "
  		  + oldConfigFile
  		  + " to this file name: "
  		  + newConfigFile
        , e);
    }
  }


  public boolean stopService(String password) throws RemoteException {

    try {
      // Any failure, including a bad password, is logged and returns false instead of throwing. If
      // the service was never started, the null thread also ends here with false.
      checkPassword(password);
      if (logger.isDebugEnabled()) {
        logger.debug("stopService called...");
      }
      // shutdown is called before interrupt, then the reference is dropped so that a later
      // startService creates a new worker.
      backgroundJobThread.shutdown();
      backgroundJobThread.interrupt();
      backgroundJobThread = null;
      return true;
    }
    catch (Exception ve) {
			logger.error("stopService failed");
      return false;
    }
	}


  public void killService(String password) throws RemoteException {
    // Kill behaves exactly like stop, and its boolean result is discarded.
    stopService(password);
  }


  public boolean pauseService(String password) throws RemoteException {    
		// Pausing is not supported here; canPause reports the same.
		return false;        
	}


  public ServiceStatus statusService(String password) throws RemoteException {
    try {
      // A bad password yields null rather than an exception.
      checkPassword(password);
    } catch (Exception ve) {
      return null;
    }
    // Reports the current state and mode fields under a fixed service name.
    ServiceStatus ssReturn = new ServiceStatus("DSBackgroundJobService", this.state, this.mode);
    try {
      // If the local host cannot be resolved, the status is returned without a host name or
      // address.
      InetAddress ia = InetAddress.getLocalHost();
      ssReturn.setServiceHostName(ia.getHostName());
      ssReturn.setServiceHostAddress(ia.getHostAddress());
    } catch (UnknownHostException uhe) {
    }

    return ssReturn;
  }


  public boolean canPause(String password) throws RemoteException {    
		return false;
  }


  public boolean changeState(String password, ServiceStatus ssNewState) throws RemoteException {

    try {
    	// A bad password returns false.
    	checkPassword(password);
    } catch (Exception ve) {
      return false;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("changeState called with state = " + ssNewState.getServiceState() +
                       " mode = " + ssNewState.getServiceSystemState()); 
    }
    // Both branches return true and neither updates mode, so the requested state is only logged.
    if (ssNewState.getServiceSystemState().equals(this.mode)) {
      return true;
    }
    return true;
  }


  public DSCredential getCredential(String password, DSHandle userHandle) throws RemoteException { 
    // Both credential lookups return null without checking the password.
    return null;
  }


  public DSCredential getCredential(String password) throws RemoteException { 
    return null;
  }
  
  
  // ------------> IConfigurable Methods 
  public Object getConfig(Object credential) throws Exception {
    // Returns the bean object held in b itself.
    return b;
  }


  public void setConfig(Object configData, Object credential) throws Exception {
    // Only a DSBackgroundJobPropertyBean argument replaces b and is written to the properties
    // file; any other type leaves both unchanged.
    testConfig(configData, credential);
    if (configData instanceof DSBackgroundJobPropertyBean) {
    	b = (DSBackgroundJobPropertyBean) configData;
			String configFileName = DSUtil.getConfigLocation("BackgroundJobConfigBean.properties");
			// The new bean is installed before it is stored, so a store failure leaves it in use
			// while the file keeps its old contents.
			b.store(configFileName);
			
    }
  }


  public boolean canTestConfig(Object credential) throws Exception {
    return false;
  }


  public boolean testConfig(Object configData, Object credential) throws Exception {
    // Passes whenever a bean is loaded, whatever configData holds.
    return (b != null);
  }
  
  
  // A method to check if the password is correct 
  private void checkPassword(String pw) throws DSException {
    // Validate the password with the shared authentication utilities
    if (!AuthenticationUtilities.validateCredential(pw)) {
      // Rejected passwords are logged and raised as INVALID_PASSWORD; each caller decides whether
      // that becomes an exception, false or null.
      logger.error("checkPassword: Invalid password.");
      throw new DSException(DSException.INVALID_PASSWORD, "Invalid password.");
    }
  }
  
  private void setLogLevel(DSLogger logger, String theLogLevel) {
  	// Matching ignores case through toUpperCase, so "debug" sets DEBUG. An unrecognised name
  	// leaves the logger's level as it was, and a null name throws NullPointerException.
  	String logLevel = theLogLevel.toUpperCase();
  	if (logLevel.equals("DEBUG")) {
  		logger.setLevel(DSPriority.DEBUG);
  	} else if (logLevel.equals("TRACE")) {
  		logger.setLevel(DSPriority.TRACE);
  	} else if (logLevel.equals("INFO")) {
  		logger.setLevel(DSPriority.INFO);
  	} else if (logLevel.equals("WARN")) {
  		logger.setLevel(DSPriority.WARN);
  	} else if (logLevel.equals("ERROR")) {
  		logger.setLevel(DSPriority.ERROR);
  	} else if (logLevel.equals("FATAL")) {
  		logger.setLevel(DSPriority.FATAL);
  	} else if (logLevel.equals("LETHAL")) {
  		logger.setLevel(DSPriority.LETHAL);
  	}
  }
}
