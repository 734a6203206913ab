/*
 * Wraps a nested lister. Each item the nested lister yields is a batch-level proto, and its first
 * content element goes to a pluggable transformation that expands it into document protos,
 * returned together as one batch. Outcomes reported through acknowledgeSuccess and reportFailure
 * are tied to their batch through two maps. When a batch's remaining list empties, the batch is
 * committed to the recoverer and the batch-level proto is acknowledged to the nested lister.
 * Creation and batch-end callbacks are queued on a bounded queue and run by a daemon thread. init
 * must run before start and iterator, since it builds the nested lister, the transformer and that
 * thread.
 */
package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSFileCabinetTransformation;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSSocketStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.jdom.Element;

public class FileCabinetProtoLister implements DSIngesterProtoLister {
	
	/**
	 * Store consulted in start for uncommitted batches, and told of each batch begin, each per-ID
	 * commit and each batch commit.
	 */
	private DSIngesterBatchRecovery recoverer = null;
	/**
	 * Supplies batch-level protos. Each one is acknowledged once: when its batch completes, when
	 * it yields no documents, or when iterator fails on a DSException.
	 */
	private DSIngesterProtoLister myLister = null;
	/**
	 * Found by walking up the config tree in init, and used as the key for every recoverer call.
	 */
	private String listerName = null;
	
	/**
	 * Consumer of the callback queue; the uncaught-exception handler replaces it with a new thread
	 * if it dies.
	 */
	private transformationCallbackThread calloutThread = null;
	private String resultsDirectory = null;
	
	/**
	 * Counters returned by getSocketStats. attemptedDocumentsProduced adds each returned batch's
	 * size, and sourceFilesProcessed adds iter.size() on each iterator call that gets that far.
	 */
	private int attemptedDocumentsProduced = 0;
	private int sourceFilesProcessed = 0;
	private int successfulCreations = 0;
	private int failedCreations = 0;
	private int processingFailures = 0;
	
	/**
	 * waitTime sums the time spent in iterator before processing starts, mostly loading from the
	 * nested lister. overheadTime sums the time from processing start to failure in iterator's
	 * outer catches.
	 */
	private long waitTime = 0;
	private long overheadTime = 0;
	private Exception lastCreateDocumentException = null;
	private Exception lastOverheadException = null;
	
	/**
	 * Volatile because stop may run on another thread while iterator polls for in-flight IDs. It
	 * becomes true only at the end of init.
	 */
	private volatile boolean keepGoing = false;
	
	/**
	 * Refilled only when null or exhausted, so one nested load can serve several iterator calls,
	 * taking one batch-level proto each.
	 */
	private DSIngesterProtoIterator iter = null;
	
	/**
	 * Map batchID to its batch info
	 */
	private HashMap<String,ZipXMLBatchInfo> batchIDtoBatchInfo = new HashMap<String, ZipXMLBatchInfo>();
	/**
	 * Map each uniqueID created to the batch ID of the zip file
	 * so that when we later commit a success/failure, we can figure
	 * out which batch it's from so we know when the batch is all done.
	 */
	private HashMap uniqueIDtoBatchID = new HashMap();
	/**
	 * map batch IDs to an arraylist of what's left to do
	 */
	private HashMap partiallySuccessfulBatches = new HashMap();
	//bounded queue of pending transformation callbacks
	private ArrayBlockingQueue<transformationCallBackBean> tranformationCallbackData = new ArrayBlockingQueue<transformationCallBackBean>(1000);
	
		/**
		 * Expands a batch-level proto into document protos and receives the batch callbacks. It
		 * stays null when the config has no transformationClassName.
		 */
		DSFileCabinetTransformation transformer = null;
	/**
	 * A separate session on the same server, with the credential of the session passed to init.
	 */
	private DSSession mySession = null;
	
	static DSLogger logger = DSLogger.getInstance(FileCabinetProtoLister.class);

