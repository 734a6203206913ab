/*
 * Runs one index or delete job for a JobData on its own thread and reports progress through a
 * status code, counters and an exception field. For operation 1, run waits for any content
 * conversions, then filter attaches a DocumentIdx, DocumentEnvelope or ReplaceData to each entry's
 * clientData. getIdx, getEnvXML and getReplaceData then collect those payloads by type, and
 * indexIdx, index and replace submit them, each polling the server until it reports completion.
 * Operation 2 joins all handles into one delete request. The stop flag, currentjobid and status
 * are shared with close, stopIt, cancelJob and timedOut; status only ever rises.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.autonomy.aci.services.IndexingService;
import com.cymelia.docushare.elf.index.server.BlockMgr;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.IndexUtil;
import com.cymelia.docushare.elf.index.server.JobData;
import com.cymelia.docushare.elf.index.server.JobEntry;
import com.cymelia.docushare.elf.index.server.PropData;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/** 
 * IdolIndexJob performs indexing, replace, or delete jobs.
 */
public class IdolIndexJob extends Thread {

    /**
     * The job being processed. Its entries vector is read throughout the run, and its entries are
     * annotated with clientData, waitForIndex and excp.
     */
    public JobData job = null;
    public Object clientData = null;
    /**
     * Holds the failure of the indexing phase, or the exception that ended run. A non-null value
     * at the end of indexing suppresses summary submission.
     */
    public Exception exp = null; 

    private boolean stop = false;
    /**
     * Progress code: 1 after construction, 2 while running, 3 on normal completion, 5 when stopped
     * or failed. It is changed only through setStatus, so it never goes down.
     */
    private int status = 0;
    /**
     * Start and end stamps for getProcessingTime. timeCompleted stays 0 until run reaches one of
     * its completion points.
     */
    private long timeStarted = 0;
    private long timeCompleted = 0;

    /**
     * Running total of documents the server reported as processed. indexIdx, index and replace add
     * to it, while delete overwrites it with the delete count.
     */
    public int indexedCount = 0;
    /**
     * Number of metadata-only records put into the payload by getIdx; indexIdx uses it as the
     * expected count.
     */
    private int metacount = 0;
    private int contentcount = 0;
    /**
     * Number of replace records counted by getReplaceData and passed to replace as its expected
     * total.
     */
    private int replacecount = 0;

    /**
     * CvJob instances submitted by processForConversion. run blocks until every one reports
     * isDone, and close clears the list.
     */
    private Vector cvList = null;

    private static final String dwmimetype = "application/vnd.beltelio.docuworks";
    private static final String docuworksCvName = "DocuworksTextConverter";

    /**
     * Identity compared by equals. It is built once in the constructor from the creating thread's
     * name and the clock.
     */
    private String id = null;
    /**
     * Sum of the filesize of every entry that filter routed to a DocumentEnvelope. indexDocs
     * divides it into size-limited batches.
     */
    private long totalfilesize = 0;

    /**
     * Cursor into job.entries that survives between getEnvXML calls, so each batch resumes at the
     * first entry the previous batch did not take.
     */
    private int envix = 0;

    public String threadname = null;

    /**
     * Clock that timedOut measures from. It is reset when run starts and again before each
     * envelope batch in indexDocs, so the limit applies per batch rather than to the whole job.
     */
    private long indexStarted = 0;

    public boolean resubmitted = false;
    /**
     * When true, filter sends every entry down the DocumentIdx path, ignoring the content and
     * replace routes.
     */
    public boolean indexmetadataonly = false;
    public Exception exp2 = null;
    /**
     * Server-side id of the submission in flight. Each submit method sets it, and cancelJob uses
     * it to target that submission.
     */
    private String currentjobid = null;

    private static Logger cat = IndexServerImpl.cat;

    /**
     * Captures the job and marks it created (status 1). Both clocks start here and are restarted
     * when run begins.
     */
    public IdolIndexJob(JobData job, Object clientData) {
        this.job = job;
        this.clientData = clientData;
        cvList = new Vector();
        timeStarted = System.currentTimeMillis();
        this.indexStarted = System.currentTimeMillis();
        // Thread.currentThread() here is the constructing thread, not the job thread, so the name
        // part reflects the caller.
        this.id = "job-" + Thread.currentThread().getName() + "-" + System.currentTimeMillis();
        setStatus(1);
    }

    public void close() {
        cvList.clear();
        stop = true;

        if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob is closed.");
    }

