package com.cymelia.docushare;

import java.io.Serializable;

/**
 *  A DSHandle is an opaque handle for a DocuShare object.
 *
 */
public final class DSHandle implements Serializable {
    static final long serialVersionUID = -8118041134875908904L;

    /**
     *  Creates a DSHandle from a well-formed handle string.
     *
     *@param  handle            A well-formed handle string
     */
    public DSHandle(String handle) {
        // A null handle string is rejected at once, so the other methods can use it without
        // checks.
        if (handle == null)
            throw new NullPointerException();
        this.handle = handle;
    }

    /**
     *  Creates a DSHandle from the given class name and index.
     *
     *@param  className         Name of the class in the repository that the
     *      handle is referring to
     *@param  index             Index of that class in the repository
     */
    public DSHandle(String className, long index) {
        if (className == null)
            throw new NullPointerException();
        // Negative indexes are refused. Otherwise the handle would hold a second '-' and getIndex
        // could not parse it.
        if (index < 0)
            throw new IllegalArgumentException();
        // For example, "Document" with index 42 gives the handle "Document-42".
        this.handle = className + "-" + index;
    }

    /**
     *  Creates a DSHandle from a well-formed handle string, for an object of
     *  the given server.
     *
     *@param  handle            A well-formed handle string
     *@param  serverID          The server that holds the object, or null
     */
    public DSHandle(String handle, DSServerID serverID) {
        this(handle);
        this.serverID = serverID;
    }

    /**
     *  Creates a DSHandle from the given class name and index, for an object
     *  of the given server.
     *
     *@param  className         Name of the class in the repository that the
     *      handle is referring to
     *@param  index             Index of that class in the repository
     *@param  serverID          The server that holds the object, or null
     */
    public DSHandle(String className, long index, DSServerID serverID) {
        this(className, index);
        this.serverID = serverID;
    }

    /**
     *  Returns the server that holds the object, or null when the handle
     *  names none.
     */
    public DSServerID getServerID() {
        return serverID;
    }

    /**
     *  Returns the class name portion of the handle as a String
     *
     *@return    String representing the class name portion of the handle
     */
    public String getClassName() {
        // Splits at the first '-'. A handle with no '-' yields an empty class name rather than
        // null.
        int pos = handle.indexOf('-');
        if (pos < 0)
            return new String();
        return handle.substring(0, pos);
    }

    /**
     *  Returns the index portion of the handle as a long
     *
     *@return    long representing the index portion of the handle
     */
    public long getIndex() {
        int pos = handle.indexOf('-');
        // A handle with no '-' has no index part and is reported as 0. The same value is returned
        // for a handle whose index really is 0.
        if (pos < 0)
            return 0;
        try {
            // Everything after the first '-' must be a long. For "a-b-5", parsing "b-5" fails and
            // the method returns 0.
            return Long.parseLong(handle.substring(pos + 1));
        }
        catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     *  Converts a DSHandle into a representative String
     *
     *@return    String representing DSHandle
     */
    public String toExternalForm() {
        return handle;
    }

    /**
     *  Converts a DSHandle into a String that also names its server, e.g.
     *  "Document-42@server".
     */
    public String toLongString() {
        return (serverID == null) ? handle : handle + "@" + serverID.toExternalForm();
    }

    /**
     *  Compares class name and index only, whatever the servers of the two
     *  handles.
     */
    public boolean shortEquals(DSHandle h) {
        return h != null && this.handle.equals(h.handle);
    }

    public int hashCode() {
        return handle.hashCode();
    }

    public boolean equals(Object o) {
        // Handles compare by their full string and, when both name one, their server, so
        // "Document-42" equals any handle built as ("Document", 42) unless the servers differ.
        return o instanceof DSHandle &&
            this.handle.equals(((DSHandle) o).handle) &&
            (serverID == null || ((DSHandle) o).serverID == null
                || serverID.equals(((DSHandle) o).serverID));
    }

    public String toString() {
        return toExternalForm();
    }

    private final static char separatorChar = '-';
    private final static String separator = "-";
    private final String handle;
    private DSServerID serverID = null;
}
