/*
 * When Guice configures this module, each of the four extension function classes is passed to
 * ExtensionFunctionBinder.def on a binder built from this module's binder.
 */
package com.cymelia.docushare.spyglass.pipeline.functions.saxon;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.spyglass.Module;

public class FunctionsModule extends AbstractModule
	implements Module {

	public void configure() {
		// Bind the extension functions
		ExtensionFunctionBinder m = new ExtensionFunctionBinder(binder());
		m.def(GetApplicationURLBase.class);
		m.def(GetApplicationFromURLBase.class);
		m.def(GetSpyglassCommandBase.class);
		m.def(AddEtagHeader.class);
	}

}
