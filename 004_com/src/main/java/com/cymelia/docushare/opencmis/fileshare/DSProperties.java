/*
 * Collects property values keyed by DSPropertyName and can write them out as an XML fragment. Each
 * value writes its own content into an element named after it. All such elements sit under one
 * <prop> root, which is serialized without an XML declaration.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSProperties {

    private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
    /**
     * A second add with an equal name replaces the earlier value.
     */
    private HashMap<DSPropertyName, DSPropertyValue> _props = new HashMap<DSPropertyName, DSPropertyValue>();

    /**
     * Constructor.
     */
    public DSProperties() {
    }

    public void add(DSPropertyName propName, DSPropertyValue propValue) {
        if (log.isDebugEnabled()) {
            log.debug("adding " + propName.toString());
        }
        this._props.put(propName, propValue);
    }

    /**
     * Returns the map's live key set, not a copy.
     */
    public Set<DSPropertyName> getPropertyNames() {
        return this._props.keySet();
    }

    public int getPropertyCount() {
        return this._props.size();
    }

    public DSPropertyValue getValue(DSPropertyName propName) {
        return this._props.get(propName);
    }

    /**
     * Returns null if no DocumentBuilder can be made, but wraps transform failures in DSException.
     */
    public String getXMLString() throws DSException {
        Document document = null;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e1) {
            return null;
        }

        Element rootElement = document.createElement("prop");
        Set<DSPropertyName> keySet = this._props.keySet();
        for (DSPropertyName propName : keySet) {
            DSPropertyValue dsPropValue = this._props.get(propName);
            // The element is named from the value's own property name, not from the map key. A
            // name that is not a valid XML name makes createElement throw a DOMException.
            Element p = document.createElement(dsPropValue.getPropertyName().toString());
            dsPropValue.appendPropertyValue(p);
            rootElement.appendChild(p);
        }
        StringWriter buffer = new StringWriter();
        Transformer transformer;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // The root element is transformed directly, without being attached to the document.
            // For a single value named title, the output starts "<prop><title>".
            transformer.transform(new DOMSource(rootElement), new StreamResult(buffer));
        } catch (TransformerConfigurationException e) {
            throw new DSException("TransformerConfigurationException");
        } catch (TransformerException e) {
            throw new DSException("TransformerException");
        }

        return buffer.toString();
    }
}
