package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

/**
 * A <code>DSLoginEvent</code> represents a login attempt.
 * The <code>DSLoginEvent</code> class includes information
 * about the principal of the event and the type of login.
 * The only event types that are used with the
 * <code>DSLoginEvent</code> are LOGIN_SUCCEEDED and LOGIN_FAILED.
 *
 */
public class DSLoginEvent extends DSEventObj {

    /**
     * Stays "" for a login built from a principal handle.
     */
    private String domain = "";
    private String username = "";
    
    /**
     * @param serverID  the source of this event notification.
     * @param type      the event to be processed.
     * @param principal The handle for the user whose actions caused this event.
     */
    public DSLoginEvent (DSServerID serverID, int type, DSHandle principal) {
        super (serverID, type, principal);
        // Tests LOGIN_SUCCEEDED, not the type argument. With the base isValidType this never
        // throws.
        if (!this.isValidType (LOGIN_SUCCEEDED)) {
            throw new IllegalArgumentException ("invalid type: "+type);
        }
    }

    /**
     * @param serverID  the source of this event notification.
     * @param type      the event to process.
     */
    public DSLoginEvent (DSServerID serverID, int type, 
                         String domain, String username) {
        // The cast selects the handle constructor. The principal is null, so getPrincipal returns
        // null for this form.
        super (serverID, type, (DSHandle)null);
        // Tests LOGIN_FAILED, not the type argument. With the base isValidType this never throws.
        if (!this.isValidType (LOGIN_FAILED)) {
            throw new IllegalArgumentException ("invalid type: "+type);
        }
        this.domain = domain;
        this.username = username;
    }

    public String getDomainName(){
        return this.domain;
    }

    public String getUserName(){
        return this.username;
    }

   /**
    * The string representation of the event includes the event type,
    * the user who caused the event, the server ID, and the timestamp of
    * the event.
    */
    public String toString () {
        return this.getClass ().getName ()+
            "[type="+this.parseType (this.type)+
            ",timestamp="+this.parseTime (this.timestamp)+"."+this.timestamp+
            ",domain="+ this.domain+ 
            ", username="+this.username+
            " in "+this.getSequenceNumber ()+"th out of "+this.getEventsCount ()+" of batch="+this.getBatchID ()+
            ",principal="+this.getPrincipal ()+
            ",server="+this.getServerID ()+"]";
    }
}
