/*
 * Builds and caches, per locale string, a "themes" XML document with one "theme" element for each
 * entry under the web context's themes folder, holding copies of the child elements of that
 * entry's lang/<locale>/Theme.xml. getThemes returns the cached document for a locale, falling
 * back to its language and then to "en" when the document has no themes. A second static cache
 * maps repository space names to the theme name set on the space. Lookups synchronize on the map
 * they use.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFSpace;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;

public class ThemeFactory {

    /** ThemeFactory is a singleton */
    private static ThemeFactory   factory = null;


    // The key for this registry is locale.toString()
    private static Map<String, Document> themeRegistry = null;

    // The key for this registry is space name, and the value is the theme name
    private static Map<String, String> spaceThemeMap = null;

    //The key for this registry is the theme directory name
    private Map<String, Document> themeFilesMap   = null;
    
	private DSLogger          	  mLogger = 
		DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    // Absolute path of the themes directory under the real context path
    static final String themeDirPath =
        (new File (System.getProperty("com.cymelia.docushare.realcontextpath"))).getAbsolutePath()
	+ File.separator + "themes" + File.separator;
    static final String themeFileName = "Theme.xml";

    XmlUtil util = null;
    static final String defaultLocaleString = "en";

    /**
     *  Constructor.
     **/
    private ThemeFactory() {
        themeRegistry = new HashMap<String, Document>();
        spaceThemeMap = new HashMap<String, String>();
        themeFilesMap = new HashMap<String, Document>();
        util = new XmlUtil();
    }


    public static ThemeFactory getInstance() {
        if (factory == null) {
            factory = new ThemeFactory();
        }
	return factory;
    }

    boolean xmlFileError = false;


    public Document getThemes(Locale locale) throws DSException, DSWebException {
     	Document themes = this.getThemesForLocale(locale);

        return themes;
    }

    // Looks up the themes for the locale, falling back to its language
    // and then to the default locale
    private Document getThemesForLocale
      (Locale locale)
	throws DSException, DSWebException {
	// The whole lookup, including any building, runs under this lock, so concurrent callers wait
	// for each other.
	synchronized (themeRegistry) {
	    // put into the current locale first
	    if ( ! themeRegistry.containsKey
		 (locale.toString())) {
		createThemes(locale);
	    }

	    // E.g. for ja_JP the key is "ja_JP"; if no theme directory gave a document for it, the
	    // root has no children and the language step is tried.
	    Document themes = themeRegistry.get(locale.toString());
	    if ( themes != null
		 && ! themes.getRootElement().getChildren().isEmpty()) {
    		return themes;
	    }
        // The language step runs only when the locale has a country, so "ja_JP" tries "ja" while
        // "ja" goes straight to "en".
        if ( locale.getCountry().length() > 0) {
            String language = locale.getLanguage();
            if ( ! themeRegistry.containsKey(language)) {
                createThemes(new Locale(language));
            }
            themes = themeRegistry.get(language);
            if ( themes != null
                    && ! themes.getRootElement().getChildren().isEmpty()) {
                return themes;
            }
        }
        if ( ! themeRegistry.containsKey(defaultLocaleString)) {
            createThemes(new Locale(defaultLocaleString));
        }
        // Once createThemes returns normally for "en" the key exists, so the "en" document is
        // returned even when it has no themes.
        if ( themeRegistry.containsKey(defaultLocaleString)) {
            return themeRegistry.get(defaultLocaleString);
        }
	}
	return null;
    }

    // Builds the themes document for the locale from each theme directory
    public void createThemes(Locale locale) throws DSException, DSWebException{
        // The listFiles order sets the order of the theme elements in the built document.
        File dirName[]=readDirectories();
        for(int i=0;i<dirName.length;i++){
            String themeDirName=dirName[i].getName();
            // A failure for one directory is printed, and the loop continues with the next one.
            try {
              Document themeFile = this.getThemeDocument(themeDirName, themeFileName, locale);
              themeFilesMap.put(themeDirName, themeFile);
            }
            catch (Exception e) {
              System.out.println("Exception retrieving theme file ("+themeDirName+") in "+e.getClass().getName()+" with error: "+e.getMessage());
            }
        }
        Element root = new Element("themes");
        Document themes = new Document(root);
        for(int i=0;i<dirName.length;i++){
        	String themeDirName=dirName[i].getName();
        	Document themeFile = themeFilesMap.get(themeDirName);
        	if(themeFile !=null){
        		Element themeElement=parseDocument(themeDirName,locale.toString(),themeFile);
        		root.addContent(themeElement);
        	}
        }
        // Replaces any earlier document for the same locale string.
        themeRegistry.put(locale.toString(),themes);
    }


   /**
    * Wraps copies of the child elements of themeFile's "/theme" root in a new theme element named
    * themeName; non-element children are left out, and a missing root gives an empty theme
    * element.
    */
   public Element parseDocument (String themeName, String lang, Document themeFile) throws DSException, DSWebException{
        Element themeElement = new Element("theme");
        themeElement.setAttribute("name",themeName);
        Element element1=util.selectSingleNode(themeFile,"/theme");
        if (element1 !=null){
        	Iterator i=element1.getChildren().iterator();
            Element e=null;
        	while(i.hasNext()){
        	   Object next=i.next();
          	   if(next instanceof Element){
          	   		e=(Element)next;
          	   		// Cloned because a JDOM element can have only one parent, and the original is
          	   		// still attached to themeFile.
          	   		themeElement.addContent((Element)e.clone());
          	   }
        	}   
        }
        return themeElement;
    }


   /**
    * Stores the theme document under the key, replacing any previous one.
    * 
    * @param key
    * @param themeData
    */
   public void put(String key, Document themeData) {
	  synchronized (themeRegistry) {
	     if (themeRegistry.containsKey(key)) { themeRegistry.remove(key); }
	     themeRegistry.put(key, themeData);
	  }
   }
   
   /**
    * Looks up the theme name of the session's space and caches it.
    * If no theme name is set, it returns null.
    * @param session
    */
   public String getSpaceTheme (
		VDFSession session)
   {

       String themeName = null;

	   DSSession dssession = session.getDSSession();
	   String spaceName    = dssession.getSpace();

	   if (spaceName == null) {
	       return null;
	   }

	   // The lock is held across the repository lookup, so concurrent callers wait even for other
	   // spaces.
	   synchronized (spaceThemeMap) {
		   themeName = spaceThemeMap.get(spaceName);
		   if (themeName == null) {
		   try { DSHandle spaceHandle = dssession.lookupSpace(spaceName);
		     
		         VDFSpace space = (VDFSpace) session.getVDFObject(
			     spaceHandle, new DSSelectSet(
			     new String[] {"spaceSettings"}));

			     themeName = space.theme_name();
			 // Only non-empty names are cached, so a space without a theme is looked up again on
			 // each call; lookup exceptions are swallowed and null is returned.
			 if (themeName != null && themeName.length() > 0) {
			     spaceThemeMap.put(spaceName, themeName);
		         }
			 else {
			     themeName = null;
			 }

		   } catch (Exception e) {}
		   }
	   }

       return themeName;
   }
   
   /**
    * Clears the cached space theme names.
    */
   public void clearSpaceThemeCache () {
       // After this, the next getSpaceTheme for each space reads its theme name from the
       // repository again.
       spaceThemeMap.clear();
   }
    
/* Other methods involved with reading the file */
    private Document getThemeDocument(String theme, String name, Locale locale) {
        // E.g. theme "blue" and locale ja_JP give themeDirPath + "blue/lang/ja_JP/Theme.xml".
        String filename = themeDirPath + theme + File.separator+"lang"+File.separator+locale+File.separator + name;
        File file = new File (filename);
        Document xmlDoc = util.parseXML(file);
        return xmlDoc;
    }
	
    private File[] readDirectories(){
            File themeDirectory=new File(themeDirPath);
            File[] files=themeDirectory.listFiles();
            return files;

        }


    /**
     * Empties the locale cache and the per-directory documents, so the next getThemes rebuilds
     * from disk.
     */
    private void cleanRegistry () {
	themeRegistry.clear();

        if (themeFilesMap != null) {
            themeFilesMap.clear();
        }
        else {
            themeFilesMap = new HashMap<String, Document>();
        }

    }

}
