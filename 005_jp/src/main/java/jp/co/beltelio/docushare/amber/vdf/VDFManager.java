/*
 * Finds a VDF by name and locale in a locale directory, the base directory or a registered jar,
 * then parses it and caches the result per locale and name. The public lookup passes up to three
 * locale strings to the private lookup: the full locale, then the language alone, then MessageDB's
 * default locale. The private lookup returns a cached VDF at once unless dynamic update is on.
 * With dynamic update on, it finds the source again and re-parses only when the modification time
 * has changed. Jar entries are probed through findVDFInJar, which gives a nonzero time only when
 * the entry can be opened.
 */
package jp.co.beltelio.docushare.amber.vdf;

import com.cymelia.docushare.amber.util.MessageDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

public class VDFManager {

    /**
     * Keys have the form "locName:vdfName", for example "ja_JP:home". Each get, put and remove is
     * guarded by synchronizing on this map itself.
     */
    private Map<String, VDF> cache;
    private File basePath;
    /**
     * Relative subdirectories, tried in array order; the first one that holds the file wins.
     */
    private String[] searchPaths;
    // if true, we check for VDF modifications before returning a VDF
    private boolean dynamicVdfUpdate;

    /**
     * Creates a new instance of VDFManager.
     *
     * @param basePath The path to where the XVDF XML files reside.
     * @param searchPaths A String array of paths into which to search for VDF's.
     */
    public VDFManager(File basePath, String[] searchPaths) {

        cache = new HashMap<String, VDF>();
        this.basePath = basePath;
        this.searchPaths = searchPaths;

    }

    /**
     * Maps a VDF root prefix inside a jar to that jar's URL. The iteration order of this HashMap
     * decides which jar is probed first.
     */
    private Map jarURLs = new HashMap();
    /**
     * Adds jars
     * @param jarURLs Map of vdf root to URL (to jar)
     */
    public void addJars(Map jarURLs) {
        if (jarURLs == null || jarURLs.isEmpty()) {
            return;
        }
        Iterator iter = jarURLs.keySet().iterator();
        while (iter.hasNext()) {
            String vdfPrefix = (String) iter.next();
            // A prefix that is already present has its earlier URL replaced.
            this.jarURLs.put(vdfPrefix, jarURLs.get(vdfPrefix));   
        }
    }

    /**
     * Adds jar
     * @param jarURL URL of jar containing VDFs
     * @param vdfPrefix VDF root directory in jar
     */
    public void addJars(URL jarURL, String vdfPrefix) {
        jarURLs.put(vdfPrefix, jarURL);   
    }
    
    /**
     * Returns null when basePath is null or when no candidate locale yields a VDF. The locale must
     * be non-null, since toString is called on it.
     */
    public VDF lookup(String vdfName, Locale locale) throws VDFException, DSWebException {

        if (basePath != null) {
            // For ja_JP with a different default, the strings tried are "ja_JP", then "ja", then
            // the default's string. When the locale equals the default, only this first attempt
            // runs.
            VDF vdf = lookup(vdfName, locale.toString(), locale);
            Locale defaultLocale = MessageDB.getDefaultLocale();
            if (!locale.equals(defaultLocale)) {

                // try for locale matching only the language
                if (vdf == null && locale.getCountry().length() > 0)
                    vdf = lookup(vdfName, locale.getLanguage(), locale);

                // last-ditch attempt to load the correct vdf
                if (vdf == null && (locale = defaultLocale) != null)
                    vdf = lookup(vdfName, locale.toString(), locale);
            }   

            if (vdf != null) {
                return vdf;
            }
        }
        return null;
    }