    /**
     * Drives the whole job on this thread. In the indexing branch, each stage's failure is caught
     * by the inner handler and stored in exp. stop is checked between stages, and a set flag ends
     * the method with status 5 before the later stages run.
     */
    public void run() 	{
	threadname = Thread.currentThread().getName();

	long t2, t2a, t2b, t2c, t2d, t2e, t2f, t1, t0;

	timeStarted = System.currentTimeMillis();
	this.indexStarted = System.currentTimeMillis();

	// The job object gets the same running code so that its owner can observe progress
	// independently of this thread object.
	setStatus(2);
	job.setStatus(2);

	stop = false;

	cat.info("IdolIndexJob.run called...; indexmetadataonly = " + indexmetadataonly + "; resubmitted = " + resubmitted);

	if (stop) { 
	    setStatus(5);
	    return;
	}

	try {
	    // Operation 1 adds or updates documents; operation 2 below deletes them. Any other value
	    // skips both branches and completes with status 3.
	    if (job.operation == 1) {	

		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.run: Number of objects to index = " + job.entries.size());
		
		if (cat.isDebugEnabled()) 
		    displayStringHandles(job.entries, BlockMgr.verbose);
		
		
		t0 = System.currentTimeMillis();
		t1 = 0;
		
		// Exceptions rethrown by the stages below are caught at the end of this block and stored
		// in exp. Even then run finishes with status 3 rather than 5, and the summary step is
		// skipped.
		try {
		String sidx = null;
		
		try {
		    // Conversion must finish before filter runs, because filter reads the textfilename
		    // property that the conversion jobs may supply.
		    if (BlockMgr.enableContentIndexing && IndexServerImpl.canIndexContent()) {
			processForConversion(job.entries);
		    }
		}
		
		catch (Exception ce) {
		    cat.error("IdolIndexJob.run: caught exception in processForConversion(): " + ce.getMessage());
		    ce.printStackTrace();
		    throw ce;
		}
		
		if (stop) { 
		    setStatus(5);
		    return;
		}
		
		try {
		    // Unlike the other stages, a filter failure is only logged. Indexing continues with
		    // whatever clientData the entries already received.
		    filter(job.entries, indexmetadataonly);
		}
		catch (Exception fe) {
		    fe.printStackTrace();
		    cat.error("IdolIndexJob.run: caught exception in filter(): " + fe.getMessage());
		}
		
		t1 = System.currentTimeMillis();
		
		if (stop) { 
		    setStatus(5);
		    return;
		}
		
		try {
		    // getIdx also counts the metadata records into metacount, which is why it must run
		    // before indexIdx receives that count.
		    sidx = getIdx();
		}
		catch (Exception ide) {
		    cat.error("IdolIndexJob.run: caught exception in getIdx(): " + ide.getMessage());
		    throw ide;
		}
		
		if (BlockMgr.verbose)
		    cat.info("IdolIndexJob.run: Idx = " + sidx);
		
		// null means no entry carried a DocumentIdx payload with text, so the metadata submission
		// is skipped.
		if (sidx != null && sidx.length() != 0) {
		    try {
			t2a = System.currentTimeMillis();
			indexIdx(sidx, metacount);
			t2b = System.currentTimeMillis();
			if (BlockMgr.timing) 
			    cat.info("IdolIndexJob.run: indexIdx (metadata) time = " + (t2b-t2a) + " ms.");
		    }
		    catch (Exception ie) {
			cat.error("IdolIndexJob.run: caught exception indexing metadata only: " + ie.getMessage());
			throw ie;
		    }
		}

		if (stop) { 
		    setStatus(5);
		    return;
		}
		
		t2c = System.currentTimeMillis();
		try {
		    // Called unconditionally. When no entry holds an envelope, getEnvXML returns null and
		    // indexDocs only cleans up temp files.
		    indexDocs();
		    t2d = System.currentTimeMillis();
		    if (BlockMgr.timing) 
			cat.info("IdolIndexJob.run: indexDocs(content) time = " + (t2d-t2c) + " ms.");
		}
		catch (Exception de) {
		    cat.error("IdolIndexJob.run: caught exception indexing content: " + de.getMessage());
		    throw de;
		}

		// Replace records are collected after content indexing. Entries whose handle still has an
		// earlier pending job are flagged waitForIndex and left out.
		String rdata = getReplaceData();

		if (BlockMgr.verbose) 
		    cat.info("IdolIndexJob.run: replace data = " + rdata);

		if (rdata != null && rdata.length() != 0) {

		    try {
			t2e = System.currentTimeMillis();
			replace(rdata, replacecount);
			t2f = System.currentTimeMillis();
			if (BlockMgr.timing) 
			    cat.info("IdolIndexJob.run: replace time = " + (t2f-t2e) + " ms.");
		    }
		    catch (Exception re) {
			cat.error("IdolIndexJob.run: caught exception indexing replace data: " + re.getMessage());
			throw re;
		    }
		}

		if (stop) { 
		    setStatus(5);
		    return;
		}
		
		}
		catch (Exception re) {
		    cat.error("IdolIndexJob.run: caught exception indexing: " + re + ": " + re.getMessage());
		    exp = re;
		}

		
		// indexedCount sums the metadata, content and replace results, so the ratio compares all
		// three against the entry count.
		cat.info("Indexed (job): " + indexedCount + "/" + job.entries.size());

		// The content-indexing check is evaluated again here rather than reused from the start of
		// the run.
		boolean canixcontent = IndexServerImpl.canIndexContent();

		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.run: generatesummary = " + BlockMgr.generateSummary + ", canixcontent(lic) = " + canixcontent + ", ixcontentenabled = " + BlockMgr.enableContentIndexing + "; indexmetadatonly = " + indexmetadataonly);

		// Summaries are only updated when the indexing above succeeded.
		if (BlockMgr.generateSummary && canixcontent && BlockMgr.enableContentIndexing) {

		    if (cat.isDebugEnabled())
			cat.debug("IdolIndexJob.run: processing summary; exp = " + exp);

		    // A failure anywhere in the indexing block leaves exp set, and then no summary work is
		    // queued for this job.
		    if (exp == null) {
			// Only envelope entries with an abstractable mimetype qualify, and null means none
			// did.
			Vector ventries = getEntriesForUpdateSummary();
		
			if (cat.isDebugEnabled())
			    cat.debug("IdolIndexJob.run: processing summary; ventries = " + ventries);

			if (ventries != null) {

			    if (cat.isDebugEnabled())
				cat.debug("IdolIndexJob.run: submitting " + ventries.size() + " entries for updateSummary...");
			
			    // Handed to the shared UpdateSummary queue; this thread does not wait for the
			    // summaries.
			    UpdateSummary.getUpdateSummary().add(ventries);
		    
			}
		    }
		}

		t2 = System.currentTimeMillis();
	    
		// The filter time t1-t0 includes conversion and filtering, and t2-t1 covers every
		// submission plus the summary hand-off.
		if (BlockMgr.timing) 
		    cat.info("IdolIndexJob.run: count = " + job.getCount() + "; time to filter = " + (t1-t0) + " ms.; time to index = " + (t2-t1) + " ms." + (totalfilesize != 0 ? "; total file size = " + totalfilesize : ""));
	    }

	    else if (job.operation == 2) {

		// The delete branch sends all handles in a single request rather than one request per
		// entry.
		t0 = System.currentTimeMillis();

		Vector handles = getHandlesListForDelete();
	    
		if (handles != null && handles.size() != 0) {
		    delete(handles);
		}
	    
		// The count printed is whatever delete assigned to indexedCount, from documents_deleted or
		// the percentage fallback.
		cat.info("Deleted: " + indexedCount + "/" + job.entries.size());
	    
		t1 = System.currentTimeMillis();
	    
		if (BlockMgr.timing) 
		    cat.info("IdolIndexJob.run: time to delete = " + (t1-t0) + " ms.");
	    }
	
	    // Reached from both branches. A stop raised by another thread during processing turns the
	    // final code into 5.
	    timeCompleted = System.currentTimeMillis();

	    setStatus(stop ? 5 : 3);
	    
	}
	catch (Exception e) {
	    // Mostly reached from the delete branch or the summary step, since failures of the
	    // indexing stages are absorbed by the inner handler.
	    setStatus(5);
	    cat.error("IdolIndexJob.run: Exception caught: " + e.getMessage());
	    exp = e;
	    timeCompleted = System.currentTimeMillis();
	}
    }


/**
 * Splits the envelope entries into batches bounded by IdolIndexMgr.maxfsfjobsize and submits each
 * batch through index. Batch content comes from getEnvXML, which advances envix between calls.
 */
private void indexDocs() throws Exception {
    String envxml = null;

    // Worked example: a totalfilesize of 250 with a maximum of 100 gives 250/100+1 = 3 batches of
    // 83. A totalfilesize of 0 gives one batch.
    int numjobs = (int)(totalfilesize/IdolIndexMgr.maxfsfjobsize)+1;
    long jobsize = totalfilesize/numjobs;

    int count = 0;
    long jsize = 0;
    String handles = null;

    for (int i = 0; i < numjobs; i++) {
	if (stop)
	    break;
	
	try {
	    // The last batch is passed size 0, which getEnvXML treats as unlimited, so it takes every
	    // remaining envelope, including any integer-division remainder.
	    Map map = getEnvXML(i+1 < numjobs ? jobsize : 0);

	    // getEnvXML returns null once no envelope is left. Leaving the loop here still runs
	    // deleteTempFiles below.
	    if (map == null)
		break;

	    envxml = (String)map.get("envxml");
	    count = ((Integer)map.get("count")).intValue();
	    jsize = ((Long)map.get("size")).longValue();
	    handles = (String)map.get("handles");
	}
	catch (Exception xe) {
	    cat.error("IdolIndexJob.indexDocs: caught exception in getEnvXML: " + xe.getMessage());
	    throw xe;
	}

	if (BlockMgr.verbose)
	    cat.info("IdolIndexJob.indexDocs: EnvXML = " + envxml);
    
	// An empty XML string is skipped without submission, but the loop still moves on to the next
	// batch.
	if (envxml != null && envxml.length() != 0) {

	    try {
		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.indexDocs: submitting index job " + (i+1) + "/" + numjobs + " to FSF: count = " + count + "; size = " + jsize + "; handles = " + handles);

		// Restarting the timeout clock per batch keeps timedOut from firing on a job that is
		// merely large.
		indexStarted = System.currentTimeMillis();
		index(envxml, count);
	    }
	    catch (Exception ie) {
		cat.error("IdolIndexJob.indexDocs: caught exception indexing content: " + ie.getMessage());
		throw ie;
	    }
	}
    }

    try {
	// Removes the temporary local copies and text files of entries marked hasTempFile once the
	// batches are done.
	deleteTempFiles(job.entries);
    }	
    catch (Exception fe) {
	cat.error("IdolIndexJob.indexDocs: caught exception deleting temp files: " + fe.getMessage());
	throw fe;
    }
}



/**
 * Asks the server to cancel the current submission and waits for it to settle. Setting stop also
 * makes run and the polling loops exit at their next check.
 */
public void cancelJob() {
    cat.info("*** IdolIndexJob.cancelJob called; jobid = " + currentjobid);

    stop = true;

    // With no id, nothing has been submitted yet, so raising stop is all that is needed.
    if (currentjobid == null) {
	cat.info("*** IdolIndexJob.cancelJob: no current job id. Returning.");
	return;
    }

    try {
	int n = 0;
	String desc = null;
	AciResponse resp = null;
	String sJobStatus = null;


	// sleep before checking the status of the job
	
	AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
	// The setting is in minutes; for example, a value of 5 gives a 300000 ms socket timeout.
	aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60 * 1000);
	aciStatusConn.setRetries(0);
	
	// The status action also carries IndexAction=Cancel and Priority 100, so every poll in the
	// loop below resends the cancel request.
	AciAction aciStatusAction = new AciAction("IndexerGetStatus");
	aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));

	aciStatusAction.setParameter(new ActionParameter("IndexAction", "Cancel"));
	aciStatusAction.setParameter(new ActionParameter("Priority", "100"));

	// The first two waits are 500 ms, and from the second poll on the interval doubles once to
	// 1000 ms.
	int nsleep = 500;
	
	String endtime = null;
	long t0 = System.currentTimeMillis();

	while (true) {

	    try { Thread.sleep(nsleep); } catch (Exception ie) {}

	    n++;
	    if (n == 2)
		nsleep *= 2;

	    // executeAci retries transient failures; once it gives up, the exception lands in the
	    // handler below and the cancel ends.
	    resp = executeAci(aciStatusConn, aciStatusAction);
	    
	    if (cat.isDebugEnabled() && BlockMgr.verbose)
		cat.debug("CancelJob: aciResponse = " + resp.toString());
	    
	    sJobStatus = resp.getTagValue("status", "");
	    endtime = resp.getTagValue("end_time", "");
	    desc = resp.getTagValue("description", "");
	    
	    if (cat.isDebugEnabled())
		cat.debug("IdolIndexJob.cancelJob: waiting for job completion, id = " + id + "; status = " + sJobStatus);
		    
	    // Any of status -1, an end_time of Finished or a description of Finished counts as done.
	    if (sJobStatus.equals("-1") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished")) 
		break;
	    else if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
		// With delayed sync configured, status -34 or "Pending commit" is accepted as done,
		// because the job is waiting only for a commit.
		cat.debug("delayedSync: " + IdolIndexMgr.idolcfg.getDelayedSync() + " sJobStatus: " + sJobStatus);
		break;
	    }

	    // Caps the whole wait at the same minute-based setting used for the connection timeout.
	    if (System.currentTimeMillis() - t0 > IdolIndexMgr.aciConnectionTimeout * 60 * 1000) { 
		cat.error("IdolIndexJob.cancelJob: timed out cancelling a job.");
		break;
	    }

	}

	cat.info("IdolIndexJob.cancelJob on jobid = " + currentjobid + ": Done.");
    }
    catch (Exception e) {
	// Errors are only logged. stop stays set either way, so the running job still winds down.
	cat.error("IdolIndexJob.cancelJob: caught exception: " + e + ": " + e.getMessage());
    }
}


    /**
     * Only meaningful once run has finished. Before that timeCompleted is 0 and the difference is
     * negative.
     */
    public long getProcessingTime() {
	return timeCompleted - timeStarted;
    }

    /**
     * Both 3 (completed) and 5 (stopped or failed) count as finished.
     */
    public boolean isDone() {
	return status == 3 || status == 5;
    }

    public Exception getException() {
	return exp;
    }

    public void setException(Exception e) {
	exp = e;
    }

    public int getStatus() {
	return status;
    }

    /**
     * Synchronized and monotonic, so concurrent callers cannot move the code backwards; for
     * example, setStatus(3) after 5 has no effect.
     */
    public synchronized void setStatus(int stat) {
	if (stat > status)
	    status = stat;
    }

    /**
     * Only raises the flag. Work in progress ends at the next point where run or a polling loop
     * checks stop.
     */
    public void stopIt() {
	stop = true;
    }

    public boolean timedOut() {
	// Applies only while running (status 2). IdolIndexMgr.timeout is in minutes, for example 30
	// gives 1800000 ms since indexStarted.
	if (status == 2 && System.currentTimeMillis() - indexStarted > IdolIndexMgr.timeout * 60 * 1000) {
	    cat.error("***IdolIndexJob.timedout: thread = " + threadname + ": This indexing job has timed out.");
	    return true;
	}
	else
	    return false;
    }

    public boolean equals(Object obj) {
	if (!(obj instanceof IdolIndexJob))
	    return false;

	// Compares the id references, so two jobs are equal only when they share the same id string
	// object.
	return id == ((IdolIndexJob)obj).id;
    }

 /**
  * Linear scan of the job's entries that skips null entries, matching the handle exactly.
  */
 public boolean containsHandle(String handle) {
     if (job.entries == null || job.entries.size() == 0)
	 return false;

     for (int i = 0; i < job.entries.size(); i++) {
	 JobEntry ent = (JobEntry)job.entries.elementAt(i);
	 if (ent == null)
	     continue;

	 if (ent.handle.equals(handle))
	     return true;
     }

     return false;
 }

    /**
     * Chooses one payload type per entry and fills it with the entry's mapped properties. A
     * replace payload is used for existing documents, an envelope for new or versioned content,
     * and DocumentIdx otherwise. Any failure is rethrown as a new Exception that carries only the
     * message.
     */
    private void filter(Vector ents, boolean forceUseIdx) throws Exception {
	try {

	    if (ents == null || ents.size() == 0)
		return;

	    for (int i = 0; i < ents.size(); i++) {
		JobEntry entry = (JobEntry)ents.elementAt(i);

		// Entries with no property data get no clientData, so none of the collectors include them.
		if (entry == null || entry.objdata == null || entry.objdata.size() == 0)
		    continue;

		String handle = entry.handle;

		boolean hasContent = false;
		boolean useReplace = false;
		boolean useEnvelope = false;

		// When forceUseIdx is true, all three flags stay false and every entry falls through to
		// the DocumentIdx branch.
		if (!forceUseIdx) {
		    // Content needs a readable file, an indexable type, no suppression, and either a
		    // converted text file or the original file path.
		    hasContent = entry.hasFileContent && entry.indexableMimetype && !entry.suppressContent && (entry.getObjDataProp("filepath") != null || entry.getObjDataProp("textfilename") != null);
		    useReplace = !entry.created && entry.classname.endsWith("Document");
		    // Only newly created entries or added versions send content. Other updates go through
		    // replace or metadata-only paths.
		    useEnvelope = hasContent && BlockMgr.enableContentIndexing && IndexServerImpl.canIndexContent() && (entry.created || entry.addVersion);
		}
		
		if (BlockMgr.verbose)
		    cat.info("IdolIndexJob.filter: processing " + handle + "; hasContent = " + hasContent + "; useReplace = " + useReplace + "; useEnvelope = " + useEnvelope);

		// Replace takes precedence over the envelope route when both flags are true.
		if (useReplace)
		    entry.clientData = new ReplaceData(handle);
		else if (useEnvelope) {
		    entry.clientData = new DocumentEnvelope(handle);
		    totalfilesize += entry.filesize;
		}
		else {
		    // A forced re-run may find an envelope from an earlier pass. It is closed first so
		    // that it does not linger once the entry switches to DocumentIdx.
		    if (forceUseIdx && entry.clientData != null) {
			if (entry.clientData instanceof DocumentEnvelope)
			    ((DocumentEnvelope)entry.clientData).close();
			entry.clientData = null;
		    }

		    entry.clientData = new DocumentIdx(handle);
		}

		for (int j = 0; j < entry.objdata.size(); j++) {
		    PropData pdat = entry.objdata.elementAt(j);

		    // filepath and textfilename locate the content rather than describe it, so they are
		    // never indexed as properties.
		    if (pdat == null || pdat.name == null || pdat.name.equals("filepath") || pdat.name.equals("textfilename"))
			continue;

		    Object oval = getPropVal(pdat);
		    // The indexed field name comes from IdolIndexer's mapping of the property name and
		    // type.
		    String pname = IdolIndexer.getMappedPropName(pdat.name, pdat.type);

		    // Replace and DocumentIdx payloads get one field per value. Envelopes get a single
		    // name_fsf field with the values comma-joined, for example values a and b become
		    // name_fsf = "a,b".
		    if (pdat.multivalued && oval != null) {
			Vector vals = (Vector)oval;

			if (cat.isDebugEnabled() || BlockMgr.verbose)
			    cat.info("IdolIndexJob.filter: Adding property: " + pname + " = " + IndexUtil.vectorToString(vals));

			if (useReplace) {
			    for (int k = 0; k < vals.size(); k++) {
				String val = (String)vals.elementAt(k);
				((ReplaceData)entry.clientData).addProperty(pname, val);

			    }
			}
			else if (useEnvelope)  {
			    ((DocumentEnvelope)entry.clientData).addProperty(pname + "_fsf", vectorToCsv(vals));
			}
			else {
			    for (int k = 0; k < vals.size(); k++) {
				String val = (String)vals.elementAt(k);
				((DocumentIdx)entry.clientData).addProperty(pname, val);

			    }
			}
		    }
		    else {
			// A missing value is indexed as an empty string, so the field is still written.
			String sval = oval == null ? "" : ((String)oval).trim();

			if (cat.isDebugEnabled() || BlockMgr.verbose)
			    cat.info("IdolIndexJob.filter: Adding property: " + pname + " = " + sval);

			if (useReplace) {
			    ((ReplaceData)entry.clientData).addProperty(pname, sval);
			}
			else if (useEnvelope)  {
			    ((DocumentEnvelope)entry.clientData).addProperty(pname, sval);
			}
			else
			    ((DocumentIdx)entry.clientData).addProperty(pname, sval);

		    }
		}

		// Content is attached only when enabled and allowed, and never to replace payloads.
		if (BlockMgr.enableContentIndexing && IndexServerImpl.canIndexContent() && !entry.suppressContent && !useReplace) {

		    if (useEnvelope) {
			// The converted text file is preferred over the original file path when both are
			// present. In the non-envelope branch, a forced DocumentIdx for an added version gets
			// a single space as content.
			String filename = (String)entry.getObjDataProp("textfilename");

			if (filename == null)
			    filename = (String)entry.getObjDataProp("filepath");

			if (filename != null) {
			    if (BlockMgr.verbose)
				cat.info("IdolIndexJob.filter: Adding content to " + handle + "; filename = " + filename);	
			
			    ((DocumentEnvelope)entry.clientData).addFilePath(filename);
			}

		    }
		    else if (entry.addVersion && forceUseIdx)
			((DocumentIdx)entry.clientData).addFileContent(" ");
		}
	    }
	}
	catch (Exception e) {
	    cat.error("IdolIndexJob.filter: Caught exception: " + e.getMessage());
	    throw new Exception("IdolIndexJob.filter: Caught exception: " + e.getMessage());
	}
    }

    /**
     * Submits a block of metadata-only records and waits for the server to finish it. A single
     * successful pass is made, and the outer loop exists only to retry a failed submission. Throws
     * if fewer than count documents were processed and the job was not stopped. Any temporary idx
     * file is removed on both the success and the failure path.
     */
    private void indexIdx (String sidx, int count) throws Exception {

	if (sidx == null || sidx.length() == 0)
	    return;

	String sproc = null;
	int retry = 0;
	int procount = 0;

	long id = 0;


	String idxfilename = null;

	try {

    while (true) {

	if (cat.isDebugEnabled())
	    cat.debug("Submitting to IDOL for indexing(" + retry + "): " + getHandlesFromIdx(sidx));
	
	try {
	    // In file mode, the records are written to a temporary idx file named after the first
	    // handle, and the id comes from IdolAdmin.dreAdd.
	    if (IdolIndexMgr.useIdxFile) {
		String fhandle = getFirstHandleFromIdx(sidx);
		idxfilename = IndexUtil.tempIdxFileFromString(sidx, fhandle);
	
		currentjobid = IdolAdmin.getIdolAdmin().dreAdd(idxfilename);
	    }
	    else {

		IndexingService indexingService = new IndexingService(IdolIndexMgr.idolServer, IdolIndexMgr.iNDXPort);

		ArrayList indexParameters = new ArrayList();
		    
		indexParameters.add(new ActionParameter("DREDbName", "db_0"));

		indexingService.setIndexEncoding("UTF8");
		// The setting is in seconds; for example, 120 becomes 120000 ms.
		indexingService.setIndexTimeout(IdolIndexMgr.indexingServiceTimeout * 1000);  // in milliseconds
		id = indexingService.dreAdd(sidx, indexParameters);
		currentjobid = Long.toString(id);
	    }
	}
	catch (Exception e) {
	    cat.error("IdolIndexJob.indexIdx: dreAdd: caught exception: " + e.getMessage());

	    // With maxIndexRetry 3, the first two failures wait 10 s and resubmit, and the third
	    // throws.
	    retry++;
	    if (retry >= IdolIndexMgr.maxIndexRetry)
		throw new Exception("IdolIndexJob.indexIdx: dreAdd: caught exception: " + e.getMessage());
	    else {
		try {
		    Thread.sleep(10000);
		}
		catch (Exception se) {}

		cat.info("IdolIndexJob.indexIdx: dreAdd: retry " + retry + "...");
		continue;
	    }
	}

	int n = 0;
	String desc = null;
	AciResponse resp = null;
	String sJobStatus = null;
	String spct = null;


	// sleep before checking the status of the job
	
	AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
	aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60 * 1000);
	aciStatusConn.setRetries(0);
	
	AciAction aciStatusAction = new AciAction("IndexerGetStatus");
	aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
	
	// Same back-off as cancelJob: two 500 ms waits, then 1000 ms. This loop has no overall time
	// limit of its own.
	int nsleep = 500;
	String endtime = null;

	while (true) {

	    try { Thread.sleep(nsleep); } catch (Exception ie) {}

	    n++;
	    if (n == 2)
		nsleep *= 2;

	    resp = executeAci(aciStatusConn, aciStatusAction);
	    
	    if (cat.isDebugEnabled() && BlockMgr.verbose)
		cat.debug("aciResponse = " + resp.toString());
	    
	    sJobStatus = resp.getTagValue("status", "");
	    spct = resp.getTagValue("percentage_processed", "");
	    endtime = resp.getTagValue("end_time", "");
	    desc = resp.getTagValue("description", "");
	    
	    if (cat.isDebugEnabled())
		cat.debug("IdolIndexJob.indexIdx: waiting for job completion, id = " + this.id + "; status = " + sJobStatus + "; percent = " + spct);
	    
	    // stop ends the wait early; the shortfall check below is then skipped because stop is set.
	    if (stop || sJobStatus.equals("-1") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished")) 
		break;
	    else if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
		cat.debug("delayedSync: " + IdolIndexMgr.idolcfg.getDelayedSync() + " sJobStatus: " + sJobStatus);
		break;
	    }

	}


	// documents_processed is preferred, and the percentage estimate is used only when that tag is
	// empty.
	sproc = resp.getTagValue("documents_processed", "");

	if (sproc == null || sproc.length() == 0) {
	    if (cat.isDebugEnabled())
		cat.debug("*** indexIdx: percentage processed = " + spct);

	    if (spct == null || spct.length() == 0)
		;
	    else {
		int pct = 0;
		
		try {
		    pct = Integer.parseInt(spct);
		}
		catch (Exception e) {}

		// Integer arithmetic rounds down; for example, 50 percent of 7 gives 350/100 = 3. An
		// unparsable percentage stays 0.
		procount = pct * count/100;
	    }
	}
	else {
	    try {
		procount = Integer.parseInt(sproc);
	    }
	    catch (Exception e) {}
	}

	indexedCount += procount;

	cat.info("Indexed " + procount + "/" + count);

	// A shortfall becomes an exception so that run records it in exp and skips summaries.
	if (procount < count && !stop) {
	    cat.info("*** Description: " + desc);
	    cat.info("*** Affected handles = " + getIdxHandles());
		    
	    throw new Exception("Not all handles in the index job were indexed.");
	}

	break;
    }

	    // Deletion errors are ignored, because the indexing result is already known at this point.
	    if (IdolIndexMgr.useIdxFile && idxfilename != null) {
		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.indexIdx: deleting temp idx file ...");

		try {
		    new File(idxfilename).delete();
		}
		catch (Exception e) {}
	    }
	}
	catch (Exception e) {
	    if (IdolIndexMgr.useIdxFile && idxfilename != null) {
		try {
		    new File(idxfilename).delete();
		}
		catch (Exception ee) {}
	    }

	    cat.error("IdolIndexJob.indexIdx: caught exception: " + e + ": " + e.getMessage());

	    throw e;
	}
    }

    /**
     * Runs a status action, retrying up to IdolIndexMgr.maxGetStatusRetry attempts with 10 s
     * pauses. It then throws a new exception that carries the last error text.
     */
    private AciResponse executeAci(AciConnection conn, AciAction action) throws Exception {
	int retry = 0;

	AciResponse resp = null;

	while (true) {
	    try {
		resp = conn.aciActionExecute(action);
		return resp;
	    }
	    catch (Exception e) {
		cat.warn("IdolIndexJob.executeAci (getstatus): caught exception: " + e + ": " + e.getMessage());
		
		retry++;
		if (retry >= IdolIndexMgr.maxGetStatusRetry)
		    throw new Exception("IdolIndexJob.executeAci (getstatus): caught exception: " + e + ": " + e.getMessage());
				    
		try {
		    Thread.sleep(10000);
		}
		catch (Exception se) {}

		cat.info("IdolIndexJob.executeAci (getstatus): retry " + retry + "...");  
	    }
	}
    }

    /**
     * Sends one batch of envelope XML to the FSF server as a non-blocking ImportEnvelope. It
     * records per-envelope import failures on the matching entries and adds envelopes_indexed to
     * indexedCount. Optionally it waits for the resulting index job.
     */
    private void index(String sEnvXML, int count) throws Exception {
	int retry = 0;

	AciResponse aciImportResp = null;

	while (true) {

	    cat.info("Submitting to FSF for indexing(" + retry + "): count = " + count + "; total file size = " + totalfilesize + ": " + getEnvHandles());

	    try {
		AciConnection aciConn = new AciConnection(IdolIndexMgr.fsfServer, IdolIndexMgr.iFSFPort);
		aciConn.setRetries(0);
		aciConn.setTimeout(IdolIndexMgr.fsftimeout * 60 * 1000);
		AciAction aciImportAction = new AciAction("ImportEnvelope");

		aciImportAction.setParameter(new ActionParameter("JobName", "Import"));
		aciImportAction.setParameter(new ActionParameter("EnvelopeXML", sEnvXML));
		aciImportAction.setParameter(new ActionParameter("blocking", "false"));

		if (retry > 0)
		    cat.info("IdolIndexJob.index: Submitting index job...retry count = " + retry);

		aciImportResp = aciConn.aciActionExecute(aciImportAction);
	    }
	    catch (Exception e) {
		cat.error("IdolIndexJob.index (fsf): Caught exception calling aciActionExecute: " + e.getMessage());

		// Only failures whose message starts with "Failed to execute" are retried, after a 10 s
		// pause and up to maxIndexRetry attempts. Any other failure is thrown at once.
		if (e.getMessage().startsWith("Failed to execute")) {
		    try {
			Thread.sleep(10000);
		    }
		    catch (Exception ie) {}
		
		    retry++;
		    if (retry >= IdolIndexMgr.maxIndexRetry) {
			cat.error("IdolIndexJob.index: Giving up. Throwing exception.");
			throw new Exception("IdolIndexJob.index (fsf): Caught exception calling aciActionExecute: " + e.getMessage());
		    }
		    else
			continue;
		}
		else {
		    throw new Exception("IdolIndexJob.index (fsf): Caught exception calling aciActionExecute: " + e.getMessage());
		}
	    }
	

	    try {
		// A response that does not report success fails the batch with the whole response text in
		// the message.
		if (!aciImportResp.checkForSuccess()) {
		    cat.error("IdolIndexJob.index: There was a problem with the Import request");
		    throw new Exception("IdolIndexJob.index: There was a problem with the Import request: " + aciImportResp.toString());
		}
		
		if (cat.isDebugEnabled() && BlockMgr.verbose)
		    cat.debug("*** response = " + aciImportResp.toString());
		
		String ercode = null;
		String imerror = null;

		int impcount = 0;
		int importErrorCount = 0;
		
		// Walks the envelope elements in the response, stopping at the first one without a
		// reference.
		for (AciResponse env = aciImportResp.findFirstOccurrence("envelope"); env != null; env = env.next()) {
		    String handle = env.getTagValue("reference");
		    
		    if (handle == null)
			break;
		    
		    String icount = env.getTagValue("documents_imported");
		    
		    // A documents_imported value of "0" marks that handle as failed. The error is stored
		    // on its JobEntry through setEntryException.
		    if (icount.equals("0")) {
			importErrorCount++;
			ercode = env.getTagValue("import_errorcode");
			imerror = env.getTagValue("import_error");

			String msg = "import error: " + handle + "; error_code = " + ercode + "; error = " + imerror;

			cat.error(msg);
			setEntryException(handle, new Exception(msg));
		    }
		    else {
			cat.info("imported: " + handle);
			impcount++;
		    }
		}

		// indexID becomes the current job id, so cancelJob and the optional wait below act on the
		// indexing job created by the import.
		String scount = aciImportResp.getTagValue("envelopes_indexed");
		currentjobid = aciImportResp.getTagValue("indexID");

		int ixcount = 0;

		// An unparsable or missing envelopes_indexed leaves ixcount at 0.
		try {
		    ixcount = Integer.parseInt(scount);
		}
		catch (Exception e) {}

		indexedCount += ixcount;

		cat.info("Indexed " + ixcount + "/" + count);

		String skipped = aciImportResp.getTagValue("envelopes_not_indexed");

		int iskipped = 0;
		try {
		    iskipped = Integer.parseInt(skipped);
		}
		catch (Exception e) {}
		
		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.index: submitted = " + contentcount + "; documents_imported = " + impcount + "; documents_indexed = " + scount + "; not_indexed = " + skipped);
		
		// With reportAllErrors set, any import failure fails the batch. The message carries only
		// the last error seen in the loop.
		if (importErrorCount > 0 && job.reportAllErrors)
		    throw new Exception("Import Error: " + imerror);
	    }
	    catch (Exception exp) {
		cat.error("IdolIndexJob.index: caught exception: " + exp.getMessage());

		throw new Exception("IdolIndexJob.index: caught exception: " + exp.getMessage());
	    }

	    
	    // Waiting is optional and skipped once stop is set. Without it, the method returns as soon
	    // as the import is accepted.
	    if (IdolIndexMgr.waitForFSFJobCompletion && currentjobid != null && !stop) {
		try {
		    if (cat.isDebugEnabled())
			cat.debug("IdolIndexJob.index: waiting for the idol index job to finish...");

		    IdolAdmin.getIdolAdmin().waitForJobCompletion2(currentjobid);

		    if (cat.isDebugEnabled())
			cat.debug("IdolIndexJob.index: job id " + currentjobid + " completed.");
		}
		catch (Exception je) {
		    cat.error("IdolIndexJob.index: Caught exception waiting for idol index job: " + je.getMessage());
		    throw new Exception("IdolIndexJob.index: Caught exception waiting for idol index job: " + je.getMessage());
		}
	    }
	    break;
	}
    }


    /**
     * Sends replace records for existing documents and waits for the server. The same retry rules
     * as indexIdx apply to the submission, and procount is added to indexedCount without comparing
     * it to count.
     */
    private void replace(String data, int count) throws Exception {	
	if (data == null || data.length() == 0)
	    return;
	
	int retry = 0;
	int procount = 0;
	long id = 0;

	while (true) {

	    ArrayList params = null;
	
	    cat.info("Submitting to IDOL for replace(" + retry + "): " + getReplaceHandles());
	
	    try {

		IndexingService indexingService = new IndexingService(IdolIndexMgr.idolServer, IdolIndexMgr.iNDXPort);
		indexingService.setIndexEncoding("UTF8");
		
		params = new ArrayList();
		params.add(new ActionParameter("DREDbName", "db_0"));

		id = indexingService.dreReplace(data, params);
		currentjobid = Long.toString(id);
	    }
	    catch (Exception e) {
		cat.error("IdolIndexJob.replace: caught exception: " + e);

		retry++;
		if (retry >= IdolIndexMgr.maxIndexRetry)
		    throw new Exception("IdolIndexJob.replace: caught exception: " + e);
		else {
		    try {
			Thread.sleep(10000);
		    }
		    catch (Exception se) {}

		    cat.info("IdolIndexJob.replace: retry " + retry + "...");
		    continue;
		}
	    }


	    int n = 0;
	    String desc = null;
	    AciResponse resp = null;
	    String sJobStatus = null;

	    // sleep before checking the status of the job
	
	    AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);

	    aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60 * 1000);
	    aciStatusConn.setRetries(0);
	
	    AciAction aciStatusAction = new AciAction("IndexerGetStatus");
	    aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
	
	    int nsleep = 500;
	    String spct = null;
	    String endtime = null;

	    while (true) {

		try { Thread.sleep(nsleep); } catch (Exception ie) {}

		n++;
		if (n == 2)
		    nsleep *= 2;

		resp = executeAci(aciStatusConn, aciStatusAction);
	    
		if (cat.isDebugEnabled() && BlockMgr.verbose)
		    cat.debug("aciResponse = " + resp.toString());
	    
		sJobStatus = resp.getTagValue("status", "");
		spct = resp.getTagValue("percentage_processed", "");
		endtime = resp.getTagValue("end_time", "");
		desc = resp.getTagValue("description", "");
	    
		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.replace: waiting for job completion, id = " + id + "; status = " + sJobStatus + "; percent = " + spct);
	    
		// Unlike indexIdx, a reported percentage of exactly "100" also ends the wait.
		if (stop || sJobStatus.equals("-1") || spct.equals("100") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished")) 
		    break;
		else if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
		    cat.debug("delayedSync: " + IdolIndexMgr.idolcfg.getDelayedSync() + " sJobStatus: " + sJobStatus);
		    break;
		}

	    }


	    String sproc = resp.getTagValue("documents_processed", "");

	    if (sproc == null || sproc.length() == 0) {
		if (cat.isDebugEnabled())
		    cat.debug("*** replace: percentage processed = " + spct);

		if (spct == null || spct.length() == 0)
		    ;
		else {
		    int pct = 0;
		
		    try {
			pct = Integer.parseInt(spct);
		    }
		    catch (Exception e) {}

		    // Worked example: 40 percent of 5 replace records gives 200/100 = 2.
		    procount = pct * count/100;
		}
	    }
	    else {
		try {
		    procount = Integer.parseInt(sproc);
		}
		catch (Exception e) {}
	    }

	    indexedCount += procount;

	    cat.info("Replaced " + procount + "/" + count);

	    break;
	}
    }

    /**
     * Deletes the documents named in the Docs parameter and sets indexedCount to the number
     * deleted. Any failure, including a status poll, restarts the whole delete after 10 s, up to
     * maxIndexRetry attempts.
     */
    private void delete(Vector handles) throws Exception {
	if (handles == null || handles.size() == 0)
	    return;

	int retry = 0;
	String sproc = null;

	long id = 0;

	if (cat.isDebugEnabled())
	    cat.debug("IdolIndexJob.delete: called with handles = " + handles);

    while (true) {

	try {

	    IndexingService indexingService = new IndexingService(IdolIndexMgr.idolServer, IdolIndexMgr.iNDXPort);
	    id = indexingService.dreDelete(handles);
	    currentjobid = Long.toString(id);

	    // sleep before checking the status of the job
	
	    AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);

	    aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout * 60 * 1000);
	    aciStatusConn.setRetries(0);
	
	    AciAction aciStatusAction = new AciAction("IndexerGetStatus");
	    aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
	
	    int n = 0;
	    String desc = null;
	    AciResponse resp = null;
	    String sJobStatus = null;
	    String spct = null;
	    String endtime = null;
	
	    int nsleep = 500;

	    while (true) {

		try { Thread.sleep(nsleep); } catch (Exception ie) {}

		n++;
		if (n == 2)
		    nsleep *= 2;

		// Called directly rather than through executeAci, so a polling error goes to the outer
		// retry, which resubmits the delete.
		resp = aciStatusConn.aciActionExecute(aciStatusAction);
	    
		sJobStatus = resp.getTagValue("status", "");
		spct = resp.getTagValue("percentage_processed", "");
		endtime = resp.getTagValue("end_time", "");
		desc = resp.getTagValue("description", "");
		
		if (cat.isDebugEnabled())
		    cat.debug("IdolIndexJob.delete: waiting for job completion, id = " + id + "; status = " + sJobStatus + "; percent = " + spct);
		
		if (stop || sJobStatus.equals("-1") || spct.equals("100") || endtime.equalsIgnoreCase("Finished") || desc.equalsIgnoreCase("Finished")) 
		    break;
		else if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
		    cat.debug("delayedSync: " + IdolIndexMgr.idolcfg.getDelayedSync() + " sJobStatus: " + sJobStatus);
		    break;
		}

	    }

	    sproc = resp.getTagValue("documents_deleted", "");

	    if (sproc == null || sproc.length() == 0) {
		cat.info("*** delete: percentage processed = " + spct);

		if (spct == null || spct.length() == 0)
		    ;
		else {
		    int pct = 0;
		
		    try {
			pct = Integer.parseInt(spct);
		    }
		    catch (Exception e) {}

		    // This count replaces indexedCount rather than adding to it; for example, 40 percent
		    // of 10 entries gives 4.
		    indexedCount = pct * job.entries.size()/100;
		}
	    }
	    else {
		try {
		    indexedCount = Integer.parseInt(sproc);
		}
		catch (Exception e) {}
	    }

	    // A shortfall is only logged, with the full handle list, and the delete still counts as
	    // done.
	    if (indexedCount < job.entries.size()) {
		cat.info("*** IdolIndexJob.delete: Description: " + desc);
		cat.info("*** IdolIndexJob.delete: Affected handles: " + getHandlesForDelete());
	    }

	    if (cat.isDebugEnabled())
		cat.debug("IdolIndexJob.delete: done.");
	    break;
	}
	catch (Exception e) {
	    cat.error("IdolIndexJob.delete: caught exception: " + e.getMessage());

	    retry++;
	    if (retry >= IdolIndexMgr.maxIndexRetry)
		throw new Exception("IdolIndexJob.indexIdx: caught exception: " + e.getMessage());
	    else {
		try {
		    Thread.sleep(10000);
		}
		catch (Exception se) {}

		cat.info("IdolIndexJob.delete: retry " + retry + "...");
	    }
	}
    }

    }

    /**
     * Queues a conversion job for each newly created, unsuppressed entry with file content whose
     * mimetype contains dwmimetype and is enabled for indexing. It then blocks, polling every 100
     * ms, until all queued jobs report done. There is no time limit on the wait.
     */
    private void processForConversion(Vector ents) throws Exception {
	if (ents == null || ents.size() == 0)
	    return;

	long t0 = System.currentTimeMillis();
		
	for (int i = 0; i < ents.size(); i++) {
	    JobEntry jent = (JobEntry)ents.elementAt(i);

	    if (!jent.suppressContent && jent.created && jent.hasFileContent) {
		String mimetype = (String)jent.getObjDataProp("mimetype");

		if (mimetype != null && mimetype.indexOf(dwmimetype) != -1 && IndexUtil.getIndexUtil().isIndexEnabled(mimetype)) {
		    CvJob cvjob = new CvJob(jent, docuworksCvName);
		    CvMgr.getCvMgr().add(cvjob);
		    cvList.addElement(cvjob); 
		}
	    }
	}

	if (BlockMgr.verbose)
	    cat.info("IdolIndexJob.processForConversion: submitted " + cvList.size() + " conversion jobs...");

	if (cvList.size() != 0) {
	    while (true) {
		boolean done = true;
			
		for (int j = 0; j < cvList.size(); j++) {
		    CvJob job = (CvJob)cvList.elementAt(j);
		    // done ends up true only if every job in cvList reports isDone in the same pass.
		    done = done && job.isDone();
		}

		if (done)
		    break;

		try { Thread.sleep(100);  } catch (Exception e) {}
	    }
	}

	long t1 = System.currentTimeMillis();

	if (BlockMgr.verbose)
	    cat.info("IdolIndexJob.processForConversion: Done; elapsed time = " + (t1-t0)/1000 + " sec.");
    }


    /**
     * Builds the import XML for the next batch of envelopes, starting at envix. It returns a map
     * with envxml, count, size and a comma-separated handles string, or null when no envelope was
     * added.
     */
    private Map getEnvXML(long jobsize) throws Exception {

	if (job.entries == null || job.entries.size() == 0)
	    return null;
	    
	Element elem = null;
	    
	Element imp = null;
	    
	long currentsize = 0;

	int count = 0;

	StringBuffer buf = new StringBuffer();

	for (int i = envix; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent != null && ent.clientData != null && ent.clientData instanceof DocumentEnvelope) {

	    DocumentEnvelope env = (DocumentEnvelope)ent.clientData;

	    // An added version whose handle is still pending in an earlier job is flagged waitForIndex
	    // and left out of this batch.
	    if (ent.addVersion && IdolIndexMgr.getIdolIndexMgr().isAheadPending(env.shandle, this)) 
		ent.waitForIndex = true;
	    else {
	    
		// The limit is checked before adding the entry, so a batch can exceed jobsize by one file.
		// For example, with jobsize 83 and sizes 50, 40, 30, the batch holds the first two entries
		// (90) and returns with envix still pointing at the third.
		if (jobsize != 0 && currentsize >= jobsize) {

		    Document doc = new Document(imp);

		    try {
			String xml = JDOMUtil.jdomToString(doc, false);

			if (cat.isDebugEnabled() && BlockMgr.verbose)
			    cat.info("IdolIndexJob.getEnvXML: xml = " + xml);

			Map map = new HashMap();
			map.put("envxml", xml);
			map.put("count", new Integer(count));
			map.put("size", new Long(currentsize));

			// Drops the trailing ", " left by the append below.
			String handles = buf.length() > 2 ? buf.substring(0, buf.length()-2) : buf.toString();
			map.put("handles", handles);

			return map;
		    }
		    catch (Exception e) {
			cat.error("getEnvXML: Exception: " + e.getMessage());
			throw e; 
		    }
		}

		// Size is counted even when the envelope yields no element, so that entry still counts
		// toward the batch limit.
		currentsize += ent.filesize;

		elem = env.getElement();
		if (elem != null) {
		    count++;

		    if (imp == null)
			imp = new Element("import", DocumentEnvelope.autn);
			
		    imp.addContent(elem);

		    buf.append(ent.handle + ", ");
		}
	    }
	    }

	    // envix advances past every entry examined, including skipped and deferred ones, but not
	    // past the one that triggered the early return.
	    envix++;
	    
	}

	// No element was added, which is the signal indexDocs uses to stop submitting batches.
	if (imp == null)
	    return null;

	Document doc = new Document(imp);
	    
	try {
	    String xml = JDOMUtil.jdomToString(doc, false);

	    if (cat.isDebugEnabled() && BlockMgr.verbose)
		cat.info("IdolIndexJob.getEnvXML: xml = " + xml);

	    Map map = new HashMap();
	    map.put("envxml", xml);
	    map.put("count", new Integer(count));
	    map.put("size", new Long(currentsize));

	    String handles = buf.length() > 2 ? buf.substring(0, buf.length()-2) : buf.toString();
	    map.put("handles", handles);

	    return map;
	}
	catch (Exception e) {
	    cat.error("getEnvXML: Exception: " + e.getMessage());
	    throw e; 
	}
    }


    private String getWaitingEnvelopes(Vector vents) throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return "";

	Element elem = null;
	    
	Element imp = null;

	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !ent.waitForIndex || !(ent.clientData instanceof DocumentEnvelope))
		continue;

	    DocumentEnvelope env = (DocumentEnvelope)ent.clientData;

	    if (!IdolIndexMgr.getIdolIndexMgr().isAheadPending(env.shandle, this)) {
		ent.waitForIndex = false;
		vents.addElement(ent);

		elem = env.getElement();
		if (elem != null) {
		    if (imp == null)
			imp = new Element("import", DocumentEnvelope.autn);
			
		    imp.addContent(elem);
		}
	    }
	}
	    
	if (imp == null)
	    return null;

	Document doc = new Document(imp);
	    
	String xml = null;
	    
	try {
	    xml = JDOMUtil.jdomToString(doc, false);
	    if (cat.isDebugEnabled() && BlockMgr.verbose)
		cat.info("IdolIndexJob.getEnvXML: xml = " + xml);

	}
	catch (Exception e) {
	    cat.error("save: Exception: " + e.getMessage());
	    throw e; 
	}

	return xml;
    }

    private boolean hasWaitingEnvelope() throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return false;

	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !(ent.clientData instanceof DocumentEnvelope))
		continue;

	    if (ent.waitForIndex)
		return true;
	}

	return false;
    }

    /**
     * Builds a comma-separated list of handles that carry envelope payloads, for the submission
     * log line in index.
     */
    private String getEnvHandles() throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return null;

	StringBuffer buff = new StringBuffer(); 

	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !(ent.clientData instanceof DocumentEnvelope))
		continue;

	    if (buff.length() != 0)
		buff.append(", ");

	    String handle = ent.handle;
	    buff.append(handle);
	}

	if (buff.length() == 0)
	    return null;
	else
	    return buff.toString();
    }


    /**
     * Concatenates the record text of every DocumentIdx entry and counts each non-empty one into
     * metacount. It appends the end-of-data marker followed by a blank line. Returns "" when the
     * job has no entries, and null when no record had text.
     */
    private String getIdx() throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return "";

	StringBuffer buff = new StringBuffer(); 
	
	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !(ent.clientData instanceof DocumentIdx))
		continue;

	    String text = ((DocumentIdx)ent.clientData).getText();

	    if (text == null || text.length() == 0)
		;
	    else {
		buff.append(text);
		metacount++;
	    }
	}

	
	if (buff.length() == 0)
	    return null;
	else {
	    return buff.toString() + "#DREENDDATANOOP\r\n\r\n";
	}
    }

    /**
     * Collects replace records, separated by CRLF, and counts them into replacecount. Entries
     * whose handle is still pending in an earlier job are marked waitForIndex instead. Returns
     * null when nothing was collected, and otherwise adds the same end marker as getIdx.
     */
    private String getReplaceData() throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return null;
		
	StringBuffer buff = new StringBuffer(); 

	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent != null && ent.clientData != null && ent.clientData instanceof ReplaceData) {

		ReplaceData rdata = (ReplaceData)ent.clientData;

		if (IdolIndexMgr.getIdolIndexMgr().isAheadPending(rdata.shandle, this)) 
		    ent.waitForIndex = true;
		else {
		    String text = rdata.getText();

		    if (text == null || text.length() == 0)
			cat.warn("IdolIndexJob.getReplaceData: no replace data for " +ent.handle + ". Skipping.");
		    else {
			buff.append(text);
			replacecount++;
			buff.append("\r\n");
		    }
		}
	    }
	    else if (ent != null && ent.handle != null) {
		if (BlockMgr.verbose)
		    cat.info("IdolIndexJob.getReplaceData: no replace data for " +ent.handle + ".");
	    }

	}

	
	if (buff.length() == 0)
	    return null;
	else {
	    return buff.toString() + "#DREENDDATANOOP\r\n\r\n";
	}
    }

    private String getWaitingReplaceData(Vector vcount) throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return null;
		
	StringBuffer buff = new StringBuffer(); 

	int count = 0;

	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !ent.waitForIndex || !(ent.clientData instanceof ReplaceData) )
		continue;

	    ReplaceData rdata = (ReplaceData)ent.clientData;

	    if (!IdolIndexMgr.getIdolIndexMgr().isAheadPending(rdata.shandle, this)) {
		ent.waitForIndex = false;
	    
		String text = rdata.getText();

		if (text == null || text.length() == 0)
		    ;
		else {
		    buff.append(text);
		    count++;
		    buff.append("\r\n");
		}
	    }
	}

	vcount.addElement(new Integer(count));

	if (buff.length() == 0)
	    return null;
	else {
	    return buff.toString() + "#DREENDDATA\r\n\r\n";
	}
    }

    private boolean hasWaitingReplace() throws Exception {
		if (job.entries == null || job.entries.size() == 0)
			return false;

		for (int i = 0; i < job.entries.size(); i++) {
			JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
			if (ent == null || ent.clientData == null || !( ent.clientData instanceof ReplaceData) )
				continue;

			if (ent.waitForIndex)
				return true;
		}

	return false;
    }

    /**
     * Comma-separated handles of the DocumentIdx entries, logged when indexIdx reports a
     * shortfall.
     */
    private String getIdxHandles() throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return null;

	StringBuffer buff = new StringBuffer(); 
	
	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !(ent.clientData instanceof DocumentIdx))
		continue;

	    if (buff.length() != 0)
		buff.append(", ");

	    String handle = ent.handle;
	    buff.append(handle);
	}

	if (buff.length() == 0)
	    return null;
	else
	    return buff.toString();
    }

    /**
     * Comma-separated handles of the ReplaceData entries, used in the replace submission log line.
     */
    private String getReplaceHandles() throws Exception {
	if (job.entries == null || job.entries.size() == 0)
	    return null;

	StringBuffer buff = new StringBuffer(); 
	
	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !(ent.clientData instanceof ReplaceData))
		continue;

	    if (buff.length() != 0)
		buff.append(", ");

	    String handle = ent.handle;
	    buff.append(handle);
	}

	if (buff.length() == 0)
	    return null;
	else
	    return buff.toString();
    }

    /**
     * Joins every non-null handle with "+" into a single Docs action parameter; for example,
     * handles A, B and C become "A+B+C". Returns null when no handle exists.
     */
    private Vector getHandlesListForDelete() {

	if (job.entries == null || job.entries.size() == 0)
	    return null;

	Vector vh = new Vector();
	StringBuffer buf = new StringBuffer();

	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);

	    if (ent.handle != null) {
		buf.append(ent.handle);
		if (i+1 < job.entries.size())
		    buf.append("+");
	    }
	}

	if (buf.length() == 0)
	    return null;

	ActionParameter ap = new ActionParameter("Docs", buf.toString());

	vh.addElement(ap);

	return vh;
    }

    /**
     * Same "+" joined form as the delete request, used only to log the affected handles.
     */
    private String getHandlesForDelete() {

	if (job.entries == null || job.entries.size() == 0)
	    return null;

	StringBuffer buff = new StringBuffer(); 
	
	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);

	    buff.append(ent.handle);	    
	    if (i+1 < job.entries.size())
		buff.append("+");
	}

	if (buff.length() == 0)
	    return null;
	else
	    return buff.toString();
    }

    /**
     * Returns the envelope entries whose mimetype is abstractable, or null when there are none, so
     * run can skip the summary hand-off.
     */
    private Vector getEntriesForUpdateSummary() {
	if (job.entries == null || job.entries.size() == 0)
	    return null;

	Vector handles = new Vector();
		
	for (int i = 0; i < job.entries.size(); i++) {
	    JobEntry ent = (JobEntry)job.entries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !ent.abstractableMimetype || !(ent.clientData instanceof DocumentEnvelope))
		continue;
	
	    handles.addElement(ent);	    	
	}
		
	if (handles.size() == 0) {
	    handles = null;
	    return null;
	}
	else
	    return handles;
    }

    /**
     * Maps entries to their handle strings in the same order.
     */
    private Vector getStrHandles(Vector ents) {
	if (ents == null || ents.size() == 0)
	    return null;

	Vector handles = new Vector(ents.size());
		
	for (int i = 0; i < ents.size(); i++) {
	    JobEntry ent = (JobEntry)ents.elementAt(i);
	    handles.addElement(ent.handle);
	}

	return handles;
    }

    /**
     * Logs either every handle or only the first, depending on all. The list is built from
     * getStrHandles, so ents is expected to be non-empty.
     */
    private void displayStringHandles(Vector ents, boolean all) {

	Vector hs = getStrHandles(ents);

	if (all) {
	    StringBuffer buf = new StringBuffer();

	    for (int i = 0; i < hs.size(); i++) 
		buf.append ((String)hs.elementAt(i) + ", ");															
	    
	    if (cat.isDebugEnabled())
		cat.debug("Submitting handles: " + buf.substring(0, buf.length() - 2));
	}
	else 
	    if (cat.isDebugEnabled())
		cat.debug("Submitting handles starting with " + (String)hs.firstElement() + "...");
    }


    /**
     * Removes the temporary local copy by handle and any text file named by textfilename. Only
     * entries flagged hasTempFile are touched.
     */
    private void deleteTempFiles(Vector entries) {
	for (int i = 0; i < entries.size(); i++) {
	    JobEntry ent = (JobEntry)entries.elementAt(i);

	    if (ent.hasTempFile) {
		IndexUtil.deleteTempLocalFile(ent.handle);

		String textfilename = (String)ent.getObjDataProp("textfilename");

		if (textfilename != null) {
		    File file = new File(textfilename);
			
		    try {
			file.delete();
		    }
		    catch (Exception e) {}
		}
	    }
	}
    }


    /**
     * Normalizes a property value for indexing. Multi-valued values must be a Vector, and single
     * values must be a String. DATE and DATETIME values are rewritten by convertDate, and any
     * other type yields null.
     */
    private Object getPropVal(PropData data) {
	if (data == null) return null;

	if (cat.isDebugEnabled())
	    cat.debug("IdolIndexJob.getPropVal: propname = " + data.name + "; multivalued = " + data.multivalued + "; type = " + data.type + "; value = " + data.value);
	
	if (data.value == null) 
	    return null;
	
	if (data.multivalued) {
	    if (!(data.value instanceof Vector)) {
		cat.error("IdolIndexJob.getPropVal: propname = " + data.name + "; multi-valued property must have a Vector value. Returning null.");
		return null;
	    }
	    else if (!(data.type == PropData.DATE || data.type == PropData.DATETIME))
		return data.value;
	    else {
		Vector vdates = (Vector)data.value;		
		Vector idates = new Vector(vdates.size());
		
		for (int i = 0; i < vdates.size(); i++) {
		    String fdate = (String)vdates.elementAt(i);
		    String idate = convertDate(fdate);
		    // Unparsable dates are dropped. If every value fails, null is returned, so the
		    // property is skipped in the multi-valued branch.
		    if (idate != null)
			idates.addElement(idate);
		}

		if (idates.size() == 0)
		    return null;

		return idates;
	    }	   
	}	

	if (data.value instanceof String) {
	    if (!(data.type == PropData.DATE || data.type == PropData.DATETIME))
		return data.value;
	    else 
		return convertDate((String)data.value);
	}
	else {
	    cat.error("IdolIndexJob.getPropVal: propname = " + data.name + "; Not a String value. Returning null.");
	    return null;
	}
    }


