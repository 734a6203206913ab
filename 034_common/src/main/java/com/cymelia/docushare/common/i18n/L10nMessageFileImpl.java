/*
 * Resolves a localized message file to a URL through LocalizedFileUtilBase and parses it into a
 * JDOM Document once per URL via a memoizing Cache. It answers key lookups with XPath queries of
 * the form /labels/key. String lookups reject keys whose element has type="xhtml", while element
 * lookups return the selected element. The argument overloads then run the result through a
 * value-template formatter, and for elements this works on a clone. A missing file in a key lookup
 * surfaces as IllegalArgumentException, and reset() makes later calls open and parse files again.
 */
package com.cymelia.docushare.common.i18n;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * One instance per injector, so every caller shares the single Cache it was built with.
 */
@Singleton
public class L10nMessageFileImpl extends LocalizedFileUtilBase implements L10nMessageFile {

    /**
     * Handed to the base class through getLogger.
     */
    private final Logger logger = Logger.getLogger("com.cymelia.docushare.common");

    /*
     * A parsed localized message file together with its last-modified date.
     */
    static class DatedDocument {

        /**
         * Taken from URLConnection.getLastModified, which yields 0 when unknown, giving the epoch.
         */
        Date date;
        Document document;

        DatedDocument(Date date, Document document) {
            this.date = date;
            this.document = document;
        }
    }

    /**
     * Wraps a Memoizer so each URL is opened and parsed once. The stored date is never compared
     * with the file, so a changed file is seen only after reset.
     */
    static class Cache {

        /**
         * Injector constructor.
         */
        @Inject
        Cache() {
        }

        /**
         * Returns the parsed xml configuration file.
         * 
         * @param url a URL identifying the file
         * @return the parsed file, or null when interrupted.
         */
        DatedDocument get(URL url) {
            try {
                return memo.compute(url);
            } catch (InterruptedException e) {
                // An interrupted computation is turned into a null result rather than an
                // exception.
                return null;
            }
        }

        void reset() {
            // Drops every memoized document, so the next get for any URL parses the file again.
            memo.clear();
        }

