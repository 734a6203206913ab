/*
 * Guice module that binds the LazySingleton annotation to the scope in MoreScopes.LAZY_SINGLETON.
 */
package com.cymelia.docushare.amber.base;

import com.google.inject.AbstractModule;

public class AmberBaseModule extends AbstractModule implements Module {
  @Override
  public void configure() {
    bindScope(LazySingleton.class, MoreScopes.LAZY_SINGLETON);
  }
}
