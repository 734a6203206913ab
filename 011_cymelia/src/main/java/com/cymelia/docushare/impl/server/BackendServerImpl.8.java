package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSFederationMemberEvent;
import com.cymelia.docushare.event.DSFederationUserEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.impl.JDKEventQImpl;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements
   BackendServer, IConfigurable, DSService, DSListener
{
      /**
    * the database
    */
   Database db;
   /**
    * the event server instance
    */
   JDKEventQImpl jdkEventServer;
   
   /**
    * a map of the links information
    */
   public static Map<String, DbLinkDesc> links = null;


	/**
	 * the server's internal ID (permanent for this server)
	 */
	public final DSServerID serverID;
	
	/**
	 * global handle to the admin user
	 */
	public DSHandle admin_handle = null;
	
	/**
	 * the moderatorID; only do one select to get it
	 */
	private DSServerID moderatorID = null;
	
	/**
	 * list of the federation members
	 */
	private Set<DSServerID> fedMembers = null;
	
	/**
	 * the access tracker thread, if it exists
	 */
	private AccessTrackerThread accessTracker = null;

	/**
	 * the audit tracker thread, if it exists
	 */
	private AuditTrackerThread auditTracker = null;


	/**
	 * the properties for this impl
	 */
	public DSServerPropertyBean b = new DSServerPropertyBean();

	/**
	 * common properties bean, not a set of files like the one above
	 */
	private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();

	/**
	 * mime types property bean; not a set of files like the above one with
	 * the server props.
	 */
	private MimeTypesBean mimeBean = null;


	/**
	 * my logger
	 */
	public Logger logger = null;

	/**
	 * class names whose objects can be records; audit data is only added for these
	 */
	private static Set<String> canBeRecord = null;
	/**
	 * flag whether there are any audit records in the db
	 */
	private static boolean systemHasRecords = false;

	Map<String, DSBlockingQueueEmitter> emitters = new ConcurrentHashMap<String, DSBlockingQueueEmitter>();

	public void addAuditData(DSHandle handle, int auditOp, String commentText, DSHandle userHandle, String[] rmInstanceHandles) {
		if(! b.getEnableAuditDataCapture()) return;
		if( auditOp == 1) return;
		try {
			if( canBeRecord.contains( handle.getClassName() ) )
				auditTracker.addAuditData(handle, auditOp, commentText, userHandle, rmInstanceHandles);
		} catch( Exception e ) {
			logger.info( "Got this exception trying to add audit data: "
			 + e.getClass().getName() + " with this message: "
			 + e.getMessage());
		}
	} // addAuditData
	
	/**
	 * get the configuration data for this service.  The configuration data
	 * will contain everything necessary to configure or reconfigure the service.
	 * Note that this is NOT just the data that needs to persist, but rather
	 * everything: the persisted data read from the URI, plus data needed
	 * to set it up operationally (such as the implementation class name).  The
	 * credential, which might be a cookie or an username, password pair
	 * or something else less transient than the Java credential, could be used to
	 * determine what exactly to send back.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public Object getConfig( Object credential ) throws Exception
	{
		return b;
	} //getConfig

	/**
	 * set the configuration data for this service.  When you call this, any
	 * changeable properties which cause the service to change its behavior
	 * dramatically must be examined to see if they have truly changed.  If so,
	 * the service may need to shut and restart itself, in order to adapt to the
	 * new configuration data.  The credential parameter could be, among other
	 * things, a session, to verify that it is still authority to setConfig.
	 * 
	 * @param configData the configuration data necessary to set the service.
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public void setConfig( Object configData, Object credential ) throws Exception
	{
		if(!readWriteModeNeeded()) throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setConfig" );
			
		DSServerPropertyBean newB = (DSServerPropertyBean)configData;
		if(b.getMinimumPasswordLength()!=newB.getMinimumPasswordLength() ||
				b.getMustContainAlpha()!=newB.getMustContainAlpha() ||
				b.getMustContainNumeric()!=newB.getMustContainNumeric() ||
				b.getMustContainPunctuation()!=newB.getMustContainPunctuation() ||
				b.getMustContainMixedCase()!=newB.getMustContainMixedCase() ||
				b.getMayReuseCurrentPassword()!=newB.getMayReuseCurrentPassword() ||
				b.getMayUseUsernameVariants()!=newB.getMayUseUsernameVariants() ) {
			PasswordPolicy pp = new PasswordPolicy();
			pp.checkConfig((DSServerPropertyBean)configData);	
		}
		
		// audit capture cannot be switched off once there are audit records
		if( ! b.getEnableAuditDataCapture() &&  systemHasRecords ) {
			newB.setEnableAuditDataCapture(true);
			if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setConfig - overriding off value for enableAuditDataCapture since there are records" );
		}
		if( isLicensed(DSLicenseCodes.NX) ) 
			ensureCPXAccessTrackingRequirements(newB);
		boolean accessTrackingSettingsChanged = false;
		if(b.getEnableAccessDataCapture()!=newB.getEnableAccessDataCapture()) accessTrackingSettingsChanged=true;
		else {
			if(b.getEnabledAccessOps().length==newB.getEnabledAccessOps().length) {
				Set<Integer> oldOps = new HashSet<Integer>();
				int i;
				for(i=0; i<b.getEnabledAccessOps().length; i++) oldOps.add(new Integer(b.getEnabledAccessOps()[i]));
				for(i=0; i<newB.getEnabledAccessOps().length; i++) {
					if(!oldOps.contains(new Integer(newB.getEnabledAccessOps()[i]))) {
						accessTrackingSettingsChanged = true;
						break;
					}
				}
			} else accessTrackingSettingsChanged = true;
		}
		
		b = newB;

		//store the changes in the file system

		String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
		b.store(configFileName);		// This will save it to the file.
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setConfig - stored config" );
		
		// set the loglevel in this service's category
		setLogLevel(logger, b.getLogLevel());
		
		// and in the whole "com.cymelia.docushare" category
		
		Logger loggerAll = Logger.getLogger("com.cymelia.docushare");
		loggerAll.setLevel(Level.toLevel(b.getLogLevel()));
		
		if(accessTracker!=null) accessTracker.resetConfigData(b.getAccessFlushEveryMS(), b.getEnabledAccessOps(), b.getNumberOfAccessDaysToKeep(), b.getEnableAccessDataCapture());
		if(auditTracker!=null) auditTracker.resetConfigData(b.getEnabledAuditOps(), b.getEnableAuditDataCapture());
		if(b.getEnableAuditDataCapture() && auditTracker == null ) {
			auditTracker = new AuditTrackerThread(b.getEnabledAuditOps(), true, this);
			auditTracker.start();
			logger.info("Starting Audit tracking");
		}
		if(b.getEnableAccessDataCapture() &&  accessTracker == null) {
			accessTracker = new AccessTrackerThread(b.getAccessFlushEveryMS(), b.getEnabledAccessOps(), b.getNumberOfAccessDaysToKeep(), b.getEnableAccessDataCapture(), this);
			accessTracker.start();
			logger.info("Starting Access tracking");
		}
		
		emitConfigChangedEvent("DSServer");
		if(accessTrackingSettingsChanged) {
			StringBuilder enabledOpsString = new StringBuilder();
			int[] enabledOps = b.getEnabledAccessOps();
			int i;
			for(i=0; i<enabledOps.length; i++) {
				if(i>0) enabledOpsString.append(", ");
				enabledOpsString.append(new Integer(enabledOps[i]).toString());
			}
			addAccessData(new DSHandle[]{admin_handle}, 26, enabledOpsString.toString(), null, null, null, null, null, null, admin_handle);
		}
		decideWhoToRun();
		
	} //setConfig

	/**
	 * test a configuration data for this service.  This throws an exception
	 * if the credential is not valid.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public boolean testConfig( Object configData, Object credential )
		 throws Exception
	{
		// the credential has to be exactly "123"
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return true;
	} //testConfig

	/**
	 * determine if this service allows for the testConfiguration() method to be
	 * performed on it.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	@Override
	public boolean canTestConfig( Object credential ) throws Exception
	{
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return false;
		
	} //canTestConfig


	/**
	 * get the common configuration data.  The credential is not checked.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception DSException if anything bad happens.
	 */
	public DSCommonPropsBean getCommonConfig( Object credential )
		throws DSException
	{
		return commonPropsBean;

	} //getCommonConfig

	/**
	 * set the common configuration data: checks and stores it, then emits a
	 * config changed event and validates the existing sessions against the
	 * new site access.
	 * 
	 * @param configData the configuration data necessary to set the service.
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public void setCommonConfig( DSCommonPropsBean configData, Object credential )
		throws Exception
	{
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setCommonConfig" );

		//guest access must be allowed by the license, and the permission mode
		//cannot be switched back to 3-bit
		if ((configData.getSiteAccess().equals("guest"))&&isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS))
			throw new IllegalArgumentException("Cannot change the site access to 'guest' because license disallows guest");
		if (configData.getThreePermissionMode()&&!commonPropsBean.getThreePermissionMode())
			throw new IllegalArgumentException("Cannot change the site from 7-bit permission mode BACK to 3-bit permission mode.");
		db.setPermissionBitMode(configData.getThreePermissionMode());
		String oldSiteAccess = commonPropsBean.getSiteAccess();
		if( commonPropsBean.getMaxCPXDocumentByteCount() != configData.getMaxCPXDocumentByteCount()
				|| commonPropsBean.getMaxDocuShareDocumentByteCount() != configData.getMaxDocuShareDocumentByteCount())
			resetUserSizeQuotaCache();

		//check and store the new properties
		justUpdateCommonConfig(configData);
		
		configData.configByDomain(isLicensed(DSLicenseCodes.HOSTED_SERVICE));
		
		this.commonPropsBean = configData;
		
		emitConfigChangedEvent("Common");
		validateExistingSessions(oldSiteAccess, commonPropsBean.getSiteAccess());
		
	} //setCommonConfig

	/**
	 * test a configuration data for this service.  This throws an exception
	 * if the credential is not valid.
	 * 
	 * @param configData The configuration data being tested
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean testCommonConfig( Object configData, Object credential )
		 throws Exception
	{
		// the credential has to be exactly "123"
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}
      
		return true;
	} //testCommonConfig

	/**
	 * determine if this service allows for the testConfiguration() method to be
	 * performed on it.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean canTestCommonConfig( Object credential ) throws Exception
	{
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return false;
		
	} //canTestCommonConfig

	/**
	 * private helperMethod for checking the config, storing it and setting
	 * the JDKService constants.
	 */
	private void justUpdateCommonConfig( DSCommonPropsBean configData )
	throws Exception
	{
		if( logger.isDebugEnabled() ) logger.info( "About to check the common properties" );
		
		configData.checkConfig();

		if( logger.isDebugEnabled() ) logger.info( "About to store the common properties" );
		try
		{
		    String configFileName = DSUtil.getConfigLocation("DSCommon.properties");
		    configData.store(configFileName);
			jdkEventServer.setConstants(commonPropsBean);
		}
		catch( Exception e1 )
		{
			logger.info( "Server initialization: Failed storing the common properties.  Storing nothing." );
		}
	} //justupdate
  

	/**
	 * with the hosted service, all property files in the base file's directory
	 * whose names start like the base file's name; otherwise just the base file
	 */
	private String[] getCommonBeanFiles(String baseFilepath)
	{     
		if(!isEnabled(DSLicenseCodes.HOSTED_SERVICE))
		{
			return new String[]{baseFilepath};
		}                  
		List<String> beanFiles = new ArrayList<String>();
		//Build the rule
		File base = new File(baseFilepath);
		String justName = base.getName();
		String filenamePrefix = justName.substring(0,justName.indexOf("."));
		//Read files in the directory
		String dirpath = base.getParent();
		File dir = new File(dirpath);
		String[] dirContents = dir.list();               
		//Add files to list
		int i;
		for(i=0;i<dirContents.length;i++)
		{     
		    if(dirContents[i].startsWith(filenamePrefix) && dirContents[i].endsWith(".properties"))
		    {
		        beanFiles.add(dirpath+File.separator+dirContents[i]);
		    }
		}
		return beanFiles.toArray(new String[beanFiles.size()]);
	}

	/**
	 * get the mime types configuration data.  The credential is not checked.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public MimeTypesBean getMimeTypesConfig( Object credential )
		throws Exception
	{

		return mimeBean;

	} //getMimeTypesConfig


	/**
	 * set the mime types configuration data: stores it in MimeTypes.xml and
	 * emits a config changed event.
	 * 
	 * @param configData the configuration data necessary to set the service.
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public void setMimeTypesConfig( MimeTypesBean configData, Object credential )
	   throws Exception
	{
		if(!readWriteModeNeeded()) throw new DSBadStateException(24, "Operation failed because system is not in read-write mode");
		if( logger.isTraceEnabled() ) logger.trace( "BackendServerImpl.setMimeTypesConfig" );

		XMLMimeTypesPropertyDatastoreImpl store = new XMLMimeTypesPropertyDatastoreImpl();
		store.setMimeTypesBean(DSUtil.getConfigLocation("MimeTypes.xml"), configData );

		emitConfigChangedEvent("mimetypes");
		
		mimeBean = configData;

	} //setMimeTypesConfig

	/**
	 * test a configuration data for this service.  This throws an exception
	 * if the credential is not valid.
	 * 
	 * @param configData The configuration data being tested
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, wahtever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean testMimeTypesConfig( Object configData, Object credential )
		 throws Exception
	{
		// the credential has to be exactly "123"
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}
      
		return true;
	} //testMimeTypesConfig

	/**
	 * determine if this service allows for the testConfiguration() method to be
	 * performed on it.
	 * 
	 * @param credential some type of credential or proof of stuff or something
	 *  (type is not specifially defined, but could be a cookie, an object, whatever)
	 * @exception Exception if anything bad happens.
	 */
	public boolean canTestMimeTypesConfig( Object credential ) throws Exception
	{
		if( !"123".equals( credential ) )
		{
			throw new Exception( "Invalid credential" );
		}

		return false;
		
	} //canTestMimeTypesConfig

	/**
	 * fire a login to an event queue
	 */
	private void emitLoginSucceededEvent( DSHandle principal) throws DSException
	{
		persistAndEmitEvent(new DSLoginEvent( getID(), 1, principal),
				DSEventTriggerCommand.LOGIN,
				principal, null);
	}

	/**
	 * fire a failed login to an event queue
	 */
	private void emitLoginFailedEvent( String domain, String user )
		throws DSException
	{
		persistAndEmitEvent(new DSLoginEvent( getID(), 2, domain, user),
				DSEventTriggerCommand.LOGIN,
				admin_handle, null);
	}
	
	/**
	 * fire a config changed event to an event queue
	 */
	private void emitConfigChangedEvent( String description ) throws DSException
	{
		persistAndEmitEvent(new DSConfigEvent(getID(), 32768, admin_handle, description ),
				   				DSEventTriggerCommand.CONFIG_CHANGED,
				   				admin_handle, null);
	}

	
	
	/**
	 * fire an event to indicate that a new federation member
	 * has been added to the system.
	 * @param moderatorID the ID of the moderator
	 * @param newMemberID the ID of the new member
	 * @throws DSException On any error condition
	 */
	private void emitFedMemberAddedEvent( DSServerID moderatorID,
										 DSServerID newMemberID ) 
												throws DSException
	{
		persistAndEmitEvent(new DSFederationMemberEvent(getID(), 2097152, admin_handle, moderatorID, newMemberID ),
				   			 DSEventTriggerCommand.FEDERATION,
				   			 admin_handle, null );
		
	} //emitMemberAddedEvent

	

	/**
	 * fire an event to indicate that a federation member
	 * has been removed from the system.
	 * @param moderatorID the ID of the moderator
	 * @param removedMemberID the ID of the removed member
	 * @throws DSException On any error condition
	 */
	private void emitFedMemberRemovedEvent( DSServerID moderatorID,
										 DSServerID removedMemberID ) 
												throws DSException
	{
		persistAndEmitEvent(new DSFederationMemberEvent(getID(), 4194304, admin_handle, moderatorID, removedMemberID ),
				   			 DSEventTriggerCommand.FEDERATION,
				   			 admin_handle, null );
		
	} //emitMemberRemovedEvent


	/**
	 * Fire an event when a federation mapping is created
	 */
	private void emitFedMappingAddedEvent( DSHandle server0UserHandle, DSHandle remoteUserHandle ) throws DSException
	{
		DSFederationUserEvent fedEvent = new DSFederationUserEvent(getID(), 8388608, admin_handle, server0UserHandle, remoteUserHandle);
		try
		{
			fedEvent.setMapToList(server0UserHandle);
		}
		catch (DSException de)
		{
			de.printStackTrace();
		}
		persistAndEmitEvent(fedEvent, DSEventTriggerCommand.FEDERATION, admin_handle, null );
	}
	
	/**
	 * Fire an event when a federation mapping is deleted
	 */
	private void emitFedMappingRemovedEvent( DSHandle server0UserHandle, DSHandle remoteUserHandle ) throws DSException
	{
		DSFederationUserEvent fedEvent = new DSFederationUserEvent(getID(), 16777216, admin_handle, server0UserHandle, remoteUserHandle);
		try
		{
			fedEvent.setMapToList(server0UserHandle);
		}
		catch (DSException de)
		{
			de.printStackTrace();
		}
		persistAndEmitEvent(fedEvent, DSEventTriggerCommand.FEDERATION, admin_handle, null );
	}


	/**
	 * Given an event we've just constructed, persist it AND emit it.
	 */
	private void persistAndEmitEvent( DSEventObj _event,
								DSEventTriggerCommand triggerCommand, 
								DSHandle loginPrincipalHandle,
								Locale locale )
			throws DSException
	{
		DbConnection connection = null;

	    BackendEventBatchMaker ebm = new BackendEventBatchMaker( triggerCommand,
	    												getQueuesEventMasks(),
	    												getID(),
	    												loginPrincipalHandle,
	    												locale,
	    												null, //no cache
	                                                    getCommonConfig("123").getMaxHandlesInEvent(),
														this);

		try
		{
			connection = getConnection(triggerCommand.toString());

		      ebm.addEvent(_event);

			  connection.beginTransaction();
		      connection.persistEvents( ebm, getPersistableQueueNames(), b.getEnableEventSystemLogging() );
		      connection.commit();
		    }
		    catch (DatabaseException de)
		    {
				logger.error("BackendSessionImpl.persistAndEmitEvent: caught exception " + de.getClass().getName() + " with message: " + de.getMessage());
		      	connection.rollback();
		      	throw new DSException(de.errorCode, de);
		    } finally {
		    	if (null != connection) releaseConnection(connection);
		    }
		    emitEvents( ebm );
	} //persistAndEmit


	public void persistAndEmitBatch(BackendEventBatchMaker ebm) throws DSException {
		DbConnection connection = null;
		try
		{
			connection = getConnection(ebm.getTriggerCommand().toString());
			connection.beginTransaction();
			connection.persistEvents( ebm, getPersistableQueueNames(), b.getEnableEventSystemLogging() );
			connection.commit();
		}
		catch (DatabaseException dex)
		{
			logger.error("BackendSessionImpl.persistAndEmitBatch: got this exception " + dex.getClass().getName() + " with message: " + dex.getMessage());
			connection.rollback();
			throw new DSException(dex.errorCode, dex);
		} finally {
			if (null != connection) releaseConnection(connection);
		}
		emitEvents(ebm);
	}
	
	/**
	 * given a BackendEventBatchMaker, find the events for each queue and ask
	 * each DSBlockingQueueEmitter to emit them.  The events were already
	 * persisted, so there is nothing more to do but copy them to the queues.
	 */
	public void emitEvents( BackendEventBatchMaker ebm ) throws DSException
	{
		for(DSBlockingQueueEmitter nextEmitter : emitters.values()) {
			DSEventObj[] events = ebm.getEvents(nextEmitter.getQueueName());
			if(events.length>0) nextEmitter.emitEvents(events);
		}
	}
	
	/**
	 * this does the same thing as emitEvents, except that the emitters block
	 * while their queues are too full, using the emitAndBlock settings.
	 */
	public void emitAndBlock( BackendEventBatchMaker ebm) throws DSException
	{
		for(DSBlockingQueueEmitter nextEmitter : emitters.values()) {
			ArrayList<DSEventObj> eventsToEmit = new ArrayList<DSEventObj>();
			for(DSEventObj next : ebm.getEvents(nextEmitter.getQueueName()))
				eventsToEmit.add(next);
			if (!eventsToEmit.isEmpty())
				nextEmitter.emitAndBlock(eventsToEmit, b.getEmitAndBlockSleepTime(), b.getEmitAndBlockBlockAtPercentFull(), b.getEmitAndBlockBlockAtHandleCount());
		}
	}
 	
	/**
	 * decide whether an object update event can be skipped for the given queue.
	 * Returns true only for a queue that does not want unindexed properties,
	 * when the event names its properties and none of them is searchable;
	 * a property without a description counts as searchable.
	 */
	public boolean skipThisEvent( String queueName, DSEventObj event )
							throws DSException
	{

		if( event.getType() !=  32 )
		{
			//this is not a object update event, so it has no properties to evaluate
			return false;
		}
		
		String[] nextQueueName = b.getQueuesNotWantingUnindexedProperties();
		for(int i=0; i<nextQueueName.length; i++) if(nextQueueName[i].equals(queueName)) {
			String[] propertyNames = ((DSObjectEvent)event).getPropertyNames();
			String targetClassName = ((DSObjectEvent)event).getObjectHandle().getClassName();
			if( propertyNames == null )
			{
				//that means that the event pertains to all properties
				//so don't remove it from the queue
				return false;
			}
			
			boolean atLeastOnePropertyIsSearchable = false;
			for(String propertyName: propertyNames)
			{
				DSPropDesc propDesc = getPropDesc(targetClassName, propertyName);
				if ((propDesc == null)||((propDesc!=null)&&propDesc.isSearchable()))
				{
					atLeastOnePropertyIsSearchable = true;
					break; //foreach property
				}
			}
			if (atLeastOnePropertyIsSearchable)
			{
				return false;
			}
			else
			{
				//none of the properties is searchable, so the indexer
				//won't bother with it
				return true;
			}
		} // nextQueueName
			
		
		//the queue wants all events, so don't skip
		return false;
		
	}

	boolean containsLinkDesc(String linkType) throws DSException
	{
		DbConnection connection = null;

		try
		{
			connection = getConnection("containsLinkDesc");
			DbLinkDesc[] linkDescs = connection.loadLinkDescs();
			for(int i=0; i<linkDescs.length; i++)
			{
				if (linkType.equals(linkDescs[i].linkType))
					return true;
			}
			return false;
		}
		catch (DatabaseException e)
		{
			throw new DSException(e.errorCode, e);
		}
		finally
		{
			if (connection != null)
				releaseConnection(connection);
		}
	}
	
	@Override
	public DbLinkDesc[] getLinkDescs() throws DSException
	{
		if(links!=null)
		{
			return (DbLinkDesc[]) links.values().toArray(new DbLinkDesc[links.size()]);
		}
		DbConnection connection = null;

		try
		{
			connection = getConnection("getLinkDescs");
			DbLinkDesc[] linksArray = connection.loadLinkDescs();
			links = new HashMap<String, DbLinkDesc>();
			for(int i=0; i<linksArray.length; i++)
			{
				links.put(linksArray[i].linkType, linksArray[i]);
			}
			return linksArray;
		}
		catch (DatabaseException e)
		{
			throw new DSException(e.errorCode, e);
		}
		finally
		{
			if (connection != null)
				releaseConnection(connection);
		}
	}
	
	public DbLinkDesc getLinkDesc(String linkType) throws DSException
	{
		if(links==null)
			getLinkDescs();
		return (DbLinkDesc)links.get(linkType);
	}
	
   
   /**
    * returns a <linktypeString, localizedString> pairing for the given locale
    */
   @Override
   public Map getLinkLabels(Locale locale) throws DSException
   {
	   if( logger.isDebugEnabled() ) logger.debug("BackendServerImpl.getLinkLabels: doing this locale: " + locale);
	   DbConnection connection = null;
	   try
	   {
		   connection = getConnection("getLinkLabels");
	   
		   return connection.getLinkLabels(locale);
	   }
	   catch (DatabaseException e)
	   {
		   throw new DSException( e.errorCode, e );
	   }
	   finally
	   {
		   if(connection!= null)
			   releaseConnection(connection);
	   }
   }
   
   /**
    * get all of the federation members for this server
    */
   public DSServerID[] getFederationMembers( ) throws DSException {
		if(fedMembers==null) {
			DbConnection c = null;
			String[] svrStrings = null;
			try {
				c = getConnection("getFederationMembers");
				svrStrings = c.getFederationMembers();
				if(moderatorID==null) moderatorID = getModeratorID();
			} catch(Exception e) {
				throw new DSException(1500, "Got this exception getting federation members: "
					+ e.getClass().getName() + " with this message: "
					+ e.getMessage() );
			} finally {
				if(c!=null) releaseConnection(c);
			}
			fedMembers = new HashSet<DSServerID>();
			for(int i=0; i<svrStrings.length; i++) fedMembers.add(new DSServerID(svrStrings[i]));
		}
		return (DSServerID[])fedMembers.toArray(new DSServerID[fedMembers.size()]);

  } //getFederationMembers


   /**
    * clear the cached federation members and moderator
    */
   public void resetFederationMembership( DSServerID removeThis, DSServerID addThis ) throws DSException {
		fedMembers=null; // reload on next call
		moderatorID=null; // this also reset the moderator
  } //resetFederationMembership

    @Override
    public boolean isModerator() throws DSException {
      return serverID.equals( getModeratorID() );
    }

   /**
    * get the moderator, which might be this server.
    */
   @Override
   public DSServerID getModeratorID() throws DSException {
		if(moderatorID==null &&(fedMembers==null || fedMembers.size()>0)) {
			DbConnection c = null;
			try {
				c = getConnection("getModeratorID");
				moderatorID = c.getModeratorID();
			} catch(Exception e) {
				throw new DSException(1500, "Got this exception getting moderatorID: "
					+ e.getClass().getName() + " with this message: "
					+ e.getMessage() );
			} finally {
				if(c!=null) releaseConnection(c);
			}
		}
		return moderatorID;
  } //getModeratorID

} // class BackendServerImpl
