/*
 * Creates a DocuShare object by posting an XML description of it to the shadow "objects" endpoint
 * of the session's server. post() calls submitPost(), which builds the request tree in
 * getDocumentXml() from the target class and property set, serializes it with elementToString()
 * and logs it at debug level. It then sends the XML as application/xml. Error statuses are mapped
 * to the same DS exceptions as the class types query, and a successful body is parsed into a DOM
 * document. setTargetClass and setProps must both be called before post(), because getDocumentXml
 * dereferences both fields.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class FalconObjectsShadow {
    
    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());

    /**
     * Each property's mixin name becomes a grouping element, and each property name becomes an
     * element inside its mixin's element.
     */
    private DSProperties _dsProps;
    private boolean _responseLogging = false;
    private DSSession _session;
    /**
     * Same shadow path segment as the class types query; "objects" is appended to it.
     */
    private String _shadowpath = "2008/shadow/";
    private DSClassName _targetClass;

    
    /**
     * The session must be non-null, because submitPost reads the server URL only from it.
     */
    public FalconObjectsShadow(DSSession dsSession) {
        _session = dsSession;
    }
    
    public DSHandle post() throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        
        // Throws before returning if the request fails or the reply cannot be parsed, so
        // responseDoc is non-null below.
        Document responseDoc = submitPost();

        Element root = responseDoc.getDocumentElement();
        if (_responseLogging)
            logNodeContents(responseDoc);

        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();
        return null;
    }
    
    public void setDestination(DSHandle destination) {
        
    }
    
    public void setProps(DSProperties dsProps) {
        _dsProps = dsProps;
    }
    
    public void setTargetClass(DSClassName dsClass) {
        _targetClass = dsClass;
    }
    

    
    /**
     * Serializes without an XML declaration or indentation, giving the compact request body.
     * Transformer failures become DSExceptions that carry only the exception's type name.
     */
    private String elementToString(Element root) throws DSException
    {  
        StringWriter buffer = new StringWriter();
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(root), new StreamResult(buffer));
        } catch (TransformerConfigurationException e) {
            throw new DSException("TransformerConfigurationException");
        } catch (TransformerException e) {
            throw new DSException("TransformerException");
        }
        return buffer.toString();
    }
    
    /**
     * Builds request/objects/object, where object has a fixed class attribute and contains one
     * child element per mixin and one grandchild element per property. The classType value sits
     * under the FalconBaseProps mixin.
     */
    private Element getDocumentXml() throws DSException {
       
        Document document;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            document = dBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            throw new DSException("internal error: ParserConfigurationException");
        }
        
        // The root is never appended to the document itself; callers serialize and log this
        // detached element directly.
        Element rootElement = document.createElement("request");
        Element objectsElement = document.createElement("objects");
        rootElement.appendChild(objectsElement);
        
        Element objectElement = document.createElement("object");
        objectsElement.appendChild(objectElement);
        objectElement.setAttribute("class", "com.cymelia.dsbu.avalon.falcon.Document");
        
        // Maps each mixin name to its single element, so properties that share a mixin are grouped
        // under one element instead of repeating it.
        Map<String, Element> mixinNames = new HashMap<String, Element>();
        String falconBaseProps = "com.cymelia.dsbu.avalon.falcon.FalconBaseProps";
        Element falconBasePropsElem = document.createElement(falconBaseProps);
        // Pre-seeded so that any property whose mixin is FalconBaseProps lands in the same element
        // as classType.
        mixinNames.put(falconBaseProps, falconBasePropsElem);
        objectElement.appendChild(falconBasePropsElem);
        
        Element classTypeElem = document.createElement("classType");
        falconBasePropsElem.appendChild(classTypeElem);
        // Uses the target class's string form; throws NullPointerException if setTargetClass was
        // never called.
        Text classTypeValue = document.createTextNode(_targetClass.toString()); 
        classTypeElem.appendChild(classTypeValue);
        
        for (DSPropertyName dsPropName : _dsProps.getPropertyNames()) {
            
            String mixinName = dsPropName.getMixin();
            Element mixinElem = mixinNames.get(mixinName);
            if (mixinElem == null) {
                mixinElem = document.createElement(mixinName);
                mixinNames.put(mixinName, mixinElem);
            }
            
            // DOM appendChild moves a node that is already a child to the end. With properties
            // A(m1), B(m2), C(m1), the children end up as FalconBaseProps, m2, m1.
            objectElement.appendChild(mixinElem);
            
            // The property name's string form must be a legal XML element name; otherwise
            // createElement throws an unchecked DOMException that is not caught here.
            Element propElem = document.createElement(dsPropName.toString());
            mixinElem.appendChild(propElem);
            
            // Values are sent as text. For example, a reference value with no handle yields an
            // empty text node.
            String propValue = _dsProps.getValue(dsPropName).getPropertyValueAsString();            
            Text propValueText = document.createTextNode(propValue);
            propElem.appendChild(propValueText);
        }
        
        
        return rootElement;
    }

    /**
     * Builds the DocuShare Falcon Shadow object creation request and parses
     * the response.
     * 
     * @return the parsed response document.
     * @throws DSAuthorizationException
     * @throws DSInvalidLicenseException
     * @throws DSException
     */
    private Document submitPost() throws DSAuthorizationException, DSInvalidLicenseException, DSException
    {
        Representation entity = null;
        
        try {
            // Trailing-slash normalisation as in the class types query: a base "S" becomes "S/"
            // and leads to "S/2008/shadow/objects".
            String serverURL = _session.getServer().getServerURL();
            if (!serverURL.endsWith("/"))
                serverURL += "/";
            
            String requestURL = serverURL + _shadowpath + "objects";
            
            ClientResource resource = new ClientResource(requestURL);
            
            // Building or serializing the request can throw DSException, which is not a
            // ResourceException, so it propagates unchanged.
            Element rootNode = getDocumentXml();
            
            Representation requestEntity = 
                    new StringRepresentation(elementToString(rootNode), MediaType.APPLICATION_XML);
            
            // Logged before sending and only at debug level; this is independent of the
            // _responseLogging flag.
            logNodeContents(rootNode);
            
            // Restlet's post throws ResourceException on an error response, sending control to the
            // mapping below.
            entity = resource.post(requestEntity);
        } catch (ResourceException e) {
            Status status = e.getStatus();
            // A 401 response becomes an authorization failure; a 403 or 402 becomes a license
            // failure; any other status becomes a coded DSException.
            if (status == Status.CLIENT_ERROR_UNAUTHORIZED)
               throw new DSAuthorizationException("");
            
            if (status == Status.CLIENT_ERROR_FORBIDDEN || status == Status.CLIENT_ERROR_PAYMENT_REQUIRED)
               throw new DSInvalidLicenseException("");
            
            throw new DSException(28);
        }

        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            
            // Reads the whole reply as a string. Any read or parse failure becomes a DSException
            // with a fixed message.
            InputSource src = new InputSource(new StringReader(entity.getText()));
            doc = docBuilder.parse(src);
        } catch(Exception e) {
            throw new DSException("Unable to parse FALCON/SEARCH/SPARQL representation");
        }

        return doc;
    }
    
    /**
     * Pretty-prints the node without an XML declaration. If transformation fails, xmlString stays
     * null and nothing is logged.
     */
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
