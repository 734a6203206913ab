/*
 * Builds per-session tree listings of repository objects for a sitemap, weblog or discussion view,
 * and caches what it learns in a SitemapData kept by SessionDataManager under the session id and
 * PAGED_OBJECT_KEY. On a build, getList asks the DSSession for destination link pairs from the
 * root down to a depth, drops pairs whose linked object has expired, stores the pairs and starting
 * handles, and returns the sorted top-level objects. On later calls it answers from those cached
 * pairs, listing the children of the requested root. setView, reload, expandSitemap, displayState
 * and saveCheckboxes change the cached SitemapData between getList calls, while sitemapSelectSet
 * and sitemapSetLinks change instance fields that later getList calls read. Several fields
 * (caller, sort, firstCall, dssession, expired, selectSet) persist across calls on one instance.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSBulletinBoard;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.object.Sizeable;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFBulletinImpl;
import jp.co.beltelio.docushare.amber.object.VDFDocument;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFSubscription;

/**
 * <p>This class takes as input various parameters and returns a list of
 * objects of DSObjects to be used by the tree.</p>
 */
public class SitemapImpl
{
  /**
   * Key for the SitemapData entry in SessionDataManager; getBean, putBean and removeBean all pair
   * it with the session id.
   */
  public final static String PAGED_OBJECT_KEY = "sitemap_key_object";
  /**
   * Initial viewFormat of each SitemapData; cleanup also resets the view to this value.
   */
  public final static String ACTIVE = "sitemap_active_view";
  public final static String EXPIRED = "sitemap_expired_view";
   
  /**
   * Expire code read from the top root's bulletin board the first time isExpired gets a non-null
   * value; it then stays fixed for this instance.
   */
  private String expired = null;
  /**
   * Expire code that turns off the age check in isExpired.
   */
  private static final String NEVER = "10";

  /**
   * Maps expire codes "0" to "9" to an age limit in milliseconds. isExpired adds this limit to an
   * object's create_date, so code "1" (86,400,000 ms) hides anything created more than a day ago.
   */
  private static Map expiredMap = new HashMap();
  static
  {
    // Code "0" is one hour: 60*60*1000 = 3,600,000 ms.
    expiredMap.put("0",new Long(60*60*1000));

    expiredMap.put("1",new Long(24*60*60*1000));
    expiredMap.put("2",new Long(2*24*60*60*1000));
    expiredMap.put("3",new Long(3*24*60*60*1000));
    expiredMap.put("4",new Long(4*24*60*60*1000));
    expiredMap.put("5",new Long(5*24*60*60*1000));
    // From here the codes no longer match day counts: "6" is seven days and "7" is fourteen.
    expiredMap.put("6",new Long(7*24*60*60*1000));
    expiredMap.put("7",new Long(14*24*60*60*1000));
    // The 30L makes the product long arithmetic; 30 days is 2,592,000,000 ms, which is above
    // Integer.MAX_VALUE (2,147,483,647), so int arithmetic would overflow.
    expiredMap.put("8",new Long(30L*24*60*60*1000));
    expiredMap.put("9",new Long(61L*24*60*60*1000));
  }

  //This list will hold the "linkPairs" of the current site. This is to save the amber server resource.
  private ArrayList theSiteLinkPairs = null;
  /**
   * Handles already seen by doneThese(); nothing in this class clears the set, so the set grows
   * for the life of the instance.
   */
  private HashSet doneThese = new HashSet();

  /**
   * Fetched from the VDFSession only while null, so the first session's DSSession stays in use on
   * this instance.
   */
  DSSession dssession = null;  
  VDFSession session = null;

  /**
   * Tree data for the current session, reloaded from SessionDataManager on every getList;
   * isExpired reads its top root.
   */
  SitemapData treeData = null;
  /**
   * Top-level objects produced by a build. When starting handles come from the cache, this field
   * is refetched only if it is null.
   */
  VDFArrayList startingCollectionObjects = null;

  //Set default sort to TypeAndTitle
  String sort = "TypeAndTitle";

  /**
   * Lets the init flag and a changed sortOrder discard cached data only once per instance; both
   * steps set it to false.
   */
  boolean firstCall = true;
  
  /**
   * Per-handle display state, copied from the tree data and applied to each VDFObject through
   * setDisplayState; it is re-read on each getList call while still null.
   */
  Map displayStateMap = null;

  //Set up the selectSet
  DSSelectSet selectSet = new DSSelectSet(new String[]{"title", "modified_date", "keywords", "expiration_date", "create_date",
                                                       "original_file_name", "isInteract", "content_type", "default_scale", "expire",
                                                       "isRecord", "iconFilename", "readyForDeclare", "summary", "sort_order", "space"});

  /**
   * Link options from sitemapSetLinks; checkLinks works on a copy, so the "limit" entry it adds
   * does not reach the caller's map.
   */
  private Map linkMap = null;

  /**
   * Mode string that selects the class filter, the link types followed and the comparator used;
   * null becomes "sitemap".
   */
  private String caller = null;

  //sort modes
  private static final int ASC = 0;
  /**
   * ASC and DESC are passed to WebPropComparator as the direction for the date-based sorts.
   */
  private static final int DESC = 1;
  

  /**
   * No setup is done here; the select set, sort and other fields start from their declared
   * defaults.
   */
  public SitemapImpl()
  {
  }

