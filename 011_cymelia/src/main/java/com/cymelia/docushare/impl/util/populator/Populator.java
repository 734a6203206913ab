package com.cymelia.docushare.impl.util.populator;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.content.ContentNotFoundException;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.impl.util.corpus.Corpus;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.rmi.Naming;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The populator creates many, many objects on a DocuShare server, using info read from an XML file.
 * 
 */
public class Populator {
	
	//***************************************************************************
	//******************                                    *********************
	//******************     Member Variables               *********************
	//******************                                    *********************
	//***************************************************************************
	private String configFileName = null;
	private PopulatorConfigBean populatorConfigBean = null;
	private DSSession dssession = null;

	//**
	//** The following structures let callers such as getNumberOfVersions get the next entry of a
	//** distribution, without the threads conflicting with each other.  We use a next index into lists created from the
	//** maps, gotten from the config file, to give each thread the right to the next one in the sequence.
	//**
	ArrayList versionDistribution = new ArrayList(100);
	int nextVersionDistribution = 0;
	
	ArrayList docsPerCollection = new ArrayList(100);
	int nextDocsPerCollection = 0;
	
	ArrayList nextContentDirectoryContents = new ArrayList(100);
	int nextDirectory = 0;
	ArrayList nextFileWithinDirectory = new ArrayList(100);

	ArrayList corpusMimeTypeDistribution = new ArrayList(100);
	int nextMimeType = 0;
	
	ArrayList textFileSizeDistribution = new ArrayList(100);
	int nextTextFileSize = 0;
	
	private Corpus _corpus = null; 

	private String _printLevel = "info"; //default level is info

	//***************************************************************************
	//******************                                    *********************
	//******************    Constructor                     *********************
	//******************                                    *********************
	//***************************************************************************
	public Populator(String configFileName) {
		this.configFileName = configFileName;
	}
	
