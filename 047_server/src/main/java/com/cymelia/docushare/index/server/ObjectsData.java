package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSAclIterator;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSDocumentImpl;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * ObjectsData loads and process all the data for entries.
 */
public class ObjectsData implements Serializable 
{

  /** The DS session */
  private DSSession                session = null;
  /** The list of entries */
  private Vector                   entries = null;
  /** handle--object map for all objects in the job */
  private Map objectsMap = null;
  /** handle--String true parent collections map for all objects in the job */
  private Map parentCollections = null;
  /** handle--List link objects of searchable links map for all objects in the job */
  private Map searchableLinks = null;
  private boolean                  indexPrefVersionOnly = true;
  /** To map resource handles to ACL items */
  private Map aclMap = null;
  private Map                      versionsMap = null;
  private boolean                  sameClass = false;
  private String                   classname = null;
  /** flag for stopping thread */
  public boolean                   stop = false;
  /** time taken to process all props in getAllInfo */
  private long                     propstime = 0;
  /** time taken to process all classname/handle/parents in getAllInfo */
  private long                     othertime = 0;
  /** time taken to process all content elements in getAllInfo */
  private long                     contenttime = 0;
  /** time taken to process all acl info (map) in getAllInfo */
  private long                     acltime = 0; 
  /** time taken to get content elements in getContents */
  private long                     getcontentelemtime = 0;
  /** The locale */
  private Locale                   locale = null;
  /** handle--string direct container parents map for all objects in the job */
  private Map directContainerParents = null;
  
  /** If true, ACL entries, content elements and props are taken from the entries' data when available */
  private static boolean getDataFromEntries = true;
  /**
  * The logger
  */
  static Logger                    cat = Logger.getLogger(ObjectsData.class);

  public ObjectsData()
  {
  }

  /**
  * Constructor 
  * 
  * @param newEntries  the list of entries
  * @exception DSException
  */
  public ObjectsData(Vector newEntries) throws DSException
  {
    this(newEntries, false);
  }

  /**
  * Constructor 
  * 
  * @param newEntries  the list of entries
  * @param sameClass  if the entries are all of the same class
  * @exception DSException
  */
  public ObjectsData(Vector newEntries, boolean sameClass) throws DSException
  {
    // An empty job is rejected because later steps read the first entry's handle.
    if (newEntries == null || newEntries.size() == 0)
      throw new DSException(DSException.INVALID_PARAMETER, "enries is null.")  ;

    this.entries = newEntries;
    this.sameClass = sameClass;
    objectsMap = new HashMap();
    parentCollections = new HashMap();
    searchableLinks = new HashMap();
    aclMap = new HashMap();
    session = IndexUtil.createNewSession2();
    if (session == null)
      throw new DSException(DSException.CANNOT_GET_SESSION, "No session.");
    locale = session.getLocale();      
    directContainerParents = new HashMap();
    // By default only preferred versions are indexed; the "indexAllVersions" setting turns this
    // off.
    indexPrefVersionOnly = ! IndexServerConfig.isEnabled("indexAllVersions");
    if (! this.sameClass)
      this.sameClass = isSameClass();
    // classname stays null for mixed-class jobs; getParentCollections uses that to pick the link
    // types.
    if (this.sameClass) 
      classname = ((JobEntry)newEntries.firstElement()).dshandle.getClassName();
  }

  /**
  * Get all the data: objects, props, parents, CEs, ACLs
  * 
  * @exception DSException
  */
  public void getData() throws DSException
  {
    String h = ((JobEntry)entries.firstElement()).dshandle.toString();
    if (cat.isDebugEnabled())
      cat.debug("getData: Starting to get data for chunk ("+h+"...), size = " 
            + entries.size());
    long t0 = System.currentTimeMillis();  
    // Get objects and searchable links, parent objects, ACL entries
    try
    {
      getAllObjects();
    }
    catch (Exception e)
    {
      cat.error("ObjectsData.getData: caught exception in getAllObjects: "+e);
      e.printStackTrace();
      throw new DSException(DSException.CAUGHT_EXCEPTION, 
                  "ObjectsData.getData: caught exception in getAllObjects: "+e.getMessage());
    }
    long t1 = System.currentTimeMillis();  
    // The stop flag is checked between phases. A stopped run returns without an exception, leaving
    // partly filled maps and entries.
    if (stop) 
      return;

    // Get all other data: properties/tokens, classname, CEs
    try
    {
      getAllInfo();
    }
    catch (Exception e)
    {
      cat.error("ObjectsData.getData: caught exception in getAllInfo: "+e);
      e.printStackTrace();
      throw new DSException(DSException.CAUGHT_EXCEPTION, 
                  "ObjectsData.getData: caught exception in getAllInfo: "+e.getMessage());
    }
    long t2 = System.currentTimeMillis();  
    if (cat.isDebugEnabled())
      cat.debug("getData: Done for chunk ("+h+"...), size = "+entries.size());
    if (IndexServerConfig.isEnabled("timing"))
    {
      cat.info("getData: Time for getAllObjects = "+(t1-t0)+" ms.");
      cat.info("getData: Time for getAllInfo = "+(t2-t1)+" ms.");
      if (IndexServerConfig.isVerbose())
      {
        cat.info("getData:    getAllInfo: propstime = "+propstime+" ms.");
        cat.info("getData:    getAllInfo: othertime = "+othertime+" ms.");
        cat.info("getData:    getAllInfo: contenttime = "+contenttime+" ms.");
        cat.info("getData:         getAllInfo: get contentelement time = "+getcontentelemtime+" ms.");
        cat.info("getData:    getAllInfo: acltime = "+acltime+" ms.");
      }
    }
  }

  /**
  * Close this object and free data resources
  */
  public void close()
  {
    // Setting stop first makes a getData loop running on another thread return at its next check.
    // The field is not volatile, so that thread may not see the change at once.
    stop = true;
    if (session != null)
    {
      try
      {
        session.close();
      }
      catch (Exception e) {}
      session = null;
    }

    if (objectsMap != null)
    {
      Set keys = objectsMap.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        DSHandle h =  (DSHandle)it.next();
        DSObject obj = (DSObject)objectsMap.get(h);
        h = null;
        obj = null;
      }
      objectsMap.clear();
      objectsMap = null;
    }

