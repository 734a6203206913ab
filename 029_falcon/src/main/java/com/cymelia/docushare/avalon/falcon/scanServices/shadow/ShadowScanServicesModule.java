/*
 * Guice module that binds the redirect resource and registers GetOAuthClientName with an
 * ExtensionFunctionBinder over this module's binder, defining it as a pipeline extension function.
 */
package com.cymelia.docushare.avalon.falcon.scanServices.shadow;

import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * Falcon Scan Services specific shadow module
 */
public class ShadowScanServicesModule extends AbstractShadowModule implements Module {

	@SuppressWarnings("javadoc")
    @Override
    public void configure() {

	// Resources
	bindResource(RedirectResource.class);

	// Function bindings
	ExtensionFunctionBinder fb = new ExtensionFunctionBinder(binder());
	fb.def(GetOAuthClientName.class);
    }
}
