package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.DOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.WebdavStatus;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base of the methods whose request body sets or removes properties (PROPPATCH, and the methods
 * that create an object with properties: MKCOL, MKRES, MKUSR, MKGRP). The body is a
 * propertyupdate element whose set and remove children hold prop elements (RFC 2518 8.2); each
 * property found becomes an UpdateProperty in updateElements, in document order.
 */
public abstract class PropertyUpdateMethod extends AbstractWebdavMethod {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "PropertyUpdateMethod.";

    /** The resource the properties are set on (for the create methods: the new object). */
    protected WebdavResource resource = null;

    /** The UpdateProperty of each property of the request; null when the request has no body. */
    protected List updateElements = null;

    protected PropertyUpdateMethod(WebdavMethodManager manager) {
        super(manager);
    }

    /**
     * One property of the request: whether it is set or removed, its element, and the status
     * it got (200 unless the update of it failed).
     */
    public static class UpdateProperty {

        private final String type;
        private final String propName;
        private final Element element;
        private final String propType;

        /** The HTTP status of the update of this property. */
        public int status = HttpServletResponse.SC_OK;

        public UpdateProperty(String type, String propName, Element element, String propType) {
            this.type = type;
            this.propName = propName;
            this.element = element;
            this.propType = propType;
        }

        /** "set" or "remove". */
        public String getType() {
            return type;
        }

        /** The name of the property element. */
        public String getPropName() {
            return propName;
        }

        /**
         * The property element; for classificationdata, the element that names the
         * classification (its first child element).
         */
        public Element getElement() {
            return element;
        }

        /**
         * The type the request gives a property the class does not have (its "type" attribute:
         * string, text, integer, date, boolean, float, long, bigDecimal), or null.
         */
        public String getPropType() {
            return propType;
        }
    }

