/*
 * Runs the subscription service as one RMI-exported object that a monitor starts, stops,
 * reconfigures and queries. startService opens an admin session and calls init, which starts the
 * mail manager, email handler, event receiver thread and daily/weekly scheduler when subscriptions
 * are enabled, licensed and have events to handle; otherwise init tears them down through
 * stopThings. A registered config listener (doProcess) reruns init or rebuilds mail when server
 * settings change, and setConfig does the same for this service's own bean. The same object is
 * also the SubscriptionUtils helper those components receive, supplying sessions, license checks,
 * message files, URLs and event handles. The state and mode strings, the active flag, the
 * subscriptionEvents mask and the bean b are shared by all of these paths.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSSpacesChangedEvent;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.subscription.DSSubscriptionStats;
import com.cymelia.docushare.subscription.DSSubscriptionSvcOps;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.disaster.DSDisasterFactory;
import com.cymelia.docushare.subscription.disaster.DSDisasterService;
import com.cymelia.docushare.subscription.mailService.EmailHandler;
import com.cymelia.docushare.subscription.mailService.EmailServiceManager;
import com.cymelia.docushare.subscription.mailService.MailServiceBean;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SubscriptionSvc extends UnicastRemoteObject implements DSService, IConfigurable, DSSubscriptionSvcOps, DSListener, SubscriptionUtils {

    /**
     * Single instance handed out by getSubscriptionService; created on the first call and returned
     * unchanged afterwards.
     */
    private static SubscriptionSvc subscriptionService = null;

    /**
     * Static so other classes can reach it through getLogger; assigned in the constructor only
     * after loadConfig has read the log level to apply.
     */
    private static DSLogger logger = null;

    private BackendServerImpl bserver = null;

    /**
     * Credential passed to startService; every session from getAdminSession is created with it, so
     * it must be set before that method runs.
     */
    private DSCredential adminCredential = null;

    private DSServer dsserver = null;

    /**
     * Admin session opened by startService; used for server properties, the config listener, queue
     * destruction and the locale fallbacks in getMessageFile.
     */
    private DSSession dssession = null;

    /**
     * Settings loaded from Subscription.properties; replaced as a whole by updateConfig and
     * setConfig and returned as-is by both getConfig methods.
     */
    private SubscriptionBean b = new SubscriptionBean();

    private SubscriptionEventReceiver receiverThread = null;

    private TimeScheduleManager dailyWeekly = null;

    private EmailServiceManager mailService = null;

    private EmailHandler emailHandler = null;

    private DSDisasterService disasterService = null;

    private DSURLInfo urlInfo = null;

    /**
     * Built on first use by initMessageFiles; keys are lower-cased language codes from the
     * installed-language list.
     */
    private HashMap<String, EmailMessageFile> messageFiles = null;

    /**
     * Last enableSubscriptions value read by init; doProcess compares a fresh, uncached read
     * against it to decide whether init must run again.
     */
    private boolean subscriptionsEnabled = false;

    /**
     * Set true at the end of init's start branch and false by stopThings; getURLInfo refuses to
     * work and destroyQueue refuses to run depending on it.
     */
    private boolean active = false;

    /**
     * System mode reported by statusService; taken from the ServiceStatus given to startService or
     * changeState.
     */
    private String mode = "Unknown";

    /**
     * Lifecycle string: Unknown, Initialized, Starting, Running, Stopping or Not Running. init
     * acts only in Starting or Running, and updateSubscriptionEvents acts only in Running.
     */
    private String state = "Unknown";

    /**
     * Set by setConfig, cleared by a successful startService, and reported as
     * configChangeSinceStart.
     */
    private boolean configChange = false;

    /**
     * Set by doProcess when a server setting change forced an init or mail rebuild; cleared by a
     * successful start and reported in the stats.
     */
    private boolean listenerConfigChange = false;

    /**
     * Most recent error passed to setLastException; cleared with its time on a successful start so
     * the stats describe the current run.
     */
    private Throwable lastException = null;

    private Date lastExceptionTime = null;

    /**
     * Loads the bean first so the logger level can come from it, then exports this one object
     * under the subscription name for the service, config and ops interface keys. Any failure
     * while exporting is rethrown as an INIT_FAILED DSException, so no instance is kept.
     */
    private SubscriptionSvc(BackendServerImpl bserver) throws DSException, RemoteException {
        this.bserver = bserver;

        loadConfig();
        logger = DSLogger.getInstance("Subscription");
        logger.setLevel(DSPriority.toDSPriority(b.getLogLevel()));

        try {
            System.setSecurityManager(new RMISecurityManager());
            if (System.getSecurityManager() == null) {
                System.setSecurityManager(new RMISecurityManager());
            }

            logger.info("SubscriptionSvc: Binding the subscripion service DSService under this name: Subscription1");
            // The same object is exported three times under one name, once per interface key, so
            // callers looking up any of the three reach this instance.
            DSConnect.export("Subscription", ServiceLocator.DSSERVICE, this);

            logger.info("SubscriptionSvc: Binding the subscripion service IConfigurable under this name: Subscription2");
            DSConnect.export("Subscription", ServiceLocator.CONFIG, this);

            logger.info("SubscriptionSvc: Binding the subscripion service Ops interface under this name: Subscription0");
            DSConnect.export("Subscription", ServiceLocator.OPS, this);

            logger.debug("SubscriptionSvc bound in registry");

            // State becomes Initialized only after all three exports succeed; startService moves
            // it on from here.
            state = "Initialized";

        } catch (Exception e) {
            logger.error("SubscriptionSvc failed to bind to RMI registry");
            e.printStackTrace();
            throw new DSException(DSException.INIT_FAILED, "SubscriptionSvc failed to initialize", e);
        }
    }

    /**
     * Lazy singleton getter; the bserver argument matters only on the first call, later calls
     * return the existing instance whatever is passed.
     */
    public static SubscriptionSvc getSubscriptionService(BackendServerImpl bserver) throws DSException, RemoteException {
        if (subscriptionService == null) {
            subscriptionService = new SubscriptionSvc(bserver);
        }
        return (subscriptionService);
    }

    /**
     * Brings the running components in line with current settings. Starts or reuses them only when
     * the enableSubscriptions property is true, the license check for key 22 passes, and the event
     * mask is nonzero or the queue holds events; otherwise stops them all. Because each component
     * is reused when present, repeated calls do not create duplicates. On any exception it stops
     * the components, marks the state Not Running and rethrows as INIT_FAILED.
     */
    private synchronized void init() throws DSException {

        boolean startedReceiver = true;
        boolean startedDailyWeekly = true;
        boolean startedMailService = true;
        try {

            // Calls arriving in any other state, such as a config event after stopService has set
            // Stopping, leave the components untouched.
            if (!(state.equalsIgnoreCase("Starting") || state.equalsIgnoreCase("Running"))) {
                logger.info("SubscriptionSvc.init called when state is " + state + ".  Must be STARTING or RUNNING.  Ignoring and going on.");
                return;
            }
            // The property is cast to Boolean; if that read or cast fails the catch below stops
            // everything and marks the service Not Running.
            subscriptionsEnabled = ((Boolean) dssession.getServerProperty("enableSubscriptions")).booleanValue();
            // The queue is consulted only when the mask is zero. Example: mask 0 with 5 events on
            // subscriptionQ gives a backlog, so the components start to drain it; a nonzero mask
            // skips the queue count entirely.
            boolean haveEventBacklog = (subscriptionEvents == 0) && (bserver.getQueuedEventCount("subscriptionQ") > 0);
            if (logger.isTraceEnabled())
                logger.trace("Subscriptions enabled: " + subscriptionsEnabled + ", licensed: " + isLicensed(22L) + ", mask: "
                        + subscriptionEvents);
            if (subscriptionsEnabled && isLicensed(22L) && ((subscriptionEvents != 0) || haveEventBacklog)) {
                logger.info("SubscriptionSvc: starting up Subscription service resources");

                if (haveEventBacklog)
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc: finishing off already-queued backlog of " + bserver.getQueuedEventCount("subscriptionQ")
                                + " even though there are no active subscriptions");

                // Obtained once and kept; stopThings does not clear it, so a restart reuses the
                // same disaster service.
                if (disasterService == null)
                    disasterService = DSDisasterFactory.getDisasterService();

                // The manager is created before the handler because the handler is built over it;
                // the authenticator is set only while the static passwordHasBeenSet flag is false.
                if (mailService == null) {
                    mailService = EmailServiceManager.getInstance(getMailConfig(), getSubscriptionUtils());
                    if (EmailServiceManager.passwordHasBeenSet == false)
                        mailService.setAuthenticator();
                    mailService.start();
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc:startService: started mail service");

                    emailHandler = new EmailHandler(getSubscriptionUtils(), mailService);
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc:startService: started email handler");
                } else {
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc: found existing mail service, continuing with that.");
                }
                startedMailService = true;

                // The receiver gets the current mask when created; later mask changes reach it
                // through updateSubscriptionEvents.
                if (receiverThread == null) {
                    receiverThread = SubscriptionEventReceiver.getSubscriptionEventReceiver(this, subscriptionEvents);
                    receiverThread.start();
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc:startService: started receiver thread");
                } else {
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc: found existing receiver thread, continuing with that.");
                }
                startedReceiver = true;

                // Reused when present, so an init rerun does not reschedule existing daily/weekly
                // tasks.
                if (dailyWeekly == null) {
                    dailyWeekly = TimeScheduleManager.getTimeScheduleManager(getSubscriptionUtils());
                } else {
                    if (logger.isTraceEnabled())
                        logger.trace("SubscriptionSvc: found existing subscription schedule manager, continuing with that.");
                }
                startedDailyWeekly = true;

                // Reached only after all three components exist.
                active = true;
            } else {
                logger.info("SubscriptionSvc: shutting down any active Subscription service resources; this may take a while...");
                // Each stop nulls its field, so the next init with settings turned back on builds
                // fresh components.
                stopThings();
            }
        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc.init: Got a problem so shutting down after this exception: " + e.getClass().getName() + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            // Each stop method checks its own field for null and records rather than throws its
            // errors, so cleanup reaches all three even when startup failed early.
            if (startedReceiver)
                stopReceiverThread();
            if (startedDailyWeekly)
                stopDailyWeekly();
            if (startedMailService)
                stopMailService();
            // Only the state changes here; with Not Running, later init calls return early until
            // startService runs again.
            needToShutdown();
            throw new DSException(DSException.INIT_FAILED, e);
        }
    }

    /**
     * Default installed-language list when amber.properties cannot be read, and the last fallback
     * key in getMessageFile.
     */
    String guaranteedLanguage = "en";

    /**
     * Reads the comma-separated installed_languages property and builds one EmailMessageFile per
     * entry, keyed in lower case. Example: "en,FR" gives keys "en" and "fr", built from "en" and
     * "FR". If the file or property is unavailable, only the guaranteed language is loaded.
     */
    private void initMessageFiles() throws DSException {

        messageFiles = new HashMap<String, EmailMessageFile>();

        Properties amberProps = new Properties();
        String allLanguages = guaranteedLanguage;
        try {
            String filename = DSUtil.getConfigLocation("amber.properties");
            amberProps.load(new FileInputStream(filename));
            allLanguages = amberProps.getProperty("installed_languages", guaranteedLanguage);
            if (logger.isDebugEnabled())
                logger.debug("initMessageFiles: amber's installed_languages = " + allLanguages);
        } catch (Exception e) {
            logger.error("initMessageFiles: could not get installed languages from amber.properties, going on with default");
        }

        String[] langs = allLanguages.split(",");
        for (int i = 0; i < langs.length; i++) {
            messageFiles.put(langs[i].toLowerCase(), new EmailMessageFile(langs[i], getSubscriptionUtils()));
            if (logger.isDebugEnabled())
                logger.debug("initMessageFiles: saved message file for " + langs[i]);
        }
    }

    /**
     * Asks the receiver to shut down, then interrupts it so a thread blocked in a wait also wakes.
     * Errors are recorded and logged, not rethrown, so stopThings always goes on to the next
     * component.
     */
    private void stopReceiverThread() {

        try {
            if (logger.isTraceEnabled())
                logger.trace("SubscriptionSvc: shutting down event receiver");
            if (receiverThread != null) {
                receiverThread.shutdown();
                receiverThread.interrupt();
                receiverThread = null;
            } else {
                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc: receiver thread was not running,");
            }
        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc.stopReceiverThread: Got this exception shutting down receiver: " + e.getClass().getName()
                    + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cancels the scheduler's tasks and drops the reference; errors are recorded and swallowed
     * like the other stop methods.
     */
    private void stopDailyWeekly() {

        try {
            if (logger.isTraceEnabled())
                logger.trace("SubscriptionSvc: shutting down daily/weekly processing");
            if (dailyWeekly != null) {
                dailyWeekly.shutdownTasks();
                dailyWeekly = null;
            } else if (logger.isDebugEnabled())
                logger.debug("SubscriptionSvc: dailyWeekly thread was not running");
        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc.stopDailyWeekly: Got this exception shutting down daily/weekly processing: " + e.getClass().getName()
                    + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the handler before stopping the manager it was built over; the handler close has its
     * own try so a failure there still lets the manager stop.
     */
    private void stopMailService() {

        try {
            if (logger.isTraceEnabled())
                logger.trace("SubscriptionSvc: shutting down mail service.");
            if (emailHandler != null) {
                try {
                    emailHandler.close();
                    emailHandler = null;
                } catch (Exception e2) {
                    setLastException(e2);
                    logger.info("Caught this exception trying to close the email handler: " + e2.getClass().getName() + " with this message: "
                            + e2.getMessage());
                    e2.printStackTrace();
                }
            }

            if (mailService != null) {
                mailService.stopManager();
                mailService = null;
            } else if (logger.isDebugEnabled())
                logger.debug("SubscriptionSvc: mailService was not running");
        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc.stopMailService: Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stops receiver, scheduler and mail in that order; because each stop swallows its errors,
     * active is always cleared at the end. Synchronized with init so a start and a stop cannot
     * interleave.
     */
    private synchronized void stopThings() {

        stopReceiverThread();

        stopDailyWeekly();

        stopMailService();

        active = false;

        logger.info("SubscriptionSvc: finished shutdown");
    }

    /**
     * Reads Subscription.properties into b; a failure is rethrown as CONFIG_NOT_ACCESSIBLE, which
     * aborts construction.
     */
    private void loadConfig() throws DSException {
        String configFileName = DSUtil.getConfigLocation("Subscription.properties");
        try {
            b.load(configFileName);
        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc: Caught this exception loading the config bean from this file name: " + configFileName + ": "
                    + e.getClass().getName() + " with message: " + e.getMessage());
            e.printStackTrace();
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "SubscriptionSvc: Caught this exception loading the config bean from this file name: "
                    + configFileName, e);
        }
    }

    /**
     * This overload returns false without starting anything; only the overload with a credential
     * starts the service.
     */
    @Override
    public boolean startService(String sPassword, ServiceStatus ssStartState) throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * Opens the admin session, runs init in the Starting state, then registers for config events
     * and moves to Running. On any failure the previous state is restored and the error is
     * rethrown as a RemoteException carrying only the message.
     */
    @Override
    public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsCredential) throws RemoteException, DSException,
            MonitorException {
        checkPassword(sPassword);
        // Saved so a failed start can put the state back.
        String startingState = state;

        try {
            checkPassword(sPassword);
            if (logger.isDebugEnabled())
                logger.debug("SubscriptionSvc:startService called with state = " + ssStartState.getServiceState() + ", mode = "
                        + ssStartState.getServiceSystemState());
            state = "Starting";

            // Must precede getAdminSession, which creates the session from dsserver and
            // adminCredential.
            adminCredential = dsCredential;
            dsserver = (DSServer) DSServerImpl.getDSServer(bserver);
            dssession = getAdminSession();

            // init requires the Starting state set above; with any other state it would return
            // without doing anything.
            init();

            if (logger.isTraceEnabled())
                logger.trace("SubscriptionSvc: Starting config listener");
            // Registered after init, so config changes are handled only once the components exist;
            // the listener is registered under the subscription name.
            dssession.addEventListener(this, new int[] { 32768 }, "Subscription");

            // A successful start resets the change flags and the last error so the stats describe
            // this run.
            configChange = false;
            listenerConfigChange = false;
            lastException = null;
            lastExceptionTime = null;
            mode = ssStartState.getServiceSystemState();
            state = "Running";
            logger.info("SubscriptionSvc.startService: successful start");
            return true;
        } catch (Exception e) {
            setLastException(e);
            state = startingState;
            e.printStackTrace();
            logger.error("SubscriptionSvc: startService failed with this exception: " + e.getClass().getName() + " with message: " + e.getMessage());
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Migrates settings from a previous install: copies every property from the old
     * Subscription.properties, fills missing daily/weekly times from the old
     * Notification.properties if that file exists, stores the result to the current location and
     * makes it the live bean. Running components are not restarted here.
     */
    @Override
    public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir) throws RemoteException, DSException,
            MonitorException {
        checkPassword(sPassword);
        String oldConfigFile = sPreviousConfigDir + File.separator + "Subscription.properties";
        String newConfigFile = DSUtil.getConfigLocation("Subscription.properties");
        logger.info("SubscriptionSvc.updateConfig: upgrading the config bean from " + oldConfigFile + " to " + newConfigFile);
        try {
            SubscriptionBean oldBean = new SubscriptionBean();
            oldBean.load(oldConfigFile);
            SubscriptionBean newBean = new SubscriptionBean();
            String[] propnames = oldBean.getPropNames();
            for (int i = 0; i < propnames.length; i++) {
                // The event batch size is not carried over. Example: an old maxEventsToReceive of
                // 50 becomes 10 in the new file.
                if (propnames[i].equalsIgnoreCase("maxEventsToReceive"))
                    newBean.setMaxEventsToReceive(10);
                else
                    newBean.set(propnames[i], oldBean.get(propnames[i]));
            }

            String oldNotifConfig = sPreviousConfigDir + File.separator + "Notification.properties";
            File oldNotifFile = new File(oldNotifConfig);
            // The notification file is optional; without it only the old subscription values are
            // used.
            if (oldNotifFile.exists()) {
                logger.info("SubscriptionSvc.updateConfig: Copying daily/weekly values from " + oldNotifConfig);
                SubscriptionBean oldNotifBean = new SubscriptionBean();
                oldNotifBean.load(oldNotifConfig);
                // Only values still null are filled. Example: if the migrated dailyHour is 3 and
                // the notification file says 5, 3 is kept.
                if ((newBean.getDailyHour() == null) && (oldNotifBean.getDailyHour() != null))
                    newBean.setDailyHour(oldNotifBean.getDailyHour());
                if ((newBean.getDailyMinute() == null) && (oldNotifBean.getDailyMinute() != null))
                    newBean.setDailyMinute(oldNotifBean.getDailyMinute());
                if ((newBean.getWeeklyDay() == null) && (oldNotifBean.getWeeklyDay() != null))
                    newBean.setWeeklyDay(oldNotifBean.getWeeklyDay());
                if ((newBean.getWeeklyHour() == null) && (oldNotifBean.getWeeklyHour() != null))
                    newBean.setWeeklyHour(oldNotifBean.getWeeklyHour());
                if ((newBean.getWeeklyMinute() == null) && (oldNotifBean.getWeeklyMinute() != null))
                    newBean.setWeeklyMinute(oldNotifBean.getWeeklyMinute());
            }
            // Stored before b is replaced, so a store failure leaves the live bean unchanged.
            newBean.store(newConfigFile);
            b = newBean;
            logger.info("SubscriptionSvc.updateConfig: upgraded config");
            return true;
        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc: Caught this exception upgrading the config bean from this file name: " + oldConfigFile + " to this file name: "
                    + newConfigFile + ": " + e.getClass().getName() + " with message: " + e.getMessage());
            e.printStackTrace();
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE,
                    "SubscriptionSvc: Caught this exception upgrading the config bean from this file name: " + oldConfigFile
                            + " to this file name: " + newConfigFile, e);
        }
    }

    /**
     * Removes the config listener, stops all components and reports Not Running. Any failure,
     * including a wrong password, returns false instead of throwing; a failure after the state
     * change leaves the state at Stopping.
     */
    @Override
    public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException {
        try {
            checkPassword(sPassword);
            if (logger.isTraceEnabled())
                logger.trace("SubscriptionSvc: stopService called when state = " + state + ", mode = " + mode);
            state = "Stopping";

            if (logger.isTraceEnabled())
                logger.trace("SubscriptionSvc: Stopping config listener");
            // Removed before stopThings so config events cannot restart components during
            // shutdown; init would also return early because the state is now Stopping.
            dssession.removeEventListener(this);

            stopThings();

            // The count rises in getAdminSession and falls in closeSession; a nonzero value is
            // only logged.
            if (sessionCount > 0)
                logger.info("WARNING: Still showing " + sessionCount + " session(s) open");

            state = "Not Running";
            return true;
        } catch (Exception e) {
            logger.error("SubscriptionSvc: stopService failed with this exception: " + e.getClass().getName() + " with message: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void killService(String sPassword) throws RemoteException, DSException, MonitorException {
        checkPassword(sPassword);
        logger.info("SubscriptionSvc:killService called when state = " + state + ", mode = " + mode);
        // Delegates to stopService; its false result on failure is ignored here.
        stopService(sPassword);
    }

    @Override
    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException {
        return false;
    }

    @Override
    public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException {
        checkPassword(sPassword);
        // Reports the current lifecycle state and mode under the service name.
        return new ServiceStatus("Subscription", this.state, this.mode);
    }

    @Override
    public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException {
        return false;
    }

    /**
     * Changes only the reported mode; the lifecycle state and running components are untouched.
     */
    @Override
    public boolean changeState(String sPassword, ServiceStatus ssNewState) throws RemoteException, DSException, MonitorException {
        checkPassword(sPassword);
        logger.info("SubscriptionSvc.changeState: changing the state from " + mode + " to " + ssNewState.getServiceSystemState());
        mode = ssNewState.getServiceSystemState();
        return true;
    }

    @Override
    public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException {
        throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
    }

    @Override
    public boolean serviceRestarted(String sPassword, String sServiceName) throws RemoteException, DSException, MonitorException {
        return true;
    }

    /**
     * Rejects any value other than the fixed expected password with INVALID_PASSWORD; a null
     * argument throws NullPointerException before the comparison.
     */
    private void checkPassword(String pw) throws DSException {
        if (!pw.equals("123")) {
            logger.error("checkPassword: Invalid password.");
            throw new DSException(DSException.INVALID_PASSWORD, "Invalid password.");
        }
    }

    /**
     * Returns the live bean object held in b, not a new one.
     */
    @Override
    public Object getConfig(Object credential) throws Exception {
        return b;
    }

    /**
     * Applies a new bean: rejects SMTP timeout changes while an SMTP session exists, works out
     * which components need a restart by comparing old and new values, then swaps in and stores
     * the bean. Mail is rebuilt as a new manager and handler; the daily/weekly tasks are cancelled
     * and rescheduled on the same scheduler.
     */
    @Override
    public void setConfig(Object configData, Object credential) throws Exception {
        SubscriptionBean newB = (SubscriptionBean) configData;
        // Compares against the old bean, so it must run before b is replaced.
        if (SMTPSenderUtil.getSession() != null
                && (!b.getSMTPTimeout().equals(newB.getSMTPTimeout()) || !b.getSMTPConnectionTimeout().equals(newB.getSMTPConnectionTimeout()))) {
            throw new Exception("SMTP TimeOut/ConnectionTimeOut cannot be modified when SSL/TLS Support is enabled!");
        }
        if (configData instanceof SubscriptionBean) {

            // A mail restart is needed only when mail is running and the key, mailbox, or either
            // SMTP timeout changed.
            boolean needMailServiceRestart = false;
            if ((mailService != null) && ((!b.getsmtpKey().equals(newB.getsmtpKey()) || !b.getsmtpMailbox().equals(newB.getsmtpMailbox()))
                    || (!b.getSMTPTimeout().equals(newB.getSMTPTimeout()) || !b.getSMTPConnectionTimeout().equals(newB.getSMTPConnectionTimeout())))) {
                needMailServiceRestart = true;
            }

            boolean needDailyWeeklyRestart = false;
            // A schedule restart is needed only when the scheduler exists and any of the five
            // daily or weekly time values changed.
            if ((dailyWeekly != null)
                    && ((!b.getDailyMinute().equals(newB.getDailyMinute())) || (!b.getDailyHour().equals(newB.getDailyHour()))
                            || (!b.getWeeklyMinute().equals(newB.getWeeklyMinute())) || (!b.getWeeklyHour().equals(newB.getWeeklyHour())) || (!b
                            .getWeeklyDay().equals(newB.getWeeklyDay())))) {
                needDailyWeeklyRestart = true;
            }

            // The swap precedes the rebuild because getMailConfig reads the SMTP values from b.
            b = newB;
            logger.setLevel(DSPriority.toDSPriority(b.getLogLevel()));
            String configFileName = DSUtil.getConfigLocation("Subscription.properties");
            // Persisted before the restarts, so the file holds the new values even if a restart
            // fails.
            b.store(configFileName);
            configChange = true;
            if (needMailServiceRestart) {
                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc.setConfig: A mail setting was changed.  Shutting down.  May take some time to finish.");
                // The old manager is stopped and dropped before a new one is created from the new
                // settings.
                mailService.stopManager();
                mailService = null;

                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc.setConfig: Restarting mail with new settings.");
                mailService = EmailServiceManager.getInstance(getMailConfig(), getSubscriptionUtils());
                if (EmailServiceManager.passwordHasBeenSet == false)
                    mailService.setAuthenticator();
                mailService.start();

                // A new handler is built over the new manager.
                emailHandler = new EmailHandler(getSubscriptionUtils(), mailService);

                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc.setConfig: Restarted mail processing.");
            }

            if (needDailyWeeklyRestart) {
                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc.setConfig: A daily or weekly time value was changed.  Shutting down existing tasks.  May take some time to finish.");
                // Same scheduler object: its tasks are cancelled and then scheduled again.
                dailyWeekly.shutdownTasks();
                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc.setConfig: Restarting daily/weekly processing with new times.");
                dailyWeekly.scheduleTasks();
                if (logger.isTraceEnabled())
                    logger.trace("SubscriptionSvc.setConfig: Restarted daily/weekly processing.");
            }
        }

    }

    /**
     * Returns true whenever a bean is loaded; the supplied configData is not examined.
     */
    @Override
    public boolean testConfig(Object configData, Object credential) throws Exception {
        return (b != null);
    }

    @Override
    public boolean canTestConfig(Object credential) throws Exception {
        return false;
    }

    /**
     * Bit mask of event types that have subscriptions; zero means none. init uses it to decide
     * whether to start, and the receiver is created with it.
     */
    private int subscriptionEvents = 0;

    /**
     * Merges or replaces the event mask. Example: mask 0101 with newEvents 0010 gives 0111 when
     * merging and 0010 when replacing. While Running, the first change with no receiver triggers
     * init; otherwise the same arguments go to the receiver. In other states only the mask
     * changes, for the next init to pick up.
     */
    @Override
    public void updateSubscriptionEvents(int newEvents, boolean replace) throws DSException {
        if (replace)
            subscriptionEvents = newEvents;
        else
            subscriptionEvents |= newEvents;
        if (state.equalsIgnoreCase("Running")) {
            if (receiverThread == null) {
                if (logger.isTraceEnabled())
                    logger.trace("Subscription service: added first subscription on running system");
                init();
            } else {
                receiverThread.updateEventsReceived(newEvents, replace);
            }
        }
    }

    /**
     * Builds a snapshot map of flags, receiver counters, mail counters and daily/weekly counters.
     * When the mail manager or scheduler is absent, the same keys are filled with zeros, false or
     * null, so readers always find every key.
     */
    @Override
    public DSSubscriptionStats getSubscriptionStats() throws DSException, RemoteException {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("isActive", new Boolean(active));
        statsMap.put("configChangeSinceStart", new Boolean(configChange));
        statsMap.put("listenerConfigChangeSinceStart", new Boolean(listenerConfigChange));
        // Receiver counters are static fields of the receiver class, so they can be read even when
        // receiverThread is null.
        statsMap.put("batchesReceived", new Integer(SubscriptionEventReceiver.batchesReceived));
        statsMap.put("batchesCommitted", new Integer(SubscriptionEventReceiver.batchesCommitted));
        statsMap.put("emailImmediateSubsInitiated", new Integer(SubscriptionEventReceiver.emailImmedProcessedNum));
        statsMap.put("emailImmediateSubsFinished", new Integer(SubscriptionEventReceiver.emailImmedFinished));
        statsMap.put("scriptSubsInitiated", new Integer(SubscriptionEventReceiver.scriptProcessedNum));
        statsMap.put("scriptSubsFinished", new Integer(SubscriptionEventReceiver.scriptsFinished));
        statsMap.put("contentRuleSubsInitiated", new Integer(SubscriptionEventReceiver.contentruleProcessedNum));
        statsMap.put("contentRuleSubsFinished", new Integer(SubscriptionEventReceiver.contentRulesFinished));
        statsMap.put("contentRuleSubsDisabled", new Integer(SubscriptionEventReceiver.contentRulesDisabled));
        statsMap.put("dailySubsForwarded", new Integer(SubscriptionEventReceiver.dailyProcessedNum));
        statsMap.put("weeklySubsForwarded", new Integer(SubscriptionEventReceiver.weeklyProcessedNum));
        statsMap.put("lastEventLookup", SubscriptionEventReceiver.lastEventLookup);
        statsMap.put("processingEvents", new Boolean(SubscriptionEventReceiver.processingEvents));
        statsMap.put("queueActive", new Boolean(SubscriptionEventReceiver.queueActive));
        // False when no receiver exists.
        statsMap.put("runLoopRunning", new Boolean((receiverThread == null) ? false : receiverThread.running));
        statsMap.put("lastException", lastException);
        statsMap.put("lastExceptionTime", lastExceptionTime);
        statsMap.put("totalGapTime", new Long(SubscriptionEventReceiver.totalGapTime));
        statsMap.put("totalProcessingTime", new Long(SubscriptionEventReceiver.totalProcessingTime));
        statsMap.put("totalCRTime", new Long(SubscriptionEventReceiver.totalCRTime));
        statsMap.put("totalScriptTime", new Long(SubscriptionEventReceiver.totalScriptTime));

        // Each primitive timing array is boxed into a Long array so the map holds only objects.
        long[] maxGaps = SubscriptionEventReceiver.maxGapTimes;
        Long[] bigMaxGaps = new Long[maxGaps.length];
        for (int i = 0; i < bigMaxGaps.length; i++)
            bigMaxGaps[i] = new Long(maxGaps[i]);
        statsMap.put("maxGapTimes", bigMaxGaps);

        long[] minGaps = SubscriptionEventReceiver.minGapTimes;
        Long[] bigMinGaps = new Long[minGaps.length];
        for (int i = 0; i < bigMinGaps.length; i++)
            bigMinGaps[i] = new Long(minGaps[i]);
        statsMap.put("minGapTimes", bigMinGaps);

        long[] maxProcTimes = SubscriptionEventReceiver.maxProcessingTimes;
        Long[] bigMaxProcTimes = new Long[maxProcTimes.length];
        for (int i = 0; i < bigMaxProcTimes.length; i++)
            bigMaxProcTimes[i] = new Long(maxProcTimes[i]);
        statsMap.put("maxProcessingTimes", bigMaxProcTimes);

        long[] minProcTimes = SubscriptionEventReceiver.minProcessingTimes;
        Long[] bigMinProcTimes = new Long[minProcTimes.length];
        for (int i = 0; i < bigMinProcTimes.length; i++)
            bigMinProcTimes[i] = new Long(minProcTimes[i]);
        statsMap.put("minProcessingTimes", bigMinProcTimes);

        statsMap.put("totalCRTime", SubscriptionEventReceiver.totalCRTime);
        statsMap.put("totalScriptTime", SubscriptionEventReceiver.totalScriptTime);

        // No mail manager: all four mail counters report zero.
        if (mailService == null) {
            statsMap.put("emailJobsQueued", new Integer(0));
            statsMap.put("emailsBegunProcessing", new Integer(0));
            statsMap.put("emailsSent", new Integer(0));
            statsMap.put("sendFailures", new Integer(0));
        } else {
            statsMap.put("emailJobsQueued", new Integer(mailService.getJobCount()));
            statsMap.put("emailsBegunProcessing", new Integer(mailService.getEmailsBegunProcessing()));
            statsMap.put("emailsSent", new Integer(mailService.getEmailsSent()));
            statsMap.put("sendFailures", new Integer(mailService.getSendFailures()));
        }

        // daily/weekly stats follow

        if (dailyWeekly != null) {
            // The daily and weekly groups use the same getters, selected by the "daily" or
            // "weekly" argument.
            statsMap.put("dailyRunning", new Boolean(dailyWeekly.isRunningDaily()));
            statsMap.put("dailyLastRan", dailyWeekly.lastRan("daily"));
            statsMap.put("dailyBatchesReceived", new Integer(dailyWeekly.getBatchesReceived("daily")));
            statsMap.put("dailyBatchesCommitted", new Integer(dailyWeekly.getBatchesCommitted("daily")));
            statsMap.put("dailyContentRulesInitiated", new Integer(dailyWeekly.getContentRulesInitiated("daily")));
            statsMap.put("dailyContentRulesFinished", new Integer(dailyWeekly.getContentRulesFinished("daily")));
            statsMap.put("dailyEmailSubsInitiated", new Integer(dailyWeekly.getEmailBatchesInitiated("daily")));
            statsMap.put("dailyEmailSubsFinished", new Integer(dailyWeekly.getEmailBatchesFinished("daily")));
            statsMap.put("dailyTotalProcessingTime", new Long(dailyWeekly.getTotalProcessingTime("daily")));
            long[] maxDaily = dailyWeekly.getMaxProcessingTimes("daily");
            Long[] bigMaxDaily = new Long[maxDaily.length];
            for (int i = 0; i < bigMaxDaily.length; i++)
                bigMaxDaily[i] = new Long(maxDaily[i]);
            statsMap.put("dailyMaxProcessingTimes", bigMaxDaily);
            long[] minDaily = dailyWeekly.getMinProcessingTimes("daily");
            Long[] bigMinDaily = new Long[minDaily.length];
            for (int i = 0; i < bigMinDaily.length; i++)
                bigMinDaily[i] = new Long(minDaily[i]);
            statsMap.put("dailyMinProcessingTimes", bigMinDaily);
            statsMap.put("weeklyRunning", new Boolean(dailyWeekly.isRunningWeekly()));
            statsMap.put("weeklyLastRan", dailyWeekly.lastRan("weekly"));
            statsMap.put("weeklyBatchesReceived", new Integer(dailyWeekly.getBatchesReceived("weekly")));
            statsMap.put("weeklyBatchesCommitted", new Integer(dailyWeekly.getBatchesCommitted("weekly")));
            statsMap.put("weeklyContentRulesInitiated", new Integer(dailyWeekly.getContentRulesInitiated("weekly")));
            statsMap.put("weeklyContentRulesFinished", new Integer(dailyWeekly.getContentRulesFinished("weekly")));
            statsMap.put("weeklyEmailSubsInitiated", new Integer(dailyWeekly.getEmailBatchesInitiated("weekly")));
            statsMap.put("weeklyEmailSubsFinished", new Integer(dailyWeekly.getEmailBatchesFinished("weekly")));
            statsMap.put("weeklyTotalProcessingTime", new Long(dailyWeekly.getTotalProcessingTime("weekly")));

            long[] maxWeekly = dailyWeekly.getMaxProcessingTimes("weekly");
            Long[] bigMaxWeekly = new Long[maxWeekly.length];
            for (int i = 0; i < bigMaxWeekly.length; i++)
                bigMaxWeekly[i] = new Long(maxWeekly[i]);
            statsMap.put("weeklyMaxProcessingTimes", bigMaxWeekly);
            long[] minWeekly = dailyWeekly.getMinProcessingTimes("weekly");
            Long[] bigMinWeekly = new Long[minWeekly.length];
            for (int i = 0; i < bigMinWeekly.length; i++)
                bigMinWeekly[i] = new Long(minWeekly[i]);
            statsMap.put("weeklyMinProcessingTimes", bigMinWeekly);
        } else {
            statsMap.put("dailyRunning", new Boolean(false));
            statsMap.put("dailyLastRan", null);
            statsMap.put("dailyBatchesReceived", new Integer(0));
            statsMap.put("dailyBatchesCommitted", new Integer(0));
            statsMap.put("dailyContentRulesInitiated", new Integer(0));
            statsMap.put("dailyContentRulesFinished", new Integer(0));
            statsMap.put("dailyEmailSubsInitiated", new Integer(0));
            statsMap.put("dailyEmailSubsFinished", new Integer(0));
            statsMap.put("dailyTotalProcessingTime", new Long(0));
            // With no scheduler, each daily and weekly min/max key gets a four-element array of
            // zeros.
            long[] maxDaily = { 0, 0, 0, 0 };
            Long[] bigMaxDaily = new Long[maxDaily.length];
            for (int i = 0; i < bigMaxDaily.length; i++)
                bigMaxDaily[i] = new Long(maxDaily[i]);
            statsMap.put("dailyMaxProcessingTimes", bigMaxDaily);
            long[] minDaily = { 0, 0, 0, 0 };
            Long[] bigMinDaily = new Long[minDaily.length];
            for (int i = 0; i < bigMinDaily.length; i++)
                bigMinDaily[i] = new Long(minDaily[i]);
            statsMap.put("dailyMinProcessingTimes", bigMinDaily);

            statsMap.put("weeklyRunning", new Boolean(false));
            statsMap.put("weeklyLastRan", null);
            statsMap.put("weeklyBatchesReceived", new Integer(0));
            statsMap.put("weeklyBatchesCommitted", new Integer(0));
            statsMap.put("weeklyContentRulesInitiated", new Integer(0));
            statsMap.put("weeklyContentRulesFinished", new Integer(0));
            statsMap.put("weeklyEmailSubsInitiated", new Integer(0));
            statsMap.put("weeklyEmailSubsFinished", new Integer(0));
            statsMap.put("weeklyTotalProcessingTime", new Long(0));
            long[] maxWeekly = { 0, 0, 0, 0 };
            Long[] bigMaxWeekly = new Long[maxWeekly.length];
            for (int i = 0; i < bigMaxWeekly.length; i++)
                bigMaxWeekly[i] = new Long(maxWeekly[i]);
            statsMap.put("weeklyMaxProcessingTimes", bigMaxWeekly);
            long[] minWeekly = { 0, 0, 0, 0 };
            Long[] bigMinWeekly = new Long[minWeekly.length];
            for (int i = 0; i < bigMinWeekly.length; i++)
                bigMinWeekly[i] = new Long(minWeekly[i]);
            statsMap.put("weeklyMinProcessingTimes", bigMinWeekly);
        }

        return (new DSSubscriptionStats(statsMap));
    }

    @Override
    public boolean isServiceActive() throws RemoteException {
        return (active);
    }

    /**
     * Refuses while active; otherwise destroys subscriptionQ through the admin session, so
     * startService must have run first to open that session.
     */
    @Override
    public void destroyQueue() throws DSException, RemoteException {
        logger.info("SubscriptionSvc: destroyQueue was called");
        if (active) {
            logger.error("SubscriptionSvc.destroyQueue: cannot destroy queue because service is active");
            throw new DSException(DSException.INVALID_REQUEST, "Cannot destroy queue because service is active");
        }
        dssession.destroyNamedEventQueue("subscriptionQ");
        if (logger.isTraceEnabled())
            logger.trace("Successfully destroyed subscription queue");
    }

    /**
     * Handles only config-changed events. For the Common config it rereads the enable flag and
     * reruns init if it flipped, then rebuilds mail if the SMTP host or port differs from the
     * manager's. For the license config it reruns init when the license and the active flag
     * disagree. Every path, including failures, reports true.
     */
    @Override
    public boolean doProcess(DSEventObj event) {

        try {
            switch (event.getType()) {
            case DSEventObj.CONFIG_CHANGED:
                String configName = ((DSConfigEvent) event).getDescription();
                if (configName.equalsIgnoreCase("Common")) {
                    // Read without the cache so the value just changed is seen.
                    boolean newEnable = ((Boolean) ((DSSessionImpl) dssession).getServerPropertyNoCache("enableSubscriptions")).booleanValue();
                    if (subscriptionsEnabled != newEnable) {
                        listenerConfigChange = true;
                        logger.info("Subscription service changed to " + (newEnable ? "enabled" : "disabled"));
                        try {
                            init();
                        } catch (DSException e2) {
                            setLastException(e2);
                            logger.error("SubscriptionSvc: Could not enable/disable subscription service because of this exception: "
                                    + e2.getClass().getName() + " with this message: " + e2.getMessage());
                            e2.printStackTrace();
                            // The error is recorded and the event still reported handled; the SMTP
                            // check below is skipped.
                            return true;
                        }
                    }

                    // now do SMTP stuff

                    if (mailService != null
                            && (!(mailService.getEmailServer().equals(dssession.getServerProperty("SMTP_HOST"))) || !(mailService.getPort()
                                    .equals(dssession.getServerProperty("SMTP_PORT"))))) {
                        // Reached when mail is running and the server's host or port differs from
                        // the manager's. The handler is closed before the manager stops, and both
                        // are rebuilt from getMailConfig, which rereads SMTP_HOST and SMTP_PORT.
                        listenerConfigChange = true;

                        if (logger.isTraceEnabled())
                            logger.trace("SubscriptionSvc: A mail setting was changed.  Shutting down.  May take some time to finish.");
                        emailHandler.close();
                        emailHandler = null;
                        mailService.stopManager();
                        mailService = null;

                        if (logger.isTraceEnabled())
                            logger.trace("SubscriptionSvc: Restarting mail with new settings.");
                        mailService = EmailServiceManager.getInstance(getMailConfig(), getSubscriptionUtils());
                        if (EmailServiceManager.passwordHasBeenSet == false)
                            mailService.setAuthenticator();
                        mailService.start();

                        emailHandler = new EmailHandler(getSubscriptionUtils(), mailService);

                        if (logger.isTraceEnabled())
                            logger.trace("SubscriptionSvc: Restarted mail processing.");
                    }
                } else if (configName.equalsIgnoreCase("license")) {
                    // Read without the cache, as with the enable flag above.
                    boolean licensed = isLicensedNoCache(22L);
                    // init runs only on a mismatch. Example: active with the license now off makes
                    // init stop everything; inactive with the license now on makes init start,
                    // provided subscriptions are enabled and there are events.
                    if ((active && !licensed) || (!active && licensed)) {
                        logger.info("Subscription license changed to " + (isLicensed(22L) ? "on" : "off"));
                        try {
                            init();
                        } catch (DSException e2) {
                            setLastException(e2);
                            logger.error("SubscriptionSvc: Could not enable/disable subscription service because of this exception: "
                                    + e2.getClass().getName() + " with this message: " + e2.getMessage());
                            e2.printStackTrace();
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            setLastException(e);
            logger.error("SubscriptionSvc: config listener got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Components receive this service itself as their utility object.
     */
    private SubscriptionUtils getSubscriptionUtils() {
        return (this);
    }

    public static DSLogger getLogger() {
        return logger;
    }

    private int sessionCount = 0;

    /**
     * Needs dsserver and adminCredential set by startService. Each call opens a new session and
     * increments sessionCount; releasing it through closeSession keeps the count balanced.
     */
    @Override
    public DSSession getAdminSession() throws DSException {
        DSSession session = (dsserver.createSession(adminCredential, "Subscription"));
        sessionCount++;
        return (session);
    }

    /**
     * Closes the session and decrements the count that stopService reports.
     */
    @Override
    public void closeSession(DSSession session) throws DSException {
        session.close();
        sessionCount--;
    }

    /**
     * Any DSException is recorded and treated as not licensed.
     */
    @Override
    public boolean isLicensed(long key) {
        try {
            return (dsserver.isLicensed(key));
        } catch (DSException e) {
            setLastException(e);
            return (false);
        }
    }

    /**
     * Bypasses the license cache; requires dsserver to be a DSServerImpl, as set in startService.
     */
    public boolean isLicensedNoCache(long key) {
        try {
            return (((DSServerImpl) dsserver).isLicensedNoCache(key));
        } catch (DSException e) {
            setLastException(e);
            return (false);
        }
    }

    @Override
    public DSDisasterService getDisasterService() {
        return (disasterService);
    }

    /**
     * Tries the requested language, then the admin session's locale language, then the server's
     * defaultLocale property, then the guaranteed language, and throws INIT_FAILED if none is
     * loaded. Example: "de" requested with "en,fr" installed and a French session locale returns
     * the French file.
     */
    @Override
    public EmailMessageFile getMessageFile(String languageCode) throws DSException {
        // Message files are loaded on the first request.
        if (messageFiles == null)
            initMessageFiles();
        if ((messageFiles == null) || (messageFiles.isEmpty()))
            throw new DSException(DSException.INTERNAL_ERROR, "No message files available");

        EmailMessageFile mf = messageFiles.get(languageCode.toLowerCase());
        if (mf == null) {
            String lang = dssession.getLocale().getLanguage();
            logger.warn("Warning: Could not get a message file for " + languageCode + ", going on with session locale " + lang);
            mf = messageFiles.get(lang.toLowerCase());
        }
        if (mf == null) {
            String lang = (String) (dssession.getServerProperty("defaultLocale"));
            logger.warn("Warning: Could not get a message file for " + languageCode + ", going on with system default " + lang);
            mf = messageFiles.get(lang.toLowerCase());
        }
        if (mf == null) {
            logger.warn("Warning: Could not get a message file for " + languageCode + ", last chance, going on with " + guaranteedLanguage);
            mf = messageFiles.get(guaranteedLanguage);
        }
        if (mf == null) {
            logger.info("ERROR: Could not get a language file, I'm giving up now.");
            throw new DSException(DSException.INIT_FAILED, "Could not get a language file, I'm giving up now.");
        }
        if (logger.isDebugEnabled())
            logger.debug("Got message file for " + mf.getLocale().toString());
        return (mf);
    }

    /**
     * Throws unless the service is active, then connects to the web servlet's ops endpoint once
     * and caches the result. Errors from that lookup are discarded, so null can be returned;
     * getRefURL, getPropURL and getImageName each catch the resulting NullPointerException.
     */
    @Override
    public DSURLInfo getURLInfo() throws DSException {

        boolean isActive = false;
        try {
            isActive = this.isServiceActive();
        } catch (RemoteException r) {
        }
        if (!isActive) {
            System.out.println("service is not active");
            throw new DSException(DSException.INTERNAL_ERROR, "Can't call this when subscription service is not running.");
        }

        try {
            // Cached after the first successful connect and reused on later calls.
            if (urlInfo == null) {
                urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
            }
            if (urlInfo == null) {
                logger.error("** getURLInfo failed to get one");
                throw new DSException(DSException.INTERNAL_ERROR, "Can't get urlInfo");
            }
        } catch (Exception e) {
        }
        return (urlInfo);
    }

    @Override
    public SubscriptionBean getConfig() {
        return (b);
    }

    /**
     * Synchronized so the error and its time are always set as a pair.
     */
    @Override
    public synchronized void setLastException(Throwable t) {
        lastException = t;
        lastExceptionTime = new Date();
    }

    @Override
    public EmailServiceManager getMailService() {
        return (mailService);
    }

    @Override
    public EmailHandler getEmailHandler() {
        return (emailHandler);
    }

    /**
     * Combines the server's SMTP host and port with the key, mailbox, timeouts and log level from
     * b. If the server read fails, host "missing_host" and port "25" are used.
     */
    public MailServiceBean getMailConfig() {
        String mailHost = "missing_host";
        String mailPort = "25";
        try {
            mailHost = (String) dssession.getServerProperty("SMTP_HOST");
            mailPort = (String) dssession.getServerProperty("SMTP_PORT");
        } catch (DSException e) {
            setLastException(e);
            logger.error("SubscriptionSvc.getMailConfig: couldn't get mail host and port");
        }
        return new MailServiceBean(b.getsmtpKey(), b.getsmtpMailbox(), mailHost, mailPort, b.getSMTPTimeout(), b.getSMTPConnectionTimeout(), b
                .getLogLevel());
    }

    /**
     * Only marks the state; running components are not stopped here.
     */
    @Override
    public void needToShutdown() {
        state = "Not Running";
    }

    /**
     * Collects distinct handles from all events; a HashSet removes duplicates, so the result order
     * is not the event order. Link events add both destinations and sources, spaces events add
     * nothing. Example: two document events on one document give a single handle.
     */
    @Override
    public List<DSHandle> getEventHandles(DSEventObj[] events) {
        HashSet<DSHandle> handles = new HashSet<DSHandle>();
        for (int i = 0; i < events.length; i++) {
            DSEventObj nextEvent = events[i];

            if (nextEvent instanceof DSObjectEvent) {

                DSHandle[] objHandles = ((DSObjectEvent) nextEvent).getObjectHandles();
                for (int j = 0; j < objHandles.length; j++)
                    handles.add(objHandles[j]);

            } else if (nextEvent instanceof DSDocumentEvent) {

                handles.add(((DSDocumentEvent) nextEvent).getDocumentHandle());

            } else if (nextEvent instanceof DSLinkEvent) {

                DSHandle[] dests = ((DSLinkEvent) nextEvent).getDestinationHandles();
                DSHandle[] sources = ((DSLinkEvent) nextEvent).getSourceHandles();
                for (int j = 0; j < dests.length; j++)
                    handles.add(dests[j]);
                for (int j = 0; j < sources.length; j++)
                    handles.add(sources[j]);

            } else if (nextEvent instanceof DSDeleteEvent) {

                DSHandle[] objHandles = ((DSDeleteEvent) nextEvent).getObjectHandles();
                for (int j = 0; j < objHandles.length; j++)
                    handles.add(objHandles[j]);

            } else if (nextEvent instanceof DSCustomEvent) {

                DSHandle[] objHandles = ((DSCustomEvent) nextEvent).getHandles();
                // Custom events may carry no handles; null is skipped.
                if (objHandles != null) {
                    for (int j = 0; j < objHandles.length; j++)
                        handles.add(objHandles[j]);
                }

            } else if (nextEvent instanceof DSChangeUserEvent) {
                handles.add(((DSChangeUserEvent)nextEvent).getFromUser());
                handles.add(((DSChangeUserEvent)nextEvent).getToUser());

            } else if (nextEvent instanceof DSSpacesChangedEvent) {
              // no-op

            } else if (nextEvent instanceof DSClassChangeEvent) {
                handles.add(((DSClassChangeEvent) nextEvent).getOldHandle());

            }
        }

        return (new ArrayList<DSHandle>(handles));
    }
    
    /**
     * Same collection as getEventHandles, except that link events contribute only their
     * destination handles.
     */
    @Override
    public List<DSHandle> getEventHandlesForContentRule(DSEventObj[] events) {
        HashSet<DSHandle> handles = new HashSet<DSHandle>();
        for (int i = 0; i < events.length; i++) {
            DSEventObj nextEvent = events[i];

            if (nextEvent instanceof DSObjectEvent) {

                DSHandle[] objHandles = ((DSObjectEvent) nextEvent).getObjectHandles();
                for (int j = 0; j < objHandles.length; j++)
                    handles.add(objHandles[j]);

            } else if (nextEvent instanceof DSDocumentEvent) {

                handles.add(((DSDocumentEvent) nextEvent).getDocumentHandle());

            } else if (nextEvent instanceof DSLinkEvent) {

                DSHandle[] dests = ((DSLinkEvent) nextEvent).getDestinationHandles();
                for (int j = 0; j < dests.length; j++)
                    handles.add(dests[j]);

            } else if (nextEvent instanceof DSDeleteEvent) {

                DSHandle[] objHandles = ((DSDeleteEvent) nextEvent).getObjectHandles();
                for (int j = 0; j < objHandles.length; j++)
                    handles.add(objHandles[j]);

            } else if (nextEvent instanceof DSCustomEvent) {

                DSHandle[] objHandles = ((DSCustomEvent) nextEvent).getHandles();
                if (objHandles != null) {
                    for (int j = 0; j < objHandles.length; j++)
                        handles.add(objHandles[j]);
                }

            } else if (nextEvent instanceof DSChangeUserEvent) {
                handles.add(((DSChangeUserEvent)nextEvent).getFromUser());
                handles.add(((DSChangeUserEvent)nextEvent).getToUser());

            } else if (nextEvent instanceof DSSpacesChangedEvent) {
              // no-op

            } else if (nextEvent instanceof DSClassChangeEvent) {
                handles.add(((DSClassChangeEvent) nextEvent).getOldHandle());

            }
        }

        return (new ArrayList<DSHandle>(handles));
    }

    /**
     * Returns the first handle found while scanning events in order; the batch filters apply only
     * when there is more than one event. Link events with change types 3, 4, 5, 0 or 2 use their
     * first destination, other types their first source; delete events use their first object
     * handle. Example: a two-event batch whose first event is type 16 with a PROP_CHANGED command
     * skips it and returns the second event's handle.
     */
    @Override
    public DSHandle getEventTriggerHandle(DSEventObj[] events) {

        DSHandle handle = null;

        for (int i = 0; i < events.length; i++) {
            DSEventObj nextEvent = events[i];
            int type = events[i].getType();
            DSEventTriggerCommand tCmd = events[i].getTriggerCommand();
            // A null command becomes COMMAND_UNKNOWN so the equals calls below do not fail; in a
            // batch, an unknown command causes object events of types 16 and 32 and all link
            // events to be skipped.
            if (tCmd == null)
                tCmd = DSEventTriggerCommand.COMMAND_UNKNOWN;

            if (nextEvent instanceof DSObjectEvent) {
                // in a batch, skip ACL or property events not caused directly by an ACL or property change
                if ((events.length > 1)
                        && (((type == 16) && !(tCmd.equals(DSEventTriggerCommand.ACL_CHANGED)))
                                || ((type == 32) && !(tCmd.equals(DSEventTriggerCommand.PROP_CHANGED)))))
                    continue;

                handle = ((DSObjectEvent) events[i]).getObjectHandle();

            } else if (nextEvent instanceof DSDocumentEvent) {
                handle = ((DSDocumentEvent) events[i]).getDocumentHandle();

            } else if (nextEvent instanceof DSLinkEvent) {
                // in a batch, skip link events other than add/remove/replace, lock/unlock or owner change
                if ((events.length > 1)
                        && !(tCmd.equals(DSEventTriggerCommand.ADD_LINK) || tCmd.equals(DSEventTriggerCommand.LOCKED)
                                || tCmd.equals(DSEventTriggerCommand.UNLOCKED) || tCmd.equals(DSEventTriggerCommand.OWNER_CHANGED)
                                || tCmd.equals(DSEventTriggerCommand.REMOVE_LINK) || tCmd.equals(DSEventTriggerCommand.REPLACE_LINK)))
                    continue;

                int changeType = ((DSLinkEvent) events[i]).getChangeType();
                if ((changeType == 3) || (changeType == 4) || (changeType == 5) || (changeType == 0) || (changeType == 2)) {
                    DSHandle[] dests = ((DSLinkEvent) events[i]).getDestinationHandles();
                    if (dests != null)
                        handle = dests[0];
                } else {
                    DSHandle[] sources = ((DSLinkEvent) events[i]).getSourceHandles();
                    if (sources != null)
                        handle = sources[0];
                }

            } else if (nextEvent instanceof DSDeleteEvent) {

                handle = ((DSDeleteEvent) events[i]).getObjectHandles()[0];

            } else if (nextEvent instanceof DSCustomEvent) {

                DSHandle[] handles = ((DSCustomEvent) events[i]).getHandles();
                if ((handles != null) && (handles != null) && (handles.length > 0))
                    handle = handles[0];

            }

            // Stops at the first event that yielded a handle; if none did, null is returned.
            if (handle != null)
                return (handle);
        }
        return (handle);
    }

    /**
     * Reads the siteName server property; on error records it and returns a fixed fallback name.
     */
    @Override
    public String getHttpHost() {

        try {
            return ((String) dssession.getServerProperty("siteName"));
        } catch (DSException e) {
            setLastException(e);
            return ("DocuShare");
        }

    }

    @Override
    public String getRefURL(DSHandle handle) throws DSException {
        return getRefURL(handle, false);
    }

    @Override
    public String getRefURL(DSHandle handle, boolean url) throws DSException {
        try {

            String ref = this.getURLInfo().getURLInfo(handle)[1];
            // Relies on the urlInfo field filled by the getURLInfo call on the previous line.
            ref = removeStandardPort(ref, this.urlInfo.getProtocol(), this.urlInfo.getPort());

            if (url) {
                int ix = ref.lastIndexOf(urlInfo.getProtocol());
                if (ix > -1) {
                    return encodingURL(ref.substring(ix));
                }
                return encodingURL(ref);
            } else {
                return encodingURL(ref);
            }
        } catch (NullPointerException ne) {
            setLastException(ne);
            logger.error("getRefURL: couldn't make refURL for " + ((handle == null) ? "(null)" : handle) + " because of this exception: " + ne.toString());
            ne.printStackTrace();
            return "(no refURL for " + ((handle == null) ? "(null)" : handle) + ")";
        } catch (RemoteException e) {
            setLastException(e);
            logger.error("getRefURL: couldn't make refURL for " + ((handle == null) ? "(null)" : handle) + " because of this exception: " + e.toString());
            return "(no refURL for " + ((handle == null) ? "(null)" : handle) + ")";
        } catch (Exception e2) {
            setLastException(e2);
            logger.error("getRefURL: couldn't make refURL for " + ((handle == null) ? "(null)" : handle) + " because of this exception: " + e2.toString());
            e2.printStackTrace();
            return "(no refURL for " + ((handle == null) ? "(null)" : handle) + ")";

        }
    }

    private String removeStandardPort(String s, String protocol, int portNum) {
        String pn = null;

        if (portNum == 80 && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))) {
            pn = ":80";
        } else if (portNum == 443 && protocol.equalsIgnoreCase("https")) {
            pn = ":443";
        } else if (portNum == 8080 && protocol.equalsIgnoreCase("https")) {
            pn = ":8080";
        } else {
            return s;
        }
        int idx = s.indexOf(pn);
        if (idx < 0)
            return s;
        return s.substring(0, idx) + s.substring(idx + pn.length(), s.length());

    }

    /**
     * Joins the prefix and servlet path, strips a standard port, and rethrows a RemoteException as
     * NETWORK_COMMUNICATION_PROBLEM.
     */
    @Override
    public String getHttpURL() throws DSException {
        try {
            DSURLInfo urlInfo = this.getURLInfo();
            String origUrl = urlInfo.getPrefix() + urlInfo.getServletPath();
            String protocol = urlInfo.getProtocol();
            int port = urlInfo.getPort();
            return removeStandardPort(origUrl, protocol, port);
        } catch (RemoteException e) {
            setLastException(e);
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getHttpURL got this exception : " + e.getClass().getName() + " with message: " + e.getMessage());
        }
    }

    @Override
    public String getPropURL(DSHandle handle) throws DSException {
        try {
            String pUrl = (this.getURLInfo().getURLInfo(DSUser.guest_handle))[1];
            pUrl = removeStandardPort(pUrl, this.getURLInfo().getProtocol(), this.getURLInfo().getPort());
            return pUrl.substring(0, pUrl.lastIndexOf(DSUser.guest_handle.toString())) + handle.toString();
        } catch (NullPointerException ne) {
            setLastException(ne);
            return getHttpURL() + handle;
        } catch (RemoteException e) {
            setLastException(e);
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getPropURL() got this exception: " + e.getClass().getName() + " with message: " + e.getMessage());
        }
    }

    /**
     * Element 0 of the URL info is the image path; if the URL info is null, it falls back to
     * "image/unknown.gif" under the HTTP URL.
     */
    @Override
    public String getImageName(DSHandle handle) throws DSException {
        try {
            String imgStr = this.getURLInfo().getURLInfo(handle)[0];
            return removeStandardPort(imgStr, this.getURLInfo().getProtocol(), this.getURLInfo().getPort());
        } catch (NullPointerException ne) {
            setLastException(ne);
            return getHttpURL() + "image/unknown.gif";
        } catch (RemoteException e) {
            setLastException(e);
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "getImageName() got this exception: " + e.getClass().getName() + " with message: "
                    + e.getMessage());
        }
    }

    /**
     * Parsed once from the bean; a later setConfig does not refresh it.
     */
    private String[] templatePropNames = null;

    /**
     * Splits the bean's template property list on commas and trims each entry. Example: "title,
     * author" gives ["title", "author"]; a null or empty list gives an empty array.
     */
    @Override
    public String[] getTemplatePropNames() {
        if (templatePropNames == null) {
            String props = b.getTplObjProps();
            if ((props == null) || (props.length() == 0)) {
                templatePropNames = new String[0];
            } else {
                String[] unpolishedValues = props.split(",");
                List<String> polished = new ArrayList<String>();
                for (int i = 0; i < unpolishedValues.length; i++) {
                    polished.add(unpolishedValues[i].trim());
                }
                templatePropNames = polished.toArray(new String[polished.size()]);
            }
        }
        return (templatePropNames);
    }

    /**
     * Keeps, in their original order, each entry of ALL_EVENTS_ARRAY that shares a bit with the
     * mask, then copies them into an exactly sized array. Example: entries [1, 2, 4, 8] and mask 5
     * give [1, 4].
     */
    @Override
    public int[] eventArrayFromMask(long mask) {
        int[] draftBits = new int[DSEventObj.ALL_EVENTS_ARRAY.length];
        int next = 0;
        for (int i = 0; i < DSEventObj.ALL_EVENTS_ARRAY.length; i++) {
            if ((DSEventObj.ALL_EVENTS_ARRAY[i] & mask) > 0)
                draftBits[next++] = DSEventObj.ALL_EVENTS_ARRAY[i];
        }
        int[] realBits = new int[next];
        System.arraycopy(draftBits, 0, realBits, 0, next);
        return realBits;
    }

    private String encodingURL(String input) {
        if (logger.isDebugEnabled()) {
            logger.debug("encodingURL() input: " + input);
        }

        int index = input.lastIndexOf("/");
        String firstPart = input.substring(0, index + 1);
        String secondPart = input.substring(index + 1);
        String encodedSecondPart = secondPart;

        try {
            if (secondPart.matches("^(.*)-([0-9]+)\\?init=true$")) {
                // save token.
                encodedSecondPart = secondPart;
            } else {
                // encode url.
                encodedSecondPart = URLEncoder.encode(secondPart, "UTF8").replaceAll("\\+", "%20");
            }
        } catch (Exception e) {
            // save original url.
            encodedSecondPart = secondPart;
            // On an encoding failure the raw segment is kept and only an error is logged.
            logger.error("URLEncoder.encode(" + secondPart + ",UTF8) met exception:" + e.getMessage());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("encodingURL() firstPart: " + firstPart + " secondPart=" + secondPart + " encodedSecondPart=" + encodedSecondPart);
        }
        return firstPart + encodedSecondPart;
    }
}
