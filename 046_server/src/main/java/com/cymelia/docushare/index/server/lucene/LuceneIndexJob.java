package com.cymelia.docushare.index.server.lucene;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.index.server.IndexServerConfig;
import com.cymelia.docushare.index.server.IndexUtil;
import com.cymelia.docushare.index.server.JobData;
import com.cymelia.docushare.index.server.JobEntry;
import com.cymelia.docushare.index.server.PropData;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import com.cymelia.docushare.property.DSPropTypes;

/**
 * Class that performs a job.
 * A job consists of a vector of JobEntries.
 * Each entry represents a DocuShare object which needs to be
 * either deleted or indexed.
 * If indexed, the object may either be created or
 * modified.
 */
public class LuceneIndexJob extends Thread {

  //
  // Variables
  //

  // The JobData for this job.
  public JobData			job		= null;

  // Client data.
  private Object			clientData	= null;

  // Exception caught while running.
  public Exception			exp		= null;

  // Stop flag.
  private boolean			stop		= false;

  // Current status.
  public int				status		= 0;

  // Time job was started.
  private long				timeStarted	= 0;

  // Time job was completed.
  private long				timeCompleted	= 0;

  /* The number of objects processed for this job. */
  public int				indexedCount	= 0;

  // Logger.
  static DSLogger			cat		= DSLogger.getInstance(LuceneIndexJob.class);



  //
  // Methods
  //

  public LuceneIndexJob (JobData job, Object clientData) {
    this.job = job;
    this.clientData = clientData;
    status = 1;
  }

  public void close () {
    stop = true;
    if (cat.isDebugEnabled())
      cat.debug("LuceneIndexJob is closed.");
  }

  public void run () {
    // The job sets its own status to 4 as soon as it runs, so the manager's isDone() stays false
    // until the work below finishes.
    status = 4;
    job.setStatus(status);
    // stop is reset on entry, so a close() that came before the thread started has no effect on
    // this run.
    stop = false;
    cat.info("LuceneIndexJob.run called...***");
    if (stop) {
      status = 9;
      return;
    }
    try {

      if (job.operation == 1) {
        if (cat.isDebugEnabled())
          cat.debug("LuceneIndexJob.run: Number of objects to index = " + job.entries.size());
        // Debug purpose only...
        if (cat.isDebugEnabled())
          displayStringHandles(job.entries,false);
	long t0 = System.currentTimeMillis();
	filter(job.entries);
	long t1 = System.currentTimeMillis();
        index(job.entries);
	long t2 = System.currentTimeMillis();
        deleteTempFiles(job.entries);
	if (IndexServerConfig.isEnabled("timing"))
	  cat.info("LuceneIndexJob.run: time to filter = " + (t1-t0) + " ms.; time to index = " + (t2-t1) + " ms.");

      } else if (job.operation == 2) {
	long t0 = System.currentTimeMillis();
        delete(job.entries);
	long t1 = System.currentTimeMillis();
	if (IndexServerConfig.isEnabled("timing"))
	  cat.info("LuceneIndexJob.run: time to delete = " + (t1-t0) + " ms.");
      }

      //
      // Release the Document objects held by the entries.
      //

      for (int i=0; i<job.entries.size(); i++) {
        JobEntry je = (JobEntry)job.entries.elementAt(i);
        je.clientData = null;
      }

      timeCompleted = System.currentTimeMillis();
      // A close() during the work does not interrupt it. It only changes the final status to 9
      // instead of 7.
      status = stop ? 9 : 7;

    } catch (Exception e) {
      status = 9;
      cat.error("LuceneIndexJob.run: Exception caught: " + e.getMessage());
      // The error is kept in exp, not thrown, because run() cannot throw. The manager copies it
      // into the JobData once isDone() is true.
      exp = new DSException(DSException.CAUGHT_EXCEPTION,
                            "LuceneIndexJob.run: Caught exception: ", e);
      timeCompleted = System.currentTimeMillis();
    }
  }

  public long getProcessingTime() {
    // timeStarted is never set in the code shown, so this returns the completion timestamp itself
    // rather than a duration.
    return (timeCompleted - timeStarted);
  }

  public boolean isDone() {
    return (status == 7 || status == 9);
  }

