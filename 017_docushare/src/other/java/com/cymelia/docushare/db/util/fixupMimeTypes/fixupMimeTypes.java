/*
 * Command-line utility that walks every content element row in the database, fetches the matching
 * document or rendition objects through a server session, and compares each object's MIME type
 * with the MIME table entry for its file name's extension. The constructor opens the server
 * session and starts the JDBC drivers, and fixup needs both. fixup reads class mappings, the
 * database version and row counts over JDBC, streams ce_table rows into chunks of up to 200
 * handles, and fetches each chunk in one call. With -r it prints inconsistent objects and tallies
 * extensions missing from the MIME table; with -f it rewrites content_type or rendition_type and
 * lists the document classes that changed.
 */
package com.cymelia.docushare.db.util.fixupMimeTypes;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.ClassIDMapper;
import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.db.jdbc.HandleHelper;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

/**
 * <p>
 * fixupMimeTypes.java - compares the MIME type of each document and rendition in the database with the MIME table
 * entry for its file extension.
 * </p>
 * <p>
 * The file extension is taken from the characters to the right of the rightmost '.' in the file name.  With the -r
 * option a report of inconsistent objects is printed; with the -f option the MIME type of an inconsistent object is
 * changed in the database to the type given by the MIME table entry for its file extension.
 * </p>
 * <p>
 * Names whose suffix is longer than the longest extension in the MIME table plus a delta are treated as having no
 * file extension.  The delta can be given on the command line.
 * </p>
 */
public class fixupMimeTypes {

    /**
     * Connection state filled in by the constructor and read by fixup, so an instance must be
     * constructed before fixup runs; server, credential and session come from the first try block
     * and db from the second.
     */
    DSServer server = null;
    DSSession dssession = null;
    DSCredential credential = null;
    DatabaseJDBC db = null;
    JDBCPropertyBean propertyBean = null;


    /**
     * Builds the server session first and ends the JVM with status -1 if any step fails. Database
     * driver startup comes second; a failure there is printed but does not stop the program.
     */
    public fixupMimeTypes() {
        /*
         *  Connect to the server and the database once at construction time, rather than for each method
         */
        try {
            // An empty Properties object is passed, so the locator resolves the "DSServer" address
            // from its own configuration rather than from anything given on the command line.
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
            String rmiName = serviceLocator.getAddress("DSServer", 1);
            server = (new DSFactorySpiImpl()).createServer(rmiName);
            // The service reached through DSConnect supplies the credential, and that credential
            // opens the session that fixup later uses to fetch and update objects.
            DSService dssvc = (DSService) DSConnect.connect("DSServer", 1);
            credential = dssvc.getCredential("123");
            dssession = server.createSession(credential);
        } catch (Exception e) {
            System.out.println(
                    "Caught this Exception trying to create the server: " +
                    e.getClass().getName() + " with this message: " +
                    e.getMessage());
            e.printStackTrace();
            System.exit( -1);
        }
        try {
            db = new DatabaseJDBC(true);
            // Drivers are started here so that db.getRealConnection in fixup can open a JDBC
            // connection.
            db.startDrivers();
        } catch (Exception e) {
            System.out.println(
                    "Caught this Exception starting up the DB: " +
                    e.getClass().getName() + " with this message: " +
                    e.getMessage());
        }
    }


