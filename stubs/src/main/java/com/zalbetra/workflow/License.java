/*
 * Stand-in for com.zalbetra.workflow.License, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

/**
 * Holds the licence key handed to the engine. This stand-in runs no licensed features of its own
 * and judges no key.
 */
public final class License {

    private static String key;

    private License() {
    }

    public static synchronized void set(String licenseKey) {
        key = licenseKey;
    }
}
