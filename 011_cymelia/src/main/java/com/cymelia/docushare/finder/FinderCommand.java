/*
 * Command-line entry point that connects to the repository server, opens a session and then hands
 * the arguments to a FinderServer client. copyfind and copyfind_all run batch keyword extraction
 * followed by duplicate matching, finddoc lists duplicates of one document handle, and findfile
 * checks a local file against each Document subclass. The session is opened before the arguments
 * are dispatched, so every command except help needs the servers reachable. An Exception ends the
 * process with status -1; a normal run ends with 0.
 */
package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;

import java.util.ArrayList;

import org.apache.log4j.BasicConfigurator;

/**
 * FinderCommand is a command line utility for the finder feature.
 *
 */
public class FinderCommand {

    private static DSLogger cLogger = DSLogger.getInstance(FinderCommand.class);

    public static void main(String[] args) {
                
        //create a default Console Appender
        BasicConfigurator.configure(); 
        try {
            // The || short-circuits, so args[0] is never read on an empty array; usage exits with
            // -1 before any connection is made.
            if ((args.length < 1) || (args[0].equals("help"))) {
                printHelp(); System.exit(-1);
            }

            // Setup the server for command
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());
            // Takes the first DSServer address from a locator built from the system properties and
            // uses it as the server's RMI name.
            String rmiName = serviceLocator.getAddress("DSServer", 0);

            DSFactorySpiImpl factory = new DSFactorySpiImpl();
            DSServer server = factory.createServer(rmiName);
            DSService svc =  (DSService)  DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
            // The session runs under whatever credential the service returns for this fixed
            // argument.
            DSCredential cred =svc.getCredential("123");
            DSSession session = server.createSession(cred);

            // The constructor connects to the finder service and throws FinderException if it is
            // not available, which sends the run to the -1 exit.
            FinderServer ser = new FinderServer();
            ArrayList matchs = null;

            // Each command needs an exact argument count; for example, "copyfind x" falls through
            // to printHelp.
            if ((args.length == 1) && (args[0].equals("copyfind")))
            {
                long st = System.currentTimeMillis();
                // Logs epoch seconds; the elapsed time below is truncated to whole seconds, so
                // 2500 ms logs as 2.
                cLogger.info(" Current time " + String.valueOf(st/1000));
                int keyLength = 0;
                // Extraction must finish before findAll, which matches on the extracted keywords;
                // false limits both steps to new documents, and 0.98 is passed as both thresholds.
                ser.extractAll(keyLength, false);     //new document only
                ser.findAll(0.98f, 0.98f, false);	
                cLogger.info("Total time (seconds) =" +  String.valueOf((System.currentTimeMillis()-st)/1000));
            }
            else if ((args.length == 1) && (args[0].equals("copyfind_all")))
            {
                long st = System.currentTimeMillis();
                cLogger.info(" Current time " + String.valueOf(st/1000));
                int keyLength = 0;
                // true runs both steps over every document, including those that already have a
                // copy ID.
                ser.extractAll(keyLength, true);      //all documents
                ser.findAll(0.98f, 0.98f, true);
                cLogger.info("Total time (seconds) =" +  String.valueOf((System.currentTimeMillis()-st)/1000)); 
            }
            else if ((args.length == 2) && (args[0].equals("finddoc")))
            {
                DSSelectSet sele = new DSSelectSet(new String[] {"cfCopyID" , "cfSpecialWords"});
                DSHandle handle  = new DSHandle(args[1]);

                // If the document has no copy ID, this runs the finder synchronously first; the
                // source itself is left out of the list.
                matchs = ser.duplicateDocuments(handle, session);
                // Read after the duplicate search, so a copy ID set by that search is seen here.
                DSDocument doc = (DSDocument) session.getObject(handle, sele);
                String keys = doc.getCfSpecialWords();
                String id = doc.getCfCopyID();
                if (id != null && id.trim().length() > 0)
                    id = id.substring(2);  
                cLogger.info(" string = " + keys + " num= " + id);
                if ((matchs != null) && (matchs.size() > 0))
                {
                    for (int i = 0; i< matchs.size();  i++)
                        cLogger.info(i+ "th duplicate document " +  ((DSHandle) matchs.get(i)).toString());
                }
                else
                    cLogger.info("No matching document " );
            }
            else if ((args.length == 2) && (args[0].equals("findfile")))
            {
                DSContentElement[] ele = new DSContentElement[1];
                // Wraps the local path as a single content element to match against.
                ele[0] = new FileContentElement(args[1], false) ;

                DSClass[] clas = session.getDSClasses();
                for (int ii = 0; ii< clas.length; ii++){
                	// The class name only steers the match-ID lookup; the instance query inside
                	// always runs on Document, so the same matches can be logged under each
                	// subclass.
                	if (session.isTypeOf(clas[ii].getName(), "Document")) {
                    	matchs = ser.duplicateDocuments(ele, clas[ii].getName(), session);
                    	if ((matchs != null) && (matchs.size() > 0))
                    	{
                        	cLogger.info(String.valueOf(matchs.size()) + " matching documents in " + clas[ii].getName());
                        	for (int i = 0; i< matchs.size();  i++)
                        		cLogger.info(i+ "th matched document " +  ((DSHandle) matchs.get(i)).toString());
                    	}
                   	 	else
                        	cLogger.info("No matching document in " + clas[ii].getName() );
                	}
                }           
            }          
            else
                printHelp();
            
            // Closed only on the normal path; an exception skips this and exits directly.
            session.close();  
        } catch (Exception e) {
            // The exception is not logged, so a failure shows only as exit status -1.
            System.exit(-1);
        } 

        System.exit(0);
    }

    /**
     * Writes through the class logger, which main sets up with a console appender before anything
     * else runs.
     */
    private static void printHelp() {
        cLogger.info("Usage: copyfind  (Example: dsfind copyfind)");
        cLogger.info("Usage: finddoc handle  (Example: dsfind finddoc Document-100)");
        cLogger.info("Usage: findfile file-full-path  (Example: dsfind findfile c:\\temp\\test.doc)");
    }

}
