package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * A workspace as the VDF scripts see it: its membership group and its children, shortcuts and
 * members shown page by page.
 */
public interface VDFWorkspace extends VDFObject {

    public String getMembershipGroupHandle() throws DSException;

    public VDFArrayList children(Map argmap) throws DSWebException, DSException;

    public String pageRangeSelector(Map args) throws DSWebException, DSException;

    public VDFArrayList getPagedChildren(Map args) throws DSWebException, DSException;

    /**
     * Unlike the other members, this one declares no checked exception, so an implementation
     * cannot throw DSException or DSWebException from it.
     */
    public boolean lastPage(Map args);

    public boolean singlePage(Map args) throws DSWebException, DSException;

    public VDFArrayList pagedShortcuts(Map args) throws DSWebException, DSException;

    public VDFArrayList pagedMembership(Map args) throws DSWebException, DSException;
}
