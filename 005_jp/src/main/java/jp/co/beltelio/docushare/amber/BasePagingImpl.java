package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSAclIterator;
import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Sizeable;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFDocument;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;
import jp.co.beltelio.docushare.amber.object.VDFSubscription;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;

/**
 * Base class for Paging functionality, including the bulk setting of
 * links and destination counts on the paged children.
 */
abstract public class BasePagingImpl implements BasePaging {
    protected VDFArrayList childList = null;
    protected DSPagedObjectBean bean = null;
    protected DSSession dssession = null;
    protected String sessionId = null;
    protected HttpServletRequest request = null;
    protected String containerHandle = null;
    protected Locale locale = null;
    protected String selectSetString = null;
    protected Map linkMap = null;
    protected String sessionKey = null;
    protected DSObject dsObject = null;
    protected VDFSimpleObject result = null;
    protected int totalListSize;
    protected String sortOrder = null;
    protected String viewFormat = null;
    protected String uri = null;
    protected ArrayList prefixList = null;

    /**
     * Constructor with the following params:
     *
     * @param ds DSSession session
     * @param ses String browser session ID
     * @param req HttpServletRequest request for the few calls
     * that need it.
     * @param hand String DSHandle of the container
     * @param loc Locale of the session
     */
    public BasePagingImpl(
        DSSession ds,
        String ses,
        HttpServletRequest req,
        String hand,
        Locale loc) {
        dssession = ds;
        sessionId = ses;
        request = req;
        containerHandle = hand;
        locale = loc;
    }

