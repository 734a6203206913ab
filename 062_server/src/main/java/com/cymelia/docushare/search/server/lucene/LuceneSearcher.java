package com.cymelia.docushare.search.server.lucene;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import com.cymelia.docushare.search.server.DSSearcher;
import com.cymelia.docushare.search.server.SearchServerConfig;
import com.cymelia.docushare.search.server.SearchUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
* This class is the Lucene search section of Search Server. It performs search based on query and returns results. 
*/

public class LuceneSearcher implements DSSearcher{

    static private LuceneSearcher lsearch = null;
    public static String datadir = null;
    public static boolean contentSearchEnabled = false;
    
    static Logger cat = Logger.getLogger(LuceneSearcher.class);
    
    public LuceneSearcher() {
        cat.info("LuceneSearcher: creating new instance...");
    }
    
    /**
    * Gets an instance of <code>LuceneSearcher</code>.
    * @return an instance of <code>LuceneSearcher</code>.
    * @exception DSException This method throws a <code>DSException</code> if any DS error occurred.
    */
    static public LuceneSearcher getSearcher() throws DSException {
        // There is no synchronization here, so concurrent first calls can each create and init an
        // instance.
        if (lsearch == null) {
            lsearch = new LuceneSearcher();
            lsearch.init(null);
        }
        return lsearch;
    }

    /**
    * Initialize Lucene search.
    * @param o Implementation specific.
    * @exception DSException can throw DSException (Search provider-specific).
    */
    public void init(Object o) throws DSException {
        // Registering this instance here keeps getSearcher from making a second one after a direct
        // construct-and-init.
        if (lsearch == null) {
            lsearch = this;
        }
        try {
            datadir = SearchServerConfig.getSearcherProperty("dataDir");
            if (datadir == null || datadir.length() == 0) {
                throw new DSException(2700, "LuceneSearcher: Undefined data directory.");
            }
            /*
            * Check whether full content search is enabled. The licensing features is checked and
            * used to decide whether full content search is enable.
            */
            DSSession session = SearchUtil.getSession();
            try {
                // If the licence check throws, the flag keeps its previous value, which starts out
                // false.
                contentSearchEnabled = session.isEnabled(129L);
            } catch(Exception e) {
                // keep the current setting
            }
            // Returning the session is skipped when the licence check step fails with an
            // exception, because the outer catch takes over.
            SearchUtil.returnSession(session);
        } catch (Exception e) {
            cat.error("LuceneSearcher: Caught exception: " + e.getMessage());
            // Every failure, including the missing data directory case with code 2700, is rethrown
            // with code 26.
            throw new DSException(DSException.CAUGHT_EXCEPTION, "LuceneSearcher: Caught exception: " + e.getMessage());
        }  
    }
    
    /**
    * Executes a <code>DSQuery</code> and returns the search results.
    * @param query The <code>DSQuery</code> containing the search parameters. The query's limit should 
    * be set.
    * @param locale the locale (eg. en_US)
    * @param filter Implementation specific.
    * @return <code>SearchResults</code> The search info. Returns <code>null</code> if there are 
    * no results.
    * @exception DSException Any DS error.
    */
    public SearchResults search(DSQuery query, Locale locale, Object filter) throws DSException {
        return search(query, 0, 0, locale, filter);
    }

