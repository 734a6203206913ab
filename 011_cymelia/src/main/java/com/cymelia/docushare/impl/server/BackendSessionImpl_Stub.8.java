package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.query.DSQuery;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Map;

/**
 * Remote method forwarders: each forwarder hands its arguments to the
 * inherited remote reference, which is declared by RemoteStub, and casts the
 * result back to the declared return type.
 */
public final class BackendSessionImpl_Stub
    extends RemoteStub
    implements BackendSession, Backend
{

    private static Method $method_isSpaceEmpty_190;
    private static Method $method_leaveFederation_191;
    private static Method $method_linkDestinationInstances_192;
    private static Method $method_linkSourceInstances_193;
    private static Method $method_loadProperties_194;
    private static Method $method_lock_195;
    private static Method $method_logThis_196;
    private static Method $method_lookupPrincipalRemoteDN_197;
    private static Method $method_lookupUser_198;
    private static Method $method_lookupUsers_199;
    private static Method $method_makeRecordName_200;
    private static Method $method_mapUserTo_201;
    private static Method $method_mimeType_202;
    private static Method $method_mimeType_203;
    private static Method $method_modifyAclEntries_204;
    private static Method $method_modifyAclEntriesBackground_205;
    private static Method $method_modifyAclEntriesJob_206;
    private static Method $method_modifySchema_207;
    private static Method $method_moveContent_208;
    private static Method $method_orphanObjects_209;
    private static Method $method_orphanObjects_210;
    private static Method $method_orphanObjectsUsingSearch_211;
    private static Method $method_ownedContent_212;
    private static Method $method_ownedContent_213;
    private static Method $method_parseQueryXML_214;
    private static Method $method_publish_215;
    private static Method $method_reIndexHandles_216;
    private static Method $method_rebuildSearchIndex_217;
    private static Method $method_rebuildSearchIndexStatus_218;
    private static Method $method_rebuildXMLIndex_219;
    private static Method $method_rebuildXMLStatus_220;
    private static Method $method_receiveEvents_221;
    private static Method $method_receiveForwardedEvents_222;
    private static Method $method_recordPropertyChange_223;
    private static Method $method_recreateDocument_224;
    private static Method $method_recreateGroup_225;
    private static Method $method_recreateModifyData_226;

    public boolean isSpaceEmpty(DSHandle spaceHandle) throws DSException, RemoteException {
	try {
	    // The long constant is the hash that identifies this method to the server-side dispatcher;
	    // it must match the remote implementation's signature, so changing the parameter list
	    // without regenerating the stub makes calls fail at the server.
	    Boolean result = (Boolean) ref.invoke(this, $method_isSpaceEmpty_190, new Object[] {spaceHandle}, 3019188463225658829L);
	    // The server returns the primitive boolean boxed as a Boolean; unboxing here would throw
	    // NullPointerException if a null ever came back.
	    return result.booleanValue();
	} catch (RuntimeException e) {
	    // RuntimeExceptions pass through unchanged so unchecked failures keep their type and are
	    // not wrapped as unexpected.
	    throw e;
	} catch (RemoteException e) {
	    // RemoteException is rethrown before the broad Exception catch; without this ordering,
	    // transport failures would be wrapped in UnexpectedException instead of surfacing as
	    // themselves.
	    throw e;
	} catch (DSException e) {
	    // DSException is declared by the interface, so it is rethrown as is; its subclasses such
	    // as authorization or privilege failures are covered by this one clause.
	    throw e;
	} catch (Exception e) {
	    // Any checked exception not in the throws clause cannot propagate legally, so it is
	    // wrapped in UnexpectedException, which is itself a RemoteException and therefore allowed.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void leaveFederation() throws DSAdminPrivilegeException, DSException, RemoteException {
	try {
	    // A null argument array is passed for methods without parameters rather than an empty
	    // array.
	    ref.invoke(this, $method_leaveFederation_191, null, 1617001094478464805L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    // DSAdminPrivilegeException is declared separately, yet it is caught here through this
	    // DSException clause, which means it is a DSException subtype.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbResultIterator linkDestinationInstances(String handle, DSSelectSet selectSet) throws DSException, RemoteException {
	try {
	    // The cast assumes the server sends back a DbResultIterator or null; a different type
	    // would raise ClassCastException, which the RuntimeException clause rethrows unwrapped.
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_linkDestinationInstances_192, new Object[] {handle, selectSet}, 202243624424761505L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbResultIterator linkSourceInstances(String linkObj, DSSelectSet selectSet) throws DSException, RemoteException {
	try {
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_linkSourceInstances_193, new Object[] {linkObj, selectSet}, -2652772561510469527L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public Map loadProperties(DSHandle handle, DSSelectSet selectSet) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    Map $result = (Map) ref.invoke(this, $method_loadProperties_194, new Object[] {handle, selectSet}, 8794236900422661453L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void lock(DSHandle handle, DSHandle docHandle) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_lock_195, new Object[] {handle, docHandle}, 3740225393554362443L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void logThis(String msg, String id) throws RemoteException {
	try {
	    // This method declares only RemoteException, so there is no DSException clause, and any
	    // checked exception from the server ends up wrapped as unexpected.
	    ref.invoke(this, $method_logThis_196, new Object[] {msg, id}, -5747285812719523941L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSHandle lookupPrincipalRemoteDN(String distinguishedName, String guid) throws DSException, RemoteException {
	try {
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_lookupPrincipalRemoteDN_197, new Object[] {distinguishedName, guid}, -2454622287926256762L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSHandle lookupUser(String username, String domain) throws DSException, RemoteException {
	try {
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_lookupUser_198, new Object[] {username, domain}, -3586231278605040298L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSHandle[] lookupUsers(String username, String domain) throws DSException, RemoteException {
	try {
	    // Arrays come back as serialized copies, so changes made by the caller to the returned
	    // array are not seen by the server.
	    DSHandle[] $result = (DSHandle[]) ref.invoke(this, $method_lookupUsers_199, new Object[] {username, domain}, 2955648553703269750L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public String makeRecordName(DSHandle objectHandle) throws DSException, RemoteException {
	try {
	    String $result = (String) ref.invoke(this, $method_makeRecordName_200, new Object[] {objectHandle}, 2098436463287662355L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void mapUserTo(DSHandle luserHandle, DSHandle newHandle, DSServerID newServerID) throws DSAdminPrivilegeException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_mapUserTo_201, new Object[] {luserHandle, newHandle, newServerID}, 1834743549922110616L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * mimeType is overloaded; each overload has its own Method field and hash, so the server can
     * tell the one-argument and two-argument forms apart.
     */
    public String mimeType(DSContentElement contentElement) throws DSException, RemoteException {
	try {
	    String $result = (String) ref.invoke(this, $method_mimeType_202, new Object[] {contentElement}, 2317023675544381538L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public String mimeType(DSContentElement contentElement, boolean updateCE) throws DSException, RemoteException {
	try {
	    // Primitive arguments must be boxed to fit into the Object array; the server unboxes them
	    // back to match the declared boolean parameter.
	    String $result = (String) ref.invoke(this, $method_mimeType_203, new Object[] {contentElement, new Boolean(updateCE)}, -1296036150369182700L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void modifyAclEntries(DSHandle handle, DSAclEntry[] newEntries, DSAclEntry[] removeEntries, DSHandle[] removeAllHandles, boolean lockACL, boolean expand) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    // Argument order in this array must follow the declared parameter order exactly, because
	    // the server binds the values by position.
	    ref.invoke(this, $method_modifyAclEntries_204, new Object[] {handle, newEntries, removeEntries, removeAllHandles, new Boolean(lockACL), new Boolean(expand)}, -549001099816366792L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSBackgroundJobID modifyAclEntriesBackground(DSHandle handle, DSAclEntry[] newEntries, DSAclEntry[] removeEntries, DSHandle[] removeAllHandles, boolean lockACL, boolean expand, String folderList) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    // Same arguments as modifyAclEntries plus folderList; the result is a job identifier
	    // rather than void, so the work is done in the background on the server.
	    DSBackgroundJobID $result = (DSBackgroundJobID) ref.invoke(this, $method_modifyAclEntriesBackground_205, new Object[] {handle, newEntries, removeEntries, removeAllHandles, new Boolean(lockACL), new Boolean(expand), folderList}, -291790166735631566L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void modifyAclEntriesJob(DSHandle backendJobHandle, DSAclEntry[] newEntries, DSAclEntry[] removeEntries, DSHandle[] removeAllHandles, boolean lockACL, boolean expand) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_modifyAclEntriesJob_206, new Object[] {backendJobHandle, newEntries, removeEntries, removeAllHandles, new Boolean(lockACL), new Boolean(expand)}, 4433039345562597317L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSModifySchemaReport modifySchema(DbConnection.SchemaChangeElement[] elements) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    // DSInvalidLicenseException is declared but has no clause of its own; it reaches the
	    // caller through the DSException clause, so it must be a DSException subtype or it would
	    // be wrapped as unexpected.
	    DSModifySchemaReport $result = (DSModifySchemaReport) ref.invoke(this, $method_modifySchema_207, new Object[] {elements}, 2190316317051057528L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void moveContent(DSHandle documentHandle, int flag, Date newModDate) throws DSException, RemoteException {
	try {
	    // The int flag is boxed as an Integer for transport; the Date is sent as a serialized
	    // value, so the server works on its own copy.
	    ref.invoke(this, $method_moveContent_208, new Object[] {documentHandle, new Integer(flag), newModDate}, -2667715383713933244L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * orphanObjects is overloaded; the select-set form and the class-name form use separate Method
     * fields and hashes.
     */
    public DbResultIterator orphanObjects(DSSelectSet selectSet) throws DSException, RemoteException {
	try {
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_orphanObjects_209, new Object[] {selectSet}, 2411208822470170794L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbResultIterator orphanObjects(String classname, String[] someAttrs, DSSelectSet selectSet) throws DSException, RemoteException {
	try {
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_orphanObjects_210, new Object[] {classname, someAttrs, selectSet}, 1189436146159923836L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbResultIterator orphanObjectsUsingSearch(DSSelectSet selectSet) throws DSException, RemoteException {
	try {
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_orphanObjectsUsingSearch_211, new Object[] {selectSet}, -5449116080971508376L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbOwnedContentItem ownedContent(DSHandle handle) throws DSException, RemoteException {
	try {
	    DbOwnedContentItem $result = (DbOwnedContentItem) ref.invoke(this, $method_ownedContent_212, new Object[] {handle}, -4215862760883577632L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DbResultIterator ownedContent(String ownerOrCreator, DSSelectSet selectSet) throws DSException, RemoteException {
	try {
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_ownedContent_213, new Object[] {ownerOrCreator, selectSet}, 2131220029709966137L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSQuery parseQueryXML(String xmlQuery) throws DSException, DSInvalidLicenseException, RemoteException {
	try {
	    DSQuery $result = (DSQuery) ref.invoke(this, $method_parseQueryXML_214, new Object[] {xmlQuery}, -2481153476368247532L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void publish(DSHandle[] tocHandles, DSAclEntry[] newEntries, DSHandle ownerHandle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_publish_215, new Object[] {tocHandles, newEntries, ownerHandle}, -866113353299302480L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void reIndexHandles(DSHandle[] theHandles) throws DSException, RemoteException {
	try {
	    ref.invoke(this, $method_reIndexHandles_216, new Object[] {theHandles}, -7048986538526159630L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void rebuildSearchIndex() throws DSAdminPrivilegeException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_rebuildSearchIndex_217, null, 1833216854703905109L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSReindexAllStatus rebuildSearchIndexStatus() throws DSAdminPrivilegeException, DSException, RemoteException {
	try {
	    DSReindexAllStatus $result = (DSReindexAllStatus) ref.invoke(this, $method_rebuildSearchIndexStatus_218, null, 1749877700556609334L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void rebuildXMLIndex(DSHandle[] theHandles, int fullIndex) throws DSAdminPrivilegeException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_rebuildXMLIndex_219, new Object[] {theHandles, new Integer(fullIndex)}, 3194133027474486165L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSXMLIndexStatus rebuildXMLStatus() throws DSAdminPrivilegeException, DSException, RemoteException {
	try {
	    DSXMLIndexStatus $result = (DSXMLIndexStatus) ref.invoke(this, $method_rebuildXMLStatus_220, null, -1606801996049757990L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSEventObj[] receiveEvents(String serverID, int maxCount, long maxWaitTime) throws DSException, RemoteException {
	try {
	    // maxCount and maxWaitTime are boxed as Integer and Long; their units and limits are set
	    // by the server-side implementation, not by this stub.
	    DSEventObj[] $result = (DSEventObj[]) ref.invoke(this, $method_receiveEvents_221, new Object[] {serverID, new Integer(maxCount), new Long(maxWaitTime)}, -3006763908114088093L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSEventObj[] receiveForwardedEvents(String fromServerID, int maxCount) throws DSException, RemoteException {
	try {
	    DSEventObj[] $result = (DSEventObj[]) ref.invoke(this, $method_receiveForwardedEvents_222, new Object[] {fromServerID, new Integer(maxCount)}, 7184521732363527010L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void recordPropertyChange(String handles, DSHandle documentHandle, Map propertyMap) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_recordPropertyChange_223, new Object[] {handles, documentHandle, propertyMap}, 8719137381266417782L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSHandle recreateDocument(DSHandle pHandle, DSHandle localHandle, DSHandle remoteHandle, DbProperties commonPropMap, DbProperties userPropMap, DbProperties pageMap, DSContentElement[] peList, String locale, DSHandle domainHandle, DSDocumentPrincipalsBundle bundle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    // Ten arguments are packed in declared order; swapping any two handles of the same type
	    // would still compile and serialize but would reach the server in the wrong positions.
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_recreateDocument_224, new Object[] {pHandle, localHandle, remoteHandle, commonPropMap, userPropMap, pageMap, peList, locale, domainHandle, bundle}, 8766389793258052560L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public DSHandle recreateGroup(DSHandle pHandle, DbProperties commonPropMap, DSHandle localHandle, DSAclEntry[] aclEntries) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_recreateGroup_225, new Object[] {pHandle, commonPropMap, localHandle, aclEntries}, -2376844052911437698L);
	    return $result;
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void recreateModifyData(DSHandle pHandle, Date modDate, DSHandle creatorHandle) throws DSAuthorizationException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_recreateModifyData_226, new Object[] {pHandle, modDate, creatorHandle}, 618687514260210197L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
