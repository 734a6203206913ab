/*
 * Builds and indexes ConfigManager objects from every AMBER-INF/configs.xml visible to the context
 * class loader. Each configs.xml gives a name prefix and lists config.xml files by href; each
 * config.xml lists managerClass elements whose text is a class name found in the injected provider
 * map and whose for attribute is an XPath selecting the elements to configure. One manager is
 * created and initialised per selected element, then stored under its name and under every
 * ConfigManager class and interface it belongs to. Parsing runs in the constructor and again in
 * refresh, and the first bad file aborts the parse with an exception.
 */
package com.cymelia.docushare.shadow.application.config;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.DebugJar;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * One instance per injector, so every caller shares the same two index maps.
 */
@Singleton
public class ConfigMasterImpl implements ConfigMaster {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

    private final DebugJar debugJar;

    /**
     * The two map fields are initialised before this body runs even though they are declared below
     * it, and parseConfigs is called last, after every field it reads is assigned.
     */
    @Inject
    ConfigMasterImpl(
            Provider<Map<String, Provider<ConfigManager>>> configManagerFactoryProvider,
            Provider<Set<ConfigReset>> configResetsProvider,
            final @Named ("unscoped") SAXBuilder saxBuilder,
            ResetIDProvider resetIDProvider,
            DebugJar debugJar) {
        this.debugJar = debugJar;
        this.configManagerFactoryProvider = configManagerFactoryProvider;
        this.configResetsProvider = configResetsProvider;
        this.resetIDProvider = resetIDProvider;
        this.saxBuilder = saxBuilder;
        parseConfigs();
    }

    /**
     * Maps each class or interface assignable to ConfigManager, from the concrete class up, to all
     * managers of that kind in parse order.
     */
    private Map<Class<? extends ConfigManager>, Collection<? extends ConfigManager>> configManagersByClass = new HashMap<Class<? extends ConfigManager>, Collection<? extends ConfigManager>>();

    /**
     * Maps a manager name, its path with slashes turned into dots, to all managers with that name;
     * every managerClass in one config.xml gives the same name, as can config files in different
     * jars.
     */
    private Map<String, Collection<? extends ConfigManager>> configManagersByName = new HashMap<String, Collection<? extends ConfigManager>>();

    private final Provider<Map<String, Provider<ConfigManager>>> configManagerFactoryProvider;

    private final Provider<Set<ConfigReset>> configResetsProvider;

    private final ResetIDProvider resetIDProvider;

    private final SAXBuilder saxBuilder;

    @Override
    public synchronized void refresh() {
        // The reset ID changes first; the maps are then cleared and refilled, and only afterwards
        // are the ConfigReset objects reset, so they see the new managers. If parseConfigs throws,
        // the maps stay partly filled and no ConfigReset is reset.
        resetIDProvider.reset();
        configManagersByClass.clear();
        configManagersByName.clear();
        parseConfigs();
        for (ConfigReset r : configResetsProvider.get()) {
            r.reset();
        }
    }

    /*
     * See the Javadoc in the interface methods for the particular method.
     */
    @SuppressWarnings ("unchecked")
    @Override
    public synchronized <T extends ConfigManager> Collection<T> getManagers(Class<T> findManager) {
        // Returns the stored list itself, not a copy; an unknown class gives the shared immutable
        // empty list.
        Collection<T> x = (Collection<T>) configManagersByClass.get(findManager);
        if (x == null) {
            return Collections.<T>emptyList();
        }
        return x;
    }

    @Override
    @SuppressWarnings ("unchecked")
    public synchronized <T extends ConfigManager> T getManager(Class<T> findManager, String name) {
        // Walks the managers under that name in parse order and returns the first one that is a
        // findManager or a subtype. For example, with managers of classes X and Y both named a.b,
        // getManager(Y.class, "a.b") skips X and returns the Y.
        Collection<T> x = (Collection<T>) configManagersByName.get(name);
        if (x != null) {
            for (ConfigManager m : x) {
                if (findManager.isAssignableFrom(m.getClass())) {
                    return findManager.cast(m);
                }
            }
        }
        return null;
    }

