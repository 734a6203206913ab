/*
 * Stand-in for com.zalbetra.gui.common.UserPreference, part of the zalbetra workflow tools
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.common;

import java.util.prefs.Preferences;

/**
 * The user's settings for the tools, kept in the Java preferences of the user. "global.laf", the
 * class of the look and feel, defaults to the Alloy look and feel.
 */
public class UserPreference {

    private static final String DEFAULT_LAF = "com.incors.plaf.alloy.AlloyLookAndFeel";

    private static UserPreference instance;

    private final Preferences node = Preferences.userNodeForPackage(UserPreference.class);

    private UserPreference() {
    }

    public static synchronized UserPreference getUserPreference() {
        if (instance == null) instance = new UserPreference();
        return instance;
    }

    public String getPreference(String key) {
        return node.get(key, "global.laf".equals(key) ? DEFAULT_LAF : null);
    }

    public void setPreference(String key, String value) {
        node.put(key, value);
    }
}
