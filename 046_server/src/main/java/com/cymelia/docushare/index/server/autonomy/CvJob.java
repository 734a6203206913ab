package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.index.server.JobEntry;
import com.cymelia.docushare.index.server.PropData;

import org.apache.log4j.Logger;

public class CvJob extends Thread {

    public JobEntry entry= null;

    private String cvname=null;
    private int status = CvMgr.NOT_READY;
    /** Exception if the conversion failed. */
    public Exception exp = null;
    /** Start of conversion (System.currentTimeMillis). */
    public long starttime=0L;
    private int timeout = 30;
    private String shandle=null;

    static Logger cat = Logger.getLogger(CvJob.class);

    /**
    * Creates a conversion job.  When run, this thread converts
    * the source media of the job entry to plain text and adds the
    * converted content elements to the object data of the job entry.
    * @param  je the job entry object.
    * @param cvname passed on to the conversion request.
    * @throws DSException
    */

    public CvJob(JobEntry je,String cvname) throws DSException {
         this.entry = je;
         this.cvname=cvname;
         this.starttime = System.currentTimeMillis();
         this.shandle=entry.dshandle.toString();
         setStatus(CvMgr.READY);
    }

    public void run() {

        if (cat.isDebugEnabled())
            cat.debug("CvJob.run: Started...***");

        setStatus(CvMgr.RUNNING);

        try {

            // get mime type
            String mimetype = 
                (String)entry.getObjDataProp("content_type");
            if (mimetype==null || mimetype.length()==0) {
                cat.error("CvJob.run: "+shandle
                    +": Invalid mimetype.");
                setStatus(CvMgr.STOPPED);
                exp = new Exception(
                    shandle+": Invalid mimetype.");
                return;
            } 

            ConversionRequest cr = new ConversionRequest(mimetype,
                    "text/plain",
                    null,
                    null,
                    null,
                    cvname);
            DSContentElement[] dces = null;
            DSContentElement[] sces = 
               (DSContentElement[])entry.getObjDataProp("contentelements");

            // at this point, if the source is plain text do not convert it.
            if (mimetype.equals("text/plain")) {
                if (cat.isDebugEnabled())
                    cat.debug("CvJob.run: Source mimetype is already "+
                        "text/plain"+"; no conversion is needed.");
                dces=sces;
                entry.objdata.addElement(new 
                    PropData("textcontentelements",dces,
                        20));
                setStatus(CvMgr.DONE);
                return;
            }

            // check if AD can accept non-plaintext convert requests
            if (!CvMgr.getCvMgr().cvsvc.canAccept(cr)) {
                cat.info("CvJob.run: "+shandle
                    +":Cannot convert input file.");
                setStatus(CvMgr.DONE);
                exp=new Exception("CvJob.run: "+shandle
                    +":Cannot convert input file.");
                return;
            }

            if (cat.isDebugEnabled())
                cat.debug("CvJob.run: calling converter...");

            dces = CvMgr.getCvMgr().cvsvc.convert(
                sces,
                cr);
            if (dces==null) {
                cat.error("CvJob.run: "+shandle
                    +": error converting source file. Skipping.");
                setStatus(CvMgr.STOPPED);
                exp=new Exception("CvJob.run: "+shandle
                    +": "+"error converting source file. Skipping.");
                return;
            }

            // set the data as a PropData
            entry.objdata.addElement(new PropData(
                "textcontentelements",
                dces,20));

            setStatus(CvMgr.DONE);

            if (cat.isDebugEnabled())
                cat.debug("CvJob.run: "+shandle
                    +": Conversion is done.");

        }
        catch (Exception e) {
            cat.error("CvJob.run: "+shandle
                +": Conversion error: "
                +e.getMessage());
            exp = e;
            setStatus(CvMgr.STOPPED);
            cat.info("CvJob.run: "+shandle
                +": Stopped conversion.");
        }
    }

    /**
    * Returns if the job is complete or stopped due to an error.
    */
    public boolean isDone() {
        if (status==CvMgr.DONE || status==CvMgr.STOPPED) return true;
        return false;
    }

    /**
    * Return if the job timed out or not.
    */
    public boolean timedOut() {
        long mytimeout=(long)(IdolIndexMgr.timeout+5);
        if (status==CvMgr.RUNNING
            && System.currentTimeMillis()-starttime>mytimeout*60*1000) {
            try {
                this.interrupt();
            }
            catch (Exception te) {
            }
            setStatus(CvMgr.STOPPED);
            exp = new DSException(DSException.TIMED_OUT,"CvJob: Timed out.");
            return true;
        }
        return false;
    }

    /**
    * Sets the status of this job.
    */
    synchronized public void setStatus(int stat) {
        status = stat;
    }

    /**
    * Get the status of the job.
    * @return the status of the job.  See CvMgr for status constants.
    */
    public int getStatus() {
        return status;
    }

    public void close() {
        entry = null;
        cvname=null;
        shandle=null;
        // a finished or timed-out job keeps its status and exception for the caller
        if (!isDone()) {
            exp = null;
            status = CvMgr.NOT_READY;
        }
    }

    /**
    * Get the exception if the job failed.
    * @return the exception object.
    */
    public Exception getException() {
        return exp;
    }
}
