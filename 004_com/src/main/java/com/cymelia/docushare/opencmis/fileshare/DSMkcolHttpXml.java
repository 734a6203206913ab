package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This internal utility class generates an HTTP MKCOL request.  It works
 * much as a proppatch method and indeed it uses a properties collection
 * just like PROPPATCH does.  The handle of the newly created folder is
 * returned from the DocuShare-handle response header.
 *
 */

public class DSMkcolHttpXml extends DSMethodHttpXml
{
	/**
	 * A MKCOL needs the destination and props set before post; the target class is optional.
	 */
	private final Logger log = LoggerFactory.getLogger(getClass().getName());
	private DSSession _session = null;
	private String _dscgi = "dscgi/ds.py/";
	private DSHandle _destination = null;
	private String _language = null;
	private DSProperties _props = null;
	private String _serverURL;
	private DSClassName _targetClass = null;
	
	/**
	 * Create a DSMkcolHttpXml with default values
	 *
	 * @param dsSession the DSSession used to talk to the server
	 */
	public DSMkcolHttpXml(DSSession dsSession)
	{
		_session = dsSession;
	}
	
	/**
	 * Set Accept-Language HTTP header value
	 *
	 * @param language new value for Accept-Language
	 */
	public void setAcceptLanguage(String language) { _language = language; }
	
	/**
	 * Set the resource that will be the parent of the candidate
	 * folder which will be created
	 *
	 * @param destination new resource
	 */
	public void setDestination(DSHandle destination)
	{
		_destination = destination;
	}
	
	/**
	 * Set properties listed in MKCOL POST body
	 *
	 * @param props new {@link DSProperties} listing the desired properties
	 */
	public void setProps(DSProperties props) throws DSException
	{
		_props = props;
	}
	
	/**
	 * Set the target class for the new folder
	 *
	 * @param targetClass DSClassName for the new folder
	 */
	public void setTargetClass(DSClassName targetClass)
	{
		_targetClass = targetClass;
	}
	
	/**
	 * Send a MKCOL request and get result
	 *
	 * @return DSHandle that corresponds to the new folder
	 * @throws DSAuthorizationException
	 * @throws DSException MKCOL error
	 */
	public DSHandle post() throws DSAuthorizationException, DSInvalidLicenseException, DSException
	{
		URL url = null;
		HttpURLConnection urlc = null;
		int responseCode = 0;
		
		// Requires setProps first; a null property set fails here before any connection is opened.
		String props = _props.getXMLString();
		
		try
		{
			String serverURL = (_session == null) ? _serverURL : _session.getServer().getServerURL();
			if (!serverURL.endsWith("/"))
				serverURL += "/";
			String targetClassQualifier = "";
			if (_targetClass != null)
				targetClassQualifier = "/" + _targetClass.toString();
			// The URL is the parent handle plus, optionally, the class, for example
			// ".../MKCOL/Collection-12/Collection".
			String mkcolURL = serverURL + _dscgi + "MKCOL/" + _destination.toString() + targetClassQualifier;

			// Log the URL at debug level
			if (log.isDebugEnabled())
				log.debug("MKCOL request URL: " + mkcolURL);
 			
			// Log the properties at debug level
			if (log.isDebugEnabled())
				log.debug("MKCOL request body: " + props);
			
			url = new URL(mkcolURL);

			InetSocketAddress proxyAddress = _session.getServer().getProxy();
			if (proxyAddress != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
				urlc = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlc = (HttpURLConnection) url.openConnection();
			}

			urlc.setRequestMethod("POST");
			urlc.setRequestProperty("Content-Type", "text/xml");
			// This request sends version 5.0 in the DocuShare-Version header, while LINKFIND sends
			// 6.3.
			urlc.setRequestProperty("DocuShare-Version", "5.0");
			urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
			
			urlc.setRequestProperty("Accept-Language", (_language == null) ? "en" : _language);
			
			// Accept */* and text/xml
			urlc.setRequestProperty("Accept", "*/*, text/xml");
			
			urlc.setRequestProperty("Cookie", _session.getCookie());
			urlc.setRequestProperty("applicationName", "mobileClient");
			urlc.setDoInput(true);
			urlc.setDoOutput(true);
			
			OutputStream outputStream = urlc.getOutputStream();
			// The properties are wrapped as a PROPPATCH-style propertyupdate/set body.
			String params = String.format("<?xml version=\"1.0\" ?><propertyupdate><set>%s</set></propertyupdate>", props);
			byte[] bytes = params.getBytes("UTF-8");
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
			
			responseCode = urlc.getResponseCode();
		}
		catch (MalformedURLException e)
		{
			throw new DSException(28);
		}
		catch (IOException e)
		{
			log.error("IOException", e);
			throw new DSException(0);
		}

		// Log response code at debug level
		if (log.isDebugEnabled())
			log.debug("MKCOL response: " + Integer.toString(responseCode));

		// save session cookie, if sent
		String cookie = urlc.getHeaderField("Set-Cookie");
		if (cookie != null) _session.setCookie(cookie);
		
		// Only 201 Created counts as success; 200 or 207 fall through to the unexpected-response
		// error.
		if (responseCode == 201)
		{
			// Success
		}
		else if (responseCode == 401)
		{
			// Check for cookie expired	
			String errorResponse = urlc.getHeaderField("DocuShare-Error"); 
			// Only an expired-session header turns a 401 into DSAuthenticationException; any other
			// 401 is an authorization failure.
			boolean cookieExpired = errorResponse != null && errorResponse.startsWith("Docushare session has expired");
	
			if (cookieExpired)
				throw new DSAuthenticationException("cookieExpired");
			else
				throw new DSAuthorizationException("");
		}
		else if (responseCode == 403 || responseCode == 402)
		{
			// Both 402 and 403 are reported as a licence problem.
			throw new DSInvalidLicenseException("");
		}
		else
		{
			if (log.isErrorEnabled())
			{
				// The target path and body are logged only for unexpected codes, to help diagnose
				// a rejected create.
				log.error("MKCOL resource:" + _destination.toString() + ((_targetClass == null) ? "" : "/" + _targetClass.toString()));
				log.error("MKCOL request:" + props);
			}
			
			throw new DSException("Unexpected MKCOL response: " + Integer.toString(responseCode));
		}
		
		// The response header should contain the handle for the new folder
		String createdHandle = urlc.getHeaderField("DocuShare-handle");
		// A 201 without a DocuShare-handle header still fails, since the new folder could not be
		// found.
		if (createdHandle == null || createdHandle.length() == 0)
			throw new DSException("Handle missing from MKCOL response");
		
		// Finally, we have found the handle of the new folder; use it
		// to create a DSHandle and return it to the caller
		if (log.isDebugEnabled())
			log.debug("DSMkcolHttpXml.post returning " + createdHandle);
		return DSHandle.create(createdHandle, null);
	}
}
