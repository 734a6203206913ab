package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import java.lang.reflect.Method;
import java.rmi.server.RemoteStub;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCompoundCreateReport;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.property.DSPropSet;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.util.Date;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSLockException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.client.DSAccessItemImpl;
import com.cymelia.docushare.recordsmgmt.ACLAdvice;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import java.util.Map;
import com.cymelia.docushare.DSClassCount;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;
import java.util.ArrayList;
import java.util.Locale;
import com.cymelia.docushare.DSConversionException;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.event.DSReceiverStatus;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObject;
import com.cymelia.docushare.recordsmgmt.DSRMERecordObjectIterator;
import com.cymelia.docushare.recordsmgmt.DSRMERecordType;
import com.cymelia.docushare.recordsmgmt.DSRMETaxonomyIterator;
import java.util.List;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSXMLIndexStatus;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbSearchResultSet;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.xdb.DSXDBQuery;
import java.io.Serializable;

// Reflective Method handles that the stub uses to dispatch each remote call.
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {
    /**
     * The stub is serialized when it is passed to clients, so this value must match on both ends.
     * Changing it makes stubs serialized with the other value fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /** Class objects that class$(String) looks up once for the method handles below. */
    static Class array$I, array$Lcom$xerox$docushare$DSAclEntry, array$Lcom$xerox$docushare$DSContentElement,
        array$Lcom$xerox$docushare$DSCreateCommandDesc, array$Lcom$xerox$docushare$DSHandle,
        array$Lcom$xerox$docushare$db$DbConnection$SchemaChangeElement,
        array$Lcom$xerox$docushare$db$DbInstancePropertyInfo, array$Lcom$xerox$docushare$query$DSSortSpec,
        array$Lcom$xerox$docushare$rm$DSRMRecordType, array$Ljava$lang$Object, array$Ljava$lang$String,
        class$com$xerox$docushare$DSBackgroundJobID, class$com$xerox$docushare$DSCompoundSelectSet,
        class$com$xerox$docushare$DSContentElement, class$com$xerox$docushare$DSHandle,
        class$com$xerox$docushare$DSSelectSet, class$com$xerox$docushare$DSServerID,
        class$com$xerox$docushare$conversion$ConversionRequest, class$com$xerox$docushare$db$DbProperties,
        class$com$xerox$docushare$event$DSCustomEvent, class$com$xerox$docushare$event$DSEventObj,
        class$com$xerox$docushare$federated$DSEditablePropertyMapping,
        class$com$xerox$docushare$impl$Backend, class$com$xerox$docushare$impl$BackendSession,
        class$com$xerox$docushare$impl$DSDocumentPrincipalsBundle,
        class$com$xerox$docushare$impl$client$DSClientEventListenerProxy,
        class$com$xerox$docushare$property$DSPropSet, class$com$xerox$docushare$query$DSQuery,
        class$com$xerox$docushare$recordsmgmt$ACLAdvice, class$com$xerox$docushare$rm$DSRMComponentID,
        class$com$xerox$docushare$rm$DSRMRecordType, class$com$xerox$docushare$xdb$DSXDBQuery,
        class$java$io$Serializable, class$java$lang$Object, class$java$lang$String, class$java$util$Date,
        class$java$util$List, class$java$util$Locale, class$java$util$Map;
    /**
     * Each field holds the reflective handle for one remote method of BackendSession or Backend.
     * Names follow the pattern "$method_" + method name + "_" + index, and the indexes run 0 to
     * 301 in alphabetical order of method name. A new remote method needs its own field with a
     * unique index. Renumbering existing fields means every reference to them must change too.
     */
    private static Method $method_addAccessEntry_0;
    private static Method $method_addDestinations_1;
    private static Method $method_addDomainForArchiving401_2;
    /**
     * Overloads of the same method get separate fields told apart only by the index, here 3 and 4.
     * Pairing an overload with the wrong handle would dispatch the call to the other signature.
     */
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
    /**
     * The two getAclEntries handles, 66 and 67, are overloads. Keep each index tied to its own
     * parameter list when editing.
     */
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
    private static Method $method_getDestinationsLinkPairsDeleted_102;
    private static Method $method_getDestinationsPaged_103;
    private static Method $method_getDestinationsSorted_104;
    private static Method $method_getDomain_105;
    private static Method $method_getDomainClassCounts_106;
    private static Method $method_getEditablePropertyMappings_107;
    private static Method $method_getEditablePropertyNames_108;
    private static Method $method_getEffectiveContentSizeMBQuota_109;
    private static Method $method_getEffectiveDocCountQuota_110;
    private static Method $method_getEnabledLimit_111;
    private static Method $method_getEventRemainingCapacity_112;
    private static Method $method_getExportTargetNames_113;
    private static Method $method_getFederationMembers_114;
    private static Method $method_getGroups_115;
    private static Method $method_getHandlesFromRMInstanceHandle_116;
    private static Method $method_getHighlightedStream_117;
    private static Method $method_getIDFromPath_118;
    private static Method $method_getInstanceCount_119;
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
    /**
     * getObject has three overloads, 133, 134 and 135. As with every overloaded name here, each
     * index is bound to one exact parameter list, not just to the name.
     */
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
    private static Method $method_recreateObject_227;
    private static Method $method_recreateRendition_228;
    private static Method $method_recreateUser_229;
    private static Method $method_recreateVersion_230;
    private static Method $method_recreateWorkspace_231;
    private static Method $method_removeAclEntries_232;
    private static Method $method_removeApplicant_233;
    private static Method $method_removeDestinations_234;
    private static Method $method_removeEventListener_235;
    private static Method $method_removeEvents_236;
    private static Method $method_removeFederationMember_237;
    private static Method $method_removeLink_238;
    private static Method $method_removeRoot_239;
    private static Method $method_removeSources_240;
    private static Method $method_removeUserMapping_241;
    private static Method $method_replaceAclEntries_242;
    private static Method $method_replaceAclEntriesBackground_243;
    private static Method $method_replaceAclEntriesJob_244;
    private static Method $method_replaceDestinations_245;
    private static Method $method_replaceOwner_246;
    private static Method $method_replaceRecordACLEntries_247;
    private static Method $method_replaceSources_248;
    private static Method $method_restoreObjects_249;
    private static Method $method_rootObjects_250;
    private static Method $method_saveClassificationProperties_251;
    private static Method $method_saveProperties_252;
    private static Method $method_saveProperties_253;
    /**
     * search has three overloads, 254 to 256, and searchIterator has two, 258 and 259. They follow
     * the same one-handle-per-signature rule.
     */
    private static Method $method_search_254;
    private static Method $method_search_255;
    private static Method $method_search_256;
    private static Method $method_searchArchive_257;
    private static Method $method_searchIterator_258;
    private static Method $method_searchIterator_259;
    private static Method $method_searchXDB_260;
    private static Method $method_searchXDBInstalled_261;
    private static Method $method_setApprovalState_262;
    private static Method $method_setChangePasswordAtLogin_263;
    private static Method $method_setClassLabel_264;
    private static Method $method_setClassLabelPlural_265;
    private static Method $method_setContentRuleClientData_266;
    private static Method $method_setDomainPrincipals_267;
    private static Method $method_setEditablePropertyNames_268;
    private static Method $method_setIsActive_269;
    private static Method $method_setLicenseKey_270;
    private static Method $method_setLinkHelp_271;
    private static Method $method_setLinkLabel_272;
    private static Method $method_setLinkTypeLabel_273;
    private static Method $method_setLocale_274;
    private static Method $method_setPasswordExpiration_275;
    private static Method $method_setPreferredRendition_276;
    private static Method $method_setPropHelp_277;
    private static Method $method_setPropLabel_278;
    private static Method $method_setPropertyMappings_279;
    private static Method $method_setQuota_280;
    private static Method $method_setRelatedRecords_281;
    private static Method $method_setStartupTimeoutMS_282;
    private static Method $method_setSuccessor_283;
    private static Method $method_setSystemMode_284;
    private static Method $method_setTraceInfo_285;
    private static Method $method_setUserContributorDeclareEnable_286;
    private static Method $method_setUserLevel_287;
    private static Method $method_setUserLicenseEnable_288;
    private static Method $method_sortByAccess_289;
    private static Method $method_storeUserMapping_290;
    private static Method $method_submitRecordPropertyChange_291;
    private static Method $method_synchronize_292;
    private static Method $method_trimAccessBefore_293;
    private static Method $method_undeclareRecord_294;
    private static Method $method_unlock_295;
    private static Method $method_unmapUserFrom_296;
    private static Method $method_unsetDomainPrincipals_297;
    private static Method $method_updateLastWhatsNew_298;
    private static Method $method_updatePropertyInternal_299;
    private static Method $method_versionify_300;
    /**
     * This is the last index, 301, so the table holds 302 handles. Because the fields are static
     * and not final, every stub instance in the JVM shares them, and reassigning one changes
     * dispatch for all instances.
     */
    private static Method $method_wasteTime_301;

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
    /**
     * The remote reference carries every call; this stub holds no other state, so one instance can
     * serve any number of calls.
     */
    public BackendSessionImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    /**
     * Every forwarding method follows the same pattern: pack the arguments into an Object array in
     * declared order, call ref.invoke with the Method field and a fixed long, then sort out the
     * thrown exceptions.
     */
    public void addAccessEntry(int permissions, DSHandle aclHandle, DSPropSet p, String target) throws DSException, RemoteException {
        try {
            // The hash identifies this exact method signature to the receiving side, which computes
            // it the same way from its own method.
            ref.invoke(this, $method_addAccessEntry_0, new Object[] {
                new Integer(permissions),
                aclHandle,
                p,
                target }, methodHash($method_addAccessEntry_0));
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
    public void addDestinations(DSHandle pub, String newName, DSHandle[] destinations) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // Arrays like destinations are passed as one element of the argument array, not spread
            // out. Both the outer and inner order must match the remote signature.
            ref.invoke(this, $method_addDestinations_1, new Object[] {
                pub,
                newName,
                destinations }, methodHash($method_addDestinations_1));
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
    public void addDomainForArchiving401(String domainName) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_addDomainForArchiving401_2, new Object[] {
                domainName }, methodHash($method_addDomainForArchiving401_2));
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
     * This overload takes an int cId between listener and qName. It has its own Method field and
     * its own hash, so the two overloads never share a call path.
     */
    public void addEventListener(DSClientEventListenerProxy listener, int cId, String qName) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            ref.invoke(this, $method_addEventListener_3, new Object[] {
                listener,
                new Integer(cId),
                qName }, methodHash($method_addEventListener_3));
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
     * This is the two-argument overload of addEventListener. It is told apart from the
     * three-argument one only by its Method field and hash.
     */
    public void addEventListener(DSClientEventListenerProxy listener, String eventQueueName) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            ref.invoke(this, $method_addEventListener_4, new Object[] {
                listener,
                eventQueueName }, methodHash($method_addEventListener_4));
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
    public void addEventReceiver(String proxyHost) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_addEventReceiver_5, new Object[] {
                proxyHost }, methodHash($method_addEventReceiver_5));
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
    public void addLink(String linkHref, DSHandle pub, DSHandle group) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_addLink_6, new Object[] {
                linkHref,
                pub,
                group }, methodHash($method_addLink_6));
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
    public void addRoot(DSHandle groupHandle) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_addRoot_7, new Object[] {
                groupHandle }, methodHash($method_addRoot_7));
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
    public void addSources(DSHandle pub, String newName, DSHandle[] sources) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_addSources_8, new Object[] {
                pub,
                newName,
                sources }, methodHash($method_addSources_8));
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
    public void approveWeblogEntry(DSHandle approver, DSAclEntry[] acl) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_approveWeblogEntry_9, new Object[] {
                approver,
                acl }, methodHash($method_approveWeblogEntry_9));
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
    public boolean canConvert(String fromType, String toType, String toTypeParams) throws DSException, RemoteException {
        try {
            // A boolean result comes back boxed as a Boolean and is unwrapped here. A result of
            // any other type would fail the cast with a ClassCastException, which is a
            // RuntimeException and passes straight through.
            Object $result = ref.invoke(this, $method_canConvert_10, new Object[] {
                fromType,
                toType,
                toTypeParams }, methodHash($method_canConvert_10));
            return ((Boolean) $result).booleanValue();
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
    public void changeContentDate(DSHandle target, int updateVersion, Date date) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeContentDate_11, new Object[] {
                target,
                new Integer(updateVersion),
                date }, methodHash($method_changeContentDate_11));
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
    public void changeGroupDomain(DSHandle targetHandle, String domain) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeGroupDomain_12, new Object[] {
                targetHandle,
                domain }, methodHash($method_changeGroupDomain_12));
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
    public void changeLocalPassword(DSHandle userHandle, String newPassword) throws DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeLocalPassword_13, new Object[] {
                userHandle,
                newPassword }, methodHash($method_changeLocalPassword_13));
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
    public void changeLocalUsername(DSHandle user, String oldName, String newName) throws DSAuthenticationException, DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeLocalUsername_14, new Object[] {
                user,
                oldName,
                newName }, methodHash($method_changeLocalUsername_14));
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
    public SessionInfoBean changeLogin(String name, String credential, String loginDomain) throws DSAuthenticationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // The returned SessionInfoBean is taken from the remote result and cast. A null result
            // is returned to the caller as null.
            Object $result = ref.invoke(this, $method_changeLogin_15, new Object[] {
                name,
                credential,
                loginDomain }, methodHash($method_changeLogin_15));
            return (SessionInfoBean) $result;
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
    public void changeLoginPrincipal(DSHandle user, String principal) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeLoginPrincipal_16, new Object[] {
                user,
                principal }, methodHash($method_changeLoginPrincipal_16));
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
    public DSHandle changeObjectClass(DSHandle object, DbProperties dbProperties) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // An object return value is cast to its declared type. The cast throws on a type
            // mismatch but lets null through.
            Object $result = ref.invoke(this, $method_changeObjectClass_17, new Object[] {
                object,
                dbProperties }, methodHash($method_changeObjectClass_17));
            return (DSHandle) $result;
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
    public void changeSpace(DSHandle[] targets, String newName, DSHandle destination, String renameToPrefix) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeSpace_18, new Object[] {
                targets,
                newName,
                destination,
                renameToPrefix }, methodHash($method_changeSpace_18));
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
    public void changeUser(DSHandle source, DSHandle target) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeUser_19, new Object[] {
                source,
                target }, methodHash($method_changeUser_19));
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
    public void changeUserDistinguishedName(DSHandle user, String distinguishedName, String newGivenName, String newFamilyName) throws DSAuthenticationException, DSAuthorizationException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_changeUserDistinguishedName_20, new Object[] {
                user,
                distinguishedName,
                newGivenName,
                newFamilyName }, methodHash($method_changeUserDistinguishedName_20));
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
    public boolean checkPermissions(DSHandle obj, DSHandle groupWith, int requiredPermissions) throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_checkPermissions_21, new Object[] {
                obj,
                groupWith,
                new Integer(requiredPermissions) }, methodHash($method_checkPermissions_21));
            return ((Boolean) $result).booleanValue();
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
    public String[] checkSufficientSeats(String roles) throws DSException, RemoteException {
        try {
            // The caller receives the String array produced by the remote side, cast from Object.
            Object $result = ref.invoke(this, $method_checkSufficientSeats_22, new Object[] {
                roles }, methodHash($method_checkSufficientSeats_22));
            return (String[]) $result;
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
     * This helper turns a failed class lookup into NoClassDefFoundError. Callers then see an Error
     * instead of a checked exception they would have to declare.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    public void classificationChanged(DSHandle object) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_classificationChanged_23, new Object[] {
                object }, methodHash($method_classificationChanged_23));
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
    public void close() throws DSException, RemoteException {
        try {
            // close takes no arguments, so null is passed instead of an empty array; invoke treats
            // it as a call with no parameters.
            ref.invoke(this, $method_close_24, null, methodHash($method_close_24));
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
    public void closeEventReceiver(String proxyHost) throws DSException, RemoteException {
        try {
            ref.invoke(this, $method_closeEventReceiver_25, new Object[] {
                proxyHost }, methodHash($method_closeEventReceiver_25));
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
     * closeSearchIterator declares only RemoteException. For that reason there is no DSException
     * branch, and a DSException from the remote side ends up wrapped in UnexpectedException.
     */
    public void closeSearchIterator(int handle) throws RemoteException {
        try {
            ref.invoke(this, $method_closeSearchIterator_26, new Object[] {
                new Integer(handle) }, methodHash($method_closeSearchIterator_26));
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    public void commitEvent(String queueName, String[] proxies, int[] ticksFF) throws DSException, RemoteException {
        try {
            // The proxies array and the ticksFF array are sent as separate arguments. Nothing in
            // this method checks that their lengths agree.
            ref.invoke(this, $method_commitEvent_27, new Object[] {
                queueName,
                proxies,
                ticksFF }, methodHash($method_commitEvent_27));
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
    public void commitForwardedEvents(String srcProxy, String[] dstProxies, int[] ticks) throws DSException, RemoteException {
        try {
            // This works like commitEvent: the source proxy comes first, then the parallel arrays
            // of destination proxies and ticks.
            ref.invoke(this, $method_commitForwardedEvents_28, new Object[] {
                srcProxy,
                dstProxies,
                ticks }, methodHash($method_commitForwardedEvents_28));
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
    public DSCompoundCreateReport compoundCreateObject(boolean isAtomic, DSCreateCommandDesc[] commandDescArray) throws DSException, RemoteException {
        try {
            // isAtomic is boxed to a Boolean so it fits the Object argument array. The report
            // comes back cast to DSCompoundCreateReport.
            Object $result = ref.invoke(this, $method_compoundCreateObject_29, new Object[] {
                new Boolean(isAtomic),
                commandDescArray }, methodHash($method_compoundCreateObject_29));
            return (DSCompoundCreateReport) $result;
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
    public void configChanged(String tagName) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            ref.invoke(this, $method_configChanged_30, new Object[] {
                tagName }, methodHash($method_configChanged_30));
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
    public boolean containsObject(DSHandle handle) throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_containsObject_31, new Object[] {
                handle }, methodHash($method_containsObject_31));
            return ((Boolean) $result).booleanValue();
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
    public DSContentElement[] convert(DSContentElement[] sourceContentElems, ConversionRequest request) throws DSException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_convert_32, new Object[] {
                sourceContentElems,
                request }, methodHash($method_convert_32));
            return (DSContentElement[]) $result;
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
    public DSHandle createDocument(DbProperties dbProperties, DbProperties dbTextProperties, DbProperties dbDocProperties, DSContentElement[] content, String changeReason, String user, DSHandle group, DSHandle acl, DSAclEntry[] aclEntries) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // All nine arguments travel in this fixed order. Swapping two arguments of the same
            // type, such as the three DbProperties or the group and acl handles, would still
            // compile but would change the meaning on the remote side.
            Object $result = ref.invoke(this, $method_createDocument_33, new Object[] {
                dbProperties,
                dbTextProperties,
                dbDocProperties,
                content,
                changeReason,
                user,
                group,
                acl,
                aclEntries }, methodHash($method_createDocument_33));
            return (DSHandle) $result;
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
    public void createFederation() throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            // createFederation sends no arguments, so null is passed, the same as in close.
            ref.invoke(this, $method_createFederation_34, null, methodHash($method_createFederation_34));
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
    public DSHandle createGroup(DbProperties dbProperties, DSHandle parentHandle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object $result = ref.invoke(this, $method_createGroup_35, new Object[] {
                dbProperties,
                parentHandle }, methodHash($method_createGroup_35));
            return (DSHandle) $result;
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
    public boolean createNamedEventQueue(String qName, int size) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            // size is boxed as the second argument. The Boolean that comes back is the result of
            // the queue creation.
            Object $result = ref.invoke(this, $method_createNamedEventQueue_36, new Object[] {
                qName,
                new Integer(size) }, methodHash($method_createNamedEventQueue_36));
            return ((Boolean) $result).booleanValue();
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
    public DSHandle createObject(DbProperties dbProperties, String objType, DSHandle group, DSHandle acl, DSAclEntry[] aclEntries) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // The five arguments are sent in declared order. The handle that comes back is cast
            // from the remote result.
            Object $result = ref.invoke(this, $method_createObject_37, new Object[] {
                dbProperties,
                objType,
                group,
                acl,
                aclEntries }, methodHash($method_createObject_37));
            return (DSHandle) $result;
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
    // methods from remote interfaces

    // implementation of createRendition(DbProperties, DSContentElement[], DSHandle)
    public DSHandle createRendition(DbProperties dbProperties, DSContentElement[] dSContentElements, DSHandle dSHandle)
	throws DSAuthorizationException, DSException, DSInvalidLicenseException, DSLockException, RemoteException
    {
	try {
	    // The method hash that RemoteRef.invoke sends so the server can pick the remote method;
	    // it is computed from the signature, as the server computes it.
	    return (DSHandle)ref.invoke(this, $method_createRendition_38, new java.lang.Object[] {dbProperties, dSContentElements, dSHandle}, methodHash($method_createRendition_38));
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
	    return (DSCompoundCreateReport)ref.invoke(this, $method_createSpace_39, new java.lang.Object[] {string, new java.lang.Boolean(booleanValue), dSCreateCommandDescs}, methodHash($method_createSpace_39));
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
	    return (DSHandle)ref.invoke(this, $method_createUser_40, new java.lang.Object[] {dbProperties, string, string1, string2}, methodHash($method_createUser_40));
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
	    return (DSHandle)ref.invoke(this, $method_createVersion_41, new java.lang.Object[] {dbProperties, dbProperties1, dSContentElements, string, dSHandle, dSAclEntrys}, methodHash($method_createVersion_41));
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
	    return (DSHandle)ref.invoke(this, $method_createWorkspace_42, new java.lang.Object[] {dbProperties, string, dSHandle, dSHandle1, dSHandle2, dSAclEntrys}, methodHash($method_createWorkspace_42));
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
	    return (String)ref.invoke(this, $method_declareRecord_43, new java.lang.Object[] {dSHandle, dSRMComponentID, dSRMRecordType, map, new java.lang.Boolean(booleanValue), new java.lang.Boolean(flag)}, methodHash($method_declareRecord_43));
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
	    return (int [])ref.invoke(this, $method_deleteContaineesCount_44, new java.lang.Object[] {dSHandle}, methodHash($method_deleteContaineesCount_44));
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
	    ref.invoke(this, $method_deleteFederation_45, null, methodHash($method_deleteFederation_45));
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
	    return (DbDeleteReport) ref.invoke(this, $method_deleteObjects_46, new java.lang.Object[] {dSHandles, dSSelectSet, new java.lang.Boolean(booleanValue)}, methodHash($method_deleteObjects_46));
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
	    return (DSBackgroundJobID) ref.invoke(this, $method_deleteUserAndObjectsBackground_47, new java.lang.Object[] {dSHandle, string}, methodHash($method_deleteUserAndObjectsBackground_47));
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
	    ref.invoke(this, $method_deleteUserAndObjectsJob_48, new java.lang.Object[] {dSHandle}, methodHash($method_deleteUserAndObjectsJob_48));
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
	    return (DSBackgroundJobID) ref.invoke(this, $method_deleteUserAndReassignObjectsBackground_49, new java.lang.Object[] {dSHandle, dSHandle1, string}, methodHash($method_deleteUserAndReassignObjectsBackground_49));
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
	    ref.invoke(this, $method_deleteUserAndReassignObjectsJob_50, new java.lang.Object[] {dSHandle, dSHandle1}, methodHash($method_deleteUserAndReassignObjectsJob_50));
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
	    return (DbResultIterator) ref.invoke(this, $method_deletedObjects_51, new java.lang.Object[] {dSSelectSet}, methodHash($method_deletedObjects_51));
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
	    ref.invoke(this, $method_destroyBackgroundJob_52, new java.lang.Object[] {dSBackgroundJobID}, methodHash($method_destroyBackgroundJob_52));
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
	    ref.invoke(this, $method_destroyNamedEventQueue_53, new java.lang.Object[] {string}, methodHash($method_destroyNamedEventQueue_53));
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
	    ref.invoke(this, $method_destroyRecord_54, new java.lang.Object[] {string, string1, aCLAdvice}, methodHash($method_destroyRecord_54));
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
	    ref.invoke(this, $method_destroyUserBackgroundJob_55, new java.lang.Object[] {dSBackgroundJobID}, methodHash($method_destroyUserBackgroundJob_55));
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
	    return ((Integer) ref.invoke(this, $method_dropEvents_56, new java.lang.Object[] {string, new Integer(intValue)}, methodHash($method_dropEvents_56))).intValue();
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
	    ref.invoke(this, $method_eatMemory_57, new java.lang.Object[] {new Double(doubleValue), new Long(longValue)}, methodHash($method_eatMemory_57));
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
	    ref.invoke(this, $method_emitCustomEvent_58, new java.lang.Object[] {dSCustomEvent}, methodHash($method_emitCustomEvent_58));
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
	    ref.invoke(this, $method_enableConnectionUsageItems_59, new java.lang.Object[] {new java.lang.Boolean(booleanValue)}, methodHash($method_enableConnectionUsageItems_59));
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
	    ref.invoke(this, $method_enableJoinFederation_60, new java.lang.Object[] {dSServerID, string}, methodHash($method_enableJoinFederation_60));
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
	    return ((Integer) ref.invoke(this, $method_exportContent_61, new java.lang.Object[] {dSHandles, string, new java.lang.Boolean(booleanValue)}, methodHash($method_exportContent_61))).intValue();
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
	    return (DbDeleteReport) ref.invoke(this, $method_expungeObjects_62, new java.lang.Object[] {dSHandles, dSSelectSet, new java.lang.Boolean(booleanValue)}, methodHash($method_expungeObjects_62));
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
	    ref.invoke(this, $method_forwardEvent_63, new java.lang.Object[] {string, dSEventObj}, methodHash($method_forwardEvent_63));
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
	    return ((Integer) ref.invoke(this, $method_getAccessCountWithin_64, new java.lang.Object[] {dSHandles, dSHandles1, ints, date, date1}, methodHash($method_getAccessCountWithin_64))).intValue();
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
	    // must match the signature that the hash is computed from.
	    return (DSAccessItemImpl[] )ref.invoke(this, $method_getAccessDataWithin_65, new java.lang.Object[] {dSHandles, dSHandles1, ints, date, date1, new Integer(intValue), new Boolean(booleanValue), string}, methodHash($method_getAccessDataWithin_65));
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
	    return (DSAclEntry[]) ref.invoke(this, $method_getAclEntries_66, new java.lang.Object[] {dSHandle}, methodHash($method_getAclEntries_66));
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
	    return (Map) ref.invoke(this, $method_getAclEntries_67, new java.lang.Object[] {dSHandles}, methodHash($method_getAclEntries_67));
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
	    return (Map) ref.invoke(this, $method_getAdminContact_68, new java.lang.Object[] {dSServerID}, methodHash($method_getAdminContact_68));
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
	    return (DSSiteInfo[]) ref.invoke(this, $method_getAllFederationMembers_69, null, methodHash($method_getAllFederationMembers_69));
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
	    return (String) ref.invoke(this, $method_getAlternateRepositoryRoot_70, new java.lang.Object[] {new java.lang.Integer(intValue)}, methodHash($method_getAlternateRepositoryRoot_70));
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
	    return (DbResultIterator) ref.invoke(this, $method_getAncestorSources_71, new java.lang.Object[] {dSHandle, string, dSSelectSet}, methodHash($method_getAncestorSources_71));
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
	    return ( DSServerID[]) ref.invoke(this, $method_getApplicants_72, null, methodHash($method_getApplicants_72));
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
	    return ((Integer) ref.invoke(this, $method_getBackgroundJobCount_73, null, methodHash($method_getBackgroundJobCount_73))).intValue();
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
    // methods from remote interfaces

    // implementation of getBackgroundJobIDs(boolean, DSHandle)
    public com.cymelia.docushare.DSBackgroundJobID[] getBackgroundJobIDs(boolean pagedFlag, com.cymelia.docushare.DSHandle container)throws com.cymelia.docushare.DSException, RemoteException {
        try {
            // The last argument is the RMI method hash, which tells the server which remote method
            // to run. It must match the hash the server computes from the same method signature,
            // so if a parameter type or the name changes, this number must change with it.
            Object result = ref.invoke(this, $method_getBackgroundJobIDs_74, new Object[] {new Boolean(pagedFlag), container}, methodHash($method_getBackgroundJobIDs_74));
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
            Object result = ref.invoke(this, $method_getBackgroundJobInfo_75, new Object[] {jobID}, methodHash($method_getBackgroundJobInfo_75));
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
            Object result = ref.invoke(this, $method_getBatches_76, new Object[] {listName, new Integer(maxBatches), new Long(startId), new Long(endId)}, methodHash($method_getBatches_76));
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
            Object result = ref.invoke(this, $method_getBestSession_77, new Object[] {serverID}, methodHash($method_getBestSession_77));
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
            Object result = ref.invoke(this, $method_getComponentLabel_78, new Object[] {compID}, methodHash($method_getComponentLabel_78));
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
            Object result = ref.invoke(this, $method_getComponentName_79, new Object[] {compID}, methodHash($method_getComponentName_79));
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
            Object result = ref.invoke(this, $method_getConnectionUsageItems_80, null, methodHash($method_getConnectionUsageItems_80));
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
            Object result = ref.invoke(this, $method_getConnectionUsageReport_81, null, methodHash($method_getConnectionUsageReport_81));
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
            Object result = ref.invoke(this, $method_getContentElementCount_82, new Object[] {handle}, methodHash($method_getContentElementCount_82));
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
            Object result = ref.invoke(this, $method_getContentElements_83, new Object[] {handle}, methodHash($method_getContentElements_83));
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
            Object result = ref.invoke(this, $method_getContentElementsForDoc_84, new Object[] {docHandle}, methodHash($method_getContentElementsForDoc_84));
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
            Object result = ref.invoke(this, $method_getContentWorkingDir_85, null, methodHash($method_getContentWorkingDir_85));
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
            Object result = ref.invoke(this, $method_getConverterNames_86, new Object[] {indexState}, methodHash($method_getConverterNames_86));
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
            Object result = ref.invoke(this, $method_getCredential_87, null, methodHash($method_getCredential_87));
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
            Object result = ref.invoke(this, $method_getCredential_88, new Object[] {forProxy}, methodHash($method_getCredential_88));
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
            Object result = ref.invoke(this, $method_getDeleteContainees_89, new Object[] {h, selections}, methodHash($method_getDeleteContainees_89));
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
            Object result = ref.invoke(this, $method_getDeletedObject_90, new Object[] {handle, selections}, methodHash($method_getDeletedObject_90));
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
            Object result = ref.invoke(this, $method_getDeletedObjectCount_91, null, methodHash($method_getDeletedObjectCount_91));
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
            Object result = ref.invoke(this, $method_getDeletedObjectsDeleteList_92, new Object[] {selectSet, whereClauses, orderCrit}, methodHash($method_getDeletedObjectsDeleteList_92));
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
            Object result = ref.invoke(this, $method_getDestinationCount_93, new Object[] {type, h, new Integer(absoluteLinkMode)}, methodHash($method_getDestinationCount_93));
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
            Object result = ref.invoke(this, $method_getDestinationCount_94, new Object[] {dsqlFilters, handle, dsqlWhereClauses}, methodHash($method_getDestinationCount_94));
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
            Object result = ref.invoke(this, $method_getDestinationCounts_95, new Object[] {handles, filters}, methodHash($method_getDestinationCounts_95));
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
            Object result = ref.invoke(this, $method_getDestinationCountsDeleted_96, new Object[] {containerHandles, classnameFilters}, methodHash($method_getDestinationCountsDeleted_96));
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
            Object result = ref.invoke(this, $method_getDestinationExistence_97, new Object[] {parentHandle, types, columnName, values}, methodHash($method_getDestinationExistence_97));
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
            Object result = ref.invoke(this, $method_getDestinationMimeDetails_98, new Object[] {dsql}, methodHash($method_getDestinationMimeDetails_98));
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
            Object result = ref.invoke(this, $method_getDestinationMimeTypes_99, new Object[] {folderId}, methodHash($method_getDestinationMimeTypes_99));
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
            Object result = ref.invoke(this, $method_getDestinations_100, new Object[] {filters, h, new Integer(absoluteLinkMode), selections}, methodHash($method_getDestinations_100));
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
            Object result = ref.invoke(this, $method_getDestinationsLinkPairs_101, new Object[] {sources, filters, new Integer(direction), classnameFilters, sel}, methodHash($method_getDestinationsLinkPairs_101));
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
            Object result = ref.invoke(this, $method_getDestinationsLinkPairsDeleted_102, new Object[] {sources, linkNames, new Integer(direction), new Boolean(showSibsFlag), classnameFilters, sel}, methodHash($method_getDestinationsLinkPairsDeleted_102));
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
            Object result = ref.invoke(this, $method_getDestinationsPaged_103, new Object[] {h, filters, new Integer(startIndex), new Integer(endIndex), sortSpecs, dP, chooseSs}, methodHash($method_getDestinationsPaged_103));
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
            Object result = ref.invoke(this, $method_getDestinationsSorted_104, new Object[] {h, filters, startTime, endTime, sortKey, sortDir, new Integer(startIndex), new Integer(endIndex), sortSpecs, selectSet}, methodHash($method_getDestinationsSorted_104));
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
            Object result = ref.invoke(this, $method_getDomain_105, null, methodHash($method_getDomain_105));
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
            Object result = ref.invoke(this, $method_getDomainClassCounts_106, null, methodHash($method_getDomainClassCounts_106));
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
            Object result = ref.invoke(this, $method_getEditablePropertyMappings_107, new Object[] {dClass}, methodHash($method_getEditablePropertyMappings_107));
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
            Object result = ref.invoke(this, $method_getEditablePropertyNames_108, new Object[] {dClass}, methodHash($method_getEditablePropertyNames_108));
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
            Object result = ref.invoke(this, $method_getEffectiveContentSizeMBQuota_109, new Object[] {h}, methodHash($method_getEffectiveContentSizeMBQuota_109));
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
            Object result = ref.invoke(this, $method_getEffectiveDocCountQuota_110, new Object[] {h}, methodHash($method_getEffectiveDocCountQuota_110));
            // The same Long unboxing applies here as for the content size quota above.
            return ((Long)result).longValue();
        } catch (RuntimeException | RemoteException | com.cymelia.docushare.DSException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Primitive arguments cannot go into the Object[] directly, so the long is boxed as a Long.
     * The server unboxes it against the declared signature, so the wrapper type must stay Long and
     * not become Integer, even for small values.
     */
    public int getEnabledLimit(long j) throws RemoteException, DSException {
        try {
            // The method hash identifies this exact signature on the wire. The remote side returns the int as
            // an Integer, so the cast and intValue() fail with an exception if the result is null.
            return ((Integer) this.ref.invoke(this, $method_getEnabledLimit_111, new Object[]{new Long(j)}, methodHash($method_getEnabledLimit_111))).intValue();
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
            return (DSEventRemainingCapacity[]) this.ref.invoke(this, $method_getEventRemainingCapacity_112, null, methodHash($method_getEventRemainingCapacity_112));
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
            return (String[]) this.ref.invoke(this, $method_getExportTargetNames_113, null, methodHash($method_getExportTargetNames_113));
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
            return (DSServerID[]) this.ref.invoke(this, $method_getFederationMembers_114, null, methodHash($method_getFederationMembers_114));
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
            return (DbResultIterator) this.ref.invoke(this, $method_getGroups_115, new Object[]{dSHandle, dSSelectSet}, methodHash($method_getGroups_115));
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
            return (DSHandle[]) this.ref.invoke(this, $method_getHandlesFromRMInstanceHandle_116, new Object[]{str}, methodHash($method_getHandlesFromRMInstanceHandle_116));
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
            return (DSContentElement) this.ref.invoke(this, $method_getHighlightedStream_117, new Object[]{dSQuery, dSHandle}, methodHash($method_getHighlightedStream_117));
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
            return (String) this.ref.invoke(this, $method_getIDFromPath_118, new Object[]{str}, methodHash($method_getIDFromPath_118));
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
            return ((Integer) this.ref.invoke(this, $method_getInstanceCount_119, new Object[]{str, str2, objArr}, methodHash($method_getInstanceCount_119))).intValue();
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
            return ((Integer) this.ref.invoke(this, $method_getInstanceCount_120, new Object[]{str, new Boolean(z), new Boolean(z2)}, methodHash($method_getInstanceCount_120))).intValue();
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
            return (DSClassCount[]) this.ref.invoke(this, $method_getInstanceCountsALL_121, null, methodHash($method_getInstanceCountsALL_121));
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
            return (DSPropDesc[]) this.ref.invoke(this, $method_getInstancePropDescs_122, new Object[]{dSHandle, dSHandle2}, methodHash($method_getInstancePropDescs_122));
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
            return (String[]) this.ref.invoke(this, $method_getLabelLanguages_123, null, methodHash($method_getLabelLanguages_123));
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
            return (DSRMRecordType[]) this.ref.invoke(this, $method_getLegalRecordTypes_124, new Object[]{dSRMComponentID}, methodHash($method_getLegalRecordTypes_124));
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
            return (String) this.ref.invoke(this, $method_getLicenseKey_125, null, methodHash($method_getLicenseKey_125));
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
            return (DbResultIterator) this.ref.invoke(this, $method_getLinkDestinationsDeleted_126, new Object[]{dSHandle, strArr, dSSelectSet}, methodHash($method_getLinkDestinationsDeleted_126));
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
            return (DbResultIterator) this.ref.invoke(this, $method_getLinkSourcesDeleted_127, new Object[]{dSHandle, strArr, dSSelectSet}, methodHash($method_getLinkSourcesDeleted_127));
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
            return (Locale) this.ref.invoke(this, $method_getLocale_128, null, methodHash($method_getLocale_128));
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
            return (DSHandle) this.ref.invoke(this, $method_getLoginPrincipalHandle_129, null, methodHash($method_getLoginPrincipalHandle_129));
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
            return (String) this.ref.invoke(this, $method_getLoginPrincipalUserLevel_130, null, methodHash($method_getLoginPrincipalUserLevel_130));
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
            return (Map) this.ref.invoke(this, $method_getMappableUsers_131, new Object[]{dSServerID, map}, methodHash($method_getMappableUsers_131));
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
            return (DSHandle[]) this.ref.invoke(this, $method_getMappedHandles_132, new Object[]{dSHandle}, methodHash($method_getMappedHandles_132));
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
            return (DbResultItem) this.ref.invoke(this, $method_getObject_133, new Object[]{dSHandle, dSCompoundSelectSet, new Boolean(z)}, methodHash($method_getObject_133));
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
            return (DbResultItem) this.ref.invoke(this, $method_getObject_134, new Object[]{dSHandle, dSSelectSet}, methodHash($method_getObject_134));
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
            return (DbResultItem) this.ref.invoke(this, $method_getObject_135, new Object[]{dSHandle, dSSelectSet, new Boolean(z)}, methodHash($method_getObject_135));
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
            return (DbResultIterator) this.ref.invoke(this, $method_getObjects_136, new Object[]{dSHandleArr, dSCompoundSelectSet}, methodHash($method_getObjects_136));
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
            return (DbResultIterator) this.ref.invoke(this, $method_getObjects_137, new Object[]{dSHandleArr, dSSelectSet}, methodHash($method_getObjects_137));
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
            return ((Integer) this.ref.invoke(this, $method_getOrphanObjectCount_138, null, methodHash($method_getOrphanObjectCount_138))).intValue();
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
            return ((Integer) this.ref.invoke(this, $method_getOrphanObjectCount_139, new Object[]{str, strArr}, methodHash($method_getOrphanObjectCount_139))).intValue();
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
            return (DbResultIterator) this.ref.invoke(this, $method_getOwnedObjects_140, new Object[]{dSHandle, dSSelectSet}, methodHash($method_getOwnedObjects_140));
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
            return (String) this.ref.invoke(this, $method_getPathFromID_141, new Object[]{str}, methodHash($method_getPathFromID_141));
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
            return ((Integer) this.ref.invoke(this, $method_getPermissions_142, new Object[]{dSHandle, dSHandle2}, methodHash($method_getPermissions_142))).intValue();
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
            return (String[]) this.ref.invoke(this, $method_getPreferredFileNames_143, new Object[]{dSHandle}, methodHash($method_getPreferredFileNames_143));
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
            return (DSHandle[]) this.ref.invoke(this, $method_getPrivateInstancePropUsers_144, new Object[]{dSHandle}, methodHash($method_getPrivateInstancePropUsers_144));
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
            return (DSPropDesc[]) this.ref.invoke(this, $method_getPropDescs_145, new Object[]{dSRMRecordType}, methodHash($method_getPropDescs_145));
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
            return (DSPropDesc[]) this.ref.invoke(this, $method_getPropDescsDeclare_146, new Object[]{dSRMComponentID, dSRMRecordType, new Boolean(z), new Boolean(z2)}, methodHash($method_getPropDescsDeclare_146));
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
            return (Map) this.ref.invoke(this, $method_getPropertyMapping_147, new Object[]{str, dSRMRecordType}, methodHash($method_getPropertyMapping_147));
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
            return (ArrayList) this.ref.invoke(this, $method_getQueueInfo_148, null, methodHash($method_getQueueInfo_148));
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
            return ((Integer) this.ref.invoke(this, $method_getQueuedEventCount_149, new Object[]{str}, methodHash($method_getQueuedEventCount_149))).intValue();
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
            return (ArrayList) this.ref.invoke(this, $method_getQueuedEvents_150, new Object[]{str}, methodHash($method_getQueuedEvents_150));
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
    public DSRMERecordType getRMERecordType(DSRMRecordType recordType)
            throws DSException, RemoteException {
        try {
            // The hash of this exact method signature lets the server recognise the call.
            return (DSRMERecordType) ref.invoke(this, $method_getRMERecordType_151, new Object[]{recordType}, methodHash($method_getRMERecordType_151));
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
            return (DSRMERecordObject) ref.invoke(this, $method_getRMObject_152, new Object[]{objectId}, methodHash($method_getRMObject_152));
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
            return (DSRMERecordObjectIterator) ref.invoke(this, $method_getRMObjects_153, new Object[]{objectIds}, methodHash($method_getRMObjects_153));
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
            return (DSReceiverStatus) ref.invoke(this, $method_getReceiverStatus_154, new Object[]{receiverId}, methodHash($method_getReceiverStatus_154));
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
            return (String) ref.invoke(this, $method_getRecordTypeLabel_155, new Object[]{recordType}, methodHash($method_getRecordTypeLabel_155));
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
            return (DSRMRecordType[]) ref.invoke(this, $method_getRecordTypes_156, null, methodHash($method_getRecordTypes_156));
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
            return (DbResultItem) ref.invoke(this, $method_getRendition_157, new Object[]{handle, name, format, selectSet}, methodHash($method_getRendition_157));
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
            }, methodHash($method_getRendition_158));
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
            return ((Integer) ref.invoke(this, $method_getRequiredPropDescsCount_159, new Object[]{recordType}, methodHash($method_getRequiredPropDescsCount_159))).intValue();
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
            return (DbResultItem) ref.invoke(this, $method_getResolvedObject_160, new Object[]{name, scopes, className, selectSet}, methodHash($method_getResolvedObject_160));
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
            return ((Integer) ref.invoke(this, $method_getRootObjectCount_161, new Object[]{className}, methodHash($method_getRootObjectCount_161))).intValue();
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
            return (BackendServer) ref.invoke(this, $method_getServer_162, null, methodHash($method_getServer_162));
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
            return ((Long) ref.invoke(this, $method_getSessionID_163, null, methodHash($method_getSessionID_163))).longValue();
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
            }, methodHash($method_getSortedDestinationCount_164))).intValue();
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
                option)}, methodHash($method_getSourceCount_165))).intValue();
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
            }, methodHash($method_getSources_166));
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
            }, methodHash($method_getSourcesLinkPairs_167));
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
            }, methodHash($method_getSourcesLinkPairsDeleted_168));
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
            return (DSRMERecordObjectIterator) ref.invoke(this, $method_getSuccessorChain_169, new Object[]{objectId}, methodHash($method_getSuccessorChain_169));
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
            return ((Integer) ref.invoke(this, $method_getSystemMode_170, null, methodHash($method_getSystemMode_170))).intValue();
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
            }, methodHash($method_getTaxonomy_171));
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
                option)}, methodHash($method_getUniqueValues_172));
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
            return ((Integer) ref.invoke(this, $method_getUserLevelCount_173, new Object[]{name, new Boolean(option)}, methodHash($method_getUserLevelCount_173))).intValue();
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
            return ((Boolean) ref.invoke(this, $method_hasClassifications_174, null, methodHash($method_hasClassifications_174))).booleanValue();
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
            ref.invoke(this, $method_indexRecoveryAdd_175, new Object[]{handle, action, indexName, date}, methodHash($method_indexRecoveryAdd_175));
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
            return (List) ref.invoke(this, $method_indexRecoveryGet_176, null, methodHash($method_indexRecoveryGet_176));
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
            ref.invoke(this, $method_indexRecoveryRemove_177, new Object[]{list}, methodHash($method_indexRecoveryRemove_177));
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
            }, methodHash($method_instances_178));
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
            }, methodHash($method_instances_179));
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
            }, methodHash($method_instances_180));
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
            return ((Boolean) ref.invoke(this, $method_isAdmin_181, new Object[]{handle, new Integer(level)}, methodHash($method_isAdmin_181))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isClosed_182, null, methodHash($method_isClosed_182))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isDeletedObject_183, new Object[]{handle}, methodHash($method_isDeletedObject_183))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isDestinationFrom_184, new Object[]{linkName, handle, otherHandle}, methodHash($method_isDestinationFrom_184))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isEnabled_185, new Object[]{new Long(feature)}, methodHash($method_isEnabled_185))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isExported_186, null, methodHash($method_isExported_186))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isFederated_187, null, methodHash($method_isFederated_187))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isRootObject_188, new Object[]{handle, className}, methodHash($method_isRootObject_188))).booleanValue();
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
            return ((Boolean) ref.invoke(this, $method_isSourceTo_189, new Object[]{linkName, handle, otherHandle}, methodHash($method_isSourceTo_189))).booleanValue();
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
    public boolean isSpaceEmpty(DSHandle spaceHandle) throws DSException, RemoteException {
	try {
	    // The hash identifies this method to the server-side dispatcher.
	    Boolean result = (Boolean) ref.invoke(this, $method_isSpaceEmpty_190, new Object[] {spaceHandle}, methodHash($method_isSpaceEmpty_190));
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
	    ref.invoke(this, $method_leaveFederation_191, null, methodHash($method_leaveFederation_191));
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
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_linkDestinationInstances_192, new Object[] {handle, selectSet}, methodHash($method_linkDestinationInstances_192));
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
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_linkSourceInstances_193, new Object[] {linkObj, selectSet}, methodHash($method_linkSourceInstances_193));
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
	    Map $result = (Map) ref.invoke(this, $method_loadProperties_194, new Object[] {handle, selectSet}, methodHash($method_loadProperties_194));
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
	    ref.invoke(this, $method_lock_195, new Object[] {handle, docHandle}, methodHash($method_lock_195));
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
	    ref.invoke(this, $method_logThis_196, new Object[] {msg, id}, methodHash($method_logThis_196));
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
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_lookupPrincipalRemoteDN_197, new Object[] {distinguishedName, guid}, methodHash($method_lookupPrincipalRemoteDN_197));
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
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_lookupUser_198, new Object[] {username, domain}, methodHash($method_lookupUser_198));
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
	    DSHandle[] $result = (DSHandle[]) ref.invoke(this, $method_lookupUsers_199, new Object[] {username, domain}, methodHash($method_lookupUsers_199));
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
	    String $result = (String) ref.invoke(this, $method_makeRecordName_200, new Object[] {objectHandle}, methodHash($method_makeRecordName_200));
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
	    ref.invoke(this, $method_mapUserTo_201, new Object[] {luserHandle, newHandle, newServerID}, methodHash($method_mapUserTo_201));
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
	    String $result = (String) ref.invoke(this, $method_mimeType_202, new Object[] {contentElement}, methodHash($method_mimeType_202));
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
	    String $result = (String) ref.invoke(this, $method_mimeType_203, new Object[] {contentElement, new Boolean(updateCE)}, methodHash($method_mimeType_203));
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
	    ref.invoke(this, $method_modifyAclEntries_204, new Object[] {handle, newEntries, removeEntries, removeAllHandles, new Boolean(lockACL), new Boolean(expand)}, methodHash($method_modifyAclEntries_204));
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
	    DSBackgroundJobID $result = (DSBackgroundJobID) ref.invoke(this, $method_modifyAclEntriesBackground_205, new Object[] {handle, newEntries, removeEntries, removeAllHandles, new Boolean(lockACL), new Boolean(expand), folderList}, methodHash($method_modifyAclEntriesBackground_205));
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
	    ref.invoke(this, $method_modifyAclEntriesJob_206, new Object[] {backendJobHandle, newEntries, removeEntries, removeAllHandles, new Boolean(lockACL), new Boolean(expand)}, methodHash($method_modifyAclEntriesJob_206));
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
	    DSModifySchemaReport $result = (DSModifySchemaReport) ref.invoke(this, $method_modifySchema_207, new Object[] {elements}, methodHash($method_modifySchema_207));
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
	    ref.invoke(this, $method_moveContent_208, new Object[] {documentHandle, new Integer(flag), newModDate}, methodHash($method_moveContent_208));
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
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_orphanObjects_209, new Object[] {selectSet}, methodHash($method_orphanObjects_209));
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
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_orphanObjects_210, new Object[] {classname, someAttrs, selectSet}, methodHash($method_orphanObjects_210));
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
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_orphanObjectsUsingSearch_211, new Object[] {selectSet}, methodHash($method_orphanObjectsUsingSearch_211));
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
	    DbOwnedContentItem $result = (DbOwnedContentItem) ref.invoke(this, $method_ownedContent_212, new Object[] {handle}, methodHash($method_ownedContent_212));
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
	    DbResultIterator $result = (DbResultIterator) ref.invoke(this, $method_ownedContent_213, new Object[] {ownerOrCreator, selectSet}, methodHash($method_ownedContent_213));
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
	    DSQuery $result = (DSQuery) ref.invoke(this, $method_parseQueryXML_214, new Object[] {xmlQuery}, methodHash($method_parseQueryXML_214));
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
	    ref.invoke(this, $method_publish_215, new Object[] {tocHandles, newEntries, ownerHandle}, methodHash($method_publish_215));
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
	    ref.invoke(this, $method_reIndexHandles_216, new Object[] {theHandles}, methodHash($method_reIndexHandles_216));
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
	    ref.invoke(this, $method_rebuildSearchIndex_217, null, methodHash($method_rebuildSearchIndex_217));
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
	    DSReindexAllStatus $result = (DSReindexAllStatus) ref.invoke(this, $method_rebuildSearchIndexStatus_218, null, methodHash($method_rebuildSearchIndexStatus_218));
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
	    ref.invoke(this, $method_rebuildXMLIndex_219, new Object[] {theHandles, new Integer(fullIndex)}, methodHash($method_rebuildXMLIndex_219));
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
	    DSXMLIndexStatus $result = (DSXMLIndexStatus) ref.invoke(this, $method_rebuildXMLStatus_220, null, methodHash($method_rebuildXMLStatus_220));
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
	    DSEventObj[] $result = (DSEventObj[]) ref.invoke(this, $method_receiveEvents_221, new Object[] {serverID, new Integer(maxCount), new Long(maxWaitTime)}, methodHash($method_receiveEvents_221));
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
	    DSEventObj[] $result = (DSEventObj[]) ref.invoke(this, $method_receiveForwardedEvents_222, new Object[] {fromServerID, new Integer(maxCount)}, methodHash($method_receiveForwardedEvents_222));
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
	    ref.invoke(this, $method_recordPropertyChange_223, new Object[] {handles, documentHandle, propertyMap}, methodHash($method_recordPropertyChange_223));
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
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_recreateDocument_224, new Object[] {pHandle, localHandle, remoteHandle, commonPropMap, userPropMap, pageMap, peList, locale, domainHandle, bundle}, methodHash($method_recreateDocument_224));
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
	    DSHandle $result = (DSHandle) ref.invoke(this, $method_recreateGroup_225, new Object[] {pHandle, commonPropMap, localHandle, aclEntries}, methodHash($method_recreateGroup_225));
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
	    ref.invoke(this, $method_recreateModifyData_226, new Object[] {pHandle, modDate, creatorHandle}, methodHash($method_recreateModifyData_226));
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
    // implementation of recreateObject(DSHandle, DbProperties, String, DSHandle, DSHandle, DSAclEntry[])
    public DSHandle recreateObject(DSHandle handle, DbProperties properties, String s, DSHandle handle1, DSHandle handle2, DSAclEntry aclEntries[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            // Arguments go out in declared parameter order. The server unpacks them by position,
            // so reordering this array breaks the call without any compile error.
            Object args[] = {
                handle, properties, s, handle1, handle2, aclEntries
            };
            // The method hash that RMI sends with the call; the server uses it to pick the method.
            Object result = ref.invoke(this, (Method)$method_recreateObject_227, args, methodHash($method_recreateObject_227));
            // The cast is unchecked until runtime. A reply of another type raises
            // ClassCastException, which the first catch lets through. A null reply is returned as
            // null.
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of recreateRendition(DSHandle, DSHandle, DbProperties, DSContentElement[], DSDocumentPrincipalsBundle)
    public DSHandle recreateRendition(DSHandle handle, DSHandle handle1, DbProperties properties, DSContentElement contentElements[], DSDocumentPrincipalsBundle principalsBundle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                handle, handle1, properties, contentElements, principalsBundle
            };
            Object result = ref.invoke(this, (Method)$method_recreateRendition_228, args, methodHash($method_recreateRendition_228));
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of recreateUser(DSHandle, DbProperties)
    public DSHandle recreateUser(DSHandle handle, DbProperties properties) throws DSAuthenticationException, DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                handle, properties
            };
            Object result = ref.invoke(this, (Method)$method_recreateUser_229, args, methodHash($method_recreateUser_229));
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of recreateVersion(DSHandle, DSHandle, DSHandle, DbProperties, DbProperties, DSContentElement[], String, DSDocumentPrincipalsBundle)
    public DSHandle recreateVersion(DSHandle handle, DSHandle handle1, DSHandle handle2, DbProperties properties, DbProperties properties1, DSContentElement contentElements[], String s, DSDocumentPrincipalsBundle principalsBundle) throws DSAuthorizationException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                handle, handle1, handle2, properties, properties1, contentElements, s, principalsBundle
            };
            Object result = ref.invoke(this, (Method)$method_recreateVersion_230, args, methodHash($method_recreateVersion_230));
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of recreateWorkspace(DSHandle, DbProperties, String, DSHandle, DSHandle, DSHandle, DSAclEntry[])
    public DSHandle recreateWorkspace(DSHandle handle, DbProperties properties, String s, DSHandle handle1, DSHandle handle2, DSHandle handle3, DSAclEntry aclEntries[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, properties, s, handle1, handle2, handle3, aclEntries
            };
            Object result = ref.invoke(this, (Method)$method_recreateWorkspace_231, args, methodHash($method_recreateWorkspace_231));
            return (DSHandle)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeAclEntries(DSHandle, DSHandle[], boolean, boolean)
    public void removeAclEntries(DSHandle handle, DSHandle handles[], boolean flag, boolean flag1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, handles, new Boolean(flag), new Boolean(flag1)
            };
            // A void method ignores the reply and returns only after the remote call completes.
            // Any failure reaches the caller through the catches below.
            ref.invoke(this, (Method)$method_removeAclEntries_232, args, methodHash($method_removeAclEntries_232));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeApplicant(DSServerID)
    public void removeApplicant(DSServerID serverId) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            Object args[] = {
                serverId
            };
            ref.invoke(this, (Method)$method_removeApplicant_233, args, methodHash($method_removeApplicant_233));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeDestinations(DSHandle, String, DSHandle[])
    public void removeDestinations(DSHandle handle, String s, DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s, handles
            };
            ref.invoke(this, (Method)$method_removeDestinations_234, args, methodHash($method_removeDestinations_234));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeEventListener(DSClientEventListenerProxy)
    public void removeEventListener(DSClientEventListenerProxy listenerProxy) throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                listenerProxy
            };
            ref.invoke(this, (Method)$method_removeEventListener_235, args, methodHash($method_removeEventListener_235));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeEvents(String, String[], int[])
    public void removeEvents(String s, String strings[], int values[]) throws DSException, RemoteException {
        try {
            Object args[] = {
                s, strings, values
            };
            ref.invoke(this, (Method)$method_removeEvents_236, args, methodHash($method_removeEvents_236));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeFederationMember(DSServerID)
    public void removeFederationMember(DSServerID serverId) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            Object args[] = {
                serverId
            };
            ref.invoke(this, (Method)$method_removeFederationMember_237, args, methodHash($method_removeFederationMember_237));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeLink(String, DSHandle, DSHandle)
    public void removeLink(String s, DSHandle handle, DSHandle handle1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                s, handle, handle1
            };
            ref.invoke(this, (Method)$method_removeLink_238, args, methodHash($method_removeLink_238));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeRoot(DSHandle)
    public void removeRoot(DSHandle handle) throws DSAdminPrivilegeException, DSException, RemoteException {
        try {
            Object args[] = {
                handle
            };
            ref.invoke(this, (Method)$method_removeRoot_239, args, methodHash($method_removeRoot_239));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeSources(DSHandle, String, DSHandle[])
    public void removeSources(DSHandle handle, String s, DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s, handles
            };
            ref.invoke(this, (Method)$method_removeSources_240, args, methodHash($method_removeSources_240));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of removeUserMapping(DSHandle)
    public void removeUserMapping(DSHandle handle) throws DSException, RemoteException {
        try {
            Object args[] = {
                handle
            };
            ref.invoke(this, (Method)$method_removeUserMapping_241, args, methodHash($method_removeUserMapping_241));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceAclEntries(DSHandle, DSAclEntry[], boolean, boolean)
    public void replaceAclEntries(DSHandle handle, DSAclEntry aclEntries[], boolean flag, boolean flag1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, aclEntries, new Boolean(flag), new Boolean(flag1)
            };
            ref.invoke(this, (Method)$method_replaceAclEntries_242, args, methodHash($method_replaceAclEntries_242));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceAclEntriesBackground(DSHandle, DSAclEntry[], boolean, boolean, String)
    public DSBackgroundJobID replaceAclEntriesBackground(DSHandle handle, DSAclEntry aclEntries[], boolean flag, boolean flag1, String s) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, aclEntries, new Boolean(flag), new Boolean(flag1), s
            };
            // The background variant returns a job identifier. The extra String is passed last,
            // after the two flags, matching the parameter order.
            Object result = ref.invoke(this, (Method)$method_replaceAclEntriesBackground_243, args, methodHash($method_replaceAclEntriesBackground_243));
            return (DSBackgroundJobID)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceAclEntriesJob(DSHandle, DSAclEntry[], boolean, boolean)
    public void replaceAclEntriesJob(DSHandle handle, DSAclEntry aclEntries[], boolean flag, boolean flag1) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, aclEntries, new Boolean(flag), new Boolean(flag1)
            };
            // This sends the same arguments as replaceAclEntries but uses its own Method field and
            // hash. The server therefore routes it to a different method even though the payload
            // looks alike.
            ref.invoke(this, (Method)$method_replaceAclEntriesJob_244, args, methodHash($method_replaceAclEntriesJob_244));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceDestinations(DSHandle, String, DSHandle[])
    public void replaceDestinations(DSHandle handle, String s, DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s, handles
            };
            ref.invoke(this, (Method)$method_replaceDestinations_245, args, methodHash($method_replaceDestinations_245));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceOwner(DSHandle, DSHandle, String[], boolean)
    public void replaceOwner(DSHandle handle, DSHandle handle1, String strings[], boolean flag) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, handle1, strings, new Boolean(flag)
            };
            ref.invoke(this, (Method)$method_replaceOwner_246, args, methodHash($method_replaceOwner_246));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceRecordACLEntries(String, DSHandle, ACLAdvice)
    public void replaceRecordACLEntries(String s, DSHandle handle, ACLAdvice advice) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                s, handle, advice
            };
            ref.invoke(this, (Method)$method_replaceRecordACLEntries_247, args, methodHash($method_replaceRecordACLEntries_247));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of replaceSources(DSHandle[], DSHandle, String)
    public void replaceSources(DSHandle handles[], DSHandle handle, String s) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handles, handle, s
            };
            ref.invoke(this, (Method)$method_replaceSources_248, args, methodHash($method_replaceSources_248));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of restoreObjects(DSHandle[])
    public int restoreObjects(DSHandle handles[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handles
            };
            Object result = ref.invoke(this, (Method)$method_restoreObjects_249, args, methodHash($method_restoreObjects_249));
            // The remote int comes back boxed as an Integer. If the reply were null, intValue
            // would throw NullPointerException, and that would surface unwrapped through the
            // RuntimeException catch.
            return ((Integer)result).intValue();
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of rootObjects(String, DSSelectSet)
    public DbResultIterator rootObjects(String s, DSSelectSet selectSet) throws DSException, RemoteException {
        try {
            Object args[] = {
                s, selectSet
            };
            Object result = ref.invoke(this, (Method)$method_rootObjects_250, args, methodHash($method_rootObjects_250));
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of saveClassificationProperties(DSHandle, Map, DbInstancePropertyInfo[], String[])
    public void saveClassificationProperties(DSHandle handle, Map map, DbInstancePropertyInfo propertyInfos[], String strings[]) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, map, propertyInfos, strings
            };
            ref.invoke(this, (Method)$method_saveClassificationProperties_251, args, methodHash($method_saveClassificationProperties_251));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of saveProperties(DSHandle, Map)
    public void saveProperties(DSHandle handle, Map map) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, map
            };
            // This two-argument saveProperties is a separate remote method from the five-argument
            // overload. Each keeps its own Method field and hash.
            ref.invoke(this, (Method)$method_saveProperties_252, args, methodHash($method_saveProperties_252));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of saveProperties(DSHandle, Map, DbInstancePropertyInfo[], String[], long)
    public void saveProperties(DSHandle handle, Map map, DbInstancePropertyInfo propertyInfos[], String strings[], long value) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, map, propertyInfos, strings, new Long(value)
            };
            ref.invoke(this, (Method)$method_saveProperties_253, args, methodHash($method_saveProperties_253));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of search(DSQuery, int)
    public DbSearchResultSet search(DSQuery query, int i)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query, new Integer(i)
            };
            Object result = ref.invoke(this, (Method)$method_search_254, args, methodHash($method_search_254));
            return (DbSearchResultSet)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of search(DSQuery, int, int)
    public DbResultIterator search(DSQuery query, int i, int j)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query, new Integer(i), new Integer(j)
            };
            Object result = ref.invoke(this, (Method)$method_search_255, args, methodHash($method_search_255));
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of search(DSQuery, DSCompoundSelectSet, int, int)
    public DbResultIterator search(DSQuery query, DSCompoundSelectSet selectSet, int i, int j)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            // The select set sits between the query and the two ints, matching this overload's
            // parameter order. That order, not the one in the shorter overload, is what this
            // overload's hash refers to.
            Object args[] = {
                query, selectSet, new Integer(i), new Integer(j)
            };
            Object result = ref.invoke(this, (Method)$method_search_256, args, methodHash($method_search_256));
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of searchArchive(DSQuery, DSCompoundSelectSet, int, int)
    public DbResultIterator searchArchive(DSQuery query, DSCompoundSelectSet selectSet, int i, int j) throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query, selectSet, new Integer(i), new Integer(j)
            };
            Object result = ref.invoke(this, (Method)$method_searchArchive_257, args, methodHash($method_searchArchive_257));
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of searchIterator(int)
    public DbResultIterator searchIterator(int i) throws DSException, RemoteException {
        try {
            Object args[] = {
                new Integer(i)
            };
            Object result = ref.invoke(this, (Method)$method_searchIterator_258, args, methodHash($method_searchIterator_258));
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of searchIterator(int, int, int)
    public DbResultIterator searchIterator(int i, int j, int k) throws DSException, RemoteException {
        try {
            Object args[] = {
                new Integer(i), new Integer(j), new Integer(k)
            };
            Object result = ref.invoke(this, (Method)$method_searchIterator_259, args, methodHash($method_searchIterator_259));
            return (DbResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of searchXDB(DSXDBQuery)
    public DbXDBResultIterator searchXDB(DSXDBQuery query)
        throws DSException, DSInvalidLicenseException, RemoteException {
        try {
            Object args[] = {
                query
            };
            Object result = ref.invoke(this, (Method)$method_searchXDB_260, args, methodHash($method_searchXDB_260));
            return (DbXDBResultIterator)result;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of searchXDBInstalled()
    public boolean searchXDBInstalled() throws DSException, RemoteException {
        try {
            // A method with no parameters sends null rather than an empty array. The server side
            // treats the two the same way for a zero-argument call.
            Object args[] = null;
            Object result = ref.invoke(this, (Method)$method_searchXDBInstalled_261, args, methodHash($method_searchXDBInstalled_261));
            // The boolean reply arrives as a Boolean and is unboxed here. A null reply would throw
            // NullPointerException.
            return ((Boolean)result).booleanValue();
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    // implementation of setApprovalState(DSHandle, String)
    public void setApprovalState(DSHandle handle, String s) throws DSAuthorizationException, DSException, RemoteException {
        try {
            Object args[] = {
                handle, s
            };
            ref.invoke(this, (Method)$method_setApprovalState_262, args, methodHash($method_setApprovalState_262));
            return;
        } catch(RuntimeException e) {
            throw e;
        } catch(RemoteException e) {
            throw e;
        } catch(DSException e) {
            throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /**
     * Sends the handles and expiration date to the server in one call. The array is passed as a
     * whole, so an empty array is still sent and the server decides what it means.
     */
    public void setPasswordExpiration(DSHandle[] arg1, Date arg2)
	throws DSAdminPrivilegeException, DSException, RemoteException
    {
	try {
	    // The long passed to ref.invoke is the method hash the server uses to pick which remote
	    // method to run. It must match the value the server computes for this exact signature.
	    // Changing the name, parameter types or order on either side makes calls fail until both
	    // sides are regenerated together. The Object[] holds the arguments in declaration order,
	    // and the server unpacks them by position.
	    ref.invoke(this, $method_setPasswordExpiration_275,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setPasswordExpiration_275));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setChangePasswordAtLogin(DSHandle[] arg1, boolean arg2)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setChangePasswordAtLogin_263,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2)},
		methodHash($method_setChangePasswordAtLogin_263));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * This declares DSInvalidLicenseException in addition to DSException. The stub has no separate
     * catch for it, so it reaches the caller only through the DSException catch or the wrapping
     * catch, depending on its type.
     */
    public void setIsActive(DSHandle[] arg1, boolean arg2)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setIsActive_269,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2)},
		methodHash($method_setIsActive_269));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setQuota(DSHandle[] arg1, String arg2, int arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    // The int quota travels as an Integer in third position, after the handles and the string.
	    ref.invoke(this, $method_setQuota_280,
		new java.lang.Object[] {arg1, arg2,
		    new java.lang.Integer(arg3)},
		methodHash($method_setQuota_280));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * Both arguments are DSHandle, so the stub cannot detect if they are reversed. Only the server
     * can reject the call.
     */
    public void setPreferredRendition(DSHandle arg1, DSHandle arg2)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPreferredRendition_276,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setPreferredRendition_276));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The three arguments are passed positionally. Swapping the two handles would not be caught
     * here, because both have the same type.
     */
    public void unmapUserFrom(DSHandle arg1, DSHandle arg2, DSServerID arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_unmapUserFrom_296,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_unmapUserFrom_296));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public java.util.Locale setLocale(java.util.Locale arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The result of invoke is cast to Locale. A value of another type raises
	    // ClassCastException, which passes through the RuntimeException catch.
	    return (java.util.Locale) ref.invoke(this, $method_setLocale_274,
		new java.lang.Object[] {arg1},
		methodHash($method_setLocale_274));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void updatePropertyInternal(DSHandle arg1, String arg2, java.lang.Object arg3)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // arg3 is sent as a plain Object, so its runtime value must be serializable or the call
	    // fails with a RemoteException-type marshalling error.
	    ref.invoke(this, $method_updatePropertyInternal_299,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_updatePropertyInternal_299));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void updateLastWhatsNew(DSHandle arg1, Date arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_updateLastWhatsNew_298,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_updateLastWhatsNew_298));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void submitRecordPropertyChange(DSHandle arg1, java.util.Map arg2)
	throws DSException, RemoteException 
    {
	try {
	    // The Map and its entries are serialized with the call. Changes the server makes to its
	    // copy are not seen by the caller.
	    ref.invoke(this, $method_submitRecordPropertyChange_291,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_submitRecordPropertyChange_291));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The ACLAdvice object is serialized after the two strings, and its class must be available on
     * the server.
     */
    public void undeclareRecord(
	String arg1, String arg2, ACLAdvice arg3)
	throws DSAuthorizationException, DSException, RemoteException {
	try {
	    ref.invoke(this, $method_undeclareRecord_294,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_undeclareRecord_294));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setEditablePropertyNames(String arg1, String[] arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setEditablePropertyNames_268,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setEditablePropertyNames_268));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The mapping object is serialized as the first argument, so its class must be loadable on the
     * server side.
     */
    public void setPropertyMappings(com.cymelia.docushare.federated.DSEditablePropertyMapping arg1, String arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPropertyMappings_279,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setPropertyMappings_279));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * This has the same license-related throws clause as setIsActive, and the server's result
     * reaches the caller by the same route.
     */
    public void setUserLevel(DSHandle[] arg1, String arg2)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_setUserLevel_287,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setUserLevel_287));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setUserLicenseEnable(
	long arg1, long arg2, DSHandle[] arg3, boolean arg4)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_setUserLicenseEnable_288,
		new java.lang.Object[] {new java.lang.Long(arg1),
		    new java.lang.Long(arg2), arg3, new java.lang.Boolean(arg4)},
		methodHash($method_setUserLicenseEnable_288));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setUserContributorDeclareEnable(
	DSHandle[] arg1, boolean arg2)
	throws DSAdminPrivilegeException, DSException, DSInvalidLicenseException, RemoteException {
	try {
	    ref.invoke(this, $method_setUserContributorDeclareEnable_286,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2)},
		methodHash($method_setUserContributorDeclareEnable_286));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The three arguments go in name, locale, text order. The Locale is serialized with the call.
     */
    public void setClassLabel(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setClassLabel_264,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_setClassLabel_264));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setClassLabelPlural(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setClassLabelPlural_265,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_setClassLabelPlural_265));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The boolean is boxed and sent second, between the name and the locale.
     */
    public void setLinkLabel(String arg1, boolean arg2,
	java.util.Locale arg3, String arg4)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setLinkLabel_272,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2), arg3, arg4},
		methodHash($method_setLinkLabel_272));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * This has the same argument layout as setLinkLabel: string, boxed boolean, locale, string.
     */
    public void setLinkHelp(String arg1, boolean arg2,
	java.util.Locale arg3, String arg4)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setLinkHelp_271,
		new java.lang.Object[] {arg1, new java.lang.Boolean(arg2), arg3, arg4},
		methodHash($method_setLinkHelp_271));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setLinkTypeLabel(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setLinkTypeLabel_273,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_setLinkTypeLabel_273));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setPropLabel(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPropLabel_278,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_setPropLabel_278));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setPropHelp(String arg1, java.util.Locale arg2, String arg3)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setPropHelp_277,
		new java.lang.Object[] {arg1, arg2, arg3},
		methodHash($method_setPropHelp_277));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setSystemMode(int arg1)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    // The int mode is boxed into an Integer. The stub does not check its range; any validation
	    // happens on the server.
	    ref.invoke(this, $method_setSystemMode_284,
		new java.lang.Object[] {new java.lang.Integer(arg1)},
		methodHash($method_setSystemMode_284));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void wasteTime(long arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The long is boxed. The stub returns only when the remote call completes, so the caller
	    // blocks for as long as the server takes.
	    ref.invoke(this, $method_wasteTime_301,
		new java.lang.Object[] {new java.lang.Long(arg1)},
		methodHash($method_wasteTime_301));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public String setLicenseKey(String arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The returned String comes straight from the server. It may be null if the server returns
	    // null, since the stub does not check it.
	    return (String) ref.invoke(this, $method_setLicenseKey_270,
		new java.lang.Object[] {arg1},
		methodHash($method_setLicenseKey_270));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setTraceInfo(String arg1) throws RemoteException 
    {
	try {
	    // This method declares only RemoteException, so there is no DSException catch. Any checked
	    // exception other than RemoteException, including a DSException from the server, reaches
	    // the last catch and is wrapped in UnexpectedException.
	    ref.invoke(this, $method_setTraceInfo_285,
		new java.lang.Object[] {arg1},
		methodHash($method_setTraceInfo_285));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void storeUserMapping(DSHandle arg1)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_storeUserMapping_290,
		new java.lang.Object[] {arg1},
		methodHash($method_storeUserMapping_290));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void unsetDomainPrincipals(String arg1)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_unsetDomainPrincipals_297,
		new java.lang.Object[] {arg1},
		methodHash($method_unsetDomainPrincipals_297));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setDomainPrincipals(java.util.Map arg1, String arg2)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // The Map argument is marshalled by value. Its keys and values must all be serializable.
	    ref.invoke(this, $method_setDomainPrincipals_267,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setDomainPrincipals_267));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The whole String array is sent. A null array is marshalled as null, and the server decides
     * what that means.
     */
    public void setRelatedRecords(String[] arg1)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setRelatedRecords_281,
		new java.lang.Object[] {arg1},
		methodHash($method_setRelatedRecords_281));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * Both arguments are strings, so the order of arg1 and arg2 is kept only by convention with
     * the server signature.
     */
    public void setSuccessor(String arg1, String arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_setSuccessor_283,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_setSuccessor_283));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public DSHandle versionify(DSHandle arg1, DSHandle arg2)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // The server returns a DSHandle, and the cast fails with ClassCastException if it returns
	    // anything else.
	    return (DSHandle) ref.invoke(this, $method_versionify_300,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_versionify_300));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setContentRuleClientData(Serializable arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The Serializable argument is copied to the server. Later changes to the caller's object
	    // are not sent.
	    ref.invoke(this, $method_setContentRuleClientData_266,
		new java.lang.Object[] {arg1},
		methodHash($method_setContentRuleClientData_266));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public void setStartupTimeoutMS(long arg1)
	throws DSException, RemoteException 
    {
	try {
	    // The timeout is sent as a boxed Long. The stub does not check whether it is zero or
	    // negative.
	    ref.invoke(this, $method_setStartupTimeoutMS_282,
		new java.lang.Object[] {new java.lang.Long(arg1)},
		methodHash($method_setStartupTimeoutMS_282));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public DSHandle[] sortByAccess(DSHandle[] arg1, int arg2)
	throws DSException, RemoteException 
    {
	try {
	    // The argument array and the returned array are serialized across the call. The returned
	    // DSHandle[] is a separate object from arg1, so changes to one do not show in the other.
	    return (DSHandle[]) ref.invoke(this, $method_sortByAccess_289,
		new java.lang.Object[] {arg1, new java.lang.Integer(arg2)},
		methodHash($method_sortByAccess_289));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * Like setSuccessor, the two string arguments can only be told apart by position.
     */
    public void synchronize(String arg1, String arg2)
	throws DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_synchronize_292,
		new java.lang.Object[] {arg1, arg2},
		methodHash($method_synchronize_292));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    /**
     * The Date is serialized by value, so later changes to the caller's Date do not affect the
     * call.
     */
    public void trimAccessBefore(Date arg1)
	throws DSAdminPrivilegeException, DSException, RemoteException 
    {
	try {
	    ref.invoke(this, $method_trimAccessBefore_293,
		new java.lang.Object[] {arg1},
		methodHash($method_trimAccessBefore_293));
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
    public boolean unlock(DSHandle arg1)
	throws DSAuthorizationException, DSException, RemoteException 
    {
	try {
	    // The server's Boolean result is cast and unboxed here. If the call returns null, this
	    // throws NullPointerException, and as a RuntimeException it passes through the first catch
	    // unchanged.
	    return ((java.lang.Boolean) ref.invoke(this, $method_unlock_295,
		new java.lang.Object[] {arg1},
		methodHash($method_unlock_295))).booleanValue();
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (DSException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    // Methods of BackendSession added after the stub was generated; their hashes are computed
    // from the method the same way the exporting side computes them.
    private static Method $method_declareRecord_n0;
    private static Method $method_declareRecord_n1;
    private static Method $method_registerRMPrincipal_n2;
    private static Method $method_unregisterRMPrincipal_n3;
    private static Method $method_receiveSubscribedBatches_n4;
    private static Method $method_commitForwardedBatches_n5;
    private static Method $method_getForwardedEventCount_n6;
    private static Method $method_addEventReceiver_n7;
    private static Method $method_cleanupCachedTree_n8;
    private static Method $method_commitDeferredEvent_n9;
    private static Method $method_deferEvent_n10;
    private static Method $method_deferredPeek_n11;
    private static Method $method_deleteEventsByDetail_n12;
    private static Method $method_deleteEventsByHandle_n13;
    private static Method $method_deleteObjectsBackground_n14;
    private static Method $method_deleteObjectsJob_n15;
    private static Method $method_expungeObjectsBackground_n16;
    private static Method $method_expungeObjectsJob_n17;
    private static Method $method_forwardSubscribedBatches_n18;
    private static Method $method_getApplicableSubscriptions_n19;
    private static Method $method_getContentElements_n20;
    private static Method $method_getContentElementsForDoc_n21;
    private static Method $method_getContentStoreSizes_n22;
    private static Method $method_getContentStoreStats_n23;
    private static Method $method_getDSDocumentCreateTimes_n24;
    private static Method $method_getDeferredEventDetailHandles_n25;
    private static Method $method_getDeferredEventDetailHandles_n26;
    private static Method $method_getDeletedObjectsDeleteList_n27;
    private static Method $method_getDestinationTreeCached_n28;
    private static Method $method_getDestinationTreeCachedNextChunk_n29;
    private static Method $method_getDetailCount_n30;
    private static Method $method_getDetailList_n31;
    private static Method $method_getFileCabinetRoots_n32;
    private static Method $method_getIndexStats_n33;
    private static Method $method_getLastCommittedSequenceNumber_n34;
    private static Method $method_getLastWrittenSequenceNumber_n35;
    private static Method $method_getPrincipalsWithPermission_n36;
    private static Method $method_indexRecoveryContainsHandle_n37;
    private static Method $method_indexRecoveryRemoveAll_n38;
    private static Method $method_isDestinationFrom_n39;
    private static Method $method_modifyAclEntriesJob2_n40;
    private static Method $method_ownedContent_n41;
    private static Method $method_ownedContent_n42;
    private static Method $method_reIndexHandles_n43;
    private static Method $method_receiveDeferredEventInfo_n44;
    private static Method $method_receiveEvents_n45;
    private static Method $method_replaceAclEntriesJob_n46;
    private static Method $method_replaceOwnerBackground_n47;
    private static Method $method_replaceOwnerJob_n48;
    private static Method $method_replaceSources_n49;
    private static Method $method_resetNextDeferredEvent_n50;
    private static Method $method_restoreObjectsBackground_n51;
    private static Method $method_restoreObjectsJob_n52;
    private static Method $method_setClassLabels_n53;
    private static Method $method_getIndexServiceName_n54;
    static {
        try {
            $method_declareRecord_n0 = BackendSession.class.getMethod("declareRecord", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.rm.DSRMComponentID.class, com.cymelia.docushare.rm.DSRMRecordType.class, java.util.Map.class});
            $method_declareRecord_n1 = BackendSession.class.getMethod("declareRecord", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.rm.DSRMComponentID.class, com.cymelia.docushare.rm.DSRMRecordType.class, java.util.Map.class, com.cymelia.docushare.DSHandle.class});
            $method_registerRMPrincipal_n2 = BackendSession.class.getMethod("registerRMPrincipal", new Class[] {com.cymelia.docushare.DSHandle.class, java.util.Map.class});
            $method_unregisterRMPrincipal_n3 = BackendSession.class.getMethod("unregisterRMPrincipal", new Class[] {com.cymelia.docushare.DSHandle.class});
            $method_receiveSubscribedBatches_n4 = BackendSession.class.getMethod("receiveSubscribedBatches", new Class[] {java.lang.String.class, int.class, boolean.class});
            $method_commitForwardedBatches_n5 = BackendSession.class.getMethod("commitForwardedBatches", new Class[] {java.lang.String.class, java.lang.String[].class, boolean.class});
            $method_getForwardedEventCount_n6 = BackendSession.class.getMethod("getForwardedEventCount", new Class[] {java.lang.String.class, boolean.class});
            $method_addEventReceiver_n7 = BackendSession.class.getMethod("addEventReceiver", new Class[] {java.lang.String.class, boolean.class});
            $method_cleanupCachedTree_n8 = BackendSession.class.getMethod("cleanupCachedTree", new Class[] {com.cymelia.docushare.db.DbCachedTreeData.class});
            $method_commitDeferredEvent_n9 = BackendSession.class.getMethod("commitDeferredEvent", new Class[] {java.util.List.class});
            $method_deferEvent_n10 = BackendSession.class.getMethod("deferEvent", new Class[] {java.lang.String.class, com.cymelia.docushare.DSHandle.class});
            $method_deferredPeek_n11 = BackendSession.class.getMethod("deferredPeek", new Class[] {java.lang.String[].class, com.cymelia.docushare.DSHandle.class, long.class, boolean.class});
            $method_deleteEventsByDetail_n12 = BackendSession.class.getMethod("deleteEventsByDetail", new Class[] {java.util.List.class});
            $method_deleteEventsByHandle_n13 = BackendSession.class.getMethod("deleteEventsByHandle", new Class[] {java.util.List.class});
            $method_deleteObjectsBackground_n14 = BackendSession.class.getMethod("deleteObjectsBackground", new Class[] {com.cymelia.docushare.DSHandle[].class, boolean.class, java.lang.String.class});
            $method_deleteObjectsJob_n15 = BackendSession.class.getMethod("deleteObjectsJob", new Class[] {com.cymelia.docushare.DSHandle[].class, com.cymelia.docushare.DSSelectSet.class, boolean.class, com.cymelia.docushare.jobservice.DSDeleteObjectsJobState.class});
            $method_expungeObjectsBackground_n16 = BackendSession.class.getMethod("expungeObjectsBackground", new Class[] {com.cymelia.docushare.DSHandle[].class, boolean.class, java.lang.String.class});
            $method_expungeObjectsJob_n17 = BackendSession.class.getMethod("expungeObjectsJob", new Class[] {com.cymelia.docushare.DSHandle[].class, com.cymelia.docushare.DSSelectSet.class, boolean.class, com.cymelia.docushare.jobservice.DSExpungeObjectsJobState.class});
            $method_forwardSubscribedBatches_n18 = BackendSession.class.getMethod("forwardSubscribedBatches", new Class[] {java.lang.String.class, java.util.List.class, boolean.class});
            $method_getApplicableSubscriptions_n19 = BackendSession.class.getMethod("getApplicableSubscriptions", new Class[] {java.util.List.class, com.cymelia.docushare.DSHandle.class, java.util.List.class, int.class, com.cymelia.docushare.DSSelectSet.class});
            $method_getContentElements_n20 = BackendSession.class.getMethod("getContentElements", new Class[] {com.cymelia.docushare.DSHandle.class, boolean.class});
            $method_getContentElementsForDoc_n21 = BackendSession.class.getMethod("getContentElementsForDoc", new Class[] {com.cymelia.docushare.DSHandle.class, boolean.class});
            $method_getContentStoreSizes_n22 = BackendSession.class.getMethod("getContentStoreSizes", new Class[] {});
            $method_getContentStoreStats_n23 = BackendSession.class.getMethod("getContentStoreStats", new Class[] {});
            $method_getDSDocumentCreateTimes_n24 = BackendSession.class.getMethod("getDSDocumentCreateTimes", new Class[] {});
            $method_getDeferredEventDetailHandles_n25 = BackendSession.class.getMethod("getDeferredEventDetailHandles", new Class[] {java.util.List.class, long.class, int.class});
            $method_getDeferredEventDetailHandles_n26 = BackendSession.class.getMethod("getDeferredEventDetailHandles", new Class[] {long.class, int.class});
            $method_getDeletedObjectsDeleteList_n27 = BackendSession.class.getMethod("getDeletedObjectsDeleteList", new Class[] {com.cymelia.docushare.DSSelectSet.class, java.lang.String[].class, java.lang.String.class, int.class});
            $method_getDestinationTreeCached_n28 = BackendSession.class.getMethod("getDestinationTreeCached", new Class[] {com.cymelia.docushare.DSHandle[].class, java.lang.String[].class, java.lang.String.class});
            $method_getDestinationTreeCachedNextChunk_n29 = BackendSession.class.getMethod("getDestinationTreeCachedNextChunk", new Class[] {com.cymelia.docushare.db.DbCachedTreeData.class});
            $method_getDetailCount_n30 = BackendSession.class.getMethod("getDetailCount", new Class[] {java.util.List.class});
            $method_getDetailList_n31 = BackendSession.class.getMethod("getDetailList", new Class[] {});
            $method_getFileCabinetRoots_n32 = BackendSession.class.getMethod("getFileCabinetRoots", new Class[] {com.cymelia.docushare.DSSelectSet.class});
            $method_getIndexStats_n33 = BackendSession.class.getMethod("getIndexStats", new Class[] {});
            $method_getLastCommittedSequenceNumber_n34 = BackendSession.class.getMethod("getLastCommittedSequenceNumber", new Class[] {});
            $method_getLastWrittenSequenceNumber_n35 = BackendSession.class.getMethod("getLastWrittenSequenceNumber", new Class[] {});
            $method_getPrincipalsWithPermission_n36 = BackendSession.class.getMethod("getPrincipalsWithPermission", new Class[] {java.util.List.class, java.util.List.class, int.class});
            $method_indexRecoveryContainsHandle_n37 = BackendSession.class.getMethod("indexRecoveryContainsHandle", new Class[] {com.cymelia.docushare.DSHandle.class});
            $method_indexRecoveryRemoveAll_n38 = BackendSession.class.getMethod("indexRecoveryRemoveAll", new Class[] {});
            $method_isDestinationFrom_n39 = BackendSession.class.getMethod("isDestinationFrom", new Class[] {java.util.Set.class, java.lang.String[].class, int.class, com.cymelia.docushare.DSHandle.class});
            $method_modifyAclEntriesJob2_n40 = BackendSession.class.getMethod("modifyAclEntriesJob2", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.DSAclEntry[].class, com.cymelia.docushare.DSAclEntry[].class, com.cymelia.docushare.DSHandle[].class, boolean.class, boolean.class, com.cymelia.docushare.jobservice.DSModifyACLJobState.class});
            $method_ownedContent_n41 = BackendSession.class.getMethod("ownedContent", new Class[] {com.cymelia.docushare.DSHandle.class, boolean.class, boolean.class, boolean.class});
            $method_ownedContent_n42 = BackendSession.class.getMethod("ownedContent", new Class[] {java.lang.String.class, boolean.class, boolean.class, boolean.class, com.cymelia.docushare.DSSelectSet.class});
            $method_reIndexHandles_n43 = BackendSession.class.getMethod("reIndexHandles", new Class[] {com.cymelia.docushare.DSHandle[].class, java.lang.Boolean.class});
            $method_receiveDeferredEventInfo_n44 = BackendSession.class.getMethod("receiveDeferredEventInfo", new Class[] {java.lang.String[].class, int.class, long.class});
            $method_receiveEvents_n45 = BackendSession.class.getMethod("receiveEvents", new Class[] {java.lang.String.class, int.class, int.class, long.class});
            $method_replaceAclEntriesJob_n46 = BackendSession.class.getMethod("replaceAclEntriesJob", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.DSAclEntry[].class, boolean.class, boolean.class, com.cymelia.docushare.jobservice.DSReplaceAclJobState.class});
            $method_replaceOwnerBackground_n47 = BackendSession.class.getMethod("replaceOwnerBackground", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.DSHandle.class, java.lang.String[].class, boolean.class, java.lang.String.class});
            $method_replaceOwnerJob_n48 = BackendSession.class.getMethod("replaceOwnerJob", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.DSHandle.class, java.lang.String[].class, boolean.class, com.cymelia.docushare.jobservice.DSChangeOwnerJobState.class});
            $method_replaceSources_n49 = BackendSession.class.getMethod("replaceSources", new Class[] {com.cymelia.docushare.DSHandle.class, com.cymelia.docushare.DSHandle[].class, com.cymelia.docushare.DSHandle[].class, java.lang.String.class});
            $method_resetNextDeferredEvent_n50 = BackendSession.class.getMethod("resetNextDeferredEvent", new Class[] {});
            $method_restoreObjectsBackground_n51 = BackendSession.class.getMethod("restoreObjectsBackground", new Class[] {com.cymelia.docushare.DSHandle[].class, java.lang.String.class});
            $method_restoreObjectsJob_n52 = BackendSession.class.getMethod("restoreObjectsJob", new Class[] {com.cymelia.docushare.DSHandle[].class, com.cymelia.docushare.jobservice.DSRestoreObjectsJobState.class});
            $method_setClassLabels_n53 = BackendSession.class.getMethod("setClassLabels", new Class[] {com.cymelia.docushare.impl.client.DSClassLabelsImpl.class});
            $method_getIndexServiceName_n54 = BackendSession.class.getMethod("getIndexServiceName", new Class[] {});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    public void declareRecord(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.rm.DSRMComponentID p2, com.cymelia.docushare.rm.DSRMRecordType p3, java.util.Map p4) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_declareRecord_n0, new Object[] {p1, p2, p3, p4}, methodHash($method_declareRecord_n0));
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
    public void declareRecord(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.rm.DSRMComponentID p2, com.cymelia.docushare.rm.DSRMRecordType p3, java.util.Map p4, com.cymelia.docushare.DSHandle p5) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_declareRecord_n1, new Object[] {p1, p2, p3, p4, p5}, methodHash($method_declareRecord_n1));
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
    public void registerRMPrincipal(com.cymelia.docushare.DSHandle p1, java.util.Map p2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_registerRMPrincipal_n2, new Object[] {p1, p2}, methodHash($method_registerRMPrincipal_n2));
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
    public void unregisterRMPrincipal(com.cymelia.docushare.DSHandle p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_unregisterRMPrincipal_n3, new Object[] {p1}, methodHash($method_unregisterRMPrincipal_n3));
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
    public java.util.List<com.cymelia.docushare.event.DSSubscribedBatch> receiveSubscribedBatches(java.lang.String p1, int p2, boolean p3) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_receiveSubscribedBatches_n4, new Object[] {p1, p2, p3}, methodHash($method_receiveSubscribedBatches_n4));
            return ((java.util.List<com.cymelia.docushare.event.DSSubscribedBatch>) $result);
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
    public void commitForwardedBatches(java.lang.String p1, java.lang.String[] p2, boolean p3) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_commitForwardedBatches_n5, new Object[] {p1, p2, p3}, methodHash($method_commitForwardedBatches_n5));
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
    public int getForwardedEventCount(java.lang.String p1, boolean p2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getForwardedEventCount_n6, new Object[] {p1, p2}, methodHash($method_getForwardedEventCount_n6));
            return ((Integer) $result).intValue();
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
    public void addEventReceiver(java.lang.String p1, boolean p2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_addEventReceiver_n7, new Object[] {p1, p2}, methodHash($method_addEventReceiver_n7));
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
    public void cleanupCachedTree(com.cymelia.docushare.db.DbCachedTreeData p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_cleanupCachedTree_n8, new Object[] {p1}, methodHash($method_cleanupCachedTree_n8));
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
    public void commitDeferredEvent(java.util.List<com.cymelia.docushare.event.DSDeferredEventInfo> p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_commitDeferredEvent_n9, new Object[] {p1}, methodHash($method_commitDeferredEvent_n9));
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
    public void deferEvent(java.lang.String p1, com.cymelia.docushare.DSHandle p2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_deferEvent_n10, new Object[] {p1, p2}, methodHash($method_deferEvent_n10));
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
    public boolean deferredPeek(java.lang.String[] p1, com.cymelia.docushare.DSHandle p2, long p3, boolean p4) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_deferredPeek_n11, new Object[] {p1, p2, p3, p4}, methodHash($method_deferredPeek_n11));
            return ((Boolean) $result).booleanValue();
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
    public void deleteEventsByDetail(java.util.List<java.lang.String> p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_deleteEventsByDetail_n12, new Object[] {p1}, methodHash($method_deleteEventsByDetail_n12));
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
    public void deleteEventsByHandle(java.util.List<com.cymelia.docushare.DSHandle> p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_deleteEventsByHandle_n13, new Object[] {p1}, methodHash($method_deleteEventsByHandle_n13));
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
    public com.cymelia.docushare.DSBackgroundJobID deleteObjectsBackground(com.cymelia.docushare.DSHandle[] p1, boolean p2, java.lang.String p3) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_deleteObjectsBackground_n14, new Object[] {p1, p2, p3}, methodHash($method_deleteObjectsBackground_n14));
            return ((com.cymelia.docushare.DSBackgroundJobID) $result);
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
    public com.cymelia.docushare.db.DbDeleteReport deleteObjectsJob(com.cymelia.docushare.DSHandle[] p1, com.cymelia.docushare.DSSelectSet p2, boolean p3, com.cymelia.docushare.jobservice.DSDeleteObjectsJobState p4) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_deleteObjectsJob_n15, new Object[] {p1, p2, p3, p4}, methodHash($method_deleteObjectsJob_n15));
            return ((com.cymelia.docushare.db.DbDeleteReport) $result);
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
    public com.cymelia.docushare.DSBackgroundJobID expungeObjectsBackground(com.cymelia.docushare.DSHandle[] p1, boolean p2, java.lang.String p3) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_expungeObjectsBackground_n16, new Object[] {p1, p2, p3}, methodHash($method_expungeObjectsBackground_n16));
            return ((com.cymelia.docushare.DSBackgroundJobID) $result);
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
    public com.cymelia.docushare.db.DbDeleteReport expungeObjectsJob(com.cymelia.docushare.DSHandle[] p1, com.cymelia.docushare.DSSelectSet p2, boolean p3, com.cymelia.docushare.jobservice.DSExpungeObjectsJobState p4) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_expungeObjectsJob_n17, new Object[] {p1, p2, p3, p4}, methodHash($method_expungeObjectsJob_n17));
            return ((com.cymelia.docushare.db.DbDeleteReport) $result);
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
    public void forwardSubscribedBatches(java.lang.String p1, java.util.List<com.cymelia.docushare.event.DSSubscribedBatch> p2, boolean p3) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_forwardSubscribedBatches_n18, new Object[] {p1, p2, p3}, methodHash($method_forwardSubscribedBatches_n18));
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
    public com.cymelia.docushare.db.DbResultIterator getApplicableSubscriptions(java.util.List<com.cymelia.docushare.DSHandle> p1, com.cymelia.docushare.DSHandle p2, java.util.List<com.cymelia.docushare.DSHandle> p3, int p4, com.cymelia.docushare.DSSelectSet p5) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getApplicableSubscriptions_n19, new Object[] {p1, p2, p3, p4, p5}, methodHash($method_getApplicableSubscriptions_n19));
            return ((com.cymelia.docushare.db.DbResultIterator) $result);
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
    public com.cymelia.docushare.DSContentElement[] getContentElements(com.cymelia.docushare.DSHandle p1, boolean p2) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getContentElements_n20, new Object[] {p1, p2}, methodHash($method_getContentElements_n20));
            return ((com.cymelia.docushare.DSContentElement[]) $result);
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
    public com.cymelia.docushare.DSContentElement[] getContentElementsForDoc(com.cymelia.docushare.DSHandle p1, boolean p2) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getContentElementsForDoc_n21, new Object[] {p1, p2}, methodHash($method_getContentElementsForDoc_n21));
            return ((com.cymelia.docushare.DSContentElement[]) $result);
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
    public java.lang.String getContentStoreSizes() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getContentStoreSizes_n22, new Object[] {}, methodHash($method_getContentStoreSizes_n22));
            return ((java.lang.String) $result);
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
    public com.cymelia.docushare.content.ContentStoreStats getContentStoreStats() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getContentStoreStats_n23, new Object[] {}, methodHash($method_getContentStoreStats_n23));
            return ((com.cymelia.docushare.content.ContentStoreStats) $result);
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
    public com.cymelia.docushare.impl.server.DSDocumentCreateTimes getDSDocumentCreateTimes() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDSDocumentCreateTimes_n24, new Object[] {}, methodHash($method_getDSDocumentCreateTimes_n24));
            return ((com.cymelia.docushare.impl.server.DSDocumentCreateTimes) $result);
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
    public java.util.Map<java.lang.Long, java.util.ArrayList<com.cymelia.docushare.DSHandle>> getDeferredEventDetailHandles(java.util.List<java.lang.String> p1, long p2, int p3) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDeferredEventDetailHandles_n25, new Object[] {p1, p2, p3}, methodHash($method_getDeferredEventDetailHandles_n25));
            return ((java.util.Map<java.lang.Long, java.util.ArrayList<com.cymelia.docushare.DSHandle>>) $result);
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
    public java.util.Map<java.lang.Long, java.util.ArrayList<com.cymelia.docushare.DSHandle>> getDeferredEventDetailHandles(long p1, int p2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDeferredEventDetailHandles_n26, new Object[] {p1, p2}, methodHash($method_getDeferredEventDetailHandles_n26));
            return ((java.util.Map<java.lang.Long, java.util.ArrayList<com.cymelia.docushare.DSHandle>>) $result);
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
    public com.cymelia.docushare.db.DbResultIterator getDeletedObjectsDeleteList(com.cymelia.docushare.DSSelectSet p1, java.lang.String[] p2, java.lang.String p3, int p4) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDeletedObjectsDeleteList_n27, new Object[] {p1, p2, p3, p4}, methodHash($method_getDeletedObjectsDeleteList_n27));
            return ((com.cymelia.docushare.db.DbResultIterator) $result);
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
    public com.cymelia.docushare.db.DbCachedTreeData getDestinationTreeCached(com.cymelia.docushare.DSHandle[] p1, java.lang.String[] p2, java.lang.String p3) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDestinationTreeCached_n28, new Object[] {p1, p2, p3}, methodHash($method_getDestinationTreeCached_n28));
            return ((com.cymelia.docushare.db.DbCachedTreeData) $result);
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
    public com.cymelia.docushare.db.DbCachedTreeData getDestinationTreeCachedNextChunk(com.cymelia.docushare.db.DbCachedTreeData p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDestinationTreeCachedNextChunk_n29, new Object[] {p1}, methodHash($method_getDestinationTreeCachedNextChunk_n29));
            return ((com.cymelia.docushare.db.DbCachedTreeData) $result);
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
    public int getDetailCount(java.util.List<java.lang.String> p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDetailCount_n30, new Object[] {p1}, methodHash($method_getDetailCount_n30));
            return ((Integer) $result).intValue();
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
    public java.util.List<java.lang.String> getDetailList() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getDetailList_n31, new Object[] {}, methodHash($method_getDetailList_n31));
            return ((java.util.List<java.lang.String>) $result);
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
    public com.cymelia.docushare.db.DbResultIterator getFileCabinetRoots(com.cymelia.docushare.DSSelectSet p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getFileCabinetRoots_n32, new Object[] {p1}, methodHash($method_getFileCabinetRoots_n32));
            return ((com.cymelia.docushare.db.DbResultIterator) $result);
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
    public com.cymelia.docushare.index.IndexStats getIndexStats() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getIndexStats_n33, new Object[] {}, methodHash($method_getIndexStats_n33));
            return ((com.cymelia.docushare.index.IndexStats) $result);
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
    public long getLastCommittedSequenceNumber() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getLastCommittedSequenceNumber_n34, new Object[] {}, methodHash($method_getLastCommittedSequenceNumber_n34));
            return ((Long) $result).longValue();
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
    public long getLastWrittenSequenceNumber() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getLastWrittenSequenceNumber_n35, new Object[] {}, methodHash($method_getLastWrittenSequenceNumber_n35));
            return ((Long) $result).longValue();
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
    public java.util.List<com.cymelia.docushare.DSHandle> getPrincipalsWithPermission(java.util.List<com.cymelia.docushare.DSHandle> p1, java.util.List<com.cymelia.docushare.DSHandle> p2, int p3) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getPrincipalsWithPermission_n36, new Object[] {p1, p2, p3}, methodHash($method_getPrincipalsWithPermission_n36));
            return ((java.util.List<com.cymelia.docushare.DSHandle>) $result);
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
    public boolean indexRecoveryContainsHandle(com.cymelia.docushare.DSHandle p1) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_indexRecoveryContainsHandle_n37, new Object[] {p1}, methodHash($method_indexRecoveryContainsHandle_n37));
            return ((Boolean) $result).booleanValue();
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
    public void indexRecoveryRemoveAll() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_indexRecoveryRemoveAll_n38, new Object[] {}, methodHash($method_indexRecoveryRemoveAll_n38));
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
    public java.util.List<com.cymelia.docushare.DSHandle> isDestinationFrom(java.util.Set<com.cymelia.docushare.DSHandle> p1, java.lang.String[] p2, int p3, com.cymelia.docushare.DSHandle p4) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_isDestinationFrom_n39, new Object[] {p1, p2, p3, p4}, methodHash($method_isDestinationFrom_n39));
            return ((java.util.List<com.cymelia.docushare.DSHandle>) $result);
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
    public void modifyAclEntriesJob2(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.DSAclEntry[] p2, com.cymelia.docushare.DSAclEntry[] p3, com.cymelia.docushare.DSHandle[] p4, boolean p5, boolean p6, com.cymelia.docushare.jobservice.DSModifyACLJobState p7) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_modifyAclEntriesJob2_n40, new Object[] {p1, p2, p3, p4, p5, p6, p7}, methodHash($method_modifyAclEntriesJob2_n40));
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
    public com.cymelia.docushare.db.DbOwnedContentItem ownedContent(com.cymelia.docushare.DSHandle p1, boolean p2, boolean p3, boolean p4) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_ownedContent_n41, new Object[] {p1, p2, p3, p4}, methodHash($method_ownedContent_n41));
            return ((com.cymelia.docushare.db.DbOwnedContentItem) $result);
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
    public com.cymelia.docushare.db.DbResultIterator ownedContent(java.lang.String p1, boolean p2, boolean p3, boolean p4, com.cymelia.docushare.DSSelectSet p5) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_ownedContent_n42, new Object[] {p1, p2, p3, p4, p5}, methodHash($method_ownedContent_n42));
            return ((com.cymelia.docushare.db.DbResultIterator) $result);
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
    public void reIndexHandles(com.cymelia.docushare.DSHandle[] p1, java.lang.Boolean p2) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_reIndexHandles_n43, new Object[] {p1, p2}, methodHash($method_reIndexHandles_n43));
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
    public java.util.List<com.cymelia.docushare.event.DSDeferredEventInfo> receiveDeferredEventInfo(java.lang.String[] p1, int p2, long p3) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_receiveDeferredEventInfo_n44, new Object[] {p1, p2, p3}, methodHash($method_receiveDeferredEventInfo_n44));
            return ((java.util.List<com.cymelia.docushare.event.DSDeferredEventInfo>) $result);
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
    public com.cymelia.docushare.event.DSEventObj[] receiveEvents(java.lang.String p1, int p2, int p3, long p4) throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_receiveEvents_n45, new Object[] {p1, p2, p3, p4}, methodHash($method_receiveEvents_n45));
            return ((com.cymelia.docushare.event.DSEventObj[]) $result);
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
    public void replaceAclEntriesJob(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.DSAclEntry[] p2, boolean p3, boolean p4, com.cymelia.docushare.jobservice.DSReplaceAclJobState p5) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_replaceAclEntriesJob_n46, new Object[] {p1, p2, p3, p4, p5}, methodHash($method_replaceAclEntriesJob_n46));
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
    public com.cymelia.docushare.DSBackgroundJobID replaceOwnerBackground(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.DSHandle p2, java.lang.String[] p3, boolean p4, java.lang.String p5) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_replaceOwnerBackground_n47, new Object[] {p1, p2, p3, p4, p5}, methodHash($method_replaceOwnerBackground_n47));
            return ((com.cymelia.docushare.DSBackgroundJobID) $result);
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
    public void replaceOwnerJob(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.DSHandle p2, java.lang.String[] p3, boolean p4, com.cymelia.docushare.jobservice.DSChangeOwnerJobState p5) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_replaceOwnerJob_n48, new Object[] {p1, p2, p3, p4, p5}, methodHash($method_replaceOwnerJob_n48));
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
    public void replaceSources(com.cymelia.docushare.DSHandle p1, com.cymelia.docushare.DSHandle[] p2, com.cymelia.docushare.DSHandle[] p3, java.lang.String p4) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_replaceSources_n49, new Object[] {p1, p2, p3, p4}, methodHash($method_replaceSources_n49));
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
    public void resetNextDeferredEvent() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_resetNextDeferredEvent_n50, new Object[] {}, methodHash($method_resetNextDeferredEvent_n50));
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
    public com.cymelia.docushare.DSBackgroundJobID restoreObjectsBackground(com.cymelia.docushare.DSHandle[] p1, java.lang.String p2) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_restoreObjectsBackground_n51, new Object[] {p1, p2}, methodHash($method_restoreObjectsBackground_n51));
            return ((com.cymelia.docushare.DSBackgroundJobID) $result);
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
    public int restoreObjectsJob(com.cymelia.docushare.DSHandle[] p1, com.cymelia.docushare.jobservice.DSRestoreObjectsJobState p2) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAuthorizationException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_restoreObjectsJob_n52, new Object[] {p1, p2}, methodHash($method_restoreObjectsJob_n52));
            return ((Integer) $result).intValue();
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
    public void setClassLabels(com.cymelia.docushare.impl.client.DSClassLabelsImpl p1) throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException, java.rmi.RemoteException {
        try {
            ref.invoke(this, $method_setClassLabels_n53, new Object[] {p1}, methodHash($method_setClassLabels_n53));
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
    public java.lang.String getIndexServiceName() throws com.cymelia.docushare.DSException, java.rmi.RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getIndexServiceName_n54, new Object[] {}, methodHash($method_getIndexServiceName_n54));
            return ((java.lang.String) $result);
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
     * The operation hash that the exporting side computes for a remote method: the first eight bytes,
     * low byte first, of the SHA-1 digest of the method name and descriptor written as modified UTF-8.
     */
    private static long methodHash(Method m) {
        StringBuffer sig = new StringBuffer(m.getName()).append('(');
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            sig.append(descriptor(params[i]));
        }
        sig.append(')').append(descriptor(m.getReturnType()));
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA");
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeUTF(sig.toString());
            out.flush();
            byte[] digest = md.digest(bytes.toByteArray());
            long hash = 0;
            for (int i = 0; i < Math.min(8, digest.length); i++) {
                hash += ((long) (digest[i] & 0xFF)) << (i * 8);
            }
            return hash;
        } catch (java.io.IOException e) {
            throw new InternalError(e.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new SecurityException(e.toString());
        }
    }

    private static String descriptor(Class c) {
        if (c.isArray()) {
            return c.getName().replace('.', '/');
        }
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == byte.class) return "B";
        if (c == char.class) return "C";
        if (c == short.class) return "S";
        if (c == int.class) return "I";
        if (c == long.class) return "J";
        if (c == float.class) return "F";
        if (c == double.class) return "D";
        return "L" + c.getName().replace('.', '/') + ";";
    }

}
