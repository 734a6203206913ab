/*
 * Builds the FreeMarker configuration for one locale. refresh clears the template cache and
 * installs a MultiTemplateLoader over an ordered list: jar: names, file: names, pipeline names,
 * language-pack loaders for the request and default languages, then one prefix loader per
 * include-only FTL manager. It also sets the JDOM-aware object wrapper, turns off FreeMarker's
 * localized lookup, rethrows template errors and uses UTF-8 for URL escaping. The constructor runs
 * init, and reset or refresh rebuild the same settings.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.amber.base.Resettable;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.features.DebugJar;

import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provide a freemarker Configuration tuned for use from Spyglass.
 *
 */
class SpyglassFreemarkerConfiguration extends Configuration 
	implements Resettable {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
    private final DebugJar debugJar;
    private final ConfigMaster configMaster; 
    private final Locale locale;
    private final SpyglassJarFTLTemplateLoader spyglassJarFTLTemplateLoader;
    private final Map<Locale, Collection<URL>> languagePackLocaleURLTable;
    private final Locale defaultLocale;
	private final PipelineTemplateLoader pipelineTemplateLoader;
	private final SpyglassFileFTLTemplateLoader spyglassFileFTLTemplateLoader;
	private final SpyglassLocalizedFTLTemplateLoaderFactory spyglassLocalizedFTLTemplateLoaderFactory;
	private final SpyglassObjectWrapper spyglassObjectWrapper;
	
	
	@Inject
    SpyglassFreemarkerConfiguration(ConfigMaster configMaster,
    		Locale locale,
    		@Named("com.cymelia.docushare.spyglass.i18n") Map<Locale, Collection<URL>> languagePackLocaleURLTable,
    		SpyglassJarFTLTemplateLoader spyglassJarFTLTemplateLoader,
    		@Named("default") Provider<Locale> defaultLocaleProvider,
	    PipelineTemplateLoader pipelineTemplateLoader,
	    SpyglassFileFTLTemplateLoader spyglassFileFTLTemplateLoader,
	    SpyglassLocalizedFTLTemplateLoaderFactory spyglassLocalizedFTLTemplateLoaderFactory,
	    SpyglassObjectWrapper spyglassObjectWrapper,
	    DebugJar debugJar) {
	super();
	this.debugJar = debugJar;
	this.configMaster = configMaster;
	this.locale = locale;
	this.languagePackLocaleURLTable = languagePackLocaleURLTable;
	this.spyglassJarFTLTemplateLoader = spyglassJarFTLTemplateLoader;
	// The default locale is read once here, and every later rebuild uses this value.
	this.defaultLocale = defaultLocaleProvider.get();
	this.pipelineTemplateLoader = pipelineTemplateLoader;
	this.spyglassFileFTLTemplateLoader = spyglassFileFTLTemplateLoader;
	this.spyglassLocalizedFTLTemplateLoaderFactory = spyglassLocalizedFTLTemplateLoaderFactory;
	this.spyglassObjectWrapper = spyglassObjectWrapper;
	// init runs inside the constructor, so every field above must be assigned before this call.
	init();
    }

    public void init() {
    	refresh(false);
    }
    
    public void reset() {
    	refresh();
	}
    
    public void refresh() {
    	refresh(true);
	}
    
    public void refresh(boolean debug) {
    	// Clearing first drops templates cached from the previous loader list.
    	clearTemplateCache();
    	List<TemplateLoader> loaders = getTemplateLoaders(debug);
    	if (logger.isInfoEnabled()) {
    		for (TemplateLoader loader : loaders) {
   				logger.info("SpyglassFreemarkerConfiguration Loader "+loader);
    		}
    	}
	// MultiTemplateLoader asks its loaders in list order and the first non-null source wins, so
	// the list order decides precedence.
	setTemplateLoader(new MultiTemplateLoader(loaders.toArray(new TemplateLoader[loaders.size()])));
	setObjectWrapper(spyglassObjectWrapper);
	// With localized lookup off, FreeMarker does not try locale-suffixed names; localized
	// templates come from the "lp/" language-pack loaders instead.
	setLocalizedLookup(false);
	setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
	setURLEscapingCharset("UTF-8");
	// Outside a debug jar, the update delay is 1000000 seconds, about eleven and a half days; a
	// debug jar keeps FreeMarker's default.
	if (! debugJar.isDebugJar()) {
	    /* We don't need to check for modified templates very often outside a debug jar. */
	    setTemplateUpdateDelay(1000000);
	}
    }
    
    private List<TemplateLoader> getTemplateLoaders(boolean debug) {
    	List<TemplateLoader> loaders = new ArrayList<TemplateLoader>();
    	// The three prefix-driven loaders come first, and each returns null for names outside its
    	// own scheme.
    	loaders.add(spyglassJarFTLTemplateLoader);
    	loaders.add(spyglassFileFTLTemplateLoader);
    	loaders.add(pipelineTemplateLoader);

    	/* add in our bundled localized resources, restricted to the
	 * current locale language and the default locale language.
	 */
	for (Locale lpLocale : languagePackLocaleURLTable.keySet()) {
	    // A pack is kept if its language matches either locale; with locale fr_CA and default en,
	    // packs fr_FR and en_US are kept and de_DE is skipped.
	    if (! lpLocale.getLanguage().equals(locale.getLanguage()) &&
		! lpLocale.getLanguage().equals(defaultLocale.getLanguage()))
		continue;
	    for (URL lpJarBaseDir : languagePackLocaleURLTable.get(lpLocale)) {
		// Each kept pack adds one loader per jar base URL, given both the pack locale and the
		// request locale.
		loaders.add(spyglassLocalizedFTLTemplateLoaderFactory.create(lpJarBaseDir, lpLocale, locale));
	    }
	}    	    	

    	/*
		 * One FTLTemplateLoader for each include-only FTL manager.
		 */
        for (FTLManager ftlManager : configMaster.getManagers(FTLForIncludeOnly.class)) {
            URL baseDir = ftlManager.getBaseDir();
            String path = ftlManager.getPath();
            // These loaders are built directly rather than injected; an empty path gives a loader
            // with no prefix filter.
            loaders.add(new SpyglassFTLTemplateLoader(baseDir, path));
        }

        return loaders;
	}

    
	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		// Overrides the inherited accessor to return the injected locale, whatever setLocale may
		// later set.
		return locale;
	}
    
}
