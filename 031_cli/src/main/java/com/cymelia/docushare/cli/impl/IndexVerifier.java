/*
 * Compares the repository's objects with the search index and repairs what differs, in one of four
 * modes picked by the option passed to run. With no option it finds objects that have no metadata
 * entry in the index. With "content" it finds documents with no indexed text, with "deleted" it
 * finds index entries whose objects no longer exist, and with "parents" it finds entries whose
 * stored parents differ from the repository's containment links. Each mode counts objects per
 * class, then walks them in chunks and halves any chunk whose counts disagree until single handles
 * are isolated. The handles found go into shared lists that are drained after a y/n prompt on
 * standard input. The constructor must run first because it opens the session, the servers and the
 * index configuration, and run closes the session, so each instance serves one run.
 */
package com.cymelia.docushare.cli.impl;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Holds mutable state for a single verification run: a session, per-class counts, result lists and
 * counters that the chunk methods add to and the prompt steps in run drain.
 */
public class IndexVerifier {

	/**
	 * Opened by the constructor and used by every repository query; run closes it on exit.
	 */
	DSSession	session		= null;
	/**
	 * Maps class name to an Integer instance count. It is filled by getClassesInfo or
	 * getDocumentClassesInfo and then iterated by run to pick the classes to check.
	 */
	Map			classmap	= null;
	/**
	 * Repository total with deleted objects, renditions and versions taken out; it is only logged.
	 */
	long		totalObjCount	= 0L;
	/**
	 * Number of handles per repository chunk (getNextChunk, getNextObjChunk) and per reindexing
	 * batch.
	 */
	int			chunksize		= 100;
	/**
	 * Page size for index queries in deleted mode and batch size for index deletes.
	 */
	int			searchchunksize	= 500;
	/**
	 * Running ordinal across all classes, printed in front of each missing handle.
	 */
	int			missingcount	= 0;
	/**
	 * Holds DSHandle objects; getNextMissingChunk removes them as it builds indexing batches.
	 */
	Vector		notindexed		= null;
	
	/**
	 * Reads the y/n answers to the repair prompts.
	 */
	private BufferedReader 	in 				= null;
	/**
	 * Opened only in the metadata and content modes; the true flag makes each println flush at
	 * once.
	 */
	private PrintWriter 	csvout 			= null;
	/**
	 * When false, processMissingContent skips every document, since unlicensed content would not
	 * be indexed.
	 */
	private boolean			contentlicensed	= true;
	/**
	 * Taken from the index server's enableContentIndexing setting; when false,
	 * processMissingContent skips every document.
	 */
	private boolean			contentindexenabled	= true;
	/**
	 * Counts handles that indexThisChunk indexed in full.
	 */
	private int				fullindexedcount	= 0;
	/**
	 * Counts single handles that only the fallback index call accepted.
	 */
	private int				metaindexedcount	= 0;
	/**
	 * Index server configuration; supplies IDOLServerHost, aciPort and enableContentIndexing.
	 */
	private Properties ixprops = null;
	private int				notdeletedcount = 0;
	/**
	 * String handles found in the index whose objects the repository no longer returns;
	 * deleteHandles sends them to the index server.
	 */
	private Vector			vnotdeleted		= null;
	/**
	 * String handles whose index entry is missing or whose parents differ; created only in parents
	 * mode.
	 */
	private Vector			mismatchlist	= null;
	private int				mismatchcount	= 0;

	/**
	 * Static because setupLogging reads it; the constructor sets it before calling setupLogging.
	 */
	public static boolean 	debug 			= false;
	/**
	 * FileOutputStream is opened without append, so every metadata or content run overwrites this
	 * file.
	 */
	String csvname = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs"
			+ File.separator + "indexverification.csv";
	
	/**
	 * Receives the index and delete calls made by the repair steps.
	 */
	IndexServer 		xserver = null;
	SearchServer 		sserver = null;
	/**
	 * Loaded only in content mode; isIndexEnabled looks up each document's MIME type in it.
	 */
	DSMimeType[]		mtypes = null;
	
	/**
	 * Longest property value kept in a CSV row; a 45-character value becomes its first 30
	 * characters plus "...".
	 */
	private static int maxlen = 30;
	protected static Logger log = Logger.getLogger(IndexVerifier.class);

	/**
	 * The order matters: debug must be set before setupLogging reads it, the session must exist
	 * before isEnabled is called, and ixprops must be loaded before enableContentIndexing is read.
	 */
	public IndexVerifier(boolean debug) throws Exception {
		IndexVerifier.debug = debug;
		session = getSession();
		classmap = new HashMap();
		notindexed = new Vector();
		in = new BufferedReader(new InputStreamReader(System.in));
		setupLogging();
		xserver = getIndexServer();
		sserver = getSearchServer();
		ixprops = getIndexServerConfig();
		String value = ixprops.getProperty("enableContentIndexing");
		// A missing or empty value counts as enabled, and any other value enables indexing only if
		// it equals "true" exactly, so "TRUE" disables it.
		contentindexenabled = (value==null || value.length()==0?true:value.equals("true"));
		vnotdeleted = new Vector();
		// Reads the content license flag from the session's feature check; processMissingContent
		// consults it for every document.
		contentlicensed = session.isEnabled(20L);
	}
	
