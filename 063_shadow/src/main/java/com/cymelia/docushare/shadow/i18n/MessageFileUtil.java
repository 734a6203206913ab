package com.cymelia.docushare.shadow.i18n;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Interface for XML file utilities based on the user's Request Locale, including
 * parsing Message XML file elements.
 * 
 * The following parameters are common to all methods.
 * 
 * @param filePath
 *          String holding the path to the message file.  Typically a Java class path.
 * 
 * @param subdir
 *          String holding subdirectory (typically 'l10nassets', 'translations', etc.), or null for 'l10nassets'. 
 * 
 * @param filename
 *          String holding the resource file name.
 * 
 */
public interface MessageFileUtil {
    /**
     * This method will return the XML Message String versions fetched from the URL of
     * the closest matching language pack for the Request Locale if it exists and null if it does not exist.
     * The exact ordering of search is:  (1) Matching locale, (2) Matching language/country without specified
     * variant (only exact match is allowed), (3) Matching language (only exact match is allowed).
     * 
     * @param messageKey   the key for the message desired
     * 
     * @return the String version of the Message if it exists and null 
     *         if no such language key exists.
     */
    public String getXMLMessageIfExists(String filePath, String subdir, String messageKey) throws IllegalArgumentException;
    
    /**
     * This method will return the XML Message String versions fetched from the URL of
     * the closest matching language pack for the Request Locale. The exact
     * ordering of search is:  (1) Matching locale, (2) Matching language/country without specified
     * variant (only exact match is allowed), (3) Matching language (only exact match is allowed).
     * 
     * @param messageKey   the key for the message desired
     * 
     * @return the String version of the Message if it exists and null 
     *         if no such language key exists.
     * 
     * @throws an IllegalArgumentException if the specified key does not exist.
     */
    public String getXMLMessage(String filePath, String subdir, String messageKey) throws IllegalArgumentException;
    
    /**
     * This method will return the Localized XML Property String fetched from the URL of
     * the closest matching language pack for the Request Locale with parameters specified by paramValueTable applied. 
     * The exact ordering of search is:  (1) Matching locale, (2) Matching language/country without specified
     * variant (only exact match is allowed), (3) Matching language (only exact match is allowed).
     * 
     * @param messageKey   the key for the message desired
     * 
     * @param paramValueTable  a table of key:value pairs, where key corresponds to the formal parameter places
     *                         coded in the XML message by {KEY}.
     * 
     * @return the String version of the Message including parameter substitutions for {key} entries if it exists and null 
     *         if no such language key exists.
     * 
     * @throws an IllegalArgumentException if a declared message parameter does not have a data value.
     */
    public String getXMLMessage(String filePath, String subdir, String messageKey, Map<String, String> paramValueTable) throws IllegalArgumentException;
    
    /**
     * This method will return the Localized XML Property String fetched from the URL of
     * the closest matching language pack for the Request Locale with parameters specified by paramValuePairs applied. 
     * The order and number of paramValuePairs must match the order and number of parameters declared in the message
     * (if any).  The formal parameter name is irrelevant.  The exact ordering of search is:  (1) Matching locale, (2) Matching language/country without specified
     * variant (only exact match is allowed), (3) Matching language (only exact match is allowed).
     * 
     * @param messageKey   the key for the message desired
     * 
     * @param paramValuePairs    A variable length list of key:value pairs for declared parameters, even though the formal name of the parameter is irrelevant.
     * 
     * @return the String version of the Message including parameter substitutions for {key} entries if it exists and null 
     *         if no such language key exists.
     * 
     */
    public String getXMLMessage(String filePath, String subdir, String messageKey, String... paramValuePairs);
    
    /**
     * Obtain the Message Document for the closest matching language pack for the Request Locale.
     * 
     * @return the Document representing the the contents of the Message File.
     * 
     * @throws an IllegalArgumentException if the Message File does not exist or has illegal XML content.
     */
    public Document getXMLDocument(String filePath, String subdir) throws FileNotFoundException;
    
    /**
     * Obtain the Message Element for the closest matching language pack for the Request Locale.
     * 
     * @return the XML Element representing the the message file.
     * 
     * @throws an IllegalArgumentException if the Message File does not exist or has illegal XML content.
     */
    public Element getXMLElement(String filePath, String subdir) throws FileNotFoundException;

    /**
     * Obtain the timestamp for the last modification date of the closest matching language pack for
     * the Request Locale.
     * 
     * @return the timestamp for the last modification if any or null otherwise.
     * 
     * @throws an IllegalArgumentException if the Message File has an illegal URL associated with it.
     */
    public Date getLastModified(String filePath, String subdir) throws FileNotFoundException;

    /**
     * Element counterparts of getXMLMessage, returning the message element instead of its string.
     */
    public Element getXMLMessageElement(String filePath, String subdir, String messageKey);
    
    public Element getXMLMessageElement(String filePath, String subdir, String messageKey, Map<String, String> paramValueTable);
    
    public Element getXMLMessageElement(String filePath, String subdir, String messageKey, String... paramValuePairs);
}
