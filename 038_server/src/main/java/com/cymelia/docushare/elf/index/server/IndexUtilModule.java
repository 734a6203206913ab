/*
 * Registers a Guice assisted-inject factory, so that injecting ShadowSessionIndexUtilFactory
 * yields a generated implementation of that interface.
 */
package com.cymelia.docushare.elf.index.server;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.docushare.common.Module;

public class IndexUtilModule extends AbstractModule implements Module {

  @Override
  public void configure() {
    install(new FactoryModuleBuilder().build(ShadowSessionIndexUtilFactory.class));
  }
}
