/*
 * Runs a DocuShare query one page at a time and reports hit counts for the pager. The request
 * constructor looks up the container handle, then loads the stored XML query for that container
 * from the session's "SearchPaging" values; the saved-query constructor parses the saved query
 * string directly. items(Map) works out the offset, page size and select set, then the private
 * items method searches through the session chosen by getSearchSession (archive, federated member
 * or local) and wraps each hit as a VDFObject. Counts are computed lazily by getTotal or read from
 * the federated hit list held in the HTTP session. getSearchSession sets fromArchiveServer, so it
 * runs before that flag is read; dsquery is changed in place by the paging and count methods.
 */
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
 * VDF SearchResult
 *
 */
public class VDFSearchResultImpl extends VDFBaseProxyObject implements VDFSearchResult {

    private DSQuery dsquery = null;

    private VDFArrayList resultList = null;

    private VDFQueryImpl vdfQuery;

    private DSSearchResultSet resultSet = null;

    private DSResultIterator iter = null;

    /**
     * Flag which indicates indexing in progress
     */
    private boolean indexInProgress = false;

    /**
     * the handle of the container in which the search is to be performed
     *
     */
    private String container;

    DSSession dssession = null;
    HttpSession httpSession = null;

    /**
     * create a VDFSearchResult object
     *
     * @param vdfsession
     * @param results arguments consisting of a query string in XML format. This
     *                is a string intended to be publishable on an HTML form, but
     *                really contains a full XML document.
     *
     * @throws DSException
     */
    public VDFSearchResultImpl(VDFSession vdfsession, VDFRequestImpl results)
            throws DSException, DSWebException {

        super(vdfsession);

            initialize(results.result());
            // When the request result carried no "handle" value, the request's own handle becomes
            // the container, so the paging lookup below still has a key.
            if (container == null) {
                DSHandle dshandle = results.getHandle();
                if (dshandle != null)
                    container = dshandle.toString();
            }
            // The XML query was stored earlier under this container's "SearchPaging" values. A
            // null container or a missing entry ends in the expired_post error below.
            String xmlString = (String) session.getPagingValue(container,
                    "SearchPaging", "xml_query", null);
            // no stored query for this container: the posted search has expired
            if (xmlString == null)
               throw new DSWebInfoException("expired_post");

            // Parsing uses the caller's own DocuShare session. The search itself may later run on
            // a different session picked by getSearchSession.
            dssession = vdfsession.getDSSession();
            dsquery = dssession.parseQueryXML(xmlString);

            httpSession = vdfsession.getHttpSession();
    }

    /**
     * Builds the result from a saved query's XML.
     */
    public VDFSearchResultImpl(VDFSession session, DSSavedQuery savedQuery)
            throws DSException, DSWebException {
        // This path leaves container null and reads nothing from the paging store; the query comes
        // only from the saved query's XML string.
        super(session);
        dssession = session.getDSSession();
        dsquery = session.getDSSession().parseQueryXML(savedQuery.getQueryString());
        httpSession = session.getHttpSession();

    }

    /**
     * initialize the search result object with simple object.
     *
     * @param value
     * @throws DSException
     */
    private void initialize(VDFSimpleObject value) throws DSException, DSWebException {

        // A null result leaves container unset, and the constructor then falls back to the request
        // handle.
        if (value == null) {
            return;
        }

        // The map-based get of VDFSimpleObject is used, with "key" mapped to "handle". That get
        // throws only when "key" is absent, which cannot happen here.
        HashMap keyKeyMap = new HashMap();
        keyKeyMap = new HashMap();
        keyKeyMap.put("key", "handle");
        Object handleObj = value.get(keyKeyMap);
        if (handleObj != null) {
            container = (String) handleObj;
        }
    }

