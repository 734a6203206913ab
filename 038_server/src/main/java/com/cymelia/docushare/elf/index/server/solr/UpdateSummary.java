/*
 * Runs one background worker thread that fetches highlighted text snippets from a Solr collection
 * and hands them on as document summaries. Callers get the single instance from getUpdateSummary
 * and queue batches of JobEntry objects with add; run takes the oldest batch once it has waited
 * BlockMgr.summaryDelays. The batch then goes to processSummary, which checks the config and
 * licence flags, calls getSummary, and passes the handle-to-summary map to
 * IndexUtil.commitUpdateSummary. The static stop and started flags connect the worker to close,
 * which signals it and waits for it, then clears the queue and drops the instance.
 */
package com.cymelia.docushare.elf.index.server.solr;

import com.cymelia.docushare.elf.index.server.BlockMgr;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.IndexUtil;
import com.cymelia.docushare.elf.index.server.JobEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * Generates summary from server and also sets summary for the given 
 * handles into the SOLR server in a separate thread. 
 * <p>
 * Summary generation is controlled by the generateSummary config flag. 
 * 
 */
public class UpdateSummary extends Thread {

	/**
	 * The single worker; it is built and started by getUpdateSummary and set back to null by
	 * close.
	 */
	private static UpdateSummary us = null;
	/**
	 * Queue of SummaryJob objects, shared between callers of add and the worker thread; the head
	 * is always the oldest job.
	 */
	private static Vector summlist = null;
	/**
	 * Holds the error that ended run, for getException to return; close resets it to null.
	 */
	private static Exception exp = null;
	private static boolean stop = false;

	public static boolean started = false;
	/**
	 * Number of highlight snippets asked for per document; the snippets are joined into one
	 * summary.
	 */
	public static int summaryItemCount = 3;
	private HttpSolrClient solr=null;
	String solrURL=null;
	
	private static Logger cat = IndexServerImpl.cat;
	
	private UpdateSummary() throws Exception {
		summlist = new Vector();
		solrURL = "http://" + SolrIndexerConfig.getConfig().getProperty("host") +":" +SolrIndexerConfig.getConfig().getProperty("port") +"/solr" + "/" + SolrIndexerConfig.getConfig().getProperty("collectionName");
		cat.info("solrURL: "+ solrURL);		
		getSolrClient();
	}

	/**
	 * The first call creates the worker and starts its thread; later calls return the same
	 * instance until close sets it back to null.
	 */
	public static UpdateSummary getUpdateSummary() throws Exception {
		if (us == null) {
			cat.info("UpdateSummary.getUpdateSummary: new instance...");
			us = new UpdateSummary();
			us.start();
		}
		return us;
	}
	
	public static void stopUpdate(){
		stop = true;
	}
	
	/**
	 * Waits about 20 polls of 100 ms (roughly 2 s) for run to clear started, then waits for the
	 * worker to finish its current job and end.
	 */
	public static void close() {
		cat.info("UpdateSummary.close() called...");
		if (started){
			//signal the thread to stop
			stop = true;
			int count = 0;
			while (started){
				try { Thread.sleep(100); } catch (Exception e){}
				if (count++ >= 20) {
					UpdateSummary worker = us;
					if (worker != null) {
						try { worker.join(); } catch (InterruptedException e) {}
					}
					break;
				}				
			} 
		} 	
		// Clearing the shared queue, if a worker was ever built, and dropping the instance lets the
		// next getUpdateSummary build a fresh worker.
		if (summlist != null) summlist.clear();
		exp = null;
		us = null;
		cat.info("UpdateSummary is closed.");
	}
	
	/**
	 * add the vector of JobEntry objects into summ queue.
	 */
	public void add(Vector vhandles){
		// The job stamps the current time, and run uses that stamp to hold the job back for
		// BlockMgr.summaryDelays; the vector must hold JobEntry objects, because getSummary casts
		// each element.
		SummaryJob sjob = new SummaryJob(vhandles);
		summlist.addElement(sjob);			
	}
	
	public boolean hasExistingIndex(String l) {
		return false;
	}


