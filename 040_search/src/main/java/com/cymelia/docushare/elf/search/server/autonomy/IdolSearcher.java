/*
 * Connects the DocuShare search server to an ACI search engine: settings held in static fields, a
 * GetStatus check over plain HTTP, and Query actions whose XML hits become result documents. init
 * loads IdolSearcherConfig, copies its values into the static fields through updateConfigData, and
 * then checks the engine; that check also builds the SearchLimiter that search hands each query
 * to. realSearch parses the XML query, builds query text through IdolQueryProcessor, sends one
 * Query action with a bounded wait while no engine is free, and turns the unique hits into a
 * "found" document. getSummary fetches summaries for known handles in two passes. The highlight
 * helpers rewrite text around ">>"/"<<" markers using the configured HTML tags.
 */
package com.cymelia.docushare.elf.search.server.autonomy;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciCache;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.cymelia.docushare.elf.search.server.DSSearcher;
import com.cymelia.docushare.elf.search.server.SearchException;
import com.cymelia.docushare.elf.search.server.SearchResult;
import com.cymelia.docushare.elf.search.server.SearchResults;
import com.cymelia.docushare.elf.search.server.SearchServerConfig;
import com.cymelia.docushare.elf.search.server.SearchServerImpl;
import com.cymelia.docushare.elf.search.server.SearchUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * One object is shared through getSearcher, while every setting lives in static fields, so a
 * config refresh affects any instance at once.
 */
public class IdolSearcher implements DSSearcher 
{ 
	/**
	 * Built lazily by getSearcher and cleared by close, so a later getSearcher call builds a fresh
	 * object.
	 */
	private static IdolSearcher instance = null;	

	// the search limiter thread
	private static SearchLimiter searchLimiter = null; 

	/**
	 * Defaults used until updateConfigData finds a non-empty searchHost or searchPort value; they
	 * address both the HTTP status call and every ACI connection.
	 */
	public static String searchServer = "127.0.0.1";
	public static int searchPort = 9000;
	
	// config keys
	public static final String SEARCHHOST = "searchHost";
	/**
	 * Keys looked up with getSearcherProperty; the other settings use literal key names that match
	 * their field names.
	 */
	public static final String SEARCHPORT = "searchPort";
		
	// configurable constants
	public static int searchlimit = 1000;
	/**
	 * Minutes. Query connections time out one minute later than this, and the "No Engines
	 * Available" wait loops stop after about this many minutes; with 5, the timeout is (5+1)*60000
	 * = 360000 ms.
	 */
	private static int searchtimeout = 5;          // default = 5 minutes
	
	// configurable constants
	public static boolean autoQoute = true; 
	/**
	 * Flags that default to true only turn false on a case-insensitive "false";
	 * pureFieldTextOnMatch, enableSynonym and countHits only turn true on "true"; qoutePhrases
	 * defaults to false but any value other than "false" turns it on.
	 */
	public static boolean qouteSpecial = true;
	public static boolean pureFieldTextOnWild = true;
	public static boolean pureFieldTextOnSpecial = true;
	public static boolean pureFieldTextOnMatch = true;
	public static boolean qouteTermsAsian = true;
	public static boolean qoutePhrases = false; 
	/**
	 * processHLString wraps each accepted term occurrence in this pair; the pair is HTML, unlike
	 * the >> and << markers below.
	 */
	public static String startHLTag = "<font style='color:blue; background-color:yellow;'>";
	public static String endHLTag = "</font>";
	/**
	 * Plain-text markers that getHighlightedTerms and lookForHLPhrases search for around a
	 * highlighted term, as in ">>cat<<".
	 */
	private static String beginhltag = ">>";
	private static String endhltag = "<<";
	public static boolean enableSynonym = false;
	public static boolean addParen = true;
	public static boolean countHits = false;
	public static String tokenization = "morphological";
	public static boolean enableSubstringSimpleSearch = true;
	public static boolean strictMatch = true;
	public static boolean strictClassMatch = true;
	// timing, verbose flags for logging
	public static boolean timing = false; // enable timing
	public static boolean verbose = false; // enable verbose message
	public static boolean supportDirectParent = false;
	/**
	 * Sent to the engine as the "characters" parameter of each Query, so it bounds the length of
	 * the summary returned per hit.
	 */
	public static int snippetLength = 240; //number of chars

	// local variables
	public boolean idolIsUp = false;
	/**
	 * Taken from the GetStatus response, defaulting to 5 when the element is missing, and used to
	 * size the SearchLimiter.
	 */
	public int acithreads = 0; // threads in aci thread pool

	// methods

	public IdolSearcher()
	{
		cat().info("IdolSearcher: creating new instance..."); 
	}

	/**
	 * Creates the instance on first use or after close has cleared it; otherwise returns the same
	 * object.
	 */
	public static IdolSearcher getSearcher()
	{
		if ( instance == null )
			instance = new IdolSearcher();

		return instance;
	}
	
	/**
	 * The order matters: the config must be initialised before updateConfigData reads it, and host
	 * and port must be loaded before checkSearchEngineStatus contacts the engine. Any failure is
	 * logged and rethrown as a plain Exception carrying only the message.
	 */
	@Override
	public void init(Object clientdata) throws Exception 
	{
		//need to do this before any search can run
		//Calling checkSearchEngineStatus() which issue IDOL call(s) to check idol search is available
		try 
		{
			IdolSearcherConfig iscfg = IdolSearcherConfig.getConfig();
			iscfg.init(clientdata); 
			updateConfigData();
			checkSearchEngineStatus();
		} 
		catch (Exception e) 
		{
			cat().error("IdolSearcher.init: Caught exception: " + e.getMessage());
			throw new Exception("IdolSearcher.init: Caught exception: " + e.getMessage());
		}
	}

	@Override
	public void close(Object clientdata) 
	{
		cat().debug("shutting down SearchLimiter ..."); 
		// The limiter is still null if the server was never seen up, so it is shut down only when present.
		// Clearing instance makes the next getSearcher() build a new object.
		if ( searchLimiter != null )
			searchLimiter.shutdown();
		searchLimiter = null;
		instance = null;
	}
	
