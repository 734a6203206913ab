/*
 * Stand-in for BaseMessages of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilLocalMessages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The texts of the driver's error and warning messages. The message bundles belong to the layer
 * that is not shipped, so a message is named after its constant in the message classes
 * (UtilLocalMessages and the driver's LocalMessages class), followed by its replacement values.
 */
public class BaseMessages {

    private final String vendor;
    private final Object implLocalMessages;

    /** The messages of the base layer alone, with no driver's name in front. */
    public BaseMessages() {
        this(null);
    }

    public BaseMessages(String vendor) {
        this.vendor = vendor;
        Object m = null;
        if (vendor != null) {
            try {
                m = Class.forName("com.cymelia.docushare.jdbc." + vendor.toLowerCase() + "." + vendor + "LocalMessages")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // the driver has no message class of its own
            }
        }
        implLocalMessages = m;
    }

    /** The driver's own message class (its LocalMessages), or null. */
    public Object getImplLocalMessages() {
        return implLocalMessages;
    }

    public BaseMessages getBaseLocalMessages() {
        return this;
    }

    public String getString(int code, String[] replacements) {
        return getMessage(code, replacements, false);
    }

    /** The message of the code; with the vendor flag the code is shown with it. */
    public String getMessage(int code, String[] replacements, boolean withCode) {
        String name = constantName(UtilLocalMessages.class, code);
        if (name == null && implLocalMessages != null) {
            name = constantName(implLocalMessages.getClass(), code);
        }
        String text = name == null ? "Error " + code
                : name.charAt(0) + name.substring(1).toLowerCase().replace('_', ' ');
        return formatMessage(withCode ? text + " (" + code + ")" : text, replacements, false);
    }

    /** The text with the driver's name in front and the replacement values after it. */
    public String formatMessage(String text, String[] replacements, boolean withCode) {
        StringBuilder b = new StringBuilder();
        if (vendor != null) {
            b.append('[').append(vendor).append("] ");
        }
        b.append(text);
        if (replacements != null) {
            String sep = ": ";
            for (String r : replacements) {
                b.append(sep).append(r);
                sep = ", ";
            }
        }
        return b.toString();
    }

    private static String constantName(Class<?> c, int code) {
        for (Field f : c.getFields()) {
            try {
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()) && f.getInt(null) == code) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                // not readable; keep looking
            }
        }
        return null;
    }
}
