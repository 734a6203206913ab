/*
 * Stand-in for com.zalbetra.workflow.ResourceDataAccessorAdapter, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * The base of the data accessor through which the engine learns about resources from a directory.
 * The accessor made last is the one the engine uses; implementations override the look-ups they
 * support, and by default no one is authenticated.
 */
public class ResourceDataAccessorAdapter {

    public ResourceDataAccessorAdapter() {
        ResourceManager.setAccessor(this);
    }

    /** Whether the password is that of the resource; false unless an implementation knows. */
    public boolean authenticate(String userId, String password) {
        return false;
    }
}
