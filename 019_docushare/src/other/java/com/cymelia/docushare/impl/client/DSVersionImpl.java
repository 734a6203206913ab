/*
 * Wraps one document version and reaches its renditions and its owning document through named
 * links. Renditions are fetched or created on the remote session by type, optional detail and
 * optional converter. The shorter getRendition overloads all pass nulls down to the six-argument
 * one. Removal matches renditions by type and detail and deletes each match separately. Each
 * remote failure becomes a DSException with code 28.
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
import com.cymelia.docushare.property.DSProperties;

import java.rmi.RemoteException;

/**
 * Implementation class for the DSVersion interface.
 *
 * @see DSVersion
 */
public class DSVersionImpl extends DSObjectImpl implements DSVersion {
    /**
     * Builds the version from its handle; DSObjectImpl does the work.
     */
    public DSVersionImpl(DSSessionImpl session, DSHandle handle) throws DSException {
        super(session, handle);
    }

    /**
     * Builds the version from a database result item, so its properties come with it.
     */
    public DSVersionImpl(DSSessionImpl session, DbResultItem dbobj)
            throws DSException {
        super(session, dbobj);
    }
    //-----------------------------------------
    // DSVersion methods
    //-----------------------------------------
    public DSRendition getOriginalRendition(DSSelectSet selectList)
            throws DSException, DSAuthorizationException {
        DSObjectIterator iter = getDestinations(new String[]{"originalRendition"}, 1, selectList);
        // A missing original rendition gives null, unlike the preferred rendition below.
        if (iter == null || iter.size() == 0)
            return null;
        else
            return (DSRendition)iter.nextObject();
    }

    public DSRendition getPreferredRendition(DSSelectSet selectList)
            throws DSException, DSAuthorizationException {
        DSObjectIterator iter = getDestinations(new String[]{"preferredRendition"}, 1, selectList);
        if (iter != null && iter.size() != 0){
            return (DSRendition)iter.nextObject();
        }
        else {
    	    // The preferred rendition is expected to exist, so its absence throws DSException 3
    	    // naming this version's handle.
    	    throw new DSException(3, "(The preferred rendition of version " + handle + ")");
        }
    }

