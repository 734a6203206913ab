/*
 * Runs one reindexing command on its own thread and keeps progress objects that status requests
 * turn into XML. The constructor parses the request parameters into fields and orders the
 * searchable classes. run then dispatches on the command: index_all and index by class feed chunks
 * of handles to ReindexMgr through indexClassJob, while index by handles, reindexSince and recover
 * mark handles through IndexUtil.setIndexAll and poll until none are left. Each command fills one
 * of the inner job objects, whose counts and status codes getReindexStatus reads from another
 * thread. The work loops check the static stop flag and the outer ones also require readWrite
 * mode, so stopJob, close or a mode change ends the work at the next check.
 */
package com.cymelia.docushare.elf.index.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * A Thread subclass: callers build it with a command and a parameter map, then start it; run holds
 * the whole job, while other threads read the public job fields, getStatus, isDone and
 * getReindexStatus as it runs.
 */
public class ReindexJob extends Thread {
	private String command = null;
	private Map params = null;
	private Vector classes = null;
	private Vector rlist = null;
	public AllJob ajob = null;
	public ClassJob cjob = null;
	public HandlesJob hjob = null;
	public RecoverJob rjob = null;
	public SinceJob sjob = null;
	public Exception excp = null;
	/**
	 * Static, so stopJob or close on any instance is seen by every ReindexJob; run sets it back to
	 * false when it starts, and the loops test it between chunks and polls.
	 */
	private static boolean stop = false;
	// job status: 2 running, 3 completed, 5 stopped, CLOSED after close()
	public int status = 0;

	/**
	 * Grand total of handles reported indexed by completed Reindex chunks, added to in
	 * indexClassJob across every class of the run.
	 */
	public long totalindexed = 0L;
	/**
	 * Handles per chunk when fetching class and since handles; the chunksize parameter overrides
	 * it, and a non-numeric value leaves the BlockMgr default.
	 */
	private int pchunksize = BlockMgr.chunksize;
	/**
	 * Chunk size for recover; the constructor replaces it with the recoverChunksize config
	 * property when that parses as an integer.
	 */
	private int rchunksize = 100; // default
	/**
	 * Whether index_all wipes the index first; only a reset value of exactly false, or the
	 * continue option, clears it.
	 */
	private boolean presetix = true;
	/**
	 * pstart and pcount come from the start and count parameters and are used by index by class;
	 * run zeroes both for index_all.
	 */
	private long pstart = 0L;
	private long pcount = 0L;
	public String pclassname = null;
	private String phandles = null;
	/**
	 * Range for reindexSince parsed from the date parameter; sinceToDate stays null when only one
	 * date is given.
	 */
	private Date sinceFromDate = null;
	private Date sinceToDate = null;
	/**
	 * File size and mime type filters copied onto every Reindex chunk in indexClassJob; zero and
	 * null are what remain when the parameters are absent or do not parse.
	 */
	private long fsizemin = 0L;
	private long fsizemax = 0L;
	private String fmimetype = null;
	/**
	 * Set by the mere presence of a continue key, whatever its value; index_all then resumes from
	 * the handle and class that indexClassJob saved to file.
	 */
	private boolean continueOption = false;

	public Date started = null;
	public Date ended = null;

	/**
	 * Handles dispatched so far across all indexClassJob calls; compared with pcount to cut the
	 * final chunk when indexing a class with a count limit.
	 */
	private long currentcount = 0L;
	
	/**
	 * Status after close, above the 2, 3 and 5 codes, so setStatus, which only raises status,
	 * cannot move a closed job back to any of them.
	 */
	public static final int CLOSED = 10;
	
	private static Logger cat = IndexServerImpl.cat;


	/**
	 * Progress for index_all: grand totals plus one ClassJob per indexable class that has objects,
	 * kept in vcjobs in indexing order.
	 */
	public class AllJob {
		public long totalcount 	= 0;
		public long remaining 	= 0;
		public int status 		= 0;
		public Exception excp 	= null;
		public Vector vcjobs 	= null; // hashmap "classname" -> classname, "classjob" -> ClassJob object
		public Date startdate 	= null;
		public Date enddate 	= null;
		public boolean resetix  = true;
		public long elapsedtime = 0L;

		public AllJob () {
			vcjobs = new Vector();
		}

		/**
		 * Sums remaining over the ClassJobs and also stores the sum in remaining, so each status
		 * request refreshes the aggregate. Each map is read by the classjob key that run puts in
		 * every entry.
		 */
		public long getTotalRemaining () {
			long total = 0L;
			Iterator it = vcjobs.iterator();
			while (it.hasNext()) {
				Map map = (Map) it.next();
				ClassJob clj = (ClassJob)map.get("classjob");
				total += clj.remaining;
			}
			remaining = total;
			return total;
		}
	}

	/**
	 * Progress for one class; start is the position within the class where fetching begins,
	 * nonzero for index with a start parameter or for the resumed class under continue.
	 */
	public class ClassJob {
		public String classname = null;
		public long totalcount 	= 0;
		public long remaining 	= 0;
		public int status 		= 0;
		public Exception excp 	= null;
		public Date startdate 	= null;
		public Date enddate 	= null;
		public long elapsedtime = 0L;
		public long start 		= 0L; // starting index for this job; for index class

		public ClassJob (String classname) {
			this.classname = classname;
		}
	}

	/**
	 * Progress for index by handles; the constructor counts the given Vector, and run later resets
	 * totalcount and remaining to the valid handles and updates remaining from each poll.
	 */
	public class HandlesJob {
		public Vector handles 	= null;
		public long totalcount 	= 0;
		public long remaining 	= 0;
		public int status 		= 0;
		public Exception excp 	= null;
		public int start 	    = 0;
		public int count = 0;
		public Date startdate    = null;
		public Date enddate     = null;
		public long elapsedtime = 0L;

		public HandlesJob(Vector handles) {
			this.handles = handles;
			totalcount = handles.size();
			remaining = totalcount;
		}
	}

	/**
	 * Progress for recover; run fills the counts from getRecoverTotalCount and lowers remaining by
	 * the handles recovered in each chunk.
	 */
	public class RecoverJob {
		public Vector handles = null;
		public long totalcount 	= 0;
		public long remaining 	= 0;
		public int status 		= 0;
		public Exception excp 	= null;
		public int start 	    = 0;
		public int count = 0;
		public Date startdate    = null;
		public Date enddate     = null;
		public long elapsedtime = 0L;

		public RecoverJob() {
		}
	}

	/**
	 * Progress for reindexSince together with the date range it covers; remaining is derived from
	 * the sizes of the chunks dispatched.
	 */
	public class SinceJob {
		public Date sinceFromDate = null;
		public Date sinceToDate = null;
		public long totalcount 	= 0;
		public long remaining 	= 0;
		public int status 		= 0;
		public Exception excp 	= null;
		public int start 	= 0;
		public int count = 0;
		public Date startdate 	= null;
		public Date enddate 	= null;
		public long elapsedtime = 0L;

		public SinceJob(Date sincefrom, Date sinceto) {
			sinceFromDate = sincefrom;
			sinceToDate = sinceto;
		}
	}

