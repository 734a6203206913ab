package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.transform.JDOMSource;
import org.jdom.xpath.XPath;

/**
 * This class tracks localization files for each DocuShare application.
 * <P>
 * Each application is supplied in a JAR file under the DocuShare directory.  Each application's
 * JAR file contains one (or more) message files.  The DocuShare version of the message file format
 * uses DocuShare's ds: namespace.
 * <P>
 * The standard file format is as follows:<br>
 * Root Element: <b>labels</b> with attribute "language" = (the language for the whole file).<br>
 * Elements: <b>label</b> with a unique attribute named "key".  The text of a label is the translation
 * for the key.  The text may be markup information.
 * <P>
 * Here is an example of a standard labels xml file.
 * <P>
 * <pre>
 * &lt;labels language="en_US"&gt;
 *    &lt;label key="abool"&gt;The words &lt;b&gt;Big Money&lt;/b&gt; are bold.&lt;/label&gt;
 *    &lt;label key="acool"&gt;The whole &lt;b&gt;Shebang&lt;b&gt; is Bold.&lt;/label&gt;
 * &lt;/labels&gt;
 * </pre>
 * <P>
 * The locale is a standard Java locale string of the form
 * <br><b>{language}{_country}{_variant}</b><br>
 * and is added to the message file name after an underscore.  When looking for labels, the code starts
 * with the full locale, then tries the language only, then the default locale.
 * <P>
 * The location for these files is the messages/appl directory under the install directory.  When
 * first created, this class looks at the jar files in this directory and looks in each
 * file for a message file to use.
 * <p>
 * To identify the files, each JAR file has the com-xerox-docushare-messages-locale
 * attribute in one (and only one) entry in the jar file.
 */
public class ApplicationMessageDB {
    /**
     * The install directory root.  This is used to locate the messages directory
     */
    private static final String home;
    static {
        // The install directory comes from the com.cymelia.docushare.install system property and is
        // read once at class load.
        File httpdHome = new File(System.getProperty("com.cymelia.docushare.install"));
        home = httpdHome.getAbsolutePath();
    }

    /**
     * The singleton instance for this code.
     */
    private static ApplicationMessageDB applMessageDB = null;
    /**
     * The cache for the JAR files.  In this case, the value is another hash from locale to JarFile,
     * to point to the correct file.
     */
    private static HashMap jarCache = new HashMap();

    /**
     * The DOM instances cache for the jar files.  This is a cache of the parsed information
     * from the jar files.  It is a HashMap of hash maps, keyed by the base message file name.
     * The inner maps are keyed by locale, and their values are DOM documents.  When there is a cache miss
     * for the DOM, it is parsed to get the document.
     */    
    private static HashMap domCache = new HashMap();

    /**
     * A cache for the base (root file name) for each application.  The key for the cache is the
     * keyword for the application.  The value is the base name.
     */
    private static HashMap fileNameCache = new HashMap();

    /**
     * Constructor.  This scans all the JAR files in the application directory, but does not parse the labels.
     */
    private ApplicationMessageDB()
        throws IOException {
        init();
    }

    /**
     * Get the singleton instance of this code.  If one does not exist, it creates a new one.
     */
    public static ApplicationMessageDB getInstance()
        throws IOException {
        // Not synchronized: concurrent first calls may each build an instance and scan the jars,
        // and the last assignment wins.
        if (applMessageDB == null) {
            // This may be messy, but is rare and quick
            applMessageDB = new ApplicationMessageDB();
        }
        return applMessageDB;
    }

    /**
     * This is called when a new file is added to the messages/appl directory.
     * It scans the jar file and adds the appropriate entries.  This is separated from the doJarFile method
     * because this one must lock the cache entries, and not all calls to doJarFile should do that
     */
    public void addApplicationEntries(File jarFile, String applicationName)
        throws IOException {
        synchronized(jarCache) {
            doJarFile(jarFile, applicationName);
        }
    }

