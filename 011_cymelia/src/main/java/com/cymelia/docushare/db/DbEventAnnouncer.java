/*
 * Declares the callbacks that announce changes made to handled objects: ACL changes, owner
 * reassignment, deletion and property changes. Each method may throw DSException.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.server.BackendEventBatchMaker;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;

public interface DbEventAnnouncer {
    public void announceForACLChange(
        DSHandle[] handles,
        DbConnection.ACLChangeReport[] aclChanges)
        throws DSException;

    public void announceForReassignOwner(
        DSHandle[] handles)
        throws DSException;

    public void announceForDelete(
        DSHandle[] deletedHandles,
        DbResultIterator linksDeleted,
        BackendEventBatchMaker batchMaker)
        throws DSException;

    /**
     * properties is a raw Map, so its key and value types are not checked at compile time.
     */
    public void announceForPropChange(
        DSHandle      handle,
        Map           properties,
        DSPropDesc[]  propDescs)
        throws DSException;        
}
