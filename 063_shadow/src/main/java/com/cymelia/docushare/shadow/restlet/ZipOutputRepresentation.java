/*
 * Streams a ZIP download of the selected objects. write wraps the output stream and fetches each
 * handle's properties. A folder becomes a directory entry and its children are paged in and
 * written recursively below it; a document's content file is copied into an entry. Entry names go
 * through sanitizeFileName, which replaces forbidden characters and fits the length limit, and
 * then through uniqueEntryName, which removes duplicates. A running total of compressed bytes is
 * checked before each item, and once the limit is reached further items are skipped with a
 * warning.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.features.DisasterRecording;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Disposition;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

/**
 * ZIP output representation
 */
public class ZipOutputRepresentation extends OutputRepresentation {
	
	public static Logger logger  = Logger.getLogger("com.cymelia.docushare.shadow");
	/**
	 * Chunk size used when copying a content file into its entry.
	 */
	private static final int BUFFER_SIZE = 4 * 1024 ;
	
	/**
	 * Compared with the running compressed total before each item is written, so the last file
	 * written can push the total past it.
	 */
	private final long MAXCOMPRESSEDSIZE;
	/**
	 * Upper bound on a whole entry name, counting the parent path and a folder's trailing slash.
	 */
	private final long FILENAMELENGTH;
	private final Set<String> handles;
	private final Provider<ShadowAccess> shadowAccessProvider;
	private final ObjectOperations objectOperations;
	private final Provider<DisasterRecording> disasterRecording;

	/**
	 * Only document entries add to this total; folder entries add nothing.
	 */
	private long totalCompressedSize = 0;
	/**
	 * Assigned in write, which must run before any of the helper methods that use it.
	 */
	private ZipOutputStream zipOut;
	/**
	 * Entry names already used in this archive; uniqueEntryName consults it.
	 */
	private final Set<String> entryNames = new HashSet<>();
	


	@Inject
	public ZipOutputRepresentation(@Assisted("maxCompressedSize") long maxCompressedSize, @Assisted("fileNameLength") long fileNameLength, @Assisted Set<String> handles, Provider<ShadowAccess> shadowAccessProvider, ObjectOperations objectOperations, Provider<DisasterRecording> disasterRecording) {
		super(MediaType.APPLICATION_ZIP);
		Disposition d = new Disposition(Disposition.TYPE_ATTACHMENT);
		LocalDateTime ts = LocalDateTime.now();
		d.setFilename(String.format("documents%s.zip", ts.format(DateTimeFormatter.ofPattern("yyyyMMddhhmmss"))));
		setDisposition(d);
		MAXCOMPRESSEDSIZE = maxCompressedSize;
		FILENAMELENGTH = fileNameLength;
		this.handles = handles;
		this.shadowAccessProvider = shadowAccessProvider;
		this.objectOperations = objectOperations;
		this.disasterRecording = disasterRecording;
	}

	private ShadowAccess getShadowAccess() {
		return(shadowAccessProvider.get());
	}
	
	@Override
	public void write(OutputStream out) throws IOException {
		this.zipOut = new ZipOutputStream(out);
		// Deflate level 8 on the 0 to 9 scale.
		this.zipOut.setLevel(8);
		for (String handle : handles) {
			writeHandle(handle);
		}
		this.zipOut.flush();
		// Closing writes the archive's central directory and also closes the underlying stream.
		this.zipOut.close();
	}
	
	private boolean checkLimit(String title) {
		// The comparison is strict: with a limit of 1000 and a total of exactly 1000, the item is
		// skipped.
		if (totalCompressedSize < MAXCOMPRESSEDSIZE) {
			return(true);
		} else {
			String warning = String.format("ZipOutputRepresentation: %s skipped, over size limit: %d > %d", title, totalCompressedSize, MAXCOMPRESSEDSIZE);
			logger.warn(warning);
			Element e = new Element("error").addContent(new Element("message").addContent(warning));
			// Besides the log line, the warning is recorded as an error document with WARNING
			// severity.
			disasterRecording.get().add(DisasterRecording.SeverityLevel.WARNING, new Document(e));
			return(false);
		}
	}
	
	private void writeHandle(String handle) {
		logger.debug(String.format("ZipOutputRepresentation: processing selected handle: %s", handle));
		if (checkLimit(handle)) {
			Document result = getShadowAccess().get(String.format("/object/%s/falcon/properties", handle));
			Element object = JDOMUtil.selectElement(result, "/found/objects/object");
			// An object counts as a document only when it has a ContentBearing child; anything
			// else is treated as a folder.
			if (!isDocument(object)) {
				writeFolder(object,"");
			} else {
				writeDocument(object,"");
			}
		}
	}
		
