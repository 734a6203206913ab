/*
 * Stand-in for com.autonomy.aci.exceptions.MissingParameterException of the search-server (ACI) client
 * library, which no public registry serves: the action lacks a parameter the server needs.
 */
package com.autonomy.aci.exceptions;

public class MissingParameterException extends AciException {

    public MissingParameterException(String message) {
        super(message);
    }

    public MissingParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
