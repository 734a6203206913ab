/*
 * Runs a background thread that gathers queued document handles, asks a search server for a
 * content summary of each, and writes each summary as a bulleted abstract onto the document's
 * "abstract" property. Callers get the single instance from getUpdateSummary, which builds and
 * starts the thread the first time; add queues a timed job, and run processes the oldest job once
 * it has waited summdelay ms. processSummary fetches summaries with retries, asks again for
 * handles left out, and sends handles it can't summarize to the index recovery list; in redo mode
 * it instead removes summarized handles from that list. The static flags stop and started let run
 * and close coordinate shutdown.
 */
package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.IndexServerImpl;
import com.cymelia.docushare.index.server.IndexUtil;
import com.cymelia.docushare.search.SearchServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

public class UpdateSummary extends Thread {

  /**
   * The shared instance; close sets it back to null so the next getUpdateSummary builds and starts
   * a new thread.
   */
  private static UpdateSummary us = null;
  /**
   * Queue of SummaryJob in arrival order: add appends at the end, and run reads and removes from
   * the front.
   */
  private Vector summlist = null;
  /**
   * Set only when run ends on an exception its loop did not catch; read through getException.
   */
  private DSException exp = null;
  private DSSession session = null;
  /**
   * Checked by run at the top of each loop pass; setting it ends the thread within about one poll
   * interval.
   */
  private static boolean stop = false;
  /**
   * True while run is looping; close waits on it to learn that the thread has finished.
   */
  public static boolean started = false;

  /**
   * Minimum age in ms a job must reach before run processes it; static, so a value read from
   * summaryDelayMs carries over to later instances.
   */
  private static int summdelay = 5000;
  /**
   * Cut-off length for a formatted abstract, read from maxSummaryLength; longer text is cut and
   * "..." is appended.
   */
  private static int maxsummarylength = 700;
  
  private SearchServer searchServer = null;

  static Logger cat = Logger.getLogger(UpdateSummary.class);

  private UpdateSummary() throws DSException {

    summlist = new Vector();

    // set prio
    int curprio = getPriority();
    // Raises the thread one step above its current priority unless it is already at the maximum,
    // e.g. 5 becomes 6.
    int prio = curprio < Thread.MAX_PRIORITY ? curprio + 1 : curprio;
    this.setPriority(prio);

    // This session is used for abstract updates and for redo removals, and close closes it.
    session = IndexUtil.createNewSession();

    String str = IndexServerConfig.getProperty("summaryDelayMs");
    if (str != null && str.length() != 0) {
      try {
        // A value that is not a number is ignored, so the previous value (5000 by default) stays.
        summdelay = Integer.parseInt(str);
      }
      catch (Exception ie) {}
    }

    str = IndexServerConfig.getProperty("maxSummaryLength");
    if (str != null && str.length() != 0) {
      try {
        maxsummarylength = Integer.parseInt(str);
      }
      catch (Exception ie) {}
    }
  }


  /**
   * Creates and starts the thread only when no instance exists; later calls return the same
   * running object.
   */
  public static UpdateSummary getUpdateSummary() throws DSException {

    if ( us == null) {
      cat.info("UpdateSummary.getUpdateSummary: new instance...");
      us = new UpdateSummary();
      us.start();
    }
    return us;
  }

  /**
   * Only raises the flag; run notices it on its next pass, so it may keep working for up to about
   * a second.
   */
  public static void stopUpdate() {
    stop = true;
  }

  public void close() {

    cat.info("UpdateSummary.close() called...");
    // Polls every 100 ms and gives up after 21 polls (about two seconds); started is then forced
    // false whether or not run has finished.
    if (started) {
      stop = true;
      int count = 0;
      do {
        if (!started)
          break;
        try {Thread.sleep(100);} catch (Exception e) {}
      } while (count++ < 20);
      started = false;
    }

    // Any jobs still queued are dropped without being processed.
    summlist.clear();
    if (session != null) {
      try {
        session.close();
      }
      catch (Exception e) {}
    }
    exp = null;
    us = null;

    cat.info("UpdateSummary is closed.");
    return;
  }

  /**
   * The caller's Vector is stored, not copied, and it is emptied after processing, so the caller
   * should not use it afterwards.
   */
  public void add(Vector handles) {
    SummaryJob sjob = new SummaryJob(handles);
    summlist.addElement(sjob);
    return;
  }