	public FileCabinetProtoLister() throws DSException {
	}
	
	/**
	 * configElement needs the transformation settings and a nested lister element
	 */
	public void init(Element configElement, 
					DSIngesterBatchRecovery recoverer, 
					DSLogger logger, 
					DSSession dssession) throws DSException {
		
		this.recoverer = recoverer;
		// Resolved first so the recoverer key is known before anything else is set up.
		this.listerName = this.getListerSocketName(configElement, logger);
		
		/*
		 * Reminder: here, one transformation module is set and used for the
		 * entire run, and its callbacks are called directly.
		 */
		String transformationDataFile = configElement.getAttribute("transformationDataFile").getValue().trim();
		String errorDirectory = configElement.getAttribute("errorDirectory").getValue().trim();
		String resultsDirectory = configElement.getAttribute("resultsDirectory").getValue().trim();
		String documentType = configElement.getAttribute("documentType").getValue().trim();
		
		String transformationClassName = null;
		if (configElement.getAttribute("transformationClassName") != null) {
			transformationClassName = configElement.getAttribute("transformationClassName").getValue().trim();
		
			try {
				// Needs a public no-arg constructor. Any failure here, including one from
				// initializeTransformation, is rethrown as a DSException.
				transformer = (DSFileCabinetTransformation)Class.forName(transformationClassName).newInstance();
				transformer.initializeTransformation(transformationDataFile, documentType, errorDirectory, resultsDirectory);
			} catch (Exception ex) {
				logger.fatal("FileCabinetProtoLister.init: Couldn't construct my transformation module under path: " + 
						transformationClassName +
						" because of this exception " + ex.getClass().getName() +
						" with this message: " + ex.getMessage());
				ex.printStackTrace();
				throw new DSException("FileCabinetProtoLister.init: Couldn't construct my transformation module under path: " + transformationClassName, ex);
			}
		}
		
		mySession = dssession.getServer().createSession(dssession.getCredential());
		
		// The nested lister element must be a child named lister with a className attribute. Its
		// init gets the original session, not mySession.
		Element listerElement = configElement.getChild("lister");
		try {
			this.myLister = 
				(DSIngesterProtoLister)Class.forName((listerElement.getAttribute("className")).getValue()).newInstance();
			myLister.init(listerElement, recoverer, logger, dssession);
		} catch (Exception e) {
			logger.fatal("FileCabinetProtoLister.init: Couldn't find this class: " + (listerElement.getAttribute("className")).getValue());
			e.printStackTrace();
			throw new DSException("FileCabinetProtoLister.init: Couldn't find this class: " + (listerElement.getAttribute("className")).getValue(), e);
		}
		
		//ok, we're initialized
		this.calloutThread = new transformationCallbackThread(this);
		this.calloutThread.setDaemon(true);
		this.calloutThread.start();
		this.keepGoing = true;
		
		return;
	}

	public void start() throws DSException {
		String[] uncommittedBatchIDs = this.recoverer.getUncommitedBatchIDs(this.listerName);
		
		for (int i = 0; i < uncommittedBatchIDs.length; i++) {
			// A batch referenced more than five times is committed and dropped: a count of 6 dumps
			// it, while a count of 5 keeps its uncommitted IDs for another try.
			if (this.recoverer.getListerBatchReferenceCount(this.listerName, uncommittedBatchIDs[i]) > 5) {
				logger.info("FileCabinetProtoLister.start: tried 5 times to recover this batch ID: " + uncommittedBatchIDs[i] + ".  Dumping it");
				this.recoverer.commitBatch(this.listerName, uncommittedBatchIDs[i]);
				logger.info("FileCabinetProtoLister.start: tried 5 times to recover this batch ID: " + uncommittedBatchIDs[i] + ".  Dumped it");
			} else {
				String[] unsuccessfulUniqueIDs = this.recoverer.getUncommitedUniqueIDs(this.listerName, uncommittedBatchIDs[i]);
				ArrayList unsuccessful = new ArrayList();
				for (int j = 0; j < unsuccessfulUniqueIDs.length; j++) {
					logger.info("FileCabinetProtoLister.iterator: This is another unsuccessfully-completed item from incompleted batch " + uncommittedBatchIDs[i] + ": " + unsuccessfulUniqueIDs[j]);
					unsuccessful.add(unsuccessfulUniqueIDs[j]);
				}
				// Maps the batch ID to the list of IDs still uncommitted; cleanup removes the
				// entry when that batch completes.
				this.partiallySuccessfulBatches.put(uncommittedBatchIDs[i], unsuccessful);
			}
		}
		
		return;
	}
	
