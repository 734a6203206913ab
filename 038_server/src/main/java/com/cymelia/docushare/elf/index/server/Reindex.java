package com.cymelia.docushare.elf.index.server;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 *  This is a reindex thread used when reindexing or indexing a chunk of objects.
 *  
 */

public class Reindex extends Thread {

	public Vector handles = null;
	public String classname = null;
	public Date timestamp = null;
	public int start = 0;
	public int status = 0;
	// start and end dates of the index/reindex run
	public Date startdate = null;
	public Date enddate = null;
	public long elapsedtime = 0;
	public Exception excp = null;
	/**
	 * Static, so stopJob or close on any Reindex instance stops every running one, and each new
	 * run() clears it for all of them.
	 */
	private static boolean stop = false;
	public long indexed = 0;
	
	private String startinghandle = null;
	// filter properties. 
	public long fsizemax = 0;
	public long fsizemin = 0;
	public String fmimetype = null;
	
	/**
	 * Handles must be Strings; the first one names the chunk in log messages.
	 */
	public Reindex(Vector handles, int start, Date timestamp, String classname) throws Exception {
		if (handles == null || handles.size() == 0 || timestamp==null) 
			throw new Exception("Reindex: invalid parameter.");
			
		this.handles = handles;
		this.classname = classname;
		startinghandle = (String)handles.firstElement();
		this.start = start;
		this.timestamp = timestamp;
		this.status = JobData.READY;
	}
	
