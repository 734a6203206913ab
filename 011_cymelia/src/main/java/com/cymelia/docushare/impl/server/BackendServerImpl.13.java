package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.monitor.DSService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import org.apache.log4j.Logger;

public class BackendServerImpl extends AbstractBackendImpl
implements BackendServer, IConfigurable, DSService, DSListener { 

	public DSServerPropertyBean b = new DSServerPropertyBean();
	public Logger logger = null;
	public Logger eLogger = null;
	
    // used by Emitters and Dispatchers to send events
    class DSBlockingQueueEmitter extends ArrayBlockingQueue<DSEventObj>
    {

		private static final long serialVersionUID = -1L;
		protected BackendServerImpl bserver;
		protected int types;
    	protected boolean isToast;
    	private boolean allowBlockedEmitters = true;
    	protected String queueName;
		private int throttlingSize;
    	
		public DSBlockingQueueEmitter(BackendServerImpl bserver, String queueName, int types, int throttlingSize) {

			super(throttlingSize, true);
			
			this.bserver = bserver;
			this.queueName = queueName;
			this.types = types;
			this.throttlingSize = throttlingSize;
			receiverLastActive = System.currentTimeMillis();
		}
		
		public int getTypes() {
			
			return types;
		}
		
		public void setTypes(int types) {
			
			this.types = types;
		}
		
		public boolean isNamedQueue() {
			
			return false;
		}
		
		public String getQueueName() {
			
			return queueName;
		}
		
		public int getQueueLimit() {
			
			return throttlingSize;
		}
		
		public void stopAnyBlockedEmitters() {
			bserver.logger.trace("DSBlockingQueueEmitter.stopAnyBlockedEmitters: clearing the queue to get rid of "
					+ "hung callers to emitEvents, and to leave room for a possible poison pill (see DSBlockingQueueDispatcher.shutdown())");
			// This flag is cleared before the queue is emptied, so emitters loop-testing it stop
			// rather than refill the freed space.
			allowBlockedEmitters = false;
			// frees room so that callers blocked in put() can finish
			clear(); 
		}
		
	    private long timeLastEventWasEmitted = 0;
		public synchronized void emitEvents(DSEventObj[] events) throws DSException
        {
			timeLastEventWasEmitted = System.currentTimeMillis();
			// Once blocked emitters are disallowed, the loop stops as soon as the queue is full,
			// so put() is never entered without room. While they are allowed, put() may block
			// until a receiver drains the queue.
			for (int i = 0; i < events.length && (allowBlockedEmitters || remainingCapacity() != 0); i++) {
                try {
					if(null!=eLogger)
					{
						eLogger.info(getQueueName()+":\t"+events[i].toString());
					}
                    put(events[i]);
                } catch (InterruptedException e1) {
                	// try again
					try {
						put(events[i]);
					} catch (InterruptedException e) {
	                	bserver.logger.error("Timed out pushing an event onto an ad hoc queue (" + queueName + ")");
						throw new DSException("Timed out pushing an event onto an ad hoc queue (" + queueName + "): ", e);
					}
                }
			}
        }
		
		// emits events without overflowing the queue, and without exceeding the total
		// number of handles allowed in memory at one time
		public void emitAndBlock(ArrayList<DSEventObj> events, long emitAndBlockSleepTime, int emitAndBlockBlockAtPercentFull, int emitAndBlockBlockAtHandleCount)
																						throws DSException {
			
			// The loop ends at once when stopAnyBlockedEmitters() clears allowBlockedEmitters or
			// this queue's emitter is no longer registered. The remaining events are then dropped
			// without being emitted.
			while (events.size() > 0 && allowBlockedEmitters && bserver.haveEmitter(getQueueName())) { // this will exit quickly if stopAnyBlockedEmitters() is called
				
				int numberOfFreeHandleSlots = emitAndBlockBlockAtHandleCount - bserver.getTotalEventHandleCount();
				
				// Percent of the fair queue's fixed capacity in use, truncated to an int. Example:
				// capacity 200 with 150 remaining gives 50 / 200 * 100 = 25.
				int percentFull = ( (new Float( new Float(throttlingSize - this.remainingCapacity()).floatValue() / new Float(throttlingSize).floatValue() * 100.0)) ).intValue();
				
				// An event is emitted only while the queue has room, handle slots are free and the
				// fill level is under the threshold. An event whose own handle count reaches the
				// total limit is still let through, so one oversized event cannot block the
				// emitter forever.
				if (this.remainingCapacity() > 0 && numberOfFreeHandleSlots > 0 && 
												( (events.get(0).getHandleCount() <= numberOfFreeHandleSlots) ||
												  (events.get(0).getHandleCount() >= emitAndBlockBlockAtHandleCount)
												) &&
												percentFull < emitAndBlockBlockAtPercentFull) {
					this.emitEvents(new DSEventObj[]{events.get(0)}); // can send event(s) to the queue
					events.remove(0);
					
					
				}
				else // sleep, then retest
				{
					bserver.logger.trace("DSBlockingQueueEmitter.emitAndBlock: on queue " + getQueueName() + ": sleeping with " + events.size() + 
							" remaining events to emit, given numberOfFreeHandleSlots of " + numberOfFreeHandleSlots + ", Remaining Capacity() of " + 
							this.remainingCapacity() + ", percent full at " + percentFull + ", and " + events.get(0).getHandleCount() + " total handles on my zeroth event");
					
					// A timed wait rather than a plain sleep, so wakeupBlockedEmitters() can end
					// the wait early through notifyAll(). An interrupt only causes the conditions
					// to be tested again.
					synchronized(this) { // let a new receiver instruct us to wake up and retest
						try {
							this.wait(emitAndBlockSleepTime);
						} catch (InterruptedException e) {
							; // might let an interrupting get past, so don't complain, just try again
						}
					}
				}
			}
		
		}
		
		public void wakeupBlockedEmitters() {
			
			synchronized(this) { // let a new receiver instruct us to wake up and retest
				this.notifyAll();
			}
		}
		
        public int getQueuedEventCount()
        {
            return size();
        }
        
        public int getTotalHandleCount()
        {
        	int handleCount = 0;
        	Iterator<DSEventObj> iter = this.iterator();
        	while (iter.hasNext()) {
        		DSEventObj eventObj = iter.next();
        		handleCount += eventObj.getHandleCount();
        	}
        	return handleCount;
        }
        
        
        public boolean receiverWasOncePresent = false;
        public long timeWeLastReturnedEvents = 0;
        public int numberOfReceivedEvents = 0;
        public DSEventObj receiversTopEvent = null;
        public DSEventObj[] receiveEvents(int handleCount, int eventCount, long blockThisManyMilliseconds) throws DSException
        {
			// Receivers must call back within the heartbeat period, because stillActive() derives
			// the timeout from this block time.
			if (blockThisManyMilliseconds > b.getEventReceiverHeartbeat())
				throw new DSException(1164, "Value for blockThisManyMilliseconds may not exceed the configured DSServerProperties.eventReceiverHeartbeat time.");
        	
        	receiverWasOncePresent = true;
        	receiverLastActive = System.currentTimeMillis();
        	receiveBlockTime = blockThisManyMilliseconds;
            
        	timeWeLastReturnedEvents = 0;
            numberOfReceivedEvents = 0;
            receiversTopEvent = null;
            int gottenHandleCount = 0;
            List<DSEventObj> allEvents = null;
            List<DSEventObj> returnThese = null;
            try
            {
            	
                DSEventObj nextEvent = null;
                // A block time of zero drains up to eventCount events without waiting. It stops
                // early once the handle limit is met, and a handle limit of -1 means no handle
                // limit.
                if (blockThisManyMilliseconds == 0)
                {
                	// if 0, then don't block, just return what is queued right now
                	allEvents = new ArrayList<DSEventObj>();
                	for (int i = 0; i < eventCount; i++)
                	{
	                    nextEvent = poll();
	                    if (nextEvent == null)
	                    	break;
	                    
	                    allEvents.add(nextEvent);
	                    
	                    gottenHandleCount += nextEvent.getHandleCount();
						// The event that crosses the handle limit is kept, so the returned handle
						// total may exceed handleCount.
						if (handleCount != -1 && gottenHandleCount >= handleCount)
							break;
                    }
                	
                    timeWeLastReturnedEvents = System.currentTimeMillis();
                	numberOfReceivedEvents = allEvents.size();
                	
                    if (allEvents.size() == 0)
                    	return new DSEventObj[0]; // nothing in queue
                    
                    DSEventObj[] returnToCaller = allEvents.toArray(new DSEventObj[allEvents.size()]);
                    
    				receiversTopEvent = returnToCaller[0];

                    return returnToCaller;
                }
                
                returnThese = new ArrayList<DSEventObj>();
                int next = 0;
                long remainingDuration = blockThisManyMilliseconds;
                // Each pass waits only for the time still left, so the total wait stays close to
                // blockThisManyMilliseconds. A negative block time returns an empty array without
                // polling.
                while (remainingDuration > 0 && returnThese.size() < eventCount)
                {
                	// poll for at most the time still left, until enough events or handles are gotten
                	
                	long pollStartTime = System.currentTimeMillis();
                	
                    nextEvent = poll(remainingDuration, TimeUnit.MILLISECONDS);
    
                    if(nextEvent != null)  {
                    	returnThese.add(nextEvent);
                    	
						gottenHandleCount += nextEvent.getHandleCount();
						if (handleCount != -1 && gottenHandleCount >= handleCount) {
							break;
						}
					}
                    remainingDuration -= (System.currentTimeMillis() - pollStartTime);
                }
                
                DSEventObj[] events = (DSEventObj[])(returnThese.toArray(new DSEventObj[returnThese.size()]));

                timeWeLastReturnedEvents = System.currentTimeMillis();
                receiverLastActive = timeWeLastReturnedEvents;
                numberOfReceivedEvents = events.length;
                if (events.length > 0) {
                	receiversTopEvent = events[0];
                }
                
                return events;
            }
            catch(Throwable e)
            {
                // events already taken off the queue won't reach the caller, so log and commit them
            	
            	int totalOrphaned = (allEvents != null ? allEvents.size() : 0) +
            						(returnThese != null ? returnThese.size() : 0);

            	if (totalOrphaned > 0) {
            		bserver.logger.error("receiveEvents: missing " + totalOrphaned + 
            						" events due to this exception: " + e.getClass().getName() + 
            						" with this message: " + e.getMessage());

            		if (allEvents != null) {
            			cleanupMissedEvents(allEvents.toArray(new DSEventObj[allEvents.size()]));
            		}
            		if (returnThese != null) {
            			cleanupMissedEvents(returnThese.toArray(new DSEventObj[returnThese.size()]));
            		}
            	}
            	
                if(e instanceof InterruptedException)
                    throw new DSException(1156, "receiveEvents: timed out on " + queueName, e);
                else
                    throw new DSException(2, "receiveEvents: trouble with " + queueName, e);
            }
       
        }

        
        public long receiverLastActive = 0;
        private long receiveBlockTime = 1 * 60 * 1000;
        public boolean stillActive() {
        	
        	// A receiver counts as alive for ten times its last requested block time since it was
        	// last active. Example: with the default of one minute, it is dropped after ten idle
        	// minutes.
        	if(System.currentTimeMillis() < (receiverLastActive + (receiveBlockTime * 10)))
        		return true;
        	
        	// else, this receiver is dead, so unhook
			try {
				bserver.removeEventReceiver(queueName);
			} catch (DSException e) {
            	bserver.logger.error("DSBlockingQueueEmitter.stillActive could not remove event receiver for " + queueName + ", just continuing after this exception: " + e.toString());
			}
        	return false;
        }

		private void cleanupMissedEvents(DSEventObj[] events) {

			if(events == null || events.length == 0)
				return;

			// log the missed events, then commit them so that they won't be delivered again
			try {
				String[] batchIDs = new String[events.length];
				int[] sequenceNumbers = new int[events.length];
				for (int i = 0; i < events.length; i++)
				{
	                try {
	                	// Each event's toString() may itself throw. A placeholder is logged
	                	// instead so the commit can still go ahead.
	                	bserver.logger.error("  getBatches missed event: " + events[i].toString());
	                }
	                catch (Exception e2) {
	                	bserver.logger.error("  getBatches missed event: " + "(fail)");
	                }
					batchIDs[i] = events[i].getBatchID();
					sequenceNumbers[i] = events[i].getSequenceNumber();
				}
				
				// Committing marks these events as handled for this queue even though no receiver
				// saw them.
				commitEvent(queueName, batchIDs, sequenceNumbers);
			}
			catch(Throwable t)
			{
        		bserver.logger.error("cleanupMissedEvents: trouble trying to commit, got this exception: " + t.getClass().getName() + 
						" with this message: " + t.getMessage());
			}
			
		}
		
		
        public DSEventBatch[] getBatches(int eventCount, long extraMillisecondsIfIncompleteBatch, long blockThisManyMilliseconds) throws DSException
        {
    	
        	receiverWasOncePresent = true;
        	receiversTopEvent = null;
        	
        	// sleep remainingDuration milliseconds, then if there are
        	// incomplete batches, resleep for up to extra milliseconds 
        	// from the last time we wake up
        	long remainingDuration = blockThisManyMilliseconds;
        	long pollWait = blockThisManyMilliseconds;
        	
        	
        	int numberOfEvents = 0;
        	List<DSEventBatch> batches = new ArrayList<DSEventBatch>();
    		
        	// two structures needed to handle the fact that complete batches
        	// can be returned even if there is a single incomplete batch, 
        	// once the maximum time to poll has been reached
    		HashMap<String, ArrayList<DSEventObj>> batchesInProgress = new HashMap<String, ArrayList<DSEventObj>>();
    		// The map gives lookup by batch ID, and this list keeps the order in which batches
    		// started, so incomplete batches are returned in arrival order.
    		List<String> inProgressIDsInOrder = new ArrayList<String>();
    		
    		collect: {
            try {
        			
        		do {
	            	
        			DSEventObj nextEvent = null;
		        	
	        		long pollStartTime = System.currentTimeMillis();
	        		
	        		if(BackendServerImpl.this.logEventSystem()) 
	        			bserver.logger.info("++**--- before poll at " + pollStartTime + ", remaining " + remainingDuration);
	        		
                    nextEvent = poll(pollWait, TimeUnit.MILLISECONDS);
	        		
	        		if (nextEvent != null)
	        		{
		        		ArrayList<DSEventObj> eventsForThisBatch = batchesInProgress.get(nextEvent.getBatchID());
		        		if (eventsForThisBatch == null)
		        		{
		        			eventsForThisBatch = new ArrayList<DSEventObj>();
		        			
		        			batchesInProgress.put(nextEvent.getBatchID(), eventsForThisBatch);
		        			inProgressIDsInOrder.add(nextEvent.getBatchID());
		        			
		        			if (bserver.logger.isDebugEnabled() && batchesInProgress.size() > 1) {
		        				bserver.logger.debug("++ starting new batch " + 
		        						nextEvent.getBatchID() + " when batchesInProgress count is " + 
		        						batchesInProgress.size());
		        			}
		        		}
		        		eventsForThisBatch.add(nextEvent);
		        		numberOfEvents++;
			        	
		        		if(BackendServerImpl.this.logEventSystem())
		        			bserver.logger.info("++** poll got evt# " + numberOfEvents + " at " + System.currentTimeMillis() +
								" size=" + eventsForThisBatch.size() + " nextCount=" + nextEvent.getEventsCount());

	                    receiversTopEvent = nextEvent;
	                    
	                    // A batch is complete when the count of collected events equals the events
	                    // count carried on its events.
	                    if (eventsForThisBatch.size() == nextEvent.getEventsCount()) // this batch has ended
	                    {
	                    	batches.add(new DSEventBatch(nextEvent.getTriggerCommand(), eventsForThisBatch.toArray(new DSEventObj[eventsForThisBatch.size()]))); 
	                    	batchesInProgress.remove(nextEvent.getBatchID());
		        			inProgressIDsInOrder.remove(nextEvent.getBatchID());
	                    }
				    }
					
					// The call returns early only when the quota is met and no batch is partly
					// collected, so batches are not split needlessly.
					if (numberOfEvents >= eventCount && batchesInProgress.size() == 0){ 
						if(BackendServerImpl.this.logEventSystem()) 
							bserver.logger.info("++**1 filled quota");
						break collect;
					}
					
					remainingDuration -= (System.currentTimeMillis() - pollStartTime);
					// After the main time runs out, each further poll waits the extra time. This
					// wait restarts after every event, so a batch that keeps arriving can extend
					// the call.
					pollWait = remainingDuration > 0 ? remainingDuration : extraMillisecondsIfIncompleteBatch;
					
					if(remainingDuration <= 0 && batchesInProgress.size() == 0) {
						if(BackendServerImpl.this.logEventSystem()) 
							bserver.logger.info("++**2 passed max time, remainingDuration = " + remainingDuration);
						break collect;
					}
					
        		} while (remainingDuration + extraMillisecondsIfIncompleteBatch > 0);

				// and if any events from an incomplete batch exist,
				// do to the extra max time setting, then at least
				// send the partial batch, so the receiver doesn't 
				// just think it never comes
        		
        		for (String nextBatchID : inProgressIDsInOrder) {
        			ArrayList<DSEventObj> eventsForThisBatch = batchesInProgress.get(nextBatchID);
					DSEventObj firstEvent = eventsForThisBatch.get(0);
					batches.add(new DSEventBatch(firstEvent.getTriggerCommand(), eventsForThisBatch.toArray(new DSEventObj[eventsForThisBatch.size()])));
                	
					bserver.logger.info("getBatches: +++ returning incomplete batch " + nextBatchID + ", " + firstEvent.getTriggerCommand());
					
					if(BackendServerImpl.this.logEventSystem()) 
						bserver.logger.info("++3 incomplete batch " + nextBatchID + ", type " + firstEvent.getType() + ", handles " + 
									firstEvent.getHandleCount() + ", got " + eventsForThisBatch.size() + " of " + firstEvent.getEventsCount());
                }
        		
				if(BackendServerImpl.this.logEventSystem()) 
					bserver.logger.info("++**3 passed max time + extra for incomplete");
                
        	}
        	catch (Throwable e) { // events already taken off the queue won't reach the caller, so log and commit them
            	
            	// This counts batches, not events, despite the log wording. All collected events,
            	// whole or partial, are committed as missed.
            	int totalOrphaned = batches.size() + batchesInProgress.size();
            	if (totalOrphaned > 0) {

            		bserver.logger.error("getBatches: WARNING will miss " + totalOrphaned + 
            				" events due to this exception: " + e.getClass().getName() + 
            				" with this message: " + e.getMessage());

            		for (DSEventBatch batch : batches) {
            			cleanupMissedEvents(batch.getEvents());
            		}
            		for (ArrayList<DSEventObj> nextIncomplete : batchesInProgress.values()) {
            			cleanupMissedEvents(nextIncomplete.toArray(new DSEventObj[nextIncomplete.size()]));
            		}
            	}
            	
                if(e instanceof InterruptedException)
                    throw new DSException(1156, "getBatches: timed out on " + queueName, e);
                else
                    throw new DSException(2, "getBatches: trouble with " + queueName, e);
            }
    		}
        	
        	timeWeLastReturnedEvents = System.currentTimeMillis();
        	numberOfReceivedEvents = numberOfEvents;
        	
			if (logEventSystem())
                bserver.logger.info("++** returning " + batches.size());

            return (DSEventBatch[]) batches.toArray(new DSEventBatch[batches.size()]);   
        }
    };
    
    // a queue whose name is known, so its pending events are read back from the database on init
    class DSNamedBlockingQueueEmitter extends DSBlockingQueueEmitter
    {

		private static final long serialVersionUID = -1L;

		public DSNamedBlockingQueueEmitter(BackendServerImpl bserver, String queueName, int types, int numberOfEvents) {

			super(bserver, queueName, types, numberOfEvents);
		}
		
		@Override
		public boolean isNamedQueue() {
			
			return true;
		}
		
		public void init(DbConnection connection) throws DSException {
			
			ArrayList<DSEventObj> unprocessedEvents = connection.getQueuedEvents(queueName);
			try {
				for (int j = 0; j < unprocessedEvents.size(); j++) {
					put(unprocessedEvents.get(j));
				}
			} catch (InterruptedException e) {
				bserver.logger.error("DSNamedBlockingQueueEmitter.init: Trouble reading in persisted events for "
						+ getQueueName() + ". Got this exception: " + e.getClass().getName() + " with this message: "
						+ e.getMessage());
			}
		}
		
		@Override
		public void put(DSEventObj o) throws InterruptedException {
			// clear any pending interrupt before blocking
			Thread.interrupted();
			super.put(o);
		}
		
		@Override
		public DSEventObj take() throws InterruptedException {
			// clear any pending interrupt before blocking
			Thread.interrupted();
			DSEventObj o = super.take();
			return o;
		}
		
		boolean inReadWriteMode() {
			try {
				return bserver.readWriteModeNeeded();
			} catch (DSException e) {
				return false;
			}
		}
    }
    
    // periodically unhooks unnamed queue receivers that have stopped asking for events
    class ReceiverHeartbeat extends Thread {
    	
    	private BackendServerImpl bserver = null;
    	private long heartbeatMillis = 0;
    	/**
    	 * A copy-on-write set lets register and unregister run while run() iterates without a
    	 * ConcurrentModificationException.
    	 */
    	private Set<DSBlockingQueueEmitter> unnamedQueueReceivers = new CopyOnWriteArraySet<DSBlockingQueueEmitter>();
    	private boolean keepGoing = true;
    	
    	ReceiverHeartbeat(BackendServerImpl bserver) {
    		
    		this.bserver = bserver;
    		heartbeatMillis = bserver.b.getEventReceiverHeartbeat();
    	}
    	
    	public void register(DSBlockingQueueEmitter emitter) {
    		
    		unnamedQueueReceivers.add(emitter);
    	}
    	
    	public void unregister(String queueName) {
    		
    		DSBlockingQueueEmitter removee = null;
    		for (DSBlockingQueueEmitter emitter : unnamedQueueReceivers) {
    			try {
    				if (emitter.getQueueName().equals(queueName)) {
    					removee = emitter;
    					break;
    				}
    			} catch (Exception e) {
    				if (bserver.logger.isDebugEnabled())
    					bserver.logger.debug("ReceiverHeartbeat.unregister: continuing after this exception: " + e.toString());
    			}
    		}
    		
    		if (removee != null)
    			unnamedQueueReceivers.remove(removee);
    		else if (bserver.logger.isDebugEnabled())
    			bserver.logger.debug("ReceiverHeartbeat.unregister: no receiver found for " + queueName + ", just continuing");
    	}
    	
    	public void shutdown() {
    		
    		keepGoing = false;
    	}
    	
    	@Override
    	public void run() {
    		
    		try {
    			// Reset on start, so a shutdown() called before run() begins is overridden.
    			keepGoing = true;
    			while (keepGoing) {
    				try {
    					try {
    						Thread.sleep(heartbeatMillis);
    					} catch (InterruptedException e) {
    						; // just check again
    					}
    					
    					// Rechecked after sleeping so that shutdown() during the sleep ends the
    					// thread without another sweep.
    					if (!keepGoing)
    						return;
    					
    					ArrayList<DSBlockingQueueEmitter> gone = new ArrayList<DSBlockingQueueEmitter>();
    					for (DSBlockingQueueEmitter emitter : unnamedQueueReceivers) {
    						boolean ok = true;
    						try {
    							// A receiver whose liveness check throws is treated as gone.
    							// stillActive() itself removes a dead receiver from the server
    							// before it is dropped here.
    							ok = emitter.stillActive();
    						} catch (Exception exc) {
    							ok = false;
    						}
    						if (!ok)
    							gone.add(emitter);
    					}
    					
    					if (gone.size() > 0)
    						unnamedQueueReceivers.removeAll(gone);
    				}
    				catch (OutOfMemoryError oom) {
    					try {
    						try {
    							Thread.sleep(1000);
    						} catch (InterruptedException e) {
    							;
    						}
    						bserver.logger.error("ReceiverHeartbeat.run: got OutOfMemoryError, just try again");
    					} catch (Throwable e) {
    						;
    					}
    				}
    				catch (Throwable e2) {
    					bserver.logger.error("ReceiverHeartbeat.run: got this exception in loop: " + e2.toString() + ".  Continuing.");
    					e2.printStackTrace();
    				}
    			}
    			return;
    		}
    		catch (Exception e) {
    			bserver.logger.error("ReceiverHeartbeat.run: got this exception outside loop: " + e.getClass().getName() + 
    					" with this message: " + e.getMessage());
    			e.printStackTrace();
    			return;
    		}
    		finally {
    			bserver.logger.trace("ReceiverHeartbeat.run: done, outta here");
    		}
    	}
    }
}
