/*
 * Holds one email address as a string property value, taken from a server node's text or given
 * directly, and writes it back as a text child of an element.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DSEmailPropertyValue extends DSPropertyValue
{
   private static final Logger log = LoggerFactory.getLogger(DSEmailPropertyValue.class);

   /**
    * Starts empty rather than null, so the name-only constructor gives count 1 with an empty
    * string; count is 0 only when null is passed through addValue or the value constructor.
    */
   private String _propValue = "";

   public DSEmailPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath)
   {
      super(name, DSPropertyType.EMAIL);
      _propValue = node.getStringValue();
   }


   public DSEmailPropertyValue(DSPropertyName name)
   {
      super(name, DSPropertyType.EMAIL);
   }

   public DSEmailPropertyValue(DSPropertyName name, String value)
   {
      super(name, DSPropertyType.EMAIL);
      _propValue = value;
   }


   public void addValue(String value)
   {
      // Replaces the current value; only one address is held.
      _propValue = value;
   }


   public void appendPropertyValue(Element element)
   {
      Document document = element.getOwnerDocument();
      Text textNode = document.createTextNode(_propValue);
      element.appendChild(textNode);

      if (log.isDebugEnabled()) {
         log.debug("email.appendPropertyValue called.  My value is " + _propValue);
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
      return _propValue;
   }


   public List<Object> getPropertyValues()
   {
      // Returns a list with at most one element, empty when the value is null.
      ArrayList<Object> values = new ArrayList<Object>();
      if (_propValue != null) {
         values.add(_propValue);
      }
      return values;
   }
}