  /**
   * Returns a list of the objects with the parameters given
   * @param map A map of parameters: "VDFSession" (the VDFSession), "root" (handle of the root
   * of the tree, or "Site" for the top level), "caller" ("sitemap", "weblog" or "discussion";
   * "sitemap" if not given), "handle", "init", "sortOrder" and "depth".
   * @see jp.co.beltelio.docushare.amber.VDFSession
   * @return VDFArrayList of collections
   */
  @SuppressWarnings("unchecked")
  public VDFArrayList getList(final Map map) throws DSWebException, DSException
  {
    // Default depth of three levels below the root; it is replaced by the stored depth and, on a
    // build, by the "depth" parameter.
    int depth = 3;
    String expandHandle = null;

    // A null value here tells the build step that it must derive the starting handles itself.
    ArrayList startingCollectionHandles = null;

    // Retrieve parameters from hashtable
    // No error checking here, because this should be check before calling
    // this method
    session = (VDFSession)map.get("VDFSession");
    caller = (String)map.get("caller");

    if( caller == null )
    {
      caller = "sitemap";
    }
    // Discussion and weblog views also fetch "description". selectSet is a field, so the added
    // property stays for later calls on this instance.
    if( caller.equals( "discussion" ) || caller.equals( "weblog" ) )
    {
      selectSet.add( "description" );
    }
    
    String root = (String) map.get("root");
    String handle = (String)map.get("handle");
    String init = (String)map.get("init");

    // The text before the first "-" in the handle is compared with class names. For example,
    // "BulletinBoard-45" gives "BulletinBoard" and forces init to "true".
    if ((handle != null) && (handle.length() > 0))
    {
      String classname = (handle.split("-"))[0];
      if ( "Bulletin".equals(classname) || "BulletinBoard".equals(classname))
      {
      	//remove cached object when switching between discussions  		
      	//Note, the current implementation always remove it. We can
      	//limit it to only when the switch is to another discussion.
      	init = "true";	
      }
    }
    	
    // Cached data is dropped only while firstCall is true; after that, init has no effect for this
    // instance.
    if( init != null && firstCall )
    {
      // Clean up previous cached data
      removeBean(session.getId());  
      firstCall = false;
    }

    // Null when nothing is cached for the session or the lookup failed, as getBean clears failed
    // entries.
    treeData = getBean(session.getId());
    
    // Nothing cached for this session yet, so start new tree data
    if( treeData == null )
    {
      // The topRoot is recorded so that a later call with the same root can reuse the cached
      // starting handles and link pairs.
      treeData = new SitemapData();
      treeData.setTopRoot( root );

      //Check for sort order in the map
      String sortOrder = (String)map.get("sortOrder");
      // Weblog defaults to "Date", which picks a descending date comparator; the property used
      // depends on which comparator method sorts the list.
      if (sortOrder == null && caller.equals( "weblog" ) )
      {
        sortOrder = "Date";
      }

      if (sortOrder == null && caller.equals( "discussion" ) )
      {
        String order = null;
        if (handle != null)
        {
          // A paging order saved for this handle takes priority over the "Date_asc" default.
          order = (String)session.getPagingValue( handle, "Paging", "order", null );
        }
        if( order == null || order.length() == 0 )
        {
           order = "Date_asc";
        }

        // Without a saved paging order, the discussion default is "Date_asc", which sorts by
        // create_date ascending in getComparatorByPropertyForDiscussion.
        sortOrder = order;
      }
      // Only a newly created SitemapData gets the sort chosen here; otherwise the stored sort is
      // read below.
      sort = sortOrder;

      treeData.setSort( sort );
    }
    else
    {
      // expandSitemap sets this handle; it is consumed once, so the next call returns to the
      // normal root.
      expandHandle = treeData.getExpandHandle();
      if( expandHandle != null )
      {
        // This represents a collection that was clicked to be expanded
        // since all it's data is currently cached, it can be presented
        // quickly from cache and not run a full build through getList.
        root = expandHandle;
        // Clear the handle flag
        treeData.clearExpandHandle();
      }
      else
      {
        // Matching the stored top root reuses both cached lists, so a non-null link pair list
        // skips the rebuild below.
        String tempRoot = treeData.getTopRoot();

        if (tempRoot != null)
        {
          if( tempRoot.equals( root ) )
          {
            startingCollectionHandles = treeData.getStartingCollectionHandles();
            theSiteLinkPairs = treeData.getTheSiteLinkPairs();
          }
        }
      }

    }

    // The stored sort wins over the local choice above. A SitemapData created fresh at the reset
    // below holds the default "TypeAndTitle" until the build step stores the new sort.
    sort = treeData.getSort();
    String sortOrder = (String)map.get("sortOrder");
    // A different requested sort discards cached data only on the first call of this instance;
    // later mismatches keep the stored sort.
    if (sortOrder != null)
    {
      if (!sortOrder.equals(sort))
      {
        if( firstCall  )
        {
          removeBean(session.getId());
          // This replacement has no topRoot, so isExpired returns false while no expire code has
          // been read.
          treeData = new SitemapData();
          sort = sortOrder;
          firstCall = false;
        }
      }
    }

    // Stored depth (three on a fresh SitemapData) is used unless the build step reads a "depth"
    // parameter.
    depth = treeData.getDepth();
    if( displayStateMap == null )
    {
      displayStateMap = treeData.getDisplayState();
    }
    
    // Get the DSSession from the VDFSession
    if( dssession == null )
    {
      dssession = session.getDSSession();
    }

    //Decide whether to build tree or returns old one
    if (theSiteLinkPairs == null )
    {
      // Both values may still be null here, which means a full build with fresh starting handles.
      theSiteLinkPairs = treeData.getTheSiteLinkPairs();
      startingCollectionHandles = treeData.getStartingCollectionHandles();

      // No links are currently list, lets construct some
      // Set depth. If depth is not set, then 3 layers will be taken from the root
      String depthString = (String)map.get("depth");

      // A value such as "abc" fails to parse and falls back to three levels.
      if( depthString != null ) 
      {
        try 
        {
          depth = Integer.parseInt(depthString);
        }
        catch (Exception e) 
        {
           depth = 3;
        }
      }

      //Get all objects types in the site
      ArrayList targetClassList = new ArrayList();
      // Names are added with getName but filtered on getOriginalClassName. Sitemap keeps every
      // class except Bulletin and Event, weblog keeps only WeblogEntry, and any other caller keeps
      // only Bulletin.
      DSClass[] classes = dssession.getDSClasses();

      // Create the classnames parameter for the iterator call
      for (int i = 0; i < classes.length; i++)
      {
        if( caller.equals( "sitemap" ) )
        {
          if( (!classes[i].getOriginalClassName().equals("Bulletin")) &&
              (!classes[i].getOriginalClassName().equals("Event")) )     
          {
            targetClassList.add((classes[i].getName()));
          }
        }
        else if( caller.equals( "weblog" ) )
        {
          if( classes[i].getOriginalClassName().equals("WeblogEntry") )
          {
            targetClassList.add((classes[i].getName()));
          }
        }
        else
        {
          if( classes[i].getOriginalClassName().equals("Bulletin") )
          {
            targetClassList.add((classes[i].getName()));
          }
        }
      }

      // These class names limit which linked objects the link pair query returns.
      String[] classNames = (String[])targetClassList.toArray(new String[targetClassList.size()]);

      // Set the class types for initial iteration
      DSLinkIterator theSiteLinkPairsIter = null;

      ArrayList startObjects = new ArrayList();

      //If the root is Site, then start from the top root.
      if (root.equals("Site"))
      {
        // Root is Site, lets start from the top
        // Iterate the collection to get the first level of links
        DSObjectIterator rootIter = dssession.rootObjects( selectSet );

        // The array is sized from the iterator and filled in iteration order, one handle per root
        // object.
        DSHandle[] rootHandles = new DSHandle[rootIter.size()];

        int next = 0;
        while( rootIter.hasNext() )
        {
          DSObject nextObj = rootIter.nextObject();
          rootHandles[next++] = nextObj.getHandle();
          
          // Each root object becomes a starting object with its stored display state, if any.
          VDFObject obj = session.getVDFObject( nextObj );
          
          if( displayStateMap != null )
          {
            obj.setDisplayState((String)displayStateMap.get(obj.handle()));
          }
          startObjects.add(obj);
        }

        // Link types followed depend on the caller: containment and workspace for sitemap, weblog
        // for weblog, and bulletin for the rest.
        if( caller.equals( "sitemap" ) )
        {
          theSiteLinkPairsIter = 
                session.getDSSession().getDestinationsLinkPairs( rootHandles, 
                                                                 new
                                                                 String[]{"containment",
                                                                          "workspace"}, 
                                                                 depth, classNames,
                                                                 selectSet);
          // Each branch resets the iterator before the loop below consumes it.
          theSiteLinkPairsIter.reset();
        }
        else if( caller.equals( "weblog" ) )
        {
          theSiteLinkPairsIter =
                session.getDSSession().getDestinationsLinkPairs( rootHandles,
                                                                 new
                                                                 String[]{"weblog"},
                                                                 depth, classNames,
                                                                 selectSet);
          theSiteLinkPairsIter.reset();
        }
        else
        {
          theSiteLinkPairsIter = 
            session.getDSSession().getDestinationsLinkPairs( rootHandles, 
                                                             new
                                                             String[]{"bulletin"},
                                                             depth, classNames, selectSet);
          theSiteLinkPairsIter.reset();
        }        
      }
      else
      {
        //Not top root.
        //Get the root using the handle
        DSObject startingObject = session.getDSSession().getObject( new DSHandle( root ), selectSet);
        // For a handle root, the root object itself is the only starting object in sitemap mode.
        VDFObject obj = session.getVDFObject(startingObject);
        
        if( displayStateMap != null )
        {
          obj.setDisplayState((String)displayStateMap.get(obj.handle()));
        }
        startObjects.add(obj);
            
                        
        if( caller.equals( "sitemap" ) )
        {
          theSiteLinkPairsIter = 
            session.getDSSession().getDestinationsLinkPairs( new DSHandle[]{startingObject.getHandle()}, 
                                                             new
                                                             String[]{"containment",
                                                                      "workspace"},
                                                             depth, classNames, selectSet);
          theSiteLinkPairsIter.reset();
        }
        else if( caller.equals( "weblog" ) )
        {
          theSiteLinkPairsIter =
                session.getDSSession().getDestinationsLinkPairs( new DSHandle[]{startingObject.getHandle()},
                                                                 new
                                                                 String[]{"weblog"},
                                                                 depth, classNames,
                                                                 selectSet);
          theSiteLinkPairsIter.reset();
        }
        else
        {
          theSiteLinkPairsIter = 
            session.getDSSession().getDestinationsLinkPairs( new DSHandle[]{startingObject.getHandle()}, 
                                                             new String[]{"bulletin"},
                                                             depth, classNames, selectSet);

          theSiteLinkPairsIter.reset();
        }

      }

      // Reused cached pairs keep their entries, so new pairs are appended after them.
      if( theSiteLinkPairs == null )
      {
        theSiteLinkPairs = new ArrayList();
      }

      DSLinkItem   nextObject = null;
      DSObject next = null;
      
      ArrayList theStartList = new ArrayList();

      // A pair is kept only when its linked object has not expired, so hidden objects never show
      // up as children in the cached path.
      while( theSiteLinkPairsIter.hasNext() )
      {
        nextObject = theSiteLinkPairsIter.nextObject();
        next = nextObject.getLinkedObject();

        if( !isExpired( next ) )
        {
          DSHandle nextObjectHandle = nextObject.getHandle();

          // Add to the siteLinkPairs array list, each linkPair consists of source and target
          LinkItem item = new LinkItem(nextObjectHandle, nextObject.getLinkedObjectHandle());
          theSiteLinkPairs.add(item);

          // On a first discussion or weblog build, the starting objects are the objects linked
          // directly from the root, not the root itself.
          if ((caller.equals( "discussion" ) || caller.equals( "weblog" )) && (startingCollectionHandles == null ))
          {
            if( nextObjectHandle.toString().equals( root ) )
            {
              theStartList.add(session.getVDFObject(nextObject.getLinkedObject()));
            }
          }
        }
      }

      //if the call is discussion and theStartList is not empty, and the entry is Bulletin,
      //get the Size of the entry to show the number of the children.
      if ((caller.equals( "discussion" ) ) && (theStartList.size() > 0))
      {
        // Keyed by handle so each count result can be matched back to its bulletin.
        HashMap handles = new HashMap();
        for( int i = 0; i < theStartList.size(); i++)
        {
          VDFObject nextVDFObject = (VDFObject)theStartList.get(i);
          if (nextVDFObject instanceof VDFBulletinImpl)
          {
            //get destinationCounts
            handles.put( nextVDFObject.dsHandle(), nextVDFObject );
          }
        }

        // Counts bulletin links from each starting bulletin; each count becomes that bulletin's
        // cached size, which is shown as its number of children.
        DSCountIterator countIter = session.getDSSession().getDestinationCounts( (DSHandle[])handles.keySet().toArray( new DSHandle[ handles.size() ]), new String[]{"bulletin"} );
        while (countIter.hasNext())
        {
          DSCountItem countItem = countIter.nextCountItem();
          VDFBulletinImpl nextBulletin = (VDFBulletinImpl) handles.get( countItem.getHandle() );
          nextBulletin.setCachedSize( countItem.getCount() );
        }
      }

      //if startingCollectionHandles is null, the discussion is called first time.
      if( startingCollectionHandles == null )
      {
        // Take out all the collections that are in the startingCollectionObjects to create a VDFArrayList, so
        // we do not need to get the info again when getting the link.
        startingCollectionHandles = new ArrayList();

        // Handles are collected in the same order as the starting objects.
        VDFObject nextVDFObject = null;

        Iterator startIter = null;
        
        // Discussion and weblog start from the root's direct children; sitemap starts from the
        // root objects or the root object.
        if( caller.equals( "discussion" ) || caller.equals( "weblog" ) )
        {
          startingCollectionObjects = new VDFArrayList(theStartList);
          startIter = theStartList.iterator();
        }
        else
        {
          startingCollectionObjects = new VDFArrayList(startObjects);
          startIter = startObjects.iterator();
        }
        
        while( startIter.hasNext() )
        {
          nextVDFObject = (VDFObject)startIter.next();
          startingCollectionHandles.add( nextVDFObject.dsHandle() );
        }
      }

      // Handles of the starting objects in their order before sorting; checkLinks uses them to
      // query links.
      ArrayList handleList = new ArrayList();
      // Null only when the starting handles came from the cache, so the objects are fetched again
      // by handle.
      if( startingCollectionObjects == null )
      {
        startingCollectionObjects = new VDFArrayList();
        
        DSHandle[] handles = 
                     (DSHandle[]) startingCollectionHandles.toArray( new DSHandle[ startingCollectionHandles.size()] );
        // With no handles, the fetch is skipped and the result stays empty.
        if( handles != null && handles.length > 0 )
        {
          DSObjectIterator objIter = dssession.getObjects(handles, selectSet );

          while( objIter.hasNext() )
          {
            VDFObject obj = session.getVDFObject( objIter.nextObject() );
            startingCollectionObjects.add(obj);
          }
        }
      }

      Iterator startIter = startingCollectionObjects.iterator();
      VDFObject nextVDFObject = null;
      
      while( startIter.hasNext() )
      {
        // Iterating a VDFArrayList yields VDFIteratorObject wrappers, so each one is unwrapped to
        // reach the VDFObject.
        VDFIteratorObject gettingToObject = (VDFIteratorObject) startIter.next();
        nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
        if( displayStateMap != null )
        {
          nextVDFObject.setDisplayState((String)displayStateMap.get(nextVDFObject.handle()));
        }
        handleList.add(nextVDFObject.dsHandle());
      }

      // On a build, only discussion sorts by create_date; weblog and sitemap sort by modified_date
      // for the "Date" orders.
      if( caller.equals( "discussion" ) )
      {
        Collections.sort(startingCollectionObjects, getComparatorByPropertyForDiscussion(sort, dssession.getLocale() ));
      }
      else
      {
        Collections.sort(startingCollectionObjects, getComparatorByProperty(sort, dssession.getLocale() ));
      }

      //Check for linkes request.
      checkLinks(handleList, startingCollectionObjects);

      // Stores the build results so later calls for the same session can list children from cache.
      treeData.setSort( sort );
      treeData.setDepth( depth );
      treeData.setStartingCollectionHandles( startingCollectionHandles );
      treeData.setTheSiteLinkPairs(theSiteLinkPairs);
      putBean( treeData, session.getId() );
      return startingCollectionObjects; 
    }

    // Something cached from the view operations, so lets parse this and send it back
    VDFArrayList childList = new VDFArrayList();

    // Children of the root are the linked handles of all pairs whose source handle string equals
    // root. For example, pairs (X,A), (B,C) and (X,D) with root "X" give A and D.
    Iterator iter = theSiteLinkPairs.iterator();

    LinkItem nextObject;
    ArrayList handleList = new ArrayList();

    while( iter.hasNext() )
    {
      nextObject = (LinkItem)iter.next();
      if( nextObject.getHandle().toString().equals(root) )
      {
        handleList.add(nextObject.getLinkedObjectHandle());
      }
    }

    // Objects are fetched fresh with the current select set; only the handles come from cache.
    if( handleList.size() > 0 )
    {
      DSHandle[] handles =
                    (DSHandle[]) handleList.toArray( new DSHandle[ handleList.size() ]);
      DSObjectIterator objIter = dssession.getObjects( handles, selectSet );

      while( objIter.hasNext() )
      {
        VDFObject obj = session.getVDFObject( objIter.nextObject());
        if( displayStateMap != null )
        {
          obj.setDisplayState((String)displayStateMap.get(obj.handle()));
        }
        childList.add(obj);
      }
    }

    if( childList.size() > 0 )
    {
	    // On this cached path, weblog also uses the create_date comparators, unlike the build
	    // path.
	    if( caller.equals( "discussion" ) || caller.equals( "weblog" ) )
	    {
	      Collections.sort(childList, getComparatorByPropertyForDiscussion(sort, dssession.getLocale() ));
	    }
	    else
	    {
          Collections.sort(childList, getComparatorByProperty(sort, dssession.getLocale() ));
	    }
 
      //Check for linkes request.
      checkLinks(handleList, childList);
    }

    // Empty when the root has no cached child pairs.
    return childList;
  }

