/*
 * Runs change blocks on a fixed-size thread pool and holds the indexing settings and running
 * totals that the rest of the server reads through static fields. A single instance, made by
 * getBlockMgr, builds the pool, a semaphore with one permit per pool thread, and the per-thread
 * stats map. The pool size comes from configuration that the constructor reads first. add takes a
 * permit before it hands a block to the pool, so callers block once every thread has a block,
 * until releaseSemaphore returns a permit. updateStats records each finished block's figures into
 * the shared map and the cumulative counters.
 */
package com.cymelia.docushare.elf.index.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Instantiates the ChangeBlock for execution and acts as supervisor and
 * resource manager for pool of threads. Is a singleton class.
 */

public class BlockMgr {

	/**
	 * The single instance. It goes back to null on close, so the next getBlockMgr builds a new
	 * pool, semaphore and stats map and replaces these static references.
	 */
	private static BlockMgr qmgr = null;
	private static ThreadPoolExecutor executor = null;
	private static Semaphore semaphore = null;
	/**
	 * Keyed by thread name. Each updateStats call overwrites that thread's previous entry, so the
	 * map holds only the latest block's stats per thread.
	 */
	public static ConcurrentHashMap statsMap = null;

	private Exception exp = null;
	/**
	 * Static although it is set and read through instance methods, so it is shared by any instance
	 * ever created; getBlockMgr sets it to 2 after construction.
	 */
	private static int status = 0;
	private boolean stop = false;
	private static int consecfailedjobs = 0;
	private static int consecfailedjobslimit = 10;
	public static int chunksize = 250;
	public static int latency = 1000;
	private static int mswait = 100;
	public static int changeWait = 2 * 1000;
	public static boolean enableContentIndexing = true;
	public static boolean enableIndexing = true;
	public static int port = 8190;
	public static int timeout = 60;
	public static int contentIndexMaxFileSize = 0;
	public static boolean generateSummary = false;
	public static int summaryDelays = 2000;
	public static int maxSummaryLength = 400;
	public static boolean verbose = false;
	public static boolean timing = false;
    public static int numberOfDataThreads = 1;

	private static int blockid = 1;

	public static final int UNKNOWN = 0;
	public static final int INDEX_TYPE = 1;
	public static final int DELETE_TYPE = 2;
	public static boolean alreadyCalledUpdateStats = false;
	public static boolean updateStatsNow = false;

	private static Logger cat = IndexServerImpl.cat;
	
	public static AtomicLong totalIndexedObjCountSinceStarted = new AtomicLong(0);
	public static AtomicLong totalIndexingTimeSinceStarted = new AtomicLong(0);
	public static AtomicLong totalBlockIndexingTimeSinceStarted = new AtomicLong(0);
	public static AtomicLong totalBlockGetDataTime = new AtomicLong(0);

	public static AtomicInteger totalIndexedBlocksCount = new AtomicInteger(0);
	public static AtomicInteger totalFailedIndexObjCount = new AtomicInteger(0);

	/**
	 * Singleton class - constructor should not be accessible from other classes
	 * 
	 * @exception Exception
	 *                thrown for any error
	 */

	private BlockMgr() throws Exception {
		// create a thread pool
		cat().info("BlockMgr: instantiating a new instance...");
		// Must run before the pool is built, because it loads numberOfDataThreads from
		// configuration and that value sizes both the pool and the semaphore. Later calls to
		// updateConfigData do not resize either.
		init();
		executor = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(numberOfDataThreads);
		semaphore = new Semaphore(numberOfDataThreads);
		// Initial capacity and concurrency level both equal the thread count, with load factor
		// 1.0, since one entry per pool thread is expected.
		statsMap = new ConcurrentHashMap(numberOfDataThreads, 1.0f,
				numberOfDataThreads);
		cat().info(
				"BlockMgr: created a fixedThreadPool of "
						+ numberOfDataThreads + " .");
	}

	public static BlockMgr getBlockMgr() throws Exception {
		if (qmgr == null) {
			cat().info("BlockMgr.getBlockMgr: creating a new instance...");
			qmgr = new BlockMgr();
			qmgr.setStatus(2);
		}
		return qmgr;
	}