	public DSSocketStats getSocketStats() throws DSException {
		
		return new DSSocketStats(sourceFilesProcessed,
									attemptedDocumentsProduced, 
									successfulCreations, 
									failedCreations, 
									processingFailures, 
									waitTime, 
									overheadTime, 
									lastCreateDocumentException, 
									lastOverheadException);
	
	}
	
	/**
	 * Returns one batch per call. It takes the next batch-level proto, gets document protos from
	 * its first content element, maps each to the proto's unique ID (the batch ID), and records
	 * the batch start. An empty iterator comes back when stopped, when the nested lister has
	 * nothing, when no documents are produced, or when stop arrives during the in-flight wait.
	 */
	public DSIngesterProtoIterator iterator() throws DSException {
		
		long callStartTime = System.currentTimeMillis();
		long processingStartTime = 0;
		
		if (this.keepGoing == false) {
			return new DSIngesterProtoIterator();
		}
		
		DSIngesterProto csvProto = null;
		
		try {
			// Only asks the nested lister for more data once the current iterator runs dry.
			if ((this.iter == null) || (this.iter.hasNext() == false)) {
				this.iter = this.myLister.iterator();	//load in more data
			}
			
            processingStartTime = System.currentTimeMillis();
			
			this.waitTime += (processingStartTime - callStartTime);
			
			this.sourceFilesProcessed += this.iter.size();
			
			if (this.iter.hasNext() == false) {
				return new DSIngesterProtoIterator();
			}
			
			csvProto = this.iter.nextProto();
			
			// Called directly on the caller's thread, not through the callback queue.
			this.transformer.startingBatch(csvProto.getUniqueID());
			
			ArrayList<DSIngesterProto> protos = 
				this.transformer.getPrototypes(csvProto.getContentElements()[0]);
			
			DSIngesterProtoIterator simpleIterator = new DSIngesterProtoIterator();
			
			ZipXMLBatchInfo batchInfo = new ZipXMLBatchInfo();
			// Keyed by the batch-level proto's unique ID, which serves as the batch ID in every
			// map and recoverer call.
			this.batchIDtoBatchInfo.put(csvProto.getUniqueID(), batchInfo);
			
			try {
				// An empty result is acknowledged at once, and nothing is registered with the
				// recoverer. The finally block still closes the content.
				if (protos == null || protos.size() == 0) {
					logger.info("Found NO DOCUMENTS in this zip file: " + csvProto.getPropValue("title"));
					this.myLister.acknowledgeSuccess(csvProto, null);
					return new DSIngesterProtoIterator();
				}
				
				ArrayList uniqueIDs = new ArrayList();
				//loop over it, registering each proto under this CSV file's batch ID
				for (int i = 0; i < protos.size(); i++) {
					
					DSIngesterProto nextProto = protos.get(i);
					
					//scan for the same 'unique IDs' showing up in this one CSV file
					if (uniqueIDs.contains(nextProto.getUniqueID())) {
						throw new DSException(DSException.ALREADY_EXISTS, "Two 'unique IDs' are the same in this one csv file.  Duplicate Unique ID is '" + nextProto.getUniqueID() + "'");
					}
					
					//wait while the same 'unique ID' is still in flight from another batch.
					//This slows the whole ingestion down when it happens, because of the
					//sleep below.
					while (this.isUniqueIDInFlight(nextProto.getUniqueID()) && 
							this.keepGoing) {
						logger.debug("NOTE that we're seeing duplicate 'unique IDs', and that's slowing down our ingestion rate");
						try {Thread.currentThread().sleep(250);} catch (InterruptedException ie) {}
					}
					
					if (!this.keepGoing) {
						break;
					}
					
					// Locked because cleanup, running on acknowledging threads, reads and removes
					// entries of this map under the same lock.
					synchronized (this) {
						this.uniqueIDtoBatchID.put(nextProto.getUniqueID(), csvProto.getUniqueID());
					}
					uniqueIDs.add(nextProto.getUniqueID());
					simpleIterator.addProto(nextProto);
				}
				
				if (!this.keepGoing) {
					return new DSIngesterProtoIterator();
				}
				//we've got a batch!  Make it known...
				logger.info("Beginning ingestion on batch " + csvProto.getUniqueID());
				
				batchInfo = this.batchIDtoBatchInfo.get(csvProto.getUniqueID());
				
				// The remaining list is the transformer's own list. Cleanup removes from it as IDs
				// complete, so the batch ends when it empties.
				batchInfo.setRemainingProtos(protos);
				batchInfo.setBatchLevelProto(csvProto);
				//mark the start of a batch
				this.recoverer.beginBatch(this.listerName, csvProto.getUniqueID(), 
						(String[])uniqueIDs.toArray(new String[uniqueIDs.size()]));
				batchInfo.setStartTime(System.currentTimeMillis());
				batchInfo.setBatchSize(simpleIterator.size());
				this.attemptedDocumentsProduced += simpleIterator.size();
				 
				return simpleIterator;
				
			} catch (Exception ze) {
				this.processingFailures++;
				this.lastOverheadException = ze;
				logger.error("Error processing csv file: " + 
						"Exception: " + ze.getMessage());
				ze.printStackTrace();
				if (csvProto != null) {
					this.transformer.finishedBatch(csvProto.getUniqueID(), ze);
					synchronized (this) {
						this.uniqueIDtoBatchID.values().removeAll(Collections.singleton(csvProto.getUniqueID()));
					}
					try {
						csvProto.getContentElements()[0].close();
					} catch (Exception ec0) {
						logger.error("ERROR: Error closing " + 
								csvProto.getContentElements()[0].getPreferredFileName() +
								" with message: " + ec0.getMessage());
					}
					this.myLister.acknowledgeSuccess(csvProto, null);
				}
				// Cleared so the finally block and the outer catches neither close nor acknowledge
				// it again; the outer catch then counts the same failure once more.
				csvProto = null;
				throw ze;
				
			} finally {
				// Closes the content on normal returns, including the empty-result and stop paths.
				if (csvProto != null) {
					//Note: csvProto is now the batch prototype
					csvProto.getContentElements()[0].close();
				}
			}	
		} catch (DSException e) {
			this.processingFailures++;
			this.lastOverheadException = e;
			this.overheadTime += 
				(System.currentTimeMillis() - processingStartTime);
			
			logger.error("ERROR: Got this DSException with this error code: " + 
					e.getErrorCode() + ": " + e.getClass().getName() + " with message: " +
					e.getMessage());
			e.printStackTrace();
			// Non-null only when the failure came after the proto was taken but before the inner
			// try.
			if (csvProto != null) {
				this.transformer.finishedBatch(csvProto.getUniqueID(), e);
				try {
					csvProto.getContentElements()[0].close();
				} catch (Exception ec1) {
					logger.error("ERROR: Error closing " + 
							csvProto.getContentElements()[0].getPreferredFileName() +
							" with message: " + ec1.getMessage());
				}
				this.myLister.acknowledgeSuccess(csvProto, null);
			}
			throw e;
								
		} catch (Exception e2) {
			this.processingFailures++;
			this.lastOverheadException = e2;
			this.overheadTime += 
				(System.currentTimeMillis() - processingStartTime);
				
			logger.error("ERROR: Got this Exception: " + 
					e2.getClass().getName() + " with message: " + e2.getMessage());
			e2.printStackTrace();
			if (csvProto != null) {
				this.transformer.finishedBatch(csvProto.getUniqueID(), e2);
				try {
					csvProto.getContentElements()[0].close();
				} catch (Exception ec2) {
					logger.error("ERROR: Error closing " + 
							csvProto.getContentElements()[0].getPreferredFileName() +
							" with message: " + ec2.getMessage());
				}
				
				throw new DSException("ERROR: Error parsing file " + 
						csvProto.getContentElements()[0].getPreferredFileName(),
						e2);
			}
			throw new DSException("ERROR: Error processing csv file", e2);
		}
	}
	
