/*
 * Builds the document prototype for each uploaded file and gives it a title made from the file
 * name or a configured root, plus optional job-sequence, timestamp and page-number parts. init()
 * must run first, because the fields otherwise default to no root and all options off. preUpload
 * resolves the document class, presets its properties through FtpWatcherUtil and then takes the
 * title from getDocumentName. That method may query a remote utility service for the job sequence.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.property.DSProperties;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NoXSTUploadAction extends DSDefaultUploadAction {

	private boolean enableTimestamp = false;
	private boolean enableJobSequence = false;
	private String titleRoot = "";
	private boolean enableGlyphScan = false;
	
	public void init(String docRoot, boolean enTS, boolean enJS, boolean enGlyph) {
		enableTimestamp = enTS;
		enableJobSequence = enJS;
		titleRoot = docRoot;
		enableGlyphScan = enGlyph;
	}  
	//---------------------------------------------------------------------------------
	//-- override send the dirStruct to store on DocuShare
	//---------------------------------------------------------------------------------
	@Override
	public DSProperties preUpload(DSSession dss, DSCsvMetadata csvmd, List dirStruct, String docName, Logger dslog, String customClass, Map csvHdrMap) throws DSException {
		DSProperties docProt = null;    	
		// Returns null when there is no session or no document name. An invalid custom class falls
		// back to Document: both an exception and a null class lead to a second lookup.
		if(dss != null && docName !=null){
			String classToUse = (customClass==null) ? "Document" : customClass;
			DSClass docClass = null;
			try{
				docClass = dss.getDSClass(classToUse);
			} catch (DSException e){
				log(dslog, "warn","Document class name supplied \""+classToUse+"\" is invalid, switching back to "+"Document");
			}
			if(docClass==null){
				classToUse="Document";
				docClass = dss.getDSClass(classToUse);
			}			
			docProt = docClass.createPrototype();
			FtpWatcherUtil.presetDocProps(dss, classToUse, docProt);	  
			// Two-digit year and 24-hour time; the text goes into the title as it is, slashes and
			// colons included.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			Date d = new Date();
			String timeStamp = sdf.format(d);
			String myTitle = getDocumentName(dss, titleRoot, docName, timeStamp, dslog);
			docProt.setPropValue("title", myTitle);
		}
		return docProt;
	}
	//-- 
	public String getDocumentName(DSSession dss, String root, String fn, String timeStamp, Logger dslog) {
				
		int curJobSequence = 0;
		//JobSequence feature
		if (enableJobSequence){
			try{
				// A server ID without a port gets the default RMI port 1099, so "host" becomes
				// //host:1099/AmberUtilAPI.
				String serverIDString = dss.getServer().getID().toString();
				// Get rmiURL
				if (serverIDString.indexOf(":") == -1){
					serverIDString = serverIDString + ":1099";
				}
				String rmiURL = "//" + serverIDString + "/AmberUtilAPI";
				AmberUtilAPI amberUtilAPI = ( AmberUtilAPI ) DSConnect.connect( rmiURL );
				if( amberUtilAPI != null ) {
					curJobSequence = amberUtilAPI.getScanJobSequence();
				}
			} catch (Exception e) {
				// Any failure leaves the sequence at 0, so the title still gets -DS000 while the
				// feature is on.
				curJobSequence = 0;
				log(dslog, "warn", " get AmberUtilAPI for scan job sequence failed. Exception: " + e.getMessage());
			}			
		}

		// use the given name
        String fileName = fn.toLowerCase();

        // Numbers are padded to at least three digits with no grouping: 7 gives "007" and 1234
        // gives "1234".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(3);
        nf.setGroupingUsed(false);
        boolean enJobSeq = enableJobSequence;
        boolean enTimeStamp = enableTimestamp;
        String title = "";
		// page number taken from the tiff file name
		boolean enPageNum = false;
		int pageNum = 0;
		String pageStr = "";
		// Page numbers come from TIFF names that contain "0000": the extension is removed and the
		// last eight characters are parsed. "scan_00000012.tif" yields "00000012", so 12 and then
		// "012". If parsing fails, the last three characters are used as they are.
		if( (fileName.endsWith(".tif") || fileName.endsWith(".tiff")) && fileName.contains("0000") ) {
		    enPageNum = true;
			String pageNumStr1 = fileName.replaceAll("\\.tif{1,2}","");
			int sIdx = pageNumStr1.length()-8;
			if(sIdx < 0) sIdx = 0;
			String pageNumStr = pageNumStr1.substring(sIdx);
			try{
				pageNum = Integer.parseInt(pageNumStr);
				pageStr = nf.format(pageNum);
			}catch(Exception em){
				int sIdx2 = pageNumStr1.length()-3;
				if(sIdx2 < 0) sIdx2 = 0;
				pageStr = pageNumStr1.substring(sIdx2);
			}
		}

		String postfix = "";
		// With a root, the root replaces the whole base name but the file's own extension is kept.
		// Without one, the lower-cased name up to its last dot becomes the base.
		if(root != null && root.length()>0){
			int idx = fileName.lastIndexOf(".");
			if(idx >= 0){
				postfix = fileName.substring(idx);
			}
			title = root;
		}else {
			int idx = fileName.lastIndexOf(".");
			if(idx >= 0){
				postfix = fileName.substring(idx);
				title = fileName.substring(0, idx);
			} else {
				title = fileName;
			}
		}
		
		if(enJobSeq) {
			title += "-DS"+nf.format(curJobSequence);
		}
		if(enTimeStamp) {
			title += "-"+timeStamp;
		}
		// The page part is dropped only when GlyphScanUtil reports itself enabled and this action
		// was initialized with glyph scanning.
		if(enPageNum && !(GlyphScanUtil.isEnabled() && enableGlyphScan)) {
			title += "-PG"+pageStr;
		}
		
		// Traced example: empty root, sequence 7, timestamp on and file scan_00000012.tif give
		// scan_00000012-DS007-<timestamp>-PG012.tif.
		title += postfix;			
        return title;
	}
	
	
	//---------------------------------------------------------------------------------
    //log to the given logger, or to stdout when there is none
    //---------------------------------------------------------------------------------      
	private static void log( Logger logger, String level, String str ){
		// Without a logger, messages go to stdout. Level names match without regard to case, and
		// unknown levels log at info.
		if( logger == null ) {
			System.out.println( str );
			return;
		}		    		
		if( "debug".equalsIgnoreCase( level ) ) 
			logger.debug( str );
		else if( "info".equalsIgnoreCase( level ) ) 
			logger.info( str );
		else if( "warn".equalsIgnoreCase( level ) ) 
			logger.warn( str );
		else if( "error".equalsIgnoreCase( level ) ) 
			logger.error( str );
		else if( "fatal".equalsIgnoreCase( level ) )
			logger.fatal( str );
		else
			logger.info( str );
	}
}
