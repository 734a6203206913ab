/*
 * Static helpers for a command-line import and copy tool that moves repository objects described
 * in XML. XML text is loaded and checked for well-formedness, then DOM nodes are read into typed
 * property sets, link maps keyed by link type, and ACL entries. Those links are applied to
 * repository objects through a DSSession, and exported handles are remapped to new ones using the
 * shared static state in DSImport (handleMap, objIndex, the link-type caches and the isImport,
 * extRef and force flags). initBaseClassNameMap must run before any handle-to-base-class lookup,
 * or isListed and the link checks see no classes. File helpers strip control characters from files
 * and copy them, and most public methods are synchronized on the class.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.objects.DSImportObject;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static members and keeps shared state in its static maps, so every caller in the
 * process sees the same class map and validity cache.
 */
public class ImportUtil {
	
	static private DSLogger cat = DSLogger.getInstance(ImportUtil.class); 
	/**
	 * Class name to original built-in class name, filled by initBaseClassNameMap. Until that runs,
	 * every lookup returns null, so isListed returns false and link class checks fail.
	 */
	static private Map classNameToBaseClassName = new HashMap();
	/**
	 * Handle to Boolean validity, created lazily by isObjectValid. It is never cleared here, so a
	 * result stays fixed for the life of the class even if the object later appears or disappears.
	 */
	static private Map cachedExtObjs = null;
	
	/**
	 * Maps every class the session reports to its original class name, so a derived class resolves
	 * to the built-in class it came from. A later call overwrites entries for the same names and
	 * never removes old ones.
	 */
	static public void initBaseClassNameMap(DSSession dsimSession) 
		throws DSException {
		
		DSClass[] classes = dsimSession.getDSClasses();
		
		for (int i = 0; i < classes.length; i++) {
			if (!"Object".equals(classes[i])) {
				classNameToBaseClassName.put(classes[i].getName(), classes[i].getOriginalClassName());
			}
		}
	}
	
	/**
	 * Fills the three caller-owned maps in one pass. For each class name, linkDestTypeCache gets
	 * getSourceLinkTypes and linkSourceTypeCache gets getDestinationLinkTypes. Each link
	 * descriptor goes into linkDescCache under its link type, and a later descriptor with the same
	 * type replaces an earlier one.
	 */
	static public void initLinkCache(DSSession session, Map linkDestTypeCache, Map linkSourceTypeCache, Map linkDescCache) 
		throws DSException {
		
		DSClass[] classList = session.getDSClasses();

		for (int i = 0; i < classList.length; i++) {
			String[] destLinkTypes = classList[i].getSourceLinkTypes();
			linkDestTypeCache.put(classList[i].getName(), destLinkTypes);

			String[] sourceLinkTypes = classList[i].getDestinationLinkTypes();
			linkSourceTypeCache.put(classList[i].getName(), sourceLinkTypes);
		}

		DSLinkDesc[] linkDescs = session.getLinkDescs();
		for (int j = 0; j < linkDescs.length; j++) {
			linkDescCache.put(linkDescs[j].getLinkType(), linkDescs[j]);
		}
	}
	
	
	/**
	 * Returns null for a name that was never loaded by initBaseClassNameMap.
	 */
	public static String getBaseClassNameFromClassName(String name) {
		return (String) classNameToBaseClassName.get(name);
	}
	
	  /**
	   * Reads the file line by line, trims each line, drops blank ones, and joins the rest with no
	   * separator. The XML parser then runs only to prove the text is well-formed, and the joined
	   * string is returned rather than the DOM. Because of the trim and join, text split over
	   * lines is glued together, so "a" followed by a line "  b" becomes "ab".
	   */
	  static public String load(String xmlFile) throws DSException {
		    BufferedReader reader = null;
		    try {
		      // check if file exists
		      File file = new File(xmlFile);
		      // This DSException is thrown inside the try, so the catch below rewraps it as
		      // CAUGHT_EXCEPTION, and callers never see FILE_NOT_FOUND itself.
		      if (!file.exists()) {
		        throw new DSException(DSException.FILE_NOT_FOUND, "File not found: " + xmlFile);
		      }
		      StringBuffer xmlbuf = new StringBuffer("");
		      reader = new BufferedReader(new FileReader(xmlFile));
		      String line = null;
		      while ((line = reader.readLine()) != null) {
		        String str = line.trim();
		        if (str.length() == 0) {
		          // skip empty line
		          continue;
		        }
		        xmlbuf.append(str);
		      }
		      String xmlString = xmlbuf.toString();
		      // Nulling the reader after closing keeps the catch block from closing it a second
		      // time if parsing fails.
		      reader.close();
		      reader = null;

		      // check if xml file is valid
		      DOMParser parser = new DOMParser();
		      // do not resolve external entities or DTDs
		      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		      // Parses from the in-memory string and ignores the resulting document, so a parse
		      // error is the only effect.
		      InputSource is = new InputSource(new StringReader(xmlString));
		      parser.parse(is);

		      return xmlString;
		    } catch (Exception e) {
		      // Only a failure during reading leaves the reader open. The close error is swallowed
		      // so the original cause is the one reported.
		      try {
		        if (reader != null) {
		          reader.close();
		        }
		      } catch (Exception e2) {}
		      cat.error("ImportUtil.load: Caught Exception: " + e);
		      throw new DSException(DSException.CAUGHT_EXCEPTION, "ImportUtil.load: Caught Exception: " + e);
		    }
		  }

	  /**
	   * Builds a prototype of className and fills it from the <prop name="..."> children of the
	   * "props" element, one property descriptor at a time. For each descriptor it checks a
	   * declared type code, reads one value or a list of values, supplies defaults on "add",
	   * enforces required data on "replace", and converts the text with convertValue. A missing
	   * "props" element is allowed only for "modify". In that case every lookup below gets a null
	   * node and reads no value.
	   */
	  static public synchronized DSProperties getObjectProps(DSSession session, Node parent, String className, String basicClassName, String operation, DSImportObject importObj)
	    throws DSException {
	    Node node = ImportUtil.getChildNode(parent, "props");
	    if (node == null && !operation.equals("modify")) {
	      cat.error("No properties.");
	      throw new DSException(DSException.INVALID_DATA, "No properties.");
	    }

	    // 
	    // Get a Prototype of Requested Object
	    //
	    DSClass dsClass = session.getDSClass(className);
	    DSProperties dsproperties = dsClass.createPrototype();

	    DSPropDesc[] dsPropDescs = dsproperties.getPropDescs();

	    for (int i = 0; i < dsPropDescs.length; i++) {
	      DSPropDesc propDesc = dsPropDescs[i];

	      Object propValue = null;
	      // Matches on the "name" attribute, so element tag names under "props" do not matter.
	      Node propNode = ImportUtil.getPropNode(node, propDesc.getName());

	      if (!propDesc.isSystem()) {

	        String type = ImportUtil.getNodePropValue(propNode, "type");
	        if (type != null && type.length() != 0) {
	          // The "type" attribute must be a numeric type code equal to the descriptor's type.
	          // Text that is not a number raises NumberFormatException here, outside the try
	          // below, so it propagates to the caller.
	          if (propDesc.getType() != Integer.parseInt(type.trim())) {
	            cat.error("Wrong type for property, " + propDesc.getName());
	            throw new DSException(DSException.INVALID_DATA, "Wrong type for property, " + propDesc.getName());
	          }
	        }

	      }

	      String[] values = null;
	      // A multi-valued property takes one entry per child node, and an empty child gives a
	      // null entry. A single value is the element's first text.
	      if (propDesc.isMultiValued()) {
	        values = ImportUtil.getNodeValues(propNode);
	        propValue = values;
	      } else {
	        propValue = ImportUtil.getNodeValue(propNode);
	      }

	      // A value is missing when the node is absent or empty. "rendition_type" is exempt and is
	      // neither defaulted nor set.
	      if (propValue == null && propDesc.isRequired()) {
	        // Don't complain about this missing data for Rendition type
	        // property.
	        if (propDesc.getName().equals("rendition_type")) {
	          continue;
	        }

	        // On "add", a descriptor default is used first. Without one, only the domain of a User
	        // or Group gets a value, the server's system domain, and any other required property
	        // aborts the whole build.
	        if (operation.equals("add")) {
	          propValue = propDesc.getDefaultValue(); // get default value
	          if (propValue == null) {
	            if (basicClassName.equals("User") && propDesc.getName().equals("password")) {
	              String password = " ";
	            }
	            if ((basicClassName.equals("User") || basicClassName.equals("Group")) && propDesc.getName().equals("domain")) {
	              // the domain defaults to the server's system domain
	              propValue = session.getServer().getSystemDomain();
	            } else {
	              String errorMsg="No default value for required property " + propDesc.getName();
	              cat.error("ImportUtil getObjectProps() " + errorMsg);
	              throw new DSException(DSException.INVALID_DATA, errorMsg);
	            }
	          } else {
	            cat.debug("Default value " + propValue + " (" + propValue.getClass().getName() + ") will be used for " + propDesc.getFullName() + " property.");
	          }
	        }
	          
	        // On "replace", a missing required value is fatal unless skipProperty lists it for
	        // this base class. For example, a User's "password" is tolerated and a Document's
	        // "title" is not. On "modify" the null value falls through and is handled below.
	        if (operation.equals("replace") && !skipProperty(basicClassName, propDesc.getName(), false)) {
	          cat.error("No data for required property, " + propDesc.getName());
	          throw new DSException(DSException.INVALID_DATA, "No data for required property, " + propDesc.getName());
	        }
	      }

	      try {
	        if (propDesc.getName().equals("isRoot")) {
	          // isRoot is stored on the import object instead of the property set.
	          importObj.isRoot = (Boolean) convertValue(propValue, propDesc.getType());
	        } else if (propDesc.getName().equals("space")) {
	          // 'space' is not set
	          continue;
	        } else if (propNode == null && propValue == null && !propDesc.isRequired()) {
	          // If this is a modify operation, then we have to specifiy that this
	          // property
	          // has been removed.
	          if (operation.equals("modify")) {
	            // Only "modify" removes an absent optional property from the returned set. On
	            // "add" or "replace" the prototype value stays as it was.
	            cat.debug(propDesc.getName() + " is not provided in xml file");
	            dsproperties.removeProperty(propDesc.getName());
	          }
	        } else {
	          // convertValue returns null for unparsable text, so a malformed number or date sets
	          // the property to null instead of failing.
	          dsproperties.setPropValue(propDesc.getName(), convertValue(propValue, propDesc.getType()));
	        }
	      } catch (IllegalArgumentException e) {
	        // Rejected values are logged only for "add". Any other exception is dropped, and the
	        // property keeps its prototype value.
	        if (operation.equals("add")) {
	          cat.error("Illegal argument for property, " + propDesc.getName() + ": " + e.getMessage());
	        }
	      } catch (Exception e) {}
	    }

	    return dsproperties;
	  }

