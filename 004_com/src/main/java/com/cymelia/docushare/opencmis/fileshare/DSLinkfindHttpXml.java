package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.xpath.XPathEvaluator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This internal utility class generates an HTTP LINKFIND request.  It
 * uses a slightly extended form of HTTP PROPFIND that returns
 * LINKFIND information instead of PROPFIND information.  In all other
 * ways it is similar to {@link DSPropfindHttpXml}, and indeed
 * {@link DSLinkfindHttpXml} takes a {@link DSPropfindHttpXml} as a
 * parameter to its constructor.  This parameter specifies the common
 * properties of the request.
 *
 */

public class DSLinkfindHttpXml extends DSMethodHttpXml
{
	/**
	 * Only post and submitPost read the other fields; getters and setters just hold request
	 * settings between calls.
	 */
	private final Logger log = LoggerFactory.getLogger(getClass().getName());
	private DSSession _session = null;
	private String _classScope = "";
	private String _dscgi = "dscgi/ds.py/";
	private String _depth = "0";
	private String _resource = "";
	private String _language = null;
	private String _links = "";
	private boolean _responseLogging = false;
	private String _serverURL;
	private DSSelectSet _selectSet;
	private Integer _maxCount = null;
	private Integer _skipCount = null;
	
	/**
	 * Create a DSLinkfindHttpXml with default values
	 *
	 * @param dsSession the DSSession used to talk to the server
	 */
	public DSLinkfindHttpXml(DSSession dsSession)
	{
		_session = dsSession;
	}
	
	/**
	 * Create a DSLinkfindHttpXml based on a DSPropfindHttpXml
	 *
	 * @param dsSession the DSSession used to talk to the server
	 * @param propfind the DSPropfindHttpXml whose properties are used
	 */
	public DSLinkfindHttpXml(DSSession dsSession, DSPropfindHttpXml propfind)
	{
		_session = dsSession;
		if (propfind != null)
		{
			_classScope = propfind.getClassScope();
			_depth = propfind.getDepth();
			_skipCount = propfind.getSkipCount();
			_maxCount = propfind.getMaxCount();
			_resource = propfind.getResource();
			_selectSet = propfind.getProps();
			_language = propfind.getAcceptLanguage();
		}
	}
	
	/**
	 * Get Accept-Language HTTP header value
	 *
	 * @return Accept-Language value.  NULL means no language specified
	 */
	public String getAcceptLanguage() { return _language; }
	
	/**
	 * Get DS-Class-Scope HTTP header value
	 *
	 * @return DS-Class-Scope value.  NULL means no scope applied
	 */
	public String getClassScope()
	{
		return _classScope;
	}
	
	/**
	 * Get Depth HTTP header value
	 *
	 * @return Depth value
	 */
	public String getDepth()
	{
		return _depth;
	}
	
	/**
	 * Get properties listed in LINKFIND POST body
	 *
	 * @return the {@link DSSelectSet} listing the desired properties
	 */
	public DSSelectSet getProps() { return _selectSet; }
	
	/**
	 * Get LINKFIND URL resource
	 *
	 * @return resource
	 */
	public String getResource()
	{
		return _resource;
	}
	
	/**
	 * Set Accept-Language HTTP header value
	 *
	 * @param language new value for Accept-Language
	 */
	public void setAcceptLanguage(String language) { _language = language; }
	
	/**
	 * Set DS-Class-Scope HTTP header value
	 *
	 * @param classScope new value for DS-Class-Scope
	 */
	public void setClassScope(String classScope)
	{
		_classScope = classScope;
	}
	
	/**
	 * Set Depth HTTP header value
	 *
	 * @param depth new value for Depth
	 */
	public void setDepth(String depth)
	{
		_depth = depth;
	}
	
	/**
	 * Set properties listed in LINKFIND POST body
	 *
	 * @param selectSet new {@link DSSelectSet} listing the desired
	 * properties
	 */
	public void setProps(DSSelectSet selectSet)
	{
		_selectSet = selectSet;
	}
	
	/**
	 * Set LINKFIND URL resource
	 *
	 * @param resource new resource
	 */
	public void setResource(String resource)
	{
		_resource = resource;
	}
	
	/**
	 * Turn on/off response logging
	 *
	 * @param enable true to turn on, false to turn off
	 */
	public void enableResponseLogging(boolean enable)
	{
		_responseLogging = enable;
	}
	
