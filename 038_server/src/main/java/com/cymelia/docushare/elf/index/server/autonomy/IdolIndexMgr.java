/*
 * Runs a single background thread that owns a list of IdolIndexJob wrappers around JobData
 * requests. Callers get the one instance from getIdolIndexMgr, which builds it, loads settings
 * from IdolIndexerConfig into public static fields and starts the thread. submit adds jobs while
 * the list holds fewer than maxjob entries. run polls the list, starts waiting jobs when the
 * server is in readWrite mode, copies results of finished jobs back to their JobData, and cancels
 * jobs that time out, retrying each once as metadata-only. Runs of failed jobs are counted, and
 * IndexServerImpl is given an exception once the limit is reached.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.JobData;

import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class IdolIndexMgr extends Thread {
	
	/**
	 * Created lazily by getIdolIndexMgr and then reused for every later call.
	 */
	private static IdolIndexMgr mgr = null;
	/**
	 * Holds waiting, running and finished jobs until run removes them; submit, close, run and
	 * isAheadPending all use it.
	 */
	private Vector joblist = null;
	public Exception exp = null;
	private boolean stop = false;
	private static int status = 0;
	/**
	 * Idle sleep in ms between polling passes when the last pass did nothing.
	 */
	private int mswait = 100;
	
	/**
	 * Caps the list size; a job counts until run removes it, so running jobs take slots too. Set
	 * from numberOfIndexingThreads.
	 */
	private int maxjob = 1;
    
    public static String idolServer = "127.0.0.1";
	public static String fsfServer = "127.0.0.1";
	public static int iACIPort = 9000;
	public static int iNDXPort = 9001;
	public static int iFSFPort = 7000;
    public static int timeout = 30;
    public static int fsftimeout = 30;
	public static boolean waitForFSFJobCompletion = true;
	public static int maxIndexRetry = 10;
	/**
	 * Static and shared by every instance; reset by any successful job and raised by failures that
	 * are not reportAllErrors jobs.
	 */
	private static int consecfailedjobs = 0;
	
	/**
	 * A value of zero or less turns off the stop-the-server check in run.
	 */
	private static int consecfailedjobslimit = 10;
	
	public static long maxfsfjobsize = 100000000;
	public static long maxPendingIDOLJobs = 2;
	public static int maxGetStatusRetry = 30;
    public static int indexingServiceTimeout = 60;
    public static int maxCvThreads = 5;
    public static int maxIxThreads = 5;
    public static int idolInitTimeout = 15;
    
	public static String installdir = null;
	
	public static int summaryDelayMs = 5000;
	public static int maxSummaryLength = 700;
	
	public static IdolServerConfig idolcfg = null;
    public static boolean useIdxFile = false;
    public static int aciConnectionTimeout = 1;

    
	/**
	 * Config is loaded before IdolServerConfig is built, and the IDOLServer path comes from the
	 * system property, not from the installdir setting.
	 */
	private IdolIndexMgr() throws Exception {
		joblist = new Vector();
        updateConfigData();
        
        String dshome = System.getProperty("com.cymelia.docushare.install");
        String idolhome = dshome + "/IDOLServer";
        
        idolcfg = new IdolServerConfig(idolhome);
        
		setStatus(1);
	}
	
	/**
	 * Building, starting and marking status 2 happen only on the first call; later calls just
	 * return the same instance.
	 */
	public static IdolIndexMgr getIdolIndexMgr() throws Exception {
		if(mgr == null) {
			mgr = new IdolIndexMgr();
       		mgr.start();
       		mgr.setStatus(2);
		}
		return mgr;
    }
	
	/**
	 * Each setting overrides its static default only when present and non-blank. A number that
	 * fails to parse leaves the previous value with no log line, except
	 * consecutiveFailedJobsLimit, which logs an error. Since the values are static, calling this
	 * again changes them for every user of these fields.
	 */
	public void updateConfigData() throws Exception {
		String str = IdolIndexerConfig.getConfig().getProperty("numberOfIndexingThreads");
		cat().info("IdolIndexMgr.updateConfigData: number of indexing threads from config = " + str);
		if(str != null && str.length() != 0) {
			try {
				maxjob = Integer.parseInt(str);
			} catch (Exception e) {}
		}
		
		str = IdolIndexerConfig.getConfig().getProperty("installdir");
		cat().info("IdolIndexMgr.updateConfigData: installdir from config = " + str);
		if(str != null && str.length() != 0) installdir = str;
		
		str = IdolIndexerConfig.getConfig().getProperty("IDOLServerHost");
		cat().info("IdolIndexMgr.updateConfigData: idol server host from config = " + str);
		if(str != null && str.length() != 0) idolServer = str;
				
		str = IdolIndexerConfig.getConfig().getProperty("FSFServerHost");
		cat().info("IdolIndexMgr.updateConfigData: fsf server host from config = " + str);
		if(str != null && str.length() != 0) fsfServer = str;
        
        str = IdolIndexerConfig.getConfig().getProperty("aciPort");
        cat().info("IdolIndexMgr.updateConfigData: aci port from config = " + str);
        if(str != null && str.length() != 0) {
            try {
                iACIPort = Integer.parseInt(str);
            } catch (Exception e) {}
        }
		
        str = IdolIndexerConfig.getConfig().getProperty("ndxPort");
        cat().info("IdolIndexMgr.updateConfigData: ndx port from config = " + str);
        if(str != null && str.length() != 0) {
            try {
                iNDXPort = Integer.parseInt(str);
            } catch (Exception e) {}
        }
		
        str = IdolIndexerConfig.getConfig().getProperty("fsfPort");
        cat().info("IdolIndexMgr.updateConfigData: fsf port from config = " + str);
        if(str != null && str.length() != 0) {
            try {
                iFSFPort = Integer.parseInt(str);
            } catch (Exception e) {}
        }
		
		str = IdolIndexerConfig.getConfig().getProperty("timeout");
		cat().info("IdolIndexMgr.updateConfigData: timeout from config = " + str);
		if(str != null && str.length() != 0) {
            try {
                timeout = Integer.parseInt(str);
            } catch (Exception e) {}
        }
        
        str = IdolIndexerConfig.getConfig().getProperty("fsftimeout");
		if(str != null && str.length() != 0) {
            cat().info("IdolIndexMgr.updateConfigData: fsftimeout from config = " + str);
            try {
                fsftimeout = Integer.parseInt(str);
            } catch (Exception e) {}
	    }
		
		str = IdolIndexerConfig.getConfig().getProperty("waitForFSFJobCompletion");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: waitForFSFJobCompletion from config = " + str);
			// Any text other than exactly "false" turns this on, so "False" or "no" still gives
			// true.
			waitForFSFJobCompletion = (str.equals("false") ? false : true);
		}
		
		str = IdolIndexerConfig.getConfig().getProperty("maxIndexRetry");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxIndexRetry from config = " + str);
			try {
				maxIndexRetry = Integer.parseInt(str);
			} catch (Exception e) {}
		}
		
		// get consecutive failed jobs limit from config
		str = IdolIndexerConfig.getConfig().getProperty("consecutiveFailedJobsLimit");
		if(str != null && str.length() != 0) {
			try {
				consecfailedjobslimit = Integer.parseInt(str);
				cat().info("IdolIndexMgr.updateConfigData: setting consecutive failed jobs limit to " + consecfailedjobslimit);
			} catch (Exception e) {
				cat().error("IdolIndexMgr: Error parsing consecutive failed jobs limit.");
			}
		}
		
		str = IdolIndexerConfig.getConfig().getProperty("maxfsfjobsize");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxfsfjobsize from config = " + str);
			try {
				// The value is read as a long, so sizes above the int range parse too.
				maxfsfjobsize = Long.parseLong(str);
			} catch (Exception e) {}
		}
        
        str = IdolIndexerConfig.getConfig().getProperty("maxPendingIDOLJobs");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxPendingIDOLJobs from config = " + str);
			try {
                // Integer.parseInt is used on a long field, so a value past the int range fails to
                // parse and the default of 2 is kept.
                maxPendingIDOLJobs = Integer.parseInt(str);
			} catch (Exception e) {}
		}
		
		str = IdolIndexerConfig.getConfig().getProperty("maxGetStatusRetry");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxGetStatusRetry from config = " + str);
			try {
				maxGetStatusRetry = Integer.parseInt(str);
			} catch (Exception e) {}
		}
        
        
        str = IdolIndexerConfig.getConfig().getProperty("indexingServiceTimeout");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: indexingServiceTimeout from config = " + str);
			try {
				indexingServiceTimeout = Integer.parseInt(str);
			} catch (Exception e) {}
		}
        
        
        str = IdolIndexerConfig.getConfig().getProperty("maxCvThreads");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxCvThreads from config = " + str);
			try {
				maxCvThreads = Integer.parseInt(str);
			} catch (Exception e) {}
		}
                
        str = IdolIndexerConfig.getConfig().getProperty("maxIxThreads");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxIxThreads from config = " + str);
			try {
				maxIxThreads = Integer.parseInt(str);
			} catch (Exception e) {}
        }
        
        str = IdolIndexerConfig.getConfig().getProperty("idolInitTimeout");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: idolInitTimeout from config = " + str);
			try {
                idolInitTimeout = Integer.parseInt(str);
            } catch (Exception e) {}
        }
        
        str = IdolIndexerConfig.getConfig().getProperty("summaryDelayMs");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: summaryDelayMs from config = " + str);
			try {
				summaryDelayMs = Integer.parseInt(str);
			} catch (Exception e) {}
		}
		
		str = IdolIndexerConfig.getConfig().getProperty("maxSummaryLength");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: maxSummaryLength from config = " + str);
			try {
				maxSummaryLength = Integer.parseInt(str);
			} catch (Exception e) {}
		}
        
        str = IdolIndexerConfig.getConfig().getProperty("useIdxFile");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: useIdxFile from config = " + str);
            // Only the exact text "true" turns this on; anything else turns it off.
            useIdxFile = str.equals("true");
        }
        
        str = IdolIndexerConfig.getConfig().getProperty("aciConnectionTimeout");
		if(str != null && str.length() != 0) {
			cat().info("IdolIndexMgr.updateConfigData: aciConnectionTimeout from config = " + str);
			try {
                aciConnectionTimeout = Integer.parseInt(str);
            } catch (Exception e) {}
        }
        
        cat().info("IdolIndexMgr.updateConfigData: idolServer = " + idolServer);
        cat().info("IdolIndexMgr.updateConfigData: fsfServer = " + fsfServer);
        cat().info("IdolIndexMgr.updateConfigData: aciPort = " + iACIPort);
        cat().info("IdolIndexMgr.updateConfigData: ndxPort = " + iNDXPort);
        cat().info("IdolIndexMgr.updateConfigData: fsfPort = " + iFSFPort);       
	}
	