  /**
   * An object counts as expired when create_date plus the limit for the top root's expire code is
   * earlier than now. For example, with code "1" an object created 30 hours ago gives create + 24h
   * < now, so the result is true. Any exception yields false.
   */
  private boolean isExpired( DSObject obj )
  {
    Date create_date;

    try
    {

    // The lookup runs only while no code is held, so a null result from getExpire is looked up
    // again on the next call.
    if( expired == null )
    {

    String tempRoot = treeData.getTopRoot();

    // Without a top root there is no bulletin board to read the code from, so nothing expires.
    if( tempRoot == null )
    {
      return false;
    }

    // Get top root
    DSObject theRootDiscussion = dssession.makeEmptyObject( new DSHandle( tempRoot ));
    // A top root that is not a bulletin board fails this cast, and the catch below treats the
    // object as not expired.
    DSBulletinBoard rootBulletin = (DSBulletinBoard)theRootDiscussion;
    expired = rootBulletin.getExpire();

    }
    // An absent code or NEVER disables the check.
    if( expired == null || expired.equals( NEVER ))
    {
      return false;
    }
  
    create_date = (Date)obj.get( "create_date" );
    Date today = new Date();
    // A code outside "0" to "9" gives null here, and the resulting exception also returns false.
    Long millisec = (Long)expiredMap.get( expired );

    // Equality counts as still active, so an object exactly at its limit is kept.
    if( create_date.getTime()+millisec.longValue() >= today.getTime())
    {
      return false;
    }
    }
    catch( Exception e )
    {
      return false;
    }

    return true;
  }

