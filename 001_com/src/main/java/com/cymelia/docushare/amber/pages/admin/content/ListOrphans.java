/*
 * Serves an admin page that finds objects with no container and lets the administrator filter them
 * by class, sort and page through them, and delete or reassign them. process handles each request:
 * it builds the class filter, takes the orphan list from the HTTP session or queries it fresh
 * through reset, runs any delete or reassignment through ReassignOrphans, and then calls
 * displayOrphans to sort and slice the list for display. A reassignment takes two requests: a Go
 * request records which orphans to move, and a later Apply request moves them. The full list lives
 * in a ListOrphansSession stored under one session attribute. Several fields of this page keep
 * their values across requests, because cleanup does not reset them.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.PNGImageUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.AttributeComparator;
import com.cymelia.docushare.object.DSSpace;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.VDFObject;

/**
 * Base page for listing, deleting and reassigning orphaned objects.
 *
 */
public abstract class ListOrphans extends ServicePage {

    /**
     * Mode used to reassign all orphans
     */
    private static final int ALL = 0;

    /**
     * Mode used to only reassign selected orphans
     */
    private static final int SELECTED = 1;

    /**
     * Whether all or only the selected orphans get reassigned
     */
    private int reassignWhat = ALL;

    /**
     * Mode used to do initialize the page
     */
    private static final int INIT = 0;

    /**
     * Mode used to running the page
     */
    private static final int RUNNING = 1;

    /**
     * Key of the HTTP session attribute that holds the ListOrphansSession; reset replaces it, and
     * displayOrphans writes sorted lists back to it.
     */
    private static final String LIST_ORPHANS_SESSION = "ListOrphansSession";

    /**
     * The initial state
     */
    private int state = INIT;

    /**
     * This contains the list of selected orphans
     */
    protected List checkedOrphans = new ArrayList();

    /**
     * The total number of orphans.
     */
    protected int mTotalCount = 0;

    /**
     * Index of the first entry on the page
     */
    protected int mPageStart = 0;

    /**
     * Index after the last entry on the page
     */
    protected int mPageEnd = 0;

    /**
     * The page size
     */
    protected int mPageSize = 0;

    /**
     * The list of orphans to be displayed
     */
    protected ArrayList mOrphanEntries = null;

    /**
     * The full list of orphans
     */
    protected ArrayList mOrphanEntryList = new ArrayList();

    /**
     * The ReassignOrphans
     */
    protected ReassignOrphans reassignOrphans = null;

    /**
     * Whether paging is enabled or not
     */
    protected boolean mEnableListOrphansPaging = false;

    /**
     * Whether the page has been reassigned
     */
    protected boolean mIsReassigned = false;

    /**
     * Whether this page is filtered or not
     */
    protected boolean mFilterOn = false;

    /**
     * Whether this page has been reseted
     */
    private boolean mReset = false;

    /**
     * The selected class
     */
    protected String mSelectedClass = null;

    /**
     * The return value
     */
    protected String mReturnVal = null;

    /**
     * The sort order for type
     */
    protected int mTypeOrder = 0;

    /**
     * The sort order for title
     */
    protected int mTitleOrder = 0;

    /**
     * The sort order for owner
     */
    protected int mOwnerOrder = 0;

    /**
     * The sort order for modified
     */
    protected int mModifiedOrder = 0;

    /**
     * The sort order for size
     */
    protected int mSizeOrder = 0;

    /**
     * The VDF session
     */
    private VDFSession mVDFSession = null;

    /**
     * The PNG IMAGE UTILITY
     */
    private PNGImageUtility mPNGImageUtility = null;

    /**
     * The URL of the image directory
     */
    protected String mImageURL = null;

    /**
     * A List of the classes to filter on
     */
    protected ArrayList mFilterValues = null;

    /**
     * The selected space
     */
    protected String mSpace = "";

