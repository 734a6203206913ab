/*
 * Holds the login choices as read-only fields set once by the constructor, for
 * IStudioLoginDatastore to store and return.
 */
package com.cymelia.docushare.workflow.drala.studio;

import java.util.Vector;

/**
 * The login choices remembered by the studio login dialog: the domains, host names and ports
 * used before and the ones used last.
 */
public class StudioLoginBean {

    /**
     * The three lists are kept as passed in, not copied, and the getters return those same
     * instances, so a caller's changes to a list show through the bean.
     */
    private final Vector<String> mDomains;
    private final Vector<String> mHostnames;
    private final Vector<String> mPorts;
    /**
     * These are the last choices made, kept apart from the lists.
     */
    private final String mLastDomain;
    private final String mLastHostname;
    private final String mLastPort;

    public StudioLoginBean(Vector<String> domains, Vector<String> hostnames, Vector<String> ports,
                           String lastDomain, String lastHostname, String lastPort) {
        mDomains = domains;
        mHostnames = hostnames;
        mPorts = ports;
        mLastDomain = lastDomain;
        mLastHostname = lastHostname;
        mLastPort = lastPort;
    }

    public Vector<String> getDomains() {
        return mDomains;
    }

    public Vector<String> getHostnames() {
        return mHostnames;
    }

    public Vector<String> getPorts() {
        return mPorts;
    }

    public String getLastDomain() {
        return mLastDomain;
    }

    public String getLastHostname() {
        return mLastHostname;
    }

    public String getLastPort() {
        return mLastPort;
    }
}