  /**
   * Returns false the first time a handle is seen and records it, then true afterwards. The
   * sessionId argument does not affect the result.
   */
  public boolean doneThese( String sessionId, String handle )
  {
    if( doneThese.contains( handle ))
    {
      return true;
    }

    doneThese.add( handle );
    return false;
  }


  /**
   * Invoke this method if you need setView format, active or expired. The default is active.
   * @param sessionId sesison id
   * @param viewFormat format of "active" or "expired"
   */
  public void setView(String sessionId, final String viewFormat) throws DSWebException, DSException
  {
    // Only the stored viewFormat changes; if there is no cached data or the lookup fails, nothing
    // happens.
    SitemapData treeData = null;

    try
    {
      treeData = getBean( sessionId );
    }
    catch( Exception e )
    {
      return;
    }

    if( treeData == null )
    {
      return;
    }

    treeData.setView(viewFormat);
  }

  /**
   * Drops the cached link pairs, starting handles and checkbox selection for the session, so the
   * next getList that reads them from the tree data has to rebuild.
   */
  public void reload(String sessionId)
  {
    SitemapData treeData;

    try
    {
      treeData = getBean( sessionId );
    }
    catch( Exception e )
    {
      return;
    }

    if( treeData == null )
    {
      return;
    }
    // The lists are cleared in place, so any other holder of the same list objects sees them
    // empty.
    treeData.clearTheSiteLinkPairs();
    treeData.clearCheckboxList();
  }


