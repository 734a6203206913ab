package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * this class is for paging command handling, especially External View
 * paging. This class will never be called if the View is internal like list view
 * etc. the flow will be like this:
 *  1. paging command will be initiated by jsp or any other commands
 *     in the command package.
 *  2. Create ExternalPagingImpl object and call its createPage method.
 *  3. Run all the appropriate call within the method to set the calculated
 *     value into the bean
 *  4. Return the result back to jsp page via bean.
 * 
 */
public class DSExternalPagingImpl extends BasePagingImpl {

    /**
     * cnt is shared by every instance, because it is static.
     */
    static int cnt = 0;
    private String caller = null;
    
    /**
     * Constructor
     *@param DSSession dssession
     *@param String sessionId
     *@param HttpServletRequest request
     *@param String containerHandle
     *@param Locale locale
     */
    public DSExternalPagingImpl( DSSession dssession,
                         String sessionId,
                         HttpServletRequest request,
                         String containerHandle,
                         Locale locale) {

        super(dssession, sessionId, request, containerHandle, locale);
    }

    /**
     * Constructor
     * @param DSSession dssession
     * @param String sessionId
     * @param HttpServletRequest request
     * @param String containerHandle
     * @param Locale locale
     * @param VDFSimpleObject vdfsimpleobject
     */
    public DSExternalPagingImpl (DSSession dssession, String sessionId,
            HttpServletRequest request, String containerHandle,
            Locale locale, VDFSimpleObject result) {

        super(dssession, sessionId, request, containerHandle, locale);
        this.result = result;
    }


    private PagedListImpl pagedListImpl = null;
    
    /** 
     * Retrieves the view format.
     *@return String view format
     * @throws DSWebException
     * @throws DSException
     */
    @Override
    public String pagedViewFormat() throws DSWebException, DSException {
        viewFormat = null;
        bean = getBean(DSPagedObjectBean.createKey());
        if (bean != null) {
            viewFormat = bean.getViewFormat();
        }
        return viewFormat;
    }

