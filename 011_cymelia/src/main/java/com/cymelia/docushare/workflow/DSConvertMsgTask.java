package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * The conversion workflow callback task is an implementing conversion of an email task that retrieves a message from
 * Exchange Server and places the message into DocuShare.
 *
 */
public interface DSConvertMsgTask extends DSSynchronousTask {

    /**
     * Attribute key for the handle of the message object to convert; set it through
     * setDSObjectHandle() rather than setAttribute().
     */
    public static final String DSOBJECT_HANDLE = "DSObjectHandle";

    /**
     * The setDSObjectHandle interface allows you to set the document handle for the conversion workflow.
     * @param dsObjectHandle This section of the DSConvertMsgTask interface provides access to information about the
     * handle to the DocuShare the document object.
     * @throws DSException if specific DocuShare exceptions occur.
     */
    public void setDSObjectHandle(final String dsObjectHandle) throws DSException;

}
