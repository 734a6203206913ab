/*
 * Stand-in for com.autonomy.aci.exceptions.ForbiddenActionException of the search-server (ACI) client
 * library, which no public registry serves: the server does not allow the action.
 */
package com.autonomy.aci.exceptions;

public class ForbiddenActionException extends AciException {

    public ForbiddenActionException(String message) {
        super(message);
    }

    public ForbiddenActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
