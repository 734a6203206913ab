package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The History list contains the 5 most recently visited pages on
 * the site, from present back to past.
 * 
 */
 public class HistoryListImpl extends PagedListImpl implements PagedList
{
    /**
     * This is the key under which this paged list is identified.
     */
    public static final String PAGED_OBJECT_KEY = "com.cymelia.docushare.history";

    /**
     * This is the method that carries out the work associated with populating
     * the paged list details object.
     *
     * @param vdfcontext The context for the page
     *
     * @return The source list
     *
     * @throws DSWebException If a server-side error occurs.
     * @throws DSException Some other unrecoverable exception.
     */
    @Override
    public ArrayList getList(Map vdfcontext) throws DSWebException, DSException
    {
        ArrayList handleArrayList = new ArrayList();
        // The context must hold a VDFSession under "VDFSession"; otherwise this fails before the
        // history is read.
        VDFSession vdfSession = (VDFSession) vdfcontext.get("VDFSession");
        HttpSession sess = vdfSession.getHttpSession();

        //get the historyCircularQueue from the session
        Queue historyCircularQueue = (Queue) sess.getAttribute("docushare.historyCircularQueue");

        // With no history queue in the session yet, an empty list is returned instead of null.
        if (historyCircularQueue != null) {
            //get a list (as an ArrayList) of the visited handles,
            //most recent first
            handleArrayList = historyCircularQueue.getQueueMostRecentFirst();
        }

        return handleArrayList;
    }


    /**
     * This is a method that returns the total count of items
     *
     * @param pgobjBean paged object bean
     * @param vdfcontext The context for the page
     *
     * @return The total count for this list
     *
     * @throws DSWebException If a server-side error occurs.
     * @throws DSException Some other unrecoverable exception.
     */
    @Override
    public int getTotalCount(DSPagedObjectBean pgobjBean,
        Map vdfcontext) throws DSWebException, DSException
    {
        // The total is always reported as 0, whatever the history holds.
        return 0;
    }

    @Override
    public int getIncrement()
    {
        // The page size of 5 matches the five most recent pages the history keeps.
        return 5;
    }

    @Override
    public String getKey()
    {
        return PAGED_OBJECT_KEY;
    }

    /**
     * This overload takes DSExternalPagingImpl and is not an override; it also always returns 0.
     */
    public int getTotalCount(DSExternalPagingImpl pgObject, Map vdfcontext) throws DSWebException, DSException
    {
        return 0;
    }

    @Override
    public ArrayList getPrefixList()
    {
        // History pages have no prefix list, so null is returned.
        return null;
    }
}