    /**
     * Get the message file for a user based on the user's locale.  This attempts several alternative
     * locales, moving from most specific to least specific.
     *
     * @param applicationName The name of the application.
     * @param locale The user's locale, which might not match, so the default locale may be used instead
     */
    public JDOMSource getLabels(String applicationName, Locale locale)
        throws IOException, JDOMException {

        // The application name is mapped to its base file name; an unknown name yields a null base
        // name, for which getLabelsDOM finds no labels.
        String baseMessageFileName = (String)fileNameCache.get(applicationName);

        Document labelsDocument = getLabelsDOM(baseMessageFileName, locale);

        return new JDOMSource(labelsDocument);
    }

    /**
     * Get the message file for a user based on the user's locale.  This attempts several alternative
     * locales, moving from most specific to least specific.
     *
     * @param applicationName The name of the application.
     * @param locale The user's locale, which might not match, so the default locale may be used instead
     */
    public Document getLabelsXML(String applicationName, Locale locale)
        throws IOException, JDOMException {

        String baseMessageFileName = (String)fileNameCache.get(applicationName);

        Document labelsDocument = getLabelsDOM(baseMessageFileName, locale);

        return labelsDocument;
    }

    /**
     * Get a message from an application.
     *
     * @param applicationName The name of the application.
     * @param locale The user's locale, which might not match, so the default locale may be used instead
     * @param key The message key; the tag key.
     */
    public String getMessage(String applicationName, Locale locale, String key)
        throws IOException, JDOMException {

        // Get the message file name.  This is a base file name.
        String baseMessageFileName = (String)fileNameCache.get(applicationName);
        // An application with no message file returns the key itself as the message.
        if (baseMessageFileName == null) {
            return key;
        }
        
        Document labelsDocument = getLabelsDOM(baseMessageFileName, locale);
        String xpath = "/ds:labels/ds:label[@key=$key]";
        XPath keyXPath = XPath.newInstance(xpath);                        
        keyXPath.addNamespace("ds", "http://www.cymelia.com/2006/dsbu/docushare");
        // The key is bound as a variable so that quotes in it do not alter the expression
        keyXPath.setVariable("key", String.valueOf(key));
        // A missing label also returns the key, so callers always get some text back.
        Element e = (Element)keyXPath.selectSingleNode(labelsDocument);
        if (e == null) {
            return key;
        }

        // The label's content is serialized as markup, since label text may contain elements.
        String message = JDOMUtil.jdomOutputElementContentString(e);
        return message;
    }

    /**
     * Get the message file name (String) from an application name.
     *
     * @param applicationName The name of the application.
     */
    public String getMessageFilename(String applicationName) {
        return (String)fileNameCache.get(applicationName);
    }
    
    /**
     * Get a DOM document for an application.  This could be a message file, most commonly the labels.xml file
     * for an application.  It asks for a specific base file name, and goes through each possible locale
     * file.
     *
     * @param baseMessageFileName - the root file name of the application message file.
     * @param locale - the locale to use initially, even though there may be less exact matches.
     */
    private Document getLabelsDOM(String baseMessageFileName, Locale locale)
        throws IOException, JDOMException {
        
        Document labelsDocument = null;
        // An application that was never registered has no message file.
        if (baseMessageFileName == null) {
            return null;
        }
        // The whole lookup, parse and store runs under the domCache lock, so every read of the
        // shared maps is guarded and a missing document is loaded only once.
        synchronized(domCache) {
            HashMap allLocales = (HashMap)domCache.get(baseMessageFileName);
            if (allLocales != null) {
                labelsDocument = (Document)allLocales.get(locale.toString());
            }
            if (labelsDocument == null) {
                labelsDocument = retrieveFromJar(baseMessageFileName, locale);
                if (labelsDocument == null) {
                    // A miss in every fallback locale is not cached, so each later call
                    // searches the jars again.
                    return null;
                }
                if (allLocales == null) {
                    allLocales = new HashMap();
                    domCache.put(baseMessageFileName, allLocales);
                }
                // The document is cached under the requested locale even when a fallback
                // locale supplied it, so the next request for that locale skips the search.
                allLocales.put(locale.toString(), labelsDocument);
            }
        }
        return labelsDocument;
    }

