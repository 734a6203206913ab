/*
 * Guice module that registers SchemaResource with the shadow application through bindResource.
 */
package com.cymelia.docushare.avalon.falcon.schema.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowSchemaModule extends AbstractShadowModule implements
		Module {

	@Override
	public void configure(){
		bindResource(SchemaResource.class);
	}
}
