/*
 * Guice module that registers MacroManagerImpl through a ConfigManagerBinder built on this
 * module's binder.
 */
package com.cymelia.docushare.shadow.pipeline.macros;

import com.google.inject.AbstractModule;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class MacrosModule extends AbstractModule implements Module {

  @Override
  public void configure() {
    ConfigManagerBinder m = new ConfigManagerBinder(binder());
    m.def(MacroManagerImpl.class);
  }
}
