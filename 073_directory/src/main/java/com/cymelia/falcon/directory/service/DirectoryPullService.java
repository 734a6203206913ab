/*
 * Polls for scheduled synchronization events on a background thread and runs a
 * DirectoryPeriodicalSyncTask for each one. Each pass fetches up to NUMBER_OF_EVENTS events and
 * resolves each event's filter handle to a server name. It runs the tasks on a new fixed pool and
 * waits for all of them, then commits the IDs of the events it accepted. The thread sleeps
 * WAIT_TIME between passes, ten times longer after each failure. close() ends the loop and flags
 * all running sync tasks to stop.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.util.LDAPRestfulUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtilFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The thread pulls scheduled synchronization events and runs the sync tasks for them
 * 
 */
public class DirectoryPullService
{
    /**
     * Maximum number of events requested per poll.
     */
    private final int NUMBER_OF_EVENTS = 5;
    private final int SIZE_OF_THREAD_POOL = 5;
    /**
     * Pause between polls in milliseconds: 60000 ms, one minute.
     */
    private final long WAIT_TIME = 60000L;
    
    /**
     * Read at the top of each pass; once close sets it, the loop exits at the next pass, after any
     * current sleep ends.
     */
    private boolean bStop = false;
    /**
     * Set to false only when the loop exits after a stop.
     */
    private boolean bRunning = true;
    private String token;
    private DSServerChooser serverChooser;
    private DirectoryPeriodicalSyncTaskFactory taskFactory;
    private final LDAPRestfulUtil restfulUtil;
    
    private static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    
    private final String XPATH_EVENTS = "/events/com.cymelia.dsbu.events.elf.TimerEvent";
    
    @Inject
    public DirectoryPullService(@Assisted String token, DirectoryPeriodicalSyncTaskFactory taskFactory, LDAPRestfulUtilFactory restfulUtilFactory)
    {
        this.token = token;
        this.taskFactory = taskFactory;
        this.restfulUtil = restfulUtilFactory.create(token);
    }
    
    /**
     * Returns as soon as the thread has started. Each call starts another independent polling loop
     * sharing this instance's flags.
     */
    public void startService()
    {
        try
        {
            Thread pullService = new Thread(new Runnable()
            {
                public void run()
                {
                    ArrayList<String> alEvents = null;
                    Element eEvent;
                    List<Element> eEvents;
                    Document doc;
                    String eventID;
                    ExecutorService taskExecutor;
                    while(true)
                    {
                        if (!bStop)
                        {
                            // Reset to the base pause on every pass, so a longer error pause lasts
                            // only one cycle.
                            long waitTime = WAIT_TIME;
                            try
                            {
                                doc = restfulUtil.getSyncEventsDoc(NUMBER_OF_EVENTS);
                                eEvents = JDOMUtil.selectElements(doc, XPATH_EVENTS);
                                alEvents = new ArrayList<String>();
                                // When there are no events, no pool is created and the pass just
                                // sleeps.
                                if (eEvents.size() >0)
                                {
                                    // A new pool is created for each batch and shut down at its
                                    // end, so up to five servers sync in parallel.
                                    taskExecutor = Executors.newFixedThreadPool(SIZE_OF_THREAD_POOL);
                                    try
                                    {
                                        for (Iterator itEvent = eEvents.iterator(); itEvent.hasNext();)
                                        {
                                            eEvent = (Element)itEvent.next();
                                            eventID = eEvent.getChild("eventID").getText();
                                            String handle = eEvent.getChild("eventFilterHandle").getText();
                                            String serverName = restfulUtil.getEventServerName(handle);
                                            cat.info("DirectoryPullService.run() scheduled synchronization has been triggered for "+serverName);
                                            // An event whose handle resolves to no server name is
                                            // not added to the commit list.
                                            if (serverName != null)
                                            {
                                                try
                                                {
                                                    taskExecutor.execute(taskFactory.create(token, serverName));
                                                    // The event ID is recorded only after execute
                                                    // accepted the task, so only submitted events get
                                                    // committed.
                                                    alEvents.add(eventID);
                                                } catch (Exception e)
                                                {
                                                    cat.error("DirectoryPullService.run() met exception in sync server"+serverName);
                                                }
                                            }
                                        }
                                        taskExecutor.shutdown();
                                        // Waits Long.MAX_VALUE nanoseconds, about 292 years, which
                                        // in practice blocks until every task in the batch has
                                        // finished. Polling therefore does not resume while any
                                        // sync of the batch is running.
                                        taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                    }catch(InterruptedException e)
                                    {
                                        cat.error("DirectoryPullService.run() met InterruptedException when waiting task executor terminate: "+e.getMessage());
                                        // An error raises the next pause from 60000 to 600000 ms.
                                        waitTime *=10;
                                    }
                                    catch (Exception e1)
                                    {
                                        cat.error("DirectoryPullService.run() met Exception while executing sync tasks "+e1.getMessage());
                                        taskExecutor.shutdown();
                                        waitTime*=10;
                                    }
                                    
                                    // Events accepted before an error in the batch are still
                                    // committed.
                                    if (alEvents.size() > 0)
                                    {
                                        restfulUtil.commitEvents(alEvents);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                cat.error("DirectoryPullService.run()  met Exception while committing events " + e.getMessage());
                                // Errors can compound within one pass: an interrupted wait makes
                                // 600000 ms, and a failing commit after it makes 6000000 ms.
                                waitTime *=10;
                            }
                            finally
                            {
                                try
                                {
                                    // The sleep is in the finally block, so it follows every pass,
                                    // whether it succeeded or failed.
                                    Thread.sleep(waitTime);
                                } catch (InterruptedException ie)
                                {
                                    // An interrupt only cuts the pause short; the loop keeps
                                    // running until bStop is set.
                                    cat.warn("DirectoryPullService.run() met InterruptedException " + ie.getMessage());
                                }
                            }
                        } 
                        else
                        {
                            cat.info("DirectoryPullService.run() Stopped.");
                            bRunning = false;
                            break;
                        }
                    }

                }

            });
            pullService.start();
        }
        catch(Exception e)
        {
            cat.error("DirectoryPullService.startService() met error: "+e.getMessage());
        }
    }
    
    /**
     * Setting the flag first keeps the loop from starting a new batch. stopAllTasks then flags the
     * tasks registered at that moment.
     */
    public void close()
    {
        bStop = true;
        DirectoryPeriodicalSyncTask.stopAllTasks();
    }
}
