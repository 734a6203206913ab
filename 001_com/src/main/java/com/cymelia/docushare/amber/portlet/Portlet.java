package com.cymelia.docushare.amber.portlet;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Internal interface for portlets.
 */
public interface Portlet {
    /**
     * Called with the session, handle and config the portlet will use; field(), fields() and
     * initParams() read the config passed here.
     */
    public void init( DSSession session,
                      DSHandle handle,
                      PortletConfig config );

    /**
     * A portlet may define an array of fields that it uses for configuration.
     * Where appropriate, a portlet can retrieve the current config values
     * (and other metadata like localized labels) using the PortletConfig's field() method.
     * @return VDFSimpleObject for the requested field
     */
    public VDFSimpleObject field( Map request ) throws DSWebException;
    /**
     * Returns every configured field, each carrying the user's stored value in place of the
     * default where one is set.
     */
    public VDFArrayList fields() throws DSWebException;

    /**
     * The portlet.xml may have initialization parameters allowing portlet behavior and
     * appearance to be customized before any user-specific config and preferences are
     * stored. Portlets can get at these parameters using the PortletConfig object.
     * @return List of VDFSimpleObject containing name/value pairs
     */
    public VDFArrayList initParams() throws DSWebException;
}
