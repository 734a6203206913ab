package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSUserLevels;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BackendServerImpl
    extends AbstractBackendImpl
    implements BackendServer, IConfigurable, DSService, DSListener
{

    ContentStore contentStore;
    public static Map<String, DbClass> classes = null;
    private int guestLimit = 5;
    private String[] userLevelsLicensed = null;
    private ExpirationWatcher watcher = null;
    private AccessTrackerThread accessTracker = null;
    private AuditTrackerThread auditTracker = null;
    private EventCleanupThread eventCleanup = null;
    public DSServerPropertyBean b = new DSServerPropertyBean();
    private DSCommonPropsBean commonPropsBean = new DSCommonPropsBean();
    public Logger logger = null;
    private boolean doEventSystemLogging = true;
    private static boolean systemHasRecords = false;

    /**
     * Emitters are held in a concurrent map, while dispatchers use a plain HashMap.
     */
    Map<String, DSBlockingQueueEmitter> emitters = new ConcurrentHashMap<>();
    Map<String, DSBlockingQueueDispatcher> dispatchers = new HashMap<>();

    /**
     * Reloads the license range and modifies various trackers and server attributes
     * based on the new license info.
     */
    public void licenseChanged() {
        try {
            Date [] range = getEffectiveDate();
            // Each block below catches its own exceptions, so a failure in one step does not stop
            // the later steps or the user level reset at the end.
            watcher.setRange(range[0],range[1]);

            // The guest limit is kept at a floor of 5 after each license change.
            if (guestLimit < 5) {
                guestLimit = 5;
            }

            // fall through, not fatal

        } catch (Exception e) {
            logger.error("Caught this Exception updating range in watcher: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        // See if their license caused domain based config option state to change.  If so,
        // reset it.  Ignore errors and keep going.

        try {
            commonPropsBean.configByDomain(isLicensed(DSLicenseCodes.HOSTED_SERVICE));
        } catch (Exception e) {
            logger.error("Caught this Exception updating common props config setting: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        // And, access tracking
        try {

            if (isLicensed(DSLicenseCodes.NX)) {

                // When the requirements check reports a change, the server properties are written
                // back to DSServerProperties.properties before the tracker settings are read.
                if (ensureCPXAccessTrackingRequirements(b)) {
                    String configFileName = DSUtil.getConfigLocation("DSServerProperties.properties");
                    b.store(configFileName);
                }

                // The null check keeps repeated license changes from starting a second access
                // tracker; once started it is not stopped here even if the license later lapses.
                if (b.getEnableAccessDataCapture() && accessTracker == null) {
                    accessTracker = new AccessTrackerThread(b.getAccessFlushEveryMS(),
                                                            b.getEnabledAccessOps(),
                                                            b.getNumberOfAccessDaysToKeep(),
                                                            b.getEnableAccessDataCapture(),
                                                            this
                            );

                    accessTracker.start();

                    logger.info("Starting Access tracking");
                }
            }

            // fall through, not fatal

        } catch (Exception e) {
            logger.error("Caught this Exception checking access tracking: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        // And, audit tracking.
        if (systemHasRecords && auditTracker == null) {
            auditTracker = new AuditTrackerThread(
                    b.getEnabledAuditOps(),
                    true,
                    this);
            auditTracker.start();
        }

        // And, disallow guest may have changed the site access.

        try {
            if (isLicensed(DSLicenseCodes.DISALLOW_GUEST_ACCESS)) {

                // Only a site access of exactly "guest" is downgraded to "user"; the new value is
                // persisted and guest sessions are then dropped, each step failing on its own
                // without undoing the other.
                if (commonPropsBean.getSiteAccess().equals("guest")) {

                    commonPropsBean.setSiteAccess("user");

                    logger.info("BackendServerImpl.licenseChanged - changing siteAccess value to 'user' since license disallows guest");

                    // Persist the changed site access to the common properties file.

                    try {
                        String configFileName = DSUtil.getConfigLocation("DSCommon.properties");
                        commonPropsBean.store(configFileName);
                    } catch (Exception e) {
                        logger.error("BackendSessionImpl.licenseChanged: trouble updating config after resetting site access, continuing anyway.  Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                    }

                    try {
                        dropGuestSessions();
                    } catch (Exception e) {
                        logger.error("BackendSessionImpl.licenseChanged: trouble dropping guest sessions after resetting site access, continuing anyway.  Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                    }
                }
            }

            // fall through, not fatal

        } catch (Exception e) {
            logger.error("Caught this Exception checking for disallow guest: " +
                         e.getClass().getName() + " with this message: " + e.getMessage() +
                         ", continuing.");
        }

        try {
            contentStore.licenseChanged();
        }catch (Exception e) {
            logger.error("Caught this Exception telling ContentStore that the license changed: "
                    + e.getClass().getName() + " with this message: " + e.getMessage()
                    + ", continuing.");
        }

        // reset the user levels
        userLevelsLicensed = getLicensedUserLevels();
    }


    public boolean isExpired(Date [] range){
        // With no range given, the effective date is looked up; if that throws or yields null, the
        // license is treated as expired.
        if(range == null) {
            try {
                range = getEffectiveDate();
            } catch (DSException e) {
                // falls through by design, will just return true
            }
            if(range == null) {
                // there still is no valid range, so true should be returned
                return true;
            }
        }

        // if we make it here, there is a valid range,
        // we just have to figure out if now is within the range
        Date now = new Date();
        // Expired when now is before range[0] or after range[1]; a moment equal to either bound
        // counts as within the range.
        return (( now.compareTo(range[0]) < 0 ) || ( now.compareTo(range[1]) > 0 ));
    }

    private void setLogLevel( Logger logger, String theLogLevel ) {
        logger.setLevel( Level.toLevel(theLogLevel) );
    }

    public boolean logEventSystem(){
        return this.doEventSystemLogging;
    }

    public long userLevelToLicenseCode(String userLevel) {
        if (userLevel.equals("minimum")) {
            return DSLicenseCodes.MINIMUM_LEVEL;
        } else if (userLevel.equals("imageManager")) {
            return DSLicenseCodes.IMAGESTORE_LIMITED_LEVEL;
        } else if (userLevel.equals("dsLimited")) {
            return DSLicenseCodes.DS_LIMITED_LEVEL;
        } else if (userLevel.equals("dsFull")) {
            return DSLicenseCodes.DS_FULL_LEVEL;
        } else if (userLevel.equals("cpx")) {
            return DSLicenseCodes.CPX_LEVEL;
        } else {
            // Unrecognized user level names return -1 rather than throwing.
            return -1;
        }
    }

    /**
     * Retrieves an array of licensed user levels based on the current user level licenses.
     */
    @Override
    public String[] getLicensedUserLevels() {
        String[] allLevels = DSUserLevels.getUserLevels();
        try {
            // An invalid license returns every user level unfiltered, and any exception while
            // filtering also leaves the full list.
            if (!(isLicenseValid()))
                return allLevels;

            List<String> licensed = new ArrayList<String>();
            for (int i=0; i<allLevels.length; i++) {
                // "anonymous" is always kept; other levels stay only when their license code has a
                // limit above zero. Unknown level names map to -1 in userLevelToLicenseCode.
                if (allLevels[i].equals("anonymous") ||
                    getLimit(userLevelToLicenseCode(allLevels[i])) > 0) {
                    licensed.add(allLevels[i]);
                }
            }
            allLevels = licensed.toArray(new String[licensed.size()]);
        } catch (Exception e) {
            // we will return the full list
        }
        return allLevels;
    }

    public boolean isTypeOf(String className, String originalName) throws DSException{
        DbClass dbclass = classes.get(className);
        if (dbclass == null) {
            return false;
        }
        // A class name with no entry in the class map is not a type of anything.
        return dbclass.originalName.equals(originalName);
    }

    public static void main(String[] args){
        try{
            // Startup happens through getInstance; any exception prints its stack trace and exits
            // with status 1.
            BackendServerImpl.getInstance();

            System.out.println("The server is up and running");
        }catch(Exception e){
            e.printStackTrace();
            System.exit(1);
        }
    }

    /** Starts file logging. */
    private void startupLogging ( String sDefaultLog, String sLevel )
        throws DSException {

        logger.debug ( "BackendServerImpl.startupLogging: start" );
        logger.debug ( "BackendServerImpl.startupLogging: default log output file is >" + sDefaultLog + "<" );

        // The level name is compared case insensitively; an unrecognized name leaves the level at
        // INFO.
        String logLevel = sLevel.toUpperCase();

        Level level = Level.INFO;

        if (logLevel.equals ( "DEBUG" ) ) {
            level = Level.DEBUG;
        } else if (logLevel.equals ( "TRACE" ) ) {
            level = Level.TRACE;
        } else if (logLevel.equals ( "INFO" ) ) {
            level = Level.INFO;
        } else if (logLevel.equals ( "WARN" ) ) {
            level = Level.WARN;
        } else if (logLevel.equals ( "ERROR" ) ) {
            level = Level.ERROR;
        } else if (logLevel.equals ( "FATAL" ) ) {
            level = Level.FATAL;
        }

        try {
            sDefaultLog = DSUtil.startupLogging ( sDefaultLog, "com.cymelia.docushare.monitor", level, logger );

            logger.debug ( "BackendServerImpl.startupLogging: log file >" + sDefaultLog + "<" );

        } catch ( DSException dse ) {
            logger.error ( "BackendServerImpl.startupLogging: failed to start file logging" );
        }

        logger.debug ( "BackendServerImpl.startupLogging: end" );

        return;
    }

    public DSReceiverStatus getReceiverStatus(String queueName) throws DSException{
        // Dispatchers take precedence; emitters are only checked when no dispatcher is registered
        // under this queue name.
        DSBlockingQueueDispatcher dispatcher = this.dispatchers.get(queueName);
        if (dispatcher != null) {
            // Elapsed time is only reported while a dispatch is in progress, shown by a nonzero
            // start time and a current event; otherwise an empty status is returned.
            if (dispatcher.dispatchStartTime != 0 &&
                dispatcher.currentEvent != null) {
                long length = System.currentTimeMillis() - dispatcher.dispatchStartTime;
                return new DSReceiverStatus(length,dispatcher.currentEvent);
            }
            else {
                return new DSReceiverStatus();
            }
        } else {
            // no Dispatcher for this queue, so look for an Emitter
            DSBlockingQueueEmitter emitter = this.emitters.get(queueName);
            if ( emitter == null ) {
                // neither a Dispatcher nor an Emitter exists for this queue
                throw new DSException("No such queue: "+ queueName);
            }
            // A receiver that was once present but never got events reports zero counts and a null
            // event, while one that got events reports the count, the milliseconds since the last
            // return and its top event.
            if (emitter.receiverWasOncePresent) {
                // there is no receiver now, but at some time there was one
                if (emitter.timeWeLastReturnedEvents == 0){
                    // no events have been returned to the receiver yet
                    return new DSReceiverStatus(0,0L,null);
                } else {
                    return new DSReceiverStatus(
                            emitter.numberOfReceivedEvents,
                            System.currentTimeMillis() - emitter.timeWeLastReturnedEvents,
                            emitter.receiversTopEvent);
                }
            }
            // a receiver was never present
            return new DSReceiverStatus(false);
        }
    }

    public DSEventRemainingCapacity[] getEventRemainingCapacity()
            throws DSException {

        List<DSEventRemainingCapacity> remainingCapacity
                = new ArrayList<DSEventRemainingCapacity>();

        for (DSBlockingQueueEmitter nextEmitter : emitters.values()) {
               remainingCapacity.add(
                       new DSEventRemainingCapacity(nextEmitter.getQueueName(),
                                                    nextEmitter.remainingCapacity(),
                                                    emitters.get(nextEmitter.getQueueName()).getQueueLimit(),
                                                    nextEmitter.getTotalHandleCount()
                                                    )
                       );
           }
        return remainingCapacity.toArray(
                new DSEventRemainingCapacity[remainingCapacity.size()]
        );
    }

    /**
     * Returns the total number of handles that the queues are waiting for.
     */
    protected int getTotalEventHandleCount() throws DSException {
        // Sums the pending handle counts across all emitters; queues handled only by dispatchers
        // are not included.
        DSEventRemainingCapacity [] events = getEventRemainingCapacity();

        int total = 0;
        for (DSEventRemainingCapacity next : events) {
            total += next.getTotalHandleCount();
        }

        return total;
    }

    public int dropEvents( String queueName, int count )
        throws DSException
    {
        DSBlockingQueueEmitter emitter = this.emitters.get(queueName);

        // An unknown queue name drops nothing and returns 0 instead of throwing, unlike
        // getReceiverStatus.
        if ( emitter == null ) {
            return(0);
        }

        int numDropped = 0;

        // a count of -1 drops every queued event
        do {
            // Polling removes the event from the emitter queue before it is committed.
            DSEventObj event = emitter.poll();

            if ( event == null ) {
                break;
            }

            // Each dropped event is committed through the cleanup thread by its batch ID and
            // sequence number, so it is treated as handled rather than left pending.
            eventCleanup.commitEvent( queueName, 
                                      new String[] { event.getBatchID() },
                                      new int[]    { event.getSequenceNumber() }
                                      );

            numDropped++;

        } while( count == -1 || numDropped != count );

        return(numDropped);
    }
}
