/*
 * Stand-in for com.parc.sparrow.InternalSparrowError of the Sparrow web-form engine, which no
 * public registry serves: a failure inside the engine.
 */
package com.parc.sparrow;

public class InternalSparrowError extends Exception {

    public InternalSparrowError(String message) {
        super(message);
    }
}
