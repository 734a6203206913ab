/*
 * Runs one indexing job against a Solr server. For operation 1, run() sends each entry of the
 * shared JobData either as a metadata-only SolrInputDocument through index, or, when content
 * indexing applies, as an /update/extract request with the file attached through indexSolrCell.
 * For operation 2 it removes all the entries' handles with one deleteById call. getMappedPropName
 * turns property names into typed, prefixed field names, and date values pass through getCalendar
 * and getIsoDate to become UTC strings. status goes from 1 (built) to 2 (running) and ends at 3 or
 * 5; run also writes the final status, count, timing and any exception back into the JobData,
 * while single entry failures stay on the entries.
 */
package com.cymelia.docushare.elf.index.server.solr;

import com.cymelia.docushare.elf.index.server.BlockMgr;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.IndexUtil;
import com.cymelia.docushare.elf.index.server.JobData;
import com.cymelia.docushare.elf.index.server.JobEntry;
import com.cymelia.docushare.elf.index.server.PropData;
import com.cymelia.elf.kolvir.KVException;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;

/**
 * Holds the per-job state that run fills in and that isDone, timedOut, getStatus and
 * getProcessingTime read back.
 */
public class SolrIndexJob {
	
    /**
     * Shared with the caller: run writes status, indexedCount, indexingTime and any exception into
     * it, so it doubles as the result channel.
     */
    public JobData job = null;					// job data values
    private Object clientData = null;			// client data
    /**
     * Set only in run's catch block, wrapping the exception that ended the job.
     */
    public Exception exp = null;				// exception if the job failed
    /**
     * Set by close and stopIt, but run clears it when it starts and reads it only when choosing
     * the final status, so a stop during processing does not break the entry loop; it only turns
     * the final status into 5.
     */
    private boolean stop = false;				// true if job is stopped
    /**
     * Status codes used here: 1 built, 2 running, 3 completed, 5 failed or stopped; isDone treats
     * 3 and 5 as finished.
     */
    public int  status = 0;					// status of this job
    /**
     * Set by the constructor and reset by run, so timeouts and indexingTime count from the start
     * of run, not from construction.
     */
    private long timeStarted = 0;				// time this job started
    /**
     * Stays 0 until run finishes, so getProcessingTime before then returns a negative number.
     */
    private long timeCompleted = 0;				// time this job ended
    /**
     * One per entry that index or indexSolrCell sent without error; copied into job.indexedCount
     * on success.
     */
    public  int indexedCount = 0;
    public  long totalfilesize = 0;				//total size of textfilesize(s)
    /**
     * Captured in run only so that timedOut can name the thread in its log message.
     */
    public  String threadname = null;
    /**
     * Client passed in by the constructor and used for add, request and deleteById; this class
     * never closes it.
     */
    HttpSolrClient solr = null;
    private static Logger cat = IndexServerImpl.cat;
    

    /**
     * Constructor. 
     *
     * @param job JobData representing the job.
     * @param cli client data Object
     * @param solr Solr client used for indexing
     */
    public SolrIndexJob(JobData job, Object cli, HttpSolrClient solr)
    throws Exception {
        this.job = job;
        this.clientData = cli;
        // Status 1 keeps isDone false and timedOut false until run moves the job to 2.
        status = 1;
        this.solr = solr;
        timeStarted = System.currentTimeMillis();
    }
    
    /**
     * Only raises the stop flag; it neither interrupts a running request nor closes the Solr
     * client.
     */
    public void close() {
        stop = true;
        if (cat.isDebugEnabled()) {
        	cat.debug("SolrIndexJob is closed.");
        }
    }

