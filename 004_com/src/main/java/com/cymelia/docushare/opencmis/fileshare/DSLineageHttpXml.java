/*
 * Finds the lineage path of one object by asking the server for its parents property and handing
 * each child-to-parents pair in the reply to a DSLineageMap, which picks the path. post first
 * calls submitPost, which sends the XML query, stores any new session cookie, and turns the HTTP
 * status into either the open response stream or a specific exception. post then parses that
 * stream as a WebDAV multistatus document with Saxon, reading one handle and one parent list from
 * each response element. The handle must be set before post is called, since both the request URL
 * and the lineage map are built from it.
 */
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

public class DSLineageHttpXml extends DSMethodHttpXml {
    private final Logger log = LoggerFactory.getLogger(getClass().getName());
    /**
     * Supplies the server URL, proxy and cookie for the request; any Set-Cookie value in the reply
     * is written back to it.
     */
    private DSSession _session = null;
    /**
     * Path segment placed between the server URL and the PROPFIND marker in the request URL.
     */
    private String _dscgi = "dscgi/ds.py/";
    /**
     * Sent unchanged as the Depth request header.
     */
    private String _depth = "root";
    /**
     * Target object; its converted form ends the request URL and its string form keys the lineage
     * map.
     */
    private DSHandle _handle = null;
    /**
     * Accept-Language value; when null the request sends en.
     */
    private String _language = null;
    /**
     * Takes effect only together with trace-level logging; see post.
     */
    private boolean _responseLogging = false;
    
    // session variable may be null, so we need a servername as well
    private String _serverURL;

    
    public DSLineageHttpXml (DSSession dsSession) {
        _session = dsSession;
    }
    
    public void setAcceptLanguage(String language) {
        _language = language;
    }

    public void setHandle(DSHandle handle) {
        _handle = handle;
    }
    
    public void enableResponseLogging(boolean enable) {
        _responseLogging = enable;
    }
    
    /**
     * Submits a PROPFIND request for the parents and returns the lineage path.
     * @throws DSAuthorizationException indicates authorization problem (http response 401)
     * @throws DSInvalidLicenseException indicates access balked by license
     * @throws DSException indicates other problem
     */
    public String post()
            throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        // From here post owns the stream and closes it in the finally block below, whether parsing
        // succeeds or fails.
        InputStream responseStream = submitPost();
        
        // The stream is replaced by the one logStream returns before any parsing starts; both the
        // trace level and the flag must be on.
        if (log.isTraceEnabled() && _responseLogging) {
            responseStream = logStream(responseStream, log);
        }
        
        // Created before the try and keyed by the handle's string form, which must match a handle
        // read from some response href for the path lookup to find the target.
        DSLineageMap lineageMap = DSLineageMap.create(_handle);
        
