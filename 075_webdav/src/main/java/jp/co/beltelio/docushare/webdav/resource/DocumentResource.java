package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a document resource.  
 * Wraps a DSDocument.
 *
 * @see ObjectResource
 */
public class DocumentResource extends ObjectResource {

    /**
     * Create a webdav resource wrapper for a DSDocument.
     *
     * @param dsd the document being wrapped
     * @param url the url of the resource
     * @param mgr the ResourceManager handling the request
     */
    public DocumentResource(DSDocument dsd, String url, ResourceManager mgr) {
        super(dsd, url, mgr);
        final String LOG_HEADER = LOG_CLASS_NAME + "DocumentResource: ";
    }

    /**
     * Create a dummy webdav resource wrapper for a DSObject.
     * 
     * <p>This constructor is used when only the property names are required
     * locally.
     *
     * @param dsd the document being wrapped
     * @param url the url of the resource
     * @param mgr the ResourceManager handling the request
     */
    public DocumentResource(DSObject dsd, String url, ResourceManager mgr) {
        super(dsd, url, mgr, true);
        final String LOG_HEADER = LOG_CLASS_NAME + "DocumentResource(dummy): ";
        doLocalPropnamesOnly = true;
    }

    public String getBaseClassname() {
        return "Document";
    }

    /**
     * Returns the property as an <tt>Element</tt>.
     * 
     * <p><b>lockdiscovery</b> and <b>supportedlock</b> describe the lock
     * of the document.
     * 
     * <p><b>getcontentlength</b>: the content length of the document.
     * 
     * <p><b>getcontenttype</b>: the content type of the document.
     * 
     * <p><b>getetag</b>: a tag for matching this version of the resource.
     * 
     * <p>Any other property is handed to <tt>ObjectResource</tt>.
     * 
     * @param name the name of the property to be returned.
     * 
     * @param doc the document in which the <tt>Element</tt> is created.
     * 
     * @return the <tt>Element</tt> with property information.
     * 
     * @exception DSException if any remote exceptions occur.
     */
    public Element get( String name, Document doc ) throws DSAuthorizationException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "get: ";

        String            valueString = null;
        DSDocument        document = (DSDocument)getInnerObject();
        Element            property = doc.createElement(name);

        if (name.equals("lockdiscovery")) {
            return createLockDiscovery(doc);
        } else if (name.equals("supportedlock")) {
            return createSupportedLock(doc);
        }
        // only bother with content if asked for it
        if (name.equals("getcontentlength")) {
            valueString = String.valueOf(document.getSize());
        } else if (name.equals("getcontenttype")) {
            valueString = String.valueOf(document.getContentType());
        } else if (name.equals("getetag")) {
            valueString = getETag();
        }

