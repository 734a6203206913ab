/*
 * Guice module wiring for the search shadow resources. configure binds GenerateFalconSparql,
 * GenerateSearchQuery and UrlSearchToQuery as resources, and adds one observer to each of the
 * before-create and before-set-properties observer sets.
 */
package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.shadow.features.BeforeSetPropertiesObserver;

public class GenerateSparqlModule extends
        AbstractShadowModule implements Module {

	public void configure() {
		bindResource( GenerateFalconSparql.class);
		bindResource( GenerateSearchQuery.class);
		bindResource( UrlSearchToQuery.class);	

        // Register the indexing observers
        Multibinder<BeforeCreateObserver> m = Multibinder.newSetBinder(binder(), BeforeCreateObserver.class);
        // Multibinder adds to a shared set, so other modules can contribute further
        // BeforeCreateObserver bindings alongside this one.
        m.addBinding().to(CreateNeedsIndexingObserver.class);
        
        Multibinder<BeforeSetPropertiesObserver> m1 = Multibinder.newSetBinder(binder(), BeforeSetPropertiesObserver.class);
        m1.addBinding().to(SetNeedsIndexingObserver.class);
	}
}
