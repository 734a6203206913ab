/*
 * Guice module that hands each listed shadow extension-function class to ExtensionFunctionBinder,
 * so Guice builds each one with its injected dependencies.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.pipeline.functions.saxon.ExtensionFunctionBinder;
import com.cymelia.docushare.shadow.Module;

public class FunctionsModule extends AbstractModule implements Module {

    @Override
    public void configure() {
        // The helper wraps this module's own binder, and each def call registers one function
        // class.
        ExtensionFunctionBinder m = new ExtensionFunctionBinder(binder());
        m.def(GetMediaTypeFromExtension.class);
        m.def(GetRepresentationText.class);
        m.def(GetResourcePath.class);
        m.def(GetShadowSessionUID.class);
        m.def(GetDateTimeFormat.class);
        m.def(ProtocolToCommandBase.class);
        m.def(RemoveShadowProtocol.class);
        m.def(RemoveClassFromHandle.class);
        m.def(ClassFromHandle.class);
        m.def(Content.class);
        m.def(LongHandle.class);
        m.def(GetHeader.class);
    }

}