    /**
     * Run this job, indexing documents.
     */
    public void run() {
    	threadname = Thread.currentThread().getName();
    	// Restarted here so the job's time spent waiting before run does not count toward timedOut
    	// or indexingTime.
    	timeStarted = System.currentTimeMillis();
    	
        // Indicate that we are now running this job
        status = 2;
        // The JobData gets the same status so that code holding only the JobData sees the job as
        // running.
        job.setStatus(2);
        stop = false;

        cat.info("SolrIndexJob.run called...***");

        if (stop) {
            status = 5;
            return;
        }
        try {
    		// Operation 1 indexes and 2 deletes; any other value does neither, but still releases
    		// client data and ends with status 3 and a count of 0.
    		if (job.operation == 1) {
    			if (cat.isDebugEnabled()) {
    				cat.debug("SolrIndexJob.run: Number of objects to index = " + job.entries.size());
    			}
    			if (cat.isDebugEnabled()) {
    				// Passing false logs only the first handle instead of joining the whole batch.
    				displayStringHandles(job.entries, false);
    			}
        		long t0 = System.currentTimeMillis();
                // Collects entries that went down the content path, so summaries can be requested
                // for all of them in one call after the loop.
                Vector jobEntriesforUpdateSummary = new Vector();
        		for (int i = 0; i < job.entries.size(); i++) {
        			JobEntry entry = (JobEntry) job.entries.elementAt(i);
        			// Entries with no properties are skipped and add nothing to indexedCount.
        			if (entry == null || entry.objdata == null || entry.objdata.size() == 0) {
        				continue;
        			}
        			// The content path needs all five conditions: the global switch, server
        			// support, an indexable mimetype, a file and no suppression; failing any of
        			// them sends metadata only.
        			if (BlockMgr.enableContentIndexing && IndexServerImpl.canIndexContent() &&
        					entry.indexableMimetype && entry.hasFileContent && !entry.shouldSuppressContent()) {
        				//have file to index: index meta data with content
        				indexedCount += indexSolrCell(entry);
                        // The entry is queued for summaries whatever indexSolrCell returned,
                        // including 0.
                        if (BlockMgr.generateSummary) {
                        	jobEntriesforUpdateSummary.add(entry);
                        }
        			} else {
        				//regular document
        				indexedCount += index(entry);
        			}
        		}   		
                if (BlockMgr.generateSummary && jobEntriesforUpdateSummary.size() > 0) {
            		if (cat.isDebugEnabled()) {
        				cat.debug("SolrIndexJob.run: submitting " + jobEntriesforUpdateSummary.size() + " entries for updateSummary: " + jobEntriesforUpdateSummary);
        			}
                	// The whole batch goes to the UpdateSummary singleton in a single add call.
                	UpdateSummary.getUpdateSummary().add(jobEntriesforUpdateSummary);
                } 
        		long t1 = System.currentTimeMillis();
        		cat.info("SolrIndexJob.run index time = " + (t1 - t0) + " ms. ");
    		} else if (job.operation == 2) {
    			if (cat.isDebugEnabled()) {
    				cat.debug("SolrIndexJob.run: Number of objects to delete: " + job.entries.size());
    			}
    			// Every handle goes into one list so the batch needs just one deleteById call.
    			ArrayList<String> handles = new ArrayList<String>();
    			for (int i = 0; i < job.entries.size(); i++) {
    				JobEntry entry = (JobEntry) job.entries.elementAt(i);
    				handles.add(entry.handle);
    			}
    			if (cat.isDebugEnabled()) {
    				cat.debug("Deleting these handles: " + handles);
    			}
        		long t0 = System.currentTimeMillis();
        		// delete returns 0 on failure; the job then fails with status 5.
        		if (delete(handles) == 0) {
        			throw new Exception("SolrIndexJob.run: delete failed for handles: " + handles);
        		}
        		long t1 = System.currentTimeMillis();
        		if (BlockMgr.timing) {
        			cat.info("SolrIndexJob.run: time to delete = " + (t1 - t0) + " ms.");
        		}
    		}

            // release the client data of all entries
            for (int i = 0; i < job.entries.size(); i++) {
                JobEntry je = (JobEntry)job.entries.elementAt(i);
                je.clientData = null;
            }

    		timeCompleted = System.currentTimeMillis();
            // stop only takes effect here: a stopped job ends with status 5 even though all
            // entries were processed.
            status = (stop) ? 5 : 3;
            job.setStatus(status);
            cat.debug("SolrIndexJob.run status=" + status);
            // For deletes indexedCount stays 0, because only the add path counts.
            job.indexedCount = indexedCount;
            job.indexingTime = timeCompleted - timeStarted;
        } catch (Exception e) {
            // Only exceptions that escape the per-entry try blocks reach here, such as a failed
            // delete or an error while building the summary batch; indexedCount is not copied into
            // the job on this path.
            status = 5;
            cat.error("SolrIndexJob.run: Exception caught: " + e.getMessage(), e);
            exp = new Exception("SolrIndexJob.run: Caught exception: ", e);
            // the job data must end too, or callers waiting for isDone never return
            job.setException(exp);
            job.setStatus(status);
            timeCompleted = System.currentTimeMillis();
        }
    }

    /**
     * Get processing time.
     *
     * @return processing time for this job (in milliseconds)
     */
    public long getProcessingTime() {
        // Valid only once run has finished; before that timeCompleted is 0 and the result is
        // negative.
        return timeCompleted - timeStarted;
    }

    /**
     * Is job done (successfully completed or error)
     *
     * @return true if job is not active
     */
    public boolean isDone() {
        // Status 5 covers both a failure and a stop, so callers must look at getException to tell
        // them apart.
        return (status == 3 ||
                status == 5);

    }

    /**
     * Get exception.
     *
     * @return exception associated with job (if job failed)
     */
    public java.lang.Exception getException() {
        return exp;
    }
    
