/*
 * Command-line diagnostic that connects to the running DSServer through an admin session and
 * either prints the server JVM's memory figures or asks the server to schedule a garbage
 * collection. The constructor does all setup (RMI port, server lookup, credential, session) and
 * exits the process on any failure, so main can call gc or report without null checks. Every path
 * ends in System.exit: 0 after a successful action, -1 after an error or the usage text.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.io.File;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Diagnostic routine that reports memory use of the DSServer
 * (memory occupied by the java part of the executable)
 */
public class dsserverMem {

    DSServer server = null;
    DSSession dssession = null;
    DSAdminSession as = null;

    public dsserverMem() {
        try {
	    // The RMI port is read from config/Monitor.xml one directory above the working directory,
	    // since the relative path resolves against it. The port is set as a system property before
	    // any lookup or connect call.
	    System.setProperty( "com.cymelia.docushare.rmi.port", MonitorConfig.getConfig(".."+File.separator+"config"+File.separator+"Monitor.xml").getRMIPortNumber() );
	    // The service name found here is passed to the factory to create the server object.
	    String serverName = DSConnect.lookup("DSServer",ServiceLocator.DSSERVICE);

		
	    // create an instance of the DSServer.
	    server = new DSFactorySpiImpl().createServer( serverName );            
            // use DSService to get a DSCredential
            DSCredential credential = 
                ((DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE)).getCredential("123");
            
            // create a new DSSession
            dssession = server.createSession( credential );
            as = dssession.getAdminSession();
	    
        }
        catch (Exception e) {
            // Any setup failure ends the process with -1, so the fields are never used unset.
            System.out.println("Caught this Exception trying to create the server: "
                + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            System.exit (-1);            
        }
    }
    
    private void gc() {
	try {
	    // Only schedules the collection on the server and returns; no memory figures are printed
	    // afterwards.
	    as.scheduleGC();
	}
        catch (DSException e) {
            System.out.println("Caught this Exception trying to run garbage collection: "
                + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            System.exit (-1);            
        }
    }

    
    private void report() {
	try {                        
	    // The array holds total, max and free at indexes 0, 1 and 2, printed here in the order
	    // max, total, free. Each double is truncated to a whole number.
	    double[] report = as.getMemoryReport();
	    System.out.println( "maxMemory:     " + new Double(report[1]).longValue() );
	    System.out.println( "totalMemory:   " + new Double(report[0]).longValue() );
	    System.out.println( "freeMemory:    " + new Double(report[2]).longValue() );
	    System.out.println( "" );
	    // In use is total minus free; for example, total 200000000 and free 50000000 print
	    // 150000000.
	    System.out.println( "mem in use:    " + (new Double(report[0]).longValue() - new Double(report[2]).longValue())
				+ "    (totalMemory - freeMemory)");
	}
        catch (DSException e) {
            System.out.println("Caught this Exception trying to get a memory report: "
                + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            System.exit (-1);            
        }
    }
    
    static public void main( String[] args ) {

	dsserverMem dm = new dsserverMem();

	// -gc is matched case-insensitively and only as the sole argument. No arguments gives the
	// report, and anything else prints usage and exits with -1.
	if ((args.length == 1) && args[0].equalsIgnoreCase("-gc")) {
	    dm.gc();
	}
	else if (args.length == 0) {
	    dm.report();
	}
	else {
	    System.out.println( "dsserverMem  - shows memory state of the DSServer JVM.  This is memory allocated to the ");
	    System.out.println( "               Java part of the executable.  The report includes this:");
	    System.out.println( "               maxMemory - the maximum amount that it'll ever get from the operating system.");
	    System.out.println( "               totalMemory - the total amount of memory that the JVM has asked for from the O.S. so far.  ");
	    System.out.println( "                           It'll never exceed maxMemory.");
	    System.out.println( "               freeMemory - the amount of memory that is free out of the amount of memory that the JVM ");
	    System.out.println( "                            has asked for.  It'll never exceed totalMemory.");
	    System.out.println( "");
	    System.out.println( "dsserverMem -gc  - schedules a garbage collection run and returns.  When this command completes, ");
	    System.out.println( "                   the virtual machine has made its best effort to recycle all discarded objects. ");
	    System.exit (-1);            
	}		

	// Reached only after gc or report returned normally, since their errors have already exited
	// with -1.
	System.exit (0);
    }
}
