/*
 * Lists group membership and checks a group's license against a member count.
 */
package com.cymelia.docushare.shadow.features;

import java.util.List;

public interface Groups {
    
    public List<String> groupMembership();
    
    public boolean checkGroupLicense(String groupName, int memberCount);

}
