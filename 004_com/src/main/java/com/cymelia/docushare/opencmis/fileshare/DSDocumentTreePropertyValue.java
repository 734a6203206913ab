/*
 * Reads a document tree from a server node into an ordered list of version handles, plus a map
 * from each handle to the type of its preferred rendition. parse runs once, in the constructor. It
 * takes every version child in order and then the preferred_version child if there is one, and two
 * helpers pull the handle and rendition type out by XPath. Any XPath failure stops construction
 * with a DSException.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class DSDocumentTreePropertyValue extends DSPropertyValue
{
   private static final Logger log = LoggerFactory.getLogger(DSDocumentTreePropertyValue.class);

   /**
    * Handles in document order; the preferred version is added last, so it can appear twice if it
    * is also listed as a version.
    */
   private ArrayList<String> _propValues = new ArrayList<String>();
   /**
    * Keyed by version handle; a handle seen twice keeps the rendition type of its last occurrence.
    */
   private HashMap<String, String> _contentTypes = new HashMap<String, String>();

   public DSDocumentTreePropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) throws DSException
   {
      super(name, DSPropertyType.DOCUMENT_TREE);
      parse(node, xpath);
   }

   public void appendPropertyValue(Element element)
   {
   }

   public int count()
   {
      return (_propValues == null) ? 0 : _propValues.size();
   }

   // returns the preferred rendition type recorded for the given version handle
   public String getContentType(String versionHandle)
   {
      // Returns null for a handle that parse never recorded.
      return _contentTypes.get(versionHandle);
   }

   public Object getPropertyValue()
   {
      return _propValues;
   }

   public String getPropertyValueAsString()
   {
      // Uses the list's toString, so two handles h1 and h2 give [h1, h2].
      return _propValues.toString();
   }

   public List<Object> getPropertyValues()
   {
      // Copies the handles into a new list of Object, so callers of this method do not touch the
      // internal list.
      ArrayList<Object> values = new ArrayList<Object>(_propValues.size());
      for (String versionHandle : _propValues) {
         values.add(versionHandle);
      }
      return values;
   }

   private void parse(NodeInfo node, XPath xpath) throws DSException
   {
      try {
         // Selects the version children of node; the NODESET result is used as a list of NodeInfo
         // items.
         List<NodeInfo> versionList = (List<NodeInfo>) xpath.evaluate("version", node, XPathConstants.NODESET);
         for (NodeInfo versionNode : versionList) {
            String versionHandle = getVersionHandle(versionNode, xpath);
            String preferredRenditionType = getPreferredRenditionType(versionNode, xpath);
            _propValues.add(versionHandle);
            _contentTypes.put(versionHandle, preferredRenditionType);
         }

         // add the preferred version, if there is one
         NodeInfo preferredVersion = (NodeInfo) xpath.evaluate("preferred_version", node, XPathConstants.NODE);
         // Evaluating as NODE gives null when there is no preferred_version child, and then this
         // block is skipped.
         if (preferredVersion != null) {
            String versionHandle = getVersionHandle(preferredVersion, xpath);
            String preferredRenditionType = getPreferredRenditionType(preferredVersion, xpath);
            _propValues.add(versionHandle);
            _contentTypes.put(versionHandle, preferredRenditionType);
         }
      } catch (XPathExpressionException e) {
         throw new DSException("exception parsing versions");
      }
   }
   
   private String getPreferredRenditionType(NodeInfo versionNode, XPath xpath) throws DSException
   {
      String preferredRenditionType = null;
      try {
         // String evaluation returns an empty string, not null, when the version has no rendition
         // type text.
         preferredRenditionType = xpath.evaluate("preferred_rendition/rendition_type/text()", versionNode);
      } catch (XPathExpressionException e) {
         throw new DSException("exception parsing document_tree");
      }
      return preferredRenditionType;
   }
  
   // returns the versionHandle for a versionNode
   private String getVersionHandle(NodeInfo versionNode, XPath xpath) throws DSException
   {
      String versionHandle = null;
      try {
         // Reads the handle attribute of the dsref element; a version without one gives an empty
         // string, which then becomes both a list entry and a map key.
         versionHandle = xpath.evaluate("handle/dsref/@handle", versionNode);
      } catch (XPathExpressionException e) {
         throw new DSException("exception parsing document_tree");
      }
      return versionHandle;
   }
}
