/*
 * Indexes every instance of one class by reading the session's iterator in chunks, wrapping each
 * chunk in an NXIndexJobData and offering it to the shared NXDataQ, polling every 50 ms while the
 * queue refuses it. Accepted chunks are kept in a cache until checkCache sees them finished or
 * timed out; finished ones are reported through NXReindexAll.updateStatus, and both kinds are
 * closed. After the last chunk, process waits for the cache to empty. The constructor runs first,
 * then process runs the job, and stop or close can end it from another thread. Status goes from 1
 * (ready) to 2 (running) and ends at 9 (done) or 10 (stopped or failed).
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ListIterator;
import java.util.Vector;

public class NXClassIndexJob {

	private NXReindexAll ixall = null;
	private static NXIndexService svc = null;
	private DSSession session = null;
	
	/**
	 * Set by stop. process checks it before each chunk and while waiting on the queue, and then
	 * ends with status 10.
	 */
	private boolean stop = false;
	/**
	 * 1 is ready after construction, 2 while process runs, 9 done, and 10 stopped or failed. close
	 * and stop test these values.
	 */
	private int status = 0;
	
	/**
	 * Holds chunks that NXDataQ has accepted and that are not yet seen finished or timed out.
	 * checkCache locks on this Vector while pruning it.
	 */
	private Vector cache = null;
	
	public String classname = null;

	public int totalCount = 0;
	public int totalFilteredCount = 0;
	public int totalCvCount = 0;
	public int totalIxCount = 0;
	
	public int chunkStart = 0;
	public int chunkSize = 100;

	public int cvCount = 0;
	public int ixCount = 0;

	private Exception excp = null;
	
	/**
	 * Limit, in minutes, on how long one chunk may keep waiting to get onto NXDataQ.
	 * sleepAndcheckForTimeout applies it.
	 */
	private int timeout = 60; // minutes
	
	/**
	 * Counts finished chunks that reported an exception. Once it passes 10, checkCache throws and
	 * process rethrows, which ends the job.
	 */
	private int excpcount = 0;
	
	static DSLogger log = DSLogger.getInstance(NXClassIndexJob.class);

	/**
	 * Throws INVALID_PARAMETER for a null session, service or NXReindexAll, or for a null or empty
	 * class name. totalCount comes from the session's instance count before any object is read.
	 * chunkSize is always replaced by the NXReindexAll setting.
	 */
	public NXClassIndexJob(String classname,
						   DSSession session,
						   NXIndexService svc,
						   NXReindexAll ixall) throws DSException {

		if (ixall == null || session == null ||
			classname == null || classname.length() == 0 ||
			svc == null) {
			throw new DSException(DSException.INVALID_PARAMETER, "Invalid parameter.");
		}

		this.ixall = ixall;
		this.session = session;
		this.classname = classname;
		this.svc = svc;
		cache = new Vector();
		
		this.totalCount = session.getInstanceCount(this.classname, true);
		if (log.isDebugEnabled()) {
			log.debug("*** NXClassIndexJob.constructor: total " + this.classname + " object count from getInstanceCount = " + this.totalCount);
		}
		
		this.chunkSize = this.ixall.chunkSize;
		
		this.status = 1; // ready
	}

	public void process() throws DSException {
		
		this.status = 2; // running
		
		DSObjectIterator objit = null;

		log.info("NXClassIndexJob.process called. classname = " + this.classname);
		
		try {

			if (log.isDebugEnabled()) {
				log.debug("NXClassIndexJob.process: getting object iterator...");
			}
			
			long t0 = System.currentTimeMillis();
			
			try {
				objit = this.session.instances(this.classname, DSSelectSet.NO_PROPERTIES);
			} catch (Exception se) {
				log.error("NXClassIndexJob.process: Caught Exception calling session.instances: " + se.getMessage());
				throw new DSException(DSException.INTERNAL_ERROR, "NXClassIndexJob.process: Caught Exception calling session.instances: " + se.getMessage());
			}
			
			long t1 = System.currentTimeMillis();
			
			// A missing or empty iterator ends the job as done (status 9) with nothing queued.
			if (objit == null || objit.size() == 0) {

				if (log.isDebugEnabled()) {
					log.debug("NXClassIndexJob.process: No objects for this class, " + this.classname);
				}

				this.status = 9;
				
				return;
			}

			if (log.isDebugEnabled()) {
				log.debug("*** NXClassIndexJob.process: " + this.classname + " Iterator size = " + objit.size());
			}

			log.info("NXClassIndexJob.process: classname = " + this.classname + ", Iterator size = " + objit.size() + ", time to get iterator = " + (t1-t0) + " ms.");
			
			this.chunkStart = 0;

			boolean firstchunk = true;

			// Each pass takes the next chunk, queues it and caches it. An exception for one chunk
			// is logged and the chunk skipped, unless it came from the queue timeout or more than
			// 10 chunks have failed.
			while (objit.hasNext()) {

				Vector entries = null;
				boolean abort = false;
				
				try {

					if (this.stop) {
						this.status = 10;
						break;
					}
					
					// Null comes back only when the iterator has nothing left, and that ends the
					// loop.
					entries = getNextChunk(objit);
					
					if (entries == null) {
						break;
					}

					// The chunk's start offset lets its range be logged and reported. With
					// chunkSize 100, for example, the third chunk covers 200 - 300.
					NXIndexJobData ijd = new NXIndexJobData(entries, 1, this.session, this.svc, this.chunkStart, true);
					int waitcount = 0;
					
					// Repeats while addA returns false. Each pass prunes the cache, so finished
					// jobs are reported while waiting, then sleeps 50 ms. It ends on acceptance,
					// on stop, or when the wait passes the timeout.
					while (!NXDataQ.getNXDataQ().addA(ijd)) {
						
						int wait = 50;
						
						if (this.stop) {
							break;
						}
						
						// go through the cache and remove any done jobs
						checkCache();
						
						try {
							sleepAndcheckForTimeout(wait, waitcount);
							waitcount++;
						} catch (DSException de) {
							// A timeout marks the chunk as aborted, so the outer catch rethrows
							// instead of skipping it. The chunk never got on the queue; it is
							// closed and its handles are logged.
							log.error("NXIndexJobData.process: Caught exception while trying to add chunk("
									+ ijd.getChunkStart() + " - " + (ijd.getChunkStart() + ijd.getCount()) 
									+ ") to NXDataQ: " + de.getMessage());
							log.info("NXIndexJobData.process: Affected handles: " + ijd.getStringHandles());
							ijd.close();
							ijd = null;
							abort = true;
							throw de;
						}
					} // while
					
					// After a stop, the chunk is closed instead of being cached.
					if (this.stop && ijd != null) {
						ijd.close();
						ijd = null;
						break;
					}

					// go through the cache and remove any done jobs
					checkCache();

					// add the job to the cache
					this.cache.addElement(ijd);

					// Only the first chunk is reported as soon as it is queued. checkCache reports
					// later chunks when they finish.
					if (firstchunk) {
						firstchunk = false;
						updateStatus(ijd);
					}

					// Advances by the real chunk size, so a short last chunk still gives correct
					// offsets. For example, 250 objects give starts 0, 100 and 200.
					this.chunkStart += entries.size();

				} catch (Exception e) {
					// a queue timeout or too many failed chunks ends the job
					if (abort || this.excpcount > 10) {
						throw e;
					}
					// continue to process the rest of the chunks
					log.error("NXClassIndexJob.run: Caught Exception processing a job: " + e.getMessage() + ". Skipping.");	
				}

			}
			
			// The wait for queued chunks happens only on a normal finish. A failure during that
			// wait is logged with the remaining chunk starts, and the job still ends as done.
			if (this.stop) {
				this.status = 10;
			} else { 
				try {
					waitForJobToFinish();
				} catch (Exception we) {
					log.error("NXClassIndexJob.process: Caught Exception while waiting for jobs to finish: " + we.getMessage());
					log.info("Cache still contains job(s) with chunk(s) starting with " + getChunksInCache());
				}
				this.status = 9;
			}

			objit.close();
			objit = null;

		} catch (Exception e) {

			// A rethrown error closes the iterator, records the exception for getException, sets
			// status 10 and is thrown again wrapped as CAUGHT_EXCEPTION.
			log.error("NXClassIndexJob.process: Caught Exception: " + e.getMessage());

			if (objit != null) {
				objit.close();
				objit = null;
			}

			this.status = 10;
			this.excp = e;

			throw new DSException(DSException.CAUGHT_EXCEPTION, e);
		}

	} // process

	public int getTotalCount() {
		return this.totalCount;
	}
	
	public int getTotalFilteredCount() {
		return this.totalFilteredCount;
	}
	
	public Exception getException() {
		return this.excp;
	}
	
	/**
	 * A job still running (status 2) is stopped first. Then every cached chunk is closed and the
	 * cache is set to null.
	 */
	public void close() throws DSException {

		if (this.status != 9 && this.status != 10 && this.status != 1) {
			stop();
		}

		if (this.cache != null) {
			for (int i = 0; i < this.cache.size(); i++) {
				NXIndexJobData ijd = (NXIndexJobData)this.cache.elementAt(i);
				if (ijd != null) {
					ijd.close();
					ijd = null;
				}
			}
			this.cache.clear();
			this.cache = null;
		}
	}
	
	/**
	 * Sets the stop flag and polls once a second until process reaches 9 or 10, giving up after
	 * six sleeps. Status is then forced to 10 either way, so a job that had already finished as
	 * done also reads as stopped.
	 */
	public void stop() throws DSException {
		
		this.stop = true;
		
		int count = 0;
		int wait = 1000;
		
		while (this.status != 10 && this.status != 9) {

			try {
				Thread.sleep(wait);
			} catch (Exception e) {
			}

			if (count++ >= 5) {
				break;
			}
			
		}

		if (log.isDebugEnabled()) {
			log.debug("*** NXClassIndexJob.stop: waited for " + count + " seconds for the job to stop. *** ");
		}
		
		this.status = 10;
	}

	public int getStatus() {
		return this.status;
	}

	/**
	 * Adds the chunk's indexed count to the running total. It then passes the class total, that
	 * running total, and the chunk's start, size, indexed count and exception to NXReindexAll.
	 */
	private void updateStatus(NXIndexJobData ijd) {

		if (log.isDebugEnabled()) {
		log.debug("NXClassIndexJob.updateStatus is called for " + this.classname + " ...");
		}

		int indexedCount = ijd.getIndexedCount();

		this.totalIxCount += indexedCount;

		if (log.isDebugEnabled()) {
			log.debug("ClassIndexJob.updateStatus: classname = " + this.classname +
					", totalclsobj = " + this.totalCount +
					", totalclsixcount = " + this.totalIxCount +
					", start = " + ijd.getChunkStart() +
					", chunksize = " + this.chunkSize +
					", indexed = " + ijd.getIndexedCount() +
					", vex = " + ijd.getException());
		}

		this.ixall.updateStatus(this.classname,
				this.totalCount,
				this.totalIxCount,
				ijd.getChunkStart(),
				ijd.getCount(),
				ijd.getIndexedCount(),
				ijd.getException());

	}

	/**
	 * Wraps up to chunkSize handles from the iterator as NXIndexEntry objects. It returns null
	 * instead of an empty Vector once the iterator is exhausted.
	 */
	private Vector getNextChunk(DSObjectIterator objit) throws DSException {

		Vector vchunk = new Vector();

		int count = 0;

		while (objit.hasNext()) {
			
			DSHandle h = objit.nextObject().getHandle();
			// use the handle only 
			vchunk.addElement(new NXIndexEntry(h));
			count++;

			if (count >= this.chunkSize) {
				break;
			}

		}

		if (vchunk.size() == 0) {
			return null;
		} else {
			return vchunk;
		}
	}

	/**
	 * Polls every 50 ms, pruning the cache each time, and returns only after checkCache has
	 * removed every job. An exception from checkCache ends the wait.
	 */
	private void waitForJobToFinish() throws DSException {

		if (log.isDebugEnabled()) {
			log.debug("NXClassIndexJob.waitForJobToFinish called...");
		}

		int count = 0;
		int mswait = 50;

		while (true) {
			if (this.cache.isEmpty()) {
				break;
			}
			try {
				Thread.sleep(mswait);
			} catch (Exception te) {
			}
			count++;
			checkCache();
		}

		if (log.isDebugEnabled()) {
			log.debug("NXClassIndexJob.waitForJobToFinish: waited for " + (mswait*count) + " ms.");
		}

	}

	/**
	 * Runs under the cache lock. A finished job is left alone while NXDataQ still lists it;
	 * otherwise it is removed, reported, counted if it carries an exception, and closed. The
	 * eleventh such exception throws. Timed-out jobs are removed and closed without being
	 * reported.
	 */
	private void checkCache() throws DSException {
		
		synchronized (this.cache) {

			if (this.cache.size() == 0) {
				return;
			}

			ListIterator lit = this.cache.listIterator();

			while (lit.hasNext()) {
				NXIndexJobData ijd = (NXIndexJobData)lit.next();
				if (ijd == null) {
					lit.remove();
					continue;
				}
				
				if (ijd.isDone()) {

					// skip if the job is waiting to get on NXDataQ
					if (NXDataQ.getNXDataQ().onTheList(ijd)) {
						continue;
					}

					lit.remove();
					
					if (ijd.indexall && log.isDebugEnabled()) {	
						log.debug("NXClassIndexJob.checkCache: " + ijd.classname + " chunk(" 
								+ ijd.getChunkStart() + " - " + (ijd.getChunkStart() + ijd.getCount()) + ") is " 
								+ (ijd.getException() == null ? "done." : "stopped. Exception: " + ijd.getException().getMessage()));
					}

					updateStatus(ijd);
					
					Exception excp = ijd.getException();
					
					if (excp != null) {
						this.excpcount++;
					}
					
					try {
						ijd.close();
					} catch (Exception e) {
					}
					ijd = null;

					if (this.excpcount > 10) {
						log.error("NXClassIndexJob.checkCache: Too many exceptions. Stopping.");
						throw new DSException(DSException.INTERNAL_ERROR, "Too many exceptions, stopping."); 
					}

				} else if (ijd.timedOut()) { // timed out

					lit.remove();

					log.info("NXClassIndexJob.checkCache: Chunk starting with "
							+ ((NXIndexEntry)ijd.entries.firstElement()).dshandle.toString() + " timed out.");
					
					if (ijd.indexall) {
						log.error("NXClassIndexJob.checkCache: " + ijd.classname + " chunk ("
								+ ijd.getChunkStart() + " - " + (ijd.getChunkStart() + ijd.getCount()) + ") timed out.");		
					}

					try {
						ijd.close();
					} catch (Exception e) {
					}
					ijd = null;
				}

			} // while

		} // synchronized
	} // checkcache

	/**
	 * Sleeps, then compares elapsed whole seconds (mswait times count, divided by 1000) with the
	 * timeout. With 50 ms waits and 60 minutes, it throws once count reaches 72020, which gives
	 * 3601 seconds.
	 */
	private void sleepAndcheckForTimeout(int mswait, int count) throws DSException {
		try {
			Thread.sleep(mswait);
		} catch (Exception e) {
		}

		if ((mswait * count)/1000 > this.timeout * 60) {
			log.error("NXClassIndexJob.sleepAndcheckForTimeout: Timed out.");
			throw new DSException(DSException.TIMED_OUT, "NXClassIndexJob.sleepAndcheckForTimeout: Timed out.");
		}
	}
	
	/**
	 * Joins the start offsets of the cached chunks with ", ", for example "0, 100". It returns an
	 * empty string when there are none.
	 */
	private String getChunksInCache() {
		
		if (this.cache == null || this.cache.size() == 0) {
			return "";
		}
		
		StringBuffer buf = new StringBuffer();
		
		for (int i=0; i < this.cache.size(); i++) {
			NXIndexJobData ijd = (NXIndexJobData)this.cache.elementAt(i);
			buf.append(ijd.getChunkStart());
			if ((i+1) < this.cache.size()) {
				buf.append(", ");
			}
		}
		
		return buf.toString();
	}
	
}
