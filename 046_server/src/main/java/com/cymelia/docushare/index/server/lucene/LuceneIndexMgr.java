package com.cymelia.docushare.index.server.lucene;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.JobData;

import java.util.ListIterator;
import java.util.Vector;

/**
 * Single instance.
 */
public class LuceneIndexMgr extends Thread {

  //
  // Variables
  //

  // The only instance of this class.
  private static LuceneIndexMgr		mgr		= null;

  // List of current jobs.
  private Vector			joblist		= null;

  // Exception caught while running.
  public Exception			exp		= null;

  // Stop flag.
  private boolean			stop		= false;

  // Current status.
  public int				status		= 0;

  // Number of documents processed before the next optimization process should occur.
  private long	optThresholdCount	= 10000;

  // Number of minutes before the next optimization process should occur.
  // This works in conjunction with optThresholdCount in the following manner:
  // if the processedCount exceeds the threshold count, but it is not yet
  // time to optimize, then it waits until the threshold minutes is met.
  private int		optThresholdMinutes	= 60;

  // Number of objects processed.
  public long				processedCount	= 0;

  // Last time an optimization was performed.
  private long				lastOptimized	= 0;



  // The run wait time in between operations (milliseconds).
  private int				mswait		= 10000;

  // Max number of jobs at any given moment.
  private int				maxjob		= 1;

  // Default directory where index data resides.
  public static String			datadir		= null;

  // Conversion server instance.
  public static ConversionServer	cvsvc		= null;

  // Logger.
  static DSLogger			cat		= DSLogger.getInstance(LuceneIndexMgr.class);



  //
  // Methods
  //

  private LuceneIndexMgr () throws DSException {
    joblist = new Vector();
    updateConfigData();
    // A missing dataDir makes construction fail, so getLuceneIndexMgr keeps failing until the
    // configuration supplies one.
    if (datadir == null || datadir.length() == 0)
      throw new DSException(DSException.INVALID_PARAMETER,
                            "Undefined data directory.");
    try {
      cvsvc = getConversionServer();
    } catch (Exception e) {
      throw new DSException(DSException.INTERNAL_ERROR,
                            "LuceneIndexMgr: cannot get conversion server.");
    }
    if (cvsvc == null)
      throw new DSException(DSException.INTERNAL_ERROR,
                            "LuceneIndexMgr: cannot get conversion server.");
    status = 1;
  }

  /**
   * The check and the create are not synchronized. The first call creates the instance, starts its
   * thread and sets status to 4, and later calls return the same instance.
   */
  public static LuceneIndexMgr getLuceneIndexMgr() throws DSException {
    if (mgr == null) {
      mgr = new LuceneIndexMgr();
      mgr.start();
      mgr.status = 4;
    }
    return mgr;
  }


  public void updateConfigData () {

    // Get the root path for index files.
    datadir = IndexServerConfig.getProperty("dataDir");

    /* Obtain the threshold count for running optimize. */
    String str = IndexServerConfig.getProperty("optThresholdCount");
    if (str != null && str.length() != 0) {
      try {
        // A value that does not parse is ignored, and the previous or default threshold is kept.
        optThresholdCount = Integer.parseInt(str);
      } catch (Exception e) { }
    }

    String tmstr = IndexServerConfig.getProperty("optThresholdMinutes");
    if (tmstr != null && tmstr.length() != 0) {
      try {
        optThresholdMinutes = Integer.parseInt(tmstr);
      } catch (Exception e) { }
    }

  }

  public boolean submit (JobData job, Object clientData) {
    // With maxjob 1 only one job is held at a time. A false return means the caller must resubmit
    // once the current job has been removed.
    if (joblist.size() < maxjob) {
      LuceneIndexJob ijob = new LuceneIndexJob(job,clientData);
      joblist.addElement(ijob);
      return true;
    }
    return false;
  }


