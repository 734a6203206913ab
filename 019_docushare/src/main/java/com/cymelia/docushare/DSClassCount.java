/*
 * Read-only pairing of a class name with an integer count.
 */
package com.cymelia.docushare;

public interface DSClassCount {

    String getClassName();

    int getClassCount();
}
