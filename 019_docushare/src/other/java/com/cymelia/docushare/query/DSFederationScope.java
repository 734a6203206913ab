package com.cymelia.docushare.query;

import com.cymelia.docushare.DSServerID;

import java.io.Serializable;
import java.util.HashSet;

/**
 * An object which is passed into a query method to limit the scope of the query.  An instance of this class
 * defines a set of servers in the federation which should be searched.
 */
public class DSFederationScope implements Serializable {

    /**
     * A set, so adding the same server ID twice keeps one entry, and the order of getServerIDs is
     * not defined.
     */
    private HashSet sites;

    public DSFederationScope() {
    	this.sites = new HashSet();
    }

    public DSFederationScope(DSServerID[] memberSites) {
    	this();
        
        // A null array gives an empty scope rather than an error.
        if (memberSites != null) {
	    	for (int i=0; i<memberSites.length; i++) {
	            this.sites.add(memberSites[i]);
	    	}
        }
    }

    /**
     * Adds the ID of a member server to the scope.
     *
     * @param   memberSite     the server ID to be added.
     */
    public void addServer(DSServerID memberSite) {
        // Null is accepted and ends up as a null element in getServerIDs.
        sites.add(memberSite);
    }

    /**
     * Removes the ID of a member server from the scope.
     *
     * @param   memberSite     the server ID to be removed.
     */
    public boolean removeServer(DSServerID memberSite) {
        return sites.remove(memberSite);
    }

    /**
     * Retrieve the IDs of the servers in the scope.
     *
     * @return		a <tt>DSServerID</tt> array consisting of the servers in scope.
     */
    public DSServerID[] getServerIDs() {
    	// Returns a new array each call; changing it does not affect the scope.
    	return (DSServerID[]) sites.toArray(new DSServerID[sites.size()]);
    }
}
