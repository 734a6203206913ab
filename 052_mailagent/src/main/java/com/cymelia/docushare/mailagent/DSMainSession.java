/*
 * Holds one DSSession shared by the mail agent classes and creates it on first request.
 * getDSMainSession reuses MailagentSVC.session when that is set. Otherwise it looks up the
 * DSServer address with a service locator, connects to the DSService, gets a credential from it
 * and opens a session on a server built for that address. Any failure there becomes a DSException
 * of kind UNKNOWN. closeDSMainSession closes and clears the session, and resetDSMainSession only
 * clears it; after either one, the next get builds a new session.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;

import java.util.Properties;

/*
 * Singleton class provides way to get the main session to the server.
 *
 */

public class DSMainSession {

    private static MailagentBean mbean = MailagentSVC.getBean();
    
    protected static DSSession mainSession = null;

    public static synchronized DSSession getDSMainSession() throws DSException {
        if ( mainSession==null ) {
            // Once assigned, the session stays cached until it is closed or reset, even if
            // MailagentSVC.session changes later.
            if( MailagentSVC.session != null ) {
                mainSession = MailagentSVC.session;
            }
            else {
	            try {
	                ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator( new Properties() );
	                String rmiName = serviceLocator.getAddress( "DSServer", ServiceLocator.DSSERVICE);
	
	                DSService dssvc = (DSService) DSConnect.connect ("DSServer", ServiceLocator.DSSERVICE);
	
	                DSFactorySpiImpl factory = new DSFactorySpiImpl ();
	                DSServer dsserver = factory.createServer (rmiName);
	                DSCredential cred = dssvc.getCredential ("123");
	                mainSession = dsserver.createSession (cred);
	
	            } catch (Exception e) {
	                throw new DSException( DSException.UNKNOWN, e);
	            }
	        }
        }
        return mainSession;
    }

    public static synchronized void closeDSMainSession() throws DSException {
        if ( mainSession!=null ) {
            mainSession.close();
            mainSession = null;
            _dscLog.debug( "Session closed inside DSMainSession" );
        }
    }

    public static void resetDSMainSession() {
        mainSession = null;
    }

    private static String classname = "MainSess";
    private static String _pfix = classname + "-";
    public static DSLogger _dscLog = MailagentSVC._dscLog;


}