  /**
   * Invoke this method if you need more information than specified.
   * @param map The "selectSet" entry holds a comma separated list of properties to add.
   */
  public void sitemapSelectSet(Map map) throws DSWebException, DSException
  {
    // Values are split on commas with optional surrounding spaces, so "owner , size" adds "owner"
    // and "size". The properties are added to this instance's select set and apply to every later
    // fetch.
    String selectSetString = (String)map.get("selectSet");
      
    if( selectSetString != null )
    {
      String[] selectSetArray = selectSetString.split("\\s*,\\s*");
      for( int j = 0; j < selectSetArray.length; j++ )
      {
        selectSet.add( selectSetArray[j] );
      }
    }
  }

  
  /**
  * Invoke this method if you need SitemapLink as shown in the Map below.
  * @param map The map has the following variables, each set to "true" to enable it.
  * <ul>
  * <li>owner: whether to include owner.
  * <li>appears_in: whether to include containment, workspace, bulletin and event.
  * <li>publisher: whether to include subscription.
  * <li>recipients: whether to include subscriber.
  * <li>locked_by: whether to include lockedBy.
  * <li>size: this is not a boolean, "true" has to be in String. This is needed to get the size of the children.
  * </ul>
  */
  public void sitemapSetLinks(Map map) throws DSWebException, DSException
  {
    // The map is kept by reference, so later changes by the caller still affect checkLinks.
    linkMap = map;
  }

  /**
   * Reads numbered checkbox pairs from the request. "cbx<i>_obj" holds the handle, and the
   * presence of "cbx<i>" means that box is checked. Unchecked handles are removed from the stored
   * list and checked ones are merged in.
   */
  public void saveCheckboxes(String sessionId, HttpServletRequest request)
  {
    SitemapData treeData = null;
    ArrayList boxList = new ArrayList();
    
    try
    {
      treeData = getBean(sessionId);

      if( treeData == null )
      {
        return;
      }
    
      boxList = treeData.getCheckboxList();
    }
    catch( Exception e )
    {
      return;
    }

    String total_cbx = request.getParameter("total_cbx");

    ArrayList list = new ArrayList();

    int maxCheckboxes = 0;

    if( total_cbx != null )
    {
      // The count is capped by the number of request parameters. For example, total_cbx "50" with
      // 7 parameters gives 7 iterations.
      maxCheckboxes = Math.min( Integer.parseInt(total_cbx), request.getParameterMap().size() );
    }

    for( int i = 0; i < maxCheckboxes; i++ )
    {
      String handleString = request.getParameter("cbx"+Integer.toString(i)+"_obj");

      if( request.getParameter("cbx"+Integer.toString(i)) != null )
      {
        list.add(new DSHandle(handleString));
      }
      else
      {
        if( boxList != null )
        {
          try
          {
            // Removal relies on DSHandle equality; a failure (for example from a missing handle
            // parameter) is ignored and leaves the list unchanged.
            boxList.remove(new DSHandle(handleString));
          }
          catch( Exception e )
          {
          }
        }
      }
    }

    if( treeData != null )
    {
      // setCheckboxList merges without duplicates, so earlier selections not listed in this
      // request stay checked.
      treeData.setCheckboxList(list);
    }
    
    if( boxList != null )
    {
      for( int k = 0; k < boxList.size(); k++ )
      {
        // Writes the stored selection to standard output, separated by ", ".
        System.out.print(boxList.get(k));
        if( k != boxList.size() - 1)
        {
          System.out.print(", ");
        }
      }
    }
  }    