    /**
    * Executes a <code>DSQuery</code> and returns the requested range of search results.
    * @param query The <code>DSQuery</code> containing the search parameters. The query's limit should 
    * be set.
    * @param start The starting result set position.
    * @param count Number of results
    * @param locale the locale (eg. en_US)
    * @param filter Implementation specific.
    * @return <code>SearchResults</code> The search info. Returns <code>null</code> if there are 
    * no results.
    * @exception DSException Any DS error.
    */
    public SearchResults search(DSQuery query, int start, int count, Locale locale, Object filter) throws DSException {
         String qryString = LuceneQueryProcessor.toQueryStringExt(query.getExpression());
        String classScope = LuceneQueryProcessor.getClassScope(query);
        String sourceQueryString = LuceneQueryProcessor.getSourceQueryString (classScope, query.getCollectionScope(), (String) filter);
        String sortSpec = LuceneQueryProcessor.getSortSpec (query);
        int limit = query.getLimit();

        if(cat.isDebugEnabled()) cat.debug("search: " + "query = " + qryString);
        if(cat.isDebugEnabled()) cat.debug("search: " + "sourceQuery = " + sourceQueryString);
        if(cat.isDebugEnabled()) cat.debug("search: " + "sortSpec = " + sortSpec);
        if(cat.isDebugEnabled()) cat.debug("search: " + "start = " + start + ", count = " + count + ", limit = " + limit);
        
        String fld = "title";
        // Unqualified terms search only titles unless the content-search licence check in init
        // succeeded.
        if (contentSearchEnabled) {
            fld = "content";
        }
        
        int nelem = 0;
        IndexSearcher searcher = null;
        try{
            String qry = null;
            if (sourceQueryString == null) {
                qry = qryString;
            } else {
                // Each side is wrapped in parentheses so that OR terms inside either part cannot
                // escape the AND that adds the class and collection scope.
                qry = "(" +qryString +") AND ("+sourceQueryString +")";
            }
            
            cat.info("LuceneSearcher.search: qry = " + qry);

            Vector results = new Vector ();
            SearchResult result = null;
            float score;
            String handle;
            
            Query qry1 = null;
            StandardAnalyzer an = new StandardAnalyzer();
            
            QueryParser qp = new QueryParser(fld, an);
            qp.setAllowLeadingWildcard(true);
            qry1 = qp.parse(qry);
           
            // A new searcher is opened on the data directory for every search call and is
            // closed when the search ends.
            searcher = new IndexSearcher (datadir);
            Hits hits = searcher.search(qry1);

            // The last index is the smaller of the query limit and the hit count. With a limit of
            // 0 or less, end is at most 0 and no results are read.
            int end = ((limit < hits.length())? limit: hits.length());
            // start is 1-based
            int ii = ((start-1)<=0)?0:(start-1);

            if(ii < end) {
                for (; ii < end; ii++) {  
                    Document doc = hits.doc(ii);
                    handle = doc.get("handle");
                    DSHandle dsh = new DSHandle(handle);
                    score = hits.score(ii);
                    result = new SearchResult (dsh,score);
                    results.addElement(result);
                    nelem = nelem + 1;
                    // A count of 0 or less means no cap, so everything up to end is returned.
                    // Otherwise the loop stops after count hits are added.
                    if (count > 0 && nelem >= count)
                        break;
                }
            }
            cat.info("LuceneSearcher.search: result size = " + results.size ());
            if (results.size () == 0) {
                // No hits in the requested window gives null rather than an empty result set, so
                // callers must check for null.
                return null;
            }
      
            // The reported end is the capped limit, not the index of the last returned hit. So
            // start 3 with count 2 still reports end as min(limit, hits).
            return new SearchResults(results, end, hits.length(), false);
        }
        catch (Exception ex) {
            // Parse and index errors are wrapped with CAUGHT_EXCEPTION, and only the message text is kept.
            throw new DSException(DSException.CAUGHT_EXCEPTION, "LuceneSearch.searcher: Exception: " + ex.getMessage());
        }
        finally {
            if (searcher != null) {
                try {
                    searcher.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
    * Highlighting is not supported by this searcher; always returns <code>null</code>.
    * @param query The <code>DSQuery</code> containing the search parameters. 
    * @param handle The <code>DSHandle</code> containing the document location. 
    * @param o Implementation specific.
    * @exception DSException Any DS error.
    */
    public  DSContentElement getHighlightedStream(DSQuery query, DSHandle handle, Object o) throws DSException {
        return null;
    }
    
    /**
     * Search summaries are not supported by this searcher; always returns <code>null</code>.
     * @param handle The handles of the objects. 
     * @exception DSException This method throws a <code>DSException</code> if any DS error occurred.
     */
    public Map getSummary(Vector handle, Object o) throws DSException {
        return null;
    }

    /**
    * Does nothing; this searcher holds no resources to release.
    * @param o Implementation specific.
    */
    public void close(Object o) {
    }
    
    /**
    * Does nothing; this searcher keeps no config properties.
    * @exception DSException Any DS error.
    */
    public void setProperties(Properties prop) throws DSException {
    }

    /**
    * This searcher keeps no config properties; always returns <code>null</code>.
    * @exception DSException Any DS error.
    */
    public Properties getProperties() throws DSException {
	return null;
    }
 
    /**
     * Does nothing; this searcher manages no local configuration data.
     * @exception DSException Any DS error.
     */
    public void updateConfigData() throws DSException {
    }
}