    /**
     * Returns an iterator of objects resulting from a search
     *
     * @return the currently set search result
     * @param offset Offset from beginning of the matching items.
     * @param limit maximum number of items returned.
     * @param cs - compound select set
     * @param selectSet - select set
     * @exception DSException, DSWebException:
     */
    private VDFArrayList items(int offset, int limit, DSCompoundSelectSet cs,
                               DSSelectSet selectSet)
            throws DSException, DSWebException {

        // This call must come first because it sets fromArchiveServer, which picks the search call
        // below.
        DSSession searchSession = getSearchSession();
        if (selectSet != null) {
            // override the select set in the saved query
            dsquery.setSelectSet(selectSet);
        }// if

        if (fromArchiveServer) {
            // Archive Search
            if (cs != null) {
                // The start position passed is offset + 1, so an offset of 0 asks for the first
                // matching item.
                iter = searchSession.searchArchive(dsquery, cs, offset + 1,
                        limit);
            } else {
                iter = searchSession.searchArchive(dsquery, offset + 1,
                        limit);
            }
        } else {
            // Collection or federated search
            if (cs != null) {
                iter = searchSession.search(dsquery, cs, offset + 1,
                        limit);
            } else {
                iter = searchSession.search(dsquery, offset + 1, limit);
            }
        } // else
        // The total is computed first if no earlier call has done so.
        session.setPagingValue_int(scope_container(), "SearchPaging",
                "total", getTotalCount());
        // The flag from this page's iterator replaces any value left by an earlier count probe.
        indexInProgress = iter.getIndexingInProgress();

        // A new list is built on each call, so earlier pages are not kept.
        resultList = new VDFArrayList();
        while (iter.hasNext()) {
            DSResultItem result = iter.nextObject();
            // Each hit becomes a VDFObject through the session. Only hits of type Document get
            // their search snippet, and archive hits are marked as coming from an external server.
            VDFObject vdfobject = session.getVDFObject(result.getObject());
            // If Document include snippet
            if (result.getObject().isTypeOf("Document")) {
                vdfobject.putSnippet(result.getSnippet());
            }
            if (fromArchiveServer) {
                vdfobject.setFromExternalServer(true);
            }
            resultList.add(vdfobject);
        }
        // The iterator is closed once every hit has been copied into resultList.
        iter.close();
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("VDFSearchResultImpl.setSearchResultSet: Done.  Filled up resultList with " +
                    resultList.size() + " elements");
        }
        return resultList;
    }

    /**
     * Release all resources (memory, file descriptors) held by this result.
     * Should be called when this object is no longer needed, to avoid wasting
     * system resources.
     *
     * @throws DSException
     */
    public void close() throws DSException {
        if (resultSet != null) {
            resultSet.close();
        }
    }

    /** 
     * Return the query associated with this search result.
     */
    public VDFQuery query() throws DSWebException {
        // Returns null when no query was parsed. Otherwise the wrapper is built once and reused on
        // later calls.
        if (dsquery == null) {
            return null;
        }
        if (vdfQuery == null) {
            vdfQuery = new VDFQueryImpl(session, dsquery);
        }
        return vdfQuery;
    }

    /**
     * the total number of matching objects.
     * Warning:
     * This is a maximum number that is subject to any query constraint
     * like a query limit.
     *
     */
    private int totalCount = -1;

    /**
     * returns the total number of matching objects.
     * This is a maximum number that is subject to any query constraint
     * like a query limit.
     */
    public int getTotalCount()
            throws DSException, DSWebException {

        // -1 means not yet computed, so the count probe runs at most once after it succeeds.
        if (totalCount < 0) {
            getTotal();
        }
        return totalCount;
    }

    private long unconstrainedTotal = -1;

    public int getUnconstrainedTotal()
            throws DSException, DSWebException {

        // The federated branch of getTotal sets only totalCount, so after that branch
        // unconstrainedTotal stays -1 and this method returns -1.
        if (unconstrainedTotal < 0) {
            getTotal();
        }
        // The long total is cast to int for callers.
        return (int) unconstrainedTotal;

    }


    /**
     * Compute the total number of matching objects.
     */
    private void getTotal() throws DSException, DSWebException {

        DSSession searchSession = getSearchSession();
        DSResultIterator iter;
        // The probe asks for no properties and uses a limit of 0. The real limit is saved here and
        // restored on both return paths, but the select set stays NO_PROPERTIES.
        dsquery.setSelectSet(DSSelectSet.NO_PROPERTIES);
        int currentLimit = dsquery.getLimit();
        dsquery.setLimit(0);

        if (fromArchiveServer) {
            // Query against archive server
            iter = searchSession.searchArchive(dsquery, 1, 1);
        } else {
            // Query against Federated server
            String serverId = (String) httpSession.getAttribute("com.cymelia.docushare.current_search_site_id");
            // With a federated site selected, the count comes from the hit list instead of a new
            // search. It is capped by the limit; for example, 250 hits with a limit of 100 gives
            // 100.
            if (serverId != null && serverId.length() > 0) {
                totalCount = federatedCount(serverId);
                if (totalCount > currentLimit) totalCount = currentLimit;
                dsquery.setLimit(currentLimit);

                return;


            } else {
                // Collection search
                iter = searchSession.search(dsquery, 1, 1);
            }
        }
        indexInProgress = iter.getIndexingInProgress();
        unconstrainedTotal = iter.getUnconstrainedTotal();
        // Caps the total at the query limit. With a limit of 500, an unconstrained total of 1234
        // gives 500 and a total of 37 gives 37.
        totalCount = unconstrainedTotal > currentLimit ? currentLimit :
                (int) unconstrainedTotal;

        dsquery.setLimit(currentLimit);


    }

    /**
     * Return the federated server hit count
     */
    private int federatedCount(String serverID)
            throws DSException, DSWebException {

        int count = 0;

        // The HTTP session holds VDFIteratorObject entries wrapping VDFFedMemberInfo. The first
        // member whose site id matches gives the count; if there is no list or no match, the count
        // is 0.
        VDFArrayList list = (VDFArrayList) httpSession.getAttribute("com.cymelia.docushare.search_hit_list");
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject) iterator.next();
                VDFFedMemberInfo member = (VDFFedMemberInfo) gettingToObject.getEnclosedObject();
                String siteID = member.getSiteId();
                if (serverID.equals(siteID)) {
                    count = member.getSearchCount();
                    break;
                }
            } // while iterator

        } else {
            count = 0;
        }

        return count;
    }

    /**
     * List the search (queary) result Items
     */
    public VDFArrayList items(Map args) throws DSException, DSWebException {
        // get offset
        String offsetStr = (String) args.get("offset");
        String countStr = (String) args.get("count");

        int offset = -1;
        int count = -1;

        // A missing or empty offset means 0. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        if (offsetStr == null || offsetStr.length() == 0) {
            offset = 0;
        } else {
            offset = Integer.parseInt(offsetStr);
        }

        // if offset larger than the total number of results,
        // set offset back to zero
        if (totalCount != -1 && offset > totalCount) {
            offset = 0;
        }

        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt(countStr);
        }

        // set page size
        int pageSize = -1;
        // With no positive count, the user's page size is used, or 10 if that lookup throws. That
        // value is also stored as "page_size" in the paging store; an explicit count is not
        // stored.
        if (count <= 0) {
            try {
                pageSize = session.loginUser().pageSize();
            } catch (Exception e) {
                pageSize = 10;
            }
            session.setPagingValue_int(scope_container(), "SearchPaging",
                    "page_size", pageSize);
        } else {
            pageSize = count;
        }

        int currentLimit = dsquery.getLimit();
        // The page never asks for more than the query limit; for example, a page size of 50 with a
        // limit of 20 gives 20.
        if (pageSize > currentLimit) pageSize = currentLimit;

        String selectSetFileName = (String) args.get("select_set");
        String[] selectSetPropNames = null;
        // The image-store lookup handles only names that start with "file/". For any other name it
        // returns null, and the names come from the property file factory instead.
        if (selectSetFileName != null) {
            selectSetPropNames = selectSetImageStore(selectSetFileName);
            if (selectSetPropNames == null) {
                selectSetPropNames = PropertyFileFactory.getInstance().getPropNames(selectSetFileName);
            }
        }
        String linkString = (String) args.get("links");
        String[] linkTypesArray = null;

        if (linkString != null) {
            // Splits on commas and the whitespace around them, so "a , b" gives ["a", "b"].
            linkTypesArray = linkString.split("\\s*,\\s*");
        }
        DSCompoundSelectSet cs = null;
        DSSelectSet selectSet = null;
        // With property names, a compound select set is built from them plus the link types, and
        // the query's own select set is left as it is. Otherwise this fixed six-property select
        // set replaces it.
        if (selectSetPropNames != null) {
            VDFPagingUtility utility = new VDFPagingUtility(session);
            cs = utility.createDSCompoundSelectSet(new DSSelectSet(selectSetPropNames), linkTypesArray);
        } else {
            selectSet = new DSSelectSet(new String[]{"title", "create_date", "summary", "description", "author",
                    "userLevel"});

        }

        return items(offset, pageSize, cs, selectSet);
    }

    /**
     * Set Select Set for ImageStore
     */
    private String[] selectSetImageStore(String selectSetstring) throws DSException,
            DSWebException {

        String[] selectSetNameArray = null;
        // Names without the "file/" prefix return null so the caller falls back to the property
        // file. The XML used is "ImageStore" when the name contains that word and "FCRUI"
        // otherwise, loaded for the session locale.
        if (selectSetstring.startsWith("file/")) {
            List<String> propNameList = new ArrayList<String>();
            FileFactory factory = FileFactory.getInstance();
            String name = "FCRUI";
            if (selectSetstring.indexOf("ImageStore") != -1) {
                name = "ImageStore";
            }
            Document imageStoreDocument = factory.getXmlDocument(name, dssession.getLocale());
            // Get MetaData
            XmlUtil util = new XmlUtil();
            // String.valueOf turns a missing class name into the text "null" before it is quoted
            // into the path.
            String requestedClass = session.get_value("search_classname", null);
            // Selects the name attributes of the properties listed for the requested class on the
            // "search" page. The class name goes through xpathLiteral, so quotes in it stay inside
            // the literal.
            String xpath = "/image_store/pages/page" + "[@name='search']" + "/classes/class" + "[@name=" + xpathLiteral(String.valueOf(requestedClass)) + "]" + "/properties/property/@name";
            List propsList = util.selectNodes(imageStoreDocument, xpath);

            Iterator i = propsList.iterator();
            while (i.hasNext()) {
                Object nextObject = i.next();
                // Only Attribute nodes are kept; any other node the path returns is skipped.
                if (nextObject instanceof Attribute) {
                    Attribute attr = (Attribute) nextObject;
                    String value = attr.getValue();
                    propNameList.add(value);
                }
            }

            // The "IMSearchSelectSet" names are added after the image-store names, and duplicates
            // are not removed.
            String[] selectSetPropNames = PropertyFileFactory.getInstance().getPropNames("IMSearchSelectSet");

            for (int i1 = 0; i1 < selectSetPropNames.length; i1++) {
                propNameList.add(selectSetPropNames[i1]);
            }
            selectSetNameArray = propNameList.toArray(new String[propNameList.size()]);
        }
        return selectSetNameArray;
    }

    /**
     * Quote a value as an XPath string literal so it cannot alter the expression.
     */
    private static String xpathLiteral(String value) {
        // A value with no apostrophe is wrapped in single quotes. One with apostrophes but no
        // double quote is wrapped in double quotes.
        if (value.indexOf('\'') == -1) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') == -1) {
            return "\"" + value + "\"";
        }
        // A value with both kinds of quote is split at each apostrophe and rejoined with concat.
        // For example, a'b"c gives concat('a', "'", 'b"c').
        StringBuilder literal = new StringBuilder("concat(");
        // The -1 limit keeps trailing empty pieces, so x' gives concat('x', "'", '') and the final
        // apostrophe is not lost.
        String[] parts = value.split("'", -1);
        for (int p = 0; p < parts.length; p++) {
            if (p > 0) {
                literal.append(", \"'\", ");
            }
            literal.append('\'').append(parts[p]).append('\'');
        }
        literal.append(')');
        return literal.toString();
    }

    /**
     * If true, search should be performed against the Archive server.
     */
    private boolean fromArchiveServer = false;

    /**
     * get session appropriate for the search
     */
    private DSSession getSearchSession() throws DSException,
            DSWebException {

        DSSession searchSession = null;

        // The archive flag is read per scope container and stored in the field as a side effect
        // that items and getTotal rely on.
        fromArchiveServer = session.getPagingValue_boolean(scope_container(), "SearchPaging",
                "dsarchive", false);
        String serverId = (String) httpSession.getAttribute("com.cymelia.docushare.current_search_site_id");

        if (fromArchiveServer) {
            // The archive session is created for the same login principal. A null session raises
            // DSBadStateException("Archive_Server"), and the caller's locale is copied onto it.
            searchSession = DSSessionManager.getInstance().createArchiveSession(
                    dssession.getLoginPrincipalHandle());
            if (searchSession == null)
                throw new DSBadStateException("Archive_Server");
            searchSession.setLocale(dssession.getLocale());
        } else if (serverId != null && serverId.length() > 0) {
            // A selected federated site gets its member session from the caller's multi-session.
            DSServerID dsServerId = new DSServerID(serverId);
            searchSession = dssession.getMSession().getSession(dsServerId);
        } else {
            searchSession = dssession;
        }

        // Federated Login
        DSLoginPrincipal sitePrin = searchSession.getLoginPrincipal();
        // Whichever session was chosen, its login principal is stored in the HTTP session.
        httpSession.setAttribute("com.cymelia.docushare.current_search_login_principal", sitePrin);
        return searchSession;
    }

    /** 
     * convert this object to a string.
     */
    public String toExternalForm() {
        return "[Search result object]";
    }


    /**
     * Returns true if indexing was in progress
     */
    public boolean getIndexingInProgress() {
        return indexInProgress;
    }

    /**
     * the container to scope the query
     *
     */
    public String scope_container() throws DSWebException, DSException {
        // The key for all "SearchPaging" values is the first collection in the query's scope. It
        // falls back to "Site" when there is no scope, no first handle, or the handle text is
        // empty.
        String containerHandle = "Site";

        DSCollectionScope collScope = dsquery.getCollectionScope();

        if (collScope != null) {
            DSHandle[] scopeHandles = collScope.getCollections();

            if (scopeHandles != null && scopeHandles.length > 0 && scopeHandles[0] != null) {
                containerHandle = scopeHandles[0].toString();
                if (containerHandle.length() == 0)
                    containerHandle = "Site";
            }
        }
        return containerHandle;

    }

    /**
     * Uses the same page-size rules as items, but reads "page_size" instead of "count" and does
     * not cap the size at the query limit. The range text is built from the offset, page size and
     * total count.
     */
    public String pageRangeSelector(Map args) throws DSWebException, DSException {
        String offsetStr = (String) args.get("offset");
        String countStr = (String) args.get("page_size");

        int offset = -1;
        int count = -1;

        if (offsetStr == null || offsetStr.length() == 0) {
            offset = 0;
        } else {
            offset = Integer.parseInt(offsetStr);
        }

        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt(countStr);
        }

        // set page size
        int pageSize = -1;
        if (count <= 0) {
            try {
                pageSize = session.loginUser().pageSize();
            } catch (Exception e) {
                pageSize = 10;
            }
            session.setPagingValue_int(scope_container(), "SearchPaging",
                    "page_size", pageSize);
        } else {
            pageSize = count;
        }

        VDFPagingUtility utility = new VDFPagingUtility(session);
        String rangeSelector = utility.rangeSelectionWithShowAll(offset, pageSize, getTotalCount());
        return rangeSelector;
    }

    /**
     * Works only from the arguments given, through the paging utility.
     */
    public boolean lastPage(Map args) throws DSWebException, DSException {
        VDFPagingUtility utility = new VDFPagingUtility(session);
        return utility.isLastPage(args);

    }

    /**
     * An offset at or past the total is reset to 0 and that 0 is stored. For example, with a total
     * of 30, an offset of 30 gives 0. A missing offset also gives 0 but is not stored.
     */
    public int validateOffset(Map args) throws DSWebException, DSException {
        String offsetStr = (String) args.get("offset");
        int offset = -1;

        if (offsetStr == null || offsetStr.length() == 0) {
            offset = 0;
        } else {
            offset = Integer.parseInt(offsetStr);
            if (offset >= getTotalCount()) {
                offset = 0;
                session.setPagingValue_int(scope_container(), "SearchPaging",
                        "offset", offset);
            }
            return offset;
        }

        return offset;

    }

    /**
     * Returns 0 when no serverID is given. Otherwise the member's hit count is capped at the query
     * limit.
     */
    public int getFederatedServerCount(Map args) throws DSException,
            DSWebException {

        int totalCount = 0;
        String serverId = (String) args.get("serverID");
        if (serverId != null && serverId.length() > 0) {
            int currentLimit = dsquery.getLimit();
            totalCount = federatedCount(serverId);
            if (totalCount > currentLimit) totalCount = currentLimit;
        }

        return totalCount;

    }

    /**
     * Each member's count is capped at the limit before it is added. For example, with a limit of
     * 100, counts of 150 and 40 give 140; with no hit list, the result is 0.
     */
    public int getFederatedTotalCount()
            throws DSException, DSWebException {
        int Totalcount = 0;

        int currentLimit = dsquery.getLimit();
        VDFArrayList list = (VDFArrayList) httpSession.getAttribute("com.cymelia.docushare.search_hit_list");
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject) iterator.next();
                VDFFedMemberInfo member = (VDFFedMemberInfo) gettingToObject.getEnclosedObject();
                int count = member.getSearchCount();
                if (count > currentLimit) count = currentLimit;
                Totalcount += count;
            }
        }

        return Totalcount;
    }
}
