/*
 * Declares a read-only view of one access record: the handles of the object and of the acting
 * principal, an int operation code, the date, a comment and a deleted flag. The ACL-change and
 * property getters describe what that access changed or saw, and they are the only getters
 * declared to throw DSException.
 */
package com.cymelia.docushare;

import java.util.Date;

/**
 * Contains information from an item in the DSAccessIterator
 */
public interface DSAccessItem {
    public DSHandle getHandle();

    public DSHandle getUserHandle();

    public int getOp();

    public Date getDate();

    public String getComment();

    public boolean isDeleted();

    public DSAclEntry[] getACLPermissionsAdded() throws DSException;

    public DSAclEntry[] getACLPermissionsRemoved() throws DSException;

    public DSAclEntry[] getACLReplacement() throws DSException;

    public DSHandle[] getACLPrincipalsRemoved() throws DSException;

    public String[] getPropNames() throws DSException;

    public Object getPropValue(String propName) throws DSException;

    public int getPropType(String propName) throws DSException;

    public boolean isMultivalued(String propName) throws DSException;

    public boolean isInstanceProperty(String propName) throws DSException;

    public boolean isVisible(String propName) throws DSException;

    public int[] getEnabledAccessOps();
}
