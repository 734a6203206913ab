package com.cymelia.docushare.shadow.features;

/**
 * Interface class to indicate shadow to run in DebugJar.
 *
 * This is used when we need to run an application directly.
 */
public interface DebugJar {

    /**
     * A property key naming this setting; isDebugJar reports whether it is on.
     */
    public static final String DEBUG_JAR =  "com.cymelia.docushare.shadow.debugjar";

    public boolean isDebugJar();

}
