/*
 * Guice bindings that let the injector build the shadow, spyglass and redirection servlets routed
 * in ServletsModule. The module also adds a named binding that supplies Restlet Form objects from
 * FormProvider.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.cymelia.docushare.spyglass.Module;

import org.restlet.data.Form;

public class SpyglassServletModule extends AbstractModule implements
    Module {
  private static final boolean LOG4J_LOG_ENABLED = false;

  @Override
  public void configure() {
    bind(ShadowServlet.class);
    bind(SpyglassServlet.class);
    bind(SpyglassRedirectionServlet.class);
    // Form injections qualified with the form-urlencoded name are built by FormProvider.
    bind(Form.class).annotatedWith(Names.named("application/x-www-form-urlencoded")).toProvider(FormProvider.class);
  }

}
