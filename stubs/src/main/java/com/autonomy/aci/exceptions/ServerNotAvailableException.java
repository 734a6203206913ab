/*
 * Stand-in for com.autonomy.aci.exceptions.ServerNotAvailableException of the search-server (ACI) client
 * library, which no public registry serves: the server could not be reached.
 */
package com.autonomy.aci.exceptions;

public class ServerNotAvailableException extends AciException {

    public ServerNotAvailableException(String message) {
        super(message);
    }

    public ServerNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
