package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlResultResourceIterator;
import jp.co.beltelio.docushare.webdav.util.Encoder;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface to abstract the DSSession, DSObject, and DSObjectIterator.
 *
 * Manages all classes of resource that can be requested via the WebDAV server.
 *
 * @see WorkspaceResource
 */
public interface WebdavResource {

    /**
     * The version of the WebDAV module.
     */
    public static final String WEBDAV_VERSION = "6.4.0";
    

    // Property names that must be defined and exposed for the DAV clients
    // in order to get files without misinterpretation.
    // RFC 2518 reference B.1 (defined property, see notes)
    //
    public static final String CREATION_DATE = "creationdate";
    /**
     * These names are sent and matched in lowercase, as they appear in DAV property elements.
     */
    public static final String DISPLAY_NAME = "displayname";
    public static final String GET_CONTENT_LANGUAGE = "getcontentlanguage";
    public static final String GET_CONTENT_LENGTH = "getcontentlength";        
    public static final String GET_CONTENT_TYPE = "getcontenttype";
    public static final String GET_ETAG = "getetag";
    public static final String GET_MODIFIED_DATE =  "getlastmodified";
    public static final String LOCK_DISCOVERY =  "lockdiscovery";
    /**
     * Resources that are collections put a collection child element inside this property.
     */
    public static final String RESOURCE_TYPE =  "resourcetype";     // Must identify collections
    public static final String SOURCE =  "source";
    public static final String SUPPORTED_LOCK =  "supportedlock";
    
    // RFC 2518 reference Clause 15
    public static final String COLLECTION =  "collection";
    public static final String HREF = "href";
    public static final String ACTIVE_LOCK = "activelock";
    public static final String LOCK_TYPE = "locktype";
    public static final String LOCK_SCOPE = "lockscope";
    public static final String WRITE = "write";
    public static final String EXCLUSIVE = "exclusive";
    public static final String LOCK_ENTRY = "lockentry";
    public static final String LOCK_TOKEN = "locktoken";
    public static final String TIMEOUT = "timeout";
    
    // Non WEBDAV standard, but must be still retained
    /** Boolean, true if resource is a folder, false otherwise */
    public static final String IS_COLLECTION = "iscollection";

    /** Boolean, true if resource is top-level folder. */
    public static final String IS_ROOT = "isroot";

    /** Boolean, true if resource is associated collection or personal collection. */
    public static final String IS_ASSOCIATED_COLLECTION = "isassociatedcollection";

    //  property types (WEBDAV)
    public static final String STRING_TYPE = "string";
    public static final String TEXT_TYPE = "text";
    public static final String INTEGER_TYPE = "integer";
    public static final String FLOAT_TYPE = "float";
    public static final String BOOLEAN_TYPE = "boolean";
    public static final String DATE_TYPE = "date";
    public static final String BIGDECIMAL_TYPE = "bigDecimal";
    public static final String LONG_TYPE = "long";

    /** Property info tags */
    public static final String TYPE = "type";
    public static final String IS_PRIVATE = "isprivate";
    public static final String IS_MULTIVALUED = "ismultivalued";

    /** Common tags */
    public static final String DOCUMENT = "document";
    public static final String PREFERRED_VERSION = "preferred_version";
    public static final String RENDITIONS = "renditions";
    public static final String RENDITION = "rendition";
    public static final String RENDITION_TYPE = "rendition_type";
    public static final String DEPTH = "depth";
    public static final String OWNER = "owner";
    public static final String DESCRIPTION = "description";
    public static final String SUMMARY = "summary";
    public static final String EXPUNGE = "expunge";
    
    public static final String MULTIVALUED = "multivalued";
    public static final String VALUE = "value";
    public static final String NAME = "name";
    public static final String LABEL = "label";

    public static final String PROP = "prop";

    /** ClassificationPropertyResource */
    public static final String GETCLASSIFICATIONDATA = "getclassificationdata";
    public static final String GETCLASSIFICATIONDATALIST = "getclassificationdatalist";
    public static final String HASUSERPRESETS = "hasuserpresets";
    public static final String PROCESSED = "processed";
    public static final String CLASSIFICATIONDATALISTITEM = "classificationdatalistitem";
    public static final String MERGE = "merge";
    public static final String CLASSIFICATIONDATA = "classificationdata";

