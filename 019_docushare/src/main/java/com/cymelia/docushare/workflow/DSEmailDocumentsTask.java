package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The DSEmailDocumentsTask allows you to email DocuShare documents as
 * attachments. The task will email both documents you add by handle or
 * by a WheelID.
 */
public interface DSEmailDocumentsTask extends DSSynchronousTask {
    
    /**
     * Attribute names under which this task stores its email settings.
     */
    public static final String TO_EMAIL = "TO_EMAIL";
    
    public static final String CC_EMAIL = "CC_EMAIL";
    
    public static final String FROM_EMAIL = "FROM_EMAIL";
    
    public static final String MESSAGE = "MESSAGE";
    
    public static final String SUBJECT = "SUBJECT";
    
    public static final String CONTENT = "CONTENT";
    
    /**
     * Content type values for setContentType. Both use UTF-8 encoding.
     */
    public static final String HTML = "text/html;charset=UTF-8";
    
    public static final String PLAIN_TEXT = "text/plain;charset=UTF-8";
    
    /**
     * Attribute name for the list of document handles built up by addDocument.
     */
    public static final String DOCUMENT_HANDLES = "DOCUMENT_HANDLES";
    
    /**
     * Sets the To address for the email. This is required.
     * @param toEmail The To email address.
     */
    public void setToEmail(String toEmail) throws DSException;
    
    /**
     * Sets the Cc address for the email.
     * @param ccEmail The CC email address.
     */
    public void setCcEmail(String ccEmail) throws DSException;
    
    /**
     * Sets the From address for the email.
     * @param fromEmail The from email address.
     */
    public void setFromEmail(String fromEmail) throws DSException;
    
    /**
     * Sets the email subject line. This is required.
     * @param subject The subject line.
     */
    public void setSubject(String subject) throws DSException;
    
    /**
     * Sets the body of the email message.
     * @param message The body of the email
     */
    public void setMessage(String message) throws DSException;
    
    /**
     * Sets the body type. Use the two constants in this class to set it.
     * @param contentType The content type of the body
     */
    public void setContentType(String contentType) throws DSException;
    
    /**
     * Adds a document handle to the list of documents to be attached to the 
     * email message. You can call this method as many times as you like for 
     * each handle. 
     * @param documentHandle Handle of a document
     */
    public void addDocument(String documentHandle) throws DSException;
    
    /**
     * Adds a collection by WheelIdentifier to the list of 
     * documents to be attached to the email.
     * @param wheelId The WheelIdentifier for the collection.
     */
    public void addCollection(String wheelId) throws DSException;
}
