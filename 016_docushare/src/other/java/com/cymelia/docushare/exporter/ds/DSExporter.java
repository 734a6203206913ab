/*
 * Declares the operations a destination repository exporter provides: a schema and a connection
 * check, then export of documents, versions, renditions and mail messages from source files and
 * metadata maps, plus preferred-version handling, parent validation and URL generation. The
 * interface holds no state and sets no call order; implementations decide both.
 */
package com.cymelia.docushare.exporter.ds;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.jdom.Document;

public interface DSExporter {
	Document getSchema();

	boolean testConnection(); // return true if successful

	/**
	 * Metadata maps each field name to a list of values, so one field can carry several values.
	 */
	String exportDocument(File sourceLocation,
			String sourceDocumentName,
			Map<String, ArrayList<String>> documentMD,
			String parentID,
			String docType);

	String exportVersion(File sourceversion, Map<String, ArrayList<String>> versionMD, String origdocID);

	String exportRendition(File sourcerendition, Map<String, ArrayList<String>> renditionMD,
			String origdocID);

	void updateDestinationVersionOrRenditionTitle(String destinationID,
			String updatedDisplayName);

	String getPreferredVersion(String documentID);
	
	String getPreferredVersionOriginalRenditionType(String originalPreferredVersionID);
	
	String verifyFirstVersion(String documentID);

	String setPreferredVersion(String documentID, String preferredVersionID);

	/**
	 * Each attachment file is paired with its own metadata map, in the same shape as mailMD.
	 */
	String exportMailMessage(String mailTitle, Map<String, ArrayList<String>> mailMD, String mailBody,
			String parentID,
			Map<File, Map<String, ArrayList<String>>> mailAttachments);

	String exportMailMessageAsAttachment(String mailTitle, Map<String, ArrayList<String>> mailMD,
			String parentID,
			Map<File, Map<String, ArrayList<String>>> mailAttachments);

	boolean validateRootParent(String parentId);
	
	String generateReturnURL(String hrefID, String inputUrlPath);

	// Returns true if the destination repository is read-only.
	boolean isServerReadOnly();
	
	//Used to get dynamic path separator
	String getDynamicPathSeparator();
}
