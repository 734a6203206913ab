package com.cymelia.docushare.directory;

/**
 * A listener that follows the changes made in an external (LDAP) domain and brings the
 * DocuShare accounts of the domain in line with them as they happen.
 */
public interface DirectoryListener {

    /** The domain the listener follows. */
    public String getDomainName();

    /** The listener's state: 0 stopped, 1 starting, 2 listening, other values as the listener defines. */
    public int getStatus();

    /** Whether the listener has lost its connection or its configuration changed, so that it has to be started again. */
    public boolean shoudIRestart() throws DirectoryException;

    /** Stops listening and lets go of the connection. */
    public void close();
}
