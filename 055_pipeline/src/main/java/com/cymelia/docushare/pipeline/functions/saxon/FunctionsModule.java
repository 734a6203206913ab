/*
 * Guice module that lists the pipeline's Saxon extension functions, adding each class to the
 * shared function map through ExtensionFunctionBinder.
 */
package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.pipeline.Module;

public class FunctionsModule extends AbstractModule implements Module
{
    @Override
    public
    void configure()
    {
        // A new function class becomes available only once it has a def line here.
        ExtensionFunctionBinder m = new ExtensionFunctionBinder(binder());
        m.def(IsVariableDefined.class);
        m.def(GetMediaType.class);
        m.def(GetQuery.class);
        m.def(IsMediaTypeCompatible.class);
        m.def(IsEmptyRepresentation.class);
        m.def(IsErrorStatus.class);
        m.def(Status.class);
        m.def(MediaTypeIncludes.class);
        m.def(ResolveResourceVariables.class);
    }
}
