package com.cymelia.docushare.archive.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSUser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Service that archives objects from this site to a configured archive site.
 */
public class DSArchiveService extends UnicastRemoteObject
	implements DSArchiveOperations, IConfigurable, DSService {
    
    private Logger logger = null;
    private DSArchivePropertyBean propertyBean = new DSArchivePropertyBean();
    private String configFileName;
    private String state = "Unknown";
    private String mode = "ReadWrite";
    private DSServer mainDSServer = null;
    private DSCredential mainDSCredential = null;
    private DSSession mainDSSession = null;
    private ObjectArchiver archiver = null;
    private ArchiveSynchronizer synchronizer = null;


    public DSArchiveService() throws DSException, RemoteException {
        
        logger = org.apache.log4j.Logger.getLogger(DSArchiveService.class);
        logger.setLevel(Level.DEBUG);
        Category rootLogger =  logger.getRoot();
        Enumeration appenders = rootLogger.getAllAppenders();
        // The console appender is added only when the root logger has none, so an existing log4j
        // setup is not duplicated. Level DEBUG applies until the configured level is read.
        if (!appenders.hasMoreElements()){
        	BasicConfigurator.configure();
        }
        // The config is loaded before anything is exported. A missing or unreadable file fails
        // construction with INIT_FAILED.
        configFileName = DSUtil.getConfigLocation("ArchiveServer.properties");
        try{
            propertyBean.load(configFileName);
	    }catch(IOException e){
			logger.fatal("Failed to load the config file under this name: "+
						 configFileName +" because of this exception: "+
						 e.getClass().getName()+ " with this message: "+
						 e.getMessage());
			throw new DSException(DSException.INIT_FAILED,
								  "Failed to load the config file under this name: "+
								  configFileName, e);
	    }

		setLogLevel(logger, propertyBean.getLogLevel());
		try{
		   //Bind the Configurable Interface
		  logger.info("Exporting interfaces via DSConnect with values >dsarchive< >0<");
		  // The IConfigurable interface is exported before DSService and before the state leaves
		  // "Unknown". A failure here aborts construction.
		  DSConnect.exportWrapped
			  (IConfigurable.class,
			   "dsarchive",
			   2,
			   this);
		}catch ( Exception e ){
			logger.fatal("Archive Server failed to bind because of "+
						 e.getClass().getName()+ " with this message: "+
						 e.getMessage());
			throw new DSException(DSException.INIT_FAILED,
								  "Archive Server failed to bind for this reason:",e);
		}

	// Bind the DSService Interface
	state = "Booting";
	try{
   	   logger.info("Exporting interfaces via DSConnect with values >dsarchive< >1<");			
	   // A failure exporting DSService is reported as the name already being bound, whatever the
	   // underlying exception was.
	   DSConnect.exportWrapped (DSService.class, 
					 "dsarchive",
					 1,
					 this);
    } catch (Exception e4){
       logger.fatal("Server already bound.  Assure that you do no have a configuration " +
					"error in which the monitor configuration and amber " +
					"configuration have a mismatch in the area of in-process DSServer");
       throw new DSException(DSException.INIT_FAILED,
							 "Server already bound.  Assure that you do no have a " +
							 "configuration error in which the monitor configuration and amber" +
							 " configuration have a mismatch in the area of in-process DSServer",
							 e4);
    }
    // "Initialized" means the interfaces are exported but the archive operations are not yet
    // available. startService moves the state to "Running".
    state = "Initialized";
  }

  private DSServer getArchiveServer() throws DSException {
	  try{
		  // A null or empty address means no archive site is configured, and null is returned. Any
		  // failure while creating the server is rewrapped as NO_ARCHIVE_SERVER.
		  if (propertyBean.getRMIAddress() == null  ||
			  propertyBean.getRMIAddress().length() == 0 ){
			  return null;  // No one is configured as an archiver
		  }

		  DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl(); 
		  DSServer ds = factorySPI.createServer(propertyBean.getRMIAddress());
		  
		  return ds;
      }catch(Exception e){
	      throw new DSException(DSException.NO_ARCHIVE_SERVER, e);
	  }
  }


  /*
	Entry point for archiving an object on behalf of a user.  It takes
	2 parameters:
	1) a handle to the object
	2) a handle to the user who requested the action
   */
  public void archiveNow(DSHandle dshToArchive, DSHandle userHandle )
    throws DSException, RemoteException{

	// Every archive operation requires the "Running" state, and ReadWrite or ReadOnly mode. Any
	// other mode, such as "Admin", gets a DSBadStateException.
	if (state.equals("Running")  &&
		( mode.equals("ReadWrite") ||
		  mode.equals("ReadOnly"))){

	  // The checks run in this order: local client license, then the enableArchiving property,
	  // then the remote server license. Only then is the object handed to the archiver.
	  if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)){
		  throw new DSLicenseException(57,
									  "This site is not licensed as an archive client");
	  }
	  if (!archivingIsEnabled()){
		  throw new DSException(3802,
									   "archiveNow"); 
	  }
	  if ( !getArchiveServer().isLicensed( DSLicenseCodes.ARCHIVE_SERVER) ){
	  	  throw new DSLicenseException(57,
							  "The site configured as the archive server is not licensed as an archive server");
	  }


	  /*
	   * OK, hand the object to the Object Archiver.
	   */
	  archiver.archiveNow(dshToArchive, userHandle, synchronizer);
	  return;

	}else{

	  throw new DSBadStateException(24,
									"Operation failed because system is not in read or read-write mode");
	}
  }



  /*
	This method is the entry point to allow the client to gather a credential
	to the archive site for the user that is passed as an arg.
   */
  public DSCredential getArchiveCredential( DSHandle handleOfUser )
    throws DSException, RemoteException{

	if (state.equals("Running")  &&
		( mode.equals("ReadWrite") ||
		  mode.equals("ReadOnly"))){

	  if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)){
		  throw new DSLicenseException(57,
									  "This site is not licensed as an archive client");
	  }
	  if (!archivingIsEnabled()){
		  throw new DSException(3802,
									   "archiveNow"); 
	  }

	  DSServer ds = getArchiveServer();
	  if ( !ds.isLicensed( DSLicenseCodes.ARCHIVE_SERVER) ){
	  	  throw new DSLicenseException(57,
							  "The site configured as the archive server is not licensed as an archive server");
	  }


      DSAdminSession th = ds.createSession(propertyBean.getAdminDomainName(),
											 propertyBean.getAdminUserName(),
											 propertyBean.getPassword()).getAdminSession();
	  // The user handle is rebuilt with the same class name and index but the archive server's ID.
	  // The credential is then for the matching object on the archive site.
	  DSCredential dscResult = th.getCredential( new DSHandle(
		  handleOfUser.getClassName(),
		  handleOfUser.getIndex(),
		  th.getServer().getID()));
	  // The admin session is closed once the credential is obtained, and the credential is
	  // returned after that close.
	  th.close();
	  return dscResult;

	}else{

	  throw new DSBadStateException(24,
									"Operation failed because system is not in read or read-write mode");
	}
  }


  public String getAddress() throws DSException, RemoteException {

   	if (state.equals("Running")  &&
		( mode.equals("ReadWrite") ||
		  mode.equals("ReadOnly"))){
	  if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)){
		  throw new DSLicenseException(57,
									  "This site is not licensed as an archive client");
	  }
	  if (!archivingIsEnabled()){
		  throw new DSException(3802,
									   "archiveNow"); 
	  }

	  DSServer ds = getArchiveServer();
	  if ( !ds.isLicensed( DSLicenseCodes.ARCHIVE_SERVER) ){
	  	  throw new DSLicenseException(57,
							  "The site configured as the archive server is not licensed as an archive server");
	  }
      return propertyBean.getRMIAddress();

	}else{
	  throw new DSBadStateException(24,
									"Operation failed because system is not in read or read-write mode");
	}
  }



  /**
	* Called as a trigger from a client that wants to force a schema sync.
	* This method is pretty simple -- it doesn't need to take any params,
	* it just needs to get things synced up.
	*/
  public void synchSchemas() throws DSException, RemoteException{

	if (state.equals("Running")  &&
		( mode.equals("ReadWrite") ||
		  mode.equals("ReadOnly"))){

	  if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)){
		  throw new DSLicenseException(57,
									  "This site is not licensed as an archive client");
	  }
	  if (!archivingIsEnabled()){
		  throw new DSException(3802,
									   "archiveNow"); 
	  }

	  DSServer ds = getArchiveServer();
	  if ( !ds.isLicensed( DSLicenseCodes.ARCHIVE_SERVER) ){
	  	  throw new DSLicenseException(57,
							  "The site configured as the archive server is not licensed as an archive server");
	  }

	  synchronizer.synchSchemas();


	}else{
	  throw new DSBadStateException(24,
									"Operation failed because system is not in read or read-write mode");
	}
  }



  /**
	* Called as a trigger from a client that wants to force a sync of users
	* and groups between the main site and the archive site.
	* This method is pretty simple -- it doesn't need to take any params,
	* it just needs to get things synced up.
	*/
  public void synchUsersAndGroups() throws DSException, RemoteException{

   	if (state.equals("Running")  &&
		( mode.equals("ReadWrite") ||
		  mode.equals("ReadOnly"))){
	  if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)){
		  throw new DSLicenseException(57,
									  "This site is not licensed as an archive client");
	  }
	  if (!archivingIsEnabled()){
		  throw new DSException(3802,
									   "archiveNow"); 
	  }

	  DSServer ds = getArchiveServer();
	  if ( !ds.isLicensed( DSLicenseCodes.ARCHIVE_SERVER) ){
	  	  throw new DSLicenseException(57,
							  "The site configured as the archive server is not licensed as an archive server");
	  }

	  synchronizer.synchUsersAndGroups();

	}else{
	  throw new DSBadStateException(24,
									"Operation failed because system is not in read or read-write mode");
	}
  }



  public String[] getTopLevelArchiveClassnames()throws DSException, RemoteException{

	  return archiver.getTopLevelArchiveClassnames();
  }

  public DSHandle[] getTopLevelRestoreHandles(DSHandle[] dshs )
	  throws DSException, RemoteException{

	  return archiver.getTopLevelRestoreHandles(dshs);
  }

  public DSHandle restoreFromArchive( DSHandle dshToRestore, DSHandle userDSH )
	  throws DSException, RemoteException{

	  return archiver.restoreFromArchive(dshToRestore, userDSH);
  }







  /** startService
	* This will be called by the monitor.
	*/
  public boolean startService(String sPassword, ServiceStatus ssStartState)
	  throws RemoteException, DSException, MonitorException { 
	  //Starting requires a credential
	  throw new DSException ("Didn't get a credential");
  }


  /**
	* This will be called by the monitor when the monitor itself is restarted.
	* Always reports success.
	*/
  public boolean serviceRestarted(String sPassword, String sServiceName) {
	  return true;
  }
        
     
  /** startService
	* This will be called by the monitor.
	*/
  public boolean startService(String sPassword, ServiceStatus ssStartState,
							  DSCredential dsCredential)
	  throws RemoteException, DSException, MonitorException { 


	// Try to create a session to the main docushare.  If this goes south,
	// the thing is an automatic service start failure.
	try {

		DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
		DSServer dsserver = factorySPI.createServer
			(DSConnect.lookup("DSServer",ServiceLocator.OPS));
		// The session is created first because it proves the monitor's credential is valid.
		// mainDSServer, mainDSCredential and mainDSSession are only assigned once it succeeds.
		mainDSSession = dsserver.createSession(dsCredential);
		mainDSCredential = dsCredential;
		mainDSServer = dsserver;
		
		logger.info("startService Got a session, to assure that the credential is valid.");
	} catch (Exception e){
		logger.fatal("startService: Could not create a session to the local "+
					 "docushare because of this exception: " +
					 e.getClass().getName()+
					 " with this message: "+ e.getMessage());
		e.printStackTrace();
		return false;
	}

	// now run the internal setup service under a separate method.
	// if it fails, log it and carry on with the startService.
	boolean internalSetupSucceeded = true;

	// Setup failure does not stop the service. It only skips the content-encryption consistency
	// check below.
	if (!internalSetupService()){
		logger.fatal("startService: I got a failure in connecting to the archive "+
					 "server, but I'm slogging on anyway");
		internalSetupSucceeded = false;
	}


	/* 
	   Quick check to assure that mainDS and archiveDS are consistent in their
	   support of CONTENT_ENCRYPTION
	*/
	if (internalSetupSucceeded == true){
		if ( mainDSServer.isLicensed(DSLicenseCodes.CONTENT_ENCRYPTION) ){
			// I've got content encryption
			if ( getArchiveServer()!= null ){
				// I'm archiving
				if (mainDSServer.isLicensed(DSLicenseCodes.CONTENT_ENCRYPTION) !=
					getArchiveServer().isLicensed(DSLicenseCodes.CONTENT_ENCRYPTION) ){

					// Thrown out of startService before state becomes "Running". The service stays
					// "Initialized" and the operational interface is not exported by this path.
					throw new DSException(3802,
										  "Either BOTH this server and the archive server have to "+
										  "have Content Encryption turned on or both have to have "+
										  "it turned off.  They're not the same now. "+
										  " If true, this site has content encryption turned on "+
										  "and the archive site doesn't: "+
										  mainDSServer.isLicensed(DSLicenseCodes.CONTENT_ENCRYPTION));
				}
			}
		}
	}


	//Bind the operational interface
    try{
		logger.info("Exporting interfaces via DSConnect with values >dsarchive< >0<");
		DSConnect.export("dsarchive",
						 ServiceLocator.OPS,
						 this);
    }catch(Exception e){
		logger.fatal("Got this exception in 'startService' binding this server's operational interface, but I'm slogging on anyway : "+
					 e.getClass().getName()+
					 " with this message: "+ e.getMessage());
		e.printStackTrace();
    }

    // "Running" is set even if the export above failed. The mode comes from the monitor's start
    // state, for example "ReadWrite", "ReadOnly" or "Admin".
    state = "Running";
    mode = ssStartState.getServiceSystemState();
    return true;

  }

  private boolean internalSetupService()
	  throws DSException{

	  	DSServer ds = null;
		DSCredential dsc = null;
		if ( archivingIsEnabled()   &&
		  ( propertyBean.getRMIAddress() == null ||
			  propertyBean.getRMIAddress().length() == 0 ) ){
		  	// Enabled archiving with a blank address is a configuration error and aborts setup
		  	// with 3804. A blank address with archiving disabled is allowed.
		  	throw new DSException(3804,
								  "The RMI Address that is configured for the archive site is zero length or blank");
		}
		try{
			if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)  && !archivingIsEnabled()){

			   logger.info("startService didn't try to connect to the archive server because we're not licensed for that.");

			}else{

				/*
				Try to create a session to the DocuShare that is configured
				to be the  archive site.  This is one of the most serious
				areas of failure, so it is being done in a separate try block
				AND is being escalated to 'fatal.'
				*/
				DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
				if (propertyBean.getRMIAddress() != null	&&
					propertyBean.getRMIAddress().length() > 0){
					ds = factorySPI.createServer(propertyBean.getRMIAddress());
					DSAdminSession th = ds.createSession(propertyBean.getAdminDomainName(),
												 propertyBean.getAdminUserName(),
												 propertyBean.getPassword()).getAdminSession();
					dsc = th.getCredential( DSUser.admin_handle);
					th.close();
					logger.info("startService successfully connected to the archive server.");
				}else{
					logger.info("startService skipped connecting with the archive server " +
								"because the 'rmiAddress' config entry is zero length.");
				}

			}
		} catch (Exception e){
			logger.fatal("startService: Could not create a session to the archive "+
					 "docushare because of this exception: " +
					 e.getClass().getName()+
					 " with this message: "+ e.getMessage());
			e.printStackTrace();
		}


    // OK, now you have a credential and a server.  Use em to create the
	// synchronizer and the archiver
	try{

		// The synchronizer and archiver are built even when ds and dsc are still null after a
		// failed or skipped archive connection. This keeps the fields non-null for the delegating
		// methods and for stopService.
		synchronizer = new ArchiveSynchronizer
			(mainDSServer, mainDSCredential, ds, dsc,
			 propertyBean, logger);
		archiver = new ObjectArchiver
			(mainDSServer, mainDSCredential, ds, dsc,
			 propertyBean, synchronizer, logger);
		

		logger.info("startService initiating the routine schema check");

		// This reads as (not licensed AND not enabled) OR no archive server, because && binds
		// tighter than ||. So the schema sync is skipped whenever the archive connection failed,
		// even on a licensed, enabled site.
		if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT) &&
			!archivingIsEnabled()		||  ds == null){

		
			logger.info("startService didn't try to start the internal archiving services" +
						" (synchronizer, archiver) because we're not licensed for that.");
		}else{
			synchronizer.synchSchemas();
		}

	} catch (Exception e){
		logger.fatal("startService: Could not initialize internal services because of this "+
					 "exception: " +
					 e.getClass().getName()+
					 " with this message: "+ e.getMessage());
		e.printStackTrace();
		return false;
	}




	/* Start the critical internal background services (synchronizer, archiver)	*/
    try{

		// All three must hold here: licensed client, archiving enabled and a connected archive
		// server. This is stricter than the schema-sync test above, so a licensed but disabled
		// site lands in the else branch.
		if (mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT) &&
			archivingIsEnabled()		&&  ds != null){
			
			synchronizer.synchUsersAndGroups();

			logger.info("startService starting the background sleeper who watches "+
						"for objects to be archived.");
			
			synchronizer.startListener();
			archiver.start();
		}else{
			// because we aren't an archive client, nothing consumes the
			// archive queue, so 'archive' events queued for the dsarchive
			// procedure would have no place to go.

			// destroy the named event queue.
			DSSession s = mainDSServer.createSession(mainDSCredential);
			// With no consumer running, events queued under "dsarchive" would only pile up. The
			// named queue is destroyed on the main site using the monitor-supplied credential.
			s.destroyNamedEventQueue("dsarchive");


			logger.info("startService didn't try to start the internal archiving services " +
						"2 (synchronizer, archiver) because we're not licensed for that.");
		}

    } catch (Exception e){
		logger.fatal("startService: Could not initialize internal services 2 because " +
					 "of this exception: " + e.getClass().getName()+ " with this message: "+
					 e.getMessage());
		e.printStackTrace();
		return false;
    }

	


	try{
		logger.info("Exporting interfaces via DSConnect with values >dsarchive< >0<");
		DSConnect.export("dsarchive",
						 ServiceLocator.OPS,
						 this);
    }catch(Exception e){
		logger.fatal("startService: Could initialize internal services because of "+
					 "this exception: "+ e.getClass().getName()+
					 " with this message: "+ e.getMessage());
		e.printStackTrace();
    }
	return true;
  }




  /**
   * This will be called by the monitor.
   */
  public boolean updateConfig(  String          sPassword,
				ServiceStatus   ssServiceState,
				String	  sPreviousConfigDir
				)
	  throws RemoteException, MonitorException, DSException {


	try{
		DSArchivePropertyBean oldB = new DSArchivePropertyBean();
		DSArchivePropertyBean newB = new DSArchivePropertyBean();
		// The previous config is read from the given directory, and seven fields are copied into a
		// fresh bean. Fields not copied keep the new bean's defaults.
		String configPath = sPreviousConfigDir + File.separator + "ArchiveServer.properties";
		oldB.load(configPath);
		System.out.println("ArchiveService.updateConfig: Have to upgrade my config");
		newB.setRMIAddress(		oldB.getRMIAddress()		);
		newB.setLogLevel(		oldB.getLogLevel()		);
		newB.setArchiveDateProp(oldB.getArchiveDateProp()	);
		newB.setAdminDomainName(oldB.getAdminDomainName()	);
		newB.setAdminUserName(	oldB.getAdminUserName()	);
		newB.setArchiveCheckInterval(oldB.getArchiveCheckInterval()	);
		newB.setPassword(		oldB.getPassword()		);

		// propertyBean is replaced only after the store succeeds. On any failure the running
		// config is unchanged and false is returned.
		newB.store(configFileName);
		propertyBean = newB;
		System.out.println("ArchiveService.updateConfig: Done upgrading my config");
		return true;

	}catch(Exception eMig){
		System.out.println("ArchiveService.updateConfig: Got this exception upgrading my config: "+
						   eMig.getClass().getName()+ " with this message: "+ eMig.getMessage());
		return false;
	}
  }

  /** stopService
   * This will be called by the monitor.
   */
  public boolean stopService(String sPassword)
	  throws RemoteException, DSException, MonitorException {
		  
	  if (!"123".equals(sPassword)){
		  throw new DSException(DSException.INVALID_CREDENTIALS);
	  }
	  // The listener is stopped before the archiver is shut down. The state drops back to
	  // "Initialized", which blocks the archive operations; mode is left as it was.
	  if (synchronizer != null) synchronizer.stopListener();
	  if (archiver != null ) archiver.shutdown();
	  state = "Initialized";
	  return true;
  }

  /** killService
   * This will be called by the monitor.
   */
  public void killService(String sPassword)
	  throws RemoteException, DSException, MonitorException { 
	  // Only the listener is stopped here. The archiver and the state are left untouched.
	  if (synchronizer != null) synchronizer.stopListener();
  }

  /**pauseService 
   * Does not support pause. 
   */
  public boolean pauseService(String sPassword)
	  throws RemoteException,DSException, MonitorException {
	  return(false);
  }


  /** 
   * This will be called by the monitor.
   */
  public ServiceStatus statusService(String sPassword)
	  throws RemoteException, DSException, MonitorException { 

	  if (!sPassword.equals("123")){
		  throw new DSException(DSException.INVALID_CREDENTIALS);
	  }else{

		  ServiceStatus ssReturn = 
			  new ServiceStatus("dsarchive",
								  state, mode);

		  														 
		  InetAddress ia;
		  
		  // If the local host cannot be resolved, the status is still returned, with the host name
		  // and address unset.
		  try{
			  ia = InetAddress.getLocalHost();
			  ssReturn.setServiceHostName(ia.getHostName());
			  ssReturn.setServiceHostAddress(ia.getHostAddress());
	
		  }catch (UnknownHostException e){
			  // leave the host name and address unset
		  }
		  return ssReturn;
	  }
  }

  /**canPause
   * This will be called by the monitor.
   * Always return false.
   */
  public boolean canPause(String sPassword)
	  throws RemoteException, DSException, MonitorException {
      return(false);
  }


  /**changeState
   * This will be called by the monitor.
   */
  public boolean changeState(String sPassword, ServiceStatus ssNewState)
	  throws RemoteException, DSException, MonitorException { 
	  logger.info("DSArchiveService.changeState: changing the state from mode to "+
				  ssNewState.getServiceSystemState());
	  String previousMode = mode;
	  // mode is updated before the workers are notified. They are told only on a change into or
	  // out of "Admin". Admin to Admin, or non-Admin to non-Admin, makes no calls.
	  mode = ssNewState.getServiceSystemState();
	  if ( !previousMode.equals("Admin")	&&
		   ssNewState.getServiceSystemState().equals("Admin")){

		  // uh oh.  We're flipping into admin mode.
		  // The archiver and synchronizer have to be given a heads up.
		  if (archiver != null){
			  archiver.systemIsInAdminMode(true);
		  }
		  if (synchronizer != null){
			  synchronizer.systemIsInAdminMode(true);
		  }		  

	  }else if( previousMode.equals("Admin")	&&
				!ssNewState.getServiceSystemState().equals("Admin")){

		  // uh oh.  We're flipping OUTOF admin mode.
		  // The archiver and synchronizer have to be given a heads up.
		  if (archiver != null){
			  archiver.systemIsInAdminMode(false);
		  }
		  if (synchronizer != null){
			  synchronizer.systemIsInAdminMode(false);
		  }		  

	  }

	  logger.info("DSArchiveService.changeState: changed the state ");
	  return(true);
  }

  /**getCredential
   * This function is not implemented.
   */
  public DSCredential getCredential(String sPassword)
	  throws RemoteException, DSException, MonitorException {
      throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
  }


  private boolean archivingIsEnabled()
	  throws DSException{

	// mainDSSession is only set in startService. The public operations reach this only after the
	// state is "Running", which guarantees the session exists. The server property must be a
	// Boolean, or the cast throws.
	return ((Boolean) mainDSSession.getServerProperty( "enableArchiving")).booleanValue();

  }

  ///////////////////////////////
  // IConfigurable methods
  ///////////////////////////////
  
  public Object getConfig(Object credential)
		  throws Exception {
	  // This returns the bean object the service itself holds.
	  return propertyBean;
  }

  public void setConfig(Object configData, Object credential)
	  throws Exception {

	if ("123".equals(credential) == false) { 
	  throw new Exception("Invalid credential");
	}
	String msg = null;
	// A non-null message from checkConfig means rejection. The current bean stays in place and
	// nothing is stored.
	if ((msg = checkConfig((DSArchivePropertyBean) configData)) != null) {
	  throw new DSException(DSException.UNSPECIFIED_CONTENT_PROBLEM, msg);
	}
	// After validation the order is: swap the bean, apply the log level, hand the bean to the
	// workers, persist it, and then interrupt the archiver.
	propertyBean = (DSArchivePropertyBean) configData;
	
	setLogLevel(logger, propertyBean.getLogLevel() );
	if (archiver != null) archiver.setBean(propertyBean);
	if (synchronizer != null) synchronizer.setBean(propertyBean);
	propertyBean.store(configFileName);
	if (archiver != null) archiver.interrupt();


  }
  
  /**
   * Check the incoming value to make sure that all of the required fields
   * are present in the incoming object.
   */
  private String checkConfig(DSArchivePropertyBean configBean) {

	
	// Each field is rejected when blank only if the current bean has a non-blank value. Blank
	// replacing blank passes, which is how a site with no archive server stays unconfigured.
	if ( (configBean.getRMIAddress() == null	||
		  configBean.getRMIAddress().length() == 0)  &&
		 (propertyBean.getRMIAddress() != null	&&
		  propertyBean.getRMIAddress().length() > 0)){

		return ("The configuration is not correct because "+
				"the RMI Address of the archive server is missing");	

	}


	if ( (configBean.getAdminDomainName() == null	||
		  configBean.getAdminDomainName().length() == 0)  &&
		 (propertyBean.getAdminDomainName() != null	&&
		  propertyBean.getAdminDomainName().length() > 0)){

		return ("The configuration is not correct because "+
				"the admin domain name of the archive server is missing");	

	}

	if ( (configBean.getPassword() == null	||
		  configBean.getPassword().length() == 0)  &&
		 ((propertyBean.getPassword() != null) &&
		  (propertyBean.getPassword().length() > 0)  )){

		return ("The configuration is not correct because "+
				"the admin password of the archive server is missing");	

	}


	// Before exiting, make one more effort to establish a credential to
	// the configured site.
	try{

		if (configBean.getRMIAddress() != null		&&
			configBean.getRMIAddress().length() > 0	){

			DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
			DSServer ds = factorySPI.createServer(configBean.getRMIAddress());
			// The new address and admin login are tried live before the config is accepted. Any
			// exception from the connection becomes the returned error message instead of
			// propagating.
			ds.createSession( configBean.getAdminDomainName(),
							 configBean.getAdminUserName(),
							 configBean.getPassword() );
			// final validation -- is this REALLY an archive server?
			if (ds.isLicensed( DSLicenseCodes.ARCHIVE_SERVER) ){
				// licensed as archive server, all is well at this point!
				return (null);
			}else{
				// Back to the drawing board...
				return ("This site does not exist or is not an archive server: "+
								 configBean.getRMIAddress());
			}
		}else{
			// user has configured the server to accept no archive site ('')
			// and is now trying to replace it with another zero length value
			// ('').  Not to be too fussy, but let's allow that one through.
			return null;
		}

	}catch(Exception e){
		return ("The configuration is not correct because of credential issues: "+
				e.getClass().getName() +
				" with this message: "+
				e.getMessage());
	}
  }

  /*********************
   * These methods only check the credential.
   */
  public boolean testConfig(Object configData, Object credential)
		  throws Exception {
	  if ("123".equals(credential) == false) { 
		
		throw new Exception("Invalid credential");
	  }

	  return true;
  }

  public boolean canTestConfig(Object credential) throws Exception {
	  if ("123".equals(credential) == false) { 
		
		throw new Exception("Invalid credential");
	  }

	  return false;
	  //the service doesn't currently support test
  }

  private void setLogLevel( Logger l, String theLogLevel){
	  // log4j's Level.toLevel falls back to DEBUG for a null or unrecognised name.
	  l.setLevel(Level.toLevel(theLogLevel));
  }


  public static void main(String[] args){
	try{
		// The constructor exports the remote interfaces, and those exports keep the JVM running
		// after main returns. Construction failure exits with status 1.
		new DSArchiveService();
		System.out.println("The archive server is up and running");
	}catch(Exception e){
		e.printStackTrace();
		System.exit(1);
	}
  }
}