	//***************************************************************************
	//******************                                    *********************
	//******************    Main Logic                      *********************
	//******************                                    *********************
	//***************************************************************************
	public void populate() {
		long t1 = System.currentTimeMillis();

		//** Step 1: load the config (XML) file and population the beans that go with it
		try {
			loadConfig();

			//configure the print level for this run
			String pl = populatorConfigBean.getPrintLevel();
			if (pl != null) {
				_printLevel = pl;
			}

			printDebug("Print Level: " + _printLevel);

			printMsg("=============================== starting at " + t1 + " ===============================");

			//the RMI lookup needs to happen first
			String rmiAddress = populatorConfigBean.getTextCorpusRMIAddress();
			if (rmiAddress != null) {
				//try connecting to the corpus
				try {
					String rmiName = "//" + rmiAddress + "/" + "CorpusImpl";

					_corpus = (Corpus) Naming.lookup(rmiName);

					if (_corpus != null) {
						//validate the corpus is available
						String ID = _corpus.getID();
						if (ID != null) {
							printMsg("Corpus is available.  Uploaded documents will have real data.");
						} else  {
							printError("Corpus appears to be unavailable. Uploaded documents will not have real data.");
							_corpus = null;
						}
					}
				} catch (Exception e) {
					printError("Unable to obtain the corpus from the rmiregistry on " +
															rmiAddress + ". Uploaded documents will not have real data.");
					e.printStackTrace();
					_corpus = null;
				}
			} else {
				//no corpus
				printMsg("Corpus is not configured.  Uploaded documents will not have real text.");
			}
			
			//**
			//** Expand the version distribution into a list in which each number of versions occurs as many
			//** times as its percent.  We walk through this list and take the next element each time we create
			//** a document.
			//**
			Map versionDistributionMap = populatorConfigBean.getVersionDistribution();

			int nextVersionEntry = 0;
			Iterator iter = versionDistributionMap.keySet().iterator();
			while (iter.hasNext()) {
				Integer numberOfVersions = (Integer) iter.next(); //the number of versions
				int percentDesired = ((Integer) versionDistributionMap.get(numberOfVersions)).intValue();
				
				for (int i = 0; i < percentDesired; i++) {
					// Adding at the next index is the same as appending, because nextVersionEntry
					// always equals the current size.
					versionDistribution.add(nextVersionEntry++, numberOfVersions);
				}

			}

			//**
			//** Expand the docs per collection distribution into a list in which each number of docs per collection
			//** occurs as many times as its percent.  We walk through this list and take the next element each time
			//** we create a collection.
			//**
			Map docsPerCollectionMap = populatorConfigBean.getDocsPerCollection();

			int nextDocsPerCollectionEntry = 0;
			Iterator docsPerCollectionIter = docsPerCollectionMap.keySet().iterator();
			while (docsPerCollectionIter.hasNext()) {
				Integer desiredDocsPerCollection = (Integer) docsPerCollectionIter.next(); //the number of docs per collection
				int percentDesired = ((Integer) docsPerCollectionMap.get(desiredDocsPerCollection)).intValue();
				
				for (int i = 0; i < percentDesired; i++) {
					docsPerCollection.add(nextDocsPerCollectionEntry++, desiredDocsPerCollection);
				}

			}

			//**
			//** Build a list of directory contents in which each content directory occurs as many times as its
			//** percent.  A parallel list keeps a next file index for each entry, so file names are handed out
			//** in turn across the directories and each entry cycles through its own files.
			//**
			Map contentDirectory = populatorConfigBean.getContentDirectory();

			int nextDirectoryContentsEntry = 0;
			Iterator contentDirectoryIter = contentDirectory.keySet().iterator();
			while (contentDirectoryIter.hasNext()) {
				String nextPath = (String) contentDirectoryIter.next(); //the path of the directory
				int percentDesired = ((Integer) contentDirectory.get(nextPath)).intValue();
				
				// listFiles returns null for a path that is not a readable directory, and that
				// null is stored; getNextFileName then fails with a NullPointerException when it
				// reaches the entry. An empty directory gives a zero-length array, which fails
				// there with an index error.
				File[] directoryContents = new File(nextPath).listFiles();
				for (int i = 0; i < percentDesired; i++) {
					nextContentDirectoryContents.add(nextDirectoryContentsEntry, directoryContents);
					//**
					//** The add at an index function moves the rest of the list down, so we also do
					//** an add at index here to get the two lists growing in step.
					//**
					nextFileWithinDirectory.add(nextDirectoryContentsEntry++, new Integer(0));
				}
			}

			//**
			//** Create a corpus mime type distribution to specify the type of file to be downloaded from the text
			//** corpus.  The percentage that each mime type occurs is used for the ratio in the normalized array.
			//**
			Map corpusMimeTypeMap = populatorConfigBean.getCorpusMimeTypes();

			int nextCorpusMimeType = 0;
			Iterator corpusMimeTypeIter = corpusMimeTypeMap.keySet().iterator();
			while (corpusMimeTypeIter.hasNext()) {
				String nextType = (String) corpusMimeTypeIter.next(); //the mime type of the corpus file
				int percentDesired = ((Integer) corpusMimeTypeMap.get(nextType)).intValue();
				
				for (int i = 0; i < percentDesired; i++) {
					corpusMimeTypeDistribution.add(nextCorpusMimeType++, nextType);
				}
			}

			//**
			//** Create a text file size distribution to request from the corpus.  The percentage that each size
			//** occurs is used for the ratio in the normalized array.
			//**
			Map textFileSizeMap = populatorConfigBean.getTextFileSizes();

			int nextFileSize = 0;
			Iterator textFileSizeIter = textFileSizeMap.keySet().iterator();
			while (textFileSizeIter.hasNext()) {
				Integer nextSize = (Integer) textFileSizeIter.next();
				int percentDesired = ((Integer) textFileSizeMap.get(nextSize)).intValue();
				
				for (int i = 0; i < percentDesired; i++) {
					textFileSizeDistribution.add(nextFileSize++, nextSize);
				}
			}

		} catch (Exception e) {
			printError("Cannot load config because of this error: " + e.getClass().getName() + 
																			" with this message: " + e.getMessage());
			e.printStackTrace();
			return;
		}

		//** Step 2: use the information from the bean to connect to the DSServer and do the data entry
		try {
			int numberOfDocuments = populatorConfigBean.getNumberOfDocs();

			//**
			//** we want to create a certain percent of the documents outside the collection hierarchy, so the total we are 
			//** asked to do will be reduced by that number.  Then we divide the number by the number of root collections.
			//**
			int numberOfOrphans = (numberOfDocuments * populatorConfigBean.getPercentOrphans()) / 100;

			int numberOfContainedDocuments = numberOfDocuments - numberOfOrphans;

			int numberOfRoots = populatorConfigBean.getRootCollections().size();
			// This throws ArithmeticException when no rootCollection is configured, and the catch
			// below ends the run before the server is contacted.
			int numberOfDocsPerRoot = numberOfContainedDocuments / numberOfRoots;

			//**
			//** connect to the server
			//**
			DSServer server = DSFactory.createServer(populatorConfigBean.getHostName(), 
																							populatorConfigBean.getPortNumber());
			dssession = server.createSession(server.getSystemDomain(), 
																									"admin", populatorConfigBean.getAdminPassword());
			//**
			//** Check the user level property for errors in creating the users
			//**
			DSClass uC = dssession.getDSClass("User");
			DSMenuPropDesc userLevelDesc = (DSMenuPropDesc) uC.getPropDesc("userLevel");
			// The check is made before any group or user is created, so a site whose users could
			// not create documents is rejected without leaving new objects behind.
			if (!userLevelDesc.getDefaultValue().equals("dsFull") && 
															!userLevelDesc.getDefaultValue().equals("cpx")) {
				//The new users would not be allowed to create documents
				System.out.println("Cannot proceed.  The default user level for the users that I will create on this " +
					"site is not 'dsFull' or 'cpx'.  The resulting users will not be allowed to create documents");
				System.exit(-1);

			}
			//**
			//** Create the group that contains all the users created or used below, and that reads the orphans.
			//**

			DSClass gC = dssession.getDSClass("Group");
			DSProperties everyBodyProto = gC.createPrototype();
			// A time suffix keeps the group title distinct across runs against the same server.
			everyBodyProto.setPropValue("title", "Everybody_New" + Long.toString(System.currentTimeMillis()));
			everyBodyProto.setPropValue("domain", dssession.getServer().getSystemDomain());
			DSHandle everybodyGroupHandle = dssession.createGroup(everyBodyProto, null);
			DSObject everybodyGroup = dssession.makeEmptyObject(everybodyGroupHandle);

			//**
			//** We will now create, for each root hierarchy, a set of Users/groups to use in that hierarchy.
			//** Create all the users, break them up by root and store them here.
			//**

			ArrayList rootCollections = populatorConfigBean.getRootCollections();
			ArrayList usersPerRoot = new ArrayList(rootCollections.size());
			DSHandle[] foreignGroup = new DSHandle[rootCollections.size()];

			//**
			//** First, see if the number of existing Users is high enough.  If so, skip the creation of users.
			//**
			boolean mustCreateUsers = true;
			DSObjectIterator userPool = null;
			int userInstanceCount = dssession.getInstanceCount("User");

			// When there are enough existing users, the number of new users is not checked against
			// the guest account; copyUsers skips guest, so a root can get fewer users than its
			// share.
			if (userInstanceCount >= populatorConfigBean.getNumberOfUsers()) {
				printMsg("Since the user instance count is " + userInstanceCount + " and we need " +
							populatorConfigBean.getNumberOfUsers() + ", we can use the existing users");
				mustCreateUsers = false;
				userPool = dssession.instances("User", DSSelectSet.NO_PROPERTIES);
			} else {
				printMsg("Since the user instance count is " + userInstanceCount + " and we need " +
							populatorConfigBean.getNumberOfUsers() + ", we'll have to create some");
			}
			
			//**
			//** Now, loop through all the roots, creating users unique to that root and assigning them.
			//**
			for (int i = 0; i < rootCollections.size(); i++) {
				DSHandle rootHandle = (DSHandle) rootCollections.get(i);
				String rootIDSuffix = "Root" + Long.toString(rootHandle.getIndex());

				ArrayList thisRootsUsers = null;
				if (mustCreateUsers) {
					// Integer division, e.g. 100 users over 3 roots gives 33 each, so one user is
					// never assigned. Each root's users still join only their own foreign group
					// and the Everybody group.
					thisRootsUsers = createUsers(dssession, populatorConfigBean.getNumberOfUsers() /
																rootCollections.size(), populatorConfigBean.getUserSeedName(), rootIDSuffix);
				} else {
					thisRootsUsers = copyUsers(userPool, populatorConfigBean.getNumberOfUsers() /
																rootCollections.size(), dssession);
				}

				usersPerRoot.add(i, thisRootsUsers);  

				DSProperties prototype = gC.createPrototype();
				//**
				//** Create a group for foreign readers.  Put all this root's users in this group.
				//**
				String groupName = "Foreign" + populatorConfigBean.getUserSeedName() + rootIDSuffix + "_" + Integer.toString(i);
				prototype.setPropValue("title", groupName);
				prototype.setPropValue("domain", dssession.getServer().getSystemDomain());

				DSHandle newGroupHandle = dssession.createGroup(prototype, null);
				foreignGroup[i] = newGroupHandle;

				DSGroup newGroup = (DSGroup) dssession.makeEmptyObject(newGroupHandle);
				DSObject[] children = new DSObject[thisRootsUsers.size()];
				for (int j = 0; j < thisRootsUsers.size(); j++) {
					children[j] = dssession.makeEmptyObject((DSHandle) thisRootsUsers.get(j));
				}
				newGroup.addDestinations("membership", children);
				everybodyGroup.addDestinations("membership", children);
			}
			
			DriverThread[] driverThreads = new DriverThread[rootCollections.size()];
			
			startDate = new Date();
			startTime = System.currentTimeMillis();
			for (int i = 0; i < rootCollections.size(); i++) {
				DSHandle rootHandle = (DSHandle) rootCollections.get(i);

				//**
				//** Add the foreign groups that are not native to this root to be an ACL
				//**
				ArrayList foreignGroups = new ArrayList(foreignGroup.length - 1);
				for (int j = 0; j < foreignGroup.length; j++) {
					if (j != i) {
						foreignGroups.add(foreignGroup[j]);
					}
				}
				
				DriverThread d = new DriverThread(this, dssession, (DSHandle) rootCollections.get(i),
																foreignGroup[i], numberOfDocsPerRoot, populatorConfigBean.getCollectionsPerCollection(),
																(ArrayList) usersPerRoot.get(i), foreignGroups,
																"Root" + Long.toString(rootHandle.getIndex()));
				driverThreads[i] = d;
				
				d.start();
			}

			//**
			//** do the orphans in their own thread
			//**
			ArrayList allForeignGroups = new ArrayList();
			for (int i = 0; i < foreignGroup.length; i++) {
				allForeignGroups.add(foreignGroup[i]);
			}
			// The orphan driver uses the Everybody group as its native group and is given every
			// root's foreign group as a candidate reader.
			DriverThread orphanThread = new DriverThread(this, dssession, null, everybodyGroupHandle,
											numberOfOrphans, 0, new ArrayList(), allForeignGroups, 
											"Orphan_" + Long.toString(System.currentTimeMillis()));
			orphanThread.start();

			//**
			//** The last thing to do is to sleep until all threads are completely done
			//**
			
			//first, wait for the orphans to be over
			while (!orphanThread.done()) {
				try {
					Thread.currentThread();
					Thread.sleep(10000);
				} catch (InterruptedException e) {}
			}
			printMsg("no orphans left");
			
			//next, wait for the rest
			while (true) {
				boolean somebodysRunning = false;
				for (int i = 0; i < driverThreads.length; i++) {
					if (!driverThreads[i].done()) {
						somebodysRunning = true;
						break;
					} 
				}
				if (!somebodysRunning) {
					printMsg("no drivers left");
					break;
				}
				try {
					Thread.currentThread();
					Thread.sleep(10000);
				} catch (InterruptedException e) {}
			}
			
			//next, wait for all of the background threads to clear out
			while (getNumberOfCreatorThreads() > 0 || getNumberOfWaiters() > 0) {
				try {
					Thread.currentThread();
					Thread.sleep(10000);
				} catch (InterruptedException e) {}
			}
			printMsg("no background creators left");
			
			
			//**
			//** Step 3: Now, go do a couple of things that we noticed were amiss.  They are:
			//**
			//** 1.  Add a few documents to more than one collection
			//**
			printMsg("Main populator has determined that everybody's done");
			
			//** create a biggy collection to explicitly add the configured percentage of the documents in the repository to.

			DSClass cC = dssession.getDSClass("Collection");
			DSProperties cProto = cC.createPrototype();

			cProto.setPropValue("title", "Biggy Collection for " + populatorConfigBean.getUserSeedName());

			// The biggy collection is placed under the first configured root; by this point the
			// division above has already failed if the list were empty.
			DSObject parentCollection = dssession.makeEmptyObject((DSHandle) populatorConfigBean.getRootCollections().get(0));
			DSHandle biggyCollectionHandle = dssession.createObject(cProto, "containment", parentCollection, null, null);
			DSObject biggyCollection = dssession.makeEmptyObject(biggyCollectionHandle);
			
			printMsg("Doing this biggy collection: " + biggyCollectionHandle);
			
			int numberOfDocsInMultipleCollections = (populatorConfigBean.getNumberOfDocs() * populatorConfigBean.getPercentDocsInMultipleCollections()) / 100;

			//**
			//** add those documents to the biggy collection in chunks of 100 docs each
			//**
			int chunkSize = 100;
			int numberOfDocsDone = 0;
			
			ArrayList nextChunk = new ArrayList();
			DSObjectIterator iter = dssession.instances("Document", DSSelectSet.NO_PROPERTIES);
			// Documents are taken in server iteration order, not by root. Existing documents on
			// the server count the same as those created in this run.
			while (iter.hasNext() && numberOfDocsDone < numberOfDocsInMultipleCollections) {
				nextChunk.add(iter.nextObject());
				// A chunk is flushed at 100 items, when it alone reaches the target, or at the end
				// of the iteration. Example: a target of 250 gives chunks of 100, 100 and 50. A
				// target of 0 never enters the loop.
				if (nextChunk.size() == chunkSize || nextChunk.size() == numberOfDocsInMultipleCollections || !iter.hasNext()) {
					biggyCollection.addDestinations("containment", (DSObject[]) nextChunk.toArray(new DSObject[nextChunk.size()]));
					numberOfDocsDone += nextChunk.size();
					
					nextChunk = new ArrayList();
				}
			}
			
			printMsg("Successfully added " + numberOfDocsDone + " objects to collection " + biggyCollectionHandle);
		} catch (Exception e) {
			printError("Failed to set up and run threads with this exception: " + e.getClass().getName() + 
																				" with this message: " + e.getMessage());
			e.printStackTrace();
			return;
		}
		
		printMsg("=============================== ending at " + (System.currentTimeMillis() - t1) +
																															" ===============================");

	}
	
