package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.Backend;
import com.cymelia.docushare.impl.BackendSession;
import java.lang.reflect.Method;
import java.rmi.server.RemoteStub;

// Reflective Method handles that the stub uses to dispatch each remote call.
public final class BackendSessionImpl_Stub extends RemoteStub implements BackendSession, Backend {
    /**
     * The stub is serialized when it is passed to clients, so this value must match on both ends.
     * Changing it makes stubs serialized with the other value fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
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

}
