/*
 * Registers the document viewer resource, its configuration as a singleton, and the helper classes
 * with Guice. It also builds a map from request names to DocumentViewerHandler implementations so
 * that a handler can be chosen by string key.
 */
package com.cymelia.docushare.avalon.falcon.documentViewer.accusoft.shadow;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowDocumentViewerModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(DocumentViewerResource.class);
        bind(DocumentViewerConfig.class).in(Singleton.class);
        bind(ShadowDocumentViewerUtil.class);
        bind(ShadowAccessProvider.class);

        // Each key must be unique, because MapBinder rejects a second binding for the same key
        // unless duplicates are permitted.
        MapBinder<String, DocumentViewerHandler> beanMapbinder = MapBinder.newMapBinder(binder(), String.class,
                DocumentViewerHandler.class);
        // The templates, predefinedSearch, redactionReasons and language handlers are singletons,
        // shared across all lookups.
        beanMapbinder.addBinding("templates").to(DocumentViewerTemplateHandler.class).in(Singleton.class);
        beanMapbinder.addBinding("predefinedSearch").to(DocumentViewerPredefinedSearchHandler.class)
                .in(Singleton.class);
        beanMapbinder.addBinding("redactionReasons").to(DocumentViewerRedactionReasonsHandler.class)
                .in(Singleton.class);
        beanMapbinder.addBinding("language").to(DocumentViewerLanguageHandler.class).in(Singleton.class);
        // The handlers from here on are unscoped, so Guice builds a new instance each time one is
        // provided.
        beanMapbinder.addBinding("session").to(DocumentViewerSessionHandler.class);
        beanMapbinder.addBinding("getLayerRecordId").to(DocumentViewerLayerRecordIdHandler.class);
        beanMapbinder.addBinding("upload").to(DocumentViewerUploadHandler.class);
        beanMapbinder.addBinding("pasHandler").to(DocumentViewerPASHandler.class);
        beanMapbinder.addBinding("markupLayerHandler").to(DocumentViewerMarkupLayerHandler.class);
        beanMapbinder.addBinding("markupBurnerHandler").to(DocumentViewerMarkupBurnerHandler.class);
    }
}
