/*
 * Creates documents, versions, renditions or collections in the repository from an uploaded form.
 * parseRequest must run first: it picks a mode from the content type, the path segments and the
 * DocuShare-Link-Type header. It parses a multipart body into renditions, plain parameters and
 * instance properties, or reads a urlencoded body as collection parameters, and appends one
 * ObjectData to _objects. executeImpl then takes that ObjectData, looks up the target resource and
 * routes to createDocument, createCollection, createVersion or addRenditions depending on what the
 * target is and on the mode. The creation paths record the created or updated object in
 * resultObject, which getHandle exposes, and most build a DOM reply of handles and rendition
 * types.
 */
package jp.co.beltelio.docushare.webdav.amber.method;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.DOMUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlUtil;
import jp.co.beltelio.docushare.webdav.amber.TempFileFactory;
import jp.co.beltelio.docushare.webdav.amber.formdata.FileFactory;
import jp.co.beltelio.docushare.webdav.amber.formdata.Form;
import jp.co.beltelio.docushare.webdav.amber.formdata.FormEntry;
import jp.co.beltelio.docushare.webdav.amber.mime.Rendition;
import jp.co.beltelio.docushare.webdav.amber.resource.HttpXmlObjectResource;
import jp.co.beltelio.docushare.webdav.method.PutMethod;
import jp.co.beltelio.docushare.webdav.method.WebdavMethodManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.mime.MediaType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Per-request state lives in instance fields (_objects, mode, _sPathInfo, _saPathInfo,
 * resultObject). These are filled by parseRequest and then by the create methods, so one instance
 * carries the data of a single request from parsing through execution.
 */
public class ApplyUploadMethod extends PutMethod {

    //
    // This inner class represents a text-encoded "document" resource object.
    //
    protected class ObjectData {
        // Object fields and properties
        Map paramMap = null;
        /**
         * Rendition objects in form order. Index 0 is handed over when the document or version is
         * created; the rest are added afterwards by addRenditions. processDocumentForm always
         * starts this list with one empty Rendition, while the collection ObjectData built for
         * urlencoded bodies never sets it, so it stays null there.
         */
        ArrayList renditions = null;
        ArrayList objects = null;
        /**
         * Passed to WebdavUtils.getLinkType in createDSDocument when no explicit linktype is set.
         * executeImpl rewrites it to nativemessage or attachment-document when the target is a
         * mail message.
         */
        String objectType = null;
        /**
         * Name of the DSClass looked up in createDSDocument. parseRequest always overwrites the
         * constructor's choice with either the third path segment or Document.
         */
        String classname = null;
        /**
         * Set only in DOCUMENT mode from the DocuShare-Link-Type header. For an existing document
         * target, null, version or draftVersion make executeImpl add a version; any other value
         * creates a new document and is used directly as its link type.
         */
        String linktype = null;
        /**
         * Maps form parameter names to InstancePropertyData for parameters whose description
         * marked them as instance properties. These are written onto the document by
         * addInstanceProperties only after the document exists.
         */
        Map instancePropertyMap = null;

        // ACL entries passed on to a draft version
        DSAclEntry[] aclEntries = null;

        //
        // Constructors
        //
        public ObjectData(String objectType) {
            // A null type falls back to document. Only the exact string mailmessage switches the
            // class to MailMessage; any other type, such as collection or attachment-document,
            // keeps Document.
            if(objectType == null) {
                this.objectType = "document";
            } else {
                this.objectType = objectType;
            }

            classname = "Document";
            if("mailmessage".equals(objectType)) {
                classname = "MailMessage";
            }
        }

        //
        // Field/Property access
        //
        public void setObjects(ArrayList objects) {
            this.objects = objects;
        }

        public ArrayList getObjects() {
            return objects;
        }

        public void setParamMap(Map paramMap) {
            this.paramMap = paramMap;
        }

        public Map getParamMap() {
            return paramMap;
        }

        public void setInstancePropertyMap(Map instancePropertyMap) {
            this.instancePropertyMap = instancePropertyMap;
        }

        public Map getInstancePropertyMap() {
            return instancePropertyMap;
        }

        public void setRenditions(ArrayList renditions) {
            this.renditions = renditions;
        }

        public ArrayList getRenditions() {
            return renditions;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getClassname() {
            return classname;
        }

        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }

        public String getObjectType() {
            return objectType;
        }

        public void setLinktype(String linktype) {
            this.linktype = linktype;
        }

        public String getLinktype() {
            return linktype;
        }

        public void setAclEntries(DSAclEntry[] entries) {
            aclEntries = entries;
        }

        public DSAclEntry[] getAclEntries() {
            return aclEntries;
        }
    }

    /**
     * One instance property as captured from the form. It holds the raw string values plus the
     * type code and flags read from the parameter's description; the strings are converted to
     * typed values only later, in addInstanceProperties.
     */
    protected class InstancePropertyData {
        private String name = null;
        private int type = 0;
        private String values[] = null;
        private boolean isPrivate = false;
        private boolean isMultivalued = false;

        public InstancePropertyData(String name, int type,
                                    String values[],
                                    String isPrivate,
                                    String isMultivalued) {

            // Only the exact string 1 turns a flag on; null, 0, true or any other text leave it
            // false.
            this.name = name;
            this.type = type;
            this.values = values;

            //NOTE:
            //isPrivate and isMultivalued are passed as Strings because the form entries
            //retrieved using form.getParameterValues returns String values.
            if("1".equals(isPrivate))
                this.isPrivate = true;

            if("1".equals(isMultivalued))
                this.isMultivalued = true;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String[] getValues() {
            return values;
        }

        public boolean isPrivate() {
            return isPrivate;
        }

        public boolean isMultivalued() {
            return isMultivalued;
        }
    }

    /**
     * Lookup from the property-type descriptor word to the integer type code stored in
     * InstancePropertyData. Keys are case-sensitive, so bigDecimal must match exactly. A word
     * missing from this map, such as menu, makes processParameter store the parameter as a plain
     * one instead of an instance property.
     */
    protected class SupportedInstancePropertyTypes {
        private HashMap supportedInstancePropertyTypes = null;

        public SupportedInstancePropertyTypes() {
            supportedInstancePropertyTypes = new HashMap();
            supportedInstancePropertyTypes.put("string", new Integer(10));
            supportedInstancePropertyTypes.put("text", new Integer(11));
            supportedInstancePropertyTypes.put("integer", new Integer(1));
            supportedInstancePropertyTypes.put("float", new Integer(2));
            supportedInstancePropertyTypes.put("boolean", new Integer(3));
            supportedInstancePropertyTypes.put("date", new Integer(4));
            supportedInstancePropertyTypes.put("bigDecimal", new Integer(22));
            supportedInstancePropertyTypes.put("long", new Integer(23));
        }

        public Map getSupportInstancePropertyTypes() {
            return supportedInstancePropertyTypes;
        }
    }


    //
    // default constructor
    //
    public ApplyUploadMethod(WebdavMethodManager methodManager) {
        super(methodManager);
    }

    /**
     * Reads the ObjectData that parseRequest appended to _objects, so parseRequest must already
     * have run. Routing: a missing target gets a new document, a collection gets a document or a
     * collection depending on mode, a mail message or workspace becomes the parent of a new
     * document, a document gets a version or a new linked document, and a version gets extra
     * renditions.
     */
    public Document executeImpl() throws DSAuthorizationException, DSWebdavException, DSException {
        String LOG_HEADER = "ApplyUploadMethod.executeImpl: ";

        ObjectData objectData = (ObjectData) _objects.get(0);

        WebdavResource target = null;
        // Authorization failures during lookup become 403. Any other lookup failure is logged at
        // debug level and reported as 404, so a broken path and a backend error look the same to
        // the client.
        try {
            target = resourceManager.getResource(session, _sPathInfo, resourceManager.getURL(request));

        } catch (DSAuthorizationException ex) {
            throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN, "Not authorized");

        } catch (Exception e) {
            _dscLog.debug(LOG_HEADER + "ERROR: Unable to obtain resource. Reason: " + e.getMessage());
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND, "resource not found");
        }

