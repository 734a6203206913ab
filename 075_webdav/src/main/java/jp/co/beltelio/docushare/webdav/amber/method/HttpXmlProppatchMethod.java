package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.util.DOMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.WebdavStatus;
import jp.co.beltelio.docushare.webdav.method.PropertyUpdateMethod;
import jp.co.beltelio.docushare.webdav.method.ProppatchMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PROPPATCH handler that also takes a links section. Property updates and link updates go in
 * separate lists, and each entry is reported back with its own status.
 */
public class HttpXmlProppatchMethod extends ProppatchMethod {

    private static DSLogger      _dscLog        = DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String  LOG_CLASS_NAME = "HttpXmlProppatchMethod.";

    /** List of links to be updated. */
    protected List               updateLinkElements = null;

    public HttpXmlProppatchMethod(final WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * Get DSHandle.
     */
    @Override
    public DSHandle getHandle() {
        final String LOG_HEADER = LOG_CLASS_NAME + "getHandle: ";
        // A null resource, or a resource with no inner object, yields a null handle rather than an
        // exception.
        if ( resource == null ) {
            return null;
        }

        DSObject dsobject = resource.getInnerObject();
        if ( dsobject == null ) {
            return null;
        }

        return dsobject.getHandle();
    }

    /**
     * Return if a property is valid or not.
     */
    @Override
    protected boolean isValidProp(final DSClass dsclass, final String propertyName) throws DSException {

        final String LOG_HEADER = LOG_CLASS_NAME + "isValidProp: ";

        // Return false if it is parents
        if ( "parents".equals(propertyName) ) {
            return false;
        }

        // Return true if it is acl
        if ( "acl".equals(propertyName) ) {
            return true;
        }

        // Return true if it is private
        if ( "private".equals(propertyName) ) {
            return true;
        }

        // Return true if it is entityowner
        if ( "entityowner".equals(propertyName) ) {
            return true;
        }

        // If the obj is a Group then allow children to be set
        if ( dsclass.getName().equals("Group") && "children".equals(propertyName) ) {
            return true;
        }

        // Anything not listed above is left to the superclass. Because "parents" is checked first,
        // it is always rejected, whatever the superclass would say.
        return super.isValidProp(dsclass, propertyName);
    }

    /**
     * Update properties.
     */
    @Override
    protected void propertyUpdate(final DSClass dsclass) throws DSException {

        final String LOG_HEADER = LOG_CLASS_NAME + "propertyUpdate: ";
        
        // Try to update properties
        if (updateElements != null && !updateElements.isEmpty() ) {
            super.propertyUpdate(dsclass);
        }
        
        // Try to update the links
        if ( updateLinkElements != null && !updateLinkElements.isEmpty() ) {
            // Links are applied after properties, so a failure in the property step is already
            // recorded before any link is touched.
            linkUpdate();
        }
    }

    /**
     * Updates a resource's links.
     */
    protected void linkUpdate() throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "linkUpdate: ";
        
        long startSet = 0L;
        long endSet = 0L;
        String updateType = null;
        PropertyUpdateMethod.UpdateProperty updateProperty = null;

        // Get all of the setProperty and remove property objects
        Iterator updates = updateLinkElements.iterator();

        Element element;
        String linkType;
        String direction;
        NodeList dsref;
        DSObject dso = null;

        try {
            while (updates.hasNext() ) {

                // Get the update object
                updateProperty = (PropertyUpdateMethod.UpdateProperty) updates.next();
                updateType = updateProperty.getType();

                // Set the properties
                if ("set".equals(updateType) ) {
                    
                    // Try to update the resource
                    try {                        
                        resource.set(updateProperty.getElement());
                        // If it succeeds, success
                        updateProperty.status = 200;
                    } catch (DSException dse) {
                        
                        // Map the DocuShare error code to a status
                        if ( dse.getErrorCode() == 8 ) {
                            updateProperty.status = 400;
                        } else if (dse.getErrorCode() == 1521){
                            updateProperty.status = 403;
                        } else {
                            updateProperty.status = 500;
                        }
                    }

                } else if ("remove".equals(updateType) ) {

                    // The link type and direction are not validated here
                    dso = resource.getInnerObject();
                    element = updateProperty.getElement();
                    linkType = XmlUtils.getElementName(element);
                    // The link descriptor is looked up by the element's own name, so the element
                    // name must be a link type the session knows.
                    DSLinkDesc ld = dso.getSession().getLinkDesc(linkType);
                    direction = element.getAttribute("direction");
                                        
                    // Check to see if this link is read only
                    if ( ld.isReadOnly() ){
                        updateProperty.status = 403;
                    } else {
                        dsref = element.getElementsByTagName("dsref");
                        
                        // If the dsref is empty set a Bad Request status (400)
                        if ( dsref == null || dsref.getLength() == 0 ) {
                            updateProperty.status = 400;
                        } else {
        
                            // One slot per dsref element, in document order. Each handle attribute
                            // is turned into an object before any removal is made.
                            DSObject[] objs = new DSObject[dsref.getLength()];
        
                            for (int i = 0; i < dsref.getLength(); i++) {
        
                                Element dsrefElement = (Element) dsref.item(i);
                                String handle = dsrefElement.getAttribute("handle");
                                DSObject obj = dso.getSession().getObject(new DSHandle(handle));
                                _dscLog.debug("remove link" + linkType + " " + direction + " " + handle);
                                objs[i] = obj;
        
                            }
    
                            if ( direction.equals("source") ) {
                                dso.removeSources(linkType, objs);
                            } else if ( direction.equals("destination") ) {
                                dso.removeDestinations(linkType, objs);
                            }

                            updateProperty.status = 200;
                        }
                    }
                }

            }

            // The save happens only once, after all entries. The timing covers only this save, not
            // the per-entry work above.
            startSet = System.currentTimeMillis();

            resource.save();

            if (_dscLog.isTraceEnabled()) {
                endSet = System.currentTimeMillis();
                long elapsedTime = endSet - startSet;
                if ( elapsedTime > 0 ) {
                    _dscLog.trace(LOG_HEADER + "Time (ms) to SET AND SAVE resource is " + elapsedTime);
                }
            }

        } catch (DSAuthorizationException ex) {
            // user does not have permission to update
            setFailedLinkStatus(updateProperty, 401);
        } catch (DSPasswordPolicyException ex) {
            // tried to update password with invalid value
            setFailedLinkStatus(updateProperty, 401);
        } catch (DSException ex) {
            // general DocuShare exception
            _dscLog.error(LOG_HEADER + "Unable to update this resource. Reason: " + ex.getMessage());
            setFailedLinkStatus(updateProperty, 500);
        } catch (Exception ex) {
            // general exception
            _dscLog.error(LOG_HEADER + "General Exception while attempting to update this resource.  Reason: " + ex.getMessage());
            setFailedLinkStatus(updateProperty, 500);
        }

    }

