/*
 * Receives multipart uploads from the device and acts on the operation named in the theOperation
 * form field. Only PutFile does real work: the directory, delete and list operations get an empty
 * reply, and GetFile gets a not-found marker. run parses the whole request once into requestItems,
 * and getItem, getFile and printRequest all search that list, so parsing must come first. For
 * PutFile, cmdPutFile finds the FileInfo registered with FileLister using the part of destDir
 * before "_dir" and marks its scan done. It then either reads the page count and sides from an
 * .xst file into that entry's MFPInfo, or writes a pdf or tiff payload to the FileInfo's path.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.FieldNotFoundException;
import com.cymelia.docushare.eip.util.FileInfo;
import com.cymelia.docushare.eip.util.FileLister;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.MFPInfo;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * Handles the upload operations sent by the device: stores the scanned file
 * and reads the scan information from the accompanying .xst file.
 * Directory and other file operations are answered with empty results.
 */
public class UploadFile extends Command {
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	
	// Internal operations
	private static String CMD_DELETEFILE = "DeleteFile";
	private static String CMD_MAKEDIR = "MakeDir";
	private static String CMD_REMOVEDIR = "RemoveDir";
	private static String CMD_DELETEDIRCONTENTS = "DeleteDirContents";
	private static String CMD_GETFILE = "GetFile";
	private static String CMD_PUTFILE = "PutFile";
	private static String CMD_LISTDIR = "ListDir";
	/**
	 * Body sent for GetFile; every other operation except PutFile gets RETURN_NOTHING.
	 */
	private static String XRX_NOTFOUND = "XRXNOTFOUND\n";
	private static String RETURN_NOTHING = "";
	
	private static String FIELD_THEOPERATION = "theOperation";
	private static String FIELD_DESTDIR = "destDir";
	private static String FIELD_DESTNAME = "destName";
	
	/**
	 * Matched by hasExtension as case-insensitive suffixes of destName; any other upload, apart
	 * from .xst, is dropped without being written.
	 */
	private static String[] UPLOADABLE_EXTENSIONS = {"pdf","tiff"};
	private static String XSTFileExtension = ".xst";
	