    //index the metadata of an entry as a SolrInputDocument
    private int index(JobEntry entry) {
        // Builds one document from the entry's properties and sends it with solr.add; returns 1 on
        // success, or 0 if there is nothing to send or an exception is thrown.
        cat.debug("start SolrIndexJob.index...");
    	try {
    		if (entry == null || entry.objdata == null || entry.objdata.size() == 0) {
    			return 0;
    		}
    		String handle = entry.handle;
    		SolrInputDocument doc = new SolrInputDocument();
    		// The handle is both the document id and a searchable token in the locale's full-text
    		// field, for example text_en when defaultLocale is en.
    		doc.addField("id", handle);
    		doc.addField("text_" + IndexServerImpl.defaultLocale, handle);
    		
    		for (int j = 0; j < entry.objdata.size(); j++) {
    			PropData pdat = entry.objdata.elementAt(j);
    			// filepath is left out because this path sends no file content, and the local path
    			// is not meant to be a field.
    			if (pdat == null || pdat.name == null || pdat.name.equals("filepath")) {
    				continue;
    			}
    			Object oval = pdat.value;
    			if (oval == null) {
    				continue;
    			}	
    			// For example, a single-valued TEXT property named Title with locale en maps to
    			// txt_en_title.
    			String pname = getMappedPropName(pdat);
    			if (pdat.multivalued) {
    				// Multi-valued values must be a Vector of Strings; a wrong type throws
    				// ClassCastException, which the catch below turns into a 0 result.
    				Vector vals = (Vector)oval;
    				cat.debug("SolrIndexJob.index: Adding multi-valued property: " + pname);
    				for (int i = 0; i < vals.size(); i++) {
    					addSingleField(doc, pname, (String) vals.get(i), pdat.type);
    				}
    			} else {
    				addSingleField(doc, pname, (String) oval, pdat.type);
    				// Only single-valued string and text fields get the extra copies: txt_en_title
    				// also goes to match_title and u_txt_en_title. The plural prefixes txts_ and
    				// strs_ do not match here.
    				if (pname.startsWith("str_") || pname.startsWith("txt_")) {
						doc.addField("match_" + pdat.name.toLowerCase(), oval);
						doc.addField("u_" + pname, oval);
					}
    			}
    		}
    		
        	solr.add(doc);
        	cat.debug("Done index handle:" + doc.get("id"));
            return 1;
    	} catch (Exception e) {
    		// The failure is logged only at debug level; the exception stays on entry.excp for
    		// whoever inspects the entries.
    		cat.debug("SolrIndexJob.index error:  " + e.getMessage());
    		entry.excp = e;
    		return 0;
    	}
    }

	/**
	 * Adds one value to the typed field and, depending on type, to the locale's full-text field.
	 * An unparsable date throws from getCalendar's KVException, which is unchecked because
	 * getUTCDate declares no throws, and it ends the whole entry in index's catch.
	 */
	private void addSingleField(SolrInputDocument doc, String pname, String oval, int type) {
		cat.debug("SolrIndexJob.addSingleField: Adding property: " + pname + " = " + oval);
		// DATE and DATETIME values are written as UTC ISO strings to both the typed field and
		// the full-text field.
		if (type == PropData.DATE || type == PropData.DATETIME) {
			String dateString = getUTCDate(oval, type);
			cat.debug("SolrIndexJob.addSingleField: dateString=" + dateString);
			doc.addField(pname, dateString);
			doc.addField("text_" + IndexServerImpl.defaultLocale, dateString);
		} else {
			doc.addField(pname, oval);
			// INTEGER, LONG, FLOAT and BIGDECIMAL values are also copied into the full-text field;
			// other non-date types go only to their typed field.
			if (type == PropData.INTEGER || type == PropData.LONG
					|| type == PropData.FLOAT || type == PropData.BIGDECIMAL) {
				doc.addField("text_" + IndexServerImpl.defaultLocale, oval);
			}
		}
	}
  	
   
    //using solr request for indexing content with request handler /update/extract
    private int indexSolrCell(JobEntry entry) {
        // Builds an extract request: the file goes as a content stream and each property as a
        // literal.<field> parameter, so Solr stores the metadata alongside the text it extracts.
        cat.debug("start SolrIndexJob.indexSolrCell...");
    	try {
    		String mimetype = null;
    		String filepath = null;
    		ContentStreamUpdateRequest req = new ContentStreamUpdateRequest("/update/extract");
    		String handle = entry.handle;
    		cat.info("SolrIndexJob.indexSolrCell handle=" + handle);
    		ModifiableSolrParams p = new ModifiableSolrParams();
    		// Asks Solr to run the update processor chain named langid on this document.
    		p.add("update.chain", "langid");
    		p.add("literal.id", handle);
    		p.add("literal.text_" + IndexServerImpl.defaultLocale, handle);

    		for (int j = 0; j < entry.objdata.size(); j++) {
    			PropData pdat = entry.objdata.elementAt(j);
    			if (pdat == null || pdat.name == null) {
    				continue;
    			}
    			// filepath becomes the stream rather than a field; mimetype is still sent as a
    			// literal field and also serves as the content type of the file.
    			if (pdat.name.equals("filepath")) {
    				// Store filepath as a "content stream" later on
    				filepath = (String) pdat.value;
    				continue;
    			} else if (pdat.name.equals("mimetype")) {
    				mimetype = (String) pdat.value;
    			}

    			Object oval = pdat.value;
    			if (oval == null) {
    				continue;
    			}
    			String pname = getMappedPropName(pdat);
    			// Each value of a multi-valued property becomes a repeated literal parameter with
    			// the same name. Unlike addSingleField, dates here are not copied into the
    			// full-text literal, and there are no match_ or u_ copies.
    			if (pdat.multivalued) {
    				Vector vals = (Vector)oval;
    				if (vals.size() != 0) {
    					Iterator it = vals.iterator();
    					while (it.hasNext()) {
    						Object value = it.next();
    						cat.debug("SolrIndexJob.indexSolrCell: Adding multi-valued property: " + pname + "=" + value);
    						if (pdat.type == PropData.DATE || pdat.type == PropData.DATETIME) {
    							String dateString = getUTCDate((String)value, pdat.type);
    							cat.debug("SolrIndexJob.indexSolrCell: dateString=" + dateString);
    							p.add("literal." + pname, dateString);
    						} else {
    							p.add("literal." + pname, (String) value);
    							if (pdat.type == PropData.INTEGER || pdat.type == PropData.LONG
    									|| pdat.type == PropData.FLOAT || pdat.type == PropData.BIGDECIMAL) {
    								p.add("literal.text_" + IndexServerImpl.defaultLocale, (String) value);
    							}
    						}
    					}
    				}
    			} else {
        			cat.debug("SolrIndexJob.indexSolrCell: Adding property: " + pname + " = " + oval + " type=" + pdat.type);
    				if (pdat.type == PropData.DATE || pdat.type == PropData.DATETIME) {
    					String dateString = getUTCDate((String)oval, pdat.type);
    					cat.debug("SolrIndexJob.indexSolrCell: dateString=" + dateString);
    					p.add("literal." + pname, dateString);
    				} else {
    					p.add("literal." + pname, (String) oval);
    					if (pdat.type == PropData.INTEGER || pdat.type == PropData.LONG
    							|| pdat.type == PropData.FLOAT || pdat.type == PropData.BIGDECIMAL) {
    						p.add("literal.text_" + IndexServerImpl.defaultLocale, (String) oval);
    					}
    				}
    				if (pname.startsWith("str_") || pname.startsWith("txt_")) {
						p.add("literal.match_" + pdat.name.toLowerCase(), (String)oval);
						p.add("literal.u_" + pname, (String)oval);
					}
    			}
    		}
    		// Returns 0 without setting entry.excp, so a missing filepath shows only in the log.
    		if (filepath == null || filepath.length() == 0) {
    			cat.info("filepath for handle: " + entry.handle + " is empty.");
    			return 0;
    		}
    		cat.debug("indexSolrCell addFile: " + filepath);
    		// mimetype is null here if the entry had no mimetype property.
    		req.addFile(new File(filepath), mimetype);
    		req.setParams(p);
    		cat.debug("params: " + req.getParams());
    		// The response is used only for logging its status and QTime; an error reply is
    		// expected to surface as an exception from the client, which the catch records on the
    		// entry.
    		NamedList<Object> result = solr.request(req);
    		SimpleOrderedMap responseHeader = (SimpleOrderedMap) result.get("responseHeader");
    		cat.debug("Done indexSolrCell status=" + responseHeader.get("status") + " time=" + responseHeader.get("QTime"));
            return 1;
    	} catch (Exception e) {
    		cat.debug("SolrIndexJob.indexSolrCell error:  " + e.getMessage(), e); 
    		entry.excp = e;
    		return 0;
    	}
    }
    