    @Override
    public synchronized <T extends ConfigManager> Collection<T> getManagers(Class<T> findManager, String name) {
        // An unknown name gives an immutable empty set; otherwise a new list of the matches, which
        // may be empty.
        Collection<T> x = (Collection<T>) configManagersByName.get(name);
        if (x == null) {
            return Collections.<T>emptySet();
        }
        Collection<T> result = new ArrayList<T>();
        for (ConfigManager m : x) {
            if (findManager.isAssignableFrom(m.getClass())) {
                result.add(findManager.cast(m));
            }
        }
        return result;
    }

    @Override
    public synchronized SortedSet<String> getManagerClassNames() {
        // The TreeSet sorts the names as strings. The class map holds every ancestor type, so
        // interfaces and abstract superclasses appear as well as the classes named in config
        // files.
        SortedSet<String> result = new TreeSet<String>();
        for (Class<? extends ConfigManager> klass : configManagersByClass.keySet()) {
            result.add(klass.getName());
        }
        return result;
    }

    /**
     * Walk through the configs.xml files; for each one, find the names of the
     * config.xml files in it, and parse them.
     */
    private void parseConfigs() {
        // Yields one URL per AMBER-INF/configs.xml the class loader can see, such as one per jar
        // that contains it.
        for (URL configsUrl : new ConfigDocumentUrls()) {
            try {
                Document configs = JDOMUtil.jdomParse(saxBuilder, configsUrl.openStream());
                URL configsBaseUrl = getConfigsBaseUrl(configsUrl, configs);
                String prefix = JDOMUtil.ref(configs, "/configs/@name", null);
                // A missing name attribute stops the whole parse. An empty one is accepted, and
                // calculatePath then uses the subdirectory alone.
                if (prefix == null) {
                    throw new IllegalArgumentException("The configs element in file " + configsUrl
                            + " does not contain the name attribute; you must put one in.");
                }
                for (Attribute configUrlAttr : JDOMUtil.selectAttributes(configs, "/configs/config/@href")) {
                    String configFileRelativePath = configUrlAttr.getValue();
                    // The href is resolved against the configs base URL, so it may be relative to
                    // that base or absolute.
                    URL configFile = new URL(configsBaseUrl, configFileRelativePath);
                    // Example: prefix app and href search/web/config.xml give subdir search/web,
                    // path app/search/web, baseDir base plus search/web/, and manager name
                    // app.search.web. With href config.xml, subdir is empty, the path is app and
                    // baseDir is the configs base.
                    String subdir = noEndSlash(fileDirectoryName(configFileRelativePath));
                    String path = calculatePath(prefix, subdir);
                    // The trailing slash makes URL resolution treat subdir as a directory; without
                    // it, resolving against baseDir would drop its last segment.
                    URL baseDir = subdir.equals("") ? configsBaseUrl : new URL(configsBaseUrl,
                            endsWithSlash(subdir));
                    if (logger.isInfoEnabled()) {
                        logger.info("ConfigMasterImpl.initialize: processing config " + configFile);
                    }
                    parseConfig(configFile, path, baseDir);
                }
            } catch (IOException | JDOMException e) {
                // The first failing file stops the parse, and managers from earlier files stay in
                // the maps.
                throw new WebSystemException("ConfigMasterImpl.initialize: cannot process " + configsUrl, e);
            }
        }
    }