  /**
   * True only when the stored selection contains an equal DSHandle; a lookup failure or missing
   * data gives false.
   */
  public boolean isCheckboxChecked( String sessionId, String handle )
  {
    SitemapData treeData = null;
    boolean ret = false;
    try
    {
      treeData = getBean(sessionId);

      if( treeData == null )
      {
        return ret;
      }
    
      ArrayList boxList = treeData.getCheckboxList();

      if( boxList != null )
      {
        if( boxList.contains(new DSHandle(handle)))
        {
          ret = true;
        }
      }
    }
    catch( Exception e )
    {
    }

    return ret;
  }

  /**
   * Records the handle for the next getList, which lists that handle's cached children once and
   * then clears it.
   */
  public void expandSitemap( String sessionId, String expandHandle ) throws DSException, DSWebException
  {
    SitemapData treeData = null;
    try
    {
      treeData = getBean( sessionId );
      if( treeData == null ) 
      {
        return;
      }

      treeData.setExpandHandle( expandHandle );
    }
    catch( Exception e )
    {
    }
  }

  /**
   * Parses text like "h1=true, h2=false" into a map merged into the stored display state. A null
   * state or missing tree data is a no-op, and failures are ignored.
   */
  public void displayState( String sessionId, String state ) throws DSException, DSWebException
  {
    if( state == null ) 
    {
      return;
    }

    SitemapData treeData = null;
    try
    {
     treeData = getBean( sessionId );

      if( treeData == null )
      {
        return;
      }

      //now state has something like "handle1=true, handle2=false, handle3=false"

      Map stateMap = new HashMap();
      String[] stateArray = state.split("\\s*,\\s*");

      if( stateArray != null )
      {
        for( int i = 0; i < stateArray.length; i++ )
        {
          // Spaces around "=" are dropped. Because split drops trailing empty strings, an entry
          // like "h1=" yields one element and is skipped.
          String[] display = stateArray[i].split("\\s*=\\s*");

          if( display != null && display.length > 1 )
          {
            stateMap.put(display[0],display[1]);
          }
        }
      }

      // Merged with putAll into the stored map; once getList holds that same map, new states
      // appear there without another lookup.
      treeData.setDisplayState(stateMap);
    }
    catch( Exception e )
    {
    }
  }

  /**
   * A failed lookup, such as a stored value that is not a SitemapData, removes the entry and
   * returns null, so the next getList starts new tree data.
   */
  private SitemapData getBean( String sessionId )
  {
    SitemapData list = null;

    try
    {
      SessionDataManager dataMgr = SessionDataManager.getInstance();
      list = (SitemapData)dataMgr.get(sessionId, PAGED_OBJECT_KEY );
    }
    catch( Exception e )
    {
      removeBean(sessionId);
      list = null;
    }
    
    return list;
  }

  /**
   * Failures are ignored, so removal never throws to callers.
   */
  public static void removeBean( String sessionId )
  {
    try
    {
      SessionDataManager dataMgr = SessionDataManager.getInstance();
      dataMgr.remove(sessionId, PAGED_OBJECT_KEY );
    }
    catch( Exception e ) { }
  }

  /**
   * A null tree is not stored, leaving any existing entry in place.
   */
  private void putBean( SitemapData treeData, String sessionId )
  {
    if( treeData == null ) 
    {
      return;
    }
    
    SessionDataManager dataMgr = SessionDataManager.getInstance();
    dataMgr.put(sessionId, PAGED_OBJECT_KEY, treeData );
  }

  /**
   * "Date" sorts by modified_date with DESC, and "Date_asc" with ASC. Any other string, including
   * the default "TypeAndTitle", is passed as the name with a collator for the locale, and null
   * falls back to "title".
   */
  Comparator getComparatorByProperty( String sortOrder, Locale locale)
    throws DSException
  {
    if( sortOrder != null )
    {
      if( sortOrder.equals("Date"))
      {
        return new WebPropComparator( "modified_date", DESC );
      }

      if( sortOrder.equals( "Date_asc" ))
      {
        return new WebPropComparator( "modified_date",  ASC );
      }
      else
      {
        return new WebPropComparator( sortOrder, Collator.getInstance(locale) );
      }
    }

    return new WebPropComparator("title", Collator.getInstance(locale));
  }

  /**
   * Same mapping as getComparatorByProperty, but the date orders use create_date.
   */
  Comparator getComparatorByPropertyForDiscussion( String sortOrder, Locale locale)
    throws DSException
  {
    if( sortOrder != null )
    {
      if( sortOrder.equals("Date"))
      {
        return new WebPropComparator( "create_date", DESC );
      }

      if( sortOrder.equals( "Date_asc" ))
      {
        return new WebPropComparator( "create_date",  ASC );
      }
      else
      {
        return new WebPropComparator( sortOrder, Collator.getInstance(locale) );
      }
    }

    return new WebPropComparator("title", Collator.getInstance(locale));
  }

  /**
   * Link data is attached only when sitemapSetLinks gave a non-empty map. Sizes are counted only
   * when its "size" entry is the string "true".
   */
  private void checkLinks( ArrayList handleList, VDFArrayList childList )
      throws DSWebException, DSException
  {
    if (linkMap != null)
    {
      Map map = new HashMap();
      map.putAll(linkMap);

      if( map.size() != 0 )
      {
        map.put("limit", "1000");
        setLinks(map,  handleList, childList);
        String size = (String)map.get("size");

        if( size != null && size.equals("true") )
        {
          setDestinationCounts( handleList, childList );
        }
      }
    }
  }