	  /**
	   * Groups the children of "sourcelinks" by tag name. Returns null when the element is absent
	   * or has no usable links.
	   */
	  static public synchronized Map getSourceLinks(Node parent) {
	    Node node = ImportUtil.getChildNode(parent, "sourcelinks");

	    return getLinks(node);
	  }

	  /**
	   * Same as getSourceLinks, but for the "destinationlinks" element.
	   */
	  static public synchronized Map getDestinationLinks(Node parent) {
	    Node node = ImportUtil.getChildNode(parent, "destinationlinks");

	    return getLinks(node);
	  }

	  /**
	   * Each child's tag name is the link type and its first text is the handle. Text nodes have
	   * no children, so they yield null and are skipped along with empty elements. For example,
	   * <containment>Collection-5</containment><containment>Collection-7</containment> gives
	   * {containment=[Collection-5, Collection-7]}, keeping document order.
	   */
	  static private Map getLinks(Node parent) {
	    if (parent == null) {
	      return null;
	    }
	    
	    NodeList linkList = parent.getChildNodes();
	    if (linkList == null) {
	      return null;
	    }
	    
	    if (linkList.getLength() == 0) {
	      return null;
	    }

	    Map links = new HashMap(1);

	    for (int i = 0; i < linkList.getLength(); i++) {
	      Node linkNode = linkList.item(i);

	      String linkType = linkNode.getNodeName();
	      String linkHandle = ImportUtil.getNodeValue(linkNode);

	      if (linkHandle == null || linkHandle.length() == 0)
	        continue;

	      if (links.containsKey(linkType)) {
	        Vector target = (Vector) links.get(linkType);
	        target.addElement(linkHandle);
	      } else {
	        Vector target = new Vector(1);
	        target.addElement(linkHandle);
	        links.put(linkType, target);
	      }
	    }

	    // Returns null rather than an empty map, so callers can test for null alone.
	    if (links.size() == 0) {
	      return null;
	    }

	    return links;
	  }

	  /**
	   * Applies requested source links for every destination link type of the object's class. The
	   * types come from linkDestTypeCache, or from the class on a cache miss, which also fills the
	   * cache. A container link type with no requested links marks the import destination as a
	   * default parent. Certain requested link types cancel that default. After the loop, the
	   * default parent is attached through the containment or workspace link.
	   */
	  static public synchronized void setSourceLinks(DSSession dsimSession, DSObject newObj, Map sourceLinks)
	    throws DSException {
	    String[] linkTypes = null;
	    linkTypes = (String[]) DSImport.linkDestTypeCache.get(newObj.getDSClass().getName());
	    if (linkTypes == null) {
	      linkTypes = newObj.getDSClass().getDestinationLinkTypes();
	      DSImport.linkDestTypeCache.put(newObj.getDSClass().getName(), linkTypes);
	    } 

	    String linkType = null;
	    String defaultType = null;
	    // These two flags depend on the order of link types. For [containment, workspace] with
	    // only containment given, containment clears needDefault and sets the skip flag, so the
	    // empty workspace does not re-arm it. If workspace comes first and is empty, it arms
	    // needDefault, and a given containment later clears it.
	    boolean needDefault = false;    
	    boolean skipSetDefaultContainer = false;
	    String newObjClass = newObj.getDSClass().getName();
	    cat.debug("skipSetDefaultContainer: " + skipSetDefaultContainer);
	    
	    for (int i = 0; i < linkTypes.length; i++) {
	      linkType = linkTypes[i];

	      // A null map makes every link type count as empty, so only the default-parent logic
	      // runs.
	      Vector links = sourceLinks == null ? null : (Vector) sourceLinks.get(linkType);
	      if (cat.isDebugEnabled()) {
	        cat.debug("Processing source " + linkType + " links. isContainerLink=" + isContainerLink(linkType, newObj));
	      }

	      if (links == null || links.size() == 0) {
	        if (cat.isDebugEnabled()) {
	          cat.debug("No " + linkType + " links.");
	        }

	        if (!skipSetDefaultContainer && isContainerLink(linkType, newObj)) {
	          defaultType = linkType;
	        
	          // A Group gets no default parent through an empty workspace link.
	          if (linkType.equals("workspace") && newObj.isTypeOf("Group")) {
	            needDefault = false;
	          } else {
	            needDefault = true;
	          }
	        }

	        continue;
	      }
	      
	      // A requested link of one of these kinds already places the object, so no default parent
	      // is added and later empty container types cannot request one.
	      if (linkType.equals("attachment") && newObjClass.equals("Document")) {
	        needDefault = false;
	        skipSetDefaultContainer = true;
	      } else if (linkType.equals("attach") && newObjClass.equals("Document")) {
	        needDefault = false;
	        skipSetDefaultContainer = true;
	      } else if (linkType.equals("containment") || linkType.equals("workspace")) {
	        needDefault = false;
	        skipSetDefaultContainer = true;	    
	      } else if (linkType.equals("annotation") && newObjClass.equals("Weblog")) {
		        needDefault = false;
		        skipSetDefaultContainer = true;		        
	      }


	      // One handle uses the single-object path, and more than one goes through the batch
	      // method in one call.
	      if (links.size() == 1) {
	        setSourceLink(dsimSession, newObj, (String) links.firstElement(), linkType);
	      } else {
	        setSourceLinks(dsimSession, newObj, links, linkType);
	      }

	    }

	    if (needDefault) {
	      // set the default parent
	      if (DSImport.destObject != null && isContainerClass(newObjClass, baseClassNameFromHandle(DSImport.destHandle))) {
	        DSObject dsObject = DSImport.destObject;
	        if (dsObject != null) {
	          // A Collection or Workspace destination forces containment or workspace. Any other
	          // destination keeps the last empty container link type seen in the loop.
	          if (dsObject.getDSClass().getOriginalClassName().equals("Collection")) {
	            defaultType = "containment";
	          } else if (dsObject.getDSClass().getOriginalClassName().equals("Workspace")) {
	            defaultType = "workspace";
	          }

	          if (cat.isDebugEnabled()) {
	            cat.debug("Adding " + DSImport.destHandle + " as parent of " + newObj.getHandle().toExternalForm());
	          }
	          try {
	            newObj.addSource(defaultType, dsObject);
	          } catch (Exception e) {
	            if (cat.isDebugEnabled()) {
	              cat.error("Error setting default parent to " + newObj.getHandle().toExternalForm() + " on linktype " + defaultType + ". Exception:" + e.getMessage());
	            }
	          }
	        }
	      }
	    }
	  }

	  /**
	   * Decides whether linkType places an object in a container. Null, empty or any type
	   * containing "draft" gives false, for example "draftContainment". During import,
	   * nativeMessage and attachment also give false. membership on a User or Group gives true.
	   * Otherwise the type must appear in the class's getContainerDestinationFor list. The check
	   * uses the class name, not the original class name.
	   */
	  static private boolean isContainerLink(String linkType, DSObject dsObject) throws DSException {
	    if (linkType == null || linkType.length() == 0 || dsObject == null) {
	      return false;
	    }

	    if (linkType.indexOf("draft") != -1) {
	      return false;
	    }
	    // on import, nativeMessage and attachment links are not container links
	    if (DSImport.isImport && (linkType.equals("nativeMessage") || linkType.equals("attachment"))) {
	      return false;
	    }

	    String dsClass = dsObject.getDSClass().getName();
	    String[] containerDestinationFor = dsObject.getDSClass().getContainerDestinationFor();

	    if ((dsClass.equals("User") || dsClass.equals("Group")) && linkType.equals("membership")) {
	      return true;
	    }

	    if (containerDestinationFor == null || containerDestinationFor.length == 0) {
	      return false;
	    }

	    for (int j = 0; j < containerDestinationFor.length; j++) {
	      if (linkType.equals(containerDestinationFor[j])) {
	        return true;
	      }
	    }

	    return false;
	  }

	  /**
	   * Fixed table of allowed parents. For example, ("Document", "Collection") and ("User",
	   * "Group") give true, and ("Event", "Group") gives false. Any child is allowed under a
	   * Collection or Workspace. A null parent name throws.
	   */
	  static private boolean isContainerClass(String child, String parent) {
	    if ((child.equals("User") || child.equals("Group")) && parent.equals("Group"))
	      return true;

	    if (child.equals("Bulletin") && parent.equals("BulletinBoard"))
	      return true;

	    if (child.equals("Event") && parent.equals("Calendar"))
	      return true;

	    if (parent.equals("Collection") || parent.equals("Workspace"))
	      return true;

	    return false;
	  }

	  /**
	   * Collects the objects behind the handles and adds them as sources in one addSources call.
	   * Listed handles, meaning objects indexed for this run, are skipped. An unmappable handle or
	   * one whose object cannot be fetched is dropped.
	   */
	  static public synchronized void setSourceLinks(DSSession dsimSession, DSObject newObj, Vector links, String linkType) throws DSException {
	    if (links == null || links.size() == 0 || newObj == null) {
	      throw new DSException(DSException.INVALID_PARAMETER);
	    }

	    String newHandle = null;

	    
	    Vector vobj = new Vector(links.size());
	    
	    for (int i = 0; i < links.size(); i++) {
	      String handle = (String) links.elementAt(i);
	      if (isListed(handle)) {
	        if (cat.isDebugEnabled())
	          cat.debug(" Source link " + handle + " is listed. Skipping.");
	        continue;
	      }
	      // In import mode without extRef, a non-system handle aborts the whole call, including
	      // objects already collected.
	      if (DSImport.isImport && !DSImport.extRef && !isSystemObject(handle)) {
	        cat.error("Link to external reference not allowed. Set -r option to enable.");
	        throw new DSException(DSException.INVALID_OPERATION, "Link to external reference not allowed. Set -r option to enable.");
	      }
	      newHandle = handle;
	      if (DSImport.isImport) {
	        // With extRef on, an unmapped handle maps to itself. Without extRef, a non-system
	        // handle already threw above, so a null here comes only from an absent mapping that
	        // isSystemObject allowed.
	        newHandle = getMappedHandle(handle);
	      }
	      
	      if (cat.isDebugEnabled())
	        cat.debug(" Setting source " + linkType + " link using " + handle + " -> " + newHandle);
	      
	      DSObject vobjj = null;
	      if (newHandle==null)
	    	  vobjj=null;
	      else
	    	  vobjj=getLinkObject(dsimSession, newHandle);

	      if (vobjj != null) {
	        vobj.addElement(vobjj);
	      } else {
	        if (cat.isDebugEnabled()) {
	          cat.debug("Cannot get link object(null). Skipping.");
	        }
	      }
	    }
	    // All collected links go in one call, so one failure drops them all. The log message names
	    // the last handle processed.
	    if (vobj.size() > 0) {
	      try {
	        newObj.addSources(linkType, (DSObject[]) vobj.toArray(new DSObject[0]));
	        if (cat.isDebugEnabled()) {
	          cat.debug("Links are added.");
	        }
	      } catch (Exception e) {
	        cat.error("Error setting " + linkType + " source link for object " + newHandle + ". Skipping.");
	      }
	    }

	  }

