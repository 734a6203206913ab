/*
 * Builds a DOM tree from SAX parse events, keeping only the fixed set of schema_* element names
 * that isSchemaElem accepts and dropping every other element. startDocument makes an empty DOM
 * Document that owns every created node. startElement and endElement then move a parentNode cursor
 * down and up the tree, while characters gathers text into a shared buffer that endElement
 * attaches to the most recently started element. The schema_root element becomes the top of the
 * tree, which getSchemaNode returns after parsing; it is never appended to the Document itself.
 */
package com.cymelia.docushare.cli.impl;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used to pull out schema file information
 * 
 */

public class XMLSchemaHandler extends DefaultHandler {

    /**
     * Owner of every node created here; each startDocument replaces it, so one handler instance
     * serves one parse at a time.
     */
    private Document document;
    /**
     * Most recently started schema element; endElement attaches buffered text here, which for leaf
     * elements such as schema_prop_label is the innermost open element.
     */
    private Element currentElem;
    /**
     * Stays null until a schema_root element is seen.
     */
    private Node rootNode;
    /**
     * Insertion cursor: the element that new children are appended to. startElement moves it down
     * and endElement moves it back up.
     */
    private Node parentNode;
    
    /**
     * Collects text from characters for every element, recognized or not. It is cleared at the
     * start of the text-bearing elements and after each recognized end tag.
     */
    private StringBuffer charBuffer = new StringBuffer();

    public void startDocument() throws SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new SAXException("Problem right at the beginning.", e);
		}
    }

    /**
     * startElement
     *
     * @param uri String
     * @param localName String
     * @param qName String
     * @param attributes Attributes
     */
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {

        // A parser that is not namespace-aware passes an empty localName, so the qualified name is
        // used instead.
        String elemName = localName;
        if ("".equals(elemName)) {
            elemName = qName;
        }

        // Unrecognized elements create no node and leave parentNode unchanged, so their recognized
        // children attach to the nearest recognized ancestor.
        if (isSchemaElem( elemName )) {
            
            // create the elem
            currentElem = document.createElement(elemName);
            
            /**
             * fill in the attributes
             * sometimes no attributes are passed in the attributes object
             */
            if (attributes != null) {
                // Each attribute name falls back to its qualified name in the same way as the
                // element name.
                for(int i=0; i < attributes.getLength(); i++){
                    String attrName = attributes.getLocalName(i);
                    if("".equals(attrName)){
                        attrName = attributes.getQName(i);
                    }
                    currentElem.setAttribute(attrName, attributes.getValue(i));
                }
            }

            // what to do with this new elem
            if ("schema_root".equals(elemName)) {
                // schema_root must be the first recognized element, because any other one before
                // it would call appendChild on a null parentNode. Returning here skips the buffer
                // resets below, and a second schema_root would replace the root.
                rootNode = currentElem;
                parentNode = currentElem;
                return;
            }
            else {
                // The new element becomes the cursor, so its children nest under it until its end
                // tag moves the cursor back up.
                parentNode.appendChild( currentElem );
                parentNode = currentElem;
            }
            
            // reset the charBuffer for the text
            if ("schema_prop_help".equals(elemName)) {
                // Clearing here drops text gathered since the last recognized end tag, such as
                // text from unrecognized elements, so only this element's own text gets attached.
                charBuffer.setLength(0);
            }            
            if ("schema_prop_label".equals(elemName)) {
                charBuffer.setLength(0);
            }
            if ("schema_prop_seq".equals(elemName)) {
                charBuffer.setLength(0);
            }
            // reset the charBuffer for the text
            if ("schema_prop_true".equals(elemName)) {
                charBuffer.setLength(0);
            }            
            if ("schema_prop_false".equals(elemName)) {
                charBuffer.setLength(0);
            }
            if ("schema_menu_label".equals(elemName)) {
                charBuffer.setLength(0);
            }            
            if ("schema_class_label".equals(elemName)) {
                charBuffer.setLength(0);
            }
            
        }
    }

    public void endElement(String uri, String localName,
            String qName) throws SAXException {

        String elemName = localName;
        if ("".equals(elemName)) {
            elemName = qName;
        }

        if (isSchemaElem( elemName )) {
            
            // add the text to the elem
            if (charBuffer != null) {
                // Whitespace-only text, such as indentation between tags, adds no node. Example:
                // for <schema_prop><schema_prop_label> Name </schema_prop_label></schema_prop>,
                // the label gets the text node "Name", and at the end of schema_prop the buffer
                // holds only whitespace, so nothing is added.
                if (charBuffer.toString().trim().length() > 0) {
                    Text text = document.createTextNode( charBuffer.toString().trim() );
                    currentElem.appendChild( text );
                }
                charBuffer.setLength(0);
            }

            // change the parent
            if (parentNode != rootNode) {
                // Moves the cursor to its parent. At the root it stays put, so the closing
                // schema_root leaves parentNode on the root.
                parentNode = parentNode.getParentNode();
            }
        }

    }

    /**
     * are we interested in this node ?
     *
     * @param name String
     * @return boolean
     */
    private boolean isSchemaElem( String name ) {
        // Only the twelve names listed here are kept in the tree.
        if ("schema_root".equals(name)) {
            return true;
        }
        else if ("schema_class".equals(name)) {
            return true;
        }
        else if ("schema_prop".equals(name)) {
            return true;
        }
        else if ("schema_menu".equals(name)) {
            return true;
        }
        else if ("schema_prop_help".equals(name)) {
            return true;
        }
        else if ("schema_prop_label".equals(name)) {
            return true;
        }
        else if ("schema_prop_seqlist".equals(name)) {
            return true;
        }
        else if ("schema_prop_seq".equals(name)) {
            return true;
        }
        else if ("schema_prop_true".equals(name)) {
            return true;
        }
        else if ("schema_prop_false".equals(name)) {
            return true;
        }
        else if ("schema_menu_label".equals(name)) {
            return true;
        }
        else if ("schema_class_label".equals(name)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns null if the parsed input held no schema_root element.
     */
    public Node getSchemaNode() {
        return rootNode;
    }

    public void characters(char[] ch,
                           int start,
                           int length) throws SAXException {
       // SAX may deliver one element's text in several chunks, so each chunk is appended rather
       // than stored.
       String text = new String(ch, start, length);
       charBuffer.append(text);
    }
}