    /**
     * Returns 1 or 0 instead of throwing, so run turns a 0 into an exception that fails the whole
     * job.
     */
    private int delete(List handles) {
    	cat.debug("start SolrIndexJob::indexSolrCell...");
    	try {
    		solr.deleteById(handles);
        	cat.debug("Done deleting handles:" + handles);
            return 1;
    	} catch (Exception e) {
    		cat.error("SolrIndexJob::index error:  " + e.getMessage(), e);
    		return 0;
    	}
    }

    /**
     * Gathers prepared documents from entries whose clientData is a SolrInputDocument, starting at
     * index start, while summing textfilesize. The entry that crosses the limit is still included:
     * with a limit of 100 and sizes 60 then 50, both are returned and the loop stops at a total of
     * 110.
     */
    private Vector<SolrInputDocument> getObjects(Vector ents, int start) {
        if (ents == null || ents.size() == 0) {
            return null;
        }
    	if (start >= ents.size()) {
    		return null;
    	}
    	long tsize = 0;
        Vector<SolrInputDocument> docs = new Vector<SolrInputDocument>();
        for (int i = start; i < ents.size(); i++) {
            JobEntry ent = (JobEntry)ents.elementAt(i);
            if (ent.clientData == null || !(ent.clientData instanceof SolrInputDocument)) {
                continue;
            }
            Long lsize = (Long)ent.getObjDataProp("textfilesize");
            tsize += ((lsize == null) ? 0 : lsize.longValue());
            docs.addElement((SolrInputDocument)ent.clientData);
            if (tsize > SolrIndexer.getSolrIndexer().getMaxTextBytesPerJob()) {
            	cat.info("getObjects: total size = " + tsize + "; exceeded size limit of " +
            			SolrIndexer.getSolrIndexer().getMaxTextBytesPerJob());
            	break;
            }
        }
        
        // Returns null rather than an empty vector, both here and when start is past the end.
        if (docs.size() == 0) {
            return null;
        }
        return docs;
    }

    /**
     * Same filter as getObjects, but with no size limit and always starting from the first entry.
     */
    private Vector<SolrInputDocument> getMetaObjects(Vector ents) {
        if (ents == null || ents.size() == 0) {
            return null;
        }
        Vector<SolrInputDocument> docs = new Vector<SolrInputDocument>(ents.size());
        for (int i = 0; i < ents.size(); i++) {
            JobEntry ent = (JobEntry)ents.elementAt(i);
            if (ent.clientData == null || !(ent.clientData instanceof SolrInputDocument)) {
                continue;
            }
            docs.addElement((SolrInputDocument)ent.clientData);
        }
        
        if (docs.size() == 0) {
            return null;
        }
        return docs;
    }
    