	private List<FileItem> requestItems;
	
	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) {
		try {
			logger.debug("set encoding UTF-8");
			request.setCharacterEncoding("UTF-8");
		} catch (Exception e){
			logger.error(e);
		}
		// Parse the request
		String theOperation;
		PrintWriter out;
		try {
			// Parsing must succeed before any field lookup; if it fails, nothing is written to the
			// response.
			fillRequestList(request);
			theOperation = ""; 
			out = null;
		} catch (FileUploadException e) {
			logger.error(e);
			return;
		}
		try {
				out = response.getWriter();
				// Uses the first item whose field name is theOperation; if that field is absent,
				// the reply is an empty body.
				theOperation = getItem(FIELD_THEOPERATION).getString();
				logger.debug("The Operation: " + theOperation);
		} catch (IOException e) {
			logger.error(e);
			return;
		} catch (FieldNotFoundException e) {
			logger.error(e);
			out.write(RETURN_NOTHING);
			return;
		}
		
		// Names are compared case-sensitively; an operation matching none of these branches gets
		// no body at all.
		if (theOperation.equals(CMD_DELETEDIRCONTENTS)){
			out.write(RETURN_NOTHING);
		}else if (theOperation.equals(CMD_DELETEFILE)){
			out.write(RETURN_NOTHING);
		}else if (theOperation.equals(CMD_GETFILE)){
			out.write(XRX_NOTFOUND);
		}else if (theOperation.equals(CMD_LISTDIR)){
			out.write(RETURN_NOTHING);
		}else  if (theOperation.equals(CMD_MAKEDIR)){
			out.write(RETURN_NOTHING);
		}else if (theOperation.equals(CMD_PUTFILE)){
			printRequest();
			cmdPutFile(out);
		}else if (theOperation.equals(CMD_REMOVEDIR)){
			out.write(RETURN_NOTHING);
		}
	}
	
	/**
	 * Buffers every part of the multipart request through a DiskFileItemFactory and keeps the list
	 * in requestItems for the lookup methods below; a request that cannot be parsed throws
	 * FileUploadException.
	 */
	private void fillRequestList(HttpServletRequest request) throws FileUploadException{
		FileItemFactory fact = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fact);
		requestItems = upload.parseRequest(request);
	}
	
	/**
	 * Logs only form fields at debug level, so the uploaded file content is not read here.
	 */
	private void printRequest(){
    		logger.debug("Request is: ");
		Iterator<FileItem> iter = requestItems.iterator();
		FileItem item;
		while (iter.hasNext()){
			item = iter.next();
			if (!item.isFormField()){
				continue;
			}
			logger.debug(item.getFieldName() + ": " + item.getString());
		}
	}
	
	
	/**
	 * Returns the first item, whether form field or file, whose field name equals fieldName
	 * exactly; later duplicates are ignored.
	 */
	private FileItem getItem(String fieldName) throws FieldNotFoundException{
		Iterator<FileItem> iter = requestItems.iterator();
		FileItem item;
		while (iter.hasNext()){
			item = iter.next();
			if (item.getFieldName().equals(fieldName)){
				return item;
			}
		}
		throw new FieldNotFoundException("Field not Found: " + fieldName);
	}
	
	/**
	 * Returns the first non-form-field item, so with several file parts only the first is used;
	 * with none, the FileNotFoundException is logged by cmdPutFile's outer catch.
	 */
	private FileItem getFile()  throws FileNotFoundException{
		Iterator<FileItem> iter = requestItems.iterator();
		FileItem item;
		while (iter.hasNext()){
			item = iter.next();
			if (!item.isFormField()){
				return item;
			}
		}
		throw new FileNotFoundException("File not Found");
	}
	
	private void cmdPutFile(PrintWriter out){
		try{
			String destname = getItem(FIELD_DESTNAME).getString();
			
			// The file id is the text before "_dir", e.g. "1234ABC_dir" gives "1234ABC".
			String fileId = getFileIdFromDestDir(getItem(FIELD_DESTDIR).getString());
			logger.debug("cmdPutFile: fileId: " + fileId);
			FileInfo fileInfo = FileLister.getFile(fileId);
			// Marked done before the extension checks, so an .xst upload or a rejected extension
			// still marks the scan done.
			fileInfo.setScanDone();
			
			//If this is a .xst file
			if (destname.toLowerCase().endsWith(XSTFileExtension)){
				// The .xst branch only records scan information; no file is written for it.
				parseXSTFile(getFile(), destname);
				return;
			}
			if (!hasExtension(UPLOADABLE_EXTENSIONS, destname)){
				logger.debug("File Extension does not match...");
				return;
			}

			
			FileItem fileInput = getFile();
			
			try{
				logger.debug("Tryting to write: " + fileInfo.getFullFilePath());
				// Backslashes in the stored path become forward slashes, e.g. "tmp\1234ABC.pdf"
				// becomes "tmp/1234ABC.pdf".
				writeFileToDisk(fileInput, fileInfo.getFullFilePath().replace("\\", "/"));
				logger.debug("Done writing");
			}catch (IOException e){
				// A failed write removes the FileInfo from FileLister before returning.
				FileLister.removeFile(fileInfo.getFileId());
				logger.error("Error in file transfer", e);
				return;
			}
			
			//upload successful 
			logger.info("File transfered...");
			} catch (Exception e){
				logger.error("cannot receive file", e);
				return;
			}
	}
	
	private boolean hasExtension(String []extensions, String filename){
		filename = filename.toLowerCase();
		for (int i=0;i<extensions.length;i++){
			if (filename.endsWith(extensions[i].toLowerCase())){
				return true;
			}
		}
		return false;
	}
	
	private void writeFileToDisk(FileItem fileInput, String fileName)  throws IOException{
		
		// Copies in 512 KiB chunks until read returns -1; the target file is created or
		// overwritten.
		byte[] buffer = new byte[524288];
	
		BufferedInputStream in = new BufferedInputStream(fileInput.getInputStream());
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName))); 
		
		int bytesRead = 0;
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
		out.flush();
		out.close();
		in.close();
		
		
	}
	
	private void parseXSTFile(FileItem fileInput, String filename){
		
		logger.debug("parseXSTFile...");
		MFPInfo mfpInfo = null;
		try {
			byte[] buffer = new byte[524288];
			
			BufferedInputStream in = new BufferedInputStream(fileInput.getInputStream());
			
			in.read(buffer);
			in.close();
			String s = new String(buffer, "UTF-8");
			// indexOf on the lowercased name finds the extension in any case, e.g. "1234ABC.XST"
			// gives index 7 and so "1234ABC".
			int index = filename.toLowerCase().indexOf(XSTFileExtension);
			// The file id is the name without the .xst extension
			String fileId = filename.substring(0, index);
			
			FileInfo fileInfo = FileLister.getFile(fileId);
			mfpInfo = fileInfo.getMFPInfo();
			
			// A non-numeric count makes parseInt throw; the catch below logs it, and neither the
			// MFPInfo setters nor markRemove run.
			int nPages = Integer.parseInt(StringUtil.notNull(getXSTAttrValue(s,"NumberImagesScanned")).trim());
			// Any SidesToScan value other than ONE_SIDED, including an empty one, counts as
			// double-sided.
			boolean doubleSdied = !StringUtil.notNull(getXSTAttrValue(s,"SidesToScan")).trim().equals("ONE_SIDED");
			mfpInfo.setNScanPages(nPages);
			mfpInfo.setDoubleSided(doubleSdied);
			FileLister.markRemove(fileId);
		}
		catch (Exception e){
			logger.error("Error in parseXSTFile: " + e.getMessage());
		}
	}
	
	
	/**
	 * Returns the text between the first "=" after the first occurrence of attr and the next ";",
	 * e.g. "NumberImagesScanned= 3;" yields " 3", which callers trim.
	 */
	private String getXSTAttrValue(String s, String attr){
		String result = "";
		
		int fromIndex = s.indexOf(attr);
		int equalIndex = s.indexOf("=", fromIndex);
		int semiColonIndex = s.indexOf(";", equalIndex + 1);
		result = s.substring(equalIndex + 1, semiColonIndex);
		return result;
	}
	
	private String getFileIdFromDestDir(String value){
		String tmp = "";
		int index = value.indexOf("_dir");
		tmp = value.substring(0, index);
		return tmp;
	}
	
	
	
	
}
