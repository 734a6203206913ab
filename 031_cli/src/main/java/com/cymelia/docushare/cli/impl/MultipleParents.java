package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSWorkspace;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Scans the repository for Collections reachable through more than one "containment" or
 * "workspace" source link, records each one's handle with an affected-object count, and optionally
 * re-submits those Collections and everything beneath them to the index server.
 */
public class MultipleParents {

	DSSession session = null;
    /**
     * Keys are Collection handle strings and values are Long counts from getAffectedCount; run,
     * getTotalAffectedCount and indexCollection all rely on that pairing.
     */
    Map cmap = null;
    /**
     * getNextChunk treats 0 as 100, so a zero here still yields chunks of 100 handles per index
     * call.
     */
    int chunksize = 100;
    private BufferedReader in = null;
    private long totalcount = 0;
    private long totalcountindexed = 0;
    /**
     * Static so setupLogging can read it; the constructor overwrites it with the value passed from
     * main.
     */
    public static boolean debug = false;
	
	IndexServer xserver = null;
	
	// ---------------------------------------------------------------------------
	//                                     L O G
	// ---------------------------------------------------------------------------
	
	protected static Logger log = Logger.getLogger(MultipleParents.class);

	
	// ---------------------------------------------------------------------------
	//                                C O N S T R U C T O R
	// ---------------------------------------------------------------------------
	
    public MultipleParents (boolean debug)
	throws Exception
    {
        cmap = new HashMap();
        
        MultipleParents.debug = debug;
        
        // The session is opened before logging is reconfigured, so its errors go through whatever
        // log4j setup main installed first.
        session = getSession();
        
        in = new BufferedReader(new InputStreamReader(System.in));
        
        // SETUP LOGGING
        setupLogging();
        
        // Connected eagerly, so the tool fails at startup if the index server is unreachable, even
        // when the user later declines indexing.
        xserver = getIndexServer();
    }
    
	// ---------------------------------------------------------------------------
	//             G E T   S E S S I O N   F R O M   S E R V E R
	// ---------------------------------------------------------------------------
	
	private DSSession getSession()	throws DSException {

		// Any failure, including the DSException thrown below for a null session, is wrapped in a
		// new DSException with code 26, so callers never see code 2707 directly.
		try {
            // Lookup the DocuShare server, and create a session for using that server.
			System.setProperty("com.cymelia.docushare.rmi.port", MonitorConfig.getConfig(
					".." + File.separator + "config" + File.separator + "Monitor.xml")
					.getRMIPortNumber());
            
            // The RMI port property above must be set before the factory creates the server,
            // because the lookup uses that port.
            DSFactorySpiImpl dsf = new DSFactorySpiImpl();
            DSSession session = dsf.createServer(DSConnect.lookup("DSServer", ServiceLocator.OPS))
                    .createSession(((DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE)).getCredential("123"));

            if (session == null) {
                String msg = "Cannot get session.";
                log.error(msg);
                throw new DSException(DSException.CANNOT_GET_SESSION, msg);
            }
			
			return session;		
		}
        catch (Exception e) {
            log.error("getSession: Caught exception: " + e.getMessage());
            throw new DSException(DSException.CAUGHT_EXCEPTION, e);
        }
    }
	
	// ---------------------------------------------------------------------------
	//                            G E T   I N D E X   S E R V E R 
	// ---------------------------------------------------------------------------
	
	private IndexServer getIndexServer() 
		throws Exception {
		
		try {
			xserver = (IndexServer)DSConnect.connect("IndexServer", ServiceLocator.OPS);
			
			if (xserver == null) {
				String msg = "Cannot connect to the index server.";
				log.error(msg);
				throw new Exception(msg);
			}
			return xserver;
		}
        catch (Exception e) {
            log.error("getIndexServer: Caught exception: " + e.getMessage());
            throw e;
        }
    }
    
    // ---------------------------------------------------------------
    //                      R U N
    // ---------------------------------------------------------------
    
