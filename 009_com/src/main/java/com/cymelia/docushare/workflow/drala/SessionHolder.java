package com.cymelia.docushare.workflow.drala;

import com.cymelia.docushare.DSSession;

/**
 * Holds the DocuShare session of the workflow service, set when the service starts, for the
 * parts of the engine adapter that have no other way to reach it.
 */
public final class SessionHolder {

    private static DSSession mDSSession = null;

    private SessionHolder() {
    }

    /**
     * Synchronized so that a session set when the service starts is seen by other threads; null
     * before that.
     */
    public static synchronized void setDSSession(DSSession session) {
        mDSSession = session;
    }

    public static synchronized DSSession getDSSession() {
        return mDSSession;
    }
}
