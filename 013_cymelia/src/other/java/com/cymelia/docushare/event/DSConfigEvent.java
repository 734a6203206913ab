package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * One of the events that may be posted to a DSEventTrigger. This one
 * occurs on a server configuration change.
 */
public class DSConfigEvent
    extends DSEventObj
{
    private final String configName;

    public DSConfigEvent(DSServerID serverID, int type,
			 DSHandle principal, String description)
    {
        super(serverID, type, principal);
        // The description is stored in configName, and getDescription returns it.
        configName = description;

        // isValidType always returns true here, so no type is rejected unless it is overridden.
        if (!isValidType(DSEventObj.CONFIG_CHANGED)) {
            throw new IllegalArgumentException("invalid type: "+type);
        }
    }

    public String getDescription() {
        return configName;
    }

    public String toString() {
        return getClass().getName()+"[type="+parseType(type)+",timestamp="+parseTime(timestamp)+"."+timestamp+",decscription="+configName+",principal="+getPrincipal()+", server="+getServerID()+"]";
    }
}