	public void run(){
		// Clearing stop here lets a worker that was built after an earlier close run again.
		started = true;
		stop = false;						
		cat.info("UpdateSummary.run called...***");
		boolean busy = false;								
		try {
			while (true){
				if (stop) { 
					cat.info("UpdateSummary.run: stopped.");
					started = false;
					return;
				}
				// Only the head job is looked at, so jobs run in the order they were added.
				if (!summlist.isEmpty()){					
					SummaryJob sjob = (SummaryJob) summlist.elementAt(0);
					
					//summary processing starts only if enough delay
					if ((System.currentTimeMillis() - sjob.time) >= BlockMgr.summaryDelays) { 
						busy = true;
						//log the queue size to debug.
						if (cat.isDebugEnabled()) cat.debug("UpdateSummary.run: summlist size = " + summlist.size());						
						Vector vhandles = null;
						try {							
							vhandles = sjob.vhandles;
							//apply filter
							vhandles = docFilter(vhandles);												
							// The filter returns its input unchanged, so this branch only drops
							// jobs that were queued with an empty vector.
							if (vhandles == null || vhandles.size() == 0){
								//all entries were filtered out	
								summlist.remove(0); //remove the first element				
								continue;
							} 
							
							if (cat.isDebugEnabled()) cat.debug("UpdateSummary.run: calling processSummary...");
							//process get summary and post the summary
							processSummary(vhandles);
							if (cat.isDebugEnabled()) cat.debug("UpdateSummary.run: processSummary done.");
							vhandles.clear();
							vhandles = null;							
							sjob.close();							
							summlist.remove(0); //remove the first element							
						} catch (Exception ex){
							cat.error("UpdateSummary.run: Error processing summary: "+ex.getMessage());	
							if (vhandles != null ){
								vhandles.clear();
								vhandles = null;
							}
						} 
					} else busy = false;
				} else busy = false;
				// Polls every 100 ms while jobs are being handled and every 1000 ms when the queue
				// is empty or the head job is still waiting out its delay.
				try { Thread.sleep((busy)?100:1000); } catch (Exception e){}
			}
		} catch(Exception e) {
			cat.error("UpdateSummary.run: Exception caught: "+ e.getMessage());
			exp = new Exception("UpdateSummary.run: Exception caught: ", e);		
			started = false;
			return;
		}
	}
	