	  /**
	   * Single-handle version of the batch method, with the same listed, external-reference and
	   * mapping rules. A failed add is logged, not thrown.
	   */
	  static public synchronized void setSourceLink(DSSession dsimSession, DSObject newObj, String linkHandle, String linkType) throws DSException {
	    if (newObj == null || linkHandle == null || linkHandle.length() == 0) {
	      throw new DSException(DSException.INVALID_PARAMETER);
	    }

	    if (isListed(linkHandle)) {
	      if (cat.isDebugEnabled())
	        cat.debug(" Source link " + linkHandle + " is listed. Skipping.");
	      return;
	    }
	    if (DSImport.isImport && !DSImport.extRef && !isSystemObject(linkHandle)) {
	      cat.error("Link to external reference not allowed. Set -r option to enable.");
	      throw new DSException(DSException.INVALID_OPERATION, "Link to external reference not allowed. Set -r option to enable.");
	    }
	    String newHandle = linkHandle;
	    if (DSImport.isImport) {
	      newHandle = getMappedHandle(linkHandle);
	    }
	    if (cat.isDebugEnabled()) {
	      cat.debug(" Setting source " + linkType + " link using " + linkHandle + " -> " + newHandle);
	    }

	    DSObject vobj = newHandle == null ? null : getLinkObject(dsimSession, newHandle);

	    if (vobj != null) {
	      try {
	        newObj.addSource(linkType, vobj);
	        if (cat.isDebugEnabled()) {
	          cat.debug("Link is added.");
	        }
	      } catch (Exception e) {
	        cat.error("Error setting " + linkType + " source link for object " + newHandle + ". Skipping.");
	      }
	    } else if (cat.isDebugEnabled()) {
	      cat.debug("Cannot get link object(null). Skipping.");
	    }
	  }

	  /**
	   * Makes the object's current source links of each type match the requested ones. Types come
	   * directly from the class, not from the cache. Unchanged types are skipped, read-only types
	   * are refused, and types in requiredBySource are rewritten from the parent's side. The rest
	   * remove unrequested sources and then add missing ones. Handles are used as given, without
	   * getMappedHandle, and a failure in one type is logged and the next type is tried.
	   */
	  static public synchronized void replaceSourceLinks(DSSession dsimSession, DSObject dsObject, Map sourceLinks) throws DSException {
	    String[] linkTypes = dsObject.getDSClass().getDestinationLinkTypes();

	    String linkType = null;
	    for (int i = 0; i < linkTypes.length; i++) {
	      linkType = linkTypes[i];

	      Vector links = sourceLinks == null ? null : (Vector) sourceLinks.get(linkType);
	      try {
	        DSObjectIterator iter = dsObject.getSources(linkType, false, new DSSelectSet());
	        if (!linksChanged(links, iter)) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("No changes for " + linkType + " link.");
	          }
	          continue;
	        }

	        // The read-only check comes before requiredBySource, so modifiedBy and
	        // originalRendition, which are in both lists, are always refused.
	        if (isReadOnly(linkType)) {
	          cat.error("Modifying " + linkType + " link is not allowed. Skipping.");
	          continue;
	        }

	        // Only the first requested handle counts. The parent is fetched and its destinations
	        // of this type are replaced by this object alone, unless the parent is listed for this
	        // run.
	        if (requiredBySource(linkType)) {
	          // handle override only the first link
	          if (!isListed((String) links.firstElement())) {
	            if (cat.isDebugEnabled()) {
	              cat.debug("Required link: Modifying the parent's destination " + linkType + " link instead.");
	            }

	            DSObject dsParent = dsimSession.getObject(new DSHandle((String) links.firstElement()), DSSelectSet.NO_PROPERTIES);
	            DSObject[] dd = { dsObject };
	            dsParent.replaceDestinations(linkType, dd);
	          }
	          continue;
	        }

	        // handle remove
	        DSObject[] toRemove = getLinksToDelete(links, iter);
	        if (toRemove != null) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("Removing source " + linkType + " link(s) for " + dsObject.getHandle().toExternalForm());
	          }