	/**
	 * run
	 */
	@Override
	public void run() {
		status = JobData.RUNNING;
		startdate = new Date();
		stop = false; 
		cat.info("Reindex.run: chunk with starting handle = " + startinghandle + " started.");
		long tc0 = System.currentTimeMillis();
		long remain = 0;
		try {

			startdate = new Date();
			status = JobData.RUNNING;

			if (cat.isDebugEnabled()) cat.debug("Reindex.run: original handles size = " +
					handles.size());
			// filter the 'handles' using the docSize and docMimetype properties set in this class
			Map mhandles = filterHandles(handles);
			if (cat.isDebugEnabled()) cat.debug("Reindex.run: filtered handles size = " +
					mhandles.size());
			// Marks the filtered handles with the timestamp; the loop below counts down the
			// remaining ones for that same timestamp.
			IndexUtil.setIndexingNeeded(mhandles, timestamp);

			if (cat.isDebugEnabled()) cat.debug("Reindex.run: waiting for " +
					"indexing completion for chunk starting handle = " + startinghandle + "...");
			while (true) {
				remain = IndexUtil.getIndexUtil().getRemainingIndexAllCount(timestamp);
				// Counts every remaining item for this timestamp, so other chunks sharing it hold
				// this one open.
				indexed = mhandles.size() - remain;
				// The loop ends only when the remaining count hits zero; a stop request does not
				// break out early.
				if (remain == 0) {
					long tc1 = System.currentTimeMillis();
					enddate = new Date();
					elapsedtime = (tc1 - tc0);
					// DONE needs no stop request, a server in "readWrite" mode and no stored
					// exception; anything else ends as STOPPED.
					if (stop != true && IndexServerImpl.getServer().getMode().equals("readWrite")
							&& excp == null) {
						// this is the normal case where Reindex thread ended normally and was 
						// not requested to stop
						status = JobData.DONE;
						cat.info("Reindex.run: DONE (starting handle = " + startinghandle + ").");
					} else {
						// a stop was requested while we were working on this chunk
						status = JobData.STOPPED;
						cat.info("Reindex.run: STOPPED (starting handle = " + startinghandle + ").");
					}
					return;
				}
				try {
					// Polls twice a second; interrupts are swallowed, so interrupting the thread
					// does not end it.
					Thread.sleep(500);
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			cat.error("Reindex.run (starting handle = " + 
					startinghandle + "): caught exception: " +
					e + ": " +  e.getMessage() );
			excp = e;
			status = JobData.STOPPED;
		}
	}
	
	/**
	 * Without filters, or for classes that are not content bearing, every handle is passed on
	 * unchanged.
	 */
	private Map filterHandles(Vector handles) throws Exception {
		if ((fsizemax == 0 && fsizemin == 0 && fmimetype == null) 
				|| !IndexUtil.getIndexUtil().isContentBearing(classname)) {
			if (cat.isDebugEnabled()) cat.debug("Reindex.filterHandles: passing back all handles.");
			Map map = new HashMap();
			for (int i=0; i<handles.size(); i++) {
				map.put(handles.elementAt(i), "true");
			}
			return map;
		}
		// At this point we know that the docs are content-bearing and that
		// at least one filter property is set, so we need to get doc size and mimetype
		// information for each handle and filter accordingly.
		return filterDocSizeAndMimetype(handles);
	} // filterHandles

	private Map filterDocSizeAndMimetype(Vector handles) throws Exception {
		if (handles == null || handles.size() == 0) return null;
		
		Map map = new HashMap();
		try {
			// get 'handle' objects array document containing objects with 
			// handle and mimetype and size and fill map
			Document doc = IndexUtil.getDocSizeAndMimetype(handles);
			if (cat.isDebugEnabled()) cat.debug("filterDocSizeAndMimetype: doc = " + 
					IndexUtil.docToString(doc));

			List eobjs = JDOMUtil.selectContents(doc, "/found/objects/object");
			if (eobjs == null) {
				return map;
			}
			Iterator it = eobjs.iterator();
			while (it.hasNext()) {
				Element eobj = (Element) it.next();
				String handle = eobj.getAttributeValue("handle");

				Element ecb = eobj.getChild("ContentBearing");
				// If ContentBearing, get mimetype and size and put in map.
				if (ecb != null) {
				  if (fmimetype != null) {
    			      String mtype = ecb.getChildText("mimetype");
    			      if (cat.isDebugEnabled()) cat.debug("Reindex: filtering by mimetype: handle = " + 
    				    handle + "; mimetype filter = " + fmimetype + "; doc mimetype = " + mtype);
    			      // With a mimetype filter, objects lacking a mimetype are skipped.
    			      if (mtype == null) continue;
    			      if (fmimetype.equals(mtype) == false) {
    			        if (cat.isDebugEnabled()) cat.debug("Reindex.filterDocSizeAndMimetype: skipping " + 
    					  handle + ": filtered by mimetype.");
    			        continue;
    			      }
				  } // fmimetype
				  					
				  // Zero means no bound, e.g. fsizemin=1000, fsizemax=0 keeps only files of at
				  // least 1000 bytes.
				  if (fsizemax != 0 || fsizemin != 0) {
					if (cat.isDebugEnabled()) cat.debug("Reindex: filtering by file size...");
					String ssize = ecb.getChildText("sizeInBytes"); 
					if (cat.isDebugEnabled()) cat.debug("filter by size: handle = " + handle + "; size = " + 
							ssize + "; fsizemin = " + fsizemin + "; fsizemax = " + fsizemax);
					long size=0;
					// A missing or unparsable size counts as 0, so it fails any nonzero minimum.
					if (ssize != null) try {size = Long.parseLong(ssize);} catch (Exception e) {}
					boolean skip = false;
					if (fsizemax != 0 && size > fsizemax) {
						if (cat.isDebugEnabled()) cat.debug("Reindex.filterDocSizeAndMimetype: handle = "+
								handle + ": filesize is greater than fsizemax. Skipping for now...");
						skip = true;
					} else if (fsizemin != 0 && size < fsizemin) {
						if (cat.isDebugEnabled()) cat.debug("Reindex.filterDocSizeAndMimetype: handle = "+
								handle + ": filesize is less than fsizemin; Skipping.");
						skip = true;
					}
					if (skip) continue;
				  } // fsizemax or fsizemin

				  map.put(handle, "true");
				} else {
					cat.error("Reindex.filterDocSizeAndMimetype: Invalid object - NOT ContentBearing. Skipping");
				}
			}
			return map;
		} catch (Exception e) {
			cat.error("Reindex.filterDocSizeAndMimetype: caught exception: "+e+": "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * getStatus
	 */	
	public int getStatus() {
		return status;
	}


	/**
	 * setStatus: sets this job data status to 'stat' if it's greater than the
	 * current status 
	 */
	public void setStatus(int stat) {
		if (stat > status) {
			if (cat.isDebugEnabled()) cat.debug("*** Reindex.setStatus: Setting status to " + 
					stat + ";previous status is " + status);
			status = stat;
		} else {
			if (cat.isDebugEnabled()) cat.debug("*** Reindex.setStatus: Called with stat = " + 
					stat + " but current status is " + status);
		}
	}
	
	/**
	 * close
	 */
	public void close() throws Exception {
		cat.info("*** Reindex.close called...");
		if (handles != null) {
			handles.clear();
			handles = null;
		}
		stop = true;
		// closed status
		status = 10;
		return; 
	}
	
	/**
	 * stopJob
	 * this just sets a stop flag and immediately returns the caller.
	 */
	public void stopJob() {
		cat.info("*** Reindex.stop called...");
		stop = true;
	}
	
	/**
	 * isDone: true when done, stopped or closed
	 */
	public boolean isDone() {
		if (status == JobData.DONE || status == JobData.STOPPED ||
				status == 10)
			return true;
		else return false;
	}
	
    private static Logger cat = IndexServerImpl.cat;

}
