package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlResourceManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * 
 * Represents a list of objects that have been deemed accessible at the time
 * of list construction. The actual list may have changed since list creation.
 * Provides functionality to get each item from the list until the list is
 * exausted.
 */
public class ObjectResourceIterator {

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "ObjectResourceIterator.";
    
    private ArrayList dsobjects;    // List of objects in the container
    private Iterator iterator;      // Iterator used to loop through that list
    private String baseURL;			// Base URL of entire repository
    private ResourceManager manager;// DSObjectResource Factory
    private Boolean allowAdd = new Boolean(true);    


    // Bulk Members
    WebdavResource[]  _wraResources = null;
    DSHandle[]  _dshaBulkHandles = null;
    HashMap _hmBulkData = null;
    HashSet _hsLinkProps = null;
    HashSet _hsDestLinkTypes = null;
    HashSet _hsDestCountTypes = null;
    

    // Constructor for Bulk collection: stores the bulk data, builds the arrayList and sets up the resource cache
	public ObjectResourceIterator(DSObjectIterator dsObjectIterator, String baseUri, ResourceManager resourceManager, 
        DSHandle[] dshaBulkHandles,
        HashSet hsLinkProps, HashSet hsDestLinkTypes, HashSet hsDestCountTypes)
	{
		baseURL = baseUri;
		manager = resourceManager;
        _dshaBulkHandles = dshaBulkHandles;
        _hsLinkProps = hsLinkProps;
        _hsDestLinkTypes = hsDestLinkTypes;
        _hsDestCountTypes = hsDestCountTypes;
        createDSObjectArray(dsObjectIterator);
        createResourceCache();
	}

    // Creates the ArrayList of dsObjects from a DSObjectIterator and creates the Resources Cache
    public ObjectResourceIterator(DSObjectIterator dsObjectIterator, String baseUri, ResourceManager resourceManager)
	{ 
        String LOG_HEADER = LOG_CLASS_NAME + "ObjectResourceIterator(dsobjectIterator): ";
		baseURL = baseUri;
		manager = resourceManager;
        createDSObjectArray(dsObjectIterator);
        createResourceCache();
	}


    // Simply initializes data
    public ObjectResourceIterator(ArrayList dsobjects, String baseUri, ResourceManager resourceManager)
	{ 
            // The caller's list is used as is, not copied, so addDSObject and the iteration both
            // work on that list.
            this.dsobjects = dsobjects;
            baseURL = baseUri;
            manager = resourceManager;
            createResourceCache();
    }

    // Simply initializes data, including the bulk members
    public ObjectResourceIterator(ArrayList dsobjects, String baseUri, ResourceManager resourceManager,
                DSHandle[] dshaBulkHandles, HashSet hsLinkProps, HashSet hsDestLinkTypes, HashSet hsDestCountTypes)
	{ 
        this.dsobjects = dsobjects;
		baseURL = baseUri;
		manager = resourceManager;
        _dshaBulkHandles = dshaBulkHandles;
        _hsLinkProps = hsLinkProps;
        _hsDestLinkTypes = hsDestLinkTypes;
        _hsDestCountTypes = hsDestCountTypes;
        createResourceCache();
    }

    // Public method to get handles if needed
    public DSHandle[]  getHandles()
    {
        return _dshaBulkHandles;
    }
    
    /**
     * Sets the wrapped resourceManager.
     * 
     * @param resourceManager Resource manager.
     */
    public void setResourceManager(ResourceManager resourceManager)
    {
        String LOG_HEADER = LOG_CLASS_NAME + "setResourceManager: ";
        if(resourceManager==null)
        {
            _dscLog.debug(LOG_HEADER+"Setting resource manager to null");
        }
        else
        {
            _dscLog.debug(LOG_HEADER+"Setting resource manager to "+resourceManager.getClass().getName());
        }
        manager = resourceManager;
    }
    

	/**
	 * Returns an <code>boolean</code> that is true if calling
     * <code>nextResource()</code> will return a <code>DSResource</code>
     * or false if not.
     * 
	 * @return boolean true if there is another resource
	 */
	public boolean hasNext() throws DSException
	{
        synchronized(allowAdd)
        {
           
            if(allowAdd)
            {
               // The first call to hasNext fixes the iteration over dsobjects; later calls reuse
               // that iterator, so objects added through addDSObject after this point are ignored.
               iterator = dsobjects.iterator();     
            }
            // Swaps the lock object itself, so addDSObject and later hasNext calls synchronize on
            // a different Boolean than the one held here.
            allowAdd = new Boolean(false);
        }
		return iterator.hasNext();
    }

	/**
	 * Does nothing.
     * 
	 * @exception  DSException  A DocuShare error occurred.
	 */
	public void close() throws DSException{}

    /**
     * Adds dsobject to internal list of objects. The list must support
     * adding at that time. This is used in places where it is desireable to
     * add objects to the list after the list is created.
     * 
     * @param dsobject The DSObject.
     */
    public void addDSObject(DSObject dsobject)
    {
        synchronized(allowAdd)
        {
            if(allowAdd){
                dsobjects.add(dsobject);
            }
        }
    }

    /**
     * Gets the first DSObject in the list. This will return <code>null</code>
     * if the list is empty so the user will have to test this case. No side
     * affects.
     * 
     * @return The first DSObject in the list or null if no objects.
     */
    public DSObject getDummyObject()
    {
        DSObject obj = null;
        if((dsobjects!=null)&&(dsobjects.size()>0))
        {
            obj = (DSObject) dsobjects.get(0);
        }
        return obj;
    }


