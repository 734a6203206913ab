package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreStats;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.ingester.impl.IngesterServiceImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl implements
		BackendServer, IConfigurable, DSService, DSListener {
	ContentStore contentStore;
	IngesterServiceImpl ingesterService;
	public DSServerPropertyBean b = new DSServerPropertyBean();
	public Logger logger = null;
	private String state = "Unknown";
	private String mode = "ReadWrite";
	Map<String,DSBlockingQueueEmitter> emitters =new ConcurrentHashMap<String,DSBlockingQueueEmitter>();
	
	
	private List<governedThreadInfo> governedWaiters = new ArrayList<governedThreadInfo>();
	private List<governedThreadInfo> governedRunners = new ArrayList<governedThreadInfo>();
	private Map<String,Map<String,Integer>> blockedCommandReport = new HashMap<String,Map<String,Integer>>();
	private boolean governModes = true;

    private static String BLOCKED_FOR_READONLY = "#1. System is in readonly mode, and the command needs read-write mode";
    private static String BLOCKED_FOR_ADMIN = "#2. System is in admin mode, and this command can't run in admin mode";	
    private static String BLOCKED_FOR_HANDLE = "#3. This command uses a handle that is in use by another operation";
    private static String BLOCKED_FOR_USER = "#4. This command is a background or long-running app and was blocked to favor a UI app";
    private static String BLOCKED_FOR_EXCLUSIVITY = "#5. Another command that needs exclusive access is already running";
    private static String BLOCKED_FOR_CHANGE_STATE = "#6. System is changing mode (e.g., readonly, admin, readwrite) and can't run new requests";
    private static String BLOCKED_FOR_EVENT_QUEUE = "#7. This command needs to wait because the event queue is at the configured limit to block unattended apps.";
    private static String BLOCKED_FOR_BACKGROUND = "#8. This command is a background app that was blocked to favor a background app";
    private static String BLOCKED_FOR_MEMORY = "#9. The system is too low on memory to run this request at this time";
    private static String BLOCKED_FOR_ONE_AT_A_TIME = "#10. This command is a 'one-at-a-time' command and another one-at-a-time command is running right now";
    private static String PRINCIPAL_IN_USE =  "#11. This command applies to a user or group that is currently undergoing a change that will cause data inconsistency if this change is allowed at the same time";

	/**
	 * Decides whether the waiting thread named threadName may start its command now. Checks run in
	 * a fixed order, and the first one that fails records its reason on the waiter's entry and
	 * returns false. On success the entry moves from governedWaiters to governedRunners in the
	 * same locked block, so no other thread sees it in both lists or in neither. The caller must
	 * have put an entry for threadName into governedWaiters first, because later checks read
	 * fields of that entry.
	 */
	private boolean shouldIRunThis(String threadName) throws DSException{
		// All governor state, including the session maps, is guarded by the governedWaiters
		// monitor.
		synchronized(this.governedWaiters){
			governedThreadInfo thisThreadInfo = null;
			int thisThreadsWaiterIndex = 0;
			for(int i=0;i<this.governedWaiters.size();i++){
				if(this.governedWaiters.get(i).theThread.getName().equals(threadName)){
					thisThreadInfo = this.governedWaiters.get(i);
					thisThreadsWaiterIndex = i;
					break;
				}
			}
			// check memory before anything else
			if(this.worryAboutMemory()){
				thisThreadInfo.reasonForBlockage = BLOCKED_FOR_MEMORY;
				return false;
			}
			// keep all requests waiting while the system is changing mode
			if(inChangeState() && this.governModes){
				thisThreadInfo.reasonForBlockage = BLOCKED_FOR_CHANGE_STATE;
				return false;
			}
			// If in R/O mode, don't allow any write activity
			if (inReadMode()) {
                if(commandDoesWrites(thisThreadInfo.commandName)){
                	// it's a command that does some writing
                	thisThreadInfo.reasonForBlockage = BLOCKED_FOR_READONLY;
                	return false;
                }
            }
						
			// In admin mode only commands flagged as needing admin mode pass. This check and the
			// change-state check are skipped when governModes is false.
			if(inAdminMode() && (!commandNeedsAdminMode(thisThreadInfo.commandName)) && this.governModes){
                	// it's a command that doesn't need admin mode
                	thisThreadInfo.reasonForBlockage = BLOCKED_FOR_ADMIN;
                	return false;
            }			
		
			// if the command wants access to a handle that's already in use, don't let it run
			if(this.b.getEnableAffectedHandles()){
				Set<DSHandle>myAffectedHandlesRead = thisThreadInfo.affectedHandlesRead;
				Set<DSHandle>myAffectedHandlesWrite = thisThreadInfo.affectedHandlesWrite;
				// Handle exclusion applies only when the command has declared both a non-empty
				// read set and a non-empty write set.
				if((myAffectedHandlesRead!= null) && (!myAffectedHandlesRead.isEmpty()) &&
					(myAffectedHandlesWrite != null) && (!myAffectedHandlesWrite.isEmpty())){
					if(commandDoesWrites(thisThreadInfo.commandName)){
						// a writer is blocked by any runner that writes what it reads,
						// or that reads or writes what it writes
						for(int i=0;i<this.governedRunners.size();i++){
							governedThreadInfo nextThread = this.governedRunners.get(i);
							Iterator readIter = myAffectedHandlesRead.iterator();
							while(readIter.hasNext()){
								DSHandle nextHandle = (DSHandle)(readIter.next());
								if(nextThread.affectedHandlesWrite.contains(nextHandle)){
									thisThreadInfo.reasonForBlockage = BLOCKED_FOR_HANDLE;
									return false;
								}
							}
							for(DSHandle nextHandle : myAffectedHandlesWrite){
								if(nextThread.affectedHandlesRead.contains(nextHandle) ||
									nextThread.affectedHandlesWrite.contains(nextHandle)){
									thisThreadInfo.reasonForBlockage = BLOCKED_FOR_HANDLE;
									return false;
								}
							}
						}
					}
					else{
						// we only read.  So it's okay if some runners want to read, but not if they write
						for(int i=0;i<this.governedRunners.size();i++){
							governedThreadInfo nextThread = this.governedRunners.get(i);
							if(commandDoesWrites(nextThread.commandName)){
								// we don't care if these are reading, so we only need to search for whether they'll write
								Iterator readIter = myAffectedHandlesRead.iterator();
								while(readIter.hasNext()){
									DSHandle h = (DSHandle)(readIter.next());
									if(nextThread.affectedHandlesWrite.contains(h)){
										thisThreadInfo.reasonForBlockage = BLOCKED_FOR_HANDLE;
 										return false;
									}
								} // For All Handles that this Waiter Intends to Read...
							} // If a particular thread will write...
						} // For all governedRunners...
					} // If we're only going to read...
				} // If we've declared what we'll be affecting...
			} // If we're going to consider handle use
			// --------------End HANDLE EXCLUSION CHECKS-----------------------------------
	        					
			
			// if this command must run alone and it's not the only runner...
			if(!mustRunAlone(thisThreadInfo.commandName)){
				for(int i=0;i<this.governedRunners.size();i++){
					governedThreadInfo nextThread = this.governedRunners.get(i);
					if(mustRunAlone(nextThread.commandName) && (!eventQueueIsFull())){
						// not allowed to run because someone must run alone
						thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EXCLUSIVITY;
						return false;
					}
				}
			} // end if this thread doesn't need to run alone
			else{
				// thisThreadInfo's command needs to run alone
				// the only time you'd let it run is if nothing else is running
				if(eventQueueIsFull()){
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EVENT_QUEUE;
					return false;
				}
				if(this.governedRunners.size()>0){
					// there's something running, so we'd better not let something that needs to run alone run now
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EXCLUSIVITY;
					return false;
				}
			}

			// only one command of each one-at-a-time set may run at once
			ArrayList<HashSet<String>> oneAtATimeCommandSets = DSAPICommand.getOneAtATimeCommandSets();
			for(HashSet<String> oneAtATimeCommands : oneAtATimeCommandSets){
				if(oneAtATimeCommands.contains(thisThreadInfo.commandName)){
					for(int i=0;i<this.governedRunners.size();i++){
						governedThreadInfo nextThread = this.governedRunners.get(i);
						if(oneAtATimeCommands.contains(nextThread.commandName)
								&& nextThread.theThread != thisThreadInfo.theThread){
							thisThreadInfo.reasonForBlockage = BLOCKED_FOR_ONE_AT_A_TIME;
							return false;
						}
					}
				}
			}

			// don't let two commands change the same user or group at once
			if(thisThreadInfo.affectedPrincipals != null && !thisThreadInfo.affectedPrincipals.isEmpty()){
				for(int i=0;i<this.governedRunners.size();i++){
					governedThreadInfo nextThread = this.governedRunners.get(i);
					Iterator principalIter = thisThreadInfo.affectedPrincipals.iterator();
					while(principalIter.hasNext()){
						DSHandle nextAffectedPrincipal = (DSHandle)(principalIter.next());
						if(nextThread.affectedPrincipals.contains(nextAffectedPrincipal)){
							thisThreadInfo.reasonForBlockage = PRINCIPAL_IN_USE;
							return false;
						}
					}
				}
			}

			// UI and long-lived sessions, and event consumers while the event queue is full, skip the checks below
			if(!this.userSession(thisThreadInfo.sessionID) &&
                   (!this.longLivedSession(thisThreadInfo.sessionID)) &&
                   (!eventQueueIsFull() || !isEventConsumerSession(thisThreadInfo.sessionID))){
				// keep commands that load the event consumers waiting while the event queue is filling
				if(!this.userSession(thisThreadInfo.sessionID) &&
	                   (!this.longLivedSession(thisThreadInfo.sessionID)) &&
	                   (!isEventConsumerSession(thisThreadInfo.sessionID)) &&
						(this.commandStressesEventConsumers(thisThreadInfo.commandName) || this.commandTriggersEvents(thisThreadInfo.commandName))
								&& eventQueueIsFilling()
				){
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_EVENT_QUEUE;
					return false;				
				}
				
				// These checks apply only while a UI session counts as active. The first holds
				// when regular runners reach the throttle: with a throttle of 3, a fourth regular
				// command waits once 3 are running. The second holds a command until it has waited
				// getLongestBlockingTime ms since its startTime.
				if(
				  (userSessionsThatCount() && /* if there are any UI connected that might be using the server... */ 
						(this.regularSessionCount() > this.b.getRegularRunnerThrottle() - 1) /* and we've exceeded the throttle */
				  ) /* ... or ... */
					||
	   			  (userSessionsThatCount() && /* if there are any UI connected that might be using the server... */
	   					(System.currentTimeMillis() - thisThreadInfo.startTime < this.b.getLongestBlockingTime()) /* and this command hasn't waited its longest blocking time yet */
	   			  )
	   			) { /* ... then wait until your command's turn */
						thisThreadInfo.reasonForBlockage = BLOCKED_FOR_USER;
						return false;						
				}

				// if this is a background app thread and there are other background app threads running already, block it
				if(!this.backgroundSession(thisThreadInfo.sessionID) && this.backgroundSessionCount() > 0){
					thisThreadInfo.reasonForBlockage = BLOCKED_FOR_BACKGROUND;
					return false;
				}
			}
			
			// The index is still valid here because the waiter list cannot change while the lock
			// is held.
			governedWaiters.remove(thisThreadsWaiterIndex);
			thisThreadInfo.threadMayRun = true;
			// Clear any reason left from an earlier failed attempt, so reports do not show a stale
			// blockage for a runner.
			thisThreadInfo.reasonForBlockage = "";
			this.governedRunners.add(thisThreadInfo);
			
			return true;
		}
	}
		
	private boolean doingChangeState = false;
    /**
     * Sets the change-state flag first, so no new command is admitted. It then polls every 100 ms
     * until the runners drain. One exception applies: when the target state is "Admin", a single
     * runner whose command needs admin mode may stay, so the admin command that asked for the
     * change is not waited on forever. With governModes false it returns immediately. The flag
     * stays set until governorEndChangeState is called.
     */
    private void governorStartChangeState(ServiceStatus ssNewState){
    	// we always need to let admin run.
    	// If we want to change state to a new state, and the requested new state is 'admin', then it's okay
		this.doingChangeState = true;
		while(
			// as long as we're governing modes AND
			this.governModes &&   
			// as long as there's something running governed commands AND
			(this.governedRunners.size()!= 0) &&  
			// ( the number of running things isn't 1 or we're trying to change to a state other than admin or
			//   a command other than admin is running)
			(
				(this.governedRunners.size()!=1)
				|| (!ssNewState.getServiceSystemState().equals("Admin"))
				|| (!commandNeedsAdminMode(this.governedRunners.get(0).commandName))
			)
		){
			try{
				Thread.sleep(100);
			}
			catch(Exception ignore){}
		}
    }
    
    private void governorEndChangeState(){
		this.doingChangeState = false;
    }
    
    private boolean inChangeState(){
    	return this.doingChangeState;
    }

    private memoryChecker memCheckThread = null;
	/**
	 * The checker thread is created and started on the first call only. Its free-memory percentage
	 * and post-GC wait are read from the bean at that moment, and later changes to the bean do not
	 * reach it.
	 */
	private boolean worryAboutMemory(){
	    // if there isn't a memory checking thread, start one
		if(memCheckThread == null){
			memCheckThread = new memoryChecker(this,
					this.b.getRequiredPercentFreeMemory(),
					this.b.getWaitAfterGCms());
			memCheckThread.start();
		}
        return memCheckThread.worryAboutMemory();
	}
	
	private boolean commandDoesWrites(String commandName){
		return(DSAPICommand.commandDoesWrites(commandName));
	}
	
	private boolean commandTriggersEvents(String commandName){
		return(DSAPICommand.commandTriggersEvents(commandName));
	}
	
	private boolean commandStressesEventConsumers(String commandName){
		return(DSAPICommand.commandStressesEventConsumers(commandName));
	}
	
	private boolean commandNeedsAdminMode(String commandName){
		return(DSAPICommand.commandNeedsAdminMode(commandName));		
	}

	private boolean mustRunAlone(String commandName){
		return(DSAPICommand.mustRunAlone(commandName));
	}

	public static ArrayList<HashSet<String>> getOneAtATimeCommandSets(){
	    return DSAPICommand.getOneAtATimeCommandSets();
	}
		
    private static Set<String> uiAppNames = new HashSet<String>();
    static{
        uiAppNames.add("Amber");
        uiAppNames.add("AttendedApp");
	}

    private static Set<String> longLivedAppNames = new HashSet<String>();
    static{
        longLivedAppNames.add("Amber-Long-Lived");
        longLivedAppNames.add("DSServer-Long-Lived");
    }
    
    private static Set<String> eventConsumerAppNames = new HashSet<String>();
    static{
        eventConsumerAppNames.add("NXIndexService");
        eventConsumerAppNames.add("AutoClassifyService");
        eventConsumerAppNames.add("Subscription");        
        eventConsumerAppNames.add("IndexServer");       
        eventConsumerAppNames.add("Event-Consumer");       
    }

    
    
    private Map<Long,Long> activeUISessions = new HashMap<Long,Long>();
    private Map<Long,DSHandle> activeSessionUsers = new HashMap<Long,DSHandle>();
    private Map<Long,Long> activeSessionStartTimes = new HashMap<Long,Long>();
    private Set<Long> longLivedSessions = new HashSet<Long>();
    private Set<Long> eventConsumerSessions = new HashSet<Long>();

	/**
	 * Every session is recorded in activeSessionUsers. It is also classed by the first name set
	 * that holds applicationName, checked in the order UI, long-lived, event consumer. Names must
	 * match exactly, and a null name joins no class.
	 */
	private void addAppSession(long sessionID, String applicationName, DSHandle userHandle){
        Long id = new Long(sessionID);
		synchronized(this.governedWaiters){
            this.activeSessionUsers.put(id,userHandle);
            if((applicationName != null) && uiAppNames.contains(applicationName)){
                // The start time also seeds the last-activity time, so a new UI session counts as
                // active right away.
                this.activeUISessions.put(id,new Long(System.currentTimeMillis()));
                this.activeSessionStartTimes.put(id,new Long(System.currentTimeMillis()));
                		if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: add this user " + userHandle +
                                " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                		}
            }
            else if((applicationName != null) && longLivedAppNames.contains(applicationName)){
                this.longLivedSessions.add(id);
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: add this long-lived user " + userHandle +
                            " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                }
            }
            else if((applicationName != null) && eventConsumerAppNames.contains(applicationName)){
                this.eventConsumerSessions.add(id);
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: add this event consumer user " + userHandle +
                            " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                }
            }
            else{
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.addAppSession: Didn't add this anonymous user " + userHandle +
                            " as this sessionID " + sessionID + " on behalf of this application: " + applicationName);
                }
            } // if this isn't a UI user
		} //synchronized
	}
	
	/**
	 * When a UI session leaves, the governor re-evaluates waiters, since commands held for UI
	 * users may now run. Other session kinds do not trigger this.
	 */
	private void removeAppSession(long sessionID)throws DSException{
        Long id = new Long(sessionID);
	    synchronized(this.governedWaiters){
            if(this.b.getEnableGovernorLogging()){
                logger.debug("BackendServerImpl.removeAppSession: removing this user " + this.activeSessionUsers.get(new Long(sessionID)) + " of this sessionID " + sessionID);
            }
			this.activeSessionUsers.remove(id);
			if(this.activeUISessions.containsKey(id)){
				this.activeUISessions.remove(id);
				this.activeSessionStartTimes.remove(id);
                this.decideWhoToRun();	
			}
			else if(this.longLivedSessions.remove(id)) {
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.removeAppSession: removing this long-lived sessionID " + sessionID);
                }
			}
			else if(this.eventConsumerSessions.remove(id)) {
				if(this.b.getEnableGovernorLogging()){
					logger.debug("BackendServerImpl.removeAppSession: removing this event-generating sessionID " + sessionID);
				}
			}
			else{
                if(this.b.getEnableGovernorLogging()){
                    logger.debug("BackendServerImpl.removeAppSession: didn't need to remove this non-UI, non-long-lived, non-event-consumer sessionID " + sessionID);
                }				
			}
		} // synchronized
	}

    private boolean isEventConsumerSession(long sessionID){
        return eventConsumerSessions.contains(new Long(sessionID));
    }


	/**
	 * This reads activeUISessions without taking the lock itself. Callers in the governor already
	 * hold it.
	 */
	protected boolean userSession(long sessionID){
		boolean retVal = (activeUISessions.containsKey(new Long(sessionID)));
		return retVal;
	}
	
	private boolean userSessionsThatCount(){
		// A quick empty check before taking the lock. It avoids locking on the common path with no
		// UI users.
		if(this.activeUISessions.size() == 0){
		    return false;
        }
        synchronized(this.governedWaiters){
            long currentTime = System.currentTimeMillis();
            // A UI session counts if it finished a command within getUIPatienceTime ms. It also
            // counts if one of its commands has been running for less than
            // getUserSessionDemotionDuration ms. After that it is treated like other sessions.
            for (Long lastTimeItRanL : this.activeUISessions.values()) {
                if ((currentTime - lastTimeItRanL) < this.b.getUIPatienceTime()) {
                    return true;
                }
            }
            for(int i=0;i<this.governedRunners.size();i++){
                // did a UI session start a command recently?
                governedThreadInfo nextThreadInfo = this.governedRunners.get(i);
                if(!this.userSession(nextThreadInfo.sessionID)){
                    continue;
                }
                if((currentTime - nextThreadInfo.startTime) < this.b.getUserSessionDemotionDuration()){
                    return true;
                }
            }
            return false;
        }
	}
	
	/**
	 * Counts runners that are neither UI nor background sessions. This is the count compared
	 * against the regular-runner throttle.
	 */
	private int regularSessionCount() {
		synchronized(this.governedWaiters){
			int regular = 0;
			for (int i = 0; i < this.governedRunners.size(); i++) {
				governedThreadInfo nextThreadInfo = this.governedRunners.get(i);
                if((!this.userSession(nextThreadInfo.sessionID)) &&
                        (!this.backgroundSession(nextThreadInfo.sessionID))){
                    regular++;
                }
			}
			return regular;
		}
	}
    
    /**
     * Refreshes the last-activity time that userSessionsThatCount compares against the patience
     * time.
     */
    private void registerUserCompleteTime(long sessionID,long currentTime){
        synchronized(this.governedWaiters){
            this.activeUISessions.put(new Long(sessionID),new Long(currentTime));
        }
    }
	
	private boolean longLivedSession(long sessionID){
		synchronized(this.governedWaiters){
			return longLivedSessions.contains(new Long(sessionID));			
		}
		
	}
	private int backgroundSessionCount(){
		return 0;
	}
	
	private boolean backgroundSession(long sessionID){
		return false;
	}
	
	private boolean inReadMode() {
		return this.state.equals("Running")
				&& this.mode.equals("ReadOnly");
	}
	
	private boolean inReadWriteMode() {
		return this.state.equals("Running")
				&& this.mode.equals("ReadWrite");
	}
	
	private boolean inAdminMode() {
		return this.state.equals("Running")
				&& this.mode.equals("Admin");
	}

	/**
	 * The queue counts as full when any emitter's queued count plus the full margin exceeds its
	 * limit. For example, 95 queued, a margin of 10 and a limit of 100 gives 105 > 100, so the
	 * queue is full. Iterating the emitters is retried up to 5 times if it throws. After 5
	 * failures the emitters are treated as not full, but the held-handle count below is still
	 * checked.
	 */
	private boolean eventQueueIsFull(){
		int gotAllExceptions = 5;
		Exception iWentCrazy = null;
		while(gotAllExceptions != 0){
			try{
			    for(DSBlockingQueueEmitter nextEmitter : this.emitters.values()){
				    if((nextEmitter.getQueuedEventCount() + this.b.getGovernorEventFullMargin()) > nextEmitter.getQueueLimit()){
				        return true;
				    }
			    }
				break;
			}
			catch(Exception ie){
				logger.info("eventQueueIsFull: got this exception seeing if an event queue is full.  This is completely recoverable 5 times, so this logging line is just information and not reason to report a problem: " + ie.getClass().getName() + " with message " + ie.getMessage());
			    gotAllExceptions--;
			    iWentCrazy = ie;
			}
		}
		if(gotAllExceptions == 0){
			logger.info("eventQueueIsFull: This may really be a problem with the event emitters: " + iWentCrazy.getClass().getName() + " with message " + iWentCrazy.getMessage());
			logger.info("eventQueueIsFull: I'm going to pretend that the queue is okay and let this command run");
		}
		// the queue also counts as full when the events hold too many handles
		int totalHandleCount = 0;
		try{
			totalHandleCount = this.getTotalEventHandleCount();
		}
		catch(DSException ex){
			logger.info("eventQueueIsFull: got this exception computing the event queue's held handle count: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
			ex.printStackTrace();				
		}
		// If the handle count cannot be read, it stays 0. The queue then counts as full only when
		// the bean's block-at count is 0 or less.
		return (totalHandleCount >= this.b.getEmitAndBlockBlockAtHandleCount());
	}
	
	/**
	 * Same retry logic as eventQueueIsFull, but it uses the block-writer margin. The result is
	 * false whenever no emitter exceeds its limit or all 5 attempts fail.
	 */
	private boolean eventQueueIsFilling(){
		int gotAllExceptions = 5;
		Exception iWentCrazy = null;
		while(gotAllExceptions != 0){
			try{
			    for(DSBlockingQueueEmitter nextEmitter : this.emitters.values()){
				    if((nextEmitter.getQueuedEventCount() + this.b.getGovernorEventBlockWriterMargin()) > nextEmitter.getQueueLimit()){
				        return true;
				    }
				}
				break;
			}
			catch(Exception ie){
				logger.info("eventQueueIsFilling: got this exception seeing if an event queue is full.  This is completely recoverable 5 times, so this logging line is just information and not reason to report a problem: " + ie.getClass().getName() + " with message " + ie.getMessage());
			    gotAllExceptions--;
				iWentCrazy = ie;
			}
		}
		if(gotAllExceptions == 0){
			logger.info("eventQueueIsFilling: This may really be a problem with the event emitters: " + iWentCrazy.getClass().getName() + " with message " + iWentCrazy.getMessage());
			logger.info("eventQueueIsFilling: I'm going to pretend that the queue is okay and let this command run");
		}
		// there's no check for too many held handles here
		return false;
	}

    
	@Override
	public governorDiagnosticReport getGovernorDiagnosticReport() throws DSException{
		// The report is built from the governor's own collections, not under the governor lock.
		return new governorDiagnosticReport(this.blockedCommandReport,
				this.governedWaiters,
				this.governedRunners,
				this.activeUISessions,
				this.activeSessionUsers,
				this.activeSessionStartTimes);
		
	}

	
	@Override
	public DSIngesterStats getIngesterStats()throws DSException{
	    return this.ingesterService.getIngesterStats();
	}
	
	public ContentStoreStats getContentStoreStats()throws DSException{
	    return this.contentStore.getStats();
	}
	
	public String getContentStoreSizes()throws DSException{
		return this.contentStore.getContentStoreSizes();
	}
	
	
}
