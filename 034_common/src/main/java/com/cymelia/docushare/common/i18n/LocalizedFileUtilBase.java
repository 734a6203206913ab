package com.cymelia.docushare.common.i18n;

import com.google.inject.Inject;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * LocalizedFileUtilBase provides localized file handling.
 */
public abstract class LocalizedFileUtilBase {

	//===========================================
	// FIELDS
	//===========================================

	private LocaleFamilyExpander localeFamilyExpander;

    /**
     * Memoized lookups keep their results until reset() is called, including a null result for a
     * file that was not found.
     */
    private Cache cache;

    /**  
     * The L10N string that can be used to identify messages resources
     * directories.
     */
    protected final String MESSAGES = "messages";

    /**
     * The value is {@value}.
     */
    protected static final String TYPE = "type";

    /**
     * The L10N string that can be used to identify XHTML resources
     * directories.
     */
    protected static final String XHTML = "xhtml";

	//===========================================
	// CONSTRUCTOR
	//===========================================

    protected LocalizedFileUtilBase(Map<Locale, Collection<URL>> languagePackLocaleURLTable, Collection<Locale> localeCollection,
                                    LocaleFamilyExpanderFactory localeFamilyExpanderFactory) {
        this.cache = new Cache(languagePackLocaleURLTable);
    	this.localeFamilyExpander = localeFamilyExpanderFactory.create(localeCollection);
    }

	//===========================================
	// METHODS
	//===========================================

    /**
     *  Return a list of the known locales from the provided
     *  locale, from the most specific to the most general.
     *  
     *  @param locale The locale of interest.
     *  @return The locale FAMILY matching this locale.
     */
    private List<Locale> getLocaleFamily(Locale locale) {
        return this.localeFamilyExpander.expand(locale);
    }

    /**
     * Clears memoized lookups so that files added to or removed from the packs are probed again.
     */
    public void reset() {
        this.cache.reset();
    }

    /**
     *  Return the logger used by this class.
     *  @return The logger.
     */
    protected abstract Logger getLogger();


    /**
     * Return URL of file matching locale.
     *
     * @param path The optional path within the language pack.
     * @param base The base directory under the path.
     * @param filename The name of the file to find.
     * @param locale The resource locale to match.
     * @return The URL of the localized file.
     * @throws FileNotFoundException If no matching file exists.
     */
    protected URL getLocalizedFileURL(String path, String base, String filename, Locale locale) throws FileNotFoundException {

        URL fileURL = null;
        Locale debugLocale = locale;

        // The first family locale whose file exists wins, which gives the most specific match.
        for (Locale familyLocale : getLocaleFamily(locale)) {
            CacheKeyTuple keyTuple = new CacheKeyTuple(path, base, filename, familyLocale, getLogger());
            fileURL = cache.get(keyTuple);
            // Tracks the last locale tried, so the error message names the most general one
            // probed.
            debugLocale = familyLocale;
            if (fileURL != null) {
                if (getLogger().isDebugEnabled())
                    getLogger().debug(String.format("LocalizedFileUtilBase.getLocalizedFileURL(): locale=%s; path=%s; filename=%s;", familyLocale, path, filename));
                break;
            }
        }

        // An empty locale family also ends up here, and the message then uses the requested
        // locale.
        if (fileURL == null) {
            if (getLogger().isDebugEnabled())
                getLogger().debug(String.format("LocalizedFileUtilBase.getLocalizedFileURL() - File not found in classpath: /%s%s/%s/%s/%s","languagePacks/", debugLocale.toString(), path, base, filename));
            throw new FileNotFoundException(String.format("File %s not found in classpath: /%s%s/%s/%s/%s",filename,"languagePacks/", debugLocale.toString(), path, base, filename));
        }

        return fileURL;
    }


    //===========================================
    // INNER CLASSES
    //===========================================


