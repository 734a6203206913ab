/*
 * Keeps a static list of FileInfo entries shared by all callers, created on the first addFile.
 * Lookups scan in insertion order and act on the first entry whose fileId matches. addFile does
 * not reject duplicate ids, so a later entry with the same id is never found.
 */
package com.cymelia.docushare.eip.util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class FileLister {
	
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	
	private static ArrayList<FileInfo> fileList = null;
	
	public static void addFile( FileInfo fileInfo) {
		if(fileList== null) {
			fileList = new ArrayList<FileInfo>();
		}
		fileList.add(fileInfo);
		logger.debug("File Added:"+fileInfo.getFileId());		
	}
	
	/**
	 * Only flags the entry inactive, so it stays in the list: getFile still returns it while
	 * hasFile reports false.
	 */
	public static void markRemove( String fileId) {
		logger.debug("markRemove:"+fileId);		

		if(fileList==null) {
			logger.debug("FileInfo is null");
			return;
		}
		
		Iterator<FileInfo> iter = fileList.iterator();
		while(iter.hasNext()) {
				FileInfo tmp = iter.next();
				if(tmp.isFile(fileId)) {
					tmp.setInactive();
					logger.debug("FileInfo marked as removed");		
					return;			
				}
		}
	}

	public static void removeFile( String fileId) {
		if(fileList== null) {
			logger.debug("FileInfo is null");
			return;
		}
		
		Iterator<FileInfo> iter = fileList.iterator();
		while(iter.hasNext()) {
				FileInfo tmp = iter.next();
				// Returning right after the removal keeps the iterator from advancing over the
				// changed list, which would throw ConcurrentModificationException.
				if(tmp.isFile(fileId) && fileList.remove(tmp)) {
					logger.debug("FileInfo removed");		
					return;
				}
			}
		}

	public static FileInfo getFile( String fileId)throws FileNotFoundException {
		logger.debug("getFileInfo for id:"+fileId+".");		

		if(fileList== null) {
			logger.debug("FileInfo is null");
			throw new FileNotFoundException("File not in List...");
		}
		
		Iterator<FileInfo> iter = fileList.iterator();
		while(iter.hasNext()) {
				FileInfo tmp = iter.next();
				if(tmp.isFile(fileId)) {
					return  tmp;
				}
			}
			throw new FileNotFoundException("File not in the List...");
		}
	
	/**
	 * True only when an entry with this id exists and is active. A missing entry or an uncreated
	 * list gives false.
	 */
	public static boolean hasFile( String fileId) {
		boolean status = false;
		try {
			FileInfo fileInfo = getFile( fileId);
			status = fileInfo.isActive();
		} catch (FileNotFoundException e) {
			logger.debug(e);
		}
		return status;
	
	}
	
}
