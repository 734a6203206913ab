/*
 * Subscription object exposing its settings as typed getters and setters over the inherited
 * string-keyed get and set, plus its links: the publisher is read from the "subscription" source
 * link and recipients from the "subscriber" destination link. Boolean getters call checkAuthIfNull
 * before reading and turn a null value into false. String and array getters skip that check
 * because null is a legal value for them. Boolean setters box the primitive so the stored value
 * matches the Boolean cast in the getters, and recipient changes clear cached links after the link
 * update.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;

import java.util.Date;

public class DSSubscriptionImpl extends DSObjectImpl
		implements com.cymelia.docushare.object.DSSubscription
{
	public DSSubscriptionImpl(DSSessionImpl session, DSHandle handle)
			throws DSException
	{
		super(session, handle);
	}

    public DSSubscriptionImpl(DSSessionImpl session, DbResultItem dbobj)
			throws DSException
	{
		super(session, dbobj);
	}

	public com.cymelia.docushare.DSObject getPublisher(DSSelectSet selectList)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Only the first source on the link is returned; with none, a NOT_FOUND DSException is
		// raised rather than null being returned.
		com.cymelia.docushare.DSObjectIterator iter = getSources("subscription", false, selectList);
		if(iter.hasNext())
			return iter.nextObject();
		else
			throw new com.cymelia.docushare.DSException(DSException.NOT_FOUND, "Subscription does not have a publisher!");
	}

	public int getRecipientCount()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Queries the same "subscriber" link with the same second argument as getRecipients.
		return getDestinationCount("subscriber", 1);
	}

	public com.cymelia.docushare.DSObjectIterator getRecipients(DSSelectSet selectList)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		return getDestinations("subscriber", 1, selectList);
	}

	public void addRecipient(com.cymelia.docushare.DSPrincipal principal)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		addDestination("subscriber", principal);
		// clearCachedLinks runs only after addDestination returns; if the add throws, the cache is
		// left as it was.
		clearCachedLinks();
	}

	public void removeRecipient(com.cymelia.docushare.DSPrincipal principal)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		removeDestination("subscriber", principal);
		// Same order as addRecipient: the link is removed first, then the cache is cleared.
		clearCachedLinks();
	}

	public String[] getExternalRecipients()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// The stored value must be a String array; any other type throws ClassCastException here.
		String[] addresses = (String[])get("external_recipients");
		return addresses;
	}

	public String[] getEvents()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		return (String[])get("events");
	}

	public String getPeriod()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		return (String)get("period");
	}

	public boolean getRecipientActivity()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// checkAuthIfNull is given the property name before get; after it returns, a null value
		// yields false, so an unset flag reads as off.
		checkAuthIfNull("recipient_activity");
		Boolean b = (Boolean)get("recipient_activity");
		if (b == null)
			return false;
		else
            return b.booleanValue();
	}

	public String getNotificationAction()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (String)get("notification_action");
	}

	public String getScript()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (String)get("script");
	}

	public String getScriptData()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (String)get("script_data");
	}

	public boolean getSender()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Same pattern as getRecipientActivity: check first, then null maps to false.
		checkAuthIfNull("sender");
		Boolean b = (Boolean)get("sender");
		if (b == null)
			return false;
		else
            return b.booleanValue();
	}

	public String getSubscriptionScope()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (String)get("subscription_scope");
	}

	public String getWorkflowName()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (String)get("workflow_name");
	}

	public String getWorkflowData()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (String)get("workflow_data");
	}

	public boolean getRulesEnabled()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Same check-then-default pattern; for example, a subscription with no rulesEnabled value
		// reports false.
		checkAuthIfNull("rulesEnabled");
		Boolean b = (Boolean)get("rulesEnabled");
		if ( b == null )
			return false;
		else
            return b.booleanValue();
	}

	/**
	 * The stored value must be a Date array; a null result is passed through unchanged, not turned
	 * into an empty array.
	 */
	public Date[] getRulesStarts()
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// do not checkAuthIfNull -- this value can really be null (on purpose)
		return (Date[])get("rulesStarts");
	}

	/**
	 * Setters here add no checks of their own and pass the value straight to the inherited set.
	 */
	public void setExternalRecipients(String[] external_recipients)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("external_recipients", external_recipients);
	}

	public void setEvents(String[] events)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("events", events);
	}

	public void setPeriod(String period)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("period", period);
	}

	public void setRecipientActivity(boolean recipient_activity)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Boxing into Boolean keeps the stored type matching the Boolean cast in
		// getRecipientActivity; a value of another type would make that getter throw
		// ClassCastException.
		Boolean b = new Boolean(recipient_activity);
		set("recipient_activity", b);
	}

	public void setNotificationAction(String notification_action)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("notification_action", notification_action);
	}

	public void setScript(String script)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("script", script);
	}

	public void setScriptData(String script_data)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("script_data", script_data);
	}

	public void setSender(boolean sender)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Boxed for the same reason, matching the cast in getSender.
		Boolean b = new Boolean(sender);
		set("sender", b);
	}

	public void setSubscriptionScope(String subscription_scope)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("subscription_scope", subscription_scope);
	}

	public void setWorkflowName(String workflow_name)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("workflow_name", workflow_name);
	}

	public void setWorkflowData(String workflow_data)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("workflow_data", workflow_data);
	}

	public void setRulesEnabled(boolean rulesEnabled)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		// Boxed to match the cast in getRulesEnabled.
		Boolean b = new Boolean(rulesEnabled);
		set("rulesEnabled", b);
	}

	public void setRulesStarts(Date[] rulesStarts)
			throws DSException, com.cymelia.docushare.DSAuthorizationException
	{
		set("rulesStarts", rulesStarts);
	}
}
