package com.cymelia.docushare;

import java.io.Serializable;

/**
 * A <code>DSServerID</code> uniquely identifies a DocuShare server.
 */
public final class DSServerID implements Serializable {

    private final String id;

    /**
     * Creates the server ID from its external form.
     *
     * @param id the external form of the server ID.
     */
    public DSServerID(String id) {
        if (id == null)
            throw new NullPointerException();
        this.id = id;
    }

    /**
     * Returns the server ID as an external form.
     *
     * @return the external form of the server ID.
     */
    public String toExternalForm() {
        return id;
    }

    /**
     * Generates a hash code for this server ID.
     *
     * @return the hash code for this server ID.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Provides a comparison function over two server IDs.
     *
     * @return <code>true</code> if the objects represent the same server.
     */
    public boolean equals(Object obj) {
        return obj instanceof DSServerID && id.equals(((DSServerID) obj).id);
    }

    /**
     * Generates a human-readable description of this server. This method is
     * intended for debugging purposes only.
     *
     * @return a human-readable description of this server.
     */
    public String toString() {
        return toExternalForm();
    }

}