	/**
	 * An ID is in flight while it is mapped to a batch. Synchronized so the read agrees with
	 * cleanup's removals.
	 */
	private synchronized boolean isUniqueIDInFlight(Object uniqueID) {
		return this.uniqueIDtoBatchID.get(uniqueID) != null;
	}
	
	//Removes a finished uniqueID from its batch; when the batch has nothing
	//left, commits it and acknowledges the batch-level proto
	private synchronized void successOrFailureCleanup(Object uniqueID)	{
	
		// Runs under this lister's lock. It finds the batch of the finished ID, removes that ID
		// from the batch's remaining list, and finishes the batch when the list is empty.
		String batchID = (String)this.uniqueIDtoBatchID.get(uniqueID);
		
		ZipXMLBatchInfo batchInfo = 
			this.batchIDtoBatchInfo.get(batchID);
		
		// An ID with no batch leaves all state untouched.
		if (batchID == null) {
			logger.error("FileCabinetProtoLister.successOrFailureCleanup: didn't find this batchID: " + batchID + ".  This is a VERY BAD internal error");
			return;
		}
		ArrayList protos = batchInfo.getRemainingProtos();
		//iterate over the list to find uniqueID
		//if found, remove it.  If the size of the list is 0, we're done!
		ArrayList completedIDs = null;
		// Removes the first proto with a matching ID and commits that ID. A failed commit is only
		// logged; the removal stands.
		for (int i = 0; i < protos.size(); i++) {
			DSIngesterProto nextProto = (DSIngesterProto)protos.get(i);
			if (nextProto.getUniqueID().equals(uniqueID)) {
				protos.remove(i);
				
				try {
					this.recoverer.commitUniqueID(this.listerName, batchID, uniqueID);
				} catch (DSException outerE) {
					logger.error("FileCabinetProtoLister.successOrFailureCleanup: failed to commit a completed ID because of this exception: " +
							outerE.getClass().getName() + " with this message: " + outerE.getMessage());
					outerE.printStackTrace();
				}
				
				break;
			}
		}
		
		// With a batch of 3, the third completion empties the list. If the ID was not found, the
		// size is unchanged.
		if (protos.size() == 0) {
			try {
				this.recoverer.commitBatch(this.listerName, batchID);
			} catch (DSException e) {
				logger.error("FileCabinetProtoLister.successOrFailureCleanup: failed to commit a completed batch because of this exception: " +
						e.getClass().getName() + " with this message: " + e.getMessage());
				e.printStackTrace();
			}
			
			//the batch is done!  Queue the user's callback to notify it and clean up
			//after ourselves
			try {
				// Blocks while 1000 callbacks are pending, and still holds this lister's lock
				// while waiting. The null exception marks a normal batch end.
				this.tranformationCallbackData.put(
						new transformationCallBackBean(
								this.BATCH_END, batchID, null, null, null));
			} catch (InterruptedException ie) {
				logger.error("FileCabinetProtoLister.reportFailure: NOT calling transformation callback to acknowledge batch failed end because we got interrupted.  Doing this batch: " + batchID);
			}
			// Dropping the batch from both maps and acknowledging the batch-level proto lets the
			// nested lister release it.
			this.batchIDtoBatchInfo.remove(batchID);
			
			this.partiallySuccessfulBatches.remove(batchID);
			DSIngesterProto csvProto = batchInfo.getBatchLevelProto();
			this.myLister.acknowledgeSuccess(csvProto, null);
			
			// Seconds since beginBatch; for example, 120 documents over 60 seconds gives a dps of
			// 2.0.
			double elapsedTime = ((System.currentTimeMillis() - batchInfo.getStartTime()) / 1000.0);
			double docCount = (double)batchInfo.getBatchSize();
			double dps = docCount / elapsedTime;
			double elapsedTimeWithCSV = elapsedTime + batchInfo.getUnzipDuration();
			double dpsWithCSV = docCount / ((System.currentTimeMillis() - batchInfo.getStartTime() + elapsedTimeWithCSV) / 1000.0);
			logger.info("File Cabinet Ingester, batch " + batchID + ", processed " + batchInfo.getBatchSize() + " objects (possibly with errors), in " + elapsedTime + ", for BATCH_DPS = " + dps + ".  Factoring csv processing time, which was " + 
					(batchInfo.getUnzipDuration() / 1000.0) + ", FINAL_BATCH_DPS is " + dpsWithCSV);
		}
		
		// Unmapped last, after any batch commit. From then on the ID no longer counts as in
		// flight, and iterator's wait loop can go on.
		this.uniqueIDtoBatchID.remove(uniqueID);
	}
	
	
	/**
	 * Requires the proto's ID to still be mapped. Otherwise batchInfo is null and the count update
	 * throws a NullPointerException.
	 */
	public void acknowledgeSuccess(DSIngesterProto proto, 
			DSHandle resultingDocument) {
		this.successfulCreations++;
		
		String uniqueID = proto.getUniqueID();
		String batchID = (String)this.uniqueIDtoBatchID.get(uniqueID);
		
		ZipXMLBatchInfo batchInfo = 
			this.batchIDtoBatchInfo.get(batchID);
		
		batchInfo.setSuccessCount(batchInfo.getSuccessCount() + 1);
		batchInfo.addSuccessfulCreate(resultingDocument);
		//pass it out to the user's hook
		try {
			// Queued before cleanup. With a FIFO queue and one consumer, this success callback
			// runs before the BATCH_END that cleanup may queue.
			this.tranformationCallbackData.put(
				new transformationCallBackBean(
						this.SUCCESSFUL_CREATION, batchID, resultingDocument, proto, null));
		} catch (InterruptedException ie) {
			logger.error("FileCabinetProtoLister.reportFailure: NOT calling transformation callback to acknowledge batch successful creation because we got interrupted.  Doing this batch: " + batchID);
		}
		
		this.successOrFailureCleanup(uniqueID);
	}
	
