package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFObject;

/**
 * Provides workspaces, given
 * the user's owner/all preference.
 *
 */
public class WorkSpaceListImpl extends PagedListImpl implements PagedList {

    /**
     * Key used in the session map.
     */
    public static final String PAGED_OBJECT_KEY = "com.cymelia.docushare.workspacelist";

    /**
     * Gets workspace list.
     *
     * @param map map
     * @return ArrayList ArrayList
     * @exception DSWebException DSWebException
     * @exception DSException DSException
     */
    public ArrayList getList(Map map) throws DSWebException, DSException {

        // The map must hold the VDFSession under "VDFSession".
        VDFSession session = (VDFSession)map.get("VDFSession");

        DSSession dsSession = session.getDSSession();
        HttpSession httpSession = session.getHttpSession();
        String ownerHandleString = dsSession.getLoginPrincipalHandle().toString();

        String lstWorkspaceView = (String) httpSession.
            getAttribute("com.cymelia.docushare.LastWorkspaceView");
        String lstSortOrder = (String) httpSession.
            getAttribute("com.cymelia.docushare.LastWorkspaceSortOrder");

        // Default sort order.
        if (lstSortOrder == null || lstSortOrder.length() <= 0) {
            // With no stored preference, the list sorts by title.
            lstSortOrder = "Title";
        }

        // Only title and modified_date are loaded, which is what the title and date sorts need.
        DSSelectSet selectSet = new DSSelectSet(new String [] {"title", "modified_date"});

        // Get workspaces iterator (search scope 4)
        DSObjectIterator iter = dsSession.instances("Workspace",
                                                    dsSession.getSpace(),
                                                    selectSet,
                                                    4);

        // Create a sorted list of the workspaces if any
        VDFArrayList childArrayList = createList(iter, getComparatorByProp(lstSortOrder, session.getLocale()), session);

        ArrayList handleArrayList = new ArrayList();

        if (childArrayList == null) {
            // With no list to build from, an empty list is returned instead of null.
            return handleArrayList;
        }

        // Get iterator
        Iterator childIter = childArrayList.iterator();
        // Iterate each returned object
        while (childIter.hasNext()) {

            VDFIteratorObject gettingToObject = (VDFIteratorObject)childIter.next();
            VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
            // Only the value "Own", in any case, limits the list to workspaces whose owner handle
            // matches the login principal; anything else, or no value, keeps them all.
            if (lstWorkspaceView != null &&
                    lstWorkspaceView.equalsIgnoreCase("Own")) {
                // If we only want our own objects back...
                if (ownerHandleString.equals(
                        ((VDFObject)nextVDFObject.owner()).handle())) {
                    // create the handle
                    handleArrayList.add(nextVDFObject.dsHandle());
                }
            } else {
                // We want all workspaces.
                handleArrayList.add(nextVDFObject.dsHandle());
            }
        }
        return handleArrayList;
    }

    public int getTotalCount(DSPagedObjectBean bean, Map map) throws DSWebException, DSException {
        // This list type always reports a count of 0.
        return 0;
    }

    /**
     * Gets increment of pages.
     *
     * @return int int
     */
    public int getIncrement() {
        // Pages step by 5.
        return 5;
    }

    /**
     * Gets session key
     *
     * @return String String
     */
    public String getKey() {
        return PAGED_OBJECT_KEY;
    }

    /**
     * Gets action prefixes page.
     *
     * @return ArrayList ArrayList
     */
    public ArrayList getPrefixList() {
        // This list defines no action prefixes.
        return null;
    }

    public int getTotalCount(DSExternalPagingImpl ext, Map map) throws DSWebException, DSException {
        return 0;
    }
}