/**
 * Returns false without queuing when the list is full. With maxjob 1, a second submit fails until
 * run has removed the first job. The job is only queued here and is started later by run.
 */
public boolean submit(JobData job, Object clientData) {
		if(joblist.size() < maxjob) {
			IdolIndexJob ijob = new IdolIndexJob(job, clientData);
			joblist.addElement(ijob);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * run sees the flag at the top of its next loop and exits; the list is cleared at once, so
	 * queued jobs are dropped without their JobData being updated.
	 */
	public void close() {
		if(cat().isDebugEnabled()) cat().debug("IdolIndexMgr.close is called...");
		stop = true;
		
		joblist.clear();
		if(cat().isDebugEnabled()) cat().debug("IdolIndexMgr is closed.");
	}
		
	/**
	 * Each pass goes over the whole list once, then sleeps 50 ms if anything changed or mswait ms
	 * if not. An exception inside a pass is logged and the loop goes on; only an exception outside
	 * it ends the thread with status 5 and stores it in exp.
	 */
	public void run() {
    
            setStatus(2);
            
            // Local to this run, so the server is told about the failure limit at most once per
            // run.
            boolean setException= false;
            
            stop = false;
            boolean action = false;
            
            cat().info("IdolIndexMgr.run called...***");
			
            try {
            
            while(true) {
			if(stop) {
				setStatus(5);
				return;
			}
        	
			try {
				if(joblist.size() > 0) {
				ListIterator lit = joblist.listIterator();
				if(lit != null) {
				
				while(lit.hasNext()) {
					IdolIndexJob job = (IdolIndexJob) lit.next();
					if(job == null) continue;
					
					// Finished jobs are removed first, then their error, count, time and status
					// are copied to the JobData so the caller sees the result.
					if(job.isDone()) {
						lit.remove();
						
						if(job.getException() != null) {
							// indexing failed
							job.job.setException(job.getException());
							// incrementConsecutiveFailedJobsCount can throw, which ends this pass
							// through the inner catch; later jobs are then handled on the next
							// pass.
							if(!job.job.reportAllErrors) incrementConsecutiveFailedJobsCount();
						} else {
							// reset consecutive failed jobs counter
							resetConsecutiveFailedJobsCount();
						}
						job.job.indexedCount = job.indexedCount;
						job.job.indexingTime = job.getProcessingTime();
						job.job.setStatus(job.getStatus());	
						
						try {
							job.close();
						} catch (Exception ex) {}

						action = true;
						
					} else {
						
						// A status 1 job is only started while the server mode is readWrite;
						// otherwise it stays in the list and is checked again on the next pass.
						if(job.getStatus() == 1) {
							// The stop checks in these branches only matter when close is called
							// during a pass, because the loop checks stop before each pass.
							if(stop) {
                            
							job.setStatus(5);
							
							action = true;
                            
							} else if(IndexServerImpl.getServer().getMode().equals("readWrite")) {
                            
								// Both the wrapper and the JobData are set to 2 before start, so a
								// later pass sees the job as running and does not start it again.
								job.setStatus(2);
								job.job.setStatus(2);
								
								job.start();

								action = true;
                           } 
						
                        } else if(job.getStatus() == 2) {
                        
                          if(stop) {
							job.setStatus(4);
								try {
									job.close();
								} catch (Exception ex) {}
							
								lit.remove();
							
								action = true;
                            
							
							} else if(job.timedOut()) {
                            
								// A timed-out job is cancelled and removed whether or not it is
								// retried, so it frees its slot in the list at once.
								job.cancelJob();
								
								cat().info("***IdolIndexMgr.run: Job timed out; thread = " + job.threadname + "; first handle = " + job.job.firstHandle);
								
								job.exp = new Exception("Job timed out.");

								action = true;
							
								lit.remove();
								
								// re-submit to try again indexing meta data only
								cat().info("***IdolIndexMgr.run: job.resubmitted = " + job.resubmitted);
								if(!job.resubmitted) {
									cat().info("***IdolIndexMgr.run: Re-submitting job with first handle = "+job.job.firstHandle + " for metadata only indexing...");
									// The retry wraps the same JobData and clientData, so the
									// caller's job object still gets the final result. It keeps
									// the first exception and is marked so it cannot be retried
									// again.
									IdolIndexJob newjob = new IdolIndexJob(job.job, job.clientData);
									newjob.exp = job.exp;
									newjob.indexmetadataonly = true;
									newjob.resubmitted = true;
									newjob.job.resubmitted = true;
									// ListIterator.add puts the new job before the cursor, so this
									// pass does not visit it; it starts on a later pass. It is
									// added even when the list is already at maxjob.
									lit.add(newjob);
									
									try {
                                    
										job.close();
                                    
									} catch (Exception ex) {}
									
									job = null;
								} else {
									// A second timeout ends the job: both exceptions, the count
									// and the status are copied to the JobData, and it is not
									// counted as a consecutive failure.
									job.setStatus(5);
									job.exp2 = new Exception("Job timed out.");

									job.job.excp = job.exp;
									job.job.excp2 = job.exp2;	
									job.job.indexedCount = job.indexedCount;														
									job.job.setStatus(job.getStatus());					
									
									try {
                                    
										job.close();
                                    
									} catch (Exception ex) {}
								}
							} 
						}
					} // end if job.isDone()
					
					// Checked after every job, so with a limit of 10 the tenth counted failure in
					// a row triggers the server exception in the same pass.
					if((consecfailedjobslimit > 0) && (consecfailedjobs >= consecfailedjobslimit) && !setException) {
						cat().error("****** IdolIndexMgr.run: Consecutive failed jobs limit is reached. Calling the monitor to stop the server...");
						IndexServerImpl.setException(new Exception("****** IdolIndexMgr.run: Consecutive failed jobs limit is reached. Calling the monitor to stop the server..."));
						setException = true;
                    }
					
				} // end while(lit.hasNext())
				}
				}
			} catch (Exception ea) {
				cat().error("IdolIndexMgr.run: Caught Exception: " + ea  + "; " + ea.getMessage());
			}

			if(action) {
			  try {
				  Thread.sleep(50);
			  } catch (Exception ie) {
				  // do nothing
			  }
			} else {
			  try {
				  Thread.sleep(mswait);
			  } catch(Exception ie) {
				  // do nothing
			  }
			}

		} // end while(true)

		} catch (Exception e) {
			setStatus(5);
												
			cat().error("IdolIndexMgr.run: Exception caught: " + e.getMessage());
			exp = new Exception("IdolIndexMgr.run: Exception caught: ", e);	
		}
	}
	
	/**
	 * Writes the static status, so all instances share one value.
	 */
	public synchronized void setStatus(int stat) {
		status = stat;
	}
	
public Exception getException() {
		return exp;
	}
	
/**
 * Counting can be turned off with the disableJobFailureCounting setting, which defaults to false;
 * a config error is thrown to the caller.
 */
private synchronized void incrementConsecutiveFailedJobsCount() throws Exception {
	
		boolean skip = IdolIndexerConfig.getConfig().isEnabled("disableJobFailureCounting", false);
		if(!skip) {
			consecfailedjobs++;
			cat().info("*** IdolIndexMgr.incrementConsecutiveFailedJobsCount: consecfailedjobs = " + consecfailedjobs + "  ***");
		} else {
			cat().info("*** IdolIndexMgr.incrementConsecutiveFailedJobsCount: ignored.");
		}
	}
	
private synchronized void resetConsecutiveFailedJobsCount() {
 		consecfailedjobs = 0;
		if(cat().isDebugEnabled()) cat().debug("*** IdolIndexMgr.resetConsecutiveFailedJobsCount: consecfailedjobs is reset to zero.");
	}
	
/**
 * Returns true if any job before myjob in the list holds handle. For list [A, B, C] and myjob C it
 * checks A and B. It returns false when the list has one entry or fewer, or when myjob is first or
 * not in the list.
 */
public boolean isAheadPending(String handle, IdolIndexJob myjob) {
	
		
		if(joblist.size() <= 1) return false;
		int myidx = joblist.indexOf(myjob);
		if(myidx == -1 || myidx == 0) return false;
		
		for(int i=0; i<myidx; i++) {
			IdolIndexJob job = (IdolIndexJob) joblist.elementAt(i);
			
			if(job.containsHandle(handle)) return true;
		}
		
		return false;
	}
    
    /**
     * Uses the server's shared logger, so these messages go to the same place as
     * IndexServerImpl's.
     */
    private static Logger cat() {
        return IndexServerImpl.cat;
    }
}
