/*
 * Queues audit events on the caller's thread and sends them from a background thread to the
 * records-management audit log. addAuditData drops operations that are not enabled, maps each
 * remaining operation number to a code and appends it to a list guarded by auditSynchronizer. run
 * waits on that lock, then takes a connection and an admin membership, finds each head item's
 * component IDs and user name, and writes one entry per component ID through a private RME
 * session. Items leave the list only after they are sent or fail. shutdown sets stopAtEmpty and
 * joins the run thread, which exits once the list is empty.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.recordsmgmt.DSRMESession;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RM audit trail capture code.  Just thread stuff - this thread just
 * pulls data captured from the main thread and sends it to IRM for
 * storage as an audit trail.
 *
 */
class AuditTrackerThread extends Thread
{
    private BackendServerImpl parent = null;
    /**
     * Cleared by run to end its main loop: either once the backlog is empty after shutdown, or
     * when capture is disabled during shutdown.
     */
    private boolean keepGoing = true;
    /**
     * Set by shutdown. run checks it after each drain and ends only when the queue is then empty.
     */
    private boolean stopAtEmpty = false;
    
    /**
     * Lock and wait/notify monitor for auditData; every read or change of the list happens inside
     * a block on this object.
     */
    private Boolean auditSynchronizer = new Boolean (true);
    private List<TrackerAuditData> auditData = new ArrayList<TrackerAuditData>();
    
    /**
     * Upper bound for each wait in run, so the loop runs again at least this often even with no
     * notify.
     */
    private long justCheckingWakeupTime = 5*60*1000; // 5 minutes, in milliseconds
    private int[] enabledOps;
    private boolean enableAuditDataCapture;
    private Thread runThread = null;

    // Cache the array to save time - it's a const array.
    private long ibmCodesForAuditOps[] =
	{
	    1L,
	    2L,
	    8L,
	    16L,
	    64L,
	    65536L
	};

    /**
     * Index into ibmCodesForAuditOps, so this operation is queued with code 65536L.
     */
    public static final int auditOpPermissionsChanged = 5;
	    
    public AuditTrackerThread (int[] enabledOps, boolean enableAuditDataCapture, BackendServerImpl parent)
    {
	this.enabledOps = enabledOps;
	this.enableAuditDataCapture = enableAuditDataCapture;
	this.parent = parent;
    }
    
    /**
     * Replaces the filter and capture flag used by later addAuditData calls and run passes; items
     * already queued are kept. The log lists the operations joined by ", ", e.g. {1, 3} gives "1,
     * 3", and an empty array gives an empty list.
     */
    public void resetConfigData (int[] enabledOps, boolean enableAuditDataCapture)
    {
	this.enabledOps = enabledOps;
	this.enableAuditDataCapture = enableAuditDataCapture;
	    
	StringBuilder ops = new StringBuilder();
	for (int i=0; i<enabledOps.length; i++)
	    {
		if (i == 0)
		    ops.append (String.valueOf(enabledOps[i]));
		else
		    ops.append (", " + String.valueOf(enabledOps[i]));
	    }
	parent.logger.info ("Operations enabled for RM audit tracking are these: " + ops.toString());
    }

    /**
     * Wakes a waiting run loop so it can drain the backlog, then blocks until that thread ends.
     * runThread is set only once run has started.
     */
    public void shutdown()
    {
	parent.logger.trace ("Starting shutdown for audit tracking.  This may take some time if there is work to finish.");
	stopAtEmpty = true;
	synchronized (auditSynchronizer)
	    {
		auditSynchronizer.notifyAll();
	    }
	try {
	    runThread.join();
	} catch (InterruptedException ie) {}
    }
    
