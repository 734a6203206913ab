/*
 * Iterates DSDeletedObjectInfo entries with hasNext and nextInfo, and can be closed, checked for
 * closure and reset.
 */
package com.cymelia.docushare;

public interface DSDeletedObjectInfoIterator {

    boolean hasNext() throws DSException;

    DSDeletedObjectInfo nextInfo() throws DSException;

    boolean isClosed() throws DSException;

    void close() throws DSException;

    void reset();
}