    private void parseConfig(URL configFile, String path, URL baseDir) {
        Document config;
        try {
            config = readConfig(configFile);
        } catch (IOException | JDOMException e) {
            throw new WebSystemException("ConfigMasterImpl.initialize: cannot process " + configFile, e);
        }
        // A null document is skipped without error.
        if (config != null) {
            // Each config.xml needs at least one /config/manager/managerClass element.
            List<Element> managerClassElements = JDOMUtil.selectElements(config, ConfigConstants.MANAGER_CLASS_XPATH);
            if (managerClassElements.isEmpty()) {
                throw new IllegalArgumentException(String.format(
                        "The config.xml file %s does not contain %s; you must put one in.", configFile,
                        ConfigConstants.MANAGER_CLASS_XPATH));
            }
            for (Element managerClassElement : managerClassElements) {
                String name = calculateApplicationName(path);
                String forPath = managerClassElement.getAttributeValue("for");
                List<Element> forElements;
                try {
                    // The XPath runs with the root element as context, so a relative path such as
                    // search selects children of the config root.
                    List<Element> x = XPath.selectNodes(config.getRootElement(), forPath);
                    forElements = x;
                } catch (JDOMException e) {
                    String msg = "The config file %s contains an ill-formed XPath expression '%s' "
                            + "for managerClass %s attribute 'for'";
                    throw new IllegalArgumentException(String.format(msg, configFile, forPath,
                            managerClassElement.getTextTrim()), e);
                }
                String managerClassname = managerClassElement.getTextTrim();
                // Each managerClass must select at least one element, or the parse fails.
                if (forElements.isEmpty()) {
                    String msg = "The config file %s does not contain any elements matching %s for managerClass %s";
                    throw new IllegalArgumentException(String.format(msg, configFile, forPath,
                            managerClassElement.getTextTrim()));
                }
                // One new manager per selected element, each sharing name, path, baseDir and
                // document. Each is indexed once by name and once for every ancestor type.
                for (Element forElement : forElements) {
                    ConfigManager configManager = createManager(name, baseDir, path, configFile, managerClassname,
                            config, forElement);
                    addConfigManagerByName(configManager);
                    for (Class<? extends ConfigManager> klass
                            : calculateSuperclasses(ConfigManager.class, configManager.getClass())) {
                        addConfigManagerByClass(klass, configManager);
                    }
                }
            }
        }
    }

    private void addConfigManagerByClass(Class<? extends ConfigManager> klass, ConfigManager configManager) {
        // The list is created on first use of a key. The cast holds because every value in this
        // map is an ArrayList of ConfigManager created here.
        Collection<ConfigManager> collection = (Collection<ConfigManager>) configManagersByClass.get(klass);
        if (collection == null) {
            collection = new ArrayList<ConfigManager>();
            configManagersByClass.put(klass, collection);
        }
        collection.add(configManager);
    }

    private void addConfigManagerByName(ConfigManager configManager) {
        String name = configManager.getName();
        // The same create-on-first-use rule as addConfigManagerByClass, keyed by the name the
        // manager got in init.
        Collection<ConfigManager> collection = (Collection<ConfigManager>) configManagersByName.get(name);
        if (collection == null) {
            collection = new ArrayList<ConfigManager>();
            configManagersByName.put(name, collection);
        }
        collection.add(configManager);
    }

    private String calculateApplicationName(String path) {
        // Example: path app/search/web gives name app.search.web.
        return path.replace("/", ".");
    }

    private String fileDirectoryName(String configFilePath) {
        int i = configFilePath.lastIndexOf('/');
        if (i == -1) {
            return "";
        }
        return configFilePath.substring(0, i);
    }

    private String calculatePath(String prefix, String hrefAttr) {
        // Examples: an empty prefix with a gives a; app with an empty subdir gives app; app with
        // /a or with a gives app/a.
        if (prefix.isEmpty()) {
            return hrefAttr;
        }
        if (hrefAttr.isEmpty()) {
            return prefix;
        }
        return hrefAttr.startsWith("/") ? prefix + hrefAttr : prefix + "/" + hrefAttr;
    }

    /**
     * Calculate the set of superclasses of leafClass that are assignable to k.
     * Includes the interface classes.
     *
     * @param k
     * @param leafClass
     * @return the classes and interfaces found
     */
    private <K> Collection<Class<? extends K>> calculateSuperclasses(Class<K> k,
            Class<? extends K> leafClass) {
        // The HashSet keeps a type reached by several routes only once, and the result has no set
        // order. Example: Foo extends BaseConfigManager and implements SearchConfig, which extends
        // ConfigManager; the result is Foo, BaseConfigManager, SearchConfig and ConfigManager, but
        // not Object.
        Set<Class<? extends K>> classes = new HashSet<Class<? extends K>>();
        addInterfaces(k, leafClass, classes);
        addConcreteClasses(k, leafClass, classes);
        return classes;
    }

