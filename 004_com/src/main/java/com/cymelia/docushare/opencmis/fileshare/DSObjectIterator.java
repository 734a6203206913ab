/*
 * Cursor over DSObjects with a count and a rewind; every method may throw DSException.
 */
package com.cymelia.docushare.opencmis.fileshare;

public interface DSObjectIterator extends DSSessionObject {

    public boolean hasNext() throws DSException;

    public DSObject nextObject() throws DSException;

    public int size() throws DSException;

    public void reset() throws DSException;

}