    /**
     * Get the labels file from the jar file, based on the locale.  Try the most specific locale first,
     * then try the more generic (language only) locale, then try the server's default locale.
     * <p>
     * In general, this is not highly efficient.  However, we expect the cache to take care of things for
     * most of the calls.
     */
    private Document retrieveFromJar(String baseMessageFileName, Locale locale)
        throws IOException, JDOMException {

        // A base name without a dot gets .xml; for base msg/labels.xml and locale fr_CA the first
        // try is msg/labels_fr_CA.xml.
        String extension = ".xml";
        String baseMessageNoExtension = baseMessageFileName;
        int dotIndex = baseMessageFileName.lastIndexOf(".");
        if (dotIndex != -1) {
            extension = baseMessageFileName.substring(dotIndex);
            baseMessageNoExtension = baseMessageFileName.substring(0, dotIndex);
        }
                
        String filename = baseMessageNoExtension + "_" + locale.toString() + extension;

        InputStream inputStream = null;
        HashMap allLocales = (HashMap)jarCache.get(baseMessageFileName);
        // The jar cache must already hold an entry for this base name, which doJarFile creates
        // when it finds locale files.
        JarFile localeJar = (JarFile)allLocales.get(locale.toString());
        Document labelsDocument;
        if (localeJar != null) {
            inputStream = localeJar.getInputStream(localeJar.getEntry(filename));
        } else {
            // Look for one with the same language and an ANY country code
            Locale languageLocale = new Locale(locale.getLanguage());
            filename = baseMessageNoExtension + "_" + languageLocale.toString() + extension;
            localeJar = (JarFile)allLocales.get(languageLocale.toString());
            if (localeJar != null) {
                inputStream = localeJar.getInputStream(localeJar.getEntry(filename));
            } else {
                // Fall back to the server's default locale
                Locale defaultLocale = MessageDB.getDefaultLocale();
                filename = baseMessageNoExtension + "_" + defaultLocale.toString() + extension;
                localeJar = (JarFile)allLocales.get(defaultLocale.toString());
                if (localeJar == null) {
                    return null;
                }
                inputStream = localeJar.getInputStream(localeJar.getEntry(filename));
            }
        }
        labelsDocument = getDocument(inputStream);
        return labelsDocument;
    }

    /**
     * Parse the input stream into a DOM.
     */
    private Document getDocument(InputStream inputStream)
      throws JDOMException, IOException {
        // parse it, without loading external entities
        SAXBuilder builder = new SAXBuilder();
        // External general and parameter entities are not loaded while parsing the labels files.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(inputStream);
        return document;
    }

