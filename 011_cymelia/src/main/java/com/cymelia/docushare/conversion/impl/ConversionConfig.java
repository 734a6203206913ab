/*
 * Holds the conversion settings in one lazily created instance per JVM, shared through static
 * methods. getConfig reads the properties file on first use into a single
 * ConversionServicePropertyBean. Later reads and setters all work on that same bean, and save
 * writes its three values back to the same file.
 */
package com.cymelia.docushare.conversion.impl;

import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The conversion service's configuration, kept in config/ConversionService.properties of the
 * DocuShare install: loaded on first use, changed through the setters and written by save.
 */
public class ConversionConfig {

    private static final String CONFIG_FILE = "ConversionService.properties";

    /**
     * Stays null until a read succeeds, so a failed first read is tried again on the next call.
     */
    private static ConversionConfig config = null;

    private final String fileName;
    private final ConversionServicePropertyBean bean = new ConversionServicePropertyBean();

    private ConversionConfig(String fileName) {
        this.fileName = fileName;
    }

    /** The configuration, read from its file the first time. */
    public static synchronized ConversionConfig getConfig() throws ConversionException {
        if (config == null) {
            try {
                ConversionConfig loaded = new ConversionConfig(DSUtil.getConfigLocation(CONFIG_FILE));
                File file = new File(loaded.fileName);
                // When the file is missing, the bean keeps its defaults: "WARN", false and "".
                if (file.exists()) {
                    Properties properties = new Properties();
                    InputStream in = new FileInputStream(file);
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }
                    // A missing key keeps the bean's default level.
                    loaded.bean.setLoggingLevel(properties.getProperty("loggingLevel", loaded.bean.getLoggingLevel()));
                    // Only "true", in any case, turns high-fidelity PDF on; anything else, or a
                    // missing key, gives false.
                    loaded.bean.setHiFiPDF(Boolean.valueOf(properties.getProperty("hiFiPDF", "false")).booleanValue());
                    loaded.bean.setOOInstallDir(properties.getProperty("OOInstallDir", ""));
                }
                // The instance is assigned only after the whole read succeeds.
                config = loaded;
            } catch (Exception e) {
                throw new ConversionException("Cannot read the conversion configuration", e);
            }
        }
        return config;
    }

    /** The settings themselves, as read; changed in place and written by save. */
    public static ConversionServicePropertyBean getProperties() throws ConversionException {
        // Returns the live bean, so callers that change it change what save writes.
        return getConfig().bean;
    }

    public static void setLoggingLevel(DSLevel level) throws ConversionException {
        getConfig().bean.setLoggingLevel(level.toString());
    }

    /** Writes the configuration back to its file. */
    public static synchronized void save() throws ConversionException {
        // Loads the file first if it was never read, then overwrites it. Only these three keys are
        // written, so any other keys the file held are gone afterwards.
        ConversionConfig current = getConfig();
        Properties properties = new Properties();
        properties.setProperty("loggingLevel", current.bean.getLoggingLevel());
        properties.setProperty("hiFiPDF", String.valueOf(current.bean.getHiFiPDF()));
        properties.setProperty("OOInstallDir", current.bean.getOOInstallDir());
        try {
            OutputStream out = new FileOutputStream(current.fileName);
            try {
                properties.store(out, "Conversion service");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Only write failures are wrapped here; getConfig's own failure propagates as it is.
            throw new ConversionException("Cannot write the conversion configuration", e);
        }
    }
}