        try {
            javax.xml.xpath.XPathFactory xpathFactory = null;
            XPath xpath = null;

            // Requests Saxon's object-model factory by its URI; the casts to XPathEvaluator and
            // the List<NodeInfo> results below depend on getting that implementation, and a
            // missing one surfaces as XPathFactoryConfigurationException.
            xpathFactory = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
            xpath = xpathFactory.newXPath();
            
            InputSource inputSource = new InputSource(responseStream);
            SAXSource saxSource = new SAXSource(inputSource);
            // setSource builds the tree once; making DAV: the default element namespace lets
            // unprefixed names such as multistatus, response and href match the WebDAV elements
            // without a prefix declaration.
            NodeInfo docNode = ((XPathEvaluator)xpath).setSource(saxSource);
            ((XPathEvaluator)xpath).getStaticContext().setDefaultElementNamespace("DAV:");
            
            // get the response nodes
            XPathExpression expressionResponses = xpath.compile("/multistatus/response");
            List<NodeInfo> responses = (List<NodeInfo>) expressionResponses.evaluate(
                    docNode, XPathConstants.NODESET);
            
            // Each response element adds one map entry; a response whose handle comes back null is
            // skipped.
            for (NodeInfo response : responses) {
                String childHandle = getHandle(xpath, response);
                if (childHandle == null) {
                    continue;
                }
                // The parent list is null when no propstat reports status 200, and the pair is
                // still added.
                List<String> parentHandles = getParents(xpath, response);
                lineageMap.add(childHandle, parentHandles);
            }
        } catch (XPathException e) {
            // Both XPath failure types become the same parse error, and the original exception is
            // not chained.
            throw new DSException("Unable to parse PROPFIND response");
        } 
        catch (XPathExpressionException e) {
            throw new DSException("Unable to parse PROPFIND response");
        } catch (XPathFactoryConfigurationException e) {
            throw new DSException("Unable to create XML parser");
        } finally {
            try {
                // A close failure is ignored so it cannot replace an exception already on its way
                // out.
                responseStream.close();
            } catch (IOException e) {
            }
        }
        // Path selection runs only after every response entry is in the map.
        return lineageMap.getLineagePath();
    }
    
    /**
     * Takes the text after the last slash of href, so a/b/X gives X, then applies the inherited
     * conversion from resource form; an href with no slash is used whole because lastIndexOf
     * returns -1.
     */
    private String getHandle(XPath xpath, NodeInfo response) throws XPathExpressionException {
        String href = (String)xpath.evaluate("href", response, XPathConstants.STRING);
        String handle = href.substring(href.lastIndexOf('/') + 1);
        return ConvertFromHttpXmlResource(handle);
    }
    
    private List<String> getParents(XPath xpath, NodeInfo response) 
            throws DSAuthorizationException, DSInvalidLicenseException, DSException, 
            XPathExpressionException    
    {
        // Only the first propstat with status 200 is read; without one the method returns null
        // rather than an empty list.
        NodeInfo propstat = findGoodPropstat(xpath, response);
        if (propstat == null) {
            return null;
        } 
        
        ArrayList<String> parentHandles = new ArrayList<String>();
        // An isroot element makes the synthetic Workspace-@root@ handle the only parent;
        // DSLineageMap seeds that same handle as its root entry.
        NodeInfo isrootNode = (NodeInfo)xpath.evaluate("prop/isroot", propstat, XPathConstants.NODE);
        if (isrootNode != null) {
            parentHandles.add("Workspace-@root@");
        } else {
            List<NodeInfo> parentNodes = (List<NodeInfo>)xpath.evaluate("prop/parents/dsref", propstat, XPathConstants.NODESET);
            int nCountParents = parentNodes.size();
            // An object that reports no parents is also made a child of the synthetic root, so a
            // good propstat never yields an empty list.
            if (nCountParents == 0) {
                parentHandles.add("Workspace-@root@");
            }
            for (NodeInfo parentNode : parentNodes) {
                // Parents keep document order; DSLineageMap follows the first one and queues the
                // others as branches.
                String parentHandle = xpath.evaluate("@handle", parentNode);
                parentHandles.add(parentHandle);
            }
        }
        return parentHandles;
    }
    
    /**
     * Status lines for properties the server could not return, such as HTTP/1.1 404, are passed
     * over; the test is a prefix match, so HTTP/1.1 200 OK qualifies.
     */
    private NodeInfo findGoodPropstat(XPath xpath, NodeInfo response) throws XPathExpressionException {
        NodeInfo goodPropstat = null;
        List<NodeInfo> propstats = (List<NodeInfo>)xpath.evaluate("propstat", response, XPathConstants.NODESET); 
        for (NodeInfo propstat : propstats) {
            String status = (String)xpath.evaluate("status", propstat, XPathConstants.STRING);
            if (status.startsWith("HTTP/1.1 200")) {
                goodPropstat = propstat;
                break;
            }
        }
        return goodPropstat;
    }
    
    /**
     * Sends the PROPFIND request and returns the response stream.
     * @throws DSAuthorizationException indicates authorization problem (http response 401)
     * @throws DSInvalidLicenseException indicates access balked by license
     * @throws DSException indicates other problem
     */
    private InputStream submitPost() 
            throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        URL url = null;
        HttpURLConnection urlc = null;
        int responseCode = 0;

        try {

            // The session's server URL is used when a session exists, otherwise the stored
            // _serverURL.
            String serverURL = _session == null ? _serverURL 
                                                : _session.getServer().getServerURL();
            
            // A trailing slash is added when missing, so a server URL S becomes
            // S/dscgi/ds.py/PROPFIND/H, with H the handle after conversion to resource form.
            if(!(serverURL.endsWith("/"))){
            	serverURL = serverURL + "/";
            }
            
            String propfindURL = serverURL + _dscgi  + "PROPFIND" 
                + "/" + ConvertToHttpXmlResource(_handle.toString());
            if (log.isDebugEnabled()) {
                log.debug("PROPFIND request URL: " + propfindURL);
            }
            url = new URL(propfindURL);

            // With a proxy address in the server settings the connection goes through an HTTP
            // proxy; otherwise it connects directly.
            InetSocketAddress proxyAddress = _session.getServer().getProxy();
            
            if (proxyAddress != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);                
                urlc = (HttpURLConnection)url.openConnection(proxy);
            } else {
                urlc = (HttpURLConnection)url.openConnection();
            }
                        
            // The request is sent as POST, with PROPFIND named in the URL path rather than as the
            // HTTP method.
            urlc.setRequestMethod("POST");
            urlc.setRequestProperty("Content-Type", "text/xml");
            urlc.setRequestProperty("Depth", _depth);
            urlc.setRequestProperty("DocuShare-Version", "5.0");
            urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
            urlc.setRequestProperty("Accept-Language", _language == null ? "en" : _language);
            urlc.setRequestProperty("Accept", "*/*, text/xml");
            // The session cookie authenticates the request; a replacement from Set-Cookie is
            // stored once the reply arrives.
            urlc.setRequestProperty("Cookie", _session.getCookie());
            urlc.setRequestProperty("applicationName", "mobileClient");
            Long requestID = _session == null ? null : _session.getRequestID();
                    
            urlc.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or that call fails.
            urlc.setDoOutput(true);
            
            OutputStream outputStream = urlc.getOutputStream();
            
            // The body asks only for the parents property, which getParents reads back from
            // prop/parents/dsref elements.
            String params = "<?xml version=\"1.0\" ?>" +
                            "<propfind>" +
                            "<prop>" +
                            "<parents/>" +
                            "</prop>" +
                            "</propfind>";

            // Encoded as UTF-8, the default for an XML declaration that names no encoding.
            byte[] bytes = params.getBytes("UTF-8");
            outputStream.write(bytes);
            outputStream.flush();

            outputStream.close();
        
            // getResponseCode finishes the exchange after the body is written; any connection
            // failure up to here is logged and becomes DSException(0), while a malformed URL
            // becomes DSException(28).
            responseCode = urlc.getResponseCode();
            
        } catch (MalformedURLException e) {
            throw new DSException(28);
        } catch (IOException e) {
            log.error("IOException", e);
            throw new DSException(0);
        }
        
        if (log.isDebugEnabled()) {
            log.debug("PROPFIND response: " + Integer.toString(responseCode));
        }
        
        // The cookie is taken for every status, errors included, before the status is examined.
        String cookie = urlc.getHeaderField("Set-Cookie");
        if (cookie != null) {
            _session.setCookie(cookie);
        }
        
        // 200 or 207 Multi-Status hands the open stream to the caller, which must close it; post
        // does so.
        if (responseCode == HttpURLConnection.HTTP_OK || 
            responseCode == 207) {
            try {
                InputStream iStream = urlc.getInputStream();
                
                return iStream;
            } catch (IOException e) {
                throw new DSException("Unable to get PROPFIND response");
            }
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // For Axess, need to check if the session has expired to provide a correct
            // exception.
            String errorResponse = urlc.getHeaderField("DocuShare-Error");
            // A 401 whose error header begins with the session-expired text becomes
            // DSAuthenticationException; any other 401 is an authorization failure.
            boolean cookieExpired = 
                (errorResponse == null) ? false 
                        : errorResponse.startsWith("Docushare session has expired"); 
            if (cookieExpired) {
                throw new DSAuthenticationException("cookieExpired");
            } else {
                throw new DSAuthorizationException("");
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN ||
                 responseCode == 402) {
            // 403 and 402 both count as a license refusal.
            throw new DSInvalidLicenseException("");
        }
        else {
            // Any other status ends in a DSException that names the code.
            throw new DSException(
                    "Unexpected PROPFIND response: " + Integer.toString(responseCode));
        }
    }
}
