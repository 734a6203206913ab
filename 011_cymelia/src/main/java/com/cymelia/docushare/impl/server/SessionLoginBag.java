package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;

import java.util.Date;

/**
 * What a successful login check tells the session it makes: the user, whether the password must
 * be changed now, and when it expires (null when it does not).
 */
class SessionLoginBag {

    final DSHandle handle;
    final boolean changePassword;
    /**
     * Null when the password does not expire.
     */
    final Date passwordExpiration;

    /**
     * The fields are final, so a bag never changes after the login check builds it.
     */
    SessionLoginBag(DSHandle handle, boolean changePassword, Date passwordExpiration) {
        this.handle = handle;
        this.changePassword = changePassword;
        this.passwordExpiration = passwordExpiration;
    }
}