    /**
     * Handle the JSP request
     */
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {

        // Any exception raised below ends up in the outer catch and is passed to redirect, whose
        // result is thrown, including the ServletExceptions thrown here on purpose.
        try {
            String reinit = mRequest.getParameter("Reinit");
            // Reinit=true returns the page to INIT so that a new ReassignOrphans is made below;
            // the Apply step also sets INIT after it runs.
            if ("true".equals(reinit)) {
                this.state = INIT;
            }
            // init state, only run once.
            if (this.state == INIT) {
                this.state = RUNNING;
                // This ReassignOrphans lives until the next INIT, so its collection list and
                // errors carry over from the Go request to the Apply request.
                this.reassignOrphans = new ReassignOrphans(this.mDSSession);
            }
            // These three are rebuilt on every request and must be set before reset runs, because
            // reset uses the VDF session for sizes, icons and urls and puts mImageURL in front of
            // each icon.
            this.mVDFSession = new VDFSession(this.mDSSession, this.mAmberUtility.getVDFManager(), this.mRequest);
            this.mPNGImageUtility = new PNGImageUtility(this.mDSSession, this.mAmberUtility.getVDFManager(), this.mRequest);
            this.mImageURL = this.getMessage("ImageURL", new Object[]{this.mDocumentBase});
            DSClass[] classes = this.mDSSession.getDSClasses();
            this.mFilterValues = new ArrayList();

            // Only classes with a non-empty container destination list become filter choices; a
            // null or empty list skips the class.
            for (int i = 0; i < classes.length; i++) {
                String[] destLinks = classes[i].getContainerDestinationFor();

                if (destLinks == null || destLinks.length == 0) {
                    continue;
                }

                try {
                    // try to retrieve the label for this class
                    this.mFilterValues.add(new Attribute(classes[i].getName(), classes[i].getLabel(this.mLocale)));
                } catch (DSException labelException) {
                    // use class name if no label defined
                    this.mLogger.debug("Unable to retrieve label for: " + classes[i].getName());
                    this.mFilterValues.add(new Attribute(classes[i].getName(), classes[i].getName()));
                }
            }

            // sort the filter values
            Collections.sort(this.mFilterValues, new AttributeComparator(this.mLocale));

            // add show all option
            this.mFilterValues.add(0, new Attribute("All", this.getMessage("showAll")));

            // get the selected class name, default to all
            this.mSelectedClass = this.mRequest.getParameter("class") == null ? "All" : this.mRequest.getParameter("class");

            // update this flag
            this.mFilterOn = !this.mSelectedClass.equals("All");

            // mIsReassigned is true for the space-choosing step of a reassignment: the showAll or
            // filter buttons, or a Global Options choice of REASSIGN_SELECT or REASSIGN_ALL. In
            // that case the orphan list is not reloaded and displayOrphans is skipped, so
            // mOrphanEntryList keeps whatever it held before.
            this.mIsReassigned = (mRequest.getParameter("showAll") != null) || (mRequest.getParameter("filter") != null)
                    || (mRequest.getParameter("GlobalOptionsMenu") != null
                    && (mRequest.getParameter("GlobalOptionsMenu").equals("REASSIGN_SELECT") || mRequest.getParameter("GlobalOptionsMenu").equals(
                    "REASSIGN_ALL")));

            ListOrphansSession tSession = null;

            if (!this.mIsReassigned) {

                // A fresh query runs when no list is stored yet, or when requery or filterByClass
                // is sent; otherwise the stored list is reused as it was last queried and sorted.
                if (((mRequest.getSession().getAttribute(LIST_ORPHANS_SESSION) == null) || mRequest.getParameter("requery") != null)
                        || mRequest.getParameter("filterByClass") != null) {

                    // reset stores a new ListOrphansSession under the same key, so the servlet
                    // container unbinds the old one, which writes its list to disk and clears it.
                    tSession = reset();
                } else {
                    tSession = (ListOrphansSession) mRequest.getSession().getAttribute(LIST_ORPHANS_SESSION);
                }

                mOrphanEntryList = tSession.getListOrphanItems();
            } else {
                // mSpace takes the spaceChooser value and becomes null when that parameter is
                // absent.
                this.mSpace = mRequest.getParameter("spaceChooser");
            }

            // Apply carries out a reassignment set up by an earlier Go request: SELECTED passes
            // the handle strings stored in checkedOrphans, and ALL passes null in place of a
            // selection.
            if (this.mRequest.getParameter("ApplyButton") != null) {
                try {
                    if (this.reassignWhat == SELECTED) {
                        this.mReturnVal = this.reassignOrphans.doReassignment(this.mRequest, this.mOrphanEntryList, this.checkedOrphans);
                    } else {
                        this.mReturnVal = this.reassignOrphans.doReassignment(this.mRequest, this.mOrphanEntryList, null);
                    }

                    // The page returns to INIT and the collection list is emptied whether the
                    // reassignment succeeds or fails, so the next request starts with a new
                    // ReassignOrphans.
                    this.state = INIT;
                    this.reassignOrphans.collectionList.clear();
                } catch (Exception e) {
                    this.state = INIT;
                    this.reassignOrphans.collectionList.clear();
                    throw new ServletException(e.getMessage());
                }

                // only should need to do this if we are reassigning
                tSession = reset();
                // The list is queried again after a reassignment so that the page shows the
                // server's current orphans.
                mOrphanEntryList = tSession.getListOrphanItems();
            } else if (mRequest.getParameter("GoButton") != null) {
                String choice = mRequest.getParameter("GlobalOptionsMenu");

                if (choice != null) {

                    // Delete choices run at once and then query the list again; reassign choices
                    // only record what to move and leave the work to the Apply request.
                    if (choice.equals("DELETE_ALL")) {
                        this.mReturnVal = this.deleteAllObj();

                        tSession = reset();
                        mOrphanEntryList = tSession.getListOrphanItems();
                    } else if (choice.equals("DELETE_SELECT")) {
                        // The returned message counts the submitted Handle values.
                        this.mReturnVal = this.getSelection(mRequest, true);

                        tSession = reset();
                        mOrphanEntryList = tSession.getListOrphanItems();
                    } else if (choice.equals("REASSIGN_SELECT")) {
                        try {
                            this.reassignWhat = SELECTED;
                            // getSelection clears checkedOrphans and refills it from the Handle
                            // parameters; its returned message is not used here.
                            this.getSelection(mRequest, false);
                        } catch (Exception e) {
                            throw new ServletException(e.getMessage());
                        }
                    } else if (choice.equals("REASSIGN_ALL")) {
                        // REASSIGN_ALL drops any earlier selection, so Apply passes null and works
                        // on the whole list.
                        this.checkedOrphans.clear();
                        this.reassignWhat = ALL;
                    }
                }
            }

            if (!mIsReassigned) {
                // Runs only when the list was loaded on this request, which is also when the
                // session attribute that displayOrphans writes back to exists.
                displayOrphans();
            }
        } catch (Exception ex) {
            throw redirect(ex);
        }
    } // process

