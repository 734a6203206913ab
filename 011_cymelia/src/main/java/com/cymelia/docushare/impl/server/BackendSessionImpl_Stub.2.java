package com.cymelia.docushare.impl.server;
import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import java.lang.reflect.Method;
import java.rmi.server.RemoteStub;

/**
 * Client-side proxy for a remote backend session. It holds one reflective Method per remote
 * operation so a call can name the exact interface method it forwards. It implements both
 * BackendSession and Backend, so it can stand in wherever either type is expected.
 */
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {
    /**
     * All Method fields are static and written only in the static initializer. They are shared by
     * every stub instance and never change after the class loads.
     */
    private static Method $method_addAccessEntry_0;
    private static Method $method_addDestinations_1;
    private static Method $method_addDomainForArchiving401_2;
    private static Method $method_addEventListener_3;
    private static Method $method_addEventListener_4;
    private static Method $method_addEventReceiver_5;
    private static Method $method_addLink_6;
    private static Method $method_addRoot_7;
    private static Method $method_addSources_8;
    private static Method $method_approveWeblogEntry_9;
    private static Method $method_canConvert_10;
    private static Method $method_changeContentDate_11;
    private static Method $method_changeGroupDomain_12;
    private static Method $method_changeLocalPassword_13;
    private static Method $method_changeLocalUsername_14;
    private static Method $method_changeLogin_15;
    private static Method $method_changeLoginPrincipal_16;
    private static Method $method_changeObjectClass_17;
    private static Method $method_changeSpace_18;
    private static Method $method_changeUser_19;
    private static Method $method_changeUserDistinguishedName_20;
    private static Method $method_checkPermissions_21;
    private static Method $method_checkSufficientSeats_22;
    private static Method $method_classificationChanged_23;
    private static Method $method_close_24;
    private static Method $method_closeEventReceiver_25;
    private static Method $method_closeSearchIterator_26;
    private static Method $method_commitEvent_27;
    private static Method $method_commitForwardedEvents_28;
    private static Method $method_compoundCreateObject_29;
    private static Method $method_configChanged_30;
    private static Method $method_containsObject_31;
    private static Method $method_convert_32;
    private static Method $method_createDocument_33;
    private static Method $method_createFederation_34;
    private static Method $method_createGroup_35;
    private static Method $method_createNamedEventQueue_36;
    private static Method $method_createObject_37;
    private static Method $method_createRendition_38;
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
    private static Method $method_getAclEntries_67;
    private static Method $method_getAdminContact_68;
    private static Method $method_getAllFederationMembers_69;
    private static Method $method_getAlternateRepositoryRoot_70;
    private static Method $method_getAncestorSources_71;
    private static Method $method_getApplicants_72;
    private static Method $method_getBackgroundJobCount_73;
    private static Method $method_getBackgroundJobIDs_74;
    private static Method $method_getBackgroundJobInfo_75;
    private static Method $method_getBatches_76;
    private static Method $method_getBestSession_77;
    private static Method $method_getComponentLabel_78;
    private static Method $method_getComponentName_79;
    private static Method $method_getConnectionUsageItems_80;
    private static Method $method_getConnectionUsageReport_81;
    private static Method $method_getContentElementCount_82;
    private static Method $method_getContentElements_83;
    private static Method $method_getContentElementsForDoc_84;
    private static Method $method_getContentWorkingDir_85;
    private static Method $method_getConverterNames_86;
    private static Method $method_getCredential_87;
    private static Method $method_getCredential_88;
    private static Method $method_getDeleteContainees_89;
    private static Method $method_getDeletedObject_90;
    private static Method $method_getDeletedObjectCount_91;
    private static Method $method_getDeletedObjectsDeleteList_92;
    private static Method $method_getDestinationCount_93;
    private static Method $method_getDestinationCount_94;
    private static Method $method_getDestinationCounts_95;
    private static Method $method_getDestinationCountsDeleted_96;
    private static Method $method_getDestinationExistence_97;
    private static Method $method_getDestinationMimeDetails_98;
    private static Method $method_getDestinationMimeTypes_99;
    private static Method $method_getDestinations_100;
    private static Method $method_getDestinationsLinkPairs_101;
    private static Method $method_getDestinationsPaged_103;

    // Resolves every remote method once at class load; the class literals are cached lazily.
    static {
        // Each lookup must list parameter types in exactly the declared order and with exact
        // types. getMethod does not widen or box, so int.class and Integer are different
        // signatures.
        try {
            // The ternary reads the cached Class object, or loads it by name and caches it. After
            // the first use, each later lookup of the same type reuses the cached value instead of
            // resolving the name again.
            $method_addAccessEntry_0 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addAccessEntry", new Class[] {
                int.class,
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$property$DSPropSet != null ? class$com$xerox$docushare$property$DSPropSet : (class$com$xerox$docushare$property$DSPropSet = class$("com.cymelia.docushare.property.DSPropSet"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_addDestinations_1 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addDestinations", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_addDomainForArchiving401_2 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addDomainForArchiving401", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // The two addEventListener overloads differ only by the int parameter in the middle.
            // Keeping the numeric suffixes distinct is what keeps the two Method fields apart.
            $method_addEventListener_3 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addEventListener", new Class[] {
                (class$com$xerox$docushare$impl$client$DSClientEventListenerProxy != null ? class$com$xerox$docushare$impl$client$DSClientEventListenerProxy : (class$com$xerox$docushare$impl$client$DSClientEventListenerProxy = class$("com.cymelia.docushare.impl.client.DSClientEventListenerProxy"))),
                int.class,
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // Same name as _3 without the int argument. The suffix, not the name, selects which
            // overload a call forwards to.
            $method_addEventListener_4 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addEventListener", new Class[] {
                (class$com$xerox$docushare$impl$client$DSClientEventListenerProxy != null ? class$com$xerox$docushare$impl$client$DSClientEventListenerProxy : (class$com$xerox$docushare$impl$client$DSClientEventListenerProxy = class$("com.cymelia.docushare.impl.client.DSClientEventListenerProxy"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_addEventReceiver_5 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addEventReceiver", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_addLink_6 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addLink", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_addRoot_7 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addRoot", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_addSources_8 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("addSources", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_approveWeblogEntry_9 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("approveWeblogEntry", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_canConvert_10 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("canConvert", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeContentDate_11 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeContentDate", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                int.class,
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            $method_changeGroupDomain_12 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeGroupDomain", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeLocalPassword_13 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeLocalPassword", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeLocalUsername_14 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeLocalUsername", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeLogin_15 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeLogin", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeLoginPrincipal_16 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeLoginPrincipal", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeObjectClass_17 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeObjectClass", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))) });
            $method_changeSpace_18 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeSpace", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_changeUser_19 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeUser", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_changeUserDistinguishedName_20 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("changeUserDistinguishedName", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_checkPermissions_21 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("checkPermissions", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                int.class });
            $method_checkSufficientSeats_22 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("checkSufficientSeats", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_classificationChanged_23 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("classificationChanged", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            // An empty Class array looks up the no-argument close. If an overload with parameters
            // were added, this line would still select only the zero-argument form.
            $method_close_24 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("close", new Class[0]);
            $method_closeEventReceiver_25 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("closeEventReceiver", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_closeSearchIterator_26 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("closeSearchIterator", new Class[] { int.class });
            // "[I" is the descriptor for int[]. Primitive arrays use a one-letter code, not a
            // class name.
            $method_commitEvent_27 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("commitEvent", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (array$I != null ? array$I : (array$I = class$("[I"))) });
            $method_commitForwardedEvents_28 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("commitForwardedEvents", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (array$I != null ? array$I : (array$I = class$("[I"))) });
            // The boolean comes before the command array. Reordering the parameters in the
            // interface without reordering them here fails the lookup.
            $method_compoundCreateObject_29 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("compoundCreateObject", new Class[] {
                boolean.class,
                (array$Lcom$xerox$docushare$DSCreateCommandDesc != null ? array$Lcom$xerox$docushare$DSCreateCommandDesc : (array$Lcom$xerox$docushare$DSCreateCommandDesc = class$("[Lcom.cymelia.docushare.DSCreateCommandDesc;"))) });
            $method_configChanged_30 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("configChanged", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_containsObject_31 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("containsObject", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_convert_32 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("convert", new Class[] {
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$com$xerox$docushare$conversion$ConversionRequest != null ? class$com$xerox$docushare$conversion$ConversionRequest : (class$com$xerox$docushare$conversion$ConversionRequest = class$("com.cymelia.docushare.conversion.ConversionRequest"))) });
            $method_createDocument_33 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createDocument", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_createFederation_34 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createFederation", new Class[0]);
            $method_createGroup_35 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createGroup", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_createNamedEventQueue_36 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createNamedEventQueue", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class });
            $method_createObject_37 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createObject", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_createRendition_38 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createRendition", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            // Here the boolean comes second, after the String and before the command array.
            $method_createSpace_39 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createSpace", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                boolean.class,
                (array$Lcom$xerox$docushare$DSCreateCommandDesc != null ? array$Lcom$xerox$docushare$DSCreateCommandDesc : (array$Lcom$xerox$docushare$DSCreateCommandDesc = class$("[Lcom.cymelia.docushare.DSCreateCommandDesc;"))) });
            $method_createUser_40 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createUser", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_createVersion_41 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createVersion", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_createWorkspace_42 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("createWorkspace", new Class[] {
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            // declareRecord ends with two booleans after the Map. Both are listed separately so
            // the arity matches.
            $method_declareRecord_43 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("declareRecord", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$rm$DSRMComponentID != null ? class$com$xerox$docushare$rm$DSRMComponentID : (class$com$xerox$docushare$rm$DSRMComponentID = class$("com.cymelia.docushare.rm.DSRMComponentID"))),
                (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))),
                boolean.class,
                boolean.class });
            $method_deleteContaineesCount_44 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteContaineesCount", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_deleteFederation_45 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteFederation", new Class[0]);
            $method_deleteObjects_46 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteObjects", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                boolean.class });
            $method_deleteUserAndObjectsBackground_47 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteUserAndObjectsBackground", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_deleteUserAndObjectsJob_48 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteUserAndObjectsJob", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_deleteUserAndReassignObjectsBackground_49 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteUserAndReassignObjectsBackground", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_deleteUserAndReassignObjectsJob_50 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deleteUserAndReassignObjectsJob", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_deletedObjects_51 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("deletedObjects", new Class[] { (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_destroyBackgroundJob_52 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("destroyBackgroundJob", new Class[] { (class$com$xerox$docushare$DSBackgroundJobID != null ? class$com$xerox$docushare$DSBackgroundJobID : (class$com$xerox$docushare$DSBackgroundJobID = class$("com.cymelia.docushare.DSBackgroundJobID"))) });
            $method_destroyNamedEventQueue_53 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("destroyNamedEventQueue", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_destroyRecord_54 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("destroyRecord", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$recordsmgmt$ACLAdvice != null ? class$com$xerox$docushare$recordsmgmt$ACLAdvice : (class$com$xerox$docushare$recordsmgmt$ACLAdvice = class$("com.cymelia.docushare.recordsmgmt.ACLAdvice"))) });
            $method_destroyUserBackgroundJob_55 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("destroyUserBackgroundJob", new Class[] { (class$com$xerox$docushare$DSBackgroundJobID != null ? class$com$xerox$docushare$DSBackgroundJobID : (class$com$xerox$docushare$DSBackgroundJobID = class$("com.cymelia.docushare.DSBackgroundJobID"))) });
            $method_dropEvents_56 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("dropEvents", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class });
            // The parameters are the primitive double and long. Passing wrapper classes to
            // getMethod would not match.
            $method_eatMemory_57 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("eatMemory", new Class[] {
                double.class,
                long.class });
            $method_emitCustomEvent_58 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("emitCustomEvent", new Class[] { (class$com$xerox$docushare$event$DSCustomEvent != null ? class$com$xerox$docushare$event$DSCustomEvent : (class$com$xerox$docushare$event$DSCustomEvent = class$("com.cymelia.docushare.event.DSCustomEvent"))) });
            $method_enableConnectionUsageItems_59 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("enableConnectionUsageItems", new Class[] { boolean.class });
            $method_enableJoinFederation_60 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("enableJoinFederation", new Class[] {
                (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_exportContent_61 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("exportContent", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                boolean.class });
            $method_expungeObjects_62 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("expungeObjects", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                boolean.class });
            $method_forwardEvent_63 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("forwardEvent", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$event$DSEventObj != null ? class$com$xerox$docushare$event$DSEventObj : (class$com$xerox$docushare$event$DSEventObj = class$("com.cymelia.docushare.event.DSEventObj"))) });
            $method_getAccessCountWithin_64 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAccessCountWithin", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$I != null ? array$I : (array$I = class$("[I"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            $method_getAccessDataWithin_65 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAccessDataWithin", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$I != null ? array$I : (array$I = class$("[I"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                int.class,
                boolean.class,
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            // Single-handle overload of getAclEntries. _67 takes an array of handles, and the two
            // must not be swapped.
            $method_getAclEntries_66 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAclEntries", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            // Array overload of getAclEntries. The parameter is the DSHandle[] descriptor, not
            // DSHandle.
            $method_getAclEntries_67 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAclEntries", new Class[] { (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_getAdminContact_68 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAdminContact", new Class[] { (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))) });
            $method_getAllFederationMembers_69 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAllFederationMembers", new Class[0]);
            $method_getAlternateRepositoryRoot_70 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAlternateRepositoryRoot", new Class[] { int.class });
            $method_getAncestorSources_71 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getAncestorSources", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getApplicants_72 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getApplicants", new Class[0]);
            $method_getBackgroundJobCount_73 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getBackgroundJobCount", new Class[0]);
            $method_getBackgroundJobIDs_74 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getBackgroundJobIDs", new Class[] {
                boolean.class,
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getBackgroundJobInfo_75 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getBackgroundJobInfo", new Class[] { (class$com$xerox$docushare$DSBackgroundJobID != null ? class$com$xerox$docushare$DSBackgroundJobID : (class$com$xerox$docushare$DSBackgroundJobID = class$("com.cymelia.docushare.DSBackgroundJobID"))) });
            $method_getBatches_76 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getBatches", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class,
                long.class,
                long.class });
            $method_getBestSession_77 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getBestSession", new Class[] { (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))) });
            $method_getComponentLabel_78 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getComponentLabel", new Class[] { (class$com$xerox$docushare$rm$DSRMComponentID != null ? class$com$xerox$docushare$rm$DSRMComponentID : (class$com$xerox$docushare$rm$DSRMComponentID = class$("com.cymelia.docushare.rm.DSRMComponentID"))) });
            $method_getComponentName_79 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getComponentName", new Class[] { (class$com$xerox$docushare$rm$DSRMComponentID != null ? class$com$xerox$docushare$rm$DSRMComponentID : (class$com$xerox$docushare$rm$DSRMComponentID = class$("com.cymelia.docushare.rm.DSRMComponentID"))) });
            $method_getConnectionUsageItems_80 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getConnectionUsageItems", new Class[0]);
            $method_getConnectionUsageReport_81 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getConnectionUsageReport", new Class[0]);
            $method_getContentElementCount_82 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getContentElementCount", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getContentElements_83 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getContentElements", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getContentElementsForDoc_84 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getContentElementsForDoc", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getContentWorkingDir_85 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getContentWorkingDir", new Class[0]);
            $method_getConverterNames_86 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getConverterNames", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // The no-argument getCredential and the single-handle form in _88 are separate remote
            // methods.
            $method_getCredential_87 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getCredential", new Class[0]);
            $method_getCredential_88 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getCredential", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getDeleteContainees_89 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDeleteContainees", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getDeletedObject_90 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDeletedObject", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getDeletedObjectCount_91 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDeletedObjectCount", new Class[0]);
            $method_getDeletedObjectsDeleteList_92 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDeletedObjectsDeleteList", new Class[] {
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // First getDestinationCount takes a String, a handle and an int. _94 takes String
            // arrays on both sides of the handle.
            $method_getDestinationCount_93 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationCount", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                int.class });
            // Second getDestinationCount overload, with String[] as its first and last parameters.
            $method_getDestinationCount_94 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationCount", new Class[] {
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_getDestinationCounts_95 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationCounts", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_getDestinationCountsDeleted_96 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationCountsDeleted", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_getDestinationExistence_97 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationExistence", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;"))) });
            $method_getDestinationMimeDetails_98 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationMimeDetails", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getDestinationMimeTypes_99 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationMimeTypes", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getDestinations_100 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinations", new Class[] {
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                int.class,
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getDestinationsLinkPairs_101 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationsLinkPairs", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                int.class,
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getDestinationsLinkPairsDeleted_102 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationsLinkPairsDeleted", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                int.class,
                boolean.class,
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            // getDestinationsPaged ends with a compound select set, unlike the other destination
            // queries that take a plain select set.
            $method_getDestinationsPaged_103 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationsPaged", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                int.class,
                int.class,
                (array$Lcom$xerox$docushare$query$DSSortSpec != null ? array$Lcom$xerox$docushare$query$DSSortSpec : (array$Lcom$xerox$docushare$query$DSSortSpec = class$("[Lcom.cymelia.docushare.query.DSSortSpec;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSCompoundSelectSet != null ? class$com$xerox$docushare$DSCompoundSelectSet : (class$com$xerox$docushare$DSCompoundSelectSet = class$("com.cymelia.docushare.DSCompoundSelectSet"))) });
            // Ten parameters in declared order: handle, String array, two dates, two strings, two
            // ints, sort specs and a select set.
            $method_getDestinationsSorted_104 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDestinationsSorted", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class,
                int.class,
                (array$Lcom$xerox$docushare$query$DSSortSpec != null ? array$Lcom$xerox$docushare$query$DSSortSpec : (array$Lcom$xerox$docushare$query$DSSortSpec = class$("[Lcom.cymelia.docushare.query.DSSortSpec;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getDomain_105 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDomain", new Class[0]);
            $method_getDomainClassCounts_106 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getDomainClassCounts", new Class[0]);
            $method_getEditablePropertyMappings_107 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getEditablePropertyMappings", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getEditablePropertyNames_108 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getEditablePropertyNames", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getEffectiveContentSizeMBQuota_109 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getEffectiveContentSizeMBQuota", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getEffectiveDocCountQuota_110 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getEffectiveDocCountQuota", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            // long.class is required because the interface parameter is primitive long, not Long.
            $method_getEnabledLimit_111 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getEnabledLimit", new Class[] { long.class });
            $method_getEventRemainingCapacity_112 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getEventRemainingCapacity", new Class[0]);
            $method_getExportTargetNames_113 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getExportTargetNames", new Class[0]);
            $method_getFederationMembers_114 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getFederationMembers", new Class[0]);
            $method_getGroups_115 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getGroups", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getHandlesFromRMInstanceHandle_116 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getHandlesFromRMInstanceHandle", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getHighlightedStream_117 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getHighlightedStream", new Class[] {
                (class$com$xerox$docushare$query$DSQuery != null ? class$com$xerox$docushare$query$DSQuery : (class$com$xerox$docushare$query$DSQuery = class$("com.cymelia.docushare.query.DSQuery"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getIDFromPath_118 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getIDFromPath", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // The getInstanceCount overloads are told apart by their trailing parameters: Object[]
            // here, two booleans in _120.
            $method_getInstanceCount_119 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getInstanceCount", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;"))) });
            $method_getInstanceCount_120 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getInstanceCount", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                boolean.class,
                boolean.class });
            $method_getInstanceCountsALL_121 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getInstanceCountsALL", new Class[0]);
            $method_getInstancePropDescs_122 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getInstancePropDescs", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getLabelLanguages_123 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLabelLanguages", new Class[0]);
            $method_getLegalRecordTypes_124 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLegalRecordTypes", new Class[] { (class$com$xerox$docushare$rm$DSRMComponentID != null ? class$com$xerox$docushare$rm$DSRMComponentID : (class$com$xerox$docushare$rm$DSRMComponentID = class$("com.cymelia.docushare.rm.DSRMComponentID"))) });
            $method_getLicenseKey_125 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLicenseKey", new Class[0]);
            $method_getLinkDestinationsDeleted_126 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLinkDestinationsDeleted", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getLinkSourcesDeleted_127 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLinkSourcesDeleted", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getLocale_128 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLocale", new Class[0]);
            $method_getLoginPrincipalHandle_129 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLoginPrincipalHandle", new Class[0]);
            $method_getLoginPrincipalUserLevel_130 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getLoginPrincipalUserLevel", new Class[0]);
            $method_getMappableUsers_131 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getMappableUsers", new Class[] {
                (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))) });
            $method_getMappedHandles_132 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getMappedHandles", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            // The three getObject overloads differ in select-set type and arity. _133 takes a
            // compound select set plus a boolean. _134 takes a plain select set. _135 takes a
            // plain select set plus a boolean.
            $method_getObject_133 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getObject", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSCompoundSelectSet != null ? class$com$xerox$docushare$DSCompoundSelectSet : (class$com$xerox$docushare$DSCompoundSelectSet = class$("com.cymelia.docushare.DSCompoundSelectSet"))),
                boolean.class });
            $method_getObject_134 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getObject", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getObject_135 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getObject", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                boolean.class });
            // The getObjects overloads differ only in the compound versus plain select set type of
            // the second parameter.
            $method_getObjects_136 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getObjects", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$com$xerox$docushare$DSCompoundSelectSet != null ? class$com$xerox$docushare$DSCompoundSelectSet : (class$com$xerox$docushare$DSCompoundSelectSet = class$("com.cymelia.docushare.DSCompoundSelectSet"))) });
            $method_getObjects_137 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getObjects", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            // Zero-argument getOrphanObjectCount. _139 takes a String and a String array.
            $method_getOrphanObjectCount_138 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getOrphanObjectCount", new Class[0]);
            $method_getOrphanObjectCount_139 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getOrphanObjectCount", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_getOwnedObjects_140 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getOwnedObjects", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getPathFromID_141 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPathFromID", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getPermissions_142 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPermissions", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getPreferredFileNames_143 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPreferredFileNames", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getPrivateInstancePropUsers_144 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPrivateInstancePropUsers", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_getPropDescs_145 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPropDescs", new Class[] { (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))) });
            $method_getPropDescsDeclare_146 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPropDescsDeclare", new Class[] {
                (class$com$xerox$docushare$rm$DSRMComponentID != null ? class$com$xerox$docushare$rm$DSRMComponentID : (class$com$xerox$docushare$rm$DSRMComponentID = class$("com.cymelia.docushare.rm.DSRMComponentID"))),
                (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))),
                boolean.class,
                boolean.class });
            $method_getPropertyMapping_147 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getPropertyMapping", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))) });
            $method_getQueueInfo_148 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getQueueInfo", new Class[0]);
            $method_getQueuedEventCount_149 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getQueuedEventCount", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getQueuedEvents_150 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getQueuedEvents", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getRMERecordType_151 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRMERecordType", new Class[] { (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))) });
            $method_getRMObject_152 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRMObject", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getRMObjects_153 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRMObjects", new Class[] { (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_getReceiverStatus_154 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getReceiverStatus", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getRecordTypeLabel_155 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRecordTypeLabel", new Class[] { (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))) });
            $method_getRecordTypes_156 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRecordTypes", new Class[0]);
            // The two getRendition overloads share their first four parameters. _158 adds a
            // boolean, properties and a String.
            $method_getRendition_157 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRendition", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getRendition_158 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRendition", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                boolean.class,
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getRequiredPropDescsCount_159 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRequiredPropDescsCount", new Class[] { (class$com$xerox$docushare$rm$DSRMRecordType != null ? class$com$xerox$docushare$rm$DSRMRecordType : (class$com$xerox$docushare$rm$DSRMRecordType = class$("com.cymelia.docushare.rm.DSRMRecordType"))) });
            $method_getResolvedObject_160 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getResolvedObject", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getRootObjectCount_161 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getRootObjectCount", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getServer_162 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getServer", new Class[0]);
            $method_getSessionID_163 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSessionID", new Class[0]);
            $method_getSortedDestinationCount_164 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSortedDestinationCount", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (array$Lcom$xerox$docushare$query$DSSortSpec != null ? array$Lcom$xerox$docushare$query$DSSortSpec : (array$Lcom$xerox$docushare$query$DSSortSpec = class$("[Lcom.cymelia.docushare.query.DSSortSpec;"))) });
            $method_getSourceCount_165 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSourceCount", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                boolean.class });
            $method_getSources_166 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSources", new Class[] {
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                boolean.class,
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getSourcesLinkPairs_167 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSourcesLinkPairs", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                boolean.class,
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getSourcesLinkPairsDeleted_168 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSourcesLinkPairsDeleted", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                boolean.class,
                boolean.class,
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_getSuccessorChain_169 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSuccessorChain", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_getSystemMode_170 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getSystemMode", new Class[0]);
            $method_getTaxonomy_171 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getTaxonomy", new Class[] {
                (class$com$xerox$docushare$rm$DSRMComponentID != null ? class$com$xerox$docushare$rm$DSRMComponentID : (class$com$xerox$docushare$rm$DSRMComponentID = class$("com.cymelia.docushare.rm.DSRMComponentID"))),
                int.class,
                boolean.class,
                boolean.class,
                boolean.class,
                (array$Lcom$xerox$docushare$rm$DSRMRecordType != null ? array$Lcom$xerox$docushare$rm$DSRMRecordType : (array$Lcom$xerox$docushare$rm$DSRMRecordType = class$("[Lcom.cymelia.docushare.rm.DSRMRecordType;"))) });
            $method_getUniqueValues_172 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getUniqueValues", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class,
                boolean.class });
            $method_getUserLevelCount_173 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("getUserLevelCount", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                boolean.class });
            $method_hasClassifications_174 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("hasClassifications", new Class[0]);
            $method_indexRecoveryAdd_175 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("indexRecoveryAdd", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            $method_indexRecoveryGet_176 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("indexRecoveryGet", new Class[0]);
            $method_indexRecoveryRemove_177 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("indexRecoveryRemove", new Class[] { (class$java$util$List != null ? class$java$util$List : (class$java$util$List = class$("java.util.List"))) });
            // The three instances overloads differ in length and in the types that follow the
            // class name string. Adding a parameter to any of them means rebuilding its array
            // here.
            $method_instances_178 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("instances", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                int.class,
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))) });
            $method_instances_179 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("instances", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                int.class,
                int.class,
                long.class });
            $method_instances_180 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("instances", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))),
                int.class,
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$Object != null ? array$Ljava$lang$Object : (array$Ljava$lang$Object = class$("[Ljava.lang.Object;"))),
                int.class,
                long.class });
            $method_isAdmin_181 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isAdmin", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                int.class });
            $method_isClosed_182 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isClosed", new Class[0]);
            $method_isDeletedObject_183 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isDeletedObject", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_isDestinationFrom_184 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isDestinationFrom", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_isEnabled_185 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isEnabled", new Class[] { long.class });
            // isExported is the only lookup taken from Backend rather than BackendSession. Moving
            // that method between the two interfaces means changing which Class object this line
            // asks.
            $method_isExported_186 = (class$com$xerox$docushare$impl$Backend != null ? class$com$xerox$docushare$impl$Backend : (class$com$xerox$docushare$impl$Backend = class$("com.cymelia.docushare.impl.Backend"))).getMethod("isExported", new Class[0]);
            $method_isFederated_187 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isFederated", new Class[0]);
            $method_isRootObject_188 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isRootObject", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_isSourceTo_189 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isSourceTo", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_isSpaceEmpty_190 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("isSpaceEmpty", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_leaveFederation_191 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("leaveFederation", new Class[0]);
            $method_linkDestinationInstances_192 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("linkDestinationInstances", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_linkSourceInstances_193 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("linkSourceInstances", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_loadProperties_194 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("loadProperties", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_lock_195 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("lock", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_logThis_196 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("logThis", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_lookupPrincipalRemoteDN_197 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("lookupPrincipalRemoteDN", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_lookupUser_198 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("lookupUser", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_lookupUsers_199 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("lookupUsers", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_makeRecordName_200 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("makeRecordName", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_mapUserTo_201 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("mapUserTo", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))) });
            // mimeType has a one-argument form and a form with an extra boolean, in _203.
            $method_mimeType_202 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("mimeType", new Class[] { (class$com$xerox$docushare$DSContentElement != null ? class$com$xerox$docushare$DSContentElement : (class$com$xerox$docushare$DSContentElement = class$("com.cymelia.docushare.DSContentElement"))) });
            $method_mimeType_203 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("mimeType", new Class[] {
                (class$com$xerox$docushare$DSContentElement != null ? class$com$xerox$docushare$DSContentElement : (class$com$xerox$docushare$DSContentElement = class$("com.cymelia.docushare.DSContentElement"))),
                boolean.class });
            $method_modifyAclEntries_204 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("modifyAclEntries", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class,
                boolean.class });
            $method_modifyAclEntriesBackground_205 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("modifyAclEntriesBackground", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class,
                boolean.class,
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_modifyAclEntriesJob_206 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("modifyAclEntriesJob", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class,
                boolean.class });
            // The nested type is named with "$" between the outer and inner class, as
            // Class.forName requires. A dot there would not resolve.
            $method_modifySchema_207 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("modifySchema", new Class[] { (array$Lcom$xerox$docushare$db$DbConnection$SchemaChangeElement != null ? array$Lcom$xerox$docushare$db$DbConnection$SchemaChangeElement : (array$Lcom$xerox$docushare$db$DbConnection$SchemaChangeElement = class$("[Lcom.cymelia.docushare.db.DbConnection$SchemaChangeElement;"))) });
            $method_moveContent_208 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("moveContent", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                int.class,
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            // The orphanObjects overloads are the select-set-only form and the form that also
            // takes a String and a String array, in _210.
            $method_orphanObjects_209 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("orphanObjects", new Class[] { (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_orphanObjects_210 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("orphanObjects", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_orphanObjectsUsingSearch_211 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("orphanObjectsUsingSearch", new Class[] { (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            // ownedContent takes either a single handle or a String with a select set, in _213.
            $method_ownedContent_212 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("ownedContent", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_ownedContent_213 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("ownedContent", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_parseQueryXML_214 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("parseQueryXML", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_publish_215 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("publish", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_reIndexHandles_216 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("reIndexHandles", new Class[] { (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_rebuildSearchIndex_217 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("rebuildSearchIndex", new Class[0]);
            $method_rebuildSearchIndexStatus_218 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("rebuildSearchIndexStatus", new Class[0]);
            $method_rebuildXMLIndex_219 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("rebuildXMLIndex", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                int.class });
            $method_rebuildXMLStatus_220 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("rebuildXMLStatus", new Class[0]);
            $method_receiveEvents_221 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("receiveEvents", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class,
                long.class });
            $method_receiveForwardedEvents_222 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("receiveForwardedEvents", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class });
            $method_recordPropertyChange_223 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recordPropertyChange", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))) });
            // recreateDocument takes ten parameters. Each position must match the interface,
            // including the three handles at the front and the three property sets after them.
            $method_recreateDocument_224 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateDocument", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle != null ? class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle : (class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle = class$("com.cymelia.docushare.impl.DSDocumentPrincipalsBundle"))) });
            $method_recreateGroup_225 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateGroup", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_recreateModifyData_226 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateModifyData", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_recreateObject_227 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateObject", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_recreateRendition_228 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateRendition", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle != null ? class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle : (class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle = class$("com.cymelia.docushare.impl.DSDocumentPrincipalsBundle"))) });
            $method_recreateUser_229 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateUser", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))) });
            $method_recreateVersion_230 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateVersion", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (array$Lcom$xerox$docushare$DSContentElement != null ? array$Lcom$xerox$docushare$DSContentElement : (array$Lcom$xerox$docushare$DSContentElement = class$("[Lcom.cymelia.docushare.DSContentElement;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle != null ? class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle : (class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle = class$("com.cymelia.docushare.impl.DSDocumentPrincipalsBundle"))) });
            $method_recreateWorkspace_231 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("recreateWorkspace", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$db$DbProperties != null ? class$com$xerox$docushare$db$DbProperties : (class$com$xerox$docushare$db$DbProperties = class$("com.cymelia.docushare.db.DbProperties"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))) });
            $method_removeAclEntries_232 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeAclEntries", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class,
                boolean.class });
            $method_removeApplicant_233 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeApplicant", new Class[] { (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))) });
            $method_removeDestinations_234 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeDestinations", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_removeEventListener_235 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeEventListener", new Class[] { (class$com$xerox$docushare$impl$client$DSClientEventListenerProxy != null ? class$com$xerox$docushare$impl$client$DSClientEventListenerProxy : (class$com$xerox$docushare$impl$client$DSClientEventListenerProxy = class$("com.cymelia.docushare.impl.client.DSClientEventListenerProxy"))) });
            $method_removeEvents_236 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeEvents", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                (array$I != null ? array$I : (array$I = class$("[I"))) });
            $method_removeFederationMember_237 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeFederationMember", new Class[] { (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))) });
            $method_removeLink_238 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeLink", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_removeRoot_239 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeRoot", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_removeSources_240 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeSources", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_removeUserMapping_241 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("removeUserMapping", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_replaceAclEntries_242 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceAclEntries", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                boolean.class,
                boolean.class });
            $method_replaceAclEntriesBackground_243 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceAclEntriesBackground", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                boolean.class,
                boolean.class,
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_replaceAclEntriesJob_244 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceAclEntriesJob", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Lcom$xerox$docushare$DSAclEntry != null ? array$Lcom$xerox$docushare$DSAclEntry : (array$Lcom$xerox$docushare$DSAclEntry = class$("[Lcom.cymelia.docushare.DSAclEntry;"))),
                boolean.class,
                boolean.class });
            $method_replaceDestinations_245 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceDestinations", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_replaceOwner_246 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceOwner", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                boolean.class });
            $method_replaceRecordACLEntries_247 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceRecordACLEntries", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$recordsmgmt$ACLAdvice != null ? class$com$xerox$docushare$recordsmgmt$ACLAdvice : (class$com$xerox$docushare$recordsmgmt$ACLAdvice = class$("com.cymelia.docushare.recordsmgmt.ACLAdvice"))) });
            $method_replaceSources_248 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("replaceSources", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_restoreObjects_249 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("restoreObjects", new Class[] { (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))) });
            $method_rootObjects_250 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("rootObjects", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$DSSelectSet != null ? class$com$xerox$docushare$DSSelectSet : (class$com$xerox$docushare$DSSelectSet = class$("com.cymelia.docushare.DSSelectSet"))) });
            $method_saveClassificationProperties_251 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("saveClassificationProperties", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))),
                (array$Lcom$xerox$docushare$db$DbInstancePropertyInfo != null ? array$Lcom$xerox$docushare$db$DbInstancePropertyInfo : (array$Lcom$xerox$docushare$db$DbInstancePropertyInfo = class$("[Lcom.cymelia.docushare.db.DbInstancePropertyInfo;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            // saveProperties has a two-argument form and a five-argument form ending in a long, in
            // _253.
            $method_saveProperties_252 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("saveProperties", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))) });
            $method_saveProperties_253 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("saveProperties", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))),
                (array$Lcom$xerox$docushare$db$DbInstancePropertyInfo != null ? array$Lcom$xerox$docushare$db$DbInstancePropertyInfo : (array$Lcom$xerox$docushare$db$DbInstancePropertyInfo = class$("[Lcom.cymelia.docushare.db.DbInstancePropertyInfo;"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))),
                long.class });
            // The search overloads grow from query plus int, to query plus two ints, to query with
            // a compound select set plus two ints.
            $method_search_254 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("search", new Class[] {
                (class$com$xerox$docushare$query$DSQuery != null ? class$com$xerox$docushare$query$DSQuery : (class$com$xerox$docushare$query$DSQuery = class$("com.cymelia.docushare.query.DSQuery"))),
                int.class });
            $method_search_255 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("search", new Class[] {
                (class$com$xerox$docushare$query$DSQuery != null ? class$com$xerox$docushare$query$DSQuery : (class$com$xerox$docushare$query$DSQuery = class$("com.cymelia.docushare.query.DSQuery"))),
                int.class,
                int.class });
            $method_search_256 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("search", new Class[] {
                (class$com$xerox$docushare$query$DSQuery != null ? class$com$xerox$docushare$query$DSQuery : (class$com$xerox$docushare$query$DSQuery = class$("com.cymelia.docushare.query.DSQuery"))),
                (class$com$xerox$docushare$DSCompoundSelectSet != null ? class$com$xerox$docushare$DSCompoundSelectSet : (class$com$xerox$docushare$DSCompoundSelectSet = class$("com.cymelia.docushare.DSCompoundSelectSet"))),
                int.class,
                int.class });
            $method_searchArchive_257 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("searchArchive", new Class[] {
                (class$com$xerox$docushare$query$DSQuery != null ? class$com$xerox$docushare$query$DSQuery : (class$com$xerox$docushare$query$DSQuery = class$("com.cymelia.docushare.query.DSQuery"))),
                (class$com$xerox$docushare$DSCompoundSelectSet != null ? class$com$xerox$docushare$DSCompoundSelectSet : (class$com$xerox$docushare$DSCompoundSelectSet = class$("com.cymelia.docushare.DSCompoundSelectSet"))),
                int.class,
                int.class });
            // searchIterator takes either one int or three ints, in _259. Both use the primitive
            // int.class.
            $method_searchIterator_258 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("searchIterator", new Class[] { int.class });
            $method_searchIterator_259 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("searchIterator", new Class[] {
                int.class,
                int.class,
                int.class });
            $method_searchXDB_260 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("searchXDB", new Class[] { (class$com$xerox$docushare$xdb$DSXDBQuery != null ? class$com$xerox$docushare$xdb$DSXDBQuery : (class$com$xerox$docushare$xdb$DSXDBQuery = class$("com.cymelia.docushare.xdb.DSXDBQuery"))) });
            $method_searchXDBInstalled_261 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("searchXDBInstalled", new Class[0]);
            $method_setApprovalState_262 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setApprovalState", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setChangePasswordAtLogin_263 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setChangePasswordAtLogin", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class });
            $method_setClassLabel_264 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setClassLabel", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setClassLabelPlural_265 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setClassLabelPlural", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // The parameter is looked up as java.io.Serializable, so the interface method must
            // declare exactly that type.
            $method_setContentRuleClientData_266 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setContentRuleClientData", new Class[] { (class$java$io$Serializable != null ? class$java$io$Serializable : (class$java$io$Serializable = class$("java.io.Serializable"))) });
            $method_setDomainPrincipals_267 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setDomainPrincipals", new Class[] {
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setEditablePropertyNames_268 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setEditablePropertyNames", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_setIsActive_269 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setIsActive", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class });
            $method_setLicenseKey_270 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setLicenseKey", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setLinkHelp_271 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setLinkHelp", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                boolean.class,
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setLinkLabel_272 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setLinkLabel", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                boolean.class,
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setLinkTypeLabel_273 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setLinkTypeLabel", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setLocale_274 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setLocale", new Class[] { (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))) });
            $method_setPasswordExpiration_275 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setPasswordExpiration", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            $method_setPreferredRendition_276 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setPreferredRendition", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_setPropHelp_277 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setPropHelp", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setPropLabel_278 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setPropLabel", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$util$Locale != null ? class$java$util$Locale : (class$java$util$Locale = class$("java.util.Locale"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setPropertyMappings_279 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setPropertyMappings", new Class[] {
                (class$com$xerox$docushare$federated$DSEditablePropertyMapping != null ? class$com$xerox$docushare$federated$DSEditablePropertyMapping : (class$com$xerox$docushare$federated$DSEditablePropertyMapping = class$("com.cymelia.docushare.federated.DSEditablePropertyMapping"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setQuota_280 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setQuota", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                int.class });
            $method_setRelatedRecords_281 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setRelatedRecords", new Class[] { (array$Ljava$lang$String != null ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            $method_setStartupTimeoutMS_282 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setStartupTimeoutMS", new Class[] { long.class });
            $method_setSuccessor_283 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setSuccessor", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setSystemMode_284 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setSystemMode", new Class[] { int.class });
            $method_setTraceInfo_285 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setTraceInfo", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_setUserContributorDeclareEnable_286 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setUserContributorDeclareEnable", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class });
            $method_setUserLevel_287 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setUserLevel", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            // The two longs come before the handle array. Their order must match the interface.
            $method_setUserLicenseEnable_288 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("setUserLicenseEnable", new Class[] {
                long.class,
                long.class,
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                boolean.class });
            $method_sortByAccess_289 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("sortByAccess", new Class[] {
                (array$Lcom$xerox$docushare$DSHandle != null ? array$Lcom$xerox$docushare$DSHandle : (array$Lcom$xerox$docushare$DSHandle = class$("[Lcom.cymelia.docushare.DSHandle;"))),
                int.class });
            $method_storeUserMapping_290 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("storeUserMapping", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_submitRecordPropertyChange_291 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("submitRecordPropertyChange", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map"))) });
            $method_synchronize_292 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("synchronize", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_trimAccessBefore_293 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("trimAccessBefore", new Class[] { (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            $method_undeclareRecord_294 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("undeclareRecord", new Class[] {
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$com$xerox$docushare$recordsmgmt$ACLAdvice != null ? class$com$xerox$docushare$recordsmgmt$ACLAdvice : (class$com$xerox$docushare$recordsmgmt$ACLAdvice = class$("com.cymelia.docushare.recordsmgmt.ACLAdvice"))) });
            $method_unlock_295 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("unlock", new Class[] { (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_unmapUserFrom_296 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("unmapUserFrom", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSServerID != null ? class$com$xerox$docushare$DSServerID : (class$com$xerox$docushare$DSServerID = class$("com.cymelia.docushare.DSServerID"))) });
            $method_unsetDomainPrincipals_297 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("unsetDomainPrincipals", new Class[] { (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))) });
            $method_updateLastWhatsNew_298 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("updateLastWhatsNew", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date"))) });
            $method_updatePropertyInternal_299 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("updatePropertyInternal", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))),
                (class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = class$("java.lang.Object"))) });
            $method_versionify_300 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("versionify", new Class[] {
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))),
                (class$com$xerox$docushare$DSHandle != null ? class$com$xerox$docushare$DSHandle : (class$com$xerox$docushare$DSHandle = class$("com.cymelia.docushare.DSHandle"))) });
            $method_wasteTime_301 = (class$com$xerox$docushare$impl$BackendSession != null ? class$com$xerox$docushare$impl$BackendSession : (class$com$xerox$docushare$impl$BackendSession = class$("com.cymelia.docushare.impl.BackendSession"))).getMethod("wasteTime", new Class[] { long.class });
        }
        catch (NoSuchMethodException e) {
            // Any signature that no longer matches BackendSession or Backend ends up here. Class
            // initialization then fails, so every later use of this stub fails with
            // NoClassDefFoundError. Changing a parameter type in the interface without changing
            // the matching array here breaks the whole stub, not just that one method.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