        private final Computable<URL, DatedDocument> computer =
                new Computable<URL, DatedDocument>() {

                    @Override
                    public DatedDocument compute(URL url) {
                        // The empty Document is replaced on success, and every failure throws
                        // instead, so the empty one is never returned.
                        Document document = new Document();
                        Date date = null;
                        InputStream is = null;
                        try {
                            URLConnection urlConnection = url.openConnection();
                            is = urlConnection.getInputStream();
                            date = new Date(urlConnection.getLastModified());
                            document = JDOMUtil.jdomParse(is);
                        } catch (JDOMException e) {
                            // Both checked failures become RuntimeException so compute keeps its
                            // signature, and the URL goes into the message.
                            throw new RuntimeException("L10nMessageFileImpl.Cache: URL=" + url, e);
                        } catch (IOException e) {
                            throw new RuntimeException("L10nMessageFileImpl.Cache: URL=" + url, e);
                        } finally {
                            // The stream is closed after success or failure, and a failed close is
                            // dropped so it cannot replace the result or the parse error.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignoreClose) {
                                    // Ignore.
                                }
                            }
                        }
                        return new DatedDocument(date, document);
                    }
                };

        /**
         * Declared after computer because field initializers run in textual order; declared
         * earlier, it would receive a null function.
         */
        private final Memoizer<URL, DatedDocument> memo =
                new Memoizer<URL, DatedDocument>(computer);
    }

    /*
     * A cache of localized message file contents (in DatedDocument)
     */
    private final Cache cache;

    private static final String LABEL_XPATH = "/labels/%s";
    private static final String LABEL_TYPE_XPATH = "/labels/%s/@type";

    /**
     * The filetype specifier for messages.
     */
    private static final String MESSAGES_FILETYPE = "messages";

    /**
     * Injector constructor.
     */
    @Inject
    L10nMessageFileImpl(Cache cache,
                        @Named("com.cymelia.docushare.common.i18n")
                        Map<Locale, Collection<URL>> languagePackLocaleURLTable,
                        @Named("com.cymelia.docushare.common.i18n.localecollection")
                        Collection<Locale> localeCollection,
                        LocaleFamilyExpanderFactory localeFamilyExpanderFactory) {
        // The three lookup inputs go to LocalizedFileUtilBase, and only the cache is kept here.
        super(languagePackLocaleURLTable, localeCollection, localeFamilyExpanderFactory);
        this.cache = cache;
    }

    private boolean isElementTypeXHTML(Document document, String key) {
        // "xhtml".equals tolerates a null from ref, so an element without a type attribute counts
        // as not xhtml.
        return "xhtml".equals(
                JDOMUtil.ref(document, String.format(LABEL_TYPE_XPATH, key), null));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cymelia.docushare.common.i18n.L10nMessageFile#getXMLMessage(java.lang.String,
     * java.lang.String,
     * java.lang.String, java.util.Locale)
     */
    @Override
    public String getXMLMessage(String filepath, String filename, String key,
            Locale locale) {
        URL url = null;
        try {
            // The locale is resolved before the cache is consulted, so each localized variant is
            // its own entry keyed by URL.
            url = getLocalizedFileURL(filepath, MESSAGES_FILETYPE, filename, locale);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(String.format("L10nMessageFileImpl.getXMLMessage: filepath=%s filename=%s key=%s file not found", filepath, filename, key), e);
        }
        Document document = cache.get(url).document;
        // Keys typed xhtml are refused here, and getXMLMessageElement is the lookup for them.
        if (isElementTypeXHTML(document, key)) {
            throw new IllegalArgumentException("L10nMessageFileImpl.getXMLMessage does not support type=xhtml, use different API for element type=xhtml");
        }
        return JDOMUtil.ref(document, String.format(LABEL_XPATH, key), key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cymelia.docushare.common.i18n.L10nMessageFile#getXMLMessageElement(java.lang.String,
     * java.lang.String,
     * java.lang.String, java.util.Locale)
     */
    @Override
    public Element getXMLMessageElement(String filepath, String filename,
            String key, Locale locale) {
        URL url = null;
        try {
            url = getLocalizedFileURL(filepath, MESSAGES_FILETYPE, filename, locale);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(String.format("L10nMessageFileImpl.getXMLMessageElement: filepath=%s filename=%s key=%s file not found", filepath, filename, key), e);
        }
        Document document = cache.get(url).document;
        // There is no xhtml check, so this overload serves plain and xhtml labels alike.
        return JDOMUtil.selectElement(document, String.format(LABEL_XPATH, key));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.cymelia.docushare.common.i18n.L10nMessageFile#getXMLMessageElement(java.lang.String,
     * java.lang.String
     * , java.lang.String, java.util.Map, java.util.Locale)
     */
    @Override
    public Element getXMLMessageElement(String filepath, String filename,
            String key, Map<String, String> argsMap, Locale locale) {
        // JDOMTreeProcessor clones the looked-up element before formatting, so placeholders are
        // filled in the copy and the returned element is that copy.
        return new JDOMTreeValueTemplateProcessor(
                getXMLMessageElement(filepath, filename, key, locale),
                new ValueTemplateMapFormatter(argsMap)).process();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cymelia.docushare.common.i18n.L10nMessageFile#getXMLMessage(java.lang.String,
     * java.lang.String,
     * java.lang.String, java.util.Map, java.util.Locale)
     */
    @Override
    public String getXMLMessage(String filepath, String filename, String key,
            Map<String, String> argsMap, Locale locale) {
        // Placeholders are filled after the four-argument lookup, so its xhtml check and not-found
        // error apply here first.
        return new ValueTemplateMapFormatter(argsMap).format(
                getXMLMessage(filepath, filename, key, locale));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cymelia.docushare.common.i18n.L10nMessageFile#getXMLMessageElement(java.lang.String,
     * java.lang.String
     * , java.lang.String, java.util.Locale, java.lang.String[])
     */
    @Override
    public Element getXMLMessageElement(String filepath, String filename,
            String key, Locale locale, String... args) {
        // Same as the map overload, but placeholders take positional values from args.
        return new JDOMTreeValueTemplateProcessor(
                getXMLMessageElement(filepath, filename, key, locale),
                new ValueTemplateArrayFormatter(args)).process();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cymelia.docushare.common.i18n.L10nMessageFile#getXMLMessage(java.lang.String,
     * java.lang.String,
     * java.lang.String, java.util.Locale, java.lang.String[])
     */
    @Override
    public String getXMLMessage(String filepath, String filename, String key,
            Locale locale, String... args) {
        // Formats the string returned by the four-argument lookup with the positional values.
        return new ValueTemplateArrayFormatter(args).format(
                getXMLMessage(filepath, filename, key, locale));
    }

    @Override
    public org.jdom.Element getXMLElement(String path, String filename,
            java.util.Locale locale) throws FileNotFoundException {
        // This is the root of the same cached document the key lookups use.
        return getXMLDocument(path, filename, locale).getRootElement();
    }

    @Override
    public org.jdom.Document getXMLDocument(String path, String filename,
            java.util.Locale locale) throws FileNotFoundException {
        // FileNotFoundException passes through unchanged here, while the key lookups wrap it in
        // IllegalArgumentException.
        return cache.get(
                getLocalizedFileURL(path, MESSAGES_FILETYPE, filename, locale)).document;
    }

    @Override
    public void reset() {
        // The Cache empties itself, and nothing else is held here that needs clearing.
        cache.reset();
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }
}
