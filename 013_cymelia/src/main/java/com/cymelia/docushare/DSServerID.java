package com.cymelia.docushare;

/**
 * A <code>DSServerID</code> uniquely identifies a DocuShare server.
 */
public interface DSServerID {

    /**
     * Returns the server ID as an external form.
     *
     * @return the external form of the server ID.
     */
    String toExternalForm();

    /**
     * Generates a hash code for this server ID.
     *
     * @return the hash code for this server ID.
     */
    int hashCode();

    /**
     * Provides a comparison function over two server IDs.
     *
     * @return <code>true</code> if the objects represent the same server.
     */
    boolean equals(Object obj);

    /**
     * Generates a human-readable description of this server. This method is
     * intended for debugging purposes only.
     *
     * @return a human-readable description of this server.
     */
    String toString();

}
