package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeDetail;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSIngesterProtoParser;
import com.cymelia.docushare.ingester.DSSocketStats;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Lister that lists the XML index files in a batch.
 *
 * An inner lister, configured by the "lister" child element, finds the XML index
 * files; each one is parsed with the configured parser class into protos, which
 * are committed as one batch per index file.
 *
 * The watch directory and error directory can be configured on the inner lister
 * element. When missing, default locations are computed. On an error the index
 * file and its image files are moved to the error directory.
 *
 * A delay can be configured which clears the error directory of any files
 * older than the delay.
 */
public class GlyphXMLIngesterProtoLister implements DSIngesterProtoLister {

    // when the form has not been found, but it is needed...
    static String NOFormFound = "NoFormFound";

    /**
     * This is static, so it turns on the extra logging for every instance.
     */
    static boolean debug = false;
    private Element config;
    String fakeCollection = "Collection-xxx";

    // when set, a failed form validation redirects the proto to fakeCollection instead of failing
    static boolean approveHack = false;
    private DSIngesterBatchRecovery recoverer = null;
    private DSLogger logger = null;
    private DSIngesterProtoLister myLister = null; // the inner lister

    private String errorDirectory = null;  // only needed when xml file moving is desired
    private String watchDirectory = null;  // error or watch directory may be unspecifed
    private String listerName = null;
    private String parserClass = null;
    private DSMimeDetail detail = null; // for specific rendition config
    // if true,  replace all,  else add extra
    private boolean replaceall = true;


    private boolean keepGoing = false;

    final static String MAXRETRIESSTR = "com.cymelia.docushare.ingester.impl.lister.GlyphXMLIngesterListerRetryCount";
    /**
     * The system property is read once at class load. If it is unset or not a number,
     * Integer.getInteger falls back to 4.
     */
    private static int MAXRETRIES = Integer.getInteger(MAXRETRIESSTR, 4).intValue();

    /**
     * This maps a batchID to its uniqueIDs that are not yet committed. An entry is removed when
     * its set becomes empty.
     */
    private Map<String, Set<String>> outstandingProtos = new HashMap<String, Set<String>>();

    /**
     * This maps a batchID to the image file paths that are deleted once the batch finishes.
     */
    private Map<String, Set<String>> outstandingFiles = new HashMap<String, Set<String>>();

    /**
     * This maps a batchID to the XML index proto that is acknowledged to the inner lister when the
     * batch finishes.
     */
    private Map<String, DSIngesterProto> batchIDtoProto = new HashMap<String, DSIngesterProto>();

    private DSIngesterProtoIterator iter = null;

    // maps uniqueID to a batchID
    private HashMap<String, String> uniqueIDtoBatchID = new HashMap<String, String>();

    /**
     * 7 × 86,400,000 = 604,800,000 ms, which still fits in an int before widening to long.
     */
    private long deleteErrorDirectoryMillis = 7 * ( 24 * 60 * 60 * 1000 ); // one week default

    DSHandle defaultUser = null;
    DSHandle defaultContainer = null;

    private int attemptedDocumentsProduced=0;
    private int sourceFilesProcessed=0;
    private int successfulCreations=0;
    private int failedCreations=0;
    private int processingFailures=0;
    private long waitTime=0;
    private long overheadTime=0;
    private Exception lastCreateDocumentException=null;
    private Exception lastOverheadException=null;

    public GlyphXMLIngesterProtoLister () throws DSException {
        System.out.println("GlyphXMLIngesterProtoLister.<init>: it's me: " + this);
    }

