package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Map;

/**
 * Client-side RMI stub that serves as both BackendSession and Backend. Each method packs its
 * arguments into an Object array and hands them to the inherited remote reference with a
 * per-method hash. The result is cast back to the declared return type, and every method uses the
 * same exception-translation pattern.
 */
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {

    // methods from remote interfaces

    // implementation of createRendition(DbProperties, DSContentElement[], DSHandle)
    public DSHandle createRendition(DbProperties dbProperties, DSContentElement[] dSContentElements, DSHandle dSHandle)
	throws DSAuthorizationException, DSException, DSInvalidLicenseException, DSLockException, RemoteException
    {
	try {
	    // The long literal is the method hash that RemoteRef.invoke sends so the server can pick
	    // the remote method. It must match the hash the server computes for the same signature, so
	    // changing the parameter list or return type of createRendition without changing this
	    // value makes the call fail on the server side.
	    return (DSHandle)ref.invoke(this, $method_createRendition_38, new java.lang.Object[] {dbProperties, dSContentElements, dSHandle}, 7329227535081860415L);
	} catch (RuntimeException e) {
	    // The catch order matters: RuntimeException and RemoteException are rethrown first so the
	    // final catch of Exception never wraps them. Moving the Exception clause higher would turn
	    // ordinary failures into UnexpectedException.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (DSException e) {
	    // DSException and its declared subtypes pass through unchanged, so
	    // DSAuthorizationException, DSLockException and DSInvalidLicenseException reach the caller
	    // with their own types.
	    throw e;
	} catch (Exception e) {
	    // Any checked exception that reaches this point is not in the declared throws list.
	    // Wrapping it in UnexpectedException, a RemoteException subtype, lets callers handle it
	    // through the RemoteException they already catch instead of getting an undeclared checked
	    // exception.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of createSpace(String, boolean, DSCreateCommandDesc[])
    public DSCompoundCreateReport createSpace(java.lang.String string, boolean booleanValue, DSCreateCommandDesc[] dSCreateCommandDescs)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    // The primitive boolean is boxed because invoke takes only Object arguments. The server
	    // unboxes it by position, so the order of the array elements must follow the parameter
	    // order.
	    return (DSCompoundCreateReport)ref.invoke(this, $method_createSpace_39, new java.lang.Object[] {string, new java.lang.Boolean(booleanValue), dSCreateCommandDescs}, -7083045374710681156L);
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

    // implementation of createUser(DbProperties, String, String, String)
    public DSHandle createUser(DbProperties dbProperties, java.lang.String string, java.lang.String string1, java.lang.String string2)
	throws DSAuthenticationException, DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException
    {
	try {
	    return (DSHandle)ref.invoke(this, $method_createUser_40, new java.lang.Object[] {dbProperties, string, string1, string2}, -3579053184687549018L);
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

    // implementation of createVersion(DbProperties, DbProperties, DSContentElement[], String, DSHandle, DSAclEntry[])
    public DSHandle createVersion(DbProperties dbProperties, DbProperties dbProperties1, DSContentElement[] dSContentElements, java.lang.String string, DSHandle dSHandle, DSAclEntry[] dSAclEntrys)
	throws DSAuthorizationException, DSException, DSInvalidLicenseException, DSLockException, RemoteException
    {
	try {
	    return (DSHandle)ref.invoke(this, $method_createVersion_41, new java.lang.Object[] {dbProperties, dbProperties1, dSContentElements, string, dSHandle, dSAclEntrys}, 3475850269538970381L);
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

    // implementation of createWorkspace(DbProperties, String, DSHandle, DSHandle, DSHandle, DSAclEntry[])
    public DSHandle createWorkspace(DbProperties dbProperties, java.lang.String string, DSHandle dSHandle, DSHandle dSHandle1, DSHandle dSHandle2, DSAclEntry[] dSAclEntrys)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    return (DSHandle)ref.invoke(this, $method_createWorkspace_42, new java.lang.Object[] {dbProperties, string, dSHandle, dSHandle1, dSHandle2, dSAclEntrys}, -1217690425496449502L);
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

    // implementation of declareRecord(DSHandle, DSRMComponentID, DSRMRecordType, Map, boolean, boolean)
    public java.lang.String declareRecord(DSHandle dSHandle, DSRMComponentID dSRMComponentID, DSRMRecordType dSRMRecordType, java.util.Map map, boolean booleanValue, boolean flag)
	throws DSException, RemoteException
    {
	try {
	    // Both boolean parameters are boxed separately, in the same order as the declaration,
	    // because the server unpacks them by position.
	    return (String)ref.invoke(this, $method_declareRecord_43, new java.lang.Object[] {dSHandle, dSRMComponentID, dSRMRecordType, map, new java.lang.Boolean(booleanValue), new java.lang.Boolean(flag)}, -4439656991958613270L);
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

    // implementation of deleteContaineesCount(DSHandle)
    public int[] deleteContaineesCount(DSHandle dSHandle)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    return (int [])ref.invoke(this, $method_deleteContaineesCount_44, new java.lang.Object[] {dSHandle}, -4065400951423187103L);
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

    // implementation of deleteFederation()
    public void deleteFederation()
	throws DSAdminPrivilegeException, DSException, RemoteException
    {
	try {
	    // A method with no parameters passes null instead of an empty array. The hash alone
	    // identifies the method on the server.
	    ref.invoke(this, $method_deleteFederation_45, null, -8092828601364208616L);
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

    // implementation of deleteObjects(DSHandle[], DSSelectSet, boolean)
    public DbDeleteReport deleteObjects(DSHandle[] dSHandles, DSSelectSet dSSelectSet, boolean booleanValue)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    // Calls to the server go through the same reference for every method here. A failure in
	    // transport surfaces as RemoteException, and a failure in the server's logic surfaces as
	    // DSException.
	    return (DbDeleteReport) ref.invoke(this, $method_deleteObjects_46, new java.lang.Object[] {dSHandles, dSSelectSet, new java.lang.Boolean(booleanValue)}, 6106541272691595894L);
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

    //implementation of deleteUserAndObjectsBackground(DSHandle, String)
    public com.cymelia.docushare.DSBackgroundJobID deleteUserAndObjectsBackground(DSHandle dSHandle, java.lang.String string)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    // Returns a job identifier right away. The work it names runs on the server, and the
	    // identifier can later be passed to the background-job methods of this stub.
	    return (DSBackgroundJobID) ref.invoke(this, $method_deleteUserAndObjectsBackground_47, new java.lang.Object[] {dSHandle, string}, 5056171900623469325L);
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

    //implementation of deleteUserAndObjectsJob(DSHandle)
    public void deleteUserAndObjectsJob(DSHandle dSHandle)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_deleteUserAndObjectsJob_48, new java.lang.Object[] {dSHandle}, 8076502728672685840L);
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

    //implementation of deleteUserAndReassignObjectsBackground(DSHandle, DSHandle, String)
    public com.cymelia.docushare.DSBackgroundJobID deleteUserAndReassignObjectsBackground(DSHandle dSHandle, DSHandle dSHandle1, java.lang.String string)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    return (DSBackgroundJobID) ref.invoke(this, $method_deleteUserAndReassignObjectsBackground_49, new java.lang.Object[] {dSHandle, dSHandle1, string}, 3534471373316958464L);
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

    //implementation of deleteUserAndReassignObjectsJob(DSHandle, DSHandle)
    public void deleteUserAndReassignObjectsJob(DSHandle dSHandle, DSHandle dSHandle1)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_deleteUserAndReassignObjectsJob_50, new java.lang.Object[] {dSHandle, dSHandle1}, 4797822151846284220L);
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

    //implementation of deletedObjects(DSSelectSet)
    public DbResultIterator deletedObjects(DSSelectSet dSSelectSet)
	throws DSException, RemoteException
    {
	try {
	    return (DbResultIterator) ref.invoke(this, $method_deletedObjects_51, new java.lang.Object[] {dSSelectSet}, -5575412572245891993L);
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

    //implementation of destroyBackgroundJob(DSBackgroundJobID)
    public void destroyBackgroundJob(DSBackgroundJobID dSBackgroundJobID)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_destroyBackgroundJob_52, new java.lang.Object[] {dSBackgroundJobID}, -8373594577541788998L);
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

    //implementation of destroyNamedEventQueue(String)
    public void destroyNamedEventQueue(java.lang.String string)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException
    {
	try {
	    ref.invoke(this, $method_destroyNamedEventQueue_53, new java.lang.Object[] {string}, 4241012446092816579L);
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

    //implementation of destroyRecord(String, String, ACLAdvice)
    public void destroyRecord(java.lang.String string, java.lang.String string1, ACLAdvice aCLAdvice)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_destroyRecord_54, new java.lang.Object[] {string, string1, aCLAdvice}, 4460425607415323871L);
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

    //implementation of destroyUserBackgroundJob(DSBackgroundJobID)
    public void destroyUserBackgroundJob(DSBackgroundJobID dSBackgroundJobID)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_destroyUserBackgroundJob_55, new java.lang.Object[] {dSBackgroundJobID}, 478208989621843778L);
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

    //implementation of dropEvents(String, int)
    public int dropEvents(java.lang.String string, int intValue)
	throws DSException, RemoteException
    {
	try {
	    // The returned Integer is unboxed here. If the remote side returns null, intValue() throws
	    // NullPointerException, which is caught and rethrown as a RuntimeException, not wrapped.
	    return ((Integer) ref.invoke(this, $method_dropEvents_56, new java.lang.Object[] {string, new Integer(intValue)}, -5846407355663089367L)).intValue();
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

    // implementation of eatMemory(double, long)
    public void eatMemory(double doubleValue, long longValue)
	throws DSException, RemoteException
    {
	try {
	    // The double and long are boxed in parameter order. The server reads them back by
	    // position, so swapping them changes which value lands in which parameter.
	    ref.invoke(this, $method_eatMemory_57, new java.lang.Object[] {new Double(doubleValue), new Long(longValue)}, -8453015449981843743L);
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

    //implementation of emitCustomEvent(DSCustomEvent)
    public void emitCustomEvent(DSCustomEvent dSCustomEvent)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_emitCustomEvent_58, new java.lang.Object[] {dSCustomEvent}, 4133400215124545809L);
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

    //implementation of enableConnectionUsageItems(boolean)
    public void enableConnectionUsageItems(boolean booleanValue)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_enableConnectionUsageItems_59, new java.lang.Object[] {new java.lang.Boolean(booleanValue)}, 5868577052421563926L);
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

    //implementation of enableJoinFederation(DSServerID, String)
    public void enableJoinFederation(DSServerID dSServerID, java.lang.String string)
	throws DSAdminPrivilegeException, DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_enableJoinFederation_60, new java.lang.Object[] {dSServerID, string}, -7447277773900678233L);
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

    //implementation of exportContent(DSHandle[], String, boolean)
    public int exportContent(DSHandle[] dSHandles, java.lang.String string, boolean booleanValue)
	throws DSException, RemoteException
    {
	try {
	    // The boolean is boxed as the last array element to match the third parameter, and the
	    // Integer result is unboxed on return.
	    return ((Integer) ref.invoke(this, $method_exportContent_61, new java.lang.Object[] {dSHandles, string, new java.lang.Boolean(booleanValue)}, -3134347030882068301L)).intValue();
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

    //implementation of expungeObjects(DSHandle[], DSSelectSet, boolean)
    public DbDeleteReport expungeObjects(DSHandle[] dSHandles, DSSelectSet dSSelectSet, boolean booleanValue)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    return (DbDeleteReport) ref.invoke(this, $method_expungeObjects_62, new java.lang.Object[] {dSHandles, dSSelectSet, new java.lang.Boolean(booleanValue)}, -3303101456225978349L);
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

    //implementation of forwardEvent(String, DSEventObj)
    public void forwardEvent(java.lang.String string, DSEventObj dSEventObj)
	throws DSException, RemoteException
    {
	try {
	    ref.invoke(this, $method_forwardEvent_63, new java.lang.Object[] {string, dSEventObj}, 970391847928042660L);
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

    //implementation of getAccessCountWithin(DSHandle[], DSHandle[], int[], Date, Date)
    public int getAccessCountWithin(DSHandle[] dSHandles, DSHandle[] dSHandles1, int[] ints, java.util.Date date, java.util.Date date1)
	throws DSException, RemoteException
    {
	try {
	    // Both Date arguments travel as objects, so null can be passed through. How null is
	    // handled is up to the server.
	    return ((Integer) ref.invoke(this, $method_getAccessCountWithin_64, new java.lang.Object[] {dSHandles, dSHandles1, ints, date, date1}, 828800822180892251L)).intValue();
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

    //implementation of getAccessDataWithin(DSHandle[], DSHandle[], int[], Date, Date, int, boolean, String[])
    public DSAccessItemImpl[] getAccessDataWithin(DSHandle[] dSHandles, DSHandle[] dSHandles1, int[] ints, java.util.Date date, java.util.Date date1, int intValue, boolean booleanValue, java.lang.String[] string)
	throws DSException, RemoteException
    {
	try {
	    // There are eight arguments, two of them boxed primitives. Their positions in the array
	    // must match the signature that the hash 4655361252747652995L was computed from.
	    return (DSAccessItemImpl[] )ref.invoke(this, $method_getAccessDataWithin_65, new java.lang.Object[] {dSHandles, dSHandles1, ints, date, date1, new Integer(intValue), new Boolean(booleanValue), string}, 4655361252747652995L);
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

    //implementation of getAclEntries(DSHandle)
    public DSAclEntry[] getAclEntries(DSHandle dSHandle)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    // This overload takes a single handle, and the overload below takes an array. They are
	    // told apart by their different Method objects and hashes, not by name.
	    return (DSAclEntry[]) ref.invoke(this, $method_getAclEntries_66, new java.lang.Object[] {dSHandle}, -8169760127745717625L);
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

    //implementation of getAclEntries(DSHandle[])
    public java.util.Map getAclEntries(DSHandle[] dSHandles)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    // The array overload returns a Map. Its hash differs from the single-handle overload, so
	    // each overload reaches its own server method even though both share the name.
	    return (Map) ref.invoke(this, $method_getAclEntries_67, new java.lang.Object[] {dSHandles}, 1903721716541737766L);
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

    //implementation of getAdminContact(DSServerID)
    public java.util.Map getAdminContact(DSServerID dSServerID)
	throws DSException, RemoteException
    {
	try {
	    return (Map) ref.invoke(this, $method_getAdminContact_68, new java.lang.Object[] {dSServerID}, 4563387027696585142L);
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

    //implementation of getAllFederationMembers()
    public com.cymelia.docushare.federated.DSSiteInfo[] getAllFederationMembers()
	throws DSException, RemoteException
    {
	try {
	    // The cast to DSSiteInfo[] throws ClassCastException if the server returns any other type.
	    // That ClassCastException is rethrown unchanged by the RuntimeException clause.
	    return (DSSiteInfo[]) ref.invoke(this, $method_getAllFederationMembers_69, null, 5562217717368902550L);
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

    //implementation of getAlternateRepositoryRoot(int)
    public java.lang.String getAlternateRepositoryRoot(int intValue)
	throws DSException, RemoteException
    {
	try {
	    // The int index is boxed into an Integer because invoke takes only Object arguments.
	    return (String) ref.invoke(this, $method_getAlternateRepositoryRoot_70, new java.lang.Object[] {new java.lang.Integer(intValue)}, -1979530860275107316L);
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

    //implementation of getAncestorSources(DSHandle, String, DSSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getAncestorSources(DSHandle dSHandle, java.lang.String string, com.cymelia.docushare.DSSelectSet dSSelectSet)
	throws DSAuthorizationException, DSException, RemoteException
    {
	try {
	    return (DbResultIterator) ref.invoke(this, $method_getAncestorSources_71, new java.lang.Object[] {dSHandle, string, dSSelectSet}, 7842033197305909918L);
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

    //implementation of getApplicants()
    public com.cymelia.docushare.DSServerID[] getApplicants()
	throws DSAdminPrivilegeException, DSException, RemoteException
    {
	try {
	    // A DSAdminPrivilegeException from the server is passed through the DSException clause,
	    // keeping its own type for the caller.
	    return ( DSServerID[]) ref.invoke(this, $method_getApplicants_72, null, -5121289235963296800L);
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

    //implementation of getBackgroundJobCount()
    public int getBackgroundJobCount()
	throws DSException, RemoteException
    {
	try {
	    // This call takes no arguments, so null is passed. The Integer result is unboxed, and a
	    // null result ends in NullPointerException.
	    return ((Integer) ref.invoke(this, $method_getBackgroundJobCount_73, null, 1642386144900102187L)).intValue();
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

    // static fields
    private static Method $method_createRendition_38;
    /**
     * One reflective Method per remote operation. Each call site passes its field to invoke
     * together with that operation's hash, so a field and its hash must always refer to the same
     * signature.
     */
    private static Method $method_createSpace_39;
    private static Method $method_createUser_40;
    private static Method $method_createVersion_41;
    private static Method $method_createWorkspace_42;
    private static Method $method_declareRecord_43;
    private static Method $method_deleteContaineesCount_44;
    private static Method $method_deleteFederation_45;
    private static Method $method_deleteObjects_46;
    private static Method $method_deleteUserAndObjectsBackground_47;
    private static Method $method_deleteUserAndObjectsJob_48;
    private static Method $method_deleteUserAndReassignObjectsBackground_49;
    private static Method $method_deleteUserAndReassignObjectsJob_50;
    private static Method $method_deletedObjects_51;
    private static Method $method_destroyBackgroundJob_52;
    private static Method $method_destroyNamedEventQueue_53;
    private static Method $method_destroyRecord_54;
    private static Method $method_destroyUserBackgroundJob_55;
    private static Method $method_dropEvents_56;
    private static Method $method_eatMemory_57;
    private static Method $method_emitCustomEvent_58;
    private static Method $method_enableConnectionUsageItems_59;
    private static Method $method_enableJoinFederation_60;
    private static Method $method_exportContent_61;
    private static Method $method_expungeObjects_62;
    private static Method $method_forwardEvent_63;
    private static Method $method_getAccessCountWithin_64;
    private static Method $method_getAccessDataWithin_65;
    private static Method $method_getAclEntries_66;
    /**
     * This is a separate field from the one above because getAclEntries is overloaded: one
     * overload takes a handle, the other a handle array.
     */
    private static Method $method_getAclEntries_67;
    private static Method $method_getAdminContact_68;
    private static Method $method_getAllFederationMembers_69;
    private static Method $method_getAlternateRepositoryRoot_70;
    private static Method $method_getAncestorSources_71;
    private static Method $method_getApplicants_72;
    private static Method $method_getBackgroundJobCount_73;

}
