package com.cymelia.docushare.impl.util.populator;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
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
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.rmi.Naming;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Holds the shared, mutable state of a run: the distribution lists and their cursors, the
 * creator-thread queue, the progress totals and the corpus stub; every driver and creator thread
 * reaches it through its parent reference.
 */
public class zipPopulator {

    private String configFileName = null;
    /**
     * Filled by loadConfig and read by every thread afterwards; null until populate has parsed the
     * file.
     */
    private PopulatorConfigBean populatorConfigBean = null;
    /**
     * Single admin session opened in populate and shared by every creator thread through
     * createDocument.
     */
    private DSSession dssession = null;

    /**
     * Each configured number of versions appears here as many times as its percent, so {1:100}
     * gives a list of one hundred 1s; nextVersionDistribution is the cursor getNumberOfVersions
     * walks and wraps.
     */
    ArrayList versionDistribution = new ArrayList (100);  // the list we use to pick numbers of versions out of
    int nextVersionDistribution = 0;

    /**
     * Drawn by getNumberOfDocsPerCollection with nextDocsPerCollection as its cursor.
     */
    ArrayList docsPerCollection = new ArrayList (100);  // the list we use to pick numbers out of
    int nextDocsPerCollection = 0;

    /**
     * Entry n is the File array of one directory; a directory configured at 30 percent fills 30
     * consecutive slots, and nextDirectory is the slot getNextFileName reads next.
     */
    ArrayList nextContentDirectoryContents = new ArrayList (100);  // a list which contains a list of files within a directory, i.e. nextContentDirectoryContents[0] is the list of files in directory 0
    int nextDirectory = 0;  // which directory we're going to use next
    /**
     * Parallel to nextContentDirectoryContents: slot n holds the index of the next file to hand
     * out from slot n's array, so slots filled from the same directory advance independently of
     * each other.
     */
    ArrayList nextFileWithinDirectory = new ArrayList (100);  // here we have the next file within a directory which will be used for each directory
    /**
     * Mime types repeated by percent; getNextCorpusMimeType shuffles it at the start of each pass
     * and walks it with nextMimeType.
     */
    ArrayList corpusMimeTypeDistribution = new ArrayList (100);
    int nextMimeType = 0;

    /**
     * Text sizes repeated by percent, consulted only when the chosen corpus mime type is txt;
     * nextTextFileSize is its cursor.
     */
    ArrayList textFileSizeDistribution = new ArrayList (100);
    int nextTextFileSize = 0;


    /**
     * Remote corpus stub from the RMI registry; null means no corpus, which makes createDocument
     * use default properties and files from the content directories.
     */
    private Corpus _corpus = null;

    /**
     * One of quiet, info or debug, compared case-insensitively in printMsg; replaced by the
     * configured printLevel in populate.
     */
    private String _printLevel = "info";

    /**
     * Only stores the path; nothing is read until populate runs loadConfig.
     */
    public zipPopulator (String theConfigFileName) {
        this.configFileName = theConfigFileName;
    }

