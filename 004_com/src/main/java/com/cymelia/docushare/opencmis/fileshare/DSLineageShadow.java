/*
 * Finds the lineage path of one object from a breadcrumbs document fetched with a GET to the
 * server's shadow interface, and hands each listed object's parents to a DSLineageMap. submitPost
 * builds the URL from the handle's ordinal, turns error statuses into exceptions, and parses the
 * body into a DOM with external entities switched off. post then finds which namespace prefix
 * names the Containable element, reads each object's parents under that prefix, and treats a
 * parent-less object as the container whose handle is replaced by the synthetic root. The session
 * and handle must both be set before post.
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

public class DSLineageShadow {
    private final Logger log = LoggerFactory.getLogger(getClass().getName());
    /**
     * Supplies the server URL; no cookie or proxy setting is taken from it for the request.
     */
    private DSSession _session = null;
    private DSHandle _handle = null;
    private boolean _responseLogging = false;
    /**
     * Path segment between the server URL and object/ in the request URL.
     */
    private String _shadowpath = "2008/shadow/";
    
    // internal flag for proxy usage
    private boolean _useProxy = false;
    
    
    public DSLineageShadow (DSSession dsSession) {
        _session = dsSession;
    }

    public void setHandle(DSHandle handle) {
        _handle = handle;
    }
    
    public void enableResponseLogging(boolean enable) {
        _responseLogging = enable;
    }
    
    /**
     * Requests the breadcrumbs of the object and returns the lineage path.
     * @throws DSAuthorizationException indicates authorization problem (http response 401)
     * @throws DSInvalidLicenseException indicates access balked by license
     * @throws DSException indicates other problem
     */
    public String post()
            throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        Document responseDoc = submitPost();
        
        responseDoc.getDocumentElement();
        // dump document to a log
        if (_responseLogging) {
            // Serializes the whole response for debug output when the flag is set.
            logNodeContents(responseDoc);
        }
            
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();
        
        // Keyed by the handle's ordinal, so the object handle attributes in the response must use
        // that same form for getLineagePath to find the target's parents.
        DSLineageMap lineageMap = DSLineageMap.create(_handle.getOrdinal());
        
        try {
            // get the list of  namespace prefixes            
            NodeList prefixes = (NodeList)xpath.evaluate("/found/prefixes/prefix", responseDoc, XPathConstants.NODESET);
            int nPrefixes = prefixes.getLength();
            String containablePrefix = null;
            for (int iPrefix = 0; iPrefix < nPrefixes; iPrefix++ ) {
                Node prefixNode = prefixes.item(iPrefix);
                if (xpath.evaluate("text()",prefixNode).equals("com.cymelia.dsbu.avalon.falcon.Containable/")) {
                    containablePrefix = xpath.evaluate("@name" ,prefixNode);
                }
            }

            String rootHandle = null;
            
            // get the object nodes
            NodeList objects = (NodeList)xpath.evaluate("/found/objects/object", responseDoc, XPathConstants.NODESET);
            int nObjects = objects.getLength();
            for (int iObject = 0; iObject < nObjects; iObject++) {
                Node objectNode = objects.item(iObject);
                String childHandle = xpath.evaluate("@handle", objectNode);
                List<String> parentHandles = getParents(xpath, objectNode, containablePrefix);
                // An object with no non-empty parents is taken as the container at the top; its
                // handle is remembered and the object itself is not added to the map.
                if (parentHandles.size() == 0) {
                    // must be container
                    rootHandle = childHandle;
                } else {
                    // Only objects after the container in document order are rewritten: each
                    // occurrence of its handle in their parent list becomes Workspace-@root@, so
                    // parents [R, P] with container R become [Workspace-@root@, P], which
                    // DSLineageMap treats as the end of a path.
                    if (rootHandle != null) {
                        // look to see if any of the parents should have the workspace-root
                        int rootIndex;
                        while ((rootIndex = parentHandles.indexOf(rootHandle)) != -1) {
                            // put synthetic entry for workspace-root
                            parentHandles.set(rootIndex, "Workspace-@root@");
                        }                       
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("adding child handle: " + childHandle);
                    }
                    lineageMap.add(childHandle, parentHandles);
                }
            }
        } catch (XPathExpressionException e) {
            // Any XPath failure is reported with the same message the PROPFIND variant uses.
            throw new DSException("Unable to parse PROPFIND response");
        }
        
        return lineageMap.getLineagePath();
    }
    
    private List<String> getParents(XPath xpath, Node objectNode, String prefixName) 
            throws DSAuthorizationException, DSInvalidLicenseException, DSException, 
            XPathExpressionException    
    {        
        ArrayList<String> parentHandles = new ArrayList<String>();

            // The expression selects the parent children of the element named by the prefix; a
            // parent with empty text is skipped, so an object whose parents are all empty counts
            // as parent-less.
            NodeList nodes = (NodeList)xpath.evaluate(prefixName + "/parent", 
                    objectNode, XPathConstants.NODESET);
            int nCountParents = nodes.getLength();
            for (int i = 0; i < nCountParents; i++) {
                Node parentNode = nodes.item(i);
                String parentHandle = xpath.evaluate("text()", parentNode);
                if (parentHandle.length() > 0) {
                    parentHandles.add(parentHandle);
                }               
            }
        
        return parentHandles;
    }
        
    /**
     * Fetches the breadcrumbs representation and parses it into a document.
     * @throws DSAuthorizationException indicates authorization problem (http response 401)
     * @throws DSInvalidLicenseException indicates access balked by license
     * @throws DSException indicates other problem
     */
    private Document submitPost() 
            throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        Document responseDoc = null;
        
        Representation entity = null;
        try {
            // The request URL is S/2008/shadow/object/N/falcon/breadcrumbs, with S the server URL
            // given a trailing slash when missing and N the handle's ordinal.
            String serverURL = _session.getServer().getServerURL();
            
            if(!(serverURL.endsWith("/"))){
            	serverURL = serverURL + "/";
            }
            
            
            String requestURL = serverURL + _shadowpath + "object/" +
                _handle.getOrdinal() + "/falcon/breadcrumbs"; 
            
            ClientResource resource = new ClientResource(requestURL);
            // ClientResource.get throws ResourceException on an error status, which the catch
            // below sorts by status.
            entity = resource.get();
            
        } catch (ResourceException e) {
            Status status = e.getStatus();
            // 401 becomes an authorization failure, 403 and 402 a license refusal, and anything
            // else DSException(28).
            if (status == Status.CLIENT_ERROR_UNAUTHORIZED) {
                throw new DSAuthorizationException("");
            } else if (status == Status.CLIENT_ERROR_FORBIDDEN || 
                    status == Status.CLIENT_ERROR_PAYMENT_REQUIRED) {
                throw new DSInvalidLicenseException("");
            } else {
                throw new DSException(28);
            }
        } 

        try {
            // External general and parameter entities and entity expansion are switched off before
            // the builder is made, so parsing reads no external entity content.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed response
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            // The body is read in full as text and parsed from a string; every failure here, a
            // null entity included, becomes one parse DSException.
            InputSource src = new InputSource(new StringReader(entity.getText()));
            responseDoc = docBuilder.parse(src);
        } catch(Exception e) {
            throw new DSException("Unable to parse FALCON/SEARCH/SPARQL representation");
        }

        return responseDoc;
    }
    
    private void logNodeContents(Node node) {
        if (log == null) {
            return;
        }
        
        String xmlString = null;
        // Serialization runs whenever the flag is set; only the final write depends on the debug
        // level.
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
        
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(node);            
            transformer.transform(source, result);
            xmlString = sw.toString();
        } catch (TransformerConfigurationException e) {
            // ok if we fail;
        } catch (TransformerException e) {
      	      	  
        }
                
        // A transformer failure leaves xmlString null, so nothing is logged.
        if (log.isDebugEnabled() && xmlString != null) {
            log.debug(xmlString);
        }

    }
}