        // No resource exists at the path, so a document is created under the parent that
        // createDocument resolves from the request path, and 201 is set before creation runs.
        if (target == null) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "collection or file does not exist, creating a new document");
            }

            setStatus(HttpServletResponse.SC_CREATED);
            return createDocument(objectData);
        }

        // For a collection target only DOCUMENT mode adds a document. Every other mode, which
        // includes COLLECTION from urlencoded bodies but also NATIVEMESSAGE and ATTACHMENT, goes
        // to createCollection with status 200.
        if (target.isCollection()) {
            if (mode == DOCUMENT) {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "collection exists, mode is DOCUMENT, adding a new document");
                }

                setStatus(HttpServletResponse.SC_CREATED);
                return createDocument(objectData);

            } else {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "collection exists, mode is not DOCUMENT, adding a new collection");
                }

                setStatus(HttpServletResponse.SC_OK);
                return createCollection(objectData);
            }
        } else if (target.isMailMessage()) {
            // The mail message itself becomes the parent. The object type set below is what
            // WebdavUtils.getLinkType sees, because parseRequest keeps an explicit linktype only
            // in DOCUMENT mode and these modes never carry one.
            DSMailMessage mailMessage = (DSMailMessage) target.getInnerObject();

            if (mode == NATIVEMESSAGE) {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "mail message exists, mode is NATIVEMESSAGE, adding a native message");
                }

                objectData.setObjectType("nativemessage");

            } else {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "mail message exists, mode is ATTACHMENT, adding an attachment (document)");
                }

                objectData.setObjectType("attachment-document");
            }

            DSDocument doc = createDSDocument(objectData, mailMessage);
            Document domDoc = null;

            // A null document sets status 420 and returns a null body instead of throwing, so the
            // caller gets no DOM in that case.
            if (doc != null) {
                domDoc = createDomDoc(doc);
                setStatus(HttpServletResponse.SC_CREATED);
            } else {
                _dscLog.error(LOG_HEADER + "Failed to create native message or attachment");
                setStatus(420);
            }

            return domDoc;

        } else if (target.isWorkspace()) {
            // The workspace is used directly as the parent. The object type stays as parsed, so
            // getLinkType decides how the document is linked into it.
            DSWorkspace workspace = (DSWorkspace) target.getInnerObject();

            DSDocument doc = createDSDocument(objectData, workspace);
            Document domDoc = null;

            if (doc != null) {
                domDoc = createDomDoc(doc);
                setStatus(HttpServletResponse.SC_CREATED);
            } else {
                _dscLog.error(LOG_HEADER + "Failed to create document in workspace");
                setStatus(420);
            }

            return domDoc;

        } else { // target exists and is not a collection
            DSObject dsObj = target.getInnerObject();

            // Existing documents split on linktype: version-type link types add a version to this
            // document, any other link type creates a separate document whose parent is resolved
            // from the same path.
            if (dsObj.isTypeOf("Document")) {
                String linktype = objectData.getLinktype();
                
                if ((linktype == null) || "version".equals(linktype) || "draftVersion".equals(linktype)) {

                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "file exists, adding a new version");
                    }

                    DSDocument dsDoc = (DSDocument) dsObj;
                    if(dsDoc == null) {
                        _dscLog.error(LOG_HEADER + "Document object not found. Failed to add new version");
                        throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND, "Document object not found");
                    }

                    // The version permission is checked before any lock is taken, so a refusal
                    // here leaves the document's lock state untouched.
                    if (!dsDoc.getCanAddVersions()) {
                        _dscLog.warn(LOG_HEADER + "Not allowed to add versions to this record");
                        throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                                "Not allowed to add versions to this record");
                    }

                    // A draft version keeps the document's ACL entries
                    if(linktype!=null && "draftVersion".equals(linktype)) {
                        objectData.setAclEntries(dsObj.getAclEntries());
                    }

                    try {
                        // If locking throws, the error is only logged and processing still goes on
                        // to createVersion. A lock already held by the current principal is
                        // reused. A lock held by anyone else ends the request through
                        // responseForLocked, before the try/finally below, so no version is made
                        // and the lock is not touched.
                        if (!dsDoc.isLocked()) {
                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Locking the document before creating new version");
                            }

                            dsDoc.lock();
                        } else {
                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "the document is already LOCKED");
                            }

                            // If the document is locked, fail and do not create the document if
                            // target is locked by someone else
                            if(!((DSObject)dsDoc.getLockedBy(DSSelectSet.NO_PROPERTIES)).getHandle()
                                    .equals(session.getLoginPrincipalHandle())) {

                                _dscLog.debug(LOG_HEADER
                                        + "ERROR: document is locked by someone other than the logged in user");
                                return responseForLocked(target);
                            }
                        }
                    } catch (DSAuthorizationException ex) {
                        _dscLog.error(LOG_HEADER + "Not authorized to lock this document");

                    } catch (DSException e) {
                        _dscLog.error(LOG_HEADER + "Lock failed. Reason: " + e.getMessage());
                    }

                    // The unlock below also runs when createVersion throws. Unlocking also runs
                    // when the lock was already held before this request.
                    Document domVer;
                    try {
                        domVer = createVersion(dsDoc, objectData);
                    } finally {

                    try {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "Automatically unlocking document");
                        }

                        dsDoc.unlock();

                    } catch (DSAuthorizationException ex) {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "ERROR: Not authorized to unlock this document");
                        }
                    } catch (DSException e) {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "ERROR: Unlock failed. Reason: " + e.getMessage());
                        }
                    }
                    }

                    // No status is set on this path, so the reply carries whatever status was
                    // already in place. The body is the new version's DOM from createVersion.
                    return domVer;

                } else {
                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER +
                                "file exists, creating a new document with linkage: " + objectData.getLinktype());
                    }

                    // Any other linktype creates a new document under the resolved parent of the
                    // path, and that linktype is used directly in createDSDocument.
                    setStatus(HttpServletResponse.SC_CREATED);
                    return createDocument(objectData);
                }
            }  else if (dsObj.isTypeOf("Version")) {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Adding new rendition to version: " + dsObj.getHandle().toString());
                }

                // Every rendition from index 0 is added to the existing version. resultObject is
                // set to the version's owning document, while the reply lists the version's
                // renditions.
                DSVersion dsVersion = (DSVersion) dsObj;
                addRenditions(objectData.getRenditions(), 0, dsVersion, dsVersion.getTitle());

                resultObject = dsVersion.getDocument(DSSelectSet.NO_PROPERTIES);
                return createDomRend(dsVersion);

            } else {
                // Targets that are neither collection, mail message, workspace, document nor
                // version are rejected with 400.
                _dscLog.error(LOG_HEADER + "Invalid parent object type for ApplyUpload: "
                        + dsObj.getHandle().toString());

                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "Invalid Parent object");
            }
        }
    }

    /**
     * Returns the handle of resultObject, or null when nothing was created or updated yet. Any
     * exception from getHandle is swallowed and also yields null.
     */
    public DSHandle getHandle() {
        DSHandle handle = null;
        try {handle = (resultObject == null) ? null : resultObject.getHandle();
        }
        catch (Exception ex) {}
        return handle;
    }


    //
    // MEMBER VARIABLES AND CONSTANTS
    //

    //
    //  Values for mode
    //
    protected final int UNKNOWN = -1;
    /**
     * Mode values set by parseRequest: UNKNOWN only while parsing, COLLECTION for urlencoded
     * bodies, NATIVEMESSAGE or ATTACHMENT from a path keyword or the link header, and DOCUMENT
     * otherwise.
     */
    protected final int DOCUMENT   = 0;
    protected final int COLLECTION = 1;
    protected final int MAILMESSAGE = 2;
    protected final int NATIVEMESSAGE = 3;
    protected final int ATTACHMENT = 4;
    protected final int MULTIDOCUMENT = 5;

    /**
     * Object reported by getHandle. It is set by createCollection and createDSDocument to the new
     * object, by createVersion to the document that got the version, and by executeImpl's version
     * branch to the version's document.
     */
    protected DSObject resultObject;
    /**
     * One ObjectData is appended per parseRequest call; executeImpl and the no-argument
     * createDSDocument read element 0.
     */
    protected ArrayList _objects = new ArrayList();
    protected int mode;
    /**
     * Request path split into segments. parseRequest scans them for the nativemessage and
     * attachment keywords and reads index 2 as a class name.
     */
    protected String _saPathInfo[];

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "ApplyUploadMethod.";


    /**
     * Requires a non-null object and map, otherwise 400. Each entry is converted from its strings
     * by type code and added as a private or normal instance property, then the object is saved
     * once at the end. The save runs even when every entry was skipped.
     */
    protected void addInstanceProperties(DSObject dsobject, Map instancePropertyMap)
            throws DSAuthorizationException, DSWebdavException, DSException {

        String LOG_HEADER = "ApplyUploadMethod.addInstanceProperties: ";

        if(dsobject == null || instancePropertyMap == null) {
            _dscLog.error(LOG_HEADER + "Must provide a dsobject and a map of instance properties.");
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                    "Must provide a DSObject and instance properties.");
        }

        Iterator iter = instancePropertyMap.keySet().iterator();
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER
                    + "Processing " +
                    instancePropertyMap.size() + " instance properties on " + dsobject.getHandle().toString());
        }

        // The property information for instance properties (private, multivalued, type)
        // is passed along from the client.

        while(iter.hasNext()) {
            String key = (String) iter.next();
            InstancePropertyData ipData = (InstancePropertyData) instancePropertyMap.get(key);
            Object value = null;

            // Null entries are skipped without error.
            if(ipData != null) {
                if(ipData.isMultivalued()) {
                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + ipData.getName()
                                + " is multivalued. Returning an object array of type: " + ipData.getType());
                    }

                    // Each string is converted with WebdavUtils.convertValueToDs using the stored
                    // type code and collected in an array of the matching wrapper type; for
                    // example an integer property with values 3 and 7 becomes Integer[]{3, 7}. A
                    // code that matches no case leaves value null, and the property is then
                    // skipped.
                    switch(ipData.getType()) {
                        case DSPropTypes.STRING:
                        case DSPropTypes.TEXT:
                            value = (Object[]) ipData.getValues();
                            break;
                        case DSPropTypes.INTEGER:
                            Integer intValues[] = new Integer[ipData.getValues().length];
                            for (int i = 0; i < intValues.length; i++) {
                                intValues[i] = (Integer) WebdavUtils.convertValueToDs(ipData.getType(), null, ipData.getValues()[i]);
                            }
                            value = intValues;
                            break;
                        case DSPropTypes.FLOAT:
                            Float floatValues[] = new Float[ipData.getValues().length];
                            for (int i = 0; i < floatValues.length; i++) {
                                floatValues[i] = (Float) WebdavUtils.convertValueToDs(ipData.getType(), null, ipData.getValues()[i]);
                            }
                            value = floatValues;
                            break;
                        case DSPropTypes.BOOLEAN:
                            Boolean boolValues[] = new Boolean[ipData.getValues().length];
                            for (int i = 0; i < boolValues.length; i++) {
                                boolValues[i] = (Boolean) WebdavUtils.convertValueToDs(ipData.getType(), null, ipData.getValues()[i]);
                            }
                            value = boolValues;
                            break;

                        case DSPropTypes.BIGDECIMAL:
                            BigDecimal bigDecimalValues[] = new BigDecimal[ipData.getValues().length];
                            for (int i = 0; i < bigDecimalValues.length; i++) {
                                bigDecimalValues[i] = (BigDecimal) WebdavUtils.convertValueToDs(ipData.getType(), null, ipData.getValues()[i]);
                            }
                            value = bigDecimalValues;
                            break;

                        case DSPropTypes.LONG:
                            Long longValues[] = new Long[ipData.getValues().length];
                            for (int i = 0; i < longValues.length; i++) {
                                longValues[i] = (Long) WebdavUtils.convertValueToDs(ipData.getType(), null, ipData.getValues()[i]);
                            }
                            value = longValues;
                            break;
                        default:
                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Unknown property type: ." + ipData.getType());
                            }
                            break;
                    }
                } else {
                    // Single-valued properties use only the first string; any further values sent
                    // for the same name are ignored.
                    value = WebdavUtils.convertValueToDs(ipData.getType(), null, ipData.getValues()[0]);
                }

                // A null value, from an unmatched type or a failed conversion, means nothing is
                // added for this key.
                if(value != null) {
                    if(ipData.isPrivate()) {
                        dsobject.addInstancePropertyPrivate(key, ipData.getType(), value);

                    } else {
                        dsobject.addInstanceProperty(key, ipData.getType(), value, null, null);
                    }
                }
            }
        }
        dsobject.save();

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Instance properties saved to dsobject.");
        }
    }

    /**
     * Creates a collection under the object named by the parent parameter, not under the request
     * path. Its properties are taken from parameters that match Collection properties. Returns
     * null, so no DOM body is produced, but resultObject is set to the new collection.
     */
    protected Document createCollection(ObjectData objectData) throws DSAuthorizationException, DSWebdavException, DSException {
        String LOG_HEADER = "ApplyUploadMethod.createCollection: ";

        //
        // get the parent
        //
        Map paramMap = objectData.getParamMap();

        // The parent parameter must hold a handle string; without it the request fails with 400
        // before any lookup.
        String parentHandle = getParameter("parent", 0, paramMap);
        if (parentHandle == null) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: parentHandle is null");
            }
            throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "No parent parameter specified");
        }

        DSObject parent = session.getObject(new DSHandle(parentHandle));

        if (parent == null) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: unable to get parent object");
            }
            throw new DSWebdavException(HttpServletResponse.SC_NOT_FOUND, "Parent not found");
        }

        // Creating a linked child needs writeLinked permission on the parent;
        // DSAuthorizationException code 5 is thrown otherwise.
        if (!parent.canWriteLinked()) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: parent is not writable");
            }
            throw new DSAuthorizationException(5, "User does not have writeLinked access to parent");
        }

        DSClass dsCollectionClass = session.getDSClass("Collection");
        DSProperties proto = dsCollectionClass.createPrototype();

        DSPropDesc propdesc = null;
        String name = null;
        String value = null;
        Object newValue = null;
        // Only parameters present in the map are examined, so a required property that is simply
        // absent is not caught here. Present but empty values fail with DSException 206 when
        // required and are skipped otherwise. Names that are not Collection properties are logged
        // and ignored.
        Iterator params = paramMap.keySet().iterator();
        
        while (params.hasNext()) {
            name = (String)params.next();
            propdesc = dsCollectionClass.getPropDesc(name);

            if (propdesc != null) {
                value = getParameter(name, 0, objectData.getParamMap());
                if ((value == null) || value.length() == 0) {
                    if (propdesc.isRequired()) {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "ERROR: required property had no value");
                        }
                        throw new DSException(206,
                            "Value for required property not provided");
                    } else {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "WARNING: No value -- skipping this property: " + name);
                        }
                        continue;
                    }
                }

                // convertValueToDs converts the string according to the class's property
                // definition; a null result leaves the prototype's default in place.
                newValue = WebdavUtils.convertValueToDs(dsCollectionClass, name, value);
                if (newValue != null)
                    proto.setPropValue(name, newValue);

            } else {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER +
                        "WARNING: No such property for this class -- Skipping this property: " + name);
                }
            }
        }

        // getLinkType is called with no object type. A null result, for example when the parent
        // handle is a workspace, becomes DSWebdavException 1518.
        String linkType = WebdavUtils.getLinkType(parent, dsCollectionClass, null);
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "LinkType: " + linkType);
        }

        if (linkType == null) {  // The specified handle may be a workspace (or something other than a collection)
            throw new DSWebdavException(1518,
                "The specified handle does not allow a collection as a destination");
        }

        try {
            // The new collection is fetched again with a fresh DSSelectSet so resultObject holds
            // the loaded object. An invalid license maps to 403 and any other DSException to 500.
            DSHandle resultObjectHandle = session.createObject(proto, linkType, parent, null, null);
            resultObject = session.getObject(resultObjectHandle, new DSSelectSet());

            // No document info is returned for the created collection.
            return null;

        } catch (DSInvalidLicenseException e) {
            throw new DSWebdavException(HttpServletResponse.SC_FORBIDDEN, "Invalid license");
        } catch (DSException e) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Failed to create collection. Reason: " + e.getMessage());
        }
    }

    /**
     * Resolves the parent from the request path rather than from a parent parameter, creates the
     * document there and wraps it in a DOM reply. The timing values are only taken and logged when
     * trace logging is on.
     */
    protected Document createDocument(ObjectData objectData) throws DSAuthorizationException,
            DSWebdavException, DSException {

        String LOG_HEADER = "ApplyUploadMethod.createDocument: ";

        long createDocTime = 0;
        long parentResolveTime = 0;

        if(_dscLog.isTraceEnabled()) {
            createDocTime = parentResolveTime = System.currentTimeMillis();
        }

        DSObject parentObj = methodManager.getResolver().resolve(session, _sPathInfo);
        if(_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "PERF: PARENT RESOLVE TIME is " + (System.currentTimeMillis() - parentResolveTime));
        }

        DSDocument dsDoc = createDSDocument(objectData, parentObj);

        Document domDoc = createDomDoc(dsDoc);

        if(_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "PERF: TOTAL CREATE DOC TIME is " + (System.currentTimeMillis() - createDocTime));
        }

        return domDoc;
    }

    /**
     * Builds a new DOM whose root is the document element; the reply shape is document, then
     * handle and preferred_version.
     */
    protected Document createDomDoc(DSDocument dsDoc) throws DSException {
        String LOG_HEADER = "ApplyUploadMethod.createDomDoc: ";

        long createDomDocTime = 0;

        if(_dscLog.isTraceEnabled()) {
            createDomDocTime = System.currentTimeMillis();
        }

        Document domDoc = DOMUtil.newDocument();

        Element docElement = createDomDocElement(domDoc, dsDoc);
        domDoc.appendChild(docElement);

        if(_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER + "PERF: CREATE DOM DOC TIME is " + (System.currentTimeMillis() - createDomDocTime));
        }

        return domDoc;
    }

    /**
     * Produces document > handle plus preferred_version > handle, renditions. The
     * HttpXmlObjectResource built for the document is reused for the version and rendition handle
     * elements.
     */
    protected Element createDomDocElement(Document domDoc, DSDocument dsDoc) throws DSException {
        Element docElement = domDoc.createElement("document");

        HttpXmlObjectResource objResource =
                new HttpXmlObjectResource(dsDoc, dsDoc.getHandle().toString(), resourceManager);

        docElement.appendChild(HttpXmlUtil.createDSHandleElement(dsDoc, domDoc, objResource));

        Element verElement = domDoc.createElement("preferred_version");

        DSVersion ver = dsDoc.getPreferredVersion(new DSSelectSet());

        verElement.appendChild(HttpXmlUtil.createDSHandleElement(ver, domDoc, objResource));
        verElement.appendChild(createRenditionsElement(ver, domDoc, objResource));

        docElement.appendChild(verElement);

        return docElement;
    }

    /**
     * The resolved parent is cast to DSCollection, so a parent of any other type raises
     * ClassCastException here instead of reaching the permission check.
     */
    protected DSDocument createDSDocument() throws DSAuthorizationException, DSWebdavException, DSException {
        DSCollection parent = (DSCollection) methodManager.getResolver().resolve(session, _sPathInfo);

        ObjectData objectData = (ObjectData) _objects.get(0);

        return createDSDocument(objectData, parent);
    }

    /**
     * Creates a document with its first version and first rendition in one call, then adds the
     * remaining renditions and any instance properties. The caller must supply a parent with
     * writeLinked permission and an ObjectData whose first rendition holds at least one content
     * element. Any failure inside the creation block is reported as a DSWebdavException.
     */
    protected DSDocument createDSDocument(ObjectData objectData, DSObject parent) throws DSAuthorizationException,
            DSWebdavException, DSException {

        String LOG_HEADER = "ApplyUploadMethod.createDSDocument(ObjectData): ";

        long createDSDocTime = 0;

        if(_dscLog.isTraceEnabled()) {
            createDSDocTime = System.currentTimeMillis();
        }

        ArrayList renditions = objectData.getRenditions();

        Map paramMap = objectData.getParamMap();

        String title = getParameter("title", 0, paramMap);

        if(_dscLog.isDebugEnabled()) {
            // The debug line reads renditions.size(), so it runs before any permission or class
            // check.
            _dscLog.debug(LOG_HEADER + "creating [" + title + "] document with [" + renditions.size() + "] renditions");
        }

        String originalFileName = getParameter("file1_name", 0, paramMap);

        // Permission is checked before the class lookup so an unauthorized caller learns nothing
        // about the schema.
        if (!parent.canWriteLinked()) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "ERROR: parent is not writable");
            }
            throw new DSAuthorizationException(5,
                "User does not have writeLinked permission for the parent");
        }

        // retrieve the DSClass for Document, Version and Rendition
        DSClass ds_doc_class = session.getDSClass(objectData.getClassname());

        if (ds_doc_class == null) {
            _dscLog.error(LOG_HEADER + "No such classname: " + objectData.getClassname());
            throw new DSException(400, "specified classname does not exist in schemata");
        }

        // Only classes whose original class name is exactly Document pass; any other class fails
        // with DSException 400 before any prototype is built.
        if (!ds_doc_class.getOriginalClassName().equals("Document")) {
            _dscLog.error(LOG_HEADER + "Specified class [" + ds_doc_class.getOriginalClassName()
                    + "] is not derived from " + "Document");
            throw new DSException(400, "specified classname is not a subclass of Document");
        }

        DSClass ds_ver_class = session.getDSClass("Version");
        DSClass ds_ren_class = session.getDSClass("Rendition");

        // create the prototypes for the Document, Version and Rendition
        DSProperties doc_props = createPrototype(ds_doc_class,  paramMap);
        // Only the document prototype takes form parameters through createPrototype; the version
        // and rendition prototypes receive just the title and, below, the rendition type.
        DSProperties ver_props = ds_ver_class.createPrototype();
        DSProperties ren_props = ds_ren_class.createPrototype();

        String preferredContentType = "";

        //
        // The first rendition is passed along when the document is created;
        // any remaining renditions are added to its version afterward.
        //

        Rendition ren = (Rendition) renditions.get(0);
        // Only rendition 0 goes into the creation call; indexes 1 and up are added after the
        // document exists.
        String renType = ren.getRenditionType();

        DSContentElement[] contents = ren.getContents();
        doc_props.setPropValue("title", title);
        // A non-empty file1_name sets both original_file_name and the preferred file name of the
        // first content element. This needs the first rendition to hold at least one element.
        if ((originalFileName != null) && (originalFileName.length() > 0)) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Setting original file name in doc prototype to " + originalFileName);
                _dscLog.debug(LOG_HEADER + "Also resetting content element 0 PreferredFileName");
            }

            doc_props.setPropValue("original_file_name",originalFileName);
            contents[0].setPreferredFileName(originalFileName);
        }
        ver_props.setPropValue("title", title);
        ren_props.setPropValue("title", title);

        // With no rendition type, a single file is allowed and the prototype keeps its default
        // type. Unlike addRenditions, no application/octet-stream value is set here. Several files
        // without a type fail with 400.
        if ((renType != null) && (renType.length() > 0 )) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Setting rendition type in rendition prototype: " + renType);
            }

            ren_props.setPropValue("rendition_type", renType);
        } else {  // multifile rendition
            if (contents.length > 1) {
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                    "No rendition type provided with multiple file rendition");
            }
        }

        // Determine which linkage type to use
        String linkType = objectData.getLinktype();

       // An explicit linktype from the header wins; otherwise getLinkType derives one from the
       // parent, the document class and the object type.
       if (linkType == null) {
            linkType = WebdavUtils.getLinkType(parent, ds_doc_class, objectData.getObjectType());
        }

        //
        // Log the contents of the prototypes if debugging is enabled
        //
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Document prototype content type ["
                    + (String) doc_props.getPropValue("content_type") + "]");
            _dscLog.debug(LOG_HEADER + "Rendition prototype rendition type ["
                    + (String) ren_props.getPropValue("rendition_type") + "]");
            _dscLog.debug(LOG_HEADER + "PreferredContentType ["+ preferredContentType + "]");
            _dscLog.debug(LOG_HEADER + "Number of content elements [" + contents.length + "]");
            _dscLog.debug(LOG_HEADER + "LinkType [" + linkType + "]");
        }

        DSHandle handle = null;
        DSDocument dsDoc = null;

        try {
            //
            // Create the document with the zeroth rendition
            //

            long createDocTime = 0;

            if(_dscLog.isTraceEnabled()) {
                createDocTime = System.currentTimeMillis();
            }

            String localFileName = contents[0].getLocalFileName();

            if (localFileName != null) {

                File f = new File(localFileName);
                System.out.println("It's me, ApplyUploadMethod.createDSDocument, and the file, whose name is " +
                        localFileName + " with a length of " + f.length());
            } else {
                System.out.println("It's me, ApplyUploadMethod.createDSDocument, and my localFileName is null");
            }
            // The parent is passed here, so the document is linked into it at creation; a null
            // handle is then reported as 500.
            handle = session.createDocument(doc_props, ver_props, ren_props, contents,
                    preferredContentType, linkType, parent, null, null);

            if(_dscLog.isTraceEnabled()) {
                _dscLog.trace(LOG_HEADER
                    + "PERF: DOC CREATE TIME is " + (System.currentTimeMillis() - createDocTime));
            }

            if (handle == null) {
                throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to create document");
            }

            long createGetTime = 0;

            if(_dscLog.isTraceEnabled()) {
                createGetTime = System.currentTimeMillis();
            }

            dsDoc = (DSDocument) session.getObject(handle);

            if(_dscLog.isTraceEnabled()) {
                _dscLog.trace(LOG_HEADER
                    + "PERF: DOC GET TIME is " + (System.currentTimeMillis() - createGetTime));
            }

            // Extra renditions go onto the preferred version, which is the only version a newly
            // created document has.
            if(renditions.size() > 1) {
                long addRendTime = 0;

                if(_dscLog.isTraceEnabled()) {
                    addRendTime = System.currentTimeMillis();
                }

                //
                // Add the remaining renditions to the a version
                // retrieve the only version for this document
                //
                DSVersion ver = dsDoc.getPreferredVersion(new DSSelectSet());

                addRenditions(renditions, 1, ver, title);

                if(_dscLog.isTraceEnabled()) {
                    _dscLog.trace(LOG_HEADER
                        + "PERF: ADD RENDITIONS TIME is " + (System.currentTimeMillis() - addRendTime));
                }
            }

            //
            // Add any instance properties that were passed in the form and were captured.
            //
            Map instanceProperties = objectData.getInstancePropertyMap();
            // Instance properties need the document to exist, so they are applied last;
            // addInstanceProperties saves the document itself.
            if(instanceProperties != null && instanceProperties.size() > 0) {
                long addIPTime = 0;

                if(_dscLog.isTraceEnabled()) {
                    addIPTime = System.currentTimeMillis();
                }

                addInstanceProperties(dsDoc, instanceProperties);

                if(_dscLog.isTraceEnabled()) {
                    _dscLog.trace(LOG_HEADER
                        + "PERF: ADD INSTANCE PROPERTIES TIME is " + (System.currentTimeMillis() - addIPTime));
                }
            }

        } catch (DSException e) {
            // Error code 1157 is reported as status 430 with a usage-quota message. Any other
            // DSException, and any other exception, becomes 500 carrying the original message.
            if (e.errorCode == 1157) {
                throw new DSWebdavException(430,
                        "Usage quota exceeded. You cannot add any more content because you have exceeded your usage quota.");
            }
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Failed to create document, reason: " + e.getMessage());

        } catch (Exception e) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to create document, reason: " + e.getMessage());
        }

        // resultObject is fetched again with an empty select set, while the method returns the
        // DSDocument fetched earlier.
        resultObject = session.getObject(handle, new DSSelectSet());

        if(_dscLog.isTraceEnabled()) {
            _dscLog.trace(LOG_HEADER
                + "PERF: CREATE DS DOC TIME is " + (System.currentTimeMillis() - createDSDocTime));
        }

        return dsDoc;
    }

    /**
     * Adds every rendition of the ObjectData, from index 0, to the given version using the
     * version's title, and returns a preferred_version DOM for it.
     */
    protected Document createRenditions(DSVersion dsVersion, ObjectData objectData) throws DSException {

        addRenditions(objectData.getRenditions(), 0, dsVersion, dsVersion.getTitle());

        return createDomVer(dsVersion);
    }

    /**
     * Builds a prototype of the given class from request parameters. content_type is skipped,
     * max_versions is set directly as an Integer, and other names are set only when the class
     * defines them. Single values are converted through convertValueToDs; multivalued ones are
     * passed as string arrays, with menu items converted one by one.
     */
    protected DSProperties createPrototype(DSClass dsclass, Map paramMap) throws DSException {
        String LOG_HEADER = "createPrototype: ";

        // create the prototype
        DSProperties prototype = dsclass.createPrototype();

        Iterator names = paramMap.keySet().iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            DSPropDesc propdesc = dsclass.getPropDesc(name);

            // content_type is never taken from the parameters
            if ("content_type".equals(name)) {
                continue;
            }

            // max_versions is set directly as an integer
            if ("max_versions".equals(name)) {
                // Set before the property-description check, so it is applied even when the class
                // lacks it. A non-numeric value makes the Integer constructor throw
                // NumberFormatException.
                prototype.setPropValue(name, new Integer(getParameter(name, 0, paramMap)));
                continue;
            }
            if (propdesc != null) {

                Object oValue = null;

                // As in createCollection, only parameters that are present are checked; a required
                // property missing from the request is not caught here.
                if (!propdesc.isMultiValued()) {
                    String sValue = getParameter(name, 0, paramMap);
                    if ((sValue == null) || (sValue.length() == 0)) {
                        if (propdesc.isRequired()) {
                            _dscLog.error(LOG_HEADER + "Required property [ " + name + " ] had no value");
                            throw new DSException(400,
                                    "Value for required property not provided");
                        } else {
                            // use the default value set up on the server side
                            _dscLog.warn(LOG_HEADER + "No value provided -- property [" + name
                                    + "] will have the default value");
                                continue;
                        }
                    }

                    oValue = WebdavUtils.convertValueToDs(dsclass, name, sValue);

                } else {

                    // getParameters returns the array stored in the parameter map itself, so the
                    // menu conversion below writes its converted values back into that map entry.
                    String[] saValue = getParameters(name, paramMap);

                    if ((saValue == null) || (saValue.length == 0)) {
                        if (propdesc.isRequired()) {
                            _dscLog.error(LOG_HEADER + "Required property [ " + name + " ] had no value");
                            throw new DSException(400,
                                    "Value for required property not provided");
                        } else {
                            // use the default value set up on the server side
                            _dscLog.warn(LOG_HEADER + "No value provided -- property [" + name
                                    + "] will have the default value");
                            continue;
                        }
                    }

                    // multivalued menu: convert each item
                    if (propdesc.getType() == DSPropTypes.MENU) {

                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "Processing multivalued menu with [" + saValue.length + "] values");
                        }

                        for (int i = 0; i < saValue.length; i++) {

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Attempting to convert menu item value: " + saValue[i]);
                            }

                            saValue[i] = (String) WebdavUtils.convertValueToDs(dsclass, name, saValue[i]);

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Converted menu item to value: " + saValue[i]);
                            }
                        }
                    }

                    // Multivalued properties that are not menus are set as the raw String[]
                    // without any conversion.
                    oValue = saValue;
                }

                // A null value leaves the server-side default for this property.
                if (oValue != null) {
                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug( LOG_HEADER + "setting prop: " + name + " with value " + oValue);
                    }

                    prototype.setPropValue(name, oValue);

                } else {
                    // use the default value set up on the server side
                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER + "property [ " + name + " ] has no value, using default");
                    }
                }

            } else {
                // The client passed in a property unknown to this class.
                _dscLog.warn(LOG_HEADER + "No such property for this class -- Skipping this property: " + name);
            }
        }
        return prototype;
    }

    /**
     * Adds a version, or a draft version when the linktype is draftVersion, to an existing
     * document. Rendition 0 goes into the add call, any further renditions are attached
     * afterwards, resultObject becomes the document, and the reply describes the new version.
     * Errors from the add are mapped to HTTP-style DSWebdavException codes.
     */
    protected Document createVersion(DSDocument dsdoc, ObjectData objectData) throws DSAuthorizationException,
                    DSWebdavException, DSException {

        String LOG_HEADER = "ApplyUploadMethod.createVersion: ";

        ArrayList renditions = objectData.getRenditions();

        Map paramMap = objectData.getParamMap();

        // The version takes the title of the document
        String title = dsdoc.getTitle();

        // retrieve the DSClass for Version and Rendition
        DSClass verclass = session.getDSClass("Version");
        DSClass renclass = session.getDSClass("Rendition");

        DSProperties verprops = verclass.createPrototype();

        // Parameters are matched against Version properties with the same rules as
        // createCollection: present but empty required values fail with DSException 400, and
        // unknown names are ignored.
        Iterator names = paramMap.keySet().iterator();
        String name = null;
        DSPropDesc propdesc = null;
        String value = null;
        Object newValue = null;

        while (names.hasNext()) {
            name = (String)names.next();
            propdesc = verclass.getPropDesc(name);

            if (propdesc != null) {
                value = getParameter(name, 0, objectData.getParamMap());
                if ((value == null) || value.length() == 0) {
                    if (propdesc.isRequired()) {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "ERROR: required property had no value");
                        }

                        throw new DSException(400,
                            "Value for required property not provided");

                    } else {
                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "WARNING: No value -- skipping this property: " + name);
                        }

                        continue;
                    }
                }

                newValue = WebdavUtils.convertValueToDs(verclass, name, value);

                if (newValue != null) {
                    verprops.setPropValue(name, newValue);
                }

            } else {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER
                            + "WARNING: No such property for this class -- Skipping this property: " + name);
                }
            }
        }

        // Set after the loop, so a title parameter is always replaced by the document's own title.
        verprops.setPropValue("title", title);

        //
        // file1_comment takes precedence over revision_comments
        //

        String comment = getParameter("file1_comment",0,paramMap);
            if(comment != null && comment.length() > 0) {
            verprops.setPropValue("revision_comments", comment);

        } else {
            // Example: an empty file1_comment with revision_comments set to fixed typo stores
            // fixed typo. When both are non-empty, file1_comment is stored.
            comment = getParameter("revision_comments", 0, paramMap);
            if(comment != null && comment.length() > 0) {
                verprops.setPropValue("revision_comments", comment);
            }
        }
        DSProperties renprops = renclass.createPrototype();
        renprops.setPropValue("title", title);

        //
        // The first rendition is passed along when the version is added;
        // any remaining renditions are added to it afterward.
        //
        Rendition ren = (Rendition) renditions.get(0);
        String renType = ren.getRenditionType();

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Rendition 0 rendition type [" + renType + "]");
        }

        DSContentElement[] contents = ren.getContents();

        //
        // let the content manager know what the actual file name
        // for the document is
        //
        String originalFileName = getParameter("file1_name",0,paramMap);
        // Only the first content element gets the client's file name; other elements keep the
        // names set when the form was parsed.
        if ((originalFileName != null) && (originalFileName.length() > 0)) {

            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER
                        + "Resetting content element 0 PreferredFileName to "  + originalFileName);
            }
            contents[0].setPreferredFileName(originalFileName);
        }

        // Same rule as in createDSDocument: a missing type is allowed only for a single-file
        // rendition, and no octet-stream default is applied here.
        if ((renType != null) && (renType.length() > 0 )) {

            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Setting rendition type in rendition prototype: " + renType);
            }

            renprops.setPropValue("rendition_type", renType);

        } else {  // multifile rendition

            if (contents.length > 1) {
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                        "No rendition type provided with multiple file rendition");
            }
        }

        //
        // Log the contents of the promoted property prototypes
        // if debugging is enabled
        //
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Rendition prototype rendition type ["
                    + (String) renprops.getPropValue("rendition_type") + "]");
            _dscLog.debug(LOG_HEADER + "Number of content elements [" + contents.length + "]");
        }

        DSHandle handle = null;

        try {
            // A draft version receives the ACL entries that executeImpl copied from the document;
            // for any other linktype those entries are never read.
            if("draftVersion".equals(objectData.getLinktype())) {
                handle = dsdoc.addDraftVersion(verprops, renprops, contents, objectData.getAclEntries());
            } else {
                handle = dsdoc.addVersion(verprops, renprops, contents);
            }
        } catch (DSAuthorizationException e) {
            throw new DSWebdavException(HttpServletResponse.SC_UNAUTHORIZED, "Not authorized to add a version");

        } catch (DSException e) {
            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug( "ERROR: " + e.getFullStackTraceString());
            }

            if (e.errorCode == 1157) {
                throw new DSWebdavException(430,
                        "Usage quota exceeded. You cannot add any more content because you have exceeded your usage quota.");
            }
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "addVersion failed. Reason: " + e.getMessage());

        } catch (Exception e) {
            throw new DSWebdavException(420,
                    "general exception failure while adding version. Reason: " + e.getMessage());
        }

        if (handle == null) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to create version");
        }

        DSVersion ver = (DSVersion) session.getObject(handle);

        //
        // Add the remaining renditions
        //
        if (renditions.size() > 1) {
            addRenditions(renditions, 1, ver, title);
        }

        // The document, not the new version, is recorded as the result, so getHandle reports the
        // document handle.
        resultObject = dsdoc;

        return createDomVer(ver);
    }

    /**
     * Adds renditions from startIndex to the end of the list onto the version, each with its own
     * prototype carrying the given title. For example a list of three with startIndex 1 adds
     * entries 1 and 2. A DSException during one add stops the loop, leaving any earlier additions
     * in place.
     */
    private void addRenditions(ArrayList renditions, int startIndex, DSVersion ver, String title) throws DSAuthorizationException,
            DSWebdavException, DSException {

        String LOG_HEADER = "ApplyUploadMethod.addRenditions: ";

        DSClass ds_ren_class = session.getDSClass("Rendition");

        for (int i = startIndex; i < renditions.size(); i++) {

            DSProperties ren_props = ds_ren_class.createPrototype();
            ren_props.setPropValue("title", title);
            Rendition ren = (Rendition) renditions.get(i);
            String renType = ren.getRenditionType();

            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER
                    + "Adding rendition[" + i + "] to the version[" + ver.getHandle() + "] with [" + ren
                    .getContents().length + "] elements");
            }


            // A missing type with one file falls back to application/octet-stream, while several
            // files with no type fail with 400 before that rendition is added.
            if ((renType != null) && (renType.length() > 0 )) {

                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Setting rendition type in rendition prototype: " + renType);
                }

                ren_props.setPropValue("rendition_type", renType);

            } else {  // multifile rendition

                // a single file without a rendition type defaults to application/octet-stream
                if (ren.getContents().length > 1) {

                    throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                        "No rendition type provided with multiple file rendition");

                }

                _dscLog.debug(LOG_HEADER + "Setting rendition type in rendition prototype: " + "application/octet-stream");

                ren_props.setPropValue("rendition_type", "application/octet-stream");
            }

            // Quota code 1157 becomes status 430; any other DSException is rethrown unchanged to
            // the caller.
            try {
                ver.addRendition(ren_props, ren.getContents());

            } catch (DSException e) {
                if (e.errorCode == 1157) {
                    throw new DSWebdavException(430,
                            "Usage quota exceeded. You cannot add any more content because you have exceeded your usage quota.");
                }
                throw e;
            }
        }
    }


    /**
     * The root element is renditions itself, with no version wrapper; this shape is used when
     * renditions are added to an existing version.
     */
    private Document createDomRend(DSVersion ver) throws DSException {
        Document domDoc = DOMUtil.newDocument();

        HttpXmlObjectResource objResource =
                new HttpXmlObjectResource(ver, ver.getHandle().toString(), resourceManager);

        domDoc.appendChild(createRenditionsElement(ver, domDoc, objResource));

        return domDoc;
    }

    /**
     * The root element is preferred_version, holding the version handle and its renditions, with
     * no document element around it.
     */
    private Document createDomVer(DSVersion ver) throws DSException {
        Document domDoc = DOMUtil.newDocument();

        HttpXmlObjectResource objResource =
                new HttpXmlObjectResource(ver, ver.getHandle().toString(), resourceManager);

        Element verElement = domDoc.createElement("preferred_version");
        verElement.appendChild(HttpXmlUtil.createDSHandleElement(ver, domDoc, objResource));
        verElement.appendChild(createRenditionsElement(ver, domDoc, objResource));
        domDoc.appendChild(verElement);

        return domDoc;
    }

    /**
     * Loads the renditions with only rendition_type selected. Each one becomes a rendition element
     * with a handle element and a rendition_type text node, and the handle elements use the
     * resource passed in by the caller.
     */
    private Element createRenditionsElement(DSVersion ver, Document domDoc, HttpXmlObjectResource objResource) throws DSException {
        DSObjectIterator rends = ver.getRenditions(new DSSelectSet("rendition_type"));

        Element rendsElement = domDoc.createElement("renditions");

        while (rends.hasNext()) {
            DSRendition rend = (DSRendition) rends.next();

            Element rendElement = domDoc.createElement("rendition");
            rendElement.appendChild(HttpXmlUtil.createDSHandleElement(rend, domDoc, objResource));

            Element rendTypeElement = domDoc.createElement("rendition_type");
            String rendType = rend.getRenditionType();
            rendTypeElement.appendChild(domDoc.createTextNode(rendType));
            rendElement.appendChild(rendTypeElement);

            rendsElement.appendChild(rendElement);
        }

        return rendsElement;
    }

    /**
     * Parses a description made of key=value pairs separated by semicolons into a map. For example
     * parameter-type=instance;property-type=long gives parameter-type to instance and
     * property-type to long. A null description yields an empty map.
     */
    protected Map getDescriptors(String description) throws DSWebdavException {
        String LOG_HEADER = "getDescriptors: ";
        Map desc = new HashMap();
        if (description != null) {
            StringTokenizer st = new StringTokenizer(description, ";");

            // StringTokenizer skips empty tokens, so a description that is empty or holds only
            // semicolons has no tokens and fails with 400.
            if (st.countTokens() < 1) {
                _dscLog.error(LOG_HEADER + "Insufficient number of descriptors in description");
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
                        "Insufficient number of descriptors in description");
            }

            while (st.hasMoreTokens()) {
                String descriptor = st.nextToken();

                // The split is at the first equals sign, so a=b=c yields key a and value b=c; a
                // token with no equals sign fails with 400. A repeated key keeps its last value.
                int equalIndex = descriptor.indexOf('=');
                if (equalIndex == -1) {
                    _dscLog.error(LOG_HEADER + "Improperly formatted descriptor");
                    throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "Improperly formatted descriptor");
                }

                String key = descriptor.substring(0, equalIndex);
                String value = descriptor.substring(equalIndex + 1);

                desc.put(key, value);
            }
        }
        return desc;
    }

    /**
     * Returns the element at index from the parameter's string array, or null when the map is null
     * or the name is absent. Callers in this class always pass index 0.
     */
    private String getParameter(String name, int index, Map paramMap) {
        if(paramMap != null) {
            String val[] = (String[]) paramMap.get(name);
            if(val != null) {
                return val[index];
            }
            return null;
        }

        return null;
    }
    /**
     * Returns the array object stored in the map, not a copy, so changes to it are visible to
     * every later reader of the map.
     */
    private String[] getParameters(String name, Map paramMap) {
        String val[] = null;
        if (paramMap != null) {
            val = (String[]) paramMap.get(name);
        }

        return val;
    }

    /**
     * Must run before executeImpl. A urlencoded body selects COLLECTION mode and reads the servlet
     * parameters. A multipart body selects NATIVEMESSAGE, ATTACHMENT or DOCUMENT and is parsed
     * into renditions. Any other content type fails with 400. The class name and the allowed
     * linktype are then set on the single ObjectData appended to _objects.
     */
    protected void parseRequest() throws DSWebdavException {

        String LOG_HEADER = "ApplyUploadMethod.parseRequest: ";

        _sPathInfo = WebdavUtils.getPathInfo(request);
        _saPathInfo = WebdavUtils.parsePathInfo(_sPathInfo);

        mode = UNKNOWN;
        ObjectData objectData = null;
        String linktype = null;


        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Parsing request with character encoding type: " + _clientEncoding);
        }


        String contentType = request.getContentType();

        if(!contentType.startsWith("application/x-www-form-urlencoded")) {
            if(!contentType.startsWith("multipart/form-data")) {
                _dscLog.error(LOG_HEADER + "Invalid ContentType: " + contentType);
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "Invalid ContentType");

            } else {
                try {
                    // Look for an explicit link type header in the request
                    linktype = request.getHeader("DocuShare-Link-Type");
                    // The header is read before the path scan so it can serve as a fallback when
                    // no path keyword is found.
                    if(_dscLog.isDebugEnabled() && linktype!=null) {
                        _dscLog.debug(LOG_HEADER + "Explicit Linktype specified: " + linktype);
                    }

                    // The first nativemessage or attachment segment found wins and stops the scan,
                    // and a path keyword takes precedence over the link-type header.
                    for(int i = 0; i < _saPathInfo.length; i++){
                        String pathItem = _saPathInfo[i];

                        //we can distinguish between different posts by looking for keywords in the URL.
                        if("nativemessage".equals(pathItem)) {
                            mode = NATIVEMESSAGE;

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Mode is NATIVEMESSAGE, content type: " + contentType);
                                if(linktype!=null) {
                                    _dscLog.debug(
                                            LOG_HEADER + "Overriding explicit linktype due to linktype in URL");
                               }
                            }

                            //Note: this will override any other options.
                            break;

                        } else if("attachment".equals(pathItem)) {

                            mode = ATTACHMENT;

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Mode is ATTACHMENT, content type: " + contentType);
                                if(linktype!=null) {
                                    _dscLog.debug(
                                            LOG_HEADER + "Overriding explicit linktype due to linktype in URL");
                                 }
                            }

                            //Note: this will override any other options.
                            break;
                        }
                    }

                    // Only the header values nativemessage and attachment change the mode; any
                    // other value falls through to DOCUMENT and may then be kept as an explicit
                    // linktype.
                    if(mode == UNKNOWN &&
                            (linktype!=null && linktype.length() > 0) ) {

                        if("nativemessage".equals(linktype)) {
                            mode = NATIVEMESSAGE;

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Mode is NATIVEMESSAGE, content type: " + contentType);
                            }
                        } else if("attachment".equals(linktype)) {
                            mode = ATTACHMENT;
                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug(LOG_HEADER + "Mode is ATTACHMENT, content type: " + contentType);
                            }
                        }
                    }

                    //If none of the other modes are active, then default to basic document addition.
                    if (mode == UNKNOWN) {
                        // DOCUMENT is the fallback for every multipart request that named neither
                        // keyword.
                        mode = DOCUMENT;

                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER + "Mode is DOCUMENT, content type: " + contentType);
                        }
                    }

                    // The multipart boundary comes from the content-type parameters. Uploaded
                    // files are written under the configured temp directory through
                    // TempFileFactory while Form reads the body stream.
                    MediaType mediaType = new MediaType(contentType);
                    String tempDirectory = this.methodManager.config.getTempDir();

                    FileFactory factory = new TempFileFactory(new File(tempDirectory));

                    long formTime = 0;

                    if(_dscLog.isTraceEnabled()) {
                        formTime = System.currentTimeMillis();
                    }

                    Form form = new Form(request.getInputStream(),
                                         (String) mediaType.getParameters().get("boundary"),
                                         _clientEncoding,
                                         factory);

                    if(_dscLog.isTraceEnabled()) {
                        _dscLog.trace(LOG_HEADER
                            + "PERF: FORM PROCESSING TIME is " + (System.currentTimeMillis() - formTime));
                    }

                    long processDocFormTime = 0;

                    if(_dscLog.isTraceEnabled()) {
                        processDocFormTime = System.currentTimeMillis();
                    }

                    // The form is always processed with the document object type, whatever mode
                    // was chosen; executeImpl adjusts the type later for mail-message targets.
                    objectData = processDocumentForm(form, "document");

                    if(_dscLog.isTraceEnabled()) {
                        _dscLog.trace(LOG_HEADER
                            + "PERF: PROCESS DOCUMENT FORM TIME is " + (System.currentTimeMillis() - processDocFormTime));
                    }

                } catch (IOException e) {
                    _dscLog.error(LOG_HEADER + "IOException while parsing request");
                    throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                            "IO Problem, message: " + e.getMessage());
                }
            }

        } else {
            // Urlencoded bodies always mean COLLECTION mode. The collected parameters become the
            // paramMap that createCollection reads.
            mode = COLLECTION;
            Map paramMap = new HashMap();

            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Mode is COLLECTION");
            }

            //
            // Parameter values are decoded using the character
            // encoding specified by the client
            //
            Enumeration e = request.getParameterNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();

                String values[] = request.getParameterValues(key);
                if(values != null) {
                    for(int i=0; i<values.length; i++) {
                        // Each value is re-decoded with the client's encoding and stored back into
                        // the array returned by getParameterValues.
                        values[i] = WebdavUtils.decodeStringAsByteArray(values[i], _clientEncoding);
                    }

                    paramMap.put(key, values);
                }

            }
            objectData = new ObjectData("collection");
            objectData.setParamMap(paramMap);
        }

        // Get the classname for the Document, MailMessage, etc..
        String classname = "Document";
        // The third path segment names the document class unless it is one of the two mode
        // keywords. For example, with segments a, b and Memo the class is Memo, while with a, b
        // and attachment it stays Document.
        if (_saPathInfo.length > 2) {
            String temp = _saPathInfo[2];

            //If this is not just a classname parameter, but rather one of the other options,
            //then do not consider 'temp' as a classname.
            if(!"nativemessage".equals(temp) &&
                !"attachment".equals(temp)) {

                classname = temp;
            }

            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Document class name: " + classname);
            }
        }

        objectData.setClassname(classname);

        // An explicit linktype is kept only in DOCUMENT mode
        if(mode == DOCUMENT && linktype!=null && linktype.length() > 0) {
            objectData.setLinktype(linktype);
        }

        // Appended rather than replaced, so executeImpl sees the ObjectData from the first
        // parseRequest call at index 0.
        _objects.add(objectData);
    }

    /**
     * Walks the top-level form entries. List values and parameter entries become plain parameters
     * or instance properties, files go into the current rendition, a mixed subform fills the
     * current rendition, and an alternative subform spreads its entries over new renditions. The
     * result always holds at least one Rendition, possibly empty if no file was sent.
     */
    protected ObjectData processDocumentForm(Form documentForm, String documentType) throws DSWebdavException {
        String LOG_HEADER = "ApplyUploadMethod.processDocumentForm: ";

        // Populate new rendition objects placing files in first rendition unless
        // mixed form is encountered

        ObjectData objectData = new ObjectData(documentType);
        ArrayList renditions = new ArrayList();
        //
        // pre-populate the first rendition
        //
        renditions.add(new Rendition());
        objectData.setRenditions(renditions);

        Map paramMap = new HashMap();
        Map instancePropertyMap = new HashMap();

        Map formEntries = documentForm.getFormEntries();

        // Index of the rendition that receives files. It only grows inside alternative subforms,
        // so top-level files after an alternative land in the last rendition it created.
        int currentRendition = 0;
        Iterator it = formEntries.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry ent = (Map.Entry)it.next();

            // Note: Files are returned as a FormEntry object. Properties are returned as lists.
            Object value = ent.getValue();
            // List values are treated as plain properties: the parameter's string values are
            // stored in paramMap and never as instance properties.
            if (value instanceof List) {
                final String key = (String) ent.getKey();
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "putting " + key + " into paramMap");
                }
                // this value is a list i.e. property
                paramMap.put(key, documentForm.getParameterValues(key));

            } else {

                FormEntry fe = (FormEntry) value;

                // check the type of the entry
                int type = fe.getType();

                // a parameter, a multipart subform, otherwise a file
                if (type == FormEntry.TYPE_PARAMETER) {

                    // Parameter entries may carry a description that turns them into instance
                    // properties; processParameter makes that choice.
                    final String key = (String) ent.getKey();

                    //Capture and process Property parameter.
                    processParameter(documentForm, value, key, paramMap, instancePropertyMap);

                } else if (type == FormEntry.TYPE_FORM) {

                    Form subForm = fe.getForm();
                    String subFormType = subForm.getType();

                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug( LOG_HEADER
                                + "Processing subform, type: " + subFormType);
                    }

                    // All files of a mixed subform make up the current rendition together; the
                    // match on mixed and Alternative ignores case.
                    if ("mixed".equalsIgnoreCase(subFormType)) {
                        processMixedForm(subForm, objectData, currentRendition);

                    } else if ("Alternative".equalsIgnoreCase(subFormType)) {
                        Map subFormEntries = subForm.getFormEntries();

                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug( LOG_HEADER
                                    + "Got [" + subFormEntries.size() + "] entries in the ALTERNATIVE subform");
                        }

                        //
                        // The first subform entry encountered is already 'created' because it
                        // was previously populated in objectData.getRenditions() outside the iterator.
                        // Any additional renditions require a new instance of Rendition object.
                        //
                        boolean first = true;

                        // Renditions are processed in the order given by the alternative subform

                        ArrayList renditionOrder = subForm.getRenditionOrder();

                        // Entries are taken in the subform's rendition order. The first fills the
                        // pre-created rendition and each later one appends a new Rendition. For
                        // example a file, then a file, then a nested form fill renditions 0, 1 and
                        // 2 in that order.
                        Iterator subIt = renditionOrder.iterator();
                        while(subIt.hasNext()) {
                            String mapKey = (String) subIt.next();
                            FormEntry subFe = (FormEntry) subFormEntries.get(mapKey);

                            if(_dscLog.isDebugEnabled()) {
                                _dscLog.debug( LOG_HEADER
                                        + "Processing rendition, entryKey [" + mapKey + "]");
                            }

                            int subFeType = subFe.getType();
                            // Entries of type 3 are read as nested forms through getForm and
                            // filled through processMixedForm; every other type is handled as a
                            // single file.
                            if (subFeType == 3) {

                                if (first) {

                                    if(_dscLog.isDebugEnabled()) {
                                        _dscLog.debug(LOG_HEADER
                                               + "First rendition is a mixed form");
                                    }

                                    first = false;

                                } else {
                                    renditions.add(new Rendition());
                                    currentRendition++;
                                }

                                Form mixedForm = subFe.getForm();
                                processMixedForm(mixedForm, objectData, currentRendition);

                            } else {

                                if (first) {

                                    if(_dscLog.isDebugEnabled()) {
                                        _dscLog.debug(
                                            LOG_HEADER + "First rendition is a file");
                                    }

                                    first = false;

                                } else {
                                    renditions.add(new Rendition());
                                    currentRendition++;
                                }

                                processFile(subFe, objectData, currentRendition);
                            }
                        }

                    } else {
                        _dscLog.error(LOG_HEADER + "Illegal Form type: " + subFormType);
                        // Subform types other than mixed and Alternative stop the whole request
                        // with status 501.
                        throw new DSWebdavException(HttpServletResponse.SC_NOT_IMPLEMENTED, "Illegal Form type");
                    }
                } else {
                    // A top-level file joins the current rendition, so several top-level files end
                    // up as content elements of the same rendition.
                    processFile(fe, objectData, currentRendition);
                }
            }
        }

        // The renditions list is the same object set at the start, so setting it again changes
        // nothing; both maps are attached only here, after all entries are read.
        objectData.setParamMap(paramMap);
        objectData.setInstancePropertyMap(instancePropertyMap);
        objectData.setRenditions(renditions);

        return objectData;
    }

    //
    // Stores a form parameter either as an instance property, when its description
    // marks it as one of a supported type, or as a plain parameter.
    //
    protected void processParameter(Form form, Object value, String key, Map paramMap, Map instancePropertyMap) throws DSWebdavException {

            // A parameter becomes an instance property only when its description has
            // parameter-type=instance and a property-type listed in
            // SupportedInstancePropertyTypes. Everything else, including a null description, is
            // stored as a plain parameter.
            String LOG_HEADER = "ApplyUploadMethod.processParameter: ";

            InstancePropertyData ipData = null;

            // getDescriptors throws 400 on a malformed description, so a bad description fails the
            // whole request instead of falling back to a plain parameter.
            if(value instanceof FormEntry) {
                //Instance Properties.
                Map descriptors = getDescriptors(((FormEntry)value).getDescription());
                if(descriptors != null) {
                    //Check that the parameter is an instance property
                    String parameterType = (String) descriptors.get("parameter-type");

                    if("instance".equals(parameterType)) {

                        // isPrivate and isMultivalued are taken from the form
                        String propertyType = (String) descriptors.get("property-type");
                        if(propertyType != null) {
                            //Check for supported types
                            Map types = new SupportedInstancePropertyTypes().getSupportInstancePropertyTypes();

                            if(types.containsKey(propertyType)) {

                                // Example: the description
                                // parameter-type=instance;property-type=long;property-isMultivalued=1
                                // stores the long type code with the multivalued flag on and the
                                // private flag off.
                                ipData = new InstancePropertyData(key, ((Integer)types.get(propertyType)).intValue(),
                                        form.getParameterValues(key),
                                        (String) descriptors.get("property-isPrivate"),
                                        (String) descriptors.get("property-isMultivalued"));
                            }
                        }
                    }
                }
            }

             if(ipData != null) {
                 instancePropertyMap.put(key, ipData);

                 if(_dscLog.isDebugEnabled()) {
                     _dscLog.debug(LOG_HEADER + "put " + ipData.getName()
                             + " into instancePropertyMap");

                     _dscLog.debug(LOG_HEADER + "type: " + ipData.getType());
                     _dscLog.debug(LOG_HEADER + "Is Private: " + ipData.isPrivate());
                     _dscLog.debug(LOG_HEADER + "Is Multivalued: " + ipData.isMultivalued());
                 }

             } else {
                 // Plain parameters keep all their string values; later readers mostly use index
                 // 0.
                 paramMap.put(key, form.getParameterValues(key));

                 if(_dscLog.isDebugEnabled()) {
                     _dscLog.debug(LOG_HEADER + "put " + key + " into paramMap");
                 }
             }
    }

    /**
     * Adds one uploaded file to the rendition at currentRendition, which must already exist in the
     * list. The part's content type, without parameters, becomes the rendition type unless it is
     * application/octet-stream, and the temp file is wrapped in a FileContentElement under its
     * trimmed client file name.
     */
    private void processFile(FormEntry fe, ObjectData objectData, int currentRendition) throws DSWebdavException {

        String LOG_HEADER = "ApplyUploadMethod.processFile: ";

        ArrayList renditions = objectData.getRenditions();
        String fileName;
        File tempFile;
        String fileType;
        FileContentElement fileContentElement;

        try {
            Rendition ren = (Rendition) renditions.get(currentRendition);

            // Determine rendition content type for non-mixed form
            fileType = fe.getContentType();
            // Parameters after the first semicolon are dropped, so text/plain; charset=UTF-8
            // becomes text/plain.
            int semicolon_index = fileType.indexOf(";");
            if(semicolon_index > -1) {
                fileType = fileType.substring(0, semicolon_index);
            }

            if(_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER + "Rendition file type: " + fileType);
            }

            //A generic 'octet-stream' type leaves the rendition's default type.
            if(!"application/octet-stream".equals(fileType)) {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "setting rendition type for file rendition ["
                            + fileType + "]");
                }
                // Several files in one rendition each overwrite this value, so the last file with
                // a specific type decides the rendition type.
                ren.setRenditionType(fileType);

            } else {

                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Type is application-octet-stream. Not setting rendition type, using default: " + ren.getRenditionType());
                }
            }
            //
            // let the content manager know what the actual file name
            // for the document is.
            //

            // note: file names from browsers may include the file path, so it is trimmed to the name,
            // including a check for a windows file name (C:\....).
            fileName = trimFileName(fe.getFileName());

            // The file has already been written to temp storage during form parsing; only its path
            // is handed on to the content element.
            tempFile = fe.getFile();

            try {
                fileContentElement = new FileContentElement(tempFile.getPath(), fileName, true);

                ren.addFileContentElement(fileContentElement);

            } catch (DSContentElementException r) {
                throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        "Unable to create new file content element, reason: " + r.getMessage());
            }

        } catch (IOException e) {
            throw new DSWebdavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "IO Problem, message: " + e.getMessage());
        }
    }


    /**
     * Turns every file of a mixed form into one rendition. Elements are placed in an array by
     * their position in the form's file order and then appended to the rendition in that order.
     * The content type of the file at position 0 becomes the rendition type, including
     * application/octet-stream and without stripping parameters.
     */
    private void processMixedForm(Form form, ObjectData objectData, int currentRenditionIndex) throws DSWebdavException {

        String LOG_HEADER = "ApplyUploadMethod.processMixedForm: ";

        String fileName;
        File tempFile;
        String fileType;
        ArrayList renditions = objectData.getRenditions();
        FileContentElement fileContentElement;

        Map formEntries = form.getFormEntries();

        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Got [" + formEntries.size() + "] entries in the MIXED form");
        }

        try {
            // Create an array of FileContentElements equal to number of files in mixed subform

            FileContentElement elements[] = new FileContentElement[formEntries.size()];
            // Every entry is cast to FormEntry, so a mixed form is expected to contain only file
            // entries.
            Iterator it = formEntries.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry ent = (Map.Entry)it.next();
                //
                // It is safe to cast the entry to a FormEntry
                // because a mixed form only contains FormEntries
                // and not parameters.
                //
                FormEntry fe = (FormEntry)ent.getValue();

                fileType = fe.getContentType();

                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "File content type: " + fileType);
                }

                //
                // let the content manager know what the actual file name
                // for the document is.
                //
                fileName = trimFileName(fe.getFileName());

                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER + "Trimmed File Name: " + fileName);
                }

                tempFile = fe.getFile();

                try {

                    // get placement index for file content element from form
                    // then create the content element and add it to the  array - will be assigned as one whole rendition
                    ArrayList fileOrder = form.getFileOrder();
                    // The entry key's position in the file order is the element's slot. For
                    // example with file order b, a, the entry b lands at 0 and a at 1, whatever
                    // order the map iterates in.
                    int fileIndex = fileOrder.indexOf(fe.getEntryKey());

                    // the content type of the first file is used for the whole mixed rendition
                    if(fileIndex == 0) {

                        if(_dscLog.isDebugEnabled()) {
                            _dscLog.debug(LOG_HEADER
                                + "setting rendition type for mixed rendition ["
                                + fileType + "]");
                        }
                        ((Rendition) renditions.get(currentRenditionIndex)).setRenditionType(fileType);
                    }

                    if(_dscLog.isDebugEnabled()) {
                        _dscLog.debug(LOG_HEADER
                            + "Creating file content element [" + fileIndex + "], path: " + tempFile.getPath() + ", name: " + fileName);
                    }
                    fileContentElement = new FileContentElement(tempFile.getPath(), fileName, true);
                    // Each position receives exactly one element as long as the keys in the file
                    // order match the form entries one to one.
                    elements[fileIndex] = fileContentElement;


                } catch (DSContentElementException r) {
                    throw new DSWebdavException(
                            HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to create new file content element");
                }
            }

            // The elements are appended in file order to the rendition's existing contents, after
            // anything already added to it.
            for(int i=0; i < elements.length; i++) {
                if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug(LOG_HEADER
                        + "Adding element [" + i + "] to rendition ["
                        + currentRenditionIndex + "]");
                }
                // The mixed form processed above in its entirety equates to a single rendition
                ((Rendition) renditions.get(currentRenditionIndex)).addFileContentElement(elements[i]);
            }

        } catch (IOException e) {
            throw new DSWebdavException(
                HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "IO Problem, message: " + e.getMessage());
        }
    }

    /**
     * Reduces a client-supplied path to a bare file name. File.getName splits only on the platform
     * separator, so a Windows path such as C:\docs\a.txt read on a system that does not split on
     * backslashes is cut again after its last backslash, giving a.txt.
     */
    private String trimFileName(String path){
        File file = new File(path);
        String name = file.getName();

        // The length test keeps substring(1, 3) in range; names of two characters or fewer are
        // returned as File.getName gave them.
        if (name.length()> 2 && name.substring(1, 3).equals(":\\") ) {
            int index = name.lastIndexOf('\\');
            name = name.substring(index + 1);
        }
        return name;
    }

}
