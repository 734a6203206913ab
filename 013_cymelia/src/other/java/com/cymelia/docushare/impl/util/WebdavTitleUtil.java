package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSMimeType;

/**
 * The WebdavTitle Util class is used to normalize titles of DocuShare documents
 * for WebDAV conformance.  The utility also supports the ability to parse
 * out normalized webdav titles back to their DocuShare title and handle
 * components.
 */
public class WebdavTitleUtil {
	
	/**
	 * All instances of this class log under this one named logger.
	 */
	private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "WebdavTitleUtil.";
	
	/**
	 * Given a valid webdav title, parses that title and returns an array containing the document's 
	 * title, handle and file type extension.
	 * <p> 
	 * 		<b>NOTE:</b>
	 *  		Parsing of the title, handle and file type extension from a webdav title assumes that
	 * 			the webdav title is being parsed which was constructed using the following format:
	 * 				title + "(" + handle + ")" + "." + file type extension".
	 * 			This only applies to WebDAV titles constructed using this DocuShare WebDAV titling
	 * 			approach.
	 * </p>
	 * <p>
	 * 		<i>Examples:</i>
	 * 			Webdav Title 	Document Title 	Document Handle 	Document File Type Extension
	 * 			id1000.doc 				id1000 				null 				doc
	 * 			id1000(1002).doc 		id1000 				1002 				doc
	 * 			(1002).doc 				"" (empty) 			1002 				doc
	 * </p>
	 *
	 * @param webdav_title The title of the webdav content.
	 * @throws DSException
	 * 		If the webdav title to be parsed is null.
	 * @return String[]
	 *		Array containing the Document's title[0], handle[1] and file type extension[2]. 
	 */
	public static String[] parseWebdavTitle(String webdav_title) throws DSException {
		
		final String LOG_HEADER = LOG_CLASS_NAME + "parseWebdavTitle: ";
		
		String title = null, handle = null, extension = null;
		
		String[] parsedTitle = new String[3];
		
		if(webdav_title == null)
			throw new DSException(8, "webdav_title may not be null");
		
		if(_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "parsing webdav title: " + webdav_title);
		
		String titleWithNoExtension = null;
		
		// Only the last dot splits off the extension, so "a.b(7).doc" keeps "a.b(7)" as the
		// remainder. A title with no dot leaves the extension null.
		int lastDotIndex = webdav_title.lastIndexOf(".");
		if(lastDotIndex > -1) {
			extension = webdav_title.substring(lastDotIndex+1);
			titleWithNoExtension = webdav_title.substring(0, lastDotIndex);
		}
		else
			titleWithNoExtension = webdav_title;
			
		if(_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "webdav_title with no extension: " + titleWithNoExtension);
		
		/* If the title ends with ")" then parse the handle from between the last "(" and ")". */
		if(titleWithNoExtension.endsWith(")") && titleWithNoExtension.lastIndexOf("(") > -1) {
			int openParensIndex = titleWithNoExtension.lastIndexOf("(");
			int closeParensIndex = titleWithNoExtension.lastIndexOf(")");
			handle = titleWithNoExtension.substring(openParensIndex+1, closeParensIndex);
			title = titleWithNoExtension.substring(0, openParensIndex);
		}
		else
			title = titleWithNoExtension;
		
		if(_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "title: " + title + ", handle: " + handle + ", extension: " + extension);
		
		// The order title, handle, extension matches the indexes documented above, and callers
		// read the array by position.
		parsedTitle[0] = title;
		parsedTitle[1] = handle;
		parsedTitle[2] = extension;
		
		return parsedTitle;
		
	}
	
