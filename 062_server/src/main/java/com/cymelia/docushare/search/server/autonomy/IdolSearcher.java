/*
 * Runs repository searches against an ACI query server and turns the XML responses into
 * SearchResults, summaries and highlighted HTML. Settings live in static fields filled by
 * updateConfigData, which init calls; getSearcher lazily creates one shared instance and inits it,
 * and later requests read those fields. search routes to usearch (query built by
 * IdolQueryProcessor, with a Text/FieldText split) or vsearch (VQL); each opens a fresh
 * AciConnection, retries failed actions itself and maps ACI errors to DSException codes.
 * getSummary fetches concept summaries for lists of handles in up to two passes.
 * getHighlightedStream fetches the term-marked content of one document, derives highlight terms
 * from the ">>"/"<<" markers and rewrites the document's HTML rendition into a temporary file.
 */
package com.cymelia.docushare.search.server.autonomy;

import com.autonomy.aci.AciAction;
import com.autonomy.aci.AciCache;
import com.autonomy.aci.AciConnection;
import com.autonomy.aci.AciResponse;
import com.autonomy.aci.ActionParameter;
import com.autonomy.aci.exceptions.AciException;
import com.autonomy.aci.exceptions.BadParameterException;
import com.autonomy.aci.exceptions.ForbiddenActionException;
import com.autonomy.aci.exceptions.MissingParameterException;
import com.autonomy.aci.exceptions.ServerNotAvailableException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.common.impl.IdolServerConfig;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import com.cymelia.docushare.search.server.DSSearcher;
import com.cymelia.docushare.search.server.SearchServerConfig;
import com.cymelia.docushare.search.server.SearchUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class IdolSearcher implements DSSearcher {

	  /**
	   * Shared instance returned by getSearcher; init also stores the first instance it is called
	   * on when none is set yet.
	   */
	  private static IdolSearcher lsearch = null;

	  /**
	   * Set by init from the session's feature check; if that check throws, the previous value
	   * stays.
	   */
	  public static boolean contentSearchEnabled = false;

	  // server host
	  public static String searchServer = "127.0.0.1";

	  // server port
	  public static int searchPort = 9000;

	  /**
	   * Key read with getSearcherProperty to override searchServer; SEARCHPORT overrides
	   * searchPort the same way.
	   */
	  public static final String SEARCHHOST = "searchHost";

	  public static final String SEARCHPORT = "searchPort";

	  /**
	   * Comma-separated field list built by the constructor from getAllSearchableProps; null when
	   * that build fails.
	   */
	  private static String csmpn = null;

	  // default max search results limit
	  public static int searchlimit = 1000;

	  // default max search time (in minutes)
	  private static int searchtimeout = 5;

	  /**
	   * Assigned in the constructor from the server property DefaultLanguageType, so each new
	   * instance reads it again.
	   */
	  public static String language = null;

	  /**
	   * Query-building switches read by updateConfigData: for a default-true flag, a configured
	   * value of "false" in any case turns it off and any other non-empty value turns it on.
	   */
	  public static boolean autoQoute = true;

	  public static boolean qouteSpecial = true;

	  public static boolean pureFieldTextOnWild = true;

	  public static boolean pureFieldTextOnSpecial = true;

	  /**
	   * Unlike the default-true flags above, only the value "true" in any case turns this one on.
	   */
	  public static boolean pureFieldTextOnMatch = false;

	  public static boolean qouteTermsAsian = true;

	  public static boolean qoutePhrases = true;

	  /**
	   * Markup written around every accepted term match in the highlighted HTML copy; configurable
	   * through startHLTag and endHLTag.
	   */
	  public static String startHLTag = "<font style='color:blue; background-color:yellow;'>";

	  public static String endHLTag = "</font>";

	  /**
	   * Markers the server is asked to put around matched terms in getHighlightedTextContent;
	   * getHighlightedTerms and lookForHLPhrases parse the text back using these same two strings,
	   * so both sides must change together.
	   */
	  private static String beginhltag = ">>"; //using >> and << to make HL easier.

	  private static String endhltag = "<<";

	  /**
	   * When true, usearch and getHighlightedTextContent add the parameter Synonym=true.
	   */
	  public static boolean enableSynonym = false;

	  public static boolean addParen = true;

	  /**
	   * When true, usearch replaces the server's numhits with the number of distinct cleaned-up
	   * references in the response.
	   */
	  public static boolean countHits = false;

	  /**
	   * Sent as the "characters" parameter to bound each usearch summary.
	   */
	  public static int snippetLength = 240;//default summary length

	  /**
	   * Upper bound for the MaxResults parameter in usearch; replaced by the server's own
	   * Service/MaxResults setting when updateConfigData can read it.
	   */
	  public static long maxResults = 1000000; //maximum matches the engine will return

	  // for logging
	  static Logger cat = Logger.getLogger(IdolSearcher.class);

	  //using non-DSSDK query language (vql)
	  boolean vql = false;

	  /**
	   * Building the field list needs a session from SearchUtil; if that fails,
	   * getAllSearchableProps returns null and csmpn stays null instead of the constructor
	   * throwing.
	   */
	  public IdolSearcher() {
	    cat.info("IdolSearcher: creating new instance...");
	    csmpn = getAllSearchableProps();
	    language = SearchServerConfig.getServerProperties().getProperty("DefaultLanguageType");
	  }

	  /**
	   * Creates the shared instance and runs init on it only on the first call; later calls return
	   * the same object without reading configuration again.
	   */
	  public static IdolSearcher getSearcher() throws DSException {
	    if (lsearch == null) {
	      lsearch = new IdolSearcher();
	      lsearch.init(null);
	    }
	    return lsearch;
	  }

	  /**
	   * Loads configuration first, then borrows a session only to read the content-search flag and
	   * hands it back to SearchUtil. Failures in that sequence are logged and rethrown as a
	   * DSException with CAUGHT_EXCEPTION.
	   */
	  @Override
	  public void init(Object obj) throws DSException {
	    if (lsearch == null) {
	      // save the singleton instance
	      lsearch = this;
	    }

	    try {
	      updateConfigData();

	      DSSession session = SearchUtil.getSession();
	      // check to see if content search is enabled...
	      try {
	        // Exceptions here are swallowed so that the session is still returned on the next
	        // line.
	        contentSearchEnabled = session.isEnabled(129);
	      } catch (Exception e) {}
	      SearchUtil.returnSession(session);
	    } catch (Exception e) {
	      cat.error("IdolSearcher: Caught exception: " + e.getMessage());
	      throw new DSException(DSException.CAUGHT_EXCEPTION,"IdolSearcher: Caught exception: " + e.getMessage());
	    }
	  }

	  /**
	   * Each setting is replaced only when its configured value is non-null and non-empty, so
	   * missing keys keep the current value, and numbers that fail to parse are ignored the same
	   * way. Host and port come from searcher properties, searchLimit and maxSearchTime from
	   * server properties, and the flags from general properties.
	   */
	  @Override
	  public void updateConfigData() throws DSException {
	    String value = SearchServerConfig.getSearcherProperty(SEARCHHOST);
	    if ((value != null) && (value.length() != 0)) {
	      searchServer = value;
	    }

	    value = SearchServerConfig.getSearcherProperty(SEARCHPORT);
	    if ((value != null) && (value.length() != 0)) {
	      try {
	        searchPort = Integer.parseInt(value);
	      } catch (Exception ge) {}
	    }

	    value = SearchServerConfig.getServerProperty("searchLimit");
	    if ((value != null) && (value.length() != 0)) {
	      try {
	        searchlimit = Integer.parseInt(value);
	      } catch (Exception ge) {}
	    }

	    // maxSearchTime is in minutes; with the default 5, usearch sets a connection timeout of (5
	    // + 1) * 60 * 1000 = 360000 and a retry budget of about five minutes.
	    value = SearchServerConfig.getServerProperty("maxSearchTime");
	    if ((value != null) && (value.length() != 0)) {
	      try {
	        searchtimeout = Integer.parseInt(value);
	      } catch (Exception ge) {}
	    }

	    /////// config flags ///////

	    value = SearchServerConfig.getProperty("autoQoute");
	    if ((value != null) && (value.length() != 0)) {
	      autoQoute = !value.equalsIgnoreCase("false");
	    }

	    value = SearchServerConfig.getProperty("qouteSpecial");
	    if ((value != null) && (value.length() != 0)) {
	      qouteSpecial = !value.equalsIgnoreCase("false"); //default is true
	    }

	    value = SearchServerConfig.getProperty("pureFieldTextOnWild");
	    if ((value != null) && (value.length() != 0)) {
	      pureFieldTextOnWild = !value.equalsIgnoreCase("false"); //default is true
	    }
	    
	    value = SearchServerConfig.getProperty("pureFieldTextOnSpecial");
	    if ((value != null) && (value.length() != 0)) {
	      pureFieldTextOnSpecial = !value.equalsIgnoreCase("false"); //default is true
	    }

	    value = SearchServerConfig.getProperty("pureFieldTextOnMatch");
	    if ((value != null) && (value.length() != 0)) {
	      pureFieldTextOnMatch = value.equalsIgnoreCase("true"); //default is false
	    }

	   	// start tag for highlight
	   	value = SearchServerConfig.getProperty("startHLTag");
	   	if ((value != null) && (value.length() != 0)) {
	   	 startHLTag = value;
	   	}

	   	//end tag for highlight
	  	value = SearchServerConfig.getProperty("endHLTag");
	  	if ((value != null) && (value.length() != 0)) {
	  	 endHLTag = value;
	  	}

	  	value = SearchServerConfig.getProperty("qouteTermsAsian");
	    if ((value != null) && (value.length() != 0)) {
	      qouteTermsAsian = !value.equalsIgnoreCase("false"); //default is true
	    }

	  	//enable/disable synonym search in Idol
	  	value = SearchServerConfig.getProperty("enableSynonym");
	    if ((value != null) && (value.length() != 0)) {
	      enableSynonym = (value.equalsIgnoreCase("true")); //default is false
	    }

	  	value = SearchServerConfig.getProperty("addParen");
	    if ((value != null) && (value.length() != 0)) {
	      addParen = !(value.equalsIgnoreCase("false")); //default is true
	    }

	  	value = SearchServerConfig.getProperty("countHits");
	    if ((value != null) && (value.length() != 0)) {
	      countHits = (value.equalsIgnoreCase("true")); //default is false
	    }

	   	value = SearchServerConfig.getProperty("qoutePhrases");
	    if ((value != null) && (value.length() != 0)) {
	      qoutePhrases = !(value.equalsIgnoreCase("false")); //default is true
	    }

	    value = SearchServerConfig.getProperty("snippetLength");
	    if ((value != null) && (value.length() != 0)) {
	    	try {
	    		snippetLength = Integer.parseInt(value);
	    	} catch (Exception ge) {}
	    }

	    // Reads the server's own configuration from the install directory; any failure, including
	    // a non-numeric value, leaves maxResults at its previous value.
	    try {
		    /*
		    Use the MaxResults limit configured for the IDOL server, if any.
		    */
		  value = SearchServerConfig.getSearcherProperty("installdir");
		  IdolServerConfig isc = new IdolServerConfig(value);
		  value = isc.getIDOLConfigProperty("Service","MaxResults");
		  if ((value != null) && (value.length() != 0)) {
		      	maxResults = Long.parseLong(value);
		      	cat.info("IdolSearcher.updateConfigData: setting maxResults to " + maxResults);
		  }
	    } catch (Exception e) {}

	  }

	  /**
	   * Calls the paged form with start and count of 0. On the usearch path that makes limit 0
	   * whatever the query's own limit is (min(0 + 0, maxResults) = 0), so the result carries only
	   * the total hit count and no entries.
	   */
	  @Override
	  public SearchResults search(DSQuery query, Locale locale, Object scope)
	    throws DSException {

	    return search(query, 0, 0, locale, scope);
	  }

	  /*
	  start = starting position.
	  count = number of results to get starting from the start position.
	  */
	  @Override
	  public SearchResults search(DSQuery query, int start, int count, Locale locale, Object scope) throws DSException {
		  // vql defaults to false, so requests go to usearch unless that field is changed.
		  if (vql) {
			  return vsearch(query, start, count, locale, scope);
		  } else {
			  return usearch(query, start, count, locale, scope);
		  }
	  }

	  /**
	   * Translates the DSQuery with IdolQueryProcessor, adds class and collection scope as a
	   * source query, runs a Query action and builds SearchResults. With a non-zero query limit it
	   * returns up to count distinct hits starting at start; with limit 0 it returns an empty list
	   * that carries only the total hit count. Returns null for a null query, or when neither the
	   * query text nor the scope produced anything.
	   */
	  public SearchResults usearch(DSQuery query, int start, int count, Locale locale, Object scope) throws DSException {
		  String query_string = null;
		  String query_sort_str = null;
		  String query_src_class_str = null;
		  SearchResults expl_result = null;
		  long pretime = 0;
		  long posttime = 0;
		  long debugcheckforsuccess = 0;
		  long debuggingetresults = 0;
		  pretime = System.currentTimeMillis();
		  if (query == null) {
		      return null;
		    }
		 if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch called: dsquery = " + query.toString());
		  try {
		    // check qtype...
			  String qtype = IdolQueryProcessor.analyzeQuery(query.getExpression());
			  if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: qtype = " + qtype);

		    Set fieldTextClauses = new HashSet(); // class clauses collected from the query expression

		    // A FIELDTEXT query is translated to FieldText syntax and every other type is
		    // translated as Text; toQueryString also fills fieldTextClauses with the class clauses
		    // it meets.
		    String target = (qtype.equals(IdolQueryProcessor.FIELDTEXT))? IdolQueryProcessor.FIELDTEXT : IdolQueryProcessor.TEXT;
	    	query_string = IdolQueryProcessor.toQueryString(query.getExpression(), qtype, target, fieldTextClauses);
	    	// Get the class scope from the DSQuery object...
		     Vector classScope = IdolQueryProcessor.getClassScope(query);

	  	    // Add the class clauses collected from the query expression to the class scope.
		    if( fieldTextClauses.size() != 0 ) {
		      // Class clauses found in the expression are merged into the class scope without
		      // duplicates, and a scope is created when the query had none, so they become part of
		      // the source query built next.
		      if ( classScope == null ) {
		    	  classScope = new Vector();
		      }
		      for ( Object item : fieldTextClauses ) {
			        String cla = (String) item;
			        if ( !classScope.contains(cla)) {
			          classScope.addElement(cla);
			        }
			      }
		    }

		      // Get the collection scope from the DSQuery object...
		      DSCollectionScope collScope = query.getCollectionScope();

		      // Null when there is no class or collection scope to restrict by; the caller's scope
		      // object must be a String or null because of the cast.
		      query_src_class_str = IdolQueryProcessor.getSourceQueryString(classScope,collScope, IdolQueryProcessor.FIELDTEXT, (String)scope);
		      query_sort_str = IdolQueryProcessor.getSortSpec(query);
		      // Example: query limit 500, start 20 and count 10 give min(30, maxResults) = 30, so
		      // the request covers results up to position start + count. A query limit of 0 stays
		      // 0 and switches the method to counting mode.
		      long limit = query.getLimit();
		      if(limit != 0 ) {
		    	  limit = Math.min((long) start + count, maxResults); // choose the minimun as max.
		      }
		      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: query = " + query_string);
		      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: sourceQuery = " + query_src_class_str);
		      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: sortSpec = " + query_sort_str);
		      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: start = " + start + ", count = " + count);
		      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: query.limit = " + query.getLimit() + "; limit = " + limit);

		      String qry = null;
		      // Without a source query the translated text is used alone; with one, both parts are
		      // joined with AND by combineQueries, and the result may contain a "&FieldText="
		      // section that is split out below.
		      if (query_src_class_str == null) {
		        if ((query_string == null) || (query_string.length() == 0)) 
		          return null; 

		        qry = query_string;
		      } else {
		        Vector vec = new Vector(2);
		        vec.addElement(query_string);
		        vec.addElement(query_src_class_str);

		        qry = IdolQueryProcessor.combineQueries(vec, "AND");
		        vec.clear();
		      }

		    if (cat.isDebugEnabled() || SearchServerConfig.isEnabled("verbose")) cat.info("IdolSearcher.usearch: combined qry = " + qry);

		    // A new connection is opened for each call with library retries turned off, because
		    // the loop below does its own retrying.
		    AciConnection con = new AciConnection(searchServer,searchPort);
		      con.setRetries(0);

		    // One minute longer than the configured search time, which is also the budget the
		    // retry loop below waits within.
		    con.setTimeout((searchtimeout + 1 )* 60 * 1000);

		    AciAction action = new AciAction("Query");

		    // pure FieldText query unless the query is a text query or carries its own FieldText part
		    boolean fieldtextquery = !((query_string != null)
		      && ((!qtype.equals(IdolQueryProcessor.FIELDTEXT)) || (qry.indexOf("&FieldText") != -1)));

		    // Example: a FIELDTEXT query whose combined string holds no "&FieldText" is sent whole
		    // as FieldText, while a text query "a AND b&FieldText=MATCH{X}:DREREFERENCE" sends "a
		    // AND b" as Text and "MATCH{X}:DREREFERENCE" as FieldText.
		    if (fieldtextquery) {
		      cat.info("IdolSearcher.usearch: performing FieldText query: query = "
		        + qry);
		      action.setParameter(new ActionParameter("FieldText", qry));
		    } else {
		      cat.info("IdolSearcher.usearch: performing Text query: query = " + qry);

		      String text = null;
		      int index = qry.indexOf("&FieldText=");
		      String fieldTextQrs = null;
		      if (index != -1) {
		        text = qry.substring(0, index);
		        // 11 is the length of "&FieldText=", so the FieldText part starts just after the
		        // equals sign.
		        fieldTextQrs = qry.substring(index + 11);
		        if (cat.isDebugEnabled()) cat.debug("***text part = " + text + "; fieldtext part = "
		          + fieldTextQrs);
		      } else {
		        text = qry;
		      }

		      action.setParameter(new ActionParameter("Text", text));
		      if (fieldTextQrs != null)
		        action.setParameter(new ActionParameter("FieldText", fieldTextQrs));

		    }

		    // Start is passed through as given, while MaxResults carries the computed limit.
		    action.setParameter(new ActionParameter("Start", start));
		    action.setParameter(new ActionParameter("MaxResults", limit));
		    action.setParameter(new ActionParameter("Summary", "Context"));
		    action.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
		    action.setParameter(new ActionParameter("AnyLanguage", "true"));
		    action.setParameter(new ActionParameter("Highlight", "SummaryTerms"));
		    action.setParameter(new ActionParameter("StartTag", "<b>"));
		    action.setParameter(new ActionParameter("EndTag", "</b>"));
		    action.setParameter(new ActionParameter("sentences", "0"));
		    // Summaries are bounded by character count instead of sentences, using snippetLength;
		    // summary terms are wrapped in <b> tags here, unlike the >> << markers used for
		    // document highlighting.
		    action.setParameter(new ActionParameter("characters", ""+snippetLength));
		    action.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
		    action.setParameter(new ActionParameter("Combine", "Simple"));

		    // enable/disable synonym searching for this search
		    if (enableSynonym) {
		    	action.setParameter(new ActionParameter("Synonym", "true"));
		    }

		    if (query_sort_str != null)
		      action.setParameter(new ActionParameter("Sort", query_sort_str));

		    // Limit caching of query results
		    AciCache.getInstance().setMaxCachingTime(1000L);

		    // With limit 0 the server is asked for the total count, which is read from
		    // autn:totalhits below.
		    if (limit == 0) {
		      action.setParameter(new ActionParameter("totalResults", "true"));
		      action.setParameter(new ActionParameter("Predict", "false"));
		    }

		    // Error details from the last failed attempt are kept for the exception thrown after
		    // the loop.
		    boolean ok = false;
		    int trys = 0;
		    int waittime = 2000;
		    String errstr = null;
		    String errdesc = null;
		    String errcode = null;
		    String errid = null;
		    // The action is executed on each pass of the loop, which waits between attempts.
		    AciResponse resp = null;

		    do {
		      resp = con.aciActionExecute(action);
		      debugcheckforsuccess = System.currentTimeMillis();
		      if (resp.checkForSuccess()) {
		        ok = true;
		        debuggingetresults = System.currentTimeMillis();
		        // we're good!!
		        break;
		      }

		      ok = false;

		      // Only the "No Engines Available" error is retried, every 2000 ms, while trys * 2000
		      // / 60000 in integer division stays below searchtimeout. With the default 5,
		      // failures 1 to 149 wait and the 150th ends the loop, after about 298 seconds of
		      // waiting; any other error ends the loop at once.
		      ++trys;
		      errstr = resp.getTagValue("errorstring");
		      errdesc = resp.getTagValue("errordescription");
		      errcode = resp.getTagValue("errorcode");
		      errid = resp.getTagValue("errorid");
		      cat.error("IdolSearcher.usearch: status: " + errcode + "; " + errstr + "; "
		        + errdesc);
		      // keep waiting while no engines are available and the search time is not used up
		     if (errstr.equals("No Engines Available") && (((trys * waittime) / (60 * 1000)) < searchtimeout)) {
		          cat.info("IdolSearcher.usearch: waiting for completion...");
		          try {
		            Thread.sleep(waittime);
		          } catch (Exception e) {
		            // ignore
		          }
		      } else {
		        break;
		      }

		    } while (true);

		    if (!ok) {
		      // AXEQUERY502 is reported with its own error code UNDEFINED_REQUIRED_DATA. Every other failure
		      // maps to INTERNAL_ERROR.
		      if ("AXEQUERY502".equals(errid)) {
		        throw new DSException(DSException.UNDEFINED_REQUIRED_DATA, errstr + ". " + errdesc);
		      }
		      cat.info("IdolSearcher.usearch: Skipping.");
		      throw new DSException(DSException.INTERNAL_ERROR, errstr + ". " + errdesc);
		    }

		      // hits is set only in counting mode; on the paged path it stays 0 and is passed as
		      // the total.
		      long hits = 0;
		      int limhits = 0;
		    
		      //   check if no limit specified. if so, then return the hits.
		      if (limit == 0) {
		        // get totalhits and return just the totalhits value...
		        String hitsx = resp.getTagValue("autn:totalhits");
		        if ((hitsx != null) && (hitsx.length() != 0)) {
		          try {
		            hits = Long.parseLong(hitsx);
		          } catch (Exception ge) {}
		        }
		        cat.info("IdolSearcher.usearch: totalhits = " + hits);
		        // Counting mode returns an empty result list, 0 as the hit count and the parsed
		        // total; a missing or unparsable total gives 0.
		        return new SearchResults(new Vector(1), 0, hits, false);
		      }

		      // get the hits...
		      String hits1 = resp.getTagValue("autn:numhits");
		      // numhits becomes the reported hit count unless countHits replaces it.
		      if ((hits1 != null) && (hits1.length() != 0)) {
		        try {
		          limhits = Integer.parseInt(hits1);
		        } catch (Exception ge) {}
		      }
		      if (cat.isDebugEnabled() || SearchServerConfig.isEnabled("verbose")) cat.info("IdolSearcher.usearch: numhits = " + limhits);

		      // handles already seen
		      Vector seen = new Vector(1);

		      // optionally use the number of distinct handles as the hit count
		      if (countHits) {
		        // Counts distinct references across every hit in the response; seen is cleared
		        // afterwards so the result loop below can deduplicate from scratch.
		        int counted = 0;
		        AciResponse hit = resp.findFirstOccurrence("autn:hit");
		        while (hit != null) {
		          String hid = hit.getTagValue("autn:reference");
		          if ((hid != null) && (hid.length() != 0)) {
		            String handle = cleanupHandle(hid);
		            if (!seen.contains(handle)) {
		              seen.addElement(handle);
		              ++counted;
		            }
		          }
		          hit = hit.next();
		        }
		        if (cat.isDebugEnabled()) cat.debug("IdolSearcher.usearch: counted hits = " + counted);
		        seen.clear();
		        limhits = counted;
		      }

		      Vector result = new Vector(1);

		      int class_scope_pass = 0;

			  // Each new handle becomes one SearchResult with the parsed weight (0 when missing or
			  // invalid) and the server summary; references that differ only after the first ':',
			  // such as "12:1" and "12:2", give one result.
			  AciResponse hit = resp.findFirstOccurrence("autn:hit");
			  while (hit != null) {
				  String hid = hit.getTagValue("autn:reference");

				 if (cat.isDebugEnabled() && SearchServerConfig.isEnabled("verbose")) cat.debug("IdolSearcher.usearch: result: reference = " + hid);

		          if ((hid != null) && (hid.length() != 0)) {
		        	 String handle = cleanupHandle(hid);

			            // skip duplicate handles
			            if ( handle != null && handle.length() != 0 && !seen.contains(handle) ) {
			              seen.addElement(handle);

			              String summ = hit.getTagValue("autn:summary"); 
			              String weight = hit.getTagValue("autn:weight");
			              float f_weight = 0f;
			              try {
		 			        f_weight = Float.parseFloat(weight);
		 			      } catch (Exception ce) {}
			              result.addElement(new SearchResult(new DSHandle(handle), f_weight, summ));
			              ++class_scope_pass;
			              if (cat.isDebugEnabled()) cat.debug(class_scope_pass + ": " + handle + "\tweight: " + weight );
			            }
			          // Checked only for hits with a reference, so the loop stops once count
			          // results exist; with count 0 the first hit with a reference is still added
			          // before the check stops the loop.
			          if ( class_scope_pass >= count )
			            break;
			        } // if (hid != null)

		          hit = hit.next();
			    }// while (hit != null)

			  seen.clear();
			  // Passes the page, the hit count from numhits or countHits, and a total of 0 on this
			  // path.
			  expl_result = new SearchResults(result, limhits, hits, false);
			   cat.info("IdolSearcher.usearch: start = " + start + "; count = " + count + "; result size = " + (result==null?0:result.size()) + "; hits = " + limhits + "; total hits = " + hits);

		    // The timing log splits the elapsed time at the successful response and at the end of
		    // result building; debuggingetresults is set only on success, the only path that
		    // reaches here.
		    posttime = System.currentTimeMillis();
		    // print out timing information for analysis
		    if (SearchServerConfig.isEnabled("timing")) cat.info("IdolSearcher.usearch: search time = " + (debugcheckforsuccess - pretime)
		      + " ms.; checkforsuccess time = "
		      + (debuggingetresults - debugcheckforsuccess)
		      + "ms.; getResults time = " + (posttime - debuggingetresults)
		      + "ms.; total time = " + (posttime - pretime) + " ms.; query = " + qry);
		  } catch (BadParameterException e) {
			// Parameter problems reported by the ACI library become INVALID_QUERY_EXPRESSION;
			// these catches precede the general AciException catch so they keep their own codes.
			cat.error("IdolSearcher.usearch: Caught BadParameterException: " + e.getMessage());
	        throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "Caught BadParameterException: " + e.getMessage());
	      } catch (ForbiddenActionException e) {
	        cat.error("IdolSearcher.usearch: Caught ForbiddenActionException: " + e.getMessage());
	        throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "Caught ForbiddenActionException: " + e.getMessage());
	      } catch (MissingParameterException e) {
	        cat.error("IdolSearcher.usearch: Caught MissingParameterException: " + e.getMessage());
	        throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "Caught MissingParameterException: " + e.getMessage());
	      } catch (ServerNotAvailableException e) {
	        cat.error("IdolSearcher.usearch: Caught ServerNotAvailableException: " + e.getMessage());
	        // Thrown when the server is not reachable by the Aci connection,
	        // throw a DSBadStateException 60
	        throw new DSBadStateException(60, "Server Is Not Available.");
	      } catch (AciException e) {
	        // Other ACI failures become DSBadStateException with code 2.
	        cat.error("IdolSearcher.usearch: Caught AciException: " + e + ": " + e.getMessage());
	        throw new DSBadStateException(2, "Caught AciException: " + e + ": " + e.getMessage());
	      } catch (DSException e) {
	        // DSExceptions raised inside the try, including the error-id mapping above, pass
	        // through unchanged.
	        cat.error("IdolSearcher.usearch: Caught DSException: " + e + ": " + e.getMessage());
	        throw e;
	      } catch (Exception e) {
	        // Anything else is wrapped as DSBadStateException with code 2.
	        cat.error("IdolSearcher.usearch: Caught Exception: " + e + ": " + e.getMessage());
	        throw new DSBadStateException(2, "Search Error: " + e + ": " + e.getMessage());
	      }

		      return expl_result;
		    }
	  
	  /**
	   * Fetches summaries in two passes: the first call uses Combine=Simple and lists references
	   * that came back with blank summaries, and those are asked for again without Combine and
	   * merged in. When the second pass returns nothing, every listed reference gets an empty
	   * string instead. Returns null when the first pass found nothing and nothing needed a retry.
	   */
	  @Override
	  public Map getSummary(Vector handles, Object scope) throws DSException {
		    Vector nosumlist = new Vector();

		    Map summaryMap = getSummary(handles, nosumlist, true, scope);

		    // check returned summaries
		    if (nosumlist.size() != 0) {
		      Map summaryMap2 = null;
		      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getSummary: calling getSummary again with combine set to false...");

		      // there were some without summaries, try again but NOT with combine !!!
		      summaryMap2 = getSummary(nosumlist, null, false, scope);

		      if ((summaryMap2 != null) && (summaryMap2.size() != 0)) {
		        // append this map to the first one...
		        if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getSummary: second getSummary call returned "
		          + summaryMap2.size()
		          + " handles. Adding to map...");
		        if (summaryMap != null) {
		          summaryMap.putAll(summaryMap2);
		        } else {
		          summaryMap = summaryMap2;
		        }

		      } else {
		    	  // summaryMap is non-null here because nosumlist is filled only after the first
		    	  // pass has created its map.
		    	  for (int i = 0; i < nosumlist.size(); ++i)
		          summaryMap.put(nosumlist.get(i), ""); // will set zero length summary for bad handles
		      }

		      // no longer need these...
		      summaryMap2 = null;
		      nosumlist.clear();
		      nosumlist = null;
		    }

		  return summaryMap;
	  }//getSummary

	  /**
	   * Asks for concept summaries of the given handles in one Query: the FieldText clause keeps
	   * only documents with non-empty content, and MatchReference names the handles joined with
	   * "+". Returns a map from each reference as returned, not passed through cleanupHandle, to
	   * its first non-blank summary; references with blank summaries go to nosumlist when it is
	   * non-null. Returns null on zero hits, on a failed action, or when an exception occurs
	   * before the map exists; exceptions are logged, not thrown.
	   */
	  public Map getSummary(Vector handles, Vector nosumlist, boolean usecomb, Object scope)
	    throws DSException {
	    String qtxt = "NOT EMPTY{}:DRECONTENT";

	    Map hash = null;

	    if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getSummary: query = " + qtxt);
	    try {
	      AciConnection con = new AciConnection(searchServer, searchPort);
	      con.setRetries(0);
	      con.setTimeout((searchtimeout + 1) * 60 * 1000);
	      AciAction action = new AciAction("Query");
	      action.setParameter(new ActionParameter("FieldText", qtxt));
	      action.setParameter(new ActionParameter("MatchReference", handlesToStringPlus(handles)));
	      // MaxResults is fixed at 5000 whatever the number of handles passed in.
	      action.setParameter(new ActionParameter("MaxResults", 5000));
	      action.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
	      action.setParameter(new ActionParameter("Summary", "Concept"));
	      action.setParameter(new ActionParameter("AnyLanguage", "true"));
	      action.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
	      //add this only when we try again without this flag
	      if(usecomb)
	    	  action.setParameter(new ActionParameter("Combine", "Simple")); 

	      // Limit caching of query results
	      AciCache.getInstance().setMaxCachingTime(1000L);

	      boolean ok = false;
	      int trys = 0;
	      int waittime = 2000;
	      String errstr = null;
	      String errdesc = null;
	      String errcode = null;
	      AciResponse resp = null;

	      // Same "No Engines Available" retry rule as usearch; any other error logs the affected
	      // handles and leaves ok false, so the method returns null.
	      do {
	        resp = con.aciActionExecute(action);
	        if (resp.checkForSuccess()) {
	          ok = true;
	          // we're good!!
	          break;
	        }
	        ok = false;

	        ++trys;
	        errstr = resp.getTagValue("errorstring");
	        errdesc = resp.getTagValue("errordescription");
	        errcode = resp.getTagValue("errorcode");
	        cat.error("IdolSearcher.getSummary: status: " + errcode + "; " + errstr + "; " + errdesc);
	        // keep waiting while no engines are available and the search time is not used up
	        if (errstr.equals("No Engines Available") && (((trys * waittime) / (60 * 1000)) < searchtimeout)) {
	          cat.info("IdolSearcher.getSummary: waiting for completion...");
	          try {
	            Thread.sleep(waittime);
	          } catch (Exception e) {
	            // ignore
	          }
	        } else {
	          cat.error("IdolSearcher.getSummary: Error getting summary. Skipping.");
	          cat.error("IdolSearcher.getSummary: Affected handles: " + handlesToString(handles));
	          break;
	        }
	      } while (true);

	      int hits = 0;

	      if (ok) {
	        String hits1 = resp.getTagValue("autn:numhits");
	        if ((hits1 != null) && (hits1.length() != 0)) {
	          try {
	            hits = Integer.parseInt(hits1);
	          } catch (Exception ge) {}

	        }
	        if (cat.isDebugEnabled() || SearchServerConfig.isEnabled("verbose")) cat.info("IdolSearcher.getSummary: hits = " + hits);
	        if (hits == 0) {
	          return null;
	        }
	        hash = new HashMap(1);

	        int index = 0;
	        AciResponse hit = resp.findFirstOccurrence("autn:hit");
	        while(hit != null) {
	        	String hid = hit.getTagValue("autn:reference");
	        	String summ = hit.getTagValue("autn:summary");
	          // The first non-blank summary for a reference wins; later hits for the same
	          // reference are ignored.
	          if ((hid != null) && (summ != null) && (summ.trim().length() != 0)) {
	            if ( !hash.containsKey(hid)) { // skip duplicate references
	              if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getSummary: " + index + ": " + hid + "; summary = "
	            		  + ((summ != null) ? ((summ.length() > 10) ? (summ.substring(0, 10) + "...") : summ) : ""));

	              hash.put(hid, summ);
	              ++index;
	            }
	          }
	          // Hits with a null or blank summary go to nosumlist; a reference with several such
	          // hits is listed more than once.
	          if ((hid != null) && ((summ == null) || (summ.trim().length() == 0))) {
	            if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getSummary: handle = " + hid
	              + "; summary = " + summ);
	        
	            if (nosumlist != null) {
	              if ( cat.isDebugEnabled() ) cat.debug( "IdolSearcher.getSummary: adding " + hid
	                    + " to nosumlist..." );
	                nosumlist.addElement( hid );
	            }
	          }
	          hit = hit.next();
	        }
	      }
	    } catch (Exception ie) {
	      cat.error("There was an Exception thrown by the getSummary: " + ie.getMessage());
	    }
	    return hash;
	  } // getSummary

	  /**
	   * Runs the query through IdolVQueryProcessor as a VQL text query. The expression and the
	   * source query are joined as <and>((q), (s)) and URL-encoded as UTF-8, and if encoding fails
	   * the raw string is sent. MaxResults is the query's own limit rather than start + count, and
	   * the action is tried at most four times, 100 ms apart. Every failure, including the
	   * search-failed DSException raised inside the try, reaches the final catch and is rethrown
	   * as DSBadStateException with code 2.
	   */
	  public SearchResults vsearch(DSQuery query, int start, int count, Locale locale, Object scope) throws DSException {
		    long pretime = 0;

		    long posttime = 0;
		    pretime = System.currentTimeMillis();

		    String qry = IdolVQueryProcessor.toQueryStringExt(query.getExpression());

		    DSCollectionScope collScope = query.getCollectionScope();

		    String qry2 = IdolVQueryProcessor.getSourceQueryString(IdolVQueryProcessor.getClassScope(query), collScope, (String)scope);

		    String sortSpec = IdolVQueryProcessor.getSortSpec(query);

		    AciResponse resp = null;

		    SearchResults result = null;
		    int limit = query.getLimit();

		    if (cat.isDebugEnabled()) cat.debug("search: query = " + qry);
		    if (cat.isDebugEnabled()) cat.debug("search: sourceQuery = " + qry2);
		    if (cat.isDebugEnabled()) cat.debug("search: sortSpec = " + sortSpec);
		    if (cat.isDebugEnabled()) cat.debug("search: start = " + start + ", count = " + count + ", limit = " + limit);

		    String vqry = (qry2 == null) ? qry : "<and>((" + qry + "), (" + qry2 + "))";
		    if (cat.isDebugEnabled()) cat.debug("IdolSearcher.vsearch: qry = " + vqry);

		    String uvqry = vqry;
		    try {
		      uvqry = URLEncoder.encode(vqry, "UTF-8");
		    } catch (Exception ue) {
		      cat.error("IdolSearcher.vsearch: Caught exception encoding query: " + ue.getMessage());
		    }

		    try {
		      AciConnection con = new AciConnection(searchServer, searchPort);
		      con.setRetries(0);
		      // No extra minute is added here, unlike usearch.
		      con.setTimeout(searchtimeout * 60 * 1000);
		      AciAction action = new AciAction("Query");
		      action.setParameter(new ActionParameter("Text", uvqry));
		      action.setParameter(new ActionParameter("MaxResults", limit));
		      action.setParameter(new ActionParameter("VQL", "true"));
		      action.setParameter(new ActionParameter("Summary", "Context"));
		      action.setParameter(new ActionParameter("MaxQueryTerms", "20000"));
		      action.setParameter(new ActionParameter("AnyLanguage", "true"));
		      action.setParameter(new ActionParameter("Highlight", "SummaryTerms"));
		      action.setParameter(new ActionParameter("StartTag", "<b>"));
		      action.setParameter(new ActionParameter("EndTag", "</b>"));

		      if (sortSpec != null) {
		        action.setParameter(new ActionParameter("Sort", sortSpec));
		      }

		      action.setParameter(new ActionParameter("Start", start));

		      boolean ok = false;
		      int trys = 0;
		      int limit1 = 3;

		      do {
		        resp = con.aciActionExecute(action);
		        if (resp.checkForSuccess()) {
		          ok = true;
		          // we're good!!
		          break;
		        }
		        ok = false;
		        cat.error("IdolSearcher.vsearch: Search operation failed.");
		        // trys++ compares before incrementing: failures with trys 0, 1 and 2 retry and the
		        // fourth failure (trys 3) ends the loop, so there are four attempts in all.
		        if (trys++ >= limit1) {
		          break;
		        }

		        cat.info("IdolSearcher.vsearch: retrying search (" + trys + ")..." );
		        try {
		          Thread.sleep(100);
		        } catch (Exception e) {
		          // ignore
		        }
		      } while (true);

		      if (!ok) {
		        cat.info("IdolSearcher.vsearch: Skipping.");
		        throw new DSException(DSException.INTERNAL_ERROR, "IdolSearcher.search: Search failed.");
		      }

		        // Counts hits but stops once the count reaches limit; example: 80 hits with limit
		        // 50 give 50, and with limit 0 the first hit already meets the bound, giving 1.
		        int hits = 0;
		        // count the hits, up to the limit...
		        AciResponse hit = resp.findFirstOccurrence("autn:hit");
		        while (hit != null) {
		          ++hits;
		          if (hits >= (limit)) {
		            break;
		          }
		          hit = hit.next();
		        }
		        if (cat.isDebugEnabled()) cat.debug("IdolSearcher.search: hits = " + hits);
		        // we have the hits...

		        Vector vec = new Vector();

		        // Unlike usearch, references are used as handles without cleanupHandle or
		        // deduplication, and the loop ends once count results are collected.
		        hit = resp.findFirstOccurrence("autn:hit");
		        int i = 0;
		        while (hit != null) {
		          String handle = hit.getTagValue("autn:reference");
		          String summ = hit.getTagValue("autn:summary");
		          String weight = hit.getTagValue("autn:weight");
		          float f_weight = 0f;
		          try {
			        f_weight = Float.parseFloat(weight);
			      } catch (Exception ce) {}
			      
		          if (cat.isDebugEnabled() && SearchServerConfig.isEnabled("verbose")) cat.debug("IdolSearcher.vsearch: result: handle = " + handle);

		          if (handle != null) {
		            vec.addElement(new SearchResult(new DSHandle(handle), f_weight, summ));
		            ++i;
		          }

		        	if ((i >= count)) {
		            break;
		          }
		          if (cat.isDebugEnabled()) cat.debug(i + ": " + hit.getTagValue("autn:reference")
		            + "\tweight: " + hit.getTagValue("autn:weight"));

		          hit = hit.next();

		        }
		        // Built with the capped hit count from the counting loop above.
		        result = new SearchResults(vec, hits, false);

		      posttime = System.currentTimeMillis();
		      if (SearchServerConfig.isEnabled("timing")) cat.info("IdolSearcher.vsearch: search time = " + (posttime - pretime)
		        + " ms.");

		    } catch (Exception e) {
		      cat.error("There was an Exception thrown by the search: " + e.getMessage());
		      throw new DSBadStateException(2,"Search Error: " + e.getMessage());
		    }
		    return result;
	  }//vsearch

	/**
	 * Returns a content element for the document's HTML with query terms marked. A Document handle
	 * resolves to its preferred version and any other handle is loaded as a version. An existing
	 * text/html rendition is used, otherwise one is requested from the properties of the rendition
	 * in the document's original content type. If highlight terms are found, the first content
	 * element is rewritten into DSMainConstants.DOCUSHARE_DIR/tmp/<handle>-hl.html; otherwise, or
	 * if rewriting fails, the unmodified element comes back, and null when no rendition or content
	 * element is found.
	 */
	@Override
	public DSContentElement getHighlightedStream(DSQuery query, DSHandle handle,
			Object optionDS) throws DSException {
		DSDocument document = null;
		DSVersion version = null;
		DSContentElement el = null;

		DSSession session = SearchUtil.createNewSession2();
		try {

		boolean isDocument = SearchUtil.isTypeOf(session, handle.toString(),
				"Document");
		SearchUtil.isTypeOf(session, handle.toString(),
				"Version");

		
		String orig_mimetype = null;
		// Get the preferred version of the specified document. Its html
		// rendition is the one that gets highlighted.
		if (isDocument) {
			if (cat.isDebugEnabled())
				cat.debug("getting doc object...");
			document = (DSDocument) session.getObject(handle,
					DSSelectSet.NO_PROPERTIES);
			if (cat.isDebugEnabled())
			cat
					.debug("doc = " + document
							+ ". getting preferred version object...");
			version = document
					.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
			if (cat.isDebugEnabled())
			cat.debug("ver = " + version + ". getting original mimetype...");
			orig_mimetype = document.getContentType();
			if (cat.isDebugEnabled())
			cat.debug("original mimetype = " + orig_mimetype);
		} else {
			if (cat.isDebugEnabled())
				cat.debug("getting version object...");
			version = (DSVersion) session.getObject(handle,
					DSSelectSet.NO_PROPERTIES);
			if (cat.isDebugEnabled())
			cat.debug("ver = " + version + ". getting original mimetype...");
			orig_mimetype = version
					.getDocument(DSSelectSet.NO_PROPERTIES).getContentType();
			if (cat.isDebugEnabled())
			cat.debug("original mimetype = " + orig_mimetype);
		}

		// When the version lookup gives null, el stays null and null is returned.
		if (version != null) {
			DSRendition rend = null;
			// Passing false only looks the rendition up; any exception is treated as no rendition
			// and logged at debug level.
			try {
				// look for existing html rendition...
				if (cat.isDebugEnabled())
					cat.debug("getting html rendition (no create)...");
				rend = version.getRendition("text/html",
						DSSelectSet.NO_PROPERTIES, false, null);
				if ((rend != null) && (cat.isDebugEnabled()))
					cat.debug("getHighlightedStream: Found existing html rendition for "
							+ handle.toString());
			} catch (Exception e) {
				if (cat.isDebugEnabled())
					cat.debug("getHighlightedStream: No existing html rendition found for "
							+ handle.toString() + ": " + e.getMessage());
			}
			// The new rendition's properties start as a copy of the original-type rendition's
			// properties with rendition_type switched to text/html; a creation failure is logged
			// and leaves rend null, while an exception from fetching the original-type rendition
			// leaves the method, with the session still closed by finally.
			if (rend == null) {
				if (cat.isDebugEnabled())
					cat.debug("getHighlightedStream: calling getRendition to create an html rendition for "
							+ handle.toString() + " ...");
				// create property object for rendition creation
				DSProperties props = version.getRendition(
						orig_mimetype, DSSelectSet.NO_PROPERTIES)
						.toProperties(true); // save any parameters that are
				// already set
				props.setPropValue("rendition_type", "text/html");
				try {
					rend = version.getRendition("text/html",
							DSSelectSet.NO_PROPERTIES, true, props);
				} catch (Exception e2) {
					cat
							.error("getHighlightedStream: Error creating html rendition for "
									+ handle.toString()
									+ ": "
									+ e2.getMessage());
				}
			}
			if (rend != null) {
				DSContentElement[] elems = rend.getContentElements();
				if ((elems != null) && (elems.length != 0)) {
					// Only the first content element of the rendition is used.
					el = elems[0];
				}
			}

			// if we were able to get the content element,
			// then ask search for the highlighted terms,
			// mark them in the html file, and return a new content element
			// pointing to the highlighted html file.

			if (el != null) {
				// highlighted text from search, e.g., >>somehldterm<<
				String hlText = getHighlightedTextContent(query, handle);
				if ((hlText != null) && (hlText.length() != 0)) {
					// Adjacent marked terms are merged into phrases first, so "big" and "cat"
					// marked separately next to each other become one term "big cat".
					Vector terms = getHighlightedTerms(lookForHLPhrases(hlText));

					if ((terms != null) && (terms.size() != 0)) {
						// construct output highlighted html filename...
						String outfilename = DSMainConstants.DOCUSHARE_DIR
								+ "/tmp/";
						// The name depends only on the handle, so a later call for the same handle
						// writes over the earlier file.
						outfilename += (handle) + "-hl"+ ".html";
						if (cat.isDebugEnabled())
							cat.debug("getHighlightedStream: creating highlighted html: "
									+ outfilename);
						try {
							el = createHighlightedHtml(el, terms, outfilename);
						} catch (Exception e3) {
							cat
									.error("getHighlightedStream: Error creating highlighted html: "
											+ e3.getMessage());
							// lets play safe and return the original element.
						}
					}
				}
			}
		}
		} finally {
		// The session from createNewSession2 is closed here on every exit, and close errors
		// are ignored.
		if (session != null) {
			try {
				session.close();
			} catch (Exception ce) {
			}
		}
		}
		return el;
	}// getHighlightedStream

  /**
   * Runs the query restricted to one reference with Print=All and term highlighting, so the server
   * returns the document's content with matched terms between ">>" and "<<". Returns the
   * DRECONTENT value of the first hit with a non-empty reference, or null for null arguments, no
   * hits, or a first hit without content. Uses the same retry rule and exception mapping as
   * usearch, except that error ids get no special code.
   */
  public String getHighlightedTextContent(DSQuery query, DSHandle handle) throws DSException {
    long pretime = System.currentTimeMillis();

    if ((query == null) || (handle == null)) {
    	cat.error("IdolSearcher.getHighlightedTextContent: Invalid parameter (null).");
      return null;
    }

    if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getHighlightedTextContent called: handle = "
      + handle.toString() + "; query = " + query.toString());
    String text = null;
    try {
      // check qtype...
      String qtype = IdolQueryProcessor.analyzeQuery(query.getExpression());
      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getHighlightedTextContent: qtype = " + qtype);

      Set fieldTextClauses = new HashSet(); // class clauses collected from the query expression

      String target = (qtype.equals(IdolQueryProcessor.FIELDTEXT))? IdolQueryProcessor.FIELDTEXT : IdolQueryProcessor.TEXT;
	String query_string = IdolQueryProcessor.toQueryString(query.getExpression(), qtype, target, fieldTextClauses);

      String query_src_class_str = null;
     
    	// The handle becomes a reference clause, so only this one document can match; no class or
    	// collection scope is applied.
    	query_src_class_str = "MATCH{" + handle.toString()+"}:DREREFERENCE";

      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getHighlightedTextContent: query = " + query_string);
      if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getHighlightedTextContent: sourceQuery = " + query_src_class_str);

      Vector vec = new Vector(2);
      vec.addElement(query_string);
      vec.addElement(query_src_class_str);

      String qry = IdolQueryProcessor.combineQueries(vec, "AND");
      if (cat.isDebugEnabled() || SearchServerConfig.isEnabled("verbose")) cat.info("IdolSearcher.getHighlightedTextContent: combined qry = " + qry);

      vec.clear();

      AciConnection con = new AciConnection(searchServer,searchPort);
        con.setRetries(0);

      con.setTimeout((searchtimeout + 1 )* 60 * 1000);

      AciAction action = new AciAction("Query");

      // pure FieldText query unless the query is a text query or carries its own FieldText part
      boolean fieldtextquery = !((query_string != null)
        && ((!qtype.equals(IdolQueryProcessor.FIELDTEXT)) || (qry.indexOf("&FieldText") != -1)));

      if (fieldtextquery) {
        if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getHighlightedTextContent: performing FieldText query: query = "
          + qry);
        action.setParameter(new ActionParameter("FieldText", qry));
      } else {
        if (cat.isDebugEnabled()) cat.debug("IdolSearcher.getHighlightedTextContent: performing Text query: query = "
          + qry);

        String text2 = null;
        int index = qry.indexOf("&FieldText=");
        String fieldTextQrs = null;
        if (index != -1) {
          text2 = qry.substring(0, index);
          fieldTextQrs = qry.substring(index + 11);
          if (cat.isDebugEnabled()) cat.debug("***text part = " + text2 + "; fieldtext part = "
            + fieldTextQrs);
        } else {
          text2 = qry;
        }

        action.setParameter(new ActionParameter("Text", text2));
        if (fieldTextQrs != null)
          action.setParameter(new ActionParameter("FieldText", fieldTextQrs));

      }

      action.setParameter(new ActionParameter("MaxQueryTerms", "5000"));
      action.setParameter(new ActionParameter("AnyLanguage", "true"));
      // Term highlighting uses the >> << markers in place of the <b> tags used for result
      // summaries.
      action.setParameter(new ActionParameter("Highlight", "Terms"));
      action.setParameter(new ActionParameter("StartTag", beginhltag));
      action.setParameter(new ActionParameter("EndTag", endhltag));
      action.setParameter(new ActionParameter("OutputEncoding", "UTF8"));
      action.setParameter(new ActionParameter("Print", "All"));
      action.setParameter(new ActionParameter("Combine", "Simple")); 
      
      if (enableSynonym) {
        	action.setParameter(new ActionParameter("Synonym", "true"));
      }

      // Limit caching of query results
      AciCache.getInstance().setMaxCachingTime(1000L);

      boolean ok = false;
      int trys = 0;
      int waittime = 2000;
      String errstr = null;
      String errdesc = null;
      String errcode = null;
      AciResponse resp = null;

      do {
        resp = con.aciActionExecute(action);
        if (resp.checkForSuccess()) {
          ok = true;
          // we're good!!
          break;
        }

        ok = false;

        ++trys;
        errstr = resp.getTagValue("errorstring");
        errdesc = resp.getTagValue("errordescription");
        errcode = resp.getTagValue("errorcode");
        cat.error("IdolSearcher.search: status: " + errcode + "; " + errstr + "; "
          + errdesc);
        // keep waiting while no engines are available and the search time is not used up
        if (errstr.equals("No Engines Available") && (((trys * waittime) / (60 * 1000)) < searchtimeout)) {
          cat.info("IdolSearcher.getHighlightedTextContent: waiting for completion...");
          try {
            Thread.sleep(waittime);
          } catch (Exception e) {
            // ignore
          }
        } else {
          break;
        }

      } while (true);

      if (!ok) {
        cat.info("IdolSearcher.getHighlightedTextContent: Skipping.");
        throw new DSException(DSException.INTERNAL_ERROR, errstr + ". " + errdesc);
      }

        if (cat.isDebugEnabled() && SearchServerConfig.isEnabled("verbose")) cat.debug("response = " + resp.toString());

        String hits1 = resp.getTagValue("autn:numhits");
        int limhits = 0;
        if ((hits1 != null) && (hits1.length() != 0)) {
          try {
            limhits = Integer.parseInt(hits1);
          } catch (Exception ge) {}
        }
        if (cat.isDebugEnabled() || SearchServerConfig.isEnabled("verbose")) cat.info("IdolSearcher.getHighlightedTextContent: numhits = " + limhits);

        String hid = null;

          AciResponse hit = resp.findFirstOccurrence("autn:hit");
          while (hit != null) {
        	  hid = hit.getTagValue("autn:reference");

	          if (cat.isDebugEnabled() && SearchServerConfig.isEnabled("verbose")) cat.debug("IdolSearcher.getHighlightedTextContent: result: reference = "
	            + hid);
	          if ((hid != null) && (hid.length() != 0)) {
	        	String handidx = cleanupHandle(hid);
	        	if ((handidx != null) && (handidx.length() != 0)) {
	              // A DRECONTENT element nested in this hit holds the marked content; when none is
	              // present text stays null.
	              AciResponse aresponse = hit.findFirstOccurrence("DRECONTENT");
	      		  if(aresponse!=null){
	      			  text = aresponse.getValue();
	      		  }
	              if (cat.isDebugEnabled() && SearchServerConfig.isEnabled("verbose")) cat.debug("handle: " + handidx + "; higlighted text content: " + text);
	        	}

	              // only the first hit with a reference is used
	              break;
	            } // if ((hid != null) && (hid.length() != 0))
	          
	          hit = hit.next();

	        }

      long posttime = System.currentTimeMillis();
      // print out timing information for analysis
      if (SearchServerConfig.isEnabled("timing")) cat.info("IdolSearcher.getHighlightedTextContent: elapsed time = " + (posttime - pretime)
        + " ms.");
    } catch (BadParameterException e) {
    	cat.error("IdolSearcher.getHighlightedTextContent: Caught BadParameterException: " + e.getMessage());
      throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "Caught BadParameterException: " + e.getMessage());
    } catch (ForbiddenActionException e) {
      cat.error("IdolSearcher.getHighlightedTextContent: Caught ForbiddenActionException: " + e.getMessage());
      throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "Caught ForbiddenActionException: " + e.getMessage());
    } catch (MissingParameterException e) {
      cat.error("IdolSearcher.getHighlightedTextContent: Caught MissingParameterException: " + e.getMessage());
      throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "Caught MissingParameterException: " + e.getMessage());
    } catch (ServerNotAvailableException e) {
      cat.error("IdolSearcher.getHighlightedTextContent: Caught ServerNotAvailableException: " + e.getMessage());
      // Thrown when the server is not reachable by the Aci connection,
		// throw a DSBadStateException 60
      throw new DSBadStateException(60, "Server Is Not Available.");
    } catch (AciException e) {
      cat.error("IdolSearcher.getHighlightedTextContent: Caught AciException: " + e + ": "
        + e.getMessage());
      throw new DSBadStateException(2, "Caught AciException: " + e + ": " + e.getMessage());
    } catch (DSException e) {
      cat.error("IdolSearcher.getHighlightedTextContent: Caught DSException: " + e + ": "
        + e.getMessage());
      throw e;
    } catch (Exception e) {
      cat.error("There was an Exception thrown by the getHighlightedTextContent: " + e.getMessage());
      throw new DSBadStateException(2, "getHighlightedTextContent Error: " + e.getMessage());
    }

    return text;
  } // getHighlightedTextContent

	  /**
	   * Ignored; nothing from props is stored.
	   */
	  @Override
	  public void setProperties(Properties props) throws DSException {
	  }

	  /**
	   * No property set is exposed; callers get null.
	   */
	  @Override
	  public Properties getProperties() throws DSException {
	    return null;
	  }

	  /**
	   * Copies the element's local file line by line into outfile, running every term through
	   * processHLString on each line, and returns a new FileContentElement for the copy. Lines are
	   * read and written as UTF-8 and rejoined with "\n", so a term split across two lines is not
	   * marked. Returns el for null arguments, empty content, no local file or any I/O error,
	   * closing both streams and the element in the error case.
	   */
	  private DSContentElement createHighlightedHtml(DSContentElement el,
			  Vector terms, String outfile) {

		    if ((el == null) || (terms == null) || (outfile == null)) {
		      return el;
		    }

		    OutputStreamWriter outputStream = null;
		    BufferedReader inputStream = null;

		    try {
		      if (!el.isOpen()) {
		        el.open();
		      }
		      long size = el.getContentLength();
		      // Zero-length content is returned as is, with no copy written.
		      if (size == 0) {
		        return el;
		      }

		      String infile = el.getLocalFileName();
		      if (infile == null) {
		        if (cat.isDebugEnabled()) cat.debug("createHighlightedHtml: Local filename is null. Returning original content element.");
		        return el;
		      }
		      if (cat.isDebugEnabled()) cat.debug("createHighlightedHtml: html filename = " + infile);
		      if (cat.isDebugEnabled()) cat.debug("createHighlightedHtml: size of html file = " + size);

		      inputStream = 
		        new BufferedReader(new InputStreamReader(new FileInputStream(infile), "UTF-8"));
		      
		      outputStream = new OutputStreamWriter(new FileOutputStream(outfile), "UTF-8");
		      String line = null;

		      while ((line = inputStream.readLine()) != null) {
		        // process each html line and look for term.

		        for (int i = 0; i < terms.size(); ++i) {
		          // Terms run in order over the already rewritten line; the inserted highlight
		          // tags are not marked again because processHLString skips matches that fall
		          // inside a tag.
		          line = processHLString(line, (HLTerm) terms.elementAt(i));
		        }

		        // now write out this line to the output file.

		        outputStream.write(line);
		        outputStream.write("\n");
		      }

		      // cleanup file i/o
		      inputStream.close();
		      outputStream.close();
		      el.close();

		      // The copy is returned as a new element; the original element has been closed by
		      // this point.
		      return new FileContentElement(outfile, true);
		    } catch (Exception e) {
		      cat.error("Error creating highlighted html file: " + e.getMessage());
		      try {
		        if (inputStream != null) {
		          inputStream.close();
		        }
		      } catch (Exception c1) {}
		      try {
		        if (outputStream != null) {
		          outputStream.close();
		        }
		      } catch (Exception c2) {}
		      try {
		        el.close();
		      } catch (Exception c3) {}
		    }

		    return el;
		  }

		  /**
		   * Marks each accepted occurrence of term.term in one line and returns the rebuilt line.
		   * An occurrence is skipped inside a tag (the last '<' before it comes after the last
		   * '>') or inside a script block (the last "<script" comes after the last "/script>"). It
		   * is accepted when the nearest non-blank characters before and after match the term's
		   * pre and post context; null context, a line edge, '>' before or '<' after are also
		   * accepted. Example: "cat" with pre "e" and post "s" marks "the cat sat" and
		   * "<b>cat</b>" but not "a cat sat" or "the catalog".
		   */
		  private String processHLString(String str, HLTerm term) {
		  
		    if ((str == null) || (str.length() == 0) || 
		        (term == null) || (term.term == null) || (term.term.length() == 0)) {
		      return str;
		    }

		    StringBuffer sbuf = new StringBuffer();
		    String line = str;
		    int nest = -1;
		    int prev = -1;

		    while (line.length() > 0) {
		      ++nest;
		      // prev is the search start: after a replacement it resets to -1 on a shortened line,
		      // and after a skipped match the search resumes one character later on the same line.
		      prev = line.indexOf(term.term, prev + 1);
		      if (prev == -1) { 
		        sbuf.append(line);
		        break;
		      }

		      if( line.lastIndexOf(">",prev) < line.lastIndexOf("<",prev)){
		        // if this term is inside of an html element....
		        // we do not want to replace it.
		    	  continue;
		    	  // next term...
		      }
		      // now check that we are not between <script> ..... </script> tags...
		      if (line.lastIndexOf("/script>",prev) >= line.lastIndexOf("<script",prev)) {
	                int index = prev + term.term.length();
	                String preterm = null;
	                String aftterm = null;

	                int hllength = endHLTag.length();
	                if (prev != 0) {
	                  preterm = getLastChar(line.substring(0, prev));
	                }//if
	                if (index < line.length()) {
	                        aftterm = getFirstChar(line.substring(index));
	                }//if

	                // we check for validity before decided to replace the term.
	                // this allows us to match beginning and end words...
	                if ((((term.pre == null) || (preterm == null) 
	                  || (preterm.equals(term.pre)) || (preterm.equals(">"))))
	                  && ((term.post == null) || (aftterm == null) || (aftterm.equals(term.post)) 
	                  || (aftterm.equals("<")))) {
	                if (cat.isDebugEnabled()) cat.debug("processString: Found a term to highlight: term = " + term.term);
	                sbuf.append(line.substring(0, prev));

	                sbuf.append(startHLTag);
	                sbuf.append(line.substring(prev, prev + term.term.length()));
	                sbuf.append(endHLTag);

	                // After a replacement only the text after the term stays in line, so the part
	                // already appended is never scanned again.
	                line = line.substring(prev + term.term.length());
	                prev = -1;

	              }// if not valid term
		      }// if
		    }//while
		  return sbuf.toString();
		}

		  /**
		   * Extracts each >>term<< in text into an HLTerm with the nearest non-blank character
		   * before and after it as context, dropping empty markers and terms equal to ones already
		   * collected under HLTerm's equals. Example: "the >>cat<< sat" gives term "cat", pre "e",
		   * post "s". Returns null for empty input or when no terms are found, and skips a term
		   * whose HLTerm construction throws.
		   */
		  private Vector getHighlightedTerms(String text){

		    if ((text == null) || (text.length() == 0)) {
		      return null;
		    }

		    Vector htvec = new Vector();
		    String line = text;
		    int out = 0;
		    int first = 0;
		    while (line.length() != 0) {
		      // out is always 0 because line is cut after each term, so every search starts at the
		      // beginning of the remaining text; an unclosed ">>" ends the scan below.
		      first = line.indexOf(beginhltag, out);
		      if (first == -1) {
		        break;
		      }

		      int last = line.indexOf(endhltag, first);
		      if (last == -1) {
		        break;
		      }

		      String term = line.substring(first + beginhltag.length(), last);

		      if (term.length() != 0) {
		        
		        String preterm = null;
		        String aftterm = null;
		        if (first > 0) {
		          preterm = getLastChar(line.substring(0, first));
		        }
		        if (last < line.length()) {
		          aftterm = getFirstChar(line.substring(last + endhltag.length()));
		        }

		        HLTerm ht = null;
		        try {
		          ht = new HLTerm(term, preterm, aftterm);
		          if (!htvec.contains(ht)) {
		            htvec.addElement(ht);
		          }
		        } catch (Exception e) {}
		      }

		      // The text after "<<" becomes the new line, so the next term's pre context comes
		      // only from text after the previous marker.
		      if (line.length() > (last + endhltag.length())) {
		        line = line.substring(last + endhltag.length());
		        out = 0;
		      } else {
		        break;
		      }
		    }// while
		    if (htvec.size() == 0) {
		      return null;
		    }
		    return htvec;
		  }

		  // joins highlighted terms separated by at most one character into a single highlighted phrase
		  private String lookForHLPhrases(String str) {

		    // Example: in ">>big<< >>cat<<" one character separates "<<" from the next ">>", so
		    // the inner markers are dropped, giving ">>big cat<<"; a gap of two or more
		    // characters, as in ">>big<<, >>cat<<", is copied unchanged. Text without "<<" is
		    // returned as is, and null or empty input gives null.
		    if ((str == null) || (str.length() == 0)) {
		      return null;
		    }

		    StringBuffer buf = new StringBuffer();
		    String line = str;
		    int out = 0;
		    int first = 0;
		    out = line.indexOf(endhltag, first);
		    if (out == -1) { // no need to check for phrases if we have no hl's.
		      return str; // full answer
		    }
		    first = out;
		    // Each pass copies text up to the next "<<", then either drops the marker pair around
		    // a short gap or keeps it, and continues from the following ">>".
		    while (line.length() != 0) {
		      out = line.indexOf(endhltag, first);
		      if (out == -1) {
		        buf.append(line);
		        break;
		      }

		      int next = line.indexOf(beginhltag, out);
		      if (next == -1) {
		        buf.append(line);
		        break;
		      }

		      buf.append(line.substring(0, out));

		      String mid = "";
		      // The pair is dropped when at most one character separates the markers, that is when
		      // out + 2 + 1 >= next.
		      if (((out + endhltag.length() + 1) >= next)) {
		        mid = line.substring(out + endhltag.length(), next);
		        buf.append(mid);
		        line = line.substring(next + beginhltag.length());

		        out = 0;
		        first = 0;
		      } else {
		        buf.append(line.substring(out, next));
		        line = line.substring(next);

		        out = 0;
		        first = 0;
		      }
		    }//while
		    if (buf.length() == 0) {
		      return null;
		    }

		    return buf.toString();
		  }
		  
		  /**
		   * Nothing is held between calls, so there is nothing to release.
		   */
		  @Override
		  public void close(Object obj) {
			  }
		  

		  /*
		   * Strips anything after the first ':' from a returned reference.
		   */
		  private String cleanupHandle(String hid) {
		    // Example: "12:3" gives "12"; null, empty strings and references without ':' come back
		    // unchanged.
		    if ((hid == null) || (hid.length() == 0))
		      return hid;
		    int pos = hid.indexOf(":");
		    if (pos == -1) {
		      return hid;
		    }
		    return hid.substring(0, pos);
		  } //cleanupHandle
		  
	
  /**
   * Builds a comma list of the fixed reference and class fields followed by the typed name of each
   * searchable property of the "Object" class; the final substring drops the trailing comma.
   * Returns null if any step fails, after giving the session back.
   */
  private String getSearchableDSObjectProperties() {
    String props = null;

    StringBuffer fldstr = new StringBuffer();
    fldstr.append("DREREFERENCE,str_classname,str_parents,str_directparents,");
    DSSession ses = null;

    try {
      ses = SearchUtil.getSession();
      DSClass clas = ses.getDSClass("Object");
      DSPropDesc[] pnames = clas.getPropDescs();
      for (int i = 0; i < pnames.length; ++i) {
        // check if searchable
        if (pnames[i].isSearchable() )
          fldstr.append(IdolVQueryProcessor.getTypedName(
          pnames[i].getName(), pnames[i].getType())).append(",");
      }
      SearchUtil.returnSession(ses);
      props = fldstr.substring(0, fldstr.length() - 1);
      if (cat.isDebugEnabled()) cat.debug("*** getSearchableDSObjectProperties: " + props);
    } catch (Exception e) {
      if (ses != null)
        SearchUtil.returnSession(ses);
    }
    return props;
  }

	  /**
	   * Same list as above but over every class, adding each searchable property name once; a name
	   * already added from an earlier class is skipped, so the type of its first occurrence
	   * decides its typed name. Example: if two classes both declare a searchable "title", only
	   * the first class's typed form appears.
	   */
	  private String getAllSearchableProps() {
	    String props = null;

	    StringBuffer fldstr = new StringBuffer();
	    fldstr.append("DREREFERENCE,str_classname,str_parents,str_directparents,");
	    DSSession ses = null;

	    // property names already added
	    Vector props2 = new Vector();

	    try {
	      ses = SearchUtil.getSession();
	      DSClass[] classes = ses.getDSClasses();
	      for (int j = 0; j < classes.length; ++j) {
	        DSPropDesc[] pnames = classes[j].getPropDescs();
	        for (int i = 0; i < pnames.length; ++i) {
	          String propname = pnames[i].getName();
	          // check if searchable
	          if ( pnames[i].isSearchable() && !props2.contains(propname)) {
	            props2.addElement(propname);
	            fldstr.append(IdolVQueryProcessor.getTypedName(
	              propname, pnames[i].getType())).append(",");
	          }
	        }
	      }

	      props2.clear();

	      SearchUtil.returnSession(ses);
	      props = fldstr.substring(0, fldstr.length() - 1);
	      cat.info("*** getAllSearchableProps: " + props);
	    } catch (Exception e) {
	      if (ses != null) {
	        SearchUtil.returnSession(ses);
	      }
	    }
	    return props;
	  }

	  /**
	   * Joins handles with commas for log messages; an empty vector gives "" and null gives null,
	   * and elements must be Strings because of the cast.
	   */
	  private static String handlesToString(Vector handles) {
			if (handles == null)
				return null;

			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < handles.size(); ++i) {
				buf.append((String) handles.elementAt(i));
				if ((i + 1) < handles.size()) {
					buf.append(",");
				}// if
			}// for
			return buf.toString();
		}
	  
	  /**
	   * The "+" form used for the MatchReference parameter, so handles "a" and "b" become "a+b".
	   */
	  private static String handlesToStringPlus(Vector handles) {
			if (handles == null)
				return null;

			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < handles.size(); ++i) {
				buf.append((String) handles.elementAt(i));
				if ((i + 1) < handles.size()) {
					buf.append("+");
				}// if
			}// for
			return buf.toString();
		}
	    
	  
		  /**
		   * Runs one named action with the given parameters against any host and port, using ten
		   * library retries and the connection's default timeout; failures are logged and rethrown
		   * unchanged.
		   */
		  private AciResponse doAction(String actionName, ArrayList params, String host, int port) throws Exception  {
			    try {
			      AciConnection con = new AciConnection(host,port);
			      con.setRetries(10);
			      AciAction action = new AciAction(actionName);
			      if (params != null && params.size() != 0) {
			        action.setParameters(params);
			      }

			      return con.aciActionExecute(action);
			    } catch (Exception e) {
			      cat.error("IdolSearcher.doAction: Exception: " + e.getMessage());
			      throw e;
			    }
			  } 


		/**
		 * Returns the last non-blank character as a one-character string, for example "the " gives
		 * "e"; null, empty or all-blank input gives null.
		 */
		private String getLastChar( String str) {

		    try {
		      if ((str == null) || (str.length() == 0)) {
		        return null;
		      }
		      str = str.trim();
		      if (str.length() == 0) {
		        return null;
		      } else {
		        return str.substring(str.length() - 1, str.length());
		      }
		    } catch (Exception e) {
		      cat.error("getLastChar: Caught Exception: " + e.getMessage());
		      return null;
		    }
		  }


	  /**
	   * Mirror of getLastChar for the first non-blank character, for example " sat" gives "s".
	   */
	  private String getFirstChar( String str) {

	    try {
	      if ((str == null) || (str.length() == 0)) {
	        return null;
	      }
	      str = str.trim();
	     if (str.length() == 0) {
	        return null;
	      } else {
	        return str.substring(0, 1);
	      }
	    } catch (Exception e) {
	      cat.error("getFirstChar: Caught Exception: " + e.getMessage());
	      return null;
	    }
	  }



}
