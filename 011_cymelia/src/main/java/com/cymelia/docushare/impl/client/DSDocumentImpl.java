/*
 * Client-side document object for one document handle. It answers questions about versions, locks,
 * content and properties, either through the inherited DSObjectImpl link and property helpers or
 * by calling the session's back-end session directly. Version lookups read the version,
 * draftVersion and preferredVersion links. When a document has no such links but canReadLinked()
 * holds, the document itself is wrapped as its only version. The methods that change links on the
 * server (setPreferredVersion, lock, unlock, addVersion, addDraftVersion, publish) each call
 * clearCachedLinks() so later link reads are fetched again, and RemoteException is rethrown as
 * DSException with the cause attached.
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
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.rmi.RemoteException;

/**
 * The DSDocumentImpl class implements a DSDocument and provides
 *  methods for manipulating that document object.
 *
 * @see	com.cymelia.docushare.object.DSDocument
 */
public class DSDocumentImpl extends DSObjectImpl implements DSDocument {

  public DSDocumentImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session,handle);
  }

  /**
   * Used for objects that come from a query result; when the dbResultItem field is non-null,
   * getContentElements stores the fetched content elements on it and reuses them.
   */
  public DSDocumentImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }

    /**
     * Resolves the preferred version in three steps. If the preferredVersion link yields any
     * entry, the first one is returned, or null when the iterator hands back null. Failing that, a
     * document for which canReadLinked() holds is wrapped as its own single version. Otherwise the
     * lookup fails with NOT_FOUND, and the message names the handle.
     */
    @Override
  public DSVersion getPreferredVersion(DSSelectSet selectList) throws DSException, DSAuthorizationException {
    DSObjectIterator iter = this.getDestinations(new String[]{"preferredVersion"}, 1, selectList);

    if (iter != null && iter.size() > 0) {
      // preferredVersion is present...
      DSObject dsobj = iter.nextObject();
      if (dsobj == null) {
    return null;
      } else {
    return(DSVersion)dsobj;
      }
    } else if (canReadLinked()) {
      // A simple document, don't use link
      return new DSVersionImpl(session,this);

        } else
{

      throw new com.cymelia.docushare.DSException(DSException.NOT_FOUND, "(The preferred version of document " + handle + ")");
    }
  }


  /**
   * Always wraps the document itself as a DSVersionImpl without reading any link, so the result is
   * the same whether or not preferredVersion links exist.
   */
  public DSVersion getSimpleDocPreferredVersion(DSSelectSet selectList) throws DSException, DSAuthorizationException
  {

  // not checking to selection list for now. Needs to be added before
  // making available
  return new DSVersionImpl(session,this);

  }


  /**
   * Replaces the whole preferredVersion link set with exactly the one given handle, then drops
   * cached links so a following getPreferredVersion reads the new target.
   */
  @Override
  public void setPreferredVersion(DSVersion newPreferredVersion)
  throws DSException, DSAuthorizationException {
  if (newPreferredVersion == null) {
      throw new IllegalArgumentException("No version specified.");
  }
  // A version whose handle equals this document's own handle leaves the links untouched, and the
  // call returns without contacting the server.
  if (newPreferredVersion.getHandle().equals(handle))
      return;
  try {
      session.getbsession().replaceDestinations(handle,
            "preferredVersion",
            new DSHandle[] {newPreferredVersion.getHandle()});
      clearCachedLinks();
  } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
  }
  }


  /**
   * Without a dbResultItem every call asks the server. With one, the first call fetches the array
   * and stores it on the item, and later calls return the stored array, so needTracking only
   * affects that first fetch. A stored null counts as not yet fetched.
   */
  public DSContentElement[] getContentElements(boolean needTracking) throws DSException {
  try {
      if (this.dbResultItem == null)
    return session.getbsession().getContentElementsForDoc(handle, needTracking);
      else {
    if (this.dbResultItem.getContentElements() != null)
        return this.dbResultItem.getContentElements();
    else {
        DSContentElement[] elements = session.getbsession().getContentElementsForDoc(handle, needTracking);
        this.dbResultItem.setContentElements(elements);
        return elements;
    }
      }
  } catch (RemoteException e) {
      throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,e);
  }


  }

  /**
   * Delegates with needTracking set to true, which applies only when a server fetch actually
   * happens.
   */
  @Override
  public DSContentElement[] getContentElements() throws DSException {
  return getContentElements(true);
  }



    /**
     * A document with no version links counts as one version, matching the single-version fallback
     * in getVersions. For example, 0 links give 1 and 3 links give 3.
     */
    @Override
    public int getVersionCount() throws DSException, DSAuthorizationException {
    int destinationCount = getDestinationCount("version", 1);

    if (destinationCount == 0) {
        return(1);
    }
    else {
        return(destinationCount);
    }
    }


    /**
     * Unlike getVersionCount, zero draftVersion links yield 0.
     */
    @Override
    public int getDraftVersionCount() throws DSException, DSAuthorizationException {
    return getDestinationCount("draftVersion", 1);
    }


    /**
     * Returns the version links when there are any. With none, a document for which
     * canReadLinked() holds yields an iterator over itself as one DSVersionImpl, and any other
     * document yields an empty iterator rather than null or an exception.
     */
    @Override
    public DSObjectIterator getVersions(DSSelectSet selectList) throws DSException, DSAuthorizationException {
    DSObjectIterator versionIter = this.getDestinations("version", 1, selectList);
    if (versionIter.size() != 0)
        return versionIter;
    else if (canReadLinked())
        return new DSVersionIteratorImpl(session,new DSVersionImpl(session,this));
    else
        return new DSObjectIteratorImpl(this.session, new DbResultIterator());
    }

    @Override
    public DSObjectIterator getDraftVersions(DSSelectSet selectList) throws DSException, DSAuthorizationException {
        return getDestinations("draftVersion", 1, selectList);
    }



    /**
     * A document counts as a draft when at least one source object links to it through
     * draftContainment.
     */
    @Override
    public boolean isDraft() throws DSException, DSAuthorizationException {
    return getSourceCount("draftContainment", false) > 0;
    }

    /**
     * Queries the back-end session directly rather than the inherited getDestinationCount; any
     * lockedBy link at all means locked.
     */
    @Override
    public boolean isLocked() throws DSException, DSAuthorizationException {
    try {
        int count = session.getbsession().getDestinationCount("lockedBy", handle, 1);
        return count > 0;
    } catch (RemoteException e) {throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM,e);}
    }

    /**
     * Locks on behalf of the session's login principal, then drops cached links so getLockedBy and
     * other link reads see the change.
     */
    @Override
    public void lock() throws DSException, DSAuthorizationException {
    try {
        session.getbsession().lock(handle, session.getLoginPrincipalHandle());
        clearCachedLinks();
    } catch (RemoteException e) {
          throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
    }
    }


    /**
     * Cached links are cleared before the server call, so they are dropped even if unlock throws;
     * the boolean returned is the server's answer.
     */
    @Override
    public boolean unlock() throws DSException, DSAuthorizationException {
        try {
            clearCachedLinks();
            return session.getbsession().unlock(handle);
        } catch (RemoteException e) {
            throw new DSException(28,e);
        }
    }

    /**
     * Returns null when no lockedBy link exists; otherwise returns the first destination, cast to
     * DSLoginPrincipal.
     */
    @Override
    public DSLoginPrincipal getLockedBy(DSSelectSet selectList) throws DSException, DSAuthorizationException {
        DSObjectIterator iter = this.getDestinations(new String[]{"lockedBy"}, 1, selectList);
        if (iter == null || iter.size() == 0)
            return null;
        else
            return (DSLoginPrincipal) iter.nextObject();

    }

    /**
     * All three arguments are required. session.versionify runs first, then both prototypes get
     * the space property set through setSpaceInProperties. The back end then creates the version
     * and its rendition together, linked to this document as "version" and with no ACL entries. A
     * null handle from the server becomes OBJECT_CREATE_PROBLEM. On success, cached links are
     * cleared so getVersions and getVersionCount read the new link.
     */
    @Override
    public DSHandle addVersion(DSProperties versionPrototype,
                               DSProperties renditionPrototype,
                               DSContentElement[] contentElements)
        throws DSException,
               DSAuthorizationException, DSLockException, DSInvalidLicenseException
    {


        if (versionPrototype==null || renditionPrototype==null || contentElements==null)
            throw new IllegalArgumentException("Missing prototype or content.");
        try {
            session.versionify(this.handle);    // turn document to simple-doc

            session.setSpaceInProperties(versionPrototype,true);
            session.setSpaceInProperties(renditionPrototype,true);

            // Each prototype is copied into a DbProperties built from its class name, its property
            // map and its instance property descriptions.
            DSHandle newHandle = session.getbsession().createVersion(
                               new DbProperties(versionPrototype.getDSClassName(), versionPrototype.toMap(), versionPrototype.getInstancePropDescs()),
                               new DbProperties(renditionPrototype.getDSClassName(), renditionPrototype.toMap(), renditionPrototype.getInstancePropDescs()),
                               contentElements,
                               "version",this.handle, null);
            if (newHandle == null) {
                throw new DSException(DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            }
            this.clearCachedLinks();
            return newHandle;
        }
        catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }



    /**
     * Follows the same sequence as addVersion, except that the new version is linked as
     * "draftVersion" and the given ACL entries are sent with it. It is therefore found by
     * getDraftVersions and getDraftVersionCount rather than by the version methods.
     */
    @Override
    public DSHandle addDraftVersion(DSProperties versionPrototype,
                                    DSProperties renditionPrototype,
                                    DSContentElement[] contentElements,
                                    DSAclEntry[] entries)
        throws DSException,
               DSAuthorizationException, DSLockException, DSInvalidLicenseException {

       if (versionPrototype==null || renditionPrototype==null || contentElements==null)
            throw new IllegalArgumentException("Missing prototype or content.");
        try {
            session.versionify(this.handle);   //   make the document a simple-doc


            session.setSpaceInProperties(versionPrototype,true);
            session.setSpaceInProperties(renditionPrototype,true);

            DSHandle newHandle = session.getbsession().createVersion(
                               new DbProperties(versionPrototype.getDSClassName(), versionPrototype.toMap(), versionPrototype.getInstancePropDescs()),
                               new DbProperties(renditionPrototype.getDSClassName(), renditionPrototype.toMap(), renditionPrototype.getInstancePropDescs()),
                               contentElements,
                               "draftVersion",
                                  this.handle, entries);

            if (newHandle == null) {
                throw new DSException(DSException.OBJECT_CREATE_PROBLEM, "Creation failed");
            }
            clearCachedLinks();
            return newHandle;
        }
        catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }

    /**
     * Collects the handles of the given versions in the same order, so two versions give a
     * two-element array. It sends them to the server with the ACL entries and this document's
     * handle. A null array is sent as null, not as an empty array.
     */
    @Override
public void publish(DSVersion[] promotedVersions,
                        DSAclEntry[] entries)
        throws DSException, DSAuthorizationException
    {


        DSHandle[] vHandles = null;
        if (promotedVersions != null) {
            vHandles = new DSHandle[promotedVersions.length];
            for (int i = 0; i < promotedVersions.length; ++i) {
                vHandles[i] = promotedVersions[i].getHandle();
            }
        }
        try {
            session.getbsession().publish(vHandles, entries, this.handle);
            clearCachedLinks();
        }
        catch (RemoteException e) {
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }





    @Override
    public String getContentType() throws DSException, DSAuthorizationException {
        return (String) get("content_type");
    }

    @Override
    public String getAuthor() throws DSException, DSAuthorizationException {
        return (String) get("author");
    }

    @Override
    public void setAuthor(String author) throws DSException, DSAuthorizationException {
        set("author", author);
    }


    @Override
    public long getSize() throws DSException, DSAuthorizationException {
        return (Long) get("size");
    }

    /**
     * checkAuthIfNull is called with the property name before the stored Integer is read and
     * unboxed.
     */
    @Override
    public int getMaxVersions() throws DSException, DSAuthorizationException {
        checkAuthIfNull("max_versions");
        return (Integer) get("max_versions");
    }


    @Override
    public void setMaxVersions(int max_versions) throws DSException, DSAuthorizationException {
        set("max_versions", new Integer(max_versions));
    }

    @Override
    public String getAbstract() throws DSException, DSAuthorizationException {
        return (String) get("abstract");
    }

    @Override
    public String getOriginalFileName() throws DSException, DSAuthorizationException {
        return (String) get("original_file_name");
    }


    /**
     * A missing add_as_draft value reads as false. The same null-means-false rule applies in the
     * canAddVersions, isInteract, autoMovePreferredVersion and isPlaceholder getters.
     */
    @Override
    public boolean getAddAsDraft() throws DSException, DSAuthorizationException {
        checkAuthIfNull("add_as_draft");
        if (get("add_as_draft") == null)
            return false;
        else
            return (Boolean) get("add_as_draft");
    }


    @Override
    public void setAddAsDraft(boolean add_as_draft) throws DSException, DSAuthorizationException {
        set("add_as_draft", new Boolean(add_as_draft));
    }

    @Override
    public boolean getCanAddVersions() throws DSException, DSAuthorizationException {
        checkAuthIfNull("canAddVersions");
        if (get("canAddVersions") == null)
            return false;
        return (Boolean) get("canAddVersions");
    }

    @Override
    public void setCanAddVersions(boolean canAddVersions) throws DSException, DSAuthorizationException {
        set("canAddVersions", new Boolean(canAddVersions));
    }

    @Override
    public boolean getIsInteract() throws DSException, DSAuthorizationException {
        checkAuthIfNull("isInteract");
        if (get("isInteract") == null)
            return false;
        return (Boolean) get("isInteract");
    }

    @Override
    public void setIsInteract(boolean isInteract) throws DSException, DSAuthorizationException {
        set("isInteract", new Boolean(isInteract));
    }

    @Override
    public boolean getAutoMovePreferredVersion() throws DSException, DSAuthorizationException {
        checkAuthIfNull("autoMovePreferredVersion");
        if (get("autoMovePreferredVersion") == null)
            return false;
        return (Boolean) get("autoMovePreferredVersion");
    }

    @Override
    public void setAutoMovePreferredVersion(boolean autoMovePreferredVersion) throws DSException, DSAuthorizationException {
        set("autoMovePreferredVersion", new Boolean(autoMovePreferredVersion));
    }


    /**
     * Get a boolean indicating whether the object is a placeholder.
     * @return boolean 
     * @throws DSException
     * @throws DSAuthorizationException
     */
    @Override
    public boolean getIsPlaceholder() throws DSException, DSAuthorizationException
    {
        // Unlike the other boolean getters here, no checkAuthIfNull call comes before this read.
        if (get("isPlaceholder") == null)
            return false;
        return ((Boolean)get("isPlaceholder")).booleanValue();
    }

    /**
     * Set a boolean indicating whether the object is a placeholder.
     * @param isPlaceholder  A boolean value indicating whether the object is a placeholder.
     * @throws DSException 
     * @throws DSAuthorizationException
     */
    @Override
    public void setIsPlaceholder(boolean isPlaceholder) throws DSException, DSAuthorizationException
    {
        set("isPlaceholder", new Boolean(isPlaceholder));
    }

    /**
     * Get the CF Special Words.
     * For CF use only.
     * @throws DSException
     * @throws DSAuthorizationException
     */
    @Override
    public String getCfSpecialWords() throws DSException, DSAuthorizationException
    {
       return (String)  get("cfSpecialWords");
    }

    /**
     * Get this object's "CF Copy ID".
     *
     * @return a String representing the CF Copy ID or null if none is present.
     *
     * @exception DSException if an error occurs in external communications.
     * @exception DSAuthorizationException if the current user does not have
     *	sufficient privileges for this command.
     */
    @Override
    public String getCfCopyID() throws DSException, DSAuthorizationException {
      return (String)  get("cfCopyID");
    }



    /**
     * Get an iterator over all documents sharing this DSDocument's cfCopyID.
     *
     * @param ss	Requested properties, or null for none,
     * 	DSSelectSet.ALL_BASIC_PROPERTIES for standard properties,
     * 	DSSelectSet.ALL_PROPERTIES for all properties, or a set
     * 	customized by DSPropertyDescription.
     * @return	an iterator over the Document instances whose cfCopyID equals
     * 	this document's, or <b>null</b> if this document does not have a cfCopyID.
     * @exception DSException if an error occurs in external communications.
     */
    @Override
    public com.cymelia.docushare.DSObjectIterator getDuplicates(DSSelectSet ss) throws DSException
    {
        // The cfCopyID is read once and reused as the query value. A null or empty value stops
        // before any query is made.
        String id = (String)get("cfCopyID");
        if (id == null || id.length() < 1)
            return null;

        // Passes the caller's select set through unchanged and matches on the Document class only.
        return this.getSession().instances("Document", ss, "cfCopyID", id);
    }


}
