/*
 * Stand-in for com.autonomy.aci.exceptions.BadParameterException of the search-server (ACI) client
 * library, which no public registry serves: the server refused a parameter value of the action.
 */
package com.autonomy.aci.exceptions;

public class BadParameterException extends AciException {

    public BadParameterException(String message) {
        super(message);
    }

    public BadParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