	private long uniqueFileCounter = 0;
	
	/**
	 * Event codes for queued beans and for calloutNow's switch. In this class BATCH_BEGIN is not
	 * queued, since iterator calls startingBatch directly.
	 */
	public static final int BATCH_BEGIN = 1;
	public static final int BATCH_END = 2;
	public static final int SUCCESSFUL_CREATION = 3;
	public static final int FAILED_CREATION = 4;
	
	
	/**
	 * Records a failed creation, queues the transformation's failure
	 * callback and cleans up the proto's batch bookkeeping.  Always
	 * returns null.
	 */
	public DSIngesterProto reportFailure(DSIngesterProto p, Exception e) {
		this.failedCreations++;
		this.lastCreateDocumentException = e;
		
		String uniqueID = p.getUniqueID();
		
		String batchID = (String)this.uniqueIDtoBatchID.get(uniqueID);
		
		ZipXMLBatchInfo batchInfo = 
			this.batchIDtoBatchInfo.get(batchID);
			
		batchInfo.setErrorCount(batchInfo.getErrorCount() + 1);
		//queue the transformation's failedCreation callback
		try {
			// Queued before cleanup, so it reaches the transformer ahead of this batch's
			// BATCH_END.
			this.tranformationCallbackData.put(
				new transformationCallBackBean(
						this.FAILED_CREATION, batchID, null, p, e));
		} catch (InterruptedException ie) {
			logger.error("FileCabinetProtoLister.reportFailure: NOT calling transformation callback to acknowledge batch failed creation because we got interrupted.  Doing this batch: " + batchID);
		}
		e.printStackTrace(System.out);
		this.successOrFailureCleanup(uniqueID);
		return null;
	}
	
