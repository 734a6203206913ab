/*
 * Holds fully qualified class names, as plain strings, for a default synchronous task, a default
 * asynchronous task, a default workflow and a set of specific task implementations, all in the
 * workflow impl package. The class has only static final fields and no methods, so it shares no
 * mutable state and needs no order of calls.
 */
package com.cymelia.docushare.workflow;

/**
 * Every field is a compile-time String constant, so Java copies its value into each class that
 * references it; after changing a value, recompile those classes or they keep the old name.
 */
public class DSWorkflowConstants
{
    /**
     * The value names a class whose simple name is the DefaultDSSynchronousTask interface of this
     * package plus Impl; since it is only a string, the compiler checks neither that the class
     * exists nor that it implements that interface.
     */
    public static final String DEFAULT_SYNCHRONOUS_TASK = "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl";
    /**
     * Same form as the synchronous default, pointing at the asynchronous counterpart; a typo or a
     * renamed class is not caught by the compiler.
     */
    public static final String DEFAULT_ASYNCHRONOUS_TASK = "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl";
    /**
     * Unlike the two task defaults above, this value carries no Default prefix and names
     * DSWorkflowImpl.
     */
    public static final String DEFAULT_WORKFLOW = "com.cymelia.docushare.workflow.impl.DSWorkflowImpl";

    /**
     * Most values below are the impl package, then DS, then the constant's words in camel case,
     * then TaskImpl; AND_TASK, for example, gives DSAndTaskImpl.
     */
    public static final String AND_TASK = "com.cymelia.docushare.workflow.impl.DSAndTaskImpl";
    /**
     * Breaks the usual pattern: the value adds Branch, which the constant name leaves out.
     */
    public static final String ASYNC_MULTI_TASK = "com.cymelia.docushare.workflow.impl.DSAsyncMultiBranchTaskImpl";
    public static final String BRANCH_TASK = "com.cymelia.docushare.workflow.impl.DSBranchTaskImpl";
    public static final String CHANGE_ACL_TASK = "com.cymelia.docushare.workflow.impl.DSChangeAclTaskImpl";
	public static final String CHANGE_OWNER_TASK = "com.cymelia.docushare.workflow.impl.DSChangeOwnerTaskImpl";
    public static final String COPY_DOCUMENT_TASK = "com.cymelia.docushare.workflow.impl.DSCopyDocumentTaskImpl";
    public static final String CREATE_COLLECTION_TASK = "com.cymelia.docushare.workflow.impl.DSCreateCollectionTaskImpl";
    public static final String CREATE_PLACEHOLDER_DOCUMENT_TASK = "com.cymelia.docushare.workflow.impl.DSCreatePlaceholderDocumentTaskImpl";
    public static final String DELAY_TASK = "com.cymelia.docushare.workflow.impl.DSDelayTaskImpl";
	public static final String EMAIL_DOCUMENTS_TASK = "com.cymelia.docushare.workflow.impl.DSEmailDocumentsTaskImpl";
	public static final String ESCALATE_TASK = "com.cymelia.docushare.workflow.impl.DSEscalateTaskImpl";
    public static final String EXTERNAL_EVENT_TASK = "com.cymelia.docushare.workflow.impl.DSExternalEventTaskImpl";
	public static final String EXCEPTION_TASK = "com.cymelia.docushare.workflow.impl.DSExceptionTaskImpl";
    public static final String GATE_TASK = "com.cymelia.docushare.workflow.impl.DSGateTaskImpl";
    public static final String GS_MAKE_FORM_TASK = "com.cymelia.docushare.workflow.impl.DSGSMakeFormTaskImpl";
    public static final String GS_INVALIDATE_FORM_TASK = "com.cymelia.docushare.workflow.impl.DSGSInvalidateFormTaskImpl";
    public static final String GS_GET_FORM_TASK = "com.cymelia.docushare.workflow.impl.DSGSGetFormTaskImpl";
    public static final String INVOKE_CONVERTER_TASK = "com.cymelia.docushare.workflow.impl.DSInvokeConverterTaskImpl";
    public static final String LOCK_CONTENT_TASK = "com.cymelia.docushare.workflow.impl.DSLockContentTaskImpl";
    public static final String LOOP_TASK = "com.cymelia.docushare.workflow.impl.DSLoopTaskImpl";
    public static final String MOVE_DOCUMENT_TASK = "com.cymelia.docushare.workflow.impl.DSMoveDocumentTaskImpl";
    public static final String NOTIFICATION_TASK = "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl";
    public static final String OR_TASK = "com.cymelia.docushare.workflow.impl.DSOrTaskImpl";
    public static final String PUBLISH_DRAFT_TASK = "com.cymelia.docushare.workflow.impl.DSPublishDraftTaskImpl";
    public static final String REMOVE_FROM_COLLECTION_TASK = "com.cymelia.docushare.workflow.impl.DSRemoveFromCollectionTaskImpl";
    public static final String ROUTE_FOR_APPROVAL_TASK = "com.cymelia.docushare.workflow.impl.DSRouteForApprovalTaskImpl";
    public static final String ROUTING_TASK = "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl";
    public static final String SET_PROPERTIES_TASK = "com.cymelia.docushare.workflow.impl.DSSetPropertiesTaskImpl";
    public static final String SUBFLOW_TASK = "com.cymelia.docushare.workflow.impl.DSSubflowTaskImpl";
    /**
     * Like ASYNC_MULTI_TASK, the value adds Branch that the constant name omits.
     */
    public static final String SYNC_MULTI_TASK= "com.cymelia.docushare.workflow.impl.DSSyncMultiBranchTaskImpl";
    public static final String UNLOCK_CONTENT_TASK = "com.cymelia.docushare.workflow.impl.DSUnlockContentTaskImpl";
	public static final String VERSION_DOCUMENT_TASK = "com.cymelia.docushare.workflow.impl.DSVersionDocumentTaskImpl";
    public static final String WORKFLOW_CHAIN_TASK = "com.cymelia.docushare.workflow.impl.DSWorkflowChainTaskImpl";
    /**
     * Names DSXorTaskImpl, matching the DSXorTask interface declared in this package.
     */
    public static final String XOR_TASK = "com.cymelia.docushare.workflow.impl.DSXorTaskImpl";

}
