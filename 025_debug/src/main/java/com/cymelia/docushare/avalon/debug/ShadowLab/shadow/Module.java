package com.cymelia.docushare.avalon.debug.ShadowLab.shadow;

import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/******************************************************************************
 ShadowLab module file.
 
 Contains the guice bindings for this module.
 ******************************************************************************/
public class Module extends AbstractShadowModule implements com.cymelia.docushare.shadow.Module {
	@Override
	public void configure() {

        // The function binder is built on this module's own Guice binder, so the function defined
        // through it is bound along with this module.
        ExtensionFunctionBinder functionBinder = new ExtensionFunctionBinder(binder());
        
        // saxon function to return true if shadow lab access has been granted
        functionBinder.def(ShadowLabAccess.class);
	}
}
