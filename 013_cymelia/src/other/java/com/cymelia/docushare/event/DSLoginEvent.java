package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * Contains the details about an "DSEventObj:LOGIN_SUCCEEDED" or
 * "DSEventObj:LOGIN_FAILED" event.
 */
public class DSLoginEvent
    extends DSEventObj
{
    /**
     * Default to "" so that a principal-based event still prints and returns non-null strings.
     */
    private String domain = "";
    private String username = "";

    /**
     * Constructor that takes the server id of the server who sent the event,
     * the type of event, and the DSHandle of the user logged in.
     *
     * @param serverID The ID of the server sending out the login event.
     * @param type The type of login event.
     * @param principal The DSHandle representing the user.
     */
    public DSLoginEvent(DSServerID serverID, int type, DSHandle principal) {
        super(serverID, type, principal);
        // Both constructors pass a single login bit, but isValidType ignores it, so either
        // constructor accepts any type.
        if (!isValidType(DSEventObj.LOGIN_SUCCEEDED)) {
            throw new IllegalArgumentException("invalid type: "+type);
        }
    }

    /**
     * @param serverID The ID of the server sending out the login event.
     * @param type The type of login event.
     * @param domain the domain in which the user has logged into.
     * @param username the username of the user who failed login
     */
    public DSLoginEvent(DSServerID serverID, int type, String domain,
			String username)
    {
        // A failed login carries only domain and user name, so the principal is null.
        super(serverID, type, (DSHandle)null);
        if (!isValidType(DSEventObj.LOGIN_FAILED)) {
            throw new IllegalArgumentException("invalid type: "+type);
        }
        this.domain = domain;
        this.username = username;
    }

    public String getDomainName() {
        return domain;
    }

    public String getUserName() {
        return username;
    }

    /**
     * @return a String descriptions of type, timestamp, domain, username,
     * principal and serverId
     */
    public String toString() {
        return getClass().getName()+"[type="+parseType(type)+",timestamp="+parseTime(timestamp)+"."+timestamp+",domain="+domain+", username="+username+",principal="+getPrincipal()+",server="+getServerID()+"]";
    }
}