    static class CacheKeyTuple
    {
        CacheKeyTuple( String path, String base, String filename, Locale locale, Logger logger )
        {
            // Example: path null, base "xhtml", file "a.html", locale fr gives "fr/xhtml/a.html";
            // with path "p" it gives "fr/p/xhtml/a.html".
            this.key = path == null ? locale.toString() + "/" + base + "/" + filename : locale.toString() + "/" + path + "/" + base + "/" + filename;
            this.locale = locale;
            this.logger = logger;
        }

        String key;
        Locale locale;
        Logger logger;

        @Override
        public String toString() { return key; }
        @Override
        public int hashCode() { return key.hashCode(); }
        @Override
        public boolean equals(Object other)
        {
            // Equality uses only the key string, so the logger and the locale object take no part
            // in cache hits.
            return other != null && other instanceof CacheKeyTuple && key.equals(((CacheKeyTuple)other).key);
        }

    }



    /**
     * Memoizing cache of localized file lookups in the language packs.
     */
    static class Cache {

        private final Computable<CacheKeyTuple, URL> computer =
                new Computable<CacheKeyTuple, URL>() {
                    public URL compute(CacheKeyTuple keyTuple) {
                        try {
                            boolean found = false;
                            URL result = null;

                            // Probe each language pack base in turn; 'break'
                            // leaves the loop once the file has been found.
                            for (URL lpBaseDir : languagePackLocaleURLTable.get(keyTuple.locale)) {
                                if (keyTuple.logger.isDebugEnabled())
                                    keyTuple.logger.debug(String.format("Looking for localized file %s in %s", keyTuple.key, keyTuple.locale));
                                // The key starts with the locale, so each lookup lands under the
                                // base's locale subdirectory.
                                result = new URL(lpBaseDir, keyTuple.key);

                                // We don't attempt to determine how things work in the JAR or directory--
                                // we just probe them for a file.  If it fails, we'll loop around and try again.
                                if (keyTuple.logger.isInfoEnabled())
                                    keyTuple.logger.info("Probing JAR classpath for URL " + result);
                                InputStream stream = null;

                                try {
                                    stream = result.openStream();

                                    // At this point we know we have a find only if there are some bytes still waiting
                                    // to be read from the stream.
                                    if (stream.available() <= 0) {
                                        // An empty or unreadable stream counts as a miss, and the
                                        // next pack base is tried.
                                        continue;
                                    }

                                    found = true;
                                    // Breaking here leaves result pointing at the URL that was
                                    // found; bases listed earlier take priority.
                                    break;
                                } catch (IOException e) {
                                    // Do nothing-- failure means we found nothing.
                                    found = false;
                                } finally {
                                    try {
                                        if (stream != null) {
                                            stream.close();
                                        }
                                    } catch (IOException e) {
                                        // Do nothing here- just leave quietly.
                                    }
                                }
                            }

                            if (found) {
                                return result;
                            } else {
                                // The file wasn't found.
                                return null;
                            }
                        } catch (MalformedURLException ex) {
                            // A malformed base or key is a configuration error, so it is rethrown
                            // unchecked instead of being treated as not found.
                            throw new RuntimeException(String.format("LocalizedFileUtilBase.getFileURL: key %s", keyTuple.key), ex);
                        }

                    }
                };

        private final Memoizer<CacheKeyTuple, URL> memo =
                new Memoizer<CacheKeyTuple, URL>(computer);


        private Map<Locale, Collection<URL>> languagePackLocaleURLTable;

        @Inject
        Cache(Map<Locale, Collection<URL>> languagePackLocaleURLTable) {
            this.languagePackLocaleURLTable = languagePackLocaleURLTable;

        }

        URL get(CacheKeyTuple keyTuple) {
            try {
                return memo.compute(keyTuple);
            } catch(InterruptedException e) {
                // An interrupted lookup is reported as not found, and the interrupt status is not
                // restored.
                return null;
            }
        }

        void reset() {
            memo.clear();
        }
    }

}