    /**
     * Sets the given status on the current entry and failed dependency (424) on every other entry
     * that reported success or was not yet processed, since nothing was saved.
     */
    private void setFailedLinkStatus(final PropertyUpdateMethod.UpdateProperty current, final int status) {
        Iterator it = updateLinkElements.iterator();
        while (it.hasNext()) {
            PropertyUpdateMethod.UpdateProperty prop = (PropertyUpdateMethod.UpdateProperty) it.next();
            if (prop == current) {
                prop.status = status;
            } else if (prop.status == 200) {
                prop.status = 424;
            }
        }
    }

    /**
     * Parses a PropertyUpdate Element to update the resource's properties.
     * 
     * @param proppatchElement
     *            PropertyUpdate Element sent by client
     * 
     * @throws DSWebdavException
     *             If there is an error parsing the XML document
     */
    @Override
    protected void parsePropertyUpdateElement(final Element proppatchElement) throws DSWebdavException {

        final String LOG_HEADER = LOG_CLASS_NAME + "parsePropertyUpdateElement: ";

        // Loop through the Elements (prop) and add to the update list
        NodeList operationNodes = proppatchElement.getChildNodes();
        // Both lists are rebuilt on each parse, so a second parse does not add to entries from an
        // earlier one.
        this.updateElements = new ArrayList();
        this.updateLinkElements = new ArrayList();

        try {
            for ( int i = 0; i < operationNodes.getLength(); i++ ) {
                Node currentOperationNode = operationNodes.item(i);
                if (currentOperationNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Only element children named "set" or "remove" are read; anything else is
                    // ignored. Entries are queued in document order, which is also the order used
                    // in the response.
                    if (currentOperationNode.getNodeName().equals("set")) {
                        parseSetNode(currentOperationNode);
                    }

                    if (currentOperationNode.getNodeName().equals("remove")) {
                        parseRemoveNode(currentOperationNode);
                    }
                }
            }
        } catch (DSWebdavException we) {
            // A parse error already carries its own status, so it is passed on unchanged instead
            // of being turned into a 500.
            throw we;
        } catch (IOException e) {
            System.err.println(e.getMessage());
            throw new DSWebdavException(500,
                    "IO Exception: Unable to parse Property Update Element");
        }

    }