	/**
	 * Initializes the queue manager.
	 * 
	 * @exception Exception
	 *                thrown for any error
	 */

	public void init() throws Exception {
		if (cat().isDebugEnabled()) {
			cat().debug("BlockMgr.init called...");
		}
		stop = false;
		// get the config data
		updateConfigData();
		if (cat().isDebugEnabled()) {
			cat().debug("BlockMgr.init: Done.");
		}
	}

	/**
	 * Each setting is read separately and overwrites its static default only when the value is
	 * non-empty. Most parse errors are logged and leave the previous value in place.
	 */
	public void updateConfigData() throws Exception {
		// get the config data
		if (IndexServerImpl.getConfig().hasProperty("chunkSize")) {
			String cs = IndexServerImpl.getConfig().getProperty("chunkSize");
			if (!(cs == null || cs.length() == 0)) {
				try {
					chunksize = Integer.parseInt(cs);
					cat().info(
							"BlockMgr.updateConfigData: setting chunk size to "
									+ chunksize);
				} catch (Exception e) {
					cat().error("BlockMgr: Error parsing chunksize.");
				}
			}
		}
		if (IndexServerImpl.getConfig().hasProperty("jobLatency")) {
			String lat = IndexServerImpl.getConfig().getProperty("jobLatency");
			if (!(lat == null || lat.length() == 0)) {
				try {
					latency = Integer.parseInt(lat);
					cat().info(
							"BlockMgr.updateConfigData: setting jobLatency to "
									+ latency);
				} catch (Exception e) {
					cat().error("BlockMgr: Error parsing job latency.");
				}
			}
		}
		if (IndexServerImpl.getConfig().hasProperty("numberOfDataThreads")) {
			String str = IndexServerImpl.getConfig().getProperty(
					"numberOfDataThreads");
			if (!(str == null || str.length() == 0)) {
				try {
					numberOfDataThreads = Integer.parseInt(str);
					cat().info(
							"BlockMgr.updateConfigData: setting numberOfDataThreads to "
									+ numberOfDataThreads);
				} catch (Exception e) {
					cat().error(
							"BlockMgr: Error parsing numberOfDataThreads.");
				}
			}
		}
		// Unlike the three settings above, there is no hasProperty check; a null or empty value
		// simply leaves the default of 10.
		String str = IndexServerImpl.getConfig().getProperty(
				"consecutiveFailedJobsLimit");
		if (!(str == null || str.length() == 0)) {
			try {
				consecfailedjobslimit = Integer.parseInt(str);
				cat().info(
						"BlockMgr.updateConfigData: setting consecutive failed jobs limit to "
								+ consecfailedjobslimit);
			} catch (Exception e) {
				cat().error(
						"BlockMgr: Error parsing consecive failed jobs limit.");
			}
		}
		str = IndexServerImpl.getConfig().getProperty("changeWait");
		if (!(str == null || str.length() == 0)) {
			try {
				int val = Integer.parseInt(str);
				// Values under one second are ignored. For example, a configured 500 keeps
				// changeWait at its current value, 2000 by default.
				if (val < 1000) {
					cat()
							.info(
									"BlockMgr.updateConfigData: changeWait cannot be less than 1000 ms. Leaving changeWait to default value of "
											+ BlockMgr.changeWait + " instead.");
				} else {
					cat().info(
							"BlockMgr.updateConfigData: setting changeWait to "
									+ val);
					changeWait = val;
				}
			} catch (Exception e) {
				cat().error("BlockMgr: Error parsing changeWait.");
			}
		}
		str = IndexServerImpl.getConfig().getProperty("timeout");
		if (!(str == null || str.length() == 0)) {
			try {
				timeout = Integer.parseInt(str);
				cat().info(
						"BlockMgr.updateConfigData: setting indexing timeout to "
								+ timeout);
			} catch (Exception e) {
				cat().error("BlockMgr: Error parsing timeout.");
			}
		}
		str = IndexServerImpl.getConfig().getProperty("contentIndexMaxFileSize");
		if (!(str == null || str.length() == 0)) {
			try {
				contentIndexMaxFileSize = Integer.parseInt(str);
				cat().info(
						"BlockMgr.updateConfigData: setting contentIndexMaxFileSize to "
								+ contentIndexMaxFileSize);
			} catch (Exception e) {
				cat().error(
						"BlockMgr: Error parsing contentIndexMaxFileSize.");
			}
		}
		str = IndexServerImpl.getConfig().getProperty("enableContentIndexing");
		if (!(str == null || str.length() == 0)) {
			// Any non-empty value other than exactly "false" enables content indexing, so "False"
			// or "no" still gives true.
			BlockMgr.enableContentIndexing = (str.equals("false")) ? false
					: true;
		}
		str = IndexServerImpl.getConfig().getProperty("generateSummary");
		if (!(str == null || str.length() == 0)) {
			// Only the exact string "true" turns summaries on; any other non-empty value turns
			// them off.
			BlockMgr.generateSummary = (str.equals("true")) ? true : false;
			cat().info(
					"BlockMgr.updateConfigData: setting generateSummary to "
							+ BlockMgr.generateSummary);

		}
		str = IndexServerImpl.getConfig().getProperty("summaryDelays");
		if (!(str == null || str.length() == 0)) {
			// This parse and the one for maxSummaryLength have no try block. A non-numeric value
			// throws NumberFormatException out of updateConfigData, so verbose, timing, port and
			// enableIndexing are then not read.
			BlockMgr.summaryDelays = Integer.parseInt(str);
			cat().info(
					"BlockMgr.updateConfigData: setting summaryDelays to "
							+ BlockMgr.summaryDelays);
		}
		str = IndexServerImpl.getConfig().getProperty("maxSummaryLength");
		if (!(str == null || str.length() == 0)) {
			BlockMgr.maxSummaryLength = Integer.parseInt(str);
			cat().info(
					"BlockMgr.updateConfigData: setting maxSummaryLength to "
							+ BlockMgr.maxSummaryLength);
		}
		str = IndexServerImpl.getConfig().getProperty("verbose");
		if (!(str == null || str.length() == 0)) {
			BlockMgr.verbose = (str.equals("true")) ? true : false;
		}
		str = IndexServerImpl.getConfig().getProperty("timing");
		if (!(str == null || str.length() == 0)) {
			BlockMgr.timing = (str.equals("true")) ? true : false;
			cat().info(
					"BlockMgr.updateConfigData: setting timing to "
							+ BlockMgr.timing);
		}
		// The port is read through getServerProperty, not through getProperty as the other
		// settings are.
		str = IndexServerImpl.getConfig().getServerProperty("port");
		if (!(str == null || str.length() == 0)) {
			try {
				port = Integer.parseInt(str);
				cat().info(
						"BlockMgr.updateConfigData: setting port to " + port);
			} catch (Exception e) {
				cat().error("BlockMgr: Error parsing port.");
			}
		}
		str = IndexServerImpl.getConfig().getProperty("enableIndexing");
		if (!(str == null || str.length() == 0)) {
			// Any non-empty value other than exactly "true" disables indexing, the reverse of the
			// default handling used for enableContentIndexing.
			BlockMgr.enableIndexing = (str.equals("true")) ? true : false;
		}
	}

