/*
 * Guice module for DeXSS whose configure() is empty, so it adds no bindings.
 */
package com.cymelia.docushare.spyglass.dexss;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.spyglass.Module;

/**
 * Guice module for DeXSS.
 * 
 * 
 */
public class DeXSSModule extends AbstractModule implements Module {

    public void configure() {
    }
}
