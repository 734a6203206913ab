package com.cymelia.elf.kolvir.content;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DbCImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileStore;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class ContentStore {
	
	/**
	 * Log output goes under the category named by ContentStoreServiceImpl, not under this class.
	 */
	private static final Logger logger = Logger.getLogger(com.cymelia.elf.kolvir.content.ContentStoreServiceImpl.class.getName());

	/**
	 * Extension given to every promoted file and written as the last path segment of each content
	 * URI.
	 */
	private final String productionFileExtension = "elf";

	/**
	 * Roots kept in configuration order; repoID indexes into this list.
	 */
	private ArrayList<RepoConfig> repoList;
	/**
	 * Folder named tmp under the current root; getTempPath creates files here and the rollover
	 * thread repoints it at the next root.
	 */
	private Path tempDirectory;
	private RolloverManager rolloverManager;
	private DatabaseImpl db;

	/**
	 * Index of the root that receives new content; -1 until initRepositoryConfig picks one, later
	 * changed by setConfig or advanced by the rollover thread.
	 */
	private AtomicInteger repoID = new AtomicInteger(-1);
	/**
	 * Number of temp-file, promote and remove calls in flight; changeMode waits for it to drop to
	 * zero when switching to read-only.
	 */
	private AtomicInteger activeCount = new AtomicInteger(0);
	private boolean isReadOnly = false;
	private boolean isRunning = false;
	/**
	 * Set when no root can take more content; getTempPath and promoteTempFile then refuse new
	 * uploads.
	 */
	private boolean isFull = false;
	/**
	 * When true, promoting replaces an existing file at the target path instead of failing.
	 */
	private boolean ok2overwrite = false;
	/**
	 * Milliseconds the rollover thread waits between checks; read from sleepTime in the config,
	 * default 10000.
	 */
	private long sleepTime = 0;
	/**
	 * Rollover is also triggered once lastSequenceNumber reaches this value, whatever the disk
	 * usage.
	 */
	private long maxSequenceNumber = 2147483548L;

	/**
	 * Slot number of the most recent promotion in the current root; saved as lastSequence on
	 * shutdown and reset to 0 after a rollover.
	 */
	private AtomicLong lastSequenceNumber = new AtomicLong(0);

	/**
	 * The counters below only feed diagnostics(); times are in milliseconds as measured with
	 * currentTimeMillis.
	 */
	private AtomicInteger fetchCount = new AtomicInteger(0);
	private AtomicLong totalBytesFetched = new AtomicLong(0);
	private AtomicInteger uploadCount = new AtomicInteger(0);
	private AtomicInteger attemptedUploadCount = new AtomicInteger(0);
	private AtomicLong    totalBytesUploaded = new AtomicLong(0);
	private AtomicLong    totalUploadTime = new AtomicLong(0);
	private AtomicLong    checkFileExistsTime = new AtomicLong(0);
	private AtomicLong    createDirectoriesTime = new AtomicLong(0);
	private AtomicLong    moveFilesTime = new AtomicLong(0);
	private AtomicInteger deleteCount = new AtomicInteger(0);
	private AtomicLong    totalBytesDeleted = new AtomicLong(0);
	private AtomicLong    totalDeleteTime = new AtomicLong(0);

	/**
	 * Reason text appended to not-running errors and to the diagnostics status.
	 */
	private String      errMessage = "";

	/**
	 * Single instance; assigned at the end of the constructor, so it stays null if construction
	 * throws.
	 */
	private static ContentStore thisInstance = null;

	/**
	 * Private, so the store is created only through getInstance(Document); roots are set up before
	 * the mode is read.
	 */
	private ContentStore (Document configurationXML) throws KVException {

		String defaultDirectory = System.getProperty("com.cymelia.docushare.install") + File.separator + "documents";

		// Extract configuration data from the configurationXML

		Element elem = JDOMUtil.selectElement(configurationXML, "/service/start/config/contentStore");

		// The database is obtained before initRepositoryConfig, which uses it to check and create
		// the per-root slot sequences.
		db = DatabaseImpl.getInstance();


		initRepositoryConfig(elem);

		// Only readWrite or shrinkWrap (case ignored) leave the store writable; any other value
		// makes it read-only.
		String mode = JDOMUtil.ref(configurationXML, "/service/start/@mode", "readWrite");
		if (mode.equalsIgnoreCase("readWrite") || mode.equalsIgnoreCase("shrinkWrap"))
			isReadOnly = false;
		else
			isReadOnly = true;

		thisInstance = this;
	}
	
	/**
	 * Rebuilds repoList, repoID, isFull, tempDirectory, ok2overwrite and sleepTime from a
	 * contentStore element, reconciling each configured root with its properties file and the
	 * database. Roots are walked in order: full roots are kept, the first current root under its
	 * limit becomes the target, a current root over its limit is marked full so the next one is
	 * considered, and the first root without a properties file becomes current if none was found
	 * yet.
	 */
	private void initRepositoryConfig(Element elem) throws KVException {

		String dirPath, previousRootDir;
		
		List<Element> rootElems = JDOMUtil.selectElements(elem, "rootDirectories/rootDirectory");
		ArrayList<RepoConfig> dirList = new ArrayList<RepoConfig>();
		// Path of the last full or current root seen; written as previousDir of a newly created
		// current root.
		previousRootDir = "";
		Boolean foundCurrent = false;
		String limitUnits = null;
		String limit = null;
		String status;
		int rootID;
		OutputStream out;
		DbCImpl dbc = null;
		
		try {
			dbc = (DbCImpl) db.getConnection("ContentSlotForInit");

			// i counts every rootDirectory element, including ones with no path, and is what gets
			// compared with the repoID stored in a properties file.
			for (int i = 0; i < rootElems.size(); i++) {
				dirPath = JDOMUtil.ref(rootElems.get(i), "path", null);
				if (dirPath != null) {
					// Collapses each pair of backslashes in the configured path into a single
					// backslash.
					String rootPath = dirPath.replaceAll("\\\\\\\\", "\\\\");

					// A missing limit means 0 and missing units mean an empty string, which
					// RepoConfig treats as plain bytes.
					limit = JDOMUtil.ref(rootElems.get(i), "limit", "0");
					limitUnits = JDOMUtil.ref(rootElems.get(i), "limitUnits", "");

					logger.debug("repoID: " + i);
					logger.debug("path: " + rootPath);
					logger.debug("limit: " + limit);
					logger.debug("limitUnits: " + limitUnits);

					Properties prop = new Properties();
					Path propFilePath = Paths.get(rootPath, "contentStore.properties");
					RepoConfig repo = new RepoConfig(rootPath, limitUnits, Long.parseLong(limit));

					// No properties file: the root is kept in the list, but only the first such
					// root seen before any current one is initialised and made current; later new
					// roots stay without a file until the rollover thread writes one.
					if (!Files.exists(propFilePath)) {
						// Brand-new repo
						dirList.add(repo);
						if (!foundCurrent) {
							repoID.set(i);
							prop.setProperty("repoID", repoID.toString());
							prop.setProperty("path", rootPath);
							prop.setProperty("limit", limit);
							prop.setProperty("limitUnits", limitUnits);
							prop.setProperty("status", "current");
							prop.setProperty("previousDir", previousRootDir);
							prop.setProperty("lastSequence", "0");
							OutputStream outStream = Files.newOutputStream(propFilePath, StandardOpenOption.CREATE_NEW);
							prop.store(outStream, "properties file created: " + (new Date()).toString());
							outStream.close();
							// A new current root needs a database slot sequence starting at 1
							// unless one with this index already exists.
							if (!dbc.checkContentSlotSequence(i)) {
								logger.debug("nextContentSlotSequence" + i + " not found. Createing a new one...");
								dbc.createContentSlotSequence(i, 1);
							}
							foundCurrent = true;
							logger.debug("Repo Status: current");
						}
					} else {
						// if file exists, read from file and use those values instead
						InputStream in2 = Files.newInputStream(propFilePath);
						prop.load(in2);
						in2.close();
						// A file missing status or repoID fails here with an exception, which the
						// catch below turns into a KVException.
						status = prop.getProperty("status");
						rootID = Integer.parseInt(prop.getProperty("repoID"));
						String previousDir = prop.getProperty("previousDir", "");
						// A stored repoID that differs from the element's position means the
						// configured order does not match the one on disk, so configuration is
						// refused.
						if (status.equals("full")) {
							if (rootID != i) {
								throw new KVException(2000,"Error in configuration:" + rootPath + 
										" RootDirectory does not match. RootID=" + rootID + " i=" + i);
							}
							dirList.add(repo);
							previousRootDir = rootPath;
							logger.debug("Repo Status: full");
						} else if (status.equals("current")) {
							if (rootID != i) {
								throw new KVException(2000,"Error in configuration" + rootPath + 
										" RootDirectory does not match. RootID=" + rootID + " i=" + i + 
										" previousRootDir:" + previousRootDir + " previousDir:" + previousDir);
							}
							dirList.add(repo);
							previousRootDir = rootPath;
							// A current root already over its limit is marked full and the loop
							// moves on, unless it is the last root, in which case the loop stops
							// and the store ends up all-full.
							if (repo.isTimeToRollover()) {
								if (i + 1 == rootElems.size()) {
									break;
								}
								prop.setProperty("status", "full");
								if (!dbc.checkContentSlotSequence(i)) {
									dbc.createContentSlotSequence(rootID + 1, 1);
								}
								logger.debug("Repo Status: full");
							} else {
								// Under its limit, this root stays the target. If its database
								// sequence is missing it is recreated from lastSequence + 1, e.g.
								// a stored 41 passes 42, so new slots follow the last saved one.
								repoID.set(i);
								if (!dbc.checkContentSlotSequence(rootID)) {
									logger.debug("nextContentSlotSequence" + rootID + " not found. Createing a new one...");
									String lastSequence = prop.getProperty("lastSequence");
									dbc.createContentSlotSequence(rootID, Integer.parseInt(lastSequence) + 1);
								}
								foundCurrent = true;
								logger.debug("Repo Status: current");
							}
							// The stored limit and units are refreshed from the configuration
							// every time, and a status of full set just above is written back in
							// the same store.
							prop.setProperty("limit", limit);
							prop.setProperty("limitUnits", limitUnits);
							out = Files.newOutputStream(propFilePath);
							prop.store(out, "properties file last updated: " + (new Date()).toString());
							out.close();
						}	 					
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the loop, including the mismatch errors above, is rethrown wrapped in
			// a new KVException.
			throw new KVException(2000,e);
		} finally {
			// The init connection is released even on failure; errors from releasing are ignored.
			try {if(dbc != null) db.releaseConnection(dbc);} catch (Exception e){}
		}

		// With no usable root the configuration fails and the previous repoList is left in place.
		if (dirList.isEmpty()) {
			throw new KVException(2000,"Error with setting configuration.");
		}
		else {
			repoList = dirList;
		}

		// No current root: repoID is set to the last root so the tempDirectory lookup below still
		// has a valid index, while isFull makes uploads refuse.
		if (!foundCurrent) {
			errMessage = new String("All repositories are full. Setting mode to allFull");
			isFull = true;
			repoID.set(repoList.size() - 1);
		}
		else
			isFull = false;

		tempDirectory = Paths.get(repoList.get(repoID.get()).path, "tmp");
		String overWrite = JDOMUtil.ref(elem, "overwriteIfFileExists", "false");
		if (overWrite.equalsIgnoreCase("true")) {
			ok2overwrite = true;
		}
		else
			ok2overwrite = false;

		// A non-numeric sleepTime throws NumberFormatException here, outside the try above, so it
		// is not wrapped in a KVException.
		sleepTime = Long.parseLong(JDOMUtil.ref(elem, "sleepTime", "10000"));

		logger.debug("repoList size: " + repoList.size());
		logger.debug("Current repoID: " + repoID.get());
	}

	/**
	 * Creates the singleton on the first call only; later calls return the existing instance and
	 * ignore the passed configuration. Synchronized so two callers cannot both construct it.
	 */
	public static synchronized ContentStore getInstance(Document configurationXML) throws KVException {
		if (thisInstance == null) {
			new ContentStore(configurationXML);
		}
		return thisInstance;
	}

	/**
	 * Lookup for callers that must not create the store; fails until the configuring overload has
	 * run once.
	 */
	public static ContentStore getInstance() throws KVException {
		if (thisInstance == null) {
			throw new KVException(2000, "ContentStore: Not started yet.");
		}
		return thisInstance;
	}


	/**
	 * Creates the current root's tmp folder, empties it of anything left from an earlier run, then
	 * starts the rollover thread. Calling it twice without a shutdown in between fails.
	 */
	public Document startup() throws KVException {
		if (isRunning)
			throw new KVException(2000, "ContentStore is already running.");
		Document result = null;

		try {

			Files.createDirectories(tempDirectory);

			isRunning = true;

			for (final Path entry : Files.newDirectoryStream(tempDirectory)) {
				logger.warn("Deleting this leftover temp file: " + entry.toString());
				try {
					// Deletes each leftover entry recursively: files as they are visited,
					// directories after their contents; a failure on one entry is logged and the
					// remaining entries are still tried.
					Files.walkFileTree(entry, new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
							Files.delete(file);
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
							if (e == null) {
								Files.delete(dir);
								return FileVisitResult.CONTINUE;
							} else {
								// directory iteration failed
								throw e;
							}
						}
					});
				} catch (Exception e) {
					logger.warn("Error deleting this file because of this: " + e);
				}
			}

			// A thread that already stopped, e.g. after an earlier shutdown, is replaced rather
			// than restarted, since a Java Thread can only be started once.
			if (rolloverManager == null || rolloverManager.isDone()) {
				rolloverManager = new RolloverManager(sleepTime, this);
				rolloverManager.start();
			}
			logger.info("Content Store started.");
			logger.debug("tempDirectory: " + tempDirectory);
			logger.debug("isReadOnly: " + isReadOnly);
			logger.debug("isRunning: " + isRunning);
			logger.debug("isFull: " + isFull);
			logger.debug("overwriteIfExist: " + ok2overwrite);
			result = initResultDoc("start", "true");
		} catch (Exception e) {
			throw new KVException(2000, e);
		}

		return result;
	}

	/**
	 * Saves the last slot number first, so a failure there leaves the store running; then asks the
	 * rollover thread to stop, wakes it from its timed wait with notifyAll, and polls once a
	 * second until it reports done.
	 */
	public Document shutdown() throws KVException {
		if (!isRunning)
			throw new KVException(2000, "ContentStore is not running.");
		Document result = null;
		saveLastSequenceNumber();
		isRunning = false;
		//	wake rolloverManager so it notices it has to stop
		if (!rolloverManager.isDone()) {
			rolloverManager.stopNow();
			synchronized (rolloverManager) {
				rolloverManager.notifyAll();
			}
		}

		logger.debug("Shutting down ContentStore... ");

		while (!rolloverManager.isDone()) {
			try {
				logger.debug("going to sleep, waiting for rolloverManager to stop");
				Thread.sleep(1000);
			} catch (Exception e) {}
		}
		logger.debug("rolloverManager completely stopped.");

		logger.info("ContentStore is shutdown. ");
		result = initResultDoc("shutdown", "true");
		return result;
	}

	/**
	 * Re-reads the root list and mode from a setConfig command with the same rules as
	 * construction; an existing rollover thread is kept even if it has stopped, and a new one
	 * starts only when none was ever created.
	 */
	public Document setConfig(Document doc) throws KVException {
		logger.info("ContentStore.setConfig");
		Document result = null;

		// Extract configuration data from the configurationXML

		Element elem = JDOMUtil.selectElement(doc, "/service/setConfig/config/contentStore");
		
		initRepositoryConfig(elem);

		String mode = JDOMUtil.ref(doc, "/service/setConfig/@mode", "readWrite");
		if (mode.equalsIgnoreCase("readWrite") || mode.equalsIgnoreCase("shrinkWrap"))
			isReadOnly = false;
		else
			isReadOnly = true;

		if (rolloverManager == null) {
			rolloverManager = new RolloverManager(sleepTime, this);
			rolloverManager.start();
		}

		logger.info("Content Store config has been reset.");
		logger.debug("tempDirectory: " + tempDirectory);
		logger.debug("isReadOnly: " + isReadOnly);
		logger.debug("isRunning: " + isRunning);
		logger.debug("isFull: " + isFull);
		logger.debug("overwriteIfExist: " + ok2overwrite);
		result = initResultDoc("setConfig", "true");
		return result;
	}
	
	/**
	 * Compares configured root paths, in order and ignoring case, with repoList only up to the
	 * current target root; roots after it are not checked. With repoList A, B, C and target index
	 * 1, a config listing A, B, X still passes.
	 */
	public Document checkConfig(Document doc) throws KVException {
		logger.info("ContentStore.checkConfig");

		String dirPath;
		int index = 0;
		
		List<Element> rootElems = JDOMUtil.selectElements(doc, "/service/checkConfig/config/contentStore/rootDirectories/rootDirectory");		
			
		for (int i = 0; i < rootElems.size(); i++) {
			dirPath = JDOMUtil.ref(rootElems.get(i), "path", null);
			if (dirPath != null) {
				dirPath = dirPath.replaceAll("\\\\\\\\", "\\\\");		
				if (!dirPath.equalsIgnoreCase(repoList.get(index).path)) {
					logger.info("Content Store checkConfig: Error in config.");
					return initResultDoc("checkConfig", "false");
				}
				if (repoID.get() == index) {
					logger.info("Content Store checkConfig: done checking config.");
					return initResultDoc("checkConfig", "true");
				}
				index++;
			}
		}
		
		// This is reached only when the current root was never matched, so the config is
		// reported as not verified.
		Document result = initResultDoc("checkConfig", "false");
		return result;	
	}
	

	/**
	 * Switching to writable returns at once; switching to read-only first blocks new writes
	 * through isReadOnly and then waits, polling every 500 ms and with no timeout, until
	 * activeCount reaches zero.
	 */
	public Document changeMode(String mode) throws KVException {
		logger.info("ContentStore.changeMode to " + mode);
		Document result = null;
		if (mode.equalsIgnoreCase("readWrite") || mode.equalsIgnoreCase("shrinkWrap")) {
			isReadOnly = false;
			result = initResultDoc("changeMode", "true");
		}
		else {
			isReadOnly = true;
			logger.debug("checking active transactions activeCount =" + activeCount.get());
			while (activeCount.get() != 0){
				try {
					logger.debug("going to sleep, waiting for all active transactions to complete.");
					Thread.sleep(500);	
				}
				catch (Exception e) {
				}
			}
			result = initResultDoc("changeMode", "true");
		}
		logger.debug("ContentStore.changeMode Done.");
		return result;
	}

	/**
	 * Builds a report of status, mode, per-root disk figures and the running counters; allFull
	 * takes precedence over readOnly in the reported mode.
	 */
	public Document diagnostics() {
		Document result = null;

		String mode = null;
		String status = null;
		String rootDirectory;
		long freeSpace = 0;
		long usedSpace = 0;
		long totalPartitionSize = 0;

		if (isRunning) status = "Running";
		else status = "Not running.  " + errMessage;
		if (isFull) mode = "allFull";
		else {
			if (isReadOnly) mode = "readOnly";
			else mode = "readWrite";
		}

		Element svcElt = new Element("service");
		result = new Document(svcElt);
		Element diagElt = new Element("diagnostics");
		svcElt.addContent(diagElt);
		diagElt.addContent(new Element("status").addContent(status));
		diagElt.addContent(new Element("startMode").addContent(mode));					
		diagElt.addContent(new Element("NumOfPartitions").addContent(String.valueOf(repoList.size())));

		for (int i=0; i<repoList.size(); i++) {
			totalPartitionSize = 0;
			freeSpace = 0;
			usedSpace = 0;
			rootDirectory = repoList.get(i).path;
			try { 
				// Space figures come from the file system holding the root; if they cannot be read
				// they stay 0 for that root.
				FileStore fs  = Files.getFileStore(Paths.get(rootDirectory));
				totalPartitionSize = fs.getTotalSpace();
				freeSpace = fs.getUsableSpace();
				usedSpace = totalPartitionSize - freeSpace;
			} catch (Exception e) {
				logger.error("ContentStore.diags: error in getting rootDirectory size ", e);
			}
			Element rootDirElt = new Element("rootDirectory");
			diagElt.addContent(rootDirElt);
			rootDirElt.setAttribute("name", rootDirectory);
			rootDirElt.setAttribute("isTarget", String.valueOf(i == repoID.get()));								
			rootDirElt.addContent(new Element("currentPartitionSize").addContent(String.valueOf(totalPartitionSize)));
			rootDirElt.addContent(new Element("freeSpace").addContent(String.valueOf(freeSpace)));
			rootDirElt.addContent(new Element("usedSpace").addContent(String.valueOf(usedSpace)));
			rootDirElt.addContent(new Element("limitInBytes").addContent(String.valueOf(repoList.get(i).limitInBytes())));
			rootDirElt.addContent(new Element("BytesTilThreshold").addContent(String.valueOf(repoList.get(i).bytesTilThreshold())));
			rootDirElt.addContent(new Element("isLastPartition").addContent(String.valueOf(i == repoList.size()-1)));								
		}		

		Element fetchElt = new Element("fetch");
		diagElt.addContent(fetchElt);
		fetchElt.addContent(new Element("fetchCount").addContent(String.valueOf(fetchCount.get())));
		fetchElt.addContent(new Element("totalBytesFetched").addContent(String.valueOf(totalBytesFetched.get())));
		if (fetchCount.get() == 0)
			fetchElt.addContent(new Element("avgBytesFetched").addContent("0.0"));
		else
			fetchElt.addContent(new Element("avgBytesFetched").addContent(String.valueOf((double)totalBytesFetched.get() / (double)fetchCount.get())));

		Element uploadElt = new Element("upload");
		diagElt.addContent(uploadElt);
		uploadElt.addContent(new Element("attemptedUploadCount").addContent(String.valueOf(attemptedUploadCount.get())));
		uploadElt.addContent(new Element("uploadCount").addContent(String.valueOf(uploadCount.get())));
		uploadElt.addContent(new Element("totalBytesUploaded").addContent(String.valueOf(totalBytesUploaded.get())));
		uploadElt.addContent(new Element("totalUploadTimeMilliSec").addContent(String.valueOf(totalUploadTime.get())));
		// The phase values are shares of total upload time rather than per-upload averages, e.g.
		// 50 ms spent checking files out of 200 ms total reports 0.25.
		if (totalUploadTime.get() == 0) {
			uploadElt.addContent(new Element("avgTimeCheckFileExists").addContent("0.0"));			
			uploadElt.addContent(new Element("avgTimeCreateDirectories").addContent("0.0"));			
			uploadElt.addContent(new Element("avgTimeMoveFiles").addContent("0.0"));			
			uploadElt.addContent(new Element("avgUploadBytesPerMilliSec").addContent("0.0"));
		}
		else {
			uploadElt.addContent(new Element("avgTimeCheckFileExists").addContent(String.valueOf((double)checkFileExistsTime.get() / (double)totalUploadTime.get())));			
			uploadElt.addContent(new Element("avgTimeCreateDirectory").addContent(String.valueOf((double)createDirectoriesTime.get() / (double)totalUploadTime.get())));			
			uploadElt.addContent(new Element("avgTimeMoveFile").addContent(String.valueOf((double)moveFilesTime.get() / (double)totalUploadTime.get())));			
			uploadElt.addContent(new Element("avgUploadBytesPerMilliSec").addContent(String.valueOf((double)totalBytesUploaded.get() / (double)totalUploadTime.get())));
		}

		Element deleteElt = new Element("delete");
		diagElt.addContent(deleteElt);
		deleteElt.addContent(new Element("deleteCount").addContent(String.valueOf(deleteCount.get())));
		deleteElt.addContent(new Element("totalBytesDeleted").addContent(String.valueOf(totalBytesDeleted.get())));
		deleteElt.addContent(new Element("totalDeleteTimeMilliSec").addContent(String.valueOf(totalDeleteTime.get())));
		if (totalDeleteTime.get() == 0) 
			deleteElt.addContent(new Element("avgDeleteBytesPerMilliSec").addContent("0.0"));
		else
			deleteElt.addContent(new Element("avgDeleteBytesPerMilliSec").addContent(String.valueOf((double)totalBytesDeleted.get() / (double)totalDeleteTime.get())));
		
		return result;
	}

	/**
	 * Creates an empty .tmp file in the current tmp folder for the caller to fill before promoting
	 * it; refused when not running, read-only or all-full.
	 */
	public Path getTempPath() throws KVException {
		if (!isRunning)
			throw new KVException(5, "ContentStore: Not Running.  " + errMessage);
		if (isReadOnly)
			throw new KVException(5, "ContentStore: ReadOnly Mode.");
		if (isFull) {
			throw new KVException(2002, "ContentStore: All repositories are full.");
		}

		try {
			// activeCount covers only the creation of the file, not the caller's later writes to
			// it.
			activeCount.incrementAndGet();
			Path returnThis = Files.createTempFile(tempDirectory, null, ".tmp");
			// make sure the temp file was really created
			if(!Files.exists(returnThis))
				throw new KVException(2000, "Can't create temp file: " + returnThis.toString());
			return returnThis;
		} catch (Exception e) {
			ContentStore.logger.error("ContentStore.getTempPath: got this exception " + 
					e.getClass().getName() + " with this message: " + e.getMessage());
			throw new KVException(2000, e);
		} finally {
			activeCount.decrementAndGet();
		}
	}

	/**
	 * Turns a content URI back into the stored file's path and counts it as a fetch; the file must
	 * still exist, since reading its size fails otherwise.
	 */
	public Path getPathFromURI(URI uri) throws KVException {
		if (!isRunning)
			throw new KVException(5, "ContentStore: Not Running.  " + errMessage);

		if (!uri.getScheme().equals("content")) {
			throw new KVException(2000, "Hey!  This uri that you passed me isn't one of mine: " + uri.toString());
		}
		try {
			// Untangle the URI into a directory name and a file name.
			// Reading the file size fails if the content was deleted from the content store.

			int thePathNumber = Integer.parseInt(uri.getAuthority(),16);
			String[] theRest = uri.getPath().split("/");

			int rootID = Integer.parseInt(theRest[1]);

			// rootID indexes repoList directly, so content stays reachable after its root becomes
			// full.
			Path p = Paths.get(makeDirectoryNameFromNumber(repoList.get(rootID).path, thePathNumber), makeFileNameFromNumber(thePathNumber, theRest[theRest.length-1]));			

			long size = Files.size(p);
			totalBytesFetched.addAndGet(size);
			fetchCount.incrementAndGet();

			return p;
		} catch (Exception e) {
			throw new KVException(2000, e);
		}
	}

	/**
	 * Only the scheme is checked: any content URI counts as promoted, whether or not its file
	 * exists.
	 */
	public boolean isPromoted(URI uri) throws KVException {
		return (uri.getScheme().equals("content"));
	}

	/**
	 * Moves a temp file into its permanent place in the current root and returns its content URI.
	 * The slot number comes from the root's database sequence through the passed connection, and
	 * the time spent in each phase is added to the diagnostics counters.
	 */
	public URI promoteTempFile(DbCImpl dbc, URI tempFileURI) throws KVException {

		if (!isRunning)
			throw new KVException(5, "ContentStore: Not Running.  " + errMessage);
		if (isReadOnly)
			throw new KVException(5, "ContentStore: ReadOnly Mode.");
		if (isFull) {
			throw new KVException(2002, "ContentStore: All repositories are full.");
		}
		// Counted once past the mode checks but before the file checks, so failed promotions show
		// here and not in uploadCount.
		attemptedUploadCount.incrementAndGet();

		try {
			activeCount.incrementAndGet();

			long t1 = System.currentTimeMillis();

			Path p = Paths.get(tempFileURI);
			logger.debug("tempURI: " + tempFileURI.toString());
			long size, nextPathNumber;

			long t2 = System.currentTimeMillis();
			if (!Files.exists(p)) {
				throw new KVException(2000, "Hey!  This 'temp file' you passed me doesn't exist: " + p.toString());
			}
			checkFileExistsTime.addAndGet(System.currentTimeMillis() - t2);
			
			size = Files.size(p);

			// The target root is read once, so the slot, directory and URI all use the same root
			// even if the rollover thread advances repoID meanwhile.
			int rootID = repoID.get();
			nextPathNumber = dbc.getNextContentSlot(rootID);
			// Records the newest slot so shutdown can save it and the rollover thread can compare
			// it with maxSequenceNumber.
			lastSequenceNumber.set(nextPathNumber);
			String finalDirectoryName = makeDirectoryNameFromNumber(repoList.get(rootID).path, nextPathNumber);
			long t3 = System.currentTimeMillis();
			Files.createDirectories(Paths.get(finalDirectoryName));
			createDirectoriesTime.addAndGet(System.currentTimeMillis() - t3);
			// E.g. slot 5000 lands at root/000/002/388.elf.
			Path newFileName = Paths.get(finalDirectoryName, makeFileNameFromNumber(nextPathNumber, productionFileExtension));

			long t4 = System.currentTimeMillis();
			// Without overwrite, a file already at the target makes the move throw and the temp
			// file stays where it was.
			if (ok2overwrite)
				Files.move(p, newFileName, StandardCopyOption.REPLACE_EXISTING);
			else
				Files.move(p, newFileName);
			moveFilesTime.addAndGet(System.currentTimeMillis() - t4);

			URI newUri = new URI("content://" + makePaddedURIName(nextPathNumber) + "/" + rootID + "/" + productionFileExtension);
			long uploadTime = System.currentTimeMillis() - t1;
			totalUploadTime.addAndGet(uploadTime);
			totalBytesUploaded.addAndGet(size);
			uploadCount.incrementAndGet();

			logger.debug("promoted uri: " + newUri + " in " + uploadTime + "ms");
			return newUri;

		} catch (Exception e) {
			throw new KVException(2000, e);
		} finally {
			activeCount.decrementAndGet();
		}
	}

	/**
	 * Deletes the file behind a content URI; the lookup goes through getPathFromURI, so each
	 * removal is also counted as a fetch.
	 */
	public void removeContent(URI uri) throws KVException {
		if (!isRunning)
			throw new KVException(5, "ContentStore: Not Running.  " + errMessage);
		if (isReadOnly)
			throw new KVException(5, "ContentStore: ReadOnly Mode.");

		try {
			activeCount.incrementAndGet();

			long t1 = System.currentTimeMillis();
			Path p = getPathFromURI(uri);
			// The size is read before deleting to keep the byte count, and reading it fails on a
			// missing file, so removing absent content raises an error.
			long size = Files.size(p);
			Files.deleteIfExists(p);
			totalDeleteTime.addAndGet(System.currentTimeMillis() - t1);

			logger.debug("deleted uri: " + uri);
			deleteCount.incrementAndGet();
			totalBytesDeleted.addAndGet(size);
			
		} catch (Throwable e) {
			ContentStore.logger.error("ContentStore.removeContent:  failed to remove URI " + 
					uri + " because of this problem " + e.getClass().getName() + " with this message: " + 
					e.getMessage());
			throw new KVException(2000,e);
		} finally {
			activeCount.decrementAndGet();
		}
	}

	/**
	 * Splits the slot number into two 10-bit directory levels: bits 21 to 30 pick the top folder
	 * and bits 11 to 20 the one below, each written as three hex digits. E.g. 5000 gives 000 and
	 * 002, since 5000 >> 11 is 2.
	 */
	private String makeDirectoryNameFromNumber(String directory, long nextPathNumber) {
		long currentTopBucket = (nextPathNumber >> 21) & 0x3ff;		
		long currentBucketBelow = (nextPathNumber >> 11) & 0x3ff;
		return Paths.get(directory, makeDirName(currentTopBucket), makeDirName(currentBucketBelow)).toString();
	}

	private String makeDirName(long num) {
		return String.format("%03x", num);
	}

	/**
	 * The low 11 bits name the file, so each second-level folder holds at most 2048 slots; 5000 &
	 * 0x7ff is 904, written 388.
	 */
	private String makeFileNameFromNumber(long nextPathNumber, String ext) {
		return String.format("%03x", (nextPathNumber & 0x7ff)) + "." + ext;
	}

	/**
	 * At least eight hex digits, e.g. 5000 becomes 00001388; getPathFromURI reads it back with
	 * radix 16.
	 */
	private String makePaddedURIName(long nextPathNumber) {
		return String.format("%08x", nextPathNumber);
	}



	/**
	 * Rewrites lastSequence in the current root's properties file while keeping its other keys;
	 * initRepositoryConfig uses this value to recreate a missing database sequence.
	 */
	private void saveLastSequenceNumber() throws KVException {

		try {
			Properties prop = new Properties();			
			String rootPath = repoList.get(repoID.get()).path;
			Path propFilePath = Paths.get(rootPath, "contentStore.properties");
			InputStream in = Files.newInputStream(propFilePath);
			prop.load(in);  
			in.close();
			prop.setProperty("lastSequence", Long.toString(lastSequenceNumber.get()));
			OutputStream out = Files.newOutputStream(propFilePath);
			prop.store(out, "properties file last updated: " + (new Date()).toString());
			out.close();
		} catch (Throwable e) {
			ContentStore.logger.error("ContentStore.saveLastSequenceNumber:  failed to save lastSequenceNumber to content.properties file because of this problem " + 
					e.getClass().getName() + " with this message: " + e.getMessage());
			throw new KVException(2000,e);
		}
	}

	/**
	 * Builds the reply used by commands: service, then an element named after the command, holding
	 * a status text.
	 */
	private Document initResultDoc(String cmd, String status) {
		Element svcElt = new Element("service");
		Document result = new Document(svcElt);
		Element cmdElt = new Element(cmd);
		svcElt.addContent(cmdElt);
		cmdElt.addContent(new Element("status").addContent(status));
		return result;
	}

	/**
	 * Sets the status text of a reply built by initResultDoc.
	 */
	private void setResultStatus(Document doc, String cmd, boolean succeeded) {
		JDOMUtil.setvalue(doc, "/service/" + cmd + "/status", succeeded ? "true" : "false");
	}
	

	// class to hold config info for repositories
	public class RepoConfig  {

		/**
		 * Path of the root; limit with its units (% of partition size, KB, MB or GB, anything else
		 * read as plain bytes) decides when the root counts as full.
		 */
		public String path = null;
		public String limitUnits = "%";
		public long limit = 0;

		public RepoConfig(String path, String repoLimitUnit, long repoLimit) {
			this.path = path;
			this.limitUnits = repoLimitUnit;
			this.limit = repoLimit;
		}

		/**
		 * E.g. limit 80 with units % on a 500 GB partition gives 400 GB; limit 2 with GB gives 2 *
		 * 1024 * 1024 * 1024 bytes.
		 */
		private long limitInBytes() {
			if (limitUnits.equals("%")) {
				File f = new File(this.path);
				return f.getTotalSpace() * limit/100;
			} else {
				long limitAsBytes = limit;
				if (limitUnits.equalsIgnoreCase("KB"))
					limitAsBytes = limit * 1024;
				else if (limitUnits.equalsIgnoreCase("MB"))
					limitAsBytes = limit * 1024 * 1024;
				else if (limitUnits.equalsIgnoreCase("GB"))
					limitAsBytes = limit * 1024 * 1024 * 1024;
				return limitAsBytes;				
			}
		}

		/**
		 * Bytes left before the limit: the limit in bytes minus the space already used on the
		 * whole partition, so it goes negative once the limit is passed. Usage counts everything
		 * on the partition, not only this root's files.
		 */
		private long bytesTilThreshold() {
			
			File f = new File(this.path);
			long usableSpace = f.getUsableSpace();
			long totalSpace = f.getTotalSpace();
			long spaceUsed = totalSpace - usableSpace;

			if (limitUnits.equals("%")) {
				return totalSpace * limit/100 - spaceUsed;
			} else {
				long limitAsBytes = limit;
				if (limitUnits.equalsIgnoreCase("KB"))
					limitAsBytes = limit * 1024;
				else if (limitUnits.equalsIgnoreCase("MB"))
					limitAsBytes = limit * 1024 * 1024;
				else if (limitUnits.equalsIgnoreCase("GB"))
					limitAsBytes = limit * 1024 * 1024 * 1024;
				return limitAsBytes - spaceUsed;
			}
		}

		/**
		 * Compares whole-partition usage with the limit: with %, used over total as a percentage,
		 * e.g. 850 of 1000 used is 85 and meets a limit of 80; otherwise used bytes against the
		 * limit converted to bytes.
		 */
		private boolean isTimeToRollover() {
			boolean rolloverNow = false;
			File f = new File(this.path);
			if (limitUnits.equals("%")) {
				// Assume limit is an integer

				// we need to change units to floats
				float usableSpace = new Float(f.getUsableSpace());
				float totalSpace = new Float(f.getTotalSpace());
				if ((((totalSpace - usableSpace) / totalSpace)*100) >= limit) {
					rolloverNow = true;
					ContentStore.logger.info("ContentStore ROLLOVER beginning.  usableSpace = " + usableSpace + ", totalSpace = " + totalSpace + ", percentLimit = " + limit + ".");
				}
			}
			else {
				long usableSpace = f.getUsableSpace();
				long totalSpace = f.getTotalSpace();
				long spaceUsed = totalSpace - usableSpace;
				long limitAsBytes = limit;
				if (limitUnits.equalsIgnoreCase("KB"))
					limitAsBytes = limit * 1024;
				else if (limitUnits.equalsIgnoreCase("MB"))
					limitAsBytes = limit * 1024 * 1024;
				else if (limitUnits.equalsIgnoreCase("GB"))
					limitAsBytes = limit * 1024 * 1024 * 1024;

				if (spaceUsed >= limitAsBytes) {
					rolloverNow = true;
					ContentStore.logger.info("ContentStore ROLLOVER beginning.  usableSpace = " + usableSpace + ", limit (ini bytes) = " + limitAsBytes);
				}	
			}
			return rolloverNow;
		}
	}

	/**
	 * Background thread that wakes every sleepTime ms, or on notifyAll, to check whether the
	 * current root must be closed, then either moves the store to the next root or marks it
	 * all-full. Unqualified names such as repoID and tempDirectory refer to the enclosing store,
	 * the same object passed as parent.
	 */
	public class RolloverManager extends Thread {

		long sleepTime = 10000;
		ContentStore parent = null;
		/**
		 * keepGoing ends the loop, done tells shutdown the thread has left it, and shutdownNow
		 * makes the thread call shutdown itself after an error.
		 */
		boolean keepGoing = true;
		boolean done = false;
		boolean shutdownNow = false;
		public RolloverManager(long sleepTime, ContentStore parent) {
			this.sleepTime = sleepTime;
			this.parent = parent;
		}

		public void stopNow() {
			keepGoing = false;
		}

		public boolean isDone() {
			return done;
		}

		public void run() {
			DbCImpl dbc = null;
			while (keepGoing)
				try {
					synchronized (this) {
						wait(sleepTime); // wake up periodically and check to see if anything needs rolling over.				
					}
					// Rollover happens when the current root reaches its disk limit or its slot
					// numbers reach maxSequenceNumber.
					if (parent.repoList.get(repoID.get()).isTimeToRollover() || parent.lastSequenceNumber.get() >= parent.maxSequenceNumber) {
						// A following root exists: mark the current one full in its properties
						// file, write a fresh properties file for the next one with status current
						// and previousDir pointing back, create its database sequence from 1, and
						// only then advance repoID.
						if (parent.repoID.get() < parent.repoList.size() - 1) {
							Properties currentProp = new Properties();

							logger.debug("Need to set this repository to full..." + parent.repoList.get(repoID.get()).path);
							Path p = Paths.get(parent.repoList.get(repoID.get()).path, "contentStore.properties");
							InputStream in = Files.newInputStream(p, StandardOpenOption.READ);								
							currentProp.load(in);
							in.close();
							currentProp.setProperty("status", "full");
							OutputStream out = Files.newOutputStream(p);
							currentProp.store(out, "properties file set to full: " + (new Date()).toString());									
							out.close();

							logger.debug("Creating property file for new repository..." + parent.repoList.get(repoID.get()+1).path);
							Properties prop = new Properties();
							Path p2 = Paths.get(parent.repoList.get(repoID.get()+1).path, "contentStore.properties");												
							// Opened with default options, so any earlier properties file at the
							// next root is replaced.
							OutputStream out2 = Files.newOutputStream(p2);
							prop.setProperty("repoID", String.valueOf(repoID.get()+1));
							prop.setProperty("path", parent.repoList.get(repoID.get()+1).path);
							prop.setProperty("limit", String.valueOf(parent.repoList.get(repoID.get()+1).limit));
							prop.setProperty("limitUnits", parent.repoList.get(repoID.get()+1).limitUnits);
							prop.setProperty("status", "current");
							prop.setProperty("previousDir", parent.repoList.get(repoID.get()).path);
							prop.setProperty("lastSequence", "0");
							prop.store(out2, "properties file created: " + (new Date()).toString());									

							out2.close();
							dbc = (DbCImpl) parent.db.getConnection("ContentSlotForRollover");
							dbc.createContentSlotSequence(repoID.get()+1, 1);
							// repoID moves only after the new sequence exists, so an upload
							// reading repoID never asks for a sequence that has not been created
							// yet.
							repoID.incrementAndGet();
							parent.lastSequenceNumber.set(0);
							// New temp files now go to the next root's tmp folder, created here
							// because startup only created the folder of the root that was current
							// then.
							tempDirectory = Paths.get(repoList.get(repoID.get()).path, "tmp");
							Files.createDirectories(tempDirectory);
							logger.debug("Thread done rolling over.");
						}
						else {
							// Last root reached: uploads stop via isFull and the thread exits,
							// while fetches and deletes keep working.
							errMessage = new String("All repositories are full.");
							keepGoing = false;
							isFull = true;
							logger.info("ContentStore: All repositories are full. Setting mode to allFull. New content creation will not be allowed.");
						}
					}
				} catch (InterruptedException e){
				} catch (Exception e) {
					// Any other failure stops the loop and sets shutdownNow, so the whole store is
					// shut down once the thread has left it; an interrupt, by contrast, is ignored
					// and the loop continues.
					logger.debug("RolloverManager exception.");
					e.printStackTrace();
					errMessage = e.getMessage();
					try {
						keepGoing = false;
						shutdownNow = true;
					} catch (Exception e2) {
						logger.debug("RolloverManager got exception, shutting down contentStore." + e.toString());
					}
				} finally {
					// Each pass releases the rollover connection and clears it so the next pass
					// starts without one.
					try {if(dbc != null) db.releaseConnection(dbc);} catch (Exception e){}
					dbc = null;
				}
			// done is set before calling shutdown so that the wait loop in shutdown, running on
			// this same thread, ends at once.
			done = true;
			logger.info("RolloverManager Thread exiting.");
			if (shutdownNow) {
				parent.shutdown();
			}
		}
	}

}
