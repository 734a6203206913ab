package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.impl.util.WebdavTitleUtil;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMPropertyMappings;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlResultResourceIterator;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.PropertyQualifier;
import jp.co.beltelio.docushare.webdav.util.TitleManager;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectResource extends AbstractWebdavResource {

    /**
     * The contained DocuShare DSObject.
     */
    protected DSObject dsobject;

    protected DSPropDesc[] _propDescs = null;
    /**
     * The contained DSHandle array for bulk operations
     */
    protected DSHandle[] _dshaBulkHandles = null;

    /**
     * The contained HashMap for storing bulk data
     */
    protected HashMap _hmBulkData = new HashMap();

    /**
     * The contained HashSet for storing linkProps.
     */
    protected HashSet _hsLinkProps = new HashSet();

    /**
     * The contained HashSet for storing destLinkTypes.
     */
    protected HashSet _hsDestLinkTypes = new HashSet();

    /**
     * The contained HashSet for storing destCountTypes.
     */
    protected HashSet _hsDestCountTypes = new HashSet();

    /**
     * The DAVClient version.
     */
     protected   float _clientVersion = 0.0f;

     /**
      * The attributes on this property node.
      */
     protected Map _propertyAttributes = null;

    protected DSWebdavConfig _config = null;

    private static DSLogger _dscLog = (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");

    private static final String LOG_CLASS_NAME = new String("ObjectResource.");

    /**
     * Marks a dummy resource object that is created using a dummy object.
     */
    private boolean includeObjectProperty = false;

    /**
     * Controls whether properties that reflect DocuShare object properties are excluded.
     */
    private boolean excludeDSProperties = false;

    /**
     * Constructor.
     *
     * @param dsobj  the DocuShare object that this resource encloses.
     */
    public ObjectResource(DSObject dsobj, String requestUri, ResourceManager resourceManager) {
        // Always call super
        super(requestUri, resourceManager);

        // test parameters
        if ((dsobj == null) || (requestUri == null)) {
            // Null input fails fast, before any RM or config lookup.
            throw new NullPointerException();
        }
        // Keep the wrapped DocuShare object
        this.dsobject = dsobj;

        String LOG_HEADER = new String(LOG_CLASS_NAME + "ObjectResource: ");

        //
        // determine if this server is RM-licensed and if the given user is an RM-User
        // we need the info for some decisions here. Cache the result for use later
        //
        this._isRMLicensed = WebdavUtils.isRMLicensed(this.dsobject);
        // RM flags are computed once here; the four-argument constructor leaves them at their
        // defaults.
        this._isRMUser = WebdavUtils.isRMUser(this.dsobject);
        if (_dscLog.isDebugEnabled())
        _dscLog.debug(LOG_HEADER + "Set isRMLicensed: " + this._isRMLicensed + "; set isRMUser: " + this._isRMUser);

        try{
            _config = DSWebdavConfig.getConfig();
            //This just tests to see that the config is there and print when debug is enabled
            if (_dscLog.isDebugEnabled())
            {
                if (_config == null)
                {
                    _dscLog.debug(LOG_HEADER + "WARNING: Failed to get the static config");
                }else{
                    _dscLog.debug(LOG_HEADER + "INFO: Got the config");
                }
            }
        }
        catch (DSWebdavException we) {
            // Error 3121 keeps _config null, so titles and instance properties are treated as
            // disabled. Other config errors retry with the explicit WebDAV.properties location.
            if (we.getErrorCode() == 3121)
            {
            //Not a big deal
            }else{
                try {
                    String sXMLConfigFile = DSUtil.getConfigLocation("jp.co.beltelio.docushare.webdav.config", "WebDAV.properties");
                    _config = DSWebdavConfig.getConfig(sXMLConfigFile);
                } catch (DSException de) {
                    //Do nothing
                }
            }

        } catch (DSException de2) {}

    }

    /**
     * Dummy resources never read the config and report no DS properties, but they do report the RM
     * names.
     */
    public ObjectResource(DSObject dummyObject, String requestUri, ResourceManager resourceManager, boolean includeObjectProp) {
        // Always call super
        super(requestUri, resourceManager);

        String LOG_HEADER = new String(LOG_CLASS_NAME + "ObjectResource(dummy): ");

        // test parameters
        if ((dummyObject == null) || (requestUri == null)) {
            _dscLog.error(LOG_HEADER + "Need both a dsobject and a request uri.");
            throw new NullPointerException();
        }
        // Keep the wrapped dummy object
        this.dsobject = dummyObject;
        this.includeObjectProperty = true;
        this.excludeDSProperties = true;

    }
    /**
     * This class is NOT a MultiStatusResource
     * @return NULL
     */
    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope, int pageOffset, int pageResults) throws DSException {
        // All three children() overloads return null, since this resource has no members.
        return null;
    }

    /**
         * This class is NOT a MultiStatusResource
         * @return NULL
         */
        public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope) throws DSException {
            return null;
        }

    /**
        * This class is NOT a MultiStatusResource
        * @return NULL
        */
       public ObjectResourceIterator children(DSSelectSet selectList) throws DSException {
           return null;
       }

    /**
     * Custom get property method.  Creates a domain tag element with the name of the property.
     * Subclasses should override, look for the properties they handle, and call super.get()
     * if the property they are passed is not one of theirs.
     *
     * @param name  the local name of the property.
     * @param doc   the document that owns the created XML element.
     *
     * @return  the XML element representing the property.
     */
    public Element get(String name, Document doc)
            throws DSAuthorizationException, DSException {

        String LOG_HEADER = new String(LOG_CLASS_NAME + "get: ");

        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "CALLED -- name: " + name);

        //See if the value of the property can be get from the dsobject
        long preProcessTime = 0;
        if (_dscLog.isTraceEnabled())
            preProcessTime = System.currentTimeMillis();

        Element element = doc.createElement(name);

        // "resourcetype" is special...
        if ("resourcetype".equals(name)) {
            // We return empty here as this will be set by the deriving class
            return element;
        }
        // "source" is special
        else if ("source".equals(name)) {
            // We return empty here as this will be set by the deriving class
            return element;
        }
        else if ("lockdiscovery".equals(name)) {
            return element;
        }
        else if ("supportedlock".equals(name)) {
            return element;
        }

        //
        // Execute the property getters
        //
        String valueString = null;
        // When webdav titles are enabled, displayname comes from webdav_title. If that is null,
        // the lookup falls through to the property descriptor path using the converted name.
        if (_config != null && _config.getEnableWebdavTitles() && "displayname".equals(name))
        {
                valueString = (String) dsobject.get("webdav_title");

        }

        // This value, like the displayname value above, is written out only if no later branch
        // returns first; creationdate and getlastmodified overwrite valueString.
        if (name.equals("handle")) {
            valueString = dsobject.getHandle().toString();
        }

        if ("creationdate".equals(name)) {
            // The two date formats differ: creationdate uses the ISO formatter, while
            // getlastmodified uses dateFormatter.
            valueString = isoDateFormatter.format(dsobject.getCreateDate());
        } else if ("getlastmodified".equals(name)) {
            valueString = dateFormatter.format(dsobject.getModifiedDate());
        }
        else if ("getcontentlanguage".equals(name)) {
            // Not a supported property in DocuShare
            return null;
        }
        else if ("getetag".equals(name)) {
            // Not a supported property in DocuShare
            return null;
        }
        else if ("getclassificationdatalist".equals(name)) {
            if (!isRMLicensed())
                return null;

            if (!isRMUser())
                throw new DSWebdavException(3161, "User must have an RM role to access this property");

            return WebdavUtils.getClassificationDataList(dsobject, doc, false);
        }
        else if ("classificationdata".equals(name)) {
            // classificationdata can only be written through set(); reading it is always an error.
            throw new DSWebdavException(3142, "This property is set only: " + name);
        }
        else if ("getrecordname".equals(name)) {
            if (!isRMLicensed())
                return null;

            if (!isRMUser())
                throw new DSWebdavException(3161, "User must have an RM role to access this property");

            // Now create the return content
            element = doc.createElement(name);
            String recordName = dsobject.getSession().getRMSession().makeRecordName(dsobject.getHandle());
            if (recordName != null)
            {
                element.appendChild(createEncodedElement(doc, name, recordName));
            }
            return element;
        }
        else if ("getclassificationdata".equals(name)) {
            if (!isRMLicensed())
                return null;

            if (!isRMUser())
                throw new DSWebdavException(3161, "User must have an RM role to access this property");

            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "Fetching classification data");

            //
            // The "name" attribute selects a particular classification data by name,
            // e.g. <d:getclassificationdata xmlns:dav="DAV:" name="finance"/>
            //
            // The "merge" attribute combines this data with user-level classification data
            // e.g. <d:getclassificationdata xmlns:dav="DAV:" name="presetname" merge/>
            //


            //Get the attributes on this element
            Map attributes = null;
            String cdname = null;
            boolean merge = false;
            // The request attributes are keyed by property name, and each value is a String[] of
            // which only the first entry is used.
            if (_propertyAttributes != null)
            {
                attributes = (Map)_propertyAttributes.get("getclassificationdata");
            }
            if (attributes != null)
            {
                if (attributes.containsKey("name"))
                {
                    cdname = ((String[])attributes.get("name"))[0];
                }

                if (attributes.containsKey("merge"))
                {
                    merge = true;
                }
            }
            //
            //Never merge in non-group target objects, ignore the merge command on targets other than group objects
            //
            merge = (merge && dsobject.isTypeOf("Group"));

            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Name: " + cdname);
                _dscLog.debug(LOG_HEADER + "Merge (after group target object check): " + merge);
            }

            DSClassificationHelper helper = dsobject.getSession().getRMSession().makeClassificationHelper(dsobject.getHandle());
            if (_dscLog.isDebugEnabled())
            {
                //DEBUG: Get the list of all classification data for this object
                //This retrieves the names of all the classification data
                String[] cdnames = helper.getClassificationNames();
                if (cdnames != null)
                {
                    boolean found = false;
                    {
                    // This block only logs. It does not change cdname or data.
                    for (int i=0; i < cdnames.length; i++)
                    {
                        _dscLog.debug(LOG_HEADER + "Available CD: " + cdnames[i]);
                        if ( cdnames[i].equals(cdname) )
                            found = true;
                            if (found)
                            {
                                _dscLog.debug(LOG_HEADER + "Found a CD with provided name");
                            }else{
                                _dscLog.debug(LOG_HEADER + "Did not Find a CD with provided name");
                            }
                        }
                    }
                }
            }

            DSClassificationData data = null;
            if (helper != null)
            {
                if (cdname != null && cdname.length() > 0)
                {
                    try
                    {
                        // A lookup that throws leaves data null, so the response becomes "not
                        // found" instead of an error.
                        data = helper.getData(cdname);

                    }
                    catch (DSException de)
                    {
                        //A failed lookup is treated as no classification data
                    }
                }
                else{
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "No classification data name provided. Getting default.");

                    // When no name is given, the default classification is used, and its name is
                    // reported in the name element.
                    data = helper.getDefaultClassification();
                    if (data != null)
                    {
                        cdname = data.getName();
                    }else{
                        _dscLog.warn(LOG_HEADER + "No default available.");
                    }
                }


                if (data != null)
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        String n = data.getName();
                        _dscLog.debug(LOG_HEADER + "Classification Data Found. Name: " + n);
                    }

                    String fpcid                            = data.getComponentID().toString();
                    String fpclabel                      = dsobject.getSession().getRMSession().getComponentLabel(data.getComponentID());
                    // When no label is available, the component name is used in its place.
                    if ( fpclabel == null ) {
                        fpclabel                = dsobject.getSession().getRMSession().getComponentName(data.getComponentID());
                    }
                    String fullpath                         = dsobject.getSession().getRMSession().getPathFromComponentID(data.getComponentID());
                    String recordtype                    = data.getRecordType().toString();
                    String recordtypeLabel          = dsobject.getSession().getRMSession().getRecordTypeLabel(data.getRecordType());
                    boolean readyfordeclare         = data.getReadyForDeclare();
                    boolean retainallversions       = data.getRetainAllVersions();
                    String mailmessagefilemode  = Integer.toString(data.getMailMessageFilingMode());
                    DSPropDesc[] cdPropDescs        = data.getPropDescs();

                    HashMap cdValues                = new HashMap();

                    //The prop descs for the classification data
                    DSPropDesc[] temp = cdPropDescs;
                    if (temp != null)
                    {
                        for (int i=0; i< temp.length; i++)
                        {
                            DSPropDesc pd = temp[i];
                            String n = pd.getName();

                            //The values for the classification data, always taken with the propdesc of the data
                            Object v = null;
                            if (n != null)
                                v = data.getPropValue(n);
                            if (v != null)
                            {
                                cdValues.put(n, v);
                            }else{
                                if (_dscLog.isDebugEnabled())
                                    _dscLog.debug(LOG_HEADER + "No value for object propdesc: " + n);
                            }

                        }
                    }else{
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "No prop descs available for the object. So no values are available.");
                    }

                    //Handle the merge case here
                    if (merge)
                    {
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "Merged properties requested.");

                        //We have already confirmed that the target object is a group, so we can operate on that assumption here.
                        //Get the names of the classification data presets of the logged-in user
                        DSClassificationHelper userhelper = dsobject.getSession().getRMSession().makeClassificationHelper(dsobject.getSession().getLoginPrincipalHandle());
                        String[] userPresetNames = null;
                        if (userhelper != null)
                            userPresetNames = userhelper.getClassificationNames();
                        else
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "Failed to get helper for user object: " + dsobject.getSession().getLoginPrincipalHandle());

                        if (userPresetNames != null && userPresetNames.length > 0)
                        {
                            //Look for the user preset whose FPC ID and Record Type match the group data
                            for (int i=0; i<userPresetNames.length; i++)
                            {
                                //Get the classification data
                                DSClassificationData userdata = userhelper.getData(userPresetNames[i]);
                                if (userdata != null)
                                {
                                    String userFPCID = userdata.getComponentID().toString();
                                    String userRecordType = userdata.getRecordType().toString();
                                    if (fpcid.equals(userFPCID) && recordtype.equals(userRecordType))
                                    {
                                        //Merge
                                        DSPropDesc[] groupPD = data.getPropDescs();
                                        HashMap mergedPD = new HashMap();
                                        if (groupPD != null)
                                        {
                                            for (int j=0; j<groupPD.length; j++)
                                            {
                                                mergedPD.put(groupPD[j].getName(), groupPD[j]);
                                            }
                                            DSPropDesc[] userPD = userdata.getPropDescs();
                                            if (userPD != null)
                                            {
                                                for (int j=0; j<userPD.length; j++)
                                                {
                                                    String n = userPD[j].getName();
                                                    if (!mergedPD.containsKey(n))
                                                    {
                                                        //Get the value
                                                        Object v = userdata.getPropValue(n);
                                                        if (v != null)
                                                        {
                                                            if (_dscLog.isDebugEnabled())
                                                                _dscLog.debug(LOG_HEADER + "Merging user prop into group props: " + userPD[j].getName());
                                                            mergedPD.put(userPD[j].getName(), userPD[j]);
                                                            cdValues.put(n, v);

                                                        }else{
                                                            if (_dscLog.isDebugEnabled())
                                                                _dscLog.debug(LOG_HEADER + "No value for user propdesc: " + n);
                                                        }
                                                    }
                                                }
                                            }
                                            if (mergedPD.size() > 0)
                                            {
                                                // HashMap order is arbitrary, so the order of the
                                                // merged properties in the response is unspecified.
                                                cdPropDescs = (DSPropDesc[])mergedPD.values().toArray(new DSPropDesc[mergedPD.size()]);
                                                if (_dscLog.isDebugEnabled())
                                                {
                                                    if (cdPropDescs != null)
                                                        _dscLog.debug(LOG_HEADER + "Using merged propdescs for Group: " + dsobject.getHandle() + ", User: " + dsobject.getSession().getLoginPrincipalHandle() + ", Size: " + mergedPD.size());
                                                    else
                                                        _dscLog.debug(LOG_HEADER + "No propDescs created by merge");
                                                }

                                            }
                                            else
                                            {
                                                //There are no merged propDescs, so from this point on we will
                                                //be processing cd and value info from the data object
                                                if (_dscLog.isDebugEnabled())
                                                    _dscLog.debug(LOG_HEADER + "No merge propDescs. Using propdescs from Group.");

                                                //Use the assumed group data propdescs
                                                cdPropDescs = data.getPropDescs();
                                            }
                                        }

                                        //Now that we have processed a matched user record we have completed the search
                                        //of the user classification data list, so break out.
                                        break;
                                    }
                                    else
                                    {
                                        if (_dscLog.isDebugEnabled())
                                            _dscLog.debug(LOG_HEADER + "Classification data: " + userPresetNames[i] + " is not a match for the group data.");
                                        if (_dscLog.isDebugEnabled())
                                            _dscLog.debug(LOG_HEADER + "Group FPCID: " + fpcid + ", User FPCID: " + userFPCID);
                                        if (_dscLog.isDebugEnabled())
                                            _dscLog.debug(LOG_HEADER + "Group Rec Type: " + recordtype + ", User Rec Type: " + userRecordType);
                                    }
                                }
                                else
                                {
                                    if (_dscLog.isDebugEnabled())
                                        _dscLog.debug(LOG_HEADER + "No classification data on the User object by the name: " + userPresetNames[i]);
                                }
                            }
                        }
                        else
                        {
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "No user classification data found, using group prop descs.");

                            //Treat this as the non-merge case
                            //There were no user presets returned for this user, so set the cdPropDescs to the group data propdesc
                            cdPropDescs = data.getPropDescs();
                        }
                    }
                    else
                    {
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "No merge requested, using group prop descs.");

                        //Use the group data propdesc
                        cdPropDescs = data.getPropDescs();
                    }

                    /////////////////////////////////////////////
                    //Debug section
                    /////////////////////////////////////////////
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER + "Name: " + cdname);
                        _dscLog.debug(LOG_HEADER + "FPCID: " + fpcid);
                        _dscLog.debug(LOG_HEADER + "FPC Label: " + fpclabel);
                        _dscLog.debug(LOG_HEADER + "Full Path: " + fullpath);
                        _dscLog.debug(LOG_HEADER + "Record Type: " + recordtype);
                        _dscLog.debug(LOG_HEADER + "Record Type Label: " + recordtypeLabel);
                        _dscLog.debug(LOG_HEADER + "Ready For Declare: " + readyfordeclare);
                        _dscLog.debug(LOG_HEADER + "Retain All Versions: " + retainallversions);
                        _dscLog.debug(LOG_HEADER + "Mail Message Filing Mode: " + mailmessagefilemode);

                        if (cdPropDescs != null)
                        {
                            for (int i=0; i<cdPropDescs.length; i++)
                            {
                                DSPropDesc propdesc = cdPropDescs[i];
                                _dscLog.debug(LOG_HEADER + "Property name: " + propdesc.getName() + "; Value: " + cdValues.get(propdesc.getName()));
                            }
                        }
                        else
                        {
                            _dscLog.debug(LOG_HEADER + "No Propdescs available");
                        }
                    }

                    /////////////////////////////////////////////
                    //End Debug section
                    /////////////////////////////////////////////

                    ///////////////////////////////////////////////////////
                    //Process the variables to set the xml into the element
                    ///////////////////////////////////////////////////////

                    //If there is data, then create the element for classificationdata
                    Element classificationDataElement = doc.createElement("classificationdata");

                    Element nameElement = doc.createElement("name");
                    nameElement.appendChild(createEncodedElement(doc, name, cdname));
                    classificationDataElement.appendChild(nameElement);

                    Element locationElement = doc.createElement("fplocation");

                    //The RMID, LABEL, and FULLPATH elements all go into the fpcitem, which is wrapped by the location element
                    Element fpcItemElement = doc.createElement("fpcitem");

                    Element rmidElement = doc.createElement("rmid");
                    rmidElement.appendChild(createEncodedElement(doc, name, fpcid));
                    fpcItemElement.appendChild(rmidElement);

                    Element labelElement = doc.createElement("label");
                    labelElement.appendChild(createEncodedElement(doc, name, fpclabel));
                    fpcItemElement.appendChild(labelElement);

                    Element fullpathElement = doc.createElement("fullpath");
                    fullpathElement.appendChild(createEncodedElement(doc, name, fullpath));
                    fpcItemElement.appendChild(fullpathElement);

                    locationElement.appendChild(fpcItemElement);
                    classificationDataElement.appendChild(locationElement);

                    Element recTypeElement = doc.createElement("recordtype");
                    Element rmdefidElement = doc.createElement("rmdefid");
                    rmdefidElement.appendChild(createEncodedElement(doc, name, recordtype));
                    recTypeElement.appendChild(rmdefidElement);
                    Element recTypeLabelElement = doc.createElement("label");
                    recTypeLabelElement.appendChild(createEncodedElement(doc,name,recordtypeLabel));
                    recTypeElement.appendChild(recTypeLabelElement);
                    classificationDataElement.appendChild(recTypeElement);

                    //Flags that are not propDescs. If these bits are set, add an empty element for them
                    if (readyfordeclare)
                        classificationDataElement.appendChild(doc.createElement("readyfordeclare"));

                    if (retainallversions)
                        classificationDataElement.appendChild(doc.createElement("retainallversions"));

                    //The mail message filing mode is always sent
                    Element mailMsgFileModeElement = doc.createElement("mailmessagefilemode");
                    mailMsgFileModeElement.appendChild(createEncodedElement(doc, name, mailmessagefilemode));
                    classificationDataElement.appendChild(mailMsgFileModeElement);

                    Element propElement = doc.createElement("prop");

                    //Get the RM propdescs for the record type, so that RM menu propdescs
                    //can be substituted for the DS propdescs of the same name
                    DSPropDesc[] rmpropdescs = dsobject.getSession().getRMSession().getPropDescs(new DSRMRecordType(recordtype));
                    if (rmpropdescs == null)
                        _dscLog.error(LOG_HEADER + "Unable to get RM propdescs. Menus will be processed as strings!");

                    if (cdPropDescs != null)
                    {
                    for (int i=0; i<cdPropDescs.length; i++)
                    {
                        DSPropDesc propdesc = cdPropDescs[i];
                        String n = propdesc.getName();
                        //If there is an RM menu propdesc with the same name then use it
                        if (rmpropdescs != null)
                        {
                            for (int j=0; j<rmpropdescs.length; j++)
                            {
                                // A menu-type RM descriptor (type 20) replaces the DS descriptor
                                // of the same name, so the value is written as a menu index with
                                // an ID. Without RM descriptors, menus are written as strings.
                                if (20 == rmpropdescs[j].getType() && rmpropdescs[j].getName().equals(n))
                                {
                                    propdesc = rmpropdescs[j];
                                    if (_dscLog.isDebugEnabled())
                                    {
                                        _dscLog.debug(LOG_HEADER + "Substituting the RM menu propdesc for the current DS prop desc in the classification for " + n);
                                        _dscLog.debug(LOG_HEADER + "Using menu value: " + data.getPropValue(n));
                                    }
                                }
                            }
                        }

                        Element propertyElement = doc.createElement(n);

                        //Append the value
                        propertyElement = appendValueToPropertyElement(propertyElement, doc, n, cdValues.get(n), propdesc);

                        propElement.appendChild(propertyElement);
                    }
                    }
                    classificationDataElement.appendChild(propElement);

                    //Add to classification data list
                    element.appendChild(classificationDataElement);

                    // Now return for this property/namespace
                    return element;
                }
                else
                {
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "No Classification Data Found");

                    //Do not specify a content type, the item is not there
                    return null;
                }
            }
            // This is reached only when the RM helper could not be created.
            return null;

        }
        else if ("getrmpropertymap".equals(name)) {

            if (!isRMLicensed())
                return null;

            if (!isRMUser())
                throw new DSWebdavException(3161, "User must have an RM role to access this property");

            // Now create the return content
            element = doc.createElement(name);

            //
            // Mapping is looked up by RM record definition ID only.
            //
            String rmDefID = null;

            //Get the attributes on this element
            if (_propertyAttributes != null)
            {
                if (_propertyAttributes.containsKey("getrmpropertymap"))
                {
                    Map attributes = (Map)_propertyAttributes.get("getrmpropertymap");
                    // Without an rmdefid attribute the element is returned empty; the mapping is
                    // looked up only by class name and record definition.
                    if (attributes.containsKey("rmdefid"))
                        rmDefID = ((String[])attributes.get("rmdefid"))[0];
                }
            }

            if(rmDefID != null)
            {
                DSRMPropertyMappings mappings = dsobject.getSession().getRMSession().getPropertyMapping(dsobject.getHandle().getClassName(), new DSRMRecordType(rmDefID));
                if (mappings != null)
                {
                    // This returns the DS propnames that are mapped to RM
                    String[] dsprops = mappings.getDSPropertyNames();
                    for (int i=0; i<dsprops.length; i++)
                    {
                        // This will return the RM propname, or null.
                        String rmprop = mappings.getMappedPropertyName(dsprops[i]);
                        if (rmprop != null)
                        {
                            Element rmpropertymap = doc.createElement("rmpropertymap");
                            Element dsproperty = doc.createElement("dsproperty");
                            dsproperty.appendChild(createEncodedElement(doc, name, dsprops[i]));
                            rmpropertymap.appendChild(dsproperty);
                            Element recordproperty = doc.createElement("recordproperty");
                            recordproperty.appendChild(createEncodedElement(doc, name, rmprop));
                            rmpropertymap.appendChild(recordproperty);
                            element.appendChild(rmpropertymap);
                        }
                    }
                }
            }

            return element;
        }

        // Add in the value if we have one
        if (valueString != null) {
            element.appendChild(createEncodedElement(doc, name, valueString));
            return element;
        }
        else {
            if (_dscLog.isTraceEnabled())
            {
                long elapsedTime = System.currentTimeMillis() - preProcessTime;
                if (elapsedTime > 0L)
                    _dscLog.trace(LOG_HEADER + "Total time to PRE-PROCESS this property [" + name + "] is " + elapsedTime);
            }
        }

        //
        // Get the value property value from the inner object
        //
        //Initialize properties to empty so that we have something to use in the catch
        DSPropDesc propDesc = null;
        Object value = null;
        boolean multivalued = false;
        String dsName = WebdavUtils.convertToDsPropname(name);
        try
        {
            boolean isEnableIP = ( _config != null && _config.getEnableInstanceProperties() );
            // _propDescs is cached across get() calls on this resource. Instance descriptors are
            // used when enabled in the config; otherwise the class descriptors are used.
            if (_propDescs == null)
            {
                long propDescsTime = System.currentTimeMillis();
                if (isEnableIP)
                {
                    if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Initializing propDescs from object");
                    _propDescs = dsobject.getPropDescs();

                    if (_dscLog.isTraceEnabled())
                    {
                        long elapsedTime = System.currentTimeMillis() - propDescsTime;
                        if (elapsedTime > 0L)
                            _dscLog.trace(LOG_HEADER + "Time (ms) to GET the DSObject propdescs is " +elapsedTime);
                    }
                }
                else
                {
                    if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Initializing propDescs from class");
                    _propDescs = dsobject.getDSClass().getPropDescs();
                        if (_dscLog.isTraceEnabled())
                    {
                        long elapsedTime = System.currentTimeMillis() - propDescsTime;
                        if (elapsedTime > 0L)
                                _dscLog.trace(LOG_HEADER + "Time (ms) to GET the DSClass propdescs is " +elapsedTime);
                    }
                }
            }else{

                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "PropDescs already set for this target.");
            }

            // Try to find this property's descriptor.
            long propDescTime = 0;
            if (_dscLog.isTraceEnabled())
                propDescTime = System.currentTimeMillis();
            propDesc = WebdavUtils.getPropDesc(_propDescs, dsName);
            if (propDesc == null)
            {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + dsName + " not found in initial propDescs...");

                // On a cache miss, the descriptors are fetched once more before the property is
                // reported as not found, in case the cache is out of date.
                if (isEnableIP)
                {
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Fetching new propDescs from object");
                    _propDescs = dsobject.getPropDescs();
                }else{

                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Fetching new propDescs from class");
                    _propDescs = dsobject.getDSClass().getPropDescs();

                }

                propDesc = WebdavUtils.getPropDesc(_propDescs, dsName);
                if (propDesc == null)
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.debug(LOG_HEADER + "WARNING: No propDesc for this property: " + dsName);
                        _dscLog.debug(LOG_HEADER + "Putting this property in the NOT FOUND status");
                    }
                    // A null return marks the property not found, while a null value below returns
                    // an empty element.
                    return null;

                }
            }

            if (_dscLog.isTraceEnabled())
            {
                long elapsedTime = System.currentTimeMillis() - propDescTime;
                if (elapsedTime > 0L)
                    _dscLog.trace(LOG_HEADER + "Time (ms) to GET the propdesc for this property is " + elapsedTime);
            }


            long multiValueTime = 0;
            if (_dscLog.isTraceEnabled())
                multiValueTime = System.currentTimeMillis();
            if (propDesc.isMultiValued())
            {
                multivalued = true;
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "INFO: This property is multivalued: " + dsName);
            }
            if (_dscLog.isTraceEnabled())
            {
                long elapsedTime = System.currentTimeMillis() - multiValueTime;
                if (elapsedTime > 0L)
                    _dscLog.trace(LOG_HEADER + "Time (ms) to CHECK the propdesc for multivalue is " + elapsedTime);
            }

            long getPropValueTime = 0l;
            if (_dscLog.isTraceEnabled())
                getPropValueTime = System.currentTimeMillis();
            value = dsobject.get(dsName);
            if (_dscLog.isTraceEnabled())
            {
                long elapsedTime = System.currentTimeMillis() - getPropValueTime;
                if (elapsedTime > 0L)
                    _dscLog.trace(LOG_HEADER + "Time (ms) to GET property value from object: " + elapsedTime);
            }
        }
        catch (Exception e)
        {
            /////////////////////////
            //Handle All Exceptions
            /////////////////////////
            _dscLog.debug(LOG_HEADER + "ERROR: exception getting value. reason: " + e.getMessage());
        }
        if (value == null)
        {
            if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "WARNING: object value is NULL");
            return element;
        }

        if (_dscLog.isTraceEnabled())
        {
            long elapsedTime = System.currentTimeMillis() - preProcessTime;
            if (elapsedTime > 0L)
                _dscLog.trace(LOG_HEADER + "Total time to PROCESS this property [" + name + "] is " + elapsedTime);
        }

        return appendValueToPropertyElement(element, doc, name, value, propDesc);

    }

    /*
     * A utility method to add to a property element the value for a given webdav property and value.
     */
    private Element appendValueToPropertyElement(Element element, Document doc, String name, Object value, DSPropDesc propDesc) {

            String LOG_HEADER = new String(LOG_CLASS_NAME + "appendValueElement: ");

                String[]        values = null;
                String        valueString = null;
                Element		valueElement = null;
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "Property Name: " + name);
                    _dscLog.debug(LOG_HEADER + "Property Type: " + propDesc.getType());
                    _dscLog.debug(LOG_HEADER + "Property Value: " + value);
                }
                boolean multivalued = propDesc.isMultiValued();
            if (multivalued)
            {
                try
                {
                    // A multivalued property is expected to hold a String[]. If the cast fails, a
                    // plain String is written directly instead; values then stays null, so the
                    // string and menu branches below add nothing more.
                    values = (String[]) value;
                }
                catch (ClassCastException cce)
                {
                    //This had better be translatable first to a string array, then to a string
                    if (_dscLog.isEnabledFor(DSLevel.WARN))
                        _dscLog.warn(LOG_HEADER + "WARNING: multivalued properties not returned as a string array");

                    try
                    {
                        element.appendChild(createEncodedElement(doc, name,(String) value));
                    }
                    catch (ClassCastException cce2)
                    {
                        if (_dscLog.isEnabledFor(DSLevel.WARN))
                            _dscLog.warn(LOG_HEADER + "WARNING: multivalued properties not returned as a string either");
                        return element;
                    }
                }
            }

                // Multivalued string types return here. Only menus (type 20) fall through to the
                // menu handling with multivalued set.
                if (multivalued && DSPropTypes.isValidStringType( propDesc.getType() ))
                {
                    if (values != null)
                    {
                        for (int i=0; i<values.length; i++)
                        {
                            String multivalueString = values[i];
                            valueElement = doc.createElement("value");
                            valueElement.appendChild(createEncodedElement(doc, name, multivalueString));
                            //Always add multivalue elements, even if they are empty. There is no way to indicate the multivaluedness otherwise.
                            element.appendChild(valueElement);
                        }
                    }

                    //
                    // Return now for text values (since they do not have ID attributes)
                    //
                    return element;
                }

                // Return dates in the ISO 8601 format
                if (4 == propDesc.getType())
                {
                    try
                    {
                        Date dateProperty = (Date) value;
                        valueString = isoDateFormatter.format(dateProperty);
                    }
                    catch (Exception ex)
                    {
                        if (_dscLog.isEnabledFor(DSLevel.ERROR))
                        _dscLog.trace(LOG_HEADER + "WARNING: exception while processing date. reason: " + ex.getMessage());
                        valueString = value.toString();
                    }
                }
                else if ("contentType".equalsIgnoreCase(propDesc.getName()) && "MailMessage".equalsIgnoreCase(propDesc.getDeclaredClassName())){
                    valueString = convertToLowerCaseIfNecessary(value.toString());
                } else{
                    valueString = value.toString();
                }
                // Booleans are returned as "1" or "0"
                if (3 == propDesc.getType())
                {
                    Boolean boolValue = (Boolean)value;
                    if (boolValue.booleanValue()) valueString = "1";
                    else valueString = "0";
                }

                //Handle menu items, returns the menu position as value and the menu item in the ID attribute
                boolean skipAppend = false;
                // Type 20 values are written as the item's index, with the item text in the ID
                // attribute; e.g. items {"Low","High"} with value "High" gives value 1 and ID
                // "High".
                if (20 == propDesc.getType())
                {
                    DSMenuPropDesc menu = (DSMenuPropDesc)propDesc;
                    String[] items = menu.getMenuItems();

                    if (multivalued)
                    {
                        if (values != null)
                        {
                            for (int j=0; j<values.length; j++)
                            {
                                String multivalueString = values[j];
                                String idString = null;
                                //Match the value to the value code:
                                for (int i=0; i<items.length; i++)
                                {
                                    if (items[i].equals(multivalueString))
                                    {
                                        valueString = Integer.toString(i);
                                        idString = items[i];
                                    }
                                }
                                Element value1 = doc.createElement("value");
                                value1.setAttribute("ID", idString);
                                value1.appendChild(createEncodedElement(doc, name, valueString));
                                element.appendChild(value1);
                            }
                        }
                    }
                    else
                    {
                        String idString = null;
                            for (int i=0; i<items.length; i++)
                            {
                                if (items[i].equals(value))
                                {
                                    valueString = Integer.toString(i);
                                    idString = items[i];
                                }
                            }

                        //Clients from version 4.1 on get a value element with an ID for single value menus
                        if (_clientVersion >= 4.1f)
                        {
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "CLIENT VERSION [" + _clientVersion + "], Threshold [4.1], Adding value with ID to single value menu item");
                            Element value1 = doc.createElement("value");
                            value1.setAttribute("ID", idString);
                            value1.appendChild(createEncodedElement(doc, name, valueString));
                            element.appendChild(value1);
                            //Supress the default appending of the value element
                            skipAppend = true;
                        }else{
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "CLIENT VERSION [" + _clientVersion + "], Threshold [4.1], using legacy client single value menu item, i.e. no value element and no ID");

                        }
                    }
                }
                // Multivalued values were already appended as value elements above, so a second,
                // flat append is skipped.
                if (!multivalued && !skipAppend)
                {
                    element.appendChild(createEncodedElement(doc, name, valueString));
                }

                // Now return for this property/namespace
                return element;
    }

    //When enabled by a system property, replaces the mail message content type with text/html, keeping any charset part
    private String convertToLowerCaseIfNecessary(String mimeType){
        // Null or empty input yields plain "text/html" whether or not the conversion system
        // property is set.
        if(mimeType == null || mimeType.length() ==0 ) {
            _dscLog.debug("convertToLowerCaseIfNecessary: empty mime type. returning text/html");
            return "text/html";
        }
        // Without this system property set to "true" (any case), the value passes through
        // untouched; it is read on every call, so changing it at runtime takes effect for the next
        // property read.
        String enableLowerCaseMimeTypeProperty = System.getProperty("com.cymelia.docushare.mimetypelowercase");
        if(enableLowerCaseMimeTypeProperty != null && enableLowerCaseMimeTypeProperty.equalsIgnoreCase("true")){
            _dscLog.debug("convertToLowerCaseIfNecessary: conversion enabled.");
            mimeType = mimeType.trim();
            // stripCDATA throws IllegalStateException when the value opens a CDATA section without
            // closing it; that exception is not caught here and escapes to the property read.
            String strippedString = stripCDATA(mimeType);
            if(strippedString == null || strippedString.length() ==0 ){
                return mimeType;
            }
            boolean hadCdata = false;
            // A length difference after stripping is the only signal that a CDATA wrapper was
            // present; it is re-added around the result so the output keeps the caller's wrapping.
            if(strippedString.length() != mimeType.length()) {
                _dscLog.debug("convertToLowerCaseIfNecessary: cdata wrapping removed");
                hadCdata = true;
            }
            String contentTypeString = "";
            String[] mimeTypeParts = strippedString.split(";");

            if(mimeTypeParts != null && mimeTypeParts.length > 0) {

                // With no ';' the whole type is replaced, e.g. "TEXT/PLAIN" becomes "text/html".
                if(mimeTypeParts.length == 1) {
                    _dscLog.debug("convertToLowerCaseIfNecessary: content type is single and setting to text/html ");
                    contentTypeString = "text/html";
                } else {
                    // Only a part containing "charset" survives, e.g. "Text/Plain; charset=UTF-8"
                    // becomes "text/html; charset=UTF-8". If several parts match, the last one
                    // wins; if none matches, the result is an empty string.
                    for(int i =0; i < mimeTypeParts.length; ++i) {
                        String part = mimeTypeParts[i];
                        if(part.toLowerCase().contains("charset")){
                            contentTypeString = "text/html;" + part;
                        }
                    }
                }
                _dscLog.debug("convertToLowerCaseIfNecessary: after processing [" + contentTypeString + "]");
                if(hadCdata) {
                    _dscLog.debug("convertToLowerCaseIfNecessary: adding cdata wrapping ");
                    contentTypeString = "<![CDATA[" + contentTypeString + "]]>";
                }

                _dscLog.debug("convertToLowerCaseIfNecessary: output string [" + contentTypeString + "]");
                return contentTypeString;
            } else {
                _dscLog.debug("convertToLowerCaseIfNecessary: content split does not return value. skipping ");
                return mimeType;
            }
        } else {
            _dscLog.debug("convertToLowerCaseIfNecessary: conversion disabled ");
            return mimeType;

        }
    }

    private String stripCDATA(String s)
       {
               _dscLog.debug("stripCDATA: stripping cdata if present input string [" + s + "].");
               s = s.trim();
               // Only a leading CDATA opener is removed; the value is cut at the first "]]>", so
               // any text after it is dropped.
               if (s.startsWith("<![CDATA["))
               {
                       // 9 is the length of "<![CDATA[".
                       s = s.substring(9);
                       int i = s.indexOf("]]>");
                       if (i == -1)
                               throw new IllegalStateException("argument starts with <![CDATA[ but cannot find pairing ]]&gt;");
                       s = s.substring(0, i);
               }
               _dscLog.debug("stripCDATA: stripping cdata if present completed output string [" + s + "].");
               return s;
       }
    /**
     * Default implementation returns NULL
     *
     * @param iter  A result iterator
     * @param requestPropNames  the names of the properties in the request
     * @return null
     */
    public HttpXmlResultResourceIterator getResultIterator(DSResultIterator iter, java.util.List requestPropNames) throws DSException {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "getResultIterator: ");
        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "Returning NULL HttpXmlResultResourceIterator");

        return null;
    }

    /**
     * Default implementation selects all properties.
     *
     * @param requestPropNames  The names of the requested properties
     * @param createSelectSet   True if a new HttpXmlResultIterator is being created
     * @return The ALL_PROPERTIES select set
     */
    public DSSelectSet processRequestList(java.util.List requestPropNames, boolean createSelectSet, PropertyQualifier propQualifier) throws DSException {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "processRequestList: ");
        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "Returning ALL_PROPERTIES select set");
        // The base resource always selects every property; the requested names are ignored.
        return DSSelectSet.ALL_PROPERTIES;
    }


    public String getBaseClassname() {
        return "Object";
    }

    /**
     * Set the array of DSHandles that have ben obtained as a result of a children() call
     * @param dshaBulkHandles The DSHandle Array
      */
    public void setBulkHandles(DSHandle[] dshaBulkHandles) {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "setBulkHandles: ");
        if (_dscLog.isDebugEnabled())
        _dscLog.debug(LOG_HEADER + "Setting bulk handles");
        this._dshaBulkHandles = dshaBulkHandles;
    }

    /**
     * Get the array of DSHandles that have ben obtained as a result of a children() call
      * @return The DSHandle Array
     */
    public DSHandle[] getBulkHandles() {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "getBulkHandles: ");
        if (_dscLog.isDebugEnabled())
        _dscLog.debug(LOG_HEADER + "Getting bulk handles");
        return this._dshaBulkHandles;
    }


    /**
     * Set the HashMap of DSInfo/DSProps that have ben obtained as a result of a bulk retrieve in a children() call
     * @param hmBulkData The HashMap
      */
    public void setBulkData(HashMap hmBulkData) {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "setBulkData: ");
        if (_dscLog.isDebugEnabled())
        {
        if (hmBulkData == null)
            _dscLog.debug(LOG_HEADER + "WARNING: Setting Bulkdata to null");
        else
            _dscLog.debug(LOG_HEADER + "Setting Bulkdata");
        }
        this._hmBulkData = hmBulkData;
    }

    /**
     * Get the HashMap of DSInfo/DSProps that have ben obtained as a result of a bulk retrieve in a children() call
     * @return The HashMap
     */
    public HashMap getBulkData() {
        return this._hmBulkData;
    }

    /**
     * Set the HashSet that holds the linkProps for this Object Resource
     * which will be used when creating child resources (if necessary)
     *
     * @param hsLinkProps the HashSet containing DSLinkPropInfo
     */
    public void setLinkProps(HashSet hsLinkProps){
        String LOG_HEADER = new String(LOG_CLASS_NAME + "setLinkProps: ");
        if (_dscLog.isDebugEnabled())
        {
        if (hsLinkProps == null)
            _dscLog.debug(LOG_HEADER + "Setting Link Props to null");
        else
            _dscLog.debug(LOG_HEADER + "Setting Link Props: " + hsLinkProps.size());
        };
        this._hsLinkProps = hsLinkProps;
    }

    /**
     * Get the HashSet that holds the linkProps for this Object Resource
     * which will be used when creating child resources (if necessary)
     *
     * @return returns the HashSet containing DSLinkPropInfo
     */
    public HashSet getLinkProps(){
        return this._hsLinkProps;
    }

    /**
     * Set the HashSet that holds the destLinkProps for this Object Resource
     * which will be used when creating child resources (if necessary)
     *
     * @param hsDestLinkTypes the HashSet containing Strings for destination link types
     */
    public void setDestLinkTypes(HashSet hsDestLinkTypes){
        String LOG_HEADER = new String(LOG_CLASS_NAME + "setDestLinkTypes: ");
        if (_dscLog.isDebugEnabled())
        {
        if (hsDestLinkTypes == null)
            _dscLog.debug(LOG_HEADER + "Setting Dest Link Types to null");
        else
            _dscLog.debug(LOG_HEADER + "Setting Dest Link Types: " + hsDestLinkTypes.size());
        }
        this._hsDestLinkTypes = hsDestLinkTypes;
    }

    public void setDestCountTypes(HashSet hsDestCountTypes){
        this._hsDestCountTypes = hsDestCountTypes;
    }

    /**
     * Get the HashSet that holds the set of destination count types
     * for this Object Resource
     *
     * @return returns the HashSet of destination count types
     */
    public HashSet getDestCountTypes(){
        return this._hsDestCountTypes;
    }

    /**
     * Get the HashSet that holds the set of destinations linkTypes
     * for this Object Resource
     *
     * @return returns the HashSet containing Strings for the link types
     */
    public HashSet getDestLinkTypes(){
        return this._hsDestLinkTypes;
    }
    /**
     * Set the innerObject of this ObjectResource
     *
     * @param dsoObj the new DSObject
     */
    public void setInnerObject(DSObject dsoObj){
        String LOG_HEADER = new String(LOG_CLASS_NAME + "setInnerObject: ");
        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "Setting inner object: " + dsoObj.getHandle());
        // The cached descriptors are not cleared and may belong to the previous object.
        this.dsobject = dsoObj;
    }

    public void setPropDescs(DSPropDesc[] propdescs) {
    String LOG_HEADER = new String(LOG_CLASS_NAME + "setPropDescs: ");
    if (_dscLog.isDebugEnabled())
    {
        if (propdescs == null && _propDescs != null)
            _dscLog.debug(LOG_HEADER + "Setting existing non-null PropDescs to null");
        if (_propDescs != null)
            _dscLog.debug(LOG_HEADER + "PropDescs set: " + _propDescs.length);
    }
    // Null clears the cache, so the next get() or set() fetches the descriptors again.
    this._propDescs = propdescs;
}

    /**
     * Set the DAVClient version.
     *
     * @param clientVersion
     */
    public void setClientVersion(float clientVersion){
        _clientVersion = clientVersion;
    }

    /**
     * Return the the DAVClient version
     *
     * @return The DAVClient version
     */
    public float getClientVersion(){
        return _clientVersion;
    }

    /*
     * Sets attributes on a property node
     *
     * @param  propertyAttributes the attributes of the property nodes
     */
    public void setPropertyAttributes(Map propertyAttributes){
        this._propertyAttributes = propertyAttributes;
    }

     /*
      * Gets the attributes on a property node
      *
      * @return  the Map containing attributes
      */
     public Map getPropertyAttributes(){
         return this._propertyAttributes;
     }


    /**
     * Return the inner object
     *
     * @return The inner object
     */
    public DSObject getInnerObject(){
        return this.dsobject;
    }

    /**
     * Return the reported prop names
     *
     * @return An array of property names
     */
    public String[] getPropNames(boolean excludeInstanceProperties) {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "getPropNames: ");

        Set propNames = makePropNames(excludeInstanceProperties);
        if (propNames == null)
            return new String[0];
        else
            return (String[]) propNames.toArray(new String[propNames.size()]);
    }

    /**
     * Figures out if this object is a type of collection
     *
     * @return  boolean indicating collectionness of object
     */
    public boolean isCollection() {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "isCollection: ");
            try {
                return dsobject.isTypeOf("Collection");
            } catch (DSException e) {
                _dscLog.debug(LOG_HEADER + "ERROR: Exception thrown while testing if object is a type of DSCollection");
                return false;
            }
    }

    /**
     * Figures out if this object is a type of MailMessage
     *
     * @return  boolean indicating if this object is a type of MailMessage
     */
    public boolean isMailMessage() {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "isMailMessage: ");
            try {
                return dsobject.isTypeOf("MailMessage");
            } catch (DSException e) {
                _dscLog.debug(LOG_HEADER + "ERROR: Exception thrown while testing if object is a type of DSMailMessage");
                return false;
            }
    }


    public boolean isRMLicensed() {
        return _isRMLicensed;
    }

    public boolean isRMUser() {
        return _isRMUser;
    }


    public boolean isWorkspace()
    {
        String LOG_HEADER = new String(LOG_CLASS_NAME + "isWorkspace: ");

        try
        {
            return dsobject.isTypeOf("Workspace");
        }
        catch (DSException e)
        {
            _dscLog.debug(LOG_HEADER + "ERROR: " +
                "Exception thrown while testing if object is a type of DSWorkspace");
            return false;
        }
    }


    /**
     * This creates the property names set
     *
     * @return The property name set
     */
  public Set makePropNames (boolean excludeInstanceProperties) {

    String LOG_HEADER = new String(LOG_CLASS_NAME + "makePropNames: ");

    Set propNameSet = new HashSet();

    if (!this.excludeDSProperties)
    {
        //Retrieve any DS property names
        try
        {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "Fetching new propDescs");

            // Class descriptors are used if either the caller or the config excludes instance
            // properties. This overwrites the cache that get() and set() rely on.
            if( excludeInstanceProperties || _config == null || _config.getEnableInstanceProperties() == false) {
                //Class property descriptors only
                _propDescs = dsobject.getDSClass().getPropDescs();
            }else{
                //Include the instance property descriptors of the object
                _propDescs = dsobject.getPropDescs();
            }

            // If getPropDescs returns null, this loop throws NullPointerException, which the
            // DSException handler below does not catch.
            for (int i=0; i < _propDescs.length; i++)
            {
                DSPropDesc desc = _propDescs[i];

                String n = desc.getName();
                propNameSet.add(n);
            }
        }
        catch (DSException ex)
        {
            // DS API Exception. Do nothing.
        }
    }

    //We want to remove create_date and modified_date and replace them with
    //dav:creationdate and dav:getlastmodified, respectively.
    propNameSet.remove("create_date");
    propNameSet.remove("modified_date");

    //Standard WebDAV properties
    propNameSet.add("creationdate");
    propNameSet.add("displayname");
    propNameSet.add("getlastmodified");
    propNameSet.add("resourcetype");

    //DocuShare hidden properties
    propNameSet.add("handle");

    //Optionally get properties that are RM specific
    if (!_isRMLicensed && !includeObjectProperty)
    {
        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "RM is not licensed.  Omitting RM properties from HTTPXML namespace");
    }
    else
    {
        propNameSet.add("getclassificationdata");
        propNameSet.add("getclassificationdatalist");
        propNameSet.add("classificationdata");
        propNameSet.add("getrmpropertymap");
        propNameSet.add("getrecordname");
    }

    return propNameSet;
  }

    public void save() throws DSException {
        dsobject.save();
    }

    public boolean set(Element property) throws DSAuthorizationException, IllegalArgumentException, DSException {

        String LOG_HEADER = new String(LOG_CLASS_NAME + "set: ");

        String name = XmlUtils.getElementName(property);

        if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "Setting property. Name: " + name);

        if (_dscLog.isDebugEnabled())
        {
            _dscLog.debug(LOG_HEADER + "on DSObject [" + dsobject.getHandle().toExternalForm() + "]");
        }

        //For RM enabled WebDAV servers...
        if ("classificationdata".equals(name))
        {
            if (!isRMUser())
                throw new DSWebdavException(3161, "User must have an RM role to access this property");

            /*
            <d:classificationdata xmlns:d="DAV:">
                <classname>stringHere</classname>
                <name>repetitively_unique_name</name>
                <fplocation>
                    <fpcitem>
                      <rmid>true_unique_id</rmid>
                    </fpcitem>
                </fplocation>
                <recordtype>
                    <rmdefid>true_unique_id</rmdefid>
                </recordtype>
                <retainallversions/>
                <readyfordeclare/>
                <isprivate/>
                <mailmessagefilemode>1</mailmessagefilemode>
                <prop>
                ...
                </prop>
           </d:classificationdata>
           */
            String classname = null;
            String cdname = null;
            String rmid = null;
            String rmdefid = null;
            Boolean retainallversions = null;
            int mailmessagefilemode = -1;
            Boolean readyfordeclare = null;
            boolean isprivate = false;
            Map props = null;

            NodeList nodes = property.getChildNodes();
            for (int i=0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)node;
                    String eName = XmlUtils.getElementName(e);
                    if ("name".equals(eName))
                    {
                        // Each field takes the last occurrence among the child elements. A missing
                        // or empty child gives whatever XmlUtils.getFirstValue returns.
                        cdname = XmlUtils.getFirstValue(e);
                    }
                    else if ("classname".equals(eName))
                    {
                        //If this property exists, then save this as a new class with the given name
                        classname = XmlUtils.getFirstValue(e);
                    }
                    else if ("fplocation".equals(eName))
                    {
                        //Get the FPC ID from the first fpcitem
                        Node fpcitemNode = e.getFirstChild();
                        while (fpcitemNode != null && fpcitemNode.getNextSibling() != null && fpcitemNode.getNodeType() != Node.ELEMENT_NODE)
                            fpcitemNode = fpcitemNode.getNextSibling();
                        NodeList fpcitemChildNodes = fpcitemNode.getChildNodes();
                        for (int j=0; j < fpcitemChildNodes.getLength(); j++) {
                            Node fpcitemChildNode = fpcitemChildNodes.item(j);
                            if (fpcitemChildNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element fpcitemChildElement = (Element)fpcitemChildNode;
                                String fpcitemChildElementName = XmlUtils.getElementName(fpcitemChildElement);
                                if ("rmid".equals(fpcitemChildElementName))
                                {
                                    rmid = XmlUtils.getFirstValue(fpcitemChildElement);
                                }
                            }
                        }
                    }
                    else if ("recordtype".equals(eName))
                    {
                        NodeList recTypeNodes = e.getChildNodes();
                        for (int j=0; j < recTypeNodes.getLength(); j++) {
                            Node recTypeNode = recTypeNodes.item(j);
                            if (recTypeNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element recTypeElement = (Element)recTypeNode;
                                String recTypeElementName = XmlUtils.getElementName(recTypeElement);
                                if ("rmdefid".equals(recTypeElementName))
                                {
                                    rmdefid = XmlUtils.getFirstValue(recTypeElement);
                                }
                            }
                        }
                    }
                    else if ("retainallversions".equals(eName))
                    {
                        //This is a presence set (don't pay any attention to the value), true = present
                        retainallversions = new Boolean(true);
                    }
                    else if ("readyfordeclare".equals(eName))
                    {
                        //This is a presence set (don't pay any attention to the value), true = present
                        readyfordeclare = new Boolean(true);
                    }
                    else if ("isprivate".equals(eName))
                    {
                        //This is a presence set
                        isprivate = true;
                    }
                    else if ("mailmessagefilemode".equals(eName))
                    {
                        try {
                            int mmfm = Integer.parseInt(XmlUtils.getFirstValue(e));
                            // Only 1, 2 or 3 are accepted; any other number, or unparseable text,
                            // leaves the mode at -1, so it is not set.
                            switch (mmfm){
                                case 1: mailmessagefilemode = 1;
                                   break;
                                case 2: mailmessagefilemode = 2;
                                   break;
                                case 3: mailmessagefilemode = 3;
                                   break;
                            }
                        }catch (Exception ex){
                            _dscLog.error(LOG_HEADER + "Unable to determine mail message file mode while saving classification data: " + XmlUtils.getFirstValue(e));
                        }
                    }
                    else if ("prop".equals(eName))
                    {
                        NodeList proplist = e.getChildNodes();
                        props = new HashMap();

                        for (int j=0; j < proplist.getLength(); j++) {
                            Node prop = proplist.item(j);
                            if (prop.getNodeType() == Node.ELEMENT_NODE) {
                                Element propElement = (Element)prop;
                                String propname = XmlUtils.getElementName(propElement) ;
                                String value = XmlUtils.getFirstValue(propElement);

                                //Add only the non-empty values
                                if (value != null && value.length() > 0)
                                    props.put(propname, value);
                            }
                        }
                    }
                }
            }

            // To save the classification data, the name, FPC ID and Record Type are required
            if ( cdname == null || rmid == null || rmdefid == null)
            {
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "Unable to set classification data due to missing required data");
                    _dscLog.debug(LOG_HEADER + "Name: " + cdname + "; FPC ID: " + rmid + "; Record Type DefID: " + rmdefid );
                }
                throw new DSWebdavException(3141, "Must provide name, RMID and record type.");
            }
            else
            {
                DSClassificationHelper helper = dsobject.getSession().getRMSession().makeClassificationHelper(dsobject.getHandle());
                DSClassificationData cd = new DSClassificationData(new DSRMComponentID(rmid), new DSRMRecordType(rmdefid));
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Creating a CD for " + rmid + "; Record Type Def ID: " + rmdefid);

                //Handle the special case properties
                if (dsobject.isTypeOf("Document"))
                {
                    if (retainallversions != null)
                    {
                        cd.setRetainAllVersions(true);
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "Set Retain All Versions to true");
                    }
                    else
                    {
                        cd.setRetainAllVersions(false);
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "Set Retain All Versions to false");
                    }
                }
                if (dsobject.isTypeOf("MailMessage"))
                {
                    if (mailmessagefilemode != -1)
                    {
                        cd.setMailMessageFilingMode(mailmessagefilemode);
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "Set Mail Message File Mode: " + mailmessagefilemode);
                    }
                }
                //readyfordeclare can be set for all objects
                if (readyfordeclare != null)
                {
                    cd.setReadyForDeclare(true);
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Set Ready For Declare to true");
                }

                //Add the submitted properties on the request to the new cd, using the RM propdescs for the location and record type
                DSPropDesc[] propDescs = dsobject.getSession().getRMSession().getPropDescsDeclare(new DSRMComponentID(rmid), new DSRMRecordType(rmdefid), false, false);
                if (propDescs != null)
                {
                    for (int i=0; i < propDescs.length; i++)
                    {
                        DSPropDesc propDesc = propDescs[i];
                        String propname = propDesc.getName();
                        //If this prop desc is in the list from the client, then add it to the CD
                        if (props != null && props.containsKey(propname))
                        {
                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "Adding property to CD: " + propname + "; type: " + propDesc.getType() + "; (preconverted) value: " + (String)props.get(propname));

                            cd.addPropVal(propDesc, WebdavUtils.convertValueToDs(propDesc, (String)props.get(propname)));

                            if (_dscLog.isDebugEnabled())
                                _dscLog.debug(LOG_HEADER + "Property added.");
                        }
                    }
                }
                try
                {
                    //Set the classification data
                    //If there is a classname property, then save this as a new class
                    if (classname == null)
                    {
                        helper.saveClassificationData(cd, cdname, isprivate);
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "Classification data saved as: " + cdname);
                    }else{
                        helper.saveClassificationData(cd, classname, cdname, isprivate);
                        if (_dscLog.isDebugEnabled())
                            _dscLog.debug(LOG_HEADER + "Classification data saved as: " + classname + " plus " + cdname);
                    }
                }
                catch (Exception e)
                {
                    if (_dscLog.isDebugEnabled())
                    {
                        _dscLog.error(LOG_HEADER + "DSException thrown - Unable to save classification data, reason: " + e.getMessage());
                    }
                    return false;
                }
                return true;
            }
        }

        // With webdav titles enabled, displayname and title both go to webdav_title and to a
        // derived title.
        if (_config != null && _config.getEnableWebdavTitles() && ("displayname".equals(name) || "title".equals(name)))
        {

            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Existing title: " + dsobject.getTitle() + ", Existing webdav_title: " + dsobject.get("webdav_title"));
            }

            String submitted_title = XmlUtils.getFirstValue(property);
            if (submitted_title == null)
            {
                if (_dscLog.isEnabledFor(DSLevel.WARN))
                    _dscLog.warn(LOG_HEADER + "WARNING: property element does not have text as first child, not setting " + name);
                return false;
            }
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "Submitted title: " + submitted_title);

            TitleManager manager = new TitleManager(dsobject.getSession());
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "Setting webdav title...");
            manager.setWebdavTitle(dsobject, submitted_title);
            // Element 0 is the title part and element 1 the handle. If the handle is not this
            // object's handle, the whole submitted string becomes the title.
            String[] titleComponents = WebdavTitleUtil.parseWebdavTitle(submitted_title);
            String title = titleComponents[0];
            Boolean changed = true;
            if (!dsobject.getHandle().toString().equals(titleComponents[1])){
                title = submitted_title;
                changed = false;
            }
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "New title: " + title);

            //after the operation the file extension might be lost..confirm with the old name and append if needed
            if(dsobject.isTypeOf("Document") && changed) {
                int lastDotIndex = dsobject.getTitle().lastIndexOf(".");
                if(lastDotIndex > -1) {
                        DSMimeType[] mimeTypes = (DSMimeType[])dsobject.getSession().getServerProperty("mimeTypes");
                        String[] fileExtensions = WebdavTitleUtil.getFileExtensions(((DSDocument)dsobject).getContentType(), mimeTypes);
                    String chunkAfterLastDot = dsobject.getTitle().substring(lastDotIndex+1);
                    if(fileExtensions!=null){
                        for(int i=0;i<fileExtensions.length;i++){
                            if(chunkAfterLastDot.equals(fileExtensions[i])){
                                title = title + (dsobject.getTitle().substring(lastDotIndex));
                            }
                        }
                    }
                }
            }
            Object newTitle = WebdavUtils.convertValueToDs(dsobject, "title", title);
            if (newTitle != null)
            {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Setting title...");
                // The change is only staged on the object here; it is persisted by save().
                Object oldTitle = dsobject.set("title", newTitle);
                if (_dscLog.isDebugEnabled())
                {
                    if (oldTitle != null)
                        _dscLog.debug(LOG_HEADER + "Set title to new value: " + newTitle);
                }
            }
            return true;
        }

        ////////////////////////////////////////////////////////////
        // Middle tier now provides DSPropDesc[]
        ////////////////////////////////////////////////////////////
        String dsPropName = WebdavUtils.convertToDsPropname(name);
        boolean isEnableIP = ( _config != null && _config.getEnableInstanceProperties() );
        DSPropDesc propDesc = null;
        if (_propDescs == null)
        {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "Initializing propDescs");
            if (isEnableIP)
            {
                _propDescs = dsobject.getPropDescs();
            }else{
                _propDescs = dsobject.getDSClass().getPropDescs();
            }
        }

        propDesc = WebdavUtils.getPropDesc(_propDescs, dsPropName);

        if (propDesc == null)
        {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "Fetching new propDescs");
            if (isEnableIP)
            {
                _propDescs = dsobject.getPropDescs();
            }else{
                _propDescs = dsobject.getDSClass().getPropDescs();

            }

            propDesc = WebdavUtils.getPropDesc(_propDescs, dsPropName);
            if (propDesc == null)
            {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "WARNING: No propDesc was found, not setting property: " + dsPropName);
                return false;
            }
        }


        // true if propDesc is multivalued
        boolean isMultivalued = propDesc.isMultiValued();

        // These are to be the actual values
        String[] values = XmlUtils.getValues(property);

        // If there are no values, reset the property to no value
        if (values == null || values.length == 0)
        {
             try
             {
                if (_dscLog.isDebugEnabled())
                   _dscLog.debug(LOG_HEADER + "No value provided for set, attempting to reset property [" + dsPropName + "] to no value");

                int type = propDesc.getType();

                //String and text properties are reset with an empty string, others with null
                Object unsetValue = null;
                // STRING and TEXT types are reset with "" and all other types with null, when the
                // request carries no values.
                if (type == DSPropTypes.STRING || type == DSPropTypes.TEXT)
                   unsetValue = "";

                dsobject.set(dsPropName, unsetValue);

                //If we get here then the set was successful
                return true;
             }
             catch (DSException dse)
             {
                if (_dscLog.isDebugEnabled())
                   _dscLog.debug(LOG_HEADER + "WARNING: DSException thrown - Unable to reset property to no value, reason: " + dse.getMessage());
                return false;
             }
             catch (Exception e)
             {
                if (_dscLog.isDebugEnabled())
                {
                   _dscLog.debug(LOG_HEADER + "WARNING: Exception thrown - Unable to reset property to no value, reason: " + e.getMessage());
                   _dscLog.debug(LOG_HEADER + "Class name: " + e.getClass().getName());
                }
                return false;
             }

        }
        else

        //Multiple values for a non-multivalued property are rejected
        if (!isMultivalued && values != null && values.length > 1)
        {
            if (_dscLog.isEnabledFor(DSLevel.WARN))
                _dscLog.warn(LOG_HEADER + "WARNING: multiple values [" + values.length + "] for a non-multivalue property, not setting " + dsPropName);
            return false;
        }
        else
        //All is good, try to set the property value
        {
            Object oldValue = null;
            boolean propertySet = false;
            if (isMultivalued)
            {
                for (int i=0; i < values.length; i++)
                {
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug("Setting " + dsPropName + " with multivalue: " + values[i]);

                    //The middle tier does not allow NULL values in a multi-valued string array,
                    //so check before converting
                    if (values[i] == null)
                    {
                            if (_dscLog.isEnabledFor(DSLevel.WARN))
                                _dscLog.warn(LOG_HEADER + "WARNING: NULL multivalue, not setting a values" + dsPropName);
                        return false;
                    }

                    // Converted values are written back into the same array, so non-string results
                    // could fail the String cast.
                    values[i] = (String)WebdavUtils.convertValueToDs(propDesc, values[i]);
                }
                oldValue = dsobject.set(dsPropName, values);
                propertySet = true;
            }
            else
            {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug("ObjectResource.set: Setting " + dsPropName + " with value: " + values[0]);

                oldValue = dsobject.set(dsPropName, WebdavUtils.convertValueToDs(propDesc, values[0]));
                propertySet = true;
            }
            if (_dscLog.isDebugEnabled())
            {
                if (propertySet)
                    _dscLog.debug("ObjectResource.set: Set " + dsPropName + " to " + values.length + " new value(s)");
                else
                    _dscLog.debug("ObjectResource.set: WARNING: Value(s) not set for " + dsPropName);
            }
            return propertySet;
        }

    }

    public ObjectResourceIterator destinations() throws DSException {
        String sourceLinkType = getSourceLinkType();
        if (sourceLinkType == null)
            return null;

        // The 1 and null arguments are passed as-is to getDestinations.
        DSObjectIterator iterator = getInnerObject().getDestinations(sourceLinkType, 1, null);

        if (iterator == null)
            return null;

        return new ObjectResourceIterator(iterator, this.url, this.manager);
    }

    protected String getSourceLinkType() throws DSException {
        String linkType = null;
        // The order matters because the checks are type tests: Group is checked before Document,
        // and Document before Version. Other classes use their first container source link type.
        if (dsobject.isTypeOf("Group")) {
            linkType = "membership";
        }
        else if (dsobject.isTypeOf("Document")) {
            linkType = "version";
        }
        else if (dsobject.isTypeOf("Version")) {
            linkType = "rendition";
        }
        else {
            String[] linkTypes = dsobject.getDSClass().getContainerSourceFor();
            if (linkTypes != null) {
                // Use first link type
                linkType = linkTypes[0];
            }
        }

        return linkType;
    }

}
