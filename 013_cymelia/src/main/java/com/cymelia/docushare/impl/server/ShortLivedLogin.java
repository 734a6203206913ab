/*
 * Records a login as a user handle, a session ID and a credential hash, and stamps it with a
 * deadline ten minutes after creation. isExpired compares the clock with that deadline, and
 * nothing in the class resets it.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;

final class ShortLivedLogin {

    private DSHandle userHandle;
    private long sessionID;
    private int credentialHash;
    private long expireTime;
    private static long expireInterval = 10*60*1000 ;  // 10 minutes

    ShortLivedLogin( DSHandle userHandle, long sessionID, int credentialHash) {
        if (userHandle == null) {
            throw new IllegalArgumentException();
        }
        this.userHandle = userHandle;
        this.sessionID = sessionID;
        this.credentialHash = credentialHash;
        // The deadline is fixed once: a login created at 1,000,000 ms counts as expired once the
        // clock passes 1,600,000 ms.
        expireTime = System.currentTimeMillis() + expireInterval;
    }

    public DSHandle getUserHandle() {
        return userHandle;
    }

    public long getSessionID() {
        return sessionID;
    }

    public int getCredentialHash() {
        return credentialHash;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

}
