package com.cymelia.docushare.shadow.i18n;

import java.io.FileNotFoundException;
import java.net.URL;

/**
 * Resolves an asset file for the locale of the current request.
 */
public interface LocalizedAssetFile {
    /**
     * Fetch a localized asset file URL for locale corresponding to the request.
     * 
     * @param filePath
     *          String holding the path to the asset file.  Typically a Java class path.
     * 
     * @param subdir
     *          String holding subdirectory (typically 'l10nassets', 'translations', etc.), or null for 'l10nassets'. 
     * 
     * @param filename
     *          String holding the resource file name.
     * 
     * @return
     *   URL for localized asset file
     */
    public URL getAssetFileURL(String filePath, String subdir, String filename) throws FileNotFoundException;
}
