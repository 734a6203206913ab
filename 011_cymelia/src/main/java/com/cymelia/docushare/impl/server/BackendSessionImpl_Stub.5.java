package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteStub;

/*
 * RMI stub for BackendSessionImpl.
 */
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {
    /**
     * Each field holds the reflective Method used to pick the remote call. Overloads such as
     * getCredential and getDestinationCount get separate fields, because each overload has its own
     * signature and hash.
     */
    private static java.lang.reflect.Method $method_getBackgroundJobIDs_74;
    private static java.lang.reflect.Method $method_getBackgroundJobInfo_75;
    private static java.lang.reflect.Method $method_getBatches_76;
    private static java.lang.reflect.Method $method_getBestSession_77;
    private static java.lang.reflect.Method $method_getComponentLabel_78;
    private static java.lang.reflect.Method $method_getComponentName_79;
    private static java.lang.reflect.Method $method_getConnectionUsageItems_80;
    private static java.lang.reflect.Method $method_getConnectionUsageReport_81;
    private static java.lang.reflect.Method $method_getContentElementCount_82;
    private static java.lang.reflect.Method $method_getContentElements_83;
    private static java.lang.reflect.Method $method_getContentElementsForDoc_84;
    private static java.lang.reflect.Method $method_getContentWorkingDir_85;
    private static java.lang.reflect.Method $method_getConverterNames_86;
    /**
     * This field and the next belong to the two getCredential overloads. Keep each field paired
     * with the overload whose parameter list it matches.
     */
    private static java.lang.reflect.Method $method_getCredential_87;
    private static java.lang.reflect.Method $method_getCredential_88;
    private static java.lang.reflect.Method $method_getDeleteContainees_89;
    private static java.lang.reflect.Method $method_getDeletedObject_90;
    private static java.lang.reflect.Method $method_getDeletedObjectCount_91;
    private static java.lang.reflect.Method $method_getDeletedObjectsDeleteList_92;
    /**
     * This field and the next belong to the two getDestinationCount overloads, (String, DSHandle,
     * int) and (String[], DSHandle, String[]). Swapping them would send arguments the server
     * cannot read as the wrong parameter list.
     */
    private static java.lang.reflect.Method $method_getDestinationCount_93;
    private static java.lang.reflect.Method $method_getDestinationCount_94;
    private static java.lang.reflect.Method $method_getDestinationCounts_95;
    private static java.lang.reflect.Method $method_getDestinationCountsDeleted_96;
    private static java.lang.reflect.Method $method_getDestinationExistence_97;
    private static java.lang.reflect.Method $method_getDestinationMimeDetails_98;
    private static java.lang.reflect.Method $method_getDestinationMimeTypes_99;
    private static java.lang.reflect.Method $method_getDestinations_100;
    private static java.lang.reflect.Method $method_getDestinationsLinkPairs_101;
    private static java.lang.reflect.Method $method_getDestinationsLinkPairsDeleted_102;
    private static java.lang.reflect.Method $method_getDestinationsPaged_103;
    private static java.lang.reflect.Method $method_getDestinationsSorted_104;
    private static java.lang.reflect.Method $method_getDomain_105;
    private static java.lang.reflect.Method $method_getDomainClassCounts_106;
    private static java.lang.reflect.Method $method_getEditablePropertyMappings_107;
    private static java.lang.reflect.Method $method_getEditablePropertyNames_108;
    private static java.lang.reflect.Method $method_getEffectiveContentSizeMBQuota_109;
    private static java.lang.reflect.Method $method_getEffectiveDocCountQuota_110;

    // methods from remote interfaces

    // implementation of getBackgroundJobIDs(boolean, DSHandle)
    public com.cymelia.docushare.DSBackgroundJobID[] getBackgroundJobIDs(boolean pagedFlag, com.cymelia.docushare.DSHandle container)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The last argument is the RMI method hash, which tells the server which remote method
            // to run. It must match the hash the server computes from the same method signature,
            // so if a parameter type or the name changes, this number must change with it.
            Object result = ref.invoke(this, $method_getBackgroundJobIDs_74, new Object[] {new Boolean(pagedFlag), container}, 6683608801363036825L);
            // The cast is not checked against the interface at compile time. If the server returns
            // another type, a ClassCastException is thrown here and passed through by the
            // RuntimeException clause.
            return ((com.cymelia.docushare.DSBackgroundJobID[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            // Runtime, remote and DSException failures are rethrown as they are, so callers can
            // catch the interface's declared exceptions directly. This clause must stay ahead of
            // the generic catch below, or those failures would be wrapped instead.
            throw e;
        } catch (Exception e) {
            // Any checked exception not declared by the interface, such as one from a mismatched
            // server, is wrapped so callers only ever see the declared types plus
            // UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getBackgroundJobInfo(DSBackgroundJobID)
    public com.cymelia.docushare.DSBackgroundJobInfo getBackgroundJobInfo(com.cymelia.docushare.DSBackgroundJobID jobID)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // One-argument calls still wrap the argument in an array. A null jobID is sent as a
            // null element, not rejected here.
            Object result = ref.invoke(this, $method_getBackgroundJobInfo_75, new Object[] {jobID}, 5970507845669335695L);
            return ((com.cymelia.docushare.DSBackgroundJobInfo)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getBatches(String, int, long, long)
    public com.cymelia.docushare.event.DSEventBatch[] getBatches(String listName, int maxBatches, long startId, long endId)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // Primitive arguments are boxed before sending. The boxed type must match the declared
            // parameter type, for example Integer for maxBatches and Long for startId and endId,
            // or the server side cannot unmarshal them.
            Object result = ref.invoke(this, $method_getBatches_76, new Object[] {listName, new Integer(maxBatches), new Long(startId), new Long(endId)}, 6884048828027170765L);
            return ((com.cymelia.docushare.event.DSEventBatch[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getBestSession(DSServerID)
    public com.cymelia.docushare.impl.SessionInfoBean getBestSession(com.cymelia.docushare.DSServerID serverID)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The SessionInfoBean result must be serializable on the server side to arrive here.
            // Failures while deserializing surface as RemoteException.
            Object result = ref.invoke(this, $method_getBestSession_77, new Object[] {serverID}, 2173591043402961690L);
            return ((com.cymelia.docushare.impl.SessionInfoBean)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getComponentLabel(DSRMComponentID)
    public java.lang.String getComponentLabel(com.cymelia.docushare.rm.DSRMComponentID compID)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_getComponentLabel_78, new Object[] {compID}, 9027058446776830959L);
            return ((java.lang.String)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getComponentName(DSRMComponentID)
    public java.lang.String getComponentName(com.cymelia.docushare.rm.DSRMComponentID compID)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // Like every method here, this one makes exactly one remote call and never retries.
            // Any RemoteException reaches the caller at once.
            Object result = ref.invoke(this, $method_getComponentName_79, new Object[] {compID}, -5360894436794719214L);
            return ((java.lang.String)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getConnectionUsageItems()
    public com.cymelia.docushare.db.DbConnectionUsageItem[] getConnectionUsageItems()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // A no-argument method passes null, not an empty array, as the argument list.
            Object result = ref.invoke(this, $method_getConnectionUsageItems_80, null, -3524181950861554205L);
            return ((com.cymelia.docushare.db.DbConnectionUsageItem[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getConnectionUsageReport()
    public com.cymelia.docushare.db.DbConnectionUsageReport getConnectionUsageReport()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The report is returned as deserialized by RMI. Changes to it on the client do not
            // reach the server.
            Object result = ref.invoke(this, $method_getConnectionUsageReport_81, null, -748344122204008040L);
            return ((com.cymelia.docushare.db.DbConnectionUsageReport)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getContentElementCount(DSHandle)
    public int getContentElementCount(com.cymelia.docushare.DSHandle handle)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // The content element count comes back as an Integer and is unboxed. A
            // DSAuthorizationException from the server is a DSException, so it is rethrown as it
            // is.
            Object result = ref.invoke(this, $method_getContentElementCount_82, new Object[] {handle}, -2761194219345867950L);
            // The server sends the primitive result boxed as an Integer. A null result would raise
            // NullPointerException here, which is rethrown unchanged as a RuntimeException.
            return ((Integer)result).intValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getContentElements(DSHandle)
    public com.cymelia.docushare.DSContentElement[] getContentElements(com.cymelia.docushare.DSHandle handle)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // DSAuthorizationException is caught by the DSException clause, so callers can tell it
            // apart from other failures.
            Object result = ref.invoke(this, $method_getContentElements_83, new Object[] {handle}, -60648786038290212L);
            return ((com.cymelia.docushare.DSContentElement[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getContentElementsForDoc(DSHandle)
    public com.cymelia.docushare.DSContentElement[] getContentElementsForDoc(com.cymelia.docushare.DSHandle docHandle)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // This method has the same shape as getContentElements but uses its own method field
            // and hash. The two are not interchangeable.
            Object result = ref.invoke(this, $method_getContentElementsForDoc_84, new Object[] {docHandle}, 7943193976832215284L);
            return ((com.cymelia.docushare.DSContentElement[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getContentWorkingDir()
    public java.lang.String getContentWorkingDir()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The working directory string names a path as the server sees it, since the call runs
            // there.
            Object result = ref.invoke(this, $method_getContentWorkingDir_85, null, 3788629215997456451L);
            return ((java.lang.String)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getConverterNames(String)
    public java.lang.String[] getConverterNames(java.lang.String indexState)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // indexState is sent as given, including null.
            Object result = ref.invoke(this, $method_getConverterNames_86, new Object[] {indexState}, -4855339325492332451L);
            return ((java.lang.String[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getCredential()
    public com.cymelia.docushare.DSCredential getCredential()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_getCredential_87, null, 7547023118865456629L);
            return ((com.cymelia.docushare.DSCredential)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getCredential(DSHandle)
    public com.cymelia.docushare.DSCredential getCredential(com.cymelia.docushare.DSHandle forProxy)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // forProxy is forwarded unchanged, and this overload is told apart from
            // getCredential() only by its method field and hash.
            Object result = ref.invoke(this, $method_getCredential_88, new Object[] {forProxy}, 4894423122653661188L);
            return ((com.cymelia.docushare.DSCredential)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDeleteContainees(DSHandle, DSSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getDeleteContainees(com.cymelia.docushare.DSHandle h, com.cymelia.docushare.DSSelectSet selections)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // The iterator that comes back is whatever object the server serialized. This stub
            // makes no guarantee about whether reading it goes back to the server.
            Object result = ref.invoke(this, $method_getDeleteContainees_89, new Object[] {h, selections}, 7085214274871445788L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDeletedObject(DSHandle, DSSelectSet)
    public com.cymelia.docushare.db.DbResultItem getDeletedObject(com.cymelia.docushare.DSHandle handle, com.cymelia.docushare.DSSelectSet selections)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_getDeletedObject_90, new Object[] {handle, selections}, -5334451272374031419L);
            return ((com.cymelia.docushare.db.DbResultItem)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDeletedObjectCount()
    public int getDeletedObjectCount()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The deleted object count is unboxed from an Integer, as with the other int results.
            Object result = ref.invoke(this, $method_getDeletedObjectCount_91, null, 8310688814553751823L);
            return ((Integer)result).intValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDeletedObjectsDeleteList(DSSelectSet, String[], String)
    public com.cymelia.docushare.db.DbResultIterator getDeletedObjectsDeleteList(com.cymelia.docushare.DSSelectSet selectSet, java.lang.String[] whereClauses, java.lang.String orderCrit)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // whereClauses and orderCrit are sent as strings exactly as given. Nothing is escaped
            // or checked here.
            Object result = ref.invoke(this, $method_getDeletedObjectsDeleteList_92, new Object[] {selectSet, whereClauses, orderCrit}, -1127064332713903478L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationCount(String, DSHandle, int)
    public int getDestinationCount(java.lang.String type, com.cymelia.docushare.DSHandle h, int absoluteLinkMode)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // The three parameters are boxed in order, and the int is boxed as Integer.
            Object result = ref.invoke(this, $method_getDestinationCount_93, new Object[] {type, h, new Integer(absoluteLinkMode)}, -3071040373431771455L);
            return ((Integer)result).intValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationCount(String[], DSHandle, String[])
    public int getDestinationCount(java.lang.String[] dsqlFilters, com.cymelia.docushare.DSHandle handle, java.lang.String[] dsqlWhereClauses)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // Both String arrays may be null or empty. This stub forwards them unchanged.
            Object result = ref.invoke(this, $method_getDestinationCount_94, new Object[] {dsqlFilters, handle, dsqlWhereClauses}, 7748262090441196006L);
            return ((Integer)result).intValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationCounts(DSHandle[], String[])
    public java.util.Map getDestinationCounts(com.cymelia.docushare.DSHandle[] handles, java.lang.String[] filters)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The map is cast unchecked. Its key and value types are whatever the server put in.
            Object result = ref.invoke(this, $method_getDestinationCounts_95, new Object[] {handles, filters}, -344094147898528090L);
            return ((java.util.Map)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationCountsDeleted(DSHandle[], String[])
    public java.util.Map getDestinationCountsDeleted(com.cymelia.docushare.DSHandle[] containerHandles, java.lang.String[] classnameFilters)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The container handles and filters are forwarded as arrays. An empty array is sent
            // unchanged rather than short-circuited here.
            Object result = ref.invoke(this, $method_getDestinationCountsDeleted_96, new Object[] {containerHandles, classnameFilters}, 8352784016410909254L);
            return ((java.util.Map)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationExistence(DSHandle, String[], String, Object[])
    public java.util.HashSet getDestinationExistence(com.cymelia.docushare.DSHandle parentHandle, java.lang.String[] types, java.lang.String columnName, java.lang.Object[] values)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The result is cast to HashSet rather than Set, so the server must return that
            // concrete class or this cast fails.
            Object result = ref.invoke(this, $method_getDestinationExistence_97, new Object[] {parentHandle, types, columnName, values}, -389727798503588755L);
            return ((java.util.HashSet)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationMimeDetails(String)
    public com.cymelia.docushare.DSMimeDetail[] getDestinationMimeDetails(java.lang.String dsql)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The dsql text is forwarded to the server without parsing.
            Object result = ref.invoke(this, $method_getDestinationMimeDetails_98, new Object[] {dsql}, 7709819459583205917L);
            return ((com.cymelia.docushare.DSMimeDetail[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationMimeTypes(String)
    public java.lang.String[] getDestinationMimeTypes(java.lang.String folderId)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // folderId is sent as a plain string, with no parsing on this side.
            Object result = ref.invoke(this, $method_getDestinationMimeTypes_99, new Object[] {folderId}, 5140368808188488265L);
            return ((java.lang.String[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinations(String[], DSHandle, int, DSSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getDestinations(java.lang.String[] filters, com.cymelia.docushare.DSHandle h, int absoluteLinkMode, com.cymelia.docushare.DSSelectSet selections)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // absoluteLinkMode is boxed as Integer. Its allowed values are defined only by the
            // server.
            Object result = ref.invoke(this, $method_getDestinations_100, new Object[] {filters, h, new Integer(absoluteLinkMode), selections}, -7143747370727907590L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationsLinkPairs(DSHandle[], String[], int, String[], DSSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getDestinationsLinkPairs(com.cymelia.docushare.DSHandle[] sources, java.lang.String[] filters, int direction, java.lang.String[] classnameFilters, com.cymelia.docushare.DSSelectSet sel)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // direction is boxed as Integer. Its meaning and range are not checked here.
            Object result = ref.invoke(this, $method_getDestinationsLinkPairs_101, new Object[] {sources, filters, new Integer(direction), classnameFilters, sel}, 7943174128806258969L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationsLinkPairsDeleted(DSHandle[], String[], int, boolean, String[], DSSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getDestinationsLinkPairsDeleted(com.cymelia.docushare.DSHandle[] sources, java.lang.String[] linkNames, int direction, boolean showSibsFlag, java.lang.String[] classnameFilters, com.cymelia.docushare.DSSelectSet sel)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // The argument array must follow the declared parameter order exactly: sources,
            // linkNames, direction, showSibsFlag, classnameFilters, sel. The server reads the
            // values back by position.
            Object result = ref.invoke(this, $method_getDestinationsLinkPairsDeleted_102, new Object[] {sources, linkNames, new Integer(direction), new Boolean(showSibsFlag), classnameFilters, sel}, 8964799409365117636L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationsPaged(DSHandle, String[], int, int, DSSortSpec[], String[], DSCompoundSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getDestinationsPaged(com.cymelia.docushare.DSHandle h, java.lang.String[] filters, int startIndex, int endIndex, com.cymelia.docushare.query.DSSortSpec[] sortSpecs, java.lang.String[] dP, com.cymelia.docushare.DSCompoundSelectSet chooseSs)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // startIndex and endIndex are sent as given. No range check is done here, so
            // validation of the window, including start greater than end, happens only on the
            // server.
            Object result = ref.invoke(this, $method_getDestinationsPaged_103, new Object[] {h, filters, new Integer(startIndex), new Integer(endIndex), sortSpecs, dP, chooseSs}, 3518356866959345771L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDestinationsSorted(DSHandle, String[], Date, Date, String, String, int, int, DSSortSpec[], DSSelectSet)
    public com.cymelia.docushare.db.DbResultIterator getDestinationsSorted(com.cymelia.docushare.DSHandle h, java.lang.String[] filters, java.util.Date startTime, java.util.Date endTime, java.lang.String sortKey, java.lang.String sortDir, int startIndex, int endIndex, com.cymelia.docushare.query.DSSortSpec[] sortSpecs, com.cymelia.docushare.DSSelectSet selectSet)throws com.cymelia.docushare.DSAuthorizationException, com.cymelia.docushare.DSException, RemoteException {
        try {
            // There are ten arguments in declaration order. startTime and endTime are serialized
            // Date objects, and null values are passed through unchanged.
            Object result = ref.invoke(this, $method_getDestinationsSorted_104, new Object[] {h, filters, startTime, endTime, sortKey, sortDir, new Integer(startIndex), new Integer(endIndex), sortSpecs, selectSet}, -1530604784994648390L);
            return ((com.cymelia.docushare.db.DbResultIterator)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDomain()
    public java.lang.String getDomain()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // getDomain takes no arguments, so it sends null as the argument list.
            Object result = ref.invoke(this, $method_getDomain_105, null, 5469232271833949244L);
            return ((java.lang.String)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getDomainClassCounts()
    public com.cymelia.docushare.DSClassCount[] getDomainClassCounts()throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The class counts array is cast directly, so a null reply returns null to the caller.
            Object result = ref.invoke(this, $method_getDomainClassCounts_106, null, 2413220460974910805L);
            return ((com.cymelia.docushare.DSClassCount[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getEditablePropertyMappings(String)
    public com.cymelia.docushare.federated.DSEditablePropertyMapping getEditablePropertyMappings(java.lang.String dClass)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // dClass is forwarded unchanged, and the mapping object is returned as deserialized.
            Object result = ref.invoke(this, $method_getEditablePropertyMappings_107, new Object[] {dClass}, -2648630335083386408L);
            return ((com.cymelia.docushare.federated.DSEditablePropertyMapping)result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getEditablePropertyNames(String)
    public java.lang.String[] getEditablePropertyNames(java.lang.String dClass)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The editable names array is the server's own result. Null and empty replies both
            // pass through unchanged.
            Object result = ref.invoke(this, $method_getEditablePropertyNames_108, new Object[] {dClass}, 4328603141031198608L);
            return ((java.lang.String[])result);
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getEffectiveContentSizeMBQuota(DSHandle)
    public long getEffectiveContentSizeMBQuota(com.cymelia.docushare.DSHandle h)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_getEffectiveContentSizeMBQuota_109, new Object[] {h}, -3071469936680135653L);
            // The quota comes back boxed as a Long and is unboxed here. A null reply fails with
            // NullPointerException.
            return ((Long)result).longValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of getEffectiveDocCountQuota(DSHandle)
    public long getEffectiveDocCountQuota(com.cymelia.docushare.DSHandle h)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_getEffectiveDocCountQuota_110, new Object[] {h}, -8485140658746866552L);
            // The same Long unboxing applies here as for the content size quota above.
            return ((Long)result).longValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

}