  public Exception getException() {
    return exp;
  }


  /**
   * Method to convert all the JobEntries into Document objects.
   */
  private void filter (Vector ents) throws DSException {
    try {

      if (ents == null) return;
      if (ents.size() == 0) return;

      //
      // Loop thru the JobEntries...
      //

      for (int i=0; i<ents.size(); i++) {
        JobEntry entry = (JobEntry)ents.elementAt(i);
        if (entry == null) continue;
        if (entry.objdata == null) continue;
        if (entry.objdata.size() == 0) continue;

        //
        // Create a new Document object for this entry.
        //

        Document doc = new Document();
        entry.clientData = doc;

        //
        // Add the handle...
        //
      
        String handle = entry.dshandle.toString();
        // The handle is stored so results can show it, and it is also the key the modify and
        // delete passes match with a Term on "handle", so it is indexed as one untokenized term.
        doc.add(new Field("handle", handle, Field.Store.YES, Field.Index.UN_TOKENIZED));

        //
        // Begin adding the rest of the fields...
        //

        for (int j=0; j<entry.objdata.size(); j++) {
          PropData pdat = (PropData)entry.objdata.elementAt(j);
          if (pdat==null) {
            cat.error("LuceneIndexJob.filter: found null pdat.");
            continue;
          }


          //
          // Content elements.
          //

          if (pdat.name.equals("contentelements")) {

            cat.info("*** LuceneIndexJob.filter: Getting filename for " + handle + "...");
            String filename = null;
            DSContentElement[] ces = (DSContentElement[])pdat.value;
            // Only ces[0] is checked for null. An empty array would throw here, and the whole
            // filter pass would then fail with DSException 2.
            if (ces == null || ces[0] == null) {
	      cat.info("*** LuceneIndexJob.filter: no content element for " + handle);
              continue;
            }
	    // Only the first content element is indexed.
            filename = getContentFilename(entry,handle,ces[0], (String)entry.getObjDataProp("content_type"));
            if (filename != null) {
	      cat.info("*** LuceneIndexJob.filter: Adding content to " + handle + "; filename = " + filename);
	      String myCharSet = LuceneIndexer.defaultCharSet;
	      // The reader is handed to Lucene and read when the document is added in index(), so the
	      // file must still exist then. deleteTempFiles therefore runs only after index().
	      doc.add(new Field("content",new InputStreamReader(new FileInputStream(filename), myCharSet)));
	      cat.info("*** LuceneIndexJob.filter: done adding content.");
            } else {
	      cat.info("*** LuceneIndexJob.filter: filename is null for " + handle);
            }


          //
          // All others...
          //

          } else {
            // getPropVal returns null for empty lists and unknown value types, and such a
            // property is left out of the Document.
            String sval = getPropVal(pdat);
            if (sval == null) continue;
            cat.info("*** LuceneIndexJob.filter: Adding " + pdat.name + " = " + sval);
            // TEXT is indexed but not stored. DATE, INTEGER and FLOAT are stored as one untokenized
            // term for exact matching, and any other type is stored and tokenized.
            if (pdat.type == DSPropTypes.TEXT)
              doc.add(new Field(pdat.name, sval, Field.Store.NO, Field.Index.TOKENIZED));
            else if (pdat.type == DSPropTypes.DATE || pdat.type == DSPropTypes.INTEGER || pdat.type == DSPropTypes.FLOAT)
              doc.add(new Field(pdat.name, sval, Field.Store.YES, Field.Index.UN_TOKENIZED));
            else
              doc.add(new Field(pdat.name, sval, Field.Store.YES, Field.Index.TOKENIZED));
          }

        }

      }

    } catch (Exception e) {
      cat.error("LuceneIndexJob.filter: Caught exception: " + e);
      e.printStackTrace();
      throw new DSException(DSException.INTERNAL_ERROR,
                    "LuceneIndexJob.filter: Caught exception: " + e.getMessage());
    }
  }
 

