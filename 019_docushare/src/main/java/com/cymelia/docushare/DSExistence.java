/*
 * A single check of whether the object an Object reference names exists.
 */
package com.cymelia.docushare;

public interface DSExistence {

    public boolean exists(Object ref) throws DSException;
}