    public void run() {

      started = true;
      // Clearing stop here lets a new instance run after an earlier one was stopped.
      stop = false;
      cat.info("UpdateSummary.run called...***");

      boolean busy = false;
      try {

        while(true) {

          if (stop) {
            cat.info("UpdateSummary.run: stopped.");
            started = false;
            return;
          }

          Vector vhandles = null;
          SummaryJob sjob = null;

          if (!summlist.isEmpty()) {

            // The head job is only read here; if it is still too young, it and every job behind it
            // wait for a later pass.
            sjob = (SummaryJob) summlist.elementAt(0);
            // E.g. a job added at time T with the 5000 ms default is taken on the first pass at or
            // after T+5000.
            if ( System.currentTimeMillis()-sjob.time >= summdelay) {
              busy = true;
              if (cat.isDebugEnabled()) {
                cat.debug("UpdateSummary.run: summlist size = " + summlist.size());
              }

              try {
                sjob = (SummaryJob)summlist.remove(0);
                vhandles = sjob.vhandles;
                // An empty job is dropped and the loop goes straight to the next pass without
                // sleeping.
                if (vhandles == null || vhandles.size() == 0)
                  continue;
                
                if (cat.isDebugEnabled()) {
                  cat.debug("UpdateSummary.run: calling processSummary...");
                }
                processSummary(vhandles);
                if (cat.isDebugEnabled()) {
                  cat.debug("UpdateSummary.run: processSummary done.");
                }
                // Nulls and clears the handle Vector that the caller passed to add.
                sjob.close();
                vhandles.clear();
                vhandles = null;
              } catch (Exception ex) {
                // A failing job is logged and discarded; the loop goes on with the next job.
                cat.error("UpdateSummary.run: Error processing summary: " + ex.getMessage());
                if (vhandles != null) {
                  vhandles.clear();
                  vhandles = null;
                }
              }
            } else 
                busy = false;
          } else
            busy = false;
          // Sleeps 100 ms after doing work so a backlog drains quickly, and 1000 ms when idle or
          // when the head job is too young.
          try { Thread.sleep(busy?100:1000);} catch (Exception ie) {}

        }
      }
      catch (Exception e) {
        cat.error("UpdateSummary.run: Exception caught: " + e.getMessage());
        // Any exception outside the per-job handler ends the thread; it is saved so getException
        // can report it.
        exp = new DSException(DSException.CAUGHT_EXCEPTION, "UpdateSummary.run: Exception caught: ", e);
        started = false;
        return;
      }
    }


