/*
 * Each received file gets its own mover thread, which either turns the file into a DocuShare
 * document in the scan repository or queues it on its FTP connection for glyph scan processing.
 * run picks the path. doMove opens a session, resolves the repository owner and collection,
 * creates the document and records its handle on the connection. doGlyphCache records the owner,
 * the destination collection, XST metadata and file paths on the connection for later handling.
 * The static server object is shared by all movers. The connection's thread count is raised in the
 * constructor and lowered at the end of run.
 */
package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.common.watcher.SimpleXst;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.scan.ftp.DSFtpConnection;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Moves a scanned file received over FTP into the DocuShare scan repository,
 * or queues it for glyph scan processing.
 */
public class DSDocMover extends Thread {
    /**
     * Logs to the scan services category, so mover output appears alongside the rest of the scan
     * service.
     */
    private final Logger logger = Logger.getLogger("com.cymelia.docushare.services.scan");
    private DSFtpConnection ftpConn = null;

    static int fileCount = 0;

    /** File for document I am transferring */
    private File file;
    
    /**
     * Shared by every mover thread and created lazily by the first move that finds it null; later
     * movers reuse it.
     */
    private static  DSServer myServer = null;

    /** DSCredential of scan repository owner at startup */
    private DSCredential adminCredential;

    /**
     * True for job-spec files; the path is uppercased first, so "job.xst" and "JOB.XST" both
     * match.
     */
    private boolean isJobSpec;

    /**
     * True for any path ending in .DAT, including LOCKINFO.DAT, which the delete steps below treat
     * separately.
     */
    private boolean isDatJunk;

    private String title;

    /**
     * Never changed in this class, so doMove takes the branch that creates the document inside the
     * collection.
     */
    private boolean inheritACLFromTemp = true;

    /**
     * Empty after construction; doMove passes it to addPasscode, while doGlyphCache records it
     * only when it is non-empty.
     */
    String passcode;

    private ScanPropsBean spb = ScanPropsBean.getInstance();

    /**
     * The adminCredential argument must be a DSCredential, or the cast below throws
     * ClassCastException; username and password are not stored.
     */
    public DSDocMover(final File theFile, final String username, final String password,
            final Object adminCredential, final DSFtpConnection ftpConn) {
        this.ftpConn = ftpConn;
        // Paired with setthreadCount(-1) at the end of run, so the connection can track movers
        // still working on its files.
        this.ftpConn.setthreadCount(1);
        this.file = theFile;
        // Properties are reloaded before the title is derived, so the title reflects the current
        // scan settings.
        spb.loadProperties();
        this.title = ftpConn.getDocumentTitle(spb, file);
        this.passcode = "";
        this.adminCredential = (DSCredential) adminCredential;
        this.isJobSpec = this.file.getAbsolutePath().toUpperCase().endsWith(".XST");
        this.isDatJunk = this.file.getAbsolutePath().toUpperCase().endsWith(".DAT");
    }

    @Override
    public void run() {
        // May be null, in which case the log header carries no address part.
        final String from = ftpConn.getRemoteAddrPort();
        final String HEADER = "DSDocMover.run() " + (from == null ? "" : ("(" + from + ") "));
        if (logger.isInfoEnabled()) {
            logger.info(String.format("%sdo Move Start title=[%s] path=%s", HEADER, this.title, file.getAbsolutePath()));
        }

        // JPEG files always go through doMove, even when glyph scan is enabled.
        boolean isJpeg = file.getAbsolutePath().toLowerCase().endsWith(".jpg") || 
             file.getAbsolutePath().toLowerCase().endsWith(".jpeg");
        // Glyph caching requires both the global glyph scan switch and the per-connection flag; if
        // either is off, the file is moved directly.
        if (GlyphScanUtil.isEnabled() && ftpConn.isEnableGlyphScan() && !isJpeg) {
            doGlyphCache(from);
        } else {
            doMove(from);
        }
        if (logger.isInfoEnabled())
            logger.info(String.format("%s do Move End title=[%s] path=%s", HEADER, this.title, file.getAbsolutePath()));

        ftpConn.setthreadCount(-1);
    }
 
