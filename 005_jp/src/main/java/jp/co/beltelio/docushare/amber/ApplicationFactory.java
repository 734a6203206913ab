/*
 * Builds a single, lazily created registry that maps class names to classes found in jars under
 * the install directory's lib/applications, and hands out fresh instances of them by name. The
 * constructor runs init, which lists the jars there and reads class names from each non-action
 * jar's manifest. It passes those names to addClassToRegistry, which loads each one through
 * loadClass and keeps it only if it directly implements an interface whose name contains
 * "FormsApplication". The registry and the single JarClassLoader that all jars are added to are
 * static, so every caller shares them. The applicationName field carries the last name read from a
 * jar back to init for the message database.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.common.FormsApplication;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  A singleton class that will get instances of the extended applications (forms applications) from 
 *  the applicationjar.
 */
public class ApplicationFactory
{
    /**
     * ApplicationFactory.
     */
    private ApplicationFactory()
    {
        // Field initializers, including mLogger and isDebug, have already run before this body, so
        // init can log.
        applicationRegistry = new HashMap();
        init();
    }



    /**
     * Get an instance of the ApplicationFactory.
     *
     * @return ApplicationFactory
     */
    public static synchronized ApplicationFactory getInstance()
    {
        // The check and the construction happen under the class lock, so init runs once even with
        // concurrent first callers.
        if( factory == null )
        {
            factory = new ApplicationFactory();
        }
        
        return( factory );
    }