	/**
	 * Returns the resource for the next <code>DSObject</code> in the list.
     * 
	 * @return next the next resource
	 * @exception NoSuchElementException Iteration has no more objects.
	 * @throws DSException DocuShare exception
	 */
	public WebdavResource nextResource() throws DSException
    {
        // Requires hasNext to have been called once first; before that iterator is still null and
        // this throws a NullPointerException.
        DSObject dsobject = (DSObject) iterator.next();
        String url = manager.getURL(baseURL, dsobject);
        return getResource(dsobject, url);
    }

    public void setBulkData(HashMap hmBulkData)
    {
        _hmBulkData  = hmBulkData;
    }


    /**
     * Find the resource in the cache, which will either be newly created , from the cache, or reinitialized
     * @param dsobject, url
     * @throws DSException
     * @return WebdavResource
     */
    private WebdavResource getResource(DSObject dsobject, String url) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "getResource: ";
        int iType = 0;
        boolean bIsNew = false;   

        // Collection is using Bulk Backend services, so use cache
        if(_dshaBulkHandles != null)
        {
            WebdavResource wrResource = null;
            // The type is used as an index into _wraResources, which is sized by
            // WebdavUtils.getDSClassCount in createResourceCache.
            iType = WebdavUtils.getDSClassType(dsobject);

            // One cached resource per class type; when a type is seen again, that same instance is
            // repointed at the new object instead of a new one being built.
            if(_wraResources[iType]!=null)
            {
                // Callers get the same object back for every item of this type, so a resource
                // returned earlier changes when the next item of that type is fetched.
                wrResource =  _wraResources[iType];    
            }
            else 
            { 
                wrResource =  manager.getResource(dsobject, url);   
                bIsNew = true;            
            }

            if(bIsNew)
            {
                // Bulk data is applied only when a resource is first created, so setBulkData must
                // be called before the first nextResource of each type to reach it.
                initializeResource(wrResource);
                _wraResources[iType] = wrResource;
                bIsNew = false;
            }
            else
            {
                wrResource.setInnerObject(dsobject);
                wrResource.setUrl(url);
            }        

            return wrResource;
        } 

       // Not using Bulk Services for collection, just get a regular objectResource
        else
        {
            return manager.getResource(dsobject, url);  
        }      
    }
    
    //Defaults for bulk member data are sent from here
    private void initializeResource(WebdavResource wrResource)
    {

        // Handles are always passed on; the other bulk members are passed only when set, so a null
        // never overwrites whatever the resource already holds.
        wrResource.setBulkHandles(_dshaBulkHandles);
        if(_hmBulkData!=null)
            wrResource.setBulkData(_hmBulkData);
        if(_hsLinkProps!=null)
            wrResource.setLinkProps(_hsLinkProps);
        if(_hsDestLinkTypes!=null)
            wrResource.setDestLinkTypes(_hsDestLinkTypes);
        if(_hsDestCountTypes!=null)
            wrResource.setDestCountTypes(_hsDestCountTypes);
               
    }

  private void createDSObjectArray(DSObjectIterator dsObjectIterator)
  {
      String LOG_HEADER = LOG_CLASS_NAME + "createDSObjectArray: ";
      dsobjects = new ArrayList();
      try{
          // A null iterator leaves dsobjects as an empty list rather than null.
          while ((dsObjectIterator!=null)&&(dsObjectIterator.hasNext()))
          {
            DSObject dsobject = dsObjectIterator.nextObject();
            // If a servlet is processing requests only support Document, Collection,
            // and Workspace (HTTP/XML API supports all DocuShare types)
            if(_dscLog.isDebugEnabled())
            {
                if(manager!=null)
                {  
                    if(manager.getClass().getName().equals(HttpXmlResourceManager.class.getName()))
                    {
                        _dscLog.debug(LOG_HEADER+"Is HTTP XML Resource Manager...no class filtering will occur");
                    }
                    else
                    {
                        _dscLog.debug(LOG_HEADER+"Not HTTP XML Resource Manager...filtering to webdav resources only");
                    }
                }
                else
                {
                    _dscLog.debug(LOG_HEADER+"No Resource Manager...no class filtering will occur");
                }
            }
            // With no manager, or with an HttpXmlResourceManager matched by exact class name,
            // every object is kept; a subclass of it is filtered like any other manager.
            if((manager==null)||(manager.getClass().getName().equals(HttpXmlResourceManager.class.getName())))
            {
                dsobjects.add(dsobject);
            }
            else
            {
                // Other managers keep only Document, Collection and Workspace objects; everything
                // else is dropped from the list.
                if(dsobject.isTypeOf("Document")||dsobject.isTypeOf("Collection")||dsobject.isTypeOf("Workspace"))
                {
                    dsobjects.add(dsobject);
                }
                else
                {
                    _dscLog.debug(LOG_HEADER+"Omitting "+dsobject.getHandle().toString()+" from dsobject array for WebDAV requests");
                }
            }  
          }
      }
      catch(DSException e)
      {

      }
      finally{
          // The source iterator is always closed, even when reading stops on a DSException;
          // objects read before the error stay in the list.
          try{
            if(dsObjectIterator!=null)
            {
                dsObjectIterator.close();
            }
          }
          catch (DSException e)
          {}      
      }

  }

  private void createResourceCache()
  {
        // One slot per DocuShare class type, all starting empty, so getResource builds a resource
        // the first time each type is seen.
        int cache_size = WebdavUtils.getDSClassCount();
        _wraResources = new WebdavResource[cache_size];
        for(int i=0;i< cache_size;++i)
        {
            _wraResources[i] = null;
        }
  }
  
}
