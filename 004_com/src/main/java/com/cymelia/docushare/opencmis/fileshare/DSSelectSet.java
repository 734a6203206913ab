package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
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

/**
 * Class for maintaining the collection of "propertiesets" to present to a DS
 * server.
 */
public class DSSelectSet
{
   /**
    * Properties are kept by name, one id per name, while the queried CMIS properties are kept in a
    * list that preserves order and duplicates.
    */
   private static final Logger log = LoggerFactory.getLogger(DSSelectSet.class);

   /**
    * the set of docushare property id's to query
    */
   private HashMap<DSPropertyName, DSPropertyID> _props;

   /**
    * Flag for querying the breadcrumbs auxillary property.
    */
   private boolean _queryBreadcrumbs = false;

   /**
    * Flag for querying the lineage (containingCollections) auxillary property.
    */
   private boolean _queryLineage = false;

   /**
    * Flag for querying the isVersionSeriesCheckedOut auxillary property.
    */
   private boolean _queryIsVersionSeriesCheckedOut = false;

   /**
    * Flag for getting the latest version of an object that is a Document.
    */
   private boolean _queryLatestVersion = false;

   /**
    * Flag for getting the preferred version of an object that is a Document.
    */
   private boolean _queryPreferredVersion = false;

   /**
    * Flag for getting all version links for an object that is a Document.
    */
   private boolean _queryVersionLinks = false;


   /**
    * Flag for getting an object's versionSeriesCheckedOutId property.
    */
   private boolean _queryVersionSeriesCheckedOutId = false;

   /**
    * Flag for getting an object's versionSeriesCheckedOutBy property.
    */
   private boolean _queryVersionSeriesCheckedOutBy = false;

   /**
    * List of CMIS property names queried for an object in the current request.
    */
   private ArrayList<QueriedProperty> _propsQueried;

   /**
    * Default constructor
    */
   public DSSelectSet()
   {
      _props = new HashMap<DSPropertyName, DSPropertyID>();
      _propsQueried = new ArrayList<QueriedProperty>();
   }

   /**
    * copy constructor
    */
   public DSSelectSet(DSSelectSet source)
   {
      // Both collections are new, so later adds and removes do not affect the source. Their
      // elements are still shared with it.
      _props = new HashMap<DSPropertyName, DSPropertyID>(source._props);
      _propsQueried = new ArrayList<QueriedProperty>(source._propsQueried);
      _queryBreadcrumbs = source._queryBreadcrumbs;
      _queryLineage = source._queryLineage;
      _queryIsVersionSeriesCheckedOut = source._queryIsVersionSeriesCheckedOut;
      _queryLatestVersion = source._queryLatestVersion;
      _queryPreferredVersion = source._queryPreferredVersion;
      _queryVersionLinks = source._queryVersionLinks;
      _queryVersionSeriesCheckedOutId = source._queryVersionSeriesCheckedOutId;
      _queryVersionSeriesCheckedOutBy = source._queryVersionSeriesCheckedOutBy;
   }

   /**
    * Add a property DSPropertyID (docushare property id/name pair).
    */
   public void add(DSPropertyID propID)
   {
      // Adding an id whose name is already present replaces the earlier id.
      _props.put(propID.getPropertyName(), propID);

   }

   /**
    * Add a single name to the array of CMIS property names queried for each
    * object.
    */
   public void trackThisProp(QueriedProperty propName)
   {
      // Duplicates are kept, and order is preserved.
      _propsQueried.add(propName);
   }

   /**
    * Get PropertyID for the given name.
    */
   public DSPropertyID getPropertyID(DSPropertyName propName)
   {
      return _props.get(propName);
   }

   /**
    * Get count of number of properties maintained in this select set.
    */
   public int getPropertyCount()
   {
      return _props.size();
   }