    public void init(Element listerElement, DSIngesterBatchRecovery recoverer, DSLogger logger, DSSession session)
    throws DSException {
        if (logger.isDebugEnabled()) {
            logger.debug("Initializing GlyphXMLIngesterProtoLister");
        }
        this.recoverer = recoverer;
        this.logger = logger;
        this.listerName = listerElement.getAttribute("name").getValue();
        this.parserClass = listerElement.getAttribute("parserClass").getValue();
        Element listerCfg = listerElement.getChild("lister");
        config = listerElement;
        try {
            // A missing "lister" child makes listerCfg null. The resulting exception is also
            // turned into INIT_FAILED below.
            Attribute tmp = listerCfg.getAttribute("errorDirectory");
            if (tmp != null) {
                this.errorDirectory = tmp.getValue();
                File ed = new File(this.errorDirectory);
                if (!ed.exists()) {
                    logger.error("error directory does not exist :" + errorDirectory);
                    throw new DSException(DSException.INIT_FAILED, this.errorDirectory + " does not exist");
                }
            }
            // now determine a location for the error directory,
            // or use the default algorithm to deduce where one could be.
            if ( errorDirectory == null )
                errorDirectory = GlyphScanUtil.computeDefaultErrorDir();

            tmp = listerCfg.getAttribute("watchDirectory");
            if (tmp != null) {
                this.watchDirectory = tmp.getValue();
                File wd = new File(this.watchDirectory);
                if (!wd.exists()) {
                    logger.error("watchDirectory  does not exist :" + watchDirectory);
                    throw new DSException(DSException.INIT_FAILED, this.watchDirectory + " does not exist");
                }
            }
            // now cope with a missing watchDirectory,
            // or use the default algorithm to deduce where one could be.
            if ( this.watchDirectory == null )
                this.watchDirectory = GlyphScanUtil.computeDefaultWatchDir();

            // deal with a missing errorDirectory
            if ( errorDirectory == null ) {
                // if there is no error directory,
                // we will create one in the parent of the watch directory
                File file = new File(new File(this.watchDirectory).getParentFile(), "errorDirectory");
                // An existing directory is reused, and mkdirs is tried only when it is missing.
                if ( !file.isDirectory()
                     && !file.mkdirs() ) {
                    logger.error("Can't create error directory for Glyph Scan :" + file.getAbsolutePath());
                    throw new DSException(DSException.INIT_FAILED);
                }
                this.errorDirectory = file.getAbsolutePath();
            }

            tmp = listerCfg.getAttribute("deleteErrorDirectoryMillis");
            if (tmp != null) {
                // A value that does not parse as a long is caught below and ends init with
                // INIT_FAILED.
                this.deleteErrorDirectoryMillis = Long.parseLong(tmp.getValue().trim());
            }

            // re-establish these values for the inner lister to use
            listerCfg.setAttribute("watchDirectory", this.watchDirectory);

            listerCfg.setAttribute("errorDirectory", this.errorDirectory);

            // support for converters on inner rendition conversions activites...
            Attribute conv = listerElement.getAttribute("converter");
            if ( conv != null ) {
                try {
                    String val = conv.getValue();
                    if ( val != null && val.length() > 0 ) {
                        // A rendition detail is built only for a non-empty converter. In that case
                        // replaceall becomes false unless ReplaceAllRendition is "true" in any
                        // case. Without a converter it stays true.
                        detail = new DSMimeDetail(listerElement.getAttributeValue("mimetype"),  // can be null
                                                  listerElement.getAttributeValue("mimedetail"),
                                                  val);
                        
                        // replace all renditions only when ReplaceAllRendition is "true", else add
                        val = listerElement.getAttributeValue("ReplaceAllRendition");
                        this.replaceall = ( val != null ) ?  val.equalsIgnoreCase("true") : false;
                    }
                }
                catch ( NullPointerException npe ) {
                    logger.error("Converter Configuration error", npe);
                    keepGoing = false;
                }
            }
            // These XPath expressions read the attributes of the lister element's parent.
            tmp = (Attribute) XPath.selectSingleNode(listerElement, "../@userHandle");
            String tmp1 = (tmp != null) ? tmp.getValue() : null;
            if (tmp1 != null)
                defaultUser = new DSHandle(tmp1);
            tmp = (Attribute) XPath.selectSingleNode(listerElement, "../@defaultCollection");
            tmp1 = (tmp != null) ? tmp.getValue() : null;
            if (tmp1 != null)
                defaultContainer = new DSHandle(tmp1);
        } catch (Exception e) {

            throw new DSException(DSException.INIT_FAILED);
        }
        if (logger.isTraceEnabled()) {
        }
        logger.info("GlyphXMLIngesterProtoLister.init: starting up with these config values:");
        logger.info("  Error directory: " + (errorDirectory == null ? "(null)" : errorDirectory));
        logger.info("  Watch directory: " + (watchDirectory == null ? "(null)" : watchDirectory));
        logger.info("  Parser class: " + (parserClass == null ? "(null)" : parserClass));

        try {
            this.myLister = (DSIngesterProtoLister) Class.forName(listerCfg.getAttribute("className").getValue()).newInstance();
            this.myLister.init(listerCfg,recoverer,logger,session);
        } catch (Exception e) {
            logger.error( "GlyphXMLIngesterProtoLister.init: Couldn't find this class: " + listerCfg.getAttribute("className").getValue());
            e.printStackTrace();
            throw new DSException("GlyphXMLIngesterProtoLister.init: Couldn't find this class: " + listerCfg.getAttribute("className").getValue(), e);
        }
        // This is set only after a successful init. Before init, and after stop(), iterator()
        // returns an empty iterator.
        this.keepGoing = true;
    }


