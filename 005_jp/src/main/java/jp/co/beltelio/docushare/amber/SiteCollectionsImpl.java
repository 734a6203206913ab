/*
 * Builds a sorted list of handles for the repository's root objects, using the sort order last
 * saved in the HTTP session, and reports the paging settings: an increment of 5 and the
 * siteCollections key.
 */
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

public class SiteCollectionsImpl extends PagedListImpl implements PagedList
{
    public static final String PAGED_OBJECT_KEY = "com.cymelia.docushare.siteCollections";

    public SiteCollectionsImpl() {}

    public ArrayList getList(Map map)
        throws DSWebException, DSException
    {
        // The map must carry a VDFSession under the key VDFSession; without one the next line
        // throws NullPointerException.
        VDFSession session = (VDFSession)map.get("VDFSession");
	DSSession  dsSession = session.getDSSession();
        HttpSession httpSession = session.getHttpSession();

        // use the sort order last saved in the HTTP session.
        String lstSortOrder = (String)httpSession.getAttribute("com.cymelia.docushare.LastSiteCollectionSortOrder");
        // A missing or empty saved order falls back to TypeAndTitle.
        if (lstSortOrder == null || lstSortOrder.length() <= 0) 
            lstSortOrder = "TypeAndTitle";
        
        // Finally, compute the desired query.
        DSObjectIterator iter = dsSession.rootObjects(new DSSelectSet(new String [] {"title", "modified_date"} ));
        // Only title and modified_date are selected; createList turns the iterator into wrapped
        // objects ordered by the comparator for the chosen order and the session locale.
        VDFArrayList childArrayList = createList(iter, getComparatorByProp(lstSortOrder, session.getLocale()), session);
        ArrayList handleArrayList = new ArrayList();
        // A null list from createList yields an empty result rather than null.
        if (childArrayList == null)
            return handleArrayList;
        Iterator childIter = childArrayList.iterator();
        while (childIter.hasNext()) {
            // Each element wraps a VDFObject, and only its dsHandle value is kept, so the result
            // stays in sorted order but holds handles, not objects.
            VDFIteratorObject gettingToObject = (VDFIteratorObject) childIter.next();
            VDFObject nextVDFObject = (VDFObject) gettingToObject.getEnclosedObject();
            handleArrayList.add(nextVDFObject.dsHandle());
        }
        
        return handleArrayList;
    }

    public int getTotalCount(DSPagedObjectBean bean, Map map)
        throws DSWebException, DSException
    {
        return 0;
    }

    public int getIncrement()
    {
        return 5;
    }

    public String getKey()
    {
        return PAGED_OBJECT_KEY;
    }

    public ArrayList getPrefixList()
    {
        return null;
    }

    /*
     *  DSExternalPagingImpl equivalents 
     */

    public int getTotalCount(DSExternalPagingImpl ext, Map map)
        throws DSWebException, DSException
    {
        return 0;
    }

}
