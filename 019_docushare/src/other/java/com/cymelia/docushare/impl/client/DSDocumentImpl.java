/*
 * Client-side view of a stored document that routes document operations to the session's back-end
 * object and reads or writes its properties through the inherited get and set. Versions, draft
 * versions, the preferred version and the lock holder are read as link destinations.
 * setPreferredVersion, lock, unlock, addVersion, addDraftVersion and publish each call
 * clearCachedLinks, so later link reads refetch. Every caught RemoteException is rethrown as
 * DSException with code 28. Content elements are cached on dbResultItem when one is present.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.rmi.RemoteException;

public class DSDocumentImpl extends DSObjectImpl implements DSDocument {

    public DSDocumentImpl(DSSessionImpl session, DSHandle handle)
        throws DSException {
        super(session, handle);
    }

    /**
     * Built from an already fetched result item, the dbResultItem that getContentElements checks
     * for cached content.
     */
    public DSDocumentImpl(DSSessionImpl session, DbResultItem dbobj)
        throws DSException {
        super(session, dbobj);
    }

    /**
     * Passes 1 with the preferredVersion link name. A null iterator or a null first object returns
     * null, while an iterator with size 0 throws DSException code 3 naming this handle.
     */
    public DSVersion getPreferredVersion(DSSelectSet selectList)
        throws DSException,
               DSAuthorizationException {
        DSObjectIterator iter = getDestinations(new String[] {"preferredVersion"}, 1, selectList);
        if (iter == null) {
            return null;
        }
        if (iter.size() == 0) {
            throw new DSException(3, "(The preferred version of document " + this.handle + ")");
        }
        DSObject dsobj = iter.nextObject();
        if (dsobj == null) {
            return null;
        }
        // Throws ClassCastException if the destination is not a DSVersion.
        return (DSVersion) dsobj;
    }

    public void setPreferredVersion(DSVersion newPreferredVersion)
        throws DSException,
               DSAuthorizationException {
        // Checked before any remote call, so null cannot be used to remove the link.
        if (newPreferredVersion == null) {
            throw new IllegalArgumentException("No version specified.");
        }
        try {
            // Replaces all current preferredVersion destinations with the single handle given.
            session.getbsession().replaceDestinations(this.handle,
                                                      "preferredVersion",
                                                      new DSHandle[] {newPreferredVersion.getHandle()});
            // Reached only when the remote call returns normally; if it throws, cached links are
            // kept.
            clearCachedLinks();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }

    }

    /**
     * Follows one of three paths. With no result item, it fetches from the back end on every call.
     * With a result item, it returns a non-null cached array directly, including an empty one.
     * Otherwise it fetches the array and stores it on the item, so the next call makes no remote
     * request. A null fetch result leaves the cache null, so the fetch is repeated next time.
     */
    public DSContentElement[] getContentElements()
        throws DSException {
        try {
            if (dbResultItem==null) {
                DSContentElement[] elements = session.getbsession().getContentElementsForDoc(this.handle);
                return elements;
            } else {
                if (dbResultItem.getContentElements() != null) {
                    return dbResultItem.getContentElements();
                } else {
                    DSContentElement[] elements = session.getbsession().getContentElementsForDoc(this.handle);
                    dbResultItem.setContentElements(elements);
                    return elements;
                }
            }

        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public int getVersionCount()
        throws DSException,
               DSAuthorizationException {
        // Counts version destinations, passing the same 1 as the other link reads here.
        return getDestinationCount("version", 1);
    }

    public int getDraftVersionCount()
        throws DSException,
               DSAuthorizationException {
        return getDestinationCount("draftVersion", 1);
    }

    public DSObjectIterator getVersions(DSSelectSet selectList)
        throws DSException,
               DSAuthorizationException {
        return getDestinations("version", 1, selectList);
    }

    public DSObjectIterator getDraftVersions(DSSelectSet selectList)
        throws DSException,
               DSAuthorizationException {
        return getDestinations("draftVersion", 1, selectList);
    }

    public boolean isDraft()
        throws DSException,
               DSAuthorizationException {
        // True as soon as at least one draftContainment source exists, for example a count of 1
        // gives true.
        return getSourceCount("draftContainment", false) > 0;
    }

    public boolean isLocked()
        throws DSException,
               DSAuthorizationException {
        try {
            // Queries the back end directly on every call, with no result item consulted.
            int count = session.getbsession().getDestinationCount(
                "lockedBy",
                this.handle,
                1);
            return count > 0;
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void lock()
        throws DSException,
               DSAuthorizationException {
        try {
            // The lock is taken for the session's login principal, not for an arbitrary principal.
            session.getbsession().lock(this.handle,
                                       session.getLoginPrincipalHandle());
            clearCachedLinks();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public boolean unlock()
        throws DSException,
               DSAuthorizationException {
        try {
            // Cleared before the remote unlock, so cached links are dropped even when unlock
            // returns false or throws.
            clearCachedLinks();
            return session.getbsession().unlock(this.handle);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }

    }

    public DSLoginPrincipal getLockedBy(DSSelectSet selectList)
        throws DSException,
               DSAuthorizationException {
        // An absent or empty result returns null, whereas getPreferredVersion throws on size 0.
        DSObjectIterator iter = getDestinations(new String[] {"lockedBy"}, 1, selectList);
        if (iter == null ||
            iter.size() == 0) {
            return null;
        }
        return (DSLoginPrincipal) iter.nextObject();
    }

    public DSHandle addVersion(DSProperties versionPrototype,
                               DSProperties renditionPrototype,
                               DSContentElement[] contentElements)
        throws DSException,
               DSAuthorizationException,
               DSLockException,
               DSInvalidLicenseException {
        // All three inputs are required, and a null in any one of them stops the call before any
        // remote work.
        if (versionPrototype == null ||
            renditionPrototype == null ||
            contentElements == null) {
            throw new IllegalArgumentException("Missing prototype or content.");
        }
        try {
            // Each prototype becomes DbProperties built from its class name, property map and
            // instance property descriptors. The new version is linked under version from this
            // handle, and null is passed where addDraftVersion passes ACL entries.
            DSHandle newHandle = session.getbsession().createVersion(
                new DbProperties(
                    versionPrototype.getDSClassName(),
                    versionPrototype.toMap(),
                    versionPrototype.getInstancePropDescs()),
                new DbProperties(
                    renditionPrototype.getDSClassName(),
                    renditionPrototype.toMap(),
                    renditionPrototype.getInstancePropDescs()),
                contentElements,
                "version",
                this.handle,
                null);
            // The back end signals a failed creation with a null handle, which becomes DSException
            // code 1108.
            if (newHandle == null) {
                throw new DSException(1108, "Creation failed");
            }
            clearCachedLinks();
            return newHandle;
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSHandle addDraftVersion(DSProperties versionPrototype,
                                    DSProperties renditionPrototype,
                                    DSContentElement[] contentElements,
                                    DSAclEntry[] entries)
        throws DSException,
               DSAuthorizationException,
               DSLockException,
               DSInvalidLicenseException {
        if (versionPrototype == null ||
            renditionPrototype == null ||
            contentElements == null) {
            throw new IllegalArgumentException("Missing prototype or content.");
        }
        try {
            // Identical to addVersion except that it links under draftVersion and forwards the
            // caller's ACL entries.
            DSHandle newHandle = session.getbsession().createVersion(
                new DbProperties(
                    versionPrototype.getDSClassName(),
                    versionPrototype.toMap(),
                    versionPrototype.getInstancePropDescs()),
                new DbProperties(
                    renditionPrototype.getDSClassName(),
                    renditionPrototype.toMap(),
                    renditionPrototype.getInstancePropDescs()),
                contentElements,
                "draftVersion",
                this.handle,
                entries);
            if (newHandle == null) {
                throw new DSException(1108, "Creation failed");
            }
            clearCachedLinks();
            return newHandle;
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void publish(DSVersion[] promotedVersions, DSAclEntry[] entries)
        throws DSException,
               DSAuthorizationException {
        DSHandle[] vHandles = null;
        // A null array is sent as a null handle array. Otherwise the handles keep the input order,
        // and a null element throws NullPointerException here.
        if (promotedVersions != null) {
            vHandles = new DSHandle[promotedVersions.length];
            for (int i = 0; i < promotedVersions.length; i++) {
                vHandles[i] = promotedVersions[i].getHandle();
            }
        }
        try {
            session.getbsession().publish(vHandles, entries, this.handle);
            clearCachedLinks();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String getContentType()
        throws DSException,
               DSAuthorizationException {
        // Like the other string getters, this casts directly, so a stored value that is not a
        // String throws ClassCastException.
        return (String)get("content_type");
    }

    public String getAuthor()
        throws DSException,
               DSAuthorizationException {
        return (String)get("author");
    }

    public void setAuthor(String author)
        throws DSException,
               DSAuthorizationException {
        set("author", author);
    }

    public int getSize()
        throws DSException,
               DSAuthorizationException {
        // Unboxes the value directly, so a missing size throws NullPointerException.
        return ((Integer)get("size")).intValue();
    }

    public int getMaxVersions()
        throws DSException,
               DSAuthorizationException {
        // Called with the same name before the read. If it returns and max_versions is null, the
        // unboxing below throws NullPointerException.
        checkAuthIfNull("max_versions");
        return ((Integer)get("max_versions")).intValue();
    }

    public void setMaxVersions(int max_versions)
        throws DSException,
               DSAuthorizationException {
        set("max_versions", new Integer(max_versions));
    }

    public String getAbstract()
        throws DSException,
               DSAuthorizationException {
        return (String)get("abstract");
    }

    public String getOriginalFileName()
        throws DSException,
               DSAuthorizationException {
        return (String)get("original_file_name");
    }

    // Attribute for Draft Object
    public boolean getAddAsDraft()
        throws DSException,
               DSAuthorizationException {
        checkAuthIfNull("add_as_draft");
        // A missing value reads as false. get is called twice, once for the null test and once for
        // the value.
        return (get("add_as_draft") == null) ?
            false : ((Boolean)get("add_as_draft")).booleanValue();
    }

    public void setAddAsDraft(boolean add_as_draft)
        throws DSException,
               DSAuthorizationException {
        set("add_as_draft", new Boolean(add_as_draft));
    }

    // Attribute for Document
    public boolean getCanAddVersions()
        throws DSException,
               DSAuthorizationException {
        checkAuthIfNull("canAddVersions");
        return (get("canAddVersions") == null) ?
            false : ((Boolean)get("canAddVersions")).booleanValue();
    }

    public void setCanAddVersions(boolean canAddVersions)
        throws DSException,
               DSAuthorizationException {
        set("canAddVersions", new Boolean(canAddVersions));
    }

    // Attribute for Document
    public boolean getIsInteract()
        throws DSException,
               DSAuthorizationException {
        checkAuthIfNull("isInteract");
        return (get("isInteract") == null) ?
            false : ((Boolean)get("isInteract")).booleanValue();
    }

    public void setIsInteract(boolean isInteract)
        throws DSException,
               DSAuthorizationException {
        set("isInteract", new Boolean(isInteract));
    }

    // Attribute for Document
    public boolean getAutoMovePreferredVersion()
        throws DSException,
               DSAuthorizationException {
        checkAuthIfNull("autoMovePreferredVersion");
        return (get("autoMovePreferredVersion") == null) ?
            false : ((Boolean)get("autoMovePreferredVersion")).
            booleanValue();
    }

    public void setAutoMovePreferredVersion(boolean autoMovePreferredVersion)
        throws DSException,
               DSAuthorizationException {
        set("autoMovePreferredVersion", new Boolean(autoMovePreferredVersion));
    }

    // Attribute for Document
    public boolean getIsPlaceholder()
        throws DSException,
               DSAuthorizationException {
        // Unlike the other boolean getters here, no checkAuthIfNull call comes before the read.
        return (get("isPlaceholder") == null) ?
            false : ((Boolean)get("isPlaceholder")).booleanValue();
    }

    public void setIsPlaceholder(boolean isPlaceholder)
        throws DSException,
               DSAuthorizationException {
        set("isPlaceholder", new Boolean(isPlaceholder));
    }

    /**
     *  Gets the cfSpecialWords property.
     *  @return the special words value.
     */
    public String getCfSpecialWords()
        throws DSException,
               DSAuthorizationException
    {
        return (String)get("cfSpecialWords");
    }

    /**
     *  Gets the cfCopyID property.
     *  @return the copy id.
     */
    public String getCfCopyID()
        throws DSException,
               DSAuthorizationException
    {
        return (String)get("cfCopyID");
    }

    /**
     *  Gets the documents sharing this document's copy id.
     *  @param ss selection list of properties to return for each object.
     *  May be null. If null the default set of properties are returned. A
     *  valid emptyset of properties may also be specified.
     *  @return an iterator which supplies the objects, or null if this
     *  document has no copy id
     *  @exception DSException Something went wrong on the client.
     */
    public DSObjectIterator getDuplicates(DSSelectSet ss) throws DSException {
        String id = (String)get("cfCopyID");
        // A null or empty copy id returns null rather than an empty iterator.
        if (id==null || id.length()<1) {
            return null;
        }
        // Asks the session for Document instances whose cfCopyID equals this id, using ss as the
        // selection.
        return (getSession().instances("Document", ss, "cfCopyID", id));
    }
}
