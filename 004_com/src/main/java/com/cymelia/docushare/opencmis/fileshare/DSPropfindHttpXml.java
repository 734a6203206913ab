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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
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

/** A PROPFIND request. This class uses the DocuShare HTTP/XML API.
 */
public class DSPropfindHttpXml extends DSMethodHttpXml
{
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private DSSession _session = null;

    private String  _classScope = "";
    private String  _dscgi = "dscgi/ds.py/";
    private String  _depth = "0";
    private String  _language = null;
    private String  _resource = "";
    private DSHandle _latestVersionHandle = null;
    private DSHandle _preferredVersionHandle = null;
    private InetSocketAddress  _proxyAddress = null;
    private boolean _responseLogging = false;
    private Long    _schemaVersion = null;
    private String  _serverURL;
    private DSSelectSet _selectSet;
    private boolean _wantLatestVersionOfDocuments = false;

    /** A limit for skipCount.  (null if no limit)
     */
     private Integer _skipCount = null;


    /** A limit for maxCount.  (null if no limit)
     */
     private Integer _maxCount = null;

     /** Time that POST was submitted
      */
     private long _startTime;

    /* Creates a new Propfind HTTP/Xml request for the specified server and proxy.
    *
    *  @param serverURL is the URL for the server
    *  @param proxyAddress is the PROXY server IP/port information. Can be null if no proxy.
    */
   public DSPropfindHttpXml(String serverURL, InetSocketAddress proxyAddress)
   {
       _serverURL     = serverURL;
       _proxyAddress = proxyAddress;
   }

   /**
    * Creates a new Propfind XML request for the specified session. No resources
    * or props are specified yet.
    * @param dsSession is the session to query with.
    */
   public DSPropfindHttpXml(DSSession dsSession)
   {
       _session = dsSession;
   }

   /** Creates a new Propfind XML request that takes over the settings of a
    * Linkfind request.
    *
    * @param dsSession of the request.
    * @param linkfind is the request whose settings are copied (may be null).
    */
   public DSPropfindHttpXml(DSSession dsSession, DSLinkfindHttpXml linkfind)
   {
       _session = dsSession;
       
       if (null!=linkfind) {
           _classScope = linkfind.getClassScope();
           _depth = linkfind.getDepth();
           _resource = linkfind.getResource();
           _selectSet = linkfind.getProps();
           _language = linkfind.getAcceptLanguage();
       }
   }

   public String getAcceptLanguage()
   {
       return _language == null ? "en" : _language;
   }

   public String getClassScope()
   {
       return _classScope;
   }

   public String getDepth()
   {
       return _depth;
   }

   public Integer getMaxCount()
   {
       return _maxCount;
   }

   public Integer getSkipCount()
   {
       return _skipCount;
   }

   public DSSelectSet getProps()
   {
       return _selectSet;
   }

   public String getResource()
   {
       return _resource;
   }

