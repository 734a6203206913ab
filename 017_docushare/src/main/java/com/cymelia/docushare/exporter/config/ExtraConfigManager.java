/*
 * Keeps one shared instance that binds ExtraConfigMap to export-docushare-config-extra.xml in the
 * config folder under the directory named by a system property. Each getter re-reads and
 * unmarshals the whole file on every call, so changes to the file show up on the next call, and
 * returns one list from the result. When reading fails, the error is printed and an empty
 * ExtraConfigMap is used instead, whose lists are null.
 */
package com.cymelia.docushare.exporter.config;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Reads additional configuration from an XML file
 */
public class ExtraConfigManager {
    private static final String DOCUSHARE_HOME_KEY = "com.cymelia.docushare.install";
    private static final String EXTRA_CONFIG_FILE = "export-docushare-config-extra.xml";

    private JAXBContext jaxbContext;
    private Unmarshaller unmarshaller;
    private Marshaller marshaller;
    private File xmlConfigFile;

    /**
     * Volatile so that the double-checked test in getInstance sees a fully built instance when
     * another thread created it.
     */
    private static volatile ExtraConfigManager instance = null;

    private ExtraConfigManager() {
        try {
            jaxbContext = JAXBContext.newInstance(ExtraConfigMap.class);
            marshaller = jaxbContext.createMarshaller();
            unmarshaller = jaxbContext.createUnmarshaller();

            // If the property is not set, string concatenation puts the text "null" at the start
            // of this path.
            String configFilePath = System.getProperty(DOCUSHARE_HOME_KEY) + File.separator + "config" + File.separator + EXTRA_CONFIG_FILE;
            xmlConfigFile = new File(configFilePath);
        } catch (JAXBException e) {
            System.out.println("Error in initialize JAXB ConfigManager: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static ExtraConfigManager getInstance() {
        if (instance == null) {
            synchronized(ExtraConfigManager.class) {
                if (instance == null) {
                    instance = new ExtraConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null: a JAXBException is printed and gives a new ExtraConfigMap with no lists
     * set.
     */
    public ExtraConfigMap readFromXml() {
        try {
            return (ExtraConfigMap) unmarshaller.unmarshal(xmlConfigFile);
        } catch (JAXBException e) {
            System.out.println("Error when reading config from xml file: " + e.getMessage());
            e.printStackTrace();
        }
        return new ExtraConfigMap();
    }

    /**
     * Like the other getters, this parses the file again rather than keeping an earlier result.
     */
    public List<String> getExcludedSourceDSProperties() {
        ExtraConfigMap rootElement = readFromXml();
        return rootElement.getExcludedSourceDSProperties();
    }

    public List<String> getExcludedDestinationDSProperties() {
        ExtraConfigMap rootElement = readFromXml();
        return rootElement.getExcludedDestinationDSProperties();
    }

    public List<String> getExcludedDestinationFalconProperties() {
        ExtraConfigMap rootElement = readFromXml();
        return rootElement.getExcludedDestinationFalconProperties();
    }

    public List<String> getExcludedDsObjects() {
        ExtraConfigMap rootElement = readFromXml();
        return rootElement.getExcludeDSObjects();
    }
}
