/*
 * Registers the icon parts with Guice: the mime type lookup, the icons resource, and the icons
 * cache. The cache is added to the set of Cache bindings and also registered for config resets,
 * whose reset method invalidates it.
 */
package com.cymelia.docushare.avalon.falcon.icons.shadow;

import com.google.inject.multibindings.Multibinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigResetBinder;
import com.cymelia.docushare.shadow.features.Cache;
import com.cymelia.docushare.shadow.platform.MimeTypes;

public class ShadowIconsModule extends AbstractShadowModule implements Module {

	@Override
	public void configure() {
		bind(MimeTypes.class).to(MimeTypesImpl.class);
		bindResource(MimeTypeIcons.class);

		// Register the mime type icons cache
		Multibinder<Cache> cacheBinder = Multibinder.newSetBinder(binder(), Cache.class);
		cacheBinder.addBinding().to(MimeTypeIconsCache.class);

		ConfigResetBinder resetBinder = new ConfigResetBinder(binder());
		resetBinder.def(MimeTypeIconsCache.class);
	}
}