    /**
     * Parses a set node to add properties to the update list.
     * 
     * @param setNode
     *            Set node store in this MethodData
     * 
     */
    @Override
    protected void parseSetNode(final Node setNode) throws IOException {

        NodeList nodes = setNode.getChildNodes();
        Node currentNode;

        // loop through the child nodes and add to the update list
        for (int j = 0; j < nodes.getLength(); j++) {

            currentNode = nodes.item(j);
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                // See if this is a prop node. If it is parse all of the children of that node
                // and add them to the update element list.
                if (currentNode.getNodeName().equals("prop")) {
                    // Inside a set, "prop" children become property entries and "links" children
                    // become link entries. Other elements are skipped.
                    parsePropNode(currentNode, "set");
                } else if (currentNode.getNodeName().equals("links")) {
                    parseLinksNode(currentNode, "set");
                }
            }
        }

    }

    /**
     * Parses a links node to add all of its links to the updateLink Elements list
     * 
     * @param linksNode
     *            Links node store in this MethodData
     * @param type
     *            Update type ("set" or "remove")
     * 
     */
    protected void parseLinksNode(final Node linksNode, final String type) {
        NodeList nodes = linksNode.getChildNodes();
        PropertyUpdateMethod.UpdateProperty linkToSet;
        Node currentNode;

        for (int i = 0; i < nodes.getLength(); i++) {
            currentNode = nodes.item(i);

            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                // Every element child of a links node becomes one link entry, whatever its name.
                // Text and whitespace nodes are skipped.
                linkToSet = getProperty((Element) currentNode, type);
                updateLinkElements.add(linkToSet);
            }
        }

    }

    /**
     * Parses a prop node to add its children to the list of elements to update
     * 
     * @param propNode
     *            Prop node store in this MethodData
     * 
     */
    protected void parsePropNode(final Node propNode, final String type) throws DSWebdavException {

        NodeList propertyNodes = propNode.getChildNodes();
        PropertyUpdateMethod.UpdateProperty propertyToSet;
        Node currentPropertyNode;

        // loop through the children of the prop element, assuming this is the
        // xml document structure
        for (int i = 0; i < propertyNodes.getLength(); i++) {
            currentPropertyNode = propertyNodes.item(i);

            if (currentPropertyNode.getNodeType() == Node.ELEMENT_NODE) {
                propertyToSet = getProperty((Element) currentPropertyNode, type);

                // If we are setting the ACL and the protocol version is less
                // than 6.2 reject the request.
                if ( _clientVersion < 6.2F && propertyToSet.getPropName().equals("acl") ){
                    throw new DSWebdavException(403, "Client must support protocol version 6.2 or greater to set ACL");
                }

                updateElements.add(propertyToSet);

            }
        }
    }

    /**
     * Parses a remove node to remove properties or links of a resource.
     * 
     * @param removeNode
     *            Remove node store in this MethodData
     * 
     */
    @Override
    protected void parseRemoveNode(final Node removeNode) throws IOException {

        // Get the child nodes (children of a remove should be prop or links elements)
        NodeList nodes = removeNode.getChildNodes();
        Node currentNode;

        for (int j = 0; j < nodes.getLength(); j++) {

            currentNode = nodes.item(j);
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                // See if this is a prop node. If it is parse all of the children of that node
                // and add them to the update element list.
                if (currentNode.getNodeName().equals("prop")) {
                    parsePropNode(currentNode, "remove");
                } else if (currentNode.getNodeName().equals("links")) {
                    parseLinksNode(currentNode, "remove");
                }
            }

        }

    }

    /**
     * Creates a response element
     * 
     * @return Response Element
     * 
     */
    @Override
    protected Document createResponseElement() throws DSException {

        Document doc = DOMUtil.newDocument();
        Element multistatusElement = doc.createElement("multistatus");
        
        // if the server supports the namespace, declare it
        if ( resourceManager.isSupportedNamespace() ) {
            multistatusElement.setAttribute("xmlns", "DAV:");
        }

        doc.appendChild(multistatusElement);

        Element responseElement = doc.createElement("response");
        multistatusElement.appendChild(responseElement);

        Element hrefElement = doc.createElement("href");
        hrefElement.appendChild(doc.createTextNode(resource.getUrl()));
        responseElement.appendChild(hrefElement);

        Iterator it;
        
        // Property results are written first, then link results, each in the order they were
        // parsed. Either list may be null if parsing never ran.
        if (updateElements != null) {
            it = updateElements.iterator();
            while (it.hasNext() ) {
                createPropstatElement(doc, responseElement, (PropertyUpdateMethod.UpdateProperty) it.next());
            }
        }
        
        
        if (updateLinkElements != null) {
            it = updateLinkElements.iterator();
            while (it.hasNext() ) {
                createLinkstatElement(doc, responseElement, (PropertyUpdateMethod.UpdateProperty) it.next());
            }
        }

        return doc;
    }

    /**
     * Creates the Linkstat XML block
     * 
     * @return the parent element.
     * 
     */
    protected Element createLinkstatElement(Document document, Element parent, PropertyUpdateMethod.UpdateProperty prop) {
        String name = XmlUtils.getElementName(prop.getElement());
        int status = prop.status;

        Element linkstatElement = document.createElement("linkstat");
        parent.appendChild(linkstatElement);

        Element linksElement = document.createElement("links");
        // The reply element takes the name of the requested link element and copies its direction.
        // Under DOM rules, a missing direction attribute is copied as an empty string.
        Element link = document.createElement(name);
        link.setAttribute("direction", prop.getElement().getAttribute("direction"));
        linksElement.appendChild(link);

        Element statusElement = document.createElement("status");
        String msg = WebdavStatus.getFullMessage(status);
        statusElement.appendChild(document.createTextNode(msg));

        linkstatElement.appendChild(linksElement);
        linkstatElement.appendChild(statusElement);

        // The parent is returned, not the new linkstat element, so calls can be chained on the
        // same response.
        return parent;
    }
}
