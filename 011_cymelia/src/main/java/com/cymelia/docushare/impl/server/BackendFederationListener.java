package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.BackendServer;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Listener registered by a member server so that federation events are handed back to that server;
 * it keeps both server IDs so they can be read without a remote call.
 */
public class BackendFederationListener
  implements DSListener, Serializable {
    private BackendServer theServer;
    private BackendServer moderatorServer;

    private DSServerID _mbrSvrId = null;
    private DSServerID _modSvrId = null;
    /**
     * Bit mask of event types this listener asks for; it is returned unchanged by
     * getInterestedTypes.
     */
    private int _types = 31457280;
    /**
     * Return the server ID of the member server.
     */
    public DSServerID getServerID() { return _mbrSvrId;}
    /**
     * Return the server ID of the moderator server.
     */
    public DSServerID getModeratorServerID() { return _modSvrId;}
    /**
     * Return interested event types.
     */
    public int getInterestedTypes() { return _types; }
    /**
     * Return the unique id.
     */
    public int getID() {
        // The ID is derived from the member server ID's string form, so two listeners for the same
        // member server report the same ID; it throws if that ID is null.
        return _mbrSvrId.toString().hashCode();
    }
    /**
     * Construction method that takes the member server and the
     * moderator server.
     */
    public BackendFederationListener(BackendServer theServer, BackendServer moderatorServer)
                                             throws DSException, RemoteException {

        // keeps track of the member server object and moderator
        // server object.
        this._mbrSvrId = theServer.getID();
        // Both IDs are fetched before any field is set, so a failing getID leaves no server
        // reference stored.
        this._modSvrId = moderatorServer.getID();

        this.theServer = theServer;
        this.moderatorServer = moderatorServer;
  }
    /**
     * Nulls out the moderator server ID.
     */
    public void unregister(DSServerID moderatorID) {
        // The argument is ignored; any moderator ID is cleared, while the moderator server
        // reference stays set.
        this._modSvrId = null;
        _modSvrId = null;
    }
    /**
     * Forwards the event to the member server's federation processing.
     */
    public boolean doProcess(DSEventObj event) throws Exception {
        System.out.println( "bfedLnr(" + _mbrSvrId.toString() + ") " +
                                   ": call bserver.doProcess()." );

        // The result of the member server's federationDoProcess is returned as is, and its
        // exceptions reach the caller.
        return theServer.federationDoProcess(event);
    }
}
