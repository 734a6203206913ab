package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSSession;

import javax.servlet.SingleThreadModel;

/**
 * A page that keeps the state of the request in its fields (the DocuShare session in
 * mDSSession), so the container gives each request its own instance.
 */
public abstract class SessionPage extends MultithreadedSessionPage implements SingleThreadModel {

    /**
     * A plain field is enough here because SingleThreadModel lets only one request at a time use
     * an instance.
     */
    protected DSSession mDSSession = null;

    @Override
    public DSSession getMDSSession() {
        return mDSSession;
    }

    @Override
    public void setMDSSession(DSSession session) {
        mDSSession = session;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Dropped so the session is not held once the request is over.
        mDSSession = null;
    }
}