	          dsObject.removeSources(linkType, toRemove);
	        }

	        // handle add
	        DSObject[] toAdd = getLinksToAdd(dsimSession, links, iter);
	        if (toAdd != null) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("Adding source " + linkType + " link(s) for " + dsObject.getHandle().toExternalForm());
	          }

	          dsObject.addSources(linkType, toAdd);
	        }

	      } catch (Exception e) {
	        cat.error("Error replacing " + linkType + " link for " + dsObject.getHandle().toExternalForm());
	        continue;
	      }
	    }
	  }

	  /**
	   * lockedBy, modifiedBy and originalRendition are treated as server-maintained and are never
	   * rewritten by the replace methods.
	   */
	  static private boolean isReadOnly(String linkType) {
	    if (linkType == null)
	      return false;

	    if (linkType.equals("lockedBy") || linkType.equals("modifiedBy") || linkType.equals("originalRendition")) {
	      return true;
	    }

	    return false;
	  }

	  /**
	   * Link types whose single source must be set from the source object, as a destination of the
	   * parent, instead of as a source on this object.
	   */
	  static private boolean requiredBySource(String linkType) {

	    if (linkType == null)
	      return false;

	    if (linkType.equals("owner") || linkType.equals("modifiedBy") || linkType.equals("preferredVersion") || linkType.equals("preferredRendition")
	        || linkType.equals("originalRendition")) {
	      return true;
	    }

	    return false;
	  }

	  /**
	   * Applies requested destination links for every source link type of the object's class, from
	   * linkSourceTypeCache or from the class on a cache miss. A null or empty map returns before
	   * any lookup. Structural types are skipped, and Subscription subscribers are added as
	   * recipients. The rest are compared with current links and set with one or many objects.
	   * Each type runs in its own try, so one failure does not stop the others.
	   */
	  static public synchronized void setDestinationLinks(DSSession dsimSession, DSObject copyObj, Map destinationLinks) throws DSException {
	    if (destinationLinks == null || destinationLinks.isEmpty()) {
	      return;
	    }
	    
	    String[] linkTypes = null;
	    linkTypes = (String[]) DSImport.linkSourceTypeCache.get(copyObj.getDSClass().getName());
	    if (linkTypes == null) {
	      linkTypes = copyObj.getDSClass().getSourceLinkTypes();
	      DSImport.linkSourceTypeCache.put(copyObj.getDSClass().getName(), linkTypes);
	    } 

	    String linkType = null;

	    for (int i = 0; i < linkTypes.length; i++) {
	      try {
	        linkType = linkTypes[i];

	        // These six link types are never set from a destination list.
	        if (linkType.equals("owner") || linkType.equals("modifiedBy") || linkType.equals("version") || linkType.equals("originalVersion")
	            || linkType.equals("rendition") || linkType.equals("originalRendition")) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("Skipping destination link, " + linkType);
	          }
	          continue;
	        }

	        Vector links = destinationLinks == null ? null : (Vector) destinationLinks.get(linkType);
	        if (cat.isDebugEnabled()) {
	          cat.debug("Processing destination " + linkType + " links.");
	        }
	        
	        // add Subscription subscribers
	        if ("Subscription".equals(copyObj.getDSClass().getOriginalClassName())
	            && "subscriber".equals(linkType)) {
	          // Subscriber handles become recipients first. The generic processing below then
	          // still runs for the same link type.
	          cat.debug("Subscription subscriber");
	          DSSubscription dsSub = (DSSubscription) copyObj;
	          if (links != null && links.size() != 0)
	          {
	          	for(int j=0;j<links.size();j++)
	          	{
	            	String tmpHandle =(String)links.elementAt(j);
	            	// During import, an unmapped subscriber is skipped. Outside import,
	            	// getMappedHandle falls back to the original handle, so the lookup below uses
	            	// the handle unchanged.
	            	if(DSImport.isImport)
	            	{
	                	String newHandle=getMappedHandle(tmpHandle);
	                	if(newHandle==null)
	                		continue;
	            	}
	            	DSPrincipal copyPrinc = (DSPrincipal) dsimSession.getObject(new DSHandle(getMappedHandle(tmpHandle)), DSSelectSet.NO_PROPERTIES);       
	               
	            	dsSub.addRecipient(copyPrinc);
	            	cat.debug("Subscription subscriber "+dsSub.getHandle().toExternalForm()+" "+copyPrinc.getHandle().toExternalForm());          		
	          	}
	          }
	        }


	        // The current destinations feed linksChanged, and nothing else changes when they match
	        // the request.
	        DSObjectIterator it = copyObj.getDestinations(linkType, 1, new DSSelectSet());
	        
	        if (!linksChanged(links, it)) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("No changes to " + linkType + " link(s).");
	          }
	          continue;
	        }

	        // Reaching here with no requested links means the object currently has some. Only
	        // non-"add" operations act on that, and only for membership and containment.
	        if (links == null || links.size() == 0) {
	          if (DSImport.operation.equals("add") && cat.isDebugEnabled()) {
	            cat.debug("No destination " + linkType + " link. Skipping");
	          }

	          // For operations other than add, clear membership and
	          // containment links.
	          if (!DSImport.operation.equals("add") && (linkType.equals("membership") || linkType.equals("containment"))) {
	            // Replacing with an empty array removes every current destination of this type.
	            DSObject[] nullObjs = new DSObject[0];
	            copyObj.replaceDestinations(linkType, nullObjs);
	          }

	          continue;
	        }

	        if (links.size() == 1) {
	          setDestinationLink(dsimSession, copyObj, (String) links.firstElement(), linkType);
	        } else {
	          setDestinationLinks(dsimSession, copyObj, links, linkType);
	        }
	      } catch (Exception e) {
	        cat.error("Error set Destination " + linkType + " link for " + copyObj.getHandle().toExternalForm());
	        continue;
	      }
	    }
	  }

	  /**
	   * Maps each handle and collects the objects behind it, then writes them in one call. A
	   * non-system external handle throws during import unless one of four things holds: it is
	   * listed, extRef is set, or nameRec is 1 during "modify" or "replace". The mapping runs in
	   * every mode, and outside import an unmapped handle keeps its value.
	   */
	  static public synchronized void setDestinationLinks(DSSession dsimSession, DSObject copyObj, Vector links, String linkType) throws DSException {
	    if (links == null || links.size() == 0 || copyObj == null) {
	      throw new DSException(DSException.INVALID_PARAMETER);
	    }

	    Vector vobj = new Vector(links.size());
	    DSObject vobjj = null;
	    for (int i = 0; i < links.size(); i++) {
	      String handle = (String) links.elementAt(i);
	      
	      if (DSImport.isImport && !isListed(handle) && !DSImport.extRef
	          && !isSystemObject(handle) && !(DSImport.nameRec == 1
	          && (DSImport.operation.equals("modify") || DSImport.operation.equals("replace")))) {
	        cat.error("Link to external reference not allowed. Set -r option to enable.");
	        throw new DSException(DSException.INVALID_OPERATION, "Link to external reference not allowed. Set -r option to enable.");
	      }

	      String newHandle = getMappedHandle(handle);
	      if (cat.isDebugEnabled())
	        cat.debug(" Setting destination " + linkType + " link using " + handle + " -> " + newHandle);

	      vobjj = newHandle == null ? null : getLinkObject(dsimSession, newHandle);

	      if (vobjj != null) {
	        vobj.addElement(vobjj);
	      } else {
	        if (cat.isDebugEnabled()) {
	          cat.debug("Cannot get link object(null). Skipping.");
	        }
	      }

	    }
	    if (vobj.size() > 0) {
	      try {
	        // "add" on an object with no destinations of this type appends. Any other case
	        // replaces, for example "add" when two destinations already exist, or any "modify".
	        if (copyObj.getDestinationCount(linkType, 1) == 0 && DSImport.operation.equals("add"))
	          copyObj.addDestinations(linkType, (DSObject[]) vobj.toArray(new DSObject[0]));
	        else
	          copyObj.replaceDestinations(linkType, (DSObject[]) vobj.toArray(new DSObject[0]));
	      } catch (Exception e) {
	        cat.error("Error setting " + linkType + " destination links for object " + copyObj.getHandle().toExternalForm().toString() + " vobj.size=" + vobj.size() + ". Skipping." + " Exception is " + e.getMessage());
	      }
	    }
	  }

	  /**
	   * Single-handle version of the batch method. Here add or replace depends only on whether
	   * destinations of this type exist, whatever the operation. A failed write is logged only
	   * when debug logging is on.
	   */
	  static public synchronized void setDestinationLink(DSSession dsimSession, DSObject copyObj, String linkHandle, String linkType) throws DSException {
	    if (copyObj == null || linkHandle == null || linkHandle.length() == 0) {
	      throw new DSException(DSException.INVALID_PARAMETER);
	    }
	    
	    if (DSImport.isImport && !isListed(linkHandle) && !DSImport.extRef && !isSystemObject(linkHandle)) {

	      cat.error("Link to external reference not allowed. Set -r option to enable.");
	      throw new DSException(DSException.INVALID_OPERATION, "Link to external reference not allowed. Set -r option to enable.");
	    }
	    String newHandle = getMappedHandle(linkHandle);
	    if (cat.isDebugEnabled())
	      cat.debug(" Setting destination " + linkType + " link using " + linkHandle + " -> " + newHandle);

	    DSObject vobj = newHandle == null ? null : getLinkObject(dsimSession, newHandle);

	    if (vobj != null) {
	      try {
	      // If the object already has destinations of this type, replace
	      // them instead of adding.
	      if (copyObj.getDestinationCount(linkType, 1) == 0) {
	        copyObj.addDestination(linkType, vobj);
	      } else {
	        copyObj.replaceDestinations(linkType, new DSObject[] {vobj});
	      }
	        if (cat.isDebugEnabled()) {
	          cat.debug("Link is added.");
	        }
	      } catch (Exception e) {
	        if (cat.isDebugEnabled()) {
	          cat.error("Error setting " + linkType + " destination link for object " + newHandle + ". Skipping. Exception e=" + e.getMessage());
	        }
	      }
	    } else {
	      if (cat.isDebugEnabled()) {
	        cat.debug("Cannot get link object(null). Skipping.");
	      }
	    }
	  }

	  /**
	   * Replaces destination links for every source link type of the object's class whose
	   * requested set differs from the current one, skipping read-only types. Handles are fetched
	   * unmapped. A fetch failure abandons that type only.
	   */
	  static public synchronized void replaceDestinationLinks(DSSession dsimSession, DSObject dsObject, Map destinationLinks) throws DSException {
	    String[] linkTypes = dsObject.getDSClass().getSourceLinkTypes();

	    String linkType = null;
	    for (int i = 0; i < linkTypes.length; i++) {
	      linkType = linkTypes[i];

	      Vector links = destinationLinks == null ? null : (Vector) destinationLinks.get(linkType);

	      try {
	        DSSelectSet sellist = new DSSelectSet();
	        DSObjectIterator iter = dsObject.getDestinations(linkType, 1, sellist);
	        if (!linksChanged(links, iter)) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("No changes to " + linkType + " link(s).");
	          }
	          continue;
	        }

	        if (isReadOnly(linkType)) {
	          cat.error("Modifying " + linkType + " link is not allowed. Skipping.");
	          continue;
	        }

	        // the new destination links
	        Vector vobj = new Vector(1);
	        if (links != null) {
	          for (int j = 0; j < links.size(); j++) {
	            String linkHandle = (String) links.elementAt(j);
	            DSObject linkObj = dsimSession.getObject(new DSHandle(linkHandle), DSSelectSet.NO_PROPERTIES);
	            vobj.addElement(linkObj);
	          }
	        }

	        // null rather than an empty array is passed when nothing is requested, so the replace
	        // clears the current destinations.
	        DSObject[] objs = links == null || vobj.size() == 0 ? null : (DSObject[]) vobj.toArray(new DSObject[0]);

	        if (cat.isDebugEnabled()) {
	          cat.debug("Replacing destination " + linkType + " link(s) for " + dsObject.getHandle().toExternalForm());
	        }
	        dsObject.replaceDestinations(linkType, objs);
	      } catch (Exception e) {
	        cat.error("Error replacing " + linkType + " link for " + dsObject.getHandle().toExternalForm());
	        continue;
	      }
	    }

	  }

	  /**
	   * Returns false when both sides are empty. Otherwise the counts are compared, then each
	   * current link's external handle is checked against the requested handles. Duplicate handles
	   * in links can change the count comparison. A null side counts as empty.
	   */
	  static private boolean linksChanged(Vector links, DSObjectIterator iter) throws DSException {
	    if ((iter == null || iter.size() == 0) && (links == null || links.size() == 0)) {
	      return false;
	    }

	    // Different counts mean changed without looking at handles. For example, 2 current against
	    // 3 requested returns true.
	    if ((iter == null ? 0 : iter.size()) != (links == null ? 0 : links.size())) {
	      return true;
	    }
	    
	    // Equal counts with every current handle present means unchanged. For example, current {A,
	    // B} against requested [B, A] returns false. The reset is needed because the same iterator
	    // may already have been walked.
	    iter.reset();
	    while (iter.hasNext()) {
	      if (!links.contains(iter.nextObject().getHandle().toExternalForm())) {
	        return true;
	      }
	    }

	    return false;
	  }

	  /**
	   * Returns the current objects whose external handle is not requested. For example, current
	   * {A, B} against requested [B, C] gives [A]. A null links vector deletes everything, and
	   * null is returned when nothing qualifies.
	   */
	  static private DSObject[] getLinksToDelete(Vector links, DSObjectIterator iter) throws DSException {
	    if ((iter == null || iter.size() == 0) && (links == null || links.size() == 0)) {
	      return null;
	    }
  
	    Vector vobj = new Vector(1);
	    iter.reset();
	    while (iter.hasNext()) {
	      DSObject obj = iter.nextObject();
	      if (links == null || !links.contains(obj.getHandle().toExternalForm())) {
	        vobj.addElement(obj);
	      }
	    }

	    if (vobj.size() == 0)
	      return null;

	    return (DSObject[]) vobj.toArray(new DSObject[0]);
	  }

	  /**
	   * Returns the objects for requested handles that are not already linked, fetched without
	   * properties. With current {A, B} and requested [B, C] this gives [C]. A fetch failure
	   * propagates to the caller.
	   */
	  static private DSObject[] getLinksToAdd(DSSession dsimSession, Vector links, DSObjectIterator iter) throws DSException {
	    if ((iter == null || iter.size() == 0) && (links == null || links.size() == 0)) {
	      return null;
	    }

	    Vector vobj = new Vector(1);

	    Vector currentLinks = new Vector(iter.size());
	    iter.reset();
	    while (iter.hasNext()) {
	      currentLinks.addElement(iter.nextObject().getHandle().toExternalForm());
	    }
	    
	    Iterator it = links == null ? Collections.EMPTY_LIST.iterator() : links.iterator();
	    while (it.hasNext()) {
	      String linkHandle = (String) it.next();
	      if (!currentLinks.contains(linkHandle)) {
	        vobj.addElement(dsimSession.getObject(new DSHandle(linkHandle), DSSelectSet.NO_PROPERTIES));
	      }
	    }

	    if (vobj.size() == 0)
	      return null;

	    return (DSObject[]) vobj.toArray(new DSObject[0]);
	  }

	  /**
	   * Fetches an object by handle without properties. Only User handles are cached in
	   * linkedObjCache, and only after a successful fetch, so repeated links to the same user hit
	   * the server once. On a fetch failure during import, force returns null and otherwise
	   * NOT_FOUND is thrown. Outside import the result is always null. The class prefix is read
	   * first, so the handle must contain a dash.
	   */
	  static public synchronized DSObject getLinkObject(DSSession dsimSession, String handle) throws DSException {

	    boolean cachable = false;

	    if (classNameFromHandle(handle).equals("User")) {
	      if (DSImport.linkedObjCache.containsKey(handle)) {
	        return (DSObject) DSImport.linkedObjCache.get(handle);
	      }
	      
	      cachable = true;
	    }

	    try {
	      DSObject dsobj = dsimSession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
	      if (cachable) {
	        DSImport.linkedObjCache.put(handle, dsobj);
	      }
	      return dsobj;
	    } catch (Exception e) {
	      cat.error("Error getting link object, " + handle);
	      if (DSImport.isImport) {
	        if (DSImport.force) {
	          if (cat.isDebugEnabled()) {
	            cat.debug("Force option is enabled. Skipping ...");
	          }
	          return null;
	        }

	        throw new DSException(DSException.NOT_FOUND, "Error getting link object, " + handle);
	      }
	      return null;
	    }
	  }

	  /**
	   * Reads one ACE per child of the "acls" element that has a principal attribute, remapping
	   * the principal during import. The permissions text is matched by substring, and each
	   * keyword ORs in one bit. For example, "readobject,search" gives 4|8 = 12 and "manage
	   * writeobject" gives 1|2 = 3. A child without a permissions attribute adds no entry.
	   */
	  static public synchronized Vector getAcls(Node parent) {
	    Node node = ImportUtil.getChildNode(parent, "acls");
	    if (node == null) {
	      return null;
	    }

	    NodeList aclList = node.getChildNodes();
	    if (aclList == null) {
	      return null;
	    }

	    Vector acls = new Vector();

	    // a node for a single ACE
	    for (int i = 0; i < aclList.getLength(); i++) {
	      Node aclNode = aclList.item(i);

	      String principal = ImportUtil.getNodePropValue(aclNode, "principal");

	      if (principal == null || principal.length() == 0)
	        continue;

	      if (DSImport.isImport) {
	        principal = getMappedHandle(principal);
	      }

	      // Permissions text that names no keyword still yields an entry with mask 0.
	      int permission = 0;
	      String permissionValue = ImportUtil.getNodePropValue(aclNode, "permissions");
	      if (permissionValue != null) {
	        if (permissionValue.indexOf("manage") != -1) {
	          permission |= 1;
	        }
	        if (permissionValue.indexOf("readhistory") != -1) {
	          permission |= 0x40;
	        }

	        if (permissionValue.indexOf("readlinked") != -1) {
	          permission |= 0x20;
	        }
	        if (permissionValue.indexOf("readobject") != -1) {
	          permission |= 4;
	        }
	        if (permissionValue.indexOf("writelinked") != -1) {
	          permission |= 0x10;
	        }
	        if (permissionValue.indexOf("writeobject") != -1) {
	          permission |= 2;
	        }
	        if (permissionValue.indexOf("search") != -1) {
	          permission |= 8;
	        }

	        // A principal that could not be mapped during import comes back null and is left out.
	        if (principal != null) {
	          acls.addElement(new DSAclEntry(new DSHandle(principal), permission));
	        }
	      }
	    }
	    return acls;
	  }

	  /**
	   * Checks requested source links before they are applied. Returns true at once when force is
	   * set, without pruning anything. Each handle in a checked type must have a base class
	   * allowed for that type, or the whole check returns false. A handle that is neither listed
	   * nor valid on the server is removed from its vector in the caller's map, so later link
	   * setting never sees it.
	   */
	  static public synchronized boolean checkSourceLinks(DSSession dsimSession, Map sourceLinks) {

	    if (DSImport.force) {
	      return true;
	    }

	    if (sourceLinks == null || sourceLinks.size() == 0) {
	      return true;
	    }

	    Iterator it = sourceLinks.keySet().iterator();
	    while (it.hasNext()) {
	      String linkType = (String) it.next();
	      // a document structure link (version, rendition) is not checked

	      if (documentStructLink(linkType))
	        continue;

	      Vector links = (Vector) sourceLinks.get(linkType);
	      if (links == null || links.size() == 0) {
	        continue;
	      }

	      Iterator linkIt = links.iterator();
	      while (linkIt.hasNext()) {
	        String linkHandle = (String) linkIt.next();

	        if (linkHandle == null || linkHandle.length() == 0) {
	          continue;
	        }

	        // Types missing from the table, such as workspace, get no class check, only the
	        // validity pruning below.
	        ArrayList list = getCheckSourceLinkClass(linkType);

	        // An unknown prefix gives a null base class, which is never in the list, so it fails.
	        // For example, a membership link to "Collection-3" fails because Collection is not
	        // Group.
	        if (list != null && !(list.contains(baseClassNameFromHandle(linkHandle)))) {
	          cat.error("Invalid " + linkType + " source link for " + linkHandle);
	          return false;
	        }
	        // drop links to objects that are neither listed nor valid
	        if ( (!isObjectValid(dsimSession, linkHandle))) {
	          linkIt.remove();
	          cat.trace("  checkSourceLinks failed: Invalid " + linkHandle + " appeared in link but itself was not exported.");
	        }
	      }
	    }

	    return true;
	  }

	  /**
	   * Allowed source base classes per link type, built fresh on each call. Returns null for
	   * types with no rule.
	   */
	  static private ArrayList getCheckSourceLinkClass(String linkType) {
	    ArrayList list = new ArrayList();
	    if (linkType.equals("membership")) {
	      list.add("Group");
	    } else if (linkType.equals("bulletin")) {
	      list.add("BulletinBoard");
	      list.add("Bulletin");
	    } else if (linkType.equals("event")) {
	      list.add("Calendar");
	    } else if (linkType.equals("containment")) {
	      list.add("Collection");
	    } else if (linkType.equals("version")) {
	      list.add("Document");
	    } else if (linkType.equals("rendition")) {
	      list.add("Version");
	    } else if (linkType.equals("attachment")) {
	      list.add("MailMessage");
	    }
	    if (list.size() > 0)
	      return list;
	    else
	      return null;
	  }

	  /**
	   * Mirror of checkSourceLinks for destination links. It uses a single expected class per type
	   * and, unlike most helpers here, is not synchronized.
	   */
	  static public boolean checkDestinationLinks(DSSession dsimSession, Map destinationLinks) {

	    if (DSImport.force) {
	      return true;
	    }

	    if (destinationLinks == null || destinationLinks.size() == 0) {
	      return true;
	    }
	    
	    Iterator it = destinationLinks.keySet().iterator();
	    while (it.hasNext()) {
	      String linkType = (String) it.next();
	      // a document structure link (version, rendition) is not checked

	      if (documentStructLink(linkType))
	        continue;
	      
	      Vector links = (Vector) destinationLinks.get(linkType);
	      if (links == null || links.size() == 0) {
	        continue;
	      }
	      
	      Iterator linkIt = links.iterator();
	      while (linkIt.hasNext()) {
	        String linkHandle = (String) linkIt.next();

	        if (linkHandle == null || linkHandle.length() == 0) {
	          continue;
	        }

	        String thelist = getCheckDestinationLinkClass(linkType);
	        // A null base class, from an unknown or unmapped handle, does not match and so fails
	        // the check.
	        if (thelist != null && !thelist.equals(baseClassNameFromHandle(linkHandle))) {
	          cat.error("Invalid " + linkType + " destination link for " + linkHandle);
	          return false;
	        }

	        // drop links to objects that are neither listed nor valid
	        if (!isObjectValid(dsimSession, linkHandle)) {
	          linkIt.remove();
	          cat.trace("  checkDestinationLinks failed: Invalid " + linkHandle + " appeared in link but itself was not exported.");
	        }
	      }
	    }

	    return true;
	  }

	  /**
	   * Case-sensitive substring test for version and rendition in either capitalization. For
	   * example, "preferredVersion" and "originalRendition" match, and "draft" does not.
	   */
	  static private boolean documentStructLink(String linkType) {
	    if (linkType.indexOf("version") != -1 || linkType.indexOf("Version") != -1 || linkType.indexOf("rendition") != -1 || linkType.indexOf("Rendition") != -1) {
	      return true;
	    }

	    return false;
	  }

	  /**
	   * Expected destination class per link type, or null when the type has no rule.
	   */
	  static private String getCheckDestinationLinkClass(String linkType) {

	    if (linkType.equals("bulletin")) {
	      return "Bulletin";
	    } else if (linkType.equals("event")) {
	      return "Event";
	    } else if (linkType.equals("version")) {
	      return "Version";
	    } else if (linkType.equals("rendition")) {
	      return "Rendition";
	    } else
	      return null;
	  }

	  /**
	   * Returns true on every path. The principals are checked against the server and invalid ones
	   * are logged at trace level. They are removed only from a list built fresh from the DOM, so
	   * a later getAcls reads them again.
	   */
	  static public boolean checkAcls(DSSession dsimSession, Node parent) {
	    if (DSImport.force) {
	      return true;
	    }

	    Node aclNodes = getChildNode(parent, "acls");
	    if (aclNodes == null) {
	      return true;
	    }

	    Vector aclObjs = getAclPrincipals(aclNodes);
	    if (aclObjs == null) {
	      return true;
	    }
	    
	    Iterator it = aclObjs.iterator();
	    while (it.hasNext()) {
	      String aclObj = (String) it.next();
	      if (!isObjectValid(dsimSession, aclObj)) {
	        cat.trace("  checkAcls failed: Invalid " + aclObj + " appeared in link but itself was not exported.");
	        it.remove();
	      }
	    }

	    return true;
	  }

	  /**
	   * During import, the mapped handle wins. Otherwise a system object or any handle with extRef
	   * on maps to itself, and the rest map to null. Outside import, the mapped handle or the
	   * original is returned. For example, with {Document-40 -> Document-812}, "Document-40" gives
	   * "Document-812", and during import "User-3" gives itself because its id is below 10.
	   * Without extRef, an unmapped "Collection-55" gives null.
	   */
	  static public synchronized String getMappedHandle(String fromHandle) {

	    if (fromHandle == null)
	      return null;

	    String toHandle = (String) DSImport.handleMap.get(fromHandle);
	    if (DSImport.isImport) {
	      if (toHandle != null) {
	        return toHandle;
	      }

	      // cannot find corresponding handle

	      if (isSystemObject(fromHandle) || DSImport.extRef) {
	        return fromHandle;
	      }
	      return null;
	    }

	    if (toHandle == null) {
	      return fromHandle;
	    }
	    
	    return toHandle;
	  }

	  /**
	   * Returns the first text of the first child whose "name" attribute equals propName, or null
	   * if none matches or the node is null.
	   */
	  static public synchronized String getPropValue(Node node, String propName) {
	    if (node == null) {
	      return null;
	    }

	    String propValue = null;
	    NodeList propNodes = node.getChildNodes();
	    if (propNodes == null) {
	      return null;
	    }
	    if (propNodes.getLength() == 0) {
	      return null;
	    }
	    
	    for (int i = 0; i < propNodes.getLength(); i++) {
	      Node n = propNodes.item(i);
	      String pn = ImportUtil.getNodePropValue(n, "name");
	      if (pn != null) {
	        if (pn.equals(propName)) {
	          propValue = ImportUtil.getNodeValue(propNodes.item(i));
	          break;
	        }
	      }
	    }

	    return propValue;
	  }

	  /**
	   * Same lookup as getPropValue, but returns the matching child node itself.
	   */
	  static public synchronized Node getPropNode(Node node, String propName) {
	    if (node == null) {
	      return null;
	    }

	    Node prop = null;
	    NodeList propNodes = node.getChildNodes();
	    if (propNodes == null) {
	      return null;
	    }
	    if (propNodes.getLength() == 0) {
	      return null;
	    }
	    for (int i = 0; i < propNodes.getLength(); i++) {
	      Node n = propNodes.item(i);
	      String pn = ImportUtil.getNodePropValue(n, "name");
	      if (pn != null) {
	        if (pn.equals(propName)) {
	          prop = propNodes.item(i);
	          break;
	        }
	      }
	    }

	    return prop;
	  }

	  /**
	   * Collects the children marked instance="true" into five-element lists: name, Integer type,
	   * converted value, and the label and help maps keyed by Locale. Consumers index these lists
	   * by position, so the order is fixed. The "type" attribute must be numeric, and each
	   * sub-node needs a "name" attribute.
	   */
	  static public synchronized ArrayList getInstancePropNodes(Node node) {
	    if (node == null) {
	      return null;
	    }

	    ArrayList props = new ArrayList();
	    NodeList propNodes = node.getChildNodes();
	    if (propNodes == null) {
	      return null;
	    }
	    if (propNodes.getLength() == 0) {
	      return null;
	    }

	    for (int i = 0; i < propNodes.getLength(); i++) {
	      Node n = propNodes.item(i);
	      String pn = ImportUtil.getNodePropValue(n, "instance");
	      if (pn == null)
	        continue;
	      if (pn.equals("true")) {
	        Node propNode = propNodes.item(i);
	        ArrayList prop = new ArrayList();

	        String propName = null;
	        Object propValue = null;
	        HashMap propLabelMap = null;
	        HashMap propHelpMap = null;

	        propName = getNodePropValue(propNode, "name");
	        HashMap tmpMap = new HashMap();
	        propLabelMap = new HashMap();
	        propHelpMap = new HashMap();
	        tmpMap.put("label", propLabelMap);
	        tmpMap.put("help", propHelpMap);

	        int propType = Integer.parseInt(getNodePropValue(propNode, "type"));

	        NodeList subNodes = propNode.getChildNodes();

	        for (int j = 0; j < subNodes.getLength(); j++) {
	          Node subNode = subNodes.item(j);
	          String subNodeName = getNodePropValue(subNode, "name");

	          if (subNodeName.equals("label") || subNodeName.equals("help")) {
	            HashMap subMap = (HashMap) tmpMap.get(subNodeName);
	            String locale = getNodePropValue(subNode, "locale");
	            // The limit of 3 keeps extra parts in the variant. For example, "en_US" gives
	            // language en and country US, and "de_CH_x_y" gives variant "x_y".
	            String[] aStrArray = locale.split("_", 3);
	            Locale localeObj = null;
	            switch (aStrArray.length) {
	            case 1:
	              localeObj = new Locale(aStrArray[0]);
	              break;
	            case 2:
	              localeObj = new Locale(aStrArray[0], aStrArray[1]);
	              break;
	            case 3:
	              localeObj = new Locale(aStrArray[0], aStrArray[1], aStrArray[2]);
	              break;
	            default:
	              localeObj = new Locale("en");
	            }
	            subMap.put(localeObj, getNodeValue(subNode));
	          } else {
	            String multivalueStr = getNodePropValue(subNode, "multivalue");
	            // An absent "multivalue" attribute or "false" means a single value, and any other
	            // text means a list. If several value sub-nodes exist, the last one wins.
	            if (multivalueStr == null || (multivalueStr != null && multivalueStr.equals("false"))) {
	              propValue = convertValue(ImportUtil.getNodeValue(subNode), propType);
	            } else {
	              String[] values = ImportUtil.getNodeValues(subNode);

	              // String-like types get "" in place of empty entries so the array holds no null.
	              // Other types keep their nulls.
	              if(propType==DSPropTypes.TEXT  ||
	            		  propType==DSPropTypes.STRING  || 
	            		  propType==DSPropTypes.XML){
	            	  // Create blank values for string types.
	            	  for (int k=0;k<values.length;k++){
	            		  if(values[k]==null){
	            			  values[k]=new String("");
	            		  }
	            	  }
	              }
	              propValue = convertValue(values, propType);
	            }
	          }
	        }

	        prop.add(propName);
	        prop.add(new Integer(propType));
	        prop.add(propValue);
	        prop.add(propLabelMap);
	        prop.add(propHelpMap);

	        props.add(prop);
	      }
	    }

	    return props;
	  }

	  /**
	   * Attribute value or null. Text nodes and the like have no attribute map, so they give null.
	   */
	  static public synchronized String getNodePropValue(Node node, String valueName) {
	    NamedNodeMap nodeMap = null;
	    Node value = null;
	    String strValue = null;

	    if (node == null) {
	      return null;
	    }

	    if ((nodeMap = node.getAttributes()) != null) {
	      if ((value = nodeMap.getNamedItem(valueName)) != null) {
	        strValue = value.getNodeValue();
	      }
	    }

	    return strValue;
	  }

	  static public synchronized String getNodeValue(Node node) {
	    if (node == null) {
	      return null;
	    }

	    /*
	     * If the node is empty, or the property is not required and has been
	     * removed to be an empty element (note the empty element would be
	     * encoded in the form of <prop_name></prop_name>), the return value of
	     * node.getFirstChild() would be null, and therefore null is returned.
	     */

	    return node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
	  }

	  /**
	   * One entry per child node, using each child's first text. Because load trims lines,
	   * indentation between elements disappears and leaves no stray null entries. For example,
	   * <p><v>a</v><v/></p> gives ["a", null], and an element with no children gives null.
	   */
	  static public synchronized String[] getNodeValues(Node node) {
	    if (node == null) {
	      return null;
	    }
	    NodeList valueList = node.getChildNodes();
	    if (valueList == null) {
	      return null;
	    }

	    Vector vArrayValues = new Vector(1);

	    for (int i = 0; i < valueList.getLength(); i++) {
	      Node n = valueList.item(i);
	      String v = getNodeValue(n);
	      vArrayValues.addElement(v);
	    }

	    if (vArrayValues.size() == 0) {
	      return null;
	    }

	    return (String[]) vArrayValues.toArray(new String[0]);
	  }

	  /**
	   * Returns the first direct child with this exact tag name, or null when there is none.
	   */
	  static public synchronized Node getChildNode(Node parent, String childName) {
	    if (parent == null) {
	      return null;
	    }

	    Node child = null;
	    NodeList list = parent.getChildNodes();
	    if (list == null) {
	      return child;
	    }

	    for (int i = 0; i < list.getLength(); i++) {
	      Node c = list.item(i);
	      if (c == null) {
	        continue;
	      }
	      
	      if (!c.getNodeName().equals(childName)) {
	        continue;
	      }

	      return c;
	    }

	    return child;
	  }

	  /**
	   * Returns the child at index id, or null when id is outside 0 to length-1.
	   */
	  static public synchronized Node getChildNode(Node parent, int id) {
	    if (parent == null) {
	      return null;
	    }

	    NodeList list = parent.getChildNodes();
	    if (list == null) {
	      return null;
	    }
	    
	    int len = list.getLength();
	    if (id < 0 || id >= len) {
	      return null;
	    }

	    return list.item(id);
	  }

	  /**
	   * Values of every child with the given tag, keeping null for empty elements. Returns null
	   * when none match.
	   */
	  static public synchronized Vector getLinks(Node node, String linkType) {
	    if (node == null) {
	      return null;
	    }

	    NodeList links = node.getChildNodes();
	    if (links == null) {
	      return null;
	    }

	    Vector vlinks = new Vector(1);
	    for (int i = 0; i < links.getLength(); i++) {
	      if (!links.item(i).getNodeName().equals(linkType)) {
	        continue;
	      }
	      vlinks.addElement(getNodeValue(links.item(i)));
	    }

	    if (vlinks.size() == 0) {
	      return null;
	    }

	    return vlinks;
	  }

	  /**
	   * First text of the first child with the given tag, or null.
	   */
	  static public synchronized String getLink(Node node, String linkType) {
	    if (node == null) {
	      return null;
	    }

	    Node link = getChildNode(node, linkType);

	    return getNodeValue(link);
	  }

	  /**
	   * A handle whose numeric id is 0 through 9 is a system object. For example, "User-2" gives
	   * true, "User-10" gives false, and a malformed handle gives id -1 and so false.
	   */
	  static public synchronized boolean isSystemObject(String handle) {
	    int id = idFromHandle(handle);
	    return (id >= 0 && id < 10);
	  }

	  /**
	   * Text before the first dash. For example, "Collection-12" gives "Collection" and "abc"
	   * gives null. A null handle throws.
	   */
	  static public synchronized String classNameFromHandle(String handle) {
	    String className = null;
	    int i = handle.indexOf("-");
	    if (i == -1)
	      return null;

	    className = handle.substring(0, i);
	    return className;
	  }

	  /**
	   * Null when the prefix is missing or not in the class map.
	   */
	  static public synchronized String baseClassNameFromHandle(String handle) {
	    String baseClassName = null;
	    String clsName = classNameFromHandle(handle);
	    baseClassName = (String) classNameToBaseClassName.get(clsName);
	    return baseClassName;
	  }

	  /**
	   * Parses the trimmed text after the first dash. "Document- 42" gives 42. "Document-" and
	   * "A-B-3", whose tail "B-3" is not a number, give -1, as does null or a handle with no dash.
	   */
	  static public synchronized int idFromHandle(String handle) {
	    if (handle == null) {
	      return -1;
	    }

	    int i = handle.indexOf("-");
	    if (i == -1) {
	      return -1;
	    }

	    int len = handle.length();
	    if (i + 1 >= len) {
	      return -1;
	    }

	    int id = -1;

	    String strID = handle.substring(i + 1);
	    try {
	      id = Integer.parseInt(strID.trim());
	    } catch (Exception e) {
	      id = -1;
	    }

	    return id;
	  }

	  /**
	   * Principal attributes of the children that have one, in order. Null when there are none.
	   */
	  static public synchronized Vector getAclPrincipals(Node node) {
	    if (node == null) {
	      return null;
	    }

	    NodeList acls = node.getChildNodes();
	    if (acls == null) {
	      return null;
	    }
	    if (acls.getLength() == 0) {
	      return null;
	    }

	    Vector v = new Vector(acls.getLength());
	    for (int i = 0; i < acls.getLength(); i++) {
	      Node acl = acls.item(i);
	      String principal = ImportUtil.getNodePropValue(acl, "principal");
	      if (principal != null && principal.length() != 0) {
	        v.addElement(principal);
	        continue;
	      }

	    }

	    if (v.size() == 0) {
	      return null;
	    }

	    return v;
	  }

	  /**
	   * objIndex maps a base class name to a table of the handles in this run. A handle is listed
	   * only if its table contains it.
	   */
	  static public synchronized boolean isListed(String handle) {
	    String basicClassName = baseClassNameFromHandle(handle);

	    Map objTable = (Map) DSImport.objIndex.get(basicClassName);
	    if (objTable == null) {
	      return false;
	    }

	    return objTable.containsKey(handle) ? true : false;
	  }

	  /**
	   * Converts by runtime type. A string is parsed according to the type code, and any parse
	   * failure gives null. A string array is converted only for DATE, and any bad entry makes the
	   * whole result null. Other arrays are returned untouched, so numeric lists stay as strings.
	   * Already typed values pass through without checking the type code. Anything else is logged
	   * and gives null.
	   */
	  static public synchronized Object convertValue(Object value, int type) {
	    Object newValue = null;

	    if (value == null) {
	      return null;
	    }

	    if (value instanceof java.lang.String) {
	      String propValue = (String) value;
	      boolean flag = false;

	      switch (type) {
	      case DSPropTypes.INTEGER:
	        try {
	          newValue = new Integer(propValue.trim());
	        } catch (Exception e) {
	          newValue = null;
	        }
	        break;
	      case DSPropTypes.BOOLEAN:
	        try {
	          // Only "true" after trimming gives true, so "TRUE" or "1" gives false.
	          flag = propValue.trim().equals("true") ? true : false;
	          newValue = new Boolean(flag);
	        } catch (Exception e) {
	          newValue = null;
	        }
	        break;
	      case DSPropTypes.STRING:
	      case DSPropTypes.TEXT:
	      case DSPropTypes.TITLE:
	      case DSPropTypes.PASSWORD:
	      case DSPropTypes.EMAIL:
	      case DSPropTypes.URL:
	      case DSPropTypes.LDAP:
	      case DSPropTypes.MENU:
	      case DSPropTypes.XML:
	        // strings are the same
	        newValue = propValue;
	        break;
	      case DSPropTypes.FLOAT:
	        try {
	          newValue = new Float(propValue.trim());
	        } catch (Exception e) {
	          newValue = null;
	        }
	        break;
	      case DSPropTypes.BIGDECIMAL:
	        try {
	          newValue = new BigDecimal(propValue.trim());
	        } catch (Exception e) {
	          newValue = null;
	        }
	        break;
	      case DSPropTypes.DATE:
	        Locale locale = new Locale("en");
	        // Dates must be in Date.toString style, for example "Mon Jan 05 03:04:05 GMT 2004",
	        // parsed with English names. HH is the 24-hour field that Date.toString writes.
	        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", locale);
	        try {
	          newValue = sdf.parse(propValue.trim());
	        } catch (Exception e) {
	          newValue = null;
	        }
	        break;
	      case DSPropTypes.LONG:
	        try {
	          newValue = new Long(propValue.trim());
	        } catch (Exception e) {
	          newValue = null;
	        }
            break;
	      // Type code 0 and any unlisted code give null, so such properties are effectively
	      // cleared.
	      case 0:
	      default:
	        newValue = null;
	      }

	      return newValue;
	    } else if (value instanceof java.lang.String[]) {
	      // Every date in the array must parse. One bad date makes the whole result null.
	      if (type == DSPropTypes.DATE) {
	        Locale locale = new Locale("en");
	        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", locale);
	        try {
	          String[] datesStr = (String[]) value;
	          Date[] datesDate = new Date[datesStr.length];
	          for (int k = 0; k < datesStr.length; k++) {
	            datesDate[k] = sdf.parse(datesStr[k].trim());
	          }

	          return datesDate;

	        } catch (Exception e) {
	          return null;
	        }

	      }
	      return value;
	    } else if (value instanceof java.lang.Boolean || value instanceof java.util.Date || value instanceof java.lang.Integer || value instanceof java.lang.Float || value instanceof java.lang.Long || value instanceof BigDecimal) {
	      return value;
	    }

	    cat.error("Property value object type not supported. Returning null.");
	    return null;
	  }

	  /**
	   * A listed handle is always valid. During import, with nameRec 1, the same server and
	   * "modify" or "replace", the server decides, and a valid handle is mapped to itself so
	   * getMappedHandle returns it later. Otherwise a system object, or a non-User, non-Group
	   * handle with extRef on, is checked on the server, and the result is cached. Any other
	   * handle is invalid. Outside import, every handle is checked and cached.
	   */
	  static public synchronized boolean isObjectValid(DSSession admSession, String handle) {
	    if (handle == null || handle.length() == 0) {
	      return false;
	    }

	    if (isListed(handle)) {
	      return true;
	    }

	    boolean flag = false;
	    if (DSImport.isImport) {
	      if (DSImport.nameRec == 1
	          && DSImport.sameServer
	          && (DSImport.operation.equals("modify") || DSImport.operation.equals("replace"))) {
	        flag = isExtObjectValid(admSession, handle);
	        if (flag) {
	          DSImport.handleMap.put(handle, handle);
	          return true;
	        } else
	          return false;
	      } else if (DSImport.extRef && 
	    		  !classNameFromHandle(handle).equals("User") &&
	    		  !classNameFromHandle(handle).equals("Group") ||
	    		  isSystemObject(handle)) {

	        // The cache is shared by both branches, so a result stored outside import is reused
	        // during import for the same handle.
	        if (cachedExtObjs != null && cachedExtObjs.containsKey(handle)) {
	          return ((Boolean) cachedExtObjs.get(handle)).booleanValue();
	        }

	        boolean isValid = isExtObjectValid(admSession, handle);

	        // Whichever branch first creates the cache decides its kind: a synchronized map here,
	        // a plain HashMap outside import.
	        if (cachedExtObjs == null) {
	          cachedExtObjs = Collections.synchronizedMap(new HashMap());
	        }
	        cachedExtObjs.put(handle, new Boolean(isValid));

	        return isValid;
	      } else {
	        cat.trace("  External reference is not enabled for " + handle);
	        return false;
	      }
	    } else {
	      if (cachedExtObjs != null && cachedExtObjs.containsKey(handle)) {
	        return ((Boolean) cachedExtObjs.get(handle)).booleanValue();
	      }

	      boolean isValid = isExtObjectValid(admSession, handle);

	      if (cachedExtObjs == null) {
	        cachedExtObjs = new HashMap();
	      }
	      cachedExtObjs.put(handle, new Boolean(isValid));

	      return isValid;
	    }
	  }

	  /**
	   * Same check as the three-argument form, with failures logged.
	   */
	  static public synchronized boolean isExtObjectValid(DSSession admSession, String handle) {
	    return isExtObjectValid(admSession, handle, true);
	  }

	  /**
	   * Valid means the fetch neither throws nor returns null. report only controls whether a
	   * failure is logged.
	   */
	  static public synchronized boolean isExtObjectValid(DSSession admSession, String handle, boolean report) {
	    if (handle == null || handle.length() == 0) {
	      return false;
	    }

	    try {
	      if (admSession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES) == null) {
	        return false;
	      }
	    } catch (Exception e) {
	      if (report) {
	        cat.error("Error getting DSObject, " + handle);
	      }
	      return false;
	    }

	    return true;
	  }

	  static public synchronized DSHandle getPrincipalHandle(DSSession dsSession) throws DSException {
	    return dsSession.getLoginPrincipalHandle();
	  }

	  /**
	   * Fixed list of properties that are not modified. client_data is skipped for every class.
	   * For example, ("User", "password") gives true and ("Document", "password") gives false.
	   * With report set, each skip is logged as a warning.
	   */
	  static public synchronized boolean skipProperty(String basicClassName, String propName, boolean report) {
	    boolean skip = false;

	    if (propName.equals("client_data")) {
	      skip = true;
	    } else if (basicClassName.equals("User")) {
	      if (propName.equals("username")) {
	        skip = true;
	      } else if (propName.equals("password")) {
	        skip = true;
	      } else if (propName.equals("domain")) {
	        skip = true;
	      } else if (propName.equals("remote_DN")) {
	        skip = true;
	      } else if (propName.equals("last_whats_new")) {
	        skip = true;
	      } else if (propName.equals("isActive")) {
	        skip = true;
	      }
	    } else if (basicClassName.equals("Group")) {
	      if (propName.equals("domain")) {
	        skip = true;
	      } else if (propName.equals("remote_DN")) {
	        skip = true;
	      }
	    } else if (basicClassName.equals("Document")) {
	      if (propName.equals("isRecord")) {
	        skip = true;
	      }
	    } else if (basicClassName.equals("Version")) {
	      if (propName.equals("isRecord")) {
	        skip = true;
	      }
	    } else if (basicClassName.equals("Rendition")) {
	      if (propName.equals("rendition_type")) {
	        skip = true;
	      }

	      if (propName.equals("generated")) {
	        skip = true;
	      }

	      if (propName.equals("isRecord")) {
	        skip = true;
	      }
	    } else if (basicClassName.equals("SavedQuery")) {
	      if (propName.equals("query_string")) {
	        skip = true;
	      }
	    }

	    if (skip && report) {
	      cat.log(DSPriority.WARN, "Property " + propName + " can't be modified");
	    }
	    return skip;
	  }

	  /**
	   * Checks the file as UTF-8.
	   */
	  static public synchronized boolean hasInvalidChars(String fileName) {
	    return hasInvalidChars(fileName, "UTF-8");
	  }

	  /**
	   * Returns true at the first character outside the allowed set: 0x20 to 0x7E, anything above
	   * 0x9F, 0x85, tab, CR and LF. For example, 0x01, 0x7F or 0x90 returns true. readLine drops
	   * line terminators, so CR and LF never reach the test. An IOException is logged and gives
	   * false.
	   */
	  static public synchronized boolean hasInvalidChars(String fileName, String encoding) {
	    try {
	      File file = new java.io.File(fileName);
	      BufferedReader charinput = null;
	      String textline = new String();
	      charinput = new BufferedReader( new InputStreamReader( new FileInputStream(file), encoding));

	      while((textline = charinput.readLine())!=null){
	        
	    	  char ch[]=textline.toCharArray();
	    	  for(int i=0; i<ch.length;i++){
	    		//first check for all valid characters
	        	if((ch[i]>=0x20&&ch[i]<=0x7e)|| //visible char
	        	  ch[i]>0x9f ||	//above the control chars
	        	  ch[i]==(char)0x85 ||        // control char (NEL)
	        	  ch[i]=='\n' ||
	        	  ch[i]=='\r' ||
	        	  ch[i]=='\t'||
	        	  ch[i]<0
	        	  ) continue;
	        	charinput.close();
	        	return true;
	        }    
	        
	      }
	      charinput.close();
	    } catch (IOException ioe) {
	      cat.error("Meet exception " + ioe.getMessage());
	      return false;
	    }
	    return false;
	  }

	  /*
	  * Read the xml file and get the encoding. 
	  */
	  static public synchronized String getXMLEncoding(String name) {
	     // Scans UTF-8 lines up to the first one containing "<?xml", and stops there whether or
	     // not it finds an encoding. The added length is that of "encoding= ", ten characters,
	     // which also steps over the opening quote. For example, encoding="ISO-8859-1" yields
	     // ISO-8859-1, up to the next quote of either kind. With no declaration or no encoding
	     // attribute, "UTF-8" is returned.
	     String encoding = "UTF-8";
	     try {
	       	File inFile = new java.io.File(name);
	      	BufferedReader charinput = null;
	      	String textline = new String();
	      	charinput = new BufferedReader( new InputStreamReader( new FileInputStream(inFile), "UTF-8"));
	    	while((textline = charinput.readLine())!=null){
				int idx = textline.indexOf("<?xml");
				if (idx >= 0) {
					// xml declaration line
					idx = textline.indexOf(new String("encoding="));
					if (idx >= 0) {
						// we have encoding definition
						idx += "encoding= ".length();
						// read to the end
						int idx1 = textline.indexOf('\'', idx+1);
						// The large sentinel lets the other kind of quote win the minimum when
						// this kind is missing.
						if (idx1 < 0) idx1 = 100000; 
						int idx2 = textline.indexOf('\"', idx+1);
						if (idx2 < 0) idx2 = 100000;
						// pick which comes first
						idx1 = idx1 < idx2 ? idx1 : idx2;
						encoding = textline.substring(idx, idx1);
					}
					break;
				}
			}
	    	charinput.close();
		} catch (IOException ioe) {
			cat.error("Meet exception when get XML encoding: " + ioe.getMessage());
	   	}
	   	return encoding;
	  }
	  
	  /**
	   * Filters the file as UTF-8.
	   */
	  public static void filterFile(String fsInputFile, String fsLogFileName) throws Exception{
	      filterFile(fsInputFile,fsLogFileName, "UTF-8");
	  }  
		
	  /* 
	   * filter out the invalid characters and log the positions found in the temp file:
		 * and rename the temp file to its original name
	   */
	  public static void filterFile(String fsInputFile, String fsLogFileName, java.lang.String msTargetEncoding) throws Exception{
		  
	    java.io.File inFile = null;
		  String fsOutFile = null;
			java.io.File outFile = null;
			BufferedWriter codeoutput = null;
			BufferedReader charinput = null;
			// Counts from 1, so the log positions match what an editor shows.
			int line = 0;//this is the counter for the line in the input stream	
			PrintWriter logFile	= null;	 
	
			// Cleaned output goes to "<input>.tmp" and then replaces the input. The input's
			// directory is found by the last platform separator; a bare file name with no
			// separator uses the current directory.
			fsOutFile = fsInputFile.concat(".tmp");	  	
			try{
				inFile = new java.io.File(fsInputFile);	
				// The directory comes from the ".tmp" path, which has the same directory as the
				// input.
				int fileSepIndex = fsOutFile.lastIndexOf(System.getProperty("file.separator"));
				String fsOutFileDir = fileSepIndex < 0 ? "." : fsOutFile.substring(0, fileSepIndex);
				String lineDelim = System.getProperty("line.separator");
				if ( fsLogFileName != null ) {
					logFile = new PrintWriter( new FileWriter(
							fsLogFileName ) ) ;
				}
			
				// createPath returns true or throws, so this branch runs whenever no exception is
				// raised.
				if( ImportUtil.createPath( fsOutFileDir ) != false ){
					// An existing writable ".tmp" file is reused, and opening the output stream
					// truncates it.
					outFile = ImportUtil.createFile( fsOutFile , false );
					String textline = new String();
					charinput = new BufferedReader( new InputStreamReader( new FileInputStream(inFile), msTargetEncoding));
					codeoutput = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile),msTargetEncoding));		 				  
					int c =0; //the counter for the char 
					while((textline = charinput.readLine())!=null){
						int index=0;
						c=0;
						line ++;
						char ch[]=textline.toCharArray();
						char temp[]=new char[ch.length];
						for(int i=0; i<ch.length;i++){
							//first check for all valid characters
							c++;					
							if((ch[i]>=0x20&&ch[i]<=0x7e)|| //visible char
								ch[i]>0x9f ||	//above the control chars
								ch[i]==(char)0x85 ||        // control char (NEL)
								ch[i]=='\n' ||
								ch[i]=='\r' ||
								ch[i]=='\t'||
								ch[i]<0
								) {
									temp[index++]=ch[i];
									continue;
							}
							//disregard those characters
							else if( logFile != null )	{
								logFile.println( "[line=" + line + "] [colum=" + c + "] [char=" + (int)ch[i] + "] is filter out." );
							}
						}
						// Only the kept prefix of the buffer is written, so dropped characters
						// leave no gap.
						char[]fi=new char[index];
						for(int i=0;i<index;i++)fi[i]=temp[i];
						codeoutput.write(fi);					
						// Every line, including the last, ends with the platform line separator,
						// so the original line endings are not kept.
						codeoutput.write(lineDelim);			
					}    
					codeoutput.close();
					charinput.close();
						if ( logFile != null )logFile.close();
			    }
	   		}catch(IOException ioe){
				throw new Exception("filterFile(" + fsOutFile + ") caught - " + ioe.getMessage());
			}
			
			try{
				// The input is deleted first so the rename has a free target name.
				new java.io.File(fsInputFile).delete();
				new java.io.File(fsOutFile).renameTo(new java.io.File( fsInputFile));
			}catch(Exception e1){
				throw new Exception("Rename file " + fsOutFile + " to " + fsInputFile + " caught:"+e1.getMessage());
			}
	  }
	  
	  /*
		* create the directory path with given path name
		*/
	  public static boolean createPath( String fsPath ) throws Exception {
	    // A missing path is created with all its parents, and an existing one must be a writable
	    // directory. Returns true on every path that does not throw.
	    String  lsString = "createPath(): pathname=" + fsPath;
	    File    f= new File(fsPath);
	    try{
	      if( f.exists() == false ) {
	        f.mkdirs() ;
	      }
	      else if ( f.canWrite() == false ) {
	        throw new Exception( lsString + " can not write.") ;
	      }
	      else if ( !f.isDirectory() ) {
	        throw new Exception( lsString + " not a directory." ) ;
	      }
	    }catch(IOException ioe){
	      throw new Exception( lsString + ioe.getMessage()) ;
	    }
	    return true;
	  }
	  
	  /*
		* create a file with given file name
		*/
	  public static File createFile( String fsFileName,
									boolean cbCreateDir )
	    throws Exception {
	    // An existing entry must be writable and of the requested kind. A missing one is created
	    // as a single directory or as an empty file, and failing to create the file throws.
	    String  lsString  = new String( "createFile(): pathname=" + fsFileName +
																		", isDir=" + (cbCreateDir ? "true" : "false") +
																		". ") ;
	    File    f       = new File( fsFileName) ;
	    try {
	      if( f.exists() != false ) {
	        if( f.canWrite() == false )
	          throw new Exception( lsString + "can not write." );
	        else if( cbCreateDir != false && !f.isDirectory() )
	          throw new Exception( lsString + " not a directory." );
	        else if( cbCreateDir == false && f.isDirectory() )
	          throw new Exception( lsString + " not a file." );
	      }
	      else if( cbCreateDir ){
	        f.mkdir() ;
	      }
	      else {
	        if ( !f.createNewFile()  ){
	          throw new Exception( lsString + "failed to create a file." );
	        }
	      }
	    }catch(IOException _ioe) {
	      throw new Exception( lsString + _ioe.getMessage() ) ;
	    }
	    return f;
	  }

	  
	  /**
	   * This function copies the content of the source file to the
	   * destination file, creating the target directory and file first.
	   *
	   * @param fsSrcFileName:    name of the source file.
	   * @param fsTargetFileName: The name of the target file.
	   */
	  public static void copyFile(String fsSrcFileName,
	                     String fsTargetFileName) throws Exception {
	    File moFromFile;
	    try{
	      moFromFile = new File(fsSrcFileName) ;
	      File moToFile;
	      // The target name must contain the platform file separator, because the directory part
	      // is cut at its last occurrence.
	      int fileSepIndex = fsTargetFileName.lastIndexOf(System.getProperty("file.separator"));
	      String fsTargetFileDir = fsTargetFileName.substring(0, fileSepIndex);
	      if( ImportUtil.createPath( fsTargetFileDir ) != false ){
	        moToFile = ImportUtil.createFile( fsTargetFileName , false );
	        BufferedInputStream  dis =null;
	        BufferedOutputStream dos=null;
	        cat.debug("copyFile() : input=\"" + fsSrcFileName + "\", destination=" + fsTargetFileName);
	        // Copies in 2048-byte chunks and writes only the bytes actually read on each pass.
	        byte[] buf = new byte[2048];
	        // Open the files for input and output
	        dis =  new BufferedInputStream(new FileInputStream(moFromFile) ) ;
	        dos = new BufferedOutputStream(  new FileOutputStream(moToFile) ) ;
	        int bytesRead;

	        // Repeatedly read bytes from input and write to output
	        while (( bytesRead = dis.read(buf) ) != -1) {
	          dos.write(buf, 0, bytesRead);
	        }
	        // Flush and close both streams
	        dos.close();
	        dis.close();
	      }    // dirs
	    }catch(  IOException ioe ) {
	      throw new Exception( "copyFile(" + fsTargetFileName + ") caught - " + ioe.getMessage()  ) ;
	    }
	  }
	  
	  
	  /**
	   * see if the className is Topic or Discussion, if so and that class does not exist,
	   * we will replace it by Bulletin or BulletinBoard.
	   * @param className the to be checked class name, it may come from a file or from user entry
	   * @return the same className if no replacement applies, otherwise the Bulletin or BulletinBoard name
	   */
	  public static String isTopicOrDiscussion(DSSession dsimSession, String className){

		  // Swaps Topic for Bulletin and Discussion for BulletinBoard only when the server lacks
		  // the old class, matching the prefix case-insensitively and keeping the dash suffix. For
		  // example, "topic-17" gives "Bulletin-17" and "Discussion" gives "BulletinBoard". Null
		  // or empty gives "".
		  String retStr = className;
		  
		  if ( (className == null)||(className.equals("")) ){

			  return "";

		  }

		  // The prefix is cut only when the dash is after the first character, so "-5" is compared
		  // whole and never matches.
		  int ll = className.indexOf('-');
		  String strClean = new String(className);
		  String strSec = new String(className);
		  if (ll>0)
			  strClean=strClean.substring(0,ll);

		  if (strClean.equalsIgnoreCase("Topic")){ // need to check if a class "Topic" really exists

			  if (!isDSClass( dsimSession, "Topic")){

				  retStr = "Bulletin" + (ll>0?strSec.substring(ll):""); // if there is no Topic class, bulletin name will be returned

			  }	// Topic class not found			  

		  }else if (strClean.equalsIgnoreCase("Discussion")){ // need to check if a class "Discussion" really exists

			  if (!isDSClass(dsimSession, "Discussion")){
				  
				  retStr = "BulletinBoard" + (ll>0?strSec.substring(ll):""); // if there is no Discussion class, bulletinboard name will be returned
				  
			  }	// Discussion class not found
			  
		  }

		  return retStr;

	  }
	  
	  
	  /**
	   * This method will check whether the given class name is a valid DSClass on current server
	   *
	   * @param className the class name to be checked
	   * @return true if a matching DSClass exists, otherwise false
	   */
	  public static boolean isDSClass(DSSession dsimSession, String className){
		 
		  // A lookup error counts as the class not existing.
		  try{
	          if ( dsimSession.containsDSClass( className )) {

	        		return true;
	        		
	        	} else	{

	        		return false;
	        		
	        	}
		  }catch( DSException e ){
			  
	          return false;
	          
		  }
		  
	  }
	  
}
