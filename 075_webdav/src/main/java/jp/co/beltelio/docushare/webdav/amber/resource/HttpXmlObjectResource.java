/*
 * Exposes a repository object as an XML WebDAV resource: get builds DOM property elements and set
 * applies incoming property elements. It handles owner, modifier, parents, children, paths to
 * root, links, privacy, ACL, root flag and title itself, and passes any other name to the
 * superclass get or the wrapped resource's set. Link property sets, destination type sets, bulk
 * handles and the bulk data map are kept in the wrapped WebdavResource and reached through
 * delegating accessors. When bulk handles are set, the first lookup of a property runs one query
 * for all handles and caches maps keyed by handle in the shared bulk data; without them each
 * property falls back to a query for the single object. getResultIterator prepares this by
 * collecting the handles of a search result and the container link types of their classes.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCountItem;
import com.cymelia.docushare.DSCountIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.rm.DSClassificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class HttpXmlObjectResource extends AbstractHttpXmlResource {

    /**
     * Shared by every instance; each method builds its own LOG_HEADER prefix from LOG_CLASS_NAME
     * so that log lines name the method that wrote them.
     */
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlObjectResource.";

    /**
     * Loaded by getConfig in the DSObject three-argument constructor and the single-argument
     * WebdavResource constructor. While it is null, get and set leave displayname and title to the
     * wrapped resource instead of reading or writing the object title directly.
     */
    private DSWebdavConfig _httpXmlConfig = null;

    /**
     * Set only by the four-argument WebdavResource constructor, which the five-argument DSObject
     * constructor also reaches. When true, makePropNames skips the superclass names; when
     * excludeObjectProperties is true, it adds none of its own object property names.
     */
    private boolean doLocalPropnamesOnly  = false;
    private boolean excludeObjectProperties = false;

    /**
     * Wraps the object in a new ObjectResource, then records baseUrl and manager on this wrapper
     * as well. getConfig runs once inside the delegated constructor and again here, so the config
     * has been read before any property is served.
     */
    public HttpXmlObjectResource(DSObject dsobject, String baseUrl, ResourceManager manager) {
        this(new ObjectResource(dsobject, baseUrl, manager));
        this.baseUrl = baseUrl;
        this.manager = manager;
        getConfig();
    }

    /**
     * Passes doLocalPropnamesOnly to both the new ObjectResource and this wrapper. This path goes
     * through the four-argument constructor, which does not call getConfig, so _httpXmlConfig
     * stays null and titles are handled by the wrapped resource.
     */
    public HttpXmlObjectResource(DSObject dsobject, String baseUrl, ResourceManager manager,
                                 boolean doLocalPropnamesOnly, boolean excludeObjectProperties) {
        this(new ObjectResource(dsobject, baseUrl, manager, doLocalPropnamesOnly),
             doLocalPropnamesOnly, excludeObjectProperties);
        this.baseUrl = baseUrl;
        this.manager = manager;
    }

    /**
     * Used when a WebdavResource already exists; the two flag fields keep their false defaults.
     */
    public HttpXmlObjectResource(WebdavResource webdavResource) {
        super(webdavResource);
        getConfig();
    }

    /**
     * The flags are given to the superclass and also kept in this class's own fields, which
     * makePropNames reads.
     */
    public HttpXmlObjectResource(WebdavResource webdavResource,
                                 boolean doLocalPropnamesOnly, boolean excludeObjectProperties) {
        super(webdavResource, doLocalPropnamesOnly, excludeObjectProperties);
        String LOG_HEADER = LOG_CLASS_NAME+"HttpXmlObjectResource(dummy resource): ";
        this.doLocalPropnamesOnly = doLocalPropnamesOnly;
        this.excludeObjectProperties = excludeObjectProperties;
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Resource: "+getBaseClassname()+
                          ", Local only: "+this.doLocalPropnamesOnly+", Exclude Object: "+this.excludeObjectProperties);
        }
    }

    /**
     * Tries the static config first. A DSWebdavException with any error code other than 3121
     * triggers a second attempt from the WebDAV.properties location that DSUtil resolves; code
     * 3121 only logs. A failure in either attempt is logged at debug level and leaves
     * _httpXmlConfig null instead of throwing out of the constructor.
     */
    private void getConfig() {
        String LOG_HEADER = LOG_CLASS_NAME+"getConfig: ";
        try {
            _httpXmlConfig = DSWebdavConfig.getConfig();
            if (_dscLog.isDebugEnabled() && (_httpXmlConfig == null)) {
                _dscLog.debug(LOG_HEADER+"WARNING: Failed to get the static config");
            }
        } catch (DSWebdavException we) {
            if (we.getErrorCode() != 3121) {
                try {
                    String sXMLConfigFile = DSUtil.getConfigLocation("jp.co.beltelio.docushare.webdav.config",
                                                                     "WebDAV.properties");
                    _httpXmlConfig = DSWebdavConfig.getConfig(sXMLConfigFile);
                    if (_dscLog.isDebugEnabled() && (_httpXmlConfig == null)) {
                        _dscLog.debug(LOG_HEADER+"WARNING: Failed to get the config from config file");
                    }
                } catch (DSException de) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"WARNING: DSException thrown getting config from config file. "+
                                      "Reason: "+de.getMessage());
                    }
                }
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"WARNING: Failed to get config, reason: "+we.getMessage());
                }
            }
        }
    }

    /**
     * Keeps the signature without a class scope by passing a null scope, which the next overload
     * treats the same as an empty one.
     */
    public ObjectResourceIterator children(DSSelectSet selectList)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"children: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Getting the children of this resource = old signature");
        }
        return children(selectList, (String[])null);
    }

    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"children(classScope): ";

        // A scope counts only when it is non-null and has at least one entry; a zero-length array
        // takes the unscoped path.
        boolean doClassScope = ((classScope != null) && classScope.length > 0);
        if (_dscLog.isDebugEnabled()) {
            if (doClassScope) {
                _dscLog.debug(LOG_HEADER+"Getting the children of this resource with classScope");
            } else {
                _dscLog.debug(LOG_HEADER+"Getting the children of this resource without classScope");
            }
        }
        // A missing inner object yields null rather than an empty iterator, so callers must check
        // the result for null.
        DSObject obj = webdavResource.getInnerObject();
        if (obj == null) {
            _dscLog.error(LOG_HEADER+"DSObject is null for this resource");
            return null;
        }

        // Children are the destinations over the link types that this object's class is a
        // container source for. With no such types, both branches return null.
        String[] destTypes =  obj.getDSClass().getContainerSourceFor();

        if (doClassScope) {
            // Use the link pairs so the class scope can be applied to the linked objects
            DSLinkIterator iterator = null;
            // The session call takes an array of handles, so the single handle is wrapped in a
            // one-element array.
            DSHandle[] handle = new DSHandle[1];
            handle[0] = obj.getHandle();
            if ((destTypes != null) && (destTypes.length != 0)) {
                iterator = obj.getSession().getDestinationsLinkPairs(handle, destTypes, 1, classScope, selectList);
            }
            if (iterator == null) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"No children for this object");
                }
                return null;
            } else {

                // The link pairs are drained into a list of linked objects, and
                // ObjectResourceIterator is built from that list rather than from the link
                // iterator.
                ArrayList dsobjects = new ArrayList();

                while (iterator.hasNext()) {
                    DSLinkItem linkItem = iterator.nextObject();
                    dsobjects.add(linkItem.getLinkedObject());
                }

                return new ObjectResourceIterator(dsobjects, getBaseUrl(), manager);
            }
        } else {
            // Without a scope, the object's own destination iterator is wrapped directly and
            // nothing is copied.
            DSObjectIterator iterator = null;
            if ((destTypes != null) && (destTypes.length != 0)) {
                iterator = obj.getDestinations(destTypes, 1, selectList);
            }
            if (iterator == null) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"No children for this object");
                }
                return null;
            } else {
                return new ObjectResourceIterator(iterator, getBaseUrl(), manager);
            }
        }
    }

    /**
     * pageOffset and pageResults are ignored; the result is the same as the two-argument call.
     */
    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope,
                                           int pageOffset, int pageResults)
        throws DSException
        {
            String LOG_HEADER = LOG_CLASS_NAME+"children(classScope,pageOffset,pageResults): ";

            // Paging is not supported for objects; all children are returned.
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"Warning: Paging has not been implemented for object "+
                              "resource. Returning all children.");
            }
            return children(selectList, classScope);
        }

    /**
     * Prepares a search result for bulk property retrieval. processRequestList is called with
     * createSelectSet false and its return value is not used. The loop then collects every result
     * handle and widens the destination link and count type sets with the container source types
     * of the result classes. Finally it returns an iterator that carries those handles and sets.
     */
    public HttpXmlResultResourceIterator getResultIterator(DSResultIterator iterator,
                                                           List requestPropNames) throws DSException
    {
        long startTime = System.currentTimeMillis();
        String LOG_HEADER = LOG_CLASS_NAME+"getResultIterator: ";

        // Collect the properties that need to be processed for the search results
        processRequestList(requestPropNames, false, null);

        // The handle array is sized from iterator.size() and filled by the loop in result order,
        // so it relies on that size matching the number of items the iterator yields.
        DSHandle[] dshaBulkHandles = new DSHandle[iterator.size()];
        HashSet hsDestLinkTypes = getDestLinkTypes();
        HashSet hsDestCountTypes = getDestCountTypes();
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"BEFORE: Number of Dest Link Types: "+hsDestLinkTypes.size());
            _dscLog.debug(LOG_HEADER+"BEFORE: Number of Dest Count Types: "+hsDestCountTypes.size());
        }
        DSObject childObject;
        int index = 0;
        DSClass dsclass;
        while (iterator.hasNext()) {
            childObject = iterator.nextObject().getObject();
            dshaBulkHandles[index++] = childObject.getHandle();

            dsclass = childObject.getDSClass();
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"DSClass of this childObject: "+dsclass.getName());
            }
            // Objects whose class name is Document contribute no types. For any other class, every
            // container source type goes into both sets, so later link and count queries cover the
            // same types. The sets drop duplicates, so ten results of one class add its types only
            // once.
            if (!"Document".equals(dsclass.getName())) {
                String[] saDestTypes = dsclass.getContainerSourceFor();
                if (saDestTypes.length > 0) {
                    for (int i=0; i<saDestTypes.length; i++) {
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER+"Adding Dest Type: "+saDestTypes[i]);
                        }
                        hsDestLinkTypes.add(saDestTypes[i]);
                        hsDestCountTypes.add(saDestTypes[i]);
                    }
                }
            }
        }
        // The widened sets are written back to the wrapped resource, where processDestBulkData and
        // processMemberLengthBulkData read them.
        setDestLinkTypes(hsDestLinkTypes);
        setDestCountTypes(hsDestCountTypes);
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Number of bulk handles: "+dshaBulkHandles.length);
            _dscLog.debug(LOG_HEADER+"AFTER: Number of Dest Link Types: "+hsDestLinkTypes.size());
            _dscLog.debug(LOG_HEADER+"AFTER: Number of Dest Count Types: "+hsDestCountTypes.size());
        }
        // The first pass consumed the iterator; reset lets the returned iterator walk the results
        // again from the first item.
        iterator.reset();

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to process the Search ResultIterator is "+elapsedTime);
            }
        }
        HashSet hsLinkProps = getLinkProps();
        return new HttpXmlResultResourceIterator(iterator, getBaseUrl(), manager,
                                                 dshaBulkHandles, hsLinkProps, hsDestLinkTypes, hsDestCountTypes);

    }

    /**
     * Delegates entirely to WebdavUtils, passing this resource and the session of the inner
     * object. The inner object must exist for the session lookup to succeed.
     */
    public DSSelectSet processRequestList(List requestPropNames, boolean createSelectSet, PropertyQualifier propQualifier)
        throws DSException
    {
        DSSelectSet dsSelectSet = WebdavUtils.processRequestList(
            this,
            ((ObjectResource)webdavResource).getInnerObject().getSession(),
            requestPropNames,
            createSelectSet,
            propQualifier);
        return dsSelectSet;
    }

    /**
     * Runs one destination link-pair query over all bulk handles and splits the pairs by link
     * type. Owner, lockedBy and modifiedBy pairs go into maps from source handle to the linked
     * user. Every other type is appended to a per-handle child list. Only the maps whose property
     * names appear in the link props are stored in the bulk data map, which is returned in every
     * case, including early exits and query failures.
     */
    protected HashMap processDestBulkData(DSHandle[] dshaBulkHandles, DSObject dsobject) {
        String LOG_HEADER = LOG_CLASS_NAME+"processDestBulkData: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Processing Destination Bulk Data...");
        }
        long startTime = System.currentTimeMillis();
        HashMap hmBulkData = getBulkData();

        HashSet hsLinkProps = getLinkProps();
        HashSet hsDestLinkTypes = getDestLinkTypes();

        // Both sets are needed, one to build the query and the other to choose which maps are
        // stored. If either is null, the bulk data is returned unchanged.
        if (hsLinkProps == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"ERROR: Link Props is null");
            }
            return hmBulkData;
        }
        if (hsDestLinkTypes == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"ERROR: Dest Link Types is null");
            }
            return hmBulkData;
        }

        String[] destinationLinkTypes = (String[])hsDestLinkTypes.toArray(new String[hsDestLinkTypes.size()]);
        if (_dscLog.isDebugEnabled()) {
            if (destinationLinkTypes.length == 0) {
                _dscLog.debug(LOG_HEADER+"WARNING: No destination links");
            } else {
                _dscLog.debug(LOG_HEADER+"Processing Destination Bulk Data for "
                              +dsobject.getHandle()+" with "+hsLinkProps.size()+" linked properties and with "
                              +destinationLinkTypes.length+" link types");
                for (int i=0; i<destinationLinkTypes.length;i++) {
                    _dscLog.debug(LOG_HEADER+"Destination Link: "+destinationLinkTypes[i]);
                }
            }
        }
        DSLinkIterator destinationLinks = null;
        try {
            // The select set asks only for title and user name fields, which is what the dsrefs
            // built from owners, modifiers and children need.
            destinationLinks = dsobject.getSession().getDestinationsLinkPairs(dshaBulkHandles, destinationLinkTypes, 1, null,
                                              new DSSelectSet(new String[]{"title", "username", "last_name", "first_name"}));


            HashMap hmOwners      = new HashMap();
            HashMap hmLockOwners  = new HashMap();
            HashMap hmModifiers   = new HashMap();
            HashMap hmChildren    = new HashMap();

            ArrayList alChildrenObjects = null;

            while (destinationLinks.hasNext()) {
                DSLinkItem dsLinkItem = destinationLinks.nextObject();

                // A second owner, lockedBy or modifiedBy pair for the same handle replaces the
                // first, because each map keeps one user per handle. The cast requires these
                // linked objects to be users.
                if ("owner".equals(dsLinkItem.getlinkType())) {
                    hmOwners.put(dsLinkItem.getHandle(), (DSUser)dsLinkItem.getLinkedObject());
                } else if ("lockedBy".equals(dsLinkItem.getlinkType())) {
                    hmLockOwners.put(dsLinkItem.getHandle(), (DSUser)dsLinkItem.getLinkedObject());
                } else if ("modifiedBy".equals(dsLinkItem.getlinkType())) {
                    hmModifiers.put(dsLinkItem.getHandle(), (DSUser)dsLinkItem.getLinkedObject());
                } else {
                    // Child lists accumulate. For example, two pairs from handle H of a container
                    // type give H a list of two objects, in iterator order.
                    DSHandle dsh = dsLinkItem.getHandle();
                    if (hmChildren.containsKey(dsh)) {
                        alChildrenObjects = (ArrayList)hmChildren.get(dsh);
                    } else {
                        alChildrenObjects = new ArrayList();
                    }
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Link Type: "+dsLinkItem.getlinkType());
                        _dscLog.debug(LOG_HEADER+"Adding a child object for "+dsLinkItem.getLinkedObjectHandle());
                    }
                    alChildrenObjects.add(dsLinkItem.getLinkedObject());
                    hmChildren.put(dsh, alChildrenObjects);
                }
            }

            // A map is published only for a requested property; a property missing from the link
            // props still finds no key in bulk data afterwards.
            if (hsLinkProps.contains("entityowner")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"Setting BULK DATA for OWNER");
                }
                hmBulkData.put("entityowner", hmOwners);
            }
            if (hsLinkProps.contains("lockdiscovery")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"Setting BULK DATA for LOCK_DISCOVERY");
                }
                hmBulkData.put("lockdiscovery", hmLockOwners);
            }
            if (hsLinkProps.contains("modified_by")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"Setting BULK DATA for MODIFIED_BY");
                }
                hmBulkData.put("modified_by", hmModifiers);
            }
            if (hsLinkProps.contains("children")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"Setting BULK DATA for CHILDREN");
                }
                hmBulkData.put("children", hmChildren);
            }
        } catch (DSException dse) {
            // A query failure is logged and the maps built so far are dropped, so the caller gets
            // the bulk data without any new keys.
            _dscLog.error(LOG_HEADER+"ERROR: exception while getting destination links. REASON: "+dse.getMessage());
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to process the destination bulk data is "+elapsedTime);
            }
        }
        return hmBulkData;
    }

    /**
     * Counts destinations per bulk handle over the destination count types in one call, and stores
     * the counts as Integer values keyed by handle under memberlength. Nothing is stored when the
     * type set is null or empty or the call fails; the bulk data map is returned in each case.
     */
    protected HashMap processMemberLengthBulkData(DSHandle[] dshaBulkHandles, DSObject dsobject) {
        String LOG_HEADER = LOG_CLASS_NAME+"processMemberLengthBulkData: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Processing Member Length Bulk Data...");
        }
        long startTime = System.currentTimeMillis();
        HashMap hmBulkData = getBulkData();

        HashSet hsDestCountTypes = getDestCountTypes();

        if (hsDestCountTypes == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"ERROR: DestCountTypes is null");
            }
            return hmBulkData;
        }

        String[] destinationLinkTypes = (String[])hsDestCountTypes.toArray(new String[hsDestCountTypes.size()]);
        if (_dscLog.isDebugEnabled()) {
            if (destinationLinkTypes.length == 0)
                {
                    _dscLog.debug(LOG_HEADER+"WARNING: No MemberLength links");
                } else {
                    _dscLog.debug(LOG_HEADER+"Processing MEMBERLENGTH Bulk Data for "+dsobject.getHandle()
                                  +" with "+destinationLinkTypes.length+" types");
                    for (int i=0;i<destinationLinkTypes.length;i++) {
                        _dscLog.debug(LOG_HEADER+"MemberLength type: "+destinationLinkTypes[i]);
                    }
                }
        }

        try {
            // The count query runs only with at least one type; with none, memberlength stays
            // absent from bulk data.
            if (destinationLinkTypes.length > 0) {
                DSCountIterator dsciCounts = dsobject.getSession().getDestinationCounts(dshaBulkHandles,
                                                                                        destinationLinkTypes);
                HashMap hmCountItems = new HashMap();
                DSCountItem dsciCount;
                while (dsciCounts.hasNext()) {
                    dsciCount = (DSCountItem)dsciCounts.nextCountItem();
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Putting count of "+dsciCount.getCount()+" for "+dsciCount.getHandle());
                    }
                    // If the iterator yields two items for one handle, the later count replaces
                    // the earlier one.
                    hmCountItems.put(dsciCount.getHandle(),new Integer(dsciCount.getCount()));
                }
                hmBulkData.put("memberlength", hmCountItems);
            }
        } catch (DSException dse) {
            _dscLog.error(LOG_HEADER+"ERROR: exception while getting member counts. REASON: "+dse.getMessage());
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to process the member length bulk data is "+elapsedTime);
            }
        }
        return hmBulkData;
    }

    /**
     * Object resources report Object as their base class name; the four-argument constructor
     * prints it in its debug log.
     */
    public String getBaseClassname()
    {
        return "Object";
    }

    /**
     * Return value for a property.
     */
    public Element get(String name, Document doc)
        throws DSAuthorizationException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME+"get: ";
        Element element = null;
        // Each branch below builds an element named after the property and returns it; names not
        // handled here go to the superclass get.
        DSObject dsobject = ((ObjectResource)webdavResource).getInnerObject();

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"CALLED -- name: "+name);
        }
        // When the config enables WebDAV titles, both displayname and title return the object
        // title. This check runs before every other name.
        if (_httpXmlConfig != null) {
            if (_httpXmlConfig.getEnableWebdavTitles() &&
               ("displayname".equals(name) || "title".equals(name))) {
                element = doc.createElement(name);
                element.appendChild(createEncodedElement(doc, name, dsobject.getTitle()));
                return element;
            }
        }
        // handle yields a dsref that points at the object itself.
        if ("handle".equals(name)) {
            element = doc.createElement(name);
            element.appendChild(createDSRef(dsobject, doc));
            return element;
        }
        if ("entityowner".equals(name)) {
            long startTime = System.currentTimeMillis();
            element = doc.createElement(name);

            // With bulk handles, the owner comes from the cached entityowner map. The first such
            // lookup runs processDestBulkData for all handles and stores the result through
            // setBulkData, so later resources in the same batch reuse it.
            DSHandle[] dshaBulkHandles = getBulkHandles();

            DSLoginPrincipal principal = null;
            if (dshaBulkHandles != null) {
                HashMap hmBulkData  = getBulkData();
                HashMap hmOwners    = null;
                if (_dscLog.isDebugEnabled() && (hmBulkData == null)) {
                    _dscLog.debug(LOG_HEADER+"ERROR: hmBulkdata is NULL");
                }
                if (!hmBulkData.containsKey("entityowner")) {
                    hmBulkData = processDestBulkData(dshaBulkHandles, dsobject);
                    // Need to set the hmBulkData for all the targets
                    setBulkData(hmBulkData);
                }
                hmOwners = (HashMap)hmBulkData.get("entityowner");
                // A handle absent from the owners map, or a missing map, leaves principal null and
                // the element empty.
                if (hmOwners != null) {
                    principal = (DSUser)hmOwners.get(dsobject.getHandle());
                }

            } else {
                // Without bulk handles, the owner is fetched for this object alone. A DSException
                // is logged and yields an empty element instead of failing the request.
                try {
                    principal = dsobject.getOwner(new DSSelectSet(new String[]{"title","username","first_name","last_name"}));
                } catch (DSException dse) {
                    _dscLog.debug(LOG_HEADER+"ERROR: exception while getting owner. REASON: "+dse.getMessage());
                }
            }
            if (principal != null) {
                element.appendChild(createDSRef(principal, doc));
            }
            if (_dscLog.isTraceEnabled()) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime > 0) {
                    _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property ["
                                  +name+"] is "+elapsedTime);
                }
            }
            return element;
        } else if ("modified_by".equals(name)) {
            long startTime = System.currentTimeMillis();
            element = doc.createElement(name);

            DSHandle[] dshaBulkHandles = getBulkHandles();

            DSLoginPrincipal principal = null;
            // Uses the same bulk caching as entityowner, keyed under modified_by.
            if (dshaBulkHandles != null) {
                HashMap hmBulkData  = getBulkData();
                HashMap  hmModifiers = null;
                if (!hmBulkData.containsKey("modified_by"))
                    {
                        hmBulkData = processDestBulkData(dshaBulkHandles, dsobject);
                        // Need to set the hmBulkData for all the targets
                        setBulkData(hmBulkData);
                    }
                hmModifiers = (HashMap)hmBulkData.get("modified_by");
                if (hmModifiers != null && hmModifiers.containsKey(dsobject.getHandle())) {
                    principal = (DSUser)hmModifiers.get(dsobject.getHandle());
                }

            } else {
                // Unlike the owner branch, a DSException from this single-object lookup is not
                // caught and propagates to the caller.
                principal = dsobject.getModifiedBy(new DSSelectSet(new String[]{"title","username","first_name","last_name"}));
            }
            if (principal != null) {
                element.appendChild(createDSRef(principal, doc));
            }

            if (_dscLog.isTraceEnabled()) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime > 0) {
                    _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property ["
                                  +name+"] is "+elapsedTime);
                }
            }
            return element;
        } else if ("paths_to_root".equals(name)) {
            element = doc.createElement(name);

            // An object that is not a root and has no parents is an orphan
            boolean isOrphan = !dsobject.getIsRoot() && (dsobject.getParentCount() == 0);
            // The attribute is written before the path elements are appended, so it describes the
            // object itself; the last entry of each path carries its own isOrphan.
            element.setAttribute("isOrphan", isOrphan ? "1" : "0");

            return getPathsToRoot(dsobject, element);

        } else if ("parents".equals(name)) {

            element = doc.createElement(name);
            return getParents(dsobject, element);

        } else if ("children".equals(name)) {

            element = doc.createElement(name);
            return getChildren(dsobject, element);

        } else if ("private".equals(name)) {
            long startTime = System.currentTimeMillis();
            element = doc.createElement(name);
            // The loop has no break, so if several entries match the principal returned for domain
            // principal 1002, the last one's permissions are used. With no match, permissions stay
            // 0.
            DSAclEntry[] acl = dsobject.getAclEntries();
            int permissions = 0;
            for (int i=0; i<acl.length; i++) {
                if (acl[i].principal.equals(dsobject.getSession().getDomainPrincipal(1002))) {
                    permissions = acl[i].permissions;
                }
            }
            // A private child with value 1 is added only when bit 8 is clear; setAcl maps the
            // search tag to that bit. For example, permissions 6 give private and 14 do not. A
            // non-private object yields an empty element.
            if ((permissions & 8) != 8) {
                element.appendChild(createEncodedElement(doc, "private", "1"));
            }
            if (_dscLog.isTraceEnabled()) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime > 0) {
                    _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property ["
                                  +name+"] is "+elapsedTime);
                }
            }
            return element;
        } else if (name.startsWith("link#")) {
            // Names have the form link#type#direction. For example, link#owner#null gives link
            // type owner and the default direction destination. A link type of the literal text
            // null returns no element.
            String[] temp = name.split("#");
            String linkType = temp[1];
            String direction = temp[2];
            element = doc.createElement(linkType);
            if ("null".equals(linkType)) {
                return null;
            }
            if ("null".equals(direction)) {
                direction = "destination";
            }
            return getLinks(linkType, direction, element, dsobject);
        } else {
            return super.get(name, doc);
        }
    }

    /**
     * Returns null, not an empty element, when the link type is unknown to the session, when its
     * lookup throws, or when direction is neither destination nor source. Otherwise it records the
     * direction as an attribute and appends the linked objects as dsrefs with titles.
     */
    protected Element getLinks(String linkType, String direction, Element element, DSObject dsobject)
        throws DSAuthorizationException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getLinks: ";

        long startTime = System.currentTimeMillis();

        DSLinkDesc ld = null;
        try {
            ld = dsobject.getSession().getLinkDesc(linkType);
        } catch (DSException ex) {
            return null;
        }
        if (ld == null) {
            return null;
        }

        element.setAttribute("direction", direction);

        if (direction.equals("destination")) {
            appendDSRef(dsobject.getDestinations(linkType, 1, new DSSelectSet("title")), element);
        } else if (direction.equals("source")) {
            appendDSRef(dsobject.getSources(linkType, false, new DSSelectSet("title")), element);
        } else {
            return null;
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to PROCESS LINKS is "+elapsedTime);
            }
        }
        return element;
    }

    /**
     * Dispatches an incoming property by element name. The links check uses the parent node's
     * name, so any element whose parent is named links is treated as a link type name.
     */
    public boolean set(Element property)
        throws DSException, IllegalArgumentException, DSAuthorizationException {
        String LOG_HEADER = LOG_CLASS_NAME+"set: ";
        String propertyName = XmlUtils.getElementName(property);
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"CALLED -- name: "+propertyName);
        }


        // When titles are not enabled, this block only logs and falls through to the chain below,
        // which ends in the wrapped resource's set for displayname and title.
        if ("displayname".equals(propertyName) ||
                   "title".equals(propertyName))
            {
                /* When webdav titles are enabled in the config the title is set directly,
                 * otherwise the property is passed on to the wrapped resource.
                 */
                if ((_httpXmlConfig != null) && _httpXmlConfig.getEnableWebdavTitles())
                    {
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER+"Setting DISPLAY_NAME or title via the HttpXml setDisplayName method");
                        }
                        return setDisplayName(property);
                    }
                else
                    {
                        if (_dscLog.isDebugEnabled()) {
                            if (_httpXmlConfig == null) {
                                _dscLog.debug(LOG_HEADER+"ERROR: Webdav config is NULL");
                            }
                            _dscLog.debug(LOG_HEADER+"Setting DISPLAY_NAME or title via the ObjectResource set");
                        }
                    }
            }

        // The result of setAcl is not passed on; this branch returns false whether or not the ACL
        // was replaced, and exceptions from setAcl still propagate.
        if ("acl".equals(propertyName)) {
            setAcl(property);
            return false;
        } else if ("private".equals(propertyName)) {
            return setPrivate(property);
        } else if ("entityowner".equals(propertyName)) {
            return setOwner(property);
        } else if ("setroot".equals(propertyName)) {
            return setRoot(property);
        } else if (property.getParentNode().getNodeName().equals("links")) {
            return setLink(property);
        } else {
            return webdavResource.set(property);
        }
    }

    /**
     * Adds links of the type named by the element, in the direction given by its direction
     * attribute, to every object referenced by a dsref. getElementsByTagName searches all
     * descendants, not just direct children. At least one dsref is required. A direction other
     * than source or destination adds nothing but still returns true.
     */
    protected boolean setLink(Element linkElement) throws DSException {
        String linkType = linkElement.getNodeName();
        String direction = linkElement.getAttribute("direction");

        DSObject dsobject = webdavResource.getInnerObject();
        DSLinkDesc ld = dsobject.getSession().getLinkDesc(linkType);
        NodeList dsref = linkElement.getElementsByTagName("dsref");

        if (dsref == null || dsref.getLength() == 0) {
            throw new DSException(DSException.INVALID_DATA, "<dsref> is missing.");
        }

        DSObject[] objs = new DSObject[dsref.getLength()];
        for (int i=0; i<dsref.getLength(); i++) {
            Element dsrefElement = (Element)dsref.item(i);
            // The first occurrence of File in the handle text is replaced by Document before
            // lookup, so handles written with File resolve as Document handles.
            String handle = dsrefElement.getAttribute("handle").replaceFirst("File", "Document");
            DSObject obj = dsobject.getSession().getObject(new DSHandle(handle));
            _dscLog.debug("set link "+linkType+" "+direction+" "+handle);
            objs[i] = obj;
        }

        // When no sources of this type exist, a single-source type receives only objs[0] and any
        // further dsrefs are ignored; a multi-source type receives them all.
        if ("source".equals(direction)) {
            if (dsobject.getSourceCount(linkType, false) <= 0) {
                if (ld.hasMultiSources()) {
                    dsobject.addSources(linkType, objs);
                } else {
                    dsobject.addSource(linkType, objs[0]);
                }
            } else {
                // An existing link is only extended when the type allows multiple sources.
                // Otherwise READONLY_LINK is thrown instead of replacing the link.
                if (ld.hasMultiSources()) {
                    dsobject.addSources(linkType, objs);
                } else {
                    String msg = "Linktype "+linkType+" exists and not allow multiple sources or is read only.";
                    _dscLog.debug(msg);
                    throw new DSException(DSException.READONLY_LINK, msg);
                }
            }
        } else if ("destination".equals(direction)) {
            // Mirrors the source case, using destination counts and the multi-destination check.
            if (dsobject.getDestinationCount(linkType, 1) <= 0) {
                if (ld.hasMultiDestinations()) {
                    dsobject.addDestinations(linkType, objs);
                } else {
                    dsobject.addDestination(linkType, objs[0]);
                }
            } else {
                if (ld.hasMultiDestinations()) {
                    dsobject.addDestinations(linkType, objs);
                } else {
                    String msg = "Linktype "+linkType+" exists and not allow multiple destinations or is read only.";
                    _dscLog.debug(msg);
                    throw new DSException(DSException.READONLY_LINK, msg);
                }
            }
        }

        return true;
    }

    /**
     * Takes the handle of the first element child of the owner element and makes the referenced
     * user the owner. Returns false when there are no children, no element child or no inner
     * object. The handle must resolve to a DSUser for the cast to succeed, and failures from
     * setOwner propagate.
     */
    private final boolean setOwner(Element ownerElement)
        throws DSAuthorizationException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"setOwner: ";
        String handle = null;
        if (ownerElement.hasChildNodes()) {
            // The first element child is taken as the dsref element. Whitespace text before it is
            // skipped.
            Node dsrefNode = ownerElement.getFirstChild();
            while (dsrefNode != null && dsrefNode.getNodeType() != Node.ELEMENT_NODE) {
                dsrefNode = dsrefNode.getNextSibling();
            }
            if (dsrefNode == null) {
                _dscLog.debug(LOG_HEADER+"ERROR: EntityOwner node has no dsref element.");
                return false;
            }
            Element dsrefElement = (Element)dsrefNode;
            handle = dsrefElement.getAttribute("handle");
            if (handle == null) {
                // Log error that data does not have a handle and return false
                _dscLog.debug(LOG_HEADER+"ERROR: No handle reference in data");
                return false;
            }
        } else {
            // Owner element has no dsref child
            _dscLog.debug(LOG_HEADER+"ERROR: EntityOwner node has no children. Must have a dsref node.");
            return false;
        }
        // The cast and lookup are wrapped so that a missing or unexpected wrapped resource ends in
        // false instead of an exception.
        DSObject dsobject = null;
        try {
            dsobject = ((ObjectResource)webdavResource).getInnerObject();
        } catch (Exception e) {
            _dscLog.debug(LOG_HEADER+"ERROR: Unable to obtain object. Reason: "+e.getMessage());
        }
        if (dsobject == null) {
            return false;
        }

        DSUser principal = (DSUser)dsobject.getSession().getObject(new DSHandle(handle));
        dsobject.setOwner(principal);
        return true;
    }



    /**
     * Adds or removes the object as a root through the session's admin session. Only a first child
     * whose node value is exactly 1 requests a root; a missing child, 0 or any other text requests
     * removal.
     */
    private final boolean setRoot(Element rootElement) throws DSAuthorizationException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME+"setRoot: ";
        DSObject dsobject = null;

        try {
            dsobject = ((ObjectResource)webdavResource).getInnerObject();
        } catch (Exception e) {
            _dscLog.debug(LOG_HEADER+"ERROR: Unable to obtain object. Reason: "+e.getMessage());
        }
        if (dsobject == null) {
            return false;
        }

        String value = null;
        boolean addRoot = false;

        if (rootElement.hasChildNodes()) {
            value = rootElement.getFirstChild().getNodeValue();
            if ("1".equals(value)) {
                addRoot = true;
            }
        }

        boolean isRoot = dsobject.getIsRoot();
        // If the current state already matches the request, nothing is changed and true is
        // returned, so repeating a request changes nothing.
        if ((addRoot && isRoot) || (!addRoot && !isRoot)) {
            if (addRoot) {
                _dscLog.debug(LOG_HEADER+"Already set [isRoot: "+isRoot+"]");
            } else {
                _dscLog.debug(LOG_HEADER+"Already reset [isRoot: "+isRoot+"]");
            }
            return true;
        }

        DSAdminSession adminSession = dsobject.getSession().getAdminSession();
        if (addRoot) {
            _dscLog.debug(LOG_HEADER+"Adding object as root");
            adminSession.addRoot(dsobject);
        } else {
            _dscLog.debug(LOG_HEADER+"Removing object as root");
            adminSession.removeRoot(dsobject);
        }

        return true;
    }

    /**
     * Replaces the ACL of the object with the ACE entries contained in the given property element.
     */
    private final boolean setAcl(Element aclElement)
        throws DSAuthorizationException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME+"setAcl: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Attempting to set ACL...");
        }
        DSObject dsobject = webdavResource.getInnerObject();
        // The entries gathered here become the complete list passed to replaceAclEntries.
        ArrayList dsAclEntries = new ArrayList();

        DSHandle dshandle;
        String aceChildNodetag;
        Element dsrefElement;
        NodeList aceChildNodes;
        String permissionElementTag;
        // cascade and strictHierarchy are shared by all ACEs: a flag element in any one ACE turns
        // the option on for the whole replacement.
        boolean cascade         = false;
        boolean strictHierarchy = false;

        NodeList aceNodes = aclElement.getChildNodes();

        for (int i = 0; i < aceNodes.getLength(); i++) {

            // The permissions, principal handle and implicitSearch are reset for each ACE, so
            // values from one ACE never carry into the next.
            int permissions = 0;
            dshandle        = null;

            Node aceNode = aceNodes.item(i);
            // Search is implicit by default; an explicit SEARCH permission in the ACE overrides it
            boolean       implicitSearch = true;
            switch (aceNode.getNodeType()) {

            case Node.ELEMENT_NODE: {
                aceChildNodes = aceNode.getChildNodes();

                for (int j = 0; j < aceChildNodes.getLength(); j++) {
                    Node aceChildNode = aceChildNodes.item(j);

                    switch (aceChildNode.getNodeType()) {

                    case Node.ELEMENT_NODE: {
                        aceChildNodetag = XmlUtils.getElementName((Element) aceChildNode);
                        if ("principal".equals(aceChildNodetag)) {
                            dsrefElement = null;
                            // The first element child of the principal is the dsref element.
                            // Whitespace text before it is skipped.
                            Node dsrefNode = aceChildNode.getFirstChild();
                            while (dsrefNode != null && dsrefNode.getNodeType() != Node.ELEMENT_NODE) {
                                dsrefNode = dsrefNode.getNextSibling();
                            }
                            if (dsrefNode != null) {
                                dsrefElement = (Element)dsrefNode;
                                dshandle = new DSHandle(dsrefElement.getAttribute("handle"));
                            } else {
                                // Principal element has no dsref child
                                _dscLog.debug(LOG_HEADER+"ERROR: Principal element has no dsref element");
                                // A principal without a dsref element aborts the whole update with
                                // false, before any entry is applied.
                                return false;
                            }
                        } else if ("cascade".equals(aceChildNodetag)) {
                            cascade = true;
                        } else if ("stricthierarchy".equals(aceChildNodetag)) {
                            strictHierarchy = true;
                        } else {
                            // Any other child element is read as a container of permission
                            // elements. Nodes that are not elements, such as whitespace, are skipped.
                            NodeList permissionNodes = aceChildNode.getChildNodes();

                            for (int k = 0; k < permissionNodes.getLength(); k++) {
                                Node permissionNode = permissionNodes.item(k);
                                if (permissionNode.getNodeType() != Node.ELEMENT_NODE) {
                                    continue;
                                }

                                permissionElementTag = XmlUtils.getElementName((Element) permissionNode);
                                // Each recognised tag ORs in one bit: readobject 4, readlinked
                                // 0x20, readhistory 0x40, writeobject 2, writelinked 0x10, search
                                // 8, manage 1. For example, readobject and writelinked give 4|0x10
                                // = 0x14, which is 20. Unknown tags are logged and ignored.
                                if ("readobject".equals(permissionElementTag)) {
                                    permissions = permissions | 4;
                                } else if ("readlinked".equals(permissionElementTag)) {
                                    permissions = permissions | 0x20;
                                } else if ("readhistory".equals(permissionElementTag)) {
                                    permissions = permissions | 0x40;
                                } else if ("writeobject".equals(permissionElementTag)) {
                                    permissions = permissions | 2;
                                } else if ("writelinked".equals(permissionElementTag)) {
                                    permissions = permissions | 0x10;
                                } else if ("search".equals(permissionElementTag)) {
                                    permissions = permissions | 8;
                                    implicitSearch = false;
                                } else if ("manage".equals(permissionElementTag)) {
                                    permissions = permissions | 1;
                                } else {
                                    _dscLog.debug(LOG_HEADER+"No match against defined permission constants for "+permissionElementTag);
                                }
                            }
                        }
                        break; }

                    case Node.TEXT_NODE: {
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER+"TEXT NODE: not processing ACL for this node: "+aceChildNode.getLocalName());
                        }
                        break; }

                    default:
                        break;
                    }
                }
                break; }

            case Node.TEXT_NODE: {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"TEXT NODE: not processing ACL for this node: "+aceNode.getLocalName());
                }
                break; }

            default:
                break;
            }

            // An ACE becomes an entry only if it named a principal. Several ACEs for the same
            // principal each become a separate entry.
            if (dshandle != null) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"Setting ACL for "+dshandle.toString());
                }
                // With implicit search, granting readobject also grants search, so 20 becomes 28.
                // Without readobject, search is kept only if the principal already has bit 8 on
                // the object, as read through getPermissions. An explicit search tag skips this
                // step and keeps exactly the bits given.
                if (implicitSearch) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Using implicit search settings.");
                    }
                    if ((permissions & 4) == 4) {
                        permissions = permissions | 8;
                    } else {
                        DSPrincipal p = (DSPrincipal) dsobject.getSession().getObject(dshandle);
                        int oldPermissions = (dsobject.getPermissions(p));
                        if ((oldPermissions & 8) == 8) {
                            permissions = permissions | 8;
                        }
                    }
                }
                dsAclEntries.add(new DSAclEntry(dshandle, permissions));
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"No principle provided, skipping ACE entry.");
                }
            }
        }

        DSAclEntry[] entries = (DSAclEntry[])dsAclEntries.toArray(new DSAclEntry[dsAclEntries.size()]);

        try {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"Attempting to replace ACL Entries with " +
                              " cascade: "+cascade+", strictHierarchy: "+strictHierarchy);
            }
            // When no ACE named a principal, a zero-length array is passed.
            dsobject.replaceAclEntries(entries, cascade, strictHierarchy);
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"ACL Entries Replaced.");
            }
        } catch (DSAuthorizationException ex) {
            _dscLog.error(LOG_HEADER+"Unable to replace ACL. Insufficient Access Rights to change the ACL");
            throw ex;
        } catch (DSException e) {
            // ACCESS_DENIED is reported as 401 and ATTEMPT_TO_MODIFY_REQUIRED_ACL as 403. Every other
            // DSException becomes a bare DSException(AUTH_UNSPECIFIED_PROBLEM), and the original
            // message goes only to the log.
            if (e.errorCode == DSException.ACCESS_DENIED) {
                _dscLog.error(LOG_HEADER+"Unable to replace ACL. User does not sufficient access rights to replace ACL entries");
                throw new DSAuthorizationException(401, "User does not sufficient access rights to replace ACL entries");
            } else if (e.errorCode == DSException.ATTEMPT_TO_MODIFY_REQUIRED_ACL) {
                _dscLog.error(LOG_HEADER+"Unable to replace ACL. User not allowed to modify required ACL on this resource");
                throw new DSAuthorizationException(403, "User not allowed to modify required ACL on this resource");
            }
            _dscLog.error(LOG_HEADER+"Unable to replace ACL. Reason: "+e.getMessage());
            throw new DSException(DSException.AUTH_UNSPECIFIED_PROBLEM);
        }
        return true;
    }



    /**
     * Sets privacy by toggling bit 8, the search bit in setAcl's mapping, on the first ACL entry
     * for domain principal 1002. Value 0 clears privacy and 1 sets it. An element with no child
     * node counts as 0, and any other value returns false.
     */
    private final boolean setPrivate(Element privateNode) throws DSAuthorizationException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME+"setPrivate: ";
        DSObject dsobject = webdavResource.getInnerObject();
        String value = null;
        if (privateNode.hasChildNodes()) {
            value = privateNode.getFirstChild().getNodeValue();
        } else {
            value = "0";
        }
        // See if the object already has an all_users line in the acl
        DSAclEntry[] oldEntries = dsobject.getAclEntries();
        boolean allUsersFound = false;
        int allUsersIndex = 0;
        int oldPermissions = 0;
        for (int i=0; i<oldEntries.length; i++) {
            if (dsobject.getSession().getDomainPrincipal(1002).equals(oldEntries[i].principal)) {
                oldPermissions = oldEntries[i].permissions;
                allUsersIndex = i;
                allUsersFound = true;
                break;
            }
        }

        int newPermissions = 0;
        // Worked example: old permissions 6 with value 0 become 6|8 = 14, and old 14 with value 1
        // become 14 & ~8 = 6. When the state already matches, true is returned without writing.
        if ("0".equals(value)) {
            if ((oldPermissions & 8) == 8) {
                // Search is already allowed so just return TRUE
                _dscLog.debug(LOG_HEADER+"INFO: Privacy is FALSE, Search is already anyone.");
                return true;
            } else {
                newPermissions = oldPermissions | 8;
            }
        } else if ("1".equals(value)) {
            // With no matching entry the old permissions count as 0, so value 1 returns true at
            // once and no entry is added.
            if ((oldPermissions & 8) == 0) {
                _dscLog.debug(LOG_HEADER+"INFO: Privacy is TRUE, Search is already access list only.");
                return true;
            } else {
                newPermissions = oldPermissions & (~8);
            }
        } else {
            _dscLog.debug(LOG_HEADER+"ERROR: Bad value for private: "+value);
            return false;
        }

        DSAclEntry newAllUsers = new DSAclEntry(dsobject.getSession().getDomainPrincipal(1002), newPermissions);
        // An existing entry is replaced in place; otherwise a copy of the ACL one element longer
        // gets the new entry at the end. Either way the full list is written back with cascade and
        // strictHierarchy off.
        if (allUsersFound) {
            oldEntries[allUsersIndex] = newAllUsers;
            dsobject.replaceAclEntries(oldEntries, false, false);
        } else {
            DSAclEntry[] newEntries = new DSAclEntry[oldEntries.length+1];
            for (int i=0; i<oldEntries.length; i++) {
                newEntries[i] = oldEntries[i];
            }
            newEntries[newEntries.length-1] = newAllUsers;
            dsobject.replaceAclEntries(newEntries, false, false);
        }
        return true;
    }

    /**
     * Writes the title property from the element's first child, which must be a Text node;
     * whitespace-only text is still written. True is returned only when dsobject.set reports a
     * non-null previous value, so setting a title that had no prior value returns false even
     * though set was called.
     */
    private final boolean setDisplayName(Element property)
        throws DSAuthorizationException, IllegalArgumentException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME+"setDisplayName: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"CALLED");
        }
        String dsPropName = "title";

        DSObject dsobject = webdavResource.getInnerObject();

        Node valueNode = property.getFirstChild();
        if ((valueNode instanceof Text) == false) {
            if (_dscLog.isEnabledFor(DSLevel.WARN)) {
                _dscLog.warn(LOG_HEADER+"WARNING: Non-text value, not setting "+dsPropName);
            }
            return false;
        } else {
            Text text = (Text)valueNode;
            String value = text.getData();
            if (value != null) {
                Object oldValue = dsobject.set(dsPropName, value);
                if (oldValue != null) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Set "+dsPropName+" to new value: "+value);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saving is delegated entirely to the wrapped resource.
     */
    public void save() throws DSException, DSAuthorizationException {
        webdavResource.save();
    }


    /**
     * Delegates to the superclass implementation while keeping the method public here.
     */
    public Element createDSRef(DSObject obj, Document doc)
        throws DSException {
        return super.createDSRef(obj, doc);
    }

    /**
     * Appends the objects of the iterator to the parent element as dsrefs with titles, suitable for
     * inclusion in an xml property result.
     */
    protected Element appendDSRef(Iterator iterator, Element parentElement)
        throws DSException {
        // Used for the lists cached in bulk data; every item must be a DSObject or the cast fails.
        Document doc = parentElement.getOwnerDocument();
        while (iterator.hasNext()) {
            parentElement.appendChild(createDSRef((DSObject)iterator.next(), doc));
        }
        return parentElement;
    }

    /**
     * Appends the objects of the iterator to the parent element as dsrefs with titles, suitable for
     * inclusion in an xml property result.
     */
    protected Element appendDSRef(DSObjectIterator iterator, Element parentElement)
        throws DSException {
        // Used for the session iterators returned by getDestinations and getSources.
        Document doc = parentElement.getOwnerDocument();
        while (iterator.hasNext()) {
            parentElement.appendChild(createDSRef((DSObject)iterator.nextObject(), doc));
        }
        return parentElement;
    }

    /**
     * Returns whether the object has classification data.
     */
    protected boolean isClassified() {
        String LOG_HEADER = LOG_CLASS_NAME+"isClassified: ";
        boolean isClassified = false;
        DSObject dsobject = webdavResource.getInnerObject();
        if (dsobject != null) {
            try {
                // Returns true only when a classification helper exists and reports at least one
                // data entry. Any exception is logged and leaves the result false, as does a
                // missing inner object.
                DSClassificationHelper helper = dsobject.getSession().getRMSession().makeClassificationHelper(dsobject.getHandle());
                if (helper != null && helper.getAllData().length > 0) {
                    isClassified = true;
                }
                if (_dscLog.isDebugEnabled() && isClassified) {
                    _dscLog.debug(LOG_HEADER+dsobject.getHandle()+" is classifed.");
                }
            } catch (DSException e) {
                _dscLog.error(LOG_HEADER+"DSException while determining if "+dsobject.getHandle()+" is classified. "+
                              "Reason: "+e.getMessage());
            } catch (Exception e) {
                _dscLog.error(LOG_HEADER+"Exception while determining if "+dsobject.getHandle()+" is classified.");
                e.printStackTrace();
            }
        }
        return isClassified;
    }

    public void setUrl(String sUrl)
    {
        webdavResource.setUrl(sUrl);
    }

    /**
     * Builds the URL from the current inner object's handle, passed through Patch.toFileHandle and
     * appended to baseUrl. It does not read the URL stored through setUrl.
     */
    public String getUrl() {
        String uri = webdavResource.getInnerObject().getHandle().toString();
        uri = Patch.toFileHandle(uri);
        return baseUrl + uri;
    }

    /**
     * Starts from the superclass names unless doLocalPropnamesOnly is set, substitutes an empty
     * set for null, then adds the six object property names unless excludeObjectProperties is set.
     * For example, with both flags true the result is an empty set. Names such as private and
     * paths_to_root are handled by get but not listed here.
     */
    public Set makePropNames(boolean excludeInstanceProperties)
    {
        Set propNameSet = null;
        if (!doLocalPropnamesOnly) {
            propNameSet = super.makePropNames(excludeInstanceProperties);
        }
        if (propNameSet == null) {
            propNameSet = new HashSet();
        }
        if (excludeObjectProperties) {
            return propNameSet;
        }
        propNameSet.add("handle");
        propNameSet.add("entityowner");
        propNameSet.add("parents");
        propNameSet.add("children");
        propNameSet.add("modified_by");
        propNameSet.add("setroot");

        return propNameSet;
    }


    /**
     * These accessors keep the link props, destination type sets, bulk handles and bulk data in
     * the wrapped resource, so every wrapper around the same WebdavResource sees the same state.
     */
    public void setLinkProps(HashSet hsLinkProps) {
        webdavResource.setLinkProps(hsLinkProps);
    }
    public HashSet getLinkProps() {
        return webdavResource.getLinkProps();
    }

    public void setDestCountTypes(HashSet hsDestCountTypes) {
        webdavResource.setDestCountTypes(hsDestCountTypes);
    }

    public HashSet getDestCountTypes() {
        return webdavResource.getDestCountTypes();
    }

    public void setDestLinkTypes(HashSet hsDestLinkTypes) {
        webdavResource.setDestLinkTypes(hsDestLinkTypes);
    }

    public HashSet getDestLinkTypes() {
        return webdavResource.getDestLinkTypes();
    }

    public void setBulkHandles(DSHandle[] dshaBulkHandles) {
        webdavResource.setBulkHandles(dshaBulkHandles);
    }

    public DSHandle[] getBulkHandles() {
        return webdavResource.getBulkHandles();
    }

    public void setBulkData(HashMap hmBulkData) {
        String LOG_HEADER = LOG_CLASS_NAME+"setBulkData: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Setting Bulkdata");
        }
        webdavResource.setBulkData(hmBulkData);
    }

    public HashMap getBulkData() {
        String LOG_HEADER = LOG_CLASS_NAME+"getBulkData: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Getting Bulkdata");
        }
        return webdavResource.getBulkData();
    }

    public void setInnerObject(DSObject dsoObj) {
        webdavResource.setInnerObject(dsoObj);
    }

    public DSObject getInnerObject() {
        return webdavResource.getInnerObject();
    }

    /**
     * Never returns null: a null set from makePropNames becomes an empty array.
     */
    public String[] getPropNames(boolean excludeInstanceProperties)
    {
        Set propNames = makePropNames(excludeInstanceProperties);
        if (propNames == null)
            return new String[0];
        else
            return (String[])propNames.toArray(new String[propNames.size()]);
    }

    public void setPropDescs(DSPropDesc[] propdescs)
    {
        webdavResource.setPropDescs(propdescs);
    }

    /**
     * Object resources report themselves as neither a collection, a mail message nor a workspace.
     */
    public boolean isCollection()
    {
        return false;
    }

    public boolean isMailMessage()
    {
        return false;
    }

    /**
     * RM licensing and RM user checks are answered by the wrapped resource.
     */
    public boolean isRMLicensed()
    {
        return webdavResource.isRMLicensed();
    }

    public boolean isRMUser()
    {
        return webdavResource.isRMUser();
    }

    public boolean isWorkspace()
    {
        return false;
    }

    /**
     * Client version and property attributes are stored on the wrapped resource.
     */
    public void setClientVersion(float clientVersion) {
        webdavResource.setClientVersion(clientVersion);
    }

    public float getClientVersion() {
        return webdavResource.getClientVersion();
    }

    public void setPropertyAttributes(Map propertyAttributes) {
        webdavResource.setPropertyAttributes(propertyAttributes);
    }

    public Map getPropertyAttributes() {
        return webdavResource.getPropertyAttributes();
    }

    /**
     * Chooses the bulk path whenever bulk handles are set; otherwise it computes paths for this
     * object alone.
     */
    protected Element getPathsToRoot(DSObject dsobject, Element element) throws DSException
    {
        DSHandle[] dshaBulkHandles = getBulkHandles();
        if (dshaBulkHandles != null) {
            return getPathsToRootBulk(dsobject, dshaBulkHandles, element);
        } else {
            return getPathsToRootSingle(dsobject, element);
        }
    }

    /**
     * Computes paths to root for all bulk handles at once, caches them in bulk data, and appends
     * only this object's paths to the element.
     */
    protected Element getPathsToRootBulk(DSObject dsobject, DSHandle[] dshaBulkHandles, Element element) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getPathsToRootBulk: ";
        long startTime = System.currentTimeMillis();

        ArrayList<ArrayList<DSObject>> alPathObjects = null;
        dsobject.getDSClass();

        if (dshaBulkHandles != null) {
            HashMap hmBulkData  = getBulkData();
            HashMap<DSHandle, ArrayList<ArrayList<DSObject>>> hmPathsToRoot = null;
            // A cached map is reused when one is present under paths_to_root.
            if (hmBulkData.containsKey("paths_to_root")) {
                hmPathsToRoot = (HashMap) hmBulkData.get("paths_to_root");
            } else {
                // The source link types are the union over the distinct handle classes: User and
                // Group add membership, and other classes add their container destination types.
                // For example, handles of classes Collection, Collection and User query
                // Collection's types once, plus membership.
                HashSet processedClasses = new HashSet();
                ArrayList slt = new ArrayList();
                for (int i=0; i<dshaBulkHandles.length; i++) {
                    String handleClass = dshaBulkHandles[i].getClassName();
                    if (!processedClasses.contains(handleClass)) {
                        if (handleClass.equals("User") || handleClass.equals("Group")) {
                            if (!slt.contains("membership")) {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER+"BULK: Adding membership as a parents source link type");
                                }
                                slt.add("membership");
                            }
                        } else {
                            DSClass dsclass = dsobject.getSession().getDSClass(handleClass);
                            String[] sa = dsclass.getContainerDestinationFor();
                            if (sa != null) {
                                for (int k=0; k<sa.length; k++) {
                                    if (!slt.contains(sa[k])) {
                                        slt.add(sa[k]);
                                    }
                                }
                            }
                        }
                        processedClasses.add(handleClass);
                    }
                }

                if (slt.size() != 0) {
                    String[] sourceLinkTypes = (String[])slt.toArray(new String[slt.size()]);
                    DSSelectSet selectSet = new DSSelectSet("title");
                    hmPathsToRoot = getPathsToRoot(dsobject.getSession(), dshaBulkHandles, sourceLinkTypes, selectSet);
                } else {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"No source links for this set of handles");
                    }
                }

                // All of the paths to root for the entire set of bulk handles have been obtained. Now we just need to parse
                // this map for our specific object.
                if (hmPathsToRoot != null) {
                    hmBulkData.put("path_to_root", hmPathsToRoot);
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Setting BULK DATA for Paths To Root");
                    }
                    // The updated map is handed back to the wrapped resource only when paths were
                    // computed.
                    setBulkData(hmBulkData);
                }
            }

            // This object's handle selects its list of paths; a handle with no entry leaves the
            // element empty.
            if (hmPathsToRoot != null && hmPathsToRoot.size() > 0) {
                alPathObjects = hmPathsToRoot.get(dsobject.getHandle());
                if (alPathObjects != null) {
                    buildPathsToRootElements(alPathObjects, element);
                }
            }
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property [parents] is "+elapsedTime);
            }
        }
        return element;

    }

    /**
     * Works like the bulk path but for one handle and without caching. A DSException is logged and
     * leaves the element without paths.
     */
    protected Element getPathsToRootSingle(DSObject dsobject, Element element) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getPathsToRootSingle: ";
        long startTime = System.currentTimeMillis();

        ArrayList<ArrayList<DSObject>> alPathObjects = null;
        DSClass objClass = dsobject.getDSClass();

        // The source link types are the container destination types of the class.
        // Note: if the entity type is User or Group we use membership as the source link type.
        String[] sourceLinkTypes = null;
        String handleClass = dsobject.getHandle().getClassName();
        if (handleClass.equals("User") || handleClass.equals("Group")) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER+"SINGLE: Adding membership as a parents source link type");
            }
            sourceLinkTypes = new String[1];
            sourceLinkTypes[0] = "membership";
        } else {
            sourceLinkTypes = objClass.getContainerDestinationFor();
        }

        try {
            if ((sourceLinkTypes != null) && (sourceLinkTypes.length != 0)) {
                HashMap<DSHandle, ArrayList<ArrayList<DSObject>>> hmPathsToRoot = null;
                DSSelectSet selectSet = new DSSelectSet("title");
                DSHandle[] handles = new DSHandle[1];
                handles[0] = dsobject.getHandle();

                hmPathsToRoot = getPathsToRoot(dsobject.getSession(), handles, sourceLinkTypes, selectSet);

                if (hmPathsToRoot != null && hmPathsToRoot.size() > 0) {
                    alPathObjects = hmPathsToRoot.get(dsobject.getHandle());
                    if (alPathObjects != null) {
                        buildPathsToRootElements(alPathObjects, element);
                    }
                }
            }
        } catch (DSException e) {
            _dscLog.debug(LOG_HEADER+"ERROR: exception while getting paths. "+
                          "REASON: "+e.getMessage());
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property [parents] is "+elapsedTime);
            }
        }
        return element;
    }

    /**
     * Fetches source link pairs for the handles, groups the linked parents by the handle each pair
     * belongs to, and expands them into full paths per handle. When the link iterator is present,
     * every input handle gets an entry, possibly an empty list of paths.
     */
    protected HashMap<DSHandle, ArrayList<ArrayList<DSObject>>> getPathsToRoot(
        DSSession dsSession, DSHandle[] dshaBulkHandles, String[] sourceLinkTypes, DSSelectSet selectSet)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getPathsToRoot: ";

        HashMap<DSHandle, ArrayList<ArrayList<DSObject>>> hmPathsToRoot = null;
        ArrayList<DSObject> alParentObjects = null;
        DSLinkIterator sourceLinks = null;

        sourceLinks = dsSession.getSourcesLinkPairs(
                                                    dshaBulkHandles, sourceLinkTypes, true, null, selectSet);
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER+"Source link count: "+sourceLinks.size());
        }
        // Parent lists accumulate: two pairs for handle A give A two parents, in iterator order.
        HashMap<DSHandle, ArrayList<DSObject>> hmParents = new HashMap<DSHandle, ArrayList<DSObject>>();
        hmPathsToRoot = new HashMap<DSHandle, ArrayList<ArrayList<DSObject>>>();

        if (sourceLinks != null) {
            while (sourceLinks.hasNext()) {
                DSLinkItem dsLinkItem = sourceLinks.nextObject();
                DSHandle dsh = dsLinkItem.getHandle();
                if (hmParents.containsKey(dsh)) {
                    alParentObjects = hmParents.get(dsh);
                } else {
                    alParentObjects = new ArrayList<DSObject>();
                }
                alParentObjects.add(dsLinkItem.getLinkedObject());
                hmParents.put(dsh, alParentObjects);
            }
            buildPathsToRoot(hmPathsToRoot, dshaBulkHandles, hmParents);
        }
        return hmPathsToRoot;
    }

    /**
     * Each handle starts from an empty path, and buildPaths appends every complete path it finds
     * to that handle's list.
     */
    protected void buildPathsToRoot(HashMap<DSHandle, ArrayList<ArrayList<DSObject>>> hmPathsToRoot,
                                    DSHandle[] handles,
                                    HashMap<DSHandle, ArrayList<DSObject>> hmParents)
    {
        for (DSHandle handle : handles) {
            ArrayList<ArrayList<DSObject>> paths = new ArrayList<ArrayList<DSObject>>();
            ArrayList<DSObject> path = new ArrayList<DSObject>();


            buildPaths(paths, path, handle, hmParents);

            hmPathsToRoot.put(handle, paths);
        }
    }

    /**
     * Walks up the parent map depth first. A handle with no parent entry ends the current path,
     * which is added as found. Otherwise, each parent not already on the path extends a cloned
     * copy and the walk recurses on that parent's handle. Example: A has parent B, B has parents C
     * and D, and C and D have none, so A yields paths [B, C] and [B, D]. A handle with no parents
     * yields one empty path.
     */
    protected void buildPaths(ArrayList<ArrayList<DSObject>> paths,
                              ArrayList<DSObject> path,
                              DSHandle handle,
                              HashMap<DSHandle, ArrayList<DSObject>> hmParents)
    {
        ArrayList<DSObject> parts = hmParents.get(handle);
        if (parts == null) {            
            paths.add(path);
            return;
        }       
        
        for (DSObject part : parts) {
            // Skipping parents already on the path stops cycles. If every parent of a handle is
            // already on the path, that branch adds no path at all.
            if (!path.contains(part)) { 
                // Cloning gives each branch its own list, so sibling branches do not share
                // appended parents.
                ArrayList<DSObject> newPath = (ArrayList<DSObject>)path.clone();
                newPath.add(part);
                buildPaths(paths, newPath, part.getHandle(), hmParents);
            }
        }
    }

    /**
     * Each path becomes one path_to_root element whose dsrefs run from the nearest parent to the
     * top-most object. position counts down from size-1, so for path [B, C] B gets 1 and C gets 0.
     * Only the position-0 entry gets isOrphan: 0 if it is a root and 1 otherwise. An empty path
     * gives an empty path_to_root element.
     */
    protected void buildPathsToRootElements(ArrayList<ArrayList<DSObject>> paths, Element parentElement)
        throws DSException
    {
        Document doc = parentElement.getOwnerDocument(); 
        Element entry;
        Element pathToRootElement;
        int level;
        
        for (ArrayList<DSObject> path : paths) {
            pathToRootElement = doc.createElement("path_to_root");

            level = path.size() - 1;
            for (DSObject part : path) {       
                entry = createDSRef(part, doc);
                entry.setAttribute("position", Integer.toString(level--));
                // level has already been decremented, so -1 here means the entry just given
                // position 0, the last one in the path.
                if (level == -1) {
                    entry.setAttribute("isOrphan", (part.getIsRoot()) ? "0" : "1");
                }
                pathToRootElement.appendChild(entry);
            }
            parentElement.appendChild(pathToRootElement);
        }
    }       

    /**
     * Appends the direct parents of the object as dsrefs. With bulk handles, one source link-pair
     * query covers all handles and its map is cached under parents; otherwise the object's own
     * sources are read.
     */
    protected Element getParents(DSObject dsobject, Element element) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getParents: ";
        long startTime = System.currentTimeMillis();

        DSHandle[] dshaBulkHandles = getBulkHandles();
        ArrayList alParentObjects = null;
        DSClass objClass = dsobject.getDSClass();

        if (dshaBulkHandles != null) {
            HashMap hmBulkData  = getBulkData();
            HashMap hmParents = null;
            if (hmBulkData.containsKey("parents")) {
                hmParents = (HashMap)hmBulkData.get("parents"); 
            } else {
                // Link types are collected as in getPathsToRootBulk: membership for User and Group
                // handles and container destination types for other classes, with each class
                // visited once.
                HashSet processedClasses = new HashSet();
                ArrayList slt = new ArrayList();
                for (int i=0; i<dshaBulkHandles.length; i++) {
                    String handleClass = dshaBulkHandles[i].getClassName();
                    if (!processedClasses.contains(handleClass)) {
                        if (handleClass.equals("User") || handleClass.equals("Group")) {
                            if (!slt.contains("membership")) {
                                if (_dscLog.isDebugEnabled()) {
                                    _dscLog.debug(LOG_HEADER+"BULK: Adding membership as a parents source link type");
                                }
                                slt.add("membership");
                            }
                        } else {
                            DSClass dsclass = dsobject.getSession().getDSClass(handleClass);
                            String[] sa = dsclass.getContainerDestinationFor();
                            if (sa != null) {
                                for (int k=0; k<sa.length; k++) {
                                    if (!slt.contains(sa[k])) {
                                        slt.add(sa[k]);
                                    }
                                }
                            }
                        }
                        processedClasses.add(handleClass);
                    }
                }

                DSLinkIterator sourceLinks = null;
                if (slt.size() != 0) {
                    String[] sourceLinkTypes = (String[])slt.toArray(new String[slt.size()]);
                    // This call passes false as the third argument where getPathsToRoot passes
                    // true, over the same kind of link type list.
                    sourceLinks = dsobject.getSession().getSourcesLinkPairs(
                                                                            dshaBulkHandles, sourceLinkTypes, false, null, new DSSelectSet("title"));
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Source link count: "+sourceLinks.size());
                    }
                } else {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"No source links for this set of handles");
                    }
                }
                hmParents = new HashMap();
                // The cache is written only when a query ran. With no link types, hmParents stays
                // an empty map, so the element is left empty and the next lookup computes the
                // types again.
                if (sourceLinks != null) {
                    while (sourceLinks.hasNext()) {
                        DSLinkItem dsLinkItem = sourceLinks.nextObject();
                        DSHandle dsh = dsLinkItem.getHandle();
                        if (hmParents.containsKey(dsh)) {
                            alParentObjects = (ArrayList)hmParents.get(dsh);
                        } else {
                            alParentObjects = new ArrayList();
                        }
                        alParentObjects.add(dsLinkItem.getLinkedObject());
                        hmParents.put(dsh, alParentObjects);
                    }
                    hmBulkData.put("parents", hmParents);
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER+"Setting BULK DATA for PARENTS");
                    }
                    setBulkData(hmBulkData); 
                }
            }
            if (hmParents.size() > 0) {
                alParentObjects = (ArrayList)hmParents.get(dsobject.getHandle()); 
                if (alParentObjects != null) {
                    appendDSRef(alParentObjects.iterator(), element);
                }
            }
        } else {
            // The source link types are the container destination types of the class.
            // Note: if the entity type is User or Group we use membership as the source link type.
            String[] sourceLinkTypes = null;
            String handleClass = dsobject.getHandle().getClassName();
            if (handleClass.equals("User") || handleClass.equals("Group")) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER+"SINGLE: Adding membership as a parents source link type");
                }
                sourceLinkTypes = new String[1];
                sourceLinkTypes[0] = "membership";
            } else {
                sourceLinkTypes = objClass.getContainerDestinationFor();
            }

            // A failure for a single object is logged and leaves the element empty instead of
            // propagating.
            try {
                if ((sourceLinkTypes != null) && (sourceLinkTypes.length != 0)) {
                    appendDSRef(dsobject.getSources(sourceLinkTypes, false, new DSSelectSet("title")), element);
                }
            } catch (DSException e) {
                _dscLog.debug(LOG_HEADER+"ERROR: exception while getting parents. "+
                              "REASON: "+e.getMessage());
            }
        }
        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property [parents] is "+elapsedTime);
            }
        }
        return element;
    }

    /**
     * Appends the children of the object as dsrefs. With bulk handles, it reads the children map
     * built by processDestBulkData, running that method once and storing the result if the map is
     * absent. Otherwise it reads destinations over the class's container source types.
     */
    protected Element getChildren(DSObject dsobject, Element element) throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME+"getChildren: ";
        long startTime = System.currentTimeMillis();

        DSHandle[] dshaBulkHandles = getBulkHandles();
        // The destination link types are the container source types of the class.
        ArrayList alChildrenObjects = null;
        if (dshaBulkHandles != null) {
            HashMap hmBulkData  = getBulkData();
            HashMap hmChildren = null;
            if (!hmBulkData.containsKey("children")) {
                hmBulkData = processDestBulkData(dshaBulkHandles, dsobject);
                // Need to set the hmBulkData for all the targets
                setBulkData(hmBulkData);
            }
            hmChildren = (HashMap)hmBulkData.get("children");
            // A missing children map, for example when children is not among the link props, or a
            // handle without children both leave the element empty.
            alChildrenObjects = (hmChildren != null) ? (ArrayList)hmChildren.get(dsobject.getHandle()) : null;
            if (alChildrenObjects != null) {
                appendDSRef(alChildrenObjects.iterator(), element);
            }
        } else {
            try {
                DSClass objClass = dsobject.getDSClass();
                String[] linkTypes = objClass.getContainerSourceFor();
                if ((linkTypes != null) && (linkTypes.length != 0)) {
                    appendDSRef(dsobject.getDestinations(linkTypes, 1, new DSSelectSet("title")), element);
                }
            } catch (DSException e) {
                _dscLog.debug(LOG_HEADER+"ERROR: exception while getting children. "+
                              "REASON: "+e.getMessage());
            }
        }

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0) {
                _dscLog.trace(LOG_HEADER+"Total time to PROCESS this property [children] is "+elapsedTime);
            }
        }
        return element;
    }
}
