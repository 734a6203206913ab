/*
 * Turns DocuShare change events into batched full-text index and delete jobs, running as its own
 * polling thread. Each pass of run pulls at most one event from the shared EventReceiver and, by
 * its kind, splits it into entries on an index queue or a delete queue. A queue is cut into a job
 * when a flush is forced, when it holds a full chunk, or when its oldest entry is more than 2000
 * ms old. Finished or timed-out jobs are polled off the job queue. The events behind them are
 * committed back to the receiver only after all three queues are empty, so an event is
 * acknowledged only once its work has left every queue.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ListIterator;
import java.util.Vector;

public class EventQMgr extends Thread
{
  // The index queue. It is populated by a single event coming from the
  // EventReceiver. No duplicates.
  // Items in this queue are indexed as soon as possible. It is waiting
  // to accumulate NXIndexConfigParameters.INDEXALL_CHUNKSIZE items before
  // they get submitted to NXIndexServer as a batch job and processed in
  // one transaction.
  private Vector indexq = null;
  
  // The delete queue. It is populated by a single event coming from the
  // EventReceiver. No duplicates.
  // Items in this queue are deleted as soon as possible. It is waiting
  // to accumulate NXIndexConfigParameters.INDEXALL_CHUNKSIZE items before
  // they get submitted to NXIndexServer as a batch job and processed in
  // one transaction.
  private Vector deleteq = null;
  
  // The index job queue. It is populated with index jobs.
  // Index jobs are created from indexq and deleteq queues.
  // Only a single job is submitted at anytime.
  private Vector ixjobq = null;
  
  // The pre-events queue. Events stay in this queue until their entry items
  // are finally processed by NXServer. Then the events are committed.
  private Vector prevents = null;
  
  // The DocuShare session
  private DSSession session = null;
  
  // The type of work queue. Some of the values are defined below.
  private int type = 0;
  
  /**
   * Set only when an exception escapes the run loop, and returned by getException.
   */
  private Exception exp = null;
  /**
   * 2 while run is looping, 10 once it has returned. close polls for 10 to know the thread has
   * finished.
   */
  private int status = 0;
  /**
   * Set by close and tested between the phases of each pass, so the thread stops before starting
   * the next phase.
   */
  private boolean stop = false;
  private int rollbackCount = 0;
  private static final int maxRollback = 1;
  private final int latency = 2000;
  private static int timeout = 30;
  
  // Type of work defined as below.
  public static final int UNKNOWN = 0;
  /**
   * The methods below compare against the literal values 0 to 4, which match these constants.
   */
  public static final int INDEX_TYPE = 1;
  public static final int DELETE_TYPE = 2;
  public static final int COMBO_TYPE = 3;
  public static final int OTHER_TYPE = 4;
  
  private static int maxjob = 1;
  
  private NXIndexService indexService = null;
  
  private EventReceiver theEventReceiver = null;
  
  static DSLogger log = DSLogger.getInstance(EventQMgr.class);
  
  /**
   * Fails with a DSException if the service has no session, because init needs one to attach the
   * event receiver.
   */
  public EventQMgr(NXIndexService service)
    throws DSException
  {
    indexService = service;
    indexq = new Vector();
    deleteq = new Vector();
    ixjobq = new Vector();
    prevents = new Vector();
    init();
  }
  
  /**
   * Resets all four queues and the stop flag, then takes the service session and the EventReceiver
   * singleton bound to it.
   */
  private void init()
    throws DSException
  {
    indexq.clear();
    deleteq.clear();
    ixjobq.clear();
    prevents.clear();
    stop = false;
    session = indexService.getSession();
    if (session == null) {
      throw new DSException(DSException.CANNOT_GET_SESSION, "No session.");
    }
    theEventReceiver = EventReceiver.getEventReceiver(session);
  }
  
  /**
   * Each phase has its own try block, so an error in one is logged and the later phases of the
   * same pass still run.
   */
  public void run()
  {
    log.info("EventQMgr.run: Started...***");
    status = 2;
    boolean action = false;
    try
    {
      while (true)
      {
        if (stop)
        {
          log.info("EventQMgr.run: Stopped.***");
          status = 10;
          return;
        }
        action = false;
        // Events are only pulled and queues only flushed in this mode. In any other mode the loop
        // just sleeps 200 ms per pass and events stay with the receiver.
        if (indexService.getMode().equals("ReadWrite"))
        {
          try
          {
            action = checkEventQ();
          }
          catch (Exception ae)
          {
            log.error("Error checking indexing event queue: " + ae.getMessage());
          }
          if (stop)
          {
            log.info("EventQMgr.run: Stopped.");
            status = 10;
            return;
          }
          try
          {
            // The check is called before the OR so it runs on every pass, even when an earlier
            // phase already did work.
            action = checkIndexQ(false) || action;
          }
          catch (Exception ie)
          {
            log.error("Error checking indexQ: " + ie.getMessage());
          }
          try
          {
            action = checkDeleteQ(false) || action;
          }
          catch (Exception de)
          {
            log.error("Error checking deleteQ: " + de.getMessage());
          }
          if (stop)
          {
            log.info("EventQMgr.run: Stopped.");
            status = 10;
            return;
          }
          try
          {
            action = checkIxJobQ() || action;
          }
          catch (Exception xe)
          {
            log.error("Error checking ixJobQ: " + xe.getMessage());
          }
        }
        if (stop)
        {
          log.info("EventQMgr.run: Stopped.");
          status = 10;
          return;
        }
        // Polls every 200 ms when idle and every 50 ms right after doing work, so bursts of events
        // drain quickly.
        if (!action) {
          try
          {
            Thread.sleep(200L);
          }
          catch (Exception se) {}
        } else {
          try
          {
            Thread.sleep(50L);
          }
          catch (Exception se) {}
        }
      }
    }
    catch (Exception e)
    {
      // Shuts the manager down. close sees status is not yet 10, waits about 2.2 s for it, and
      // then clears the queues.
      try
      {
        close();
      }
      catch (Exception ce) {}
      log.error("EventQMgr.run: Exception: " + e.getMessage());
      exp = new DSException(DSException.CAUGHT_EXCEPTION, "EventQMgr.run: Exception: " + e.getMessage());
      status = 10;
      if (log.isDebugEnabled()) {
        log.debug("EventQMgr.run: Stopped. Exception: " + exp.getMessage());
      }
    }
  }
  
  /**
   * Returns true when an event was taken and handled. The work type in the type field decides
   * whether the new event can join the current queue or the current queue must be flushed first.
   */
  private boolean checkEventQ()
  {
    // No new events are pulled while any job is still pending.
    if (!ixjobq.isEmpty()) {
      return false;
    }
    try
    {
      DSEventObj event = theEventReceiver.getNext();
      if (event == null) {
        return false;
      }
      if (log.isDebugEnabled()) {
        log.debug("EventQMgr.checkEventQ: Received event: " + event);
      }
      // With context search disabled, the event is acknowledged at once and nothing is queued.
      if (!indexService.contextSearchEnabled())
      {
        if (log.isDebugEnabled()) {
          log.debug("EventQMgr.checkEventQ: xdb indexing is not enabled. Committing the event.");
        }
        theEventReceiver.commit(event);
        return true;
      }
      int mytype = getEventType(event);
      if (log.isDebugEnabled()) {
        log.debug("EventQMgr.checkEventQ: Processing event, type = " + mytype);
      }
      // A class-change event gives both delete and index entries. Its delete part is handled first
      // when the current type is delete or other, which flushes the delete queue before the index
      // part. Otherwise the index part comes first and the index queue is flushed before the
      // delete part.
      if (mytype == 3)
      {
        if ((type != 0) && (type != 1))
        {
          processEvent(event, 2);
          checkDeleteQ(true);
          type = 1;
          processEvent(event, 1);
        }
        else
        {
          type = 1;
          processEvent(event, 1);
          checkIndexQ(true);
          type = 2;
          processEvent(event, 2);
        }
        return true;
      }
      // Type 0 means no queue holds pending work, so the event's own type becomes the current one.
      if ((type == 0) || (type == mytype))
      {
        if (type == 0) {
          type = mytype;
        }
        processEvent(event, type);
        return true;
      }
      // The work type changes: flush the pending queue first
      if (type == 1) {
        // Pending work of the old type is submitted as a job before any entries of the new type
        // are queued, which keeps index and delete work in event order.
        checkIndexQ(true);
      } else if (type == 2) {
        checkDeleteQ(true);
      }
      type = mytype;
      processEvent(event, type);
      return true;
    }
    catch (Exception e)
    {
      log.error("checkEventQ: Caught Exception: " + e.getMessage());
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * submitNow forces a flush. Otherwise a job is cut only when the oldest entry is over 2000 ms
   * old or the queue has reached the configured chunk size. Returns whether a job was cut.
   */
  private boolean checkIndexQ(boolean submitNow)
    throws DSException
  {
    if (indexq == null) {
      throw new DSException(DSException.INVALID_DATA, "indexq is null.");
    }
    if (indexq.isEmpty()) {
      return false;
    }
    Vector entries = null;
    boolean action = false;
    if ((submitNow) || (cantWaitForMore(indexq)) || (indexq.size() >= indexService.getConfig().getIndexAllChunkSize()))
    {
      action = true;
      synchronized (indexq)
      {
        entries = new Vector(1);
        int count = 0;
        while (!indexq.isEmpty())
        {
          NXIndexEntry ve = (NXIndexEntry)indexq.remove(0);
          entries.addElement(ve);
          count++;
          // Takes at most one chunk per call. Any remainder waits for a later pass.
          if (count >= indexService.getConfig().getIndexAllChunkSize()) {
            break;
          }
        }
        // A short batch means the queue has just been drained, so the work type is cleared. With a
        // chunk size of 100 and 250 queued entries, calls take 100, 100 and then 50, and only the
        // last call resets type to 0.
        if (entries.size() < indexService.getConfig().getIndexAllChunkSize()) {
          type = 0;
        }
      }
      submitIndexJob(entries);
    }
    return action;
  }
  
  /**
   * Works like checkIndexQ but for deletions, removing through a ListIterator.
   */
  private boolean checkDeleteQ(boolean submitNow)
    throws DSException
  {
    if (deleteq == null) {
      throw new DSException(DSException.INVALID_DATA, "deleteq is null.");
    }
    Vector entries = null;
    boolean action = false;
    if (deleteq.isEmpty()) {
      return false;
    }
    if ((submitNow) || (cantWaitForMore(deleteq)) || (deleteq.size() >= indexService.getConfig().getIndexAllChunkSize()))
    {
      action = true;
      synchronized (deleteq)
      {
        entries = new Vector(1);
        ListIterator lit = deleteq.listIterator();
        int count = 0;
        while (lit.hasNext())
        {
          entries.addElement(lit.next());
          lit.remove();
          count++;
          if (count == indexService.getConfig().getIndexAllChunkSize()) {
            break;
          }
        }
        if (entries.size() < indexService.getConfig().getIndexAllChunkSize()) {
          type = 0;
        }
      }
      if (entries == null) {
        return false;
      }
      if (entries.size() == 0) {
        return false;
      }
      submitDeleteJob(entries);
    }
    return action;
  }
  
  /**
   * Looks only at the oldest job and returns false while it is still running and within its time
   * limit. A finished or timed-out job is dropped either way. A job exception is only logged, so
   * its events can still be committed.
   */
  private boolean checkIxJobQ()
    throws DSException
  {
    if (ixjobq == null) {
      throw new DSException(DSException.INVALID_DATA, "ixjobq is null.");
    }
    if (ixjobq.isEmpty()) {
      return false;
    }
    NXIndexJobData xjd = (NXIndexJobData)ixjobq.firstElement();
    if ((!xjd.timedOut()) && (!xjd.isDone())) {
      return false;
    }
    synchronized (ixjobq)
    {
      if (log.isDebugEnabled()) {
        log.debug("checkIxJobQ: removing done job from ixjobq...");
      }
      ixjobq.remove(0);
    }
    Exception ex = xjd.getException();
    if (ex == null)
    {
      if (log.isDebugEnabled()) {
        log.debug("EventQMgr.checkIxJobQ: No job exception.");
      }
    }
    else
    {
      log.error("checkIxJobQ: *** Error processing job: " + ex.getMessage());
      
      log.error("checkIxJobQ: Skipping job. Job handles = " + xjd.getStringHandles());
    }
    if (log.isDebugEnabled()) {
      log.debug("EventQMgr.checkIxJobQ: Calling commit...");
    }
    // Commits the gathered events only once no queued entries or jobs remain behind them.
    if (indexq.isEmpty() && deleteq.isEmpty() && ixjobq.isEmpty()) {
      commitEvents();
    }
    if (log.isDebugEnabled()) {
      log.debug("checkIxJobQ: Closing job...");
    }
    // Closing happens after the commit decision, once the job has left ixjobq.
    xjd.close();
    xjd = null;
    return true;
  }
  
  /**
   * All pending events are acknowledged in one receiver call and then forgotten under the queue's
   * lock.
   */
  private void commitEvents()
    throws DSException
  {
    synchronized (prevents)
    {
      theEventReceiver.commit((DSEventObj[])prevents.toArray(new DSEventObj[0]));
      prevents.clear();
    }
  }
  
  /**
   * When EventProcessor yields entries, they are queued and the event is held in prevents until
   * its job finishes. An event with no entries, or of type 4 or an unknown type, is committed at
   * once.
   */
  private void processEvent(DSEventObj event, int mytype)
    throws DSException
  {
    if (event == null) {
      return;
    }
    if (mytype == 1)
    {
      if (log.isDebugEnabled()) {
        log.debug("processEvent: processing index type event...");
      }
      Vector entries = EventProcessor.getEventEntries(session, event, mytype);
      if (entries != null)
      {
        if (log.isDebugEnabled()) {
          log.debug("processEvent: adding entries to indexq...");
        }
        addToIndexQ(entries);
        prevents.addElement(event);
      }
      else
      {
        theEventReceiver.commit(event);
      }
    }
    else if (mytype == 2)
    {
      if (log.isDebugEnabled()) {
        log.debug("processEvent: processing delete type event...");
      }
      Vector entries = EventProcessor.getEventEntries(session, event, mytype);
      if (entries != null)
      {
        if (log.isDebugEnabled()) {
          log.debug("processEvent: adding entries to deleteq...");
        }
        addToDeleteQ(entries);
        prevents.addElement(event);
      }
      else
      {
        theEventReceiver.commit(event);
      }
    }
    else if (mytype == 4)
    {
      if (log.isDebugEnabled()) {
        log.debug("processEvent: got other event type...skipping.");
      }
      theEventReceiver.commit(event);
    }
    else
    {
      if (log.isDebugEnabled()) {
        log.debug("processEvent: Invalid type = " + type + ". Skipping.");
      }
      theEventReceiver.commit(event);
    }
  }
  
  /**
   * Stamps the new entries and appends those not already queued, so a handle changed twice before
   * a flush is indexed once.
   */
  private void addToIndexQ(Vector entries)
    throws DSException
  {
    if (indexq == null) {
      throw new DSException(DSException.NOT_INITIALIZED, "indexq is null.");
    }
    if (entries == null) {
      return;
    }
    entries = addTimeStamp(entries);
    if (entries == null) {
      return;
    }
    if (log.isDebugEnabled()) {
      log.debug("addToIndexQ: adding entries to indexq...");
    }
    synchronized (indexq)
    {
      for (int i = 0; i < entries.size(); i++) {
        // Vector.contains compares with equals, so duplicate detection depends on NXIndexEntry's
        // equals.
        if (indexq.contains(entries.elementAt(i)))
        {
          if (log.isDebugEnabled()) {
            log.debug("EventQMgr.addToIndexQ: Entry already in indexq. Skipping.");
          }
        }
        else {
          indexq.addElement(entries.elementAt(i));
        }
      }
    }
  }
  
  /**
   * Same as addToIndexQ but for deletions.
   */
  private void addToDeleteQ(Vector entries)
    throws DSException
  {
    if (deleteq == null) {
      throw new DSException(DSException.NOT_INITIALIZED, "deleteq is null.");
    }
    if (entries == null) {
      return;
    }
    entries = addTimeStamp(entries);
    if (entries == null) {
      return;
    }
    if (log.isDebugEnabled()) {
      log.debug("addToDeleteQ: adding entries to deleteq...");
    }
    synchronized (deleteq)
    {
      for (int i = 0; i < entries.size(); i++) {
        if (deleteq.contains(entries.elementAt(i)))
        {
          if (log.isDebugEnabled()) {
            log.debug("EventQMgr.addToDeleteQ: Entry already in deleteq. Skipping.");
          }
        }
        else {
          deleteq.addElement(entries.elementAt(i));
        }
      }
    }
  }
  
  /**
   * An index job is handed to the shared NXDataQ. It is also recorded in ixjobq so checkIxJobQ can
   * see when it finishes.
   */
  private void submitIndexJob(Vector entries)
    throws DSException
  {
    if ((entries == null) || (entries.size() == 0)) {
      return;
    }
    if (log.isDebugEnabled()) {
      log.debug("Submitting index job, size = " + entries.size());
    }
    NXIndexJobData job = new NXIndexJobData(entries, 1, session, indexService);
    NXDataQ.getNXDataQ().addB(job);
    ixjobq.addElement(job);
  }
  
  /**
   * A delete job is started directly instead of going through NXDataQ, and is tracked in ixjobq
   * the same way.
   */
  private void submitDeleteJob(Vector entries)
    throws DSException
  {
    if ((entries == null) || (entries.size() == 0)) {
      return;
    }
    if (log.isDebugEnabled()) {
      log.debug("Submitting delete job, size = " + entries.size());
    }
    NXIndexJobData job = new NXIndexJobData(entries, 2, session, indexService, 0, false);
    job.start();
    ixjobq.addElement(job);
  }
  
  /**
   * Lets outside code overwrite status. Setting 10 makes a waiting close stop polling.
   */
  public void setStatus(int stat)
  {
    status = stat;
  }
  
  /**
   * Signals stop and then polls status every 200 ms. The loop gives up after 11 sleeps, about 2.2
   * s, if the thread never reports 10, and then clears the queues anyway. prevents is nulled, so
   * events still pending are never committed by this manager.
   */
  public void close()
    throws DSException
  {
    if (log.isDebugEnabled()) {
      log.debug("EventQMgr.close() is called...");
    }
    stop = true;
    int count = 0;
    while (status != 10) {
      try
      {
        Thread.sleep(200L);
        if (count++ < 10) {
          continue;
        }
      }
      catch (Exception e)
      {
        continue;
      }
      break;
    }
    if (indexq != null) {
      indexq.clear();
    }
    if (deleteq != null) {
      deleteq.clear();
    }
    if (ixjobq != null) {
      ixjobq.clear();
    }
    if (prevents != null)
    {
      prevents.clear();
      prevents = null;
    }
  }
  
  public int getStatus()
  {
    return status;
  }
  
  public Exception getException()
  {
    return exp;
  }
  
  /**
   * Returns the external string form of each entry's handle, or null for a null or empty list.
   */
  public Vector getStringHandles(Vector entries)
  {
    if ((entries == null) || (entries.size() == 0)) {
      return null;
    }
    Vector sh = new Vector(entries.size());
    for (int i = 0; i < entries.size(); i++) {
      sh.addElement(((NXIndexEntry)entries.elementAt(i)).dshandle.toExternalForm());
    }
    if (sh.size() == 0) {
      return null;
    }
    return sh;
  }
  
  /**
   * Every entry in one batch gets a time taken at the moment it is added. cantWaitForMore later
   * measures queue age from these times.
   */
  private Vector addTimeStamp(Vector ents)
  {
    if ((ents == null) || (ents.size() == 0)) {
      return null;
    }
    for (int i = 0; i < ents.size(); i++) {
      ((NXIndexEntry)ents.elementAt(i)).mytime = System.currentTimeMillis();
    }
    return ents;
  }
  
  /**
   * Only the first, oldest entry is checked, since entries are appended in time order.
   */
  private boolean cantWaitForMore(Vector que)
  {
    if (que == null)
    {
      log.error("cantWaitForMore: que is null.");
      return false;
    }
    if (que.isEmpty()) {
      return false;
    }
    NXIndexEntry me = (NXIndexEntry)que.firstElement();
    if (me == null) {
      return false;
    }
    // For example, an entry stamped at t=10000 makes this true from t=12001 on, even if the queue
    // is far below the chunk size.
    if (System.currentTimeMillis() - me.mytime > 2000L) {
      return true;
    }
    return false;
  }
  
  /**
   * Object, document and link events map to index (1). Delete events map to delete (2), except a
   * restore, which maps to index. Class changes map to combo (3), and anything else maps to other
   * (4).
   */
  private int getEventType(DSEventObj event)
  {
    if ((event instanceof DSObjectEvent)) {
      return 1;
    }
    if ((event instanceof DSDocumentEvent)) {
      return 1;
    }
    if ((event instanceof DSLinkEvent)) {
      return 1;
    }
    if ((event instanceof DSDeleteEvent)) {
      return event.getType() == DSEventObj.OBJECT_RESTORED ? 1 : 2;
    }
    if ((event instanceof DSClassChangeEvent)) {
      return 3;
    }
    return 4;
  }
}
