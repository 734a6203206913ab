/*
 * Guice bindings for i18n. Each interface is bound to its Impl class, both message file utilities
 * are registered with ConfigResetBinder, and the shadow messages resource is bound. The named
 * locale collection comes from LocaleCollectionProvider.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;

import java.util.Collection;
import java.util.Locale;

public class I18NModule extends AbstractShadowModule implements Module {
    public void configure() {
        bind(RequestLocaleParser.class).to(RequestLocaleParserImpl.class);
        bind(LocalizedAssetFile.class).to(LocalizedAssetFileImpl.class);
        bind(MessageFileUtil.class).to(MessageFileUtilImpl.class);
        bind(MessagePropertiesFileUtil.class).to(MessagePropertiesFileUtilImpl.class);
        ConfigResetBinder resetBinder = new ConfigResetBinder(binder());
        resetBinder.def(MessageFileUtilImpl.class);
        resetBinder.def(MessagePropertiesFileUtilImpl.class);
        bindResource(ShadowMessagesFileResource.class);
        // The TypeLiteral carries the generic type Collection<Locale>, which a class literal
        // cannot express. Consumers must ask for this exact type and name, as
        // LocalizedAssetFileImpl does.
        bind(new TypeLiteral<Collection<Locale>>(){}).annotatedWith(Names.named("com.cymelia.docushare.shadow.i18n.localecollection")).toProvider(LocaleCollectionProvider.class);
    }
}
