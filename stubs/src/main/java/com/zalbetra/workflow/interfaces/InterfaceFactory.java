/*
 * Stand-in for com.zalbetra.workflow.interfaces.InterfaceFactory, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

import com.zalbetra.workflow.interfaces.rmi.RMIConfig;

/**
 * Gives clients the engine named by an RMI configuration. This stand-in runs the engine inside
 * the calling process, so every configuration gives the engine of this process.
 */
public final class InterfaceFactory {

    private InterfaceFactory() {
    }

    public static Engine getEngine(RMIConfig config) {
        return new Local.LocalEngine(config == null ? null : config.getServerURL());
    }
}