	private void processSummary(Vector fhandles) throws Exception {
		if (fhandles == null || fhandles.size() == 0) return;
		
		HashMap summap = null;
		int tries = 0;
		try {
			boolean gensum = SolrIndexerConfig.getConfig().isEnabled("generateSummary") ;
			boolean canixcontent = IndexServerImpl.canIndexContent();
			boolean ixcontent = SolrIndexerConfig.getConfig().isEnabled("enableContentIndexing", true);
			//only get summary if allowed.
			cat.debug("UpdateSummary.processSummary: gensum = "+gensum +", canixcontent(lic) = "+canixcontent+", ixcontentenabled = "+ ixcontent);
			// A summary is fetched only when all three checks pass: generateSummary is on, the
			// licence allows content indexing, and enableContentIndexing is on (it counts as on
			// when not set).
			if (gensum && canixcontent 
					&& ixcontent){
				long t1=0, t2=0;	
				if (cat.isDebugEnabled()) cat.debug("processSummary: calling getSummary...");						
				// Makes at most three attempts, sleeping summaryDelays after each one that returns
				// null; the timing log covers only the last attempt.
				while(tries < 3){					
					t1 = System.currentTimeMillis();
					summap = getSummary(fhandles);
					t2 = System.currentTimeMillis();					
					tries++;					
					if (summap != null) break;
					Thread.sleep(BlockMgr.summaryDelays);
				}
				if (SolrIndexerConfig.getConfig().isEnabled("timing")) cat.info("processSummary: time to get summaries = " + (t2-t1)+" ms., count = "+fhandles.size());				
				//now commit the update summary.															
				IndexUtil.getIndexUtil().commitUpdateSummary( summap );			
				if (summap != null) {
					summap.clear();
					summap = null;
				}
			} else {
				cat.debug("UpdateSummary.processSummary: Update summary is disabled.");						
			}			
		} catch (Exception e){
			cat.error("processSummary: Error getting summary: "+e.getMessage(), e);
			if (summap != null) {
				summap.clear();
				summap = null;
			}
			throw e;
		}			
	}

	
	/**
	 * Queries SOLR for highlighted snippets of the given JobEntries and
	 * returns a map of handle to summary, or null if nothing was found.
	 */
	private HashMap getSummary(Vector handles) throws Exception {	
		if (handles == null || handles.size() == 0) return null;
		
		StringBuilder buf = new StringBuilder();		
		// Builds one OR query over every handle, for example "id:a OR id:b", so the whole batch
		// takes one request.
		for (int i=0; i<handles.size(); i++){		
			buf.append("id:" + ((JobEntry)handles.elementAt(i)).handle );
			if (i+1 < handles.size()) buf.append(" OR ");
		}
		HashMap<String, String> map = null;			
		long t0 = System.currentTimeMillis();
		try {
			
			SolrQuery squery = new SolrQuery();
			squery.setQuery(buf.toString());
			if (cat.isDebugEnabled()) cat.debug("UpdateSummary.getSummary: query = " + squery);
			squery.setStart( new Integer(0) );
			// Rows equals the batch size, so all matching documents come back on one page.
			squery.setRows(new Integer(handles.size()));
			squery.setHighlight(true);
			squery.addHighlightField("saved_content");
			squery.setHighlightSnippets(summaryItemCount);
			// Asks for highlighting on saved_content with the postings highlighter;
			// hl.defaultSummary makes Solr return leading text for a document that has no matching
			// snippet.
			squery.setParam("hl.method", "postings");
			squery.setParam("hl.defaultSummary", true);			
			if (cat.isDebugEnabled()) cat.debug("UpdateSummary.getSummary: submitting query: " + squery);
			
			QueryResponse resp = null;
			try {
				getSolrClient();
				resp = solr.query(squery);
			} catch (SolrServerException se){
				cat.error("UpdateSummary.getSummary: Caught query exception: " + se +": "+se.getMessage());
				throw se;
			}

			// resp.getResults().getNumFound() , returns the total number of matches.
			// resp.getResults().size() returns the number of results returned on current page.
			// resp.getHighlighting().size() returns size of highlighting.
			
			SolrDocumentList docs = resp.getResults();		
			if (docs == null) return null;
			int numhits = (int) docs.getNumFound();
			cat.debug("UpdateSummary.getSummary: hits = "+numhits);
			if (numhits == 0) {			
				return null;
			}
			
			map = new HashMap<String, String>();
			Float bestScore= new Float(0.0);
			for (int i=0; i<numhits; i++){	
				String h = null;
				try {
					SolrDocument doc = docs.get(i);
					if (doc != null) {
						h = (String) doc.getFieldValue("id");
						// Highlighting results are keyed by document id, so each hit's id picks
						// out its snippet map.
						Map smap = (resp.getHighlighting()!= null)? (Map)resp.getHighlighting().get(h) :null; 
						String snippet = null; 	
						
						if (smap != null){						 			 														
							List<String> snippets = (List<String>)smap.get("saved_content");
							if (snippets != null){	
								cat.debug("UpdateSummary.getSummary: snippets size = "+ snippets.size());								
								StringBuilder snippetBuf = new StringBuilder();	
								for (int j=0; j<snippets.size(); j++){
									String str = snippets.get(j);
									if (str != null){										
										str = cleanup(str).trim();
										// Each cleaned snippet ends with "...\r\n", so
										// summaryItemCount snippets become that many lines.
										snippetBuf.append(str+"...\r\n");										
									} 
								}
								String cleanedSnippet = removeComments(snippetBuf.toString());	
								int snippetLen = cleanedSnippet.length();
								if (snippetLen > 0){								
									// For example, if maxSummaryLength is 500 a 600-character
									// summary is cut to its first 495 characters, while a
									// 499-character one is kept whole.
									if (snippetLen < BlockMgr.maxSummaryLength){
										snippet = cleanedSnippet;	
									} else {
										snippet = cleanedSnippet.substring(0, BlockMgr.maxSummaryLength-5);
									}
								}								
								if (snippet != null) map.put(h, snippet );
							} 
							cat.debug("UpdateSummary.getSummary: handle = "+h + "; snippet = "+snippet);
						}
					}
				} catch (Exception de){
					// A failure on one document is logged and skipped, so the other summaries in
					// the batch are still returned.
					cat.error("UpdateSummary.getSummary: caught exception getting doc: "+de);
				}					
			}						
			long t1 = System.currentTimeMillis();
			cat.debug("UpdateSummary.getSummary: elapsed time = "+(t1 - t0));									
		} catch (Exception ee){
			cat.error("UpdateSummary.getSummary: caught exception: "+ee+": "+ee.getMessage());
			throw new Exception("UpdateSummary.getSummary: Exception: " + ee.getMessage());
		}					
		return map;
	}
			
