/*
 * A DSMailException subtype whose two constructors pass a message, and optionally a wrapped cause,
 * to the parent.
 */
package com.cymelia.docushare.mailagent;

public class MailSignatureException extends DSMailException {
      
	// Constructors: 
    public MailSignatureException( String friendlyMessage ) { super ( friendlyMessage ); }
    public MailSignatureException( String friendlyMessage, Exception wrappedException ) { super ( friendlyMessage, wrappedException ); }
    


} // end of class MailSignatureException extends DSMailException
