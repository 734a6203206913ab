/*
 * Adapts the SearchServer interface to a Verity search service. VQueryProcessor turns a DSQuery
 * into a Verity query string, a source query and a sort spec. These run either in-process through
 * VK2Search, which happens when directSearch is set, or on a remote VeritySvc that getVServer
 * finds over RMI. Indexing, summaries, the reindex-all lifecycle and the capability checks always
 * go to the remote service, and each remote call is retried on UnmarshalException. Static state is
 * shared by every caller: the singleton, flags read from backend config when the singleton is
 * built, and search config loaded lazily on the first direct search. DSBadStateException passes
 * through unchanged, a ConnectException becomes ERROR_GETTING_SERVER, and any other failure is
 * wrapped with CAUGHT_EXCEPTION.
 */
package com.cymelia.docushare.search.verity;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSCategory;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.search.SearchException;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.SearchResults;
import com.cymelia.docushare.search.SearchServer;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.UnmarshalException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Built only through getVSearchServer; the constructor is private.
 */
public class VSearchServer implements SearchServer {

    /**
     * Assigned inside the constructor as well as by getVSearchServer, so it is set even before the
     * constructor finishes reading config.
     */
    private static VSearchServer vsvc = null;  // singleton
    /**
     * Null or empty input becomes "localhost".
     */
    private static String host = null;

    static DSCategory cat = (DSCategory)DSCategory.getInstance(VSearchServer.class);

    private static final boolean disableLocale = true;

    /**
     * Allows three attempts in total, with a 100 ms pause after each of the first two failures.
     * Trace: fail, count=1, sleep; fail, count=2, sleep; fail, count=3, so the UnmarshalException
     * is rethrown.
     */
    private static int retryCount = 3;

    /**
     * These four flags start at the defaults shown. The constructor only ever moves a flag away
     * from its default and never resets it.
     */
    public static boolean filterSearchResult = false;
    public static boolean strictClassMatch = false;
    public static boolean zoneSearch = true;
    public static boolean thesaurus = false;

    /**
     * True selects the in-process VK2Search path in searchk2; false selects the remote VeritySvc
     * path.
     */
    private static boolean directSearch = true;

    /**
     * These three stay null until getSearchConfigData loads them. searchk2 reads a null
     * searchServerSpec as "config not loaded yet".
     */
    public static String searchServerSpec = null;
    public static String defaultCharMap = null;
    public static String defaultSearchLocale = null;

    /**
     * Stays at 10000 unless the config holds a value that Integer.parseInt accepts.
     */
    public static int searchLimit = 10000;

    private VSearchServer(String host, Object info) throws DSException {

        VSearchServer.host = (host != null && host.length() != 0) ? host : "localhost";
        vsvc = this;

        // get server config data
        DSServerPropertyBean dsconfig = null;
        try {
            // Any failure to read the backend config is swallowed, so all four flags keep their
            // defaults.
            dsconfig = (DSServerPropertyBean)BackendServerImpl.getInstance().getConfig("123");
        } catch (Exception e) {
            // ignore
        }
        if (dsconfig != null) {
            // Only the exact lowercase string "true" turns this on; "TRUE" or "yes" leave it off.
            String val = dsconfig.getProperty("filterSearchResult");
            if (val != null && val.equals("true")) {
                filterSearchResult = true;
            }
            val = dsconfig.getProperty("strictClassMatch");
            if (val != null && val.equals("true")) {
                strictClassMatch = true;
            }
            val = dsconfig.getProperty("zoneSearch");
            // zoneSearch is the reverse case: only the exact string "false" turns it off.
            if (val != null && val.equals("false")) {
                zoneSearch = false;
            }
            val = dsconfig.getProperty("searchWithThesaurus");
            if (val != null && val.equals("true")) {
                thesaurus = true;
            }
        }
    }

    public static VSearchServer getVSearchServer() throws DSException {
        return getVSearchServer(null, null);
    }

    /**
     * The host and info arguments matter only on the first call; later calls return the existing
     * instance whatever arguments they pass.
     */
    public static VSearchServer getVSearchServer(String host, Object info) throws DSException {
        if (vsvc == null)
            vsvc = new VSearchServer(host, info);
        return vsvc;
    }

