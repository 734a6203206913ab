package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.amber.portlet.Portlet;
import com.cymelia.docushare.amber.portlet.XmlUtil;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import jp.co.beltelio.docushare.amber.command.WebCommand;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This factory holds mappings between a String name and a Portlet
 * class, builds instances of Portlets, manages the Portlet Command
 * registry, and keeps track of message and configuration files.
 */
public class PortletFactory
{
	/**
	 * One loader is shared by every portlet jar; each jar's URL is appended by loadClass, so
	 * classes from all jars resolve through it.
	 */
	private static JarClassLoader jarCL = null;
	private static PortletFactory factory = null;
	private static Map portletRegistry = null;
	private static Map commandMap = null;
	private static Map messageMap = null;
	private static Map configMap = null;
	/**
	 * Keyed by portlet name (or DEFAULT for the shared message class), each value is a plain
	 * HashMap of locale string to ResourceBundle.
	 */
	private static Map cache = Collections.synchronizedMap(new HashMap());

    private final static String DEFAULT_MESSAGE_FILE_CLASS =
        "com.cymelia.docushare.amber.portlet.appl.Messages";
	private final static String DEFAULT = "default_messages";
	
	private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
	private boolean isDebug = mLogger.isDebugEnabled();
	
	static File portletJarDirectory;

	/**
	 * Read once at class load; if the install property is unset, File(null) throws and the class
	 * cannot initialize.
	 */
	static final String HOME = new java.io.File(System.getProperty("com.cymelia.docushare.install")).getAbsolutePath();

	private static final int PORTLET = 0;
	private static final int COMMAND = 1;
	private static final int MESSAGE = 2;
	private static final int CONFIG = 3;

	/**
	 *  Constructor for the PortletFactory object
	 */
	private PortletFactory()
	{
		// The maps are static but created here, so they exist only after the first getInstance
		// call.
		portletRegistry = new HashMap();
		commandMap = new HashMap();
		messageMap = new HashMap();
		configMap = new HashMap();
	}


	/**
	 *  Get an instance of the factory
	 *
	 * @return    PortletFactory
	 */
	public static PortletFactory getInstance()
	{
		// Unsynchronized lazy creation: two first callers at once may each build a factory, and
		// the second resets the static maps.
		if (factory == null)
			factory = new PortletFactory();
		return factory;
	}


