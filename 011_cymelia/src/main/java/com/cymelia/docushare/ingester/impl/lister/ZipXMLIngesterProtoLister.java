/*
 * Turns zip files supplied by an inner lister into batches of document protos. Each iterator call
 * takes one zip, parses its .xml entry into protos, extracts the other entries into the temp
 * directory and returns an iterator over protos pointing at those files. Two maps, unique ID to
 * batch ID and batch ID to ZipXMLBatchInfo, tie later preProcess, acknowledgeSuccess and
 * reportFailure calls back to their batch. When a batch's last proto finishes, the batch is
 * committed in the recovery store, the zip is acknowledged to the inner lister and status
 * notifications are sent. The order is init, then start, then iterator calls; RMI callouts are
 * queued and sent by a background thread.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSIngesterProtoParser;
import com.cymelia.docushare.ingester.DSSocketStats;
import com.cymelia.docushare.ingester.DSZipXMLConfirmation;
import com.cymelia.docushare.ingester.impl.IngesterLogger;
import com.cymelia.docushare.ingester.impl.IngesterStatusLogger;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.jdom.Document;
import org.jdom.Element;

/**
 * DSIngesterProtoLister that reads zipped XML files.
 */
public class ZipXMLIngesterProtoLister implements DSIngesterProtoLister {
	/**
	 * Recovery store keyed by lister name and batch ID; start reads unfinished batches from it and
	 * successOrFailureCleanup commits IDs and batches to it.
	 */
	private DSIngesterBatchRecovery recoverer = null;
	/**
	 * Inner lister built from the "lister" child element; the first content element of each proto
	 * it returns is the zip file. Every zip it hands out is acknowledged back to it, whether the
	 * batch finishes, fails or is a duplicate.
	 */
	private DSIngesterProtoLister myLister = null;
	private String tempDirectory = null;
	private String errorDirectory = null;
	private String logDirectory = "";
	private boolean wantLogging = false;
	private String listerName = null;
	private String parserClass = null;
	private String encodingType = null;
	/**
	 * Zero, the default when the attribute is absent, opens each zip once; any other value retries
	 * the open, sleeping this many milliseconds between tries.
	 */
	private int sleepLength;

	private String externalLoopbackURL = null;
	private String externalLoopbackProxy = null;
	private String externalLoopbackProxyPort = null;
	/**
	 * Called at batch end only when both this object and externalLoopbackURL are set.
	 */
	private ZipXMLLoopback loopback = null;
	private String externalLoopbackURLUsername = "";
	private String externalLoopbackURLPassword = "";
	private String externalLoopbackProxyUsername = "";
	private String externalLoopbackProxyPassword = "";

	private String rmiCallbackURL = null;
	/**
	 * Holds at most 1000 pending callouts; put blocks callers while the queue is full, until the
	 * callout thread takes an entry.
	 */
	private ArrayBlockingQueue<rmiCallBackBean> rmiCallbackData = new ArrayBlockingQueue<rmiCallBackBean>(1000);
	private DSZipXMLConfirmation callout = null;
	/**
	 * Consecutive RemoteException count within one calloutNow call; it is reset at the start of
	 * each call.
	 */
	private int failedCalloutTries = 0;
	private rmiCallbackThread calloutThread = null;

	public ZipXMLIngesterProtoLister() throws DSException {}

	/**
	 * Set only at the end of a successful init and cleared by stop; while false, iterator returns
	 * empty iterators and the unique-ID wait loop exits.
	 */
	private boolean keepGoing = false;
	/**
	 * Current iterator from the inner lister; it is replaced only when null or exhausted, so one
	 * inner iterator can feed several calls.
	 */
	private DSIngesterProtoIterator iter = null;
	/**
	 * A batch is added when its iterator is returned and removed when its last proto completes, so
	 * presence means the batch is in progress; iterator rejects a zip whose batch ID is already
	 * here.
	 */
	private HashMap batchIDtoBatchInfo = new HashMap();
	/**
	 * Each in-flight document's unique ID maps to its batch; a later zip reusing an ID waits until
	 * the entry is removed at the end of successOrFailureCleanup.
	 */
	private HashMap uniqueIDtoBatchID = new HashMap();
	/**
	 * Batch ID to a list of unique IDs read from the recoverer in start; iterator drops protos
	 * with these IDs when the same batch arrives again.
	 */
	private HashMap partiallySuccessfulBatches = new HashMap();
	private DSSession mySession = null;
	static DSLogger logger = DSLogger.getInstance(ZipXMLIngesterProtoLister.class);
	