    /**
     * Is another page of items needed to fill the current page of
     * items to be viewed?
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return boolean true - another page is needed; false otherwise.
     */
    public boolean isPagingNeeded(Map argmap, VDFSession session)
        throws DSWebException, DSException {

        //get the current bean and check its increment and total counts.
        if (bean == null) {
            // createPage is expected to set sessionKey before the bean is fetched. If no bean is
            // found, paging is reported as needed.
            createPage(argmap, session);
            bean = getBean(sessionKey);
        }
        if (bean != null) {
            if (bean.getIncrement() >= bean.getTotalCount()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return the 'from' index for the next page to be viewed.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return the 'from' index for the next page to be viewed.
     */
    public String next(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //Session Data Manager caches the most recent structure of data,
        //and each of these entities is called a bean.
        //We set the new value for Forward button.
        if ((null == this.childList) || (null == bean)) {
            createPage(argmap, session);
        }

        String next = "";
        int toIndex = 0;
        int childListSize = 0;
        boolean check = true;

        //get the current bean and check the "as-sorted" full list size
        // Note totalCount can change with filtering on the page, but we
        // need the 'as-sorted' size.
        if ((null != bean)
            && (null != bean.getHandle())
            && (bean.getHandle().equals(containerHandle))) //checks if we are in current bean
        { //child bean with Destination
            toIndex = bean.getToIndex();
            // Search and task results are paged by the bean's total count. Other callers use the
            // as-sorted array size, which does not shrink when filtering reduces the total.
            if ("search".equals(bean.getCaller())
                || "tasks".equals(bean.getCaller())) {
                childListSize = bean.getTotalCount();
            } else {
                childListSize = bean.getArrayListSize();
            }
        }

        //Have we run out of delicious information?
        if (toIndex + 1 > childListSize) { //when we hit the max list size
            toIndex = childListSize; // set the value of toIndex, last element value.
            check = false;
        }

        // A toIndex of 0 means no matching bean was found, or the list is empty. Either way
        // Forward is suppressed.
        if ((toIndex != 0) && (check)) {
            next = Integer.toString(toIndex);
        }

        return next;
    }

    /**
     * Return the 'from' index for the previous page to be viewed.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return the 'from' index for the previous page to be viewed.
     */
    public String previous(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //Session Data Manager caches the most recent structure of data,
        //and each of these entities is called a bean.
        //We set the new value for Back button.
        if ((null == this.childList) || (null == bean)) {
            createPage(argmap, session);
        }

        String prev = "";
        int fromIndex = 0;

        //get the current bean and check the 'from' index
        if ((null != bean)
            && (null != bean.getHandle())
            && (bean.getHandle().equals(containerHandle))) {
            fromIndex = bean.getFromIndex();
        }

        // A fromIndex of 0 is the first page, so no Back value is produced.
        if (fromIndex != 0) {
            prev = Integer.toString(fromIndex);
        }

        return prev;
    }

    /**
     * Display all items on one page.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     */
    public void showAll(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //Session Data Manager caches the most recent structure of data,
        //and each of these entities is called a bean.
        //We set the new value for Show All button.
        if ((null == this.childList) || (null == bean)) {
            createPage(argmap, session);
        }

        //get the current bean and check the 'as-sorted' full list size
        if ((null != bean)
            && (null != bean.getHandle())
            && (bean.getHandle().equals(containerHandle))) //checks if we are in current bean
            { //child bean with Destination

            int childListSize = bean.getTotalCount();
            int fromIndex = 0;
            int toIndex = childListSize;
            //drop the cached list when it does not already cover the whole range
            if ((childListSize > bean.getIncrement())
                && ((fromIndex != bean.getLastFromIndex())
                    || (toIndex != bean.getLastToIndex()))) {
                bean.setList(null);
                childList = null;
            }
            bean.setToIndex(toIndex);
            bean.setFromIndex(fromIndex);
            // Show All always presents exactly one page, whatever the increment.
            bean.setMaxPages(1);
        }
    }

    /**
     * Return the number of items to be displayed on a page.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return The number of items to be displayed per page.
     */
    public int pageIncrement(Map argmap, VDFSession session)
        throws DSWebException, DSException {

        //use the increment of the current bean, or 20 when there is none.
        return ((bean != null) ? bean.getIncrement() : 20);
    }

    /**
     * Get the HTML select menu for choosing the page range to view.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @param field String identifier to make the javascript and select menu
     * names unique when multiple paging controls appear on one HTML page.
     */
    public String getRangeSelection(Map argmap, VDFSession session, String field)
        throws DSWebException, DSException {
        //Session Data Manager caches the most recent structure of data,
        //and each of these entities is called a bean.
        if ((null == this.childList) || (null == this.bean)) {
            createPage(argmap, session);
            bean = getBean(sessionKey);
        }

        StringBuffer buf = new StringBuffer();
        if ((null != bean)
            && (null != bean.getHandle())
            && (bean.getHandle().equals(containerHandle))) {

            int total = bean.getTotalCount();
            int increment = bean.getIncrement();
            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
            String showAll = dsconfig.getMessage("showAll", locale);
            String refresh = dsconfig.getMessage("button.refresh", locale);
            int fromIndex = bean.getFromIndex();
            int toIndex = bean.getToIndex();

            //determine the maximum pages from current ValueSet size.
            int maxPages = 0;
            // The page count is the ceiling of total divided by increment, for example 45/20 gives
            // 3. A total of 0 gives 0 pages, which keeps the division from running when there are
            // no items.
            if (total != 0) {
                double current = (double) total / increment;
                double currentCeil = Math.ceil(current);
                maxPages = (int) currentCeil;
            }

            buf.append("<select size='1' name='pageRange");
            buf.append(field);
            buf.append("' onchange='this.form.goPageButton");
            buf.append(field);
            buf.append(".click()'>");

            String totalString = Integer.toString(total);
            // When the range covers everything, a single option with value 0 is shown and the page
            // count is forced to 1. This also stops the Show All option from being added. An empty
            // list shows "0 to 0 of 0" rather than starting at 1.
            if (fromIndex == 0 && toIndex == total) {
                maxPages = 1;
                buf.append("<option value=\'0\'>");

                String fromString = "1";
                if (fromIndex == 0 && toIndex == 0) {
                    fromString = "0";
                }

                String toString = Integer.toString(toIndex);
                String rangeLabel = dsconfig.getMessage("x_to_y_of_n", new Object[] { fromString, toString, totalString }, locale);

                buf.append(rangeLabel);
                buf.append("</option>");
            } else {
                // Each option's value is the 0-based start index, and its label runs 1-based. For
                // example, with increment 20 and total 45 the third option has value 40 and reads
                // "41 to 45 of 45".
                for (int i = 0; i < maxPages; i++) {
                    int from = i * increment;
                    int to = from + increment;
                    if (to > total) {
                        to = total;
                    }

                    String toString = Integer.toString(to);
                    buf.append("<option value=\'");
                    buf.append(from);
                    buf.append("'");

                    if (from == fromIndex) {
                        buf.append(" selected='selected'");
                    }
                    buf.append(">");

                    //increment the 'from' for display of a 1-based index. The
                    //value to be passed is still the 0-based index value.
                    from++;

                    String fromString = Integer.toString(from);

                    String rangeLabel = dsconfig.getMessage("x_to_y_of_n", new Object[] { fromString, toString, totalString }, locale);

                    buf.append(rangeLabel);
                    buf.append("</option>");
                }
            }

            // With no pages at all, a single zero range option is shown so the menu is never
            // empty. Show All is offered only when there is more than one page.
            if (maxPages == 0) {
                buf.append("<option value=\'0\'>");
                String rangeLabel = dsconfig.getMessage("x_to_y_of_n", new Object[] { "0", "0", "0" }, locale);
                buf.append(rangeLabel);
                buf.append("</option>");
            } else {
                if (maxPages > 1) {
                    buf.append("<option value=\'showAll\'>");
                    buf.append(showAll);
                    buf.append("</option>");
                }
            }

            //no refresh option for search results
            String caller = (String) argmap.get("caller");
            if (!"search".equals(caller)) { //$NON-NLS-1$
                buf.append("<option value=\'refresh\'>");
                buf.append(refresh);
                buf.append("</option>");
            }

            buf.append("</select>");
        }

        return buf.toString();
    }

    /**
     * Get a label that indicates the current page, e.g. 2 of 10.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return the label that indicates the current page, e.g. 2 of 10.
     */
    public String get_x_of_y_page(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //Get current page and max pages as ints
        //Session Data Manager caches the most recent structure of data,
        //and each of these entities is called a bean.
        if ((null == this.childList) || (null == bean)) {
            createPage(argmap, session);

            //update our bean with the latest information
            bean = getBean(sessionKey);
        }

        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

        String rangeLabel = null;

        if ((null != bean)
            && (null != bean.getHandle())
            && (bean.getHandle().equals(containerHandle)))
        //checks if we are in current bean
        {
            // The page count is stored back into the bean, so later readers of getMaxPages see the
            // value computed here.
            double max = (double) bean.getTotalCount() / bean.getIncrement();
            double maxPagesDouble = Math.ceil(max);
            int maxPages = (int) maxPagesDouble;
            bean.setMaxPages(maxPages);

            if (maxPages > 0) {
                int currentPage = 1;
                int toIndex = bean.getToIndex();
                int increment = bean.getIncrement();
                // The current page is the ceiling of toIndex divided by increment, for example
                // toIndex 45 with increment 20 gives page 3. A toIndex of 0 counts as page 1.
                if (toIndex != 0) {
                    double current = (double) toIndex / increment;
                    double currentCeil = Math.ceil(current);
                    currentPage = (int) currentCeil;
                }

                String currentString = Integer.toString(currentPage);
                String maxPagesString = Integer.toString(maxPages);
                rangeLabel = "("
                    + dsconfig.getMessage(
                        "page_x_of_y",
                        new Object[] { currentString, maxPagesString },
                        locale)
                    + ")";
            }
        }

        // When no bean matches or there are 0 pages, the label falls back to page 1 of 1.
        if (rangeLabel == null) {
            //default to page 1 of 1
            String empty = Integer.toString(1);
            rangeLabel = "("
                + dsconfig.getMessage(
                    "page_x_of_y",
                    new Object[] { empty, empty },
                    locale)
                + ")";
        }

        return rangeLabel;
    }

    /**
     * Get the current ValueSet of items to be viewed
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return the current ValueSet of items to be viewed that meets the
     * current view criteria, e.g. sort order or type.
     */
    public VDFArrayList pagedChildren(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        if (null == this.childList){
            createPage(argmap, session);
        }
        return this.childList;
    }

    /**
     * Set the map with key name and values used for creating
     * links in the page.
     *
     * @param argmap List of form parameters from the current HTML.
     * @param session the VDFSession object for the current HTML page
     */
    public void pagedSetLinks(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        linkMap = argmap;
    }

    /**
     * Reset the paging control.
     *
     * @param argmap List of form parameters from the current HTML.
     * @param session the VDFSession object for the current HTML page
     */
    public void pagedReset(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        resetPage();
        createPage(argmap, session);
    }

    /**
     * Return the number of items in the current page of children.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return int the number of items in the current page of children.
     */
    public int pagedNumChildren(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //the following line returns the childList associated with the current sortorder

        if (null == this.childList){
            createPage(argmap, session);
        }

        // createPage is expected to set childList. If it leaves childList null, this call throws.
        return this.childList.size();
    }

    /**
     * Return the total number of items to be viewed as selected by the
     * current selection criteria, i.e. the unfiltered Vector of all items.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     * @return int the total number of items to be viewed as selected by the
     * current selection criteria, i.e. the first API call to the DocuShare
     * server.
     */
    public int totalNumChildren(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //the following line returns the total childList
        if (null == this.childList) {
            createPage(argmap, session);
        }

        // A size of -1 left by createPage is reported as 0, so callers never see a negative count.
        if (this.totalListSize == -1) //get the total list size
        {
            this.totalListSize = 0;
        }

        return this.totalListSize;
    }

    /**
     * Return the string that specifies the current object view
     * or null if not found.
     *
     * @return the string that specifies the current object view
     * or null if not found.
     */
    abstract public String pagedViewFormat()
        throws DSWebException, DSException;

    /**
     * Return the URI stored in the paged bean, creating the page
     * when there is no bean yet.
     *
     * @param argmap List of form parameters from the current HTML.
     * Must contain a key "sessionKey" which is the current session key
     * for the paged data.
     * @param session the VDFSession object for the current HTML page
     */
    public String pagedUri(Map argmap, VDFSession session)
        throws DSWebException, DSException {
        //Check to make sure if I need to re-initialize the paged bean.
        String key = getSessionKey(argmap);
        // The bean is looked up again on every call, so the URI follows the current session key
        // instead of a bean cached in this instance.
        bean = getBean(key);

        if (bean != null) {
            uri = bean.getUri();
        } else {
            this.createPage(argmap, session);
        }

        return uri;
    }

    /**
     * Init method called after instance is created to avoid
     * passing in the argmap and VDFSession.
     *
     * @param argmap List of form parameters from the current HTML.
     * @param session the VDFSession object for the current HTML page
     */
    public void pagedInit(Map argmap, VDFSession session)
        throws DSWebException, DSException {

        selectSetString = (String) argmap.get("selectSet");
        // A selectSet starting with "file/" is not used as it stands. It is replaced by a
        // comma-separated list of "class.property" names read from the ImageStore or FCRUI XML for
        // the requested search class.
        if (selectSetString != null && selectSetString.startsWith("file/")) {
            // First, get the ImageStore document and build the selectSet
            // from the properties of the requested class.

            FileFactory factory = FileFactory.getInstance();

            String name = "FCRUI";
            if (selectSetString.indexOf("ImageStore") != -1) {
                name = "ImageStore";
            }

            Document imageStoreDocument =
                factory.getXmlDocument(name, dssession.getLocale());

            XmlUtil util = new XmlUtil();

            //get the name of the requested class
            StringBuffer propBuffer = new StringBuffer();
            String requestedClass =
                session.get_value("search_classname", null);
            String xpath =
                "/image_store/pages/page[@name='search']/classes/class[@name='"
                    + requestedClass
                    + "']/properties/property/@name";

            List propsList = util.selectNodes(imageStoreDocument, xpath);

            Iterator i = propsList.iterator();
            Object nextObject = null;
            Attribute attr = null;
            String value = null;
            while (i.hasNext()) {
                nextObject = i.next();
                // Only attribute nodes contribute names. Any other node kind returned by the XPath
                // is ignored.
                if (nextObject instanceof Attribute) {
                    attr = (Attribute) nextObject;
                    value = attr.getValue();
                    if (propBuffer.length() > 0) {
                        propBuffer.append(",");
                    }

                    propBuffer.append(requestedClass).append(".").append(value);
                }
            }

            // If the class has no properties in the XML, the selectSet becomes an empty string.
            selectSetString = propBuffer.toString();
        }

        if (null == this.childList){
            createPage(argmap, session);
        }
    }

    /**
     * The fields from the constructor, together with selectSetString, linkMap and prefixList,
     * survive a reset. Only the per-page state is cleared.
     */
    public void resetPage() {
        this.childList = null;
        this.bean = null;
        this.sessionKey = null;
        this.result = null;
        this.totalListSize = 0;
        this.sortOrder = null;
        this.viewFormat = null;
        this.uri = null;
    }

    /**
      * Abstract method that must be implemented by all sub-classes
      * to build the current page of children.
      *
      * @param argmap List of form parameters from the current HTML.
      * Must contain a key "sessionKey" which is the current session key
      * for the paged data.
      * @param session the VDFSession object for the current HTML page
      */
    abstract public void createPage(Map argmap, VDFSession session) throws DSWebException, DSException;

    protected SessionDataManager dataMgr = SessionDataManager.getInstance();

    protected String getSessionKey(Map argmap) {
        // A new key is created on every call, even when the argmap supplies one that then replaces
        // it.
        String sessionKey = DSPagedObjectBean.createKey();

        //check for 'sessionKey' coming from a parameter list
        String key = (String) argmap.get("sessionKey");
        if (key!=null)
        {
            sessionKey = key;
        }
        
        return sessionKey;
    }

    protected DSPagedObjectBean getBean(String sessionKey) {
        DSPagedObjectBean pagedData = null;
        try {
            pagedData =
                (DSPagedObjectBean) dataMgr.get(sessionId, sessionKey);
        } catch (Exception e) {
            removeBean(sessionKey);
            pagedData = null;
        }
        return pagedData;
    }

    /**
     * Removing an entry also clears this instance's bean, even when the key belongs to a different
     * bean.
     */
    protected void removeBean(String sessionKey) {
        dataMgr.remove(sessionId, sessionKey);
        bean = null;
    }

    protected void putBean(DSPagedObjectBean bean, String sessionKey) {
        // A null bean is never stored, so a session entry is never overwritten with null.
        if (bean == null) {
            return;
        }
        dataMgr.put(sessionId, sessionKey, bean);
    }

    protected String setDestinationCounts() throws DSWebException, DSException {
        return this.setDestinationCounts(childList);
    }

    protected String setDestinationCounts(VDFArrayList childList) throws DSWebException, DSException {

        // An empty or null list returns at once, so no server call is made with a zero-length
        // handle array. Both overloads always return an empty string.
        if ((childList == null) || (childList.size() == 0))
            return "";

        DSHandle[] handles;
        DSSession dssession = this.dssession;
        boolean checked = false;

        ArrayList handleArrayList = new ArrayList();
        Iterator iter = childList.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject =
                (VDFIteratorObject) iter.next();
            VDFObject nextVDF =
                (VDFObject)gettingToObject.getEnclosedObject();
            DSHandle next = nextVDF.dsHandle();

            // As in setLinks, the server is chosen from the first child alone. Every handle is
            // then sent through that one session.
            if (!checked) {
                DSServerID serverId = next.getServerID();
                if (!(dssession.getServer().getID().equals(serverId))) {
                    dssession =
                        dssession.getMSession().getSession(
                            serverId);
                }
                checked = true;
            }
            handleArrayList.add(next);
        }

        handles =
            (DSHandle[]) handleArrayList.toArray(
                new DSHandle[handleArrayList.size()]);

        String[] containerLinkTypes;
        containerLinkTypes = dssession.getContainerSourceLinkTypes(handles);
        // If the children report no source link types, the session's general container link types
        // are used, so the counts still have types to query.
        if (containerLinkTypes == null || containerLinkTypes.length == 0)
            containerLinkTypes = dssession.getContainerLinkTypes();

        ArrayList list = new ArrayList();
        for (int j = 0; j < containerLinkTypes.length; j++) {
            // nativeMessage links are left out of the counts. membership is always added, so the
            // count covers group members as well as contained items.
            if (!containerLinkTypes[j].equals("nativeMessage"))
                list.add(containerLinkTypes[j]);
        }
        list.add("membership");

        // Clear current values for child collections
        iter = childList.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject =
                (VDFIteratorObject) iter.next();
            VDFObject nextVDFObject =
                (VDFObject)gettingToObject.getEnclosedObject();

            if ((nextVDFObject instanceof Sizeable))
                ((Sizeable)nextVDFObject).setCachedSize(0);
        }

        DSCountIterator counts =
            dssession.getDestinationCounts(
                handles,
                (String[]) list.toArray(new String[list.size()]));
        while (counts.hasNext()) {
            DSCountItem nextCount = counts.nextCountItem();
            DSHandle dsHandle = nextCount.getHandle();
            DSObject dsObject = dssession.makeEmptyObject(dsHandle);
            // Documents, saved queries and URLs have no children to count, so their count items
            // are skipped without being matched to a child.
            if (dsObject.isTypeOf("Document"))
                continue;
            else if (dsObject.isTypeOf("SavedQuery"))
                    continue;
                else if (dsObject.isTypeOf("URL"))
                        continue;

            // Each count is applied to the first child with the same handle. The inner scan stops
            // there, which makes the whole pass counts times children.
            iter = childList.iterator();
            while (iter.hasNext()) {
                VDFIteratorObject gettingToObject =
                    (VDFIteratorObject) iter.next();
                VDFObject nextVDFObject =
                    (VDFObject)gettingToObject.getEnclosedObject();
                if (!(nextVDFObject.dsHandle().equals(dsHandle)))
                    continue;

                // sets destination count
                if (nextVDFObject instanceof Sizeable)
                    ((Sizeable)nextVDFObject).setCachedSize(nextCount.getCount());

                break;
            }

        }
        return "";
    }

    protected String setLinks(Map args)
        throws DSWebException, DSException {

        return this.setLinks(args,childList);
        }


    protected String setLinks(Map args, VDFArrayList childList) throws DSWebException, DSException {

        DSHandle[] handles;
        DSSession dssession = this.dssession;
        if ((childList == null) || (childList.size() == 0))
            return "";

        ArrayList handleArrayList = new ArrayList();
        boolean checked = false;
        Iterator iter = childList.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject =
                (VDFIteratorObject) iter.next();
            VDFObject nextVDF =
                (VDFObject)gettingToObject.getEnclosedObject();
            // Every Document starts with its draft flag reset to false. A draftContainment link
            // found later in addLinks sets it to true, so the reset has to happen before the link
            // queries run.
            if (nextVDF.original_classname().equals("Document")) {
                ((VDFDocument)nextVDF).addCachedIsDraft(false);
            }

            DSHandle next = nextVDF.dsHandle();

            // Only the first child's handle is used to pick the server session. The whole page is
            // assumed to live on one server, and a later child on a different server would be
            // queried against the wrong session.
            if (!checked) {
                DSServerID serverId = next.getServerID();
                if (!(dssession.getServer().getID().equals(serverId))) {
                    dssession =
                        dssession.getMSession().getSession(
                            serverId);
                }
                checked = true;
            }
            handleArrayList.add(next);
        }

        ArrayList sourceLinkTypesList = new ArrayList();
        ArrayList destLinkTypesList = new ArrayList();

        String owner = (String) args.get("owner");
        if ((owner != null) && (owner.equals("true")))
            destLinkTypesList.add("owner");

        // draftContainment is always requested, even when no option is set. Because of this the
        // source-link query always runs for a non-empty list.
        sourceLinkTypesList.add("draftContainment");

        String appears_in = (String) args.get("appears_in");
        if ((appears_in != null) && (appears_in.equals("true"))) {
            handles = (DSHandle[]) handleArrayList.toArray(
                new DSHandle[handleArrayList.size()]);
            String[] containerLinkTypes;
            containerLinkTypes = dssession.getContainerDestinationLinkTypes(handles);
            if (containerLinkTypes ==  null || containerLinkTypes.length == 0)
                containerLinkTypes = dssession.getContainerLinkTypes();
            for (int j = 0; j < containerLinkTypes.length; j++) {

                // draftContainment is already in the list, so it is skipped here to avoid
                // requesting it twice.
                if (!containerLinkTypes[j].equals("draftContainment"))
                    sourceLinkTypesList.add(containerLinkTypes[j]);
            }
        }


        String publisher = (String) args.get("publisher");
        if ((publisher != null) && (publisher.equals("true")))
            sourceLinkTypesList.add("subscription");

        String recipients = (String) args.get("recipients");
        if ((recipients != null) && (recipients.equals("true")))
            destLinkTypesList.add("subscriber");


        String locked_by = (String) args.get("locked_by");
        if ((locked_by != null) && (locked_by.equals("true"))) {
            // Do Documents only
            Iterator resultIter = childList.iterator();

            // Check if children are Documents in this container
            HashMap isTypeOfDocument = new HashMap();
            isTypeOfDocument.put("classname","Document");
            while (resultIter.hasNext()) {
                VDFIteratorObject gettingToObject =
                    (VDFIteratorObject) resultIter.next();
                VDFObject nextVDFObject =
                    (VDFObject)gettingToObject.getEnclosedObject();
                // The cached lock holder of every Document is cleared first, so a document with no
                // lockedBy link in the result ends up unlocked rather than keeping a stale value.
                if (nextVDFObject.is_type_of(isTypeOfDocument)) {
                    ((VDFDocument)nextVDFObject).setCachedLockedBy(null);
                }
            }

            // NOTE: If paging was used, we only create lockedBy object for
            // the currently paged set of children
            destLinkTypesList.add("lockedBy");
        }

        handles = (DSHandle[]) handleArrayList.toArray(
            new DSHandle[handleArrayList.size()]);

        // For every node we are supposed to find (source and destination) links
        // we add the link to the buffer
        if (sourceLinkTypesList.size() > 0) {
            String[] linkTypes =
                (String[]) sourceLinkTypesList.toArray(
                    new String[sourceLinkTypesList.size()]);
            DSLinkIterator linkList=null;
            linkList =
                dssession.getSourcesLinkPairs(
                    handles,
                    linkTypes,false,null,DSSelectSet.ALL_PROPERTIES);
            // The iterator is reset before it is read, so addLinks walks it from the first pair.
            linkList.reset();
            addLinks(dssession, linkList, childList);
        }

        if (destLinkTypesList.size() > 0) {
            String[] linkTypes =
                (String[]) destLinkTypesList.toArray(
                    new String[destLinkTypesList.size()]);

            DSLinkIterator linkList =
                dssession.getDestinationsLinkPairs(
                    handles,
                    linkTypes,
                    1,null,DSSelectSet.ALL_PROPERTIES);
            linkList.reset();
            addLinks(dssession, linkList, childList);
        }

        String bulkACL = (String) args.get("bulkACL");
        if ((bulkACL != null) && (bulkACL.equals("true"))) {
            DSAclIterator aclIterator = dssession.getAclEntries(handles);
            addACL(dssession, aclIterator, childList);
        }

        return "";
    }