	/**
	 * Parses params into fields, checks that IndexUtil is initialized, reads the recover chunk
	 * size and orders the searchable classes. Numeric parameters that fail to parse keep their
	 * defaults, but a malformed date makes the SimpleDateFormat parse throw out of the
	 * constructor.
	 */
	public ReindexJob (String command, Map params) throws Exception {
		this.status = 0;
		this.command = command;
		this.params = params;
		cat.info("ReindexJob: params = " + params);

		// init
		if (params != null) {
			String param = (String)params.get("chunksize");
			if (param != null && param.length() != 0) {
				try {
					pchunksize = Integer.parseInt(param);
				} catch (Exception e) {
                    // Ignore, chunksize keeps its default
                }
			}
			param = (String)params.get("start");
			if (param != null && param.length() != 0) {
				try {
					pstart = Long.parseLong(param);
				} catch (Exception e) {
                    // Ignore, start remains 0
                }
			}
			param = (String)params.get("count");
			if (param != null && param.length() != 0) {
				try {
					pcount = Long.parseLong(param);
				} catch (Exception e) {
                    // Ignore, count remains 0
                }
			}
			param = (String)params.get("reset");
			if (param != null && param.equals("false")) { //  DEFAULT is TRUE
				presetix = false;
				cat.info("ReindexJob: setting reset = " + presetix);
			}
			param = (String)params.get("classname");
			if (param != null && param.length() != 0) {
				pclassname = param;
				// check to see if the classname is a short name
				if (pclassname.indexOf(".") == -1) {
					pclassname = IndexUtil.getLongClassname(pclassname);
				}
			}
			param = (String)params.get("handles");
			if (param != null && param.length() != 0) {
				phandles = param;
			}

			// get date param; could be a range
			param = (String)params.get("date");
			if (param != null && param.length() != 0) {
				cat.info("ReindexJob: date parameter = " + param);
				String dformat = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(dformat);

				// Longer than the 10-character yyyy-MM-dd pattern means a range. A single date has
				// hyphens at offsets 4 and 7, so searching from offset 9 finds the hyphen joining
				// the two dates at offset 10, giving substring(0, 10) as the start and everything
				// from offset 11 as the end.
				if (param.length() > dformat.length()) {
					int x = param.indexOf("-", 9);
					cat.info("ReindexJob: index of date range delimiter = " + x);
					sinceFromDate = sdf.parse(param.substring(0, x));
					sinceToDate = sdf.parse(param.substring(x+1));
					cat.info("ReindexJob: sinceFromDate = " + sinceFromDate + "; sinceToDate = " + sinceToDate);
				} else {
					sinceFromDate = sdf.parse(param);
				}
			}

			param = (String)params.get("fsizemin");
			if (param != null && param.length() != 0) {
				try {
					fsizemin = Long.parseLong(param);
				} catch (Exception e) {
                    // Ignore, fsizemin remains 0
                }
				cat.info("ReindexJob: setting fsizemin = " + fsizemin);
			}
			param = (String)params.get("fsizemax");
			if (param != null && param.length() != 0) {
				try {
					fsizemax = Long.parseLong(param);
				} catch (Exception e) {
                    // Ignore, fsizemax remains 0
                }
				cat.info("ReindexJob: setting fsizemax = " + fsizemax);
			}
			param = (String)params.get("mimetype");
			if (param != null && param.length() != 0) {
				fmimetype = param;
				cat.info("ReindexJob: setting mimetype = " + fmimetype);
			}

			// continue also forces presetix to false, so index_all never resets the index when it
			// resumes, whatever the reset parameter says.
			if (params.containsKey("continue")) {
				continueOption = true;
				presetix = false;
				cat.info("ReindexJob: setting continue option to true.");
			}
	 	
		}
		// The job needs the initialized IndexUtil singleton for class names, counts and handles;
		// without it the constructor throws and no job object is returned.
		IndexUtil iu = IndexUtil.getIndexUtil();
		if (! iu.initialized)
		{
			throw new Exception ("ReindeJob: IndexUtil is not initialized.");
		}

		String rcs = IndexServerImpl.getConfig().getProperty("recoverChunksize");
		if (rcs != null && rcs.length() != 0) {
			try {
				rchunksize = Integer.parseInt(rcs);
			} catch (Exception e) {
                // Ignore, rchunksize remains 100 (default)
            }
			cat.info("ReindexJob: setting recover chunk size to " + rchunksize);
		}
		
		// must re-order the classes so that the Document class is the
		// last class to be indexes
		this.classes = reOrderClasses(iu.getSearchableClassnames()); // order is important 
		cat.info("ReindexJob: ordered searchable classes: " + iu.vectorToString(classes));

		// rlist holds the Reindex chunks handed to ReindexMgr and not yet seen done; indexClassJob
		// adds to it and removes from it.
		rlist = new Vector();

		// initialize the ReindexMgr
		ReindexMgr.getReindexMgr();
		cat.info("ReindexJob: ready.");
		
		// Status 1 marks a built but not started job; getReindexStatus returns null while status
		// is 0 or 1, and run sets 2 when it starts.
		status = 1;
	}

