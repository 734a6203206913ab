/*
 * Static methods each get an L10nMessageFile from a Guice provider and forward their arguments to
 * it unchanged, returning its result. The provider sits in a static field, which Guice fills only
 * through static injection. That injection must therefore run before any call; until then the
 * field is null and every method fails. The class holds no other state.
 */
package com.cymelia.docushare.common.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Provides static access to L10N messages in the indicated resources.  This
 * class is a light wrapper that delegates to the L10nMessageFile provided by
 * guice.
 */
@Singleton
public class L10nMessages {
    /**
     * Shared by all five methods; the object they receive depends on how L10nMessageFile is bound.
     */
    @Inject private static Provider<L10nMessageFile> L10nMessageFileProvider;

    public static String getMessage(String filepath, 
        String filename, String name, Locale locale) {

        // Each call fetches from the provider afresh rather than keeping one instance.
        L10nMessageFile file = L10nMessageFileProvider.get();
        return file.getXMLMessage(filepath, filename, name, locale);  
    }

    /**
     * Same lookup as above, plus a name-to-value map handed to the matching getXMLMessage
     * overload.
     */
    public static String getMessage(String filepath, String filename, 
        String name, Map<String,String> params, Locale locale) {

        L10nMessageFile file = L10nMessageFileProvider.get();
        return file.getXMLMessage(filepath, filename, name, params, locale);
    }

    /**
     * The varargs values go to getXMLMessage after the locale.
     */
    public static String getMessage(String filepath, String filename, 
        String name, Locale locale, String... values) {

        L10nMessageFile file = L10nMessageFileProvider.get();
        return file.getXMLMessage(filepath, filename, name, locale, values);
    }

    /**
     * Returns the parsed element rather than one message; a FileNotFoundException from the file
     * object reaches the caller.
     */
    public static Element getMessageElement(String path, String filename, 
                                            Locale locale ) 
                                            throws FileNotFoundException {
        L10nMessageFile file = L10nMessageFileProvider.get();
        return file.getXMLElement(path, filename, locale);
    }

    /**
     * Like getMessageElement, but returns the whole document.
     */
    public static Document getMessageDocument(String path, String filename, 
                                              Locale locale ) 
                                              throws FileNotFoundException {
        L10nMessageFile file = L10nMessageFileProvider.get();
        return file.getXMLDocument(path, filename, locale);
    }
}
