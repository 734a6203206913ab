/*
 * Wraps a version object of the repository, and on each call picks one of two modes. A regular
 * version, whose handle equals getRealHandle(handle), reads its renditions, source document and
 * properties through link queries and backend calls on session.getbsession(). A proxy version,
 * built from a simple document, answers the same questions from that document through
 * mySimpleDoc(). Creating a rendition on a proxy (addRendition, or getRendition when it must
 * create) first replaces the handle with the result of session.versionify. setPreferredRendition,
 * addRendition and removeRendition end with clearCachedLinks, and remote failures become
 * DSException with NETWORK_COMMUNICATION_PROBLEM.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropTypes;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

public class DSVersionImpl extends DSObjectImpl implements DSVersion
{
    /**
     * Builds a version from a handle; whether it then acts as regular or proxy depends only on how
     * getRealHandle treats that handle.
     */
    public DSVersionImpl(DSSessionImpl session, DSHandle handle)
        throws DSException
    {
        super(session, handle);
    }

    /**
     * Builds a version from a backend result item; the superclass does all of the work.
     */
    public DSVersionImpl(DSSessionImpl session, DbResultItem dbobj)
        throws DSException
    {
        super(session, dbobj);
    }

    // creates a proxy version
    public DSVersionImpl(DSSessionImpl session, DSDocumentImpl mySimpleDoc)
        throws DSException
    {
        // The proxy handle comes from the simple-document class helper applied to the document's
        // handle. The document is cached at once, so mySimpleDoc() never has to rebuild it for
        // this instance.
        super (
              session, 
              session.server.getSimpleDocClassHelper().getProxyVersionHandle(mySimpleDoc.handle));
        this._mySimpleDoc = mySimpleDoc;
    }

    /**
     * Cached simple document behind a proxy version; null until the proxy constructor sets it or
     * mySimpleDoc() first builds it.
     */
    private DSDocumentImpl _mySimpleDoc = null;
    protected DSDocumentImpl mySimpleDoc()
        throws DSException
    {
        if (_mySimpleDoc == null) {
            // Built lazily from the real handle with makeEmptyObject, so a proxy made from a plain
            // handle rather than a document still reaches its document; later calls reuse the same
            // object.
            _mySimpleDoc = (DSDocumentImpl) session.makeEmptyObject(getRealHandle(this.handle));
        }
        return _mySimpleDoc;
    }

    public DSRendition getOriginalRendition(DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        // Regular version: follows the "originalRendition" link one level deep and returns the
        // first target, or null when there is none. Proxy: the simple document itself is wrapped
        // as the rendition.
        if (getRealHandle(this.handle).equals(this.handle)) {
            DSObjectIterator iter =
                getDestinations(
                    new String[] { "originalRendition" }, 1, selectList);
            if ((iter == null) || (iter.size() == 0)) {
                return null;
            } else {
                return (DSRendition)iter.nextObject();
            }
        } else {
            return (new DSRenditionImpl(session, mySimpleDoc()));
        }
    }

    public DSRendition getPreferredRendition(DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        // Same lookup as getOriginalRendition but over "preferredRendition"; here an empty result
        // throws NOT_FOUND instead of returning null.
        if (getRealHandle(this.handle).equals(this.handle)) {
            DSObjectIterator iter =
                getDestinations(
                    new String[] { "preferredRendition" }, 1,
                    selectList);
            if ((iter == null) || (iter.size() == 0)) {
                throw new DSException(
                    DSException.NOT_FOUND,
                    "(The preferred rendition of version " + this.handle + ")");
            } else {
                return (DSRendition)iter.nextObject();
            }
        } else {
            return (new DSRenditionImpl(session, mySimpleDoc()));
        }
    }

    public void setPreferredRendition(DSRendition newPref)
        throws DSException, DSAuthorizationException
    {
        try {
            // The backend sets the link by handles, and clearCachedLinks follows so this object
            // drops its cached link data after the change.
            session.getbsession().setPreferredRendition(this.handle, newPref.getHandle());
            clearCachedLinks();
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    // Try to get the rendition specified by the given parameters.
    // Do not generate it if it doesn't exist.
    public DSRendition getRendition(String rendition_type,
        DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        try {
            // Passes createIfDoesNotExist=false and no prototype. The callee still declares
            // DSConversionException, so it is rethrown as a DSException with the same error code.
            return getRendition(rendition_type, selectList, false, null);
        } catch (DSConversionException e) {
            // Should not happen
            throw new DSException(e.errorCode, "Not happen");
        }
    }

    public DSRendition getRendition(String rendition_type,
        DSSelectSet selectList,
        boolean createIfDoesNotExist,
        DSProperties renditionPrototype)
        throws DSException, DSAuthorizationException, DSConversionException
    {
        // Chain of overloads: this one adds a null rendition_detail, the next one adds a null
        // converterName, and the chain ends in the six-argument form.
        return getRendition(rendition_type, null, selectList, createIfDoesNotExist, renditionPrototype);
    }

    public DSRendition getRendition(String rendition_type,
        String rendition_detail,
        DSSelectSet selectList,
        boolean createIfDoesNotExist,
        DSProperties renditionPrototype)
        throws DSException, DSAuthorizationException, DSConversionException
    {
        return getRendition(rendition_type, 
                            rendition_detail, 
                            selectList, 
                            createIfDoesNotExist, 
                            renditionPrototype, 
                            null);
    }

    public DSRendition getRendition(String rendition_type,
        String rendition_detail,
        DSSelectSet selectList,
        boolean createIfDoesNotExist,
        DSProperties renditionPrototype,
        String converterName)
        throws DSException, DSAuthorizationException, DSConversionException
    {
        // rendition_type is required in both modes; it goes to the backend and to the content-type
        // comparison below.
        if (rendition_type == null)  throw new NullPointerException();
        try {
            // The regular path asks the backend twice: first a plain lookup, then, only if nothing
            // exists and creation is allowed, the create-capable call with prototype and
            // converter.
            if (getRealHandle(this.handle).equals(this.handle)) {   // I am a simple version
                //
                // Try to get the existing rendition
                //
                DbResultItem rendition_obj = session.getbsession().getRendition(
                    handle, rendition_type, rendition_detail, selectList);

                // Without creation, a missing rendition is an error rather than null; the message
                // carries the handle and the type, e.g. "<handle>, pdf".
                if (rendition_obj == null && ! createIfDoesNotExist)
                    throw new DSException(
                        DSException.MISSING_RENDITION_TYPE,
                        handle.toString() + ", " + rendition_type);

                if (rendition_obj != null) {
                    return (DSRendition) session.server.createJavaObject(session, rendition_obj);
                }
                DbProperties dbProperties = null;
                // The prototype's class name, property map and instance property descriptors are
                // copied into DbProperties for the backend; with no prototype, null is sent.
                if (renditionPrototype != null) {
                    dbProperties =
                        new DbProperties(
                            renditionPrototype.getDSClassName(),
                            renditionPrototype.toMap(),
                            renditionPrototype.getInstancePropDescs());
                }

                DbResultItem dbobj = session.getbsession().getRendition(
                    handle, rendition_type, rendition_detail, selectList, 
                        createIfDoesNotExist, dbProperties, converterName);

                // The backend may still return null from the create call, and that becomes a null
                // result here rather than an exception.
                if (dbobj == null) return null;
                return (DSRendition)
                    session.server.createJavaObject(session, dbobj);
            } else {
                // Proxy path: the simple document is its own rendition. A request with no detail
                // for exactly its content type returns that document wrapped, and any other
                // request has to create a rendition.
                if (rendition_detail == null && mySimpleDoc().getContentType().equals(rendition_type)) {
                    return new DSRenditionImpl(session, mySimpleDoc());
                }
                if (! createIfDoesNotExist)
                    throw new DSException(
                        DSException.MISSING_RENDITION_TYPE,
                        handle.toString() + ", " + rendition_type);

                // Replaces this object's handle with session.versionify's result before creating,
                // so this call and every later call on the object use the new handle. Which mode
                // it then takes depends on getRealHandle.
                handle = session.versionify(handle);
                DbProperties dbProperties = null;
                if (renditionPrototype != null) {
                    dbProperties =
                        new DbProperties(
                            renditionPrototype.getDSClassName(),
                            renditionPrototype.toMap(),
                            renditionPrototype.getInstancePropDescs());
                }

                DbResultItem dbobj = session.getbsession().getRendition(
                    handle, rendition_type, rendition_detail, selectList, 
                        createIfDoesNotExist, dbProperties, converterName);

                if (dbobj == null) return null;
                return (DSRendition)
                    session.server.createJavaObject(session, dbobj);
            }
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    public DSDocument getDocument(DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        // Regular version: the owning document is found through incoming "version" or
        // "draftVersion" links, and the first source wins; an empty result gives null. Proxy: the
        // cached simple document.
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a simple version
            //
            // Try to get the existing source document
            //
            DSObjectIterator iter = getSources(
                    new String[] { 
                        "version", 
                        "draftVersion" }, 
                    false, 
                    selectList);
            if ((iter == null) || (iter.size() == 0)) {
                return null;
            } else {
                return (DSDocument)iter.nextObject();
            }
        } else {
            return mySimpleDoc();
        }
    }

    public int getRenditionCount() throws DSException, DSAuthorizationException
    {
        // A proxy always counts one rendition, matching getRenditions, which wraps the single
        // document rendition in DSRenditionIteratorImpl.
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a simple version
            return getDestinationCount("rendition", 1);
        } else {
            return 1;
        }
    }

    public DSObjectIterator getRenditions(DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a simple version
            return getDestinations("rendition", 1, selectList);
        } else {
            return new DSRenditionIteratorImpl(session, new DSRenditionImpl(session, mySimpleDoc()));
        }
    }

    public DSHandle addRendition(DSProperties renditionPrototype,
                                 DSContentElement[] contentElements)
        throws DSException, DSAuthorizationException,
               DSLockException, DSInvalidLicenseException
    {
        // Both arguments are required; the content array goes to the backend as given.
        if (renditionPrototype == null || contentElements == null)
            throw new NullPointerException();

        try {
            // A proxy's handle is first replaced with session.versionify's result, and the
            // rendition is then created under that handle.
            if (! getRealHandle(this.handle).equals(this.handle)) {   // a proxy version
                this.handle = session.versionify(this.handle);
            }
            // setSpaceInProperties runs on the caller's prototype before it is copied, so whatever
            // it sets is included in the DbProperties sent.
            session.setSpaceInProperties(renditionPrototype, true);
            DSHandle newHandle =
                session.getbsession().createRendition(
                    new DbProperties(
                        renditionPrototype.getDSClassName(),
                        renditionPrototype.toMap(),
                        renditionPrototype.getInstancePropDescs()),
                    contentElements,
                    handle);
            // A null handle from the backend counts as a failed creation and is reported as
            // OBJECT_CREATE_PROBLEM.
            if (newHandle == null)
                throw new DSException(DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            clearCachedLinks();
            return newHandle;
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    public void removeRendition(String renditionType)
        throws DSException, DSAuthorizationException
    {
        // Equivalent to removeRendition(type, null): it removes only same-type renditions with no
        // detail, and refuses when any same-type rendition has a detail.
        removeRendition(renditionType, null);
    }

    public void removeRendition(String renditionType, String renditionDetail)
        throws DSException, DSAuthorizationException
    {
        try {
            // Only the two properties needed for matching are selected, and the rendition links
            // are read one level deep from this handle.
            DSSelectSet selectList =
                new DSSelectSet(new String[] { "rendition_type", "rendition_detail" });
            DbResultIterator iter =
                session.getbsession().getDestinations(
                    new String[] { "rendition" }, handle, 1, selectList);

            // When no detail is given, refuse if a rendition of the
            // same type carries a detail
            if (renditionDetail == null) {
                // The first pass only checks and deletes nothing. With renditions ("pdf", null)
                // and ("pdf", "A4"), removeRendition("pdf") throws AMBIGUOUS_RENDITION_REQUEST
                // here; an empty detail counts as none.
                while (iter.hasNext()) {
                    DbResultItem dbobj = iter.next();
                    // A null item ends the method at once, with nothing deleted and no
                    // clearCachedLinks call.
                    if (dbobj == null) return;
                    String itemType =
                        (String)
                            dbobj.getProperties().get("rendition_type");
                    String itemDetail =
                        (String)
                            dbobj.getProperties().get("rendition_detail");
                    if (renditionType.equals(itemType) && itemDetail != null) {
                        if (itemDetail.length() > 0)
                            throw new DSException(DSException.AMBIGUOUS_RENDITION_REQUEST,
                                "Request to remove a rendition failed to specify a rendition_detail, and one was required to disambiguate the renditions"
                            );
                    }
                }
                // Rewinds the iterator so the deletion pass sees every item again; the rewind is
                // only needed when the first pass ran.
                iter.reset();
            }
            // The second pass deletes matches one by one. With ("pdf", null) and ("pdf", "") and
            // no detail given, both are removed; with detail "A4", only ("pdf", "A4") is removed.
            while (iter.hasNext()) {
                DbResultItem dbobj = iter.next();
                // Same early return as in the first pass: deletions already made stay, and
                // clearCachedLinks is not reached.
                if (dbobj == null) return;
                String itemType =
                    (String)
                        dbobj.getProperties().get("rendition_type");
                String itemDetail =
                    (String)
                        dbobj.getProperties().get("rendition_detail");
                // Without a detail, every same-type rendition is deleted whose detail is null or
                // empty. With a detail, only an exact, non-empty match is deleted.
                if ((
                        ( renditionDetail == null && renditionType.equals(itemType) &&
                            ( itemDetail == null || itemDetail.length() == 0)
                        ) ||
                        ( renditionDetail != null && renditionType.equals(itemType) &&
                            itemDetail != null && itemDetail.length() > 0 &&
                            renditionDetail.equals(itemDetail)
                        )
                     )
                    )
                {
                    // Each match is deleted in its own backend call, with an empty select set and
                    // the flag true.
                    session.getbsession().deleteObjects(
                        new DSHandle[] { dbobj.getHandle() },
                        new DSSelectSet(),
                        true
                    );
                }
            }
            // Runs once, after all deletions.
            clearCachedLinks();
        } catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    public boolean isDraft() throws DSException, DSAuthorizationException
    {
        // A regular version is a draft when at least one "draftVersion" link points to it; a proxy
        // is never a draft.
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a simple version
            return (getSourceCount("draftVersion", false) > 0);
        } else {
            return false;
        }
    }

    public int getVersionNumber() throws DSException, DSAuthorizationException
    {
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a regular version object
            // checkAuthIfNull runs before the cast. If get still returned null, the unboxing would
            // throw NullPointerException.
            checkAuthIfNull("version_number");
            return ((Integer) get("version_number")).intValue();
        } else {                                                // I am a proxy version object
            // A proxy always reports version number 1.
            return 1;
        }
    }

    public String getRevisionComments() throws DSException, DSAuthorizationException
    {
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a regular version object
            return (String)get("revision_comments");
        } else {                                                // I am a proxy version object
            // A proxy reads revision_comments from the simple document's own properties.
            return (String)mySimpleDoc().get("revision_comments");
        }
    }

    public String getAbstract() throws DSException, DSAuthorizationException
    {
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a regular version object
            return (String)get("abstract");
        } else {                                                // I am a proxy version object
            return mySimpleDoc().getAbstract();
        }
    }

    public synchronized Object get(String propName)
        throws DSException, DSAuthorizationException
    {
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a regular version object
            return super.get(propName);
        } else {                                                // I am a proxy version object
            // A proxy answers these three names from the simple document or the constant 1. The
            // helper methods take their proxy branches and never call get again, so there is no
            // recursion. All other names fall back to the superclass.
            if (propName.equals("abstract"))           return getAbstract();
            if (propName.equals("revision_comments"))  return getRevisionComments();
            if (propName.equals("version_number"))     return new Integer(getVersionNumber());
            return super.get(propName);
        }
    }

    public DSProperties toProperties()
        throws DSException, DSAuthorizationException
    {
        // Regular versions use the superclass unchanged.
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a regular version object
            return super.toProperties();
        } else {                                                // I am a proxy version object
            // Proxy: starts from a DSProperties for this class and, among its property names,
            // fills only abstract, revision_comments and version_number through the proxy getters.
            DSProperties properties = new DSProperties(getDSClass());
            for (String propName : properties.getPropNames()) {
                if (propName.equals("abstract"))
                    properties.setPropValue(propName, getAbstract());
                else if (propName.equals("revision_comments"))
                    properties.setPropValue(propName, getRevisionComments());
                else if (propName.equals("version_number"))
                    properties.setPropValue(propName, new Integer(getVersionNumber()));
            }
            //
            // Someone may set a document property on a version object,
            //    so for completeness should return those set values
            //
            if (propertyMap == null || partial) fullLoad(false);
            // After fullLoad, every loaded property is copied in after the derived values, so a
            // loaded value for abstract, revision_comments or version_number replaces the derived
            // one.
            Iterator it = propertyMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry e = (Map.Entry) it.next();
                DSPropDesc propDesc = getDSClass().getPropDesc((String) e.getKey());
                // Loaded keys with no property descriptor in the class are left out.
                if (propDesc == null) continue;
                // Blank MENU values are skipped: null, an empty array, an array whose first
                // element is "", or "" when single-valued. For example, {"", "x"} is skipped
                // because only the first element is checked.
                if (propDesc.getType() == DSPropTypes.MENU) {
                    if (e.getValue() == null) continue;
                    if (propDesc.isMultiValued()) {
                        String[] val = (String[]) e.getValue();
                        if  (val.length == 0 || val[0].equals("")) continue;
                    } else {
                        if (((String)e.getValue()).equals("")) continue;
                    }
                }
                properties.setPropValue((String) e.getKey(), e.getValue());
            }
            return properties;
        }
    }

    public DSProperties toProperties(boolean excludeCreateUnsettable)
        throws DSException, DSAuthorizationException
    {
        if (getRealHandle(this.handle).equals(this.handle)) {   // I am a regular version object
            return super.toProperties(excludeCreateUnsettable);
        } else {                                                // I am a proxy version object
            // Same steps as the proxy branch of toProperties(), except that
            // excludeCreateUnsettable is passed when the set is built.
            DSProperties properties = new DSProperties(getDSClass(), excludeCreateUnsettable);
            for (String propName : properties.getPropNames()) {
                if (propName.equals("abstract"))
                    properties.setPropValue(propName, getAbstract());
                else if (propName.equals("revision_comments"))
                    properties.setPropValue(propName, getRevisionComments());
                else if (propName.equals("version_number"))
                    properties.setPropValue(propName, new Integer(getVersionNumber()));
            }
            //
            // Someone may set a document property on a version object,
            //    so for completeness should return those set values
            //
            if (propertyMap == null || partial) fullLoad(false);
            // As above, loaded values override the three derived ones, and blank MENU values and
            // unknown keys are dropped.
            Iterator it = propertyMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry e = (Map.Entry) it.next();
                DSPropDesc propDesc = getDSClass().getPropDesc((String) e.getKey());
                if (propDesc == null) continue;
                if (propDesc.getType() == DSPropTypes.MENU) {
                    if (e.getValue() == null) continue;
                    if (propDesc.isMultiValued()) {
                        String[] val = (String[]) e.getValue();
                        if  (val.length == 0 || val[0].equals("")) continue;
                    } else {
                        if (((String)e.getValue()).equals("")) continue;
                    }
                }
                properties.setPropValue((String) e.getKey(), e.getValue());
            }
            return properties;
        }
    }
}