    /**
     * The operation number is used both as the filter key and as an index into
     * ibmCodesForAuditOps. For example, operation 2, if enabled, is stored with code 8L. An
     * enabled operation of 6 or more throws out of range; the catch logs it and nothing is queued.
     */
    public void addAuditData (DSHandle handle,
			      int operation,
			      String commentText,
			      DSHandle userHandle,
			      String rmInstanceHandles[])
    {
	try {
	    boolean opIsEnabled = false;
	    for (int i=0; i<enabledOps.length; i++)
		if (enabledOps[i] == operation)
		    opIsEnabled = true;
	    if (!opIsEnabled)
		return;
	
	    synchronized (auditSynchronizer)
		{
		    if (parent.logger.isDebugEnabled())
			parent.logger.debug ("AuditTracker.add adding data for code " + ibmCodesForAuditOps[operation] + ", " + handle);
		    auditData.add(new TrackerAuditData (handle, ibmCodesForAuditOps[operation], commentText, userHandle, rmInstanceHandles));
		    // Wakes run if it is waiting on an empty queue.
		    auditSynchronizer.notifyAll();
		}
	} catch (Exception e) {
	    parent.logger.error ("Audit tracking could not queue data for " + handle + ", op " + operation  + ". Got this exception: " +
				 e.getClass().getName() + " with this message: " + e.getMessage());
	}
    }

    private void removeAuditData(int upTo)
    {
	synchronized (auditSynchronizer)
	    {
		for (int i=0; i<upTo; i++)
		    if (auditData.size() > 0)
			auditData.remove(0);
	    }
    }

    private int getAuditDataSize ()
    {
	int size;
	synchronized (auditSynchronizer)
	    {
		size = auditData.size();
	    }
	return size;
    }