	/**
	 *  Get an instance of a portlet by name
	 *
	 * @param  name  Name of the portlet to instantiate
	 * @return       Portlet instance, or null if it can't be created
	 */
	public Portlet getPortlet(String name)
	{
		Class portletClass = (Class) portletRegistry.get(name);
		// A miss triggers a rescan of every jar; already registered classes are skipped, so
		// repeated misses only repeat the scan.
		if ( portletClass == null ) { // init the portlet list
			init();
			portletClass = (Class) portletRegistry.get(name);
		}

		try {
			// An unknown name leaves portletClass null, so this throws NullPointerException, which
			// is printed and turns into a null return.
			return (Portlet) portletClass.newInstance();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}


	public String getMessageFileName(String portletName)
	{
		String fileName = (String) messageMap.get(portletName);
		return fileName;
	}

	
	public ResourceBundle getResourceBundle(String portletName, String fileName, Locale locale)
	{
	    Map cacheByLocale = null;
	    
	    // All portlets using the default message class share one cache slot, so the bundle is
	    // loaded once per locale rather than once per portlet.
	    if ( DEFAULT_MESSAGE_FILE_CLASS.equals(fileName) ) {
	        portletName = DEFAULT;
	    }

		cacheByLocale = (Map) cache.get(portletName);
		if ( cacheByLocale == null ) {
			cacheByLocale = new HashMap();
			cache.put(portletName,cacheByLocale);
		}

		// Lookup and the first put on cacheByLocale happen outside the lock; the lock below covers
		// only the put.
		ResourceBundle res = (ResourceBundle) cacheByLocale.get(locale.toString());
		
		if ( res == null ) {
			// getBundle throws MissingResourceException instead of returning null, so a missing
			// bundle escapes to the caller.
			res = ResourceBundle.getBundle(fileName, locale, this.getClass().getClassLoader());
			synchronized ( cache) {
				if ( res != null ) {
					cacheByLocale.put(locale.toString(), res);
				}
			}
		}

		return res;
	}

	
	/**
	 *  Create a new Command by name.
	 *
	 * @param  name  Command name
	 * @return       The Command value
	 */
	public WebCommand newCommand(String name)
    {
		// Commands are keyed by simple class name, so two jars declaring commands with the same
		// simple name keep whichever was registered first.
		Class commandClass = (Class) commandMap.get(name);
		if ( commandClass == null ) {
			return null;
		}

		try {
			return (WebCommand) commandClass.newInstance();
		} catch ( Exception e ) {
			return null;
		}
	}


	/**
	 *  Get the XML Portlet declaration document for the portlet.
	 *
	 * @param  name  Name of the portlet
	 * @return       The config value
	 */
	public Element getConfig(String name)
	{
		Element element = (Element) configMap.get(name);
		return element;
	}

	
	/**
	 *  Registers the portlets, commands, message files and configurations
	 * found in the portlet.jar files of the applications directory.
	 */
	private void init()
    {
		try{
			String portletJarPath = HOME+"/lib/applications";
			
			if ( mLogger.isDebugEnabled() ) mLogger.debug("Here's the application jar path: "+portletJarPath);
			portletJarDirectory = new java.io.File(portletJarPath);

			class findPortletFiles implements FilenameFilter {
				public boolean accept(File dir, String name) {
					if ( dir == portletJarDirectory && name.toLowerCase().endsWith("portlet.jar") )
						return true;
					else return false;
				}
			}
			// The filter compares dir by reference to portletJarDirectory, the same object passed
			// to listFiles. If the directory is missing, files is null and the loop throws, ending
			// in the catch below.
			File files[] = portletJarDirectory.listFiles(new findPortletFiles());
					
			// for each portlet jar file, crawl through classes and methods.
			for(int i=0;i<files.length;i++) 
			{																		
                if ( isDebug ) mLogger.debug("PortletFactory.init: looking at jar "+files[i].getName());
              
				Set classes = new HashSet();
				Set cmdClass = new HashSet();
				Set msgFileName = new HashSet();
				Set configFileName = new HashSet();
				
				try {
					// A read failure on any manifest key leaves the later sets empty, so that jar
					// registers only what was read before the failure.
					classes = GenericUtil.readManifest(files[i], "com-xerox-docushare-portlet", classes);
					cmdClass = GenericUtil.readManifest(files[i], "com-xerox-docushare-portlet-apply", cmdClass);
					msgFileName = GenericUtil.readManifest(files[i], "com-xerox-docushare-portlet-messages", msgFileName);
					configFileName = GenericUtil.readManifestRaw(files[i], "com-xerox-docushare-portlet-configuration", configFileName);

				} catch (FileNotFoundException fnfe) {
					mLogger.error("PortletFactory.init: caught FileNotFoundException "+fnfe.getMessage());
				} catch (IOException ioe) {
					mLogger.error("PortletFactory.init: caught IOException "+ioe.getMessage());
				}

				// portlet setup
				addClassToRegistry(files[i], classes, PORTLET);

				// command setup
				addClassToRegistry(files[i], cmdClass, COMMAND);

				// The apply class is loaded through the shared loader only for jars that declare
				// commands; its result is not kept.
				if ( cmdClass.size() > 0 ) { // commands were added, so load the apply file
					loadClass( files[i].toURL(), "com.cymelia.docushare.amber.portlet.appl.ApplyGenericPortlet" );
				}

				// message file name setup
				addStringToRegistry(files[i], msgFileName, MESSAGE);

				// configs setup
				addStringToRegistry(files[i], configFileName, CONFIG);
			}		
		}catch(Exception e){
			mLogger.error("Portlet jar path not found.");
		}
	}

	/**
	 * Holds the last portlet class name seen while registering portlets; message and config
	 * entries of every later jar are keyed by it when set.
	 */
	String portletName = null;
	
	private void addStringToRegistry(File file, Set dataSet, int stringType)
    {		
		//	for each entry in the portlet jar file by type.
		for(Iterator iterator = dataSet.iterator(); iterator.hasNext();)
		{
			try
			{	  
				String className = (String)iterator.next();
				{   
					String name = null;

					switch ( stringType ) {
					case PORTLET:
						break; // no preloading is done of portlet classes
					case COMMAND:
						break; // no preloading is done of command classes
					case MESSAGE:
						// With portletName set, only the first message file per portlet is kept;
						// later ones hit this check and are skipped.
						name = (String) messageMap.get(((portletName != null) ? portletName : className ));
						break;
					case CONFIG:
						name = (String) configMap.get(((portletName != null) ? portletName : className ));
						break;
					}
					
					if (name != null) { // this entry
						// has already been registered, so do nothing
						continue;
					} else { // this entry has not been registered yet
						switch ( stringType ) {
						case PORTLET:
							break;
						case COMMAND:
							break;
						case MESSAGE:
							messageMap.put((portletName != null) ? portletName : className, className);
							System.out.println(">>PortletFactory added the message file name: "+className+"<<");
							break;
						case CONFIG:
							SAXBuilder builder = new SAXBuilder(); 
							// Needs the portlet already in portletRegistry; if not, the null class
							// throws and the entry is skipped by the catch.
							Class portletClass = (Class) portletRegistry.get( (portletName != null) ? portletName : className);

							// the resource is loaded by its short file name, without the path
							int pos = className.lastIndexOf("/");
							// For "conf/fields.xml", pos is 4 and the short name is "fields.xml",
							// resolved relative to the portlet class's package.
							String shortFileName = className.substring(pos+1);

							// load the resource
							InputStream inputStream = portletClass.getResourceAsStream(shortFileName);
							Document doc = builder.build( inputStream );
							XmlUtil util = new XmlUtil();
							Element config = util.selectSingleNode(doc,"/fields");

							// put it into the map
							configMap.put((portletName != null) ? portletName : className, config);

							System.out.println(">>PortletFactory added the config file name: "+className+"<<");
							break;
						}
					}
				}		  
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} // end of dataSet
	}

	
	private void addClassToRegistry(File file, Set classes, int classType )
    {		
		//	for each class in each portlet jar file by type.		
		for(Iterator iterator = classes.iterator(); iterator.hasNext();)
		{
			try
			{	  
				String className = (String)iterator.next();
				
				// grab just the class name
				int pos = className.lastIndexOf(".") + 1;
				String name = className.substring(pos);

         		Class portletClass = null;
				
				switch ( classType ) {
				case PORTLET:
					// Set even when the class is already registered, so later message and config
					// entries bind to this name.
					portletName = className;
					portletClass = (Class) portletRegistry.get(className);
					break;
				case COMMAND:
					portletClass = (Class) commandMap.get(name);
					break;
				default:
					break;
				}

				if ( portletClass != null ) { // this type of class
					// has already been registered, so do nothing
					continue;
				} else { // this type of class has not been discovered
					Class javaClass = loadClass(file.toURL(), className);

					if ( javaClass != null ) { // a class was found for this name
						Class[] interfaces = javaClass.getInterfaces();

						// now we are ready for classType specific processing
						boolean found = false;
						// Matches on a substring of the interface name and checks only directly
						// declared interfaces, not inherited ones.
						for ( int k = 0; k < interfaces.length && !found; k++) {
							switch ( classType )
							{			     
							case PORTLET: // check for portlets
								if(interfaces[k].getName().indexOf("Portlet")!= -1) {
									portletRegistry.put(className, javaClass); 
									found = true;
									System.out.println(">>PortletFactory added the portlet class: "+javaClass.getName()+" keyed by: "+className+"<<");
								}
								break;
							case COMMAND:
							{
								if(interfaces[k].getName().indexOf("WebCommand")!= -1)
								{
									commandMap.put(name, javaClass);
									found = true;
									System.out.println(">>PortletFactory added the command class: "+javaClass.getName()+" keyed by: "+name+"<<");
								}
								break;
							}
							default:
								break;
							}
						} // end of interfaces
					} // end of portletClass
				}		  
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		} // end of dataSet
	}


	private Class loadClass(URL url, String className)
	{
		// The jar URL is added on every call, including repeats for the same jar.
		if ( jarCL == null ) { // only create the classLoader once,
			// later jars are added to it
			jarCL = new JarClassLoader(new URL[] { url }, this.getClass().getClassLoader());
		} else {
			jarCL.addURL(url);
		}

		if ( isDebug ) {
			mLogger.debug("PortletFactory: URLClassLoader URL >" + url.toString()+"<");
		}

		Class clazz = null;
		
		try {
			if ( isDebug ) mLogger.debug("PortletFactory: load >"+className+"<");
			clazz = jarCL.load(className);
			if ( isDebug ) {
				mLogger.debug("PortletFactory: >" + className + "< loaded >"+
				clazz.getName()+"< >"+clazz.toString()+"<");
			}
		} catch ( ClassNotFoundException ce ) {
			mLogger.error("PortletFactory: caught a ClassNotFoundException trying to load >"+className+"<");
		} catch ( Exception e ) {
			mLogger.error("PortletFactory: caught error: " + e.getMessage()+
			" in class: " + e.getClass().toString());
		}
		// Null when loading failed; callers treat null as "not found" and skip registration.
		return clazz;
	}
}