    public static VeritySvc getVServer() throws DSException {
        try {
            // A fresh lookup happens on every call, with an empty Properties object.
            // getSearchConfigData passes the system properties instead.
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new java.util.Properties());
            // Address slot 0 of "SearchServer" is the service itself; getSearchConfigData reads
            // slot 2 for the config object.
            String exportUrl = serviceLocator.getAddress("SearchServer", 0);

            VeritySvc vserver = (VeritySvc)Naming.lookup(exportUrl);

            if (vserver == null) {
                cat.error("VSearchServer: Error getting Verity Search server.");
                throw new SearchException(DSException.ERROR_GETTING_SERVER,
                    "VSearchServer: Error getting Verity Search server.");
            }

            return vserver;
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            // A refused connection is reported as the Search service being in a bad state. Callers
            // pass that exception through unchanged.
            throw new DSBadStateException("Search");
        } catch (Exception e) {
            cat.error("getVServer: exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer: Caught Exception", e);
        }
    }

    public SearchResult[] search(String password, DSQuery query, Locale locale, Object clientdata) throws DSException {
        return null;
    }

    public long searchex(String password, DSQuery query, Locale locale, Object clientdata) throws DSException {
        return 0;
    }

    public SearchResults searchk2(String password, DSQuery query, Locale locale, Object clientdata, 
      int start, int count) throws DSException {
        try {
            // Verity search
            String qstr = VQueryProcessor.toVerityStringExt(query.getExpression(), false);

            // get class scope
            Vector classScope = VQueryProcessor.getClassScope(query);
            // With filterSearchResult on, the collection scope is left out of the source query
            // entirely.
            DSCollectionScope collScope = (filterSearchResult) ? null : query.getCollectionScope();
            // clientdata must be a String or null; any other type throws ClassCastException, which
            // the outer catch wraps as CAUGHT_EXCEPTION.
            String sourceQuery = VQueryProcessor.getSourceQueryString(classScope, collScope, (String)clientdata);
            String sortSpec = VQueryProcessor.getSortSpec(query);

            SearchResults results = null;
            VeritySvc vserver = null;
            if (!directSearch) {
                vserver = getVServer();
                if (vserver == null) {
                    throw new DSException(DSException.INIT_FAILED, "No Search server.");
                }

                long t0 = System.currentTimeMillis();

                try {
                    // Any failure on the first remote call triggers exactly one retry with the
                    // alternate query string. A second failure goes to the outer catch.
                    results = vserver.searchk2("123", qstr, sortSpec, sourceQuery, null, start, count);
                } catch (Exception se) {
                    cat.info("Caught exception searching: " + se.getMessage() + ". Retrying search...");
                    qstr = VQueryProcessor.toVerityStringExt(query.getExpression(), true);
                    results = vserver.searchk2("123", qstr, sortSpec, sourceQuery, null, start, count);
                }

                long t1 = System.currentTimeMillis();
                if (cat.isDebugEnabled()) {
                    cat.debug("VSearchServer.searchk2: time = " + (t1 - t0) + " ms.");
                }
            } else {
                // direct search

                // populate search spec info
                if (searchServerSpec == null) {
                    // Runs once, on the first direct search. On failure getSearchConfigData
                    // throws, so the null check after it is a second guard.
                    getSearchConfigData();
                    if (searchServerSpec == null) {
                        throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE,
                            "Cannot get Search server config data.");
                    }
                }

                if (cat.isDebugEnabled()) {
                    cat.debug("searchk2: query = " + qstr);
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("searchk2: sourceQuery = " + sourceQuery);
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("searchk2: sortSpec = " + sortSpec);
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("searchk2: start = " + start + ", count = " + count);
                }

                long t0 = System.currentTimeMillis();
                // The returned instance is discarded; the search itself goes through the static
                // VK2Search.search.
                VK2Search.getVK2Search();
                // The locale and char map come from the loaded search config, not from the
                // caller's locale argument.
                results = VK2Search.search(qstr, sourceQuery, sortSpec, defaultSearchLocale, 
                                           defaultCharMap, start, count);
                long t1 = System.currentTimeMillis();

                if (cat.isDebugEnabled()) {
                    cat.debug("VSearchServer.searchk2: hits = " + ((results == null) ? 0 : results.totalCount) + 
                              ", time = " + (t1 - t0) + " ms.");
                }
            }

            if (cat.isDebugEnabled()) {
                cat.debug("searchk2: returning results, hits = " + ((results == null) ? 0 : results.totalCount));
            }
            return results;
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            // searchk2 wraps ConnectException as a SearchException, where the other remote methods
            // use a plain DSException.
            throw new SearchException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            // Only the message text is carried into the new exception; the original is not
            // attached as a cause.
            cat.error("VSearchServer.searchk2: Exception: " + e.getMessage());
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.searchk2: Exception: " + e.getMessage());
        }
    }

    public Map getSearchInfo(String password, long id) throws DSException {
        return null;
    }

    public Vector getResultSet(String password, long id, int start, int count) throws DSException {
        return null;
    }

    public void closeSearch(String password, long id) throws DSException {
    }

    public SearchResult[] keySearch(String password, DSQuery query, Vector sourceKey, Locale locale, Object clientdata)
                                       throws DSException {
        return null;
    }

    public long keySearchex(String password, DSQuery query, Vector sourceKey, Locale locale, Object clientdata)
                               throws DSException {
        return 0;
    }

    public String summarize(String password, DSHandle handle, Locale locale) throws DSException {
        // The locale argument is replaced with null, so the remote call always receives a null
        // locale.
        locale = null;

        try {
            VeritySvc vserver = getVServer();

            String summ = null;
            int count = 0;

            // The retry covers only UnmarshalException. Other RemoteExceptions, and DSException
            // from the service, leave the loop at once through the outer catches.
            while (count < retryCount) {
                try {
                    summ = vserver.summarize(password, handle.toExternalForm(), locale);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        // An UnmarshalException is not a ConnectException, so after the last
                        // attempt it lands in the generic catch and becomes CAUGHT_EXCEPTION.
                        throw ue;
                    }
                }
            }

            // Null only when the remote service itself returned null.
            return summ;
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.summarize: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.summarize: Caught Exception", e);
        }
    }

    public Map getSummary(String password, Vector items, Object clientdata) throws DSException {
        // Keys are the caller's original items, not the converted handles. Items with a null
        // summary are left out, and an empty input gives an empty map.
        Map summaries = new java.util.HashMap();
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            Object item = it.next();
            // An item that is not a DSHandle is rebuilt from its toString() form; a null item
            // throws NullPointerException.
            DSHandle handle = (item instanceof DSHandle) ? (DSHandle) item : new DSHandle(item.toString());
            // Each call does its own service lookup and retry. One failing item aborts the whole
            // batch, and no partial map is returned.
            String summ = summarize(password, handle, null);
            if (summ != null) {
                summaries.put(item, summ);
            }
        }
        return summaries;
    }

    public void index(String password, Vector handles, Locale locale) throws DSException {
        // As in summarize, the remote call always gets a null locale.
        locale = null;

        // A null or empty Vector returns before any service lookup.
        if (handles == null || handles.size() == 0) {
            return;
        }

        Vector strh = new Vector(handles.size());
        Iterator it = handles.iterator();

        while (it.hasNext()) {
            // This conversion runs outside the try, so a non-DSHandle element throws an unwrapped
            // ClassCastException.
            strh.addElement(((DSHandle)it.next()).toExternalForm());
        }

        try {
            VeritySvc vserver = getVServer();
            System.out.println("VSearchServer.index: calling vserver.index...");

            int count = 0;
            while (count < retryCount) {
                try {
                    vserver.index(password, strh, locale);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.index: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.index: Caught Exception", e);
        }
    }

    public void reindexAll(String password) throws DSException {
        try {
            VeritySvc vserver = getVServer();
            // put the search service into the Admin state before reindexing
            ((DSService)vserver).changeState(password, new ServiceStatus(null, null, "Admin"));

            int count = 0;
            while (count < retryCount) {
                try {
                    // Only the reindex call itself is retried; a failure here leaves the service
                    // in the Admin state set above.
                    vserver.reindexAll(password);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.reindexAll: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.reindexAll: Caught Exception", e);
        }
    }

    public DSReindexAllStatus getReindexAllStatus(String password) throws DSException {
        try {
            VeritySvc vserver = getVServer();
            DSReindexAllStatus stat = null;

            int count = 0;
            while (count < retryCount) {
                try {
                    stat = vserver.getReindexAllStatus(password);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }

            // Null only when the remote service returned null.
            return stat;
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.getReindexAllStatus: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.getReindexAllStatus: Caught Exception", e);
        }
    }

    public void stopReindexAll(String password) throws DSException {
        try {
            VeritySvc vserver = getVServer();
            int count = 0;
            while (count < retryCount) {
                try {
                    // Uses the same three-attempt UnmarshalException retry as the other remote
                    // calls.
                    vserver.stopReindexAll(password);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.stopReindexAll: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.stopReindexAll: Caught Exception", e);
        }
    }

    public void closeReindexAll(String password) throws DSException {
        try {
            VeritySvc vserver = getVServer();
            int count = 0;
            while (count < retryCount) {
                try {
                    // Uses the same retry pattern as stopReindexAll.
                    vserver.closeReindexAll(password);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.closeReindexAll: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.closeReindexAll: Caught Exception", e);
        }
    }

    public boolean canIndex(String password, String mimetype) throws DSException {
        try {
            VeritySvc vserver = getVServer();

            int count = 0;
            while (count < retryCount) {
                try {
                    // The first successful call returns straight out of the loop.
                    return vserver.canIndex(password, mimetype);
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }

            // Reached only if retryCount is zero or less; otherwise the loop ends by return or by
            // throw.
            return false;
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.canIndex: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.canIndex: Caught Exception", e);
        }
    }

    public boolean canSummarize(String password, String mimetype) throws DSException {
        try {
            VeritySvc vserver = getVServer();
            int count = 0;

            while (count < retryCount) {
                try {
                    // The first successful call returns straight out of the loop, as in canIndex.
                    return vserver.canSummarize(password, mimetype);
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }

            return false;
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.canSummarize: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.canSummarize: Caught Exception", e);
        }
    }

    public String[] supportedLocales(String password) throws DSException {
        try {
            VeritySvc vserver = getVServer();
            Vector locs = null;

            int count = 0;
            while (count < retryCount) {
                try {
                    locs = vserver.supportedLocales(password);
                    break;
                } catch (UnmarshalException ue) {
                    // retry on unmarshal exceptions
                    count++;
                    if (count < retryCount) {
                        try { Thread.sleep(100); } catch (Exception te) {}
                    } else {
                        throw ue;
                    }
                }
            }

            // A null Vector from the service is passed back as null, not as an empty array.
            if (locs == null)
                return null;

            // Copies the Vector into a String[]; a non-String element would throw
            // ArrayStoreException, which the generic catch wraps.
            return (String [])locs.toArray(new String[0]);
        } catch (DSBadStateException be) {
            throw be;
        } catch (ConnectException ce) {
            throw new DSException(DSException.ERROR_GETTING_SERVER, ce);
        } catch (Exception e) {
            cat.error("VSearchServer.supportedLocales: Exception: " + e);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer.supportedLocales: Caught Exception", e);
        }
    }

    /**
     * Converts each DSHandle to its external string form. An empty input gives null rather than an
     * empty Vector.
     */
    private Vector convertToStringHandles(Vector dshandles) {
        Vector hs = new Vector(dshandles.size());
        for (int i = 0; i < dshandles.size(); i++)
            hs.addElement(((DSHandle)dshandles.elementAt(i)).toExternalForm());
        if (hs.size() == 0) return null;
        return hs;
    }

    // populate search spec info
    private void getSearchConfigData() throws DSException {
        try {
            // Unlike getVServer, this uses the JVM system properties to locate services.
            ServiceLocator serviceLocator = 
                ConfigLocatorFactory.createServiceLocator(java.lang.System.getProperties());

            if (cat.isDebugEnabled()) {
                cat.debug(" getSearchConfigData: serviceLocator = " + serviceLocator);
            }

            String cfgname = serviceLocator.getAddress("SearchServer", 2);

            if (cat.isDebugEnabled()) {
                cat.debug(" getSearchConfigData: cfgname = " + cfgname);
            }

            // The lookup yields an RMI stub for the remote config object.
            IConfigurable cfg = (IConfigurable)Naming.lookup(cfgname);

            if (cfg == null) {
                throw new DSException(DSException.CONFIG_NOT_ACCESSIBLE,
                    "Cannot access SearchServer config.");
            }

            // The config must come back as a java.util.Properties, or a ClassCastException is
            // wrapped below.
            Properties props = (Properties)cfg.getConfig("123");

            // The statics are assigned before they are validated, so they keep whatever was read
            // even when validation then fails.
            searchServerSpec = props.getProperty("k2SearchServerSpec");
            defaultCharMap = props.getProperty("defaultCharMapDriver");
            defaultSearchLocale = props.getProperty("defaultLocale");
            String limitstr = props.getProperty("searchLimit");

            if (cat.isDebugEnabled()) {
                cat.debug("**** VSearchServer: searchServerSpec = " + searchServerSpec + 
                          ", defaultSearchLocale = " + defaultSearchLocale + ", defaultCharMap = " +  defaultCharMap);
            }

            // All three strings must be non-empty; any one missing fails the whole load with
            // INVALID_DATA, which the outer catch rewraps as CAUGHT_EXCEPTION.
            if (searchServerSpec == null || searchServerSpec.length() == 0 || 
                defaultCharMap == null || defaultCharMap.length() == 0 || 
                defaultSearchLocale == null || defaultSearchLocale.length() == 0) {
                throw new DSException(DSException.INVALID_DATA, "Invalid config data.");
            }

            try {
                // A missing or non-numeric value (for example "abc") is logged, and searchLimit
                // keeps its previous value, 10000 by default.
                searchLimit = Integer.parseInt(limitstr);
            } catch (Exception ie) {
                cat.error("VSearchServer: Error parsing searchLimit. Using default value.");
            }
        } catch (Exception se) {
            // Only the message text survives the rewrap; the original exception is not chained.
            cat.error("VSearchServer: Caught Exception: " + se.getMessage());
            throw new DSException(DSException.CAUGHT_EXCEPTION, 
                "VSearchServer: Caught Exception: " + se.getMessage());
        }
    }

}
