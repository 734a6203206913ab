/*
 * Runs the notification service as an RMI remote object that the monitor starts, pauses, stops and
 * reconfigures. The constructor loads the notification and common property files into
 * NotifConstants, then binds this object under two service-locator addresses. The lifecycle calls
 * change the state and mode strings and the bMode flag, and they start or stop a
 * NotificationManager thread plus daily and weekly timer threads. Listener registrations live in
 * static maps shared by every instance, and only the admin handle may change them. Events go out
 * through emitEvent: resource events go to the manager, and all others go to a JMS queue emitter
 * that startupServer creates.
 */
package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSTimeEvent;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.license.DSLicense;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.notification.DSResourceEvent;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationFactory;
import com.cymelia.docushare.notification.NotificationLoggingConstants;
import com.cymelia.docushare.notification.NotificationServer;
import com.cymelia.docushare.notification.SubscriptionListener;
import com.cymelia.docushare.notification.impl.comm.JMSQEmitter;
import com.cymelia.docushare.notification.impl.comm.JMSSubscriber;
import com.cymelia.docushare.notification.impl.comm.JMSUtil;
import com.cymelia.docushare.object.DSUser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Because it extends UnicastRemoteObject, construction exports the object for RMI, and one
 * instance answers NotificationServer, IConfigurable and DSService calls alike.
 */
