package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.FileFactory;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;

/**
 * The implementation of VDFSearchResultImpl.
 */
public class VDFSearchResultImpl extends VDFBaseProxyObject implements
    VDFSearchResult
{
    /**
     * The parsed search query.
     */
    private DSQuery dsquery = null;
    /**
     * Filled by the private items method on each call and replaced, not appended to, on the next
     * call.
     */
    private VDFArrayList resultList = null;
    private VDFQueryImpl vdfQuery;
    private DSSearchResultSet resultSet = null;
    /**
     * Reassigned on every page fetch and closed as soon as that page is read, so it never stays
     * open between calls.
     */
    private DSResultIterator iter = null;
    /**
     * Updated both by a page fetch and by the count-only search in getTotal; the last search run
     * wins.
     */
    private boolean indexInProgress = false;
    /**
     * Holds the handle string of the requesting object; used as the paging key when the request
     * yields one.
     */
    private String container;

    /**
     * Not read or written by any method of this class.
     */
    private ArrayList<String[]> alSelectedProps = new ArrayList<String[]>();
    /**
     * Default paging application key; each Map-taking method falls back to the same value when its
     * argument is absent or empty.
     */
    protected String application = "SearchPaging";
    /**
     * Besides being the default search session, this supplies the locale and login principal for
     * archive and federated searches.
     */
    DSSession dssession = null;
    /**
     * Read by getSearchSession, getTotal and the federated counters, so those need this to be
     * non-null.
     */
    HttpSession httpSession = null;

    /**
     * The constructor of VDFSearchResultImpl
     * @param session VDFSession
     * @param request new search query
     * @throws DSException ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public VDFSearchResultImpl(VDFSession session, VDFRequestImpl request)
        throws DSException, DSWebException
    {
        // The handle from the request's result object takes precedence; the request's own handle
        // is used only when that yields nothing.
        super(session);
        initialize(request.result());
        if (container == null) {
            DSHandle dshandle = request.getHandle();
            if (dshandle != null)
                container = dshandle.toString();
        }

        // The query XML is stored in the paging values under the container key. If it is missing,
        // the post has expired and construction fails, so no object is built without a query.
        String xmlString = (String) session.getPagingValue(container,
            application, "xml_query", null);
        if (xmlString == null) {
            throw new DSWebInfoException("expired_post");
        }
        dssession = session.getDSSession();
        // Parsed once here; later calls change this same query's select set and limit in place.
        dsquery = dssession.parseQueryXML(xmlString);
        httpSession = session.getHttpSession();
    }

    /**
     * The constructor of VDFSearchResultImpl
     * @param session VDFSession
     * @param savedQuery DSSavedQuery
     * @throws DSException ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public VDFSearchResultImpl(VDFSession session, DSSavedQuery savedQuery)
        throws DSException, DSWebException
    {
        // This constructor leaves container unset. Only the query comes from the
        // saved query.
        super(session);
        dssession = session.getDSSession();
        dsquery = session.getDSSession().parseQueryXML(
            savedQuery.getQueryString());
        httpSession = session.getHttpSession();
    }

    /**
     * Initialize method.
     * @param simpleObject VDFSimpleObject
     * @throws DSException ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    private void initialize(VDFSimpleObject simpleObject)
        throws DSException, DSWebException
    {
        // A null result object leaves container null, so the constructor falls back to the request
        // handle.
        if (simpleObject == null) {
            return;
        }
        HashMap keyKeyMap = new HashMap();
        keyKeyMap = new HashMap();
        // The lookup is keyed by a map, so the key name "handle" is passed as the "key" entry.
        keyKeyMap.put("key", "handle");
        Object handleObj = simpleObject.get(keyKeyMap);
        if (handleObj != null) {
            container = (String) handleObj;
        }
    }

    /**
     * @param offset
     *            the offset from which to resume.
     * @param pageSize
     *            the duration to retrieve
     * @param cs
     *            property set
     * @param selectSet
     *            the list of properties to be returned
     * @param application application
     * @return VDFArrayList
     * @throws DSException ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    private VDFArrayList items(int offset, int pageSize, DSCompoundSelectSet cs,
        DSSelectSet selectSet, String application) throws DSException,
    	DSWebException
    {
        // Must come before the fromArchiveServer test below, because getSearchSession sets that
        // flag as a side effect.
        DSSession searchSession = getSearchSession();
        if (selectSet != null) {
            // The select set is set on the shared query object, so it stays in effect for later
            // searches until replaced. getTotal resets it to no properties.
            dsquery.setSelectSet(selectSet);
        }
        if (fromArchiveServer) {
            if (cs != null) {
                // The search start position is one-based while offset is zero-based: offset 0 asks
                // for the first hit, offset 20 for the 21st.
                iter = searchSession.searchArchive(dsquery, cs, offset + 1,
                    pageSize);
            } else {
                iter = searchSession.searchArchive(dsquery, offset + 1, pageSize);
            }
        } else {
            if (cs != null) {
                iter = searchSession.search(dsquery, cs, offset + 1, pageSize);
            } else {
                iter = searchSession.search(dsquery, offset + 1, pageSize);
            }
        }
        // The total is computed first if no earlier call has done so.
        session.setPagingValue_int(scope_container(), application,
            "total", getTotalCount());
        indexInProgress = iter.getIndexingInProgress();
        resultList = new VDFArrayList();
        while (iter.hasNext()) {
            DSResultItem result = iter.nextObject();
            VDFObject vdfobject = session.getVDFObject(result.getObject());
            // Snippets are attached only to Document results; other types carry none.
            if (result.getObject().isTypeOf("Document")) {
                vdfobject.putSnippet(result.getSnippet());
            }
            if (fromArchiveServer) {
                // Marks archive hits so later handling can tell they came from the archive server.
                vdfobject.setFromExternalServer(true);
            }
            resultList.add(vdfobject);
        }
        // Closed here once all items are copied, so the returned list does not depend on the open
        // iterator.
        iter.close();
        if (mLogger.isDebugEnabled()) {
            mLogger
                .debug("VDFSearchResultImpl.setSearchResultSet: Done.  "
                    + "Filled up resultList with " + resultList.size()
                    + " elements");
        }
        return resultList;
    }

    /**
     * close the VDFSearchResultImpl result.
     * @throws DSException ds application exceptions
     */
    public void close() throws DSException
    {
        // Only resultSet is closed here. Page iterators are closed inside items.
        if (resultSet != null) {
            resultSet.close();
        }
    }

    /**
     * get VDFQuery.
     * @return VDFQuery
     * @throws DSWebException web exceptions in ds base
     */
    public VDFQuery query()
        throws DSWebException
    {
        // With no parsed query there is nothing to wrap. Otherwise the wrapper is built once and
        // reused.
        if (dsquery == null) {
            return null;
        } else if (vdfQuery == null) {
            vdfQuery = new VDFQueryImpl(session, this.dsquery);
        }
        return vdfQuery;
    }

    /**
     * -1 marks "not yet counted", so a real count of 0 is still cached and not recomputed.
     */
    private int totalCount = -1;
    private long unconstrainedTotal = -1;

    /**
     * get the total count of search result.
     * @return int
     * @throws DSException    ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public int getTotalCount()
        throws DSException, DSWebException
    {
        // The first call runs a count-only search. Later calls reuse the cached, limit-capped
        // value.
        if (totalCount < 0)
            getTotal();
        return totalCount;
    }

    /**
     * get the unconstrained total count of search result.
     * @return int
     * @throws DSException    ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public int getUnconstrainedTotal()
        throws DSException, DSWebException
    {
        // The federated branch of getTotal does not set unconstrainedTotal, so it can stay -1
        // after that call and each call searches again.
        if (unconstrainedTotal < 0)
            getTotal();
        // The long value is narrowed to int.
        return (int)unconstrainedTotal;
    }

    /**
     * Runs a count-only search and stores the totals, capped at the query limit.
     * @throws DSException    ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    private void getTotal()
        throws DSException, DSWebException
    {
        DSSession searchSession = getSearchSession();
        // A count needs no properties and no limit, and fetches only one hit. The limit is saved
        // first so it can be restored on both return paths.
        dsquery.setSelectSet(DSSelectSet.NO_PROPERTIES);
        int currentLimit = dsquery.getLimit();
        dsquery.setLimit(0);

        DSResultIterator iter = null;
        if (fromArchiveServer) {
            iter = searchSession.searchArchive(dsquery, 1, 1);
        } else {
            String serverId = (String) httpSession
                .getAttribute("com.cymelia.docushare.current_search_site_id");
            // if there is a serverID for federated search, get count of
            // results for this server only and return it
            if (serverId != null && serverId.length() > 0) {
                // For a federated site, the count comes from the hit list already kept in the HTTP
                // session instead of a new search.
                totalCount = federatedCount(serverId);
                // Capped at the query limit. For example, with limit 500 and 800 site hits, the
                // result is 500.
                if (totalCount > currentLimit)
                    totalCount = currentLimit;

                // Reset the query limit
                dsquery.setLimit(currentLimit);
                return;
            }

            iter = searchSession.search(dsquery, 1, 1);
        }
        indexInProgress = iter.getIndexingInProgress();
        unconstrainedTotal = iter.getUnconstrainedTotal();
        // With limit 500: an unconstrained total of 1200 gives 500, and 37 gives 37.
        totalCount = (unconstrainedTotal > (long) currentLimit) ? currentLimit
            : (int) unconstrainedTotal;

        // Reset the query limit
        dsquery.setLimit(currentLimit);
    }

    /**
     * Returns the search hit count of the given federated server, or 0 if it
     * is not found.
     * @param serverId
     *            the federated server id
     * @throws DSException    ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    private int federatedCount(String serverId)
        throws DSException, DSWebException
    {
        int count = 0;
        // Each list entry is expected to wrap a VDFFedMemberInfo; any other element type fails the
        // cast.
        VDFArrayList list = (VDFArrayList) httpSession
            .getAttribute("com.cymelia.docushare.search_hit_list");
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject) iterator
                    .next();
                VDFFedMemberInfo member = (VDFFedMemberInfo) gettingToObject
                    .getEnclosedObject();
                String siteId = member.getSiteId();
                if (serverId.equals(siteId)) {
                    count = member.getSearchCount();
                    // The first entry whose site id matches wins. No match, or no list, yields 0.
                    return count;
                }
            }
        } else {
            count = 0;
        }
        return count;

    }

    /**
     * get a VDFArrayList.
     * @param args arguments
     * @return VDFArrayList
     * @throws DSException ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    public VDFArrayList items(Map args) throws DSException,
        DSWebException
    {
        String offsetStr = (String) args.get("offset");
        String countStr = (String) args.get("count");
        String application = (String) args.get("application");
        if (application == null || application.isEmpty()) {
            application = "SearchPaging";
        }
        int count = -1;
        int offset = -1;
        if (offsetStr != null && offsetStr.length() != 0) {
            // Throws NumberFormatException for a non-numeric offset.
            offset = Integer.parseInt(offsetStr);
        } else {
            offset = 0;
        }
        // Skipped while totalCount is -1 (not yet counted). An offset past a known total restarts
        // at the first page.
        if (totalCount != -1 && offset > totalCount) {
            offset = 0; // start search from beginning
        }
        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt(countStr);
        }
        // Page size is taken from the first source that gives a positive value: the count
        // argument, the stored paging value, the user's page size, then 10.
        if (count <= 0) {
            // allow others pages to change this value in session
            count = session.getPagingValue_int(scope_container(), application,
                "page_size", -1);
            if (count <= 0) {
                try {
                    count = session.loginUser().pageSize();
                } catch (Exception e) {
                    count = 10;
                }
            }
        }
        // fall back to the default page size
        int pageSize = (count > 0) ? count : 10;
        // The value is stored before the limit cap below, so a later page sees the requested size,
        // not the capped one.
        session.setPagingValue_int(scope_container(), application, "page_size",
            pageSize);
        int currentLimit = dsquery.getLimit();
        // With limit 100 and page size 200, 100 items are fetched while 200 stays stored.
        if (pageSize > currentLimit) {
        	//pagesize can not more than the limit count
            pageSize = currentLimit;
        }
        // create a select set
        String selectSetFileName = (String) args.get("select_set");
        String[] selectSetPropNames = null;
        // The image store form is tried first. It returns null for names without the "file/"
        // prefix, which then fall back to the .properties lookup.
        if (selectSetFileName != null) {
            // select set from an image store file
            selectSetPropNames = selectSetImageStore(selectSetFileName);
            if (selectSetPropNames == null) {
                // select set from a .properties file
                selectSetPropNames = PropertyFileFactory.getInstance()
                    .getPropNames(selectSetFileName);
            }
        }
        String linkString = (String) args.get("links");
        String[] linkTypesArray = null;
        if (linkString != null) {
            // The split trims spaces around commas: "a , b" gives {"a", "b"}.
            linkTypesArray = linkString.split("\\s*,\\s*");
        }

        DSCompoundSelectSet cs = null;
        DSSelectSet selectSet = null;
        // A named select set goes through the compound set together with any link types. Otherwise
        // a fixed default property list is used and link types are ignored.
        if (selectSetPropNames != null) {
            VDFPagingUtility utility = new VDFPagingUtility(session);
            cs = utility.createDSCompoundSelectSet(new DSSelectSet(
                selectSetPropNames), linkTypesArray);
        } else {
            selectSet = new DSSelectSet(new String[] { "title", "create_date",
                "summary", "description", "author", "userLevel" });
        }
        return this.items(offset, pageSize, cs, selectSet, application);
    }

    /**
     * @param selectSetString
     *            contains the exclude file path/name: format file/name
     *            contains the name of select set: format name
     * @return string array to hold propnames from a PropertyFile or a new
     *         ImageStore file
     * @throws DSException ds application exceptions
     * @throws DSWebException web exceptions in ds base
     */
    private String[] selectSetImageStore(String selectSetString)
        throws DSException, DSWebException
    {
        String[] selectSetNameArray = null;
        // Only "file/" names are handled here; any other name returns null.
        if (selectSetString.startsWith("file/")) {
            List<String> propNameList = new java.util.ArrayList<String>();
            FileFactory factory = FileFactory.getInstance();
            String name = "FCRUI";
            // Any name containing "ImageStore" selects that document; every other file/ name uses
            // FCRUI.
            if (selectSetString.indexOf("ImageStore") != -1)
                name = "ImageStore";
            Document imageStoreDocument = factory.getXmlDocument(name,
                dssession.getLocale());
            XmlUtil util = new XmlUtil();
            // The class name from the session is placed into the XPath as-is.
            String requestedClass = session.get_value("search_classname", null);
            String xpath = "/image_store/pages/page[@name='search']/classes/"
                + "class[@name='" + requestedClass
                + "']/properties/property/@name";
            List propsList = util.selectNodes(imageStoreDocument, xpath);
            Iterator i = propsList.iterator();
            while (i.hasNext()) {
                Object nextObject = i.next();
                // Only attribute nodes contribute property names; other node kinds are skipped.
                if (nextObject instanceof Attribute) {
                    Attribute attr = (Attribute) nextObject;
                    String value = attr.getValue();
                    propNameList.add(value);
                }
            }
            // The IMSearchSelectSet names are appended after the image-store names, so duplicates
            // are kept.
            String[] selectSetPropNames = PropertyFileFactory.getInstance()
                .getPropNames("IMSearchSelectSet");
            for (int i1 = 0; i1 < selectSetPropNames.length; i1++) {
                propNameList.add(selectSetPropNames[i1]);
            }
            selectSetNameArray = propNameList.toArray(new String[propNameList.size()]);
        }
        return selectSetNameArray;
    }

    private boolean fromArchiveServer = false;

    private DSSession getSearchSession() throws DSException, DSWebException
    {
        DSSession searchSession = null;
        // Sets fromArchiveServer from the paging value on every call. This always reads the
        // "SearchPaging" application, whatever application key the caller uses.
        fromArchiveServer = session.getPagingValue_boolean(
            scope_container(), "SearchPaging", "dsarchive",false);
        String serverId = (String) httpSession
            .getAttribute("com.cymelia.docushare.current_search_site_id");
        // The archive flag takes precedence over a federated site id.
        if (fromArchiveServer) {
            searchSession = DSSessionManager.getInstance()
                .createArchiveSession(
                    dssession.getLoginPrincipalHandle());

            if (searchSession == null) {
                throw new DSBadStateException("Archive_Server");
            }
            // The archive session gets the user's locale.
            searchSession.setLocale((dssession.getLocale()));
        } else if (serverId != null && serverId.length() > 0) {

            DSServerID dsServerId = new DSServerID(serverId);
            searchSession = dssession.getMSession().getSession(dsServerId);
        } else {
            searchSession = dssession;
        }
        // The principal of whichever session was picked is published to the HTTP session for later
        // pages.
        DSLoginPrincipal sitePrin = searchSession.getLoginPrincipal();
        httpSession.setAttribute(
            "com.cymelia.docushare.current_search_login_principal", sitePrin);
        return searchSession;
    }

    public String toExternalForm()
    {
        return "[Search result object]";
    }

    /**
     * Retrieve indexing status if the results are from an indexing
     * check.
     */
    public boolean getIndexingInProgress()
    {
        return indexInProgress;
    }

    public String scope_container() throws DSWebException, DSException
    {
        // The paging scope key is the first collection in the query's scope. "Site" is used when
        // there is no scope, no first handle, or an empty handle string.
        String containerHandle = "Site";
        DSCollectionScope collScope = dsquery.getCollectionScope();
        if (collScope != null) {
            DSHandle[] scopeHandles = collScope.getCollections();
            if (scopeHandles != null && scopeHandles.length > 0 &&
            	scopeHandles[0] != null) {
                containerHandle = scopeHandles[0].toString();
                if (containerHandle.length() == 0) {
                    containerHandle = "Site";
                }
            }
        }
        return (containerHandle);
    }

    public String pageRangeSelector(Map args) throws DSWebException, DSException
    {
        String offsetStr = (String) args.get("offset");
        String countStr = (String) args.get("page_size");
        String application = (String) args.get("application");

        if (application == null || application.length() == 0) {
            application = "SearchPaging";
        }

        int count = -1;
        int offset = -1;

        if (offsetStr != null && offsetStr.length() != 0) {
            offset = Integer.parseInt(offsetStr);
        } else {
            offset = 0;
        }

        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt(countStr);
        }

        if (count <= 0) {
            // allow others pages to change this value in session
            count = session.getPagingValue_int(scope_container(), application,
                "page_size", -1);
            if (count <= 0) {
                try {
                    count = session.loginUser().pageSize();
                } catch (Exception e) {
                    count = 10;
                }
            }
        }
        // fall back to the default page size
        int pageSize = (count > 0) ? count : 10;
        // Same page-size resolution and storing as in items, but without the query-limit cap.
        session.setPagingValue_int(scope_container(), application, "page_size",
            pageSize);

        VDFPagingUtility utility = new VDFPagingUtility(session);
        String rangeSelector = utility.rangeSelectionWithShowAll(offset,
            pageSize, getTotalCount());
        return rangeSelector;
    }

    public boolean lastPage(Map args) throws DSWebException, DSException
    {
        VDFPagingUtility utility = new VDFPagingUtility(session);
        return utility.isLastPage(args);
    }

    public int validateOffset(Map args) throws DSWebException, DSException
    {
        int offset = -1;
        // This method reads its application from "appl", not "application".
        String appl = (String) args.get("appl");
        if (appl == null || appl.isEmpty()) {
            appl = "SearchPaging";
        }
        String offsetStr = (String) args.get("offset");
        if (offsetStr != null && offsetStr.length() != 0) {
            offset = Integer.parseInt(offsetStr);
            // Uses >=, so with 0 hits any given offset resets to 0. The reset offset is also saved
            // to the paging values.
            if (offset >= this.getTotalCount()) {
                //Always put to the first page if offset is out of list range
                offset = 0;
                session.setPagingValue_int(scope_container(), appl,
                    "offset", offset);
            }
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * returns the total number of items in a federated server that meet the
     * search criteria
     * 
     * @param args the arguments map - contains the serverID
     * @return number of documents in the federated server
     * @throws DSException Application Exceptions
     * @throws DSWebException WebExceptions
     */
    public int getFederatedServerCount(Map args) throws DSException,
        DSWebException
    {

        // This local shadows the cached field and does not update it.
        int totalCount = 0;
        String serverId = (String) args.get("serverID");
        // if there is a serverID for federated search, get count of
        // results for this server only and return it
        if (serverId != null && serverId.length() > 0) {
            int currentLimit = dsquery.getLimit();
            totalCount = federatedCount(serverId);
            if (totalCount > currentLimit)
                totalCount = currentLimit;

        }
        return totalCount;
    }

    /**
     * returns the total number of items across all sites that meet the search
     * criteria
     * 
     * @return number of documents across all federated servers
     * @throws DSException Application Exceptions
     * @throws DSWebException WebExceptions
     */
	public int getFederatedTotalCount() throws DSException, DSWebException {

        int Totalcount = 0;
        // Each site's count is capped before summing: with limit 100, site counts 150 and 40 give
        // 140.
        int currentLimit = dsquery.getLimit();
		
		VDFArrayList list = (VDFArrayList) httpSession
				.getAttribute("com.cymelia.docushare.search_hit_list");
		if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject) iterator
                    .next();
                VDFFedMemberInfo member = (VDFFedMemberInfo) gettingToObject
                    .getEnclosedObject();
                int count = member.getSearchCount();
                if(count > currentLimit)
                	count = currentLimit;
                Totalcount += count;
            }	
		} 
		
        return Totalcount;
    }
}