    /**
     * Runs a single pass over ce_table in either report mode (justDoReport true) or fix mode, and
     * always ends by calling System.exit: 0 after the summary, -1 if any exception reaches the
     * outer catch. longestFileExtensionDelta widens the suffix length accepted as a file
     * extension.
     */
    public void fixup(boolean justDoReport, int longestFileExtensionDelta) {
        Connection c = null;
        Statement s = null;
        ResultSet rs = null;
        // Defaults to true, so a database with no 'db version' row is handled with the newer
        // handle-id layout.
        boolean thisSiteIs63OrAbove = true;
        // Boolean parsing yields true only when the verbose system property is "true" in any case;
        // an absent property gives false and keeps the per-row tracing off.
        boolean verbose = new Boolean(System.getProperty("verbose")).booleanValue();
        try {
            c = db.getRealConnection();
            s = c.createStatement();
            String query;
    
            // Every class name and id from Class_Def_Table is registered with ClassIDMapper before
            // any handle is built from a row id in the main loop below.
            query = "SELECT class_name, class_id FROM Class_Def_Table";
            rs = s.executeQuery(query);
            while (rs.next()) {
                String class_name = rs.getString("class_name");
                int class_id = rs.getInt("class_id");
                if (verbose) {
                    System.out.println("fixupMimeTypes:  adding this next class mapping:  " + " class = " + class_name + " and id = " + class_id);
                }
                ClassIDMapper.addClassMapping(class_name, class_id);
            }
    
            //  HandleHelper: need to set server id; the server_id is always 'localhost' here
            HandleHelper.setServerID(new DSServerID("localhost"));
    
            rs.close();
            rs = null;
            // If several rows match, the last one read decides the flag, because each iteration
            // overwrites thisSiteIs63OrAbove.
            query = "select next_handle from nextID_table where class_name = 'db version'";
            rs = s.executeQuery(query);
            while (rs.next()) {
                int databaseVersion = (int) rs.getInt("next_handle");
                if (verbose) {
                    System.out.println("fixupMimeTypes: database version number is " + databaseVersion);
                }
                // A version value at or above this threshold makes the loop below use ce_key
                // directly as the handle id; anything lower switches to the packed id form.
                thisSiteIs63OrAbove = (databaseVersion >= 7616);
            }
    
            rs.close();
            rs = null;
            int totalCeCount = 0;
            // The row count is read up front because the chunking test in the main loop compares
            // the running row number with it to know when the last, partly filled chunk must be
            // fetched.
            query = "SELECT count(*) FROM CE_table";
            rs = s.executeQuery(query);
            if (rs.next()) {
                totalCeCount = rs.getInt(1);
            }
            rs.close();
            rs = null;
    
            int totalTrashCount = 0;
            // Counts deleted Document-class objects; this total is only printed in the closing
            // summary and takes no part in the per-object checks.
            query = "select count(*) from dsobject_table where handle_class IN ( " +
                    "select class_id from class_def_table where originalName = 'Document' " +
                    ") AND Object_isDeleted = 1";
            rs = s.executeQuery(query);
            if (rs.next()) {
                totalTrashCount = rs.getInt(1);
            }
    
            System.out.println("There are " + totalCeCount + " content elements total");
    
            // Names the properties fetched with each object in getObjects, covering the document
            // getters (content_type, size) and the rendition getters (rendition_type, size) used
            // below.
            DSSelectSet ss = new DSSelectSet(new String[]{"content_type", "size", "rendition_type", "size"});
    
            // The MIME table is read once from the server and reused for every object, both for
            // the dump below and for all extension and type lookups.
            DSMimeType mimeTypes[] =
                    (DSMimeType[]) ((DSMimeType[]) dssession.getServerProperty("mimeTypes"));
            // Collects class names of changed documents in fix mode; a set prints each class once
            // however many of its instances changed.
            HashSet<String> classesThatChanged = new HashSet<String>();
            // Report-mode tallies keyed by lower-case extension: one counts objects, the other
            // sums their sizes, and together they give the average size printed at the end.
            HashMap<String, Integer> fileExtensionsWithNoMimeEntry = new HashMap<String, Integer>();
            HashMap<String, Long> fileSizeFileExtensionsWithNoMimeEntry = new HashMap<String, Long>();
            int docsWithNoFileExtension = 0;
            // Set to the length of the longest extension in the MIME table; with a longest
            // extension of 4 and the default delta of 5, suffixes of up to 9 characters count as
            // extensions.
            int longestFileExtension = 0;
    
    
            /*
             * Dump the MIME table and find the longest file extension in it
             */
            System.out.println("\nMime Table Dump");
            System.out.println("Type, want index?, extensions");
            for (DSMimeType nextMimeType : mimeTypes) {
                System.out.print(nextMimeType.getType() + ", " + nextMimeType.wantIndex());
                // Types without an extension list are printed without a line break and add nothing
                // to longestFileExtension.
                if (nextMimeType.getExtensions() != null) {
                    for (String nextExtension : nextMimeType.getExtensions()) {
                        System.out.print(", " + nextExtension);
                        if (nextExtension.length() > longestFileExtension) {
                            longestFileExtension = nextExtension.length();
                        }
                    }
                    System.out.println();
                }
            }
            
            // Counts objects whose ce_table size was 0 while the object record gave a different
            // size; reported at the end of a fix run.
            int sizeDiscreptancyCount = 0;
            int totalObjectCount = 0;
            long t1 = System.currentTimeMillis();
            // Per-phase elapsed-time accumulators in milliseconds, each summed from the t stamps
            // around its phase; only the overall time from t1 is printed.
            long totalFetchMime = 0;
            long mimeMatchCheck = 0;
            long totalWantIndex = 0;
            long otherWantIndex = 0;
            long totalCEStuff = 0;
            if (justDoReport) {
                System.out.println("\nReport:  document/rendition objects whose MIME type implies they are to be indexed, ");
                System.out.println("but whose file extension has a MIME table entry that says Don't Index");
                System.out.println("These are the files whose MIME type will change when you run this utility with the -f option");
                System.out.println("\nHandle,FileName,MIME type,file extension,File Size, correct MIME type\n");
            }
    
            long tCEFetch = System.currentTimeMillis();
    
            //  read handle, file name and file size of every content element from the ce_table,
            //  and fetch the objects in chunks
            int chunkSize = 200;
            // The three chunk collections are filled together for each row and cleared together
            // after each fetch, so the maps always hold exactly the handles in chunkOfHandles.
            ArrayList<DSHandle> chunkOfHandles = new ArrayList<DSHandle>();
            HashMap<DSHandle, String> chunkOfOriginalNames = new HashMap<DSHandle, String>();
            HashMap<DSHandle, Long> chunkOfContentSize = new HashMap<DSHandle, Long>();
    
            query = "SELECT ce_key, originalName, content_size FROM ce_table";
            if (verbose) {
                System.out.println("fixupMimeTypes:  running this query: " + query);
            }
            rs = s.executeQuery(query);
            while (rs.next()) {
                long t = System.currentTimeMillis();
                totalObjectCount++;
                long ce_key = rs.getLong("ce_key");
                if (verbose) {
                    System.out.println("fixupMimeTypes:  got this handle_id: " + ce_key);
                }
                DSHandle handle = null;
                if (thisSiteIs63OrAbove) {
                    // Newer databases store the handle id directly in ce_key.
                    handle = HandleHelper.handleFromID(ce_key);
                } else {
                    //  older databases: id = handle_id * 10000 + handle_class
                    handle = HandleHelper.handleFromID(ce_key * 10000L + 6);
                }
                String originalName = rs.getString("originalName");
                long content_size = (long) rs.getLong("content_size");
                chunkOfHandles.add(handle);
                chunkOfOriginalNames.put(handle, originalName);
                chunkOfContentSize.put(handle, new Long(content_size));
                totalCEStuff += (System.currentTimeMillis() - t);
    
                if (verbose) {
                    System.out.println("fixupMimeTypes:  got this handle: " + handle +
                            " with this originalName " + originalName +
                            " with this content_size " + content_size);
                }
    
                //  keep collecting until the chunk is full or all rows have been read
                if (chunkOfHandles.size() < chunkSize && totalObjectCount < totalCeCount) {
                    continue;
                }
    
                // One server round trip returns all objects of the chunk with the properties named
                // in ss; the inner loop then processes them in whatever order the iterator
                // returns.
                DSObjectIterator iter = dssession.getObjects(chunkOfHandles.toArray(new DSHandle[chunkOfHandles.size()]), ss);
                nextObject:
                while (iter.hasNext()) {
                    DSObject theObject = iter.nextObject();
                    // The handle is rebuilt from the fetched object's handle string so it serves
                    // as the key for this chunk's name and size maps, instead of the handle
                    // variable left over from the last row read.
                    handle = new DSHandle(theObject.getHandle().toString());
                    originalName = (String) chunkOfOriginalNames.get(handle);
                    content_size = (long) chunkOfContentSize.get(handle).longValue();
    
                    //  filter out originalNames whose suffix is unusually long when compared
                    //  to the file extensions in the MIME table
    
                    //  if there is no '.' in originalName, the file extension stays empty
                    String fileExtension = "";
                    // Names without any '.' keep an empty extension, which sends them down the
                    // no-extension path below.
                    if (originalName.indexOf(".") != -1) {
                        // Trimming first keeps trailing blanks from ending up inside the
                        // extension.
                        String suffix = originalName.trim();
    
                        // ensure that the file path separator does not follow
                        // the period, otherwise we have a file in a dir, but it
                        // has no extension
                        int separatorLastIndex = suffix.lastIndexOf(File.separator);
                        // The directory part is cut off only when the separator is past index 0; a
                        // name that ends with a separator keeps its whole trimmed text as the
                        // suffix.
                        if (!suffix.endsWith(File.separator)) {
                            if (separatorLastIndex > 0) {
                                suffix = suffix.substring(separatorLastIndex + 1);
                            }
    
                            int pointLastIndex = suffix.lastIndexOf(".");
                            // For "reports/q3.summary.pdf" with '/' as separator, the steps above
                            // leave "q3.summary.pdf" and this step leaves "pdf". A dot at index 0,
                            // as in ".profile", or a trailing dot leaves the segment uncut.
                            if (!suffix.endsWith(".") && pointLastIndex > 0) {
                                suffix = suffix.substring(pointLastIndex + 1);
                            }
    
                        }
                        // Over-long suffixes leave the extension empty; with a longest table
                        // extension of 4 and delta 5, "data.backupcopyx" gives the 11-character
                        // suffix "backupcopyx", which exceeds 9, so the name counts as having no
                        // extension.
                        if (suffix.length() <= longestFileExtension + longestFileExtensionDelta) {
                            fileExtension = suffix.toLowerCase();
                        }
                    }
                    if (verbose) {
                        System.out.println("fixupMimeTypes:  file extension is " + fileExtension);
                    }
    
                    t = System.currentTimeMillis();
                    // Every fetched object is treated as either a Document or a Rendition; any
                    // other type would fail the cast and the outer catch would end the run.
                    String mimeType = (theObject.isTypeOf("Document") ? ((DSDocument) theObject).getContentType() : ((DSRendition) theObject).getRenditionType());
                    long dsObjectFileSize = theObject.isTypeOf("Document") ? ((DSDocument) theObject).getSize() : ((DSRendition) theObject).getSize();
                    if (dsObjectFileSize != content_size) {
                        // A nonzero mismatch is left as is; only a zero ce_table size is replaced
                        // by the object's own size, which then feeds the report totals and output.
                        if (content_size == 0) {
                            //  the size in the ce_table is probably not filled in.  use the size as known by the DSObject record
                            if (verbose) {
                                System.out.println("Size discrepancy: DSObject entry for " + handle + " says " + dsObjectFileSize + " and ce_table says " + "0");
                            }
                            sizeDiscreptancyCount++;
                            content_size = dsObjectFileSize;
                        }
                    }
    
                    totalFetchMime += (System.currentTimeMillis() - t);
    
                    /*
                     *  Is the current MIME type of the object compatible with the file extension?
                     */
                    boolean mimeMatchesFileExtension = false;
                    String correctMimeType = null;
                    //  get the value of the MimeTable entry for the current file's extension so that we can compare it
                    //  to the MimeTable entry for the current file's MIME type
                    boolean fileExtensionWantsIndex = false;
                    boolean fileExtensionHasMimeEntry = false;
    
                    t = System.currentTimeMillis();
                    // Scans every table entry listing this extension, matched case-insensitively.
                    // Each hit records that an entry exists and its wantIndex; a hit whose type
                    // equals the object's MIME type stops the scan as consistent. Otherwise the
                    // hit's type is kept as correctMimeType and the scan goes on, so a later
                    // listing of the same extension overwrites both values.
                    if (fileExtension.length() > 0) {
                        extensionSearch:
                        for (DSMimeType nextMimeType : mimeTypes) {
                            boolean mimeTypeFound = false;
                            if (nextMimeType.getExtensions() != null) {
                                String extensions[] = nextMimeType.getExtensions();
                                for (String nextExtension : extensions) {
                                    if (nextExtension.equalsIgnoreCase(fileExtension)) {
                                        fileExtensionWantsIndex = nextMimeType.wantIndex();
                                        fileExtensionHasMimeEntry = true;
                                        if (mimeType.equalsIgnoreCase(nextMimeType.getType())) {
                                            mimeMatchesFileExtension = true;
                                            mimeTypeFound = true;
                                        } else {
                                            //  record the match as a side-effect.  we need to save the type of the table entry because
                                            //  that will become the MIME type of the file
                                            correctMimeType = nextMimeType.getType();
                                        }
                                    }
                                    if (mimeTypeFound) {
                                        break extensionSearch;
                                    }
                                }
                            }
                        }
                    } else {
                        // Objects with no extension are counted here and skip the extension
                        // lookup, so all three extension flags stay false for them.
                        docsWithNoFileExtension += 1;
                    }
                    mimeMatchCheck += System.currentTimeMillis() - t;
    
                    boolean objectsMimeTypeWantsIndex = false;
                    t = System.currentTimeMillis();
                    important:
                    {
                        // Takes wantIndex from the first table entry whose type equals the
                        // object's MIME type, ignoring case; a MIME type absent from the table
                        // leaves the flag false.
                        for (DSMimeType nextMimeType : mimeTypes) {
                            if (mimeType.equalsIgnoreCase(nextMimeType.getType())) {
                                objectsMimeTypeWantsIndex = nextMimeType.wantIndex();
                                break important;
                            }
                        }
                    }
                    totalWantIndex += (System.currentTimeMillis() - t);
                    t = System.currentTimeMillis();
                    boolean wantIndexOnThisDocument = false;
                    important:
                    {
                        // Repeats the previous lookup with the comparison written the other way
                        // round, so wantIndexOnThisDocument always equals
                        // objectsMimeTypeWantsIndex.
                        for (DSMimeType nextMimeType : mimeTypes) {
                            if (nextMimeType.getType().equalsIgnoreCase(mimeType)) {
                                wantIndexOnThisDocument = nextMimeType.wantIndex();
                                break important;
                            }
                        }
                    }
                    otherWantIndex += (System.currentTimeMillis() - t);
                    //  what's to report?
                    //  keep a running total of how many document objects exist with file extension x,
                    //  and from that, come up with a list of file extensions where there are NO MIME table entries
                    if (justDoReport && (fileExtension.length() > 0)) {
                        // An indexable object whose extension is missing from the MIME table is
                        // only tallied for the closing extension report and is never printed as an
                        // individual row.
                        if (objectsMimeTypeWantsIndex && (fileExtensionHasMimeEntry == false)) {
                            Integer count = fileExtensionsWithNoMimeEntry.get(fileExtension);
                            if (count == null) {
                                fileExtensionsWithNoMimeEntry.put(fileExtension, new Integer(1));
                            } else {
                                fileExtensionsWithNoMimeEntry.put(fileExtension, new Integer(count.intValue() + 1));
                            }
    
                            Long size = fileSizeFileExtensionsWithNoMimeEntry.get(fileExtension);
                            if (size == null) {
                                fileSizeFileExtensionsWithNoMimeEntry.put(fileExtension, new Long(content_size));
                            } else {
                                fileSizeFileExtensionsWithNoMimeEntry.put(fileExtension, new Long(size.longValue() + content_size));
                            }
                            continue;
                        }
    
                        //  don't report (e.g.) thumbnails, HTML, or objects whose MIME type is consistent
                        if (mimeType.equals("docushare/thumbnail") ||
                                mimeType.equals("text/html") ||
                                fileExtensionWantsIndex ||
                                (objectsMimeTypeWantsIndex == false) ||
                                (wantIndexOnThisDocument == false) ||
                                mimeMatchesFileExtension ||
                                (fileExtensionWantsIndex == true)) {
                            continue;
                        }
                        System.out.println(handle + "," + originalName + "," + fileExtension + "," + mimeType + "," + content_size + "," + correctMimeType);
                        continue;
                    }
                    /*
                     * Not a report run: update the object if its MIME type wants an index but the MIME table
                     * entry for its file extension says not to index
                     */
                    if (!mimeType.equals("docushare/thumbnail") &&
                            fileExtension.length() != 0 &&
                            (objectsMimeTypeWantsIndex == true) &&
                            (fileExtensionHasMimeEntry == true) &&
                            !mimeType.equals("text/html") &&
                            (fileExtensionWantsIndex == false) &&
                            (objectsMimeTypeWantsIndex == true)) {
                        //  for a Document, update content_type; for a rendition, update rendition_type
                        if (theObject.isTypeOf("Document")) {
                            ((DSSessionSpecial) dssession).updatePropertyInternal(handle, "content_type", correctMimeType);
                            System.out.println(handle + " content_type changed from " + mimeType + " to " + correctMimeType);
                            // Only document classes are recorded, because the closing list tells
                            // which classes need re-indexing.
                            classesThatChanged.add(handle.getClassName());
                        } else {
                            //  if the rendition is the preferred rendition for the preferred version, change both,
                            //  otherwise change just the rendition's type
                            DSVersion version = ((DSRendition) theObject).getVersion(DSSelectSet.NO_PROPERTIES);
                            DSDocument document = version.getDocument(new DSSelectSet("content_type"));
                            String docOldMimeType = document.getContentType();
                            // The document's content_type changes too only when this rendition is
                            // the preferred rendition of its version and that version is the
                            // document's preferred version; the document class is then recorded as
                            // changed.
                            if (version.getPreferredRendition(DSSelectSet.NO_PROPERTIES).getHandle().equals(theObject.getHandle()) &&
                                    document.getPreferredVersion(DSSelectSet.NO_PROPERTIES).getHandle().equals(version.getHandle())) {
                                ((DSSessionSpecial) dssession).updatePropertyInternal(document.getHandle(), "content_type", correctMimeType);
                                System.out.println(document.getHandle() + " content_type changed from " + docOldMimeType + " to " + correctMimeType + " AND... ");
                                classesThatChanged.add(document.getHandle().getClassName());
    
                                ((DSSessionSpecial) dssession).updatePropertyInternal(handle, "rendition_type", correctMimeType);
                                System.out.println("...  " + handle + " rendition_type changed from " + mimeType + " to " + correctMimeType);
                            } else {
                                ((DSSessionSpecial) dssession).updatePropertyInternal(handle, "rendition_type", correctMimeType);
                                System.out.println(handle + " rendition_type changed from " + mimeType + " to " + correctMimeType);
                            }
                        }
                    }
                }
                // Clearing after each fetch lets the next chunk start empty, keeping the maps
                // limited to at most 200 entries.
                chunkOfHandles.clear();
                chunkOfOriginalNames.clear();
                chunkOfContentSize.clear();
    
            }
            if (justDoReport) {
                System.out.println("\nReport:  The set of file extensions found on documents where the document's MIME type indicates that it should be indexed, ");
                System.out.println("but the file extension doesn't have a MIME type entry in the MIME table. ");
                System.out.println("The middle column of data below ('total number of documents') indicates how many documents will be fixed if you add this  ");
                System.out.println("file extension to the MIME table, and indicate not to index, and then run this utility with the -f option.");
                System.out.println("\nFile Extension, total number of documents, average file size");
                for (String fileExtension : fileExtensionsWithNoMimeEntry.keySet()) {
                    int totalCount = ((Integer) fileExtensionsWithNoMimeEntry.get(fileExtension)).intValue();
                    // Every key was first stored with a count of 1, so the divisor is never zero;
                    // integer division truncates, so three files totalling 10 bytes show an
                    // average of 3.
                    long averageSize = ((Long) fileSizeFileExtensionsWithNoMimeEntry.get(fileExtension)).longValue() / totalCount;
                    System.out.println(fileExtension + "," + totalCount + "," + averageSize);
                }
                // Extensionless objects are counted in both modes, but the count is only printed
                // in a report run.
                System.out.println("\n\nNumber of documents with no file extension (i.e., were not processed): " + docsWithNoFileExtension);
            } else {
                //	print out the list of document classes that need a re-index
                System.out.println("\nDocument classes that had at least one instance change (and need to be re-indexed):");
                for (String className : classesThatChanged) {
                    System.out.println("    " + className);
                }
                if (sizeDiscreptancyCount > 0) {
                    System.out.println("\n" + sizeDiscreptancyCount + " objects had a mismatch between size entries in two database tables.  Zero was overridden");
                }
            }
            // This total comes from the count query made before the scan.
            if (totalTrashCount > 0) {
                System.out.println("\n" + totalTrashCount + " Document or rendition objects were skipped because they're in the trashcan");
            }
            System.out.println("Total time to process " + totalCeCount + " objects is " + (System.currentTimeMillis() - t1));
            // Exits with status 0 after the summary.
            System.exit(0);
        } catch (Exception e) {
            // Any failure during the pass prints the exception and its stack trace and exits with
            // status -1.
            System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            System.exit( -1);
        } finally {
            // Each close is attempted separately and its errors are ignored, so one failed close
            // does not prevent the others.
            if (rs != null) try {
                rs.close();
            } catch (Exception e2) {
            }
            if (s != null) try {
                s.close();
            } catch (Exception e2) {
            }
            if (c != null) try {
                c.close();
            } catch (Exception e2) {
            }
        }
    }


