/*
 * Keeps the five values passed to ConfigManager.init and hands them back unchanged through the
 * getters. It does no parsing or checking of its own, so subclasses read their settings from
 * getElement or getConfig.
 */
package com.cymelia.docushare.shadow.application.config;

import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;

public abstract class BaseConfigManager implements ConfigManager {

    private URL baseDir;

    private String path;

    private Document config;

    private Element element;

    private String name;

    protected BaseConfigManager() {
    }

    @Override
    public void init(String name, URL baseDir, String path, Document config, Element element) {
        this.baseDir = baseDir;
        this.path = path;
        this.config = config;
        this.element = element;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public URL getBaseDir() {
        return baseDir;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Document getConfig() {
        return config;
    }

    @Override
    public Element getElement() {
        return element;
    }
}
