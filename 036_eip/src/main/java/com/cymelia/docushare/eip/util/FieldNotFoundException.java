/*
 * Defines a checked exception that carries only a message.
 */
package com.cymelia.docushare.eip.util;

public class FieldNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

    public FieldNotFoundException(String m) {
	super(m);
    }
}