	/**
	 * Send a LINKFIND request and get result
	 *
	 * @param resultIterator return the LINKFIND result here
	 * @throws DSAuthorizationException
	 * @throws DSException LINKFIND error
	 */
	public void post(DSResultIterator resultIterator) throws DSAuthorizationException, DSInvalidLicenseException, DSException
	{
		// The request is sent and the status checked before parsing starts, so HTTP errors never
		// reach the XPath code.
		InputStream responseStream = submitPost();
		
		// Log raw XML if logging turned on at appropriate level and we are specifically
		// dumping responses into the log
		if (log.isTraceEnabled() && _responseLogging)
			responseStream = logStream(responseStream, log);
		
		try
		{
			// Use Saxon
			XPathFactory xpf = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
    		// The casts to XPathEvaluator below depend on the factory being the Saxon one asked
    		// for above.
    		XPath xpath = xpf.newXPath();

    		// If we're looking at a collection and requesting Children, we will be seeing
    		// (at least) one response that is for the collection (ie, self) and we do not
    		// want that data.  Set bExcludeSelf to TRUE and we will ignore that result
    		boolean bExcludeSelf = _depth.equals("1");
    		
			InputSource is = new InputSource(responseStream);
	    	SAXSource ss = new SAXSource(createXMLReader(), is);
    		NodeInfo docNode = ((XPathEvaluator)xpath).setSource(ss);
    		
    		// Set default namespace to be "DAV:" so we do not have to prefix
    		// element names in our XPath
    		((XPathEvaluator)xpath).getStaticContext().setDefaultElementNamespace("DAV:");
    		
    		// Create XPathExpression object
    		XPathExpression expr = xpath.compile("/multistatus/response");
    		
    		// Evaluate expr against input document; result will be a List of NodeInfo
    		@SuppressWarnings({ "unchecked"})
			List<NodeInfo> responses = (List<NodeInfo>)expr.evaluate(docNode, XPathConstants.NODESET);

    		// Each response element becomes at most one result item; responses without a handle
    		// add nothing.
    		for (NodeInfo response : responses)
    		{
    			// If we cannot find the handle, we can do nothing with this response, so
    			// just ignore it
    			String handle = getHandle(xpath, response);
    			if (handle == null)
    				continue;
    			
    			// If we're excluding self and this is self, just ignore this response
    			// from now on
    			if (bExcludeSelf && handle.equals(_resource))
    			{
    				// Self is skipped only once; later responses with the same handle are kept.
    				bExcludeSelf = false;
    				continue;
    			}
    			
    			// Get the links (but be defensive: result may be null)
    			List<NodeInfo> links = getLinks(xpath, response);
    			
    			// Finally, we have everything we need to create a DSResultItem
    			DSResultItem item = new DSResultItem(RepositoryModel.DOCUSHARE);
    			// For a depth-one request the parent is the requested collection, whether or not
    			// self has been seen yet; otherwise parent stays null.
    			DSHandle parent = _depth.equals("1") ? DSHandle.create(_resource, null) : null;
    			item.setObjectId(ObjectId.create(DSHandle.create(handle, null), null, parent), _session);
    			item.setLinks(links, xpath);
    			
               	resultIterator.add(item);
    		}
		}
		catch (XPathException e)
		{
			// Parse failures lose the original exception; only a fixed message is reported.
			throw new DSException("Unable to parse PROPFIND response");
		}
		catch (XPathExpressionException e)
		{	
			throw new DSException("Unable to parse PROPFIND response");
		}
		catch (XPathFactoryConfigurationException e)
		{	
			throw new DSException("Unable to create XML parser");
		}
		catch (ParserConfigurationException e)
		{	
			throw new DSException("Unable to create XML parser");
		}
		catch (SAXException e)
		{	
			throw new DSException("Unable to create XML parser");
		}
		finally
		{
			try
			{
				// Close errors are ignored so they cannot hide a result or an earlier exception.
				responseStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * External entities and external DTDs are turned off so parsing the server reply never fetches
	 * other resources.
	 */
	private XMLReader createXMLReader() throws ParserConfigurationException, SAXException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf.newSAXParser().getXMLReader();
	}
	
	/**
	 * Returns a separate ArrayList so the result does not share the list XPath returned; null in
	 * gives null out.
	 */
	private List<NodeInfo> copyNodeList(List<NodeInfo> nodeList)
	{
		// Defensive against no nodes
		if (nodeList == null)
			return null;
		
		// Copy incoming list to outgoing list
		int nCountNodes = nodeList.size();
		ArrayList<NodeInfo> returnedList = new ArrayList<NodeInfo>(nCountNodes);
		for (int i = 0; i < nCountNodes; i++)
			returnedList.add(nodeList.get(i));
		
		return returnedList;
	}
	
	private String getHandle(XPath xpath, NodeInfo response) throws XPathExpressionException
	{
		// Get href value
		String href = (String)xpath.evaluate("href", response, XPathConstants.STRING);
		
		// Extract handle from href; but convert from HttpXml
		String handle = href.substring(href.lastIndexOf('/') + 1);
		return ConvertFromHttpXmlResource(handle);
	}


	private List<NodeInfo> getLinks(XPath xpath, NodeInfo response) throws DSAuthorizationException, DSInvalidLicenseException, DSException, XPathExpressionException
	{
		NodeInfo linkstat = findGoodLinkstat(xpath, response);
		if (linkstat == null)
			return null;
		
		// Get the links (but be defensive: result may be null)
		return copyNodeList((List<NodeInfo>)xpath.evaluate("links/*", linkstat, XPathConstants.NODESET));
	}
	
	/**
	 * Returns the first linkstat whose status starts with "HTTP/1.1 200", or null if none do.
	 */
	private NodeInfo findGoodLinkstat(XPath xpath, NodeInfo response) throws XPathExpressionException
	{
		NodeInfo goodLinkstat = null;

		// Search to find the good status
		@SuppressWarnings({ "unchecked"})
		List<NodeInfo> linkstats = (List<NodeInfo>)xpath.evaluate("linkstat", response, XPathConstants.NODESET);
		for (NodeInfo linkstat : linkstats)
		{
			String status = (String)xpath.evaluate("status", linkstat, XPathConstants.STRING);
			// Matches on the status-line prefix, so a server that sends HTTP/1.0 lines is never
			// counted as a success.
			if (status.startsWith("HTTP/1.1 200"))
			{
				goodLinkstat = linkstat;
				break;
			}
		}
		
		return goodLinkstat;
	}
	
	private InputStream submitPost() throws DSAuthorizationException, DSInvalidLicenseException, DSException
	{
		URL url = null;
		HttpURLConnection urlc = null;
		int responseCode = 0;
		
		// _selectSet must be set before posting, either by the DSPropfindHttpXml constructor or by
		// setProps; a null set fails here before any connection is opened.
		_links = _selectSet.getLinksXMLString();
		String limit = getLimit();
		
		try
		{
			// With no session the server URL comes from _serverURL, but the proxy and cookie
			// lookups below still go through _session.
			String serverURL = (_session == null) ? _serverURL : _session.getServer().getServerURL();
			if (!serverURL.endsWith("/"))
				serverURL += "/";
			String propfindURL = serverURL + _dscgi + "PROPFIND";
			// An empty or null resource posts to the bare PROPFIND endpoint; otherwise a Document-
			// prefix is rewritten to File- for the wire form.
			if ((_resource != null) && (_resource.length() > 0))
				propfindURL += "/" + ConvertToHttpXmlResource(_resource);

			// Log the URL at debug level
			if (log.isDebugEnabled())
				log.debug("PROPFIND request URL: " + propfindURL);
 			
			// Log the links at debug level
			if (log.isDebugEnabled())
				log.debug("PROPFIND request links: " + _links);
			
			// Log the limit at debug level
			if (log.isDebugEnabled() && (limit.length() > 0))
				log.debug("PROPFIND request limit: " + limit);
			
			url = new URL(propfindURL);
			
			InetSocketAddress proxyAddress = _session.getServer().getProxy();
			if (proxyAddress != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
				urlc = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlc = (HttpURLConnection) url.openConnection();
			}
			urlc.setRequestMethod("POST");
			
			urlc.setRequestProperty("Content-Type", "text/xml");
			urlc.setRequestProperty("Depth", _depth);
			urlc.setRequestProperty("DocuShare-Version", "6.3");
			urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
			// Falls back to "en" when no language was given, so the header is always sent.
			urlc.setRequestProperty("Accept-Language", (_language == null) ? "en" : _language);
			
			// Accept */* and text/xml
			urlc.setRequestProperty("Accept", "*/*, text/xml");
			
			// _classScope can be set to null through setClassScope, which makes this length check
			// throw.
			if (_classScope.length() > 0)
				urlc.setRequestProperty("DS-Class-Scope", _classScope);
			urlc.setRequestProperty("Cookie", _session.getCookie());
			urlc.setRequestProperty("applicationName", "mobileClient");
			urlc.setDoInput(true);
			urlc.setDoOutput(true);
			
			OutputStream outputStream = urlc.getOutputStream();
			// The limit element, when present, comes before the link list inside the propfind
			// body.
			String params = String.format("<?xml version=\"1.0\" ?><propfind>%s%s</propfind>", limit, _links);
			byte[] bytes = params.getBytes("UTF-8");
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
			
			// Any IOException up to here is logged and mapped to DSException(0); a bad URL maps to
			// DSException(28).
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
			log.debug("PROPFIND response: " + Integer.toString(responseCode));

		// save session cookie, if sent
		String cookie = urlc.getHeaderField("Set-Cookie");
		if (cookie != null) _session.setCookie(cookie);
		
		// 207 Multi-Status is the usual reply to a PROPFIND; 200 is also accepted.
		if (responseCode == 200 || responseCode == 207)
		{
			// Success!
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
			throw new DSInvalidLicenseException("");
		}
		else
			throw new DSException("Unexpected PROPFIND response: " + Integer.toString(responseCode));

		try
		{
			// The caller owns the returned stream; post closes it in its finally block.
			InputStream iStream = urlc.getInputStream();
			return iStream;
		}
		catch (IOException e)
		{	
			throw new DSException("Unable to get LINKFIND response");
		}
	}
	
	private String getLimit()
	{
		// Paging is sent only when both counts are set and depth is not "0"; for example skip 20,
		// max 10 at depth "1" gives pageoffset 20 and pageresults 10.
		return ((_skipCount != null) && (_maxCount != null) && !_depth.equals("0")) ? String.format("<limit><pageoffset>%s</pageoffset><pageresults>%s</pageresults></limit>", _skipCount.toString(), _maxCount.toString()) : "";
	}
}