   /**
    * return the set of keys, which are property names.
    */
   public Set<DSPropertyName> getPropertyNames()
   {
      // This is the live key view of the map. Later add and remove calls show through it, and
      // removing from it removes the property.
      return _props.keySet();
   }

   /**
    * Return the list of CMIS properties being queried.
    * @return	List of CMIS properties being queried.
    */
   public List<QueriedProperty> getQueriedProps()
   {
      // The internal list itself is returned, so changes made by the caller affect this select
      // set.
      return _propsQueried;
   }

   /**
    * Determine if a breadcrumb query is required (if options and setup imply
    * it).
    */
   public boolean queryBreadcrumbs()
   {
      return _queryBreadcrumbs;
   }

   /**
    * Determines if any checked-out related property needs to be queried
    */
   public boolean queryCheckedOut()
   {
      // This is true if any one of the three checked-out flags is set.
      return  _queryIsVersionSeriesCheckedOut || _queryVersionSeriesCheckedOutId
    		  || _queryVersionSeriesCheckedOutBy;
   }

   /**
    * Determine if the associclated PropertySet's size is being requested
    */
   public boolean queryContentLength()
   {
      // The property counts as requested only if its id is present in the map.
      return this.getPropertyID(DSPropertyName.GET_CONTENT_LENGTH) != null;
   }

   /*
    * Determine if the associclated PropertySet's content-type is being
    * requested
    */
   public boolean queryContentType()
   {
       // The property counts as requested only if its id is present in the map.
       return this.getPropertyID(DSPropertyName.GET_CONTENT_TYPE) != null;
   }

   /**
    * Determine if isVersionSeriesCheckedOut query is required (if options and
    * setup imply it).
    */
   public boolean queryIsVersionSeriesCheckedOut()
   {
      return _queryIsVersionSeriesCheckedOut;
   }

   /**
    * Determine if latest version property query is required (if options and
    * setup imply it).
    */
   public boolean queryLatestVersion()
   {
      return _queryLatestVersion;
   }

   /**
    * Determine if ancestor links need to be queried
    */
   public boolean queryLineage()
   {
      return _queryLineage;
   }

   /**
    * Determinse if preferred version query is required (if options and
    * setup imply it).
    */
   public boolean queryPreferredVersion()
   {
      return _queryPreferredVersion;
   }

   /**
    * Determinse if all version link query is required (if options and
    * setup imply it).
    */
   public boolean queryVersionLinks()
   {
      return _queryVersionLinks;
   }

   /**
    * Determine if versionSeriesCheckedOutId query is required.
    */
   public boolean queryVersionSeriesCheckedOutId()
   {
      return _queryVersionSeriesCheckedOutId;
   }

   /**
    * Determine if versionSeriesCheckedOutBy query is required.
    */
   public boolean queryVersionSeriesCheckedOutBy()
   {
      return _queryVersionSeriesCheckedOutBy;
   }

   /**
    * Remove a property DSPropertyName (docushare property name).
    */
   public void remove(DSPropertyName propName)
   {
      // Removing a name that is not present does nothing.
      _props.remove(propName);

   }

   /**
    * Sets a flag which indicates if breadcrumbs need to be queried.
    */
   public void setQueryBreadcrumbs(boolean queryBreadcrumbs)
   {
      _queryBreadcrumbs = queryBreadcrumbs;
   }

   /**
    * Sets a flag indicating that containing folders need to be queried.
    */
   public void setQueryLineage(boolean queryLineage)
   {
      _queryLineage = queryLineage;
   }

   /**
    * Sets a flag indicating that the latest version property needs to be
    * queried.
    */
   public void setQueryLatestVersion(boolean queryLatestVersion)
   {
      _queryLatestVersion = queryLatestVersion;
   }

   /**
    * Sets a flag which indicates if the isVersionSeriesCheckedOut property
    * needs to be queried.
    */
   public void setQueryIsVersionSeriesCheckedOut(boolean queryIsVersionSeriesCheckedOut)
   {
      _queryIsVersionSeriesCheckedOut = queryIsVersionSeriesCheckedOut;
   }

