/*
 * Answers search and summary requests against a Solr collection over HTTP and returns the results
 * as JDOM XML or as a map from handle to text. Connection and formatting settings live in static
 * fields that updateConfigData copies from the shared SolrSearcherConfig, so every instance sees
 * the same values. init must run first: it initializes the config, loads those settings and then
 * creates the HttpSolrClient in checkSearchEngineStatus, which search and getSummary query. search
 * turns an XML query into a Solr main query plus filter queries with SolrQueryProcessor, sends it
 * and maps the hits to a found document via resultsToDocument. getSummary fetches highlighted
 * fragments for a list of handles by filtering on their ids.
 */
package com.cymelia.docushare.elf.search.server.solr;

import com.cymelia.docushare.elf.search.server.DSSearcher;
import com.cymelia.docushare.elf.search.server.SearchResult;
import com.cymelia.docushare.elf.search.server.SearchResults;
import com.cymelia.docushare.elf.search.server.SearchServerConfig;
import com.cymelia.docushare.elf.search.server.SearchServerImpl;
import com.cymelia.docushare.elf.search.server.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.jdom.Document;
import org.jdom.Element;

/**
 * SolrSearcher is a DSSearcher backed by a Solr server.
 */
public class SolrSearcher implements DSSearcher {
	/**
	 * Created lazily by checkSearchEngineStatus and reused afterwards; search and getSummary call
	 * it directly, so they need init to have run on this same instance.
	 */
	HttpSolrClient solr = null; // the solr client

	/**
	 * This field and the other static settings below are shared by all instances and overwritten
	 * by updateConfigData; each default holds until a non-empty property replaces it.
	 */
	public static String searchServer = "127.0.0.1";
	public static String collectionName = null;
	public static int searchPort = 8983;
	/**
	 * Instance handed out by getSearcher; created on the first call and returned unchanged after
	 * that.
	 */
	private static SolrSearcher lsearch = null;
	private static String csmpn = null;
	private static int searchtimeout = 5;
	public static String language = "english";
	public static boolean autoQoute = false;
	public static boolean qouteSpecial = true;
	public static boolean qouteTermsAsian = true; // if true, qoute Asian terms
	public static boolean qoutePhrases = true; // if true, qoute phrases
	/**
	 * Sent as hl.tag.pre and hl.tag.post in search, so Solr wraps each matched term of a returned
	 * snippet in these two strings.
	 */
	public static String startHLTag = "<font style='color:blue; background-color:yellow;'>";
	public static String endHLTag = "</font>";
	private static String beginhltag = ">>";
	private static String endhltag = "<<";
	public static boolean enableSynonym = false;
	public static boolean addParen = true;
	public static boolean countHits = false; // count hits, if true
	public static int snippetLength = 240;
	public static String tokenization = "morphological";
	/**
	 * getSummary asks Solr for this many highlight fragments per document and passes
	 * summaryItemLength as the fragment size.
	 */
	public static int summaryItemCount = 3; // num summarized items
	public static int summaryItemLength = 150; // len of each item

	public static boolean timing = false;
	public static boolean verbose = false;

	public static boolean supportDirectParent = false;

	public SolrSearcher() {
		cat().info("SolrSearcher: creating new instance...");
	}

	/**
	 * Returns the shared instance without calling init; the caller must init it before searching.
	 */
	public static SolrSearcher getSearcher() throws Exception {
		if (lsearch == null) {
			lsearch = new SolrSearcher();
		}
		return lsearch;
	}

	/**
	 * init initializes the configuration, reads the settings and checks
	 * that the search engine can be reached.
	 *
	 * @param clientdata
	 *            client data passed on to the configuration
	 */
	public void init(Object clientdata) throws Exception {
		// The order matters: the config must be initialized before updateConfigData reads from it,
		// and checkSearchEngineStatus builds the client URL from the host, port and collection
		// that updateConfigData has just set. Any failure is logged and rethrown as a plain
		// Exception carrying only the message.
		try {
			SolrSearcherConfig sscfg = SolrSearcherConfig.getConfig();

			sscfg.init(clientdata);

			updateConfigData();

			checkSearchEngineStatus();

		} catch (Exception e) {
			cat().error(
					"SolrSearcher: Caught exception: " + e.getMessage());
			throw new Exception("SolrSearcher: Caught exception: "
					+ e.getMessage());
		}
	}