  /**
   * Counts destination links of five types for each handle and stores each count as the cached
   * size of the matching child, if that child is Sizeable. Each count scans the child list, so the
   * cost grows with counts times children.
   */
  private void setDestinationCounts( ArrayList handleArrayList, VDFArrayList childList )
      throws DSWebException, DSException
  {
    if ((childList == null) || (childList.size() == 0) )
    {
      return;
    }

    // Translate list of handles to DSHandle[] for reference
    DSHandle[] handles =
                  (DSHandle[]) handleArrayList.toArray( new DSHandle[ handleArrayList.size()] );

    // Handles come from handleArrayList, while matching uses childList, so a count only lands on a
    // child whose handle string matches.
    DSCountIterator counts = dssession.getDestinationCounts( handles,
                                                             new String[]{"containment",
							     "workspace",
							     "event",
							     "bulletin",
							     "membership"} );
    while( counts.hasNext() )
    {
      DSCountItem nextCount = counts.nextCountItem();
      DSHandle dsHandle = nextCount.getHandle();
      String handleString = dsHandle.toString();
      // Built from the handle only to check its type, which excludes documents, saved queries and
      // URLs from size updates.
      DSObject dsObject =  dssession.makeEmptyObject( dsHandle );

      // for optimization
      if( !( dsObject.isTypeOf( "Document" ) || dsObject.isTypeOf( "SavedQuery" ) || dsObject.isTypeOf( "URL" ) ) )
      {

      // Now we get the linkType, setting the info
      Iterator iter = childList.iterator();

      while( iter.hasNext() )
      {
        VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
        VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
        if( nextVDFObject.handle().equals(handleString) == true )
        {
          if( nextVDFObject instanceof Sizeable )
          {
            ((Sizeable)nextVDFObject).setCachedSize(nextCount.getCount());
          }
          break;
        }
      }

      }
    }
  }

  /**
   * Turns the "true" flags into source and destination link type lists, fetches those links for
   * the given handles, and passes them to addLinks to cache owners, parents, lock holders,
   * publishers and recipients on the children.
   */
  private void setLinks( Map args, ArrayList handleArrayList, VDFArrayList childList )
      throws DSWebException, DSException
  {
    if ((childList == null) || (childList.size() == 0) )
    {
      return;
    }

    ArrayList sourceLinkTypesList = new ArrayList();
    ArrayList destLinkTypesList = new ArrayList();
    
    String owner = (String)args.get("owner");
    if( owner != null && owner.equals("true") )
    {
      destLinkTypesList.add("owner");
    }

    String appears_in = (String)args.get("appears_in");
    if( appears_in != null && appears_in.equals("true") )
    {
      sourceLinkTypesList.add("containment");
      sourceLinkTypesList.add("workspace");
      sourceLinkTypesList.add("event");
      sourceLinkTypesList.add("bulletin");
    }

    String publisher = (String)args.get("publisher");
    if( publisher != null && publisher.equals("true") )
    {
      sourceLinkTypesList.add("subscription");
    }

    String recipients = (String)args.get("recipients");
    if( recipients != null && recipients.equals("true") )
    {
      destLinkTypesList.add("subscriber");
    }

    String locked_by = (String)args.get("locked_by");
    if( locked_by != null && locked_by.equals("true") )
    {
      //Set the cachedEntry, so that it will not lookup the amber server.
      Iterator resultIter = childList.iterator();
      HashMap isTypeOfDocument = new HashMap();
      isTypeOfDocument.put("classname", "Document");

      while (resultIter.hasNext())
      {
        VDFIteratorObject gettingToObject = (VDFIteratorObject) resultIter.next();
        VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
        // Documents start with a null cached lock holder; addLinks replaces it for each document
        // that has a lockedBy link.
        if( nextVDFObject.is_type_of(isTypeOfDocument)==true )
        {
          ((VDFDocument)nextVDFObject).setCachedLockedBy( null );
        }
      }

      destLinkTypesList.add("lockedBy");
    }

    // Translate list of handles to DSHandle[] for reference
    DSHandle[] handles =
                  (DSHandle[]) handleArrayList.toArray( new DSHandle[ handleArrayList.size()]);

    if( sourceLinkTypesList.size() > 0 )
    {
      String[] linkTypes =
                    (String[]) sourceLinkTypesList.toArray( new String[ sourceLinkTypesList.size()]);

      // Get the source links in a type collection from the amber server
      DSLinkIterator linkList = dssession.getSourcesLinkPairs( handles, linkTypes, false, null, DSSelectSet.ALL_PROPERTIES );
      linkList.reset();

      // Take the linkList and create the entries in the childList with the appropriate link entry
      addLinks(linkList, childList);

    }

    if( destLinkTypesList.size() > 0 )
    {
      String[] linkTypes =
                    (String[]) destLinkTypesList.toArray( new String[ destLinkTypesList.size()]);

      // Get the destination links in a type collection from the amber server
      DSLinkIterator linkList = dssession.getDestinationsLinkPairs( handles, linkTypes, 1, null, DSSelectSet.ALL_PROPERTIES );
      linkList.reset();

      // Take the linkList and create the entries in the childList with the appropriate link entry
      addLinks(linkList, childList);
    }
  }

  /**
   * For each link, finds the child whose handle string matches the link's handle and stores the
   * linked object by link type. containment, membership, event and bulletin all add a cached
   * parent, and lockedBy applies only to documents.
   */
  private void addLinks( DSLinkIterator linkList, VDFArrayList childList )
      throws DSException, DSWebException
  {
    // Now we have the linkList, we should have all the objects that we are looking for
    DSHandle   handleInCachedList;

    while( linkList.hasNext() )
    {
      DSLinkItem nextLink = linkList.nextObject();
      handleInCachedList = nextLink.getHandle();
      String handleString = handleInCachedList.toString();
      VDFObject theObject = null;

      // Now we get the linkType, setting the info
      Iterator iter = childList.iterator();

      while( iter.hasNext() )
      {
        VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
        VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
        if( nextVDFObject.handle().equals(handleString) == true )
        {
          theObject = nextVDFObject;
          break;
        }
      }
                                                                                
      if( theObject == null )
      {
        // Just return
        return;
      }

      // Link types without a branch, such as workspace, leave the object unchanged.
      String nextLinkType = nextLink.getlinkType();

      if( nextLinkType.equals("owner"))
      {
        theObject.setCachedOwner(nextLink.getLinkedObject());
      }

      else if( nextLinkType.equals("lockedBy") &&
               theObject instanceof VDFDocument )
      {
        ((VDFDocument)theObject).setCachedLockedBy(nextLink.getLinkedObject());
      }

       else if( nextLinkType.equals("containment") )
       {
         theObject.addCachedParent(nextLink.getLinkedObject());
       }

      else if( nextLinkType.equals("membership") )
      {
        theObject.addCachedParent(nextLink.getLinkedObject());
      }

      else if( nextLinkType.equals("event"))
      {
        theObject.addCachedParent(nextLink.getLinkedObject());
      }

      else if( nextLinkType.equals("bulletin") )
      {
        theObject.addCachedParent(nextLink.getLinkedObject());
      }

      else if( nextLinkType.equals("subscription"))
      {
        ((VDFSubscription)theObject).setCachedPublisher(nextLink.getLinkedObject());
      }

      else if( nextLinkType.equals("subscriber"))
      {
        ((VDFSubscription)theObject).addCachedRecipient(nextLink.getLinkedObject());
      }
    }
  }


