package jp.co.beltelio.docushare.webdav.xml;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>
 * XML utility class.
 */

public final class XmlUtils {

    /**
     *  Convert a value from string to another type
     *
     * @param value string representation of the value
     * @return value converted to an instance of the appropriate Object 
     * @throws NumberFormatException if the value is to be converted to a number but it cannot be parsed
     */
    private static Object convertValue(String value, int type) throws NumberFormatException {
        // Null is rejected before the switch, so even the default case, which would return the
        // string unchanged, never returns null.
        if (value == null)
            throw new NullPointerException();
        switch (type) {
            case 1:
                return new Integer(value);
            case 2:
                return new Float(value);
            case 3:
	            // "1" is treated as true; every other string except a case-insensitive "true"
	            // becomes false.
	            if ("1".equals(value))
		            value = "true";
                return new Boolean(value);
            // The type codes are 1 for Integer, 2 for Float, 3 for Boolean, 23 for Long and 22 for
            // BigDecimal; any other code returns the string as it is.
            case 23:
	            return new Long(value);
            case 22:
            	return new BigDecimal(value);
            default:
                return value;
        }
    }

    /**
     *	Return the element name as a String.
     *	
     *  If the name does not have a local name, return tag name.
     */
    public static final String getElementName(Element element) {

            // Elements from a parser without namespace support have no local name, so the
            // qualified tag name, which may include a prefix, is used instead.
            String name = element.getLocalName();
            if (name == null) {
                    name = element.getTagName();
            }
            return name;
    }

    /**
     *	Return the named element object.
     *	
     *  Return null if no element object is found.
     */
    public static final Element getElement(Element element, String name) {

            NodeList nodes = element.getChildNodes();

            // Only direct children are searched, and the first matching element wins when names
            // repeat.
            for (int i = 0; i < nodes.getLength(); i++) {

                    Node n = nodes.item(i);

                    switch (n.getNodeType()) {
                    case Node.ELEMENT_NODE:
                            String elementName = XmlUtils.getElementName((Element)n);
                        if (elementName.equals(name)) {
                                    return (Element)n;
                            }
                            break;
                    default:
                            continue;
                    }
            }
        return null;
    }

    /**
     * Return the single text node of an element object.
     * @param element the element whose value we want
     * @return the text node of the element
     * @throws IllegalArgumentException if the element has no or more than one text node
     */
    public static final Text getElementValue(Element element) {
             // the actual value
             Text value = null;
             NodeList valueNodes = element.getChildNodes();

             int textNodeCount = 0;

              // make sure there is only one value, and take it
              for (int i=0;i < valueNodes.getLength();i++) {
                            Node valueNode = valueNodes.item(i);
                            // CDATA sections count as Text too, so text split across a CDATA
                            // section fails the single-node check.
                            if (valueNode instanceof Text)
                            {
                             // only one value expected
                             if (textNodeCount > 0)
                                        throw new IllegalArgumentException();
                             value = (Text)valueNode;
                             textNodeCount++;
                      }
              }
          // if we have no text node throw exception
          if (value == null)
                    throw new IllegalArgumentException();
              return value;
    }

    
    public static final Object getElementValue(Element element, int type) {
        Text textValue = getElementValue(element);
        // A NumberFormatException from the conversion is passed on to the caller unchanged.
        return convertValue(textValue.getData(), type);
    }
    
    
        /**
         * Get the first value from the element in the node.
         *
         * @param node Node (Element) containing the value
         * @return value as a string, or null if there was none
         */
        public  static final String  getFirstValue(Element node)
        {
                String value;

                Node valueNode =  node.getFirstChild();
                // An element with no children, or one whose first child is an element or comment,
                // gives null.
                if (!(valueNode instanceof Text))
                {
                        return null;
                }
                else
                {
                        value = ((Text)valueNode).getData();
                }

                return value;
        }

    /**
     *         Get all the values in an element.  This is used for Multi-Value Element
     *
     *         @param node Element containing the value elements and text
     */
    public static final String[] getValues(Element node)
    {
            NodeList nodes = node.getChildNodes();

            ArrayList list = new ArrayList();

            for (int i = 0; i < nodes.getLength(); i++)
            {
                    Node n = (Node)nodes.item(i);

                    switch (n.getNodeType())
                    {
                    case Node.ELEMENT_NODE:

                        String elementName =  XmlUtils.getElementName((Element)n);
                            // Values from value children and loose text are mixed in document
                            // order. A value element with no text adds a null entry, and
                            // whitespace between elements is added as text.
                            if ("value".equals(elementName))
                            {
                                    list.add(getFirstValue((Element)n));
                            }
                            break;

                    case Node.CDATA_SECTION_NODE:

                        // This case is reached only when the node type is exactly CDATA section;
                        // plain text is handled by the next case.
                        String text = n.getNodeValue();
                            list.add(text);
                        break;

                    case Node.TEXT_NODE:

                            list.add(((Text)n).getData());
                            break;

                    default:

                            continue;

                    }

            }
            
            String[] result = new String[list.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String)list.get(i);
            }
            
            return result;
    }

    /**
     * Get the attribute value from the node(Element).
     *
     * @param node node
     * @param name attribute name
     * @return the attribute value, or an empty string if it cannot be read
     */
    public  static final String  getAttributeValue(Element node, String name)
    {
        // Null arguments, or any exception from the lookup, give "". A missing attribute also
        // gives "" under the standard DOM getAttribute rules.
        String value = "";
        
        if (node == null || name == null)
            return value;
        
        try {
            value = node.getAttribute(name);
        } catch (Exception e) {
        }
            
        return value;
    }


}
