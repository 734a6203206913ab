/*
 * Pairs a principal handle with an integer permission value as a serializable ACL entry, with
 * equality by value so entries built from equal principals and the same permissions compare and
 * hash alike.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSHandleProxy;

import java.io.Serializable;

public class DSAclEntryProxyImpl implements DSAclEntryProxy, Serializable {


    public DSHandleProxy principal;
    public int permissions;
    public DSAclEntryProxyImpl(DSHandleProxy principal, int permissions) { 

        this.principal = principal;
        this.permissions = permissions;    
    }        
 
    /**
     * The principal's hash times the permissions, so entries equal under equals always hash
     * equally; principal must be non-null.
     */
    public int hashCode() {

        return principal.hashCode() * permissions;
    }

    public boolean equals(Object obj) {

        if (!(obj instanceof DSAclEntryProxyImpl)) {

            return false;
        }

        DSAclEntryProxyImpl other = (DSAclEntryProxyImpl) obj;

        return (
            (principal.equals(other.principal)) &&
            (permissions == other.permissions) 
        );
    }    
}
