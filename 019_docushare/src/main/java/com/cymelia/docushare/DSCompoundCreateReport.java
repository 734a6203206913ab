/*
 * Maps a DSHandleProxy to the DSHandle of the object it created, or throws DSException.
 */
package com.cymelia.docushare;

public interface DSCompoundCreateReport {

    DSHandle getCreatedObject(DSHandleProxy proxy) throws DSException;
}
