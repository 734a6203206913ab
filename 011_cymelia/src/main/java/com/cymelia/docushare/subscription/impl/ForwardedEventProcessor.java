/*
 * A timer task that drains subscription events forwarded to the "subscriptionQ" receiver for
 * either the daily or the weekly period, chosen at construction. Each run opens an admin session
 * and, while events remain, pulls groups of subscribed batches, fetches each batch's applicable
 * subscriptions, runs workflow content rules at once and hands email subscriptions to one
 * EmailHandler shared for the run, then commits each batch. Queued mails go out once the loop
 * ends, and the outer finally closes every resource. Static flags keep two runs of the same period
 * from overlapping, shutdown() coordinates through the running and stopRequested fields, and
 * countThroughput plus the getters expose progress and timing statistics.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSSubscribedBatch;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.client.DSForwardedEventReceiver;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.mailService.EmailHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

class ForwardedEventProcessor extends TimerTask 
	{
	private SubscriptionUtils utils = null;
	private boolean isDaily;
	private DSLogger logger = null;
	private DSSessionSpecial dssession = null;
	private boolean running = false;
	private boolean stopRequested = false;
	/**
	 * Static, so shared by every instance: a daily run makes any other daily instance skip its
	 * tick, and likewise for weekly, until the outer finally of run clears the flag.
	 */
	private static boolean runningDailyNow = false;
	private static boolean runningWeeklyNow = false;
	/**
	 * These counters are set only in the constructor and only grow in run, so they accumulate
	 * across every scheduled execution of this instance.
	 */
	private int batchesReceived = 0;
	private int batchesCommitted = 0;
	private int contentRulesInitiated = 0;
	private int contentRulesFinished = 0;
	private int emailSubsInitiated = 0;
	private int emailSubsFinished = 0;
	private Date lastRuntime = null;

	// Keep track of the max and min processing times for a group of 4
	private static int MINMAXCOUNT = 4;
	private long totalProcessingTime = 0;
	/**
	 * Kept in descending order by countThroughput, largest first; zeros are slots not yet filled.
	 */
	private long[] maxProcessingTimes = { 0, 0, 0, 0 };
	/**
	 * Kept in ascending order, smallest first; a zero marks a slot that countThroughput treats as
	 * free.
	 */
	private long[] minProcessingTimes = { 0, 0, 0, 0 };
	
	
	
	//---------------------------------------------------------------------------------------
	public ForwardedEventProcessor(String timePeriod, SubscriptionUtils utils)
		{
		this.utils = utils;
	    // Any period other than exactly "daily" selects weekly processing, and a null timePeriod
	    // throws NullPointerException.
	    isDaily = timePeriod.equals("daily");
	    
	    logger = SubscriptionSvc.getLogger();
		running = false;
		stopRequested = false;

		//stats for inprogess subscriptions
		batchesReceived = 0;
		batchesCommitted = 0;
		contentRulesInitiated = 0;
		contentRulesFinished = 0;
		emailSubsInitiated = 0;
		emailSubsFinished = 0;
		lastRuntime = null;

		// throughput stats
		totalProcessingTime = 0;
		maxProcessingTimes = new long[] { 0, 0, 0, 0 };
		minProcessingTimes = new long[] { 0, 0, 0, 0 };

		if (logger.isTraceEnabled())
			logger.trace("Initializing processor task for " + (isDaily ? "Daily" : "Weekly") + " subscription processing");
		}





	//--------------------------------------------------------------------------------------------------
	public  void run() 
		{
		// This return sits before the try, so a skipped tick never reaches the finally that would
		// clear the flag owned by the other run.
		if ((isDaily && runningDailyNow) || ((!isDaily) && runningWeeklyNow))
			{
			logger.info("Found a previous " + (isDaily ? "Daily" : "Weekly") + " still running.  I'll skip this time.");
			return;
			}

		// Set just before the try so that the outer finally clears it on every exit, normal or
		// failing.
		if (isDaily) runningDailyNow = true;
		else runningWeeklyNow = true;

	    lastRuntime = new Date();
		if (logger.isTraceEnabled())
    		logger.trace("Starting " + (isDaily ? "Daily" : "Weekly") + " subscription processing at " + lastRuntime.toString());
		
		DSForwardedEventReceiver receiver = null;
		EmailHandler emailManager = null;   // not created until needed
		ContentRuleManager contentRuleManager = null;   // not created until needed

		// need this select set to retrieve info needed to process subscription
		DSSelectSet applicableSelectSet = new DSSelectSet(new String[]{"title",
				                                                       "notification_action",
				                                                       "events",
				                                                       "subscription_scope",
				                                                       "period",
				                                                       "recipient_activity",
				                                                       "external_recipients",
				                                                       "sender",
				                                                       "workflow_name",
				                                                       "workflow_data",
				                                                       "rulesEnabled",
				                                                       "rulesStarts"}); 


		try
			{
			// Kept in a field because inAdminMode reads the same session while batches are
			// processed.
			dssession = (DSSessionSpecial) utils.getAdminSession();
			receiver = dssession.getForwardedEventReceiver("subscriptionQ");
			// running becomes true only once the session and receiver are open, and shutdown waits
			// on it; resetting stopRequested here means a stop asked for before this point does
			// not carry into this run.
			running = true;
			stopRequested = false;
			List<DSSubscribedBatch> fBatches = null;
			// ok, TESTING ONLY:
			if ((System.getProperty("com.cymelia.docushare.sqa.ForwardedEventProcessor.fakeOOM") != null) &&
				(System.getProperty("com.cymelia.docushare.sqa.ForwardedEventProcessor.fakeOOM").equalsIgnoreCase("true")))
				{
				// An Error is not caught by the outer catch clauses, which handle only Exception
				// types, so it leaves run after the finally has closed everything.
				throw new OutOfMemoryError("FAKE for testing");
				}
			// The loop subtracts each committed batch's event count from this and stops once it
			// reaches zero or below, or when a stop is requested.
			int totalWaitingEvents = receiver.getForwardedEventCount(isDaily);
			while ((totalWaitingEvents > 0) & (!stopRequested))
    			{			
				// The limit is read again on every pass rather than once per run.
				int maxBatchCount = utils.getConfig().getMaxEventsToReceive();
				try
                    {
					fBatches = receiver.receiveSubscribedBatches(maxBatchCount,isDaily);
					if (logger.isDebugEnabled())
						logger.debug("ForwardedEventProcessor.run: got " + fBatches.size() + " subscribed batches");
					}
				catch(Exception e2)
					{
					utils.setLastException(e2);
					logger.error("ForwardedEventProcessor.run: WARNING Problem getting forwarded batches. Bailing after this exception: " + e2.getClass().getName() +
					" with this message: " + e2.getMessage());
					e2.printStackTrace();
					// Zeroing the count ends the while loop at its next test, so one failed
					// receive ends the run, yet the normal post-loop path still sends any mails
					// already queued.
					totalWaitingEvents = 0;  // bail on abort
					continue;
					}
				catch(Throwable t)
					{
					utils.setLastException(t);
					logger.error("ForwardedEventProcessor.run: WARNING Problem getting forwarded batches. Bailing after this throwable: " + t.toString());
					t.printStackTrace();
					totalWaitingEvents = 0;  // bail on abort
					continue;
					}
				// Counted before processing, so batchesReceived minus batchesCommitted gives the
				// batches whose commit did not succeed.
				batchesReceived += fBatches.size();
				 
				List<DSSubscription> emailSubs = null;
				for (DSSubscribedBatch fBatch : fBatches)
					{
					// clear for each batch
					emailSubs=new ArrayList<DSSubscription>();
					DSEventBatch batch = null;
					DSEventObj[] batchEvents=null;

					// Start time for countThroughput; the measured span covers fetching
					// subscriptions and running content rules but not the email step, which comes
					// after it.
					long batchStart = System.currentTimeMillis();
					try
						{
						batch = fBatch.getBatch();
						batchEvents = batch.getEvents();
						// Polls once a second for as long as inAdminMode reports true; interrupts
						// are swallowed, so only the mode change ends the wait.
						while (inAdminMode())
							{
							try	// wait for admin panel to finish with this
								{
								Thread.sleep(1000);
								}
							catch (InterruptedException intException)	
								{ }
							}
						// now go get details for all the applicable subscriptions
						List<DSHandle> allSubs = fBatch.getApplicableSubscriptions();
				
						// now select those full details form server
						DSObjectIterator subIter = dssession.getObjects(allSubs.toArray(new DSHandle[allSubs.size()]),applicableSelectSet);
						// Each subscription has its own try, so one failing subscription is logged
						// and the rest of the batch still runs.
						while (subIter.hasNext()) 
							{
							try 
								{
								DSSubscription nextSub = (DSSubscription) subIter.nextObject();
								// A null notification action would throw here and be logged by the
								// per-subscription catch rather than stopping the batch.
								if ( nextSub.getNotificationAction().equals("email"))
									{
									// put this on list to be processed by batch email processor
									emailSubs.add(nextSub); 
									}
								else if (nextSub.getNotificationAction().equals("workflow") && (nextSub.getRulesEnabled()) )
									{
									// The increment after runContentRule is skipped when it
									// throws, so contentRulesInitiated minus contentRulesFinished
									// counts rules that failed.
									if (utils.isLicensed(23L))
										 {  // now run content ruules synchronously one at a time
										 if (contentRuleManager == null) // no? must be first pass through, get one
											 contentRuleManager = ContentRuleManager.getContentRuleManager(utils);
										 contentRulesInitiated++;
										 contentRuleManager.runContentRule(
												 nextSub,
												 utils.getEventHandlesForContentRule(batch.getEvents()),
												 Arrays.asList(batch.getEvents()));
										 contentRulesFinished++;
										 }
									else logger.error("Site not licensed to run content rule for " + nextSub.getHandle());
									}
								else 
									{
									logger.error("ForwardedEventProcessor: ERROR unexpected action here: " + nextSub.getNotificationAction());
									}
								}
							catch (Exception e4)
								{
								utils.setLastException(e4);
								logger.error("ForwardedEventProcessor.run: CONTINUING after this exception processing subscriptions for batch: " + e4.getClass().getName() +
								" with this message: " + e4.getMessage() + ".  Continuing.");
								e4.printStackTrace();
								}
							}
						// Reads the first event, so an empty event array throws here and lands in
						// the batch-level Throwable catch, skipping the email step for that batch.
						countThroughput(batchEvents[0].getTimestamp(), batchStart, System.currentTimeMillis());
		
						// now send email subscriptions all at once.
						if (emailSubs.size()>0)
							{
							// Need an email handler
							if (emailManager == null)  // none yet, make one
								{
								// One handler serves all batches in this run, so mails built for
								// different batches accumulate until sendAllMails after the loop.
								emailManager = new EmailHandler(utils, utils.getMailService(),(isDaily ? "daily" : "weekly"));
								}
							if (logger.isDebugEnabled())
								logger.debug("ForwardedEventProcessor.run: sending " + emailSubs.size() + " Subscriptions for email processing");
							// ok, this will now actually build mails and add them to email mgr
							emailSubsInitiated += emailSubs.size();
							emailManager.processSingleBatch(emailSubs.toArray(new DSSubscription[emailSubs.size()]),batch);  // one at a time!
							emailSubsFinished += emailSubs.size();
							}
						}
					catch (OutOfMemoryError oom)
						{
						// log it and pause briefly before moving on
						try
							{
							// The error is swallowed after a one-second pause; the finally below
							// still commits the batch, so it is not processed again.
							logger.error("SubscriptionEventReceiver.run: got OutOfMemoryError, just try again");
							Thread.sleep(1000);
							}
						catch (Throwable t)
							{ }
						}
					catch (Throwable e3)
						{
						// Any other failure lands here; if getBatch itself was what failed, batch
						// stays null and the finally skips the commit.
						utils.setLastException(e3);
						// if anything goes wrong with this instance, fall through and commit it - oh well
						String bailMsg=null;
						try
							{
							// Fetched again because batch may still be null when getBatch was the
							// failing call.
							bailMsg = fBatch.getBatch().getTriggerCommand().toString();
							}
						catch(Exception e)
							{ 
							logger.error("ForwardedEventProcessor.run: going ahead despite trouble getting the trigger command because of this: " + e.getClass().getName() +
									" with this message: " + e.getMessage());
							bailMsg = "(no triggerCommand)";
							}
						logger.error("ForwardedEventProcessor.run: CONTINUING after this exception processing batch for " + bailMsg + ": " + e3.getClass().getName() +
								" with this message: " + e3.getMessage() + ".  Continuing.");
						e3.printStackTrace();
						}
					finally
						{
						if (batch!=null)  // one was received! in this order, commit happens even if email processing fails
							{
							try
								{
								// The batch ID comes from the first event, so an empty event array
								// throws here and is caught below, leaving the batch uncommitted
								// and the waiting count unchanged.
								receiver.commitBatches("subscriptionQ",new String[] {batch.getEvents()[0].getBatchID()},isDaily);  
								batchesCommitted++;  // commit works on (this) particular batch
								// Only a successful commit lowers the remaining count: with 120
								// waiting, a 50-event batch leaves 70 and the outer loop goes on.
								totalWaitingEvents -= batchEvents.length;
								}
							catch(Exception e4)
								{
								utils.setLastException(e4);
								logger.error("ForwardedEventProcessor: CONTINUING after this exception committing batches: " + e4.getClass().getName() + " with this message: " + e4.getMessage());
								e4.printStackTrace();
								}
							}
						
						// Breaking out of the batch loop returns to the while test, which also
						// sees stopRequested and ends the run.
						if (stopRequested==true) break;  // move on from processing received batches if we are stopping
						}
					}
				}  // end of looks for batches to do
			// Cleared before mails are sent, so shutdown can return while sendAllMails and the
			// closing steps in the finally are still running.
			running = false;
			if (emailManager !=null)
				emailManager.sendAllMails();
			return;
			}
		catch(DSException e)
			{
			// DSException and other Exceptions end the run the same way; the finally still closes
			// resources and clears the period flag.
			utils.setLastException(e);
			logger.error("ForwardedEventProcessor.run: terminating after this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
			e.printStackTrace();
			return;
			}
		catch(Exception ex)
			{
			utils.setLastException(ex);
			logger.error("ForwardedEventProcessor.run: terminating after exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
			ex.printStackTrace();
			return;
			}
		finally
			{
			// The receiver, the email handler and the session each close inside their own try, so
			// a DSException from one does not stop the others from closing.
			if (receiver!=null)
				{
				if (logger.isTraceEnabled())
					logger.trace("ForwardedEventProcessor: closing receiver");
				try
					{
					receiver.close();
					receiver=null;
					}
				catch(DSException e) 
					{
					utils.setLastException(e);
					logger.error("ForwardedEventProcessor.run: got this exception closing receiver: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Going on.");
					}
				}
			
			if (emailManager!=null)
				{
				if (logger.isTraceEnabled())
					logger.trace("ForwardedEventProcessor: closing email manager");
				try
					{
					emailManager.close();
					emailManager=null;
					}
				catch(DSException e) 
					{
					utils.setLastException(e);
					logger.error("ForwardedEventProcessor.run: got this exception closing email manager: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Going on.");
					}
				}
			
			if (contentRuleManager!=null)
				{
				if (logger.isTraceEnabled())
					logger.trace("ForwardedEventProcessor: closing content rule manager");

				contentRuleManager.close();
				contentRuleManager=null;
				}
			
			try
				{
				if (dssession != null)
					dssession.close();
				dssession = null;
				}
			catch(DSException e)
				{
				utils.setLastException(e);
				}
			
		    // Cleared on every exit from the try, including failures, so the next timer tick for
		    // this period can start.
		    if (isDaily) runningDailyNow = false;
		    else runningWeeklyNow = false;
		    
		    if (logger.isTraceEnabled())	
    			logger.trace("Finished " + (isDaily ? "Daily" : "Weekly") + " subscription processing at " + (new Date()).toString());
    			
			// Needed because the path through the outer catches never passes the earlier reset
			// before sending mail.
			running = false;
			}
		}




    /**
     * Adds the batch's elapsed time to the total and inserts it into the four largest and four
     * smallest lists by shifting later entries down one slot and dropping the last; with maxima
     * {50,30,0,0}, a time of 40 stops at index 1 since 40 >= 30, the shift gives {50,30,30,0}, and
     * the write gives {50,40,30,0}.
     */
    private void countThroughput(long eventTimestamp, long batchStart, long batchEnd)
	    {
	    long procTime = batchEnd - batchStart;
	    
	    totalProcessingTime += procTime;
	    
	    // Insert into the descending list of largest times, shifting smaller ones down
	    for (int i = 0; i < MINMAXCOUNT; i++)
		    {
		    // Because the test is >=, an equal time goes ahead of the existing entry, and a time
		    // smaller than all four entries is dropped.
		    if (procTime >= maxProcessingTimes[i]){
		    	for (int j = MINMAXCOUNT - 1; j > i; j--)
			    	{
			    	maxProcessingTimes[j] = maxProcessingTimes[j-1];
			    	}
		    	maxProcessingTimes[i] = procTime;
			    break;
		    	}
		    }
	    // Insert into the ascending list of smallest times; 0 marks an unused slot
	    for (int i = 0; i < MINMAXCOUNT; i++)
		    {
		    // Filled slots stay ascending with empty ones only after them, so a time larger than
		    // every filled entry lands in the first empty slot; with minima {20,35,0,0}, a time of
		    // 25 stops at index 1 and yields {20,25,35,0}.
		    if (minProcessingTimes[i]==0 || procTime <= minProcessingTimes[i])
		    	{
		    	for (int j = MINMAXCOUNT - 1; j > i; j--)
			    	{
			    	minProcessingTimes[j] = minProcessingTimes[j-1];
			    	}
		    	minProcessingTimes[i] = procTime;
			    break;
		    	}
		    }
		    
	    }


	//------------------------------------------------------------------------------------------
	public void shutdown()
		{
		// Sets the flag that run checks after each batch and before each receive, then blocks the
		// caller, polling once a second, until run clears running; interrupts are ignored, and if
		// no run is active it returns at once.
		if (logger.isTraceEnabled())
			logger.trace("Shutting down subscription " + (isDaily ? "DAILY" : "WEEKLY") + " at " + (new Date()).toString());
		stopRequested = true;
		// Wait until we are done stopping
		while (running)
			{
				try
					{
					Thread.sleep(1000L);
					}
				catch(InterruptedException intException) 
					{ }
			}
		if (logger.isTraceEnabled())
			logger.trace("Successfully shut down subscription " + (isDaily ? "DAILY" : "WEEKLY") + " at " + (new Date()).toString());
		}


	//---------------------------------------------------------------------------------------------
	boolean inAdminMode()
		{
		try
			{
			// Only system mode 1 counts, and run holds each batch waiting while this returns true.
			return 	dssession.getSystemMode() == 1;
			}
		catch(DSException e)
			{
			return false; // if something wrong, just treat as no
			}
		}

	
	/**
	 * Reads the static flag, so it reports a daily run by any instance, not only this one.
	 */
	protected boolean isRunningDaily()
		{
		return runningDailyNow;
		}

	protected boolean isRunningWeekly()
		{
		return runningWeeklyNow;
		}

	/**
	 * Null until run has got past its overlap check once; a skipped tick does not update it.
	 */
	protected Date lastRan()
		{
		return lastRuntime;
		}

	protected int getBatchesReceived()
		{
		return batchesReceived;
		}

	protected int getBatchesCommitted()
		{
		return batchesCommitted;
		}

	protected int getContentRulesInitiated()
		{
		return contentRulesInitiated;
		}

	protected int getContentRulesFinished()
		{
		return contentRulesFinished;
		}

	protected int getEmailSubsInitiated()
		{
		return emailSubsInitiated;
		}

	protected int getEmailSubsFinished()
		{
		return emailSubsFinished;
		}

	protected long getTotalProcessingTime()
		{
		return totalProcessingTime;
		}

	/**
	 * Returns the same array that countThroughput updates in place.
	 */
	protected long[] getMaxProcessingTimes()
		{
		return maxProcessingTimes;
		}

	protected long[] getMinProcessingTimes()
		{
		return minProcessingTimes;
		}

	}
