/*
 * Record-management errors are carried as DSException subclasses, with the error number, message
 * and optional cause passed straight to the parent constructors.
 */
package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSException;

/***
 * Exceptions thrown by the API for the DSC.
 */
public class DSRMEException extends DSException
{
    public DSRMEException(String n)
    {
        // The message-only form always uses error number 0.
        super(0, n);
    }

    public DSRMEException(int n, String s)
    {
        super(n, s);
    }

    public DSRMEException(int n, String s, Throwable cause)
    {
        super(n, s, cause);
    }

    public DSRMEException(int n, Throwable cause)
    {
        super(n, cause);
    }
}