	  public void run (String option) 
	    	throws Exception
	    {
        
		// Only the roots and the Collections nested under them are walked; other object types
		// under a Workspace are skipped.
		log.info("Finding objects with multiple parents...");
		
        try {
            // get a list of the root objects
            DSObjectIterator roots = session.rootObjects(DSSelectSet.NO_PROPERTIES);
            
            while (roots.hasNext()) {
                
                DSObject dso  = roots.nextObject();
                if (log.isDebugEnabled())
                	log.debug("run: root handle = " + dso.getHandle().toString());
                             
                // Roots that are neither Collections nor Workspaces are ignored.
                if (dso instanceof DSCollection) {
                    // if we find a Collection, we check if it has multiple parents
                	processChildCollection((DSCollection)dso);
                }
                else if (dso instanceof DSWorkspace) {
                    // if we find a Workspace, we look for Collections in that Workspace
                	processWorkspace((DSWorkspace)dso);
                }
            }
            
            // totalcount has to be computed before indexing, because indexCollection logs progress
            // against it.
            if (cmap.size() != 0) {
        		totalcount = getTotalAffectedCount();
            	log.info("Found " + totalcount + " object(s) with multiple parents to index.");
            	
            	// do we want to index the handles now?
            	if (option != null && option.equals("-index")) {
            		
                    // Each handle is indexed independently; an exception in one stops the loop,
                    // and the remaining handles are not indexed.
                    for (String handle : (Set<String>)cmap.keySet()) {
                        indexCollection(handle);
                    }
                    
                	log.info("Total indexed: " + totalcountindexed + " / " + totalcount);
            	}
            	else {
            		// This reader shadows the field of the same name; both wrap System.in.
            		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                	log.info("Do you want to index affected handles? [y|n]: ");
                    String input = in.readLine();
                    
                    if (input != null) {
                    	// Any answer starting with lowercase "y" counts as yes; "Y" or an empty
                    	// line means no, and end of input (null) also means no.
                    	if (input.startsWith("y")) {
                    		
                    		// they want to rebuild
                    		for (String handle : (Set<String>)cmap.keySet()) {
                                indexCollection(handle);
                            }
                    	}
                    }     
                	// Logged even when indexing was declined, in which case the indexed count
                	// stays 0.
                	log.info("Total indexed: " + totalcountindexed + " / " + totalcount);
            	}
            	
            	log.info("Done.");
            }
            else {
            	log.info("Found no objects with multiple parents.");
            }
            
            // close session
            if (session != null) {
                // Close errors are swallowed so they cannot hide a successful run.
                try {
                    session.close();
                }
                catch (Exception e) { }
                session = null;
            }
        }
        catch (Exception e) {
            // The session is closed on failure too, and the exception is rethrown for main to
            // report.
            System.out.println("run: caught exception: " + e + ": " + e.getMessage());
            if (session != null) {
                try {
                    session.close();
                }
                catch (Exception e2) { }
            }
            throw e;
        }
    } 
	  
	  /**
	   * Sums the per-Collection counts in cmap; for example, entries of 4 and 11 give 15.
	   */
	  private long getTotalAffectedCount() {
		  
		  if (cmap.size() == 0) {
			  return 0;
		  }
		  
		  long total = 0;
		  
		  for (String handle : (Set<String>)cmap.keySet()) {
			  Long tmp = (Long)cmap.get(handle);
			  total += tmp.longValue();
		  }
		  
		  return total;
	  }
    
	  // ---------------------------------------------------------------
    //                 P R O C E S S   W O R K S P A C E
    // ---------------------------------------------------------------
    
    private void processWorkspace (DSWorkspace dsw)
    	throws Exception   
    {
        DSObjectIterator it = dsw.children(DSSelectSet.NO_PROPERTIES);
        
        while (it.hasNext()) {
            DSObject dso = it.nextObject();

            if (dso instanceof DSCollection) {
                processChildCollection((DSCollection)dso);
            }
        }
    }
    
