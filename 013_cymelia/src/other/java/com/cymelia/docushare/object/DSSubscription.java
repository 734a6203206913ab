package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;

/**
* An interface for subscriptions.
* The methods allow modification, creation, and deletion of a subscription's
* properties.  A subscription is comprised of various sort of properties:
* the date information, type of scripted event, data for such an event, and
* lists of recipients.
*/
public interface DSSubscription extends DSObject 
{
/** This constant returns the metadata class name. */ 
static public final String  classname = "Subscription";    

/** This constant sets or gets the external_recipients metadata field. */ 
static public final String  external_recipients = "external_recipients";

/** The events property tag. */ 
static public final String  events              = "events";

/** This constant sets or gets the period metadata field. */ 
static public final String  period              = "period";

/** The recipient_activity property tag. */ 
static public final String  recipient_activity  = "recipient_activity";

/** The notification_action property tag. */ 
static public final String  notification_action = "notification_action";

/** The script property tag. */ 
static public final String  script              = "script";

/** The script_data property tag. */ 
static public final String  script_data         = "script_data";

/** The sender property tag. */ 
static public final String  sender              = "sender";

/** The subscription_scope property tag. */ 
static public final String  subscription_scope   = "subscription_scope";


/** 
* This method returns the object being subscribed to.  
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - The object being subscribed to. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsRead
* permission for the data being accessed. 
*/ 
DSObject  getPublisher(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the number of recipients for a subscription.
*
*
* @return The number of principals receiving notification for this
* subscription.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
int  getRecipientCount() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns an iterator over the recipients for a subscription.
*
*
* @param  selectList - The properties to be retrieved in order
* to instantiate the object.
*
* @return - An iterator over the principals for a subscription.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
DSObjectIterator  getRecipients(DSSelectSet selectList)
	throws DSException, DSAuthorizationException;


/** 
* This method adds a recipient of notification for a subscription.
*
*
* @param prin - The principal to be added.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  addRecipient(DSPrincipal prin)
	throws DSException, DSAuthorizationException;


/** 
* This method removes a recipient of notification for a subscription.
*
*
* @param prin - The principal to be removed. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSWrite
* permission for the data being accessed. 
*/ 
void  removeRecipient(DSPrincipal prin)
	throws DSException, DSAuthorizationException;


/** 
* This method returns the external email recipients property.
*
*
* @return - A sequence of strings representing external email addresses.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String [] getExternalRecipients() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the events the subscription will trigger notification
* for.. 
*
*
* @return - A sequence of strings representing the events for which
* notification is triggered.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String [] getEvents() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the notification delivery period property value for the
* subscription.  
*
*
* @return - The notification delivery period for the subscription
* (i.e. "Daily").
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getPeriod() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the subscription property value indicating whether
* events caused by the subscriber trigger notification of a subscription. 
*
*
* @return - True if notification for the subscription ignores the owner's 
* interaction.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  getRecipientActivity() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the notification_action property value.
*
*
* @return - True if the notification_action property value is true.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  getNotificationAction() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the script property value.  The type of the script 
* property is mediatype.
*
*
* @return - A string representing the script property of the subscription. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getScript() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the script_data property value.
*
*
* @return - A string representing the script_data property of the subscription.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getScriptData() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the sender property value.
*
*
* @return - True if the user is the sender of email notification.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
boolean  getSender() 
	throws DSException, DSAuthorizationException;


/** 
* This method returns the subscription_scope property value.
*
*
* @return - A string representing the subscription_scope property of the 
* subscription.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PRSRead
* permission for the data being accessed. 
*/ 
String  getSubscriptionScope() 
	throws DSException, DSAuthorizationException;


/** 
* This method sets the external email recipients property value.
*
*
* @param email - A sequence of strings representing external email addresses. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setExternalRecipients(String [] email)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the events property.
*
*
* @param events - A sequence of strings representing the events for which
* notification is triggered.  
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setEvents(String [] events)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the period property.
*
*
* @param period_val - A string representing the period property of the subscription. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setPeriod(String period_val)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the recipient_activity property.
*
*
* @param activ - True if notification for the subscription ignores the owner's 
* interaction. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setRecipientActivity(boolean activ)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the notification_action property value.
*
*
* @param action - True to set the notification_action property to true.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setNotificationAction(boolean action)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the script property.
*
*
* @param script_val - A string representing the script property of the 
* subscription. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setScript(String script_val)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the script_data property.
*
*
* @param script_data - A string representing the script_data property of the 
* subscription. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setScriptData(String script_data)
	throws DSException, DSAuthorizationException;


/** 
* This method sets the sender property.
*
*
* @param sender_val - True if the user is the sender of email notification. 
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed. 
*/ 
void  setSender(boolean sender_val)
	throws DSException, DSAuthorizationException;


/**
* This method sets the subscription_scope property.
*
* @param scope_val - A string representing the subscription_scope property of the
* subscription.
*
* @exception DSException - on general failures not explicitly named below.
*
* @exception DSAuthorizationException - If the user does not have PrsWrite
* permission for the data being accessed.
*/
void setSubscriptionScope(String scope_val)
	throws DSException, DSAuthorizationException;

}
