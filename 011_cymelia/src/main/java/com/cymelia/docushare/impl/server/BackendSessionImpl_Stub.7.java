package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client-side proxy for a remote session. Each method packs its arguments into an Object array and
 * hands them to ref.invoke together with a Method handle and a 64-bit hash. The server uses the
 * hash, not the Java name, to pick the method, so overloads such as getRendition or instances only
 * stay apart through their distinct hashes.
 */
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {

    /**
     * One static Method handle per remote operation. The numeric suffix orders the handles and
     * tells overloads apart, for example getRendition_157 and getRendition_158. Each must be
     * paired with the hash used in the matching invoke call.
     */
    private static Method $method_getRMERecordType_151;
    private static Method $method_getRMObject_152;
    private static Method $method_getRMObjects_153;
    private static Method $method_getReceiverStatus_154;
    private static Method $method_getRecordTypeLabel_155;
    private static Method $method_getRecordTypes_156;
    private static Method $method_getRendition_157;
    private static Method $method_getRendition_158;
    private static Method $method_getRequiredPropDescsCount_159;
    private static Method $method_getResolvedObject_160;
    private static Method $method_getRootObjectCount_161;
    private static Method $method_getServer_162;
    private static Method $method_getSessionID_163;
    private static Method $method_getSortedDestinationCount_164;
    private static Method $method_getSourceCount_165;
    private static Method $method_getSources_166;
    private static Method $method_getSourcesLinkPairs_167;
    private static Method $method_getSourcesLinkPairsDeleted_168;
    private static Method $method_getSuccessorChain_169;
    private static Method $method_getSystemMode_170;
    private static Method $method_getTaxonomy_171;
    private static Method $method_getUniqueValues_172;
    private static Method $method_getUserLevelCount_173;
    private static Method $method_hasClassifications_174;
    private static Method $method_indexRecoveryAdd_175;
    private static Method $method_indexRecoveryGet_176;
    private static Method $method_indexRecoveryRemove_177;
    private static Method $method_instances_178;
    private static Method $method_instances_179;
    private static Method $method_instances_180;
    private static Method $method_isAdmin_181;
    private static Method $method_isClosed_182;
    private static Method $method_isDeletedObject_183;
    private static Method $method_isDestinationFrom_184;
    private static Method $method_isEnabled_185;
    private static Method $method_isExported_186;
    private static Method $method_isFederated_187;
    private static Method $method_isRootObject_188;
    private static Method $method_isSourceTo_189;

    public DSRMERecordType getRMERecordType(DSRMRecordType recordType)
            throws DSException, RemoteException {
        try {
            // The long literal is the hash of this exact method signature. If the parameter list
            // or return type changes, the hash must change with it, or the server will not
            // recognise the call.
            return (DSRMERecordType) ref.invoke(this, $method_getRMERecordType_151, new Object[]{recordType}, -6744346253499423114L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            // A checked exception that the interface does not declare cannot be rethrown as is, so
            // it is wrapped. Callers then see a RemoteException subtype with the original as its
            // cause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DSRMERecordObject getRMObject(String objectId)
            throws DSException, RemoteException {
        try {
            return (DSRMERecordObject) ref.invoke(this, $method_getRMObject_152, new Object[]{objectId}, -6263400829802490711L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DSRMERecordObjectIterator getRMObjects(String objectIds[])
            throws DSException, RemoteException {
        try {
            return (DSRMERecordObjectIterator) ref.invoke(this, $method_getRMObjects_153, new Object[]{objectIds}, -4097370917057697772L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DSReceiverStatus getReceiverStatus(String receiverId)
            throws DSException, RemoteException {
        try {
            return (DSReceiverStatus) ref.invoke(this, $method_getReceiverStatus_154, new Object[]{receiverId}, 4729453789831588787L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public String getRecordTypeLabel(DSRMRecordType recordType)
            throws DSException, RemoteException {
        try {
            return (String) ref.invoke(this, $method_getRecordTypeLabel_155, new Object[]{recordType}, -2026768976361332344L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DSRMRecordType[] getRecordTypes()
            throws DSException, RemoteException {
        try {
            // No-argument operations pass null instead of an empty array.
            return (DSRMRecordType[]) ref.invoke(this, $method_getRecordTypes_156, null, 1800916072510175565L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * The declared DSAuthorizationException and DSConversionException have no clause of their own.
     * They reach the caller unchanged only if they are DS exceptions; otherwise they are wrapped
     * below.
     */
    public DbResultItem getRendition(DSHandle handle, String name, String format, DSSelectSet selectSet)
            throws DSAuthorizationException, DSConversionException, DSException, RemoteException {
        try {
            return (DbResultItem) ref.invoke(this, $method_getRendition_157, new Object[]{handle, name, format, selectSet}, 6639320295499127818L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbResultItem getRendition(DSHandle handle, String name, String format, DSSelectSet selectSet, boolean option, DbProperties properties, String target)
            throws DSAuthorizationException, DSConversionException, DSException, RemoteException {
        try {
            // Primitive arguments must be boxed because invoke takes an Object array. Here the
            // boolean becomes a Boolean in the fifth slot, matching the parameter order.
            return (DbResultItem) ref.invoke(this, $method_getRendition_158, new Object[]{
                handle, name, format, selectSet, new Boolean(option), properties, target
            }, -6773212432577842736L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getRequiredPropDescsCount(DSRMRecordType recordType)
            throws DSException, RemoteException {
        try {
            // Primitive results come back boxed and are unboxed here. If the remote side returned
            // null, intValue would throw NullPointerException, which the RuntimeException clause
            // passes straight through.
            return ((Integer) ref.invoke(this, $method_getRequiredPropDescsCount_159, new Object[]{recordType}, -8317682488185830386L)).intValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbResultItem getResolvedObject(String name, String scopes[], String className, DSSelectSet selectSet)
            throws DSException, RemoteException {
        try {
            return (DbResultItem) ref.invoke(this, $method_getResolvedObject_160, new Object[]{name, scopes, className, selectSet}, 3547943871876809664L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getRootObjectCount(String className)
            throws DSException, RemoteException {
        try {
            return ((Integer) ref.invoke(this, $method_getRootObjectCount_161, new Object[]{className}, -8028981296652619892L)).intValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public BackendServer getServer()
            throws DSException, RemoteException {
        try {
            return (BackendServer) ref.invoke(this, $method_getServer_162, null, -2886948038255022525L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public long getSessionID()
            throws DSException, RemoteException {
        try {
            // The long result arrives as a Long and is unwrapped. For example, a boxed 42L yields
            // 42.
            return ((Long) ref.invoke(this, $method_getSessionID_163, null, 284722376001766080L)).longValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getSortedDestinationCount(DSHandle handle, String linkNames[], Date fromDate, Date toDate, DSSortSpec sortSpecs[])
            throws DSException, RemoteException {
        try {
            // Argument order in the array must match the declared parameter order exactly,
            // including the two Date bounds and the sort-spec array.
            return ((Integer) ref.invoke(this, $method_getSortedDestinationCount_164, new Object[]{
                handle, linkNames, fromDate, toDate, sortSpecs
            }, 7897354178038520441L)).intValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getSourceCount(String linkName, DSHandle handle, boolean option)
            throws DSAuthorizationException, DSException, RemoteException {
        try {
            // The boolean option is boxed in place in the third position.
            return ((Integer) ref.invoke(this, $method_getSourceCount_165, new Object[]{linkName, handle, new Boolean(
                option)}, -3740312327989900472L)).intValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbResultIterator getSources(String linkNames[], DSHandle handle, boolean option, DSSelectSet selectSet)
            throws DSAuthorizationException, DSException, RemoteException {
        try {
            return (DbResultIterator) ref.invoke(this, $method_getSources_166, new Object[]{
                linkNames, handle, new Boolean(option), selectSet
            }, -3888936402790644082L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbResultIterator getSourcesLinkPairs(DSHandle handles[], String linkNames[], boolean option, String linkProps[], DSSelectSet selectSet)
            throws DSAuthorizationException, DSException, RemoteException {
        try {
            return (DbResultIterator) ref.invoke(this, $method_getSourcesLinkPairs_167, new Object[]{
                handles, linkNames, new Boolean(option), linkProps, selectSet
            }, 296479984555805264L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbResultIterator getSourcesLinkPairsDeleted(DSHandle handles[], String linkNames[], boolean option, boolean deleted, String linkProps[], DSSelectSet selectSet)
            throws DSAuthorizationException, DSException, RemoteException {
        try {
            // Two booleans are boxed side by side. Swapping option and deleted would still compile
            // but send them in the wrong order.
            return (DbResultIterator) ref.invoke(this, $method_getSourcesLinkPairsDeleted_168, new Object[]{
                handles, linkNames, new Boolean(option), new Boolean(deleted), linkProps, selectSet
            }, 1604066253532102435L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DSRMERecordObjectIterator getSuccessorChain(String objectId)
            throws DSException, RemoteException {
        try {
            return (DSRMERecordObjectIterator) ref.invoke(this, $method_getSuccessorChain_169, new Object[]{objectId}, 3188010531335333688L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getSystemMode()
            throws DSException, RemoteException {
        try {
            return ((Integer) ref.invoke(this, $method_getSystemMode_170, null, -408501517922610533L)).intValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DSRMETaxonomyIterator getTaxonomy(DSRMComponentID componentId, int depth, boolean option1, boolean option2, boolean option3, DSRMRecordType recordTypes[])
            throws DSException, RemoteException {
        try {
            // Depth is boxed as an Integer and the three flags as Booleans, in declaration order,
            // followed by the record-type array.
            return (DSRMETaxonomyIterator) ref.invoke(this, $method_getTaxonomy_171, new Object[]{
                componentId, new Integer(depth), new Boolean(option1), new Boolean(option2), new Boolean(option3), recordTypes
            }, -21591433975411228L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public ArrayList getUniqueValues(String className, String propName, int max, boolean option)
            throws DSException, RemoteException {
        try {
            // The max limit travels as an Integer. The method returns whatever ArrayList the
            // server sends back, cast without further checks.
            return (ArrayList) ref.invoke(this, $method_getUniqueValues_172, new Object[]{className, propName, new Integer(max), new Boolean(
                option)}, -2844899124506352357L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public int getUserLevelCount(String name, boolean option)
            throws DSException, RemoteException {
        try {
            return ((Integer) ref.invoke(this, $method_getUserLevelCount_173, new Object[]{name, new Boolean(option)}, 3623430720350950529L)).intValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean hasClassifications()
            throws DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_hasClassifications_174, null, -1260287723763697577L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void indexRecoveryAdd(DSHandle handle, String action, String indexName, Date date)
            throws DSException, RemoteException {
        try {
            // A void operation. The invoke result is ignored, and only exceptions report a
            // failure.
            ref.invoke(this, $method_indexRecoveryAdd_175, new Object[]{handle, action, indexName, date}, -4353970806408847570L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public List indexRecoveryGet()
            throws DSException, RemoteException {
        try {
            return (List) ref.invoke(this, $method_indexRecoveryGet_176, null, -4747631830410105555L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public void indexRecoveryRemove(List list)
            throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_indexRecoveryRemove_177, new Object[]{list}, -6660795472294658543L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbInstancesIterator instances(String className, DSSelectSet selectSet, int count, String key, Object value)
            throws DSException, RemoteException {
        try {
            return (DbInstancesIterator) ref.invoke(this, $method_instances_178, new Object[]{
                className, selectSet, new Integer(count), key, value
            }, 4373474151534774066L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbInstancesIterator instances(String className, String condition, DSSelectSet selectSet, int first, int count, long id)
            throws DSException, RemoteException {
        try {
            // The first and count integers and the long id are boxed in place. This overload is
            // told apart from the other instances variants by its own hash and Method handle.
            return (DbInstancesIterator) ref.invoke(this, $method_instances_179, new Object[]{
                className, condition, selectSet, new Integer(first), new Integer(count), new Long(id)
            }, -9177033972449295577L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public DbInstancesIterator instances(String className, String condition, DSSelectSet selectSet, int first, String query, Object params[], int count, long id)
            throws DSException, RemoteException {
        try {
            // The longest instances overload. The query and its params array sit between first and
            // count, so positions differ from the shorter overload.
            return (DbInstancesIterator) ref.invoke(this, $method_instances_180, new Object[]{
                className, condition, selectSet, new Integer(first), query, params, new Integer(count), new Long(id)
            }, -5613373734045711727L);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isAdmin(DSHandle handle, int level)
            throws DSException, RemoteException {
        try {
            // The level int is boxed as an Integer. The Boolean reply is unboxed, and a null reply
            // would throw NullPointerException.
            return ((Boolean) ref.invoke(this, $method_isAdmin_181, new Object[]{handle, new Integer(level)}, -73543894097846322L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isClosed()
            throws DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isClosed_182, null, -5246290278107809943L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isDeletedObject(DSHandle handle)
            throws DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isDeletedObject_183, new Object[]{handle}, 3428671540039445724L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isDestinationFrom(String linkName, DSHandle handle, DSHandle otherHandle)
            throws DSAuthorizationException, DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isDestinationFrom_184, new Object[]{linkName, handle, otherHandle}, 1678882401758411277L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isEnabled(long feature)
            throws DSException, RemoteException {
        try {
            // The long feature value is boxed as a Long before sending.
            return ((Boolean) ref.invoke(this, $method_isEnabled_185, new Object[]{new Long(feature)}, 7505046576508969198L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * This method declares only RemoteException, so there is no DSException clause. A DSException
     * raised here would fall into the final clause and be wrapped as UnexpectedException.
     */
    public boolean isExported()
            throws RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isExported_186, null, 2593304445733294379L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isFederated()
            throws DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isFederated_187, null, -5525775438645914064L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isRootObject(DSHandle handle, String className)
            throws DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isRootObject_188, new Object[]{handle, className}, -5579056827083812798L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public boolean isSourceTo(String linkName, DSHandle handle, DSHandle otherHandle)
            throws DSAuthorizationException, DSException, RemoteException {
        try {
            return ((Boolean) ref.invoke(this, $method_isSourceTo_189, new Object[]{linkName, handle, otherHandle}, -7629970182022671976L)).booleanValue();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (DSException dsexception) {
            throw dsexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
}