    /**
     * Scan a JAR file in the messages/appl directory and extract the information from it.
     * If a jar file has more than one messages file with the attribute, one will be picked
     * as correct and returned.  This does not need to worry about synchronization.  It is
     * assumed that the caller will do that.  Each file per locale that is found is stored into
     * a second level cache.
     */
    private void doJarFile(File jFile, String applicationName)
        throws IOException {

        // First pass over the jar file is to find the name of the files
        String messageFileName = findLabelsFromJar(jFile);
        if (messageFileName == null) {
            return;
        }

        // find the base name of the message file, so that we can match the other files
        int dotIndex = messageFileName.lastIndexOf(".");
        int slashIndex = messageFileName.lastIndexOf("/");
        int underscoreIndex = messageFileName.indexOf("_", slashIndex);        
        String baseMessageFileName = (underscoreIndex == -1) ?
                messageFileName :
                messageFileName.substring(0, underscoreIndex) + messageFileName.substring(dotIndex);

        // Jars scanned at startup pass a null name, so they fill only the jar cache; the
        // application-name mapping comes from addApplicationEntries.
        if (applicationName != null) {
            fileNameCache.put(applicationName, baseMessageFileName);
        }

        // The JarFile stays open because the jar cache holds it for later reads of locale entries.
        JarFile jarFile = new JarFile(jFile);
        Enumeration entriesEnum = jarFile.entries();
        while(entriesEnum.hasMoreElements()) {
            JarEntry jarEntry = (JarEntry)entriesEnum.nextElement();
            String locale = getLocaleFromFileName(baseMessageFileName, jarEntry.getName());
            if (locale == null)  {
                continue;
            }
            HashMap localeMap = (HashMap)jarCache.get(baseMessageFileName);
            if (localeMap == null) {
                localeMap = new HashMap();
                jarCache.put(baseMessageFileName, localeMap);
            }
            // A later jar with the same base name and locale replaces the earlier one in the
            // cache.
            localeMap.put(locale, jarFile);
        }
    }
    
    /**
     * Look at a JAR file, and find the entry that has the attribute "com-xerox-docushare-messages-locale".
     * The name of that entry is returned.
     */
    private String findLabelsFromJar(File jFile)
        throws IOException {
        String attributeFileName = null;
        JarFile jarFile = new JarFile(jFile);
        Enumeration entriesEnum = jarFile.entries();
        while(entriesEnum.hasMoreElements()) {
            JarEntry jarEntry = (JarEntry)entriesEnum.nextElement();
            Attributes attrs = jarEntry.getAttributes();
            if (attrs != null) {
                String attrVal = attrs.getValue("com-xerox-docushare-messages-locale");
                if ((attrVal != null) &&
                    (attrVal.length() > 0)) {
                    attributeFileName = jarEntry.getName();
                    // Only the first entry carrying a non-empty locale attribute is used.
                    break;
                }
            }
        }
        return attributeFileName;
    }

    /**
     * Determine if a particular file name (based on the jar path) is for a particular
     * base message file name.  If it is, then we return the locale of the file.
     * Otherwise, we return null.
     *
     * @param baseMessageFileName The base message file name
     * @param nameToCheck  The jar path name to check if it is based on the message.
     * @return If false, then null.  Otherwise, it is the locale of the file.
     */
    private String getLocaleFromFileName(String baseMessageFileName, String nameToCheck) {
        // The locale is the text between the first underscore after the last slash and the last
        // dot: msg/labels_en_US.xml gives en_US.
        int dotIndex = nameToCheck.lastIndexOf(".");
        int slashIndex = nameToCheck.lastIndexOf("/");
        int underscoreIndex = nameToCheck.indexOf("_", slashIndex);
        String checkBaseMessageFileName = (underscoreIndex == -1) ?
                nameToCheck :
                nameToCheck.substring(0, underscoreIndex) + nameToCheck.substring(dotIndex);
        if (baseMessageFileName.equals(checkBaseMessageFileName)) {
            // If the underscore index is -1, then this is not really a locale.
            if (underscoreIndex == -1) {
                return null;
            } else {
                return nameToCheck.substring(underscoreIndex + 1, dotIndex);
            }
        } else {
            return null;
        }
    }

    /**
     * Locate the files in the messages/appl directory and scan each of them.
     */
    private void init()
        throws IOException {

        String messageDir = home + "/messages/appl";
        File allMessagesDir = new File(messageDir);
        class FindLabelsFiles implements FilenameFilter {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        }

        // listFiles returns null when the directory is missing or unreadable; then no labels are
        // registered.
        File files[] = allMessagesDir.listFiles(new FindLabelsFiles());
        if (files == null) {
            return;
        }
        for (int i=0; i<files.length; i++) {
            synchronized(jarCache) {
                doJarFile(files[i], null);
            }
        }
    }
}