	/**
	 * this is the threaded method
	 */
	@Override
	public void run () {
		// Status 2 and the start time are set before any work; clearing the static stop flag here
		// also clears a stop left by an earlier job.
		status = 2;
		started = new Date();
		stop = false; // set to false to start

		cat.info("ReindexJob.run: started; command = " + this.command);

		// Every branch needs readWrite mode; in any other mode nothing runs and the check after
		// the branches sets status 5. An exception rethrown by a branch's own catch lands in the
		// outer catch, which records it and sets status 5.
		try {
			// make sure we are running in READWRITE mode
			if (IndexServerImpl.getServer().getMode().equals("readWrite")) {

				// reindex the entire index database
				if (command.equals("index_all")) {
					// iterate the classnames in classes Vector
					long t0 = System.currentTimeMillis();
					// Used only under continue: the handle and class last saved by indexClassJob,
					// read back as a handle,classname CSV line.
					String lastHandle = null;
					String lastHandleClassname = null;

					// set start and count to zero
					pstart = 0L;
					// start and count apply only to index by class, so they are cleared for
					// index_all.
					pcount = 0L;

					// Objects treated as already done when resuming: whole classes before the
					// saved class plus the part of the saved class up to its last handle.
					long skippedCount = 0L;

					try {
						// get the last handle and its class name (continue option)
						if (this.continueOption) {
							String csv = IndexUtil.getHandleFromFile();
							if (csv != null && csv.length() != 0) {
								Vector vstr = parseCSV(csv);
								if (vstr != null && vstr.size() != 0) {
									lastHandle = (String)vstr.elementAt(0);
									lastHandleClassname = (String)vstr.elementAt(1);
									cat.info("ReindexJob.run: continue: lastHandle = " + lastHandle
										+ "; lastHandleClassname = " + lastHandleClassname);
								}
							}
						}

						// set up "AllJob"; Iterate through the classes
						ajob = new AllJob();
						ajob.resetix = presetix;
						ajob.startdate = new Date();
						ajob.status = 2;
						// foundClass turns true at the saved class, so every later class gets a
						// normal full ClassJob.
						boolean foundClass = false;

						cat.info("index_all: iterating the classes...");
						int order = 0;
						for (Iterator it = classes.iterator(); it.hasNext(); ) {
							String classname = (String)it.next();

							// exclude non-indexable class types
							if (IndexUtil.getIndexUtil().isNotIndexableClassType(classname)) {
								continue; // do not index this class type
							}
							cat.info("index_all: (" + order + "): classname = " + classname);
							order++;

							// Each indexable class adds to totalcount, even one with no objects,
							// though such a class gets no ClassJob.
							long count = IndexUtil.getIndexUtil().getClassTotalCount(classname);
							ajob.totalcount = ajob.totalcount + count; // update grand total

							if (count == 0L) {
								cat.info("ReindexJob.run: No objects to index for class " + classname);
								continue;
							}

							if (this.continueOption && (lastHandle != null) && (! foundClass)) {
								// While resuming and before reaching the saved class, each class
								// is recorded as completed with remaining 0; indexClassJob returns
								// at once for status 3, so these are not reindexed but still
								// appear in the status XML.
								if (! lastHandleClassname.equals(classname)) {
									cat.info("ReindexJob.run: continueOption: found class "
										+ classname + "; not the last class processed.");
									ClassJob cjob = new ClassJob(classname);
									cjob.totalcount = count;
									cjob.remaining = 0;
									cjob.status = 3;
									cjob.startdate = new Date();
									cjob.enddate = new Date();
									cjob.elapsedtime = 0;
									Map map = new HashMap();
									map.put("classname", classname);
									map.put("classjob", cjob);
									ajob.vcjobs.addElement(map);
									skippedCount = skippedCount + count;
									continue; // skip this class
								}

								// we've found the class that has the last handle
								cat.info("ReindexJob.run: continueOption: found class "
									+ classname + "; it is the last class processed.");
								foundClass = true;

								long mystart = 0L;
								ClassJob cjob = new ClassJob(classname);
								cjob.totalcount = count;

								// check if lasthandle is still valid
								if (! IndexUtil.isValidHandle(lastHandle)) {
									cat.error("ReindexJob.run: The last indexed handle is no longer in the database."
										+ " Re-indexing the entire class, " + classname + " instead.");
									// When the saved handle no longer exists, the whole class is
									// reindexed from position 0 and nothing of it is added to
									// skippedCount.
									cjob.remaining = count;
									cjob.start = 0L;
								} else {
									// find the index of the lasthandle
									mystart = IndexUtil.getHandleIndexInClass(lastHandle, lastHandleClassname) + 1;
									// mystart is one past the value returned for the last handle:
									// a returned 299 gives start 300, so a class of 1000 has 700
									// remaining and 300 joins skippedCount.
									cjob.remaining = count - mystart;
									cjob.start = mystart;
									skippedCount = skippedCount + mystart;
								}

								cjob.status = 1;
								Map map = new HashMap();
								map.put("classname", classname);
								map.put("classjob", cjob);
								ajob.vcjobs.addElement(map);
								continue; //note the continue keyword is needed for this control; otherwise we get ClassJob added twice.
							}

							// set up this class's job object
							ClassJob cjob = new ClassJob(classname);
							cjob.remaining = count;
							cjob.totalcount = count;
							cjob.status = 1;
							Map map = new HashMap();
							map.put("classname", classname);
							map.put("classjob", cjob);
							ajob.vcjobs.addElement(map);

						} // for

						// Example: classes of 500 and 1000 with the saved handle giving start 300
						// in the second yield totalcount 1500, skippedCount 800 and remaining 700.
						ajob.remaining = continueOption ? ajob.totalcount - skippedCount : ajob.totalcount;
						cat.info("ReindexJob.run: index_all: totalcount = " + ajob.totalcount
							+ "; total remaining count = " + ajob.remaining);

						// reset the index data? default is yes!
						if (ajob.resetix && (! this.continueOption)) {
							// The reset happens after all ClassJobs are counted and before any is
							// indexed; refreshConfigData(null) is then called on the indexer once
							// resetIndexData has re-initialised the config.
							cat.info("ReindexJob.run: index_all: resetting index data...");
							this.resetIndexData();

							cat.info("ReindexJob.run: index_all: updating config data...");
							IndexServerImpl.getServer();
							IndexServerImpl.getIndexer().refreshConfigData(null);
						}

						// now, iterate through the Vector of Maps and index each class
						order = 0;
						// Classes are indexed one after another in vcjobs order, so Document
						// classes come last as reOrderClasses arranged; this loop stops between
						// classes on stop or a mode change, and indexClassJob stops mid-class for
						// the same reasons.
						for (Iterator it = ajob.vcjobs.iterator(); it.hasNext() && (! stop)
								&& IndexServerImpl.getServer().getMode().equals("readWrite"); ) {
							Map map = (Map) it.next();
							String clsname = (String)map.get("classname");
							if (clsname != null) {
								cat.info("ReindexJob.run: index_all: (" + order + "): indexing classname = " + clsname);
								ClassJob cjob = (ClassJob)map.get("classjob");
								this.indexClassJob(cjob, false);
							}
							order++;
						}

						long t1 = System.currentTimeMillis();
						ajob.elapsedtime = (t1 - t0);
						ajob.enddate = new Date();

						// The aggregate status looks only at stop and the mode; per-class failures
						// are reported through each ClassJob's own status and exception.
						if (stop || ! IndexServerImpl.getServer().getMode().equals("readWrite")) {
							cat.info("ReindexJob.run: index_all: STOPPED; Elapsed time = " + msToTime((t1-t0)));
							ajob.status = 5;
						} else {
							cat.info("ReindexJob.run: index_all: DONE; Elapsed time = " + msToTime((t1-t0)));
							ajob.status = 3;
						}

					} catch (Exception e) {
						cat.error("ReindexJob.run: index_all: caught exception: " + e + ": " + e.getMessage());
						ajob.excp = e;
						ajob.status = 5;
						// Rethrown so that run's outer catch also records the exception and sets
						// the overall status to 5.
						throw e;
					}

				} else if (command.equals("index")) {
					// class name or handle(s) specified?
					if (pclassname != null) {
						// This assigns the public cjob field, which getReindexStatus reads for
						// index by class.
						cjob = new ClassJob(pclassname);
						cat.info("ReindexJob.run: index: classname = " + pclassname);

						// an invalid classname?
						try {
							// An invalid name is recorded on cjob and thrown; the catch below
							// records it again and rethrows it to the outer handler.
							if (! IndexUtil.getIndexUtil().isValidClassname(pclassname)) {
								cat.error("ReindexJob.run: Invalid classname, " + pclassname);
								cjob.excp = new Exception("Invalid classname");
								cjob.startdate = cjob.enddate = new Date();
								cjob.status = 5;
								throw new Exception("ReindexJob.index class: Invalid classname.");
							}

							long count = IndexUtil.getIndexUtil().getClassTotalCount(pclassname);

							// An empty class completes at once with zero counts and no chunks
							// dispatched.
							if (count == 0) {
								cat.info("ReindexJob.index class: Nothing to index for classname = " + pclassname);
								cjob.totalcount = cjob.remaining = count;
								cjob.startdate = cjob.enddate = new Date(); // set to the same date
								cjob.elapsedtime = 0;
								cjob.status = 3;
							} else {
								// A start at or past the end of the class marks the ClassJob
								// stopped with an exception without throwing, so run itself can
								// still finish with status 3. Example: count 50 with start 50 is
								// rejected, while start 49 fetches only the last object.
								if (pstart != 0 && count <= pstart) { // invalid pstart
									cjob.totalcount = count;
									cjob.startdate = cjob.enddate = new Date();
									cjob.elapsedtime = 0;
									cjob.excp = new Exception("Invalid start parameter.");
									cjob.status = 5;
									cat.error("ReindexJob.indexClassJob: Invalid start parameter.");
								} else { // can use pcount and pstart
									cjob.remaining = cjob.totalcount = count;
									cjob.start = pstart;
									cjob.status = 1;
									// true enables the pcount limit in indexClassJob.
									this.indexClassJob(cjob, true);
								}
							}

						} catch (Exception ce) {
							cat.error("ReindexJob.run: index: classname = " + pclassname
								+ ": caught exception: " + ce + ": " + ce.getMessage());
							cjob.excp = ce;
							cjob.status = 5;
							throw ce;
						}

					} else if (phandles != null) { // index handles
						cat.info("ReindexJob.run: index: handles...");
						long t0 = System.currentTimeMillis();

						// vhandles keeps every submitted handle so the invalid ones can be logged
						// as those missing from the valid list.
						Vector vhandles = IndexUtil.csvToVector(phandles);
						// The same changeTime is passed to setIndexAll and to each
						// getRemainingIndexAllCount poll, tying the polls to this submission.
						Date changeTime = new Date();

						try {
							Vector validhs	= IndexUtil.getValidHandles(phandles);

							// set up the hjob
							hjob = new HandlesJob(validhs);

							// Reached only when some handles were rejected: if none is valid it
							// records a stopped HandlesJob and throws, otherwise each rejected
							// handle is logged and indexing goes on with the valid ones.
							if (validhs.size() != vhandles.size()) {
								if (validhs == null || validhs.size() == 0) {
									cat.error("ReindexJob.run: All submitted handles are invalid.");
									hjob.totalcount = hjob.remaining = 0L;
									hjob.startdate = hjob.enddate = new Date();
									hjob.status = 5;
									throw new Exception("ReindexJob.run: All submitted handles are invalid.");
								} else { // log the invalid handles
									for (int i=0; i<vhandles.size(); i++) {
										String h = (String)vhandles.elementAt(i);
										if (! validhs.contains(h)) {
											cat.info("ReindexJob.run: index handles: invalid handle = " + h);
										}
									}
								}
							}

							hjob.startdate = new Date();
							hjob.totalcount =  hjob.remaining = validhs.size();
							hjob.status = 2;

							// The valid handles are submitted as one batch; this thread then polls
							// once a second until the remaining count for changeTime reaches zero,
							// stop is set or the mode changes.
							IndexUtil.getIndexUtil().setIndexAll(validhs, changeTime);

							while ( (hjob.remaining = IndexUtil.getIndexUtil().getRemainingIndexAllCount(changeTime)) != 0L) {
								cat.info("ReindexJob.run: index handles: remaining objects to be indexed = " + hjob.remaining);
								if (stop || ! IndexServerImpl.getServer().getMode().equals("readWrite")) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
                                }
							}

							long t1 = System.currentTimeMillis();
							hjob.elapsedtime = (t1 - t0);
							hjob.enddate = new Date();
							// Completed only if neither stop nor a mode change cut the wait;
							// otherwise remaining keeps the last polled count.
							if (!stop && IndexServerImpl.getServer().getMode().equals("readWrite")) {
								hjob.status = 3;
								cat.info("ReindexJob.run: index handles: DONE; elapsed time = " + msToTime((t1-t0)));
							} else {
								hjob.status = 5;
								cat.info("ReindexJob.run: index handles: STOPPED; elapsed time = "
									+ msToTime((t1-t0)) + "; remaining = " + hjob.remaining);
							}

						} catch (Exception he) {
							cat.error("ReindexJob.run: index handles: caught exception: " + he + "; " + he.getMessage());
							hjob.excp = he;
							hjob.status = 5;
							throw he;
						}
					}

				} else if (command.equals("recover")) {
					long t0 = System.currentTimeMillis();
					boolean timedout = false;

					try {
						// determine the total count of failed indexing
						rjob = new RecoverJob();
						rjob.startdate = new Date();
						rjob.status = 2;
						
						// remaining starts equal to the total and falls by the handles recovered,
						// not by the handles tried.
						rjob.totalcount = rjob.remaining = IndexUtil.getIndexUtil().getRecoverTotalCount();
						cat.info("ReindexJob.run: recover: totalcount = " + rjob.totalcount);
						if (rjob.totalcount == 0) { // none!
							cat.info("ReindexJob.run: recover: Nothing to recover.");

						} else { // start recovering
							Vector rhandles = null;
							// start only numbers the chunks in the log; indexedcount counts
							// recovered handles and failedindexcount those still failing.
							long start = 0L;
							long indexedcount = 0L;
							long failedindexcount = 0L;

							// The first argument is the running count of still-failing handles
							// rather than of handles fetched; the loop ends when getRecoverHandles
							// returns null, stop is set or the mode leaves readWrite.
							while ( (rhandles = IndexUtil.getIndexUtil().getRecoverHandles(failedindexcount, rchunksize)) != null
									&&  !stop && IndexServerImpl.getServer().getMode().equals("readWrite"))  {

								// The map carries the ixcount total through the recursion in
								// recoverThisChunk; it starts at zero for each chunk.
								Map map = new HashMap();
								map.put("ixcount", Integer.valueOf(0));

								// recover handles by checking those that failed indexing
								this.recoverThisChunk(rhandles, map);

								int chunktotal = rhandles.size();
								int ixcount = (Integer)map.get("ixcount");
								indexedcount += ixcount;

								// update the number of failed handles
								int ixfailed = chunktotal - ixcount;
								failedindexcount += ixfailed;

								rjob.remaining = rjob.totalcount - indexedcount;
								cat.info("ReindexJob.run: recover: chunk(" + start + " - " + (start + chunktotal) + "): "
									+ indexedcount + "/ " + rjob.totalcount);

								start += chunktotal;
							}
						}

						long t1 = System.currentTimeMillis();
						rjob.elapsedtime = (t1 - t0);
						rjob.enddate = new Date();
						if (!stop && IndexServerImpl.getServer().getMode().equals("readWrite")) {
							rjob.status = 3;
							cat.info("ReindexJob.run: recover: DONE; elapsed time = " + msToTime((t1 - t0)));
						} else {
							rjob.status = 5;
							cat.info("ReindexJob.run: recover: STOPPED; elapsed time = "
								+ msToTime((t1-t0)) + "; remaining = " + rjob.remaining);
						}

					} catch (Exception e) {
						cat.error("ReindexJob.run: recover: caught exception: " + e + ": " + e.getMessage(), e);
						rjob.excp = e;
						rjob.status = 5;
						throw e;
					}

				} else if (command.equals("reindexSince")) {
					long t0 = System.currentTimeMillis();

					try {
						// set up the SinceJob
						sjob = new SinceJob(sinceFromDate, sinceToDate);
						sjob.startdate = new Date();
						sjob.status = 2;
						
						// get the total count
						sjob.totalcount = IndexUtil.getIndexUtil().getSinceTotalCount(sinceFromDate, sinceToDate);

						// The total is taken once, before any chunk is dispatched, and remaining
						// is derived from it.
						if (sjob.totalcount != 0) {
							cat.info("ReindexJob.run: reindexSince: Total objects to index = " + sjob.totalcount);
							Vector  shandles  = null;
							int  start  	  = 0;
							long  indexedcount = 0L;

							// get chunks of handles to index
							while ( (shandles = IndexUtil.getIndexUtil().getSinceHandles(sinceFromDate, sinceToDate, start, pchunksize)) != null
									&&  !stop && IndexServerImpl.getServer().getMode().equals("readWrite")) {

								// An empty chunk ends the loop just as a null one does.
								int chunktotal = shandles.size();
								if (chunktotal == 0) {
									break;
								}

								Date changeTime 	= new Date();

								// Each chunk is submitted and waited on before the next is
								// fetched, polling every 0.5 s; this inner wait ends on zero
								// remaining or on stop, not on a mode change.
								IndexUtil.getIndexUtil().setIndexAll(shandles, changeTime);

								// check the status of this chunk every 0.5 seconds
								long remain = 0L;
								while ( (remain = IndexUtil.getIndexUtil().getRemainingIndexAllCount(changeTime)) != 0L && ! stop) {
									try {
										Thread.sleep(500L);
									} catch (Exception e) {
                                    }
								}

								// Example: a total of 250 with pchunksize 100 gives chunks of 100,
								// 100 and 50, with remaining 150, 50 and 0.
								indexedcount += chunktotal;
								sjob.remaining = (sjob.totalcount - indexedcount);
								cat.info("ReindexJob.run: reindexSince: chunk(" + start + " - " + (start + chunktotal) + "): "
										+ indexedcount + "/ " + sjob.totalcount);
								start += chunktotal;
							}
						} else {
							cat.info("ReindexJob.run: reindexSince: Nothing to re-index.");
						}

						long t1 = System.currentTimeMillis();
						sjob.elapsedtime = (t1 - t0);
						sjob.enddate = new Date();
						if (!stop && IndexServerImpl.getServer().getMode().equals("readWrite")) {
							sjob.status = 3;
							cat.info("ReindexJob.run: reindexSince: DONE; elapsed time = " + msToTime((t1 - t0)));
						} else {
							sjob.status = 5;
							cat.info("ReindexJob.run: reindexSince: STOPPED; elapsed time = "
								+ msToTime((t1-t0)) + "; remaining = " + sjob.remaining);
						}

					} catch (Exception e) {
						cat.error("ReindexJob.run: reindexSince: caught exception: " + e + ": " + e.getMessage());
						sjob.excp = e;
						sjob.status = 5;
						throw e;
					}
				}
			}

			// Overall status is 3 unless stopped or the mode is no longer readWrite; a failure
			// recorded only on a job object, such as an invalid start, still yields 3.
			if (!stop && IndexServerImpl.getServer().getMode().equals("readWrite")) {
				status = 3;
			} else {
				cat.info("ReindexJob.run: setting status to STOPPED.");
				status = 5;
			}
			ended = new java.util.Date();

		} catch (Exception e) {
			cat.error("ReindexJob.run: Caught Exception: " + e + ": " + e.getMessage());
			excp = e;
			status =  5;
			ended = new java.util.Date();
		}
	}

	/**
	 * helper method to index a ClassJob
	 * @param cjob
	 * @param fromIndexClass
	 * @throws Exception
	 */
	private void indexClassJob(ClassJob cjob, boolean fromIndexClass) throws Exception {
		// A null or already finished (3 or 5) ClassJob returns at once; this is how classes marked
		// completed under continue are skipped.
		if (cjob == null)
			return;
		if (cjob.status == 3 || cjob.status == 5)
			return;

		cjob.startdate = new Date();

		cat.info("ReindexJob.indexClassJob: indexing " + cjob.classname + " class...");
		long tc0 = System.currentTimeMillis();
		cjob.status = 2;

		Vector chandles = null;
		// indexedcount starts at start, so objects before the start position count as done: with
		// count 1000 and start 400, a finished chunk of 100 makes indexedcount 500 and remaining
		// 500.
		long start = cjob.start;
		long indexedcount = start;
		long chsize =  pchunksize;
		boolean nomorehandles = false;
		String lastHandle = null;

		try {
			// Each pass hands out at most one chunk, then collects finished chunks, then sleeps a
			// second unless every chunk is fetched and collected; stop or a mode change ends it
			// even with chunks still in rlist.
			while ( !stop && IndexServerImpl.getServer().getMode().equals("readWrite"))  {

				if (! nomorehandles) {
					// if there is an available worker in ReindexMgr, add a Reindex
					if (ReindexMgr.hasAvailableSlot()) {
						// adjust the chunksize
						if (fromIndexClass  && pcount != 0 && (pcount - currentcount) < pchunksize) {
							// With a count limit the last chunk is trimmed to what is left and no
							// more are fetched. Example: pchunksize 100 and pcount 250 give chunks
							// of 100 and 100, then chsize 50 with nomorehandles set.
							chsize = (pcount - currentcount);
							nomorehandles = true; // just set it as the last chunk
						} else {
							chsize = pchunksize; // just set chsize to pchunksize
						}

						//get the next chunk of handles to update
						if (cat.isDebugEnabled()) {
							cat.debug("ReindexJob.indexClassJob: getting a chunk, start = "
								+ start + "; chunksize = " + chsize);
						}

						// A null chunk means the class is exhausted; chunks are fetched from the
						// start position, and start advances by the size actually returned.
						chandles = IndexUtil.getIndexUtil().getClassHandles(cjob.classname, start, (int)chsize);
						if (chandles == null) {
							cat.info("ReindexJob.indexClassJob: returned chunk is null.");
							nomorehandles = true;
						} else {
							if (cat.isDebugEnabled()) {
								cat.debug("ReindexJob.indexClassJob: returned chunk, size = " + chandles.size());
							}
							// Each Reindex carries its handles, its start position for logging, a
							// creation date and the class name, and this loop later polls isDone
							// on it.
							Reindex rjob = new Reindex(chandles, (int)start, new Date(), cjob.classname);

							// set filter params
							rjob.fsizemax = fsizemax; // DocuShare content file size (for document class type)
							rjob.fsizemin = fsizemin;
							rjob.fmimetype = fmimetype;

							// add the Reindex
							if (! ReindexMgr.add(rjob))
								try {
									// When add returns false the thread pauses 200 ms; either way
									// the chunk is kept in rlist and start moves past it.
									Thread.sleep(200);
								} catch (Exception e) {
                                }
							rlist.addElement(rjob); // add to rlist
							start = start + chandles.size();
							currentcount += chandles.size(); // update                 	
						}

					} else {
						if (cat.isDebugEnabled()) {
							cat.debug("ReindexJob.indexClassJob: no available slot in ReindexMgr.");
						}
					}
				}

				// check the status of the ReindexMgr jobs in rlist
				for (ListIterator lit = rlist.listIterator(); lit.hasNext(); ) {
					// Finished chunks are removed through the ListIterator, which a plain
					// Vector.remove inside this loop would break with a
					// ConcurrentModificationException; each is closed only after its count and
					// last handle are taken.
					Reindex rjob = (Reindex) lit.next();
					if (rjob.isDone()) {
						// accumulate the count indexed
						indexedcount = indexedcount + rjob.indexed;
						totalindexed = totalindexed + rjob.indexed; // grand total
						cjob.remaining = cjob.totalcount - indexedcount;
						lastHandle = (String)rjob.handles.lastElement();
						cat.info("ReindexJob.indexClassJob: " + cjob.classname + ": chunk(" + rjob.start + " - "
										+ (rjob.start + rjob.handles.size()) + "): "  + indexedcount + "/ " + cjob.totalcount);

						// remove this completed Reindex
						lit.remove();
						rjob.close();
						rjob = null;

						// save the last indexed handle
						cat.info("ReindexJob.indexClassJob: saving lastHandle " + lastHandle + " to file...");
						// Saving after every finished chunk is what lets the continue option
						// resume at that handle; the saved handle is the last one of whichever
						// chunk finished most recently.
						if (lastHandle != null) {
							IndexUtil.saveHandleToFile(lastHandle, cjob.classname);
						}
					}
				}

				// break out if all done; otherwise sleep for 1 second
				if (nomorehandles && rlist.size() == 0) {
					break;
				}
				else {
					try {
						Thread.sleep(1000);
					} catch (Exception e1) {
                    }
				}
			}
		} catch (Exception e) {
			// The exception is kept on the ClassJob rather than thrown, so index_all goes on to
			// the next class and this ClassJob ends with status 5.
			cat.error("ReindexJob.indexClassJob: caught exception: " + e + ": " + e.getMessage());
			cjob.excp = e;
		}

		long tc1 = System.currentTimeMillis();
		cjob.enddate = new Date();
		cjob.elapsedtime = (tc1 - tc0);

		if ( !stop && IndexServerImpl.getServer().getMode().equals("readWrite")
				&& cjob.excp == null) {
			cjob.status = 3;
			cat.info("ReindexJob.indexClassJob: DONE; classname = " + cjob.classname + "; elapsed time = " + msToTime((tc1-tc0)));
		} else {
			cjob.status = 5;
			cat.info("ReindexJob.indexClassJob: STOPPED; classname = " + cjob.classname
				+ "; elapsed time = "
				+ msToTime((tc1-tc0))
				+ "; remaining = " + cjob.remaining);
		}
	}

	/**
	 * Returns null before run has started (status 0 or 1) or when the command's job object is
	 * absent; for index, only one of cjob and hjob is set per run, and cjob is checked first.
	 */
	public Element getReindexStatus () throws Exception	{
		cat.info("ReindexJob.getReindexStatus called; status = " + status + "; command = " + command 
			+ "; ajob = " + ajob + "; cjob = " + cjob + "; hjob = " + hjob + "; rjob = " + rjob);

		if ( (status ==  0) || (status ==  1) )
			return null;

		// generate the XML response, which includes details of the job as well as a summary
		if (command.equals("index_all") && ajob != null) { // index all
			Element estat = jobToElement(ajob);
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.getReindexStatus: index_all status = " + IndexUtil.elementToString(estat));
			}
			return estat;
		}
		else if (command.equals("index") && cjob != null) { // index class
			Element estat = jobToElement(cjob);
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.getReindexStatus: index class status = " + IndexUtil.elementToString(estat));
			}
			return estat;
		} else if (command.equals("index") && hjob != null) { // index handles
			Element estat = jobToElement(hjob);
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.getReindexStatus: index handles status = " + IndexUtil.elementToString(estat));
			}
			return estat;
		}
		else if (command.equals("recover") && rjob != null) { // recover method
			Element estat = jobToElement(rjob);
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.getReindexStatus: recover status = " + IndexUtil.elementToString(estat));
			}
			return estat;
		}
		else if (command.equals("reindexSince") && sjob != null) { // time specified method
			Element estat = jobToElement(sjob);
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.getReindexStatus: reindexSince status = " + IndexUtil.elementToString(estat));
			}
			return estat;
		}

		return null;
	}

	/**
	 * helper method to re-index indexing that failed during reindex_all
	 * or reindex_class
	 * @param Vector chunk
	 * @param Map map
	 * @throws Exception
	 */
	private void recoverThisChunk(Vector chunk, Map map) throws Exception {
		// Recursively reindexes a chunk until each handle either succeeds or is isolated as a lone
		// failure, adding the successes to ixcount in map. A handle counts as failed while
		// IndexUtil reports a non-null index status for it.
		if (chunk == null || chunk.size() == 0)
			return;

		// index this chunk
		if (cat.isDebugEnabled()) {
			cat.debug("ReindexJob.recoverThisChunk: re-indexing chunk; size = " + chunk.size());
		}
		// reindexHandles blocks until the chunk is processed or stop is set; the one-second sleep
		// then comes before the statuses are counted.
		this.reindexHandles(chunk);

		// short sleep
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
        }

		// get the number of indexstatus that are not null
		int nixcount = IndexUtil.getNonNullIndexStatusCount(chunk);

		if (nixcount == 0) { // good!
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.recoverThisChunk: all handles were reindexed with no error.");
			}
			// Example: 10 handles with no errors add 10 to ixcount.
			int newcount = ((Integer)map.get("ixcount")).intValue() + chunk.size();
			map.put("ixcount", Integer.valueOf(newcount));
			return;
		}

		// Partly failed: the successes are counted and only the failing handles are retried.
		// Example: 10 handles with 3 errors add 7 and recurse on those 3.
		if (nixcount > 0 && nixcount < chunk.size()) {
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.recoverThisChunk: some handles were reindexed with errors.");
			}

			// update the count
			int newcount = ((Integer)map.get("ixcount")).intValue() + (chunk.size() - nixcount);
			map.put("ixcount", Integer.valueOf(newcount));

			// continue recovering indexing (chunk where the indexstatus is not null)
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.recoverThisChunk: calling IndexUtil.getNonNullStatusHandles()...");
			}
			Vector newchunk = IndexUtil.getNonNullStatusHandles(chunk);
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.recoverThisChunk: found non-null status new chunk with size = "
								+ newchunk.size() + " and calling recoverThisChunk.");
			}
			this.recoverThisChunk(newchunk, map);
			return;
		}

		if (nixcount == chunk.size()) { // none  succeededs; split the chunk and index again
			if (cat.isDebugEnabled()) {
				cat.debug("ReindexJob.recoverThisChunk: all handles were reindexed with error; chunk size = " + chunk.size());
			}

			// if chunk count is 1, then don't even go further!
			if (chunk.size() == 1) {
				if (cat.isDebugEnabled()) {
					cat.debug("ReindexJob.recoverThisChunk: only 1 handle failed reindex. Skipping.");
				}

			} else { // split into 2 chunks and call recoverThisChunk for each of the them

				if (cat.isDebugEnabled()) {
					cat.debug("ReindexJob.recoverThisChunk: Splitting the chunk in two and calling recoverThisChunk.");
				}

				// Both halves have at least one handle because the chunk has at least two here.
				// Example: 5 failing handles split into 2 and 3, and the halving continues down to
				// single handles, which are left uncounted.
				int chunksize1 = chunk.size() / 2;
				int chunksize2 = chunk.size() - chunksize1;

				Vector chunk1 = getChunk(chunk, 0, chunksize1);
				if (cat.isDebugEnabled()) {
					cat.debug("ReindexJob.recoverThisChunk: recovering chunk1, size = " + chunk1.size());
				}
				this.recoverThisChunk(chunk1, map);
				chunk1.clear(); chunk1 = null;

				Vector chunk2 = getChunk(chunk, chunksize1, chunksize2);
				if (cat.isDebugEnabled()) {
					cat.debug("ReindexJob.recoverThisChunk: recovering chunk2, size = " + chunk2.size());
				}
				this.recoverThisChunk(chunk2, map);
				chunk2.clear();
				chunk2 = null;
			}
			return;
		}
	}

	/**
	 * helper method to index the Vector of handles
	 * @param Vector vhandles
	 * @throws Exception
	 */
	private void reindexHandles(Vector vhandles) throws Exception {
		// Submits the handles with one changeTime and polls every 0.5 s until none remain for that
		// time or stop is set; the server mode is not checked here.
		if (vhandles != null && vhandles.size() != 0) {
			Date changeTime = new java.util.Date();

			// index now
			IndexUtil.getIndexUtil().setIndexAll(vhandles, changeTime);

			// now wait for it to index
			long remain = 0L;
			while ( (remain = IndexUtil.getIndexUtil().getRemainingIndexAllCount(changeTime)) != 0L && ! stop) {
				try {
					Thread.sleep(500L);
				} catch (Exception e) {
                }
			}
		}
	}

	/**
	 * helper method to create a sub-chunk out of a Vector
	 * @param from
	 * @param start
	 * @param count
	 * @return the sub-chunk, or null if there is nothing to copy
	 */
	private Vector getChunk(Vector from, int start, int count) {
		// Copies up to count elements from start onward; it returns fewer when the Vector ends
		// first, and null for an empty source, a start past the end or a zero count. Example: 7
		// elements, start 3, count 10 gives elements 3 to 6.
		if (from == null || from.size() == 0 || start >= from.size() || count == 0)
			return null;
		int c = 0;
		Vector chunk = new Vector(count);
		for (int i=start; i<from.size(); i++) {
			chunk.addElement(from.elementAt(i));
			c++;
			if (c >= count)
				break;
		}
		return chunk;
	}

	/**
	 * Formats the current time as month-day-year with 24-hour time.
	 */
	private String getDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * helper method to convert a job to an XML status element
	 * @param alljob
	 * @return the status element
	 */
	private Element jobToElement(AllJob alljob) throws Exception {
		// Builds status/job with the aggregate fields and one class element per ClassJob, each
		// filled by classJobToElement; remaining comes from getTotalRemaining, so it reflects the
		// ClassJobs at this moment and also updates alljob.remaining.
		Element estat = new Element("status");
		Element ejob = new Element("job");
		estat.addContent(ejob);
		if (alljob != null) {
			synchronized (alljob) {
				ejob.addContent(new Element("totalcount").setText("" + alljob.totalcount));
				ejob.addContent(new Element("remaining").setText("" + alljob.getTotalRemaining()));
				ejob.addContent(new Element("jobstatus").setText(JobData.statusToString(alljob.status)));
				if (alljob.startdate != null) {
					ejob.addContent(new Element("startdate").setText(alljob.startdate.toString()));
				}
				if (alljob.enddate != null) {
					ejob.addContent(new Element("enddate").setText(alljob.enddate.toString()));
				}
				ejob.addContent(new Element("elapsedtime").setText("" + alljob.elapsedtime));
				if (alljob.excp != null) {
					ejob.addContent(new Element("exception").setText(alljob.excp.toString()));
				}

				// iterate the classjobs
				if (alljob.vcjobs != null && alljob.vcjobs.size() != 0) {
					for (Iterator it = alljob.vcjobs.iterator(); it.hasNext(); ) {
						Map map = (Map)it.next();
						ClassJob cljob = (ClassJob) map.get("classjob");
						Element eclass = new Element("class"); // special classjob element
						classJobToElement(cljob, eclass);
						ejob.addContent(eclass);
					}
				}
			}
		}
		return estat;
	}

	/**
	 * Wraps a single ClassJob, for index by class, in the same status/job layout, with its fields
	 * written straight into job.
	 */
	private Element jobToElement(ClassJob clsjob) throws Exception {
		Element estat = new Element("status");
		Element ejob = new Element("job");
		estat.addContent(ejob);
		if (clsjob != null) {
			synchronized (clsjob) {
				classJobToElement(clsjob, ejob);
			}
		}
		return estat;
	}

	/**
	 * Same layout for index by handles, with the valid handle list written first as one string.
	 */
	private Element jobToElement(HandlesJob hdljob) throws Exception {
		Element estat = new Element("status");
		Element ejob = new Element("job");
		estat.addContent(ejob);
		if (hdljob != null) {
			synchronized (hdljob) {
				ejob.addContent(new Element("handles").setText(IndexUtil.vectorToString(hdljob.handles)));
				ejob.addContent(new Element("totalcount").setText("" + hdljob.totalcount));
				ejob.addContent(new Element("remaining").setText("" + hdljob.remaining));
				ejob.addContent(new Element("jobstatus").setText(JobData.statusToString(hdljob.status)));
				if (hdljob.startdate != null) {
					ejob.addContent(new Element("startdate").setText(hdljob.startdate.toString()));
				}
				if (hdljob.enddate != null) {
					ejob.addContent(new Element("enddate").setText(hdljob.enddate.toString()));
				}
				ejob.addContent(new Element("elapsedtime").setText("" + hdljob.elapsedtime));
				if (hdljob.excp != null) {
					ejob.addContent(new Element("exception").setText(hdljob.excp.toString()));
				}
			}
		}
		return estat;
	}

	/**
	 * Writes the ClassJob fields into eparent, which serves both as the job element of index by
	 * class and as each class element of index_all; startdate and enddate appear only once set.
	 */
	private void classJobToElement(ClassJob clsjob, Element eparent) {
		if (clsjob == null || eparent == null)
			return;

		eparent.addContent(new Element("classname").setText(clsjob.classname));
		eparent.addContent(new Element("totalcount").setText("" + clsjob.totalcount));
		eparent.addContent(new Element("remaining").setText("" + clsjob.remaining));
		eparent.addContent(new Element("jobstatus").setText(JobData.statusToString(clsjob.status)));
		if (clsjob.excp != null) {
			eparent.addContent(new Element("exception").setText(clsjob.excp.toString()));
		}
		if (clsjob.startdate != null) {
			eparent.addContent(new Element("startdate").setText(clsjob.startdate.toString()));
		}
		if (clsjob.enddate != null) {
			eparent.addContent(new Element("enddate").setText(clsjob.enddate.toString()));
		}
		eparent.addContent(new Element("elapsedtime").setText("" + clsjob.elapsedtime));
	}

	/**
	 * Status for recover: counts, status text, dates, elapsed time and any exception inside
	 * status/job.
	 */
	private Element jobToElement(RecoverJob recjob) throws Exception {
		Element estat = new Element("status");
		Element ejob = new Element("job");
		estat.addContent(ejob);
		if (recjob != null) {
			synchronized (recjob) {
				ejob.addContent(new Element("totalcount").setText("" + recjob.totalcount));
				ejob.addContent(new Element("remaining").setText("" + recjob.remaining));
				ejob.addContent(new Element("jobstatus").setText(JobData.statusToString(recjob.status)));
				if (recjob.startdate != null) {
					ejob.addContent(new Element("startdate").setText(recjob.startdate.toString()));
				}
				if (recjob.enddate != null) {
					ejob.addContent(new Element("enddate").setText(recjob.enddate.toString()));
				}
				ejob.addContent(new Element("elapsedtime").setText("" + recjob.elapsedtime));
				if (recjob.excp != null) {
					ejob.addContent(new Element("exception").setText(recjob.excp.toString()));
				}
			}
		}
		return estat;
	}

	/**
	 * Same fields for reindexSince; the date range itself is not written into the element.
	 */
	private Element jobToElement(SinceJob sincejob) throws Exception {
		Element estat = new Element("status");
		Element ejob = new Element("job");
		estat.addContent(ejob);
		if (sincejob != null) {
			synchronized (sincejob) {
				ejob.addContent(new Element("totalcount").setText("" + sincejob.totalcount));
				ejob.addContent(new Element("remaining").setText("" + sincejob.remaining));
				ejob.addContent(new Element("jobstatus").setText(JobData.statusToString(sincejob.status)));
				if (sincejob.startdate != null) {
					ejob.addContent(new Element("startdate").setText(sincejob.startdate.toString()));
				}
				if (sincejob.enddate != null) {
					ejob.addContent(new Element("enddate").setText(sincejob.enddate.toString()));
				}
				ejob.addContent(new Element("elapsedtime").setText("" + sincejob.elapsedtime));
				if (sincejob.excp != null) {
					ejob.addContent(new Element("exception").setText(sincejob.excp.toString()));
				}
			}
		}
		return estat;
	}

	public int getStatus () {
		return status;
	}

	/**
	 * Raises status only; a lower or equal value is logged at debug and ignored, so a finished or
	 * closed job cannot be set back to running.
	 */
	public void setStatus (int stat)	{
		if (stat > status) {
			if (cat.isDebugEnabled()) {
				cat.debug("*** ReindexJob.setStatus: Setting status to " + stat + ";previous status is " + status);
			}
			status = stat;
		} else {
			if (cat.isDebugEnabled()) {
				cat.debug("*** ReindexJob.setStatus: Called with stat = " + stat + " but current status is " + status);
			}
		}
	}

	/**
	 * Sets the shared stop flag so running loops end at their next check, drops the job objects
	 * and empties classes and params; params.clear() empties the map the caller passed in, since
	 * the constructor stored that same reference. CLOSED counts as finished in isDone.
	 */
	public void close () throws Exception {
		stop = true;

		ajob = null;
		cjob = null;
		hjob = null;
		
		if (classes != null) {
			classes.clear();
			classes = null;
		}

		if (params != null) {
			params.clear();
			params = null;
		}
		status = CLOSED;
	}

	/**
	 * Only sets the static stop flag; the loops finish their current wait or chunk first, so
	 * status moves to 5 later rather than at once.
	 */
	public void stopJob () {
		cat.info("*** ReindexJob.stop called...");
		stop = true;
	}

	/**
	 * Finished means completed, stopped or closed.
	 */
	public boolean isDone () {
		if (status == 3 || status == 5 || status == CLOSED) {
			return true;
		}
		return false;
	}

	/**
	 * Puts the server in install mode, waits 5 s, re-initialises the config from
	 * IndexServerImpl.econfig, resets the index, waits 2 s and returns to readWrite. The mode must
	 * be readWrite again before run continues, since the indexing loops and the final status test
	 * require it.
	 */
	private void resetIndexData() throws Exception {
		// set the server mode to INSTALL
		cat.info("ReindexJob.resetIndexData: setting IndexServer to INSTALL mode...");
		IndexServerImpl.getServer().setMode("install");

		try {
			Thread.sleep(5000);
		} catch (Exception e) {
        }

		IndexServerImpl.getConfig().init(IndexServerImpl.econfig);

		cat.info("ReindexJob.resetIndexData: resetting index data...");
		IndexServerImpl.getIndexer().resetIndex(null);

		// short sleep for now...
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
        }

		cat.info("ReindexJob.resetIndexData: setting IndexServer back to ReadWrite mode...");
		IndexServerImpl.getServer().setMode("readWrite");
		cat.info("ReindexJob.resetIndexData: done.");
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and milliseconds; 3723456 gives
	 * 1h:2m:3s:456ms. Hours are not wrapped at 24.
	 */
	public String msToTime( long tm  ) {
		long h = tm / ( 60 * 60 * 1000 );
		long m = tm % ( 60 * 60 * 1000 ) / ( 60 * 1000 );
		long s = tm % ( 60 * 60 * 1000 ) % ( 60 * 1000 ) / 1000;
		long ms = tm % ( 60 * 60 * 1000 ) % ( 60 * 1000 ) % 1000;
		return h + "h:" + m + "m:" + s + "s:" + ms + "ms";
	}

	// get the index of the handle in the class specified
	private long getHandleIndexInClass(String handle, String classname) throws Exception {
		// Returns the 1-based position of handle in the class by scanning pchunksize chunks from
		// the start, or -1 for empty arguments or when getClassHandles returns null before the
		// handle appears. Example: chunks of 100 with the handle at index 29 of the third chunk
		// give 230.
		if (handle == null || handle.length() == 0 || classname == null || classname.length() == 0) {
			return -1;
		}

		long count = 0L;
		long start = 0L;
		boolean foundit = false;

		while (! foundit) {
			Vector chandles = IndexUtil.getIndexUtil().getClassHandles(classname, start, pchunksize);
			if (chandles == null) {
				break;
			}

			if (chandles.contains(handle)) {
				for (int i=0; i<chandles.size(); i++) {
					String chandle = (String)chandles.elementAt(i);
					if (chandle.equals(handle)) {
						count = count + i + 1L;
						foundit = true;
						break;
					}
				}

			} else {
				count = count + chandles.size();
			}
			start = start + chandles.size();
		}

		if (! foundit) {
			cat.error("ReindexJob.getHandleIndexInClass: cannot find handle="
				+ handle + " in class=" + classname);
			return -1L;
		}
		return count;
	}

	// parse a CSV string
	private Vector parseCSV(String csv) {
		// Splits on commas and trims each token; StringTokenizer skips empty tokens, so a,,b gives
		// two elements.
		if (csv == null || csv.length() == 0)
			return null;

		Vector vstr = new Vector();
		StringTokenizer stok = new StringTokenizer(csv, ",");
		while (stok.hasMoreTokens()) {
			String tok = stok.nextToken();
			vstr.addElement(tok.trim());
		}
		return vstr;
	}


	// re-order these classes such that the Document class is the
	// last class on the list
    private Vector reOrderClasses(Vector classes) throws Exception {
    	// A null or empty list is returned as it is, without a copy.
    	if (classes == null || classes.size() == 0) {
    		return classes;
    	}

    	// make a copy so that we don't re-order the original
    	Vector vcopy = (Vector)classes.clone();

    	Vector vtemp = new Vector(1);

    	// 1st pass - get the Document classes
    	for (ListIterator lit = vcopy.listIterator(); lit.hasNext(); ) {
    		// Document classes are moved out through the iterator and appended afterwards in their
    		// original order, so A, D1, B, D2 becomes A, B, D1, D2.
    		String cls = (String)lit.next();
    		if (IndexUtil.getIndexUtil().isDocumentClass(cls)) {
    			lit.remove();
    			vtemp.addElement(cls);
    		}
    	}
    	
    	// now append vtemp to vcopy
    	if (vtemp.size() != 0) {
    		for (int i=0; i<vtemp.size(); i++) {
    			String cls = (String)vtemp.elementAt(i);
    			cat.info("reOrderClasses: addin " + cls + " to the end of the list.");
    			vcopy.addElement(vtemp.elementAt(i));
    		}
    	}
    	return vcopy;
    }
}
