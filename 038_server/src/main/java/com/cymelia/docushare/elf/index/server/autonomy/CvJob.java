/*
 * Converts one indexing job's file to plain text on its own thread and records where the text
 * went. The constructor marks the job READY, and CvMgr later starts it. run then checks the
 * mimetype and filepath in the entry's object data and runs the extractor. On success it adds a
 * textfilename property to the entry and sets DONE; any failure leaves STOPPED with the cause in
 * exp. CvMgr polls isDone and timedOut to decide when to drop or stop the job.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.JobEntry;
import com.cymelia.docushare.elf.index.server.PropData;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.restlet.resource.ClientResource;

/**
 * CvJob thread extracts text from DocuWorks files using DocuWorks 
 *  converter, and saves the text as a temporary file.
 *
 * The indexing JobData entry has the following object data:
 *
 *  mimetype  STRING  contains document type
 *  filepath  STRING  contains absolute path to the data file
 *  textfilename  STRING  temporary file name for ascii-converted data
 *                        (not deleted here)
 *
 */
public class CvJob extends Thread {

    public JobEntry entry = null;
    private String cvname = null;
    private int status = 0;
    public Exception exp = null;
    /**
     * Set at construction, not when the thread starts, so time spent waiting in CvMgr's list
     * counts toward timedOut.
     */
    public long starttime = 0;
    private int timeout = 30;
    private String handle = null;

    /**
     * Only set here; while false, run uses the local extractor executable instead of the HTTP
     * conversion service.
     */
    private boolean useConverter = false;

    // log4j logger
    private static Logger cat = IndexServerImpl.cat;

    /**
     * Constructor
     */
    public CvJob(JobEntry entry, String cvname)
	throws Exception {
	
	this.entry = entry;
	this.cvname = cvname;
	starttime = System.currentTimeMillis();
	handle = entry.handle;
	setStatus(CvMgr.READY);
    }