	/**
	 * Counts a submission on the proto's batch. The proto's ID must still be mapped, or batchInfo
	 * is null.
	 */
	public void preProcess(DSSession s, DSIngesterProto p) throws DSException {
		String batchID = (String)this.uniqueIDtoBatchID.get(p.getUniqueID());
		ZipXMLBatchInfo batchInfo = 
			this.batchIDtoBatchInfo.get(batchID);
		batchInfo.setSubmittedCount(batchInfo.getSubmittedCount() + 1);
		
		return;
	}
	public void postProcess(DSSession s, DSHandle h, DSIngesterProto p) throws DSException {
		return;
	}
	
	/**
	 * Stops the nested lister first, then clears keepGoing so wait loops exit and later iterator
	 * calls return empty. The callback thread keeps running.
	 */
	public void stop() throws DSException { 
		this.myLister.stop();
		this.keepGoing = false;
		
		return;	
	}
	
	/**
	 * Calls the transformation's callback for the given event with the
	 * batch ID, the DSHandle (on a successful create), the proto and
	 * the exception (on a failed creation or batch end)
	 */
	public void calloutNow(int callType, String batchID, DSHandle handle, DSIngesterProto proto, Exception e) {
		// Runs on the callback thread. DSExceptions from the transformer are logged with a
		// description of the attempted call; other exceptions reach the thread's run loop.
		try {
			switch (callType) {
			case FileCabinetProtoLister.BATCH_BEGIN:
				this.transformer.startingBatch(batchID);
				break;
			case FileCabinetProtoLister.BATCH_END:
				this.transformer.finishedBatch(batchID, e);
				break;
			case FileCabinetProtoLister.SUCCESSFUL_CREATION:
				this.transformer.successfulCreation(
						batchID, handle, proto);
				break;
			case FileCabinetProtoLister.FAILED_CREATION:
				this.transformer.failedCreation(batchID, proto, e);
				break;
			default:
			}
		} catch (DSException ex) {
			String calloutMsg = null;
			String fileName = null;
			try {
				// For BATCH_END the proto is null, so this throws, and the placeholder text is
				// used instead.
				fileName = proto.getContentElements()[0].getLocalFileName();
			} catch (Exception e2) {
				fileName = "<couldn't get file name due to this exception: " + e2.getClass().getName() + " with this message: " + e2.getMessage() + ">";
			}
			
			switch (callType) {
			case FileCabinetProtoLister.BATCH_BEGIN:
				calloutMsg = "BATCH_BEGIN, with batchID " + batchID;
				break;
			case FileCabinetProtoLister.BATCH_END:
				calloutMsg = "BATCH_END, with batchID " + batchID;
				break;
			case FileCabinetProtoLister.SUCCESSFUL_CREATION:
				calloutMsg = "SUCCESSFUL_CREATION, with batchID " + batchID + " on handle " + handle;
				break;
			case FileCabinetProtoLister.FAILED_CREATION:
				calloutMsg = "FAILED_CREATION, with batchID " + batchID + " on file " + fileName;
				break;
			default:
			}
			logger.error("FileCabinetProtoLister.calloutNow: the registered callback failed.  Here's what was attempted: " + calloutMsg);
		}
	}

