package com.cymelia.docushare.authentication;

import com.cymelia.docushare.DSException;

/**
 * Represents an exception for contacting an authenticator
 * internally, or to an authenticator when performing an
 * authentication.
 */
public class AuthenticationException extends DSException
{

    //
    // LOCAL MEMBERS ----------------------------------------------
    //
    
    private String _sDetails = "";
    /**
     * The default key stays in place until setErrorKey is called. No constructor sets it.
     */
    private String _sErrorKey = "ERROR_NOT_AVAILABLE";
    
    //
    // CONSTRUCTORS -----------------------------------------------
    //
    /**
     * Constructs an <code>AuthenticationException</code> with the specified detail message.
     *
     * @param   sReason   the detail message.
     */
    public AuthenticationException( String sReason )
    {
        // The details stay "", so getDetails returns an empty string, never null, unless the
        // three-argument constructor is used.
        super( sReason );
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified detail message
     * and DocuShare error Code.
     *
     * @param iErrorCode An Exception error code.
     * @param   sReason   the detail message.
     */
    public AuthenticationException( int iErrorCode, String sReason )
    {
        super( iErrorCode, sReason );
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified detail message and
     * nested exception.
     *
     * @param   sReason   the detail message.
     * @param   eHide  the nested exception.
     */
    public AuthenticationException( String sReason, Throwable eHide )
    {
        super( sReason, eHide );
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified detail message,
     * DocuShare error Code, and nested exception.
     *
     * @param iErrorCode An Exception error code.
     * @param   sReason   the detail message.
     * @param   eHide  the nested exception.
     */
    public AuthenticationException( int iErrorCode, String sReason, Throwable eHide )
    {
        super( iErrorCode, sReason, eHide );
    }


    /**
     * Constructs an <code>AuthenticationException</code> with nested exception.
     *
     * @param   eHide  the nested exception
     */
    public AuthenticationException( Throwable eHide )
    {
        super( eHide );
    }

    /**
     * Constructs an <code>AuthenticationException</code> with
     * DocuShare error Code and nested exception.
     *
     * @param iErrorCode An Exception error code.
     * @param   eHide  the nested exception
     */
    public AuthenticationException( int iErrorCode, Throwable eHide )
    {
        super( iErrorCode, eHide );
    }

    /**
     * Constructs an <code>AuthenticationException</code> with the specified detail message
     * and details explaining why authentication failed.
     *
     * @param   sReason   the detail message.
     * @param   sDetails  details explaining why authentication failed.
     * @param   sId   not used.
     */
    public AuthenticationException( String sReason, String sDetails, String sId )
    {
        // sId is ignored, so only sReason and sDetails are kept.
        super(sReason);
        // A null sDetails is stored as is, so getDetails returns null only when this constructor
        // received null.
        _sDetails = sDetails;

    }

    //
    // PUBLIC METHODS ---------------------------------------------
    //

    /**
     * Returns details from the client as to why the authentication failed
     * @return details, possibly empty, explaining why authentication failed
     */
    public String getDetails()
    {
        return _sDetails;
    }


    /**
     * Sets the error key
     * @param sErrorKey error key
     */
    public void setErrorKey( String sErrorKey )
    {
        // null is accepted, and getErrorKey then returns null instead of the default key.
        _sErrorKey = sErrorKey;
    }
    

    /**
     * Get the error key
     * @return the error key
     */
    public String getErrorKey()
    {
        return _sErrorKey;
    }
}