  /**
   * Method to persist the Documents in Vector ents to disk.
   * @param  ents		Vector of JobEntries.
   */
  private void index (Vector ents) throws DSException {
    if (ents == null) return;
    if (ents.size() == 0) return;

    IndexWriter ixw = null;
    try {

      // The false argument opens an index that already exists, so the data directory must already
      // hold one or the job fails.
      ixw = new IndexWriter(LuceneIndexer.datadir,new StandardAnalyzer(),false);
      // Batches of 100 or more entries get a larger buffer and merge factor (both 100), so fewer
      // segments are flushed while they are written. Smaller batches keep the writer defaults.
      if (ents.size() >= 100) {
	ixw.setMergeFactor(100);
	ixw.setMaxBufferedDocs(100);
      }

      //
      // Process the created documents.
      //

      Vector crdocs = getCreatedDocs(ents);
      if (crdocs != null) {
	for (int i=0; i<crdocs.size(); i++) {
	  // the index server hands every object it is asked to index on as created, also one indexed
	  // before (re-indexing): its old copy goes first
	  ixw.deleteDocuments(new Term("handle",((Document)crdocs.elementAt(i)).get("handle")));
	  ixw.addDocument((Document)crdocs.elementAt(i));
	  cat.info("created: " + ((Document)crdocs.elementAt(i)).get("handle"));
	  indexedCount++;
	}
	crdocs.clear();
	crdocs = null;
      }

      //
      // Process the modified documents.
      //

      Vector mods = getModifiedStrHandles(ents);
      if (mods != null) {
	// Modified documents are replaced by deleting every indexed copy with the same handle and
	// then adding the new Document, both through the writer, which holds the index's write lock.
	for (int i=0; i<mods.size(); i++) {
	  cat.info("LuceneIndexJob.index: deleting " + (String)mods.elementAt(i) + "...");
	  try {
	    // A failed delete of one handle is ignored so the rest of the batch still runs. That
	    // entry's new Document is still added, so two copies may share a handle.
	    ixw.deleteDocuments(new Term("handle",(String)mods.elementAt(i)));
	  } catch (Exception de) {
	  }
	}
	mods.clear();
	mods = null;
	// Entries whose filter produced no Document still have their old copy deleted above but get
	// nothing added back, so they drop out of the index.
	Vector moddocs = getModifiedDocs(ents);
	if (moddocs != null) {
	  for (int i=0; i<moddocs.size(); i++) {
	    ixw.addDocument((Document)moddocs.elementAt(i));
	    indexedCount++;
	    cat.info("modified: " + ((Document)moddocs.elementAt(i)).get("handle"));
	  }
	  moddocs.clear();
	  moddocs = null;
	}
      }

      //
      // Close off.
      //

      try {
        // The writer is closed even when the final flush fails, and that failure fails the job.
        ixw.flush();
      } finally {
        ixw.close();
      }

    } catch (Exception e) {
      cat.error("LuceneIndexJob.index: Error submitting index job: " + e.getMessage());
      if (ixw != null) {
	try{
	  ixw.close();
	} catch(Exception xe) {
	}
      }
      throw new DSException(DSException.CAUGHT_EXCEPTION,
                    "LuceneIndexJob.index: Error submitting index job: " + e.getMessage());
    }
  }
  


  /**
   * Method to delete the objects from the index.
   * @param  ents	Vector of JobEntries.
   */
  private void delete (Vector ents) throws DSException {
    
    Vector handles = getStrHandles(ents);
    if (handles == null) return;
    if (handles.size() == 0) return;

    IndexReader rdr = null;
    try {
      rdr = IndexReader.open(LuceneIndexMgr.datadir);
      for (int i=0; i<handles.size(); i++) {
	try {
	  rdr.deleteDocuments(new Term("handle",(String)handles.elementAt(i)));
	  // indexedCount counts deletes that were attempted without an exception, even when no
	  // document matched the handle.
	  indexedCount++;
	  cat.info("deleted: " + (String)handles.elementAt(i));
	} catch(Exception de) {
	  cat.error("LuceneIndexJob.delete: Error deleting " + (String)handles.elementAt(i) + ": " + de.getMessage());
	}
      }
      rdr.close();
      rdr = null;
      handles.clear();
      handles = null;
    } catch(Exception e) {
      cat.error("LuceneIndexJob.delete: Error submitting delete job: " + e.getMessage());
      if (rdr != null) {
	try{
	  rdr.close();
	} catch(Exception re) {
	}
      }
      rdr = null;
      throw new DSException(DSException.CAUGHT_EXCEPTION,
			    "LuceneIndexJob.delete: Error submitting delete job: " + e.getMessage());
    }
  }