	//***************************************************************************
	//******************                                    *********************
	//******************   Interface methods                *********************
	//******************                                    *********************
	//***************************************************************************
	public PopulatorConfigBean getConfigBean() {
		return populatorConfigBean;
	}
	
	//**
	//** Calls come into the populator to find out what the next number of versions should be
	//**
	public synchronized int getNumberOfVersions() {
		// All getters of this kind wrap their cursor back to zero at the list end, so the
		// distribution repeats for as long as documents are created; they are synchronized because
		// creator and driver threads share the cursors.
		if (nextVersionDistribution == versionDistribution.size()) nextVersionDistribution = 0;
		return ((Integer) versionDistribution.get(nextVersionDistribution++)).intValue();
	}

	//**
	//** Calls come into the populator to find out how mamy docs the next collection should have
	//**
	public synchronized int getNumberOfDocsPerCollection() {
		if (nextDocsPerCollection == docsPerCollection.size()) nextDocsPerCollection = 0;
		return ((Integer) docsPerCollection.get(nextDocsPerCollection++)).intValue();
	}
	
	//**
	//** Calls come into the populator to find out what the next file name to use is
	//**
	public synchronized String getNextFileName() {
		//**
		//** return the file name stored in the 'next' directory, advance the next file within that directory,
		//** advance the next directory
		//**
		if (nextDirectory == nextContentDirectoryContents.size()) {
			nextDirectory = 0;
		}
		
		File[] filesInDirectory = (File[]) nextContentDirectoryContents.get(nextDirectory);

		int nextFileToUse = ((Integer) nextFileWithinDirectory.get(nextDirectory)).intValue();
		// The per-entry cursor wraps to the first file once it passes the end of its directory's
		// file array.
		if (nextFileToUse == filesInDirectory.length) {
			nextFileToUse = 0;
		}
		nextFileWithinDirectory.set(nextDirectory, new Integer(nextFileToUse + 1));
		nextDirectory++;
		
		return filesInDirectory[nextFileToUse].getPath();
	}

	public synchronized String getNextCorpusMimeType() {
		if (nextMimeType == corpusMimeTypeDistribution.size()) {
			nextMimeType = 0;
		}
		//randomize the list
		if (nextMimeType == 0) {
			Collections.shuffle(corpusMimeTypeDistribution);
		}
		return (String) corpusMimeTypeDistribution.get(nextMimeType++);
	}

	public synchronized Integer getNextTextFileSize() {
		if (nextTextFileSize == textFileSizeDistribution.size()) {
			nextTextFileSize = 0;
		}
		//randomize the list
		if (nextTextFileSize == 0) {
			Collections.shuffle(textFileSizeDistribution);
		}
		return (Integer) textFileSizeDistribution.get(nextTextFileSize++);
	}


	//***************************************************************************
	//******************                                    *********************
	//******************   Helper methods                   *********************
	//******************                                    *********************
	//***************************************************************************

	//**
	//** This interface method creates a Document with content on the system, using the supplied parent collection.
	//**

	public boolean createDocument(DSHandle rootCollectionHandle, DSLoginPrincipal nextOwner, DSAclEntry[] aclEntries, String rootIDSuffix) throws DSException {
		boolean result = true;
		int numberOfVersions = getNumberOfVersions();

		// A corpus that failed lookup or validation in populate is left null, so every document
		// falls back to sample files.
		boolean useTextCorpus = (_corpus != null);
		DSProperties proto = null;
		String ID = null;
		Map paramMap = null;
		if (useTextCorpus) {
			try {
				//get an ID from the corpus, to allow the corpus to collate documents for consistency
				ID = _corpus.getID();
		
				DSClass dsc = dssession.getDSClass("Document");
				paramMap = getProperties(dsc, ID);
				proto = createPrototype(dsc, paramMap);
			} catch (Exception e) {
				printError("Unable to gather data from corpus.  Document will not have real data");
				e.printStackTrace();
				useTextCorpus = false;
			}
		}

		if (proto == null) {
			printDebug("Using default prototype");
			proto = dssession.getDSClass("Document").createPrototype();
		}
		// The corpus title is used only when getProperties produced a "title" entry; the same
		// string is then reused for the version and rendition titles.
		boolean setTitle = (useTextCorpus && paramMap.containsKey("title"));
		String title = null;
		if (setTitle) {
			title = ((String[])paramMap.get("title"))[0]; //title is single-valued
		} else {
			proto.setPropValue("title", "Doc_" + rootIDSuffix);
		}
		// A zero from the distribution becomes one version, so every document has at least its
		// first version.
		if (numberOfVersions == 0) {
			//zero is not a valid number - if we get a zero, change it
			numberOfVersions = 1;
		}
		proto.setPropValue("max_versions", new Integer(numberOfVersions));

		DSProperties vProto = dssession.getDSClass("Version").createPrototype();
		if (setTitle) {
			vProto.setPropValue("title", title);
		} else {
			vProto.setPropValue("title", "Version_" + rootIDSuffix);
		}

		DSProperties rProto = dssession.getDSClass("Rendition").createPrototype();
		if (setTitle) {
			rProto.setPropValue("title", title);
		} else {
			rProto.setPropValue("title", "Rendition_" + rootIDSuffix);
		}
		String fileName = null;
		boolean fileIsTemporary = false;
		boolean realFileSuccessful = false;

		String tempFileDir = populatorConfigBean.getTempFileDir();
		// Corpus content needs a temp directory; without one, a corpus document still takes its
		// properties from the corpus but its content from the sample files.
		if (useTextCorpus && populatorConfigBean.getTempFileDir() != null) {
			//obtain the file from the corpus, read the bytes, write those into a temp file, and remember that file
			FileOutputStream fos = null;
			try {
				String mimeType = getNextCorpusMimeType();
				fileName = tempFileDir + File.separator + _corpus.getFilename(ID, mimeType);

				int fileSize = 0;
				if ("txt".equals(mimeType)) {
					//we only care about file size for text files at the moment
					fileSize = getNextTextFileSize();
				}

				byte[] fileContent = _corpus.getFileContent(ID, fileName, fileSize);

				fos = new FileOutputStream(new File(fileName));
				fos.write(fileContent);
				fos.flush();
				fos.close();
				fos = null;

				//a boolean controls removal of the file after the upload.  If we're printing debug
				//statements, we are going to want to keep the file around so we can look at it.  Otherwise, it
				//is temporary
				if (!"debug".equals(_printLevel)) {
					fileIsTemporary = true;
				}

				realFileSuccessful = true;
			} catch (Exception e) {
				printError("Unable to use corpus files, using sample content files instead");
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception ex) {
					//we did our best
				}
			}
		}

		// Sample files are never flagged temporary, since the same path is handed out again for
		// later documents.
		if (!realFileSuccessful) {
			fileName = getNextFileName();
			fileIsTemporary = false;
		}
		if (fileName == null || fileName.length() == 0) {
			printError("Failed to get a file name.  Skipping this document.");
			return false;
		}
		
		DSObject parentObject = null;
		if (rootCollectionHandle != null) {
			parentObject = dssession.makeEmptyObject(rootCollectionHandle);
		}
		