    private <K> void addInterfaces(Class<K> k, Class<? extends K> leafClass, Set<Class<? extends K>> classes) {
        // Concrete classes are never added in this method, so the check only prunes interfaces
        // already visited.
        if (classes.contains(leafClass)) {
            return;
        }
        if (leafClass.isInterface()) {
            classes.add(leafClass);
        }
        // Recursion stops at k, and the branches below only follow types assignable to k, so
        // interfaces that k extends are never collected.
        if (leafClass == k) {
            return;
        }
        for (Class<?> iclass : leafClass.getInterfaces()) {
            if (k.isAssignableFrom(iclass)) {
                addInterfaces(k, iclass.asSubclass(k), classes);
            }
        }
        Class<?> sclass = leafClass.getSuperclass();
        if (sclass != null && k.isAssignableFrom(sclass)) {
            addInterfaces(k, sclass.asSubclass(k), classes);
        }
    }

    private <K> void addConcreteClasses(Class<K> k, Class<? extends K> leafClass,
            Collection<Class<? extends K>> classes) {
        // Walks up from leafClass and stops at the first superclass not assignable to k, such as
        // Object.
        for (Class<?> x = leafClass; x != null && k.isAssignableFrom(x); x = x.getSuperclass()) {
            classes.add(x.asSubclass(k));
        }
    }

    private ConfigManager createManager(String name, URL baseDir, String path, URL configFile,
            String classname,
            Document config,
            Element element) {
        // Only class names present as keys in the injected provider map can appear in config
        // files; ConfigManagerBinder.def is one way to add a key, under the fully qualified name.
        ConfigManager manager = forClass(classname);
        if (manager == null) {
            throw new IllegalArgumentException("ConfigMasterImpl: unknown ConfigManager classname " + classname
                    + " in "
                    + configFile);
        }
        // init runs before the manager is indexed, so an indexed manager always has its values
        // set.
        manager.init(name, baseDir, path, config, element);
        return manager;
    }

    /**
     * Get the Base URL (the URL for the root of the files) of the configs.
     *
     * @param configsUrl
     * @param configs
     * @return
     * @throws MalformedURLException
     */
    private URL getConfigsBaseUrl(URL configsUrl, Document configs) throws MalformedURLException {
        // Without the debug jar flag the base comes from xml:base. With it, sourceDirectory is
        // used only when it parses as a file URI naming an existing path; otherwise xml:base is
        // used.
        boolean isDebugJar = debugJar.isDebugJar();
        // Use the xml:base attribute for the base. If debug jar is
        // set, then prefer @sourceDirectory
        String xpath = "/configs/@xml:base";

        if (isDebugJar) {
            String sourcepath = JDOMUtil.ref(configs, "/configs/@sourceDirectory", "");
            try {
                // A relative or non-file URI makes the File constructor throw
                // IllegalArgumentException, which falls back to the jar below.
                URI pathuri = new URI(sourcepath);
                if (new File(pathuri).exists()) {
                    // The source directory exists - load from source
                    xpath = "/configs/@sourceDirectory";
                } else {
                    if (logger.isInfoEnabled()) {
                        logger.info(String.format("%s set; BUT directory %s does NOT EXISTS, loading from JARFILE",
                            "com.cymelia.docushare.shadow.debugjar", pathuri.toString()));
                    }
                }
            } catch (URISyntaxException | IllegalArgumentException ex) {
                if (logger.isInfoEnabled()) {
                    logger.info(String.format("%s set; BUT directory uri %s is INVALID, loading from JARFILE",
                            "com.cymelia.docushare.shadow.debugjar", sourcepath));
                }
            }
        }

        // A missing attribute leaves configsBase empty. A non-empty value gets a trailing slash so
        // that hrefs resolve inside it; for example, conf with configs.xml at
        // file:/x/AMBER-INF/configs.xml gives file:/x/AMBER-INF/conf/.
        String configsBase = JDOMUtil.ref(configs, xpath, "");
        if (!configsBase.equals("")) {
            configsBase = endsWithSlash(configsBase);
        }
        if (isDebugJar && logger.isInfoEnabled()) {
            if (logger.isInfoEnabled()) {
                logger.info(String.format("%s set; ignoring JAR file contents and loading from %s",
                        "com.cymelia.docushare.shadow.debugjar", configsBase));
            }
        }
        return new URL(configsUrl, configsBase);
    }

