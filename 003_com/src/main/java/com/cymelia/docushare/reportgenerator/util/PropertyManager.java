package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * A manager for accessing the properties file.
 */
public class PropertyManager {
    /**
     * The properties are loaded once, when the class first initializes. A load failure only prints
     * a stack trace and leaves the map empty.
     */
    static Properties appProps = new Properties();

    static {
        loadProperties();
    }

    private PropertyManager() {
    }

    /**
     * Get the specified property.
     *
     * @param key
     *          the name of the property to retrieve
     * @return the property value
     */
    public static String getProperty(String key) {
        String value = appProps.getProperty(key);
        return value;
    }

    public static String getProperty(String key, String defaultValue) {
        String value = appProps.getProperty(key);

        if (value == null)
            return defaultValue;

        return value;
    }

    public static int getPropertyAsInt(String key) {
        // Throws NullPointerException if the key is missing and NumberFormatException if the value
        // is not an integer.
        int value = Integer.parseInt(appProps.getProperty(key).trim());
        return value;
    }

    /**
     * Both a missing value and a value of 0 fall back to defaultValue, so 0 can never be
     * configured. The raw value is trimmed, as in the one-argument form.
     */
    public static int getPropertyAsInt(String key, String defaultValue) {
        String rawValue = appProps.getProperty(key);
        int defValue = Integer.parseInt(defaultValue);
        if (rawValue == null)
            return defValue;
        int value = Integer.parseInt(rawValue.trim());
        if (value == 0)
            return defValue;
        return value;
    }

    /** Causes the properties to be reloaded. */
    public static void reLoadProperties() {
        // Between clear() and the load, readers see an empty map.
        appProps.clear();
        loadProperties();
    }

    public static void loadProperties() {
        String propsFile = null;

        try {
            propsFile = DSUtil.getConfigLocation(
                "com.cymelia.docushare.reportgenerator.config",
                "reportgenerator.properties");
            try (InputStream is = new FileInputStream(propsFile)) {
                appProps.load(is);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get parameter from property configuration file
     *
     * @param param the parameter name to get
     * @return the parameter value
     */
    public static String getParameter(String param) {
        String propsFile = null;
        Properties dbProps = null;

        try {
            propsFile = DSUtil.getConfigLocation(
                "com.cymelia.docushare.reportgenerator.config",
                "reportgenerator.properties");

            InputStream is = new FileInputStream(propsFile);
            try {
                dbProps = new Properties();
                dbProps.load(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            System.err.println(
                "Can't read the properties file: reportgenerator.properties. ");
            return null;
        }
        try {
            return dbProps.getProperty(param);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSourceCollection() {
        String sourceCollection = null;
        sourceCollection = PropertyManager.getProperty("sourceCollection");
        return sourceCollection;
    }

}
