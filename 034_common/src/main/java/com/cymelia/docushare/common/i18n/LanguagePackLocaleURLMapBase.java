package com.cymelia.docushare.common.i18n;

import com.google.inject.ProvisionException;
import com.cymelia.docushare.common.impl.LocaleDB;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Loads language pack data from the language pack marker resources found
 * on the classpath (by default, inside JAR files).
 */
public abstract class LanguagePackLocaleURLMapBase {

	private final Logger logger = 
	    Logger.getLogger("com.cymelia.docushare.common");

    // Name of the language pack marker file
    private static final String LANGUAGE_PACK_RESOURCE = "LanguagePack.xml";

    /**
     * This is the location within a JAR file where the language packs reside.
     * This value is set to {@value}.
     */
    public static final String LANGUAGE_PACK_BASEDIR = "languagePacks/";

    // These three elements are used to connect the markerResourcePath with
    // the location of a language pack marker resource.
    private String markerResourcePath = null;
    private String markerResourceName = null;
    private String relativePathToJarBase = null;

    //===========================================
    // CONSTRUCTORS
    //===========================================

    /**
     * Constructs a language pack loader that will look for language packs
     * under the base resource path and load them.
     * 
     * <p>
     * The markerResourcePath is used to determine the names of the files to
     * load. If this parameter is given as "/foo/bar/baz/quux/", then the
     * resource file will be "/foo/bar/baz/quux/LanguagePack.xml".
     * <p>
     * The markerResourcePath parameter must start and end with a "/" to
     * function correctly,
     * 
     * @param markerResourcePath The location of the language pack descriptor
     *                           files identified with a base resource path.
     */
    public LanguagePackLocaleURLMapBase(String markerResourcePath) {
        // Set up the path data.
        this.markerResourcePath = markerResourcePath;
        // For a base of "/foo/bar/" this names "/foo/bar/LanguagePack.xml", which is why the base
        // must end with "/".
        this.markerResourceName = markerResourcePath + LANGUAGE_PACK_RESOURCE;

        // Construct a relative path to the base of the JAR file, unless it
        // happens that the markerResourcePath is just "/", in which case the
        // relativePath is just "/".
        this.relativePathToJarBase = markerResourcePath.replaceAll("[^/]+", "..");
    }
    
    //===========================================
    // PUBLIC METHODS
    //===========================================

    /**
     * Find the language packs and parse them into a lookup table.
     *
     * @return A Map object mapping a locale to a collection of language pack
     *         base locations. Searching for languages matching the locale
     *         provided should be done by using the elements in the collection
     *         as the parent of the corresponding location.
     */
    public Map<Locale, Collection<URL>> get() {
        // The map is rebuilt on each call by scanning the classpath again; callers that need it
        // repeatedly should keep the result.
        return parseTable(getLanguagePackMarkerResourceURLs());
    }

    //===========================================
    // PRIVATE METHODS
    //===========================================

    /**
     * Parse language pack file(s) and create lookup table.
     * @param languagePackURLs The enumeration of the language pack files as
     *                         URL objects to open.
     * @return The parsed table of locales to collections of URLs.
     */
    private Map<Locale, Collection<URL>> parseTable(final 
        Enumeration<URL> languagePackURLs) throws ProvisionException {
        
        Map<Locale,Collection<URL>> table = new HashMap<Locale,Collection<URL>>();
        // Kept outside the loop so that the exception messages can name the marker that was being
        // read when parsing failed.
        URL languagePackURL = null;

        try {
            while (languagePackURLs.hasMoreElements()) {
                languagePackURL = languagePackURLs.nextElement();

                // Parse the provided language pack XML file
                Document xmlDocument = parseLanguagePackDocument(
                    getLanguagePackRootURL(languagePackURL));

                // Get the locales defined in this language pack and add/update
                // them in the locale table.
                for (Locale locale : getLocales(xmlDocument)) {
                    // One language pack may list several locales, and several packs may list the
                    // same locale, so each locale collects one base URL per pack in discovery
                    // order.
                    getLocaleBases(table, locale).add(getLanguagePackBaseURL(
                        languagePackURL, xmlDocument));
                }
            }
            // If no marker is found the table is empty rather than null.
            return table;
        } catch (IOException ioEx) {
            // IO and parse failures become ProvisionException, so one broken pack stops the whole
            // table from being provided.
            throw new ProvisionException("LanguagePackLocaleURLMapBaseProvider" +
                 ".parseTable " + languagePackURL, ioEx);
        } catch (JDOMException jdEx) {
            throw new ProvisionException("LanguagePackLocaleURLMapBaseProvider" +
                 ".parseTable " + languagePackURL, jdEx);
        }
    }

    /**
     * Find all of the language pack marker resources within the class loader
     * that are located in the language pack directory.
     * @return An enumeration of the language pack marker resources.
     * @throws ProvisionException 
     */
    private Enumeration<URL> getLanguagePackMarkerResourceURLs() 
                                          throws ProvisionException {
        try {
            // getResources returns every match across the class loader's JARs and directories, not
            // just the first one, so all packs are found.
            return getClass().getClassLoader().getResources(markerResourceName);
        } catch (IOException ioEx) {
            throw new ProvisionException("LanguagePackLocaleURLMap" +
                                         "BaseProvider.getLanguage" + 
                                         "PackMarkerResourceURLs: " + 
                                         markerResourceName, ioEx);
        }
    }
    
