/*
 * Guice module for the pipeline package; its configure registers no bindings.
 */
package com.cymelia.docushare.shadow.pipeline;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.shadow.Module;

/**
 * Pipeline module.
 */

public class PipelineModule extends AbstractModule implements Module {
	
	@Override
	public void configure() {
	}

}
