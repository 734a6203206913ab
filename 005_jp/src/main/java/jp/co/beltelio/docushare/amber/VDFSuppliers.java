package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.util.GenericUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class localizes the supplier information needed to find <install>/lib/applications
 * jar files and then their META-INF/MANIFEST files for our extension attribute,
 *  and finds file prefix/jar file URL pairs.
 */
public class VDFSuppliers {

    /*Identify the install directory*/
    final static String home = (new File (System.getProperty("com.cymelia.docushare.install"))).getAbsolutePath();

    /**
     * Finds URLs for all the application jars in the <install>/lib/applications directory
     * Finds the entries in the com-xerox-docushare-vdfSupplier
     * attribute of each application jar file.
     * Makes jar URLs to reference them.
     * For the first entry of a jar's vdfSupplier attribute, makes a
     * map entry with its prefix string as the key and the jar URL as the
     * value.
     * @return a Map whose keys are prefix names and whose values are URL
     * references to the associated jars for that prefix key.
     */
    public static Map /*String, URL*/ getApplicationJarURLs() throws DSWebSystemException {

        // The directory is kept in a final local so the filter below can compare it by reference
        // with the directory passed to accept().
        final File /*File*/ applicationJarDirectory = new File (home + "/lib/applications");

    // Create a filter to just find application jars 
    class findApplicationFiles implements FilenameFilter {
        /**
         * listFiles passes this same File object as dir, so the identity test holds for every
         * entry; only names ending in ".jar", in any case, are kept.
         */
        public boolean accept (File dir, String name) {
            if ((dir == applicationJarDirectory) && name.toLowerCase().endsWith(".jar"))
                return true;
            else
                return false;
        }
        }
    // listFiles returns null if the directory does not exist or cannot be read, which is reported
    // below as a system exception.
    File[] applicationJarFileNames =
            applicationJarDirectory.listFiles (new findApplicationFiles());

        HashMap jarURLs = new HashMap();

        try {
        if (applicationJarFileNames == null)
            throw new FileNotFoundException(applicationJarDirectory.getPath());
        for (int i = 0; i < applicationJarFileNames.length; i++) {

            Set /*String*/ classes = new HashSet();
            // The set is filled with the entries of the vdfSupplier manifest attribute; a jar
            // without the attribute leaves it empty and is skipped.
            classes = GenericUtil.readManifest (applicationJarFileNames[i],
                    "com-xerox-docushare-vdfSupplier", classes, false);

            if (!(classes.isEmpty())) {
                // each individual jar, make a URL and associate
                // it with a prefix
            URL currJarURL = new URL ("jar:" + applicationJarFileNames[i].toURL()
                    + "!/");

            // A HashSet has no set order, so which entry comes first is not fixed when a jar lists
            // several.
            Iterator iter = classes.iterator(); /*only the first extension attribute entry is used*/
            String entry = (String)iter.next();
            /*entry is of the form prefix/CollectionName*/
            int slashIndex = entry.lastIndexOf("/");
            // For old-style VDFs, the prefix is missing
            // so give a 'prefix' of ""
            String vdfPrefix = (slashIndex == -1 ? "" : entry.substring (0, slashIndex));

        // If two jars yield the same prefix, the jar read later replaces the earlier one.
        jarURLs.put (vdfPrefix, currJarURL); /*Associated*/
            } // if we have something to match a prefix with
        } // for each jar file
        return jarURLs;
    //The caller is expected to search the VDF files for collections themselves
    } catch (FileNotFoundException fnf) {
            throw new DSWebSystemException(fnf.getMessage(), fnf);
        } catch (MalformedURLException m) {
            throw new DSWebSystemException(m.getMessage(), m);
        } catch (IOException ioe) {
            throw new DSWebSystemException(ioe.getMessage(), ioe);
        }

        }

    }
