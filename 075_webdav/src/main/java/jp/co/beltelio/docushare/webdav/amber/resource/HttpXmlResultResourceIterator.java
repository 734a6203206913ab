package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.HashMap;
import java.util.HashSet;

import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;

/**
 * The HTTP iterator object for an HTTP resource
 */

public class HttpXmlResultResourceIterator
{
    /* Instance variables */

    private DSResultIterator iterator;
    private String baseURL;
    private ResourceManager manager;

    // One cached resource per DocuShare class type, reused for bulk data
    WebdavResource[] _wraResources = null;
    /**
     * Non-null turns on bulk mode in getResource; null means every object gets a fresh resource
     * from the manager.
     */
    DSHandle[] _dshaBulkHandles = null;
    HashMap _hmBulkData = null;
    HashSet _hsLinkProps = null;
    HashSet _hsDestLinkTypes = null;
    HashSet _hsDestCountTypes = null;


    // Logging object for this class
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlResultResourceIterator.";


    /**
     * Overloaded constructor
     *
     * @param   iterator    The <CODE>DSResultIterator</CODE> iterator that represents the resource
     * @param   base_url    The base URL for this resource
     * @param   dsm         The Docushare resource manager that handles iterators
     */

    public HttpXmlResultResourceIterator(
        DSResultIterator iterator,
        String base_url,
        ResourceManager dsm,
        DSHandle[] dshaBulkHandles,
        HashSet hsLinkProps,
        HashSet hsDestLinkTypes,
        HashSet hsDestCountTypes)
    {
        this.iterator = iterator;
        baseURL = base_url;
        manager = dsm;

        _dshaBulkHandles = dshaBulkHandles;

        _hsLinkProps = hsLinkProps;
        _hsDestLinkTypes = hsDestLinkTypes;
        _hsDestCountTypes = hsDestCountTypes;

        int cache_size = WebdavUtils.getDSClassCount();

        // Indexed by WebdavUtils.getDSClassType, so that value must stay below getDSClassCount or
        // the lookup throws ArrayIndexOutOfBoundsException.
        _wraResources = new WebdavResource[cache_size];

        for(int i=0; i<cache_size; i++)
        {
            _wraResources[i] = null;
        }
    }


    public void setResourceManager(ResourceManager dsm)
    {

        manager = dsm;
    }



    /**
     * Has more objects
     *
     * @return  <CODE>true</CODE> if has more objects left in the iterator
     *
     * @throws  DSException
     */

    public boolean hasNext()
        throws DSException
    {
        return iterator.hasNext();
    }



     /**
     * The number of objects in the iterator
     *
     * @return  The number of objects
     *
     * @throws  DSException
     */

    public int size()
        throws DSException
    {
        return iterator.size();
    }



    /**
     * Close the iterator
     *
     * @throws  DSException
     */

    public void close()
        throws DSException
    {
        iterator.close();
    }



    /**
     * Get the next object in the iterator
     *
     * @return  The next <CODE>WebdavResource</CODE> object
     *
     * @throws  DSException
     */

    public WebdavResource nextResource()
        throws DSException
    {
        // nextObject is called without checking hasNext, so callers must check hasNext first.
        DSObject next_object = iterator.nextObject().getObject();

        // Determine the URL to use for this object
        String url = manager.getURL(baseURL, next_object);

        // Create the web resource
        return getResource(next_object, url);
    }


    /**
     * Only resources created after this call receive the map; resources already cached keep
     * whatever they were given at creation.
     */
    public void setBulkData(HashMap hmBulkData) {
        _hmBulkData = hmBulkData;
    }

    /**
     * Pseudo-constructor for a <CODE>WebdavResource</CODE> object.
     *
     * @param   obj     The <CODE>DSObject</CODE> that represents the object
     * @param   url     The URL for this object
     *
     * @return  The <CODE>WebdavResource</CODE> for the object
     *
     * @throws  DSException
     */

    private WebdavResource getResource (DSObject obj, String url)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "getResource: ";

        boolean bIsNew = false;

        if(_dscLog.isDebugEnabled()){
            _dscLog.debug(LOG_HEADER + "getting resource for " + obj.getHandle());
        }

        // Process for bulk properties if bulk handles are set
        if (_dshaBulkHandles != null) {
            // need to process for bulk properties
            if(_dscLog.isDebugEnabled()){
                _dscLog.debug(LOG_HEADER + "Processing bulkdata");
            }

            WebdavResource wrResource = null;

            int iType = WebdavUtils.getDSClassType(obj);

            // In bulk mode one resource object is shared by all objects of the same class type,
            // and it is rebound to each object in turn. A caller that holds an earlier result will
            // see it change on the next call of the same type.
            if(_wraResources[iType] != null)
            {
                wrResource = _wraResources[iType];
            }
            // Create the web resource
            else
            {
                wrResource = manager.getResource(obj, url);
                bIsNew = true;
            }

            if(bIsNew)
            {
                // set the handles for the bulk data first
                // overall hashmap of datatypes and related arrays
                // of handles and properties will be in the resource
                // set that once, but don't set for any successive
                // resources of the same class.
                wrResource.setBulkHandles(_dshaBulkHandles);

                if(_hmBulkData != null)
                    wrResource.setBulkData(_hmBulkData);

                if(_hsLinkProps != null)
                    wrResource.setLinkProps(_hsLinkProps);

                if(_hsDestLinkTypes != null)
                    wrResource.setDestLinkTypes(_hsDestLinkTypes);

                if(_hsDestCountTypes != null)
                    wrResource.setDestCountTypes(_hsDestCountTypes);

                _wraResources[iType] = wrResource;

                bIsNew = false;
            }
            else
            {
                // reuse the cached resource for this object
                wrResource.setInnerObject(obj);
                // Both the inner object and the URL must be rebound, or the cached resource would
                // still report the previous object's URL.
                wrResource.setUrl(url);
            }

            return wrResource;
        }
        else {
            // no bulk data
            if(_dscLog.isDebugEnabled()){
                _dscLog.debug(LOG_HEADER + "Processing non-bulkdata");
            }
            // Without bulk handles nothing is cached, so each call returns a separate resource.
            return manager.getResource(obj, url);
        }
    }
}
