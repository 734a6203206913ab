/*
 * Module whose configure step registers ShadowRNCToRNG through bindResource, adding that resource
 * to this module's bindings.
 */
package com.cymelia.docushare.avalon.dsdn.schema.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowSchemaModule extends AbstractShadowModule implements Module {

	public void configure() {
		bindResource(ShadowRNCToRNG.class);
	}
	
}