    /**
     * createPage does all the job for paging. Retrieving from the db itself
     * and including some other
     * functional attributes from commands such as SelectSet
     * 
     *@param _paramMap a map of the objects that will be used to process pageing
     *@param _vdfsession active VDFSession object
     *@throws DSWebException
     *@throws DSException
     */
    @Override
    public void createPage(Map _paramMap, VDFSession _vdfsession) throws
        DSWebException, DSException {

        String cmdName = (String) _paramMap.get("caller");
        if (cmdName == null) {
            String falseMessage =
                    ConfigManager.getInstance().getDSConfig().getMessage(
                            "noCallerCommandError", locale);
            throw new DSWebIncompleteException( falseMessage);
        }
        this.caller = cmdName;

        // This is the default session key. A "sessionKey" parameter overrides it, so separate
        // paged views can keep separate beans.
        sessionKey = DSPagedObjectBean.createKey();
        String className = (String) _paramMap.get("javaClass");

        String sKey = (String) _paramMap.get("sessionKey");
        if (sKey != null ) {
            sessionKey = sKey;
        }

        bean = getBean(sessionKey);
        String viewClasses = null;
        boolean mailBody = false;
        // Mail and image searches are stored under the caller "search"; only the view format set
        // below differs.
        if ( cmdName.equals("search_mail")) {
            mailBody = true;
            cmdName = "search";
        }
        boolean image = false;
        if (cmdName.equals("search_image")) {
            image = true;
            cmdName = "search";
        }
        if (bean != null) {
            // A cached bean is reused only for the same container and caller; otherwise paging
            // state would carry over to a different list.
            if (!containerHandle.equals(bean.getHandle()) ||
                    !cmdName.equals(bean.getCaller())) {
                removeBean(sessionKey);
                bean = null;
            }
        }

        if (bean != null) {
            viewClasses = bean.getViewClassesIfChanged();
            if (viewClasses != null) {
                removeBean(sessionKey);
                bean = null;
            }
        }

        if (bean != null) {
            boolean isReload = bean.isReload();
            if (isReload) {
                doReload(bean);
            } else {
                if ("search".equals(cmdName)) {
                    // A search that asks again for the same page, or whose page already holds
                    // every result, is reloaded so the results are fresh.
                    if ( bean.getLastFromIndex() == bean.getFromIndex() &&
                         (bean.getLastToIndex() == bean.getToIndex() ||
                               bean.getIncrement() >= bean.getTotalCount())) {
                        doReload(bean);
                    }
                }
            }
        }

        if (!"Site".equalsIgnoreCase(containerHandle) && dsObject == null) {
            DSHandle dsHandle = new DSHandle(containerHandle);
            // new never returns null, so this check is always true.
            if (dsHandle != null) {
                dsObject = dssession.makeEmptyObject(dsHandle);
            }
        }

        String defaultSortOrder = "TypeAndTitle";

        sortOrder = defaultSortOrder;

        try {
            if (className != null) {
                // The class name is resolved only inside this package. If no "javaClass" is given,
                // pagedListImpl stays null or keeps an earlier value, and the first-page count
                // below relies on it being set.
                Class c = Class.forName("jp.co.beltelio.docushare.amber." + className);
                if (c != null) {
                    pagedListImpl = (PagedListImpl) c.newInstance();
                }
            }
        } catch (Exception e) {
            String falseMessage = "Paging exception: " + e.getClass().getName() +
                    " with this message: " + e.getMessage();
            throw new DSWebSystemException (falseMessage);
        }

        _paramMap.put("VDFSession", _vdfsession);
        _paramMap.put("result", result);

        // INCREMENT FOR used for setting the maximum number of records on
        // a page
        //  By default, 20 is used
        int ps = 20;

        try {
            Integer _ps = (Integer) _vdfsession.getLoginPrincipal().get("pagingIncrement");
            if (_ps != null) {
                ps = _ps.intValue();
            }
        } catch (Exception e) {
            ps = 20;
        }

        // On the home page, the home-page increment from the configuration overrides the user's
        // own paging size.
        if (request.getRequestURI().indexOf("MyHomePage") != -1) {
            DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
            ps = dsconfig.getMyHomePageIncrement(_vdfsession.getDSSession());
        }

        //only on the first page we need to run this
        if (bean == null) {
        
            bean = new DSPagedObjectBean();
            if (dsObject != null) {
                _paramMap.put("dsObject", dsObject);
            }

            totalListSize = pagedListImpl.getTotalCount(bean, _paramMap);

            if (totalListSize < 0) {
                totalListSize = 0;
            }
            
            bean.setHandle(containerHandle);

            if (selectSetString != null) {
                bean.setSelectSetString(selectSetString);
            }

            bean.setTotalCount(totalListSize);
            bean.setCaller(cmdName);

            if (mailBody ) {
                bean.setViewFormat("Emails");
            }else if (image) { // used for search
                bean.setViewFormat("Images");
            } else {
                bean.setViewFormat("DetailedListing");
            }

          /*
            * here we get commandBase, the base URL of the command servlet.
            *
            * Simple SearchResults are in the format ".../SearchResults/" + handle
            * When the SearchResults is loaded they are put into a dsobject
            * This dsobject was being loaded again in MetaView
            * to solve the problem they are now put into the session
            * so that the dsObject is preserved and does not need to be reloaded
            * therefore the URL can be set to commandbase + sessionKey
            */
            uri = _vdfsession.getCommandBase();
            if (uri.indexOf("Search") == -1 && uri.indexOf("ListNew") == -1 &&
                    uri.indexOf("SavedQuery") == -1) {
                // Outside search-like commands, the bean keeps the path info without its leading
                // slash; search results use a URL built from the container handle.
                uri += request.getPathInfo().substring(1);
             } else {
                uri += "SearchResults/" + containerHandle;
            }

            bean.setUri(uri);

            putBean(bean, sessionKey);
        }
        // The increment is applied on every request, so a changed preference takes effect without
        // rebuilding the bean.
        bean.setIncrement(ps);

        if (selectSetString == null) {
            selectSetString = bean.getSelectSetString();
        }

        //uri is needed to get back to the add comments page
        uri = bean.getUri();

        totalListSize = bean.getTotalCount();

        // Need to get the total count if it has not been done yet.
        // entering a container view directly from the Home page goes to this routine
        // when there's a Jump/GetMore cmds involved, totalListSize gets back
        //      to its default value from the above bean.getTotalCount()
        if (totalListSize == -1) {
            _paramMap.put("dsObject", dsObject);
            totalListSize = pagedListImpl.getTotalCount(bean, _paramMap);
            bean.setTotalCount(totalListSize);
        }

        int childListSize = totalListSize;
        int incrementSize = bean.getIncrement();
        int startItem = bean.getFromIndex();
        int endItem = bean.getToIndex();

        if (endItem > childListSize) {
            endItem = childListSize;
        }

        int last_start = -1;
        int last_end = -1;

        // find out if its coming from vdf-objectfetch (data already added into
        // the ArrayList). if so don't re-add the data (adding data is time consuming also)
        if ("tasks".equals(cmdName)) {
            last_start = bean.getLastFromIndex();
            last_end = bean.getLastToIndex();
            // For tasks, the same range as last time reuses the list stored by retrieveData and
            // skips fetching it again.
            if (last_start == startItem && last_end == endItem) {
                childList = (VDFArrayList) bean.getList();
                return;
            }
        }

        // A zero end index means a fresh bean, so the first page ends at the increment.
        if (endItem == 0) {
            endItem = incrementSize;
        }

        childList = new VDFArrayList();

        if (childListSize > 0) {
            // When everything fits on one page, the whole list is fetched and the stored end index
            // is reset to 0.
            if (incrementSize > childListSize) {
                endItem = childListSize;
                childList = retrieveData(_vdfsession, startItem, endItem);
                endItem = 0;
             } else {
                childList = retrieveData(_vdfsession, startItem, endItem);
            }

        } else {
            bean.setList(childList);
        }
        bean.setArrayListSize(childList.size());
        bean.setToIndex(endItem);
        bean.setFromIndex(startItem);
        bean.setLastToIndex(endItem);
        bean.setLastFromIndex(startItem);

        if (childList != null && childListSize > 0) {
            int anInt = bean.getMaxPages();
            int pages = (int) Math.ceil((double) childListSize / incrementSize);
            // The page count is recomputed whenever the increment or total changes. For example,
            // 45 items at 20 per page gives ceil(2.25) = 3 pages.
            if (anInt != pages) {
                bean.setMaxPages(pages);
            }
        }
    }

