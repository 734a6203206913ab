package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl;
import com.cymelia.docushare.index.server.IndexServerConfig;

import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CvMgr extends Thread {

    private static CvMgr cvmgr = null;
    private static Vector joblist = null;
    private DSException exp = null;
    private boolean stop = false;

    /** The maximum number of conversion jobs that can run at a time. */
    public static int maxjob = 10;

    /** Time interval to sleep between each attempt to add job to the queue. */
    private static final int wait = 100;
    private int status = CvMgr.NOT_READY;

    private static int timeout = 30;

    public static ConversionServer cvsvc=null;

    public static int NOT_READY = 0;
    public static int READY = 1;
    public static int RUNNING = 2;
    public static int DONE = 3;
    public static int STOPPED = 4;

    static Logger cat = Logger.getLogger(CvMgr.class);

    /**
    * Creates a conversion-manager.
    * The thread is started by getCvMgr.
    */
    private CvMgr() throws DSException {
        joblist = new Vector();
        updateConfigData();
        try {
            cvsvc = getConversionServer();
        } catch (Exception e) {
            throw new DSException(DSException.INTERNAL_ERROR,
                "CvMgr: cannot get conversion server.");
        }
        if (cvsvc==null)
            throw new DSException(DSException.INTERNAL_ERROR,
                "CvMgr: cannot get conversion server.");
        setStatus(CvMgr.READY);
    }

    /** This gets the conversion manager singleton thread and starts it. */
    public static CvMgr getCvMgr() throws DSException {
        if (cvmgr == null) {
            cvmgr = new CvMgr();
            cvmgr.start();
            cvmgr.setStatus(CvMgr.RUNNING);
        }
        return cvmgr;
    }

    /**
    * Updates information using config file data.
    */
    public void updateConfigData() {
        String str = IndexServerConfig.getProperty("maxCvJobs");
        if (str==null || str.length()==0) return;
        cat.info("IdolIndexMgr.updateConfigData: Setting max number of " +
            "conversion jobs to "+str+"...");
        try {
            maxjob = Integer.parseInt(str);
        } catch (Exception ie) {
            // ignore
        }
    }

    /**
    * Add a CvJob.
    * This method is blocking; it will not return until the job
    * could be put into the job list.  Until then, it will periodically
    * retry while the list holds the maximum number of jobs.
    * @param job the CvJob to add.
    */
    public void add(CvJob job) throws DSException {
        if (stop)
            throw new DSException(DSException.ACCESS_DENIED,
                "CvMgr is stopped.");
        if (status!=CvMgr.RUNNING)
            throw new DSException(DSException.INVALID_REQUEST,
                "CvMgr is not running.");

        int mswait = wait; // ms
        int count = 0;
        long t0 = System.currentTimeMillis();
        while (!tryAdd(job)) {
            try {
                Thread.sleep(mswait);
            } catch (Exception e) {
            }
        }
        long t1 = System.currentTimeMillis();

        if (IndexServerConfig.isEnabled("timing"))
            cat.info("CvMgr.add: Cv job was waiting for "
                +(t1-t0)+" ms.");
        if (cat.isDebugEnabled())
            cat.info("CvMgr.add: job added.");
    }

    /**
    * Try to add a CvJob.
    * The job is added only if the job list holds fewer than
    * maxjob jobs.
    * @return true if the job was added, false otherwise.
    */
    public boolean tryAdd(CvJob job) throws DSException {
        boolean added = false;
        synchronized (joblist) {
            if (joblist.size() < maxjob) {
                if (cat.isDebugEnabled())
                    cat.debug("CvMgr.add: Adding job to cvList...");
                joblist.addElement(job);
                added = true;
            }
        }
        return added;
    }

    /**
    * The thread will not terminate until close is called.
    */
    public void run() {

        setStatus(CvMgr.RUNNING);
        stop = false;
        cat.info("CvMgr.run called...***");

        try {

            boolean action=false;

            while (true) {

                action=false;

                // stop all jobs before closing the manager
                if (stop) {
                    // set the status to stopped
                    setStatus(CvMgr.STOPPED);
                    return;
                }

                CvJob job=null;
                synchronized (joblist) {
                    // loop through the job list
                    ListIterator lit = joblist.listIterator();
                    while (lit.hasNext() && !stop) {
                       job = (CvJob)lit.next();
                       if (job==null || job.getStatus()==CvMgr.NOT_READY) {
                           lit.remove();
                           action=true;
                           continue;
                       }
                       if (job.isDone()) {
                           lit.remove();
                           action=true;
                           continue;
                       }

                       // start a job which is ready
                       if (job.getStatus()==CvMgr.READY) {
                           if (stop) {
                               lit.remove();
                               action=true;
                               continue;
                           }
                           job.setStatus(CvMgr.RUNNING);
                           job.start();
                           action=true;
                           continue;
                       }

                       if (job.getStatus()==CvMgr.RUNNING) {
                           if (stop) {
                               job.close();
                               action=true;
                               continue;
                           }
                           if (job.timedOut()) {
                               cat.error("CvMgr.run: Conversion job timed out for "
                                   +job.entry.dshandle.toString());
                               job.close();
                               action=true;
                           }
                           continue;
                       }
                    }
                }

                // wait 50 ms
                try {
                    Thread.sleep(50);
                } catch (Exception te) {
                }

                // if action is not taken, let the thread sleep for a 100 ms
                if (!action)
                    try {
                        Thread.sleep(100);
                    } catch (Exception te) {
                    }
            } // loop back
        }
        catch (Exception e) {
            setStatus(CvMgr.STOPPED);
            cat.error("CvMgr.run: Exception caught: "+e.getMessage());
            exp = new DSException(DSException.CAUGHT_EXCEPTION,
                "CvMgr.run: Exception caught: ",e);
        }
    }

    /**
    * Shut down the conversion manager.
    */
    public void stopJobs() throws DSException {
        if (cat.isDebugEnabled())
            cat.debug("CvMgr.stop is called...");
        stop = true;
        int wait = 200*10;
        // wait 100 ms to give time to run to finish its routine
        try {Thread.sleep(100);} catch (Exception e) {}

        // wait for the running jobs to finish up to 0.2*10 seconds
        if (status==CvMgr.RUNNING) {
            if (cat.isDebugEnabled())
                cat.debug("CvMgr.stop: Waiting for the jobs to finish...");
            try {Thread.sleep(wait);} catch (Exception e) {}
        }
        setStatus(CvMgr.STOPPED);
        if (cat.isDebugEnabled())
            cat.debug("CvMgr.stop is done.");
    }

    /**
    * Shuts down and closes the conversion manager.
    */
    public void close() {
        if (cat.isDebugEnabled())
            cat.debug("CvMgr.close is called...");
        try {
            stopJobs();
        } catch (Exception e) {
        }
        joblist.clear();
        joblist=null;
        if (cat.isDebugEnabled())
            cat.debug("CvMgr is closed.");
    }

    /**
    * Utility function: checks if the calling method timed out.
    */
    public static void checkForTimeout(int mswait, int count) throws DSException {
        if ((mswait*count)/1000 > timeout*60) {
            cat.error("CvMgr.checkForTimeout: Timed out.");
            throw new DSException(DSException.TIMED_OUT,
                "CvMgr.checkForTimeout: Timed out.");
        }
    }

    /**
    * Sets the current status of the manager.
    * The status values are defined at the beginning of this class.
    * Note that the status indicates only the run status of the manager,
    * not that of jobs being processed.
    */
    synchronized public void setStatus(int stat) {
        status = stat;
    }

    /**
    * Gets the run status of the manager.
    */
    public int getStatus() {
        return status;
    }

    /**
    * Returns the exception raised in the mgr run.
    */
    public DSException getException() {
        return exp;
    }

    /**
    * Get the conversion server.
    */
    public static ConversionServer getConversionServer() throws Exception {
        int count = 0;
        int maxretry = 10;

        if (cvsvc == null) {
            while (true) {
                try {
                    // Get the config locator      
	            ServiceLocator serviceLocator = 
	                ConfigLocatorFactory.createServiceLocator(System.getProperties());
	            String rmiName = serviceLocator.getAddress("conversion", 0);
	
	            ConversionFactorySpiImpl factory = new ConversionFactorySpiImpl();
	            cvsvc = factory.createServer(rmiName);
	            break;
                } catch (Exception e) {
		    if (count++ > maxretry) {
                        cat.error("CvMgr.getConversionServer: Caught Exception: "
                            +e);
                        throw e;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (Exception ie) {
                    }
                    cat.info("CvMgr.getConversionServer: retry "+count+"...");
                }
            }
        }
        return cvsvc;
    }
}
