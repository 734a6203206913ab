package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Portlet layout manager.
 */
public interface VDFPortletLayoutMgr extends VDFProxyObject
{
    /**
     * Create a list of portlets from a specified portlet layout configuration file (xml).
     *
     * @throws DSWebException if this operation is unable to construct the portlet list
     * @throws com.cymelia.docushare.DSException if this operation is unable to construct the portlet list
     * 
     */
    public VDFArrayList portletList()
        throws DSWebException, DSException;

    /**
     *  Return the Portlet for the row/column indicated
     *
     * @param args java.util.Map
     * @throws DSWebException if this operation is unable to get to the portlet
     * @throws com.cymelia.docushare.DSException if this operation is unable to get to the portlet
     * 
     */
    public String portlet(Map args)
        throws DSWebException, DSException;

    /**
     * Returns a human-readable description of the object.
     *
     * @return The description of the object
     */
    public String toExternalForm();

}
