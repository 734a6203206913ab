package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DbConnectionJDBC implements DbConnection {

  //*************************************************************************
  //* CLASS MEMBERS
  //*************************************************************************

  //* Used to map between the logical names of the props and the 
  //* actual column names
  public static Map columnMap = null;

  //* Hold the class descriptions
  private static Map classes = null;

  //* Hold the link descriptions
  private static Map links = null;
  
  //* Hash maps showing legal source and dest types for each link
  //* They are replaced by empty maps whenever the classes are reloaded
  private static Map legalLinkSources = new HashMap();
  private static Map legalLinkDests = new HashMap();

  private static DSLogger logger = null;

  private static String[] xautoDeleteLinks = null;
  private static String[] xrequiredLinks = null;
  private static String[] xdeleteAndRequiredLinks = null;
  private static String[] xcascadeTraverseLinks = null;
  private static String[] xautoDeleteNotContainerLinks = null;
  private static String[] xdeleteAndRequiredNotContainerLinks = null;
  private static String[] xcontainerLinks = null;
  private static String[] xancestorLinks = null;
  private static String[] xdocumentMailLinks = null;
    

  //*************************************************************************
  //* INSTANCE MEMBERS
  //*************************************************************************

  //* The JDBC connection object
  private Connection c;



  //*************************************************************************
  //* CLASS METHODS
  //*************************************************************************


  /**
   * Load the class descriptions from the database and
   * return a list of them
   * @returns Map A Map with classes and all their attributes
   * @throws DatabaseException 
   */
  private synchronized Map _loadClasses() throws DatabaseException {
    // Class rows store link types as ID strings, so link descriptors and their ID mappings must be
    // loaded before the ID strings can be turned into names.
    if (links == null) {
      loadLinkDescs();
    }
  
    //* Put it all in this Map
    Map classes = new HashMap();
    // Statements and ResultSets
    Statement classStatement = null;
    ResultSet classRS = null;
  
    if (logger.isDebugEnabled()) { logger.debug("In loadClasses()"); }
  
    classStatement = getStatement();
    if (logger.isDebugEnabled()) { logger.debug("Got this statement: " + classStatement); }
    
    try {
      //* Count the rows of Class_Def_Table
      classRS = retryableExecuteQuery(classStatement, "SELECT count(*) as totalCount FROM Class_Def_Table");
  
      //* Check the count to make sure something is returned
      if (!classRS.next()) {
        //* Yikes, no classes
        logger.fatal("HEY!!!! YOU'VE GOT THAT PROBLEM AGAIN WHERE YOU FORGOT TO COMMIT THE SQL*PLUS CREATES!!!");
      }

      // Reusing classStatement closes the count ResultSet automatically.
      classRS = retryableExecuteQuery(classStatement, "SELECT * FROM Class_Def_Table");
        		  
      while (classRS.next()) {
        //* Set up the components of a class
        String   class_name;
        int      class_id;
        String   originalName;
        String   clonedFrom;
        boolean  instantiable;
        boolean  system;
        boolean  cloneable;
        String[] sourceLinkTypes;
        String[] destinationLinkTypes;
        String[] containerLinkTypes;
        boolean  canBeRecord;
        	
        //* Get the values
        class_name = classRS.getString("class_name");
        class_id = classRS.getInt("class_id");
	if (logger.isDebugEnabled()) { logger.debug("loadClasses adding the mapping from this name: " + class_name + " to this ID: " + class_id); }
        // The name-to-ID mapping is registered as each row is read, before the DbClass is built.
        ClassIDMapper.addClassMapping(class_name, class_id);
        originalName = classRS.getString("originalName");
        clonedFrom = classRS.getString("clonedFrom");
  
        //* Set booleans using ints
        instantiable = classRS.getInt("instantiable") == 1;
        system = classRS.getInt("system") == 1;
        cloneable = classRS.getInt("cloneable") == 1;
  
        sourceLinkTypes = linkIDStringsToNames(classRS.getString("sourceLinkTypes"));
        destinationLinkTypes = linkIDStringsToNames(classRS.getString("destinationLinkTypes"));
	
        String containerLinkTypeString = classRS.getString("containerLinkTypes");
        // A null column leaves an empty array rather than null, so later loops can always iterate
        // over it.
        containerLinkTypes = new String[0];
        canBeRecord = classRS.getInt("canBeRecord") == 1;

	if (containerLinkTypeString != null) {
          if (logger.isDebugEnabled()) { logger.debug("_loadClasses got this containerLinkTypeString: " + containerLinkTypeString + " for class " + class_name); }
	  containerLinkTypes = linkIDStringsToNames(containerLinkTypeString);
	} else {
          if (logger.isDebugEnabled()) { logger.debug("_loadClasses got a null containerLinkTypeString for class " + class_name); }
	}

        //* Create a new DbClass object
        DbClass c = new DbClass(class_name, originalName, clonedFrom, instantiable, 
  			    system, cloneable, null, sourceLinkTypes, 
  			    destinationLinkTypes, containerLinkTypes, null, canBeRecord);
	
        //* Plunk it in the Map
        classes.put(class_name, c);
      }
      classRS.close();
      classRS = null;
  
      //* Now that the classes are initialized, we can get the props,
      //* display sequences and container source types
      Iterator iter = null;
    
      //* Read the props for each class
      iter = classes.keySet().iterator();
      while (iter.hasNext()) {
        DbClass c = (DbClass) classes.get(iter.next());
        ArrayList v = new ArrayList();
    
        readPropsForClass(c.name, v, classStatement);
    
        //* Also get props for Object unless the current class *is* Object
        if (!c.name.equals("Object")) {
          readPropsForClass("Object", v, classStatement);
        }
        if (logger.isDebugEnabled()) {
          logger.debug("DbConnectionJDBC._loadClasses: done reading the props for class " + c.name);
        }
  
        //* Turn it into an array and set it on the class
        DSPropDesc[] propDescs = (DSPropDesc[]) v.toArray(new DSPropDesc[v.size()]);
        c.propDescs = propDescs;
      }
      
      // Runs after the per-class prop reads and before the display sequences, on the same
      // Statement. Executing it closes the previous ResultSet of that Statement.
      loadPropMap(classStatement);
  
      //* Read the display sequences for each class
      iter = classes.keySet().iterator();
      while (iter.hasNext()) {
        DbClass c = (DbClass) classes.get(iter.next());
        readDisplaySequence(c, classStatement);	      
      }
        
      //* Now loop through all the classes and calculate which link types
      //* indicate that a type is a container for those objects
      iter = classes.values().iterator();

      while (iter.hasNext()) {
        DbClass thisClass = (DbClass)iter.next();

        //* Get this class's source link types
        String[] thisSourceLinkTypes = thisClass.sourceLinkTypes;
        if (thisSourceLinkTypes == null) {
          continue;
        }

        //* Find all the classes that accept this link type as a destination
        //* and take the intersection of the list with the current class's
        //* source link types
        ArrayList containerSourceFor = new ArrayList();
        
        Iterator inner = classes.values().iterator();
        while (inner.hasNext()) {
          DbClass nextClass = (DbClass)inner.next();
          String[] dests = nextClass.containerDestinationFor();
          if (dests == null) {
            continue;
          }
          
          //* Do a quick intersect check using an ArrayList
          //* We could probably do something fancier with hash maps to
	  //* do this faster.
          for (int i=0; i<dests.length; i++) {
            for (int j=0; j<thisSourceLinkTypes.length; j++) {
              if (dests[i].equals(thisSourceLinkTypes[j])) {
                if (!containerSourceFor.contains(thisSourceLinkTypes[j])) {
                  containerSourceFor.add(thisSourceLinkTypes[j]);
	        }
              }
            }
          }
        }

        //* Put the intersection in the thisClass's container source types
        thisClass.setContainerSourceTypes((String[])containerSourceFor.toArray(new String[containerSourceFor.size()]));
      }
    
      //* Clear the legal link source and dest maps so they will be rebuilt
      //* with the new classes when accessed.
      legalLinkSources = new HashMap();
      legalLinkDests = new HashMap();


      if (logger.isDebugEnabled()) { logger.debug("DbConnectionJDBC._loadClasses: all done.  Returning this: " + classes); }
    } catch (SQLException e) {
      logger.error("DbConnection._loadClasses: caught exception " + e.getClass().getName() + 
		   " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading classes from class table: ", e);
    } finally {
  	    try {
	    if (classRS != null) classRS.close();
	    closeStatement(classStatement);
	    } catch (SQLException sqle) {}
      }
    
    
    //* Return the Map of classes
    return classes;
  }

  
  private void loadPropMap(Statement st) throws DatabaseException {
    ResultSet rs = null;
    
    try {
      rs = retryableExecuteQuery(st, "SELECT * FROM PropColumnMap");
      	      
      while (rs.next()) {
        //* Get the values
      	String className = rs.getString("className");
      	String propDescName = rs.getString("propDescName");
      	String columnName = rs.getString("columnName");
      
      	// The map is created lazily and is never cleared, so a reload adds to or overwrites the
      	// old entries and never drops stale ones. Keys have the form "className.propDescName", for
      	// example "Document.title".
      	if (columnMap == null) {
      	  columnMap = Collections.synchronizedMap(new HashMap());
      	}
      	
      	columnMap.put(className + "." + propDescName, columnName);
      }
      
      //* Share this map with the Utils class
      Utils.shareColumnMap(columnMap);
    } catch (SQLException e) {
      logger.error("DbConnection.readPropsForClass: caught exception " + e.getClass().getName() + 
		   " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading prop map: ", e);
    } finally {
      try {
	  if (rs != null) rs.close();
      } catch (SQLException sqle) {}
    }
  }


  private void readDisplaySequence(DbClass dbClass, Statement s) throws DatabaseException {
    ResultSet rs = null;

    try {
      StringBuffer queryString = new StringBuffer();
      queryString.append("SELECT display_name, isLinkType, isDestination, linkPropName FROM Class_Display_Sequence WHERE class_name = '");
      //* Double any quotes so the name stays inside the SQL literal
      queryString.append(dbClass.name.replace("'", "''"));
      queryString.append("' ORDER BY sequenceNumber");
      rs = retryableExecuteQuery(s, queryString.toString());
      	      
      ArrayList sequenceList = new ArrayList();
      
      while (rs.next()) {
        //* Get the values
        String name = rs.getString("display_name");
        boolean isLinkType = rs.getInt("isLinkType") == 1;
	boolean isDestination = rs.getInt("isDestination") == 1;
	String linkPropName = rs.getString("linkPropName");

	//* Normalize an empty link prop name to null
	if (linkPropName == null || linkPropName.length() == 0) {
	  linkPropName = null;
	}
	
        sequenceList.add(new DSDisplaySequence(name, isLinkType, isDestination, linkPropName));
      }

      // With no rows, displaySequence keeps whatever value the class already had.
      if (sequenceList.size() > 0) {
        //* Turn it into an array and set it on the class
        dbClass.displaySequence = (DSDisplaySequence[])sequenceList.toArray(new DSDisplaySequence[sequenceList.size()]);
      }
    } catch (SQLException e) {
      logger.error("DbConnection.readDisplaySequence: caught exception " + e.getClass().getName() + 
		   " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading display sequence: ", e);
    } finally {
      try {
	if (rs != null) rs.close();
      } catch (SQLException sqle) {}
    }
  }

/**
 * Reloads link descriptors and clears every cached link list, because those lists are built from
 * the old descriptors. The static map is replaced wholesale, so readers see either the old or the
 * new map and never a half-filled one.
 */
public DbLinkDesc[] loadLinkDescs() throws DatabaseException {
  links = _loadLinkDescs();
  invalidateLinkLists();
  return (DbLinkDesc[])links.values().toArray(new DbLinkDesc[links.size()]);
}

private synchronized Map
_loadLinkDescs() throws DatabaseException {
  Map linkds = new HashMap();

  Statement s = getStatement();
  ResultSet rs = null;

  try {	
    // Unlike the class loader, this returns an empty map when the count query gives no row.
    rs =  retryableExecuteQuery(s, "SELECT count(*) as totalCount FROM Linkdesc_table");
    
    //* Check the count to make sure something is returned
    if (!rs.next()) {
      logger.fatal("No link descriptors");
      return linkds;
    }
    
    if (logger.isDebugEnabled()) { 
      logger.debug("Found " + rs.getInt("totalCount") + " links");
    }

    rs = retryableExecuteQuery(s, "SELECT * FROM Linkdesc_table");
    while (rs.next()) {
      String linkType = rs.getString("name");
      int link_id = rs.getInt("link_id");
      if (logger.isDebugEnabled()) { logger.debug("loadLinkDescs adding the mapping from this name: " + linkType + " to this ID: " + link_id); }
      // Every link name is registered with its ID here, so linkIDStringsToNames can resolve class
      // rows that are loaded later.
      LinkIDMapper.addLinkMapping(linkType, link_id);

      boolean system = rs.getInt("system") == 1;
      boolean readOnly = rs.getInt("readOnly") == 1;
      boolean requiredBySource = rs.getInt("requiredBySource") == 1;
      boolean multiSources = rs.getInt("multiSources") == 1;
      boolean multiDestinations = rs.getInt("multiDestinations") == 1;
      String[] indexablePropNames = parseCommaString(rs.getString("indexablePropNames"));
      boolean autoDeleteDestinations = rs.getInt("autoDeleteDestinations") == 1;
      int autoInheritPermissions = rs.getInt("autoInheritPermissions");
      int addToSourceACL = rs.getInt("addToSourceACL");
      boolean cascadeTraverse = rs.getInt("cascadeTraverse") == 1;
      boolean export = rs.getInt("export") == 1;
      boolean setsModified = rs.getInt("setsModified") == 1;
      int sourcePermissions = rs.getInt("sourcePermissions");
      int destinationPermissions = rs.getInt("destinationPermissions");
      boolean includeInRecord = rs.getInt("includeInRecord") == 1;
	
      DbLinkDesc desc = new DbLinkDesc(linkType, system, readOnly, requiredBySource,
					   multiSources, multiDestinations, indexablePropNames,
					   autoDeleteDestinations, autoInheritPermissions, 
					   addToSourceACL, cascadeTraverse, export, setsModified,
					   sourcePermissions, destinationPermissions, includeInRecord);
	
      linkds.put(linkType, desc);
    }
    
    if (logger.isDebugEnabled()) { logger.debug("DbConnectionJDBC._loadLinkDescs: all done.  Returning this: " + linkds); }
  } catch (SQLException e) {
    logger.error("DbConnection._loadLinkDescs: caught exception " + e.getClass().getName() + 
		 " with message: " + e.getMessage());
      throw new DatabaseException(1501,
		      "Reading links from linkdesc table: ", e);
  } finally {
    try {
      if (rs != null) rs.close();
      if (s != null) closeStatement(s);
    } catch (SQLException sqle) {}
  }

  return linkds;
}

/**
 * Results are cached in legalLinkSources for each link type. Duplicate class names collapse in the
 * set, and an unused type caches an empty array. This assumes every class has a non-null
 * sourceLinkTypes array.
 */
private void loadLegalLinkSources(String linkType) throws DatabaseException {
  HashSet list = new HashSet();
  
  Iterator iter = classes.entrySet().iterator();
  while (iter.hasNext()) {
    Map.Entry nextEntry = (Map.Entry)iter.next();
    DbClass dbclass = (DbClass)nextEntry.getValue();
    String classname = (String)nextEntry.getKey();
    String[] sourceLinkTypes = dbclass.sourceLinkTypes;
    for (int i=0; i<sourceLinkTypes.length; i++) {
      if (sourceLinkTypes[i].equals(linkType)) {
        list.add(classname);
      }
    }
  }

  legalLinkSources.put(linkType, list.toArray(new String[list.size()]));
}

/**
 * This mirrors loadLegalLinkSources but uses destinationLinkTypes. Its results are cached in
 * legalLinkDests.
 */
private void loadLegalLinkDests(String linkType) throws DatabaseException {
  HashSet list = new HashSet();
  
  Iterator iter = classes.entrySet().iterator();
  while (iter.hasNext()) {
    Map.Entry nextEntry = (Map.Entry)iter.next();
    DbClass dbclass = (DbClass)nextEntry.getValue();
    String classname = (String)nextEntry.getKey();
    String[] destLinkTypes = dbclass.destinationLinkTypes;
    for (int i=0; i<destLinkTypes.length; i++) {
      if (destLinkTypes[i].equals(linkType)) {
        list.add(classname);
      }
    }
  }

  legalLinkDests.put(linkType, list.toArray(new String[list.size()]));
}


/**
 * Rebuilds all nine cached arrays together, so any accessor that finds its array null refreshes
 * them all. It needs both the link descriptors and the class map to be loaded.
 */
private void initLinkLists() throws DatabaseException {
  if (logger.isDebugEnabled()) { logger.debug("Initializing link lists"); }

  Map linkdescs = getLinks();

  HashSet autoDeleteLinksHash = new HashSet();
  HashSet deleteAndRequiredLinksHash = new HashSet();
  HashSet requiredLinksHash = new HashSet();
  HashSet cascadeTraverseLinksHash = new HashSet();
  HashSet autoDeleteNotContainerLinksHash = new HashSet();
  HashSet deleteAndRequiredNotContainerLinksHash = new HashSet();
  HashSet ancestorLinksHash = new HashSet();
  HashSet containerTypesHash = new HashSet();
  HashSet docLinksHash = new HashSet();

  Iterator linkIter = linkdescs.values().iterator();
  while (linkIter.hasNext()) {
    DbLinkDesc desc = (DbLinkDesc)linkIter.next();
    if (desc.isAutoDeleteDestinations()) {
      autoDeleteLinksHash.add(desc.getLinkType());
    }
    if (desc.isRequiredBySource()) {
      requiredLinksHash.add(desc.getLinkType());
    }
  }

  xautoDeleteLinks = (String[])autoDeleteLinksHash.toArray(new String[autoDeleteLinksHash.size()]);
  xrequiredLinks = (String[])requiredLinksHash.toArray(new String[requiredLinksHash.size()]);

  // Union of the auto-delete and required link types, without duplicates.
  deleteAndRequiredLinksHash.addAll(autoDeleteLinksHash);
  deleteAndRequiredLinksHash.addAll(requiredLinksHash);
  xdeleteAndRequiredLinks = (String[])deleteAndRequiredLinksHash.toArray(new String[deleteAndRequiredLinksHash.size()]);

  docLinksHash.add("version");
  docLinksHash.add("rendition");

  //* Build container links array
  Iterator classIter = classes.entrySet().iterator();
  while (classIter.hasNext()) {
    Map.Entry nextEntry = (Map.Entry)classIter.next();
    DbClass dbclass = (DbClass)nextEntry.getValue();
    String classname = (String)nextEntry.getKey();
    String[] containerLinkTypes = dbclass.containerLinkTypes;
    if (containerLinkTypes != null) {
      for (int i=0; i<containerLinkTypes.length; i++) {
        containerTypesHash.add(containerLinkTypes[i]);
      }
    }
  }
  //* Version and rendition links shouldn't be considered container links
  containerTypesHash.removeAll(docLinksHash);
  xcontainerLinks = (String[])containerTypesHash.toArray(new String[containerTypesHash.size()]);

  //* Add containers links and doc links to cascade traverse
  cascadeTraverseLinksHash.addAll(containerTypesHash);
  cascadeTraverseLinksHash.addAll(docLinksHash);
  //* But never draft container or draft version
  cascadeTraverseLinksHash.remove("draftContainment");
  cascadeTraverseLinksHash.remove("draftVersion");
  xcascadeTraverseLinks = (String[])cascadeTraverseLinksHash.toArray(new String[cascadeTraverseLinksHash.size()]);

  //*  Add up the non-container links
  autoDeleteNotContainerLinksHash.addAll(autoDeleteLinksHash);
  autoDeleteNotContainerLinksHash.removeAll(containerTypesHash);
  xautoDeleteNotContainerLinks = (String[])autoDeleteNotContainerLinksHash.toArray(new String[autoDeleteNotContainerLinksHash.size()]);

  //* Add up the delete and required non-container links
  deleteAndRequiredNotContainerLinksHash.addAll(deleteAndRequiredLinksHash);
  deleteAndRequiredNotContainerLinksHash.removeAll(containerTypesHash);
  xdeleteAndRequiredNotContainerLinks = (String[])deleteAndRequiredNotContainerLinksHash.toArray(new String[deleteAndRequiredNotContainerLinksHash.size()]);

  //* Add up ancestor links
  ancestorLinksHash.addAll(containerTypesHash);
  ancestorLinksHash.addAll(docLinksHash);
  //* Draft links count as ancestor links too
  ancestorLinksHash.add("draftContainment");
  ancestorLinksHash.add("draftVersion");
  xancestorLinks = (String[])ancestorLinksHash.toArray(new String[ancestorLinksHash.size()]);

  //* Explicitly list all of the Document Mail links
  xdocumentMailLinks = new String[] {"version",
 				     "draftVersion",
 				     "rendition",
 				     "attachment",
 				     "nativeMessage"};
}

/**
 * Nulling these arrays forces the next accessor call to rebuild every list through initLinkLists.
 */
private void invalidateLinkLists() {
  if (logger.isDebugEnabled()) { logger.debug("Invalidating link lists"); }
  xautoDeleteLinks = null;
  xrequiredLinks = null;
  xdeleteAndRequiredLinks = null;
  xcascadeTraverseLinks = null;
  xautoDeleteNotContainerLinks = null;
  xdeleteAndRequiredNotContainerLinks = null;
  xcontainerLinks = null;
  xancestorLinks = null;
  xdocumentMailLinks = null;
}

/**
 * Every accessor below builds the lists lazily and returns the shared array directly, so callers
 * must not modify it.
 */
private String[] autoDeleteLinks() throws DatabaseException {
  if (xautoDeleteLinks == null) {
    initLinkLists();
  }
  return xautoDeleteLinks;
}

private String[] requiredLinks() throws DatabaseException {
  if (xrequiredLinks == null) {
    initLinkLists();
  }
  return xrequiredLinks;
}

private String[] deleteAndRequiredLinks() throws DatabaseException {
  if (xdeleteAndRequiredLinks == null) {
    initLinkLists();
  }
  return xdeleteAndRequiredLinks;
}

private String[] cascadeTraverseLinks() throws DatabaseException {
  if (xcascadeTraverseLinks == null) {
    initLinkLists();
  }
  return xcascadeTraverseLinks;
}

private String[] autoDeleteNotContainerLinks() throws DatabaseException {
  if (xautoDeleteNotContainerLinks == null) {
    initLinkLists();
  }
  return xautoDeleteNotContainerLinks;
}

private String[] deleteAndRequiredNotContainerLinks() throws DatabaseException {
  if (xdeleteAndRequiredNotContainerLinks == null) {
    initLinkLists();
  }
  return xdeleteAndRequiredNotContainerLinks;
}

private String[] containerLinks() throws DatabaseException {
  if (xcontainerLinks == null) {
    initLinkLists();
  }
  return xcontainerLinks;
}

private String[] ancestorLinks() throws DatabaseException {
  if (xancestorLinks == null) {
    initLinkLists();
  }
  return xancestorLinks;
}

private String[] documentMailLinks()  throws DatabaseException {
  if (xdocumentMailLinks == null) {
    initLinkLists();
  }
  return xdocumentMailLinks;
}

/**
 * Fills labelObject from the string table for this class and locale. Rows with an unrecognized
 * stringType are ignored. Any failure, including a null stringType, is wrapped in error 1524.
 */
private void getLabels(String className, Locale locale, DbClassLabels labelObject)
throws DatabaseException, DSException {
  ResultSet rs = null;

  try {
    if (logger.isDebugEnabled()) { logger.debug("Doing the string table query string as a prepared statement"); }
    rs = executeGetLabelsPS(className, locale);
    
    // No rows leaves labelObject unchanged. gotOne is set but never read.
    boolean gotOne = false;
    while (rs.next()) {
      gotOne = true;

      String stringType = rs.getString("stringType");
      String stringKey = rs.getString("stringKey");
      String stringValue = rs.getString("stringValue");
      
      if (stringType.equals("class name")) {
        labelObject.setClassName(stringValue);
      } else if (stringType.equals("class name plural")) {
        labelObject.setClassNamePlural(stringValue);
      } else if (stringType.equals("property name")) {
        labelObject.addPropertyLabel(stringKey, stringValue);
      } else if (stringType.equals("property help")) {
	labelObject.addPropertyHelp(stringKey, stringValue);
      }
    }

  } catch (Exception e) {
    logger.error("DbConnection.getLabels: caught exception " + e.getClass().getName() +
      " with message: " + e.getMessage());
    throw new DatabaseException(1524,
		      "getLabels ", e);
  } finally {
    try {
      if (rs != null) {
        rs.close();
      }
    } catch (SQLException sqle) {}
  }
}

}