    /**
     * Return the list of lang pack locations (a collection of URLs) for
     * the requested locale. If the specific locale isn't already in the
     * map, add it and create a collection to contain those locations.
     * @param table The Map<Locale,Collection<URL>> type table to look up the
     *              locale in.
     * @param locale The locale to look up.
     * @return A collection of URLs representing the locations of the file for
     *         the requested locale.
     */
    private Collection<URL> getLocaleBases(Map<Locale,Collection<URL>> table, 
                                           Locale locale) {
        Collection<URL> bases = table.get(locale);
        // Creates the collection on first use so that later packs for the same locale append to
        // it.
        if (bases == null) {
            bases = new ArrayList<URL>();
            table.put(locale, bases);
        }
        return bases;
    }
    
    /**
     * Read the XML file and return a JDOM Document for that file.
     * @param rootUrl The root URL against which the language pack marker
     *                resource is resolved.
     * @return The JDOM Document representing the newly-parsed Document.
     * @throws JDOMException 
     * @throws IOException 
     */
    private Document parseLanguagePackDocument(URL rootUrl) 
            throws JDOMException, IOException {
        // The root URL is resolved again with the marker name, so this reaches the same marker
        // file through the computed root.
        URL xmlUrl = new URL(rootUrl, markerResourceName);
        // This probe stream is only opened to check for content and is closed at once; a stream
        // that yields no byte on reading is treated as empty or missing.
        try (InputStream probe = xmlUrl.openStream()) {
            if (probe.read() < 0) {
                throw new IOException("File is empty or missing, file name=" + markerResourceName);
            }
        }
        // A second stream is opened for the actual parse.
        return JDOMUtil.jdomParse(xmlUrl.openStream());
    }
    
    /**
     * This function takes the XML Document for the language pack and extracts
     * the list of locales it contains.  A language pack can contain more than
     * one locale.  Order of the elements in this list may vary.
     * 
     * @param document The JDOM XML object representing a language pack XML file.
     * @return The locales listed in this language pack file.
     * @throws JDOMException 
     */
    private Collection<Locale> getLocales(Document document) throws JDOMException {
        // A HashSet drops duplicate locale entries, so the iteration order of the result is not
        // defined.
        Collection<Locale> locales = new HashSet<Locale>();
        for (Element localeElement : JDOMUtil.selectElements(document, 
                                "/languagePack/locales/locale")) {
            // Text from each locale element is turned into a Locale by LocaleDB.
            locales.add(LocaleDB.getLocale(localeElement.getValue()));
        }
        return locales;
    }
    
    /**
     * Utility method for ensuring that the path name ends with a slash.
     * @param path The path to verify or change.
     * @return The path with end-of-path slash added, if needed.
     */
    private String endsWithSlash(String path) {
        // Returns the path unchanged when it already ends with "/", so calling it twice adds no
        // extra slash.
        if (path.endsWith("/")) {
            return path;
        }
        return path + "/";
    }

    /**
     * Returns the URL of the base of the JAR (or directory) holding the
     * given language pack marker resource, resolved relative to the
     * marker's URL.
     * 
     * @param languagePackURL The URL of the language pack marker resource.
     * @return The URL of the base containing the language pack file.
     * @throws IOException 
     */
    private URL getLanguagePackRootURL(URL languagePackURL) throws IOException {
        // Resolving the ".." segments against the marker URL strips the marker path and leaves the
        // base of the JAR or directory.
        return new URL(languagePackURL, relativePathToJarBase);
    }
    
    /**
     * Returns the base URL for accessing language pack files.  The default
     * implementation returns the language pack base directory underneath a
     * given JAR file; subclasses may override it.
     *         
     * @param languagePackURL The URL for the language pack being examined.
     * @param lpDoc The parsed Document for the language pack.
     * @return The base location of files specified in this language pack.
     * @throws JDOMException 
     * @throws IOException 
     */
    protected URL getLanguagePackBaseURL(URL languagePackURL, Document lpDoc) 
        throws JDOMException, IOException {

        // Subclasses can override this to read the base location from the pack document instead.
        return getBaseURLFromJAR(languagePackURL);
    }
    
    /**
     * Return the base URL of the documents under languagePacks/ in the JAR 
     * file.  This is the default implementation of the base URL.
     * @param languagePackURL The language pack URL for the language.
     * @return The base URL to where files are located in this language pack.
     * @throws JDOMException 
     * @throws IOException 
     */
    protected URL getBaseURLFromJAR(URL languagePackURL) throws JDOMException, 
                                                                IOException {

        // Create a URL that corresponds to the JAR-based path.
        URL baseURL = new URL(new URL(languagePackURL, relativePathToJarBase), 
                              LANGUAGE_PACK_BASEDIR);

        if (logger.isDebugEnabled()) {        	
            logger.debug(String.format("The JAR LP BASE is %s", baseURL));
        }
        return baseURL;

    }

}
