/*
 * Builds the mime-type icon list by running listMimetypes.xsl over the class schema, fed with the
 * icon and extension preference documents. It then makes per-locale copies with localize.xsl. The
 * base document is kept in a field. The localized copies live in a Guava loading cache whose
 * loader builds the base first when needed. invalidate and reset drop both, so the next request
 * rebuilds everything from fresh shadow data.
 */
package com.cymelia.docushare.avalon.falcon.icons.shadow;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Cache;
import com.cymelia.docushare.shadow.resource.ShadowAccess;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.restlet.data.MediaType;

@Singleton
public class MimeTypeIconsCache implements Cache, ConfigReset {
	private static final String EXTENSIONS_PREF = "/elf/preferences/elfbase.content/mimeTypeExtensions/site";
	private static final String ICONS_PREF = "/elf/preferences/falcon.icons/mimeTypeIcons/site";
	private static final String SCHEMA_RESOURCE = "/elf/schema/classes?labels=false";
	
	private final Provider<ShadowAccess> shadowAccessProvider;
	private final Provider<Locale> defaultLocaleProvider;
	private final TransformUtil transformUtil;
	/**
	 * Built lazily; null means it has not been built yet or was invalidated.
	 */
	private Document icons;
	/**
	 * Holds at most 100 locales; Guava evicts entries beyond that size.
	 */
	private final LoadingCache<Locale, Document> cache = CacheBuilder.newBuilder()
			.maximumSize(100)
			.build(new CacheLoader<Locale, Document>() {
				@Override
				public Document load(Locale locale) throws Exception {
					return localize(get(), locale);
				}
			});

	@Inject
	public MimeTypeIconsCache(Provider<ShadowAccess> shadowAccessProvider, 
			TransformUtil transformUtil,
			@Named("default") Provider<Locale> defaultLocaleProvider) {
		this.shadowAccessProvider = shadowAccessProvider;
		this.defaultLocaleProvider = defaultLocaleProvider;
		this.transformUtil = transformUtil;
	}

	@Override
	public String getName() {
		return "mimeTypeIcon";
	}

	/**
	 * All three shadow reads run before the transform. A TransformerException becomes a
	 * WebSystemException and leaves icons null, so the next call tries again.
	 */
	protected Document get() {
		if (icons == null) {
			Document schema = shadowAccessProvider.get().get(SCHEMA_RESOURCE);
			Document extPref = shadowAccessProvider.get().get(EXTENSIONS_PREF);
			Document iconsPref = shadowAccessProvider.get().get(ICONS_PREF);
			try {
				HashMap<String, Object> transformVariables = new HashMap<String, Object>();
				transformVariables.put("preferences", iconsPref);
				transformVariables.put("elfPreferences", extPref);
				// The base stylesheet is always given labels "false"; per-locale labels are added
				// in the separate localize step.
				transformVariables.put("labels", "false");
				icons = transformUtil.applyTransform(schema, this.getClass().getResource("listMimetypes.xsl"),
						MediaType.APPLICATION_W3C_XSLT, transformVariables);
			} catch (TransformerException e) {
				throw new WebSystemException(e);
			}
		}
		return icons;
	}

	protected Document get(Locale locale) {
		try {
			// Loader failures arrive wrapped in ExecutionException, and the cause is unwrapped
			// into a WebSystemException.
			return cache.get(locale);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			throw new WebSystemException(cause);
		}
	}

	@Override
	public void reset() {
		invalidate();
	}

	@Override
	public void invalidate() {
		// Clearing both the field and the cache ensures neither the base nor any localized copy
		// survives; each is rebuilt on demand.
		icons = null;
		cache.invalidateAll();
	}

	protected Document localize(Document icons, Locale locale) throws TransformerException {
		HashMap<String, String> transformVariables = new HashMap<String, String>();
		// Both locales reach the stylesheet in Locale.toString form, such as "fr_CA".
		transformVariables.put("locale", locale.toString());
		transformVariables.put("defaultLocale", defaultLocaleProvider.get().toString());
		return transformUtil.applyTransform(icons, this.getClass().getResource("localize.xsl"),
				MediaType.APPLICATION_W3C_XSLT, transformVariables);
	}
}
