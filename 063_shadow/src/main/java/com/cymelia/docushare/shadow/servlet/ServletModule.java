/*
 * Guice module that wires the servlet layer: it binds interfaces to implementations, the
 * per-thread Locale, the set-bound license-change and user-event listeners and an assisted-inject
 * event factory, and it provides the Web UI token and a locale-aware Collator.
 */
package com.cymelia.docushare.shadow.servlet;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.events.UserEvents;

import java.text.Collator;
import java.util.Locale;

public class ServletModule extends AbstractModule implements Module
{
  public void configure()
  {
    bind(Log4jLoggerFactory.class).to(ApacheLog4jLoggerFactoryImpl.class);
    bind(TokenStringGenerator.class).to(TokenStringGeneratorImpl.class);
    bind(TokenInterpreter.class).to(TokenInterpreterImpl.class);
    // Locale comes from ThreadLocaleProvider, so injecting a Locale or a Collator on a thread that
    // has not entered a locale throws OutOfScopeException.
    bind(Locale.class).toProvider(ThreadLocaleProvider.class);
    Multibinder<LicenseChanged> m = Multibinder.newSetBinder(binder(), LicenseChanged.class);
    m.addBinding().to(KVServiceProcessor.class);

    Multibinder<UserEvents> e = Multibinder.newSetBinder(binder(), UserEvents.class);
    e.addBinding().to(SystemShutdownEvent.class);
    e.addBinding().to(SystemStartedEvent.class);

    install(new FactoryModuleBuilder().build(EmitEventFactory.class));
  }

  /**
   * This provider is unscoped, so the token is fetched from TokenProvider on every injection.
   */
  @Provides @Named("com.cymelia.docushare.amber.WebUIToken") public String getToken(TokenProvider tokenProvider)
  {
    return tokenProvider.getClientToken("WebUI");
  }
  
  @Provides Collator provideCollator(Locale locale)
  {
    return Collator.getInstance(locale);
  }
}