  /**
   * Normal queue path: handles that get no summary are sent to index recovery.
   */
  public int processSummary (Vector handles) {
    return processSummary (handles, false);
  }

  
  /**
   * Returns how many handles came back in the summary map (each gets its abstract written if the
   * summary is non-empty), or 0 when summaries are turned off or none came back.
   */
  public int processSummary (Vector handles, boolean redo)  {

    if (handles == null || handles.size() == 0)
      return 0;

    Map summap = null;
    Vector shandles = null;
    Vector vadded = null;
    ArrayList updatedHandles = new ArrayList();

    try {
      boolean gensum = IndexServerConfig.isEnabled("generateSummary");
      boolean canixcontent = IndexServerImpl.canIndexContent();
      boolean ixcontent = IndexServerConfig.isEnabled("enableContentIndexing", true);

      if (cat.isDebugEnabled()) {
        cat.debug("UpdateSummary.processSummary: gensum = " + gensum + ", canixcontent(lic) = " + canixcontent + ", ixcontentenabled = " + ixcontent);
      }
      // All three settings must be true; if any one is false, nothing is fetched or written.
      if (!gensum || !canixcontent || !ixcontent) {
        if (cat.isDebugEnabled()) {
          cat.debug("UpdateSummary.processSummary: Update summary is disabled.");
        }
        return 0;
      }

      if (cat.isDebugEnabled()) {
        cat.debug("processSummary: calling getSummary...");
      }
      long t1 = System.currentTimeMillis();
      // Input may mix String and DSHandle entries; both are turned into strings for the search
      // server.
      shandles = toStringHandles(handles);
      if (shandles != null && shandles.size() != 0) {
        summap = getSummary(shandles);
      }
      long t2 = System.currentTimeMillis();

      if (IndexServerConfig.isEnabled("timing")) {
         cat.info("processSummary: time to get summaries = " + (t2-t1) + " ms., count = " + (shandles==null?0:shandles.size()));
      }
      
      // A null map means no usable handles or no summaries at all, so the whole batch goes to
      // index recovery.
      if (summap == null) {
      	addToIndexRecovery (shandles);
      	cat.debug("processSummary: Zero result.  Adding " + shandles.size() + " handles to indexRecovery");
        return 0;
      }
      
      Vector missingHandles = null;
      
      if (summap != null && summap.size() != 0) {
        // check to make sure every handle in handles exists in the resulting summap
        if (IndexServerConfig.isEnabled("verbose") && cat.isDebugEnabled()) {
          cat.debug("check missing handles in summary result...");
      	}
      	// Collects, in input order, every handle string that is not a key of the returned map.
      	missingHandles = checkMissingSummary(shandles, summap);
	      // get summary for missingHandles
        if (missingHandles != null && missingHandles.size() > 0) {
          if (IndexServerConfig.isEnabled("verbose") && cat.isDebugEnabled()) {
            cat.debug("found missingHandles: " + missingHandles);
          }
          // Asks a second time for only the missing handles; results are merged, and if none come
          // back, they go to recovery except in redo mode.
          Map summap2 = getSummary(missingHandles);
          if (summap2 != null && summap2.size() > 0) {
            summap.putAll(summap2);            	
          } else if (redo == false){
	          cat.debug("adding missingHandles to indexRecovery" + missingHandles);
            addToIndexRecovery (missingHandles);
      		}
        }

        // Every key counts toward the result, even if its summary is empty and setSummary is
        // skipped for it.
        Set keys = summap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
          String h = (String)it.next();
          updatedHandles.add(new DSHandle(h));
	        String summ = (String) summap.get(h);
	        if (summ != null && summ.length() != 0) {
	          setSummary(h, summ);
	        }
        }
        // In redo mode the handles come from the recovery table, so those that now have a summary
        // are removed from it.
        if (updatedHandles.size() > 0 && redo) {
          ((DSAdminSession)session).indexRecoveryRemove(updatedHandles);
          cat.info("These handles " + updatedHandles + " have been removed from indexRecoveryTable");
        }
      }

      // check added versions
      vadded = getAddedVersions(handles);
      // Only DSHandle inputs are checked here; any of them without a non-empty summary gets its
      // abstract cleared to an empty string.
      if (vadded != null && vadded.size() != 0) {
        for (int i = 0; i < vadded.size(); i++) {
          String handle = (String) vadded.elementAt(i);
          if (getSummaryFromMap(handle, summap) == null) {
            resetSummary(handle);
          }
        }
      }

      if (summap != null) {
        summap.clear();
        summap = null;
      }
      if (shandles != null) {
        shandles.clear();
        shandles = null;
      }
      if (vadded != null) {
        vadded.clear();
        vadded = null;
      }
    }
    catch (Exception e) {
      // On error, whatever was counted in updatedHandles before the failure is still returned.
      cat.error("processSummary: Error getting summary: " + e.getMessage() + e.getStackTrace());
      if (summap != null) {
        summap.clear();
        summap = null;
      }
      if (shandles != null) {
        shandles.clear();
        shandles = null;
      }
      if (vadded != null) {
        vadded.clear();
        vadded = null;
      }
    }
    
