package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSException;

/**
 * Represents an exception raised by the directory (LDAP) service or its configuration.
 * The error codes are the DSException directory codes.
 */
public class DirectoryException extends DSException
{
    private String _sDetails = "";
    /**
     * Stays "ERROR_NOT_AVAILABLE" unless setErrorKey is called; no constructor sets the key.
     */
    private String _sErrorKey = "ERROR_NOT_AVAILABLE";

    /**
     * @param   sReason   the detail message.
     */
    public DirectoryException( String sReason )
    {
        super( sReason );
    }

    /**
     * @param iErrorCode An Exception error code.
     * @param   sReason   the detail message.
     */
    public DirectoryException( int iErrorCode, String sReason )
    {
        super( iErrorCode, sReason );
    }

    /**
     * @param iErrorCode An Exception error code.
     * @param   sReason   the detail message.
     * @param   eHide  the nested exception.
     */
    public DirectoryException( int iErrorCode, String sReason, Throwable eHide )
    {
        super( iErrorCode, sReason, eHide );
    }

    /**
     * @param iErrorCode An Exception error code.
     * @param   eHide  the nested exception
     */
    public DirectoryException( int iErrorCode, Throwable eHide )
    {
        super( iErrorCode, eHide );
    }

    /**
     * @param   sReason   the detail message.
     * @param   sDetails  details of the failure.
     * @param   sId   not used.
     */
    public DirectoryException( String sReason, String sDetails, String sId )
    {
        // sId is ignored. This is the only constructor that sets the details; the others leave
        // them as the empty string.
        super( sReason );
        _sDetails = sDetails;
    }

    /**
     * @return details, possibly empty, explaining the failure
     */
    public String getDetails()
    {
        // Empty unless the three-argument constructor was used, and null if that constructor was
        // given a null sDetails.
        return _sDetails;
    }

    public void setErrorKey( String sErrorKey )
    {
        _sErrorKey = sErrorKey;
    }

    public String getErrorKey()
    {
        return _sErrorKey;
    }
}
