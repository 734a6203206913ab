/*
 * Registers the WADL, WADL file and grammar resources with the shadow application through
 * bindResource.
 */
package com.cymelia.docushare.avalon.base.wadl.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowWadlModule extends AbstractShadowModule implements Module {
	@Override
	public void configure() {
		bindResource(ShadowWadl.class);
		bindResource(ShadowWadlFile.class);
		bindResource(ShadowWadlGrammar.class);
	}

}