   /**
    * Sets a flag indicating that the preferred version property needs to be
    * queried.
    */
   public void setQueryPreferredVersion(boolean queryPreferredVersion)
   {
      _queryPreferredVersion = queryPreferredVersion;
   }

   /**
    * Sets a flag indicating that all the version links need to be queried.
    */
   public void setQueryVersionLinks(boolean queryVersionLinks)
   {
      _queryVersionLinks = queryVersionLinks;
   }

   /**
    * Sets a flag which indicates if versionSeriesCheckedOutId needs to be
    * queried.
    */
   public void setQueryVersionSeriesCheckedOutId(boolean queryVersionSeriesCheckedOutId )
   {
      _queryVersionSeriesCheckedOutId = queryVersionSeriesCheckedOutId;
   }

   public void setQueryVersionSeriesCheckedOutBy(boolean queryVersionSeriesCheckedOutBy)
   {
	   _queryVersionSeriesCheckedOutBy = queryVersionSeriesCheckedOutBy;
   }
   /**
    * Get XMLString representation for select set. For DSObjectLinks responses,
    * links are returned.
    */
   public String getLinksXMLString() throws DSException
   {
    // The result is a "links" element with a draft-version child first, then a version child, each
    // with direction "destination". With neither flag set, the element is empty.
    Document document;
    try
    {
     DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
     DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
     document = documentBuilder.newDocument();
    }
    catch (ParserConfigurationException ex)
    {
      // A builder failure gives null, while transform failures below throw DSException. Callers
      // must handle both.
      return null;
    }
    Element propElement = document.createElement("links");

    if( queryCheckedOut())
    {
     Element draftVersionElem = document.createElement(DSPropertyName.DRAFT_VERSION.toString());
     draftVersionElem.setAttribute("direction", "destination");
     propElement.appendChild(draftVersionElem);
    }

    if(_queryVersionLinks)
    {
     Element versionElem = document.createElement(DSPropertyName.VERSION.toString());
     versionElem.setAttribute("direction", "destination");
     propElement.appendChild(versionElem);
    }

    StringWriter buffer = new StringWriter();
    try
    {
     Transformer transformer = TransformerFactory.newInstance().newTransformer();
     // The declaration is omitted because it is not allowed in the middle of another document, so
     // the output must be only the element itself.
     transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
     transformer.transform(new DOMSource(propElement), new StreamResult(buffer));
    }
    catch (TransformerConfigurationException e)
    {
     throw new DSException("TransformerConfigurationException");
    }
    catch (TransformerException e)
    {
     throw new DSException("TransformerException");
    }

    return buffer.toString();
   }

   /**
    * Get XML string representation for select set. This is a string with
    * "prop" containing elements as the property names.
    */
   public String getXMLString() throws DSException
   {
      Document document;
      try
      {
         DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
         DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
         document = documentBuilder.newDocument();
      }
      catch (ParserConfigurationException ex)
      {
         return null;
      }

      Element propElement = document.createElement("prop");
      // HashMap iteration order is unspecified, so the order of the child elements is not fixed.
      for(Iterator<DSPropertyName> propertyIt = _props.keySet().iterator(); propertyIt.hasNext();)
      {
         DSPropertyName propName = propertyIt.next();
         // The name must be a valid XML element name; otherwise createElement throws an unchecked
         // DOMException.
         Element childElem = document.createElement(propName.toString());
         propElement.appendChild(childElem);
      }

      StringWriter buffer = new StringWriter();
      try
      {
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         transformer.transform(new DOMSource(propElement), new StreamResult(buffer));
      }
      catch (TransformerConfigurationException e)
      {
         throw new DSException("TransformerConfigurationException");
      }
      catch (TransformerException e)
      {
         throw new DSException("TransformerException");
      }

      return buffer.toString();
   }

}
