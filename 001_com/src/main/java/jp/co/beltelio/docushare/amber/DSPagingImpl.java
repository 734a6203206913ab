/*
 * Builds one page of a paged listing for a request and caches the paging state in a
 * DSPagedObjectBean kept under a session key. createPage decides whether a cached bean can be
 * reused, must be reloaded, or must be rebuilt. It fills the bean's handle list either from a
 * PagedListImpl class named in the request map or from a collection's sorted children. It then
 * asks subList to turn the current index window into displayable objects. Shared state lives in
 * inherited fields such as bean, dsObject, sortOrder, prefixList, selectSetString and childList,
 * so retrieveData and subList rely on createPage having set them first.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFPagingUtility;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;
import jp.co.beltelio.docushare.amber.object.VDFUser;

public class DSPagingImpl extends BasePagingImpl{

    public DSPagingImpl(DSSession dssession, String sessionId, HttpServletRequest request, String containerHandle, Locale locale){
        super(dssession, sessionId, request, containerHandle, locale);
    }

    /**
     * Lets a caller supply the result object up front; the other constructor leaves result
     * untouched.
     */
    public DSPagingImpl(DSSession dssession, String sessionId, HttpServletRequest request, String containerHandle, Locale locale, VDFSimpleObject result){
       super(dssession, sessionId, request, containerHandle, locale);
       this.result = result;
    }

    //if this is the first call, create new data for bean and  inject data into result object
    public void createPage(Map map, VDFSession session) throws DSWebException, DSException{
        //first, check to see that the command exists
        String callerCommand = (String)map.get("caller");
        // Without a caller the request has no data source, so it fails with a localized
        // incomplete-request message before any bean lookup.
        if(callerCommand == null){
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            String msg = config.getMessage("noCallerCommandError", locale);
            throw new DSWebIncompleteException(msg);
        }
        // The default key comes from DSPagedObjectBean.createKey(); an explicit sessionKey in the
        // map overrides it, and the special-list branches further down compare against this key.
        sessionKey = DSPagedObjectBean.createKey();
        String javaClass = (String)map.get("javaClass");
        String paramSessionKey = (String)map.get("sessionKey");
        if(paramSessionKey != null){
            sessionKey = paramSessionKey;
        }
        bean = getBean(sessionKey);

        if(bean != null && bean.getPaginationFlag()){
            // With containerHandle set to Site, the collection fetch below is skipped; the handle
            // check that follows still compares it with the bean's stored handle.
            containerHandle = "Site"; //bogus value
        }

        String viewClasses = null;
        boolean collectionImage = false;
        // collection_image is treated as a plain collection for caching and retrieval; only the
        // Images view format, remembered in collectionImage, sets it apart.
        if(callerCommand.equals("collection_image")){
            collectionImage = true;
            callerCommand = "collection";
        }
        // A cached bean belongs to one container and one caller; a mismatch in either discards it,
        // so the steps below build a fresh one.
        if(bean != null && (!containerHandle.equals(bean.getHandle()) || !callerCommand.equals(bean.getCaller()))){
            removeBean(sessionKey);
            bean = null;
        }
        //for favorites, re-create the bean if the requested URI differs from the cached one.
        if(bean != null && callerCommand.equals("favorites")){
            String tempUri = null;
            // Built from the plain command base and the path info without its leading slash; any
            // difference from the stored uri discards the bean.
            tempUri = session.getCommandBase() + request.getPathInfo().substring(1);
            if(!tempUri.equals(bean.getUri())){
                removeBean(sessionKey);
                bean = null;
            }
        }

        //if the view classes have changed, we will re-create the bean.
        if(bean != null){
            // A non-null return means the view classes changed; the value is kept and passed to
            // retrieveData, so the rebuilt list uses it.
            viewClasses = bean.getViewClassesIfChanged();
            if(viewClasses != null){
                removeBean(sessionKey);
                bean = null;
            }
        }

        //if the reload flag is true, then reload the data
        if(bean != null){
            boolean isReload = bean.isReload();
            if(isReload){
                doReload(bean);
            }else{
                //outside MyHomePage, reload when the same page is requested again
                // or when all data fits on a single page.
                if(request.getRequestURI().indexOf("MyHomePage") == -1){
                    // Example: with increment 20, if the last request showed 0 to 20 and this one
                    // asks for 0 to 20 again, the list is cleared and reloaded. The same happens
                    // for any repeated start index when totalCount is 20 or less.
                    if((bean.getLastFromIndex() == bean.getFromIndex()) && ((bean.getLastToIndex() == bean.getToIndex()) || (bean.getIncrement() >= bean.getTotalCount()))){
                        doReload(bean);
                    }
                }
            }
        }
        // The container is fetched once per instance and only with title and sort_order, which the
        // sort order and view format lookups below need; retrieveData also lists its children.
        if(!"Site".equalsIgnoreCase(containerHandle)){
            if(dsObject == null){
                DSHandle dsHandle = new DSHandle(containerHandle);
                if(dsHandle != null){
                    dsObject = dssession.getObject(dsHandle, new DSSelectSet(new String[]{"title","sort_order"}));
                }
            }
        }
        sortOrder = null;
        // Order of precedence is the bean's stored sort order, then the collection's. Any failure,
        // such as a null or non-collection dsObject, falls back to TypeAndTitle.
        try{
            if(bean != null){
                sortOrder = bean.getSortOrder();
                if(dsObject != null){
                    if(sortOrder == null || sortOrder.length() == 0){
                        sortOrder = ((DSCollection)dsObject).getSortOrder();
                        bean.setSortOrder(sortOrder);
                    }
                 }
            }else{
                sortOrder = ((DSCollection)dsObject).getSortOrder();
            }
         }catch(Exception e){
            sortOrder = "TypeAndTitle";
        }

        //if the request carries a different sortOrder value, we have to honor it and set the bean with the
        //new sortOrder value, and remove the bean list.
        String sort = request.getParameter("sortOrder");
        // Clearing the list makes the list-is-null branch below call retrieveData again with the
        // new order.
        if(sort != null && !sort.equals(sortOrder)){
            sortOrder = sort;
            if(bean != null){
                bean.setList(null);
                bean.setSortOrder(sortOrder);
            }
        }

        // Key of the associated collection list, suffixed with the current space name when there
        // is one, compared against sessionKey below.
        String associatedCol = "com.cymelia.docushare.associatedCollection"+(dssession.getSpace() == null ? "": dssession.getSpace());
        //if the page bean doesn't exist, then we create a new one and
        //initialize list.  if it exists but list is null, do the same.
        if(bean == null){
            // Page size precedence is 20 by default, then the user's pagingIncrement preference,
            // then the MyHomePage setting, then 5 for the favorites key; each later rule overrides
            // the earlier.
            int pageIncrement = 20;
            //use the value from the user preferences.
            try{
                // A missing principal, a non-DSUser principal or a non-Integer value lands in the
                // catch and keeps the default.
                Integer items = (Integer)((DSUser)session.getLoginPrincipal()).get("pagingIncrement");
                if(items != null){
                    pageIncrement = items.intValue();
                }
            }catch(Exception e){
                pageIncrement = 20;
            }
            //on MyHomePage the configured home page increment is used.
            if(request.getRequestURI().indexOf("MyHomePage") != -1){
                DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
                pageIncrement = dsconfig.getMyHomePageIncrement(session.getDSSession());
            }
            //Favorites page size is always increment 5.
            if("com.cymelia.docushare.favorites_fp".equals(sessionKey)){
                pageIncrement = 5;
            }
            // retrieveData may also set prefixList from the PagedListImpl it uses, which is why
            // prefixList is copied into the bean after this call.
            ArrayList handleArrayList = retrieveData(map, session, viewClasses);
            bean = new DSPagedObjectBean();
            bean.setHandle(containerHandle);
            bean.setSortOrder(sortOrder);
            bean.setIncrement(pageIncrement);
            bean.setList(handleArrayList);
            if(handleArrayList != null){
                bean.setTotalCount(handleArrayList.size());
            }
            if(prefixList != null){
                bean.setPrefixList(prefixList);
            }
            bean.setCaller(callerCommand);
            if(selectSetString != null){
                bean.setSelectSetString(selectSetString);
            }
            if(collectionImage){
                bean.setViewFormat("Images");
            }else{
                bean.setViewFormat("DetailedListing");
            }
            String space = session.getDSSession().getSpace();
            if(space == null){
               uri = session.getCommandBase();
            }else{
              // The stored uri combines the command base for the current space with the path info
              // minus its leading slash.
              uri = session.getCommandBase(space);
            }
            uri = uri + request.getPathInfo().substring(1);
            bean.setUri(uri);
            putBean(bean, sessionKey);
        //the list was cleared: retrieve the data again
        }else if(bean.getList() == null){
              ArrayList handleArrayList = retrieveData(map, session, viewClasses);
              bean.setList(handleArrayList);
              if(handleArrayList != null){
                  bean.setTotalCount(handleArrayList.size());
              }
              if(prefixList != null){
                  bean.setPrefixList(prefixList);
              }
        }else{
             // A reused bean whose list is intact still rebuilds these special lists on every
             // request, so their contents stay current while the paging indexes are kept.
             if(sessionKey.equals("com.cymelia.docushare.history")){
                HistoryListImpl historyImpl = new HistoryListImpl();
                Map newmap = new HashMap();
                newmap.put("VDFSession",session);
                ArrayList handleArrayList = historyImpl.getList(newmap);
                if(handleArrayList != null){
                   bean.setTotalCount(handleArrayList.size());
                }
                bean.setList(handleArrayList);
             }else if(sessionKey.equals("com.cymelia.docushare.onlineMeetings")){
                 OnlineMeetingsListImpl onlineMeetingImpl = new OnlineMeetingsListImpl();
                 Map newmap = new HashMap();
                 newmap.put("VDFSession",session);
                 ArrayList handleArrayList = onlineMeetingImpl.getList(newmap);
                 if (handleArrayList != null) {
                    bean.setTotalCount(handleArrayList.size());
                  }
                  bean.setList(handleArrayList);
             }else if(sessionKey.equals("com.cymelia.docushare.workspacelist")){
                 WorkSpaceListImpl workSpaceListImpl = new WorkSpaceListImpl();
                 Map newmap = new HashMap();
                 newmap.put("VDFSession",session);
                 ArrayList handleArrayList = workSpaceListImpl.getList(newmap);
                 if (handleArrayList != null) {
                    bean.setTotalCount(handleArrayList.size());
                  }
                  bean.setList(handleArrayList);
             }else if(sessionKey.equals("com.cymelia.docushare.siteCollections")){
                 SiteCollectionsImpl siteCollectionsImpl = new SiteCollectionsImpl();
                 Map newmap = new HashMap();
                 newmap.put("VDFSession",session);
                 newmap.put("rootObjectArray",map.get("rootObjectArray"));
                 ArrayList handleArrayList = siteCollectionsImpl.getList(newmap);
                 if (handleArrayList != null) {
                    bean.setTotalCount(handleArrayList.size());
                  }
                  bean.setList(handleArrayList);
             }else if(sessionKey.equals("com.cymelia.docushare.personaltrashcanlist")){
                 PersonalTrashCanListImpl personalTrashCanImpl = new PersonalTrashCanListImpl();
                 Map newmap = new HashMap();
                 newmap.put("VDFSession",session);
                 ArrayList handleArrayList = personalTrashCanImpl.getList(newmap);
                 if (handleArrayList != null) {
                    bean.setTotalCount(handleArrayList.size());
                  }
                  bean.setList(handleArrayList);
             }else if(sessionKey.equals(associatedCol)){
                 AssociatedCollectionListImpl associatedCollistImpl = new AssociatedCollectionListImpl();
                 Map newmap = new HashMap();
                 newmap.put("VDFSession",session);
                 ArrayList handleArrayList = associatedCollistImpl.getList(newmap);
                 if (handleArrayList != null) {
                    bean.setTotalCount(handleArrayList.size());
                  }
                  bean.setList(handleArrayList);
               }

        }

        //the my groups list is always rebuilt from the login user's group memberships
        if(sessionKey.equals("com.cymelia.docushare.mygroups")){
            VDFUser loginUser = session.loginUser();
            VDFArrayList myGroupArrayList = loginUser.member_of();
            ArrayList handleArrayList = new ArrayList();
            Iterator myGroupIter = myGroupArrayList.iterator();
            while(myGroupIter.hasNext()){
                VDFIteratorObject groupIteratorObject =(VDFIteratorObject) myGroupIter.next();
                VDFObject nextVDFObject = (VDFObject)groupIteratorObject.getEnclosedObject();
                handleArrayList.add(nextVDFObject.dsHandle());
            }
            if(handleArrayList != null){
                bean.setTotalCount(handleArrayList.size());
            }
            bean.setList(handleArrayList);
        }

        //if no select set was given, fall back to the one stored in the bean.
        if(selectSetString == null){
            selectSetString = bean.getSelectSetString();
        }

        uri = bean.getUri();
        viewFormat = bean.getViewFormat();
        // The view format falls back to the collection's own setting when the bean has none;
        // errors are ignored and leave the value read from the bean.
        try{
            if(dsObject != null){
                if(viewFormat == null|| viewFormat.length() == 0){
                    viewFormat = ((DSCollection)dsObject).getViewFormat();
                    bean.setViewFormat(viewFormat);
                }
            }
        }catch(Exception e){ }

        // Window arithmetic: toIndex is clamped to the list size. A window that has collapsed at
        // exactly one increment resets to the first page. A toIndex of 0 means no window yet, so
        // the first page ends at min(totalCount, increment).
        int childListSize = bean.getArrayListSize();
        totalListSize = childListSize;
        int increment = bean.getIncrement();
        int fromIndex = bean.getFromIndex();
        int toIndex = bean.getToIndex();
        if(toIndex > childListSize){
            toIndex = childListSize;
        }
        if((fromIndex == toIndex) && (toIndex == increment)){
            fromIndex = 0;
            bean.setMaxPages(1);
        }
        if(toIndex == 0){
           if(bean.getTotalCount() > increment){
             toIndex = increment;
           }else{
             toIndex = bean.getTotalCount();
           }
        }
        VDFArrayList displayList = new VDFArrayList();
        childList = new VDFArrayList();
        if(childListSize > 0){
            // When everything fits on one page, the whole list is shown and toIndex is stored as
            // 0. For example, 7 items with increment 20 show 0 to 7, record lastToIndex 7 and save
            // toIndex 0.
            if(increment >= childListSize){
                fromIndex = 0;
                toIndex = childListSize;
                displayList = subList(fromIndex, toIndex, (List)bean.getList(), session, callerCommand);
                bean.setLastToIndex(toIndex);
                toIndex = 0;

            }else{
                // On the first page of a multi-page list the end index is forced to one increment,
                // for example 0 to 20 for increment 20.
                if((fromIndex == 0)&&(bean.getMaxPages() > 1)){
                    toIndex = increment;
                }
                displayList = subList(fromIndex, toIndex, (List)bean.getList(), session, callerCommand);
                bean.setLastToIndex(toIndex);
            }
        }
        // Storing lastFromIndex equal to fromIndex is what the repeat-request reload check
        // compares on the next call.
        bean.setToIndex(toIndex);
        bean.setFromIndex(fromIndex);
        bean.setLastFromIndex(fromIndex);
        //set the page count only if there exists at least one object on the page.
        if(displayList != null && displayList.size() > 0){
            int maxPages = bean.getMaxPages();
            if(maxPages == 0 || bean.getPaginationFlag()){
                // Example: 45 items with increment 20 give ceil(2.25) = 3 pages. The count is
                // computed when maxPages is still 0, or again whenever the pagination flag is set.
                double max = (double)childListSize/increment;
                double maxPagesDouble = Math.ceil(max);
                maxPages = (int)maxPagesDouble;
                bean.setMaxPages(maxPages);
            }
        }
    }

    /**
     * Returns the view format of the bean cached under the default key, or an empty string when
     * there is no bean or it belongs to another container. When the bean is flagged for reload,
     * the format is read from the container object instead of the cache.
     */
    public String pagedViewFormat()throws DSWebException, DSException {
        viewFormat = "";
        bean = getBean(DSPagedObjectBean.createKey());
        if(bean != null){
           if(containerHandle.equals(bean.getHandle())){
             boolean isReload = bean.isReload();
             if(isReload){
               if(dsObject == null){
                 DSHandle dsHandle = new DSHandle(containerHandle);
                 if(dsHandle != null){
                    dsObject = dssession.makeEmptyObject(dsHandle);
                 }
               }
               viewFormat = ((DSCollection)dsObject).getViewFormat();
             }else{
               viewFormat = bean.getViewFormat();
             }
           }
        }
        return viewFormat;
    }

    /**
     * Turns positions fromIndex to toIndex of the bean's handle list into VDFObjects, fetching
     * them in one getObjects call with the ListSelectSet properties plus owner, locked_by and size
     * links. An empty or reversed window returns childList unchanged.
     */
    private VDFArrayList subList(int fromIndex, int toIndex, List beanList, VDFSession session, String caller) throws DSWebException, DSException{
        VDFArrayList list = new VDFArrayList();
        if(toIndex > fromIndex && fromIndex >= 0){
            int range = toIndex-fromIndex;
            try{
                // Arrays are sized by the requested range; if beanList is shorter, the trailing
                // slots stay null.
                DSHandle[] handles = new DSHandle[range];
                String[] prefix = new String[range];
                ArrayList prefixList = null;
                if(bean != null){
                   prefixList = bean.getPrefixList();
                }
                int j = 0;
                for(int i=fromIndex; i<toIndex && i<beanList.size(); i++){
                    handles[j] = (DSHandle)beanList.get(i);
                    if(prefixList != null){
                       prefix[j] = (String)prefixList.get(i);
                    }
                    j++;
                }

                PropertyFileFactory factory = PropertyFileFactory.getInstance();
                String[] selectSetPropNames = factory.getPropNames("ListSelectSet");

                String linkString = "owner,locked_by,size";
                String[] linkTypesArray = null;
                if(linkString != null){
                    linkTypesArray = linkString.split("\\s*,\\s*");
                }


                VDFPagingUtility utility = new VDFPagingUtility(session);
                DSCompoundSelectSet ss = utility.createDSCompoundSelectSet(new DSSelectSet(selectSetPropNames), linkTypesArray);


                // Each returned object is matched back to its handle's slot, so the page keeps the
                // list's order whatever order the iterator uses; handles with no returned object
                // leave null slots.
                DSObjectIterator iter = dssession.getObjects(handles, ss);
                DSObject[] dsobj = new DSObject[handles.length];
                while(iter.hasNext()){
                    DSObject obj = (DSObject)iter.next();
                    for(int i=0; i<handles.length; i++){
                        if(obj.getHandle().equals(handles[i])){
                            dsobj[i] = obj;
                            break;
                        }
                    }
                }
                for(int i=0; i<dsobj.length; i++){
                    // A failure converting one slot drops only that entry, so a page can hold
                    // fewer entries than the window.
                    try{
                        VDFObject vdfObject = session.getVDFObject(dsobj[i]);
                        if("favorites".equals(caller)){
                            vdfObject.setIsFavorite();
                        }
                        if(prefixList != null){
                           vdfObject.setPrefix(prefix[i]);
                        }
                        list.add(vdfObject);
                    }catch(Exception e){}
                }
                // On success the field is replaced by the new list, discarding the empty childList
                // createPage prepared.
                childList = list;
            }catch(Exception e){
                // If the batch fetch fails, the page falls back to the string forms of the
                // window's handles, appended to childList.
                for(int i=fromIndex; i<toIndex && i<beanList.size(); i++) {
                    childList.add(beanList.get(i).toString());
                }
            }
        }
        return childList;
    }

    /**
     * Produces the ordered handle list for a new or cleared bean. Non-collection callers use the
     * PagedListImpl subclass named by javaClass in this package, passing the session, sort order
     * and the optional viewClasses, dot_clear, depth and root. Collection callers list dsObject's
     * children and sort them here. A non-collection caller without javaClass gets an empty list.
     */
    private ArrayList retrieveData(Map map, VDFSession session, String viewClasses) throws DSWebException, DSException {
        String caller = (String)map.get("caller");
        String javaClass = (String)map.get("javaClass");
        ArrayList handleArrayList = new ArrayList();
        if(!(caller.equals("collection") || caller.equals("collection_image"))){
            if(javaClass != null && javaClass.length() != 0){
                PagedListImpl pagedListImpl = null;
              try{
                 // A missing class, a class that is not a PagedListImpl, or one that cannot be
                 // instantiated is reported as a DSWebSystemException naming the underlying error.
                 Class commandClass = Class.forName("jp.co.beltelio.docushare.amber."+javaClass);
                 if(commandClass != null){
                    pagedListImpl = (PagedListImpl)commandClass.newInstance();
                 }
              }catch(Exception e) {
                 String msg = "Paging exception: " + e.getClass().getName() + " with this message: "+ e.getMessage();
                 throw new DSWebSystemException(msg, e);
              }
                Map newmap = new HashMap();
                newmap.put("VDFSession",session);
                newmap.put("sortOrder",sortOrder);
                if(viewClasses != null){
                    newmap.put("viewClasses", viewClasses);
                }
                String dot_clear = (String)map.get("dot_clear");
                if(dot_clear != null){
                    newmap.put("dot_clear", dot_clear);
                }
                String depth = (String)map.get("depth");
                if(depth != null){
                    newmap.put("depth", depth);
                }
                if(dsObject != null){
                   String root = dsObject.getHandle().toString();
                   if(root != null){
                      newmap.put("root", root);
                   }
                }

                handleArrayList = pagedListImpl.getList(newmap);
                prefixList = pagedListImpl.getPrefixList();
            }
        }else{
            DSSelectSet set = new DSSelectSet(new String[]{  "title",
                                                             "modified_date",
                                                             "isInteract",
                                                             "sort_order",
                                                             "isRecord",
                                                             "size"  });
            if (selectSetString != null) {
                // selectSetString is a comma list and whitespace around commas is dropped, so "a ,
                // b" adds a and b to the fixed properties.
                String[] selectSetArray = selectSetString.split("\\s*,\\s*");
                for (int i = 0; i < selectSetArray.length; i++) {
                    set.add(selectSetArray[i]);
                }
            }
            DSObjectIterator childIterator = ((DSCollection)dsObject).children(set);
            VDFArrayList childArrayList = createList(childIterator, getComparatorByProp(sortOrder), session, sortOrder);
            Iterator childIter = childArrayList.iterator();
            while(childIter.hasNext()){
                VDFIteratorObject gettingToObject = (VDFIteratorObject)childIter.next();
                VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
                handleArrayList.add(nextVDFObject.dsHandle());
            }
        }

        return handleArrayList;
    }
    /**
     * Date sorts on modified_date with mode 1 and DateAscending with mode 0. Any other name is
     * treated as a property compared with a locale collator, and null uses the default comparator
     * for the locale.
     */
    private Comparator getComparatorByProp(String sortOrder) throws DSException {
        if(sortOrder != null) {
            if(sortOrder.equals("Date")){
                return new WebPropComparator("modified_date", 1);
            }else if(sortOrder.equals("DateAscending")){
                return new WebPropComparator("modified_date", 0);
            }
            return new WebPropComparator(sortOrder, Collator.getInstance(locale));
        }else{
            return WebPropComparator.getDefaultInstance(locale);
        }
    }


    /**
     * Wraps every child as a VDFObject and sorts the list in place. The Owner and TypeAndSize
     * orders first load extra data through setLinks or setDestinationCounts before the sort.
     */
    public VDFArrayList createList(DSObjectIterator iter, Comparator comparator, VDFSession session, String sortOrder) throws DSWebException, DSException{
        VDFArrayList  list = new VDFArrayList();
        while(iter.hasNext()){
            list.add(session.getVDFObject(iter.nextObject()));
        }

        if("Owner".equals(sortOrder)){
            Map map = new HashMap();
            map.put("owner", "true");

            setLinks(map, list);

        }else if("TypeAndSize".equals(sortOrder)){
            setDestinationCounts(list);
        }

        Collections.sort(list, comparator);
        return list;
    }


    /**
     * Resets a bean so the next createPage pass rebuilds it. The null list triggers retrieveData,
     * maxPages 0 forces the page count to be recomputed, and the -1 last indexes keep the
     * repeat-request check from matching at once.
     */
    private void doReload(DSPagedObjectBean bean){
         bean.setList(null);  //force reload
         bean.setReload(false);
         bean.setMaxPages(0);
         bean.setLastFromIndex(-1);
         bean.setLastToIndex(-1);
    }
}