  /**
   * Returns a Vector of created Document objects.
   */
  private Vector getCreatedDocs (Vector ents) {
    if (ents == null) return null;
    if (ents.size() == 0) return null;
    Vector docs = new Vector(ents.size());
    for (int i=0; i<ents.size(); i++) {
      JobEntry ent = (JobEntry)ents.elementAt(i);
      if (ent.clientData != null && ent.created == true)
        docs.addElement(ent.clientData);
    }
    if (docs.size() == 0) return null;
    return docs;
  }

  private Vector getModifiedDocs (Vector ents) {
    if (ents == null) return null;
    if (ents.size() == 0) return null;
    Vector docs = new Vector();
    for (int i=0; i<ents.size(); i++) {
      JobEntry ent = (JobEntry)ents.elementAt(i);
      if (ent.clientData != null && ent.created == false)
        docs.addElement(ent.clientData);
    }
    if (docs.size() == 0) return null;
    return docs;
  }

  private Vector getStrHandles (Vector ents) {
    if (ents == null) return null;
    if (ents.size() == 0) return null;
    Vector handles = new Vector(ents.size());
    for (int i=0; i<ents.size(); i++) {
      JobEntry ent = (JobEntry)ents.elementAt(i);
      handles.addElement(ent.dshandle.toExternalForm());
    }
    return handles;
  }

  private Vector getModifiedStrHandles (Vector ents) {
    if (ents == null) return null;
    if (ents.size() == 0) return null;
    Vector handles = new Vector(ents.size());
    for (int i=0; i<ents.size(); i++) {
      JobEntry ent = (JobEntry)ents.elementAt(i);
      if (ent.created == false)
	handles.addElement(ent.dshandle.toExternalForm());
    }
    return handles;
  }