    /**
     * This routine is passed on the starting index & ending index for the number of
     * objects that will be returned per Page.  The ending index is one greater than the
     * last starting index that is to be included in the paging mecanism; i.e. starting value of 1
     * and an ending value of 8(1-7 actually) inclusively.
     * VDFArrayList is used because it's vdf objects.
     * 
     *@param VDFSession _vdfsession
     *@param int startingIndex
     *@param int endingIndex
     *@return VDFArrayList that will be used to return data set to bean.
     *@throws DSWebException
     *@throws DSException
     */
    private VDFArrayList retrieveData(VDFSession _vdfsession, int startingIndex,
            int endingIndex) throws DSWebException, DSException {

        VDFArrayList handleArrayList = new VDFArrayList();

        // An empty, reversed or negative range returns an empty list without asking the
        // implementation.
        if (pagedListImpl != null && endingIndex > startingIndex && startingIndex >= 0) {

            Map newmap = new HashMap();
            newmap.put("VDFSession", _vdfsession);

            // Start at zero so if it's at the 10th item, # of results will be
            // 10
            newmap.put("fromIndex", Integer.toString(startingIndex));
            newmap.put("toIndex", Integer.toString(endingIndex));

            int numOfResults = endingIndex - startingIndex;
            newmap.put("numOfResults", Integer.toString(numOfResults));

            newmap.put("dsObject", dsObject);
            newmap.put("result", result);

            /*
           * check if there's any selectSet.  If so, pass it thru
           */
            DSSelectSet dsSelectSet = null;
            
            String[] selectStrings = new String[] {
                "title",
                "modified_date",
                "description",
                "summary",
                "last_name",
                "first_name",
                "username",
                "original_file_name",
                "content_type",
                "author",
                "size",
                "add_as_draft",
                "add_as_draft",
                "events",
                "default_scale",
                "url",
                "isInteract",
                "showHierarchy",
                "view_format",
                "sort_order",
                "canAddVersions",
                "archivedParents",
                "isRecord",
                "originally_encrypted",
                "originally_signed",
                "displayInNewWindow",
                "from",
                "received",
                "iconFilename",
                "workflow_name",
                "rulesEnabled",
                "num_repeat",
                "space"};
            
            dsSelectSet = new DSSelectSet(selectStrings);

            if (selectSetString != null) {
                // Extra property names from the comma-separated select-set string are added to the
                // fixed set.
                String[] selectSetArray = selectSetString.split(",");
                for (int i = 0; i < selectSetArray.length; i++) {
                    dsSelectSet.add(selectSetArray[i]);
                }
            }

            newmap.put("dsSelectSet", dsSelectSet);
            //get list of DSObject from implementator
            handleArrayList = (VDFArrayList) pagedListImpl.getList(newmap);
            if (caller.equals("tasks")) {  //need this data from vdf-objectFetch.jsp
                bean.setList(handleArrayList);
            }
            // resolve link information (owner, lock, ACL...) for the retrieved objects
            try {
            childList = handleArrayList;
            Map lMap = new HashMap();

            if (linkMap != null) {
                lMap.putAll(linkMap);
            }
            /*
             * without any requested links, fall back to the default set
             */
            if (lMap.size() == 0 ) {
                lMap.put("owner", "true");
                lMap.put("locked_by", "true");
                lMap.put("bulkACL", "true");
                if (caller.equals("search")) {
                    lMap.put("appears_in", "true");
                    lMap.put("publisher", "true");
                    lMap.put("recipients", "true");
                }

            }
            // The link request is capped at 1000 results; any failure while resolving links is
            // ignored, and the list is still returned.
            lMap.put("limit", "1000");
            setLinks(lMap);
            setDestinationCounts();
            } catch (Exception e) {
                //just pass - this will be called from many different commands,
                // bookmark or linkMap is not relevant from all.
                //it'll throw exception for those that's not having bookmark,
                //ex. ViewVersion, ListShortcut..ect.
            }
      }
            return handleArrayList;
    }