    public void setPreferredRendition(DSRendition newPref)
            throws DSException, DSAuthorizationException {
        try {
            session.getbsession().setPreferredRendition(handle, newPref.getHandle());
            // The preferred-rendition link has changed on the server, so clearCachedLinks is
            // called.
            clearCachedLinks();
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSRendition getRendition(String rendition_type, DSSelectSet selectList)
            throws DSException, DSAuthorizationException {
        try {
            // With createIfDoesNotExist false and no prototype, no conversion should be requested,
            // so a DSConversionException is rethrown as a plain DSException with the same error
            // code.
            return getRendition(rendition_type, selectList, false, null);
        } catch (DSConversionException e) {
            // Not Supposed to happen
            throw new DSException(e.errorCode, "Not happen");
        }
    }

    public DSRendition getRendition(String rendition_type, DSSelectSet selectList,
            boolean createIfDoesNotExist, DSProperties renditionPrototype)
            throws DSException, DSAuthorizationException, DSConversionException {
        // Passes a null rendition detail.
        return getRendition(rendition_type, null, selectList, createIfDoesNotExist, renditionPrototype);
    }

    public DSRendition getRendition(String rendition_type, String rendition_detail,
    	DSSelectSet selectList, boolean createIfDoesNotExist, DSProperties renditionPrototype)
            throws DSException, DSAuthorizationException, DSConversionException {
        // Passes a null converter name.
        return getRendition(rendition_type, rendition_detail, selectList, createIfDoesNotExist, renditionPrototype, null);	
    }
    
    public DSRendition getRendition(String rendition_type, String rendition_detail,
    	DSSelectSet selectList, boolean createIfDoesNotExist, DSProperties renditionPrototype, String converterName)
            throws DSException, DSAuthorizationException, DSConversionException {
       	// A null type fails before any remote call.
       	if (rendition_type == null)
       		throw new NullPointerException();

        try {
            DbProperties dbProperties = null;
            // The prototype is copied into DbProperties: its class name, its property map and its
            // instance property descriptors. Without a prototype, null is sent.
            if (renditionPrototype != null)
                dbProperties = new DbProperties(renditionPrototype.getDSClassName(),
                                                renditionPrototype.toMap(),
                                                renditionPrototype.getInstancePropDescs());
            DbResultItem dbobj = session.getbsession().getRendition(handle, rendition_type,
            															rendition_detail, selectList, 
            															createIfDoesNotExist, 
            															dbProperties,
            															converterName);
            // A null result, such as a missing rendition with createIfDoesNotExist false, gives
            // null; otherwise the server object builds the matching client object.
            if (dbobj == null)
                return null;
            else
                return (DSRendition)session.server.createJavaObject(session, dbobj);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
        

    }

    public DSDocument getDocument(DSSelectSet selectList) throws DSException, DSAuthorizationException {
        // The owning document is the first source linked through either version or draftVersion,
        // so drafts are found too.
        DSObjectIterator iter = getSources(new String[]{"version", "draftVersion"}, false, selectList);
        if (iter == null || iter.size() == 0)
            return null;
        return (DSDocument)iter.nextObject();
    }

    public int getRenditionCount() throws DSException, DSAuthorizationException {
        // Counts the rendition destination links.
        return getDestinationCount("rendition", 1);
    }

    public DSObjectIterator getRenditions(DSSelectSet selectList)
            throws DSException, DSAuthorizationException {
        return getDestinations("rendition", 1, selectList);
    }

    public DSHandle addRendition(DSProperties renditionPrototype, DSContentElement[] contentElements)
            throws DSException, DSAuthorizationException, DSLockException,
			DSInvalidLicenseException  {
		// Both the prototype and the content elements are required.
		if (renditionPrototype == null || contentElements == null)
			throw new NullPointerException();

		try {
			DSHandle newHandle =
				session.getbsession().createRendition(
					new DbProperties(
						renditionPrototype.getDSClassName(), 
						renditionPrototype.toMap(),
						renditionPrototype.getInstancePropDescs()),
					contentElements,
					handle);
			// The remote call is expected to return a handle; a null one becomes DSException 1108.
			if (newHandle == null)
				// should not happen
				throw new DSException(1108, "Creation failed");
			// A new rendition link now exists, so clearCachedLinks is called before the handle is
			// returned.
			clearCachedLinks();
			return newHandle;
		}
		catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}

    public void removeRendition(String renditionType) throws DSException, DSAuthorizationException {
        // Passes a null detail, which selects the stricter rule in removeRendition.
        removeRendition(renditionType, null);
    }

/**
 * Deletes the renditions of a given type that match a given detail. It makes a first pass only
 * when no detail is given and then a deleting pass over the same iterator. For example, with
 * renditions (pdf, "") and (pdf, "a4"), removeRendition("pdf") throws 1137 and deletes nothing,
 * while removeRendition("pdf", "a4") deletes only the second.
 */
public void removeRendition(String renditionType, String renditionDetail) throws DSException, DSAuthorizationException {

	try {
		// Only the two properties the matching needs are fetched.
		DSSelectSet selectList = new DSSelectSet(new String[]{"rendition_type","rendition_detail"});
		DbResultIterator iter = session.getbsession().getDestinations(new String[]{"rendition"}, handle, 1, selectList);

		// with no detail requested, first scan for a rendition of this type that carries a detail and report an error if found.
		if (renditionDetail == null) {
			
			DbResultItem dbobj;

			while (iter.hasNext()) {
				// A null item ends the whole method at once, so clearCachedLinks is not called
				// then.
				if ((dbobj = iter.next()) != null) {
					String itemType = (String) dbobj.getProperties().get("rendition_type");
					String itemDetail = (String) dbobj.getProperties().get("rendition_detail");
					if (renditionType.equals(itemType)) {
						if (itemDetail != null) {
							if (itemDetail.length() > 0)
								throw new DSException(1137,
									"Request to remove a rendition failed to specify a rendition_detail, and one was required to disambiguate the renditions");
						}
					}
				} else{
					return;
				}
			}
			// The first pass used up the iterator, so it is reset before the deleting pass.
			iter.reset();

		}

		while (iter.hasNext()) {
			DbResultItem dbobj;
			if ((dbobj = iter.next()) != null) {
				String itemType = (String) dbobj.getProperties().get("rendition_type");
				String itemDetail = (String) dbobj.getProperties().get("rendition_detail");
				
				// With no detail given, a same-type rendition is deleted when its detail is null
				// or empty. With a detail given, it must equal a non-empty item detail, so
				// removeRendition("pdf", "") deletes nothing.
				boolean isNullRenditionDetail = renditionDetail == null;
				boolean isMatch = renditionType.equals(itemType);
				boolean isNullItemDetail = itemDetail == null;
				boolean isNonEmptyDetail = false;
				if (itemDetail != null) 
					isNonEmptyDetail = itemDetail.length() > 0;
				boolean isMatchDetail = renditionDetail == null ? false : renditionDetail.equals(itemDetail);
				// we can delete if,
				if ((isNullRenditionDetail && isMatch && (isNullItemDetail || !isNonEmptyDetail)) || 
					(!isNullRenditionDetail && isMatch && !isNullItemDetail && isNonEmptyDetail && isMatchDetail)) {
					// Every match is deleted with its own remote call, so several renditions of
					// the same type and detail can all go.
					session.getbsession().deleteObjects(new DSHandle[]{dbobj.getHandle()}, new DSSelectSet(), true);
				}
			} else {
				return;
			}
		}
        // Reached only when the loop ends without a null item.
        clearCachedLinks();
	}
	catch (RemoteException e) {
		throw new DSException(28, e);
	}
 }
	
    public boolean isDraft() throws DSException, DSAuthorizationException {
        // A version is a draft when some object links to it through draftVersion.
        return getSourceCount("draftVersion", false) > 0;
    }
    public int getVersionNumber() throws DSException, DSAuthorizationException {
        // version_number goes through the auth check and is then unboxed directly.
        checkAuthIfNull("version_number");
        return ((Integer)get("version_number")).intValue();
    }

    public String getRevisionComments() throws DSException, DSAuthorizationException {
        // Returns the raw revision_comments property, or null when it is unset.
        return (String)get("revision_comments");
    }

    public String getAbstract() throws DSException, DSAuthorizationException {
        return (String)get("abstract");
    }
}