    /**
     * Accepts exactly one or two arguments, the first being "-f" or "-r" with exact case. Anything
     * else, including the help flags, prints the usage text and exits with status 0.
     */
    public static void main(String args[]) {
        int longestFileExtensionDelta = 5;
        if ((args.length != 1 && args.length != 2) ||
                args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("-?") || args[0].equalsIgnoreCase("?") ||
                ((args.length == 1 || args.length == 2) && !args[0].equals("-f") && !args[0].equals("-r"))) {
            System.out.println("Usage: fixupMimeTypes option [file_extension_delta]");
            System.out.println(" option -f means update the database to change the MIME types of those documents whose current MIME type is inconsistent ");
            System.out.println("\t\t   with its file extension, as defined in the MIME table.  Changes to documents do not trigger indexing.");
            System.out.println("\t\t   Outputs a report of all Document classes that were changed as a consequence of this app.");
            System.out.println(" option -r dump a report of all documents to stdout, showing Document Handle, File Name, MIME type, and size");
            System.out.println("\t\t   This report will mark any documents with '****' if the document's MIME type is inconsistent with its file");
            System.out.println("\t\t   extension, as defined in the MIME table");
            System.out.println(" option -h this help text");
            System.out.println(" file_extension_delta - optional parameter.  To determine what the file extension is on a document, this utility");
            System.out.println("                        looks at the characters to the right of the rightmost '.' in the file name.  If the number of characters");
            System.out.println("                        is 5 characters longer than the longest file extension in this site's MIME configuration, then this utility");
            System.out.println("                        assumes that the file has no file extension.  To make the number longer or shorter than 5, supply an integer");
            System.out.println("                        value on the command line");
            System.exit(0);
        }
        if (args.length == 2) {
            // The optional second argument replaces the default delta of 5; a non-numeric value
            // throws NumberFormatException before any connection is made.
            longestFileExtensionDelta = Integer.parseInt(args[1]);
        }
    
        fixupMimeTypes t = new fixupMimeTypes();
        // "-r" selects report mode and "-f" selects fix mode; fixup ends the JVM itself when it
        // finishes.
        t.fixup((args[0].equals("-r")), longestFileExtensionDelta);
    }
}
