/*
 * Declares an approval contract separate from DSObject: callers read or set a text approval state
 * and call approve with access-control entries, and the four constants below supply the state
 * strings.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;

public interface DSApprovable {

    public static final String TO_BE_APPROVED = "toBeApproved";
    public static final String REJECTED = "rejected";
    public static final String RESUBMITTED = "resubmitted";
    public static final String APPROVED = "approved";
    
    public void approve ( DSAclEntry[] acl ) throws DSException;

    /**
     * The state is a plain String, so any text type-checks here, and approve declares only
     * DSException while this method and getApprovalState also declare DSAuthorizationException.
     */
    public void setApprovalState ( String state ) throws DSException,
        DSAuthorizationException;
    
    public String getApprovalState() throws DSException,
        DSAuthorizationException;
    
}