    /**
    **  Loads the configuration, then runs a driver thread per root collection until all
    **  documents and their metadata have been written into zip files.
    */
    public void populate () {

        // Start time in milliseconds, printed in the opening banner and subtracted at the end to
        // report elapsed milliseconds.
        long t1 = System.currentTimeMillis();

        // Load the bean from the config file
        //
        try {

            // Parses the XML into populatorConfigBean; any parse or number-format failure lands in
            // the catch below and populate returns before any thread starts.
            loadConfig ();

            printMsg ("zip directory: " + populatorConfigBean.getZipDirectory() + ", document count per zip: " + populatorConfigBean.getDocumentCountPerZip() +
                    ", zipBaseFileName: " + populatorConfigBean.getZipBaseFileName() + ", dateFormat: " + populatorConfigBean.getDateFormat());
            // ZipStreamer builds every zip path from the directory and base name and a
            // SimpleDateFormat from the date format, so the run stops here instead of failing
            // inside a worker thread.
            if (populatorConfigBean.getZipDirectory() == null || populatorConfigBean.getZipBaseFileName() == null || populatorConfigBean.getDateFormat() == null) {
                printMsg ("Missing config entries for zip directory, base file name, or date format.  Quitting");
                System.exit (-1);
            }

            // The level is switched after the first message above has already been printed at the
            // default info level.
            String pl = populatorConfigBean.getPrintLevel();
            if (pl != null) {
                _printLevel = pl;
            }

            printDebug ("Print Level: " + _printLevel);

            printMsg ("=============================== starting at " + t1 + " ===============================");

            // locate the text corpus, if an RMI address is configured
            //
            String rmiAddress = populatorConfigBean.getTextCorpusRMIAddress();
            // Without an address the corpus stays null and every document takes the
            // default-prototype and content-directory path.
            if (rmiAddress != null) {
                try {
                    // Registry name in the java.rmi.Naming form //host/name; the configured
                    // address is inserted verbatim, so it may be a bare host or host:port.
                    String rmiName = "//" + rmiAddress + "/" + "CorpusImpl";
                    _corpus = (Corpus) Naming.lookup (rmiName);
                    if (_corpus != null) {
                        // getID doubles as a liveness probe: a null ID is treated the same as an
                        // unreachable corpus.
                        String ID = _corpus.getID();
                        if (ID != null) {
                            printMsg ("Corpus is available.  Uploaded documents will have real data.");
                        }
                        else {
                            printError ("Corpus appears to be unavailable. Uploaded documents will not have real data.");
                            _corpus = null;
                        }
                    }
                } catch (Exception e) {
                    // Lookup or remote-call failure is not fatal; the run continues with synthetic
                    // titles and sample files.
                    printError ("Unable to obtain the corpus from the rmiregistry on " + rmiAddress + ". Uploaded documents will not have real data.");
                    e.printStackTrace();
                    _corpus = null;
                }
            }
            else {
                printMsg ("Corpus is not configured.  Uploaded documents will not have real text.");
            }

            // capture the version distribution
            //
            Map versionDistributionMap = populatorConfigBean.getVersionDistribution();
            // Expands the percentage map into versionDistribution; with {1:100} the loop appends
            // the Integer 1 one hundred times at indexes 0 to 99, and with several keys their
            // blocks follow HashMap iteration order.
            int nextVersionEntry = 0;
            Iterator iter = versionDistributionMap.keySet().iterator();
            while (iter.hasNext()) {
                Integer numberOfVersions = (Integer) iter.next();
                int percentDesired = ((Integer)versionDistributionMap.get (numberOfVersions)).intValue();
                for (int i = 0 ; i < percentDesired ; i++) {
                    versionDistribution.add (nextVersionEntry++, numberOfVersions);
                }
            }

            // Only a map whose single key is 1 passes: {1:100} continues, while {1:80, 2:20} or a
            // map without key 1 exits; the percent itself is not checked here.
            if (versionDistributionMap.get (new Integer(1)) == null || versionDistributionMap.keySet().size() > 1) {
                printMsg ("Error in configuration:  the config setting 'versionDistribution' must indicate that 100% of the documents have 1 version");
                System.exit (-1);
            }

            // capture the directories which will be our content pool
            //
            Map contentDirectory = populatorConfigBean.getContentDirectory();
            // Same expansion for content directories: a directory at 40 percent contributes 40
            // slots that all reference one listFiles array, each slot with its own cursor starting
            // at 0.
            int nextDirectoryContentsEntry = 0;
            Iterator directoryIter = contentDirectory.keySet().iterator();
            while (directoryIter.hasNext()) {
                String nextPath = (String) directoryIter.next();
                int percentDesired = ((Integer)contentDirectory.get (nextPath)).intValue();
                // listFiles is taken once here, so files added to the directory later in the run
                // are not seen.
                File [] directoryContents = new File (nextPath).listFiles();
                for (int i = 0 ; i < percentDesired ; i++) {
                    nextContentDirectoryContents.add (nextDirectoryContentsEntry, directoryContents);
                    nextFileWithinDirectory.add (nextDirectoryContentsEntry++, new Integer(0));
                }
            }

            // capture the distribution of mime types for the content from the corpus
            //
            Map corpusMimeTypeMap = populatorConfigBean.getCorpusMimeTypes();
            // Builds corpusMimeTypeDistribution the same way; {pdf:25, txt:75} yields 25 pdf and
            // 75 txt entries.
            int nextCorpusMimeType = 0;
            Iterator mimeTypeIter = corpusMimeTypeMap.keySet().iterator();
            while (mimeTypeIter.hasNext()) {
                String nextType = (String) mimeTypeIter.next();
                int percentDesired = ((Integer)corpusMimeTypeMap.get (nextType)).intValue();
                for (int i = 0 ; i < percentDesired ; i++) {
                    corpusMimeTypeDistribution.add (nextCorpusMimeType++, nextType);
                }
            }


            // capture the distribution of text file sizes from the corpus when that's the type
            // 
            Map textFileSizeMap= populatorConfigBean.getTextFileSizes();
            // Builds textFileSizeDistribution; these sizes are handed to the corpus only for txt
            // content.
            int nextFileSize = 0;
            Iterator fileSizeIter = textFileSizeMap.keySet().iterator();
            while (fileSizeIter.hasNext()) {
                Integer nextSize = (Integer) fileSizeIter.next();
                int percentDesired = ((Integer)textFileSizeMap.get (nextSize)).intValue();
                for (int i = 0 ; i < percentDesired ; i++) {
                    textFileSizeDistribution.add (nextFileSize++, nextSize);
                }
            }

        } catch (Exception e) {
            // Configuration errors, including a missing map value or a non-integer percent, end
            // populate here without starting any thread.
            printError ("Cannot load config because of this error: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        // create our threads, and start them up
        //
        try {

            // One driver thread is created per root collection, so this count sizes both
            // driverThreads and usersPerRoot.
            int numberOfRoots = populatorConfigBean.getHierarchy().size();
            // Session opened as admin in the system domain; it supplies the class descriptors and
            // prototypes for every document built later.
            DSServer server = DSFactory.createServer (populatorConfigBean.getHostName(), populatorConfigBean.getPortNumber());

            dssession = server.createSession (server.getSystemDomain(), "admin", populatorConfigBean.getAdminPassword());

            // First, check to see if we have the userLevel value properly set
            //
            DSMenuPropDesc userLevelDesc = (DSMenuPropDesc)dssession.getDSClass("User").getPropDesc("userLevel");
            // Both comparisons must fail to exit, so either menu value lets the run proceed; only
            // the default of the User class is checked.
            if (!userLevelDesc.getDefaultValue().equals ("dsFull") && !userLevelDesc.getDefaultValue().equals ("cpx")) {
                System.out.println ("Cannot proceed.  The default user level for the users that I will create on this site is not 'dsFull' or 'cpx'."
                    + "  The resulting users will not be allowed to create documents");
                System.exit (-1);
            }

            // Now pick out the groups and users we're going to use.  Then spin off threads to do work.
            //
            getNextGroupHandle();

            // give each root its share of the user handles
            //
            ArrayList usersPerRoot = new ArrayList (numberOfRoots);  // each value will be an ArrayList containing the users for that particular root
            // Integer division gives each root the same number of handles: 10 users and 3 roots
            // give 3 handles per root, drawn in order from getNextUserHandle.
            for (String rootName : populatorConfigBean.getHierarchy().keySet()) {
                ArrayList<DSHandle> thisRootsUsers = new ArrayList<DSHandle>();
                for (int i = 0 ; i < populatorConfigBean.getNumberOfUsers() / numberOfRoots ; i++) {
                    thisRootsUsers.add (getNextUserHandle());
                }
                usersPerRoot.add (thisRootsUsers);
            }

            // Kept so the wait loop below can poll each driver's done flag and later flush its
            // ZipStreamer.
            DriverThread[] driverThreads = new DriverThread[numberOfRoots];
            // Static start values read by didThisMany to compute documents per second; set just
            // before the first driver starts so setup time is excluded.
            startDate = new Date();
            startTime = System.currentTimeMillis();

            // start a driver thread for each root collection
            //
            int next = 0;
            for (String rootName : populatorConfigBean.getHierarchy().keySet()) {
                // Each driver gets the next group handle and the full usersPerRoot list; its
                // constructor also takes four user handles from the shared cursor and opens no zip
                // yet.
                DriverThread d = new DriverThread (this, dssession, rootName, getNextGroupHandle(), populatorConfigBean, usersPerRoot);
                driverThreads [next++] = d;
                System.out.println ("Starting driver thread " + next);
                d.start();
            }

            // Let's wait here.  Main thread goes to sleep waking up every 10 seconds to
            // see if the queue is finally emptied out.
            //
            while (true) {

                boolean somebodysRunning = false;
                for (int i = 0 ; i < driverThreads.length ; i++) {
                    // Any driver still running means the whole round sleeps again; the break only
                    // stops scanning early.
                    if (!driverThreads[i].done()) {
                        somebodysRunning = true;
                        break;
                    }
                }

                if (!somebodysRunning) {
                    // It looks like the drivers are all done.  Now we have to wait around for the number of creators to drop to 0
                    //
                    printMsg ("no drivers left");

                    // Waits until no creator is running and no driver is still queued in
                    // createDocumentsBackground; flushing earlier would close a zip while creators
                    // may still add to it.
                    while (getNumberOfCreatorThreads() > 0 || getNumberOfWaiters() > 0) {
                        try {
                            Thread.currentThread().sleep (10000);
                        } catch (InterruptedException e) {}
                    }
                    // flush the zip streamer to a file
                    //
                    for (int i = 0 ; i < driverThreads.length ; i++) {
                        // flush writes metadata.xml as the last entry and closes the stream, so it
                        // runs once per driver, after every document has been added.
                        driverThreads[i].flush();
                    }
                    printMsg ("no background creators left");


                    printMsg ("Main populator has determined that everybody's done");
                    break;
                }

                // it looks like they're still running.  Check again after a sleep.
                //
                try {
                    // Ten-second poll interval; an interrupt only shortens the sleep and the loop
                    // checks again.
                    Thread.currentThread().sleep (10000);
                } catch (InterruptedException e) {}
            }
        } catch (Exception e) {
            // Covers session, descriptor and driver-construction failures; driver threads already
            // started keep running on their own.
            printError ("Failed to set up and run threads with this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        // Prints the elapsed milliseconds since t1, not a timestamp.
        printMsg ("=============================== ending at " + (System.currentTimeMillis() - t1) + " ===============================");
    }



    /**
     * Read by ZipStreamer's constructor, so it must be called only after loadConfig has run.
     */
    public PopulatorConfigBean getConfigBean () {
        return populatorConfigBean;
    }

    // used to get the number of versions to associate with each document.  Hands out the
    // configured distribution round-robin
    //
    public synchronized int getNumberOfVersions() {

        // Wraps the cursor before reading: with a 100-entry list the 101st call resets to 0 and
        // returns entry 0. Synchronized because every creator thread calls it through
        // createDocument.
        if (nextVersionDistribution == versionDistribution.size()) {
            nextVersionDistribution = 0;
        }
        return ((Integer) versionDistribution.get(nextVersionDistribution++)).intValue();
    }


    // used to get how many documents to put in each collection.  Hands out the
    // configured distribution round-robin
    //
    public synchronized int getNumberOfDocsPerCollection() {

        // Same wrap-then-read pattern as getNumberOfVersions, applied to docsPerCollection.
        if (nextDocsPerCollection == docsPerCollection.size()) {
            nextDocsPerCollection = 0;
        }
        return ((Integer) docsPerCollection.get(nextDocsPerCollection++)).intValue();
    }

    // choose the next directory to get the file from, and then choose the next file from
    // that directory to use.
    // Use a round-robin to give out directories in proportion to their appearance, and return the next
    // file from that directory
    //
    public synchronized String getNextFileName() {

        // Trace with directory A in slots 0 and 1 and B in slot 2: calls return A's file 0, A's
        // file 0 again from slot 1, then B's file 0; the fourth call wraps to slot 0 and returns
        // A's file 1.
        if (nextDirectory == nextContentDirectoryContents.size()) {
            nextDirectory = 0;
        }
        File [] filesInDirectory = (File [])nextContentDirectoryContents.get(nextDirectory);
        int nextFileToUse = ((Integer)nextFileWithinDirectory.get(nextDirectory)).intValue();
        // A slot whose cursor has reached the end of its array restarts at file 0, so a
        // directory's files repeat for as long as the run needs them.
        if (nextFileToUse == filesInDirectory.length) {
            nextFileToUse = 0;
        }
        // The advanced cursor is stored before returning, so the next visit to this slot gets the
        // following file.
        nextFileWithinDirectory.set (nextDirectory, new Integer (nextFileToUse + 1));
        nextDirectory++;
        // Returns the path as listed, which is relative or absolute depending on the configured
        // directory string.
        return filesInDirectory[nextFileToUse].getPath();
    }

    public synchronized String getNextCorpusMimeType() {
        // Wrap first, then shuffle whenever a pass starts at index 0: {pdf:25, txt:75} yields
        // exactly 25 pdf and 75 txt in every block of 100 calls, in a fresh random order each
        // block.
        if (nextMimeType == corpusMimeTypeDistribution.size()) {
            nextMimeType = 0;
        }
        if (nextMimeType == 0) {
            Collections.shuffle (corpusMimeTypeDistribution);
        }
        // With an empty corpusMimeTypes map the list is empty and this get throws
        // IndexOutOfBoundsException, so the config needs at least one entry whenever corpus files
        // are written.
        return (String) corpusMimeTypeDistribution.get (nextMimeType++);
    }

    public synchronized Integer getNextTextFileSize() {
        // Same shuffled-pass scheme as getNextCorpusMimeType; it is called only for txt files, so
        // its passes advance independently of the mime-type passes.
        if (nextTextFileSize == textFileSizeDistribution.size()) {
            nextTextFileSize = 0;
        }
        if (nextTextFileSize == 0) {
            Collections.shuffle (textFileSizeDistribution);
        }
        return (Integer) textFileSizeDistribution.get (nextTextFileSize++);
    }
    /**
     * Group handles collected by setupGroups; getNextGroup walks them with nextGroup and wraps at
     * the end.
     */
    ArrayList<DSHandle> groups = new ArrayList <DSHandle>();
    int nextGroup = 0;
    public synchronized DSHandle getNextGroup() {
        if (nextGroup == groups.size()) {
            nextGroup = 0;
        }
        return groups.get (nextGroup++);
    }

    /**
     * Fills groups with numberOfGroups handles: existing groups first, then newly created ones for
     * the remainder.
     */
    private void setupGroups (DSSession dssession, int numberOfGroups) throws DSException {

        // First see what we have lying around
        //
        DSObjectIterator iter = dssession.instances ("Group", DSSelectSet.NO_PROPERTIES);
        while (iter.hasNext()) {
            DSObject nextObject = iter.nextObject();
            // Handles with index below 11 are passed over; 11 is also the starting index of
            // getNextUserHandle and getNextGroupHandle.
            if (nextObject.getHandle().getIndex() < 11)
                continue;
            groups.add (nextObject.getHandle());
            if (groups.size() == numberOfGroups) {
                break;
            }
        }

        // Enough existing groups were found, so nothing is created.
        if (groups.size() == numberOfGroups)
            return;

        // Create what we don't have
        //
        DSProperties proto = dssession.getDSClass("Group").createPrototype();
        // The domain is set once on the reused prototype; only the title changes for each created
        // group.
        proto.setPropValue ("domain", dssession.getServer().getSystemDomain());
        while (groups.size() < numberOfGroups) {
            // The suffix is the current list size, so if 3 groups were found the created ones are
            // zippy_3, zippy_4 and onward until the count is reached.
            String groupName = "zippy_" + Integer.toString (groups.size());
            proto.setPropValue ("title", groupName);
            groups.add (dssession.createGroup(proto, null));
        }
    }


    /**
     *  Builds the properties for a document of the target class, picks its content file and
     *  adds both to the zip streamer.
     *
     *  @param rootCollectionHandle the path of the collection the document is placed in.
     *  @param nextOwner  the owner to be assigned to this object.
     *  @param aclEntries an array of AclEntries to be assigned to the object
     *  @param rootIDSuffix, what we should use to fashion the title out of.
     *  @returns true if the document was added, false if it was skipped
     */
    public boolean createDocument (String rootCollectionHandle, String nextOwner, DSAclEntry[] aclEntries, String rootIDSuffix,
            ZipStreamer zipStreamer) throws DSException

    {
        // Stays true; every failure path returns false directly instead of changing it.
        boolean result = true;
        // create the target document.  
        //
        int numberOfVersions = getNumberOfVersions();
        // Starts from whether a corpus stub exists and drops to false if gathering corpus data
        // fails below.
        boolean useTextCorpus = _corpus != null;
        DSProperties proto = null;
        String ID = null;
        Map paramMap = null;

        if (useTextCorpus) {
            try {

                // One corpus ID per document, so its properties and its content file come from the
                // same corpus entry.
                ID = _corpus.getID();

                DSClass dsc = dssession.getDSClass (populatorConfigBean.getTargetClass());  // pick up the desired class

                // getProperties fills a map of property name to String array from the configured
                // specs; createPrototype converts those strings to typed values on a fresh
                // prototype.
                paramMap =  getProperties (dsc, ID);  // get all the properties
                proto = createPrototype (dsc, paramMap);
            } catch (Exception e) {
                // Any corpus or conversion failure, including a required multi-valued property
                // with no value, leaves proto null and turns off corpus use for this document
                // only.
                printError ("Unable to gather data from corpus.  Document will not have real data");
                e.printStackTrace();

                useTextCorpus = false;
            }

        }

        // Reached when no corpus is configured or the corpus path failed; the prototype then
        // carries only class defaults plus the title and max_versions set below.
        if (proto == null) {
            printDebug ("Using default prototype");
            proto = dssession.getDSClass (populatorConfigBean.getTargetClass()).createPrototype();
        }


        // paramMap is non-null whenever useTextCorpus is still true, because both were set in the
        // same successful try block.
        boolean setTitle = useTextCorpus && paramMap.containsKey ("title");
        String title = null;

        if (setTitle) {
            // Only the first generated value is used; the prototype already holds the corpus title
            // when the class has a title property.
            title = ((String [])paramMap.get ("title")) [0];
        }
        else {
            // Synthetic title from the suffix, e.g. Doc_/Client_A/alpha/e0_3 for document 3 of the
            // first chunk of that collection; ZipStreamer later writes the title as DOC_ID.
            proto.setPropValue ("title", "Doc_" + rootIDSuffix);
        }
        // A distribution entry of 0 versions is raised to 1 before being stored.
        if (numberOfVersions == 0) {
            numberOfVersions = 1;
        }
        // Set after createPrototype, which skips max_versions, so this value is the one the
        // document carries.
        proto.setPropValue ("max_versions", new Integer(numberOfVersions));


        // Version and rendition prototypes get matching titles: the corpus title when there is
        // one, else Version_ or Rendition_ plus the suffix.
        DSProperties vProto = dssession.getDSClass ("Version").createPrototype();

        if (setTitle) {
            vProto.setPropValue ("title", title);
        }
        else {
            vProto.setPropValue ("title", "Version_" + rootIDSuffix);
        }

        DSProperties rProto = dssession.getDSClass ("Rendition").createPrototype();
        if (setTitle) {
            rProto.setPropValue ("title", title);
        }
        else {
            rProto.setPropValue ("title", "Rendition_" + rootIDSuffix);
        }

        // Pick up the file name for the content, and spin off creating the document.
        //
        String fileName = null;
        // Corpus-written files may be marked temporary; files from the content directories are
        // not, since they are reused for later documents.
        boolean fileIsTemporary = false;
        boolean realFileSuccessful = false;
        String tempFileDir = populatorConfigBean.getTempFileDir();
        // Corpus content is written only when content directories are not forced, the corpus is
        // live and a temp directory is configured; otherwise a content-directory file is used.
        if (!populatorConfigBean.getUseContentDirectory() && useTextCorpus && populatorConfigBean.getTempFileDir() != null) {
            FileOutputStream fos = null;
            try {
                // Constructing the file name and content is done by the corpus
                //
                String mimeType = getNextCorpusMimeType();  // use the next desired corpus mime type...if it's "txt" then we need to know the desired size
                // The corpus chooses the file name from the ID and mime type; the file is placed
                // directly under tempFileDir.
                fileName = tempFileDir + File.separator + _corpus.getFilename (ID, mimeType);
                int fileSize = 0;
                // Size 0 is passed for every non-txt type; for txt the next shuffled size is
                // drawn.
                if ("txt".equals (mimeType)) {
                    fileSize = getNextTextFileSize();
                }
                byte [] fileContent = _corpus.getFileContent (ID, fileName, fileSize); 
                
                // Write out the file received from the corpus to the temp files area.
                // Set a flag indicating whether this is a real file or not, so we can signal that the temporary file can be removed
                //
                fos = new FileOutputStream (new File (fileName));
                fos.write (fileContent);
                fos.flush();
                fos.close();
                // Nulling the stream tells the finally block it is already closed; if the write
                // throws, the finally block closes it instead.
                fos = null;
                // At debug level the flag stays false, so the file is not marked temporary to the
                // content element and remains on disk for inspection.
                if (!"debug".equals (_printLevel)) {
                    fileIsTemporary = true;   // so it will be flagged as temporary
                }

                // Set last, so any failure above sends control to the content-directory fallback
                // below.
                realFileSuccessful = true;
            } catch (Exception e) {
                // The corpus fileName assigned above is replaced by the fallback below, since
                // realFileSuccessful stays false.
                printError ("Unable to use corpus files, using sample content files instead");
                printError ("    It's because of this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
            }
            finally {
                try {
                    if (fos != null) { fos.close(); }
                } catch (Exception e) { }
            }
        }
        // Covers corpus failure as well as every run configured without corpus files.
        if (!realFileSuccessful) {
            // For whatever reason, we don't have a real file.  Go get the next one in the round-robin
            //
            fileName = getNextFileName();
            fileIsTemporary = false;  // we're using files which are available for the entire time
        }
        // A null or empty name skips the document with false rather than throwing.
        if (fileName != null && fileName.length() != 0) {  // OK...we have a file to upload
            try {
                FileContentElement fce = null;
                try {
                    // The temporary flag travels with the content element; ZipStreamer opens,
                    // reads and closes it when the document is added.
                    fce = new FileContentElement (fileName, fileIsTemporary);
                    if (fce == null) {
                        printError ("Failed to get a FileContentElement for " + fileName + ".  Skipping this document.");
                        return false;
                    }
                } catch (Exception e) {
                    printError ("Exception while creating the FileContentElement.  Skipping this document.");
                    e.printStackTrace();
                    return false;
                }

                // The class descriptor is looked up again because ZipStreamer needs property types
                // to format each value; the parent argument is the collection path string built by
                // the driver.
                zipStreamer.addDocumentData (proto, fce, rootCollectionHandle, nextOwner, aclEntries, dssession.getDSClass (populatorConfigBean.getTargetClass()));
                printDebug ("Document created: " + title);
            } catch (DSContentElementException dscee) {
                printError ("DSContentElementException while creating the document.  Skipping this document.");
                dscee.printStackTrace();
                return false;
            } catch (ContentNotFoundException cnfe) {
                printError ("ContentNotFoundException while creating the document.  Skipping this document.");
                cnfe.printStackTrace();
                return false;
            } catch (ContentStoreException cse) {
                printError ("ContentStoreException while creating the document.  Skipping this document.");
                cse.printStackTrace();
                return false;
            } catch (DSException dse) {
                // Error code 1109 skips only this document, as its message says; every other
                // DSException ends the process.
                if (dse.getErrorCode() == 1109) {
                    printError ("Got 'timed out waiting for connections' while creating the document.  Skipping this document.");
                    dse.printStackTrace();
                    return false;
                }
                else {
                    printError ("Got this exception in createDocument: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
                    printError ("This is pretty serious. Probably can't create documents any longer.  Exiting...");
                    dse.printStackTrace();
                    // System.exit stops the JVM for every thread, so zips not yet flushed by
                    // populate are left without their metadata.xml entry.
                    System.exit(0);
                }
            } catch (Exception e) {
                  // FileNotFoundException has no clause of its own above, so it is singled out
                  // here as the one survivable case among generic exceptions.
                  if (e instanceof FileNotFoundException) {
                      printError ("FileNotFoundException while creating the document.  Skipping this document.");
                      e.printStackTrace();
                      return false;
                  }
                  else {
                      printError ("Got this exception in createDocument: " + e.getClass().getName() + " with this message: " + e.getMessage());
                      printError ("This is serious. Probably can't create documents any longer.  Exiting...");
                      e.printStackTrace();
                      System.exit(0);
                  }
            }
        }
        else {
            // We can't do anything with it, there is no file name to work with
            //
            printError ("Failed to get a file name.  Skipping this document.");
            return false;
        }

        // Reached when the document was added, and also when ZipStreamer skipped it as a duplicate
        // name, since that path returns normally too.
        return result;
    }

    /**
     * Counter behind the sequence corpus type; it is incremented before use, so the first value is
     * 2 and 100 is followed by 1.
     */
    int sequenceValue = 1;
    /**
     * Source for the number corpus type, giving values 0 to 99999.
     */
    Random random = new Random();
    /**
     * Counter behind the unique corpus type; it is post-incremented, so values run 1, 2, 3 and
     * onward for the whole run.
     */
    int nextUniqueValue = 1;

    /**
        Get the property values for the given class from the configured property specs.
        The specs are separated by ';', each one looks like so:
        <propName>:<corpus type>#numberOfValues

        Examples:
        ------------------------------------------------------------------------------------------------------
        |title:title#1;subject:word#5;                                                                       |
        |                                                                                                    |
        | Generates a single title, and 5 values for 'subject'.                                              |
        ------------------------------------------------------------------------------------------------------

        ------------------------------------------------------------------------------------------------------
        |searchable_transcription:block#1                                                                    |
        |                                                                                                    |
        | The value generated will be a block of text from the corpus.                                       |
        ------------------------------------------------------------------------------------------------------

        PARAMETERS:  ID - the corpus ID to be used
                     dsc - DSClass
    */
    private Map getProperties (DSClass dsc, String ID) throws Exception {

        // Map from property name to String array; an unset properties setting yields an empty map.
        Map m = new HashMap();
        String ps = populatorConfigBean.getProperties();

        if (ps != null) {

            // String.split drops trailing empty strings, so a closing semicolon as in
            // title:title#1; adds no empty spec.
            String[] propertySpecs = ps.split (";");
            for (int i = 0 ; i < propertySpecs.length ; i++) {
                String propertySpec = propertySpecs[i];
                // For subject:word#5 the colon is at index 7 and the pound at 12, giving propName
                // subject, tcType word and quantity 5.
                int colonIdx = propertySpec.indexOf(":");
                int poundIdx = propertySpec.indexOf("#");
                if (colonIdx != -1 && poundIdx != -1) {
                    String propName = propertySpec.substring (0, colonIdx);
                    DSPropDesc propDesc = dsc.getPropDesc (propName);
                    // Names unknown to the class are logged and skipped rather than failing the
                    // document.
                    if (propDesc != null) {

                        int maxSize = 0;
                        // For type codes 10, 11 and 12 maxSize is the descriptor's size and is
                        // passed to the corpus as a limit; other accepted types keep 0, and an
                        // unsupported type is only logged and still processed.
                        if (10 == propDesc.getType() || 11 == propDesc.getType() || 12 == propDesc.getType()) {
                            maxSize = ((DSStringPropDesc)propDesc).size();
                        }
                        else if (propDesc.getType() == DSPropTypes.STRING || propDesc.getType() == DSPropTypes.INTEGER || propDesc.getType() == DSPropTypes.TEXT
                            || propDesc.getType() == DSPropTypes.TITLE || propDesc.getType() == DSPropTypes.DATE) {
                            // we're ok
                        }
                        else {
                            printError ("Unsupported property type: " + propDesc.getType());
                        }

                        String tcType = propertySpec.substring (colonIdx + 1, poundIdx);
                        // A non-numeric quantity throws NumberFormatException, which escapes to
                        // createDocument and turns off corpus data for that document.
                        int quantity = Integer.parseInt (propertySpec.substring (poundIdx + 1));
                        // Pre-sized to quantity so the per-value generators can fill it by index;
                        // the word branch replaces it with the corpus array.
                        String[] values = new String [quantity];
                        if ("word".equals (tcType)) {  // a word from the corpus
                            // Each word is cut to the descriptor size; the cast to
                            // DSStringPropDesc means a non-string descriptor throws
                            // ClassCastException here, which createDocument treats as a corpus
                            // failure.
                            values = _corpus.getWords (ID, quantity);
                            for (int k = 0 ; k < values.length ; k++) {
                                if (values[k] != null) {
                                    values[k] = values[k].substring (0, Math.min (((DSStringPropDesc)propDesc).size(), values[k].length()));
                                }
                            }
                        }
                        else if ("title".equals (tcType)) { // a title from the corpus
                            for (int j = 0 ; j < quantity ; j++) {
                                // maxSize goes to the corpus and the result is still truncated to
                                // the descriptor size, so a descriptor of size 64 keeps at most 64
                                // characters.
                                String value = _corpus.getTitle (ID, maxSize);
                                values[j] = value.substring (0, Math.min (((DSStringPropDesc)propDesc).size(), value.length()));
                            }
                        }
                        else if ("sentence".equals (tcType)) {  // a sentence from the corpus
                            for (int j = 0 ; j < quantity ; j++) {
                                String value = null;
                                int tries = 0;
                                // Asks the corpus again while it returns null or an empty string,
                                // for up to ten calls in all.
                                while (((value = _corpus.getSentence (ID, maxSize)) == null || value.length() == 0) && ++tries < 10) {
                                    if (tries >= 10) {
                                        value = "This is fake data stuffed in because the corpus has a problem";
                                    }
                                }
                                values[j] = value.substring (0, Math.min (((DSStringPropDesc)propDesc).size(), value.length()));
                            }
                        }
                        else if ("block".equals (tcType)) {  // a block of text from the corpus
                            for (int j = 0 ; j < quantity ; j++) {
                                String value = _corpus.getTextBlock (ID, maxSize);
                                values[j] = value.substring (0, Math.min (((DSStringPropDesc)propDesc).size(), value.length()));
                            }
                        }
                        else if ("name".equals (tcType)) {  // full name <First Name <space> last Name>
                            for (int j = 0 ; j < quantity ; j++) {
                                String[] n = _corpus.getUsername();
                                // Joins element 1 and element 0 of the corpus answer with a single
                                // space.
                                values[j] = n[1] + " " + n[0];
                            }
                        }
                        else if ("number".equals (tcType)) {  // a random integer
                            // Only values[0] is filled for number, sequence, unique and date; with
                            // a quantity above 1 the remaining slots stay null.
                            values[0] = new Integer (random.nextInt (100000)).toString();
                        }
                        else if ("sequence".equals (tcType)) {  // a sequence of integers from 1..100
                            sequenceValue++;
                            // Wraps after 100: a value of 100 is followed by 1.
                            if (sequenceValue > 100) {
                                sequenceValue = 1;
                            }
                            values[0] = new Integer (sequenceValue).toString();
                        }
                        else if ("unique".equals (tcType)) {  // a counter which keeps going up
                            values[0] = new Integer (nextUniqueValue++).toString();
                        }
                        else if ("date".equals (tcType)) {  // a date, in the form yyyy-MM-dd'T'HH:mm:ss'Z'
                            // Formats the current moment in the same pattern that convertValueToDs
                            // tries first.
                            values[0] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
                        }
                        else {
                            printError ("Unknown text corpus type: " + tcType);
                            // An unknown type adds no entry for this property; processing
                            // continues with the next spec.
                            continue;
                        }
                        // Every stored array passes through sanitizeValues, which may drop null
                        // slots and filter characters.
                        m.put (propName, sanitizeValues (values, propDesc.getType()));
                    }
                    else {
                        printError ("No propdesc for " + propName);
                    }
                }
                else {
                    printError ("Invalid property spec: " + propertySpec + ", skipping property.");
                }
            }
        }
        return m;
    }

    /**
     * Filters generated values when sanitizeData is on; otherwise the same array is returned, null
     * slots included.
     */
    private String [] sanitizeValues (String [] values, int propType) {

        if (!populatorConfigBean.getSanitizeData()) {
            return values;
        }
        List <String> finalValues = new ArrayList <String> ();

        for (int i = 0 ; i < values.length ; i++) {
            // Null slots, such as the unused positions of a single-value generator, are dropped
            // rather than copied.
            if (values[i] != null) {
                // Take the value and chop out the characters we don't want to keep
                //
                switch (propType) {
                // Character filtering applies only to these type codes; every other type keeps its
                // value unchanged.
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 20:
                case 21:
                {
                    StringBuffer finalString = new StringBuffer();
                    for (int nextChar = 0 ; nextChar < values[i].length() ; nextChar++) {
                        // Alphanumeric mode keeps spaces, digits and letters, so a-b 1! becomes ab
                        // 1; other whitespace such as tabs is removed.
                        if (populatorConfigBean.getJustKeepAlphaNumericAndBlank()) {
                            String theChar = values[i].substring (nextChar, nextChar + 1);
                            if (theChar.equals (" ") || Character.isDigit (theChar.charAt (0)) || Character.isLetter (theChar.charAt (0))) {
                                finalString.append (theChar);
                            }
                        }
                        else {
                            // Otherwise only chars of type UNASSIGNED are dropped; each char is
                            // tested alone, so surrogate halves are kept because their type is
                            // SURROGATE.
                            if (keepThisCharacter (values[i].charAt (nextChar))) {
                                finalString.append (values[i].substring (nextChar, nextChar + 1));
                            }
                        }
                    }
                    finalValues.add (finalString.toString());
                    break;
                }
                default: {
                    finalValues.add (values[i]);
                    break;
                }
                }
            }
        }
        // If every slot was null or the array was empty, the result is the single value FAKE DATA,
        // so the returned array always holds at least one value.
        if (finalValues.size() == 0) {
            finalValues.add ("FAKE DATA");
        }
        return finalValues.toArray (new String [finalValues.size()]);
    }

    /**
     * True for any char that Java assigns a general category, which covers letters, punctuation,
     * symbols and controls alike.
     */
    private boolean keepThisCharacter (char c) {
        return Character.getType (c) != Character.UNASSIGNED;
    }

    /**
     * Builds a fresh prototype of dsclass and sets each mapped property in its typed form; it
     * throws only for a required multi-valued property without values or a failed conversion.
     */
    private DSProperties createPrototype (DSClass dsclass, Map paramMap) throws Exception {

        DSProperties prototype = dsclass.createPrototype();

       for (Iterator names = paramMap.keySet().iterator() ; names.hasNext() ; ) {

            // Setup...
            //
            String name = (String) names.next();
            DSPropDesc propdesc = dsclass.getPropDesc (name);

            // content_type and max_versions are never copied from the map; createDocument sets
            // max_versions itself afterwards.
            if ("content_type".equals (name))
                continue;
            else if ("max_versions".equals (name)) {
                continue;
            }

            // Now we have a valid property, get the values as an object, and add that to the
            // prototype...prep the new property with either a single string or an array, depending
            // on whether it's multi-valued
            //
            if (propdesc != null) {
                Object oValue = null;

                // At this point, we have the prop desc for the property, and we have the value as a string, unless the
                // value comes to us as a string array.  We handle any conversion here, i.e. for dates and integers, etc.
                // Even if there are multiple values to be set in the property we know its type, because they all have the same
                // type, so we can convert to the proper object.
                //
                if (!propdesc.isMultiValued()) {
                    // Single-valued properties receive one string: several generated values are
                    // joined with spaces, so {red, green} becomes red green before conversion.
                    String[] sValues = (String []) paramMap.get (name);

                    String sValue = null;
                    if (sValues.length > 1) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0 ; i < sValues.length ; i++) {
                            sb.append (sValues[i] + " ");  // final result not nec. valid value for single-valued.
                        }
                        sValue = sb.toString().trim();
                    }
                    else {
                        sValue = sValues[0];
                    }

                    // A required property with no value gets a placeholder so the document can
                    // proceed; an optional one is left at the class default.
                    if (sValue == null || sValue.length() == 0) {
                        if (propdesc.isRequired()) {
                            printError ("Required property [ " + name + " ] had no value.  Substituting a fake value and going on");
                            sValue = "Corpus Busted Fake Value";   // we don't throw the exception, why upset the apple cart?
                        } else {
                            printDebug ("No value provided -- property [" + name + "] will have the default value");
                            continue;
                        }
                    }
                    // Converted by the descriptor's type code; a date string, for instance,
                    // becomes a Date, or null when neither pattern matches.
                    oValue = convertValueToDs (dsclass, name, sValue);
                } else {
                    String[] saValue = (String []) paramMap.get (name);
                    // Unlike the single-valued branch, a required multi-valued property without
                    // values throws, which makes createDocument fall back to the default
                    // prototype.
                    if (saValue == null || saValue.length == 0) {
                        if (propdesc.isRequired()) {
                            printError ("Required property [ " + name + " ] had no value");
                            throw new Exception ("Value for required property not provided");
                        } else {
                            printDebug ("No value provided -- property [" + name + "] will have the default value");
                            continue;
                        }
                    } else {
                        // At this point, if it's a multi-value prop, it's an array of strings.  Menu values
                        // are converted to their menu ids.
                        //
                        if (propdesc.getType() == DSPropTypes.MENU) {
                            printDebug ("Processing multivalued menu with [" + saValue.length + "] values");
                            for (int i = 0 ; i < saValue.length ; i++) {
                                printDebug ("Attempting to convert menu item value: " + saValue[i]);
                                saValue[i] = (String) convertValueToDs (dsclass, name, saValue[i]);
                                printDebug ("Converted menu item to value: " + saValue[i]);
                            }
                        }
                    }
                    // Other multi-valued types are set as the raw String array, without per-type
                    // conversion.
                    oValue = saValue;  // then try to use that
                }

                // A null here, such as an unparseable date, leaves the property at its default
                // instead of setting null.
                if (oValue != null) {
                    printDebug("setting prop: " + name + " with value " + oValue);
                    prototype.setPropValue (name, oValue);

                }
                else {
                    printDebug ("property [ " + name + " ] has no value, using default");
                }
            }
            else {
                printDebug ("No such property for this class -- Skipping this property: " + name);
            }
        }
        return prototype;
    }

    private Object convertValueToDs (DSClass dsclass, String propname, String value)  throws Exception {

        // A null class gives null, which createPrototype treats as no value.
        if (dsclass == null) {
            return null;
        }

        DSPropDesc propdesc = dsclass.getPropDesc (propname);
        int type = propdesc.getType();

        // Type code 10 returns early, truncated to the descriptor size: size 5 turns abcdefgh into
        // abcde.
        if (type == 10) {
            return value.substring (0, Math.min (((DSStringPropDesc)propdesc).size(), value.length()));
        }


        Object newValue = null;
        switch (type) {
            case 4: {
                try {
                    printDebug ("Converting [" + value + "] to a date");
                    SimpleDateFormat dateFormatter = null;
                    // Start by testing for iso 8601 date format
                    dateFormatter = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    // The quoted Z in the pattern is matched as a literal, not as a zone, so GMT
                    // is set explicitly to read the value as UTC.
                    dateFormatter.setTimeZone (TimeZone.getTimeZone("GMT"));

                    printDebug ("Attempting to parse as a ISO date");
                    newValue = dateFormatter.parse (value, new ParsePosition (0));

                    if (newValue == null) {
                        printDebug ("Not an ISO date, attempting to parse as a RFC date");
                        // Try to parse an RFC date as the second choice
                        dateFormatter = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                        newValue = dateFormatter.parse (value, new ParsePosition (0));

                    }
                    // A value matching neither pattern returns null, and createPrototype then
                    // leaves the property unset.
                    if (newValue == null) {
                        printDebug ("Not a RFC date either...nothing left to try");
                    }
                    else {
                        printDebug ("Date object created: " + ((Date)newValue).toString());
                    }
                } catch (Exception e) {
                    printError ("Exception thrown will converting value to a Date object, reason: " + e.getMessage());
                }
            }
            break;

            case 1:
                // new Integer throws NumberFormatException for non-numeric text, which propagates
                // out to createDocument.
                newValue = new Integer (value);
                break;

            case 2:
                newValue = new Float (value);
                break;

            case 3:{
                boolean bValue = false;
                // Only true in any letter case or the string 1 counts as true; every other value,
                // including yes, gives false.
                if ("true".equalsIgnoreCase (value) || "1".equals (value)) {
                    bValue = true;
                }
                newValue = new Boolean (bValue);
                break;
            }
            case 20: {  // Either in the form name=id, in which case the id is used, or just the menu index
                if (propdesc == null) {
                    printError ("Must provide a propdesc for menu objects");
                    throw new DSException (DSException.INVALID_DATA, "Must provide a DSPropDesc for menu objects");
                }
                // In the name=id form, Red=7 yields 7 as the stored value and the text before the
                // equals sign is ignored.
                int equalIndex = value.indexOf ("=");
                if (equalIndex != -1) {
                    newValue = value.substring (equalIndex + 1);
                }
                else {
                    // Otherwise the whole value is a menu index: 2 selects items[2], and an index
                    // at or past the item count throws.
                    int index = new Integer(value).intValue();
                    DSMenuPropDesc menu = (DSMenuPropDesc)propdesc;
                    String[] items = menu.getMenuItems();
                    if (index >= items.length) {
                        printError ("Menu index out of range");
                        throw new Exception ("Menu index out of range");
                    }
                    else {
                        newValue = items[index];
                    }
                }
                printDebug ("Menu ID: " + newValue);
                break;
            }
            default: {
                printDebug ("DSPropType " + type + " not explicitly handled. Returning value string as is.");
                // Unhandled type codes pass the original string through.
                newValue = value;
                break;
            }
        }
        return newValue;
    }

    /**
    *  Hands out the next user handles round-robin; no users are actually created.
    */
    public ArrayList<DSHandle> createUsers (int numberToCreate) throws DSException {

        // Consumes numberToCreate positions of the shared user cursor; the handles are built
        // locally from indexes and refer to whatever users exist there.
        ArrayList<DSHandle> createdHandles = new ArrayList <DSHandle> ();

        for (int i = 0 ; i < numberToCreate ; i++) {
            createdHandles.add (getNextUserHandle());
        }
        return createdHandles;
    }

    /**
     * Starts at 11 and wraps once the offset exceeds numberOfUsers: with numberOfUsers 3 it hands
     * out 11, 12, 13, 14 and then 11 again.
     */
    long nextUserHandleIndex = 11;
    /**
     * Synchronized because populate, the driver constructors and every running driver draw from
     * this cursor.
     */
    public synchronized DSHandle getNextUserHandle () {
        if (nextUserHandleIndex - 11 > populatorConfigBean.getNumberOfUsers()) {
           nextUserHandleIndex = 11;
        }
        return new DSHandle ("User", nextUserHandleIndex++);
    }

    /**
     * Same scheme for groups: with the default of 50 groups it cycles through indexes 11 to 61.
     */
    long nextGroupHandleIndex = 11;
    public synchronized DSHandle getNextGroupHandle () {
        if (nextGroupHandleIndex - 11 > populatorConfigBean.getNumberOfGroups()) {
           nextGroupHandleIndex = 11;
        }
        return new DSHandle ("Group", nextGroupHandleIndex++);
    }


    /**
     * FIFO queue of threads blocked in createDocumentsBackground; it is also the lock guarding
     * numberOfCreatorThreads.
     */
    private ArrayList sleeperList = new ArrayList();
    /**
     * Creators currently running; incremented when one starts and decremented in createThreadDone.
     */
    private int numberOfCreatorThreads = 0;

    /**
     *  NOTE:  this call waits until we have less than #numberOfThreads threads running
     *  before returning.
     */
    public void createDocumentsBackground (int numberOfDocs, String parentCollection, DSAclEntry[] aclEntries, DriverThread caller, String rootIDSuffix,
            ZipStreamer zipStreamer) throws DSException {
        synchronized (sleeperList) {
            // The fast path is taken only when nobody is queued, so a newcomer cannot start a
            // creator ahead of threads already waiting.
            if (sleeperList.size() == 0 && numberOfCreatorThreads < populatorConfigBean.getNumberOfThreads()) {
                numberOfCreatorThreads++;
                DocCreatorThread docThread = new DocCreatorThread (this, numberOfDocs, parentCollection, aclEntries, caller, rootIDSuffix, zipStreamer);
                docThread.start();  // we're good to go, and we're not too many.
                return;
            }
            // Enqueued under the same lock createThreadDone uses, so a finishing creator sees this
            // waiter and interrupts it.
            sleeperList.add (Thread.currentThread());
        }

        // since we're here, it looks like we have to wait until a creator thread is freed up
        //
        printMsg ("A thread will have to sleep, to wait for a Document Creator to be freed up");
        while (true) {

            synchronized (sleeperList) {
                // Only the head of the queue may start a creator, and only while the count is
                // below numberOfThreads; with numberOfThreads 0 no creator can start and the
                // caller keeps waiting.
                if (sleeperList.size() > 0 && ((Thread)sleeperList.get(0)).equals (Thread.currentThread())
                        && numberOfCreatorThreads < populatorConfigBean.getNumberOfThreads()) {

                    numberOfCreatorThreads++;
                    DocCreatorThread docThread = new DocCreatorThread (this, numberOfDocs, parentCollection, aclEntries, caller, rootIDSuffix, zipStreamer);
                    docThread.start();
                    printMsg ("createDocumentsBackground:  started a thread for this winner: " + (Thread)sleeperList.get(0));
                    // Removed after starting its creator, so the next waiter becomes head for the
                    // following release.
                    sleeperList.remove(0);
                    break;
                }
            }
            // not our turn yet, sleep until woken up or the timeout passes
            try {
                // Woken early by createThreadDone's interrupt or after ten seconds; an interrupt
                // delivered while not sleeping makes the next sleep throw at once, so a wakeup is
                // not lost.
                Thread.currentThread().sleep (10000);
            } catch (InterruptedException e) {}
        }
        printMsg ("createDocumentsBackground: A thread has been woken up, because a Document Creator has been freed up");
    }

    /**
     *  we use this to mark the fact that a creator thread is done.  When they exit, they call this, which comes around, checks to see if a sleeper
     * is sleeping, and if so, it wakes up the one at the head of the queue
     */
    public void createThreadDone () {

        // Called from every creator's run method on both success and failure, so each started
        // creator frees its slot once.
        synchronized (sleeperList) {
            printMsg ("createThreadDone: decrementing the number of creator threads since we gave one back, to " + (numberOfCreatorThreads-1));
            numberOfCreatorThreads--;
            // Interrupts only the head of the queue, since only that thread may start the next
            // creator.
            if (sleeperList.size() > 0) {
                printMsg ("createThreadDone: Since there are sleepers, I'll wake up this one: " + sleeperList.get(0));
                ((Thread)sleeperList.get (0)).interrupt();
            }
        }
    }

    /**
     * Polled by populate's final wait loop together with getNumberOfWaiters.
     */
    public int getNumberOfCreatorThreads() {
        return numberOfCreatorThreads;
    }

    /**
     * Counts driver threads still queued for a creator slot.
     */
    public int getNumberOfWaiters() {
        return sleeperList.size();
    }

    /**
     * Running total across all creators; startDate and startTime are static and set by populate
     * just before the drivers start.
     */
    private int totalDocsDone = 0;
    private static Date startDate = null;
    private static long startTime = 0;
    public void didThisMany (int thisMany) {

        // Worked example: 500 documents after 100 seconds gives DPS 5; with numberOfDocs 2000
        // there are 1500 left and an estimate of 300 seconds.
        totalDocsDone += thisMany;
        int numberOfDocs = populatorConfigBean.getNumberOfDocs();
        long elapsedTime = (System.currentTimeMillis() - startTime) / 1000;
        // Sentinel rate for the first second, when elapsedTime is 0; the estimate then rounds down
        // to 0.
        int DPS = 99999999;
        if (elapsedTime != 0) {
            DPS = totalDocsDone / (int) elapsedTime;
        }
        int docsRemaining = numberOfDocs - totalDocsDone;
        int estimatedTime = 0;
        // Integer division makes DPS 0 whenever fewer documents than seconds have passed, and the
        // estimate then stays 0.
        if (DPS != 0) {
            estimatedTime = docsRemaining / DPS;
        }

        printMsg ("COMPLETED " + totalDocsDone + " documents so far out of " + numberOfDocs + " total.");
        printMsg ("Start time: " + startDate + ", current time: " + new Date());
        printMsg ("Elapsed time: " + elapsedTime + " seconds, DPS: " + DPS);
        printMsg ("Documents Remaining: " + docsRemaining + ", estimated time until completion: " + estimatedTime + " seconds.");
    }



    private void loadConfig ()
      throws Exception {

        // Requests the Xerces SAX parser by class name, so Xerces must be on the classpath.
        XMLReader r = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        // External general and parameter entities are turned off, so the config file cannot pull
        // in other files or URLs.
        r.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        r.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        // The handler builds its own PopulatorConfigBean while parsing; the bean is read only
        // after parse returns.
        PopulatorContentHandler contentHandler = new PopulatorContentHandler ();
        InputSource inputSource  = new InputSource (new FileInputStream (new File (configFileName)));

        r.setContentHandler (contentHandler);
        r.parse (inputSource);

        populatorConfigBean = contentHandler.getConfigBean();
    }

    private void printError (String m) {
        printMsg ("error", m);
    }
    private void printDebug (String m) {
        printMsg ("debug", m);
    }
    private void printMsg (String m) {
        printMsg ("info", m);
    }
    /**
     * quiet suppresses everything; errors print at any other level, info prints at info or debug,
     * and debug only at debug, so an unrecognized level such as verbose shows only errors.
     */
    private void printMsg (String level, String m) {
        
        if (_printLevel.equalsIgnoreCase ("quiet")) {
            return;
        }
        if ("error".equals (level)) {
// All output goes to standard output, errors included.
System.out.println ("ERROR: " + m);
        }
        else if ("info".equals (level) && (_printLevel.equalsIgnoreCase ("info") || _printLevel.equalsIgnoreCase ("debug"))) {
System.out.println (m);
        }
        else if ("debug".equals (level)) {
            if (_printLevel.equalsIgnoreCase ("debug")) {
System.out.println ("DEBUG: " + m);
            }
        }
    }

    public static void main (String[] args) {
        // args[0] is the config file path; running without an argument throws
        // ArrayIndexOutOfBoundsException before anything starts.
        zipPopulator p = new zipPopulator (args[0]);
        p.populate ();
        // Exit status 0 is used whether populate finished or returned early on an error.
        System.exit (0);
    }

    /**
     * Plain holder filled by PopulatorContentHandler during parsing and read afterwards by
     * populate, the drivers, creators and ZipStreamer.
     */
    class PopulatorConfigBean {

        private String adminPassword = null;
        private String hostName = null;
        private int portNumber = 0;
        private int percentOrphans = 0;
        private int numberOfDocs = 0;
        private int averagePercentAccessible = 0;
        /**
         * Maps each distribution key to its percent, as read from XML attributes; populate expands
         * such maps into the outer lists.
         */
        private Map docsPerCollection = new HashMap();
        private int collectionsPerCollection = 0;
        private int percentDocsInMultipleCollections = 0;
        private int numberOfUsers = 0;
        /**
         * Defaults apply when the config omits the element: 50 groups here, and likewise 25
         * documents per zip, class Document and level info below.
         */
        private int numberOfGroups = 50;
        private String userSeedName = null;

        /**
         * Upper bound on concurrently running creator threads, enforced by
         * createDocumentsBackground.
         */
        private int numberOfThreads = 0;
        private Map versionDistribution = new HashMap();
        private Map contentDirectory = new HashMap();
        /**
         * When true, corpus content files are not written and every document takes a file from the
         * content directories.
         */
        private boolean useContentDirectory = false;

        private Map corpusMimeTypes = new HashMap();
        private Map textFileSizes = new HashMap();

        /**
         * Documents per parent collection; createNextLevel rounds it up to whole chunks of 50.
         */
        private int childDocumentCount;


        private ArrayList rootCollections = new ArrayList();

        /**
         * Host part of the RMI registry name built in populate.
         */
        private String textCorpusRMIAddress = null;

        /**
         * Semicolon-separated name:type#count specs consumed by getProperties.
         */
        private String properties = null;

        private String targetClass = "Document";

        private String printLevel = "info";

        /**
         * Directory where corpus-generated content files are written; without it corpus content
         * files are not used.
         */
        private String tempFileDir = null;

        /**
         * Prefix joined directly with the base name and index, so it needs its own trailing
         * separator.
         */
        private String zipDirectory = null;
        private int documentCountPerZip = 25;
        private String zipBaseFileName = null;
        /**
         * SimpleDateFormat pattern for date properties in metadata.xml, also recorded in each date
         * element's format attribute.
         */
        private String dateFormat = null;

        /**
         * sanitizeData turns on sanitizeValues; justKeepAlphaNumericAndBlank chooses the stricter
         * alphanumeric filter.
         */
        private boolean sanitizeData = false;
        private boolean justKeepAlphaNumericAndBlank = false;

        // we have a hashmap of root collections.  Each entry will be
        // a hashmap whose key is the name of the grandparent collection and it's entry will be a list of
        // child collections.  The form of the path will be:
        //      <rootCollection>/<grandparent>/<parent>
        //
        private HashMap <String, HashMap <String, ArrayList<String>>> hierarchy = new HashMap <String, HashMap <String, ArrayList<String>>>();

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getAdminPassword() {
            return adminPassword;
        }

        public void setAdminPassword(String adminPassword) {
            this.adminPassword = adminPassword;
        }

        public int getPortNumber() {
            return portNumber;
        }

        public void setPortNumber(int portNumber) {
            this.portNumber = portNumber;
        }

        public int getPercentOrphans() {
            return percentOrphans;
        }

        public void setPercentOrphans(int percentOrphans) {
            this.percentOrphans = percentOrphans;
        }

        public int getNumberOfDocs() {
            return numberOfDocs;
        }

        public void setNumberOfDocs(int numberOfDocs) {
            this.numberOfDocs = numberOfDocs;
        }

        public int getAveragePercentAccessible() {
            return averagePercentAccessible;
        }

        public void setAveragePercentAccessible(int averagePercentAccessible) {
            this.averagePercentAccessible = averagePercentAccessible;
        }

        public Map getDocsPerCollection() {
            return docsPerCollection;
        }

        public void setDocsPerCollection(Map docsPerCollection) {
            this.docsPerCollection = docsPerCollection;
        }

        public int getCollectionsPerCollection() {
            return collectionsPerCollection;
        }

        public void setCollectionsPerCollection(int collectionsPerCollection) {
            this.collectionsPerCollection = collectionsPerCollection;
        }

        public int getPercentDocsInMultipleCollections() {
            return percentDocsInMultipleCollections;
        }

        public void setPercentDocsInMultipleCollections(int percentDocsInMultipleCollections) {
            this.percentDocsInMultipleCollections = percentDocsInMultipleCollections;
        }

        public int getNumberOfUsers() {
            return numberOfUsers;
        }

        public void setNumberOfUsers(int numberOfUsers) {
            this.numberOfUsers = numberOfUsers;
        }

        public int getNumberOfGroups() {
            return numberOfGroups;
        }

        public void setNumberOfGroups(int numberOfGroups) {
            this.numberOfGroups = numberOfGroups;
        }

        public String getUserSeedName() {
            return userSeedName;
        }

        public void setUserSeedName(String userSeedName) {
            this.userSeedName = userSeedName;
        }

        public int getNumberOfThreads() {
            return numberOfThreads;
        }

        public void setNumberOfThreads(int numberOfThreads) {
            this.numberOfThreads = numberOfThreads;
        }

        public Map getVersionDistribution() {
            return versionDistribution;
        }

        public void setVersionDistribution(Map versionDistribution) {
            this.versionDistribution = versionDistribution;
        }

        public Map getContentDirectory() {
            return contentDirectory;
        }

        public void setContentDirectory(Map contentDirectory) {
            this.contentDirectory = contentDirectory;
        }

        public boolean getUseContentDirectory() {
            return useContentDirectory;
        }

        public void setUseContentDirectory(boolean useContentDirectory) {
            this.useContentDirectory = useContentDirectory;

        }

        public Map getCorpusMimeTypes () {
            return corpusMimeTypes;
        }

        public void setCorpusMimeTypes (Map corpusMimeTypes) {
            this.corpusMimeTypes = corpusMimeTypes;
        }

        public Map getTextFileSizes () {
            return textFileSizes;
        }

        public void setTextFileSizes (Map textFileSizes) {
            this.textFileSizes = textFileSizes;
        }


        /**
         * Key order follows HashMap iteration, so roots, and with them the drivers, start in no
         * fixed order.
         */
        public HashMap <String, HashMap<String,ArrayList<String>>> getHierarchy() {
            return hierarchy;
        }

        public void setHierarchy(HashMap <String, HashMap <String, ArrayList <String>>> hierarchy) {
            this.hierarchy = hierarchy;
        }

        public int getChildDocumentCount() {
            return childDocumentCount;
        }

        public void setChildDocumentCount(int childDocumentCount) {
            this.childDocumentCount = childDocumentCount;
        }

        public String getTextCorpusRMIAddress() {
            return textCorpusRMIAddress;
        }

        public void setTextCorpusRMIAddress(String textCorpusRMIAddress) {
            this.textCorpusRMIAddress = textCorpusRMIAddress;
        }

        public String getProperties () {
            return properties;
        }
        public void setProperties (String properties) {
            this.properties = properties;
        }

        public String getTargetClass() {
            return targetClass;
        }
        public void setTargetClass (String targetClass) {
            this.targetClass = targetClass;
        }

        public String getPrintLevel () {
            return printLevel;
        }

        public void setPrintLevel (String printLevel) {
            this.printLevel = printLevel;
        }
        public String getTempFileDir() {
            return tempFileDir;
        }
        public void setTempFileDir (String tempFileDir) {
            this.tempFileDir = tempFileDir;
        }
        public String getZipDirectory() {
            return zipDirectory;
        }
        public void setZipDirectory (String zipDirectory) {
            this.zipDirectory = zipDirectory;
        }
        public int getDocumentCountPerZip() {
            return documentCountPerZip;
        }
        public void setDocumentCountPerZip (int documentCountPerZip) {
            this.documentCountPerZip = documentCountPerZip;
        }
        public String getZipBaseFileName() {
            return zipBaseFileName;
        }
        public void setZipBaseFileName (String zipBaseFileName) {
            this.zipBaseFileName = zipBaseFileName;
        }
        public String getDateFormat() {
            return dateFormat;
        }
        public void setDateFormat (String dateFormat) {
            this.dateFormat = dateFormat;
        }
        public boolean getSanitizeData() {
            return sanitizeData;
        }
        public void setSanitizeData (boolean sanitizeData) {
            this.sanitizeData = sanitizeData;
        }
        public boolean getJustKeepAlphaNumericAndBlank() {
            return justKeepAlphaNumericAndBlank;
        }
        public void setJustKeepAlphaNumericAndBlank (boolean justKeepAlphaNumericAndBlank) {
            this.justKeepAlphaNumericAndBlank = justKeepAlphaNumericAndBlank;
        }
    }

    /**
     *  Each driver thread walks the hierarchy of one root collection and hands batches of documents
     *  for every parent collection to background creator threads.  If we run up against the number of
     *  threads desired, the driver waits until a creator thread is freed up.
     */
    class DriverThread extends Thread {

        private zipPopulator parent;
        private DSSession dssession;
        private String rootName;
        private PopulatorConfigBean populatorConfigBean;
        /**
         * Receives the whole usersPerRoot list built in populate, one ArrayList of handles per
         * root.
         */
        private ArrayList userHandles;

        // some access rights for our ACLs
        //
        private ArrayList owners = new ArrayList();
        private DSHandle manager;
        private DSHandle [] editors;
        private DSHandle searcher;
        private DSHandle emptyGroup;
        private DSHandle nativeGroup;

        // keep track of where we are in these
        //
        private int nextOwner = 0;

        /**
         * Set once the driver has queued all its chunks or failed; populate polls it through done.
         */
        private boolean allDone = false;
        private Exception lastException = null;
        /**
         * Counts chunks queued by this driver, used to make each chunk's title suffix distinct.
         */
        private int numberDocsCreatedTotal = 0;
        private int numberCollectionsCreatedTotal = 0;

        /**
         * One streamer per driver, shared by every creator thread this driver starts, so one
         * root's documents go to their own sequence of zips.
         */
        ZipStreamer zipStreamer = null;

        public DriverThread (zipPopulator parent, DSSession dssession, String rootName, DSHandle nativeGroup, PopulatorConfigBean populatorConfigBean, ArrayList userHandles) throws DSException {

            this.parent = parent;
            this.dssession = dssession;
            this.rootName = rootName;
            this.populatorConfigBean = populatorConfigBean;
            this.userHandles = userHandles;
            this.nativeGroup = nativeGroup;
            // Created before the user calls below; its constructor reads the config bean, so
            // populate must have loaded it.
            zipStreamer = new ZipStreamer (parent);

            // get the users from ones previously created
            //
            ArrayList createdUserHandles = parent.createUsers (2);   // 2 owners
            for (int i = 0 ; i < createdUserHandles.size() ; i++) {
                owners.add (i, dssession.makeEmptyObject ((DSHandle)createdUserHandles.get (i)));
            }

            // The following two handles become editors, listed in every chunk's ACL.
            createdUserHandles = parent.createUsers (2);  // 2 editors
            editors = new DSHandle [createdUserHandles.size()];
            for (int i = 0 ; i < createdUserHandles.size() ; i++) {
                editors[i] = (DSHandle) createdUserHandles.get(i);
            }
        }

        public boolean done () {
            return allDone;
        }

        public Exception getLastException () {
            return lastException;
        }

        private void setAllDone() {
            allDone = true;
        }

        /**
         * Called by populate after all creators are done; an IOException is only logged because
         * the zip may be incomplete.
         */
        public void flush () {
            try {
                zipStreamer.flushCurrentZip();
            }
            catch (IOException ioe) {
                printError ("DriverThread got this exception flushing at the end.  It's likely that at least one ZIP file is corrupt: " + ioe.getClass().getName() + " with message: " + ioe.getMessage());
            }
        }

        public void run () {

            try {

                System.out.println ("DriverThread: starting...");

                // Reads this root's map of grandparent name to parent-name list, as filled by the
                // content handler.
                HashMap<String, HashMap<String, ArrayList<String>>> hierarchy = populatorConfigBean.getHierarchy();

                // the grandparent collections of this root, each with its list of parent collections
                //
                HashMap <String, ArrayList <String>> grandHierarchy = hierarchy.get (rootName);

                for (String grandParentName : grandHierarchy.keySet()) {

                    // now get each of the child collections of (<rootName>/<grandParentName>)
                    // from the hierarchy.
                    //
                    ArrayList <String> grandChildren = grandHierarchy.get (grandParentName);

                    for (String grandChildName : grandChildren) {
                        // Path per parent collection, e.g. /Client_A/alpha/e for the handler's
                        // documented example; parents go in list order, grandparents in HashMap
                        // order.
                        createNextLevel (rootName + "/" + grandParentName + "/" + grandChildName);
                    }
                }
            } catch (Exception e) {
                // Failures still mark the driver done so populate's wait loop can finish; the
                // exception is kept for getLastException.
                printError  ("DriverThread got this this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                setAllDone();
                lastException = e;
                return;
            }
            System.out.println ("DriverThread: done.");
            setAllDone();
        }

        /**
         *  queues the documents for one parent collection, in chunks, to background creator threads
         */
        private void createNextLevel (String nextParentCollection) {

            try {
                // The collections hierarchy looks like:
                //     <root-collection>/<grandparent>/<parent>
                // The users which get rights on the documents in these collections
                // are spread round-robin style through all of them.
                //
                // Use chunksize of 50 documents per background creator thread
                int chunkSize = 50;
                // The loop steps by 50 and every chunk requests 50 documents, so a
                // childDocumentCount of 120 queues chunks at 0, 50 and 100, which is 150
                // documents.
                int childDocumentCount = populatorConfigBean.getChildDocumentCount();
                for (int i = 0 ; i < childDocumentCount ; i += chunkSize) {

                    // A new ACL is built per chunk, so all 50 documents of a chunk share it while
                    // successive chunks rotate through users and groups.
                    ArrayList aclEntries = new ArrayList();


                    // Entries are two users from the shared user cursor, both editors and two
                    // groups from the shared group cursor, each with a fixed permission value.
                    aclEntries.add (new DSAclEntry (parent.getNextUserHandle(), 127));
                    for (int k = 0 ; k < editors.length ; k++) {
                        aclEntries.add (new DSAclEntry (editors[k], 126));
                    }
                    aclEntries.add (new DSAclEntry (parent.getNextUserHandle(), 8));
                    aclEntries.add (new DSAclEntry (parent.getNextGroupHandle(), 108));
                    aclEntries.add (new DSAclEntry (parent.getNextGroupHandle(), 108));

                    DSAclEntry[] aclArray = (DSAclEntry[]) aclEntries.toArray (new DSAclEntry [aclEntries.size()]);
                    // Blocks here while the creator limit is reached, which throttles the driver;
                    // the suffix is the collection path plus this driver's chunk counter, e.g.
                    // /Client_A/alpha/e0.
                    parent.createDocumentsBackground (chunkSize, nextParentCollection, aclArray,
                        this, nextParentCollection + Integer.toString (numberDocsCreatedTotal++), zipStreamer);
                }
            } catch (DSException e) {
                // A DSException abandons the remaining chunks of this collection and marks the
                // driver done, but run then continues with the next collection and sets done again
                // at the end.
                printError  ("DriverThread.createNextLevel got this this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                setAllDone();
                lastException = e;
                return;
            }
        }

        /**
         * Synchronized on the driver because all its creator threads draw owners concurrently;
         * alternates between the two owners.
         */
        public synchronized DSLoginPrincipal getNextOwner () {
            if (nextOwner == owners.size()) {
                nextOwner = 0;
            }
            return (DSLoginPrincipal) owners.get (nextOwner++);
        }

    }

    /**
     *  Create the documents if there are any to be done and set the right acl on them.
     */
    class DocCreatorThread extends Thread {

        private zipPopulator parent;
        private int numberOfDocs;
        private String parentCollectionHandle;
        private DSAclEntry[] aclEntries;
        /**
         * Used to draw the next owner from the driver that queued this chunk.
         */
        private DriverThread caller;
        private String rootIDSuffix;
        private ZipStreamer zipStreamer;

        public DocCreatorThread (zipPopulator parent, int numberOfDocs, String parentCollectionHandle, DSAclEntry[] aclEntries, DriverThread caller, String rootIDSuffix,
            ZipStreamer zipStreamer) {

            this.parent = parent;
            this.numberOfDocs = numberOfDocs;
            this.parentCollectionHandle = parentCollectionHandle;
            this.aclEntries = aclEntries;
            this.caller = caller;
            this.rootIDSuffix = rootIDSuffix;
            this.zipStreamer = zipStreamer;
        }

        public void run () {

            try {

                printMsg ("DocCreatorThread " + this + " is starting " + numberOfDocs + " documents");
    
                int count = 0;
                // Each document's suffix gains _i, so document 3 of chunk /Client_A/alpha/e0 gets
                // /Client_A/alpha/e0_3.
                for (int i = 0 ; i < numberOfDocs ; i++) {
                    // The owner handle is passed in its string form, which ZipStreamer writes
                    // verbatim into the owner element.
                    boolean createdDocument = parent.createDocument (parentCollectionHandle, caller.getNextOwner().getHandle().toString(), aclEntries, rootIDSuffix + "_" + Integer.toString (i), zipStreamer);
                    if (createdDocument) {
                        count++;
                    } else {
                        printError ("Document creation failed. Continuing with others.");
                    }
                }
                printMsg ("DocCreatorThread " + this + " is about to announce the completion of " + count + " documents");
                // Reports only successful documents, then frees the creator slot, so progress is
                // printed before a waiting driver can start another creator.
                parent.didThisMany (count);
                parent.createThreadDone();
            } catch (Exception e) {
                printError ("Document creator thread got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
                // Frees the slot even on failure so queued drivers can continue; the documents of
                // this chunk are not reported.
                parent.createThreadDone();
            }
        }
    }



    /**
    **
    ** Reads the populator configuration.
    ** Collections are declared as rootCollection elements holding grandParentCollection elements,
    ** which in turn hold parentCollection elements, each with a 'name' attribute.  Ex:
    **
    **  <rootCollection name="/Client_A">
    **      <grandParentCollection name="alpha">
    **          <parentCollection name="e"/>
    **          <parentCollection name="f"/>
    **      </grandParentCollection>
    **  </rootCollection>
    */
    class PopulatorContentHandler implements ContentHandler {

        /**
         * Created per handler, so each parse yields a new bean.
         */
        private PopulatorConfigBean configBean = new PopulatorConfigBean();
        /**
         * Collects character data for the element whose start reset it; endElement reads it
         * trimmed.
         */
        private StringBuffer currentText = null;
        /**
         * Remembered so nested grandParentCollection and parentCollection elements know where to
         * attach; a grandParentCollection outside any rootCollection finds no map.
         */
        private String currentRootCollection = null;
        private String currentGrandparentCollection = null;

        public PopulatorContentHandler () {

        }

        public PopulatorConfigBean getConfigBean() {
            return configBean;
        }

        /**
         * Matches on localName, which the namespace-aware SAX2 reader fills in; attribute-style
         * settings are stored here, while text-style ones only reset the buffer.
         */
        public void startElement (String uri, String localName, String qName, Attributes atts) {

            if (localName.equals ("docsPerCollection")) {
                // A repeated numberOfDocs value replaces the earlier percent, since the map is
                // keyed by the number.
                Integer numberOfDocs = new Integer (atts.getValue ("numberOfDocs"));
                Integer percent = new Integer (atts.getValue ("percent"));
                Map docsPerCollection = configBean.getDocsPerCollection();
                docsPerCollection.put (numberOfDocs, percent);
            }
            else if (localName.equals ("versionDistribution")) {
                Integer numberOfVersions = new Integer (atts.getValue ("numberOfVersions"));
                Integer percent = new Integer (atts.getValue ("percent"));
                Map versionDistribution = configBean.getVersionDistribution();
                versionDistribution.put (numberOfVersions, percent);
            }
            else if (localName.equals ("contentDirectory")) {
                // Keyed by directory path, so repeating a directory keeps only its last percent.
                Integer percent = new Integer (atts.getValue ("percent"));
                Map contentDirectory = configBean.getContentDirectory();
                contentDirectory.put (atts.getValue ("name"), percent);
            }
            else if (localName.equals ("corpusMimeType")) {
                Integer percent = new Integer (atts.getValue ("percent"));
                Map corpusMimeTypes = configBean.getCorpusMimeTypes();
                corpusMimeTypes.put (atts.getValue ("type"), percent);
            }
            else if (localName.equals ("textFileSize")) {
                Integer textFileSize = new Integer (atts.getValue ("size"));
                Integer percent = new Integer (atts.getValue ("percent"));
                Map textFileSizes = configBean.getTextFileSizes();
                textFileSizes.put (textFileSize, percent);
            }
            else if (localName.equals ("adminPassword")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("hostName")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("portNumber")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("percentOrphans")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("numberOfDocs")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("averagePercentAccessible")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("collectionsPerCollection")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("percentDocsInMultipleCollections")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("numberOfUsers")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("userSeedName")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("useContentDirectory")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("numberOfGroups")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("numberOfThreads")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("childDocumentCount")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("rootCollection")) {
                // A second rootCollection with the same name replaces the earlier one's
                // grandparent map.
                currentRootCollection = atts.getValue ("name");  // keep this for use by child tags to determine the hierarchy
                // the data structure for the hierarchy is initialized to get us ready for the children
                //
                HashMap <String, HashMap <String, ArrayList<String>>> hierarchy = configBean.getHierarchy();
                hierarchy.put (currentRootCollection, new HashMap <String, ArrayList <String>> ());
            }
            else if (localName.equals ("grandParentCollection")) {
                currentGrandparentCollection = atts.getValue ("name");
                HashMap <String, ArrayList <String>> grandParentHierarchy = configBean.getHierarchy().get (currentRootCollection);
                grandParentHierarchy.put (currentGrandparentCollection, new ArrayList <String> ());
            }
            else if (localName.equals ("parentCollection")) {
                // add it as an entry to the list
                //
                String parentCollectionName = atts.getValue ("name");
                // Appends to the list of the most recently opened grandparent within the current
                // root.
                ArrayList <String> parentCollectionNames = configBean.getHierarchy().get (currentRootCollection).get (currentGrandparentCollection);
                parentCollectionNames.add (parentCollectionName);
            }
            else if (localName.equals ("textCorpusRMIAddress")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("properties")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("targetClass")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("printLevel")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("tempFileDir")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("zipDirectory")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("documentCountPerZip")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("zipBaseFileName")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("dateFormat")) {
                currentText = new StringBuffer();
            }
            else if (localName.equals ("sanitizeData")) {
                // The attribute is read through Boolean, so only true in any letter case enables
                // it; the element text itself becomes sanitizeData at endElement.
                if (atts.getValue ("justKeepAlphaNumericAndBlank") != null) {
                    configBean.setJustKeepAlphaNumericAndBlank (new Boolean(atts.getValue ("justKeepAlphaNumericAndBlank")).booleanValue());
                }
                currentText = new StringBuffer();
            }
        }

        /**
         * Trims whitespace before storing or parsing; a non-numeric value in a numeric element
         * throws NumberFormatException out of the parse.
         */
        public void endElement (java.lang.String uri, java.lang.String localName, java.lang.String qName) {

            if (localName.equals ("adminPassword")) {
                configBean.setAdminPassword (currentText.toString().trim());
            }
            else if (localName.equals ("hostName")) {
                configBean.setHostName (currentText.toString().trim());
            }
            else if (localName.equals ("portNumber")) {
                configBean.setPortNumber (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("percentOrphans")) {
                configBean.setPercentOrphans (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("numberOfDocs")) {
                configBean.setNumberOfDocs (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("averagePercentAccessible")) {
                configBean.setAveragePercentAccessible (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("collectionsPerCollection")) {
                configBean.setCollectionsPerCollection (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("percentDocsInMultipleCollections")) {
                configBean.setPercentDocsInMultipleCollections (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("numberOfUsers")) {
                configBean.setNumberOfUsers (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("numberOfGroups")) {
                configBean.setNumberOfGroups (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("userSeedName")) {
                configBean.setUserSeedName (currentText.toString().trim());
            }
            else if (localName.equals ("useContentDirectory")) {
                // new Boolean treats anything other than true, in any letter case, as false.
                configBean.setUseContentDirectory (new Boolean (currentText.toString().trim()).booleanValue());
            }
            else if (localName.equals ("numberOfThreads")) {
                configBean.setNumberOfThreads (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("childDocumentCount")) {
                configBean.setChildDocumentCount (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("rootCollection")) {
            }
            else if (localName.equals ("textCorpusRMIAddress")) {
                configBean.setTextCorpusRMIAddress (currentText.toString().trim());
            }
            else if (localName.equals ("properties")) {
                configBean.setProperties (currentText.toString().trim());
            }
            else if (localName.equals ("targetClass")) {
                configBean.setTargetClass (currentText.toString().trim());
            }
            else if (localName.equals ("printLevel")) {
                configBean.setPrintLevel (currentText.toString().trim());
            }
            else if (localName.equals ("tempFileDir")) {
                configBean.setTempFileDir (currentText.toString().trim());
            }
            else if (localName.equals ("zipDirectory")) {
                configBean.setZipDirectory (currentText.toString().trim());
            }
            else if (localName.equals ("documentCountPerZip")) {
                configBean.setDocumentCountPerZip (new Integer (currentText.toString().trim()).intValue());
            }
            else if (localName.equals ("zipBaseFileName")) {
                configBean.setZipBaseFileName (currentText.toString().trim());
            }
            else if (localName.equals ("dateFormat")) {
                configBean.setDateFormat (currentText.toString().trim());
            }
            else if (localName.equals ("sanitizeData")) {
                configBean.setSanitizeData (new Boolean(currentText.toString().trim()).booleanValue());
            }
        }

        /**
         * Text for one element may arrive in several calls, so it is appended; the null check
         * covers text seen before the first element that resets the buffer.
         */
        public void characters(char ch[], int start, int length) {
           if (currentText == null) {
              currentText = new StringBuffer();
           }
           currentText.append (new String (ch, start, length));
        }


        /**
         * The remaining ContentHandler callbacks are required by the interface and ignored.
         */
        public void startDocument() {}
        public void endPrefixMapping(String prefix) {}
        public void ignorableWhitespace(char[] ch, int start, int length) {}
        public void processingInstruction(String target, String data) {}
        public void setDocumentLocator(Locator locator) {}
        public void skippedEntity(String name) {}
        public void endDocument() {}
        public void startPrefixMapping(String prefix, String uri) {}
    }

    /**
     * Static counters shared by all streamers: skippedDups counts duplicate names skipped, and
     * nextFileNameIndex numbers zip files across all drivers starting at 1.
     */
    static int skippedDups = 0;
    static int callsToAdd = 0;
    static int nextFileNameIndex = 1;

    /**
     * Writes one driver's documents into numbered zips, each closed with a metadata.xml entry;
     * addDocumentData is synchronized so the driver's creator threads add one document at a time.
     */
    class ZipStreamer {

        private String zipDirectory;
        private String zipBaseFileName;
        private int documentsPerZip;
        private String dateFormat;

        private zipPopulator parent = null;

        private SimpleDateFormat formatter = null;


        public ZipStreamer (zipPopulator parent) {
            // Settings are copied at construction, so later changes to the bean do not affect this
            // streamer.
            this.zipDirectory = parent.getConfigBean().getZipDirectory();
            this.zipBaseFileName = parent.getConfigBean().getZipBaseFileName();
            this.documentsPerZip = parent.getConfigBean().getDocumentCountPerZip();
            this.dateFormat = parent.getConfigBean().getDateFormat();
            this.parent = parent;
            // Built from the configured pattern; an invalid pattern throws
            // IllegalArgumentException here, inside the driver's constructor.
            formatter = new SimpleDateFormat (dateFormat);
        }


        /**
         * The class lock makes the index unique across the streamers of different drivers, which
         * the method's own lock alone would not.
         */
        private synchronized int getNextFileNameIndex() {
            synchronized (zipPopulator.class) {
                return nextFileNameIndex++;
            }
        }


        /**
         * LOAD element of the current zip's metadata, null until the first document;
         * docsInLoadElement counts documents added to it.
         */
        Element loadElement = null;
        int docsInLoadElement = 0;
        java.util.zip.ZipOutputStream zos = null;
        /**
         * Preferred file names already in the current zip; reset for every new zip.
         */
        HashSet <String> documentNames = null;

        public synchronized void addDocumentData (DSProperties proto, DSContentElement ce, String parentPath, String ownerHandleString,
            DSAclEntry [] acl, DSClass theClass) throws Exception {

            if (loadElement == null) {
                // No separator is inserted: directory out/, base batch and index 3 give
                // out/batch3.zip.
                String nextFileName = zipDirectory + zipBaseFileName + getNextFileNameIndex() + ".zip";
                // open the first file
                //
                parent.printMsg ("Starting a new zip file: " + nextFileName);
                zos =  new java.util.zip.ZipOutputStream (new java.io.FileOutputStream (new File (nextFileName)));
                loadElement = makeLoadElement();
                documentNames = new HashSet <String> ();
            }
            else if (docsInLoadElement == documentsPerZip) {
                flushCurrentZip();
                String nextFileName = zipDirectory + zipBaseFileName + getNextFileNameIndex() + ".zip";
                parent.printMsg ("Starting a new zip file: " + nextFileName);
                zos =  new java.util.zip.ZipOutputStream (new java.io.FileOutputStream (new File (nextFileName)));
                loadElement = makeLoadElement();
                documentNames = new HashSet <String> ();
                docsInLoadElement = 0;
            }

            // Opened before the duplicate check; both paths below close it again.
            ce.open();
            // Don't allow multiple documents with the same preferred file name in one zip.
            if (documentNames.contains (ce.getPreferredFileName())) {
                // The skip returns normally, so createDocument still reports the document as
                // added.
                parent.printMsg ("Skipping this one: " + ce.getPreferredFileName() + " because it's a dup of " + ++skippedDups + " dups." );
                // The content element is closed before this return.
                ce.close();
                return;
            }
            documentNames.add (ce.getPreferredFileName());
            // The entry name is the content's preferred file name, the same string written as
            // IMAGE_PATH below.
            java.util.zip.ZipEntry nextEntry = new java.util.zip.ZipEntry (ce.getPreferredFileName());
            zos.putNextEntry (nextEntry);
            // Copies in reads of up to 1024 bytes until the content element returns an empty
            // array.
            while (true) {
                byte[] buf = ce.read (1024);
                if (buf.length == 0) {
                    break;
                }
                zos.write (buf, 0, buf.length);
            }
            ce.close();
            zos.closeEntry();

            // we just added the document, now make it's corresponding entry in the XML file
            //

            // Add the document to the metadata
            //
            Element documentElement = new Element ("DOCUMENT");

            Element docIDElement = new Element ("DOC_ID");
            // DOC_ID is the document title, so two documents with identical titles get identical
            // ids.
            docIDElement.addContent ((String)proto.getPropValue ("title"));   // the doc's ID is its title
            documentElement.addContent (docIDElement);

            Element imageElement = new Element ("IMAGE");
            Element imagePathElement = new Element ("IMAGE_PATH");
            imagePathElement.addContent (ce.getPreferredFileName());   // the image path is the preferredFileName
            imageElement.addContent (imagePathElement);
            documentElement.addContent (imageElement);

            Element locationElement = new Element ("DCTM_LOCATION");
            Element folderElement = new Element ("FOLDER");
            folderElement.addContent (parentPath);
            locationElement.addContent (folderElement);
            documentElement.addContent (locationElement);

            Element docTypeElement = new Element ("LOGICAL_DOC_TYPE");
            Element docTypeIDElement = new Element ("LOGICAL_DOC_TYPE_ID");
            docTypeIDElement.addContent ("1011");             // the "document" type
            docTypeElement.addContent (docTypeIDElement);
            documentElement.addContent (docTypeElement);

            // acl, we need the entire block of security stuff
            //
            Element securityElement = new Element ("SECURITY");

            Element aclElement = new Element ("ACL");

            Element ownerElement = new Element ("owner");
            // The owner is the handle string from getNextOwner; each ACL entry becomes a Principal
            // with its numeric permission as an attribute.
            ownerElement.addContent (ownerHandleString);
            aclElement.addContent (ownerElement);

            for (int i = 0 ; i < acl.length ; i++) {
                Element principalElement = new Element ("Principal");
                principalElement.setAttribute ("permission", Integer.toString (acl[i].permissions));
                principalElement.addContent (acl[i].principal.toString());
                aclElement.addContent (principalElement);
            }
            securityElement.addContent (aclElement);

            documentElement.addContent (securityElement);


            // Now add the element with all the custom attributes and values information
            //
            Element classDataElement = new Element (proto.getDSClassName());
            Element attributesElement = new Element ("ATTRIBUTES");

            for (int i = 0 ; i < proto.getPropNames().length ; i++) {
                String propName = proto.getPropNames()[i];
                // Properties with no value produce no element.
                if (proto.getPropValue (propName) != null) {

                    DSPropDesc propDesc = theClass.getPropDesc (propName);
                    Element valueElement = new Element (propName);
                    String value = null;
                    // Only the first value of a multi-valued property is written; types not listed
                    // reach default and produce no element.
                    switch (propDesc.getType()) {

                    case DSPropTypes.STRING:
                    case DSPropTypes.TEXT:
                    case DSPropTypes.TITLE:
                    case DSPropTypes.PASSWORD:
                    case DSPropTypes.EMAIL:
                    case DSPropTypes.URL:
                    case DSPropTypes.LDAP:
                    case DSPropTypes.MENU:
                    case DSPropTypes.XML: {
                        if (propDesc.isMultiValued()) {
                            if (((String[])proto.getPropValue (propName)).length > 0) {
                                value = ((String[])proto.getPropValue (propName))[0].toString();
                            }
                        }
                        else {
                            value = ((String)proto.getPropValue (propName));        
                        }
                        break;
                    }
                    case DSPropTypes.DATE: {
                          // Date elements carry type and format attributes so a reader knows how
                          // to parse the formatted string.
                          valueElement.setAttribute ("type", "date");
                          valueElement.setAttribute ("format", dateFormat);
                          Date date = null;
                          if (propDesc.isMultiValued()) {
                            if (((Date[])proto.getPropValue (propName)).length > 0) {
                                date = ((Date[])proto.getPropValue (propName))[0];
                            }
                          }
                          else {
                              date = ((Date)proto.getPropValue (propName));
                          }
                          if (date != null) {
                              value = formatter.format (date);
                          }
                          break;
                      }
                    case DSPropTypes.INTEGER: {
                          if (propDesc.isMultiValued()) {
                            if (((Integer[])proto.getPropValue (propName)).length > 0) {
                                value = ((Integer[])proto.getPropValue (propName))[0].toString();
                            }
                          }
                          else {
                              value = ((Integer)proto.getPropValue (propName)).toString();
                          }
                          break;
                      }
                      case DSPropTypes.FLOAT: {
                          if (propDesc.isMultiValued()) {
                            if (((Float[])proto.getPropValue (propName)).length > 0) {
                                value = ((Float[])proto.getPropValue (propName))[0].toString();
                            }
                          }
                          else {
                              value = ((Float)proto.getPropValue (propName)).toString();
                          }
                          break;
                      }
                      case DSPropTypes.BOOLEAN: {
                          if (propDesc.isMultiValued()) {
                            if (((Boolean[])proto.getPropValue (propName)).length > 0) {
                                value = ((Boolean[])proto.getPropValue (propName))[0].toString();
                            }
                          }
                          else {
                              value = ((Boolean)proto.getPropValue (propName)).toString();
                          }
                          break;
                      }
                    
                      default: {
                          break;
                      }
                    }
                    // Empty strings are dropped as well, so an empty sanitized value leaves no
                    // element.
                    if (value != null && value.length() > 0) {
                        valueElement.addContent (value);
                        attributesElement.addContent (valueElement);
                    }
                }
            }
            // Add the list of properties to the document
            //
            classDataElement.addContent (attributesElement);    // add all their properties
            documentElement.addContent (classDataElement);

            loadElement.addContent (documentElement);

            // Counted only after both content and metadata are added; skipped duplicates do not
            // count toward documentsPerZip.
            docsInLoadElement++;
        }

        /**
         * doc is the whole metadata tree of the current zip, replaced by makeLoadElement for each
         * new zip and written out by flushCurrentZip.
         */
        Document doc = null;
        Element rootElement = null;
        Element batchElement = null;
        private Element makeLoadElement() {

            // Builds BULK_TRANSACTION with fixed customer and producer blocks and a BATCH whose id
            // is the current time in milliseconds; documents are appended to the returned LOAD
            // element.
            rootElement = new Element ("BULK_TRANSACTION");

            Element customerElement = new Element ("CUSTOMER");
            customerElement.addContent ("DocuShare");
            rootElement.addContent (customerElement);

            Element producerElement = new Element ("PRODUCER");
            Element producerEmail = new Element ("PRODUCER_EMAIL");
            producerEmail.addContent ("producer@populator.example");
            producerElement.addContent (producerEmail);
            Element producerPhone = new Element ("PRODUCER_PHONE");
            producerPhone.addContent ("555-010-0100");
            producerElement.addContent (producerPhone);
            rootElement.addContent (producerElement);

            batchElement = new Element ("BATCH");
            Element batchIDElement = new Element ("BATCH_ID");
            batchIDElement.addContent (Long.toString (System.currentTimeMillis()));
            batchElement.addContent (batchIDElement);

            Element loadElement = new Element ("LOAD");
            batchElement.addContent (loadElement);
            rootElement.addContent (batchElement);
            doc = new Document (rootElement);
            return loadElement;
        }

        public void flushCurrentZip () throws IOException {

            // Add the xml with the metadata to the ZIP so we can close it
            //
            java.util.zip.ZipEntry xmlEntry = new java.util.zip.ZipEntry ("metadata.xml");
            // metadata.xml is written as the last entry, after every document, and the stream is
            // then closed, so this must run once per open zip.
            zos.putNextEntry (xmlEntry);
            org.jdom.output.XMLOutputter outputter = new org.jdom.output.XMLOutputter();
            StringWriter stringWriter = new StringWriter();
            outputter.output (doc, stringWriter);
            byte[] bytes = stringWriter.getBuffer().toString().getBytes();
            zos.write (bytes, 0, bytes.length);
            zos.closeEntry();
            zos.close();
        }
    }
}