    public void run() {
        if (cat.isDebugEnabled())
            cat.debug("CvJob.run: Started...***");
        setStatus(CvMgr.RUNNING);

	try {
	    String mimetype = (String) entry.getObjDataProp("mimetype");
	    
	    // Only mimetypes starting with the shown prefix are accepted; anything else, including
	    // null or empty, stops the job with exp set and no output.
	    if ((mimetype == null) || (mimetype.length() == 0) 
		|| !mimetype.startsWith("application/vnd.beltelio.docuworks")) {
                cat.error("CvJob.run: " + handle + ": Invalid mimetype.");
                setStatus(CvMgr.STOPPED);
                exp = new Exception(handle + ": Invalid mimetype.");
                return;
	    }

	    String filename = (String)entry.getObjDataProp("filepath");
	    if ((filename == null) || (filename.length() == 0)) {
                cat.error("CvJob.run: " + handle + ": No filepath.");
                setStatus(CvMgr.STOPPED);
                exp = new Exception(handle + ": No filepath.");
                return;
	    }
	    
	    String outputfilename = null;

	    if (useConverter) {
		try {
		    String cvport = "8182";
		    // Create client resource for given URI.
		    ClientResource resource = new ClientResource( "http://localhost:" + cvport + "/conversion/convert" );
		    // Set query parameter at runtime.
		    resource.getReference().addQueryParameter( "converterName", "DocuWorks2TextConverter" );
                    resource.getReference().addQueryParameter( "src", filename );
                    resource.getReference().addQueryParameter( "srcMimeType", mimetype );
                    resource.getReference().addQueryParameter( "srcSubMimeType", "" );
                    resource.getReference().addQueryParameter( "dstMimeType", "text/plain" );
                    resource.getReference().addQueryParameter( "dstSubMimeType", "" );
                    // Only the first element of the reply list is kept as the output path; an
                    // empty or null reply, or a caught exception, leaves outputfilename null, so
                    // no textfilename is added yet the job still ends DONE.
                    ArrayList<String> output = resource.get( ArrayList.class );
                    if ((output != null) && (output.size() != 0)) {
                        outputfilename = output.get(0);
                    }
		}
		catch (Exception ce) {
		    cat.error("CvJob.run: using converter: caught exception: " 
			      + ce + ": " + ce.getMessage());
		}
	    }
	    else {
		String falcondir = 
		    System.getProperty("com.cymelia.docushare.install");

		String xdwtextpath = falcondir + "/bin/xdwtext.exe";
		// Output lands under the install directory and is named after the handle, e.g. handle abc
		// gives <install>/tmp/tmp-abc.txt.
		outputfilename = falcondir + "/tmp/tmp-" + handle + ".txt";
		// set the command to be executed by xdwtext
		String[] cmdarray = new String[3];
		cmdarray[0] = xdwtextpath;
		cmdarray[1] = filename;
		cmdarray[2] = outputfilename;

		try {
		    Process process = Runtime.getRuntime().exec(cmdarray);
		    // Both streams are read to end before waitFor; standard output is only logged at debug
		    // level, while any non-blank standard error text fails the job below.
		    String extractionResult = 
			getInputStreamString(process.getInputStream());
		    if (cat.isDebugEnabled()) {
			cat.debug("CvJob.run: extractionResult = "
				  + extractionResult);
		    }
		    String errMsg = 
			getInputStreamString(process.getErrorStream());
		    process.waitFor();
		    process.destroy();
		    if (cat.isDebugEnabled()) {
			cat.debug("CvJob.run: outputFile size = "
					+ (new File(outputfilename)).length());
		    }
		    if (errMsg != null && errMsg.trim().length() > 0) {
			cat.error(errMsg);
			cat.error("Failed to extract text for " + filename);
			// The catch below rewraps this, and the outer handler records it in exp and sets
			// STOPPED, so no textfilename is added.
			throw new Exception(errMsg);
		    }
		}
		catch (Exception e) {
		    cat.error("CvJob.run: xdwtext.exe: " + e);
		    throw new Exception("CvJob.run: xdwtext.exe: " + e);
		}
	    }

            if (outputfilename != null) {
		// Only reached when a path was produced; the output path joins the entry's object data as
		// textfilename.
		entry.hasTempFile = true;
		entry.objdata.addElement(new PropData("textfilename", 
			       outputfilename, 10));
            }

            setStatus(CvMgr.DONE);

            if (cat.isDebugEnabled())
                cat.debug("CvJob.run: " + handle + ": Conversion is done; "
			  + "outputfilename = " + outputfilename);
	}
        catch (Exception e) {
            cat.error("CvJob.run: " + handle + ": Conversion error: " 
		      + e.getMessage());
            exp = e;
            setStatus(CvMgr.STOPPED);
            cat.info("CvJob.run: " + handle + ": Stopped conversion.");
	}
    }

    /**
     * Reads until end of stream, turning each byte into one char with no charset decoding; a read
     * error is appended as text rather than thrown, so on standard error it makes the job fail.
     */
    private String getInputStreamString(InputStream is) {
        StringBuffer sb = new StringBuffer();
        try {            
            for (int c; (c = is.read()) != -1; )
                sb.append((char) c);        
        } catch (Exception e) {
            sb.append("" + e);
        }
        return sb.toString();
    }

    public boolean isDone() {
        if ((status == CvMgr.DONE) || (status == CvMgr.STOPPED)) {
	    return true;
	}
	return false;
    }

    public boolean timedOut() {
        // Allows five minutes beyond IdolIndexMgr.timeout, taken as minutes: a timeout of 60 gives
        // 65 * 60 * 1000 = 3,900,000 ms since construction.
        long mytimeout = IdolIndexMgr.timeout + 5;
        
        // Only RUNNING jobs can time out; a timed-out job is interrupted and marked STOPPED, so
        // isDone becomes true and close keeps that status.
        if ((status == CvMgr.RUNNING) 
	    && ((System.currentTimeMillis() - starttime) >
		(mytimeout * 60 * 1000))) {
            try {
                interrupt();
            }
            catch (Exception e) {}
            
            setStatus(CvMgr.STOPPED);
            exp = new Exception("CvJob: Timed out.");
            return true;
	}
	return false;
    }

    public synchronized void setStatus(int stat) {
	status = stat;
    }
    public int getStatus() {
	return status;
    }

    /**
     * Resets a job that is not done to NOT_READY (0); either way the next CvMgr pass removes the
     * job from its list. A finished or timed-out job keeps its status and exception for the caller.
     */
    public void close() {
        if (!isDone()) {
            status = 0;
        }
    }
    
    public Exception getException() {
	return exp;
    }
}
