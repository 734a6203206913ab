/*
 * Runs one batch of index or delete work (a JobData) on its own thread against an ACI index server
 * and a separate FSF envelope-import service. For operation 1, run() first submits eligible new
 * content for text conversion and waits for it. filter() then gives each JobEntry a clientData of
 * one of three kinds: DocumentIdx (metadata-only IDX text), DocumentEnvelope (content sent by file
 * path) or ReplaceData (property replacement on an existing document). These are sent in that
 * order by indexIdx, indexDocs/index and replace, and entries blocked behind an earlier pending
 * job for the same handle are marked waitForIndex and retried in a polling loop. Operation 2 sends
 * one delete; for either operation, handles that fail collect in recoverData, which run() hands to
 * the manager, checks by search and re-indexes as metadata only. A shared stop flag, set by
 * stopIt, cancelJob or close, is checked between phases and inside the status-polling loops.
 */
package com.cymelia.docushare.index.server.autonomy;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.autonomy.aci.services.IndexingService;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.IndexServerImpl;
import com.cymelia.docushare.index.server.IndexUtil;
import com.cymelia.docushare.index.server.JobData;
import com.cymelia.docushare.index.server.JobEntry;
import com.cymelia.docushare.index.server.PropData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import com.cymelia.docushare.property.DSPropTypes;

/**
 * A manager starts this as a Thread; status only ever rises, through 1 (ready), 4 (running) and
 * then 7 (completed) or 9 (aborted).
 */
public class IdolIndexJob extends Thread {

  /**
   * The batch being processed; its entries Vector holds JobEntry objects that nearly every method
   * reads, and close() sets this to null, so close() has to come after run() returns.
   */
  public JobData job = null;
  public Object clientData = null;  //Job specific user data
  /**
   * Holds the last exception from the indexing phase or from run's outer catch; when set, run()
   * skips submitting handles for summary generation.
   */
  public Exception exp = null;
  /**
   * Polled between phases and inside every status-polling loop; run() sets it back to false when
   * it starts.
   */
  private boolean stop = false;
  /**
   * Status codes in use: 0 before construction finishes, 1 ready, 4 running, 7 completed, 9
   * aborted; isDone() treats 7 and 9 as final, and setStatus only accepts a higher value, so once
   * 9 is set a later 7 is ignored.
   */
  private int status = 0;
  private long timeStarted = 0;
  private long timeCompleted = 0;
  /**
   * indexIdx, index and replace add to this running total; delete() overwrites it instead of
   * adding.
   */
  public int indexedCount = 0;
  /**
   * Counts entries whose IDX text getIdx added, and is passed to indexIdx as the expected number
   * of documents.
   */
  private int metacount = 0;
  private int contentcount = 0;
  /**
   * Counts ReplaceData entries whose text getReplaceData added, and is passed to replace() as the
   * expected count.
   */
  private int replacecount = 0;
  /**
   * CvJob conversion jobs submitted by processForConversion; close() closes each one.
   */
  private Vector cvList = null;
  /**
   * Matched as a substring of an entry's content_type to decide whether it is submitted for
   * conversion.
   */
  private static final String dwmimetype = "application/vnd.beltelio.docuworks";
  private static final String docuworksCvName = "DocuworksTextConverter";
  /**
   * Created lazily by addToRecoveryList; each element is a two-key Map with "handle" and "error".
   */
  private Vector recoverData = null;
  /**
   * Built as "job-<creating thread name>-<current millis>" so jobs created at different moments
   * get different ids.
   */
  private String id = null;
  /**
   * Sum of filesize over DocumentEnvelope entries, accumulated in filter(); indexDocs uses it to
   * decide how many FSF submissions to make.
   */
  private long totalfilesize = 0;
  /**
   * Cursor into job.entries kept between getEnvXML calls, so each FSF batch continues where the
   * previous batch stopped.
   */
  private int envix = 0;
  public String threadname = null;
  /**
   * Reset before every FSF submission in indexDocs, so timedOut() gives each submission the full
   * timeout rather than the whole job.
   */
  private long indexStarted = 0;
  public boolean resubmitted = false;
  /**
   * Passed to filter() as forceUseIdx, which turns every entry into a DocumentIdx so only metadata
   * is sent.
   */
  public boolean indexmetadataonly = false;
  /**
   * Id of the last server job started by index, replace or delete, used by cancelJob; indexIdx
   * keeps its id in a local variable of the same name, so this field is not updated there.
   */
  private String currentjobid = null;

  static Logger cat = Logger.getLogger(IdolIndexJob.class);

  /**
   * Both timestamps are set here and again in run(), so timedOut() and getProcessingTime() measure
   * from when the thread actually starts.
   */
  public IdolIndexJob(JobData job, Object clientData) {

    this.job = job;
    this.clientData = clientData;
    this.cvList = new Vector();
    this.timeStarted = System.currentTimeMillis();
    this.indexStarted = System.currentTimeMillis();
    this.id = "job-" + Thread.currentThread().getName() + "-" + System.currentTimeMillis();
    setStatus(1);  //--- ready
  }

  /**
   * Sets stop, closes and drops every conversion job, clears every recovery map and nulls the
   * references; the job cannot be run again after this because job becomes null.
   */
  public void close() {
    stop = true;
    if (cvList != null) {
      for (int i=0; i<cvList.size(); i++) {
        CvJob job = (CvJob)cvList.elementAt(i);
        job.close();
        job = null;
      }
      cvList.clear();
      cvList = null;
    }
    if (recoverData != null) {
      for (int i=0; i<recoverData.size(); i++) {
        Map map = (Map)recoverData.elementAt(i);
        if (map != null) {
          map.clear();
          map = null;
        }
      }
      recoverData.clear();
      recoverData = null;
    }
    id = null;
    job = null;
    clientData = null;
    exp = null;
    currentjobid = null;
    threadname = null;
    if (cat.isDebugEnabled())
      cat.debug("IdolIndexJob is closed.");
  }