    return updatedHandles.size();
    
  }


  /**
   * Connects to the search server when needed, and returns null when it cannot connect, on an
   * exception, or when the result is null or empty.
   */
  private Map getSummary(Vector handles) throws DSException {
    if (searchServer == null) {
      searchServer = getSearchServer();
      if (searchServer == null) {
        cat.error("UpdateSummary.getSummary: Cannot connect to Search server.");
        return null;
      }
    }
    try {
      if (cat.isDebugEnabled()) {
        cat.debug("UpdateSummary.getSummary: calling Search server to get summaries...");
      }
      Map msum = null;
      int maxSyncDelay = IdolIndexMgr.idolcfg.getMaxSyncDelay();
      // Wait between retries is maxSyncDelay*100 ms with a floor of 1000 ms, e.g. 30 gives 3000 ms
      // and 5 gives 1000 ms.
      int sleepTime = maxSyncDelay * 100;
      if (sleepTime < 1000)
        sleepTime = 1000;
      
      if (cat.isDebugEnabled())
        cat.debug("UpdateSummary.getSummary: maxDelaySync=" + maxSyncDelay + " sleepTime=" + sleepTime);

      // retry up to 10 times while the search server returns no summaries
      for (int i=0; i < 10; i++) {
        msum = searchServer.getSummary("123", handles, null);
        if (msum != null)
          break;
        if (IndexServerConfig.isEnabled("verbose") && cat.isDebugEnabled())
          cat.debug("UpdateSummary.getSummary: oops didn't get any summary back. Sleeping for " + sleepTime + " msec and try again. i=" + i);
          
        // The sleep also happens after the tenth try, so a call that gets no result waits ten full
        // intervals.
        Thread.sleep(sleepTime);
      }
      
      if (IndexServerConfig.isEnabled("verbose") && cat.isDebugEnabled()) {
        cat.debug("UpdateSummary.getSummary: returned from Search server with summaries = " + msum);
      }
      if (msum == null || msum.size() == 0)
        return null;
      return msum;

    }
    catch (Exception e) {
      cat.error("UpdateSummary.getSummary: Caught exception: " + e.getMessage());
      // Dropping the cached connection makes the next call reconnect.
      searchServer = null;
      return null;
    }
  }

  /**
   * Treats an empty summary the same as a missing one, returning null for both.
   */
  private String getSummaryFromMap(String handle, Map summap) {
    if (summap == null || summap.size() == 0)
      return null;

    String sum = (String) summap.get(handle);
    if (sum != null && sum.length() == 0)
      return null;
    return sum;

  }

  private SearchServer getSearchServer() {
    try {
      return (SearchServer) DSConnect.connect("SearchServer", ServiceLocator.OPS);
    } catch (Exception e) {
      cat.error("UpdateSummary.getSearchServer: Caught Exception: " + e.getMessage());
      return null;
    }
  }


  /**
   * Exceptions are logged, not thrown, so one failing handle does not stop the loop over the
   * others in processSummary.
   */
  public void setSummary (String handle, String summ)
      throws DSException {
    try {
      // update abstract
      if ( summ != null && summ.length() > 0) {
        if (cat.isDebugEnabled()) {
          cat.debug("UpdateSummary.setSummary: Updating abstract for " + handle);
        }
        String fmtsumm = formatAbstract(summ);
        ((DSSessionImpl)session).updatePropertyInternal(new DSHandle(handle),"abstract",fmtsumm);
        fmtsumm = null;
      }
      else {
        if (cat.isDebugEnabled()) {
          cat.debug("UpdateSummary.setSummary: Summary is null. Skipping abstract update for " + handle);
        }
      }
    }
    catch (Exception e) {
      cat.error("UpdateSummary.setSummary: Skipping, handle = " + handle + ", Caught Exception: " + e.getMessage());
    }
  }


  /**
   * Writes an empty string as the abstract so an old summary does not stay on the version.
   */
  public void resetSummary (String handle)
      throws DSException {
    try {
      cat.info("UpdateSummary.resetSummary: Resetting abstract for " + handle);
      String fmtsumm = "";
      ((DSSessionImpl)session).updatePropertyInternal(new DSHandle(handle),"abstract",fmtsumm);
      fmtsumm = null;
    }
    catch (Exception e) {
      cat.error("UpdateSummary.resetSummary: handle = " + handle +
                ", Caught Exception: " + e.getMessage());
    }
  }

  /**
   * Does nothing unless the server is read-write; it opens its own session and tags each handle
   * "needsUpdateSummary" with one shared timestamp.
   */
  private void addToIndexRecovery (Vector<String> handles) {

    if (handles == null || handles.size() == 0)
      return;

    Date now = new Date();
    DSSession session = null;

    try {
      if (!IndexServerImpl.getServer().isDSServerRW())
        return;
      session = IndexUtil.createNewSession2();
      
      for (int i = 0; i < handles.size(); i++) {
        String handle = handles.elementAt(i);
        if (IndexServerConfig.isEnabled("verbose") && cat.isDebugEnabled())
          cat.debug("UpdateSummary.addToIndexRecovery: adding " + handle + " to recovery list...");

        ((DSAdminSession)session).indexRecoveryAdd(new DSHandle(handle), "needsUpdateSummary",
                                                   null, now);
      }
    }
    catch (Exception re) {
      cat.error("UpdateSummary.addToIndexRecovery: Error submitting to recovery list: " + re);
    }

    // Closing happens in its own try, so a failed or never-opened session does not affect the
    // caller.
    try {
      session.close();
    }
    catch (Exception ce) {}
    session = null;
    return;
  }

  public DSException getException() {
    return exp;
  }

  /**
   * time is the enqueue moment, which run compares with summdelay.
   */
  public class SummaryJob {
    public Vector vhandles = null;
    public long time = 0;
    public boolean reset = false;

    public SummaryJob(Vector handles) {
      vhandles = handles;
      time = System.currentTimeMillis();
    }
    /**
     * Clears the shared Vector in place, so the list passed to add ends up empty.
     */
    public void close() {
      if (vhandles != null) {
        for (int i=0; i < vhandles.size(); i++) {
          vhandles.setElementAt(null, i);
        }
        vhandles.clear();
        vhandles = null;
      }
    }
  }

  /**
   * Keeps String entries and the string form of DSHandle entries and drops anything else; returns
   * null when nothing is kept, and returns a null or empty input unchanged.
   */
  private Vector toStringHandles (Vector handles) {

    if (handles == null || handles.size() == 0)
      return handles;

    Vector shandles = new Vector();
    for (int i = 0; i < handles.size(); i++) {
      if (handles.elementAt(i) instanceof String)
        shandles.addElement((String)handles.elementAt(i));
      else if (handles.elementAt(i) instanceof DSHandle)
        shandles.addElement(((DSHandle) handles.elementAt(i)).toString());
    }
    if (shandles.size() == 0) {
      shandles = null;
      return null;
    }
    return shandles;
  }
  
  private Vector<String> checkMissingSummary(Vector<String> shandles, Map summap) {
  	Vector<String> missingHandles = new Vector<String>();
    if (IndexServerConfig.isEnabled("verbose") && cat.isDebugEnabled())
      cat.info("checkMissingSummary is called...");
  	for (int i = 0; i < shandles.size(); i++) {
  		String handle = shandles.elementAt(i);
  		if (!summap.containsKey(handle))
  			missingHandles.addElement(handle);
  	}
  	return missingHandles;
  }

  /**
   * Returns the string form of only the DSHandle entries, or null when there are none.
   */
  private Vector getAddedVersions(Vector handles) {

    if (handles == null || handles.size() == 0)
      return null;

    Vector vadded = new Vector();
    for (int i = 0; i < handles.size(); i++) {
      Object obj = handles.elementAt(i);
      if (obj instanceof DSHandle) {
        vadded.addElement(((DSHandle)obj).toString());
      }
    }
    if (vadded.size() == 0) {
      vadded = null;
      return null;
    }
    return vadded;
  }


  /**
   * Splits on a period followed by whitespace, or on a period at the very end of the text.
   */
  private final static Pattern sentencePattern = Pattern.compile("(?:\\.\\p{Space}+)|(?:\\.$)");

  private String formatAbstract(String s) {

    String abs = null;
    final int maxsentences = 6;
    s = IndexUtil.cleanControlCharacters(s);
    // The limit of 6 caps the pieces; the sixth piece holds the rest of the text unsplit.
    String[] sentences = sentencePattern.split(s,maxsentences);
    StringBuffer buf = new StringBuffer(s.length() + sentences.length*5);
    for (int i=0; i<sentences.length; i++) {
      String snippet = sentences[i];
      if (snippet.length() > 0) {
        // E.g. "A b. C d. E." splits into "A b", "C d", "E" and a trailing "", and becomes "- A
        // b.\r\n- C d.\r\n- E.\r\n"; the empty piece is skipped.
        buf.append("- ").append(snippet);
        // The period removed by the split is put back on every piece except the last.
        if (i < sentences.length-1) buf.append(".");
        buf.append("\r\n");
      }
    }

    if (buf.length() > maxsummarylength) {
      if (cat.isDebugEnabled()) {
        cat.debug("*** abstract length = " + buf.length() + "; limiting abstract length to " + maxsummarylength);
      }

      // The result can be up to three characters longer than the limit, e.g. 703 with the default
      // of 700.
      abs = buf.substring(0, maxsummarylength) + "...";
    }
    else abs = buf.toString();

    sentences = null;
    return abs;
  }

}
