/*
 * Keeps the set of federated server IDs, stored as strings, that a query is limited to. Servers
 * are added and removed either by DSServerID or by string, and are read back in either form.
 */
package com.cymelia.docushare.query;

import com.cymelia.docushare.DSServerID;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class encapsulates the information necessary to narrow a query set to 
 * only a certain subset of federated DocuShare servers.
 */
public class DSFederationScope implements Serializable {
    /**
     * Strings are held in a HashSet, so duplicates collapse and the order of the returned arrays
     * is unspecified.
     */
    private HashSet<String> sites;

    public DSFederationScope() {
        sites = new HashSet<String>();
    }

    public DSFederationScope(DSServerID[] memberSites) {
        sites = new HashSet<String>();
        // A null array gives an empty scope, but a null element throws when toString is called on
        // it.
        if (memberSites != null) {
            for (int i = 0; i < memberSites.length; i++)
                sites.add(memberSites[i].toString());
        }
    }
    
    public DSFederationScope(String[] memberSites) {
        sites = new HashSet<String>();
        if (memberSites != null) {
            for (int i = 0; i < memberSites.length; i++)
                sites.add(memberSites[i]);
        }
    }
    
    public void addServer(DSServerID memberSite) {
        sites.add(memberSite.toString());
    }
    
    public void addServer(String memberSite) {
        sites.add(memberSite);
    }
    
    public boolean removeServer(DSServerID memberSite) {
        // Matches by the toString form and returns whether the server was in the scope.
        return sites.remove(memberSite.toString());
    }
    
    public boolean removeServer(String memberSite) {
        return sites.remove(memberSite);
    }
    
    public DSServerID[] getServerIDs() {
        DSServerID[] serverIDs = new DSServerID[sites.size()];
        int i = 0;
        for (Iterator it = sites.iterator(); it.hasNext(); ) {
            String nextServerIDString = (String)it.next();
            // Builds a new DSServerID from each stored string on every call.
            serverIDs[i++] = new DSServerID(nextServerIDString);
        }
        return serverIDs; 
    }
    
    public String[] getServerIDStrings() {
        return sites.toArray(new String[sites.size()]);
    }
}
