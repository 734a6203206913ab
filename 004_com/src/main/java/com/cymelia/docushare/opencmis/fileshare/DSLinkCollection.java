package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class <code>DSLinkCollection</code> collects link elements and serializes
 * them to a "links" XML document.
 */
public class DSLinkCollection {
    /** instance variable - list of link elements */
    private ArrayList<DSLinkElement> _linkElements;

    public DSLinkCollection() {
        _linkElements = new ArrayList<DSLinkElement>();
    }
    
    /** method <code>add</code> adds a link element to a list of link elements
     * 
     * @param linkElement link to add to list
     */
    public void add(DSLinkElement linkElement) {
        _linkElements.add(linkElement);
    }
    
    /**
     * Method <code>getXMLString</code> returns String object containing
     * XML data representing collection.
     * <br>
     * The basic structure of a simple call to <code>getXMLString</code> looks
     * like this: 
     * <pre>
     * <code>
     * &lt;links&gt;
     *   &lt;containment direction="..."&gt;
     *     &lt;dsref handle="Collection-@firstchild@"/&gt; 
     *   &lt;/containment&gt;
     * &lt;/links&gt;
     * </code>
     * </pre>
     * @return String object containing XML representation of collection
     */    
    public String getXMLString() throws DSException {
        // Builds a fresh DOM on every call, so the output reflects the elements added up to then.
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .newDocument();
        } catch (ParserConfigurationException e) {
            // should not happen
            return null;    
        }

        // The root is never attached to the document; serializing it directly still works because
        // the element belongs to that document.
        Element rootElement = document.createElement("links");
        
        for (DSLinkElement linkElement : _linkElements) {
            Element linkNameElement = document.createElement(linkElement.getName());
            // A null direction from the element is passed straight to setAttribute.
            linkNameElement.setAttribute("direction", linkElement.getDirection());
            List<DSHandle> handleList = linkElement.getHandles();
            for (DSHandle handle : handleList) {
                Element dsrefElement = document.createElement("dsref");
                dsrefElement.setAttribute("handle", handle.toString());
                
                String displayName = handle.getDisplayName();
                // A displayname child is written only for names that are non-null and non-empty.
                if (displayName != null && displayName.length() > 0) {
                    Element displayNameElement = document.createElement(
                            "displayname");
                    displayNameElement.appendChild(document.createTextNode(displayName));
                    dsrefElement.appendChild(displayNameElement);     
                }
                linkNameElement.appendChild(dsrefElement);
            }
            rootElement.appendChild(linkNameElement);
        }
        
        
        StringWriter buffer = new StringWriter();
        
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration, the string can be embedded in another XML body.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(rootElement), new StreamResult(buffer));
        } catch (TransformerConfigurationException e) {
            throw new DSException ( "TransformerConfigurationException");
        } catch (TransformerException e) {
            throw new DSException ( "TransformerException");
        }
        
        return buffer.toString();
    }
}
