package com.cymelia.docushare.amber.appl.actionScripts;

import com.cymelia.docushare.amber.util.ApplicationI18N;
import com.cymelia.docushare.common.ApplicationException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Generic utility class for loading and returning XML Document objects,
 * given the specification of a classloader and a filename.
 */
public class ActionXMLUtil {

    private static DSLogger _dscLog = DSLogger.getInstance("Amber");

    /**
     * Generic utility call to return a jdom Document object
     * from a specified classloader/jarfile, without localization.
     */
    public static Document getDocument(String filename, ClassLoader classLoader, String messageDBName) throws ApplicationException {
        return getDocument(filename, classLoader, null, messageDBName);
    }  /* end getDocument */

    /**
     * Locale parameter can be null, if no localization
     * of the Document is desired.  Pass in a Locale
     * to have a localized Document returned.
     */
    public static Document getDocument(String filename, ClassLoader classLoader, Locale locale, String messageDBName) throws ApplicationException {

        // Returns null, not an exception, when the resource cannot be found.
        InputStream inputStream = null;
        Document document = null;

        try {
            inputStream = getInputStream(filename, classLoader);
            if (inputStream != null) {
                SAXBuilder builder = new SAXBuilder();
                document = builder.build(inputStream);
                if (document == null) {
                    // Any failure, including this one, is caught below and rethrown wrapped with a
                    // "CreateActionScripts Error:" prefix.
                    throw new ApplicationException("Content Rules Error: null Document class");
                }
                if (locale != null) {
                    // Localization is skipped when locale is null; messageDBName picks the message
                    // source.
                    document = new ApplicationI18N(messageDBName).localize(document, locale);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ApplicationException("CreateActionScripts Error: " + e.getMessage(), e);
        }
        finally {
            // The stream is always closed here, since the parsed Document no longer needs it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {  }
            }
        }  // end try/catch/finally
      return document;

    } //end getDocument


    /**
     * The caller owns the returned stream and must close it; null means not found.
     */
    public static InputStream getInputStream(String filename, ClassLoader classLoader)
      throws ApplicationException
    {
        InputStream inputStream = null;

        try {

            // If the ACTIONHACKDIR property is set, the file is loaded by its
            // leaf name from that directory instead of from the classloader.
            int lastSlashIndex = filename.lastIndexOf('/');
            String propertyName = "ACTIONHACKDIR";
            String fname = filename.substring((lastSlashIndex+1));
            String dirName = System.getProperty(propertyName);

            if (dirName != null) {

            try {
                inputStream = new FileInputStream(dirName + File.separator + fname);
            }
            catch (FileNotFoundException fnf) {
                _dscLog.debug("Hack load of form failed ( " + dirName + File.separator + fname + " )");
                // A miss in the override directory returns null without falling back to the
                // classloader.
                return null;
            }
          }

          if (null == inputStream) {
              inputStream = classLoader.getResourceAsStream(filename);
          }
          return inputStream;
        }
        catch(Exception e) {
          e.printStackTrace();
          throw new ApplicationException("CreateActionScripts Error: " + e.getMessage(), e);
        }
    } // getInputStream()

} /* end class ActionXMLUtil */