	/**
	 * Reads the configuration, connects the optional RMI callout, prepares the directories and
	 * builds the inner lister. The tempDirectory, errorDirectory, name, logDirectory and
	 * parserClass attributes are read without a null check, so a missing one fails with a
	 * NullPointerException from JDOM's getAttribute returning null.
	 */
	public void init(Element configElement, DSIngesterBatchRecovery recoverer, 
			DSLogger logger, DSSession dssession) throws DSException{

		this.recoverer = recoverer;
		this.tempDirectory    			= configElement.getAttribute("tempDirectory").getValue();
		this.errorDirectory   			= configElement.getAttribute("errorDirectory").getValue();
		this.listerName       			= configElement.getAttribute("name").getValue();
		this.logDirectory     			= configElement.getAttribute("logDirectory").getValue();
		// A non-numeric value throws NumberFormatException out of init.
		if (configElement.getAttribute("sleepLength")!= null){
			this.sleepLength      			= Integer.parseInt(configElement.getAttribute("sleepLength").getValue());
		}
		// A missing attribute makes getAttribute return null and getValue throw, which is caught
		// here; the empty string then selects ZipFile's default encoding in iterator.
		try{
			encodingType = configElement.getAttribute("encodingType").getValue();
		} catch (Exception e){
			encodingType = "";
		}

		// Boolean parsing yields true only for "true" in any case; any other value turns logging
		// off.
		if (configElement.getAttribute("wantLogging") != null)
			this.wantLogging = new Boolean(configElement.getAttribute("wantLogging").getValue()).booleanValue();

		this.parserClass = configElement.getAttribute("parserClass").getValue();

		// The class needs a public no-argument constructor and must be a ZipXMLLoopback; a missing
		// class or failed cast becomes a DSException that stops init.
		try{
			if (configElement.getAttribute("externalLoopbackClass") != null &&
					configElement.getAttribute("externalLoopbackClass").getValue().length() > 0){
				this.loopback = (ZipXMLLoopback) Class.forName(configElement.getAttribute("externalLoopbackClass").getValue()).newInstance();
			}
		} catch (Exception e){
			logger.fatal("ZipXMLIngesterProtoLister.init: Couldn't find this class: " + 
					configElement.getAttribute("externalLoopbackClass").getValue());
			e.printStackTrace();
			throw new DSException("ZipXMLIngesterProtoLister.init: Couldn't find this class: " + 
					configElement.getAttribute("externalLoopbackClass").getValue(),e);
		}

		// For these optional settings an empty value counts as absent, leaving the URL and proxy
		// fields null and the credential fields empty strings.
		if (configElement.getAttribute("externalLoopbackURL") != null &&
				configElement.getAttribute("externalLoopbackURL").getValue().length() > 0){
			this.externalLoopbackURL = configElement.getAttribute("externalLoopbackURL").getValue();
		}

		if (configElement.getAttribute("externalLoopbackProxy") != null &&
				configElement.getAttribute("externalLoopbackProxy").getValue().length() > 0){
			this.externalLoopbackProxy = configElement.getAttribute("externalLoopbackProxy").getValue();
		}

		if (configElement.getAttribute("externalLoopbackProxyPort") != null &&
				configElement.getAttribute("externalLoopbackProxyPort").getValue().length() > 0){
			this.externalLoopbackProxyPort = configElement.getAttribute("externalLoopbackProxyPort").getValue();
		}

		if (configElement.getAttribute("externalLoopbackURLUsername") != null &&
				configElement.getAttribute("externalLoopbackURLUsername").getValue().length() > 0){
			this.externalLoopbackURLUsername = configElement.getAttribute("externalLoopbackURLUsername").getValue();
		}

		if (configElement.getAttribute("externalLoopbackURLPassword") != null &&
				configElement.getAttribute("externalLoopbackURLPassword").getValue().length() > 0){
			this.externalLoopbackURLPassword = configElement.getAttribute("externalLoopbackURLPassword").getValue();
		}

		if (configElement.getAttribute("externalLoopbackProxyUsername") != null &&
				configElement.getAttribute("externalLoopbackProxyUsername").getValue().length() > 0){
			this.externalLoopbackProxyUsername = configElement.getAttribute("externalLoopbackProxyUsername").getValue();
		}

		if (configElement.getAttribute("externalLoopbackProxyPassword") != null &&
				configElement.getAttribute("externalLoopbackProxyPassword").getValue().length() > 0){
			this.externalLoopbackProxyPassword = configElement.getAttribute("externalLoopbackProxyPassword").getValue();
		}

		// The RMI lookup happens here, so an unreachable registry or unbound name aborts init. The
		// callout thread is started only after the lookup succeeds.
		if (configElement.getAttribute("rmiCalloutURL") != null){
			this.rmiCallbackURL = configElement.getAttribute("rmiCalloutURL").getValue().trim();
			try{
				callout = (DSZipXMLConfirmation) Naming.lookup(this.rmiCallbackURL);
				calloutThread = new rmiCallbackThread(this);
				calloutThread.start();
			} catch (NotBoundException notBound) {
				logger.fatal("ZipXMLIngesterProtoLister.init: Couldn't connect to a configured RMI callout: " + rmiCallbackURL);
				notBound.printStackTrace();
				throw new DSException("ZipXMLIngesterProtoLister.init: Couldn't connect to RMI callout: " + rmiCallbackURL, notBound); 				
			} catch (MalformedURLException malformed) {
				logger.fatal("ZipXMLIngesterProtoLister.init: Couldn't 1 connect to a configured RMI callout: " + rmiCallbackURL);
				malformed.printStackTrace();
				throw new DSException("ZipXMLIngesterProtoLister.init: Couldn't 1 connect to RMI callout: " + rmiCallbackURL, malformed); 				
			} catch (Exception ex) {
				logger.fatal("ZipXMLIngesterProtoLister.init: Couldn't 2 connect to a configured RMI callout: " + rmiCallbackURL);
				ex.printStackTrace();
				throw new DSException("ZipXMLIngesterProtoLister.init: Couldn't 2 connect to RMI callout: " + rmiCallbackURL, ex); 				
			}
		}

		// A separate session on the same server and credential; successOrFailureCleanup uses it to
		// expunge documents of auto-rollback batches.
		this.mySession = dssession.getServer().createSession(dssession.getCredential());

		//----- Manage the temp directory ----//
		File tempDirectoryFile = new File(this.tempDirectory);
		if (!tempDirectoryFile.exists()){
			tempDirectoryFile.mkdirs();
			if (!tempDirectoryFile.exists()){
				throw new DSException("ZipXMLIngesterProtoLister.init:  Couldn't create this 'temp directory': '"+this.tempDirectory+"'.");
			}
		} else if (tempDirectoryFile.isFile()){
			throw new DSException("ZipXMLIngesterProtoLister.init:  the 'temp directory', '"+this.tempDirectory+"' is a FILE.  It's supposed to be a directory.");
		}

		// Always clean out the temp directory on startup
		File[] tempDirectoryContents = new File(this.tempDirectory).listFiles();
		// Only the directory's direct entries are deleted; File.delete returns false instead of
		// throwing, so a non-empty subdirectory stays without any error.
		for (int i = 0; i < tempDirectoryContents.length; i++){
			tempDirectoryContents[i].delete();
		}


		//----- Manage the error directory ----//
		File errorDirectoryFile = new File(this.errorDirectory);
		// Same checks as for the temp directory: created with its parents when missing, rejected
		// when it is a plain file.
		if (!errorDirectoryFile.exists()){
			errorDirectoryFile.mkdirs();
			if (!errorDirectoryFile.exists()){
				throw new DSException("ZipXMLIngesterProtoLister.init:  Couldn't create this 'error directory': '"+this.errorDirectory+"'.");
			}
		} else if (errorDirectoryFile.isFile()){
			throw new DSException("ZipXMLIngesterProtoLister.init:  the 'error directory', '"+this.errorDirectory+"' is a FILE.  It's supposed to be a directory.");
		}

		//---- Manage the log directory -----//
		File logDirectoryFile = new File(this.logDirectory);
		// The log directory is checked only when logging is on, because only then does iterator
		// create log files there.
		if (this.wantLogging){
			if (!logDirectoryFile.exists()){
				logDirectoryFile.mkdirs();
				if (!logDirectoryFile.exists()){
					throw new DSException("ZipXMLIngesterProtoLister.init:  Couldn't create this 'log directory': '"+this.logDirectory+"'.");
				}
			} else if (logDirectoryFile.isFile()){
				throw new DSException("ZipXMLIngesterProtoLister.init:  the 'log directory', '"+this.logDirectory+"' is a FILE.  It's supposed to be a directory.");
			}
		}
		//---------
		Element listerElement = configElement.getChild("lister");
		try{
			this.myLister = 
				(DSIngesterProtoLister) Class.forName(listerElement.getAttribute("className").getValue()).newInstance();
			this.myLister.init(listerElement, recoverer, logger, dssession);
		} catch (Exception e){
			logger.fatal("ZipXMLIngesterProtoLister.init: Couldn't find this class: " + 
					listerElement.getAttribute("className").getValue());

			e.printStackTrace();
			throw new DSException("ZipXMLIngesterProtoLister.init: Couldn't find this class: " + 
					listerElement.getAttribute("className").getValue(),e);
		}

		// Reached only when every step above succeeded, so a half-configured instance never
		// produces protos.
		this.keepGoing = true;
	}


