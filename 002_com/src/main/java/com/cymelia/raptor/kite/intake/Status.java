/*
 * Keeps a per-job XML status file that records which item ids were uploaded, to which handle, and
 * which failed. load() must run first: it places the file beside the job file, creates the status
 * folder, and rebuilds the in-memory document from any earlier file so that ids which already
 * succeeded are known. success() and error() add to that document under a lock and rewrite the
 * whole file each time. stop() appends a count summary and writes once more, and cleanup() deletes
 * the file when deletion is enabled.
 */
package com.cymelia.raptor.kite.intake;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.util.StopWatch;
import com.cymelia.raptor.kite.util.URIUtil;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * <pre>
 *   &lt;status file=&quot;job_38_full.xml&quot;&gt;
 *     &lt;result&gt;
 *       &lt;success id=&quot;ABC-001&quot;&gt;PlateNumber://0b84fe49-7e28-9285-8e06-09455c11b86e&lt;/success&gt;
 *       &lt;success id=&quot;ABC-002&quot;&gt;PlateNumber://22af79c3-e531-4480-90e1-20e81b7fbe09&lt;/success&gt;
 *       &lt;success id=&quot;ABC-003&quot;&gt;PlateNumber://b8b92611-20aa-4412-84d4-e75e1256f613&lt;/success&gt;
 *       &lt;success id=&quot;ABC-004&quot;&gt;PlateNumber://493b02ee-47fe-4727-9854-fbbe6edce3b6&lt;/success&gt;
 *     &lt;/result&gt;
 *   &lt;/status&gt;
 * </pre>
 * 
 *
 */
public class Status {
    protected static final Logger logger = org.apache.log4j.Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
	private static final String STATUS_EXT = ".status.xml";
	private static final String FILE = "file";
	private static final String RESULT = "result";
	private static final String STATUS = "status";
	private static final String ID = "id";
	private static final String SUCCESS = "success";
	private static final String ERROR = "error";
	private static final String TIMESTAMP = "timestamp";
	private static final String EXCEPTION = "exception";
	private static final String MESSAGE = "message";
	private boolean statusDelete = true;
	/**
	 * Ids already recorded as successes, seeded by load() from the earlier file; success() uses it
	 * to find and replace an existing entry instead of adding a duplicate.
	 */
	private final Set<String> processed = Collections.synchronizedSet(new HashSet<>(2000));
	private final ValueCountersContainer counters = new ValueCountersContainer();
	private java.net.URL rcvUrl;
	private Document doc;
	private Element result;
	private AtomicLong successCount = new AtomicLong(0);
	private AtomicLong errorCount = new AtomicLong(0);
	private StopWatch start = StopWatch.start();
	private String key = null;

	public Status(Path path, boolean statusDelete, String queueName) {
		this.path = path;
		this.statusDelete = statusDelete;
		this.queueName = queueName;
	}

	public void stop() {
		if (doc != null) {
			// The summary is a nested status element inside the root. For example, after three
			// successes and one error it holds success 3 and error 1. These counts cover only this
			// run, not entries carried over from an earlier file. If load failed, doc is null and
			// nothing is written.
			doc.getRootElement().addContent(getDiag().getRootElement().detach());
			store();
		}
	}

	private Document getDiag() {
		final Element stat = new Element(STATUS);
		stat.setAttribute(FILE, path.toString());
		if(key !=null) {
			stat.setAttribute(ID, key);
		}
		final Element success = new Element(SUCCESS).addContent(Long.toString(successCount.get()));
		final Element error = new Element(ERROR).addContent(Long.toString(errorCount.get()));
		stat.addContent(success);
		stat.addContent(error);
		return new Document(stat);
	}

	protected URL rcvDir;
	protected final Path path;
	protected String queueName;