    /**
     *  This routine will return a VDFArrayList presorted and made of VDFObjects
     *  returned from a call to DSObjectIterator (dsObjectIterator).  The sort is done
     *  with the given comparator.
     *
     *  This sorted list is used as a bean for returning sorted data
     *@param dsObjectIterator dsObjectIterator
     *@return VDFArrayList
     *@throws DSWebException
     *@throws DSException
     */
    public static VDFArrayList createList(DSObjectIterator dsObjectIterator,
            Comparator comparator, VDFSession _vdfsession) throws DSWebException, DSException {
        VDFArrayList pagedArrayList = new VDFArrayList();
        while (dsObjectIterator.hasNext()) {
            pagedArrayList.add(_vdfsession.getVDFObject(dsObjectIterator.nextObject()));

        }
        // Sort the list
        Collections.sort(pagedArrayList, comparator);
        return pagedArrayList;
    }

    /**
     * This method resets the paging mechanism. The from and to index's are
     * returned to an uninitialized state
     *@param bean DSPagedObjectBean
     */
    private void doReload(DSPagedObjectBean bean) {
        // This resets the bean so the next createPage counts and fetches again.
        bean.setList(null);
        bean.setLastFromIndex(-1);
        bean.setLastToIndex(-1);
        bean.setTotalCount(-1);
        bean.setReload(false);
    }
}
