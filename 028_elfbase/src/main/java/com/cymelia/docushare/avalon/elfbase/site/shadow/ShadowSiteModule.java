/*
 * Registers the site bindings with Guice, each resolved through a provider class: the named server
 * base and context base Strings, the named default Locale and the TimeZone. It also exposes
 * LanguagePacksResource as a routed resource.
 */
package com.cymelia.docushare.avalon.elfbase.site.shadow;

import com.google.inject.name.Names;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

import java.util.Locale;
import java.util.TimeZone;

public class ShadowSiteModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
    bind( String.class ).annotatedWith( Names.named("com.cymelia.docushare.serverBase"))
    .toProvider( ServerBaseProvider.class );
    
    bind( String.class ).annotatedWith( Names.named("com.cymelia.docushare.contextBase"))
    .toProvider( ServerContextBaseProvider.class );
    
    // This name must match the @Named("default") qualifier on LanguagePacksResource's constructor.
    bind( Locale.class ).annotatedWith( Names.named("default")).toProvider( DefaultLocaleProvider.class);
    
    bind( TimeZone.class ).toProvider( TimeZoneProvider.class );

    bindResource( LanguagePacksResource.class );
	}

}
