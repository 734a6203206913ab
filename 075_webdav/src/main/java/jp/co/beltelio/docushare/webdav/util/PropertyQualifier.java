/*
 * Decides, for a WebDAV resource and a property name, whether a property from a fixed base list
 * applies to that resource, and caches property descriptors while doing so. isQualified checks
 * three sources in order: properties that DocuShare classes define, HttpXml property names given
 * per class, and instance properties of the objects in the request. The first source that knows
 * the name decides the answer. Each source is built lazily into a map on first need: class data
 * from the session's DSClasses, HttpXml data from the constructor map, and instance data from one
 * batch fetch of the request's handles. getPropDescs only serves descriptors those builds have
 * already cached, and the second constructor lets a new handle set reuse the class-level caches of
 * an earlier qualifier.
 */
package jp.co.beltelio.docushare.webdav.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.WebdavResource;

/**
 * This class is initialized with a list of properties it should qualify, i.e. a
 * given property for a subject is determined to be a member of the list of
 * properties that should be set.
 * 
 * The process to qualify a (property, subject) pair is:
 * 
 * 1. Get the property, subject name and the property will be qualified as one
 * of:
 *  
 *   1. a DSClass property for the subject name
 *   2. a HttpXml property for the subject name type
 *   3. an instance property for the subject name
 *   4. not set
 *  
 * 
 * The process must have something against which it can qualify subjects. That is
 * the initialization list. In order by process type:
 * 
 *   1. DSClass property: iterate over _dsclassProperties map for a match
 *   2. HttpXml property: iterate over the _httpXmlProperties map for a match
 *   3. instance property: iterate over the object instance properties, if any,
 *      for a match
 * 
 */

public class PropertyQualifier
{

    /**
     * Entries are cast to String wherever they are read, so the list must hold only property name
     * strings.
     */
    private List                _baseList               = null;      // Properties to qualify for any target
    private DSHandle[]          _objectHandles          = null;      // Handles to compute instance qualify
    private Map                 _httpXmlPropNamesByClass= null;      // HttpXml prop names hashed by class name
    /**
     * Filled only by processDSClassProperties; every class of the session gets an entry, possibly
     * an empty list, and names are stored after WebdavUtils.convertEventPropName.
     */
    private Map                 _dsclassProperties      = null;      // Base list properties of each DSClass hashed by class name
    private Map                 _httpXmlProperties      = null;      // HttpXml subset of the _baseList hashed by class name
    private Set                 _httpXmlPropnames       = null;      // All HttpXml prop names regardless of class
    /**
     * Non-null after the first instance build even when there were no handles, so that build runs
     * at most once per qualifier.
     */
    private Map                 _ipProperties           = null;      // Base list instance properties by DSHandle
    private Map                 _dsClassPropDescs       = null;      // All DSClass property descs by DSClass
    private Map                 _objectPropDescs        = null;      // All instance property descs by DSHandle
    /**
     * Set to false only when an instance build fetches at least one object, and never set back, so
     * the switch to the object cache is one-way.
     */
    private boolean             _isDSClassPropDescs     = true;      // PropDescs are served from the DSClass cache, not the object cache
    // Logging
    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME       = "PropertyQualifier.";

    /**
     * 
     * @param baseList list of properties qualifiable for this class
     * @param objectHandles handles of the objects whose instance properties are qualified
     * @param httpXmlPropNamesByClass HttpXml prop names hashed by class name
     */
    public PropertyQualifier(List baseList, DSHandle[] objectHandles, Map httpXmlPropNamesByClass)
    {
        // The arguments are kept as given, and every cache stays null until isQualified first
        // needs it.
        this._baseList = baseList;
        this._objectHandles = objectHandles;
        this._httpXmlPropNamesByClass = httpXmlPropNamesByClass;
    }

    /**
     * Takes the DSClass and HttpXml caches of the other qualifier by reference, so an already
     * built class scan is not repeated. If the other qualifier had not built them yet, they are
     * null here and this qualifier builds its own. Instance caches and the HttpXml name set are
     * not taken, so they are rebuilt for the new handles, and _isDSClassPropDescs starts as true
     * again.
     */
    public PropertyQualifier(PropertyQualifier propQualifier, DSHandle[] objectHandles)
    {
        this._baseList = propQualifier.getBaseList();
        this._objectHandles = objectHandles;
        this._httpXmlPropNamesByClass = propQualifier.getHttpXmlPropNameMap();
        // Reuse the caches already built by the other qualifier
        this._dsclassProperties = propQualifier.getDSClassPropertyMap();
        this._dsClassPropDescs = propQualifier.getDSClassPropDescMap();
        this._httpXmlProperties = propQualifier.getHttpXmlPropertyMap();
    }