public class NotificationServerImpl
    extends UnicastRemoteObject
    implements NotificationServer, IConfigurable, DSService {

    /**
     * Static and null until startupServer assigns a fresh synchronized map, so listener
     * registration and lookup must come after startupServer. Keys are String.valueOf(listener ID),
     * not the Integer keys used by the other maps.
     */
    private static Map    listeners=null;
    /**
     * The server's own listener identity, handed to the JMS emitter; its ID is the server ID
     * passed to startupServer.
     */
    private static NotifServiceListener   serverEL=null;
    /**
     * Static, so startService's null check runs startupServer at most once per JVM unless
     * something else clears it.
     */
    private static JMSQEmitter  emitter=null;
    private static int serverID=0;
    /**
     * Stamped as the source on timer and configuration events; only setServerID assigns it, so
     * those events carry null until that call.
     */
    private static DSServerID   svrID;

    /**
     * Manager and timer threads are static and are replaced on each start; the timer objects
     * themselves are reused and only rescheduled.
     */
    private static Thread nmgrT=null;
    private static Thread dayT=null;
    private static Thread weekT=null;
    private static NotificationTimerImpl dayTimer;
    private static NotificationTimerImpl weekTimer;

    /**
     * Maps an Integer listener ID to the JMS destination found by JNDI for that service's queue;
     * an ID found here makes addEventListener treat the listener as a queue consumer.
     */
    static Map  svcQueues=new HashMap();
    /**
     * Maps an Integer listener ID to its JNDI topic; an ID found here makes addEventListener treat
     * the listener as a topic subscriber, and removeEventListener then keeps it registered.
     */
    static Map  svcTopics=new HashMap();
    /**
     * Maps each listener's "appId" attribute (an Integer equal to its ID for the built-in
     * listeners) to the listener; package-visible for callers in this package.
     */
    static Map  proxyMap=new HashMap();

    /**
     * Its hashCode becomes the server ID when startService calls startupServer.
     */
    private String host=null;

    private static DSLogger _dscLog=DSLogger.getInstance(NotificationServerImpl.class);
    /**
     * Replaced wholesale by setConfig and handed out as-is by getConfig.
     */
    NotificationPropertyBean config=new NotificationPropertyBean();
    NotificationManager  nmgr=null;
    JMSSubscriber subr=null;

    private String stackTrace="";
    private DSPriority  _curLevel=DSPriority.INFO;
    /**
     * Reported by statusService; it moves through Booting, Initialized, Running and Stopping, and
     * killService sets it back to Unknown.
     */
    private String  state="Unknown";
    /**
     * The service system state from the latest ServiceStatus; "Admin" makes changeState stop the
     * manager and lets emitEvent pass events even while bMode is false.
     */
    private String  mode="ReadWrite";
    /**
     * True while the manager is meant to be running; when false, emitEvent drops events unless
     * mode is "Admin".
     */
    private boolean bMode=false;
    /**
     * Starts from the contextsearchQ property; the constructor can also switch it on from a second
     * property, so either property set to "yes" enables it.
     */
    private boolean contextSearchEnabled=getSystemBooleanProp("com.cymelia.docushare.contextsearchQ.enabled");
    private boolean archiveQueueEnabled=true;

    /**
     * Delegates to NotificationFactory, so every instance shares one logging threshold.
     */
    private boolean isLoggable(DSPriority p) { return NotificationFactory.isLoggable(p); }

    /**
     * Only "yes" in any letter case gives true; an unset property, "true" or "1" all give false.
     */
    private boolean getSystemBooleanProp(String k) {
        String val=System.getProperty(k);

        return (val == null)?false : val.equalsIgnoreCase("yes");
    }

    /**
     * Configuration loads fully before any RMI binding, so a missing file fails construction
     * before the object is published under its names.
     */
    public NotificationServerImpl(String host) throws DSException, RemoteException {
        String configFileName;
        this.host=host;

        try {
            configFileName=DSUtil.getConfigLocation("Notification.properties");
            config.load(configFileName);
            // Applied at once so that the debug checks below already use the configured priority.
            resetLogLevel(config);
            // A broker host of "localhost" is replaced by this machine's resolved host name before
            // the constants are set; if resolution fails, the configured "localhost" stays.
            if(config.getMQ_HOST().equalsIgnoreCase("localhost")) {
                try {
                    InetAddress iaddr=InetAddress.getLocalHost();
                    config.setMQ_HOST(iaddr.getHostName());

                    if(isLoggable(DSPriority.DEBUG) )
                        _dscLog.debug("Convert IMQ host to "+iaddr.getHostName());
                } catch(UnknownHostException ue) {
                    _dscLog.warn("Can not find this local host address! use localhost instead.");
                }
            }
            // Notification settings go into NotifConstants first and the common settings second,
            // so the common bean is applied last.
            NotifConstants.setConstants(config);

            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("constructor: about to get common config");
            DSCommonPropsBean cconfig=loadCommonConfig();

            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("constructor: loading config into NotifConstants object");
            NotifConstants.setConstants(cconfig);
        } catch(Exception e) {
            throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE, "Notification subsystem couldn't find config file at 'Notification.properties'", e);
        }

        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("constructor: got common config");
        try {
            state="Booting";
            // Publishes this object under both names; state stays "Booting" if binding throws.
            rebind();
            state="Initialized";
        } catch(Exception e2) {
            throw new DSException(DSException.INTERNAL_ERROR, "Notification server couldn't bind its IConfigurable or bind its DSService", e2);
        }

        // A second property name that can also enable context search; it can only turn the flag
        // on, never off.
        String contextSearchSetting=System.getProperty("com.cymelia.docushare.contextsearch.enabled");

        if((contextSearchSetting != null) && contextSearchSetting.equalsIgnoreCase("yes")) {
            contextSearchEnabled=true;
        }
    }

    /**
     * Binds the same object twice: locator address 2 for the IConfigurable role and address 1 for
     * the DSService role, as the log lines label them. Naming.rebind replaces any existing
     * binding, so changeState can call this again without an already-bound error.
     */
    private void rebind() throws DSException, RemoteException {
        try {
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("rebind: getting serviceLocator");
            final ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("rebind: getting configURL");
            String configURL = serviceLocator.getAddress("Notification", 2);
            _dscLog.info("Binding the notification server's IConfigurable under this name: " + configURL);
            Naming.rebind(configURL, this);

            String dsserviceURL = serviceLocator.getAddress("Notification", 1);
            _dscLog.info("Binding the notification server's DSService impl under this name: " + dsserviceURL);
            Naming.rebind(dsserviceURL, this);
        } catch(RemoteException re) {
            re.fillInStackTrace();
            re.printStackTrace();
            _dscLog.error("*** rebind(): caught "+re.toString());
            throw re;
        } catch(Exception e) {
            e.fillInStackTrace();
            e.printStackTrace();
            throw new DSException("*** rebind(): caught "+e.toString());
        }
    }

    /**
     * Static, so it reads DSCommon.properties fresh on each call without touching instance state.
     */
    protected static DSCommonPropsBean loadCommonConfig() throws Exception {
        String configFileName=DSUtil.getConfigLocation("DSCommon.properties");
        DSCommonPropsBean cconfig=new DSCommonPropsBean();
        cconfig.load(configFileName);
        return cconfig;
    }

    /**
     * Does nothing beyond logging when the bean's level string already equals the current
     * priority. Otherwise it converts the string and pushes the new priority to JMSUtil, this
     * class's logger and, if one exists, the manager.
     */
    private void resetLogLevel(NotificationPropertyBean nb) {
        _dscLog.info("resetLogLevel(): set logPriority="+config.getLogLevel());
        if(NotificationLoggingConstants.LogPriority.equals(nb.getLogLevel())) return;

        NotificationLoggingConstants.LogPriority=DSPriority.toDSPriority(nb.getLogLevel());
        setJMSLogLevel(NotificationLoggingConstants.LogPriority);
        _dscLog.setLevel(NotificationLoggingConstants.LogPriority);

        if(nmgr != null) nmgr.setLogLevel(NotificationLoggingConstants.LogPriority);
    }

    /**
     * Compares the five schedule fields in NotifConstants with the bean's string values and
     * reports a change on the first difference. Values compare as ints, so a stored WeeklyHour of
     * 3 and a bean value of "03" count as equal. A value that is not numeric throws
     * NumberFormatException out to the caller.
     */
    private boolean isTimeChanged(NotificationPropertyBean nb) {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startTimer(): NConst.week="+
                    NotifConstants.WeeklyDay+":"+NotifConstants.WeeklyHour+":"+NotifConstants.WeeklyMinute+
                    ", day="+NotifConstants.DailyHour+":"+NotifConstants.DailyMinute);
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startTimer(): npbean.week="+
                    nb.getWeeklyDay()+":"+nb.getWeeklyHour()+":"+nb.getWeeklyMinute()+
                    ", day="+nb.getDailyHour()+":"+nb.getDailyMinute());
        if(NotifConstants.WeeklyDay != Integer.parseInt(nb.getWeeklyDay())) return true;
        if(NotifConstants.WeeklyHour != Integer.parseInt(nb.getWeeklyHour())) return true;
        if(NotifConstants.DailyHour != Integer.parseInt(nb.getDailyHour())) return true;
        if(NotifConstants.DailyMinute != Integer.parseInt(nb.getDailyMinute())) return true;
        if(NotifConstants.WeeklyMinute != Integer.parseInt(nb.getWeeklyMinute())) return true;
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startTimer(): no time changed.");
        return false;
    }

    /**
     * The time comparison must run before setConstants overwrites NotifConstants; if the order
     * were reversed, both sides would match and the timers would never pick up a new schedule.
     */
    private void resetNotifConfig() throws Exception {
        boolean b_settime=isTimeChanged(config);

        resetLogLevel(config);
        NotifConstants.setConstants(config);

        // The timers restart only when a schedule field changed; a log-level-only change leaves
        // them running.
        if(b_settime) startTimer();
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("loadNotifConfig(): done.");
    }


    /**
     * Sets bMode without starting a manager and ignores both arguments, so events flow again as
     * soon as this returns.
     */
    public boolean serviceRestarted(String sPassword, String serviceName) {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("serviceRestarted(): restarted.");
        bMode=true;
        return true;
    }

    /**
     * Starts the service in order: log level, state and mode, license check, one-time JMS setup,
     * then a new manager thread and the timers. bMode turns true only after all of these succeed.
     */
    public boolean startService(String sPassword, ServiceStatus ssStartState)
    throws RemoteException, DSException, MonitorException {

        _dscLog.setLevel(NotificationLoggingConstants.LogPriority);
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startService(): setLogLevel="+NotificationLoggingConstants.LogPriority);
        state="Running";
        mode=ssStartState.getServiceSystemState();

        if(!license(sPassword))
            throw new DSException(
                2712,
                "NotificationServer service is not licensed.");
        // startupServer runs only while no emitter exists; it rebuilds the listener map and uses
        // host.hashCode() as the server ID.
        if(emitter == null) {
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("startService.startupServer(): ");
            startupServer(DSUser.admin_handle , host.hashCode() );
        }

        Calendar.getInstance();
		
        try {
            // A fresh manager replaces any earlier one on each start.
            nmgr=new NotificationManager(this, new Properties());
            startNotifManager();
            // startTimer stops any existing timer threads first, so repeated starts do not pile up
            // timers.
            startTimer();

            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("startService.new NotificationManager(): ");
            bMode=true;
        } catch(Exception e) {
            // Any failure while starting the manager or timers leaves bMode unchanged and is
            // reported as INTERNAL_ERROR.
            _dscLog.error("startService(): exception = "+e.toString());
            throw new DSException(DSException.INTERNAL_ERROR,
               "notificationserver.startservice() "+e.getMessage() );
        }
        if(isLoggable(DSPriority.TRACE) )
            _dscLog.trace("startService(): started.");

        return true;
    }

    /**
     * The credential is ignored; behaviour matches the two-argument form.
     */
    public boolean startService(String sPassword, ServiceStatus ssStartState,DSCredential dsCredential)
    throws RemoteException, DSException, MonitorException {
    	return startService(sPassword, ssStartState);
    }


    /**
     * True only when the argument equals a fixed literal; a null argument gives false because
     * equals is called on the literal.
     */
    private boolean checkPassword(String sPassword) {
       return "123".equals(sPassword);
    }

    /**
     * Every guarded monitor operation checks the caller through this, so licensing here means
     * matching the fixed password.
     */
    public boolean license(String sPassword) throws RemoteException, DSException, MonitorException {
        return checkPassword(sPassword);
    }

    /**
     * Clears bMode before shutting the manager down, so emitEvent drops events during shutdown.
     * The timer threads are not stopped here and keep calling doTimer, whose events the bMode gate
     * then drops.
     */
    public boolean stopService(String sPassword) throws RemoteException , DSException, MonitorException {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("stopService(0): being called");
        state="Stopping";
        try {
            bMode=false;
            stopNotifManager();

            return true;
        } catch(Exception e) {
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("stopService(1): exception = "+e.toString());
            throw new DSException(DSException.INTERNAL_ERROR,
               "stopService(2) caught "+e.toString() );
        }
    }

    /**
     * Same shutdown as stopService but password-checked and setting state to "Unknown";
     * stopNotifManager logs its own failures, so nothing is rethrown.
     */
    public void killService(String sPassword) throws RemoteException, DSException, MonitorException {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("killService(): being called");
        if(!license(sPassword))
            throw new DSException(
                2712,
                "killService(): NotificationServer service is not licensed.");

        state="Unknown";
        bMode=false;
        stopNotifManager();
    }

    /**
     * Password-checked like killService but reports failure with code 2701; otherwise it does the
     * same as stopService.
     */
    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException {
        if(!license(sPassword))
            throw new DSException(
                2701,
                "pauseService(): NotificationServer service is not licensed.");
        try {
            state="Stopping";
            bMode=false;
            stopNotifManager();

            return true;
        } catch(Exception e) {
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("pauseService(1): exception = "+e.toString());
            throw new DSException(DSException.INTERNAL_ERROR,
               "stopService(2) caught "+e.toString() );
        }
    }

    /**
     * Builds a new ServiceStatus from the current state and mode on every call.
     */
    public com.cymelia.docushare.monitor.ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException {
        if(!license(sPassword))
            throw new DSException(
                2701,
                "statusService(): NotificationServer service is not licensed.");

        return new ServiceStatus("Notification", state, mode);
    }

    public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException{
        return true;
    }

    /**
     * Chooses one of three outcomes. Admin mode stops a running manager and clears bMode. A
     * stopped service rebinds, clears leftovers and restarts. A running service in any other mode
     * is left alone. For example, moving to "ReadWrite" after stopService (bMode false, nmgr null)
     * takes the restart path through startService.
     */
    public boolean changeState(String sPassword, ServiceStatus ssNewState)
    throws RemoteException, DSException, MonitorException {
        try {
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("changeState(): old_mode="+mode+", new mode="+ssNewState.getServiceSystemState() );
            String oldmode=mode;
            mode=ssNewState.getServiceSystemState();
            if(!license(sPassword))
                throw new DSException(
                    2712,
                    "changeState(): NotificationServer service is not licensed.");

            // Leaving bMode false in Admin mode still lets emitEvent pass events, because its gate
            // only drops events when mode is not "Admin".
            if(mode.equals("Admin")) {
                if(isLoggable(DSPriority.DEBUG) )
                    _dscLog.debug("changeState(): stopnotifmgr.");
                if(bMode) stopNotifManager();
                bMode=false;
                return true;
            }

            if(!bMode) {
                rebind();
                bMode=false;
                // stopNotifManager clears nmgr when it succeeds, so the startService branch
                // normally runs and creates a new manager and fresh timers.
                stopNotifManager();

                if(nmgr == null) {
                    if(isLoggable(DSPriority.DEBUG) )
                        _dscLog.debug("changeState(): startService.");
                    startService(sPassword, ssNewState);
                } else {
                    if(isLoggable(DSPriority.DEBUG) )
                        _dscLog.debug("changeState(): startnotifmgr.");
                    startNotifManager();
                }
                bMode=true;
                return true;
            }
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("changeState(): NotifManager is up, skip restarting notifmanager.");
        } catch(Exception e) {
            _dscLog.error("changeState(): caught "+e.toString() );
            e.printStackTrace();
            throw new DSException("changeState(e)", e);
        }

        return true;
    }

    /**
     * Always throws NOT_IMPLEMENTED; no credential is ever issued.
     */
    public DSCredential getCredential(String sPassword, DSHandle userHandle) throws RemoteException, DSException, MonitorException {
        throw new DSException(DSException.NOT_IMPLEMENTED,"Not implemented");
    }

    public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException {
        throw new DSException(DSException.NOT_IMPLEMENTED,"Not implemented");
    }

    /**
     * The notification server keeps no configuration of its own, so there is nothing to carry
     * over from the previous configuration directory.
     */
    public boolean updateConfig(String sPassword, ServiceStatus ssServiceState, String sPreviousConfigDir)
    throws RemoteException, DSException, MonitorException {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("updateConfig(): nothing to update from "+sPreviousConfigDir);
        return true;
    }

    /**
     * Stops existing timer threads, then reschedules or creates each timer and runs it on a new
     * thread. The daily and weekly timers sit in separate try blocks, so a failure in one is
     * logged and the other still starts. setTrigger(this) gives each timer this server as its
     * trigger.
     */
    private void startTimer() {
        stopTimer();

        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startTimer(): dayTimer.");
        try {
            // 65536 is the daily timer event type
            if(dayTimer == null)
                dayTimer=new NotificationTimerImpl(65536, 1,
                    NotifConstants.DailyHour, NotifConstants.DailyMinute);
            else dayTimer.setDayTimer(NotifConstants.DailyHour, NotifConstants.DailyMinute);
            dayTimer.setTrigger(this);
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("startTimer(): "+dayTimer.getString());
            dayT=new Thread(dayTimer);
            dayT.start();
        } catch(Exception e) {
            _dscLog.error("startTimer() : starts Daily, caught "+e.toString());
        }

        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startTimer(): weekTimer.");
        try {
            // 131072 is the weekly timer event type
            if(weekTimer == null)
                weekTimer=new NotificationTimerImpl(131072, NotifConstants.WeeklyDay,
                    NotifConstants.WeeklyHour, NotifConstants.WeeklyMinute);
            else weekTimer.setWeekTimer(NotifConstants.WeeklyDay,NotifConstants.WeeklyHour, NotifConstants.WeeklyMinute);
            weekTimer.setTrigger(this);
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("startTimer(): "+weekTimer.getString());
            weekT=new Thread(weekTimer);
            weekT.start();
        } catch(Exception e) {
            _dscLog.error("startTimer() : starts weekly, caught "+e.toString());
        }
    }

    /**
     * Exceptions are swallowed so that both threads are always attempted, and the references are
     * cleared so that startTimer always makes new threads.
     */
    private void stopTimer() {
        try {
            if(dayT != null) stopThread(dayT) ;
        } catch(Exception e) { ; }
        try {
            if(weekT != null) stopThread(weekT) ;
        } catch(Exception e) { ; }
        dayT=null;
        weekT=null;

        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("stopTimer(): done.");
    }

    protected void setServerID(DSServerID id) {
        svrID=id;
    }

    /**
     * Interrupts the thread and waits at most 1000 ms for it to end; a thread that ignores the
     * interrupt can still be running after this returns.
     */
    private void stopThread(Thread t) {
        int retry=10;
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("stopThread() is called.");
        try {
            t.interrupt();
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("thread got interrupted, wait to join.");
            t.join(1000);
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("stopThread() done.");
        } catch(Exception e) {
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("stopThread() caught "+e.toString());
        }
    }

    /**
     * Wraps the timer type in a DSTimeEvent labelled "Daily" for 65536 and "Weekly" for any other
     * type. Failures are logged and never thrown, so the calling timer thread is not ended by an
     * emission error. Because the event passes through emitEvent, it is dropped while bMode is
     * false and mode is not Admin.
     */
    void doTimer(int type) {
        try {
            DSEventObj  event=new DSTimeEvent(svrID, type, DSUser.admin_handle, type == 65536?"Daily":"Weekly");
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("doTimer() call emitEvent.");
            emitEvent(event);
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug( (type == 65536?"Daily":"Weekly")+" Timer : woke up to send time event.");
        } catch(Exception e) {
           _dscLog.error("doTimer() : exception = "+e.toString());
        }
    }

    /**
     * Asks the manager to stop before interrupting its thread, then clears both references. If
     * stopservice throws, the thread is not interrupted and both references stay set.
     */
    private void stopNotifManager() {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("stopNotifManager(): was called.");
            try {
                if(nmgr != null) nmgr.stopservice();
                if(nmgrT != null) stopThread(nmgrT);
                nmgrT=null;
                nmgr=null;
            } catch(Exception e) {
                _dscLog.error("stopNotifManager() : exception = "+e.toString());
            }
    }
    /**
     * nmgr must be set first; a Thread built from a null Runnable runs and ends without doing
     * anything.
     */
    private void startNotifManager() {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("startNotifManager(): was called.");
            try {
                // Any previous manager thread is stopped first, so at most one thread started here
                // is tracked.
                if(nmgrT != null) stopThread(nmgrT);
                 nmgrT=new Thread(nmgr);
                 nmgrT.start();
            } catch(Exception e) {
                _dscLog.error("startNotifManager() : exception = "+e.toString());
            }
    }


    DSEventListener getServerListener() { return serverEL;  }
    int getServerID() { return serverID;  }
    NotificationServerImpl getServer() { return this; }

    /**
     * Replaces the listener map with an empty one, so every earlier registration is forgotten. The
     * server listener and the JMS emitter on the QNAME_EVT queue are then created with the given
     * server ID.
     */
    public void startupServer(DSHandle principal, int svrId)
    throws NotificationException {
        listeners=Collections.synchronizedMap(new HashMap());
        serverID=svrId;
        serverEL=new NotifServiceListener(principal, 2080767, svrId);
        emitter=new JMSQEmitter(serverEL, NotifConstants.QNAME_EVT);
    }

    /**
     * Registers a fixed set of listeners: indexing and subscription queue listeners, archive and
     * context-search queue listeners when licensing allows, then the session and client topic
     * listeners. Each ID is the hashCode of a fixed string, so a repeat call produces the same IDs
     * and overwrites the same entries.
     */
    void restoreEventListeners(DSHandle principal, DSListener nmgr) {
        int  types=0;

        try {
            // event type masks below select what each service queue/topic receives
            types=827388;
            NotifServiceListener  lnr=new NotifServiceListener(principal, types, ("vindexingsvc").hashCode(), nmgr);
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("restoreEventListeners(idx) : add VIndexingSVC server listener, id="+lnr.getID()+
                       ", qname="+NotifConstants.QNAME_IDX);
            // The listener goes into listeners before addEventListener while its queue is not yet
            // in svcQueues, so addEventListener takes its last branch and re-puts the same object.
            // The queue mapping is added only after that.
            listeners.put(String.valueOf(lnr.getID()), lnr);
            _dscLog.trace("restoreEventListeners(++ QNAME_IDX ++)"+lnr.getID());
            addEventListener(lnr, types);
            svcQueues.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.QNAME_IDX));

           types=987132;
            lnr=new SubscriptionListener(principal, types, ("subscriptionsvc").hashCode());
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("restoreEventListeners(subs) : add Subscription listener, id="+lnr.getID()+
                      ", qname="+NotifConstants.QNAME_SUBS);
            listeners.put(String.valueOf(lnr.getID()), lnr);
            _dscLog.trace("restoreEventListeners(++ QNAME_SUBS ++)"+lnr.getID());
            addEventListener(lnr, types);
            svcQueues.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.QNAME_SUBS));

            // Each optional listener has its own try block, so a licensing failure here is logged
            // and the rest of the registration continues.
            try {
                if(DSLicense.getLicense().isLicensed(64L)) {
                    _dscLog.trace("dsarchive is licensed to use dedicated dsarchiveQ!");
                    types=14372;
                    lnr=new SubscriptionListener(principal, types, ("dsarchive").hashCode());
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("restoreEventListeners(dsarchive) : add DSArchive listener, id="+lnr.getID()+
                          ", qname="+NotifConstants.QNAME_DSARCHIVE);
                    listeners.put(String.valueOf(lnr.getID()), lnr);
                    _dscLog.trace("restoreEventListeners(++ QNAME_DSARCHIVE ++)"+lnr.getID());
                    addEventListener(lnr, types);
                    svcQueues.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.QNAME_DSARCHIVE));
                } else {
                    _dscLog.trace("dsarchiveQ is not enabled!");
                }
            } catch(Exception ilexp) {
                ilexp.printStackTrace();
                _dscLog.trace("DSArchive is not licensed.");
            }

            try {
                // Registering the context-search listener needs both the license check and
                // contextSearchEnabled to be true.
                if(DSLicense.getLicense().isLicensed(42L) && contextSearchEnabled) {
                    _dscLog.error("Context Search is not implemented.");
                    types=835580;
                    lnr=new SubscriptionListener(principal, types, ("contextSearch").hashCode());
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("restoreEventListeners(nxio) : add CONTEXT SEARCH listener, id="+lnr.getID()+
                          ", qname="+NotifConstants.QNAME_CONTEXTSEARCH);
                    listeners.put(String.valueOf(lnr.getID()), lnr);
                    _dscLog.trace("restoreEventListeners(++ QNAME_CONTEXTSEARCH ++)"+lnr.getID());
                    addEventListener(lnr, types);
                    svcQueues.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.QNAME_CONTEXTSEARCH));
                } else {
                    _dscLog.trace(" CONTEXT SEARCH is not enabled.");
                }
            } catch(Exception ilexp) {
                _dscLog.trace(" CONTEXT SEARCH is not licensed.");
            }

            // Topic listeners carry extra attributes: the manager as "listener_proxy", their own
            // ID as "appId" (the proxyMap key) and their type mask as "types".
            types=45056;
            lnr=new NotifServiceListener(principal, types, ("session").hashCode(), nmgr);
            lnr.set("listener_proxy", nmgr);
            lnr.set("appId", new Integer(lnr.getID()));
            lnr.set("types", new Integer(types));

            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("restoreEventListeners(session) : binding session listener, id="+lnr.getID()+
                       ", topic_name="+NotifConstants.TNAME_DSCONFIG+"\n\t "+
                       ",appId="+((Integer)lnr.get("appId")).intValue()+
                       ",types=0x"+Integer.toHexString(((Integer)lnr.get("types")).intValue())
                       );
            listeners.put(String.valueOf(lnr.getID()), lnr);
            _dscLog.trace("restoreEventListeners(SESSION) add ORIGINAL appId=>"+
                lnr.getID()+"< to proxyMap. ");
            proxyMap.put((Integer)lnr.get("appId"), lnr);
            _dscLog.trace("restoreEventListeners(++ TNAME_DSCONFIG ++)"+lnr.getID());
            // The topic is mapped in svcTopics before addEventListener, so that call takes its
            // topic branch. The session ID also refreshes this listener's proxyMap entry there.
            svcTopics.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.TNAME_DSCONFIG));
            addEventListener(lnr, types);

            // The client topic listener uses the same type mask as the server's own listener
            // created in startupServer.
            types=2080767;
            lnr=new NotifServiceListener(principal, types, ("dsclientsvc").hashCode(), nmgr);
            lnr.set("listener_proxy", nmgr);
            lnr.set("appId", new Integer(lnr.getID()));
            lnr.set("types", new Integer(types));
            if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("restoreEventListeners(client) : binding client listener, id="+lnr.getID()+
                       ", topic_name="+NotifConstants.TNAME_DSCLIENT+"\n\t "+
                       ",appId="+((Integer)lnr.get("appId")).intValue()+
                       ",types=0x"+Integer.toHexString(((Integer)lnr.get("types")).intValue())
                       );
            listeners.put(String.valueOf(lnr.getID()), lnr);
            _dscLog.trace("restoreEventListeners(CLIENT) add ORIGINAL appId=>"+
                lnr.getID()+"< to proxyMap. ");
            proxyMap.put((Integer)lnr.get("appId"), lnr);
            _dscLog.trace("restoreEventListeners(++ TNAME_DSCLIENT ++)"+lnr.getID());
            svcTopics.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.TNAME_DSCLIENT));
            addEventListener(lnr, types);
        } catch(Exception e) {
            _dscLog.error("restoreEventListeners() - "+e.getMessage());
        }
    }

    /**
     * Accepts only NotifServiceListener or DSEventAdapter instances whose principal is the admin
     * handle. It then takes one of three paths, chosen by which maps already know the listener's
     * ID.
     */
    public void addEventListener(DSEventListener l, int types)
    throws NotificationException {

        if(isLoggable(DSPriority.TRACE) )
            _dscLog.trace("NS.addEventListener(t) entering. l.Id="+((DSEventAdapter)l).getID());

        if( !(l instanceof NotifServiceListener) && !(l instanceof DSEventAdapter))
            throw new NotificationException(DSException.INVALID_LISTENER_TYPE, new String(
                "Invalid eventListener, failed to add " + l.getClass().getName()));

        DSEventAdapter lnr=(DSEventAdapter)l;
        if(!isAdmin(lnr.getPrincipal()))
            throw new NotificationException(DSException.ACCESS_DENIED,
               new String("Not a valid Administrator User="+lnr.getPrincipal().toString()));

        String lId=String.valueOf(lnr.getID());
        NotifServiceListener nl=null;
        // Locking on listeners makes the membership checks and puts below one step with respect to
        // other methods that lock the same map.
        synchronized(listeners) {
            // Topic path: a new ID is simply stored. A known ID has its stored type mask compared
            // with the new listener's; on a mismatch, the old mask is passed to
            // updateInterestedTypes before the new listener replaces the entry.
            if(svcTopics.containsKey(new Integer(lnr.getID()))) {
                 if(!listeners.containsKey(lId) ) {
                     listeners.put(lId, l);
                     if(isLoggable(DSPriority.TRACE) )
                         _dscLog.trace("NS.addEventListener(t): topic subscriber with id = "+lId+" was added.");
                 } else {
                     Object old=svcTopics.get(new Integer(lnr.getID()));
                     int oldt=0;
                     if(old == null) {
                         _dscLog.warn("NS.addEventListener("+lId+") WAS NOT in svcTopics.");
                     } else {
                        if(old instanceof DSEventAdapter) {
                             if(isLoggable(DSPriority.TRACE) )
                                 _dscLog.trace("NS.addEventListener("+lId+"): a DSEventAdapter.");
                             DSEventAdapter oldlnr=(DSEventAdapter)old;
                             oldt=oldlnr.getInterestedTypes();
                        }
                        if(old instanceof NotifServiceListener) {
                            if(isLoggable(DSPriority.TRACE) )
                                _dscLog.trace("NS.addEventListener("+lId+"): a NotifServiceListener.");
                            NotifServiceListener oldlnr=(NotifServiceListener)old;
                            oldt=oldlnr.getInterestedTypes();
                        }
                        if(oldt != lnr.getInterestedTypes()) {
                            if(isLoggable(DSPriority.TRACE) )
                                _dscLog.trace("NS.addEventListener("+lId+
                                      "): listener existed, call updateInterestedTypes.");
                            lnr.updateInterestedTypes(oldt);
                        }
                        listeners.put(lId, l);
                        if(isLoggable(DSPriority.TRACE) )
                            _dscLog.trace("NS.addEventListener(t): event_type of topic subscriber with id = "+lId+" was updated.");
                     }
                 }
                 // The session listener's ID is the hashCode of "session", matching the one made
                 // in restoreEventListeners; its proxyMap entry is refreshed under its appId.
                 if(lnr.getID() == ("session").hashCode()) {
                     nl=(NotifServiceListener)l;
                     if(nl != null) {
                         proxyMap.put(nl.get("appId"), nl);
                     }
                     _dscLog.trace("NS.addEventListener(dsconfig): a DSCONFIG listener- ");
                     _dscLog.trace("NS.addEventListener(CONFIG): add NEW DSCONFIG listener, appId="+
                            ((Integer)nl.get("appId")).intValue());
                  }
                 if(isLoggable(DSPriority.TRACE) )
                     _dscLog.trace("NS.addEventListener(t): topic subscriber with id = "+lId+" was activated.");
            } else if(!svcQueues.containsKey(new Integer(lnr.getID())) && !listeners.containsKey(lId)) {
                 if(isLoggable(DSPriority.TRACE) )
                     _dscLog.trace("NS.addEventListener(unknown): use >"+NotifConstants.TNAME_DSCLIENT+"< instead.");
                 try {
                     svcTopics.put(new Integer(lnr.getID()), JMSUtil.jndiLookup(NotifConstants.TNAME_DSCLIENT));
                     nl=(NotifServiceListener)l;
                     if(nl != null) {
                         proxyMap.put(nl.get("appId"), nl);
                     }
                     _dscLog.trace("NS.addEventListener(dsclient): a DSCLIENT listener, appId="+((Integer)nl.get("appId")).intValue());
                     _dscLog.trace("NS.addEventListener(CLIENT): add NEW CLIENT listener, appId="+
                            ((Integer)nl.get("appId")).intValue());
                } catch(NamingException ne) {
                     throw new NotificationException(DSException.JMS_ACCESS_PROBLEM, new String(
                        "Lookup >"+NotifConstants.TNAME_DSCLIENT+"< caught "+ne.toString()));
                }
            } else {
                if(isLoggable(DSPriority.TRACE) )
                     _dscLog.trace("MQ does not allow multiple listeners on a queue, id=e "+lId+", skip changing listened types.");
                // Map.put returns the replaced value, which shows whether an entry already
                // existed.
                DSEventListener oldone=(DSEventListener)listeners.put(lId, l);
                if(oldone != null ) {
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("NS.addEventListener(q): listener with id = "+lId+
                                          " existes. replaced it anyway. oldone="+oldone.toString());
                 } else if(svcQueues.containsKey(new Integer(lnr.getID()))) {
                      if(isLoggable(DSPriority.TRACE) )
                          _dscLog.trace("NS.addEventListener(q): named listener with id = "+lId+" was activated.");
                      else if(isLoggable(DSPriority.TRACE) )
                          _dscLog.trace("NS.addEventListener(q): unnamed listener with id = "+lId+" was registered.");
                }
            }
        }

        if(isLoggable(DSPriority.TRACE) )
                _dscLog.trace("NS.addEventListener(final): successfully register listener with id="+lId+
                   ",ty="+lnr.toString());
    }

    /**
     * Admin-only removal. An unknown ID gives NOT_FOUND, and topic subscribers stay in listeners.
     * The proxyMap entry keyed by the listener's appId is removed in every case, which needs the
     * listener to be a NotifServiceListener.
     */
    public void removeEventListener(DSEventListener l)
    throws NotificationException {
        if(l instanceof DSEventAdapter) {
            DSEventAdapter lnr=(DSEventAdapter)l;
            if(!isAdmin(lnr.getPrincipal()))
                throw new NotificationException(DSException.ACCESS_DENIED,
                  new String("Not a valid Administrator User="+lnr.getPrincipal().toString()));
            synchronized(listeners) {
                if(!listeners.containsKey(Integer.toString(lnr.getID())))
                    throw new NotificationException(DSException.NOT_FOUND,
                      new String( "EventListener not existed. failed to remove "+lnr.getID()));
                if(svcTopics.containsKey(new Integer(lnr.getID()))) {
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("NS.removeEventListener(): listener id = "+
                          lnr.getID()+" is a topic subscriber, skip remove call...");
                } else {
                    listeners.remove(Integer.toString(lnr.getID()));
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("NS.removeEventListener(): listener id = "+
                          lnr.getID()+" got removed...");
                }
                NotifServiceListener nl=(NotifServiceListener)l;
                NotifServiceListener dl=(NotifServiceListener)proxyMap.remove(nl.get("appId"));
                if(dl != null) {
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("NS.removeEventListener() remove Proxy. ID="+
                          dl.getID());
                } else {
                    if(isLoggable(DSPriority.TRACE) )
                        _dscLog.trace("NS.removeEventListener() proxy NOT found. id="+
                          nl.getID());
                }
            }
        } else {
            throw new NotificationException(DSException.INVALID_LISTENER_TYPE, new String(
                "Invalid eventListener, failed to remove " + l.getClass().getName()));
        }
    }

    public DSEventListener[] getEventListeners()
    throws NotificationException {
        DSEventListener  lnrs[];
        synchronized(listeners) {
            // The copy is taken under the lock so that the array is a consistent snapshot; every
            // stored value must be a DSEventAdapter, or the typed toArray throws
            // ArrayStoreException.
            lnrs=(DSEventAdapter[])listeners.values().toArray(new DSEventAdapter[listeners.size()]);
        }
        return lnrs;
    }

    /**
     * Admin means equal to DSUser.admin_handle; no other principal passes.
     */
    private boolean isAdmin(DSHandle principal) {
        if(DSUser.admin_handle.equals(principal)) return true;
        return false;
    }

    /**
     * Admin-only snapshot of the listener entries, taken under the same lock as the other listener
     * operations.
     */
    Map.Entry[] getRegListeners(DSHandle principal)
    throws NotificationException, DSException {
        if(isAdmin(principal)) {
            Map.Entry[] entrys=null;
            synchronized(listeners) {
                entrys=(Map.Entry[])listeners.entrySet().toArray(new Map.Entry[0]);
            }
            return entrys;
        }
        throw new NotificationException(DSException.ACCESS_DENIED,
               new String("Not a valid Administrator User="+principal.toString()));
    }

    /**
     * Returns the shared static map itself, so callers see and can change live proxy
     * registrations.
     */
    Map getProxyListeners() { return proxyMap; }

    /**
     * Expects the String form of a listener ID, matching how listeners are keyed.
     */
    boolean isExisted(String ID) throws NotificationException, DSException {
        boolean eval=false;
        synchronized(listeners) {
            eval=listeners.containsKey(ID);
        }
        return eval;
    }

    /**
     * Synchronized on this, so emissions happen one at a time and each sees one value of bMode and
     * mode. When bMode is false, the event is dropped unless mode is "Admin", in which case it
     * carries on to the send below. The reported time includes any wait for the lock.
     */
    public void emitEvent(DSEventObj event) throws NotificationException {
        long t1=System.currentTimeMillis();
        synchronized(this) {
            if(!bMode) {
               if(mode.equals("Admin") ) {
                   if(isLoggable(DSPriority.TRACE) )
                       _dscLog.trace("emitEvent(): Notification in Admin mode."+
                           " event got queued up for later process. event="+event.toString());
               } else {
                   if(isLoggable(DSPriority.TRACE) )
                       _dscLog.trace("emitEvent(): Notification was stopped. "+
                           "no event emission. event="+event.toString());
                   return;
               }
            }
            if(isLoggable(DSPriority.DEBUG) )
                _dscLog.debug("emitEvent() "+event.toString());

            // Resource events go only to the manager's doWarn and never to JMS; with no manager
            // they are silently discarded.
            if(event instanceof DSResourceEvent) {
                if(nmgr != null)
                    nmgr.doWarn((DSResourceEvent)event);
                if(isLoggable(DSPriority.DEBUG) )
                    _dscLog.debug("call doWarn() ... done.");
            } else {
                // Needs startupServer to have created the emitter; every non-resource event is
                // sent with a second argument of 0.
                emitter.emitEvent(event, 0);
                if(isLoggable(DSPriority.DEBUG) )
                    _dscLog.debug("emitEvent() ... done.");
            }
        }
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("==emitEvent()==>emit an event took "+(System.currentTimeMillis()-t1)+" msec.");
    }

    /**
     * Ignores the credential and returns the live bean rather than a copy.
     */
    public Object getConfig(Object credential) throws Exception {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("getConfig(): call getConfig(nBean)");
        return (Object)config;
    }

    /**
     * Maps each DSPriority to JMSUtil's numeric scale, for example WARN to 30000. A priority
     * matching none of these leaves the previous JMS level unchanged.
     */
    private void setJMSLogLevel(DSPriority p) {
        if(p.equals(DSPriority.DEBUG))
           JMSUtil.logLevel=10000;
        else if(p.equals(DSPriority.TRACE))
           JMSUtil.logLevel=10001;
        else if(p.equals(DSPriority.INFO))
           JMSUtil.logLevel=20000;
        else if(p.equals(DSPriority.WARN))
           JMSUtil.logLevel=30000;
        else if(p.equals(DSPriority.ERROR))
           JMSUtil.logLevel=40000;
        else if(p.equals(DSPriority.FATAL))
           JMSUtil.logLevel=50000;
        else if(p.equals(DSPriority.LETHAL))
           JMSUtil.logLevel=50001;
    }

    /**
     * The argument must be a NotificationPropertyBean, or the cast throws. The order is: replace
     * the live bean, apply constants and reschedule timers, save to disk, then announce the
     * change. If the reset throws, the new bean is already in place but the file is not written
     * and no event is sent.
     */
    public void setConfig(Object configData, Object credential) throws Exception {
        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("setConfig(): call setConstants(nBean) in NotificationServerImpl");

        config=(NotificationPropertyBean)configData;
        String configname=DSUtil.getConfigLocation("Notification.properties");

        resetNotifConfig();
        config.store(configname);

        if(isLoggable(DSPriority.DEBUG) )
            _dscLog.debug("setConfig(): emit config_change event");
        // 32768 is the configuration change event type
        DSEventObj  event=new DSConfigEvent(svrID, 32768,
            DSUser.admin_handle, "Notification");
        // The change event goes through emitEvent, so it is dropped while the service is stopped
        // outside Admin mode.
        emitEvent(event);
    }

    /**
     * Checks only the type; values inside the bean are not validated.
     */
    public boolean testConfig(Object configData, Object credential) throws Exception {
        return (configData instanceof NotificationPropertyBean);
    }

    /**
     * Always false, telling callers that testConfig is not offered as a real test.
     */
    public boolean canTestConfig(Object credential) throws Exception {
        return false;
    }

    /**
     * Static access to the class logger, whose level resetLogLevel and startService adjust.
     */
    public static DSLogger getLogger() {
        return _dscLog;
    }
}
