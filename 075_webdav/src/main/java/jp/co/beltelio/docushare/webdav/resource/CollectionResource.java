package jp.co.beltelio.docushare.webdav.resource;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a WebDAV collection.
 * 
 * <p>Wraps a DSCollection.
 *
 * @see ObjectResource
 */
public class CollectionResource extends ObjectResource {

    /**
     * Construct a resource wrapper for a collection.
     * 
     * @param   coll        the collection being wrapped
     * @param   url         the url as seen by the client
     * @param   mgr         the manager handling this request.
     */
    public CollectionResource(DSCollection coll, String url, ResourceManager mgr) {
        super(coll, url, mgr);
        final String LOG_HEADER = LOG_CLASS_NAME + "CollectionResource: ";
        // if no '/' at the end of the url, should add a '/'.
        char urlEnd = this.url.charAt(this.url.length()-1);
        if (urlEnd != '/') {
            this.url += '/';
        }
    }

    /**
     * Construct a dummy resource wrapper for a collection.
     * 
     * <p>This constructor is used when only the property names are needed
     * locally.
     * 
     * @param   coll        the collection being wrapped
     * @param   url         the url as seen by the client
     * @param   mgr         the manager handling this request.
     */
    public CollectionResource(DSObject coll, String url, ResourceManager mgr) {
        super(coll, url, mgr, true);
        final String LOG_HEADER = LOG_CLASS_NAME + "CollectionResource(dummy): ";
        // The dummy wrapper reports only locally defined property names and skips the inherited
        // ones.
        doLocalPropnamesOnly = true;
        // if no '/' at the end of the url, should add a '/'.
        char urlEnd = this.url.charAt(this.url.length()-1);
        if (urlEnd != '/') {
            this.url += '/';
        }
    }

    public String getBaseClassname() {
        return "Collection";
    }

    /**
     * Get the property as an <tt>Element</tt>.
     * 
     * <p>This method will return the different web dav properties as elements
     * as defined by WebDAV.
     * 
     * @param name the name of the property to be returned.
     * 
     * @param doc the document in which the <tt>Element</tt> is created.
     *
     * @return the <tt>Element</tt> with property information.
     * Any property which is further defined is left up to the individual
     * properties.
     * 
     * @exception DSException if any remote exceptions occur.
     */
    public Element get( String name, Document doc ) throws DSAuthorizationException, DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "get: ";
        Element property = doc.createElement(name);
        String valueString = null;
        if ("resourcetype".equals(name)) {
            property.appendChild(doc.createElement("collection"));
            return property;
        } else if ("iscollection".equals(name)) {
            // iscollection is returned as an empty element; its presence alone marks a collection.
            return property;
        } else {
        // nothing found - some may be overridden classes
            return super.get(name, doc);
        }
    }

    public ObjectResourceIterator children(DSSelectSet properties)
            throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "children: ";
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(LOG_HEADER +
                "INFO: Getting the children of this resource");
        }
        DSCollection dsc = (DSCollection)dsobject;
        DSObjectIterator dsIterator = dsc.children(properties);
        if (dsIterator == null) {
            _dscLog.debug(LOG_HEADER +
                "ERROR: no Collection children iterator");
            // A null iterator from the repository is passed on as null, so callers must check for
            // it.
            return null;
        }
        return new ObjectResourceIterator(dsIterator, url, manager);
    }
    
    public Set makePropNames(boolean excludeInstanceProperties) {
        final String LOG_HEADER = LOG_CLASS_NAME + "makePropNames: ";
        Set propNames = null;
        if (!doLocalPropnamesOnly) {
            propNames = super.makePropNames(excludeInstanceProperties);
        }
        // The set is null in dummy mode, or when the superclass returns none; a fresh set keeps
        // the local names addable.
        if (propNames == null) {
            propNames = new HashSet();
        }
        propNames.add("iscollection");
        return propNames;
	}
    
    boolean doLocalPropnamesOnly = false;
    
    private static DSLogger _dscLog =
        (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private static final String LOG_CLASS_NAME="CollectionResource.";

}
