package com.cymelia.docushare.common.i18n;

import com.cymelia.docushare.common.impl.LocaleDB;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.restlet.resource.ResourceException;

/**
 * This class represents the list of locales provided as part of a JAR file.
 * It is represented this way so that the full set of locales can be inserted
 * using Guice.
 */
public abstract class LocaleCollectionBase {
	
    // Name of the language pack marker file
    private static final String RESOURCE_NAME = "LanguagePack.xml";

    /**
     * Contains the locales that are provided by the JAR file's language packs.
     * The locales are obtained from the locale strings via the
     * com.cymelia.docushare.common.impl.LocaleDB.getLocale(String) method.
     */
    private final Collection<Locale> locales = new HashSet<Locale>();
    
    //===========================================
    // CONSTRUCTORS
    //===========================================

    /**
     * Constructs the locale collection for the specific language pack
     * marker resource.
     * @param languagePackResource The language pack resource path identifying
     *        where to find the language pack files.  This has to be one where
     *        multiple language packs can be found.  This is typically:
     *        
     *        com/cymelia/docushare/foo/languagePacks/
     *        
     *        if the files are located in "languagePacks" underneath (in this
     *        case) Foo's package.
     */
    public LocaleCollectionBase(String languagePackResource) 
                throws ResourceException {
        
        // This method is required to find all resources having the Language
        // pack resource name
        Enumeration<URL> languagePackURLs;
        
        // Fill in the list of the locales provided by this server.
        try {
            // Every resource with this name is collected, so locales from all matching JARs are
            // merged.
            languagePackURLs = getClass().getClassLoader().getResources(
                                          languagePackResource + RESOURCE_NAME);
        } catch (IOException ioEx) {
            throw new ResourceException(ioEx);
        }

        while (languagePackURLs.hasMoreElements()) {
            // Locales are merged into a single set, so a locale listed by several packs appears
            // once.
            locales.addAll(getLocales(languagePackURLs.nextElement()));
        }
    }
    
    //===========================================
    // PUBLIC METHODS
    //===========================================

    /**
     * Fetch the locales.
     * @return A Collection<Locale> containing the locales.
     */
    public Collection<Locale> get() {
        // The live internal set is returned, so changes made by callers alter this collection.
        return locales;
    }

    //===========================================
    // PRIVATE METHODS
    //===========================================

    /**
     * Return the locales list in the language pack marker file.
     * @param lpFileUrl The language pack marker file to process.
     * @return A list of the locales in the file.
     * @throws ResourceException
     */
    private Collection<Locale> getLocales(URL lpFileUrl) throws ResourceException {
        try {
            // This stream is handed to JDOMUtil and not closed here.
            Document document = JDOMUtil.jdomParse(lpFileUrl.openStream());
            List<Element> localeElements = JDOMUtil.selectElements(document, 
                                "/languagePack/locales/locale");

            Collection<Locale> locales = new HashSet<Locale>();
            for (Element localeElement : localeElements) {
                locales.add(LocaleDB.getLocale(localeElement.getValue()));
            }
            return locales;
        } catch (IOException ioEx) {
            throw new ResourceException(ioEx);
        } catch (JDOMException jdomEx) {
            throw new ResourceException(jdomEx);
        }

    }
}
