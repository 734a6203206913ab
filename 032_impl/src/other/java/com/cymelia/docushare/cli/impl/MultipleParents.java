package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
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
import java.util.Iterator;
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

/**
 * Walks the collection tree from the root objects, records every collection with more than one
 * parent and the size of its subtree, then optionally reindexes those collections and everything
 * beneath them.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MultipleParents {
	
	// DocuShare Member Variables
	DSSession session = null;

	// Collection handle -> affected count
	Map cmap = null;

	// index batch size
	int chunksize = 100;
	
	// console line reader
	private BufferedReader in = null;

	// total affected elements for indexing
	// (sum of all child element counts under each handle in cmap)
	private long totalcount = 0l;
	
	// total elements indexed so far
	private long totalcountindexed = 0l;

	// log level
	public static boolean debug = false;
	
	// IndexServer RMI object
	IndexServer xserver = null;

	// logger
	protected static Logger log = Logger.getLogger(MultipleParents.class);

	public MultipleParents(boolean debug) throws Exception {
		cmap = new HashMap();
		MultipleParents.debug = debug;
		// The session must exist before getIndexServer and run; logging is configured only after
		// the session is obtained, so errors raised while connecting go through the console
		// configuration set in main.
		session = getSession();
		in = new BufferedReader(new InputStreamReader(System.in));
		setupLogging();
		xserver = getIndexServer();
	} // MultipleParents

	/**
	 * Return a DSSession object connected to the server.
	 */
	private DSSession getSession() throws DSException {
		try {
			MonitorConfig mc = MonitorConfig.getConfig(".." + File.separator + "config" + File.separator + "Monitor.xml");
			String sRMIPort = mc.getRMIPortNumber();
			System.setProperty("com.cymelia.docushare.rmi.port", sRMIPort);

			DSFactorySpiImpl factory = new DSFactorySpiImpl();
			DSServer server = factory.createServer(DSConnect.lookup("DSServer", 0));

			DSService svc = (DSService) DSConnect.connect("DSServer", 1);
			DSCredential cred = svc.getCredential("123");
			DSSession session = server.createSession(cred);
			if (session == null) {
				log.error("Cannot get session.");
				throw new DSException(2707, "Cannot get session.");
			}
			return session;
		} catch (Exception e) {
			log.error("getSession: Caught exception: " + e.getMessage());
			// Any failure, including the null-session case above, is rethrown wrapped in a
			// DSException with code 26.
			throw new DSException(26, e);
		}
	} // getSession

	/**
	 * Return a IndexServer object.
	 */
	private IndexServer getIndexServer() throws Exception {
		try {
			xserver = (IndexServer) DSConnect.connect("IndexServer", 0);
			if (xserver == null) {
				log.error("Cannot connect to the index server.");
				throw new Exception("Cannot connect to the index server.");
			}
			return xserver;
		} catch (Exception e) {
			log.error("getIndexServer: Caught exception: " + e.getMessage());
			throw e;
		}
	} // getIndexServer

	/**
	 * Execute multiparents algorithm.
	 */
	public void run(String option) throws Exception {

		log.info("Finding objects with multiple parents...");

		try {
			DSObjectIterator rootit = session.rootObjects(DSSelectSet.NO_PROPERTIES);
			while (rootit.hasNext()) {
				DSObject obj = rootit.nextObject();
				if (log.isDebugEnabled()) {
					log.debug("run: root handle = " + obj.getHandle().toString());
				}
				// if the root objects are all Collections, lets walk the tree
				// as usual to find multiparents
				if (obj instanceof DSCollection) {
					processChildCollection((DSCollection) obj);
				} else if (obj instanceof DSWorkspace) {
					// the root objects on this repository are Workspaces.
					// process the Collections under these workspaces ...
					processWorkspace((DSWorkspace) obj);
				}
			} // while rootit has more root objects...

			// cmap holds one entry per collection that has several parents; its values are subtree
			// sizes and are summed into totalcount.
			if (cmap.size() != 0) {
				// check the input parm for index option
				totalcount = getTotalAffectedCount();
				log.info("Found " + totalcount + " object(s) with multiple parents to index.");
				// Without "-index" the user is asked interactively; any answer starting with
				// lowercase "y" confirms, and end of input counts as no.
				if (option != null && option.equals("-index")) {
					Set keys = cmap.keySet();
					Iterator it = keys.iterator();
					while (it.hasNext()) {
						String handle = (String) it.next();
						indexCollection(handle);
					}
					log.info("Total indexed: " + totalcountindexed + " / " + totalcount);
				} else {
					// This local reader shadows the field of the same name, which stays unused
					// here.
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					log.info("Do you want to index affected handles? [y|n]: ");
					String s = in.readLine();
					if (s != null && s.startsWith("y")) {
						Set keys = cmap.keySet();
						Iterator it = keys.iterator();
						while (it.hasNext()) {
							String handle = (String) it.next();
							indexCollection(handle);
						}
					}
					log.info("Total indexed: " + totalcountindexed + " / " + totalcount);
				}
				log.info("Done.");
			} else {
				log.info("Found no objects with multiple parents.");
			}

			// The session is closed on both the normal and the error path; close failures are
			// swallowed so the original outcome is kept.
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
				}
				session = null;
			}
			return;
		} catch (Exception e) {
			System.out.println("run: caught exception: " + e + ": " + e.getMessage());
			if (session != null) {
				try {
					session.close();
				} catch (Exception e1) {
				}
			}
			throw e;
		}
	} // run

	/**
	 * Return the total count of affected objects to index.
	 */
	private long getTotalAffectedCount() {
		if (cmap.size() == 0) {
			return 0l;
		}
		long total = 0;
		Set keys = cmap.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			long count = ((Long) cmap.get(key)).longValue();
			total += count;
		}
		return total;
	} // getTotalAffectedCount

	/**
	 * Process 1st level Collections in the specified Workspace.
	 * @param ws DSWorkspace object to fetch child collections.
	 */
	private void processWorkspace(DSWorkspace ws) throws Exception {
		DSObjectIterator oit = ws.children(DSSelectSet.NO_PROPERTIES);
		while (oit.hasNext()) {
			DSObject obj = oit.nextObject();
			// we are interested only in child Collections under the ws
			if (obj instanceof DSCollection) {
				processChildCollection((DSCollection) obj);
			}
		}
	} // processWorkspace

	/**
	 * Checks for multiple parents for the specified DSCollection object.
	 * If the child Collection has multiple parents, it is added to the cmap
	 * with its handle as the key.
	 */
	private void processChildCollection(DSCollection col) throws Exception {

		try {
			if (col == null) {
				return;
			}
			// Once a collection has several parents, its descendants are not searched further; its
			// whole subtree is counted and reindexed as one unit.
			if (hasMultipleParents(col)) {
				// store the handle and affected count under that handle
				String handle = col.getHandle().toString();
				int chcount = getAffectedCount(col);
				cmap.put(handle, new Long(chcount));
				return;
			}

			// if this Collection is not a multiple parent...
			// we have to process all its Collection child elements ...
			// which may or may not have multiple parents.
			DSObjectIterator oit = col.children(DSSelectSet.NO_PROPERTIES);
			if (oit != null) {
				while (oit.hasNext()) {
					DSObject obj = (DSObject) oit.nextObject();
					if (obj instanceof DSCollection) {
						processChildCollection((DSCollection) obj);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("processChildCollection: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns true if the specified Collection has multiple parents.
	 * @param col DSColection object to process.
	 */
	private boolean hasMultipleParents(DSCollection col) throws Exception {
		try {
			if (col == null) {
				return false;
			}
			String[] containers = { "containment", "workspace" };
			DSLinkIterator lit = session.getSourcesLinkPairs(new DSHandle[] { col.getHandle() }, containers, false, null, DSSelectSet.NO_PROPERTIES);
			if (lit == null) {
				// same as 0 parents
				return false;
			}
			// A size of 0 or 1 source links over "containment" and "workspace" means a single
			// parent or none.
			if (lit.size() <= 1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			System.out.println("hasMultipleParents: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	} // hasMultipleParents

	/**
	 * Return the total number of objects affected under (and including) the specified object.
	 */
	private int getAffectedCount(DSObject obj) throws Exception {
		try {
			String[] links = session.getContainerLinkTypes();
			int count = obj.getDestinationCount(links, null);
			if (log.isDebugEnabled()) {
				log.debug("getAffectedCount: handle = " + obj.getHandle().toString() + "; count = " + count);
			}
			// The +1 counts the collection itself along with its destinations. Example: 9 children
			// give 10.
			return count + 1;
		} catch (Exception e) {
			System.out.println("getAffectedCount: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	} // getAffectedCount

	/**
	 * Index the objects and child objects under the specified Collection.
	 */
	private void indexCollection(String handle) throws Exception {
		if (handle == null) {
			return;
		}
		if (handle.length() == 0) {
			return;
		}
		DSObjectIterator oit = null;
		int clscountindexed = 0;
		int clscounttotal = 0;
		try {
			DSObject obj = session.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
			// Only collections are accepted; any other object type aborts the whole run, because
			// the exception is rethrown.
			if (!obj.isTypeOf("Collection")) {
				throw new Exception("indexCollection: Not a Collection");
			}
			Vector entries = new Vector(1);
			entries.addElement(handle);
			log.info("indexCollection: indexing " + handle + " ...");
			xserver.index("123", entries, null, null);
			// The collection itself is indexed first, matching the +1 in getAffectedCount.
			totalcountindexed++;

			String[] containerTypes = getAllContainerLinkTypes();
			if (log.isDebugEnabled()) {
				log.debug("container types are " + stringArrayToString(containerTypes));
			}
			oit = obj.getDestinations(containerTypes, 0, DSSelectSet.NO_PROPERTIES);
			if (oit == null || oit.size() == 0) {
				log.info("indexCollection: " + handle + ": no children to index.");
				return;
			}
			clscounttotal = oit.size();
			log.info("indexCollection: indexing children of " + handle + ", size = " + oit.size());

			int chunkstart = 0;
			while (oit.hasNext()) {
				// Children are sent to the index server in batches of at most chunksize handles;
				// the progress counter shows the totals from before the current batch is sent.
				entries = getNextChunk(oit);
				if (entries == null) {
					break;
				}
				log.info("indexCollection: " + handle + ": indexing children (" + chunkstart + " - " + (chunkstart + entries.size()) + "); " + totalcountindexed + " / " + totalcount + " ...");
				
				xserver.index("123", entries, null, null);
				chunkstart += entries.size();
				
				clscountindexed += entries.size();
				totalcountindexed += entries.size();

				entries.clear();
				entries = null;
			} // while children of handle object has something to index...

			log.info("indexCollection: " + handle + ": indexed " + clscountindexed + " / " + clscounttotal);
			log.info("indexCollection: " + handle + ": Done.");
			oit.close();
			oit = null;
		} catch (Exception e) {
			if (oit != null) {
				oit.close();
				oit = null;
			}
			log.error("indexCollection: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	} // indexCollection

	/**
	 * Return a list of container (downward containment) types for all of the DSClass(es).
	 */
	private String[] getAllContainerLinkTypes() throws Exception {
		DSClass[] cls = session.getDSClasses();
		Vector vtypes = new Vector();
		for (int i = 0; i < cls.length; i++) {
			String classname = cls[i].getName();
			// These classes are skipped when the container link types are gathered.
			if (classname.equals("Object")) {
				continue;
			}
			if (classname.equals("Rendition")) {
				continue;
			}
			if (classname.equals("Version")) {
				continue;
			}
			if (classname.equals("User")) {
				continue;
			}
			if (classname.equals("Group")) {
				continue;
			}
			String[] cctypes = getAllContainerLinkTypes(classname);
			if (cctypes == null || cctypes.length == 0) {
				continue;
			}
			for (int j = 0; j < cctypes.length; j++) {
				if (!vtypes.contains(cctypes[j])) {
					vtypes.addElement(cctypes[j]);
				}
			}
		} // for each class in the repository
		return (String[]) vtypes.toArray(new String[0]);
	} // getAllContainerLinkTypes
	

	/**
	 * Return a list of downward (Parent-->Child) containment link types for the specified class.
	 */
	private String[] getAllContainerLinkTypes(String className) throws Exception  {
		
		HashSet finalLinkTypes=new HashSet();
		HashSet newLinkTypes=new HashSet();
		
		/* Regardless of its class, version should be a container. */
		// Check to get links for destination of document version
		if (className.equals("Version")){
			finalLinkTypes.add("version");
			newLinkTypes.add("version");
			finalLinkTypes.add("draftVersion");
			newLinkTypes.add("draftVersion");
			// Version is filtered out by the caller, so this branch is reached only through direct
			// calls; it adds the version link types and then looks up Document's links.
			className="Document";
		}		
		// Check to get links for destination of annotation
		else if(className.equals("WeblogEntry") || className.equals("Weblog")){
			finalLinkTypes.add("annotation");
			newLinkTypes.add("annotation");		
		}
		
		// Get links for destination of regular class
		String[] classLinkSources = session.getDSClass(className).getContainerDestinationFor();
		if (classLinkSources != null && classLinkSources.length > 0) {

			for (int i=0; i< classLinkSources.length; i++) {
				finalLinkTypes.add(classLinkSources[i]);
				newLinkTypes.add(classLinkSources[i]);
			}	
			// Extends the set to cover the link types of classes that can sit inside the
			// containers already found, so nested children are reached.
			getClassParentLinkTypes(newLinkTypes,finalLinkTypes);
		} 
		newLinkTypes.clear();
		newLinkTypes = null; 
		return (String[]) finalLinkTypes.toArray(new String[finalLinkTypes.size()]);
	}

	/**
	 * For every class that can be a source for one of newLinkTypes, adds the link types
	 * it can be a container destination for to finalLinkTypes, then repeats for the
	 * newly added types until no new types are found.
	 */
	private void getClassParentLinkTypes(HashSet newLinkTypes,HashSet finalLinkTypes) throws Exception {
		
		HashSet newerLinkTypes=new HashSet();		
	
		DSClass[] classesInRep = session.getDSClasses();

		// walk through all the classes in the repository
		for (int j=0; j<classesInRep.length; j++) {
			String cl = classesInRep[j].getName();
	
			// get the list of containers the class can belong to ...
			String[] canBeSourceFor = classesInRep[j].getContainerSourceFor();

			// proceed only if the class can belong to some containers ...
			if (canBeSourceFor != null && canBeSourceFor.length > 0) {
				// for each link name ...
				for (int k=0; k<canBeSourceFor.length; k++) {
				
					// process only if one of these source links is among the link types
					// in question (important for going down hierarchy of parents)
					if (newLinkTypes.contains(canBeSourceFor[k])) {

						String[] canBeDestinationFor = classesInRep[j].getContainerDestinationFor();

						// get the link names the class might parent
						if (canBeDestinationFor != null && canBeDestinationFor.length > 0) {
							// add these names to the set 
							for (int i=0; i< canBeDestinationFor.length; i++) {
								// Only types newly added to finalLinkTypes go into the next round;
								// this makes the recursion stop once the set stops growing.
								if (finalLinkTypes.add(canBeDestinationFor[i])) {
									newerLinkTypes.add(canBeDestinationFor[i]);
								}
							}	
						}
					}
				}
			}
		}
		
		//  if any new parent types were added to the list...
		if (newerLinkTypes.size() > 0) {
			getClassParentLinkTypes(newerLinkTypes,finalLinkTypes);	
		}
		newerLinkTypes.clear();
		newerLinkTypes = null;  
	}


	/**
	 * Fetch the next chunk of objecthandles from the specified DSObjectIterator.
	 * @return Vector List of handles. If null, returns no more elements.
	 */
	private Vector getNextChunk(DSObjectIterator objit) throws DSException {
		Vector vchunk = new Vector();
		// A chunksize of 0 falls back to 100 so that the loop always ends.
		int mychunksize = (chunksize == 0) ? 100 : chunksize;
		int mycount = 0;
		while (objit.hasNext()) {
			DSHandle dh = ((DSObject) objit.nextObject()).getHandle();
			String h = dh.toString();
			vchunk.addElement(h);
			mycount++;
			if (mycount == mychunksize) {
				break;
			}
		}
		if (vchunk.size() == 0) {
			// Null, not an empty vector, tells the caller that the iterator is exhausted.
			return null;
		} else {
			return vchunk;
		}
	} // getNextChunk

	private String stringArrayToString(String[] stra) {
		if (stra == null || stra.length == 0) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < stra.length; i++) {
			buf.append(stra[i]);
			if (i + 1 < stra.length) {
				buf.append(", ");
			}
		}
		return buf.toString();
	} // stringArrayToString

	/**
	 * Configuration log4j logging.
	 */
	private void setupLogging() {
		String logname = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs" + File.separator + "multipleparents.log";
		Properties log4jprops = new Properties();
		log4jprops.setProperty("log4j.rootCategory", "info, R, stdout");
		log4jprops.setProperty("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
		log4jprops.setProperty("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
		log4jprops.setProperty("log4j.appender.stdout.layout.ConversionPattern", "%m%n");
		log4jprops.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
		log4jprops.setProperty("log4j.appender.R.File", logname);
		log4jprops.setProperty("log4j.appender.R.MaxFileSize", "1MB");
		log4jprops.setProperty("log4j.appender.R.MaxBackupIndex", "5");
		log4jprops.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
		log4jprops.setProperty("log4j.appender.R.layout.ConversionPattern", "%d{yyyyMMdd HH:mm:ss} - %m%n");
		PropertyConfigurator.configure(log4jprops);
		if (debug) {
			log.setLevel(Level.toLevel("DEBUG", Level.INFO));
		}
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "error");
	} // setupLogging

	/**
	 * main function to kick off program.
	 */
	public static void main(String[] args) {
		String option = null; // option for index
		boolean debug = false;
		boolean help = false;
		// Any argument that is not a debug or help flag becomes the option; if there are several,
		// the last one wins, so only a final "-index" enables automatic indexing.
		if (args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-debug")) {
					debug = true;
				} else if (args[i].equals("-h") || args[i].equals("-help") || args[i].equals("?")) {
					help = true;
				}
				else {
					option = args[i];
				}
			}
		}

		if (help) {
			System.out.println("Usage: multiparents {option}   -- option is optional.");
			System.out.println("   option = -debug  - set log level to debug.");
			System.out.println("   option = -h | -help | ? - display this help text.");
			System.out.println("   option = -index - automatically index the affected Collection handles (and their children).");
			System.exit(0);
		}
		try {
			// Simple log4j configurator...
			BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));
			MultipleParents mp = new MultipleParents(debug);
			mp.run(option);
		} catch (Exception e) {
			log.info("Exception: " + e);
			e.printStackTrace();
		}
		// Exits with status 0 even after an exception.
		System.exit(0);
	} // main

} // MultipleParents
