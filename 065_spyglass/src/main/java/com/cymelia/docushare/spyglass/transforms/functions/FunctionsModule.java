package com.cymelia.docushare.spyglass.transforms.functions;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.spyglass.Module;

/**
 * This class defines a module for extension function
 * implementing classes.
 * A module is a class that is called during guice injector creation
 * and will in turn call the methods on the passed in Binder.
 *
 */
public class FunctionsModule extends AbstractModule implements Module {
	
	/* (non-Javadoc)
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	public void configure() {
		// Each extension function class must be declared here to be callable from transforms.
		ExtensionFunctionBinder m = new ExtensionFunctionBinder(binder());
		m.def(DeXSSFunction.class);
	}
}