	public static boolean isAllDone() throws Exception {
		// Counts only threads running a task at this moment, so blocks still waiting in the pool's
		// queue are not reflected.
		return (executor.getActiveCount() == 0) ? true : false;
	}

	public static int getActiveCount() {
		return executor.getActiveCount();
	}
	
	public static int getPoolSize() {
		return executor.getPoolSize();
	}
	
	public static int getMaxPoolSize() {
		return executor.getMaximumPoolSize();
	}
	
	public static int getAvailablePermits() {
		return semaphore.availablePermits();
	}

	public static ConcurrentHashMap getStatsMap() {
		return statsMap;
	}

	/**
	 * Blocks the caller until a permit is free, which caps the number of blocks handed out at
	 * numberOfDataThreads. The permit is not returned when the block finishes here; it comes back
	 * through releaseSemaphore.
	 */
	public static boolean add(ChangeBlock block) throws Exception {
		try {
            cat().debug("BlockMgr.add acquired a semaphore.");
			semaphore.acquire();
			executor.execute(block);
			cat().debug("PoolSize=" + executor.getPoolSize() +
					" ActiveCount=" + executor.getActiveCount() +
					" TaskCount=" + executor.getTaskCount());
			return true;
		} catch (Exception e) {
			// If the pool rejects the block, the permit is returned so the permit count still
			// matches the blocks handed out, and the failure reaches the caller as a
			// RuntimeException.
			semaphore.release();
			cat.error("BlockMgr.add error: " + e.getMessage(), e);
			throw new RuntimeException("Unexpected interruption");
		}
	}
	
