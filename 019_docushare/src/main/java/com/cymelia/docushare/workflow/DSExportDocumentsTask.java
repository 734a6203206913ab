package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The DSExportDocumentsTask allows you to export DocuShare documents to a file system. The task will export both documents you add
 * by handle or by a WheelID.
 */
public interface DSExportDocumentsTask extends DSSynchronousTask {
    
    /**
     * Attribute name that holds the path set by setExportTarget.
     */
    public static final String EXPORT_TARGET = "EXPORT_TARGET";
    
    /**
     * Attribute name for the list of documents added for export.
     */
    public static final String DOCUMENT_HANDLES = "DOCUMENT_HANDLES";
    
    /**
     * Sets the export target which is a file system path name. This is a required parameter.
     * @param exportTarget The export path name
     */
    public void setExportTarget(String exportTarget) throws DSException;
    
    /**
     * Adds a collection by WheelIdentifier to the list of 
     * documents to be exported.
     * @param wheelId The WheelIdentifier for the collection.
     */
    public void addCollection(String wheelId) throws DSException;
    
    /**
     * Adds a document by WheelIdentifier to the list of
     * documents to be exported.
     * @param wheelId The WheelIdentifier for the document
     */
    public void addDocument(String wheelId) throws DSException;
}