    /**
     * Reads the propertyupdate body, if there is one.
     */
    @Override
    protected void parseRequest() throws DSWebdavException {
        final String LOG_HEADER = LOG_CLASS_NAME + "parseRequest: ";
        String contentType = request.getContentType();
        // No body (length 0) or a content type without "xml" leaves updateElements null. A missing
        // content type, or a length of -1 (unknown), is still parsed.
        if (request.getContentLength() == 0
                || (contentType != null && contentType.indexOf("xml") < 0)) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "No XML body, no properties to update");
            }
            return;
        }
        Document doc;
        try {
            InputStream in = createInputStream();
            // A read failure answers 500 and malformed XML answers 400.
            doc = DOMUtil.domParse(createInputSource(in));
        } catch (IOException e) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "IO failure: Failed to read the property update", e);
        } catch (SAXException e) {
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                "Failed to parse the property update", e);
        }
        // The name of the root element is not checked, so any root is read as propertyupdate.
        if (doc != null && doc.getDocumentElement() != null) {
            parsePropertyUpdateElement(doc.getDocumentElement());
        }
    }

    /**
     * Reads the set and remove children of the propertyupdate element.
     */
    protected void parsePropertyUpdateElement(Element propertyUpdateElement) throws DSWebdavException {
        // Created even when no set or remove child follows, so a body with an empty propertyupdate
        // gives an empty list, not null.
        if (updateElements == null) {
            updateElements = new ArrayList();
        }
        NodeList nodes = propertyUpdateElement.getChildNodes();
        try {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                // Text and comment nodes are skipped above, and children other than set and remove
                // are ignored.
                String name = XmlUtils.getElementName((Element) node);
                if ("set".equals(name)) {
                    parseSetNode(node);
                } else if ("remove".equals(name)) {
                    parseRemoveNode(node);
                }
            }
        } catch (DSWebdavException e) {
            // Rethrown unchanged so its status survives; only an IOException becomes a 500.
            throw e;
        } catch (IOException e) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Unable to parse the property update: " + e.getMessage());
        }
    }

    /** Adds the properties of the prop elements of a set element. */
    protected void parseSetNode(Node setNode) throws IOException {
        parsePropElements(setNode, "set");
    }

    /** Adds the properties of the prop elements of a remove element. */
    protected void parseRemoveNode(Node removeNode) throws IOException {
        parsePropElements(removeNode, "remove");
    }

    /**
     * Only the element children of prop elements become properties. Set and remove entries stay in
     * document order, interleaved, and a property named twice gives two entries.
     */
    private void parsePropElements(Node operationNode, String type) {
        if (updateElements == null) {
            updateElements = new ArrayList();
        }
        NodeList nodes = operationNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && "prop".equals(XmlUtils.getElementName((Element) node))) {
                NodeList props = node.getChildNodes();
                for (int j = 0; j < props.getLength(); j++) {
                    if (props.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        updateElements.add(getProperty((Element) props.item(j), type));
                    }
                }
            }
        }
    }

    /**
     * The UpdateProperty of a property element.
     */
    protected UpdateProperty getProperty(Element propertyElement, String type) {
        String name = XmlUtils.getElementName(propertyElement);
        Element element = propertyElement;
        // Uses the first child element; without one, the classificationdata element itself stays
        // the element.
        if ("classificationdata".equals(name)) {
            for (Node child = propertyElement.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) child;
                    break;
                }
            }
        }
        // The type is read from the property element, not from the classification child. DOM
        // returns "" for a missing attribute, which becomes null.
        String propType = propertyElement.getAttribute("type");
        return new UpdateProperty(type, name, element, (propType.length() == 0) ? null : propType);
    }

    /**
     * Adds the property of the request that the object does not have as an instance property of
     * the type the request gives it. With valueSetLater the property is added empty (PROPPATCH sets
     * the value afterwards); otherwise it gets the value of the element. The object is not saved.
     *
     * @return whether the property was added
     */
    protected boolean createInstanceProperty(UpdateProperty updateProperty, DSObject dsobject, String propertyName,
                                             boolean valueSetLater) {
        final String LOG_HEADER = LOG_CLASS_NAME + "createInstanceProperty: ";
        // A negative value means the type is unknown; the property is not added.
        int type = WebdavUtils.getDSPropType(updateProperty.getPropType());
        if (type < 0) {
            _dscLog.warn(LOG_HEADER + "No known type for the instance property " + propertyName + ": "
                + updateProperty.getPropType());
            return false;
        }
        try {
            Object value = null;
            if (!valueSetLater) {
                Element element = updateProperty.getElement();
                Node first = element.getFirstChild();
                // Only the first child node is checked: if it is an element, its value is used.
                // Whitespace text before a child element makes the outer element's own value
                // count.
                String text = (first != null && first.getNodeType() == Node.ELEMENT_NODE)
                    ? XmlUtils.getFirstValue((Element) first) : XmlUtils.getFirstValue(element);
                // Missing or empty text adds the property with a null value.
                if (text != null && text.length() > 0) {
                    value = WebdavUtils.convertValueToDs(type, null, text);
                }
            }
            // The label and help text are both the property name, given only for the session's
            // locale.
            Locale locale = dsobject.getSession().getLocale();
            Map labels = new HashMap();
            labels.put(locale, propertyName);
            Map helpTexts = new HashMap();
            helpTexts.put(locale, propertyName);
            dsobject.addInstanceProperty(propertyName, type, value, labels, helpTexts);
            return true;
        } catch (DSException e) {
            _dscLog.error(LOG_HEADER + "Unable to add the instance property " + propertyName + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The multistatus answer: the resource, and for each property its status.
     */
    protected Document createResponseElement() throws DSException {
        Document doc = DOMUtil.newDocument();
        Element multistatus = doc.createElement("multistatus");
        // DAV: is declared as the default namespace only when namespaces are supported; the
        // elements themselves are created without one.
        if (resourceManager.isSupportedNamespace()) {
            multistatus.setAttribute("xmlns", "DAV:");
        }
        doc.appendChild(multistatus);
        Element response = doc.createElement("response");
        multistatus.appendChild(response);
        Element href = doc.createElement("href");
        href.appendChild(doc.createTextNode(resource.getUrl()));
        response.appendChild(href);
        // Null (no request body) gives a response with the href only.
        if (updateElements != null) {
            Iterator it = updateElements.iterator();
            while (it.hasNext()) {
                createPropstatElement(doc, response, (UpdateProperty) it.next());
            }
        }
        // 207 whatever the single statuses are; each property gets its own propstat, not grouped
        // by status.
        setStatus(207);
        return doc;
    }

    /**
     * Adds the propstat of one property: the property's name and its status line.
     *
     * @return the parent element
     */
    protected Element createPropstatElement(Document doc, Element parent, UpdateProperty prop) {
        Element propstat = doc.createElement("propstat");
        Element propElement = doc.createElement("prop");
        // Only the name is echoed, never the value.
        propElement.appendChild(doc.createElement(prop.getPropName()));
        propstat.appendChild(propElement);
        Element status = doc.createElement("status");
        status.appendChild(doc.createTextNode(WebdavStatus.getFullMessage(prop.status)));
        propstat.appendChild(status);
        parent.appendChild(propstat);
        // Returns the parent, not the propstat, so several propstats can be added to the same
        // response.
        return parent;
    }
}
