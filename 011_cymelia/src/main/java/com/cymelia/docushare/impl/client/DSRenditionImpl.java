/*
 * Represents a document rendition in one of two modes, chosen in each method by comparing handle
 * with getRealHandle(handle). When they are equal the rendition is a stored object and its values
 * come from the server session, the cached result item or the property map. Otherwise it is a
 * proxy built for a simple document, and its content, type, size and file names are read from that
 * document through mySimpleDoc. The get and toProperties methods send the four rendition
 * properties through the same split, so both modes answer them.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropTypes;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

public class DSRenditionImpl extends DSObjectImpl
        implements DSRendition {

    public DSRenditionImpl(DSSessionImpl session, DSHandle handle)
            throws DSException {
        super(session, handle);
    }

    public DSRenditionImpl(DSSessionImpl session, DbResultItem dbobj)
            throws DSException {
        super(session, dbobj);
    }

    /**
     * Builds a proxy rendition whose handle comes from the simple-document class helper for the
     * given document; the document is kept so mySimpleDoc need not load it again.
     */
    public DSRenditionImpl(DSSessionImpl session, DSDocumentImpl mySimpleDoc)
            throws DSException {
        super(session,
                session.server.getSimpleDocClassHelper().
                getProxyRenditionHandle(mySimpleDoc.handle));
        this.session = session;
        _mySimpleDoc = mySimpleDoc;
    }

    /**
     * Document behind a proxy rendition; null until set by the proxy constructor or first loaded
     * by mySimpleDoc.
     */
    private DSDocumentImpl _mySimpleDoc = null;

    protected DSDocumentImpl mySimpleDoc()
            throws DSException {
        if (_mySimpleDoc == null) {
            // Loaded lazily from the real handle; the cast expects that handle to name a document.
            _mySimpleDoc = (DSDocumentImpl)session.makeEmptyObject(
                    getRealHandle(handle));
        }
        return _mySimpleDoc;
    }


    public int getContentElementCount()
            throws DSException {
        // A stored rendition asks the server for the count, while a proxy counts its document's
        // content elements, which fetches the whole array.
        if (getRealHandle(handle).equals(handle)) {
            try {
                return session.getbsession().getContentElementCount(handle);
            } catch (RemoteException e) {
                // RemoteException is wrapped as a network DSException, so callers deal only with
                // DSException.
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
            }
        }
        else {
            return mySimpleDoc().getContentElements().length;
        }
    }

    public DSContentElement[]
            getContentElements()
            throws DSException {

        return getContentElements(true);
    }

    /**
     * this function always asks for a fresh copy of the element array if
     * an array of the element information is not already present.
     * @param needTracking - specifies whether we need tracks elements or not.
     */
    public DSContentElement[]
            getContentElements(boolean needTracking)
            throws DSException {

        if (getRealHandle(handle).equals(handle)) {
            try {
                // Without a cached result item every call goes to the server. With one, the first
                // server result is stored on the item and later calls return it, whatever
                // needTracking those later calls pass.
                if (dbResultItem == null) {
                    DSContentElement[] ces =
                            session.getbsession().getContentElements(handle, needTracking);
                    return ces;
                } else {
                    if (dbResultItem.getContentElements()!=null) {
                        return dbResultItem.getContentElements();
                    } else {
                        DSContentElement[] ces =
                                session.getbsession().getContentElements(handle, needTracking);
                        dbResultItem.setContentElements(ces);
                        return ces;
                    }
                }
            } catch (RemoteException e) {
                throw (new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e));
            }
        }
        else {
            // The proxy branch calls the document's no-argument getContentElements, so
            // needTracking is not passed on.
            return mySimpleDoc().getContentElements();
        }
    }

    public DSVersion getVersion(DSSelectSet selectList)
            throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle)) {
            // A stored rendition finds its version as the first source linked through "rendition",
            // or null when there is none.
            DSObjectIterator iter =
                    getSources(new String[]{"rendition"}, false, selectList);
            if (iter == null || iter.size() == 0)
                return null;
            return (DSVersion)iter.nextObject();
        }
        else {
            // A proxy wraps its own document as the version.
            return new DSVersionImpl(session, mySimpleDoc());
        }
    }

    public String
            getRenditionType()
            throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle)) {
            return (String) get("rendition_type");
        }
        else {
            // For a proxy the rendition type is the document's content type.
            return mySimpleDoc().getContentType();
        }
    }

    public String
            getRenditionDetail()
    throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle)) {
            return (String) get("rendition_detail");
        }
        else {
            // A proxy has no rendition detail.
            return null;
        }
    }

    public long getSize()
            throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle)) {
            checkAuthIfNull("size");
            return ((Long)get("size")).longValue();
        }
        else {
            return mySimpleDoc().getSize();
        }
    }

    public boolean getGenerated()
            throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle)) {
            checkAuthIfNull("generated");
            // A missing generated value reads as false instead of failing on unboxing.
            if (get("generated") == null) {
                return false;
            }
            return ((Boolean)get("generated")).booleanValue();
        }
        else {
            // Proxy renditions report false.
            return false;
        }
    }

    public void setGenerated(boolean generated)
            throws DSException, DSAuthorizationException {
        // There is no proxy branch here; the value always goes through set.
        Boolean b = new Boolean(generated);
        set("generated",b);
    }

    public String[]
            getPreferredFileNames()
            throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle)) {
            try {
                return session.getbsession().getPreferredFileNames(handle);
            } catch (RemoteException e) {
                throw (new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e));
            }
        }
        else {
            // For a proxy, one name per content element of the document, in element order, fetched
            // without tracking.
            DSContentElement[] ces = mySimpleDoc().getContentElements(false);
            String[] names = new String[ces.length];
            for (int i=0; i<ces.length; i++)
                names[i] = ces[i].getPreferredFileName();
            return names;
        }
    }


    /**
     * @return        the value of the property
     * @param propName name of property
     * @exception DSException general datamodel problem
     * @exception DSAuthorizationException no permission to read this
     * property on this object
     */
    public synchronized Object get(String propName)
            throws DSException, DSAuthorizationException {
        // Only a proxy intercepts the four rendition properties, sending them to the getters
        // above, which read from the document. Any other name, and every name on a stored
        // rendition, goes to the superclass.
        if (!getRealHandle(handle).equals(handle)) {
            if (propName.equals("rendition_detail"))
                return getRenditionDetail();
            else if (propName.equals("rendition_type"))
                return getRenditionType();
            else if (propName.equals("size"))
                return new Long(getSize());
            else if (propName.equals("generated"))
                return new Boolean(getGenerated());
        }
        return super.get(propName);

    }

    /**
     * Returns properties for this object. The properties are already set
     * with the object's property values.
     *
     * @return returns the properties of this object
     * @see DSProperties
     */
    public DSProperties toProperties()
            throws DSException, DSAuthorizationException {
        // A stored rendition uses the superclass; a proxy fills a fresh DSProperties for its
        // class.
        if (getRealHandle(handle).equals(handle))
            return super.toProperties();
        return toPropertiesInternal(new DSProperties(getDSClass()));
    }

    /**
     * Returns create-settable properties for this object. The properties are
     * already set with the object's property values.
     *
     * @param excludeCreateUnsettable True to leave out properties that
     * cannot be set on creation.
     * @return the properties for this object.
     * @see DSProperties
     */
    public DSProperties toProperties(boolean excludeCreateUnsettable)
            throws DSException, DSAuthorizationException {
        if (getRealHandle(handle).equals(handle))
            return super.toProperties(excludeCreateUnsettable);
        // Same as above, but the fresh properties object honours excludeCreateUnsettable.
        return toPropertiesInternal(new DSProperties(getDSClass(),
                excludeCreateUnsettable));
    }


    private DSProperties toPropertiesInternal(DSProperties properties)
            throws DSException, DSAuthorizationException {
        // First sets whichever of the four rendition properties the properties object lists, from
        // the getters; then copies values from the property map.
        String[] names = properties.getPropNames();
        for (String propName : names) {
            if (propName.equals("rendition_detail"))
                properties.setPropValue(propName, getRenditionDetail());
            else if (propName.equals("rendition_type"))
                properties.setPropValue(propName, getRenditionType());
            else if (propName.equals("size"))
                properties.setPropValue(propName, new Long(getSize()));
            else if (propName.equals("generated"))
                properties.setPropValue(propName, new Boolean(getGenerated()));
        }

        // The property map is loaded with fullLoad(false) when it is null or flagged partial,
        // before it is copied.
        if (this.propertyMap == null || this.partial == true)
            fullLoad(false);
        Iterator it = propertyMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            DSPropDesc propDesc =
                    getDSClass().getPropDesc((String) e.getKey());
            // Map keys with no descriptor in this class are skipped.
            if (propDesc == null)
                continue;
            // skip empty text values
            if (propDesc.getType() == DSPropTypes.MENU) {
                // Menu values are skipped when null, "" or an array that is empty or begins with
                // "". For example {"", "x"} is skipped because only the first element is checked.
                if (e.getValue() == null)
                    continue;
                if (propDesc.isMultiValued()) {
                    String[] val = (String[]) e.getValue();
                    if (val.length == 0 || val[0].equals(""))
                        continue;
                } else {
                    if (((String) e.getValue()).equals(""))
                        continue;
                }
            }
            if (propDesc.isMultiValued()) {
                String[] val = (String[]) e.getValue();
                // Any multi-valued property whose array is null or empty is skipped, leaving the
                // properties object's value as it was.
                if (val == null || val.length == 0)
                    continue;
            }
            // Map values are written after the four getter values, so a map entry with one of
            // those names replaces the getter's value.
            properties.setPropValue((String) e.getKey(), e.getValue());
        }

        return properties;
    }
}
