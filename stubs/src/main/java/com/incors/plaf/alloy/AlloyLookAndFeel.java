/*
 * Stand-in for com.incors.plaf.alloy.AlloyLookAndFeel, part of the Alloy look and feel (outside
 * code that no registry serves).
 */
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A plain look and feel on the JDK's Metal look and feel. Its properties, such as the licence
 * code set by the task manager, are kept but have no effect.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {

    private static final long serialVersionUID = 1L;

    private static final Properties properties = new Properties();

    public static void setProperty(String key, String value) {
        synchronized (properties) {
            properties.setProperty(key, value);
        }
    }

    public String getName() {
        return "Alloy";
    }

    public String getID() {
        return "Alloy";
    }

    public String getDescription() {
        return "Alloy look and feel on the Metal look and feel";
    }
}
