/*
 * Compares the repository database with the external search index and, when the user agrees,
 * repairs the differences found. The constructor opens a repository session, connections to the
 * index and search servers, and the index-server configuration; every raw ACI query here takes its
 * host and port from that configuration. run then executes one of four modes chosen by the option:
 * metadata presence, content presence for Document classes, handles still indexed after deletion,
 * and stale parent paths. Each mode first fills classmap with per-class database counts, then
 * walks each class in fixed-size chunks. The first three modes bisect any chunk whose found count
 * falls short until the odd handles are isolated. Results collect in shared vectors and, after a y
 * answer on standard input, are reindexed or deleted in batches.
 */
package com.cymelia.docushare.cli.impl;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * One instance serves one run: run closes the session and the CSV writer when it finishes, so a
 * second call would find the session gone.
 */
public class IndexVerifier {
    DSSession session = null;
    /**
     * Maps a class name to its Integer database count. getClassesInfo or getDocumentClassesInfo
     * fills it, and each mode iterates over its keys. Zero counts are skipped in every mode except
     * the deleted mode.
     */
    Map classmap = null;
    /**
     * Set by getClassesInfo to all instances minus deleted objects, renditions and versions; it is
     * only logged.
     */
    long totalObjCount = 0;
    /**
     * Batch size used when pulling handles or objects from database iterators and when sending
     * reindex batches to the index server.
     */
    int chunksize = 100;
    /**
     * Page size used when listing a class from the index in the deleted mode, and batch size for
     * the deletes that follow.
     */
    int searchchunksize = 500;
    /**
     * Running number printed before each missing handle. In content mode its final value is
     * reported as the number of documents with no indexed content.
     */
    int missingcount = 0;
    /**
     * DSHandle objects found missing by the metadata or content mode; indexMissingHandles drains
     * it from the front.
     */
    Vector notindexed = null;
    /**
     * Reads the y/n answers from standard input; any answer whose first character is a lowercase y
     * is taken as yes.
     */
    private BufferedReader in = null;
    /**
     * Receives one comma-separated line per missing handle. It is opened only in the metadata and
     * content modes and closed at the end of run.
     */
    private PrintWriter csvout = null;
    /**
     * Together with contentindexenabled and the MIME type's own setting, this must be true for a
     * document with missing content to be reported.
     */
    private boolean contentlicensed = true;
    private boolean contentindexenabled = true;
    /**
     * Handles indexed by the normal call, and single handles that only succeeded through the
     * metadata-only retry in indexThisChunk.
     */
    private int fullindexedcount = 0;
    private int metaindexedcount = 0;
    /**
     * Index-server configuration loaded once by the constructor. Every ACI query reads
     * IDOLServerHost and aciPort from it, and the port falls back to 9000 when it is missing or
     * not a number.
     */
    private Properties ixprops = null;
    private int notdeletedcount = 0;
    /**
     * String handles found in the index that have no database object. deleteHandles sends them for
     * deletion and, when there are more than searchchunksize of them, removes each one from this
     * vector as it goes.
     */
    private Vector vnotdeleted = null;
    /**
     * String handles whose indexed parents differ from the database. The vector is created only at
     * the start of the parents mode, so the parents code must not run before that point.
     */
    private Vector mismatchlist = null;
    private int mismatchcount = 0;
    /**
     * Static, so the constructor's assignment is shared by every instance; setupLogging reads it
     * to raise this class's logger to DEBUG.
     */
    public static boolean debug = false;
    /**
     * Rewritten from scratch by each metadata or content run, because the FileOutputStream is
     * opened without append.
     */
    String csvname = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs" + File.separator +
                     "indexverification.csv";
    IndexServer xserver = null;
    SearchServer sserver = null;
    /**
     * Loaded from the server only in content mode; isIndexEnabled searches it by MIME type.
     */
    DSMimeType[] mtypes = null;
    /**
     * Longest property value kept in a CSV line; cleanupStr cuts anything longer and appends an
     * ellipsis.
     */
    private static int maxlen = 30;
    protected static Logger log = Logger.getLogger(IndexVerifier.class);


    /**
     * The steps run in an order that matters. The session is opened before setupLogging, so any
     * messages from getSession go to whatever logging main configured. The index configuration has
     * to be in ixprops before any search method runs, because each search reads its host and port
     * from there. A failure at any step propagates out of the constructor, and no mode runs.
     */
    public IndexVerifier(boolean debug) throws Exception {
        this.debug = debug;
        session = getSession();
        classmap = new HashMap();
        notindexed = new Vector();
        in = new BufferedReader(new InputStreamReader(System.in));
        setupLogging();
        xserver = getIndexServer();
        sserver = getSearchServer();
        ixprops = getIndexServerConfig();
        String value = ixprops.getProperty("enableContentIndexing");
        // An absent or empty enableContentIndexing counts as enabled. Otherwise only the exact
        // string "true" enables it, so a value such as "TRUE" makes processMissingContent skip
        // every document that has a MIME type.
        contentindexenabled = ((value == null) || (value.length() == 0)) ? true :
                              (value.equals("true") ? true : false);
        vnotdeleted = new Vector();
        // The result feeds processMissingContent; a false value makes it skip every document that
        // has a MIME type.
        contentlicensed = session.isEnabled(20);
    }

    private DSSession getSession() throws DSException {
        try {
            // The monitor configuration is found relative to the working directory, so the tool
            // must be started from a directory beside the config directory.
            MonitorConfig mc =
                MonitorConfig.getConfig(".." + File.separator + "config" + File.separator +
                                        "Monitor.xml");
            String sRMIPort = mc.getRMIPortNumber();
            // The RMI port is published as a system property before the lookup and connect calls
            // that follow.
            System.setProperty("com.cymelia.docushare.rmi.port", sRMIPort);

            DSFactorySpiImpl factory = new DSFactorySpiImpl();
            DSServer server = factory.createServer(DSConnect.lookup("DSServer", 0));
            DSService svc = (DSService)DSConnect.connect("DSServer", 1);
            DSCredential cred = svc.getCredential("123");
            DSSession session = server.createSession(cred);
            if (session == null) {
                log.error("Cannot get session.");
                throw new DSException(2707, "Cannot get session.");
            }
            return session;
        } catch (Exception e) {
            log.error("getSession: Caught exception: " + e.getMessage());
            throw new DSException(26, e);
        }
    }

