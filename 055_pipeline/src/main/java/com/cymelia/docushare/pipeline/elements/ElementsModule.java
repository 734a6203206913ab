/*
 * Registers the pipeline element handlers by element name in a Guice map binding, so a Map<String,
 * PipelineElement> can be injected and each handler looked up by its tag. It also declares empty
 * map bindings for URL stream handlers and assertion handlers, and an empty converter set. These
 * can then be injected even when no other module contributes entries.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.pipeline.Module;
import com.cymelia.docushare.pipeline.PipelineElement;

import java.net.URLStreamHandler;

public class ElementsModule extends AbstractModule implements Module {

    /**
     * Binds one element name to its handler class; Guice rejects a duplicate name unless
     * duplicates are permitted.
     */
    private void def(MapBinder<String, PipelineElement> m, String elementName, Class<? extends PipelineElement> klass) {
        m.addBinding(elementName).to(klass);
    }

    @Override
    public void configure() {
        MapBinder<String, PipelineElement> m = MapBinder.newMapBinder(binder(), String.class, PipelineElement.class);
        def(m, PipelineConstants.CHOOSE,     Choose.class);
        def(m, PipelineConstants.VARIABLE,   Variable.class);
        def(m, PipelineConstants.SET,        Set.class);
        def(m, PipelineConstants.ACTION,     Action.class);
        def(m, PipelineConstants.TRANSFORM,  Transform.class);
        def(m, PipelineConstants.STATE,      State.class);
        def(m, PipelineConstants.CONVERT,    Convert.class);
        def(m, PipelineConstants.REPLACE,    Replace.class);
        def(m, PipelineConstants.ASSERT,     Assert.class);
        def(m, PipelineConstants.IF,         If.class);
        def(m, PipelineConstants.PIPELINE,   InnerPipeline.class);
        def(m, PipelineConstants.FOREACH,    ForEach.class);
        def(m, PipelineConstants.WHILE,      While.class);
        def(m, PipelineConstants.STATUS,     ErrorStatus.class);
        def(m, PipelineConstants.LOGXML,     LogXML.class);
        // Declared without entries so that the map exists for injection; other modules can add to
        // it.
        MapBinder.newMapBinder(binder(), String.class, URLStreamHandler.class);
        MapBinder.newMapBinder(binder(), String.class, AssertionHandler.class);
        // default converters
        Multibinder.newSetBinder(binder(), Converter.class);
    }
}
