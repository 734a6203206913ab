package com.cymelia.docushare.search.verity;

import com.verity.search.Collection;
import com.verity.search.Collections;
import com.verity.search.Document;
import com.verity.search.Documents;
import com.verity.search.Result;
import com.verity.search.VFieldHighlightParameters;
import com.verity.search.VSearch;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSCategory;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;

import java.util.Iterator;
import java.util.Vector;

/**
 * The interface to use VSearch to do full text search.
 */
public class VK2Search {

    /**
     * Lazily created by getVK2Search; the check-then-set there is not synchronized, so concurrent
     * first calls may each build an instance.
     */
    private static VK2Search vks = null;
    private static String searcherSpec = null;
    private static int searchLimit = 10000;

    /* static initialization */
    static DSCategory cat = (DSCategory) DSCategory.getInstance(VK2Search.class);

    /**
     * Constructor
     */
    public VK2Search() throws DSException {
    }

    /**
     * Get an instance of VK2Search. Only one will be returned.
     */
    public static VK2Search getVK2Search() throws DSException {
        if (vks == null) vks = new VK2Search();
        return vks;
    }

    /**
     * The API function to call to do search.
     * 
     * @param query  query string to search for
     * @param sourceQuery  optional, e.g. Path="/root/hr"
     * @param sortSpec  sort criteria
     * @param locale  the locale used for sorting
     * @param charmap  the character map to be used
     * @param start  start of the searches to return
     * @param count  the maximum number of returned DSHandle objects
     * @return  the seach result SearchResults instance
     */
    public static SearchResults search(String query, String sourceQuery, String sortSpec, String locale, String charmap, int start, int count) throws Exception {
        // searchInternal throws when the search server fails, and returns null only when no
        // collection is connected; getResults treats a null Result as zero hits.
        Result res = searchInternal(query, sourceQuery, sortSpec, locale, charmap, start, count);
        return getResults(res, start, count);
    }

