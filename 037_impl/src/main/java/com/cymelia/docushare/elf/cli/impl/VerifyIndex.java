/*
 * A command-line check that compares the objects recorded in the repository database with the
 * search index and offers to repair the differences it finds. The database is queried with SPARQL
 * text POSTed to the shadow search resource, and the index is queried with XML queries sent over
 * GET; both calls use HTTP Basic credentials read in main. The constructor derives the base URLs
 * from the site configuration, and processOption then runs one of three passes. The default pass
 * re-flags unindexed handles and waits for them; "content" re-flags documents whose indexed
 * content is empty; "deleted" removes index entries for handles gone from the database. Handles to
 * act on accumulate in handlesList or vnotdeleted until the user confirms.
 */
package com.cymelia.docushare.elf.cli.impl;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.Console;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;

/**
 * Holds the login, the URLs and the lists of handles for one run; main builds one instance and
 * calls processOption once.
 */
public class VerifyIndex {

	/**
	 * Credentials sent as an HTTP Basic challenge response on every request this class makes.
	 */
	private String name = null;
	private String password = null;
	/**
	 * Install directory taken from a system property; amber.xml is read from its config subfolder.
	 */
	private String dsdir = null;
	private Vector vargs = null;
	/**
	 * The last argument not starting with "-"; null or empty selects the default index check.
	 */
	private String option = null;
	/**
	 * When true, logit prefixes every message with a millisecond timestamp.
	 */
	private boolean timing = false;
	/**
	 * When true, logit adds the current thread name to each message.
	 */
	private boolean displaythread = false;

	// internal instances
	private static String loglevel = "info"; // or debug
	private static String server = "localhost"; // or fully qualified host name.
	private static final String shadowpath = "v1/shadow";
	private static final String indexpath = "elf/index/";
	private static String root = "xcm";
	/**
	 * Base URL ending in "/v1/shadow/"; every resource path in this class is appended to it. It is
	 * static, so the most recently built instance decides it for all.
	 */
	private static String shadowurl = null;
	/**
	 * The shadow URL plus "elf/index/"; "execute" is appended for search-engine commands.
	 */
	private static String indexurl = null;
	/**
	 * Page size used for database paging, reindex batches, index search pages and delete batches.
	 */
	private int chunksize = 100;
	/**
	 * Handles collected by the default or content pass, later reindexed in chunks by indexHandles.
	 */
	private Vector handlesList = null;
	private BufferedReader in = null;
	// key = mimetype; value = indexable flag
	private java.util.Map mtypes = null;
	/**
	 * Index entries whose handles no longer exist in the database, collected by the "deleted"
	 * pass.
	 */
	private Vector vnotdeleted = null;	
	/**
	 * Running counter that numbers each handle in the "not deleted" log lines.
	 */
	private int notdeletedcount = 0;
	
	protected static Logger log = Logger.getLogger(VerifyIndex.class);

	public VerifyIndex(String name, String password) throws Exception {
		this.name = name;
		this.password = password;
		this.handlesList = new Vector();
		this.vnotdeleted = new Vector();
		this.dsdir = System.getProperty("com.cymelia.docushare.install");
		if (dsdir == null || dsdir.length() == 0) {
			throw new Exception("Docushare installdir is not defined.");
		}
		in = new BufferedReader(new InputStreamReader(System.in));
	 	String amberxml = this.dsdir + "/config/amber.xml";
	 	// initialize instances
	 	
		Element esh = loadXmlConfig(amberxml);
		
		root = JDOMUtil.ref(esh, "/site/root", "");
		String scheme = JDOMUtil.ref(esh, "/site/scheme", "http");
		server = JDOMUtil.ref(esh, "/site/host", "localhost");
		if (root.length() > 0) {
			shadowurl = scheme + "://" + server + "/" + root + "/" + shadowpath + "/";
		} else {
			shadowurl = scheme + "://" + server + "/" + shadowpath + "/";
		}
		indexurl = shadowurl + indexpath;
	}

