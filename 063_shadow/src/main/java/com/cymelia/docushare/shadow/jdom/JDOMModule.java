/*
 * Guice wiring for the JDOM helpers: binds JDOMHelper to its implementation, registers
 * RNCSchemaCache with the config reset binder, and supplies SAXBuilder instances in two scopes.
 */
package com.cymelia.docushare.shadow.jdom;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.input.SAXBuilder;

public class JDOMModule extends AbstractModule implements Module {

    @Override
    public void configure() {
        bind(JDOMHelper.class).to(JDOMHelperImpl.class);

        final ConfigResetBinder configResetBinder =
                new ConfigResetBinder(binder());
        configResetBinder.def(RNCSchemaCache.class);
    }

    @Provides
    @ShadowSessionScoped
    SAXBuilder getShadowSessionScopedSAXBuilder() {
        return JDOMUtil.newSAXBuilder();
    }

    /**
     * Has no scope, so each injection point that asks for the unscoped name gets its own new
     * builder, unlike the session-scoped one above.
     */
    @Provides
    @Named("unscoped")
    SAXBuilder getUniqueSAXBuilder() {
        return JDOMUtil.newSAXBuilder();
    }

}
