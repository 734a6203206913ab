/*
 * Models a notification rule tied to a publisher object: it keeps recipients as DSPrincipal links
 * plus external recipients as a String array, and holds events, period, scope, action, script and
 * workflow settings under the key strings declared first. A second group of constants supplies
 * value strings separate from the keys, with one overlap noted below. Every method may throw
 * DSException or DSAuthorizationException, and each setter takes one value, so configuring a
 * subscription is a series of independent calls.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;

import java.util.Date;

public interface DSSubscription extends DSObject {

    public static final String classname = "Subscription";

    /**
     * Each key string from here to rulesStarts equals its field name, so the text can be read
     * straight off the constant.
     */
    public static final String external_recipients = "external_recipients";
    public static final String events = "events";
    public static final String period = "period";
    public static final String recipient_activity = "recipient_activity";
    public static final String notification_action = "notification_action";
    public static final String script = "script";
    public static final String script_data = "script_data";
    public static final String workflow_name = "workflow_name";
    public static final String workflow_data = "workflow_data";
    public static final String sender = "sender";
    public static final String subscription_scope = "subscription_scope";
    public static final String rulesEnabled = "rulesEnabled";
    public static final String rulesStarts = "rulesStarts";

    /**
     * Value strings start here; SCRIPT holds the text script, the same as the script key above, so
     * comparing by value cannot tell the two apart.
     */
    public static final String ALL_LEVELS = "allLevels";
    public static final String ONE_LEVEL = "oneLevel";
    public static final String EMAIL = "email";
    public static final String SCRIPT = "script";
    public static final String WORKFLOW = "workflow";

    /**
     * The remaining constants are also value strings; since setEvents takes a String array,
     * several of them can be passed in one call.
     */
    public static final String ANY_CHANGE = "anyChange";
    public static final String ADD = "add";
    public static final String ADD_NEW_VERSION = "addNewVersion";
    public static final String REMOVE = "remove";
    public static final String CHANGE_PROPS = "changeProps";
    public static final String CHANGE_ACL = "changeACL";
    public static final String CHANGE_OWNER = "changeOwner";
    public static final String CHANGE_LOCATION = "changeLocation";
    public static final String LOCK_CHECKOUT = "lockCheckout";
    public static final String UNLOCK = "unlock";

    /**
     * Returns a general DSObject rather than a narrower type, so callers check its kind before
     * casting.
     */
    public DSObject getPublisher ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    public int getRecipientCount ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getRecipients ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Takes any DSPrincipal, and DSGroup is one, so a whole group can be added as a single
     * recipient.
     */
    public void addRecipient ( DSPrincipal pc )
                        throws DSException,
                        DSAuthorizationException;

    public void removeRecipient ( DSPrincipal pc )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * External recipients are a plain String array, kept apart from the DSPrincipal links managed
     * by addRecipient and removeRecipient.
     */
    public String[] getExternalRecipients ( )
                        throws DSException,
                        DSAuthorizationException;

    public String[] getEvents ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Period is a free String here; the interface fixes no set of allowed values.
     */
    public String getPeriod ( )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getRecipientActivity ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getNotificationAction ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getScript ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getScriptData ( )
                        throws DSException,
                        DSAuthorizationException;


    public String getWorkflowName ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getWorkflowData ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Unlike the text-valued settings around it, sender is a boolean.
     */
    public boolean getSender ( )
                        throws DSException,
                        DSAuthorizationException;

    public String getSubscriptionScope ( )
                        throws DSException,
                        DSAuthorizationException;

    public boolean getRulesEnabled ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Returns an array of Date values rather than one, so a rule set may carry several start
     * times, and setRulesStarts takes the same shape.
     */
    public Date[] getRulesStarts ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * There is no add-one method for external recipients; to add an address, read the array,
     * extend it and pass the full array here.
     */
    public void setExternalRecipients ( String[] s )
                        throws DSException,
                        DSAuthorizationException;

    public void setEvents ( String[] s )
                        throws DSException,
                        DSAuthorizationException;

    public void setPeriod ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setRecipientActivity ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    public void setNotificationAction ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setScript ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setScriptData ( String s )
                        throws DSException,
                        DSAuthorizationException;


    public void setSender ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    public void setSubscriptionScope ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setWorkflowName ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setWorkflowData ( String s )
                        throws DSException,
                        DSAuthorizationException;

    public void setRulesEnabled ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    public void setRulesStarts ( Date[] d )
                        throws DSException,
                        DSAuthorizationException;

}