	public void load(String statusFolder, String statusName) {
		try {
		    key = statusName;
		    // Both bases get a trailing slash so that relative URL resolution lands inside them.
		    // For example, a job file /in/job.xml with folder status and name job gives
		    // /in/status/job.status.xml.
		    rcvDir = new URL(URIUtil.endsWithSlash(path.getParent().toUri()).toURL(), statusFolder );
			rcvUrl = new URL(URIUtil.endsWithSlash( rcvDir.toURI()  ).toURL(), statusName+STATUS_EXT );
			// java.nio version....
			java.net.URI rcvDirUri = rcvDir.toURI();
			Path rcvDirPath = java.nio.file.Paths.get(rcvDirUri);
			// Creates only the last folder level; a missing parent throws IOException, which is
			// caught below and leaves doc unset.
			if(!java.nio.file.Files.exists(rcvDirPath)) {
				java.nio.file.Files.createDirectory(rcvDirPath);
			}
			doc = getDocument();
			result = JDOMUtil.selectElement(doc,"/" + STATUS + "/" + RESULT );
			for (Element success: JDOMUtil.selectElements(doc, "/" + STATUS + "/" + RESULT + "/" + SUCCESS)){
				processed.add(success.getAttributeValue(ID));			
			}
		} catch (RuntimeException | URISyntaxException | IOException e) {
			logger.error("load: "+e);
		}
	}

	public void cleanup() {
		try {
            // java.nio version....
            java.nio.file.Path statusPath = java.nio.file.Paths.get( rcvUrl.toURI() );
            if(java.nio.file.Files.exists(statusPath) && statusDelete) {
            	logger.debug("Status::cleanup():statusPath -> " + statusPath);
                java.nio.file.Files.delete(statusPath);
            }
		} catch (IOException | URISyntaxException e) {
			logger.error("cleanup: "+e);
		}
	}

	public synchronized void success(String id, String handle, long size) {
		logger.debug("Status.success: got this id " + id + " uploded to this handle: " + handle);
		// A known id or an empty handle updates the existing success element in place; if no
		// element with that id exists, a new one is appended.
		Element success = (processed.contains(id) ||  handle.isEmpty() )
				? JDOMUtil.selectElement(doc, String.format("/status/result/success[@id='%s']", id)) : null;
		if (success != null) {
			String oldHandle = success.getText();
			logger.info(String.format("Found %s = %s replacing with %s", id, oldHandle, handle));
			success.setText(handle);

		} else {
			result.addContent(new Element(SUCCESS).setAttribute(ID, id).addContent(handle));
			processed.add(id);
		}
		// Every call is counted, including replacements of an existing id, so the summary can
		// exceed the number of distinct success elements.
		successCount.incrementAndGet();
		store();
	}

	public synchronized void error(String id, Exception e) {
		// Each failure adds a new element, so repeated failures of one id remain as separate
		// timestamped entries; failed ids are not added to processed.
		Element error = new Element(ERROR).setAttribute(ID, id);
		error.setAttribute(TIMESTAMP, getCurrentTimeStamp());
		Element exception = new Element(EXCEPTION).addContent(e.toString());
		Element message = new Element(MESSAGE).addContent(e.getMessage());
		error.addContent(exception);
		error.addContent(message);
		// Without a loaded result element the error element is dropped, though errorCount still
		// increases.
		if (result != null) {
			result.addContent(error);
		}
		errorCount.incrementAndGet();
		store();
	}

	public URL getStatusFileName() {
		return rcvUrl;
	}

	private String getCurrentTimeStamp() {
		// Builds a fresh SimpleDateFormat on each call, so no formatter instance is shared; stamps
		// carry milliseconds in the default time zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;
	}

	private Document getDocument() {
		Element result = new Element(RESULT);
		Element status = new Element(STATUS).addContent(result);
		status.setAttribute(FILE, path.toString());
		if( null != key) {
			status.setAttribute("id", key);
		}
		
        try {
			// Only success elements are carried over from an earlier file, and its error entries
			// and summary are dropped. If parsing fails with one of the caught exceptions, the
			// result starts empty.
			Document prevDoc = JDOMUtil.jdomParse( new File( rcvUrl.toURI() ));

			for (Element success: JDOMUtil.selectElements(prevDoc,  "/" + STATUS + "/" + RESULT + "/" + SUCCESS)){
				result.addContent(success.detach());
			}
		} catch (JDOMException | IOException | URISyntaxException e) {
			logger.error("getDocument: "+e);
		}
        
		Document doc = new Document(status);
		logger.debug("Status.getDocument: got this from disc: " + JDOMUtil.jdomToString(doc));
		return doc;
	}

	private void store() {
		try {
			String logFile = new File( rcvUrl.toURI() ).getPath();
			// Writes the whole document each time, so after each call the file holds every entry
			// recorded so far.
			JDOMUtil.jdomToFile( doc, logFile,  true );
		} catch (IOException | URISyntaxException e) {
			logger.error("store: "+e);
		}
	}

}
