/*
 * Walks every instance of one DocuShare class in a fixed order, groups object handles into chunks
 * of JobEntry objects and queues each chunk with the shared JobDataMgr for indexing. The
 * constructor resolves the class and its instance count, and reads optional filters from a map: a
 * starting handle, file size bounds and a modified/created date window. process skips to the start
 * position and builds chunks with getNextChunk. It waits while ReindexAllJob asks for a pause,
 * retries queueing until JobDataMgr accepts each chunk, and keeps queued chunks in a local cache.
 * checkCache reaps finished or timed-out chunks and reports progress through updateStatus. stop
 * sets a flag that process checks between chunks, then waits for the status to settle.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;

import java.util.Date;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ClassIndexJob {

	/**
	 * The classname field holds the name passed to the constructor, and baseclassname holds the
	 * original class name it maps to, so subclasses of Document are treated as documents.
	 */
	public String classname = null;	public String baseclassname = null;
	/**
	 * totalcount comes from getInstanceCount. totalixcount adds up indexed counts as chunks
	 * report. chunkstart is the iterator position of the next chunk, counted in queued entries.
	 */
	public int totalcount = 0;	public int totalixcount = 0;	public int chunkstart = 0;

	private DSSession session = null;
	/**
	 * status is 1 after construction, 2 while processing, 4 when stopped or failed and 5 when
	 * finished.
	 */
	private boolean stop = false;	private int status = 0;
	/**
	 * cache holds queued JobData chunks until checkCache removes them. timeout is in minutes.
	 */
	private Vector cache = null;	private int timeout = 30;

	/**
	 * start is the number of leading objects to skip when no matching starting handle is given.
	 */
	public int start = 0;
	/**
	 * ccount caps how many objects are taken in total; 0 means no cap. currentcount counts only
	 * objects that pass the filters.
	 */
	public int ccount = 0;
	private int currentcount = 0;

	/**
	 * When fromIndexClass is true, progress goes to cb as an XStatus; otherwise it goes to
	 * ReindexAllJob.
	 */
	public boolean fromIndexClass = false;
	public XStatusUpdate cb = null;

	public static final int defChunkSize = 500;
	public int chunkSize = defChunkSize;

	/**
	 * A fileSizeMin or fileSizeMax of 0 means that bound is off. suppressContent is passed with
	 * documents at or above the maximum size.
	 */
	private DSHandle startingDSHandle = null;	private long fileSizeMin = 0;	private long fileSizeMax = 0;	private boolean isDocument = false;	private Boolean suppressContent = new Boolean(true);	private Date reindexSinceDateFrom = null;
	private Date reindexSinceDateTo = null;	
	static Logger cat = Logger.getLogger(ClassIndexJob.class);

	public ClassIndexJob(DSSession session, String classname)
	throws DSException {
		this(session, classname, null);
	}

	/**
	 * data must be a Map when given; any other type causes a ClassCastException, which the catch
	 * below wraps as CAUGHT_EXCEPTION. Missing keys leave the filters off.
	 */
	public ClassIndexJob(DSSession session, String classname, Object data)
    throws DSException {

		if(session==null || classname==null || classname.length()==0)
      throw new DSException(DSException.INVALID_DATA, "Invalid data.");

		try {
			this.session = session;
			this.classname = classname;
			baseclassname =
        session.getDSClass(classname).getOriginalClassName();
			isDocument = baseclassname.equals("Document");

			if(data != null) {		
				Map map = (Map) data;
        startingDSHandle = (DSHandle) map.get("startingDSHandle");
				Long fsmin = (Long) map.get("fileSizeMin");			
        fileSizeMin = (fsmin != null) ? fsmin.longValue() : 0;
				Long fsmax = (Long) map.get("fileSizeMax");
				fileSizeMax = (fsmax != null) ? fsmax.longValue() : 0;
				reindexSinceDateFrom =
          (Date) map.get("reindexSinceDateFrom");			
				reindexSinceDateTo = (Date) map.get("reindexSinceDateTo");

				if(cat.isDebugEnabled()) 
					cat.debug("ClassIndexJob: fileSizeMin = " + fileSizeMin
            + "; fileSizeMax = " + fileSizeMax + 
            "; reindexSinceDateFrom = " + reindexSinceDateFrom +
            "; reindexSinceDateTo = " + reindexSinceDateTo);
			} else {
				startingDSHandle = null;
				fileSizeMin = 0;
				fileSizeMax = 0;
			}

			if(isDocument)
				cat.info("ClassIndexJob: fileSizeMin = " + fileSizeMin +
          "; fileSizeMax = " + fileSizeMax);

			// The field default is always replaced by the chunk size that ReindexAllJob currently
			// uses.
			chunkSize = ReindexAllJob.getChunkSize();

			cache = new Vector();

			totalcount = session.getInstanceCount(classname, true);
			if(cat.isDebugEnabled())
				cat.debug("*** ClassIndexJob.constructor: total " +
          classname + " object count from getInstanceCount = " + totalcount);

			String tmstr = IndexServerConfig.getServerProperty("timeout");
			// An empty or non-numeric property leaves the default of 30 minutes.
			if(tmstr != null && tmstr.length() != 0)
	  	  try { timeout = Integer.parseInt(tmstr); }
				catch (Exception ie) { }

			status = 1;
		} catch (Exception e) {
			throw new DSException(DSException.CAUGHT_EXCEPTION, e);		}	}

	/**
	 * close stops a job that is still running, then closes every cached chunk and releases all
	 * references.
	 */
	public void close() throws DSException {
		if(status != 5 && status != 4) {
      this.stop();
    }
		session = null;
		if(cache != null) {			for(int i=0; i<cache.size(); i++) {
				JobData ijd = (JobData) cache.elementAt(i);
				if(ijd != null) {
					ijd.close(); ijd = null; 
				}
			}
			cache.clear(); cache = null;		}
		classname = null;
		baseclassname = null;
		cb = null;
		startingDSHandle = null;
		suppressContent = null;
		suppressContent = null;
	}

	public void process() throws DSException { 
		status = 2;
		DSObjectIterator objit = null;

		if(cat.isDebugEnabled()) cat.debug("ClassIndexJob.process called...");
		if(cat.isDebugEnabled())
			cat.debug("ClassIndexJob.process: session = " + session +
        ", classname = " + classname);

		if(session==null || classname==null || classname.length()==0) {			status = 4;
			throw new DSException(DSException.INVALID_DATA, "Invalid data.");
		}

		try {

			if(cat.isDebugEnabled())
	cat.debug("ClassIndexJob.process: getting object iterator...");
			long t0 = System.currentTimeMillis();

			try {
				// The size property is fetched only when a size filter will read it. Both date
				// properties are added only when a lower date bound is set.
				DSSelectSet selset = (isDocument && 
					(fileSizeMin != 0 || fileSizeMax != 0)) ?
					new DSSelectSet("size") : DSSelectSet.NO_PROPERTIES;
				if(reindexSinceDateFrom != null) {
					if(selset == DSSelectSet.NO_PROPERTIES)
						selset = new DSSelectSet("modified_date");
					else
						selset.add("modified_date");
					selset.add("create_date");
				}
	  		objit = session.instancesOrdered(classname, selset, null);
				if(startingDSHandle != null && 
					startingDSHandle.getClassName().equals(classname))
          updateStatusMsg("Starting handle = " + 
						startingDSHandle.toString());
			} catch (Exception se) {
				cat.error("ClassIndexJob.process: Caught Exception calling session.instances: " + se.getMessage());
				throw new DSException(
              DSException.INTERNAL_ERROR, "ClassIndexJob.process: Caught Exception calling session.instances: " + se.getMessage());
			}

			long t1 = System.currentTimeMillis();

			// A class with no instances finishes at once with status 5 and queues nothing.
			if(objit == null || objit.size() == 0) {
				if(cat.isDebugEnabled())
	cat.debug("ClassIndexJob.process: No objects for this class, " + classname);
				status = 5; return;
			} else if(cat.isDebugEnabled())
	cat.debug("*** ClassIndexJob.process: " + classname + " Iterator size = " +
					objit.size());

			if(IndexServerConfig.isEnabled("timing"))
				cat.info("ClassIndexJob.process: classname = " + classname +
					", Iterator size = " + objit.size() +
					", time to get iterator = " + (t1-t0) + " ms.");

			// find starting handle position
			if(startingDSHandle != null && 
				startingDSHandle.getClassName().equals(classname)) {
				cat.info("ClassIndexJob.process: classname = " + classname +
					"; finding starting handle from iterator...");

				// hcount counts the objects before the match. The match itself is consumed, so
				// queueing resumes after it. Example: if the match is the 4th object, hcount is 3,
				// chunkstart becomes 4 and the next object read is the 5th. If nothing matches,
				// the iterator is exhausted and no chunks follow.
				int hcount = 0;
				while(objit.hasNext()) {
					DSObject obj = objit.nextObject();

					if(obj.getHandle().toString().equals(
              startingDSHandle.toString())) {
						break;					} else {						hcount++;					}
				}
				cat.info("ClassIndexJob.process: starting handle index = " +
					hcount + "; iterator size = " + objit.size());

				chunkstart = totalixcount = (hcount+1);
				ReindexAllJob.incrementTotalIxCount(hcount+1);			} else if(start > 0) {
				// The skipped objects are not filtered, so start counts raw iterator positions.
				int scount = 0;				while(objit.hasNext() && scount<start) {					objit.nextObject();
					scount++;				}
				chunkstart = start;			}

			boolean firstchunk = true;
			while (objit.hasNext()) {

				Vector entries = null;
				try {

				if(stop) break;

				// null means the ccount cap was reached or every remaining object was filtered
				// out.
				entries = getNextChunk(objit);
				if(entries == null) break;

				JobData jd =
          new JobData(entries, 1, chunkstart, true);

				boolean paused = false; long t2 = System.currentTimeMillis(), t3 = 0;
				// Checks every 10 seconds until ReindexAllJob lifts the pause; the chunk is
				// already built but not yet queued.
				while(ReindexAllJob.pauseProcessing()) {
					if(!paused)
						cat.info("ClassIndexJob.process: pausing reindex...");
					paused = true;
					try { Thread.sleep(10000); } catch (Exception ie) { }
				}
				if(paused)
					cat.info("ClassIndexJob.process: resuming reindex...");
				if(paused && IndexServerConfig.isEnabled("timing")) {
					t3 = System.currentTimeMillis();
					cat.info("ClassIndexJob.process: reindex paused for "
						+ (t3-t2) + " ms.");			}

				// add is retried every 100 ms. checkCache runs between attempts so finished chunks
				// keep being reported, and stop ends the wait.
				while (!JobDataMgr.getJobDataMgr().add(jd) && !stop) {
					checkCache();					try { Thread.sleep(100); }
					catch (Exception ie) { }
				}

				// A chunk that was never queued is closed here, because it never reaches the
				// cache.
				if(stop) {					if(jd != null) { jd.close(); jd = null; }
					break;				}

				checkCache();
				cache.addElement(jd);

				// report status once the first chunk is queued
				if(firstchunk) { 
					firstchunk = false;
				  updateStatus(jd, null);
				}

				// Only queued entries advance chunkstart. Example: from 0, a chunk of 500 entries
				// read past 20 filtered objects moves chunkstart to 500, not 520.
				chunkstart += entries.size();

				} catch (Exception e) {
					// A failure on one chunk is logged and the loop moves on to the next chunk.
					cat.error("ClassIndexJob.run: Caught Exception processing a job: " + e.getMessage() + ". Skipping.");
				}			}

			if(stop) {
				status = 4;
			} else {
				try {
					// Returns only once checkCache has emptied the cache, either because chunks
					// finished or because they timed out.
					waitForJobToFinish();
				} catch (Exception we) {
					cat.error("ClassIndexJob.process: Caught Exception while waiting for jobs to finish: " + we.getMessage());
					cat.info("Cache still contains job(s) with chunk(s) starting with " + getChunksInCache());
				}
				status = 5;			}

			objit.close(); objit = null;
		} catch (Exception e) {
			cat.error("ClassIndexJob.process: Caught Exception: " + e.getMessage());
			if(objit != null) { objit.close(); objit = null; }			status = 4;
			throw new DSException(DSException.CAUGHT_EXCEPTION, e);
		}	}

	/**
	 * Sleeps one second at a time and gives up after 11 sleeps. Whether or not process has ended
	 * by then, status is forced to 4.
	 */
	public void stop() throws DSException {
		stop = true; 
		int count = 0, wait = 1000; // in ms.

		while(status != 4 && status != 5) { 
			try { Thread.sleep(wait); }
			catch (Exception e) { }
			if(count++ >= 10) break;
		}

		if(cat.isDebugEnabled())
			cat.debug("*** ClassIndexJob.stop: waited for " +
				count + " seconds for the job to stop. *** ");

		status = 4;
	}

	public int getStatus() { return status; }

	/**
	 * The chunk's indexed count is added to the running total each time this is called for it.
	 * Example: with totalcount 1200, start 200 and ccount 0, the class total reported to cb is
	 * 1000.
	 */
	private void updateStatus(JobData jd, String msg) {
		if(cat.isDebugEnabled())
      cat.debug("ClassIndexJob.updateStatus is called for " + classname + " ...");

		int indexedCount = jd.getIndexedCount();
		totalixcount += indexedCount;

		cat.info("ClassIndexJob.updateStatus: classname = " +
            classname + ", totalclsobj = " + totalcount +
      ", totalclsixcount = " + totalixcount +
      ", start = " + jd.getChunkStart() + 
			", chunksize = " + chunkSize +
      ", indexed = " + jd.getIndexedCount() +
      ", vex = " + jd.getException());

		if(!fromIndexClass) {
			ReindexAllJob.updateStatus(classname, totalcount,
					totalixcount, jd.getChunkStart(), jd.getCount(), 
					jd.getIndexedCount(), jd.getException(), msg);
		} else {
			XStatus xs = new XStatus();
			xs.classname = classname;
			xs.totalClassCount = ((ccount == 0) ? (totalcount - start) : ccount);
			xs.totalClassIndexed = totalixcount;
			xs.chunkstart = jd.getChunkStart();
			xs.size = jd.getCount();
			xs.totalChunkIndexed = jd.getIndexedCount();
			xs.totalIndexed = totalixcount;
			xs.totalCount = ((ccount == 0) ? (totalcount - start) : ccount);
			xs.excp = jd.getException();
			xs.status = status;
			xs.msg = msg;

			try {
				if(cb != null) cb.update(xs, msg);
			} catch (Exception e) {
				cat.error("ClassIndexJob.updateStatus: Caught Exception: " + e.getMessage());			}		}	}

	/**
	 * Sends a text-only update with no XStatus to the callback held by ReindexAllImpl; failures
	 * are only logged.
	 */
	private static void updateStatusMsg(String msg) {
		try {
			ReindexAllImpl.getReindexAllImpl();
			if(ReindexAllImpl.cb != null) {
				ReindexAllImpl.getReindexAllImpl();
				ReindexAllImpl.cb.update(null, msg);
			}
		} catch (Exception e) {
			cat.error("ReindexAllJob.updateStatusMsg: Caught Exception: " + e.getMessage());
		}
	}

	/**
	 * An object is dropped when both its modified and created dates fall before the lower bound,
	 * or both fall after the upper bound, so one date inside the window is enough to keep it.
	 * Dropped objects count toward neither chunkSize nor ccount.
	 */
	private Vector getNextChunk(DSObjectIterator objit)
  throws DSException {
		// The cap was already reached on the previous call.
		if(ccount > 0 && currentcount == ccount) return null;

		Vector vchunk = new Vector();		int count = 0;
		while (objit.hasNext()) {

			DSObject dsobj = objit.nextObject();
			DSHandle h = dsobj.getHandle();
      if((reindexSinceDateFrom != null &&
              (dsobj.getModifiedDate().compareTo(reindexSinceDateFrom) < 0 &&
                      dsobj.getCreateDate().compareTo(reindexSinceDateFrom) < 0))
              || (reindexSinceDateTo != null &&
              (dsobj.getModifiedDate().compareTo(reindexSinceDateTo) > 0 &&
                      dsobj.getCreateDate().compareTo(reindexSinceDateTo) > 0))) {
        continue;
      }
      if(isDocument && 
				(fileSizeMin != 0 || fileSizeMax != 0)) {
				// Below the minimum, the object is skipped. At or above the maximum, it is queued
				// with suppressContent. Otherwise it is queued normally. Example: with min 1000
				// and max 5000, sizes 999, 5000 and 3000 are skipped, queued with suppressContent
				// and queued normally.
				long size = ((DSDocument) dsobj).getSize();

				if(fileSizeMin != 0 && size < fileSizeMin) {
					cat.info("ClassIndexJob.getNextChunk: less than min. file size, skipping " + 
						h.toString() + ": file size = " + size);
					continue;
				} else if(fileSizeMax != 0 && size >= fileSizeMax) {
					vchunk.addElement(new JobEntry(h, true, suppressContent));
					cat.info("ClassIndexJob.getNextChunk: >= max file size, indexing metadata only for " + 
						h.toString() + ": file size = " + size);
					count++;
				} else {
					vchunk.addElement(new JobEntry(h, true));
					count++;
				}
			} else {
				vchunk.addElement(new JobEntry(h, true));
				count++;
			}

			currentcount++;			if(ccount > 0 && currentcount == ccount) 
				break;			if(count == chunkSize)
				break;
		}		if(vchunk.size() == 0) return null;
		return vchunk;	}

	/**
	 * Polls every 50 ms; the count is kept only for the debug log.
	 */
	private void waitForJobToFinish() throws DSException {
		if(cat.isDebugEnabled())
			cat.debug("ClassIndexJob.waitForJobToFinish called...");

		int count = 0, mswait = 50;		while (!cache.isEmpty()) {
			try {
				Thread.sleep(mswait);
			} catch (Exception te) { }
			count++;			checkCache();
		}
		if(cat.isDebugEnabled())
			cat.debug("ClassIndexJob.waitForJobToFinish: waited for " +
        (mswait*count) + " ms.");
	}

	/**
	 * Synchronized on cache so the list is not changed during the walk. A done chunk that
	 * JobDataMgr still lists stays cached for a later pass.
	 */
	private void checkCache() throws DSException {
		synchronized(cache) {
			if(cache.size() == 0) return;
			ListIterator lit = cache.listIterator();			while(lit.hasNext()) {
				JobData ijd = (JobData) lit.next();				if(ijd == null) {
					cat.info("ClassIndexJob.checkCache: Job is null!!!!");					lit.remove(); 
				} else {
					if(ijd.isDone()) {
						if(JobDataMgr.getJobDataMgr().onTheList(ijd)) continue;						lit.remove();
						if(ijd.sameClass)
							cat.info("ClassIndexJob.checkCache: " + ijd.classname + " chunk(" +
								ijd.chunkstart + " - " + (ijd.chunkstart + ijd.getCount()) + ") is " +
								((ijd.getException() == null) ? "done." : 
								"stopped. Exception: " + ijd.getException().getMessage()));
						updateStatus(ijd, null);
						Exception excp = ijd.getException();
					  if(excp == null) {
							// After a chunk finishes without an exception, the handle of its last
							// entry is saved to a file. Timed-out chunks are dropped without a
							// status update and without saving a handle.
							JobEntry ent = (JobEntry) ijd.entries.lastElement();
							IndexUtil.saveHandleToFile(ent.dshandle.toString());
						}
						try { ijd.close(); } catch (Exception e) { }
						ijd = null;					} else if(ijd.timedOut()) {						lit.remove();
						cat.info("ClassIndexJob.checkCache: Chunk starting with "
							+ ((JobEntry) ijd.entries.firstElement()).dshandle.toString()
								+ " timed out."); 
						if(ijd.sameClass)
      				cat.error("ClassIndexJob.checkCache: " +
								ijd.classname + " chunk (" +
								ijd.getChunkStart() + " - " + 
								(ijd.getChunkStart() + ijd.getCount())
									+ ") timed out.");
						try { ijd.close(); } catch (Exception e) { }
						ijd = null;
					}
				}			}		}	}

	/**
	 * Throws once the whole seconds elapsed exceed timeout minutes. Example: with 50 ms waits and
	 * timeout 30, the limit is 1800 seconds, which is passed at count 36020.
	 */
	private void sleepAndcheckForTimeout(int mswait, int count) 
  throws DSException
	{		try {
			Thread.sleep(mswait);
		} catch (Exception e) { }		if(((mswait*count)/1000) > (timeout*60)) {
      cat.error("ClassIndexJob.sleepAndcheckForTimeout: Timed out.");
			throw new DSException(DSException.TIMED_OUT, "ClassIndexJob.sleepAndcheckForTimeout: Timed out.");		}	}

	/**
	 * Lists the start positions of cached chunks, such as "0, 500, 1000". The list is empty when
	 * nothing is cached.
	 */
	private String getChunksInCache() {		if(cache == null || cache.size() == 0)
			return "";

		StringBuffer buf = new StringBuffer();		for(int i=0; i<cache.size(); i++) {			JobData ijd = (JobData) cache.elementAt(i);
			buf.append(ijd.chunkstart);			if(i+1<cache.size()) buf.append(", ");		}
		return buf.toString();
	}
}
