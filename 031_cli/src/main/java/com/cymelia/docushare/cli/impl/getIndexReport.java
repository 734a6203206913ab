/*
 * Command-line report comparing, for each DocuShare class, the instance count in the database with
 * the number of matching objects the search engine reports. The constructor connects to the
 * DSServer and opens a session, exiting with -1 on failure. runTest then checks the indexing queue
 * backlog, walks the classes and prints one tab-separated row per class before ending the process.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.config.ServiceLocator;

public class getIndexReport {

    DSServer server = null;
    DSSession dssession = null;

    public getIndexReport() {
        try {
	    // Same setup order as dsserverMem: look up the service name, create the server from it,
	    // fetch a credential from DSService, then open the session.
	    String serverName = DSConnect.lookup("DSServer",ServiceLocator.DSSERVICE);
		
	    // create an instance of the DSServer.
	    server = new DSFactorySpiImpl().createServer( serverName );            
            // use DSService to get a DSCredential
            DSCredential credential = 
                ((DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE)).getCredential("123");
            
            // create a new DSSession
            dssession = server.createSession( credential );
            

            
        }
        catch (Exception e) {
            // Any failure here exits with -1, so runTest can use dssession without checks.
            System.out.println("Caught this Exception trying to create the server: "
                + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            System.exit (-1);            
        }
    }
    
    
    private void runTest() {
        try {                        

	    // see how far behind we are
	    DSEventRemainingCapacity[] remcaps = dssession.getAdminSession().getEventRemainingCapacity();
	    // Pending events are queue limit minus remaining capacity: a limit of 1000 with 960
	    // remaining reports 40. Only the first indexingQ entry with a backlog is reported, and a
	    // queue at full capacity prints nothing.
	    for (int i = 0; i < remcaps.length; i++) {
		if (remcaps[i].getQueueName().equals("indexingQ") && (remcaps[i].getRemainingCapacity() != remcaps[i].getQueueLimit())) {
		    System.out.println("WARNING.  The indexingQ has " + ((remcaps[i].getQueueLimit() - remcaps[i].getRemainingCapacity()) + " events left to process.  These events, when processed, will increase the number of searchable objects"));
		    break;
		} 
	    }

	    
            // get all classes
            DSClass[] docuClasses = dssession.getDSClasses();
	    
	    System.out.println( "In Database\tIn Search Engine\tClass Name ");
	    System.out.println( "");
            for( DSClass dsc : docuClasses ) {
		// Version, Rendition and Object are left out of the table.
		if ((!dsc.getName().equals("Version")) && (!dsc.getName().equals("Rendition")) && (!dsc.getName().equals("Object"))) {
		    int count = dssession.getInstanceCount(dsc.getName(), true);
		    String[] classnames = new String[1];
		    classnames[0] = dsc.getName();
		    // Wildcard match restricted to this single class, selecting no properties, since only
		    // the result total is read.
		    DSQuery query = new DSQuery((DSQueryExp) DSQuery.matches(null, "*"),
						DSSelectSet.NO_PROPERTIES, (DSLinkScope) null,
						classnames, (DSSortSpec[]) null, (count + 1));
		    query.setLimit(0);
		    DSResultIterator countIter = dssession.search(query,
								  new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, false, false, false, null, null),
								  1, 1);
		    // The search engine column comes from getUnconstrainedTotal. A backlog reported above
		    // can explain it being lower than the database count.
		    System.out.println( " " + count + "\t\t" + countIter.getUnconstrainedTotal() + "\t\t\t" +  dsc.getName());
		}
	    }
	}
        catch (Exception e) {
            // A failure stops the table at the current class but still falls through to exit(0).
            System.out.println("Caught this DSException adding the doc: " + e.getClass().getName()
                + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        // Exits here with 0 whether or not an exception was printed.
        System.exit(0);
    }


    static public void main( String[] args ) {
        (new getIndexReport()).runTest();
        System.exit (0);
    }
}