	/**
	 * Loads batches left uncommitted for this lister. A batch whose reference count is above 5 (6
	 * or more) is committed so it is not recovered again; for any other batch the uncommitted
	 * unique IDs are kept in partiallySuccessfulBatches for iterator to exclude.
	 */
	public void start() throws DSException{
		String[] uncommittedBatchIDs = this.recoverer.getUncommitedBatchIDs(this.listerName);
		for (int i = 0; i < uncommittedBatchIDs.length; i++){
			// If it's been tried more than 5 times and not succeeded, drop it out of the table.
			if (this.recoverer.getListerBatchReferenceCount(this.listerName, uncommittedBatchIDs[i]) > 5){
				logger.info("ZipXMLIngesterProtoLister.start: tried 5 times to recover this batch ID: "+uncommittedBatchIDs[i]+".  Dumping it");
				recoverer.commitBatch(this.listerName, uncommittedBatchIDs[i]);
				logger.info("ZipXMLIngesterProtoLister.start: tried 5 times to recover this batch ID: "+uncommittedBatchIDs[i]+".  Dumped it");
			} else {
				String[] unsuccessfulUniqueIDs = 
					this.recoverer.getUncommitedUniqueIDs(this.listerName, uncommittedBatchIDs[i]);
				// Build the exclude list for this batch.
				ArrayList unsuccessful = new ArrayList();
				for (int j = 0; j < unsuccessfulUniqueIDs.length; j++){
					logger.info("ZipXMLIngesterProtoLister.iterator: " +
								 "This is another unsuccessfully-completed item from incompleted batch " +
								 uncommittedBatchIDs[i] + ": " + unsuccessfulUniqueIDs[j]);
					unsuccessful.add(unsuccessfulUniqueIDs[j]);
				}
				partiallySuccessfulBatches.put(uncommittedBatchIDs[i],unsuccessful);
			}
		}
	}



	// Actual Socket stats
	private int attemptedDocumentsProduced = 0;
	private int sourceFilesProcessed = 0;
	private int successfulCreations = 0;
	private int failedCreations = 0;
	private int processingFailures = 0;
	private long waitTime = 0;
	private long overheadTime = 0;
	private Exception lastCreateDocumentException = null;
	private Exception lastOverheadException = null;
	
	/**
	 * Returns the counters as they are at the time of the call.
	 */
	public DSSocketStats getSocketStats() throws DSException {
		return(new DSSocketStats(
						sourceFilesProcessed,
						attemptedDocumentsProduced,
						successfulCreations,
						failedCreations,
						processingFailures,
						waitTime,
						overheadTime,
						lastCreateDocumentException,
						lastOverheadException));
	}
	
