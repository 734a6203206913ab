package com.cymelia.docushare.xml;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;

/**
 *  A tuple consisting of an ACL change action, an array of ACL entries,
 *  and an array of handles.
 */
public class ACLChangeTuple
{
    /** The tuple has access permissions to be added. */
    public static final int ADD_PERMISSIONS     = 1;

    /** The tuple has access permissions to be removed. */
    public static final int REMOVE_PERMISSIONS  = 2;

    /** The tuple has access permissions to replace existing permissions. */
    public static final int REPLACE_PERMISSIONS = 3;

    /** The tuple has handles of users to be removed from an existing acl. */
    public static final int REMOVE_PRINCIPALS   = 4;

    /**
     * The action defaults to 0, which matches none of the action constants, so a tuple built by
     * field assignment must set it explicitly.
     */
    public int                  action  = 0;
    public DSAclEntry[ ]        changes = null;
    public DSHandle[ ]          removes = null;

    /**
     * Creates an ACL Change Tuple.
     * 
     * @param action    one of the action constants of this class
     * @param changes   access data for changing or removal
     * @param removes   handles used by the tuple's privilege
     */
    public ACLChangeTuple( int action
                         , DSAclEntry[ ] changes
                         , DSHandle[ ] removes
                         )
    {
        // The arrays are stored as given, so later changes by the caller to either array are seen
        // through this tuple.
        this.action  = action;
        this.changes = changes;
        this.removes = removes;
    }
}