	public Exception getException(){
		return exp;
	}

	/**
	 * Greedy and limited to one line, because . does not match a line break; it removes everything
	 * from the first "<!--" to the last "-->" on that line.
	 */
	private static final Pattern xmlComments = Pattern.compile("\\B<!--.*-->\\B");
	/**
	 * Matches only runs of three or more, so the two-character "\r\n" between snippets is kept
	 * while a run such as "a    b" becomes "a b".
	 */
	private static final Pattern whiteSpace = Pattern.compile("\\s{3,}+"); 

	
	/**
	 * Removes XML comments and replaces runs of three or more
	 * whitespace characters with a single space.
	 */
	public String removeComments(String s) {
		cat.debug("removeComments: "+s);
		Matcher m = null;
		m = UpdateSummary.xmlComments.matcher(s);	
		Matcher m2 = UpdateSummary.whiteSpace.matcher(m.replaceAll(""));
		return m2.replaceAll(" ");		
	}
	
	private static final Pattern sentencePattern = Pattern.compile( "(?:\\.\\p{Space}+)|(?:\\.$)");

	private String formatAbstract(String s) {
		String abs = null;
		int maxsentences = 3;
		s = IndexUtil.cleanControlCharacters(s);			
		// Splits into at most three parts at a period followed by whitespace, or at a final
		// period; for example "A. B. C. D." gives "A", "B" and "C. D.".
		String[] sentences = sentencePattern.split(s, maxsentences);		
		StringBuffer buf = new StringBuffer(s.length() + sentences.length*5);
		for (int i = 0; i < sentences.length; i++) {
			String snippet = sentences[i]; 
			if (snippet.length() > 0) {
				buf.append("- ");				
				buf.append(snippet);
				// The split removed each period, so one is added back to every part except the
				// last.
				if (i < sentences.length - 1) buf.append(".");
				buf.append("\r\n");
			}
		}
		
		// Past maxSummaryLength the text is cut to exactly that length and "..." is added, so the
		// result can be three characters longer than the limit.
		if (buf.length() > BlockMgr.maxSummaryLength) {
			if (cat.isDebugEnabled()) cat.debug("*** abstract length = " + buf.length() + "; limiting abstract length to " + BlockMgr.maxSummaryLength);
			abs = buf.substring(0, BlockMgr.maxSummaryLength) + "...";
		} else {
			abs = buf.toString();
		}
		return abs;
	}

	private Vector docFilter(Vector handles) {
		//no filtering applied
		return handles;
	}
	
	private void getSolrClient() throws Exception {
		// The client is created once and reused, but it is pinged on every call, so each query
		// first checks that the server answers.
		if (solr == null) {
			CloseableHttpClient httpClient = HttpClientBuilder.create().build();
			cat.error(solrURL);
			solr = new HttpSolrClient(solrURL,httpClient);
		}
	
		if (solr.ping().getStatus() != 0) {
			throw new Exception ("SOLR server unavailable.");
		}
	}	
	private String cleanup (String str){
		if (str == null || str.length() == 0) return str;
		String str2 = str.trim();
		// Removes <em> and </em>, the tags that highlighting wraps around matched terms.
		str2 = str2.replaceAll("</*em>", "");
		str2 = str2.replaceAll("\r", "");
		str2 = str2.replaceAll("\n", " ");
		//strip leading non-alphanumeric characters
		while (str2.length() > 0 && !Character.isLetterOrDigit(str2.charAt(0))){
			str2 = str2.substring(1);
		}
		str2 = str2.trim();
		
		return str2;
	}
	
	/**
	 * Inner class for queuing
	 */
	public class SummaryJob {		
		public Vector vhandles = null;
		public long time = 0;
		
		/**
		 * Constructor with a vector of JobEntry objects;
		 * records the time the job was queued.
		 */
		public SummaryJob (Vector entries){
			vhandles = entries;			
			time = System.currentTimeMillis();
		}
		
		/**
		 * Clears the same Vector that was passed to add, so the caller's vector is emptied as
		 * well.
		 */
		public void close(){
			vhandles.clear();
			vhandles = null;
		}
	}
}
