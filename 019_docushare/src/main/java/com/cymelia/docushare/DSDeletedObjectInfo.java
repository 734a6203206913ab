/*
 * Read-only view of a deleted object: its handle and its named property values.
 */
package com.cymelia.docushare;

public interface DSDeletedObjectInfo {

    DSHandle getHandle();

    String[] getPropNames();

    boolean containsProperty(String propName);

    Object getPropValue(String propName);
}