	/**
	 * Reads the RMI port from Monitor.xml found relative to the working directory, sets it as a
	 * system property before the factory looks the server up, and opens a session with a
	 * credential fetched from the monitor service. Every failure, including the null-session
	 * DSException thrown inside the try, leaves as a DSException of type CAUGHT_EXCEPTION.
	 */
	private DSSession getSession() throws DSException {
		DSSession session = null;
		try {
			MonitorConfig mc = MonitorConfig.getConfig(".." + File.separator
					+ "config" + File.separator + "Monitor.xml");
			String sRMIPort = mc.getRMIPortNumber();
			// Set before createServer and the lookups so that the connection code can read the
			// port.
			System.setProperty("com.cymelia.docushare.rmi.port", sRMIPort);
			DSFactorySpiImpl factory = new DSFactorySpiImpl();
			DSServer server = factory.createServer(DSConnect.lookup(
					"DSServer", ServiceLocator.OPS));
			DSService svc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);

			// The same fixed string is passed as the first argument of every later index server
			// call.
			DSCredential cred = svc.getCredential("123");

			session = server.createSession(cred);
			if (session == null) {
				log.error("Cannot get session.");
				throw new DSException(DSException.CANNOT_GET_SESSION,
						"Cannot get session.");
			}
		} catch (Exception e) {
			log.error("getSession: Caught exception: " + e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, e);
		}
		return session;
	}
	
	/**
	 * Assigns the field as well as returning it; the constructor then stores the same reference
	 * again. A null connection is logged and rethrown like any other failure.
	 */
	private IndexServer getIndexServer() throws Exception {
		try {
			xserver = (IndexServer) DSConnect.connect("IndexServer", ServiceLocator.OPS);
			if (xserver == null) {
				log.error("Cannot connect to the index server.");
				throw new Exception("Cannot connect to the index server.");
			}
		} catch (Exception e) {
			log.error("getIndexServer: Caught exception: " + e.getMessage());
			throw e;
		}
		return xserver;
	}
	
	/**
	 * Works like getIndexServer, for the search server.
	 */
	private SearchServer getSearchServer() throws Exception {
		try {
			sserver = (SearchServer) DSConnect.connect("SearchServer", ServiceLocator.OPS);
			if (sserver == null) {
				log.error("Cannot connect to the search server.");
				throw new Exception("Cannot connect to the search server.");
			}
		} catch (Exception e) {
			log.error("getSearchServer: Caught exception: " + e.getMessage());
			throw e;
		}
		return sserver;
	}

	/**
	 * Dispatches on option: null for metadata, then "content", "deleted" or "parents"; any other
	 * value only reaches the cleanup. An exception from any mode is caught at the end, the CSV and
	 * session are closed, and it is not rethrown, so main only sees exceptions from the
	 * constructor.
	 */
	public void run(String option) throws Exception {
		try {
			
			if (option==null) {
				log.info("\nMetadata Index verification:");
				// Truncates the CSV before any row is written; processMissingHandle appends one
				// row per missing handle.
				csvout = new PrintWriter(new FileOutputStream(csvname), true);
				getClassesInfo();
				long searchtotalcount = getSearchTotalCount();
				log.info("Total indexed count = " + searchtotalcount);
				log.info("\nComparing object count and indexed count by class name:");
				Set set = classmap.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					String clsname = (String) it.next();
					// Values in classmap are Integer and are unboxed here.
					int count = (Integer) classmap.get(clsname);
					// Classes with no objects are skipped, since nothing of theirs can be missing
					// from the index.
					if (count == 0) {
						continue;
					}
					// This count is only logged; findMissingObjects finds the missing handles by
					// itself, chunk by chunk.
					long searchcount = getSearchCount(clsname);
					log.info("\n  classname = " + clsname
							+ "; object count = " + count
							+ "; indexed count = " + searchcount);
					// Adds each unindexed handle to notindexed, writes a CSV row for it and puts
					// it in the recovery table.
					findMissingObjects(clsname);
				}
				if (notindexed.size() != 0) {
					log.info("\nDo you want to index the missing handles?(y|n)");
					String s = in.readLine();
					// Only answers that begin with a lowercase y start the reindexing.
					if (s.startsWith("y")) {
						Properties props = new Properties();
						String propname = "disableJobFailureCounting";
						props.setProperty(propname, "true");
						// disableJobFailureCounting is set to true on the index server for the
						// reindexing batches and set back to false afterwards.
						xserver.execute("123", "setConfig", props, null);
						log.info("-------");
						log.info("Indexing the missing handles...\n");
						// Drains notindexed in batches of chunksize, so the list is empty
						// afterwards.
						indexMissingHandles();
						log.info(" ");
						log.info("Full Indexed count     = " + fullindexedcount);
						log.info("Metadata Indexed count = " + metaindexedcount);
						log.info("Total Indexed count    = "
								+ (fullindexedcount + metaindexedcount));
						props.setProperty(propname, "false");
						xserver.execute("123", "setConfig", props, null);
					}
				}
				log.info(" ");
				log.info("Done.");
			}
			else if (option.equals("content")) {
				log.info("\nContent Index verification:");
				// Must be loaded before the chunk walk, because processMissingContent calls
				// isIndexEnabled, which reads mtypes.
				mtypes = (DSMimeType[])session.getServerProperty("mimeTypes");
				csvout = new PrintWriter(new FileOutputStream(csvname), true);
				// After this call classmap holds only content-indexable classes whose original
				// class is Document.
				getDocumentClassesInfo();
				// The sum of per-class index counts over the same classes as above, not the whole
				// index.
				long searchtotalcount = getDocumentSearchTotalCount();
				log.info("Total documents indexed count\t= " + searchtotalcount);
				log.info("\nComparing object count and indexed count by class name:");
				Set set = classmap.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					String clsname = (String) it.next();
					int count = (Integer) classmap.get(clsname);
					if (count == 0) {
						continue;
					}
					long searchcount = getSearchCount(clsname);
					log.info("\n  classname = " + clsname
							+ "; object count = " + count
							+ "; indexed count = " + searchcount);
					
					// Handles that count go into notindexed, but this branch only reports
					// missingcount and has no repair prompt.
					findMissingContents(clsname);
				}
				
				log.info(" ");
				log.info("Total number of documents with no indexed content = " + missingcount);
				log.info("Done.");
			}
			else if (option.equals("deleted")) {
				log.info("\nDeleted objects verification:");
				// No CSV file is opened in this mode.
				getClassesInfo();
				long searchtotalcount = getSearchTotalCount();
				log.info("Total indexed count = " + searchtotalcount);
				log.info("\nComparing object count and indexed count by class name:");
				Set set = classmap.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					String clsname = (String) it.next();
					int count = (Integer) classmap.get(clsname);
					// The index count is taken before the zero test, so a class with no objects
					// left but with index entries is still examined; those entries are all stale.
					long searchcount = getSearchCount(clsname);
					if (count == 0 && searchcount == 0) continue;
					log.info("\n  classname = " + clsname
							+ "; object count = " + count
							+ "; indexed count = " + searchcount);
					// Appends stale handles to vnotdeleted.
					findObjectsNotDeletedInIndex(clsname);
				}
				
				if (vnotdeleted.size() != 0) {
					// Captured before deleteHandles because, above searchchunksize, deleteHandles
					// removes entries from vnotdeleted while it batches them.
					int delcount = vnotdeleted.size();
					log.info("\n-------------------");
					log.info("\nTotal handles found not deleted = " + vnotdeleted.size());
					log.info("\nDo you want to delete these handles in IDOL?(y|n)");
					String s = in.readLine();
					if (s.startsWith("y")) {
						log.info("-------");
						log.info("Deleting the handles...\n");
						deleteHandles();
						log.info(" ");
						log.info("Deleted count = " + delcount);
					}
				}
				log.info(" ");
				log.info("Done.");
			}
			else if (option.equals("parents")) {
				log.info("\nParents verification:");
				// Only this mode creates mismatchlist; the chunk methods append to it.
				mismatchlist = new Vector();
				getClassesInfo();
				Set set = classmap.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					String clsname = (String) it.next();
					// User and Group objects are not checked for parents.
					if (clsname.equals("User")) continue;
					if (clsname.equals("Group")) continue;
					int count = (Integer) classmap.get(clsname);
					if (count == 0) continue;
					log.info("\n  classname = " + clsname
							+ "; object count = " + count);
					// Appends handles with a missing index entry or differing parents to
					// mismatchlist and to mismatchcount.
					findStaleParentsInIndex(clsname);
				}
				
				if (mismatchlist.size() != 0) {
					log.info("\nDo you want to index the missed handles?(y|n)");
					String s = in.readLine();
					if (s.startsWith("y")) {
						log.info("-------");
						log.info("Indexing the missed handles...\n");
						// Drains mismatchlist in batches through indexThisChunk.
						indexFoundHandles();
						log.info(" ");
						log.info("Total Indexed count = "
								+ (fullindexedcount + metaindexedcount));
					}
				}
				log.info(" ");
				log.info("Done.");
			}
			// Fields are set to null so that a second cleanup call does not try to close them
			// again.
			if(session != null){
				try{
					session.close();
				}catch(Exception se){}
				session = null;
			}
			if(csvout != null){
				try{
					csvout.close();
				}catch(Exception ie){}
				csvout = null;
			}
		}catch(Exception e){
			if(csvout != null){
				try{
					csvout.close();
				}catch(Exception ie){}
			}
			if(session != null){
				try{
					session.close();
				}catch(Exception se){}
			}
		}
	}

	/**
	 * Fills classmap with every class except Object and except those whose original class is
	 * Rendition or Version, whose counts are only subtracted. Example: 1000 instances, 50 deleted,
	 * 100 renditions and 200 versions give a total of 1000 - 50 - 300 = 650.
	 */
	private void getClassesInfo() throws Exception {
		log.info("\nObject counts by class name: ");
		long totalCount = 0;
		int totalRenditionCount = 0;
		int totalVersionCount = 0;
		int totalDocumentCount = 0;
		DSClass[] cls = session.getDSClasses();
		for (int i = 0; i < cls.length; i++) {
			String classname = cls[i].getName();
			String baseclsname = cls[i].getOriginalClassName();
			// The Object class is skipped.
			if (!classname.equals("Object")) {
				int classCount = session.getInstanceCount(classname, true);
				// Renditions and versions are kept out of classmap, so no mode walks them.
				if (baseclsname.equals("Rendition")) {
					totalRenditionCount += classCount;
				} else if (baseclsname.equals("Version")) {
					totalVersionCount += classCount;
				} else {
					if (baseclsname.equals("Document")) {
						totalDocumentCount += classCount;
					}
					totalCount += classCount;
					classmap.put(classname, new Integer(classCount));
					log.info("  classname = " + classname + "; count = "
							+ classCount);
				}
			}
		}
		// getInstanceCount(null) counts across all classes; deleted objects are then taken out of
		// that count.
		int totaldbcount = session.getInstanceCount(null)
				- session.getDeletedObjectCount();
		totalObjCount = totaldbcount - (totalRenditionCount + totalVersionCount);
		log.info("Total object count = " + totalObjCount);
		
	}

	/**
	 * Unlike getClassesInfo, classmap gets only classes that are content-indexable and whose
	 * original class is Document. A content-indexable class of another base type is left out
	 * without a log line.
	 */
	private void getDocumentClassesInfo() throws Exception {
		log.info("\nObject counts by document class name: ");
		long totalCount = 0;
		int totalRenditionCount = 0;
		int totalVersionCount = 0;
		int totalDocumentCount = 0;
		DSClass[] cls = session.getDSClasses();
		for (int i = 0; i < cls.length; i++) {
			String classname = cls[i].getName();
			String baseclsname = cls[i].getOriginalClassName();
			// The test for content indexing runs first, so a non-indexable Document class is
			// logged and skipped.
			if (!cls[i].isContentIndexable()) {
				log.info("  classname = " + classname + " is not enabled for content indexing - skipping.");
			} else if (baseclsname.equals("Document")) {
				int classCount = session.getInstanceCount(classname, true);
				totalCount += classCount;
				classmap.put(classname, new Integer(classCount));
				log.info("  classname = " + classname + "; count = "
						+ classCount);
			}
		}
		
		log.info("\nTotal documents object count enabled for content indexing\t= " + totalCount);
		
	}

	/**
	 * A wildcard contains query with limit 0 and a one-row window; getUnconstrainedTotal gives the
	 * number of matching entries without walking the results.
	 */
	private long getSearchTotalCount() throws Exception {
		DSQuery query = new DSQuery(DSQuery.contains(null,"*"));
		query.setLimit(0);
		DSResultIterator it = session.search(query,0,1);
		long count = it.getUnconstrainedTotal();
		it.close();
		it = null;
		return count;
	}
	
	/**
	 * Sums getSearchCount over the keys of classmap, so it must run after classmap has been
	 * filled.
	 */
	private long getDocumentSearchTotalCount() throws Exception {
		long searchcount = 0l;
		Set set = classmap.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			String clsname = (String) it.next();
			searchcount += getSearchCount(clsname);
		}
		return searchcount;
	}
	
	/**
	 * Counts index entries whose classname field matches clsname, the same way getSearchTotalCount
	 * counts all entries.
	 */
	private long getSearchCount(String clsname) throws Exception {
		DSQuery query = new DSQuery(DSQuery.matches("classname",clsname));
		query.setLimit(0);
		DSResultIterator it = session.search(query,0,1);
		long count = it.getUnconstrainedTotal();
		it.close();
		it = null;
		
		return count;
	}

	/**
	 * Streams the class's handles, without properties, in chunks of chunksize and passes each
	 * chunk to findMissingObjectsInChunk. startix and endix are used only in debug logs; for 250
	 * objects they give 0-100, 100-200 and 200-250.
	 */
	private void findMissingObjects(String clsname) throws Exception {
		DSObjectIterator oit = session.instances(clsname,DSSelectSet.NO_PROPERTIES);
		
		// The size check guarantees that the first getNextChunk below returns a non-null chunk, so
		// chunk.size() can be called on it.
		if (oit==null || oit.size()==0) {
			if (log.isDebugEnabled()) log.debug("There are no " + clsname + " objects in the database." );
			return;
		}
		
		int startix = 0;
		Vector chunk = getNextChunk(oit);
		int endix = startix + chunk.size();
		
		while (chunk != null) {
			if (log.isDebugEnabled()) log.debug("  Processing " + clsname + " chunk(" + startix + " - " + endix +")...");
			findMissingObjectsInChunk(chunk);
			// The chunk is cleared after the check, because any sub-chunks made while halving it
			// are separate copies.
			chunk.clear();
			chunk = null;
			chunk = getNextChunk(oit);
			startix = endix;
			endix = startix + (chunk==null?0:chunk.size());
		}
		
		if (oit != null) {
			oit.close();
			oit = null;
		}
	}
	
	/**
	 * Same chunk walk as findMissingObjects, but each chunk goes to findMissingContentsInChunk.
	 */
	private void findMissingContents(String clsname) throws Exception {
		DSObjectIterator oit = session.instances(clsname,DSSelectSet.NO_PROPERTIES);
		
		if (oit==null || oit.size()==0) {
			if (log.isDebugEnabled()) log.debug("There are no " + clsname + " objects in the database." );
			return;
		}
		
		int startix = 0;
		Vector chunk = getNextChunk(oit);
		int endix = startix + chunk.size();
		
		while (chunk != null) {


			if (log.isDebugEnabled()) log.debug("  Processing " + clsname + " chunk(" + startix + " - " + endix +")...");
			findMissingContentsInChunk(chunk);
			chunk.clear();
			chunk = null;
			chunk = getNextChunk(oit);
			startix = endix;
			endix = startix + (chunk==null?0:chunk.size());
		}

		
		if (oit != null) {
			oit.close();
			oit = null;
		}
	}
	
	/**
	 * Works from the index side: the class's index entries are paged through and each page is
	 * checked against the repository. If the repository has none of the class's objects, every
	 * indexed entry is stale, and all of them are fetched in one query.
	 */
	private void findObjectsNotDeletedInIndex(String clsname) throws Exception {
		try {
			DSObjectIterator oit = session.instances(clsname, DSSelectSet.NO_PROPERTIES);
			
			long scount = getSearchCount(clsname);
			if (oit==null || oit.size()==0) {
				if (log.isDebugEnabled()) log.debug("  There are no " + clsname + " objects in the database." );
				if (scount == 0) {
					if (log.isDebugEnabled()) log.debug("  There are no " + clsname + " objects indexed in IDOL." );
					return;
				}
				if (log.isDebugEnabled()) log.debug("  There are " + scount + " " + clsname + " objects indexed in IDOL." );
				// Starts at 1 and asks for scount+1 results, collecting up to scount handles.
				Vector result = search(clsname, 1, scount, scount+1);
				if (result != null) {
					if (log.isDebugEnabled()) log.debug("  Adding " + result.size() + " " + clsname + " handles to notDeleted list...");
					for (int i=0;i<result.size(); i++) {
						DSHandle h = (DSHandle)result.elementAt(i);
						vnotdeleted.addElement(h.toString());
						log.info("    * " + (++notdeletedcount) + ": " + h.toString() + " is not deleted.");
					}
				}
				return;
			}
			else oit.close();
			oit = null;
			
			// Example: scount 1200 gives pages of 500 starting at 1, 501 and 1001; the last page
			// holds 200, so endix becomes 1201, the next startix exceeds 1200 and the loop breaks.
			long count = Math.min(searchchunksize, scount);
			int startix = 1;
			Vector chunk = search(clsname, startix, count, scount);
			int endix = startix + (chunk==null?0:chunk.size());
			
			// search returns null when a page is empty, which also ends the loop.
			while (chunk != null) {
				if (log.isDebugEnabled()) log.debug("    Processing " + clsname + " chunk(" + startix + " - " + endix +")...");
				findNotDeletedInChunk(chunk);
				chunk.clear();
				chunk = null;
				
				startix = endix;
				if (startix > scount) break;
				chunk = search(clsname, startix, count, scount);
				endix = startix + (chunk==null?0:chunk.size());
			}

			return;
		}catch(Exception e){
			log.error("findObjectsNotDeletedInIndex: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Loads full objects, not bare handles, in chunks of chunksize and hands each chunk to
	 * findStaleParentsInChunk with the class name, which is needed to find container link types.
	 */
	private void findStaleParentsInIndex(String clsname) throws Exception{
		DSObjectIterator oit = session.instances(clsname, DSSelectSet.ALL_PROPERTIES);
		
		if (oit==null || oit.size()==0) {
			if (log.isDebugEnabled()) log.debug("There are no " + clsname + " objects in the database." );
			return;
		}
		
		int startix = 0;
		Vector chunk = getNextObjChunk(oit);
		int endix = startix + chunk.size();
		
		while (chunk != null) {
			if (log.isDebugEnabled()) log.debug("    * Processing: " + clsname + " chunk(" + startix + " - " + endix +")...");
			findStaleParentsInChunk(chunk, clsname);
			chunk.clear();
			chunk = null;
			chunk = getNextObjChunk(oit);
			startix = endix;
			endix = startix + (chunk==null?0:chunk.size());
		}
		
		if (oit != null) {
			oit.close();
			oit = null;
		}
	}

	/**
	 * Finds unindexed handles by counting, not by listing. One query matches all handles of the
	 * chunk: 0 hits means all are missing, a hit count equal to the chunk size means none are, and
	 * anything in between halves the chunk and recurses. Example: 100 handles with 97 hits split
	 * into 50 and 50; the full half stops, and the half with 47 hits splits again until single
	 * handles with 0 hits are left.
	 */
	private void findMissingObjectsInChunk(Vector chunk) throws Exception {
		if (chunk == null || chunk.size()==0) return;

		DSQuery query = new DSQuery(DSQuery.matches("handle",
					handlesToString(chunk)));
		query.setLimit(0);
		
		DSResultIterator it = null;
		int retry = 0;
		// A failed search is retried after 1 s; the fourth retry rethrows, so there are at most
		// four attempts.
		while (true){
			try{
				it = session.search(query, 0, 1);
				
				try {
					// A 100 ms pause after each successful query spaces out the requests made by
					// the halving.
					Thread.sleep(100);
				}catch(Exception te){}
				break;
			}catch(Exception se){
				retry++;
				log.error("  Search error: " + se.getMessage());
				if (retry > 3) throw se;
				try {
					Thread.sleep(1000);
				}catch(Exception te){}
				
				log.info("  Retrying (" + retry + ")...");
				continue;
			}
		}
		
	    long count = it==null?0:it.getUnconstrainedTotal();

	    // Each handle here is counted, written to the CSV, queued for reindexing and added to the
	    // recovery table with a note.
	    if (count == 0) {
			for (int i=0; i<chunk.size();i++) {
				String handle = (String)chunk.elementAt(i);
				log.info("    * " + (++missingcount) + " " + handle + " is not indexed.");
				processMissingHandle(handle);
				DSHandle dshandle = new DSHandle(handle);
				notindexed.addElement(dshandle);				
				((DSAdminSession)session).indexRecoveryAdd(dshandle, "verifyindex: missing index", null, new java.util.Date());
			}
			return;
		}
		
	    // A count greater than the chunk size matches neither this test nor the split below, so
	    // such a chunk is left alone.
	    if (count == chunk.size()) return;
	    
		if (count <= chunk.size()) {
			// Chunks of size 1 are settled by the two tests above, so neither half is ever empty.
			// For 7 handles the halves are 3 and 4.
			int chunksize1 = chunk.size()/2;
			int chunksize2 = chunk.size() - chunksize1;
			
			Vector chunk1 = getChunk(chunk,0,chunksize1);
			findMissingObjectsInChunk(chunk1);
			chunk1.clear();
			chunk1 = null;
			
			Vector chunk2 = getChunk(chunk,chunksize1,chunksize2);
			findMissingObjectsInChunk(chunk2);
			chunk2.clear();
			chunk2 = null;
		}
	}
	
	/**
	 * Same halving as findMissingObjectsInChunk, but the count is the number of handles returned
	 * by search3, which keeps only hits with a non-empty summary text. A handle still counts as
	 * missing only if processMissingContent agrees, and the log warns when it is also absent from
	 * the recovery table.
	 */
	private void findMissingContentsInChunk(Vector chunk) throws Exception {
		if (chunk == null || chunk.size()==0) return;

		if (log.isDebugEnabled()) log.debug("    * searching on chunk, size = " + chunk.size());
		Vector vh = search3(chunk);
		int count = (vh==null?0:vh.size());
		// search3 returns null when there are no hits and an empty vector when every hit had an
		// empty summary; both mean no handle in the chunk has text.
		if (vh==null || vh.size()==0) {
			if (log.isDebugEnabled()) log.debug("    * search count is 0; all the handles in this chunk are missing.");
			for (int i=0; i<chunk.size();i++) {
				String handle = (String)chunk.elementAt(i);
				boolean added = processMissingContent(handle);
				if (added) {
					boolean inRecoveryTable = session.getAdminSession().indexRecoveryContainsHandle(new DSHandle(handle));
					notindexed.addElement(new DSHandle(handle));				
					log.info("    * " + (++missingcount) + ": " + handle + " has no indexed content." + (inRecoveryTable?"":" WARNING: This handle is NOT in the recoverIndex Table."));
				}
			}
			return;
		}
		
	    // Equal counts mean every handle in the chunk has indexed text.
	    if (count == chunk.size()) return;
	    
		if (count <= chunk.size()) {
			int chunksize1 = chunk.size()/2;
			int chunksize2 = chunk.size() - chunksize1;
			
			Vector chunk1 = getChunk(chunk,0,chunksize1);
			findMissingContentsInChunk(chunk1);
			chunk1.clear();
			chunk1 = null;
			
			Vector chunk2 = getChunk(chunk,chunksize1,chunksize2);
			findMissingContentsInChunk(chunk2);
			chunk2.clear();
			chunk2 = null;
		}
	}
	
	/**
	 * Takes DSHandle objects returned by the index and asks the repository for them: if none come
	 * back, all are stale; if fewer come back, the chunk is halved and each half checked again; if
	 * all come back, none are stale. Example: 500 handles with 498 found split into 250 and 250,
	 * and so on down to the two missing ones.
	 */
	private void findNotDeletedInChunk( Vector chunk) throws Exception
	{
		if (chunk == null || chunk.size()==0) return;

		DSObjectIterator oit = null;
		try {
			if (log.isDebugEnabled()) log.debug("    * getting objects for chunk, size = " + chunk.size());
            // Only existing objects are returned, so the size of the result counts the handles
            // that are still live.
            oit = session.getObjects((DSHandle[])chunk.toArray(new DSHandle[0]), DSSelectSet.NO_PROPERTIES);
		
			if (oit==null || oit.size()==0) {
				if (log.isDebugEnabled()) log.debug("    * getObjects count is 0; all the handles in this chunk (" + chunk.size() + ") are not deleted.");
				for (int i=0; i<chunk.size(); i++) {
					DSHandle handle = (DSHandle)chunk.elementAt(i);
					vnotdeleted.addElement(handle.toString());
					log.info("    * " + (++notdeletedcount) + ": " + handle.toString() + " is not deleted.");
				}
			}
			else {
				// Only the case where fewer objects come back than were asked for is split.
				if (oit.size() != chunk.size()) {
					if (oit.size() < chunk.size()) {
						if (log.isDebugEnabled()) log.debug("    * splitting the chunk in half...");
						int chunksize1 = chunk.size()/2;
						int chunksize2 = chunk.size() - chunksize1;
					
						Vector chunk1 = getChunk(chunk,0,chunksize1);
						findNotDeletedInChunk(chunk1);
						chunk1.clear();
						chunk1 = null;
					
						Vector chunk2 = getChunk(chunk,chunksize1,chunksize2);
						findNotDeletedInChunk(chunk2);
						chunk2.clear();
						chunk2 = null;
					}
				}			
			}
			
			// The iterator is closed on the normal path here and on the error path in the catch
			// before the rethrow.
			if (oit != null) {
				oit.close();
				oit = null;
			}
	
		} catch(Exception e) {
			log.error("findNotDeletedInChunk: caught exception: " + e + "; " + e.getMessage());
			if (oit != null) {
				oit.close();
				oit = null;
			}
			throw e;
		}
	}
	
	/**
	 * Compares the parents stored in the index with the parents computed from the repository for
	 * each object in the chunk. A handle is added to mismatchlist when the index has no entry for
	 * it, or when either its full ancestor list or its direct-container list differs. If no
	 * container link types exist for the class, getParents returns null and the chunk is skipped.
	 */
	private void findStaleParentsInChunk( Vector chunk, String classname) throws Exception {
		if (chunk == null || chunk.size()==0) return;
		
		try {
			// getParents needs DSHandle objects, while search2 below needs handle strings.
			Vector vdshandles = getDSHandles(chunk);
            Map pmap = getParents(vdshandles, classname);
            vdshandles.clear();
            vdshandles = null;
            
            if (pmap == null) {
    			return;
            }
   		
            // Both maps are keyed by handle string and hold Vectors of parent handle strings.
            Map dbparentsmap = (Map)pmap.get("parents");
            Map dbdirparentsmap = (Map)pmap.get("directparents");
            
			Vector vshandles = getStringHandles(chunk);
            Map smap = search2(vshandles);
            
            // No index result at all means that no object of the chunk has an entry, so the whole
            // chunk is treated as mismatched.
            if (smap == null || smap.size()==0) {
            	log.info("findStaleParentsInChunk: No search result. Adding all handles to the mismatch list...");
            	addToMismatchList(vshandles);
            	vshandles.clear();
            	vshandles = null;
            	return;
            }
            else {
            	vshandles.clear();
            	vshandles = null;
            }

        	for (int i=0; i< chunk.size();i++) {
        		DSObject obj = (DSObject)chunk.elementAt(i);
        		String shandle = obj.getHandle().toString();
        		// These are null when an object has no container links; vectorEquals treats two
        		// nulls as equal, so an object with no parents on either side matches.
        		Vector dbparents = (Vector)dbparentsmap.get(shandle);
        		Vector dbdirparents = (Vector)dbdirparentsmap.get(shandle);
            	
				Vector vps = (Vector)smap.get(shandle);

				
				if (vps == null) {
        			if (log.isDebugEnabled()) log.debug("findStaleParentsInChunk: map from search is null - counting as mismatch.");
        			mismatchlist.addElement(shandle);
        			mismatchcount++;
        			log.info("  * " + mismatchcount + ": missed handle: " + shandle);
            	}
				else {
					// The order, ancestors at 0 and direct parents at 1, is set by search2.
					Vector ixparents = (Vector)vps.elementAt(0);
					Vector ixdirparents = (Vector)vps.elementAt(1);
					if (!vectorEquals(dbparents,ixparents) || !vectorEquals(dbdirparents,ixdirparents)) {
						mismatchlist.addElement(shandle);
						mismatchcount++;
						log.info("  * " + mismatchcount + ": missed handle: " + shandle);
					}
				
					if (ixparents != null) {
						ixparents.clear();
						ixparents = null;
					}
					if (ixdirparents != null) {
						ixdirparents.clear();
						ixdirparents = null;
					}
				}

				// Clears the Vectors held inside the maps once this handle has been compared.
				if (dbparents != null) {
					dbparents.clear();
					dbparents = null;
				}
				if (dbdirparents != null) {
					dbdirparents.clear();
					dbdirparents = null;
				}
				if (vps != null) {
					vps.clear();
					vps = null;
				}
        	}

	        

        	// Clears the maps so that their contents do not outlive the chunk.
        	if(smap != null){
        		
        		smap.clear();
        		smap = null;
        	}
    	    
    	    if (dbparentsmap != null) {
				dbparentsmap.clear();
				dbparentsmap = null;
			}
    	    if (dbdirparentsmap != null) {
    	    	dbdirparentsmap.clear();
    	    	dbdirparentsmap = null;
			}
    	    if (pmap != null) {
    	    	pmap.clear();
    	    	pmap = null;
    	    }
            
    	}catch(Exception e){
			log.error("findStaleParentsInChunk: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}

	}
	
	/**
	 * getNextFoundChunk removes handles from mismatchlist, so the loop ends when the list is
	 * empty; startix is only used to label the log lines.
	 */
	private void indexFoundHandles() throws Exception {
		
		Vector chunk = getNextFoundChunk(mismatchlist,chunksize);
		int startix = 0;

		while(chunk != null && chunk.size() != 0){
			log.info ("Indexing chunk(" + startix + " - " + (startix+chunk.size()) +")...");
			indexThisChunk(chunk);
			startix += chunk.size();
			chunk = getNextFoundChunk(mismatchlist,chunksize);
		}
	}

	/**
	 * Works like indexFoundHandles, but getNextMissingChunk also turns the DSHandle objects in
	 * notindexed into strings.
	 */
	private void indexMissingHandles() throws Exception {
		
		Vector chunk = getNextMissingChunk(notindexed,chunksize);
		int startix = 0;

		while(chunk != null && chunk.size() != 0){
			log.info ("Indexing chunk(" + startix + " - " + (startix+chunk.size()) +")...");
			indexThisChunk(chunk);
			startix += chunk.size();
			chunk = getNextMissingChunk(notindexed,chunksize);
		}

	}
	
	/**
	 * Sends a batch of string handles for indexing. On success they are counted and removed from
	 * the recovery table, and a failure of that removal is only logged. On failure the batch is
	 * halved and each half retried, down to single handles, which are then retried once through
	 * the extra-argument index call and counted in metaindexedcount. Example: 100 handles with one
	 * bad handle end in about seven levels of halving and one fallback call.
	 */
	private void indexThisChunk(Vector chunk) throws Exception {
		if (chunk == null || chunk.size()==0) return;
		try { 

            xserver.index("123", chunk, null, null);
            
            printIndexedHandles("  Indexed: ", chunk, null);
            fullindexedcount += chunk.size();
            
            Vector vdsh = null;
            try {
				vdsh = dsHandlesFromStringHandles(chunk);
				// indexRecoveryRemove takes DSHandle objects, so the strings are converted first.
				session.getAdminSession().indexRecoveryRemove(vdsh);
			}catch(Exception re){
				log.error("Error removing handles in recoverIndex list: " + re.getMessage()); 
			}
			
			if (vdsh != null) {
				vdsh.clear();
				vdsh = null;
			}
			
		}catch(Exception e){
			if (chunk.size() == 1) {
				String msg = e.getMessage();
				// Long error messages are cut to their first 60 characters plus "...".
				if (msg != null && msg.length() > 60) msg = msg.substring(0,60) + "...";
				log.info("    Error indexing " + vectorToString(chunk) + ": " + msg);
				try {
					// Success here is counted as metadata-only, and the handle is not removed from
					// the recovery table.
					xserver.index("123", chunk, null, null, new Boolean(true));
					
					printIndexedHandles("  Indexed metadata: ", chunk, null);
		            metaindexedcount += chunk.size();
		            
				}catch(Exception e2) {
					printIndexedHandles("  Error indexing metadata: ", chunk, e2.getMessage());
				}
				return;
			}
			int chunksize1 = chunk.size()/2;
			int chunksize2 = chunk.size() - chunksize1;
					
			Vector chunk1 = getChunk(chunk,0,chunksize1);
			indexThisChunk(chunk1);
			chunk1.clear();
			chunk1 = null;
					
			Vector chunk2 = getChunk(chunk,chunksize1,chunksize2);
			indexThisChunk(chunk2);
			chunk2.clear();
			chunk2 = null;
		}
	}

	/**
	 * Returns a copy of up to count elements from index start on; it returns null when the source
	 * is null or empty, when start is past the end or when count is 0. Example: from 5 elements,
	 * start 3 and count 4 give elements 3 and 4.
	 */
	private Vector getChunk(Vector from, int start, int count) {
		if (from == null || from.size() == 0) return null;
		if (start >= from.size() || count == 0) return null;
		int mycount = 0;
		Vector chunk = new Vector(count);
		for (int i = start; i< from.size();i++) {
			chunk.addElement(from.elementAt(i));
			mycount++;
			if (mycount >= count) break;
		}
		return chunk;
	}
	
	/**
	 * Joins string handles with a backslash-comma, the separator used in the repository's matches
	 * query. Example: ["a","b"] gives a\,b.
	 */
	private static String handlesToString(Vector handles) {
		if (handles == null) return null;
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < handles.size();i++) {
				buf.append((String) handles.elementAt(i));
				if (i+1 < handles.size()) buf.append("\\,");
		}
		return buf.toString();
	}
	
	/**
	 * Joins with a plain comma for the ACI MATCH field text. Example: ["a","b"] gives a,b.
	 */
	private static String handlesToString2(Vector handles) {
		if (handles == null) return null;
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < handles.size();i++) {
				buf.append((String) handles.elementAt(i));
				if (i+1 < handles.size()) buf.append(",");
		}
		return buf.toString();
	}
	
	/**
	 * Returns up to chunksize handle strings, or null once the iterator is exhausted, which ends
	 * the callers' loops.
	 */
	private Vector getNextChunk(DSObjectIterator objit) throws Exception {
		Vector vchunk = new Vector();
		int count = 0;
		
		while (objit.hasNext()) {
			String h = objit.nextObject().getHandle().toString();
			
			vchunk.addElement(h);
			count++;
			if (count == chunksize) break;
		}
		if (vchunk.size()==0) return null;
		else return vchunk;
	}
	
	/**
	 * Like getNextChunk, but keeps the DSObject itself, which findStaleParentsInChunk needs for
	 * its handle.
	 */
	private Vector getNextObjChunk(DSObjectIterator objit) throws Exception {
		Vector vchunk = new Vector();
		int count = 0;
		
		while (objit.hasNext()) {
			DSObject obj = objit.nextObject();
			vchunk.addElement(obj);
			count++;
			if (count >= chunksize) break;
		}
		if (vchunk.size()==0) return null;
		else return vchunk;
	}

	/**
	 * Routes log4j output both to the console, message only, and to a rolling file in the logs
	 * directory that is capped at 1 MB with five backups. The debug flag lowers the level of this
	 * class's logger only. The commons-logging properties pick SimpleLog with timestamps and limit
	 * httpclient output to errors.
	 */
	private void setupLogging() {
		String logname = DSMainConstants.DOCUSHARE_DIR + File.separator + "logs" + File.separator + "indexverification.log";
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
        // Replaces the console setup that main applied through BasicConfigurator before the
        // constructor ran.
        PropertyConfigurator.configure(log4jprops);
   		if (debug) log.setLevel(Level.toLevel("DEBUG", Level.INFO));
		
   		System.setProperty(
  				"org.apache.commons.logging.Log",
  				"org.apache.commons.logging.impl.SimpleLog"
  				);
  			 System.setProperty(
  				"org.apache.commons.logging.simplelog.showdatetime",
  				"true"
  				);
  			 System.setProperty(
  				"org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient",
  				"error"
  				);
	}
	
	/**
	 * Takes up to chsize handles off the head of the vector, so each call shrinks it; nulls are
	 * skipped and the handles are turned into strings. An empty or null vector gives null.
	 */
	private Vector getNextMissingChunk(Vector vector, int chsize) {
		if (vector == null || vector.size() ==0) return null;
		Vector chunk = new Vector(1);
		DSHandle h;
		int count = 0;
		
		while (vector.size() != 0) {
			h = (DSHandle)vector.remove(0);
			if (h == null) continue;
			chunk.addElement(h.toString());
			count++;
			if (count >= chsize) break;
		}
		
		if (chunk.size()==0) return null;
		else return chunk;
	}
	
	/**
	 * Same as getNextMissingChunk, for a vector that already holds strings.
	 */
	private Vector getNextFoundChunk(Vector vector, int chsize) {
		if (vector == null || vector.size() ==0) return null;
		Vector chunk = new Vector(1);
		String h;
		int count = 0;
		
		while (vector.size() != 0) {
			h = (String)vector.remove(0);
			if (h == null) continue;
			chunk.addElement(h);
			count++;
			if (count >= chsize) break;
		}
		
		if (chunk.size()==0) return null;
		else return chunk;
	}

	/**
	 * Writes one CSV row: the handle, the size for Document-derived objects, then pname = value
	 * for each property descriptor. Values are stripped of commas and control characters and cut
	 * to maxlen. A value that fails to convert is reported on stdout and written as null, which
	 * the string concatenation prints as "null".
	 */
	private void processMissingHandle(String handle) throws Exception {
		try {
			StringBuffer buf = new StringBuffer();
			DSObject obj = session.getObject(new DSHandle(handle));
			buf.append(handle);
			// An object that can no longer be read still gets a row that says so.
			if (obj == null) {
				buf.append(", Object not found.");
				csvout.println(buf.toString());
				return;
			}
			DSProperties props = obj.toProperties();
			DSPropDesc[] pdescs = obj.getPropDescs();
			String pname;
			Object ov;
			String strv;
	
			// isTypeOf decides from the class prefix of the handle, so the DSDocument cast is done
			// only for Document-derived objects.
			if (isTypeOf(session, handle, "Document")) {
				long size = ((DSDocument) obj).getSize();
				buf.append(", size = " + size);
			}
			
			for (int i = 0; i < pdescs.length; i++) {
				pname = pdescs[i].getName();
				ov = props.getPropValue(pname);
				strv = null;
				try {
					strv = getPropVal(pdescs[i],ov);
				} catch(Exception e) {
					System.out.println("Error getting propval for "+pname+": "+e.getMessage());
				}
				if (strv == null || strv.length() == 0) {
				} else {
					strv = cleanupStr(strv);
				}
				buf.append(", " + pname + " = " + strv);
			}
			csvout.println(buf.toString());
			
		} catch (Exception e) {
			System.out.println("Error in processMissingHandle: " + e + ": " + e.getMessage() );
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Decides whether a document without indexed text should count as missing, and writes its CSV
	 * row when it does. Empty documents, MIME types not set for indexing and an unlicensed or
	 * disabled content index return false and are not counted. A null handle or an unreadable
	 * object returns true.
	 */
	private boolean processMissingContent(String handle) throws Exception {
		if (handle==null) return true;
		try {
			StringBuffer buf = new StringBuffer();
			DSObject obj = session.getObject(new DSHandle(handle));
			if (obj == null) {
				buf.append(", Object not found.");
				csvout.println(buf.toString());
				return true;
			}
			
			//Get document size and mimetype
				long size = ((DSDocument) obj).getSize();
				// An empty document has no text to index, so it is not counted.
				if (size == 0) return false;
				String mimetype = ((DSDocument) obj).getContentType();
				// A document with no MIME type is still counted, and its row marks the missing
				// type.
				if (mimetype == null || mimetype.length() == 0) {
					buf.append(handle);
					buf.append(", mimetype not found,");
				} else {
					if (!isIndexEnabled(mimetype) || contentlicensed == false || contentindexenabled == false)  return false;
					buf.append(handle);
				}
			
			DSProperties props = obj.toProperties();
			DSPropDesc[] pdescs = obj.getPropDescs();
			String pname;
			Object ov;
			String strv;
	
			if (isTypeOf(session, handle, "Document")) {
				long sz = ((DSDocument) obj).getSize();
				buf.append(", size = " + sz);
			}
			
			for (int i = 0; i < pdescs.length; i++) {
				pname = pdescs[i].getName();
				ov = props.getPropValue(pname);
				strv = null;
				try {
					strv = getPropVal(pdescs[i],ov);
				} catch(Exception e) {
					System.out.println("Error getting propval for "+pname+": "+e.getMessage());
				}
				if (strv == null || strv.length() == 0) {
				} else {
					strv = cleanupStr(strv);
				}
				buf.append(", " + pname + " = " + strv);
			}
			csvout.println(buf.toString());
			return true;
		} catch (Exception e) {
			System.out.println("Error in processMissingHandle: " + e + ": " + e.getMessage());
			throw e;
		}

	}
	
	/**
	 * Turns a property value into text by its runtime type; null, empty arrays, empty collections
	 * and unknown types give null. Empty entries are skipped, so ["a","","b"] gives "a, b". Dates
	 * use MM-dd-yyyy HH:mm:ss. A collection with a non-String item gives null through the catch.
	 */
	public String getPropVal(DSPropDesc pd, Object vobj) {
		
		if (vobj == null) return null;
		String val = null;
		int type = pd==null?0:pd.getType();
	
		if (vobj instanceof String) {
			val = (String) vobj;
		} else if (vobj instanceof String[]) {
			String[] multi = (String[]) vobj;
			if (multi.length == 0) return null;
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < multi.length; i ++){
				if(multi[i] == null || multi[i].length() == 0)
					continue;
				buf.append(multi[i]);
				if(i + 1 < multi.length)
					buf.append(", ");
			}
			if(buf.length() == 0)
				val = null;
			else
				val = buf.toString();
		} else if (vobj instanceof Integer) {
			val = ((Integer) vobj).toString();
		} else if (vobj instanceof Boolean) {
			val = ((Boolean) vobj).toString();
		} else if (vobj instanceof Float) {
			val = ((Float) vobj).toString();
		} else if (vobj instanceof Long) {
			val = ((Long) vobj).toString();
		} else if (vobj instanceof BigDecimal){
			val = ((BigDecimal)vobj).toString();
		} else if (vobj instanceof Date) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			val = sdf.format((Date) vobj);
		} else if(vobj instanceof Collection){
			Collection coll = (Collection) vobj;
			Iterator it = coll.iterator();
			StringBuffer buf = new StringBuffer();
			try{
				while(it.hasNext()){
					String item = (String)it.next();
					if(item == null || item.length() == 0)
						continue;
	
					buf.append(item);
					if(it.hasNext())
						buf.append(", ");
				}
				if(buf.length() == 0)
					val = null;
				else
					val = buf.toString();
			} catch(Exception e){
				val = null;
			}
		} else {
			val = null;
		}
	
		return val;
	}
	
	/**
	 * Removes the characters matched by nonXML10, then applies the maxlen cut; null or empty input
	 * is returned unchanged.
	 */
	private String cleanupStr(String str) throws Exception {
		if (str == null || str.length() == 0) return str;
			
			String clean = cleanControlCharacters(str);
			if (clean.length() > maxlen) {
				clean = clean.substring(0,maxlen) + "...";
			}
			return clean;
	}
	
	/**
	 * Takes the class name from the handle prefix before the first '-', or the whole handle if
	 * there is none, and checks that class's original class name. Example: "Document-42" looks up
	 * class Document. An unknown class or an exception gives false.
	 */
	private static boolean isTypeOf(DSSession session, String handle,
			String orgclassname) {
		if (session == null || handle == null || handle.length() == 0
				|| orgclassname == null || orgclassname.length() == 0)
			return false;
		int x = handle.indexOf('-');
		String clsname = null;
		if (x != -1) {
			clsname = handle.substring(0, x);
		} else {
			clsname = handle;
		}
		try {
			DSClass cls = session.getDSClass(clsname);
			if (cls == null)
				return false;
			if (!cls.getOriginalClassName().equals(orgclassname))
				return false;
		} catch (Exception e) {
			System.out.println("isTypeOf: Caught Exception: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Matches control characters, commas and other non-XML-1.0 code points.
	 */
	private static final Pattern nonXML10 = Pattern.compile("[^\\u0020-\\u002B\\u002D-\\uFFFD]");
	
	/**
	 * The allowed ranges leave out U+002C, the comma, and every control character, so CSV columns
	 * cannot be split by a value. Example: "a,b" plus a tab plus "c" becomes "abc".
	 */
	public static String cleanControlCharacters(String s) {
		return nonXML10.matcher(s).replaceAll("");
	}
	
	/**
	 * The first MIME type whose getType equals the argument exactly decides, through its wantIndex
	 * flag. No match gives false, and a null mtypes fails inside the try and also gives false.
	 */
	private boolean isIndexEnabled(String mimetype){
		boolean ans = false;
		try{
			for(int i = 0; i < mtypes.length; i ++){
				if(mtypes[i] == null || mtypes[i].getType() == null)
					continue;
	
				if(mtypes[i].getType().equals(mimetype)){
					ans = mtypes[i].wantIndex();
					break;
				}
			}
		} catch(Exception e){
			log.error("isIndexEnabled: Caught Exception: " + e.getMessage());
			return false;
		}
		return ans;
	
	}
	
	/**
	 * Logs one line per handle, with pre in front and ": post" after when post is not null.
	 */
	private void printIndexedHandles(String pre, Vector vhs, String post) {
        if (vhs==null || vhs.size()==0) return;
        for (int i=0;i<vhs.size();i++) {
        	log.info(pre + (String)vhs.elementAt(i) + (post==null?"":(": " + post)));
        }
	}
	
	/**
	 * Fetches the index server's configuration through its config interface, with the same fixed
	 * first argument as the other index server calls.
	 */
	private Properties getIndexServerConfig() throws Exception{
		IConfigurable iserver = getIndexServerIcfg();
		return (Properties)iserver.getConfig("123");
	}
	
	/**
	 * Connects through the CONFIG locator rather than OPS, which gives the IConfigurable side of
	 * the index server.
	 */
	private IConfigurable getIndexServerIcfg() throws Exception{
		IConfigurable iserver = null;

		try{
			iserver = (IConfigurable) DSConnect.connect("IndexServer", ServiceLocator.CONFIG);
			if(iserver == null){
				log.error("Cannot connect to the index server icfg.");
				throw new Exception("Cannot connect to the index server icfg.");
			}
			
		} catch(Exception e){
			log.error("getIndexServerIcfg: Caught exception: " + e.getMessage());
			throw e;
		}

		return iserver;
	}

	/**
	 * Runs an ACI Query directly against the engine at IDOLServerHost:aciPort for entries whose
	 * str_classname matches the class label in the session locale, not the class name. start is
	 * 1-based, limit becomes MaxResults and count caps how many distinct handles are kept. It
	 * returns DSHandle objects, or null when none were kept.
	 */
	public Vector search(String classname, int start, long count, long limit) throws Exception {
        Vector results = new Vector();
        long starttime = System.currentTimeMillis();

		String host = ixprops.getProperty("IDOLServerHost");
		String sport = ixprops.getProperty("aciPort");
		int port = 9000;
		// A missing or unparsable aciPort leaves port at 9000.
		try {port = Integer.parseInt(sport);}catch(Exception ie){}
		
		DSClass cls = session.getDSClass(classname);
		String clsname = cls.getLabel(session.getLocale());
		String fquery = "MATCH{" + clsname + "}:str_classname"; 

       	try{
        	AciConnection aciConn = new AciConnection(host, port);
        	// The connection makes no retries of its own; the loop below decides when to try
        	// again.
        	aciConn.setRetries(0);
        	aciConn.setTimeout(600000);
		
            AciAction aciQueryAction = new AciAction("Query");
          	aciQueryAction.setParameter(new ActionParameter("FieldText", fquery,false));
          	aciQueryAction.setParameter(new ActionParameter("Start", start));
          	aciQueryAction.setParameter(new ActionParameter("MaxResults", limit));
          	aciQueryAction.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
          	aciQueryAction.setParameter(new ActionParameter("AnyLanguage", "true"));
          	aciQueryAction.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
          	aciQueryAction.setParameter(new ActionParameter("Combine", "Simple"));
    
          	// With a limit of 0 the query asks for the total number of results instead of the
          	// hits.
          	if (limit == 0) {
          		aciQueryAction.setParameter(new ActionParameter("totalResults", "true"));
          		aciQueryAction.setParameter(new ActionParameter("Predict", "false"));
          	}
     
			int retry = 0;
			int retrywait = 2000;
			boolean success = false;
			AciResponse aciQueryResp = null;
			while (true) {
				aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
				
				if (aciQueryResp.checkForSuccess()) {
					success = true;
					break;
				}
				else {
					retry++;
	                String errorstring = aciQueryResp.getTagValue("errorstring");
					String errordesc = aciQueryResp.getTagValue("errordescription");
					String errorcode = aciQueryResp.getTagValue("errorcode");
					String errorid = aciQueryResp.getTagValue("errorid");
					log.error("IdolSearcher.search: status: " + errorcode + "; " + errorstring + "; " + errordesc);
					
					// keep waiting for up to 10 minutes while no engines are available
					if (errorstring.equals("No Engines Available") && (retry * retrywait)/(60*1000) < 10) {
						log.info("search: waiting for completion...");
			            try{
			                Thread.sleep(retrywait);
			            }catch(Exception te){}
					}
					else {
						log.info("search: Skipping.");
						throw new Exception(errorstring + ". " + errordesc);
					}
				}
			}
			
			if (success) {
			
				long totalhits = 0;
				int numhits = 0;
				AciResponse aciHit;
				String handle;

				String snumhits = aciQueryResp.getTagValue ("autn:numhits");
				if(snumhits != null && snumhits.length() != 0){
					try{numhits = Integer.parseInt(snumhits);}catch(Exception ie){}
				}
				
				if (log.isDebugEnabled()) log.debug("    search: numhits = " + numhits);
				
				Vector vhandles = new Vector();
				int mycount = 0;
				for (aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
					aciHit != null; 
					aciHit = aciHit.next()) {
						
						handle = aciHit.getTagValue("autn:reference");
                        if (handle==null || handle.length()==0) continue;
                        
                        // cleanupHandle drops everything from the first colon on, so references
                        // that share the same handle are counted only once.
                        handle = cleanupHandle(handle);
                        if (handle!=null && handle.length()!=0 && !vhandles.contains(handle)) {
                            vhandles.addElement(handle);
                            results.addElement(new DSHandle(handle));
                            mycount++;
                        }
                        
                        // Stops after count distinct handles, even if the response holds more
                        // hits.
                        if (mycount >= count) break;
				}
				
				vhandles.clear();
				vhandles = null;
				
				if (log.isDebugEnabled()) log.info("    search: start = " + start + "; count = " + count + "; result size = " + results.size() + "; hits = " + numhits + "; total hits = " + totalhits);
            
            }

            long endtime = System.currentTimeMillis();
            // An empty result comes back as null, which the caller's paging loop treats as the
            // end.
            if (results.size()==0) return null;
            else return results;

        }catch (Exception e){
			log.error("There was an Exception thrown by the search: " + e.getMessage());
			throw e;
        }

	}
	
	/**
	 * Queries the engine for the handles of the chunk by DREREFERENCE and asks it to print
	 * str_parents and str_directparents. It returns a map from cleaned handle to a two-element
	 * Vector of ancestors and direct parents, or null when there are no hits. MaxResults of 1000
	 * covers a chunk of 100 handles.
	 */
	public Map search2(Vector vhandles) throws Exception {

		Map map = null;
		String qstr = "MATCH{" + handlesToString2(vhandles) + "}:DREREFERENCE";
		
		long starttime = System.currentTimeMillis();
		String host = ixprops.getProperty("IDOLServerHost");
		String sport = ixprops.getProperty("aciPort");
		int port = 9000;
		try {port = Integer.parseInt(sport);}catch(Exception ie){}
		
       	try{
        	AciConnection aciConn = new AciConnection(host, port);
        	aciConn.setRetries(0);
        	aciConn.setTimeout(600000);

            AciAction aciQueryAction = new AciAction("Query");
          	aciQueryAction.setParameter(new ActionParameter("FieldText", qstr,false));
          	aciQueryAction.setParameter(new ActionParameter("MaxResults", 1000));
          	aciQueryAction.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
          	aciQueryAction.setParameter(new ActionParameter("AnyLanguage", "true"));
          	aciQueryAction.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
          	aciQueryAction.setParameter(new ActionParameter("Combine", "Simple"));
          	aciQueryAction.setParameter(new ActionParameter("PrintFields", "str_parents,str_directparents"));
			int retry = 0;
			int retrywait = 2000;
			boolean success = false;
			AciResponse aciQueryResp = null;
			while (true) {
				aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
				
				if (aciQueryResp.checkForSuccess()) {
					success = true;
					break;
				}
				else {
					retry++;
	                String errorstring = aciQueryResp.getTagValue("errorstring");
					String errordesc = aciQueryResp.getTagValue("errordescription");
					String errorcode = aciQueryResp.getTagValue("errorcode");
					String errorid = aciQueryResp.getTagValue("errorid");
					log.error("search2: status: " + errorcode + "; " + errorstring + "; " + errordesc);
					
					// keep waiting for up to 10 minutes while no engines are available
					if (errorstring.equals("No Engines Available") && (retry * retrywait)/(60*1000) < 10) {
						log.info("search2: waiting for completion...");
			            try{
			                Thread.sleep(retrywait);
			            }catch(Exception te){}
					}
					else {
						log.info("search2: Skipping.");
						throw new Exception(errorstring + ". " + errordesc);
					}
				}
			}
			
			if (success) {
			
				long totalhits = 0;
				int numhits = 0;
				AciResponse aciHit;
				String handle;

				String snumhits = aciQueryResp.getTagValue ("autn:numhits");
				if(snumhits != null && snumhits.length() != 0){
					try{numhits = Integer.parseInt(snumhits);}catch(Exception ie){}
				}
				
				if (log.isDebugEnabled()) log.info("*** search2: numhits = " + numhits);

				if (numhits == 0) return null;
				
				map = new HashMap();
				for (aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
					aciHit != null; 
					aciHit = aciHit.next()) {
						
						handle = aciHit.getTagValue("autn:reference");
						// Either list is null when the hit has no such field; vectorEquals treats
						// that null as an empty list.
						Vector vparents = getParents(aciHit);
						Vector vdparents = getDirectParents(aciHit);
						if (log.isDebugEnabled()) log.debug("search2: handle = " + handle + "; parents = " + vectorToString(vparents) + 
								"; directparents = " + vectorToString(vdparents));
                        if (handle==null || handle.length()==0) continue;
                        
                        handle = cleanupHandle(handle);
                        if (handle==null || handle.length()==0) continue;
                        // When two hits give the same cleaned handle, the first one is kept.
                        if (map.containsKey(handle)) continue;
                        
                        Vector vh = new Vector(2);
                        vh.addElement(vparents);
                        vh.addElement(vdparents);
                        map.put(handle,vh);
				}
				
			}

            long endtime = System.currentTimeMillis();
            return map;

        }catch (Exception e){
			log.error("There was an Exception thrown by the search: " + e.getMessage());
			throw e;
        }
	}
	
	/**
	 * Queries the engine for the handles of the chunk and keeps only hits whose quick summary is
	 * non-empty after trimming, so an entry with metadata and no text does not count as having
	 * content. It returns null when numhits is 0, and an empty vector when every summary was
	 * empty.
	 */
	public Vector search3(Vector vhandles) throws Exception {

		Vector vh = null;
		String qstr = "MATCH{" + handlesToString2(vhandles) + "}:DREREFERENCE";
		
		String host = ixprops.getProperty("IDOLServerHost");
		String sport = ixprops.getProperty("aciPort");
		int port = 9000;
		try {port = Integer.parseInt(sport);}catch(Exception ie){}
		
       	try{
        	AciConnection aciConn = new AciConnection(host, port);
        	aciConn.setRetries(0);
        	aciConn.setTimeout(600000);

            AciAction aciQueryAction = new AciAction("Query");
          	aciQueryAction.setParameter(new ActionParameter("FieldText", qstr,false));
      		aciQueryAction.setParameter(new ActionParameter("Start", 1));
          	aciQueryAction.setParameter(new ActionParameter("MaxResults", 1000));
          	aciQueryAction.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
          	aciQueryAction.setParameter(new ActionParameter("AnyLanguage", "true"));
          	aciQueryAction.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
          	aciQueryAction.setParameter(new ActionParameter("Summary", "Quick"));

			int retry = 0;
			int retrywait = 2000;
			boolean success = false;
			AciResponse aciQueryResp = null;
			while (true) {
				aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
				
				if (aciQueryResp.checkForSuccess()) {
					success = true;
					break;
				}
				else {
					retry++;
	                String errorstring = aciQueryResp.getTagValue("errorstring");
					String errordesc = aciQueryResp.getTagValue("errordescription");
					String errorcode = aciQueryResp.getTagValue("errorcode");
					String errorid = aciQueryResp.getTagValue("errorid");
					log.error("search3: status: " + errorcode + "; " + errorstring + "; " + errordesc);
					
					// keep waiting for up to 10 minutes while no engines are available
					if (errorstring.equals("No Engines Available") && (retry * retrywait)/(60*1000) < 10) {
						log.info("search3: waiting for completion...");
			            try{
			                Thread.sleep(retrywait);
			            }catch(Exception te){}
					}
					else {
						log.info("search3: Skipping.");
						throw new Exception(errorstring + ". " + errordesc);
					}
				}
			}
			
			if (success) {
			
				long totalhits = 0;
				int numhits = 0;
				AciResponse aciHit;
				String handle;
                String content;

				String snumhits = aciQueryResp.getTagValue ("autn:numhits");
				if(snumhits != null && snumhits.length() != 0){
					try{numhits = Integer.parseInt(snumhits);}catch(Exception ie){}
				}
				
				if (log.isDebugEnabled()) log.info("*** search3: numhits = " + numhits);

				if (numhits == 0) return null;
				
				vh = new Vector();
				for (aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
					aciHit != null; 
					aciHit = aciHit.next()) {
						
						handle = aciHit.getTagValue("autn:reference");
						content = aciHit.getTagValue("autn:summary");
						if (log.isDebugEnabled()) log.debug("search3: handle = " + handle + "; content = " + (content!=null&&content.length()>20?content.substring(0,20):content));
                        if (content==null) continue;
                        content = content.trim();
                        if (content.length()==0) continue;
                        handle = cleanupHandle(handle);
                        if (handle==null || handle.length()==0) continue;
                        if (vh.contains(handle)) continue;
                        
                        vh.addElement(handle);
				}
				
			}

            return vh;

        }catch (Exception e){
			log.error("search3: There was an Exception thrown by the search: " + e.getMessage());
			throw e;
        }
	}

	/**
	 * Collects every str_parents value in the hit, trimmed; returns null when there are none, to
	 * match a repository entry with no parents.
	 */
	private Vector getParents(AciResponse resp) {
		if (resp == null) return null;
		Vector vp = new Vector(1);
		AciResponse ptag;
		for (ptag = resp.findFirstEnclosedOccurrence("str_parents");
			ptag != null; ptag = ptag.next("str_parents")) {
                String parent = ptag.getValue();
                if (parent != null) vp.addElement(parent.trim());
        }
		if (vp.size()==0) return null;
		else return vp;
	}
	
	/**
	 * Same as getParents, for str_directparents.
	 */
	private Vector getDirectParents(AciResponse resp) {
		if (resp == null) return null;
		Vector vp = new Vector(1);
		AciResponse ptag;
		for (ptag = resp.findFirstEnclosedOccurrence("str_directparents");
			ptag != null; ptag = ptag.next("str_directparents")) {
                String parent = ptag.getValue();
                if (parent != null) vp.addElement(parent.trim());
        }
		if (vp.size()==0) return null;
		else return vp;
	}
	
	/**
	 * Up to searchchunksize handles go in one delete call and vnotdeleted is left as it is. Above
	 * that, each handle is removed from the list as it is batched, so 1200 handles go out as 500,
	 * 500 and 200. Exceptions are only logged.
	 */
	private void deleteHandles() {
		if (vnotdeleted.size()==0) return;
		try{
			if (vnotdeleted.size() <= searchchunksize) {
				xserver.delete("123", vnotdeleted, null, null);
			}else {
				ListIterator lit = vnotdeleted.listIterator();
				String h;
				Vector chunk = new Vector();
				
				while (lit.hasNext()) {
					h = (String)lit.next();
					lit.remove();
					chunk.addElement(h);
					
					if (chunk.size() >= searchchunksize) {
						xserver.delete("123", chunk , null, null);
						chunk.clear();
					}
				}
				if (chunk.size() != 0) xserver.delete("123", chunk, null, null);
				chunk.clear();
				chunk = null;
			}
			
		}catch(Exception e){
			log.error("deleteHandles: caught exception: " + e + ": " + e.getMessage());
		}
	}
	
	/**
	 * Keeps the part before the first colon. Example: "X-1:2" gives "X-1"; a handle with no colon
	 * is returned unchanged.
	 */
	private String cleanupHandle(String handle){
		if (handle == null || handle.length()==0) return handle;
		int x = handle.indexOf(":");
		if (x == -1) return handle;
		else return handle.substring(0,x);
			
	}

    /**
     * Builds the repository side of the parents check. It collects the container link types that
     * can lead to objects of the class, minus nativeMessage and draftContainment, fetches all
     * source links of the chunk in one call, and derives for each handle its full ancestor list
     * and its direct-container list. It returns a map with keys "parents" and "directparents", or
     * null when an input is empty or no link types exist.
     */
    private Map getParents( Vector chunk, String classname) throws Exception {
    	try{
    		if (classname == null || classname.length() == 0 || chunk==null || chunk.size() == 0) return null;
    		
            long t1 = System.currentTimeMillis();
        
            Vector vlinks = null;
            String[] contlinks = getAllContainerLinkTypes(session, classname);
            if (contlinks != null && contlinks.length != 0) {
            	vlinks = new Vector(Arrays.asList(contlinks));
            }        
        	if (vlinks == null) return null;
        
        	ListIterator it = vlinks.listIterator();
        	String link;
        	while (it.hasNext()) {
        		link = (String)it.next();
       			if (link.equals("nativeMessage")
           		|| link.equals("draftContainment")) it.remove();
        	}
        	if (log.isDebugEnabled()) log.debug("getParents: final containment links = " + vectorToString(vlinks));
        
        	// One batched call returns the link pairs for every handle and link type of the chunk.
        	DSLinkIterator lit = session.getSourcesLinkPairs((DSHandle[])chunk.toArray(new DSHandle[0]), 
                   (String[])vlinks.toArray(new String[0]), true, null, DSSelectSet.NO_PROPERTIES);
        	long t2 = System.currentTimeMillis();
        	vlinks.clear();
        	vlinks = null;
        
        	Map parentsmap = new HashMap();
        	Map directparentsmap = new HashMap();
        	Map pmap = new HashMap();
        	
        	DSLinkItem li;
        	
        	if (lit != null && lit.size() != 0) {
        		if (log.isDebugEnabled()) log.debug("getParents: saving data into map...");
        		Map itmap = new HashMap();
        		Vector addedlist = new Vector();
        		while (lit.hasNext()) {
        			li = lit.nextObject();
        			if (li.getHandle() != null && li.getLinkedObjectHandle() != null) {
        				// itmap maps each DSHandle to the handles it is linked from, so lookups by
        				// the chunk's own DSHandle objects depend on DSHandle equality.
        				addToMap(itmap, li.getHandle(), li.getLinkedObjectHandle());
        			}
       			}
       			lit.close();
       			lit = null;
        		DSHandle handle;
	    		
       			if (log.isDebugEnabled()) log.debug("getParents: processing parents data...");
       			for (int i=0; i<chunk.size(); i++) {
       				handle = (DSHandle)chunk.elementAt(i);
       				
       				if (log.isDebugEnabled()) log.debug("getParents: getting parents for " + handle.toString() + "...");
       				
       				// The visited list is reset for each object, so it keeps one object's
       				// ancestors from repeating and stops cycles without sharing state between
       				// objects.
       				addedlist.clear();
       				getParentAncestors(handle, handle, itmap, addedlist, parentsmap);  // parents
       				if (log.isDebugEnabled()) log.debug("getParents: handle = " + handle.toString() + ", parents = " + vectorToString((Vector)parentsmap.get(handle.toString())));

       				addedlist.clear();
       				getDirectContainerParents(handle, handle, itmap, addedlist, directparentsmap); // directParents
       				if (log.isDebugEnabled()) log.debug("getParents: handle = " + handle.toString() + ", direct container parents = " + vectorToString((Vector)directparentsmap.get(handle.toString())));
       			}
       			
       			addedlist.clear();
       			addedlist = null;
       			itmap.clear();
       			itmap = null;
       	
       		}

        	t2 = System.currentTimeMillis();
            
            if (log.isDebugEnabled()) log.debug("getParents done.");
            
            pmap.put("parents", parentsmap);
            pmap.put("directparents", directparentsmap);
            return pmap;
        }catch(Exception e){
			log.error("getParents: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}

    }

    /**
     * Walks up the parent links depth-first and records every ancestor of orighandle once.
     * Example: with A in B, B in C and A also in C, A gets B and C, and the second visit to C is
     * skipped.
     */
    private void getParentAncestors(DSHandle orighandle, DSHandle handle, Map itmap, Vector addedlist, Map parentsmap) {
		Vector vparents = (Vector) itmap.get(handle);
		if (vparents == null || vparents.size()==0) return;
		if (log.isDebugEnabled()) log.debug ("getParentAncestors: child = " + handle.toString() + ", number of parents = " + vparents.size());
		DSHandle parent;
	
		for (int i=0; i<vparents.size(); i++) {
			parent = (DSHandle)vparents.elementAt(i);
			if (addedlist.contains(parent.toString())) continue;
			addedlist.addElement(parent.toString());
			if (log.isDebugEnabled()) log.debug ("getParentAncestors: Appending to map: parent = " + parent.toString());
			addToMap(parentsmap, orighandle.toString(), parent.toString());
			getParentAncestors(orighandle, parent, itmap, addedlist, parentsmap);
		}
    }
    
    /**
     * Base classes at which getDirectContainerParents stops climbing.
     */
    private static String[] containers = {"Collection","Workspace"};

    /**
     * Like getParentAncestors, but it stops climbing once a parent's class derives from Collection
     * or Workspace. The other parents at the same level are still visited.
     */
    private void getDirectContainerParents(DSHandle orighandle, DSHandle handle, Map itmap, Vector addedlist, Map directparentsmap) {
		Vector vparents = (Vector) itmap.get(handle);
		if (vparents == null || vparents.size()==0) return;
		if (log.isDebugEnabled()) log.debug ("getDirectContainerParents: child = " + handle.toString() + ", number of parents = " + vparents.size());
		DSHandle parent;
	
		for (int i=0; i<vparents.size(); i++) {
			parent = (DSHandle)vparents.elementAt(i);
			if (addedlist.contains(parent.toString())) continue;
			addedlist.addElement(parent.toString());
			if (log.isDebugEnabled()) log.debug ("getDirectContainerParents: Appending to map: parent = " + parent.toString());
			addToMap(directparentsmap, orighandle.toString(), parent.toString());
			// The container itself is recorded before the climb stops. Example: a document in a
			// collection that sits in a workspace gets only that collection as a direct parent.
			if (isTypeOf(parent.toString(), containers)) continue;
			getDirectContainerParents(orighandle, parent, itmap, addedlist, directparentsmap);
		}
    }

   	/**
   	 * Collects the link types through which an object of className can be contained. Version uses
   	 * the Document class plus the version and draftVersion links, and WeblogEntry and Weblog add
   	 * annotation. The class's own container destination types seed the set, and
   	 * getClassParentLinkTypes expands it.
   	 */
   	private String[] getAllContainerLinkTypes(DSSession dssession, String className)	throws Exception {

        // first, collect all containment source link types as
        // they could appear in the sources value of a link event
        HashSet finalLinkTypes = new HashSet();

        // starter set from (className) class
        HashSet newLinkTypes = new HashSet();

        // special cases
        if (className.equals("Version")) {
            finalLinkTypes.add("version");
            newLinkTypes.add("version");
            finalLinkTypes.add("draftVersion");
            newLinkTypes.add("draftVersion");
            className = "Document";
        } else if (className.equals("WeblogEntry") || className.equals("Weblog")) {
            finalLinkTypes.add("annotation");
            newLinkTypes.add("annotation");
        }
        
        // get the DSClass
        String[] classLinkSources = dssession.getDSClass(className).getContainerDestinationFor();
        // collect the starter set
        if (classLinkSources != null && classLinkSources.length > 0) {
            for (int i=0; i<classLinkSources.length; i++) {
                finalLinkTypes.add(classLinkSources[i]);
                newLinkTypes.add(classLinkSources[i]);
            }

            // recurse as necessary
            getClassParentLinkTypes(dssession, newLinkTypes, finalLinkTypes);
        }

        // finally, clean up, convert and return
        newLinkTypes.clear();
        newLinkTypes = null;

        return (String[])finalLinkTypes.toArray(new String[finalLinkTypes.size()]);
    }
    
    /**
     * Expands the set until nothing new is found. Any class that can be a source for a link type
     * found in the last pass adds its own destination link types, and those that were not in
     * finalLinkTypes yet make up the next pass. Since finalLinkTypes only grows and add rejects
     * known types, the recursion ends.
     */
    private void getClassParentLinkTypes(DSSession dssession, HashSet newLinkTypes, HashSet finalLinkTypes) throws Exception {
        // recurse until no new category names are found             
        HashSet newerLinkTypes = new HashSet();                      
        String linkType;
        
        // get a list of all classes on this server, iterate through it
        DSClass[] classes = dssession.getDSClasses();
        for (int i = 0; i < classes.length; i++) {
            String className = classes[i].getName();

            // if this class can be a source for any new category, its category destination is new
            String[] canBeSourceFor = classes[i].getContainerSourceFor();
            if (canBeSourceFor != null && canBeSourceFor.length > 0) {  
                for (int j=0; j<canBeSourceFor.length; j++) {
                    linkType = canBeSourceFor[j];  
                    if (newLinkTypes.contains(linkType)) {
                        // this is a linkType that is an sources for a linkType in the 'new' set
                        // so the class can be a linked object for linkType name on link events
                        String[] canBeDestinationFor = classes[i].getContainerDestinationFor();
                        if (canBeDestinationFor != null && canBeDestinationFor.length > 0) {
                            for (int k=0; k<canBeDestinationFor.length; k++) {
                                linkType = canBeDestinationFor[k];
                                if (finalLinkTypes.add(linkType)) {
                                    // add returns false if item is already in set
                                    newerLinkTypes.add(linkType);   
                                }
                            }
                        }
                    }
                }
            }    
        }

        // anything added to newerLinkTypes are 'new' category links,
        // so have to search all classes again as they become parents
        if (newerLinkTypes.size() > 0)
            getClassParentLinkTypes(dssession, newerLinkTypes, finalLinkTypes);
        
        // finally, clean up and return
        newerLinkTypes.clear();
        newerLinkTypes = null;
    }
    
	/**
	 * Like the static isTypeOf, but true when the handle's class derives from any of the given
	 * original class names.
	 */
	public boolean isTypeOf(String handle, String[] orgclassnames) {
        if (handle==null || handle.length()==0) return false;
        if (orgclassnames==null || orgclassnames.length==0) return false;

        try{
        	int x = handle.indexOf('-');
        	String clsname = null;
        	if (x != -1) clsname = handle.substring(0, x);
        	else clsname = handle;

        	DSClass cls = session.getDSClass(clsname);
        	if (cls == null) return false;
        	
        	boolean ans = false;
        	for (int i=0; i< orgclassnames.length;i++){
        		ans = ans || cls.getOriginalClassName().equals(orgclassnames[i]);
        	}
        	return ans;
        	
        }catch(Exception e){
			log.error("isTypeOf: Caught Exception: " + e.getMessage());
        	return false;
        }

	}

	/**
	 * Keeps a list of distinct values per key, in the order first added.
	 */
	private void addToMap(Map map, Object key, Object value){
		if(!map.containsKey(key))
			map.put(key, new Vector(1));

		Vector vval = (Vector)map.get(key);
		if(!vval.contains(value)){
			vval.addElement(value);
		}
		map.put(key, vval);
	}
	
	/**
	 * Joins string elements with ", " for log lines; an empty or null vector gives null.
	 */
	private String vectorToString(Vector props) {
		if (props == null || props.size()==0) return null;
		StringBuffer buf = new StringBuffer();
		for (int i=0;i<props.size();i++) {
			buf.append((String)props.elementAt(i));
			if (i < props.size()-1) buf.append(", ");
		}
		return buf.toString();
	}


	
	/**
	 * Sets every slot of the array to null.
	 */
	private void arrayClear(Object[] array) {
		if (array == null || array.length==0) return;
		for (int i=0;i<array.length;i++) {
			array[i] = null;
		}
	}
	
	/**
	 * Returns the handles of the objects as DSHandle, or null for an empty input.
	 */
	private Vector getDSHandles(Vector vobj) {
		if (vobj==null || vobj.size()==0) return null;
		Vector vhs = new Vector();
		for(int i=0; i<vobj.size();i++) {
			DSObject obj = (DSObject)vobj.elementAt(i);
			vhs.addElement(obj.getHandle());
		}
		return vhs;
	}
	
	/**
	 * Returns the handles of the objects as strings, or null for an empty input.
	 */
	private Vector getStringHandles(Vector vobj) {
		if (vobj==null || vobj.size()==0) return null;
		Vector vhs = new Vector();
		for(int i=0; i<vobj.size();i++) {
			DSObject obj = (DSObject)vobj.elementAt(i);
			vhs.addElement(obj.getHandle().toString());
		}
		return vhs;
	}
	
    /**
     * Records every handle of the chunk as a mismatch, with the same log line as the per-handle
     * path.
     */
    private void addToMismatchList(Vector vhs) {
        if (vhs==null || vhs.size()==0) return;
        String sh;
        for (int i=0;i<vhs.size();i++) {
        	sh = (String)vhs.elementAt(i);
        	mismatchlist.addElement(sh);
        	mismatchcount++;
            log.info("  * " + mismatchcount + ": missed handle: " + sh);
        }
	}
	
	/**
	 * Compares two lists as sets of the same size: both null match, one null does not, and
	 * otherwise every element of v1 must be in v2. Example: [a,b] and [b,a] match.
	 */
	private boolean vectorEquals(Vector v1, Vector v2) {
		boolean ans = true;
		if (v1==null && v2==null) ans = true;
		else if (v1==null && v2!=null) ans = false;
		else if (v1!=null && v2==null) ans = false;
		else if (v1.size()==v2.size()) {
			String val;
			for (int i=0;i<v1.size();i++) {
				val = (String)v1.elementAt(i);
				if (!v2.contains(val)) {
					ans = false;
					break;
				}
			}
		}
		else {
			ans = false;
		}
		return ans;
	}
	
	/**
	 * Wraps each string handle in a DSHandle; an empty input gives null.
	 */
	private Vector dsHandlesFromStringHandles(Vector vsh) {
		if (vsh==null || vsh.size()==0) return null;
		Vector vdsh = new Vector();
		DSHandle dsh;
		for (int i=0; i<vsh.size(); i++) {
			dsh = new DSHandle((String)vsh.elementAt(i));
			vdsh.addElement(dsh);
		}
		return vdsh;
	}

	/**
	 * Reads arguments from index 1 on, so the first argument is ignored; "-debug" turns on debug
	 * and any other argument becomes the option, the last one winning. Example: "x deleted -debug"
	 * runs deleted mode with debug on. The process exits with status 0 in every case.
	 */
	public static void main(String[] args) {
		String option = null;
		boolean debug = false;
		if (args.length>1) {
			for (int i=1; i<args.length; i++) {
				if (args[i].equals("-debug")) debug = true;
				else option = args[i];
			}
		}
		
		if (option!=null && (option.equals("-h") || option.equals("-help") || option.equals("?"))) {
			System.out.println("Usage: verifyindex {option}   -- option is optional.");
			System.out.println("   option = <none>  - verify that metadata are indexed for all objects.");
			System.out.println("   option = deleted - verify that deleted handles are not in the IDOL index.");
			System.out.println("   option = parents - verify that parents and directparents of all objects are updated in IDOL index");
			System.exit(0);
		}
		
		try {
			// A plain console setup that is in place until setupLogging reconfigures log4j in the
			// constructor.
			BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));
			
			IndexVerifier iv = new IndexVerifier(debug);
			iv.run(option);
			
		} catch (Exception e) {
			log.info("Exception: " + e);
			e.printStackTrace();
		}
		System.exit(0);
	}

}