    /** RecordPropertyResource */
    public static final String FPLOCATION = "fplocation";
    public static final String RECORDTYPE = "recordtype";
    public static final String READYFORDECLARE = "readyfordeclare";
    public static final String RETAINALLVERSIONS = "retainallversions";
    public static final String MAILMESSAGEFILEMODE = "mailmessagefilemode";
    public static final String CLASSNAME = "classname";
    public static final String FPCITEM = "fpcitem";
    public static final String RMID = "rmid";
    public static final String FULLPATH = "fullpath";

    /** RecordPropertyResource2 */
    public static final String ISRECORDFPC = "isrecordfpc";
    public static final String GETRECORDSCHEMA = "getrecordschema";
    public static final String RMDEFID = "rmdefid";
    public static final String RECORDSCHEMA = "recordschema";
    public static final String ISPROFILED = "isprofiled";
    public static final String GETRMROLE = "getrmrole";
    public static final String ISRMCONTRIBUTOR = "isrmcontributor";
    public static final String ISRMCONTRIBUTORPLUSDECLARE = "isrmcontributorplusdeclare";
    public static final String ISRMCOORDINATOR = "isrmcoordinator";
    public static final String ISRMADMINISTRATOR = "isrmadministrator";
    public static final String ADDEMAILATTACHMENTSTOSET = "addemailattachmentstoset";

    /** HiddenPropertyResource */
    public static final String GROUPPRESET = "grouppreset";
    public static final String USERPRESET = "userpreset";
    public static final String COLLECTIONPRESET = "collectionpreset";
    public static final String ISCLASSIFIED = "isClassified";
    public static final String PRESETNAMES = "presetname";

    /** IntegratedObjectPropertyResource */
    public static final String RMIDS = "rmids";
    public static final String GETRMPROPERTYMAP = "getrmpropertymap";
    public static final String RMPROPERTYMAP = "rmpropertymap";
    public static final String RECORDPROPERTY = "recordproperty";
    public static final String DSPROPERTY = "dsproperty";
    public static final String GETRECORDNAME = "getrecordname";

    /** TaskPropertyResources */
    public static final String GETTASKS = "gettasks";

    /** Task result tags */
    public static final String GETTASKDOCS = "gettaskdocuments";
    public static final String GETTASKACTIONS = "gettaskactions";
    public static final String GETTASKCOMMENTS = "gettaskcomments";
    public static final String GETTASKDESCRIPTIONS = "gettaskdescriptions";
    public static final String GETTASKTYPES = "gettasktypes";
    public static final String GETTASKSTATUS = "gettaskstatus";
    public static final String GETTASKOWNERS = "gettaskowners";
    public static final String GETTASKDUEDATES = "gettaskduedates";
    public static final String GETTASKBODIES = "gettaskbodies";
    public static final String SETTASKCOMMENT = "settaskcomment";
    public static final String REMOVETASK = "removetask";

    public static final String TASKID = "taskid";
    public static final String TASKIDS = "taskids";
    public static final String TASKTYPE = "tasktype";
    public static final String TASKREQUESTTYPE = "taskrequesttype";
    public static final String TASK = "task";
    public static final String SUBJECT = "subject";
    public static final String REQUESTTYPE = "requesttype";
    /**
     * TASKTOMEDATE and TASKBYMEDATE have the same value, so either constant names the same
     * property.
     */
    public static final String TASKTOMEDATE = "taskbymedate";
    public static final String TASKBYMEDATE = "taskbymedate";
    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String RECIPIENTSTATUS = "recipientstatus";
    public static final String RECIPIENTSTATUSTIME = "recipientstatustime";
    public static final String ROUTINGSTATUS = "routingstatus";
    public static final String DUEDATE = "duedate";
    public static final String BODY = "body";

    //  WEBDAV DAVServer interfaces:

    /** Return a child resoure iterator of this server or object. */
    ObjectResourceIterator children (DSSelectSet selectSet) throws DSException;

    /** Return a child resource iterator of this server or object. */
    ObjectResourceIterator children (DSSelectSet selectSet, String[] classScope) throws DSException;

    /** Return a child resource iterator of this server or object using paging */
    ObjectResourceIterator children (DSSelectSet selectSet, String[] classScope, int pageOffset, int pageResults) throws DSException;

    /** Return a destinations resource iterator of this server or object. */
    ObjectResourceIterator destinations () throws DSException;

