/*
 * Holds one file's id, location, lowercased extension and metadata, plus flags for whether it is
 * still active and whether its scan finished. The path getters join the separator-terminated
 * directory, the name and the extension. FileLister stores these entries and finds them by fileId.
 */
package com.cymelia.docushare.eip.util;

import java.util.Map;

import org.apache.log4j.Logger;

public class FileInfo {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	private String fileId = null;
	private String directory = null;
	private String filename = null;
	private String docextension = null;
	private Map<Object,Object> metadata;
	private boolean active = true;
	private boolean scanDone = false;
	private MFPInfo mfpInfo = new MFPInfo();

	/**
	 * directory and docextension must be non-null because both are dereferenced here. metadata
	 * keeps the caller's map itself.
	 */
	public FileInfo(String fileId, String directory, String filename,
	      String docextension, Map<Object,Object> metadata) {

		this.fileId = fileId;
		this.directory = prepareDirectory(directory);
		this.filename = filename;
		this.docextension = docextension.toLowerCase();
		this.metadata = metadata;

		logger.debug("New FileInfo");
		logger.debug("fileId:" + this.fileId);
		logger.debug("dir:" + this.directory);
		logger.debug("filename:" + this.filename);
		logger.debug("docext:" + this.docextension);
	}

	public boolean isFile(String id) {
		return fileId.equals(id);
	}

	public MFPInfo getMFPInfo() {
		return mfpInfo;
	}

	public boolean isActive() {
		return active;
	}

	public void setInactive() {
		active = false;
	}

	public boolean isScanDone() {
		return scanDone;
	}

	public void setScanDone() {
		scanDone = true;
	}

	public Map<Object,Object> getMetadata() {
		return metadata;
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return filename;
	}
	
	public String getFilenameWithExt() {
		return filename + "." + docextension;
	}

	public String getDocexctension() {
		return docextension;
	}

	public String getFilePath() {
		return directory;
	}

	/**
	 * Drops the first fileId.length()+1 characters of sendDir and appends the rest to directory.
	 * For example, fileId 42 with sendDir 42/out/ gives directory+out/. A sendDir shorter than
	 * that prefix throws StringIndexOutOfBoundsException.
	 */
	public String getLockDirectory(String sendDir) {
		String lockBegin = fileId +"/" ;
		String lockEnd = sendDir.substring(lockBegin.length());
		return directory+lockEnd;
	}

	public String getFullFilePath() {
		return directory + filename + "." + docextension;
	}
	
	public static String prepareString(String str) {

		if (str == null) {
			return "";
		}
		return str;
	}

	/**
	 * Appends the platform file separator only when it is not already the last character, so
	 * /data/in becomes /data/in/ where the separator is /.
	 */
	public static String prepareDirectory(String dir) {

		String fs = System.getProperty("file.separator");
		if (dir.endsWith(fs)) {
			return dir;
		}
		return dir + fs;
	}
}