	/**
	 * Recurses through the parents until it finds an element named Socket, in any case, and
	 * returns that element's name attribute. The start element itself is never matched. Reaching
	 * the root gives a null parent, which is caught and logged, and null is returned.
	 */
	public String getListerSocketName(Element configElement, DSLogger logger) {
		String listerSocketName = null;
		try {
			Element element = configElement.getParentElement();
			if (!element.getName().equalsIgnoreCase("Socket")) {
				listerSocketName = this.getListerSocketName(element, logger);
			} else {
				listerSocketName = element.getAttribute("name").getValue();
			}
		} catch (Exception ex) {
			logger.error("Exception while getting the ingester socket name: ", ex);
		}
		return listerSocketName;
	}
	
	/**
	 * Carries one queued callback event. Fields that do not apply to the event type are null.
	 */
	class transformationCallBackBean {
		public int callbackType;
		public String batchID;
		public DSHandle handle;
		public DSIngesterProto proto;
		public Exception e;
		
		public transformationCallBackBean(
				int callbackType,
				String batchID,
				DSHandle handle,
				DSIngesterProto proto,
				Exception e) {
			this.callbackType = callbackType;
			this.batchID = batchID;
			this.handle = handle;
			this.proto = proto;
			this.e = e;
			return;
		}
	}
	
