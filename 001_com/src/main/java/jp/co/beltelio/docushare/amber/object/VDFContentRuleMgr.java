package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Template-facing manager for content rules, providing listing, paging helpers, and
 * duplicate-related lookups.
 */
public interface VDFContentRuleMgr extends VDFProxyObject {

    public int getAllContentRuleCount();

    public VDFArrayList getAllContentRules(Map args);

    /**
     * Get the string to display for a given page offset/range
     */
    public String pageRangeSelector( Map args )
            throws DSWebException, DSException;

    /**
     * Whether the given page offset is the last page
     */
    public boolean lastPage( Map args )
            throws DSWebException, DSException;

    /**
     * Validate the offset argument and pass it back or modify it.
     */
    public int validateOffset(Map args)
            throws DSWebException, DSException;

    public String getApplicationName();

    public String getScope();

    public VDFArrayList getPossibleDuplicateDestinations(Map args);

    /**
     * Filters the given object list in place for the class, using the filter and problem criteria.
     */
    public void filterObjects(DSSession session, DSClass dsc,
            ArrayList<DSObject> objects, String filter, String problem, boolean showUserProfileImage)
            throws DSWebException, DSException;
}