    /**
     * Creates one DocuShare document from the file. The finally block deletes the file on every
     * exit, including the early returns, unless its name ends in LOCKINFO.DAT.
     */
    protected void doMove(final String ftpInfo) {
        final String HEADER="DSDocMover.doMove(" + ftpInfo + ") ";
        DSSession session = null;
        try {
            // A .DAT file is dropped when DAT files are disabled; the finally block still deletes
            // it.
            if (isDatJunk && !spb.getDatFileEnabled()) {
                return;
            }

            // The server is looked up through the service locator first; if that lookup throws, it
            // falls back to creating the server by its configured name.
            try {            	
                if (myServer == null) {
                    myServer = new DSFactorySpiImpl().createServer(DSConnect.lookup("DSServer", ServiceLocator.OPS));
                }
            }
            catch (Exception e) {
            	final String serverName = ScanUtil.getDSServerName();
                myServer = DSFactory.createServer(serverName);
            }
            
            // The session is opened with the credential of the repository owner captured at
            // startup.
            session = myServer.createSession(adminCredential);
            if (session == null) {
                logger.error("FTP Server cannot connect to DocuShare.  Scan deleted.");
                return;
            }

            //obtain the actual owner and change session to his session
            DSSession dsowner = FtpWatcherUtil.getDelegate(session, spb.getWatcherDsdomain(), spb.getWatcherDsusername());
            // Without a delegate for the configured watcher user, the admin session itself acts as
            // the document owner.
            if (dsowner == null) {
                dsowner = session;
            }

            // The XST data is always copied onto the connection, even when job specs are disabled;
            // in that case the method returns, and the finally block deletes the XST.
            if (isJobSpec) {
                final SimpleXst xst = new SimpleXst(file.getAbsolutePath(), null);
                ftpConn.setXstData(xst.getXstData());
                ftpConn.setXstMetadata(xst.getXstMetadata());
                if (!spb.getJobSpecEnabled()) {
                    return; // delete the xst
                }
            }

            DSCollection collection = ScanUtil.getScanRepository(dsowner, false);
            if (collection == null) {
                logger.error("FTP Server cannot access scan repository. Scan deleted.");
                return;
            }
            // The collection's add-as-draft flag is cleared and saved persistently, so later scans
            // find it already off.
            if (collection.getAddAsDraft()) {
                if (logger.isInfoEnabled()) {
                    logger.info("Turning \"Route Before Publishing\" flag back off for scan repository.  " +
                        "Scan-to-Route is not supported in this version of DocuShare.");
                }
                collection.setAddAsDraft(false);
                collection.save();
            }

            //create a DocuShare document from the scanned file
            final String filePath = file.getAbsolutePath();
            final FileContentElement[] fce = {new FileContentElement(filePath, false)};

            final DSClass docClass = dsowner.getDSClass("Document");
            final DSClass verClass = dsowner.getDSClass("Version");
            final DSClass renClass = dsowner.getDSClass("Rendition");

            // Only the Document prototype gets the watcher's preset properties; the Version and
            // Rendition prototypes get just the title.
            DSProperties docProto = docClass.createPrototype();
            FtpWatcherUtil.presetDocProps(dsowner, "Document", docProto);
            final DSProperties verProto = verClass.createPrototype();
            final DSProperties renProto = renClass.createPrototype();
            docProto.setPropValue("title", title);
            verProto.setPropValue("title", title);
            renProto.setPropValue("title", title);

            final long startTime = System.currentTimeMillis();
            String mimeType = "";

            //for performance, if file is xst, set mimyType to text/plain so that it is not needed to analyze the file
            if (isJobSpec) {
                mimeType = "text/plain";
			}

            final DSHandle docHandle;
            DSDocument doc = null;
            if (inheritACLFromTemp) {
                //create the document inside the collection so it takes over the collection's ACL entries
                docHandle = dsowner.createDocument(docProto, verProto, renProto,
                        fce, mimeType, "containment", collection, null, null);
                // The document is fetched through the admin session, not the owner session, for
                // the passcode and ACL steps below.
                doc = (DSDocument) session.getObject(docHandle, DSSelectSet.NO_PROPERTIES);
            } else {
                docHandle = dsowner.createDocument(docProto, verProto, renProto,
                        fce, mimeType, "containment", null, null, null);
                doc = (DSDocument) session.getObject(docHandle, DSSelectSet.NO_PROPERTIES);
                // Created unparented and then added to the collection, so it would not take over
                // the collection's ACL at creation.
                collection.addChild(doc);
            }

            if (logger.isInfoEnabled()) {
                logger.info(HEADER + "created " + docHandle);
            }

            //Add passcode for private scan
            FtpWatcherUtil.addPasscode(session, docHandle, passcode);

            //only add xst to the ftpConn if the job spec is enabled
            //(and dat files only if they are enabled)
            if (!isJobSpec && !isDatJunk || (isJobSpec && spb.getJobSpecEnabled()) ||
                            (isDatJunk && spb.getDatFileEnabled())) {
                 // Plain files are always recorded. An XST or DAT file is recorded only when its
                 // feature is enabled; for example, an XST with job specs disabled returned
                 // earlier.
                 ftpConn.insertDocHandle(docHandle);
            }

            final long stopTime = System.currentTimeMillis();
            final long elapsedTime = stopTime - startTime;
            try {
                // Closing the content element failing is only logged, because the document already
                // exists by this point.
                fce[0].close();
            } catch (IOException ex) {
                logger.error("Error closing scan file; ignoring", ex);
            }
            // Grants the registered-users group an entry with level 100 on the new document.
            if (spb.getUserReadScans()) {
                doc.modifyAclEntries(
                        new DSAclEntry[]
                            {new DSAclEntry(DSGroup.registered_users_handle, 100)},
                        null, true, true);
            }

            //deletes old files according to docutime set with ds_scan
            ScanDeleteExpired.createInstance();
            if (logger.isInfoEnabled()) {
                logger.info("FTP-scan Document " + title + " took " + elapsedTime +
                    " milliseconds to be written to Docushare.");
            }
        } catch (DSException e) {
            logger.error("DSException while adding document to the collection", e);
            return;
        } finally {
            // A delete failure is only logged; LOCKINFO.DAT files are never deleted here.
            if (!file.getAbsolutePath().toUpperCase().endsWith("LOCKINFO.DAT") && !file.delete()) {
                logger.error("DSDocMover: Unable to delete file " + file);
            }
            if (session != null) {
                try {
                    session.close();
                } catch (Exception ex) {
                    logger.warn("Error closing scan session.", ex);
                }
            }
        }
    }
    