  private void displayStringHandles (Vector ents, boolean all) {
    Vector hs = getStrHandles(ents);
    if (all) {
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<hs.size(); i++)
        buf.append((String)hs.elementAt(i) + ", ");
      if (cat.isDebugEnabled())
        cat.debug("Submitting handles: " + buf.substring(0,buf.length()-2));
    } else {
      if (cat.isDebugEnabled())
        cat.debug("Submitting handles starting with " + (String)hs.firstElement() + "...");
    }
  }



  /**
   * Go thru the entries and, if there is a temporary file, delete.
   */
  private void deleteTempFiles (Vector entries) {
    for (int i=0; i<entries.size(); i++) {
      JobEntry ent = (JobEntry)entries.elementAt(i);
      if (ent.hasTempFile)
	IndexUtil.deleteTempLocalFile(ent.dshandle.toString());
    }
  }



  private String getPropVal (PropData data) {
    if (data == null) return null;
    String val = null;

    //
    // Obtain the value from the data object and put into a string val.
    //

    if (data.value  instanceof String) {
      // If the String is empty, will still return an empty string.
      // Let the IndexWriter decide what to do with it.
      val = (String)data.value;

    } else if (data.value  instanceof String[]) {
      String[] multi = (String[])data.value;
      if (multi.length == 0) return null;
      StringBuffer buf = new StringBuffer();
      for (int i=0; i<multi.length; i++) {
        if (multi[i] == null || multi[i].length() == 0) continue;
        buf.append(multi[i]);
        // Separators depend on the index, not on what was appended. For example ["a", "", null]
        // gives "a, ", and ["a", "b", ""] gives "a, b, ".
        if (i+1 < multi.length) buf.append(", ");
      }
      if (buf.length() == 0)
        val = null;
      else
        val = buf.toString();

    } else if (data.value instanceof java.lang.Integer) {
      val = ((Integer)data.value).toString();
    } else if (data.value instanceof java.lang.Boolean) {
      val = ((Boolean)data.value).toString();
    } else if (data.value instanceof java.lang.Float) {
      val = ((Float)data.value).toString();

    } else if (data.value instanceof java.util.Date) {
      // Dates are reduced to yyyyMMdd, so the time of day is dropped. For example 5 March 2004 at
      // 14:30 becomes "20040305", which sorts correctly as text.
      SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd");
      val = sdf.format((java.util.Date)data.value);

    } else if (data.value instanceof Collection) {
      Collection coll = (Collection)data.value;
      Iterator it = coll.iterator();
      StringBuffer buf = new StringBuffer();
      try {
        while (it.hasNext()) { 
          // A non-String item throws ClassCastException here, and the whole value becomes null
          // instead of being partly joined.
          String item = (String)it.next(); 
          if (item != null && item.length() != 0) { 
            buf.append(item); 
            if (it.hasNext()) buf.append(", ");
          }
        }
        if (buf.length() == 0)
          val = null;
        else
          val = buf.toString();
      } catch (Exception e) {
        cat.error("getPropVal: In value instanceOf Collection: Caught exception: " + e.getMessage());
        val = null;
      }

    } else {
      val = null;
    }

    //
    // Now, return the value...
    //

    return val;
  }



  private String getContentFilename (JobEntry entry, String handle, DSContentElement ce, String mimetype) throws DSException {

    // With no content_type property, content is skipped without opening it.
    if (ce == null || mimetype == null) return null;

    if (cat.isDebugEnabled()) cat.debug("getContentFilename called for " + handle + "; mimetype = " + mimetype + "...");
    String filename = null;

    //
    // Open content element...
    // If it fails, then skip this object.
    //

    try {
      ce.open();
    } catch (Exception e) {
      cat.error("getContentData: Error opening contentElement for " + handle + ": " + e.getMessage());
      return null;
    }

    // The comparison is exact and case-sensitive, so "text/plain; charset=..." or "TEXT/PLAIN"
    // still goes through conversion.
    if (!mimetype.equals("text/plain")) {

      //
      // Conversion needed...
      //

      if (cat.isDebugEnabled()) cat.debug("getContentFilename: conversion needed for " + handle + "...");
      ConversionRequest cr = new ConversionRequest(mimetype,
                                                   "text/plain",
                                                   null,
                                                   null,
                                                   null,
                                                   "VerityTextConverter");
      DSContentElement[] dces = null;
      DSContentElement[] sces = {ce};

      //
      // Go to the conversion service.
      //

      try {

        if (LuceneIndexMgr.getLuceneIndexMgr().cvsvc.canAccept(cr) == true) {
          cat.info("getContentFilename: calling converter...");
          dces = LuceneIndexMgr.getLuceneIndexMgr().cvsvc.convert(sces,cr);
          if (dces == null) {
            cat.error("getContentFilename: error converting source file. Skipping.");
            return null;
          }

          // Get filename for conversion filter.

	  cat.info("getContentFilename: creating temp file from ce...");
          try {
	    // Only the first converted element is used. Converted output always goes to a temp file,
	    // marked hasTempFile so run() deletes it after indexing.
	    filename = IndexUtil.tempLocalFileFromCE(dces[0],handle);
	    cat.info("getContentFilename: temp filename = " + filename);
	    if (filename != null && filename.length() != 0)
	      entry.hasTempFile = true;
          } catch (Exception fe) {
            cat.error("getContentFilename: Error creating temp file from text content element: " + fe.getMessage());
            return null;
          }

	} else {
          // The conversion server cannot handle this mimetype.
          // Skip to next object.
          cat.error("getContentFilename: The converter does not support mimetype " + mimetype + ". Skipping.");
	  return null;
        }

      } catch (Exception e) {
        cat.error("getContentFilename: Error calling converter: " + e.getMessage());
        return null;
      }

    } else {

      //
      // Conversion NOT needed...
      //

      if (cat.isDebugEnabled()) cat.debug("getContentFilename: NO conversion needed for " + handle + "...");
      // Plain text is read in place when the element already has a local file. Only when it has
      // none is a temp copy made.
      filename = ce.getLocalFileName();
      if (filename == null) {
        // Only if there is no local file...
        try {
	  filename = IndexUtil.tempLocalFileFromCE(ce,handle);
	  if (filename != null && filename.length() != 0)
	    entry.hasTempFile = true;
        } catch (Exception fe) {
          cat.error("getContentFilename: Error creating temp file from content element: " + fe.getMessage());
          return null;
        }
      }
    }

    return filename;
  }


}
