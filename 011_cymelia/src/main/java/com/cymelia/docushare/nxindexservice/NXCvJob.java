/*
 * Runs as a thread that turns each entry of one chunk into XML content elements. It then hands the
 * entries that got XML to NXIndexQ as an NXIndexJob. With keepConversion on, an entry's preferred
 * version gets a text/xml rendition; with it off, the conversion server converts the entry's
 * source content elements directly. Status goes from 1 (ready) through 5 (converting), 6, and 7
 * (index job queued) to 9 (done), 10 (stopped) or 11 (failed). close sets the stop flag that run
 * checks between entries.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.util.Iterator;
import java.util.Vector;

public class NXCvJob extends Thread {

	private Vector entries = null;
	private int operation = 0;

	private DSSession session = null;
	private NXIndexService svc = null;

	private boolean indexall = false;
	private NXIndexJob ixjob = null;

	private int status = 0;

	private boolean stop = false;

	public int chunkStart = 0;

	private int cvCount = 0;
	private int ixCount = 0;

	private Exception excp = null;

	private static DSLogger log = DSLogger.getInstance(NXCvJob.class);

	/**
	 * Entries must be non-empty and operation non-zero. Session and service are stored without a
	 * check here.
	 */
	public NXCvJob(Vector entries,
			int operation,
			DSSession session,
			NXIndexService svc,
			int chunkStart,
			boolean indexall) throws DSException {

		if (entries == null || entries.size() == 0 || operation == 0) {
			throw new DSException(DSException.INVALID_PARAMETER, "NXCvJob: No entries parameter.");
		}

		this.entries = entries;
		this.operation = operation;
		this.session = session;
		this.svc = svc;
		this.chunkStart = chunkStart;
		this.indexall = indexall;

		this.status = 1; // ready

	}

	public void setStatus(int stat) {
		this.status = stat;
	}

	public void run() {

		this.status = 5; // acquire xml renditions

		if (log.isDebugEnabled()) {
			log.debug("NXCvJob.run: Submitting objects...");
		}

		long t0 = System.currentTimeMillis(); 
		
		try {

			for (int i=0; i < this.entries.size() && !this.stop; i++) {

				NXIndexEntry ent = (NXIndexEntry)this.entries.elementAt(i);

				// Entries must already carry preferredVersion data. An entry without it is logged
				// and skipped, so it never reaches the index job.
				DSVersion version = (DSVersion)ent.getData("preferredVersion");

				if (version == null) {

					log.error("NXCvJob.run: no preferred Version object for "
							+ ent.dshandle.toString() + ". Skipping.");
					continue;

				} else {

					String rendetail = (String)ent.getData("rendition_detail");

					DSRendition rend;
					DSContentElement[] ces = null;
					
					try {    
						
						// Builds a Rendition prototype titled and typed as text/xml, adds
						// rendition_detail only when it is non-empty, and passes the prototype to
						// getRendition.
						if (ent.keepConversion) {

							if (log.isDebugEnabled()) {
								log.debug("NXCvJob.run: creating xml rendition for " + ent.dshandle.toString() + "...");
							}

							DSProperties proto = this.session.getDSClass("Rendition").createPrototype();
							proto.setPropValue("title", "<generated title>");
							proto.setPropValue("rendition_type", "text/xml");
							if (rendetail != null && rendetail.length() != 0) {
								proto.setPropValue("rendition_detail", rendetail);
							}

							// get Rendition object, which will cause the version contents to be converted to xml
							rend = version.getRendition("text/xml",
									rendetail, DSSelectSet.NO_PROPERTIES, true, proto);

							if (rend != null) {

								ces = rend.getContentElements();

								// Only an entry with at least one content element is marked hasxml
								// and counted in cvCount.
								if (ces != null && ces.length != 0) {
									ent.addData("contentElements", ces);
									ent.hasxml = true;
									this.cvCount++;
								} else {
									log.error("NXCvJob.run: No contentElements for " + ent.dshandle.toString() + ". Skipping.");	
								}

							} else {
								log.error("NXCvJob.run: No XML Rendition for " + ent.dshandle.toString() + ". Skipping.");
							}

						} else {

							if (log.isDebugEnabled()) {
								log.debug("NXCvJob.run: keepConversion is false. entry mimetype = " 
										+ ent.mimetype + ". Calling the converter directly...");
							}   

							// This path needs the entry's mimetype and a converter that accepts
							// mimetype-to-text/xml with this detail. It also needs non-empty
							// source content elements. Without any of these, the entry is logged
							// and gets no XML.
							if (ent.mimetype != null) {

								ConversionServer cvsvc = BackendServerImpl.getInstance().getConversionServer();

								ConversionRequest cr = new ConversionRequest(ent.mimetype, "text/xml", null, rendetail, null, null);

								if (cvsvc.canAccept(cr)) {
									
									DSContentElement[] srcces = (DSContentElement[])ent.getData("source_contentElements");
									
									if (srcces == null || srcces.length == 0) {
										log.error("NXCvJob.run: No source ContentElements for " + ent.dshandle.toString() + ". Skipping.");	
									} else {

										if (log.isDebugEnabled()) {
											log.debug("NXCvJob.run: directly calling the converter to get xml contentelements...");
										}

										ces = cvsvc.convert(srcces, cr);
									}
									
								} else {
									log.error("NXCvJob.run: Cannot convert " + ent.dshandle.toString() + " to XML. Skipping.");
								}

							} else {
								log.error("NXCvJob.run: No mimetype information for " + ent.dshandle.toString()+ ". Skipping.");
							}

							// Here any non-null converter result marks the entry, even an empty
							// array.
							if (ces != null) {
								ent.addData("contentElements", ces);
								ent.hasxml = true;
								this.cvCount++;
							}
						}

					} catch (Exception e) {
						// A failure for one entry is logged and leaves that entry without XML, and
						// the loop goes on to the next one.
						log.error("NXCvJob.run: Caught Exception getting xml rendition for " + ent.dshandle.toString() + ": " + e.getMessage());
					}

				} // else ver != null
			} // for all entries

			long t1 = System.currentTimeMillis();
			
			if (this.svc.getConfig().isEnabled("timing")) {
				log.info("NXCvJob.run: time to get all xml renditions = " + (t1-t0) + " ms., count = " + this.entries.size());
			}
			
			// A stop during conversion ends with status 10 and no index job.
			if (this.stop) {

				this.status = 10; // stopped

				if (log.isDebugEnabled()) {
					log.debug("NXCvJob.run: STOPPED.");
				}

				return;
			}

			this.status = 6; // acquire xml rendition done

			// Only entries marked hasxml are indexed. If there are none, the job ends as done (9)
			// without an index job.
			Vector ventries = getValidEntries();

			if (ventries == null || ventries.size() == 0) {

				// done - nothing to index
				if (log.isDebugEnabled()) {
					log.debug("NXCvJob.run: Nothing to index. Setting status to DONE.");
				}
				this.status = 9; // done
				return;
			}

			// The index job gets only the filtered entries but keeps the chunk's original start
			// offset.
			this.ixjob = new NXIndexJob(ventries, this.operation, this.session, this.svc, this.chunkStart);

			// submit index job
			NXIndexQ.getNXIndexQ().add2(this.ixjob, this.indexall); 

			// At 7, isDone watches the index job and moves the status to 9 once that job finishes.
			this.status = 7;

		} catch (Exception e) {
			// Any other failure records a wrapped exception, clears the entries through close and
			// ends with status 11.
			e.printStackTrace();
			log.error("NXCvJob.run: Exception: " + e.getMessage());

			this.excp = new DSException(DSException.CAUGHT_EXCEPTION, "NXCvJob.run: Exception: " + e.getMessage());

			close();

			this.status = 11; // stopped

			if (log.isDebugEnabled()) {
				log.debug("NXCvJob.run: Stopped.");
			}
		}

	}

	/**
	 * Stops the job; while renditions are being acquired, waits up to 10 seconds
	 * and then interrupts the thread.
	 */
	public void close() {

		if (log.isDebugEnabled()) {
			log.debug("NXCvJob.close is called...");
		}

		// The flag stops run's loop between entries. While status is 5, close polls once a second;
		// after the tenth second it interrupts the thread and sets status 10, which ends the wait.
		// The entries are cleared afterwards, so getHandlesCount then returns 0 and
		// getStringHandles returns null.
		this.stop = true;

		if (this.status == 5) {

			int count = 0;

			while (this.status == 5) {

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				count++;

				if (count >= 10) {

					if (log.isDebugEnabled()) {
						log.debug("NXCvJob.close: Waited 10 seconds for the job to finish. Interrupting this job...");
					}

					super.interrupt(); // this method does not throw dsexception
					this.status = 10;
				}
			}
		}

		if (this.entries != null) {
			this.entries.clear();
			this.entries = null;
		}

		if (log.isDebugEnabled()) {
			log.debug("NXCvJob.close: Job is closed.");
		}

	}

	public int getHandlesCount() {
		if (this.entries != null) {
			return this.entries.size();
		} else {
			return 0;
		}
	}

	/**
	 * Treats 9, 10 and 11 as finished. At 7 it checks the index job and, once that job is absent
	 * or done, sets status to 9 as it returns. Statuses 1, 5 and 6 are never done.
	 */
	public boolean isDone() {

		if (this.status == 9 || this.status == 10 || this.status == 11) {
			return true;
		}

		if (this.status == 7) {

			if (this.ixjob == null) {
				this.status = 9;
				return true;
			} else if (this.ixjob != null && this.ixjob.isDone()) {
				this.status = 9;
				return true;
			}
		}
		return false;
	}

	public int getStatus() {
		return this.status;
	}

	public Exception getException() {
		return this.excp;
	}

	/**
	 * Zero until an index job exists, and after that the index job's own count.
	 */
	public int getIndexedCount() {

		if (this.ixjob != null) {
			return this.ixjob.getIndexedCount();			
		} else {
			return 0;
		}
	}
	
	public int getCvCount() {
		return this.cvCount;
	}
	
	public String getStringHandles() {

		if (this.entries == null || this.entries.size() == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		for (int i=0; i < this.entries.size(); i++) {
			sb.append(((NXIndexEntry)this.entries.elementAt(i)).dshandle.toString() + ", ");
		}

		// Drops the trailing separator, so two entries give "h1, h2".
		return sb.length() > 2 ? sb.substring(0, sb.length()-2) : null; // get rid of the last ", "
	}

	/**
	 * Returns null rather than an empty Vector when no entry has XML.
	 */
	private Vector getValidEntries() {

		if (this.entries == null || this.entries.size() == 0) {
			return null;
		}

		Iterator it = this.entries.iterator();

		Vector v = new Vector();

		while (it.hasNext()) {
			NXIndexEntry ixe = (NXIndexEntry)it.next();
			if (ixe.hasxml) {
				v.addElement(ixe);
			}
		}

		if (v.size() == 0) {
			return null;
		} else {
			return v;
		}
	}

}
