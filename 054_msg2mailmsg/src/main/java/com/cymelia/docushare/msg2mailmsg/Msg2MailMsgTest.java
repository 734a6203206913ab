package com.cymelia.docushare.msg2mailmsg;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;

/**
 * Manual driver that logs in and prints the document's local content file names; it does not run a
 * conversion.
 */
public class Msg2MailMsgTest {
	
	/**
	 * Fixed connection settings for the manual run; sRmiPort is not read, iRMIPort is the port
	 * used.
	 */
	static String sHostname = "203.0.113.19";
	static String sRmiPort = "1099";
    
	static int iRMIPort = 1099;
	static String sDomain = "DocuShare";
	static String sUsername = "admin";
	static String sPassword = "<password>";
	
	/**
	 * Login to the server specified via an RMI Port, authenticating to a domain using a user name and password
	 *
	 * @param sHostname Host name for the DocuShare server to which to connect
	 * @param iRMIPort RMI Port Number for the DocuShare RMI Services
	 * @param sDomain Name of the DocuShare login domain to use for authentication
	 * @param sUsername User name to use when logging in
	 * @param sPassword password to use when logging in
	 * @return DSSession 
	 */
    public static DSSession createDSSession (
    	String sHostname,
    	int iRMIPort,
    	String sDomain, 
    	String sUsername, 
    	String sPassword) {

    	// Stays null when login fails, since the exception is only printed.
    	DSSession theDSSession = null;

    	// Create and authenticate to the server specified via an RMI Port 
    	try 
    	{
    		System.out.println(
    			"DSTraining_Sample1 " + 
    			"Connecting to host:" + 
    			sHostname);
    		
    		DSServer server = DSFactory.createServer(sHostname,iRMIPort);
    		// Create a new session at the server for the user.
    		System.out.println(
    			"DSTraining_Sample1 " + 
    			"Start login to " + 
    			sHostname + 
    			" on domain " + 
    			sDomain + 
    			" user:" + 
    			sUsername);
    		theDSSession = server.createSession 
    			(sDomain, sUsername, sPassword);

    	} 	catch (Exception ex) {
    		System.out.println("met exception " + ex.getMessage());
    	}
    	return theDSSession;
    }
    
	public static void main(String[] args) {
		try {
			DSSession dsSession = createDSSession(
	    			sHostname,
	    			iRMIPort,
	    			sDomain,
	    			sUsername,
	    			sPassword);
			
			// A failed login leaves dsSession null, so this line throws a NullPointerException
			// that neither catch clause handles.
			DSDocument document = (DSDocument)dsSession.getObject(
					new DSHandle("Document-5581"));
			
			// Get Msg
			String lfn = null;
			DSContentElement[] contents = document.getContentElements();
			for (DSContentElement content:contents ) {
				lfn = content.getLocalFileName();
	            content.getPreferredFileName();
	            System.out.println(lfn);
			}
			
			new Txt2MailMsg(dsSession);
			
		} catch (DSAuthorizationException dsae) { 
            // Requested an unauthorized method. 
            dsae.printStackTrace();
        } catch (DSException e) { 
            // DSException is the superclass of other error and exception classes. 
            e.printStackTrace();
        }
		
		// Exits explicitly, which also ends any non-daemon threads the connection may have
		// started.
		System.exit(0);
	}

}
