package com.cymelia.docushare;

/**
 * An object that belongs to the DSSession it was obtained from.
 */
public interface DSSessionObject {

    /**
     * Returns the session this object was obtained from.
     */
    public DSSession getSession() throws DSException;
}
