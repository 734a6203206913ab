/*
 * Finds plug-in jars whose names end in "portlet.jar" under HOME/lib/applications and fills three
 * shared maps: portlet classes, command classes, and one "/fields" configuration element for each
 * jar. Portlet and command classes are keyed by their class name from its last "portlet." onward.
 * init reads each jar's manifest entries, loads the listed classes through one shared
 * JarClassLoader, and registers only those with a matching interface. The config step relies on
 * the portlet class registered just before it for the same jar. getPortlet is the only caller of
 * init, so newCommand and getConfig find entries only after a getPortlet miss has triggered a
 * scan.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.command.WebCommand;
import jp.co.beltelio.docushare.amber.portlet.Portlet;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ThePortletFactory {

    /**
     * Created on the first loadClass call and reused afterwards, with every scanned jar URL added
     * to it, so classes from all portlet jars share one loader.
     */
    private static JarClassLoader jarCL   = null;
    private static ThePortletFactory factory              = null;
    /**
     * Maps a key such as "portlet.FooPortlet" to the loaded Class; filled by addClassToRegistry
     * for PORTLET and read by getPortlet and addConfigToRegistry.
     */
    private static Map               portletRegistry      = null;
    /**
     * Command classes from each jar's apply manifest entry, keyed the same way as portletRegistry.
     */
    private static Map               commandMap           = null;
    /**
     * One "/fields" element per portlet key; once a key has an element, later config entries for
     * it are skipped.
     */
    private static Map               configMap            = null;

    private DSLogger         	 mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber.portlet");
    /**
     * Read once at construction, so the debug checks that use it do not follow later changes to
     * the logger level.
     */
    private boolean                  isDebug = mLogger.isDebugEnabled();
    
    /**
     * Assigned on each init run; the filename filter compares its dir argument against this object
     * by reference.
     */
    static File portletJarDirectory;
    /**
     * Evaluated at class load; the "com.cymelia.docushare.install" system property must be set or
     * new File(null) throws and the class fails to initialise.
     */
    static final String HOME         = (new File (System.getProperty("com.cymelia.docushare.install"))).getAbsolutePath();
    /**
     * Selects which map addClassToRegistry checks and fills, and which interface name it requires.
     */
    private static final int PORTLET = 0;
    private static final int COMMAND = 1;

	


    private ThePortletFactory() {

	portletRegistry = new HashMap();
	commandMap = new HashMap();
        configMap = new HashMap();
        
    }


    /**
     * The constructor also replaces the static maps, and this is the only place that constructs,
     * so they are created just once.
     */
    public static ThePortletFactory getInstance() {
        if (factory == null) {
            factory = new ThePortletFactory();
        }
        return factory;
    }


    public Portlet getPortlet(String name) {
	
        Class portletClass;
        // Lookup and lazy scan run under the class lock, so only one thread scans the directory at
        // a time; each miss rescans every jar, and addClassToRegistry skips keys already present,
        // so a rescan adds only new classes.
        synchronized (ThePortletFactory.class) {
            portletClass = (Class) portletRegistry.get(name);
            if (portletClass == null) {
                // try lazy init
                init();
                portletClass = (Class) portletRegistry.get(name);
            }
        }

        try {
            // Each call returns a fresh instance; instantiation exceptions are printed and give
            // null.
            return (Portlet) portletClass.newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public WebCommand newCommand(String name) {

        // Neither locks nor rescans; returns null for an unknown name or when the class cannot be
        // instantiated.
        Class commandClass = (Class) commandMap.get(name);
        if (commandClass == null) {
            return null;
        }
        else {
            try {
                return (WebCommand) commandClass.newInstance();
                
            }
            catch (Exception e) {
                return null;
            }
    	}

    }

    public Element getConfig (String name) {
        // Returns the stored element itself, keyed by the portlet key that addClassToRegistry
        // returned for its jar, or null.
        Element element = (Element) configMap.get(name);
        return element;
    }

    private void init() {
    try {
      
	ApplicationMessageDB appMessageDB        = ApplicationMessageDB.getInstance();
        String portletJarPath = HOME + "/lib/applications";
        if (mLogger.isDebugEnabled()) { mLogger.debug("Here's the application jar path: " + portletJarPath); }
        portletJarDirectory = new File(portletJarPath);
        // Matches names ending in "portlet.jar" in any case, e.g. "NewsPortlet.JAR"; listFiles
        // passes this same File as dir, so the reference comparison holds.
        File[] files = portletJarDirectory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (dir == portletJarDirectory
                    && name.toLowerCase().endsWith("portlet.jar")
                    ) {
                    
                    return true;
                }
                return false;
            }
            }
            );

        // Process each file.  a manifest will be found in each jar
        for (int i = 0; i < files.length; i++) {

            if (isDebug) { mLogger.debug("PortletFactory.init: looking at jar " + files[i].getName()); }
            Set classes  = new HashSet();
            Set cmdClass = new HashSet();
            Set configFileName = new HashSet();
            try {
                classes = GenericUtil.readManifest(
                    files[i],
                    "com-xerox-docushare-portlet",
                    classes);
                // Portlets are registered first because the returned key names this jar in the
                // config map and message database; it is null if no listed name contains
                // "portlet.".
                String filingName = addClassToRegistry(files[i], classes, PORTLET);
                // read the config file names from the manifest, parse with xml util
                configFileName = GenericUtil.readManifestRaw(
                    files[i],
                    "com-xerox-docushare-portlet-configuration",
                    configFileName);
                // Reads each config file as a resource relative to the portlet class registered
                // just above, so it needs that step to have succeeded.
                addConfigToRegistry(filingName, files[i], configFileName);

		// register the application entries of this jar
        appMessageDB.addApplicationEntries(files[i], filingName);
	        
                // Apply portlet support
                cmdClass = GenericUtil.readManifest(
                    files[i],
                    "com-xerox-docushare-portlet-apply",
                    cmdClass);
                addClassToRegistry(files[i], cmdClass, COMMAND);
                // Only jars listing at least one command class also get the generic apply portlet
                // loaded into the shared loader; the returned Class is not kept here.
                if (cmdClass.size() > 0) {
                    // Load in the generic apply portlet so that command
                    //  will find it later.
                    loadClass(
                        files[i].toURL(),
                        "jp.co.beltelio.docushare.amber.portlet.ApplyGenericPortlet");
                }
            }
            catch (FileNotFoundException fnfe) {
                    // An I/O failure stops the rest of this jar's steps only; the loop goes on to
                    // the next jar.
                    mLogger.error("PortletFactory.init: caught FileNotFoundException "
                        + fnfe.getMessage());
            }
            catch (IOException ioe) {
                    mLogger.error("PortletFactory.init: caught IOException "
                        + ioe.getMessage());
            }
        } // end for each file
	} // end try
        catch (Exception e) {
            mLogger.error("Portlet jar path not found.");
        }
    } // end of init method

    /**
     * Parses each listed config file and stores its "/fields" element under name. Errors for one
     * entry are printed and the next entry is tried.
     */
    private void addConfigToRegistry (String name, File file, Set dataSet) {
        // make sure it hasn't already been added
        Element element;
        for (Iterator iterator = dataSet.iterator(); iterator.hasNext(); )  {

            try {
                String className = (String) iterator.next();
                element = (Element) configMap.get(name);
                if (element != null) {
                    continue;
                }
                // try to read the config.xml  file
                SAXBuilder builder = new SAXBuilder();
                Class portletClass = (Class) portletRegistry.get(name);
                // get the file name from the path
                int pos = className.lastIndexOf("/");
                String shortFileName = className.substring(pos + 1);
                // A relative name given to Class.getResourceAsStream resolves against that class's
                // package.
                InputStream inputStream = portletClass.getResourceAsStream(shortFileName);

                Document doc  = builder.build(inputStream) ;
                XmlUtil util = new XmlUtil();
                element = util.selectSingleNode(doc, "/fields");
                // store in the hash map
                configMap.put(name, element);
                System.out.println(">>PortletFactory added the config file name: " +
                    className + "<<");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads each listed class, keys it by the substring from its last "portlet.", and registers it
     * in the map chosen by classType when a directly declared interface has "Portlet" or
     * "WebCommand" in its name. Returns the key of the last PORTLET entry processed; with several
     * in one jar, which one depends on HashSet order.
     */
    private String addClassToRegistry(File file, Set classes, int classType) {

        String portletName = null;
        for (Iterator iterator = classes.iterator(); iterator.hasNext(); ) {

           try {
            String className = (String) iterator.next();
            int portletDot   = className.lastIndexOf("portlet.");
            // E.g. "jp.co.x.portlet.news.NewsPortlet" gives "portlet.news.NewsPortlet"; a name
            // without "portlet." makes substring(-1) throw, and the catch below prints it and
            // skips that name.
            String name      = className.substring(portletDot);

            Class portletClass = null;
            switch (classType) {
                case PORTLET:
                    // Set before the already-registered check, so a jar that is scanned again
                    // still returns its key.
                    portletName = name;
                    portletClass = (Class) portletRegistry.get(name);
                    break;
                case COMMAND:
                    portletClass = (Class) commandMap.get(name);
                    break;
            }

                
               // The first class loaded under a key wins; later jars with the same key are
               // ignored.
               if (portletClass != null) {
                   continue;
               }

            Class javaClass = loadClass(file.toURL(), className);

            if (javaClass != null) {
                
                // getInterfaces lists only interfaces the class declares itself, not those
                // inherited from superclasses.
                Class[] interfaces = javaClass.getInterfaces();
                boolean found = false;

                for (int k=0; k<interfaces.length && !found; k++) {
                    switch (classType) {
                        case PORTLET:
                        if (interfaces[k].getName().indexOf("Portlet") != -1) {
                            portletRegistry.put(name, javaClass);
                            found = true;
                            System.out.println(
                               ">>PortletFactory added the portlet class: " +
                               javaClass.getName() + " keyed by: " + className +
                               "<<");
			}
                        break;
			case COMMAND:
                        if (interfaces[k].getName().indexOf("WebCommand") != -1) {
                            commandMap.put(name, javaClass);
                            found = true;
                            System.out.println(
                               ">>PortletFactory added the command class: " +
                               javaClass.getName() + " keyed by: " + name +
                               "<<");
		        }
                    }

                } // end for each interface
		    
            } // end of look only if class was loaded
           }
           catch (Exception e) {
                e.printStackTrace();
           }

        } // end for each class
        return portletName;
    }


    /**
     * Adds url to the shared loader, whose parent is this class's loader, then loads className
     * from it; exceptions are logged and give null.
     */
    private Class loadClass(URL url, String className) {

	// Creates the JarClassLoader on first use, otherwise adds the jar to it
	if (jarCL == null) {
            jarCL = new JarClassLoader(new URL[] {url}, this.getClass().getClassLoader());

        }
        else {
            jarCL.addURL(url);
        }

        if (isDebug) {mLogger.debug("PortletFactory: URLClassLoader URL >" + url.toString() + "<");}

        Class clazz = null;

        try {
            if (isDebug) {mLogger.debug("PortletFactory: load >" + className + "<"); }
            clazz = jarCL.load(className);
            if (isDebug) {mLogger.debug(
            "PortletFactory: >" +
            className + "< loaded >" +
            clazz.getName() + "< >" +
            clazz.toString() + "<");}
	}
        catch (ClassNotFoundException ce) {
            mLogger.error("PortletFactory: caught a ClassNotFoundException trying to load >" +
            className + "<");
	}
	catch (Exception e) {
            mLogger.error("PortletFactory: caught error: " +
                e.getMessage() +
                " in class: " +
                e.getClass().toString());
	}
		
	return clazz;

    } // end of loadClass

} // end of ThePortletFactory