    // ---------------------------------------------------------------
    //         P R O C E S S  C H I L D  C O L L E C T I O N
    // ---------------------------------------------------------------
    
    private void processChildCollection (DSCollection collection)    	
    	throws Exception
    {	
        try {
            
        	// Recursion stops at the first Collection found with multiple parents; its descendants
        	// are not checked separately, since indexing that Collection also reindexes them.
        	if (collection == null) {
                return;
            }
            
            if (hasMultipleParents(collection)) { 
                String handle = collection.getHandle().toString();
                
            	int val = getAffectedCount(collection);  // no. of objects affected
                // If the same Collection is reached through several parents, the put overwrites
                // the earlier entry, so each handle is counted once.
                cmap.put(handle, new Long(val));
                return;
            }
                
            // if we didn't find multiple parents, we look at this object's children
            DSObjectIterator it = collection.children(DSSelectSet.NO_PROPERTIES);
            
            // A null iterator is treated as having no children.
            if (it != null) {
                while (it.hasNext()) {
                    DSObject dso = it.nextObject();
                    
                    if (dso instanceof DSCollection) {
                    	processChildCollection((DSCollection)dso);
                    }
                }
            }
        }
        
        catch (Exception e) {
            System.out.println("processChildCollection: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    // ---------------------------------------------------------------
    //                 H A S   M U L T I P L E   P A R E N T S
    // ---------------------------------------------------------------
    
    private boolean hasMultipleParents (DSCollection dsc)
        throws Exception
    {
        // Returns true only when the Collection has at least two source link pairs of type
        // "containment" or "workspace"; zero or one link, or a null iterator, means a single
        // parent.
        try {
            if (dsc == null) {
                return false;
            }
            
            // get source link types
            String[] linktypes = { "containment", "workspace" };
            
            // find source link pairs of type "containment" and "workspace" for the Collection
            DSLinkIterator it = session.getSourcesLinkPairs(new DSHandle[] { dsc.getHandle() },
                linktypes, false, null, DSSelectSet.NO_PROPERTIES);
            
            // A null iterator is treated the same as no parents.
            if (it == null) {
                return false;
            }
            else if (it.size() <= 1) {
            	return false;
            }
            
            return true;
        }
        
        catch (Exception e) {
            System.out.println("hasMultipleParents: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    // ---------------------------------------------------------------
    //                    G E T   A F F E C T E D   C O U N T
    // ---------------------------------------------------------------
    
    private int getAffectedCount (DSObject obj)
        throws Exception
    {
        // Counts the objects reachable under obj through the server's container link types and
        // adds one for obj itself; for example, 9 destinations give 10.
        int cnt = 0;
        
        try {
            String[] linktypes = session.getContainerLinkTypes();
            cnt = obj.getDestinationCount(linktypes, null);
            
            if (log.isDebugEnabled())
              log.debug("getAffectedCount: handle = " + obj.getHandle().toString() +
                "; count = " + cnt);
        }
        catch (Exception e) {
            System.out.println("getAffectedCount: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
        
        return cnt + 1;
    }
    
    // ---------------------------------------------------------------
    //                     I N D E X   C O L L E C T I O N
    // ---------------------------------------------------------------
    
    private void indexCollection (String handle)
        throws Exception
    {
        // Null or empty handles are skipped silently and count toward neither total.
        if (handle == null || handle.length() == 0) 
        	return;
        
        DSObjectIterator it = null;
        int indexed = 0;
        int totalsize = 0;
        
        try {
            DSObject dscoll = session.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
            // Only Collections are indexed; any other object type aborts the whole run through the
            // rethrow below.
            if (!dscoll.isTypeOf("Collection"))
            	throw new Exception("indexCollection: Not a Collection");
            
            // index this Collection
            Vector v = new Vector(1);
            v.addElement(handle);
            
            log.info("indexCollection: indexing " + handle + " ...");
            
            // The Collection itself is indexed first, on its own, before its children are indexed
            // in chunks.
            xserver.index("123", v, null, null);
            
            totalcountindexed++;    // we index 1 object
            
            // get a list of all the container link types
            String[] linktypes = getAllContainerLinkTypes();
            
            if (log.isDebugEnabled())
              log.debug("container types are " + stringArrayToString(linktypes));
            
            // find all the destinations through all the container link types 
            it = dscoll.getDestinations(linktypes, 0, DSSelectSet.NO_PROPERTIES);
            
            // Uses the wider link type set from getAllContainerLinkTypes rather than the session's
            // container types used for counting, so the indexed and expected totals can differ.
            if (it == null || it.size() == 0) {
                log.info("indexCollection: " + handle + ": no children to index.");
            }
            else {
                int cnt = 0;
                totalsize = it.size();
                
                // index the children that are found, in chunks
                log.info("indexCollection: indexing children of " + handle + 
                    ", size = " + it.size());
                
                // getNextChunk returns null only when it reads nothing, so the break below is a
                // second guard alongside hasNext.
                while (it.hasNext()) {
                    Vector vobjects = getNextChunk(it);
                    
                    if (vobjects == null) {
                        break;      // all handles have been processed
                    }
                    else {
                        log.info("indexCollection: " + handle + ": indexing children (" +
                                cnt + " - " + (cnt + vobjects.size()) + "); " +    
                                totalcountindexed	+ " / " + totalcount + " ...");
                                
                        // Each call sends at most chunksize handles; for example, 250 children
                        // give calls of 100, 100 and 50.
                        xserver.index("123", vobjects, null, null);
                        
                        cnt += vobjects.size();
                        indexed += vobjects.size();
                        totalcountindexed += vobjects.size();
                        
                        // free up the memory of the vector
                        vobjects.clear();
                        vobjects = null;
                    }
       
                } // end while
                
            	log.info("indexCollection: " + handle + ": indexed " + indexed +
                        " / " + totalsize);
                log.info("indexCollection: " + handle + ": Done.");
            	
            	it.close();
            	it = null;
            }
        }
        catch (Exception e) {
            // The iterator is closed on failure as well, then the exception is rethrown so the
            // caller stops.
            if (it != null) {
                it.close();
                it = null;
            }
            log.error("indexCollection: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    // ---------------------------------------------------------------
    //               G E T   A L L   C O N T A I N E R   L I N K   T Y P E S
    // ---------------------------------------------------------------
    
    private String[] getAllContainerLinkTypes()
        throws Exception
    {
        // first, get all the classes defined in the system
        DSClass[] dsclasses = session.getDSClasses();
        // A Vector is used with contains() so each link type is kept once, in first-seen order.
        Vector v = new Vector();
        
        for (int i = 0; i < dsclasses.length; i++) {
            String classname = dsclasses[i].getName();
            
            // skip these classes
            if (classname.equals("Object") || classname.equals("Rendition") ||
                    classname.equals("Version") || classname.equals("User") ||
                    classname.equals("Group")) { 
                continue;
            }
            
            // find the container link types for this class
            // NOTE: this will do a recursive search to find all link types
            String[] linktypes = getAllContainerLinkTypes(classname);
            
            if (linktypes == null || linktypes.length == 0) {
                continue;
            }
            
            // add the found link types to the vector, but only if they are unique
            for (int j = 0; j < linktypes.length; j++) {
                if (!v.contains(linktypes[j])) {
                    v.addElement(linktypes[j]);
                }
            }
        } // for i
        
        // convert vector to string array
        String[] larray = new String[0];
        larray = (String[])v.toArray(larray);
        
        return larray;
    }
    
    // ---------------------------------------------------------------
    //          G E T   A L L   C O N T A I N E R   L I N K   T Y P E S
    // ---------------------------------------------------------------
    
    // note that this is a recursive method that will find all the container link types
    // within all parent classes of the given class
    
    private String[] getAllContainerLinkTypes (String classname)
        throws Exception
    {
        // get all the containers for this class
        String[] conts = null;
        HashSet cset = new HashSet();
        HashSet tmpset = new HashSet();
        
        // Version and draftVersion link types are added by hand, and the lookup switches to
        // Document, because the class lookup below is done on Document instead.
        if (classname.equals("Version")) {   // Version is looked up through the class Document
        	cset.add("version");
        	tmpset.add("version");
        	cset.add("draftVersion");
        	tmpset.add("draftVersion");

            classname = "Document";
        } else if(classname.equals("WeblogEntry")||classname.equals("Weblog")){
        	// Weblog classes also get the annotation link type, in addition to their looked-up
        	// container types.
        	cset.add("annotation");
        	tmpset.add("annotation");
        } 
            
        
    	DSClass dshargs = session.getDSClass(classname);
    	conts = dshargs.getContainerDestinationFor();
        
            
            // With no container destinations, only the manually added types are returned, and the
            // recursive search is not run.
            if (conts != null && conts.length > 0) {
               
                // create the container set of everything that contains objects of the input class
            	// add to the tmpset all the new container types discovered, so we can
                // iterate over it later
            	
                for (int i = 0; i < conts.length; i++) {
                	cset.add(conts[i]);
                	tmpset.add(conts[i]);
                }
                
            	// because there are some objects that are source for an object that is source of the input object, we recursively iterate
                //  over the tmpset set
                getClassParentLinkTypes(tmpset, cset);
            } 
       
        
        tmpset.clear();
        tmpset = null;
        
        // The order of the returned types is whatever order the HashSet produces.
        String[] larray = new String[cset.size()];
        larray = (String[])cset.toArray(larray);
        
        return larray;
    }
    // ---------------------------------------------------------------
    //                      G E T  C L A S S   PA R E N T   L I N K   T Y P E S
    // ---------------------------------------------------------------
    
    private void getClassParentLinkTypes (HashSet link_set, HashSet cset)
    	throws Exception  {
   
    	// find all other classes for which link_set link types are source link types
    	
    	HashSet tmpset = new HashSet();
    	// Performs a fixed-point closure: any class that is a container source for a type in
    	// link_set adds its destination types to cset, and only types not seen before are passed
    	// to the next round.
    	DSClass[] dsclasses = session.getDSClasses();
        
        for (int i = 0; i < dsclasses.length; i++) {
            dsclasses[i].getName();
            
            String[] srcs = dsclasses[i].getContainerSourceFor(); // find container source types
            
            if (srcs != null && srcs.length > 0) {
            	
            	for (int j = 0; j < srcs.length; j++) {
            		if (link_set.contains(srcs[j])) {
            			
                		// if the current container source link type is also part of link_set
            			// we need to iterate for the container destination types for this class
            			
            			String [] dest = dsclasses[i].getContainerDestinationFor();
                		
                		if (dest != null && dest.length > 0) {
                        
                			// add all the container destinations to cset
                			for (int k = 0; k < dest.length; k++) {
                    			// HashSet.add returns false for a type that is already present,
                    			// which keeps the recursion from looping when link types form
                    			// cycles; it ends once a round finds nothing new.
                    			if( cset.add(dest[k])) { 
                    				// add to tmpset all the newly discovered destination, so that we may iterate on them
                    			    // and find other classes that have destination types as source
                    			tmpset.add(dest[k]);    // add to the tmp set
                    			}	
                			}
                     }
            	 }
           }
         }
        }
        if (tmpset.size() > 0) {
            getClassParentLinkTypes(tmpset, cset);
         }
           
            	
        tmpset.clear();
        tmpset = null;  
       
    	}
    
    
    // ---------------------------------------------------------------
    //                      G E T   N E X T   C H U N K
    // ---------------------------------------------------------------
    
    private Vector getNextChunk (DSObjectIterator it)
        throws DSException
    {
        Vector v = new Vector();
        // Fills a chunk of at most maxcnt handles from the shared iterator, which is advanced in
        // place so the next call continues where this one stopped.
        int maxcnt = (chunksize == 0) ? 100 : chunksize;
               
        int cnt = 0;
        while (it.hasNext()) {
            DSObject obj = it.nextObject();
            v.addElement(obj.getHandle().toString());    // add to vector
            cnt++;
            
            if (cnt == maxcnt) {
                break;
            } 
        }
        
        if (v.size() == 0) {
            // Returns null only when the iterator produced nothing.
            return null;    // we need to interpret null as "we are done!"
        }
        else {
            return v;
        }
    }
    
    // ---------------------------------------------------------------
    //                  S T R I N G   A R R A Y   T O   S T R I N G
    // ---------------------------------------------------------------
    
    private String stringArrayToString(String[] sa) {
        
        // Returns null rather than an empty string, so the debug log prints "null".
        if (sa == null || sa.length == 0) {
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < sa.length; i++) {
            sb.append(sa[i]);
            
            if ((i + 1) < sa.length) {
                sb.append(", ");    // add a comma, unless we are at the very end
            }
        }
        
        return sb.toString();
    }
    
    // ---------------------------------------------------------------
    //                    S E T U P   L O G G I N G
    // ---------------------------------------------------------------
    
    private void setupLogging () {
    	
        // The log is written to the DocuShare logs directory; the rolling appender keeps up to
        // five 1MB backups.
        String strLogFile = DSMainConstants.DOCUSHARE_DIR +
		File.separator + "logs" + File.separator + "multipleparents.log";
        
        Properties logprops = new Properties();
		
		// root loggers
        logprops.setProperty("log4j.rootCategory", "info, R, stdout");
 
		// stdout
		logprops.setProperty("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
		logprops.setProperty("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
		logprops.setProperty("log4j.appender.stdout.layout.ConversionPattern", "%m%n");
        
        // file
        logprops.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
        logprops.setProperty("log4j.appender.R.File", strLogFile);
        logprops.setProperty("log4j.appender.R.MaxFileSize", "1MB");
        logprops.setProperty("log4j.appender.R.MaxBackupIndex", "5");
        logprops.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
        logprops.setProperty("log4j.appender.R.layout.ConversionPattern", "%d{yyyyMMdd HH:mm:ss} - %m%n");
        
		// PropertyConfigurator adds to the console appender installed by BasicConfigurator in main
		// rather than removing it, so console messages may appear twice.
		PropertyConfigurator.configure(logprops);
        
        if (debug) {
        	// Only this class's logger is set to DEBUG; the root logger stays at info.
        	log.setLevel(Level.toLevel("DEBUG", Level.INFO));
        }
        
        // These commons-logging settings only affect loggers that are created after this point.
        System.setProperty("org.apache.commons.logging.Log",
                "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
                "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
                "error");
    }
 
	// ---------------------------------------------------------------
	//                                   M A I N
	// ---------------------------------------------------------------
	
	public static void main (String[] args) {
        
		String option = null;
		boolean debug = false;
		boolean usage = false;
		
		// Any argument that is not recognized becomes the option, and a later one replaces an
		// earlier one; only "-index" has any effect in run.
		if (args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-debug")) {
					debug = true;
				}
				else if (args[i].equals("-h") || args[i].equals("-help") || args[i].equals("?")) {
					usage = true;
				}
				else {
					option = args[i];
				}
			}
		}
		
		if (usage) {
			System.out.println("Usage: multiparents {option}   -- option is optional.");
			System.out.println("   option = -debug  - set log level to debug.");
			System.out.println("   option = -h | -help | ? - display this help text.");
			System.out.println("   option = -index - automatically index the affected Collection handles (and their children).");
			System.exit(0);
		}
		
        try {
			// This console setup is in place before the constructor runs, so it covers output from
			// opening the session.
			BasicConfigurator.configure(new ConsoleAppender(
					new PatternLayout("%m")));

            MultipleParents mp = new MultipleParents(debug);
            mp.run(option);
        }
        catch (Exception e) {
            log.info("Exception: " + e);
            e.printStackTrace();
        }        
        // Exits with status 0 even after an exception.
        System.exit(0);
    }
 
}
