/*
 * Walks a cached tree iterator in a background thread, turning each handle into a JobEntry and
 * passing them in chunks to an EventBlock for indexing. Version and Rendition handles are skipped.
 * A chunk is submitted once it reaches JobQMgr.chunksize, and any remainder is submitted at the
 * end. The public status field moves from READY at construction to GETTINGDATA, then to DONE or
 * STOPPED, which isDone reports. An exception ends the run as STOPPED and is kept for
 * getException.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSCachedTreeIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import java.util.Vector;

import org.apache.log4j.Logger;

public class EventThread extends Thread {

	private DSCachedTreeIterator trit = null;
	private EventBlock block = null;
	private Vector entries = null;
	private DSSession session = null;
	private int type = 0;
	
	public int status = 0;

	private Exception exp = null;
	public long starttime = 0;
	
	private boolean stop = false;
	/**
	 * Running total of entries accepted by the block, reported in the final log line.
	 */
	private int count = 0;
	
	static Logger cat = Logger.getLogger(EventThread.class);

	public static final int NOT_READY = 0;
	public static final int READY = 1;
	public static final int GETTINGDATA = 2;
	public static final int DONE = 3;
	public static final int STOPPED = 4;
	
	/**
	 * Throws INVALID_PARAMETER when the iterator or the block is null; a null session is accepted.
	 */
	public EventThread(DSCachedTreeIterator t, DSSession ses, int type, EventBlock ib) throws DSException {
		
		if (t == null || ib == null ) 
			throw new DSException(DSException.INVALID_PARAMETER, "Invalid parameter.");

		trit = t;
		session = ses;
		this.type = type;
		block = ib;

		starttime = System.currentTimeMillis();
		status = READY;
		return;
	}

	public void run() {
		
		if (cat.isDebugEnabled()) { cat.debug("EventThread.run: Started...***"); }
		
		starttime = System.currentTimeMillis();

		status = GETTINGDATA;

		// stop is read here and when the final status is chosen; the loop does not read it, so
		// stopIt during iteration still lets all chunks be submitted, and the run then ends as
		// STOPPED.
		if (stop) {
			status = STOPPED;
			return;
		}
		
		try { // try / catch #1
			entries = new Vector();
			
			while(trit.hasNext()) {
				DSHandle dsh = trit.next();
								
				String otype = dsh.toString();
				
				// skip renditions and versions...
				if (IndexUtil.isTypeOf(otype, new String[] {"Version", "Rendition"})) {
					continue;
				}
				
				// index everything...
				JobEntry ent = new JobEntry(dsh, false);
				
				// eliminate dups
				if (!entries.contains(ent)) {
					entries.addElement(ent);
				}		
				
				if (entries.size() >= JobQMgr.chunksize){
					submitEntries(entries);
				}
			}

			// submit the remaining entries
			if (entries.size() != 0) {
				submitEntries(entries);
			}
			
			status = (stop) ? STOPPED : DONE;

			try { trit.close(); }
			catch (Exception e) {}
			trit = null;

			cat.info("*** EventThread.run: Done; completed submission of " + count + " entries.");
		} // end of try / catch #1

		catch (Exception e) {
			
			cat.error("EventThread.run: Caught exception: "+e+"; "+e.getMessage());
			exp = e;
			status =  STOPPED;
			cat.info("EventThread.run: Stopped.");
		}
		
		return;
	}
	
	/**
	 * Blocks until addAndSubmitIndexJob returns true, retrying every 500 ms with no limit. It then
	 * adds the chunk size to count and empties entries, the same Vector that run passes in, so the
	 * next chunk starts empty.
	 */
	private void submitEntries(Vector ents) throws DSException {
		boolean added = false;
		
		// retry until the block accepts the entries
		while (!added) {
			added = block.addAndSubmitIndexJob(ents);
			if (added) break;
			try { Thread.sleep(500); }
			catch (Exception ie) {}
		}
		
		
		count = count + ents.size();

		entries.clear();
		
		return;
	}
	
	
	public boolean isDone() {
		if (status == DONE || status == STOPPED) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Closes the iterator if run has not already done so, drops the entry list and resets status
	 * to NOT_READY, so isDone returns false afterwards.
	 */
	public void close() {
	
		if (trit != null) {
			try { 
				trit.close();
			} catch (Exception e) {}
			trit = null;
		}
		
		if (entries != null) {
			entries.clear();
			entries = null;
		}
		
		status = NOT_READY;
		
		return;
	}
	
	
	public Exception getException() {
		return exp;
	}
	
	
	public void setException(Exception e) {
		exp = e;
		return;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void stopIt() {
		stop = true;
		return;
	}
	
}