    /**
     * These accessors exist for the second constructor and hand out the live references held by
     * this qualifier.
     */
    protected List getBaseList()
    {
        return this._baseList;
    }

    protected Map getHttpXmlPropNameMap()
    {
        return this._httpXmlPropNamesByClass;
    }

    protected Map getDSClassPropertyMap()
    {
        return this._dsclassProperties;
    }

    protected Map getDSClassPropDescMap()
    {
        return this._dsClassPropDescs;
    }

    protected Map getHttpXmlPropertyMap()
    {
        return this._httpXmlProperties;
    }

    /**
     * @param dsobject from which to get PropDesc 
     * @return the cached PropDescs for the object, or null if none are cached
     */
    public DSPropDesc[] getPropDescs(DSObject dsobject)
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "getPropDescs: ";
        DSPropDesc[] propdescs = null;

        if (dsobject != null)
        {
            try
            {
                Object obj = null;

                // Use the correct cache of cached PropDescs
                if (_isDSClassPropDescs)
                {
                    if (this._dsClassPropDescs != null)
                    {
                        obj = this._dsClassPropDescs.get(dsobject.getDSClass());
                        if (obj != null)
                        {
                            propdescs = (DSPropDesc[]) (DSPropDesc[]) obj;
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "Returning DSClass PropDescs for "
                                        + dsobject.getDSClass().getName());
                        }
                    }
                }
                else
                {
                    if (this._objectPropDescs != null)
                    {
                        obj = this._objectPropDescs.get(dsobject.getHandle());
                        if (obj != null)
                        {
                            propdescs = (DSPropDesc[]) (DSPropDesc[]) obj;
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "Returning Object PropDescs for "
                                        + dsobject.getHandle());
                        }
                    }
                }
            }
            catch (DSException e)
            {
                // Failed lookups return no PropDescs
            }

        }
        else
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "No dsobject. Returning no PropDescs.");
            }
        }

        return propdescs;
    }

    /**
     * Returns true only when propname is in the base list for this target. The first source that
     * lists the name settles the result, even when that result is false. Class and HttpXml caches
     * are built on the first call that reaches them and reused afterwards; the instance cache is
     * built only when both earlier sources miss.
     */
    public boolean isQualified(WebdavResource target, String propname) throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "isQualified: ";
        boolean isQualified = false;

        // Nothing to qualify without a base list of properties
        if ((_baseList == null || _baseList.size() == 0))
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "No base list of properties. Nothing to qualify.");
            }

            return isQualified;

        }
        // Target must know it's classname for HTTP XML
        if (target == null)
        {
            return isQualified;
        }

        DSObject dsobject = target.getInnerObject();
        String baseClassName = target.getBaseClassname();

        long startTime = System.currentTimeMillis();

        // A null propname or inner object skips all checks and returns false; only the trace
        // timing below still runs.
        if (propname != null && dsobject != null)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Qualifying Property [" + propname + "] on object ["
                        + dsobject.getHandle() + "]");
            }

            DSSession session = dsobject.getSession();

            // A session is needed to build the DSClass and instance caches, so without one the
            // answer is false.
            if (session != null)
            {
                DSHandle handle = dsobject.getHandle();
                boolean propFound = false;
                List dsClassList;
                List httpXmlClassList;

                // Try to qualify the property for the DSClass classname
                dsClassList = this.getDSClassList(session, propname);
                if (dsClassList.size() > 0) // Property is a DSClass property for an instance class
                {
                    // Example: with base list [title] and only class Document defining title, the
                    // list is [Document]. A handle of class Document qualifies. A handle of
                    // another class does not, and propFound still blocks the later checks.
                    if (dsClassList.contains(handle.getClassName()))
                    {
                        if (_dscLog.isDebugEnabled())
                        {
                            _dscLog
                                    .debug(LOG_HEADER
                                            + "Property is a DSClass property for the current class");
                        }
                        isQualified = true;
                    }
                    else
                    {
                        if (_dscLog.isDebugEnabled())
                        {
                            _dscLog
                                    .debug(LOG_HEADER
                                            + "Property is a DSClass property but not for the current class");
                        }
                    }

                    propFound = true;
                }

                if (!propFound)
                {
                    // Try to quality as a HttpXml property for the DSClass classname
                    httpXmlClassList = this.getHttpXmlPropertyList(propname);
                    if (httpXmlClassList.size() > 0) // Property is a HttpXml property list for some classes
                    {
                        // A class entry named "Object" matches every target, whatever its base
                        // class name.
                        if (httpXmlClassList.contains(baseClassName)
                                || httpXmlClassList.contains("Object"))
                        {
                            if (_dscLog.isDebugEnabled())
                            {
                                _dscLog
                                        .debug(LOG_HEADER
                                                + "Property is a HttpXml property for the current class");
                            }
                            isQualified = true;
                        }
                        else
                        {
                            if (_dscLog.isDebugEnabled())
                            {
                                _dscLog
                                        .debug(LOG_HEADER
                                                + "Property is a HttpXml property but not for the current class");
                            }
                        }

                        propFound = true;
                    }

                    // Qualify as instance property (last resort)
                    if (!propFound
                            && this.isInstanceProperty(session, handle, propname))
                    {
                        if (_dscLog.isDebugEnabled())
                        {
                            _dscLog
                                    .debug(LOG_HEADER
                                            + "Property is an instance property on the current object.");
                        }
                        isQualified = true;
                        propFound = true;
                    }
                }
                if (!propFound && _dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "Property not found for this target");
                }
            }
        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog.trace(LOG_HEADER + "Time (ms) to qualify property: " + elapsedTime);
            }
        }

        return isQualified;
    }

    /**
     * Builds the class cache on first use, then scans every class entry. The returned list holds
     * the class names in HashMap order, so callers should only test membership or size.
     */
    private List getDSClassList(DSSession session, String propname) throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "getDSClassList: ";

        long startTime = System.currentTimeMillis();

        ArrayList classList = new ArrayList();

        if (this._dsclassProperties == null)
        {
            processDSClassProperties(session);
        }

        // Loop over the DSClass properties for this filtered set
        Iterator dsclasses = this._dsclassProperties.keySet().iterator();
        while (dsclasses.hasNext())
        {
            String dsclass = (String) dsclasses.next();
            List propList = (List) this._dsclassProperties.get(dsclass);
            if (propList.contains(propname))
            {
                classList.add(dsclass);
            }
        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog.trace(LOG_HEADER
                        + "Time (ms) to determine as a DSClass property: " + elapsedTime);
            }
        }

        return classList;
    }

    /**
     * Replaces both class maps with new ones on each run. Per class it records the full descriptor
     * array and the base-list names the class defines. Example: base list [title, keywords] and a
     * class Document defining only title gives Document -> [title].
     */
    private void processDSClassProperties(DSSession session) throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "processDSClassProperties: ";

        long startTime = System.currentTimeMillis();

        this._dsclassProperties = new HashMap();
        this._dsClassPropDescs = new HashMap();

        if (_dscLog.isDebugEnabled())
        {
            _dscLog.debug(LOG_HEADER + "Initializing DSClass properties...");
        }

        // Obtain DSClass propDescs for all classes of the session
        DSClass[] dsclasses = session.getDSClasses();

        for (int i = 0; i < dsclasses.length; i++)
        {
            DSClass dsclass = dsclasses[i];
            String cn = dsclass.getName();
            DSPropDesc[] propdescs = dsclass.getPropDescs();

            // Store a hashed version of PropDescs by DSClass
            this._dsClassPropDescs.put(dsclass, propdescs);

            ArrayList propList = new ArrayList();

            // Keep only the base list properties this class defines
            for (int j = 0; j < _baseList.size(); j++)
            {
                // Only this cache passes names through convertEventPropName; the HttpXml and
                // instance lists keep the raw base-list names, and propname is compared against
                // both forms as given.
                String pn = WebdavUtils.convertEventPropName((String) _baseList.get(j));
                for (int k = 0; k < propdescs.length; k++)
                {
                    // The break stops after the first matching descriptor, so each base entry adds
                    // at most one name; a name repeated in the base list is added again.
                    if (pn.equals(propdescs[k].getName()))
                    {
                        propList.add(pn);
                        break;
                    }
                }
            }

            this._dsclassProperties.put(cn, propList);
        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog.trace(LOG_HEADER + "Time (ms) to process DSClass properties: "
                        + elapsedTime);
            }
        }
    }


    /**
     * Tests the union of HttpXml names over all classes, without filtering by the base list, which
     * differs from the per-class cache used by isQualified. The set is built once, on the first
     * non-null call.
     */
    public boolean isHttpXmlProperty(String propname)
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "getHttpXmlPropertyList: ";
        if (propname == null) return false;

        if (this._httpXmlPropnames == null)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER
                        + "Initializing HttpXml property name set...");
            }

            this._httpXmlPropnames = new HashSet();

            Iterator iter = this._httpXmlPropNamesByClass.keySet().iterator();
            while (iter.hasNext())
            {
                String cn = (String) iter.next();
                String[] propnames = (String[]) this._httpXmlPropNamesByClass
                        .get(cn);
                for (int i = 0; i < propnames.length; i++)
                {
                    this._httpXmlPropnames.add(propnames[i]);
                }
            }
        }

        return this._httpXmlPropnames.contains(propname);
    }

    /**
     * Builds the HttpXml cache on first use and returns the class names whose filtered lists
     * contain propname, in HashMap order.
     */
    private List getHttpXmlPropertyList(String propname) throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "getHttpXmlPropertyList: ";

        long startTime = System.currentTimeMillis();

        ArrayList classList = new ArrayList();

        if (this._httpXmlProperties == null)
        {
            processHttpXmlResourceProperties();
        }

        // Loop over the HttpXml resource properties for this filtered set
        Iterator httpXmlClasses = this._httpXmlProperties.keySet().iterator();
        while (httpXmlClasses.hasNext())
        {
            String httpXmlClass = (String) httpXmlClasses.next();
            List propList = (List) this._httpXmlProperties.get(httpXmlClass);
            if (propList.contains(propname))
            {
                classList.add(httpXmlClass);
            }
        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog
                        .trace(LOG_HEADER
                                + "Time (ms) to determine as a HttpXml property: "
                                + elapsedTime);
            }
        }

        return classList;
    }

    /**
     * Maps each HttpXml class name to the base-list names it also lists, in base-list order.
     * Example: {Object: [a, b]} with base list [b, c] gives Object -> [b].
     */
    private void processHttpXmlResourceProperties()
    {
        final String LOG_HEADER = LOG_CLASS_NAME
                + "processHttpXmlResourceProperties: ";

        long startTime = System.currentTimeMillis();

        this._httpXmlProperties = new HashMap();

        // Only process when HttpXml prop names were given
        if (this._httpXmlPropNamesByClass != null
                && this._httpXmlPropNamesByClass.size() > 0)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER
                        + "Initializing HttpXml resource properties...");
            }

            Iterator httpXmlClasses = this._httpXmlPropNamesByClass.keySet().iterator();
            while (httpXmlClasses.hasNext())
            {
                String cn = (String) httpXmlClasses.next();

                String[] propnames = (String[]) this._httpXmlPropNamesByClass.get(cn);

                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "Processing " + propnames.length
                            + " propnames for " + cn);
                }

                ArrayList propList = new ArrayList();
                // A class given an empty name array is still stored, with an empty list, so it
                // never qualifies a property.
                if (propnames.length > 0)
                {
                    for (int i = 0; i < this._baseList.size(); i++)
                    {
                        String pn = (String) this._baseList.get(i);
                        for (int j = 0; j < propnames.length; j++)
                        {
                            if (pn.equals(propnames[j]))
                            {
                                propList.add(pn);
                                break;
                            }
                        }
                    }
                }
                this._httpXmlProperties.put(cn, propList);
            }
        }
        else
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER
                        + "No HttpXml propnames to process.");
            }

        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog
                        .trace(LOG_HEADER
                                + "Time (ms) to process one class of HttpXml properties: "
                                + elapsedTime);
            }
        }
    }

    /**
     * Builds the instance cache on the first call, then tests whether propname is among the
     * base-list instance properties recorded for this handle.
     */
    private boolean isInstanceProperty(DSSession session, DSHandle handle, String propname)
            throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "isInstanceProperty: ";
        boolean isIP = false;
        long startTime = System.currentTimeMillis();

        // Only create this hash if needed
        if (this._ipProperties == null)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER
                        + "Property causing the processing of instance properties: " + propname);
            }
            processInstancePropertyPropDescs(session);
        }

        // A handle that was not among the fetched objects, or any handle when no handles were
        // given, has no entry here and yields false.
        List ipProps = (List) this._ipProperties.get(handle);

        if (ipProps != null)
        {
            if (ipProps.size() > 0)
            {
                isIP = ipProps.contains(propname);
            }
        }
        else
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER
                        + "Failed to get list of instance property for "
                        + handle);
            }

        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog.trace(LOG_HEADER
                        + "Time (ms) to determine as a instance property: "
                        + elapsedTime);
            }
        }

        return isIP;
    }

    /**
     * Fetches all request objects in one session call, records each object's descriptors, and
     * records which base-list names are instance properties of that object.
     */
    private void processInstancePropertyPropDescs(DSSession session) throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME
                + "processInstancePropertyPropDescs: ";

        long startTime = System.currentTimeMillis();

        // Both maps are created before the null-handle return so that _ipProperties is non-null
        // afterwards and isInstanceProperty does not call this method again.
        this._ipProperties = new HashMap();
        this._objectPropDescs = new HashMap();

        if (this._objectHandles == null)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER
                        + "No object handles. Not Processing instance properties.");
            }
            return;
        }

        if (_dscLog.isTraceEnabled())
        {
            _dscLog
                    .trace(LOG_HEADER
                            + "Processing Instance Properties for this request list...");
        }

        // The select set is built with DSSelectSet.NO_PROPERTIES. Descriptors are read afterwards
        // from each object with getPropDescs.
        DSCompoundSelectSet css = new DSCompoundSelectSet(DSSelectSet.NO_PROPERTIES, false, true
                , false, null, null);

        long getObjectTime = System.currentTimeMillis();

        DSObjectIterator iter = session.getObjects(this._objectHandles, css);

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - getObjectTime;
            if (elapsedTime > 0)
            {
                _dscLog.trace(LOG_HEADER
                        + "Time (ms) to get "
                        + (this._objectHandles != null ? this._objectHandles.length : 0)
                        + " objects with compound select set: "
                        + elapsedTime);
            }
        }

        // From here on getPropDescs serves per-handle arrays. If no object came back, the DSClass
        // cache stays in use.
        if (iter.size() > 0)
        {
            // Serve PropDescs from the per-object cache from now on
            _isDSClassPropDescs = false;
        }

        // Get all property desc for each object in the request for those instance properties
        while (iter.hasNext())
        {

            DSObject nextObject = iter.nextObject();

            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Processing instance properties for "
                        + nextObject.getHandle());
            }

            // The array is stored even when null, so getPropDescs returns null for that handle
            // rather than a class-level array.
            DSPropDesc[] allPropDescs = nextObject.getPropDescs();

            // Store a hashed version of PropDescs by DSHandle
            this._objectPropDescs.put(nextObject.getHandle(), allPropDescs);

            ArrayList propList = new ArrayList();

            // Only iterate if we have propdesc
            if (allPropDescs != null)
            {

                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Object has " + allPropDescs.length
                            + " propDescs");

                // Show a count ips for this object
                if (_dscLog.isDebugEnabled())
                {
                    int ipcount = 0;
                    for (int k = 0; k < allPropDescs.length; k++)
                    {
                        if (allPropDescs[k] != null)
                        {
                            if (allPropDescs[k].isInstanceProperty())
                            {
                                ipcount++;
                            }
                        }
                        else
                        {
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "Object has a NULL propDescs");
                        }
                    }

                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Object has " + ipcount
                                + " instance properties.");
                }

                // Keep only the base list properties that are instance properties
                for (int i = 0; i < this._baseList.size(); i++)
                {
                    String pn = (String) this._baseList.get(i);
                    for (int k = 0; k < allPropDescs.length; k++)
                    {
                        if (allPropDescs[k] != null)
                        {
                            if (allPropDescs[k].isInstanceProperty())
                            {
                                if (pn.equals(allPropDescs[k].getName()))
                                {
                                    propList.add(pn);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "This object has "
                        + (allPropDescs != null ? propList.size() : 0)
                        + " instance properties from the base list.");
            }

            // An object with no descriptors or no matching names still gets an empty list, so
            // isInstanceProperty finds an entry and returns false.
            this._ipProperties.put(nextObject.getHandle(), propList);
        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > 0)
            {
                _dscLog
                        .trace(LOG_HEADER
                                + "Time (ms) to process instance properties: "
                                + elapsedTime);
            }
        }
    }
}