  public void close () {
    if (cat.isDebugEnabled()) cat.debug("LuceneIndexMgr.close is called...");
    stop = true;
    joblist.clear();
    if (cat.isDebugEnabled()) cat.debug("LuceneIndexMgr is closed.");
  }

  public void run () {
    status = 4;
    stop = false;
    boolean action = false;
    cat.info("LuceneIndexMgr.run called...***");
    try {
      while (true) {

        if (stop) {
          status = 9;
          break;
        }

        action = false;

        try {
          if (joblist.size() > 0) {
            ListIterator lit = joblist.listIterator();
            while (lit.hasNext()) {
              LuceneIndexJob job = (LuceneIndexJob) lit.next();
              // Finished jobs are removed, and their count, exception and status are copied back
              // to the JobData before that JobData's status is set final.
              if (job.isDone() == true) {
                lit.remove();
                if (job.exp != null)
                  job.job.setException(job.exp);
		job.job.indexedCount = job.indexedCount;
		processedCount += job.indexedCount;
                job.job.setStatus(job.status);
                action = true;

              } else if (job.status == 1) {
                if (stop) {
                  job.status = 9;
                  action = true;
                  continue;
                }
                job.status = 4;
                job.job.setStatus(4);
                // Each LuceneIndexJob is its own Thread, started here at most once, since it
                // leaves status 1 before the start call.
                job.start();
                action = true;

              } else if (stop == true && job.status == 4) {
                job.status = 8;
                job.close();
                action = true;
              }
            }
          }

 	  if (processedCount >= optThresholdCount) {
	    // See if the last time we optimized is above the threshold interval...
	    if (((System.currentTimeMillis()-lastOptimized)/(60*1000)) > optThresholdMinutes) {
	      cat.info("LuceneIndexMgr.run: optimizing db...");
	      long t0 = System.currentTimeMillis();
	      LuceneIndexer.getLuceneIndexer().optimizeIndex(null);
	      long t1 = System.currentTimeMillis();
	      cat.info("LuceneIndexMgr.run: finished optimizing db, elapsed time = " + (t1-t0) + "ms.");
	      // The count is reset only after a successful optimize. If optimizeIndex throws, the next
	      // pass tries again.
	      processedCount = 0;
	      lastOptimized = System.currentTimeMillis();
	    }
	  }
        } catch (Exception ea) {
          cat.error("LuceneIndexMgr.run: Caught Exception: " + ea.getMessage());
        }

        // After any change the loop checks again after 50 ms, so a job that was just started or
        // finished is handled quickly. Otherwise it waits mswait, 10 s.
        if (action) {
          try {
	    Thread.sleep(50);
          } catch (Exception ie) {
          }
          continue;
        }

        try {
          Thread.sleep(mswait);
        } catch (Exception ie) {
        }
      }

    } catch (Exception e) {
      status = 9;
      cat.error("LuceneIndexMgr.run: Exception caught: " + e.getMessage());
      exp = new DSException(DSException.CAUGHT_EXCEPTION,
                            "LuceneIndexMgr.run: Exception caught: ", e);
    }
  }

  public Exception getException () {
    return exp;
  }


  public static ConversionServer getConversionServer () throws Exception {

    int count = 0;
    int maxretry = 10;
    if (cvsvc == null) {
      while (true) {
        try {
          ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());
          String rmiName = serviceLocator.getAddress("conversion",0);
          ConversionFactorySpiImpl factory = new ConversionFactorySpiImpl();
          cvsvc = factory.createServer(rmiName);
          break;
        } catch (Exception e) {
          // Because of the post-increment, the last attempt fails when count is already 11. That
          // gives 12 attempts in total, with 2 s between them, before the last exception is
          // thrown.
          if (count++ > maxretry) {
            cat.error("LuceneIndexMgr.getConversionServer: Caught Exception: " + e);
            throw e;
          }
          try {
            Thread.sleep(2000);
          } catch (Exception ie) {
          }
          cat.info("LuceneIndexMgr.getConversionServer: retry " + count + "...");
        }
      }
    }
    return cvsvc;
  }
}
