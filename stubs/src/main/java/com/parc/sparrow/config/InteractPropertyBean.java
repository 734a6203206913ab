/*
 * Stand-in for com.parc.sparrow.config.InteractPropertyBean of the Sparrow web-form engine
 * ("Interact"), which no public registry serves: the settings of the engine as the admin pages
 * read and change them (the engine's properties by name, and the servlet URL, base path,
 * version limit and XML rendition flag).
 */
package com.parc.sparrow.config;

import java.io.Serializable;
import java.util.Properties;

public class InteractPropertyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Properties properties = new Properties();
    private String servletBasePath;
    private String dsServletUrl;
    private String maxVersions;
    private String xmlRendition;

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public Properties getProperties() {
        return properties;
    }

    public String getServletBasePath() {
        return servletBasePath;
    }

    public void setServletBasePath(String servletBasePath) {
        this.servletBasePath = servletBasePath;
    }

    public String getDSServletUrl() {
        return dsServletUrl;
    }

    public void setDSServletUrl(String dsServletUrl) {
        this.dsServletUrl = dsServletUrl;
    }

    public String getMaxVersions() {
        return maxVersions;
    }

    public void setMaxVersions(String maxVersions) {
        this.maxVersions = maxVersions;
    }

    public String getXmlRendition() {
        return xmlRendition;
    }

    public void setXmlRendition(String xmlRendition) {
        this.xmlRendition = xmlRendition;
    }
}