  /**
   * Method Override
   *
   */
  public void run() {

    // The worker thread's name keys the start/stop statistics and appears in the timeout log.
    this.threadname = Thread.currentThread().getName();
    this.timeStarted = System.currentTimeMillis();
    this.indexStarted = System.currentTimeMillis();
    // The status goes to 4 on both this object and the JobData, so observers of either see the
    // batch as running.
    setStatus(4);  //--- running
    job.setStatus(4);
    stop = false;
    cat.info("*** IdolIndexJob.run called...; indexmetadataonly = "+indexmetadataonly+"; resubmitted = "+resubmitted);
    if (stop) {
      setStatus(9);  //--- aborted
      return;
    }
    try { 
      //--- Update stats
      IndexServerImpl.updateIDOLJobStart(threadname, job.operation == 1, job.entries.size());
      // Operation 1 indexes the entries and operation 2 deletes them; any other value falls
      // through to the recovery step with nothing done.
      if (job.operation == 1) {
        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.run: Number of objects to index = "+job.entries.size());
        //--- Dump objects to be indexed
        if (cat.isDebugEnabled()) {
          // With "verbose" enabled every handle is logged; otherwise only the first one is.
          displayStringHandles(job.entries, IndexServerConfig.isEnabled("verbose"));
        }
        long t0 = System.currentTimeMillis();
        long t1 = 0;
        try {
          //--- Process documents for textconversion
          try {
            // Conversion runs only when content indexing is enabled in config and
            // IndexServerImpl.canIndexContent() allows it; an exception here is rethrown to the
            // big catch, which records it in exp and lets run() continue to stats and recovery.
            if ((IndexServerConfig.isEnabled("enableContentIndexing", true))
                 && (IndexServerImpl.canIndexContent())) 
              processForConversion(job.entries);
          } catch (Exception ce) {
            cat.error("IdolIndexJob.run: caught exception in processForConversion(): "+ce.getMessage());
            ce.printStackTrace();
            throw ce;
          }
          if (stop) {
            setStatus(9);
            return;
          }
          // A filter failure is only logged, so the later phases still run on whatever clientData
          // entries received before the failure.
          try {
            //--- Apply filters to handle documents
            filter(job.entries, indexmetadataonly);
          } catch (Exception fe) {
            fe.printStackTrace();
            cat.error("IdolIndexJob.run: caught exception in filter(): "+fe.getMessage());        
          }
          // t1 - t0 is reported as the filter time and includes the text-conversion wait.
          t1 = System.currentTimeMillis();
          if (stop) {
            setStatus(9);
            return;
          }
          String idx = null;
          //--- Index/DRE objects that does not have any content (metadata only)
          try {
            // getIdx returns null when no DocumentIdx entry has text, and "" only when the entry
            // list is empty; both skip indexIdx below.
            idx = getIdx();
          } catch (Exception ide) {
            cat.error("IdolIndexJob.run: caught exception in getIdx(): "+ide.getMessage());
            throw ide;
          }
          if (IndexServerConfig.isEnabled("verbose")) 
            cat.info("IdolIndexJob.run: Idx = "+idx);
          if ((idx != null) && (idx.length() != 0)) {
            try {
              // Metadata-only IDX documents go first, then the FSF envelopes, then the
              // replacements.
              indexIdx(idx, metacount);
            } catch (Exception ie) {
              cat.error("IdolIndexJob.run: caught exception indexing metadata only: "+ie.getMessage());
              throw ie;
            }
          }
          if (stop) {
            setStatus(9);
            return;
          }
          //--- Index/DRE objects that has content (metadata + textconversion)
          try {
            // Splits envelope entries into size-limited FSF submissions and then deletes their
            // temp files.
            indexDocs();
          } catch (Exception de) {
            cat.error("IdolIndexJob.run: caught exception indexing content: "+de.getMessage());
            throw de;
          }
          // Besides building the text, this marks ReplaceData entries whose handle is still
          // pending in an earlier job as waitForIndex, so they feed the waiting loop below.
          String rdata = getReplaceData();
          if (IndexServerConfig.isEnabled("verbose")) 
            cat.info("IdolIndexJob.run: replace data = "+rdata);
          if ((rdata != null) && (rdata.length() != 0)){
            try {
              replace(rdata, replacecount);
            } catch (Exception re) {
              cat.error("IdolIndexJob.run: caught exception indexing replace data: "+re.getMessage());
              throw re;
            }
          }
          if (stop) {
            setStatus(9);
            return;
          }
          //--- Check if there are any waiting data and DRE them.
          boolean brep = true;
          // Both flags start true so the loop below runs at least one round.
          boolean benv = true;
          // Repeats until no entry is flagged waitForIndex or the job is stopped, with a 5 second
          // sleep between rounds. Apart from stop, the loop has no upper bound; it depends on
          // isAheadPending eventually returning false for every waiting handle.
          while (((brep) || (benv)) && (!stop)) {
            //--- Check for any waiting for index data
            if (brep = hasWaitingReplace()) {
              if (cat.isDebugEnabled())
                cat.debug("IdolIndexJob.run: has waiting replace data...");
              // getWaitingReplaceData returns the text and reports its document count through this
              // one-element Vector.
              Vector vrcount = new Vector(1);
              String repdata = getWaitingReplaceData(vrcount);
              if (repdata != null) {
                if (cat.isDebugEnabled())
                  cat.debug("IdolIndexJob.run: indexing replace(wait) data...");
                try {
                  Integer rint = (Integer)vrcount.firstElement();
                  int count = ((rint == null) ? 0 : rint.intValue());
                  replace(repdata, count);
                } catch (Exception re) {
                  cat.error("IdolIndexJob.run: caught exception indexing replace(wait) data: "+re.getMessage());
                  throw re;
                }
              }
              vrcount.clear();
              vrcount = null;
            }
            //--- Check if there are any waiting addVersion data
            if (benv = hasWaitingEnvelope()) {
              if (cat.isDebugEnabled())
                cat.debug("IdolIndexJob.run: has waiting addVersion envelope data...");
              // Filled by getWaitingEnvelopes with every entry released this round, so their temp
              // files can be removed after the import.
              Vector ventries = new Vector(1);
              String wenv = getWaitingEnvelopes(ventries);
              if (wenv != null) {
                try {
                  if (cat.isDebugEnabled())
                    cat.debug("IdolIndexJob.run: indexing addVersion envelope(wait) data...");
                  index(wenv, ventries.size());
                } catch (Exception ie) {
                  cat.error("IdolIndexJob.run: caught exception indexing envelope(wait) data: "+ie.getMessage());
                  throw ie;
                }
                try {
                  // deleteTempFiles skips entries still marked waitForIndex, so files for
                  // envelopes released later remain on disk.
                  deleteTempFiles(ventries);
                } catch (Exception fe) {
                  cat.error("IdolIndexJob.run: caught exception deleting temp(wait) files: "+fe.getMessage());
                  throw fe;
                }
              }
              ventries.clear();
              ventries = null;
            }
            //--- Check again
            benv = hasWaitingEnvelope();
            brep = hasWaitingReplace();
            if ((brep) || (benv)) {
              if (cat.isDebugEnabled())
                cat.debug("IdolIndexJob.run: sleeping for 5 sec...");
              try {
                Thread.sleep(5000); //--- Sleep and retry
              } catch (Exception se) {}
            }
          } //--- while ((brep) || (benv))
          if (stop) {
            setStatus(9);
            return;
          }
        } catch (Exception re) { //--- catch for the big try block
          cat.error("IdolIndexJob.run: caught exception indexing: "+re+": "+re.getMessage());
          exp = re;
        }
        cat.info("Indexed (job): "+indexedCount+"/"+job.entries.size());
        //--- Update summary for newly created handles
        boolean gensum = IndexServerConfig.isEnabled("generateSummary");
        boolean canixcontent = IndexServerImpl.canIndexContent();  //--- Is the license OK?
        boolean ixcontent = IndexServerConfig.isEnabled("enableContentIndexing", true);
        boolean rwmode = IndexServerImpl.getServer().isDSServerRW();
        cat.info("IdolIndexJob.run: generatesummary = "+gensum+", canixcontent(lic) = "+canixcontent+", ixcontentenabled = "+ixcontent+"; indexmetadatonly = "+indexmetadataonly+"; rwmode = "+rwmode);
        if ((gensum) && (canixcontent) && (ixcontent) && (rwmode)) {
          cat.info("IdolIndexJob.run: processing summary; exp = "+exp);
          if (exp == null) {
            // Returns addVersion entries as DSHandle objects and other envelope entries as handle
            // strings, or null when there are none.
            Vector vhandles = getHandlesForUpdateSummary();
            cat.info("IdolIndexJob.run: processing summary; vhandles = "+vhandles);
            if (vhandles != null) {
              cat.info("IdolIndexJob.run: submitting "+vhandles.size()+" handles for updateSummary...");
              UpdateSummary.getUpdateSummary().add(vhandles);
            }
          }
        }
        // t2 - t1 is reported as the index time and covers the IDX, envelope, replace and waiting
        // phases plus the summary submission.
        long t2 = System.currentTimeMillis();
        //--- Update stats
        IndexServerImpl.updateIdolIndexStats((t1-t0), (t2-t1), totalfilesize, job.getCount());
        if (IndexServerConfig.isEnabled("timing"))  {
          cat.info("IdolIndexJob.run: count = "+job.getCount()+"; time to filter = "+(t1-t0)+" ms.; "+
                    "time to index = "+(t2-t1)+" ms."+
                    ((totalfilesize != 0) ? ("; total file size = "+totalfilesize) : ""));
        }
      } 
      else if (job.operation == 2) {
        //--- Delete:
        long t0 = System.currentTimeMillis();
        // The delete list is a single ActionParameter "Docs" holding every handle, so the whole
        // batch is one server request.
        Vector handles = getHandlesListForDelete();
        if ((handles != null) && (handles.size() != 0))
          delete(handles);
        cat.info("Deleted: "+indexedCount+"/"+job.entries.size());
        long t1 = System.currentTimeMillis();
        if (IndexServerConfig.isEnabled("timing"))  {
          cat.info("IdolIndexJob.run: time to delete = "+(t1-t0)+" ms.");
        }
      }
      // Handles that failed in either operation are handed to the manager's recovery first, then
      // checked against the index in groups of 100.
      if ((recoverData != null) && (recoverData.size() != 0)) {
        //--- Some objects could not be indexed.
        cat.info("IdolIndexJob.run: Submitting recovery list for recovery; count = "+recoverData.size()+"...");
        IdolIndexMgr.getIdolIndexMgr().submitToRecovery(recoverData);
        //--- Do a search to see which documents did get SUCCESSFULLY indexed the last time around
        int ix = 0;
        int chunk = 100;
        // With 250 recovery entries the groups cover positions 0-99, 100-199 and 200-249; the next
        // start, 300, is past the end, so getRecoverHandles returns null and the loop ends.
        Vector vhs = getRecoverHandles(ix, chunk);
        while (vhs != null) {
          if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob.run: looking for these failed handles: "+vectorToCsv(vhs));
          // An empty or null search result means none of the group is in the index, so the whole
          // group is re-indexed as metadata.
          Vector found = IdolAdmin.searchHandles(vhs);
          if ((found == null) || (found.size() == 0)) {
            cat.info("*** returned search result is null - meta-index all handles.");
            metaIndex(vhs);
          } else {
            // Matching sizes are taken to mean every handle in the group was found.
            if (found.size() == vhs.size()) {
              cat.info("*** IdolIndexJob.run: all handles are found - nothing to do.");
              //--- Ignore them as they were recovered by the previous successful indexing
            } else {
              cat.info("IdolIndexJob.run: There are missing handles...");
              Vector missing = new Vector();
              for (int j=0; j<vhs.size(); j++) {
                String vh = (String)vhs.elementAt(j);
                if (!found.contains(vh)) 
                  missing.addElement(vh);
              }
              cat.info("IdolIndexJob.run: Found "+missing.size()+" handles missing.");
              metaIndex(missing);
            }
          }
          ix+=chunk;
          vhs = getRecoverHandles(ix, chunk);
        }
        // Recovery entries that were addVersion entries are re-indexed as metadata and then sent
        // again for summary generation.
        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.run: calling addVersionHandlesFromRecoverData...");
        //--- Metadata index the addVersion handles from the recovery list
        Vector vadd = addVersionHandlesFromRecoverData();
        cat.info("IdolIndexJob.run: vadd = "+vadd);
        if ((vadd != null) && (vadd.size() != 0)) {
          if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob.run: metadata index addVersion handles from recoverData...");
          metaIndex(vadd);
          //--- reset summary with new data for all addVersion handles from RecoverData
          Vector vents = getEntriesFromHandles(vadd);
          // The Vector passed on here holds JobEntry objects rather than handle strings.
          if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob.run: submitting "+vents.size()+" addVersion entries from recoverData to reset summary...");
          UpdateSummary.getUpdateSummary().add(vents);
        }
        // The recovery maps are emptied once processed; the manager was given the same Vector
        // earlier.
        for (int i=0; i<recoverData.size(); i++) {
          Map map = (Map)recoverData.elementAt(i);
          if (map != null) {
            map.clear();
            map = null;
          }
        }
        recoverData.clear();
        recoverData = null;
      }
      // Status ends at 7 even when the indexing phase stored an exception in exp, since that catch
      // does not change status; only stop leads to 9 on this path.
      timeCompleted = System.currentTimeMillis();
      setStatus((stop) ? 9 : 7);  //--- aborted : completed
      //--- Update statistics
      IndexServerImpl.updateIDOLJobStop(threadname);
    } catch (Exception e) {
      setStatus(9);
      cat.error("IdolIndexJob.run: Exception caught: "+e.getMessage());
      exp = e;
      timeCompleted = System.currentTimeMillis();
    }
  }

  private void indexDocs() throws Exception {
    // Splits the envelope data into roughly equal FSF submissions: with totalfilesize 250 and
    // maxfsfjobsize 100, numjobs is 3 and jobsize 83; with totalfilesize 0, numjobs is 1 and
    // jobsize 0.
    int numjobs = (int)(totalfilesize/IdolIndexMgr.maxfsfjobsize) + 1;
    long jobsize = totalfilesize/numjobs;
    String envxml = null;
    int count = 0;
    long jsize = 0;
    String handles = null;
    //--- submit a number of jobs based on the total file size
    for (int i=0; i<numjobs; i++) {
      if (stop) 
        break;
      try {
        //--- Last iteration should get the rest of objData so long jobsize is 0
        long size = (((i+1) < numjobs) ? jobsize : 0);
        Map map = getEnvXML(size);
        // A null map means no envelope elements remain, so the method returns at once, before the
        // temp-file cleanup below.
        if (map == null)
          return;
        //--- Unpack the  data
        envxml = (String)map.get("envxml");
        // The map is built by getEnvXML, which always fills these four keys when it returns
        // non-null.
        count = ((Integer)map.get("count")).intValue();
        jsize = ((Long)map.get("size")).longValue();
        handles = (String)map.get("handles");
      } catch (Exception xe) {
        cat.error("IdolIndexJob.indexDocs: caught exception in getEnvXML: "+xe.getMessage());
        throw xe;
      }
      if (IndexServerConfig.isEnabled("verbose")) 
        cat.info("IdolIndexJob.indexDocs: EnvXML = "+envxml);
      if ((envxml != null) && (envxml.length() != 0)) {
        try {
          cat.info("IdolIndexJob.indexDocs: submitting index job "+(i+1)+"/"+numjobs+" to FSF: count = "+count+"; size = "+jsize+"; handles = "+handles);
          // The timeout clock restarts for each submission, so a job with several FSF batches is
          // not judged against one overall limit.
          indexStarted = System.currentTimeMillis();
          index(envxml, count);
        } catch (Exception ie) {
          cat.error("IdolIndexJob.indexDocs: caught exception indexing content: "+ie.getMessage());
          throw ie;
        }
      }
    } 
    try {
      // Temp files for entries still marked waitForIndex are kept for the waiting loop in run().
      deleteTempFiles(job.entries);
    } catch (Exception fe) {
      cat.error("IdolIndexJob.indexDocs: caught exception deleting temp files: "+fe.getMessage());
      throw fe;
    }
  }
 
