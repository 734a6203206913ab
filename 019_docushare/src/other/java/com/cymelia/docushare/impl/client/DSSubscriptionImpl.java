/*
 * Subscription object whose data lives in named properties and links of the underlying
 * DSObjectImpl. Getters read one property through get and cast it; setters write one through set.
 * The publisher and recipients are reached through the "subscription" and "subscriber" links
 * rather than properties. Boolean flags are stored as Boolean objects and read back as false when
 * absent.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSSubscription;

import java.util.Date;

public class DSSubscriptionImpl extends DSObjectImpl implements DSSubscription {

	public DSSubscriptionImpl(DSSessionImpl session, DSHandle handle)
			throws DSException {
		super(session, handle);
	}

	public DSSubscriptionImpl(DSSessionImpl session, DbResultItem dbobj)
			throws DSException {
		super(session, dbobj);
	}

	//publisher
	public DSObject getPublisher(DSSelectSet selectList)
	throws DSException, DSAuthorizationException {
		// The publisher is the first source over the "subscription" link; any further sources are
		// ignored.
		DSObjectIterator iter = getSources("subscription", false, selectList);
		if (iter.hasNext()) {
			return iter.nextObject();
		}
		// With no source, DSException code 3 is thrown instead of returning null.
		throw new DSException(3,
				"Subscription does not have a publisher!");
	}

	//recipients
	public int getRecipientCount()
			throws DSException, DSAuthorizationException {
		// The count and getRecipients use the same link name and the same argument 1.
		return getDestinationCount("subscriber", 1);
	}

	public DSObjectIterator getRecipients(DSSelectSet selectList)
			throws DSException, DSAuthorizationException {
		return getDestinations("subscriber", 1, selectList);
	}

	public void addRecipient(DSPrincipal principal)
			throws DSException, DSAuthorizationException {
		addDestination("subscriber", principal);
		// clearCachedLinks runs only after addDestination returns, so a failing add throws before
		// the cache is touched.
		clearCachedLinks();
	}

	public void removeRecipient(DSPrincipal principal)
			throws DSException, DSAuthorizationException {
		removeDestination("subscriber", principal);
		// Same order as addRecipient: the removal must succeed before cached links are cleared.
		clearCachedLinks();
	}

	//external_recipients
	public String[] getExternalRecipients()
			throws DSException, DSAuthorizationException {
		// The cast expects a String array; a stored value of another type throws
		// ClassCastException, and a null from get is returned as null.
		return (String[]) get("external_recipients");
	}

	//events
	public String[] getEvents() throws DSException, DSAuthorizationException {
		return (String[]) get("events");
	}

	//period
	public String getPeriod() throws DSException, DSAuthorizationException {
		return (String) get("period");
	}

	//recipientActivity
	public boolean getRecipientActivity()
			throws DSException, DSAuthorizationException {
		// checkAuthIfNull runs before the read, and the null check below turns a missing value
		// into false.
		checkAuthIfNull("recipient_activity");
		Boolean b = (Boolean) get("recipient_activity");
		if (b == null) {
			return false;
		}
		return b.booleanValue();
	}

	//notificationAction
	public String getNotificationAction()
	throws DSException, DSAuthorizationException {
		return (String) get("notification_action");
	}

	//script
	public String getScript() throws DSException, DSAuthorizationException {
		return (String) get("script");
	}

	//scriptData
	public String getScriptData() throws DSException, DSAuthorizationException {
		return (String) get("script_data");
	}

	//sender
	public boolean getSender() throws DSException, DSAuthorizationException {
		// Same pattern as getRecipientActivity: authorization check first, then null read as
		// false.
		checkAuthIfNull("sender");
		Boolean b = (Boolean) get("sender");
		if (b == null) {
			return false;
		}
		return b.booleanValue();
	}

	//subscriptionScope
	public String getSubscriptionScope()
	throws DSException, DSAuthorizationException {
		return (String) get("subscription_scope");
	}

	//workflowName
	public String getWorkflowName()
	throws DSException, DSAuthorizationException {
		return (String) get("workflow_name");
	}

	//workflowData
	public String getWorkflowData()
	throws DSException, DSAuthorizationException {
		return (String) get("workflow_data");
	}

	//rulesEnabled
	public boolean getRulesEnabled()
	throws DSException, DSAuthorizationException {
		// This key is camelCase "rulesEnabled", unlike the underscore names elsewhere; keys must
		// match the stored property names exactly.
		checkAuthIfNull("rulesEnabled");
		Boolean b = (Boolean) get("rulesEnabled");
		if (b == null) {
			return false;
		}
		return b.booleanValue();
	}

	//rulesStarts
	public Date[] getRulesStarts()
	throws DSException, DSAuthorizationException {
		// Read as Date[], the same type setRulesStarts stores.
		return (Date[]) get("rulesStarts");
	}

	//external_recipients
	public void setExternalRecipients(String[] external_recipients)
			throws DSException, DSAuthorizationException {
		set("external_recipients", external_recipients);
	}

	//events
	public void setEvents(String[] events)
			throws DSException, DSAuthorizationException {
		set("events", events);
	}

	//period
	public void setPeriod(String period)
			throws DSException, DSAuthorizationException {
		set("period", period);
	}

	//recipientActivity
	public void setRecipientActivity(boolean recipient_activity)
			throws DSException, DSAuthorizationException {
		// The flag is boxed because set takes an object; getRecipientActivity unboxes it and maps
		// null to false.
		Boolean b = new Boolean(recipient_activity);
		set("recipient_activity", b);
	}

	//notificationAction
	public void setNotificationAction(String notification_action)
	throws DSException, DSAuthorizationException {
		set("notification_action", notification_action);
	}

	//script
	public void setScript(String script)
			throws DSException, DSAuthorizationException {
		set("script", script);
	}

	//scriptData
	public void setScriptData(String script_data)
			throws DSException, DSAuthorizationException {
		set("script_data", script_data);
	}

	//sender
	public void setSender(boolean sender)
			throws DSException, DSAuthorizationException {
		// Boxed the same way; getSender reads it back.
		Boolean b = new Boolean(sender);
		set("sender", b);
	}

	//subscriptionScope
	public void setSubscriptionScope(String subscription_scope)
	throws DSException, DSAuthorizationException {
		set("subscription_scope", subscription_scope);
	}

	//workflowName
	public void setWorkflowName(String workflow_name)
	throws DSException, DSAuthorizationException {
		set("workflow_name", workflow_name);
	}

	//workflowData
	public void setWorkflowData(String workflow_data)
	throws DSException, DSAuthorizationException {
		set("workflow_data", workflow_data);
	}

	//rulesEnabled
	public void setRulesEnabled(boolean rulesEnabled)
	throws DSException, DSAuthorizationException {
		// Boxed under the same "rulesEnabled" key that getRulesEnabled reads.
		Boolean b = new Boolean(rulesEnabled);
		set("rulesEnabled", b);
	}

	//rulesStarts
	public void setRulesStarts(Date[] rulesStarts)
	throws DSException, DSAuthorizationException {
		set("rulesStarts", rulesStarts);
	}
}
