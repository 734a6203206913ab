/*
 * Contract for reading localized XML message files by path, file name and Locale. Callers can look
 * up one message by key, as a string or an element, optionally filling placeholders from a map or
 * positional arguments. They can also fetch the whole document or its root element. reset clears
 * whatever an implementation has cached.
 */
package com.cymelia.docushare.common.i18n;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This interface provides access to localized XML message files.
 */
public interface L10nMessageFile {
    
    public abstract String getXMLMessage(String filepath, String filename, String key, Locale locale) throws IllegalArgumentException;
    public abstract String getXMLMessage(String filepath, String filename, String key, Map<String, String> argsMap, Locale locale) throws IllegalArgumentException;
    /**
     * The positional overloads declare no exception, while the whole-file getters declare
     * FileNotFoundException.
     */
    public abstract String getXMLMessage(String filepath, String filename, String key, Locale locale, String... args);
    public abstract Element getXMLElement(String path, String filename, Locale locale) throws FileNotFoundException;
    public abstract Document getXMLDocument(String path, String filename, Locale locale) throws FileNotFoundException;
    public abstract Element getXMLMessageElement(String filepath, String filename, String key, Locale locale);
    public abstract Element getXMLMessageElement(String filepath, String filename, String key, Map<String, String> argsMap, Locale locale);
    public abstract Element getXMLMessageElement(String filepath, String filename, String key, Locale locale, String... args);
    public abstract void reset();
}
