package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Date;

/**
 * This class includes reporting on documents whose index
 * transactions have failed and have been persisted for later recovery.
 */
public class DSIndexRecoveryData implements Serializable {

    /**
     * All fields are set only by the constructor and have no setters, so a record does not change
     * after it is created.
     */
    private DSHandle h;
    private String messageString;
    private String stackTrace;
    private Date failureDate;

    public DSIndexRecoveryData(
        DSHandle h, 
        String messageString, 
        String stackTrace, 
        Date failureDate) 
    {
        // Values are stored as given with no null check; the Date is shared with the caller, not
        // copied.
        this.h = h;
        this.messageString = messageString;
        this.stackTrace = stackTrace;
        this.failureDate = failureDate;
    }

    /**
     * @return h : the handle of the document failing indexing
     */
    public DSHandle getHandle() {
    	return h;
    }
    
    /**
     * Get the exception's message string
     */
    public String getMessageString() {
        return messageString;
    }

    /**
     * Get the exception's stack trace string
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Get the date of failure
     */
    public Date getFailureDate() {
        // Returns the same Date object, so a caller who changes it changes this record.
        return failureDate;
    }
}
