/*
 * Part of the stand-in for the zalbetra workflow tools (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.gui.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of a tool, from a resource bundle; a key the bundle lacks is shown as it is.
 */
public class MessageHandler {

    private final ResourceBundle bundle;

    public MessageHandler(String bundleName) {
        ResourceBundle b = null;
        try {
            b = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException ex) {
            b = null;
        }
        bundle = b;
    }

    public String getMessage(String key) {
        if (key == null) return "";
        if (bundle != null && bundle.containsKey(key)) return bundle.getString(key);
        return key;
    }

    /** The text with its {0}, {1} ... replaced by the arguments. */
    public String getMessage(String key, Object[] args) {
        return MessageFormat.format(getMessage(key), args);
    }
}