	private String producerEmail = null;
	/**
	 * Handles at most one zip per call. It returns an empty iterator when stopped, when the inner
	 * lister has nothing, for a duplicate batch ID, for a zip without documents and on shutdown
	 * while waiting. Otherwise it registers the batch and returns the protos. An error copies the
	 * zip to the error directory and rethrows it as a DSException.
	 */
	public DSIngesterProtoIterator iterator() throws DSException{

		long callStartTime = System.currentTimeMillis();
		long processingStartTime = 0; 
		
		if (!this.keepGoing)
			return(new DSIngesterProtoIterator());

		DSIngesterProto zipProto = null;
		IngesterLogger mylogger = null;
		IngesterStatusLogger myslogger = null;
		try{
			if (this.iter == null || !this.iter.hasNext()){
				this.iter = this.myLister.iterator();
			}

			processingStartTime = System.currentTimeMillis();
			// waitTime counts the time spent getting protos from the inner lister, before any zip
			// work.
			waitTime += (processingStartTime - callStartTime);
			// Adds the size of the current inner iterator on every call, including calls that
			// reuse an iterator fetched earlier.
			sourceFilesProcessed += iter.size();
			
			if (!this.iter.hasNext())
				return(new DSIngesterProtoIterator());

			// We have a proto that will point to a zip file.
			zipProto = this.iter.nextProto();
		
			ZipFile zf = null;
			// Opening is retried up to 10 times, sleeping sleepLength ms after each failure; with
			// sleepLength 500 that is at most ten attempts and five seconds of sleep.
			if (this.sleepLength != 0){
				int count = 10;
				while (count != 0){
					try{
						DSContentElement ce = zipProto.getContentElements()[0];
						if (encodingType == null || encodingType.equals("")){
							zf = new ZipFile(ce.getLocalFileName());
						} else{
							zf = new ZipFile(ce.getLocalFileName(), encodingType);
						}
						break;
					} catch (Exception e){
						count = count - 1;
						Thread.sleep(sleepLength);
					}
				}
			} else {
					DSContentElement ce = zipProto.getContentElements()[0];
					if (encodingType == null || encodingType.equals("")){
						zf = new ZipFile(ce.getLocalFileName());
					} else{
						zf = new ZipFile(ce.getLocalFileName(), encodingType);
					}
			}
			
			Enumeration entries = zf.getEntries();
			InputStream zis = null;
			ZipEntry nextZipEntry = null;
			BufferedInputStream bis = null;
			StringBuffer nextFileBuffer = new StringBuffer();
			// Copy buffer size in bytes for extracting data entries.
			int bufSize = 32767;
			try{
				DSIngesterProto[] protos = null;
				HashMap uniqueIDtoTemp = new HashMap();
				DSIngesterProtoIterator simpleIterator = new DSIngesterProtoIterator();
				String batchID = null;
				boolean auto_rollback = false;
				 
				// Log names join the zip title without its extension, the time and the part of the
				// thread name after its first '-'. For title "orders.zip" and thread
				// "pool-1-thread-3" that gives orders_<yyMMddHHmmss>_1-thread-3.log; a name with
				// no '-' is used whole, because indexOf returns -1 and the substring starts at 0.
				String zipname = zipProto.getPropValue("title");
				int x = zipname.lastIndexOf('.');
				String basename = (x == -1)? zipname: zipname.substring(0,x);
				String thname = Thread.currentThread().getName();
				String thid = thname.substring(thname.indexOf("-")+1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
				String dat = sdf.format(new Date());
				String logfilename = this.logDirectory + File.separator + basename + "_" + dat +  "_" + thid + ".log";
				String slogfilename = this.logDirectory + File.separator + basename + "_" + dat +  "_" + thid + "-status.log";
				long unzipStartTime = System.currentTimeMillis();
				if(this.wantLogging) {
					mylogger = new IngesterLogger(logfilename);
					myslogger = new IngesterStatusLogger(slogfilename);
				}

				// An entry ending in ".xml" is the batch manifest; every other entry is a data
				// file. If a zip holds several .xml entries, the last one parsed sets batchID and
				// protos.
				while (entries.hasMoreElements()){
					nextZipEntry = (ZipEntry) entries.nextElement();
					zis = zf.getInputStream(nextZipEntry);
					
					
					if (nextZipEntry.getName().endsWith(".xml")){
						if (this.wantLogging)
							logger.debug("ZipXMLIngesterProtoLister.iterator: got the XML entry");

						// The wrapper keeps the parser from closing zis, which this loop closes
						// itself after each entry.
						Document xmlDoc = JDOMUtil.jdomParse(new DontCloseInputStream(zis));
						// This is what the format is for the DocuShare steward bulk transaction.
						Element bulkTransactionElement = xmlDoc.getRootElement();
						Element batchElement = bulkTransactionElement.getChild("BATCH");
						Element batchIDElement = batchElement.getChild("BATCH_ID");						
						Element loadElement = batchElement.getChild("LOAD");

						batchID = batchIDElement.getTextTrim();
						// Absent means false; the flag makes successOrFailureCleanup expunge a
						// batch's created documents if any document in it failed.
						if (batchIDElement.getAttribute("auto_rollback")!= null){
							auto_rollback = new Boolean(batchIDElement.getAttribute("auto_rollback").getValue()).booleanValue();
						}
												
						if (this.wantLogging) {
							mylogger.getLogger().info("Found ZIP file, "+zipProto.getUniqueID() + ". Processing batchID " +batchID);
							if (bulkTransactionElement.getChild("CUSTOMER") != null) {
								mylogger.getLogger().info("CUSTOMER: "+bulkTransactionElement.getChild("CUSTOMER").getTextTrim());
							}
							myslogger.init(bulkTransactionElement);
							
						}
						
						// Already got this exact batch and the first one is in progress.
						if (this.batchInfoOf(batchID) != null){
							// The in-progress batch is left alone; this zip is copied to the error
							// directory and acknowledged to the inner lister, and no protos are
							// produced from it.
							zis.close();
							this.dumpZip(zipProto.getContentElements()[0],mylogger);
							this.myLister.acknowledgeSuccess(zipProto, null);
							if (this.wantLogging) {
								if (mylogger != null) {
									mylogger.getLogger().error("DUPLICATE BATCH ID: "+batchID+" found in zip file "+zipProto.getPropValue("title"));
								}
							}
							logger.error("ERROR: DUPLICATE BATCH ID: "+batchID+" found in zip file "+zipProto.getPropValue("title"));
							overheadTime += (System.currentTimeMillis() - processingStartTime);
							return(new DSIngesterProtoIterator());
						}

						// Stored in a field shared by all batches, so it holds the producer email
						// of the most recent zip that had one.
						if (this.wantLogging && bulkTransactionElement.getChild("PRODUCER")!= null && bulkTransactionElement.getChild("PRODUCER").getChild("PRODUCER_EMAIL") != null){
							this.producerEmail = bulkTransactionElement.getChild("PRODUCER").getChild("PRODUCER_EMAIL").getTextTrim();
							mylogger.getLogger().info("PRODUCER_EMAIL: "+producerEmail);
						}
						
						if (this.wantLogging) {
							mylogger.getLogger().info("STATUSDIR: "+ this.logDirectory);
							mylogger.getLogger().info("WORKDIR: "+ this.tempDirectory);
							mylogger.getLogger().info("REPOSITORY: DOCUSHARE");
							mylogger.getLogger().info("VERSION: 5.2");
							
						}
						
						// Parsers are cached per class name, so one parser instance is reused for
						// every zip.
						DSIngesterProto[] unfilteredProtos = this.getProtoParser(this.parserClass).parseToProtos(loadElement,null);
						// It is possible that this is the restarting of a set so some of the protos are 
						// documents we've already created.  Filter them out of the list so we don't try to
						// create them (again).
						ArrayList excludeList = (ArrayList) this.partiallySuccessfulBatches.get(batchID);
						// An empty or absent exclude list keeps the parsed array as it is.
						if (excludeList != null && excludeList.size()> 0){ 
							ArrayList finalProtos = new ArrayList();
							for (int i = 0; i < unfilteredProtos.length; i++){
								if (!excludeList.contains(unfilteredProtos[i].getUniqueID())) {
									finalProtos.add(unfilteredProtos[i]);
								}
							}
							protos = (DSIngesterProto[]) 
								finalProtos.toArray(
										new DSIngesterProto[finalProtos.size()]);
						} else {
							protos = unfilteredProtos;
						}
					} else{
						// A unique "_n_" prefix keeps equal entry names from different zips apart,
						// e.g. entry "scan.pdf" becomes <temp>/_7_scan.pdf.
						String nextFileName = this.tempDirectory + File.separator + nextTempNameKey() + nextZipEntry.getName();
						File nextFile = new File(nextFileName);
						// Refuse entries whose names point outside the temp directory
						if (!nextFile.getCanonicalPath().startsWith(new File(this.tempDirectory).getCanonicalPath() + File.separator)){
							throw new DSException("ZipXMLIngesterProtoLister.iterator: zip entry name points outside the temp directory: " + nextZipEntry.getName());
						}
						FileOutputStream fos = new FileOutputStream(nextFile);

						logger.debug("ZipXMLIngesterProtoLister.iterator: got a data file entry whose file name will be " + nextFileName);
						
						bis = new BufferedInputStream(zis);
						byte[] buf = new byte[bufSize];
						int bytesRead = -1;
						while((bytesRead = bis.read(buf,0,bufSize)) != -1){
							fos.write(buf,0,bytesRead);
						}
						fos.close();
						// Keyed by entry name but later looked up by proto unique ID, so a
						// document's unique ID must equal its data entry's name in the zip.
						uniqueIDtoTemp.put(nextZipEntry.getName(), nextFileName);
					}
					zis.close();
				}
				if (bis != null)
					bis.close();

				//--- Make sure we have some sort of document to create.
				if (protos == null || protos.length == 0){
					if (this.wantLogging) {
						if (mylogger != null) {
							mylogger.getLogger().info("Found NO DOCUMENTS in this zip file: "+zipProto.getPropValue("title"));
						}
					}
					this.dumpZip(zipProto.getContentElements()[0],mylogger);
					this.myLister.acknowledgeSuccess(zipProto, null);
					overheadTime += (System.currentTimeMillis() - processingStartTime);
					// This is OK.  Just supply an empty iterator and move 
					// on to the next zip file.
					return(new DSIngesterProtoIterator());
				}

				
				
				//----- Fill the protos with full content element -----------------------//
				ArrayList protoArrayList = new ArrayList();
				StringBuffer loggingMessage = new StringBuffer();
				ArrayList uniqueIDs = new ArrayList();
				// Duplicate IDs within one zip abort the whole zip. An ID still held by an earlier
				// batch is polled every 250 ms until that batch releases it or stop is called.
				for (int i = 0; i < protos.length; i ++){
					if (uniqueIDs.contains(protos[i].getUniqueID())){
						// A very bad internal error.  No point going on at all.
						throw new DSException(DSException.ALREADY_EXISTS,
								"Two 'unique IDs' are the same in this one zip file.  Duplicate Unique ID is '"+protos[i].getUniqueID()+"'");
					}
					// Wait until an earlier batch is done with the same unique ID.
					while (this.batchIDOf(protos[i].getUniqueID()) != null && this.keepGoing){
						logger.debug("NOTE that we're seeing duplicate 'unique IDs', and that's slowing down our ingestion rate");
						try{
							Thread.currentThread().sleep(250);
						} catch (InterruptedException e){}
					}
					// The system is being shut down.  Drop it.
					if (!this.keepGoing)
						break;
						
					// Null when no data entry was named after this unique ID.
					String nextFileName = (String) uniqueIDtoTemp.get(protos[i].getUniqueID());
					//-- prepare the other part of the Proto.
					protos[i].setContentElements(new DSContentElement[] {
							new FileContentElement(nextFileName,protos[i].getUniqueID(),true)});
					protoArrayList.add(protos[i]);
					// The ID is mapped to its batch before the proto is handed out, so preProcess,
					// acknowledgeSuccess and reportFailure can find the batch.
					synchronized(this){ this.uniqueIDtoBatchID.put(protos[i].getUniqueID(), batchID); }
					uniqueIDs.add(protos[i].getUniqueID());
					simpleIterator.addProto(protos[i]);
					// Logging
					if (i > 0)
						loggingMessage.append(", ");
					loggingMessage.append(protos[i].getUniqueID());
				}
				// If the system's being shut down, suppress the rest.
				if (!this.keepGoing){
					overheadTime += (System.currentTimeMillis() - processingStartTime);
					return(new DSIngesterProtoIterator());
				}
				if (this.wantLogging)
					mylogger.getLogger().info("Beginning ingestion on batch " + batchID+" doing these files: "+loggingMessage.toString());

				// rmiCallBackBean does not override equals, so contains checks identity; after an
				// interrupt the put is retried unless this exact bean is already queued.
				if (this.callout != null) {
					rmiCallBackBean bean = this.new rmiCallBackBean(BATCH_BEGIN, batchID, null, null, null);
					while (!this.rmiCallbackData.contains(bean)){
						try{
							this.rmiCallbackData.put(bean);
							break;
						} catch (InterruptedException e){
							logger.info("Got the InterruptedException queuing the RMI callback.  Retrying...");
						}
					}
				}

				// The batch info is stored only after all protos are prepared, so the
				// duplicate-batch check cannot see this batch before that point. Its remaining
				// list is what successOrFailureCleanup shrinks.
				ZipXMLBatchInfo batchInfo= new ZipXMLBatchInfo();
				batchInfo.setLogger(mylogger);
				batchInfo.setStatusLogger(myslogger);
				batchInfo.setAutoRollback(auto_rollback);
				batchInfo.setRemainingProtos(protoArrayList);
				batchInfo.setBatchLevelProto(zipProto);
				batchInfo.setStartTime(System.currentTimeMillis());
				batchInfo.setBatchSize(protoArrayList.size());
				batchInfo.setUnzipDuration(System.currentTimeMillis() - unzipStartTime);
				synchronized(this){ this.batchIDtoBatchInfo.put(batchID, batchInfo); }
					
				overheadTime += (System.currentTimeMillis() - processingStartTime);
				this.attemptedDocumentsProduced += simpleIterator.size();
				
				return simpleIterator;

			} catch (Exception ze){
				this.processingFailures++;
				this.lastOverheadException = ze;
				overheadTime += (System.currentTimeMillis() - processingStartTime);
				
				logger.error("Error processing zip file: Exception: " + ze.getMessage());
				ze.printStackTrace();
				if (mylogger != null) {
					mylogger.getLogger().info("Error processing zip file: Exception: " + ze.getMessage());
					mylogger.getLogger().info("Stack Trace:");
					mylogger.getLogger().info(this.stackTraceToString(ze));
				}

				if (zipProto != null){
					zipProto.getContentElements()[0].close();
					this.dumpZip(zipProto.getContentElements()[0],mylogger);
					this.myLister.acknowledgeSuccess(zipProto, null);
				}
				zipProto = null;
				throw(ze);

			} finally {
				if (zf != null)
					zf.close();
				if (zipProto != null)
					zipProto.getContentElements()[0].close();
			}
			
		} catch(DSException e){
				this.processingFailures++;
				this.lastOverheadException = e;
				overheadTime += (System.currentTimeMillis() - processingStartTime);
			
			logger.error("ERROR: Got this DSException with this error code: " + e.getErrorCode() + ": " + 
					 e.getClass().getName() +
					" with message: " + e.getMessage());
			e.printStackTrace();
			if (zipProto != null){
				this.dumpZip(zipProto.getContentElements()[0],mylogger);
				this.myLister.acknowledgeSuccess(zipProto, null);
			}
			throw(e);
		} catch (Exception e){
				this.processingFailures++;
				this.lastOverheadException = e;
				overheadTime += (System.currentTimeMillis() - processingStartTime);
			
			logger.error("ERROR: Got this Exception: " + e.getClass().getName() +
					" with message: " + e.getMessage());
			e.printStackTrace();
			if (mylogger != null)
				mylogger.close();
			if (zipProto != null){
				this.dumpZip(zipProto.getContentElements()[0],mylogger);
				throw new DSException("ERROR: Error unzipping and parsing file " +
						zipProto.getContentElements()[0].getPreferredFileName(),e);
			}
			throw new DSException("ERROR: Error unzipping and parsing file ",e);
		}
	}

	/**
	 * Static, so every instance shares one sequence; after Integer.MAX_VALUE the counter wraps to
	 * -2147483648 and the prefix becomes "_-2147483648_".
	 */
	private static int nextTempNameKey = 0;
	private static synchronized String nextTempNameKey(){	return "_"+Integer.toString(nextTempNameKey++) + "_";	}

	/**
	 * Both lookups hold this instance's monitor, the same lock that guards the writes in iterator
	 * and successOrFailureCleanup.
	 */
	private synchronized String batchIDOf(Object uniqueID){
		return (String) this.uniqueIDtoBatchID.get(uniqueID);
	}

	private synchronized ZipXMLBatchInfo batchInfoOf(Object batchID){
		return (ZipXMLBatchInfo) this.batchIDtoBatchInfo.get(batchID);
	}

	/**
	 * Copies a zip's content to the error directory under the current milliseconds plus
	 * uniqueFileCounter, then "_" and the preferred name; with 1000 ms and counter 2, "orders.zip"
	 * becomes "1002_orders.zip". Failures are logged and not thrown, so callers always go on.
	 */
	private void dumpZip(DSContentElement ce, IngesterLogger mylogger){
		String errorFileName = null;
		String preferredFileName = null;
		try{
			ce.open();
			preferredFileName = ce.getPreferredFileName();
			errorFileName = this.errorDirectory+ File.separator + 
				Long.toString(System.currentTimeMillis() + uniqueFileCounter++)+"_"+preferredFileName;
			if (mylogger != null)
				mylogger.getLogger().info(" Copying ZIP file " + preferredFileName + " to the error directory under the name " + errorFileName);
			
			logger.info(" Copying ZIP file " + preferredFileName + " to the error directory under the name " + errorFileName);

			FileOutputStream fos = new FileOutputStream(new File(errorFileName));
			int bufSize = 32767;
			byte[] buf = new byte[bufSize];
			int bytesRead = -1;
			while((bytesRead = ce.read(buf,0,bufSize)) != -1){
				fos.write(buf,0,bytesRead);
			}
			fos.close();
			if (mylogger != null)
				mylogger.getLogger().info(" Successfully copied ZIP file " + preferredFileName + " to the error directory under the name " + errorFileName);
				
			logger.info(" Successfully copied ZIP file " + preferredFileName + " to the error directory under the name " + errorFileName);
			ce.close();
		} catch(Exception e){
			if (mylogger != null)
				mylogger.getLogger().info(" ERROR: Failed to copy ZIP file " + preferredFileName +
						" to the error directory under the name " + errorFileName + " because of this exception " + e.getClass().getName()+
						" with this message: "+e.getMessage());
			logger.info(" ERROR: Failed to copy ZIP file " + preferredFileName +
					" to the error directory under the name " + errorFileName + " because of this exception " + e.getClass().getName()+
					" with this message: "+e.getMessage());		
			e.printStackTrace();
		}
	}

	/**
	 * Called once per finished document from acknowledgeSuccess and reportFailure, holding this
	 * instance's monitor. It removes the document from its batch's remaining list and commits the
	 * ID. When the list becomes empty it closes the batch: commit, summary, BATCH_END callout,
	 * status save, map removal, zip acknowledgement, optional rollback and loopback. The final
	 * removal of the unique ID frees any iterator call waiting on it.
	 */
	private synchronized void successOrFailureCleanup(Object uniqueID){
		String batchID = (String) this.uniqueIDtoBatchID.get(uniqueID);
		ZipXMLBatchInfo batchInfo = (ZipXMLBatchInfo) this.batchIDtoBatchInfo.get(batchID);
		IngesterLogger mylogger = batchInfo.getLogger();

		if (batchID == null){
			// complete problem.  We've blown up here.
			logger.error("ZipXMLIngesterProtoLister.successOrFailureCleanup: didn't find this batchID: "+batchID +
					".  This is a VERY BAD internal error");
			return;
		} else {
			ArrayList protos = batchInfo.getRemainingProtos();
			DSIngesterProto nextProto;
			ArrayList completedIDs = null;
			
			// Only the first matching proto is removed; if none matches, the list and the recovery
			// store are unchanged.
			for (int i = 0; i < protos.size(); i++){
				nextProto = (DSIngesterProto) protos.get(i);
				if (nextProto.getUniqueID().equals(uniqueID)){
					protos.remove(i);
					try{
						this.recoverer.commitUniqueID(this.listerName, batchID, uniqueID);
					} catch (DSException e){
						// Failed to mark an ID as committed in the database.
						// Not really a good thing, but not a disaster either
						logger.error("ZipXMLIngesterProtoLister.successOrFailureCleanup: failed " +
								    "to commit a completed ID because of this exception: " + 
									e.getClass().getName() + " with this message: "+
									e.getMessage());
						e.printStackTrace();
					}
					break;
				}
			}

			// Commit failures here and above are only logged, so the batch still completes in
			// memory.
			if (protos.size() == 0){
				// Let the system know this batch is done.
				try{
					this.recoverer.commitBatch(this.listerName, batchID);
				} catch (DSException e){
					// Huh.  Failed to mark a batch as committed in the database
					// Not really a good thing, but not a disaster either
					logger.error("ZipXMLIngesterProtoLister.successOrFailureCleanup: failed " +
							    "to commit a completed batch because of this exception: " + 
								e.getClass().getName() + " with this message: "+
								e.getMessage());
					e.printStackTrace();
				}
				if (mylogger != null){
					mylogger.getLogger().info("Transaction Summary:");
					mylogger.getLogger().info(" Total documents submitted: " + batchInfo.getSubmittedCount());
					mylogger.getLogger().info(" Total documents created: " + batchInfo.getSuccessCount());
					mylogger.getLogger().info(" Total documents failed: " + batchInfo.getErrorCount());
					mylogger.getLogger().info("COMPLETED BATCH " + batchID);
				}

				if (this.callout != null){
					try{
						this.rmiCallbackData.put(this.new rmiCallBackBean(BATCH_END, batchID, null, null, null));
					} catch (InterruptedException e){
						logger.error("ZipXMLIngesterProtoLister.reportFailure: NOT calling RMI callback to acknowledge batch failed end because we got interrupted.  Doing this batch: "+batchID);
					}
				}

				if (batchInfo.getStatusLogger() != null)
					batchInfo.getStatusLogger().save();
				
				// After this the batch ID can be accepted again by iterator.
				this.batchIDtoBatchInfo.remove(batchID);
				this.partiallySuccessfulBatches.remove(batchID);

				DSIngesterProto zipProto = batchInfo.getBatchLevelProto();
				this.myLister.acknowledgeSuccess(zipProto, null);
				
				try{
					// Every successful document of the batch is expunged when auto_rollback is set
					// and at least one document failed; an exception stops the rollback at that
					// point and is only logged.
					if (batchInfo.getAutoRollback() && batchInfo.getErrorCount() > 0){
						DSHandle[] successfulHandles = batchInfo.getSuccessfulCreates();
						for (int h = 0; h < successfulHandles.length; h++){
							this.mySession.expungeObject(successfulHandles[h], DSSelectSet.NO_PROPERTIES);
						}
					}
				} catch (Exception e){
					logger.error("ZipXMLIngesterProtoLister.successOrFailureCleanup: failed " +
						    "to destroy all of the objects for a 'auto_rollback=true' customer at the end of batch " +
							batchID + " because of this exception: " + 
							e.getClass().getName() + " with this message: "+
							e.getMessage());
					e.printStackTrace();
				}


				//----- external loopback with the status document ---------//
				boolean didLoopback = false;
				int tries = 0;
				// Because tries is incremented before the check, there are at most nine attempts,
				// 2 seconds apart. Without loopback, a URL or a status logger, didLoopback becomes
				// true on the first pass.
				while (!didLoopback && ++tries < 10) {
					try
					{
						if (this.loopback != null && this.externalLoopbackURL != null) {
							if (batchInfo.getStatusLogger() != null)
								loopback.acknowledge(this.externalLoopbackURL,
												 	this.externalLoopbackURLUsername,
												 	this.externalLoopbackURLPassword,
												 	this.externalLoopbackProxy,
												 	this.externalLoopbackProxyPort,
												 	this.externalLoopbackProxyUsername,
												 	this.externalLoopbackProxyPassword,
												 	batchInfo.getStatusLogger().getDocument());
						}
							didLoopback = true;
					} catch (Exception e) {
						logger.error("ZipXMLIngesterProtoLister.successOrFailureCleanup: failed " +
				    			"to call this 'loopback' address: >" + this.externalLoopbackURL +  
				    			"< at the end of batch " + batchID + " because of this exception: " + 
				    			e.getClass().getName() + " with this message: " + e.getMessage());
						logger.error("ZipXMLIngesterProtoLister.successOrFailureCleanup: trying again...");
						e.printStackTrace();
						try {
							Thread.sleep(2000);
						}
						catch (Exception e2) {
							
						}
					}
				}
				if (mylogger != null){
					mylogger.close();
				}

				// Seconds from batch registration to now; 100 documents in 20.0 s gives 5.0
				// documents per second.
				double elapsedTime = ((System.currentTimeMillis() - batchInfo.getStartTime())) / 1000.0;
				double docCount = batchInfo.getBatchSize();
				double dps = docCount/elapsedTime;
				
				double elapsedTimeWithZip = elapsedTime + batchInfo.getUnzipDuration();
				// Traced with elapsedTime 20.0 s and an unzip of 3000 ms: elapsedTimeWithZip is
				// 3020.0, the divisor is (20000 + 3020.0) / 1000 = 23.02, and 100 documents give
				// about 4.34.
				double dpsWithZip = docCount/ ((System.currentTimeMillis() - batchInfo.getStartTime() + elapsedTimeWithZip) / 1000.0);
				logger.info("ZIP Ingester, batch " + batchID + ", processed "+batchInfo.getBatchSize()+" objects (possibly with errors), in " + elapsedTime + ", for BATCH_DPS = " + dps + ".  Factoring unzip time, which was " + (batchInfo.getUnzipDuration()/1000.0) + ", FINAL_BATCH_DPS is " + dpsWithZip);
			}
		}
		this.uniqueIDtoBatchID.remove(uniqueID);
	}

	/**
	 * Counts the success, records the created handle for possible rollback, logs it, queues a
	 * SUCCESSFUL_CREATION callout and then runs batch cleanup. The proto's unique ID must still be
	 * mapped, since its batch info is read without a null check.
	 */
	public void acknowledgeSuccess(DSIngesterProto proto, DSHandle resultingDocument){
		this.successfulCreations++;
		
		String uniqueID = proto.getUniqueID();
		String batchID = this.batchIDOf(uniqueID);
		ZipXMLBatchInfo batchInfo = this.batchInfoOf(batchID);
		
		// Batch counters are updated while holding the monitor of the batchIDtoBatchInfo map, the
		// same object used in reportFailure and preProcess.
		synchronized(this.batchIDtoBatchInfo){
			batchInfo.setSuccessCount(batchInfo.getSuccessCount()+1);
			batchInfo.addSuccessfulCreate(resultingDocument);
		}
		
		IngesterLogger mylogger = batchInfo.getLogger();
		IngesterStatusLogger myslogger = batchInfo.getStatusLogger();
		if (mylogger != null)
			mylogger.getLogger().info("SUCCESS. Created " + resultingDocument+" from  "+ uniqueID);
		if (myslogger != null)
			myslogger.addSuccess(resultingDocument.toString(),uniqueID);
		
		// Queued whenever a callout URL is configured, even after calloutNow has given up on the
		// connection; calloutNow then only logs.
		if (this.rmiCallbackURL != null){
			try{
				this.rmiCallbackData.put(this.new rmiCallBackBean(
				SUCCESSFUL_CREATION, batchID, resultingDocument, proto.getPropertyMap(),null));
			} catch (InterruptedException e){
				logger.error("ZipXMLIngesterProtoLister.reportFailure: NOT calling RMI callback to acknowledge batch successful creation because we got interrupted.  Doing this batch: "+batchID);
			}
		}
		
		this.successOrFailureCleanup(uniqueID);
	}
		
	/**
	 * Shared by dumpZip and reportFailure to vary error file names created in the same
	 * millisecond.
	 */
	private long uniqueFileCounter = 0;
	/**
	 * Counts the failure, logs it, queues a FAILED_CREATION callout and copies the failed
	 * document's file to the error directory before cleanup; it always returns null. Copy failures
	 * are logged and do not stop cleanup.
	 */
	public DSIngesterProto reportFailure(DSIngesterProto p, Exception e){
		this.failedCreations++;
		this.lastCreateDocumentException = e;
		
		String uniqueID = p.getUniqueID();
		
		String batchID = this.batchIDOf(uniqueID);
		ZipXMLBatchInfo batchInfo = this.batchInfoOf(batchID);
		synchronized(this.batchIDtoBatchInfo){
			batchInfo.setErrorCount(batchInfo.getErrorCount()+1);
		}
		IngesterLogger mylogger = batchInfo.getLogger();
		IngesterStatusLogger myslogger = batchInfo.getStatusLogger();
		if (mylogger != null){
			mylogger.getLogger().info("ERROR: Failure on file " + uniqueID +" in batch "+batchID+", Exception " + e.getClass().getName() + " with this message: "+e.getMessage());
			mylogger.getLogger().info("Stack trace:");
			mylogger.getLogger().info(this.stackTraceToString(e));
		}
		if (myslogger != null){
			myslogger.addError(uniqueID, e);
		}

		if (this.rmiCallbackURL != null){
			try{
				this.rmiCallbackData.put(this.new rmiCallBackBean(
						FAILED_CREATION, batchID, null, p.getPropertyMap(), e));
			} catch (InterruptedException e2){
				logger.error("ZipXMLIngesterProtoLister.reportFailure: NOT calling RMI callback to acknowledge batch failed creation because we got interrupted.  Doing this batch: "+batchID);
			}
		}
				
		e.printStackTrace(System.out);
		if (this.errorDirectory != null){
			String errorFileName = "(unknown)";
			try{
				// Hey, what's in the ZIP file?
				ArrayList protos = batchInfo.getRemainingProtos();
				DSIngesterProto proto = null;
				
				// Searches the batch's remaining list for the failed proto; proto stays null only
				// when that list is empty.
				for (int i = 0; i < protos.size(); i++){
					proto = (DSIngesterProto) protos.get(i);
					// This is the one.
					if (proto.getUniqueID().equals(uniqueID)){
						break;
					}
				}
				if (proto == null){
					// This is a really bad error.  Call this file just dropped
					if (mylogger != null){
						mylogger.getLogger().info(" ERROR: Cannot copy file " + uniqueID +" in batch "+batchID+" to the error directory, because we cannot find its 'proto'.");
					}
					logger.info(" ERROR: Cannot copy file " + uniqueID +" in batch "+batchID+" to the error directory, because we cannot find its 'proto'.");
				} else if (proto.getContentElements()==null || proto.getContentElements().length ==0){
					// This is a really bad error.  Call this file just dropped
					if (mylogger != null){
						mylogger.getLogger().info(" ERROR: Cannot copy file " + uniqueID +" in batch "+batchID+" to the error directory, because there is no content element in the 'proto'.");
					}
					logger.info(" ERROR: Cannot copy file " + uniqueID +" in batch "+batchID+" to the error directory, because there is no content element in the 'proto'.");
				} else {				
					DSContentElement ce = proto.getContentElements()[0];
					ce.open();
					String localFileName = ce.getPreferredFileName();
					// A document without a preferred name is saved as, e.g., "1002_X".
					if (localFileName == null)
						localFileName = 	"X";
					errorFileName = this.errorDirectory+ File.separator + 
						Long.toString(System.currentTimeMillis() + uniqueFileCounter++)+"_"+localFileName;
					if (mylogger != null)
						mylogger.getLogger().info(" Copying file " + uniqueID + " to the error directory under the name " + errorFileName);
					FileOutputStream fos = new FileOutputStream(new File(errorFileName));
					int bufSize = 32767;
					byte[] buf = new byte[bufSize];
					int bytesRead = -1;
					while((bytesRead = ce.read(buf,0,bufSize)) != -1){
						fos.write(buf,0,bytesRead);
					}
					fos.close();
					ce.close();
					if (mylogger != null)
						mylogger.getLogger().info(" Successfully copied file " + uniqueID + " to the error directory under the name " + errorFileName);	
				}
			} catch(Exception e2){
				if (mylogger != null)
					mylogger.getLogger().info(" ERROR: Failed to copy the file " + uniqueID + " to the error directory under the name " + errorFileName +
							" because of this exception " + e2.getClass().getName()+
							" with this message: "+e2.getMessage());
				logger.info(" ERROR: Failed to copy the file " + uniqueID + " to the error directory under the name " + errorFileName +
						" because of this exception " + e2.getClass().getName()+
						" with this message: "+e2.getMessage());
				e2.printStackTrace(System.out);
			}
		} else {
			if (mylogger != null)
				mylogger.getLogger().info(" ERROR: Cannot copy file " + uniqueID +" in batch "+batchID+" to the error directory, because an error directory is not configured in the system.");		
		}

		this.successOrFailureCleanup(uniqueID);
		return null;
	}
	
	/**
	 * Counts a submitted document for the transaction summary; it needs the proto's ID to be
	 * mapped to an in-progress batch.
	 */
	public void preProcess(DSSession s, DSIngesterProto p) throws DSException{
		String batchID = this.batchIDOf(p.getUniqueID());
		ZipXMLBatchInfo batchInfo = this.batchInfoOf(batchID);
		synchronized(this.batchIDtoBatchInfo){
			batchInfo.setSubmittedCount(batchInfo.getSubmittedCount()+1);
		}
		IngesterLogger mylogger = batchInfo.getLogger();
		batchInfo.getStatusLogger();
		if (mylogger != null){
			mylogger.getLogger().info("Initiating document creation on file " + p.getUniqueID()+"...");
		}
		return;
	}
	
	public void postProcess(DSSession s, DSHandle h, DSIngesterProto p) throws DSException{
		return;
	}
	
	/**
	 * The inner lister is stopped first; clearing keepGoing then makes later iterator calls return
	 * empty iterators and ends any unique-ID wait. The callout thread keeps running.
	 */
	public void stop() throws DSException{
		this.myLister.stop();
		this.keepGoing = false;
	}

	/**
	 * Static cache shared by all instances, from parser class name to one parser instance; the
	 * class needs a public no-argument constructor.
	 */
	private static HashMap parserClassMap = new HashMap();
	private static synchronized DSIngesterProtoParser getProtoParser(String parserClass) throws Exception{
		DSIngesterProtoParser parser = (DSIngesterProtoParser) parserClassMap.get(parserClass);
		if (parser == null){
			parser = (DSIngesterProtoParser) Class.forName(parserClass).newInstance();
			parserClassMap.put(parserClass, parser);
		}
		return parser;
	}

	/**
	 * Renders a stack trace as text for the per-batch log.
	 */
	private String stackTraceToString(Exception e){
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return(sw.toString());
	}
	
	//--------------- RMI callout model -----------------------//
		
	public static final int BATCH_BEGIN = 1;
	public static final int BATCH_END = 2;
	public static final int SUCCESSFUL_CREATION = 3;
	public static final int FAILED_CREATION = 4;
	
	/**
	 * Runs on the callout thread and sends one callback to the RMI object. On a RemoteException it
	 * looks the object up again and retries. Does nothing when no URL is configured, and only logs
	 * once callout has been set to null.
	 */
	public void calloutNow(int callType, String batchID, DSHandle handle, Map propertyMap, Exception e){

		if (this.rmiCallbackURL == null)
			return;
		
		if (callout == null) {
			logger.info("ZipXMLIngesterProtoLister.calloutNow: not logging callback type " +callType 
					+ " with batchID " + batchID + " handle "+handle+ " and exception "+e);
			return;
		}
		failedCalloutTries = 0;
		while(true){
			try{
				switch(callType) {
				case BATCH_BEGIN:
					callout.startingBatch(batchID);
					return;
				case BATCH_END:
					callout.finishedBatch(batchID, e);
					return;
				case SUCCESSFUL_CREATION:
					callout.sucessfulCreation(batchID, handle, propertyMap);
					return;
				case FAILED_CREATION:
					callout.failedCreation(batchID, propertyMap, e);
					return;
				}
			} catch (RemoteException remoteException){
				// The counter resets at the start of each call. After 10 consecutive failures
				// callout is set to null, and later callouts are only logged.
				if (++failedCalloutTries >= 10){
					// Give up completely.
					logger.error("ZipXMLIngesterProtoLister.calloutNow: the registered callback failed too many times.  No longer logging.");
					this.callout = null;
					return;
				} else {
					logger.error("ZipXMLIngesterProtoLister.calloutNow: got an exception trying to " +
							"call the registered callback.  Continuing after trying again " + 
							remoteException.getClass().getName() + 
							" with message: " + remoteException.getMessage());
				}
				try{
					this.callout = (DSZipXMLConfirmation) Naming.lookup(rmiCallbackURL);
				} catch (Exception reconnectException) {
					logger.error("ZipXMLIngesterProtoLister.calloutNow: Tried to reconnect but " +
							"failed.  That's try # "+failedCalloutTries+" of 10.  Exception: "+
							reconnectException.getClass().getName()+" with this message: "+
							reconnectException.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * Queue entry carrying one callout's arguments; handle, property map and exception are null
	 * where the callback type does not use them.
	 */
	class rmiCallBackBean {
		public int callbackType;
		public String batchID;
		public DSHandle handle;
		public Map propertyMap;
		public Exception e;
		
		public rmiCallBackBean(int callbackType, String batchID, 
					DSHandle handle, Map propertyMap, Exception e) {
			this.callbackType = callbackType;
			this.batchID = batchID;
			this.handle = handle;
			this.propertyMap = propertyMap;
			this.e = e;
		}
	}

	/**
	 * Replaces a callout thread that died: it starts a new one on the same parent and stores it in
	 * calloutThread.
	 */
	class rmiCallBackUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		ZipXMLIngesterProtoLister parent;
		
		public rmiCallBackUncaughtExceptionHandler(ZipXMLIngesterProtoLister parent){
			this.parent = parent;
		}
		public void uncaughtException(Thread theThread, Throwable t) {
			ZipXMLIngesterProtoLister parent = this.parent;
			logger.error("rmiCallBackUncaughtExceptionHandler: Restarting " +
					"the thread because I got this exception: "+t.getMessage());
			t.printStackTrace();
			calloutThread = new rmiCallbackThread(this.parent);
			calloutThread.start();
		}
	}
	
	/**
	 * Takes callouts from the queue one at a time and sends them, so callers never wait for RMI
	 * themselves. Exceptions are caught inside the loop, so only Errors end the thread and reach
	 * the handler.
	 */
	class rmiCallbackThread extends Thread{
		ZipXMLIngesterProtoLister parent = null;
		
		public rmiCallbackThread(ZipXMLIngesterProtoLister parent){
			this.parent = parent;
		}
		
		public void run() {
			// Installed by the thread on itself at the start of run, so each replacement thread
			// gets its own handler.
			Thread.currentThread().setUncaughtExceptionHandler(new rmiCallBackUncaughtExceptionHandler(this.parent));
			while(true){
				try{
					rmiCallBackBean nextBean = this.parent.rmiCallbackData.take();
					this.parent.calloutNow(nextBean.callbackType,
							nextBean.batchID, nextBean.handle, nextBean.propertyMap, nextBean.e);
				} catch (InterruptedException e){
					ZipXMLIngesterProtoLister parent = this.parent;
					logger.error("rmiCallbackThread: Got an InterruptedException on my ArrayBlockingQueue.  Just going around again");
				} catch (Exception e2){
					// Something happened that really shouldn't happen.
					ZipXMLIngesterProtoLister parent = this.parent;
					logger.error("rmiCallbackThread: Got this exception " +
							"from calling the RMI callout.  Have no choice but to go around again: "+
							e2.getClass().getName()+" with message "+e2.getMessage());
					e2.printStackTrace();
				}
			}
		}

	}
	// Keeps the XML parser from closing the zip entry stream.
	class DontCloseInputStream extends FilterInputStream{
		public DontCloseInputStream(InputStream in) {
			super(in);
		}
		/**
		 * A no-op; the underlying zip entry stream is closed by iterator once the entry is
		 * handled.
		 */
		public void close(){}
	}
}
