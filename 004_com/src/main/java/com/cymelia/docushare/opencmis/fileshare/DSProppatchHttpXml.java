package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A PROPPATCH request.
 */
public class DSProppatchHttpXml extends DSMethodHttpXml
{
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private DSSession _session = null;

	private String  _classScope = "";
	private String  _dscgi = "dscgi/ds.py/";
	private String  _depth = "0";
    private String  _resource = "";
    private String  _language = null;
    private DSLinkCollection _linksToRemove = null;
    private DSLinkCollection _linksToSet = null;
    private DSProperties _props;
    private boolean _responseLogging = false;
    private String  _serverURL;
    private DSSelectSet _selectSet;
    private boolean _wantLatestVersionOfDocuments = false;

	/**
	 * Creates a new Update XML Request for the specified session.
	 * @param dsSession is the session to update with.
	 */
	public DSProppatchHttpXml(DSSession dsSession)
	{
		_session = dsSession;
	}

    /**
     * Sets the Accept-Language (used to resolve localized content).
     * @param language to use.
     */
    public void setAcceptLanguage(String language)
    {
    	_language = language;
    }

    /**
     * Sets the resource to update.
     * @param resource is the resource being updated.
     */
    public void setResource(String resource)
    {
    	_resource = resource;
    }

    /**
     * Sets the links to remove.
     * @param links is a collection of links to remove from the resource.
     */
    public void setLinksToRemove(DSLinkCollection links)
    {
    	_linksToRemove = links;
    }

    /**
     * Sets the links to set.
     * @param links is a collection of links to set.
     */
    public void setLinksToSet(DSLinkCollection links)
    {
    	_linksToSet = links;
    }

    /**
     * Sets the properties to set.
     * @param props is a collection of properties to set.
     */
    public void setProps(DSProperties props)
    {
    	_props = props;
    }

    /**
     * Enables if the raw xml response is logged (for logging.)
     * @param enable is true to enable response logging (it's logged at trace level.)
     */
    public void enableResponseLogging(boolean enable)
    {
    	_responseLogging = enable;
    }

    /**
     * Posts a Proppatch request.
     * @throws DSAuthorizationException if user is not authorized to access the resource.
     * @throws DSInvalidLicenseException if server doesn't have a valid license.
     * @throws DSException if unable to submit the request.
     */
    public void post() throws DSAuthorizationException, DSInvalidLicenseException, DSException
    {
        URL url = null;
        HttpURLConnection urlc = null;
        int responseCode = 0;

        // Links come before plain properties inside set; removals only ever contain links.
        String propsToSet = "";
        if (_linksToSet != null)
        	propsToSet += _linksToSet.getXMLString();
        if (_props != null)
        	propsToSet += _props.getXMLString();

        String propsToRemove = "";
        if (_linksToRemove != null)
        	propsToRemove += _linksToRemove.getXMLString();

        String props = "";
        // With nothing to set or remove, an empty propertyupdate body is still posted.
        if (propsToSet.length() > 0)
        	props += String.format("<set>%s</set>", propsToSet);
        if (propsToRemove.length() > 0)
        	props += String.format("<remove>%s</remove>", propsToRemove);

        try {
            String serverURL = _session == null ? _serverURL : _session.getServer().getServerURL();
            // Make sure serverURL has a trailing slash
            if (!serverURL.endsWith("/")) {
                serverURL += "/";
            }

            // Unlike PROPFIND, the resource is always appended, so an empty resource gives a URL
            // ending in "PROPPATCH/".
            String proppatchURL = serverURL + _dscgi + "PROPPATCH/" + ConvertToHttpXmlResource(_resource);

            if (log.isDebugEnabled())
                log.debug("PROPPATCH request URL: " + proppatchURL);
            if (log.isDebugEnabled())
                log.debug("PROPPATCH request body: " + props);

            url = new URL(proppatchURL);
            // Unlike the PROPFIND request, this requires a session; a null session throws
            // NullPointerException, and _serverURL is never assigned.
            InetSocketAddress proxyAddress = _session.getServer().getProxy();
            if (proxyAddress != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                urlc = (HttpURLConnection)url.openConnection(proxy);
            }
            else {
                urlc = (HttpURLConnection)url.openConnection();
            }
            urlc.setRequestMethod("POST");

            // Set request headers.
            urlc.setRequestProperty("Content-Type", "text/xml");
            urlc.setRequestProperty("Depth", _depth);
            urlc.setRequestProperty("DocuShare-Version", "5.0");
            urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
            urlc.setRequestProperty("Accept-Language", _language == null ? "en" : _language);
            urlc.setRequestProperty("Accept", "*/*, text/xml");
            if (_classScope.length() > 0)
            	urlc.setRequestProperty("DS-Class-Scope", _classScope);
            urlc.setRequestProperty("Cookie", _session.getCookie());
            urlc.setRequestProperty("applicationName", "mobileClient");

            // Send POST data.
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            OutputStream outputStream = urlc.getOutputStream();
            String params = String.format("<?xml version=\"1.0\" ?><propertyupdate>%s</propertyupdate>", props);
            byte[] bytes = params.getBytes("UTF-8");
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();

        	responseCode = urlc.getResponseCode();

        }
        catch (MalformedURLException exc) {
			throw new DSException(28);
		}
        catch (IOException exc) {
            log.error("IOException", exc);
			throw new DSException(0);
        }

    	if (log.isDebugEnabled())
            log.debug("PROPPATCH response: " + Integer.toString(responseCode));

        // Retrieve the cookie.
    	String cookie = urlc.getHeaderField("Set-Cookie");
		// The server may renew the session cookie on any response, so it is stored before the
		// status check.
		if (cookie != null)
		{
			_session.setCookie(cookie);
		}

        // Check response code (200 OK or 207 Multi-Status).
        if (responseCode != HttpURLConnection.HTTP_OK &&
        	responseCode != 207)
        {
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				String errorResponse = urlc.getHeaderField("DocuShare-Error");
				boolean cookieExpired = errorResponse != null &&
										errorResponse.startsWith("Docushare session has expired");
				// An expired session is reported as an authentication error so the caller can log
				// in again.
				if (cookieExpired)
					throw new DSAuthenticationException("cookieExpired");
				else
					throw new DSAuthorizationException("");
			}
    		else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN ||
                     responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED)
        		throw new DSInvalidLicenseException("");
    		else
    			throw new DSException("Unexpected PROPPATCH response: " + Integer.toString(responseCode));
        }

        // Get the input stream.
        InputStream responseStream = null;
        try {
            // The response body is not parsed; a 200 or 207 status is taken as success.
            responseStream = urlc.getInputStream();
        }
        catch (IOException exc) {
            throw new DSException("Unable to parse PROPPATCH response");
        }

        if(log.isTraceEnabled() && _responseLogging) {
        	responseStream = logStream(responseStream, log);
        }
    	// The body is only opened to be logged when enabled, then closed to release the
    	// connection.
    	try { responseStream.close(); } catch(IOException exc) {}
   }
}