	/**
	 * Re-reads settings only. New host and port values apply to the next connection, but a limiter
	 * already built keeps its thread count, since it is only created while null.
	 */
	@Override
	public void refreshConfigData(Object clientdata) throws Exception 
	{
		// we may have changed a config field.
		updateConfigData();
	}

	/**
	 * Stores the properties in the config object only; the static fields change when
	 * updateConfigData runs again through init or refreshConfigData.
	 */
	@Override
	public void setConfig(Properties props, Object clientdata) throws Exception 
	{
		IdolSearcherConfig.getConfig().setProperties(props);
	}

	/**
	 * clientdata must be a String here, otherwise the cast throws ClassCastException.
	 */
	@Override
	public boolean updateConfig(Object clientdata) throws Exception 
	{
		return IdolSearcherConfig.getConfig().updateConfig((String)clientdata);
	}

	@Override
	public SearchServerConfig getConfig(Object clientdata) throws Exception 
	{
		return IdolSearcherConfig.getConfig();
	}
	
	/**
	 * Sends GetStatus and sets idolIsUp from the response. The SearchLimiter is created the first
	 * time the engine is seen up, and later calls only refresh the flag. If the call or the parse
	 * throws before idolIsUp is assigned, the error is logged and the previous value of idolIsUp
	 * is returned.
	 */
	@Override
	public boolean checkSearchEngineStatus() 
	{
		String resp = null; 
		String status = null;
		
		try 
		{
			// ask the server for its status over plain http
			resp = doHttpAction("GetStatus", null, searchServer, searchPort);

			// the response carries SUCCESS in /autnresponse/response and the thread count in responsedata
	        SAXBuilder builder = JDOMUtil.newSAXBuilder();
	    	Document doc = builder.build(new StringReader(resp));
	        // A response without that element yields "FAIL", so idolIsUp becomes false.
	        status = JDOMUtil.ref(doc, "/autnresponse/response", "FAIL"); 
	        idolIsUp = (status == null) ? false : status.equals("SUCCESS");

	        cat().info("IdolSearch.checkSearchEngineStatus: " + status);
	        // Guarding on null keeps a single limiter across repeated status checks; close resets
	        // it so the next successful check builds a new one.
	        if ( idolIsUp && searchLimiter == null )
	        { 
				acithreads = Integer.parseInt(JDOMUtil.ref(doc, "/autnresponse/responsedata/acithreads", "5"));
				searchLimiter = new SearchLimiter(acithreads, this); 
				cat().info("IdolSearcher.checkSearchEngineStatus: started searchLimiter. " + 
						    " acithreads=" + acithreads);
	        }
		} 
		catch (Exception e) 
		{
			cat().error("IdolSearch.checkSearchEngineStatus caught exception: ", e);
		} 
		
		return idolIsUp;
	}