		try {
			FileContentElement fce = null;
			try {
				fce = new FileContentElement(fileName, fileIsTemporary);
				if (fce == null) {
					printError("Failed to get a FileContentElement for " + fileName + ".  Skipping this document.");
					return false;
				}
			} catch (Exception e) {
				printError("Exception while creating the FileContentElement.  Skipping this document.");
				e.printStackTrace();
				return false;
			}

			DSHandle docHandle = dssession.createDocument(proto, vProto, rProto, new
						FileContentElement[] {fce},
						null, "containment", parentObject, nextOwner, aclEntries);
			
			printDebug("Document created: " + docHandle);
			// With one version, all the work is done by createDocument itself.
			if (numberOfVersions == 1) {
				return result;
			}
			DSDocument doc = (DSDocument) dssession.makeEmptyObject(docHandle);
			for (int i = 0; i < numberOfVersions - 1; i++) {
				DSProperties vProto2 = dssession.getDSClass("Version").createPrototype();
				vProto2.setPropValue("title", "Version_" + rootIDSuffix + "V_" + Integer.toString(i));
				DSProperties rProto2 = dssession.getDSClass("Rendition").createPrototype();
				rProto2.setPropValue("title", "Rendition_" + rootIDSuffix + "V_" + Integer.toString(i));

				// Every extra version reuses the same file, flagged as not temporary.
				doc.addVersion(vProto2, rProto2, new FileContentElement[] {new FileContentElement(fileName, false)});
			}
			return result;
		} catch (DSContentElementException dscee) {
			printError("DSContentElementException while creating the document.  Skipping this document.");
			dscee.printStackTrace();
			return false;
		} catch (ContentNotFoundException cnfe) {
			printError("ContentNotFoundException while creating the document.  Skipping this document.");
			cnfe.printStackTrace();
			return false;
		} catch (ContentStoreException cse) {
			printError("ContentStoreException while creating the document.  Skipping this document.");
			cse.printStackTrace();
			return false;
		} catch (DSException dse) {
			// Error code 1109 only skips this document; any other DSException ends the whole JVM.
			if (dse.getErrorCode() == 1109) {
				//**
				//** "timed out waiting for connections"
				//**
				printError("Got 'timed out waiting for connections' while creating the document.  Skipping this document.");
				dse.printStackTrace();
				return false;
			} else {
				printError("Got this exception in createDocument: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
				printError("This is pretty serious. Probably can't create documents any longer.  Exiting...");
				dse.printStackTrace();
				// System.exit stops every thread, including other creators that are still working.
				System.exit(0);
				return result; //exit before we get here, but we need this to compile
			}
		} catch (Exception e) {
			if (e instanceof FileNotFoundException) {
				printError("FileNotFoundException while creating the document.  Skipping this document.");
				e.printStackTrace();
				return false;
			} else {
				printError("Got this exception in createDocument: " + e.getClass().getName() + " with this message: " + e.getMessage());
				printError("This is serious. Probably can't create documents any longer.  Exiting...");
				e.printStackTrace();
				System.exit(0);
				return result; //exit before we get here, but we need this to compile
			}
		}
	}

	/**
	 * Return the properties to apply to the document we're creating, with 
	 * values taken from the corpus.  The configured properties string holds 
	 * specs of the form "propName:type#quantity", separated by ';'.
	 * 
	 * The types 'word', 'title', 'sentence', 'block' and 'name' are supported.
	 * 
	 * @return a map from property name to its array of values
	 */
	private Map getProperties(DSClass dsc, String ID) throws Exception {
		Map m = new HashMap();

		String ps = populatorConfigBean.getProperties();
		if (ps != null) {

			String[] propertySpecs = ps.split(";");
			for (int i=0; i<propertySpecs.length; i++) {
				String propertySpec = propertySpecs[i];

				// A spec needs both ':' and '#', with ':' coming first, e.g. "title:sentence#1"
				// asks for one corpus sentence as the value of property title.
				int colonIdx = propertySpec.indexOf(":");
				int poundIdx = propertySpec.indexOf("#");

				if (colonIdx == -1 || poundIdx == -1) {
					printError("Invalid property spec: " + propertySpec + ", skipping property.");
					//invalid property spec, ignore
					continue;
				}

				String propName = propertySpec.substring(0, colonIdx);

				DSPropDesc propDesc = dsc.getPropDesc(propName);
				if (propDesc == null) {
					printError("No propdesc for " + propName);
					continue;
				}

				//only string property types have a maximum size
				int maxSize = 0;
				// Only type codes 10, 11 and 12 are read as string descriptors with a size; for
				// other types maxSize stays 0 and the corpus call goes ahead anyway.
				if (10 == propDesc.getType() ||
						11 == propDesc.getType() ||
						12 == propDesc.getType() ) {
					maxSize = ((DSStringPropDesc)propDesc).size();
				} else {
					printError("Unsupported property type: " + propDesc.getType());
				}

				String tcType = propertySpec.substring(colonIdx+1, poundIdx);
				// A non-numeric quantity throws NumberFormatException, which getProperties passes
				// up to createDocument; there it turns off corpus use for this document.
				int quantity = Integer.parseInt(propertySpec.substring(poundIdx+1));

				String[] values = new String[quantity];

				if ("word".equals(tcType)) {
					// getWords returns its own array, which replaces the one allocated above.
					values = _corpus.getWords(ID, quantity);
				} else if ("title".equals(tcType)) {
					for (int j=0; j<quantity; j++) {
						values[j] = _corpus.getTitle(ID, maxSize);
					}
				} else if ("sentence".equals(tcType)) {
					for (int j=0; j<quantity; j++) {
						values[j] = _corpus.getSentence(ID, maxSize);
					}
				} else if ("block".equals(tcType)) {
					for (int j=0; j<quantity; j++) {
						values[j] = _corpus.getTextBlock(ID, maxSize);
					}
				} else if ("name".equals(tcType)) {
					for (int j=0; j<quantity; j++) {
						String[] n = _corpus.getUsername();
						// The two parts of the corpus name come back in reverse order and are
						// swapped into one "second first" string.
						values[j] = n[1] + " " + n[0];
					}
				} else {
					printError("Unknown text corpus type: " + tcType);
					continue;
				}
		
				m.put(propName, values);
			}
		}

		return m;
	}

	private DSProperties createPrototype(DSClass dsclass, Map paramMap) throws Exception
	{
		DSProperties prototype = dsclass.createPrototype();

		Iterator names = paramMap.keySet().iterator();
		while (names.hasNext()) {
			String name = (String) names.next();

			DSPropDesc propdesc = dsclass.getPropDesc(name);
			
			// These two names are skipped even when the spec names them; max_versions is set later
			// from the version distribution.
			if ("content_type".equals(name) || "max_versions".equals(name)) {
				//these two properties are never taken from the parameters

			} else if (propdesc != null) {
			
				Object oValue = null;
	
				if (!propdesc.isMultiValued()) {
					//single value fields
					String[] sValues = (String[]) paramMap.get(name);
					String sValue = null;
					// Several values for a single-valued property are joined with spaces into one
					// string.
					if (sValues.length > 1) {
						StringBuffer sb = new StringBuffer();
						for (int i=0; i<sValues.length; i++) {
							sb.append(sValues[i] + " ");
						}
						sValue = sb.toString().trim();
					} else {
						sValue = sValues[0];
					}

					if (sValue == null || sValue.length() == 0) {
						//skip value or use required or default
						if (propdesc.isRequired()) {
							printError("Required property [ " + name + " ] had no value");
							throw new Exception("Value for required property not provided");
						}
	
						printDebug("No value provided -- property [" + name + "] will have the default value");
						continue;
					}
	
					oValue = convertValueToDs(dsclass, name, sValue);

				} else {
					//multi-valued fields
					String[] saValue = (String[]) paramMap.get(name);

					if (saValue == null || saValue.length == 0) {
						//skip, propdesc values can be null, use default
						if (propdesc.isRequired()) {
							printError("Required property [ " + name + " ] had no value");
							throw new Exception("Value for required property not provided");
						}
	
						printDebug("No value provided -- property [" + name + "] will have the default value");
						continue;
					}
	
					if (propdesc.getType() == DSPropTypes.MENU) {
						//we will convert each of the customized values back to the  menu option
						printDebug("Processing multivalued menu with [" + saValue.length + "] values");

						for (int i = 0; i < saValue.length; i++) {
							printDebug("Attempting to convert menu item value: " + saValue[i]);
							saValue[i] = (String)convertValueToDs(dsclass, name, saValue[i]);
							printDebug("Converted menu item to value: " + saValue[i]);
						}
					}
					oValue = saValue;
				}

				//create the property in the prototype
				//
				if (oValue != null) {
					printDebug("setting prop: " + name + " with value " + oValue);
					prototype.setPropValue(name, oValue);
				} else {
					//use the default value, don't set anything
					printDebug("property [ " + name + " ] has no value, using default");
				}

			} else {
				printDebug("No such property for this class -- Skipping this property: " + name);
			}
		}

		return prototype;
	}

