package com.cymelia.docushare;

/**
 *  Abstract representation of a DocuShare user or group that can do logins.
 *
 *@see    DSPrincipal
 */
public interface DSLoginPrincipal extends DSPrincipal {
    /**
     * Indicates a site administrator.
     */
    public static final int SITE_ADMIN = 0x0001;

    /**
     * Indicates a content administrator.
     */
    public static final int CONTENT_ADMIN = 0x0002;

    /**
     * Indicates an account administrator.
     */
    public static final int ACCOUNT_ADMIN = 0x0004;

    /**
     * Indicates any administrator.
     */
    public static final int ANY_ADMIN = SITE_ADMIN | CONTENT_ADMIN
                                        | ACCOUNT_ADMIN;

    /**
     *  Indicates whether this is a DSGuest.
     *
     *@return                   <code>true</code> if this is a DSGuest
     *@exception  DSException   operation failed
     */
    public boolean isGuestUser()
            throws DSException;

    /**
     *  Indicates whether this is a DSUser.
     *
     *@return                   <code>true</code> if this is a DSUser
     *@exception  DSException   operation failed
     */
    public boolean isRegisteredUser()
            throws DSException;

    /**
     *  Indicates whether this user has the specified administrative privilege.
     *  This should only be used with named login system principals.
     *
     *@param  adminType         the type(s) of administrative privileges being
     *      checked (e.g., DSLoginPrincipal.SITE_ADMIN)
     *@return                   <code>true</code> if this user has any of the
     *      specified privileges
     *@exception  DSException   operation failed
     */
    public boolean isAdmin(int adminType)
            throws DSException;

    /**
     *  Indicates whether this principal has the given user level.
     *
     *@param  level             the user level name
     *@return                   <code>true</code> if this principal has that level
     *@exception  DSException   operation failed
     */
    public boolean isUserLevel(String level)
            throws DSException;

    /**
     *  Indicates whether this principal has the given records management role.
     *
     *@param  role              the records management role
     *@return                   <code>true</code> if this principal has that role
     *@exception  DSException   operation failed
     */
    public boolean hasRMRole(int role)
            throws DSException;
}