	/**
	 * This method is used to construct a webdav title given the specified document information.
	 * 
	 * @param title The title of the document.
	 * @param handle The document's handle.
	 * @param contentType The mime-type of the document content.  This field is used to determine the
	 * 	file type extension for the document (if needed and instructed).
	 * @param mimeTypes An array of all supported mime types.  This is used to determine the file type
	 * 	extension based on the specified content type (if needed and instructed).
	 * @param subChars This is the character to be substituted for all illegal character occurrences
	 * 	if "sanitizeTitle" is set to "true".
	 * @param disallowedChars This id the array containing all pre-defined special characters which
	 * 	are illegal with respect to WebDAV title conformance.
	 * @param sanitizeTitle Indicates whether or not the title should be sanitized.
	 * @param stripHtml Indicates whether or not the title should be stripped of HTML (if any).
	 * @param uniqueFilename Indicates whether or not to seed the document title with the document's
	 * 	handle to ensure the resulting file name is unique.
	 * @param autoExtension Indicates whether or not the automatic file type extension appending
	 * 	feature should be enabled.
	 * @throws DSException
	 * @return String
	 * 	The constructed webdav title with (if instructed) a file type extension appended to the end.
	 */
	public static String constructWebdavTitle(String title, String handle, String contentType, 
		DSMimeType[] mimeTypes, char subChars, char[] disallowedChars, boolean sanitizeTitle,
		boolean stripHtml, boolean uniqueFilename, boolean autoExtension) throws DSException {
		
		final String LOG_HEADER = LOG_CLASS_NAME + "constructWebdavTitle: ";
		
		if(_dscLog.isDebugEnabled()) {
			_dscLog.debug(LOG_HEADER + "Constructing webdav title with sanitized titles: " + sanitizeTitle +
				", Unique filename: " + uniqueFilename + ", Auto Extension: " + autoExtension);
			if(autoExtension)
				_dscLog.debug(LOG_HEADER + "ContentType: " + contentType);
		}
			
		/* Validate title is non-null. */
		if(title == null)
			throw new DSException(8, "title may not be null");
		
		/* Get the extension for the specified contentType.  contentType may support more than one document type,
		 * hence the reason why "fileExtensions is an array and not just a single extension.  For example,
		 * "application/msword" is usually used as a content type for a the ".doc" and ".dot" file types,
		 * thus both extensions are returned, with ".doc" as the first index. */
		String[] fileExtensions = getFileExtensions(contentType, mimeTypes);
		
		/* Create a string buffer to to build the webdav_title. */
		StringBuffer sb = new StringBuffer();
		
		/* Strip off an existing extension if it is mapped to the content type. */
		String existingExtension = null;
		// Only an extension mapped to the content type is removed. For "report.txt" with content
		// type "application/msword", ".txt" stays part of the title.
		if(title.indexOf(".") > -1) {
			if(fileExtensions != null) {
				for(int i = 0; i < fileExtensions.length; i++) {
					/* Make sure the extension trailing the title is one of the extensions
					 * mapped to the specified content type.
					 */
					if(title.endsWith("." + fileExtensions[i])) {
						existingExtension = fileExtensions[i];
						break;
					}
				}
			}
			
			if(existingExtension != null)
				title = title.substring(0, title.lastIndexOf("."));
		}
		
		/* If sanitizeTitle is specified, sanitize and strip HTML (if instructed) title. 
		 * Otherwise, just set the webdav title to the original title. */
		if (sanitizeTitle) {
			// If sanitizing throws, the unsanitized title is used, so a bad disallowed-character
			// setup never stops a title from being built.
			try {
				sb.append(sanitizeTitle(title, subChars, disallowedChars, stripHtml));
			} catch (DSException e) {
				sb.append(title);
			}
		}
		else {		
			sb.append(title);
		}
		
		/* Append the Handle if the uniqueFilename boolean has been set. */
		if(uniqueFilename) {
			// This gives the "title(handle)" form that parseWebdavTitle splits apart again. The
			// handle is written exactly as passed.
			sb.append("(");
			sb.append(handle);
			sb.append(")");
		}
		
		/* If there was a file type extension in the original title, append
		 * this file type extension onto the end of the new webdav_title. */
		if(existingExtension != null) {
			// This check keeps the extension from being doubled when the title already ends with
			// it.
			if(!sb.toString().endsWith("." + existingExtension)) {
				sb.append(".");
				sb.append(existingExtension);
			}
		}
		else if(autoExtension && fileExtensions != null && !sb.toString().endsWith("." + fileExtensions[0])) {
			sb.append(".");
			sb.append(fileExtensions[0]);
		}
		
		if(_dscLog.isDebugEnabled())
			_dscLog.debug(LOG_HEADER + "webdav_title: " + sb.toString());
		
		return sb.toString();
	}
	
	
	/**
	 * This method is used to strip HTML from the original title for WebDAV conformance.
	 * @param title
	 * 	Title to be stripped of HTML, if any.
	 * @throws DSException
	 * 	If the title passed in is null.
	 * @return String
	 * 	The webdav title with any/all HTML stripped from it.
	 */
	public static String stripHtml(String title) throws DSException {
		
		/* Store the specified title into a temporary local variable used in the stripping of the
		 * HTML from the title (if any).
		 */
		String stripped_title = title;
		
		/* Validate that the passed in title is non-null. */
		if(title == null)
			throw new DSException(8, "title may not be null");

		/* Strip all occurrences of HTML (everything from a '<' up to the next '>')
		 * from the title.
		 */
		int openIndex = stripped_title.indexOf('<');
		// The closing '>' is searched for only after the '<', so a '>' that comes first is left
		// alone.
		int closeIndex = openIndex > -1 ? stripped_title.indexOf('>', openIndex) : -1;
		// The loop stops at the first '<' with no later '>', so "a<b>c<d" becomes "ac<d".
		while(openIndex > -1 && closeIndex > -1) {
			stripped_title = stripped_title.substring(0, openIndex) +
				stripped_title.substring(closeIndex+1);
			openIndex = stripped_title.indexOf('<');
			closeIndex = openIndex > -1 ? stripped_title.indexOf('>', openIndex) : -1;
		}
		
		return stripped_title;
	}
	