	private Object convertValueToDs(DSClass dsclass, String propname, String value) throws Exception {

		if (dsclass == null) {
			return null;
		}
			
		DSPropDesc propdesc = dsclass.getPropDesc(propname);
	
		int type = propdesc.getType();

		//type 10 is a string
		if (type == 10) {
			return value;
		}
		
		Object newValue = null;

		switch (type) {

			case 3:
				//boolean
				boolean bValue = false;

				if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
						bValue = true;
				}
				newValue = new Boolean(bValue);

				break;

			case 1:
				//integer
				newValue = new Integer(value);
				break;

			case 2:
				//real
				newValue = new Float(value);
				break;
			case 4:
				//date
				try {
					printDebug("Converting [" + value + "] to a date");

					SimpleDateFormat dateFormatter = null;
					dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //ISO date
					dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT")); //set to GMT for consistency
					printDebug("Attempting to parse as a ISO date");
					// A ParsePosition is used so that parse returns null on a failed parse instead
					// of throwing, which lets the RFC 822 format be tried next.
					newValue = dateFormatter.parse(value, new ParsePosition(0));

					//if we didn't get anything back, change parser to standard RFC 822 date
					if (newValue == null) {
						printDebug("Not an ISO date, attempting to parse as a RFC date");
						dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
						newValue = dateFormatter.parse(value, new ParsePosition(0));
					}

					if (newValue == null) {
						//we tried ISO & RFC 822, nothing left to try
						printDebug("Not a RFC date either...nothing left to try");
						// A date that parses in neither format leaves newValue null, and
						// createPrototype then keeps the default.
						break;
					}
					printDebug("Date object created: " + ((java.util.Date)newValue).toString());

					break;
				} catch (Exception e) {
					printError("Exception thrown will converting value to a Date object, reason: " + e.getMessage());
					break;
				}

			case 20:
				//menu
				if (propdesc == null) {
					printError("Must provide a propdesc for menu objects");
					throw new DSException(DSException.INVALID_DATA, "Must provide a DSPropDesc for menu objects");
				}

				int index = -1;

				//see if the string provided is an equal
				int equalIndex = value.indexOf("=");
				// A "text=value" entry gives the part after the first '='; anything else is read
				// as a 0-based index into the menu items.
				if (equalIndex != -1) {
					//equals index was found...value is of format 'text=real_value', we want everything to the right of = sign
					newValue = value.substring(equalIndex + 1);
				} else {
					//equals sign not found, assume value is an int indicating the 0-based index of the option
					index = new Integer(value).intValue();

					DSMenuPropDesc menu = (DSMenuPropDesc)propdesc;
					String[] items = menu.getMenuItems();

					// A negative index is not checked here and fails with
					// ArrayIndexOutOfBoundsException.
					if (index >= items.length) {
						printError("Menu index out of range");
						throw new Exception("Menu index out of range");
					}
					newValue = items[index];
				}

				printDebug("Menu ID: " + newValue);

				break;
		
				// Other property types are returned as the value string as is.
			default:
				printDebug("DSPropType " + type + " not explicitly handled. Returning " +
						"value string as is.");
				newValue = value;
				break;

		}