    /**
     * Returns the prepared extract requests; getContentEntries uses the same filter, so position i
     * in both results refers to the same entry.
     */
    private Vector getContentObjects(Vector ents) {
        if (ents == null || ents.size() == 0) {
            return null;
        }
        Vector docs = new Vector(ents.size());
        for (int i = 0; i < ents.size(); i++) {
            JobEntry ent = (JobEntry)ents.elementAt(i);
            if (ent.clientData == null || !(ent.clientData instanceof ContentStreamUpdateRequest)) {
                continue;
            }
            docs.addElement(ent.clientData);
        }
        if (docs.size() == 0) {
            return null;
        }
        return docs;
    }
    
    private Vector getContentEntries(Vector ents) {
        if (ents == null || ents.size() == 0) {
            return null;
        }
        Vector docs = new Vector(ents.size());
        for (int i = 0; i < ents.size(); i++) {
            JobEntry ent = (JobEntry)ents.elementAt(i);
            if (ent.clientData == null || !(ent.clientData instanceof ContentStreamUpdateRequest)) {
                continue;
            }
            docs.addElement(ent);
        }
        if (docs.size() == 0) {
            return null;
        }
        return docs;
    }
    
    /**
     * Includes every entry's handle, nulls included, in entry order; returns null only for a null
     * or empty input.
     */
    private Vector getStrHandles(Vector ents) {
        if (ents == null || ents.size() == 0) {
            return null;
        }
        Vector handles = new Vector(ents.size());
        for (int i = 0; i < ents.size(); i++) {
            JobEntry ent = (JobEntry)ents.elementAt(i);
            handles.addElement(ent.handle);
        }
        return handles;
    }
    
    /**
     * Keeps only entries not flagged as created; unlike the other helpers, it can return an empty
     * vector instead of null.
     */
    private Vector getModifiedStrHandles(Vector ents) {
        if (ents == null || ents.size() == 0) {
            return null;
        }
        Vector handles = new Vector(ents.size());
        for (int i = 0; i < ents.size(); i++) {
            JobEntry ent = (JobEntry)ents.elementAt(i);
            if(!ent.created ){
            	handles.addElement(ent.handle);
            }
        }
        return handles;
    }
    
