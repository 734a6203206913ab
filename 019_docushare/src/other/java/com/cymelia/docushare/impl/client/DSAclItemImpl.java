/*
 * Holds one object's handle with its list of ACL entries and hands the entries out as an array.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

public class DSAclItemImpl implements DSAclItem {

    private DSHandle handle;
    private java.util.ArrayList entries;
    private DSSessionImpl session;

    public DSAclItemImpl(DSSessionImpl session, DSHandle obj, java.util.ArrayList permList) {

        this.session = session;
        this.handle = obj;
        this.entries = permList;
    }

    public DSHandle getHandle() throws DSException {

        return handle;
    }

    /**
     * Builds a fresh array on each call by casting every list element to DSAclEntry, so an element
     * of another type throws ClassCastException; a null or empty list yields a zero-length array,
     * never null.
     */
    public DSAclEntry[] getAclEntries() throws DSException {

        if ((entries == null) || (entries.size() == 0)) {

            return new DSAclEntry[0];
        }

        DSAclEntry aclEntries[] = new DSAclEntry[entries.size()];

        for (int i = 0; i < entries.size(); i++) {

            aclEntries[i] = (DSAclEntry) entries.get(i);
        }

        return aclEntries;
    }
}
