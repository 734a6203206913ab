/*
 * Holds one optional decimal property value as a BigDecimal, parsed from a server node's text or
 * given directly, and writes it back as element text.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DSFloatPropertyValue extends DSPropertyValue
{
   private static final Logger log = LoggerFactory.getLogger(DSFloatPropertyValue.class);

   private BigDecimal _propValue = null;

   public DSFloatPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
   {
      super(name, DSPropertyType.FLOAT);
      String dsValue = node.getStringValue();
      // Text that is not a valid decimal, empty text included, leaves the value null, so count
      // returns 0.
      try {
         // BigDecimal keeps the exact digits of the text, so 1.10 stays 1.10 instead of turning
         // into a binary double.
         _propValue = new BigDecimal(dsValue);
      } catch (NumberFormatException e) {
      }
   }
   
   public DSFloatPropertyValue(DSPropertyName propName)
   {
      super(propName, DSPropertyType.FLOAT);
   }

   public DSFloatPropertyValue(DSPropertyName name, BigDecimal value)
   {
      super(name, DSPropertyType.FLOAT);
      _propValue = value;
   }

   public void addValue(BigDecimal value)
   {
      _propValue = value;
   }

   /**
    * A null value appends nothing.
    */
   public void appendPropertyValue(Element element)
   {
      if (_propValue == null) return;
      Document document = element.getOwnerDocument();
      // toString can use exponent notation: a value parsed from 1E+3 prints as 1E+3.
      Text textNode = document.createTextNode(_propValue.toString());
      element.appendChild(textNode);

      if (log.isDebugEnabled()) {
         log.debug("float.appendPropertyValue called.  My value is " + _propValue.toString());
      }
      return;
   }

   public int count()
   {
      return (_propValue == null) ? 0 : 1;
   }

   public Object getPropertyValue()
   {
      return _propValue;
   }

   public String getPropertyValueAsString()
   {
      // Unlike getPropertyValue, a missing value gives an empty string here instead of null.
      return (_propValue == null) ? "" : _propValue.toString();
   }

   public List<Object> getPropertyValues()
   {
      // Returns an empty list when no value is held, otherwise a list with that one value.
      ArrayList<Object> values = new ArrayList<Object>();
      if (_propValue != null) {
         values.add(_propValue);
      }
      return values;
   }
}