    /**
     * Rebuild the outstanding batch state from the batches and unique IDs
     * that the recoverer still holds as uncommitted.
     */
    public void start()  throws DSException {

        // Only outstandingProtos and uniqueIDtoBatchID are rebuilt here. batchIDtoProto and
        // outstandingFiles are filled again when iterator() next parses that batch's index file.
        String[] batchIDs = recoverer.getUncommitedBatchIDs(listerName);

        for (int x = 0; x < batchIDs.length; x++) {
            String batchID = batchIDs[x];
            Set<String> set = null;
            outstandingProtos.put(batchID, set = new HashSet<String>());

            // these are the unacknowledged children in batchID
            String[] uniqueIDs = recoverer.getUncommitedUniqueIDs(listerName, batchID);
            for (int y = 0; y < uniqueIDs.length; y++) {

                String uniqueID = uniqueIDs[y];
                set.add(uniqueID);
                uniqueIDtoBatchID.put(uniqueID, batchID);
            }
        }
    }

    /**
     * Deliver the statistics gathered by this lister.
     */
    public DSSocketStats getSocketStats() throws DSException {
        
        return new DSSocketStats(
                sourceFilesProcessed, 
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
     * Returns an iterator through the protos parsed from the next XML index file
     * delivered by the inner lister.
     */
    public DSIngesterProtoIterator iterator()  throws DSException
    {
        // waitTime covers the time spent getting an inner iterator. overheadTime covers the
        // processing after that.
        long callStartTime = System.currentTimeMillis();
        long processingStartTime = 0;  // time spent processing, not waiting 
        
        if (!keepGoing) {
            return new DSIngesterProtoIterator(); // null case to quit
        }
        // We need to keep the image file names around for later
        // clean-up of these files

        String[] imageFileNames = null;
        DSIngesterProto xmlProto = null;
        if ( logger.isTraceEnabled() ) {
            logger.trace("++++ Here I am in GlyphXMLIngesterProtoLister.iterator!!!!");
        }
        try {
            // The inner iterator is replaced only once it is exhausted, so one inner listing
            // serves several calls.
            if ( iter == null || ! iter.hasNext() ) {
                iter = myLister.iterator(); // the inner lister gives us XML index files, basically...
            }

            if ( logger.isTraceEnabled() || debug ) {
                logger.info("++++ GlyphXMLIngesterProtoLister.iterator, have iter with this many protos: " + iter.size()); 
            }
            
            processingStartTime = System.currentTimeMillis();
            waitTime += processingStartTime - callStartTime;
            sourceFilesProcessed += iter.size();
            
            if ( !iter.hasNext() )
                return new DSIngesterProtoIterator();

            // Each call handles exactly one XML index file, and its protos form one batch.
            xmlProto = iter.nextProto();
            
            // the xml's title serves as the batchID
            String title = xmlProto.getPropValue("title");

            try {
                String batchID = null;
                DSIngesterProto[] protos = null;
                // Parsers are cached per class name in a static map. One instance is therefore
                // shared by all listers that use the same parser class.
                DSIngesterProtoParser parser = getProtoParser(parserClass);

                // pass the configured rendition detail on to the parser
                ((GlyphScanParser)parser).setMimeDetail(detail,replaceall);

                Document xmlDoc = null;
                try{
                    xmlProto.getContentElements()[0].open();
                    xmlDoc = JDOMUtil.jdomParse(xmlProto.getContentElements()[0]);
                }
                finally {
                    // close the content element, otherwise the file stays locked.
                    xmlProto.getContentElements()[0].close();
                }
                
                Element rootElement = xmlDoc.getRootElement();
                imageFileNames =  GlyphScanUtil.getImageFileNames(rootElement);
                // With no image list, the index file is acknowledged to the inner lister and
                // nothing is recorded with the recoverer.
                if ( imageFileNames == null ) {
                    logger.error("GlyphXMLIngesterProtoLister.iterator: No image filenames found for "
                                 +title);

                    this.myLister.acknowledgeSuccess(xmlProto,null);  // so that the queue remains empty
                    GlyphScanUtil.dump("root Element",rootElement);
                    overheadTime += System.currentTimeMillis() - processingStartTime;
                    return new DSIngesterProtoIterator();
                }

                if ( logger.isDebugEnabled() || debug ) {
                    logger.info("GlyphXMLIngesterProtoLister.iterator: image filenames size = " 
                                + imageFileNames.length + " first file is  " + imageFileNames[0]);
                }

                boolean bad = false;
                // Every file is checked before any are deleted, so each missing one is logged.
                for (String vfname : imageFileNames) { 
                    if ( !(new File(vfname)).exists() ) {
                        bad = true;
                        logger.error("GlyphXMLIngesterProtoLister.iterator: missing image file: " + vfname);
                    }
                }

                // Missing images do not send anything to the error directory. The images still
                // present are deleted and the index file is acknowledged as a success.
                if ( bad ) {  // missing image files...
                    logger.error("GlyphXMLIngesterProtoLister.iterator: missing image file: " + title);
                    // Cleanup by deleting all of the image files
                    for( String file : imageFileNames ){

                        File fname = new File(file);
                        fname.delete();
                    }

                    this.myLister.acknowledgeSuccess(xmlProto,null);
                    overheadTime += System.currentTimeMillis() - processingStartTime;
                    return new DSIngesterProtoIterator();  // this null trick stops the ingester batch
                }

                // Here's the place where we produce DSIngesterProto, using the
                // configured Parser on the XML read from the inner lister.

                protos = parser.parseToProtos(rootElement, null);

                // A null result counts as an error and is handled by the catch below. An empty
                // array is treated as nothing to ingest.
                if ( protos == null ) {
                    logger.error("GlyphXMLIngesterProtoLister.iterator: No protos found for "
                            +title);

                    throw new DSException(DSException.INVALID_DATA, "No protos found for "
                            +title);
                }
                if ( protos.length == 0 ) {

                    // Cleanup by deleting all of the image files

                    for( String file : imageFileNames )
                    {
                        File fname = new File(file);
                        fname.delete();
                    }
                    // this null trick stops the ingester batch, finishing it
                    this.myLister.acknowledgeSuccess(xmlProto,null);
                    overheadTime += System.currentTimeMillis() - processingStartTime;
                    return new DSIngesterProtoIterator();
                }
     
                DSIngesterProtoIterator simpleIterator = new DSIngesterProtoIterator();

                // stuff protos into a queue that will outlive this method
                if ( logger.isDebugEnabled() || debug ) {
                    logger.info("GlyphXMLIngesterProtoLister.iterator: successfully parsed stack starting with "
                            +imageFileNames[0] + " and got " + protos.length + " protos");
                }

                // Knowledge of all of the unique IDs for a batch must be
                // captured so as to later honor them.
                batchID = title;
                if ( logger.isTraceEnabled() || debug ) {
                    logger.info("GlyphXMLIngesterProtoLister.iterator: starting batch " + batchID );
                }

                // Because the batchID is the index file's title, a batch rebuilt by start(), or
                // two index files with the same title, share this entry. Only uniqueIDs still
                // outstanding are queued again. No retry check is made and no new recoverer batch
                // is begun.
                Set<String> partialSet = outstandingProtos.get(batchID);

                // save this proto so it can be used to acknowledge completion of the batch later.
                // it is the xml proto used to obtain all info about this work load...
                batchIDtoProto.put(batchID, xmlProto);

                if ( partialSet != null ) { // both a mapping and a set must pre-exist

                    for ( DSIngesterProto proto : protos ) {

                        if ( !partialSet.contains(proto.getUniqueID()) )
                            continue; // already committed

                        if ( debug ) {
                            logger.info("Batch(" + batchID + ") proto " + proto + " : uniqueID = " + proto.getUniqueID());
                        }

                        simpleIterator.addProto(proto);
                        uniqueIDtoBatchID.put(proto.getUniqueID(), batchID);
                    }

                } else {

                    // how many times has this been tried?
                    int cnt = 0;
                    // The count comes from the recoverer. With the default MAXRETRIES of 4, counts
                    // 0 to 3 proceed and 4 or more throw. The catch below then moves the files to
                    // the error directory and reports the failure to the inner lister.
                    if ( (cnt = recoverer.getListerBatchReferenceCount(listerName, batchID)) < MAXRETRIES ) {
                        logger.info("Retry count batchID " + batchID + " = " + cnt);
                    } else {

                        throw new DSException("GlyphScan Retry count exceeded for job id " + batchID);
                    }

                    // Prepare to commit these ID's consistent with the
                    // behavior of the inner lister.
                    ArrayList<String> uniqueIDs = new ArrayList<String>();
                    // A uniqueID that appears twice in protos is kept once in this set but passed
                    // twice to beginBatch.
                    partialSet =  new HashSet<String>();
                    outstandingProtos.put(batchID,partialSet);

                    for ( DSIngesterProto proto : protos ) {

                        partialSet.add(proto.getUniqueID());
                        uniqueIDtoBatchID.put(proto.getUniqueID(), batchID);

                        uniqueIDs.add(proto.getUniqueID());
                        simpleIterator.addProto(proto);
                    }

                    // catch up...
                    recoverer.beginBatch(listerName, batchID, uniqueIDs.toArray(new String[uniqueIDs.size()]));
                }
                // Also keep track of the image files that need to
                // be tossed when the batches completely finish
                Set<String> files =  new HashSet<String>();

                for ( String file : imageFileNames )
                    files.add(file);

                // This replaces any earlier file set for the batch, so a resumed batch tracks the
                // image files named in the index file just parsed.
                outstandingFiles.put(batchID,files);

                overheadTime += System.currentTimeMillis() - processingStartTime;
                // Only the protos actually queued are counted. On a resumed batch, protos already
                // committed are left out.
                attemptedDocumentsProduced += simpleIterator.size();

                return simpleIterator;
            } finally {
                // The content element is closed again here on every exit path, including the early
                // returns.
                if ( xmlProto != null )
                    xmlProto.getContentElements()[0].close();
            }
        } catch ( DSException e ) {
            processingFailures++;
            lastOverheadException = e;
            overheadTime += System.currentTimeMillis() - processingStartTime;
            logger.error("ERROR: Got this DSException with this error code: " + e.getErrorCode()
                            + ": " + e.getClass().getName() + " with message: " + e.getMessage());

            e.printStackTrace();
            // xmlProto is still null when the inner lister failed. Then no files are moved and no
            // failure is reported for an index file.
            if ( xmlProto != null ) {

                moveFilesOnError(xmlProto,imageFileNames);
                myLister.reportFailure(xmlProto,e);
            }
            throw e;
        } catch ( Exception e2 ) {
            processingFailures++;
            lastOverheadException = e2;
            overheadTime += System.currentTimeMillis() - processingStartTime;
            logger.error("ERROR: Got this Exception: " + e2.getClass().getName() + " with message: " + e2.getMessage());
            e2.printStackTrace();

            if ( xmlProto != null ) {
                moveFilesOnError(xmlProto,imageFileNames);
                myLister.reportFailure(xmlProto,e2);
            }

            throw new DSException("ERROR: Error parsing file "
                                          +xmlProto.getContentElements()[0].getPreferredFileName(), e2);
        }
    }

    /*
     * Move the files that went awry to the user specified error directory
     */
    private void moveFilesOnError(DSIngesterProto proto,String[] imageFileNames)
    {
        if ( imageFileNames != null && errorDirectory != null )
        {                    
            try {

                File eDir = new File(errorDirectory);

                // prune old files from the error directory
                File[]  files = eDir.listFiles();
                long curTime = System.currentTimeMillis();
                // File.listFiles returns null when the path is not a readable directory. The
                // resulting exception is caught below and the images are then deleted.
                for( int x=0; x<files.length; x++)
                {
                    // A file exactly as old as the delay is deleted too.
                    if( curTime - files[x].lastModified() >= deleteErrorDirectoryMillis)
                        files[x].delete();
                }

                if ( eDir.canWrite() 
                     && eDir.isDirectory() ) {
                    DSContentElement ce = null;
                    try {
                        /*
                         * Now copy the xml file into the error directory...
                         */
                        ce = proto.getContentElements()[0];
                        ce.open();
                        // The copy of the XML file and all its images share this millisecond
                        // prefix, so they can be grouped. It also keeps them apart from earlier
                        // failures that had the same file names.
                        long id = System.currentTimeMillis();
                        // getName drops any directory part of the uniqueID so that the copy lands
                        // directly in eDir.
                        String fileName = new File(proto.getUniqueID()).getName();
                        File name = new File(eDir,id+"_"+fileName);

                        
                        GlyphScanUtil.copy(ce, name);

                        /*
                         * Move the associated images to the error directory.
                         */
                        for ( String fname : imageFileNames ) {
                            
                            File f = new File(fname);

                            f.renameTo(new File(eDir,id+"_"+f.getName()));
                        }
                        // This clears only the local copy. It stops the delete loop below, because
                        // the images were moved rather than deleted.
                        imageFileNames = null;  // none to be deleted, no more processing necessary

                    } finally {
                        ce.close();
                    }
                }
            }  catch ( Exception ioe ) {
                logger.info("moving files to handle error");
            }
        }

        // This is reached when no error directory is set, when it is not a writable directory, or
        // when an exception struck before the move finished. In those cases the images are deleted
        // instead.
        if ( imageFileNames != null ) {
            // to move images was either not possible or not requested, 
            for( String fname : imageFileNames ){

                try {
                    File f = new File(fname);
                    f.delete();
                } catch( Exception e) {
                    // ignore the fact that we were unable to delete the image file... its possible that we never made one
                }
            }
        }
    }

    /**
     * Commits the given uniqueID. Once no protos of its batch are outstanding,
     * the XML proto is acknowledged to the inner lister, the batch's image files
     * are deleted and the batch is committed.
     *
     * Finally, files older than the configured delay are pruned from the error directory.
     */
    private synchronized void successOrFailureCleanup(Object uniqueID) throws DSException {

        // locate the batchID
        String batchID = uniqueIDtoBatchID.get(uniqueID);

        if ( batchID == null ) {
            logger.error( "GlyphXMLIngesterProtoLister.successOrFailureCleanup: didn't find this batchID: " 
                          + uniqueID + ".  This is a VERY BAD internal error");
            // The early return also skips the error directory pruning at the end of this method.
            return;
        }

        DSIngesterProto xmlProto = batchIDtoProto.get(batchID);

        if ( debug ) {
            logger.info("committing batchID (" + batchID + ") uniqueID = " + uniqueID
                    + "proto = " + xmlProto);
        }

        // which are outstanding and which are commitable...
        recoverer.commitUniqueID(listerName, batchID, uniqueID);

        // now update the persistent batch structure
        Set<String> set = outstandingProtos.get(batchID);
        // Once the set is empty, the batch is finished. The inner lister is acknowledged, the
        // image files are deleted, the batch is committed and all per-batch maps are pruned.
        set.remove(uniqueID);

        if ( set.isEmpty() ){

            if ( xmlProto != null )
                this.myLister.acknowledgeSuccess(xmlProto,null);  // resulting object not known
            else
                logger.error("xmlProto == null uniqueID = " + uniqueID);

            // Everything worked, also empty out the files that appeared in this
            // batch, as they will no longer be needed...
            for ( String file : outstandingFiles.get(batchID) ) {

                try {
                    File fname = new File(file);
                    fname.delete();

                    // delete the actual content from disk.
                    if ( logger.isDebugEnabled() ) {
                        logger.debug("++++ successOrFailure just deleted the input image file (yes, it was supposed to)");
                    }
                }
                catch( Exception e) {
                    // Ignore the fact that we were unable to delete the image file...
                    // it is possible that we never made one
                    logger.error("GlyphXMLIngesterProtoLister.successOrFailureCleanup: failed to delete the image file but going on after this exception: "
                            +e.getClass().getName()+" with this message: " +e.getMessage());
                    e.printStackTrace();
                }
            }

            // This runs after the image files are deleted. Any delete failure is logged and does
            // not stop the commit.
            recoverer.commitBatch(listerName, batchID);

            // prune memory structures from this batch that is no longer needed
            outstandingFiles.remove(batchID);
            outstandingProtos.remove(batchID);
            batchIDtoProto.remove(batchID);

            if ( logger.isTraceEnabled() || debug ) {
                logger.info("Done with batchID = " + batchID);
            }

        } else if ( logger.isTraceEnabled() || debug ) {

            logger.info("Not done with batch " + batchID + " finished " + uniqueID);
            for ( String id : set )
                logger.info("Waiting batch ID " + batchID + " for " + id);
            logger.info("End not done list " + batchID);
        }

        if ( debug )
            logger.info("removing uniqueIDtobatchID (" + batchID + ") uniqueID = " + uniqueID
                        + "proto = " + xmlProto);

        // The mapping is removed last. A second call for the same uniqueID finds no batchID and
        // returns early.
        uniqueIDtoBatchID.remove(uniqueID);

        // clean up the error docs... 
        File eDir = new File(errorDirectory);

        File[]  files = eDir.listFiles();
        long curTime = System.currentTimeMillis();
        for( int x=0; x<files.length; x++)
        {
            if( curTime - files[x].lastModified() >= deleteErrorDirectoryMillis)
                files[x].delete();
        }
    }

    /**
     * Notification that proto successfully created resultingDocument.
     */
    public void acknowledgeSuccess(DSIngesterProto proto, DSHandle resultingObject)
    {

        successfulCreations++;
        
        String uniqueID = proto.getUniqueID();

        if ( logger.isTraceEnabled() || debug ) {
            logger.info("SUCCESS. Created " + resultingObject + " from  " + uniqueID);
        }


        // commit this proto, finishing its batch once nothing is outstanding
        try {

            successOrFailureCleanup(uniqueID);

        } catch (DSException dse) {

            logger.error( "Unexpected exception, rethrowing it", dse);
            dse.printStackTrace();
            // DSException is wrapped because this method declares no checked exceptions.
            throw new RuntimeException(dse.toString());
        }
    }

    private long uniqueFileCounter = 0;

    /**
     * Deal with failure on processing this proto.  Return null to scrap this proto;
     * Return reworked proto to have it try again in ingester stream.
     *
     * When the proto's client data names an error location ("errorhandle") and an
     * owner ("owner") which both differ from the proto's, the proto is redirected
     * there with an annotated description and returned for another try.
     */
    public DSIngesterProto reportFailure(DSIngesterProto proto, Exception e)  {

        failedCreations++;
        lastCreateDocumentException = e;
        
        String uniqueID = proto.getUniqueID();
        String batchID = uniqueIDtoBatchID.get(uniqueID); // get the batchID from the uniqueID

            logger.error("ERROR: Failure on file " + uniqueID + " in batch " + batchID
                         + ", Exception " + e.getClass().getName() +" with this message: "
                         + e.getMessage());

        if ( logger.isTraceEnabled() ) {

            logger.trace("Stack trace:");

            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter(sw) );
            logger.trace( sw.toString() );
        }

        // Look for an error location and owner in the client data
        // so the work can be retried there.
        Map<String,String> clientData = (Map<String,String>) proto.getClientData(); // location bound
        String errorhld = clientData.get("errorhandle");
        DSHandle errhld = null;
        if ( errorhld != null ) {

            errhld = new DSHandle(errorhld);
        }

        String defuser = clientData.get("owner"); // location bound
        DSHandle defOwnerHdl = null;
        if ( defuser != null ) {

            defOwnerHdl = new DSHandle(defuser);
        }
        boolean changedLocation = false;
        boolean changedUser = false;
        if ( errorhld != null
             && ! proto.getContainerHandle().equals(errhld) ) {

            proto.setContainerHandle(errhld);
            changedLocation = true;
            if ( logger.isDebugEnabled() ) {

                logger.debug("GlyphScan will attempt to store on error to " + errorhld);
            }
        }
        if ( defOwnerHdl != null
             && ! proto.getOwner().equals(defOwnerHdl) ) {

            proto.setOwner(defOwnerHdl);
            changedUser = true;
            if ( logger.isDebugEnabled() ) {

                logger.debug("GlyphScan will attempt to store on error as " + defOwnerHdl);
            }
        }

        // annotate the description with the error message
        if ( changedLocation && changedUser ) {

            String desc = proto.getPropValue("description");

            String tmp = e.getLocalizedMessage();
            if ( desc == null )
                desc = "null";
            String[] args = { tmp, desc };
            // The message "errorstring" receives the error text and the previous description. When
            // there was no description, the literal "null" is passed.
            desc = GlyphScanUtil.getMessage(null,"errorstring",args);
            proto.addPropertyValue("description", desc);

            if ( logger.isDebugEnabled() ) {

                logger.debug("GlyphScan will attempt to store on error with annontated description " + desc);
            }

            // prevent a second failure from clearing this alternate chance of finding success
            clientData.put(validationInstancePropName, NOFormFound);
            // The proto goes back into the ingester stream with its new container and owner.
            // successOrFailureCleanup is not called, so its uniqueID stays outstanding and the
            // batch stays open until that retry is acknowledged or fails again.
            return proto;
        }

        // retire the work that failed regardlessly.
        try {

            successOrFailureCleanup(uniqueID);

        } catch (DSException dse) {

            dse.printStackTrace();
            logger.error("Unexpected exception will reporting a failure: ", dse);
            RuntimeException rt = new RuntimeException(dse.toString());
        }
        // When the proto was not redirected, its uniqueID is retired above so the batch can still
        // finish without it.
        return null; // scrap this proto
    }

    private static String validationInstancePropName = "DS_GS_VALIDATION";

    private String getValidationToken(Object clientData) {

        Map map = (Map) clientData; // the closure is over whatever the parser wanted...
        return  (String) map.get(validationInstancePropName);
    }

    /**
     * Generates the title if needed and validates the form of the target
     * container before the object gets created.
     */
    public void preProcess(DSSession session, DSIngesterProto proto) throws DSException {

        String formValidationToken = getValidationToken( proto.getClientData() );

        DSHandle objectHandle = proto.getContainerHandle();

        // The title is generated before validation, so it is set even when validation then throws.
        generateTitle( session, proto);

        // the sentinel NOFormFound is compared by identity on purpose
        if (   formValidationToken != NOFormFound
               && GlyphScanUtil.isFormValid( session, objectHandle, formValidationToken) == false )
            {

            logger.error( "Form validation failed on this id: " + proto.getUniqueID() + "...");
            if ( approveHack == false ) {

                throw new DSAuthorizationException( 5, "The form is invalid");

            } else {

                // With approveHack set, an invalid form does not stop the object. It is redirected
                // to fakeCollection.
                proto.setContainerHandle( new DSHandle( fakeCollection) );
            }
        }

        if ( logger.isTraceEnabled() ) {

            logger.trace( "About to do creation on this id: " + proto.getUniqueID() + "...");
        }
    }

    /**
     * Called after the object has been created; only traces the result.
     */
    public void postProcess( DSSession session, DSHandle handle, DSIngesterProto proto) throws DSException {

        if( logger.isTraceEnabled() ) {

            logger.trace( "Finished creation on this object "  +  handle + ", id: " + proto.getUniqueID() + "...");
        }
    }

    public void stop() throws DSException {
        // The inner lister is stopped first. After that, iterator() returns only empty iterators.
        this.myLister.stop();
        this.keepGoing = false;
    }

    /**
     * Generate and set a title.  See GlyphScanUtil for messages
     *
     * A title other than the parser's default title is kept.
     */
    private void generateTitle( DSSession session, DSIngesterProto proto) throws DSException {

        String title = proto.getPropValue("title"); // location bound

        if ( title != null ) {

            // must it be the title given to the proto parser?
            if ( ! title.equals(GlyphScanParser.DEF_TITLE) ) { 

                return;  // respect this title

            } else {

                title = null; // override as if we are creating the title anew
            }
        }

        String dateFormat = GlyphScanUtil.getDateFormat(session.getLocale(), "titledatestring"); // location bound

        // Create a document title that has the date the file was made
        java.util.Date creationDate = new java.util.Date( new File(proto.getContentElements()[0].getLocalFileName()).lastModified());
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(dateFormat, session.getLocale()); // location bound
        String date = df.format(creationDate);
        String args[] = { date };

        // set the title that will be used in createObj...
        title = GlyphScanUtil.getMessage(session, "doctitle", args);
        proto.addPropertyValue("title", title);  // append this to the proto, a property value, location bound.
    }

    // return a parser for this parser class
    private static HashMap parserClassMap = new HashMap();
    /**
     * This is static and synchronized, so all instances share the cache and a parser is created at
     * most once per class name.
     */
    private static synchronized DSIngesterProtoParser getProtoParser(String parserClass) throws Exception
    {
        DSIngesterProtoParser parser = (DSIngesterProtoParser) parserClassMap.get(parserClass);
        if ( parser == null ) {
            parser = (DSIngesterProtoParser) Class.forName(parserClass).newInstance();
            parserClassMap.put(parserClass, parser);
        }
        return parser;
    }

    protected void finalize() throws Throwable {
        try {
            logger.debug("GlyphXMLIngesterProtoLister.finalize: it's me, " + this
                    + ", and I'm gone");
        } finally {
            super.finalize();
        }
    }

}
