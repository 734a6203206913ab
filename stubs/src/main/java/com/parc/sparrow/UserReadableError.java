/*
 * Stand-in for com.parc.sparrow.UserReadableError of the Sparrow web-form engine, which no
 * public registry serves: an error whose message is meant for the user.
 */
package com.parc.sparrow;

public class UserReadableError extends Exception {

    public UserReadableError(String message) {
        super(message);
    }
}
