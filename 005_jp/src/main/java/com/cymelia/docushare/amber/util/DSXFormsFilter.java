package com.cymelia.docushare.amber.util;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.ConfigManager;

import org.chiba.web.filter.XFormsFilterB;
import org.chiba.web.session.XFormsSession;

/**
 * This class sets the contextParam from request.getAttribute("com.cymelia.docushare.serverURL")
 * to store the needed server hostname string into the adapter.
 */
public class DSXFormsFilter extends XFormsFilterB
{
    protected void setContextParameters(HttpServletRequest request,
                                        XFormsSession xFormsSession)
    {
        // add all needed context parameters to the adapter
        String baseURI =
                (String) request.getAttribute("com.cymelia.docushare.serverURL");
        // Without a server URL no context parameters are set at all, including the port.
        if (baseURI != null && baseURI.length() > 0) {
            String host = null;
            try {
                // Only the host part of the server URL is passed on; scheme, port and path are
                // dropped, and the port goes separately as tomcatPort.
                URI serverURI = new URI(baseURI);
                host = serverURI.getHost();
            } catch (URISyntaxException e) {
                /* invalid server URL: try the config file */
                host = ConfigManager.getInstance().getDSConfig().getHttpHost();
            }
            xFormsSession.getAdapter()
                    .setContextParam("com.cymelia.docushare.serverURL",
                                     host);
            xFormsSession.getAdapter()
                    .setContextParam("com.cymelia.docushare.tomcatPort",
                                     request.getAttribute("com.cymelia.docushare.tomcatPort"));
        }

    }

    protected void setBaseURI(HttpServletRequest request,
                              XFormsSession session)
    {
        // Use the server URL as the base URI when the request carries one
        String baseURI =
                (String) request.getAttribute("com.cymelia.docushare.serverURL");
        
        // A missing or empty server URL leaves the base URI to the parent filter.
        if (baseURI == null || baseURI.length() == 0) {
            super.setBaseURI(request, session);
        }
        else {
            session.setBaseURI(baseURI);
        }
    }
}
