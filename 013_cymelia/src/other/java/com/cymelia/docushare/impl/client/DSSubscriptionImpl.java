/*
 * A subscription object whose settings are read and written as named properties through the
 * inherited get/set. Its publisher and recipients are link ends: the publisher is the first source
 * over the "subscription" link, and recipients are destinations of the "subscriber" link. Boolean
 * settings are stored as Boolean objects and unboxed on read.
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
import com.cymelia.docushare.object.DSUser;

public class DSSubscriptionImpl extends DSObjectImpl implements DSSubscription {

	public DSSubscriptionImpl(DSSessionImpl session, DSHandle handle)
		throws DSException {

		super(session, handle);
	}

	public DSSubscriptionImpl(
		DSSessionImpl session,
		DbResultItem dbobj)
		throws DSException {

		super(session, dbobj);
	}

	public DSObject getPublisher(DSSelectSet selectList)
		throws DSException, DSAuthorizationException {

		// Only the first source is used. With no source, the admin user is loaded with the same
		// select set instead.
		DSObjectIterator iter = getSources("subscription", false, selectList);
		if (iter.hasNext()) {
			return iter.nextObject();
		} else {
			return session.getObject(DSUser.admin_handle, selectList);
		}
	}

	public int getRecipientCount() throws DSException, DSAuthorizationException {
		// The 1 given here and in getRecipients is forwarded unchanged to the inherited link
		// helpers.
		return getDestinationCount("subscriber", 1);
	}

	public DSObjectIterator getRecipients(DSSelectSet selectList)
		throws DSException, DSAuthorizationException {

		return getDestinations("subscriber", 1, selectList);
	}

	public void addRecipient(DSPrincipal principal)
		throws DSException, DSAuthorizationException {

		// Adds a "subscriber" link to the principal; removeRecipient deletes the same link type.
		addDestination("subscriber", principal);
	}

	public void removeRecipient(DSPrincipal principal)
		throws DSException, DSAuthorizationException {

		removeDestination("subscriber", principal);
	}

	public String[] getExternalRecipients()
		throws DSException, DSAuthorizationException {

		// The stored value is cast straight to String[]; a value of another type throws
		// ClassCastException.
		return (String[]) get("external_recipients");
	}






	public String[] getEvents() throws DSException, DSAuthorizationException {

		return (String[]) get("events");
	}

	public String getPeriod() throws DSException, DSAuthorizationException {

		return (String) get("period");
	}

	public boolean getRecipientActivity()
		throws DSException, DSAuthorizationException {

		// checkAuthIfNull runs with the same property name before the value is read. The Boolean
		// is then unboxed, so a null value would throw NullPointerException; getNotificationAction
		// and getSender follow this pattern.
		checkAuthIfNull("recipient_activity");
		Boolean b = (Boolean) get("recipient_activity");
		return b.booleanValue();
	}

	public boolean getNotificationAction()
		throws DSException, DSAuthorizationException {

		checkAuthIfNull("notification_action");
		Boolean b = (Boolean) get("notification_action");
		return b.booleanValue();
	}

	public String getScript() throws DSException, DSAuthorizationException {

		return (String) get("script");
	}

	public String getScriptData() throws DSException, DSAuthorizationException {

		return (String) get("script_data");
	}

	public boolean getSender() throws DSException, DSAuthorizationException {

		checkAuthIfNull("sender");
		Boolean b = (Boolean) get("sender");
		return b.booleanValue();
	}

	public String getSubscriptionScope()
		throws DSException, DSAuthorizationException {

		return (String) get("subscription_scope");
	}

	
	

	public void setExternalRecipients(String[] external_recipients)
		throws DSException, DSAuthorizationException {

		set("external_recipients", external_recipients);
	};

	public void setEvents(String[] events)
		throws DSException, DSAuthorizationException {

		set("events", events);
	};

	public void setPeriod(String period)
		throws DSException, DSAuthorizationException {

		set("period", period);
	};

	public void setRecipientActivity(boolean recipient_activity)
		throws DSException, DSAuthorizationException {

		// Boxed because properties are stored as objects; getRecipientActivity unboxes the same
		// key.
		Boolean b = new Boolean(recipient_activity);
		set("recipient_activity", b);
	};

	public void setNotificationAction(boolean notification_action)
		throws DSException, DSAuthorizationException {

		Boolean b = new Boolean(notification_action);
		set("notification_action", b);
	};

	public void setScript(String script)
		throws DSException, DSAuthorizationException {

		set("script", script);
	};

	public void setScriptData(String script_data)
		throws DSException, DSAuthorizationException {

		set("script_data", script_data);
	};

	public void setSender(boolean sender)
		throws DSException, DSAuthorizationException {

		Boolean b = new Boolean(sender);
		set("sender", b);
	};

	public void setSubscriptionScope(String subscription_scope)
		throws DSException, DSAuthorizationException {

		set("subscription_scope", subscription_scope);
	};
}
