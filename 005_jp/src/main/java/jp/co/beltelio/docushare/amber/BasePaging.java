/*
 * Declares a paging contract over a listing's children. Every method except pagedViewFormat takes
 * the request parameter map and the VDFSession, and every method may throw DSWebException or
 * DSException. Results come back as strings, ints, a VDFArrayList, or nothing, depending on the
 * method.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;

public interface BasePaging {
    public boolean isPagingNeeded(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    public String pagedViewFormat()
    	throws DSWebException, DSException;
    
    /**
     * The only method with an extra argument, a prior navigation state string.
     */
    public String getRangeSelection(Map params, VDFSession session, String priorNavState)
    	throws DSWebException, DSException;

    public String get_x_of_y_page(Map params, VDFSession session)
		throws DSWebException, DSException;

    public int pageIncrement(Map params, VDFSession session)
    throws DSWebException, DSException;

    public String next(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    public String previous(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    /**
     * The only method that returns a VDFArrayList.
     */
    public VDFArrayList pagedChildren(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    public void pagedSetLinks(Map params, VDFSession session)
    	throws DSWebException, DSException;;
    
    public void pagedReset(Map params, VDFSession session)
    	throws DSWebException, DSException;
    	/**
    	 * This extra semicolon, like the doubled one after pagedSetLinks, is a legal empty member
    	 * declaration.
    	 */
    	;
    public int pagedNumChildren(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    public int totalNumChildren(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    public String pagedUri(Map params, VDFSession session)
    	throws DSWebException, DSException;
    
    public void showAll(Map params, VDFSession session)
    	throws DSWebException, DSException;

	/**
	 * Takes the same map and session as the other methods.
	 */
	public void pagedInit(Map params, VDFSession session)
		throws DSWebException, DSException;
}
