package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DbSelectSetFH;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BackendSessionImpl extends AbstractBackendImpl
    implements BackendSession
{
    private final BackendServerImpl server;
    private DSHandle loginPrincipalHandle;


    /**
     * Returns false when the document has no lock, and true after the lock link is removed. The
     * lock owner or a content admin may unlock, but either one still needs the source permissions
     * of the "lockedBy" link on the document.
     */
    public boolean unlock(DSHandle doc) throws DSException, DSAuthorizationException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.unlock " + doc);
        }

        if (!server.readWriteModeNeeded())
        {
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read-write mode");
        }

        if (doc == null)
        {
            throw new IllegalArgumentException();
        }

        if (!isTypeOf(doc.getClassName(), "Document"))
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("unlock");
            DbMembership caller = server.getMembership(con, loginPrincipalHandle);

            DbResultIterator lockIt = con.getLinkDestinations(doc, new String []{"lockedBy"}, 1,
                                                              DSSelectSet.NO_PROPERTIES, caller);
            // An unlocked document is not an error; false lets the caller tell "already unlocked"
            // from "unlocked now".
            if (lockIt.size() == 0)
            {
                return false;
            }

            DbLinkDesc info = server.getLinkDesc("lockedBy");
            int permsNeeded = info.getSourcePermissions();
            DbMembership caller2 = server.getMembership(con, loginPrincipalHandle);
            // The permission check comes before the owner check, so even the lock owner without
            // write access is refused with error 5.
            if (!con.checkPermissions(doc, caller2, permsNeeded))
            {
                throw new DSAuthorizationException
                    (5, "must have write access");
            }

            // Only the first "lockedBy" destination is read, because the lookup above asks for at
            // most one.
            DbResultItem lockItem = lockIt.next();
            if (!loginPrincipalHandle.equals(lockItem.getHandle()) && !caller.isContentAdmin())
            {
                throw new DSAuthorizationException
                    (5, "Only lock owner or admin can unlock.");
            }

            con.beginTransaction();
            // The NoCheck variant is used because both permission and ownership were already
            // checked above.
            con.removeLinkDestinationsNoCheck(doc, new DSHandle[]{lockItem.getHandle()}, "lockedBy",
                                              server.getMembership(con, loginPrincipalHandle));

            con.commit();
        }

        catch (DSException e)
        {
            // On a DSException con may be null if getConnection threw, so rollback would be called
            // on null.
            con.rollback();
            throw e;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.unlock", ts);
            }
        }

        // The event fires only after the connection is released and only on a successful unlock;
        // the return-false path and thrown errors emit nothing.
        emitDocumentEvent(1024, doc);
        return true;

    }


    public int getContentElementCount(DSHandle rendition) throws DSException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getContentElementCount " + rendition);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read or read-write mode");
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("getContentElementCount");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            if (!con.checkPermissions(rendition, caller, 4))
            {
                throw new DSAuthorizationException
                    (5, "Cannot read");
            }

            // The element count comes from the stored element info alone, so this call never
            // touches the content store and records no access.
            DbContentElementInfo[] infoArray = con.getContentElementInfo(rendition.toString());
            return infoArray.length;
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getContentElementCount", ts);
            }
        }
    }


    public DSContentElement[] getContentElements(DSHandle rendition)
        throws DSException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getContentElements " + rendition);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        }

        if (rendition == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("getContentElements");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            if (!con.checkPermissions(rendition, caller, 4))
            {
                throw new DSAuthorizationException
                    (5, "Cannot read");
            }

            // Permission 4 is checked on the rendition itself before any content is loaded from
            // the store.
            DSContentElement[] toReturn = getContentElementsInner(rendition, con);
            if (toReturn == null)
            {
                throw new DSException(1104, "No content element");
            }

            return toReturn;
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getContentElements", ts);
            }
        }
    }

    public DSContentElement[] getContentElementsForDoc(DSHandle doc)
        throws DSException, DSAuthorizationException, java.rmi.RemoteException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getContentElementsForDoc " + doc);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        }

        if (doc == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("getContentElementsForDoc");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            // Unlike getContentElements, no explicit read-permission check is made here. Access
            // rests on what getDocRendition enforces for the caller's membership.
            DSHandle rendition = con.getDocRendition(doc, caller);


            DSContentElement[] toReturn = getContentElementsInner(rendition, con);
            if (toReturn == null)
            {
                throw new DSException(1104, "No content element");
            }

            return toReturn;
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getContentElementsForDoc", ts);
            }
        }
    }

    /**
     * This method returns null when no element info exists, leaving the caller to choose the
     * error. Otherwise every element has its preferred file name set to the stored original name,
     * and one access to the rendition is recorded.
     */
    private DSContentElement[] getContentElementsInner(DSHandle rendition, DbConnection con)
        throws DSException, com.cymelia.docushare.content.ContentStoreException
    {
        DbContentElementInfo[] infoArray = con.getContentElementInfo(rendition.toString());
        if (infoArray == null)
        {
            return null;
        }

        DSContentElement[] toReturn = new DSContentElement[infoArray.length];

        for (int i = 0; i < infoArray.length; i++)
        {
            toReturn[i] = server.contentStore.getContent(infoArray[i].getContentRepoHandle());

            toReturn[i].setPreferredFileName(infoArray[i].getOriginalName());
        }

        // Record the access to the rendition
        server.addAccessData(new DSHandle[]{rendition}, 0, "", loginPrincipalHandle);
        return toReturn;
    }



    /**
     * Synchronized on the session, so two concurrent requests for the same missing rendition on
     * this session cannot both convert and create it. It returns the rendition of rendition_type
     * linked from version, or null when none exists and createIfDoesNotExist is false, or when
     * conversion is not possible or yields nothing.
     */
    synchronized public DbResultItem getRendition(DSHandle version, String rendition_type, DSSelectSet selectList,
                                                  boolean createIfDoesNotExist, DbProperties renditionPrototype)
    throws DSException, DSAuthorizationException, DSConversionException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.getRendition " + version);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                24,
                "Operation failed because system is not in read or read-write mode");
        }

        if (version == null || rendition_type == null)
        {
            throw new IllegalArgumentException();
        }

        if (!isTypeOf(version.getClassName(), "Version"))
        {
            throw new IllegalArgumentException("Not a version");
        }

        DbResultItem rendition = null;

        DbConnection con = null;

        try
        {
            con = server.getConnection("getRendition");

            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            if (!con.checkPermissions(version, caller, 4))
            {
                throw new DSAuthorizationException
                    (5, "Cannot read");
            }

            if (server.logger.isDebugEnabled())
            {
                server.logger.debug("BackendSessionImpl.getRendition: about to get a rendition of type: "
                                    + rendition_type + " on version " + version);
            }
            rendition = getExistingRendition(version, rendition_type, selectList, con);

            if (server.logger.isDebugEnabled())
            {
                server.logger.debug("BackendSessionImpl.getRendition: here's what I got: " + rendition
                                    + " for rendition of type: "
                                    + rendition_type + " on version " + version);
            }

            // An existing rendition is always returned as is, even when createIfDoesNotExist is
            // true; only a miss with creation allowed goes on to convert.
            if (rendition != null || false == createIfDoesNotExist)
            {
                if (server.logger.isDebugEnabled())
                {
                    server.logger.debug("BackendSessionImpl.getRendition: bailing");
                }
                return rendition;
            }
            else
            {
                // The owning document is the first source linking to this version through either
                // "version" or "draftVersion"; next() is called without a hasNext() check, so a
                // version with no such source reaches next() with nothing left.
                DbResultIterator docIter = con.getLinkSources(version, new String[]{"version", "draftVersion"},
                                                              false, new DSSelectSet(),
                                                              server.getMembership(con, loginPrincipalHandle));
                DSHandle doc = docIter.next().getHandle();

                // Worry about required properties from the base object
                Map missingBaseProps = assureRequiredPropsInSubObject(renditionPrototype);
                if (missingBaseProps.size() > 0)
                {
                    // Base-object required properties the caller already put into the prototype
                    // are dropped here, so only the still-missing ones are read from the original
                    // rendition and copied below.
                    Iterator iter = missingBaseProps.keySet().iterator();
                    while (iter.hasNext())
                    {
                        String propname = (String)iter.next();
                        if (renditionPrototype.propertyMap.containsKey(propname))
                        {
                            iter.remove();
                        }
                    }
                }
                String[] wantTheseProps =
                    (String[])missingBaseProps.keySet().toArray(new String[missingBaseProps.size()]);

                // Check of the property on the original rendition
                DSSelectSet origSet = new DSSelectSet(wantTheseProps);
                // rendition_type is always added to the select set because the conversion check
                // below needs the original's type, even when no required properties are missing.
                origSet.add("rendition_type");
                DbResultIterator iter = con.getLinkDestinations(version, new String[]{"originalRendition"}, 1, origSet,
                                                                server.getMembership(con, loginPrincipalHandle));
                DbResultItem original = iter.next();

                Map originalRendProps = original.getProperties();
                String origRenditionType = (String)originalRendProps.get("rendition_type");

                ConversionServer conv = server.getConversionServer();
                // A null return here is the same as "no rendition" to the caller; no transaction
                // has begun yet, so nothing needs rolling back.
                if (!conv.canAccept(origRenditionType, rendition_type))
                {
                    if (server.logger.isDebugEnabled())
                    {
                        server.logger
                            .debug("BackendSessionImpl.getRendition: rats.  Conversion server can't accept renditions of type "
                                   + rendition_type);
                    }
                    return null;
                }

                // Reading the original's content elements also records an access to the original
                // rendition, through getContentElementsInner.
                DSContentElement[] srcElements = getContentElementsInner(original.getHandle(), con);

                DSContentElement[] dstElements;

                try
                {
                    if (server.logger.isDebugEnabled())
                    {
                        server.logger.debug("BackendSessionImpl.getRendition: asking the converter to convert the source elements to "
                                            + rendition_type);
                    }

                    // The last argument to convert is passed as null; a null result is treated
                    // below as "no rendition generated" rather than as an error.
                    dstElements = conv.convert(srcElements, origRenditionType, rendition_type, null);

                    if (dstElements != null)
                    {
                        if (server.logger.isDebugEnabled())
                        {
                            server.logger.debug("BackendSessionImpl.getRendition: got this many result elements: "
                                                + dstElements.length);
                        }
                    }
                    else
                    {
                        if (server.logger.isDebugEnabled())
                        {
                            server.logger.debug("BackendSessionImpl.getRendition: rats.  Got null back in asking to convert to rendition "
                                                + rendition_type);
                        }
                    }
                }

                catch (ConversionException ce)
                {
                    // The ConversionException is wrapped so callers only handle the DS exception
                    // types this method declares; it is kept as the cause.
                    throw new DSConversionException(1100,
                                                    "conversion service call failed", ce);
                }

                if (dstElements == null)
                {
                    // No renditions generated.
                    return null;
                }

                // copies over the required/mandatory properties
                for (int i = 0; i < wantTheseProps.length; i++)
                {
                    String propname = wantTheseProps[i];
                    // A required property missing on the original aborts creation with error 12
                    // before any transaction is started, so no half-built rendition is stored.
                    if (originalRendProps.get(propname) == null)
                    {
                        throw new DSException(12, "Required property not provided for rendition: "
                                              + propname);
                    }
                    renditionPrototype.propertyMap.put(propname, originalRendProps.get(propname));
                }

                // These two puts come after the copy loop so they override any same-named value;
                // "generated" marks the rendition as produced by conversion rather than uploaded.
                renditionPrototype.propertyMap.put("rendition_type", rendition_type);
                renditionPrototype.propertyMap.put("generated", Boolean.TRUE);

                // copy the acl of the base object to the rendition
                DSAclEntry[] entries = con.getAclEntries(version, server.getMembership(con, loginPrincipalHandle));

                // The handle is allocated before beginTransaction, so it is taken even if the
                // creation below rolls back.
                DSHandle newHandle = con.allocateHandle("Rendition");
                con.beginTransaction();
                rendition = createRenditionInner(renditionPrototype, dstElements,
                                                 doc, version, rendition_type, null, entries,
                                                 newHandle, 0, con);
                if (server.logger.isDebugEnabled())
                {
                    server.logger.debug("BackendSessionImpl.getRendition: ended up creating this rendition :" + rendition);
                }

                con.commit();

            }
        }

        catch (DSException e)
        {
            // con may still be null here if getConnection itself threw a DSException, in which
            // case rollback is called on null.
            con.rollback();
            throw e;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.getRendition", ts);
            }
        }

        // fire the event for the newly created rendition
        DSEventObjectInfo performer_info =
            new DSEventObjectInfo(rendition.getHandle(), version, loginPrincipalHandle, loginPrincipalHandle);

        emitObjectEvent(
            4, new DSEventObjectInfo[]
            {
                performer_info
            }, (String[])renditionPrototype.propertyMap.keySet().toArray(new String [renditionPrototype.propertyMap.size()]));


        return rendition;
    }

    /**
     * This method adds "rendition_type" to the caller's selectList when one is given, so the
     * caller's set is changed. It returns the first linked rendition whose type equals
     * rendition_type, or null when none match.
     */
    private DbResultItem getExistingRendition(DSHandle version, String rendition_type,
                                              DSSelectSet selectList, DbConnection con)
        throws DSException, DatabaseException, DSAuthorizationException {
        if (selectList == null)
        {
            selectList = new DSSelectSet();
        }
        selectList.add("rendition_type");

        DbResultIterator it = con.getLinkDestinations(version, new String[]{"rendition"}, 1, selectList,
                                                      server.getMembership(con, loginPrincipalHandle));

        if (server.logger.isDebugEnabled())
        {
            server.logger.debug(
                "BackendSessionImpl.getExistingRendition: got this many renditions from version "
                + version + ": " + it.size());
        }
        while (it.hasNext())
        {
            DbResultItem obj = it.next();
            if (server.logger.isDebugEnabled())
            {
                server.logger.debug(
                    "BackendSessionImpl.getExistingRendition: rendition type of next one: (" + obj.getHandle() + ") is "
                    + obj.getProperties().get("rendition_type"));
            }
            // The call is made on rendition_type, which the caller has checked for null, so a
            // rendition with no stored type simply does not match.
            if (rendition_type.equals(obj.getProperties().get("rendition_type")))
            {
                return obj;
            }
        }
        return null;
    }


    /**
     * This runs in two separate connection uses. The link replacement is not in the same
     * transaction as the property copy, so a failure in the second step leaves the new preferred
     * link in place with the old copied document properties.
     */
    public void setPreferredRendition(DSHandle handle, DSHandle newPref)
        throws DSException, DSAuthorizationException, java.rmi.RemoteException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.setPreferredRendition " + handle);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(
                25,
                "Operation failed because system is not in read or read-write mode");
        }

        if (handle == null || newPref == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;

        try
        {
            con = server.getConnection("setPreferredRendition - doing replaceLinkDestinations");
            con.replaceLinkDestinations(handle, new DSHandle[]{newPref}, "preferredRendition",
                                        server.getMembership(con, loginPrincipalHandle));
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
        }

        try
        {
            con = server.getConnection("setPreferredRendition - doing updateCopiedDocumentProps");
            con.beginTransaction();
            // handle is a version here, so updateCopiedDocumentProps follows the
            // "preferredRendition" branch, finds the document through the "version" link, and
            // copies this rendition's properties onto it.
            updateCopiedDocumentProps(con, handle, newPref, "preferredRendition");
            con.commit();
        }

        catch (DSException e2)
        {
            // This con is the one from the second getConnection; if that call throws, con still
            // refers to the connection already released in the first step.
            con.rollback();
            throw e2;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.setPreferredRendition", ts);
            }
        }

        emitLinkEvent(2048,
                      new String[]{"preferredRendition"}, new DSHandle[]{handle},
                      new DSHandle[]{newPref}, 2);
    }


    /**
     * Copies the type, size and first element's original file name of the affected rendition onto
     * the affected document. For "preferredVersion" it also copies the version's abstract. Any
     * other linkType leaves renditionAffected null.
     */
    private void updateCopiedDocumentProps(DbConnection con, DSHandle handle, DSHandle newDest, String linkType)
        throws DSException
    {
        DSHandle renditionAffected = null;
        DSHandle documentAffected = null;
        DSSelectSet selectList = new DSSelectSet();
        Map propVals = new java.util.HashMap();
        if (linkType.equals("preferredVersion"))
        {
            selectList.add("abstract");
            DbResultItem versionResult = con.loadProperties(newDest, selectList,
                                                            server.getMembership(con, loginPrincipalHandle));
            String abstractProp = (String)versionResult.getProperties().get("abstract");
            propVals.put("abstract", abstractProp);


            DbResultIterator prefRendition = con.getLinkDestinations(newDest, new String[]{"preferredRendition"}, 1,
                                                                     new DSSelectSet(),
                                                                     server.getMembership(con, loginPrincipalHandle));
            // The version's preferred rendition supplies the copied values; next() is called
            // without a check, so a version with no preferred rendition reaches next() with
            // nothing left.
            DbResultItem prefVersionObj = prefRendition.next();
            renditionAffected = prefVersionObj.getHandle();
            documentAffected = handle;
        }
        else if (linkType.equals("preferredRendition"))
        {
            DbResultIterator documentIter = con.getLinkSources(handle, new String[]{"version"}, false,
                                                               new DSSelectSet(),
                                                               server.getMembership(con, loginPrincipalHandle));
            renditionAffected = newDest;
            DbResultItem documentObj = documentIter.next();
            documentAffected = documentObj.getHandle();
        }

        // selectList may already hold "abstract" from the version branch; it is reused here to
        // load the rendition's properties, so "abstract" is requested from the rendition too.
        selectList.add("rendition_type");
        selectList.add("size");
        DbResultItem renditionResult = con.loadProperties(renditionAffected, selectList,
                                                          server.getMembership(con, loginPrincipalHandle));
        String rendition_type = (String)renditionResult.getProperties().get("rendition_type");
        Integer size = (Integer)renditionResult.getProperties().get("size");


        DbContentElementInfo[] contentElementInfo = con.getContentElementInfo(renditionAffected.toString());
        // Only the first content element's name is copied, so a multi-element rendition is summed
        // up by element 0. An empty array fails here.
        String original_fileName = contentElementInfo[0].getOriginalName();

        // The rendition's rendition_type is stored on the document under the different name
        // "content_type".
        propVals.put("content_type", rendition_type);
        propVals.put("size", size);
        propVals.put("original_file_name", original_fileName);

        con.saveProperties(documentAffected, propVals,
                           server.getMembership(con, loginPrincipalHandle), false);

    }


    public void updatePropertyInternal(DSHandle handle, String shortPropertyName, Object propertyValue)
        throws DSException, DSAuthorizationException, java.rmi.RemoteException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.updatePropertyInternal " + handle);
        }

        DbConnection con = null;

        Map props = new HashMap();
        props.put(shortPropertyName, propertyValue);

        try
        {
            con = server.getConnection("updatePropertyInternal");
            DbMembership caller = server.getMembership(con, loginPrincipalHandle);
            // "abstract" is also copied to every document whose "preferredVersion" is this handle,
            // all in one transaction, so documents keep showing the abstract of their preferred
            // version.
            if (shortPropertyName.equals("abstract"))
            {
                DbResultIterator docIter = con.getLinkSources(handle, new String[]{"preferredVersion"}, false,
                                                              new DSSelectSet(), caller);

                try
                {
                    //
                    // Permission checks
                    //
                    if (!caller.isContentAdmin())
                    {
                        if (!con.checkPermissions(handle, server.getMembership(con, loginPrincipalHandle),
                                                  2))
                        {
                            throw new DSAuthorizationException(
                                5,
                                "must have write access");
                        }
                    }

                    con.beginTransaction();

                    con.saveProperties(handle, props, caller, false);
                    if (docIter != null)
                    {
                        while (docIter.hasNext())
                        {
                            DbResultItem source = docIter.next();
                            con.saveProperties(source.getHandle(), props,
                                               caller, false);
                        }
                    }

                    con.commit();
                }
                catch (DSException e1)
                {
                    con.rollback();
                    throw e1;
                }
            }
            else
            {
                try
                {
                    // a site administrator may update the property
                    // without the write permission check
                    if (!caller.isSiteAdmin())
                    {
                        if (!con.checkPermissions(handle, server.getMembership(con, loginPrincipalHandle),
                                                  2))
                        {
                            throw new DSAuthorizationException
                                (5, "must have write access");
                        }
                    }

                    con.beginTransaction();
                    con.saveProperties(handle, props, caller, false);
                    con.commit();
                }
                catch (DSException e1)
                {
                    con.rollback();
                    throw e1;
                }
            }
        }

        catch (DSException e)
        {
            throw e;
        }

        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.updatePropertyInternal", ts);
            }
        }
    }

    public DbResultIterator getDeleteContainees(DSHandle handle, DSSelectSet selectList)
        throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException
    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.geteleteContainees " + handle);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(25,
                                          "Operation failed because system is not in read or read-write mode");
        }

        if (handle == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;
        try
        {
            con = server.getConnection("getDeleteContainees");

            return con.getDeleteContainees(handle, selectList, server.getMembership(con, loginPrincipalHandle));
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.geteleteContainees", ts);
            }
        }
    }

    /**
     * The counts come straight from the connection; this method adds only the mode and null checks
     * and uses the caller's membership.
     */
    public int[] deleteContaineesCount(DSHandle handle)
        throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException

    {
        long ts = 0;
        if (server.logger.isTraceEnabled())
        {
            ts = beginTrace("BackendSessionImpl.deleteContaineesCount " + handle);
        }

        if (!server.readModeNeeded())
        {
            throw new DSBadStateException(25,
                                          "Operation failed because system is not in read or read-write mode"
                );
        }

        if (handle == null)
        {
            throw new IllegalArgumentException();
        }

        DbConnection con = null;
        try
        {
            con = server.getConnection("deleteContaineesCount");

            return con.deleteContaineesCount(handle, server.getMembership(con, loginPrincipalHandle));
        }
        finally
        {
            if (con != null)
            {
                server.releaseConnection(con);
            }
            if (server.logger.isTraceEnabled())
            {
                endTrace("BackendSessionImpl.deleteContaineesCount", ts);
            }
        }

    }

    /**
     * This static select set is shared by every session, so it must not be changed after it is
     * built.
     */
    private static DbSelectSetFH notifSelectList =
        new DbSelectSetFH(new String []{"title", "create_date"}, new String []{"owner"}, true);

}