	private boolean isDocument(Element object) {
		return(JDOMUtil.selectElement(object, "ContentBearing") != null);
	}

	/**
	 * 
	 * @param object
	 */
	private void writeFolder(Element object, String parentFolder) {
		try {
			String title = JDOMUtil.ref(object, "Displayable/title", "");
			if (checkLimit(title)) {
				logger.info(String.format("ZipOutputRepresentation: Processing folder: %s", title));
				String handle = JDOMUtil.ref(object, "@handle", "");
				// A folder without a handle produces no entry, and its children are not visited.
				if (!handle.isEmpty()) {
   				   StringBuilder sb = new StringBuilder();
				   if(sanitizeFileName(handle,  title,  parentFolder,  false,  sb) == false){
					   logger.error(String.format("ZipOutputRepresentation: error sanitizing folder name '%s'.  Folder won't be added to zip.", title));
					   return;
    			   }
				  // The name ends with "/", which marks a directory entry. It becomes the
				  // parentFolder for the children, so their names are prefixed with it.
				  String entryName = uniqueEntryName(handle, sb.toString(), parentFolder, false);
				  ZipEntry e = new ZipEntry(entryName);
				  zipOut.putNextEntry(e);
				  zipOut.closeEntry();
					// Children are fetched 100 at a time. Paging stops on an empty page or once
					// the total exceeds the limit; for example, 250 children are requested with
					// start 0, 100, 200 and 300, and the last request returns nothing.
					int start = 0;
					int size = 100;
					int count = 0;
					do {
						Document result = getShadowAccess().get(String.format("/falcon/download/%s/children/search?start=%d;size=%d", handle, start, size));
						List<Element> results = JDOMUtil.selectElements(result, "/found/objects/object");
						for (Element obj : results) {
							if (!isDocument(obj)) {
								writeFolder(obj, entryName);
							} else {
								writeDocument(obj, entryName);
							}
						}
						start += size;
						count = results.size();
					} while ((totalCompressedSize <= MAXCOMPRESSEDSIZE) && (count > 0));
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Builds the zip entry name for a file or folder below parentFolder and appends it to sb.
	 * The result is at most FILENAMELENGTH characters long; folder names end with "/".
	 * Returns false if no valid name fits.
	 * 
	 * @param handle
	 */
	private boolean sanitizeFileName(String handle, String title,  String parentFolder,  boolean bDocument, StringBuilder sb)
	{
		// Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets
		// and pipe; each match becomes an underscore.
		final String REG_EXPR = "[\\\\/:*?\"<>|]";
	    String oldTitle = title;
	    title = title.replaceAll(REG_EXPR, "_");
	    boolean bRet = false;
	    
		//set entryName and check if entry name length is already greater than or equal the greatest allowed
	    String entryName = "";
	    if ((parentFolder.isEmpty() == false))
	    {
	    	entryName = parentFolder;
	    } 
	    
	    int entryNameLen = entryName.length();
		// If the parent path alone already fills the limit, no name can fit.
		if (entryNameLen >= (int)FILENAMELENGTH)
		{
			   logger.error(String.format("ZipOutputRepresentation: error sanitizing file or folder name %s", oldTitle));
			   return(bRet);
		}
		
		//get max length of title that is permitted 
		int titleLenAllowed = (int)FILENAMELENGTH - entryNameLen - (bDocument ?  0 : 1);  // folders reserve one character for the trailing slash
		if (titleLenAllowed <= 0)
		{
			   logger.error(String.format("ZipOutputRepresentation: error sanitizing file or folder name %s", oldTitle));
			   return(bRet);
		}
		//if no characters were replaced in the original title, truncate if necessary 
		if (title.equals(oldTitle) == true )
		{
			int titleLen = title.length();
			if (titleLen > titleLenAllowed)
			{
				StringBuilder newTitleSb = new StringBuilder();
				truncateFilename(handle, title,  titleLenAllowed, newTitleSb);
				entryName += newTitleSb.toString();
				logger.debug(String.format("ZipOutputRepresentation: title %s sanitized to %s to be used as valid file or folder name", oldTitle, entryName));
			}
			else
			{
				entryName += title;
			}
		}
		else     //some characters were replaced in the original title
		{
			StringBuilder newTitleSb = new StringBuilder();
			truncateFilename(handle, title,  titleLenAllowed, newTitleSb);
			entryName += newTitleSb.toString();
			logger.debug(String.format("ZipOutputRepresentation: title %s sanitized to %s to be used as valid file or folder name", oldTitle, entryName));
		}
		entryName += (bDocument ?  "" : "/");
		sb.append(entryName);
		bRet = true;
		return(bRet);
	}

	/**
	 * Returns entryName unchanged the first time it is seen; a name already in the archive gets
	 * the handle appended to its last part, cut to the length limit as sanitizeFileName does.
	 */
	private String uniqueEntryName(String handle, String entryName, String parentFolder, boolean bDocument) {
		// Set.add returns false for a name already present, and only then is a new name built.
		if (entryNames.add(entryName)) {
			return entryName;
		}
		String suffix = bDocument ? "" : "/";
		StringBuilder uniqueSb = new StringBuilder();
		// Strips the parent prefix and the trailing slash to get the last part, then appends the
		// handle within the remaining length. For example, a second "docs/a.txt" with handle "h9"
		// and ample room becomes "docs/a.txth9".
		truncateFilename(handle, entryName.substring(parentFolder.length(), entryName.length() - suffix.length()), (int)FILENAMELENGTH - parentFolder.length() - suffix.length(), uniqueSb);
		String uniqueName = parentFolder + uniqueSb.toString() + suffix;
		entryNames.add(uniqueName);
		return uniqueName;
	}

	/**
	 * Appends the handle and then drops characters from the front so the handle survives. For
	 * example, "report" with handle "H123" and 8 allowed gives "reportH123" (10 characters), which
	 * loses 2 to become "portH123".
	 */
	private void truncateFilename(String handle, String value, int valueLenAllowed, StringBuilder newValueSb) {
		//append handle
		String valueWithHandleAppended = String.format("%s%s", value, handle);
		//truncate from beginning, if necessary
		String newValue = valueWithHandleAppended;
		int valueLen = valueWithHandleAppended.length();
		if (valueLen > valueLenAllowed)   // more characters than the limit we need to remove characters from beginning of string so as to allow for end to be saved (where handle is)
		{
			int numCharsRemoved = valueLen - valueLenAllowed;
			newValue = valueWithHandleAppended.substring(numCharsRemoved);
		}
		newValueSb.append(newValue);
	}

	
	/** 
	 * @param object
	 */
	private void writeDocument(Element object, String parentFolder) {
		try {
			String title = JDOMUtil.ref(object, "Displayable/title", "");
			if (checkLimit(title)) {
				String sizeInBytes = JDOMUtil.ref(object, "ContentBearing/sizeInBytes", "");		
				String mimetype = JDOMUtil.ref(object, "ContentBearing/mimetype", "");					
				String uri = JDOMUtil.ref(object, "ContentBearing/uri", "");									
				logger.debug(String.format("ZipOutputRepresentation: Deflating document: %s (%s, %s, %s)", title, mimetype, sizeInBytes, uri));
				
				// A document without a content URI is logged and left out of the archive.
				if (!uri.isEmpty()) {
					URI content = new URI(uri);		
					File file = this.objectOperations.getContentFile(content);	
									
					String handle = JDOMUtil.ref(object, "@handle", "");
					
					StringBuilder sb = new StringBuilder();
					 if(sanitizeFileName(handle, title, parentFolder,  true, sb)== false)  {
	    				   logger.error(String.format("ZipOutputRepresentation: error sanitizing file name '%s'.  File won't be added to zip.", title));
	    				   return;
					 }
					String entryName = uniqueEntryName(handle, sb.toString(), parentFolder, true);
					ZipEntry e = new ZipEntry(entryName);
					this.zipOut.putNextEntry(e);
					// try-with-resources closes the file stream even if copying fails part way.
					try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
						byte[] buffer = new byte[BUFFER_SIZE];
						int length = 0;
						while((length = bis.read(buffer)) != -1) {
							zipOut.write(buffer, 0, length);
						}
					}
					this.zipOut.closeEntry();
					// The compressed size is read after closeEntry, by which point the stream has
					// filled it in for the deflated entry.
					totalCompressedSize += e.getCompressedSize();
				}
				else {
					logger.error("ZipOutputRepresentation.writeDocument: uri value is Empty");
				}
			}
		}
		catch (URISyntaxException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

}