    /** Return the XML representation of the element.
     * @param name the property name
     * @param document the xml document
     * @return the xml representation of the element
     * @exception DSException if an error occurs
     */
    Element get (String name, Document document)
			throws DSAuthorizationException, DSException;

    /** the encoder for this resource. */
    Encoder getEncoder ();

    /** the inner object. */
    DSObject getInnerObject();

    /** an array of property names. */
    String[] getPropNames (boolean forceUpdate);
    /** make a set of property names. */
    Set makePropNames(boolean forceUpdate);        
    /**  put property descriptions and property names  */
    void setPropDescs(DSPropDesc[] pDesc);
     
    /** the URL identifying this resource. */
    String getUrl ();

    /** true if this resource is a collection. */
    boolean isCollection ();

    /** true if this resource is a mail message. */
    boolean isMailMessage ();

    /** true if this resource is the top level folder of a workspace. */
    boolean isWorkspace ();
    
    /** true if the workspace is RM licensed. */
    boolean isRMLicensed ();
    
    /** true if this user of the workspace belongs to the RM role or group. */
    boolean isRMUser ();

    /** return the base classname. */
    String getBaseClassname ();

    /** save the updated properties to the database. */
    void save () throws DSAuthorizationException, DSException;

    /** set a property.  */
    boolean set (Element property)
			throws DSAuthorizationException, IllegalArgumentException, DSException;

    /** set the encoder for this resource. */
    void setEncoder (Encoder encoder);

    /** set the inner object. */
    void setInnerObject (DSObject dsobject);

    /** set the url for this resource. */
    void setUrl (String url);

    /** Sets the bulk data of children. */
    public void setBulkData(HashMap hmBulkData);

    /** Returns the bulk data of children. */
    public HashMap getBulkData ();

    /** Sets the bulk handles of children. */
    public void setBulkHandles(DSHandle[] dshBulkHandles);

    /** Returns the bulk handles of children. */
    public DSHandle[] getBulkHandles ();


    /** Sets the link props for source links. */
    public void setLinkProps(HashSet hsLinkProps);

    /** Returns the link props for source links. */
    public HashSet getLinkProps ();

    /**
     * Sets the link types used when listing destination links; null may be stored, depending on
     * the implementation.
     */
    public void setDestLinkTypes(HashSet hsDestLinkTypes);
    public HashSet getDestLinkTypes ();

    /** Entry Point to be called to specify the Count Types that need to be calculated for the
     * DestinationLink Types specified in the hashset getDestCountTypes() */
    public void setDestCountTypes(HashSet hsDestCountTypes);
    /**
     * Returns the count types set by setDestCountTypes, possibly null.
     */
    public HashSet getDestCountTypes ();

    /**
     * Takes a WebDAV XML request list of property names and determines the
     * DSSelectSet to be used for retrieving them.
     *
     * @param list WebDAV XML request list of property names
     * @param createSelectSet flag as to whether a DSSelectSet object should be returned to WebDAV module
     * @param propQualifier the property qualifier
     * @return DSSelectSet
     * @exception DSException if an error occurs
     */
    public abstract DSSelectSet processRequestList(List list, boolean createSelectSet, PropertyQualifier propQualifier) throws DSException;

    /** Returns a result iterator for the WebDAV module.
     * @param iterator is the iterator which contains the 'results' from the DSSelectSet passed to process request list
     * @param requestPropNames is the list of property names passed by the client
     * @returns a HttpXmlResultResourceIterator which can be passed to the WebDAV module
     */
    public HttpXmlResultResourceIterator getResultIterator(DSResultIterator iterator, List requestPropNames ) throws DSException;


    /** This function passes in the client version to the objects, so the objects can make
     *  assumptions of what properties to return
     * @param webdavClientVersion webdav client version
     */
    public void setClientVersion(float webdavClientVersion);

    /**
     * Returns the version given to setClientVersion, or a fixed value where the implementation
     * ignores it.
     */
    public float getClientVersion();


/** This function passes in the webdav propertyAttributes map
 * 
 * @param webdavPropertyAttributes
 */
  public void setPropertyAttributes(Map webdavPropertyAttributes);

  /**
   * Returns the map given to setPropertyAttributes; some implementations return null.
   */
  public Map getPropertyAttributes();
}