	/**
	 * This method is used to sanitize titles for WebDAV conformance.
	 * 
	 * @param title
	 * 	Title to be sanitized, if needed.
	 * @param subChar
	 * 	Character to substitute in the title for occurrences of characters which are otherwise
	 * 	considered invalid for WebDAV title conformance.
	 * @param disallowedChars
	 * 	Array of characters which are disallowed in a WebDAV compliant title.
	 * @param stripHtml
	 * 	Indicates whether or not the title should be stripped of HTML first.
	 * @throws DSException
	 * @return String
	 * 	The webdav title parsed of disallowed characters.
	 */
	public static String sanitizeTitle(String title, char subChar, char[] disallowedChars, 
		boolean stripHtml) throws DSException {
		
		final String LOG_HEADER = LOG_CLASS_NAME + "sanitizeTitle: ";
		
		/* Store the specified title into a temporary local variable used in the sanitization of the
		 * title.
		 */
		String sanitized_title = title;
		
		/* Validate that the passed in disallowed characters array is non-null. */
		if(disallowedChars == null)
			throw new DSException(8, "disallowed characters may not be null");
		
		// HTML is removed before characters are replaced, so substituting '<' or '>' cannot stop a
		// tag from being recognised.
		if(stripHtml)
			sanitized_title = stripHtml(sanitized_title);
		
		try {
			/* Cycle through the disallowed characters and replace them all with the
			 * substitute character specified.
			 */
			for(int i = 0; i < disallowedChars.length; i++)
				sanitized_title = sanitized_title.replace(disallowedChars[i], subChar);
		}
		catch(Exception e) {
			if(_dscLog.isEnabledFor(DSLevel.ERROR))
				_dscLog.error(LOG_HEADER + "Exception thrown while sanitizing the title, reason: " + e.getMessage());
			throw new DSException(2, "Exception thrown while sanitizing the title, reason: " + e.getMessage());
		}
		
		return sanitized_title;
	}
	
	/**
	 * This method is used to return the valid extension(s) of a specified content type.
	 * @param contentType		The content type to validate against the mime types. Should be expressed as a "type/subtype" pair.
	 * @param mimeTypes			The valid mime types.
	 * @return String[]
	 * 	The array of file extensions for the specified content type. The method will return null if the contentType is not
	 * 	valid based on the specified mimeTypes.
	 */
	public static String[] getFileExtensions(String contentType, DSMimeType[] mimeTypes) {
		
		/* Declare and initialize the extensions array which is used to store all extensions which are mapped to the specified
		 * content type.
		 */
		String[] fileExtensions = null;
		
		/* Iterate through the specified supported mime types and get looking for a match for the specified contentType. */
		if(mimeTypes != null) {
			for(int i = 0; i < mimeTypes.length; i++) {
				// The type must equal contentType exactly, case included, and the first matching
				// entry wins.
				if(mimeTypes[i].getType().equals(contentType)) {
					fileExtensions = mimeTypes[i].getExtensions();
					break;
				}
			}
			
			/* Since "application/msword" is mapped to both "doc" and "dot" file type extensions, we have to
			 * ensure that "doc" is the first extension, as the first extension is the one appended automatically.
			 */
			if("application/msword".equalsIgnoreCase(contentType) && fileExtensions != null && !fileExtensions[0].equals("doc")) {
				int docIndex = 0;
				for(int i = 0; i < fileExtensions.length; i++)
					if(fileExtensions[i].equals("doc"))
						docIndex = i;
				
				// docIndex stays 0 when no "doc" entry exists, and the order is then left
				// unchanged.
				if(docIndex > 0) {
					String firstExtension = fileExtensions[0];
					// The swap is made in the array returned by getExtensions, not in a separate
					// array.
					fileExtensions[0] = fileExtensions[docIndex];
					fileExtensions[docIndex] = firstExtension;
				}
			}
			
			return fileExtensions;
		}
		else
			return fileExtensions;
	}
}