	/**
	 * Each setting is replaced only when its property is present and non-empty, and a number that
	 * fails to parse leaves the previous value in place. maxSearchTime is read from the server
	 * properties, all the others from the searcher properties. The Solr client is not rebuilt
	 * here, so a changed host, port or collection has no effect on a client that already exists.
	 */
	public void updateConfigData() throws Exception {
		String str = SolrSearcherConfig.getConfig().getSearcherProperty(
				"searchHost");
		if (str != null && str.length() != 0) {
			searchServer = str;
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty(
				"collectionName");
		if (str != null && str.length() != 0) {
			collectionName = str;
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("searchPort");
		if (str != null && str.length() != 0) {
			try {
				searchPort = Integer.parseInt(str);
			} catch (Exception ex) {
			}
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("language");
		if (str != null && str.length() != 0) {
			language = str;
		}

		str = SolrSearcherConfig.getConfig()
				.getServerProperty("maxSearchTime");
		if (str != null && str.length() != 0) {
			try {
				searchtimeout = Integer.parseInt(str);
			} catch (Exception ex) {
			}
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("autoQoute");
		if (str != null && str.length() != 0) {
			// Any value other than false, in any case, enables the flag, so "no" or "0" yields
			// true. The same rule holds for qouteSpecial, qouteTermsAsian, addParen and
			// qoutePhrases.
			autoQoute = !str.equalsIgnoreCase("false");
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("qouteSpecial");
		if (str != null && str.length() != 0) {
			qouteSpecial = !str.equalsIgnoreCase("false");
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("startHLTag");
		if (str != null && str.length() != 0) {
			startHLTag = str;
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("endHLTag");
		if (str != null && str.length() != 0) {
			endHLTag = str;
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("qouteTermsAsian");
		if (str != null && str.length() != 0) {
			qouteTermsAsian = !str.equalsIgnoreCase("false");
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("enableSynonym");
		if (str != null && str.length() != 0) {
			// Unlike the flags above, only the word true (any case) enables synonyms; "yes" yields
			// false.
			enableSynonym = str.equalsIgnoreCase("true");
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("addParen");
		if (str != null && str.length() != 0) {
			addParen = !str.equalsIgnoreCase("false");
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("qoutePhrases");
		if (str != null && str.length() != 0) {
			qoutePhrases = !str.equalsIgnoreCase("false");
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("snippetLength");
		if (str != null && str.length() != 0) {
			try {
				snippetLength = Integer.parseInt(str);
			} catch (Exception pe) {
			}
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("tokenization");
		if (str != null && str.length() != 0) {
			tokenization = str;
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty(
				"summaryItemCount");
		if (str != null && str.length() != 0) {
			try {
				summaryItemCount = Integer.parseInt(str);
			} catch (Exception pe) {
			}
		}
		str = SolrSearcherConfig.getConfig().getSearcherProperty("summaryItemLength");
		if (str != null && str.length() != 0) {
			try {
				summaryItemLength = Integer.parseInt(str);
			} catch (Exception pe) {
			}
		}
		// These two are overwritten on every call, with no empty check, from whatever the config
		// reports.
		timing = SolrSearcherConfig.getConfig().isEnabled("timing");
		verbose = SolrSearcherConfig.getConfig().isVerbose();
	}

	/**
	 * search queries the Solr index for the given query.
	 *
	 * @param xquery
	 *            the query in xml format
	 * @param clientdata
	 *            a Map used to build the source query
	 * @return a Document object with query results
	 * @exception Exception
	 *                if the query is invalid or the search fails
	 */
	public Document search(String xquery, Object clientdata) throws Exception {

		// Returns null for a null query, otherwise the found document from resultsToDocument. The
		// first child of where becomes the main query; class scope, ancestor scope, mixin filters
		// and the client map become the source filter; a handles list becomes an id filter.
		SearchResults results = null;

		long t0 = System.currentTimeMillis();

		if (xquery == null) {
			return null;
		}

		if (cat().isDebugEnabled()) {
			cat().debug(
					"SolrSearcher.search called: query = " + xquery);
		}

		// This parse, the where checks and the clientdata cast below all run outside the try
		// block, so their exceptions reach the caller without the Search Error wrapping.
		Document qdoc = SearchUtil.xmlToDocument(xquery);

		Element eqry = qdoc.getRootElement();

		// Get the query (where clause) element.
		Element ewhere = eqry.getChild("where");

		if (ewhere == null) {
			cat().error("Invalid query. No query found.");
			throw new Exception("Invalid query. No query found.");
		}

		List qlist = ewhere.getChildren();
		if (qlist == null || qlist.size() == 0) {
			cat().error("Invalid query. No query found.");
			throw new Exception("Invalid query. No query found.");
		}

		Set<String> clscope = new HashSet<String>();
		Map<String, String> param = new HashMap<String, String>();
		// Only the first child of where is converted; toQueryString also fills clscope with class
		// labels found in the query and param with wildcard flags.
		Element eqry2 = (Element) qlist.get(0);
		String qstr = SolrQueryProcessor.toQueryString(eqry2, clscope, param);
		// Wrapping in parentheses keeps the whole expression as one group, e.g. a OR b becomes (a
		// OR b).
		qstr = "(" + qstr + ")";
		// Only the presence of these keys counts, not their values; either flag turns highlighting
		// off further down.
		boolean isAsterisk = param.get("asterisk") != null;
		boolean isqmark = param.get("qmark") != null;

		param.clear();
		param = null;
		if (cat().isDebugEnabled())
			cat().debug("SolrSearcher.search: getting class scope...");
		Vector<Map> classScope = SolrQueryProcessor.getClassScope(eqry);
		// Class labels taken from the query string are appended to the scope from getClassScope,
		// which may be null, skipping any label already present so each label appears once.
		if (clscope.size() != 0) {
			if (classScope == null) {
				classScope = new Vector<Map>();
			}
			// add extra classlabels from query string
			Iterator it = clscope.iterator();
			while (it.hasNext()) {
				String cls = (String) it.next();

				// If no such class exists yet
				if (!containsClassLabel(classScope, cls)) {
					// add one
					Map<String, String> map = new HashMap<String, String>();
					map.put("classlabel", cls);
					classScope.addElement(map);
				}
			}
		}
		if (cat().isDebugEnabled())
			cat().debug("SolrSearcher.search: getting ancestor scope...");
		Map ancScope = SolrQueryProcessor.getAncestorScope(eqry);

		// get mixin filters
		if (cat().isDebugEnabled())
			cat().debug("SolrSearcher.search: getting mixin filters...");
		Map mixinfilters = SolrQueryProcessor.getMixinFilters(eqry);
		if (cat().isDebugEnabled())
			cat().debug("SolrSearcher.search: getting source query...");
		// clientdata is cast to Map here, so passing any other type fails with a
		// ClassCastException.
		String sourceQuery = SolrQueryProcessor.getSourceQueryString(classScope,
				ancScope, (Map) clientdata, mixinfilters);
		cat().info("search: sourceQuery = " + sourceQuery);

		// get handles filter
		if (cat().isDebugEnabled())
			cat().debug("SolrSearcher.search: getting handles filter...");
		Vector handlesFilter = SolrQueryProcessor.getHandlesFilter(eqry);
		// A handle list such as a, b turns into the filter id:a OR id:b.
		String handlesQuery = handlesFilter == null ? null : filterQueryFromHandles(handlesFilter);

		// Defaults are offset 0 and 100 rows; a start or rows value that is not an integer keeps
		// the default.
		int start = 0;
		int count = 100;

		Element estart = eqry.getChild("start");
		if (estart != null) {
			String str = estart.getText();
			if (str != null && str.trim().length() != 0) {
				try {
					start = Integer.parseInt(str);
				} catch (Exception ex) {
				}
			}
		}
		Element erows = eqry.getChild("rows");
		if (erows != null) {
			String str = erows.getText();
			if (str != null && str.trim().length() != 0) {
				try {
					count = Integer.parseInt(str);
				} catch (Exception ex) {
				}
			}
		}

		if (cat().isDebugEnabled())
			cat().debug("search: query = " + qstr);
		if (cat().isDebugEnabled())
			cat().debug("search: sourceQuery = " + sourceQuery);
		if (cat().isDebugEnabled())
			cat().debug("search: start = " + start + ", count = " + count);

		try {
			SolrQuery squery = new SolrQuery();

			String qry = null;
			/*
			 * Logic for adding the private filters. If there is a query, we
			 * filter on the query and source query. If no query - check for
			 * source query - filter by that.
			 */
			if (qstr != null) {
				// The search text is the main query, which drives matching and ranking, while the
				// source and handles queries go in as filter queries that only restrict the set of
				// matches.
				qry = qstr;
				squery.setQuery(qstr);
				if (sourceQuery != null) {
					squery.addFilterQuery(sourceQuery);
				}
				if (handlesQuery != null) {
					squery.addFilterQuery(handlesQuery);
				}
			} else {
				if (sourceQuery != null) {
					qry = sourceQuery;
					squery.setQuery(sourceQuery);
					if (handlesQuery != null) {
						squery.addFilterQuery(handlesQuery);
					}
				} else if (handlesQuery != null) {
					qry = handlesQuery;
					squery.setQuery(handlesQuery);
				} else {
					cat().error("SolrSearcher.search: query is null.");
					throw new Exception("Query is null.");
				}
			}
			cat().info(
					"SolrSearcher.search: start = " + start
							+ "; count = " + count + "; query = "
							+ qstr + "; source query = " + sourceQuery
							+"; handles query = " + handlesQuery);

			Vector<SearchResult> result = new Vector<SearchResult>();
			Element esort = eqry.getChild("sort");
			if (esort != null) {
				if (cat().isDebugEnabled())
					cat().debug(
							"SolrSearcher.search: adding sort spec ...");
				addSortSpec(squery, esort);
			}
			// set start
			squery.setStart(new Integer(start));
			// set rows
			squery.setRows(new Integer(count));

			// Highlight only when the query has no wildcards.
			if (!(isAsterisk || isqmark)) {
				// set highlighting on
				squery.setHighlight(true);
				// Only the saved_content field is highlighted and one snippet per document is
				// requested, so each hit gets at most one snippet.
				squery.addHighlightField("saved_content");
				squery.setHighlightSnippets(1);
				squery.setParam("hl.tag.pre", startHLTag);
				squery.setParam("hl.tag.post", endHLTag);
			}
			cat().info("SolrSearcher.search: solr query = " + squery.toString());

			// send request
			QueryResponse resp = null;
			try {
				// Solr errors are logged here and rethrown to the outer handler, which wraps them
				// again with the message only.
				resp = solr.query(squery);
			} catch (SolrServerException se) {
				cat().error(
						"SolrSearcher.search: Caught query exception: " + se
								+ ": " + se.getMessage());
				throw se;
			}

			SolrDocumentList docs = resp.getResults();

			// numFound is the total match count in the index, which can exceed the page returned
			// in docs; it is narrowed from long to int.
			int totalhits = (int) docs.getNumFound();

			cat().info("SolrSearcher.search: totalhits = " + totalhits);

			String h=null;
			int mycount = 0;
			String snippet = null;
			float score = 0;
			// Walks the returned page and keeps each document whose id field is set; the loop
			// stops once count results are collected.
			for (int j = 0; j < docs.size(); j++) {
				h = null;
				try {
					SolrDocument doc = docs.get(j);
					cat().debug("SolrSearcher.search solrDocument doc= " + doc);
					if (doc != null) {
						h = (String) doc.getFieldValue("id");
						Map smap = null;
						// The highlighting map is keyed by document id, then by field name, to a
						// list of snippets; only the first snippet is kept, after control
						// characters are stripped.
						if (resp.getHighlighting() != null) smap = (Map)resp.getHighlighting().get(h);
						if(smap != null){
							List snippets = (List)smap.get("saved_content");
							if(snippets != null && snippets.size() != 0){
								snippet = (String)snippets.get(0);
								snippet = SearchUtil.cleanControlCharacters(snippet);
								cat().debug("SolrSearcher.search: snippet = " + snippet);
							}else{
								snippet = null;
							}
						}
					}
				} catch (Exception de) {
					// A failure on one document is logged with its stack trace and the loop moves
					// on, so one bad entry does not abort the search.
					cat().error(
							"search: caught exception getting "
									+ "doc: " + de.toString(), de);
				}
				if (cat().isDebugEnabled())
					cat().debug(j + ": " + h);
				if (h != null) {
					// score stays 0 for each result, since no score is read from the response.
					result.addElement(new SearchResult(h, score, snippet));
					mycount++;
				}
				if (mycount >= count) {
					break;
				}
			}

			long t1 = System.currentTimeMillis();

			cat().info("SolrSearcher.search: result size = "
					+ result.size());

			// resultsToDocument reads the totalhits and results fields of this object.
			results = new SearchResults(result, docs.size(), totalhits, false);
			cat().info(
					"SolrSearcher.search: search time = " + (t1 - t0)
							+ " ms.; query = " + qry);
			return resultsToDocument(results);
		} catch (SolrServerException be) {
			// A SolrServerException becomes a plain Exception with its message; any other
			// exception, including the empty-query case above, is printed and rethrown as Search
			// Error.
			String msg = be.getMessage();
			cat().error(
					"SolrSearcher.search: Caught SolrServerException: "
							+ msg);
			throw new Exception("Caught SolrServerException: " + msg);
		} catch (Exception e) {
			cat().error(
					"SolrSearcher.search: Caught Exception: " + e + ": "
							+ e.getMessage());
			e.printStackTrace();
			throw new Exception("Search Error: " + e + ": " + e.getMessage());
		}

	}

	/**
	 * Builds found with a totalhits child and an objects child holding one object element per
	 * result, with a handle attribute and a snippet child only when the summary is non-empty. With
	 * no results the objects element is still present but empty, e.g. found, totalhits 0, objects
	 * with no children.
	 */
	private Document resultsToDocument(SearchResults results) {
		Element efound = new Element("found");
		Document doc = new Document(efound);
		efound.addContent(new Element("totalhits").setText(""
				+ results.totalhits));
		Element eobjs = new Element("objects");
		efound.addContent(eobjs);
		if (results.results == null || results.results.size() == 0)
			return doc;
		for (int i = 0; i < results.results.size(); i++) {
			SearchResult sr = (SearchResult) results.results.elementAt(i);
			Element eobj = new Element("object");
			eobj.setAttribute("handle", sr.handle);
			if (sr.summary != null && sr.summary.length() != 0) {
				Element esnip = new Element("snippet");
				esnip.setText(sr.summary);
				eobj.addContent(esnip);
			}
			eobjs.addContent(eobj);
		}
		return doc;
	}

	/**
	 * getSummary returns a Map for a given vector of handles. The map
	 * contains handles for keys and summaries for values.
	 *
	 * @param handles
	 *            a Vector of handles
	 * @return a Map with handles and summaries
	 * @exception Exception
	 *                if the query fails
	 * 
	 */
	public Map getSummary(Vector handles, Object clientdata) throws Exception {
		// Returns null for a null or empty handle list, for a null result list and when nothing
		// matches; otherwise a map from id to formatted summary that leaves out documents without
		// highlighted text.
		if (handles == null || handles.size() == 0) {
			return null;
		}

		// Matches every document with content; the handle filter added below narrows it to the
		// requested ids.
		String qstr = "content:*";

		Map<String, String> map = null;
		if (cat().isDebugEnabled())
			cat().debug(
					"SolrSearcher.getSummary: handles = "
							+ vectorToString(handles));

		long t0 = System.currentTimeMillis();
		try {
			SolrQuery squery = new SolrQuery();
			squery.setQuery(qstr);
			// build filter query
			String filterquery = filterQueryFromHandles(handles);
			squery.addFilterQuery(filterquery);

			if (cat().isDebugEnabled())
				cat().debug("SolrSearcher.getSummary: query = " + qstr);
			if (cat().isDebugEnabled())
				cat().debug(
						"SolrSearcher.getSummary: filter query = "
								+ filterquery);

			squery.setStart(new Integer(0));
			// Rows equal the number of handles, so the page can hold one document per requested
			// id.
			squery.setRows(new Integer(handles.size()));
			// set highlighting on
			squery.setHighlight(true);
			squery.addHighlightField("saved_content");
			// Up to summaryItemCount fragments of about summaryItemLength characters each, 3 and
			// 150 by default.
			squery.setHighlightSnippets(summaryItemCount);
			squery.setHighlightFragsize(summaryItemLength);

			if (cat().isDebugEnabled())
				cat().debug(
						"SolrSearcher.getSummary: submitting query...");

			// send request
			QueryResponse resp = null;
			try {
				resp = solr.query(squery);
			} catch (SolrServerException se) {
				cat().error(
						"SolrSearcher.getSummary: Caught query exception: "
								+ se + ": " + se.getMessage());
				throw se;
			}

			SolrDocumentList docs = resp.getResults();

			if (docs == null) {
				return null;
			}

			int numhits = (int) docs.getNumFound();
			if (cat().isDebugEnabled())
				cat().debug("SolrSearcher.getSummary: hits = " + numhits);

			if (numhits == 0) {
				return null;
			}

			map = new HashMap<String, String>();

			String h;
			String snippet;
			Float score = new Float(0);
			for (int i = 0; i < numhits; i++) {
				h = null;
				try {
					// Each document is looked up by its id in the highlighting map; a document
					// with no entry adds nothing to the map.
					SolrDocument doc = docs.get(i);

					if (doc != null) {
						h = (String) doc.getFieldValue("id");
						Map smap = null;
						if (resp.getHighlighting() != null) smap = (Map)resp.getHighlighting().get(h);
						snippet = null;
						if (smap != null) {

							List snippets = (List)smap.get("saved_content");
							if(snippets != null){
								if (cat().isDebugEnabled())
									cat().debug(
											"SolrSearcher.getSummary: snippets size = "
													+ snippets.size());

								// Each fragment is cleaned and written as a bullet line, so
								// fragments Foo and Bar give "- Foo..." and "- Bar..." each
								// followed by CR LF.
								StringBuilder buf = new StringBuilder();
								for(int j=0; j<snippets.size(); j++){
									String str = (String)snippets.get(j);
									if(str != null){
										str = cleanup(str);
										buf.append("- " + str + "...\r\n");
									}
								}
								if(buf.length() > 0) snippet = buf.toString();

								if(snippet != null) map.put(h, snippet);
							}
							if (cat().isDebugEnabled())
								cat().debug(
										"SolrSearcher.getSummary: "
												+ "handle = " + h + "; snippet = "
												+ snippet);
						}
					}
				} catch (Exception de) {
					// Errors for one document are logged without the stack trace and the loop
					// continues with the next.
					cat().error(
							"SolrSearcher.getSummary: caught exception "
									+ "getting doc: " + de);
				}
			}
			long t1 = System.currentTimeMillis();
			if (cat().isDebugEnabled())
				cat().debug(
						"SolrSearch.getSummary: elapsed time = "
								+ (t1 - t0));

		} catch (Exception ee) {
			// Any failure, including one from Solr, is rethrown as a plain Exception with the
			// original message.
			cat().error(
					"SolrSearcher.getSummary: caught exception: " + ee
							+ ": " + ee.getMessage());
			throw new Exception("SolrSearcher.getSummary: Exception: "
					+ ee.getMessage());
		}
		return map;
	}

	/**
	 * getHighlightedSnippet is not supported by this searcher.
	 *
	 * @param query
	 *            the search query
	 * @param handle
	 *            the object handle
	 * @return always null
	 */
	public String getHighlightedSnippet(String query, String handle,
			Object clientdata) throws Exception {
		return null;
	}

	/**
	 * close does nothing for this searcher.
	 *
	 * @param clientdata
	 *            client data
	 */
	public void close(Object clientdata) {
	}

	/**
	 * getConfig returns the configuration settings for the
	 * <code>SolrSearcher</code> object.
	 *
	 * @param clientdata
	 *            client data
	 * @return the config settings
	 */
	public SearchServerConfig getConfig(Object clientdata) throws Exception {
		return SolrSearcherConfig.getConfig();
	}

	/**
	 * setConfig sets the configuration settings for the
	 * <code>SolrSearcher</code> object.
	 *
	 * @param props
	 *            Properties settings
	 * @param clientdata
	 *            client data
	 */
	public void setConfig(Properties props, Object clientdata) throws Exception {
		SolrSearcherConfig.getConfig().setProperties(props);
	}

	/**
	 * updateConfig asks the configuration to update itself.
	 *
	 * @param clientdata
	 *            a String passed on to the configuration
	 * @return the result of the configuration update
	 */
	public boolean updateConfig(Object clientdata) throws Exception {
		// clientdata must be a String or null; any other type fails with a ClassCastException.
		return SolrSearcherConfig.getConfig().updateConfig(
				(String) clientdata);
	}

	/**
	 * refreshConfigData re-reads all settings from the configuration.
	 *
	 * @param clientdata
	 *            client data
	 */
	public void refreshConfigData(Object clientdata) throws Exception {
		// Reloads only the static settings; an existing Solr client keeps its URL.
		updateConfigData();
	}

	/**
	 * execute runs a generic command. Only "setMode" is handled.
	 *
	 * @param command
	 *            the command string
	 * @param param
	 *            an Object that contains specific data for executing the
	 *            command.
	 * @param clientdata
	 *            client data
	 */
	public void execute(String command, Object param, Object clientdata)
			throws Exception {
		try {
			// Commands other than setMode are ignored without error; for setMode, param must be an
			// Integer and clientdata a String, and a wrong type or a null command ends up wrapped
			// in the thrown Exception.
			if (command.equals("setMode")) {
				SolrSearchMgr.setMode((Integer) param,
						(String) clientdata);
			}
		} catch (Exception e) {
			cat().error(
					"SolrSearcher.execute: caught exception: " + e + ": "
							+ e.getMessage());
			throw new Exception("SolrSearcher.execute: Exception: "
					+ e.getMessage());
		}

	}

	//*********************************************************************
	//***************     P R I V A T E    M E T H O D S     **************
	//*********************************************************************
	/**
	 * addSortSpec adds specs for sorting the final result set based on the
	 * given sample query. Any errors will be logged, but not thrown.
	 *
	 * @param esort
	 *            The <sort> element specifying the sort order within a query
	 */
	private void addSortSpec(SolrQuery squery, Element esort) {
		try {
			List plist = esort.getChildren();
			if (plist == null)
				return;
			Iterator pit = plist.iterator();
			while (pit.hasNext()) {
				Element eprop = (Element) pit.next();
				// Each child element names one sort key, in document order, so the first child
				// becomes the primary sort.
				String pname = eprop.getName();
				cat().debug(
						"addSortSpec: pname=" + pname);

				// map the property onto the index
				String prop = null;

				// score and _docid_ are Solr's own sort keys and pass through unchanged; every
				// other name goes through mapIt.
				if (pname.equalsIgnoreCase("score")
						|| pname.equalsIgnoreCase("_docid_")) {
					prop = pname;
				} else {
					prop = SolrQueryProcessor.mapIt(pname);
				}
				cat().debug("addSortSpec: prop="
						+ prop);
				String order = eprop.getAttributeValue("order");
				// A missing order attribute or exactly asc gives ascending; any other value,
				// including ASC, gives descending.
				boolean asc = (order == null || order.equals("asc"));
				// Fields with a str_ or txt_ prefix and the locale are sorted on the match_ field
				// of the same property, for example txt_en_title sorts on match_title.
				if (prop.startsWith("str_") || prop.startsWith("txt_")) {
					// indexOf('_', 4) finds the underscore after the locale: txt_en_title has it
					// at index 6, so the key becomes match_title. For str_title there is none,
					// indexOf gives -1, substring(0) keeps the whole name and the key becomes
					// match_str_title.
					prop = "match_" + prop.substring(prop.indexOf('_', 4) + 1); // set as a
															// simple
															// string type
				}
				squery.addSort(prop, (asc ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc));
				cat().debug(
						"SolrSearcher.addSortSpec: " + "adding " + prop + ": "
								+ (asc ? "asc" : "desc"));
			}
		} catch (Exception e) {
			// Sort keys added before the failure stay on the query, and the search continues with
			// them.
			cat().error(
					"SolrSearcher.addSortSpec error" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the distributed search shard list from activeshards.
	 * 
	 * @return the shard URLs for Distributed Search
	 */
	private String getShardsURL() {
		// Joins host:port/solr for each active shard with commas, e.g. two shards give
		// h1:8983/solr,h2:8984/solr; each shard map must hold a String host and an Integer port.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < SolrSearchMgr.activeshards.size(); i++) {
			Map map = SolrSearchMgr.activeshards.elementAt(i);
			String host = (String) map.get("host");
			Integer port = (Integer) map.get("port");
			String url = host + ":" + port.intValue() + "/solr";
			sb.append(url);
			if (i + 1 < SolrSearchMgr.activeshards.size()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds an OR of id terms, e.g. a, b, c gives id:a OR id:b OR id:c; returns null for a null
	 * or empty vector, and every element must be a String.
	 */
	private String filterQueryFromHandles(Vector handles) {
		if (handles == null || handles.size() == 0) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < handles.size(); i++) {
			// id:hid OR id:hid OR id:hid OR...
			buf.append("id:" + (String) handles.elementAt(i));
			if (i + 1 < handles.size()) {
				buf.append(" OR ");
			}
		}
		return buf.toString();
	}

	/**
	 * Joins the handles with a comma and space for debug logging; null for an empty vector.
	 */
	private String vectorToString(Vector handles) {
		if (handles == null || handles.size() == 0) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < handles.size(); i++) {
			buf.append((String) handles.elementAt(i));
			if (i + 1 < handles.size()) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}

	private String cleanup(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		String str2 = str.trim();
		// remove <em> </em>
		str2 = str2.replaceAll("</*em>", "");
		// remove CR
		str2 = str2.replaceAll("\r", "");
		// replace LF to space
		str2 = str2.replaceAll("\n", " ");
		// remove any leading symbols
		while (str2.length() > 0 && !Character.isLetterOrDigit(str2.charAt(0))) {
			// Drops leading characters that are not letters or digits one at a time, e.g. ...Foo
			// becomes Foo; a string made only of symbols ends up empty.
			str2 = str2.substring(1);
		}
		str2 = str2.trim();
		return str2;
	}

	/**
	 * Null elements are skipped but their separator is kept, so a, null, b gives "a, , b".
	 */
	private String arrayListToString(ArrayList list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String val = (String) list.get(i);
			if (val != null) {
				buf.append(val);
			}
			if (i + 1 < list.size()) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}

	/**
	 * Linear scan over the scope maps comparing each classlabel entry exactly, case included;
	 * search uses it so that each class label is added once.
	 */
	private boolean containsClassLabel(Vector vmap, String label) {
		if (vmap == null || vmap.size() == 0) {
			return false;
		}
		for (int i = 0; i < vmap.size(); i++) {
			Map map = (Map) vmap.elementAt(i);
			String mlabel = (String) map.get("classlabel");
			if (mlabel != null && mlabel.equals(label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All logging goes to the shared logger of SearchServerImpl.
	 */
	private static Logger cat() {
		return SearchServerImpl.cat;
	}

	public boolean checkSearchEngineStatus() {
		try {
			if (solr == null) {
				String urlString = "http://" + searchServer + ":"
						+ searchPort + "/solr/" + collectionName;
				cat().debug("SolrSearch.init: connecting to urlString="
						+ urlString);
				SystemDefaultHttpClient httpClient = new SystemDefaultHttpClient();
				solr = new HttpSolrClient(urlString, httpClient);

			}
			// One ping goes to the log and a second supplies the status, so each check makes two
			// requests.
			cat().debug(solr.ping());
			int status = solr.ping().getStatus();
			cat().debug("SolrSearcher.checkSearchEngineStatus status="+status);
			return status == 0;
		} catch (Exception e) {
			cat().debug("SolrSearcher.checkSearchEngineStatus: Error connecting to solr.  " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * To conform to the interface.
	 *
	 * @return an empty Element.
	 */
	@Override
	public Element getThreadStatistics() {
		// Returns a new, empty searchLimiter element on each call.
		return new Element("searchLimiter");
	}

}
