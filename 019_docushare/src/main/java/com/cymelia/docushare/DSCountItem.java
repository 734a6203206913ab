/*
 * Pairs a DSHandle with an integer count, both read without exceptions.
 */
package com.cymelia.docushare;

public interface DSCountItem {

    public DSHandle getHandle();

    public int getCount();
}
