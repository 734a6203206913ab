package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.AclChooser;
import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.BasePaging;
import jp.co.beltelio.docushare.amber.BasePagingImpl;
import jp.co.beltelio.docushare.amber.Chooser;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSExternalPagingImpl;
import jp.co.beltelio.docushare.amber.DSPagingImpl;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.DSWebServlet;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.FakeHttpServletResponse;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Request-scoped helper for templates: chooser datasets for links and ACLs, paging, the personal
 * collection, legal destination classes, string helpers and JSP includes. The paging objects are
 * created lazily and reused for the life of this instance.
 */
public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {
    private DSHandle handle;
    private VDFConfig config;
    private VDFObject object;
    private VDFSimpleObject result = null;
    private BasePagingImpl paging;
    private BasePagingImpl externalPaging;

    /**
     * Returns the LinkChooser kept in session data, creating and storing one when none is kept.
     * There is one key per session, so a chooser left over from another object or link type is
     * thrown away and rebuilt.
     */
    protected LinkChooser getLinkChooser(String linkType, String operation) throws DSWebException, DSException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = LinkChooser.createKey();
        String id = session.getId();
        LinkChooser dataset = (LinkChooser)dataMgr.get(id, key);

        // The cached chooser is checked only when this request is bound to an object. Otherwise
        // the stored chooser is reused whatever it was built for.
        if ((dataset != null) && (associatedWithObject()) ) {
            String[] linkTypeArray = null;
            // A comma separated list such as "member , owner" gives {"member", "owner"}, with the
            // spaces around commas removed. A null type falls back to "containment".
            if ( linkType != null ) {
                linkTypeArray = linkType.split("\\s*,\\s*");
            } else {
                linkType = "containment";
                linkTypeArray = new String[]{linkType};
            }

            // Only the first requested type is matched against the cached chooser's types. A
            // request for "a,b" reuses a chooser built for "a" alone.
            if (!dataset.currentObjectEqual(object().dsObject()) ||
                    !Arrays.asList(dataset.getLinkType()).contains(linkTypeArray[0])) {
                dataMgr.remove(id, key);
                dataset = null;
            }
        }

        if (dataset == null) {
            // "Multi" mode works on the handles chosen earlier in this session. If that
            // HandleDataSet has gone, the session is treated as timed out.
            if ("Multi".equals(operation)) {
                HandleDataSet handleDataSet = (HandleDataSet) SessionDataManager.getInstance().get(
                        session.getId(), HandleDataSet.createKey());
                if (handleDataSet==null) {
                    DSConfig config = ConfigManager.getInstance().getDSConfig();
                    String msg = config.getMessage("session_time_out", session.getLocale());
                    throw new DSWebInfoException(msg);
                }
                List handles = handleDataSet.getHandles();

                String chosenSpace = null;
                // The DS session is switched to the space of the first chosen handle. A null space
                // becomes a single blank, so the space is still set and differs from null.
                if (handles != null && !handles.isEmpty()) {
                    DSHandle dshandle = (DSHandle) handles.get(0);
                    DSObject dsobj = session.getDSSession().getObject(dshandle,
                            new DSSelectSet( new String[]{"space"} ));
                    chosenSpace = dsobj.getSpace();
                    if (chosenSpace == null) {
                        chosenSpace = " ";
                    }
                    session.getDSSession().setSpace(chosenSpace);
                }

                if (associatedWithObject()) {
                    dataset = new LinkChooser(object().dsObject(), linkType, false, "Multi", handles);
                    dataset.setCurrentObject(object().dsObject());
                } else {
                    dataset = new LinkChooser(session.getDSSession(), linkType, false, "Multi", handles);
                }

                // chosenSpace stays null when no handles were chosen, and the chooser then gets a
                // null space.
                if (dataset != null) {
                    dataset.setSpace(chosenSpace);
                }
            } else if (associatedWithObject()) {
                dataset = new LinkChooser(object().dsObject(), linkType, false, null);
                dataset.setCurrentObject(object().dsObject());
            } else {
                dataset = new LinkChooser(session.getDSSession(), linkType, false, null);
            }
            // Only "subscriber" is compared here. A comma list that includes "subscriber" among
            // other types does not get the receiveSubscriptions filter.
            if ("subscriber".equals(linkType)) {
                dataset.setWhoCanDo(session.getDSSession(), "com.cymelia.docushare.receiveSubscriptions");
            }
            // Stored after every change above, so the next call with the same object and type gets
            // this same chooser.
            dataMgr.put(id, key, dataset);
        }
        return dataset;
    }

    protected String getParentLinkType() {
        return "containment";
    }

    /**
     * @method link
     * @help return the class list to display for users/groups
     */
    @Override
    public String getUserGroupDisplayClass() throws DSWebException, DSException {
        // Defaults the display class to users the first time and writes it back, so later calls
        // see the same value.
        LinkChooser dataset = getLinkChooser("membership");
        String showClass = dataset.getDisplayClass();
        if ( showClass.length() == 0) {
            showClass = Chooser.CLASS_USERS;
            dataset.setDisplayClass(showClass);
        }
        return showClass;
    }

    /**
     * @method link
     * @help return the class list to display for users/groups
     * @arg link type of membership
     * @argtype link java.lang.String
     */
    @Override
    public String getUserGroupDisplayClass(Map argmap) throws DSWebException, DSException {
        // A missing "link" argument means "membership".
        String link = (String)argmap.get("link");
        if ( link == null) { link="membership"; }
        LinkChooser dataset = getLinkChooser(link);
        String showClass = dataset.getDisplayClass();
        if ( showClass.length() == 0) {
            showClass = Chooser.CLASS_USERS;
            dataset.setDisplayClass(showClass);
        }
        return showClass;
    }

    /**
     * @method link
     * @help return the linkset of members for groups (possibles only)
     */
    @Override
    public VDFArrayList list_possible_users_groups(Map argmap) throws DSWebException, DSException {
        // If no range is given, offset 0 and size 100000 return, in effect, the whole list.
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);
        // The link may be null. getLinkChooser then uses "containment".
        String link = (String)argmap.get("link");

        LinkChooser dataset = getLinkChooser(link);
        return dataset.createPossibleList(session, offset, size);
    }

    /**
     * @method link
     * @help return the linkset of members for groups
     */
    @Override
    public VDFArrayList list_users_groups(Map argmap) throws DSWebException, DSException {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);
        String link = (String)argmap.get("link");

        LinkChooser dataset = getLinkChooser(link);
        return dataset.createSelectedList(session, offset, size);
    }

    /**
     * @method link
     * @help return the sort qualifier of possible users/groups list
     */
    @Override
    public String getUserGroupSort(Map argmap) throws DSWebException, DSException {
        LinkChooser dataset = null;
        if (argmap.get("link")!= null) {
            dataset = getLinkChooser((String)argmap.get("link"));
        }
        else {
            dataset = getLinkChooser("membership");
        }
        return dataset.getPossiblesSort();
    }
    /**
     * @method link
     * @help return the sort qualifier of possible ACL list
     */
    @Override
    public String getAclSort() throws DSWebException, DSException {
        AclChooser dataset = getAclChooser();
        return dataset.getPossiblesSort();
    }

    /**
     * Return which class list to display (users, groups, or both)
     *
     */
    @Override
    public String getAclDisplayClass() throws DSWebException, DSException {
        AclChooser dataset = getAclChooser();
        String showClass = dataset.getDisplayClass();
        if ( showClass.length() == 0) {
            showClass = Chooser.CLASS_USERS;
            dataset.setDisplayClass(showClass);
        }
        return showClass;
    }

    /**
     * @method link
     * @help return the linkset of possible ACL2s
     */
    @Override
    public VDFArrayList list_possible_ACL2(Map argmap) throws DSWebException, DSException {
        return possible_acl2(argmap);
    }

    /**
     * @method link
     * @help return the linkset of possible ACL2s
     */
    @Override
    public VDFArrayList list_possible_ACL2() throws DSWebException, DSException {
        return list_possible_ACL2(new HashMap());
    }

    /**
     * Shared by both list_possible_ACL2 overloads. The range defaults match the other list
     * methods.
     */
    public VDFArrayList possible_acl2(Map argmap) throws DSWebException, DSException {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);

        AclChooser dataset = getAclChooser();
        return dataset.createPossibleList(session, offset, size);
    }

    /**
     * @method link
     * @help return the linkset of ACL2s
     */
    @Override
    public VDFArrayList list_ACL2() throws DSWebException, DSException {
        HashMap fakeArgMap = new HashMap();
        return list_ACL2(fakeArgMap);
    }

    /**
     * @method link
     * @help return the linkset of ACL2s (specifying offset and size)
     */
    @Override
    public VDFArrayList list_ACL2(Map argmap) throws DSWebException, DSException {
        int offset = getIntegerArgument("offset", argmap, 0);
        int size = getIntegerArgument("size", argmap, 100000);

        AclChooser dataset = getAclChooser();
        return dataset.createSelectedList(session, offset, size);
    }

    /**
     * Returns the AclChooser kept in session data. It is rebuilt when it was made for a different
     * object than the current one.
     */
    protected AclChooser getAclChooser() throws DSWebException, DSException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();

        String key = AclChooser.createKey();
        String id = session.getId();
        AclChooser dataset = (AclChooser) dataMgr.get(id, key);
        if ((dataset != null) && (associatedWithObject())) {
            if (!dataset.currentObjectEqual(object().dsObject())) {
                dataMgr.remove(id, key);
                dataset = null;
            }
        }

        if (dataset == null) {
            if (associatedWithObject()) {
                /* 記録された前回の ACL 情報を取得する            */
                String _key = AclDataSet.createKey(object().dsObject().getHandle());
                String _id = session.getId();
                AclDataSet _dataset = (AclDataSet) dataMgr.get(_id, _key);

                // The chooser is seeded from the last ACL state recorded for this object's handle.
                // Entries not removed go in as chosen principals and removed entries go in as
                // removals. With no record, both lists are empty.
                List list = new ArrayList();
                List removeList = new ArrayList();
                if (_dataset != null) {
                    AclDataSet.AclEntry[] entries = _dataset.getAclEntries();
                    for (int i = 0; i < entries.length; i++) {
                        if (! entries[i].isRemoved()) {
                            list.add(entries[i].principal);
                        } else {
                            removeList.add(entries[i].principal);
                        }
                    }
                }

                dataset = new AclChooser(object().dsObject(), false, null, list, removeList);
                dataset.setCurrentObject(object().dsObject());
                dataMgr.put(id, key, dataset);

            } else {
                dataset = new AclChooser(session.getDSSession(), false, null);
                dataMgr.put(id, key, dataset);
            }
        }
        return dataset;
    }

    /**
     * Every paging method below goes through newPagingClass(argmap), so search and task callers
     * share one external pager and all other callers share the collection pager.
     */
    @Override
    public boolean isPagingNeeded(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.isPagingNeeded(argmap, session);
    }

    /**
     * @method link
     * @help advance to next page
     */
    @Override
    public String next(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.next(argmap, session);
    }

    /**
     * @method link
     * @help go back to previous page
     */
    @Override
    public String previous(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.previous(argmap, session);
    }

    /**
     * @method link
     * @help return the range (beginning letter) of the page
     */
    @Override
    public String rangeSelection(Map argmap) throws DSWebException, DSException {

        String field = (String)argmap.get("field");
        if (field == null) { field=""; }
        
        BasePaging paging = newPagingClass(argmap);
        return paging.getRangeSelection(argmap, session, field);
    }


    /**
     * @method link
     * @help return a string of the form "<first-item> to <last-item> of <#-children>" based on the list set up by pagedInit() or pagedChildren().
     */
    @Override
    public String get_x_of_y_page(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.get_x_of_y_page(argmap, session);
    }

    /**
     * @method link
     * @help return a list of result of paged request
     */
    @Override
    public VDFArrayList pagedChildren(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pagedChildren(argmap, session);
    }

    /**
     * @method link
     * @help return a list of result of paged request
     */
    @Override
    public VDFArrayList pagedChildrenOffice(Map argmap) throws DSWebException, DSException {
        try {
            BasePaging paging = newPagingClass(argmap);
            return paging.pagedChildren(argmap, session);
        } catch (DSWebIncompleteException incompleteEx) {
            throw new DSWebOfficeIncompleteException(incompleteEx.getMessage());
        } catch (DSWebInfoException infoEx) {
            throw new DSWebOfficeInfoException(infoEx.getMessageKey(), infoEx.getArgs());
        } catch (Exception e) {
            throw new DSWebOfficeException(e);
        }
    }

    /**
     * @method link
     * @help return increment of paging interval
     */
    @Override
    public int pageIncrement(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pageIncrement(argmap, session);
    }

    /**
     * @method link
     * @help return number of children in page
     */
    @Override
    public int pagedNumChildren(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pagedNumChildren(argmap, session);
    }

    /**
     * @method link
     * @help get total number of the result or children
     */
    @Override
    public int totalNumChildren(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.totalNumChildren(argmap, session);
    }

    /**
     * @method link
     * @help tells webservice to show entire contents in subsequent requets
     */
    @Override
    public void showAll(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.showAll(argmap, session);
    }

    /**
     * @method link
     * @help build links for page being paged
     */
    @Override
    public void pagedSetLinks(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.pagedSetLinks(argmap, session);
    }

    /*
     * @method link
     * @help sets up a paged search
     */
    @Override
    public void pagedInit(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.pagedInit(argmap, session);
    }

    /*
     * @method link
     * @help builds the proper URL to handle paging navigation
     */
    @Override
    public String pagedUri(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        return paging.pagedUri(argmap, session);
    }

    @Override
    public void pagedReset(Map argmap) throws DSWebException, DSException {
        BasePaging paging = newPagingClass(argmap);
        paging.pagedReset(argmap, session);
    }

    /**
     * Removes the session entry under the "sessionKey" argument, so the next paging call has to
     * rebuild its cached list.
     */
    @Override
    public void refreshPagingCache(Map argmap) throws DSWebException, DSException {
        String key = (String)argmap.get("sessionKey");
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        dataMgr.remove(session.getId(), key);
    }

    /**
     * Finds the handle to page over, in this order: this request's handle, then the
     * "TheCollection" parameter, then "D1", then context(), and last "Site".
     */
    private String getPagedHandle() {
        String theCollection = handle();
        if (theCollection.equals("None")) {
            theCollection = session.getHttpRequest().getParameter("TheCollection");
            if (theCollection == null) {
                theCollection = session.getHttpRequest().getParameter("D1");
            }
        }
        // context() may throw when the object is of the wrong class. That case falls back to
        // "Site".
        if (theCollection == null) {        // may throw an exception if of wrong class, so try/catch needed
            try {
                theCollection = context();
            } catch (Exception e) {
                theCollection = "Site";
            }
        }
        return theCollection;
    }


    /**
     * Always makes a new DSPagingImpl and replaces the cached one, unlike the Map overload, which
     * reuses it.
     */
    private BasePaging newPagingClass() throws DSWebException, DSException {
        paging = new DSPagingImpl(session.getDSSession(), session.getId(), session.getHttpRequest(),
                                  getPagedHandle(),
                                  session.getDSSession().getLocale(), result);
        return paging;
    }

    /**
     * Callers whose name starts with "search", and the "tasks" caller, use the external pager.
     * Everyone else uses the collection pager. Each is built once for this instance from the
     * handle and locale current at that first call.
     */
    private BasePaging newPagingClass(Map argmap) throws DSWebException, DSException {
        BasePaging basePaging = null;

        String caller = (String)argmap.get("caller");
        if ( (caller != null) && (caller.startsWith("search") || caller.equals("tasks"))) {
            if (externalPaging == null) {
                externalPaging = new DSExternalPagingImpl(session.getDSSession(), session.getId(), session.getHttpRequest(),
                        getPagedHandle(),
                        session.getDSSession().getLocale(), result);
            }
            basePaging = externalPaging;
        } else {
            if ( paging == null ) {
                paging = new DSPagingImpl(session.getDSSession(), session.getId(), session.getHttpRequest(),
                                          getPagedHandle(),
                                          session.getDSSession().getLocale(), result);
            }
            basePaging = paging;
        }
        return basePaging;
    }

    /**
     * Returns an empty string when there is no associated collection or when the lookup throws.
     */
    @Override
    public String getAssociatedCollectionHandle() throws DSWebException, DSException {
        String handleString = "";
        try {
            DSCollection collection = session.getDSSession().getAssociatedCollection(new DSSelectSet(new String[]{"title", "create_date", "space"}));
            if (collection != null) {
                handleString = collection.getHandle().toString();
            }
        } catch (Exception e) {
            // do nothing
        }
        return handleString;
    }


    /**
     * With a "handle" argument, this reads that object's associatedCollection link. Otherwise it
     * uses the session's own associated collection. When none is found, every field is an empty
     * string, so templates always see the same keys.
     */
    @Override
    public VDFSimpleObject getPersonalCollection(Map args)
            throws DSWebException, DSException {

        VDFSimpleObject obj = new VDFSimpleObject();
        DSCollection collection = null;
        String handleStr = (String) args.get("handle");
        if (handleStr != null && !handleStr.isEmpty()) {
            DSHandle dshandle = new DSHandle(handleStr);
            DSObject dsObject = session.getDSSession().getObject(dshandle,
                    new DSSelectSet( new String[]{"space"} ));
            // Each pass overwrites the last, so the collection kept is the last one the iterator
            // returns.
            DSObjectIterator iter = dsObject.getDestinations(new String[] {"associatedCollection"}, 1,
                    new DSSelectSet("title"));
            while(iter.hasNext()) {
                collection = (DSCollection) iter.nextObject();
            }
        } else {
            collection = session.getDSSession().getAssociatedCollection(new DSSelectSet(new String[] {"title", "create_date", "modified_date", "space"}));
        }

        if (collection == null) {
            obj.put("handle", "");
            obj.put("title", "");
            obj.put("space", "");
            obj.put("modified_date", "");
            obj.put("classname", "");
        } else {
            String handleString = collection.getHandle().toString();
            String title = collection.getTitle();
            obj.put("handle", handleString);
            obj.put("title", title);
            obj.put("space", collection.getSpace());
            obj.put("modified_date", collection.get("modified_date"));
            obj.put("classname", "Collection");
        }
        return obj;
    }

    @Override
    public VDFArrayList legalDestinationClasses(Map argmap)
            throws DSWebException, DSException{
        VDFArrayList classList = new VDFArrayList();
        DSSession dssession = session.getDSSession();
        Locale locale = dssession.getLocale();

        String linkType = (String)argmap.get("link");
        String link = null;
        // The link type is mapped to a DocuShare link name. "favorites" and "personal_trashcan"
        // both map to "favorite", and any other non-null value maps to "containment". A null type
        // gives an empty list.
        if (linkType != null) {
            if (linkType.equals("favorites")) {
                link = "favorite";
            } else if (linkType.equals("workspace")) {
                link = "workspace";
            } else if (linkType.equals("personal_trashcan")) {
                link = "favorite";
            } else {
                link = "containment";
            }
        }
        if (link != null) {
            String[] classesString = dssession.getLegalDestinationClasses(link, true);
            for (int k = 0; k < classesString.length; k++) {
                VDFSimpleObject ent = new VDFSimpleObject();
                ent.put("name", classesString[k]);
                try {
                    DSClass dsclass = dssession.getDSClass(classesString[k]);
                    // For the trash can, only classes that can act as a container destination are
                    // kept. This check sits inside the try, so a class lookup that fails skips it
                    // and the class is still listed, under its raw name as the label.
                    if (linkType.equals("personal_trashcan")) {
                        String[] trashLinks = dsclass.getContainerDestinationFor();
                        if (trashLinks == null || trashLinks.length==0) {
                            continue;
                        }
                    }
                    ent.put("label", dsclass.getLabel(locale));
                } catch (Exception e) {
                    ent.put("label", classesString[k]);
                }
                classList.add(ent);
            }
        }
        // Sorted with the session locale, so the order follows the labels shown to the user.
        Collections.sort(classList, new SimpleObjectComparator(locale));
        return classList;
    }

    @Override
    public boolean startsWith(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String prefix = (String)argmap.get("prefix");
        if (str_val != null && prefix != null && str_val.startsWith(prefix)){
            return true;
        }
        return false;
    }

    @Override
    public boolean contains(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String substr = (String)argmap.get("substr");
        if (str_val != null && substr != null && str_val.indexOf(substr)>-1) {
            return true;
        }
        return false;
    }

    /**
     * Expects "url\nsubject". A value with no newline gives "", and a null str_val throws
     * NullPointerException.
     */
    @Override
    public String getUrl(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String[] strArray = str_val.split("\n");
        if (strArray != null && strArray.length>1) {
            return strArray[0];
        }
        return "";
    }

    @Override
    public String getSubject(Map argmap) throws DSWebException, DSException {
        String str_val = (String)argmap.get("str_val");
        String[] strArray = str_val.split("\n");
        if (strArray != null && strArray.length>1) {
            // The subject is passed through xss_safe_value because it is returned for display. The
            // URL part in getUrl is not.
            return AmberUtility.xss_safe_value(strArray[1]);
        }
        return "";
    }

    /**
     * Renders a JSP under /jsp/extension into a buffer and returns its output as a string. It
     * returns "" when there is no request or response, no "jsp" argument, or a path with a ".."
     * segment.
     */
    @Override
    public String includeJSP(Map argmap) throws DSWebException, DSException
    {
        HttpServletRequest request = session.getHttpRequest();
        HttpServletResponse response = session.getHttpResponse();
        if (null == request || null == response) {
            return "";
        }
        String jsp = (String)argmap.get("jsp");
        if (jsp == null || !staysInExtensionFolder(jsp)) {
            return "";
        }
        request.setAttribute("DSSession", session.getDSSession());

        try {
            // The parsed command is not used. The step only makes a path that cannot be parsed
            // fail as DSException code 6 before the include.
            String[] args = DSWebServlet.getArgs(request.getPathInfo(), false);
            String commandName = args[0];
            String[] commandArgs = new String[args.length - 1];
            if (args.length > 1)
            {
                System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
            }
        } catch (Exception e) {
            throw new DSException(6,e);
        }

        try {
            // The wrapper catches the included page's output, so it is returned and not written to
            // the real response.
            FakeHttpServletResponse fakeResponse = new FakeHttpServletResponse(response);
            request.getRequestDispatcher("/jsp/extension/" + jsp).include(request, fakeResponse);
            String outStr = fakeResponse.getOutputAsString();
            return outStr;
        } catch (Exception e) {
            throw new DSWebSystemException(e);
        }
    }

    /**
     * Splits on both slash kinds and drops any ";param" suffix before checking. So "a/..;x/b" and
     * "a\..\b" are rejected, while "..x" is accepted.
     */
    private static boolean staysInExtensionFolder(String jsp) {
        for (String segment : jsp.split("[/\\\\]")) {
            int semicolon = segment.indexOf(';');
            String name = (semicolon >= 0) ? segment.substring(0, semicolon) : segment;
            if ("..".equals(name.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the scheme is https and the container also reports the request as secure.
     */
    @Override
    public boolean isSSL() {
        HttpServletRequest request = session.getHttpRequest();
        if ("https".equalsIgnoreCase(request.getScheme()) && request.isSecure()) {
            return true;
        } else {
            return false;
        }
    }
}