    if (parentCollections != null)
    {
      Set keys = parentCollections.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        DSHandle h = (DSHandle)it.next();
        String str = (String)parentCollections.get(h);
        h = null;
        str = null;
      }
      parentCollections.clear();
      parentCollections = null;
    }

    if (searchableLinks != null)
    {
      Set keys = searchableLinks.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        DSHandle h = (DSHandle)it.next();
        Vector v = (Vector)searchableLinks.get(h);
        if (v != null)
        {
          v.clear();
          v = null;
        }
        h = null;
      }
      searchableLinks.clear();
      searchableLinks = null;
    }

    if (aclMap != null)
    {
      Set keys = aclMap.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        DSHandle h = (DSHandle)it.next();
        DSAclItem item =  (DSAclItem)aclMap.get(h);
        h = null;
        item = null;
      }
      aclMap.clear();
      aclMap = null;
    }

    if (versionsMap != null)
    {
      Set keys = versionsMap.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        DSHandle h =  (DSHandle)it.next();
        DSObject obj =  (DSObject)versionsMap.get(h);
        h = null;
        obj = null;
      }
      versionsMap.clear();
      versionsMap = null;
    }

    if (directContainerParents != null)
    {
      Set keys = directContainerParents.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        DSHandle h = (DSHandle)it.next();
        String str = (String)directContainerParents.get(h);
        h = null;
        str = null;
      }
      directContainerParents.clear();
      directContainerParents = null;
    }

    locale = null;
  }

  /**
  * Get all the objects on the server: content objects, searchable links, parents, ACLs
  * 
  * @exception DSException
  */
  private void getAllObjects() throws DSException
  {
    long t0, t1;
    if (cat.isDebugEnabled())
      cat.debug("ObjectsData.getAllObjects: obj count = "+entries.size());
    t0 = System.currentTimeMillis();  
    // When all entries share one class, only that class's searchable props (plus locale and, for
    // documents, size) are fetched. Otherwise every property is fetched, since no single class
    // list fits all entries.
    DSSelectSet selset = sameClass ?
      getSelectSet(classname, false) : DSSelectSet.ALL_PROPERTIES;
    getObjects(selset);
    t1 = System.currentTimeMillis();  
    if (IndexServerConfig.isEnabled("timing") && IndexServerConfig.isVerbose())
      cat.info("ObjectsData.getAllObjects: getObjects: Elapsed time: "+(t1-t0)+" ms.");

    // Get searchable children links
    
    if (cat.isDebugEnabled())
      cat.debug("ObjectsData.getAllObjects: calling getSearchableChildrenLinksObjects...");
    t0 = System.currentTimeMillis();  
    getSearchableChildrenLinksObjects();
    t1 = System.currentTimeMillis();  
    if (IndexServerConfig.isEnabled("timing") && IndexServerConfig.isVerbose())
      cat.info("ObjectsData.getAllObjects: getSearchableChildrenLinksObjects: Elapsed time: "+(t1-t0)+" ms.");
    if (stop)
      return;

    // Get ancestor folders
    
    if (cat.isDebugEnabled())
      cat.debug("ObjectsData.getAllObjects: calling getParentCollections...");
    t0 = System.currentTimeMillis();  
    getParentCollections();
    t1 = System.currentTimeMillis();  
    if (IndexServerConfig.isEnabled("timing") && IndexServerConfig.isVerbose())
      cat.info("ObjectsData.getAllObjects: getParentCollections: Elapsed time: "+(t1-t0)+" ms.");
    if (stop)
      return;
    
    // Get ACL entries
    t0 = System.currentTimeMillis();  
    DSHandle[] hs = null;
    // With getDataFromEntries set, ACLs are fetched only for entries whose event data holds none;
    // getAllInfo then prefers the entry data. A null result means every entry already has ACLs and
    // no server call is made.
    if (getDataFromEntries)
    {
      hs = getHandlesWithNoACLs();
      int sz = (hs == null ? 0 : hs.length);
    }
    else
      hs = getDSHandles(entries);

    if (hs != null && hs.length != 0)
    {
      DSAclIterator ait = session.getAclEntries(hs);
      if (ait != null)
      {
        while (ait.hasNext())
        {
          DSAclItem item =  ait.nextAclItem();
          if (item != null && item.getHandle() != null)
            aclMap.put(item.getHandle(), item);
        }
        ait.close();
      }
      arrayClear(hs);
      hs = null;
    }
    t1 = System.currentTimeMillis();  
    if (IndexServerConfig.isEnabled("timing") && IndexServerConfig.isVerbose())
      cat.info("Get ACL data: Elapsed time: "+(t1-t0)+" ms.");
    
  }

  /**
  * Get all other required information: 
  *          content properties/tokens, class name, 
  *          content, ACL profiles
  * 
  * @exception DSException
  */
  private void getAllInfo() throws DSException
  {
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("ObjectsData: getAllInfo called...");
    long t0, t1, t2, t3, t4, t5, t6, t7;
    DSSelectSet vset = getSelectSet("Version", true);
    Iterator eit = entries.iterator();
    while (eit.hasNext())
    {
      if (stop)
        return;
      JobEntry entry = (JobEntry)eit.next();
      DSHandle h = entry.dshandle; 
      String key = h.toString();
      String classname = h.getClassName();

      // Get the object
      DSObject obj = (DSObject)objectsMap.get(h);
      if (obj == null)
      {
        cat.error("getAllInfo: No object found for "+key);
        continue;
      }
      if (stop)
        return;

      entry.origClassname = obj.getDSClass().getOriginalClassName();
      entry.locale = obj.getObjectLocale();
      if (entry.origClassname.equals("Document"))
        entry.filesize = ((DSDocument)obj).getSize();

      // When every version is indexed, a Version that is some document's preferred version is
      // skipped here. It gets an empty origClassname and locale set but no objdata.
      if (! indexPrefVersionOnly && obj.isTypeOf("Version") && 
          (obj.getSourceCount("preferredVersion", false) != 0))
        continue;

      // objdata is created only after the skip checks, so an entry skipped above keeps whatever
      // objdata it had before.
      entry.objdata = new Vector();

      if (stop)
        return;

      // Get general properties: content props & others, and ACL info
      if (cat.isDebugEnabled())
        cat.debug("getAllInfo: getting props for "+key+"...");
      try
      {
        t0 = System.currentTimeMillis();
        doProps(obj, entry, classname, false);
        t1 = System.currentTimeMillis();
        propstime += (t1-t0);

      }
      catch (Exception pe)
      {
        cat.error("getAllInfo: Exception from doProps: "+pe.getMessage());
        // A failure in one entry is recorded for recovery and the loop moves on to the next entry.
        // The entry's objdata then holds only what was added before the failure.
        addToRecoveryList(h, new DSException(DSException.INVALID_DATA, 
                  "getAllInfo: Exception from doProps for "+key));
        continue;
      }

      if (stop)
        return;
      if (cat.isDebugEnabled())
        cat.debug("getAllInfo: getting other props for "+key+"...");
      try
      {
        t2 = System.currentTimeMillis();
        getOtherProps(obj.getHandle(), entry);
        t3 = System.currentTimeMillis();
        othertime += (t3-t2);
      }
      catch (Exception oe)
      {
        cat.error("getAllInfo: Exception from getOtherProps: "+oe.getMessage());
        addToRecoveryList(h, new DSException(DSException.INVALID_DATA, 
                  "getAllInfo: Exception from getOtherProps for "+key));
        continue;
      }

      if (stop)
        return;

      t4 = System.currentTimeMillis();
      // Get content data
      if (obj.isTypeOf("Document"))
      {
        // Get content data
        try
        {
          // The preferred version's own class-only props are added to the document's entry
          // alongside the document's props.
          DSVersion ver = getPreferredVersion(entry, obj, vset);
          if (cat.isDebugEnabled())
            cat.debug("getAllInfo: preferred version = "+ver.getHandle().toString());
          doProps(ver, entry, "Version", true);
          if (cat.isDebugEnabled())
            cat.debug("getAllInfo: getting content for "+key+"...");
          getContents(obj, entry);
        }
        catch (Exception e)
        {
          cat.error("getAllInfo: Error in processing document content for "+
                key+": "+e.getMessage());
          addToRecoveryList(h, new DSException(DSException.INVALID_DATA, 
                  "Error in processing document content for "+key));
          continue;
        }
      }
      else
      {
        if (obj.isTypeOf("Version") && ! indexPrefVersionOnly)
        {
          try
          {
            if (cat.isDebugEnabled())
              cat.debug("getAllInfo: getting contents for "+key+"...");
            getContents((DSVersion)obj, entry);
          }
          catch (Exception e)
          {
            cat.error("getAllInfo: Error getting contents for "+key+": "+e.getMessage());
            addToRecoveryList(h, new DSException(DSException.INVALID_DATA, 
                  "Error getting contents for "+key));
            continue;
          }
        }
      }
      t5 = System.currentTimeMillis();
      contenttime += (t5-t4);

      if (stop)
        return;
      if (cat.isDebugEnabled())
        cat.debug("getAllInfo: getting acls for "+key+"...");
      t6 = System.currentTimeMillis();  
      DSAclItem item = null;
      DSAclEntry[] ents = null;
      if (getDataFromEntries)
        ents = (DSAclEntry[])entry.getData("ACLS");
      if (ents == null)
      {
        item =  (DSAclItem)aclMap.get(h);
        if (item != null)
          ents = item.getAclEntries();
      }
      // An entry with no ACL entries is not indexed and goes to the recovery list, since the acl
      // prop would be missing.
      if (ents == null || ents.length == 0)
      {
        cat.error("getAllInfo: No acl entries for "+key);
        addToRecoveryList(h, new DSException(DSException.INVALID_DATA, "No acl entries for "+key));
        continue;
      }
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < ents.length; i++)
      {
        // Only principals with search or read-object permission go into the acl prop. buf ends
        // with ", ", which is cut off below; with no matching principal no acl prop is added.
        if (ents[i].hasSearchPermission() || ents[i].hasReadObjectPermission())
          buf.append(ents[i].principal.toString() + ", ");  
      }
      arrayClear(ents);
      ents = null;
      if (buf.length() > 2)
      {
        // For principals "u1" and "g2", buf is "u1, g2, " and aclval is "u1, g2".
        String aclval = buf.substring(0, buf.length()-2);
        entry.objdata.addElement(new PropData("acl",  aclval, DSPropTypes.STRING));
        if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
          cat.debug("ObjectsData.getAllInfo: handle = "+key+", acls = "+aclval);
      }
      t7 = System.currentTimeMillis();  
      acltime += (t7-t6);
    }
  }

  private DSVersion getPreferredVersion(JobEntry entry, DSObject obj, DSSelectSet vset) throws Exception
  {
    DSVersion vobj = null;
    // versionsMap is null when the job had no documents. A missing entry falls back to fetching
    // the preferred version from the document itself.
    if (versionsMap != null)
    {
      vobj = (DSVersion)versionsMap.get(obj.getHandle());
      if (cat.isDebugEnabled())
        cat.debug("getPreferredVersion: Version object from map = "+
               (vobj == null ? "null" : vobj.getHandle().toString()));
    }

    if (vobj != null)
      return vobj;

    if (cat.isDebugEnabled())
      cat.debug("getPreferredVersion: getting preferredVersion from the object...");
    try
    {
      vobj = ((DSDocument)obj).getPreferredVersion(vset);
    }
    catch (Exception e)
    {
      cat.error("ObjectsData.getPreferredVersion: error calling obj.getPreferredVersion: "+
        e+"; "+e.getMessage());
      throw e;
    }
    return vobj;
  }

  /**
  * Get the DSObjects for the handles for the entries and put them in the objectsMap
  * 
  * @param selectset  the select set
  * @exception DSException
  */
  private void getObjects(DSSelectSet selectset) throws DSException
  {
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("***ObjectsData.getObjects called...");
    Vector vdocs = new Vector();
    DSHandle[] hs = getDSHandles(entries);
    DSObjectIterator objectsIt = session.getObjects(hs, selectset);
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug(" returned from getObjects call, iterator = "+objectsIt);
    arrayClear(hs);
    hs = null;
    if (objectsIt == null)
    {
      cat.error("*****Object iterator is null.");
      throw new DSException(DSException.INVALID_DATA, "Object iterator is null.");
    }
    while (objectsIt.hasNext())
    {
      DSObject obj =  objectsIt.nextObject();
      if (obj != null)
      {
        objectsMap.put(obj.getHandle(), obj);
        if (obj.isTypeOf("Document"))
          vdocs.addElement(obj.getHandle());
      }
    }
    objectsIt.close();

    // Get the preferred versions for this job for docs
    if (vdocs.size() != 0)
    {
      if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
        cat.info("ObjectsData.getObjects: getting preferred versions for this job, count = "
                +vdocs.size());
      long t0 = System.currentTimeMillis();  
      versionsMap = new HashMap();
      DSSelectSet vset = getSelectSet("Version", true);
      DSHandle[] dshandles = (DSHandle[])vdocs.toArray(new DSHandle[0]);
      DSLinkIterator lit = session.getDestinationsLinkPairs(dshandles, 
              new String[] {"preferredVersion"}, 1, null, vset);
      if (lit != null)
      {
        while (lit.hasNext())
        {
          DSLinkItem item =  lit.nextObject();
          if (item.getHandle() != null && item.getLinkedObject() != null)
            versionsMap.put(item.getHandle(), item.getLinkedObject());
        }
        lit.close();
      }
      arrayClear(dshandles);
      
      // For those docs that we could not get pref version, do it individually
      for (int i = 0; i < vdocs.size(); i++)
      {
        DSHandle h = (DSHandle)vdocs.elementAt(i);
        if (versionsMap.get(h) == null)
        {
          // don't use obj here, get a new handle
          DSDocumentImpl doc = (DSDocumentImpl)session.makeEmptyObject(h);
          // If this call returns null, the key is still stored with a null value and
          // getPreferredVersion falls back to asking the document.
          versionsMap.put(h, doc.getSimpleDocPreferredVersion(vset));
        }
      }
      vdocs.clear();
      long t1 = System.currentTimeMillis();  
      if (IndexServerConfig.isEnabled("timing"))
        cat.info("ObjectsData.getObjects: time to get pref. versions = "+(t1-t0)+" ms.");
    } 
    vdocs = null;
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("ObjectsData.getObjects: done.");
  }

  private boolean isTypeOf(String classname, String orgClassname) throws DSException
  {
    DSClass cls = session.getDSClass(classname);
    return cls.getOriginalClassName().equals(orgClassname);
  }

  /**
  * Get searchable children links objects and put them in the searchableLinks map.
  * Only handles child links (i.e. links that can be destinations)
  * 
  * @exception DSException
  */
  private void getSearchableChildrenLinksObjects() throws DSException
  {
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("ObjectsData.getSearchableChildrenLinksObjects called...");
    Map indexableLinks = IndexUtil.getIndexUtil().getIndexableLinks();
    if (indexableLinks == null || indexableLinks.size() == 0)
      return;

    // Get all links and their linked objects
    String[] slinks = (String[])indexableLinks.keySet().toArray(new String[0]);
    DSHandle[] hs = getDSHandles(entries);
    DSSelectSet selectset = new DSSelectSet("username");
    DSLinkIterator iter = session.getDestinationsLinkPairs(hs, slinks, 
                  1, null, selectset);
    while (iter.hasNext())
    {
      DSLinkItem li = iter.nextObject();
      if (li != null && li.getHandle() != null)
        addToMap(searchableLinks, li.getHandle(), li);
    }
    arrayClear(hs);
    arrayClear(slinks);
    iter.close();
  }

  /**
  * Get all true parent collections for all handles 
  * and put them in the parentCollections map.
  * Also get the direct parent collections and put them in the directContainerParents map.
  * 
  * @exception DSException
  */
  private void getParentCollections() throws DSException
  {
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("ObjectsData: getParentCollections called...");

    long t0 = System.currentTimeMillis();  
    String[] links;
    Vector vlinks = null;
    if (classname == null)
    {
      // With mixed classes every container link type is used; "version" is added when all versions
      // are indexed, to reach documents from their non-preferred versions.
      links = session.getContainerLinkTypes();
      vlinks = new Vector(Arrays.asList(links));
      if (! indexPrefVersionOnly)
        vlinks.addElement("version");  // to get docs for non-pref versions
    }
    else
    {
      // For a single class, only link types that can contain that class or, transitively, its
      // containers are used. If there are none, no parents are computed, and getOtherProps then
      // adds no parents or directparents props.
      String[] contlinks = getAllContainerLinkTypes(session, classname);
      if (contlinks == null || contlinks.length == 0)
        return;
      vlinks = new Vector(Arrays.asList(contlinks));
    }
    if (vlinks == null)
      return;
    
    // Remove these links that cause problems
    for (ListIterator it = vlinks.listIterator(); it.hasNext(); )
    {
      String link = (String)it.next();
      // These two link types are always removed before the source-link query.
      if (link.equals("nativeMessage") || link.equals("draftContainment"))
        it.remove();
    }

    if (cat.isDebugEnabled())
       cat.debug("getParentCollections: final containment links = "+vectorToString(vlinks));
    DSHandle[] hs = getDSHandles(entries);
    Vector origHandles = new Vector(Arrays.asList(hs));
    DSLinkIterator lit =
       session.getSourcesLinkPairs(hs, 
           (String[])vlinks.toArray(new String[0]),
            true, null, DSSelectSet.NO_PROPERTIES);
    long t1 = System.currentTimeMillis();  
    vlinks.clear();
    vlinks = null;

    /* Map that holds ancestor folders for each object. This is a map of
    * handles (child object) to a vector of vector(s) of parent handles.
    * A new inner vector is started for each link from one of the original handles.
    */
    Map itmap = new HashMap();
   
    Vector addedlist = new Vector();
    if (lit != null && lit.size() != 0)
    {
      if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
        cat.debug("getParentCollections: saving data into map...");
      while (lit.hasNext())
      {
       DSLinkItem li =  lit.nextObject();
        if (li.getHandle() == null || li.getLinkedObjectHandle() == null)
           continue;

        // Links whose source is one of the job's own handles open a new parent group; links from
        // ancestors extend the current group. This relies on the iterator returning each child's
        // links before links that start from its parents.
        if (origHandles.contains(li.getHandle()))
          addToMap2(itmap, li.getHandle(), li.getLinkedObjectHandle(), true);
        else
          addToMap2(itmap, li.getHandle(), li.getLinkedObjectHandle(), false);

         if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
           cat.debug("ObjectsData.getParentCollections: source links: handle = "+
                  li.getHandle()+"; linked handle = "+li.getLinkedObjectHandle());
      }
      lit.close();
      lit = null;  
    }

    // For each handle, get the parents using links
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("getParentCollections: processing parents data...");
    DSHandle[] handles = getDSHandles(entries);
    for (int i = 0; i < handles.length; i++)
    {
      DSHandle handle = handles[i];
      if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
        cat.debug("getParentCollections: getting parents for "+handle.toString()+"...");
      addedlist.clear();   // list for avoiding duplicates
      // addedlist is cleared before each walk so an ancestor reached for one entry is still
      // recorded for the next. Within one walk it stops revisits, which also keeps cycles in the
      // link graph from recursing forever.
      getParentAncestors(handle, handle, itmap, addedlist);
      if (cat.isDebugEnabled())
        cat.debug("getParentCollections: handle = "+handle.toString()+", parents = "+
               (String)parentCollections.get(handle));
      addedlist.clear();
      getDirectContainerParents(handle, handle, itmap, addedlist);
      if (cat.isDebugEnabled())
        cat.debug("getParentCollections: handle = "+handle.toString()+
                    ", direct container parents = "+
               (String)directContainerParents.get(handle));

      // Entries with no parents get an empty string, so getOtherProps still adds parents and
      // directparents props for them, with empty values.
      if (! parentCollections.containsKey(handle))
      {
        if (cat.isDebugEnabled())
          cat.debug("getParentCollections: No parents for handle = "+handle.toString()+
               "; setting parents to empty string.");
        appendStringToMap(parentCollections, handle, ""); 
      }

      if (! directContainerParents.containsKey(handle))
      {
        if (cat.isDebugEnabled())
          cat.debug("getParentCollections: No directparent for handle = "+
               handle.toString()+
               "; setting directparent to empty string.");
        appendStringToMap(directContainerParents, handle, ""); 
      }
    }
   
    origHandles.clear();
    origHandles = null;
    arrayClear(hs);
    hs = null;
    arrayClear(handles);
    handles = null;

    addedlist.clear();
    addedlist = null;
    itmap.clear();
    itmap = null;
    long t2 = System.currentTimeMillis();  
    if (IndexServerConfig.isEnabled("timing"))
      cat.info("getParentCollections: time to getSourcesLinkPairs = "+(t1-t0)+
                 " ms., processing time = "+(t2-t1)+" ms.");
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("ObjectsData: getParentCollections done.");
  }

  /**
  * Recursively gets the ancestors of an original handle 
  * for which we want to get parents and processes them,
  * Saves data to parentCollections map.
  * 
  * @param orighandle  the handle for the original object for which we're getting the parents
  * @param handle  the handle for the object for which we're getting the parents
  * @param itmap  the map containing the handles to process 
  *               (get the parents of these from the map - will be the linked objects)
  * @param addedlist  the list of ancestors that we've already processed
  */
  private void getParentAncestors(DSHandle orighandle, DSHandle handle, 
            Map itmap, Vector addedlist)
  {
    if (itmap == null || itmap.size() == 0)
      return;
    Vector vparents = (Vector)itmap.get(handle);

    if (vparents == null || vparents.size() == 0)
      return;

    Vector vp;
    for (int j = 0; j < vparents.size(); j++)
    {
      vp = (Vector)vparents.elementAt(j);
      for (int i = 0; i < vp.size(); i++)
      {
        DSHandle parent = (DSHandle)vp.elementAt(i);
        // check if handle has already been handled to avoid duplicates
        if (! addedlist.contains(parent.toString()))
        {
          addedlist.addElement(parent.toString());
          if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
            cat.debug("getParentAncestors: Appending to map: parent = "+parent.toString());
          // Every ancestor reached is appended, so the parents value holds the full ancestor chain
          // as a ", "-separated list of handle strings, e.g. "Collection-1, Collection-2".
          appendStringToMap(parentCollections, orighandle, parent.toString());
          getParentAncestors(orighandle, parent, itmap, addedlist);
        }
      }
    }
  }

  /**
  * Gets direct parent containers: i.e. parents that are Collections or Workspaces
  * Places the data in the directContainerParents map
  * 
  * @param orighandle  the handle for the original object for which we're getting the parents
  * @param handle  the handle of the object for which we're getting the direct container parent
  * @param itmap  map containing the handles to process
  * @param addedlist  the list of ancestors that we've already processed
  */
  private void getDirectContainerParents(DSHandle orighandle, DSHandle handle, 
          Map itmap, Vector addedlist)
  {
    if (itmap == null || itmap.size() == 0)
      return;
    Vector vparents = (Vector)itmap.get(handle);
    if (vparents == null || vparents.size() == 0)
      return;

    Vector vp;
    String[] containers =  new String[] { "Collection", "Workspace" };
    for (int j = 0; j < vparents.size(); j++)
    {
      vp = (Vector)vparents.elementAt(j);
      for (int i = 0; i < vp.size(); i++)
      {
        DSHandle parent = (DSHandle)vp.elementAt(i);
        // check if name has already been handled to avoid duplicates
        if (! addedlist.contains(parent.toString()))
        {
          addedlist.addElement(parent.toString());
          if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
            cat.debug("getDirectContainerParents: Appending to directContainerParents map: "+
                parent.toString());
          appendStringToMap(directContainerParents, orighandle, parent.toString());
          // The walk stops at the first Collection or Workspace in a parent vector: that container
          // is recorded, and the rest of the vector and the ancestors above it are skipped.
          if (IndexUtil.isTypeOf(parent.toString(), containers))
            break;
          getDirectContainerParents(orighandle, parent, itmap, addedlist);
        }
      }
    }
    arrayClear(containers);
    containers = null;
  }

  /**
  * Processes all searchable props for the given DSObject and classname.
  * Places all the data in the given entry.
  * 
  * @param obj  the DSObject
  * @param entry  the entry
  * @param classname  object classname (for finding the searchable props for this classname)
  * @param classOnly  if only get the props only defined for this class
  *          (as opposed to props for this class and parents)
  * @exception DSException
  */
  private void doProps(DSObject obj, JobEntry entry, 
               String classname, boolean classOnly) throws DSException
  {
    Vector sprops = getSearchablePropDescs(classname, classOnly);
    if (obj == null || entry == null || sprops == null || sprops.size() == 0)
      return;
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("doProps: getting props for "+obj.getHandle().toString()+"...");

    boolean hasProps = entry.hasProps();
    for (int i = 0; i < sprops.size(); i++)
    {
      String propname = null;
      try
      {
        DSPropDesc pd = (DSPropDesc)sprops.elementAt(i);
        propname = pd.getName();
        if (propname == null || propname.length() == 0)
          continue;
        Object val = null;
        // Values from the entry's event data take precedence over the fetched object; the object
        // is read only when the entry has no value.
        if (getDataFromEntries && hasProps)
          val = entry.getProp(pd.getName());

        // Get the value from the object
        if (val == null)
          val = obj.get(pd.getName());

        // DATE props are added even when the value is null, so getIndexableValue receives
        // null for them. Other props with no value are left out.
        if (val != null || pd.getType() == DSPropTypes.DATE)
          entry.objdata.addElement(new PropData(propname, pd.getIndexableValue(val), pd.getType()));
      }
      catch (Exception e)
      {
        cat.error("doProps: Caught exception: "+e);
        cat.info("doProps: Skipping prop, "+propname);
      }
    }
  }

  /**
  * Gets the content elements for the given DSObject which must be a Document or Version
  * and adds them to the entry.
  * 
  * @param obj  the DSObject (a Document or Version)
  * @param entry  the JobEntry (will get the mimetype and perhaps content elements from this)
  * @exception DSException
  */
  private void getContents(DSObject obj, JobEntry entry) throws DSException
  {
    if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
      cat.debug("ObjectsData: getContents called...");
    if (obj == null || entry == null)
      return;
    // Each early return leaves the entry without a contentelements prop and with hasFileContent
    // unchanged.
    if (entry.shouldSuppressContent())
      return;
    if (! entry.created)
      return;

    if (! (IndexServerConfig.isEnabled("enableContentIndexing", true) && 
          IndexServerImpl.canIndexContent()) )
    {
      if (cat.isDebugEnabled()) 
        cat.debug("getContents: Indexing is disabled for content.");
      return;
    }

    // Check for max file size limitation
    long fileSizeLimit = 0;
    String fileSizeLimitStr = IndexServerConfig.getProperty("contentIndexMaxFileSize");
    if (fileSizeLimitStr != null && fileSizeLimitStr.length() != 0)
    {
      try
      {
        // A limit that is not a number is ignored, leaving fileSizeLimit 0, which means no limit.
        fileSizeLimit = Long.parseLong(fileSizeLimitStr);
      }
      catch (Exception le) { }
    }
    // Only a positive limit applies. With limit 1000 a 1001-byte file is skipped and a 1000-byte
    // file is kept. filesize is only set for Documents, so Versions compare against whatever value
    // the entry already holds.
    if (fileSizeLimit > 0 && fileSizeLimit < entry.filesize)
    {
      cat.info("ObjectsData.getContents: file size = "+entry.filesize+
               "; file size limit = "+fileSizeLimit+"; limit is exceeded - skipping content.");
      return;
    }

    DSHandle dshandle = obj.getHandle();
    String handle = dshandle.toString();
 
    // Check if classname has content indexing disabled.  
    if (! session.getDSClass(dshandle.getClassName()).isContentIndexable())
    {
      if (cat.isDebugEnabled())
        cat.debug("getContents: "+handle+
          ": its classname is disabled for content indexing. Skipping content.");
      return;
    }
    
    // Check if this handle is on badIndexHandles list
    if (IndexServerConfig.isBadHandle(dshandle))
    {
      cat.info("getContents: "+handle+" is on the badIndexHandles list. Skipping content.");
      return;
    }

    String mimetype = null;
    DSRendition ren = null;
    if (getDataFromEntries)
    {
      mimetype = (String)entry.getProp("content_type");
      if (cat.isDebugEnabled())
        cat.debug("ObjectsData.getContents: From event data, mimetype = "+mimetype);
    }
    // The mimetype is looked up from the event data first, then the Document's content type, then
    // the Version's preferred rendition type. The rendition fetched here is reused below for
    // content elements.
    if (mimetype == null || mimetype.length() == 0)
    {
      if (obj.isTypeOf("Document"))
      {
        mimetype = ((DSDocument)obj).getContentType();
      }
      else if (obj.isTypeOf("Version"))
      {
        try
        {
          ren = ((DSVersion)obj).getPreferredRendition(DSSelectSet.NO_PROPERTIES);
        }
        catch (Exception re)
        {
          cat.error("Error getting preferred Rendition for "+handle+": "+re.getMessage());
          return;
        }
        mimetype = ren.getRenditionType();
      }
    }
    if (mimetype == null || mimetype.length() == 0)
    {
      cat.error("getContents: mimetype is null for "+handle+": skipping content.");
      return;
    }
    // The result is stored on the entry even when false, so callers can tell a disabled mimetype
    // apart from missing content.
    entry.indexableMimetype = IndexUtil.getIndexUtil().isIndexEnabled(mimetype);
    if (! entry.indexableMimetype)
    {
      if (cat.isDebugEnabled())
        cat.debug("getContents: Indexing is disabled for mimetype "+mimetype);
      return;
    }

    DSContentElement[] contents = null;
    try
    {
      long t0 = System.currentTimeMillis();
      if (getDataFromEntries)
      {
        contents = (DSContentElement[])entry.getData("CES");
        if (cat.isDebugEnabled())
          cat.debug("ObjectsData.getContents: From event data, contentElements = "+contents);
      }
      if (contents == null)
      {
        if (obj.isTypeOf("Document"))
        {
          if (cat.isDebugEnabled())
            cat.debug("ObjectsData.getContents: getting content elements from the document object itself...");
          contents = ((DSDocument)obj).getContentElements();
          if (cat.isDebugEnabled())
            cat.debug("ObjectsData.getContents: contents from object = "+contents);
        }
        else
        {
          if (obj.isTypeOf("Version"))
          {
            if (ren == null)
            {
              try
              {
                ren = ((DSVersion)obj).getPreferredRendition(DSSelectSet.NO_PROPERTIES);
              }
              catch (Exception re)
              {
                cat.error("Error getting preferred Rendition for "+handle+": "+re.getMessage());
                return;
              }
            }
            if (cat.isDebugEnabled())
              cat.debug("ObjectsData.getContents: getting content elements from the rendition object...");
            contents = ren.getContentElements();
            if (cat.isDebugEnabled())
              cat.debug("ObjectsData.getContents: content elements from rendition = "+contents);
          }
        }
      }

      long t1 = System.currentTimeMillis();
      getcontentelemtime += (t1-t0);
    }
    catch (Exception ce)
    {
      cat.error("getContents: Error getting content elements: "+ce.getMessage());
      return;
    }
    if (contents == null)
    {
      if (cat.isDebugEnabled())
        cat.debug("getContents: No content for "+handle);
      return;
    }

    // Add to entry's objdata vector
    if (cat.isDebugEnabled())
      cat.debug("ObjectsData.getContents: adding content elements to entry...");
    entry.objdata.addElement(new PropData("contentelements", contents, 20));
    entry.hasFileContent = true;
  }

  /**
  * Adds "other" props for the given object: searchable links, classname, and parent objects.
  * Does not include specific object properties or content elements.
  * 
  * @param dshandle the DSHandle of the object for which we want to process these data
  * @param entry  the JobEntry to add the data to
  * @exception DSException
  */
  private void getOtherProps(DSHandle dshandle, JobEntry entry) throws DSException
  {
    // Add searchable links
    Vector vsl = (Vector)searchableLinks.get(dshandle);
    // The link vector is cleared once used, so a second call for the same handle adds no link
    // props.
    if (vsl != null)
    {
      for (int i = 0; i < vsl.size(); i++)
      {
        try
        {
          DSLinkItem li = (DSLinkItem)vsl.elementAt(i);
          String linkname = li.getlinkType();
          DSObject lobj = li.getLinkedObject();
          String prop = IndexUtil.getIndexableLinkProp(linkname);
          // The linked object's "title" is indexed unless a prop is configured for that link type.
          String value = (String)lobj.get(prop == null ? "title" : prop);
          if (value != null)
            entry.objdata.addElement(new PropData(linkname, value, DSPropTypes.STRING));
        }
        catch (Exception e)
        {
          cat.error("getOtherProps: Exception getting linked object: "+e.getMessage());
        }
      }
      vsl.clear();
      vsl = null;
    }
    
    // Add classname
    String clsname = dshandle.getClassName();
    DSClass cls = session.getDSClass(clsname);
    if (cls != null)
    {
      String value = clsname;
      try
      {
        // If getting the localized class label fails, the internal class name is indexed instead.
        value = cls.getLabel(locale);
      }
      catch (Exception e)
      {
        cat.error("ObjectsData.getOtherProps: Error getting class label for "+
                clsname+". Using internal classname instead. Exception: "+e.getMessage());
      }
      if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
        cat.debug("ObjectsData.getOtherProps: classname = "+clsname+
               ", locale = "+locale.getLanguage()+", label = "+value);
      entry.objdata.addElement(new PropData("classname", value, DSPropTypes.STRING));
    }

    // Add parents
    String phandles = (String)parentCollections.get(dshandle);
    if (phandles != null)
    {
      if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
        cat.debug("ObjectsData.getOtherProps: handle = "+dshandle.toString()+
               "; parents = "+phandles);

      entry.objdata.addElement(new PropData("parents", phandles, DSPropTypes.STRING));
    }

    // Add direct parents
    String dparent = (String)directContainerParents.get(dshandle);
    if (dparent != null)
    {
      if (cat.isDebugEnabled() && IndexServerConfig.isVerbose())
        cat.debug("ObjectsData.getOtherProps: handle = "+dshandle.toString()+
               "; direct parents = "+dparent);
      entry.objdata.addElement(new PropData("directparents", dparent, DSPropTypes.STRING));
    }
  }

  /**
  * Gets the names of all searchable properties for the given class 
  * including super-class (if any) of active document types.
  * 
  * @param classname - the class name
  * @return the names of the properties which are isSearchable
  * @exception DSException
  */
  private Vector getSearchableProps(String classname, boolean classOnly) throws DSException
  {
    if (classname == null || classname.length() == 0)
      return null;
    DSClass dcls = session.getDSClass(classname);
    if (dcls == null)
      return null;
    
    // Add the searchable properties for this class and all 
    // its super-classes to vectors
    Vector sprops = new Vector();
    DSPropDesc[] pdescs = classOnly ? dcls.getPropDescsClassOnly() : dcls.getPropDescs();
    for (int i = 0; i < pdescs.length; i++)
    {
      if (pdescs[i].isSearchable())
        sprops.addElement(pdescs[i].getName());
    }
    arrayClear(pdescs);
    pdescs = null;
    return sprops;
  }

  /**
  * Gets all searchable property descriptions for the given class 
  * including super-class (if any) of active document types.
  * 
  * @param classname - the class name
  * @return searchablePropDescs  the DSPropDescs which are isSearchable
  * @exception DSException
  */
  private Vector getSearchablePropDescs(String classname, boolean classOnly) throws DSException
  {
    if (classname == null || classname.length() == 0)
      return null;
    
    // Add the searchable properties for this class and all 
    // its super-classes to vectors
    DSClass dcls = session.getDSClass(classname);
    Vector sprops = new Vector();
    if (dcls != null)
    {
      DSPropDesc[] pdescs = classOnly ? dcls.getPropDescsClassOnly() : dcls.getPropDescs();
      for (int i = 0; i < pdescs.length; i++)
      {
        if (pdescs[i].isSearchable())
          sprops.addElement(pdescs[i]);
      }
    }
    return sprops;
  }

  /**
  * Gets the DSSelectSet for the searchable properties of the given class.
  * 
  * @return selset  the DSSelectSet
  * @exception DSException
  */
  private DSSelectSet getSelectSet(String classname, boolean classOnly) throws DSException
  {
    Vector sprops = getSearchableProps(classname, classOnly);
    // Make a DSSelectSet from a vector
    DSSelectSet selset = null;
    // getSearchableProps returns null for an unknown or empty class name, so this line needs a
    // valid class. "locale" is always added, and "size" is added for Document types.
    if (sprops.size() == 0)
    {
      selset = DSSelectSet.NO_PROPERTIES;
    }
    else
    {
      String[] allstr = (String[])sprops.toArray(new String[0]);
      selset = new DSSelectSet(allstr);
    }
    selset.add("locale");
    if (IndexUtil.isTypeOf(classname, "Document"))
      selset.add("size");
    return selset;
  }
  
  /** 
  * Appends the given string to the map for the given handle.  
  * If there is already a string in the map, 
  * the new string is appended after a ','.
  * 
  * @param map the map to append strings to
  * @param handle the handle as the "key" for the map
  * @param str the string to append
  */
  private void appendStringToMap(Map map, DSHandle handle, String str)
  {
    if (map == null || handle == null)
      return;
    String current = null;
    if (map.containsKey(handle))
      current = (String)map.get(handle);
    // An empty current value is replaced rather than joined, so a value seeded with "" does not
    // begin with ", ". For "a" then "b" the result is "a, b".
    String newstr = ((current == null || current.length() == 0) ?
                        str : current+", "+str);
    map.put(handle, newstr);
  }

  /**
  * Add the item to the vector associated with the given key to the map
  */
  private void addToMap(Map map, Object key, Object value)
  {
    // Each key maps to a Vector that holds no duplicates.
    if ( !map.containsKey(key))
    {
      map.put(key, new Vector(1));
    }
    Vector vval = (Vector)map.get(key);
    if (! vval.contains(value))
      vval.addElement(value);
    map.put(key, vval);
  }

  /**
   * Groups parents per child: a source link from an original handle (newList true) starts a new
   * inner vector, while a link from an ancestor appends to the child's last inner vector, skipping
   * duplicates. The first link for a key always starts a fresh list regardless of newList.
   */
  private void addToMap2(Map map, Object key, Object value, boolean newList)
  {
    if ( !map.containsKey(key))
    {
      Vector vlist = new Vector(1);
      Vector vparents = new Vector(1);
      vparents.addElement(value);
      vlist.addElement(vparents);
      map.put(key, vlist);
      return;
    }

    Vector vlist = (Vector)map.get(key);
    if (newList)
    {
      Vector newlist = new Vector(1);
      newlist.addElement(value);
      vlist.addElement(newlist);
    }
    else
    {
      Vector vval = (Vector)vlist.lastElement();
      if (! vval.contains(value))
        vval.addElement(value);
    }
    map.put(key, vlist);
  }

  /**
  * Return the items in the given Vector as a comma-delimited String.
  */
  private String vectorToString(Vector props)
  {
    if (props == null || props.size() == 0)
      return null;
    StringBuffer buf = new StringBuffer();
    int i;
    for (i = 0; i < props.size(); i++)
    {
      buf.append((String)props.elementAt(i));
      if (i < props.size()-1)
        buf.append(", ");
    } 
    return buf.toString();
  }

  private DSHandle[] getDSHandles(Vector ents)
  {
    if (ents == null || ents.size() == 0)
      return null;
    Vector hs = new Vector(ents.size());
    for (int i = 0; i < ents.size(); i++)
      hs.addElement(((JobEntry)ents.elementAt(i)).dshandle);
    return (DSHandle[])hs.toArray(new DSHandle[0]);
  }

  /**
   * Builds the link types that can contain the class, then adds link types for every class that
   * can be a source of those links, repeating until no new type appears. Version also takes
   * Document's types plus version and draftVersion; Weblog and WeblogEntry add annotation.
   */
  private String[] getAllContainerLinkTypes(DSSession dssession, String className)
          throws DSException
  {
    HashSet finalLinkTypes = new HashSet();
    HashSet newLinkTypes = new HashSet();
    if (className.equals("Version"))
    {
      finalLinkTypes.add("version");
      newLinkTypes.add("version");
      finalLinkTypes.add("draftVersion");
      newLinkTypes.add("draftVersion");
      className = "Document"; // we want doc's linked types too 
                //since Versions inherit them
    }
    else if (
        className.equals("WeblogEntry") ||
        className.equals("Weblog")       )
    {
      finalLinkTypes.add("annotation");
      newLinkTypes.add("annotation");
    }

    String[] classLinkSources = dssession.getDSClass(className).getContainerDestinationFor();
    if (classLinkSources != null && classLinkSources.length > 0)
    {
      for (int i = 0; i < classLinkSources.length; i++)
      {
        finalLinkTypes.add(classLinkSources[i]);
        newLinkTypes.add(classLinkSources[i]);
      }
      getClassParentLinkTypes (dssession, newLinkTypes, finalLinkTypes);
    }
    newLinkTypes.clear();
    newLinkTypes = null;
    return (String[])finalLinkTypes.toArray(new String[finalLinkTypes.size()]);
  }

  private void getClassParentLinkTypes (DSSession dssession, HashSet newLinkTypes, HashSet finalLinkTypes)
          throws DSException
  {
    HashSet newerLinkTypes = new HashSet();
    DSClass[] classes = dssession.getDSClasses();
    for (int i=0; i<classes.length; i++)
    {
      String classname = classes[i].getName();
      String[] canBeSourceFor = classes[i].getContainerSourceFor();
      if (canBeSourceFor != null && canBeSourceFor.length > 0)
      {
        for (int j = 0; j < canBeSourceFor.length; j++)
        {
          if (newLinkTypes.contains(canBeSourceFor[j]))
          {
            String[] canBeDestinationFor = classes[i].getContainerDestinationFor();
            if (canBeDestinationFor != null && canBeDestinationFor.length > 0)
            {
              for (int k = 0; k < canBeDestinationFor.length; k++)
              {
                // Only types not already in finalLinkTypes go into the next round, so the
                // recursion ends once the set stops growing, even when the class graph has cycles.
                if (finalLinkTypes.add(canBeDestinationFor[k]))
                {
                  newerLinkTypes.add(canBeDestinationFor[k]);
                }
              }
            }
          }
        }
      }
    }

    if (newerLinkTypes.size() > 0)
    {
      getClassParentLinkTypes(dssession, newerLinkTypes, finalLinkTypes);
    }
    newerLinkTypes.clear();
    newerLinkTypes = null;
  }

  /** 
  * Determines if all the entries are for the same class
  * 
  * @return true if all the entry classes are the same, otherwise false
  */
  private boolean isSameClass()
  {
    // Compares each pair of neighbours and stops at the first mismatch. A single entry counts as
    // the same class.
    boolean ans = true;
    for (int i = 0; i < entries.size(); i++)
    {
      JobEntry vent1 = (JobEntry)entries.elementAt(i);
      if (i+1 >= entries.size())
        break;
      
      JobEntry vent2 = (JobEntry)entries.elementAt(i+1);
      ans = vent1.dshandle.getClassName().equals(vent2.dshandle.getClassName());
      if (! ans)
        break;
    }
    if (cat.isDebugEnabled()) 
      cat.debug("isSameClass returning "+ans);
    return ans;
  }

  private String getStringHandles()
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < entries.size(); i++)
    {
      buf.append(((JobEntry)entries.elementAt(i)).dshandle.toString());
      if (i+1 < entries.size())
        buf.append(", ");
    }
    return buf.toString();
  }

  private static String arrayToString(String[] array)
  {
    if (array == null || array.length == 0)
      return null;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < array.length; i++)
    {
      buf.append(array[i]);
      if (i < array.length-1)
        buf.append(", ");
    } 
    return buf.toString();
  }

  private String setToString(Set set)
  {
    if (set == null || set.size() == 0)
      return null;
    StringBuffer buf = new StringBuffer();
    Iterator it = set.iterator();
    while (it.hasNext())
    {
      buf.append((String)it.next()+", ");
    }
    return buf.toString();
  }

  private void arrayClear(Object[] array)
  {
    if (array == null || array.length == 0)
      return;
    for (int i = 0; i < array.length; i++)
    {
      array[i] = null;
    }
  }

  /**
   * Returns null, not an empty array, when every entry already carries ACLs from its event data.
   */
  private DSHandle[] getHandlesWithNoACLs()
  {
    Vector v = new Vector();
    for (int i = 0; i < entries.size(); i++)
    {
      JobEntry ve = (JobEntry)entries.elementAt(i);
      DSAclEntry[] acle = (DSAclEntry[])ve.getData("ACLS");
      if (acle == null || acle.length == 0)
        v.addElement(ve.dshandle);
    }
    if (v.size() == 0)
      return null;
    return (DSHandle[])v.toArray(new DSHandle[0]);
  }

  private void addToRecoveryList(DSHandle handle, Exception e)
  {
    try
    {
      // Recovery entries are written only when the server is read-write; errors here are logged
      // and never passed on to the caller.
      if (! IndexServerImpl.getServer().isDSServerRW())
        return;
 
      cat.info("ObjectsData.addToRecoveryList: adding "+handle.toString()+
             " to recovery list...");
      ( (DSAdminSession)session).indexRecoveryAdd(handle, 
          e.getMessage(),
          e.toString(),
          new Date());
    }
    catch (Exception re)
    {
      cat.error("ObjectsData.addToRecoveryList: Error adding "+handle.toString()+
             " to recovery list: "+re);
    }
  }
}
