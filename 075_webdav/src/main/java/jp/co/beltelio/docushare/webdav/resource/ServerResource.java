package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberAPI;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlResultResourceIterator;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Resource wrapping a DSSession specifying the root of the URI space.
 */
public class ServerResource extends AbstractWebdavResource {
    /** Names of the supported date formats. */
     public static final String ISO8601 = "iso8601";
     public static final String RFC1123 = "rfc1123";

     protected DSSession session;
     protected DSHandle[] _dshaBulkHandles = null;
     protected HashMap _hmBulkData = new HashMap();

     protected HashSet _hsLinkProps = new HashSet();
     protected HashSet _hsDestLinkTypes = new HashSet();
     protected HashSet _hsDestCountTypes = new HashSet();

     private static DSLogger _dscLog = DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
     private static final String LOG_CLASS_NAME = "ServerResource.";
     
     /**
      * Constructor
      * @param dssession        the user session
      * @param requestUrl       the URL
      * @param resourceManager  the resource manager
      */
     public ServerResource(DSSession dssession, String requestUrl, ResourceManager resourceManager) {
        // The superclass may set the url field from requestUrl; it is read back below rather than
        // using requestUrl directly.
        super(requestUrl, resourceManager);

        // A null session is rejected here because every child listing and personal collection
        // lookup goes through it.
        this.session = dssession;
        if (this.session == null)
            throw new NullPointerException();

        // An empty or null url becomes the root "/", so the charAt check below never sees an empty
        // string.
        if (this.url == null || this.url.length() == 0) {
            this.url = "/";
        } else {
            this.url = requestUrl;
        }
        // make sure it ends with a slash
        if (this.url.charAt(this.url.length() - 1) != '/')
            this.url = this.url + "/";
    }

    /**
     * Returns an iterator over the root objects. The class scope and paging parameters are ignored.
     * @exception DSException  If the root folder cannot be retrieved.
     */
    public ObjectResourceIterator children( DSSelectSet selectList, String[] classScope, int pageOffset, int pageResults)
            throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"children(classScope,pageOffset,pageResults): ";