    /**
     * Carry out the search with the given parameters.
     * 
     * @param query the query text
     * @param sourceQuery  optional source query, used only if not empty
     * @param sortSpec the attribute name to sort on
     * @param loc the locale for the sort, or null for the default
     * @param chmap the character map to be used, or null for the default
     * @param start the starting doc to return
     * @param count the max number of hits to return
     * 
     * @return the search result, or null when no collection is connected
     */
    private static Result searchInternal(String query, String sourceQuery, String sortSpec, String loc, String chmap, int start, int count) throws Exception {
        // A null locale or charmap falls back to the server-wide defaults, so the later null
        // checks only skip when those defaults are null too.
        String locale = (loc == null) ? com.cymelia.docushare.search.verity.VSearchServer.defaultSearchLocale : loc;
        String charmap = (chmap == null) ? com.cymelia.docushare.search.verity.VSearchServer.defaultCharMap : chmap;

        if (cat.isDebugEnabled()) cat.debug("searchInternal: query = " + query);
        if (cat.isDebugEnabled()) cat.debug("searchInternal: locale = " + locale);
        if (cat.isDebugEnabled()) cat.debug("searchInternal: charmap = " + charmap);
        
        String qParser = "simple";
        try {
            /* Create the search object */
            VSearch vs = new VSearch();
            if (vs == null) throw new Exception("VK2Search.search: Cannot get VSearch.");
            vs.selectQueryModeCollection();
            vs.setServerSpec(com.cymelia.docushare.search.verity.VSearchServer.searchServerSpec);
            // This logs searcherSpec, which nothing here assigns, not the spec actually passed to
            // setServerSpec.
            if (cat.isDebugEnabled()) cat.debug("search: serverSpec: " + searcherSpec);

            /* Get the collection info */
            try {
                // Every collection the server reports is added, so a search always spans all
                // connected collections; an empty list aborts with null.
                Collections colls = vs.collectionsInfo();
                if (colls.size() == 0) {
                    cat.error("search: No collections connected to the k2search server.");
                    return null;
                }
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < colls.count(); i++) {
                    Collection col = colls.at(i);
                    buf.append("Collection " + i + ": alias = " + col.getAlias() + ", name = " + col.getName() + ", state = " + col.state + "\n");
                    vs.addCollection(col.getAlias()); // Add the coll to the vs object
                }
                if (cat.isDebugEnabled()) cat.debug("Collections found:\n" + buf.toString());
            } catch (Exception e) {
                cat.error("Error getting collections info from k2search server. Exception: " + e.getMessage());
                throw e;
            }

            if (cat.isDebugEnabled()) cat.debug("*** search: query = " + query + ", sourceQuery = " + sourceQuery + ", sortSpec = " + sortSpec);

            // Only the fields named below are returned per document; getResults reads VdkVgwKey as
            // the handle and SCORE as the score, so dropping either breaks result building.
            vs.setMaxDocCount(0);
            vs.removeAllFields();
            vs.addField("SCORE");
            vs.addField("VdkVgwKey");
            vs.addField("VdkPBSummary");
            vs.addField("VdkSummary");
            vs.setScorePrecision(-1);
            // Caps total hits at the server-wide limit, independent of start and count, which only
            // select the page to return.
            vs.setMaxHits(com.cymelia.docushare.search.verity.VSearchServer.searchLimit);
            // Passage summaries are limited to two passages of up to 120 bytes each.
            vs.setSummaryMaxPassageBytes(120);
            vs.setSummaryMaxPassageCount(2);
            vs.setDocsStart(start);
            vs.setDocsCount(count);
            vs.setQueryParser(qParser);
            vs.setQueryText(query);
            if (locale != null) vs.setLocale(locale);
            if (charmap != null) vs.setCharMap(charmap);
            // Empty sortSpec or sourceQuery strings are treated the same as null and leave the
            // defaults untouched.
            if (sortSpec != null && sortSpec.length() != 0) vs.setSortSpec(sortSpec);
            if (sourceQuery != null && sourceQuery.length() != 0) vs.setSourceQuery(sourceQuery);
            // Highlighting reuses the same query text and parser as the search so that the marked
            // terms match the hits.
            VFieldHighlightParameters hl = vs.getFieldHighlightParameters();
            hl.setUserQueryText(query);
            hl.setQueryParser(qParser);
            hl.addFieldHighlight("vdkpbsummary", "<b>", "</b>");

            if (cat.isDebugEnabled()) cat.debug("VK2Search.search: Calling getResult...");
            Result res = vs.getResult();
            if (cat.isDebugEnabled()) cat.debug("VK2Search.search: Back from getResult.");

            return res;

        } catch (Exception e) {
            cat.error("search: Caught exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Get the search result info.
     * 
     * @param res  VSearch Result object
     * @param start  start of the results, e.g., from 10th to return, start = 10
     * @param count  number of results to return
     * @return a SearchResults object
     */
    private static SearchResults getResults(Result res, int start, int count) throws Exception {
        try {
			com.cymelia.docushare.search.verity.VSearchServer vsrv = com.cymelia.docushare.search.verity.VSearchServer.getVSearchServer(null, null);
            // When the reindex status reports state 2 the results are flagged as possibly
            // incomplete; a null status counts as not indexing.
            DSReindexAllStatus stat = vsrv.getReindexAllStatus("123");
            boolean dsindexing = (stat == null) ? false : stat.getstate() == 2;
            Vector result = null;
            int total = 0;
            // With no hits, total stays 0 and the result vector stays null.
            if (res != null && res.docsFound != 0) {
                total = res.docsFound;
                if (cat.isDebugEnabled()) cat.debug("getResults: total count = " + total + ", start = " + start + ", count = " + count);
                
                result = new Vector();
                int counter = 0;
                Documents docs = res.documents();
                if (cat.isDebugEnabled()) cat.debug("getResults: docs count = " + docs.getCount());
                // docs.getCount() is already called in the debug line above, so a null documents()
                // result throws there and falls into the catch instead of being skipped here.
                if (docs != null && docs.getCount() != 0) {
                    for (Iterator it = docs.iterator(); it.hasNext();) {
                        Document doc = (Document) it.next();
                        if (doc != null) {
                            String handle = (String) doc.field("VdkVgwKey");
                            String pbsummary = doc.getPassageBasedSummary();
                            String score = (String) doc.getScore();
                            float fscore = 0;
                            // A missing or unparsable score yields 0 rather than failing the whole
                            // result page.
                            if (score != null && score.length() != 0) {
                                try { fscore = Float.parseFloat(score); } catch (Exception e) {}
                            }
                            SearchResult sr = new SearchResult(new DSHandle(handle), fscore, pbsummary);
                            result.addElement(sr);
                        }
                    }
                }
            }
            // An empty list is normalised to null so callers see one representation for "no hits",
            // while total may still be non-zero, for example when start lies past the last hit.
            if (result != null && result.size() == 0) result = null;
            if (cat.isDebugEnabled()) cat.debug("getResults: result size = " + (result == null ? 0 : result.size()));
			return new SearchResults(result, total, dsindexing);
        } catch (Exception e) {
            cat.error("getResults: Error enumerating results: " + e.getMessage());
            return null;
        }
    }

    /**
	 * Retrieve the K2 server spec from the server config.
	 * 
	 * @return the K2 server spec if it is defined
	 */
    private static String getSearchServerSpec() throws DSException {
        DSServerPropertyBean dsconfig = null;
        // Any error reading the config is swallowed and reported as the same missing-config
        // DSException.
        try { dsconfig = (DSServerPropertyBean) BackendServerImpl.getInstance().getConfig("123"); } catch (Exception e) {}
		if (dsconfig == null) throw new DSException(DSException.UNDEFINED_CONFIG_DATA, "Cannot get config file.");
        String val = dsconfig.getProperty("k2SearchServerSpec");
        // An empty property value is rejected the same way as an absent one.
        if (val == null || val.length() == 0) throw new DSException(DSException.UNDEFINED_CONFIG_DATA, "k2SearchServerSpec is not defined.");
        return val;
    }

}