   public Long getSchemaVersion()
   {
       return _schemaVersion;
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
    * Sets the Class Scope (see DSPropfindHttpXml.getClassScope()).
    * @param classScope of the query.
    */
   public void setClassScope(String classScope)
   {
       _classScope = classScope;
   }

   /**
    * Sets the Depth.
    * @param depth for this query (0 or 1).
    */
   public void setDepth(String depth)
   {
       _depth = depth;
   }

   /**
    * @param skipCount skip this many entries while gathering results
    *                  (assumes a depth of 1)
    * @param maxCount limit the number of results to maxcount
    */
   public void setLimit(int skipCount, int maxCount)
   {
       _skipCount = skipCount;
       _maxCount = maxCount;
   }

   /**
    * @param want true if we would like the latest versions of DSResultItems
    *
    */
   public void setWantLatestVersionOfDocuments(boolean want)
   {
       _wantLatestVersionOfDocuments = want;
   }

   /**
    * Sets the resource to query.
    * @param resource is the resource being queried.
    */
   public void setResource(String resource)
   {
       _resource = resource;
   }

   /**
    * Sets the desired properties to return.
    * @param selectSet is the properties to read in a query.
    */
   public void setProps(DSSelectSet selectSet)
   {
       _selectSet = selectSet;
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
    * Posts a Propfind request and returns the iterator.
    * @return resultIterator that is positioned before the first item iff OK.
    * @throws DSAuthorizationException if user is not authorized to access the resource.
    * @throws DSInvalidLicenseException if server doesn't have a valid license.
    * @throws DSException if unable to submit the request.
    */
   public DSResultIterator post() throws DSAuthorizationException, DSInvalidLicenseException, DSException
   {
       DSResultIterator resultIterator = null;

       /* Get the query result.
        */
       InputStream responseStream = submitPost();
       if(log.isTraceEnabled() && _responseLogging) {
           responseStream = logStream(responseStream, log);
       }

       resultIterator= new DSResultIterator();
       try {
           // The Saxon object-model factory is requested by URI because the casts to
           // XPathEvaluator and NodeInfo below only hold for Saxon's implementation; a different
           // factory would fail those casts.
           XPathFactory xpf = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
           XPath xpath = xpf.newXPath();
           List responses;

           /* Exclude the first response iff DEPTH is 1.
            */
           boolean bExcludeSelf = _depth.equals("1");

           // Find all response nodes.
           InputSource is = new InputSource(responseStream);
           SAXSource ss = new SAXSource(is);
           NodeInfo docNode =  ((XPathEvaluator)xpath).setSource(ss);

           // Set default namespace of DAV:
           ((XPathEvaluator)xpath).getStaticContext().setDefaultElementNamespace("DAV:");

           XPathExpression expr = xpath.compile("/multistatus/response");
           responses = (List)expr.evaluate(docNode, XPathConstants.NODESET);

           for (Iterator iter = responses.iterator(); iter.hasNext(); ) {
               NodeInfo response = (NodeInfo)iter.next();

               // A null handle drops the response entirely, so no result item is built for it.
               String handle = getHandle(xpath,response);
               if(null==handle) {
                   // skip responses without a handle
               } else {
                   if (bExcludeSelf && handle.equals(_resource))
                   {
                       /* Skip this response (assume it's the first response).
                        */
                       bExcludeSelf = false;
                   } else {
                       // Reset per response because getProperties fills this field as a side
                       // effect; without the reset, an item with no versions would inherit the
                       // previous item's latest version.
                       _latestVersionHandle = null;
                       _preferredVersionHandle = null;
                       List properties = getProperties(xpath, response);
                       /* Build a result item.
                        */
                       DSResultItem item = new DSResultItem(RepositoryModel.DOCUSHARE);
                       // If the handle cannot be parsed the item is still added, just without an
                       // object id.
                       DSHandle dsHandle = DSHandle.create(handle, null);
                       if (dsHandle != null)
                       {
                           // Only a Depth 1 query has a known parent, the queried resource; at
                           // Depth 0 the parent stays null.
                           DSHandle parent  = (_depth.equals("1") ? DSHandle.create(_resource, null) : null);
                           // The latest version handle is only attached to the object id when
                           // latest versions were requested, even though it may be computed for
                           // the select set.
                           item.setObjectId
                             (ObjectId.create(dsHandle, 
                                              _wantLatestVersionOfDocuments ? _latestVersionHandle : null,
                                              parent),
                                              _session);
                       }

                       item.setProperties(properties,xpath,_selectSet);

                       if (_latestVersionHandle != null) item.setLatestVersionHandle(_latestVersionHandle);
                       // _preferredVersionHandle is reset per response, so an item without
                       // versions gets no preferred version handle.
                       if (_preferredVersionHandle != null) item.setPreferredVersionHandle(_preferredVersionHandle);
                       resultIterator.add(item);
                   }
               }
           }
           if (log.isInfoEnabled()) {
               log.info("["+_startTime + "] Msecs to parse " + responses.size() + " responses: " +
                        (System.currentTimeMillis() - _startTime));
           }

       }
       catch (XPathException exc) {
           log.error("XPathException", exc);
           throw new DSException("Unable to parse PROPFIND response");
       }
       catch (XPathExpressionException exc) {
           log.error("XPathExpressionException", exc);
           throw new DSException("Unable to parse PROPFIND response");
       }
       catch (XPathFactoryConfigurationException e) {
           throw new DSException("Unable to create XML parser");
       }
       finally
       {
           // The response stream is closed on every path, including parse failures; close errors
           // are ignored because the result is already decided.
           try { responseStream.close(); } catch(IOException exc) {}
       }

       return resultIterator;
   }

   /**
    * Copies the raw node set into a typed list; a null input yields null rather than an empty
    * list.
    */
   private List<NodeInfo> copyNodeList(List nodeList) {
       List<NodeInfo> returnedList;

       if (null == nodeList) {
           return null;
       }

       int nCountNodes = nodeList.size();
       returnedList = new ArrayList<NodeInfo>(nCountNodes);

       for (int i = 0; i < nCountNodes; ++i) {
           returnedList.add((NodeInfo)nodeList.get(i));
       }

       return returnedList;
   }

   /* Gets the handle of the response.
    */
   private String getHandle(XPath xpath, NodeInfo response)
           throws XPathExpressionException
   {
       /* Get the handle (skip the prefix.)
        */
       String href   = (String)xpath.evaluate("href", response, XPathConstants.STRING);
       // Only the text after the last slash is kept, for example ".../PROPFIND/Document-12" gives
       // "Document-12"; an href without a slash is used whole.
       String handle = href.substring(href.lastIndexOf('/') + 1);
       return ConvertFromHttpXmlResource(handle);
   }

   /* Gets the properties of a response.
    * @param xpath is the XPath object used to query.
    * @param response is the response to query.
    * @return properties is the list of properties found in response.
    */
   private List<NodeInfo> getProperties(XPath xpath, NodeInfo response)
           throws DSAuthorizationException, DSInvalidLicenseException, DSException,
           XPathException, XPathExpressionException, XPathFactoryConfigurationException
   {
       List<NodeInfo> props;
       List<NodeInfo> versionNodeList;

       /* Iterate thru each property in the "propstat" node.
        */
       NodeInfo propstat = findGoodPropstat(xpath, response);

       /* Check that we found a propstat node.
        */
       if (propstat == null)
           return null;

       /* Get a list of the properties from the node set.
        */
       props = copyNodeList((List)xpath.evaluate("prop/*", propstat, XPathConstants.NODESET));

       // The versions node is present only when VERSIONS was in the select set; submitPost adds it
       // when latest versions are wanted.
       versionNodeList = getVersionNodeList(xpath,propstat);

       if(versionNodeList.size() > 0) {

           if (_selectSet.queryPreferredVersion()) {
               _preferredVersionHandle = getPreferredVersionHandle(xpath,versionNodeList);
           }
           if (_selectSet.queryLatestVersion() || _wantLatestVersionOfDocuments) {
               _latestVersionHandle = getLatestVersionHandle(xpath,versionNodeList);
           }

           if (_wantLatestVersionOfDocuments) {

               VersionPropertyHelper propHelper = new VersionPropertyHelper(_selectSet, props);
               DSSelectSet versionSelectSet = propHelper.getDSSelectSet();

               // A second PROPFIND is sent to the latest version's handle only for properties the
               // helper says must come from that version; its values then replace the ones read
               // from this response.
               if (versionSelectSet.getPropertyCount() > 0) {

                   DSPropfindHttpXml versionPropfind = new DSPropfindHttpXml(_session);

                   // This assumes getLatestVersionHandle found a version with a date after 1970; a
                   // null handle here throws a NullPointerException.
                   versionPropfind.setResource(_latestVersionHandle.toString());
                   versionPropfind.setProps(versionSelectSet);
                   versionPropfind.enableResponseLogging(true);

                   InputStream versionResponseStream = versionPropfind.submitPost();

                   XPathFactory xpf = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
                   XPath xpath_new = xpf.newXPath();
                   List responses;

                   // Find all response nodes.
                   InputSource is = new InputSource(versionResponseStream);
                   SAXSource ss = new SAXSource(is);
                   NodeInfo docNode =  ((XPathEvaluator)xpath_new).setSource(ss);

                   // Set default namespace of DAV:
                   ((XPathEvaluator)xpath_new).getStaticContext().setDefaultElementNamespace("DAV:");

                   responses = (List)xpath_new.evaluate("/multistatus/response", docNode, XPathConstants.NODESET);

                   // get the first (and presumed only) response
                   Iterator iter = responses.iterator();
                   // The request targets a single resource at Depth 0, so exactly one response is
                   // expected and only the first is read.
                   if (!iter.hasNext()) {
                       throw new DSException("internal error");
                   }
                   NodeInfo versionResponse = (NodeInfo)iter.next();

                   List<NodeInfo> versionNodes = versionPropfind.getProperties(xpath_new, versionResponse);

                   for(NodeInfo itemToUpdate : versionNodes) {
                       propHelper.update(DSPropertyName.create(itemToUpdate.getLocalPart(),
                                                               RepositoryModel.DOCUSHARE),
                                         itemToUpdate);
                   }

                   // Not reached if parsing above throws, in which case this stream is left open.
                   try { versionResponseStream.close(); } catch(IOException exc) {}
               }

               props = propHelper.getDSPropValues();
           }
       }

       return props;
   }

   /* Finds a good propstat.
    */
   private NodeInfo findGoodPropstat(XPath xpath, NodeInfo response)
           throws XPathExpressionException
   {
       NodeInfo        propstat = null;
       List propstats = (List)xpath.evaluate("propstat", response, XPathConstants.NODESET);
       for (Iterator jter = propstats.iterator(); jter.hasNext(); ) {
           propstat=(NodeInfo)jter.next();
           String status = (String)xpath.evaluate("status", propstat, XPathConstants.STRING);
           // Only the first propstat whose status starts with "HTTP/1.1 200" is used; propstats
           // for failed properties are ignored.
           if (status.startsWith("HTTP/1.1 200"))
               return propstat;
       }
       return null;
   }

   /* Submits the POST request.
    */
   private InputStream submitPost()
           throws DSAuthorizationException, DSInvalidLicenseException, DSException
   {
       URL url = null;
       HttpURLConnection urlc = null;
       int responseCode = 0;

       /* Build the list of properties to return. If the latest versions of
        * documents are wanted, we add "versions" which will enable us to query
        * on preferred and latest version.
        */
       DSSelectSet selectSetCopy = new DSSelectSet(_selectSet);

       if (_wantLatestVersionOfDocuments) {
           selectSetCopy.add(DSPropertyID.VERSIONS);
       }

       if (_session != null && !_session.getExposeAbstractProperty()) {
           selectSetCopy.remove(DSPropertyName.ABSTRACT);
       }

       String        props = selectSetCopy.getXMLString();
       String        limit = getLimit();

       try {

           // A session, when present, supplies the server URL and proxy; the fields set by the
           // server/proxy constructor are used only without a session.
           String serverURL = _session == null ? _serverURL : _session.getServer().getServerURL();
           // Make sure serverURL has a trailing slash
           if (!serverURL.endsWith("/")) {
               serverURL += "/";
           }
           String propfindURL = serverURL + _dscgi + "PROPFIND";

           if (_resource != null && _resource.length() > 0) {
               propfindURL += "/" + ConvertToHttpXmlResource(_resource);
           }

           if (log.isDebugEnabled())
               log.debug("PROPFIND request URL: " + propfindURL);

           url = new URL(propfindURL);
           InetSocketAddress proxyAddress = _session == null ? _proxyAddress : _session.getServer().getProxy();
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
           urlc.setRequestProperty("DocuShare-Version", "6.3");
           urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
           urlc.setRequestProperty("Accept-Language", getAcceptLanguage());
           urlc.setRequestProperty("Accept", "*/*, text/xml");
           if (_classScope.length() > 0) {
               urlc.setRequestProperty("DS-Class-Scope", _classScope);

               if (log.isDebugEnabled()) {
                   log.debug("PROPFIND request scope: " + _classScope);
               }

           }
           if (_session != null) {
               urlc.setRequestProperty("Cookie", _session.getCookie());
           }
           urlc.setRequestProperty("applicationName", "mobileClient");

           Long requestID = _session == null ? null : _session.getRequestID();

           // Send POST data.
           urlc.setDoInput(true);
           urlc.setDoOutput(true);
           OutputStream outputStream = urlc.getOutputStream();
           // The limit element comes before the properties; it is empty unless both counts are set
           // and depth is not "0".
           String params = String.format("<?xml version=\"1.0\" ?><propfind>%s%s</propfind>", limit, props);
           byte[] bytes = params.getBytes("UTF-8");
           outputStream.write(bytes);
           outputStream.flush();
           outputStream.close();
           // The start time is taken after the body is sent, so the parse timing logged in post
           // includes the wait for the server.
           _startTime = System.currentTimeMillis();
           if (log.isDebugEnabled())
               log.debug("["+_startTime + "] PROPFIND request params: " + params);

           if (requestID != null && log.isInfoEnabled()) {
               log.info("Http/Xml request sent["+ requestID.toString() + "] Elapsed ms since CMIS request: " +
                        (System.currentTimeMillis() - requestID.longValue()));
           }

       	   responseCode = urlc.getResponseCode();

           if (requestID != null && log.isInfoEnabled()) {
               log.info("Http/Xml response received["+ requestID.toString() + "] Elapsed ms since CMIS request: " +
                        (System.currentTimeMillis() - requestID.longValue()));
           }

       }
       catch (MalformedURLException exc) {
           throw new DSException(28);
       }
       catch (IOException exc) {
           log.error("IOException", exc);
           throw new DSException(0);
       }

       if (log.isDebugEnabled())
           log.debug("PROPFIND response: " + Integer.toString(responseCode));

       // Retrieve the cookie.
       String cookie = urlc.getHeaderField("Set-Cookie");
       if (cookie != null && _session != null)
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
               // An expired session is signalled as an authentication error so the caller can log
               // in again; other 401 responses are authorization failures.
               if (cookieExpired)
                   throw new DSAuthenticationException("cookieExpired");
               else
                   throw new DSAuthorizationException("");
           }
           else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN ||
                    responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED)
               throw new DSInvalidLicenseException("");
           else
           {
               if (log.isErrorEnabled()) {
                   log.error("PROPFIND resource:" + (_resource == null ? "null" : _resource));
                   log.error("PROPFIND request:" + props);
               }
               throw new DSException("Unexpected PROPFIND response: " + Integer.toString(responseCode));
           }
       }
       else {
           String schemaVersion = urlc.getHeaderField("DocuShare-Schema-Version");
           if (schemaVersion != null && schemaVersion.length() > 0) {
               if (log.isDebugEnabled()) {
                   log.debug("DocuShare-Schema-Version: " + schemaVersion);
               }
               // A non-numeric header makes new Long throw NumberFormatException, which is not
               // caught here.
               _schemaVersion = new Long(schemaVersion);
           }
       }

