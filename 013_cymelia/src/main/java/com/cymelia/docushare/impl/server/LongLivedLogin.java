/*
 * Pairs a user handle with a session ID and has no expiry time. Both values are fixed at
 * construction.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;

final class LongLivedLogin {

    private DSHandle userHandle;
    private long sessionID;

    LongLivedLogin( final DSHandle userHandle, final long sessionID) {
        // A null handle is rejected at once, so getUserHandle never returns null.
        if (userHandle == null) {
            throw new IllegalArgumentException();
        }
        this.userHandle = userHandle;
        this.sessionID = sessionID;
    }

    public DSHandle getUserHandle() {
        return userHandle;
    }

    public long getSessionID() {
        return sessionID;
    }

}
