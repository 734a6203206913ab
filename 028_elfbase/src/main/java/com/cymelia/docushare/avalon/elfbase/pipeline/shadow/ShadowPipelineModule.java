/*
 * Binds the elfbase pipeline pieces: the environment populator interface goes to this package's
 * implementation, and CSVConvert becomes one more member of the Guice multibound set of Converter
 * instances. It then sits alongside any converters that other modules add to that set.
 */
package com.cymelia.docushare.avalon.elfbase.pipeline.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.pipeline.EnvironmentVariablePopulator;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

/**
 * Guice binding module for elfbase pipeline
 *
 */
public class ShadowPipelineModule extends AbstractShadowModule implements Module {
    @Override
    public void configure() {
        bind(EnvironmentVariablePopulator.class).to(EnvironmentVariablePopulatorImpl.class);

        // Register the CSV converter with the set of converters
        Multibinder<Converter> converterBinder =
                Multibinder.newSetBinder(binder(), Converter.class);
        converterBinder.addBinding().to(CSVConvert.class);
    }
}
