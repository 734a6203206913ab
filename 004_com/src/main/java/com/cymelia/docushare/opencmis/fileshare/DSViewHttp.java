/*
 * Fetches a view of a content item from the server with an HTTP GET, using the session's server
 * URL, proxy and cookie. Callers set the content source, and optionally the language, before
 * calling get; the request path is the server URL followed by "spyglass/falcon/View/" and the
 * source handle's string form. Status 200 returns the response body stream for the caller to read
 * and close; 401 becomes an authentication error when the server says the session expired and an
 * authorization error otherwise, 402 and 403 become a license error, and any other code becomes a
 * DSException.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSViewHttp
{
	private final Logger log = LoggerFactory.getLogger(getClass().getName());
	/**
	 * Sent unchanged as the Accept header of every view request.
	 */
	private final String _acceptHeaderValue =
			"image/gif, image/jpeg, image/pjpeg, application/x-ms-application, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-ms-xbap, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*";
	private DSSession _session = null;
	private DSHandle _contentSource = null;
	private String _language = null;
	private String _serverURL;
	private DSSelectSet _selectSet;
	/**
	 * Path segment appended after the server URL and before "View/".
	 */
	private String _falconpath = "spyglass/falcon/";

	// ---------------------------------------------------------------------------------
	// construction
	// ---------------------------------------------------------------------------------

	public DSViewHttp(DSSession dsSession)
	{
		_session = dsSession;
	}

	// ---------------------------------------------------------------------------------
	// public
	// ---------------------------------------------------------------------------------

	public void setAcceptLanguage(String language)
	{
		_language = language;
	}

	public void setContentSource(DSHandle source)
	{
		_contentSource = source;
	}

	/**
	 * Returns the view stream from the server.
	 * 
	 * @param offset not used
	 * @param length not used
	 * @return the response stream of the view request
	 */
	public InputStream get(BigInteger offset, BigInteger length)
			throws DSAuthorizationException, DSInvalidLicenseException, DSException
	{
		String getURL = null;
        URL url = null;
		HttpURLConnection urlc = null;
        InputStream inputStream = null;
        int responseCode = 0;
        try
        {
        	String serverURL = _session.getServer().getServerURL();
        	// Adds the missing slash so the base and the view path join with exactly one
        	// separator.
        	if (!serverURL.endsWith("/"))
        	{
        		serverURL += "/";
        	}
        	getURL = serverURL + _falconpath + "View/" + _contentSource;
            if (log.isDebugEnabled()) { log.debug("GET request: " + getURL); }
            url = new URL(getURL);
			InetSocketAddress proxyAddress = _session.getServer().getProxy();
			// With a proxy address configured on the server, the connection goes through it as an
			// HTTP proxy; otherwise it connects directly.
			if (proxyAddress != null)
			{
	            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
	            urlc = (HttpURLConnection) url.openConnection(proxy);
			}
			else
			{
	            urlc = (HttpURLConnection) url.openConnection();
			}
            urlc.setRequestMethod("GET");
            urlc.setRequestProperty("User-Agent", "Mozilla/4.0");
            // Falls back to "en" when no language was set.
            urlc.setRequestProperty("Accept-Language", ((_language == null) ? "en" : _language));
            urlc.setRequestProperty("Accept", _acceptHeaderValue);
            // The session cookie is what authenticates the request to the server.
            urlc.setRequestProperty("Cookie", _session.getCookie());
            urlc.setRequestProperty("applicationName", "mobileClient");
            urlc.setDoInput(true);
            // An error status is left to the status checks below, since getInputStream would
            // throw on it.
            responseCode = urlc.getResponseCode();
            inputStream = (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) ? urlc.getInputStream() : null;
		}
        catch (MalformedURLException e)
        {
        	throw new DSException(28);
        }
		catch (IOException e)
		{
        	log.error("IOException", e);
			// Any I/O failure, such as a refused connection, is logged with its stack trace before
			// being wrapped.
			throw new DSException(0);
		}
        if (log.isDebugEnabled()) { log.debug("GET response: " + Integer.toString(responseCode)); }
        // Every code other than 200 fails here, including other 2xx codes: a 204 ends as
        // "Unexpected GET response: 204".
        if (responseCode != HttpURLConnection.HTTP_OK)
        {
        	if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        	{
        		String errorResponse = urlc.getHeaderField("DocuShare-Error");
        		// Only a DocuShare-Error header starting with the session-expired text counts as
        		// an expired cookie; a missing or different header means the user lacks access.
        		boolean cookieExpired = (errorResponse != null) &&
        				errorResponse.startsWith("Docushare session has expired");
        		if (cookieExpired)
        		{
        			throw new DSAuthenticationException("cookieExpired");
        		}
        		else
        		{
        			throw new DSAuthorizationException("");
        		}
        	}
        	else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED)
        	{
        		throw new DSInvalidLicenseException("");
        	}
        	else
        	{
    			throw new DSException("Unexpected GET response: " + Integer.toString(responseCode));
        	}
        }
        return inputStream;
	}
}