/**
 * Accepts either a date-only form or a date-time form, chosen by whether a "T" is present, and
 * reformats it as HH:mm:ss dd/MM/yyyy. Returns null for empty or unparsable input. The quoted 'Z'
 * is literal, so the time is read in the default time zone.
 */
private String convertDate(String fdate) {
    if (fdate == null || fdate.length() == 0)
	return null;

    String idate = null;
    SimpleDateFormat sdftm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
    Date dateval = null;

    try {
	dateval = fdate.indexOf("T") == -1 ? sdfd.parse(fdate) : sdftm.parse(fdate);
    }
    catch (Exception pe) { cat.error("IdolIndexJob.getPropVal: date parsing error."); }

    if (dateval != null) {
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
	idate = sdf.format(dateval);
    }

    return idate;
}

    private Vector csvToVector(String csv) {
	if (csv == null)
	    return null;

	Vector vstr = new Vector();
    
	if (csv.length() == 0) {
		    vstr.addElement("");
	    return vstr;
	}

	StringTokenizer stok = new StringTokenizer(csv, ",");
    
	while (stok.hasMoreTokens()) {
	    String tok = stok.nextToken();
	    vstr.addElement(tok.trim());
	}
    
	return vstr;
    }

    /**
     * Comma-joins the values, keeping a slot for null or empty ones; for example, a, null, b
     * becomes "a,,b". Returns null for an empty or null vector.
     */
    private String vectorToCsv(Vector vhs) {
	if (vhs == null || vhs.size() == 0)
	    return null;

	StringBuffer buf = new StringBuffer();

	for (int i = 0; i < vhs.size(); i++) {
	    String h = (String)vhs.elementAt(i);

	    if (h != null && h.length() != 0) 
		buf.append(h);

	    if (i+1 < vhs.size())
		buf.append(",");
	}

	return buf.toString();
    }

    private String modifyValues(String str) {
	if (str == null || str.length() == 0)
	    return null;

	StringBuffer buf = new StringBuffer();
    
	StringTokenizer stok = new StringTokenizer(str, ",");
    
	while (stok.hasMoreTokens()) {
	    String tok = stok.nextToken();
	    buf.append(tok.trim() + "x, ");
	}

	if (buf.length() < 2)
	    return null;

	return buf.substring(0, buf.length() - 2);
    }


    private void metaIndex(Vector vhs) throws Exception {
	if (vhs == null || vhs.size() == 0)
	    return;

	Vector vent = getEntriesFromHandles(vhs);

	filter(vent, true);
	String idx = getIdxFromEntries(vent);

	if (BlockMgr.verbose)
	    cat.info("IdolIndexJob.metaIndex: idx = " + idx);

	if (idx != null && idx.length() != 0) {
	    cat.info("IdolIndexJob.metaIndex: Submitting the following failed handles for metadata indexing; count = " + vent.size() + ": " + vectorToCsv(vhs));
	    indexIdx(idx, vent.size());
	}
    }
    

    private String getIdxFromEntries(Vector ventries) throws Exception {
	if (ventries == null || ventries.size() == 0)
	    return "";

	String termination = "\r\n#DREENDDATAREFERENCE\r\n\r\n";
	
	StringBuffer buff = new StringBuffer();
	
	for (int i = 0; i < ventries.size(); i++) {
	    JobEntry ent = (JobEntry)ventries.elementAt(i);
	    
	    if (ent == null || ent.clientData == null || !(ent.clientData instanceof DocumentIdx))
		continue;

	    String text = ((DocumentIdx)ent.clientData).getText();

	    if (text == null || text.length() == 0)
		;
	    else
		buff.append(text);
	}

	
	if (buff.length() == 0)
	    return null;
	else {
	    return buff.toString();
	}
    }

    private Vector getEntriesFromHandles(Vector vhs) {
	if (vhs == null || vhs.size() == 0)
	    return null;

	Vector vents = new Vector();

	for (int i = 0; i < vhs.size(); i++) {
	    String h = (String)vhs.elementAt(i);

	    JobEntry je = getEntry(h);
	    if (je != null)
		vents.addElement(je);
	    else
		cat.error("IdolIndexJob.getEntriesFromHandles: Cannot fine JobEntry for " + h);
	}

	return vents;
    }
    
    private JobEntry getEntry(String handle) {
	if (job.entries == null || job.entries.size() == 0)
		return null;

	JobEntry j = null;
	JobEntry je = new JobEntry(handle);

	int x = job.entries.indexOf(je);

	if (x != -1) {
	    j = (JobEntry)job.entries.elementAt(x);

	    return j;
	}

	return null;
    }


	/**
	 * Collects every reference handle from idx text for logging, each followed by ", ". The offset
	 * of 14 skips the 13-character marker and the one separator character after it, and each
	 * handle runs to the next CRLF.
	 */
	private String getHandlesFromIdx(String idx) {
		if (idx == null || idx.length() == 0)
			return null;

		StringBuffer buf = new StringBuffer();

		int x = idx.indexOf("#DREREFERENCE", 0);
	
		while (x != -1) {
			int y = idx.indexOf("\r\n", x);

			String h = y != -1 ? idx.substring(x + 14, y) : idx.substring(x + 14);

			buf.append(h + ", ");

			if (y == -1)
				break;

			x = idx.indexOf("#DREREFERENCE", y);
		}

		return buf.toString();
	}

	/**
	 * Returns the first reference in the idx text, which indexIdx uses to name the temporary idx
	 * file.
	 */
	private String getFirstHandleFromIdx(String idx) {
		if (idx == null || idx.length() == 0)
			return null;

		int x = idx.indexOf("#DREREFERENCE", 0);
		int y = idx.indexOf("\r\n", x);

		return y != -1 ? idx.substring(x + 14, y) : idx.substring(x + 14);
	}

	private String enumerateEntries() {
		if (job.entries == null || job.entries.size() == 0)
			return null;

		StringBuffer buff = new StringBuffer();
		
		for (int i = 0; i < job.entries.size(); i++) {
			JobEntry ent = (JobEntry)job.entries.elementAt(i);

			buff.append(ent.handle + (ent.addVersion ? ":AV" : ""));

			if (i+1 < job.entries.size())
				buff.append(", ");
		}

		if (buff.length() == 0)
			return null;
		else
			return buff.toString();
	}


    /**
     * Stores the exception on the first entry whose handle matches. Later entries with the same
     * handle are left unchanged.
     */
    private void setEntryException(String handle, Exception excp) {
		for (int i = 0; i < job.entries.size(); i++) {
			JobEntry entry = (JobEntry)job.entries.elementAt(i);
			
			if (entry.handle.equals(handle)) {
				entry.excp = excp;
				break;
			}
		}
    }

}
