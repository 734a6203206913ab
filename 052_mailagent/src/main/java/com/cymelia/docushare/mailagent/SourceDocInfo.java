/*
 * Holds what has been found out about one source document: the document object, its handle as a
 * string and as a DSHandle, its title, validity and authorization flags, whether it was
 * downloaded, and an error message. It has only plain getters and setters; fields start as null or
 * false, and nothing keeps the handle, the string and the document in step, so callers must set
 * them together.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.object.DSDocument;

public class SourceDocInfo {

    private DSDocument document = null;
    private String documentHandleString = null;
    private DSHandle documentDSHandle = null;
    private String documentTitle = null;
    private boolean isValidDocument = false;
    private boolean isAuthorized = false;
    /**
     * Package-private, so classes in this package can set it directly as well as through
     * setIsDownloaded.
     */
    boolean isDownloaded = false;
    private String errorMessage = null;

    public DSDocument getDocument() {
        return document;
    }

    public String getDocumentHandleString() {
        return documentHandleString;
    }

    public DSHandle getDocumentDSHandle() {
        return documentDSHandle;
    }

    public boolean getIsValidDocument() {
        return isValidDocument;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public boolean getIsAuthorized() {
        return isAuthorized;
    }

    public boolean getIsDownloaded() {
        return isDownloaded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setDocument(DSDocument value) {
        document = value;
    }

    public void setDocumentHandleString(String value) {
        documentHandleString = value;
    }

    public void setDocumentDSHandle(DSHandle value) {
        documentDSHandle = value;
    }

    public void setIsValidDocument(boolean value) {
        isValidDocument = value;
    }

    public void setDocumentTitle(String value) {
        documentTitle = value;
    }

    public void setIsAuthorized(boolean value) {
        isAuthorized = value;
    }

    public void setIsDownloaded(boolean value) {
        isDownloaded = value;
    }

    public void setErrorMessage(String value) {
        errorMessage = value;
    }

}