    private ConfigManager forClass(String classname) {
        // The map is fetched from its provider on each call. A missing key returns null, which
        // createManager reports with the config file name. Whether get returns a new instance
        // depends on how that class is scoped.
        Provider<ConfigManager> configManagerProvider = configManagerFactoryProvider.get().get(classname);
        if (configManagerProvider == null) {
            return null;
        } else {
            return configManagerProvider.get();
        }
    }

    @Override
    public Date getModificationDate() {
        // Not synchronized. It reads the date from the last ResetIDProvider.reset, which refresh
        // calls before reparsing, so the date marks when the last refresh began.
        return resetIDProvider.getModificationDate();
    }

    /**
     * Ensure that the specified path ends in a slash.
     *
     * @param path
     * @return A path which will always have a '/' at the end.
     */
    private String endsWithSlash(String path) {
        if (path.endsWith("/")) {
            return path;
        }
        return path + "/";
    }

    /**
     * Ensure path doesn't end in a trailing slash.
     *
     * @param path
     * @return the path without one trailing '/'
     */
    private String noEndSlash(String path) {
        if (!path.endsWith("/")) {
            return path;
        }
        // Only one slash is removed; for example, a// becomes a/.
        return path.substring(0, path.length() - 1);
    }

    /**
     * Read a configuration file.
     *
     * @param configFile
     * @return The configuration file as a Document.
     * @throws JDOMException
     * @throws IOException
     */
    private Document readConfig(URL configFile) throws JDOMException, IOException {
        return JDOMUtil.jdomParse(saxBuilder, configFile.openStream());
    }

    /**
     * Class that wraps ConfigsUrls and iterates over the config document URLS.
     */
    static class ConfigDocumentUrls implements Iterator<URL>, Iterable<URL> {

        /**
         * Each instance makes a new class loader lookup, and iterator returns this, so an instance
         * can be iterated only once; parseConfigs builds a new one on each call.
         */
        private final Iterator<URL> configsUrls = new ConfigsUrls();

        @Override
        public boolean hasNext() {
            return configsUrls.hasNext();
        }

        @Override
        public URL next() {
            return configsUrls.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }

        @Override
        public Iterator<URL> iterator() {
            return this;
        }
    }

    /**
     * Class that wraps the annoying enumeration in the classloader so we have
     * it in a Iterator<URL>.
     */
    static class ConfigsUrls implements Iterator<URL>, Iterable<URL> {

        private final Enumeration<URL> enumeration;

        ConfigsUrls() {
            // Resources are looked up once, at construction.
            this.enumeration = getConfigsUrls();
        }

        @Override
        public boolean hasNext() {
            return enumeration.hasMoreElements();
        }

        @Override
        public URL next() {
            return enumeration.nextElement();
        }

        // trivial iterator boilerplate
        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }

        @Override
        public Iterator<URL> iterator() {
            return this;
        }

        private static Enumeration<URL> getConfigsUrls() {
            // The calling thread's context class loader decides which jars are searched, so a
            // refresh run on a thread with a different loader may find a different set of files.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            String name = "AMBER-INF/configs.xml";
            try {
                // getResources returns every match the loader and its parents can see, not only
                // the first.
                return classLoader.getResources(name);
            } catch (IOException e) {
                throw new WebSystemException("Cannot read " + name, e);
            }
        }
    }
}
