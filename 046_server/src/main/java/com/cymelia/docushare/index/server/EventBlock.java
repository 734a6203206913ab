/*
 * Turns one batch of repository events into indexing and deletion jobs and tracks those jobs until
 * they finish. Events are taken one at a time and classified as index, delete, both or other.
 * EventProcessor expands each into JobEntry items, which collect in indexq or deleteq. A queue is
 * cut into a JobData of at most JobQMgr.chunksize entries when it is full, when its oldest entry
 * has waited longer than JobQMgr.latency, or when the event kind changes. Cut jobs wait in jobq,
 * are handed one at a time to JobDataMgr, then sit in ixjobq until isDone sees them finish.
 * Nothing advances unless checkEventQ, checkJobQ and isDone are called; commit and close then
 * release the batch.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;

import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventBlock {
	
  private EventReceiver rcvr = null;
  private DSSession     session = null;
  /**
   * Events not yet consumed; getNextEvent removes from the front, so its size shrinks as
   * processing goes on.
   */
  public  Vector events = null;
  /**
   * Every event taken from events so far, in order; commit hands this list to the receiver.
   */
  public  Vector eventscopy = null;
  private Vector indexq = null;
  private Vector deleteq = null;
  /**
   * Jobs already accepted by JobDataMgr and still running; isDone removes them as they complete.
   */
  private Vector ixjobq = null;
  /**
   * Jobs cut from indexq or deleteq but not yet accepted by JobDataMgr; addAndSubmit* refuse new
   * entries once it holds 3.
   */
  private Vector jobq = null;
  /**
   * EventThread objects whose presence pauses event consumption in checkEventQ until the head one
   * is removed.
   */
  private Vector eventq = null;
  private int status = 0;
  public Exception excp = null;
  private boolean stop = false;
  /**
   * Kind of queue currently accumulating: 0 when none, otherwise INDEX_TYPE or DELETE_TYPE, which
   * decides when the other queue must be cut first.
   */
  private int type = 0;
  /**
   * Size of the batch at construction, kept because events itself is drained later.
   */
  private int origcount = 0;
  public boolean hasValidEntries = false;
  public boolean processedAllEvents = false;
  public long created = 0;
  public int objcount = 0;
  public boolean isCustomEvent = false;

  static Logger cat = Logger.getLogger(EventBlock.class);
  
  public static final int INDEX_TYPE = 1;
  public static final int DELETE_TYPE = 2;
  public static final int COMBO_TYPE = 3;
  public static final int OTHER_TYPE = 4;

  private static final int UNKNOWN = 0;
  private static final int READY = 1;
  private static final int HASEVENTS = 2;
  private static final int HASJOBS = 3;
  private static final int DONE = 10;
  private static final int STOPPED = 11;

  public EventBlock(DSSession session, EventReceiver rcvr, Vector events) throws DSException {
     if (session == null || rcvr == null || events == null || events.size() == 0) {
        throw new DSException(DSException.INVALID_DATA, "Invalid data.");
     }
     this.session = session;
     this.rcvr = rcvr;
     this.indexq  = new Vector();
     this.deleteq  = new Vector();
     this.ixjobq  = new Vector();
     this.jobq  = new Vector();
     this.eventq = new Vector(1);
     this.events = events;
     this.eventscopy = new Vector();
     this.origcount = (events == null) ? 0: events.size();
     this.created = System.currentTimeMillis();
     this.status = READY;
  }

  /**
   * Returns true if anything happened, false once the block is done, stopped, or has nothing more
   * to do right now. While eventq is non-empty no events are read: only the head thread is
   * checked, and it is removed when its status field equals 3. Otherwise events are processed
   * until one step does nothing, JobQMgr.latency milliseconds have passed, or indexq reaches
   * JobQMgr.chunksize.
   */
  public boolean checkEventQ() throws Exception {
     if (status == DONE || status == STOPPED || stop) {
        return false;
     }
     long t0 = System.currentTimeMillis();

     boolean anyaction = false;
     boolean action = true;
 
     if (eventq.size() != 0) {
        EventThread et = (EventThread) eventq.firstElement();
        if (et.status == 3) {
           eventq.remove(0);
           anyaction = true;
        } else {
           anyaction = true;
        } 
     } else {
        while (action && 
	   (System.currentTimeMillis() - t0 < JobQMgr.latency) &&
	   indexq.size() < JobQMgr.chunksize) { 

           action = checkEventQInternal();
           if (action) anyaction = true;
        }
     }

     return anyaction;
  }

  /**
   * Forces out whatever is pending in both queues, index first, then offers only the head of jobq
   * to JobDataMgr.
   */
  public void flush() throws Exception {
     checkIndexQ(true);
     checkDeleteQ(true);
     checkJobQ();
  }

  /**
   * One processing step. With no events left it flushes once if any entries were ever queued.
   * processedAllEvents is set only when no EventThread is pending, so the flush repeats on later
   * calls until eventq drains. With no entries at all, the block is marked DONE as soon as eventq
   * is empty.
   */
  private boolean checkEventQInternal() throws Exception {

     DSEventObj event = getNextEvent();
     if (event == null) {
        if (hasValidEntries) {
           if (!processedAllEvents) {
              flush();
              if (eventq.size() == 0) processedAllEvents = true;
              return true;
           } else {
              // wait for flushes;
              return false;
           }
        } else {
           if (eventq.size() == 0) {
              status = DONE;
              return false;
           } else {
              // wait
              return true;
           }
        }
     }

     if (event instanceof DSCustomEvent) {
        isCustomEvent = true;
     }

     int mytype = getEventType(event);

     // A class change goes to both queues. Whichever kind is current is processed and cut first,
     // so the index and delete parts of the same object never share a cut; type ends as the kind
     // processed second.
     if (mytype == COMBO_TYPE) {
        // a combo event yields both index and delete entries; the queue of the current type is submitted first
        if (type == 0 || type == INDEX_TYPE) {
           type = INDEX_TYPE;
           processEvent(event, INDEX_TYPE);
           checkIndexQ(true);  
           type = DELETE_TYPE;
           processEvent(event, DELETE_TYPE);
        }  else {
           processEvent(event, DELETE_TYPE);
           checkDeleteQ(true);  
           type = INDEX_TYPE;
           processEvent(event, INDEX_TYPE);
        }
     } 

     // Same kind as the one accumulating: queue the entries and cut only if size or age require
     // it. A different kind forces the current queue out before switching, so index and delete
     // jobs keep the order of their events.
     if (type == 0 || type == mytype) {
        if (type == 0) type = mytype;
        processEvent(event, type);
        if (type == INDEX_TYPE) {
           checkIndexQ(false);
        } else if (type == DELETE_TYPE) {
           checkDeleteQ(false);
        }
     } else {
        if (type == INDEX_TYPE) {
           checkIndexQ(true);
        } else if (type == DELETE_TYPE) {
           checkDeleteQ(true);
        }
        type = mytype;
        processEvent(event, type);
     }
     return true;
  }

  /**
   * Moves the head event from events to eventscopy, so the copy always holds exactly the consumed
   * events.
   */
  private DSEventObj getNextEvent() {
     if (events == null || events.isEmpty()) {
        return null;
     }

     DSEventObj eventobj = (DSEventObj) events.remove(0);
     eventscopy.addElement(eventobj);
     
     return eventobj;
  }

  /**
   * Cuts at most JobQMgr.chunksize entries from the front of indexq into a new job when forced,
   * when the head entry is too old, or when the queue is full. When the cut holds fewer than
   * chunksize entries the queue has been emptied, so type is reset and the next event may start
   * either kind. For example, with chunksize 50 and 120 entries, 50 are cut, 70 remain and type
   * stays INDEX_TYPE.
   */
  public boolean checkIndexQ(boolean submitNow) throws DSException {
     if (status == DONE || status == STOPPED || stop) {
        return false;
     }

     if (indexq == null) throw new DSException(DSException.INVALID_DATA, "indexq is null.");

     Vector entries = null;
     boolean action = false; 

     if (indexq.isEmpty()) {
        return false;
     }
   
     if (submitNow || cantWaitForMore(indexq) ||
        indexq.size() >= JobQMgr.chunksize) { 

        action = true;
        synchronized(indexq) {
           entries = new Vector(1);
           int count = 0;
           while (!indexq.isEmpty()) {
              JobEntry ve = (JobEntry) indexq.remove(0);
              entries.addElement(ve);
              count++;
              if (count >= JobQMgr.chunksize) break;
           }
           if (entries.size() < JobQMgr.chunksize) type = 0;
       }
       submitIndexJob(entries);
     }

     return action;
  }

  /**
   * Cuts the delete queue immediately when no unread events remain, since nothing more could join
   * it.
   */
  public boolean checkDeleteQ() throws DSException {
     if (status == DONE || status == STOPPED || stop) {
        return false;
     }
     return checkDeleteQ(!hasEvents());
  }

  /**
   * Same cutting rule as checkIndexQ, but entries are taken through a ListIterator. Unlike the
   * no-argument form, this one does not check the done or stopped state.
   */
  public boolean checkDeleteQ(boolean submitNow) throws DSException {

     if (deleteq == null) throw new DSException(DSException.INVALID_DATA, "deleteq is null.");

     Vector entries = null;
     boolean action = false; 

     if (deleteq.isEmpty()) {
        return false;
     }

     if (submitNow || cantWaitForMore(deleteq) || 
	 deleteq.size() >= JobQMgr.chunksize) { 

        action = true;
        synchronized(deleteq) {
           entries = new Vector(1);
           ListIterator lit = deleteq.listIterator();
           int count = 0;
           while (lit.hasNext()) {
              entries.addElement(lit.next());        
              lit.remove();
              count++;
              if (count == JobQMgr.chunksize) break;
           }
           if (entries.size() < JobQMgr.chunksize) type = 0;
        }
        if (entries == null || entries.size() == 0) return false;
        submitDeleteJob(entries);
     }     

     return action;
  }

  /**
   * Offers only the oldest waiting job, so jobs reach JobDataMgr in the order they were cut.
   * Custom-event batches go through add, all others through add2. A rejected job stays at the head
   * of jobq for the next call.
   */
  public boolean checkJobQ() throws DSException {
     if (jobq.isEmpty()) {
        return false;
     }

     boolean action = false;
     
     JobData job = (JobData) jobq.elementAt(0);

     boolean submitted = false;
     if (isCustomEvent) {
        submitted = JobDataMgr.getJobDataMgr().add(job);
     } else {
        submitted = JobDataMgr.getJobDataMgr().add2(job);
     }
     if (submitted) {
        jobq.remove(0);
        ixjobq.addElement(job);
        if (cat.isDebugEnabled())
           cat.debug("*** EventBlock.checkJobQ: submitted job to JobDataMgr.");
        action = true;
     }

     return action;
  }

  /**
   * Passes every consumed event to the receiver, including those that produced no entries.
   */
  public void commit() throws DSException {
     if (cat.isDebugEnabled())
     cat.debug("*** EventBlock.commit called. size = " + eventscopy.size() + "; isCustomEvent = " + isCustomEvent);
     rcvr.commit(eventscopy);
  }

  public void moveEvent(DSEventObj event) throws DSException {
     if (cat.isDebugEnabled())
     cat.debug("EventBlock.moveEvent: moving event to indexingQ2 and committing on indexingQ...");
     rcvr.moveEvent(event);
  }

  public boolean hasEvents() {
     if (events == null || events.size() == 0) return false;
     return true;
  }

  public boolean hasJobs() {
     if (jobq.size() == 0 && ixjobq.size() == 0) return false;
     return true;
  }

  /**
   * Walks ixjobq and closes each job on the first call that sees it finished, logging its
   * exception and affected handles if it has one. Closed jobs are removed, so later calls skip
   * them. The block is DONE only when every remaining job is finished, all events have been
   * processed, and jobq is empty.
   */
  public boolean isDone() {
     if (status == DONE || status == STOPPED) return true;
     boolean stopped = false;
     boolean done = true;

     if (ixjobq.size() != 0) {
        ListIterator lit = ixjobq.listIterator();
        while (lit.hasNext()) {
           JobData job = (JobData) lit.next();
           if (job == null) {
              lit.remove();
              continue;
           }
           // A null job was removed just above, so a job reaching here with checked already true
           // is one left from an earlier pass.
           boolean jdone = job.checked || job.isDone();
           if (jdone && !job.checked) {
              job.checked = true;
              Exception e = job.getException();
              if (e != null) { 
                 cat.info("EventBlock.isDone: this job has Exception: " + e.getMessage());
                 cat.info("EventBlock.isDone: Affected objects: " + job.getStringHandles());
              }
              if (cat.isDebugEnabled())
                 cat.debug("*** EventBlock.isDone: closing a done job.");
              job.close();
              job = null;
              lit.remove();
           }
           done = done && jdone;
        } 
     }

     done = done && processedAllEvents && (jobq.size() == 0);
     if (done) status = DONE;

     return done;
  }

  /**
   * If jobs are still running, stop waits for them first. Afterwards every queued entry and job is
   * closed and every collection is cleared and set to null, so no method may be called on the
   * block after close.
   */
  public void close() throws DSException {
     cat.info("EventBlock.close() is called...");

     if (!isDone()) {
        stop();
     }

     if (events != null ) { 
        for (int i = 0; i < events.size(); i++) {
           DSEventObj eo = (DSEventObj) events.elementAt(i);
           if (eo != null) {
              Map map = eo.getDataSet();
              if (map != null) {
                 map.clear();
                 map = null;
              }
              if (DSEventObj.eventTriggerCommandMap != null) {
                 DSEventObj.eventTriggerCommandMap.clear();
                 DSEventObj.eventTriggerCommandMap = null;
              }
              eo = null;
           }
        }
        events.clear();
        events = null;
     }

     if (eventscopy != null ) { 
        for (int i = 0; i < eventscopy.size(); i++) {
           DSEventObj eo = (DSEventObj) eventscopy.elementAt(i);
           if (eo != null) {
              Map map = eo.getDataSet();
              if (map != null) {
                 map.clear();
                 map = null;
              }
              if (DSEventObj.eventTriggerCommandMap != null) {
                 DSEventObj.eventTriggerCommandMap.clear();
                 DSEventObj.eventTriggerCommandMap = null;
              }
              eo = null;
           }
        }
        eventscopy.clear();
        eventscopy = null;
     }
     if (indexq != null) {
        for (int i = 0; i < indexq.size(); i++) {
           JobEntry je = (JobEntry) indexq.elementAt(i);
           if (je != null) {
              je.close();
              je = null;
           }
        }
        indexq.clear();
        indexq = null;
     }
     if (deleteq != null) {
        for (int i = 0; i < deleteq.size(); i++) {
           JobEntry je = (JobEntry) deleteq.elementAt(i);
           if (je != null) {
              je.close();
              je = null;
           }
        }
        deleteq.clear();
        deleteq = null;
     }
     if (jobq != null) {
        for (int i = 0; i < jobq.size(); i++) {
           JobData jd = (JobData) jobq.elementAt(i);
           if (jd != null) {
              jd.close();
              jd = null;
           }
        }
        jobq.clear();
        jobq = null;
     }
     if (ixjobq != null) {
        for (int i = 0; i < ixjobq.size(); i++) {
           JobData jd = (JobData) ixjobq.elementAt(i);
           if (jd != null) {
              jd.close();
              jd = null;
           }
        }
        ixjobq.clear();
        ixjobq = null;
     }

     rcvr = null;
     session = null;
     excp = null;

  }

  /**
   * Setting stop makes checkEventQ and checkIndexQ return at once and drops any new job before it
   * reaches jobq. isDone is then polled once a second. The loop breaks when count++ sees 10, so at
   * most 11 sleeps (about 11 seconds) occur before the status becomes STOPPED, whether or not the
   * jobs finished.
   */
  public void stop() throws DSException {

     stop = true;
     int count = 0;
     int wait = 1000;

     while (!isDone()) {
        try {
          Thread.sleep(wait);
        } catch(Exception e){}
        if (count++ >= 10) break;
     } 
     if (cat.isDebugEnabled())
     cat.debug("*** EventBlock.stop: waited for " + count + " seconds for the job to stop. *** ");

     status = STOPPED;

  }

  public int getStatus() {
     return status;
  }

  public Long getReceiverSid() {
     return rcvr.sid;
  }

  /**
   * Returns the external handle form of each entry, or null for a null or empty input.
   */
  public Vector getStringHandles(Vector entries) {
     if (entries == null || entries.size() == 0)return null;

     Vector sh = new Vector(entries.size());
     for (int i = 0; i < entries.size(); i++)  {
        sh.addElement(((JobEntry)entries.elementAt(i)).dshandle.toExternalForm());
     }
     if (sh.size() == 0) sh = null;
     return sh;
  }

  /**
   * Queues entries from outside the normal event path unless 3 or more jobs are already waiting in
   * jobq. Then it returns false, and the caller must offer the same entries again later. The
   * entries are only queued; a later check cuts them into a job.
   */
  public boolean addAndSubmitIndexJob(Vector entries) throws DSException {
     if (entries == null || entries.size() == 0)return false;

     if (jobq.size() >= 3) {
        if (cat.isDebugEnabled())
        cat.debug("*** EventBlock.addAndSubmitIndexJob: NOT adding entries yet: indexq size = " + indexq.size() + "; jobq size = " + jobq.size());
        return false;
     } else {
        if (cat.isDebugEnabled())
        cat.debug("*** EventBlock.addAndSubmitIndexJob: ADDING entries to indexq...; indexq size = " + indexq.size() + "; jobq size = " + jobq.size());
        addToIndexQ(entries);
        hasValidEntries = true;
     }
     return true;
  }

  /**
   * Same back-pressure rule as addAndSubmitIndexJob, for the delete queue.
   */
  public boolean addAndSubmitDeleteJob(Vector entries) throws DSException {
     if (entries == null || entries.size() == 0)return false;

     if (jobq.size() >= 3) {
        return false;
     } else {
        addToDeleteQ(entries);
        hasValidEntries = true;
     }
     return true;
  }

  public int getObjectCount() {
     return objcount;
  }

  public int getEventsCount() {
     return origcount;
  }

  public void addToEventQ(EventThread et) {
     if (cat.isDebugEnabled())
     cat.debug("EventBlock.addToEventQ: adding EventThread to eventq...");
     eventq.addElement(et);
  }


  /**
   * Index and delete events are expanded into entries for their queue; a null result queues
   * nothing and leaves hasValidEntries unchanged. Other events are handled directly and produce no
   * entries. Any other value, such as COMBO_TYPE, does nothing.
   */
  private void processEvent(DSEventObj event, int mytype) throws DSException {

     if (mytype == INDEX_TYPE) {

           if (cat.isDebugEnabled())
           cat.debug("processEvent: processing index type event...");

           Vector entries = EventProcessor.getEventEntries(this, session, event, mytype);
           if (entries != null) {  
              if (cat.isDebugEnabled())
              cat.debug("processEvent: adding entries to indexq...");
              addToIndexQ(entries);
              if (cat.isDebugEnabled())
              cat.debug("processEvent: setting (index) hasValidEntries to true.");
              hasValidEntries = true;
              // The entries have already been copied into indexq, so clearing this vector does not
              // empty the queue.
              entries.clear();
              entries = null;
           }
     } else if (mytype == DELETE_TYPE) {

           if (cat.isDebugEnabled())
           cat.debug("processEvent: processing delete type event...");

           Vector entries = EventProcessor.getEventEntries(this, session, event, mytype);
           if (entries != null) {  
              if (cat.isDebugEnabled())
              cat.debug("processEvent: adding entries to deleteq...");
              addToDeleteQ(entries);
              if (cat.isDebugEnabled())
              cat.debug("processEvent: setting (delete) hasValidEntries to true.");
              hasValidEntries = true;
           } else {
              if (cat.isDebugEnabled())
              cat.debug("processEvent: delete entries is null.");
           }
     } else if (mytype == OTHER_TYPE) {
           EventProcessor.processOtherEvent(session, event, mytype);
     }

  }

  /**
   * Entries equal to one already queued are merged, not added twice. A new entry that was created
   * or updates the summary replaces the queued one and moves to the tail with a fresh timestamp.
   * Otherwise the queued entry keeps its place and the new one is dropped.
   */
  private void addToIndexQ(Vector entries) throws DSException {
     if (indexq == null) throw new DSException(DSException.NOT_INITIALIZED, "indexq is null.");
     if (entries == null) return;

     entries = addTimeStamp(entries);

     synchronized(indexq) {
        for (int i = 0; i < entries.size(); i++) {
           JobEntry ent = (JobEntry)entries.elementAt(i);
           if (indexq.contains(ent)) {
              // replace the existing entry if the new one was created or updates the summary
              int ix = indexq.indexOf(ent);
              if (ent.created || ent.updateSummary) {
                 indexq.remove(ix);
                 ent.clearEventData();
              } else {
                 JobEntry current = (JobEntry)indexq.get(ix);
                 current.clearEventData();
                 continue;
              } 
           }
           indexq.addElement(ent);
           // Also counted on replacement, so objcount counts additions rather than distinct
           // objects.
           objcount++;
        }
     }
     if (cat.isDebugEnabled())
     cat.debug("*** EventBlock.addToIndexQ: indexq size = " + indexq.size());
  }

  /**
   * Delete entries equal to one already queued are dropped, and the queued entry keeps its
   * original timestamp.
   */
  private void addToDeleteQ(Vector entries) throws DSException {
     if (deleteq == null) throw new DSException(DSException.NOT_INITIALIZED, "deleteq is null.");
     if (entries == null) return;

     entries = addTimeStamp(entries);

     synchronized(deleteq) {
        for (int i = 0; i < entries.size(); i++) {
           if (!deleteq.contains(entries.elementAt(i))) {
              deleteq.addElement(entries.elementAt(i));
              objcount++;
           }
        }
     }
  }

  private void submitIndexJob(Vector entries) throws DSException {
     if (entries == null || entries.size() == 0) return;
     submitIndexJobInternal(entries);
  }

  /**
   * The JobData is built before the stop check. If the block is stopping it is discarded and never
   * reaches jobq.
   */
  private void submitIndexJobInternal(Vector entries) throws DSException {
     JobData xjd = new JobData(entries, INDEX_TYPE, 0, false, rcvr.sid);
     if (stop) return;
     if (cat.isDebugEnabled())
	cat.debug("EventBlock.submitIndexJobInternal: adding index job to jobq; size = " + entries.size());	
     jobq.addElement(xjd);
     status = HASJOBS;
  }

  /**
   * Unlike index jobs, adding a delete job leaves the status unchanged.
   */
  private void submitDeleteJob(Vector entries) throws DSException {
     if (entries == null || entries.size() == 0) return;
     JobData dj = new JobData(entries, DELETE_TYPE);
     if (stop) return;
     jobq.addElement(dj);
  }


  /**
   * Stamps every entry with the time it was queued; cantWaitForMore compares against this time.
   * Returns null for an empty input.
   */
  private Vector addTimeStamp(Vector ents) {
     if (ents == null || ents.size() == 0) return null;
     for (int i = 0; i < ents.size(); i++) {
        ((JobEntry)ents.elementAt(i)).mytime = System.currentTimeMillis();
     }
     return ents;
  }

  /**
   * True when the head entry, which is the oldest, has waited longer than JobQMgr.latency. For
   * example, with latency 2000 ms an entry stamped 2500 ms ago forces a cut.
   */
  private boolean cantWaitForMore(Vector que) {
     if (que == null) {
        cat.error("cantWaitForMore: que is null.");
        return false;
     } 

     if (que.isEmpty()) {
        return false;
     }
     JobEntry ve = (JobEntry) que.firstElement();
     if (ve == null) {
        return false;
     }
     if (System.currentTimeMillis() - ve.mytime > JobQMgr.latency) return true;
     return false;
  }

  /**
   * Document, object, link and custom events go to the index queue. A delete event goes to the
   * delete queue unless it is a restore. A class change produces both, and anything else is
   * handled without a queue.
   */
  private int getEventType(DSEventObj event) {
     if (event instanceof DSObjectEvent || event instanceof DSDocumentEvent ||
         event instanceof DSLinkEvent || event instanceof DSCustomEvent) {
        return INDEX_TYPE;
     } else if (event instanceof DSDeleteEvent) { 
        // An OBJECT_RESTORED delete event is treated as an index event; all other delete events go to
        // deleteq.
        if (event.getType() == DSEventObj.OBJECT_RESTORED) {
           return INDEX_TYPE;
        } else {
           return DELETE_TYPE;
        }
     } else if (event instanceof DSClassChangeEvent) {
        return COMBO_TYPE;
     } 
     return OTHER_TYPE;
  }

}