        // A null valueString means the name was not handled here, so the request is passed to the
        // superclass.
        if (valueString != null) {
            property.appendChild(doc.createTextNode(valueString));
            return property;
        } else {
            // nothing here - some may be overridden classes
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(LOG_HEADER +
                    "referring the get to the ObjectResource class");
            }
            return super.get(name, doc);
        }
    }

    private Element createSupportedLock(Document doc) {
        Element supportedLock = doc.createElement("supportedlock");
        Element lockEntry = doc.createElement("lockentry");
        Element lockType = doc.createElement("locktype");
        Element write = doc.createElement("write");
        Element lockScope = doc.createElement("lockscope");
        Element exclusive = doc.createElement("exclusive");
        // build the structure
        supportedLock.appendChild(lockEntry);
        lockEntry.appendChild(lockType);
        lockType.appendChild(write);
        lockEntry.appendChild(lockScope);
        lockScope.appendChild(exclusive);

        return supportedLock;
    }

    private Element createLockDiscovery(Document doc) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "createLockDiscovery: ";

        Element lockDiscoveryElement = doc.createElement("lockdiscovery");
        DSDocument dsDoc = (DSDocument)getInnerObject();
        // Only the title is fetched for the lock holder, since it is used as the owner text.
        DSUser lockUser = (DSUser)dsDoc.getLockedBy(new DSSelectSet( new String[] {"title"}) );
        if (lockUser != null) {
            String uuid = (String)dsDoc.get(WEBDAV_LOCKTOKEN_UUID);

            // see if we already have a lock token - if not, make one
            if (uuid == null) {
                // the lock token is added as an instance property
                // through the admin session
                DSSession session = dsDoc.getSession();

                Map labelMap = new HashMap();
                Map helpTextMap = new HashMap();
                // fill in the property's fields
                labelMap.put(session.getLocale(), WEBDAV_LOCKTOKEN_UUID);
                helpTextMap.put(session.getLocale(), WEBDAV_LOCKTOKEN_UUID);
                // create a new uuid
                uuid = UUID.randomUUID().toString();
                // The property is written through the admin session's copy of the document, so the
                // write does not depend on the requesting user's rights.
                DSDocument dsDocToSetUUID = (DSDocument)session.getAdminSession().getObject(dsDoc.getHandle());
                // Label and help text are both keyed by the session locale and set to the property
                // name itself.
                dsDocToSetUUID.addInstanceProperty(WEBDAV_LOCKTOKEN_UUID, 10,
                    uuid,
                    labelMap, helpTextMap);
                // save back the doc
                dsDocToSetUUID.save();
            }
            
            Element activeLockElement = doc.createElement("activelock");
            lockDiscoveryElement.appendChild(activeLockElement);
            //  activeLock
            //  locktype
            Element element = doc.createElement("locktype");
            element.appendChild(doc.createElement("write"));
            activeLockElement.appendChild(element);
            //  lockscope
            element = doc.createElement("lockscope");
            element.appendChild(doc.createElement("exclusive"));
            activeLockElement.appendChild(element);
            //  depth - always 0
            element = doc.createElement("depth");
            // Locks here cover only this resource, so depth is always reported as 0.
            element.appendChild(doc.createTextNode("0"));
            activeLockElement.appendChild(element);
            //  owner
            element = doc.createElement("owner");
            element.appendChild(doc.createTextNode((String)lockUser.get("title")));
            activeLockElement.appendChild(element);
            //  timeout
            element = doc.createElement("timeout");
            element.appendChild(doc.createTextNode(timoutResponse));
            activeLockElement.appendChild(element);
            //  locktoken
            element = doc.createElement("locktoken");
            Element token = doc.createElement("href");
            token.appendChild(doc.createTextNode(generateLockToken(uuid)));
            element.appendChild(token);
            activeLockElement.appendChild(element);
        } else {
            // An unlocked document yields an empty lockdiscovery element, not an error.
            _dscLog.debug(LOG_HEADER +
                "ERROR: Failed to get user who has the lock");

        }
        return lockDiscoveryElement;
    }


    public Set makePropNames(boolean excludeInstanceProperties) {
        final String LOG_HEADER = LOG_CLASS_NAME + "makePropNames: ";
        Set propNames = null;
        if (!doLocalPropnamesOnly) {
            propNames = super.makePropNames(excludeInstanceProperties);
        }
        if (propNames == null) {
            propNames = new HashSet();
        }
        propNames.add("lockdiscovery");
        propNames.add("supportedlock");
        propNames.add("getcontentlength");
        propNames.add("getcontenttype");
        propNames.add("getetag");
        return propNames;
    }
    /**
     * Return the ETag property of the resource.
     *
     * @return the ETag property of the resource
     *
     * @exception DSException if any remote exceptions occur.
     */
    public String getETag() throws DSException {
        return getETag((DSDocument)dsobject);
    }

    /** 
     * Generate an ETag from the Modified Date and size of the document.
     *
     * We create the ETag as ContentLength-ModifiedDate
     * @param doc the document we are working on
     */
    private String getETag(DSDocument doc) throws DSException {
        // The ETag changes whenever size or modification time changes, e.g. 2048 bytes modified at
        // 1700000000000 ms gives "2048-1700000000000".
        final long length = doc.getSize();
        final long date = doc.getModifiedDate().getTime();
        return getETagValue(length, date);
    }
    
    /** 
     * Generate an ETag from the Modified Date and size of the document.
     *
     * We create the ETag as contentLength-ModifiedDate
     * @param contentLength the size of the document we are looking at
     * @param modifiedDate the modified date of the document we are interested in
     */
    private String getETagValue(long contentLength, long modifiedDate) {
        StringBuffer sb = new StringBuffer();
        sb.append(contentLength);
        sb.append('-');
        sb.append(modifiedDate);
        return sb.toString();
    }

    /**
     * Name of the instance property holding the document's lock token UUID.
     */
    private static final String WEBDAV_LOCKTOKEN_UUID = "webdav_locktoken_uuid";

    public ObjectResourceIterator destinations() throws DSException {
        // no webdav destinations available
        return null;
    }

    public void setTimoutResponse(String TORes) {
        timoutResponse = TORes;
    }
    /**
     * Default lock timeout text, reported until setTimoutResponse replaces it.
     */
    private String timoutResponse = "Infinite";

    public String generateLockToken(String uuid) {
        // The stored UUID is prefixed with the opaquelocktoken scheme used in WebDAV lock tokens.
        return new String("opaquelocktoken:" + uuid );
    }
    private boolean doLocalPropnamesOnly = false;
    private static DSLogger _dscLog =
        (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME="DocumentResource.";
}
