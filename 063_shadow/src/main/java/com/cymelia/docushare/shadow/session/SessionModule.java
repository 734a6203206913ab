/*
 * Wires up the shadow session scope: it binds the scope annotation to ShadowScopes.SESSION, builds
 * the assisted factory that creates sessions, and exposes the thread's current session.
 */
package com.cymelia.docushare.shadow.session;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.SessionGeneration;
import com.cymelia.docushare.shadow.Module;

public class SessionModule extends AbstractModule implements Module { 
    @Override
    public void configure() {
        bindScope(ShadowSessionScoped.class, ShadowScopes.SESSION);    
        install(new FactoryModuleBuilder().build(ShadowSessionImplFactory.class));
        bind(SessionGeneration.class).to(ShadowSessionGeneration.class);
    }
   
    @Provides ShadowSession provideShadowSession() {
        return ShadowSessionImpl.getCurrent();
    }
    
    /**
     * Because this is session-scoped, the first request in a session stores the current time in
     * milliseconds, and later requests in that session get the same string.
     */
    @Provides @Named("com.cymelia.docushare.shadow.ShadowSession") @ShadowSessionScoped String provideUUID(ShadowSession shadowSession) {
        return String.valueOf(System.currentTimeMillis());
    }

}
