/*
 * Registers the pipeline's converters with Guice. Two Converter implementations are added to a set
 * binding, and an assisted-inject factory is generated for HTML representations.
 */
package com.cymelia.docushare.spyglass.pipeline.converters;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.pipeline.Converter;
import com.cymelia.docushare.spyglass.Module;

public class ConvertersModule extends AbstractModule implements Module {

   @Override
   public void configure() {
      // A set binding, so other modules can add Converters to the same injected Set.
      Multibinder<Converter> m = Multibinder.newSetBinder(binder(), Converter.class);
      m.addBinding().to(FormURLEncodedConverter.class);
      m.addBinding().to(ControlConvert.class);
      // FactoryModuleBuilder generates the factory's implementation from its interface, so no
      // hand-written class implements it.
      install(new FactoryModuleBuilder().build(HTMLRepresentationFactory.class));
   }
}
