/*
 * Stand-in for com.zalbetra.gui.taskmanager.Constants, part of the zalbetra task manager tool
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.gui.common.MessageHandler;

/**
 * The texts and constants the task manager shares.
 */
final class Constants {

    static final MessageHandler messageHandler = new MessageHandler("com.zalbetra.gui.taskmanager.messages");

    static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private Constants() {
    }
}