	/**
	 * When the callback thread dies from an uncaught throwable, it logs the throwable and starts a
	 * replacement. The replacement installs its own handler in run, so restarts repeat.
	 */
	class transformationCallBackUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		
		FileCabinetProtoLister parent = null;
		
		public transformationCallBackUncaughtExceptionHandler(FileCabinetProtoLister parent) {
			this.parent = parent;
			return;
		}
		
		public void uncaughtException(Thread theThread, java.lang.Throwable t) {
			FileCabinetProtoLister.logger.error("transformationCallBackUncaughtExceptionHandler: Restarting the thread because I got this exception: " +
					t.getMessage());
			t.printStackTrace();
			
			// Replaces the outer class's thread reference so it points at the live consumer.
			calloutThread = new transformationCallbackThread(this.parent);
			calloutThread.start();
			return;
		}
	}
	
	/**
	 * Takes beans one at a time, in FIFO order, and hands each to calloutNow. It never exits on
	 * its own.
	 */
	class transformationCallbackThread extends Thread {
		
		FileCabinetProtoLister parent = null;
		
		public transformationCallbackThread(FileCabinetProtoLister parent) {
			this.parent = parent;
		}
		
		public void run() {
			//restart the callback thread if it dies
			Thread.currentThread().setUncaughtExceptionHandler(
				new transformationCallBackUncaughtExceptionHandler(this.parent));
			
			while (true) {
				
				try {
					// An exception from a callout ends only this inner loop. The outer loop then
					// resumes taking, so only that event is lost.
					while (true) {
						transformationCallBackBean nextBean = this.parent.tranformationCallbackData.take();
						this.parent.calloutNow(nextBean.callbackType, nextBean.batchID, nextBean.handle, nextBean.proto, nextBean.e);
					}
				} catch (InterruptedException ie) {
					//interrupted while waiting on the queue--just going around again
					FileCabinetProtoLister.logger.error("transformationCallbackThread: Got an InterruptedException on my ArrayBlockingQueue.  Just going around again");
				} catch (Exception e2) {
					//not much we can do--just going around again
					FileCabinetProtoLister.logger.error("transformationCallbackThread: Got this exception from calling the callout.  Have no choice but to go around again: " + e2.getClass().getName() + " with message " + e2.getMessage());
					e2.printStackTrace();
				}
			}
		}
	}
}
