/*
 * Receives scan uploads over FTP, sends each received file to DocuShare and finishes the batch
 * when the session stops. createStreamConnector connects every transfer to this connection and the
 * admin credential. The connection keeps synchronized state: uploaded file paths, handles of
 * created documents, XST text and metadata, and the GlyphScan owner and destination.
 * getDocumentTitle builds titles from the upload name, the connection's fixed timestamp and a page
 * number. On handleStop, if GlyphScan is enabled both globally and in the scan properties, the
 * gathered paths and metadata go to GlyphScanUtil.addFiles; otherwise the XST data is written onto
 * every recorded document.
 */
package com.cymelia.docushare.scan.ftp;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.scan.ScanPropsBean;
import com.cymelia.docushare.scan.ScanUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ranab.io.StreamConnector;
import ranab.server.ftp.FtpConfig;
import ranab.server.ftp.FtpConnection;
import ranab.server.ftp.FtpUser;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * FTP connection used by the scan FTP server. Files uploaded over it
 * are handed to DocuShare, and collected XST data is applied when the
 * connection stops.
 */
public class DSFtpConnection extends FtpConnection {
	Logger logger = Logger.getLogger("com.cymelia.docushare.scan.ftp");	
    private final DSCredential adminCredential;
    private final ScanPropsBean scanPropsBean;
    /**
     * Paths of uploaded scan files in arrival order; handleStop takes the extension and the parent
     * directory from the first entry only.
     */
    private final List<String> ftpScanFileList = new ArrayList<String>();
    /**
     * Handles of documents created for this connection; applyXstDataToProperty updates each of
     * them.
     */
    private final List<DSHandle> mListDocHdl = new ArrayList<DSHandle>();
    private String mXstData = null;
    private Map<String, String> mXstMetadata = null;
    /**
     * Merged GlyphScan metadata, created lazily; keys are stored lower-cased except the passcode
     * key, which keeps the exact spelling of FtpWatcherUtil.passcodeProperty.
     */
    private Map<String, String> glyphScanXstMetadata = null;
    /**
     * Set once in the constructor, so every title built on one connection carries the same
     * timestamp.
     */
    private String timeStamp = "";
    private DSHandle GlyphScanOwner = null;
    private DSHandle GlyphScanDestCollection = null;
    private boolean GlyphScanTitleSetted = false;
    private boolean enableGlyphScan = false;
    
    public DSFtpConnection(FtpConfig cfg, Socket soc, ScanPropsBean scanPropsBean, Object adminCredential) {
        super(cfg, soc);
        // The credential arrives as Object and is cast here, so any non-null value that is not a
        // DSCredential makes construction fail with ClassCastException.
        this.adminCredential = (DSCredential)adminCredential;
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		java.util.Date d = new java.util.Date();
		timeStamp = sdf.format(d);
		// The flag is copied once, so later changes to the bean do not affect a connection that
		// already exists.
		enableGlyphScan = scanPropsBean.getEnableGlyphScan();
        this.scanPropsBean = scanPropsBean;
    }

    /**
     * All these accessors lock on the connection itself and share one monitor with
     * getDocumentTitle and applyXstDataToProperty.
     */
    public synchronized boolean isEnableGlyphScan(){
    	return enableGlyphScan;
    }
    
    public synchronized boolean isGlyphScanTitleSetted(){
    	return GlyphScanTitleSetted;
    }

    public synchronized void setGlyphScanTitleSetted(boolean b){
    	GlyphScanTitleSetted = b;
    }

    public synchronized DSHandle getGlyphScanOwner(){
    	return GlyphScanOwner;
    }

    public synchronized void setGlyphScanOwner(DSHandle o){
    	GlyphScanOwner = o;
    }

    public synchronized DSHandle getGlyphScanDestCollection(){
    	return GlyphScanDestCollection;
    }

    public synchronized void setGlyphScanDestCollection(DSHandle c){
    	GlyphScanDestCollection = c;
    }

    public synchronized void insertGlyphScanList(String path){
    	ftpScanFileList.add(path);
    }
    
    public synchronized boolean glyphScanListContains(String path){
    	return ftpScanFileList.contains(path);
    }

    public synchronized void insertDocHandle(DSHandle docHandle){
    	mListDocHdl.add(docHandle);
    }
    
    /**
     * Returns the internal list itself, so callers see later insertions and any change they make
     * affects the list applyXstDataToProperty iterates.
     */
    public synchronized List<DSHandle> getVecDocHandle(){
    	return mListDocHdl;
    }

    public synchronized void setXstData(String xstData){
    	mXstData = xstData;
    }

