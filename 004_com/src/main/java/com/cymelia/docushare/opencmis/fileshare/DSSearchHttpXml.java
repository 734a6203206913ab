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

/**
 * Class to perform search for children objects
 * This is more complicated since request is relatively complicated
 * and response contains information on lots of objects.
 * The indication to return object handles is in the search
 * expression.
 * <p>
 * <p>
 * Usage:
 * new DSSearchHttpXml(session)
 * setSearchExpression(expr)
 * post()
 * <p>
 * Since these calls are simple I have folded together creation
 * and posting of these requests
 */
public class DSSearchHttpXml extends DSMethodHttpXml {
    /**
     * The logger is per instance and named after the runtime class, so a subclass logs under its
     * own name.
     */
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private DSSession _session = null;
    /**
     * This is appended after the server URL, which gets a trailing slash first. For example,
     * "base" becomes "base/dscgi/ds.py/SEARCH".
     */
    private String _dscgi = "dscgi/ds.py/";  // this is the CGI service
    private String _language = null;
    /**
     * This is set as a side effect of getProperties and read right after it in post(). Because it
     * is shared state, one instance should run only one post() at a time.
     */
    private DSHandle _preferredVersionHandle = null; // temporarily used within searching children
    private boolean _responseLogging = false;
    private String _searchExpr = null;
    private DSSelectSet _selectSet;
    private String _serverURL;

    /*
     * Constructor for DSSearchHttpXml
     */
    public DSSearchHttpXml(DSSession dsSession) {
        _session = dsSession;
    }

    /**
     * Enable response logging
     */
    public void enableResponseLogging(boolean enable) {
        _responseLogging = enable;
    }


    /*
     * Set language string to be used in HTTP Accept-Language
     *  header.
     */
    public void setAcceptLanguage(String language) {
        _language = language;
    }

    /**
     * Set the search expression.
     * This is where the handles ARE requested
     */
    public void setSearchExpression(String searchExpr) throws DSException {
        _searchExpr =  searchExpr;
    }

    /**
     * Send request to Docushare Server.
     * Posting of this request is simpler than other manipulation commands.
     * <p>
     * Response is in XML format; each response entry is turned into a
     * DSResultItem which is added to the returned DSResultIterator.
     */
    public DSResultIterator post() throws DSAuthorizationException,
            DSInvalidLicenseException, DSException {
        InputStream responseStream = submitPost();

        // The stream is wrapped for logging only when trace is on and logging was enabled on this
        // instance. Either one alone leaves the stream untouched.
        if (log.isTraceEnabled() && _responseLogging) {
            responseStream = logStream(responseStream, log);
        }

        DSResultIterator resultIterator =
                new DSResultIterator();

        try {
            // The Saxon object model is required because the code below casts to XPathEvaluator
            // and treats results as NodeInfo. If Saxon is not available, this throws
            // XPathFactoryConfigurationException.
            XPathFactory xpf = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
            XPath xpath = xpf.newXPath();
            InputSource is = new InputSource(responseStream);
            // parse without resolving external entities
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness is needed so that elements can be matched in the "DAV:"
            // namespace set below.
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXSource ss = new SAXSource(spf.newSAXParser().getXMLReader(), is);
            // This parses the whole response into a tree. Every later evaluate call, including
            // those in the helpers, runs against nodes from this tree.
            NodeInfo docNode = ((XPathEvaluator) xpath).setSource(ss);
            ((XPathEvaluator) xpath).getStaticContext().setDefaultElementNamespace("DAV:");
            // The default element namespace must be set before compiling. Unprefixed names here
            // and in the helper expressions ("href", "propstat", "status", "prop") then match DAV:
            // elements; otherwise they would match nothing.
            XPathExpression expr = xpath
                    .compile("/multistatus/response");

            // Evaluate the expression
            List<NodeInfo> responses = (List<NodeInfo>) expr.evaluate(docNode,
                    XPathConstants.NODESET);
            // Each response element becomes at most one result item, in document order.
            for ( NodeInfo response : responses ) {
                if (_responseLogging) {

                }
                String handle = getHandle(xpath, response);
                // A response whose href cannot be converted is skipped, and the rest of the search
                // still succeeds.
                if (handle == null) {
                    continue;  // malformed href encountered
                }
                // This reset is needed because getProperties assigns the field only when versions
                // are present. Without it, one response's preferred version would carry over to
                // the next.
                _preferredVersionHandle = null;
                // This is null when the response has no 200 propstat. The item still gets created
                // and receives the null list.
                List<NodeInfo> properties = getProperties(xpath, response);

                DSResultItem item = new DSResultItem(RepositoryModel.DOCUSHARE);
                DSHandle dsHandle = DSHandle.create(handle, null);
                // If no handle can be built, the item is still added, but without an object id.
                if (dsHandle != null) {
                    item.setObjectId(ObjectId.create(dsHandle, _preferredVersionHandle), _session);
                }
                item.setProperties(properties, xpath, _selectSet);
                resultIterator.add(item);
            }

        } catch (XPathException e) {
            throw new DSException("Unable to parse PROPFIND response");
        } catch (XPathExpressionException e) {
            throw new DSException("Unable to parse SEARCH response");
        } catch (XPathFactoryConfigurationException e) {
            throw new DSException("Unable to create XML parser");
        } catch (ParserConfigurationException | SAXException e) {
            throw new DSException("Unable to create XML parser");
        } finally {
            // The response stream is closed whether parsing succeeded or threw.
            try {
                responseStream.close();
            } catch (IOException e) {
                // this is a read-only stream, so catch this silently
            }
        }
        return resultIterator;
    }