    /**
     * Issues a GET-style request in the engine's URL form and returns the whole body as one
     * string. Connection and read errors are logged and rethrown.
     */
    public String doHttpAction(String command, String param, String host, int port) 
    	throws Exception
	{
		String url = "http://" + host + ":" + port + "/action="+ command;
		if ( param != null && param.length() != 0 )
			url += "?" + param;

		URL idolurl = new URL(url);
		URLConnection uconn = null;
		try
		{
			uconn = idolurl.openConnection();
			uconn.setDoOutput(true);
			uconn.connect();
		} 
		catch (Exception e)
		{
			cat().error("Error connecting: " + e.getMessage());
			throw e;
		}
		 
		try
		{
			// InputStreamReader without a charset decodes with the platform default charset.
			BufferedReader in = new BufferedReader( new InputStreamReader(uconn.getInputStream()));
			StringBuffer buf = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so the returned body has no newlines; this does not
			// matter for the XML parsed by checkSearchEngineStatus.
			while ( ( line = in.readLine() ) != null ) 
				buf.append(line);		
			 
			return buf.toString();
		} 
		catch (Exception e)
		{
			cat().error("Error getting response: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Copies settings from IdolSearcherConfig into the static fields. Each value is applied only
	 * when present and non-empty, so a missing key leaves the current value in place rather than
	 * restoring the default.
	 */
	public void updateConfigData() throws Exception
	{
		String value;

		value = IdolSearcherConfig.getConfig().getSearcherProperty(SEARCHHOST);
		if ( value != null && value.length() != 0 ) 
			searchServer = value;

		value = IdolSearcherConfig.getConfig().getSearcherProperty(SEARCHPORT);
		if ( value != null && value.length() != 0 ) 
		{
			// A non-numeric value is ignored and the previous port is kept; the other integer
			// settings below behave the same way.
			try { searchPort = Integer.parseInt(value); } catch (Exception e) {}
		}
		
		// This limit is read from the server properties, while every other value here comes from
		// the searcher properties.
		value = IdolSearcherConfig.getConfig().getServerProperty("searchLimit");
		if ( value != null && value.length() != 0 ) 
		{
			try { searchlimit = Integer.parseInt(value); } catch (Exception e) {}
		}

		value = IdolSearcherConfig.getConfig().getSearcherProperty("maxSearchTime");
		if ( value != null && value.length() != 0 ) 
		{
			try { searchtimeout = Integer.parseInt(value); } catch (Exception e) {}
		}

		value = IdolSearcherConfig.getConfig().getSearcherProperty("autoQoute");
		if ( value != null && value.length() != 0 ) 
			autoQoute = !(value.equalsIgnoreCase("false"));

		value = IdolSearcherConfig.getConfig().getSearcherProperty("qouteSpecial");
		if ( value != null && value.length() != 0 ) 
			qouteSpecial = !(value.equalsIgnoreCase("false"));		

		value = IdolSearcherConfig.getConfig().getSearcherProperty("pureFieldTextOnWild");
		if ( value != null && value.length() != 0 ) 
			pureFieldTextOnWild = !(value.equalsIgnoreCase("false"));		

		value = IdolSearcherConfig.getConfig().getSearcherProperty("pureFieldTextOnSpecial");
		if ( value != null && value.length() != 0 ) 
			pureFieldTextOnSpecial = !(value.equalsIgnoreCase("false"));
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("pureFieldTextOnMatch");
		// Unlike its sibling pureFieldText flags, this one becomes true only on "true", so any
		// other value turns it off.
		if ( value != null && value.length() != 0 ) 
			pureFieldTextOnMatch = (value.equalsIgnoreCase("true"));
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("startHLTag");
		if ( value != null && value.length() != 0 ) 
			startHLTag = value;

		value = IdolSearcherConfig.getConfig().getSearcherProperty("endHLTag");
		if ( value != null && value.length() != 0 ) 
			endHLTag = value;
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("qouteTermsAsian");
		if ( value != null && value.length() != 0 ) 
			qouteTermsAsian = !(value.equalsIgnoreCase("false"));	
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("enableSynonym");
		if ( value != null && value.length() != 0 ) 
			enableSynonym = (value.equalsIgnoreCase("true"));
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("addParen");
		if ( value != null && value.length() != 0 ) 
			addParen = !(value.equalsIgnoreCase("false"));
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("countHits");
		if ( value != null && value.length() != 0 ) 
			countHits = (value.equalsIgnoreCase("true"));		
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("qoutePhrases");
		if ( value != null && value.length() != 0 ) 
			qoutePhrases = !(value.equalsIgnoreCase("false"));					

		value = IdolSearcherConfig.getConfig().getSearcherProperty("snippetLength");
		if ( value != null && value.length() != 0 ) {
			try { snippetLength = Integer.parseInt(value); } catch (Exception e) {}
		}		
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("tokenization");
		if ( value != null && value.length() != 0 ) 
			tokenization = value;
		
		value = IdolSearcherConfig.getConfig().getSearcherProperty("enableSubstringSimpleSearch");
		if ( value != null && value.length() != 0 ) 
			enableSubstringSimpleSearch = !(value.equalsIgnoreCase("false"));

		value = IdolSearcherConfig.getConfig().getSearcherProperty("strictMatch");
		if ( value != null && value.length() != 0 ) 
			strictMatch = !(value.equalsIgnoreCase("false"));

		value = IdolSearcherConfig.getConfig().getSearcherProperty("strictClassMatch");
		if ( value != null && value.length() != 0 ) 
			strictClassMatch = !(value.equalsIgnoreCase("false"));

		// These two are overwritten on every call, whether or not the keys are set.
		timing = IdolSearcherConfig.getConfig().isEnabled("timing");
		verbose = IdolSearcherConfig.getConfig().isVerbose();
	}
	
	//ssq is the DS SearchQuery as an XML
	@Override
	public Document search(String ssq, Object clientdata) throws Exception 
	{
		// A status check is retried here so a search after an outage can succeed without
		// restarting. checkSearchEngineStatus builds searchLimiter the first time it finds the
		// engine up, and runLimitedSearch is then called on that limiter.
		if ( !idolIsUp )
		{
			idolIsUp = checkSearchEngineStatus();
			if ( !idolIsUp ) // do one more check
			{ 
				throw new Exception("IDOL server is not running.");
			}
		}
		
		return searchLimiter.runLimitedSearch(ssq, clientdata);
	}


		//ssq is the DS SearchQuery as an XML
	public Document realSearch(String ssq, Object clientdata) throws Exception 
	{ 
		// Runs one query end to end: parse the XML query, build the query and scope strings, send
		// a Query action, and convert the hits. Returns null for a null query or for an empty
		// query with no source query; engine errors other than "No Engines Available" become a
		// SearchException.
		SearchResults results = null;
		long t0 = System.currentTimeMillis(); 
		long t1 = -1;

		if (ssq == null) return null;

		if (cat().isDebugEnabled())
			cat().debug("IdolSearcher.search called: query = " + ssq + "; clientdata = " + clientdata);


		// The root must have a "where" child whose first child is the query; any later children of
		// "where" are ignored.
		Document doc = SearchUtil.xmlToDocument(ssq);
		Element eqry = doc.getRootElement();
		Element ewhere = eqry.getChild("where");

		if (ewhere == null)
		{
			cat().error("Invalid query. No query found.");
			throw new Exception("Invalid query. No query found.");
		}
		
		List qlist = ewhere.getChildren();
		
		if ( qlist == null || qlist.size() == 0 )
		{
			cat().error("Invalid query. No query found.");
			throw new Exception("Invalid query. No query found.");
		}

		Element equery = (Element)qlist.get(0);
		
		try
		{
			// analyze the query type
			String qtype = IdolQueryProcessor.analyzeQuery(equery);
			
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: qtype = " + qtype);
			
			//Invoke the method of generation of the query string to Idol
			// if we got class queries, that will be passed back for processing along with classscope
			Set<String> clscope = new HashSet<String>();  // class labels collected while building the query string
					 
			// Only a field-text query keeps FIELDTEXT as the preferred form; every other query
			// type is built as TEXT.
			String favoredtype = (qtype.equals(IdolQueryProcessor.FIELDTEXT)) ? IdolQueryProcessor.FIELDTEXT : IdolQueryProcessor.TEXT;
			
			// toQueryString adds to clscope any class labels found in the query, which are then
			// merged into the class scope.
			String qstr = IdolQueryProcessor.toQueryString(equery, qtype, favoredtype, clscope);

			// get class scope
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: getting class scope...");
			// getClassScope returns vector of maps
	        Vector<Map> classScope = IdolQueryProcessor.getClassScope(eqry);
			// Adds each collected label as a map with key "classlabel" unless one is already
			// present; with scope [{classlabel=Document}] and labels {Document, Collection}, only
			// Collection is added.
			if ( clscope.size() != 0 )
			{
				if ( classScope == null )
					classScope = new Vector<Map>();
				
				Iterator<String> it = clscope.iterator();
				while ( it.hasNext() )
				{
					String cls = it.next();
					if ( !containsClassLabel(classScope, cls) )
					{
						Map<String,String> map = new HashMap<String,String>();
						map.put("classlabel", cls);
						classScope.addElement(map);
					}
				}
			}

			// get collection scope
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: getting ancestor scope...");
			Map collScope = IdolQueryProcessor.getAncestorScope(eqry);

			// get mixin filters, if any
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: getting mixin filters...");
			Map mixinfilters = IdolQueryProcessor.getMixinFilters(eqry);
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: mixin filters = " + mixinfilters);


			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: getting source query...");
			// clientdata must be a Map for this cast.
			String sourceQuery = IdolQueryProcessor.getSourceQueryString(classScope, collScope, (Map)clientdata, mixinfilters);

			// sort spec, or null if none
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: getting sort spec...");
			String sortSpec = IdolQueryProcessor.getSortSpec(eqry);

			// get handle filter
			// returns Vector of handles OR null
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: getting handles filter...");
			Vector handlesFilter = IdolQueryProcessor.getHandlesFilter(eqry);
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: handles filter = " + handlesToString(handlesFilter));


			// get start & count
			// start is from 0 to n, internaly we need to make it 1 to n+1
			int start = 0, count = 100; // default
			// The engine counts from 1, so start 20 becomes Start 21; with no start element the
			// search begins at 1, and an unparseable value leaves start at 0 and idolstart at 1.
			int idolstart = 1;
			Element estart = eqry.getChild("start");
			if ( estart != null )
			{
				String value = estart.getText();

				if ( value != null && value.trim().length() != 0 )
					try { start = Integer.parseInt(value); } catch (Exception e) {}

				idolstart = start + 1;
			}

			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: start = " + start + "; idolstart = " + idolstart);

			Element erows = eqry.getChild("rows");
			if ( erows != null )
			{
				String value = erows.getText();

				if ( value != null && value.trim().length() != 0 )
					try { count = Integer.parseInt(value); } catch (Exception e) {}
			}

			// This is the last absolute position wanted, not a page size: start 20 and count 10
			// give Start 21 and MaxResults 30.
			long maxresults = start + count;

			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: query = " + qstr);
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: sourceQuery = " + sourceQuery);
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: sortSpec = " + sortSpec);
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: start = " + start + ", count = " + count);
			if (cat().isDebugEnabled())
				cat().debug("IdolSearcher.search: maxresults = " + maxresults);


			String qry = null;
			// Without a source query an empty query string means there is nothing to search, so
			// null is returned; with one, the two are joined with AND.
			if ( sourceQuery == null )
			{
				if ( qstr == null || qstr.length() == 0 )
					return null;

				qry = qstr;
			}
			else
			{
				Vector<String> qs = new Vector<String>(2);
				qs.addElement(qstr);
				qs.addElement(sourceQuery);
				qry = IdolQueryProcessor.combineQueries(qs, "AND");
				qs.clear();
				qs = null;
			}

			if (cat().isDebugEnabled()||verbose)
				cat().info("IdolSearcher.search: combined qry = " + qry);

			// A new connection per search. Its built-in retries are off because the loop below
			// decides when to retry.
			AciConnection aciConn = new AciConnection(searchServer,searchPort);
			aciConn.setRetries(0);
			aciConn.setTimeout((searchtimeout+1) * 60000);  // one minute longer than the search timeout
			AciAction   aciQueryAction = new AciAction("Query");

			// The combined string goes as a single FieldText parameter when there is no text part,
			// or when the query is field-text only and nothing appended a "&FieldText" section.
			boolean useFieldText = 
					(qstr == null) || (qtype.equals(IdolQueryProcessor.FIELDTEXT) && qry.indexOf("&FieldText") == -1);
			if ( useFieldText )
			{ 
				cat().info("IdolSearcher.search: performing FieldText query: query = " + qry);
				aciQueryAction.setParameter(new ActionParameter("FieldText", qry));				
			}
			else
			{
				cat().info("IdolSearcher.search: performing Text query: query = " + qry);

				// split "text&FieldText=fieldtext" into its text and fieldtext parts
				int x = qry.indexOf("&FieldText=");
				String ftq = null;
				String tq = null;
				if ( x != -1 )
				{
					tq = qry.substring(0,x);
					// 11 is the length of "&FieldText="; "cat&FieldText=MATCH{x}:F" gives text
					// "cat" and field text "MATCH{x}:F". Only the first occurrence splits.
					ftq = qry.substring(x+11);
					if (cat().isDebugEnabled()) cat().debug("***text part = " + tq + "; fieldtext part = " + ftq);
				}
				else
					tq = qry;

				aciQueryAction.setParameter(new ActionParameter("Text", tq));

				if ( ftq != null )
					aciQueryAction.setParameter(new ActionParameter("FieldText", ftq));				
			} 

			// set handle scope
			if ( handlesFilter != null && handlesFilter.size() != 0 )
			{  
				// Limits hits to the given handles, joined with "+" by handlesToStringPlus.
				aciQueryAction.setParameter(new ActionParameter("MatchReference", handlesToStringPlus(handlesFilter)));		
			}

			aciQueryAction.setParameter(new ActionParameter("Start", idolstart));
			aciQueryAction.setParameter(new ActionParameter("MaxResults", maxresults));
			// The summary is a context snippet with matched terms wrapped in <b> and </b>, cut by
			// character count (snippetLength) rather than by sentences.
			aciQueryAction.setParameter(new ActionParameter("Summary", "Context"));
			aciQueryAction.setParameter(new ActionParameter("MaxQueryTerms","5000"));
			aciQueryAction.setParameter(new ActionParameter("AnyLanguage","true"));
			aciQueryAction.setParameter(new ActionParameter("Highlight","SummaryTerms"));
			aciQueryAction.setParameter(new ActionParameter("StartTag","<b>"));
			aciQueryAction.setParameter(new ActionParameter("EndTag","</b>"));
			aciQueryAction.setParameter(new ActionParameter("sentences","0"));
			aciQueryAction.setParameter(new ActionParameter("characters",""+snippetLength));
			aciQueryAction.setParameter(new ActionParameter("OutputEncoding","UTF8"));
			aciQueryAction.setParameter(new ActionParameter("Combine","Simple"));
			aciQueryAction.setParameter(new ActionParameter("totalResults","true"));
			aciQueryAction.setParameter(new ActionParameter("Predict","false"));    
			if ( enableSynonym == true ) 
				aciQueryAction.setParameter(new ActionParameter("Synonym","true"));
			
			if ( sortSpec != null )
				aciQueryAction.setParameter(new ActionParameter("Sort",sortSpec));		

			AciCache acache = AciCache.getInstance();
			acache.setMaxCachingTime(1000L);

			int retry = 0;
			int retrywait = 2000; // ms

			boolean success = false;
			AciResponse aciQueryResp = null;

			// Only "No Engines Available" is retried, every 2000 ms, while retry*2000/60000
			// (integer division) stays below searchtimeout. With 5 minutes, retry 149 gives 4 and
			// sleeps, retry 150 gives 5 and throws, so about 149 waits. Any other error throws
			// SearchException at once.
			while ( true )
			{
				aciQueryResp = aciConn.aciActionExecute(aciQueryAction);
				// t1 marks when the last attempt's response arrived and feeds the timing log
				// below.
				t1 = System.currentTimeMillis();

				if ( aciQueryResp.checkForSuccess() )
				{
					success = true;
					break;
				}

				retry++;

				String errorstring = aciQueryResp.getTagValue("errorstring");
				String errordesc = aciQueryResp.getTagValue("errordescription");
				String errorcode = aciQueryResp.getTagValue("errorcode");
				String errorid = aciQueryResp.getTagValue("errorid");
				cat().error("IdolSearcher.search: error id = " + errorid + "; error code = " +
						errorcode + "; error string = " + errorstring + "; error desc = " + errordesc);

				// retry while no engine is available, until the search timeout has passed
				if ( (errorstring.equals("No Engines Available")) && (((retry*retrywait/60000) < searchtimeout)) )
				{
					cat().info("IdolSearcher.search: waiting for completion...");
					try { Thread.sleep(retrywait); } catch (Exception e) {}
					continue;
				}
				else
					throw new SearchException(errorid, errorcode, errorstring, new Exception(errordesc));
			}

			long t2 = System.currentTimeMillis();

			long totalhits=0;
			int numhits=0;
			if ( success == true )
			{
				// Missing or unparseable counts stay 0 instead of failing the search.
				String stotalhits = aciQueryResp.getTagValue("autn:totalhits");
				if ( stotalhits != null && stotalhits.length() != 0 )
					try { totalhits = Long.parseLong(stotalhits); } catch (Exception e) {}

				String snumhits = aciQueryResp.getTagValue("autn:numhits");
				if ( snumhits != null && snumhits.length() != 0 )
					try { numhits = Integer.parseInt(snumhits); } catch (Exception e) {}

				Vector<String> vhandles = new Vector<String>(1); // to hold all found handles to eliminate duplicates
				Vector<SearchResult> result = new Vector<SearchResult>(1); // holds the final search results
				
				AciResponse aciHit = null;
				int mycount = 0;
				aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
				while ( aciHit != null ) 
				{       
					String handle = aciHit.getTagValue("autn:reference");

					if ( handle != null && handle.length() != 0 )
					{
						// "Document-12:3" becomes "Document-12", so several hits on one object
						// collapse into the first one in the server's order.
						handle = cleanupHandle(handle);  // strip any ":n" suffix
						
						// Duplicates are found with Vector.contains, a linear scan of the handles
						// kept so far.
						if ( handle != null && handle.length() != 0 && !vhandles.contains(handle) ) // check for dups
						{
							vhandles.addElement(handle);
	
							String snippet = aciHit.getTagValue("autn:summary");
							snippet = SearchUtil.cleanControlCharacters(snippet);
							String weight = aciHit.getTagValue("autn:weight");
							float fweight = 0;
							// A missing or non-numeric weight is recorded as 0.
							try { fweight = Float.parseFloat(weight); } catch (Exception e) {}
	
							result.addElement(new SearchResult(handle, fweight, snippet));
	
							mycount++;
							if (cat().isDebugEnabled())
								cat().debug( mycount+": "+handle + "\tweight: " + weight);
						}
						
						// Stops after count unique handles, even though the engine may have sent
						// more hits.
						if ( mycount >= count ) 
							break;
					}

					aciHit = aciHit.next();
				}
				
				vhandles.clear();
				vhandles = null;
				
				long t3 = System.currentTimeMillis();
				results = new SearchResults(result, numhits, totalhits, false);
				
				// keep this line!
				cat().info("IdolSearcher.search: total search time = " + (t3-t0) + " ms."+ 
						"; numhits = " + numhits + "; total hits = " + totalhits + 
						"; start = " + start + "; count = " + count + "; query = " + qry);
			}
			
			long t4 = System.currentTimeMillis();

			if (timing)
				cat().info("IdolSearcher.search: search time = " + (t1-t0) + " ms.; getResults time = " + 
						(t4-t2) + "ms.; total time = " + (t4-t0) + " ms.; query = " + qry);

			// The retry loop leaves only on success, so results has been set by this point.
			return resultsToDocument(results);
		}
		catch (Exception e)
		{
			cat().error("IdolSearcher.search: Caught Exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}   	
	
	/**
	 * Builds <found><totalhits>N</totalhits><objects><object
	 * handle="..."><snippet>...</snippet></object>...</objects></found>. An object gets a snippet
	 * element only when its summary is non-empty, and weights are not written out.
	 */
	private Document resultsToDocument(SearchResults results)
	{
		Element efound = new Element("found");
		Document doc = new Document(efound);
		efound.addContent(new Element("totalhits").setText(""+results.totalhits));			
		Element eobjs = new Element("objects");
		efound.addContent(eobjs);
		
		if ( results.results != null && results.results.size() != 0 )
		{
			for ( int i = 0; i < results.results.size(); i++ )
			{
				SearchResult sr = (SearchResult)results.results.elementAt(i);
				Element eobj = new Element("object");
				eobj.setAttribute("handle", sr.handle);
				
				if ( sr.summary != null && sr.summary.length() != 0 )
				{
					Element esnip = new Element("snippet");
					esnip.setText(sr.summary);
					eobj.addContent(esnip);
				}
				
				eobjs.addContent(eobj);
			}
		}
		
		return doc;
	}
	
	/**
	 * Two passes: the first asks with Combine=Simple and collects the handles whose hits came back
	 * with empty summaries; those handles are asked again without Combine, and the second pass's
	 * entries overwrite the first's. A null first map with nothing to retry returns null.
	 */
	@Override
	public Map getSummary(Vector handles, Object clientdata) throws Exception 
	{	
		Vector<String> nosumlist = new Vector<String>(); // list of handles that had no summary
		Map<String,String> map = getSummary(handles, nosumlist, true, clientdata); // true = combine
		if ( nosumlist.size() == 0 ) 
		{
			nosumlist = null;
			return map;
		}
		else
		if ( cat().isDebugEnabled() ) 
			cat().debug("IdolSearcher.getSummary: calling getSummary again with combine set to false...");
		
		Map<String,String> map2 = getSummary(nosumlist, null, false, clientdata); // false = don't combine		
		nosumlist.clear();
		nosumlist = null;
			
		if ( map2 == null || map2.size() == 0 )
			return map;
		
		if ( cat().isDebugEnabled() )
			cat().debug("IdolSearcher.getSummary: second getSummary call returned " + map2.size() + 
					" handles. Adding to map...");
		
		if ( map != null ) 
		{
			map.putAll(map2);
			return map;
		}
		else
			return map2;
	}
	

	// if nosumlist is not null, list of handles that didn't have a summary will be inseted to nosumlist
	public Map<String,String> getSummary(Vector handles, Vector<String> nosumlist, boolean combine, Object clientdata) throws Exception
	{
		// Field text selecting documents whose DRECONTENT field is not empty, narrowed to the
		// requested handles by MatchReference.
		String qstr = "NOT EMPTY{}:DRECONTENT";

		SearchResults results = null;

		if (cat().isDebugEnabled())
			cat().debug("IdolSearcher.getSummary: query = " + qstr);
		try 
		{
			AciConnection aciConn = new AciConnection(searchServer,searchPort);
			aciConn.setRetries(0);
			aciConn.setTimeout((searchtimeout+1) * 60000);  // one minute longer than the search timeout
			AciAction aciQueryAction = new AciAction("Query");
			aciQueryAction.setParameter(new ActionParameter("FieldText", qstr));
			aciQueryAction.setParameter(new ActionParameter("MatchReference", handlesToStringPlus(handles)));
			// Caps one call at 5000 hits no matter how many handles are passed.
			aciQueryAction.setParameter(new ActionParameter("MaxResults", 5000));
			aciQueryAction.setParameter(new ActionParameter("MaxQueryTerms","5000"));
			aciQueryAction.setParameter(new ActionParameter("Summary","Concept"));
			aciQueryAction.setParameter(new ActionParameter("AnyLanguage","true"));
			aciQueryAction.setParameter(new ActionParameter("OutputEncoding","UTF8"));
			if ( combine == true )
				aciQueryAction.setParameter(new ActionParameter("Combine","Simple"));

			AciCache acache = AciCache.getInstance();
			acache.setMaxCachingTime(1000L);

			int retry = 0;
			int retrywait = 2000; // ms

			boolean success = false;
			AciResponse aciQueryResp = null;
			// Same wait rule as realSearch, but any other error is logged and ends the loop with
			// success false, so the method returns null instead of throwing.
			while ( true )
			{
				aciQueryResp = aciConn.aciActionExecute(aciQueryAction);

				if ( aciQueryResp.checkForSuccess() )
				{
					success = true;
					break;
				}

				retry++;

				String errorstring = aciQueryResp.getTagValue("errorstring");
				String errordesc = aciQueryResp.getTagValue("errordescription");
				String errorcode = aciQueryResp.getTagValue("errorcode");

				cat().error("IdolSearcher.getSummary: status: "+errorcode + "; " + errorstring + "; " + errordesc);

				if ( (errorstring.equals("No Engines Available")) && (((retry*retrywait/60000) < searchtimeout)) )
				{
					cat().info("IdolSearcher.getSummary: waiting for completion...");
					try { Thread.sleep(retrywait); } catch (Exception e) {}
				}
				else
				{
					cat().error("IdolSearcher.getSummary: Error getting summary. Skipping.");
					cat().error("IdolSearcher.getSummary: Affected handles: " + handlesToString(handles));
					break;
				}
			}

			int hits = 0;
			if ( success == true )
			{
				String snumhits = aciQueryResp.getTagValue("autn:numhits");
				if ( snumhits != null && snumhits.length() != 0 )
					try { hits = Integer.parseInt(snumhits); } catch (Exception e) {}

				if ( cat().isDebugEnabled()||verbose ) 
					cat().info("IdolSearcher.getSummary: hits = " + hits);

				// No hits returns null rather than an empty map; the two-pass getSummary treats
				// null as nothing to merge.
				if ( hits == 0 ) 
					return null;
				
				Map<String,String> map = new HashMap<String,String>(1);

				AciResponse aciHit = aciQueryResp.findFirstOccurrence("autn:hit");
				int mycount = 0;		
				while ( aciHit != null ) 
				{       
					// Keys are the raw autn:reference values; unlike realSearch, no ":" suffix is
					// removed here.
					String handle = aciHit.getTagValue("autn:reference");
					String summary = aciHit.getTagValue("autn:summary");
					// The first non-empty summary for a handle is kept; later hits for the same
					// handle are skipped.
					if ( handle != null && summary != null && summary.trim().length() != 0 && !map.containsKey(handle) )
					{
						if ( cat().isDebugEnabled() )
						{
							cat().debug("IdolSearcher.getSummary: " + mycount + ": " + handle + "; summary = " +  
								(summary!=null && summary.length() > 10 ? summary.substring(0,10) + "..." : summary));
						}

						map.put(handle, summary);
						mycount++;
					}

					// if we got a handle but summary is null or empty, save it so the caller can try again without combine
					if (  handle != null && (summary == null || summary.trim().length() == 0) )
					{
						if ( cat().isDebugEnabled() )
						{ 
							cat().debug("IdolSearcher.getSummary: handle = " + handle + "; summary = " + summary);
						}

						if ( nosumlist != null )
						{
							if ( cat().isDebugEnabled() )
								cat().debug("IdolSearcher.getSummary: adding "+handle+" to nosumlist...");
							nosumlist.addElement(handle);
						}
					}

					aciHit = aciHit.next();
				} 

				// Return map containing each handle to summary
				return map;
			}

			return null;
		} 
		catch ( Exception e ) 
		{
			// errors are logged and null is returned instead of rethrowing
			cat().error("There was an Exception thrown by the getSummary: " + e.getMessage()); 
			return null;
		}
	}
	
	/**
	 * Always returns null.
	 */
	@Override
	public String getHighlightedSnippet(String squery, String handle, Object clientdata) throws Exception 
	{
		return null;
	}

	// not implemented
	public String getHighlightedTextContent(String squery, String handle) throws Exception 
	{ 
		System.currentTimeMillis();

		if ( squery == null || handle == null )
		{
			cat().error("IdolSearcher.getHighlightedTextContent: Invalid parameter (null).");
			return null;
		}

		return null;
	} 

	/**
	 * Wraps occurrences of hl.term in startHLTag and endHLTag, skipping those inside an HTML tag
	 * or a script block and those whose nearest non-blank neighbours differ from hl.pre and
	 * hl.post (a ">" before or a "<" after is also accepted). With term "cat" and pre "e", "the
	 * cat sat; a cat" wraps only the first "cat", because the second is preceded by "a".
	 */
	private String processHLString(String input, HLTerm hl)
	{
		if ( input == null || input.length() == 0 || 
			 hl == null || hl.term == null || hl.term.length() == 0 )
			return input; 
		
		StringBuffer newtext = new StringBuffer();
		
		String sub = input;
		int pass = -1;
		int i = -1;
		
		while ( sub.length() > 0 )
		{
			pass += 1;
			// A rejected occurrence leaves i in place, so the next search starts one character
			// later; an accepted one cuts sub after the term and resets i.
			i = sub.indexOf(hl.term, i + 1 );
			
			if ( i == -1 ) 
			{
				newtext.append(sub);
				break;
			}
				
			// if last index of > preceeds last index of <  we are not inside the tags
			if ( sub.lastIndexOf(">",i) >= sub.lastIndexOf("<",i)  )
			{
				// ensure is not in middle of script tag
				int y = i + hl.term.length();
				if ( sub.lastIndexOf("/script>",i) >= sub.lastIndexOf("<script",i)  )
				{
					// check the characters immediately surrounding the term against the ones around the highlight tags
					int z = y + endHLTag.length();
					
					// getLastChar and getFirstChar trim first, so neighbours are the closest
					// non-whitespace characters: "the  cat" gives "e".
					String strpre = (i == 0) ? null : getLastChar(sub.substring(0,i));
					String strpost = (y >= sub.length()) ? null : getFirstChar(sub.substring(y));
					
					if ( (hl.pre != null) && (strpre != null) // left side not in html tag
							&& (!strpre.equals(hl.pre)) && (!strpre.equals(">")) )
						continue;

					if ( (hl.post != null) && (strpost != null) // right side not in html tag
							&& (!strpost.equals(hl.post)) && (!strpost.equals("<")) )
						continue;

					if (cat().isDebugEnabled()) cat().debug("processString: Found a term to highlight: term = " + hl.term);

					newtext.append(sub.substring(0, i)); 
					newtext.append(startHLTag);
					newtext.append(sub.substring(i, i+hl.term.length()));
					newtext.append(endHLTag);

					sub = sub.substring(i+hl.term.length());
					i = -1;
				}
			}
		}

		return newtext.toString();		
	}
	
	/**
	 * Collects each distinct term between ">>" and "<<", together with its nearest non-blank
	 * neighbours, for processHLString to match against. "the >>cat<< sat" yields term "cat", pre
	 * "e", post "s". Returns null when no marked term is found.
	 */
	private Vector<HLTerm> getHighlightedTerms(String str)
	{
		if ( str == null || str.length() == 0 ) 
			return null;
		
		Vector<HLTerm> hls = new Vector<HLTerm>();

		String mystr = str;
		int x=0, y=0;

		while (mystr.length() != 0)
		{
			x = mystr.indexOf(beginhltag, x);
			if ( x == -1 )
				break;

			y = mystr.indexOf(endhltag, x);
			if ( y == -1 )
				break;

			String term = mystr.substring(x + beginhltag.length(), y);

			if ( term.length() != 0 ) 
			{
				// get char before the term, if there is
				String pre = null, post = null;

				if ( x > 0 )
					pre = getLastChar(mystr.substring(0, x));

				// get char after the term, if there is
				if ( y < mystr.length() )
					post = getFirstChar(mystr.substring(y + endhltag.length()));
				
				HLTerm hlt = null;
				
				// Terms that HLTerm fails to construct are skipped, and repeats are dropped as
				// HLTerm equality decides.
				try { 
					hlt = new HLTerm(term, pre, post); 
					if (!hls.contains(hlt)) 
						hls.addElement(hlt);
				}
				catch (Exception e) {} 
			}

			// Scanning resumes just after the closing marker; when nothing follows it, the loop
			// ends.
			if (mystr.length() > y + endhltag.length())
			{
				mystr = mystr.substring(y + endhltag.length());
				x = 0;
			}
			else 
				break;
		}

		if ( hls.size() == 0 )
			return null;
		else
			return hls;
	}

	
	// post process a string that has highlight tags that don't match.  if they are a phrase query, take them out.
	// these strings look like >>white<<black.  we want to return some replacement that combines them into a single term
	private String lookForHLPhrases(String str)
	{
		// Merges marked terms separated by at most one character: ">>white<< >>black<<" becomes
		// ">>white black<<", and ">>white<<>>black<<" becomes ">>whiteblack<<". Wider gaps are
		// copied unchanged. Input without "<<" is returned as is, and empty input gives null.
		if ( str == null || str.length() == 0 )
			return null;

		StringBuffer buf = new StringBuffer();

		String mystr = str;
		int x=0, y=0;   

		x = mystr.indexOf(endhltag, x);
		if ( x == -1 )
			return str;  // leave the same. nothing to do here

		while (mystr.length() != 0)
		{
			x = mystr.indexOf(endhltag, x);

			if ( x == -1 )
			{
				buf.append(mystr);
				break;
			}

			// look for next occurrence of >>
			y = mystr.indexOf(beginhltag, x);  
			if ( y == -1 )
			{
				buf.append(mystr);
				break;
			}

			// if the next >> follows the << with at most one character between them, take out both
			buf.append(mystr.substring(0, x));

			// The closing marker is two characters, so y at most x+3 means the gap between "<<"
			// and the next ">>" holds no more than one character.
			if (x + endhltag.length() + 1 >= y) // at most one character in between
			{
				String bet = mystr.substring(x + endhltag.length(), y); // get between text between << and >>
				buf.append(bet);
				mystr = mystr.substring(y+beginhltag.length());
				x=0; y=0;
			}
			else // there is some stuff in between the two
			{
				// leave the original
				buf.append(mystr.substring(x, y));
				mystr = mystr.substring(y);
				x=0; y=0;
			}
		}

		if ( buf.length() == 0 )
			return null;
		else
			return buf.toString();
	}

	
	/**
	 * Accepts any command and does nothing.
	 */
	@Override
	public void execute(String command, Object param, Object clientdata) throws Exception 
	{
		// no, currently not supported
	}
	
	/**
	 * Needs searchLimiter, which is set only by a status check that saw the engine up and is
	 * cleared by close.
	 */
	@Override
	public Element getThreadStatistics() {
		return searchLimiter.getThreadStatistics();
	}

	/**
	 * Drops everything from the first ":" on, so "Document-12:3" becomes "Document-12"; a null or
	 * empty handle is returned unchanged.
	 */
	private String cleanupHandle(String handle)
	{
		// strip anything from the first ":" on
		if ( handle != null && handle.length() != 0 )
		{
			int x = handle.indexOf(":");
			if ( x == -1 )
				return handle;
			else
				return handle.substring(0, x);
		}
		
		return handle;
	}
	
	/**
	 * Comma-joined handles for log messages; an empty vector gives "" and null gives null.
	 * Elements must be Strings.
	 */
	private static String handlesToString(Vector handles)
	{
		if ( handles == null )
			return null;
		
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < handles.size(); i++ ) 
		{
			buf.append((String)handles.elementAt(i));
			
			if ( i+1 < handles.size() )
				buf.append(",");
		}
		
		return buf.toString();
	}
	
	/**
	 * Joins with "+" for the MatchReference parameter, so ["a","b"] becomes "a+b".
	 */
	private static String handlesToStringPlus(Vector handles)
	{
		if ( handles == null )
			return null;
		
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < handles.size(); i++ ) 
		{
			buf.append((String)handles.elementAt(i));
			
			if ( i+1 < handles.size() )
				buf.append("+");
		}
		
		return buf.toString();
	}	

	/**
	 * Runs any ACI action with the library's own retries (10) and a timeout of exactly
	 * searchtimeout minutes, 300000 ms for 5, without the extra minute the Query calls add.
	 */
	private AciResponse doAction(String command, ArrayList params, String host, int aciport) throws Exception 
	{
		try 
		{
			AciConnection conn = new AciConnection(host, aciport);
			conn.setTimeout(searchtimeout * 60000); // in min
			conn.setRetries(10);

			AciAction action = new AciAction(command);

			if (params != null && params.size() != 0) 
				action.setParameters(params);

			return conn.aciActionExecute(action);
		} 
		catch (Exception e) 
		{ 
			cat().error("IdolSearcher.doAction: Exception: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the last non-whitespace character as a one-character string, "ab  " giving "b", or
	 * null when the text is null or blank.
	 */
	private String getLastChar(String text)
	{
		try
		{
			if ( text == null || text.length() == 0 )
				return null;

			String nstr = text.trim();
			if ( nstr == null || nstr.length() == 0 )
				return null;
			else
				return nstr.substring(nstr.length()-1, nstr.length());
		}
		catch (Exception e)
		{
			cat().error("getLastChar: Caught Exception: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the first non-whitespace character, "  xy" giving "x", or null when the text is null
	 * or blank.
	 */
	private String getFirstChar(String text)
	{
		try
		{
			if ( text == null || text.length() == 0 )
				return null;

			String nstr = text.trim(); 
			if ( nstr == null || nstr.length() == 0 )
				return null;
			else
				return nstr.substring(0, 1);			
		}
		catch (Exception e)
		{
			cat().error("getFirstChar: Caught Exception: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Checks the "classlabel" entry of each map; a null or empty vector contains no label.
	 */
	private boolean containsClassLabel(Vector vmap, String label)
	{
		if ( vmap == null || vmap.size() == 0 ) 
			return false;
		
		for ( int i = 0; i < vmap.size(); i++ )
		{
			Map  map = (Map)vmap.elementAt(i);
			String mlabel = (String)map.get("classlabel");
			
			if ( mlabel != null && mlabel.equals(label) )
				return true;
		} 
		
		return false;
	}
	
	/**
	 * All logging goes through the logger held by SearchServerImpl.
	 */
	private static Logger cat() { return SearchServerImpl.cat; }
}