    /**
     * Pass back an instance of a FormsApplication object when given the name.
     *
     * @return FormsApplication
     */
    public FormsApplication getApplication(String className)
    {
        // Returns null both for a name never registered and when instantiation fails; otherwise
        // each call makes a new object through the class's no-argument constructor.
        Class applicationClass = (Class)applicationRegistry.get(className);

        if (applicationClass == null)
        {
            return null;
        }

        try
        {
            return (FormsApplication) applicationClass.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    
    }

    
    /**
     * Driver method for ApplicationFactory
     *
     *
     */
    private void init()
    {
        try
        {
            ApplicationMessageDB appMessageDB = ApplicationMessageDB.getInstance();
            // Jars are looked for under the install directory given by the
            // com.cymelia.docushare.install system property, in lib/applications.
            String applicationJarPath = home + "/lib/applications";
            if (mLogger.isDebugEnabled())
                mLogger.debug("Here's the application jar path: " +
                              applicationJarPath);
            // If the property-based path is not a directory, listFiles below returns null and the
            // loop's length access throws; the outer catch then logs the path as not found.
            applicationJarDirectory = new File(applicationJarPath);
            
            class findApplicationFiles implements FilenameFilter
            {
                public boolean accept(File dir, String name)
                {
                    // File.listFiles passes the directory object itself as dir, so this identity
                    // test holds for every listed name. The suffix test ignores case, so
                    // "MyApp.JAR" matches.
                    if (dir == applicationJarDirectory && 
                        (name.toLowerCase().endsWith("app.jar")
                         || name.toLowerCase().endsWith("action.jar")))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            
            File[] applicationJarFileNames =
                applicationJarDirectory.listFiles(new findApplicationFiles());


            for (int i = 0; i < applicationJarFileNames.length; i++)
            {
                // This suffix test is case-sensitive, unlike the filter's. Names ending exactly in
                // "action.jar" are listed but skipped here.
                if (!applicationJarFileNames[i].getName().endsWith("action.jar"))
                {
                    if (isDebug)
                        mLogger.debug("ApplicationFactory.init: looking at jar " +
                                      applicationJarFileNames[i].getName());
                    Set classes = new HashSet();
                    // If reading the manifest throws, classes stays the empty set created above,
                    // so no class from this jar is registered.
                    try
                    {
                        classes = GenericUtil.readManifest(applicationJarFileNames[i],
                                                           "com-xerox-docushare-application",
                                                           classes);
                    }
                    catch (FileNotFoundException fnfe)
                    {
                        mLogger.error("ApplicationFactory.init: caught FileNotFoundException " + fnfe.getMessage());
                    }
                    catch (IOException ioe)
                    {
                        mLogger.error("ApplicationFactory.init: caught IOException " + ioe.getMessage());
                    }

                    addClassToRegistry(applicationJarFileNames[i], classes, APPLICATION);
                    // applicationName now holds the last name addClassToRegistry read from this
                    // jar. If the set was empty, it keeps the earlier jar's value, or null.
                    appMessageDB.addApplicationEntries(applicationJarFileNames[i], applicationName);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mLogger.error("Application jar path not found.");
        }
        
    }   




    /**
     * Written by addClassToRegistry and read by init right after, so the two calls must stay in
     * that order.
     */
    String applicationName = null;

    /**
     * Loads the named classes from the jar and registers those that implement
     * FormsApplication under their class name.
     */
    private void addClassToRegistry(File file, Set classes, int classType)
    {
        Iterator iterator = classes.iterator();
        String name = null;
        Class javaClass = null;

        while (iterator.hasNext())
        {
            try
            {
                name = (String)iterator.next();
                Class applicationClass = null;

                // Only APPLICATION sets applicationName and looks it up. For any other classType,
                // applicationClass stays null and nothing is ever registered.
                switch (classType)
                {
                case APPLICATION:
                    applicationName = name;
                    applicationClass = (Class)applicationRegistry.get(applicationName);
                    break;

                default:
                }

                // A name already registered from an earlier jar is skipped, so the first jar
                // listed that supplies a name wins.
                if (applicationClass != null)
                {
                    continue;
                } 

                javaClass = loadClass(file.toURL(), name);

                if (javaClass != null)
                {
                    // getInterfaces returns only the interfaces this class itself declares, not
                    // those inherited from a superclass.
                    Class[] interfaces = javaClass.getInterfaces();
                    boolean found = false;
                    
                    // The found flag ends the scan at the first matching interface, so a class is
                    // put into the registry at most once per name.
                    for (int k = 0; k < interfaces.length && found == false; k++)
                    {
                        switch (classType)
                        {
                        case APPLICATION:
                            // The match is a substring test on the interface's fully qualified
                            // name, not a type check against FormsApplication.
                            if (interfaces[k].getName().indexOf("FormsApplication") != -1)
                            {
                                // The key is the manifest name, not javaClass.getName(), though
                                // the two usually agree because the class was loaded by that name.
                                applicationRegistry.put(applicationName, javaClass);
                                found = true;
                            	System.out.println(">>ApplicationFactory added the application class: "
                                        	+ javaClass.getName() + " under key = " + applicationName + "<<");
                            }
                            break;
                            
                        default:
                        }                   
                    }

                }
            }
            catch (Exception e)
            {
                // A failure on one name is printed and the loop goes on with the next name.
                e.printStackTrace();
            }
        }
    }


 


    /**
     * Ask the JarClassLoader to give us the class named by 'className' so that we can
     * get an instance of it for real work.
     *
     * @param jarURL the URL to the jar which solely contains classes/resources used by
     *                 the driver class -- (ie solely use the application jars)
     * @param className the name of the class
     * @return the Class of the driver class
     */
    private Class loadClass(URL jarURL, String className)
    {
        // Every jar is added to this one shared loader, with this class's loader as parent, so
        // classes from a later jar can resolve classes from jars added before it.
        if (jarCL == null)
        {
            jarCL = new JarClassLoader(new URL[] {jarURL}, getClass().getClassLoader());
        }
        else
        {
            jarCL.addURL(jarURL);
        }

        if (isDebug)
            mLogger.debug("ApplicationFactory: URLClassLoader URL >" + jarURL.toString() + "<");
        Class clazz = null;

        try
        {
            if (isDebug)
                mLogger.debug("ApplicationFactory: load >" + className + "<");
            // On failure clazz stays null and the error is only logged, so callers must handle a
            // null return.
            clazz = jarCL.load(className);
            if (isDebug)
                mLogger.debug("ApplicationFactory: >" + className + "< loaded >" + 
                              clazz.getName() + "< >" + clazz.toString() + "<");
        }
        
        catch (ClassNotFoundException ce)
        {
	    mLogger.error("ApplicationFactory: caught a ClassNotFoundException trying to load >" + 
		          className + "<");
        }
        catch (Exception e)
        {
	    mLogger.error("ApplicationFactory: caught error: " + e.getMessage() + 
		          " in class: " + e.getClass().toString());
        }

        return clazz;
    }
    
    
    private static ApplicationFactory factory = null;
    /**
     * Static, but replaced with a new map by the constructor, which runs only once through
     * getInstance.
     */
    private static Map applicationRegistry = null;
    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    /**
     * Captured once at construction; later changes to the logger's level do not affect the checks
     * that use this flag.
     */
    private boolean isDebug = mLogger.isDebugEnabled();
    static File applicationJarDirectory;
    /**
     * Evaluated when the class is initialized. If the property is unset, new File(null) throws a
     * NullPointerException at that point.
     */
    static final String home = new File(System.getProperty("com.cymelia.docushare.install")).getAbsolutePath();
    private static final int APPLICATION = 0;

    private static final int INSTANCE    = 1;
    private static JarClassLoader jarCL = null;
}