    /**
     * Replaces the map reference, unlike setGlyphScanXstMetadata, which merges entries into its
     * own map.
     */
    public synchronized void setXstMetadata(Map<String, String> xstData){
    	mXstMetadata = xstData;
    }

    /**
     * Merges into glyphScanXstMetadata, so keys that collide after lower-casing overwrite each
     * other, e.g. "Title" and "title" become one "title" entry; xstMetadata must not be null.
     */
    public synchronized void setGlyphScanXstMetadata(Map<String, String> xstMetadata){	 		
    	if (glyphScanXstMetadata == null){
    		glyphScanXstMetadata = new HashMap<String, String>();
    	} 
		for (Map.Entry<String, String> entry: xstMetadata.entrySet()) {	
			String key = entry.getKey();
			String value = entry.getValue();
     		if ( key.equalsIgnoreCase(FtpWatcherUtil.passcodeProperty)){
     			glyphScanXstMetadata.put(FtpWatcherUtil.passcodeProperty,value);
     		}else{
     			glyphScanXstMetadata.put(key.toLowerCase(),value);
     		}
		}		
    }

    /**
     * Applies the same key rule to a single entry: passcode keeps its canonical spelling, every
     * other key is lower-cased.
     */
    public synchronized void insertGlyphScanXstMetadata(String key, String value){	 		
        	if (glyphScanXstMetadata == null){
        		glyphScanXstMetadata = new HashMap<String, String>();
        	} 
     		if ( key.equalsIgnoreCase(FtpWatcherUtil.passcodeProperty)){
     			glyphScanXstMetadata.put(FtpWatcherUtil.passcodeProperty,value);
     		}else{
     			glyphScanXstMetadata.put(key.toLowerCase(),value);
     		}
    }

    public synchronized String getXstData(){
    	return mXstData;
    }
    
    /**
     * Construct the document title from the incoming filename, appending timestamp and page number 
     * if configured to do so.
     */
    public synchronized String getDocumentTitle(ScanPropsBean scanPropsBean, File fn) {
    	// Example: "report.pdf" with no root and the timestamp off gives "report.pdf"; a page file
    	// "scan01.XSM/00000003.tif" gives "scan01-PG003.tif".
    	String fileName = fn.getName();
    	String fileNameLC = fileName.toLowerCase();
    	String pageNumStr;
    	int pageNum = 0;
    	NumberFormat nf = NumberFormat.getInstance();
    	nf.setMinimumIntegerDigits(3);
    	nf.setGroupingUsed(false);
    	boolean enTimeStamp = scanPropsBean.getEnableTimestamp();
    	String root = scanPropsBean.getTitleRoot();
    	StringBuilder title = new StringBuilder();
    	boolean enPageNum = false;
    	String pageStr = "";
    	String postfix = "";

        // A page image is a .tif/.tiff name containing "0000"; the base becomes the parent
        // directory name up to its first dot, and the last eight characters before ".tif" are read
        // as the page number.
        if ((fileNameLC.endsWith(".tif") || fileNameLC.endsWith(".tiff")) && fileNameLC.contains("0000")) {
	    	postfix = ".tif";
        	enPageNum = true;
        	String parDirName = fn.getParentFile().getName();
        	int pdIdx =  parDirName.indexOf(".");
        	if (pdIdx < 0 ) pdIdx = parDirName.length();
        	// The cut base has no dot, so the later lastIndexOf finds none and the postfix stays
        	// ".tif".
        	fileName = parDirName.substring(0, pdIdx );
        	String pageNumStr1 = fileNameLC.replaceAll("\\.tif","");
        	int sIdx1 = pageNumStr1.length()-8;
        	if (sIdx1 < 0) sIdx1=0;
        	// "00000003" parses to 3, and nf (at least three digits, no grouping) formats it as
        	// "003"; a stem shorter than eight characters is taken whole.
        	pageNumStr = pageNumStr1.substring(sIdx1);
        	try {
        		pageNum = Integer.parseInt(pageNumStr);
            	pageStr = nf.format(pageNum);
        	}catch (Exception em){
        		// use the last 3 characters as page number
        		int sIdx2 = pageNumStr1.length()-3;
        		// When parsing fails, the last three characters are used verbatim as the page
        		// string.
        		if (sIdx2 <0 ) sIdx2 = 0;
            	pageStr = pageNumStr1.substring(sIdx2);
        	}
        }

        // Mirrors the TIFF branch for .jpg/.jpeg pages, with ".jpg" as the postfix.
        if ((fileNameLC.endsWith(".jpg") || fileNameLC.endsWith(".jpeg")) && fileNameLC.contains("0000")) {
	    	postfix = ".jpg";
        	enPageNum = true;
        	String parDirName = fn.getParentFile().getName();
        	int pdIdx =  parDirName.indexOf(".");
        	if (pdIdx < 0 ) pdIdx = parDirName.length();
        	fileName = parDirName.substring(0, pdIdx );
        	String pageNumStr1 = fileNameLC.replaceAll("\\.jpg","");
        	int sIdx1 = pageNumStr1.length()-8;
        	if (sIdx1 < 0) sIdx1=0;
        	pageNumStr = pageNumStr1.substring(sIdx1);
        	try {
        	pageNum = Integer.parseInt(pageNumStr);
        	pageStr = nf.format(pageNum);
        	}catch (Exception em){
        		// use the last 3 characters as page number
        		int sIdx2 = pageNumStr1.length()-3;
        		if (sIdx2 <0 ) sIdx2 = 0;
            	pageStr = pageNumStr1.substring(sIdx2);
        	}
        }

        // For ordinary uploads the extension with its dot becomes the postfix and is cut from the
        // base, so "report.pdf" yields base "report" and postfix ".pdf".
        int idx = fileName.lastIndexOf(".");
        if(idx >= 0){
        	postfix = fileName.substring(idx);
        } 
        // A configured title root replaces the base name, but the timestamp, page suffix and
        // postfix are still appended.
        if ((root != null) && (root.length()>0)) {
        	title.append(root);
        } else {
        	title.append((idx>=0)?fileName.substring(0, idx):fileName);
        }
        if (enTimeStamp){
        	title.append("-");
            title.append(timeStamp);
        }
        // The page suffix is left out when GlyphScan handles the batch, that is, when it is
        // enabled globally and for this connection.
        if (enPageNum && (!GlyphScanUtil.isEnabled() || !enableGlyphScan)){
            title.append("-PG");
            title.append(pageStr);
        }
        title.append(postfix);

        return title.toString();
    }