    private VDF lookup(String vdfName, String locName, Locale locale) throws VDFException, DSWebException {

        // The locale string comes first, so each fallback locale gets its own cache entry.
        String key = locName + ":" + vdfName;
        VDF vdf;

        synchronized (cache) {
            vdf = cache.get(key);
        }

        // Without dynamic update, a cache hit skips all file and jar access.
        if (vdf != null && !dynamicVdfUpdate) {
            return vdf;
        }

        long mostRecentTime = 0L;
        String vdfExt = ".vdf";
        String fullVDFName = vdfName + vdfExt;

        Object found = null;

        File baseDir =  new File(basePath.getAbsolutePath());
        File localeDir = new File(basePath, locName);

        // All searching, including the jar search, happens only when the locale directory exists.
        // Otherwise control falls through to the removal of any cached entry, and null is
        // returned.
        if (localeDir.isDirectory()) {
            for (int i = 0; i < searchPaths.length; i++) {
                // For each search path, the file under the locale directory is preferred. The same
                // search path under the base directory is tried before moving on to the next
                // search path.
                File searchDir = new File(localeDir, searchPaths[i]);
                File file = new File(searchDir, fullVDFName);
                if (!file.exists()) {
                    // fall back to the non-localized directory
                    searchDir = new File(baseDir, searchPaths[i]);
                    file = new File(searchDir, fullVDFName);                    
                    if (!file.exists()) {
                        continue;
                    }
                }
                
                // Recorded so it can be compared with the cached VDF's lastModified below.
                mostRecentTime = file.lastModified();
                found = file;
                break;
            }

            if (found == null && !jarURLs.isEmpty()) {

                // look for VDF in a jar at "vdfPrefix/locale/fullVDFName"
                Iterator iter = jarURLs.keySet().iterator();
                while (iter.hasNext()) {
                    String prefix = (String) iter.next();
                    URL jarURL = (URL) jarURLs.get(prefix);
                    // With prefix "vdf", locName "ja" and name "home" this gives
                    // "vdf/ja/home.vdf", resolved against the jar URL; the fallback is
                    // "vdf/home.vdf".
                    String jarVDFName = prefix + "/" + locName + "/" + fullVDFName;
                    try {
                        URL vdfJarURL = new URL(jarURL, jarVDFName);
                        long jarModified = findVDFInJar(vdfJarURL);
                        // Zero means the entry was not found, or that no modification time was
                        // reported.
                        if (jarModified == 0) {
                            // look for VDF in a jar at "vdfPrefix/fullVDFName"
                            jarVDFName = prefix + "/" + fullVDFName;
                            vdfJarURL = new URL(jarURL, jarVDFName);
                            jarModified = findVDFInJar(vdfJarURL);                   
                        }   // else found VDF at vdfPrefix/locale/fullVDFName                     
                        if (jarModified > 0) {
                            found = vdfJarURL;
                            mostRecentTime = jarModified;
                            break;
                        }
                    } catch (MalformedURLException me) {
                        throw new DSWebSystemException(me);
                    }                    
                }
            }
            
            if (found != null) {

                // reuse the cached VDF if its modification date is unchanged
                if (vdf == null || vdf.lastModified() != mostRecentTime) {

                    InputStream is = null;
                    try {
                        if (found instanceof File) {
                            is = new FileInputStream((File)found);
                        } else {
                            URL url = (URL) found;
                            URLConnection urlConnection = url.openConnection();
                            // Turning off URLConnection caching makes the read return the jar's
                            // current content.
                            urlConnection.setUseCaches(false);                            
                            is = urlConnection.getInputStream();
                        }
                        
                        // The VDF stores mostRecentTime, and a later dynamic lookup compares
                        // against it.
                        vdf = new VDF(vdfName, is, mostRecentTime, this, locale, new VDFAttributeParser(""));

                    } catch (FileNotFoundException e) {
                        // keep the previously cached VDF, if any

                    } catch (IOException e) {
                        throw new DSWebSystemException(e.getMessage(), e);

                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException ioe) {
                            throw new DSWebSystemException(ioe.getMessage(), ioe);
                        }
                    }

                    synchronized (cache) {
                        // A VDF that is re-parsed replaces the older one under the same key.
                        cache.put(key, vdf);
                    }
                }
                return vdf;
            }
        }

        // VDF was not found; may have been deleted
        if (vdf != null) {
            // Reached with a non-null vdf only when dynamic update is on, because otherwise a
            // cache hit has already returned. The stale entry is dropped so it is not served
            // again.
            synchronized (cache) {
                cache.remove(key);
            }
        }
        return null;

    }

    /**
     * False until this is called; while true, every lookup finds the source again.
     */
    public void setDynamicVdfUpdate(boolean dynamicVdfUpdate) {
        this.dynamicVdfUpdate = dynamicVdfUpdate;
    }

    /**
     * Returns the entry's last-modified time, or 0 when no connection is made or the entry is
     * missing. Opening the input stream is what raises FileNotFoundException for an absent entry,
     * and the stream is closed straight after. Other I/O errors are wrapped in
     * DSWebSystemException.
     */
    private long findVDFInJar(URL vdfJarURL) throws DSWebSystemException {
        long lastModified = 0;
        InputStream is = null;
        try {
            URLConnection urlConnection = vdfJarURL.openConnection();
            if (urlConnection == null) {
                return lastModified;
            }
            urlConnection.setUseCaches(false);
            is = urlConnection.getInputStream();
            lastModified = urlConnection.getLastModified();
        } catch (MalformedURLException m) {
            throw new DSWebSystemException(m);
        } catch (FileNotFoundException fnf) {
            return lastModified;
        } catch (IOException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                throw new DSWebSystemException(ioe.getMessage(), ioe);
            }
        }
        return lastModified;
    }
}
