/*
 * Holds one JDOM configuration document that is shared across injections by Guice's Singleton
 * scope; it stays null until setConfig is called.
 */
package com.cymelia.docushare.emailservicefalcon;

import com.google.inject.Singleton;

import org.jdom.Document;

/**
 * Container for mail configuration document
 */
@Singleton
public class MailConfig {
    private Document config = null;
    
    public Document getConfig() {
        return config;
    }
    public void setConfig(Document config) {
        this.config = config;
    }
}
