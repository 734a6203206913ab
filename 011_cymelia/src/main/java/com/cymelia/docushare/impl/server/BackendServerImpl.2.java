package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.JDKEventQImpl;
import com.cymelia.docushare.exporter.DSContentExporter;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.search.SearchServer;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements BackendServer, IConfigurable, DSService, DSListener
{
	Database db;
	JDKEventQImpl jdkEventServer;
	ConversionServer conversionServer = null;
	SearchServer searchServer = null;
	IndexServer indexServer = null;
	public final DSServerID serverID;
	public DSHandle admin_handle = null;
	private long sessionIDCount;
	private Map<String, Integer> failedLoginMap = new HashMap<>();
	private List<RemoteServerThread> remoteServerThreads = new ArrayList<>();
	private ExpirationWatcher watcher = null;
	private AccessTrackerThread accessTracker = null;
	private AuditTrackerThread auditTracker = null;
	private EventCleanupThread eventCleanup = null;
	private ReceiverHeartbeat receiverHeartbeatThread = null;
	private governorHeartbeat governorHeartbeatThread = null;
	private Map<String, DSApplicationEventDataDescription> appEventsRegistry = null;
	public DSServerPropertyBean b = new DSServerPropertyBean();
	private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();
	private DSContentExporter contentExporter = null;
	public Logger logger = null;
	private String state = "Unknown";
	private String mode = "ReadWrite";

	private static Set<String> uiAppNames = new HashSet<>();

	@Override
	public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential)
			throws RemoteException, DSException, MonitorException
	{
		return startService(sPassword, ssStartState);
	}

	/**
	 * Clearing these fields makes the next use look the services up again; a bad password returns
	 * false and leaves them as they are.
	 */
	@Override
	public boolean serviceRestarted(String sPassword, String sServiceName)
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			return false;
		}
		// Drop the cached remote services so they get looked up again.
		searchServer = null;
		indexServer = null;
		conversionServer = null;
		if (logger.isInfoEnabled())
		{
			logger.info("This service was restarted: " + sServiceName);
		}
		return true;
	}

	@Override
	public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
			throws RemoteException, MonitorException, DSException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			logger.warn("BackendServerImpl.updateConfig: Invalid access attempted");
			throw new MonitorException("Invalid access");
		}
		logger.info("BackendServerImpl.updateConfig: upgrading config files from backup at "
				+ (sPreviousConfigDir == null ? "(null)" : sPreviousConfigDir));
		try
		{
			// Each of the three upgrade steps below has its own catch, so a failure in one is
			// logged and the next still runs; only failures outside them, such as reading the
			// backup file here or the licence check, abort with a DSException.
			getCommonBeanFiles(sPreviousConfigDir + File.separator + "DSCommon.properties");
			if (isLicensed(DSLicenseCodes.HOSTED_SERVICE))
			{
				logger.info("Server config upgrade: WARNING: Upgrading only the main DSCommonProperties file and not the domain-specific files.  You will need to look for the old ones in "
						+ sPreviousConfigDir + " and merge by hand.  Sorry about that!");
			}
			String configFileName = DSUtil.getConfigLocation("DSCommon.properties");
			try
			{
				DSCommonPropsBean oldBean = new DSCommonPropsBean();
				String oldBeanFile = sPreviousConfigDir + File.separator + "DSCommon.properties";
				oldBean.load(oldBeanFile);
				DSCommonPropsBean newBean = new DSCommonPropsBean();
				// Build and version data come from the running installation.
				if (commonPropsBean.getBuildNumberLinux() != null)
				{
					newBean.setBuildNumberLinux(commonPropsBean.getBuildNumberLinux());
				}
				if (commonPropsBean.getBuildNumberSolaris() != null)
				{
					newBean.setBuildNumberSolaris(commonPropsBean.getBuildNumberSolaris());
				}
				if (commonPropsBean.getBuildNumberWin32() != null)
				{
					newBean.setBuildNumberWin32(commonPropsBean.getBuildNumberWin32());
				}
				if (commonPropsBean.getVersion() != null)
				{
					newBean.setVersion(commonPropsBean.getVersion());
				}
				if (commonPropsBean.getEdition() != null)
				{
					newBean.setEdition(commonPropsBean.getEdition());
				}
				if (commonPropsBean.getDatabaseCycleCount() != null)
				{
					newBean.setDatabaseCycleCount(commonPropsBean.getDatabaseCycleCount());
				}
				if (commonPropsBean.getPatchesInstalled() != null)
				{
					newBean.setPatchesInstalled(commonPropsBean.getPatchesInstalled());
				}
				newBean.setThreePermissionMode(commonPropsBean.getThreePermissionMode());
				// Site settings are carried over from the backup.
				newBean.setInstanceID(oldBean.getInstanceID());
				newBean.setDSFileOwnerGroup(oldBean.getDSFileOwnerGroup());
				newBean.setDSFileOwnerUser(oldBean.getDSFileOwnerUser());
				newBean.setSMTP_HOST(oldBean.getSMTP_HOST());
				newBean.setSMTP_PORT(oldBean.getSMTP_PORT());
				newBean.setSiteName(oldBean.getSiteName());
				newBean.setSiteDescription(oldBean.getSiteDescription());
				// The props threshold is reset to -1 rather than taken from the backup.
				newBean.setPropsThreshold(-1);
				newBean.setDs22Cookies(oldBean.getDs22Cookies());
				newBean.setDefaultLocale(oldBean.getDefaultLocale());
				newBean.setAccountAuthority(oldBean.getAccountAuthority());
				newBean.setGroupAuthority(oldBean.getGroupAuthority());
				newBean.setTrashExpiration(oldBean.getTrashExpiration());
				newBean.setEnableUndelete(oldBean.getEnableUndelete());
				newBean.setAdminEmail(oldBean.getAdminEmail());
				newBean.setSiteAccess(oldBean.getSiteAccess());
				newBean.setEnableSubscriptions(oldBean.getEnableSubscriptions());
				newBean.setRetainAllRecordVersions(oldBean.getRetainAllRecordVersions());
				newBean.setDefaultRMFilingMode(oldBean.getDefaultRMFilingMode());
				newBean.setRecordPresetPrecedence(oldBean.getRecordPresetPrecedence());
				newBean.setEnableArchiving(oldBean.getEnableArchiving());
				newBean.setEnableContextSearch(oldBean.getEnableContextSearch());
				newBean.setTimeIntervalForInactiveSessions(oldBean.getTimeIntervalForInactiveSessions());
				newBean.setFederationName(oldBean.getFederationName());
				newBean.setFederationDescription(oldBean.getFederationDescription());
				newBean.setFederatedRegistryAccess(oldBean.getFederatedRegistryAccess());
				// The job ticket setting is read and written with a null argument.
				newBean.setEnableJobTicket(oldBean.getEnableJobTicket(null), null);
				newBean.setIdleMinutes(oldBean.getIdleMinutes());
				newBean.setEnableGlyphScan(oldBean.getEnableGlyphScan());
				newBean.setMarket(oldBean.getMarket());
				newBean.setMaxHandlesInEvent(oldBean.getMaxHandlesInEvent());
				newBean.setCompanyBrand(oldBean.getCompanyBrand());
				// The backup's cycle count replaces the one copied from the running installation
				// above, when the backup has one to give.
				newBean.setDatabaseCycleCount(oldBean.getDatabaseCycleCount());
				newBean.setCheckACLOnAbstract(oldBean.getCheckACLOnAbstract());
				newBean.setShowACLOnManageAccess(oldBean.getShowACLOnManageAccess());
				newBean.setDisplayShowAll(oldBean.getDisplayShowAll());
				newBean.setMarket(oldBean.getMarket());
				newBean.setViewThumbnails(oldBean.getViewThumbnails());
				newBean.setViewContentMap(oldBean.getViewContentMap());
				newBean.setIllegalSpaceNameCharacters(oldBean.getIllegalSpaceNameCharacters());
				newBean.setMaxCPXDocumentByteCount(oldBean.getMaxCPXDocumentByteCount());
				newBean.setMaxDocuShareDocumentByteCount(oldBean.getMaxDocuShareDocumentByteCount());
				// High-capacity licences force the personal trashcan view on, whatever the backup
				// says.
				if (isLicensed(DSLicenseCodes.HIGH_CAPACITY))
				{
					newBean.setViewPersonalTrashcan(true);
				}
				else
				{
					newBean.setViewPersonalTrashcan(oldBean.getViewPersonalTrashcan());
				}
				// A null default login domain in the backup leaves the new bean's own default in
				// place.
				if (oldBean.getDefaultLoginDomain() != null)
				{
					newBean.setDefaultLoginDomain(oldBean.getDefaultLoginDomain());
				}
				// The new file is stored before the in-memory bean is swapped, so if storing fails
				// the running server keeps its current common properties and the event queue
				// constants are not touched.
				newBean.store(configFileName);
				commonPropsBean = newBean;
				// The event queue reads its constants from the common properties bean, so it must
				// be handed the new bean or it keeps the old values.
				jdkEventServer.setConstants(commonPropsBean);
				logger.info("BackendServerImpl.updateConfig: upgraded common props config");
			}
			catch (Exception e1)
			{
				logger.info("Server config upgrade: Failed updating " + configFileName + " from " + sPreviousConfigDir
						+ ", continuing after this exception: " + e1.getClass().getName() + " with this message: "
						+ e1.getMessage());
				e1.printStackTrace();
			}
			String serverBeanFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
			try
			{
				DSServerPropertyBean oldServerBean = new DSServerPropertyBean();
				String oldServerBeanFile = sPreviousConfigDir + File.separator + "DSServerProperties.properties";
				oldServerBean.load(oldServerBeanFile);
				DSServerPropertyBean newServerBean = new DSServerPropertyBean();
				newServerBean.setDBClassname(oldServerBean.getDBClassname());
				newServerBean.setGuessFileType(oldServerBean.getGuessFileType());
				newServerBean.setDefaultMimeType(oldServerBean.getDefaultMimeType());
				// A backup log level other than DEBUG (compared ignoring case) is rewritten to
				// TRACE, so only DEBUG survives the upgrade unchanged. A null log level in the
				// backup throws here and abandons the whole server-properties step.
				if (!oldServerBean.getLogLevel().equalsIgnoreCase("DEBUG"))
				{
					newServerBean.setLogLevel("TRACE");
				}
				else
				{
					newServerBean.setLogLevel("DEBUG");
				}
				newServerBean.setAccessTrackInternalAccesses(oldServerBean.getAccessTrackInternalAccesses());
				newServerBean.setNumberOfAccessDaysToKeep(oldServerBean.getNumberOfAccessDaysToKeep());
				newServerBean.setAccessFlushEveryMS(oldServerBean.getAccessFlushEveryMS());
				newServerBean.setRemoteServerPingSleepTime(oldServerBean.getRemoteServerPingSleepTime());
				// Backups older than version 2 get access data capture turned on.
				if (oldServerBean.getVersionNumber() > 1)
				{
					newServerBean.setEnableAccessDataCapture(oldServerBean.getEnableAccessDataCapture());
				}
				else
				{
					newServerBean.setEnableAccessDataCapture(true);
				}
				// The stored file is always stamped version 2, so a second upgrade from it keeps
				// the backup's access data capture setting instead of forcing it on.
				newServerBean.setVersionNumber(2);
				newServerBean.setMinimumPasswordLength(oldServerBean.getMinimumPasswordLength());
				newServerBean.setMustContainAlpha(oldServerBean.getMustContainAlpha());
				newServerBean.setMustContainNumeric(oldServerBean.getMustContainNumeric());
				newServerBean.setMustContainPunctuation(oldServerBean.getMustContainPunctuation());
				newServerBean.setMustContainMixedCase(oldServerBean.getMustContainMixedCase());
				newServerBean.setMayReuseCurrentPassword(oldServerBean.getMayReuseCurrentPassword());
				newServerBean.setMayUseUsernameVariants(oldServerBean.getMayUseUsernameVariants());
				newServerBean.setChangePasswordAtFirstLogin(oldServerBean.getChangePasswordAtFirstLogin());
				newServerBean.setEnablePasswordLoginFailMax(oldServerBean.getEnablePasswordLoginFailMax());
				newServerBean.setFailedLoginMaxTries(oldServerBean.getFailedLoginMaxTries());
				newServerBean.setEnablePasswordAging(oldServerBean.getEnablePasswordAging());
				newServerBean.setPasswordAgeInterval(oldServerBean.getPasswordAgeInterval());
				newServerBean.setEnableAuditDataCapture(oldServerBean.getEnableAuditDataCapture());
				if (oldServerBean.getBeginHLTag() != null)
				{
					newServerBean.setBeginHLTag(oldServerBean.getBeginHLTag());
				}
				if (oldServerBean.getEndHLTag() != null)
				{
					newServerBean.setEndHLTag(oldServerBean.getEndHLTag());
				}
				newServerBean.setEnableRMSupplementalMarkings(oldServerBean.getEnableRMSupplementalMarkings());
				newServerBean.setEnabledAccessOps(oldServerBean.getEnabledAccessOps());
				newServerBean.setEnabledAuditOps(oldServerBean.getEnabledAuditOps());
				newServerBean.setEnableEventSystemLogging(oldServerBean.getEnableEventSystemLogging());
				newServerBean.setLongestBlockingTime(oldServerBean.getLongestBlockingTime());
				newServerBean.setEnableGovernorLogging(oldServerBean.getEnableGovernorLogging());
				newServerBean.setEnableGovernor(oldServerBean.getEnableGovernor());
				newServerBean.setEnableAffectedHandles(oldServerBean.getEnableAffectedHandles());
				newServerBean.setWaitAfterGCms(oldServerBean.getWaitAfterGCms());
				newServerBean.setRequiredPercentFreeMemory(oldServerBean.getRequiredPercentFreeMemory());
				newServerBean.setRegularRunnerThrottle(oldServerBean.getRegularRunnerThrottle());
				newServerBean.setEnableExclusiveWithinSet(oldServerBean.getEnableExclusiveWithinSet());
				newServerBean.setUIPatenceTime(oldServerBean.getUIPatienceTime());
				newServerBean.setGovernorHeartbeat(oldServerBean.getGovernorHeartbeat());
				newServerBean.setGovernorEventFullMargin(oldServerBean.getGovernorEventFullMargin());
				newServerBean.setGovernorEventBlockWriterMargin(oldServerBean.getGovernorEventBlockWriterMargin());
				newServerBean.setCommitEventMaxLatencyMS(oldServerBean.getCommitEventMaxLatencyMS());
				newServerBean.setUserSessionDemotionDuration(oldServerBean.getUserSessionDemotionDuration());
				newServerBean.setEmitAndBlockSleepTime(oldServerBean.getEmitAndBlockSleepTime());
				newServerBean.setEmitAndBlockBlockAtPercentFull(oldServerBean.getEmitAndBlockBlockAtPercentFull());
				// This value is overwritten further down by the backup's own handle count, so the
				// 10000 set here never reaches the stored file.
				newServerBean.setEmitAndBlockBlockAtHandleCount(10000);
				newServerBean.setRunAloneOverrideCommands(oldServerBean.getRunAloneOverrideCommands());
				newServerBean.setUIAppNames(oldServerBean.getUIAppNames());
				newServerBean.setenableEventsLog(oldServerBean.getenableEventsLog());
				newServerBean.setEventLogMaxFileSize(oldServerBean.getEventLogMaxFileSize());
				newServerBean.setEventLogMaxBackupIndex(oldServerBean.getEventLogMaxBackupIndex());
				newServerBean.setGovernorEventFullMargin(oldServerBean.getGovernorEventFullMargin());
				newServerBean.setGovernorEventBlockWriterMargin(oldServerBean.getGovernorEventBlockWriterMargin());
				newServerBean.setUserSessionDemotionDuration(oldServerBean.getUserSessionDemotionDuration());
				newServerBean.setEmitAndBlockSleepTime(oldServerBean.getEmitAndBlockSleepTime());
				newServerBean.setEmitAndBlockBlockAtPercentFull(oldServerBean.getEmitAndBlockBlockAtPercentFull());
				// Several emit-and-block and governor margin settings are copied twice in this
				// block; the later copy wins, which matters only for the handle count above.
				newServerBean.setEmitAndBlockBlockAtHandleCount(oldServerBean.getEmitAndBlockBlockAtHandleCount());
				newServerBean.setAttendedHandleThreshold(oldServerBean.getAttendedHandleThreshold());
				newServerBean.setQueuesNotWantingUnindexedProperties(oldServerBean.getQueuesNotWantingUnindexedProperties());
				newServerBean.setEventReceiverHeartbeat(oldServerBean.getEventReceiverHeartbeat());
				newServerBean.store(serverBeanFileName);
				b = newServerBean;
				// The new run-alone commands and UI application names are added to process-wide
				// sets and nothing here removes entries, so names from the previous config stay
				// registered until restart.
				String[] runAloneOverrideCommands = b.getRunAloneOverrideCommands();
				for (int i = 0; i < runAloneOverrideCommands.length; i++)
				{
					DSAPICommand.addMustRunAlone(runAloneOverrideCommands[i]);
				}
				String[] configuredUIAppNames = b.getUIAppNames();
				for (int i = 0; i < configuredUIAppNames.length; i++)
				{
					uiAppNames.add(configuredUIAppNames[i]);
				}
				logger.info("BackendServerImpl.updateConfig: upgraded DSServer config");
			}
			catch (Exception e2)
			{
				logger.info("Server config upgrade: Failed updating " + serverBeanFileName + " from "
						+ sPreviousConfigDir + ", continuing after this exception: " + e2.getClass().getName()
						+ " with this message: " + e2.getMessage());
				e2.printStackTrace();
			}
			try
			{
				logger.info("BackendServerImpl.updateConfig: about to update contentExporter config");
				// This step logs failures without a stack trace, unlike the two steps above.
				contentExporter.updateConfig(sPreviousConfigDir);
			}
			catch (Exception e3)
			{
				logger.info("Server config upgrade: Failed updating DSContentExporter config, continuing after this exception: "
						+ e3.getClass().getName() + " with this message: " + e3.getMessage());
			}
			// True is returned even when every upgrade step failed, since those failures are only
			// logged.
			return true;
		}
		catch (Exception e)
		{
			logger.error("BackendServerImpl.updateConfig got this exception updating config files from backup: "
					+ e.getClass().getName() + " with this message: " + e.getMessage());
			throw new DSException(e);
		}
	}

	@Override
	public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			return false;
		}
		if (logger.isInfoEnabled())
		{
			logger.info("BackendServerImpl.stopService: called");
		}
		// Each helper thread is shut down and its field cleared, so a repeated stop call skips the
		// ones already stopped.
		if (watcher != null)
		{
			watcher.shutdown();
			watcher = null;
		}
		if (receiverHeartbeatThread != null)
		{
			receiverHeartbeatThread.shutdown();
			receiverHeartbeatThread = null;
		}
		if (accessTracker != null)
		{
			accessTracker.shutdown();
			accessTracker = null;
		}
		if (auditTracker != null)
		{
			auditTracker.shutdown();
			auditTracker = null;
		}
		if (eventCleanup != null)
		{
			eventCleanup.shutdown();
			eventCleanup = null;
		}
		if (governorHeartbeatThread != null)
		{
			governorHeartbeatThread.shutdown();
			governorHeartbeatThread = null;
		}
		BackendServerCleanup besc = new BackendServerCleanup();
		// Remote server threads are told to shut down but stay in the list, so a second stop call
		// shuts them down again.
		for (int i = 0; i < remoteServerThreads.size(); i++)
		{
			remoteServerThreads.get(i).shutdown();
		}
		appEventsRegistry = null;
		// The remaining cleanup runs on its own thread.
		Thread tBESC = new Thread(besc);
		tBESC.start();
		return true;
	}

	/**
	 * Unlike stopService, this only stops four helper threads and then ends the JVM with status
	 * -1; a bad password throws instead of returning false.
	 */
	@Override
	public void killService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			throw new DSException(16);
		}
		if (logger.isInfoEnabled())
		{
			logger.info("BackendServerImpl.killService: called");
		}
		if (watcher != null)
		{
			watcher.shutdown();
			watcher = null;
		}
		if (accessTracker != null)
		{
			accessTracker.shutdown();
			accessTracker = null;
		}
		if (auditTracker != null)
		{
			auditTracker.shutdown();
			auditTracker = null;
		}
		if (eventCleanup != null)
		{
			eventCleanup.shutdown();
			eventCleanup = null;
		}
		System.exit(-1);
	}

	/**
	 * Pausing is never supported; this always returns false.
	 */
	@Override
	public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		return false;
	}

	@Override
	public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			throw new DSException(16);
		}
		// The status reports the current state and mode fields as they stand, without locking.
		ServiceStatus ssReturn = new ServiceStatus("DSServer", state, mode);
		try
		{
			InetAddress ia = InetAddress.getLocalHost();
			ssReturn.setServiceHostName(ia.getHostName());
			ssReturn.setServiceHostAddress(ia.getHostAddress());
		}
		catch (UnknownHostException e)
		{
			// Status is returned without host data.
		}
		return ssReturn;
	}

	@Override
	public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException
	{
		return false;
	}

	/**
	 * Sets the mode directly, with no password check, no governor bracketing and no rescheduling,
	 * unlike changeState.
	 */
	public void changeLocalMode(String newMode)
	{
		mode = newMode;
	}

	@Override
	public boolean changeState(String sPassword, ServiceStatus ssNewState) throws RemoteException, DSException,
			MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			return false;
		}
		try
		{
			// The mode change runs between the governor start and end calls; the finally block
			// ends the change even if the new state throws.
			governorStartChangeState(ssNewState);
			String oldMode = mode;
			mode = ssNewState.getServiceSystemState();
			// Leaving read-only mode clears the failed login counts.
			if (oldMode.equals("ReadOnly") && !mode.equals(oldMode))
			{
				failedLoginMap = new HashMap<>();
			}
		}
		finally
		{
			governorEndChangeState();
		}
		// Run after the governor change has ended, and skipped if the bracketed block throws.
		decideWhoToRun();
		return true;
	}

	@Override
	public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException
	{
		if (!AuthenticationUtilities.validateCredential(sPassword))
		{
			throw new DSException(16);
		}
		return createCredential(admin_handle);
	}

	/**
	 * Hash and equality depend only on the server ID, so two instances with the same ID count as
	 * equal.
	 */
	@Override
	public int hashCode()
	{
		return serverID.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof BackendServerImpl)
		{
			return serverID.equals(((BackendServerImpl) obj).serverID);
		}
		return false;
	}

	/**
	 * Only an exact match on "07.00.00" is accepted; any other client API version, older or newer,
	 * is rejected with code 1120. A null version throws NullPointerException.
	 */
	@Override
	public void assureAPICompatibility(String clientAPIVersion) throws DSException
	{
		if (!clientAPIVersion.equals("07.00.00"))
		{
			throw new DSException(1120,
					new StringBuilder().append("DocuShare server was given an API number of ").append(clientAPIVersion)
					.append(" but it requires an API version of ").append("07.00.00")
					.append(".  You need to recompile your application against the latest API jar files in order to run with this server")
					.toString());
		}
	}

	@Override
	public String getHost() throws DSException
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			throw new DSException(18, e.getMessage(), e);
		}
	}

	@Override
	public DSServerID getID() throws DSException
	{
		return serverID;
	}

	/**
	 * Synchronized so concurrent callers never get the same ID; the first ID handed out is 1, then
	 * 2, and so on.
	 */
	private synchronized long generateSessionID()
	{
		return sessionIDCount += 1L;
	}

	public DbConnection getConnection(String comment) throws DSException
	{
		return db.getConnection(comment);
	}

	public DbConnection getConnection(String comment, long startupTimeoutMS) throws DSException
	{
		return db.getConnection(comment, startupTimeoutMS);
	}

	public DbConnection getUnpooledConnection() throws DSException
	{
		return db.getUnpooledConnection();
	}

	private int releaseCount = 0;
}