    /**
     * Stores the connection in xserver and also returns it. A null connection is turned into an
     * exception, so the constructor stops instead of carrying a null server.
     */
    private IndexServer getIndexServer() throws Exception {
        try {
            xserver = (IndexServer)DSConnect.connect("IndexServer", 0);
            if (xserver == null) {
                log.error("Cannot connect to the index server.");
                throw new Exception("Cannot connect to the index server.");
            }
            return xserver;
        } catch (Exception e) {
            log.error("getIndexServer: Caught exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Same pattern as getIndexServer, for sserver.
     */
    private SearchServer getSearchServer() throws Exception {
        try {
            sserver = (SearchServer)DSConnect.connect("SearchServer", 0);
            if (sserver == null) {
                log.error("Cannot connect to the search server.");
                throw new Exception("Cannot connect to the search server.");
            }
            return sserver;
        } catch (Exception e) {
            log.error("getSearchServer: Caught exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Runs one mode, then closes the session and the CSV writer. An exception thrown inside any
     * mode is printed by the catch below and not rethrown, so the caller sees a normal return. An
     * option that matches none of the four names does nothing except the closing steps.
     */
    public void run(String option) throws Exception {
        try {
            if (option == null) {
                // metadata indexing

                log.info("\nMetadata Index verification:");
                // The CSV file is opened before any counting so processMissingHandle can write to
                // it. Autoflush is on, so each row reaches the file as soon as it is printed.
                csvout = new PrintWriter(new FileOutputStream(csvname), true);

                getClassesInfo();

                long searchtotalcount = getSearchTotalCount();
                log.info("Total indexed count = " + searchtotalcount);

                log.info("\nComparing object count and indexed count by class name:");
                Set set = classmap.keySet();
                Iterator it = set.iterator();
                // Only classes with database objects are checked here, so a class that exists only
                // in the index is not examined in this mode.
                while (it.hasNext()) {
                    String clsname = (String)it.next();
                    int count = ((Integer)classmap.get(clsname)).intValue();
                    if (count == 0) {
                        continue;
                    }
                    // The indexed count is only logged. findMissingObjects decides what is missing
                    // by querying the index chunk by chunk, not by comparing this number.
                    long searchcount = getIndexedTotalCount(clsname);
                    log.info("\n  classname = " + clsname + "; object count = " + count +
                             "; indexed count = " +
                             searchcount);

                    findMissingObjects(clsname);
                }
                // The prompt appears only when at least one handle was found missing.
                if (notindexed.size() != 0) {
                    // reindex the missing indices, if requested

                    log.info("\nDo you want to index the missing handles?(y|n)");
                    String s = in.readLine();
                    // Any answer starting with y accepts; a blank line or any other answer
                    // declines.
                    if (s.startsWith("y")) {
                        // set disableJobFailureCounting to true while indexing

                        Properties props = new Properties();
                        String propname = "disableJobFailureCounting";
                        props.setProperty(propname, "true");
                        // The property change is sent through the index server's setConfig action,
                        // and the same call with "false" reverts it after the summary is logged.
                        xserver.execute("123", "setConfig", props, null);

                        log.info("-------");
                        log.info("Indexing the missing handles...\n");
                        // Drains notindexed in batches of chunksize, adding to fullindexedcount
                        // and metaindexedcount, which are logged next.
                        indexMissingHandles();
                        log.info(" ");
                        log.info("Full Indexed count     = " + fullindexedcount);
                        log.info("Metadata Indexed count = " + metaindexedcount);
                        log.info("Total Indexed count    = " +
                                 (fullindexedcount + metaindexedcount));

                        // reset disableJobFailureCounting back to false

                        props.setProperty(propname, "false");
                        xserver.execute("123", "setConfig", props, null);
                    }
                }
                log.info(" ");
                log.info("Done.");
            }
            else if (option.equals("content")) {
                // content indexing

                log.info("\nContent Index verification:");
                // The server's MIME-type table must be loaded before findMissingContents runs,
                // because isIndexEnabled reads it.
                mtypes = (DSMimeType[])session.getServerProperty("mimeTypes");
                csvout = new PrintWriter(new FileOutputStream(csvname), true);

                // classmap will contain counts of Document classes
                getDocumentClassesInfo();

                // Sums the per-class index counts over the Document classes in classmap, because
                // the whole-index total would also include every other class.
                long searchtotalcount = getDocumentSearchTotalCount();
                log.info("Total documents indexed count\t= " + searchtotalcount);

                log.info("\nComparing object count and indexed count by class name:");
                Set set = classmap.keySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String clsname = (String)it.next();
                    int count = ((Integer)classmap.get(clsname)).intValue();
                    if (count == 0) {
                        continue;
                    }
                    long searchcount = getIndexedTotalCount(clsname);
                    log.info("\n  classname = " + clsname + "; object count = " + count +
                             "; indexed count = " +
                             searchcount);

                    // Unlike the metadata mode, nothing found here is offered for reindexing; the
                    // handles are only reported and counted.
                    findMissingContents(clsname);
                }
                log.info(" ");
                log.info("Total number of documents with no indexed content = " + missingcount);
                log.info("Done.");
            }
            else if (option.equals("deleted")) {
                // verify that deleted objects are not in IDOL

                log.info(
                    "\nDeleted objects verification: Note: Verify that all objects are indexed first before running this option.");
                // Uses the same class counts as the metadata mode, but it needs no CSV file
                // because nothing is written per handle.
                getClassesInfo();
                long searchtotalcount = getSearchTotalCount();
                log.info("Total indexed count = " + searchtotalcount);
                log.info("\nComparing object count and indexed count by class name:");
                Set set = classmap.keySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String clsname = (String)it.next();
                    int count = ((Integer)classmap.get(clsname)).intValue();
                    long searchcount = getIndexedTotalCount(clsname);
                    // Unlike the other modes, a class with no database objects is still examined
                    // when the index holds entries for it, since every such entry then lacks a
                    // database object.
                    if ((count == 0) && (searchcount == 0)) {
                        continue;
                    }
                    log.info("\n  classname = " + clsname + "; object count = " + count +
                             "; indexed count = " +
                             searchcount);

                    if (searchcount > count) {
                        // searchcount > count. find indexed handles that do not exist in the db
                        findObjectsNotDeletedInIndex(clsname);
                    }
                }
                if (vnotdeleted.size() != 0) {
                    // The size is taken before deleteHandles runs, because in its batched path it
                    // empties vnotdeleted while deleting.
                    int delcount = vnotdeleted.size();
                    log.info("\n-------------------");
                    log.info("\nTotal handles found not deleted = " + vnotdeleted.size());

                    // delete the handles in IDOL, if requested

                    log.info("\nDo you want to delete these handles in IDOL?(y|n)");
                    String s = in.readLine();
                    if (s.startsWith("y")) {
                        log.info("-------");
                        log.info("Deleting the handles...\n");

                        deleteHandles();

                        log.info(" ");
                        log.info("Deleted count = " + delcount);
                    }
                }

                log.info(" ");
                log.info("Done.");
            }
            else if (option.equals("parents")) {
                // find parents, directparents in IDOL that do not match db
                log.info("\nParents verification:");
                // Created here and only here, before findStaleParentsInIndex starts appending to
                // it.
                mismatchlist = new Vector();

                getClassesInfo();
                Set set = classmap.keySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String clsname = (String)it.next();
                    // User and Group objects are skipped
                    if (clsname.equals("User") || clsname.equals("Group")) {
                        continue;
                    }
                    int count = ((Integer)classmap.get(clsname)).intValue();
                    if (count == 0) {
                        continue;
                    }
                    log.info("\n  classname = " + clsname + "; object count = " + count);

                    // Classes with no database objects never reach this call, so stale index
                    // entries of empty classes are not examined by this mode.
                    findStaleParentsInIndex(clsname);
                }
                if (mismatchlist.size() != 0) {
                    // reindex the missed handles, if requested

                    log.info("\nDo you want to index the missed handles?(y|n)");
                    String s = in.readLine();
                    if (s.startsWith("y")) {
                        log.info("-------");
                        log.info("Indexing the missed handles...\n");
                        // Drains mismatchlist through indexThisChunk. The summary adds the
                        // metadata-only count because single handles that fail fall back to that
                        // call.
                        indexFoundHandles();
                        log.info(" ");
                        log.info("Total Indexed count = " +
                                 (fullindexedcount + metaindexedcount));
                    }
                }

                log.info(" ");
                log.info("Done.");
            }
            // Reached after every mode, including an unknown option; failures while closing are
            // ignored.
            if (session != null) {
                try {
                    session.close();
                } catch (Exception e) {
                    ;
                }
                session = null;
            }
            if (csvout != null) {
                try {
                    csvout.close();
                } catch (Exception e) {
                    ;
                }
                csvout = null;
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, and both resources are closed here
            // instead of on the normal path above.
            e.printStackTrace();
            if (csvout != null) {
                try {
                    csvout.close();
                } catch (Exception e1) {}
            }
            if (session != null) {
                try {
                    session.close();
                } catch (Exception e1) {}
            }
        }
    }

    /**
     * Fills classmap with every class except Object and except classes whose original class is
     * Rendition or Version. Each entry holds getInstanceCount(classname, true). Rendition and
     * version counts are only summed so they can be subtracted from the database total.
     */
    private void getClassesInfo() throws Exception {
        log.info("\nObject counts by class name: ");
        long totalCount = 0;
        int totalRenditionCount = 0;
        int totalVersionCount = 0;
        int totalDocumentCount = 0;

        DSClass[] cls = session.getDSClasses();
        for (int i = 0; i < cls.length; i++) {
            String classname = cls[i].getName();
            String baseclsname = cls[i].getOriginalClassName();

            if (classname.equals("Object")) { // skip the base Object class
                continue;
            }
            int classCount = session.getInstanceCount(classname, true);
            if (baseclsname.equals("Rendition")) {
                totalRenditionCount += classCount;
            }
            else if (baseclsname.equals("Version")) {
                totalVersionCount += classCount;
            }
            else {
                if (baseclsname.equals("Document")) { // get document total count
                    totalDocumentCount += classCount;
                }
                totalCount += classCount;
                classmap.put(classname, new Integer(classCount));
                log.info("  classname = " + classname + "; count = " + classCount);
            }
        }

        // Example: 1000 instances, 50 deleted, 100 renditions and 150 versions give totalObjCount
        // = (1000 - 50) - 250 = 700.
        int totaldbcount = session.getInstanceCount(null) - session.getDeletedObjectCount();
        totalObjCount = totaldbcount - (totalRenditionCount + totalVersionCount);
        log.info("Total object count = " + totalObjCount);
    }

    /**
     * Content-mode counterpart of getClassesInfo. Only classes that are content-indexable and
     * whose original class is Document enter classmap, so the later loops, and the casts in
     * processMissingContent, see nothing else.
     */
    private void getDocumentClassesInfo() throws Exception {
        log.info("\nObject counts by document class name: ");
        long totalCount = 0;
        int totalRenditionCount = 0;
        int totalVersionCount = 0;
        int totalDocumentCount = 0;

        DSClass[] cls = session.getDSClasses();
        for (int i = 0; i < cls.length; i++) {
            String classname = cls[i].getName();
            String baseclsname = cls[i].getOriginalClassName();

            if (!cls[i].isContentIndexable()) {
                log.info("  classname = " + classname + " is not enabled for content indexing - skipping.");
                continue;
            }
            if (baseclsname.equals("Document")) { // get document total count
                int classCount = session.getInstanceCount(classname, true);
                totalCount += classCount;
                classmap.put(classname, new Integer(classCount));
                log.info("  classname = " + classname + "; count = " + classCount);
            }
        }
        log.info("\nTotal documents object count enabled for content indexing\t= " + totalCount);
    }

    /**
     * Searches the session for everything with a result limit of 0 and reads getUnconstrainedTotal
     * from the iterator. The iterator is closed right after, since no hits are read.
     */
    private long getSearchTotalCount() throws Exception {
        DSQuery query = new DSQuery(DSQuery.contains(null, "*"));
        query.setLimit(0);
        DSResultIterator it = session.search(query, 0, 1);
        long count = it.getUnconstrainedTotal();
        it.close();
        it = null;
        return count;
    }

    /**
     * Issues one getIndexedTotalCount query per class in classmap and adds up the results.
     */
    private long getDocumentSearchTotalCount() throws Exception {
        long searchcount = 0;
        Set set = classmap.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String clsname = (String)it.next();
            searchcount += getIndexedTotalCount(clsname);
        }
        return searchcount;
    }

    /**
     * Walks the class's database instances in chunks of chunksize handle strings and passes each
     * chunk to findMissingObjectsInChunk. startix and endix only feed the debug message; for
     * example, a class of 250 objects is logged as chunks 0-100, 100-200 and 200-250.
     */
    private void findMissingObjects(String clsname) throws Exception {
        DSObjectIterator oit = session.instances(clsname, DSSelectSet.NO_PROPERTIES);
        if (oit == null || oit.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("There are no " + clsname + " objects in the database.");
            }
            return;
        }
        int startix = 0;
        Vector chunk = getNextChunk(oit);
        int endix = startix + chunk.size();
        while (chunk != null) {
            if (log.isDebugEnabled()) {
                log.debug("  Processing " + clsname + " chunk(" + startix + " - " + endix +
                          ")...");
            }
            findMissingObjectsInChunk(chunk);

            chunk.clear();
            chunk = null;
            chunk = getNextChunk(oit);
            startix = endix;
            endix = startix + ((chunk == null) ? 0 : chunk.size());
        }
        if (oit != null) {
            oit.close();
            oit = null;
        }
    }

    /**
     * Same chunk walk as findMissingObjects, but each chunk goes to findMissingContentsInChunk,
     * which tests for indexed text rather than mere presence.
     */
    private void findMissingContents(String clsname) throws Exception {
        DSObjectIterator oit = session.instances(clsname, DSSelectSet.NO_PROPERTIES);
        if (oit == null || oit.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("There are no " + clsname + " objects in the database.");
            }
            return;
        }
        int startix = 0;
        Vector chunk = getNextChunk(oit);
        int endix = startix + chunk.size();
        while (chunk != null) {
            if (log.isDebugEnabled()) {
                log.debug("  Processing " + clsname + " chunk(" + startix + " - " + endix +
                          ")...");
            }
            findMissingContentsInChunk(chunk);

            chunk.clear();
            chunk = null;
            chunk = getNextChunk(oit);
            startix = endix;
            endix = startix + ((chunk == null) ? 0 : chunk.size());
        }
        if (oit != null) {
            oit.close();
            oit = null;
        }
    }

    // finds objects that have potentially not been deleted in the IDOL index by comparing
    // the indexed count to the database count for the same class name
    // searchcount > count
    private void findObjectsNotDeletedInIndex(String clsname) throws Exception {
        try {
            DSObjectIterator oit = session.instances(clsname, DSSelectSet.NO_PROPERTIES);
            long scount = getIndexedTotalCount(clsname);
            // With no database objects, every indexed entry of the class lacks one. The whole
            // class is therefore fetched from the index in one search, using start 1, count scount
            // and limit scount+1, and added to vnotdeleted without any chunk checks.
            if (oit == null || oit.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("  There are no " + clsname + " objects in the database.");
                }
                if (scount == 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("  There are no " + clsname + " objects indexed in IDOL.");
                    }
                    return;
                }

                if (log.isDebugEnabled()) {
                    log.debug("  There are " + scount + " " + clsname + " objects indexed in IDOL.");
                }

                // searchInternal returns null when the index produced no handles, which ends this
                // branch without adding anything.
                Vector result = search(clsname, 1, scount, scount+1);
                if (result == null) {
                    return;
                }
                if (log.isDebugEnabled()) {
                    log.debug("  Adding " + result.size() + " " + clsname +
                              " handles to notDeleted list...");
                }
                for (int i = 0; i < result.size(); i++) {
                    DSHandle h = (DSHandle)result.elementAt(i);
                    vnotdeleted.addElement(h.toString());
                    log.info("    * " + (++notdeletedcount) + ": " + h.toString() +
                             " is not deleted.");
                }
                return;
            }
            // In this path the database iterator only served the emptiness test. The index side is
            // paged instead, and findNotDeletedInChunk asks the database about each page.
            oit.close();
            oit = null;
            // Pages hold at most searchchunksize handles. Example: with scount 1200 and full
            // pages, the searches ask for 0-500, 500-1000 and 1000-1500, and the last one returns
            // 200. The loop then stops because startix reaches 1200.
            long count = Math.min(searchchunksize, scount);
            int startix = 0;
            Vector chunk = search(clsname, startix, count, startix+count);
            // endix advances by the number of handles actually returned. This can be less than
            // count because searchInternal drops duplicate handles, and a null page ends the loop.
            int endix = startix + ((chunk == null) ? 0 : chunk.size());
            while (chunk != null) {
                if (log.isDebugEnabled()) {
                    log.debug("    Processing " + clsname + " chunk(" + startix + " - " + endix +
                              ")...");
                }
                findNotDeletedInChunk(chunk);

                chunk.clear();
                chunk = null;
                startix = endix;
                if (startix >= scount) {
                    if (log.isDebugEnabled()) {
                        log.debug("findObjectsNotDeletedInIndex: exiting while loop: startix = " + startix + "; scount = " + scount);
                    }
                    break;
                }
                if (log.isDebugEnabled()) {
                    log.debug("findObjectsNotDeletedInIndex: calling search: startix = " + startix + "; count = " + count + "; limit = " + (startix+count));
                }
                chunk = search(clsname, startix, count, startix+count);
                endix = startix + ((chunk == null) ? 0 : chunk.size());
            }
        } catch (Exception e) {
            log.error("findObjectsNotDeletedInIndex: caught exception: " + e + ": " +
                      e.getMessage());
            throw e;
        }
    }

    private void findStaleParentsInIndex(String clsname) throws Exception {
        // Loads DSObject instances, not handle strings, and passes the class name on so getParents
        // can work out the container link types for that class.
        DSObjectIterator oit = session.instances(clsname, DSSelectSet.ALL_PROPERTIES);
        if (oit == null || oit.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("There are no " + clsname + " objects in the database.");
            }
            return;
        }

        int startix = 0;
        Vector chunk = getNextObjChunk(oit);
        int endix = startix + chunk.size();
        while (chunk != null) {
            if (log.isDebugEnabled()) {
                log.debug("    * Processing: " + clsname + " chunk(" + startix + " - " + endix +
                          ")...");
            }
            findStaleParentsInChunk(chunk, clsname);

            chunk.clear();
            chunk = null;
            chunk = getNextObjChunk(oit);
            startix = endix;
            endix = startix + ((chunk == null) ? 0 : chunk.size());
        }
        if (oit != null) {
            oit.close();
            oit = null;
        }
    }

    // finds the handles in the chunk that are not indexed and records them
    private void findMissingObjectsInChunk(Vector chunk) throws Exception {
        // An empty or null chunk is a no-op, which also covers a zero-size half passed in by the
        // bisection below.
        if (chunk == null || chunk.size() == 0) {
            return;
        }

        Vector vh = null;
        // search4 is tried up to maxretry times. A failure waits 10 seconds and loops, and a
        // success breaks out. The tenth failure throws, after nine waits of 10 seconds.
        int retry = 0;
        int maxretry = 10;
        do {
            if (retry > 0) {
                log.info("findMissingObjectsInChunk: search retry = " + retry + "...");
            }
            try {
                vh = search4(chunk);
                break;
            } catch (Exception e) {
                log.error("findMissingObjectsInChunk: caught exception: " + e + "; " +
                          e.getMessage());
                if (++retry >= maxretry) {
                    throw new Exception("findMissingObjectsInChunk: search error.");
                }
                try { // sleep 10 secs and retry
                    Thread.sleep(10000);
                } catch (Exception ie) {}
            }
            if (retry == 0) {
                break;
            }
        } while (retry < maxretry);


        // search4 strips version suffixes, so count is the number of distinct handles found.
        int count = (vh == null) ? 0 : vh.size();
        // A count of 0 means none of the chunk's handles is indexed. Each handle gets a CSV row
        // from processMissingHandle, is added to notindexed, and is registered in the index
        // recovery table with a fixed reason and the current time.
        if (count == 0) {
            // output all handles as missing
            for (int i = 0; i < chunk.size(); i++) {
                String handle = (String)chunk.elementAt(i);
                log.info("    * " + (++missingcount) + " " + handle +
                         " is not indexed.");
                processMissingHandle(handle);
                DSHandle dshandle = new DSHandle(handle);
                notindexed.addElement(dshandle);
                ((DSAdminSession)session).indexRecoveryAdd(dshandle, "verifyindex: missing index", null, new Date());
            }
        }
        else if (count == chunk.size()) {
            // all handles in this chunk are indexed
        }
        else if (count <= chunk.size()) {
            // split the chunk into 2 halfs and search again
            int chunksize1 = chunk.size() / 2;
            // Bisection, e.g. a 7-handle chunk becomes halves of 3 and 4. Example: if 2 of 100
            // handles are unindexed, 98 come back, so both halves of 50 are searched, and so on
            // until each piece returns 0 or its full size. Only counts are compared, not which
            // handles came back.
            int chunksize2 = chunk.size() - chunksize1;
            Vector chunk1 = getChunk(chunk, 0, chunksize1);
            findMissingObjectsInChunk(chunk1);
            chunk1.clear();
            chunk1 = null;
            Vector chunk2 = getChunk(chunk, chunksize1, chunksize2);
            findMissingObjectsInChunk(chunk2);
            chunk2.clear();
            chunk2 = null;
        }
    }

    /**
     * Content counterpart of findMissingObjectsInChunk. search3 counts only hits that carry a
     * non-empty summary, so a handle indexed without text counts as missing here. The same
     * ten-attempt retry and the same bisection apply.
     */
    private void findMissingContentsInChunk(Vector chunk) throws Exception {
        if (chunk == null || chunk.size() == 0) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("    * searching on chunk, size = " + chunk.size());
        }
        Vector vh = null;
        int retry = 0;
        int maxretry = 10;
        do {
            if (retry > 0) {
                log.info("  findMissingContentsInChunk: search retry = " + retry + "...");
            }
            try {
                vh = search3(chunk);
                break;
            } catch (Exception e) {
                log.error("  findMissingContentsInChunk: caught exception: " + e + "; " +
                          e.getMessage());
                if (++retry >= maxretry) {
                    throw new Exception("  findMissingContentsInChunk: search error.");
                }
                try { // sleep 10 secs and retry
                    Thread.sleep(10000);
                } catch (Exception ie) {}
            }
            if (retry == 0) {
                break;
            }
        } while (retry < maxretry);

        int count = (vh == null) ? 0 : vh.size();
        // An empty vector from search3, meaning hits arrived but none had a summary, is handled
        // the same way as null.
        if (vh == null || vh.size() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("    * search count is 0; all the handles in this chunk are missing.");
            }
            // output all handles as missing
            for (int i = 0; i < chunk.size(); i++) {
                String handle = (String)chunk.elementAt(i);
                // processMissingContent filters out empty documents and MIME types not set for
                // indexing. Only handles it accepts are counted, added to notindexed and checked
                // against the recovery table, and a handle missing from that table is flagged in
                // its log line.
                boolean added = processMissingContent(handle);
                if (added) {
                    boolean inRecoveryTable = session.getAdminSession().indexRecoveryContainsHandle(new DSHandle(handle));
                    notindexed.addElement(new DSHandle(handle));
                    log.info("    * " + (++missingcount) + ": " +
                             handle + " has no indexed content." + (inRecoveryTable?"":" WARNING: This handle is NOT in the recoverIndex Table."));
                }
            }
        }
        else if (count == chunk.size()) {
            // all handles in this chunk have indexed content
        }
        else if (count <= chunk.size()) {
            // split the chunk into 2 halfs and search again
            int chunksize1 = chunk.size() / 2;
            int chunksize2 = chunk.size() - chunksize1;
            Vector chunk1 = getChunk(chunk, 0, chunksize1);
            findMissingContentsInChunk(chunk1);
            chunk1.clear();
            chunk1 = null;
            Vector chunk2 = getChunk(chunk, chunksize1, chunksize2);
            findMissingContentsInChunk(chunk2);
            chunk2.clear();
            chunk2 = null;
        }
    }

    /**
     * chunk holds DSHandle objects taken from the index, and the database is asked for all of them
     * at once. Zero returned means every handle is indexed but absent from the database. Fewer
     * than asked means the chunk is bisected, and the full count means all of them exist. A single
     * handle therefore ends either as not deleted or as existing.
     */
    private void findNotDeletedInChunk(Vector chunk) throws Exception {
        if (chunk == null || chunk.size() == 0) {
            return;
        }

        DSObjectIterator oit = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("    * getting objects for chunk, size = " + chunk.size());
            }
            oit = session.getObjects((DSHandle[])chunk.toArray(new DSHandle[0]), DSSelectSet.NO_PROPERTIES);

            if (oit == null || oit.size() == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("    * getObjects count is 0; all the handles in this chunk (" + chunk.size() + ") are not deleted.");
                }
                // output all handles as not deleted
                for (int i = 0; i < chunk.size(); i++) {
                    DSHandle handle = (DSHandle)chunk.elementAt(i);
                    vnotdeleted.addElement(handle.toString());
                    log.info("    * " + (++notdeletedcount) + ": " + handle.toString() + " is not deleted.");
                }
            }
            else if (oit.size() != chunk.size() && oit.size() < chunk.size()) {
                if (log.isDebugEnabled()) {
                    log.debug("    * splitting the chunk in half...");
                }
                // split the chunk into 2 halfs and search again
                int chunksize1 = chunk.size() / 2;
                int chunksize2 = chunk.size() - chunksize1;
                Vector chunk1 = getChunk(chunk, 0, chunksize1);
                findNotDeletedInChunk(chunk1);
                chunk1.clear();
                chunk1 = null;
                Vector chunk2 = getChunk(chunk, chunksize1, chunksize2);
                findNotDeletedInChunk(chunk2);
                chunk2.clear();
                chunk2 = null;
            }
            // The iterator for the whole chunk stays open while the halves recurse and is closed
            // afterwards; the catch closes it before rethrowing.
            if (oit != null) {
                oit.close();
                oit = null;
            }
        } catch (Exception e) {
            log.error("findNotDeletedInChunk: caught exception: " + e + "; " + e.getMessage());
            if (oit != null) {
                oit.close();
                oit = null;
            }
            throw e;
        }
    }

    private void findStaleParentsInChunk(Vector chunk, String classname) throws Exception {
        // Compares database and index parent sets for each object in the chunk. getParents returns
        // null when the class has no container link types or the input is empty, and in that case
        // the chunk is skipped.
        if (chunk == null || chunk.size() == 0) {
            return;
        }
        try {
            Vector vdshandles = getDSHandles(chunk);
            Map pmap = getParents(vdshandles, classname);
            vdshandles.clear();
            vdshandles = null;

            if (pmap == null) {
                // parents not found in db for this chunk; excluding this chunk from search
                return;
            }

            Map dbparentsmap = (Map) pmap.get("parents");
            Map dbdirparentsmap = (Map) pmap.get("directparents");

            Vector vshandles = getStringHandles(chunk);
            Map smap = null;
            int retry = 0;
            int maxretry = 10;
            // Same ten-attempt retry with 10-second waits as the other chunk searches.
            do {
                if (retry > 0) {
                    log.info("  findStaleParentsInChunk: search retry = " + retry + "...");
                }
                try {
                    smap = search2(vshandles);
                    break;
                } catch (Exception e) {
                    log.error("  findStaleParentsInChunk: caught exception: " + e + "; " + e.getMessage());
                    if (++retry >= maxretry) {
                        throw new Exception("  findStaleParentsInChunk: search error.");
                    }
                    try { // sleep 10 secs and retry
                        Thread.sleep(10000);
                    } catch (Exception ie) {}
                }
                if (retry == 0) {
                    break;
                }
            } while (retry < maxretry);

            if (smap != null && smap.size() != 0) {
                vshandles.clear();
                vshandles = null;
                // compare the db parents with the indexed parents
                for (int i = 0; i < chunk.size(); i++) {
                    // Comparison is by set content: vectorEquals requires equal sizes and every
                    // database parent present among the indexed ones, so order does not matter.
                    // Example: database [Collection-1, Workspace-2] against indexed [Workspace-2,
                    // Collection-1] matches, while database [Collection-1] against an absent
                    // indexed field is a mismatch.
                    DSObject obj = (DSObject) chunk.elementAt(i);
                    String shandle = obj.getHandle().toString();
                    Vector dbparents = (Vector) dbparentsmap.get(shandle);
                    Vector dbdirparents = (Vector) dbdirparentsmap.get(shandle);
                    Vector vps = (Vector) smap.get(shandle);
                    // A handle missing from the search map is counted as a mismatch, so it is
                    // reindexed along with the real mismatches.
                    if (vps == null) {
                        if (log.isDebugEnabled()) {
                            log.debug("findStaleParentsInChunk: map from search is null - counting as mismatch.");
                        }
                        mismatchlist.addElement(shandle);
                        mismatchcount++;
                        log.info("  * " + (mismatchcount) + ": missed handle: " + shandle);
                    }
                    else {
                        Vector ixparents = (Vector) vps.elementAt(0);
                        Vector ixdirparents = (Vector) vps.elementAt(1);

                        if (!vectorEquals(dbparents, ixparents) ||
                            !vectorEquals(dbdirparents, ixdirparents)) {
                            mismatchlist.addElement(shandle);
                            mismatchcount++;
                            log.info("  * " + (mismatchcount) + ": missed handle: " + shandle);
                        }
                        if (ixparents != null) {
                            ixparents.clear();
                            ixparents = null;
                        }
                        if (ixdirparents != null) {
                            ixdirparents.clear();
                            ixdirparents = null;
                        }
                    }
                    // cleaning up
                    if(dbparents != null) {
                        dbparents.clear();
                        dbparents = null;
                    }
                    if(dbdirparents != null) {
                        dbdirparents.clear();
                        dbdirparents = null;
                    }
                    if(vps != null) {
                        vps.clear();
                        vps = null;
                    }
                }
            }
            else { // search result is null; all the handles in this chunk are missing
                // An empty or null search result marks the whole chunk, using the string handles
                // kept for the query.
                log.info("findStaleParentsInChunk: No search result. Adding all handles to the mismatch list...");
                addToMismatchList(vshandles);
                vshandles.clear();
                vshandles = null;
            }
            if (smap != null) {
                smap.clear();
                smap = null;
            }
            if (dbparentsmap != null) {
                dbparentsmap.clear();
                dbparentsmap = null;
            }
            if (dbdirparentsmap != null) {
                dbdirparentsmap.clear();
                dbdirparentsmap = null;
            }
            if (pmap != null) {
                pmap.clear();
                pmap = null;
            }
        } catch (Exception e) {
            log.error("findStaleParentsInChunk: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }

    private void indexFoundHandles() throws Exception {
        // Drains mismatchlist from the front in batches of chunksize. startix only feeds the
        // progress message; for example, 230 handles are logged as 0-100, 100-200 and 200-230.
        Vector chunk = getNextFoundChunk(mismatchlist, chunksize);
        int startix = 0;
        while (chunk != null && chunk.size() != 0) {
            log.info("Indexing chunk(" + startix + " - " +
                      (startix + chunk.size()) + ")...");
            indexThisChunk(chunk);
            startix += chunk.size();

            chunk = getNextFoundChunk(mismatchlist, chunksize);
        }
    }

    private void indexMissingHandles() throws Exception {
        // Same drain over notindexed, whose DSHandle entries getNextMissingChunk turns into
        // strings for indexThisChunk.
        Vector chunk = getNextMissingChunk(notindexed, chunksize);
        int startix = 0;
        while (chunk != null && chunk.size() != 0) {
            log.info("Indexing chunk(" + startix + " - " +
                      (startix + chunk.size()) + ")...");
            indexThisChunk(chunk);
            startix += chunk.size();

            chunk = getNextMissingChunk(notindexed, chunksize);
        }
    }

    /**
     * Sends string handles to the index server. On success all of them count as fully indexed and
     * are removed from the recovery table, and a failure of that removal is only logged. On
     * failure a chunk of several handles is bisected and retried, so one bad handle among 100 is
     * isolated after six or seven halvings. A single failing handle is retried through the
     * five-argument index call instead.
     */
    private void indexThisChunk(Vector chunk) throws Exception {
        if (chunk == null || chunk.size() == 0) {
            return;
        }
        try {
            xserver.index("123", chunk, null, null);
            printIndexedHandles("  Indexed: ", chunk, null);
            fullindexedcount += chunk.size();
            Vector vdsh = null;
            try {
                vdsh = dsHandlesFromStringHandles(chunk);
                session.getAdminSession().indexRecoveryRemove(vdsh);
            } catch (Exception re) {
                log.error("Error removing handles in recoverIndex list: " + re.getMessage());
            }
            if (vdsh != null) {
                vdsh.clear();
                vdsh = null;
            }
        } catch (Exception e) {
            if (chunk.size() == 1) { // index the metadata of this object, if exists
                String msg = e.getMessage();
                // Long messages are cut to 60 characters plus an ellipsis for the log line.
                if (msg.length() > 60) {
                    msg = msg.substring(0, 60) + "...";
                }
                log.info("    Error indexing " + vectorToString(chunk) + ": " +
                          msg);
                try {
                    // Success of this call is logged as metadata indexing and counted in
                    // metaindexedcount. The handle stays in the recovery table, because only the
                    // path above removes handles; a failure here is only logged.
                    xserver.index("123", chunk, null, null, new Boolean(true));
                    printIndexedHandles("  Indexed metadata: ", chunk, null);
                    metaindexedcount += chunk.size();
                } catch (Exception e2) {
                    printIndexedHandles("  Error indexing metadata: ", chunk, e2.getMessage());
                }
            }
            else {
                // split into 2 and reindex
                int chunksize1 = chunk.size() / 2;
                int chunksize2 = chunk.size() - chunksize1;
                Vector chunk1 = getChunk(chunk, 0, chunksize1);
                indexThisChunk(chunk1);
                chunk1.clear();
                chunk1 = null;
                Vector chunk2 = getChunk(chunk, chunksize1, chunksize2);
                indexThisChunk(chunk2);
                chunk2.clear();
                chunk2 = null;
            }
        }
    }

    /**
     * Copies up to count elements, starting at start, into a new vector and stops early at the end
     * of from. Returns null for empty input, a start past the end or a zero count. Example: from
     * of size 5, start 3 and count 4 give the elements at 3 and 4.
     */
    private Vector getChunk(Vector from, int start, int count) {
        if (from == null || from.size() == 0) {
            return null;
        }
        if (start >= from.size() || count == 0) {
            return null;
        }
        int mycount = 0;
        Vector chunk = new Vector(count);
        for (int i = start; i < from.size(); i++) {
            chunk.addElement(from.elementAt(i));

            if (++mycount >= count) {
                break;
            }
        }
        return chunk;
    }

    /**
     * Joins string handles with a backslash before each comma; null input gives null and an empty
     * vector gives an empty string.
     */
    private static String handlesToString(Vector handles) {
        if (handles == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < handles.size(); i++) {
            buf.append((String)handles.elementAt(i));
            if (i + 1 < handles.size()) {
                buf.append("\\,");
            }
        }
        return buf.toString();
    }

    /**
     * Same join with a plain comma separator.
     */
    private static String handlesToString2(Vector handles) {
        if (handles == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < handles.size(); i++) {
            buf.append((String)handles.elementAt(i));
            if (i + 1 < handles.size()) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    /**
     * Pulls up to chunksize objects from the iterator and keeps only their handle strings. Returns
     * null once the iterator is exhausted, which is what ends the callers' loops.
     */
    private Vector getNextChunk(DSObjectIterator objit) throws Exception {
        Vector vchunk = new Vector();
        int count = 0;
        while (objit.hasNext()) {
            String h = objit.nextObject().getHandle().toString();
            vchunk.addElement(h);
            if (++count == chunksize) {
                break;
            }
        }
        if (vchunk.size() == 0) {
            return null;
        }
        return vchunk;
    }

    /**
     * Like getNextChunk, but keeps the DSObject itself so its handle can be used both as a
     * DSHandle and as a string.
     */
    private Vector getNextObjChunk(DSObjectIterator objit) throws Exception {
        Vector vchunk = new Vector();
        int count = 0;
        while (objit.hasNext()) {
            DSObject obj = objit.nextObject();
            vchunk.addElement(obj);
            if (++count >= chunksize) {
                break;
            }
        }
        if (vchunk.size() == 0) {
            return null;
        }
        return vchunk;
    }

    /**
     * Configures log4j from properties: the root logger at info writes plain messages to the
     * console and timestamped ones to indexverification.log in the logs directory, rolled at 1 MB
     * with five backups. In debug mode only this class's logger drops to DEBUG. The
     * commons-logging properties route that library to SimpleLog and limit the HTTP client's
     * output to errors.
     */
    private void setupLogging() {
        String logname = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs" + File.separator +
                 "indexverification.log";
        Properties log4jprops = new Properties();
        log4jprops.setProperty("log4j.rootCategory", "info, R, stdout");
        log4jprops.setProperty("log4j.appender.stdout",
                               "org.apache.log4j.ConsoleAppender");

        log4jprops.setProperty("log4j.appender.stdout.layout",
                               "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.stdout.layout.ConversionPattern",
                               "%m%n");

        log4jprops.setProperty("log4j.appender.R",
                               "org.apache.log4j.RollingFileAppender");
        log4jprops.setProperty("log4j.appender.R.File", logname);
        log4jprops.setProperty("log4j.appender.R.MaxFileSize", "1MB");
        log4jprops.setProperty("log4j.appender.R.MaxBackupIndex", "5");

        log4jprops.setProperty("log4j.appender.R.layout",
                               "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.R.layout.ConversionPattern",
                               "%d{yyyyMMdd HH:mm:ss} - %m%n");
        PropertyConfigurator.configure(log4jprops);
        if (debug) {
            log.setLevel(Level.toLevel("DEBUG", Level.INFO));
        }

        System.setProperty("org.apache.commons.logging.Log",
                           "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                           "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
                           "error");
    }

    /**
     * Removes up to chsize DSHandles from the front of the given vector and returns them as
     * strings, skipping nulls. The vector shrinks on each call, so repeated calls drain it and
     * then return null.
     */
    private Vector getNextMissingChunk(Vector vector, int chsize) {
        if (vector == null || vector.size() == 0) {
            return null;
        }
        Vector chunk = new Vector(1);
        int count = 0;
        while (vector.size() != 0) {
            DSHandle h = (DSHandle)vector.remove(0);
            if (h == null) {
                continue;
            }
            chunk.addElement(h.toString());
            if (++count >= chsize) {
                break;
            }
        }
        if (chunk.size() == 0) {
            return null;
        }

        return chunk;
    }

    /**
     * Same draining, for a vector that already holds string handles.
     */
    private Vector getNextFoundChunk(Vector vector, int chsize) {
        if (vector == null || vector.size() == 0) {
            return null;
        }
        Vector chunk = new Vector(1);
        int count = 0;
        while (vector.size() != 0) {
            String h = (String)vector.remove(0);
            if (h == null) {
                continue;
            }
            chunk.addElement(h);
            if (++count >= chsize) {
                break;
            }
        }
        if (chunk.size() == 0) {
            return null;
        }

        return chunk;
    }


    /**
     * Writes one CSV line per handle. The line holds the handle and either a not-found note, or
     * the size for Document-based classes followed by every property as name = value. A property
     * value that cannot be formatted prints as null. Any other failure is printed and rethrown,
     * which ends the current mode through run's catch.
     */
    private void processMissingHandle(String handle) throws Exception {
        try {
            StringBuffer buf = new StringBuffer();
            DSObject obj = session.getObject(new DSHandle(handle));
            buf.append(handle);
            if (obj == null) {
                buf.append(", Object not found.");
                csvout.println(buf.toString());
                return;
            }
            DSProperties props = obj.toProperties();
            DSPropDesc[] pdescs = obj.getPropDescs();

            // isTypeOf reads the class from the handle text, so the size is added only for
            // Document-based classes, and the cast depends on that check.
            if (isTypeOf(session, handle, "Document")) {
                long size = ((DSDocument)obj).getSize();
                buf.append(", size = " + size);
            }

            // Values go through cleanupStr, so commas and control characters cannot add fields or
            // lines to the row.
            for (int i = 0; i < pdescs.length; i++) {
                String pname = pdescs[i].getName();
                Object ov = props.getPropValue(pname);
                String strv = null;
                try {
                    strv = getPropVal(pdescs[i], ov);
                } catch (Exception e) {
                    System.out.println("Error getting propval for " + pname +
                                       ": " + e.getMessage());
                }
                if (strv != null && strv.length() != 0) {
                    strv = cleanupStr(strv);
                }
                buf.append(", " + pname + " = " + strv);
            }
            csvout.println(buf.toString());
        } catch (Exception e) {
            System.out.println("Error in processMissingHandle: " + e + ": " +
                               e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    // returns false if the content is empty or its mimetype is not to be indexed
    private boolean processMissingContent(String handle) throws Exception {
        // A null handle counts as reported, and no row is written for it.
        if(handle == null) {
            return true;
        }
        try {
            StringBuffer buf = new StringBuffer();
            DSObject obj = session.getObject(new DSHandle(handle));
            // A handle with no database object is also counted, after its not-found row is
            // written.
            if (obj == null) {
                buf.append(", Object not found.");
                csvout.println(buf.toString());
                return true;
            }
            // Content mode reaches here only with instances of classes whose original class is
            // Document, as set up by getDocumentClassesInfo. An empty document returns false and
            // is not counted.
            long size = ((DSDocument)obj).getSize();
            if (size == 0) { // skip if empty content
                return false;
            }
            String mimetype = ((DSDocument)obj).getContentType();
            // A document without a MIME type is still reported, with its row flagged. A document
            // with a type is reported only if that type is set for indexing and both content flags
            // are true.
            if (mimetype == null || mimetype.length() == 0) {
                buf.append(handle);
                buf.append(", mimetype not found,");
            }
            else {
              if(!isIndexEnabled(mimetype) || !contentlicensed ||
                 !contentindexenabled) {
                return false;
              }
              buf.append(handle);
            }

            DSProperties props = obj.toProperties();
            DSPropDesc[] pdescs = obj.getPropDescs();

            if (isTypeOf(session, handle, "Document")) {
                long sz = ((DSDocument)obj).getSize();
                buf.append(", size = " + sz);
            }

            for (int i = 0; i < pdescs.length; i++) {
                String pname = pdescs[i].getName();
                Object ov = props.getPropValue(pname);
                String strv = null;
                try {
                    strv = getPropVal(pdescs[i], ov);
                } catch (Exception e) {
                    System.out.println("Error getting propval for " + pname +
                                       ": " + e.getMessage());
                }
                if (strv != null && strv.length() != 0) {
                    strv = cleanupStr(strv);
                }
                buf.append(", " + pname + " = " + strv);
            }
            csvout.println(buf.toString());
            return true;
        } catch (Exception e) {
            System.out.println("Error in processMissingHandle: " + e + ": " +
                               e.getMessage());
            throw e;
        }
    }

    /**
     * Formats a property value as text according to its runtime type. Arrays and collections join
     * their non-empty entries with ", " and give null when nothing is left. Dates use MM-dd-yyyy
     * HH:mm:ss in the default time zone. Any other type, or a collection holding a non-String,
     * gives null.
     */
    public String getPropVal(DSPropDesc pd, Object vobj) {
        if (vobj == null) {
            return null;
        }
        String val = null;
        int type = (pd == null) ? 0 : pd.getType();
        if (vobj instanceof String) {
            val = (String)vobj;
        }
        else if (vobj instanceof String[]) {
            String[] multi = (String[])vobj;
            if (multi == null || multi.length == 0) {
                return null;
            }
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < multi.length; i++) {
                if (multi[i] == null || multi[i].length() == 0) {
                    continue;
                }
                buf.append(multi[i]);
                if (i + 1 < multi.length) {
                    buf.append(", ");
                }
            }
            if (buf.length() == 0) {
                val = null;
            }
            else {
                val = buf.toString();
            }
        }
        else if (vobj instanceof Integer) {
            val = ( (Integer)vobj).toString();
        }
        else if (vobj instanceof Boolean) {
            val = ( (Boolean)vobj).toString();
        }
        else if (vobj instanceof Float) {
            val = ( (Float)vobj).toString();
        }
        else if (vobj instanceof Long) {
            val = ( (Long)vobj).toString();
        }
        else if (vobj instanceof BigDecimal) {
            val = ( (BigDecimal)vobj).toString();
        }
        else if (vobj instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            val = sdf.format( ( (Date)vobj));
        }
        else if (vobj instanceof Collection) {
            Collection coll = (Collection)vobj;
            Iterator it = coll.iterator();
            StringBuffer buf = new StringBuffer();
            try {
                while (it.hasNext()) {
                    String item = (String)it.next();
                    if (item == null || item.length() == 0) {
                        continue;
                    }
                    buf.append(item);
                    if (it.hasNext()) {
                        buf.append(", ");
                    }
                }
                if (buf.length() == 0) {
                    val = null;
                }
                else {
                    val = buf.toString();
                }
            } catch (Exception e) {
                val = null;
            }
        }
        else {
            val = null;
        }
        return val;
    }

    /**
     * Strips the characters matched by nonXML10, then cuts the result to maxlen. Example: a
     * 40-character value keeps its first 30 characters followed by "...".
     */
    private String cleanupStr(String str) throws Exception {
        if (str == null || str.length() == 0) {
            return str;
        }
        String clean = cleanControlCharacters(str);
        if (clean.length() > maxlen) {
            clean = clean.substring(0, maxlen) + "...";
        }
        return clean;
    }

    /**
     * Takes the class name from the handle text before the first hyphen, or the whole handle if
     * there is no hyphen, and compares that class's original class name. Example: "Document-42"
     * checks the class Document. A missing class, empty arguments or a lookup failure all give
     * false.
     */
    private static boolean isTypeOf(DSSession session, String handle,
                             String orgclassname) {
        if (session == null || handle == null || (handle.length() == 0) ||
            orgclassname == null || (orgclassname.length() == 0)) {
            return false;
        }
        int x = handle.indexOf('-');
        String clsname = (x != -1) ? handle.substring(0, x) : handle;
        if (x != -1) {
            clsname = handle.substring(0, x);
        }
        else {
            clsname = handle;
        }
        try {
            DSClass cls = session.getDSClass(clsname);
            if (cls == null) {
                return false;
            }
            if (!cls.getOriginalClassName().equals(orgclassname)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println("isTypeOf: Caught Exception: " + e.getMessage());
            return false;
        }
    }


    /**
     * Matches anything outside U+0020–U+002B and U+002D–U+FFFD, which covers control characters,
     * the comma U+002C and code points above U+FFFD. Removing the comma keeps each value inside
     * its own CSV field.
     */
    private static final Pattern nonXML10 = Pattern.compile("[^\\u0020-\\u002B\\u002D-\\uFFFD]");

    public static String cleanControlCharacters(String s) {
        return nonXML10.matcher(s).replaceAll("");
    }

    /**
     * Takes the wantIndex flag of the first entry in mtypes whose type equals mimetype exactly. No
     * match gives false, and so does any exception, for example when mtypes was not loaded because
     * the mode is not content.
     */
    private boolean isIndexEnabled(String mimetype) {
        try {
            boolean ans = false;
            for (int i = 0; i < mtypes.length; i++) {
                if (mtypes[i] != null && mtypes[i].getType() != null &&
                    mtypes[i].getType().equals(mimetype)) {
                    ans = mtypes[i].wantIndex();
                    break;
                }
            }
            return ans;
        } catch (Exception e) {
            log.error("isIndexEnabled: Caught Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Logs one line per handle: the prefix, the handle and, when post is given, ": " followed by
     * post.
     */
    private void printIndexedHandles(String pre, Vector vhs, String post) {
        if (vhs == null || vhs.size() == 0) {
            return;
        }

        for (int i = 0; i < vhs.size(); i++) {
            log.info(pre + (String)vhs.elementAt(i) + ((post == null) ? "" : (": " + post)));
        }
    }

    /**
     * Fetches the index server's configuration as Properties, over the separate configurable
     * connection to the index server.
     */
    private Properties getIndexServerConfig() throws Exception {
        IConfigurable iserver = getIndexServerIcfg();
        Properties props = (Properties)iserver.getConfig("123");
        return props;
    }

    private IConfigurable getIndexServerIcfg() throws Exception {
        IConfigurable iserver = null;
        try {
            iserver = (IConfigurable)DSConnect.connect("IndexServer", 2);
            if (iserver == null) {
                log.error("Cannot connect to the index server icfg.");
                throw new Exception("Cannot connect to the index server icfg.");
            }
            return iserver;
        } catch (Exception e) {
            log.error("getIndexServerIcfg: Caught exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Wraps searchInternal in the same ten-attempt retry used elsewhere: each failure waits 10
     * seconds, and the tenth failure throws. Returns DSHandles, or null when the index had none
     * for the page.
     */
    public Vector search(String classname, int start, long count, long limit) throws Exception {
        Vector vh = null;
        int retry = 0;
        int maxretry = 10;

        do {
          if(retry > 0) {
            log.info("  search: retry = " + retry + "...");
          }
          try {
            vh = searchInternal(classname, start, count, limit);
            break;
          } catch(Exception e) {
            log.error("  search: caught exception: " + e + "; " + e.getMessage());
            if(++retry >= maxretry) {
              throw new Exception("  search: search error.");
            }
            try { // sleep 10 secs and retry
              Thread.sleep(10000);
            } catch(Exception ie) {}
          }
          if(retry == 0) {
            break;
          }
        } while(retry < maxretry);

        return vh;
    }

    /**
     * Lists one class's indexed handles directly over ACI. The class is matched through its label
     * in the session locale against the str_classname field; for example, label Document gives
     * MATCH{Document}:str_classname. Start and MaxResults (set to limit) select the page.
     * References are cut at the first colon and deduplicated, and collection stops after count
     * distinct handles.
     */
    public Vector searchInternal(String classname, int start, long count, long limit) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("search called: start = " + start + "; count = " + count + "; limit = " + limit);
        }
        Vector results = new Vector();
        long startTime = System.currentTimeMillis();
        String host = ixprops.getProperty("IDOLServerHost");
        String sport = ixprops.getProperty("aciPort");
        int port = 9000;
        try {
            port = Integer.parseInt(sport);
        } catch (Exception e) {}

        DSClass cls = session.getDSClass(classname);
        // get the classname label in the locale of the session locale
        Locale locale = session.getLocale();
        String clsname = cls.getLabel(locale);
        if (log.isDebugEnabled()) {
            log.debug("search: locale = " + locale.toString() + "; class label = " + clsname);
        }
        String fquery = "MATCH{" + clsname + "}:str_classname";  // get all objects of this classname
        String tquery = clsname + ":str_classname";
        if (log.isDebugEnabled()) {
            log.debug("text query = " + tquery);
            log.debug("fieldtext query = " + fquery);
        }

        try {
            AciConnection aciConn = new AciConnection(host, port);
            // The connection itself does not retry; failures surface to the retry logic in search
            // and in the loop below.
            aciConn.setRetries(0);
            aciConn.setTimeout(600000);

            AciAction aciQueryAction = new AciAction("Query");
            ActionParameter ap;
            ap = new ActionParameter("FieldText", fquery, false);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Start", start);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxResults", limit);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxQueryTerms", "5000");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("AnyLanguage", "true");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("OutputEncoding", "UTF8");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Combine", "Simple");
            aciQueryAction.setParameter(ap);
            int retry = 0;
            int retrywait = 2000;
            boolean success = false;
            AciResponse aciQueryResp = null;
            aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
            // A "No Engines Available" status is waited on in 2-second sleeps while
            // retry*2000/60000 < 10, that is for retry 1 to 299. Any other error status, or
            // reaching retry 300, throws with the error string and description.
            while (!success) {
                if (aciQueryResp.checkForSuccess()) {
                    success = true;
                    break;
                }
                ++retry;
                String errorstring = aciQueryResp.getTagValue("errorstring");
                String errordesc = aciQueryResp.getTagValue("errordescription");
                String errorcode = aciQueryResp.getTagValue("errorcode");
                String errorid = aciQueryResp.getTagValue("errorid");
                log.error("IdolSearcher.search: status: " + errorcode + "; " + errorstring + "; " + errordesc);
                if ( (errorstring.equals("No Engines Available")) && (retry * retrywait / 60000 < 10)) {
                    log.info("search: waiting for completion...");
                    try {
                        Thread.sleep(retrywait);
                    } catch(Exception e) {}
                }
                else {
                    log.info("search: Skipping.");
                    throw new Exception(errorstring + ". " + errordesc);
                }
            }
            if (success) {
                long totalhits = 0;
                int numhits = 0;
                String snumhits = aciQueryResp.getTagValue("autn:numhits");
                if (snumhits != null && snumhits.length() != 0) {
                    try {
                        numhits = Integer.parseInt(snumhits);
                    } catch (Exception e) {}
                }
                if (log.isDebugEnabled()) {
                    log.debug("    search: numhits = " + numhits);
                }

                Vector vhandles = new Vector();
                int mycount = 0;
                AciResponse aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
                while (aciHit != null) {
                    String handle = aciHit.getTagValue("autn:reference");
                    if (handle != null && handle.length() != 0) {
                        handle = cleanupHandle(handle);
                        if (handle != null && !handle.equals("")) {
                            // vhandles tracks cleaned handles so that several versions of one
                            // object count as one.
                            if (!vhandles.contains(handle)) {
                                vhandles.addElement(handle);
                                results.addElement(new DSHandle(handle));
                                mycount++;
                            }
                        }
                        // Checked after each non-empty reference, so the result never holds more
                        // than count handles.
                        if (mycount >= count) {
                            break;
                        }
                    }
                    aciHit = aciHit.next();
                }

                vhandles.clear();
                vhandles = null;
                if (log.isDebugEnabled()){
                log.info("    search: start = " + start + "; count = " + count + "; result size = " + results.size() + "; hits = " + numhits + "; total hits = " + totalhits);
                }
            }
            long endTime = System.currentTimeMillis();
            // An empty result is returned as null, which callers treat as the end of the pages.
            if (results.size() == 0) {
                return null;
            }
            return results;

        } catch (Exception e) {
            log.error("There was an Exception thrown by the search: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Counts a class's indexed entries without fetching any: MaxResults is 0, totalResults is
     * true, and autn:totalhits is read from the response. The entries are not deduplicated here,
     * unlike the lists built by searchInternal.
     */
    public long getIndexedTotalCount(String classname) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("getIndexedTotalCount called, classname = " + classname);
        }
        long totalhits = 0;
        String host = ixprops.getProperty("IDOLServerHost");
        String sport = ixprops.getProperty("aciPort");
        int port = 9000;
        try {
            port = Integer.parseInt(sport);
        } catch (Exception e) {}

        DSClass cls = session.getDSClass(classname);
        // get the classname label in the locale of the session locale
        Locale locale = session.getLocale();
        String clsname = null;

        // If the label cannot be read, the class name itself is used in the match.
        try {
            clsname = cls.getLabel(locale);
        }
        catch (Exception ie) {
            clsname = classname;
        }
        String fquery = "MATCH{" + clsname + "}:str_classname";
        String tquery = clsname + ":str_classname";
        if (log.isDebugEnabled()) {
            log.debug("fquery = " + fquery);
        }

        try {
            AciConnection aciConn = new AciConnection(host, port);
            aciConn.setRetries(0);
            aciConn.setTimeout(600000);

            AciAction aciQueryAction = new AciAction("Query");
            ActionParameter ap;
            ap = new ActionParameter("FieldText", fquery, false);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Start", 0);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxResults", 0);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxQueryTerms", "5000");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("AnyLanguage", "true");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("OutputEncoding", "UTF8");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Combine", "Simple");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("totalResults", "true");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Predict", "false");
            aciQueryAction.setParameter(ap);

            int retry = 0;
            int retrywait = 2000;
            boolean success = false;
            AciResponse aciQueryResp = null;
            aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
            // Same wait rule for "No Engines Available" as in searchInternal.
            while (!success) {
                if (aciQueryResp.checkForSuccess()) {
                    success = true;
                    break;
                }
                ++retry;
                String errorstring = aciQueryResp.getTagValue("errorstring");
                String errordesc = aciQueryResp.getTagValue("errordescription");
                String errorcode = aciQueryResp.getTagValue("errorcode");
                String errorid = aciQueryResp.getTagValue("errorid");
                log.error("  status: " + errorcode + "; " + errorstring + "; " + errordesc);
                if ( (errorstring.equals("No Engines Available")) && (retry * retrywait / 60000 < 10)) {
                    log.info("  waiting for completion...");
                    try {
                        Thread.sleep(retrywait);
                    } catch(Exception e) {}
                }
                else {
                    log.info("  Skipping.");
                    throw new Exception(errorstring + ". " + errordesc);
                }
            }
            if (success) {
                String stotal = aciQueryResp.getTagValue("autn:totalhits");
                // A missing or unparsable total leaves the result at 0.
                if (stotal != null && stotal.length() != 0) {
                  try {
                    totalhits = Integer.parseInt(stotal);
                  }
                  catch (Exception e) {}
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("  getIndexedTotalCount: totalhits = " + totalhits);
            }
            return totalhits;

        } catch (Exception e) {
            // Every failure is logged and rethrown as a new Exception whose message carries the
            // original one.
            log.error("getIndexedTotalCount: Caught Exception: " + e +": " + e.getMessage(), e);
            throw new Exception("Search Error: " + e + ": " + e.getMessage());
        }
    }

    /**
     * Fetches the str_parents and str_directparents fields of the given string handles, querying
     * Text "*" with a MatchReference built by handlesToStringPlus, up to 1000 hits. Returns null
     * when numhits is 0. Otherwise returns a map from cleaned handle to a two-element vector
     * [parents, directparents], either of which may be null.
     */
    public Map search2(Vector vhandles) throws Exception {
        Map map = null;
        String qstr = "*";
        long startTime = System.currentTimeMillis();
        String host = ixprops.getProperty("IDOLServerHost");
        String sport = ixprops.getProperty("aciPort");
        int port = 9000;
        try {
            port = Integer.parseInt(sport);
        } catch (Exception e) {}

        try {
            AciConnection aciConn = new AciConnection(host, port);
            aciConn.setRetries(0);
            aciConn.setTimeout(600000);
            AciAction aciQueryAction = new AciAction("Query");
            ActionParameter ap;
            ap = new ActionParameter("Text", qstr, false);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxResults", 1000);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxQueryTerms", "5000");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("AnyLanguage", "true");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("OutputEncoding", "UTF8");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Combine", "Simple");
            aciQueryAction.setParameter(ap);
            // Only the two parent fields are requested, since those are all
            // findStaleParentsInChunk compares.
            ap = new ActionParameter("PrintFields", "str_parents,str_directparents");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MatchReference", handlesToStringPlus(vhandles));
            aciQueryAction.setParameter(ap);
            int retry = 0;
            int retrywait = 2000;
            boolean success = false;
            AciResponse aciQueryResp = null;
            aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
            // Same wait rule for "No Engines Available" as in searchInternal.
            while (!success) {
                if (aciQueryResp.checkForSuccess()) {
                    success = true;
                    break;
                }
                ++retry;
                String errorstring = aciQueryResp.getTagValue("errorstring");
                String errordesc = aciQueryResp.getTagValue("errordescription");
                String errorcode = aciQueryResp.getTagValue("errorcode");
                String errorid = aciQueryResp.getTagValue("errorid");
                log.error("search2: status: " + errorcode + "; " + errorstring + "; " +
                          errordesc);
                if ( (errorstring.equals("No Engines Available")) && (retry * retrywait / 60000 < 10)) {
                    log.info("search2: waiting for completion...");
                    try {
                        Thread.sleep(retrywait);
                    } catch(Exception e) {}
                }
                else {
                    log.info("search2: Skipping.");
                    throw new Exception(errorstring + ". " + errordesc);
                }
            }
            if (success) {
                long totalhits = 0;
                int numhits = 0;
                String snumhits = aciQueryResp.getTagValue("autn:numhits");
                if (snumhits != null && snumhits.length() != 0) {
                    try {
                        numhits = Integer.parseInt(snumhits);
                    } catch (Exception e) {}
                }
                if (log.isDebugEnabled()) {
                    log.info("*** search2: numhits = " + numhits);
                }

                // No hits means every handle of the chunk is treated as a mismatch by the caller.
                if (numhits == 0) {
                    return null;
                }

                map = new HashMap();
                AciResponse aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
                while (aciHit != null) {
                    String handle = aciHit.getTagValue("autn:reference");

                    Vector vparents = getParents(aciHit);
                    Vector vdparents = getDirectParents(aciHit);
                    if (log.isDebugEnabled()) {
                        log.debug("search2: handle = " + handle + "; parents = " + vectorToString(vparents) +
                                  "; directparents = " + vectorToString(vdparents));
                    }
                    if (handle != null && handle.length() != 0) {
                        // remove the version and rendition info
                        handle = cleanupHandle(handle);
                        if (handle != null && !handle.equals("")) {
                            if (!map.containsKey(handle)) { // in case of multiple versions, pick the first version only
                                Vector vh = new Vector(2);
                                vh.addElement(vparents);
                                vh.addElement(vdparents);
                                map.put(handle, vh);
                            }
                        }
                    }
                    aciHit = aciHit.next();
                }
            }
            long endTime = System.currentTimeMillis();
            return map;
        } catch (Exception e) {
            log.error("There was an Exception thrown by the search: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the distinct cleaned handles, among those given, whose hit has a non-empty Quick
     * summary. Returns null when nothing matched at all, and an empty vector when hits came back
     * but none had a summary.
     */
    public Vector search3(Vector vhandles) throws Exception {
        Vector vh = null;
        String qstr = "*";
        String host = ixprops.getProperty("IDOLServerHost");
        String sport = ixprops.getProperty("aciPort");
        int port = 9000;
        try {
            port = Integer.parseInt(sport);
        } catch (Exception e) {}

        try {
            AciConnection aciConn = new AciConnection(host, port);
            aciConn.setRetries(0);
            aciConn.setTimeout(600000);
            AciAction aciQueryAction = new AciAction("Query");
            ActionParameter ap;
            ap = new ActionParameter("Text", qstr, false);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxResults", 1000);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxQueryTerms", "5000");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("AnyLanguage", "true");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("OutputEncoding", "UTF8");
            aciQueryAction.setParameter(ap);
            // The Quick summary is requested so that the presence of indexed text can be tested
            // per hit below.
            ap = new ActionParameter("Summary", "Quick");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MatchReference", handlesToStringPlus(vhandles));
            aciQueryAction.setParameter(ap);
            int retry = 0;
            int retrywait = 2000;
            boolean success = false;
            AciResponse aciQueryResp = null;
            aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
            // Same wait rule for "No Engines Available" as in searchInternal.
            while (!success) {
                if (aciQueryResp.checkForSuccess()) {
                    success = true;
                    break;
                }
                ++retry;
                String errorstring = aciQueryResp.getTagValue("errorstring");
                String errordesc = aciQueryResp.getTagValue("errordescription");
                String errorcode = aciQueryResp.getTagValue("errorcode");
                String errorid = aciQueryResp.getTagValue("errorid");
                log.error("search3: status: " + errorcode + "; " + errorstring + "; " +
                          errordesc);
                if ( (errorstring.equals("No Engines Available")) && (retry * retrywait / 60000 < 10)) {
                    log.info("search3: waiting for completion...");
                    try {
                        Thread.sleep(retrywait);
                    } catch(Exception e) {}
                }
                else {
                    log.info("search3: Skipping.");
                    throw new Exception(errorstring + ". " + errordesc);
                }
            }
            if (success) {
                long totalhits = 0;
                int numhits = 0;
                String snumhits = aciQueryResp.getTagValue("autn:numhits");
                if (snumhits != null && snumhits.length() != 0) {
                    try {
                        numhits = Integer.parseInt(snumhits);
                    } catch (Exception e) {}
                }
                if (log.isDebugEnabled()) {
                    log.info("*** search3: numhits = " + numhits);
                }

                if (numhits == 0) {
                    return null;
                }

                vh = new Vector();
                AciResponse aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
                while (aciHit != null) {
                    String handle = aciHit.getTagValue("autn:reference");
                    String content = aciHit.getTagValue("autn:summary");

                    if (log.isDebugEnabled()) {
                        log.debug("search3: handle = " + handle + "; content = " + ((content!=null && content.length()>20)?content.substring(0,20):content));
                    }
                    // A hit whose summary is empty after trimming is skipped, so a handle indexed
                    // without text is absent from the result.
                    if (content == null || (content = content.trim()).length() == 0) {
                        // skip hits without indexed content
                        aciHit = aciHit.next();
                        continue;
                    }
                    if (handle != null && handle.length() != 0) {
                        // remove the version and rendition info
                        handle = cleanupHandle(handle);
                        if (handle != null && handle.length() != 0) {
                            if (!vh.contains(handle)) { // in case of multiple versions, pick the first version only
                                vh.addElement(handle);
                            }
                        }
                    }
                    aciHit = aciHit.next();
                }
            }
            return vh;
        } catch (Exception e) {
            log.error("search3: There was an Exception thrown by the search: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the distinct cleaned handles, among those given, that have any hit, or null when
     * numhits is 0. findMissingObjectsInChunk compares the size of the result with the size of the
     * chunk.
     */
    public Vector search4(Vector vhandles) throws Exception {
        Vector vh = null;
        String qstr = "*";
        String host = ixprops.getProperty("IDOLServerHost");
        String sport = ixprops.getProperty("aciPort");
        int port = 9000;
        try {
            port = Integer.parseInt(sport);
        } catch (Exception e) {}

        try {
            AciConnection aciConn = new AciConnection(host, port);
            aciConn.setRetries(0);
            aciConn.setTimeout(600000);
            AciAction aciQueryAction = new AciAction("Query");
            ActionParameter ap;
            ap = new ActionParameter("Text", qstr, false);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxResults", 1000);
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("MaxQueryTerms", "5000");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("AnyLanguage", "true");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("OutputEncoding", "UTF8");
            aciQueryAction.setParameter(ap);
            ap = new ActionParameter("Combine", "Simple");
            aciQueryAction.setParameter(ap);
            // use MatchReference for querying multiple handles
            ap = new ActionParameter("MatchReference", handlesToStringPlus(vhandles));
            aciQueryAction.setParameter(ap);
            int retry = 0;
            int retrywait = 2000;
            boolean success = false;
            AciResponse aciQueryResp = null;
            aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
            // Same wait rule for "No Engines Available" as in searchInternal.
            while (!success) {
                if (aciQueryResp.checkForSuccess()) {
                    success = true;
                    break;
                }
                ++retry;
                String errorstring = aciQueryResp.getTagValue("errorstring");
                String errordesc = aciQueryResp.getTagValue("errordescription");
                String errorcode = aciQueryResp.getTagValue("errorcode");
                String errorid = aciQueryResp.getTagValue("errorid");
                log.error("search4: status: " + errorcode + "; " + errorstring + "; " +
                          errordesc);
                if ( (errorstring.equals("No Engines Available")) && (retry * retrywait / 60000 < 10)) {
                    log.info("search4: waiting for completion...");
                    try {
                        Thread.sleep(retrywait);
                    } catch(Exception e) {}
                }
                else {
                    log.info("search4: Skipping.");
                    throw new Exception(errorstring + ". " + errordesc);
                }
            }
            if (success) {
                long totalhits = 0;
                int numhits = 0;
                String snumhits = aciQueryResp.getTagValue("autn:numhits");
                if (snumhits != null && snumhits.length() != 0) {
                    try {
                        numhits = Integer.parseInt(snumhits);
                    } catch (Exception e) {}
                }
                if (log.isDebugEnabled()) {
                    log.info("*** search4: numhits = " + numhits);
                }

                // null here makes findMissingObjectsInChunk treat every handle in the chunk as not
                // indexed.
                if (numhits == 0) {
                    return null;
                }

                vh = new Vector();
                AciResponse aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
                while (aciHit != null) {
                    String handle = aciHit.getTagValue("autn:reference");
                    if (log.isDebugEnabled()) {
                        log.debug("search4: handle = " + handle);
                    }
                    if (handle != null && handle.length() != 0) {
                        // remove the version and rendition info
                        handle = cleanupHandle(handle);
                        if (handle != null && handle.length() != 0) {
                            if (!vh.contains(handle)) { // in case of multiple versions, pick the first version only
                                vh.addElement(handle);
                            }
                        }
                    }
                    aciHit = aciHit.next();
                }
            }
            return vh;
        } catch (Exception e) {
            log.error("search4: Caught Exception: "+e.getMessage());
            throw e;
        }
    }

    /**
     * Collects, in order, every non-empty str_parents value enclosed in the hit, trimmed. Returns
     * null when there are none, which vectorEquals treats as equal only to a null database set.
     */
    private Vector getParents(AciResponse resp)
        {
            if(resp == null) {
                return null;
            }
            Vector vp = new Vector(1);
            AciResponse ptag = resp.findFirstEnclosedOccurrence("str_parents");
            while(ptag != null)
            {
                String parent = ptag.getValue();
                if(parent != null && parent.length() != 0) {
                    vp.addElement(parent.trim());
                }
                ptag = ptag.next("str_parents");
            }
            if(vp.size() == 0) {
                return null;
            }
            return vp;
        }


     /**
      * Same collection for the str_directparents field.
      */
     private Vector getDirectParents(AciResponse resp)
        {
            if(resp == null) {
                return null;
            }
            Vector vp = new Vector(1);
            AciResponse ptag = resp.findFirstEnclosedOccurrence("str_directparents");
            while(ptag != null)
            {
                String parent = ptag.getValue();
                if(parent != null && parent.length() != 0) {
                    vp.addElement(parent.trim());
                }
                ptag = ptag.next("str_directparents");
            }
            if(vp.size() == 0) {
                return null;
            }
            return vp;
        }

    /**
     * Deletes the collected handles from the index. Up to searchchunksize handles go in one call;
     * more go in batches of that size, each handle being removed from vnotdeleted as it is
     * batched. Example: 1200 handles go as 500, 500 and 200. Errors are logged and not rethrown,
     * so run continues to its summary.
     */
    private void deleteHandles() {
        if (vnotdeleted.size() == 0) {
            return;
        }
        try {
            if (vnotdeleted.size() <= searchchunksize) {
              xserver.delete("123", vnotdeleted, null, null);
            }
            else {
              ListIterator lit = vnotdeleted.listIterator();
              Vector chunk = new Vector();
              while(lit.hasNext()) {
                String h = (String)lit.next();
                lit.remove();
                chunk.addElement(h);
                if(chunk.size() >= searchchunksize) {
                  xserver.delete("123", chunk, null, null);
                  chunk.clear();
                }
              }
              if(chunk.size() != 0) {
                xserver.delete("123", chunk, null, null);
              }
              chunk.clear();
              chunk = null;
            }
        } catch (Exception e) {
            log.error("deleteHandles: caught exception: " + e + ": " + e.getMessage());
        }
    }


    /**
     * Cuts a reference at its first colon; for example, "Document-12:5" becomes "Document-12", and
     * a reference without a colon is returned unchanged.
     */
    private String cleanupHandle(String handle) {
        // remove the :(version/rendition) string
        if (handle == null || handle.length() == 0) {
            return handle;
        }
        int x = handle.indexOf(":");
        if (x == -1) {
            return handle;
        }
        return handle.substring(0, x);
    }

    /**
     * Builds, for each DSHandle in the chunk, its full ancestor set and its chain up to the
     * nearest containers. It gathers the class's container link types and asks the session for
     * link pairs of those types. The pairs are filed in itmap as child handle to linked handles.
     * Returns a map keyed parents and directparents, whose entries are keyed by handle string and
     * absent for handles with no links. Returns null when no link types exist.
     */
    private Map getParents(Vector chunk, String classname) throws Exception {
      try {
        if(classname == null || classname.length() == 0 || chunk == null || chunk.size() == 0) {
                return null;
        }
        long startTime = System.currentTimeMillis();
        Vector vlinks = null;
        String[] contlinks = getAllContainerLinkTypes(session, classname);
        if (contlinks != null && contlinks.length != 0) {
             vlinks = new Vector(Arrays.asList(contlinks));
        }
        if(vlinks == null) {
            return null;
        }
        ListIterator it = vlinks.listIterator();
        while (it.hasNext()) {
            String link = (String)it.next();
            // These two link types are left out of the parent path, both from the database side
            // and from what is compared.
            if (link.equals("nativeMessage") || link.equals("draftContainment")) {it.remove();}
        }
        if(log.isDebugEnabled()){
          log.debug("getParents: final containment links = "+vectorToString(vlinks));
        }
        DSLinkIterator lit = session.getSourcesLinkPairs((DSHandle[])chunk.toArray(new DSHandle[0]),
            (String[])vlinks.toArray(new String[0]), true, null, DSSelectSet.NO_PROPERTIES);
        long endTime = System.currentTimeMillis();
        vlinks.clear();
        vlinks = null;
      Map parentsmap = new HashMap();
      Map directparentsmap = new HashMap();
      Map pmap = new HashMap();
      if(lit != null && lit.size() != 0) {
        if(log.isDebugEnabled()){
          log.debug("getParents: saving data into map...");
        }
        Map itmap = new HashMap();
        Vector addedlist = new Vector();
        while (lit.hasNext()) {
          DSLinkItem li = lit.nextObject();
          // Pairs missing either handle are skipped.
          if(li.getHandle() == null || li.getLinkedObjectHandle() == null) {
            continue;
          }
          addToMap(itmap, li.getHandle(), li.getLinkedObjectHandle());
        }
        lit.close();
        lit = null;
        if(log.isDebugEnabled()) {
          log.debug("getParents: processing parents data...");
        }
        for(int i=0; i < chunk.size(); i++) {
          DSHandle handle = (DSHandle)chunk.elementAt(i);
          if(log.isDebugEnabled()) {
              log.debug("getParents: getting parents for "+handle.toString()+"...");
          }
          // addedlist is reset for each handle and for each of the two walks. It stops revisits,
          // so cycles and shared ancestors cannot cause endless recursion.
          addedlist.clear();
          getParentAncestors(handle, handle, itmap, addedlist, parentsmap);
          if(log.isDebugEnabled()) {
            log.debug("getParents: handle = "+handle.toString()+", parents = "+vectorToString((Vector)parentsmap.get(handle.toString())));
          }
          addedlist.clear();
          getDirectContainerParents(handle, handle, itmap, addedlist, directparentsmap);
          if(log.isDebugEnabled()) {
            log.debug("getParents: handle = "+handle.toString()+", direct container parents = "+vectorToString((Vector)directparentsmap.get(handle.toString())));
          }
        }
        addedlist.clear();
        addedlist = null;
        itmap.clear();
        itmap = null;
      }
      endTime = System.currentTimeMillis();
      if(log.isDebugEnabled()) {
          log.debug("getParents done.");
      }
      pmap.put("parents", parentsmap);
      pmap.put("directparents", directparentsmap);
      return pmap;
      } catch(Exception e) {
        log.error("getParents: caught exception: "+e+": "+e.getMessage());
        throw e;
      }
    }

     /**
      * Depth-first climb through itmap that adds each ancestor of orighandle once. Example: itmap
      * D→[C], C→[W] gives D the parents [C, W].
      */
     private void getParentAncestors(DSHandle orighandle, DSHandle handle, Map itmap, Vector addedlist, Map parentsmap) {
        Vector vparents = (Vector)itmap.get(handle);
        if(vparents == null || vparents.size() == 0) {
          return;
        }
        if(log.isDebugEnabled()) {
          log.debug("getParentAncestors: child = "+handle.toString()+", number of parents = "+vparents.size());
        }
        for(int i=0; i < vparents.size(); i++) {
           DSHandle parent = (DSHandle)vparents.elementAt(i);
           if(!addedlist.contains(parent.toString())) {
            addedlist.addElement(parent.toString());
            if(log.isDebugEnabled()) {
              log.debug("getParentAncestors: Appending to map: parent = "+parent.toString());
            }
            addToMap(parentsmap, orighandle.toString(), parent.toString());
            getParentAncestors(orighandle, parent, itmap, addedlist, parentsmap);
           }
        }
      }


    /**
     * Original class names at which getDirectContainerParents stops climbing.
     */
    private static String[] containers = new String[]{ "Collection", "Workspace" };

    /**
     * Example: with itmap D→[F], F→[C], C→[W], where C is a Collection and F is not a container
     * class, D gets the direct parents [F, C]. getParentAncestors would give [F, C, W] for the
     * same map.
     */
    private void getDirectContainerParents(DSHandle orighandle, DSHandle handle, Map itmap, Vector addedlist, Map directparentsmap) {
        Vector vparents = (Vector)itmap.get(handle);
        if(vparents == null || vparents.size() == 0) {
          return;
        }
        if(log.isDebugEnabled()) {
          log.debug("getDirectContainerParents: child = "+handle.toString()+", number of parents = "+vparents.size());
        }
        for(int i=0; i < vparents.size(); i++) {
           DSHandle parent = (DSHandle)vparents.elementAt(i);
           if(!addedlist.contains(parent.toString())) {
            addedlist.addElement(parent.toString());
            if(log.isDebugEnabled()) {
              log.debug("getDirectContainerParents: Appending to map: parent = "+parent.toString());
            }
            addToMap(directparentsmap, orighandle.toString(), parent.toString());
            // The climb stops at a parent whose base class is Collection or Workspace; the
            // remaining parents of the same child are still visited. Direct parents therefore
            // run from the object up to and including its nearest containers.
            if(isTypeOf(parent.toString(), containers)) {
              continue;
            }
            getDirectContainerParents(orighandle, parent, itmap, addedlist, directparentsmap);
           }
        }
      }

    /**
     * Collects every link type through which an instance of className can be contained, directly
     * or through its containers. Version is treated as Document plus the version and draftVersion
     * links, and the Weblog classes also get annotation. The starting set is the class's
     * container-destination types, which getClassParentLinkTypes then expands.
     */
    private String[] getAllContainerLinkTypes(DSSession dssession, String className) throws Exception
    {
        HashSet finalLinkTypes = new HashSet();
        HashSet newLinkTypes = new HashSet();
        if (className.equals("Version"))
        {
            finalLinkTypes.add("version");
            newLinkTypes.add("version");
            finalLinkTypes.add("draftVersion");
            newLinkTypes.add("draftVersion");
            className = "Document";
        }
        else if (className.equals("WeblogEntry") || className.equals("Weblog"))
        {
            finalLinkTypes.add("annotation");
            newLinkTypes.add("annotation");
        }
        String[] classLinkSources = dssession.getDSClass(className).getContainerDestinationFor();
        if (classLinkSources != null && classLinkSources.length > 0)
        {
            for (int i = 0; i < classLinkSources.length; i++)
            {
                finalLinkTypes.add(classLinkSources[i]);
                newLinkTypes.add(classLinkSources[i]);
            }
            getClassParentLinkTypes(dssession, newLinkTypes, finalLinkTypes);
        }
        newLinkTypes.clear();
        newLinkTypes = null;
        return (String[]) finalLinkTypes.toArray(new String[finalLinkTypes.size()]);
    }

    /**
     * Expands the set to a fixed point. For each class that can be the source of a link type found
     * in the last round, the link types it can be a destination of are added, and only the newly
     * added ones seed the next round. Example: if Document is a destination of L1, and class X is
     * a source of L1 and a destination of L2, then L2 is added. The recursion ends because each
     * round adds only new types.
     */
    private void getClassParentLinkTypes(DSSession dssession, HashSet newLinkTypes, HashSet finalLinkTypes)
            throws Exception
    {
        HashSet newerLinkTypes = new HashSet();
        DSClass[] classes = dssession.getDSClasses();
        for (int i = 0; i < classes.length; i++)
        {
            String className = classes[i].getName();
            String[] canBeSourceFor = classes[i].getContainerSourceFor();
            if (canBeSourceFor != null && canBeSourceFor.length > 0)
            {
                for (int j = 0; j < canBeSourceFor.length; j++)
                {
                    if (newLinkTypes.contains(canBeSourceFor[j]))
                    {
                        String[] canBeDestinationFor = classes[i].getContainerDestinationFor();
                        if (canBeDestinationFor != null && canBeDestinationFor.length > 0)
                        {
                            for (int k = 0; k < canBeDestinationFor.length; k++)
                            {
                                if (finalLinkTypes.add(canBeDestinationFor[k]))
                                    newerLinkTypes.add(canBeDestinationFor[k]);
                            }
                        }
                    }

                }

            }
        }
        if (newerLinkTypes.size() > 0)
            getClassParentLinkTypes(dssession, newerLinkTypes, finalLinkTypes);
        newerLinkTypes.clear();
        newerLinkTypes = null;
    }


   /**
    * Variant of isTypeOf that checks several original class names, using the session field.
    * Returns true if the handle's class derives from any of them, and false on any lookup failure.
    */
   public boolean isTypeOf(String handle, String [] orgclassnames) {
      if(handle == null || (handle.length() == 0) || orgclassnames == null || (orgclassnames.length == 0)) {
        return false;
      }
      try {
        int x = handle.indexOf('-');
        String clsname = null;
        if (x != -1) {
            clsname = handle.substring(0, x);
        }
        else {
            clsname = handle;
        }
        DSClass cls = session.getDSClass(clsname);
        if (cls == null) {return false;}
        boolean ans = false;
        for(int i=0; i<orgclassnames.length; i++) {
          ans = ans||(cls.getOriginalClassName().equals(orgclassnames[i]));
        }
        return ans;
      } catch (Exception e) {
        log.error("isTypeOf: Caught Exception: " + e.getMessage());
        return false;
      }
    }

    /**
     * Appends value to the vector stored under key, creating the vector on first use and skipping
     * duplicates, so each list keeps first-seen order without repeats.
     */
    private void addToMap(Map map, Object key, Object value) {
      if (!map.containsKey(key)) {
        map.put(key, new Vector(1));
      }
      Vector vval = (Vector)map.get(key);
      if (!vval.contains(value)) {
        vval.addElement(value);
      }
      map.put(key, vval);
    }

    /**
     * Joins string elements with ", ". Returns null for a null or empty vector, which the debug
     * messages print as "null".
     */
    private String vectorToString(Vector props) {
      if (props == null || props.size() == 0) {
        return null;
      }
      StringBuffer buf = new StringBuffer();
      for(int i=0; i < props.size(); i++) {
        buf.append((String)props.elementAt(i));
        if (i < props.size()-1) {
          buf.append(", ");
        }
      }
      return buf.toString();
    }

    /**
     * Sets every element of the array to null in place.
     */
    private void arrayClear(Object[] array) {
        if(array == null || array.length == 0) {
            return;
        }
        for(int i=0; i < array.length; i++) {
            array[i] = null;
        }
    }

    /**
     * Maps DSObjects to their DSHandles, the form getParents passes to the session; returns null
     * for empty input.
     */
    private Vector getDSHandles(Vector vobj) {
        if(vobj == null || vobj.size() == 0) {
            return null;
        }
        Vector vhs = new Vector();
        for(int i=0; i < vobj.size(); i++) {
            DSObject obj = (DSObject)vobj.elementAt(i);
            vhs.addElement(obj.getHandle());
        }
        return vhs;
    }

    /**
     * Maps DSObjects to their handle strings, the form used by search2 and by the mismatch list.
     */
    private Vector getStringHandles(Vector vobj) {
        if(vobj == null || vobj.size() == 0) {
            return null;
        }
        Vector vhs = new Vector();
        for(int i=0; i < vobj.size(); i++) {
            DSObject obj = (DSObject)vobj.elementAt(i);
            vhs.addElement(obj.getHandle().toString());
        }
        return vhs;
    }

    /**
     * Adds every handle to mismatchlist, numbering each one in the log with the shared
     * mismatchcount.
     */
    private void addToMismatchList(Vector vhs) {
         if(vhs == null || vhs.size() == 0) {
            return;
        }
        for(int i=0; i < vhs.size(); i++) {
            String sh = (String)vhs.elementAt(i);
            mismatchlist.addElement(sh);
            mismatchcount++;
            log.info("  * " + (mismatchcount) + ": missed handle: " + sh);
        }
    }


    /**
     * Treats the two vectors as sets. Two nulls are equal and a single null is not. Otherwise the
     * sizes must match and every element of v1 must occur in v2; for example, [A, B] and [B, A]
     * are equal.
     */
    private boolean vectorEquals(Vector v1, Vector v2) {
        boolean ans = true;
        if(v1 == null && v2 == null) {
            ans = true;
        }
        else if(v1 == null && v2 != null) {
            ans = false;
        }
        else if(v1 != null && v2 == null) {
            ans = false;
        }
        else { // both are non-null
            if(v1.size() == v2.size()) {
                for(int i=0; i < v1.size(); i++) {
                    String val = (String)v1.elementAt(i);
                    if(!v2.contains(val)) {
                        ans = false;
                        break;
                    }
                }
            }
            else {
                ans = false;
            }
        }
        return ans;
    }

    /**
     * Wraps each string in a DSHandle for the recovery-table call; returns null for empty input.
     */
    private Vector dsHandlesFromStringHandles(Vector vsh) {
        if (vsh == null || vsh.size() == 0) {
            return null;
        }
        Vector vdsh = new Vector();
        for (int i = 0; i < vsh.size(); i++) {
            DSHandle dsh = new DSHandle((String) vsh.elementAt(i));
            vdsh.addElement(dsh);
        }
        return vdsh;
    }

    /**
     * Joins handle strings with "+" for the MatchReference parameter, so [A, B, C] becomes A+B+C.
     * An empty vector gives an empty string and null gives null.
     */
    private String handlesToStringPlus(Vector handles) {
          if (handles == null) {return null;}
          StringBuffer buf = new StringBuffer();
          for(int i=0; i < handles.size(); i++) {
            buf.append((String)handles.elementAt(i));
            if(i+1 < handles.size()) {
              buf.append("+");
            }
          }
          return buf.toString();
    }



    /**
     * Main method, runs the index verification for the given option.
     */
    public static void main(String[] args) {
        // Arguments are read from index 1 onward, so args[0] never selects anything. "-debug"
        // turns on debug logging, and any other argument becomes the option, the last one winning.
        // Example: the arguments x content -debug run the content mode with debug on.
        String option = null;
        boolean debug = false;

        if (args.length > 1) {
            for (int i=1; i<args.length; i++) {
                if (args[i].equals("-debug")) {
                    debug = true;
                }
                else {
                    option = args[i];
                }
            }
        }

        // Help prints the usage text and exits before anything is connected.
        if (option != null && (option.equals("-h") || option.equals("-help") || option.equals("?"))) {
          System.out.println("Usage: verifyindex {option}   -- option is optional.");
          System.out.println("   option = <none>  - verify that metadata are indexed for all objects.");
          System.out.println("   option = content - verify that Document objects are content indexed.");
          System.out.println("   option = deleted - verify that deleted handles are not in the IDOL index.");
          System.out.println("   option = parents - verify that parents and directparents of all objects are updated in IDOL index");
          System.exit(0);
        }

        try {
            // A console appender is configured first so that messages logged during construction
            // are printed; setupLogging then configures log4j again from its own properties.
            BasicConfigurator.configure(new ConsoleAppender(new
                PatternLayout("%m")));
            IndexVerifier iv = new IndexVerifier(debug);
            iv.run(option);
        } catch (Exception exception) {
            log.info("Exception: ", exception);
            exception.printStackTrace();
        } catch (Throwable throwable) {
            log.info("Throwable Exception: ", throwable);
            throwable.printStackTrace();
        }

        // Exits with status 0 whether or not the run failed.
        System.exit(0);
    }
}
