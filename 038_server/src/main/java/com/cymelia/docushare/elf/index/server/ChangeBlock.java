/*
 * Runs one block of index changes on its own thread, built from two maps, one for expunged changes
 * and one for created or updated changes, each holding a "doc" Document and an optional
 * "getdatatime" Long. run first submits the expunged job to the indexer, polls until it finishes
 * and commits its event IDs. It then splits the updated entries into jobs, submits and waits on
 * each in turn, and commits them all. Counts, timings and exceptions gather in blockStats, whose
 * status field isDone and getStatus read. The BlockMgr semaphore is released in the finally block,
 * including on the early returns after a stop.
 */
package com.cymelia.docushare.elf.index.server;

import java.util.Date;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class ChangeBlock extends Thread {
	
	/**
	 * Input maps; run reads only the "doc" and "getdatatime" keys, and close clears both maps.
	 */
	private Map mexp = null;
	private Map mupdated = null;
	private Document expdoc = null;
	private JobData xjob = null;
	private Vector ujobs = null;
	private Vector xids = null;
	/**
	 * Polled only by the expunged-job wait loops; run resets it to false when it starts.
	 */
	private boolean stop = false;
	private int id = 0;
	/**
	 * Shared with BlockMgr.updateStats at the end of a run and read by the status and exception
	 * getters.
	 */
	public BlockStats blockStats = null;
	
	private static Logger cat = IndexServerImpl.cat;

	/**
	 * At least one map must be non-null and non-empty; with both null or both empty the
	 * constructor throws "Invalid data." and no id is taken from BlockMgr.
	 */
	public ChangeBlock(Map mexp, Map mupdated) throws Exception {
		super();
		if ( (mexp != null && mexp.size() != 0) || 
		     (mupdated != null && mupdated.size() != 0) ) {
		    this.mexp = mexp;
		    this.mupdated = mupdated;
		    id = BlockMgr.getNextId();
		    this.blockStats = new BlockStats();
		    blockStats.status = 1;
		} else {
		    throw new Exception("Invalid data.");		    
		}
	}
	
	public void run() {
	    // Status 2 marks a running block; 3 and 5 are the end states that isDone checks.
	    setStatus(2); 
	    blockStats.startDate = new Date();
	    stop = false;
	    if (cat.isDebugEnabled()) {
		cat.debug("ChangeBlock(id=" + id + ").run called...*** Thread=" + Thread.currentThread().getName() );
	    }
	    
	    long t0 = System.currentTimeMillis();
	    	    
	    try {

		if (mexp != null) {
		    expdoc = (Document)(mexp.get("doc"));
		    if (expdoc != null) {
			xjob = IndexUtil.getIndexUtil().getExpungedJobFromDoc(expdoc);
			xids = IndexUtil.getIndexUtil().getExpungedEventIds(expdoc);
			blockStats.triggerDate = IndexUtil.getIndexUtil().getTriggerDate(expdoc);
			// This is an assignment, and the updated branch below adds to it, so with 3 expunged
			// and 5 updated objects the total is 8.
			blockStats.totalObjectCount = xjob.getCount();
		    }
		    Long xltime = (Long)mexp.get("getdatatime");
		    // A missing fetch time counts as 0, so the sum at the end still holds.
		    blockStats.xgetDataTime = (xltime == null) ? 0 : xltime.longValue();
		    if (cat.isDebugEnabled() || BlockMgr.timing ) {
			cat.info("ChangeBlock: block[" + id + "]: expunged getDataTime = " + blockStats.xgetDataTime);
		    }			
		}

		
		if (mupdated != null) {
		    Document udoc = (Document)(mupdated.get("doc"));
		    if (udoc != null) {
			Vector updated = IndexUtil.getIndexUtil().documentToEntries(udoc);
			if (updated != null && updated.size() != 0) {
			    ujobs = getUpdatedJobs(updated);
			    blockStats.totalObjectCount += updated.size();
			}
			blockStats.availDate = IndexUtil.getIndexUtil().getAvailDate(udoc);
		    }
		    Long ultime = (Long)mupdated.get("getdatatime");
		    blockStats.ugetDataTime = (ultime == null) ? 0 : ultime.longValue();
		    if (cat.isDebugEnabled() || BlockMgr.timing ) {
			cat.info("ChangeBlock: block[" + id + "]: updated getDataTime = " + blockStats.ugetDataTime);
		    }
		}
		blockStats.getDataTime = blockStats.xgetDataTime + blockStats.ugetDataTime;
		
		if (xjob != null) {
		    try {
			// submit expunge job to indexer
			cat.info("ChangeBlock.run: block[" + id + "]: Submitting expunged job, size=" + xjob.getCount() + " ...");
				
			final long tw0 = System.currentTimeMillis();
			// submit returns false while the indexer does not take the job, so this retries every
			// 100 ms until it is accepted or stop is set.
			while ( !IndexServerImpl.getIndexer().submit(xjob, null)) {
			    try { Thread.sleep(100); } catch(Exception e) { }
			    if (stop)
				break;
			}
			// Stopping here marks the block failed (5) and returns early, skipping the expunged
			// commit, the updated jobs and the stats update.
			if (stop) {
			    setStatus(5);						
			    return;
			}
						
			final long tw1 = System.currentTimeMillis();
			cat.info("ChangeBlock.run: block[" + id + "]: expunged job was submitted; wait time = " + (tw1 - tw0) + " ms.");
			
			final long ti0 = System.currentTimeMillis();
			while ( !xjob.isDone() ) {
			    try { Thread.sleep(100); } catch (Exception e) { }
			    if (stop) {
				break;
			    }
			}
			if (stop) {
			    setStatus(5);						
			    return;
			}
			
			
			final long ti1 = System.currentTimeMillis();
			blockStats.totalIndexedCount += xjob.indexedCount;
			blockStats.jobIndexingTime += xjob.indexingTime;
			blockStats.xexcp = xjob.getException();
			if (blockStats.xexcp == null)
			    cat.info("ChangeBlock.run: block[" + id + "]: expunged job is done; elapsed time = " + (ti1 - ti0) + " ms.");
			else {
			    // Copying the failure into excp makes getException report it; an updated-job
			    // failure later overwrites it.
			    blockStats.excp = blockStats.xexcp;
			    cat.info("ChangeBlock.run: block[" + id + "]: deleted job is stopped. Exception = " + blockStats.xexcp + ": " + blockStats.xexcp.getMessage() + "; affected handles = " + getExpungedHandles());					
			}
		    } catch (Exception de) {
			cat.error("ChangeBlock.run (expunged processing): block[" + id + "]: Caught Exception: " + de + ": " + de.getMessage());
			// After this, commitExpunged still runs, and the final status becomes 5 because xexcp
			// is set.
			blockStats.xexcp = de;
		    }
		    
		    // now commit the expunged results
		    final long tc0 = System.currentTimeMillis();
			// Commits the event IDs even when the job ended with an exception.
			commitExpunged();
			final long tc1 = System.currentTimeMillis();
			if (cat.isDebugEnabled() || BlockMgr.timing ) {
			    cat.info("*** ChangeBlock.run: block[" + id + "]: time to commit expunged handles = " +
								 (tc1 - tc0) + " ms.");
			}
		}
		
		boolean committed = false;
		if (ujobs != null && ujobs.size() != 0) {
		    try {
			for (int i = 0; i < ujobs.size(); i++) {
			    JobData ujob = null;
			    try {
				// submit updated job to indexer
				ujob = (JobData)ujobs.elementAt(i);
				// getUpdatedJobs never builds an empty job, so firstElement has an entry to
				// return.
				String firsthandle = ( (JobEntry) ujob.entries.firstElement()).handle;
				// The status tag is logged only for the singleton jobs made from entries with a
				// non-null indexStatus.
				String xstat = (ujob.entries.size() == 1 &&
						( (JobEntry) ujob.entries.firstElement()).indexStatus != null) ?
				    ( (JobEntry) ujob.entries.firstElement()).indexStatus : null;
				String xstatmsg = (xstat == null) ? "" : "[xstat=" + xstat + "]";
				cat.info("ChangeBlock.run: block[" + id + "]: ujob" + xstatmsg + "[" + firsthandle + 
						     "]: Submitting created/updated job to Indexer, size=" + ujob.getCount() + " ...");
				
				final long tw0 = System.currentTimeMillis();						
				// Unlike the expunged loops, these wait loops do not read stop, so the block waits
				// until the indexer accepts and finishes each job.
				while ( !IndexServerImpl.getIndexer().submit(ujob, null)) {
				    try { Thread.sleep(100); } catch(Exception e) { }
				    
				}
				final long tw1 = System.currentTimeMillis();
				if (cat.isDebugEnabled() || BlockMgr.timing) {
				    cat.debug("ChangeBlock.run: block[" + id + "]: ujob" + xstatmsg + "[" + firsthandle + 
							  "]: updated job was submitted; waiting time = " + (tw1 - tw0) + " ms.");
				}
				
				final long ti0 = System.currentTimeMillis();
				while ( !ujob.isDone() ) {
				    try { Thread.sleep(100);
				    cat.debug("ujob.status=" + ujob.status); } catch (Exception e) { }
				}
				final long ti1 = System.currentTimeMillis();
				blockStats.totalIndexedCount += ujob.indexedCount;
				blockStats.jobIndexingTime += ujob.indexingTime;
				Exception jexcp = ujob.getException();
				
				if (jexcp == null) {
				    cat.info("ChangeBlock.run: block[" + id + "]: ujob" + xstatmsg + "[" + firsthandle + 
							 "]: updated job is done; waiting time = " + 
							 (ti1 - ti0) + " ms.");
				} else {
				    // uexcp keeps the latest failure of any job; a later successful job does not
				    // clear it.
				    blockStats.uexcp = jexcp;
				    blockStats.excp = blockStats.uexcp;
				    cat.info("ChangeBlock.run: block[" + id + "]: ujob" + xstatmsg + "[" + firsthandle + 
							 "]: updated job is stopped. Exception = " + blockStats.uexcp + ": " + 
							 blockStats.uexcp.getMessage() + "; affected handles = " + getUpdatedHandles() );
				}
			    } catch (Exception je) {
				cat.error("ChangeBlock.run: block[" + id + "]: (job updated processing): Caught Exception: " 
					  + je + ": " + je.getMessage());
				// A failure here is stored on the job, not on blockStats, and the loop goes on
				// with the next job.
				ujob.excp = je;
			    }
			} // end of for loop            
			// specify that update was committed
			final long tc0 = System.currentTimeMillis();
			try {
			    // Runs after every job has been tried, including failed ones; if it throws, uexcp
			    // is set and the block ends with status 5.
			    commitUpdated();
			    committed = true;
			} catch (Exception e) {
			    cat.error("ChangeBlock.run: Exception in commitUpdate: " + e.getMessage(), e);
			    blockStats.uexcp = e;
			    committed = false;
			}
			final long tc1 = System.currentTimeMillis();
			if (BlockMgr.timing) {
			    cat.info("*** ChangeBlock.run: block[" + id + "]: time to commit updated handles = " +
							 (tc1 - tc0) + " ms.");
			}
		    } catch (Exception ue) {
			cat.error("ChangeBlock.run: block[" + id + "]: (block updated processing): Caught Exception: " + ue + ": " + ue.getMessage());
			blockStats.uexcp = ue;
		    }
		}
		
		// create timing stats

		final long t5 = System.currentTimeMillis();
		blockStats.endDate = new Date();
		blockStats.blockIndexingTime = (t5-t0);
		cat.info("*** ChangeBlock.run: block[" + id + "]: block is finished; overall block processing time (including wait time) = " + (t5 - t0) + " ms.");
		
		// Status 3 only when neither the expunged nor the updated side recorded an exception.
		if (blockStats.xexcp == null && blockStats.uexcp == null) {
		    setStatus(3);					
		} else {
		    setStatus(5);						
		}
		// Stats are filed under this thread's name; an exception caught by the outer handler below
		// skips this call.
		BlockMgr.updateStats(Thread.currentThread().getName(), blockStats);

	    } catch (Exception e) {
		cat.error("ChangeBlock.run: Caught Exception: " + e + ": " + e.getMessage() );
		blockStats.excp = e;
		setStatus(5);		    
	    } finally {
		// Runs on every exit path, including the stop returns, so the next block can start.
		BlockMgr.releaseSemaphore();
	    }
	}
	
	
	/**
	 * Helper method. Prepares the updated Vector of entries to be processed.
	 * Entries with a non-null indexStatus are put in a separate (singleton) job.
	 * 
	 * @param entries Vector of entries.
	 * @return a Vector of JobData objects; each containing one or more entries.
	 */
	private Vector getUpdatedJobs(Vector entries) throws Exception {
			
	    // Example: entries A (null status), B ("x"), C (null) give jobs [B] then [A, C]; singleton
	    // jobs come first and the batch of normal entries comes last.
	    if (entries == null || entries.size() == 0)
		return null;
			
	    Vector upjobs = new Vector();
	    Vector normal = new Vector();
	    for (int i = 0; i < entries.size(); i++) {
		JobEntry ent = (JobEntry) entries.elementAt(i);
		// Null entries are dropped, so an input of only nulls returns an empty Vector, not null,
		// and run then skips the updated phase.
		if (ent == null)
		    continue;
				
		if (ent.indexStatus == null) {
		    normal.addElement(ent);
		} else {
                    // put in separate job by itself if indexStatus is not null
		    if (cat.isDebugEnabled()) {
			cat.debug("ChangeBlock.getUpdatedJobs: indexStatus is not null or empty; indexing " + ent.handle + " by itself.");
		    }
					
		    Vector vjob = new Vector(1);
		    vjob.addElement(ent);
		    JobData job = new JobData(vjob, 1);
		    upjobs.addElement(job);
		}
	    }
	    if (normal.size() != 0) {
		upjobs.addElement( new JobData(normal, 1));
	    } else {
		normal = null;
	    }
	    return (upjobs);
	}
	
	private void commitExpunged() throws Exception {
	    if (xids == null) {
		return;
	    }

	    // Builds one commitEvent element with an eventID child for each expunged ID, in the order
	    // of xids.
	    Element ecommit = new Element("commitEvent");
	    for (int i=0; i < xids.size(); i++) {
		ecommit.addContent( new Element("eventID").addContent( (String)xids.elementAt(i)));
	    }
	    final int committed = IndexServerImpl.getServer().commitExpungedEvents(new Document(ecommit));
	    if (cat.isDebugEnabled()) {
		cat.debug("IndexServerImpl.commitExpunged: number of ids to commit = " + xids.size() + "; committed = " + committed);
	    }
	    
	    // remove xids from qproc
	    ChangeReceiver.getChangeReceiver().removeFromProcXIDs(xids);
	}
	
    private void commitUpdated() throws Exception {
		if (ujobs == null) {
		    return;
		}
		
		// Each job is committed and its handles are then removed from the receiver; an exception
		// stops the loop, so later jobs are neither committed nor removed.
		for (int i=0; i<ujobs.size(); i++) {
		    JobData job = (JobData) ujobs.elementAt(i);
		    IndexUtil.getIndexUtil().commitUpdated(job);
	
		    //	Get handles from job and remove executed UIDs from qProc
	
		    ChangeReceiver.getChangeReceiver().removeFromProcUIDs(job.getStringHandlesList());
		}
	}
	
    public boolean isDone() {
	// True for both the success status (3) and the failure or stop status (5).
	return (blockStats.status == 3 || blockStats.status == 5);
    }
	
    public void setStatus(int stat) {
	blockStats.status = stat;
    }
	
    public int getStatus() {
	return blockStats.status;
    }
	
    public Exception getException() {
	return blockStats.excp;
    }
	
    public Exception getExpungedJobException() {
	return blockStats.xexcp;
    }
	
    public Exception getUpdatedJobException() {
	return blockStats.uexcp;
    }
	
    /**
     * Drops the inputs and jobs, so after close hasUpdatedHandle returns false for any handle.
     */
    public void close() {
		if (mexp != null) {
			mexp.clear();
			mexp = null;
		}
		if (mupdated != null) {
			mupdated.clear();
			mupdated = null;
		}
		if (xjob != null) {
			xjob.close();
			xjob = null;
		}
		if (ujobs != null) {
			ujobs.clear();
			ujobs = null;
		}
	}
	
    // returns all affected handles of updated job (for logging)
    private Vector getUpdatedHandles() {
		return null;
	}

    // returns all affected handles of expunged job (for logging)
    private Vector getExpungedHandles() {
		return null;
	}

    // check to see if updated job includes the handle
    public boolean hasUpdatedHandle(String handle) {
		// Linear scan over all entries of all updated jobs, matching handles with equals; null or
		// empty handles never match.
		if (handle == null || handle.length() == 0)
		    return false;
		
		if (ujobs == null || ujobs.size() == 0)
		    return false;
		
		JobData ujob = null;
		for (int i = 0; i < ujobs.size(); i++) {
		    ujob = (JobData) ujobs.elementAt(i);
		    if (ujob.entries == null || ujob.entries.size() == 0)
			continue;

		    for (int j = 0; j < ujob.entries.size(); j++) {
			if ( ((JobEntry) ujob.entries.elementAt(j)).handle.equals(handle))
			    return true;
		    }
		}

		return false;
	}
	
}
