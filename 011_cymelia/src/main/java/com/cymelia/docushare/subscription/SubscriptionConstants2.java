/*
 * Holds the string names the subscription service uses for itself, its queue and its logger, four
 * labels ending in an underscore, and the two digest schedules; it has only static constants and
 * no instance state.
 */
package com.cymelia.docushare.subscription;

public class SubscriptionConstants2 implements java.io.Serializable {
	// Subscription Service Constants
	public static final String SERVICE_NAME = "SubscriptionSvc";
	public static final String QUEUE_NAME = "subscriptionQ";
	public static final String LOGGER_NAME = "com.cymelia.docushare.subscription";
	public static final String PROPERTYDEFINEDWORKFLOWNAME = "_DSPropertyDefinedWorkflow";
	public static final String TRANSFORM = "DSWorkflow_Transform_";
	public static final String TEMPLATE = "DSWorkflow_Template_";
	public static final String FILTER = "DSSubscription_Filter_";
	public static final String APP_EVENT_TYPE = "DSSubscription_Appl_EventType_";
	public static final String DAILY = "daily";
	public static final String WEEKLY = "weekly";
}