    /**
     * Opens an admin session and applies the XST metadata and, when getAddXSTAsInstProp is on, the
     * raw XST text to each recorded document; any failure to reach the server logs and returns
     * without changing documents.
     */
    private synchronized void applyXstDataToProperty() {
        DSServer myServer = null;
        DSSession session = null;
        try {
        if (myServer == null) {
            // The server comes from the service lookup first; any exception there falls back to
            // creating it by the name ScanUtil reports.
            myServer = new DSFactorySpiImpl().createServer(DSConnect.lookup("DSServer",ServiceLocator.OPS));
        }
        } catch (Exception e) {
            String serverName = ScanUtil.getDSServerName();
            try {
                myServer = DSFactory.createServer(serverName);
            } catch (DSException ex) {
                logger.error("FTP Server cannot connect to DocuShare. XST data cannot be set as property: ", ex);
                return;
             }
        }
        try{
        session = myServer.createSession(adminCredential);
        } catch (DSException ex) {
            logger.error("FTP Server cannot connect to DocuShare. XST data cannot be set as property: ", ex);
            return;
         }
        if( session == null ) {
                logger.error("FTP Server cannot connect to DocuShare.  Scan deleted.");
                return;
        }
        List<DSHandle> vec = getVecDocHandle();
        // Passing docCount>1 tells applyXstMetadata whether the scan produced more than one
        // document.
        int docCount = vec.size();
    	Iterator<DSHandle> it = vec.iterator();
    	while (it.hasNext()) {
    		DSHandle myHandle = it.next();

    		if (mXstMetadata != null) FtpWatcherUtil.applyXstMetadata(session, myHandle, mXstMetadata, docCount>1);
    		else logger.warn( "No XST Metadata is found");

    		if ((mXstData!=null) && scanPropsBean.getAddXSTAsInstProp())
    			FtpWatcherUtil.setClientData(session, myHandle, mXstData);
    		else logger.warn("no XST data is found!");
    	} // while

    }

    /**
     * Appends the extension to the "title" value unless it already ends with it in any case, e.g.
     * "Invoice" becomes "Invoice.pdf" while "Invoice.PDF" stays; only the lower-case key "title"
     * matches, which the setters ensure for keys they store.
     */
    private void addExtensionToTitle(Map<String, String> xstMetaMap, String extension){
 		String extensionLC = extension.toLowerCase();
		for (Map.Entry<String, String> entry: xstMetaMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
 			if ( key.equals("title") && !value.toLowerCase().endsWith(extensionLC)){
 				// Replacing the value of an existing key is not a structural change to a HashMap,
 				// so the loop keeps iterating.
 				xstMetaMap.put(key,value+extension);
 			}
 		}
    }
    