    private void displayStringHandles(Vector ents, boolean all) {
        Vector hs = getStrHandles(ents);
        if (all) {
            // When all is set, the handles are joined with ", " and the final separator is cut off
            // before logging.
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < hs.size(); i++) {
                buf.append((String)hs.elementAt(i) + ", ");
            }
        	if (cat.isDebugEnabled()) {
        		cat.debug("Submitting handles: " + buf.substring(0, buf.length() - 2));
        	}
        } else {
        	if (cat.isDebugEnabled()) {
        		cat.debug("Submitting handles starting with " + (String)hs.firstElement() + "...");
        	}
        }
    }
    
    /**
     * For each entry with a temp file, removes the local copy through IndexUtil and, if a
     * textfilename property exists, that text file as well. File.delete reports failure by
     * returning false, and that result is ignored.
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
        	    	} catch (Exception e) {
        	    		//do nothing
        	    	}
        	    }
            }
        }
    }
        
    /**
     * This is used to restore a typed property value
     */
    private Object getPropVal(PropData data) {
        // Turns a stored string back into a typed value. Only multi-valued DATE lists are
        // converted element by element; other multi-valued vectors come back unchanged.
        if (data == null) {
            return null;
        }
        if (cat.isDebugEnabled()) {
        	cat.debug("SolrIndexJob.getPropVal: propname = " + data.name + "; multivalued = " + data.multivalued +
        	"; type = " + data.type + "; value = " + data.value);
        }
        if (data.value == null) {
            return null;
        }
        if (data.multivalued) {
            if (data.value instanceof Vector) {
                if (data.type == PropData.DATE) {
                    //vvals are a vector of Date datatypes; vsvals are a vector of Strings
                    Vector vvals = new Vector();
                    Vector vsvals = (Vector) data.value;
                    for (int i = 0; i < vsvals.size(); i++) {
                        // Values that fail to parse come back as null and are dropped, so a list
                        // made only of bad dates returns null rather than an empty vector.
                        String sval = (String) vsvals.elementAt(i); 
                        Object vobj = convertStringValue(sval, data.type);
                        if (vobj != null) {
                            vvals.addElement(vobj);
                        }
                    }
                    if (vvals.size() == 0) {
                    	return null;
                    }
                    return vvals;
                } else {
                    return data.value;
                }
            } else {
                return convertStringValue((String) data.value, data.type);
            }
        } else if (data.value instanceof String) { 
            return convertStringValue((String) data.value, data.type);
        }
        // Reached for a single-valued property whose value is not a String.
        cat.error("SolrIndexJob.getPropVal: Not a String value. Returning null.");
        return null;
    }
    
    /**
     * Returns null for empty input and for any parse failure, logging the error instead of
     * throwing.
     */
    private Object convertStringValue(String value, int type) {
    	if (value == null || value.length() == 0) {
        	return null;
    	}
        try {
        	if (type == PropData.INTEGER) {
            	return new Integer(value);
        	} else if (type == PropData.FLOAT) {
               	return new Float(value);
        	} else if (type == PropData.DATE) {
        		//convert from the string value to Java date
        		SimpleDateFormat sdftm =
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                SimpleDateFormat sdfd =
					new SimpleDateFormat("yyyy-MM-dd");
        		Date dateval = null;
        		try {
        			dateval = (value.indexOf("T") == -1) ? 
                			sdfd.parse(value) : sdftm.parse(value);
        		} catch (Exception pe) {
            		cat.error("SolrIndexJob.convertStringValue: date parsing error.");
        		}
        		return dateval; //this may return null
        	} else if (type == PropData.BOOLEAN) {
        		// BOOLEAN accepts only a lowercase "true"; anything else becomes "false".
        		if (value.equals("true")) {
        			// BOOLEAN comes back as the String "true" or "false", not as a Boolean.
        			return value;
        		} else {
        			return "false";
        		}
        	} else if (type == PropData.BIGDECIMAL) {
        		return new BigDecimal(value);
        	} else if (type == PropData.LONG) {
        		return new Long(value);
        	} else {
           	    // DATETIME and other unlisted types fall through here and come back as the
           	    // unchanged string.
           	    return value;
        	}
        } catch (Exception e) {
        	cat.error("SolrIndexJob.convertStringValue: caught exception: " + e + ": " + e.getMessage());
        }
        return null;
    }
    
    /**
     * This maps and encodes a property name for Solr
     */
    private String getMappedPropName(PropData data) {
        // The name is lowercased, so property names that differ only in case map to the same
        // field.
        if (data == null) {
            return null;
        }
        String ptype = null;
        switch (data.type) {
            case PropData.TEXT:
                ptype = (data.multivalued ? "txts_" + IndexServerImpl.defaultLocale + "_" : "txt_" + IndexServerImpl.defaultLocale + "_");
                break;
            case PropData.INTEGER:
                ptype = (data.multivalued ? "ints_" : "int_");
                break;
            case PropData.LONG: 
            	ptype = (data.multivalued ? "longs_" : "long_");
                break;
            case PropData.FLOAT:
                ptype = (data.multivalued ? "floats_" : "float_");
                break;
            case PropData.BIGDECIMAL:
                ptype = (data.multivalued ? "dbls_" : "dbl_");
                break;
            case PropData.DATE:
            case PropData.DATETIME:
                ptype = (data.multivalued ? "dates_" : "date_");
                break;
            case PropData.REFERENCE:
                ptype = (data.multivalued ? "refs_" : "ref_");
                break;
            default:
                // Types without a case get the locale-specific string prefix; for example, a
                // single-valued property named Status with locale en becomes str_en_status.
                ptype = (data.multivalued ? "strs_" + IndexServerImpl.defaultLocale + "_" : "str_" + IndexServerImpl.defaultLocale + "_");
        }
        return ptype + data.name.toLowerCase();
    }
    
    private int getHintLangId() {
    	// 6 is the result for non-Asian and unrecognized languages alike. Examples: japanese gives
    	// 1, simplifiedchinese gives 3, and plain chinese passes isAsian but matches no name, so
    	// it stays 6.
    	int id = 6;
        String language = SolrIndexer.getSolrIndexer().getLanguage();
        if (SolrIndexJob.isAsian(language)) {
            if (language.equalsIgnoreCase("japanese")) {
                id = 1;
            } else if (language.equalsIgnoreCase("simplifiedchinese")) {
                id = 3;
            } else if (language.equalsIgnoreCase("traditionalchinese")) {
            	id = 4;
            } else if (language.equalsIgnoreCase("korean")) {
            	id = 5;
            } else {
                id = 6; //unknown Asian language
            }
        }
        return id;
    }
    
    private static boolean isAsian(String lang) {
    	// Tests for lowercase substrings with indexOf, which is case-sensitive.
    	if (lang == null || lang.length() == 0) {
    		return false;
    	}
        if (lang.indexOf("japanese") != -1 ||
              		lang.indexOf("chinese") != -1 ||
              		lang.indexOf("korean") != -1) {
            return true;
            }
        return false;
    }
    
    public boolean timedOut() {
    	// Only a running job can time out; finished or never-started jobs always report false.
    	if (status != 2) {
    		return false;
    	}
    	// The timeout setting is in minutes: a value of 30 allows 30 × 60 × 1000 = 1,800,000 ms
    	// since run started.
    	if ((System.currentTimeMillis() - timeStarted) > (SolrIndexer.getSolrIndexer().getTimeout() * 60 * 1000)) {
    		cat.error("***SolrIndexJob.timedout: thread = " + threadname + ": This indexing job has timed out.");
    		return true;
    	}
    	return false;
    }
    
    public int getStatus() {
    	return status;
    }
    
    public synchronized void setStatus(int stat) {
    	// Status can only increase: once a job is at 3, a later setStatus(2) is ignored. run
    	// assigns the field directly and so bypasses this check.
    	if (stat > status) {
    		status = stat;
    	}
    }
    
    public void stopIt() {
    	// Same effect as close, without the debug log.
    	stop = true;
    }
    
    /**
     * Picks the documents whose numeric id modulo size equals i. Ids that are not numbers count as
     * 1. With size 3 and ids 7, 9 and abc, shard 1 gets 7 and abc, and shard 0 gets 9.
     */
    private Vector<SolrInputDocument> getShardInputDocs(int i, int size, Collection<SolrInputDocument> docs) {
        if (docs == null || docs.size() == 0) {
            return null;
        }
        Iterator it = docs.iterator();
        Vector<SolrInputDocument> mydocs = new Vector<SolrInputDocument>();
        while (it.hasNext()) {
        	SolrInputDocument doc = (SolrInputDocument)it.next();
        	String handle = (String)doc.getFieldValue("id");
        	int id = 1;
        	try {
        		id = Integer.parseInt(handle);
        	} catch (Exception e) {
        		//do nothing
        	}
        	if (id % size == i) {
        	    mydocs.addElement(doc);
        	}
        }
        if (mydocs.size() == 0) {
            return null;
        }
        return mydocs;
    }
    
    /**
     * Selects entries prepared as extract requests whose mimetype also allows a summary; returns
     * null when there are none.
     */
    private Vector getHandlesForUpdateSummary() {
    	if (job.entries == null || job.entries.size() == 0) {
    		return null;
    	}
    	Vector handles = new Vector();
    	for (int i = 0; i < job.entries.size(); i++) {
    		JobEntry ent = (JobEntry)job.entries.elementAt(i);
    		if (ent == null || ent.clientData == null) {
    			continue;
    		}
    		if (ent.abstractableMimetype && ent.clientData instanceof ContentStreamUpdateRequest) {
    			handles.addElement(ent.handle);
    		}
    	}
    	if (handles.size() == 0) {
    		handles = null;
    		return null;
    	}
    	return handles;
    }
	
    private Vector<String> inputDocsToStringVector(Collection<SolrInputDocument> docs) {
        if (docs == null || docs.size() == 0) {
            return null;
        }
        Iterator it = docs.iterator();
        Vector<String> handles = new Vector<String>();
        while (it.hasNext()) {
        	SolrInputDocument doc = (SolrInputDocument)it.next();
        	// A document without an id adds a null element, not a skipped one.
        	String handle = (String)doc.getFieldValue("id");
        	handles.addElement(handle);
        }
        if (handles.size() == 0) {
            return null;
        }
        return handles;
    }
    
    private String inputDocsToStringHandles(Collection<SolrInputDocument> docs) {
        if (docs == null || docs.size() == 0) {
            return null;
        }
        Iterator it = docs.iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
        	SolrInputDocument doc = (SolrInputDocument)it.next();
        	sb.append((String)doc.getFieldValue("id"));
        	sb.append(", ");
        }
        // A length of 2 or less means the joined text is only the separator, for example a single
        // document whose id is empty.
        if (sb.length() <= 2) {
        	return null;
        }
        return sb.substring(0, sb.length() - 2);
    }
    
    /**
     * Separators go only between items, so an empty vector gives an empty string, while null gives
     * null.
     */
    private String vectorToString(Vector handles) {
    	if (handles == null) {
    		return null;
    	}
    	StringBuilder buf = new StringBuilder();
    	for (int i = 0; i < handles.size(); i++) {
    		buf.append((String)handles.elementAt(i));
    		if (i + 1 < handles.size()) {
    			buf.append(", ");
    		}
    	}
    	return buf.toString();
    }
    
	 /***
	  * Returns the Solr field name of a property; multi-valued properties get the
	  * plural form of the prefix before the first underscore.
	  */
    private String getSolrName(PropData pdat){
    	// The plural s goes after the text before the first underscore; a name with no underscore
    	// makes substring throw StringIndexOutOfBoundsException.
    	if(pdat.multivalued){
    		 //get the name (str_en_lifestatus), and add plural to it (strs_en_lifestatus)
    		String pname = pdat.name;
    		int x = pname.indexOf("_");
    		return pname.substring(0, x) + "s" + pname.substring(x, pname.length());
    	}
    	else
    		return pdat.name;
    }
    

    /*************************************************************************
     *                      SOLR Date format methods -begin                  *
     ************************************************************************/
    public String getUTCDate(String dateVal, int type)
    {
        // getCalendar never returns null, so the result is always a formatted string; invalid
        // input throws the unchecked KVException instead.
        Calendar calendar = getCalendar(dateVal,type);
        return getIsoDate(calendar.getTime());
    }
    
	/**
	 * Formats to whole seconds in UTC, dropping milliseconds; returns null only for a null date.
	 */
	public String getIsoDate(Date date)
	{
    	if (date== null)
    	{
    		return null;
    	}
    	long millis = date.getTime();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	calendar.clear();
    	calendar.setTimeInMillis(millis);

    	Formatter f = new Formatter();
   		f.format("%04d-%02d-%02dT%02d:%02d:%02dZ", 
   	                    calendar.get(Calendar.YEAR),
   	                    calendar.get(Calendar.MONTH) + 1,
   	                    calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND));
                        
   	     return f.toString();
    }
    
    /**
     * Create a calendar from an ISO 8601 date.
     * @param isodate String ISO 8601 date
     * @param type property type; time and zone offset are only used for type 5
     * @return Calendar
     * @throws KVException
     */
    public Calendar getCalendar(String isodate, int type) throws KVException
      {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Offsets are applied to a UTC calendar, so without an offset a DATETIME string is read as
        // UTC.
        int millisec = 0;
        // Groups: 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second, 7 fraction, 8 sign, 9 offset
        // hours, 10 offset minutes. Hyphens and colons are optional, so compact forms match too.
        String regx = "(\\d\\d\\d\\d)(?:-?(\\d\\d)(?:-?(\\d\\d)(?:[T ](\\d\\d)(?::?(\\d\\d)(?::?(\\d\\d)(?:\\.(\\d+))?)?)?" +
            "(?:Z|(?:([-+])(\\d\\d)(?::?(\\d\\d))?)?)?)?)?)?";
        // Covers a date followed directly by Z or an offset with no time part, which the first
        // pattern rejects; here the sign, hours and minutes are groups 4, 5 and 6.
        String regx2 = "(\\d\\d\\d\\d)(?:-?(\\d\\d)(?:-?(\\d\\d)(?:Z|(?:([-+])(\\d\\d)(?::?(\\d\\d))?)?)?)?)?";
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        try {
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(isodate);
            boolean matchesDateTime = matcher.matches();
            boolean matchesDate = false;
            if (!matchesDateTime) {
            	Pattern pattern2 = Pattern.compile(regx2);
                matcher = pattern2.matcher(isodate);
                matchesDate = matcher.matches();
            }
            if (!matchesDateTime && !matchesDate) {
            	throw new KVException(1008, "Invalid ISO 8601 date format: " + isodate);
            }
            // Set below to 8 for the first pattern and 4 for the second, so the offset code reads
            // the right groups with either pattern.
            int nextItem = 0; //group index of the time zone sign

            if (matcher.group(1) != null && matcher.group(1).length() > 0)
              {
                year = Integer.parseInt(matcher.group(1));
              }
            if (matcher.group(2) != null && matcher.group(2).length() > 0)
              {
                month = Integer.parseInt(matcher.group(2));
              }
            if (matcher.group(3) != null && matcher.group(3).length() > 0)
              {
                day = Integer.parseInt(matcher.group(3));
              }

            // Only DATETIME reads the time and offset groups; for DATE a time part is matched but
            // ignored, so the value becomes midnight of that date.
            if (matchesDateTime && type == PropData.DATETIME) {
            if (matcher.group(4) != null && matcher.group(4).length() > 0)
              {
                hour = Integer.parseInt(matcher.group(4));
              }
            if (matcher.group(5) != null && matcher.group(5).length() > 0)
              {
                minute = Integer.parseInt(matcher.group(5));
              }

            if (matcher.group(6) != null && matcher.group(6).length() > 0)
              {
                second = Integer.parseInt(matcher.group(6));
              }
            calendar.set(year, month - 1, day, hour, minute, second);

            // The fraction digits are read as a whole number of milliseconds, so .5 sets 5 ms and
            // .500 sets 500 ms.
            if (matcher.group(7) != null && matcher.group(7).length() > 0)
              {
                millisec = Integer.parseInt(matcher.group(7));
                calendar.set(Calendar.MILLISECOND, millisec);
              }
            nextItem = 8;
            } else { //default to 00:00:00 in the local time zone
            	// In a zone one hour ahead of UTC, a DATE value becomes local midnight, which
            	// getIsoDate prints as 23:00:00Z on the day before.
            	calendar.setTimeZone(TimeZone.getDefault());
            	calendar.set(year, month - 1, day, 0, 0, 0);
            	nextItem = 4;
            }
        
            // Offsets apply only to DATETIME; for DATE the offset is matched but ignored.
            if (type == PropData.DATETIME &&
            		matcher.group(nextItem) != null &&
            		matcher.group(nextItem).length() > 0)
              {
                int tzhour = Integer.parseInt(matcher.group(nextItem + 1));
                String tzminGroup = matcher.group(nextItem + 2);
                int tzmin = (tzminGroup != null && tzminGroup.length() > 0) ? Integer.parseInt(tzminGroup) : 0;
                // To reach UTC the offset is reversed: T10:30:00+02:00 becomes 08:30 UTC, and -05
                // adds five hours.
                if (matcher.group(nextItem).equals("+"))
                  {
                    calendar.add(Calendar.HOUR, -tzhour);
                    calendar.add(Calendar.MINUTE, -tzmin);
                  }
                else
                  {
                    calendar.add(Calendar.HOUR, tzhour);
                    calendar.add(Calendar.MINUTE, tzmin);
                  }
              }
          }
        catch (Exception e)
          {
            // Any failure, including the format error thrown above or a null input, comes out as a
            // KVException with code 1008.
            throw new KVException(1008, e);
          }
        return calendar;
      }
    /*************************************************************************
     *                      SOLR Date format methods -end                    *
     ************************************************************************/
}
