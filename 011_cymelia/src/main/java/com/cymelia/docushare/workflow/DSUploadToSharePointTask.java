package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The Upload to Microsoft SharePoint workflow callback task is an implementing CBT which allow to upload the file
 * onto any Microsoft Share point server.
 *
 */
public interface DSUploadToSharePointTask extends DSSynchronousTask {

    /**
     * Attribute keys for this task; set the object handle through setDSObjectHandle() rather than
     * setAttribute().
     */
    public static final String DSOBJECT_HANDLE = "DSObjectHandle";
    /**
     * The constant name and its stored key differ in spelling; the key string is what is saved, so
     * changing it would stop reading existing attributes.
     */
    public static final String Server_NAME = "DestnationServerName";
    public static final String UPLOADED_FILE_URL = "UploadedFileUrl";

    /**
     * The setDSObjectHandle interface allows you to set the document or collection handle for the upload workflow.
     * @param dsObjectHandle This section DSUploadToSharePointTask interface provides access to information about the
     * handle to the DocuShare document.
     * @throws DSException if specific DocuShare exceptions occur.
     */
    public void setDSObjectHandle(final String dsObjectHandle) throws DSException;

    /**
     * Returns the address the file was uploaded to, which is only meaningful after the task has
     * performed.
     */
    public String getUploadedFileUrl() throws DSException;
}
