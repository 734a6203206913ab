/*
 * Registers the two logging endpoints, the logging resource and its schema resource, with the
 * shadow application through bindResource.
 */
package com.cymelia.docushare.avalon.elfbase.logging.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowLoggingModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
		bindResource(LoggingResource.class);
		bindResource(LoggingSchemaResource.class);
	}
}
