/*
 * Exposes a DocuShare version as an XML/HTTP resource whose children are the version's renditions
 * and whose parent is the document it belongs to. Both constructors wrap the object in an
 * ObjectResource before passing it up, then store baseUrl and manager on this instance for later
 * use by children(). Listing and the children property both go through getChildren, which reads
 * renditions from the wrapped object; the parents property returns a reference to the owning
 * document instead. Paging arguments are accepted but ignored.
 */
package jp.co.beltelio.docushare.webdav.amber.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSVersion;

import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.webdav.resource.ObjectResource;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HttpXmlVersionResource extends HttpXmlObjectResource
{

    private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME = "HttpXmlVersionResource.";

    /**
     * Turned on only by the placeholder constructor, so makePropNames returns an empty set rather
     * than the parent's names.
     */
    private boolean doLocalPropnamesOnly = false;

    public HttpXmlVersionResource(
        DSVersion innerObject,
        String baseURL,
        ResourceManager manager)
        throws DSException
    {
        super( new ObjectResource(  innerObject,
                                    baseURL,
                                    manager));
        // Kept on this instance; children() hands this.manager and getBaseUrl() to the
        // ObjectResourceIterator it creates.
        this.baseUrl = baseURL;
        this.manager = manager;
    }

    public HttpXmlVersionResource(
        DSObject dummyObject,
        String baseURL,
        ResourceManager manager)
        throws DSException
    {
        // Unlike the other constructor, this one passes an extra true flag to ObjectResource and
        // two true flags to the parent, and it sets the local-names-only switch.
        super( new ObjectResource(  dummyObject,
                                    baseURL,
                                    manager,
                                    true),
                true,
                true);
        doLocalPropnamesOnly = true;
        this.baseUrl = baseURL;
        this.manager = manager;
    }

    /**
     * Get the children of this resource for the specified select list
     *
     * @param selectList   The select set
     *
     * @return  The iterations; may be <CODE>null</CODE>
     *
     * @throws  DSException
     */

    public ObjectResourceIterator children(DSSelectSet selectList)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "children(): ";
        // Delegates with no class scope; the two-argument form never reads classScope anyway.
        return children(selectList, null);
    }


    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "children(classScope): ";
        DSObjectIterator iter = getChildren(selectList);
        // Returns null, not an empty iterator, when the version object is missing or has no
        // renditions; for example, a version with zero renditions gives size() 0 and therefore
        // null.
        if(iter != null && iter.size() > 0) {
            return new ObjectResourceIterator(
                iter,
                this.getBaseUrl(),
                this.manager);
        }
        else {
            return null;
        }
    }

    /**
     * Paging is not supported; returns all children.
     */
    public ObjectResourceIterator children(DSSelectSet selectList, String[] classScope, int pageOffset, int pageResults)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "children(classScope,pageOffset,pageResults): ";
        if(_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER + "Warning: Paging has not been implemented for version resource. Returning all children.");
        }
        // pageOffset and pageResults are dropped, so callers always get the full rendition list.
        return children(selectList, classScope);
    }

    public String getBaseClassname() {
        return "Version";
    }

    public Element get(String propname, Document notUsed)
        throws DSAuthorizationException, DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "get: ";
        DSVersion dsv = (DSVersion) getInnerObject();

        // parents holds a single reference to the document that owns this version, fetched with no
        // properties loaded.
        if("parents".equals(propname)) {
            Element ele = notUsed.createElement(propname);
            ele.appendChild( createDSRef(dsv.getDocument(DSSelectSet.NO_PROPERTIES), notUsed));
            return ele;
        }

        else if ("children".equals(propname)) {
            Element ele = notUsed.createElement(propname);
            // Each rendition is loaded with only its title selected; if getChildren returns null,
            // the children element is returned empty.
            DSSelectSet dsss = new DSSelectSet("title");
            DSObjectIterator iter = getChildren(dsss);
            if(iter != null) {
                appendDSRef(iter, ele);
            }
            return ele;
        }

        else
            return super.get(propname, notUsed);
    }

    /**
     * The children of a version are its renditions.
     */
    private DSObjectIterator getChildren(DSSelectSet selectList)
        throws DSException
    {
        String LOG_HEADER = LOG_CLASS_NAME + "getChildren: ";

        DSVersion dsversion = (DSVersion) webdavResource.getInnerObject();

        // A null wrapped object is logged as an error and treated as having no renditions, so
        // callers get null instead of an exception.
        if(dsversion == null) {
            _dscLog.error(LOG_HEADER + "DSVersion is null for this resource");
            return null;
        }

        return dsversion.getRenditions(selectList);
    }



    public Set makePropNames(boolean excludeInstanceProperties)
    {
        Set propNameSet = null;

        // Get superclass to supply propnames
        // if this is a instantiated wsr
        if(! doLocalPropnamesOnly) {
            propNameSet = super.makePropNames(excludeInstanceProperties);
        }

        // Provide set onto which we'll keep adding
        // properties for this current class
        if(propNameSet == null) {
            propNameSet = new HashSet();
        }

        return propNameSet;
    }

}