       // Get the input stream.
       try {
           InputStream iStream = urlc.getInputStream();
           return iStream;
       }
       catch (IOException exc) {
           throw new DSException("Unable to get PROPFIND response");
       }
   }

   private List<NodeInfo> getVersionNodeList(XPath xpath, NodeInfo propstat)
           throws XPathExpressionException
   {
       return (List)xpath.evaluate("prop/versions/version", propstat, XPathConstants.NODESET);
   }

   /**
    * This method is passed a list of version NodeInfo objects that describe the versions
    * of a single document.  It finds the one that has the <isPreferred> sub-node, and
    * builds a DSHandle from the <dsref handle="xxxxx"> attribute.
    * 
    * @param xpath
    * @param versionList
    * @return DSHandle for the preferred version;  null if not found
    * @throws XPathExpressionException
    */
   private DSHandle getPreferredVersionHandle(XPath xpath,List<NodeInfo> versionList)
           throws XPathExpressionException
   {
       DSHandle dsHandle = null;

       for(NodeInfo versionNode : versionList) {
           NodeInfo isPreferred = (NodeInfo)xpath.evaluate("ispreferred",versionNode,XPathConstants.NODE);
           if(null!=isPreferred) {
               String dsHandleString = xpath.evaluate("dsref/@handle",versionNode);
               dsHandle = DSHandle.create(dsHandleString, null);
               break;
           }
       }

       return dsHandle;
   }

   /**
    * This method is passed a list of version NodeInfo objects that describe the versions
    * of a single document.  It finds the one that has the latest <date> sub-node, and
    * builds a DSHandle from the <dsref handle="xxxxx"> attribute.
    * 
    * @param xpath
    * @param versionList
    * @return DSHandle for the latest version;  null if not found
    * @throws XPathExpressionException
    */
   private DSHandle getLatestVersionHandle(XPath xpath,List<NodeInfo> versionList)
           throws XPathExpressionException
   {
       String checkedInDateString;
       Calendar cal;
       Date dateOfThisVersion;
       String dsHandleString;

       DSHandle dsHandle = null;
       // Only dates strictly after the epoch count, and on equal dates the first version wins.
       Date     latestDate = new Date(0); // Start in 1970

       for(NodeInfo versionNode : versionList) {

           // A version without a parseable date makes parseDateTime throw
           // IllegalArgumentException, which aborts the whole parse.
           checkedInDateString = xpath.evaluate("date/text()",versionNode);
           cal = javax.xml.bind.DatatypeConverter.parseDateTime(checkedInDateString);
           dateOfThisVersion = cal.getTime();
           
           if(dateOfThisVersion.after(latestDate)) {
               dsHandleString = xpath.evaluate("dsref/@handle",versionNode);
               dsHandle = DSHandle.create(dsHandleString, null);
               latestDate = dateOfThisVersion;
           }
       }

       return dsHandle;
   }
   
   private String getLimit()
   {
       log.debug("_skipCount:" + ( null==_skipCount ? "null" : Integer.valueOf(_skipCount).toString()));
       log.debug("_maxCount:" + ( null==_maxCount ? "null" : Integer.valueOf(_maxCount).toString()));
       log.debug("_depth:" + ( null==_depth ? "null" : _depth ));

       // Paging is only sent when both counts were set through setLimit and depth is not "0",
       // because a single resource has nothing to page.
       return ( (null != _skipCount) && (null != _maxCount) ) &&
              ! _depth.equals("0")
              ? String.format("<limit><pageoffset>%s</pageoffset><pageresults>%s</pageresults></limit>",
                              _skipCount.toString(), _maxCount.toString())
              : "";
   }

}