    /**
     * Set properties of interest.
     */
    public void setProps(DSSelectSet selectSet) {
        _selectSet = selectSet;
    }

    /**
     * Return a copy of the given node list, or null if the list is null.
     */
    private List<NodeInfo> copyNodeList(List<NodeInfo> nodeList) {
        // A null list gives null rather than an empty list. The copy is shallow: the same NodeInfo
        // objects are shared.
        if (nodeList == null) {
            return null;
        }
        int nCountNodes = nodeList.size();
        ArrayList<NodeInfo> returnedList = new ArrayList<NodeInfo>(nCountNodes);
        for (int i = 0; i < nCountNodes; i++) {
            returnedList.add(nodeList.get(i));
        }
        return returnedList;
    }

    /*
     * From the multistatus response, find a propstat element with
     * status HTTP/1.1 200.  If more than one, just return the first one.
     */
    private NodeInfo findGoodPropstat(XPath xpath, NodeInfo response) throws XPathExpressionException {
        NodeInfo goodPropstat = null;
        List<NodeInfo> propstats = (List<NodeInfo>) xpath.evaluate("propstat",
                response, XPathConstants.NODESET);
        for (NodeInfo propstat : propstats) {
            String status = (String) xpath.evaluate("status", propstat,
                    XPathConstants.STRING);
            // This is a prefix match, so "HTTP/1.1 200 OK" qualifies, while "HTTP/1.0 200" and any
            // non-200 status do not. The first match wins.
            if (status.startsWith("HTTP/1.1 200")) {
                goodPropstat = propstat;
                break;
            }
        }
        return goodPropstat;
    }

    /*
     * Given the multistatus response element, return the child href handle.
     */
    private String getHandle(XPath xpath, NodeInfo response) throws XPathExpressionException {
        // A missing href gives an empty string, not null.
        String href = (String) xpath.evaluate("href", response,
                XPathConstants.STRING);
        // Only the text after the last '/' is kept. For example, "x/y/abc" gives "abc", "abc"
        // stays "abc", and a trailing slash gives "".
        String handle = href.substring(href.lastIndexOf('/') + 1);
        // translation from http result to internal representation is needed!
        return DSMethodHttpXml.ConvertFromHttpXmlResource(handle);
    }

    /*
     * Given a list of version nodes for a given multistatus response
     * return the preferred version
     */
    private DSHandle getPreferredVersionHandle(XPath xpath, List<NodeInfo> versionList) throws XPathExpressionException {
        DSHandle dsHandle = null;
        // Only the first version that has an ispreferred child is used. The presence of that
        // element counts, not its value.
        for( NodeInfo versionNode : versionList ){
            NodeInfo isPreferred = (NodeInfo)
                    xpath.evaluate("ispreferred", versionNode, XPathConstants.NODE);
            if( isPreferred != null ){
                String dsHandleString =
                        xpath.evaluate("dsref/@handle",
                                versionNode);
                // The result is null when no version is marked preferred, or when the handle
                // string cannot be turned into a DSHandle.
                dsHandle = DSHandle.create(dsHandleString, null);
                break;

            }
        }
        return dsHandle;
    }

    /*
     * Given the current node, assumed to be in the DAV namespace,
     * return a NodeList containing the properties.
     * This is done in 2 steps:
     * 1) select propstat with status == HTTP/1.1 200
     * 2) select the prop node.
     * If the necessary elements are not present, null is returned.
     */
    private List<NodeInfo> getProperties(XPath xpath, NodeInfo response) throws DSAuthorizationException,
            DSInvalidLicenseException, DSException, XPathExpressionException {

        // Properties and versions are both taken from this one propstat only.
        NodeInfo propstat = findGoodPropstat(xpath, response);
        if (propstat == null) {
            // On this path _preferredVersionHandle keeps the null set by post().
            return null;  // no successful propstat in the response
        }
        List<NodeInfo> props = copyNodeList((List<NodeInfo>) xpath.evaluate("prop/*",
                propstat, XPathConstants.NODESET));
        List<NodeInfo> versionNodeList = getVersionNodeList(xpath, propstat);
        // An empty version list leaves the preferred handle untouched.
        if (versionNodeList.size() > 0) {
            // _preferredVersionHandle is used by caller of this
            // method to help construct the ObjectId for the result
            _preferredVersionHandle = getPreferredVersionHandle(xpath, versionNodeList);
        }

        return props;
    }

