/*
 * Stand-in for com.zalbetra.workflow.Server, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * Starts the engine in this process.
 */
public final class Server {

    private Server() {
    }

    public static void start() {
        Engine.getEngine();
    }
}