		return newValue;
	}

	/**
	 * Return the handles of the requested Users, creating those that do not 
	 * exist yet.
	 * @param dssession DSSession
	 * @param numberToCreate int
	 * @param userSeedName String
	 * @param rootIDSuffix String
	 * @return ArrayList of DSHandles, one for each user.
	 * @throws DSException
	 */
	public ArrayList createUsers(DSSession dssession, 
			int numberToCreate, 
			String userSeedName,
			String rootIDSuffix) throws DSException {
		printMsg("createUsers: Creating " + numberToCreate + " users with seed " + userSeedName + " and suffix " + rootIDSuffix);
		DSClass uC = dssession.getDSClass("User");
		DSProperties prototype = uC.createPrototype();

		// The prototype's default userLevel is checked again here because DriverThread also calls
		// this method, outside populate's check.
		if (!prototype.getPropValue("userLevel").equals("dsFull") && 
						!prototype.getPropValue("userLevel").equals("cpx")) {
			System.out.println("Please change the default value of the 'userLevel' property on the class 'User' " +
									"to be 'dsFull' or 'cpx'");
			System.exit(-1);
		}
		
		ArrayList createdHandles = new ArrayList();
		for (int i = 0; i < numberToCreate; i++) {
			String userName = userSeedName + "_" + rootIDSuffix + "_" + Integer.toString(i);
			// Names are lowercased before the lookup and the create, so one run after another
			// finds the same users again.
			userName = userName.toLowerCase();

			prototype.setPropValue("title", userName);
			prototype.setPropValue("username", userName);
			prototype.setPropValue("last_name", userName + "_LastName");

			String domain = dssession.getServer().getSystemDomain();

			//first, see if the user has been created already
			DSHandle userHandle = dssession.lookupUser(domain, userName);

			//if we do not have a user handle, we need to create the user
			if (userHandle == null) {
				// The user name is also passed as the password.
				userHandle = dssession.createUser(prototype, domain, userName, userName);
			}
			
			//if we got here, everything worked fine.  Otherwise, an exception was thrown
			createdHandles.add(userHandle);
		}
		
		return createdHandles;  
	}
	
	/**
	 * Return the handles of the next existing Users, skipping the guest user.
	 */
	public ArrayList copyUsers(
			DSObjectIterator iter,  
			int numberToCopy, DSSession dssession) throws DSException {
		printMsg("copyUsers:  returning the next " + numberToCopy + " user handles ");
		ArrayList copiedHandles = new ArrayList();

		while (iter.hasNext() && copiedHandles.size() < numberToCopy) {
			DSHandle nextHandle = iter.nextObject().getHandle();
			// Skipped guest entries do not count toward numberToCopy; the loop keeps reading until
			// it has enough or the pool runs out.
			if (nextHandle.equals(dssession.getServer().guest_handle())) {
				//skip guest user!
			} else {
				copiedHandles.add(nextHandle);
			}
		} 
		
		return copiedHandles;  
	}

	private ArrayList sleeperList = new ArrayList();
	private int numberOfCreatorThreads = 0;
	/**
	 * Start a DocCreatorThread for the documents, waiting until a creator thread is free.
	 * 
	 * @param numberOfDocs int
	 * @param parentCollection DSHandle
	 * @param aclEntries DSAclEntry[]
	 * @param caller DriverThread
	 * @param rootIDSuffix String
	 * @throws DSException
	 */
	public void createDocumentsBackground(int numberOfDocs, DSHandle parentCollection, DSAclEntry[] aclEntries, DriverThread caller, String rootIDSuffix) throws DSException
	{
		synchronized (sleeperList) {
			// A new creator starts right away only when nobody is queued, so a late caller cannot
			// jump ahead of threads already waiting in sleeperList; otherwise it joins the back of
			// the queue.
			if (sleeperList.size() == 0 && numberOfCreatorThreads < populatorConfigBean.getNumberOfThreads()) {
				numberOfCreatorThreads++;
				DocCreatorThread docThread = new DocCreatorThread(this, numberOfDocs, parentCollection, aclEntries,
																	caller, rootIDSuffix);
				docThread.start();
				return;
			} else {
				//we need to sleep right away, to give other waiting threads a chance to start
				sleeperList.add(Thread.currentThread());
			}
		}
		printMsg("A thread will have to sleep, to wait for a Document Creator to be freed up");
		while (true) {
			synchronized(sleeperList) {
				// Only the thread at the head of the queue may take a freed creator slot, so
				// waiters are served in arrival order; the others keep sleeping even when a slot
				// is free.
				if (sleeperList.size() > 0 && ((Thread) sleeperList.get(0)).equals(Thread.currentThread()) && 
														numberOfCreatorThreads < populatorConfigBean.getNumberOfThreads()) {
					numberOfCreatorThreads++;
					DocCreatorThread docThread = new DocCreatorThread(this, numberOfDocs, parentCollection, aclEntries,
																		caller, rootIDSuffix);
					docThread.start();
					printMsg("createDocumentsBackground:  started a thread for this winner: " + (Thread)sleeperList.get(0));
					// The winner leaves the queue only after its creator has started, so
					// getNumberOfWaiters never reads zero while a start is still pending; populate
					// relies on this when it waits for both counts to drain.
					sleeperList.remove(0);
					break;
				}
			}

			try {
				Thread.currentThread();
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				// This is OK.  Somebody thinks we're done sleeping and is probably going to start another thread from the queue
			}
		}
		printMsg("createDocumentsBackground: A thread has been woken up, because a Document Creator has been freed up");
	}
			
	public void createThreadDone() {
		synchronized (sleeperList) {
			printMsg("createThreadDone: decrementing the number of creator threads since we gave one back, to " + (numberOfCreatorThreads - 1));
			numberOfCreatorThreads--;
			//choose the first sleeping thread, if present, and interrupt it so it re-tests whether it can start.
			//It removes itself from the queue once it gets a creator thread.
			if (sleeperList.size() > 0) {
				printMsg("createThreadDone: Since there are sleepers, I'll wake up this one: " + sleeperList.get(0));
				((Thread) sleeperList.get(0)).interrupt(); 
			}
		}
	}

	public int getNumberOfCreatorThreads() {
		return numberOfCreatorThreads;
	}

	public int getNumberOfWaiters() {
		return sleeperList.size();
	}
	private int totalDocsDone = 0;
	private static Date startDate = null;
	private static long startTime = 0;
	public void didThisMany(int thisMany) {
		// This update is not synchronized, and creator threads call it at the same time; the
		// printed totals can drift from the true count.
		totalDocsDone += thisMany;

		//show a few statistics
		int numberOfDocs = populatorConfigBean.getNumberOfDocs();
		long elapsedTime = (System.currentTimeMillis() - startTime) / 1000;
		//guard against a divide by zero when less than a second has elapsed
		int DPS = 99999999;
		if (elapsedTime != 0) {
			DPS = totalDocsDone / (int) elapsedTime;
		}
		int docsRemaining = numberOfDocs - totalDocsDone;
		int estimatedTime = 0;
		// A rate of zero, when fewer documents than elapsed seconds are done, leaves the estimate
		// at 0.
		if (DPS != 0) {
		 	estimatedTime = docsRemaining / DPS;
		}
		
		printMsg("COMPLETED " + totalDocsDone + " documents so far out of " + numberOfDocs + " total.");
		printMsg("Start time: " + startDate + ", current time: " + (new Date()));
		printMsg("Elapsed time: " + elapsedTime + " seconds, DPS: " + DPS);
		printMsg("Documents Remaining: " + docsRemaining + ", estimated time until completion: " + estimatedTime + " seconds.");
	}
	
	//***************************************************************************
	//******************                                    *********************
	//******************    Private Helpers                 *********************
	//******************                                    *********************
	//***************************************************************************
	private void loadConfig() throws Exception  {

		XMLReader r = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		//do not resolve external entities or load external DTDs
		r.setFeature("http://xml.org/sax/features/external-general-entities", false);
		r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		PopulatorContentHandler contentHandler = new PopulatorContentHandler();

		InputSource inputSource = new InputSource(new FileInputStream(new File(configFileName)));

		r.setContentHandler(contentHandler);
		r.parse(inputSource);
		populatorConfigBean = contentHandler.getConfigBean();
	}
	
	//**
	//** Drives the creation of collections and documents under one root collection, or of the orphans when
	//** there is no root collection
	//**
	class DriverThread extends Thread {

		private Populator parent = null;
		private DSSession dssession = null;
		private DSHandle rootCollectionHandle = null;
		private DSHandle nativeGroup = null;
		private int numberOfDocs = 0;
		private int collectionsPerCollection = 0;
		private ArrayList userHandles = null;
		private ArrayList foreignGroups = null;
		private String rootIDSuffix = null;
		
		private ArrayList owners = new ArrayList();
		private DSHandle manager = null;
		private DSHandle[] editors = null;
		private DSHandle searcher = null;
		private DSHandle emptyGroup = null;
		
		private int nextOwner = 0;
		
		private ArrayList nextForeignGroup = new ArrayList(100);
		private int nextForeignGroupIndex = 0;
		
		private boolean allDone = false;
		private Exception lastException = null;
		
		private int numberDocsCreatedTotal = 0;
		private int numberCollectionsCreatedTotal = 0;
		
		public DriverThread(Populator parent, DSSession dssession, DSHandle rootCollectionHandle,
							DSHandle nativeGroup,
							int numberOfDocs, int collectionsPerCollection, ArrayList userHandles, ArrayList foreignGroups,
							String rootIDSuffix) throws DSException {
			this.parent = parent;
			this.dssession = dssession;
			this.rootCollectionHandle = rootCollectionHandle;
			this.numberOfDocs = numberOfDocs;
			this.collectionsPerCollection = collectionsPerCollection;
			this.userHandles = userHandles;
			this.foreignGroups = foreignGroups;
			this.nativeGroup = nativeGroup;
			this.rootIDSuffix = rootIDSuffix;
			
			//**
			//** Create (2) owners
			//**
			ArrayList createdUserHandles =
				parent.createUsers(dssession, 2, "User_Owner_", rootIDSuffix);
			for (int i = 0; i < createdUserHandles.size(); i++) {
				owners.add(i, dssession.makeEmptyObject((DSHandle)createdUserHandles.get(i)));
			}
			
			//** Create (1) manager
			//**
			createdUserHandles =
				parent.createUsers(dssession, 1, "User_Manager_", rootIDSuffix);
			manager = (DSHandle) createdUserHandles.get(0);

			//** Create (2) editors
			//**
			createdUserHandles =
				parent.createUsers(dssession, 2, "User_Edit_", rootIDSuffix);
			editors = new DSHandle[createdUserHandles.size()];
			for (int i = 0; i < createdUserHandles.size(); i++) {
				editors[i] = (DSHandle)createdUserHandles.get(i);
			}

			//** Create (1) searcher
			//**
			createdUserHandles =
				parent.createUsers(dssession, 1, "User_Searcher_", rootIDSuffix);
			searcher = (DSHandle) createdUserHandles.get(0);

			//** Create 1 empty group
			DSClass gC = dssession.getDSClass("Group");
			DSProperties prototype = gC.createPrototype();
			String groupName = "Group_Empty_" + rootIDSuffix;
			prototype.setPropValue("title", groupName);
			prototype.setPropValue("domain", dssession.getServer().getSystemDomain());
			emptyGroup = dssession.createGroup(prototype, null);
			
			//**
			//** Try to prevent the cross-populating of ACLs.
			//**
			//** First, determine the percentage we are doing relative to the total.
			//** Then, subtract that from the desired number.  The result is the percentage of our documents that should
			//** be readable by a foreign group.
			//**
			int percentWeAreDoing = (numberOfDocs * 100) / parent.getConfigBean().getNumberOfDocs();

			int percentForeignReadable = parent.getConfigBean().getAveragePercentAccessible() - percentWeAreDoing;
			if (percentForeignReadable > 0 && foreignGroups.size() > 0) {

				//**
				//** We'll have a list nextForeignGroup indexed from 0 to 99 with the ones we are actually
				//** going to use.  This is for normalization, and allows us to have each person that fills this
				//** next foreign group allocate the next one from the list, except for nulls.
				//**

				int nextSourceForeignGroup = 0;
				nextForeignGroupIndex = 0;
				// The foreign groups are spread round-robin over the first percentForeignReadable
				// slots, and the rest of the 100 slots are null, so addForeignReader adds a
				// foreign reader to that percentage of ACLs. A percentage over 100 fills more than
				// 100 slots, and then every call adds one.
				while (nextForeignGroupIndex < percentForeignReadable) {
					if (nextSourceForeignGroup == foreignGroups.size()) nextSourceForeignGroup = 0;
					nextForeignGroup.add(nextForeignGroupIndex++, foreignGroups.get(nextSourceForeignGroup++));			
				}
				//fill up the rest of the array with nulls
				while (nextForeignGroupIndex < 100) {
					nextForeignGroup.add(nextForeignGroupIndex++, null);
				}
				nextForeignGroupIndex = 0;
			} else {
				//no foreign readers, so every entry is null
				for (int i = 0; i < 100; i++ ) {
					nextForeignGroup.add(i, null);
				}

			}

		}
		
		public boolean done() {
			return allDone;
		}
		public Exception getLastException() {
			return lastException;
		}
		
		public void run()  {
			
			try {
	
				// A null root marks the orphan driver; its documents get no parent collection, and
				// collectionsPerCollection is zero for it.
				if (rootCollectionHandle == null) {
					//**
					//** we are supposed to create orphans, all in one chunk, together with the appropriate ACLs
					//**
					//** Create the group of ACLs
					//**
					ArrayList aclEntries = new ArrayList();

					aclEntries.add(new DSAclEntry(manager, 127));

					for (int j = 0; j < editors.length; j++) {
						aclEntries.add(new DSAclEntry(editors[j], 126));
					}
					aclEntries.add(new DSAclEntry(searcher, 8));
					aclEntries.add(new DSAclEntry(nativeGroup, 108));
					aclEntries.add(new DSAclEntry(emptyGroup, 108));
					addForeignReader(aclEntries);
	
					DSAclEntry[] aclArray = (DSAclEntry[]) aclEntries.toArray(new DSAclEntry[aclEntries.size()]);

					//advance the docs per collection distribution, though the orphans are created in one pass
					parent.getNumberOfDocsPerCollection();

					//hand off the creation of documents to several background threads, to allow parallelism
					parent.createDocumentsBackground(numberOfDocs, null, aclArray, this, rootIDSuffix);
				} else {
					ArrayList createUnderThis = new ArrayList();
					createUnderThis.add(rootCollectionHandle);
					createNextLevel(createUnderThis);
				}
			} catch (Exception e) {
				printError("DriverThread got this this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
				e.printStackTrace();
				allDone = true;
				lastException = e;
				return;
			}
			allDone = true;
		}
		
		private void createNextLevel(ArrayList parentCollections) {
			if (parentCollections.size() == 0) {
				//stop recursion here
				return;
			}
			ArrayList collectionsICreated = new ArrayList();
			try {
				for (int i = 0; i < parentCollections.size(); i++) {

					DSHandle nextParentCollection = (DSHandle) parentCollections.get(i);
					DSObject parentObject = dssession.makeEmptyObject(nextParentCollection);
		
					for (int j = 0; j < collectionsPerCollection; j++) {

						DSClass cC = dssession.getDSClass("Collection");
						DSProperties cProto = cC.createPrototype();

						cProto.setPropValue("title", "Coll_" + rootIDSuffix + Integer.toString(numberCollectionsCreatedTotal++));

						DSHandle newlyCreatedCollection = dssession.createObject(cProto, "containment", parentObject, getNextOwner(), null);

						collectionsICreated.add(newlyCreatedCollection);

						//**
						//** Create the group of ACLs
						//**
						ArrayList aclEntries = new ArrayList();

						aclEntries.add(new DSAclEntry(manager, 127));

						for (int k = 0; k < editors.length; k++) {
							aclEntries.add(new DSAclEntry(editors[k], 126));
						}
						aclEntries.add(new DSAclEntry(searcher, 8));
						aclEntries.add(new DSAclEntry(nativeGroup, 108));
						aclEntries.add(new DSAclEntry(emptyGroup, 108));
						addForeignReader(aclEntries);

						DSAclEntry[] aclArray = (DSAclEntry[]) aclEntries.toArray(new DSAclEntry[aclEntries.size()]);

						// The count comes from the shared distribution, so a collection can push
						// numberDocsCreatedTotal past numberOfDocs; the last collection is not cut
						// down, and a root can get more documents than its share.
						int numberOfDocsThisPass = parent.getNumberOfDocsPerCollection();

						//hand off the creation of documents to several background threads, to allow parallelism
						parent.createDocumentsBackground(numberOfDocsThisPass,
														newlyCreatedCollection, aclArray, this, rootIDSuffix + Integer.toString(numberDocsCreatedTotal));

						numberDocsCreatedTotal += numberOfDocsThisPass;

						// Stopping here leaves the rest of this level's parents with no child
						// collections; the break below ends the outer loop for the same reason.
						if (numberDocsCreatedTotal >= numberOfDocs) {
							break;
						}
					}
					if (numberDocsCreatedTotal >= numberOfDocs) {
						break;
					}
				}
			
				//recursion here, basically just have to create collections until we have created enough
				if (numberDocsCreatedTotal < numberOfDocs) {
					createNextLevel(collectionsICreated);
				} 
			} catch (DSException e) {
				printError("DriverThread.createNextLevel got this this exception: " + 
							e.getClass().getName() + " with this message: " + e.getMessage());
				e.printStackTrace();
				allDone = true;
				lastException = e;
				return;
			}
		}
		
		private void addForeignReader(ArrayList aclEntries) {
			//**
			//** choose a foreign reader, if so specified
			//**

			if (nextForeignGroupIndex == nextForeignGroup.size()) nextForeignGroupIndex = 0;
			if (nextForeignGroup.get(nextForeignGroupIndex) != null) {
					aclEntries.add(new DSAclEntry((DSHandle) nextForeignGroup.get(nextForeignGroupIndex), 108));
			}
			nextForeignGroupIndex++;
			
		}
		
		/**
		 * This is synchronized because every DocCreatorThread started for this driver calls it at
		 * the same time to get an owner.
		 */
		public synchronized DSLoginPrincipal getNextOwner() {
			if (nextOwner == owners.size()) {
				nextOwner = 0;
			}
			return (DSLoginPrincipal) owners.get(nextOwner++);
			
		}
		
	}

	//**
	//** Does the work of creating a certain number of documents, in a thread of its own.  This allows parallelism in
	//** the creator pool, which will serve all collections that might get driven by the driver threads.
	//**
	class DocCreatorThread extends Thread {
		private Populator parent = null;
		private int numberOfDocs = 0;
		private DSHandle parentCollectionHandle = null;
		private DSAclEntry[] aclEntries = null;
		private DriverThread caller = null;
		private String rootIDSuffix = null;
		
		
		public DocCreatorThread(Populator parent, int numberOfDocs, DSHandle parentCollectionHandle, DSAclEntry[] aclEntries, DriverThread caller, String rootIDSuffix) {
			this.parent = parent;
			this.numberOfDocs = numberOfDocs;
			this.parentCollectionHandle = parentCollectionHandle;
			this.aclEntries = aclEntries;
			this.caller = caller;
			this.rootIDSuffix = rootIDSuffix;

		}

		public void run() {
			try {
				printMsg("DocCreatorThread " + this + " is starting " + numberOfDocs + " documents");
				
				int count = 0;
				for (int i = 0; i < numberOfDocs; i++) {
					if (parent.createDocument(parentCollectionHandle, caller.getNextOwner(), aclEntries, rootIDSuffix + "_" + Integer.toString(i))) {
						count++;
					} else {
						printError("Document creation failed. Continuing with others.");
					}
				}
				
				printMsg("DocCreatorThread " + this + " is about to announce the completion of " + count + " documents");
				parent.didThisMany(count);  //report progress
				// The slot is returned on both success and failure paths, so the creator count
				// always goes back down and waiters can proceed.
				parent.createThreadDone();  //allows somebody else to start, maybe
			} catch (Exception e) {
				printError("Document creator thread got this exception: " + e.getClass().getName() +
																						" with this message: " + e.getMessage());
				e.printStackTrace();
				parent.createThreadDone();
			}
			
		}
	}
	
	//*****************************************************************************
	//******************                                               *************
	//******************    a SAX handler that fills a config bean     *************
	//******************    from the populator's XML config file       *************
	//******************                                               *************
	//*****************************************************************************
	class PopulatorContentHandler implements ContentHandler {
		private PopulatorConfigBean configBean = new PopulatorConfigBean();

		private StringBuffer currentText = null;
		public PopulatorContentHandler()
		{
		}
		public PopulatorConfigBean getConfigBean()
		{
			return configBean;
		}
		public void startElement(String uri, String localName, String qName, Attributes atts)
		{
			if (localName.equals("docsPerCollection"))
			{
				Integer numberOfDocs = new Integer(atts.getValue("numberOfDocs"));
				Integer percent = new Integer(atts.getValue("percent"));
				Map docsPerCollection = configBean.getDocsPerCollection();
				docsPerCollection.put(numberOfDocs, percent);
			}
			else if (localName.equals("versionDistribution"))
			{
				Integer numberOfVersions = new Integer(atts.getValue("numberOfVersions"));
				Integer percent = new Integer(atts.getValue("percent"));
				Map versionDistribution = configBean.getVersionDistribution();
				versionDistribution.put(numberOfVersions, percent);
			}
			else if (localName.equals("contentDirectory"))
			{
				Integer percent = new Integer(atts.getValue("percent"));
				Map contentDirectory = configBean.getContentDirectory();
				contentDirectory.put(atts.getValue("name"), percent);
			}
			else if (localName.equals("corpusMimeType"))
			{
				Integer percent = new Integer(atts.getValue("percent"));
				Map corpusMimeTypes = configBean.getCorpusMimeTypes();
				corpusMimeTypes.put(atts.getValue("type"), percent);
			}
			else if (localName.equals("textFileSize"))
			{
				Integer textFileSize = new Integer(atts.getValue("size"));
				Integer percent = new Integer(atts.getValue("percent"));
				Map textFileSizes = configBean.getTextFileSizes();
				textFileSizes.put(textFileSize, percent);
			}
			else if (localName.equals("adminPassword"))
			{
				// Text elements start a fresh buffer, and characters accumulates into it until the
				// matching endElement.
				currentText = new StringBuffer();
			}
			else if (localName.equals("hostName"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("portNumber"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("percentOrphans"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("numberOfDocs"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("averagePercentAccessible"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("collectionsPerCollection"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("percentDocsInMultipleCollections"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("numberOfUsers"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("userSeedName"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("numberOfThreads"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("rootCollection"))
			{
				currentText = new StringBuffer();
			}
			else if (localName.equals("textCorpusRMIAddress")) 
			{
					currentText = new StringBuffer();
			}
			else if (localName.equals("properties"))
			{
					currentText = new StringBuffer();
			}
			else if (localName.equals("printLevel"))
			{
					currentText = new StringBuffer();
			}
			else if (localName.equals("tempFileDir"))
			{
					currentText = new StringBuffer();
			}
		}
		
		public void endElement(String uri, String localName, String qName)
		{
			if (localName.equals("adminPassword"))
			{
				configBean.setAdminPassword(currentText.toString().trim());
			}
			else if (localName.equals("hostName"))
			{
				configBean.setHostName(currentText.toString().trim());
			}
			else if (localName.equals("portNumber"))
			{
				configBean.setPortNumber(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("percentOrphans"))
			{
				configBean.setPercentOrphans(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("numberOfDocs"))
			{
				configBean.setNumberOfDocs(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("averagePercentAccessible"))
			{
				configBean.setAveragePercentAccessible(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("collectionsPerCollection"))
			{
				configBean.setCollectionsPerCollection(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("percentDocsInMultipleCollections"))
			{
				configBean.setPercentDocsInMultipleCollections(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("numberOfUsers"))
			{
				configBean.setNumberOfUsers(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("userSeedName"))
			{
				configBean.setUserSeedName(currentText.toString().trim());
			}
			else if (localName.equals("numberOfThreads"))
			{
				configBean.setNumberOfThreads(new Integer(currentText.toString().trim()).intValue());
			}
			else if (localName.equals("rootCollection"))
			{
				// Each rootCollection element adds one handle; the order here sets the root index
				// and picks the parent of the biggy collection.
				configBean.addRootCollection(new DSHandle(currentText.toString().trim()));
			}
			else if (localName.equals("textCorpusRMIAddress")) 
			{
				configBean.setTextCorpusRMIAddress(currentText.toString().trim());
			}
			else if (localName.equals("properties"))
			{
				configBean.setProperties(currentText.toString().trim());
			}
			else if (localName.equals("printLevel")) 
			{
				configBean.setPrintLevel(currentText.toString().trim());
			}
			else if (localName.equals("tempFileDir"))
			{
				configBean.setTempFileDir(currentText.toString().trim());
			}
		}
		
		public void characters(char[] ch, int start, int length)
		{
			// Text outside known elements still starts a buffer, which the next text element
			// replaces.
			if (currentText == null)
			{
				currentText = new StringBuffer();
			}
			currentText.append(new String(ch, start, length));
		}
		public void startDocument()
		{
		}
		public void endPrefixMapping(String prefix)
		{
		}
		public void ignorableWhitespace(char[] ch, int start, int length)
		{
		}
		public void processingInstruction(String target, String data)
		{
		}
		public void setDocumentLocator(Locator locator)
		{
		}
		public void skippedEntity(String name)
		{
		}
		public void endDocument()
		{
		}
		public void startPrefixMapping(String prefix, String uri)
		{
		}
	}

	class PopulatorConfigBean {
		private String adminPassword = null;
		private String hostName = null;
		private int portNumber = 0;
		private int percentOrphans = 0;
		private int numberOfDocs = 0;
		private int averagePercentAccessible = 0;
		private Map docsPerCollection = new HashMap();
		private int collectionsPerCollection = 0;
		private int percentDocsInMultipleCollections = 0;
		private int numberOfUsers = 0;
		private String userSeedName = null;
		private int numberOfThreads = 0;
		private Map versionDistribution = new HashMap();
		private Map contentDirectory = new HashMap();
		private Map corpusMimeTypes = new HashMap();
		private Map textFileSizes = new HashMap();
		private ArrayList rootCollections = new ArrayList();
		private String textCorpusRMIAddress = null;
		private String properties = null;
		private String printLevel = "info";
		private String tempFileDir = null; //just as base path, no trailing file separator

		public PopulatorConfigBean() {
		}

		//public methods
		public String getHostName()
		{
			return hostName;
		}
		public void setHostName(String hostName)
		{
			this.hostName = hostName;
		}
		public String getAdminPassword()
		{
			return adminPassword;
		}
		public void setAdminPassword(String adminPassword)
		{
			this.adminPassword = adminPassword;
		}
		public int getPortNumber()
		{
			return portNumber;
		}
		public void setPortNumber(int portNumber)
		{
			this.portNumber = portNumber;
		}
		public int getPercentOrphans()
		{
			return percentOrphans;
		}
		public void setPercentOrphans(int percentOrphans)
		{
			this.percentOrphans = percentOrphans;
		}
		public int getNumberOfDocs()
		{
			return numberOfDocs;
		}
		public void setNumberOfDocs(int numberOfDocs)
		{
			this.numberOfDocs = numberOfDocs;
		}
		public int getAveragePercentAccessible()
		{
			return averagePercentAccessible;
		}
		public void setAveragePercentAccessible(int averagePercentAccessible)
		{
			this.averagePercentAccessible = averagePercentAccessible;
		}
		public Map getDocsPerCollection()
		{
			return docsPerCollection;
		}
		public void setDocsPerCollection(Map docsPerCollection)
		{
			this.docsPerCollection = docsPerCollection;
		}
		public int getCollectionsPerCollection()
		{
			return collectionsPerCollection;
		}
		public void setCollectionsPerCollection(int collectionsPerCollection)
		{
			this.collectionsPerCollection = collectionsPerCollection;
		}
		public int getPercentDocsInMultipleCollections()
		{
			return percentDocsInMultipleCollections;
		}
		public void setPercentDocsInMultipleCollections(int percentDocsInMultipleCollections)
		{
			this.percentDocsInMultipleCollections = percentDocsInMultipleCollections;
		}
		public int getNumberOfUsers()
		{
			return numberOfUsers;
		}
		public void setNumberOfUsers(int numberOfUsers)
		{
			this.numberOfUsers = numberOfUsers;
		}
		public String getUserSeedName()
		{
			return userSeedName;
		}
		public void setUserSeedName(String userSeedName)
		{
			this.userSeedName = userSeedName;
		}
		public int getNumberOfThreads()
		{
			return numberOfThreads;
		}
		public void setNumberOfThreads(int numberOfThreads)
		{
			this.numberOfThreads = numberOfThreads;
		}
		public Map getVersionDistribution()
		{
			return versionDistribution;
		}
		public void setVersionDistribution(Map versionDistribution)
		{
			this.versionDistribution = versionDistribution;
		}
		public Map getContentDirectory()
		{
			return contentDirectory;
		}
		public void setContentDirectory(Map contentDirectory)
		{
			this.contentDirectory = contentDirectory;
		}
		public Map getCorpusMimeTypes()
		{
			return corpusMimeTypes;
		}
		public void setCorpusMimeTypes(Map corpusMimeTypes)
		{
			this.corpusMimeTypes = corpusMimeTypes;
		}
		public Map getTextFileSizes()
		{
			return textFileSizes;
		}
		public void setTextFileSizes(Map textFileSizes)
		{
			this.textFileSizes = textFileSizes;
		}
		public ArrayList getRootCollections()
		{
			return rootCollections;
		}
		public void addRootCollection(DSHandle nextHandle)
		{
			rootCollections.add(nextHandle);
		}

		public String getTextCorpusRMIAddress() {
			return textCorpusRMIAddress;
		}

		public void setTextCorpusRMIAddress(String textCorpusRMIAddress) {
			this.textCorpusRMIAddress = textCorpusRMIAddress;
		}

		/**
		 * @return Returns the property specs.
		 */
		public String getProperties() {
			return properties;
		}

		/**
		 * @param properties The property specs to set.
		 */
		public void setProperties(String properties) {
			this.properties = properties;
		}

		public String getPrintLevel()  {
			return printLevel;
		}

		public void setPrintLevel(String printLevel) {
			this.printLevel = printLevel;
		}

		public String getTempFileDir() {
			return tempFileDir;
		}

		public void setTempFileDir(String tempFileDir) {
			this.tempFileDir = tempFileDir;
		}
	}

	private void printError(String m) {
		printMsg("error", m);
	}

	private void printDebug(String m) {
		printMsg("debug", m);
	}

	private void printMsg(String m) {
		printMsg("info", m);
	}

	private void printMsg(String level, String m) {

		// Quiet suppresses errors as well as info and debug output.
		if (_printLevel.equalsIgnoreCase("quiet"))   {
			return;
		}

		if ("error".equals(level)) {
			System.out.println("ERROR: " + m);
		} else if ("info".equals(level) && (_printLevel.equalsIgnoreCase("info") || 
																																_printLevel.equalsIgnoreCase("debug"))) {
			System.out.println(m);
		} else if ("debug".equals(level) && _printLevel.equalsIgnoreCase("debug")) {
			System.out.println("DEBUG: " + m);
		}
	}


	//***************************************************************************
	//******************                                    *********************
	//******************    main                            *********************
	//******************                                    *********************
	//***************************************************************************
	public static void main(String[] args) {
		Populator p = new Populator(args[0]);
		p.populate();

		//exit the VM explicitly so that all remaining threads stop
		System.exit(0);
	}
}
