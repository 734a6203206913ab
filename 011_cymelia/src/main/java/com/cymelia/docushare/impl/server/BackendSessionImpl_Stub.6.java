package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Client-side RMI stub: each method forwards its call to the remote BackendSession through the
 * inherited ref and rethrows its failures. The class is final and holds no state of its own
 * besides the shared Method handles, so one instance can be handed to any caller that expects
 * BackendSession or Backend.
 */
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {
    /**
     * Every Method field is passed to ref.invoke so the remote reference knows which operation is
     * meant. The numeric suffixes only keep overloads apart, as with the two getInstanceCount and
     * three getObject fields. Nothing in this class assigns these fields, so they must be set
     * before any method is called; otherwise invoke receives a null Method.
     */
    private static Method $method_getEnabledLimit_111;
    private static Method $method_getEventRemainingCapacity_112;
    private static Method $method_getExportTargetNames_113;
    private static Method $method_getFederationMembers_114;
    private static Method $method_getGroups_115;
    private static Method $method_getHandlesFromRMInstanceHandle_116;
    private static Method $method_getHighlightedStream_117;
    private static Method $method_getIDFromPath_118;
    private static Method $method_getInstanceCount_119;
    /**
     * This is a separate field from _119 because getInstanceCount is overloaded. Each overload
     * needs its own Method and its own hash, or the server would dispatch to the wrong signature.
     */
    private static Method $method_getInstanceCount_120;
    private static Method $method_getInstanceCountsALL_121;
    private static Method $method_getInstancePropDescs_122;
    private static Method $method_getLabelLanguages_123;
    private static Method $method_getLegalRecordTypes_124;
    private static Method $method_getLicenseKey_125;
    private static Method $method_getLinkDestinationsDeleted_126;
    private static Method $method_getLinkSourcesDeleted_127;
    private static Method $method_getLocale_128;
    private static Method $method_getLoginPrincipalHandle_129;
    private static Method $method_getLoginPrincipalUserLevel_130;
    private static Method $method_getMappableUsers_131;
    private static Method $method_getMappedHandles_132;
    private static Method $method_getObject_133;
    private static Method $method_getObject_134;
    private static Method $method_getObject_135;
    private static Method $method_getObjects_136;
    private static Method $method_getObjects_137;
    private static Method $method_getOrphanObjectCount_138;
    private static Method $method_getOrphanObjectCount_139;
    private static Method $method_getOwnedObjects_140;
    private static Method $method_getPathFromID_141;
    private static Method $method_getPermissions_142;
    private static Method $method_getPreferredFileNames_143;
    private static Method $method_getPrivateInstancePropUsers_144;
    private static Method $method_getPropDescs_145;
    private static Method $method_getPropDescsDeclare_146;
    private static Method $method_getPropertyMapping_147;
    private static Method $method_getQueueInfo_148;
    private static Method $method_getQueuedEventCount_149;
    private static Method $method_getQueuedEvents_150;

    /**
     * Primitive arguments cannot go into the Object[] directly, so the long is boxed as a Long.
     * The server unboxes it against the declared signature, so the wrapper type must stay Long and
     * not become Integer, even for small values.
     */
    public int getEnabledLimit(long j) throws RemoteException, DSException {
        try {
            // The long literal is the method hash that identifies this exact signature on the
            // wire. It must match the server's value for the same method. A changed parameter list
            // needs a new hash, or the call fails to dispatch. The remote side returns the int as
            // an Integer, so the cast and intValue() fail with an exception if the result is null.
            return ((Integer) this.ref.invoke(this, $method_getEnabledLimit_111, new Object[]{new Long(j)}, -6090261443302364447L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            // Any checked exception that the signature does not declare is wrapped here. This
            // keeps the method's throws clause truthful, and callers see such failures as a
            // RemoteException subtype.
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * No-argument calls pass null instead of an empty Object[] as the parameter array. Every
     * parameterless method in this stub follows the same convention.
     */
    public DSEventRemainingCapacity[] getEventRemainingCapacity() throws RemoteException, DSException {
        try {
            return (DSEventRemainingCapacity[]) this.ref.invoke(this, $method_getEventRemainingCapacity_112, null, -7725121385547734051L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public String[] getExportTargetNames() throws RemoteException, DSException {
        try {
            return (String[]) this.ref.invoke(this, $method_getExportTargetNames_113, null, 3231603769705036133L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSServerID[] getFederationMembers() throws RemoteException, DSException {
        try {
            return (DSServerID[]) this.ref.invoke(this, $method_getFederationMembers_114, null, 3131448985260579802L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The signature declares DSAuthorizationException, but no separate catch clause exists for it.
     * It is rethrown through the DSException clause, which only works while
     * DSAuthorizationException is a DSException subtype. Otherwise it would fall into the generic
     * clause and be wrapped.
     */
    public DbResultIterator getGroups(DSHandle dSHandle, DSSelectSet dSSelectSet) throws RemoteException, DSAuthorizationException, DSException {
        try {
            // The iterator comes back through RMI, so the caller gets whatever the server
            // serialised or exported for it. Argument order in the array must follow the declared
            // parameter order.
            return (DbResultIterator) this.ref.invoke(this, $method_getGroups_115, new Object[]{dSHandle, dSSelectSet}, -510041374168655367L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    public DSHandle[] getHandlesFromRMInstanceHandle(String str) throws RemoteException, DSException {
        try {
            return (DSHandle[]) this.ref.invoke(this, $method_getHandlesFromRMInstanceHandle_116, new Object[]{str}, -2517135077424378285L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSContentElement getHighlightedStream(DSQuery dSQuery, DSHandle dSHandle) throws RemoteException, DSException {
        try {
            return (DSContentElement) this.ref.invoke(this, $method_getHighlightedStream_117, new Object[]{dSQuery, dSHandle}, 993030208036331961L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public String getIDFromPath(String str) throws RemoteException, DSException {
        try {
            return (String) this.ref.invoke(this, $method_getIDFromPath_118, new Object[]{str}, 5258265439568949018L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The objArr parameter travels as one element of the argument array, not spread out. A null
     * array is sent as a single null argument.
     */
    public int getInstanceCount(String str, String str2, Object[] objArr) throws RemoteException, DSException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getInstanceCount_119, new Object[]{str, str2, objArr}, 3933879870426088463L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Both flags are boxed as Boolean in parameter order, so z ends up at index 1 and z2 at index
     * 2. Swapping them in the array would silently swap their meaning on the server.
     */
    public int getInstanceCount(String str, boolean z, boolean z2) throws RemoteException, DSException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getInstanceCount_120, new Object[]{str, new Boolean(z), new Boolean(z2)}, -6054187895383051999L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSClassCount[] getInstanceCountsALL() throws RemoteException, DSException {
        try {
            return (DSClassCount[]) this.ref.invoke(this, $method_getInstanceCountsALL_121, null, -5590119656471076819L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSPropDesc[] getInstancePropDescs(DSHandle dSHandle, DSHandle dSHandle2) throws RemoteException, DSException {
        try {
            return (DSPropDesc[]) this.ref.invoke(this, $method_getInstancePropDescs_122, new Object[]{dSHandle, dSHandle2}, -4383082996203640209L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public String[] getLabelLanguages() throws RemoteException, DSException {
        try {
            return (String[]) this.ref.invoke(this, $method_getLabelLanguages_123, null, 2820345605555174354L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSRMRecordType[] getLegalRecordTypes(DSRMComponentID dSRMComponentID) throws RemoteException, DSException {
        try {
            return (DSRMRecordType[]) this.ref.invoke(this, $method_getLegalRecordTypes_124, new Object[]{dSRMComponentID}, 9148325960862984973L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * This returns whatever string the remote session sends back. It may be null, and the cast
     * passes null through.
     */
    public String getLicenseKey() throws RemoteException, DSException {
        try {
            return (String) this.ref.invoke(this, $method_getLicenseKey_125, null, 3938568649335988577L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DbResultIterator getLinkDestinationsDeleted(DSHandle dSHandle, String[] strArr, DSSelectSet dSSelectSet) throws RemoteException, DSException {
        try {
            return (DbResultIterator) this.ref.invoke(this, $method_getLinkDestinationsDeleted_126, new Object[]{dSHandle, strArr, dSSelectSet}, -6775295325656027397L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DbResultIterator getLinkSourcesDeleted(DSHandle dSHandle, String[] strArr, DSSelectSet dSSelectSet) throws RemoteException, DSException {
        try {
            return (DbResultIterator) this.ref.invoke(this, $method_getLinkSourcesDeleted_127, new Object[]{dSHandle, strArr, dSSelectSet}, -7835608278134380543L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public Locale getLocale() throws RemoteException, DSException {
        try {
            return (Locale) this.ref.invoke(this, $method_getLocale_128, null, 4773309611129888469L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSHandle getLoginPrincipalHandle() throws RemoteException, DSException {
        try {
            return (DSHandle) this.ref.invoke(this, $method_getLoginPrincipalHandle_129, null, -8203593738953100268L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public String getLoginPrincipalUserLevel() throws RemoteException, DSException {
        try {
            return (String) this.ref.invoke(this, $method_getLoginPrincipalUserLevel_130, null, -7026083180478632729L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The map argument is serialised and sent as a copy. Changes the server makes to it do not
     * reach the caller's map; only the returned Map carries results back.
     */
    public Map getMappableUsers(DSServerID dSServerID, Map map) throws RemoteException, DSException {
        try {
            return (Map) this.ref.invoke(this, $method_getMappableUsers_131, new Object[]{dSServerID, map}, 6766849817220926012L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DSHandle[] getMappedHandles(DSHandle dSHandle) throws RemoteException, DSException {
        try {
            return (DSHandle[]) this.ref.invoke(this, $method_getMappedHandles_132, new Object[]{dSHandle}, -3053906815722622498L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * This is one of three getObject overloads, told apart by their Method field and hash: _133
     * takes a compound select set plus a flag, _134 takes a select set only, and _135 takes a
     * select set plus a flag. The Boolean is boxed at index 2.
     */
    public DbResultItem getObject(DSHandle dSHandle, DSCompoundSelectSet dSCompoundSelectSet, boolean z) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (DbResultItem) this.ref.invoke(this, $method_getObject_133, new Object[]{dSHandle, dSCompoundSelectSet, new Boolean(z)}, -6668926420992544830L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * This two-argument overload has its own hash. It is not a shortcut that forwards to the
     * three-argument form with a default flag.
     */
    public DbResultItem getObject(DSHandle dSHandle, DSSelectSet dSSelectSet) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (DbResultItem) this.ref.invoke(this, $method_getObject_134, new Object[]{dSHandle, dSSelectSet}, 4725032908823540138L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    public DbResultItem getObject(DSHandle dSHandle, DSSelectSet dSSelectSet, boolean z) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (DbResultItem) this.ref.invoke(this, $method_getObject_135, new Object[]{dSHandle, dSSelectSet, new Boolean(z)}, -1305595427746584342L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * The handle array is sent as a single argument. An empty array still goes to the server as a
     * call, and the result depends on the remote implementation.
     */
    public DbResultIterator getObjects(DSHandle[] dSHandleArr, DSCompoundSelectSet dSCompoundSelectSet) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (DbResultIterator) this.ref.invoke(this, $method_getObjects_136, new Object[]{dSHandleArr, dSCompoundSelectSet}, -2832976953758537961L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    public DbResultIterator getObjects(DSHandle[] dSHandleArr, DSSelectSet dSSelectSet) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (DbResultIterator) this.ref.invoke(this, $method_getObjects_137, new Object[]{dSHandleArr, dSSelectSet}, 6890152321609645591L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    /**
     * This overload takes no arguments and sends null as its parameter array. The two-argument
     * form below uses a different Method and hash, _139.
     */
    public int getOrphanObjectCount() throws RemoteException, DSException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getOrphanObjectCount_138, null, 7062478334749777871L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public int getOrphanObjectCount(String str, String[] strArr) throws RemoteException, DSException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getOrphanObjectCount_139, new Object[]{str, strArr}, -1542614934102796071L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public DbResultIterator getOwnedObjects(DSHandle dSHandle, DSSelectSet dSSelectSet) throws RemoteException, DSException {
        try {
            return (DbResultIterator) this.ref.invoke(this, $method_getOwnedObjects_140, new Object[]{dSHandle, dSSelectSet}, 6810761107573448356L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public String getPathFromID(String str) throws RemoteException, DSException {
        try {
            return (String) this.ref.invoke(this, $method_getPathFromID_141, new Object[]{str}, 2294729903701784815L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The int result comes back as an Integer. A null result would fail at intValue() with a
     * NullPointerException, which the RuntimeException clause rethrows as is.
     */
    public int getPermissions(DSHandle dSHandle, DSHandle dSHandle2) throws RemoteException, DSException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getPermissions_142, new Object[]{dSHandle, dSHandle2}, -2273097700445604065L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public String[] getPreferredFileNames(DSHandle dSHandle) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (String[]) this.ref.invoke(this, $method_getPreferredFileNames_143, new Object[]{dSHandle}, -1380732986702588846L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    public DSHandle[] getPrivateInstancePropUsers(DSHandle dSHandle) throws RemoteException, DSAuthorizationException, DSException {
        try {
            return (DSHandle[]) this.ref.invoke(this, $method_getPrivateInstancePropUsers_144, new Object[]{dSHandle}, -3203383492941733831L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e4) {
            throw e4;
        } catch (Exception e5) {
            throw new UnexpectedException("undeclared checked exception", e5);
        }
    }

    public DSPropDesc[] getPropDescs(DSRMRecordType dSRMRecordType) throws RemoteException, DSException {
        try {
            return (DSPropDesc[]) this.ref.invoke(this, $method_getPropDescs_145, new Object[]{dSRMRecordType}, -3500657285394101747L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The two flags are boxed in declared order after the component ID and record type, at indices
     * 2 and 3.
     */
    public DSPropDesc[] getPropDescsDeclare(DSRMComponentID dSRMComponentID, DSRMRecordType dSRMRecordType, boolean z, boolean z2) throws RemoteException, DSException {
        try {
            return (DSPropDesc[]) this.ref.invoke(this, $method_getPropDescsDeclare_146, new Object[]{dSRMComponentID, dSRMRecordType, new Boolean(z), new Boolean(z2)}, 8121653698660472450L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    public Map getPropertyMapping(String str, DSRMRecordType dSRMRecordType) throws RemoteException, DSException {
        try {
            return (Map) this.ref.invoke(this, $method_getPropertyMapping_147, new Object[]{str, dSRMRecordType}, 8182575763621459227L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The ArrayList is cast from the returned object. If the server sent another List type, this
     * would throw ClassCastException, which passes through the RuntimeException clause.
     */
    public ArrayList getQueueInfo() throws RemoteException, DSException {
        try {
            return (ArrayList) this.ref.invoke(this, $method_getQueueInfo_148, null, 7472822420951546002L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * Like the other int-returning calls, this unboxes an Integer from the remote result.
     */
    public int getQueuedEventCount(String str) throws RemoteException, DSException {
        try {
            return ((Integer) this.ref.invoke(this, $method_getQueuedEventCount_149, new Object[]{str}, 8811338529306814748L)).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

    /**
     * The queue name travels as the only argument. A null name is sent as is, and the stub does
     * not check it.
     */
    public ArrayList getQueuedEvents(String str) throws RemoteException, DSException {
        try {
            return (ArrayList) this.ref.invoke(this, $method_getQueuedEvents_150, new Object[]{str}, 6297533808782864842L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e2) {
            throw e2;
        } catch (DSException e3) {
            throw e3;
        } catch (Exception e4) {
            throw new UnexpectedException("undeclared checked exception", e4);
        }
    }

}