	/**
	 * Takes the command-line arguments, strips the flags, picks the option and runs the matching
	 * pass. Exceptions from the pass are logged and rethrown to main.
	 */
	public void processOption(String[] args) throws Exception {
		
		if(args != null && args.length != 0){
			// The arguments are copied so the flags can be removed before the option is chosen.
			// With "-debug content" the option becomes "content" and debug logging is on.
			vargs = new Vector(Arrays.asList(args));
			if (vargs.contains("-debug")) {
				System.out.println("VerifyIndex: setting debug to true.");
				loglevel = "debug";
				vargs.remove("-debug");
			}
			if (vargs.contains("-timing")) {
				System.out.println("VerifyIndex: setting timing to true.");
				timing = true;
				vargs.remove("-timing");
			}
			// If several words are given, each one overwrites the previous, so the last one wins.
			for (int i = 0; i < vargs.size(); i++) {
				String str = (String) vargs.elementAt(i);
				if (!str.startsWith("-")) {
					option = str;
				}
			}
		}
		logit("processOption: option = "+option);
		
		try {
			if (option == null || option.length() == 0) {
				// verify all the objects are indexed
				logit("\nverify: start");
				long start = 0;
				// Pages through every object the database marks as needing indexing, chunksize at
				// a time, until a page comes back null or empty.
				while (true) {
					Vector vhandles = getObjectHandles(start, chunksize);
					if (vhandles == null || vhandles.size() == 0) {
						break;
					}
					logit(" verifying (" + start + " - " + (start+vhandles.size()) + ")...");
					// The offset advances by the number of handles actually returned, so a short
					// last page still moves on correctly.
					start += vhandles.size();
						
					Vector result = searchHandles(vhandles);
						
					// If the index returned as many hits as there are handles, every handle in the
					// page is treated as indexed.
					if (result != null && result.size() == vhandles.size()) {
						continue;
					}
					// A null or empty result counts the whole page as missing. searchHandles also
					// returns null when the search fails, so a failed search reports every handle
					// in the page.
					Vector vmissed = findMissingHandles(vhandles, result);
					for (int i = 0; i < vmissed.size(); i++) {
						String mhandle = (String) vmissed.elementAt(i);
						handlesList.addElement(mhandle);
						logit("  "+handlesList.size()+": " + mhandle + " not indexed.");
					}
				}
				if(handlesList.size() != 0){
					logit("\nDo you want to index the "+handlesList.size()+" handle(s)?(y|n)");
					String s = in.readLine();
					// Any reply that begins with "y" starts reindexing; any other reply ends the
					// pass without changes.
					if(s.startsWith("y")){
						indexHandles();
					}
				} else {
					logit("All the objects are verified to be indexed.");
				}
				logit("\nverify: done.");
				
			} else if (option.equals("help") || option.equals("?")) {
				logit("help: start");
				printHelp();
				logit("help: done.");
			} else if (option.equals("content")) {
				// verify all the document objects' content are indexed
				logit("verify content: start");
				long start = 0;
				// Must run before getDocObjects, because isIndexEnabled reads mtypes to filter by
				// mime type.
				mtypes = getMimeTypes();
				while(true){
					// A null map means the database page was empty or unreadable, and that ends
					// the loop.
					Map hmap = getDocObjects(start, chunksize);
					if(hmap == null){
						break;
					}
					Vector vhandles = (Vector)hmap.get("handles");
					// getDocObjects filters out handles, so the raw page size is used as the
					// offset step rather than vhandles.size(). If the count cannot be parsed, the
					// offset moves by chunksize.
					int returnedcount = chunksize;
					try{
						returnedcount = Integer.parseInt((String)hmap.get("returnedcount"));
					}catch(Exception x){}
					logit(" verifying (" + start + " - " + (start+returnedcount) + ")...");
					start += returnedcount;
 
					Vector result = searchForEmptyContent(vhandles);
					
					// Only handles whose indexed content matched the empty-content query come back
					// here; none means the page is fine.
					if (result == null || result.size() == 0) {
						continue;
					}
					for (int i = 0; i < result.size(); i++) {
						String mhandle = (String) result.elementAt(i);
						handlesList.addElement(mhandle);
					}
				}
				if(handlesList.size() != 0){
					logit("\nList of handles that are not content indexed:");
					for(int i=0; i < handlesList.size(); i++){
						logit(" " + i + ": handle = " + (String)handlesList.elementAt(i));
					}
					logit("\nDo you want to re-index the " + handlesList.size() + " handle(s)?(y|n)");
					String s = in.readLine();
					if(s.startsWith("y")){
						indexHandles();
					}
				} else {
					logit("All the objects are verified to be content indexed.");
				}
				
				logit("verify content: done.");
			} else if (option.equals("deleted")) {
				logit("verify deleted: start");
				logit("\nNOTE: Verify that all objects are indexed first before running this option.");
				
				// Class names come from the search engine's getclasses command, not from the
				// database.
				Vector classes = getClasses();
				if(loglevel.equals("debug")){
					logit("classes = "+vectorToString(classes));
				}
				// Maps each class name to its object count in the database and logs the sum.
				java.util.Map cmap = getClassesTotalCount(classes);
				
				long txcount = getTotalIndexedCount();
				logit("Total indexed count = " + txcount);
				
				// compare indexed total count of a class with db's class count.
				// if indexed count > db count then get all indexed objects for that
				// class and compare it for the objects in db in that class.
				
				logit("\nComparing object count and indexed count by class name:");
				Set keys = cmap.keySet();
				Iterator it = keys.iterator();
				// A class is examined only when its index count exceeds its database count. For
				// example, with 10 in the database and 12 indexed, at least two index entries
				// refer to objects that are gone.
				while(it.hasNext()){
					String cls = (String)it.next();
					long dbcount = ((Long)cmap.get(cls)).longValue();
					long xcount = getClassTotalIndexedCount(cls);
					// Classes that are empty on both sides are skipped without logging.
					if(dbcount != 0 || xcount != 0){
						logit("\n  classname = " + cls + "; object count = " + dbcount + 
							  "; indexed count = " + xcount);
						if(xcount > dbcount){
							findObjectsNotDeletedInIndex(cls, dbcount, xcount);
						}
					}
				}
				
				if (vnotdeleted.size() != 0) {
					// The size is kept before deletion so the final message reports how many
					// handles were submitted.
					int delcount = vnotdeleted.size();
					logit("\n-------------------");
					logit("\nTotal number of handles found not deleted = "
							+ vnotdeleted.size());
					logit("\nDo you want to delete these handles in the search engine?(y|n)");
					String s = in.readLine();
					if (s.startsWith("y")) {
						logit("-------");
						logit("Deleting the handles...\n");
						deleteHandles(vnotdeleted);
						logit("\nDeleted count = " + delcount);
					}
				}
				logit("\nverify deleted: done.");
			} else {
				logit("  Error: Unsupported option.");
			}
		} catch (Exception e) {
			logit("run: Caught exception: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Pages through objects of the NeedsIndexing type. ORDER BY gives a stable order, so the
	 * OFFSET/LIMIT placeholders filled in by getObjectHandles move through the set without
	 * skipping or repeating.
	 */
	private static String getObjectHandlesSpql = "#sparqlGenQueryName \"getObjectHandles\"\n"
		+ "BASE <http://localhost:8080/schema/>\n"
		+ "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n"
		+ "SELECT * WHERE {\n"
		+ " ?objs  a\t\t\t\t\t\t\t ?isa .\n"
		+ "	?objs  NeedsIndexing:indexingNeeded  ?xneeded .\n"
		+ " FILTER( ?isa = 'com.cymelia.xcm.elf.NeedsIndexing' )\n"
		+ "}\n"
		+ "ORDER BY ?objs\n"
		+ "OFFSET %start%\n"
		+ "LIMIT %count%\n";
	
	/**
	 * Returns the handles on one page of the database listing. Null means no document or no
	 * objects, which is how processOption knows it has reached the end.
	 */
	private Vector getObjectHandles(long start, int count)
			throws Exception {

		String sparql = formatQuery(getObjectHandlesSpql, "%start%", ""
				+ start);
		sparql = formatQuery(sparql, "%count%", "" + count);
		Document doc = searchdb(sparql);
		if(loglevel.equals("debug")){
			logit("getObjectHandles: doc = " + doc);
		}
		
		if(doc == null){
			return null;
		}
		
		// Objects without a handle attribute are skipped, so the result can be shorter than the
		// page size.
		List list = JDOMUtil.selectContents(doc, "/found/objects/object");
		if(list == null || list.size() == 0){
			return null;
		}
		
		Vector vhs = new Vector(); 
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			Element eobj = (Element)it.next();
			String handle = eobj.getAttributeValue("handle");
			if(handle != null){
				vhs.addElement(handle);
			}
		}
		if(loglevel.equals("debug")){
			logit("getObjectHandles: handles = " + vectorToCSString(vhs));
		}
		
		return vhs;
	}
	
	/**
	 * POSTs SPARQL text to the database search resource and parses the XML reply. It returns null
	 * when the reply has no entity; errors are logged and rethrown.
	 */
	private Document searchdb(String sparqlqry) throws Exception {
        ClientResource resource = null;
        Document doc = null ;
        try {
            String resourceUrl = shadowurl + "elf/search";
            resource = new ClientResource(resourceUrl);
            Representation entity = new StringRepresentation(sparqlqry);
            ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
            ChallengeResponse authentication = new ChallengeResponse(
                    scheme, name, password);
            resource.setChallengeResponse(authentication);
            Representation rep = resource.post( entity );
            if (rep.isAvailable()) {
            	doc = parse(rep);
            }
        } catch (Exception e) {
			logit("searchdb: caught exception: " + e + ": " + e.getMessage());
			throw e;
        }
		return doc;
    }
	
	/**
	 * Sends an XML index query by GET. Unlike searchdb, every failure is logged and turned into a
	 * null result, so callers cannot tell an empty index from an error.
	 */
	private Document search(String qry) throws Exception {
		// search
		if(qry == null || qry.length() == 0){
			return null;
		}
		Document doc = null;
		try {
			if(loglevel.equals("debug")){
				logit("search: query = "+qry);
			}
			// The query XML is URL-encoded before it is appended to the URL.
			String resourceUrl = shadowurl + "elf/search/content?query=" + URLEncoder.encode(qry, "UTF-8");
			if(loglevel.equals("debug")){
				logit("search: query url = "+resourceUrl);
			}
			ClientResource resource = new ClientResource(resourceUrl);
			ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
			ChallengeResponse authentication = new ChallengeResponse(
					scheme, name, password);
			resource.setChallengeResponse(authentication);
			doc = parse(resource.get());
			if(loglevel.equals("debug")){
				logit("search result = "+docToString(doc));
			}
		} catch (Exception e) {
			logit("search: caught exception: " + e + "; "+e.getMessage());
			doc = null;
		}
		return doc;
	}
	
	/**
	 * Runs an index search limited to the given handles and returns the handles that were found.
	 * Null means empty input or a failed search; an empty vector means the search worked but found
	 * nothing.
	 */
	private Vector searchHandles(Vector handles) throws Exception {
		// search
		if(handles == null || handles.size() == 0){
			return null;
		}
		Vector vhs = null;
		try {
			String qry = generateSearchHandlesQuery(handles);
			if(loglevel.equals("debug")){
				logit("searchHandles: query = "+qry);
			}
			if(qry == null){
				return null;
			}
			
			Document doc = search(qry);
			
			if(loglevel.equals("debug")){
				logit("searchHandles result = "+docToString(doc));
			}
			
			// A null document from search passes straight into this selection; the null check
			// below only covers a missing list.
			List olist = JDOMUtil.selectContents(doc, "/found/objects/object");
			if(olist == null){
				return null;
			}
			
			vhs = new Vector();
			Iterator oit = olist.iterator();
			while(oit.hasNext()){
				Element eobj = (Element)oit.next();
				String handle = eobj.getAttributeValue("handle");
				if(handle != null){
					vhs.addElement(handle);
				}
			}
		} catch (Exception e) {
			logit("searchHandles: caught exception: " + e + "; "+e.getMessage());
			return null;
		}
		return vhs;
	}
	
	/**
	 * Builds a query that limits the search to the listed handles and matches any text in any
	 * field. A hit therefore means the handle is present in the index.
	 */
	private String generateSearchHandlesQuery(Vector handles){
		if(handles == null || handles.size() == 0){
			return null;
		}
		
		Element eqry = new Element("query");
		Document doc = new Document(eqry);
		Element efrom = new Element("from");
		eqry.addContent(efrom);
		Element ehs = new Element("handles");
		efrom.addContent(ehs);
		
		for(int i=0; i < handles.size(); i++){
			String handle = (String)handles.elementAt(i);
			ehs.addContent(new Element("handle").setText(handle));
		}
		
		Element ewh = new Element("where");
		eqry.addContent(ewh);
		Element econt = new Element("contains");
		ewh.addContent(econt);
		econt.addContent(new Element("fieldname").setText("*"));
		econt.addContent(new Element("text").setText("*"));
		eqry.addContent(new Element("start").setText("0"));
		// The row limit equals the number of handles, so one page can hold a hit for every handle
		// asked about.
		eqry.addContent(new Element("rows").setText(""+handles.size()));
		
		return docToString(doc);
	}
	
	/**
	 * Builds a query with the same shape as generateSearchHandlesQuery but matches the content
	 * field against empty text. The hits are the handles that processOption reports as not content
	 * indexed.
	 */
	private String generateEmptyContentQuery(Vector handles){
		if(handles == null || handles.size() == 0){
			return null;
		}
		
		Element eqry = new Element("query");
		Document doc = new Document(eqry);
		Element efrom = new Element("from");
		eqry.addContent(efrom);
		Element ehs = new Element("handles");
		efrom.addContent(ehs);
		
		for(int i=0; i < handles.size(); i++){
			String handle = (String)handles.elementAt(i);
			ehs.addContent(new Element("handle").setText(handle));
		}
		
		Element ewh = new Element("where");
		eqry.addContent(ewh);
		Element econt = new Element("matches");
		ewh.addContent(econt);
		econt.addContent(new Element("fieldname").setText("content"));
		econt.addContent(new Element("text").setText(""));
		eqry.addContent(new Element("start").setText("0"));
		eqry.addContent(new Element("rows").setText(""+handles.size()));
		
		return docToString(doc);
	}
	
	/**
	 * Returns the handles in base that are absent from result. A null or empty result returns base
	 * itself rather than a copy.
	 */
	private Vector findMissingHandles(Vector base,Vector result){
		if(result == null || result.size() == 0){
			return base;
		}
		Vector vmis = new Vector();
		for(int i=0; i < base.size(); i++){
			String handle = (String)base.elementAt(i);
			if(!result.contains(handle)){
				vmis.addElement(handle);
			}
		}
		return vmis;
	}
	
	/**
	 * Walks handlesList in chunks of chunksize. For each chunk it sets the indexing flags and then
	 * blocks until the database reports none of them pending, so only one chunk is in flight at a
	 * time. With 250 handles the chunks are 0-100, 100-200 and 200-250.
	 */
	private void indexHandles()throws Exception {
		if(handlesList == null || handlesList.size() == 0){
			return;
		}
		int start = 0;
		logit("\n Indexing "+handlesList.size()+" handle(s)... ");
		while(true){
			Vector chunk = getNextChunk(start);
			if(chunk == null || chunk.size() == 0){
				break;
			}
			Date now = new Date();
			logit(" indexing chunk(" + start + " - " + (start+chunk.size())+ ")...");
			setIndex(chunk, now);
			// Polling before moving on keeps the next chunk from being queued while the previous
			// one is still pending.
			waitForIndexToFinish(chunk);
			start += chunk.size();
		}
		logit(" indexing done.");
	}
	
	/**
	 * Copies up to chunksize handles starting at start, or returns null when start is past the
	 * end, which ends indexHandles' loop. A null entry cuts the chunk short at that point.
	 */
	private Vector getNextChunk(int start){
		if(handlesList == null || handlesList.size() == 0){
			return null;
		}
		if(start >= handlesList.size()){
			return null;
		}
		int count = 0;
		Vector ch = new Vector();
		for(int i=start; i < handlesList.size(); i++){
			String h = (String)handlesList.elementAt(i);
			if(h == null){
				break;
			}
			ch.addElement(h);
			if(++count >= chunksize){
				break;
			}
		}
		return ch;
	}
	
	/**
	 * Blocks until getIndexRemainingCount returns 0 for these handles. A failed or unparsable
	 * count also returns 0 and ends the wait.
	 */
	private void waitForIndexToFinish(Vector vh) throws Exception {
		if(vh == null || vh.size() == 0){
			return;
		}
		int remaining = vh.size();
		long t0 = System.currentTimeMillis();
		// Polls every 5 seconds until the database reports no handle of this chunk still marked as
		// needing indexing. There is no timeout; after 5 minutes only a debug message is added
		// on each pass.
		while((remaining=getIndexRemainingCount(vh)) != 0) {
			try{
				Thread.sleep(5*1000);
			}catch(Exception x){}
			if(loglevel.equals("debug") && (System.currentTimeMillis() - t0) > (5*60*1000)){
				logit("waitForIndexToFinish: still waiting...");
			}
		}
	}
	
	/**
	 * Counts the handles in the %handles% list that still have indexingNeeded set to true; the
	 * list is inserted verbatim inside IN( ).
	 */
	private static String getIndexRemainingSpql =
		    "BASE <http://localhost:8080/schema/>\n"
		  + "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n"
		  + "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n"
		  + "SELECT (count(?hit) AS ?objCount) WHERE {\n"
		  + "  ?hit NeedsIndexing:indexingNeeded ?xneeded .\n"
		  + "  FILTER( ?xneeded = true && ?hit IN( %handles% ) )\n"
		  + "}";
	/**
	 * Returns how many of the given handles are still flagged for indexing. It returns 0 for empty
	 * input, a null reply or text that cannot be parsed as a number.
	 */
	public int getIndexRemainingCount(Vector vh) throws Exception {
		if(vh == null || vh.size() == 0){
			return 0;
		}
		// Joins the handles as "a, b, c" to form the SPARQL IN list.
		String handles = vectorToString(vh);
		String spql = formatQuery(getIndexRemainingSpql, "%handles%", handles);
		Document doc = searchdb(spql);
		if(doc == null){
			return 0;
		}
		
		XPath xp = XPath.newInstance("/found/count");
		Element elem = (Element) xp.selectSingleNode(doc);
		String scount = elem.getText();
		int count = 0;
		if (scount == null) {
			return 0;
		}
		try {
			count = Integer.parseInt(scount);
		} catch (Exception nx) {}
		return count;
	}
	

	/**
	 * POSTs the flag-setting XML to the properties resource with Basic authentication. Exceptions
	 * are logged and rethrown, which stops indexHandles.
	 */
	private void setIndex(Vector handles, Date changeTime) throws Exception {
        try{
	        if(handles == null || handles.size() == 0){
	            return;
	        }
	        String resourceUrl = shadowurl + "falcon/properties";
	        ClientResource resource = new ClientResource(resourceUrl);
	        String xml = createSetIndexXml(handles, changeTime);
	        if(loglevel.equals("debug")){
	        	logit("setIndex: xml = " + xml);
	        }
	        Representation rep = new StringRepresentation(xml,
	                MediaType.APPLICATION_XML);
	        if(loglevel.equals("debug")){
	        	logit("setIndex: handles, " + vectorToString(handles) + "...");
	        }
	        ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
	        ChallengeResponse authentication = new ChallengeResponse( scheme, name, password);
	        resource.setChallengeResponse(authentication);
	        try {
	            resource.post(rep);
	            rep.release();
	            if(loglevel.equals("debug")){
	            	logit("setIndex: done.");
	            }
	        } catch (Exception e) {
	        	logit("setIndex: caught exception: " + e + "; " + e.getMessage());
	        	throw e;
	        }
        } catch (Exception e) {
        	throw e;
        }
	}
		
	/**
	 * Builds one object element per handle. Each gets a NeedsIndexing block with
	 * indexingNeeded=true, the given change time and indexContent=true; these are the flags that
	 * waitForIndexToFinish later polls.
	 */
	private String createSetIndexXml(Vector handles, Date changeTime){
		if(handles == null || handles.size() == 0){
			return null;
		}
		// Every object in the request shares the same change time, formatted with the local zone
		// offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ");
		String chtime = sdf.format(changeTime);
		
		Element ereq = new Element("request");
		Document doc = new Document(ereq);
		Element eobs = new Element("objects");
		ereq.addContent(eobs);
		for(int i=0; i < handles.size(); i++){
			String handle = (String)handles.elementAt(i);
			Element eob = new Element("object");
			eobs.addContent(eob);
			eob.setAttribute("handle",handle);
			Element eni = new Element("com.cymelia.xcm.elf.NeedsIndexing");
			eob.addContent(eni);
			Element ein = new Element("indexingNeeded");
			ein.setText("true");
			eni.addContent(ein);
			Element ech = new Element("changeTime");
			ech.setText(chtime);
			eni.addContent(ech);
			Element ecn = new Element("indexContent");
			ecn.setText("true");
			eni.addContent(ecn);
		}
		return docToString(doc);
	}
	
	// To find objects that have content to index
	private static String getVerifyContentDocs = "#sparqlGenQueryName \"getVerifyContentDocs\"\n"
		+ "BASE <http://localhost:8080/schema/>\n"
		+ "\n"
		+ "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n"
		+ "PREFIX ContentBearing: <com.cymelia.xcm.elf.ContentBearing/>\n"
		+ "PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/>\n"
		+ "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n"
		+ "\n"
		+ "SELECT * WHERE {\n"
		+ "\n"
		+ "	?objs	   a 						?className .\n"
		+ "	?objs      NeedsIndexing:indexStatus  	?indexStatus .\n"
		+ "	?objs      NeedsIndexing:omitContent  	?omitContent .\n"
		+ "	?objs      ContentBearing:mimetype     	?mimetype .\n"
		+ "	?objs      ContentBearing:sizeInBytes  	?sizeInBytes .\n"
		+ "	?objs      BaseClassType:classType  	?classType .\n"
		+ "\n"
		+ "   FILTER( ?className IN( 'com.cymelia.xcm.falcon.Document' ))\n"
		+ "}\n"
		+ "ORDER BY ?objs\n"
		+ "OFFSET %start%\n"
		+ "LIMIT %count%\n";

	// get the document objects whose content should be indexed.
	private Map getDocObjects(long start, int count)throws Exception {
		// Fetches one page of Document-class objects with their mime type, size and omit flag. It
		// returns a map holding the kept handles under "handles" and the raw page size as a string
		// under "returnedcount".
		String sparql = formatQuery(getVerifyContentDocs, "%start%", "" + start);
		sparql = formatQuery(sparql, "%count%", "" + count);
		Document doc = searchdb(sparql);
		if(loglevel.equals("debug")){
			logit("getDocObjects: returned doc = " + docToString(doc));
		}
		
		if(doc == null){
			return null;
		}
		
		List list = JDOMUtil.selectContents(doc, "/found/objects/object");
		if(list == null || list.size() == 0){
			return null;
		}
		
		// Counted before filtering so that the caller's offset moves by the full page even when
		// handles are dropped.
		int returnedcount = list.size();
		
		Vector vhs = new Vector();
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			Element eobj = (Element)it.next();
			String handle = eobj.getAttributeValue("handle");
			
			if(loglevel.equals("debug")){
				logit("getDocObjects: handle = " + handle);
			}
			String mimetype = null;
			String fsize = null;
			String omitContent = null;
			
			// Mime type and size come from the ContentBearing child element, and omitContent from
			// the NeedsIndexing child element; a missing element leaves the value null.
			Element ecb = eobj.getChild("ContentBearing");
			if(ecb != null){
	
				Element emime = ecb.getChild("mimetype");
				mimetype = (emime == null) ? null : emime.getText();
				if(loglevel.equals("debug")){
					logit("getDocObjects: mimetype = " + mimetype);
				}
		
				Element esb = ecb.getChild("sizeInBytes");
				fsize = (esb == null) ? null : esb.getText();
				if(loglevel.equals("debug")){
					logit("getDocObjects: file size = " + fsize);
				}
			}
			
			
			Element eni = eobj.getChild("NeedsIndexing");
			if(eni != null){
				Element eoc = eni.getChild("omitContent");
				omitContent = (eoc == null) ? null : eoc.getText();
				if(loglevel.equals("debug")){
					logit("getDocObjects: omitContent = " + omitContent);
				}
			}
			
			
			// check mimetype index-enabled.
			if(!isIndexEnabled(mimetype)){
				if(loglevel.equals("debug")){
					logit("getDocObjects: mimetype is not index enabled. Skipping.");
				}
				continue;
			}
			
			// check if fsize is non-zero, object does not have omitContent true
			// and has a handle.
			if(fsize != null && fsize.equals("0") || (omitContent != null && omitContent.equals("true")) 
							|| (handle == null)){
				continue;
			}
			
			// Reached only when the mime type is marked indexable, the size is not "0",
			// omitContent is not "true" and the handle exists. A null size does not exclude the
			// object.
			vhs.addElement(handle);
		}
		if(loglevel.equals("debug")){
			logit("getDocObjects: handles = " + vectorToCSString(vhs));
		}
		Map map = new HashMap();
		map.put("handles", vhs);
		map.put("returnedcount", ""+returnedcount);
		
		return map;
	}
	
	/**
	 * Same approach as searchHandles but with the empty-content query. It returns the handles
	 * whose content field matched, or null on empty input or on any error.
	 */
	private Vector searchForEmptyContent(Vector handles){
		// search
		if(handles == null || handles.size() == 0){
			return null;
		}
		Vector vhs = null;
		try {
			String qry = generateEmptyContentQuery(handles);
			if(loglevel.equals("debug")){
				logit("searchForEmptyContent: query = "+qry);
			}
			if(qry == null){
				return null;
			}
			
			String resourceUrl = shadowurl + "elf/search/content?query=" + URLEncoder.encode(qry, "UTF-8");
			ClientResource resource = new ClientResource(resourceUrl);
			ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
			ChallengeResponse authentication = new ChallengeResponse(
					scheme, name, password);
			resource.setChallengeResponse(authentication);
			Document doc = parse(resource.get());
			
			if(loglevel.equals("debug")){
				logit("searchForEmptyContent result = "+docToString(doc));
			}
			
			List olist = JDOMUtil.selectContents(doc, "/found/objects/object");
			if(olist == null){
				return null;
			}
			
			vhs = new Vector();
			Iterator oit = olist.iterator();
			while(oit.hasNext()){
				Element eobj = (Element)oit.next();
				String handle = eobj.getAttributeValue("handle");
				if(handle != null){
					vhs.addElement(handle);
				}
			}
		} catch (Exception e) {
			logit("searchForEmptyContent: caught exception: " + e + "; "+e.getMessage());
			return null;
		}
		return vhs;
	}
	
	/**
	 * Replaces every occurrence of the placeholder literally. Values are inserted without
	 * escaping, so a class name or handle containing quotes or markup changes the query text.
	 */
	private String formatQuery(String query, String param, String val){
	  	return query.replace(param, val);
	}

    /**
     * Parses the response stream into a JDOM document; parse errors are logged and rethrown.
     */
    private Document parse(Representation representation) throws Exception {

        try {
            SAXBuilder builder = JDOMUtil.newSAXBuilder();
            return builder.build( representation.getStream() );
        } catch (  Exception e ) {
            logit("parse: caught exception: "+e);
            throw e;
        }
    }

    /**
     * Pretty-printed XML used for query bodies and debug logs; a null document gives null.
     */
    private String docToString(Document doc){
        if(doc == null) return null;
        XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
        return printer.outputString(doc);
    }

    /**
     * Splits a duration into hours, minutes, seconds and milliseconds: 3,723,004 ms gives
     * "1h:2m:3s:4ms".
     */
    public String msToTime(long tm){
    	long h = (tm / (60 * 60 * 1000)); 
    	long m = ((tm % (60 * 60 * 1000)) / (60 * 1000));
    	long s = (((tm % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
    	long ms = (((tm % (60 * 60 * 1000)) % (60 * 1000)) % 1000);
    	return h+"h:"+m+"m:"+s+"s:"+ms+"ms";

    }
   
    /**
     * Joins with bare commas ("a,b") for debug logs; vectorToString uses ", " for SPARQL IN lists.
     */
    private String vectorToCSString(Vector handles){
    	if(handles == null){
    		return null;
    	}
    	StringBuilder sb = new StringBuilder();
    	for(int i=0; i < handles.size(); i++){
    		String h = (String)handles.elementAt(i);
    		sb.append(h);
    		if( (i+1) < handles.size() ){
    			sb.append(",");
    		}
    	}
    	return sb.toString();
    }

    /**
     * Returns the root element of the parsed configuration file; a missing file or bad XML throws
     * to the constructor.
     */
    private Element loadXmlConfig(String filepath) throws Exception {
    	SAXBuilder builder = JDOMUtil.newSAXBuilder();
        Document doc = builder.build(new FileInputStream(filepath));
		return doc.getRootElement();
    }

    private String vectorToString(Vector handles){
    	if(handles == null){
    		return null;
    	}
    	StringBuilder sb = new StringBuilder();
    	for(int i=0; i < handles.size(); i++){
    		String h = (String)handles.elementAt(i);
    		sb.append(h);
    		if( (i+1) < handles.size() ){
    			sb.append(", ");
    		}
    	}
    	return sb.toString();
    }
    
	/**
	 * Every message goes to log4j at INFO level with a trailing newline, whatever the log level
	 * setting.
	 */
	public void logit(String msg){
		logit(msg, false);
	}
	
	/**
	 * mytiming forces the timestamp for a single message even when timing is off.
	 */
	public void logit(String msg, boolean mytiming){
		if(mytiming || timing ){
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
	        if(displaythread){
	        	log.info(sdf.format(new Date())+":(" + Thread.currentThread().getName() +  "):  " + msg + "\n");
	        } else {
	        	log.info(sdf.format(new Date())+":  " + msg + "\n");
	        }
		} else {  // no timing
	        if(displaythread){
	        	log.info("  (" + Thread.currentThread().getName() +  "): " + msg + "\n");
	        } else {
	        	log.info("  " + msg + "\n");
	        }
		}
	}
	
	public void printHelp(){
		logit("Usage: verifyIndex [<option>]");
		logit(" Available options:");
		logit("   <no option> - verifies all handles are indexed.");
		logit("   help\t\t- prints this help information.");
		logit("   content     - verifies that document objects' contents are indexed.");
	}
	
	// get mime types from the search engine
	private java.util.Map getMimeTypes() throws Exception {
		String url = indexurl + "execute";
		String xcmd = createExecuteCommandXml("getmimetypes", null);
		if(loglevel.equals("debug")){
			logit("Submitting command = execute ; xcmd = "+xcmd);
		}
		Document result = submitRequest(url, xcmd);
		if(loglevel.equals("debug")){
			logit("result = "+docToString(result));
		}
		
		return documentToMap(result);
	}
	
	// get the class list from the search engine
	private Vector getClasses() throws Exception {
		// Runs the getclasses command; the result is null when the request fails or the reply
		// lists no classes.
		String url = indexurl + "execute";
		String xcmd = createExecuteCommandXml("getclasses", null);
		if(loglevel.equals("debug")){
			logit("Submitting command = execute ; xcmd = "+xcmd);
		}
		Document result = submitRequest(url, xcmd);
		if(loglevel.equals("debug")){
			logit("result = "+docToString(result));
		}
		
		Vector classes = documentToVector(result);
		return classes;
	}
	
	/**
	 * Reads /mimetypes/mimetype elements; entries without a name are dropped, and the indexable
	 * value is stored as text, possibly null.
	 */
	private Map documentToMap(Document doc){
		if(doc == null){
			return null;
		}
		List list = JDOMUtil.selectContents(doc, "/mimetypes/mimetype");
		if(list == null || list.size() == 0){
			return null;
		}
		
		Map map = new HashMap();
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			Element em = (Element)it.next();
			String mtype = em.getAttributeValue("name");
			String ix = em.getAttributeValue("indexable");
			if(mtype != null){
				map.put(mtype, ix);
			}
		}
		return map;
	}
	
	/**
	 * Reads the name attribute of each /classes/class element in order, skipping unnamed ones.
	 */
	private Vector documentToVector(Document doc){
		if(doc == null){
			return null;
		}
		List list = JDOMUtil.selectContents(doc, "/classes/class");
		if(list == null || list.size() == 0){
			return null;
		}
		
		Vector classes = new Vector();
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			Element ec = (Element)it.next();
			String cls = ec.getAttributeValue("name");
			if(cls != null){
				classes.addElement(cls);
			}
		}
		return classes;
	}
	
	/**
	 * Produces <execute><params><command>…</command>…</params></execute>. Each map entry becomes a
	 * child element named by its key, with null values written as empty text; keys must therefore
	 * be valid XML element names.
	 */
	private String createExecuteCommandXml(String command, Map map){
		Element excmd = new Element("execute");
		Element eparams = new Element("params");
		excmd.addContent(eparams);
		Element ecmd = new Element("command");
		ecmd.setText(command);
		eparams.addContent(ecmd);
		
		if(map == null || map.size() == 0){
			return elementToString(excmd);
		}
		
		Set keys = map.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()){
			String pname = (String)it.next();
			String pval  = (String)map.get(pname);
			eparams.addContent(new Element(pname).setText( (pval == null) ? "" : pval ));
		}
		return elementToString(excmd);
	}
	
	/**
	 * POSTs an XML body to an execute URL. Any exception is logged and returned as null, so
	 * callers carry on even if a command, such as a delete, failed.
	 */
	private Document submitRequest(String url, String params) {
        ClientResource resource = null;
        Document doc = null ;
        try {
            resource = new ClientResource(url);
    		// Lowers the Restlet client logger to SEVERE so that routine request logging stays off
    		// the console.
    		resource.getLogger().setLevel(Level.SEVERE);

            Representation entity = (params == null) ? null : new StringRepresentation(params, MediaType.APPLICATION_XML);
            ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
            ChallengeResponse authentication = new ChallengeResponse( scheme, name, password);
            resource.setChallengeResponse(authentication);
            Representation rep = resource.post( entity );
            if (rep.isAvailable()) {
            	doc = parse(rep);
            }
            rep.release();
            resource.release();
        } catch (Exception e) {
			logit("submitRequest: caught exception: " + e + ": " + e.getMessage());
			return null;
        }
		return doc;
    }
	
	/**
	 * True only when the mime type is listed in mtypes with the exact value "true". Null, empty or
	 * unlisted types are false, and mtypes must already be loaded.
	 */
	private boolean isIndexEnabled(String mimetype){
		if(mimetype == null || mimetype.length() == 0){
			return false;
		}
		String ix = (String)mtypes.get(mimetype);
		if(ix == null){
			return false;
		}
		if(ix.equals("true")){
			return true;
		}
		return false;
	}
	
	private static String elementToString(Element elem){
        if(elem == null) return null;
        XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
        return printer.outputString(elem);
    }

	// Get total number of objects indexable in db.
	private Map<String, Long> getClassesTotalCount(Vector classes) throws Exception {
		if(classes == null || classes.size() == 0){
			return null;
		}
		long tcount = 0;
		Map<String, Long> map = new HashMap<String, Long>();
		for(int i=0; i < classes.size(); i++){
			String clsname = (String)classes.elementAt(i);
			long ccount = getClassTotalCount(clsname);
			map.put(clsname, new Long(ccount));
			tcount += ccount;
		}
		logit("\n Total indexable objects in db = " + tcount);
		return map;
	}

	/**
	 * Counts database objects whose type equals the class name substituted into the quoted IN
	 * list.
	 */
	private static String clstotalcountspql = 
				  "#sparqlGenQueryName \"clstotalcountspql\"\n"
				+ "BASE <http://localhost:8080/schema/>\n"
				+ "SELECT (count(?objs) AS ?objCount) WHERE {\n"
				+ "  ?objs a ?className .\n"
				+ "  FILTER (?className IN( '%classname%' ) )\n"
				+ "}\n";

	/**
	 * Reads /found/count from the SPARQL reply; an empty name, a null reply or an unparsable
	 * number all give 0.
	 */
	private long getClassTotalCount(String classname) throws Exception {
		if(classname == null || classname.length() == 0){
			return 0;
		}
		String spql = formatQuery(clstotalcountspql, "%classname%", classname);
		Document doc = searchdb(spql);
		if(doc == null){
			return 0;
		}
		XPath xp = XPath.newInstance("/found/count");
		Element elem = (Element) xp.selectSingleNode(doc);
		String scount = elem.getText();
		long count = 0;
		if (scount == null) {
			return 0;
		}
		try {
			count = Long.parseLong(scount);
		} catch (Exception nx) {}
		return count;
	}
	
	/**
	 * Matches any text in any field across the whole index, asking for a single row because only
	 * the total hit count is read.
	 */
	private static String tcountquery =
		  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<query>\n"
		+ "<from />\n"
		+ "<where>\n"
		+ "  <contains>\n"
		+ "    <fieldname></fieldname>\n"
		+ "    <text>*</text>\n"
		+ "  </contains>\n"
		+ "</where>\n"
		+ "<start>0</start>\n"
		+ "<rows>1</rows>\n"
		+ "</query>";

	// get index total count 
	private long getTotalIndexedCount()throws Exception {
		// Returns /found/totalhits, or 0 when the element is absent, empty or not a number.
		long totalhits = 0;
		Document doc = search(tcountquery);
		Element eth = JDOMUtil.selectElement(doc, "/found/totalhits");
		if(eth != null){
			String sth = eth.getText();
			if(sth != null && sth.length() != 0){
				try{
					totalhits = Long.parseLong(sth);
				}catch(Exception nx){}
			}
		}
		return totalhits;
	}
	
	/**
	 * Same as the total-count query but limited to one class name, with one row requested.
	 */
	private static String clstotalcountqry = 
		  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<query>\n"
		+ "<from>\n"
		+ "  <classname>%classname%</classname>\n"
		+ "</from>\n"
		+ "<where>\n"
		+ "  <contains>\n"
		+ "    <fieldname></fieldname>\n"
		+ "    <text>*</text>\n"
		+ "  </contains>\n"
		+ "</where>\n"
		+ "<start>0</start>\n"
		+ "<rows>1</rows>\n"
		+ "</query>";

	// get class total count 
	private long getClassTotalIndexedCount(String classname)throws Exception {
		// Index count for one class; missing or unparsable totals give 0.
		long totalhits = 0;
		String qry = formatQuery(clstotalcountqry, "%classname%", classname);
		Document doc = search(qry);
		Element eth = JDOMUtil.selectElement(doc, "/found/totalhits");
		if(eth != null){
			String sth = eth.getText();
			if(sth != null && sth.length() != 0){
				try{
					totalhits = Long.parseLong(sth);
				}catch(Exception nx){}
			}
		}
		return totalhits;
	}
	
	/*
	 * dbcount = total number of object's classnamed by clsname in db.
	 * xcount = number of values with classname field set to clsname
	 *  in the search engine.
	 */
	private void findObjectsNotDeletedInIndex(String clsname, long dbcount, long xcount)
							throws Exception {
		// Two strategies. If the database has no objects of the class, every indexed handle is
		// stale and all xcount hits are fetched in one page. Otherwise the indexed handles are
		// paged and each page is checked against the database.
		try{
			if(dbcount == 0){
				if(loglevel.equals("debug")){
					logit("  There are no " + clsname + " objects in the database.");
				}
				if(xcount == 0){
					if(log.isDebugEnabled()){
						log.debug("  There are no " + clsname + " objects indexed in IDOL.");
					}
					return;
				}
				if(loglevel.equals("debug")){
					logit("  There are " + xcount + " " + clsname + " objects indexed in IDOL.");
				}
				// processOption calls this only when xcount exceeds dbcount, so this branch always
				// fetches at least one hit.
				Vector result = searchClass(clsname, 0, xcount);
				if(result != null){
					if(log.isDebugEnabled()){
						logit("  Adding "+result.size() + " "+clsname+" handles to notDeleted list...");
					}
					for(int i=0; i < result.size(); i++){
						String h = (String)result.elementAt(i);
						vnotdeleted.addElement(h);
						logit("\n    * " + (++notdeletedcount) + ": " + h+ " is not deleted.");
					}
				}
				return;
			} else {	// dbcount != 0
			
				// Page size is the smaller of chunksize and the index count. With xcount 230 the
				// pages are 0-100, 100-200 and 200-230, and the loop stops once startix reaches
				// 230.
				long count = Math.min(chunksize, xcount);
				long startix = 0;
				Vector chunk = searchClass(clsname, startix, (int)count);
				// endix advances by the hits actually returned, and the next page starts there.
				long endix = startix + ((chunk == null) ? 0 : chunk.size());
				while(chunk != null){
					if(log.isDebugEnabled()){
						logit("    Processing "+ clsname + " chunk(" + startix + " - " + endix + ")...");
					}
					findNotDeletedInChunk(chunk);
					chunk.clear();
					chunk = null;
					startix = endix;
					// Stops after the page that reaches the index count. The loop also ends if
					// searchClass returns null.
					if(startix >= xcount){
						if(log.isDebugEnabled()){
							logit("findObjectsNotDeletedInIndex: exiting while loop: startix = " + startix 
									+ "; xcount = " + xcount);
						}
						break;
					}
					if(log.isDebugEnabled()){
						logit("findObjectsNotDeletedInIndex: calling searchClass: startix = " + startix 
								+ "; count = " + count);
					}
					chunk = searchClass(clsname, startix, count);
					endix = startix + ((chunk == null) ? 0 : chunk.size());
				}
			}
		}catch(Exception e){
			logit("findObjectsNotDeletedInIndex: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}
	
	// To find handles that are deleted from db, but not in the search index.
	// If so, split the chunk in half and repeat the search recursively.
	
	private void findNotDeletedInChunk(Vector chunk) throws Exception {
		if(chunk == null || chunk.size() == 0){
			return ;
		}
		try {
			if(log.isDebugEnabled()){
				logit("    * getting objects for chunk, size = "+chunk.size());
			}
			// The limit equals the chunk size so that every surviving handle can come back in one
			// reply.
			Vector vhs = getFilteredHandles(chunk, 0, chunk.size());
			// A null reply also covers a failed or empty database response, and it adds the whole
			// chunk to vnotdeleted.
			if(vhs == null || vhs.size() == 0) {
				if(loglevel.equals("debug")){
					logit("    * getFilteredHandles returned null; all the handles in this chunk ("
							+chunk.size()+") are not deleted.");
				}
				for(int i=0; i < chunk.size(); i++){
					String handle = (String)chunk.elementAt(i);
					vnotdeleted.addElement(handle);
					log.info("\n    * " + (++notdeletedcount) + ": " + handle + " is not deleted.");
				}
				return;
			}
			// if vhs.size() != chunk.size(), then split the chunk in half 
			// and repeat this process.
			if(vhs.size() != chunk.size() && vhs.size() < chunk.size()){
				if(log.isDebugEnabled()){
					logit("    * splitting the chunk in half...");
				}
				// For an odd size the second half gets the extra element: 5 splits into 2 and 3.
				int chunksize1 = chunk.size()/2;
				int chunksize2 = chunk.size() - chunksize1;
				// first chunk
				Vector chunk1 = getChunk(chunk, 0, chunksize1);
				findNotDeletedInChunk(chunk1);
				chunk1.clear();
				chunk1 = null;
				// second chunk
				Vector chunk2 = getChunk(chunk, chunksize1, chunksize2);
				findNotDeletedInChunk(chunk2);
				chunk2.clear();
				chunk2 = null;
			}
			
		} catch(Exception e){
			log.error("findNotDeletedInChunk: caught exception: " + e + "; " + e.getMessage());
			throw e;
		}
		return;
	}
	
	/**
	 * Copies up to count elements starting at start: from a vector of 5, start 2 and count 2 give
	 * elements 2 and 3. It returns null for empty input, a start past the end or a count of 0.
	 */
	private Vector getChunk(Vector from, int start, int count){
		if(from == null || from.size() == 0){
			return null;
		}
		if(start >= from.size() || count == 0){
			return null;
		}
		int mycount = 0;
		Vector chunk = new Vector(count);
		for(int i=start; i < from.size(); i++){
			chunk.addElement(from.elementAt(i));
			mycount++;
			if(mycount >= count){
				break;
			}
		}
		return chunk;
	}
	
	/**
	 * Returns which of the listed handles exist as typed objects in the database. Handles absent
	 * from the reply are the stale index entries.
	 */
	private static String getFilteredHandlesSpql = 
		"#sparqlGenQueryName \"getFilteredHandlesSpql\"\n"
		+ "BASE <http://localhost:8080/schema/>\n"
		+ "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n"
		+ "SELECT ?objs WHERE {\n"
		+ "  ?objs a ?className .\n"
		+ "  FILTER( ?objs IN( %handles% ) )\n"
		+ "}"
		+"ORDER BY ?objs\n"
		+ "OFFSET %start%\n"
		+ "LIMIT %count%\n";

	/**
	 * Fills the offset, limit and handle list into the query and collects the handle attributes of
	 * the returned objects. Null means no reply or no matching objects.
	 */
	public Vector getFilteredHandles(Vector vhandles, long start, int count)
			throws Exception {

		String spql = formatQuery(getFilteredHandlesSpql, "%start%", "" + start);
		spql = formatQuery(spql, "%count%", "" + count);
		String handles = vectorToString(vhandles);
		spql = formatQuery(spql, "%handles%", handles);
		Document doc = searchdb(spql);
		
		if(doc == null){
			return null;
		}
		
		List list = JDOMUtil.selectContents(doc, "/found/objects/object");
		if(list == null || list.size() == 0){
			return null;
		}
		
		Vector vhs = new Vector(); 
		
		Iterator it = list.iterator();
		while(it.hasNext()){
			Element eobj = (Element)it.next();
			String handle = eobj.getAttributeValue("handle");
			if(handle != null){
				vhs.addElement(handle);
			}
		}
		return vhs;
	}
	
	/**
	 * Pages through the index entries of one class; the start and rows placeholders set the
	 * window.
	 */
	private static String searchclassquery =
		  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<query>\n"
		+ "<from>\n"
		+ "  <classname>%classname%</classname>\n"
		+ "</from>\n"
		+ "<where>\n"
		+ "  <contains>\n"
		+ "    <fieldname></fieldname>\n"
		+ "    <text>*</text>\n"
		+ "  </contains>\n"
		+ "</where>\n"
		+ "<start>%start%</start>\n"
		+ "<rows>%count%</rows>\n"
		+ "</query>";

	/**
	 * Returns the handles of one index page for the class. It returns null for an empty class name
	 * or any error, and an empty vector when the page has no objects.
	 */
	private Vector searchClass(String clsname, long start, long count){
		if(clsname == null || clsname.length() == 0){
			return null;
		}
		// search
		Vector vhs = null;
		try {
			String qry = formatQuery(searchclassquery, "%classname%", clsname);
			qry = formatQuery(qry, "%start%", ""+start);
			qry = formatQuery(qry, "%count%", ""+count);
			if(loglevel.equals("debug")){
				logit("searchClass: query = "+qry);
			}
			if(qry == null){
				return null;
			}
			
			Document doc = search(qry);
			
			if(loglevel.equals("debug")){
				logit("searchClass result = "+docToString(doc));
			}
			
			List olist = JDOMUtil.selectContents(doc, "/found/objects/object");
			if(olist == null){
				return null;
			}
			
			vhs = new Vector();
			Iterator oit = olist.iterator();
			while(oit.hasNext()){
				Element eobj = (Element)oit.next();
				String handle = eobj.getAttributeValue("handle");
				if(handle != null){
					vhs.addElement(handle);
				}
			}
		} catch (Exception e) {
			logit("searchClass: caught exception: " + e + "; "+e.getMessage());
			return null;
		}
		return vhs;
	}
	
	/**
	 * Lists larger than chunksize are sent in sublists of chunksize. With 250 handles the deletes
	 * cover 0-100, 100-200 and 200-250; smaller lists go in one request.
	 */
	private void deleteHandles(Vector handles) throws Exception {
		
		if(handles == null || handles.size() == 0){
			return;
		}
		
		if(loglevel.equals("debug")){
			logit("deleteHandles: deleting "+handles.size()+" handles...");
		}
		
		if(handles.size() > chunksize){
			int start = 0;
			int end = chunksize;
			while(true){
				List sublist = handles.subList(start, end);
				if(sublist.size() == 0){
					break;
				}
				logit(" deleting (" + start + " - " + end + ") handles...");
				// delete sublist of handles equal else less than chunksize
				deleteChunkHandles(new Vector(sublist));
				start += sublist.size();
				if(start >= handles.size()){
					break;
				}
				// The end is clamped to the list size so that subList never runs past the last
				// element.
				end = ((start + chunksize) > handles.size()) ? handles.size() : (start + chunksize);
			}
		} else {
			deleteChunkHandles(handles);
		}
		logit(" done.");
	}
	
	/**
	 * Sends one delete command whose "handles" parameter carries the handles as a comma-separated
	 * list. The reply is only logged, and submitRequest hides failures.
	 */
	private void deleteChunkHandles(Vector handles) throws Exception {
		
		if(handles == null || handles.size() == 0){
			return;
		}
		String url = indexurl + "execute";
		String csvh = vectorToCsv(handles);
		Map map = new HashMap();
		map.put("handles", csvh);
		
		String xcmd = createExecuteCommandXml("delete", map);
		if(loglevel.equals("debug")){
			logit("Submitting command = execute ; xcmd = "+xcmd);
		}
		Document result = submitRequest(url, xcmd);
		if(loglevel.equals("debug")){
			logit("deleteHandles: result = "+docToString(result));
		}
	}
	
	/**
	 * Joins with commas and leaves empty entries out but keeps their separators: ["a", "", "b"]
	 * gives "a,,b".
	 */
	private String vectorToCsv(Vector vhs){
		if(vhs == null || vhs.size() == 0){
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for(int i=0; i < vhs.size(); i++){
			String h = (String)vhs.elementAt(i);
			if( (h != null) & (h.length() != 0) ){
				buf.append(h);
			}
			if( (i+1) < vhs.size()){
				buf.append(",");
			}
		}
		return buf.toString();
	}
	
	/**
	 * Reads the credentials from the console, builds the tool and runs the option from the
	 * arguments. The process exits with status 0 even after a caught exception, and with -1 only
	 * when no console is available.
	 */
	public static void main(String[] args) {
		try {
			// Set up log4j.
			BasicConfigurator.configure(
					new ConsoleAppender(
					new PatternLayout("%m")));

			// We need the console to read in the login information.
			Console console = System.console();

			System.out.println("Please login:");
			if (console == null) {
				System.out.println("Cannot get console.");
				System.exit(-1);
			}

			String name = console.readLine(" name: ");
			// readPassword does not echo the input; the char array is turned into a String for
			// Basic authentication.
			char[] pwc = console.readPassword(" password: ");
			String password = new String(pwc);

			VerifyIndex vi = new VerifyIndex(name, password);
			vi.processOption(args);
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
		System.exit(0);
	}

}
