/*
 * Stand-in for com.zalbetra.workflow.interfaces.EngineStore, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

/**
 * Holds the engine a process works with, so that any part of it can reach the engine.
 */
public final class EngineStore {

    private static Engine engine;

    private EngineStore() {
    }

    public static synchronized void setEngine(Engine e) {
        engine = e;
    }

    public static synchronized Engine getEngine() {
        return engine;
    }
}