  /**
   * One source-to-destination handle pair from the link pair query; getList's cached path matches
   * the source against the root to find children.
   */
  private class LinkItem
  {
    private DSHandle handle = null;
    private DSHandle linkedObjectHandle = null;

    public LinkItem( DSHandle handle, DSHandle linkedObjectHandle )
    {
      this.handle = handle;
      this.linkedObjectHandle = linkedObjectHandle;
    }

    public void setHandle( DSHandle handle )
    {
      this.handle = handle;
    }
    
    public DSHandle getHandle()
    {
      return handle;
    }

    public void setLinkedObjectHandle( DSHandle handle )
    {
      this.linkedObjectHandle= handle;
    }

    public DSHandle getLinkedObjectHandle()
    {
      return linkedObjectHandle;
    }
  }

  /**
   * Cached tree state for one session, stored through SessionDataManager. As a non-static inner
   * class it is tied to the SitemapImpl that created it.
   */
  private class SitemapData implements SessionData
  {
    /**
     * Root of the last full build; getList compares the requested root with it to decide on reuse,
     * and isExpired reads its expire code.
     */
    private String topRoot = null;
    private ArrayList startingCollectionHandles = null;
    private ArrayList theSiteLinkPairs = null;
    private int depth = 3;
    private String sort = "TypeAndTitle";
    /**
     * Set by expandSitemap and cleared by getList after one use.
     */
    private String expandHandle = null;
    private Map stateMap = null;
    /**
     * Handles of checked boxes, merged by setCheckboxList and pruned by saveCheckboxes.
     */
    private ArrayList checkboxList = null;
    private String viewFormat = ACTIVE;

    public void setTopRoot( String root )
    {
      this.topRoot = root;
    }

    public String getTopRoot()
    {
      return this.topRoot;
    }

    public void setStartingCollectionHandles( ArrayList list )
    {
      this.startingCollectionHandles = list;
    }
    
    public ArrayList getStartingCollectionHandles()
    {
      return this.startingCollectionHandles;
    }

    public void setTheSiteLinkPairs( ArrayList theSiteLinkPairs )
    {
      this.theSiteLinkPairs = theSiteLinkPairs;
    }

    public ArrayList getTheSiteLinkPairs( )
    {
      return this.theSiteLinkPairs;
    }

    /**
     * Empties and drops both lists, which makes the next getList that reads them from here run a
     * full build.
     */
    public void clearTheSiteLinkPairs()
    {
      if( theSiteLinkPairs!= null )
      {
        theSiteLinkPairs.clear();
        theSiteLinkPairs = null;
      }

      if( startingCollectionHandles != null )
      {
        startingCollectionHandles.clear();
        startingCollectionHandles = null;
      }
    }
                                                                                
    public void setDepth( int depth )
    {
      this.depth = depth;
    }

    public int getDepth()
    {
      return depth;
    }

    public void setSort( String sort )
    {
      this.sort = sort;
    }

    public String getSort()
    {
      return this.sort;
    }

    public void setView( String view )
    {
      this.viewFormat = view;
    }

    public String getView()
    {
      return this.viewFormat;
    }

    public void setExpandHandle( String handle )
    {
      this.expandHandle = handle;
    }

    public String getExpandHandle()
    {
      return this.expandHandle;
    }

    public void clearExpandHandle()
    {
      this.expandHandle = null;
    }

    /**
     * Merges into the existing map rather than replacing it; null input is ignored.
     */
    public void setDisplayState( Map map )
    {
      if( map == null ) 
      {
        return;
      }

      if( stateMap == null )
      {
        stateMap = new HashMap();
      }
      
      stateMap.putAll(map);
    }

    public Map getDisplayState()
    {
      return stateMap;
    }

    public void clearDisplayState()
    {
      stateMap = null;
    }

    public ArrayList getCheckboxList()
    {
      return checkboxList;
    }

    /**
     * Adds each entry not already present by equals, so repeated saves never duplicate a handle;
     * null input is ignored.
     */
    public void setCheckboxList( ArrayList list )
    {
      if( list == null )
      {
        return;
      }
      
      if( checkboxList == null )
      {
        checkboxList = new ArrayList();
      }

      Iterator iter = list.iterator();

      while( iter.hasNext() )
      {
        Object obj = iter.next();
        if( !checkboxList.contains(obj) )
        {
          checkboxList.add(obj);
        }
      }
    }

    public void clearCheckboxList()
    {
      if( checkboxList != null )
      {
        checkboxList.clear();
        checkboxList = null;
      }
    }

    /**
     * Resets every cached value to its default. startingCollectionObjects is the enclosing
     * SitemapImpl's field, since SitemapData has none of that name.
     */
    public void cleanup()
    {
      startingCollectionObjects = null;

      theSiteLinkPairs = null;

      // Same defaults as the field declarations: depth three and sort "TypeAndTitle".
      depth = 3;
      sort = "TypeAndTitle";
      expandHandle = null;

      stateMap = null;

      clearCheckboxList();

      viewFormat = ACTIVE;
    }
  }
}