    /**
     * Owner and collection are resolved only once per connection: the first call stores their
     * handles on ftpConn and later calls skip the lookup. Unlike doMove, no document is created;
     * the file path stays queued on the connection.
     */
    protected void doGlyphCache(final String ftpInfo) {
        final String HEADER="DSDocMover.doGlyphCache(" + ftpInfo + ") ";
        String filePath = null;
        DSSession session = null;
        if (logger.isInfoEnabled()) {
            logger.info(HEADER + " is called. isDatJunk=" + isDatJunk + 
                        " isJobSepc=" + isJobSpec + " absPath=" + file.getAbsolutePath());
        }
        try {
            // Deleted here explicitly, because filePath is still null and the finally block would
            // leave the file in place.
            if (isDatJunk && !spb.getDatFileEnabled()) {
                if (!file.getAbsolutePath().toUpperCase().endsWith("LOCKINFO.DAT") && !file.delete()) {
                    logger.error("DSDocMover: Unable to delete file " + file);
                }
                return;
            }
            // A non-null owner means an earlier file on this connection already resolved owner and
            // collection, so no session is opened.
            if (ftpConn.getGlyphScanOwner() == null) {
                try {            	
                    if (myServer == null) {
                        myServer = new DSFactorySpiImpl().createServer(DSConnect.lookup("DSServer", ServiceLocator.OPS));
                    }
                }
                catch (Exception e) {
                	final String serverName = ScanUtil.getDSServerName();
                    myServer = DSFactory.createServer(serverName);
                }
                
                session = myServer.createSession(adminCredential);
                if (session == null) {
                    System.err.println("FTP Server cannot connect to DocuShare.  Scan deleted.");
                    if (logger.isInfoEnabled()) {
                        logger.info("FTP Server cannot connect to DocuShare.  Scan deleted.");
                    }
                return;
                }
    
                //obtain the actual owner and change session to his session
                DSSession dsowner = FtpWatcherUtil.getDelegate(session, spb.getWatcherDsdomain(), spb.getWatcherDsusername());
                if (dsowner == null) {
                    dsowner = session;
                }
                
                DSCollection collection = ScanUtil.getScanRepository(dsowner, false);
                if (collection == null) {
                    System.err.println("FTP Server cannot access scan repository. Scan deleted.");
                    return;
                }
                if (collection.getAddAsDraft()) {
                    if (logger.isInfoEnabled()) {
                        logger.info("Turning \"Route Before Publishing\" flag back off for scan repository.  " +
                            "Scan-to-Route is not supported in this version of DocuShare.");
                    }
                    collection.setAddAsDraft(false);
                    collection.save();
                }
                // Handles are stored rather than the session objects, since this session is closed
                // in the finally block.
                ftpConn.setGlyphScanOwner(dsowner.getLoginPrincipalHandle());
                ftpConn.setGlyphScanDestCollection(collection.getHandle());
            }
            
            // Metadata keys are lowercased, except the passcode key, which is stored under
            // FtpWatcherUtil.passcodeProperty in any case. A "title" key marks the title as set,
            // so scanned files do not replace it.
            if (isJobSpec) {
                final SimpleXst xst = new SimpleXst(file.getAbsolutePath(), null);
                ftpConn.setXstData(xst.getXstData());
                final Map<String,String> localXstMetadata = xst.getXstMetadata();
                for (Map.Entry<String,String> entry : localXstMetadata.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    
                    if (key.equalsIgnoreCase(FtpWatcherUtil.passcodeProperty)) {
                        ftpConn.insertGlyphScanXstMetadata(FtpWatcherUtil.passcodeProperty, value);
                    } else {
                        ftpConn.insertGlyphScanXstMetadata(key.toLowerCase(), value);
                    }
                    if (key.equalsIgnoreCase("title")) {
                        ftpConn.setGlyphScanTitleSetted(true);
                    }
                }
                
                // The XST is deleted as soon as its metadata is copied; filePath stays null, so
                // the finally block does not touch it again.
                if (!file.getAbsolutePath().toUpperCase().endsWith("LOCKINFO.DAT") && !file.delete()) {
                    logger.error("GlyphScan FTP: Unable to delete XST File" + file);
                }
                return;
            }
            
            filePath = file.getAbsolutePath();
            // The file is kept on disk because the glyph scan list refers to it by path.
            ftpConn.insertGlyphScanList(filePath);
            // Only the first file's title is used, and only when no XST title arrived first.
            if (!ftpConn.isGlyphScanTitleSetted()) {
                ftpConn.insertGlyphScanXstMetadata("title", title);
                ftpConn.setGlyphScanTitleSetted(true);
            }

            if (null != passcode && passcode.length() > 0) {
                ftpConn.insertGlyphScanXstMetadata(FtpWatcherUtil.passcodeProperty, passcode);
            }

            final long startTime = System.currentTimeMillis();
            final long stopTime = System.currentTimeMillis();
            final long elapsedTime = stopTime - startTime;
            
            //deletes old files according to docutime set with ds_scan
            ScanDeleteExpired.createInstance();
            if (logger.isInfoEnabled()) {
                logger.info("FTP-scan Glyph Document " + title + " took " + elapsedTime +
                    " milliseconds to be written to Docushare.");
            }
            
        } catch (final Exception e) {
            logger.error("Exception while insert Glyph scan list", e);
            return;
        } finally {
            // Deletes the file only when its path was recorded but is not in the glyph list;
            // queued files stay for later processing.
            if (!file.getAbsolutePath().toUpperCase().endsWith("LOCKINFO.DAT") && filePath != null
                            && !ftpConn.glyphScanListContains(filePath)) {
                if (!file.delete()) {
                    logger.error("GlyphScan FTP: Unable to delete lock file " + file);
                }
            }
            if (session != null) {
                try {
                    session.close();
                } catch (Exception ex) {
                    logger.warn("Error closing scan session.", ex);
                }
            }
        }
    }
}