  /**
   * Cancelling an IDOL indexing job
   */
  public void cancelJob() {

    // Sets stop first so every polling loop in the running thread also breaks; without a recorded
    // server job id there is nothing to cancel remotely.
    cat.info("*** IdolIndexJob.cancelJob called; jobid = "+currentjobid);
    stop = true;
    if (currentjobid == null) {
      cat.info("*** IdolIndexJob.cancelJob: no current job id. Returning.");
      return;
    }
    try {
      AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, 
                                                      IdolIndexMgr.iACIPort);
      // aciConnectionTimeout is in minutes; for example 5 gives 5*60*1000 = 300000 ms for both the
      // socket timeout and the overall wait below.
      aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60*1000);
      //--- Set the timer for this connection so we don't block or wait for too long.
      aciStatusConn.setRetries(0);
      //--- The AciAction we use to make requests
      AciAction aciStatusAction = new AciAction("IndexerGetStatus");
      //--- Make the request parameters for the IndexerGetStatus command.
      aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
      // The cancel request rides on IndexerGetStatus, and the same action, including
      // IndexAction=Cancel, is sent on every poll.
      aciStatusAction.setParameter(new ActionParameter("IndexAction", "Cancel"));
      aciStatusAction.setParameter(new ActionParameter("Priority", "100"));
      AciResponse resp = null;
      String sJobStatus = null;
      String desc = null;
      String endtime = null;
      int n = 0;
      int nsleep = 500;  //--- 0.5 sec
      long t0 = System.currentTimeMillis();
      while (true) {
        //--- Sleep (initially 0.5 sec; after 2 retries, increase it to (1 sec)
        try {
          // The first two polls come after 0.5 s each; from then on nsleep is 1000, so each later
          // poll waits 1 s.
          Thread.sleep(nsleep);
        } catch (Exception te) {}
        n++;  //--- retry counter
        if (n == 2)
          nsleep *= 2;  //--- Increase the sleep interval to 1 sec
        // executeAci retries a failed call up to maxGetStatusRetry attempts before throwing, which
        // ends this method through the catch below.
        resp = executeAci(aciStatusConn, aciStatusAction);
        if (cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose")) {
          cat.debug("CancelJob: aciResponse = " + resp.toString());
        }

        //--- Find the status
        sJobStatus = resp.getTagValue("status", "");
        endtime = resp.getTagValue("end_time", "");
        desc = resp.getTagValue("description", "");

        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.cancelJob: waiting for job completion, id = "+id+"; status = "+sJobStatus);

        //--- Job completed?
        if ((sJobStatus.equals("-1")) || (endtime.equalsIgnoreCase("Finished")) || (desc.equalsIgnoreCase("Finished"))) {
          // The server job counts as done when status is "-1" or when end_time or description
          // reads "Finished" (case-insensitive).
          break;
        }
        //--- Others
        if ((System.currentTimeMillis()-t0) > (IdolIndexMgr.aciConnectionTimeout*60*1000)) {
          // The limit is measured from just before the first poll, using the same minute value as
          // the connection timeout.
          cat.error("IdolIndexJob.cancelJob: timed out cancelling a job.");
          break;
        }
      }
      cat.info("IdolIndexJob.cancelJob on jobid = "+currentjobid+": Done.");
    } catch (Exception e) {
      cat.error("IdolIndexJob.cancelJob: caught exception: "+e+": "+e.getMessage());
    }
  }
    
  /**
   * Get total processing time
   */
  public long getProcessingTime() { return (timeCompleted-timeStarted); }

  /**
   * Is job completed
   */
  public boolean isDone() { return ((status == 7) || (status == 9)); }

  /**
   * Get last exception
   */
  public Exception getException() { return exp; }

  /**
   * Set exception
   */
  public void setException(Exception e) { exp = e; }

  /**
   * Get job status
   */
  public int getStatus() { return status; }

  /**
   * Set job status
   */
  public synchronized void setStatus(int stat) { if (stat>status) status = stat; }

  /**
   * Stop thread
   */
  public void stopIt() { stop = true; }

  /**
   * Whether the job times out
   */
  public boolean timedOut() {
    // Only a running job (status 4) can time out; the clock starts at indexStarted, which
    // indexDocs resets before each FSF submission.
    if (status == 4) {
      if ((System.currentTimeMillis()-indexStarted) > (IdolIndexMgr.timeout*60*1000)) {
        cat.error("***IdolIndexJob.timedout: thread = "+threadname+": This indexing job has timed out.");
        return true;
      }
    }
    return false;
  }

  /**
   * Override equals method of Object
   */
  public boolean equals(Object obj) {
    return (obj instanceof IdolIndexJob) && (this.id == ((IdolIndexJob)obj).id);
  }

  //------------ Locals 

  /**
   * Check for existence of handle in this job
   */
  public boolean containsHandle(String handle) {
    // Compares each entry's handle string with the given handle; null entries are skipped.
    if ((job.entries == null) || (job.entries.size() == 0)) return false;
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if (ent != null) {
        if (ent.dshandle.toString().equals(handle))
          return true;
      }
    }
    return false;
  }

  /**
   * Apply filters to handles
   */
  private void filter(Vector ents, boolean forceUseIdx) throws DSException {
    // Builds each entry's clientData and fills it with mapped properties and, for envelopes,
    // content file paths; entries with no objdata are left untouched.
    try {
      if ((ents == null) || (ents.size() == 0)) return;
      for (int i=0; i<ents.size(); i++) {
        JobEntry entry = (JobEntry)ents.elementAt(i);
        if ((entry != null) && (entry.objdata != null) && (entry.objdata.size() != 0)) {
          String handle = entry.dshandle.toString();
          boolean hasContent = false;
          boolean useReplace = false;
          boolean useEnvelope = false;
          // When forceUseIdx is true all three flags stay false, so every entry becomes a
          // DocumentIdx.
          if (!forceUseIdx) {
            // Content counts only when hasFileContent is set and at least one of the two
            // content-element properties is present.
            hasContent = entry.hasFileContent 
                      && ((entry.getObjDataProp("contentelements") != null) || 
                          (entry.getObjDataProp("textcontentelements") != null));
            // Any existing Document not created in this batch uses replace; because useReplace is
            // tested first, an entry that also qualifies as an envelope becomes ReplaceData.
            useReplace = (!entry.created && IndexUtil.isTypeOf(handle, "Document"));
            // Envelopes are for entries with content that were either created or given a new
            // version in this batch.
            useEnvelope = (hasContent && (entry.created || entry.addVersion));
          }
          if (IndexServerConfig.isEnabled("verbose"))
            cat.info("IdolIndexJob.filter: processing "+handle+"; useReplace = "+useReplace+"; useEnvelope = "+useEnvelope);
          // Exactly one of ReplaceData, DocumentEnvelope or DocumentIdx is assigned here, and
          // every addProperty call below casts to the kind chosen.
          if (useReplace) 
            entry.clientData = new ReplaceData(handle);
          else if (useEnvelope) {
            entry.clientData = new DocumentEnvelope(handle);
            // Only envelope entries add to totalfilesize, since only their content travels to the
            // FSF service.
            totalfilesize += entry.filesize;
          }
          else {
            // metaIndex calls filter again on entries that may already hold a DocumentEnvelope;
            // that envelope is closed before the DocumentIdx replaces it.
            if (forceUseIdx) {
              if (entry.clientData != null) {
                if (entry.clientData instanceof DocumentEnvelope) 
                  ((DocumentEnvelope)entry.clientData).close();
                entry.clientData = null;
              }
            }
            entry.clientData = new DocumentIdx(handle);
          }
          //--- Prepare the document for indexing
          for (int j=0; j<entry.objdata.size(); j++) {
            // The content-element properties are skipped here and handled as files further down.
            PropData pdat = (PropData)entry.objdata.elementAt(j);
            if ((pdat != null) && (pdat.name != null) && 
                (!pdat.name.equals("contentelements")) && (!pdat.name.equals("textcontentelements"))) {
              //--- Assuming the multi strings to be csv
              String sval = getPropVal(pdat);
              //--- Get the property name mapped to IDOL's needs
              String pname = getMappedPropName(pdat);
              if (sval != null) { 
                //--- Trim it 
                sval = sval.trim();
                
                if (IndexServerConfig.isEnabled("verbose"))
                  cat.info("IdolIndexJob.filter: Adding property: "+pname+" = "+sval);
                // For acl and parent properties, replace and IDX data get one value per
                // comma-separated item ("a, b" becomes two str_acl values "a" and "b"), while an
                // envelope gets the whole string once under the name with "_fsf" appended.
                if ((pname.equals("str_acl")) || (pname.equals("str_parents")) || (pname.equals("str_directparents"))) {
                  if (useReplace) {
                    Vector vals = csvToVector(sval);
                    if (vals != null) {
                      for (int k=0; k<vals.size(); k++) {
                        String val = (String)vals.elementAt(k);
                        ((ReplaceData)entry.clientData).addProperty(pname, val);
                      }
                    } //--- skip it otherwise
                  } else if (useEnvelope) 
                    ((DocumentEnvelope)entry.clientData).addProperty(pname+"_fsf", sval);
                  else {
                    Vector vals = csvToVector(sval);
                    if (vals != null) {
                      for (int k=0; k<vals.size(); k++) {
                        String val = (String)vals.elementAt(k);
                        ((DocumentIdx)entry.clientData).addProperty(pname, val);
                      }
                    } //--- skip it otherwise
                  }
                } else {
                  if (useReplace)
                    ((ReplaceData)entry.clientData).addProperty(pname, sval);
                  else if (useEnvelope)
                    ((DocumentEnvelope)entry.clientData).addProperty(pname, sval);
                  else
                    ((DocumentIdx)entry.clientData).addProperty(pname, sval);
                }
              } else {
                //--- if it's a date property and it doesn't have a value
                if (pdat.type == DSPropTypes.DATE) {  //--- then mark it for deletion
                  // A date property without a value is sent as an empty value for replace and IDX
                  // data; envelopes leave it out.
                  if (useReplace)
                    ((ReplaceData)entry.clientData).addProperty(pname, "");  //--- add it 
                  else if (!useEnvelope) 
                    ((DocumentIdx)entry.clientData).addProperty(pname, "");  //--- add it only if it's not an envelope
                }
              }
            }
          }
          // Only replace data can remove fields from an indexed document, so deleted properties
          // and the lock owner are handled for ReplaceData alone.
          if (useReplace) {
            //--- Look for any deleted properties in this DSHandle
            Vector delprops = (Vector)entry.getData("DELETEDPROPS");
            if ((delprops != null) && (delprops.size() != 0)) {
              for (int k=0; k<delprops.size(); k++) {
                String dpname = (String)delprops.elementAt(k);
                // The property's type is unknown here, so all four prefixes from getMappedPropName
                // are removed; "title" becomes str_title, txt_title, num_title and date_title.
                if ((dpname != null) & (dpname.length() != 0)) {
                  if (cat.isDebugEnabled()) 
                    cat.debug("IdolIndexJob.filter: adding deleted property "+dpname+" to Replace data.");
                  ((ReplaceData)entry.clientData).addDeletedProperty("str_"+dpname);
                  ((ReplaceData)entry.clientData).addDeletedProperty("txt_"+dpname);
                  ((ReplaceData)entry.clientData).addDeletedProperty("num_"+dpname);
                  ((ReplaceData)entry.clientData).addDeletedProperty("date_"+dpname);
                }
              }
            }
            //--- If not locked, then lockedBy must be removed always
            if (entry.getObjDataProp("lockedBy") == null) 
              ((ReplaceData)entry.clientData).addDeletedProperty("str_lockedBy");
          }

          //--- Add files and/or content to the document
          if ((IndexServerConfig.isEnabled("enableContentIndexing", true)) 
               && (IndexServerImpl.canIndexContent())
               && !useReplace) {
            // Text content elements take priority; the raw content elements are used only when
            // there are none.
            if (useEnvelope) {
              DSContentElement[] ces = (DSContentElement[])entry.getObjDataProp("textcontentelements");
              if (ces == null)
                ces = (DSContentElement[])entry.getObjDataProp("contentelements");
              if ((ces != null) && (ces.length != 0)) {
                for (int k=0; k<ces.length; k++) {
                  if (ces[k] != null) {
                    //--- Create temp file, add them by file path
                    String filename = getContentFilename(entry, handle, ces[k]);
                    // getContentFilename returns the element's own local file or a temp copy it
                    // marks for deletion, or null, in which case that element is skipped.
                    if (filename != null) {
                      if (IndexServerConfig.isEnabled("verbose"))
                        cat.info("IdolIndexJob.filter: Adding content to "+handle+"; filename = "+filename);
                      ((DocumentEnvelope)entry.clientData).addFilePath(filename);
                    }
                  }
                }
              }
            } 
            else if (entry.addVersion && forceUseIdx)
              ((DocumentIdx)entry.clientData).addFileContent(" ");
          }
        }  //--- if ((entry != null) ...
      } //--- for (int i=0; i<ents.size(); i++) {
    } catch (Exception e) {
      // Any failure is rewrapped as an INTERNAL_ERROR DSException; entries processed before the
      // failure keep the clientData already set.
      cat.error("IdolIndexJob.filter: Caught exception: "+e.getMessage());
      throw new DSException(DSException.INTERNAL_ERROR, "IdolIndexJob.filter: Caught exception: "+e.getMessage());
    }
  }

  /**
   * Index IDX string
   */
  private void indexIdx(String sidx, int count) throws Exception {
    // Submits IDX text with retries, then polls the server's IndexerGetStatus until the job
    // finishes, is cancelled, or is pending commit under delayed sync.
    if ((sidx == null) || (sidx.length() == 0)) return;
    int retry = 0;
    int procount = 0;
    String currentjobid = null;
    String idxfilename = null;
    // The first reference in the IDX names the temp file when useIdxFile is set.
    String fhandle = getFirstHandleFromIdx(sidx); //--- For temp file prefixing
    try {
      // The outer loop repeats only when submission fails; after one successful submission and its
      // status poll, it leaves through the break at the end.
      while (true) {
        cat.info("Submitting to IDOL for indexing("+retry+"): "+getHandlesFromIdx(sidx));
        try {
          // With useIdxFile the IDX goes through a temp file to IdolAdmin.dreAdd; otherwise it is
          // sent directly through IndexingService into database db_0, encoded as UTF8.
          if (IdolIndexMgr.useIdxFile) {
            //--- Put it in temp idx file
            idxfilename = IndexUtil.tempIdxFileFromString(sidx, fhandle);
            currentjobid = IdolAdmin.getIdolAdmin().dreAdd(idxfilename);
          } else {
            IndexingService indexingService = new IndexingService(IdolIndexMgr.idolServer, 
                                                                  IdolIndexMgr.iNDXPort);
            ArrayList indexParameters = new ArrayList();
            indexParameters.add(new ActionParameter("DREDbName", "db_0"));
            indexingService.setIndexEncoding("UTF8");
            // indexingServiceTimeout is in seconds; 30 becomes 30000 ms.
            indexingService.setIndexTimeout(IdolIndexMgr.indexingServiceTimeout*1000);
            long id = indexingService.dreAdd(sidx, indexParameters);
            currentjobid = Long.toString(id);
          }
        } catch (Exception e) {
          cat.error("IdolIndexJob.indexIdx: useIdxFile="+IdolIndexMgr.useIdxFile+": caught exception: "+e.getMessage());
          retry++;
          // With maxIndexRetry 3, the third failed attempt throws; the first two are each followed
          // by a 10 second sleep and a retry.
          if (retry >= IdolIndexMgr.maxIndexRetry)
            throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.indexIdx: useIdxFile="+IdolIndexMgr.useIdxFile+": caught exception: "+e.getMessage());
          try {
            Thread.sleep(10000);  /*sleep 10sec*/
          } catch (Exception te) {}
          cat.info("IdolIndexJob.indexIdx: retry "+retry+"...");
          // The temp file of the failed attempt is removed so the next attempt writes a fresh one.
          if ((IdolIndexMgr.useIdxFile) && (idxfilename != null)) {
            try {
              new File(idxfilename).delete();
            } catch (Exception de) {}
          }
          continue; //--- Try again
        }
        //--- Aci action connection
        AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
        aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60*1000);
        //--- Set the timer for this connection so we don't block or wait for too long.
        aciStatusConn.setRetries(0);
        //--- The AciAction we use to make requests
        AciAction aciStatusAction = new AciAction("IndexerGetStatus");
        //--- Make the request parameters for the IndexerGetStatus command.
        aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
        AciResponse resp = null;
        String sJobStatus = null;
        String spct = null;
        String desc = null;
        String endtime = null;
        int n = 0;
        int nsleep = 500;  //--- 0.5 sec
        // This loop has no elapsed-time limit of its own; it ends on stop, completion,
        // delayed-sync pending commit, or an exception from executeAci after its retries.
        while (true) {
          //--- Sleep (initially 0.5 sec; after 2 retries, increase it to (1 sec)
          try {
            Thread.sleep(nsleep);
          } catch (Exception te) {}
          n++;  //--- retry counter
          if (n == 2)
            nsleep *= 2;  //--- Increase the sleep interval to 1 sec
          resp = executeAci(aciStatusConn, aciStatusAction);
          if (cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose")) {
            cat.debug("aciResponse = " + resp.toString());
          }

          //--- Find the status
          sJobStatus = resp.getTagValue("status", "");
          spct = resp.getTagValue("percentage_processed", "");
          endtime = resp.getTagValue("end_time", "");
          desc = resp.getTagValue("description", "");

          if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob.indexIdx: waiting for job completion, id = "+this.id+"; status = "+sJobStatus+"; percent = "+spct);

          //--- Job completed? or cancelled?
          if (stop || (sJobStatus.equals("-1")) || (endtime.equalsIgnoreCase("Finished")) || (desc.equalsIgnoreCase("Finished"))) {
            break;
          }
          // With delayed sync configured, status "-34" or a "Pending commit" description is
          // treated as done, so the method does not wait for the commit.
          if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
            cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" sJobStatus: "+sJobStatus); 
            break;
          }
           
        }
        //--- Find how much documents processed
        String sproc = resp.getTagValue("documents_processed", "");
        // When documents_processed is absent the count is estimated from the percentage: for count
        // 40 and "75", 75*40/100 = 30; multiplying first avoids losing the fraction to integer
        // division.
        if ((sproc == null) || (sproc.length() == 0)) {
          if (cat.isDebugEnabled())
            cat.debug("*** indexIdx: percentage processed = "+spct);
          if ((spct != null) && (spct.length() != 0)) {
            int pct = 0;
            try {
              pct = Integer.parseInt(spct);
            } catch(Exception ie) {}
            procount = pct * count/100;
          }
        } else { 
          try {
            procount = Integer.parseInt(sproc);
          } catch(Exception ie) {}  
        }
        // procount keeps any value from a previous failed attempt only in theory, since the loop
        // exits after the first successful submission.
        indexedCount += procount;
        cat.info("Indexed "+procount+"/"+count);
        // The response does not say which documents failed, so every handle reported by
        // getIdxHandles goes to recovery; that lists all DocumentIdx entries of the job, not only
        // those in this IDX.
        if ((procount < count) && (!stop)) {
          cat.info("*** Description: "+desc); //--- really don't know which ones wasn't indexed
          cat.info("*** Affected handles = "+getIdxHandles());
          addHandlesToRecoveryList(getIdxHandles(), "Indexing error: "+desc);
        }
        if ((IdolIndexMgr.useIdxFile) && (idxfilename != null)) {
          if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob.indexIdx: deleting temp idx file ...");
          try {
            new File(idxfilename).delete();
          } catch (Exception de) {}
        }
        break;  //--- normal exit
      }
    } catch (Exception e) {
      // The temp file is removed on any failure before the exception is rethrown to the caller.
      if ((IdolIndexMgr.useIdxFile) && (idxfilename != null)) {
        try {
          new File(idxfilename).delete();
        } catch (Exception de) {}
      }
      cat.error("IdolIndexJob.indexIdx: caught exception: "+e+": "+e.getMessage());
      throw e;
    }
  }

  /**
   * Execute ACI status
   */
  private AciResponse executeAci(AciConnection conn, AciAction action) throws Exception {
    // Runs one ACI action, retrying up to maxGetStatusRetry attempts with 10 seconds between them;
    // with 3, three failures throw and two sleeps happen.
    AciResponse resp = null;
    int retry = 0;
    while (true) {
      try {
        resp = conn.aciActionExecute(action);
        return resp;
      } catch (Exception e) {
        cat.warn("IdolIndexJob.executeAci (getstatus): caught exception: "+e+": "+e.getMessage());
        retry++;
        if (retry >= IdolIndexMgr.maxGetStatusRetry) {
          throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.executeAci (getstatus): caught exception: "+e+": "+e.getMessage());
        }
      }
      try {
        Thread.sleep(10000); //--- sleep 10sec
      } catch (Exception te) {}
      cat.info("IdolIndexJob.executeAci (getstatus): retry "+retry+"...");
    }
  }

  /**
   * Index EnvXML string
   */
  private void index(String sEnvXML, int count) throws Exception {

    AciResponse aciImportResp = null;
    int retry = 0;
    // The loop repeats only for submission failures the ACI client reports as "Failed to execute";
    // once a response arrives it is checked once and the loop ends.
    while (true) {
      // getEnvHandles lists every envelope entry of the job, not only those in this submission.
      cat.info("Submitting to FSF for indexing("+retry+"): count = "+count+"; total file size = "+totalfilesize+": "+getEnvHandles());
      //--- Create the action to execute
      try {
        AciConnection aciConn = new AciConnection(IdolIndexMgr.fsfServer, IdolIndexMgr.iFSFPort);
        //--- Set no-retry on the service
        aciConn.setRetries(0);
        aciConn.setTimeout(IdolIndexMgr.fsftimeout*60*1000);

        //--- The name of the import job we want to use
        String sJobName = "Import";

        //--- Build up an Aci Action for the envelope import
        AciAction aciImportAction = new AciAction("ImportEnvelope");
        aciImportAction.setParameter(new ActionParameter("JobName", sJobName));
        aciImportAction.setParameter(new ActionParameter("EnvelopeXML", sEnvXML));
        // The import is non-blocking, so the response carries an indexID that can be polled or
        // cancelled later.
        aciImportAction.setParameter(new ActionParameter("blocking", "false"));

        //--- Execute the import action
        if (retry > 0)
          cat.info("IdolIndexJob.index: Submitting index job...retry count = "+retry);
        aciImportResp = aciConn.aciActionExecute(aciImportAction);
      } catch (Exception e) {
        cat.error("IdolIndexJob.index (fsf): Caught exception calling aciActionExecute: " + e.getMessage());

        //--- Retry only when the execution failed
        if (!e.getMessage().startsWith("Failed to execute")) {
          // Any other failure is thrown at once without retrying.
          throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.index (fsf): Caught exception calling aciActionExecute: " + e.getMessage());
        }
        try {
          Thread.sleep(10000);  /*sleep 10sec*/
        } catch (Exception te) {}
        retry++;
        // The sleep comes before this check, so with maxIndexRetry 3 there are three attempts and
        // three 10 second sleeps before giving up.
        if (retry >= IdolIndexMgr.maxIndexRetry) {
          cat.error("IdolIndexJob.index: Giving up. Throwing exception.");
          throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.index (fsf): Caught exception calling aciActionExecute: " + e.getMessage());
        }
        continue; //--- Try again
      }

      // Any exception in this block, including the reportAllErrors one, is rewrapped and thrown
      // without a retry.
      try {
        //--- Check for a successful request
        if (!aciImportResp.checkForSuccess()) {
          cat.error("IdolIndexJob.index: There was a problem with the Import request");
          throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.index: There was a problem "+
            "with the Import request: " + aciImportResp.toString());
        }

        if (cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose")) {
          cat.debug("*** response = " + aciImportResp.toString());
        }
        int impcount = 0;
        // Counts envelopes the service reports as not imported; each is also added to recovery
        // with its error code and message.
        int importErrorCount = 0;
        //--- Get the documents_imported command
        AciResponse env = aciImportResp.findFirstOccurrence("envelope");
        String ercode = null, imerror = null;
        // Walks the envelope elements of the response in order and stops at the first one without
        // a reference.
        while (env != null) {
          String handle = env.getTagValue("reference");
          if (handle == null) break;
          String icount = env.getTagValue("documents_imported");
          // A documents_imported value of "0" marks that envelope's handle as failed.
          if (icount.equals("0")) {
            importErrorCount++;
            ercode = env.getTagValue("import_errorcode");
            imerror = env.getTagValue("import_error");
            String msg = "import error: "+handle+"; error_code = "+ercode+"; error = "+imerror;
            cat.error(msg);
            addToRecoveryList(handle, msg);
          } else {
            cat.info("imported: "+handle);
            impcount++;
          }
          env = env.next();
        }
        // envelopes_indexed adds to indexedCount; a missing or non-numeric value counts as 0.
        String scount = aciImportResp.getTagValue("envelopes_indexed");
        // The import's index job id is stored in the field so cancelJob can cancel it and the
        // optional wait below can follow it.
        currentjobid = aciImportResp.getTagValue("indexID");
        int ixcount = 0;
        try {
          ixcount = Integer.parseInt(scount);
        } catch(Exception ie) {}
        indexedCount += ixcount;
        cat.info("Indexed "+ixcount+"/"+count);
        String skipped = aciImportResp.getTagValue("envelopes_not_indexed");
        int iskipped = 0;
        try {
          iskipped = Integer.parseInt(skipped);
        } catch(Exception ie) {}
        if (cat.isDebugEnabled()) {
          cat.debug("IdolIndexJob.index: submitted = "+contentcount+"; documents_imported = "+impcount+
            "; documents_indexed = "+scount+"; not_indexed = "+skipped);
        }
        // When the job asks for all errors to be reported, any import failure fails the call after
        // recovery entries are recorded; only the last error message is included.
        if ((importErrorCount > 0) && (job.reportAllErrors)){
          throw new DSException(DSException.INTERNAL_ERROR, "Import Error: " + imerror);
        }

      } catch (Exception exp) {
        cat.error("IdolIndexJob.index: caught exception: "+exp.getMessage());
        throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.index: caught exception: "+exp.getMessage());
      }
      break;
    }
    //--- Wait for IDOL job completion
    if ((IdolIndexMgr.waitForFSFJobCompletion) && (currentjobid != null) && (!stop)) {
      // Waits for the server-side job only when configured, when an index id came back and when
      // the job has not been stopped.
      try {
        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.index: waiting for the idol index job to finish...");
        IdolAdmin.getIdolAdmin().waitForJobCompletion2(currentjobid);
        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.index: job id "+currentjobid+" completed.");
      } catch (Exception je) {
        cat.error("IdolIndexJob.index: Caught exception waiting for idol index job: "+je.getMessage());
        throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.index: Caught exception waiting for idol index job: "+je.getMessage());
      }
    }
  }

  /**
   * Replace document data
   */
  private void replace(String data, int count) throws Exception {
    // Sends ReplaceData text through IndexingService.dreReplace into db_0 with retries, then polls
    // status like indexIdx.
    if ((data == null) || (data.length() == 0)) return;
    int retry = 0;
    int procount = 0;
    long id = 0;
    // Only the submission is retried; a failure while polling status propagates out of executeAci.
    while (true) {
      ArrayList params = null;
      cat.info("Submitting to IDOL for replace("+retry+"): "+getReplaceHandles());
      try {
        IndexingService indexingService = new IndexingService(IdolIndexMgr.idolServer, 
                                                              IdolIndexMgr.iNDXPort);
        indexingService.setIndexEncoding("UTF8");
        params = new ArrayList();
        params.add(new ActionParameter("DREDbName", "db_0"));
        id = indexingService.dreReplace(data, params);
        // Stored in the field so cancelJob can cancel this replace.
        currentjobid = Long.toString(id);
      } catch (Exception e) {
        cat.error("IdolIndexJob.replace: caught exception: "+e);
        retry++;
        if (retry >= IdolIndexMgr.maxIndexRetry) 
          throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.replace: caught exception: "+e);
        try {
          Thread.sleep(10000);  /*sleep 10sec*/
        } catch (Exception te) {}
        cat.info("IdolIndexJob.replace: retry "+retry+"...");
        continue; //--- Try again
      }

      AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
      aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60*1000);
      //--- Set the timer for this connection so we don't block or wait for too long.
      aciStatusConn.setRetries(0);
      //--- The AciAction we use to make requests
      AciAction aciStatusAction = new AciAction("IndexerGetStatus");
      //--- Make the request parameters for the IndexerGetStatus command.
      aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
      AciResponse resp = null;
      String sJobStatus = null;
      String desc = null;
      String endtime = null;
      String spct = null;
      int n = 0;
      int nsleep = 500;  //--- 0.5 sec
      while (true) {
        //--- Sleep (initially 0.5 sec; after 2 retries, increase it to (1 sec)
        try {
          Thread.sleep(nsleep);
        } catch (Exception te) {}
        n++;  //--- retry counter
        if (n == 2)
          nsleep *= 2;  //--- Increase the sleep interval to 1 sec
        resp = executeAci(aciStatusConn, aciStatusAction);
        if (cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose")) {
          cat.debug("aciResponse = " + resp.toString());
        }

        //--- Find the status
        sJobStatus = resp.getTagValue("status", "");
        spct = resp.getTagValue("percentage_processed", "");
        endtime = resp.getTagValue("end_time", "");
        desc = resp.getTagValue("description", "");

        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.replace: waiting for job completion, id = "+id+"; status = "+sJobStatus+"; percent = "+spct);

        //--- Job completed? or cancelled?
        if (stop || (sJobStatus.equals("-1")) || (spct.equals("100")) || (endtime.equalsIgnoreCase("Finished")) || (desc.equalsIgnoreCase("Finished"))) {
          // Unlike indexIdx, a percentage of "100" also ends the wait here.
          break;
        }
        // Same delayed-sync shortcut as indexIdx: a pending commit is treated as done.
        if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
          cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" sJobStatus: "+sJobStatus); 
          break;
        }
      }
      //--- Find how much documents processed
      String sproc = resp.getTagValue("documents_processed", "");
      // Same count estimate as indexIdx: for count 8 and "50", procount is 50*8/100 = 4.
      if ((sproc == null) || (sproc.length() == 0)) {
        if (cat.isDebugEnabled())
          cat.debug("*** replace: percentage processed = "+spct);
        if ((spct != null) && (spct.length() != 0)) {
          int pct = 0;
          try {
            pct = Integer.parseInt(spct);
          } catch(Exception ie) {}
          procount = pct * count/100;
        }
      } else {
        try {
          procount = Integer.parseInt(sproc);
        } catch(Exception ie) {}
      }
      indexedCount += procount;
      // A shortfall here is only logged; nothing is added to recoverData.
      cat.info("Replaced "+procount+"/"+count);
      break;
    }
  }

  /**
   * Delete handles from the IDOL index
   */
  private void delete(Vector handles) throws DSException {
    // Deletes the given ACI parameters (the "Docs" list) through IndexingService.dreDelete and
    // waits for the server to finish.
    if ((handles == null) || (handles.size() == 0)) return;
    if (cat.isDebugEnabled())
      cat.debug("IdolIndexJob.delete: called with handles = "+handles);
    int retry = 0;
    // Submission and status polling share one try block, so a failure in either resubmits the
    // whole delete, up to maxIndexRetry attempts with 10 second pauses.
    while (true) {
      try {
        IndexingService indexingService = new IndexingService(IdolIndexMgr.idolServer, 
                                                              IdolIndexMgr.iNDXPort);
        long id = indexingService.dreDelete(handles);
        // Stored in the field so cancelJob can cancel this delete.
        currentjobid = Long.toString(id);
 
        AciConnection aciStatusConn = new AciConnection(IdolIndexMgr.idolServer, IdolIndexMgr.iACIPort);
        aciStatusConn.setTimeout(IdolIndexMgr.aciConnectionTimeout*60*1000);
        //--- Set the timer for this connection so we don't block or wait for too long.
        aciStatusConn.setRetries(0);
        //--- The AciAction we use to make requests
        AciAction aciStatusAction = new AciAction("IndexerGetStatus");
        //--- Make the request parameters for the IndexerGetStatus command.
        aciStatusAction.setParameter(new ActionParameter("Index", currentjobid));
        AciResponse resp = null;
        String sJobStatus = null;
        String spct = null;
        String desc = null;
        String endtime = null;
        int n = 0;
        int nsleep = 500;  //--- 0.5 sec
        // Polls with aciActionExecute directly rather than executeAci, so a failed status call
        // goes straight to the outer catch.
        while (true) {
          //--- Sleep (initially 0.5 sec; after 2 retries, increase it to (1 sec)
          try {
            Thread.sleep(nsleep);
          } catch (Exception te) {}
          n++;  //--- retry counter
          if (n == 2)
            nsleep *= 2;  //--- Increase the sleep interval to 1 sec
          
          //--- Execute the action to get the status on our job
          resp = aciStatusConn.aciActionExecute(aciStatusAction);

          //--- Find the status
          sJobStatus = resp.getTagValue("status", "");
          spct = resp.getTagValue("percentage_processed", "");
          endtime = resp.getTagValue("end_time", "");
          desc = resp.getTagValue("description", "");

          if (cat.isDebugEnabled())
            cat.debug("IdolIndexJob.delete: waiting for job completion, id = "+id+"; status = "+sJobStatus+"; percent = "+spct);

          //--- Job completed? or cancelled
          if (stop || (sJobStatus.equals("-1")) || (spct.equals("100")) || (endtime.equalsIgnoreCase("Finished")) || (desc.equalsIgnoreCase("Finished"))) {
            // Finished when stopped, status "-1", 100 percent, or "Finished" in end_time or
            // description.
            break;
          }
          if (IdolIndexMgr.idolcfg.getDelayedSync() && (sJobStatus.equals("-34") || desc.equalsIgnoreCase("Pending commit"))) {
            cat.debug("delayedSync: "+IdolIndexMgr.idolcfg.getDelayedSync()+" sJobStatus: "+sJobStatus); 
            break;
          }
          
        }

        //--- Find how much documents deleted
        String sproc = resp.getTagValue("documents_deleted", "");
        // Without documents_deleted the count is estimated from the batch size: 50 entries at "40"
        // percent gives 40*50/100 = 20.
        if ((sproc == null) || (sproc.length() == 0)) {
          cat.info("*** delete: percentage processed = "+spct);
          if ((spct != null) && (spct.length() != 0)) {
            int pct = 0;
            try {
              pct = Integer.parseInt(spct);
            } catch(Exception ie) {}
            indexedCount = pct * job.entries.size()/100;
          }
        } else {
          try {
            // indexedCount is replaced here, not added to, so it reflects only this delete.
            indexedCount = Integer.parseInt(sproc);
          } catch(Exception ie) {}
        }
        // A shortfall only logs the description and the handle list; nothing is added to
        // recoverData here.
        if (indexedCount < job.entries.size()) {
          cat.info("*** IdolIndexJob.delete: Description: "+desc);
          cat.info("*** IdolIndexJob.delete: Affected handles: "+getHandlesForDelete());
        }
        if (cat.isDebugEnabled())
          cat.debug("IdolIndexJob.delete: done.");
        return;
      } catch (Exception e) {
        cat.error("IdolIndexJob.delete: caught exception: "+e.getMessage());
        // Failures are retried up to maxIndexRetry attempts in total, with a 10 second sleep after
        // each failure that does not throw.
        retry++;
        if (retry >= IdolIndexMgr.maxIndexRetry) 
          throw new DSException(DSException.CAUGHT_EXCEPTION, "IdolIndexJob.indexIdx: caught exception: "+e.getMessage());
        try {
          Thread.sleep(10000);  /*sleep 10sec*/
        } catch (Exception te) {}
        cat.info("IdolIndexJob.delete: retry "+retry+"...");
      }
    }
  }
    
  /**
   * Do textconversion
   */
  private void processForConversion(Vector ents) throws Exception {
    // Submits qualifying entries to the shared conversion manager and blocks until all of those
    // jobs report done.
    if ((ents == null) || (ents.size() == 0)) return;
    long t0 = System.currentTimeMillis();
    //--- Submit conversion job for new documents
    for (int i=0; i<ents.size(); i++) {
      JobEntry jent = (JobEntry)ents.elementAt(i);
      // Only entries created in this batch, carrying file content and not suppressed, are
      // considered.
      if (!jent.shouldSuppressContent()) {
        if (jent.created && jent.hasFileContent) {
          //--- If DocuWorks and this type can be indexed
          String mimetype = (String)jent.getObjDataProp("content_type");
          // The content_type must contain dwmimetype and IndexUtil must report that type as
          // index-enabled.
          if ((mimetype.indexOf(dwmimetype) != -1) && (IndexUtil.getIndexUtil().isIndexEnabled(mimetype))) {
            //--- Submit it
            CvJob cvjob = new CvJob(jent, docuworksCvName);
            // The job goes to the shared CvMgr queue and is also kept in cvList so close() can
            // release it.
            CvMgr.getCvMgr().add(cvjob);  
            cvList.addElement(cvjob);
          }
        }
      }
    }
    if (IndexServerConfig.isEnabled("verbose")) 
      cat.info("IdolIndexJob.processForConversion: submitted "+cvList.size()+" conversion jobs...");
    //--- Wait for batch of conversion jobs to finish
    if (cvList.size() != 0) {
      // Checks every 100 ms until each job's isDone() is true; this wait neither times out nor
      // checks stop.
      while (true) {
        boolean done = true;
        for (int j=0; j<cvList.size(); j++) {
          CvJob job = (CvJob)cvList.elementAt(j);
          done = done && job.isDone();
        }
        if (done) break;
        try {
          Thread.sleep(100);  //--- sleep 0.1 sec
        } catch (Exception ie) {}
      }
    }
    long t1 = System.currentTimeMillis();
    if (IndexServerConfig.isEnabled("verbose")) 
      cat.info("IdolIndexJob.processForConversion: Done; elapsed time = "+((t1-t0)/1000)+" sec.");
  }

  /**
   * Generate FSF envelopes for indexing
   */
  private Map getEnvXML(long jobsize) throws Exception {
    // Builds one FSF import document from envelope entries starting at envix and stops once the
    // accumulated filesize reaches jobsize; a jobsize of 0 means no limit.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    Element imp = null;
    long currentsize = 0;
    int count = 0;
    StringBuffer buf = new StringBuffer();
    // envix is advanced for every entry passed over, so parked, non-envelope and null entries are
    // not revisited by later batches.
    for (int i=envix; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof DocumentEnvelope)) {
        DocumentEnvelope env = (DocumentEnvelope)ent.clientData;
        //--- An addVersion handle must wait while an earlier job for the same handle is pending
        if (ent.addVersion && IdolIndexMgr.getIdolIndexMgr().isAheadPending(env.shandle, this)) {
          //--- Put it on the waiting list until the previous job gets indexed
          ent.waitForIndex = true; //--- Get it later
        } else {
          // The size test runs before an entry is added, so a batch can pass jobsize by one entry:
          // with jobsize 83 and sizes 50, 40, 30, the first two go in (total 90) and the 30 breaks
          // out without advancing envix, becoming the first entry of the next batch.
          if ((jobsize != 0) && (currentsize >= jobsize)) break;
          currentsize += ent.filesize;
          Element elem = env.getElement();
          if (elem != null) {
            count++;
            if (imp == null) 
              imp = new Element("import", DocumentEnvelope.autn);
            imp.addContent(elem);
            buf.append(ent.dshandle.toString()+", ");
          }
        }
      }
      // Reached only when the entry was not the one that triggered the break.
      envix++;
    }
    // Null also when every remaining envelope was parked or returned no element; indexDocs then
    // returns.
    if (imp == null) return null;
    Document doc = new Document(imp);
    //-- Get XML string
    try {
      XMLOutputter outp = new XMLOutputter();
      String xml = outp.outputString(doc);
      if (cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose")) 
        cat.info("IdolIndexJob.getEnvXML: xml = " + xml);
      Map map = new HashMap();
      map.put("envxml", xml);
      map.put("count", new Integer(count));
      map.put("size", new Long(currentsize));
      // Drops the trailing ", " from the handle list used in the log line.
      String handles = (buf.length() > 2) ? buf.substring(0, buf.length()-2) : buf.toString();
      map.put("handles", handles);
      return map;
    } catch (Exception e) {
      cat.error("getEnvXML: Exception: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Generate FSF envelopes from waiting entries for indexing (addVersion)
   */
  private String getWaitingEnvelopes(Vector vents) throws Exception {
    // Builds one import document from parked envelope entries whose handle is no longer pending
    // elsewhere; returns "" for an empty entry list and null when nothing was released.
    if ((job.entries == null) || (job.entries.size() == 0)) return "";
    Element imp = null;
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.waitForIndex) && (ent.clientData instanceof DocumentEnvelope)) {
        DocumentEnvelope env = (DocumentEnvelope)ent.clientData;
        // Released entries are cleared and added to vents even when getElement() returns null, so
        // their temp files are still cleaned up.
        if (!IdolIndexMgr.getIdolIndexMgr().isAheadPending(env.shandle, this)) {
          ent.waitForIndex = false;
          vents.addElement(ent);
          Element elem = env.getElement();
          if (elem != null) {
            if (imp == null) 
              imp = new Element("import", DocumentEnvelope.autn);
            imp.addContent(elem);
          }
        }
      }
    }
    if (imp == null) return null;
    Document doc = new Document(imp);
    //-- Get XML string
    try {
      XMLOutputter outp = new XMLOutputter();
      String xml = outp.outputString(doc);
      if (cat.isDebugEnabled() && IndexServerConfig.isEnabled("verbose")) 
        cat.info("IdolIndexJob.getEnvXML: xml = " + xml);
      return xml;
    } catch (Exception e) {
      cat.error("save: Exception: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Do we have waiting entries for indexing (addVersion)?
   */
  private boolean hasWaitingEnvelope() throws Exception {
    // True while any envelope entry is still parked with waitForIndex.
    if ((job.entries == null) || (job.entries.size() == 0)) return false;
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof DocumentEnvelope) && (ent.waitForIndex))
        return true;
    }
    return false;
  }

  /**
   * return handles for all envelopes
   */
  private String getEnvHandles() throws Exception {
    // Comma-separated handles of every envelope entry in the job, used only for logging.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof DocumentEnvelope)) {
        if (buff.length() != 0) buff.append(", ");  //--- separate them if there are more than one
        String handle = ent.dshandle.toString();
        buff.append(handle);
      }
    }
    if (buff.length() == 0)
      return null;
    return buff.toString();
  }

  /**
   * return Idx string
   */
  private String getIdx() throws Exception {
    // Concatenates the IDX text of all DocumentIdx entries and closes it with the
    // "#DREENDDATANOOP" marker plus a blank line.
    if ((job.entries == null) || (job.entries.size() == 0)) return "";
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof DocumentIdx)) {
        String text = ((DocumentIdx)ent.clientData).getText();
        if ((text != null) && (text.length() != 0)) {
          buff.append(text);
          // metacount is not reset, so a second call would add to the earlier count.
          metacount++;
        }
      }
    }
    if (buff.length() == 0)
      return null;
    return buff.toString()+"#DREENDDATANOOP\r\n\r\n";
  }

  /**
   * Return replace data
   */
  private String getReplaceData() throws Exception {
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof ReplaceData)) {
        ReplaceData rdata = (ReplaceData)ent.clientData;
        //--- Put it on the waiting list while an earlier job for this handle is pending
        if (IdolIndexMgr.getIdolIndexMgr().isAheadPending(rdata.shandle, this)) {
          // Parked entries skip the text here and are sent later by the waiting loop in run().
          ent.waitForIndex = true;
        } else {
          String text = rdata.getText();
          if ((text != null) && (text.length() != 0)) {
            buff.append(text);
            replacecount++;
            // A CRLF follows each document's text, before the closing marker.
            buff.append("\r\n");  //--- separate them for IDOL's DRE
          } else {
            cat.warn("IdolIndexJob.getReplaceData: no replace data for "+ent.dshandle.toString()+". Skipping.");
          }
        }
      } else if ((ent != null) && (ent.dshandle != null)){
        // Entries of other kinds are only mentioned in the verbose log.
        if (IndexServerConfig.isEnabled("verbose")) 
            cat.info("IdolIndexJob.getReplaceData: no replace data for "+ent.dshandle.toString()+".");
      }
    }
    if (buff.length() == 0)
      return null;
    return buff.toString()+"#DREENDDATANOOP\r\n\r\n";
  }

  /**
   * Return replace(wait) data for DRE
   */
  private String getWaitingReplaceData(Vector vcount) throws Exception {
    // Like getReplaceData, but only for parked entries whose handle is no longer pending; they are
    // cleared from waiting and their count goes back through vcount.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    StringBuffer buff = new StringBuffer();
    int count = 0;
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.waitForIndex) && (ent.clientData instanceof ReplaceData)) {
        ReplaceData rdata = (ReplaceData)ent.clientData;
        if (!IdolIndexMgr.getIdolIndexMgr().isAheadPending(rdata.shandle, this)) {
          ent.waitForIndex = false;
          String text = rdata.getText();
          if ((text != null) && (text.length() != 0)) {
            buff.append(text);
            count++;
            buff.append("\r\n");  //--- separate them for IDOL's DRE
          }
        }
      }
    }
    // A count is always added, 0 when nothing was released, so the caller's firstElement() has a
    // value to read.
    vcount.addElement(new Integer(count));
    if (buff.length() == 0)
      return null;
    // Closes the text with "#DREENDDATA", which is a different marker from the one getReplaceData
    // uses.
    return buff.toString()+"#DREENDDATA\r\n\r\n";
  }

  /**
   * Do we have replace(wait) data for DRE?
   */
  private boolean hasWaitingReplace() throws Exception {
    // True while any ReplaceData entry is still parked with waitForIndex.
    if ((job.entries == null) || (job.entries.size() == 0)) return false;
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof ReplaceData) && (ent.waitForIndex))
        return true;
    }
    return false;
  }

  /**
   * return all handles for each document that is in IDX
   */
  private String getIdxHandles() throws Exception {
    // Comma-separated handles of every DocumentIdx entry in the job; used for logs and by indexIdx
    // to fill the recovery list.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof DocumentIdx)) {
        if (buff.length() != 0) buff.append(", ");
        String handle = ent.dshandle.toString();
        buff.append(handle);
      }
    }
    if (buff.length() == 0)
      return null;
    return buff.toString();
  }

  /**
   * return all handles for each document that is in replace data
   */
  private String getReplaceHandles() throws Exception {
    // Comma-separated handles of every ReplaceData entry, used only in the replace log line.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof ReplaceData)) {
        if (buff.length() != 0) buff.append(", ");
        String handle = ent.dshandle.toString();
        buff.append(handle);
      }
    }
    if (buff.length() == 0)
      return null;
    return buff.toString();
  }

  /**
   * get handles for delete operation
   */
  private Vector getHandlesListForDelete() {
    // Returns a single-element Vector holding one "Docs" ACI parameter; handles A, B and C become
    // "A+B+C".
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    Vector vh = new Vector();
    //--- use Aci format for delete
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if (ent.dshandle != null) {
        buf.append(ent.dshandle.toString());
        if ((i+1) < job.entries.size())
          buf.append("+");  //--- multiple docs are +-delimited
      }
    }
    if (buf.length() == 0) return null;
    ActionParameter ap = new ActionParameter("Docs", buf.toString());
    vh.addElement(ap);
    return vh;
  }

  /**
   * get handles for delete (for logging only)
   */
  private String getHandlesForDelete() {
    // Builds the same "+"-joined string as getHandlesListForDelete, for the delete log only.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    //--- use Aci format for delete
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      buff.append(ent.dshandle.toString());
      if ((i+1) < job.entries.size())
        buff.append("+");  //--- multiple docs are +-delimited
    }
    if (buff.length() == 0)
      return null;
    return buff.toString();
  }

  /**
   * get handles for updating summary of large number of objects
   */
  private Vector getHandlesForUpdateSummary() {
    // Collects the entries whose summaries should be regenerated after indexing; returns null when
    // none qualify.
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    Vector ents = new Vector();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      if (ent != null) {
        // addVersion entries with any clientData add the DSHandle object, while other envelope
        // entries add the handle string.
        if ((ent.clientData != null) && (ent.addVersion))
          ents.addElement(ent.dshandle);
        else if (ent.clientData instanceof DocumentEnvelope)
          ents.addElement(ent.dshandle.toString());
      }
    }
    if (ents.size() == 0) {
      ents = null;
      return null;
    }
    return ents;
  }

  /**
   * get a vector of strings with entry handles
   */
  private Vector getStrHandles(Vector ents) {
    // Maps entries to handle strings one to one, in the same order.
    if ((ents == null) || (ents.size() == 0)) return null;
    Vector handles = new Vector(ents.size());
    for (int i=0; i<ents.size(); i++) {
      JobEntry ent = (JobEntry)ents.elementAt(i);
      handles.addElement(ent.dshandle.toString());
    }
    return handles;
  }

  /**
   * Joins all handles when all is true, otherwise logs only the first; both are logged only at
   * debug level.
   */
  private void displayStringHandles(Vector ents, boolean all) {
    Vector hs = getStrHandles(ents);
    if (all) {
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<hs.size(); i++) {
        buf.append((String)hs.elementAt(i)+", ");
      }
      if (cat.isDebugEnabled())
        cat.debug("Submitting handles: "+buf.substring(0, buf.length()-2));
    } else {
      if (cat.isDebugEnabled())
        cat.debug("Submitting handles starting with "+(String)hs.firstElement()+"...");
    }
  }

  /**
   * Delete temp files created for indexing
   */
  private void deleteTempFiles(Vector entries) {
    // Errors are logged and swallowed, so a cleanup failure never reaches the callers' catch
    // blocks.
    try {
      for (int i=0; i<entries.size(); i++) {
        JobEntry ent = (JobEntry)entries.elementAt(i);
        // Only entries flagged by getContentFilename as having a temp copy, and not still waiting
        // to be sent, are cleaned up.
        if ((ent != null) && (ent.hasTempFile) && (!ent.waitForIndex))
          IndexUtil.deleteTempLocalFile(ent.dshandle.toString());
      }
    } catch (Exception e) {
      cat.error("IdolIndexJob.deleteTempFiles: caught exception: "+e.getMessage());
    }
  }

  /**
   * Get value of a property data
   */
  private String getPropVal(PropData data) {
    // Turns a property value into the text sent to the index, or null when there is nothing to
    // send.
    if (data == null) return null;
    String val = null;
    //--- Convert the value to a string
    if (data.value instanceof String)
      val = (String)data.value;
    else if (data.value instanceof String []) {
      // Empty strings are dropped: {"a", "", "b"} becomes "a, b".
      String multi[] = (String [])data.value;
      if (multi.length == 0) return null;
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<multi.length; i++) {
        //--- Add it if it's not empty
        if ((multi[i] != null) && (multi[i].length() != 0)) {
          buf.append(multi[i]);
          if ((i+1) < multi.length) buf.append(", ");
        }
      }
      if (buf.length() == 0)
        val = null;
      else
        val = buf.toString();
    } else if (data.value instanceof Integer) {
      val = ((Integer)data.value).toString();
    } else if (data.value instanceof Boolean) {
      val = ((Boolean)data.value).toString();
    } else if (data.value instanceof Float) {
      val = ((Float)data.value).toString();
    } else if (data.value instanceof Long) {
      val = ((Long)data.value).toString();
    } else if (data.value instanceof BigDecimal) {
      val = ((BigDecimal)data.value).toPlainString();
    } else if (data.value instanceof Date) {
      // Dates are formatted time first, then day/month/year, in the server's default time zone.
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
      val = sdf.format((Date)data.value);
    } else if (data.value instanceof Collection) {
      //--- Assume it's a collection of string type 
      Collection coll = (Collection)data.value;
      // Items are cast to String; a non-String item causes a ClassCastException, which is caught
      // and turns the whole value into null.
      Iterator it = coll.iterator();
      StringBuffer buf = new StringBuffer();
      try {
        while(it.hasNext()) {
          String item = (String)it.next();
          if ((item != null) && (item.length() != 0)) {
            buf.append(item);
            if (it.hasNext()) buf.append(", ");
          }
        }
        if (buf.length() == 0)
          val = null;
        else
          val = buf.toString();
      } catch (Exception e) {
        cat.error("getPropVal: In value instanceOf Collection: Caught exception: "+e.getMessage());
        val = null;
      }
    } else
      val = null;
    return val;
  }

  /**
   * Get file content element temp filename
   */
  private String getContentFilename(JobEntry entry, String handle, DSContentElement ce) {
    // Returns a file path for the content element, or null when it cannot be opened or read.
    if (ce == null) return null;
    if (cat.isDebugEnabled())
      cat.debug("getContentFilename called for "+handle+"...");
    String filename = null;
    // The element is opened first because getLocalFileName and the temp-copy helper both read from
    // it.
    try {
      //--- Open the element
      if (!ce.isOpen()) 
        ce.open();
    } catch (Exception e) {
      cat.error("getContentFilename: Error opening contentElement for "+handle+": "+e.getMessage());
      return null;
    }
    // The element's own local file is used when present, so no temp copy is made and hasTempFile
    // stays unchanged.
    try {
      //--- Get temp filename
      filename = ce.getLocalFileName();
      if (filename != null)
        return filename;
      try {
        // Only a copied file sets hasTempFile, which is what deleteTempFiles later checks.
        filename = IndexUtil.tempLocalFileFromCE(ce, handle);
        if ((filename != null) && (filename.length() != 0))
          entry.hasTempFile = true;
      } catch (Exception fe) {
        cat.error("getContentFilename: Error creating temp file from content element: "+fe.getMessage());
      }
    } catch (Exception ee) {
      cat.error("IdolIndexJob.getContentFilename: caught exception: "+ee.getMessage());
      return null;
    }
    return filename;
  }

  /**
   * Get the property name in the format that IDOL needs
   */
  private String getMappedPropName(PropData data) {
    // Prefixes the property name by type: an INTEGER "size" becomes "num_size", DATE gets "date_",
    // TEXT "txt_", and every other type "str_".
    if (data == null) return null;
    String ptype = null;
    switch (data.type) {
    case DSPropTypes.INTEGER:
    case DSPropTypes.FLOAT:
    case DSPropTypes.BIGDECIMAL:
    case DSPropTypes.LONG:
      ptype = "num_";
      break;
    case DSPropTypes.DATE:
      ptype = "date_";
      break;
    case DSPropTypes.TEXT:
      ptype = "txt_";
      break;
    default:
      ptype = "str_";
    }
    return (ptype+data.name);
  }

  /**
   * convert a csv string to a vector
   */
  private Vector csvToVector(String csv) {
    // Splits on commas and trims each piece; StringTokenizer drops empty pieces, so "a,,b" gives
    // [a, b].
    if (csv == null) return null;
    Vector vstr = new Vector();
    // An empty string yields one empty element, so replace data still sends the field with an
    // empty value.
    if (csv.length() == 0) 
      vstr.addElement(""); //--- In order to allow Deletes of existing but now changed values.
    else {
      StringTokenizer stok = new StringTokenizer(csv, ",");
      while(stok.hasMoreTokens()) {
        String tok = stok.nextToken();
        vstr.addElement(tok.trim());
      }
    }
    return vstr;
  }
  
  /**
   * a vector to csv
   */
  private String vectorToCsv(Vector vhs) {
    // Joins the handles with "," in order, for log lines.
    if ((vhs == null) || (vhs.size() == 0)) return null;
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<vhs.size(); i++) {
      String h = (String)vhs.elementAt(i);
      if ((h != null) & (h.length() != 0)) 
        buf.append(h);
      if ((i+1) < vhs.size())
        buf.append(",");
    }
    return buf.toString();
  }

  /**
   * append x to each delimited string
   */
  private String modifyValues(String str) {
    // Adds "x" to each comma-separated item: "a, b" becomes "ax, bx".
    if ((str == null) || (str.length() == 0)) return null;
    StringBuffer buf = new StringBuffer();
    StringTokenizer stok = new StringTokenizer(str, ",");
    while(stok.hasMoreTokens()) {
      String tok = stok.nextToken();
      buf.append(tok.trim()+"x, ");
    }
    if (buf.length() < 2) return null;
    return buf.substring(0, buf.length()-2);
  }

  /**
   * return file content as string
   */
  private String getFileContentString(String handle, DSContentElement ce) {
    // Reads the whole element into memory in 8 KB chunks and decodes it as UTF-8; returns null on
    // any failure.
    if (ce == null) return null;
    ByteArrayOutputStream outstr = null;
    try {
      //--- Open the element
      if (!ce.isOpen()) ce.open();
    } catch (Exception e) {
      cat.error("getContentData: Error opening contentElement for "+handle+": "+e.getMessage());
      return null;
    }
    byte buffer[] = null;
    try {
      outstr = new ByteArrayOutputStream();
      buffer = new byte[8192];
      int bytes = ce.read(buffer);
      while (bytes > 0) {
        outstr.write(buffer,0,bytes);
        bytes = ce.read(buffer);
      }
      try {
        ce.close();
      } catch (Exception ie) {}
      buffer = null;
      return outstr.toString("UTF-8");
    } catch (Exception ee) {
      cat.error("IdolIndexJob.getFileContentString: caught exception: "+ee.getMessage());
      buffer = null;
      return null;
    }
  }

  /**
   * Add handles to recovery list
   */
  private void addHandlesToRecoveryList(String handles, String msg) {
    // Splits a comma-separated handle list such as one from getIdxHandles and records each trimmed
    // handle with the same message.
    if ((handles == null) || (handles.length() == 0)) return;
    StringTokenizer stok = new StringTokenizer(handles, ",");
    while(stok.hasMoreTokens()) {
      String handle = stok.nextToken().trim();
      addToRecoveryList(handle, msg);
    }
  }

  /**
   * Add handle to recovery list
   */
  private void addToRecoveryList(String handle, String msg) {
    // Empty or null handles are ignored; duplicates are not checked, so a handle can appear more
    // than once.
    if ((handle == null) || (handle.length() == 0)) return;
    if (recoverData == null) 
      recoverData = new Vector();
    cat.info("Adding to recovery list: "+handle);
    Map map = new HashMap(2);
    map.put("handle", handle);
    map.put("error", msg);
    recoverData.addElement(map);
  }
    
  /**
   * Get a group of failed handles starting from start index
   */
  private Vector getRecoverHandles(int start, int count) {
    // Returns up to count handles starting at start, or null once start is past the end, which
    // ends run's recovery loop.
    if ((start >= recoverData.size()) || (count == 0)) return null;
    Vector vhs = new Vector();
    int many = 0;
    for (int i=start; i<recoverData.size(); i++) {
      Map map = (Map)recoverData.elementAt(i);
      String handle = (String)map.get("handle");
      vhs.addElement(handle);
      if (++many >= count)
        break;
    } 
    return vhs;
  }
      
  /**
   * Re-index handles that are still bad (metadata only)
   */
  private void metaIndex(Vector vhs) throws Exception {
    // Re-indexes the given handles as metadata only, using the job's own entries for their
    // property data.
    if ((vhs == null) || (vhs.size() == 0)) return;
    Vector vent = getEntriesFromHandles(vhs);
    // forceUseIdx turns every entry into a DocumentIdx, closing any envelope it already held.
    filter(vent, true);
    String idx = getIdxFromEntries(vent);
    if (IndexServerConfig.isVerbose())
      cat.info("IdolIndexJob.metaIndex: idx = "+idx);
    if ((idx != null) && (idx.length() != 0)) {
      cat.info("IdolIndexJob.metaIndex: Submitting the following failed handles for metadata indexing; count = "+vent.size()+": "+vectorToCsv(vhs));
      indexIdx(idx, vent.size());
    }
  }
    
  /**
   * Get string from JobEntries
   */
  private String getIdxFromEntries(Vector ventries) throws Exception {
    // Concatenates DocumentIdx text from the given entries only; returns "" for an empty list and
    // null when no entry has text.
    if ((ventries == null) || (ventries.size() == 0)) return "";
    String termination = "\r\n#DREENDDATAREFERENCE\r\n\r\n"; 
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<ventries.size(); i++) {
      JobEntry ent = (JobEntry)ventries.elementAt(i);
      if ((ent != null) && (ent.clientData != null) && (ent.clientData instanceof DocumentIdx)) {
        String text = ((DocumentIdx)ent.clientData).getText();
        if ((text != null) && (text.length() != 0)) {
          buff.append(text);
        }
      }
    }
    if (buff.length() == 0) return null;
    return buff.toString(); 
  }

  /**
   * Get Vector of JobEntries for given handles
   */
  private Vector getEntriesFromHandles(Vector vhs) {
    // Handles with no matching entry in the job are logged and left out, so the result can be
    // shorter than the input.
    if ((vhs == null) || (vhs.size() == 0)) return null;
    Vector vents = new Vector();
    for (int i=0; i<vhs.size(); i++) {
      String h = (String)vhs.elementAt(i);
      JobEntry je = getEntry(h);
      if (je != null)
        vents.addElement(je);
      else 
        cat.error("IdolIndexJob.getEntriesFromHandles: Cannot fine JobEntry for "+h);
    }
    return vents;
  }

  /**
   * Get JobEntry for given handle
   */
  private JobEntry getEntry(String handle) {
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    JobEntry je = new JobEntry(new DSHandle(handle));
    // Finds the entry by indexOf with a probe JobEntry built from the handle, so the match depends
    // on JobEntry.equals.
    int x = job.entries.indexOf(je);
    if (x != -1) {
      return (JobEntry)job.entries.elementAt(x); 
    }
    return null;
  }

  /**
   * get a csv string of handles from an idx string
   */
  private String getHandlesFromIdx(String idx) {
    // Collects the text after each "#DREREFERENCE" marker up to the line break, each followed by
    // ", ", for log lines.
    if ((idx == null) || (idx.length() == 0)) return null;
    StringBuffer buf = new StringBuffer();
    int x = idx.indexOf("#DREREFERENCE", 0);
    while (x != -1) {
      int y = idx.indexOf("\r\n", x);
      // The offset 14 skips the 13-character marker plus the one separator character after it.
      String h = (y != -1) ? idx.substring(x+14, y) : idx.substring(x+14);
      buf.append(h+", ");
      x = idx.indexOf("#DREREFERENCE", y);
    }
    return buf.toString();
  }

  /**
   * get the first handle from an idx string
   */
  private String getFirstHandleFromIdx(String idx) {
    // Same extraction as getHandlesFromIdx for the first marker only; indexIdx uses it to name the
    // temp IDX file.
    if ((idx == null) || (idx.length() == 0)) return null;
    int x = idx.indexOf("#DREREFERENCE", 0);
    int y = idx.indexOf("\r\n", x);
    return (y != -1) ? idx.substring(x+14, y) : idx.substring(x+14);
  }

  /**
   * Add all addVersion handles from RecoverData to a separate list
   */
  private Vector addVersionHandlesFromRecoverData() {
    // Keeps only recovery handles whose job entry was an addVersion; any exception is logged and
    // gives null.
    try {
      if ((recoverData == null) || (recoverData.size() == 0)) return null;
      Vector handles = new Vector();
      for (int i=0; i<recoverData.size(); i++) {
        Map map = (Map)recoverData.elementAt(i);
        String handle = (String)map.get("handle");
        cat.info("IdolIndexJob.addVersionHandlesFromRecoverData: handle = "+handle);
        JobEntry entry = getEntry(handle);
        cat.info("IdolIndexJob.addVersionHandlesFromRecoverData: entry = "+entry+"; addVersion = "+((entry != null) && entry.addVersion));
        if ((entry != null) && (entry.addVersion))
          handles.addElement(handle);
      }
      if (handles.size() == 0) {
        cat.info("IdolIndexJob.addVersionHandlesFromRecoverData: returning null.");
        handles = null;
        return null;
      }
      cat.info("IdolIndexJob.addVersionHandlesFromRecoverData: returning "+handles);
      return handles;
    } catch (Exception e) {
      cat.error("IdolIndexJob.addVersionHandlesFromRecoverData: caught exception: "+e+": "+e.getMessage());
    }
    return null;
  }

  /**
   * display job entries and associated addVersion data
   */
  private String enumerateEntries() {
    // Joins every handle, marking addVersion entries with ":AV", for example "h1:AV, h2".
    if ((job.entries == null) || (job.entries.size() == 0)) return null;
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<job.entries.size(); i++) {
      JobEntry ent = (JobEntry)job.entries.elementAt(i);
      buff.append(ent.dshandle.toString()+(ent.addVersion ? ":AV": ""));
      if ((i+1) < job.entries.size())
        buff.append(", ");
    }
    if (buff.length() == 0)
      return null;
    return buff.toString();
  }
}
