package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbConnectionUsageReport;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSResourceEvent;
import com.cymelia.docushare.event.impl.JDKEventQImpl;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.ingester.impl.IngesterServiceImpl;
import com.cymelia.docushare.jobservice.DSBackgroundJobServiceImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.recordsmgmt.DSRMEServer;
import com.cymelia.docushare.search.SearchServer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import org.apache.log4j.Logger;

public class BackendServerImpl
	extends AbstractBackendImpl
	implements BackendServer, IConfigurable, DSService, DSListener
{
	Database db;

	ContentStore contentStore;

	IngesterServiceImpl ingesterService;
	DSBackgroundJobServiceImpl backgroundJobService;

	private static long schemaVersion;

	ConversionServer conversionServer = null;
	SearchServer searchServer = null;
	IndexServer indexServer = null;
	MonitorServiceControl monitor = null;
	DSRMEServer rmeServer = null;

	public DSHandle admin_handle = null;
	public DSHandle guest_handle = null;

	private static final WeakHashSet<BackendSession> sessionSet = new WeakHashSet<BackendSession>();

	// Domain and user level cached per user handle.
	private HashMap<DSHandle, String> userDomainMap =
										new HashMap<DSHandle, String>();

	private HashMap<DSHandle, String> userLevelMap = new HashMap<DSHandle, String>();

	private List<LongLivedLogin> longLivedLogins  = null;
	private static Boolean listSynchronizer = new Boolean(true);
	
	private int guestLimit = 5;
	private int guestLimitExceeded = 0;

	private String[] userLevelsLicensed = null;
	
    private long totalOwnedContentCount = -1;
	
	private AuditTrackerThread auditTracker = null;
	
	public DSServerPropertyBean b = new DSServerPropertyBean();
	private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();
	
	public Logger logger = null;
	private static boolean systemHasRecords = false;
	private static boolean systemHasSpaces = false;

	private int licenseLimitPercentageAlert;

  private int releaseCount = 0;
  private int timesISaidThis = 0;
  private boolean emailHasSent = false;
	
  public DbConnectionUsageItem releaseConnection(DbConnection connection)
      throws DSException {
    // The check runs only on every eleventh release: the counter is compared and then incremented,
    // so it reaches 11 before resetting to 0, and the database limit query is skipped on the other
    // ten calls.
    if (releaseCount++ >= 10) {
      releaseCount = 0;
      double dbCurrentLimit = connection.databaseLimitExceeded();
      // Warns only while the used fraction exceeds 0.95 and at most ten times in the server's
      // life, since timesISaidThis is incremented on each passing check and never reset.
      if ((dbCurrentLimit > 0.95) && (timesISaidThis++ < 10)) {
        // Warn folks that their database is growing too large.
        try {
          DSResourceEvent event =
              new DSResourceEvent(getID(), 134217729, 8, false,
                  "Your DocuShare database has reached its limits",
                  "The DocuShare database has reached a point where it is at 95% of legally usable space.  It may begin to fail soon.  You will not be warned again.");
          // Each event gets a batch ID from the current time in milliseconds, as a batch of one
          // item at index 0.
          event.setBatchIDInfo(Long.toString(System.currentTimeMillis()), 0, 1);
          JDKEventQImpl.emitEvent(event);
        }
        catch (Exception e) {
          logger.error(
              "WARNING: Continuing after failure to send database limit "
                  + "notification message because of this exception: "
                  + e.getClass().getName() + " with this message: "
                  + e.getMessage());
        }
        // Above 0.97 the system is switched to read-only on a separate thread; canSetReadonly lets
        // only one such thread start until resetReadonlyInProgress clears the flag.
        if (dbCurrentLimit > 0.97 && canSetReadonly()) {
          try {
            SetSystemReadonly setReadonly = new SetSystemReadonly(this, 0.97);
            setReadonly.start(); // Set thread off to set readonly
          }
          catch (Exception e) {
            logger.error(
                "WARNING: Continuing after failure to set the system to "
                    + "readonly because of this exception: "
                    + e.getClass().getName() + " with this message: "
                    + e.getMessage());
          }
        }
      }
    }

    // The owned content count is read once and cached; -1 means not yet loaded, and later releases
    // reuse the cached value without re-querying.
    if (totalOwnedContentCount == -1) {
      totalOwnedContentCount = connection.getTotalOwnedContentCount();
    }

    // If using site quota, check if we've hit the limit.
    if (isLicensed(DSLicenseCodes.USE_SITE_QUOTA) && !emailHasSent
        && (totalOwnedContentCount != -1)
        && (getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA) != DSLicenseCodes.LIMIT_VALUE_UNLIMITED)
        && (totalOwnedContentCount >= ((getLimit(DSLicenseCodes.SITE_DOCUMENT_COUNT_QUOTA)
            * licenseLimitPercentageAlert) / 100))) {
      try {
        // The flag is set before the event is built, so a failure to send still suppresses every
        // later attempt.
        emailHasSent = true;

        DSResourceEvent event =
            new DSResourceEvent(
                getID(),
                134217729,
                8,
                false,
                getErrorCodeString(
                    1551,
                    new Locale(commonPropsBean.getDefaultLocale())),
                licenseLimitPercentageAlert
                    + getErrorCodeString(
                        1552,
                        new Locale(commonPropsBean.getDefaultLocale())));
        event.setBatchIDInfo(Long.toString(System.currentTimeMillis()), 0, 1);
        JDKEventQImpl.emitEvent(event);
      }
      catch (Exception e) {
        logger.error("WARNING: Continuing after failure to send database limit "
            + "notification message because of this exception: "
            + e.getClass().getName() + " with this message: " + e.getMessage());
      }
    }

    // Every caller's connection goes back to the database here, even when the checks above throw
    // nothing and send nothing.
    return db.releaseConnection(connection);
  }

	public void updateServerStats(String comment, long totalTimeRunningMS, long totalTimeSleepingMS) {
		db.updateServerStats(comment, totalTimeRunningMS, totalTimeSleepingMS);
	}

	Boolean settingReadonlyInProgress = new Boolean(false);
	/**
	 * Returns true to exactly one caller while a read-only switch is pending, and false once the
	 * server is already read-only or not running.
	 */
	private boolean canSetReadonly() {
		if(runningAndNotReadonly()) {
			// The lock is on the Boolean object held at that moment. Assigning true replaces that
			// object, so a later caller can lock a different object than an earlier one.
			synchronized(settingReadonlyInProgress) {
				// We only want to fire off the thread once even though we
				// will check the status many times.
				if(!settingReadonlyInProgress) {
					settingReadonlyInProgress = true;
					return true;
				}
				else {
					return false;
				}
			}
		}
		else
			return false;
	}
	protected void resetReadonlyInProgress() {
		synchronized(settingReadonlyInProgress) {
			settingReadonlyInProgress = false;
		}
	}

	public void releaseUnpooledConnection(DbConnection connection)
	throws DSException
	{
		db.releaseUnpooledConnection(connection);
	}

	@Override
	public long getConnectionRequestCount() throws DSException {
		return db.getConnectionRequestCount();
	}

	public DbConnectionUsageReport getConnectionUsageReport() throws DSException {
		return db.getConnectionUsageReport();
	}

	public void storeRepoGuidMapping(int repoID, String guid)
	throws DSException
	{
		DbConnection connection = null;

		try
		{
			connection=getConnection("storeRepoGuidMapping");
			connection.storeRepoGuidMapping(repoID, guid);
		}
		finally
		{
			if(connection != null)
				releaseConnection(connection);
		}
	}

	@Override
	public double[] getMemoryReport() throws DSException {
		// The array order is total, max, then free heap, all in bytes.
		double[] report = new double[3];
		report[0] = Runtime.getRuntime().totalMemory();
		report[1] = Runtime.getRuntime().maxMemory();
		report[2] = Runtime.getRuntime().freeMemory();
		return report;
	}

	@Override
	public void scheduleGC() throws DSException {
		Runtime.getRuntime().gc();
	}

	/**
	 * Any failure while checking counts as having no records. The connection is still released in
	 * finally.
	 */
	private boolean lookupRecords() throws DSException {
		DbConnection connection = null;
		try {
			connection=getConnection("lookupRecords");
			return connection.hasRecords();
		}
		catch (Exception e) {
			return false;
		}
		finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}

	/**
	 * Returns 0 when the version cannot be read, so callers cannot tell a failed lookup from
	 * version 0.
	 */
	private long lookupSchemaVersion() throws DSException {
		DbConnection connection = null;
		try {
			connection=getConnection("lookupSchemaVersion");
			return connection.getSchemaVersion();
		}
		catch (Exception e) {
			return 0;
		}
		finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}

	/**
	 * The static flag is set first, so this server treats records as present even if the database
	 * update that follows throws.
	 */
	public void setHasRecords( DbConnection connection )
	throws DSException{
		systemHasRecords = true;
		connection.setHasRecords();
		connection.setCareAbout("records");
	}

	public boolean careAboutRecords(){
		if( systemHasRecords ){
			// Records already exist, so we always care.
			return true;
		} else {
			// Otherwise care only if records management is enabled.
			return( isEnabled(DSLicenseCodes.RECORDS_MANAGEMENT));
		}
	}

	public boolean hasRecords(){
		return systemHasRecords;
	}

	/**
	 * As with records, the static flag is set before the database write and stays true if that
	 * write fails.
	 */
	public void setHasSpaces() throws DSException{
		systemHasSpaces = true;
		DbConnection connection = null;
		try {
			connection=getConnection("setHasSpaces");
			connection.setHasSpaces();
			connection.setCareAbout("spaces");
		} finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}
	@Override
	public boolean careAboutSpaces(){
		// We only care about spaces if they exist in the system.
		return systemHasSpaces;
	}
  
  private HashMap<String, HashSet<String>> spacesClassNames = null;
  
  @Override
  public synchronized HashMap<String, HashSet<String>> getSpacesClassNames() throws DSException{
    if(spacesClassNames==null)
      resetSpacesClassNames();
    return spacesClassNames;
  }
  
  /**
   * Rebuilds the map of space name to class names using admin membership, so every space is
   * visible. If two spaces share a name, the later one overwrites the earlier entry.
   */
  public synchronized void resetSpacesClassNames() throws DSException {
    DbConnection connection = null;
    try{
      connection = getConnection("resetSpacesClassNames");
      spacesClassNames = new HashMap<String, HashSet<String>>();
      DbResultIterator iter = connection.instancesALL("Space", null, DSSelectSet.NO_PROPERTIES, 4, null, 
          null, getMembership(connection, admin_handle));
      while(iter.hasNext()){
        DSHandle nextSpaceHandle = iter.next().getHandle();
        HashSet<String> classNameSet = new HashSet<String>();
        DbResultItem spaceItem = connection.loadProperties(nextSpaceHandle,
            new DSSelectSet(new String[] {"spaceName","classNames"}) , getMembership(connection,admin_handle));
        String spaceName =  (String) spaceItem.getProperties().get("spaceName");
        String [] classNames = (String[]) (String []) spaceItem.getProperties().get("classNames");
        // This assumes every space has a classNames value. A space without one would fail here,
        // and the map would be left half built.
        for(int j =0;j< classNames.length;j++){
          classNameSet.add(classNames[j]);
        }
        spacesClassNames.put(spaceName,classNameSet);
      }
    }
    finally {
      if(connection != null)
        releaseConnection(connection);
    }
  }
  
	/**
	 * Any failure counts as having no spaces.
	 */
	private boolean lookupSpaces() throws DSException {
		DbConnection connection = null;
		try {
			connection=getConnection("hasSpaces");
			return connection.hasSpaces();
		}
		catch (Exception e) {
			return false;
		}
		finally {
			if(connection != null)
				releaseConnection(connection);
		}
	}

	public List<DSHandle> getIngesterRootHandles(String category)
	throws DSException
	{
		return ingesterService.getIngesterRootHandles(category);
	}

	/* ensureAuditTracking
	 * Makes sure audit data capture is enabled in the stored server
	 * properties and that the audit tracker thread is running.
	 */
	void ensureAuditTracking() {
		try {
			// Enabling audit capture also writes the setting back to
			// DSServerProperties.properties, so it is kept after a restart.
			if (b.getEnableAuditDataCapture() == false) {
				// Need to enable
				b.setEnableAuditDataCapture(true);

                // Get the location of the config file
                String configFileName =
                    DSUtil.getConfigLocation("DSServerProperties.properties");
				
				// Then store it.
				b.store(configFileName);
			}
			// At most one tracker thread is started per server. A failure here is only logged, so
			// startup is not blocked.
			if ((auditTracker == null) && (b.getEnableAuditDataCapture())) {
				auditTracker = new AuditTrackerThread(
								b.getEnabledAuditOps(), true, this);

				// Kick it off.
				auditTracker.start();	
			}
		} catch (Exception e) {
			logger.error(
				"BackendSessionImpl.ensureAuditTracking(): trouble with audit tracking - "
				+"got this exception: " + e.getClass().getName() + " with this message: " 
				+ e.getMessage());
		}
	}

	/* ensureCPXAccessTrackingRequirements
	 * Adds to the bean's enabled access ops any op required for CPX that
	 * is missing, and returns whether anything was changed.
	 */
	private boolean ensureCPXAccessTrackingRequirements(DSServerPropertyBean configBean) {
		boolean changedSomething = false;

		try {
			int[] enabledOps = configBean.getEnabledAccessOps();
			int[] requiredOps = configBean.getCPXRequiredAccessOps();				
			List<Integer> missingOps = new ArrayList<Integer>();
			for (int i=0; i < requiredOps.length; i++) {
				boolean found = false;
				for (int j=0; j < enabledOps.length; j++) {
					if (requiredOps[i] == enabledOps[j]) {
						found =  true;
						break;
					}
				}
				if (!found) {
					// An operation that is required by CPX was not present
					// in our configuration.  Record it as being missing.
					missingOps.add(new Integer(requiredOps[i]));	
				}
			}

			if (missingOps.size() > 0) {
				if (logger.isTraceEnabled())
				logger.trace("Adding in one of more missing accessOps required for CPX");
				// We need to add the missing access ops.
				int[] ops = new int[enabledOps.length + missingOps.size()];
				int i = enabledOps.length;
				System.arraycopy(enabledOps, 0, ops, 0, enabledOps.length);

				// Add in the missing values from the CPX-required list
				for (Integer v : missingOps) {
					ops[i++] =  v.intValue();
				}

				// And update the bean property.
				configBean.setEnabledAccessOps(ops);
				changedSomething = true;
			}
		} catch (Exception e) {
			logger.error(
				"BackendSessionImpl.ensureCPXAccessTrackingRequirements(): trouble updating - "
				+"got this exception: " + e.getClass().getName() + " with this message: " 
				+ e.getMessage());
		}
		
		return changedSomething;
	}

	public SearchServer getSearchServer()
	throws DSException
	{
		// The connection is cached after the first success and never cleared here. A failure
		// throws and is retried on the next call.
		if(searchServer == null) {
			try {
				logger.info("Connecting to the Search server via DSConnect with service name >SearchServer< type >0<");
				searchServer = (SearchServer)DSConnect.connect("SearchServer", 0);
			} catch(Exception e) {
				e.printStackTrace();
				throw new DSException(
					28,
					"Can't connect to monitor.  Is it running?", e);
			}
		}
		return searchServer;
	}

	public IndexServer getIndexServer()
	throws DSException
	{
		// The cached connection is kept until resetIndexServerConnection clears it.
		if(indexServer == null) {
			try {
				logger.info("Connecting to the Index server via DSConnect with service name >IndexServer< type >0<");
				indexServer = (IndexServer)DSConnect.connect("IndexServer", 0);
			} catch(Exception e) {
				e.printStackTrace();
				throw new DSException(
					28,
					"Can't connect to monitor.  Is it running?", e);
			}
		}
		return indexServer;
	}


	/**
	 * Drops the cached index server reference so the next call reconnects.
	 */
	public void resetIndexServerConnection() {
		indexServer = null;
	}

	public ConversionServer getConversionServer()
	throws DSException
	{
		// The factory provider is installed before the server is created. A ConversionException is
		// reported with its own detail, and any other failure becomes error 21.
		if(conversionServer == null) {
			try {
                // Install the conversion factory provider
			    ConversionFactory.setConversionFactorySpi(new ConversionFactorySpiImpl());
            }catch (Exception e) {
                if( e instanceof ConversionException ){
                    // Spit out a more detailed error message.
                    throw new DSBadStateException(909,
                                                  "conversion",
                                                  (ConversionException) e );
                } else {
                    throw new DSException(
                                          21,
                                          "DS3 can't initialize the "+
                                          "Conversion Factory", e);                    
                }
            }

			conversionServer = ConversionFactory.createServer("localhost");
		}

		return conversionServer;
	}

	public DSBackgroundJobServiceImpl getBackgroundJobServer() {
		return backgroundJobService;
	}

	public MonitorServiceControl getMonitor()
	throws DSException
	{
		if(monitor == null) {
			try {
			    if(logger.isInfoEnabled()) {
				    logger.info("Connecting to the monitor via DSConnect with "
		            + "service name >monitor< type >0<");
				}
				monitor = (MonitorServiceControl)DSConnect.connect(
		            "monitor", 0);
			} catch(Exception e) {
				e.printStackTrace();
				throw new DSException(
					28,
					"Can't connect to monitor.  Is it running?", e);
			}
		}
		return monitor;
	}
	private static Boolean rmeServerSynchronizer = new Boolean(true);
	/**
	 * Returns the DSRME server, connecting to it through DSConnect
	 * when no connection exists yet.
	 */
	public DSRMEServer getRMEServer() throws DSException{
		// The null check is done outside the lock, and the lock is not checked again inside. Two
		// callers racing can therefore both connect, and the last one wins.
		if (rmeServer != null) return rmeServer;
		synchronized (rmeServerSynchronizer) {
			try {
			    if(logger.isInfoEnabled()) {
				    logger.info("Connecting to the DSRME via DSConnect with "
		                + "service name >RecordsMgmt< type >0<");
				}
				this.rmeServer = (DSRMEServer)DSConnect.connect(
		                "RecordsMgmt", 0);
				return this.rmeServer;
			} catch (java.rmi.RemoteException re) {
				logger.error("Failed to connect to DSRME within BackendServerImpl");
				throw new DSException(29, re.getMessage());
			} catch (DSException dse) {
				logger.error("Failed to connect to DSRME within BackendServerImpl");
				throw new DSException(29, dse);
			} catch (Exception e) {
				throw new DSException(29, e);
			}
		}
	}


	@Override
	public SessionInfoBean createSession()
	throws DSException, DSInvalidLicenseException
	{
		return createSession((String)null);
	}

	@Override
	public SessionInfoBean createSession(String applicationName)
	throws DSException, DSInvalidLicenseException
	{
		if (logger.isTraceEnabled())
			logger.trace("createSession - guest");
		// Guest sessions need site access set to guest and no license code that disallows guests.
		// Otherwise error 5 is thrown.
		if (commonPropsBean.getSiteAccess().equalsIgnoreCase("guest")
			&& !isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS))
		{
			long sessionID=generateSessionID();
			addAppSession(sessionID, applicationName, guest_handle);
			// The guest is counted before the session object exists, so a rejected guest leaves no
			// backend session behind. Its app session has already been added, though.
			trackGuest( sessionID );
			// Create the bsession right here for the guest user
			BackendSessionImpl bsession = new BackendSessionImpl(this, sessionID,
			    applicationName, guest_handle, getSystemDomain(), "anonymous");
			userDomainMap.put(guest_handle, getSystemDomain());
			sessionSet.add(bsession);

			// A failure in the login event is only logged and never fails the guest login.
			try {
				emitLoginSucceededEvent(guest_handle);
			} catch(NullPointerException npe) {
				logger.error( "BackendSessionImpl.createSession(): got a null pointer "
					+"exception from a call to emitLoginSucceededEvent");
			} catch(Exception e) {
				logger.error( "BackendSessionImpl.createSession(): got this exception from "
					+"a call to emitLoginSucceededEvent: "+e.getClass().getName()+" "
					+"with this message: " + e.getMessage());
			}
			// The session must be exported before the client receives it. A RemoteException
			// becomes error 28.
			try {
				bsession.exportObject();
			} catch(RemoteException e) {
				throw new DSException(28, e);
			}

			if (logger.isTraceEnabled())
				logger.trace("end createSession");
			return new SessionInfoBean(bsession,
				guest_handle, getSystemDomain(), "anonymous", getMode(), 
				getMembership(guest_handle).getMembership(),
				getMembership(guest_handle).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(),
				false, null, schemaVersion, contentStore.getContentWorkingDir());
		}
		throw new DSException(5, "Guest access not allowed.");
	}

	private void trackGuest(long sessionID)
  throws DSException
	{
		// Counting applies only when the guest limit is below the unlimited value. The check and
		// the add share one lock, so concurrent logins cannot both take the last slot.
		if (guestLimit < DSLicenseCodes.LIMIT_VALUE_UNLIMITED) {
			synchronized(listSynchronizer) {
				if (!canAddLogin()) {
					guestLimitExceeded++;
					logger.error("BackendServerImpl.trackGuest: Exceeded limit for concurrent Guest logins.");
					throw new DSInvalidLicenseException(
		        35,
						"Exceeded limit for concurrent Guest logins.");
				}
				longLivedLogins.add(new LongLivedLogin(guest_handle, sessionID));
			}
			if (logger.isDebugEnabled())
				logger.debug("BackendServerImpl.trackGuest: added longLived guest session ("
					+sessionID+"), total: "+longLivedLogins.size());
		}
	}

	// Changes the login principal of an existing session, or falls back to
	// the guest user when no credentials are given.
	public SessionInfoBean changeLogin(
		String domain, String username, String password, BackendSessionImpl bsession)
	throws
		DSException,
		DSAuthenticationException,
		DSInvalidLicenseException
	{
		if (logger.isTraceEnabled())
			logger.trace("changeLogin");

		// If this login is successful and replaces a Guest login, we will need to
		// update our longLivedLogins count.
		DSHandle origLogin = bsession.getLoginPrincipalHandle();

		DSHandle loginPrincipal = null;
		// Only all three values being null means a fall back to guest. Any non-null value is
		// treated as a new login attempt.
		boolean newIdentity = !(domain == null && username == null && password == null);
		boolean changePassword = false;
		Date passwordExpiration = null;
		try
		{
			int accessOp;
			if(newIdentity) {
				boolean isExternal = (new DomainTableImpl()).isExternal(domain);
				// Password rules are checked only for non-external domains, and only when a
				// first-login change, a failure limit or password aging is configured.
				boolean checkPassword = !isExternal && (
					b.getChangePasswordAtFirstLogin() != 2 ||
					b.getEnablePasswordLoginFailMax() ||
					b.getEnablePasswordAging()
				);
	      // Throws exceptions for anything related to login
	      SessionLoginBag bag = createSessionLogin(
          domain, username, password, checkPassword);
				loginPrincipal = bag.handle;
				if(!isExternal) {
					changePassword = bag.changePassword;
					passwordExpiration = bag.passwordExpiration;
				}
				bsession.changeLoginPrincipal(loginPrincipal, domain);
				bsession.updateLastLogin();
				// The app session is re-registered under the new principal, and the old entry is
				// removed first.
				removeAppSession(bsession.getSessionID());
				addAppSession(bsession.getSessionID(),
					bsession.getApplicationName(), loginPrincipal);
				accessOp = 5;
			} else {
				// This is a DE-escalation back to guest user level
				if (commonPropsBean.getSiteAccess().equalsIgnoreCase("guest")
					&& !isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS))
				{
					// We must check that guest sessions can be added.  If not,
					// a DSInvalidLicenseException is raised.
					trackGuest( bsession.getSessionID());
					loginPrincipal = guest_handle;
					accessOp = 500;
				} else {
					throw new DSException(
		        5,
						"Guest access not allowed.");
				}
			}

			// Adjust counters when replacing Guest session.
			if( origLogin.equals(this.guest_handle )) {
				synchronized(listSynchronizer) {
					removeExistingShortLivedLogin(loginPrincipal, bsession.getSessionID());
					removeExistingLongLivedLogin(loginPrincipal, bsession.getSessionID());
				}
			}

			try {
				emitLoginSucceededEvent(loginPrincipal);
			} catch(NullPointerException npe) {
				logger.error( "BackendSessionImpl.createSession( ... ): got a null pointer "
					+"exception from a call to emitLoginSucceededEvent");
			} catch(Exception e) {
				logger.error( "BackendSessionImpl.createSession( ... ): got this exception from "
					+"a call to emitLoginSucceededEvent: "+e.getClass().getName()+" "
					+"with this message: " + e.getMessage());
			}
			DSHandle[] personHandles = new DSHandle[] { loginPrincipal };
			addAccessData(personHandles, accessOp, "", loginPrincipal);
		}
		catch(DSException e)
		{
			emitLoginFailedEvent(domain, username);
			// Exceptions are sent back to remote client
			throw e;
		}

		if (logger.isTraceEnabled())
			logger.trace("end changeLogin");
		return new SessionInfoBean(bsession,
			loginPrincipal, domain, userLevelMap.get(loginPrincipal), getMode(), 
			getMembership(loginPrincipal).getMembership(),
			getMembership(loginPrincipal).isAnyAdmin(), userLevelsLicensed, glyphScanIsRunning(),
			changePassword, passwordExpiration, schemaVersion, contentStore.getContentWorkingDir());
	}


	@Override
	public SessionInfoBean createSession(String domain, String username, String password)
	throws DSException, DSAuthenticationException, DSInvalidLicenseException
	{
		return createSession(domain, username, password, (String)null);
	}

}