	public static void releaseSemaphore() {
        cat().debug("BlockMgr.releaseSemaphore call");
		semaphore.release();
	}
		
	/**
	 * Synchronized, so the map update and the counter updates from one block are applied together
	 * with respect to other updateStats calls.
	 */
	public static synchronized void updateStats(String threadName, BlockStats stats) {
		
		// updates the list failed/warning/processed objects
		statsMap.put(threadName, stats);
		totalIndexedObjCountSinceStarted.addAndGet(stats.totalIndexedCount);
		totalIndexingTimeSinceStarted.addAndGet(stats.jobIndexingTime);
		totalBlockIndexingTimeSinceStarted.addAndGet(stats.blockIndexingTime);
		totalBlockGetDataTime.addAndGet(stats.getDataTime);

		totalIndexedBlocksCount.incrementAndGet();
		// Objects in the block that were not indexed count as failures. For example, 250 objects
		// with 240 indexed adds 10.
		totalFailedIndexObjCount.addAndGet((stats.totalObjectCount - stats.totalIndexedCount));
	}
	
	/**
	 * Any error from IndexUtil is logged at debug level and reported as 0, so callers cannot tell
	 * a failure from a true zero.
	 */
	public static long getIndexingNeededCount(){
		try {
			return IndexUtil.getIndexingNeededCount();
		} catch (Exception e) {
			cat.debug("BlockMgr.getIndexingNeededCount: Error getting IndexingNeededCount. Returning 0 for result",e);
		}
		return 0;
	}
	
	public static long getIndexStatusFailureCount(){
		try {
			return IndexUtil.getIndexStatusFailureCount();
		} catch (Exception e) {
			cat.debug("BlockMgr.getIndexStatusFailureCount: Error getting indexingStatusFailureCount. Returning 0 for result",e);
		}
		return 0;
	}
	
	/**
	 * On error this returns a new empty list rather than null, so callers can iterate the result
	 * without a check.
	 */
	public static List<String> getIndexErrorSamples(int sampleCount){
		try {
			return IndexUtil.getIndexingErrorSamples(sampleCount);
		} catch (Exception e) {
			cat.debug("BlockMgr.getIndexErrorSamples: Error getting error samples. Returning nothing",e);
		}
		return new ArrayList<String>();
	}
	
	
	public synchronized void setStatus(int stat) {
		status = stat;
	}

	public int getStatus() {
		return status;
	}

	public Exception getException() {
		return exp;
	}

	/**
	 * shutdown lets blocks already handed to the pool finish but accepts no new ones. A later add
	 * on the old executor would be rejected until getBlockMgr builds a new instance.
	 */
	public void close() {
		cat().info("BlockMgr.close is called...");
		stop = true;
		executor.shutdown();
		qmgr = null;
		cat().info("BlockMgr is closed.");
	}

	/**
	 * The counter is incremented before it is returned, so the first call returns 2. When it
	 * reaches Integer.MAX_VALUE it wraps to 1, which keeps ids positive.
	 */
	public static int getNextId() {
		blockid++;
		if (blockid >= Integer.MAX_VALUE) {
			blockid = 1;
		}
		return blockid;
	}

	// log4j
	private static Logger cat() {
		// Returns the server's shared logger; the same logger is also cached in the static field
		// cat, which some methods use directly.
		return IndexServerImpl.cat;
	}
}