    private void addLinks(
        DSSession dssession,
        DSLinkIterator linkList,
        VDFArrayList childList) throws DSException, DSWebException {

        while (linkList.hasNext()) {
            DSLinkItem nextLink = linkList.nextObject();

            DSHandle handleInCachedList = null;

            // Set correct links property
            handleInCachedList = nextLink.getHandle();

            // The child is found by handle equality. The scan stops at the first match, so
            // duplicate handles in the list only ever receive the first child's links.
            VDFObject theObject = null;
            Iterator iter = childList.iterator();
            while (iter.hasNext()) {
                VDFIteratorObject gettingToObject =
                    (VDFIteratorObject) iter.next();
                VDFObject nextVDFObject =
                    (VDFObject)gettingToObject.getEnclosedObject();
                if (!(nextVDFObject.dsHandle().equals(handleInCachedList)))
                    continue;

                theObject = nextVDFObject;
                break;
            }

            // The link type decides which cached property receives the linked object. Owner links
            // are applied to any child, while lockedBy and draftContainment are applied only when
            // the child is a VDFDocument. Any type not handled explicitly is treated as a parent
            // link, but only if it is one of the child's container link types.
            String nextLinkType = nextLink.getlinkType();
            if (nextLinkType.equals("owner")) {
                theObject.setCachedOwner(nextLink.getLinkedObject());
            } else if ((nextLinkType.equals("lockedBy"))
                && (theObject instanceof VDFDocument)) {
                ((VDFDocument)theObject).setCachedLockedBy(nextLink.getLinkedObject());
            } else if (nextLinkType.equals("subscription")) {
                ((VDFSubscription)theObject).setCachedPublisher(nextLink.getLinkedObject());
            } else if (nextLinkType.equals("subscriber")) {
                ((VDFSubscription)theObject).addCachedRecipient(nextLink.getLinkedObject());
            } else if ((nextLinkType.equals("draftContainment"))
                && (theObject instanceof VDFDocument)) {
                ((VDFDocument)theObject).addCachedIsDraft(true);
            } else {
                // The container link types come from the child's own class. When the lookup throws
                // or returns nothing, the session-wide container link types are used, so a parent
                // link is still recognised.
                String[] containLinkTypes = null;
                try {
                    containLinkTypes =
                        theObject.dsObject().getDSClass().getContainerDestinationFor();
                } catch (Exception e) {
                }
                if (containLinkTypes == null || containLinkTypes.length == 0)
                    containLinkTypes = dssession.getContainerLinkTypes();
                if (Arrays.asList(containLinkTypes).contains(nextLinkType))
                    theObject.addCachedParent(nextLink.getLinkedObject());
            }
        }
    }
    private void addACL(
        DSSession dssession,
        DSAclIterator aclIterator,
        VDFArrayList childList) throws DSException, DSWebException {

        while (aclIterator.hasNext()) {
            DSAclItem nextAclItem = aclIterator.nextAclItem();

            DSHandle handleInCachedList = null;

            // Set correct ACLItem property
            handleInCachedList = nextAclItem.getHandle();

            VDFObject theObject = null;
            Iterator iter = childList.iterator();
            while (iter.hasNext()) {
                VDFIteratorObject gettingToObject =
                    (VDFIteratorObject) iter.next();
                VDFObject nextVDFObject =
                    (VDFObject)gettingToObject.getEnclosedObject();
                if (!(nextVDFObject.dsHandle().equals(handleInCachedList)))
                    continue;

                theObject = nextVDFObject;
                break;
            }

            // Each ACL item is matched to the child with the same handle by a linear scan, so this
            // pass costs items times children. If no child matches, theObject stays null here.
            theObject.setCachedACLEntries(nextAclItem.getAclEntries());

        }
    }
}
