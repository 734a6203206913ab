/*
 * Creates the DSServer and stores it on the AmberUtility for later tasks, unless the "DSServer"
 * admin property turns this off. The file amber.properties chooses how: an in-process server built
 * by DSFactorySpiLocalImpl, or a connection to a separate process whose host and port come from
 * the ServiceLocator address. The utility's logger and admin properties must be set before setup
 * runs, because both are used without a null check.
 */
package com.cymelia.docushare.amber.util.task;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSFactorySpiLocalImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;

public class DSServerSetupTask implements ISetupTask {
    private DSLogger mLogger;
    private HashMap mAdminProperties;
    private DSServer mServer;
    private ServletConfig mConfig;

    public void setup(AmberUtility amberUtility) throws java.lang.Exception {

        // Get the values from the amberUtility bean.
        mLogger = amberUtility.getLogger();
        mAdminProperties     = amberUtility.getAdminProperties();
        mServer              = amberUtility.getDSServer();
        mConfig              = amberUtility.getServletConfig();

        // See if we need to run this task.
        boolean initialize;
        // If the key is absent, the server is created by default.
        if( ! mAdminProperties.containsKey("DSServer") ) {
            initialize = true;
        }
        else {
            // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" turn the
            // task off; the stored value must be a String or the cast fails.
            initialize =  Boolean.valueOf( (String)mAdminProperties.get( "DSServer" ) ).booleanValue();
        }

        if( mLogger.isInfoEnabled() )  mLogger.info( "Start DSServer set to " + initialize );

        // If not, return without doing anything.
        if( ! initialize ) return;



        try {

            /**
             * Read amber.properties to see whether an external server is used.
             * An internal server (use_external_server=0) is assumed by default.
             */
            String filename = DSUtil.getConfigLocation("amber.properties");
            Properties props = new Properties();
			props.load(new FileInputStream(filename));
            // Only the exact string "1" selects an external server; a missing key, "0" or "true"
            // all mean internal.
            boolean externalserver = props.getProperty("use_external_server", "0").equals("1");
            mLogger.info("Here's the value of use_external_server: " + externalserver);

            /**
             * If the server is to be internal, create it using the internal
             * DSFactorySpiLocalImpl class.  Otherwise, get the rmi service address
             * and connect to the server's external process.
             */
            if(!externalserver){
                mLogger.debug("Call DSFactorySpiLocalImpl.createServer");
		        DSFactorySpiLocalImpl factorySPI = new DSFactorySpiLocalImpl();
        		mServer = factorySPI.createServer("");
            }
            else{
                mLogger.debug("Call DSFactory.createServer with ServiceLocator");

                ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());
                String sDSServerRMIAddress = serviceLocator.getAddress("DSServer", 0);
    		    // The address is split first on "/" and then on ":". For example, "srv:1099/x"
    		    // gives the token "srv:1099", which becomes host "srv" and port "1099"; an address
    		    // with no ":" makes nextToken throw.
    		    StringTokenizer st = new StringTokenizer(sDSServerRMIAddress, "/");
                String sHostPort = st.nextToken();
    		    StringTokenizer st1 = new StringTokenizer(sHostPort, ":");
                String sHost = st1.nextToken();
    		    String sPort = st1.nextToken();

                mLogger.debug("Call DSFactory.createServer with host >" + sHost + "< and port >" + sPort + "<");
        		// A port that is not numeric makes parseInt throw NumberFormatException, which the
        		// catch below reports like any other failure.
        		mServer = DSFactory.createServer(sHost, Integer.parseInt(sPort));
            }
        }
        catch( Exception e ) {
            if( mLogger.isDebugEnabled() )  e.printStackTrace();
            mLogger.error("Unable to create DSServer " + e.getMessage());
            // Only the message is carried into the new Exception; the stack trace is printed only
            // when debug logging is on.
            throw new Exception( "Unable to create DSServer " + e.getMessage() );
        }

        // This is reached only when creation ran and succeeded; the early return above leaves the
        // utility's server as it was.
        amberUtility.setDSServer( mServer );

    }

}