    /**
     * Reads the paging settings, sorts the full list when a sort column is requested, and fills
     * mOrphanEntries with the entries for the current page.
     */
    private void displayOrphans() throws Exception {
        String domain = null;
        try {
            domain = this.mDSSession.getDomain();
        } catch (Exception ex) {
            throw redirect(ex);
        }

        // The domain's settings bean supplies the paging switch and the page size.
        IConfigurable configurable = getAmberIConfigurable(domain);
        AmberSettingsBean amberBean = null;
        amberBean = (AmberSettingsBean) configurable.getConfig("123");

        // get the paging parameters
        this.mEnableListOrphansPaging = amberBean.getEnableListOrphansPaging();
        this.mPageSize = amberBean.getListOrphansPageSize();
        this.mTotalCount = mOrphanEntryList.size();

        // no need to continue if there are no orphans to display
        if (mOrphanEntryList.size() == 0) {
            // With no orphans the method returns before mOrphanEntries is created, so it stays
            // null after cleanup.
            return;
        }

        mOrphanEntries = new ArrayList();
        String sort = mRequest.getParameter("sort");

        if (sort != null) {
            // Each sort request flips the flag of the named column between 0 and 1 and leaves the
            // other flags alone; for example, mTitleOrder goes from 0 to 1 on the first sort=title
            // and back to 0 on the next one. The sort below uses the order parameter, not these
            // flags.
            this.mTypeOrder = (sort.equals("type")) ? ((this.mTypeOrder == 0) ? 1 : 0) : this.mTypeOrder;
            this.mTitleOrder = (sort.equals("title")) ? ((this.mTitleOrder == 0) ? 1 : 0) : this.mTitleOrder;
            this.mOwnerOrder = (sort.equals("owner")) ? ((this.mOwnerOrder == 0) ? 1 : 0) : this.mOwnerOrder;
            this.mModifiedOrder = (sort.equals("modified")) ? ((this.mModifiedOrder == 0) ? 1 : 0) : this.mModifiedOrder;
            this.mSizeOrder = (sort.equals("size")) ? ((this.mSizeOrder == 0) ? 1 : 0) : this.mSizeOrder;

            // The direction comes from the order parameter and defaults to 0; a non-numeric value
            // throws, and the exception reaches redirect in process.
            int order = (this.mRequest.getParameter("order") != null) ? Integer.parseInt(this.mRequest.getParameter("order")) : 0;

            Collections.sort(mOrphanEntryList, new ListOrphanComparator((sort == null ? "title" : sort), order, mLocale));

            // store the sorted list in the session
            ListOrphansSession tSession = (ListOrphansSession) mRequest.getSession().getAttribute(LIST_ORPHANS_SESSION);
            // The sorted list is written back so that later requests reusing the stored list keep
            // this order.
            tSession.setListOrphanItems(mOrphanEntryList);
        }

        if (mEnableListOrphansPaging) {

            // update the displayed entries
            mPageSize = amberBean.getListOrphansPageSize();
            mPageStart = ((mRequest.getParameter("pageStart") == null) ? 0 : Integer.parseInt(mRequest.getParameter("pageStart")));
            // The end is clamped to the total: with a page size of 20, 45 orphans and pageStart
            // 40, entries 40 to 44 are shown. A start at or past the total gives an empty page.
            mPageEnd = ((mPageStart + mPageSize) > mTotalCount) ? mTotalCount : (mPageStart + mPageSize);

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("page start: " + mPageStart);
                mLogger.debug("page end: " + mPageEnd);
            }

            for (int x = mPageStart; x < mPageEnd; x++) {
                mOrphanEntries.add(mOrphanEntryList.get(x));
            }
        } else {
            // Without paging, the display list is the full list itself, not a copy.
            mOrphanEntries = mOrphanEntryList;
        }
    } // displayOrphans

    private DSCountIterator setDestinationCounts(DSHandle[] handles) throws DSException {
        return mDSSession.getDestinationCounts(handles, mDSSession.getContainerLinkTypes());
    }

    /**
     * Fetches each handle's owner link with title and username selected on the linked object;
     * reset keys these results by the source handle.
     */
    private DSLinkIterator setLinks(DSHandle[] handles) throws DSException {
        String arg = new String("title,username");
        DSSelectSet selectSet = new DSSelectSet(arg);
        String[] linkTypes = { "owner" };
        DSLinkIterator linkList = mDSSession.getDestinationsLinkPairs(handles, linkTypes, 1, null, selectSet);
        return linkList;
    }

    /**
     * Get the selected objects handle and sets up the reassignment or deletion
     */
    private String getSelection(HttpServletRequest mRequest, boolean delete) throws Exception {
        String mReturnVal = new String();

        // start a fresh selection when reassigning
        if (!delete) {
            checkedOrphans.clear();
        }

        // Clears errors left from an earlier operation before formatReturn reports on this one.
        reassignOrphans.clearErrors();

        int count = 0;
        String[] choices = mRequest.getParameterValues("Handle");
        // With no Handle parameters, nothing is deleted or recorded and an empty string is
        // returned.
        if (choices != null) {
            if (delete) {
                DSHandle[] deleteHandles = new DSHandle[choices.length];

                for (int i = 0; i < choices.length; i++) {
                    deleteHandles[i] = new DSHandle(choices[i]);
                }

                // Only deletion sets the count; for a reassignment selection the message reports
                // 0.
                count = choices.length;

                // All selected handles go to a single doDelete call.
                reassignOrphans.doDelete(mDSSession, deleteHandles);
            } else {
                for (int i = 0; i < choices.length; i++) {
                    checkedOrphans.add(choices[i]);
                }
            }

            mReturnVal = reassignOrphans.formatReturn(count, true);
        }

        return mReturnVal;
    }

    private void deleteObj(String handle) throws Exception {
        reassignOrphans.doDelete(mDSSession, new DSHandle(handle));
    }

    /**
     * Delete all objects
     */
    private String deleteAllObj() throws DSException {
        String mReturnVal = new String();
        int count = 0;
        reassignOrphans.clearErrors();

        // Deletes every entry of the current full list. When a filter was on at the last query,
        // that list holds only the selected class. The message count is the list size.
        Iterator i = this.mOrphanEntryList.iterator();
        ArrayList list = new ArrayList();
        while (i.hasNext()) {
            list.add(new DSHandle(((OrphanEntry) i.next()).getHandle()));
        }

        reassignOrphans.doDelete(mDSSession, (DSHandle[]) list.toArray(new DSHandle[list.size()]));

        mReturnVal = reassignOrphans.formatReturn(list.size(), true);

        return mReturnVal;
    }

    /**
     * Reset this page
     */
    private ListOrphansSession reset() throws Exception {

        // list and linkHandles stay index-aligned, holding one DSObject and its handle for each
        // kept orphan; orphanEntries receives the finished display rows.
        ArrayList list = new ArrayList();
        ArrayList linkHandles = new ArrayList();
        ArrayList orphanEntries = new ArrayList();

        DSObjectIterator i = null;
        ListOrphansSession tSession = null;

        DSSelectSet set = new DSSelectSet(new String[] { "title", "modified_date", "original_file_name", "content_type", "author", "size",
                "default_scale", "url", "displayInNewWindow", "canAddVersions", "isRecord", "originally_encrypted", "originally_signed", "isInteract",
                "logo", "sort_order" });

        // Asks the admin session for all orphan objects, then keeps either all of them or, when
        // filtering, only those whose handle class name equals mSelectedClass.
        i = mDSSession.getAdminSession().getOrphanObjects(set);

        // only need selected class of orphan
        if (!mFilterOn) {

            while (i.hasNext()) {
                DSObject obj = i.nextObject();
                list.add(obj);
                linkHandles.add(obj.getHandle());
            }
        } else {

            while (i.hasNext()) {
                DSObject obj = i.nextObject();
                if (obj.getHandle().getClassName().equals(mSelectedClass)) {
                    list.add(obj);
                    linkHandles.add(obj.getHandle());
                }
            }
        }

        // Owner links for all kept handles are fetched in one call and mapped from each object's
        // handle to its owner object.
        if (list.size() > 0) {
            DSHandle[] handles = (DSHandle[]) linkHandles.toArray(new DSHandle[linkHandles.size()]);
            DSLinkIterator linkList = setLinks(handles);
            HashMap ownerMap = new HashMap();
            while (linkList.hasNext()) {
                DSLinkItem nextLink = linkList.nextObject();
                ownerMap.put(nextLink.getHandle(), nextLink.getLinkedObject());
            }

            String docHandle = null;
            String owner = null;
            String ownerHandle = null;
            String icon = null;
            String modifiedDate = null;
            String url = null;
            String size = null;
            boolean isViewable = false;
            boolean isNew = false;
            for (int x = 0; x < list.size(); x++) {
                DSObject obj = (DSObject) list.get(x);
                VDFObject vdfObject = mVDFSession.getVDFObject(obj);
                DSHandle oHandle = obj.getHandle();

                if (oHandle != null) {
                    // An orphan with no owner entry in the map is left out of the result.
                    DSObject dsObj = (DSObject) ownerMap.get(oHandle);

                    // make sure the link is valid
                    if (dsObj != null) {
                        owner = (String) dsObj.get("username");
                        docHandle = oHandle.toString();
                        ownerHandle = ((DSObject) ownerMap.get(oHandle)).getHandle().toString();
                        size = vdfObject.size_string();
                        icon = this.mImageURL + vdfObject.icon();
                        isNew = vdfObject.is_new();
                        isViewable = vdfObject.is_viewable();
                        modifiedDate = GenericUtil.dateToStringMedium(obj.getModifiedDate(), mLocale);
                        url = vdfObject.get_url();

                        // URL objects with a relative address get the view url
                        if (obj.getDSClass().getOriginalClassName().equals("URL")) {

                            // A URL with no colon that does not start with / or . is treated as
                            // relative and replaced by the document base plus dsweb/View/; for
                            // example, page.html becomes that view address, while a value with a
                            // scheme is kept.
                            if (url.indexOf(":") == -1 && !url.startsWith("/") && !url.startsWith(".")) {
                                url = this.mDocumentBase + "dsweb/View/";
                            }
                        }

                        String title = obj.getTitle();
                        // Each entry carries the formatted date and size together with the raw
                        // modified time and raw size.
                        orphanEntries.add(new com.cymelia.docushare.amber.pages.admin.content.OrphanEntry(title, obj.getDSClass().getName(), docHandle,
                                owner, ownerHandle, icon, modifiedDate, obj.getModifiedDate().getTime(), url, size, vdfObject.size(), isNew, isViewable));
                    }
                }
            }
        }

        // Each session has its own temp file, because the file name has the session id in it.
        tSession = new ListOrphansSession(orphanEntries, System.getProperty("amber.home.temp"), this.mLogger);
        // Setting the attribute binds the new session object, which records the session id;
        // because its list is not null, it does not read from disk.
        mRequest.getSession().setAttribute(LIST_ORPHANS_SESSION, tSession);

        return tSession;
    } // reset

    /**
     * Get the absolute path of the requested image
     */
    protected String getImage(String icon) {
        return this.mPNGImageUtility.getImage(icon);
    }

    protected boolean hasSpaces() throws DSException {
        boolean hasSpaces = this.mDSSession.getServer().hasSpaces();
        return hasSpaces;
    }

    /**
     * Returns every Space instance with spaceName and title selected, ordered by title and then by
     * handle under the session locale; a null iterator gives an empty list.
     */
    protected ArrayList<DSSpace> getSpaces() throws DSException {
        DSSelectSet selectSet = new DSSelectSet(new String[] { "spaceName", "title" });
        DSObjectIterator spaceIterator = mDSSession.instances("Space", selectSet);
        ArrayList<DSSpace> list = new ArrayList<DSSpace>();
        if (spaceIterator != null) {
            while (spaceIterator.hasNext()) {
                DSSpace curr = (DSSpace) spaceIterator.nextObject();
                list.add(curr);
            }
            Collections.sort(list, new TitleComparator(this.mDSSession.getLocale()));
        }
        return list;
    }

    /**
     * Clean up this page
     */
    protected void cleanup() {
        // Clears the per-request display fields. state, reassignOrphans, checkedOrphans,
        // reassignWhat, the sort flags and mOrphanEntryList are left as they are, so a later
        // request on this page object can use them.
        super.cleanup();

        this.mOrphanEntries = null;
        this.mIsReassigned = false;
        this.mReturnVal = null;
        this.mReset = false;
        this.mTotalCount = 0;
        this.mPageStart = 0;
        this.mPageEnd = 0;
        this.mPageSize = 0;
        this.mFilterValues = null;
        this.mSelectedClass = null;
        this.mFilterOn = false;
        this.mPNGImageUtility = null;
        this.mImageURL = null;
        this.mSpace = "";
    } // cleanup

    /**
     * Orders DSObjects by title with a locale collator and breaks ties by the handle's string
     * form.
     */
    public class TitleComparator implements Comparator {
        private Collator collator;

        public TitleComparator(Locale locale) {
            this.collator = Collator.getInstance(locale);
        }

        public int compare(Object o1, Object o2) {
            DSObject e1 = (DSObject) o1;
            DSObject e2 = (DSObject) o2;

            try {
                int answer = this.collator.compare(e1.getTitle(), e2.getTitle());
                if (answer != 0) {
                    // they are different titles
                    return answer;
                } else {
                    // they are same title, compare by handle
                    return this.collator.compare(e1.getHandle().toString(), e2.getHandle().toString());
                }
            } catch (Exception ex) {
                // If reading a title or handle fails, the two objects are treated as equal.
                return 0;
            }

        } // compare
    } // TitleComparator
} // ListOrphans