    /**
     * Called when the connection stops. With GlyphScan enabled the scanned
     * files are handed to GlyphScan, otherwise the XST data is applied to
     * the stored documents.
     */
    protected void handleStop() {
    	logger.debug("GlyphScan DEBUG: ftpconn STOP is called");
        if (GlyphScanUtil.isEnabled() && enableGlyphScan){
        	String scanFiles[] = ftpScanFileList.toArray(new String[0]);
        	File parentDir = null;
        	if (scanFiles.length>0) {
        		parentDir = new File(scanFiles[0]).getParentFile();
        	}
        	
        	if (logger.isDebugEnabled()) {
            	for (String fn : scanFiles ) {
            		File testFile = new File(fn);
            		logger.debug(String.format("GlyphScan DEBUG: Before call GlyphScanUtil.addFiles %s exists=%s", fn, testFile.exists()));
            	}
        	}
        	
        	// With nothing uploaded, the method returns after debug logging and GlyphScan is not
        	// called.
        	if (scanFiles.length == 0) return;
        	String extension = null;
        	// Names other than tif, jpg or pdf leave the extension null, and the title is then not
        	// changed.
        	if (scanFiles[0].toLowerCase().endsWith(".tif") || scanFiles[0].toLowerCase().endsWith(".tiff")){
        		extension = ".tif";
        	}else if (scanFiles[0].toLowerCase().endsWith(".jpg") || scanFiles[0].toLowerCase().endsWith(".jpeg")){
        		extension = ".jpg";
        	}else if (scanFiles[0].toLowerCase().endsWith(".pdf")){
        		extension = ".pdf";
        	}
        	if (glyphScanXstMetadata == null){
        		glyphScanXstMetadata = new HashMap<String, String>();
        	}
        	if (extension != null) addExtensionToTitle(glyphScanXstMetadata, extension);
        	if ((mXstData!=null) && scanPropsBean.getAddXSTAsInstProp()){
        		// The raw XST text is sent under "xst_content" only when the instance-property
        		// option is on.
        		glyphScanXstMetadata.put("xst_content",mXstData);
        	}
        	try{
        		// The destination collection is passed for both collection arguments.
        		GlyphScanUtil.addFiles(glyphScanXstMetadata, scanFiles, getGlyphScanOwner(), getGlyphScanDestCollection(), getGlyphScanDestCollection(), null);
            	if (logger.isDebugEnabled()) {
            		logger.debug(String.format("GlyphScan DEBUG: add files is called owner=%s destColl=%s",  getGlyphScanOwner().toString(), getGlyphScanDestCollection().toString()));
            	}
            	// Only a parent directory ending in ".XSM" is removed after the hand-off;
            	// File.delete removes a directory only when it is empty, and a failure is logged,
            	// not thrown.
            	if (parentDir!=null && parentDir.getAbsolutePath().toUpperCase().endsWith(".XSM")){
            		if (logger.isDebugEnabled()) logger.debug("GlyphScan process finish, delete the XSM dir "+parentDir.getAbsolutePath().toUpperCase());
            		if (!parentDir.delete()){
        	    	    logger.error("DSFtpConnection: Unable to delete " + parentDir);
        	    	}
            	}
        	} catch (DSException e){
        		logger.error("failed to call GlyphScanUtil.addFiles with following files " + ftpScanFileList, e); 
        	} catch (Exception e) {
        	    logger.error("met java exception on Glyphscan FTP process " + e.getMessage()); 
                e.printStackTrace();
            }
        }else{ // GlyphScan not enabled, apply the XST data to the stored documents
        	applyXstDataToProperty();
        }
    }
    
    /**
     * Creates the stream connector that hands the received file over to DocuShare.
     */
    protected StreamConnector createStreamConnector(
        InputStream is,
        OutputStream os,
        File requestedFile,
        FtpUser user) {
        // The connector gets this connection and the admin credential, so the DSDocMover it
        // creates after the transfer can use them.
        DSStreamConnector sc = new DSStreamConnector(is, os, this, adminCredential);
        sc.setDocuShareTransfer(requestedFile, user);
        return sc;
    }
    
    /**
     * Creates the requested directory, including missing parent directories.
     */
    protected boolean handleMakeDirs(String physicalName) {
        new File(physicalName).mkdirs();
        return true;
    }

    /**
     * we override the handle setPassword.
     */
    @Override
    protected void handleSetPassword(FtpUser user, String pass) {
        // The base class sees a fixed password; the password the client sent is kept on the user
        // as the DC password, which DSStreamConnector passes to DSDocMover.
        super.handleSetPassword(user, "silly");
        user.setDCPassword(pass);
    }

    /**
     * we override the handle setUsername.
     */
    @Override
    protected void handleSetUsername(FtpUser user, String userName) {
        // The base class always sees "admin" as the user name, while the client's name is kept as
        // the DC user id for the mover.
        super.handleSetUsername(user, "admin");
        user.setDCUserId(userName);
    }


}