        return children (selectList);

    }

     /**
      * Returns an iterator over the root objects. The class scope parameter is ignored.
      * @exception DSException  If the root folder cannot be retrieved.
      */
    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"children(classScope): ";

        return children (selectList);
    }
    /**
     * Returns an iterator over the root objects and the user's personal collection,
     * creating the personal collection if it does not exist yet.
     * @exception DSException  If the root folder cannot be retrieved.
     */
    public ObjectResourceIterator children(DSSelectSet selectList) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"children: ";

        DSObjectIterator iterator = null;
        // Root objects come from the session itself; a null iterator is passed back to the caller
        // as null, not as an empty iterator.
        iterator = session.rootObjects (selectList);
        if (iterator == null)
            return null;

        ObjectResourceIterator iter = new ObjectResourceIterator (iterator, this.url, this.manager );

        // Now see if there is the user's personal collection
        //
        DSObject personalCollection = session.getAssociatedCollection(selectList);
        // A missing personal collection is created on demand; any failure is only logged, so the
        // root listing is still returned without it.
        if (personalCollection == null) {
          try {
             // create the personal collection
            if (_dscLog.isDebugEnabled())
              _dscLog.debug(LOG_HEADER + "Creating personal collections for " + session.getLoginPrincipalHandle());

            AmberAPI amberAPI = null;
            // The collection is created through a separate connection, passing the session's
            // credential and space, and then fetched again through the session so it carries the
            // same select list semantics as other objects.
            amberAPI = (AmberAPI)DSConnect.connect("AssociatedCollectionBean", ServiceLocator.INTERFACE);
            DSHandle personalCollectionHandle = amberAPI.createAssociatedCollection(session.getCredential(), session.getSpace());
            if (personalCollectionHandle != null) {
               personalCollection = session.getObject(personalCollectionHandle);
            }
          } catch (Exception e) {
            _dscLog.error(LOG_HEADER + "Exception thrown while trying to create personal collection. Reason: " + e.getMessage());
          }
        }

        // The personal collection, found or newly created, is appended after the root objects.
        if (personalCollection != null) {
           iter.addDSObject(personalCollection);
        }

        return iter;
    }
    public String getBaseClassname() {
        return "Server";
    }

    /**
     * Return the XML representation of the element.
     *
     * @param name    the property name
     * @param doc     the Document in which to construct the new element text
     * @return        the property in XML representation, or null if it is not a server property
     */
    public Element get(String name, Document doc) throws DSException  {
        final String LOG_HEADER = LOG_CLASS_NAME+"get: ";

        if (_dscLog.isDebugEnabled())
           _dscLog.debug (LOG_HEADER + "Getting the element, Name: " + name);

        Element element = null;

        // The server is always reported as a collection, matching isCollection.
        if (RESOURCE_TYPE.equals(name)){

            element = doc.createElement(name);
            element.appendChild(doc.createElement (COLLECTION));

            if (_dscLog.isDebugEnabled())
               _dscLog.debug(LOG_HEADER + "returning a COLLECTION element");

            return element;

        } else if (DISPLAY_NAME.equals(name)) {

            /** The server has no name of its own, so an empty
             * display name is returned. */

            element = doc.createElement(name);
            element.appendChild(doc.createCDATASection(""));

            if (_dscLog.isDebugEnabled())
               _dscLog.debug(LOG_HEADER + "returning empty DISPLAY NAME element");

            return element;
        } else if ("isroot".equals(name)) {
            if (_dscLog.isDebugEnabled())
               _dscLog.debug(LOG_HEADER + "returning is_root element");

            element = doc.createElement(name);
            return element;
        }

        // Any name other than the three handled above yields null, which tells the caller it is
        // not a server property.
        if (_dscLog.isDebugEnabled() && element == null) {
           _dscLog.debug(LOG_HEADER + "WARNING: "+ name +" is not a SERVER element");
        }

        return element;

    }

    // The server provides no result iterator; only the header response is served.
    public HttpXmlResultResourceIterator getResultIterator(DSResultIterator iterator, List requestPropNames ) throws DSException {
       final String LOG_HEADER = LOG_CLASS_NAME+"getResultIterator: ";

       if (_dscLog.isDebugEnabled()) _dscLog.debug (LOG_HEADER+"Returning NULL HttpXmlResultResourceIterator");
       return null;
    }
    
    /**
     * Always selects all properties; the requested property list is ignored.
     */
    public DSSelectSet processRequestList(List requestPropNames, boolean createSelectSet, PropertyQualifier propQualifier) throws DSException {
       // Ignored
       return DSSelectSet.ALL_PROPERTIES;
     }
      /**
     * UNSUPPORTED
     */
    public void save() throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"save: ";
        // Saving is never allowed; callers always get a DSException with an empty message.
        throw new DSException("");
    }


    /**
     * UNSUPPORTED
     */
    public boolean set(Element property) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"set: ";
        // Returning false reports every property as not set; nothing is stored.
        return false;
    }

    /**
     * UNSUPPORTED
     */
    public final ObjectResourceIterator destinations() throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME+"destinations: ";
        // not supported for server.
        return null;
    }

     /** Sets the bulk handles of children. */
     public void setBulkHandles(DSHandle[] dshaBulkHandles) {
        final String LOG_HEADER = LOG_CLASS_NAME+"setBulkHandles: ";
        if (_dscLog.isDebugEnabled())
           _dscLog.debug (LOG_HEADER + "Setting bulk handles");

       // The array is kept as given, not copied, and may be null.
       _dshaBulkHandles = dshaBulkHandles;
     }

     /** Returns the bulk handles of children. */
     public DSHandle[] getBulkHandles () {
        final String LOG_HEADER = LOG_CLASS_NAME+"getBulkHandles: ";
        if (_dscLog.isDebugEnabled())
           _dscLog.debug (LOG_HEADER + "Getting bulk handles");

      return _dshaBulkHandles;
    }

     /** Sets the bulk data of children. */
     public void setBulkData(HashMap hmBulkData) {
        final String LOG_HEADER = LOG_CLASS_NAME+"setBulkData: ";
        if (_dscLog.isDebugEnabled())
           if (hmBulkData == null)
              _dscLog.debug (LOG_HEADER + "WARNING: Setting Bulkdata to null");
           else
              _dscLog.debug (LOG_HEADER + "Setting Bulkdata");

       // Null is accepted and replaces the initial empty map, so getBulkData may then return null.
       _hmBulkData = hmBulkData;
     }

     /** Returns the bulk data of children. */
     public HashMap getBulkData () {
      return _hmBulkData;
    }

     /** Sets the link props for source links. */
     public void setLinkProps(HashSet hsLinkProps) {
        final String LOG_HEADER = LOG_CLASS_NAME+"setLinkProps: ";
        if (_dscLog.isDebugEnabled())
           if (hsLinkProps == null)
              _dscLog.debug (LOG_HEADER + "Setting Link Props to null");
           else
              _dscLog.debug (LOG_HEADER + "Setting Link Props: "+hsLinkProps.size());

       // Null is accepted and replaces the initial empty set.
       _hsLinkProps = hsLinkProps;
     }

     /** Returns the link props for source links. */
     public HashSet getLinkProps() {
      return _hsLinkProps;
	 }

    /** Entry Point to be called to set the Link Type Hashset for DestinationLinks */
    public void setDestLinkTypes(HashSet hsDestLinkTypes) {
       final String LOG_HEADER = LOG_CLASS_NAME+"setDestLinkTypes: ";
       if (_dscLog.isDebugEnabled())
          if (hsDestLinkTypes == null)
             _dscLog.debug (LOG_HEADER + "Setting Dest Link Types to null");
          else
             _dscLog.debug (LOG_HEADER + "Setting Dest Link Types: "+hsDestLinkTypes.size());

      // Null is accepted and replaces the initial empty set.
      _hsDestLinkTypes = hsDestLinkTypes;
    }
    /** Returns the link types for destination links. */
    public HashSet getDestLinkTypes() {
     return _hsDestLinkTypes;
    }

    /** Sets the count types to calculate for the folder. */
    public void setDestCountTypes(HashSet hsDestCountTypes) {
      // Stored as given with no logging; null replaces the initial empty set.
      _hsDestCountTypes = hsDestCountTypes;
    }
    
    /** Entry Point to be called to retrive the count types */
    public HashSet getDestCountTypes () {
     return _hsDestCountTypes;
	}

    /** Unimplemented methods in order to compile */
    public void setClientVersion(float webdavClientVersion) {
       return;
    }

    public float getClientVersion() {
       // Zero stands for "no version"; the value passed to setClientVersion is discarded.
       final float NO_VERSION = 0;
       return NO_VERSION;
    }

     public void setPropertyAttributes(Map propertyAttributes) {
      return;
    }

    public Map getPropertyAttributes() {
       return null;
    }

    public void setInnerObject(DSObject dsoObj) {
       return;
    }

    public DSObject getInnerObject() {
       return null;
    }
    
    public String[] getPropNames(boolean excludeInstanceProperties) {
     final Set propNames = makePropNames(excludeInstanceProperties);
     // A null set becomes an empty array so callers never receive null.
     if (propNames == null)
        return new String[0];
     return (String[])propNames.toArray(new String[propNames.size()]);
	}
    
   public void setPropDescs(DSPropDesc[] propdescs) {
      return;
	}
    /* (non-Javadoc)
     * @see jp.co.beltelio.docushare.webdav.resource.WebdavResource#isCollection()
     */
    public boolean isCollection() {
        return true;
    }
   public boolean isMailMessage() {
      return false;
   }
 
   /**
    * @see jp.co.beltelio.docushare.webdav.resource.WebdavResource#isRMLicensed()
    */
    public boolean isRMLicensed() {
       // These flags come from the superclass; the server sets neither of them here.
       return _isRMLicensed;
    }
   
   /**
    * @see jp.co.beltelio.docushare.webdav.resource.WebdavResource#isRMUser()
    */
   public boolean isRMUser() {
      return _isRMUser;
   }

    /* (non-Javadoc)
     * @see jp.co.beltelio.docushare.webdav.resource.WebdavResource#isWorkspace()
     */
    public boolean isWorkspace() {
        return false;
    }
    public Set makePropNames(boolean excludeInstanceProperties) {
       final String LOG_HEADER = LOG_CLASS_NAME+"makePropNames: ";

       // The server exposes exactly three properties, the same ones get() can answer;
       // excludeInstanceProperties has no effect.
       final Set propNameSet = new HashSet();

       propNameSet.add(RESOURCE_TYPE);
       propNameSet.add(DISPLAY_NAME);
       propNameSet.add (IS_ROOT);

       return propNameSet;
     }
}
