/*
 * Fetches the names of the class types defined for one class resource from the server's shadow
 * schema endpoint. get() calls submitGet(), which builds the request URL from the server URL, the
 * shadow path and the class resource. It then issues an HTTP GET and maps error statuses to DS
 * exceptions. On success it parses the body into a DOM document, from which get() reads the name
 * attribute of each classType element under the class root, in document order. Call
 * setClassResource before get(), because its value goes directly into the URL.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FalconClassTypesQueryShadow {
    
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private String _classResource = "";
    private String _classScope = "";
    /**
     * Path segment inserted between the server URL and the schema path; it ends with a slash, so
     * the next segment can be appended directly.
     */
    private String _shadowpath = "2008/shadow/";
    private String _depth = "0";
    private String _resource = "";
    private DSHandle _latestVersionHandle = null;
    private DSHandle _preferredVersionHandle = null;

    private boolean _responseLogging = false;

    private String _serverURL;
    private DSSession _session = null;
    private DSSelectSet _selectSet;
    
    /**
     * The URL given here is used for requests whenever _session is null.
     */
    public FalconClassTypesQueryShadow(String serverURL) {
        _serverURL = serverURL;
    }

    /**
     * Returns the class query scope.
     */
    public String getClassScope() {
        return _classScope;
    }
    
    /**
     * Returns the FALCON query depth
     */
    public String getDepth() {
        return _depth;
    }

    /**
     * Returns the property selection set.
     */
    public DSSelectSet getProps() {
        return _selectSet;
    }

    
    /**
     * Returns the resource name.
     */
    public String getResource() {
        return _resource;
    }
    
    /**
     * Sets the <i>resource</i> property used to determine which class to get the types of.
     */
    public void setClassResource(String classResource) {
        // Inserted verbatim into the request path. Left at its empty default, the path becomes
        // "falcon/schema/class//classTypes".
        _classResource = classResource;
    }
    
    /**
     * Sets the class query scope.
     */
    public void setClassScope(String classScope) {
        _classScope = classScope;
    }

    /**
     * Sets the FALCON query depth.
     */
    public void setDepth(String depth) {
        _depth = depth;
    }

    /**
     * Sets the resource name.
     */
    public void setResource(String resource) {
        _resource = resource;
    }

    /**
     * Specifies a property selection set.
     */
    public void setProps(DSSelectSet selectSet) {
        _selectSet = selectSet;
    }

    /**
     * Enables or disables response logging.
     * 
     * @param enable
     */
    public void enableResponseLogging(boolean enable) {
        _responseLogging = enable;
    }

    /**
     * Executes the FALCON class types request.
     * 
     * @return List of class type names
     * 
     * @throws DSAuthorizationException
     * @throws DSInvalidLicenseException
     * @throws DSException
     */
    public List<String> get() throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        // Transport and parse failures throw inside submitGet, so a null document never reaches
        // the XPath code below.
        Document responseDoc = submitGet();

        ArrayList<String> classList = null;
        
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();
        
        try {
            // The expression is absolute, so it resolves from the document root whatever the
            // context node is. If the root element is not named class, the node set is empty and
            // get() returns an empty list.
            NodeList classTypeNodes = (NodeList) xpath.evaluate(
                    "/class/classType", responseDoc.getDocumentElement(), XPathConstants.NODESET);
            int classTypeCount = classTypeNodes.getLength();
            // Presized to the exact node count, because exactly one name is added per classType
            // node.
            classList = new ArrayList<String>(classTypeCount);
            for (int i = 0 ; i < classTypeCount ; i++) {
                Node classTypeNode = classTypeNodes.item(i);
                // XPath string evaluation of a missing attribute yields an empty string, so a
                // classType without a name adds "" to the list rather than being skipped.
                String classTypeName = xpath.evaluate("@name", classTypeNode);
                if (log.isDebugEnabled()) {
                    log.debug("document class: " + classTypeName);
                }
                classList.add(classTypeName);
            }
        } catch (XPathExpressionException e) {
            // The XPath error is replaced by a DSException carrying a fixed message, so the
            // underlying cause is not passed on to callers.
            throw new DSException("Unable to parse CLASSTYPE response");
        }

        // Not null on success; holds one entry per classType element, and is empty when there are
        // none.
        return classList;
    }
    
    /**
     * Submits the DocuShare Falcon Shadow class types GET request.
     * 
     * @return the parsed response document.
     * @throws DSAuthorizationException
     * @throws DSInvalidLicenseException
     * @throws DSException
     */
    private Document submitGet() throws DSAuthorizationException, DSInvalidLicenseException, DSException
    {
        Representation entity = null;
        
        try {
            // Prefers the session's server URL when a session exists, falling back to the
            // constructor's URL.
            String serverURL = (_session == null ? _serverURL : _session.getServer().getServerURL());
            // Normalises the base so the path joins correctly: a base of "S" becomes "S/", while
            // "S/" is left as it is.
            if (!serverURL.endsWith("/"))
                serverURL += "/";
            
            // For a base "S/" and class resource "R", this yields
            // "S/2008/shadow/falcon/schema/class/R/classTypes".
            String requestURL = serverURL + _shadowpath + "falcon/schema/class/" + _classResource + "/classTypes";

            if (log.isDebugEnabled()) {
                log.debug("FalconClassTypesQueryShadow request URL: " + requestURL);
            }
            ClientResource resource = new ClientResource(requestURL);
            // Restlet's ClientResource.get throws ResourceException for error responses, which
            // sends control to the status mapping below.
            entity = resource.get();
            
        } catch (ResourceException e) {
            Status status = e.getStatus();
            // A 401 response becomes an authorization failure with an empty message.
            if (status == Status.CLIENT_ERROR_UNAUTHORIZED)
               throw new DSAuthorizationException("");
            
            // A 403 or 402 response is reported as a license problem rather than an access
            // problem.
            if (status == Status.CLIENT_ERROR_FORBIDDEN || status == Status.CLIENT_ERROR_PAYMENT_REQUIRED)
               throw new DSInvalidLicenseException("");
            
            // Every other failed status, including server errors and 404, becomes a generic
            // DSException built from a numeric code.
            throw new DSException(28);
        }

        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed server response
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            
            // The whole response body is read into memory as a string before parsing. Any
            // exception from reading or parsing is turned into the DSException below.
            InputSource src = new InputSource(new StringReader(entity.getText()));
            doc = docBuilder.parse(src);
        } catch(Exception e) {
            throw new DSException("Unable to parse SCHEMA representation");
        }

        return doc;
    }
    
    private void logNodeContents(Node node) {
        String xmlString = null;
        TransformerFactory factory = TransformerFactory.newInstance();
        try {
            Transformer tf = factory.newTransformer();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(node);
            tf.transform(source, result);
            xmlString = sw.toString();
            
        } catch (TransformerConfigurationException e) {
            
        } catch (TransformerException e) {

        }
        
        if (log.isDebugEnabled() && xmlString != null)
            log.debug(xmlString);
    }
}
