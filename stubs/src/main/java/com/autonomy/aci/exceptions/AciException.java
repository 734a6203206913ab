/*
 * Stand-in for com.autonomy.aci.exceptions.AciException of the search-server (ACI) client
 * library, which no public registry serves: the base of the errors of the search-server client.
 */
package com.autonomy.aci.exceptions;

public class AciException extends Exception {

    public AciException(String message) {
        super(message);
    }

    public AciException(String message, Throwable cause) {
        super(message, cause);
    }
}