    public void run ()
    {
	parent.logger.info ("Starting RM audit tracking");
	runThread = Thread.currentThread();

	java.lang.StringBuilder ops = new java.lang.StringBuilder();
	for (int i=0; i<enabledOps.length; i++)
	    {
		if (i == 0)
		    ops.append (String.valueOf(enabledOps[i]));
		else
		    ops.append (", " + String.valueOf(enabledOps[i]));
	    }
	parent.logger.info ("Operations enabled for audit tracking are these: " + ops.toString());
	
	while (keepGoing)
	    {
		try {
		    synchronized (auditSynchronizer)
			{
			    // Checking the size while holding the lock means a notify from addAuditData cannot
			    // slip in between the check and the wait.
			    if (getAuditDataSize() == 0)
				{
				    try {
					if (parent.logger.isDebugEnabled())
					    parent.logger.debug ("Audit tracking thread going back to sleep - nothing to do");
		
					auditSynchronizer.wait (justCheckingWakeupTime);
				    } catch (Exception e) {
					if (parent.logger.isDebugEnabled())
					    parent.logger.debug ("AuditTracker waking up");
				    }
				}
			}

		    // Nothing is sent unless the backend is in a read or read/write mode; the queue is
		    // left as it is.
		    if (!parent.readModeNeeded())
			{
			    if (parent.logger.isDebugEnabled())
				parent.logger.debug ("Audit tracking thread going back to sleep - needs read or read/write mode");
			    continue;
			}
			
		    DbConnection connection = null;
		    int loggedThisMany = 0;
		    synchronized (auditSynchronizer)
			{
			    // With capture disabled, queued items stay in the list; during shutdown the loop
			    // ends here and the leftover count is logged at exit.
			    if (!enableAuditDataCapture)
				{
				    if (stopAtEmpty)
					keepGoing = false;
				    continue;
				}
			}

		    try {
			// Retries until a connection is obtained and logs each failure, so no item is handled
			// without one.
			while (connection == null)
			    try {
				connection = parent.getConnection ("audit tracking");
			    } catch (Exception e) {
				e.printStackTrace();
				parent.logger.error ("Got exception before processing any audit data (getting a connection).  Here's the exception: " +
						   e.getClass().getName() + " with this message: " + e.getMessage());
			    }
			DbMembership beAdminCaller = null;
			while (beAdminCaller == null)
			    {
				try {
				    // Every lookup below runs as the admin membership, so visibility does not
				    // depend on the user who caused the event.
				    beAdminCaller = parent.getMembership (connection, parent.admin_handle);
				} catch (Exception e) {
				    e.printStackTrace();
				    parent.logger.error ("Got exception before processing any audit data (getting membership).  Here's the exception: " +
						       e.getClass().getName() + " with this message: " + e.getMessage());
				}
			    }
			
			// Drains the list from the head, including items appended while it runs; each pass
			// reads index 0 and removes it at the end.
			while (getAuditDataSize() != 0)
			    {
				TrackerAuditData nextAuditData = null;
				try {
				    synchronized (auditSynchronizer)
					{
					    nextAuditData = auditData.get(0);
					}
			    
				    String componentID[] = nextAuditData.rmInstanceHandles;

				    //Add optional parameter for originating document handle
				    if (nextAuditData.handle.getClassName().equals("Version") ||
					nextAuditData.handle.getClassName().equals("Rendition"))
					{
					    // For versions and renditions, the parent document is searched through
					    // these link types; only Document or MailMessage sources are considered.
					    DbResultIterator docIter = connection.getLinkSources (nextAuditData.handle,
												  new String[] {"rendition", "version", "draftVersion","attachment"},
												  true,
												  new DSSelectSet(new String[] { "isRecord" }),
												  beAdminCaller);	    
					    while (docIter.hasNext())
						{
						    DbResultItem item = docIter.next();
						    DSHandle nextHandle = item.getHandle();
						    if (!parent.isTypeOf (nextHandle.getClassName(), "Document") &&
							!parent.isTypeOf (nextHandle.getClassName(), "MailMessage"))
							continue;	

						    // isRecord is read from the linked item, not from the queued handle.
						    item = connection.loadProperties (nextHandle, new DSSelectSet(new String[] { "isRecord" }), beAdminCaller);	    
						    Boolean is = (Boolean) item.getProperties().get("isRecord");
						    // A missing isRecord value counts as not a record.
						    boolean isRecord = is != null && is;
						    
						    // skip next bit if we have a component ID and code's side effects don't require us to interleave a load
						    if (isRecord && (componentID == null || componentID.length == 0))
							{
							    // The component IDs are read from the queued version or rendition
							    // itself, not from the linked document.
							    item = connection.loadProperties (nextAuditData.handle,
											      new DSSelectSet(new String[] {"rm_instance_handle" }),
											      beAdminCaller);
							    componentID = (String[]) item.getProperties().get ("rm_instance_handle");
							}
						    if (isRecord && componentID != null && componentID.length != 0)
							{
							    if (nextAuditData.commentText == null)
								nextAuditData.commentText = nextAuditData.handle.toString();
							    else
								nextAuditData.commentText = nextAuditData.commentText + nextAuditData.handle.toString();
							    // The entry is attributed to the parent document, and the original
							    // handle is appended to the comment. If no linked record
							    // qualifies, the handle stays unchanged and the item is dropped
							    // below for lacking a component ID.
							    nextAuditData.handle = nextHandle;
							    break; // out of while iterating docs
							}
						}
		    
					}
				    else {
					DbResultItem resultItem;
					    resultItem = connection.loadProperties (nextAuditData.handle,
										    new DSSelectSet(new String[] {"rm_instance_handle" }),
										    beAdminCaller);
			    
					    componentID = (String[]) resultItem.getProperties().get ("rm_instance_handle");
					}

				    if (componentID == null || componentID.length == 0)
					{
					    if (parent.logger.isDebugEnabled())
						parent.logger.debug ("RM Audit tracking: ignoring this item because it has no component ID, must not be a record, " +
								     nextAuditData.handle);
					    synchronized (auditSynchronizer)
						{
						    // Removed here, and continue skips the removal at the end of the loop,
						    // so the item is removed only once.
						    auditData.remove(0);
						}
					    continue;
					}

				    // Load the user/domain info together in one request
				    String username = null;
				    String domain = null;			
				    try {
					DbResultItem resultItem = connection.loadProperties (nextAuditData.userHandle, 
											     new DSSelectSet(new String[] {"username", "domain"}),
											     beAdminCaller);
					username = (String) resultItem.getProperties().get("username");
					domain = (String) resultItem.getProperties().get("domain");
				    }
				    catch (Exception e)
					{
					    parent.logger.info ("RM Audit failure: Could not get username/domain due to exception.  Continuing using handle.  This exception: " +
							      e.getClass().getName() + " with this message: " + e.getMessage());
					    // When the user lookup fails, the handle text stands in for the user name,
					    // with an empty domain.
					    username = nextAuditData.userHandle.toString();
					    domain = "";
					}

				    // Use a private RME session for this item and close it when done
				    DSRMESession myDSRMESession = null;
				    try {
					// A new session is opened for each item and closed in finally; a
					// RemoteException on close is ignored.
					myDSRMESession = getMyOwnPrivateRMESession();
				    
					for (int i=0; i<componentID.length; i++)
					    {
						if (parent.logger.isDebugEnabled())
						    parent.logger.debug ("AuditTracker: Sending this entry to IRM audit log: " +
									 "componentID=" + componentID[i] +
									 ", op=" + nextAuditData.operation +
									 ", msg=" + nextAuditData.commentText + ", username=" + username + ", domain=" + domain);

						// Writes one entry per component ID, all with the same operation code,
						// comment and user.
						myDSRMESession.addAuditEntry (componentID[i], 
									      nextAuditData.operation,
									      nextAuditData.commentText,
									      username,
									      domain);
					    }
				    }
				    finally
					{
					    if (myDSRMESession != null)
						try {
						    myDSRMESession.close();
						} catch (RemoteException r) {}
					}
				    loggedThisMany++;
				} catch (Exception e) {
				    e.printStackTrace();
				    parent.logger.error ("Got an exception processing audit data item, flushing it and going on.  Here's the item: " +
						       "handle=" + nextAuditData.handle + ", op=" + nextAuditData.operation + ", comment=" + nextAuditData.commentText +
						       ", user=" + nextAuditData.userHandle + ". Exception: " +
						       e.getClass().getName() + " with this message: " + e.getMessage());
				}
				synchronized (auditSynchronizer)
				    {
					// This runs after success or failure alike, so a failing item is dropped and
					// not retried. Only this thread removes entries, so index 0 is still the item
					// just handled.
					auditData.remove(0);
				    }
			    }
		    
		    } finally {
			if (connection != null)
			    try {
				parent.releaseConnection (connection);
			    } catch (Exception re) {
				parent.logger.error ("Got this exception in the audit tracking thread trying to release the connection: " +
						   re.getClass().getName() + " with this message: " + re.getMessage());
				re.printStackTrace();
			    }
		    }
		    if (parent.logger.isTraceEnabled() && loggedThisMany > 0)
			parent.logger.trace ("Audit tracking thread just logged another " + loggedThisMany + " entries");

		    if (stopAtEmpty)
			{
			    synchronized (auditSynchronizer)
				{
				    if (getAuditDataSize() == 0)
					{
					    keepGoing = false;
					    stopAtEmpty = false;
					    if (parent.logger.isTraceEnabled())
						parent.logger.trace ("Finished shutdown processing of audit tracker backlog.");
					}
				}
			}
		} catch (Exception e) {
		    parent.logger.error ("AuditTracker: Got this exception: " +
				       e.getClass().getName() + " with this message: " + e.getMessage() + ".  Just going on.");

		    e.printStackTrace();
		}

	    } // running thread
	
	// Reached with items left when capture was disabled during shutdown.
	if (getAuditDataSize() > 0)
	    parent.logger.fatal ("Audit tracking thread: quitting because I was told to, though I have " + getAuditDataSize() + " queued elements left");
    }

    private DSRMESession getMyOwnPrivateRMESession ()
	throws DSException
    {
	try {
	    // The session uses the admin handle and an English locale; any failure becomes a
	    // DSException, and the per-item catch in run then drops that item.
	    return parent.getRMEServer().getDSRMESession (parent.admin_handle,
							  new java.util.Locale ("en", ""),
							  "<RME_SESSION_PASSWORD>");
	} catch (Exception e) {
	    throw new DSException (e);
	}
    }
}