    /*
     * Return list of versions given the XPath object and the propstat
     * object.
     */
    private List<NodeInfo> getVersionNodeList(XPath xpath, NodeInfo propstat) throws XPathExpressionException {
        // The caller calls size() on the result directly.
        return (List<NodeInfo>) xpath.evaluate("prop/versions/version", propstat, XPathConstants.NODESET);
    }

    /*
     * Perform HTTP post to SEARCH service, based on set search
     * expression.
     * return an InputStream to the response.
     * Detect 401 response code from session expiration and report it
     * to the caller so it can retry.
     */
    private InputStream submitPost() throws DSAuthorizationException,
            DSInvalidLicenseException, DSException {

        URL url = null;
        HttpURLConnection urlc = null;
        int responseCode = 0;
        try {
            // The session's server URL is used when a session exists. A missing trailing slash is
            // added so that the CGI path joins correctly.
            String serverURL = (_session == null)
                    ? _serverURL : _session.getServer().getServerURL();
            if(!serverURL.endsWith("/")) {
                serverURL = serverURL + "/";
            }
            String searchURL = serverURL + _dscgi + "SEARCH";

            if (log.isDebugEnabled()) {
                log.debug("SEARCH request URL: " + searchURL);
            }
            if (log.isDebugEnabled()) {
                log.debug("SEARCH request body: " + _searchExpr);
            }
            url = new URL(searchURL);
            InetSocketAddress proxyAddress = _session.getServer().getProxy();
            // The request goes through the configured HTTP proxy only when one is set on the
            // server.
            if (proxyAddress != null) {
                java.net.Proxy proxy =
                        new java.net.Proxy(java.net.Proxy.Type.HTTP,
                                proxyAddress);
                urlc = (HttpURLConnection) url.openConnection(proxy);
            } else {
                urlc = (HttpURLConnection) url.openConnection();
            }

            urlc.setRequestMethod("POST");
            urlc.setRequestProperty("Content-Type", "text/xml");
            urlc.setRequestProperty("DocuShare-Version", "5.0");
            urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
            urlc.setRequestProperty("Accept-Language",
                    (_language == null) ? "en" : _language);
            urlc.setRequestProperty("Accept", "*/*, text/xml");
            // The session cookie carries the authentication; no credentials are sent with this
            // request.
            urlc.setRequestProperty("Cookie", _session.getCookie());
            urlc.setRequestProperty("applicationName", "mobileClient");
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            OutputStream outputStream = urlc.getOutputStream();
            // The search expression is inserted without escaping, so it must already be a
            // well-formed XML fragment.
            String searchrequest = String.format("<?xml version=\"1.0\" ?><searchrequest>%s</searchrequest>", _searchExpr);
            // The declaration names no encoding, and the Content-Type has no charset. The body
            // therefore must be UTF-8, which is the XML default.
            byte[] bytes = searchrequest.getBytes("UTF-8");
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
            // Reading the response code completes the exchange. Any connection failure up to this
            // point surfaces as DSException(0).
            responseCode = urlc.getResponseCode();
        } catch (java.net.MalformedURLException e) {
            throw new DSException(28);
        } catch (IOException e) {
            log.error("IOException", e);
            throw new DSException(0);
        }

        if (log.isDebugEnabled())
            log.debug("SEARCH response: " + Integer.toString(responseCode));

        // sniff this out so that if session cookie has expired,
        // it can be set on the session.
        String cookie = urlc.getHeaderField("Set-Cookie");
        // A refreshed cookie is stored before the status is checked. This way the session keeps it
        // even when an exception follows.
        if (cookie != null) {
            _session.setCookie(cookie);
        }

        // 207 Multi-Status and 200 are both treated as success. The open stream is handed to
        // post(), which closes it.
        if (responseCode == 207 ||
                responseCode == HttpURLConnection.HTTP_OK) {
            // good response
            try {
                InputStream iStream = urlc.getInputStream();
                return iStream;
            } catch (IOException e) {
                throw new DSException("Unable to get LINKFIND response");
            }
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            String errorResponse = urlc.getHeaderField("DocuShare-Error");
            // Only a DocuShare-Error header starting with the expiry text is reported as an
            // expired session, which the caller can retry after logging in again. Any other 401 is
            // reported as an authorization failure.
            boolean cookieExpired = (errorResponse != null && errorResponse.startsWith("Docushare session has expired"));
            if (cookieExpired) {
                throw new DSAuthenticationException("cookieExpired");
            } else {
                throw new DSAuthorizationException("");
            }
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN  ||
                responseCode == 402 ){
            // invalid license
            throw new  DSInvalidLicenseException("");
        } else { // report any other response as an error
            // The expression is logged only for unexpected codes, to help diagnose why the server
            // rejected it.
            if (log.isErrorEnabled()) {
                log.error("SEARCH expression:" + _searchExpr);
            }


            throw new DSException("Unexpected SEARCH response: "
                    + Integer.toString(responseCode));
        }
    }

}
